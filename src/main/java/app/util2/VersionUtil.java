/*
 * Reports whether the running Android API level is Lollipop (21) or newer.
 */
package app.util2;

import android.os.Build;

public class VersionUtil {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
