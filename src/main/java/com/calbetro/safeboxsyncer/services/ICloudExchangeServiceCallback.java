/*
 * Declares the callback interface through which the cloud exchange service reports start, progress
 * and result to a client, plus the Stub that decodes incoming transactions. Codes 1, 2 and 3 carry
 * onStart, onProgress and onDone, matching ICloudExchangeServiceCallbackProxy.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICloudExchangeServiceCallback extends IInterface {
    void onStart() throws RemoteException;
    void onDone(int status, List<String> extra) throws RemoteException;
	void onProgress(String action, String file, long fileProgress, long filesTotal, long bytesProgress, long bytesTotal) throws RemoteException;

    /** The receiving side of ICloudExchangeServiceCallbackProxy: a client implements it. */
    abstract class Stub extends Binder implements ICloudExchangeServiceCallback {
        static final String DESCRIPTOR = "com.calbetro.safeboxsyncer.services.ICloudExchangeServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback itself, or a proxy for a client's binder. */
        public static ICloudExchangeServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICloudExchangeServiceCallback ? (ICloudExchangeServiceCallback) local
                    : new ICloudExchangeServiceCallbackProxy(obj);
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
            // Only codes 1 to 3 are handled here; any other code falls back to Binder's default
            // handling.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                onStart();
            } else if (code == 2) {
                // The values are read in the order the proxy writes them: action and file, then
                // four longs for file progress, files total, bytes progress and bytes total.
                onProgress(data.readString(), data.readString(), data.readLong(), data.readLong(), data.readLong(), data.readLong());
            } else {
                onDone(data.readInt(), data.createStringArrayList());
            }
            // No reply is written because the proxy sends every call one-way with no reply parcel.
            return true;
        }
    }
}
