/*
 * Shares to Weibo through the Weibo SDK, using one process-wide instance that is rebound on each
 * call. share() stores the activity, content and listener. startShare then registers a share
 * handler and starts authorization, through the installed Weibo client when present and through a
 * web page otherwise. A valid token opens SinaShareActivity to carry on the share, while an
 * invalid token, a cancel or a failure goes to the listener. getShareInfo and getSsoHandler expose
 * the current content and SSO handler to outside code.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.SinaShareActivity;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.LogUtils;

import app.ui2.ToastUtil;

import com.redmagic.shop.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareHandler;

public class SinaShare extends BaseShare {
    private static String TAG = "e";

    private static SinaShare instance;

    private WbShareHandler shareHandler;
    private SsoHandler ssoHandler;

    private Oauth2AccessToken token;

    /**
     * Created with a null activity, content and listener. share() must set them before startShare
     * runs, since startShare builds its handlers from activity.
     */
    private SinaShare() {
        super(null, null, null);
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so a later share
     * replaces the earlier one's activity and listener.
     */
    public static SinaShare getInstance() {
        if (null == instance) {
            synchronized (SinaShare.class) {
                instance = new SinaShare();
            }
        }

        return instance;
    }

    private void validateShareInfo() {
        if (TextUtils.isEmpty(this.shareInfo.title)) {
            if (!TextUtils.isEmpty(shareInfo.content)) {
                String text = shareInfo.content;
            }
        } else {
            if (!TextUtils.isEmpty(shareInfo.content)) {
                String.format("%s %s", shareInfo.title, shareInfo.content);
            } else if (!TextUtils.isEmpty(shareInfo.targetUrl)) {
                String text = shareInfo.title;
            }
        }
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public void startShare() {
        LogUtils.debugWithTag(TAG, "share");
        // Each start creates fresh share and SSO handlers, so getSsoHandler returns the one from
        // the latest share.
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
        ssoHandler = new SsoHandler(activity);
        try {
            boolean isInstalled = AppInstallChecker.isInstalled(activity, "com.sina.weibo");
            if (isInstalled) {
                ssoHandler.authorizeClientSso(new SinaAuthListener());
            } else {
                ssoHandler.authorizeWeb(new SinaAuthListener());
            }
        } catch (Exception e) {
            // Any exception from the install check or from starting authorization shows the
            // weibo_uninstalled toast and reports an error to the listener.
            ToastUtil.showXToast(AppContext.getContext().getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_SHORT);
            LogUtils.warnWithTag(TAG, "to sina share exception");
            if (listener != null) {
                listener.onError();
            }
        }

    }

    /**
     * Fields are assigned before startShare because the handlers and the auth callbacks read them.
     */
    public void share(Activity activity, ShareInfo shareInfo, ShareListener listener) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.listener = listener;
        validateShareInfo();
        startShare();
    }

    class SinaAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            // The token is kept on the singleton. Only a session still valid at this point logs
            // its uid and expiry and starts the share screen.
            token = oauth2AccessToken;
            if (token.isSessionValid()) {
                LogUtils.infoWithTag(TAG, token.getUid());
                LogUtils.infoWithTag(TAG, token.getExpiresTime() + "");
                Intent intent = new Intent(activity, SinaShareActivity.class);
                activity.startActivity(intent);
            } else {
                if (listener != null) {
                    listener.onError();
                }
            }
        }

        @Override
        public void cancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            LogUtils.infoWithTag(TAG, "WeiboException:" + wbConnectErrorMessage.getErrorMessage());
            if (listener != null) {
                listener.onError();
            }
        }

    }

    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (listener != null) {
                listener.onComplete();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtils.infoWithTag(TAG, "WeiboException:" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    };
}
