package com.calbetro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.calbetro.safeboxsyncer.R;

/**
 * A message popup without a title bar: icon, title, message and an OK button.
 */
public class PopupDialog extends Dialog {
	public PopupDialog(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup);
	}
}
