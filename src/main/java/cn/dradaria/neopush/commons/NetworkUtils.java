/*
 * Maps the device's active network to the numeric type that Ping carries, and says whether any
 * network is connected at all. Both public methods read the active NetworkInfo through one helper.
 * That helper yields null when there is no connectivity service or no active network, and both
 * methods treat null as no network.
 */
package cn.dradaria.neopush.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.dradaria.neopush.protocol.model.message.Ping;

/**
 * Network state as the push protocol reports it (Ping.NETWORK_*).
 */
public class NetworkUtils {

    public static boolean isNetworkAvaiable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 0 unknown or none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G or newer.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Both no active network and a network that is still connecting report NETWORK_DEFAULT,
        // the same value as an unrecognised network.
        if (info == null || !info.isConnected()) {
            return Ping.NETWORK_DEFAULT;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Ping.NETWORK_WIFI;
        }
        // Transports other than Wi-Fi and mobile, such as Ethernet or Bluetooth, report
        // NETWORK_DEFAULT.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Ping.NETWORK_DEFAULT;
        }
        // The mobile subtype picks the generation. For example, NETWORK_TYPE_HSPAP gives
        // NETWORK_3G, and both LTE and NR give NETWORK_4G. Any subtype not listed, including
        // NETWORK_TYPE_UNKNOWN, falls to NETWORK_DEFAULT.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Ping.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Ping.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return Ping.NETWORK_4G;
            default:
                return Ping.NETWORK_DEFAULT;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without this guard, a missing connectivity service would throw a NullPointerException
        // instead of reporting no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
