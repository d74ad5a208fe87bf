/*
 * Client side of the download service: each call packs the interface token and its arguments into
 * a Parcel and sends it over the remote binder with code 1, 2 or 3, which Stub.onTransact maps
 * back to the same method. The calls wait for the reply, and readException rethrows here an
 * exception the service reported.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.IBinder;

class IGetFileServiceProxy implements IGetFileService {
    private IBinder mRemote;

    IGetFileServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.calbetro.safeboxsyncer.services.IGetFileService";
    }

    public void registerCallback(IGetFileServiceCallback cb) throws android.os.RemoteException {
        transactCallback(1, cb);
    }

    public void unregisterCallback(IGetFileServiceCallback cb) throws android.os.RemoteException {
        transactCallback(2, cb);
    }

    /**
     * Shared by register (code 1) and unregister (code 2); a null callback is sent as a null
     * binder, which the Stub turns back into null.
     */
    private void transactCallback(int code, IGetFileServiceCallback cb) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.IGetFileService");
            _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
            mRemote.transact(code, _data, _reply, 0);
            _reply.readException();
        } finally {
            // Both parcels return to the pool in finally, also when transact or readException
            // throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    public void download(String url, String file) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.IGetFileService");
            _data.writeString(url);
            _data.writeString(file);
            mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
