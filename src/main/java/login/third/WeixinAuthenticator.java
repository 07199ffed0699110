/*
 * Runs WeChat sign-in across threads. auth sends a SendAuth request through the app-wide WeChat
 * API on the caller's thread. onAuthResult takes the authorization code the host forwards, and
 * TokenFetchTask trades it for a token over HTTP in the background. handleTokenResult then parses
 * the reply on the main thread. A complete reply reaches the LoginCallback as type 2 with the
 * unionid as the id, and every failure shows the same login-error toast.
 */
package login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.redmagic.shop.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import settings.ServerHost;
import share.WeixinConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * WeChat login. auth sends the request, onAuthResult receives the code, and TokenFetchTask
 * exchanges it for a token.
 */
public class WeixinAuthenticator implements ThirdPartyAuthenticator {
    private static final String TAG = "e";

    private final LoginCallback callback;
    private Activity activity;

    public WeixinAuthenticator(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Sends a GET and returns the whole response body. A status other than 200 is only logged, so
     * an error body is still returned and parsed by the caller. The connection manager is shut
     * down in the finally block after the body is copied out, so each call uses a fresh client.
     */
    private static byte[] fetchBytes(String url) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int code = httpResponse.getStatusLine().getStatusCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.debugWithTag("post", "Request URL failed, error code =" + code);
            }
            HttpEntity entity = httpResponse.getEntity();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                entity.writeTo(baos);
            } finally {
                baos.close();
            }

            return baos.toByteArray();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static String fetchString(String url) throws IOException {
        // Decodes the bytes with the platform default charset.
        return new String(fetchBytes(url));
    }

    private void handleTokenResult(String result) {
        LogUtils.warnWithTag(TAG, "===========onGetTokenAndOpenIdResult=========");
        try {
            JSONObject json = new JSONObject(result);
            // A reply that carries errcode counts as a failed exchange, and no other keys are
            // read.
            if (json.has("errcode")) {
                showError(R.string.third_login_error);
                return;
            }

            String access_token = json.getString("access_token");
            // openid is read only so that a reply missing it throws and shows the error; its value
            // is not passed on.
            json.getString("openid");
            // The unionid, not the openid, becomes the login id.
            String unionid = json.getString("unionid");

            callback.onLogin(new ThirdLoginInfo(unionid, access_token, 2));
        } catch (Exception e) {
            e.printStackTrace();
            showError(R.string.third_login_error);
        }
    }

    private void showError(int resId) {
        ToastUtil.showXToast(resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
        LogUtils.warnWithTag(TAG, "===========WeixinAuthenticator.onAuthResult()=========");
        LogUtils.warnWithTag(TAG, "WeiXin onAuthResult():requestCode:" + requestCode + "|resultCode:" + resultCode + "|data:" + data);
        // All three must hold: resultCode 0, a non-null Intent and a non-empty code extra.
        // Otherwise the error toast is shown and no request is sent.
        if (resultCode == 0 && data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
            String code = data.getStringExtra("code");
            new TokenFetchTask(code).execute();
        } else {
            showError(R.string.third_login_error);
        }
    }

    @Override
    public void auth() {
        LogUtils.warnWithTag(TAG, "===========WeixinAuthenticator.auth()=========");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "cn.dradaria.nubiashop";
        // Precondition: the application context must be an AppContext that holds the WeChat API.
        // The boolean from sendReq is only logged, so a refused request gives the user no
        // feedback.
        boolean b = ((AppContext) activity.getApplicationContext()).getWxApi().sendReq(req);
        LogUtils.warnWithTag(TAG, "WeixinAuthenticator.auth():" + b);
    }

    private class TokenFetchTask extends AsyncTask<Void, Void, String> {
        private String code;

        public TokenFetchTask(String authResultCode) {
            this.code = authResultCode;
        }

        @Override
        protected String doInBackground(Void... params) {
            LogUtils.warnWithTag(TAG, "===========onGetTokenAndOpenIdResult  doInBackGround=========");
            String result = null;
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token"
                    + "?appid=" + WeixinConfig.getAppId()
                    + "&secret="
                    + "&code=" + code
                    + "&grant_type=authorization_code";
            try {
                // On failure, result stays null and is still handed to onPostExecute, so
                // handleTokenResult runs on it as well.
                result = fetchString(ServerHost.resolve(url));
            } catch (Exception e) {
                LogUtils.warnWithTag(TAG, "===========onGetTokenAndOpenIdResult  Exception=========");
                LogUtils.warnWithTag(TAG, e.getMessage());
                e.printStackTrace();
                showError(R.string.third_login_error);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so the callback and the toasts from
            // handleTokenResult happen there.
            handleTokenResult(result);
        }

    }
}
