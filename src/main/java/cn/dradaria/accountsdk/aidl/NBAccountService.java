/*
 * Binder service interface with one call, register, which hands a GetAccountInfoListener to the
 * service. asInterface turns an IBinder into an NBAccountService. In the same process it returns
 * the local object, and otherwise a Proxy that marshals register into transaction 1. The listener
 * travels as a binder, so the service can later call back into a GetAccountInfoListener.Stub
 * across processes.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NBAccountService extends IInterface{
    abstract void register(GetAccountInfoListener listener) throws RemoteException;


    abstract class Stub extends Binder implements NBAccountService {


        public static NBAccountService asInterface(IBinder binder) {
            // A null binder yields null, not a proxy.
            if (binder == null) {
                return null;
            } else {
                // queryLocalInterface is non-null only when an object in this process attached
                // itself under this descriptor.
                IInterface localInterface = binder.queryLocalInterface("cn.dradaria.accountsdk.aidl.INBAccountService");
                return (NBAccountService) ((localInterface != null && localInterface instanceof NBAccountService) ? (NBAccountService) localInterface : new Stub.Proxy(binder));
            }
        }
        private static class Proxy implements NBAccountService {
            /**
             * Binder that receives every call made through this proxy.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public void register(GetAccountInfoListener listener) throws RemoteException {
                // Pooled parcels must be given back, so the finally block recycles both even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("cn.dradaria.accountsdk.aidl.INBAccountService");
                    IBinder binder;
                    // A null listener is sent as a null binder, not skipped, so the parcel layout
                    // stays the same.
                    if (listener != null) {
                        binder = listener.asBinder();
                    } else {
                        binder = null;
                    }

                    data.writeStrongBinder(binder);
                    // Flags of 0 make this a blocking call that waits for the reply parcel.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows in this process an exception that the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
