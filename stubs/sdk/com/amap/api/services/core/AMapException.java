package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's checked search error.
 */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
