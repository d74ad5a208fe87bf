// A small working replacement of the Yandex Disk WebDAV server (which can't be had here), serving
// over HTTP on this machine, from a local folder, the dialect the app reads: PROPFIND answers 207
// with a "d:multistatus" of "d:response"/"d:href" entries whose hrefs are paths (folders end in
// "/"), or 404; MKCOL and PUT answer 201, GET 200 with Content-Length, DELETE 204. Each request
// must carry "Authorization: OAuth <token>" with the token the server was given.
// Run alone: java servers.WebDavServer <folder> <port> <token>
package servers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;

public final class WebDavServer {
	private final File root;
	private final String token;
	private final HttpServer server;

	public WebDavServer(File root, int port, String token) throws IOException {
		this.root = root;
		this.token = token;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new WebDavServer(new File(args[0]), Integer.parseInt(args[1]), args[2]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			File file = new File(root, path);
			if (!("OAuth " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			switch (exchange.getRequestMethod()) {
			case "PROPFIND":
				if (!file.exists()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">");
				String self = file.isDirectory() ? path.replaceFirst("/*$", "/") : path;
				xml.append(response(self));
				File[] children = file.listFiles();
				if (!"0".equals(exchange.getRequestHeaders().getFirst("Depth")) && children != null) {
					for (File child : children) {
						xml.append(response(self + child.getName() + (child.isDirectory() ? "/" : "")));
					}
				}
				byte[] body = xml.append("</d:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
				exchange.sendResponseHeaders(207, body.length);
				exchange.getResponseBody().write(body);
				break;
			case "MKCOL":
				exchange.sendResponseHeaders(file.exists() ? 405 : file.getParentFile().isDirectory() && file.mkdir() ? 201 : 409, -1);
				break;
			case "PUT":
				if (!file.getParentFile().isDirectory()) {
					exchange.sendResponseHeaders(409, -1);
					return;
				}
				Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				exchange.sendResponseHeaders(201, -1);
				break;
			case "GET":
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
				break;
			case "DELETE":
				if (!file.exists()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				FileUtils.deleteQuietly(file);
				exchange.sendResponseHeaders(204, -1);
				break;
			default:
				exchange.sendResponseHeaders(405, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private static String response(String href) {
		// The propstat here holds no d:prop, unlike Yandex Disk, whose entries carry properties
		// such as the size and the resource type.
		return "<d:response><d:href>" + href + "</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>";
	}
}
