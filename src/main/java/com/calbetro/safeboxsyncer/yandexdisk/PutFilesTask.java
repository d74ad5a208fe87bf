/*
 * Runs a batch of WebDAV operations in the background: deletions first, then uploads, then
 * downloads, each item retried on failure, with progress shown in the static progress views of
 * SafeboxYandexDiskActivity. The constructor counts all items and prepares the bars; runTransfers
 * walks the three lists in that fixed order over one shared HttpClient and stops at the first item
 * whose retries run out, returning 200 only if all lists finished, else 500. Upload progress
 * arrives through ProgressForwarder and reportProgress, download progress is published per buffer
 * read, and onProgressUpdate combines it with statusMessageRes and completedCount, which the
 * background thread keeps updated.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.SafeboxYandexDiskActivity;
import com.calbetro.safeboxsyncer.utils.FileUploadEntity;
import com.calbetro.safeboxsyncer.utils.Logger;
import com.calbetro.safeboxsyncer.utils.webdav.WebDavDeleteRequest;
import com.calbetro.safeboxsyncer.utils.webdav.WebDavMkcolRequest;
import com.calbetro.safeboxsyncer.utils.webdav.WebDavPropfindRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public final class PutFilesTask extends AsyncTask {

	private Context context = null;
	private String token = null;
	private PutFilesListener callback = null;

	/**
	 * Remote paths relative to the /mySafeboxPro root; a null list, here or below, skips that
	 * phase.
	 */
	private ArrayList<String> deleteList = null;
	private ArrayList<String> uploadList = null;
	private ArrayList<String> downloadList = null;

	private HttpClient httpClient = null;

	/**
	 * Resource id of the phase label; runTransfers switches it per phase on the background thread
	 * and onProgressUpdate reads it on the UI thread.
	 */
	private int statusMessageRes = R.string.files_exchange;
	/**
	 * Items finished so far across all phases; the display adds 1 so the item in progress is
	 * counted.
	 */
	private int completedCount;
	/**
	 * Sum of the three list sizes, a null list counting as 0.
	 */
	private int totalCount;

	public PutFilesTask(final Context context, final String token,
			final ArrayList<String> deleteList,
			final ArrayList<String> uploadList,
			final ArrayList<String> downloadList, final PutFilesListener cb) {
		Logger.log("SafeboxYandexDiskPutFilesAsyncTask.SafeboxYandexDiskPutFilesAsyncTask()"
				+ " delete.size="
				+ (deleteList == null ? "null" : deleteList.size())
				+ "; upload.size="
				+ (uploadList == null ? "null" : uploadList.size())
				+ "; download.size="
				+ (downloadList == null ? "null" : downloadList.size()));

		this.context = context;
		this.token = token;

		this.deleteList = deleteList;
		this.uploadList = uploadList;
		this.downloadList = downloadList;

		this.callback = cb;

		{
			final int deleteCount = (deleteList == null ? 0 : deleteList.size());
			final int uploadCount = (uploadList == null ? 0 : uploadList
					.size());
			final int downloadCount = (downloadList == null ? 0
					: downloadList.size());

			// E.g. 2 deletions, no upload list and 1 download give 3, so the total bar below is
			// shown with max 3; a single item hides it.
			totalCount = deleteCount + uploadCount + downloadCount;
		}

		// Works on the activity's static views directly, so
		// SafeboxYandexDiskActivity.progressViews must be set before this task is built.
		SafeboxYandexDiskActivity.progressViews.progressLayout
				.setVisibility(View.VISIBLE);
		SafeboxYandexDiskActivity.progressViews.fileProgressBar.setProgress(0);
		SafeboxYandexDiskActivity.progressViews.fileProgressBar.setMax(100);

		if (totalCount > 1) {
			SafeboxYandexDiskActivity.progressViews.totalProgressText
					.setVisibility(View.VISIBLE);
			SafeboxYandexDiskActivity.progressViews.totalProgressBar
					.setVisibility(View.VISIBLE);
			SafeboxYandexDiskActivity.progressViews.totalProgressBar
					.setProgress(0);
			SafeboxYandexDiskActivity.progressViews.totalProgressBar
					.setMax(totalCount);
		} else {
			SafeboxYandexDiskActivity.progressViews.totalProgressText
					.setVisibility(View.GONE);
			SafeboxYandexDiskActivity.progressViews.totalProgressBar
					.setVisibility(View.GONE);
		}
	}

    // Each list entry for upload/download is "<local base>;<relative path>"
    private Integer runTransfers() {
        Logger.log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground()");

        Integer code = 500;

        try {
            completedCount = 0;
            // Created per run and shut down in the finally block; every helper below sends its
            // requests through this client.
            httpClient = new DefaultHttpClient();

            if (deleteList != null) {
                statusMessageRes = R.string.deletion_in_progress;

                for (final String fileName : deleteList) {
                    Logger
                        .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() removing "
                               + fileName);

                    // Deletions report only 0 percent, as there is no byte progress for them.
                    publishProgress(new String[]{new File(fileName).getName(), "0"});

                    // retries drops after each failure and the loop throws once it goes below 0,
                    // so an item gets 4 attempts (failures leave 2, 1, 0, then -1). An IOException
                    // from the helper is not retried and ends the whole run.
                    int retries = 3;

                    // E.g. "docs/a.txt" and "/docs/a.txt" both resolve to
                    // "/mySafeboxPro/docs/a.txt"; any status deleteFile does not accept, 404
                    // included, is retried.
                    while (!deleteFile(new File("/mySafeboxPro", fileName)
                        .toString())) {
                        retries--;

                        Logger
                            .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() delete failed, next try (tries left - "
                                   + retries + ")");

                        if (retries < 0) {
                            throw new Exception("Failed to delete file");
                        }
                    }

                    completedCount++;
                }
            }

            if (uploadList != null) {
                statusMessageRes = R.string.upload_in_progress;

                Logger
                    .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() uploading "
                           + uploadList.size() + " file(s)");

                for (final String pathPair : uploadList) {
                    // An entry without a ";" has no p[1]; the index error is caught below and the
                    // run ends with 500.
                    final String[] p = pathPair.split(";");
                    final File sourceFile = new File(p[0], p[1]);

                    Logger
                            .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() uploading "
                                    + sourceFile.getName());

                    publishProgress(new String[]{sourceFile.getName(), "0"});

                    // The remote parent folder, e.g. "/mySafeboxPro/docs" for "docs/a.txt", is
                    // made before each PUT, costing at least one PROPFIND per file.
                    ensureDirExists(new File("/mySafeboxPro", p[1]).getParent());

                    int retries = 3;

                    // Same four-attempt rule as deletions; uploadFile accepts only 201.
                    while (!uploadFile(sourceFile,
                            new File("/mySafeboxPro", p[1]).toString())) {
                        retries--;

                        Logger
                                .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() upload failed, next try (tries left - "
                                        + retries + ")");

                        if (retries < 0) {
                            throw new Exception("Failed to upload file");
                        }
                    }

                    completedCount++;
                }
            }

            if (downloadList != null) {
                statusMessageRes = R.string.download_in_progress;

                Logger
                    .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() downloading "
                           + downloadList.size() + " file(s)");

                for (final String sourcePaths : downloadList) {
                    final String p[] = sourcePaths.split(";");

                    Logger
                        .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() downloading "
                               + p[1]);

                    final File targetFile = new File(p[0], p[1]);

                    // Canonical paths resolve ".." and links, so a relative path such as "../x"
                    // that leaves the local base ends the run before any request.
                    if (!isWithinDir(new File(p[0], ""), targetFile)) {
                        throw new Exception("Download target outside of base directory: "
                            + p[1]);
                    }

                    // downloadFile creates its temporary part file in this folder, so the folder
                    // must exist first.
                    targetFile.getParentFile().mkdirs();

                    publishProgress(new String[]{targetFile.getName(), "0"});

                    int retries = 3;

                    while (!downloadFile(targetFile,
                            new File("/mySafeboxPro", p[1]).toString())) {
                        retries--;

                        Logger
                            .log("SafeboxYandexDiskPutFilesAsyncTask.doInBackground() download failed, next try (tries left - "
                                   + retries + ")");

                        if (retries < 0) {
                            throw new Exception("Failed to download file");
                        }
                    }

                    completedCount++;
                }
            }

            code = 200;
        } catch (final Exception cause) {
            Logger.error(cause);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return code;
    }

    private static boolean isWithinDir(final File baseDir, final File file) throws IOException {
        // getCanonicalPath can throw IOException, which ends the run through runTransfers' catch.
        final String basePath = baseDir.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        // The separator keeps look-alike siblings out: with base "/sdcard/box", "/sdcard/boxer/f"
        // does not start with "/sdcard/box/" and is rejected, as is the base itself.
        final String prefix = basePath.endsWith(File.separator)
            ? basePath : basePath + File.separator;

        return filePath.startsWith(prefix);
    }

    // Creates the remote directory and any missing parents
    private void ensureDirExists(final String remotePath) throws IOException {
        Logger
            .log("SafeboxYandexDiskPutFilesAsyncTask.checkAndOrcreateDirs() path="
                   + remotePath);

        // Walks up only to the first existing ancestor and creates missing folders top-down as the
        // recursion unwinds, e.g. with only "/mySafeboxPro" present, "/mySafeboxPro/a/b" makes
        // "/mySafeboxPro/a" then "/mySafeboxPro/a/b"; isDirExists("/") being true ends the walk.
        if (!isDirExists(remotePath)) {
            final String parent = new File(remotePath).getParent();

            if (!isDirExists(parent)) {
                ensureDirExists(parent);
            }

            // The MKCOL result is discarded here; only an IOException stops the run.
            createDir(remotePath);
        }
    }

	private boolean uploadFile(final File file, final String targetPath) throws IOException {
		Logger.log("SafeboxYandexDiskPutFilesAsyncTask.uploadFile() "
				+ file.toString() + " to " + targetPath);

		HttpResponse response = null;

		try {
			// ProgressForwarder routes the entity's byte progress back into this task's progress
			// updates.
			final FileUploadEntity fileUploadEntity = new FileUploadEntity(file,
					"application/octet-stream", new ProgressForwarder(this));
			final HttpPut httpPut = new HttpPut(GetDirContentTask.webDavUrl()
					+ targetPath);

			httpPut.setHeader("Authorization", "OAuth " + token);
			// Asks the server to accept the headers before the body is sent.
			httpPut.setHeader("Expect", "100-continue");
			httpPut.setEntity(fileUploadEntity);

			response = httpClient.execute(httpPut);

			Logger.log("SafeboxYandexDiskPutFilesAsyncTask.uploadFile() "
					+ response.getStatusLine());

			// Only 201 Created counts; any other status returns false so runTransfers retries.
			if (response.getStatusLine().getStatusCode() == 201) {
				return true;
			}

			return false;
		} finally {
			// Consuming the entity releases the connection so the shared client can send the next
			// request.
			if (response != null && response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
		}
	}

    private boolean downloadFile(final File localTarget, final String sourcePath) throws IOException {
        Logger
            .log("SafeboxYandexDiskPutFilesAsyncTask.downloadFile() " + sourcePath
                   + " to " + localTarget.toString());

        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        // written beside the target and renamed over it once complete, so a failed download keeps the old copy
        final File partFile = File.createTempFile(localTarget.getName() + ".download", ".part",
            localTarget.getParentFile());
        // Set only after the whole body is copied; while false, the finally block deletes the part
        // file.
        boolean isComplete = false;

        try {
            final HttpGet httpGet = new HttpGet(GetDirContentTask.webDavUrl()
                                                    + sourcePath);

            httpGet.setHeader("Authorization", "OAuth " + token);

            httpResponse = httpClient.execute(httpGet);

            Logger
                .log("SafeboxYandexDiskPutFilesAsyncTask.downloadFile() " +
                       httpResponse.getStatusLine());

            // Any status other than 200 returns false; the finally block still runs and removes
            // the empty part file.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                final HttpEntity httpEntity =
                    httpResponse.getEntity();
                // Negative when there is no entity or its length is unknown.
                final long fileSize = (httpEntity == null ? -1
                    : httpEntity.getContentLength());
                long fileComplete = 0;

                if (httpEntity != null) {
                    inputStream = httpEntity.getContent();

                    {
                        // Copies in 32 KB chunks and publishes a percentage after each chunk, e.g.
                        // 16384 of 65536 bytes gives 25.
                        final byte[] buffer = new byte[32768];

                        bufferedOutputStream =
                            new BufferedOutputStream(
                                new FileOutputStream(partFile));

                        int readed;

                        do {
                            readed = inputStream.read(buffer);

                            if (readed > 0) {
                                bufferedOutputStream.write(
                                    buffer, 0, readed);

                                fileComplete += readed;

                                publishProgress(new String[]{
                                    localTarget.getName(),
                                    String.valueOf(
                                        (int) ((((float)
                                        fileComplete) / fileSize) * 100))});
                            }
                        } while (readed > 0);

                        isComplete = true;
                    }
                }
            } else {
                return false;
            }
        } finally {
            // The nested finally blocks let part-file cleanup and stream release run even if
            // flushing or closing the output throws, and the output is closed before the part file
            // is deleted.
            try {
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.flush();
                    } finally {
                        bufferedOutputStream.close();
                    }
                }
            } finally {
                if (!isComplete) {
                    partFile.delete();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (httpResponse != null
                        && httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            }
        }

        // With a complete part file the result is whether the rename onto the target succeeds; a
        // 200 reply without an entity leaves no part file, so the method returns true and the
        // target stays as it was.
        return !partFile.exists() || partFile.renameTo(localTarget);
    }

    private boolean isDirExists(final String remotePath) throws IOException {
        // The root "/" is treated as present without a request.
        if (!TextUtils.equals(remotePath, "/")) {
            HttpResponse response = null;

            try {
                final WebDavPropfindRequest propfindRequest =
                    new WebDavPropfindRequest
                        (GetDirContentTask.webDavUrl() + remotePath, token);

                // Depth 0 asks only about the path itself; a 207 reply counts as existing and any
                // other status, such as 404, as missing.
                propfindRequest.setDepth("0");

                response = httpClient.execute(propfindRequest);

                Logger
                    .log("SafeboxYandexDiskPutFilesAsyncTask.isDirExists() " +
                           remotePath + " " + response.getStatusLine());

                return response != null && response.getStatusLine().getStatusCode() == 207;
            } finally {
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        }

        return true;
    }

    private boolean createDir(final String remotePath) throws IOException {
        HttpResponse response = null;

        try {
            final WebDavMkcolRequest mkcolRequest =
                new WebDavMkcolRequest
                    (GetDirContentTask.webDavUrl() + remotePath, token);

            response = httpClient.execute(mkcolRequest);

            Logger
                .log("SafeboxYandexDiskPutFilesAsyncTask.createDir() " +
                       remotePath + " " + response.getStatusLine());

            // Only 201 Created counts as success.
            return response != null && response.getStatusLine().getStatusCode() == 201;
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        }
    }

    private boolean deleteFile(final String remotePath) throws IOException {
        HttpResponse response = null;

        try {
            final WebDavDeleteRequest deleteRequest =
                new WebDavDeleteRequest
                    (GetDirContentTask.webDavUrl() + remotePath, token);

            response = httpClient.execute(deleteRequest);

            Logger
                .log("SafeboxYandexDiskPutFilesAsyncTask.delete() " +
                       remotePath + " " + response.getStatusLine());

            // Only 204 No Content counts as success.
            return response != null && response.getStatusLine().getStatusCode() == 204;
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        }
    }

	/**
	 * publishProgress is protected and declared in android.os, so ProgressForwarder cannot call
	 * it; this package-private method passes its updates on.
	 */
	void reportProgress(final String[] values) {
		publishProgress(values);
	}

	@Override
	protected final Object doInBackground(
			@SuppressWarnings("hiding") final Object... params) {
		return runTransfers();
	}

	@Override
	protected final void onPostExecute(
			@SuppressWarnings("hiding") final Object result) {
		Logger.log("SafeboxYandexDiskPutFilesAsyncTask.onPostExecute() result="
				+ result);

		// The layout is hidden whatever the result; the listener learns the outcome from the code.
		SafeboxYandexDiskActivity.progressViews.progressLayout
				.setVisibility(View.GONE);

		if (callback != null) {
			callback.onFinished((Integer) result);
		}
	}

	@Override
	protected final void onProgressUpdate(
			@SuppressWarnings("hiding") final Object... values) {
		// Every publishProgress call in this class passes a String[] directly, so the varargs
		// array is that String[] and the cast holds; element 1 is a whole percentage as text.
		final String[] val = (String[]) values;

		SafeboxYandexDiskActivity.progressViews.statusText
				.setText(statusMessageRes);
		SafeboxYandexDiskActivity.progressViews.fileProgressBar.setProgress(Integer
				.valueOf(val[1]));

		if (totalCount > 1) {
			// The format gets completedCount + 1, the item now running, and totalCount, e.g. 2 and
			// 3 after one of three items finished; the bar itself shows finished items only.
			SafeboxYandexDiskActivity.progressViews.totalProgressText
					.setText(String.format(context
							.getString(R.string.total_progress_n_of_m),
							completedCount + 1, totalCount));
			SafeboxYandexDiskActivity.progressViews.totalProgressBar
					.setProgress(completedCount);
		}
	}

}
