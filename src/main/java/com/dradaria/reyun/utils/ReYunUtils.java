/*
 * Static helpers used by the ReYunSDK code: hashing, gzip, device identifiers, network checks and
 * record storage. insertRecord and deleteOldRecords each wrap one operation in an open and close
 * of the shared GameRecordStore, and print any exception instead of throwing it. getDeviceIdOrUuid
 * tries the Android ID first, then the telephony device id, then a caller-supplied value, and
 * finally a UUID kept in SharedPreferences.
 */
package com.dradaria.reyun.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradaria.reyun.sdk.ReYunSDK;
import com.dradaria.reyun.sdk.ReYunSDKManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Function: 工具类 <br/>
 */
public class ReYunUtils {

    private static final String TAG = ReYunSDK.class.getSimpleName();

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, 40
     * characters for the 20-byte digest. It returns "" when SHA-1 is unavailable.
     */
    private static String sha1Hex(String info) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(info.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" rather
                // than a sign-extended "ffffffff". A value like 0x0a gives "a", which the next
                // step pads to "0a".
                String hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the new row id, or -1 when the insert failed or threw.
     */
    public static long insertRecord(Context context, String key, byte[] value) {
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("what", key);
            values.put("value", value);
            // The insertion time in seconds goes into priority, the column that deleteOlderThan
            // compares against.
            int now = (int) (System.currentTimeMillis() / 1000L);
            values.put("priority", now);
            GameRecordStore store = GameRecordStore.getInstance(context);
            store.open();
            id = store.insertGame(values);
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logInfo(TAG, "addRecordToDbase with id->" + id);
        return id;
    }

    public static boolean checkPermission(Context context, String perm) {
        boolean result = context.getPackageManager().checkPermission(perm, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            ReYunUtils.logError(TAG, "Required permission [" + perm + "]");
        }
        return result;
    }

    /**
     * Returns org unless it is null or blank, otherwise des. The hint is logged whenever the
     * result equals des, which also happens when org itself equals des.
     */
    public static String replaceIfBlank(String org, String des, String hint) {
        String result = isEmpty(org) ? des : org;
        if (des.equals(result)) {
            logWarn(TAG, hint);
        }
        return result;
    }

    public static String sha1(String info) {
        return sha1Hex(info);
    }

    /**
     * Removes records older than the given number of seconds. The finally block calls close even
     * after a failure.
     */
    public static void deleteOldRecords(Context context, int seconds) {
        GameRecordStore store = null;
        try {
            store = GameRecordStore.getInstance(context);
            store.open();
            store.deleteOlderThan(seconds);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String gzipCompress(String src) throws IOException {
        // Null or blank input is returned unchanged.
        if (isEmpty(src)) {
            return src;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(src.getBytes("utf-8"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gzipStream(bais, baos);
        // Reading the compressed bytes back as ISO-8859-1 maps each byte to one char, so the gzip
        // data can be recovered from the string.
        return baos.toString("iso-8859-1");
    }

    private static void gzipStream(ByteArrayInputStream bais, ByteArrayOutputStream baos)
            throws IOException {
        GZIPOutputStream out = new GZIPOutputStream(baos);
        byte[] buffer = new byte[2096];
        int count;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((count = bais.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        // finish writes the gzip trailer, and without it the output would be incomplete.
        out.finish();
        out.flush();
        out.close();
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This one fixed ID value is turned into an empty string, so the telephony fallback runs
        // instead.
        if (androidId != null && androidId.equals("9774d56d682e549c")) {
            androidId = "";
        }
        return androidId;
    }

    public static String getDeviceIdOrUuid(Context context, String organization) {
        String imei = getDeviceIdentifier(context);
        // A blank device identifier falls back to organization, and a blank organization falls
        // back to the stored UUID.
        String deviceId = isEmpty(imei) ? organization : imei;
        return isEmpty(deviceId) ? getOrCreateUuid(context) : deviceId;
    }

    public static String getDeviceIdentifier(Context context) {
        String identifier = getAndroidId(context);
        if (isEmpty(identifier)) {
            // "phone" is the string value of Context.TELEPHONY_SERVICE.
            TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
            String deviceId = manager.getDeviceId();
            // A device id shorter than 14 characters is discarded as empty.
            identifier = isValidImei(deviceId) ? deviceId : "";
        }
        return identifier;
    }

    public static String randomNumber() {
        // Math.random() is in [0, 1), so after truncation the result lies between 0 and
        // 1999999998, which fits in an int.
        int rand = (int) (Math.random() * 1.999999999E9D);
        return String.valueOf(rand);
    }

    public static String getOrCreateUuid(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences store = context.getSharedPreferences("ry", 0);
        String deviceId = store.getString("uuid", "");
        if (isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // Once stored, later calls read the same UUID back, so the fallback identifier stays
            // the same across calls.
            store.edit().putString("uuid", deviceId).apply();
        }
        return deviceId;
    }

    private static boolean isValidImei(String imei) {
        return !isEmpty(imei) && imei.length() >= 14;
    }

    public static boolean isTooLarge(String src) {
        if (src == null) {
            return false;
        }

        // Strings of 65536 or more characters count as too large.
        return src.length() >= 65536;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService("connectivity");
        if (manager != null) {
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            int index = 0;
            if (infos != null) {
                while (index < infos.length) {
                    // Any network in the CONNECTED state counts, whatever its type.
                    if (infos[index].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                    ++index;
                }
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        // Without ACCESS_NETWORK_STATE the method skips the connectivity query and returns false.
        if (checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService("connectivity");
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Wi-Fi is detected by comparing the active network's type name, upper-cased, with
            // "WIFI".
            return info != null && info.isAvailable()
                    && info.getTypeName().toUpperCase(Locale.getDefault()).equals("WIFI");
        }

        if (ReYunSDKManager.hasPolicy(64)) {
            logError(TAG, "lost----> " + Manifest.permission.ACCESS_NETWORK_STATE);
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        // A string of only whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    // Log output is disabled; the methods below only query the policy flag.
    public static void logDebug(String tag, String message) {
        ReYunSDKManager.hasPolicy(64);
    }

    public static void logError(String tag, String message) {
        ReYunSDKManager.hasPolicy(64);
    }

    public static void logInfo(String tag, String message) {
        ReYunSDKManager.hasPolicy(64);
    }

    public static void logWarn(String tag, String message) {
        ReYunSDKManager.hasPolicy(64);
    }
}
