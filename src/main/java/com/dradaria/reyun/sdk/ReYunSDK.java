/*
 * getInstance lazily creates a single facade, which takes the ReYunSDKManager singleton at
 * construction and passes every argument and result through unchanged. setEnvironment is static
 * and works before any facade exists.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;

import java.util.Map;

/**
 * The app's entry to the tracking SDK. Every call is handed on to {@link ReYunSDKManager}, which
 * does the work.
 */
public class ReYunSDK {

    public enum Environment {
        Dev, Debug, Release
    }

    public enum EventSwitch {
        On, Off
    }

    private static ReYunSDK sInstance;

    /**
     * Fixed at construction; the facade keeps no other state, so all settings live in the manager.
     */
    private final ReYunSDKManager mManager;

    private ReYunSDK() {
        // Creating the facade therefore also creates the manager if it does not exist yet.
        mManager = ReYunSDKManager.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two facades.
     */
    public static synchronized ReYunSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ReYunSDK();
        }
        return sInstance;
    }

    /**
     * Picks the server. The manager is created first: it switches its domain only while an
     * instance exists.
     */
    public static void setEnvironment(Environment environment) {
        ReYunSDKManager.getInstance();
        ReYunSDKManager.setEnvironment(environment);
    }

    public void init(Context context, String appKey, String appId, String channelId, String accountId) {
        mManager.init(context, appKey, appId, channelId, accountId);
    }

    public void setSdkIsEncrypt(boolean isEncrypt) {
        mManager.setSdkIsEncrypt(isEncrypt);
    }

    public void setSendBySelf(boolean sendBySelf) {
        mManager.setSendBySelf(sendBySelf);
    }

    public void trackSessionStart(String activityName) {
        mManager.trackSessionStart(activityName);
    }

    public void trackSessionEnd(String activityName) {
        mManager.trackSessionEnd(activityName);
    }

    public void trackCustomEvent(String eventName, String type, String value, Map<String, Object> attributes) {
        mManager.trackCustomEvent(eventName, type, value, attributes);
    }

    public void trackProfile(String accountId, Map<String, Object> profile) {
        mManager.trackProfile(accountId, profile);
    }

    public String getDeviceId() {
        return mManager.getDeviceId();
    }
}
