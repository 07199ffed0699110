/*
 * Keeps a binding to a remote service and runs RemoteTask requests on a background HandlerThread.
 * If a ServiceBinder is already held, sendRequest posts the task to the handler straight away.
 * Otherwise it queues the task and starts a bind, and onServiceConnected later attaches the binder
 * to each queued task and posts it. Binder death or disconnection marks the service unavailable,
 * stops the thread and discards queued tasks; the next sendRequest calls reconnect to rebuild
 * them. Each dispatched task also asks UnbindScheduler, given this client, to schedule an unbind.
 */
package ipc.client;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.util.DeviceInfo;
import app.util.DeviceLog;

import service.callback.RemoteBinding;
import service.callback.ServiceBinder;

import remote.task.RemoteTask;
import remote.task.UnbindScheduler;

public class RemoteServiceClient implements ServiceConnection, IBinder.DeathRecipient, RemoteBinding {

    private static final String TAG = RemoteServiceClient.class.getSimpleName();

    private ServiceBinder service = null;
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private Context context = null;
    private IBinder binder = null;
    /**
     * Starts true and is cleared by binderDied and onServiceDisconnected. It is set again by
     * reconnect or onServiceConnected, and while it is false sendRequest reconnects first.
     */
    private boolean serviceAvailable = true;
    /**
     * Set when a bind starts and cleared by onServiceConnected or reconnect; together with
     * lastConnectTime and connectAttempts it limits how often connect binds.
     */
    private boolean connecting = false;
    private boolean useBindAsUser = false;
    private long lastConnectTime = 0;
    private int connectAttempts = 0;
    /**
     * Holds requests sent while no service is connected; onServiceConnected drains it and close
     * clears it.
     */
    private BlockingQueue<RemoteTask> requestQueue;

    public RemoteServiceClient(final Context context) {
        this.context = context.getApplicationContext();
        initHandler();
        DeviceLog.debug(TAG, "getInstance() mIsServiceAvailable:" + this.serviceAvailable + ",mIsConnecting:" + this.connecting);
    }

    private void initHandler() {
        // Creates the queue, thread and handler only when no thread exists. After close clears
        // them, a later call builds fresh ones.
        if (handlerThread == null) {
            requestQueue = new LinkedBlockingQueue<>();
            handlerThread = new HandlerThread("sdk-request-cache", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    @TargetApi(17)
    private void connect() {
        final String TAG = this.TAG;
        DeviceLog.debug(TAG, "connect mIsConnecting:" + this.connecting + ",mDataTransfe:" + service);
        long now = System.currentTimeMillis();
        // a pending connection is retried after 10 s, at most 6 attempts in all
        if ((service == null) && (!connecting || ((now - this.lastConnectTime > 10000) && (this.connectAttempts < 6)))) {
            DeviceLog.debug(TAG, "connect");
            this.connecting = true;
            this.lastConnectTime = now;
            connectAttempts++;
            Intent i = new Intent();
            i.setAction("cn.dradaria.trafficcontrol.service.TrafficControlService");
            // The transfer code picks the target package: 2 and 3 share one, 1 and 4 each have
            // their own, and any other value leaves the intent with no package set.
            int transfeCode = DeviceInfo.getTransferCode(context);
            if (2 != transfeCode) {
                if (1 == transfeCode) {
                    i.setPackage("cn.dradaria.trafficcontrol");
                } else if (3 == transfeCode) {
                    i.setPackage("cn.dradaria.neopush");
                } else if (4 == transfeCode) {
                    i.setPackage("com.zte.neopush");
                }
            } else {
                i.setPackage("cn.dradaria.neopush");
            }

            if(useBindAsUser) {
                try {
                    // Looks up bindServiceAsUser by reflection and binds for the current process's
                    // user. On success the plain bindService below is skipped; any exception falls
                    // through to it.
                    java.lang.reflect.Method localMethod = ContextWrapper.class.getDeclaredMethod("bindServiceAsUser", new Class[]{Intent.class, ServiceConnection.class, Integer.TYPE, UserHandle.class});
                    localMethod.invoke(context, i, this, Context.BIND_AUTO_CREATE, android.os.Process.myUserHandle());
                    return;
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            context.bindService(i, this, Context.BIND_AUTO_CREATE);



        }
    }

    private boolean isConnected() {
        return service != null;
    }

    private void handleWaitingQueue() {
        while (true) {
            // Loops until poll returns null. Each task gets the current ServiceBinder and is
            // posted to the background thread when the handler exists; otherwise it is removed
            // from the queue without running.
            RemoteTask request = requestQueue.poll();
            if (request != null) {
                DeviceLog.debug(TAG, "handleWaitingQueue");
                UnbindScheduler.getInstance(this).scheduleUnbind(context);
                request.setConnection(service);
                if (handler != null) {
                    this.handler.post(request);
                }
            } else {
                DeviceLog.debug(TAG, "handleWaitingQueue have no ServiceRequest");
                return;
            }
        }

    }

    @Override
    public boolean isBound() {
        return requestQueue.isEmpty();
    }

    @Override
    public synchronized void unbind(Context context) {
        final String TAG = this.TAG;
        DeviceLog.debug(TAG, "disconnect");
        if (this.service != null) {
            DeviceLog.debug(TAG, "disconnect unbindService");
            // Dropping the death link before unbinding keeps a later binder death from reaching
            // binderDied for a connection already released; the handler and queue are left as they
            // are.
            this.binder.unlinkToDeath(this, 0);
            context.getApplicationContext().unbindService(this);
            this.service = null;
        }
    }

    @Override
    public synchronized void binderDied() {
        this.serviceAvailable = false;
        this.service = null;
        // Stopping the thread drops every posted and queued request; the next sendRequest sees
        // serviceAvailable as false and rebuilds through reconnect.
        this.close();
        DeviceLog.info(TAG, "client receive binderDied");
    }

    private void close() {
        if (handlerThread != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            handlerThread.quit();
            handlerThread = null;
        }
        requestQueue.clear();

        DeviceLog.debug(this.TAG, "close() mIsServiceAvailable:" + this.serviceAvailable + ",mIsConnecting:" + this.connecting);
    }

    public void reconnect() {
        if (!this.serviceAvailable) {
            DeviceLog.debug(TAG, "reconnect After Upgrad or crash");
            this.serviceAvailable = true;
            // Clearing connecting lets the next connect bind at once instead of waiting out the
            // 10-second window.
            this.connecting = false;
            initHandler();
        }

    }

    public synchronized boolean sendRequest(RemoteTask request) {
        boolean ret = true;
        final String TAG = this.TAG;
        DeviceLog.debug(TAG, "mIsServiceAvailable: " + serviceAvailable);
        if (serviceAvailable) {
            if (isConnected()) {
                DeviceLog.debug(TAG, "service is connected,post request to handler");
                UnbindScheduler.getInstance(this).scheduleUnbind(context);
                request.setConnection(service);
                this.handler.post(request);
            } else {
                DeviceLog.debug(TAG, "service is not connected,put request to mWaitingQueue");
                requestQueue.offer(request);
                connect();
            }
            ret = false;
        } else {
            // Returns false whenever the service was available on entry. It returns true only on
            // this path, where the recursive call's result is discarded; reconnect has set
            // serviceAvailable, so the recursion goes one level deep.
            reconnect();
            sendRequest(request);
        }
        return ret;
    }

    public void setUseBindAsUser(boolean state) {
        useBindAsUser = state;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        DeviceLog.info(TAG, "onServiceConnected");
        initHandler();
        this.binder = service;
        this.service = ServiceBinder.ServiceStub.asInterface(service);
        this.connecting = false;
        this.serviceAvailable = true;
        try {
            // Linking before draining means a binder that is already dead throws here. The call
            // then goes to binderDied, which discards the queued requests instead of dispatching
            // them.
            this.binder.linkToDeath(this, 0);
            handleWaitingQueue();
        } catch (RemoteException e) {
            binderDied();
        }

    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        this.serviceAvailable = false;
        this.service = null;
        this.close();
        DeviceLog.info(TAG, "onServiceDisconnected");
    }

}
