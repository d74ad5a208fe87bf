/*
 * Runs cloud directory listings and sync exchanges for bound clients, then relays each outcome to
 * every registered remote callback. A client binds and registers an ICloudExchangeServiceCallback
 * through mBinder. It then calls runGetDirContents or runExchange with a service id.
 * initCloudExchange makes the shared mCloudExchange match that id, and the call is handed to it
 * together with mOnExchange. The exchanger reports through mOnExchange, which fans each event out
 * via sendStart, sendProgress and sendDone; the done event also calls stopSelf.
 */
package com.calbetro.safeboxsyncer.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.calbetro.safeboxsyncer.dropbox.DropboxExchanger;
import com.calbetro.safeboxsyncer.googledrive.GoogleDriveExchange;
import com.calbetro.safeboxsyncer.utils.BaseProvider;
import com.calbetro.safeboxsyncer.utils.ExchangeListener;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class CloudExchangeService extends Service {
	
	public static final String CLASS = "CloudExchangeService";

    /**
     * Holds the remote listeners; RemoteCallbackList drops a listener whose process has died, and
     * kill in onDestroy clears the rest.
     */
    final RemoteCallbackList<ICloudExchangeServiceCallback> mCallbacks = new RemoteCallbackList<ICloudExchangeServiceCallback>();
    
    /**
     * Shared by all binder calls and replaced whenever a call names a different service id, so the
     * most recent id decides which provider is active.
     */
    BaseProvider mCloudExchange;
    
    /**
     * Delivers the final result to each listener; the array becomes a list because the callback
     * interface takes List<String>, and a null array stays null rather than being wrapped.
     */
    final void sendDone(int result, String[] data) {
    	Logger.log(CLASS + ".sendDone() result=" + result + " " + (data == null ? "null" : Arrays.asList(data)));
        // beginBroadcast returns a snapshot count and must be matched by finishBroadcast before
        // another broadcast can begin; the same pairing holds in sendProgress and sendStart.
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onDone(result, data == null ? null : Arrays.asList(data));
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbacks.finishBroadcast();    	
    }
    
    final void sendProgress(String type, String path, long items_done, long items_total, long bytes_done, long bytes_total) {
    	Logger.log(CLASS + ".sendProgress()");
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onProgress(type, path, items_done, items_total, bytes_done, bytes_total);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbacks.finishBroadcast();    	    	
    }
    
    
    
    final void sendStart() {
    	Logger.log(CLASS + ".sendStart()");
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onStart();
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbacks.finishBroadcast();    
    }
    
    
    /**
     * Passed to every start call on the exchanger; it is the only path from a provider's events to
     * the remote callbacks.
     */
    ExchangeListener mOnExchange = new ExchangeListener() {

		private static final String CLASS = "CloudExchange.OnExchange";

		@Override
    	public void onDone(int result, String[] data) {
    		Logger.log(CLASS + ".onDone() result=" + result);
    		sendDone(result, data);
    		// After the result is broadcast the service asks to stop; Android only destroys it
    		// once no client remains bound.
    		stopSelf();
    	}

		@Override
		public void onProgress(String item_type, String item,
				long items_done, long items_total, long bytes_done,
				long bytes_total) {
			sendProgress(item_type, item, items_done, items_total, bytes_done, bytes_total);			
		}



		@Override
		public void onStart() {
			Logger.log(CLASS + ".onStart()");
			sendStart();
		}
    };
    
    
    private final ICloudExchangeService.Stub mBinder = new ICloudExchangeService.Stub() {
    	private final String CLASS = "ICloudExchangeService" ;

        // Service id 1 selects Dropbox, 3 selects Google Drive.
        private void initCloudExchange(int service_id) {
        	// Reuses the current exchanger only when its id matches. For example, with a Dropbox
        	// exchanger (id 1), a call with id 3 replaces it with a new GoogleDriveExchange, and a
        	// later call with id 1 creates a fresh DropboxExchanger.
        	if ((mCloudExchange == null) || (mCloudExchange.getServiceId() != service_id))
        		mCloudExchange = service_id == 1 ?
        			new DropboxExchanger(getApplicationContext())
        			: service_id == 3 ?
        			    new GoogleDriveExchange(getApplicationContext())
        				: null;
        }

        public boolean isServiceConnected(int service_id) {
        	initCloudExchange(service_id);
        	// Because the exchanger is created or replaced first, this query also switches the
        	// active provider as a side effect.
        	return mCloudExchange.isConnected();
        }    	
    	
        public void registerCallback(ICloudExchangeServiceCallback cb) {
            // Null is skipped; a proxy that sends a null callback arrives here as null through
            // Stub.asInterface.
            if (cb != null) mCallbacks.register(cb);
        }
        
        public void unregisterCallback(ICloudExchangeServiceCallback cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }

		@Override
		public int whichServiceRunnig() {
        	Logger.log(CLASS + ".whichServiceRunnig() " + (mCloudExchange == null ? "null" : mCloudExchange.getServiceId()));
        	
        	// 0 when no exchanger has been created yet
        	return mCloudExchange == null ?
        			0
        			: mCloudExchange.getServiceId();
		}


		@Override
		public void runGetDirContents(int service_id, String path) {
        	Logger.log(CLASS + ".runGetDirContents() serviceId=" + service_id);
        	
        	initCloudExchange(service_id);
        	
			// The listing's outcome is not returned here; it reaches clients later through
			// mOnExchange and sendDone.
			mCloudExchange.startGetDirContents(path, mOnExchange);			
		}


		@Override
		public void runExchange(int service_id, List<String> deletions, List<String> uploads,
				List<String> downloads) {
        	Logger.log(CLASS + ".runExchange() serviceId=" + service_id);
        	
        	initCloudExchange(service_id);
        	
			// The three lists are passed unchanged to the provider, and the result again comes
			// back only through mOnExchange.
			mCloudExchange.startExchange(deletions, uploads, downloads, mOnExchange);			
		}    	
    };

    /**
     * When binding to the service, we return the binder through which
     * clients register callbacks and start the exchange.
     */
    @Override
    public IBinder onBind(Intent intent) {
    	Logger.log(CLASS + ".onBind()");
        return mBinder;
    }    
    
    @Override
    public void onCreate() {
    	Logger.log(getApplicationContext(), CLASS + ".onCreate()");
    }

    @Override
    public void onDestroy() {
    	Logger.log(CLASS + ".onDestroy()");

        // Unregister all callbacks.
        mCallbacks.kill();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    	Logger.log(CLASS + ".onStart()");    	
    }    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Logger.log(CLASS + ".onStartCommand()");
    	// Returns the base Service start mode unchanged; a start request is only logged, and work
    	// begins through binder calls.
    	return super.onStartCommand(intent, flags, startId);
    }
}
