package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Sina Weibo SDK's sign-in handler. Neither the Weibo client nor Weibo's web
 * sign-in can be reached here, so a sign-in answers its listener at once with a failure, unless a
 * test has queued a token ({@link #setNextToken}) for the next sign-in. Nothing is launched, so
 * {@link #authorizeCallBack} has nothing to hand on.
 */
public class SsoHandler {

    private static Oauth2AccessToken nextToken;

    public SsoHandler(Activity activity) {
    }

    /** Test hook: the next sign-in succeeds with this token. */
    public static synchronized void setNextToken(Oauth2AccessToken token) {
        nextToken = token;
    }

    public void authorizeClientSso(WbAuthListener listener) {
        answer(listener);
    }

    public void authorizeWeb(WbAuthListener listener) {
        answer(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(WbAuthListener listener) {
        Oauth2AccessToken token;
        synchronized (SsoHandler.class) {
            token = nextToken;
            nextToken = null;
        }
        if (token != null) {
            listener.onSuccess(token);
        } else {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not available"));
        }
    }
}
