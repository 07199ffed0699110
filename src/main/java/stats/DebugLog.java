package stats;

/**
 * The account SDK's logger under the names the account manager, NetUtils and the OAuth screen use.
 * It is app.log.DebugLog: the same {@code debug} switch (set by AccountSdk.init) gates both.
 */
public class DebugLog extends app.log.DebugLog {

    public static void log(String message) {
        logInfo(message);
    }

    public static void debug(String tag, String message) {
        logTagged(tag, message);
    }

    public static void error(String tag, String message) {
        logError("[" + tag + "] " + message);
    }
}
