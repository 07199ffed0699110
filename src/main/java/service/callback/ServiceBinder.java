package service.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the ROM's traffic-control service (action
 * cn.dradaria.trafficcontrol.service.TrafficControlService): one call takes a request bundle made
 * by app.util.TrafficReportBundles and answers with a result bundle. The service is not part of
 * this app.
 */
public interface ServiceBinder extends IInterface {
    String DESCRIPTOR = "service.callback.ServiceBinder";
    /** Reply keys. */
    String KEY_RESULT = "result";
    String KEY_MESSAGE = "message";

    Bundle request(Bundle request) throws RemoteException;

    abstract class ServiceStub extends Binder implements ServiceBinder {
        static final int TRANSACTION_REQUEST = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * A null binder gives null; a binder of this process its own object; any other a proxy.
         */
        public static ServiceBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ServiceBinder) {
                return (ServiceBinder) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements ServiceBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle request(Bundle request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBundle(request);
                    remote.transact(TRANSACTION_REQUEST, data, reply, 0);
                    reply.readException();
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
