/*
 * Reads the telephony device ID and keeps one process-wide unique ID. getUniqueIdHeader formats
 * that ID as "V_<id>" and logs it.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.DebugLog;

public class DeviceIdUtils {
    private static String uniqueId = "";
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without permission this call throws, and "" is returned; if the platform returns
            // null, null is passed back.
            deviceId = tm.getDeviceId();
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
    public static String getUniqueIdHeader() {

        // Returns "" until an ID is set; otherwise "abc", for example, gives "V_abc".
        if (TextUtils.isEmpty(uniqueId))
        {
            return "";
        }
        DebugLog.logInfo("X-NUBIA-UNIQUEID:=" + String.format("V_%s", uniqueId));
        return String.format("V_%s", uniqueId);
    }

    // 设置uniqueId，空值忽略
    public static void setUniqueId(String id)
    {
        // Null or empty input is ignored, so an ID once set cannot be cleared.
        if (TextUtils.isEmpty(id))
        {
            return;
        }
        uniqueId = id;
    }

}
