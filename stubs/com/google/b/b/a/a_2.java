// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the Drive service. It keeps "Drive" in a local folder named by
// the system property safebox.drive.root (default: drive under java.io.tmpdir). A file's id is its
// path in that folder, the root's id is "root"; it answers the two queries the app sends (a folder
// by title, the untrashed children of a folder). Every call needs a selected account.
package com.google.b.b.a;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.b.a.c.f;
import com.google.b.b.a.a.i;

import org.apache.commons.io.FileUtils;

public class a_2 {
	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static final Pattern FOLDER_BY_TITLE = Pattern.compile("title='(.*)' and mimeType='" + FOLDER + "' and trashed=false");
	private static final Pattern CHILDREN = Pattern.compile("trashed=false and '(.*)' in parents");
	private final com.google.b.a.b.a.a.b.a.a_2 credential;

	a_2(com.google.b.a.b.a.a.b.a.a_2 credential) {
		this.credential = credential;
	}

	/** the About resource */
	public b h() {
		return new b();
	}

	/** the Files resource */
	public c i() {
		return new c();
	}

	/** the request factory */
	public com.google.b.a.c.r d() {
		return new com.google.b.a.c.r();
	}

	public final class b {
		/** get About */
		public e<com.google.b.b.a.a.a_2> a() {
			return new e<com.google.b.b.a.a.a_2>() {
				@Override
				public com.google.b.b.a.a.a_2 d() throws IOException {
					signedIn();
					return new com.google.b.b.a.a.a_2("root");
				}
			};
		}
	}

	public final class c {
		/** list */
		public h a() {
			return new h(a_2.this);
		}

		/** insert without content (a folder) */
		public e<i> a(final i body) {
			return a(body, null);
		}

		/** insert with content */
		public e<i> a(final i body, final f content) {
			return new e<i>() {
				@Override
				public i d() throws IOException {
					File parent = fileOf(body.h().isEmpty() ? "root" : body.h().get(0).d());
					File file = new File(parent, body.i());
					if (FOLDER.equals(body.f())) {
						file.mkdirs();
					} else {
						Files.copy(content.file.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					return metadata(file);
				}
			};
		}

		/** get */
		public e<i> a(final String id) {
			return new e<i>() {
				@Override
				public i d() throws IOException {
					return metadata(fileOf(id));
				}
			};
		}

		/** update the content */
		public e<i> a(final String id, final i body, final f content) {
			return new e<i>() {
				@Override
				public i d() throws IOException {
					File file = fileOf(id);
					Files.copy(content.file.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return metadata(file);
				}
			};
		}

		/** delete */
		public e<Void> b(final String id) {
			return new e<Void>() {
				@Override
				public Void d() throws IOException {
					FileUtils.deleteQuietly(fileOf(id));
					return null;
				}
			};
		}
	}

	private void signedIn() throws IOException {
		if (credential == null || credential.b() == null) {
			throw new com.google.b.a.b.a.a.b.a.e("no account selected");
		}
	}

	private static File root() {
		File root = new File(System.getProperty("safebox.drive.root", new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
		root.mkdirs();
		return root;
	}

	private File fileOf(String id) throws IOException {
		signedIn();
		File file = id.equals("root") ? root() : new File(root(), id);
		if (!file.exists()) {
			throw new IOException("404 File not found: " + id);
		}
		return file;
	}

	private static String idOf(File file) {
		String path = root().toPath().relativize(file.toPath()).toString();
		return path.isEmpty() ? "root" : path;
	}

	private static i metadata(File file) {
		String parent = idOf(file.getParentFile());
		return file.isDirectory() ? new i(idOf(file), file.getName(), FOLDER, parent, null)
				: new i(idOf(file), file.getName(), "application/octet-stream", parent, file.toURI().toString());
	}

	List<i> list(String query) throws IOException {
		List<i> items = new ArrayList<i>();
		Matcher byTitle = FOLDER_BY_TITLE.matcher(query);
		Matcher children = CHILDREN.matcher(query);
		if (byTitle.matches()) {
			findFolders(fileOf("root"), byTitle.group(1), items);
		} else if (children.matches()) {
			File[] files = fileOf(children.group(1)).listFiles();
			for (File file : files == null ? new File[0] : files) {
				items.add(metadata(file));
			}
		} else {
			throw new IOException("400 Invalid query: " + query);
		}
		return items;
	}

	private static void findFolders(File folder, String title, List<i> found) {
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isDirectory()) {
				if (file.getName().equals(title)) {
					found.add(metadata(file));
				}
				findFolders(file, title, found);
			}
		}
	}
}
