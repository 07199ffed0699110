package cn.dradaria.nubiashop.utils;

/**
 * None of these methods writes output. They call DebugUtils.isDebug() and ignore the result, or
 * build a string and drop it, so tag and text are discarded.
 */
public class LogUtils {

    public static void verbose(String text) {
        DebugUtils.isDebug();
    }

    public static void verboseWithTag(String tag, String text) {
        DebugUtils.isDebug();
    }

    public static void debug(String text) {
        DebugUtils.isDebug();
    }

    public static void debugWithTag(String tag, String text) {
        DebugUtils.isDebug();
    }

    public static void info(String text) {
        DebugUtils.isDebug();
    }

    public static void infoWithTag(String tag, String text) {
        DebugUtils.isDebug();
    }

    public static void warn(String text) {
    }

    public static void warnWithTag(String tag, String text) {
        new StringBuilder().append(tag).append(" ").append(text);
    }

    public static void error(String text) {
        DebugUtils.isDebug();
    }

    public static void errorWithTag(String tag, String text) {
        DebugUtils.isDebug();
    }
}
