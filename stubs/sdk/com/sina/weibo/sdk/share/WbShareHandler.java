package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo SDK's share handler. The Weibo client cannot be reached here: a
 * share starts {@link WbShareStandInActivity} for a result, which answers "failed" unless a test
 * has set the next share sent ({@link #setNextShareSent}); the activity's onActivityResult hands
 * that result back through {@link #doResultIntent} (no result data: the user left the share
 * screen, a cancel).
 */
public class WbShareHandler {

    static final int REQUEST_CODE = 0x5742;
    static final String SENT = "sent";

    private static boolean nextShareSent;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the Weibo client answers the next share as sent. */
    public static synchronized void setNextShareSent() {
        nextShareSent = true;
    }

    static synchronized boolean takeNextShareSent() {
        boolean sent = nextShareSent;
        nextShareSent = false;
        return sent;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        activity.startActivityForResult(new Intent(activity, WbShareStandInActivity.class), REQUEST_CODE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) {
            callback.onWbShareCancel();
            return;
        }
        if (data.getBooleanExtra(SENT, false)) {
            callback.onWbShareSuccess();
            return;
        }
        callback.onWbShareFail();
    }
}
