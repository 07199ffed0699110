package com.unionpay.utils;

import android.util.Log;

/**
 * Stand-in for the UnionPay SDK's logger: it writes to the Android log.
 */
public class UPLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
