/*
 * Binds CloudExchangeService and GetFileService under Robolectric and calls them through their
 * proxy classes, with callback stubs that record what the services report. Dropbox works on a
 * local folder named by safebox.dropbox.root, and Google Drive on a DriveServer. Linking is set up
 * by writing preferences (dbb and dba, or hactr) before binding. Calls return before the work is
 * done, so tests poll the recorded events, up to 500 waits of 20 ms, before asserting.
 */
package com.calbetro.safeboxsyncer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.DriveServer;

/** Binds the services as another app does, through the proxies and their transactions. */
@RunWith(RobolectricTestRunner.class)
public class BoundServicesTest {

	/**
	 * Turns each callback into a string in a CopyOnWriteArrayList, because callbacks arrive on
	 * service threads while the test thread reads the list. onDone also keeps its extra list in
	 * data, which is volatile for the same reason.
	 */
	static final class Recorder extends ICloudExchangeServiceCallback.Stub {
		final List<String> events = new CopyOnWriteArrayList<>();
		volatile List<String> data;

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onProgress(String action, String file, long fileProgress, long filesTotal, long bytesProgress, long bytesTotal) {
			// Only the file name and file counter are recorded, so checks such as progress up.bin
			// 1/3 hold whatever the byte counts are.
			events.add("progress " + file + " " + fileProgress + "/" + filesTotal);
		}

		@Override
		public void onDone(int status, List<String> extra) {
			data = extra;
			events.add("done " + status);
		}

		/**
		 * Stops early once data is set or a done event is seen. It returns whether a done event
		 * arrived, so running out of time gives false.
		 */
		boolean awaitDone() throws InterruptedException {
			for (int i = 0; i < 500 && data == null && events.stream().noneMatch(e -> e.startsWith("done")); i++) {
				Thread.sleep(20);
			}
			return events.stream().anyMatch(e -> e.startsWith("done"));
		}
	}

	/**
	 * Builds a fresh service for each call and reaches it only through the proxy around its
	 * binder, so every call goes through a transaction.
	 */
	private static ICloudExchangeService bindCloudExchange(Recorder recorder) throws Exception {
		CloudExchangeService service = Robolectric.buildService(CloudExchangeService.class).create().get();
		ICloudExchangeService remote = new ICloudExchangeServiceProxy(service.onBind(new Intent()));
		remote.registerCallback(recorder);
		return remote;
	}

	@Test
	public void dropboxListsAndExchangesOnceLinked() throws Exception {
		File dropbox = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("safebox.dropbox.root", dropbox.getPath());
		new File(dropbox, "docs/sub").mkdirs();
		Files.write(new File(dropbox, "docs/sub/a.txt").toPath(), new byte[] {1});
		Files.write(new File(dropbox, "docs/gone.txt").toPath(), new byte[] {2});
		Recorder notLinked = new Recorder();
		ICloudExchangeService service = bindCloudExchange(notLinked);
		// whichServiceRunnig answers 0 before any isServiceConnected call, and 1 after
		// isServiceConnected(1), even though that call returns false.
		assertEquals(0, service.whichServiceRunnig());
		assertFalse(service.isServiceConnected(1));
		assertEquals(1, service.whichServiceRunnig());
		service.runGetDirContents(1, "/docs");
		assertTrue(notLinked.awaitDone());
		// Without dbb and dba, no start is reported, only done 500 with the message as the single
		// extra item.
		assertEquals(Arrays.asList("done 500"), notLinked.events);
		assertEquals(Arrays.asList("Dropbox not authenticated"), notLinked.data);

		// Writing dbb and dba before the next binding is what makes isServiceConnected(1) return
		// true.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("dbb", "oauth2:")
				.putString("dba", "token").commit();
		Recorder listing = new Recorder();
		service = bindCloudExchange(listing);
		assertTrue(service.isServiceConnected(1));
		service.runGetDirContents(1, "/docs");
		assertTrue(listing.awaitDone());
		assertEquals("start", listing.events.get(0));
		List<String> files = new ArrayList<>(listing.data);
		Collections.sort(files);
		// Dropbox paths are full paths from the root, such as /docs/gone.txt, unlike the Drive
		// listing below, which is relative to mySafeboxPro.
		assertEquals(Arrays.asList("/docs/gone.txt", "/docs/sub/a.txt"), files);

		File local = Files.createTempDirectory("local").toFile();
		Files.write(new File(local, "up.bin").toPath(), new byte[] {3, 4});
		Recorder exchange = new Recorder();
		service = bindCloudExchange(exchange);
		// Arguments are deletes, uploads and downloads. The three entries across these lists are
		// why the upload is reported as file 1 of 3.
		service.runExchange(1, Arrays.asList("/docs/gone.txt"), Arrays.asList(local + ";/up.bin"), Arrays.asList(local + ";/docs/sub/a.txt"));
		assertTrue(exchange.awaitDone());
		assertEquals("start", exchange.events.get(0));
		assertTrue(exchange.events.contains("progress up.bin 1/3"));
		assertEquals("done 200", exchange.events.get(exchange.events.size() - 1));
		assertFalse(new File(dropbox, "docs/gone.txt").exists());
		assertTrue(Arrays.equals(new byte[] {3, 4}, Files.readAllBytes(new File(dropbox, "up.bin").toPath())));
		// The download lands at local/docs/sub/a.txt, mirroring its remote path under the local
		// root.
		assertTrue(Arrays.equals(new byte[] {1}, Files.readAllBytes(new File(local, "docs/sub/a.txt").toPath())));
	}

	@Test
	public void googleDriveListsAndOnlyLogsAnExchange() throws Exception {
		File drive = Files.createTempDirectory("drive").toFile();
		DriveServer server = new DriveServer(drive, 0, "me@example.org");
		System.setProperty("safebox.drive.url", server.getUrl());
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.org", "com.google"));
		new File(drive, "mySafeboxPro/a").mkdirs();
		Files.write(new File(drive, "mySafeboxPro/a/b.txt").toPath(), new byte[] {1});
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("hactr", "me@example.org").commit();
		Recorder recorder = new Recorder();
		ICloudExchangeService service = bindCloudExchange(recorder);
		assertTrue(service.isServiceConnected(3));
		assertEquals(3, service.whichServiceRunnig());
		// An exchange on service 3 records no events at all, not even start, and null upload and
		// download lists are accepted.
		service.runExchange(3, Arrays.asList("/a/b.txt"), null, null);
		assertTrue(recorder.events.isEmpty());
		// An empty path lists from mySafeboxPro, which gives /a/b.txt for mySafeboxPro/a/b.txt.
		service.runGetDirContents(3, "");
		assertTrue(recorder.awaitDone());
		assertEquals(Arrays.asList("start", "done 200"), recorder.events);
		assertEquals(Arrays.asList("/a/b.txt"), recorder.data);
		server.stop();
	}

	@Test
	public void getFileDownloadsWithProgressAndLeavesNothingBehindOnFailure() throws Exception {
		byte[] content = new byte[100000];
		new java.util.Random(4).nextBytes(content);
		// Serves /file.bin whole, /broken.bin with the full Content-Length but only 10 bytes, and
		// 404 for any other path.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/file.bin")) {
				exchange.sendResponseHeaders(200, content.length);
				exchange.getResponseBody().write(content);
			} else if (exchange.getRequestURI().getPath().equals("/broken.bin")) {
				exchange.sendResponseHeaders(200, content.length);
				exchange.getResponseBody().write(content, 0, 10);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			GetFileService bound = Robolectric.buildService(GetFileService.class).create().get();
			IGetFileService service = new IGetFileServiceProxy(bound.onBind(new Intent()));
			List<String> events = new CopyOnWriteArrayList<>();
			service.registerCallback(new IGetFileServiceCallback.Stub() {
				@Override
				public void onDone(int result) {
					events.add("done " + result);
				}

				@Override
				public void onProgress(long done, long total) {
					events.add(done + "/" + total);
				}
			});
			File target = new File(Files.createTempDirectory("get").toFile(), "file.bin");

			// A null URL is answered with done 501 before the call returns, so this check needs no
			// wait.
			service.download(null, target.getPath());
			assertEquals(Arrays.asList("done 501"), events);

			events.clear();
			service.download(base + "/file.bin", target.getPath());
			for (int i = 0; i < 500 && !events.contains("done 200"); i++) {
				Thread.sleep(20);
			}
			assertEquals("done 200", events.get(events.size() - 1));
			// The first progress is 0/100000 and the last before done is 100000/100000, with the
			// total taken from the Content-Length.
			assertEquals("0/100000", events.get(0));
			assertEquals("100000/100000", events.get(events.size() - 2));
			assertTrue(Arrays.equals(content, Files.readAllBytes(target.toPath())));

			events.clear();
			File missing = new File(target.getParentFile(), "missing.bin");
			service.download(base + "/missing.bin", missing.getPath());
			// Waits until an event has arrived and no file exists, so both conditions are settled
			// before asserting.
			for (int i = 0; i < 500 && (events.isEmpty() || missing.exists()); i++) {
				Thread.sleep(20);
			}
			// A 404 gives done 500 with no progress events and leaves no file.
			assertEquals(Arrays.asList("done 500"), events);
			assertFalse(missing.exists());

			events.clear();
			File broken = new File(target.getParentFile(), "broken.bin");
			service.download(base + "/broken.bin", broken.getPath());
			// Progress may be reported for the truncated body, but the last event is done 500 and
			// the partial file is removed.
			for (int i = 0; i < 500 && (!events.contains("done 500") || broken.exists()); i++) {
				Thread.sleep(20);
			}
			assertEquals("done 500", events.get(events.size() - 1));
			assertFalse(broken.exists());

			events.clear();
			// A download to a file that already exists ends with done 500 and leaves its content
			// untouched. The extra 100 ms sleep lets any later events arrive before the check that
			// there is only one.
			service.download(base + "/file.bin", target.getPath());
			for (int i = 0; i < 500 && events.isEmpty(); i++) {
				Thread.sleep(20);
			}
			Thread.sleep(100);
			assertEquals(Arrays.asList("done 500"), events);
			assertTrue(Arrays.equals(content, Files.readAllBytes(target.toPath())));
		} finally {
			http.stop(0);
		}
	}
}
