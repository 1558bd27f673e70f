// Stand-in for the push server (Openfire) that MagpiePushService reaches through Smack 3.2.1:
// plain XMPP on TCP without TLS or SASL, answering an empty to="" with its own domain; in-band
// registration (jabber:iq:register, an existing account gets error code="409" conflict), non-SASL
// login (jabber:iq:auth), presence, roster get and chat messages both ways. Accounts live in memory,
// seeded from stubs/data/xmpp-accounts.txt (push_admin, who sends the pushes).
package standin;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class XmppServer {

	public static final String DOMAIN = "127.0.0.1";
	public static final String PUSH_ADMIN = "push_admin";

	/** A chat message a client sent, or a push sent from push_admin. */
	public static class Msg {
		public final String from, to, subject, body;

		Msg(String from, String to, String subject, String body) {
			this.from = from;
			this.to = to;
			this.subject = subject;
			this.body = body;
		}
	}

	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	private final List<Msg> messages = new CopyOnWriteArrayList<>();
	private final AtomicInteger ids = new AtomicInteger();
	private ServerSocket server;

	public XmppServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/data/xmpp-accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2 && !f[0].startsWith("#")) {
				accounts.put(f[0], f[1]);
			}
		}
	}

	/** Listens on 127.0.0.1 on a free port; returns the port. */
	public int start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					new Thread(new Session(s), "xmpp-session").start();
				}
			} catch (IOException closed) {
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Session s : online.values()) {
			s.close();
		}
	}

	public boolean isRegistered(String user) {
		return accounts.containsKey(user);
	}

	/** Logged in and has sent presence available. */
	public boolean isOnline(String user) {
		Session s = online.get(user);
		return s != null && s.available;
	}

	/** Chat messages the user sent, in order. */
	public List<Msg> sentBy(String user) {
		List<Msg> out = new ArrayList<>();
		for (Msg m : messages) {
			if (m.from.equals(user)) {
				out.add(m);
			}
		}
		return out;
	}

	/** Sends a chat from push_admin to the user's session; false when the user is not logged in. */
	public boolean push(String user, String body) {
		Session s = online.get(user);
		if (s == null) {
			return false;
		}
		messages.add(new Msg(PUSH_ADMIN, user, null, body));
		s.send("<message type='chat' id='push" + ids.incrementAndGet() + "' from='" + PUSH_ADMIN + "@" + DOMAIN
				+ "/magpie' to='" + esc(s.jid) + "'><body>" + esc(body) + "</body></message>");
		return true;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	/** One element of a stanza. */
	static class El {
		final String name, ns;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(XMLStreamReader r) {
			name = r.getLocalName();
			ns = r.getNamespaceURI();
			for (int i = 0; i < r.getAttributeCount(); i++) {
				attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
			}
		}

		El kid(String n) {
			for (El k : kids) {
				if (k.name.equals(n)) {
					return k;
				}
			}
			return null;
		}

		String kidText(String n) {
			El k = kid(n);
			return k == null ? null : k.text.toString();
		}
	}

	class Session implements Runnable {
		final Socket socket;
		final String streamId = "s" + ids.incrementAndGet();
		Writer out;
		String user, jid;
		volatile boolean available;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				XMLStreamReader r = XMLInputFactory.newFactory().createXMLStreamReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				List<El> open = new ArrayList<>();
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.START_ELEMENT) {
						El el = new El(r);
						if (open.isEmpty() && el.name.equals("stream")) {
							// Any to, including Smack's empty one, gets this server's domain.
							send("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
									+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + streamId + "' from='"
									+ DOMAIN + "' version='1.0'><stream:features>"
									+ "<auth xmlns='http://jabber.org/features/iq-auth'/>"
									+ "<register xmlns='http://jabber.org/features/iq-register'/></stream:features>");
						} else if (open.size() > 1) {
							open.get(open.size() - 1).kids.add(el);
						}
						open.add(el);
						continue;
					}
					if (ev == XMLStreamConstants.CHARACTERS && open.size() > 1) {
						open.get(open.size() - 1).text.append(r.getText());
					} else if (ev == XMLStreamConstants.END_ELEMENT) {
						if (open.size() == 1) {
							break; // </stream:stream>
						}
						El done = open.remove(open.size() - 1);
						if (open.size() == 1) {
							stanza(done);
						}
					}
				}
				send("</stream:stream>");
			} catch (Exception closed) {
			} finally {
				close();
			}
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (user != null) {
				online.remove(user, this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void stanza(El s) {
			if (s.name.equals("iq")) {
				iq(s);
			} else if (user == null) {
				return; // not logged in
			} else if (s.name.equals("presence")) {
				String type = s.attrs.get("type");
				// Presence only sets this session's own flag here. Unlike a real XMPP server, it
				// is never broadcast to contacts, and no presence from other users is delivered.
				available = type == null || type.equals("available");
			} else if (s.name.equals("message") && s.kidText("body") != null) {
				String to = s.attrs.getOrDefault("to", "");
				String toUser = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
				messages.add(new Msg(user, toUser, s.kidText("subject"), s.kidText("body")));
				Session dest = online.get(toUser);
				// A chat to a user with no session is recorded in messages but not delivered.
				// Openfire by default stores such a message and delivers it offline.
				if (dest != null) {
					dest.send("<message type='" + esc(s.attrs.getOrDefault("type", "normal")) + "' from='" + esc(jid)
							+ "' to='" + esc(dest.jid) + "'><body>" + esc(s.kidText("body")) + "</body></message>");
				}
			}
		}

		void iq(El iq) {
			String id = esc(iq.attrs.getOrDefault("id", ""));
			String type = iq.attrs.get("type");
			El q = iq.kids.isEmpty() ? null : iq.kids.get(0);
			if (!"get".equals(type) && !"set".equals(type)) {
				return; // results and errors from the client
			}
			String ns = q == null ? "" : q.ns;
			if (ns.equals("jabber:iq:register") && type.equals("get")) {
				result(id, "<query xmlns='jabber:iq:register'><username/><password/></query>");
			} else if (ns.equals("jabber:iq:register")) {
				String u = q.kidText("username"), p = q.kidText("password");
				if (u == null || u.isEmpty() || p == null || p.isEmpty()) {
					error(id, 406, "modify", "not-acceptable");
				} else if (accounts.putIfAbsent(u.toLowerCase(), p) != null) {
					error(id, 409, "cancel", "conflict");
				} else {
					result(id, "");
				}
			} else if (ns.equals("jabber:iq:auth") && type.equals("get")) {
				result(id, "<query xmlns='jabber:iq:auth'><username>" + esc(String.valueOf(q.kidText("username")))
						+ "</username><password/><resource/></query>");
			} else if (ns.equals("jabber:iq:auth")) {
				String u = String.valueOf(q.kidText("username")).toLowerCase();
				String res = q.kidText("resource");
				if (q.kidText("password") == null || !q.kidText("password").equals(accounts.get(u))) {
					error(id, 401, "auth", "not-authorized");
				} else {
					user = u;
					jid = u + "@" + DOMAIN + "/" + (res == null || res.isEmpty() ? "box" : res);
					Session old = online.put(u, this);
					if (old != null && old != this) {
						old.user = null;
						old.close();
					}
					send("<iq type='result' id='" + id + "' to='" + esc(jid) + "'/>");
				}
			} else if (ns.equals("jabber:iq:roster") && type.equals("get") && user != null) {
				// The roster is always empty here, whereas Openfire returns the contacts stored
				// for the user.
				result(id, "<query xmlns='jabber:iq:roster'/>");
			} else {
				error(id, 503, "cancel", "service-unavailable");
			}
		}

		void result(String id, String child) {
			send("<iq type='result' id='" + id + "' from='" + DOMAIN + "'>" + child + "</iq>");
		}

		void error(String id, int code, String type, String condition) {
			send("<iq type='error' id='" + id + "' from='" + DOMAIN + "'><error code='" + code + "' type='" + type
					+ "'><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		}
	}
}
