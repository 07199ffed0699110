/*
 * Defines a hand-written binder interface for download callbacks. Stub is the receiving side:
 * onTransact checks the interface token, decodes each call's arguments and dispatches to the
 * abstract methods a subclass supplies. Proxy is the sending side: each method packs its arguments
 * through call in the order onTransact reads them, sends a synchronous transaction and reads any
 * result from the reply. The transaction codes, the descriptor and the argument order form the
 * contract both sides must share.
 */
package cn.dradaria.upgrade.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks from the upgrade service to the app's NubiaUpgradeManager, handed over as a binder in
 * the service's intent (AIDL style). In the same process asInterface returns the Stub itself; from
 * another process calls go through the Proxy.
 */
public interface DownloadBinderProxy extends IInterface {

    void onDownloadComplete(String path, boolean isAlready) throws RemoteException;

    void onDownloadError(int errorCode) throws RemoteException;

    void onDownloadPause() throws RemoteException;

    void onDownloadProgress(int progress) throws RemoteException;

    void onResumeDownload() throws RemoteException;

    void onStartDownload() throws RemoteException;

    int onDownloadCallingPid() throws RemoteException;

    abstract class Stub extends Binder implements DownloadBinderProxy {
        private static final String DESCRIPTOR = "cn.dradaria.upgrade.service.DownloadBinderProxy";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; onTransact relies on
         * them being contiguous, from onDownloadComplete up to onDownloadCallingPid.
         */
        static final int TRANSACTION_onDownloadComplete = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDownloadError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDownloadPause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDownloadProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onResumeDownload = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onStartDownload = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onDownloadCallingPid = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder. */
        public static DownloadBinderProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when attachInterface ran in this process;
            // a binder from another process yields null and is wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadBinderProxy) {
                return (DownloadBinderProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the interface name and carries no
            // interface token, so it is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range, such as FIRST_CALL_TRANSACTION + 7, go to Binder's default
            // handling.
            if (code < TRANSACTION_onDownloadComplete || code > TRANSACTION_onDownloadCallingPid) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller did not write this descriptor first, as Proxy.call does with
            // writeInterfaceToken.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onDownloadComplete:
                    // The path is read before the flag because Proxy writes the path first and
                    // then isAlready as 1 or 0.
                    String path = data.readString();
                    onDownloadComplete(path, data.readInt() != 0);
                    break;
                case TRANSACTION_onDownloadError:
                    onDownloadError(data.readInt());
                    break;
                case TRANSACTION_onDownloadPause:
                    onDownloadPause();
                    break;
                case TRANSACTION_onDownloadProgress:
                    onDownloadProgress(data.readInt());
                    break;
                case TRANSACTION_onResumeDownload:
                    onResumeDownload();
                    break;
                case TRANSACTION_onStartDownload:
                    onStartDownload();
                    break;
                // After the range check only onDownloadCallingPid can reach here; it is the one
                // call with a result, written after the no-exception marker that readException
                // expects.
                default:
                    int pid = onDownloadCallingPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
            }
            // The no-exception marker tells the caller's readException that the call completed.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadBinderProxy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; the reply is read by the caller when it carries a value. */
            private Parcel call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // Strings and null are written as strings, Booleans as 1 or 0, and every
                        // other argument is cast to Integer, so only those three types may be
                        // passed.
                        if (arg instanceof String || arg == null) {
                            data.writeString((String) arg);
                        } else if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else {
                            data.writeInt((Integer) arg);
                        }
                    }
                    // Flags 0 makes the transaction synchronous, so it returns only after the Stub
                    // has written its reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows on this side an exception that the remote onTransact reported in
                    // the reply.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here; on success the caller owns it and
                    // must recycle it.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDownloadComplete(String path, boolean isAlready) throws RemoteException {
                call(TRANSACTION_onDownloadComplete, path, isAlready).recycle();
            }

            @Override
            public void onDownloadError(int errorCode) throws RemoteException {
                call(TRANSACTION_onDownloadError, errorCode).recycle();
            }

            @Override
            public void onDownloadPause() throws RemoteException {
                call(TRANSACTION_onDownloadPause).recycle();
            }

            @Override
            public void onDownloadProgress(int progress) throws RemoteException {
                call(TRANSACTION_onDownloadProgress, progress).recycle();
            }

            @Override
            public void onResumeDownload() throws RemoteException {
                call(TRANSACTION_onResumeDownload).recycle();
            }

            @Override
            public void onStartDownload() throws RemoteException {
                call(TRANSACTION_onStartDownload).recycle();
            }

            @Override
            public int onDownloadCallingPid() throws RemoteException {
                Parcel reply = call(TRANSACTION_onDownloadCallingPid);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
