package com.amap.api.col.sl2;

/**
 * Stand-in for the AMap search SDK's internal exception, as the app names it
 * (com.amap.api.col.sl2.ex), thrown when a search module cannot be loaded.
 */
public class ex extends Exception {

    public ex(String message) {
        super(message);
    }
}
