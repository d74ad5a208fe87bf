/*
 * Lists the files held under the mySafeboxPro folder in the Drive root for the current Google
 * account. The constructor restores the account name saved under the "hactr" preference and builds
 * a Drive client only when that name is non-empty; authenticate and clearAuth change the name, the
 * client and the preference together. startGetDirContents checks that a client exists and then
 * runs ExchangeRunnable on a thread, which calls collectFiles. collectFiles finds the folder,
 * walks it with getDirTree and adds each non-folder path to the inherited file list. errorMessage
 * is shared with ExchangeRunnable, which fills it on failure.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.calbetro.safeboxsyncer.utils.BaseProvider;
import com.calbetro.safeboxsyncer.utils.ExchangeListener;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleDriveExchange extends BaseProvider {
	String errorMessage = null;
	private Drive driveService = null;
	
	/**
	 * Shared by the constructor and authenticate; each Drive client built from it acts for the
	 * account selected on it at that moment.
	 */
	private GoogleAccountCredential credential = null;

	private String accountName = "";
	
	public GoogleDriveExchange(Context context) {
		super(context, 3);
		tag = "CloudExchange.SafeboxGoogledrive";
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		accountName  = sp.getString("hactr", "");
		credential = GoogleAccountCredential.usingOAuth2(
        getContext(), Arrays.asList(new String[] { "https://www.googleapis.com/auth/drive" }));
		
		// Without a stored account name driveService stays null and initAndCheckConnection reports 500.
		if (!accountName.equals("")) {
			driveService = GoogleDriveHelper.buildDriveService(credential.setSelectedAccountName(accountName));
		}
	}

  /**
   * Search for a folder 
   * 
   * @param service
   * @param parentId
   * @param name
   * @return Id of a folder or NULL
   * @throws IOException
   */
  private String getFolderIdByName(Drive service, String parentId, String name) throws IOException {
  	Logger.log(tag + ".getFolderIdByName() parentId=" + parentId + " folderName=" + name);
    // Matches every non-trashed folder with this title anywhere in Drive; the parent check below
    // narrows the result to a child of parentId.
    String query = "title=" + "'" + name + "'" + " and mimeType='application/vnd.google-apps.folder' and trashed=false";

    FileList files = service.files().list().setQ(query).execute();

    // Returns the first match whose parents include parentId, so a folder with several parents
    // qualifies if any of them is parentId; null means no such child was listed.
    if (files.getItems().size() != 0) for (com.google.api.services.drive.model.File file : files.getItems()) {
        // check file's parent
        for (ParentReference parent : file.getParents()) {
            if (parent.getId().equals(parentId)) return file.getId();
        }
    }

    return null;
  }

  /**
   * Walk through folder and its subdirectories and collect files 
   * 
   * @param service
   * @param folder parent folder
   * @param driveFilesMap folder's tree 
   * @throws IOException
   */
  private void getDirTree(Drive service, String folder, Map<String, DriveFileEntry> driveFilesMap) throws IOException {
  	Logger.log(tag + ".getDirTree() parentId=" + folder);

    // One request object carries the page token between iterations; each recursive call builds its
    // own request, so descending into a subfolder leaves this loop's paging intact.
    Drive.Files.List request = service.files().list();
    do {
    	String query = "trashed=false and '" + folder + "' in parents";
      FileList files = request.setQ(query).execute();
      
      // An empty page ends the walk of this folder at once.
      if (files.getItems().size() <= 0) return;
  		// search for files
      for (com.google.api.services.drive.model.File file : files.getItems()) {
        DriveFileEntry dfe = new DriveFileEntry(file.getId(), file.getParents().get(0).getId()); 
        // Folders take their Drive title as name, other files their original file name.
        if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
          dfe.isFolder = true;
          dfe.name = file.getTitle();
        } else {
          dfe.name = file.getOriginalFilename();
        }
        // The entry is stored before getFilePath receives the map and its id, and a folder's path
        // is set before the recursion so its children are resolved beneath it.
        driveFilesMap.put(file.getId(), dfe);
        dfe.parentPath = GoogleDriveHelper.getFilePath(driveFilesMap, dfe.id);
        dfe.path = new File(dfe.parentPath, dfe.name).toString();
        // recursive
        if (dfe.isFolder) getDirTree(service, dfe.id, driveFilesMap);
      }

      // The loop repeats while the response supplied a non-empty next page token.
      request.setPageToken(files.getNextPageToken());
    } while ((request.getPageToken() != null) && (request.getPageToken().length() > 0));
  }

  private void saveAccountName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// commit() writes synchronously; clearAuth uses it too so an empty name is stored.
		sp.edit().putString("hactr", accountName).commit();
  }

  /**
   * Only the mySafeboxPro folder directly under the Drive root is read; if it is missing nothing
   * is added. Each file becomes parentPath joined with name, e.g. parentPath "docs" and name
   * "a.txt" give "docs/a.txt"; folders are left out, and the order follows HashMap iteration, so
   * it is unspecified.
   */
  protected final void collectFiles(String remotePath) throws IOException {
    Logger.log(tag + ".doInBackground() reading dir " + remotePath);
    
    // get root dir
    String rootId = driveService.about().get().execute().getRootFolderId();
    // get remote dir id by its name
	  String remoteDirId = getFolderIdByName(driveService, rootId, "mySafeboxPro");
	  if (remoteDirId != null) {
			Map<String, DriveFileEntry> driveVauletTree = new HashMap<String, DriveFileEntry>();
	  	getDirTree(driveService, remoteDirId, driveVauletTree);
	  	
	  	for (Map.Entry<String, DriveFileEntry> entry: driveVauletTree.entrySet()) {
	  		if (!entry.getValue().isFolder) getFileList().add(new File(entry.getValue().parentPath, entry.getValue().name).toString());
	  	}
	  }
  }
	
	@Override
	public void startGetDirContents(String dirName, ExchangeListener exchangeListener) {
		Logger.log(tag + ".startGetDirContents()");
		
		// The listener is set before the connection check, which may itself send a 500 result for
		// a missing client.
		setListener(exchangeListener);

		if (initAndCheckConnection()) {
			Runnable r = new ExchangeRunnable(this);
			startDirThread(new Thread(r), dirName);
		}
	}

	@Override
	public void startExchange(List<String> sdFilesToDelete,
			List<String> sdFilesToUpload, List<String> dcFilesToDownload,
			ExchangeListener exchangeListener) {
		Logger.log(tag + ".startExchange()");
	}

	@Override
	protected boolean initAndCheckConnection() {
		Logger.log(tag + ".initAndCheckConnection()");
		
		boolean isHaveConnection = true;
		
		// Only tests that a client was built; no network call is made here.
		if (driveService == null) {
			sendResult(500, new String[]{"Googledrive not authenticated"});
			isHaveConnection = false;
		}
		
		return isHaveConnection;
	}

	/**
	 * store the account name locally
	 * 
	 * @param accountName
	 */
	public void authenticate(String accountName) {
		// A null name leaves the current service and stored name unchanged.
		if (accountName != null) {
			// The account is selected on the shared credential before the client is built so the
			// new client acts for it; the name is then persisted so the next constructor restores
			// it.
			credential.setSelectedAccountName(accountName);
			driveService = GoogleDriveHelper.buildDriveService(credential);
			this.accountName = accountName;
			saveAccountName();
		}
	}
	
	@Override
	public boolean isConnected() {
		return isAuthenticated();
	}

	/**
	 * Depends only on the stored name, not on whether driveService was built.
	 */
	public boolean isAuthenticated() {
		return !accountName.equals("");
	}

	/**
	 * Persisting the empty name means a GoogleDriveExchange created later starts without a client.
	 */
	public void clearAuth() {
		accountName = "";
		driveService = null;
		saveAccountName();
	}
	
	public Drive getDriveService() {
		return driveService;
	}
	
	public String getAccountName() {
		return accountName;
	}
	
	public Intent getAuthorizationIntent() {
		return credential.newChooseAccountIntent();
	}
}
