package com.calbetro.safeboxsyncer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the calling app: starts the screen named by -Dhost.activity with the extras given as
 * -Dextra.NAME=VALUE (action and theme are numbers; delete, upload and download are lists split at
 * '|'), after putting any -Dpref.KEY=VALUE into the app's saved settings, lets its work finish and
 * prints the result code and result extras, or for action 0 the status the screen shows. An error
 * dialog's message is printed and the dialog closed with OK.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent();
		for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
			String key = property.getKey().toString(), value = property.getValue().toString();
			if (key.startsWith("pref.")) {
				putPref(key.substring(5), value);
			} else if (key.equals("extra.action") || key.equals("extra.theme")) {
				intent.putExtra(key.substring(6), Integer.parseInt(value));
			} else if (key.matches("extra\\.(delete|upload|download)")) {
				intent.putStringArrayListExtra(key.substring(6), new ArrayList<>(Arrays.asList(value.split("\\|"))));
			} else if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), value);
			}
		}
		String name = System.getProperty("host.activity", "SafeboxFTPActivity");
		Class<? extends Activity> screen = Class.forName(name.contains(".") ? name : "com.calbetro.safeboxsyncer." + name)
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
		Activity activity = controller.get();
		if (!activity.isFinishing()) { // as Android, which starts no screen that finished in onCreate
			controller.start().postCreate(null).resume().visible();
		}
		boolean settings = intent.getIntExtra("action", 0) == 0;
		Screens.idleUntil(() -> activity.isFinishing() || Screens.popup() != null, Long.getLong("host.seconds", settings ? 3 : 60));
		if (Screens.popup() != null) {
			System.out.println("dialog: " + Screens.popupMessage());
			Screens.clickPopupOk();
			Screens.idleUntil(activity::isFinishing, 5);
		}
		if (settings && !activity.isFinishing()) {
			TextView status = activity.findViewById(R.id.connect_status);
			System.out.println("status: " + (status == null ? "" : status.getText()));
		} else {
			System.out.println("result code: " + shadowOf(activity).getResultCode());
			Intent result = shadowOf(activity).getResultIntent();
			if (result != null && result.getExtras() != null) {
				for (String key : result.getExtras().keySet()) {
					System.out.println(key + ": " + result.getExtras().get(key));
				}
			}
		}
	}

	static void putPref(String key, String value) {
		android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value.equals("true") || value.equals("false")) {
			edit.putBoolean(key, Boolean.parseBoolean(value));
		} else if (value.matches("\\d+")) {
			edit.putInt(key, Integer.parseInt(value));
		} else {
			edit.putString(key, value);
		}
		edit.commit();
	}
}
