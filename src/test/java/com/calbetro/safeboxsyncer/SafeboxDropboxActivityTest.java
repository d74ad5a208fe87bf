/*
 * Tests the Dropbox link screen (SafeboxAuthDropboxActivity) and the Dropbox settings and transfer
 * screen (SafeboxDropboxActivity) under Robolectric, with safebox.dropbox.root set to a fresh
 * temporary folder that the tests fill and inspect as the remote side. The link state lives in the
 * default shared preferences under dbb and dba: link writes both directly, while
 * linkThroughTheLogin clicks Link and then pauses and resumes the screen, which is enough here for
 * the link to complete. The exchange test collects AsyncTask work in a list through
 * ShadowPausedAsyncTask, so the busy screen can be checked before that work runs.
 */
package com.calbetro.safeboxsyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calbetro.safeboxsyncer.dropbox.SafeboxAuthDropboxActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SafeboxDropboxActivityTest {
	private File dropbox;
	/**
	 * Once linked the account name shown is the user.name system property, e.g. "<linked
	 * text>\n(alice)" when the tests run as alice.
	 */
	private final String linkedStatus = RuntimeEnvironment.getApplication().getString(R.string.dropbox_liked) + "\n("
			+ System.getProperty("user.name") + ")";

	@Before
	public void useLocalDropbox() throws Exception {
		dropbox = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("safebox.dropbox.root", dropbox.getPath());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void link() {
		// Writes the two values linking leaves behind; "oauth2:" under dbb matches what
		// linkThroughTheLogin asserts after a real link.
		prefs().edit().putString("dbb", "oauth2:").putString("dba", "token").commit();
	}

	private static Intent action(int action) {
		// Same action numbers as the other screen tests (0 settings, 1 listing, 2 exchange); theme
		// 2 is used here, and dir "" is the top folder.
		return new Intent().putExtra("action", action).putExtra("theme", 2).putExtra("language", "en").putExtra("dir", "");
	}

	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.connect_status)).getText().toString();
	}

	private void linkThroughTheLogin(ActivityController<? extends Activity> controller) throws Exception {
		Activity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.link_button).getVisibility());
		activity.findViewById(R.id.link_button).performClick();
		// Right after the click, before the screen comes back to the foreground, the status shows
		// the linking text.
		assertEquals(activity.getString(R.string.dropbox_linking), status(activity));
		// Pausing and resuming the screen is what lets it finish linking; the linked status then
		// has to appear within 10 seconds.
		controller.pause().resume();
		assertTrue(Screens.idleUntil(() -> status(activity).equals(linkedStatus), 10));
		assertEquals("oauth2:", prefs().getString("dbb", null));
	}

	/**
	 * As for the other link screen, RESULT_OK comes only when the state changed: linked from
	 * unlinked, then unlinked from linked; the third screen opens and closes unlinked and so gets
	 * RESULT_CANCELED.
	 */
	@Test
	public void linkScreenLinksUnlinksAndReportsOnlyAChangedState() throws Exception {
		ActivityController<SafeboxAuthDropboxActivity> first = Robolectric.buildActivity(SafeboxAuthDropboxActivity.class, action(0)).setup();
		linkThroughTheLogin(first);
		first.get().findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());

		SafeboxAuthDropboxActivity second = Robolectric.buildActivity(SafeboxAuthDropboxActivity.class, action(0)).setup().get();
		assertTrue(Screens.idleUntil(() -> status(second).equals(linkedStatus), 10));
		second.findViewById(R.id.unlink_button).performClick();
		// Unlink clears dba in the preferences at once, before the screen is closed.
		assertNull(prefs().getString("dba", null));
		assertEquals(second.getString(R.string.dropbox_not_liked), status(second));
		second.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

		SafeboxAuthDropboxActivity third = Robolectric.buildActivity(SafeboxAuthDropboxActivity.class, action(0)).setup().get();
		third.findViewById(R.id.ok_button).performClick();
		// OK on an unchanged state still finishes the screen, only with RESULT_CANCELED.
		assertTrue(third.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(third).getResultCode());
	}

	@Test
	public void settingsScreenLinksUnlinksAndItsStartButtonLists() throws Exception {
		// Files sit straight under the root folder here, and the listing reports them from the
		// root as "/a.txt".
		Files.write(new File(dropbox, "a.txt").toPath(), new byte[] {1});
		ActivityController<SafeboxDropboxActivity> controller = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(0)).setup();
		SafeboxDropboxActivity activity = controller.get();
		linkThroughTheLogin(controller);
		activity.findViewById(R.id.topbar_unlink_button).performClick();
		assertEquals(activity.getString(R.string.dropbox_not_liked), status(activity));
		assertNull(prefs().getString("dba", null));

		link();
		SafeboxDropboxActivity linked = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(0)).setup().get();
		// With link values already saved, the settings screen opens linked and shows Start without
		// any login.
		assertEquals(View.VISIBLE, linked.findViewById(R.id.start_button).getVisibility());
		linked.findViewById(R.id.start_button).performClick();
		assertTrue(Screens.idleUntil(linked::isFinishing, 10));
		assertEquals(Arrays.asList("/a.txt"), shadowOf(linked).getResultIntent().getStringArrayListExtra("contents"));
	}

	@Test
	public void listingReturnsEveryFileUnderTheFolderAndNothingForAMissingOne() throws Exception {
		new File(dropbox, "docs/deep").mkdirs();
		Files.write(new File(dropbox, "docs/a.txt").toPath(), new byte[] {1});
		Files.write(new File(dropbox, "docs/deep/b.txt").toPath(), new byte[] {2});
		Files.write(new File(dropbox, "other.txt").toPath(), new byte[] {3});

		// An unlinked screen asked for a listing waits for the user: after Link and the resume it
		// runs the listing of "/docs" by itself and finishes.
		ActivityController<SafeboxDropboxActivity> notLinked = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(1).putExtra("dir", "/docs")).setup();
		notLinked.get().findViewById(R.id.link_button).performClick();
		notLinked.pause().resume();
		SafeboxDropboxActivity activity = notLinked.get();
		assertTrue(Screens.idleUntil(activity::isFinishing, 10));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<String> contents = shadowOf(activity).getResultIntent().getStringArrayListExtra("contents");
		Collections.sort(contents);
		// other.txt lies outside "/docs", and files in nested folders are listed with their full
		// paths.
		assertEquals(Arrays.asList("/docs/a.txt", "/docs/deep/b.txt"), contents);

		// A folder that does not exist still gives RESULT_OK, with an empty "contents" list
		// instead of an error.
		SafeboxDropboxActivity missing = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(1).putExtra("dir", "/none")).setup().get();
		assertTrue(Screens.idleUntil(missing::isFinishing, 10));
		assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());
		assertTrue(shadowOf(missing).getResultIntent().getStringArrayListExtra("contents").isEmpty());

		// A dir that names a file lists just that file, and listing leaves the file in place.
		SafeboxDropboxActivity oneFile = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(1).putExtra("dir", "/docs/a.txt")).setup().get();
		assertTrue(Screens.idleUntil(oneFile::isFinishing, 10));
		assertEquals(Arrays.asList("/docs/a.txt"), shadowOf(oneFile).getResultIntent().getStringArrayListExtra("contents"));
		assertTrue(new File(dropbox, "docs/a.txt").exists());
	}

	@Test
	public void exchangeIgnoresBackWhileBusyAndReportsAFailedItem() throws Exception {
		link();
		new File(dropbox, "old/sub").mkdirs();
		Files.write(new File(dropbox, "old/sub/x").toPath(), new byte[] {1});
		new File(dropbox, "down").mkdirs();
		Files.write(new File(dropbox, "down/remote.bin").toPath(), new byte[] {4, 5, 6});
		File local = Files.createTempDirectory("local").toFile();
		byte[] upload = new byte[30000];
		// A fixed seed gives the same 30000 bytes on every run, so the upload can be compared byte
		// for byte.
		new java.util.Random(2).nextBytes(upload);
		new File(local, "up").mkdirs();
		Files.write(new File(local, "up/u.bin").toPath(), upload);

		List<Runnable> queued = new ArrayList<>();
		// AsyncTasks are collected instead of run, so the exchange stays busy: Back is ignored and
		// the progress layout stays visible until the collected work is run below.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Intent intent = action(2).putStringArrayListExtra("delete", new ArrayList<>(Arrays.asList("/old")))
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(local + ";/up/u.bin")))
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/down/remote.bin")));
		SafeboxDropboxActivity activity = Robolectric.buildActivity(SafeboxDropboxActivity.class, intent).setup().get();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
		// Running the collected tasks carries out the exchange; the screen then has to finish
		// within 10 seconds.
		queued.forEach(Runnable::run);
		assertTrue(Screens.idleUntil(activity::isFinishing, 10));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// A successful exchange puts no errMsg into the result.
		assertNull(shadowOf(activity).getResultIntent().getStringExtra("errMsg"));
		// viewHolder is read through the class after the activity finished; the download text is
		// the last title the exchange set.
		assertEquals(activity.getString(R.string.download_in_progress), SafeboxDropboxActivity.viewHolder.titleText.getText().toString());
		assertFalse(new File(dropbox, "old").exists());
		assertTrue(Arrays.equals(upload, Files.readAllBytes(new File(dropbox, "up/u.bin").toPath())));
		assertTrue(Arrays.equals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(local, "down/remote.bin").toPath())));

		// From here on AsyncTasks run at once again, so the next two screens work without the
		// collected list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SafeboxDropboxActivity failing = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(2)
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(local + ";/missing.bin")))).setup().get();
		assertTrue(Screens.idleUntil(failing::isFinishing, 10));
		// An upload whose local file does not exist ends with result code 1 and errMsg "File Not
		// Found".
		assertEquals(1, shadowOf(failing).getResultCode());
		assertEquals("File Not Found", shadowOf(failing).getResultIntent().getStringExtra("errMsg"));

		// kept.bin exists only on the local side, so the download below fails; the local file has
		// to keep its one byte and no kept.bin.part may remain beside it.
		Files.write(new File(local, "kept.bin").toPath(), new byte[] {7});
		SafeboxDropboxActivity notThere = Robolectric.buildActivity(SafeboxDropboxActivity.class, action(2)
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/kept.bin")))).setup().get();
		assertTrue(Screens.idleUntil(notThere::isFinishing, 10));
		assertEquals(1, shadowOf(notThere).getResultCode());
		assertTrue(Arrays.equals(new byte[] {7}, Files.readAllBytes(new File(local, "kept.bin").toPath())));
		assertFalse(new File(local, "kept.bin.part").exists());
	}
}
