/*
 * Connects the sync app to Box.com and lists the remote files. Each public start method records
 * the listener and makes sure an authenticated BoxAndroidClient exists. It then hands a runnable
 * to the base class, or sends a 500 result if the check fails. OAuth tokens are kept as four keys
 * in the default shared preferences. The client reads them through BoxAuthStorage and rewrites
 * them through BoxOAuthRefreshListener on each auto-refresh. The static entries map is a
 * path-to-CloudEntry index that DirContentTask fills and PutFilesTask reads and updates.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidCollection;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.authorization.IAuthSecureStorage;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.calbetro.safeboxsyncer.utils.BaseProvider;
import com.calbetro.safeboxsyncer.utils.ExchangeListener;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BoxcomProvider extends BaseProvider {
    /**
     * Shared by every instance and by both tasks. Each key equals its CloudEntry's own path, such
     * as "/mySafeboxPro/docs/a.txt".
     */
    private static Map<String, CloudEntry> entries = new HashMap<String, CloudEntry>();
    /**
     * Built lazily by initAndCheckConnection and kept once it is authenticated. Reset to null when
     * authenticating from storage fails.
     */
    private BoxAndroidClient client = null;
    private BoxAuthStorage authStorage;

    public BoxcomProvider(Context context) {
        super(context, 5);
        tag = "CloudExchange.SafeboxBoxcom";
        authStorage = new BoxAuthStorage(this);
    }

    public static Map<String, CloudEntry> getEntries() {
        return entries;
    }

    @Override
    public final void startGetDirContents(String path, ExchangeListener listener) {
        Logger.log(tag + ".startGetDirContents()");
        // Set before the connection check so that a not-authenticated 500 reaches this call's
        // listener.
        setListener(listener);
        if (initAndCheckConnection()) {
            startDirThread(new Thread(new LoadDirRunnable(this)), path);
        }
    }

    @Override
    public final void startExchange(List<String> deleteList, List<String> uploadList, List<String> downloadList, ExchangeListener listener) {
        Logger.log(tag + ".startExchange()");
        setListener(listener);
        if (initAndCheckConnection()) {
            startExchangeThread(new Thread(new ExchangeRunnable(this)), deleteList, uploadList, downloadList);
        }
    }

    /**
     * Returns true at once when a client already exists, without checking the token again.
     * Otherwise it needs a stored token. It builds a client with auto-refresh and the refresh
     * listener attached, then authenticates from authStorage, which reads that same token back. On
     * failure the client is dropped and the stored keys are cleared, so isConnected turns false
     * and the next call starts over.
     */
    @Override
    protected final boolean initAndCheckConnection() {
        Logger.log(tag + ".initAndCheckConnection()");

        if (client != null) {
            return true;
        }

        final BoxOAuthToken token = getAuthToken();
        if (token == null) {
            Logger.log(tag + ".initAndCheckConnection() token=null");
            sendResult(500, new String[]{"Boxcom not authenticated"});
            return false;
        }

        // Box.com API settings
        String boxClientId = "YOUR_BOX_CLIENT_ID";
        String boxClientSecret = "YOUR_BOX_CLIENT_SECRET";

        client = new BoxAndroidClient(boxClientId, boxClientSecret, null, null, null);
        // With auto-refresh on, the library renews the tokens, and the listener added next
        // persists each renewed set.
        client.getOAuthDataController().setAutoRefreshOAuth(true);
        client.addOAuthRefreshListener(new BoxOAuthRefreshListener(this));

        client.authenticateFromSecureStorage(authStorage);
        if (!client.isAuthenticated()) {
            Logger.log(tag + ".initAndCheckConnection() invalid token, set to null");
            sendResult(500, new String[]{"Boxcom not authenticated"});
            client = null;
            clearAuthToken();
            return false;

        } else {
            Logger.log(tag + ".initAndCheckConnection() Boxcom authenticated");

            return true;
        }

    }

    /**
     * Only checks that a complete token is stored. It builds no client and makes no network call.
     */
    @Override
    public final boolean isConnected() {
        return getAuthToken() != null;
    }

    /* ************************* LOCAL HELPERS ************************* */
    public final BoxOAuthToken getAuthToken() {
        Logger.log(tag + ".getAuthToken()");

        final SharedPreferences auth_settings = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        final Map<String, Object> info = new HashMap<String, Object>();

        // If any string key is absent, or expires_in is absent or negative, the result is null, so
        // a partly written token counts as none. An expires_in of 0 is still accepted.
        final String tokenType = auth_settings.getString("token_type", null);
        final String accessToken = auth_settings.getString("access_token", null);
        final String refreshToken = auth_settings.getString("refresh_token", null);
        final Integer expires_in = auth_settings.getInt("expires_in", -1);

        if (tokenType == null || accessToken == null || refreshToken == null
                || expires_in < 0) {
            return null;
        }

        info.put("token_type", tokenType);
        info.put("access_token", accessToken);
        info.put("refresh_token", refreshToken);
        info.put("expires_in", expires_in);

        return new BoxOAuthToken(info);
    }

    public final void saveAuthToken(BoxOAuthToken auth) {
        Logger.log(tag + ".saveAuthToken()");

        // commit writes synchronously, so a getAuthToken that follows on this thread sees the new
        // values.
        PreferenceManager.getDefaultSharedPreferences(
                getContext()).edit()
                .putString("token_type", auth.getTokenType())
                .putString("access_token", auth.getAccessToken())
                .putString("refresh_token", auth.getRefreshToken())
                .putInt("expires_in", auth.getExpiresIn()).commit();
    }

    public final void clearAuthToken() {
        Logger.log(tag + ".clearAuthToken()");

        PreferenceManager.getDefaultSharedPreferences(
                getContext()).edit()
                .remove("token_type")
                .remove("access_token")
                .remove("refresh_token")
                .remove("expires_in").commit();
    }

    public final IAuthSecureStorage getAuthStorage() {
        return authStorage;
    }

    /**
     * Walks the folder tree depth-first from folderId and appends every file's path to the
     * base-class file list, with the first "/mySafeboxPro" removed. It is called with an empty
     * path, so "/mySafeboxPro/docs/a.txt" becomes "/docs/a.txt". It does not touch entries, and it
     * catches no exception, so one failed folder aborts the whole walk in the caller.
     */
    public final void readDir(final String path, final String folderId) throws Exception {
        Logger.log(tag + ".readDir() folderId=" + folderId + " path=" + path);

        final BoxAndroidCollection folderItems = (BoxAndroidCollection) client.getFoldersManager().getFolderItems(folderId, null);
        final ArrayList<BoxTypedObject> items = folderItems.getEntries();

        // A null entry list is treated as an empty folder.
        if (items != null) {
            for (final BoxTypedObject item : items) {
                if (item instanceof BoxAndroidFolder) {
                    final BoxAndroidFolder subFolder = (BoxAndroidFolder) item;
                    readDir(path + "/" + subFolder.getName(), subFolder.getId());

                } else if (item instanceof BoxAndroidFile) {
                    final BoxAndroidFile file = (BoxAndroidFile) item;
                    final String fullPath = path + "/" + file.getName();

                    getFileList().add(fullPath.replaceFirst("/mySafeboxPro", ""));
                }
            }
        }
    }
}
