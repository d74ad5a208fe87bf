/*
 * Static helpers over the Drive files API that mirror a Drive folder as an in-memory map of
 * DriveFileEntry keyed by file id. loadDirTree fills that map recursively and gives each entry a
 * slash-separated path through getFilePath. getFileIdByPath and createFolders then resolve paths
 * against the map, createFolders creating and caching any missing folders, and downloadFile
 * fetches a file found by its path. The map is mutable state owned by the caller, so it has to be
 * loaded before any path lookup.
 */
package com.calbetro.safeboxsyncer.googledrive;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.IOUtils;

final public class GoogleDriveHelper {
    /**
     * The Drive service acting as the credential's account, at Drive's address unless the system
     * property safebox.drive.url points the app at another server.
     */
    public final static Drive buildDriveService(GoogleAccountCredential credential) {
        // The credential is the request initializer, so every request made through this service
        // carries the account's authorization.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("safebox.drive.url", Drive.DEFAULT_ROOT_URL)).build();
    }

    public final static String findFolderIdByName(Drive driveService, String parentDirId, String dirName) throws IOException {
        Logger.log("GoogleDrive.getFolderIdByName() parentId=" + parentDirId + " folderName=" + dirName);

        String result = null;

        // Matches non-trashed folders with this title anywhere in Drive; the parent is checked
        // below.
        Drive.Files.List request = driveService.files().list().setQ(
                "title='" + dirName + "'"
                + " and mimeType='" + "application/vnd.google-apps.folder"  + "'"
                + " and trashed=false"
        );

        FileList files = request.execute();

        if (files.getItems().size() != 0) {
            for (com.google.api.services.drive.model.File child : files.getItems()) {
                boolean found = false;

                // A match counts only if parentDirId is among its parents, so a same-named folder
                // elsewhere is ignored; the first match wins, and null means none was found in the
                // one page fetched.
                for (ParentReference parent : child.getParents()) {
                    if (parent.getId().equals(parentDirId)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    result = child.getId();
                    break;
                }
            }
        }

        return result;
    }

    final public static String createFolders(Drive driveService, Map<String, DriveFileEntry> dirTree, String remoteDstRoot, String dstPathName) throws IOException {
        Logger.log("GoogleDrive.createFolders() parentId=" + remoteDstRoot + " path=" + dstPathName);

        String parentId = remoteDstRoot;

        // Base case of the recursion: "/" or the null that File.getParent gives for a name without
        // a parent both resolve to remoteDstRoot.
        if (dstPathName == null || dstPathName.equals("/")) {
            return parentId;
        }

        // A folder already in dirTree, loaded or created earlier, is reused without a request.
        String remoteFolderId = getFileIdByPath(dirTree, dstPathName);
        if (remoteFolderId == null) {
            // For "/a/b" with nothing cached: name "b", path "/a"; the recursive call on "/a"
            // creates "a" under the root and caches it as "/a", then "b" is created inside it and
            // cached as "/a/b".
            String name = new File(dstPathName).getName();
            String path = new File(dstPathName).getParent();

            String id = createFolders(driveService, dirTree, remoteDstRoot, path);
            // Created only after its parent exists; caching it lets later calls for the same or
            // deeper paths skip the request.
            parentId = GoogleDriveHelper.createFolder(driveService, id, name);
            // cache
            dirTree.put(parentId, new DriveFileEntry(parentId, id, true, path, name));
        } else {
            parentId = remoteFolderId;
        }
        
        return parentId;
    }

    final public static String getFileIdByPath(Map<String, DriveFileEntry> dirTree, String fileFullName) {
        Logger.log("GoogleDrive.getFileIdByPath() path=" + fileFullName);

        // Linear scan returning the first entry whose path matches exactly, so the argument must
        // use the format loadDirTree builds, with a leading slash, e.g. "/a/b.db".
        for (Entry<String, DriveFileEntry> entry : dirTree.entrySet()) {
            if (entry.getValue().path.equals(fileFullName)) {
                return entry.getValue().id;
            }
        }

        return null;
    }

    final public static void loadDirTree(Drive driveService, String dirId, Map<String, DriveFileEntry> dirTree) throws IOException {
        Logger.log("GoogleDrive.getDirTree() parentId=" + dirId);

        // One request object is reused so the page token set at the end of each pass applies to
        // the next query.
        Drive.Files.List request = driveService.files().list();

        do {
            FileList files = request.setQ(
                    "trashed=false"
                    + " and '" + dirId + "' in parents"
            ).execute();

            // An empty page ends the listing of this folder.
            if (files.getItems().size() <= 0) {
                return;
            }

            for (com.google.api.services.drive.model.File child : files.getItems()) {
                // Only the first parent is kept; getFilePath follows that link upward.
                DriveFileEntry entry = new DriveFileEntry(child.getId(), child.getParents().get(0).getId());
                // Folders are named by their title, files by their original filename.
                if (child.getMimeType().equals("application/vnd.google-apps.folder")) {
                    entry.isFolder = true;
                    entry.name = child.getTitle();
                } else {
                    entry.name = child.getOriginalFilename();
                }

                // Stored before getFilePath runs, because getFilePath looks this entry up by id to
                // reach its parent.
                dirTree.put(child.getId(), entry);

                // Depth-first order means the parent folder is always in the map already; the
                // starting folder itself never is, so its children get parentPath "/".
                entry.parentPath = getFilePath(dirTree, entry.id);
                entry.path = new File(entry.parentPath, entry.name).toString();
                if (entry.isFolder) {
                    // Recurses before finishing this page, so a whole subtree is loaded before the
                    // next sibling.
                    loadDirTree(driveService, entry.id, dirTree);
                }
            }

            // continue with the next page of results
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
    }

    final public static String createFolder(Drive driveService, String remoteFolder, String folderName) throws IOException {
        Logger.log("GoogleDrive.createFolder() parentId=" + remoteFolder + " folderName=" + folderName);

        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        body.setTitle(folderName);
        body.setMimeType("application/vnd.google-apps.folder");
        // The new folder gets exactly one parent.
        body.setParents(Arrays.asList(new ParentReference[]{new ParentReference().setId(remoteFolder)}));

        // Returns the new folder's id; no check for an existing folder of that name is made, so
        // callers look it up first, as createFolders does.
        return driveService.files().insert(body).execute().getId();
    }

    final public static String getFilePath(Map<String, DriveFileEntry> dirTree, String id) {
        Logger.log("GoogleDrive.getFilePath() id=" + id);

        // id must already be a key in dirTree; the walk stops at the first ancestor missing from
        // the map, which for a tree from loadDirTree is the starting folder.
        DriveFileEntry entry = dirTree.get(id);
        DriveFileEntry parentEntry = dirTree.get(entry.parentId);
 
        if (parentEntry == null) {
            return "/";
        }

        String parentName = getFilePath(dirTree, parentEntry.id);
 
        // Avoids a double slash: "/" plus "a" gives "/a", then "/a" plus "b" gives "/a/b".
        return parentName + (parentName.equals("/") ? "" : "/") + parentEntry.name;
    }

    /**
     * Copies the download in 1024-byte chunks into a file beside the local one, then replaces any
     * local file with it, so a failed download keeps the old copy.
     */
    final public static void downloadFile(Drive driveService, Map<String, DriveFileEntry> dirTree, String cloudFullname, String localFillname) throws IOException {
        Logger.log("GoogleDrive.downloadFile() cloudFullname=" + cloudFullname + " localFillname=" + localFillname);
        java.io.File localFile = new java.io.File(localFillname);

        // cloudFullname is looked up in dirTree, so the tree must contain it.
        String id = getFileIdByPath(dirTree, cloudFullname);

        com.google.api.services.drive.model.File fileDesc = driveService.files().get(id).execute();

        // The temp file sits in the target's directory so the final rename stays within one file
        // system, and its unique name keeps concurrent downloads apart.
        java.io.File partFile = java.io.File.createTempFile(localFile.getName() + ".download", ".part", localFile.getParentFile());
        InputStream stream = null;
        FileOutputStream fileOutStream = null;
        boolean isComplete = false;
        try {
            // Built from the service's request factory so the download carries the same
            // authorization.
            stream = driveService.getRequestFactory().buildGetRequest(new GenericUrl(fileDesc.getDownloadUrl())).execute().getContent();
            fileOutStream = new FileOutputStream(partFile);
            int buffSize = 1024;
            byte[] buf = new byte[buffSize];
            int count = 0;

            while ((count = stream.read(buf)) != -1) {
                fileOutStream.write(buf, 0, count);
            }

            fileOutStream.flush();
            fileOutStream.close();
            // Set only after the copy and close succeed; on any exception the finally block
            // deletes the partial file, the exception propagates, and the local file is untouched.
            isComplete = true;
        } finally {
            IOUtils.closeQuietly(stream);
            // Closing again after the explicit close has no effect; these calls matter on the
            // failure path.
            IOUtils.closeQuietly(fileOutStream);
            if (!isComplete) {
                partFile.delete();
            }
        }

        if (localFile.exists()) {
            // The old file is removed first because File.renameTo may not replace an existing
            // target.
            localFile.delete();
        }

        if (!partFile.renameTo(localFile)) {
            throw new IOException("Failed to replace " + localFile);
        }
    }
}
