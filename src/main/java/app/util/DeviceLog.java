package app.util;

import app.log.DebugLog;

/**
 * The log calls of the device-info, tracking and traffic-control code, handed on to the app's
 * DebugLog (silent unless DebugLog.setDebug(true)).
 */
public class DeviceLog {

    public static void d(String message) {
        DebugLog.logInfo(message);
    }

    public static void debug(String message) {
        DebugLog.logInfo(message);
    }

    public static void debug(String tag, String message) {
        DebugLog.logTagged(tag, message);
    }

    public static void info(String tag, String message) {
        DebugLog.logTagged(tag, message);
    }

    public static void warn(String message) {
        DebugLog.logWarning(message);
    }

    public static void e(String tag, String message) {
        DebugLog.logError(tag + ": " + message);
    }

    public static void error(String message) {
        DebugLog.logError(message);
    }
}
