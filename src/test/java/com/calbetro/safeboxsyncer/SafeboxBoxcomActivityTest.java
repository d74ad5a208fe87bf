/*
 * Tests the Box link screen (SafeboxAuthBoxcomActivity) and the Box settings and transfer screen
 * (SafeboxBoxcomActivity) under Robolectric against a local BoxServer that serves a temporary
 * folder as the account of tester@box. Each test starts a fresh server and points the app at it
 * through the safebox.box.url system property. The login is played by clicking Link, catching the
 * OAuthActivity the screen starts for a result, and handing its result, or a cancel, back to the
 * waiting screen. A linked state either comes from that flow or is stored directly through
 * BoxcomProvider, which the tests also read to check whether a token exists.
 */
package com.calbetro.safeboxsyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.calbetro.safeboxsyncer.boxcom.BoxcomProvider;
import com.calbetro.safeboxsyncer.boxcom.SafeboxAuthBoxcomActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import servers.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class SafeboxBoxcomActivityTest {
	private File box;
	private BoxServer server;
	/**
	 * Built on the same application the activities run in, so the tests can see the tokens the
	 * screens save or clear, as the assertions on getAuthToken rely on.
	 */
	private final BoxcomProvider provider = new BoxcomProvider(RuntimeEnvironment.getApplication());
	/**
	 * Status shown once linked: the linked string, a newline, then the account name in
	 * parentheses, giving "<linked text>\n(tester@box)".
	 */
	private final String linkedStatus = RuntimeEnvironment.getApplication().getString(R.string.boxcom_liked) + "\n(tester@box)";

	@Before
	public void startServer() throws Exception {
		box = Files.createTempDirectory("box").toFile();
		// The server is created on port 0 and the real port is read back with getPort, so the URL
		// below always matches the running server.
		server = new BoxServer(box, 0, "tester@box");
		System.setProperty("safebox.box.url", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void storeToken() throws Exception {
		// Gives a linked state without playing the login: an OAuth token built from fixed values
		// by the client's OAuth manager is saved through the provider.
		provider.saveAuthToken(new BoxAndroidClient("id", "secret", null, null, null).getOAuthManager().createOAuth("code", "id", "secret", null));
	}

	/**
	 * The tests use action 0 for the settings screen, 1 for a listing and 2 for an exchange; theme
	 * and language stay fixed, and dir "" is the top of the app folder.
	 */
	private static Intent action(int action) {
		return new Intent().putExtra("action", action).putExtra("theme", 1).putExtra("language", "en").putExtra("dir", "");
	}

	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.connect_status)).getText().toString();
	}

	/** Clicks Link and plays the login screen (the user confirming, or cancelling with Back). */
	private static void login(ActivityController<? extends Activity> controller, boolean confirm) throws Exception {
		Activity activity = controller.get();
		activity.findViewById(R.id.link_button).performClick();
		// The screen must have started the login for a result with request code 0; pausing it
		// afterwards matches the screen going to the background while the login is shown.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		controller.pause();
		if (confirm) {
			// setup runs the login screen through its whole start; it has to finish within 10
			// seconds, and its result code and intent are passed back to the first screen
			// unchanged.
			Activity login = Robolectric.buildActivity(OAuthActivity.class, started.intent).setup().get();
			assertTrue(Screens.idleUntil(login::isFinishing, 10));
			shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		} else {
			// A cancel, as Back would give, arrives as RESULT_CANCELED with no data.
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		}
		// The screen handles the delivered result, and updates its status, only once it is
		// resumed.
		controller.resume();
	}

	/**
	 * A link screen ends with RESULT_OK only when the link state differs from the one it opened
	 * with: the first screen opens unlinked and ends linked, the second opens linked and ends
	 * unlinked, and the third opens unlinked and is closed unchanged, so it reports
	 * RESULT_CANCELED.
	 */
	@Test
	public void linkScreenLinksThroughTheLoginAndReportsOnlyAChangedState() throws Exception {
		ActivityController<SafeboxAuthBoxcomActivity> first = Robolectric.buildActivity(SafeboxAuthBoxcomActivity.class, action(0)).setup();
		assertEquals(first.get().getString(R.string.boxcom_not_liked), status(first.get()));
		login(first, false);
		// After a cancelled login the status stays at not linked.
		assertEquals(first.get().getString(R.string.boxcom_not_liked), status(first.get()));
		login(first, true);
		// The link completes after the login result has been handled, so the status is polled for
		// up to 10 seconds instead of being read once.
		assertTrue(Screens.idleUntil(() -> status(first.get()).equals(linkedStatus), 10));
		assertNotNull(provider.getAuthToken());
		first.get().findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());

		SafeboxAuthBoxcomActivity second = Robolectric.buildActivity(SafeboxAuthBoxcomActivity.class, action(0)).setup().get();
		assertTrue(Screens.idleUntil(() -> status(second).equals(linkedStatus), 10));
		second.findViewById(R.id.unlink_button).performClick();
		assertNull(provider.getAuthToken());
		// Link is clicked again but no login result ever arrives; Back still gives RESULT_OK
		// because the token was already removed by Unlink.
		second.findViewById(R.id.link_button).performClick();
		second.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

		SafeboxAuthBoxcomActivity third = Robolectric.buildActivity(SafeboxAuthBoxcomActivity.class, action(0)).setup().get();
		third.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(third).getResultCode());
	}

	@Test
	public void settingsScreenLinksUnlinksAndItsStartButtonLists() throws Exception {
		// Files go inside mySafeboxPro because listings cover only that folder of the account, as
		// the next test shows with outside.txt.
		new File(box, "mySafeboxPro").mkdirs();
		Files.write(new File(box, "mySafeboxPro/a.txt").toPath(), new byte[] {1});
		ActivityController<SafeboxBoxcomActivity> controller = Robolectric.buildActivity(SafeboxBoxcomActivity.class, action(0)).setup();
		SafeboxBoxcomActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.link_button).getVisibility());
		login(controller, false);
		assertEquals(activity.getString(R.string.boxcom_not_liked), status(activity));
		login(controller, true);
		assertTrue(Screens.idleUntil(() -> status(activity).equals(linkedStatus), 10));
		// Unlinking from the top bar removes the stored token at once and resets the status
		// without closing the screen.
		activity.findViewById(R.id.topbar_unlink_button).performClick();
		assertEquals(activity.getString(R.string.boxcom_not_liked), status(activity));
		assertNull(provider.getAuthToken());

		storeToken();
		SafeboxBoxcomActivity linked = Robolectric.buildActivity(SafeboxBoxcomActivity.class, action(0)).setup().get();
		assertTrue(Screens.idleUntil(() -> status(linked).equals(linkedStatus), 10));
		// Start on a linked settings screen runs a listing of the whole app folder and finishes
		// with the paths under "contents", each beginning with "/".
		linked.findViewById(R.id.start_button).performClick();
		assertTrue(Screens.idleUntil(linked::isFinishing, 10));
		assertEquals(Arrays.asList("/a.txt"), shadowOf(linked).getResultIntent().getStringArrayListExtra("contents"));
	}

	/**
	 * The job named by the intent's action starts without any click; the activity has to finish
	 * within 20 seconds, and the finished activity is returned for its result.
	 */
	private static SafeboxBoxcomActivity runToTheEnd(Intent intent) throws Exception {
		SafeboxBoxcomActivity activity = Robolectric.buildActivity(SafeboxBoxcomActivity.class, intent).setup().get();
		assertTrue(Screens.idleUntil(activity::isFinishing, 20));
		return activity;
	}

	@Test
	public void listingThenExchangeChangesTheServerAndLocalFiles() throws Exception {
		storeToken();
		File remote = new File(box, "mySafeboxPro");
		new File(remote, "docs/deep").mkdirs();
		new File(remote, "old/sub").mkdirs();
		Files.write(new File(remote, "docs/a.txt").toPath(), new byte[] {1});
		Files.write(new File(remote, "docs/deep/b.bin").toPath(), new byte[] {2, 3});
		Files.write(new File(remote, "old/sub/x").toPath(), new byte[] {4});
		Files.write(new File(remote, "gone.txt").toPath(), new byte[] {5});
		Files.write(new File(remote, "old.txt").toPath(), new byte[] {12});
		// outside.txt sits beside mySafeboxPro, so it must be missing from the listing below.
		Files.write(new File(box, "outside.txt").toPath(), new byte[] {6});

		SafeboxBoxcomActivity listing = runToTheEnd(action(1));
		assertEquals(Activity.RESULT_OK, shadowOf(listing).getResultCode());
		List<String> contents = shadowOf(listing).getResultIntent().getStringArrayListExtra("contents");
		// The listing order is not relied on, so both lists are sorted before comparing.
		Collections.sort(contents);
		assertEquals(Arrays.asList("/docs/a.txt", "/docs/deep/b.bin", "/gone.txt", "/old.txt", "/old/sub/x"), contents);
		// dir "/" has to list the same files as dir "", so either form names the top of the app
		// folder.
		List<String> fromRoot = shadowOf(runToTheEnd(action(1).putExtra("dir", "/"))).getResultIntent().getStringArrayListExtra("contents");
		Collections.sort(fromRoot);
		assertEquals(contents, fromRoot);

		File local = Files.createTempDirectory("local").toFile();
		new File(local, "new/deep").mkdirs();
		new File(local, "docs").mkdirs();
		Files.write(new File(local, "new/deep/n.bin").toPath(), new byte[] {7, 8, 9});
		Files.write(new File(local, "docs/a.txt").toPath(), new byte[] {10, 11});
		// Upload and download entries are a local base folder, a semicolon, then a path in the app
		// folder, as in "<local>;/docs/a.txt"; delete entries are app-folder paths alone.
		String localDir = local.getPath() + ";";
		// Deleting "/old" removes the folder with everything under it, the upload of docs/a.txt
		// replaces the existing remote file with the new bytes, and the downloads create local
		// folders such as docs/deep as needed.
		SafeboxBoxcomActivity exchange = runToTheEnd(action(2)
				.putStringArrayListExtra("delete", new ArrayList<>(Arrays.asList("/gone.txt", "/old")))
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(localDir + "/new/deep/n.bin", localDir + "/docs/a.txt")))
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(localDir + "/docs/deep/b.bin", localDir + "/old.txt"))));
		assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
		// progressViews is read through the class after the activity finished, and its title is
		// left at the download text because downloads are the last step shown.
		assertEquals(exchange.getString(R.string.download_in_progress), SafeboxBoxcomActivity.progressViews.progressTitle.getText().toString());
		assertFalse(new File(remote, "gone.txt").exists());
		assertFalse(new File(remote, "old").exists());
		assertTrue(Arrays.equals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(remote, "new/deep/n.bin").toPath())));
		assertTrue(Arrays.equals(new byte[] {10, 11}, Files.readAllBytes(new File(remote, "docs/a.txt").toPath())));
		assertTrue(Arrays.equals(new byte[] {2, 3}, Files.readAllBytes(new File(local, "docs/deep/b.bin").toPath())));
		assertTrue(Arrays.equals(new byte[] {12}, Files.readAllBytes(new File(local, "old.txt").toPath())));

		// A download of a path the server never held ends with result code 1, not RESULT_OK; a
		// delete of such a path below gives the same code.
		SafeboxBoxcomActivity unseen = runToTheEnd(action(2)
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(localDir + "/never/listed.txt"))));
		assertEquals(1, shadowOf(unseen).getResultCode());
		SafeboxBoxcomActivity unseenDelete = runToTheEnd(action(2)
				.putStringArrayListExtra("delete", new ArrayList<>(Arrays.asList("/never/listed.txt"))));
		assertEquals(1, shadowOf(unseenDelete).getResultCode());

		// The server is swapped for the stub whose URL Screens.answerInTurn returns, given two raw
		// HTTP responses: a JSON folder list naming mySafeboxPro with id 5, then a 503.
		// Content-Length uses folder.length(), which matches the byte count only because the JSON
		// is plain ASCII.
		String folder = "{\"total_count\":1,\"entries\":[{\"type\":\"folder\",\"id\":\"5\",\"name\":\"mySafeboxPro\"}]}";
		System.setProperty("safebox.box.url", Screens.answerInTurn("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: application/json\r\nContent-Length: " + folder.length() + "\r\n\r\n" + folder,
				"HTTP/1.1 503 Service Unavailable\r\nConnection: close\r\nContent-Length: 0\r\n\r\n"));
		// The token stored at the start is still in place, so the listing does run; it meets the
		// 503 and finishes without any result intent.
		assertNull(shadowOf(runToTheEnd(action(1))).getResultIntent());
	}
}
