package service.callback;

import android.content.Context;

/**
 * A binding to the traffic-control service that can be dropped when idle.
 */
public interface RemoteBinding {

    /**
     * True while no request waits for the binding, so it may be unbound.
     */
    boolean isBound();

    void unbind(Context context);
}
