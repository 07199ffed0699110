/*
 * Signs in through the Weibo SDK. The constructor registers the app key, redirect address and
 * requested scopes and prepares an SsoHandler. auth uses the installed Weibo client when present
 * and a web page otherwise. The host then forwards the activity result to onAuthResult, where the
 * SsoHandler finishes the flow. Each auth call builds a new WeiboAuthListener, which hands a valid
 * token to the LoginCallback as type 1.
 */
package login.third;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.redmagic.shop.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import share.WeiboConfig;

public class WeiboAuthenticator implements ThirdPartyAuthenticator {
    private static final String TAG = "d";
    private static final String REDIRECT_URL = "http://app.shop.example/app/5";
    /*
     * Scope 是 OpenAPI 文档中所请求的权限列表
     */
    private static final String SCOPE =
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    private SsoHandler ssoHandler;

    private LoginCallback callback;
    private Activity activity;

    public WeiboAuthenticator(Activity activity, LoginCallback callback) {
        this.activity = activity;
        WbSdk.install(this.activity, new AuthInfo(this.activity, WeiboConfig.getAppKey(),
                REDIRECT_URL, SCOPE));
        // auth starts the request and onAuthResult completes it through this same handler, so both
        // must run on one authenticator instance.
        ssoHandler = new SsoHandler(this.activity);
        this.callback = callback;
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
        LogUtils.warnWithTag(TAG, "===========WeiboAuthenticator.onAuthResult()=========");
        LogUtils.warnWithTag(TAG, "WeiBo onAuthResult():requestCode:" + requestCode + "|resultCode:" + resultCode + "|data:" + data);
        // SSO 授权回调
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void auth() {
        LogUtils.warnWithTag(TAG, "===========WeiboAuthenticator.auth()=========");
        try {
            // Client SSO is tried only when the Weibo app is installed; otherwise the web flow
            // runs. Any exception from either path shows the Weibo-not-installed toast, whatever
            // its cause.
            if (AppInstallChecker.isInstalled(activity, "com.sina.weibo")) {
                ssoHandler.authorizeClientSso(new WeiboAuthListener());
            } else {
                ssoHandler.authorizeWeb(new WeiboAuthListener());
            }
        } catch (Exception e) {
            ToastUtil.showXToast(R.string.weibo_uninstalled, Toast.LENGTH_SHORT);
            LogUtils.warnWithTag(TAG, "to sina share exception");
        }
    }

    class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
            // The token is used only if its session is valid, and the uid becomes the login id.
            if (oauth2AccessToken.isSessionValid()) {
                callback.onLogin(new ThirdLoginInfo(oauth2AccessToken.getUid(), oauth2AccessToken.getToken(), 1));
            } else {
                ToastUtil.showXToast(R.string.third_login_error, Toast.LENGTH_SHORT);
            }
        }

        /**
         * Cancelling, like a failure or an invalid session, shows the generic login-error toast
         * and never calls back.
         */
        @Override
        public void cancel() {
            ToastUtil.showXToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            ToastUtil.showXToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }
    }
}
