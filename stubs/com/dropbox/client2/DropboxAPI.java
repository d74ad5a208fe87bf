// Stand-in for the old Dropbox Android client (com.dropbox.client2, which no registry serves),
// with only what the app calls: a working replacement that keeps "Dropbox" in a local folder, named
// by the system property safebox.dropbox.root (default: dropbox under java.io.tmpdir). Paths are
// "/"-separated from that folder.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import org.apache.commons.io.FileUtils;

public class DropboxAPI<S extends AndroidAuthSession> {
	private final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	/**
	 * The display name is the local user.name, not the linked account's name as Dropbox gives it.
	 */
	public Account accountInfo() {
		linked();
		return new Account(System.getProperty("user.name"));
	}

	/** metadata of path, with up to fileLimit children when list is set */
	public Entry metadata(String path, int fileLimit, boolean list) {
		File file = existing(path);
		Entry entry = entry(file, path);
		File[] children = file.listFiles();
		if (list && children != null) {
			for (int n = 0; n < children.length && n < fileLimit; n++) {
				entry.contents.add(entry(children[n], path.replaceAll("/+$", "") + "/" + children[n].getName()));
			}
		}
		return entry;
	}

	/** delete a file, or a folder with its content */
	public void delete(String path) {
		FileUtils.deleteQuietly(existing(path));
	}

	/** an upload of length bytes from in to path, overwriting */
	public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length, ProgressListener listener) {
		linked();
		return new UploadRequest(local(path), in, length, listener);
	}

	/** download path into out */
	public void getFile(String path, OutputStream out, ProgressListener listener) {
		File file = existing(path);
		try (InputStream in = new FileInputStream(file)) {
			copy(in, out, file.length(), listener);
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	static void copy(InputStream in, OutputStream out, long length, ProgressListener listener) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
			done += n;
			if (listener != null) {
				listener.onProgress(done, length);
			}
		}
	}

	private static Entry entry(File file, String path) {
		Entry entry = new Entry();
		entry.isDir = file.isDirectory();
		entry.path = path.startsWith("/") ? path : "/" + path;
		return entry;
	}

	private void linked() {
		if (!session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
	}

	private File local(String path) {
		return new File(System.getProperty("safebox.dropbox.root", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()), path);
	}

	private File existing(String path) {
		linked();
		File file = local(path);
		if (!file.exists()) {
			throw new DropboxServerException(404, "Not Found", "Path '" + path + "' not found");
		}
		return file;
	}

	/** The account's info. */
	public static class Account {
		public final String displayName;

		Account(String displayName) {
			this.displayName = displayName;
		}
	}

	/** A file's or folder's metadata. */
	public static class Entry {
		public boolean isDir;
		public String path;
		/**
		 * This is never set true here; the real client sets it for deleted entries listed on
		 * request.
		 */
		public boolean isDeleted;
		public List<Entry> contents = new ArrayList<Entry>();
	}

	/** An upload into the replacement's folder; upload() runs it, reporting progress. */
	public static class UploadRequest {
		private final File target;
		private final InputStream in;
		private final long length;
		private final ProgressListener listener;

		UploadRequest(File target, InputStream in, long length, ProgressListener listener) {
			this.target = target;
			this.in = in;
			this.length = length;
			this.listener = listener;
		}

		public void upload() {
			target.getParentFile().mkdirs();
			try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
				copy(source, out, length, listener);
			} catch (IOException e) {
				throw new DropboxIOException(e);
			}
		}
	}
}
