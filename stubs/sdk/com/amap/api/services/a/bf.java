package com.amap.api.services.a;

/**
 * Stand-in for the AMap search SDK's internal core exception (the served search jar spells it
 * com.amap.api.services.a.bf), thrown when a search module cannot be loaded.
 */
public class bf extends Exception {

    public bf(String message) {
        super(message);
    }
}
