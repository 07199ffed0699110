/*
 * Callback that receives the NetworkInfo when the network changes.
 */
package network;

import android.net.NetworkInfo;

public interface NetworkInfoListener {
    void onNetworkChanged(NetworkInfo networkInfo);
}
