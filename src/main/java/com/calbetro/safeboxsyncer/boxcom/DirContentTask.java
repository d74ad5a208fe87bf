/*
 * Walks the whole Box account from root folder id "0" on a background thread while a
 * non-cancelable progress dialog is shown. The walk rebuilds the shared BoxcomProvider entries
 * map, recording every folder by path and each file under "/mySafeboxPro" plus basePath. It also
 * collects those files' paths with the leading "/mySafeboxPro" removed. The result, 200 or 500,
 * and the list go to the DirContentCallback on the UI thread in onPostExecute.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;
import com.calbetro.ui.dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;

public final class DirContentTask extends AsyncTask {

    private ProgressDialog progressDialog = null;
    private Context context = null;
    private DirContentCallback callback = null;
    private BoxAndroidClient client = null;
    private String basePath = "";
    /**
     * Filled on the background thread and read only after the walk ends, in onPostExecute.
     */
    private ArrayList<String> files = null;

    public DirContentTask(Context context, BoxAndroidClient client, String path, DirContentCallback callback) {
        Logger.log("SafeboxBoxcomGetDirContentAsyncTask.SafeboxBoxcomGetDirContentAsyncTask()");
        this.context = context;
        this.client = client;
        // Going through File drops a trailing slash before one is added, so "/docs/" and "/docs"
        // both become "/docs/", and the root "/" stays "/".
        final String dir = new File(path).toString();
        this.basePath = dir.endsWith("/") ? dir : dir + "/";
        this.callback = callback;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.files = new ArrayList<String>();
    }

    /**
     * Returns 200 or 500 instead of throwing. With basePath "/docs/", "/mySafeboxPro/docs/a.txt"
     * is listed as "/docs/a.txt" and indexed, while "/mySafeboxPro/b.txt" is skipped. Folders are
     * indexed whatever their path.
     */
    private int readDir(final String path, final String folderId) {
        try {
            // The root call passes an empty path, so the root folder itself is never indexed, and
            // its children get keys such as "/mySafeboxPro".
            if (!TextUtils.isEmpty(path)) {
                BoxcomProvider.getEntries().put(path, new CloudEntry(folderId, "folder", path));
            }

            // A subfolder's failure is caught in its own call and its 500 ends the walk here too,
            // so an incomplete listing is never reported as 200.
            for (final BoxTypedObject item : client.getFoldersManager().getFolderItems(folderId, null).getEntries()) {
                if (item instanceof BoxAndroidFolder) {
                    final BoxAndroidFolder subFolder = (BoxAndroidFolder) item;
                    if (readDir(path + "/" + subFolder.getName(), subFolder.getId()) != 200) {
                        return 500;
                    }

                } else if (item instanceof BoxAndroidFile) {
                    final BoxAndroidFile file = (BoxAndroidFile) item;
                    final String fullPath = path + "/" + file.getName();

                    if (fullPath.startsWith("/mySafeboxPro" + basePath)) {
                        Logger.log("SafeboxBoxcomGetDirContentAsyncTask.readDir() + " + fullPath);
                        files.add(fullPath.replaceFirst("/mySafeboxPro", ""));
                        BoxcomProvider.getEntries().put(fullPath, new CloudEntry(file.getId(), "file", fullPath));
                    }
                }
            }

            return 200;

        } catch(Exception e) {
            Logger.logException(e);
            return 500;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Logger.log("SafeboxBoxcomGetDirContentAsyncTask.SafeboxBoxcomGetDirContentAsyncTask().doInBackground()");

        publishProgress(new String[]{this.context.getString(R.string.get_dir_contents_in_progress)});
        // Cleared before the walk so that entries deleted remotely since the last listing do not
        // linger.
        BoxcomProvider.getEntries().clear();
        return readDir("", "0");
    }

    @Override
    protected final void onPostExecute(Object o) {
        // doInBackground always returns a non-null Integer from readDir, so this unboxes safely
        // for the int callback.
        Integer result = (Integer)o;
        Logger.log("SafeboxBoxcomGetDirContentAsyncTask.onPostExecute() result=" + result);
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        if (this.callback != null) {
            this.callback.onDirContentsLoaded(result, this.files);
        }
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        // publishProgress received a String[], which Java passes on as the varargs array itself,
        // so this cast holds.
        String[] values = (String[])progress;
        Logger.log("SafeboxBoxcomGetDirContentAsyncTask.onProgressUpdate()");

        super.onProgressUpdate(values);
        // The dialog is shown lazily on the first update, which doInBackground publishes before
        // the walk starts.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        this.progressDialog.setMessage(values[0]);
    }
}
