/*
 * Downloads a URL to a local file on a background thread for bound clients, reporting progress and
 * a status code to every registered callback. A client binds, registers an IGetFileServiceCallback
 * through mBinder, then calls download. The worker thread streams the HTTP body into the file and
 * calls sendProgress after each read. It then calls sendDone with 200 on success or 500 on
 * failure. A file the call created is deleted when the download does not succeed.
 */
package com.calbetro.safeboxsyncer.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetFileService extends Service {
	
	public static final String CLASS = "GetFileService";

    final RemoteCallbackList<IGetFileServiceCallback> mCallbacks = new RemoteCallbackList<IGetFileServiceCallback>();
    
    /**
     * The status codes used are 200 for success, 500 for a failed download and 501 for a missing
     * argument.
     */
    final void sendDone(int result) {
    	Logger.log(CLASS + ".sendCallback() result=" + result);
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onDone(result);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbacks.finishBroadcast();    	
    }
    
    /**
     * total comes from the entity's content length, which is negative when the server does not
     * give a length.
     */
    final void sendProgress(long done, long total) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onProgress(done, total);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbacks.finishBroadcast();    	    	
    }
    
    private final IGetFileService.Stub mBinder = new IGetFileService.Stub() {
        public void registerCallback(IGetFileServiceCallback cb) {
            if (cb != null) mCallbacks.register(cb);
        }
        
        public void unregisterCallback(IGetFileServiceCallback cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }

        public void download(final String url, final String file) {
    		Logger.log(CLASS + ".download() url=" + url + " file=" + file);    
    		if (url == null || file == null) {
    			// 501 reports a missing url or file name
    			sendDone(501);
    			return;
    		}

    		// The transfer runs off the binder thread so download returns at once; results arrive
    		// only through the callbacks.
    		new Thread(new Runnable() {
    			public void run() {
    				boolean isSuccess = false;
    				boolean isCreated = false;
    				HttpResponse responce;
    				int counter;
    				long bytes_done = 0;
    		        File result = new File(file);
    		        InputStream inputStream = null;
    		        BufferedOutputStream out = null;

    		        HttpClient httpclient = new DefaultHttpClient();
    				try {
    					long total_size;
    					// createNewFile returns false when the file already exists, so an existing
    					// file is never overwritten; isCreated stays false, so the finally block
    					// leaves that file in place.
    					if (!result.createNewFile()) {
    						sendDone(500);	
    						return;
    					}
    					isCreated = true;
    					out = new BufferedOutputStream(new FileOutputStream(result));
				        HttpGet httpGet = new HttpGet(url);
    					responce = httpclient.execute(httpGet);
    					Logger.log(CLASS + ".download() responce=" + responce.getStatusLine());

    		    		// Any status other than 200 ends with 500; the return still runs the
    		    		// finally block, which deletes the empty file just created.
    		    		if (responce.getStatusLine().getStatusCode() != 200) {
    		    			sendDone(500);
    		    			return;
    		    		}

    		    		HttpEntity entity = responce.getEntity();
    		        	// With no entity, the empty file still counts as a successful download.
    		        	if (entity != null) {
							total_size = entity.getContentLength();
    		        		sendProgress(0, total_size);

							inputStream = entity.getContent();
    		    			byte buffer[] = new byte[1024*32];
    		    	        counter = 0;
    		    			// Example: a 100000-byte body read in full 32768-byte chunks reports
    		    			// 32768, 65536, 98304 and then 100000 against a total of 100000;
    		    			// shorter reads produce more reports.
    		    			while ((counter = inputStream.read(buffer)) > 0) {
    		    	            out.write(buffer, 0, counter);
    		    	            sendProgress(bytes_done += counter, total_size);
    		    	        }
				        }
    		    		out.flush();
    		    		isSuccess = true;

    		    		sendDone(200);
    		        	
    				} catch (Exception e) {
    					e.printStackTrace();
    					sendDone(500);
    				} finally {
    				    try {
    				        httpclient.getConnectionManager().shutdown();
    				        if (out != null) {
    				            out.flush();
							    out.close();
    				        }
	    					if (inputStream != null) inputStream.close();
	    					// isCreated prevents deleting a file that existed before the call.
	    					if (!isSuccess && isCreated && result.exists() ) result.delete();
						} catch (IOException e) {
							e.printStackTrace();
						}
    				}    				
    			}
    		}).start();
    	}
    };
    
    /**
     * When binding to the service, we return the binder through which
     * clients register callbacks and request downloads.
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
    	return super.onStartCommand(intent, flags, startId);
    }
}
