package cn.dradaria.nubiashop.third.login;

import android.app.Activity;

import login.third.LoginCallback;
import login.third.QqAuthenticator;
import login.third.ThirdPartyAuthenticator;
import login.third.WeiboAuthenticator;
import login.third.WeixinAuthenticator;

class ThirdLoginAuthFactory {
	/**
	 * Maps authType 0, 1 and 2 to the Weibo, QQ and Weixin authenticators. Any other value returns
	 * null.
	 */
	public static ThirdPartyAuthenticator createAuth(int authType, Activity activity, LoginCallback loginCallback) {
		switch (authType) {
		case 0:
			return new WeiboAuthenticator(activity, loginCallback);
		case 1:
			return new QqAuthenticator(activity, loginCallback);
		case 2:
			return new WeixinAuthenticator(activity, loginCallback);
		default:
			return null;
		}
	}
}
