// Stand-in for the file cloud ("ICV") that com.lantaria.icv.client.Client talks to. HTTP on
// 127.0.0.1 at a free port; accounts and files (by id, with their bytes) live in memory, seeded
// from stubs/data/icv.json and stubs/data/icv/. Each call but login and share carries the session
// token in the "ICV-Session" header; replies are JSON {"code":0,...}, another code is a refusal.
//   POST /icv/login userid,password -> session      POST /icv/logout
//   POST /icv/deletefile file_id                      POST /icv/sharelink file_id,expire,encrypt_level -> url
//   POST /icv/createfolder path -> folder_id          POST /icv/deletefolder path
//   POST /icv/upload?parent_file_id,folder,name,upload_session_id (body: the bytes) -> file_id
//   POST /icv/thumbnail?file_id (body: the bytes)
//   GET  /icv/file/<id>[?t=..] (session) and GET /icv/share/<token> (none; until it expires):
//        the bytes, with Range (206, or 416 past the end).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class IcvServer {
	public static final int NO_ACCOUNT = -20000001, WRONG_PASSWORD = -20000002, NO_SESSION = -20000003,
			NO_FOLDER = -20000004, BAD_REQUEST = -20000005, NO_FILE = -20000007, FILE_DELETED = -20000008,
			SHARE_EXPIRED = -20000009;

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // token -> userid
	private final Map<Integer, StoredFile> files = new HashMap<>();
	private final Set<Integer> deleted = new HashSet<>();
	private final Map<String, Integer> folders = new HashMap<>(); // "/a/b" -> id; "" is the root, 0
	private final Map<String, Share> shares = new HashMap<>();
	private final Map<String, Integer> uploads = new HashMap<>(); // upload_session_id -> file id
	private int nextId = 1;
	private long served; // file bytes sent so far
	private HttpServer server;
	private ExecutorService executor;

	private static class StoredFile {
		final String name;
		final int parent;
		final byte[] data;
		byte[] thumbnail;

		StoredFile(String name, int parent, byte[] data) {
			this.name = name;
			this.parent = parent;
			this.data = data;
		}
	}

	private static class Share {
		final int fileId;
		final long expires;

		Share(int fileId, long expires) {
			this.fileId = fileId;
			this.expires = expires;
		}
	}

	private static class Answer {
		final int status;
		final String type;
		final byte[] body;
		String contentRange;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Seeds from dataDir/icv.json and dataDir/icv/, then listens on 127.0.0.1 at a free port. */
	public static IcvServer start(File dataDir) throws IOException {
		IcvServer s = new IcvServer();
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "icv.json").toPath()), UTF_8));
			JSONArray accounts = seed.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				s.passwords.put(accounts.getJSONObject(i).getString("userid"), accounts.getJSONObject(i).getString("password"));
			}
			JSONArray seeded = seed.getJSONArray("files");
			for (int i = 0; i < seeded.length(); i++) {
				String name = seeded.getJSONObject(i).getString("name");
				int id = seeded.getJSONObject(i).getInt("id");
				s.files.put(id, new StoredFile(name, 0, Files.readAllBytes(new File(dataDir, "icv/" + name).toPath())));
				s.nextId = Math.max(s.nextId, id + 1);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.folders.put("", 0);
		s.server = Http.listen();
		s.server.createContext("/icv/", s::handle);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	/** http://127.0.0.1:port, what {ICV} stands for. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** An account the backend handed out (a newly registered box's storage account). */
	public synchronized void addAccount(String userid, String password) {
		passwords.put(userid, password);
	}

	public synchronized boolean hasFile(int id) {
		return files.containsKey(id);
	}

	public synchronized long bytesServed() {
		return served;
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = Http.query(ex.getRequestURI().getRawQuery());
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(Http.query(new String(body, UTF_8)));
			}
			a = answer(ex.getRequestURI().getPath(), params, ex.getRequestHeaders().getFirst("ICV-Session"),
					ex.getRequestHeaders().getFirst("Range"), body);
		} catch (RuntimeException e) {
			a = json(400, BAD_REQUEST, "msg", String.valueOf(e));
		}
		if (a.contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", a.contentRange);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Http.send(ex, a.status, a.type, a.body);
	}

	private synchronized Answer answer(String path, Map<String, String> p, String session, String range, byte[] body) {
		if (path.startsWith("/icv/share/")) {
			Share share = shares.get(path.substring("/icv/share/".length()));
			if (share == null || share.expires < System.currentTimeMillis()) {
				return json(404, SHARE_EXPIRED, "msg", "share link unknown or expired");
			}
			return bytes(share.fileId, range);
		}
		if (path.equals("/icv/login")) {
			String password = passwords.get(p.get("userid"));
			if (password == null) {
				return json(403, NO_ACCOUNT, "msg", "no such account");
			} else if (!password.equals(p.get("password"))) {
				return json(403, WRONG_PASSWORD, "msg", "wrong password");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, p.get("userid"));
			return json(200, 0, "session", token);
		}
		if (session == null || !sessions.containsKey(session)) {
			return json(401, NO_SESSION, "msg", "not logged in");
		}
		if (path.startsWith("/icv/file/")) {
			return bytes(Integer.parseInt(path.substring("/icv/file/".length())), range);
		}
		int id = p.containsKey("file_id") ? Integer.parseInt(p.get("file_id")) : 0;
		if (p.containsKey("file_id") && !files.containsKey(id)) {
			return missing(id);
		}
		switch (path) {
		case "/icv/logout":
			sessions.remove(session);
			return json(200, 0);
		case "/icv/deletefile":
			files.remove(id);
			deleted.add(id);
			return json(200, 0);
		case "/icv/sharelink": {
			String token = UUID.randomUUID().toString().replace("-", "");
			shares.put(token, new Share(id, System.currentTimeMillis() + Integer.parseInt(p.get("expire")) * 1000L));
			return json(200, 0, "url", url() + "/icv/share/" + token);
		}
		case "/icv/createfolder":
			return json(200, 0, "folder_id", "" + folder(clean(p.get("path"))));
		case "/icv/deletefolder": {
			String folder = clean(p.get("path"));
			if (!folders.containsKey(folder) || folder.isEmpty()) {
				return json(404, NO_FOLDER, "msg", "no such folder");
			}
			List<Integer> gone = new ArrayList<>();
			folders.entrySet().removeIf(e -> (e.getKey().equals(folder) || e.getKey().startsWith(folder + "/")) && gone.add(e.getValue()));
			files.entrySet().removeIf(e -> gone.contains(e.getValue().parent) && deleted.add(e.getKey()));
			return json(200, 0);
		}
		case "/icv/upload": {
			String parent = pathOf(Integer.parseInt(p.get("parent_file_id")));
			if (parent == null) {
				return json(404, NO_FOLDER, "msg", "no such folder");
			}
			int folder = p.get("folder") == null ? folders.get(parent) : folder(parent + clean(p.get("folder")));
			String upload = p.get("upload_session_id");
			int fileId = upload != null && uploads.containsKey(upload) ? uploads.get(upload) : nextId++;
			if (upload != null) {
				uploads.put(upload, fileId);
			}
			files.put(fileId, new StoredFile(p.get("name"), folder, body));
			return json(200, 0, "file_id", "" + fileId);
		}
		case "/icv/thumbnail":
			files.get(id).thumbnail = body;
			return json(200, 0);
		}
		return json(404, BAD_REQUEST, "msg", "no such call " + path);
	}

	/** The file's bytes, or the part a "bytes=from-[to]" or "bytes=-n" Range asks for. */
	private Answer bytes(int id, String range) {
		if (!files.containsKey(id)) {
			return missing(id);
		}
		byte[] data = files.get(id).data;
		if (range == null || !range.startsWith("bytes=")) {
			served += data.length;
			return new Answer(200, "application/octet-stream", data);
		}
		String[] r = range.substring("bytes=".length()).split("-", -1);
		int from = r[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
		int to = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(r[1]));
		Answer a;
		if (from >= data.length) {
			a = new Answer(416, "application/octet-stream", new byte[0]);
			a.contentRange = "bytes */" + data.length;
		} else {
			a = new Answer(206, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, to + 1));
			served += a.body.length;
			a.contentRange = "bytes " + from + "-" + to + "/" + data.length;
		}
		return a;
	}

	private Answer missing(int id) {
		return deleted.contains(id) ? json(404, FILE_DELETED, "msg", "file deleted")
				: json(404, NO_FILE, "msg", "file does not exist");
	}

	/** Id of the folder at path, made with its parents when missing. */
	private int folder(String path) {
		if (!folders.containsKey(path)) {
			folder(path.substring(0, path.lastIndexOf('/')));
			folders.put(path, nextId++);
		}
		return folders.get(path);
	}

	private String pathOf(int folderId) {
		for (Map.Entry<String, Integer> e : folders.entrySet()) {
			if (e.getValue() == folderId) {
				return e.getKey();
			}
		}
		return null;
	}

	/** "a/b/" or "/a/b" -> "/a/b"; "/" -> "". */
	private static String clean(String path) {
		String p = ("/" + path).replaceAll("/+", "/");
		return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	private static Answer json(int status, int code, String... kv) {
		StringBuilder sb = new StringBuilder("{\"code\":").append(code);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(',').append(JSONObject.quote(kv[i])).append(':').append(JSONObject.quote(kv[i + 1]));
		}
		return new Answer(status, "application/json; charset=utf-8", sb.append('}').toString().getBytes(UTF_8));
	}
}
