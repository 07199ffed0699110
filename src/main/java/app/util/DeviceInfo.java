/*
 * Gathers device, build, locale, network and installed-package facts for reporting, mostly as
 * static methods that log their result through DeviceLog before returning it. Many string readers
 * fall back to the sentinel "unKnow" when a service, property, file or reflective call gives
 * nothing, so callers test for that value rather than null. Some methods are composed from others:
 * getIpAddress picks a source through isNotMobileNetwork, getCountry falls back from getSimCountry
 * to the locale, and package checks go through getPackageInfo. getTransferCode combines three
 * package checks into one code and caches it in a static field.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import sdk.SdkConstants;

/**
 * 获取设备的硬件及软件信息类
 */
public class DeviceInfo {
    /**
     * Cached result of getTransferCode. Zero means either not computed yet or no channel found, so
     * a zero result is recomputed on the next call.
     */
    private static int transferCode;

    public DeviceInfo() {

    }

    /*
     *返回时区，比如中国是GMT+8，则返回的是8
     */
    public static int getTimeZoneOffset() {
        // getRawOffset excludes daylight saving, and integer division truncates toward zero. For
        // example, +5:30 gives 19800000 / 3600000 = 5, and -3:30 gives -3.
        int timeZone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        DeviceLog.debug("timeZone:" + timeZone);
        return timeZone;
    }

    /**
     * OS版本
     * @return 操作系统版本
     */
    public static String getUiVersion() {
        // "unKnow" is the sentinel used throughout this class. getCountry compares against it, so
        // the spelling must not change. Any reflection failure keeps it.
        String version = "unKnow";
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. If
            // the class or its get(String, String) method is missing, the catches below keep
            // "unKnow".
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getStringMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
            // 读取系统属性，取不到时返回默认值"unKnow"
            version = (String)getStringMethod.invoke(systemPropertiesClass, "ro.build.rom.id", "unKnow");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        DeviceLog.debug("getUiVersion:" + version);
        return version;
    }

    private static String formatIpAddress(int ipAddress) {
        StringBuffer sb = new StringBuffer();
        // Masking with 0xFF after each shift drops the sign bits that the arithmetic >> carries
        // in. This keeps each octet in the range 0..255.
        sb.append(ipAddress & 0xFF).append(".");
        sb.append(ipAddress >> 8 & 0xFF).append(".");
        sb.append(ipAddress >> 16 & 0xFF).append(".");
        sb.append(ipAddress >> 24 & 0xFF);
        return sb.toString();
    }

    /**
     * True exactly when getPackageInfo finds the package. Any lookup exception counts as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        return packageInfo != null;
    }

    /**
     * Starts as true, so the result is also true when there is no ConnectivityManager or no active
     * network. It becomes false only when the active network is something other than Wi-Fi.
     */
    public static boolean isNotMobileNetwork(Context context) {
        boolean isWifi = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return isWifi;
    }

    /**
     * Adds the offset kept in SdkConstants.timeOffset to the given time. For example, startTime
     * 1000 with offset 250 returns 1250.
     */
    public static long addServerTimeOffset(long startTime) {
        return SdkConstants.timeOffset + startTime;
    }

    /**
     * Requires the package to be present with versionCode of at least 200. A missing package or
     * any exception returns false.
     */
    public static boolean canTransferToNeoPush(Context context) {
        boolean isSuccess = false;
        try {
            PackageInfo pushInfo = getPackageInfo(context, "cn.dradaria.neopush");
            if (pushInfo != null) {
                isSuccess = pushInfo.versionCode >= 200;
                DeviceLog.debug("canTransferDataToTrafficControl:" + isSuccess + ",pushCode:" + pushInfo.versionCode);
            }
        } catch (Exception e) {
            DeviceLog.error("canTransferDataToTrafficControl:" + e.toString());
        }
        return isSuccess;
    }

    /**
     * Compares the installed package's versionName with SdkConstants.sdkVersion after removing the
     * dots from both. The package qualifies when its number is at least the SDK's.
     */
    public static boolean canTransferToTrafficControl(Context context) {
        boolean isSuccess = false;
        try {
            String version = SdkConstants.sdkVersion;
            PackageInfo stcInfo = getPackageInfo(context, "cn.dradaria.trafficcontrol");
            if (stcInfo != null) {
                // For example, "2.1.0" becomes 210 and an SDK version "2.0.5" becomes 205, so 210
                // >= 205 gives true. A null versionName or a non-numeric part throws, and the
                // catch returns false.
                int lastVersion = Integer.parseInt(stcInfo.versionName.replace(".", ""));
                int currentVersion = Integer.parseInt(version.replace(".", ""));
                isSuccess = lastVersion >= currentVersion;
                DeviceLog.debug("canTransferDataToTrafficControl:" + isSuccess + ",trafficControlCode:" + lastVersion + ",sdkCode:" + currentVersion);
            }
        } catch (Exception e) {
            DeviceLog.error("canTransferDataToTrafficControl:" + e.toString());
        }
        return isSuccess;
    }

    /**
     *
     * @return 网络类型
     */
    public static String getAccessType(Context context) {
        String accessType;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            DeviceLog.warn("couldn't get connectivity manager");
            accessType = "unKnow";
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int networkType = activeNetworkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    accessType = "WIFI";
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetworkInfo.getSubtype();
                    // Subtypes are tested one by one. A subtype not listed here, including ones
                    // added in later API levels, falls through to "unKnow".
                    if (subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                        accessType = "RTT";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                        accessType = "CDMA";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                        accessType = "EDGE";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                        accessType = "EHRPD";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                        accessType = "EVDO_0";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        accessType = "EVDO_A";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                        accessType = "EVDO_B";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS) {
                        accessType = "GPRS";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_HSDPA) {
                        accessType = "HSDPA";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                        accessType = "HSPAP";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_HSUPA) {
                        accessType = "HSUPA";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        accessType = "IDEN";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        accessType = "LTE";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS) {
                        accessType = "UMTS";
                    } else {
                        accessType = "unKnow";
                    }
                } else {
                    // A connection that is neither Wi-Fi nor mobile, such as Ethernet or
                    // Bluetooth, is reported as "unKnow".
                    accessType = "unKnow";
                }
            } else {
                accessType = "unKnow";
            }
        }
        DeviceLog.debug("getAccessType:" + accessType);
        return accessType;
    }


    /**
     * @return 运营商信息
     */
    public static String getCarrier(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the MCC+MNC digits of the SIM's operator. It is empty when no SIM
        // is ready, which maps to "unKnow".
        String result = telManager.getSimOperator();
        if (TextUtils.isEmpty(result)) {
            result = "unKnow";
        }
        DeviceLog.debug("getCarrier:" + result);
        return result;
    }

    /**
      * @return 如果Sim卡的国别获取到，则返回Sim卡的国别，否则直接返回系统的语言的国家码，如：China对应的国家码是CN
     */
    public static String getCountry(Context context) {
        // The "unKnow" test below depends on getSimCountry using exactly the same sentinel string.
        String country = getSimCountry(context);
        if ("unKnow".equals(country)) {
            // Locale country is an ISO code such as "CN". It can be empty for a language-only
            // locale, hence the second fallback.
            country = Locale.getDefault().getCountry();
            if (TextUtils.isEmpty(country)) {
                country = "unKnow";
            }
        }
        DeviceLog.debug("getCountry:" + country);
        return country;
    }

    /**
     * @return SIM卡的运营商国别
     */
    private static String getSimCountry(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String result = telManager.getSimCountryIso();
        if (TextUtils.isEmpty(result)) {
            result = "unKnow";
        }
        DeviceLog.debug("getCountrySim:" + result);
        return result;
    }


    /**
     * Reads only the first line of /proc/cpuinfo and returns the text after the first colon and
     * its following whitespace.
     */
    public static String getCpuInfo() {
        String line, cpuInfo = "unKnow";
        String[] parts;
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            line = reader.readLine();
            // The limit of 2 keeps any later colons inside the value. For example, "Processor\t:
            // AArch64 Processor rev 4" yields "AArch64 Processor rev 4".
            parts = line.split(":\\s+", 2);
            cpuInfo = parts[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DeviceLog.debug("getCpu:" + cpuInfo);
        return cpuInfo;
    }


    /**
     * Scans /proc/cpuinfo for the first line starting with "Hardware" and returns its value. If
     * there is no such line, the result stays "unKnow".
     */
    public static String getDeviceBoard() {
        String line, deviceBoard = "unKnow";
        String[] parts;
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    parts = line.split(":\\s+", 2);
                    deviceBoard = parts[1];
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DeviceLog.debug("getDeviceBoard:" + deviceBoard);
        return deviceBoard;
    }

    /**
     * Same reflective SystemProperties lookup as getUiVersion, for a different property key. A
     * missing key returns the supplied default "unKnow".
     */
    public static String getDeviceInternal() {
        String internal = "unKnow";
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getStringMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
            // 读取系统属性，取不到时返回默认值"unKnow"
            internal = (String)getStringMethod.invoke(systemPropertiesClass, "ro.build.internal.id", "unKnow");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        DeviceLog.debug("getDeviceInternal:" + internal);
        return internal;
    }

    public static long getBuildTime() {
        // Build.TIME is the build timestamp in milliseconds since the epoch.
        long time = Build.TIME;
        DeviceLog.debug("getDeviceManutime:" + time);
        return time;
    }

    public static String getDeviceModel() {
        String result;
        result = Build.MODEL;
        DeviceLog.debug("getDeviceModel:" + result);
        return result;
    }

    /**
     * @return IP地址
     */
    public static String getIpAddress(Context context) {
        // No active network also counts as not mobile, so in that case the Wi-Fi path is tried.
        String result;
        if (isNotMobileNetwork(context)) {
            result = getIpFromWifi(context);
        } else {
            result = getIpFromNetworkInterface();
        }
        return result;
    }

    /**
     * Walks every interface and address and keeps the last non-loopback IPv4 address found, so
     * later interfaces override earlier ones. Any exception leaves "unKnow", or the last value
     * found before the failure.
     */
    private static String getIpFromNetworkInterface() {
        String ipaddress = "unKnow";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // IPv6 addresses are skipped, so a device with only IPv6 gives "unKnow".
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        ipaddress = ip.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            DeviceLog.error("getIpFromNetworkInterface  " + ex.toString());
        }
        DeviceLog.debug("getIpFromNetworkInterface:" + ipaddress);
        return ipaddress;
    }

    private static String getIpFromWifi(Context context) {
        String ipaddress = "unKnow";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int i = wifiInfo.getIpAddress();
                ipaddress = formatIpAddress(i);
            }
        } catch (Exception ex) {
            DeviceLog.error("getIpFromWifi  " + ex.toString());
        }
        DeviceLog.debug("getIp:" + ipaddress);
        return ipaddress;
    }

    /**
     * Returns the default locale's language code, such as "zh", or "unKnow" if it is empty.
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "unKnow";
        }
        DeviceLog.debug("language:" + language);
        return language;
    }

    /**
     * Always asks for the real lookup by passing enabled as true.
     */
    public static String getMacAddress(Context context) {
        return getMac(context, true);
    }

    public static String getMac(Context context, boolean enabled) {
        String result = "unKnow";
        // With enabled false no lookup is made and "unKnow" is returned. Above API 22 the wlan0
        // interface is read instead of WifiInfo.
        if (enabled) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                result = getMacHighM();
            } else {
                result = getMacLowM(context);
            }
        }
        return result;
    }

    //使用 NetworkInterface 获取网卡的 MAC 地址
    public static String getMacHighM() {
        StringBuilder sb = new StringBuilder();
        try {
            // getByName returns null when there is no wlan0. The dereference then throws, and the
            // catch returns "unKnow".
            NetworkInterface iface = NetworkInterface.getByName("wlan0");
            byte[] bytes = iface.getHardwareAddress();
            if(bytes == null){
                return "unKnow";
            }
            for (byte b : bytes) {
                // The format writes each byte as two uppercase hex digits, treating negatives as
                // unsigned, so -1 becomes "FF". Six bytes produce "02:00:00:00:00:00" once the
                // trailing colon is removed below.
                sb.append(String.format("%02X:", b));
            }
            // The length guard covers an empty address array, which would otherwise have no colon
            // to remove.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Exception ex) {
            DeviceLog.error("getMacHighM  " + ex.toString());
            return "unKnow";
        }
        DeviceLog.debug("getMacHighM:" + sb.toString());
        return sb.toString();
    }

    //使用 WifiInfo 获取网卡的 MAC 地址
    public static String getMacLowM(Context context) {
        String mac = "unKnow";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }
            // Covers both a null WifiInfo and a null or empty address.
            if(TextUtils.isEmpty(mac)){
                mac = "unKnow";
            }
        } catch (Exception ex) {
            DeviceLog.error("getMacLowM  " + ex.toString());
        }
        DeviceLog.debug("getMacLowM:" + mac);
        return mac;
    }

    /**
     * OS 名称
     * @return 操作系统名称
     */
    public static String getOsName() {
        // Constant; it involves no lookup or logging.
        return "Android";
    }

    /**
     * OS版本
     * @return 操作系统版本
     */
    public static String getOsVersion() {
        String result;
        result = Build.VERSION.RELEASE;
        DeviceLog.debug("getOsVersion:" + result);
        return result;
    }

    /**
     * Central package lookup shared by the install and version checks. A missing package or any
     * other exception is turned into null, so callers test only for null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            packageInfo = null;
            DeviceLog.debug("getPackageInfo:" + e.toString());
        }
        return packageInfo;
    }

    /**
     * The suppression covers the deprecated Display.getWidth and getHeight used on old API levels.
     */
    @SuppressWarnings("deprecation")
    public static int[] getScreenSize(Context context) {
        //获取屏幕尺寸，较小的一边放在前面
        int screenSize[] = new int[2];
        int apilevel = Build.VERSION.SDK_INT;
        // Returns {shorter side, longer side} in pixels, whatever the current orientation.
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Below API 13, Display.getSize does not exist, so the deprecated getters are used.
        // Otherwise getSize is found by reflection.
        if (apilevel < 13) {
            screenSize[0] = display.getWidth();
            screenSize[1] = display.getHeight();
        } else {
            try {
                Method getSize = display.getClass().getMethod("getSize", new Class[]{Point.class});
                Point outPoint = new Point();
                getSize.invoke(display, new Object[]{outPoint});
                screenSize[0] = outPoint.x;
                screenSize[1] = outPoint.y;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Swapping puts the smaller side first. For example, a landscape 1920x1080 reading becomes
        // {1080, 1920}.
        if (screenSize[0] > screenSize[1]) {
            int temp = screenSize[0];
            screenSize[0] = screenSize[1];
            screenSize[1] = temp;
        }
        DeviceLog.debug("(" + screenSize[0] + "," + screenSize[1] + ")");
        return screenSize;
    }

    /**
     * Same reflective property read as getUiVersion and getDeviceInternal, using its own key.
     */
    public static String getRoomVersion() {
        String roomVersion = "unKnow";
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getStringMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            roomVersion = (String)getStringMethod.invoke(systemPropertiesClass, "ro.build.rom.internal.id", "unKnow");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        DeviceLog.debug("getRoomVersion:" + roomVersion);
        return roomVersion;
    }

    /**
     * @return 可用的上报通道，结果会被缓存。0： 初始值 1： 可通过cn.nubia.trafficcontrol上报
     * 2： 可通过cn.nubia.neopush上报 4： 已安装com.zte.neopush
     */
    public static int getTransferCode(Context context) {
        // A non-zero cached code is returned without any package lookups.
        if (transferCode != 0) {
            return transferCode;
        }
        // The checks run in a fixed order and each match overwrites the code. The last match wins:
        // with all three present the result is 4, and with only the first two it is 2.
        if (canTransferToTrafficControl(context)) {
            transferCode = 1;
        }
        if (canTransferToNeoPush(context)) {
            transferCode = 2;
        }
        if (isPackageInstalled(context, "com.zte.neopush")) {
            transferCode = 4;
        }
        return transferCode;
    }

    /**
     *
     * @return 网络类型：WIFI、2G、3G、4G 或 unKnow
     */
    public static String getNetworkGeneration(Context context) {
    String networkType;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            DeviceLog.warn("couldn't get connectivity manager");
            networkType = "unKnow";
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int networkTypeInfo = activeNetworkInfo.getType();
                if (networkTypeInfo == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (networkTypeInfo == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetworkInfo.getSubtype();
                    // For example, HSPAP is counted as 3G and EDGE as 2G. Only LTE maps to 4G.
                    switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    default:
                        networkType = "unKnow";
                    }
                } else {
                    networkType = "unKnow";
                }
            } else {
                networkType = "unKnow";
            }
        }

    DeviceLog.debug("getAccessType:" + networkType);

    return networkType;
}

}
