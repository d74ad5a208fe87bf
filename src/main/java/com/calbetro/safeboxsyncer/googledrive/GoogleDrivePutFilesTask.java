/*
 * Runs one Drive sync pass in the background: deletes remote items, uploads local files, then
 * downloads remote files, all inside the mySafeboxPro folder under the Drive root, which is
 * created when absent. runSync loads that folder's tree once into a map of id to DriveFileEntry
 * and updates it as it deletes and uploads, so later lookups by path see earlier changes in the
 * same run. Progress goes into the static views of SafeboxGoogleDriveActivity.progress from the
 * constructor and the UI-thread callbacks, and onPostExecute hands 200 or 500 to the
 * ExchangeCallback.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.SafeboxGoogleDriveActivity;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class GoogleDrivePutFilesTask extends AsyncTask<Object, String, Integer> {
	private Context context = null;
	private Drive driveService = null;
	private ArrayList<String> filesToDelete = null;
	private ArrayList<String> filesToUpload = null;
	private ArrayList<String> filesToDownload = null;
	private ExchangeCallback callback = null;
	
	/**
	 * Number of items finished across all three lists; runSync increments it on the worker thread
	 * and onProgressUpdate reads it for the overall bar and title.
	 */
	private int processedCount;
	private int totalCount;
	/**
	 * String resource for the progress title; runSync switches it at the start of each phase,
	 * before that phase publishes progress.
	 */
	private int progressMessageRes = R.string.files_exchange;

	/**
	 * Writes to the activity's progress views, so it has to be constructed on the UI thread.
	 */
	public GoogleDrivePutFilesTask(Context context, Drive driveService, ArrayList<String> filesToDelete, ArrayList<String> filesToUpload, ArrayList<String> filesToDownload, ExchangeCallback callback) {
    Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.SafeboxGoogleDrivePutFilesAsyncTask()"
    + " delete.size=" + (filesToDelete == null ? "null" : filesToDelete.size())
    + "; upload.size=" + (filesToUpload == null ? "null" : filesToUpload.size())
    + "; download.size=" + (filesToDownload == null ? "null" : filesToDownload.size())
    );
		this.context = context;
		this.driveService = driveService;
		this.filesToDelete = filesToDelete;
		this.filesToUpload = filesToUpload;
		this.filesToDownload = filesToDownload;
		this.callback = callback;
		
		// A null list counts as zero items, e.g. 2 deletions, 1 upload and a null download list
		// give totalCount 3.
		int totalFilesToDelete = this.filesToDelete==null ? 0 :  this.filesToDelete.size();
		int totalFilesToUpload = this.filesToUpload==null ? 0 :  this.filesToUpload.size();
		int totalFilesToDownload = this.filesToDownload==null ? 0 :  this.filesToDownload.size();
		totalCount = totalFilesToDelete + totalFilesToUpload + totalFilesToDownload;

    // set progress view in safebox
		SafeboxGoogleDriveActivity.progress.progressLayout.setVisibility(View.VISIBLE);
		SafeboxGoogleDriveActivity.progress.progressBarOne.setProgress(0);
		SafeboxGoogleDriveActivity.progress.progressBarOne.setMax(100);
		// The overall bar and its title appear only for more than one item, and the bar's maximum
		// equals totalCount.
		if (totalCount > 1) {
			SafeboxGoogleDriveActivity.progress.progressTitleAll.setVisibility(View.VISIBLE);
			SafeboxGoogleDriveActivity.progress.progressBarAll.setVisibility(View.VISIBLE);
			SafeboxGoogleDriveActivity.progress.progressBarAll.setProgress(0);
			SafeboxGoogleDriveActivity.progress.progressBarAll.setMax(totalCount);
		} else {
			SafeboxGoogleDriveActivity.progress.progressTitleAll.setVisibility(View.GONE);
			SafeboxGoogleDriveActivity.progress.progressBarAll.setVisibility(View.GONE);
		}
	}
	
	private Integer runSync() {
		Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground()");
		// Any exception stops the remaining items and turns the result into 500; remote changes
		// already made stay in place.
		Integer result = 200;
		try {
			processedCount = 0;
			String rootId = driveService.about().get().execute().getRootFolderId();
			Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() rootFolderId=" + rootId);

			// The folder is created when missing so uploads have a destination.
			String remoteDirId = GoogleDriveHelper.findFolderIdByName(driveService, rootId, "mySafeboxPro");
			if (remoteDirId == null) {
				remoteDirId = GoogleDriveHelper.createFolder(driveService, rootId, "mySafeboxPro");
			}
			
			Map<String, DriveFileEntry> driveVauletTree = new HashMap<String, DriveFileEntry>();
			GoogleDriveHelper.loadDirTree(this.driveService, remoteDirId, driveVauletTree);
			Map<String, DriveFileEntry> updDriveVauletTree = new HashMap<String, DriveFileEntry>();

			// delete. by fullpath
			if (filesToDelete != null) {
				progressMessageRes = R.string.deletion_in_progress;
				for (String sFile: filesToDelete) {
					Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() removing " + sFile);

					// update progress
					File file = new File(sFile);
					publishProgress(new String[]{file.getName(), "0"});
					
					// The path is looked up in the current tree; a path not found is skipped but
					// still counted as processed.
					String fileId = GoogleDriveHelper.getFileIdByPath(driveVauletTree, sFile);
          if (fileId != null) {
            driveService.files().delete(fileId).execute();
            // Survivors go into a second map because removing from driveVauletTree while iterating
            // it would throw ConcurrentModificationException; the copy then replaces the tree.
            updDriveVauletTree.clear();
            updDriveVauletTree.putAll(driveVauletTree);
            for (Map.Entry<String, DriveFileEntry> entry : driveVauletTree.entrySet()) {
              // Drops the deleted item and, for a folder, everything beneath it; a sibling whose
              // name merely starts with the same text stays, e.g. deleting "a/b" keeps "a/bc".
              if (entry.getValue().path.equals(sFile) || entry.getValue().path.startsWith(sFile + "/")) {
                updDriveVauletTree.remove(entry.getValue().id);
              }
            }
            driveVauletTree.clear();
            driveVauletTree.putAll(updDriveVauletTree);
          }
          processedCount++;
				}
			}

			// upload files
			if (filesToUpload != null) {
				progressMessageRes = R.string.upload_in_progress;
				Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() uploading " + filesToUpload.size() + " file(s)");
				for (String sFile: filesToUpload) {
					// Each entry is "localBase;relativePath", e.g. "/sdcard/box;docs/a.txt" reads
					// /sdcard/box/docs/a.txt and targets docs/a.txt in the remote tree.
					String ssFile[] = sFile.split(";");

					File file = new File(ssFile[0], ssFile[1]);
					Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() uploading " + file.getName());

					// update progress
					publishProgress(new String[]{file.getName(), "0"});

					// create folder and get destination dir id
					File path = new File(ssFile[1]);
					// Remote folders for the relative path's parent are created as needed, and id
					// is the folder the file goes into.
					String id = GoogleDriveHelper.createFolders(this.driveService, driveVauletTree, remoteDirId, path.getParent());

					String fileId = GoogleDriveHelper.getFileIdByPath(driveVauletTree, ssFile[1]);
					// A path not yet in the tree is inserted as a new octet-stream file; an
					// existing one keeps its Drive metadata and MIME type and only has its content
					// replaced.
					if (fileId == null) {
						String fullName = file.toString();
						Logger.log("GoogleDrive.insertFile() parentId=" + id + " fullname=" + fullName);
						String name = new File(fullName).getName();
						com.google.api.services.drive.model.File driveFile = new com.google.api.services.drive.model.File();
						driveFile.setTitle(name);
						driveFile.setOriginalFilename(name);
						driveFile.setMimeType("application/octet-stream");
						// A parent reference is attached only for a non-empty id.
						if (id != null && id.length() > 0) {
							driveFile.setParents(Arrays.asList(new ParentReference[]{new ParentReference().setId(id)}));
						}
						File localFile = new File(fullName);
						FileContent content = new FileContent("application/octet-stream", localFile);
						// Recording the new id in the tree makes a repeat of the same relative
						// path later in this run an update rather than a second insert.
						String newFileId = this.driveService.files().insert(driveFile, content).execute().getId();
					// add record after file was uploaded, because of exception
						driveVauletTree.put(newFileId, new DriveFileEntry(newFileId, id, false, new File(ssFile[1]).getParent(),
								new File(ssFile[1]).getName()));
					} else {
						String fullName = file.toString();
						Logger.log("GoogleDrive.updateFile() fileId=" + fileId + " fullname=" + fullName);
						com.google.api.services.drive.model.File driveFile = this.driveService.files().get(fileId).execute();
						File localFile = new File(fullName);
						FileContent content = new FileContent(driveFile.getMimeType(), localFile);
						this.driveService.files().update(fileId, driveFile, content).execute();
					}

					// update progress
					publishProgress(new String[]{file.getName(), "100"});
          processedCount++;
				}
			}

			// download new files from cloud
			if (filesToDownload != null) {
				progressMessageRes = R.string.download_in_progress;
				Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() downloading " + filesToDownload.size() + " file(s)");

				for (String fileName: filesToDownload) {
					String ssFile[] = fileName.split(";");
					
					Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() downloading " + ssFile[1]);

					File tmpFile = new File(ssFile[0], ssFile[1]);
					// Canonical paths resolve ".." and symbolic links, so a relative path such as
					// "../x" that lands outside the local base is skipped, yet still counted as
					// processed.
					if (!isInsideDir(new File(ssFile[0]), tmpFile)) {
						Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.doInBackground() skipping " + ssFile[1] + " (outside of local folder)");
						processedCount++;
						continue;
					}
					// Missing local parent folders are created before the download writes the
					// file.
					tmpFile.getParentFile().mkdirs();

					// update progress
					publishProgress(new String[]{tmpFile.getName(), "0"});

					GoogleDriveHelper.downloadFile(this.driveService, driveVauletTree, ssFile[1], tmpFile.toString());
					
					processedCount++;
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
			result = 500;
		}
		
		return result;
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended so that a sibling such as /data/boxes is not taken as inside
		// /data/box; a base already ending in one, such as the root, is used as is.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// Runs on the AsyncTask worker thread; params are not read, since every input comes from
		// the constructor.
		return runSync();
	}

	@Override
	protected void onPostExecute(Integer result) {
		Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.onPostExecute() result=" + result);

    // set progress view in safebox
		SafeboxGoogleDriveActivity.progress.progressLayout.setVisibility(View.GONE);
		// The progress layout is hidden first; result is 200 when all phases completed, else 500,
		// and a null callback is skipped.
		if (callback != null) callback.onExchangeFinished(result);
	}

	@Override
	protected void onPreExecute() {
		Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.onPreExecute()");
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		Logger.log("SafeboxGoogleDrivePutFilesAsyncTask.onProgressUpdate()");

		// set progress view in safebox
		SafeboxGoogleDriveActivity.progress.progressTitle.setText(progressMessageRes);
		// progress[1] is a percentage from 0 to 100 for the current item, matching the bar maximum
		// of 100 set in the constructor.
		SafeboxGoogleDriveActivity.progress.progressBarOne.setProgress(Integer.valueOf(progress[1]));
		if (totalCount > 1) {
			// processedCount + 1 numbers the item in progress, e.g. after two finished items out
			// of five the format receives 3 and 5.
			SafeboxGoogleDriveActivity.progress.progressTitleAll.setText(String.format(
					context.getString(R.string.total_progress_n_of_m), processedCount + 1, totalCount));
			SafeboxGoogleDriveActivity.progress.progressBarAll.setProgress(processedCount);
		}
	}
}
