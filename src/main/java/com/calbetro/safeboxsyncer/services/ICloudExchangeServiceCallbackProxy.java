/*
 * Sends each method of a remote ICloudExchangeServiceCallback as a one-way binder transaction. The
 * service's sendStart, sendProgress and sendDone pass through here when Stub.asInterface wraps a
 * binder from another process.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.IBinder;

class ICloudExchangeServiceCallbackProxy implements ICloudExchangeServiceCallback {
    private IBinder mRemote;
    
    ICloudExchangeServiceCallbackProxy(IBinder remote) {
        mRemote = remote;
    }
    
    public IBinder asBinder() {
        return mRemote;
    }
    
    public String getInterfaceDescriptor() {
        return "com.calbetro.safeboxsyncer.services.ICloudExchangeServiceCallback";
    }
    
    public void onDone(int result, java.util.List<String> extra) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {

        	// The token lets the receiving Stub's enforceInterface check that the parcel targets
        	// this interface.
        	_data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeServiceCallback");
        	
            _data.writeInt(result);
            _data.writeStringList(extra);
            // FLAG_ONEWAY makes transact return without waiting for the client, so a slow listener
            // does not hold up the thread that broadcasts.
            mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            _data.recycle();
        }
    }
    
    public void onProgress(String action, String file, long fileProgress, long filesTotal, long bytesProgress, long bytesTotal) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {

        	_data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeServiceCallback");
        	
        	// The write order must match the Stub's reads: two strings, then four longs.
        	_data.writeString(action);
            _data.writeString(file);
            _data.writeLong(fileProgress);
            _data.writeLong(filesTotal);
            _data.writeLong(bytesProgress);
            _data.writeLong(bytesTotal);
            mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
    
    public void onStart() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {

        	_data.writeInterfaceToken("com.calbetro.safeboxsyncer.services.ICloudExchangeServiceCallback");
        	
            mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }	
}
