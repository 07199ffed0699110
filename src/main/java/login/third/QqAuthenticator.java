/*
 * Signs in through the QQ SDK. auth opens the QQ login with a fixed permission list, and the host
 * forwards the activity result to onAuthResult, after which the SDK reports to the shared
 * QqListener. A completed login passes the openid and access token to the LoginCallback; errors
 * show a toast, and cancels are ignored.
 */
package login.third;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.redmagic.shop.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import share.QqConfig;

public class QqAuthenticator implements ThirdPartyAuthenticator {
    private static final String TAG = "a";

    private Tencent tencent;
    private QqListener qqLoginlistener;
    private Activity activity;
    private LoginCallback callback;

    public QqAuthenticator(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The SDK instance is built once per authenticator, from the configured app id and the
        // application context.
        tencent = Tencent.createInstance(QqConfig.getAppId(), activity.getApplicationContext());
        qqLoginlistener = new QqListener();
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
        LogUtils.warnWithTag(TAG, "===========QQAuthenticator.onAuthResult()=========");
        LogUtils.warn("QQ onAuthResult():requestCode:" + requestCode + "|resultCode:" + resultCode + "|data:" + data);
        // The listener given to login also receives the parsed result here, so onComplete runs
        // from this call after the login screen returns.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginlistener);
    }

    @Override
    public void auth() {
        LogUtils.warnWithTag(TAG, "===========QQAuthenticator.auth()=========");
        tencent.login(activity, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends",
                qqLoginlistener);
    }

    private class QqListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            JSONObject responseJson = (JSONObject) response;
            // A missing openid or access_token lands in the catch and shows the error toast.
            // QQ logins are type 3, after Weibo (1) and Weixin (2).
            try {
                String openid = responseJson.getString("openid");
                String accessToken = responseJson.getString("access_token");
                callback.onLogin(new ThirdLoginInfo(openid, accessToken, 3));
            } catch (Exception e) {
                LogUtils.warnWithTag(TAG, e.getMessage());
                showError();
            }
        }

        @Override
        public void onError(UiError error) {
            showError();
        }

        /**
         * Cancelling and warnings give the user no message and the caller no callback.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int code) {
        }

        private void showError() {
            ToastUtil.showXToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }
    }
}
