/*
 * Callback through which DirContentTask hands back its result code and file paths.
 */
package com.calbetro.safeboxsyncer.boxcom;

import java.util.ArrayList;

public interface DirContentCallback {
    void onDirContentsLoaded(int result, ArrayList<String> files);
}
