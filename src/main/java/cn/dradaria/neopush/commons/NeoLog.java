/*
 * A logging facade: the one-argument methods forward to the two-argument ones with a fixed default
 * tag. The two-argument methods only call BuildConfig.isDebug() and discard its result, so the
 * message and tag are never used, and isShowLog is not read here.
 */
package cn.dradaria.neopush.commons;

public class NeoLog {

    private static final String TAG = "NubiaPush";
    public static boolean isShowLog = false;

    public static void v(String message) {
        v(TAG, message);
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void v(String tag, String message) {
        BuildConfig.isDebug();
    }

    public static void d(String tag, String message) {
        BuildConfig.isDebug();
    }

    public static void i(String tag, String message) {
        BuildConfig.isDebug();
    }

    public static void w(String tag, String message) {
        BuildConfig.isDebug();
    }

    public static void e(String tag, String message) {
        BuildConfig.isDebug();
    }

}
