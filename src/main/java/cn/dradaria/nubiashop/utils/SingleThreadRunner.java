/*
 * Runs posted Runnables one at a time, in posting order, on a single background HandlerThread.
 * That thread is created and started lazily by the first getInstance call.
 */
package cn.dradaria.nubiashop.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class SingleThreadRunner {
    private static final String TAG = "e0";
    private static volatile SingleThreadRunner instance = null;

    private HandlerThread workThread;
    private Handler workHandler;

    private SingleThreadRunner() {
        workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance, and with it
     * exactly one worker thread.
     */
    public static SingleThreadRunner getInstance() {
        if (instance == null) {
            synchronized (SingleThreadRunner.class) {
                if (instance == null) {
                    instance = new SingleThreadRunner();
                }
            }
        }

        return instance;
    }

    /**
     * Queues the runnable on the worker thread's looper and returns immediately.
     */
    public synchronized void post(Runnable runnable) {
        workHandler.post(runnable);
    }
}
