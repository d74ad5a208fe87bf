package com.calbetro.safeboxsyncer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.calbetro.safeboxsyncer.services.ICloudExchangeService;
import com.calbetro.safeboxsyncer.services.ICloudExchangeServiceCallback;
import com.calbetro.safeboxsyncer.services.IGetFileService;
import com.calbetro.safeboxsyncer.services.IGetFileServiceCallback;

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
 * dialog's message is printed and the dialog closed with OK. -Dhost.account=NAME first puts a Google
 * account NAME (type com.google) on the device, as Google's account credential selects only those.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent();
		// Properties are read in no fixed order, and the key's prefix picks how its value is
		// stored. A key that matches no prefix is ignored.
		for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
			String key = property.getKey().toString(), value = property.getValue().toString();
			if (key.startsWith("pref.")) {
				// substring(5) drops "pref.", so -Dpref.x=21 stores the int 21 under key x.
				putPref(key.substring(5), value);
			} else if (key.equals("extra.action") || key.equals("extra.theme")) {
				// substring(6) drops "extra."; a value that is not a number throws
				// NumberFormatException and ends the run.
				intent.putExtra(key.substring(6), Integer.parseInt(value));
			} else if (key.matches("extra\\.(delete|upload|download)")) {
				// split takes a regex, so '|' must be escaped. "a|b" gives [a, b], and trailing
				// empty pieces are dropped.
				intent.putStringArrayListExtra(key.substring(6), new ArrayList<>(Arrays.asList(value.split("\\|"))));
			} else if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), value);
			}
		}
		if (System.getProperty("host.account") != null) {
			// Added before the screen is built, so the account is already on the device when the
			// screen looks for it.
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(System.getProperty("host.account"), "com.google"));
		}
		// A service run skips the screen entirely. Without host.call the call is the single empty
		// string.
		if (System.getProperty("host.service") != null) {
			bindService(System.getProperty("host.service"), System.getProperty("host.call", "").split(" "));
			return;
		}
		String name = System.getProperty("host.activity", "SafeboxFTPActivity");
		// A bare name is looked up in the app package, and a dotted name is used as given.
		// asSubclass fails at once if the class is not an Activity.
		Class<? extends Activity> screen = Class.forName(name.contains(".") ? name : "com.calbetro.safeboxsyncer." + name)
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
		Activity activity = controller.get();
		if (!activity.isFinishing()) { // as Android, which starts no screen that finished in onCreate
			controller.start().postCreate(null).resume().visible();
		}
		// Action 0, or no action, is the settings screen, which stays open. It gets 3 seconds by
		// default, while a work run gets 60.
		boolean settings = intent.getIntExtra("action", 0) == 0;
		// Stops at whichever comes first, the screen finishing or a dialog showing. host.seconds
		// overrides the limit.
		Screens.idleUntil(() -> activity.isFinishing() || Screens.popup() != null, Long.getLong("host.seconds", settings ? 3 : 60));
		if (Screens.popup() != null) {
			System.out.println("dialog: " + Screens.popupMessage());
			Screens.clickPopupOk();
			// Closing the error dialog is expected to finish the screen, and it gets 5 seconds to
			// do so.
			Screens.idleUntil(activity::isFinishing, 5);
		}
		// A settings screen that is still open has no result, so its status text is printed
		// instead.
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

	/**
	 * Values are typed by their shape. "true" and "false" become booleans, all-digit strings
	 * become ints and anything else a string. So "0123" is stored as the int 123, and a digit
	 * string too long for an int throws.
	 */
	static void putPref(String key, String value) {
		android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value.equals("true") || value.equals("false")) {
			edit.putBoolean(key, Boolean.parseBoolean(value));
		} else if (value.matches("\\d+")) {
			edit.putInt(key, Integer.parseInt(value));
		} else {
			edit.putString(key, value);
		}
		// commit writes at once, so the value is there before the screen reads it.
		edit.commit();
	}

	/**
	 * Binds the service named by -Dhost.service, registers a callback that prints what it
	 * receives, and makes the call -Dhost.call gives: "download URL FILE" for GetFileService;
	 * "isServiceConnected ID", "whichServiceRunnig", "runGetDirContents ID DIR" or
	 * "runExchange ID DELETE UPLOAD DOWNLOAD" (lists split at '|', "-" for none) for
	 * CloudExchangeService.
	 */
	static void bindService(String name, String[] call) throws Exception {
		// Only create() runs before onBind; the service is never started.
		IBinder binder = Robolectric.buildService(Class.forName("com.calbetro.safeboxsyncer.services." + name)
				.asSubclass(Service.class)).create().get().onBind(new Intent());
		CountDownLatch done = new CountDownLatch(1);
		// Any binder that is not an IGetFileService is taken as an ICloudExchangeService.
		if (binder instanceof IGetFileService) {
			IGetFileService service = IGetFileService.Stub.asInterface(binder);
			service.registerCallback(new IGetFileServiceCallback.Stub() {
				public void onDone(int result) {
					System.out.println("onDone " + result);
					done.countDown();
				}

				public void onProgress(long bytesDone, long total) {
					System.out.println("onProgress " + bytesDone + " of " + total);
				}
			});
			service.download(call[1], call[2]);
		} else {
			ICloudExchangeService service = ICloudExchangeService.Stub.asInterface(binder);
			service.registerCallback(new ICloudExchangeServiceCallback.Stub() {
				public void onStart() {
					System.out.println("onStart");
				}

				public void onProgress(String action, String file, long itemsDone, long itemsTotal, long bytesDone, long bytesTotal) {
					System.out.println("onProgress " + action + " " + file + " item " + itemsDone + " of " + itemsTotal + ", " + bytesDone + " of " + bytesTotal + " bytes");
				}

				public void onDone(int status, List<String> data) {
					System.out.println("onDone " + status + " " + data);
					done.countDown();
				}
			});
			if (call[0].equals("isServiceConnected")) {
				System.out.println(service.isServiceConnected(Integer.parseInt(call[1])));
			} else if (call[0].equals("whichServiceRunnig")) {
				System.out.println(service.whichServiceRunnig());
			} else if (call[0].equals("runGetDirContents")) {
				// DIR is optional and defaults to empty.
				service.runGetDirContents(Integer.parseInt(call[1]), call.length > 2 ? call[2] : "");
			} else {
				service.runExchange(Integer.parseInt(call[1]), list(call[2]), list(call[3]), list(call[4]));
			}
		}
		// Waits for the first onDone, or host.seconds (default 5). A timeout is not reported; the
		// method just returns.
		done.await(Long.getLong("host.seconds", 5), TimeUnit.SECONDS);
	}

	private static List<String> list(String items) {
		// "-" passes null rather than an empty list. The list returned is fixed-size.
		return items.equals("-") ? null : Arrays.asList(items.split("\\|"));
	}
}
