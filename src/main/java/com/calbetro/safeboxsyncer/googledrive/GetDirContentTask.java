/*
 * Lists, in the background, every file below the app's Drive folder and hands their paths to a
 * callback on the UI thread. doInBackground posts a progress message, which shows the dialog, then
 * reads the whole tree through GoogleDriveHelper and collects file paths into dirNames.
 * onPostExecute dismisses the dialog and passes the status code and the list to the callback.
 * dirNames is filled only during the background step and read only after it ends.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.drive.Drive;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;
import com.calbetro.ui.dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

final public class GetDirContentTask extends AsyncTask<Object, Object, Object> {
    private Context context = null;
    private Drive driveService = null;
    private String dirPath = null;
    private DirContentCallback callback = null;
    private ProgressDialog progressDialog = null;
    private ArrayList<String> dirNames = null;

    public GetDirContentTask(final Context context, final Drive driveService, final String dirPath, final DirContentCallback callback) {
        Logger.log("SafeboxGoogleDriveGetDirContentAsyncTask.SafeboxGoogleDriveGetDBAsyncTask()");

        this.context = context;
        this.driveService = driveService;
        this.dirPath = dirPath;
        this.callback = callback;

        progressDialog = new ProgressDialog(this.context);

        progressDialog.setCancelable(false);

        dirNames = new ArrayList<String>();
    }

    private int readDirectory(String dirPath) {
        Logger.log("SafeboxGoogleDriveGetDirContentAsyncTask.doInBackground() reading dir " + dirPath);
        // 200 stands for success and 500 for any failure; a missing app folder still yields 200
        // with an empty list.
        int result = 200;

        try {
            // Looks for the folder titled mySafeboxPro directly under the Drive root; null means
            // it does not exist.
            String rootFolderId = GoogleDriveHelper.findFolderIdByName(driveService, driveService.about().get().execute().getRootFolderId(), "mySafeboxPro");

            if (rootFolderId != null) {
                Map<String, DriveFileEntry> dirTree = new HashMap<String, DriveFileEntry>();

                // Fills dirTree with every non-trashed item below that folder, with paths starting
                // at "/".
                GoogleDriveHelper.loadDirTree(driveService, rootFolderId, dirTree);

                for (Entry<String, DriveFileEntry> entry : dirTree.entrySet()) {
                    // Folders are skipped, so only files are reported, e.g. "/a/b.db" for file
                    // b.db inside folder a.
                    if (!entry.getValue().isFolder) {
                        dirNames.add(new File(entry.getValue().parentPath, entry.getValue().name).toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure, such as an auth or network error, becomes 500; the list stays empty
            // because paths are added only after the tree has fully loaded.
            result = 500;
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Logger.log("SafeboxGoogleDriveGetDirContentAsyncTask.doInBackground()");

        int result = 200;

        // publishProgress runs onProgressUpdate on the UI thread, which shows the dialog with this
        // message.
        publishProgress(context.getString(R.string.get_dir_contents_in_progress));

        result = readDirectory(dirPath);

        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Logger.log("SafeboxGoogleDriveGetDirContentAsyncTask.onPostExecute() result=" + result);
        super.onPostExecute(result);

        this.progressDialog.dismiss();

        if (callback != null) {
            // Unboxes the Integer that doInBackground returned.
            callback.onResult((Integer)result, dirNames);
        }
    }

    @Override
    protected final void onPreExecute() {
        Logger.log("SafeboxGoogleDriveGetDirContentAsyncTask.onPreExecute()");
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        Logger.log("SafeboxGoogleDriveGetDirContentAsyncTask.onProgressUpdate()");
        super.onProgressUpdate(values);

        // The dialog is shown on the first progress update only; later updates just change its
        // message.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

        this.progressDialog.setMessage((String)values[0]);
    }
}
