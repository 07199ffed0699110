package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Sina Weibo SDK's sign-in listener.
 */
public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
