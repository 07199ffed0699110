/*
 * Carries one account-info listener to the remote service; dispatch registers the listener there,
 * so replies come straight from the service.
 */
package account.service;

import cn.dradaria.accountsdk.aidl.GetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.NBAccountService;

import android.os.RemoteException;

public class ServiceCallTask extends ServiceTask {
    private final GetAccountInfoListener callback;

    public ServiceCallTask(GetAccountInfoListener callback) {
        this.callback = callback;
    }

    @Override
    public void dispatch(NBAccountService service) {
        try {
            service.register(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
