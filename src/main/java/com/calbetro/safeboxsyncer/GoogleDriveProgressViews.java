package com.calbetro.safeboxsyncer;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the Google Drive screen's progress views: the operation title, the file's bar, and the
 * "n of m" line with the whole run's bar. The fields are public and filled in after construction.
 */
public final class GoogleDriveProgressViews {
	//@formatter:off
	final SafeboxGoogleDriveActivity activity;
	/**
	 * Every field starts null and stays so until the activity assigns it, so reading one before
	 * then gives null.
	 */
	public LinearLayout progressLayout;
	public TextView progressTitle;
	public TextView progressTitleOne;
	public TextView progressTitleAll;
	public ProgressBar progressBarOne;
	public ProgressBar progressBarAll;
	GoogleDriveProgressViews(SafeboxGoogleDriveActivity activity) { this.activity = activity; }
	//@formatter:on
}
