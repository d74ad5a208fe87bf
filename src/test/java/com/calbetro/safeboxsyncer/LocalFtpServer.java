/*
 * Runs an embedded Apache FtpServer for tests. The constructor makes a temporary home folder,
 * picks a free port, generates a self-signed key store when TLS is asked for, registers one
 * writable user and a command hook, then starts the server, so a new instance already accepts
 * connections. Tests read root and port to place files and point the app at the server, and call
 * stop to shut it down.
 */
package com.calbetro.safeboxsyncer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A real FTP server (Apache FtpServer) on this machine, user "user" / "secret", optionally with explicit TLS.
 * Entering a folder named "unreachable" drops the connection, as a failing server does.
 */
final class LocalFtpServer {
	final File root;
	final int port;
	private final FtpServer server;

	LocalFtpServer(boolean tls) throws Exception {
		root = Files.createTempDirectory("ftproot").toFile();
		// Port 0 lets the system choose a free port; the socket is closed right away so the
		// listener can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		if (tls) {
			File keystore = new File(root.getParentFile(), root.getName() + ".jks");
			// keytool from the running JDK writes an RSA key for CN=localhost into a .jks file
			// beside the root folder, under the same password the SSL factory is given below.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
					keystore.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "ftp", "-keyalg", "RSA",
					"-dname", "CN=localhost", "-validity", "2").inheritIO().start();
			// The key store file has to be written before the SSL configuration reads it.
			keytool.waitFor();
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword("secret");
			listener.setSslConfiguration(ssl.createSslConfiguration());
		}
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(List.of(new WritePermission()));
		// The user is saved into the factory's user manager after that manager is set, so logins
		// check against this one account.
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		serverFactory.setFtplets(new java.util.HashMap<>(Map.of("drop", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException, java.io.IOException {
				// Runs before each command: a CWD whose argument ends in "unreachable", such as
				// "docs/unreachable", gets reply 421 and the session is dropped, which the client
				// sees as a lost connection.
				if (request.getCommand().equals("CWD") && request.getArgument().endsWith("unreachable")) {
					session.write(new DefaultFtpReply(421, "Closing"));
					return FtpletResult.DISCONNECT;
				}
				return FtpletResult.DEFAULT;
			}
		})));
		server = serverFactory.createServer();
		server.start();
	}

	void stop() {
		server.stop();
	}
}
