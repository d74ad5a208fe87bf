/*
 * Declares the callback the download service calls on a client, and its receiving Stub: code 1
 * carries onDone with an int result, and code 2 carries onProgress with done and total as longs.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetFileServiceCallback extends IInterface {
    void onDone(int result) throws RemoteException;
    void onProgress(long done, long total) throws RemoteException;

    /** The receiving side of IGetFileServiceCallbackProxy: a client implements it. */
    abstract class Stub extends Binder implements IGetFileServiceCallback {
        static final String DESCRIPTOR = "com.calbetro.safeboxsyncer.services.IGetFileServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback itself, or a proxy for a client's binder. */
        public static IGetFileServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGetFileServiceCallback ? (IGetFileServiceCallback) local : new IGetFileServiceCallbackProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 and 2 fall to Binder's own handling.
            if (code < 1 || code > 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                onDone(data.readInt());
            } else {
                // Java evaluates arguments left to right, so done is read before total, matching
                // the order the proxy wrote them.
                onProgress(data.readLong(), data.readLong());
            }
            // Nothing is written to the reply, since the one-way sender passes none to read.
            return true;
        }
    }
}
