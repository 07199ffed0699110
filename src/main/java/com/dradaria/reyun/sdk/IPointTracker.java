package com.dradaria.reyun.sdk;

import org.json.JSONObject;

/**
 * Takes the SDK's events and its server requests ("fetchpolicy", "fetchtime", the batch actions).
 */
public interface IPointTracker {

    void track(String action, JSONObject params);

    void release();
}
