/*
 * Binds to the accounts service on demand and runs ServiceTasks against it. enqueue runs a task at
 * once when connected; otherwise it queues the task and starts at most one bind.
 * onServiceConnected stores the binder, watches it for death, starts the idle timer and drains the
 * queue. binderDied and disconnect reset the same shared state (service, binding flag, queue), so
 * the next enqueue binds again. The methods that change this state synchronize on the connector.
 */
package account.service;

import cn.dradaria.accountsdk.aidl.NBAccountService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.log.AccountsVersionChecker;
import app.log.DebugLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceConnector implements ServiceConnection, IBinder.DeathRecipient, ServiceCallback {

    private final Context context;
    private final ConcurrentLinkedQueue<ServiceTask> pendingTasks;
    private IBinder binder;
    private NBAccountService service;
    private IdleMonitor monitor;
    /**
     * True from bindService until onServiceConnected, so tasks queued in between do not start a
     * second bind.
     */
    private boolean binding = false;

    public ServiceConnector(Context context) {
        this.context = context;
        this.pendingTasks = new ConcurrentLinkedQueue<>();
        this.monitor = new IdleMonitor(this);
    }

    private synchronized void bind() {
        if (service == null && !binding) {
            binding = true;
            Intent intent = buildIntent();
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    private Intent buildIntent() {
        String packageName = "cn.dradaria.accounts";
        String className = "cn.dradaria.accounts.nbaccountservice.NBAccountService";
        ComponentName componentName = new ComponentName(packageName, className);
        // Accounts versions 526 and above are addressed by the newer action; the explicit
        // component is set in both cases.
        String action = AccountsVersionChecker.isAccountsVersionAtLeast526(context) ? "cn.dradaria.accounts.NBACCOUNT_SERVICE" : "android.intent.action.NBAccountService";
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        return intent;
    }

    private void flushPending() {
        ServiceTask reqTask;
        // Each task is removed before it runs, so the queue is empty as soon as the loop ends.
        while ((reqTask = pendingTasks.poll()) != null) {
            reqTask.execute(service);
        }
    }

    private boolean isConnected() {
        return service != null;
    }

    @Override
    public boolean isIdle() {
        // Only the queue is checked, not tasks already handed to execute, which run on their own.
        return pendingTasks.isEmpty();
    }

    @Override
    public synchronized void binderDied() {
        DebugLog.logInfo("binderDied");
        service = null;
        binding = false;
        // Queued tasks are dropped without their listeners being called.
        pendingTasks.clear();

        monitor.cancelTask();
    }

    @Override
    public synchronized void disconnect() {
        DebugLog.logInfo("disconnect");
        if (service != null) {
            // Death watching is removed before unbinding, so binderDied is not called for a
            // connection already released.
            binder.unlinkToDeath(this, 0);
            context.unbindService(this);
            service = null;
            binding = false;
            pendingTasks.clear();
        }
    }

    public synchronized boolean enqueue(ServiceTask task) {
        if (isConnected()) {
            task.execute(service);
        } else {
            pendingTasks.offer(task);
            bind();
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
            this.binder = binder;
            service = NBAccountService.Stub.asInterface(binder);
            binding = false;
            try {
                // If the binder is already dead, linkToDeath throws, and binderDied resets the
                // connection and clears the queued tasks.
                this.binder.linkToDeath(this, 0);
                // The idle check starts before the queue is drained; its first check comes 5
                // seconds later.
                monitor.startTimer();
                flushPending();
            } catch (RemoteException e) {
                binderDied();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }


}
