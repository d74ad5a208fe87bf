package com.calbetro.safeboxsyncer.services;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ICloudExchangeServiceCallback extends IInterface {
    void onStart() throws RemoteException;
    void onDone(int status, List<String> extra) throws RemoteException;
	void onProgress(String action, String file, long fileProgress, long filesTotal, long bytesProgress, long bytesTotal) throws RemoteException;
}
