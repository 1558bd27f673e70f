// Stand-in for the Sewise live-broadcast server that com.lantaria.sewise.module.client.Client
// talks to (GET /service/api/?do=liveprogram and ?do=getLiveStream). It keeps the live programs
// in memory, seeded from stubs/data/live.json, checks the MD5 request code Client computes from
// the program's accessid, and serves a small stream file for each running program.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveServer {

	public static final String SEED = "stubs/data/live.json";

	/** Record status and streams[0].status (0 not connected, 1 waiting, 2 live) of a program. */
	private static final int RECORD_LIVE = 1, RECORD_ENDED = 0;
	private static final int STREAM_NOT_CONNECTED = 0, STREAM_LIVE = 2;

	/** An empty FLV file: header and the first PreviousTagSize. */
	private static final byte[] FLV = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};

	private static class Program {
		String programid, name, accessid, sourceid;
		boolean live;
	}

	private final Map<String, Program> programs = new LinkedHashMap<>();
	private HttpServer server;

	public static LiveServer start() throws IOException {
		LiveServer live = new LiveServer();
		live.seed(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		live.server = Http.listen();
		live.server.createContext("/service/api/", live::api);
		live.server.createContext("/stream/", live::stream);
		live.server.start();
		return live;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:port", what the app's live messages carry as the server (msgs[6]). */
	public String hostPort() {
		return "127.0.0.1:" + port();
	}

	private String base() {
		return "http://" + hostPort();
	}

	/** The URL getLiveStream hands out for a source and stream type. */
	public String streamUrl(String sourceid, String t) {
		return base() + "/stream/" + sourceid + ("m3u8".equals(t) ? ".m3u8" : ".flv");
	}

	/** The broadcaster stops: the record ends and its stream disconnects. */
	public synchronized void endProgram(String programid) {
		programs.get(programid).live = false;
	}

	private synchronized void seed(String json) {
		try {
			JSONArray list = new JSONObject(json).getJSONArray("programs");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Program p = new Program();
				p.programid = o.getString("programid");
				p.name = o.getString("name");
				p.accessid = o.getString("accessid");
				p.sourceid = o.getString("sourceid");
				p.live = "started".equals(o.getString("state"));
				programs.put(p.programid, p);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(SEED, e);
		}
	}

	private synchronized Program bySource(String sourceid) {
		for (Program p : programs.values()) {
			if (p.sourceid.equals(sourceid)) {
				return p;
			}
		}
		return null;
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> q = Http.query(ex.getRequestURI().getRawQuery());
		String time = q.get("time");
		String code = q.get("code");
		JSONObject reply = new JSONObject();
		try {
			if ("liveprogram".equals(q.get("do"))) {
				Program p;
				synchronized (this) {
					p = programs.get(q.get("programid"));
				}
				if (p == null) {
					reply.put("errors", "program not found");
				} else if (!md5(p.accessid + time + "liveprogram").equals(code)) {
					reply.put("errors", "invalid code");
				} else {
					reply.put("record", new JSONArray().put(record(p)));
				}
			} else if ("getLiveStream".equals(q.get("do"))) {
				String sourceid = q.get("sourceid");
				Program p = bySource(sourceid);
				if (p == null) {
					reply.put("errors", "source not found");
				} else if (!md5(p.accessid + time + "getLiveStream" + sourceid).equals(code)) {
					reply.put("errors", "invalid code");
				} else if (!isLive(p)) {
					reply.put("errors", "source not connected");
				} else {
					reply.put("url", streamUrl(sourceid, q.get("t")));
				}
			} else {
				reply.put("errors", "unknown do");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		Http.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized boolean isLive(Program p) {
		return p.live;
	}

	private JSONObject record(Program p) throws JSONException {
		boolean live = isLive(p);
		JSONObject stream = new JSONObject();
		stream.put("rtmp", "rtmp://" + hostPort() + "/live/" + p.sourceid);
		stream.put("http", base() + "/live/?sourceid=" + p.sourceid);
		stream.put("m3u8", streamUrl(p.sourceid, "m3u8"));
		stream.put("rtsp", "rtsp://" + hostPort() + "/live/" + p.sourceid);
		stream.put("status", live ? STREAM_LIVE : STREAM_NOT_CONNECTED);
		stream.put("sourceid", p.sourceid);
		JSONObject record = new JSONObject();
		record.put("name", p.name);
		record.put("status", live ? RECORD_LIVE : RECORD_ENDED);
		record.put("is_shift", 0);
		record.put("streams", new JSONArray().put(stream));
		return record;
	}

	/** /stream/<sourceid>.flv or .m3u8, while the program is live. */
	private void stream(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().substring("/stream/".length());
		int dot = file.lastIndexOf('.');
		Program p = dot < 0 ? null : bySource(file.substring(0, dot));
		if (p == null || !isLive(p)) {
			Http.send(ex, 404, "text/plain", new byte[0]);
		} else if (file.endsWith(".m3u8")) {
			String list = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + p.sourceid + ".flv\n";
			Http.send(ex, 200, "application/vnd.apple.mpegurl", list.getBytes(StandardCharsets.UTF_8));
		} else {
			Http.send(ex, 200, "video/x-flv", FLV);
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
