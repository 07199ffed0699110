/*
 * Reports whether the device has an active, connected network. It answers false when the
 * connectivity service is missing, when no network is active, or when the lookup throws.
 */
package net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import stats.DebugLog;

public class NetUtils {
    private static final String TAG = "NetUtils";

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }

            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            return (netInfo != null) && (netInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "The android.permission.ACCESS_NETWORK_STATE needed!");
        }
        return false;
    }
}
