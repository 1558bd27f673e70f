// Stand-in for the Magpie backend that com.lantaria.magpie.module.libMagpie talks to: every
// POST /magpie/<Method> (JSON body keyed by parameter names, JSON reply with errorCode and the
// response class's fields), answered from in-memory state seeded from stubs/data/magpie.json:
// boxes and their circles, members, shared contents and packages, favourites, read marks, storage,
// store products, orders (billing stand-in: an order stays unpaid until payOrder is called),
// redeem codes, versions, live broadcasts and the ODVLL account. It is also the head-image server
// (GET /UserPhotos/<phone>.jpg, GET /thumb/<contentID>.jpg: generated placeholder images) and the
// payment page (GET /payplatform/1000/alipay), so factorymode HeadImageIP points at it too.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagpieServer {

	public static final String SEED = "stubs/data/magpie.json";

	/** Server codes, sent in errorCode.subCode (type 2). */
	public static final int BOX_NOT_PAIRED = 2, SESSION_INVALID = 5, MAC_REGISTERED = 27, NO_HOMESHARE = 35,
			NOT_EXIST = 39, REDEEM_INVALID = 77, REDEEM_USED = 86, REDEEM_EXPIRED = 88, CREATE_ERROR = 156,
			BAD_REQUEST = 10;

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	private static class Box {
		String account, shareCode, storageAccount, storagePassword, xmpp, xmppPassword;
		String[] pending; // a phone's create request: phone, nickName
	}

	private static class Member {
		String mobile, nick;
		boolean noImage, unread;
	}

	private static class Content {
		String id, name, creator, fileId, time, packageId;
		int type, uploadid;
		long size;
		boolean read;
	}

	private static class Circle {
		String shareCode, name, creator;
		long quota;
		final List<Member> members = new ArrayList<>();
		final Map<String, String> packages = new LinkedHashMap<>(); // ID -> name
		final List<Content> contents = new ArrayList<>();
		final Map<Integer, String> opened = new HashMap<>(); // uploadid -> last opened time
		final LinkedHashSet<String> favorites = new LinkedHashSet<>(); // "C:<id>" or "P:<id>"
		JSONArray ugls = new JSONArray();
	}

	private final Map<String, Box> boxes = new LinkedHashMap<>();
	private final Map<String, Circle> circles = new LinkedHashMap<>();
	private final Map<String, Box> sessions = new HashMap<>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private final Map<String, JSONObject> redeemCodes = new HashMap<>();
	private final Map<String, JSONObject> odvllUses = new HashMap<>();
	private final List<String> calls = new ArrayList<>();
	private JSONObject version, odvll;
	private JSONArray categories, storages, odvllLogs, extendRecords;
	private int counter = 5000; // numbers handed out: sessions, new boxes, orders, ODVLL uses
	private BiConsumer<String, String> storageAccounts = (account, password) -> { };
	private HttpServer server;

	/**
	 * Starts on 127.0.0.1, a free port. places maps seed placeholders to addresses ("{ICV}" to
	 * "http://127.0.0.1:p", "{LIVE}" to "127.0.0.1:p"); "{SELF}" is this server's base URL.
	 */
	public static MagpieServer start(Map<String, String> places) throws JSONException, IOException {
		MagpieServer m = new MagpieServer();
		m.server = Http.listen();
		String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8).replace("{SELF}", m.base());
		for (Map.Entry<String, String> e : places.entrySet()) {
			seed = seed.replace(e.getKey(), e.getValue());
		}
		m.seed(seed, places.containsKey("{ICV}") ? places.get("{ICV}") : "{ICV}");
		m.server.createContext("/magpie/", m::api);
		m.server.createContext("/UserPhotos/", m::image);
		m.server.createContext("/thumb/", m::image);
		m.server.createContext("/payplatform/1000/alipay", m::payPage);
		m.server.start();
		return m;
	}

	public void stop() {
		server.stop(0);
	}

	/** "127.0.0.1:port": the loginServerIP/loginServerPort and HeadImageIP settings. */
	public String hostPort() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String base() {
		return "http://" + hostPort();
	}

	private String icv;

	/** Told each storage account (and its password) handed to a newly registered box. */
	public void onStorageAccount(BiConsumer<String, String> accounts) {
		storageAccounts = accounts;
	}

	/** Methods called so far, in order. */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	/**
	 * The phone app asks to create a circle with the box of shareCode; returns the push body the box
	 * gets: phone, nick name, share code and a message body (GuideActivity wants all five fields).
	 */
	public synchronized String requestCreate(String shareCode, String phone, String nickName) {
		boxByCode(shareCode).pending = new String[] {phone, nickName};
		return "HomeShareCreate;" + phone + ";" + nickName + ";" + shareCode + ";" + nickName + "请求与本电视创建家庭分享圈";
	}

	/** A newer app version is published: GetVersion and box logins then offer it. */
	public synchronized void publishVersion(String versionCode, String versionName) throws JSONException {
		version = new JSONObject().put("versionCode", versionCode).put("version", versionName);
	}

	/** A phone shares one photo (file-cloud file 1) outside any package at time ("yyyy-MM-dd HH:mm:ss"); returns its content ID. */
	public synchronized String share(String shareCode, String phone, String time, String name) {
		Content x = new Content();
		x.id = "" + (++counter);
		x.name = name;
		x.creator = phone;
		x.time = time;
		x.fileId = "1";
		x.uploadid = counter;
		circles.get(shareCode).contents.add(x);
		return x.id;
	}

	/** The billing side: the buyer paid. Adds what the order bought. False if there is no such unpaid order. */
	public synchronized boolean payOrder(String orderNo) throws JSONException {
		JSONObject o = orders.get(orderNo);
		if (o == null || o.optBoolean("paid")) {
			return false;
		}
		o.put("paid", true);
		JSONArray details = o.getJSONArray("OrderDetailList");
		for (int i = 0; i < details.length(); i++) {
			grant(details.getJSONObject(i).getJSONArray("productDetailList"));
		}
		return true;
	}

	/** The push account of the box that placed orderNo (null for a seeded order): where orderPayStatus goes. */
	public synchronized String buyerOf(String orderNo) {
		return orders.containsKey(orderNo) ? orders.get(orderNo).optString("buyer", null) : null;
	}

	public synchronized boolean isPaid(String orderNo) {
		return orders.containsKey(orderNo) && orders.get(orderNo).optBoolean("paid");
	}

	// ---------------------------------------------------------------- seed

	private synchronized void seed(String json, String icvBase) throws JSONException {
		icv = icvBase;
		JSONObject s = new JSONObject(json);
		JSONArray bs = s.getJSONArray("boxes");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject o = bs.getJSONObject(i);
			Box b = new Box();
			b.account = o.getString("account");
			b.shareCode = o.getString("shareCode");
			b.storageAccount = o.getString("storageAccount");
			b.storagePassword = o.getString("storagePassword");
			b.xmpp = o.getString("xmppAccound");
			b.xmppPassword = o.getString("xmppPassword");
			boxes.put(b.account, b);
		}
		JSONArray cs = s.getJSONArray("circles");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject o = cs.getJSONObject(i);
			Circle c = new Circle();
			c.shareCode = o.getString("shareCode");
			c.name = o.getString("customShareName");
			c.creator = o.getString("creator");
			c.quota = o.getLong("storageQuota");
			c.ugls = o.getJSONArray("homeUGL");
			JSONArray ms = o.getJSONArray("members");
			for (int j = 0; j < ms.length(); j++) {
				JSONObject mo = ms.getJSONObject(j);
				Member m = new Member();
				m.mobile = mo.getString("mobileNumber");
				m.nick = mo.getString("nickName");
				m.noImage = mo.optBoolean("noImage");
				m.unread = mo.optBoolean("unread");
				c.members.add(m);
			}
			Map<Integer, String> packOfUpload = new HashMap<>();
			JSONArray ps = o.getJSONArray("packages");
			for (int j = 0; j < ps.length(); j++) {
				JSONObject po = ps.getJSONObject(j);
				c.packages.put(po.getString("ID"), po.getString("packageName"));
				packOfUpload.put(po.getInt("uploadid"), po.getString("ID"));
			}
			JSONArray us = o.getJSONArray("uploads");
			for (int j = 0; j < us.length(); j++) {
				JSONObject uo = us.getJSONObject(j);
				JSONArray items = uo.getJSONArray("contents");
				for (int k = 0; k < items.length(); k++) {
					JSONObject co = items.getJSONObject(k);
					Content x = new Content();
					x.id = co.getString("ID");
					x.name = co.getString("name");
					x.type = co.getInt("contentType");
					x.fileId = co.getString("fileId");
					x.size = co.getLong("filesize");
					x.read = co.optBoolean("isRead");
					x.uploadid = uo.getInt("uploadid");
					x.creator = uo.getString("creator");
					x.time = uo.getString("uploadTime");
					x.packageId = packOfUpload.get(x.uploadid);
					c.contents.add(x);
				}
			}
			JSONArray fs = o.getJSONArray("favorites");
			for (int j = 0; j < fs.length(); j++) {
				c.favorites.add(fs.getString(j));
			}
			circles.put(c.shareCode, c);
		}
		version = s.getJSONObject("version");
		categories = s.getJSONArray("categories");
		storages = s.getJSONArray("storages");
		odvll = s.getJSONObject("odvll");
		odvllLogs = s.getJSONArray("odvllLogs");
		extendRecords = s.getJSONArray("extendRecords");
		JSONArray os = s.getJSONArray("orders");
		for (int i = 0; i < os.length(); i++) {
			JSONObject o = os.getJSONObject(i);
			JSONObject d = detailOf(product(o.getString("productid")), 1);
			o.put("totalAmount", d.getDouble("price"));
			o.put("OrderDetailList", new JSONArray().put(d));
			orders.put(o.getString("orderId"), o);
		}
		JSONArray rs = s.getJSONArray("redeemCodes");
		for (int i = 0; i < rs.length(); i++) {
			redeemCodes.put(rs.getJSONObject(i).getString("code"), rs.getJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void api(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/magpie/".length());
		try {
			JSONObject out = reply(method, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (out == null) {
				Http.send(ex, 404, "text/plain", ("no method " + method).getBytes(StandardCharsets.UTF_8));
			} else {
				Http.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			Http.send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The reply to one call, null for an unknown method. */
	private JSONObject reply(String method, String body) throws JSONException {
		JSONObject in = new JSONObject(body), out = new JSONObject();
		int code;
		synchronized (this) {
			calls.add(method);
			try {
				if (!answer(method, in, out)) {
					return null;
				}
				code = 0;
			} catch (Fail f) {
				code = f.code;
				out = new JSONObject();
			}
		}
		return out.put("errorCode", new JSONObject().put("type", code == 0 ? 0 : 2).put("subCode", code)
				.put("Description", code == 0 ? "OK" : "error " + code));
	}

	/** A small JPEG in a colour of its own for each head image or thumbnail. */
	private void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String key = path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "");
		boolean known;
		synchronized (this) {
			known = path.startsWith("/thumb/") ? content(circlesContents(), key) != null : true;
		}
		if (!known) {
			Http.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Math.abs(key.hashCode()) % 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", buf);
		Http.send(ex, 200, "image/jpeg", buf.toByteArray());
	}

	/**
	 * The Alipay page the box's WebView opens: it shows the order and whether it is paid. Unpaid, it
	 * reloads itself every 3 s; paid, its script tells the box through the bridge (myjavascript.call()).
	 */
	private void payPage(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String json = q == null ? "" : URLDecoder.decode(q, StandardCharsets.UTF_8.name());
		Matcher m = Pattern.compile("WIDout_trade_no':'([^']*)'").matcher(json);
		String orderNo = m.find() ? m.group(1) : "";
		String html, head = "";
		synchronized (this) {
			JSONObject o = orders.get(orderNo);
			html = o == null ? "<p>订单不存在</p>"
					: "<p>订单号 " + orderNo + "</p><p>金额 ¥" + o.optDouble("totalAmount") + "</p><p id=\"state\">"
							+ (o.optBoolean("paid") ? "已支付" : "未支付") + "</p>";
			if (o != null) {
				head = o.optBoolean("paid") ? "<script>myjavascript.call();</script>" : "<meta http-equiv=\"refresh\" content=\"3\">";
			}
		}
		Http.send(ex, 200, "text/html; charset=utf-8",
				("<html><head><meta charset=\"utf-8\"><title>支付宝</title>" + head + "</head><body>" + html + "</body></html>")
						.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- calls

	/** Fills out for a successful call; throws Fail with the server code otherwise. False for an unknown method. */
	private boolean answer(String method, JSONObject in, JSONObject out) throws JSONException {
		switch (method) {
		case "TVBoxLogin": {
			Box b = boxes.get(in.optString("boxAccount"));
			if (b == null) {
				throw new Fail(BOX_NOT_PAIRED);
			}
			if (!circles.containsKey(b.shareCode)) {
				throw new Fail(NO_HOMESHARE);
			}
			String session = "S" + (++counter) + Long.toHexString(System.nanoTime());
			sessions.put(session, b);
			out.put("sessionID", session).put("shareCode", b.shareCode).put("storageAccount", b.storageAccount)
					.put("storagePassword", b.storagePassword).put("versionCode", version.getString("versionCode"))
					.put("versionName", version.getString("version")).put("xmppAccound", b.xmpp)
					.put("xmppPassword", b.xmppPassword);
			return true;
		}
		case "TVBoxRegister": {
			String mac = in.optString("macAddress");
			Box b = boxes.get(mac);
			if (b != null && circles.containsKey(b.shareCode)) {
				throw new Fail(MAC_REGISTERED);
			}
			if (b == null) {
				int n = ++counter;
				b = new Box();
				b.account = mac;
				b.shareCode = "HS" + n;
				b.storageAccount = "hs" + n;
				b.storagePassword = "pass" + n;
				b.xmpp = "box" + n;
				b.xmppPassword = "xmpp" + n;
				boxes.put(mac, b);
				storageAccounts.accept(b.storageAccount, b.storagePassword);
			}
			out.put("shareCode", b.shareCode).put("xmppAccound", b.xmpp).put("xmppPassword", b.xmppPassword);
			return true;
		}
		case "GetVersion": {
			long current;
			try {
				current = Long.parseLong(in.optString("currentVersionCode"));
			} catch (NumberFormatException e) {
				throw new Fail(BAD_REQUEST);
			}
			out.put("needUpdate", Long.parseLong(version.getString("versionCode")) > current)
					.put("version", version.getString("version"));
			return true;
		}
		case "TVBoxConfirmHomeShareCreate": {
			Box b = boxByCode(in.optString("shareCode"));
			if (b.pending == null || circles.containsKey(b.shareCode)) {
				throw new Fail(CREATE_ERROR);
			}
			if (in.optBoolean("confirm")) {
				Circle c = new Circle();
				c.shareCode = b.shareCode;
				c.creator = b.pending[0];
				c.name = b.pending[1] + "的家";
				c.quota = 1L << 30;
				Member m = new Member();
				m.mobile = b.pending[0];
				m.nick = b.pending[1];
				c.members.add(m);
				circles.put(c.shareCode, c);
			}
			b.pending = null;
			return true;
		}
		default:
			return sessionCall(method, in, out);
		}
	}

	private boolean sessionCall(String method, JSONObject in, JSONObject out) throws JSONException {
		Box box = sessions.get(in.optString("sessionID"));
		if (box == null) {
			throw new Fail(SESSION_INVALID);
		}
		Circle c = circles.get(box.shareCode);
		if (c == null) {
			throw new Fail(NO_HOMESHARE);
		}
		int index = in.optInt("index"), size = in.optInt("size");
		switch (method) {
		case "GetHomeShareInfo":
			out.put("creator", c.creator).put("customShareName", c.name).put("joinedMemberList", members(c));
			return true;
		case "ListHomeShareMembers":
			out.put("joinedMemberList", page(members(c), index, size));
			return true;
		case "ListNewest":
			out.put("shareContentList", page(newest(c, in.optInt("status"), in.optInt("type")), index, size));
			return true;
		case "ListContentByUploadId": {
			List<Content> list = new ArrayList<>();
			for (Content x : c.contents) {
				if (String.valueOf(x.uploadid).equals(in.optString("uploadid")) && typeMatch(x, in.optInt("type"))) {
					list.add(x);
				}
			}
			out.put("shareContentList", page(contents(c, list), index, size)).put("totalSize", list.size());
			return true;
		}
		case "ListHomeShareContent":
		case "TVBoxGetMemberSharedContentByCreateDate": {
			boolean byCreate = method.startsWith("TVBox");
			String member = str(in, "searchCode"), pack = byCreate ? null : str(in, "packName"), day = str(in, "shareDate");
			List<Content> list = new ArrayList<>();
			for (Content x : c.contents) {
				if ((member == null || member.equals(x.creator)) && (pack == null || pack.equals(x.packageId))
						&& (day == null || pack != null || (x.time.startsWith(day) && (byCreate || x.packageId == null)))
						&& filter(c, x, in)) {
					list.add(x);
				}
			}
			sort(list, byCreate ? in.optInt("orderBy") : in.optInt("orderByType"));
			out.put("shareContentList", page(contents(c, list), index, size)).put("count", list.size());
			return true;
		}
		case "TVBoxGetMemberSharedContentInHome":
		case "TVBoxGetMemberSharedContentInHomeByCreateDate":
			out.put("packagesInDayList", timeline(c, in, !method.endsWith("ByCreateDate") && in.optBoolean("isOnlyPackage")));
			return true;
		case "GetContentStatistic": {
			long[] byType = new long[6];
			long used = 0;
			JSONArray ms = new JSONArray();
			for (Content x : c.contents) {
				byType[x.type] += x.size;
				used += x.size;
			}
			for (Member m : c.members) {
				long total = 0;
				for (Content x : c.contents) {
					total += m.mobile.equals(x.creator) ? x.size : 0;
				}
				ms.put(new JSONObject().put("name", m.nick).put("totalSize", total));
			}
			out.put("storageQuota", c.quota).put("availableQuota", c.quota - used).put("photoTotalSize", byType[0])
					.put("movieTotalSize", byType[1]).put("musicTotalSize", byType[2]).put("audioPhotoTotalSize", byType[5])
					.put("memberList", ms);
			return true;
		}
		case "TVBoxListFavorite":
			out.put("unionContentPackageList", page(favorites(c, in.optInt("searchContentType", -1), in.optInt("orderBy")), index, size));
			return true;
		case "TVBoxFavorityAddContent":
		case "TVBoxFavorityDeleteContent":
			favorite(c, method.contains("Add"), "C:" + content(c.contents, in.optString("contentID")).id);
			return true;
		case "TVBoxFavorityAddPackage":
		case "TVBoxFavorityDeletePackage":
			favorite(c, method.contains("Add"), "P:" + packageId(c, in.optString("packageID")));
			return true;
		case "TVBoxFavorityAddByUploadDate":
		case "TVBoxFavorityDeleteByUploadDate":
		case "TVBoxFavorityAddByCreateDate":
		case "TVBoxFavorityDeleteByCreateDate": {
			boolean any = false;
			for (Content x : c.contents) {
				if (x.time.startsWith(in.optString("date")) && (method.contains("Create") || x.packageId == null)
						&& typeMatch(x, in.optInt("ctype"))) {
					favorite(c, method.contains("Add"), "C:" + x.id);
					any = true;
				}
			}
			if (!any) {
				throw new Fail(NOT_EXIST);
			}
			return true;
		}
		case "TVBoxLogShareContentAction":
			logAction(c, in.optInt("action"), in.optString("contentID"));
			return true;
		case "TVBoxLogActionByMember":
			member(c, in.optString("memberID")).unread = false;
			return true;
		case "TVBoxDeleteHomeShareContent": {
			JSONArray ids = in.getJSONArray("contentIDs");
			boolean missing = false;
			for (int i = 0; i < ids.length(); i++) {
				Content x = findContent(c.contents, ids.getString(i));
				missing |= x == null;
				if (x != null) {
					drop(c, x);
				}
			}
			if (missing) {
				throw new Fail(NOT_EXIST);
			}
			return true;
		}
		case "TVBoxDeleteHomeSharePackage":
		case "DeleteHomeSharePackage": {
			String id = method.startsWith("TVBox") ? packageId(c, in.optString("packageID")) : null;
			for (Map.Entry<String, String> e : c.packages.entrySet()) {
				id = id == null && e.getValue().equals(in.optString("packageName")) ? e.getKey() : id;
			}
			if (id == null) {
				throw new Fail(NOT_EXIST);
			}
			c.packages.remove(id);
			c.favorites.remove("P:" + id);
			for (Content x : packageContents(c, id)) {
				drop(c, x);
			}
			return true;
		}
		case "TVBoxListHomeUGL": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < c.ugls.length(); i++) {
				JSONObject u = new JSONObject(c.ugls.getJSONObject(i).toString());
				String hp = (String) u.remove("server");
				int colon = hp.lastIndexOf(':');
				list.put(u.put("ip", hp.substring(0, Math.max(colon, 0))).put("port", hp.substring(colon + 1)));
			}
			out.put("homeUGList", page(list, index, size));
			return true;
		}
		case "GetProducts":
			out.put("categoryList", categories);
			return true;
		case "TVBoxAddOrder": {
			JSONArray in_details = in.optJSONArray("detailList");
			if (in_details == null || in_details.length() == 0) {
				throw new Fail(BAD_REQUEST);
			}
			JSONArray details = new JSONArray();
			for (int i = 0; i < in_details.length(); i++) {
				JSONObject d = in_details.getJSONObject(i);
				details.put(detailOf(product(d.optString("productid")), Math.max(1, d.optInt("quantity"))));
			}
			String orderNo = "O" + (++counter);
			while (orders.containsKey(orderNo)) {
				orderNo = "O" + (++counter);
			}
			orders.put(orderNo, new JSONObject().put("orderId", orderNo).put("orderDate", now()).put("paid", false)
					.put("buyer", box.xmpp).put("refundStatus", -1).put("totalAmount", in.optDouble("totalAmount")).put("OrderDetailList", details));
			out.put("orderno", orderNo);
			return true;
		}
		case "TVBoxQueryMyOrder": {
			int status = in.optInt("status");
			String orderNo = str(in, "orderno");
			JSONArray list = new JSONArray();
			for (JSONObject o : orders.values()) {
				boolean refund = o.getInt("refundStatus") >= 0, paid = o.getBoolean("paid");
				if ((orderNo == null || orderNo.equals(o.getString("orderId"))) && (status == -1
						|| (status == 1 && paid && !refund) || (status == 0 && !paid) || (status == -2 && refund))) {
					list.put(o);
				}
			}
			out.put("OrderList", page(list, index, size));
			return true;
		}
		case "TVBoxValidateRedeemCode": {
			JSONObject r = redeemCodes.get(in.optString("redeemCode"));
			if (r == null) {
				throw new Fail(REDEEM_INVALID);
			}
			if (!"good".equals(r.getString("state"))) {
				throw new Fail("used".equals(r.getString("state")) ? REDEEM_USED : REDEEM_EXPIRED);
			}
			r.put("state", "used");
			JSONArray details = product(r.getString("productid")).getJSONArray("detailList");
			grant(details);
			out.put("group", r.getString("group")).put("productDetailList", details);
			return true;
		}
		case "TVBoxGetMyProductInstancs": {
			int type = in.optInt("type");
			if (type != 1) {
				out.put("storagesList", page(storages, index, size));
			}
			if (type != 0 && odvll.getLong("availableTime") > 0) {
				out.put("odvllInfoList", new JSONArray().put(new JSONObject().put("avaliableTime", "" + odvll.getLong("availableTime"))));
			}
			return true;
		}
		case "GetODVLLInfo":
			for (java.util.Iterator<String> k = odvll.keys(); k.hasNext(); ) {
				String key = k.next();
				out.put(key, odvll.get(key));
			}
			return true;
		case "StartUseODVLL": {
			if (odvll.getLong("availableTime") <= 0) {
				throw new Fail(BAD_REQUEST);
			}
			String uuid = "U" + (++counter);
			JSONObject log = new JSONObject().put("startTime", now()).put("endTime", "").put("action", in.optInt("action"))
					.put("avliableTime", odvll.getLong("availableTime")).put("started", System.currentTimeMillis());
			odvllUses.put(uuid, log);
			odvllLogs.put(log);
			out.put("uuid", uuid);
			return true;
		}
		case "StopUseODVLL": {
			JSONObject log = odvllUses.remove(in.optString("uuid"));
			if (log == null) {
				throw new Fail(NOT_EXIST);
			}
			long used = in.optLong("usedTime") >= 0 ? in.optLong("usedTime")
					: (System.currentTimeMillis() - (Long) log.remove("started")) / 1000;
			long left = Math.max(0, odvll.getLong("availableTime") - used);
			odvll.put("availableTime", left);
			log.put("endTime", now()).put("avliableTime", left);
			return true;
		}
		case "TVBoxListUseOdvllLog": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < odvllLogs.length(); i++) {
				JSONObject l = odvllLogs.getJSONObject(i);
				if ((in.optInt("action") < 0 || l.getInt("action") == in.optInt("action"))
						&& inDates(l.getString("startTime"), in)) {
					list.put(l);
				}
			}
			out.put("useOdvllLogList", page(list, index, size));
			return true;
		}
		case "TVBoxGetMyExtendOdvllServiceRecord": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < extendRecords.length(); i++) {
				if (inDates(extendRecords.getJSONObject(i).getString("orderTime"), in)) {
					list.put(extendRecords.getJSONObject(i));
				}
			}
			out.put("extendOdvllServiceRecordList", page(list, index, size));
			return true;
		}
		default:
			return false;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String now() {
		return time(new Date());
	}

	private static String time(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static String str(JSONObject in, String key) {
		return in.isNull(key) || in.optString(key).isEmpty() ? null : in.optString(key);
	}

	private static boolean inDates(String time, JSONObject in) {
		String from = str(in, "startDate"), to = str(in, "endDate");
		return (from == null || time.substring(0, 10).compareTo(from) >= 0) && (to == null || time.substring(0, 10).compareTo(to) <= 0);
	}

	private Box boxByCode(String shareCode) {
		for (Box b : boxes.values()) {
			if (b.shareCode.equals(shareCode)) {
				return b;
			}
		}
		throw new Fail(NO_HOMESHARE);
	}

	private List<Content> circlesContents() {
		List<Content> all = new ArrayList<>();
		for (Circle c : circles.values()) {
			all.addAll(c.contents);
		}
		return all;
	}

	private static Content findContent(List<Content> list, String id) {
		for (Content x : list) {
			if (x.id.equals(id)) {
				return x;
			}
		}
		return null;
	}

	private static Content content(List<Content> list, String id) {
		Content x = findContent(list, id);
		if (x == null) {
			throw new Fail(NOT_EXIST);
		}
		return x;
	}

	private static String packageId(Circle c, String id) {
		if (!c.packages.containsKey(id)) {
			throw new Fail(NOT_EXIST);
		}
		return id;
	}

	private static Member member(Circle c, String mobile) {
		for (Member m : c.members) {
			if (m.mobile.equals(mobile)) {
				return m;
			}
		}
		throw new Fail(NOT_EXIST);
	}

	/** A content leaves the circle, and its favourite mark with it. */
	private static void drop(Circle c, Content x) {
		c.contents.remove(x);
		c.favorites.remove("C:" + x.id);
	}

	private static List<Content> packageContents(Circle c, String id) {
		List<Content> list = new ArrayList<>();
		for (Content x : c.contents) {
			if (id.equals(x.packageId)) {
				list.add(x);
			}
		}
		return list;
	}

	/** The ID the timeline gives a member's loose contents of a day (what logAction 5 names). */
	private static String looseId(String day, String member) {
		return "L" + day + "-" + member;
	}

	private static void favorite(Circle c, boolean add, String key) {
		c.favorites.remove(key);
		if (add) {
			c.favorites.add(key);
		}
	}

	private static boolean typeMatch(Content x, int type) {
		return type < 0 || x.type == type;
	}

	/** type -1 all; isFavorite and isRead: 1 yes, 0 no, anything else any. */
	private static boolean filter(Circle c, Content x, JSONObject in) {
		int fav = in.optInt("isFavorite", 2), read = in.optInt("isRead", 2);
		return typeMatch(x, in.optInt("type", -1)) && (fav != 0 && fav != 1 || (fav == 1) == c.favorites.contains("C:" + x.id))
				&& (read != 0 && read != 1 || (read == 1) == x.read);
	}

	/** 0 and 3 newest first, 1 oldest first, 2 by name. */
	private static void sort(List<Content> list, int order) {
		Comparator<Content> byTime = Comparator.comparing((Content x) -> x.time).thenComparing(x -> Integer.parseInt(x.id));
		list.sort(order == 1 ? byTime : order == 2 ? Comparator.comparing((Content x) -> x.name) : byTime.reversed());
	}

	private static JSONArray page(JSONArray all, int index, int size) throws JSONException {
		JSONArray part = new JSONArray();
		for (int i = Math.max(index, 0); i < all.length() && (size <= 0 || i < index + size); i++) {
			part.put(all.get(i));
		}
		return part;
	}

	private String thumb(Content x) {
		return base() + "/thumb/" + x.id + ".jpg";
	}

	private JSONObject contentJson(Circle c, Content x) throws JSONException {
		return new JSONObject().put("ID", x.id).put("URL", icv + "/icv/file/" + x.fileId + "?id=" + x.fileId + "&t=" + x.type).put("name", x.name)
				.put("contentType", x.type).put("creator", x.creator).put("filesize", x.size)
				.put("isFavorite", c.favorites.contains("C:" + x.id)).put("isPack", x.packageId != null).put("isRead", x.read)
				.put("packageName", x.packageId == null ? "" : c.packages.get(x.packageId)).put("thumbURL", thumb(x))
				.put("uploadTime", x.time).put("uploadid", x.uploadid);
	}

	private JSONArray contents(Circle c, List<Content> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Content x : list) {
			a.put(contentJson(c, x));
		}
		return a;
	}

	private JSONArray members(Circle c) throws JSONException {
		JSONArray a = new JSONArray();
		for (Member m : c.members) {
			int count = 0;
			boolean unread = false;
			for (Content x : c.contents) {
				if (m.mobile.equals(x.creator)) {
					count++;
					unread |= !x.read;
				}
			}
			a.put(new JSONObject().put("mobileNumber", m.mobile).put("nickName", m.nick)
					.put("imageURL", m.noImage ? "null" : base() + "/UserPhotos/" + m.mobile + ".jpg")
					.put("hasUnreadContent", m.unread && unread).put("shareContentCount", count));
		}
		return a;
	}

	/** One entry per upload: its first content (of the type), read when all its contents are. */
	private JSONArray newest(Circle c, int status, int type) throws JSONException {
		Map<Integer, List<Content>> uploads = new LinkedHashMap<>();
		List<Content> sorted = new ArrayList<>(c.contents);
		sort(sorted, 1);
		for (Content x : sorted) {
			uploads.computeIfAbsent(x.uploadid, k -> new ArrayList<>()).add(x);
		}
		List<Integer> ids = new ArrayList<>(uploads.keySet());
		if (status == 1) {
			ids.retainAll(c.opened.keySet());
			ids.sort(Comparator.comparing((Integer u) -> c.opened.get(u)).reversed());
		} else {
			Collections.reverse(ids);
		}
		JSONArray a = new JSONArray();
		for (int u : ids) {
			Content first = null;
			boolean read = true;
			for (Content x : uploads.get(u)) {
				first = first == null && typeMatch(x, type) ? x : first;
				read &= x.read;
			}
			if (first != null) {
				a.put(contentJson(c, first).put("isRead", read));
			}
		}
		return a;
	}

	private JSONObject packageJson(Circle c, String id, String name, boolean isPackage, List<Content> list) throws JSONException {
		boolean read = true, fav = isPackage ? c.favorites.contains("P:" + id) : !list.isEmpty();
		for (Content x : list) {
			read &= x.read;
			fav &= isPackage || c.favorites.contains("C:" + x.id);
		}
		return new JSONObject().put("ID", id).put("packageName", name).put("isPackage", isPackage).put("isRead", read)
				.put("isFavorite", fav).put("contentSize", list.size()).put("thumburl", list.isEmpty() ? "" : thumb(list.get(0)))
				.put("contentList", contents(c, list));
	}

	/** A member's days up to endDate (newest first, at most maxDay): packages, then the day's loose contents. */
	private JSONArray timeline(Circle c, JSONObject in, boolean onlyPackages) throws JSONException {
		String member = in.optString("memberid"), end = in.optString("endDate");
		end = end.matches("\\d{4}-\\d{2}-\\d{2}.*") ? end.substring(0, 10) : null;
		List<Content> list = new ArrayList<>();
		for (Content x : c.contents) {
			if (x.creator.equals(member) && x.type != 3 && (end == null || x.time.substring(0, 10).compareTo(end) <= 0)
					&& filter(c, x, in)) {
				list.add(x);
			}
		}
		sort(list, in.optInt("orderBy") == 1 ? 1 : 0);
		TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
		for (Content x : list) {
			days.add(x.time.substring(0, 10));
		}
		JSONArray out = new JSONArray();
		for (String day : days) {
			if (out.length() >= Math.max(1, in.optInt("maxDay"))) {
				break;
			}
			Map<String, List<Content>> packs = new LinkedHashMap<>();
			List<Content> loose = new ArrayList<>();
			for (Content x : list) {
				if (x.time.startsWith(day)) {
					if (x.packageId == null) {
						loose.add(x);
					} else {
						packs.computeIfAbsent(x.packageId, k -> new ArrayList<>()).add(x);
					}
				}
			}
			JSONArray ps = new JSONArray();
			for (Map.Entry<String, List<Content>> e : packs.entrySet()) {
				ps.put(packageJson(c, e.getKey(), c.packages.get(e.getKey()), true, e.getValue()));
			}
			if (!onlyPackages && !loose.isEmpty()) {
				ps.put(packageJson(c, looseId(day, member), "", false, loose));
			}
			if (ps.length() > 0) {
				out.put(new JSONObject().put("date", day).put("contentPackageList", ps));
			}
		}
		return out;
	}

	/** orderBy 2 newest favourite first, 1 oldest upload first, 0 packages first, then contents by type. */
	private JSONArray favorites(Circle c, int type, int orderBy) throws JSONException {
		List<String> keys = new ArrayList<>(c.favorites);
		if (orderBy == 2) {
			Collections.reverse(keys);
		} else if (orderBy == 1) {
			keys.sort(Comparator.comparing(k -> k.startsWith("P:") ? packageContents(c, k.substring(2)).stream()
					.map(x -> x.time).min(String::compareTo).orElse("") : content(c.contents, k.substring(2)).time));
		} else if (orderBy == 0) {
			keys.sort(Comparator.comparingInt(k -> k.startsWith("P:") ? -1 : content(c.contents, k.substring(2)).type));
		}
		JSONArray a = new JSONArray();
		for (String key : keys) {
			String id = key.substring(2);
			if (key.startsWith("P:")) {
				a.put(new JSONObject().put("isPackageType", true)
						.put("sPackage", packageJson(c, id, c.packages.get(id), true, packageContents(c, id))));
			} else if (typeMatch(content(c.contents, id), type)) {
				a.put(new JSONObject().put("isPackageType", false).put("sContent", contentJson(c, content(c.contents, id))));
			}
		}
		return a;
	}

	/** 0 one content viewed, 3 a package opened, 5 a day's loose contents opened, 6 an upload opened, 8 a member visited. */
	private void logAction(Circle c, int action, String id) throws JSONException {
		if (action == 8) {
			member(c, id).unread = false;
			return;
		}
		boolean any = false;
		for (Content x : c.contents) {
			boolean hit = action == 0 ? x.id.equals(id) : action == 3 ? id.equals(x.packageId)
					: action == 6 ? id.equals("" + x.uploadid)
					: action == 5 && x.packageId == null && id.equals(looseId(x.time.substring(0, 10), x.creator));
			if (hit) {
				x.read = true;
				c.opened.put(x.uploadid, now());
				any = true;
			}
		}
		if (!any) {
			throw new Fail(NOT_EXIST);
		}
	}

	private JSONObject product(String productid) throws JSONException {
		for (int i = 0; i < categories.length(); i++) {
			JSONArray ps = categories.getJSONObject(i).getJSONArray("productInfoList");
			for (int j = 0; j < ps.length(); j++) {
				if (ps.getJSONObject(j).getString("productid").equals(productid)) {
					return ps.getJSONObject(j);
				}
			}
		}
		throw new Fail(BAD_REQUEST);
	}

	private static JSONObject detailOf(JSONObject product, int quantity) throws JSONException {
		return new JSONObject().put("price", product.getDouble("salePrice")).put("productid", product.getString("productid"))
				.put("quantity", quantity).put("productName", product.getString("name"))
				.put("productDetailList", product.getJSONArray("detailList"));
	}

	/** What a paid order or a redeemed code gives: storage (type 0, GB) or accelerated time (hours). */
	private void grant(JSONArray details) throws JSONException {
		for (int i = 0; i < details.length(); i++) {
			JSONObject d = details.getJSONObject(i);
			if (d.getInt("type") == 0) {
				Calendar end = Calendar.getInstance();
				end.add("月".equals(d.getString("validUnit")) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, d.getInt("validAmount"));
				storages.put(new JSONObject().put("quota", d.getInt("amount"))
						.put("endDate", time(end.getTime())));
				for (Circle c : circles.values()) {
					c.quota += d.getLong("amount") << 30;
				}
			} else {
				long seconds = d.getLong("amount") * 3600;
				odvll.put("availableTime", odvll.getLong("availableTime") + seconds);
				extendRecords.put(new JSONObject().put("orderTime", now()).put("addServiceTime", seconds).put("purchaser", ""));
			}
		}
	}
}
