/*
 * Base for work run against the bound service on an AsyncTask background thread. execute(service)
 * passes the service as the single argument, and doInBackground hands it to dispatch.
 */
package account.service;

import cn.dradaria.accountsdk.aidl.NBAccountService;

import android.os.AsyncTask;

import app.log.DebugLog;

public abstract class ServiceTask extends AsyncTask<NBAccountService, Void, Void> {
    ServiceTask() {
    }

    @Override
    protected Void doInBackground(NBAccountService... nbAccountServices) {
        // 执行耗时任务
        if (!isCancelled()) {
            try {
                DebugLog.logInfo("service api processing now!");
                NBAccountService service = nbAccountServices[0];
                dispatch(service);
            } catch (Exception e) {
                // Any exception from dispatch is printed and swallowed. A task instance can run
                // only once, because AsyncTask refuses a second execute.
                e.printStackTrace();
            }
        }
        return null;
    }

    protected abstract void dispatch(NBAccountService service);

}
