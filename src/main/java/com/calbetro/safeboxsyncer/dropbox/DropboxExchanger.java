/*
 * Dropbox back end of the sync provider: it keeps the account's access token in the default shared
 * preferences, builds authenticated sessions from it, and runs directory listings and exchanges on
 * worker threads. startGetDirContents and startExchange register the listener first, then call
 * initAndCheckConnection, which creates and caches dropboxApi or reports a 500 result; a thread is
 * started only on success. ExchangeRunnable then calls readDir, which fills the shared file list
 * recursively. storeKeys, buildSession and clearKeys read and write the same two preference keys,
 * so their formats must stay matched.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class DropboxExchanger extends com.calbetro.safeboxsyncer.utils.BaseProvider {
    public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;


    /**
     * Set by ExchangeRunnable when a listing fails, and sent with the 500 result.
     */
    String errorMessage = null;

    DropboxAPI.UploadRequest currentUpload;

    /**
     * Created lazily by initAndCheckConnection and reset to null whenever linking fails, so the
     * next call rebuilds it from the stored keys.
     */
    DropboxAPI<AndroidAuthSession> dropboxApi = null;

    public DropboxExchanger(Context context) {
        super(context, 1);

        tag = "CloudExchange.SafeboxDropbox";
    }

    public final void storeKeys(AndroidAuthSession session) {
        Logger.log(tag + ".storeKeys()");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The OAuth2 token is checked first, and the OAuth1 pair is stored only when that token is
        // null. If neither exists, nothing is written and any earlier keys remain.
        String oauth2AccessToken = session.getOAuth2AccessToken();

        if (oauth2AccessToken != null) {
        	// Writes the marker under dbb and the token itself under dba; commit writes
        	// synchronously before the method returns.
        	prefs.edit().putString("dbb", "oauth2:").putString("dba", oauth2AccessToken).commit();
        }
        else {
        	AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        	if (oauth1AccessToken != null) {
        		prefs.edit().putString("dbb", oauth1AccessToken.key).putString("dba", oauth1AccessToken.secret).commit();
        	}
        }
    }
    /**
     * Appends every non-deleted file path under dirPath to getFileList, depth first, descending
     * into each subfolder by recursion. A 404 on the starting path adds nothing and raises no
     * error, while other server errors are rethrown to the caller. If dirPath is itself a file,
     * that single path is added.
     */
    protected final void readDir(String dirPath) throws DropboxException {
        Logger.log(tag + ".doInBackground() reading dir " + dirPath);

        DropboxAPI.Entry metadata;
        try {
            // This first lookup asks for no listing, only whether the path is a file, a folder or
            // a deleted entry.
            metadata = dropboxApi.metadata(dirPath, 1, false);
        } catch (DropboxServerException e) {
            Logger.logException(e);
            if (e.error == 404) {
                Logger.log(tag + ".doInBackground().readDir() '" + dirPath + "' not found");
                return;
            }

            throw e;
        }

        if (metadata.isDeleted) {
            Logger.log(tag + ".doInBackground().readDir() '" + dirPath + "' is deleted");
        }
        else {
            if (!metadata.isDir) {
                Logger.log(tag + ".doInBackground().readDir() '" + dirPath + "' is a file");
                getFileList().add(metadata.path);
            }
            else {
                // The second call lists up to 1000 children of the folder; a server error here is
                // not caught and propagates to the caller.
                metadata = dropboxApi.metadata(dirPath, 1000, true);
                if (metadata.contents.size() == 0) {
                    Logger.log(tag + ".doInBackground().readDir() No dir exists '" + dirPath + "' or is empty");
                }
                else {
                    for (DropboxAPI.Entry child : metadata.contents) {
                        // Deleted children are skipped, so they are neither listed nor descended
                        // into.
                        if (child.isDeleted) { continue; }

                        if (child.isDir) {
                            readDir(child.path);
                        }
                        else {
                            getFileList().add(child.path);
                            Logger.log(tag + ".doInBackground().readDir() adding file " + child.path);
                        }
                    }
                }
            }
        }
    }
    @Override
    public final void startGetDirContents(String dirPath, com.calbetro.safeboxsyncer.utils.ExchangeListener listener) {
        Logger.log(tag + ".startGetDirContents()");

        // The listener is set before the check so that a failure result sent by
        // initAndCheckConnection reaches it.
        setListener(listener);

        // When the check fails, initAndCheckConnection has already sent a 500 result, so no
        // thread is started.
        if (initAndCheckConnection()) {
            startDirThread(new Thread(new ExchangeRunnable(this)), dirPath);
        }
    }
    @Override
    public final void startExchange(List<String> deletions, List<String> uploads, List<String> downloads, com.calbetro.safeboxsyncer.utils.ExchangeListener listener) {
        Logger.log(tag + ".startExchange()");

        setListener(listener);

        // Same pattern as startGetDirContents: no thread starts if the connection check has
        // already reported a failure.
        if (initAndCheckConnection()) {
            startExchangeThread(new Thread(new ExchangeThread(this)), deletions, uploads, downloads);
        }
    }
    @Override
    protected final boolean initAndCheckConnection() {
        Logger.log(tag + ".initAndCheckConnection()");

        // Once cached, the API is reused without rechecking whether the session is still linked.
        if (dropboxApi != null) { return true; }

        // buildSession loads the stored keys, so a previously stored token makes this session
        // linked.
        dropboxApi = new DropboxAPI<AndroidAuthSession>(buildSession());
        if (!dropboxApi.getSession().isLinked()) {
            Logger.log(tag + ".initAndCheckConnection() !isLinked()");

            AndroidAuthSession session = dropboxApi.getSession();

            // If we're returning here from the 'Link' activity, try to
            // see if we've authenticated successfully.

            if (AndroidAuthSession.authenticationSuccessful()) {
                try {
                    // finishAuthentication completes the pending flow; storing the keys right
                    // after lets later buildSession calls start linked.
                    session.finishAuthentication();
                    storeKeys(session);
                    Logger.log(tag + ".initAndCheckConnection() Dropbox authenticated");

                    return true;
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                    Logger.log(tag + ".initAndCheckConnection() Error authenticating: " + e.getLocalizedMessage());
                    sendResult(500, new String[] { "Couldn't authenticate with Dropbox: "+ e.getLocalizedMessage() });

                    // Dropping the cached API makes the next call retry from scratch instead of
                    // reusing an unlinked session.
                    dropboxApi = null;
                    return false;
                }
            }

            Logger.log(tag + ".initAndCheckConnection() !authenticationSuccessful()");
            sendResult(500, new String[] { "Dropbox not authenticated" });

            dropboxApi = null;
            return false;
        }

        Logger.log(tag + ".initAndCheckConnection() isLinked()");
        return true;
    }

    @Override
    public final boolean isConnected() {
        // Builds a fresh session from the stored keys on each call, independent of the cached
        // dropboxApi; after clearKeys this reports false.
        return buildSession().isLinked();
    }

	/**
	 * Creates a session with the app key pair and restores any stored token. Both preference
	 * values must be non-empty, otherwise the session is returned unlinked. Example: dbb holding
	 * oauth2: with a token in dba gives an OAuth2 session, while dbb and dba holding a key and a
	 * secret give an OAuth1 pair.
	 */
	public final AndroidAuthSession buildSession() {
        Logger.log(tag + ".buildSession()");
        AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");

        AndroidAuthSession session = new AndroidAuthSession(appKeys);

        Logger.log(tag + ".loadAuth()");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String backToken = prefs.getString("dbb", null);
        String backSecret = prefs.getString("dba", null);
        if (backToken != null && backSecret != null && backToken.length() != 0 && backSecret.length() != 0) {
        	// The "oauth2:" marker written by storeKeys tells the two token kinds apart.
        	if (backToken.equals("oauth2:")) {
        		session.setOAuth2AccessToken(backSecret);
        	}
        	else {
	        	AccessTokenPair accessToken = new AccessTokenPair(backToken, backSecret);
	            session.setAccessTokenPair(accessToken);
        	}
        }

        return session;
    }
	/**
	 * Removes both token keys in one commit, so buildSession afterwards yields an unlinked
	 * session.
	 */
	public final void clearKeys() {
        Logger.log(tag + ".clearKeys()");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("dbb");
        edit.remove("dba");
        
        edit.commit();
    }

	/**
	 * Downloads path into file, writing beside it and renaming over it once complete, so a failed
	 * download keeps the old copy.
	 */
	static void download(DropboxAPI<?> api, String path, File file, ProgressListener listener) throws FileNotFoundException {
		// The .part suffix keeps partial data at a separate path, e.g. notes.txt downloads into
		// notes.txt.part.
		File partFile = new File(file.getPath() + ".part");
		FileOutputStream fos = new FileOutputStream(partFile);
		try {
			api.getFile(path, fos, listener);
		} catch (DropboxException e) {
			// On a Dropbox failure the partial file is removed before rethrowing, and finally
			// closes the stream on every path.
			partFile.delete();
			throw e;
		} finally {
			IOUtils.closeQuietly(fos);
		}
		// A false return from renameTo is reported as a FileNotFoundException naming the target
		// file.
		if (!partFile.renameTo(file))
			throw new FileNotFoundException(file.getPath());
	}
}
