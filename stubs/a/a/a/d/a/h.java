// Stand-in for the FTP client's listing entry, under its hidden name: wraps a Commons Net FTPFile.
package a.a.a.d.a;

import org.apache.commons.net.ftp.FTPFile;

public class h {
	private final FTPFile file;

	h(FTPFile file) {
		this.file = file;
	}

	/** is a directory */
	public final boolean a() {
		return file.isDirectory();
	}

	/** is a file */
	public final boolean b() {
		return file.isFile();
	}

	/** the name */
	public final String c() {
		return file.getName();
	}
}
