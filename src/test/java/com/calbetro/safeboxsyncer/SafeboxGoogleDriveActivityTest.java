package com.calbetro.safeboxsyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calbetro.safeboxsyncer.googledrive.SafeboxAuthGoogledriveActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import servers.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class SafeboxGoogleDriveActivityTest {
	private File drive;
	private DriveServer server;
	/**
	 * Status the waits compare against exactly: the linked string, then the account name on a new
	 * line.
	 */
	private final String linkedStatus = RuntimeEnvironment.getApplication().getString(R.string.google_drive_liked) + "\n(me@example.org)";

	/** A Drive on this machine, and the account that the sign-in stand-in gives its token to on the device. */
	@Before
	public void useLocalDrive() throws Exception {
		// A fresh temporary directory per test, so files written by one test never show up in
		// another test's listing.
		drive = Files.createTempDirectory("drive").toFile();
		// Port 0 lets the server take a free port. The same account name is used for the
		// AccountManager entry, the picker answer and the expected status.
		server = new DriveServer(drive, 0, "me@example.org");
		// Points the screens at the local server through this system property, set before any
		// activity in the tests is built.
		System.setProperty("safebox.drive.url", server.getUrl());
		// Adds a com.google account of that name to the Robolectric AccountManager shadow so the
		// device side can find it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.org", "com.google"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Every screen intent carries the same theme, language and empty dir extras; only the action
	 * varies. With no extras at all, the screens finish with the invalid-parameters toast, as
	 * ScreensWithoutExtrasTest checks.
	 */
	private static Intent action(int action) {
		return new Intent().putExtra("action", action).putExtra("theme", 1).putExtra("language", "en").putExtra("dir", "");
	}

	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.connect_status)).getText().toString();
	}

	/** Clicks Link and answers the account picker (request 1) with an account. */
	private static void pickAccount(Activity activity) {
		activity.findViewById(R.id.link_button).performClick();
		// The click must have started an activity for result; this takes it off the shadow's
		// queue, and the request code is checked before answering.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, picker.requestCode);
		// The screen links the returned KEY_ACCOUNT_NAME in the background, so callers poll the
		// status afterwards instead of asserting at once.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.org"));
	}

	/**
	 * Opens the link screen three times in order, with the preference carried between openings.
	 * Linking then OK gives RESULT_OK, unlinking then back gives RESULT_OK, and OK with nothing
	 * changed gives RESULT_CANCELED.
	 */
	@Test
	public void linkScreenLinksThePickedAccountAndReportsOnlyAChangedState() throws Exception {
		SafeboxAuthGoogledriveActivity first = Robolectric.buildActivity(SafeboxAuthGoogledriveActivity.class, action(0)).setup().get();
		assertEquals(first.getString(R.string.google_drive_not_connected), status(first));
		pickAccount(first);
		// Linking runs off the main thread, so the status is polled for up to 10 seconds while the
		// main looper idles.
		assertTrue(Screens.idleUntil(() -> status(first).equals(linkedStatus), 10));
		// The picked account is stored under hactr, and the second screen shows the linked state
		// from it without another pick.
		assertEquals("me@example.org", prefs().getString("hactr", ""));
		first.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

		SafeboxAuthGoogledriveActivity second = Robolectric.buildActivity(SafeboxAuthGoogledriveActivity.class, action(0)).setup().get();
		assertTrue(Screens.idleUntil(() -> status(second).equals(linkedStatus), 10));
		second.findViewById(R.id.unlink_button).performClick();
		// Unlinking empties hactr at once, with no wait needed.
		assertEquals("", prefs().getString("hactr", ""));
		second.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

		// hactr is already empty when this screen opens, so pressing OK changes nothing and the
		// result is RESULT_CANCELED.
		SafeboxAuthGoogledriveActivity third = Robolectric.buildActivity(SafeboxAuthGoogledriveActivity.class, action(0)).setup().get();
		third.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(third).getResultCode());
	}

	/**
	 * Links and unlinks from the settings screen's top bar, then reopens with hactr already set,
	 * so linking starts on its own and the Start button appears once linked.
	 */
	@Test
	public void settingsScreenLinksUnlinksAndItsStartButtonLists() throws Exception {
		// One known file under mySafeboxPro gives the Start listing a fixed expected answer.
		new File(drive, "mySafeboxPro").mkdirs();
		Files.write(new File(drive, "mySafeboxPro/a.txt").toPath(), new byte[] {1});
		SafeboxGoogleDriveActivity activity = Robolectric.buildActivity(SafeboxGoogleDriveActivity.class, action(0)).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.link_button).getVisibility());
		pickAccount(activity);
		assertTrue(Screens.idleUntil(() -> status(activity).equals(linkedStatus), 10));
		activity.findViewById(R.id.topbar_unlink_button).performClick();
		assertEquals(activity.getString(R.string.google_drive_not_connected), status(activity));
		assertEquals("", prefs().getString("hactr", ""));

		prefs().edit().putString("hactr", "me@example.org").commit();
		// Only create() runs here, so the linking status can be read before idleUntil idles the
		// looper and the background link completes.
		SafeboxGoogleDriveActivity linked = Robolectric.buildActivity(SafeboxGoogleDriveActivity.class, action(0)).create().get();
		assertEquals(linked.getString(R.string.google_drive_linking), status(linked));
		assertTrue(Screens.idleUntil(() -> status(linked).equals(linkedStatus), 10));
		assertEquals(View.VISIBLE, linked.findViewById(R.id.start_button).getVisibility());
		linked.findViewById(R.id.start_button).performClick();
		assertTrue(Screens.idleUntil(linked::isFinishing, 10));
		// Start finishes the screen with paths relative to mySafeboxPro, each beginning with a
		// slash.
		assertEquals(Arrays.asList("/a.txt"), shadowOf(linked).getResultIntent().getStringArrayListExtra("contents"));
	}

	private static SafeboxGoogleDriveActivity runToTheEnd(Intent intent) throws Exception {
		return runToTheEnd(intent, "me@example.org");
	}

	/**
	 * Stores the account under hactr before building, because the screen reads it when it starts.
	 * An empty account makes the listing finish with RESULT_CANCELED and no result intent. Waits
	 * up to 20 seconds for the activity to finish.
	 */
	private static SafeboxGoogleDriveActivity runToTheEnd(Intent intent, String account) throws Exception {
		prefs().edit().putString("hactr", account).commit();
		SafeboxGoogleDriveActivity activity = Robolectric.buildActivity(SafeboxGoogleDriveActivity.class, intent).setup().get();
		assertTrue(Screens.idleUntil(activity::isFinishing, 20));
		return activity;
	}

	/**
	 * A missing mySafeboxPro still gives RESULT_OK with an empty list. Nested files inside the
	 * folder are listed, and elsewhere.txt outside it is not.
	 */
	@Test
	public void listingFindsEveryFileAndNothingWithoutTheFolder() throws Exception {
		SafeboxGoogleDriveActivity empty = runToTheEnd(action(1));
		assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
		assertTrue(shadowOf(empty).getResultIntent().getStringArrayListExtra("contents").isEmpty());

		new File(drive, "mySafeboxPro/a/b").mkdirs();
		Files.write(new File(drive, "mySafeboxPro/a/b/c.txt").toPath(), new byte[] {1});
		Files.write(new File(drive, "mySafeboxPro/top.txt").toPath(), new byte[] {2});
		Files.write(new File(drive, "elsewhere.txt").toPath(), new byte[] {3});
		SafeboxGoogleDriveActivity listing = runToTheEnd(action(1));
		List<String> contents = shadowOf(listing).getResultIntent().getStringArrayListExtra("contents");
		// Sorted so the check does not depend on the order the drive returns files in.
		Collections.sort(contents);
		assertEquals(Arrays.asList("/a/b/c.txt", "/top.txt"), contents);

		SafeboxGoogleDriveActivity notLinked = runToTheEnd(action(1), "");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(notLinked).getResultCode());
		assertTrue(shadowOf(notLinked).getResultIntent() == null);
	}

	/**
	 * Uses three runs against one drive. The first upload creates mySafeboxPro and its subfolders.
	 * The second deletes a file and a whole folder, overwrites the upload and downloads into
	 * local. The third asks for a file the drive does not have.
	 */
	@Test
	public void exchangeCreatesTheFolderAndChangesDriveAndLocalFiles() throws Exception {
		File local = Files.createTempDirectory("local").toFile();
		new File(local, "up/deep").mkdirs();
		Files.write(new File(local, "up/deep/n.bin").toPath(), new byte[] {1, 2, 3});
		// Upload and download entries have the form localRoot;/relative/path, so this names
		// local/up/deep/n.bin and the drive copy mySafeboxPro/up/deep/n.bin.
		SafeboxGoogleDriveActivity first = runToTheEnd(action(2)
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(local + ";/up/deep/n.bin"))));
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		File remote = new File(drive, "mySafeboxPro");
		assertTrue(Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(remote, "up/deep/n.bin").toPath())));

		new File(remote, "old/sub").mkdirs();
		Files.write(new File(remote, "old/sub/x").toPath(), new byte[] {4});
		Files.write(new File(remote, "gone.txt").toPath(), new byte[] {5});
		new File(remote, "in").mkdirs();
		Files.write(new File(remote, "in/get.bin").toPath(), new byte[] {6, 7});
		Files.write(new File(local, "up/deep/n.bin").toPath(), new byte[] {8});
		// The /../x download would resolve to x beside local. The run still ends RESULT_OK, and
		// that file is never written.
		SafeboxGoogleDriveActivity second = runToTheEnd(action(2)
				.putStringArrayListExtra("delete", new ArrayList<>(Arrays.asList("/gone.txt", "/old")))
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(local + ";/up/deep/n.bin")))
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/in/get.bin", local + ";/../x"))));
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		// progress is a static field of the screen, so it can still be read after the activity has
		// finished; the last phase it shows is the download.
		assertEquals(second.getString(R.string.download_in_progress), SafeboxGoogleDriveActivity.progress.progressTitle.getText().toString());
		assertFalse(new File(remote, "gone.txt").exists());
		assertFalse(new File(remote, "old").exists());
		assertTrue(Arrays.equals(new byte[] {8}, Files.readAllBytes(new File(remote, "up/deep/n.bin").toPath())));
		assertTrue(Arrays.equals(new byte[] {6, 7}, Files.readAllBytes(new File(local, "in/get.bin").toPath())));
		assertFalse(new File(local.getParentFile(), "x").exists());

		Files.write(new File(local, "in/kept.bin").toPath(), new byte[] {9});
		SafeboxGoogleDriveActivity notOnDrive = runToTheEnd(action(2)
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/in/kept.bin"))));
		// A file missing on the drive ends with result code 1, and the existing local file keeps
		// its content. The in folder still holds only get.bin and kept.bin, so nothing partial is
		// left.
		assertEquals(1, shadowOf(notOnDrive).getResultCode());
		assertTrue(Arrays.equals(new byte[] {9}, Files.readAllBytes(new File(local, "in/kept.bin").toPath())));
		assertEquals(2, new File(local, "in").list().length);
	}
}
