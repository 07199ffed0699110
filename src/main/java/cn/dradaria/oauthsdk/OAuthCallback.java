/*
 * Binder interface that carries OAuth results, an error or a token, across processes.
 * Stub.asInterface returns a local implementation when the binder reports one for the descriptor,
 * and otherwise wraps the binder in Proxy. Proxy flattens each call into a Parcel, and
 * Stub.onTransact unpacks it and calls the implementation. Both sides must agree on the descriptor
 * string and on the codes: 1 for onError and 2 for onToken.
 */
package cn.dradaria.oauthsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OAuthCallback extends IInterface {

    void onError(OAuthError err) throws RemoteException;

    void onToken(OAuthToken token) throws RemoteException;
    abstract class Stub extends Binder implements OAuthCallback{

        public static OAuthCallback asInterface(IBinder obj){
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iIntf = obj.queryLocalInterface("cn.dradaria.oauthsdk.IOAuthCallBack");
            if (iIntf != null && iIntf instanceof OAuthCallback) {
                return (OAuthCallback) iIntf;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // The receiving side: reads each call in the order the Proxy writes it.
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1 and 2 go to Binder's own handling, such as the query for the
            // interface descriptor.
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("cn.dradaria.oauthsdk.IOAuthCallBack");
            if (code == 1) {
                // A leading int of 0 means the caller passed null, so no parcelable follows and
                // the method receives null.
                onError(data.readInt() != 0 ? OAuthError.CREATOR.createFromParcel(data) : null);
            } else {
                onToken(data.readInt() != 0 ? OAuthToken.CREATOR.createFromParcel(data) : null);
            }
            // Writes the empty exception header that reply.readException on the proxy side reads
            // as success.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements OAuthCallback{

            private IBinder remote;

            Proxy(IBinder remote){
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onError(OAuthError err) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken("cn.dradaria.oauthsdk.IOAuthCallBack");
                    // The layout matches onTransact: interface token, then either 1 followed by
                    // the flattened error, or 0 for null.
                    if(err!=null){
                        data.writeInt(1);
                        err.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    remote.transact(1,data,reply,0);
                    // Rethrows any exception the remote side wrote into the reply. The finally
                    // block recycles both pooled parcels even if transact throws.
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onToken(OAuthToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken("cn.dradaria.oauthsdk.IOAuthCallBack");
                    if(token!=null){
                        data.writeInt(1);
                        token.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    remote.transact(2,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
