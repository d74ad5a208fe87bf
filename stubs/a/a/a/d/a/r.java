// Stand-in for the FTP client's SSL/TLS variant, under its hidden name: hands on to Apache Commons
// Net's FTPSClient (explicit mode) with the protocol name "SSL" or "TLS".
package a.a.a.d.a;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPSClient;

public class r extends c {
	public r(String protocol) {
		super(new FTPSClient(protocol));
	}

	/** login, then protect the data channel as well */
	@Override
	public boolean c(String username, String password) throws IOException {
		if (!super.c(username, password)) {
			return false;
		}
		FTPSClient ftps = (FTPSClient) client;
		ftps.execPBSZ(0);
		ftps.execPROT("P");
		return true;
	}
}
