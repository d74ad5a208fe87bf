/*
 * Shows error text as a long toast near the top of the screen, using a custom layout with a red
 * exclamation icon. The first static call inflates and stores one shared instance. Every later
 * call reuses that view, replacing the text before showing it again.
 */
package com.calbetro.feedback;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetro.safeboxsyncer.R;

public final class ErrorToast extends Toast
{
	private ImageView icon;
	private TextView title;
	private static ErrorToast instance = null;

	private ErrorToast(Context context) 
	{
		super(context);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.toast, null);
		// Centered horizontally, 25 pixels below the top edge.
		setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 25);
		this.setView(v);
		icon = (ImageView) v.findViewById(R.id.toast_icon);
		title = (TextView) v.findViewById(R.id.toast_title);
		ErrorToast.instance = this;
	}
	
	public static void showInvalidParameters(Context context)
	{
		// The constructor stores itself in instance, so no assignment is needed here.
		if (instance == null)
			new ErrorToast(context);
		instance.showMessage(context.getResources().getString(R.string.invalid_parameters));
	}
	
	public static void showError(Context context, String message)
	{
		if (instance == null)
			new ErrorToast(context);
		instance.showMessage(message);
	}
	
	private void showMessage(String message)
	{
		title.setText(message);
		icon.setImageResource(R.drawable.ic_dialog_exclamation_circle_red);
		setDuration(Toast.LENGTH_LONG);
		show();
	}
}
