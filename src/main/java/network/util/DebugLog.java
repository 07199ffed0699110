/*
 * Both methods have empty bodies, so calls to them do nothing.
 */
package network.util;

public class DebugLog {
    public static void logMessage(String message) {
    }

    public static void logEvent(String event) {
    }

}
