package cn.dradaria.upgrade.constants;

import settings.ServerHost;

/**
 * The upgrade server's URLs. debug(true) switches them to the test server; every URL is built in
 * {@link #url}, which passes it through the host setting.
 */
public class HttpConstants {

    private static final String RELEASE_HOST = "https://upgrade.server.vendor.example";
    private static final String TEST_HOST = "http://upgrade-test.server.vendor.example";

    private static final String CHECK_VERSION_PATH = "/v1/upgrade/check_version";
    private static final String CHECK_VERSION_CONFIG_PATH = "/v1/upgrade/check_version_config";
    private static final String REPORT_PATH = "/v1/upgrade/report";

    private static boolean sDebug = false;

    private HttpConstants() {
    }

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    private static String url(String path) {
        return ServerHost.resolve((sDebug ? TEST_HOST : RELEASE_HOST) + path);
    }

    public static String getCheckVersionURL() {
        return url(CHECK_VERSION_PATH);
    }

    public static String getVersionURLWithConfig() {
        return url(CHECK_VERSION_CONFIG_PATH);
    }

    public static String getReportURL() {
        return url(REPORT_PATH);
    }
}
