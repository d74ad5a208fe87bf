/*
 * Runs on the thread started by startGetDirContents. It brackets the listing with beginTask and
 * endTask, clears and refills the exchanger's shared file list through readDir, and reports
 * through sendResult. Each Dropbox exception type maps to its own message, which is stored in
 * errorMessage.
 */
package com.calbetro.safeboxsyncer.dropbox;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.calbetro.safeboxsyncer.utils.Logger;

/**
 * Directory listing job for startGetDirContents. It sends exactly one result: 200 with the file
 * paths, or 500 with errorMessage.
 */
final class ExchangeRunnable implements Runnable {
	final DropboxExchanger exchanger;
	ExchangeRunnable(DropboxExchanger exchanger) {
		this.exchanger = exchanger;
	}
	
	@Override
	public final void run() {
	    try {
	        exchanger.beginTask();
	
	        // Clearing first keeps paths from an earlier listing out of this result, since readDir
	        // only appends.
	        exchanger.getFileList().clear();
	        exchanger.readDir(exchanger.getDirPath());
	
	        // The return skips the 500 send below; endTask in finally runs after this result is
	        // sent.
	        exchanger.sendResult(200, exchanger.getFileList().toArray(new String[exchanger.getFileList().size()]));
	        return;
	    } catch (DropboxUnlinkedException e) {
	        Logger.logException(e);
	        exchanger.errorMessage = "Session wasn't properly authenticated or user unlinked";
	    } catch (DropboxPartialFileException e) {
	        Logger.logException(e);
	        exchanger.errorMessage = "Download canceled";
	    } catch (DropboxServerException e) {
	        Logger.logException(e);
	        switch (e.error) {
	        case 304:
	            break;
	        case 401:
	            break;
	        case 403:
	            break;
	        case 404:
	            break;
	        case 406:
	            break;
	        case 415:
	            break;
	        default:
	        }

	        // prefer the server's message, else fall back to the error name and status code
	        exchanger.errorMessage = e.body.userError;
	        // Example of the fallback: a body error text of not_found with status 404 produces
	        // not_found(404).
	        if (exchanger.errorMessage == null) {
	        	exchanger.errorMessage = e.body.error + "(" + e.error+ ")";
	        }
	    } catch (DropboxIOException e) {
	        Logger.logException(e);
	        exchanger.errorMessage = "Network error. Try again.";
	    } catch (DropboxParseException e) {
	        Logger.logException(e);
	        exchanger.errorMessage = "Dropbox error. Try again.";
	    } catch (DropboxException e) {
	        Logger.logException(e);
	        exchanger.errorMessage = "Unknown error. Try again.";
	    } finally {
	        // endTask runs whether the listing succeeded or failed.
	        exchanger.endTask();
	    }
	
	    if (exchanger.errorMessage != null) {
	        Logger.log(exchanger.tag + " ExchangeThread mErrorMsg=" + exchanger.errorMessage);
	    }
	
	    // Reached only after one of the catch blocks above, and each of them sets errorMessage.
	    exchanger.sendResult(500, new String[] { exchanger.errorMessage });
	}

}
