/*
 * Keeps the authenticator created by the latest doAuth so that onAuthResult can pass one activity
 * result to it and then drop it; results with no pending authenticator are ignored.
 */
package cn.dradaria.nubiashop.third.login;

import android.app.Activity;
import android.content.Intent;

import login.third.LoginCallback;
import login.third.ThirdPartyAuthenticator;

public enum ThirdLoginManager {
	INSTANCE;
	
	private ThirdPartyAuthenticator mAuth;
	
	public void doAuth(int authType, Activity activity, LoginCallback loginCallback) {
		mAuth = ThirdLoginAuthFactory.createAuth(authType, activity, loginCallback);
		mAuth.auth();
	}
	
	public void onAuthResult(int requestCode, int resultCode, Intent data) {
		if (mAuth != null) {
			mAuth.onAuthResult(requestCode, resultCode, data);
			mAuth = null;
		}
	}
}
