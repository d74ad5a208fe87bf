// A small working replacement of the Box server (which can't be had here), serving over HTTP on
// this machine the calls the app makes through the Box client: folder items, create folder, delete
// folder (recursively), delete file, upload a new file and a new version, file info with its size,
// download, the current user and the OAuth token calls. It keeps the files in a local folder and
// assigns the ids itself ("0" is the root). Only the access tokens it issued are accepted.
// Run alone: java servers.BoxServer <folder> <port> [login]
package servers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;

public final class BoxServer {
	private static final ObjectMapper JSON = new ObjectMapper();
	private final File root;
	private final String login;
	private final HttpServer server;
	private final Map<String, String> pathById = new ConcurrentHashMap<>();
	private final Map<String, String> idByPath = new ConcurrentHashMap<>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
	private int nextId = 1;

	public BoxServer(File root, int port, String login) throws IOException {
		this.root = root;
		this.login = login;
		pathById.put("0", "");
		idByPath.put("", "0");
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
		new BoxServer(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : System.getProperty("user.name"));
	}

	/**
	 * Ids are handed out in order of first sight and kept only in memory, so a restart numbers
	 * items anew, whereas Box's ids stay fixed.
	 */
	private synchronized String idOf(String path) {
		String id = idByPath.get(path);
		if (id == null) {
			id = String.valueOf(nextId++);
			idByPath.put(path, id);
			pathById.put(id, path);
		}
		return id;
	}

	private File fileOf(String id) {
		String path = pathById.get(id);
		return path == null ? null : new File(root, path);
	}

	/**
	 * Items carry only type, id, name and size, far fewer fields than Box returns, and a folder's
	 * size is always 0 rather than the total of its files.
	 */
	private Map<String, Object> item(String path) {
		File file = new File(root, path);
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("type", file.isDirectory() ? "folder" : "file");
		item.put("id", idOf(path));
		item.put("name", path.isEmpty() ? "All Files" : file.getName());
		item.put("size", file.isDirectory() ? 0 : file.length());
		return item;
	}

	private static Map<String, Object> collection(List<Object> entries) {
		Map<String, Object> collection = new LinkedHashMap<>();
		collection.put("total_count", entries.size());
		collection.put("entries", entries);
		return collection;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().replaceFirst("^/(api/)?2\\.0", "");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.equals("/api/oauth2/token") && method.equals("POST")) {
				token(exchange, form(new String(body, StandardCharsets.UTF_8)));
				return;
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization == null || !accessTokens.contains(authorization.replaceFirst("(?i)^Bearer ", ""))) {
				error(exchange, 401, "unauthorized");
				return;
			}
			String[] parts = path.split("/");
			if (path.equals("/users/me")) {
				Map<String, Object> user = new LinkedHashMap<>();
				user.put("type", "user");
				// Fixed answer: the id is always "1", and name and login both hold the configured
				// login, whichever client signed in.
				user.put("id", "1");
				user.put("name", login);
				user.put("login", login);
				send(exchange, 200, user);
			} else if (path.equals("/folders") && method.equals("POST")) {
				JsonNode request = JSON.readTree(body);
				File parent = fileOf(request.path("parent").path("id").asText());
				String name = request.path("name").asText();
				if (parent == null || !parent.isDirectory()) {
					error(exchange, 404, "not_found");
				} else if (new File(parent, name).exists()) {
					error(exchange, 409, "item_name_in_use");
				} else {
					String childPath = pathById.get(request.path("parent").path("id").asText()) + "/" + name;
					new File(root, childPath).mkdirs();
					send(exchange, 201, item(childPath));
				}
			} else if (path.equals("/files/content") && method.equals("POST")) {
				Map<String, byte[]> form = multipart(exchange, body);
				String parentId = new String(form.get("parent_id"), StandardCharsets.UTF_8);
				File parent = fileOf(parentId);
				if (parent == null || !parent.isDirectory()) {
					error(exchange, 404, "not_found");
					return;
				}
				String childPath = pathById.get(parentId) + "/" + JSON.readTree(form.get("metadata")).path("name").asText();
				// An upload under a name already in use overwrites that file, where Box answers
				// 409.
				Files.write(new File(root, childPath).toPath(), form.get("filename"));
				send(exchange, 201, collection(List.of(item(childPath))));
			} else if (parts.length < 3 || fileOf(parts[2]) == null || !fileOf(parts[2]).exists()) {
				error(exchange, 404, "not_found");
			} else {
				String id = parts[2];
				File file = fileOf(id);
				boolean content = parts.length > 3 && parts[3].equals("content");
				if (parts[1].equals("folders") && parts.length > 3 && parts[3].equals("items") && method.equals("GET")) {
					List<Object> entries = new ArrayList<>();
					// All children come back in one page with no limit or offset read, unlike Box,
					// which pages them.
					String[] names = file.list();
					for (String name : names == null ? new String[0] : names) {
						entries.add(item(pathById.get(id) + "/" + name));
					}
					send(exchange, 200, collection(entries));
				} else if (method.equals("DELETE") && !id.equals("0")) {
					String recursive = form(exchange.getRequestURI().getRawQuery()).get("recursive");
					String[] children = file.list();
					if (parts[1].equals("folders") && children != null && children.length > 0 && !"true".equals(recursive)) {
						error(exchange, 400, "folder_not_empty");
						return;
					}
					FileUtils.deleteQuietly(file);
					exchange.sendResponseHeaders(204, -1);
				} else if (parts[1].equals("files") && content && method.equals("POST")) {
					Files.write(file.toPath(), multipart(exchange, body).get("filename"));
					send(exchange, 201, collection(List.of(item(pathById.get(id)))));
				} else if (parts[1].equals("files") && content && method.equals("GET")) {
					// The bytes are sent directly, while Box answers this call with a redirect to
					// a download address.
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				} else if (parts[1].equals("files") && parts.length == 3 && method.equals("GET")) {
					send(exchange, 200, item(pathById.get(id)));
				} else {
					error(exchange, 405, "method_not_allowed");
				}
			}
		} catch (RuntimeException e) {
			error(exchange, 400, "bad_request: " + e);
		} finally {
			exchange.close();
		}
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		boolean refresh = "refresh_token".equals(form.get("grant_type"));
		// Any non-null code is accepted, with no check of it or of the client id and secret,
		// unlike Box.
		if (refresh ? !refreshTokens.remove(String.valueOf(form.get("refresh_token"))) : form.get("code") == null) {
			error(exchange, 400, "invalid_grant");
			return;
		}
		Map<String, Object> token = new LinkedHashMap<>();
		token.put("access_token", UUID.randomUUID().toString());
		token.put("refresh_token", UUID.randomUUID().toString());
		token.put("token_type", "bearer");
		// expires_in says an hour, but issued access tokens are never dropped here, so they keep
		// working.
		token.put("expires_in", 3600);
		accessTokens.add((String) token.get("access_token"));
		refreshTokens.add((String) token.get("refresh_token"));
		send(exchange, 200, token);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			String text = new String(body, headersStart, next - headersStart, StandardCharsets.ISO_8859_1);
			int headersEnd = text.indexOf("\r\n\r\n");
			String name = text.substring(0, headersEnd).replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			int contentStart = headersStart + headersEnd + 4;
			byte[] content = new byte[next - 2 - contentStart];
			System.arraycopy(body, contentStart, content, 0, content.length);
			parts.put(name, content);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void error(HttpExchange exchange, int status, String code) throws IOException {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("type", "error");
		error.put("status", status);
		error.put("code", code);
		error.put("message", code);
		send(exchange, status, error);
	}

	private static void send(HttpExchange exchange, int status, Object value) throws IOException {
		byte[] json = JSON.writeValueAsBytes(value);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, json.length);
		exchange.getResponseBody().write(json);
	}
}
