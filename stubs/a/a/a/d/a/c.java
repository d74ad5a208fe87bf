// Stand-in for the FTP client the app was built against, under its hidden name: a thin class that
// hands every call on to Apache Commons Net's FTPClient.
package a.a.a.d.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class c {
	final FTPClient client;

	public c() {
		this(new FTPClient());
	}

	c(FTPClient client) {
		this.client = client;
	}

	/** connect */
	public final void a(String host, int port) throws IOException {
		client.connect(host, port);
	}

	/** login */
	public boolean c(String username, String password) throws IOException {
		return client.login(username, password);
	}

	/** binary transfer type */
	public final boolean q() throws IOException {
		return client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/** passive mode */
	public final void p() {
		client.enterLocalPassiveMode();
	}

	/** active mode */
	public final void o() {
		client.enterLocalActiveMode();
	}

	/** change working directory */
	public final boolean e(String path) throws IOException {
		return client.changeWorkingDirectory(path);
	}

	/** make directory: the reply code */
	public final int d(String path) throws IOException {
		return client.mkd(path);
	}

	/** delete file: the reply code */
	public final int b(String path) throws IOException {
		return client.dele(path);
	}

	/** remove directory: the reply code */
	public final int c(String path) throws IOException {
		return client.rmd(path);
	}

	/** list the working directory */
	public final h[] s() throws IOException {
		FTPFile[] files = client.listFiles();
		h[] entries = new h[files.length];
		for (int i = 0; i < files.length; i++) {
			entries[i] = new h(files[i]);
		}
		return entries;
	}

	/** store a file: the stream to write it to */
	public final OutputStream g(String path) throws IOException {
		return client.storeFileStream(path);
	}

	/** retrieve a file: the stream to read it from */
	public final InputStream f(String path) throws IOException {
		return client.retrieveFileStream(path);
	}

	/** complete the pending transfer command */
	public final boolean r() throws IOException {
		return client.completePendingCommand();
	}

	/** the last reply */
	public final String m() {
		return client.getReplyString();
	}

	/** logout */
	public final boolean n() throws IOException {
		return client.logout();
	}

	/** is connected */
	public final boolean c() {
		return client.isConnected();
	}

	/** disconnect */
	public final void b() throws IOException {
		client.disconnect();
	}
}
