/*
 * Thin PackageManager queries keyed by package name, plus a connectivity check. getPackageInfo
 * turns NameNotFoundException into null. Each public package method maps that null to a neutral
 * value: version code 0, version name "" and installed false.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PackageUtils {
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            PackageManager pManager = context.getPackageManager();
            pInfo = pManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = null;
        }
        return pInfo;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName);
        if (null == pi) {
            // Callers such as AccountsVersionChecker read 0 as not installed, which falls below
            // every threshold they test.
            return 0;
        } else {
            return pi.versionCode;
        }
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName);
        if (null == pi) {
            return "";
        } else {
            return pi.versionName;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return null != getPackageInfo(context, packageName);
    }

    public static boolean isNetworkConnected(Context context){
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected. A missing
            // service or no active network gives false.
            if(info!=null&&info.isConnected()){
                result = true;
            }
        }
        return result;
    }
}
