/*
 * Holds one FTP account's connection settings as public fields, which the check and listing tasks
 * read to connect and the listeners use to turn a task's error code into a message. New instances
 * start unverified and in passive mode. getErrorMessage maps codes 501 to 507 to localized text,
 * filling in host, port, username or remoteDir where the message needs them.
 */
package com.calbetro.safeboxsyncer.ftp;

import android.content.Context;

import com.calbetro.safeboxsyncer.R;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

public final class FtpSettings {

	public String host;
	public int port;
	public boolean passiveMode;
	public String ftpDir;
	public String username;
	public String password;
	public boolean verified;
	public String sslProtocol;
	public String remoteDir;

	{
		verified = false;
		passiveMode = true;
	}

	/**
	 * Logs the client in with these settings; over SSL or TLS the data channel is then protected as
	 * well.
	 */
	final boolean login(FTPClient client) throws IOException {
		// A refused login returns false before any FTPS commands are sent.
		if (!client.login(username, password)) {
			return false;
		}
		// PBSZ has to come before PROT, and both need a logged-in session, which is why they
		// follow login.
		if (client instanceof FTPSClient) {
			((FTPSClient) client).execPBSZ(0);
			((FTPSClient) client).execPROT("P");
		}
		return true;
	}

	public final String getErrorMessage(Context context, int errorCode) {
		String errorMessage;
		switch (errorCode) {
			// Codes without a case, such as 599 from the mode-setup step, fall to the generic
			// unknown message.
			default :
				errorMessage = context.getString(R.string.error_ftp_unknown);
				break;
			case 501 :
				// The message uses the host and port held when it is built, so it shows the values
				// the failed attempt used unless they changed in between.
				errorMessage = context.getString(R.string.error_ftp_connection, host, Integer.valueOf(port));
				break;
			case 502 :
				errorMessage = context.getString(R.string.error_ftp_login, username);
				break;
			case 503 :
				errorMessage = context.getString(R.string.error_ftp_createdir, remoteDir);
				break;
			case 504 :
				errorMessage = context.getString(R.string.error_ftp_dirlist);
				break;
			case 505 :
				errorMessage = context.getString(R.string.error_ftp_delete);
				break;
			case 506 :
				errorMessage = context.getString(R.string.error_ftp_upload);
				break;
			case 507 :
				errorMessage = context.getString(R.string.error_ftp_download);
				break;
		}
		return errorMessage;
	}
}
