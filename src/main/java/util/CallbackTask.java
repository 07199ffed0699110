/*
 * Runs computeResult on an AsyncTask worker thread and hands the value to a ResultCallback.
 * Delivery happens on the Looper of the thread that built the task, or directly on the worker
 * thread if that thread had none. Cancellation is checked before computing and again before
 * delivering; once the result is posted, cancelling does not stop it.
 */
package util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class CallbackTask<T> extends AsyncTask<Void, Void, Void> {

    private Looper looper;
    private final ResultCallback<T> callback;
    public abstract T computeResult();
    public CallbackTask(ResultCallback<T> pcallback)
    {
        callback = pcallback;
        // Captures the constructing thread's Looper, which is null on a thread that never prepared
        // one.
        looper = Looper.myLooper();
    }

    private void postResult(T result) {
    // Skips delivery when the task was cancelled while computeResult ran.
    if (this.isCancelled()) return;
        if (this.hasLooper())
        {

            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    notifyCallback(result);
                }
            });
        }
        else
        {
            notifyCallback(result);
        }
    }

    private boolean hasLooper()
    {
        return this.looper != null;
    }
    private void notifyCallback(T result) {
        callback.onResult(result);
    }
    @Override
    protected Void doInBackground(Void... voids) {
        if (!isCancelled()) {
           postResult(this.computeResult());
         }
        return null;
    }
}
