/*
 * Declares the download service's binder interface and its receiving Stub. A call arrives as a
 * Parcel with a code (1 register callback, 2 unregister, 3 download), and onTransact checks the
 * token, then unpacks the arguments in the order the proxy wrote them.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetFileService extends IInterface {
    void registerCallback(IGetFileServiceCallback cb) throws RemoteException;
    void unregisterCallback(IGetFileServiceCallback cb) throws RemoteException;
    void download(String url, String file) throws RemoteException;

    /** The receiving side of IGetFileServiceProxy: the service implements it. */
    abstract class Stub extends Binder implements IGetFileService {
        /**
         * Must match the token the proxy writes; enforceInterface rejects a transaction that
         * carries any other.
         */
        static final String DESCRIPTOR = "com.calbetro.safeboxsyncer.services.IGetFileService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself, or a proxy for a client's binder. */
        public static IGetFileService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the object attached in the constructor only when the
            // binder lives in this process.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGetFileService ? (IGetFileService) local : new IGetFileServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the token check and runs none of the
            // service's methods.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 3 are left to Binder's own handling.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                registerCallback(IGetFileServiceCallback.Stub.asInterface(data.readStrongBinder()));
            } else if (code == 2) {
                unregisterCallback(IGetFileServiceCallback.Stub.asInterface(data.readStrongBinder()));
            } else {
                // The strings are read in the order they were written: the url first, then the
                // file.
                download(data.readString(), data.readString());
            }
            // Writes the header that the proxy's readException reads back.
            reply.writeNoException();
            return true;
        }
    }
}
