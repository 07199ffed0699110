/*
 * Gives the app one shared entry point to the accounts service. getInstance builds a single
 * AccountManager around the application context. queryAccount hands each listener to a
 * ServiceConnector, which binds to the remote service and registers the listener there. The
 * constructor decides once, from the installed accounts version, whether queries are attempted at
 * all; when they are not, the listener hears code -9 at once. startAccountIntro and
 * isAccountInstalled reach the accounts package without going through the connector.
 */
package account.facade;

import account.service.ServiceCallTask;
import account.service.ServiceConnector;
import account.service.ServiceErrors;

import cn.dradaria.accountsdk.aidl.GetAccountInfoListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.log.AccountsVersionChecker;

import java.util.Objects;

import stats.DebugLog;

public class AccountManager{
    private static final Object instanceLock = new Object();

    /**
     * Volatile, so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile AccountManager instance;

    private final Context context;
    private final ServiceConnector connector;
    /**
     * Set once from the version-36 check; when it is false, queryAccount reports -9 instead of
     * binding.
     */
    private final boolean available;

    private AccountManager(Context context){
        this.context = context;
        this.connector = new ServiceConnector(context);
        this.available = AccountsVersionChecker.isAccountsVersionAtLeast36(context);
        AccountsVersionChecker.isAccountsVersionAtLeast509(context);
        AccountsVersionChecker.isAccountsVersionAtLeast506(context);
    }

    public static AccountManager getInstance(final Context context){
        Objects.requireNonNull(context, "Error:Context can not be null!");
        if(instance == null){
            synchronized(instanceLock){
                if(instance == null){
                    // Only the first caller's context is used; later callers must still pass a
                    // non-null context, but it is otherwise ignored. Storing the application
                    // context keeps the singleton from holding an Activity.
                    instance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    private void throwParamError(){
        throw new IllegalArgumentException("Params error,please check it!");
    }

    public void queryAccount(GetAccountInfoListener callback){
        if(callback == null){
            throwParamError();
        }
        // Codes are turned into text by ServiceErrors: -8 gives "remote service is die" and -9
        // gives "api is not surport".
        int error = 0;
        if(available){
            boolean ok = connector.enqueue(new ServiceCallTask(callback));
            // A false result from enqueue ends the call with no error callback, leaving the reply
            // to the remote service; only a true result falls through to report -8.
            if(!ok){return;}
            error = -8;
        } else {
            error = -9;
        }
        callback.onError(error, ServiceErrors.errorMessage(error));
    }

    public boolean isAccountInstalled(){
        return AccountsVersionChecker.isAccountsInstalled(context);
    }

    public void startAccountIntro(Activity activity){
        try{
            Intent intent = new Intent();
            intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.AccountIntroActivity");
            // Request code 10000 is what the calling Activity receives in onActivityResult.
            activity.startActivityForResult(intent,10000);
        } catch (ActivityNotFoundException e){
            e.printStackTrace();
            // If the accounts package has no such activity, the failure is only logged, with the
            // -7 message when debug logging is on; the caller gets no signal.
            if(DebugLog.debug){
                DebugLog.log(ServiceErrors.errorMessage(-7));
            }
        }
    }
}
