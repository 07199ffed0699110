package cn.dradaria.nubiashop.utils;

/**
 * None of these methods writes output. They call FeatureFlags.isEnabled() and ignore the result, or
 * build a string and drop it, so tag and text are discarded.
 */
public class LogUtils {

    public static void verbose(String text) {
        FeatureFlags.isEnabled();
    }

    public static void verboseWithTag(String tag, String text) {
        FeatureFlags.isEnabled();
    }

    public static void debug(String text) {
        FeatureFlags.isEnabled();
    }

    public static void debugWithTag(String tag, String text) {
        FeatureFlags.isEnabled();
    }

    public static void info(String text) {
        FeatureFlags.isEnabled();
    }

    public static void infoWithTag(String tag, String text) {
        FeatureFlags.isEnabled();
    }

    public static void warn(String text) {
    }

    public static void warnWithTag(String tag, String text) {
        new StringBuilder().append(tag).append(" ").append(text);
    }

    public static void error(String text) {
        FeatureFlags.isEnabled();
    }

    public static void errorWithTag(String tag, String text) {
        FeatureFlags.isEnabled();
    }
}
