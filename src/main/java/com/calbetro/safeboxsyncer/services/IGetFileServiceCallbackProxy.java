/*
 * Sends callback calls from the service to a client's callback binder, writing the interface token
 * and the arguments in the order the Stub reads them. Both calls are one-way, so transact returns
 * without waiting for the client.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.IBinder;

class IGetFileServiceCallbackProxy implements IGetFileServiceCallback {
    private IBinder mRemote;

    IGetFileServiceCallbackProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.calbetro.safeboxsyncer.services.IGetFileServiceCallback";
    }

    public void onDone(int result) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.IGetFileServiceCallback");
            _data.writeInt(result);
            // FLAG_ONEWAY queues the call and returns at once, so no reply parcel is passed.
            mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel goes back to the pool even when transact throws.
            _data.recycle();
        }
    }

    public void onProgress(long done, long total) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.IGetFileServiceCallback");
            _data.writeLong(done);
            _data.writeLong(total);
            mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
