package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Tencent QQ Open SDK's entry point. The QQ client and Tencent's servers cannot
 * be reached here, so a login or share answers its listener at once: with an error, unless a test
 * has queued a response ({@link #setNextResponse}) for the next request. Nothing is launched, so {@link #onActivityResultData} has no result to hand on.
 */
public class Tencent {

    /** Error code of a request that could not reach the QQ client. */
    public static final int ERROR_NOT_AVAILABLE = -6;

    private static Object nextResponse;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }

    /** Test hook: the next login or share completes with this response. */
    public static synchronized void setNextResponse(Object response) {
        nextResponse = response;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answer(listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    /**
     * Hands on the result of a request that started the QQ client. This stand-in starts none, so
     * there is nothing to hand on and it returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    private static void answer(IUiListener listener) {
        Object response;
        synchronized (Tencent.class) {
            response = nextResponse;
            nextResponse = null;
        }
        if (listener == null) {
            return;
        }
        if (response != null) {
            listener.onComplete(response);
        } else {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ is not available", null));
        }
    }
}
