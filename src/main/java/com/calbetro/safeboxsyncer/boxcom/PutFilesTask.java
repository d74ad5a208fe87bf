/*
 * Applies one sync batch against Box in an AsyncTask: deletions first, then uploads, then
 * downloads. It stops at the first failure with a result code that onPostExecute passes to the
 * PutFilesCallback. Remote paths are resolved through the shared BoxcomProvider entries map, which
 * a prior DirContentTask listing filled, and the map is kept in step with each change. Progress
 * goes from the background loop and the upload and download listeners through publishProgress to
 * the progress views held statically by SafeboxBoxcomActivity. The constructor prepares those
 * views and onPostExecute hides them.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderDeleteRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;
import com.box.restclientv2.requestsbase.BoxFileUploadRequestObject;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.SafeboxBoxcomActivity;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PutFilesTask extends AsyncTask {

    private Context context = null;
    private PutFilesCallback callback = null;
    private BoxAndroidClient client = null;

    private ArrayList<String> deleteList = null;
    private ArrayList<String> uploadList = null;
    private ArrayList<String> downloadList = null;

    /**
     * Bound to BoxcomProvider's static map when the transfers start. checkAndCreateDirs needs it
     * to be set, and it is called only from performTransfers.
     */
    private Map<String, CloudEntry> entries = null;

    /**
     * Written by the background loop at each phase change and read on the UI thread to title the
     * progress view.
     */
    private int progressMessageId = R.string.files_exchange;
    private int totalCount = 0;
    /**
     * Count of finished items. onProgressUpdate shows doneCount + 1 as the item in progress.
     */
    private int doneCount = 0;

    /**
     * It touches views, so it must be constructed on the UI thread.
     */
    public PutFilesTask(Context context, BoxAndroidClient client, ArrayList<String> deleteList,
                                 ArrayList<String> uploadList, ArrayList<String> downloadList, PutFilesCallback callback) {
        Logger.log("SafeboxBoxcomPutFilesAsyncTask.SafeboxBoxcomPutFilesAsyncTask()" +
                " delete.size=" + (deleteList == null ? "null" : deleteList.size()) +
                "; upload.size=" + (uploadList == null ? "null" : uploadList.size()) +
                "; download.size=" + (downloadList == null ? "null" : downloadList.size()));

        this.context = context;
        this.client = client;
        this.deleteList = deleteList;
        this.uploadList = uploadList;
        this.downloadList = downloadList;
        this.callback = callback;

        // Null lists count as empty. Two deletes, three uploads and a null download list give 5,
        // and the overall bar appears only when more than one item is queued.
        totalCount = (deleteList == null ? 0 : deleteList.size()) + (uploadList == null ? 0 : uploadList.size()) +
                (downloadList == null ? 0 : downloadList.size());

        SafeboxBoxcomActivity.progressViews.progressLayout.setVisibility(View.VISIBLE);
        SafeboxBoxcomActivity.progressViews.progressBarOne.setProgress(0);
        SafeboxBoxcomActivity.progressViews.progressBarOne.setMax(100);
        if (totalCount > 1) {
            SafeboxBoxcomActivity.progressViews.progressTitleAll.setVisibility(View.VISIBLE);
            SafeboxBoxcomActivity.progressViews.progressBarAll.setVisibility(View.VISIBLE);
            SafeboxBoxcomActivity.progressViews.progressBarAll.setProgress(0);
            SafeboxBoxcomActivity.progressViews.progressBarAll.setMax(totalCount);
        } else {
            SafeboxBoxcomActivity.progressViews.progressTitleAll.setVisibility(View.GONE);
            SafeboxBoxcomActivity.progressViews.progressBarAll.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the folder entry for an absolute remote path, creating any missing folders top-down.
     * "/" maps to root id "0" with no lookup. For "/mySafeboxPro/docs/work", with only
     * "/mySafeboxPro" known, it first recurses for "/mySafeboxPro/docs" and creates "docs" under
     * the known id. It then creates "work" under the new id and caches each entry so that later
     * uploads reuse them.
     */
    private CloudEntry checkAndCreateDirs(String path) throws Exception {
        Logger.log("SafeboxBoxcomPutFilesAsyncTask.checkAndOrcreateDirs() path=" + path);
        CloudEntry entry;
        if (path.equals("/")) {
            entry = new CloudEntry("0", "folder", "/");
        } else {
            entry = entries.get(path);
            if (entry == null) {
                // For an absolute path the chain of parents ends at "/", which stops the
                // recursion.
                String parentPath = new File(path).getParent();
                CloudEntry parentEntry = entries.get(parentPath);
                if (parentEntry == null) {
                    parentEntry = checkAndCreateDirs(parentPath);
                }

                String parentId = parentEntry.id;
                String fileName = new File(path).getName();
                BoxFolderRequestObject requestObject = BoxFolderRequestObject.createFolderRequestObject(fileName, parentId);

                BoxAndroidFolder folder = (BoxAndroidFolder) client.getFoldersManager().createFolder(requestObject);
                entry = new CloudEntry(folder.getId(), "folder", path);
                entries.put(path, entry);
            }
        }
        return entry;
    }

    /**
     * Returns 200 when every list is done, 501 when a deletion has no known entry, 503 when a
     * download has none, and 500 on any exception. A non-200 return leaves the later items and
     * phases unprocessed, while work already done on Box stays done.
     */
    private Integer performTransfers() {
        Logger.log("SafeboxBoxcomPutFilesAsyncTask.doInBackground()");
        try {
            doneCount = 0;
            entries = BoxcomProvider.getEntries();

            if (deleteList != null) {
                progressMessageId = R.string.deletion_in_progress;
                for (String removeFile : deleteList) {
                    Logger.log("SafeboxBoxcomPutFilesAsyncTask.doInBackground() removing " + removeFile);

                    publishProgress(new String[]{new File(removeFile).getName(), "0"});
                    // List items are paths relative to "/mySafeboxPro", so "/a.txt" is looked up
                    // as "/mySafeboxPro/a.txt".
                    CloudEntry entry = entries.get("/mySafeboxPro" + removeFile);
                    if (entry != null) {
                        if (entry.type == "folder") {
                            client.getFoldersManager().deleteFolder(entry.id, BoxFolderDeleteRequestObject.deleteFolderRequestObject(true));
                        }
                        if (entry.type == "file") {
                            client.getFilesManager().deleteFile(entry.id, new BoxDefaultRequestObject());
                        }

                        // Removal goes through a copy because entries cannot be changed while its
                        // entry set is being iterated. The deleted entry and everything under it
                        // go, a sibling such as "/a.txt" beside a deleted "/a" stays.
                        Map<String, CloudEntry> flushed = new HashMap<String, CloudEntry>();
                        flushed.putAll(entries);

                        for (Map.Entry<String, CloudEntry> entryItem : entries.entrySet()) {
                            if (entryItem.getValue().path.equals("/mySafeboxPro" + removeFile)
                                    || entryItem.getValue().path.startsWith("/mySafeboxPro" + removeFile + "/")) {
                                // Removing by the value's path works because every key equals its
                                // entry's path.
                                flushed.remove(entryItem.getValue().path);
                            }
                        }

                        entries.clear();
                        entries.putAll(flushed);

                        doneCount++;
                    } else {
                        return 501;
                    }
                }
            }

            if (uploadList != null) {
                progressMessageId = R.string.upload_in_progress;
                Logger.log("SafeboxBoxcomPutFilesAsyncTask.doInBackground() uploading " + uploadList.size() + " file(s)");
                for (String uploadFile : uploadList) {
                    // Each item is "localBase;relativePath". For example, "/base;/docs/a.txt"
                    // uploads /base/docs/a.txt to "/mySafeboxPro/docs/a.txt" after making sure
                    // "/mySafeboxPro/docs" exists.
                    String[] split = uploadFile.split(";");
                    File localFile = new File(split[0], split[1]);
                    Logger.log("SafeboxBoxcomPutFilesAsyncTask.doInBackground() uploading " + localFile.getName());
                    publishProgress(new String[]{localFile.getName(), "0"});

                    String parentFolderId = checkAndCreateDirs(new File("/mySafeboxPro", split[1]).getParent()).id;
                    BoxFileUploadRequestObject uploadRequestObj = BoxFileUploadRequestObject
                            .uploadFileRequestObject(parentFolderId, localFile.getName(), localFile);
                    uploadRequestObj.setListener(new UploadListener(this, localFile));

                    BoxAndroidFile file;
                    // A known entry means the file already exists remotely, so a new version is
                    // uploaded under its id. Otherwise a fresh file is created in the parent
                    // folder.
                    CloudEntry entry = entries.get(new File("/mySafeboxPro", split[1]).getAbsolutePath());
                    if (entry == null) {
                        file = (BoxAndroidFile) client.getFilesManager().uploadFile(uploadRequestObj);
                    } else {
                        file = (BoxAndroidFile) client.getFilesManager().uploadNewVersion(entry.id, uploadRequestObj);
                    }

                    // Recording the returned id lets a later item or batch find this file without
                    // a new listing.
                    entries.put(new File("/mySafeboxPro", split[1]).getAbsolutePath(),
                            new CloudEntry(file.getId(), "file", new File("/mySafeboxPro", split[1]).getAbsolutePath()));

                    publishProgress(new String[]{localFile.getName(), "100"});
                    doneCount++;
                }
            }

            if (downloadList != null) {
                progressMessageId = R.string.download_in_progress;
                Logger.log("SafeboxBoxcomPutFilesAsyncTask.doInBackground() downloading " + downloadList.size() + " file(s)");
                for (String downloadFile : downloadList) {
                    // Uses the same "localBase;relativePath" format as uploads. The local parent
                    // directories are created first so the temporary file can be placed beside the
                    // target.
                    String[] split = downloadFile.split(";");

                    Logger.log("SafeboxBoxcomPutFilesAsyncTask.doInBackground() downloading " + split[1]);

                    File localFile = new File(split[0], split[1]);
                    localFile.getParentFile().mkdirs();

                    // Only files recorded by the last listing or by an earlier upload can be
                    // downloaded. An unknown path ends the batch with 503.
                    CloudEntry entry = entries.get(new File("/mySafeboxPro", split[1]).getAbsolutePath());
                    if (entry != null) {
                        publishProgress(new String[]{localFile.getName(), "0"});
                        // Fetched only so DownloadListener can divide by the remote size.
                        BoxAndroidFile remoteFile = (BoxAndroidFile) client.getFilesManager().getFile(entry.id, new BoxDefaultRequestObject());
                        // Written beside the local file and renamed over it once complete, so a
                        // failed download keeps the old copy.
                        File partFile = File.createTempFile(localFile.getName() + ".download", ".part", localFile.getParentFile());
                        try {
                            client.getFilesManager().downloadFile(entry.id, partFile, new DownloadListener(this, localFile, remoteFile), new BoxDefaultRequestObject());
                        } catch (Exception e) {
                            partFile.delete();
                            // Rethrown to the outer catch, which turns it into 500.
                            throw e;
                        }
                        // The old copy is deleted first because File.renameTo is not guaranteed to
                        // replace an existing file.
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                        if (!partFile.renameTo(localFile)) {
                            throw new IOException("Failed to replace " + localFile);
                        }
                        publishProgress(new String[]{localFile.getName(), "100"});
                        doneCount++;

                    } else {
                        return 503;
                    }
                }
            }

            return 200;

        } catch (Exception e) {
            Logger.logException(e);
            return 500;
        }
    }

    // Lets the transfer listeners report progress through the protected publishProgress
    void reportProgress(String[] values) {
        // Values are {file name, percent}, the same shape the loop publishes.
        publishProgress(values);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return performTransfers();
    }

    @Override
    protected final void onPostExecute(Object o) {
        // Always an Integer, since performTransfers returns one on every path.
        Integer result = (Integer)o;
        Logger.log("SafeboxBoxcomPutFilesAsyncTask.onPostExecute() result=" + result);
        // Hidden whatever the result, so a failed batch also clears the progress views.
        SafeboxBoxcomActivity.progressViews.progressLayout.setVisibility(View.GONE);
        if (callback != null) {
            callback.onPutFilesResult(result);
        }
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        // values[1] is the percent string parsed for the per-file bar, "0" or "100" from the loop
        // and the computed value from the listeners.
        String[] values = (String[])progress;
        SafeboxBoxcomActivity.progressViews.progressTitle.setText(progressMessageId);
        SafeboxBoxcomActivity.progressViews.progressBarOne.setProgress(Integer.valueOf(values[1]));
        if (totalCount > 1) {
            // With 2 of 5 items done, the title is formatted with 3 and 5 and the bar sits at 2.
            SafeboxBoxcomActivity.progressViews.progressTitleAll.setText(String.format(context.getString(R.string.total_progress_n_of_m), doneCount + 1, totalCount));
            SafeboxBoxcomActivity.progressViews.progressBarAll.setProgress(doneCount);
        }
    }
}
