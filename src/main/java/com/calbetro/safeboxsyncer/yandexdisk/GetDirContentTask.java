/*
 * Lists the files below a remote directory on the WebDAV server in the background, with a
 * non-cancelable progress dialog showing meanwhile. doInBackground publishes one message, which
 * opens the dialog, then calls readDir on the path under the /mySafeboxPro root. readDir sends a
 * Depth 1 PROPFIND, parses the multistatus XML, recurses into each child collection and appends
 * each file href to the shared fileNames list. All requests go through one HttpClient that is shut
 * down after the walk, and onPostExecute closes the dialog and hands the code and the list to the
 * listener.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.webdav.WebDavPropfindRequest;
import com.calbetro.ui.dialog.ProgressDialog;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class GetDirContentTask extends AsyncTask {

	private Context context = null;
	private String token = null;
	private String dirPath = null;
	private DirContentListener listener = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Filled by readDir across all recursion levels and passed on as is, so after a failure it
	 * still holds the names found before it.
	 */
	private ArrayList<String> fileNames = null;
	private HttpClient httpClient = null;

	/** The WebDAV server: Yandex Disk's unless the system property safebox.webdav.url names another. */
	static String webDavUrl() {
		// PutFilesTask builds all its request URLs from this same base, so both tasks address one
		// server.
		return System.getProperty("safebox.webdav.url", "https://webdav.yandex.ru");
	}

	public GetDirContentTask(final Context context,
			final String token, final String dirPath,
			final DirContentListener listener) {
		com.calbetro.safeboxsyncer.utils.Logger
				.log("SafeboxYandexDiskGetDirContentAsyncTask.SafeboxYandexDiskGetDirContentAsyncTask()");

		this.context = context;
		this.token = token;
		// File drops trailing separators and one slash is added back, so "/docs" and "/docs/" both
		// become "/docs/", the trailing-slash form readDir treats as a directory href.
		this.dirPath = new File(dirPath).toString() + "/";
		this.listener = listener;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);

		fileNames = new ArrayList<String>();
		httpClient = new DefaultHttpClient();
	}

    // Recursively walks the remote directory, collecting file paths
    private int readDir(final String dirPath) {
        com.calbetro.safeboxsyncer.utils.Logger
            .log("SafeboxYandexDiskGetDirContentAsyncTask.readDir() dir="
               + dirPath);

        // Stays 500 unless the whole try block completes; any exception, including a failed
        // recursive call, leaves it there.
        int code = 500;

        try {
            // The request keeps its default Depth 1, so the reply lists this directory itself plus
            // its direct children.
            final WebDavPropfindRequest propfindRequest =
                new WebDavPropfindRequest
                (webDavUrl() + dirPath, token);

            final HttpResponse response =
                httpClient.execute(propfindRequest);

            if (response.getStatusLine().getStatusCode() == 207) {
                final String body =
                    EntityUtils.toString(response.getEntity());
                {
                    final DocumentBuilderFactory dbf =
                        DocumentBuilderFactory.newInstance();

                    // Without namespace processing node names keep their prefix, so the checks
                    // below match only the literal "d:" prefix; the root check is case-sensitive,
                    // the inner ones are not.
                    dbf.setNamespaceAware(false);

                    final DocumentBuilder db = dbf.newDocumentBuilder();
                    final Document doc = db
                        .parse(new InputSource(new StringReader(body)));

                    final Element root = doc.getDocumentElement();

                    if (root.getNodeName().equals("d:multistatus")) {
                        final NodeList multiStatusChilds =
                            root.getChildNodes();

                        for (int msi = 0; msi < multiStatusChilds
                            .getLength(); msi++) {
                            final Node msn = multiStatusChilds.item(msi);

                            if (msn.getNodeName().equalsIgnoreCase(
                                "d:response")) {
                                final NodeList msnChilds = msn
                                    .getChildNodes();

                                for (int msni = 0; msni < msnChilds
                                    .getLength(); msni++) {
                                    final Node msnn = msnChilds.item(msni);

                                    if (msnn.getNodeName()
                                        .equalsIgnoreCase("d:href")) {
                                        final String dirName =
                                            msnn.getFirstChild()
                                                .getNodeValue();

                                        // A trailing slash marks a collection; its own entry,
                                        // whose href equals the requested path, is skipped so only
                                        // child collections are walked, and a child returning
                                        // anything but 200 makes this level fail too.
                                        if (dirName.endsWith("/")) {
                                            if (!TextUtils
                                                .equals(dirName, dirPath)
                                                && readDir(dirName) != 200) {
                                                throw new Exception(
                                                    "Failed to read dir " + dirName);
                                            }
                                        } else {
                                            // Strips the first occurrence of the root prefix, so
                                            // "/mySafeboxPro/docs/a.txt" is stored as
                                            // "/docs/a.txt", a path relative to the remote root.
                                            fileNames.add(dirName.replaceFirst(
                                                "/mySafeboxPro", ""));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        throw new Exception(
                            "Unknown root element " + root.getNodeName());
                    }
                }
            } else if (response.getStatusLine().getStatusCode() == 404) {
                // 404 is logged and treated as an empty directory: nothing is added and the method
                // still returns 200.
                com.calbetro.safeboxsyncer.utils.Logger.log(
                    "SafeboxYandexDiskGetDirContentAsyncTask Dir not found, response " +
                        response.getStatusLine().toString());
            } else {
                throw new Exception
                    ("Unhandled DAV response " + response.getStatusLine().toString());
            }

            code = 200;
        } catch (final Exception cause) {
            com.calbetro.safeboxsyncer.utils.Logger.error(cause);
        }

        return code;
    }

	@Override
	protected final Object doInBackground(
			@SuppressWarnings("hiding") final Object... params) {
		com.calbetro.safeboxsyncer.utils.Logger
				.log("SafeboxYandexDiskGetDirContentAsyncTask.doInBackground()");

		// A String[] passed straight to the varargs becomes the values array itself, which
		// onProgressUpdate casts back; this first update is what opens the dialog.
		publishProgress(new String[]{context
				.getString(R.string.get_dir_contents_in_progress)});

		try {
			// The walk starts at the requested directory under the remote root, e.g. "/docs/"
			// becomes "/mySafeboxPro/docs/"; the int result is boxed to the Integer onPostExecute
			// unboxes.
			return readDir("/mySafeboxPro" + dirPath);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected final void onPostExecute(
			@SuppressWarnings("hiding") final Object result) {
		com.calbetro.safeboxsyncer.utils.Logger
				.log("SafeboxYandexDiskGetDirContentAsyncTask.onPostExecute() result="
						+ result);

		super.onPostExecute(result);

		progressDialog.dismiss();

		if (listener != null) {
			// The list is passed even when the code is 500, so it may be partial.
			listener.onResult(((Integer) result).intValue(), fileNames);
		}
	}

	@Override
	protected final void onProgressUpdate(
			@SuppressWarnings("hiding") final Object... values) {
		com.calbetro.safeboxsyncer.utils.Logger
				.log("SafeboxYandexDiskGetDirContentAsyncTask.onProgressUpdate()");

		super.onProgressUpdate((String[]) values);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		progressDialog.setMessage(((String[]) values)[0]);
	}

}
