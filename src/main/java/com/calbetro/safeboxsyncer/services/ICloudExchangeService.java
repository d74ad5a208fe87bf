package com.calbetro.safeboxsyncer.services;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ICloudExchangeService extends IInterface {
    void registerCallback(ICloudExchangeServiceCallback cb) throws RemoteException;
    void unregisterCallback(ICloudExchangeServiceCallback cb) throws RemoteException;
    boolean isServiceConnected(int service_id)  throws RemoteException;
    void runGetDirContents(int service_id, String remote_dir)  throws RemoteException;
    void runExchange(int service_id, List<String> lcl, List<String> rmt, List<String> exclusions)  throws RemoteException;
    int whichServiceRunnig() throws RemoteException;
}
