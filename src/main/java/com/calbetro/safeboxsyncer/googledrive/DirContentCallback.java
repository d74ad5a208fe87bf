/*
 * Receives a directory listing's status code, 200 or 500, and the file paths found.
 */
package com.calbetro.safeboxsyncer.googledrive;

import java.util.ArrayList;

public interface DirContentCallback {
    public abstract void onResult(int result, ArrayList<String> dirNames);
}
