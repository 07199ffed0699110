/*
 * Collects hardware identifiers through reflection via ClassAccessor. getSerial builds a serial
 * string from manufacturer, model and serial number. getTelephonyIds gathers mobile IDs from
 * TelephonyManager, and addMID sorts them into IMEI or MEID lists by length and drops duplicates.
 * getTelephonyIds appends to the caller's lists without clearing them.
 */
package cn.dradaria.neopush.commons.deviceid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dradaria.reyun.deviceid.ClassAccessor;
import com.dradaria.reyun.deviceid.IdCodecer;

import java.util.ArrayList;
import java.util.Collections;

class HwId {

  private static final String TAG = "HwId";
  private static ClassAccessor classAccessor = new ClassAccessor();

  /**
   * Empty or all-zero IDs are dropped. Length 15 counts as an IMEI; lengths 8, 11, 14, 18 or 19
   * count as an MEID; any other length is discarded. For example, a 14-character ID goes to meids.
   * A null list skips that kind.
   */
  private static void addMID(String id,
      ArrayList<String> imeis, ArrayList<String> meids) {

    if (TextUtils.isEmpty(id) || IdCodecer.allZeros(id)) {
      return;
    }
    switch (id.length()) {
      case 11:
      case 8:
      case 18:
      case 14:
      case 19:
        // MEID
        if (meids != null) {
          if (!meids.contains(id)) {
            meids.add(id);
          }
        }
        break;
      case 15:
        // IMEI
        if (imeis != null) {
          if (!imeis.contains(id)) {
            imeis.add(id);
          }
        }
        break;
      default:
        new StringBuilder("invalid mobile id format ").append(id);
    }
  }

  /**
   * Tries Build.getSerial, then falls back to the SystemProperties get call. It returns
   * manufacturer, model and serial joined with no separator only when all three are non-empty;
   * otherwise it returns null, which DeviceId treats as no serial.
   */
  static String getSerial() {
    String manufacturer = (String) classAccessor
        .getFieldValue(Build.class, Build.class, "MANUFACTURER");
    String model = (String) classAccessor
        .getFieldValue(Build.class, Build.class, "MODEL");
    String serial = (String) classAccessor
        .invokeMethod(Build.class, Build.class, "getSerial", null, null);
    if (TextUtils.isEmpty(serial)) {
      Class<?> SystemProperties = classAccessor
          .loadClass("android.os.SystemProperties");
      serial = (String) classAccessor.invokeMethod(
          SystemProperties, SystemProperties, "get",
          String.class, "ro.serialno");
    }
    if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model)
        && !TextUtils.isEmpty(serial)) {
      return manufacturer + model + serial;
    }
    return null;
  }

  static void getTelephonyIds(Context context,
      ArrayList<String> imeis, ArrayList<String> meids) {
    if (context == null) {
      return;
    }

    Object phone = context.getSystemService(Context.TELEPHONY_SERVICE);
    if (phone == null) {
      return;
    }

    Integer count = (Integer) classAccessor.invokeMethod(
        TelephonyManager.class, phone, "getPhoneCount", null, null);
    // A missing or non-positive slot count falls back to querying one slot.
    int range = (count == null || count < 1) ? 1 : count;

    // getImei, getMeid and getDeviceId are each tried per slot index and then without an index,
    // and addMID removes repeated results. Every result is routed by length, so a getMeid value of
    // length 15 lands in imeis.
    for (int i = 0; i < range; ++i) {
      String id = (String) classAccessor.invokeMethod(
          TelephonyManager.class, phone, "getImei", int.class, i);
      addMID(id, imeis, meids);
    }
    String id = (String) classAccessor.invokeMethod(
        TelephonyManager.class, phone, "getImei", null, null);
    addMID(id, imeis, meids);

    for (int i = 0; i < range; ++i) {
      id = (String) classAccessor.invokeMethod(
          TelephonyManager.class, phone, "getMeid", int.class, i);
      addMID(id, imeis, meids);
    }
    id = (String) classAccessor.invokeMethod(
        TelephonyManager.class, phone, "getMeid", null, null);
    addMID(id, imeis, meids);

    for (int i = 0; i < range; ++i) {
      id = (String) classAccessor.invokeMethod(
          TelephonyManager.class, phone, "getDeviceId", int.class, i);
      addMID(id, imeis, meids);
    }
    id = (String) classAccessor.invokeMethod(
        TelephonyManager.class, phone, "getDeviceId", null, null);
    addMID(id, imeis, meids);

    // The lists are sorted so their order does not depend on the order of calls; DeviceId sorts
    // again after merging.
    if (imeis != null && imeis.size() > 1) {
      Collections.sort(imeis);
    }
    if (meids != null && meids.size() > 1) {
      Collections.sort(meids);
    }
  }
}
