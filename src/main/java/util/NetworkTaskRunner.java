/*
 * Starts a CallbackTask only when PackageUtils reports a network connection, and returns whether
 * it was started.
 */
package util;

import android.content.Context;

import app.log.PackageUtils;

public class NetworkTaskRunner {
    private final Context context;

    public NetworkTaskRunner(Context context) {
        this.context = context;
    }

    private boolean isNetworkAvailable() {
        return PackageUtils.isNetworkConnected(context);
    }

    public boolean runIfOnline(CallbackTask<?> task) {
        if (isNetworkAvailable()) {
            // AsyncTask allows one execute per instance, so passing a task that already ran throws
            // IllegalStateException.
            task.execute((Void) null);
            return true;
        }
        return false;
    }
}
