/*
 * Reads telephony identifiers and a composite serial string from the platform. All platform calls
 * go through ClassAccessor reflection, and each result is cast and checked for null.
 * getTelephonyIds queries getImei, getMeid and getDeviceId for each slot and for the default slot,
 * and passes each result to addMID. addMID sorts each value into the IMEI or MEID list by its
 * length, skipping empty, all-zero and duplicate values. Both lists are sorted at the end.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dradaria.reyun.deviceid.ClassAccessor;
import com.dradaria.reyun.deviceid.IdCodecer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * To get the device telephony ids via TelephonyManager.
 */
class HwId {
    private static final String TAG = "HwId";
    private static ClassAccessor classAccessor = new ClassAccessor();

    /**
     * Length alone decides the list: 15 characters go to imeis; 8, 11, 14, 18 or 19 go to meids;
     * any other length is dropped. For example, a 14-character value returned by getImei still
     * lands in meids.
     */
    static private void addMID(String mid, ArrayList<String> imeis, ArrayList<String> meids) {
        if (TextUtils.isEmpty(mid) || IdCodecer.allZeros(mid)) {
            return;
        }

        switch (mid.length()) {
            case 15: /* IMEI */
                if (imeis != null && !imeis.contains(mid))
                    imeis.add(mid);
                break;
            case 8:
                if (meids != null && !meids.contains(mid))
                    meids.add(mid);
                break;
            case 14:
            case 18:
            case 19:
                if (meids != null && !meids.contains(mid))
                    meids.add(mid);
                break;
            case 11:
                if (meids != null && !meids.contains(mid))
                    meids.add(mid);
                break;
            default:
                new StringBuilder().append("invalid mobile id format ").append(mid);
                break;
        }
    }

    /**
     * Get the serial string of device. The serial is read via Build.getSerial()
     * or the system property ro.serialno
     *
     * @return Composed string of manufacturer, model and serial
     */
    static String getSerial() {
        // Result is manufacturer + model + serial, e.g. "X", "Y", "Z" give "XYZ". If any part is
        // empty it returns null, and DeviceId then keeps its previous serial.
        String manufacturer = (String) classAccessor.getFieldValue(Build.class, Build.class, "MANUFACTURER");
        String model = (String) classAccessor.getFieldValue(Build.class, Build.class, "MODEL");
        String serialno = (String) classAccessor.invokeMethod(Build.class, Build.class, "getSerial", null, null);


        // Falls back to the ro.serialno system property when getSerial yields nothing.
        if (TextUtils.isEmpty(serialno)) {
            Class clazz = classAccessor.loadClass("android.os.SystemProperties");
            serialno = (String) classAccessor.invokeMethod(clazz, clazz, "get", String.class, "ro.serialno");
        }

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model) || TextUtils.isEmpty(serialno)) {
            return null;
        }
        return manufacturer + model + serialno;
    }

    /**
     * Get the telephony ids of device via TelephonyManager
     *
     * @param context The application context
     * @param imeis List saved imeis
     * @param meids List saved meids
     */
    static void getTelephonyIds(Context context, ArrayList<String> imeis, ArrayList<String> meids) {
        if (context == null) {
            return;
        }

        Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }

        Integer phoneCount = (Integer) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getPhoneCount", null, null);
        // When the slot count is missing or below one, a single slot is assumed, so slot 0 is
        // still queried.
        if (phoneCount == null || phoneCount < 1) {
            phoneCount = 1;
        }

        for (int i = 0; i < phoneCount; i++) {
            String imei = (String) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getImei", int.class, i);
            addMID(imei, imeis, meids);
        }

        // The default-slot call usually repeats a per-slot value; addMID's contains check drops
        // the duplicate.
        String imei = (String) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getImei", null, null);
        addMID(imei, imeis, meids);

        for (int i = 0; i < phoneCount; i++) {
            String meid = (String) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getMeid", int.class, i);
            addMID(meid, imeis, meids);
        }

        String meid = (String) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getMeid", null, null);
        addMID(meid, imeis, meids);

        for (int i = 0; i < phoneCount; i++) {
            String deviceId = (String) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getDeviceId", int.class, i);
            addMID(deviceId, imeis, meids);
        }

        /* Getting more telephony ids from default slot */
        String deviceId = (String) classAccessor.invokeMethod(TelephonyManager.class, telephonyManager, "getDeviceId", null, null);
        addMID(deviceId, imeis, meids);

        // Sorted so callers get a stable order whatever order the slots reported in.
        if (imeis != null && imeis.size() > 1) {
            Collections.sort(imeis);
        }

        if (meids != null && meids.size() > 1) {
            Collections.sort(meids);
        }
    }
}
