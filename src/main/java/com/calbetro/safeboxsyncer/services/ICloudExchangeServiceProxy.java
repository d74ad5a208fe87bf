/*
 * Implements ICloudExchangeService on the client side by turning each method into a synchronous
 * binder transaction to the service. Each method writes the interface token and its arguments,
 * then calls transact with the code the Stub dispatches on. It then calls readException, so an
 * exception raised in the service is rethrown here, and finally reads any return value. Both
 * parcels are recycled in finally blocks whether or not the call succeeds.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.IBinder;

import java.util.List;

class ICloudExchangeServiceProxy implements ICloudExchangeService {
    private IBinder mRemote;
    
    ICloudExchangeServiceProxy(IBinder remote) {
        mRemote = remote;
    }
    
    public IBinder asBinder() {
        return mRemote;
    }
    
    public String getInterfaceDescriptor() {
        return "com.calbetro.safeboxsyncer.services.ICloudExchangeService";
    }
    
    public boolean isServiceConnected(int id) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeService");
            _data.writeInt(id);
            // Code 6 reaches the Stub's default branch; flag 0 makes the call block until the
            // service replies.
            mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
            // The Stub writes 1 for true and 0 for false, so any nonzero value means connected.
            _result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    
    public void registerCallback(ICloudExchangeServiceCallback cb) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeService");
            // A null callback is sent as a null binder, which the Stub turns back into null and
            // the service then ignores.
            _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
            mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    public void runExchange(int id, List<String> deletions, List<String> uploads, List<String> downloads) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeService");
            _data.writeInt(id);
            // The lists are written in the order deletions, uploads, downloads, which is the order
            // the Stub reads them back.
            _data.writeStringList(deletions);
            _data.writeStringList(uploads);
            _data.writeStringList(downloads);
            // The reply carries no result; the outcome of the exchange reaches the client only
            // through its registered callback's onDone.
            mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    public void runGetDirContents(int id, String remote_dir) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeService");
            _data.writeInt(id);
            _data.writeString(remote_dir);
            // Code 3 selects runGetDirContents; as with runExchange, the reply carries no data and
            // results arrive only through registered callbacks.
            mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
	
    public void unregisterCallback(ICloudExchangeServiceCallback cb) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeService");
            _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
            mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    public int whichServiceRunnig() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeService");
            mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // A value of 0 means the service has no exchanger yet; any other value is the id of
            // the active one.
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }	
}
