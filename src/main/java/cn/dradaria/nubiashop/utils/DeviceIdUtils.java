/*
 * Reads telephony identifiers and checks for installed packages. Every platform or vendor call is
 * made through reflection or the package manager, inside a try block. getImeiList asks the
 * telephony service for up to two distinct IMEIs, starting from the preferred slot stored in a
 * global setting. getPrimaryImei reduces that list to one stable value and falls back to getMeid
 * when the list is empty. The package checks scan the installed-package list for one exact package
 * name.
 */
package cn.dradaria.nubiashop.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceIdUtils {

    /**
     * Any exception stops the query and returns the IMEIs collected so far, which may be an empty
     * list. Empty values are never added, and neither are duplicates of an entry already in the
     * list.
     */
    @SuppressLint("NewApi")
    public static List<String> getImeiList(Context context) {
        List<String> ret = new ArrayList<String>();
        try {
            TelephonyManager tm = null;

            // Missing settings default to slot 0, so the query starts from slot 0.
            int slot = android.provider.Settings.Global.getInt(context.getContentResolver(),
                    "config.pre_primary_slot", 0);

            Class<?> clz = Class.forName("android.telephony.TelephonyManager");
            Constructor construct = clz.getConstructor(Context.class);

            // The telephony manager is built through its Context constructor with the application
            // context, not taken from getSystemService.
            tm = (TelephonyManager) construct.newInstance(context.getApplicationContext());

            Method method = clz.getDeclaredMethod("isMultiSimEnabled");
            boolean isMultiSimEnabled = (Boolean) method.invoke(tm);
            // Both lookups happen up front, so a missing overload aborts the whole query
            Method slotImeiMethod = clz.getDeclaredMethod("getImei", int.class);
            Method imeiMethod = clz.getDeclaredMethod("getImei");
            String imei = null;
            // With multiple SIMs enabled, the preferred slot is read first, so its IMEI comes
            // first in the list.
            if (isMultiSimEnabled) {
                imei = (String) slotImeiMethod.invoke(tm, slot);
                if (!TextUtils.isEmpty(imei)) {
                    ret.add(imei);
                }
                // Reads the other of the two slots: slot 0 maps to 1, and any other slot maps to
                // 0.
                imei = (String) slotImeiMethod.invoke(tm, slot == 0 ? 1 : 0);
                if (!TextUtils.isEmpty(imei) && !ret.contains(imei)) {
                    ret.add(imei);
                }

            } else {
                imei = (String) imeiMethod.invoke(tm);
                if (!TextUtils.isEmpty(imei) && !ret.contains(imei)) {
                    ret.add(imei);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Two IMEIs are reduced to the lexicographically smaller one, so the result does not depend on
     * which slot is preferred. For example, "222" and "111" give "111". An empty list falls back
     * to getMeid, which may return null.
     */
    public static String getPrimaryImei(Context context) {
        String deviceId = "";
        List<String> imeilist = getImeiList(context);

        switch (imeilist.size()) {
            case 0:
                deviceId = getMeid(context);
                break;
            case 1:
                deviceId = imeilist.get(0);
                break;
            case 2:
                deviceId = imeilist.get(0);
                // compareTo orders the two by String comparison, not by numeric value.
                if (imeilist.get(1).compareTo(deviceId) < 0) {
                    deviceId = imeilist.get(1);
                }
                break;
            default:
                deviceId = "";
                break;
        }

        return deviceId;
    }


    /**
     * Reads the MEID for the preferred slot through a singleton obtained from a static getDefault
     * method on a class loaded by name. It returns null if the class or either method cannot be
     * reached, or if a call throws.
     */
    @SuppressLint("NewApi")
    public static String getMeid(Context context) {

        String meid = null;

        try {
            int slot = android.provider.Settings.Global.getInt(context.getContentResolver(),
                    "config.pre_primary_slot", 0);
            Class<?> clz = Class.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
            Method method = clz.getDeclaredMethod("getDefault");

            Object tm = method.invoke(null);
            method = clz.getDeclaredMethod("getMeid", int.class);
            meid = (String) method.invoke(tm, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return meid;
    }

    /**
     * Scans the installed packages for an exact package-name match and stops at the first hit. Any
     * exception is printed and the method returns false.
     */
    public static boolean hasWeiboInstalled(Context context) {
        boolean _weiboIsBind = false;

        try {
            PackageManager _packageManager = context.getPackageManager();
            List<PackageInfo> _installedPackages = _packageManager
                    .getInstalledPackages(0);
            if (_installedPackages != null) {
                for (int i = 0; i < _installedPackages.size(); i++) {
                    if (_installedPackages.get(i).packageName.equals("com.sina.weibo")) {
                        _weiboIsBind = true;
                        break;
                    }
                }
            }
        } catch (Exception _exception) {
            _exception.printStackTrace();
        }
        return _weiboIsBind;
    }

    /**
     * Works the same way as hasWeiboInstalled, but checks a different package name.
     */
    public static boolean hasUnionPayInstalled(Context context) {
        boolean _unionPayIsBind = false;

        try {
            PackageManager _packageManager = context.getPackageManager();
            List<PackageInfo> _installedPackages = _packageManager
                    .getInstalledPackages(0);
            if (_installedPackages != null) {
                for (int i = 0; i < _installedPackages.size(); i++) {
                    if (_installedPackages.get(i).packageName.equals("com.unionpay")) {
                        _unionPayIsBind = true;
                        break;
                    }
                }
            }
        } catch (Exception _exception) {
            _exception.printStackTrace();
        }
        return _unionPayIsBind;
    }
}
