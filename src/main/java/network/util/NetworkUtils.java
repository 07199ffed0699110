/*
 * Reports whether any network listed by the ConnectivityManager is available; a missing manager or
 * a null list gives false.
 */
package network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtils {
    static {
        Uri.parse("content://telephony/carriers");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo infos[] = connMgr.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; ++i) {
                    // isAvailable is enough for a network to count; it does not have to be
                    // connected.
                    if (infos[i].isAvailable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
