/*
 * Holds the log tag, which is the simple name of ReYunSDK.
 */
package com.dradaria.reyun.utils;

import com.dradaria.reyun.sdk.ReYunSDK;

public  interface Constants {
    String TAG = ReYunSDK.class.getSimpleName();
}
