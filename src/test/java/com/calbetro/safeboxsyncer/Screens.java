package com.calbetro.safeboxsyncer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Drives the screens as the calling app and its user do: waits for their work, reads and closes their popups. */
final class Screens {

	/** Idles the main looper while the background work runs, until done or time runs out. */
	static boolean idleUntil(BooleanSupplier done, long seconds) throws InterruptedException {
		// The background work runs in real time, while the paused main looper only moves when
		// idled here, so the limit is on the wall clock.
		long deadline = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			// The short sleep gives the background threads time to post their results before the
			// next idle.
			Thread.sleep(20);
		}
		return false;
	}

	/** The message popup on screen, or null. */
	static Dialog popup() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog with a popup_message view counts, so a toast or another dialog is
		// not taken for the popup.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.popup_message) != null ? dialog : null;
	}

	static String popupMessage() {
		// With no popup on screen this throws NullPointerException and fails the test.
		return ((TextView) popup().findViewById(R.id.popup_message)).getText().toString();
	}

	static void clickPopupOk() {
		popup().findViewById(R.id.ok_button).performClick();
		// Idling runs the click's posted work, so the screen can finish before the caller checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A server on this machine that answers its connections in turn with the given raw HTTP responses
	 * (a response may break off early), for the replies the stand-in servers never give; returns its URL.
	 */
	static String answerInTurn(String... responses) throws IOException {
		// Binding to loopback on port 0 keeps the listener local and takes any free port.
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// The listener closes after the last response, so any further connection is refused.
			try (ServerSocket closing = listener) {
				for (String response : responses) {
					try (Socket socket = listener.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
						// The request is read only up to the blank line that ends its headers.
						while (!in.readLine().isEmpty()) {
						}
						socket.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
						// Shutting down output sends end-of-stream, so a response shorter than its
						// Content-Length reaches the client as cut off.
						socket.shutdownOutput();
						// Draining until the client closes avoids closing with unread data, which
						// would reset the connection.
						while (in.read() != -1) {
						}
					}
				}
			} catch (IOException ignored) {
			}
		});
		// As a daemon, a thread still waiting for a connection does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + listener.getLocalPort();
	}
}
