/*
 * Picks the account-service base URL for the current environment, which starts as RELEASE, and
 * returns it after passing it through ServerHost.resolve.
 */
package cn.dradaria.oauthsdk.api;

import settings.ServerHost;

public class NetConfig {

	public enum Environment {
		RELEASE, TEST, DEBUG,
	};

	private static Environment currentEnvironment = Environment.RELEASE;

	/**
	 * Each branch hands a fixed host to ServerHost.resolve, so callers get whatever that method
	 * returns rather than the literal string.
	 */
	public static String getBaseUrl() {
		if (Environment.RELEASE == currentEnvironment) {
			return ServerHost.resolve("https://sdk-account.oauth.example");
		} else if (Environment.TEST == currentEnvironment) {
			return ServerHost.resolve("https://sdk-account-test.oauth.example");
		} else if (Environment.DEBUG == currentEnvironment) {
			return ServerHost.resolve("https://sdk-account-dev.oauth.example");
		} else {
			return ServerHost.resolve("https://sdk-account.oauth.example");
		}
	};

}
