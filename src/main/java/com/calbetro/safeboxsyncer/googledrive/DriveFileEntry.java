/*
 * Holds one Drive item in the in-memory tree that GoogleDriveHelper builds, keyed by id: its id,
 * its first parent's id, whether it is a folder, and its slash-separated path below the synced
 * root folder.
 */
package com.calbetro.safeboxsyncer.googledrive;

import java.io.File;

final public class DriveFileEntry {
    public String id;
    public String parentId;
    public boolean isFolder = false;
    public String parentPath;
    public String name;
    public String path;

    public DriveFileEntry sibling = null;
    
    public DriveFileEntry(String id, String parentId) {
        super();
        this.id = id;
        this.parentId = parentId;
    }

    public DriveFileEntry(String id, String parentId, boolean isFolder, String parentPath, String name) {
        super();
        this.id = id;
        this.parentId = parentId;
        this.isFolder = isFolder;
        this.parentPath = parentPath;
        this.name = name;
        // path joins parentPath and name, e.g. "/a" and "b.db" give "/a/b.db".
        this.path = new File(this.parentPath, this.name).toString();
    }
}
