/*
 * Declares the binder interface of the cloud exchange service and the Stub that decodes incoming
 * transactions into calls on it. Transaction codes 1 to 6 map in turn to registerCallback,
 * unregisterCallback, runGetDirContents, runExchange, whichServiceRunnig and isServiceConnected.
 * ICloudExchangeServiceProxy writes the same codes and argument order on the client side.
 */
package com.calbetro.safeboxsyncer.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICloudExchangeService extends IInterface {
    void registerCallback(ICloudExchangeServiceCallback cb) throws RemoteException;
    void unregisterCallback(ICloudExchangeServiceCallback cb) throws RemoteException;
    boolean isServiceConnected(int service_id)  throws RemoteException;
    void runGetDirContents(int service_id, String remote_dir)  throws RemoteException;
    void runExchange(int service_id, List<String> deletions, List<String> uploads, List<String> downloads)  throws RemoteException;
    int whichServiceRunnig() throws RemoteException;

    /** The receiving side of ICloudExchangeServiceProxy: the service implements it. */
    abstract class Stub extends Binder implements ICloudExchangeService {
        static final String DESCRIPTOR = "com.calbetro.safeboxsyncer.services.ICloudExchangeService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself, or a proxy for a client's binder. */
        public static ICloudExchangeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls skip marshalling; across
            // processes the binder is wrapped in a proxy.
            return local instanceof ICloudExchangeService ? (ICloudExchangeService) local : new ICloudExchangeServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers the framework's descriptor query without checking an interface token.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 6 go to Binder's default handling before enforceInterface runs;
            // enforceInterface rejects a parcel whose token does not match DESCRIPTOR.
            if (code < 1 || code > 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
            case 1:
                registerCallback(ICloudExchangeServiceCallback.Stub.asInterface(data.readStrongBinder()));
                break;
            case 2:
                unregisterCallback(ICloudExchangeServiceCallback.Stub.asInterface(data.readStrongBinder()));
                break;
            case 3:
                runGetDirContents(data.readInt(), data.readString());
                break;
            case 4:
                // Java evaluates arguments left to right, so the three lists are read in the order
                // the proxy wrote them: deletions, uploads, downloads.
                runExchange(data.readInt(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList());
                break;
            case 5:
                int running = whichServiceRunnig();
                reply.writeNoException();
                reply.writeInt(running);
                return true;
            default:
                // After the range check only code 6 reaches this branch; the boolean is sent as 1
                // or 0.
                boolean connected = isServiceConnected(data.readInt());
                reply.writeNoException();
                reply.writeInt(connected ? 1 : 0);
                return true;
            }
            // The void calls still write a no-exception marker because the proxy reads one with
            // readException.
            reply.writeNoException();
            return true;
        }
    }
}
