// Stand-in for the Dropbox client's API object, under its hidden name: a working replacement
// that keeps "Dropbox" in a local folder, named by the system property safebox.dropbox.root
// (default: dropbox under java.io.tmpdir). Paths are "/"-separated from that folder.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.dropbox.client2.a.h;

import org.apache.commons.io.FileUtils;

public class a_2<S extends com.dropbox.client2.android.a_2> {
	private final S session;

	public a_2(S session) {
		this.session = session;
	}

	/** the session */
	public S a() {
		return session;
	}

	/** account info */
	public b_2 b() {
		linked();
		return new b_2(System.getProperty("user.name"));
	}

	/** metadata of path, with up to limit children when children is set */
	public f a(String path, int limit, boolean children) {
		File file = existing(path);
		f entry = entry(file, path);
		File[] list = file.listFiles();
		if (children && list != null) {
			for (int n = 0; n < list.length && n < limit; n++) {
				entry.n.add(entry(list[n], path.replaceAll("/+$", "") + "/" + list[n].getName()));
			}
		}
		return entry;
	}

	/** delete a file, or a folder with its content */
	public void a(String path) {
		FileUtils.deleteQuietly(existing(path));
	}

	/** an upload of length bytes from in to path, overwriting */
	public i a(String path, InputStream in, long length, j listener) {
		linked();
		return new i(local(path), in, length, listener);
	}

	/** download path into out */
	public void a(String path, OutputStream out, j listener) {
		File file = existing(path);
		try (InputStream in = new FileInputStream(file)) {
			copy(in, out, file.length(), listener);
		} catch (IOException e) {
			throw new com.dropbox.client2.a.b(e);
		}
	}

	static void copy(InputStream in, OutputStream out, long length, j listener) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
			done += n;
			if (listener != null) {
				listener.a(done, length);
			}
		}
	}

	private static f entry(File file, String path) {
		f entry = new f();
		entry.d = file.isDirectory();
		entry.g = path.startsWith("/") ? path : "/" + path;
		return entry;
	}

	private void linked() {
		if (!session.i()) {
			throw new com.dropbox.client2.a.j();
		}
	}

	private File local(String path) {
		return new File(System.getProperty("safebox.dropbox.root", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()), path);
	}

	private File existing(String path) {
		linked();
		File file = local(path);
		if (!file.exists()) {
			throw new h(404, "Not Found", "Path '" + path + "' not found");
		}
		return file;
	}
}
