/*
 * Collects hardware identifiers through reflection: telephony IDs from TelephonyManager, sorted
 * into IMEI and MEID lists by length, and a serial string combined with the manufacturer and
 * model. Reflection failures come back as null from ClassAccessor and are skipped, so a missing
 * method or permission just yields fewer IDs. DeviceId calls both methods from updateFromDevice.
 */
package com.dradaria.reyun.deviceid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

class HwId {
    private static final String TAG = "HwId";
    private static ClassAccessor sCA = new ClassAccessor();

    /**
     * Drops empty and all-zero IDs and skips duplicates; a null list skips that category.
     */
    private static void addMID(String id, ArrayList<String> imeis, ArrayList<String> meids) {
        if (!TextUtils.isEmpty(id) && !IdCodecer.allZeros(id)) {
            // Length decides the list: 15 characters go to IMEIs; 8, 11, 14, 18 and 19 go to
            // MEIDs; any other length is discarded.
            switch (id.length()) {
                case 8:
                case 11:
                    if (meids != null && !meids.contains(id)) {
                        meids.add(id);
                    }
                    break;
                case 14:
                case 18:
                case 19:
                    if (meids != null && !meids.contains(id)) {
                        meids.add(id);
                    }
                    break;
                case 15:
                    if (imeis != null && !imeis.contains(id)) {
                        imeis.add(id);
                    }
                    break;
                default:
                    new StringBuilder("invalid mobile id format ").append(id);
                    break;
            }
        }
    }

    /**
     * Tries Build.getSerial first, then the ro.serialno system property. For example, manufacturer
     * "M", model "X1" and serial "abc" give "MX1abc". Returns null when any of the three is empty.
     */
    static String getSerial() {
        Class cls;
        String serial = null;
        // Static fields are read by passing Build.class as the instance.
        String manufacturer = (String)sCA.getFieldValue(Build.class, Build.class, "MANUFACTURER");
        String model = (String)sCA.getFieldValue(Build.class, Build.class, "MODEL");
        if (TextUtils.isEmpty(serial = (String)sCA.invokeMethod(Build.class, Build.class, "getSerial", null, null))) {
            cls = sCA.loadClass("android.os.SystemProperties");
            serial = (String)sCA.invokeMethod(cls, cls, "get", String.class, "ro.serialno");
        }
        if (!(TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model) || TextUtils.isEmpty(serial))) {
            return manufacturer + model + serial;
        }
        return null;
    }

    /**
     * For getImei, getMeid and getDeviceId in turn, queries every slot below the phone count and
     * then the slot-less overload. Each result goes through addMID, so an ID reported by several
     * calls is kept once.
     */
    static void getTelephonyIds(Context context, ArrayList<String> imeis, ArrayList<String> meids) {
        if (context != null) {
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                Class cls = TelephonyManager.class;
                Integer phone_count = (Integer)sCA.invokeMethod(cls, telephonyManager, "getPhoneCount", null, null);
                int count = phone_count != null ? phone_count.intValue() : 0;
                // A missing getPhoneCount or a count of zero still queries slot 0.
                if (count < 1) count = 1;
                for (int i = 0; i < count; ++i) {
                    String imei = (String)sCA.invokeMethod(cls, telephonyManager, "getImei", int.class, i);
                    addMID(imei, imeis, meids);
                }
                addMID((String)sCA.invokeMethod(cls, telephonyManager, "getImei", null, null), imeis, meids);
                for (int i = 0; i < count; ++i) {
                    String meid = (String)sCA.invokeMethod(cls, telephonyManager, "getMeid", int.class, i);
                    addMID(meid, imeis, meids);
                }
                addMID((String)sCA.invokeMethod(cls, telephonyManager, "getMeid", null, null), imeis, meids);
                for (int i = 0; i < count; ++i) {
                    String deviceId = (String)sCA.invokeMethod(cls, telephonyManager, "getDeviceId", int.class, i);
                    addMID(deviceId, imeis, meids);
                }
                addMID((String)sCA.invokeMethod(cls, telephonyManager, "getDeviceId", null, null), imeis, meids);
                // Sorted so that the lists compare equal regardless of slot order.
                if (imeis != null && imeis.size() > 1) {
                    Collections.sort(imeis);
                }
                if (meids != null && meids.size() > 1) {
                    Collections.sort(meids);
                }
            }
        }
    }
}
