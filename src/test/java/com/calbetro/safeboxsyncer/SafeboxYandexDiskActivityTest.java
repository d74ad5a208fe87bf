/*
 * Runs the Yandex Disk OAuth return screen and the Yandex Disk exchange screen under Robolectric
 * against a WebDavServer that serves a temporary directory. The server accepts secret-token, which
 * is also stored under pdhf before each test. Listing and exchange tests build the screen from
 * action(), wait for it to finish, then check the result code, the contents extra and the files on
 * both sides. For replies that server never gives, safebox.webdav.url is pointed at
 * Screens.answerInTurn, which plays back raw HTTP responses, one per connection.
 */
package com.calbetro.safeboxsyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.calbetro.safeboxsyncer.yandexdisk.SafeboxYandexDiskAuthActivity;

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

import servers.WebDavServer;

@RunWith(RobolectricTestRunner.class)
public class SafeboxYandexDiskActivityTest {
	private File disk;
	private WebDavServer server;

	@Before
	public void startServer() throws Exception {
		disk = Files.createTempDirectory("disk").toFile();
		// Port 0 takes a free port, which getPort reads back for the property below.
		server = new WebDavServer(disk, 0, "secret-token");
		System.setProperty("safebox.webdav.url", "http://127.0.0.1:" + server.getPort());
		// The same token the server was given, so requests from the screen are accepted.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pdhf", "secret-token").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Intent action(int action) {
		return new Intent().putExtra("action", action).putExtra("theme", 1).putExtra("language", "en").putExtra("dir", "");
	}

	/**
	 * Builds and fully starts the screen, then waits up to 20 seconds for it to finish on its own.
	 */
	private static SafeboxYandexDiskActivity runToTheEnd(Intent intent) throws Exception {
		SafeboxYandexDiskActivity activity = Robolectric.buildActivity(SafeboxYandexDiskActivity.class, intent).setup().get();
		assertTrue(Screens.idleUntil(activity::isFinishing, 20));
		return activity;
	}

	@Test
	public void oauthReturnStoresTheTokenOrWarnsAndFinishesAfterOk() {
		// The token comes in the URI fragment, and state carries a value and a language separated
		// by a colon. For 2:de the test expects German and Theme_Dark.
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("safebox://yandexdisk#access_token=new-token&state=2:de"));
		Activity stored = Robolectric.buildActivity(SafeboxYandexDiskAuthActivity.class, back).setup().get();
		assertEquals("new-token", PreferenceManager.getDefaultSharedPreferences(stored).getString("pdhf", null));
		assertEquals("de", stored.getResources().getConfiguration().locale.getLanguage());
		assertEquals(R.style.Theme_Dark, (int) shadowOf(stored).callGetThemeResId());
		// The screen does not finish until the popup's OK is clicked.
		assertEquals(stored.getString(R.string.yandexdisk_oauth_success_message), Screens.popupMessage());
		Screens.clickPopupOk();
		assertTrue(stored.isFinishing());

		// An error in the fragment stores nothing, so pdhf still holds the token from the previous
		// return after the warning.
		Intent refused = new Intent(Intent.ACTION_VIEW, Uri.parse("safebox://yandexdisk#error=access_denied&state=1:en"));
		Activity warned = Robolectric.buildActivity(SafeboxYandexDiskAuthActivity.class, refused).setup().get();
		assertEquals(warned.getString(R.string.yandexdisk_oauth_unsuccess_message), Screens.popupMessage());
		assertEquals("new-token", PreferenceManager.getDefaultSharedPreferences(warned).getString("pdhf", null));
		Screens.clickPopupOk();
		assertTrue(warned.isFinishing());
	}

	@Test
	public void listingReturnsEveryFileUnderTheFolderAndNothingForAMissingOne() throws Exception {
		// The folder does not exist yet; this counts as an empty listing with RESULT_OK, not a
		// failure.
		SafeboxYandexDiskActivity missing = runToTheEnd(action(1));
		assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());
		assertTrue(shadowOf(missing).getResultIntent().getStringArrayListExtra("contents").isEmpty());

		new File(disk, "mySafeboxPro/a/b").mkdirs();
		Files.write(new File(disk, "mySafeboxPro/a/b/c.txt").toPath(), new byte[] {1});
		Files.write(new File(disk, "mySafeboxPro/top.txt").toPath(), new byte[] {2});
		Files.write(new File(disk, "other.txt").toPath(), new byte[] {3});
		SafeboxYandexDiskActivity listing = runToTheEnd(action(1));
		List<String> contents = shadowOf(listing).getResultIntent().getStringArrayListExtra("contents");
		Collections.sort(contents);
		assertEquals(Arrays.asList("/a/b/c.txt", "/top.txt"), contents);

		// The first connection gets a multistatus naming mySafeboxPro and its sub folder, and the
		// next gets a 503. A failed request partway through the listing ends the screen with no
		// result intent. Content-Length uses the string length, which equals the byte count
		// because the text is ASCII.
		String folder = "<d:multistatus><d:response><d:href>/mySafeboxPro/</d:href></d:response><d:response><d:href>/mySafeboxPro/sub/</d:href></d:response></d:multistatus>";
		System.setProperty("safebox.webdav.url", Screens.answerInTurn("HTTP/1.1 207 Multi-Status\r\nConnection: close\r\nContent-Length: " + folder.length() + "\r\n\r\n" + folder,
				"HTTP/1.1 503 Service Unavailable\r\nConnection: close\r\nContent-Length: 0\r\n\r\n"));
		assertEquals(null, shadowOf(runToTheEnd(action(1))).getResultIntent());
	}

	@Test
	public void exchangeChangesTheServerAndLocalFilesAndRefusesATargetOutsideTheFolder() throws Exception {
		File remote = new File(disk, "mySafeboxPro");
		new File(remote, "old/sub").mkdirs();
		new File(remote, "in").mkdirs();
		Files.write(new File(remote, "old/sub/x").toPath(), new byte[] {1});
		Files.write(new File(remote, "gone.txt").toPath(), new byte[] {2});
		Files.write(new File(remote, "in/get.bin").toPath(), new byte[] {3, 4});
		File local = Files.createTempDirectory("local").toFile();
		new File(local, "up/deep").mkdirs();
		// 50000 random bytes from a fixed seed, so the content is the same on every run and the
		// server copy can be compared byte for byte.
		byte[] upload = new byte[50000];
		new java.util.Random(3).nextBytes(upload);
		Files.write(new File(local, "up/deep/n.bin").toPath(), upload);

		SafeboxYandexDiskActivity exchange = runToTheEnd(action(2)
				.putStringArrayListExtra("delete", new ArrayList<>(Arrays.asList("/gone.txt", "/old")))
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(local + ";/up/deep/n.bin")))
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/in/get.bin"))));
		assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
		assertEquals(exchange.getString(R.string.download_in_progress), SafeboxYandexDiskActivity.progressViews.statusText.getText().toString());
		assertFalse(new File(remote, "gone.txt").exists());
		assertFalse(new File(remote, "old").exists());
		assertTrue(Arrays.equals(upload, Files.readAllBytes(new File(remote, "up/deep/n.bin").toPath())));
		assertTrue(Arrays.equals(new byte[] {3, 4}, Files.readAllBytes(new File(local, "in/get.bin").toPath())));

		// A download path that climbs out of local with /.. ends with result code 1 and writes
		// nothing in local's parent.
		SafeboxYandexDiskActivity outside = runToTheEnd(action(2)
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/../in/get.bin"))));
		assertEquals(1, shadowOf(outside).getResultCode());
		assertFalse(new File(local.getParentFile(), "in/get.bin").exists());

		Intent getAgain = action(2).putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(local + ";/in/get.bin")));
		// This response declares Content-Length 10 but sends only 3 bytes before closing. The
		// result is code 1, get.bin keeps its old bytes, and the in folder gains no extra file.
		System.setProperty("safebox.webdav.url", Screens.answerInTurn("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nnew"));
		assertEquals(1, shadowOf(runToTheEnd(getAgain)).getResultCode());
		assertTrue(Arrays.equals(new byte[] {3, 4}, Files.readAllBytes(new File(local, "in/get.bin").toPath())));
		assertEquals(1, new File(local, "in").list().length);
		// One 3-byte chunk followed by the closing 0 chunk makes a complete body, so get.bin
		// becomes new and the run ends RESULT_OK.
		System.setProperty("safebox.webdav.url", Screens.answerInTurn("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nnew\r\n0\r\n\r\n"));
		assertEquals(Activity.RESULT_OK, shadowOf(runToTheEnd(getAgain)).getResultCode());
		assertEquals("new", new String(Files.readAllBytes(new File(local, "in/get.bin").toPath())));
	}
}
