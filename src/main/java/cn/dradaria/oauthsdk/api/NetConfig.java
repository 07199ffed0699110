package cn.dradaria.oauthsdk.api;

public class NetConfig {

	public enum Environment {
		RELEASE, TEST, DEBUG,
	};

	private static Environment currentEnvironment = Environment.RELEASE;

	public static String getBaseUrl() {
		if (Environment.RELEASE == currentEnvironment) {
			return "https://sdk-account.oauth.example";
		} else if (Environment.TEST == currentEnvironment) {
			return "https://sdk-account-test.oauth.example";
		} else if (Environment.DEBUG == currentEnvironment) {
			return "https://sdk-account-dev.oauth.example";
		} else {
			return "https://sdk-account.oauth.example";
		}
	};

}
