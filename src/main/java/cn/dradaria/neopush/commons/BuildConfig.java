package cn.dradaria.neopush.commons;

/**
 * Settings of the push client (not a generated build config).
 */
public class BuildConfig {

    /**
     * Credentials the push app itself ("cn.dradaria.neopush") connects with. An app that embeds
     * this client connects with its own appId/appKey from NeoPushClient.registerPush, so these
     * stay empty here, and a connect with them is skipped.
     */
    public static final String CONTROL_APP_ID = "";
    public static final String CONTROL_APP_KEY = "";

    /** Ticket server; HTTPS, as HttpUtils opens an HttpsURLConnection. */
    public static final String TICKET_URL = "https://ticket.neopush.example/api/ticket";

    /** Heartbeat configuration server (HttpUtils.requestConfiguration). */
    public static final String CONFIGURATION_URL = "https://ticket.neopush.example/api/configuration";

    public static boolean isDebug() {
        return false;
    }
}
