/*
 * Groups the text views, progress bars and container of a Dropbox display so they can be reached
 * through one object; the view fields are public and start null, and the constructor sets only the
 * activity.
 */
package com.calbetro.safeboxsyncer;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DropboxViewHolder {
	//@formatter:off
	final SafeboxDropboxActivity activity;
	public TextView titleText;
	public TextView statusText;
	public TextView summaryText;
	public ProgressBar progressBar;
	public LinearLayout container;
	public ProgressBar loadingBar;
	public DropboxViewHolder(SafeboxDropboxActivity activity) { this.activity = activity; }
	//@formatter:on
}
