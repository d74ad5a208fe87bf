/*
 * Click handler for a popup's OK button: it closes the given dialog and then notifies the optional
 * callback.
 */
package com.calbetro.feedback;

import android.view.View;

import com.calbetro.ui.dialog.PopupDialog;

final class DismissListener implements View.OnClickListener 
{
    private final PopupDialog dialog;
    private final Callback callback;
    DismissListener(MessageDialog messageDialog, PopupDialog dialog, Callback callback) 
    { 
    	this.dialog = dialog; 
    	this.callback = callback;
    }
    @Override
    public final void onClick(View v) 
    { 
    	dialog.dismiss(); 
    	// The callback is optional; with null the button only closes the dialog.
    	if (callback != null)
    		callback.onDismiss();
    }
}
