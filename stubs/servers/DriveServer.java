// A small working replacement of the Google Drive v2 server (which can't be had here), serving over
// HTTP on this machine the calls the app makes through Google's Drive client: about, the files
// list for the two queries the app sends (a folder by title, the untrashed children of a folder),
// get, insert (a folder, or a file by resumable upload), update of the content by resumable
// upload, delete, and the download of a file's downloadUrl. It keeps the files in a local folder;
// a file's id is its path in that folder, the root's id is "root". Each request must carry
// "Authorization: Bearer <token>" with the token the server was given.
// Run alone: java servers.DriveServer <folder> <port> <token>
package servers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;

public final class DriveServer {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static final Pattern FOLDER_BY_TITLE = Pattern.compile("title='(.*)' and mimeType='" + FOLDER + "' and trashed=false");
	private static final Pattern CHILDREN = Pattern.compile("trashed=false and '(.*)' in parents");
	private final File root;
	private final String token;
	private final HttpServer server;
	/** The resumable uploads under way, by id: the file each one writes. */
	private final Map<String, File> uploads = new ConcurrentHashMap<>();

	public DriveServer(File root, int port, String token) throws IOException {
		this.root = root;
		this.token = token;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The root URL to give Google's Drive client. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new DriveServer(new File(args[0]), Integer.parseInt(args[1]), args[2]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				error(exchange, 401, "Invalid Credentials");
				return;
			}
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String id = path.replaceFirst("^/(upload/)?drive/v2/files/?", "");
			if (path.equals("/drive/v2/about")) {
				// Drive answers with many more fields; this gives only the root's id.
				send(exchange, 200, Collections.singletonMap("rootFolderId", "root"));
			} else if (path.equals("/download")) {
				File file = fileOf(query.get("id"));
				if (file == null || !file.isFile()) {
					error(exchange, 404, "File not found");
					return;
				}
				exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else if (path.equals("/upload/session")) {
				receive(exchange, query.get("upload_id"));
			} else if (path.startsWith("/upload/drive/v2/files")) {
				// The start of a resumable upload: a new file (POST) or new content of a file (PUT).
				JsonNode metadata = JSON.readTree(body(exchange));
				// A title already used in the parent folder names the same path here, so the
				// upload replaces that file, unlike Drive, which keeps both as separate files with
				// their own ids.
				File target = method.equals("POST") ? new File(parentOf(metadata), metadata.path("title").asText()) : fileOf(id);
				if (target == null || (method.equals("PUT") && !target.isFile())) {
					error(exchange, 404, "File not found");
					return;
				}
				String uploadId = UUID.randomUUID().toString();
				uploads.put(uploadId, target);
				exchange.getResponseHeaders().set("Location", getUrl() + "upload/session?upload_id=" + uploadId);
				exchange.sendResponseHeaders(200, -1);
			} else if (path.equals("/drive/v2/files") && method.equals("GET")) {
				list(exchange, query.get("q"));
			} else if (path.equals("/drive/v2/files") && method.equals("POST")) {
				JsonNode metadata = JSON.readTree(body(exchange));
				if (!FOLDER.equals(metadata.path("mimeType").asText())) {
					// Drive creates an empty file from metadata alone; here only a folder can be
					// made that way, and any other type gets 400.
					error(exchange, 400, "Media upload required");
					return;
				}
				File folder = new File(parentOf(metadata), metadata.path("title").asText());
				folder.mkdirs();
				send(exchange, 200, metadata(folder));
			} else if (path.startsWith("/drive/v2/files/")) {
				File file = fileOf(id);
				if (file == null) {
					error(exchange, 404, "File not found: " + id);
				} else if (method.equals("GET")) {
					send(exchange, 200, metadata(file));
				} else if (method.equals("DELETE")) {
					FileUtils.deleteQuietly(file);
					exchange.sendResponseHeaders(204, -1);
				} else {
					error(exchange, 405, "Method not allowed");
				}
			} else {
				error(exchange, 404, "Not found");
			}
		} finally {
			exchange.close();
		}
	}

	/** A piece of a resumable upload ("Content-Range: bytes first-last/total"): 308 until the whole file is there. */
	private void receive(HttpExchange exchange, String uploadId) throws IOException {
		File target = uploadId == null ? null : uploads.get(uploadId);
		if (target == null) {
			error(exchange, 404, "No such upload");
			return;
		}
		File part = new File(System.getProperty("java.io.tmpdir"), "drive-" + uploadId + ".part");
		String range = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")).replaceFirst("^bytes ", "");
		String total = range.substring(range.indexOf('/') + 1);
		Files.write(part.toPath(), body(exchange), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		if (total.equals("*") || part.length() < Long.parseLong(total)) {
			exchange.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
			exchange.sendResponseHeaders(308, -1);
			return;
		}
		uploads.remove(uploadId);
		Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		send(exchange, 200, metadata(target));
	}

	private void list(HttpExchange exchange, String q) throws IOException {
		List<Object> items = new ArrayList<>();
		Matcher byTitle = FOLDER_BY_TITLE.matcher(String.valueOf(q));
		Matcher children = CHILDREN.matcher(String.valueOf(q));
		if (byTitle.matches()) {
			findFolders(root, byTitle.group(1), items);
		} else if (children.matches() && fileOf(children.group(1)) != null) {
			File[] files = fileOf(children.group(1)).listFiles();
			for (File file : files == null ? new File[0] : files) {
				items.add(metadata(file));
			}
		} else {
			// Any query but the two above gets 400 here, while Drive accepts its whole query
			// language.
			error(exchange, 400, "Invalid query: " + q);
			return;
		}
		send(exchange, 200, Collections.singletonMap("items", items));
	}

	private void findFolders(File folder, String title, List<Object> found) {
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

	private File parentOf(JsonNode metadata) {
		File parent = fileOf(metadata.path("parents").path(0).path("id").textValue());
		return parent == null ? root : parent;
	}

	/** The file with this id, or null where there is none. */
	private File fileOf(String id) {
		File file = id == null || id.equals("root") ? root : new File(root, id);
		return file.exists() ? file : null;
	}

	private String idOf(File file) {
		String path = root.toPath().relativize(file.toPath()).toString();
		return path.isEmpty() ? "root" : path;
	}

	private Map<String, Object> metadata(File file) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", idOf(file));
		item.put("title", file.getName());
		item.put("mimeType", file.isDirectory() ? FOLDER : "application/octet-stream");
		if (file.isFile()) {
			item.put("originalFilename", file.getName());
			item.put("downloadUrl", getUrl() + "download?id=" + URLEncoder.encode(idOf(file), StandardCharsets.UTF_8));
		}
		item.put("parents", Collections.singletonList(Collections.singletonMap("id", idOf(file.getParentFile()))));
		return item;
	}

	/** The request's body, unzipped where the client sent it gzipped. */
	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		return ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("code", status);
		error.put("message", message);
		send(exchange, status, Collections.singletonMap("error", error));
	}

	private static void send(HttpExchange exchange, int status, Object value) throws IOException {
		byte[] body = JSON.writeValueAsBytes(value);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
