package com.calbetro.safeboxsyncer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Drives the screens as the calling app and its user do: waits for their work, reads and closes their popups. */
final class Screens {

	/** Idles the main looper while the background work runs, until done or time runs out. */
	static boolean idleUntil(BooleanSupplier done, long seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The message popup on screen, or null. */
	static Dialog popup() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.popup_message) != null ? dialog : null;
	}

	static String popupMessage() {
		return ((TextView) popup().findViewById(R.id.popup_message)).getText().toString();
	}

	static void clickPopupOk() {
		popup().findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
