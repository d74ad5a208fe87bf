/*
 * Collects the path of every file under one Dropbox path on a background thread, descending into
 * subfolders, and passes the list with a code, 200 on success or 500 on failure, to a
 * DirContentListener on the UI thread. The constructor prepares a non-cancelable progress dialog,
 * which is shown by the first progress update the worker publishes and dismissed in onPostExecute.
 * A missing or deleted path gives an empty list rather than an error. Other Dropbox errors become
 * a message in errorMsg, which is only logged.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.calbetro.ui.dialog.ProgressDialog;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.ArrayList;

public final class DropboxGetDirContentTask extends AsyncTask {
	final static String logTag = "SafeboxDropboxGetDirContentAsyncTask";
	private DirContentListener listener = null;
	/**
	 * Filled by readDir on the worker thread. On failure the listener still receives whatever
	 * paths were added before the error.
	 */
	private ArrayList<String> files = null;
	private Context context;
	private final DropboxAPI<?> client;
	private String path;
	private ProgressDialog progressDialog;
	private String errorMsg; // error while async task is running

	public DropboxGetDirContentTask(Context context, DropboxAPI<?> client, String path, DirContentListener listener) {
		super();
		Logger.log(logTag + ".SafeboxDropboxGetDBAsyncTask()");
		this.context = context;
		this.client = client;
		this.path = path;
		this.listener = listener;
		
		// Built here but shown only when onProgressUpdate first runs; not cancelable, so the user
		// cannot dismiss it while the listing runs.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);

		files = new ArrayList<String>();
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchInBackground();
	}

	@Override
	protected final void onPostExecute(Object result_) {
		// The cast holds because fetchInBackground returns only Integer values.
		Integer result = (Integer) result_;
		Logger.log(logTag + ".onPostExecute() result=" + result);
		
        super.onPostExecute(result);
        progressDialog.dismiss();

        // With no listener the collected paths are dropped.
        if (listener != null)
        	listener.onContentLoaded(result, files);
	}

	@Override
	protected final void onPreExecute() {
		Logger.log(logTag + ".onPreExecute()");
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object... progress_) {
		// This cast works because publishProgress is given a String[] as the varargs array itself;
		// passing separate arguments would build an Object[] and fail here.
		String[] progress = (String[]) progress_;

		Logger.log(logTag + ".onProgressUpdate()");
		super.onProgressUpdate(progress);
		
        if (!progressDialog.isShowing())
            progressDialog.show();
        progressDialog.setMessage(progress[0]);
	}

    private Integer fetchInBackground() {
        Logger.log(logTag + ".doInBackground()");
		// Published from the worker so that onProgressUpdate, on the UI thread, shows the dialog
		// with this text.
		publishProgress(new String[] { context.getString(R.string.get_dir_contents_in_progress) });
        // The specific Dropbox exceptions must come before DropboxException, their common
        // superclass, or Java rejects the later catches as unreachable.
        try {
            readDir(path);
            return 200;
        } catch (DropboxUnlinkedException e) {
            Logger.log(e);
            errorMsg = "Session wasn't properly authenticated or user unlinked";
        }
        catch (DropboxPartialFileException e) {
            Logger.log(e);
            errorMsg = "Download canceled";
        }
        catch (DropboxServerException e) {
            Logger.log(e); // Server responded with an error code
            if (e.error != 304
            &&  e.error != 401
            &&  e.error != 403
            &&  e.error != 404
            &&  e.error != 406
            &&  e.error != 415) { }
            // The server's user-facing text is preferred; otherwise the raw error and status are
            // joined, e.g. error "x" with status 404 gives "x(404)".
            errorMsg = e.body.userError;
            if (errorMsg==null)
                errorMsg = e.body.error + "("+e.error+")";
        } catch (DropboxIOException e) {
            Logger.log(e);
            errorMsg = "Network error. Try again.";
        } catch (DropboxParseException e) {
            Logger.log(e);
            errorMsg = "Dropbox error. Try again.";
        } catch (DropboxException e) {
            Logger.log(e);
            errorMsg = "Unknown error. Try again.";
        }
        if (errorMsg != null)
            Logger.log(logTag + ".doInBackground() mErrorMsg=" + errorMsg);
        // Reached only after one of the catches above has set errorMsg.
        return 500;
    }

	private void readDir(String path)
	throws DropboxException {
		Logger.log(logTag + ".doInBackground() reading dir " + path);
		DropboxAPI.Entry metaEntry;
		try {
			// A file limit of 1 and no listing only asks what the path is; a 404 means it does not
			// exist and ends this branch without an error.
			metaEntry = client.metadata(path, 1, false);
		}
		catch (DropboxServerException e) {
			if (e.error == 404) {
				Logger.log(e);
				Logger.log(logTag + ".doInBackground().readDir() '" + path + "' not found");
				return;
			} else
				throw e;
		}
		if (metaEntry.isDeleted) {
			Logger.log(logTag + ".doInBackground().readDir() '" + path + "' is deleted");
			return;
		}
		if (!metaEntry.isDir) {
			Logger.log(logTag + ".doInBackground().readDir() '" + path + "' is a file");
			// A plain file yields just its own path.
			files.add(metaEntry.path);
			return;
		}

		// Second request, this time listing up to 1000 children.
		DropboxAPI.Entry metaDirEntry = client.metadata(path, 1000, true);
		if (metaDirEntry.contents.size() == 0) {
			Logger.log(logTag + ".doInBackground().readDir() No dir exists '" + path + "' or is empty");
		} else {
			for (DropboxAPI.Entry e : metaDirEntry.contents) {
				if (e.isDeleted)
					continue;

				// Each subfolder costs two more metadata requests through the recursive call, and
				// paths are added depth first in listing order, e.g. folder A holding B/f and g
				// adds A/B/f before A/g.
				if (e.isDir)
					readDir(e.path);
				else {
					files.add(e.path);
					Logger.log(logTag + ".doInBackground().readDir() adding file " + e.path);
				}
			}
		}
	}
}
