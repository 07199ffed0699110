package remote.task;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import service.callback.RemoteBinding;

/**
 * Unbinds the traffic-control service once it has been idle for 5 s: every request restarts the
 * wait, and nothing is unbound while requests still wait for the binding.
 */
public class UnbindScheduler {
    private static final long IDLE_MILLIS = 5000L;
    private static UnbindScheduler sInstance;

    private final RemoteBinding binding;
    private final Timer timer = new Timer("sdk-unbind", true);
    private TimerTask pending;

    private UnbindScheduler(RemoteBinding binding) {
        this.binding = binding;
    }

    public static synchronized UnbindScheduler getInstance(RemoteBinding binding) {
        if (sInstance == null || sInstance.binding != binding) {
            sInstance = new UnbindScheduler(binding);
        }
        return sInstance;
    }

    public synchronized void scheduleUnbind(final Context context) {
        if (pending != null) {
            pending.cancel();
        }
        pending = new TimerTask() {
            @Override
            public void run() {
                if (binding.isBound()) {
                    binding.unbind(context);
                }
            }
        };
        timer.schedule(pending, IDLE_MILLIS);
    }
}
