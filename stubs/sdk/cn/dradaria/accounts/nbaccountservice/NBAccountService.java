package cn.dradaria.accounts.nbaccountservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;

/**
 * Stand-in for the system accounts app's sign-in service ({@code cn.dradaria.accounts}), which
 * account/service/ServiceConnector binds. It is not the accounts app: it holds one signed-in
 * account, set with {@link #signIn}, and answers the binder calls of the app's AIDL stubs
 * (cn.dradaria.accountsdk.aidl.NBAccountService, cn.dradaria.accountsdk.aidl.GetAccountInfoListener): transaction 1 of
 * INBAccountService registers a listener, which is called back at once with transaction 1 (the
 * account) or, when nobody is signed in, transaction 2 (-6, "account not exist").
 */
public class NBAccountService extends Service {

    private static final String SERVICE = "cn.dradaria.accountsdk.aidl.INBAccountService";
    private static final String LISTENER = "cn.dradaria.accountsdk.aidl.IGetAccountInfoListener";

    private static volatile SystemAccountInfo signedIn;

    /** Signs an account in on this device (null signs out). */
    public static void signIn(SystemAccountInfo account) {
        signedIn = account;
    }

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(SERVICE);
            IBinder listener = data.readStrongBinder();
            if (listener != null) {
                answer(listener);
            }
            reply.writeNoException();
            return true;
        }
    };

    private static void answer(IBinder listener) throws RemoteException {
        Parcel out = Parcel.obtain();
        Parcel back = Parcel.obtain();
        try {
            out.writeInterfaceToken(LISTENER);
            SystemAccountInfo account = signedIn;
            int code;
            if (account != null) {
                out.writeInt(1);
                account.writeToParcel(out, 0);
                code = 1;
            } else {
                out.writeInt(-6);
                out.writeString("account not exist");
                code = 2;
            }
            listener.transact(code, out, back, 0);
            back.readException();
        } finally {
            back.recycle();
            out.recycle();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
