// Stand-in for the FTP client's reply-code check, under its hidden name: Commons Net's FTPReply.
package a.a.a.d.a;

import org.apache.commons.net.ftp.FTPReply;

public final class q {
	/** a positive completion reply (2xx) */
	public static boolean b(int reply) {
		return FTPReply.isPositiveCompletion(reply);
	}
}
