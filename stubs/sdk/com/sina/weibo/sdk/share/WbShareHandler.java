package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo SDK's share handler. The Weibo client cannot be reached here: a
 * share starts {@link WbShareStandInActivity} for a result, which answers "failed"; the
 * activity's onActivityResult hands that result back through {@link #doResultIntent}.
 */
public class WbShareHandler {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    static final String EXTRA_RESULT = "weibo_share_result";
    static final int REQUEST_CODE = 0x5742;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(activity, WbShareStandInActivity.class);
        intent.putExtra(EXTRA_RESULT, RESULT_FAIL);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) {
            callback.onWbShareCancel();
            return;
        }
        switch (data.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
