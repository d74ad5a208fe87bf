/*
 * Builds and shows a non-cancelable popup with a title, a message, an icon chosen by type and an
 * OK button. The three static methods pick the type and texts, and the private constructor does
 * all the work. The OK button's listener dismisses the popup and then runs the caller's callback,
 * so callers continue their flow from onDismiss rather than after the show call returns.
 */
package com.calbetro.feedback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetro.safeboxsyncer.R;
import com.calbetro.ui.dialog.PopupDialog;

public final class MessageDialog
{
	public static void showSuccess (Context context, Callback callback)
	{
		new MessageDialog(
			context, 
			Succes, 
			context.getResources().getString(R.string.information),
			context.getResources().getString(R.string.yandexdisk_oauth_success_message),
			callback);
	}
	
	public static void showError(Context context, String errorMessage, Callback callback)
	{
		new MessageDialog(
				context, 
				Error, 
				context.getResources().getString(R.string.error),
				errorMessage,
				callback);
	}
	
	public static void showWarning(Context context, Callback callback)
	{
		new MessageDialog(
			context, 
			Warning, 
			context.getResources().getString(R.string.warning),
			context.getResources().getString(R.string.yandexdisk_oauth_unsuccess_message),
			callback);
	}
	
	private MessageDialog(Context context, int type, String title, String message, Callback callback)
	{
		PopupDialog dialog = new PopupDialog(context);
		// Back and outside taps cannot close it, so every dismissal goes through the OK button's
		// listener.
		dialog.setCancelable(false);
        View okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new DismissListener(this, dialog, callback));
        TextView popTitle = (TextView) dialog.findViewById(R.id.popup_title);
        popTitle.setText(title);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.popup_icon);
        TextView popupMessage = (TextView) dialog.findViewById(R.id.popup_message);
        popupMessage.setText(message);
        // A type outside the three codes sets no icon here.
        if (type == Error)
        	imageView.setImageResource(R.drawable.ic_dialog_exclamation_circle_red);
        else if (type == Warning)
        	imageView.setImageResource(R.drawable.ic_dialog_warning_triangle_magenta);
        else if (type == Succes)
        	imageView.setImageResource(R.drawable.ic_dialog_info_balloon_green);

		dialog.show();
	}
	
	/**
	 * Type codes compared in the constructor to choose the icon.
	 */
	private static final int Error = 1;
	private static final int Warning = 2;
	private static final int Succes = 3;
}
