package com.calbetro.ui.dialog;

import android.content.Context;

/**
 * The spinning progress dialog the tasks show while they work.
 */
public class ProgressDialog extends android.app.ProgressDialog {
	/**
	 * Only passes the context on; it adds nothing to the platform dialog.
	 */
	public ProgressDialog(Context context) {
		super(context);
	}
}
