package com.calbetro.safeboxsyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeboxFTPActivityTest {
	private LocalFtpServer server;

	@After
	public void stopServer() {
		// Null when the test started no server, or stopped it itself.
		if (server != null) {
			server.stop();
		}
	}

	private static SafeboxFTPActivity start(Intent intent) {
		// setup takes the screen through its whole start, so any job the intent names has already
		// begun when this returns.
		return Robolectric.buildActivity(SafeboxFTPActivity.class, intent).setup().get();
	}

	private static Intent action(int action) {
		// No dir extra here; listing tests add one themselves.
		return new Intent().putExtra("action", action).putExtra("theme", 1).putExtra("language", "en");
	}

	/** The settings as a user who has checked them once has them saved. */
	private void saveVerifiedSettings(String protocol) {
		// Values as the activity finds them after a passed check: ypsq true (a failed check leaves
		// it false, as the failure test asserts), then host, the server's port, "/", user,
		// password and the given protocol under the keys as they stand; "" is used for a plain
		// connection.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ypsq", true)
				.putString("degf", "127.0.0.1").putInt("kuhw", server.port).putString("hgqw", "/")
				.putString("posw", "user").putString("mjtx", "secret").putString("fdod", protocol).commit();
	}

	/**
	 * The form fields are members of the activity, so they are filled directly rather than through
	 * the views' ids.
	 */
	private static void fillForm(SafeboxFTPActivity activity, int port, String password) {
		activity.hostnameEdit.setText("127.0.0.1");
		activity.portEdit.setText(String.valueOf(port));
		activity.usernameEdit.setText("user");
		activity.passwordEdit.setText(password);
	}

	private static void checkAndWait(SafeboxFTPActivity activity) throws Exception {
		activity.findViewById(R.id.check_button).performClick();
		// Waits up to 30 seconds for either outcome, an error dialog or the sync section becoming
		// visible; the caller asserts which one it got.
		assertTrue(Screens.idleUntil(() -> Screens.popup() != null
				|| activity.findViewById(R.id.startsync_layout).getVisibility() == View.VISIBLE, 30));
	}

	@Test
	public void settingsFormStartsWithDefaultsAndTheEncryptionChoiceSetsThePort() {
		SafeboxFTPActivity activity = start(action(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_layout).getVisibility());
		// A new form defaults to port 21, folder "/" and passive mode.
		assertEquals("21", activity.portEdit.getText().toString());
		assertEquals("/", activity.ftpDirEdit.getText().toString());
		assertEquals(R.id.connection_mode_passive, activity.connectionMode.getCheckedRadioButtonId());
		activity.sslUsage.check(R.id.ssl_usage_tls);
		// Choosing TLS sets the port to 990, and choosing no encryption puts it back to 21.
		assertEquals("990", activity.portEdit.getText().toString());
		activity.sslUsage.check(R.id.ssl_usage_no);
		assertEquals("21", activity.portEdit.getText().toString());
	}

	@Test
	public void checkSavesVerifiedSettingsAndUnsetForgetsThePassword() throws Exception {
		server = new LocalFtpServer(false);
		SafeboxFTPActivity activity = start(action(0));
		fillForm(activity, server.port, "secret");
		checkAndWait(activity);
		assertTrue(new File(server.root, "mySafeboxPro").isDirectory());
		assertEquals("(user@127.0.0.1)", ((TextView) activity.findViewById(R.id.connect_status)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_layout).getVisibility());

		SafeboxFTPActivity again = start(action(0));
		// Saved checked settings make a new screen open on the sync section instead of the form.
		assertEquals(View.VISIBLE, again.findViewById(R.id.startsync_layout).getVisibility());
		again.findViewById(R.id.topbar_unset_button).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.settings_layout).getVisibility());

		// After unset, the host and port are still saved but the password is not, so the next
		// screen shows the form with an empty password.
		SafeboxFTPActivity third = start(action(0));
		assertEquals(View.VISIBLE, third.findViewById(R.id.settings_layout).getVisibility());
		assertEquals("127.0.0.1", third.hostnameEdit.getText().toString());
		assertEquals(String.valueOf(server.port), third.portEdit.getText().toString());
		assertEquals("", third.passwordEdit.getText().toString());
	}

	@Test
	public void checkFailuresShowTheStepsErrorAndReturnToTheForm() throws Exception {
		server = new LocalFtpServer(false);
		SafeboxFTPActivity activity = start(action(0));
		fillForm(activity, server.port, "wrong");
		checkAndWait(activity);
		// A wrong password gives the login error naming the user; after OK the form is visible
		// again.
		assertEquals(activity.getString(R.string.error_ftp_login, "user"), Screens.popupMessage());
		Screens.clickPopupOk();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_layout).getVisibility());

		// The port is kept and the server stopped so the next check is refused; clearing the field
		// stops @After from stopping the server twice.
		int closedPort = server.port;
		server.stop();
		server = null;
		fillForm(activity, closedPort, "secret");
		checkAndWait(activity);
		assertEquals(activity.getString(R.string.error_ftp_connection, "127.0.0.1", closedPort), Screens.popupMessage());
		Screens.clickPopupOk();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_layout).getVisibility());
		// Neither failed check marked the settings as checked.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ypsq", false));
	}

	@Test
	public void listingReturnsEveryFileUnderTheFolderRecursively() throws Exception {
		server = new LocalFtpServer(false);
		saveVerifiedSettings("");
		File base = new File(server.root, "mySafeboxPro/docs");
		new File(base, "deep/er").mkdirs();
		Files.write(new File(base, "a.txt").toPath(), new byte[] {1});
		Files.write(new File(base, "deep/er/b.bin").toPath(), new byte[] {2});

		// dir "docs" has no leading slash, and the paths come back in the same form, "docs/a.txt",
		// with nested folders walked down to "docs/deep/er/b.bin".
		SafeboxFTPActivity activity = start(action(1).putExtra("dir", "docs"));
		assertTrue(Screens.idleUntil(activity::isFinishing, 30));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<String> contents = shadowOf(activity).getResultIntent().getStringArrayListExtra("contents");
		Collections.sort(contents);
		assertEquals(Arrays.asList("docs/a.txt", "docs/deep/er/b.bin"), contents);

		SafeboxFTPActivity settings = start(action(0).putExtra("dir", ""));
		// Start on the settings screen lists from the top folder, which holds only the two files
		// put under docs.
		settings.findViewById(R.id.start_button).performClick();
		assertTrue(Screens.idleUntil(settings::isFinishing, 30));
		assertEquals(2, shadowOf(settings).getResultIntent().getStringArrayListExtra("contents").size());

		// Entering this folder makes LocalFtpServer drop the connection mid-walk; the screen then
		// shows an error dialog and does not finish.
		new File(base, "unreachable").mkdirs();
		SafeboxFTPActivity cut = start(action(1).putExtra("dir", "docs"));
		assertTrue(Screens.idleUntil(() -> Screens.popup() != null || cut.isFinishing(), 30));
		assertFalse(cut.isFinishing());
	}

	@Test
	public void exchangeDeletesUploadsAndDownloadsAndAFailedStepShowsItsError() throws Exception {
		server = new LocalFtpServer(false);
		saveVerifiedSettings("");
		File remote = new File(server.root, "mySafeboxPro");
		new File(remote, "old/sub").mkdirs();
		Files.write(new File(remote, "old/sub/x").toPath(), new byte[] {1});
		Files.write(new File(remote, "gone.txt").toPath(), new byte[] {1});
		new File(remote, "down").mkdirs();
		Files.write(new File(remote, "down/remote.bin").toPath(), new byte[] {7, 8, 9, 0, (byte) 255});
		File local = Files.createTempDirectory("local").toFile();
		new File(local, "up/in").mkdirs();
		byte[] upload = new byte[20000];
		new java.util.Random(1).nextBytes(upload);
		Files.write(new File(local, "up/in/u.bin").toPath(), upload);
		String localDir = local.getPath() + ";";

		// FTP paths are given without a leading slash, and each upload or download entry is the
		// local folder, a semicolon and the path.
		Intent intent = action(2).putStringArrayListExtra("delete", new ArrayList<>(Arrays.asList("old", "gone.txt")))
				.putStringArrayListExtra("upload", new ArrayList<>(Arrays.asList(localDir + "up/in/u.bin")))
				.putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(localDir + "down/remote.bin")));
		SafeboxFTPActivity activity = start(intent);
		assertTrue(Screens.idleUntil(activity::isFinishing, 30));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// progress is read through the class after the activity finished; its title is left at the
		// download text, the last step shown.
		assertEquals(activity.getString(R.string.download_in_progress), SafeboxFTPActivity.progress.progressTitle.getText().toString());
		assertFalse(new File(remote, "old").exists());
		assertFalse(new File(remote, "gone.txt").exists());
		assertTrue(Arrays.equals(upload, Files.readAllBytes(new File(remote, "up/in/u.bin").toPath())));
		assertTrue(Arrays.equals(new byte[] {7, 8, 9, 0, (byte) 255}, Files.readAllBytes(new File(local, "down/remote.bin").toPath())));

		// An upload whose local file is missing shows the upload error, and pressing OK on that
		// dialog finishes the screen.
		SafeboxFTPActivity failing = start(action(2).putStringArrayListExtra("upload",
				new ArrayList<>(Arrays.asList(localDir + "missing.bin"))));
		assertTrue(Screens.idleUntil(() -> Screens.popup() != null, 30));
		assertEquals(failing.getString(R.string.error_ftp_upload), Screens.popupMessage());
		Screens.clickPopupOk();
		assertTrue(failing.isFinishing());
		// kept.bin exists only locally, so its download fails; the file must keep its one byte,
		// and "down" must still hold just remote.bin and kept.bin, with no extra file left by the
		// failed transfer.
		Files.write(new File(local, "down/kept.bin").toPath(), new byte[] {3});
		start(action(2).putStringArrayListExtra("download", new ArrayList<>(Arrays.asList(localDir + "down/kept.bin"))));
		assertTrue(Screens.idleUntil(() -> Screens.popup() != null, 30));
		assertTrue(Arrays.equals(new byte[] {3}, Files.readAllBytes(new File(local, "down/kept.bin").toPath())));
		assertEquals(2, new File(local, "down").list().length);
	}

	@Test
	public void tlsChoiceWorksEndToEndWithExplicitTls() throws Exception {
		server = new LocalFtpServer(true);
		SafeboxFTPActivity activity = start(action(0));
		activity.sslUsage.check(R.id.ssl_usage_tls);
		fillForm(activity, server.port, "secret");
		checkAndWait(activity);
		assertEquals("(TLS:user@127.0.0.1)", ((TextView) activity.findViewById(R.id.connect_status)).getText().toString());

		Files.write(new File(server.root, "mySafeboxPro/t.txt").toPath(), new byte[] {1, 2});
		// With dir "" the listing over TLS reports paths from the app folder's top with a leading
		// slash, as in "/t.txt".
		SafeboxFTPActivity listing = start(action(1).putExtra("dir", ""));
		assertTrue(Screens.idleUntil(listing::isFinishing, 30));
		assertNotNull(shadowOf(listing).getResultIntent());
		assertEquals(Arrays.asList("/t.txt"), shadowOf(listing).getResultIntent().getStringArrayListExtra("contents"));
	}
}
