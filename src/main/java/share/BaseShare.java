/*
 * Shared state for the share channels: the activity, the content to send, and a listener that
 * subclasses null-check before reporting complete, error or cancel.
 */
package share;

import android.app.Activity;

public abstract class BaseShare {

    public static String SHARE_TAG = "Share";

    protected ShareInfo shareInfo;
    protected Activity activity;
    protected ShareListener listener;


    protected BaseShare(Activity activity, ShareInfo mShareInfo, ShareListener listener) {
        this.activity = activity;
        this.shareInfo = mShareInfo;
        this.listener = listener;
    }

    public interface ShareListener {
        void onComplete();

        void onError();

        void onCancel();
    }
}
