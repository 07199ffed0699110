/*
 * Binder callback through which another process reports account info or an error. A caller writes
 * one of two transaction codes into a parcel. Stub.onTransact reads the arguments in the same
 * order and calls the matching method, which a subclass implements: code 1 goes to onAccountInfo
 * and code 2 goes to onError.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetAccountInfoListener extends IInterface{
    public abstract void onAccountInfo(SystemAccountInfo nbAccountInfo);
    public abstract void onError(int i, String s);

    public static abstract class Stub extends Binder implements GetAccountInfoListener{

        public Stub(){
            // Attaching this object under the descriptor lets queryLocalInterface in the same
            // process return it directly, with no parcel round trip.
            this.attachInterface(this, "cn.dradaria.accountsdk.aidl.IGetAccountInfoListener");
        }
        public IBinder asBinder(){
            return this;
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answering INTERFACE_TRANSACTION with the descriptor lets a remote caller check
                // which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.dradaria.accountsdk.aidl.IGetAccountInfoListener");
                    return true;
                }
                case 1: {
                    // enforceInterface checks the token the caller wrote first, and throws if it
                    // belongs to another interface.
                    data.enforceInterface("cn.dradaria.accountsdk.aidl.IGetAccountInfoListener");
                    SystemAccountInfo info;
                    // A zero int marks a null info, and any other value means a SystemAccountInfo
                    // parcel follows, so the sender must write this flag before the object.
                    if (data.readInt() != 0) {
                        info = SystemAccountInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }

                    this.onAccountInfo(info);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("cn.dradaria.accountsdk.aidl.IGetAccountInfoListener");
                    // The int must come before the string, matching the order in which the sender
                    // wrote them.
                    this.onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes other than 1 and 2 go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
