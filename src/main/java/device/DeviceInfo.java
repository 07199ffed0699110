/*
 * Static holder of device and app details. The context field is set by init and must be set before
 * getDeviceId3, getPackageName or getAppVersionName are called. getAppVersionName uses
 * getPackageName to look up the package info. localIpAddress is computed once, when the class is
 * initialized, by scanning the network interfaces for the first IPv4 address that is not a
 * loopback address.
 */
package device;

import app.log.DebugLog;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {
    /**
     * Fixed at class initialization, so it reflects the interfaces present then. It is null when
     * no address is found or the scan throws.
     */
    public static final String localIpAddress = getLocalIpAddress();
    public static String cachedVersion = null;
    public static int intSlot1 = 0;
    public static int intSlot2 = 0;
    public static int intSlot3 = 0;
    public static String productModel = Build.PRODUCT;
    /**
     * Only the first init call sets it; later calls keep the first value.
     */
    public static Context context;

    public static String getDeviceId3() {
        try {
            // Any exception, including one from a null context, yields an empty string instead.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void init(Application app) {
        if (context == null) {
            context = app.getApplicationContext();
        }
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    private static String getLocalIpAddress() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration enumIpAddr = ((NetworkInterface) en.nextElement()).getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    // The first match in interface order wins when there are several addresses.
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
            // Reached when no interface has a non-loopback IPv4 address.
            return null;
        } catch (SocketException e) {
            System.err.print("error");
            return null;
        } catch (Exception e) {
            DebugLog.logTagged("DeviceInfo", e.getMessage());
            return null;
        }
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            // Only NameNotFoundException is caught; in that case the empty version name is
            // returned.
            versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the empty version name
        }
        return versionName;
    }
}
