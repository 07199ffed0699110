package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ Open SDK's entry point. The QQ client and Tencent's servers cannot
 * be reached here: a login or share starts {@link QqStandInActivity} (the QQ client) for a result
 * and keeps the request's listener; the activity's onActivityResult hands that result to
 * {@link #onActivityResultData}, which answers the kept listener (or, none kept, the one given):
 * with an error, unless a test has queued a response ({@link #setNextResponse}) for the next
 * request; no result data is a cancel.
 */
public class Tencent {

    /** Error code of a request that could not reach the QQ client. */
    public static final int ERROR_NOT_AVAILABLE = -6;

    static final int REQUEST_LOGIN = 11101;
    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;
    static final String RESPONSE = "key_response";

    private static JSONObject nextResponse;
    private static final Map<Integer, IUiListener> listeners = new HashMap<>();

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
    public static synchronized void setNextResponse(JSONObject response) {
        nextResponse = response;
    }

    static synchronized JSONObject takeNextResponse() {
        JSONObject response = nextResponse;
        nextResponse = null;
        return response;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        start(activity, REQUEST_LOGIN, listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QZONE_SHARE, listener);
    }

    /**
     * Hands the QQ client's result of a login or share to the listener its request kept (none kept:
     * the one given); returns false for another request code or with no listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener kept;
        synchronized (Tencent.class) {
            kept = listeners.remove(requestCode);
        }
        IUiListener answer = kept != null ? kept : listener;
        if (answer == null) {
            return false;
        }
        if (data == null) {
            answer.onCancel();
        } else if (data.hasExtra(RESPONSE)) {
            try {
                answer.onComplete(new JSONObject(data.getStringExtra(RESPONSE)));
            } catch (JSONException e) {
                answer.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ answered no JSON", e.getMessage()));
            }
        } else {
            answer.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ is not available", null));
        }
        return true;
    }

    private static void start(Activity activity, int requestCode, IUiListener listener) {
        synchronized (Tencent.class) {
            listeners.put(requestCode, listener);
        }
        activity.startActivityForResult(new Intent(activity, QqStandInActivity.class), requestCode);
    }
}
