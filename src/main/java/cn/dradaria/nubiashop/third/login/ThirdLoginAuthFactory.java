package cn.dradaria.nubiashop.third.login;

import android.app.Activity;

import login.third.LoginCallback;
import login.third.QqAuthenticator;
import login.third.ThirdPartyAuthenticator;
import login.third.WeiboAuthenticator;
import login.third.WeixinAuthenticator;

class ThirdLoginAuthFactory {
	/**
	 * Maps authType 1, 3 and 2 to the Weibo, QQ and Weixin authenticators, the types that they
	 * report. Any other value returns null.
	 */
	public static ThirdPartyAuthenticator createAuth(int authType, Activity activity, LoginCallback loginCallback) {
		switch (authType) {
		case 1:
			return new WeiboAuthenticator(activity, loginCallback);
		case 3:
			return new QqAuthenticator(activity, loginCallback);
		case 2:
			return new WeixinAuthenticator(activity, loginCallback);
		default:
			return null;
		}
	}
}
