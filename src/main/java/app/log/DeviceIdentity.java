/*
 * Derives device identifiers: the system ANDROID_ID, a random 30-character hex id, the Wi-Fi MAC
 * address and a per-install id. getUniqueId uses ANDROID_ID on Android O and later. On earlier
 * versions it reuses an id stored through PreferenceStore, and the first time it generates one and
 * saves it in the background.
 */
package app.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceIdentity {
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (null != androidId) {
            // One fixed ANDROID_ID value is mapped to empty, so callers such as getDeviceId treat
            // it as missing.
            if (androidId.equals("9774d56d682e549c")) {
                androidId = "";
            }
        }
        return androidId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // A null or empty id yields a fresh random value, so in that case the result differs on
        // each call.
        if ((androidId == null) || (androidId.equals(""))) {
            return generateUuid();
        }
        return androidId;
    }

    public static String getMacAddress(Context context) {
        String ret = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi.getMacAddress() != null) {
                ret = wi.getMacAddress();
            }
        } catch (Exception e) {
            DebugLog.logWarning("getMac() exception!");
        }
        return ret;
    }

    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // Keeps the 8-4-4-4 groups without dashes and only the last ten of the final group's
        // twelve hex digits: 36 characters in, 30 out.
        return uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(26);
    }

    public static String getUniqueId(Context context) {
        final PreferenceStore prefs = new PreferenceStore(context, "nubia_device");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This branch has no fallback, so it can return null or the empty string from
            // getAndroidId.
            return DeviceIdentity.getAndroidId(context);
        } else {
            String uniqueID = readPref(prefs, "uniqueid");
            if (TextUtils.isEmpty(uniqueID)) {
                uniqueID = DeviceIdentity.generateUuid();
                savePref(prefs, "uniqueid", uniqueID);
            }
            return uniqueID;
        }
    }

    private static String readPref(final PreferenceStore prefs, final String key) {
        return prefs.getStringOrEmpty(key);
    }

    private static void savePref(final PreferenceStore prefs, final String key,
                                 final String value) {
        // The write runs on a one-off single-thread executor, and shutdown still lets the queued
        // task finish. getUniqueId returns the id before the value is committed.
        ExecutorService saveProcessThread = Executors.newSingleThreadExecutor();
        saveProcessThread.execute(new Runnable() {
            @Override
            public void run() {
                prefs.putString(key, value);
            }
        });
        saveProcessThread.shutdown();
    }
}
