/*
 * Stand-in replacement of the app's backend, for tests and for starting the app without the real
 * servers. It answers the index.php API (option/task/action, signed as UrlOperation signs it), the
 * image URLs it hands out (with their small_ variants), the upgrade check and the statistics on
 * service.example, and the report, article, reset-password and vendor pages as plain HTML.
 * Written from the client's own code (Constants, UrlOperation, XMLOperation, the parsers in
 * crossfit/parser and their callers). Plain JDK, everything kept in memory: a fresh server holds no
 * data.
 *
 * Run from the repository root (single-file source launch, JDK 17):
 *   java stubs/server/StubServer.java          (or stubs/server/start.sh / stop.sh)
 * System properties (defaults): stub.bind (127.0.0.1), stub.httpPort (80), stub.httpsPort (443,
 * -1 = off), stub.keystore (stubs/stub.p12), stub.storepass (changeit), stub.pidFile (none),
 * stub.upgradeFile (target/stub-upgrade.properties: version, versionName, features; read on every
 * check, else stub.upgrade.version (1), stub.upgrade.versionName (1.0.0), stub.upgrade.features ("")),
 * stub.maxCollections (50), stub.maxSubscriptions (200), stub.maxCollect (500), stub.eventFile
 * (target/stub-event.properties: a hashtag event and its masks, read on every mask request).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final String OPTION = "com_m_wallpaper_community";
	static final String SESSION_EXPIRED = "<PELTEVIO>Session Expired!</PELTEVIO>";
	static final String NO_LOGIN = "<PELTEVIO>No Login!</PELTEVIO>";
	static final Pattern MENTION = Pattern.compile("@([\\w+$]+)", Pattern.UNICODE_CHARACTER_CLASS);
	static final Pattern HASHTAG = Pattern.compile("#([\\w+$]+)", Pattern.UNICODE_CHARACTER_CLASS);

	static int httpPort;
	static final int MAX_COLLECTIONS = Integer.getInteger("stub.maxCollections", 50);
	static final int MAX_SUBSCRIPTIONS = Integer.getInteger("stub.maxSubscriptions", 200);
	static final int MAX_COLLECT = Integer.getInteger("stub.maxCollect", 500);
	static final SecureRandom random = new SecureRandom();

	// ---------------------------------------------------------------- state (guarded by lock)

	static final Object lock = new Object();
	static int seq = 0;
	static final Map<Integer, U> users = new LinkedHashMap<>();
	static final Map<String, Integer> sessions = new HashMap<>();
	static final Set<String> tokens = new HashSet<>();
	static final Map<Integer, W> walls = new LinkedHashMap<>();
	static final Map<Integer, Col> cols = new LinkedHashMap<>();
	/** follower id -> (followed id -> since) */
	static final Map<Integer, LinkedHashMap<Integer, Long>> follows = new HashMap<>();
	static final List<Ev> events = new ArrayList<>();
	static final Map<String, byte[]> images = new HashMap<>();
	/** task -> (wallpaper id -> count) */
	static final Map<String, Map<Integer, Integer>> stats = new HashMap<>();

	static int next() {
		return ++seq;
	}

	static class U {
		int id;
		String username, name = "", email = "", mobile = "", website = "", desc = "", sex = "0";
		String salt, hash, avatar = "", pushKey = "", lang = "";
		String[] push = { "1", "1", "1", "1", "1", "1" };
		/** profile id -> social uid */
		final Map<String, String> bind = new HashMap<>();
	}

	static class W {
		int id, author, w, h;
		String desc, image;
		List<String> tags;
		long date = System.currentTimeMillis();
		/** user id -> like */
		final LinkedHashMap<Integer, Like> likes = new LinkedHashMap<>();
		final List<Cm> comments = new ArrayList<>();
	}

	static class Like {
		int id = next(), user;
	}

	static class Cm {
		int id = next(), user;
		String text;
		long date = System.currentTimeMillis();
	}

	static class Col {
		int id, owner;
		String title, desc, cover = "";
		long updated = System.currentTimeMillis();
		/** wallpaper id -> membership id (the paging cursor) */
		final LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
		/** user id -> since */
		final LinkedHashMap<Integer, Long> subs = new LinkedHashMap<>();
		final List<Cm> comments = new ArrayList<>();
	}

	/**
	 * News/activity entry. Types as the adapters read them: 1 follow, 2 like, 3 comment, 5 mention in
	 * a comment, 6 mention in a post, 11 collection subscribed, 12 collection commented, 14 wallpaper
	 * added to a collection, 15 mention in a collection comment. target is the user (1), wallpaper
	 * (2, 3, 5, 6) or collection (11, 12, 14, 15); ref is the comment id, or the wallpaper id for 14.
	 */
	static class Ev {
		int id = next(), type, actor, to, target, ref;
		String text = "";
		long date = System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- server

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String bind = System.getProperty("stub.bind", "127.0.0.1");
		httpPort = Integer.getInteger("stub.httpPort", 80);
		int httpsPort = Integer.getInteger("stub.httpsPort", 443);

		List<HttpServer> servers = new ArrayList<>();
		HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
		servers.add(http);
		if (httpsPort >= 0) {
			char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/stub.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			servers.add(https);
		}
		for (HttpServer s : servers) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(8));
			s.start();
		}

		String pidFile = System.getProperty("stub.pidFile");
		if (pidFile != null) {
			Path p = Paths.get(pidFile);
			if (p.getParent() != null)
				Files.createDirectories(p.getParent());
			Files.write(p, (ProcessHandle.current().pid() + "\n").getBytes(StandardCharsets.US_ASCII));
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (HttpServer s : servers)
				s.stop(0);
			if (pidFile != null) {
				try {
					Files.deleteIfExists(Paths.get(pidFile));
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}));
		System.out.println("StubServer listening on " + bind + ": http " + httpPort
				+ (httpsPort >= 0 ? ", https " + httpsPort : ""));
	}

	/** A finished answer; thrown to leave a handler early. */
	static class Reply extends RuntimeException {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			super(null, null, false, false);
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Reply xml(int status, String text) {
		return new Reply(status, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static Reply marker(String marker) {
		return xml(200, marker);
	}

	static Reply html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req(ex);
			synchronized (lock) {
				reply = route(r);
			}
		} catch (Reply x) {
			reply = x;
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", "Server error".getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head)
				os.write(reply.body);
		}
	}

	static Reply route(Req r) {
		String path = r.path;
		if (path.equals("/index.php"))
			return index(r);
		if (path.equals("/offline/index.php")) {
			if (r.q("option").equals("com_m_wallpaper_community_app_version") && r.q("task").equals("upgrade"))
				return upgrade(r);
			if (r.q("option").equals("com_users") && r.q("view").equals("reset"))
				return resetPage(r);
		}
		if (path.startsWith("/offline/download/") && path.endsWith(".apk"))
			return apk(path.substring("/offline/download/".length(), path.length() - 4));
		if (path.equals("/statistics/index.php") && r.q("option").equals("com_m_postwallpaper_statistics"))
			return statistics(r);
		if (path.startsWith("/user/reset"))
			return resetPage(r);
		if (path.startsWith("/images/"))
			return image(path.substring("/images/".length()));
		if (r.host.equals("www.vendor.example") && (path.equals("/") || path.equals("/android")))
			return vendorPage(r);
		return html(404, "Not found", "<p>" + esc(path) + "</p>");
	}

	// ---------------------------------------------------------------- request

	static class Part {
		String filename;
		byte[] data;
	}

	static class Req {
		final String path, rawQuery, host;
		/** query values, then body values for names the query does not have */
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, String> query = new LinkedHashMap<>();
		final Map<String, Part> files = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getRawPath();
			String q = ex.getRequestURI().getRawQuery();
			rawQuery = q == null ? "" : q;
			String h = ex.getRequestHeaders().getFirst("Host");
			h = h == null ? "api.example" : h.toLowerCase();
			int colon = h.lastIndexOf(':');
			host = colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
			for (String t : rawQuery.split("&")) {
				if (t.isEmpty())
					continue;
				int eq = t.indexOf('=');
				String k = eq < 0 ? t : t.substring(0, eq), v = eq < 0 ? "" : t.substring(eq + 1);
				query.putIfAbsent(decode(k, StandardCharsets.UTF_8), decode(v, StandardCharsets.UTF_8));
			}
			p.putAll(query);
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || body.length == 0)
				return;
			String lower = type.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				Charset cs = charset(type, StandardCharsets.UTF_8);
				for (String t : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
					if (t.isEmpty())
						continue;
					int eq = t.indexOf('=');
					String k = eq < 0 ? t : t.substring(0, eq), v = eq < 0 ? "" : t.substring(eq + 1);
					p.putIfAbsent(decode(k, cs), decode(v, cs));
				}
			} else if (lower.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
				if (m.find())
					multipart(body, m.group(1));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				start += 2;
				int next = indexOf(body, delim, start);
				if (next < 0)
					break;
				int end = next - 2;
				int hdrEnd = indexOf(body, crlf2, start);
				if (hdrEnd >= 0 && hdrEnd + 4 <= end) {
					String headers = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1);
					byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, end);
					String name = attr(headers, "name"), filename = attr(headers, "filename");
					if (name != null) {
						if (filename != null) {
							Part part = new Part();
							part.filename = filename;
							part.data = data;
							files.put(name, part);
						} else {
							p.putIfAbsent(name, new String(data, charset(headers, StandardCharsets.UTF_8)));
						}
					}
				}
				pos = next;
			}
		}

		/** query value, "" when absent */
		String q(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}

		/** query or body value, "" when absent */
		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		boolean has(String name) {
			return p.containsKey(name);
		}

		/** The http:// base of the URLs handed out, on the host the client asked. */
		String base() {
			return "http://" + host + (httpPort == 80 ? "" : ":" + httpPort);
		}
	}

	static String attr(String headers, String name) {
		Matcher m = Pattern.compile("(?i);\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static Charset charset(String type, Charset def) {
		Matcher m = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(type);
		try {
			return m.find() ? Charset.forName(m.group(1)) : def;
		} catch (Exception e) {
			return def;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Values the client URL-encodes itself before the form/multipart encoding. */
	static String decode2(String s) {
		return decode(s, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- helpers

	static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Compact XML, no whitespace between elements. */
	static class X {
		final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		X o(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		X c(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		X e(String name, Object value) {
			return o(name).t(String.valueOf(value)).c(name);
		}

		X t(String text) {
			sb.append(esc(text));
			return this;
		}

		Reply reply() {
			return xml(200, sb.toString());
		}
	}

	static Reply result(String code, String message) {
		return new X().o("Result").e("Code", code).e("Message", message).c("Result").reply();
	}

	static Reply mmmooo(Object value) {
		return new X().e("MMMOOO", value).reply();
	}

	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new java.util.Date(millis));
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String passHash(String salt, String password) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Page p (from 1) of num items. */
	static <T> List<T> page(List<T> list, int p, int num) {
		int from = Math.max(0, (Math.max(p, 1) - 1) * num);
		if (from >= list.size())
			return new ArrayList<>();
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + num)));
	}

	static String imageUrl(Req r, String name) {
		return name == null || name.isEmpty() ? "" : r.base() + "/images/" + name;
	}

	static String smallUrl(Req r, String name) {
		return name == null || name.isEmpty() ? "" : r.base() + "/images/small_" + name;
	}

	/** Stores an uploaded image under prefix + id + extension; null when it is not a readable image. */
	static String storeImage(String prefix, byte[] data, int[] size) {
		if (data == null || data.length == 0)
			return null;
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (!it.hasNext())
				return null;
			ImageReader reader = it.next();
			try {
				reader.setInput(in);
				if (size != null) {
					size[0] = reader.getWidth(0);
					size[1] = reader.getHeight(0);
				}
				String format = reader.getFormatName().toLowerCase();
				String name = prefix + next() + "." + (format.equals("jpeg") ? "jpg" : format);
				images.put(name, data);
				return name;
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			return null;
		}
	}

	static Reply image(String name) {
		byte[] data = images.get(name.startsWith("small_") ? name.substring(6) : name);
		if (data == null)
			return html(404, "Not found", "");
		String ext = name.substring(name.lastIndexOf('.') + 1);
		return new Reply(200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
	}

	static List<String> matches(Pattern p, String text) {
		Set<String> out = new LinkedHashSet<>();
		Matcher m = p.matcher(text);
		while (m.find())
			out.add(m.group(1).toLowerCase());
		return new ArrayList<>(out);
	}

	static U userByName(String username) {
		for (U u : users.values())
			if (u.username.equalsIgnoreCase(username))
				return u;
		return null;
	}

	static U userById(String id) {
		return users.get(num(id, -1));
	}

	static boolean follows(U a, U b) {
		return a != null && b != null && follows.getOrDefault(a.id, new LinkedHashMap<>()).containsKey(b.id);
	}

	static List<U> followingOf(U u) {
		List<Integer> ids = new ArrayList<>(follows.getOrDefault(u.id, new LinkedHashMap<>()).keySet());
		java.util.Collections.reverse(ids);
		return ids.stream().map(users::get).filter(x -> x != null).collect(Collectors.toList());
	}

	static List<U> followersOf(U u) {
		List<Object[]> list = new ArrayList<>();
		for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : follows.entrySet())
			if (e.getValue().containsKey(u.id) && users.containsKey(e.getKey()))
				list.add(new Object[] { users.get(e.getKey()), e.getValue().get(u.id) });
		list.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
		return list.stream().map(o -> (U) o[0]).collect(Collectors.toList());
	}

	static List<W> wallsOf(U u) {
		List<W> list = new ArrayList<>();
		for (W w : walls.values())
			if (w.author == u.id)
				list.add(0, w);
		return list;
	}

	/** Newest first. */
	static List<W> allWalls() {
		List<W> list = new ArrayList<>(walls.values());
		java.util.Collections.reverse(list);
		return list;
	}

	static String colImage(Req r, Col c) {
		if (!c.cover.isEmpty())
			return imageUrl(r, c.cover);
		int last = -1;
		for (int id : c.items.keySet())
			last = id;
		return last < 0 ? "" : imageUrl(r, walls.get(last).image);
	}

	static void event(int type, int actor, int to, int target, int ref, String text) {
		Ev e = new Ev();
		e.type = type;
		e.actor = actor;
		e.to = to;
		e.target = target;
		e.ref = ref;
		e.text = text;
		events.add(e);
	}

	/** One mention event per existing user named with @ in text, other than the actor. */
	static void mentions(int type, U actor, String text, int target, int ref) {
		for (String name : matches(MENTION, text)) {
			U u = userByName(name);
			if (u != null && u.id != actor.id)
				event(type, actor.id, u.id, target, ref, text);
		}
	}

	// ---------------------------------------------------------------- sessions

	/**
	 * The caller of a session-checked route. An empty session is a logged-out caller: null for read
	 * routes, "No Login!" for the others; a session that is not the caller's is "Session Expired!".
	 */
	static U auth(Req r, boolean required) {
		String sid = r.get("session_id");
		if (sid.isEmpty()) {
			if (required)
				throw marker(NO_LOGIN);
			return null;
		}
		U u = quietAuth(r);
		if (u == null)
			throw marker(SESSION_EXPIRED);
		return u;
	}

	/** The caller for routes whose replies are not checked for the session markers; null if none. */
	static U quietAuth(Req r) {
		Integer id = sessions.get(r.get("session_id"));
		if (id == null || !String.valueOf(id).equals(r.get("userid").trim()))
			return null;
		return users.get(id);
	}

	static String newSession(U u) {
		String sid = randomHex(16);
		sessions.put(sid, u.id);
		return sid;
	}

	/** The client signs the sorted "&"-pieces of its query, raw values, before the URL encoding. */
	static boolean signOk(String rawQuery) {
		String sign = null;
		List<String> raw = new ArrayList<>();
		for (String t : rawQuery.split("&")) {
			if (t.startsWith("sign="))
				sign = t.substring(5);
			else
				raw.add(t);
		}
		if (sign == null || sign.isEmpty())
			return false;
		if (signOf(String.join("&", raw)).equalsIgnoreCase(sign))
			return true;
		List<String> decoded = new ArrayList<>();
		for (String t : raw)
			decoded.add(decode(t, StandardCharsets.UTF_8));
		return signOf(String.join("&", decoded)).equalsIgnoreCase(sign);
	}

	static String signOf(String action) {
		String[] a = action.split("&");
		Arrays.sort(a);
		return md5(String.join("", a));
	}

	// ---------------------------------------------------------------- index.php

	static Reply index(Req r) {
		String option = r.q("option");
		if (option.equals("com_m_wallpaper_community_front") && r.q("task").equals("report"))
			return reportPage(r);
		if (option.equals("com_content") && r.q("view").equals("article"))
			return article(r);
		if (!option.equals(OPTION))
			return xml(404, new X().o("Result").e("Code", 0).e("Message", "Unknown request!").c("Result").sb.toString());
		String task = r.q("task");
		if (task.equals("get_time"))
			return new X().e("Time", System.currentTimeMillis() / 1000).reply();
		if (task.equals("get_param")) {
			String token = randomHex(16);
			tokens.add(token);
			return new X().e("Token", token).reply();
		}
		if (!signOk(r.rawQuery))
			return xml(403, new X().o("Result").e("Code", 0).e("Message", "Invalid sign!").c("Result").sb.toString());
		switch (task + "/" + r.q("action")) {
		case "user/login": return login(r);
		case "user/register": return register(r);
		case "user/logout": return logout(r);
		case "user/update": return update(r);
		case "user/change_password": return changePassword(r);
		case "user/clear_avatar": return clearAvatar(r);
		case "user/get_info": return getInfo(r);
		case "user/info": return infoByIds(r);
		case "user/binding": return binding(r);
		case "user/cancel_binding": return cancelBinding(r);
		case "user/attention": return attention(r);
		case "user/attention_all": return attentionAll(r);
		case "user/user_attention": return following(r);
		case "user/attention_user": return followers(r);
		case "user/wallpaer_list": return userWallpapers(r);
		case "user/user_like": return userLikes(r);
		case "user/like": return like(r);
		case "user/comment": return comment(r);
		case "user/news_list": return news(r);
		case "user/dynamic_list": return dynamic(r);
		case "user/push_config": return pushConfig(r);
		case "user/push_setting": return pushSetting(r);
		case "user/push_key": return pushKey(r);
		case "friend/recommend": return recommend(r, false);
		case "friend/new": return recommend(r, true);
		case "friend/search": return searchUsers(r);
		case "friend/contact_recommend": return contacts(r);
		case "friend/sina_recommend": return socialFriends(r, "1");
		case "friend/facebook_recommend": return socialFriends(r, "2");
		case "friend/invite": return invite(r);
		case "xml/new": return newWallpapers(r);
		case "xml/top": return top(r);
		case "xml/info": return wallpaperInfo(r);
		case "xml/like_list": return likeList(r);
		case "xml/comment_list": return commentList(r);
		case "xml/search_tag": return searchTag(r);
		case "xml/tag": return tags(r);
		case "add/": return add(r);
		case "delete/": return delete(r);
		case "mask/special": return mask(r);
		case "collection/list": return listCollections(r);
		case "collection/top_new": return topCollections(r, false);
		case "collection/top_hot": return topCollections(r, true);
		case "collection/info": return collectionInfo(r);
		case "collection/wallpaper_list": return collectionWallpapers(r);
		case "collection/new": return newCollection(r);
		case "collection/edit": return editCollection(r);
		case "collection/upload_cover": return uploadCover(r);
		case "collection/delete": return deleteCollection(r);
		case "collection/collect": return collect(r);
		case "collection/subscribe": return subscribe(r);
		case "collection/subscribe_list": return subscribers(r);
		case "collection/comment_list": return collectionComments(r);
		case "collection/comment": return commentCollection(r);
		default:
			return xml(404, new X().o("Result").e("Code", 0).e("Message", "Unknown request!").c("Result").sb.toString());
		}
	}

	// ---------------------------------------------------------------- account

	static Reply userReply(String code, String message, U u, String sid, Req r) {
		X x = new X().o("User").e("Code", code).e("Message", message);
		x.e("Userid", u == null ? "" : u.id).e("SessionId", sid == null ? "" : sid);
		x.e("Username", u == null ? "" : u.username).e("Avatar", u == null ? "" : imageUrl(r, u.avatar));
		return x.c("User").reply();
	}

	/** The form field named by a token from get_param, with value 1; each token serves once. */
	static boolean takeToken(Req r) {
		for (String t : new ArrayList<>(tokens)) {
			if (r.get(t).equals("1")) {
				tokens.remove(t);
				return true;
			}
		}
		return false;
	}

	static U boundUser(String profile, String uid) {
		if (uid.isEmpty())
			return null;
		for (U u : users.values())
			if (uid.equals(u.bind.get(profile)))
				return u;
		return null;
	}

	static Reply login(Req r) {
		if (!takeToken(r))
			return userReply("0", "Invalid token!", null, null, r);
		String profile = r.get("profile_id");
		if (!r.has("username") && !profile.isEmpty() && !profile.equals("0")) {
			U u = boundUser(profile, r.get("uid"));
			if (u == null)
				return userReply("0", "Please Register!", null, null, r);
			return userReply("1", "Login successful!", u, newSession(u), r);
		}
		String name = r.get("username").trim();
		U u = userByName(name);
		if (u == null)
			for (U x : users.values())
				if (!x.email.isEmpty() && x.email.equalsIgnoreCase(name))
					u = x;
		if (u == null || !u.hash.equals(passHash(u.salt, r.get("passwd"))))
			return userReply("0", "Username and password do not match!", null, null, r);
		return userReply("1", "Login successful!", u, newSession(u), r);
	}

	static boolean validUsername(String s) {
		return s.matches("[A-Za-z0-9_]+");
	}

	static boolean validEmail(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static boolean validPassword(String s) {
		return s.length() >= 8 && s.matches(".*[A-Za-z].*") && s.matches(".*[0-9].*");
	}

	static boolean validPhone(String s) {
		return s.isEmpty() || s.matches("\\+?[0-9][0-9 -]{4,19}");
	}

	static boolean emailTaken(String email, U except) {
		for (U u : users.values())
			if (u != except && u.email.equalsIgnoreCase(email))
				return true;
		return false;
	}

	static Reply register(Req r) {
		if (!takeToken(r))
			return userReply("0", "registration failed!", null, null, r);
		String username = r.get("username").trim(), email = r.get("email").trim();
		String password = r.get("passwd"), phone = r.get("mobile_phone").trim();
		String profile = r.get("profile_id").trim(), uid = r.get("uid").trim();
		if (username.getBytes(StandardCharsets.UTF_8).length > 21)
			return userReply("0", "User name does not exceed 21 bytes!", null, null, r);
		if (!validUsername(username))
			return userReply("0", "registration failed!", null, null, r);
		if (userByName(username) != null)
			return userReply("0", "Username registered by others!", null, null, r);
		if (!validEmail(email))
			return userReply("0", "Invalid e-mail address!", null, null, r);
		if (emailTaken(email, null))
			return userReply("0", "Email registered by others!", null, null, r);
		if (!validPassword(password))
			return userReply("0", "Password Format: at least 8, including letters and numbers", null, null, r);
		if (!validPhone(phone))
			return userReply("0", "Invalid mobilephone!", null, null, r);
		boolean social = !profile.isEmpty() && !profile.equals("0") && !uid.isEmpty();
		if (social && boundUser(profile, uid) != null)
			return userReply("0", "Social account binding failed!", null, null, r);
		U u = new U();
		u.id = next();
		u.username = username.toLowerCase();
		u.name = decode2(r.get("name")).trim();
		u.email = email;
		u.mobile = phone;
		u.salt = randomHex(8);
		u.hash = passHash(u.salt, password);
		Part avatar = r.files.get("avatar");
		if (avatar != null) {
			String img = storeImage("a" + u.id + "_", avatar.data, null);
			if (img != null)
				u.avatar = img;
		}
		if (social)
			u.bind.put(profile, uid);
		users.put(u.id, u);
		return userReply("1", "Registration successful!", u, newSession(u), r);
	}

	static Reply logout(Req r) {
		U u = quietAuth(r);
		if (u == null)
			return mmmooo(0);
		sessions.remove(r.get("session_id"));
		return mmmooo(1);
	}

	static Reply update(Req r) {
		U u = auth(r, true);
		String username = r.get("username").trim(), email = r.get("email").trim();
		String phone = r.get("mobile_phone").trim(), sex = r.get("sex").trim();
		if (!username.isEmpty() && !username.equalsIgnoreCase(u.username)) {
			if (username.getBytes(StandardCharsets.UTF_8).length > 21)
				return result("0", "User name does not exceed 21 bytes!");
			if (!validUsername(username))
				return result("0", "Invalid username!");
			if (userByName(username) != null)
				return result("0", "Username registered by others!");
		}
		if (!email.isEmpty() && !validEmail(email))
			return result("0", "Invalid e-mail address!");
		if (!email.isEmpty() && emailTaken(email, u))
			return result("0", "Email registered by others!");
		if (!validPhone(phone))
			return result("0", "Invalid mobilephone!");
		if (!sex.isEmpty() && !sex.matches("[012]"))
			return result("0", "Invalid sex!");
		String avatar = null;
		Part file = r.files.get("avatar");
		if (file != null) {
			avatar = storeImage("a" + u.id + "_", file.data, null);
			if (avatar == null)
				return result("0", "Invalid image!");
		}
		if (!username.isEmpty())
			u.username = username.toLowerCase();
		if (r.has("name") && !r.get("name").isEmpty())
			u.name = decode2(r.get("name")).trim();
		if (r.has("website") && !r.get("website").isEmpty())
			u.website = r.get("website").trim();
		if (r.has("desc") && !r.get("desc").isEmpty())
			u.desc = decode2(r.get("desc")).trim();
		if (!phone.isEmpty())
			u.mobile = phone;
		if (!sex.isEmpty())
			u.sex = sex;
		if (!email.isEmpty())
			u.email = email;
		if (avatar != null)
			u.avatar = avatar;
		return result("1", "Update successful!");
	}

	static Reply changePassword(Req r) {
		U u = auth(r, true);
		if (!u.hash.equals(passHash(u.salt, r.get("old_password"))) || !validPassword(r.get("password")))
			return mmmooo(0);
		u.salt = randomHex(8);
		u.hash = passHash(u.salt, r.get("password"));
		return mmmooo(1);
	}

	static Reply clearAvatar(Req r) {
		U u = auth(r, true);
		u.avatar = "";
		return mmmooo(1);
	}

	static Reply binding(Req r) {
		U u = quietAuth(r);
		String profile = r.get("profile_id").trim(), uid = r.get("uid").trim();
		if (u == null || profile.isEmpty() || uid.isEmpty())
			return mmmooo(0);
		U other = boundUser(profile, uid);
		if (other != null && other != u)
			return mmmooo(0);
		u.bind.put(profile, uid);
		return mmmooo(1);
	}

	static Reply cancelBinding(Req r) {
		U u = quietAuth(r);
		String profile = r.get("profile_id").trim(), uid = r.get("uid").trim();
		if (u == null || profile.isEmpty())
			return mmmooo(0);
		if (uid.isEmpty() || uid.equals(u.bind.get(profile)))
			u.bind.remove(profile);
		return mmmooo(u.bind.containsKey(profile) ? 0 : 1);
	}

	// ---------------------------------------------------------------- users

	static void userXml(X x, Req r, U u, U viewer) {
		boolean self = viewer != null && viewer.id == u.id;
		x.o("Info").e("Userid", u.id).e("Name", u.name).e("Username", u.username);
		x.e("Email", self ? u.email : "").e("MobilePhone", self ? u.mobile : "");
		x.e("Avatar", imageUrl(r, u.avatar)).e("Thumb", smallUrl(r, u.avatar));
		x.e("AttentionCount", followingOf(u).size()).e("AttentionMeCount", followersOf(u).size());
		x.e("WallpaperCount", wallsOf(u).size()).e("Following", follows(viewer, u) ? 1 : 0);
		x.e("Website", u.website).e("Desc", u.desc).e("Sex", u.sex).c("Info");
	}

	static Reply users(Req r, List<U> list, U viewer) {
		X x = new X().o("Users");
		for (U u : list)
			userXml(x, r, u, viewer);
		return x.c("Users").reply();
	}

	static Reply getInfo(Req r) {
		U viewer = auth(r, false);
		U u = userByName(r.get("username").trim());
		return users(r, u == null ? List.of() : List.of(u), viewer);
	}

	static Reply infoByIds(Req r) {
		U viewer = auth(r, false);
		List<U> list = new ArrayList<>();
		for (String id : r.get("userids").split(",")) {
			U u = userById(id);
			if (u != null && !list.contains(u))
				list.add(u);
		}
		return users(r, list, viewer);
	}

	static Reply following(Req r) {
		U viewer = auth(r, false);
		U u = userById(r.get("other_userid"));
		List<U> list = u == null ? List.of() : followingOf(u);
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 100)), viewer);
	}

	static Reply followers(Req r) {
		U viewer = auth(r, false);
		U u = userById(r.get("other_userid"));
		List<U> list = u == null ? List.of() : followersOf(u);
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 100)), viewer);
	}

	static boolean follow(U u, U to, boolean on) {
		if (to == null || to.id == u.id)
			return false;
		LinkedHashMap<Integer, Long> mine = follows.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
		if (on && !mine.containsKey(to.id)) {
			mine.put(to.id, System.currentTimeMillis());
			event(1, u.id, to.id, to.id, 0, "");
		} else if (!on && mine.remove(to.id) != null) {
			events.removeIf(e -> e.type == 1 && e.actor == u.id && e.target == to.id);
		}
		return true;
	}

	static Reply attention(Req r) {
		U u = auth(r, true);
		String way = r.get("way");
		if (!way.equals("0") && !way.equals("1"))
			return mmmooo(0);
		return mmmooo(follow(u, userById(r.get("touserid")), way.equals("1")) ? 1 : 0);
	}

	static Reply attentionAll(Req r) {
		U u = auth(r, true);
		for (String id : r.get("userids").split(","))
			follow(u, userById(id), true);
		return mmmooo(1);
	}

	static Reply recommendReply(Req r, List<U> list, U viewer) {
		X x = new X().o("Users");
		for (U u : list) {
			x.o("Info").e("Userid", u.id).e("Name", u.name).e("Email", "").e("Username", u.username).e("MobilePhone", "");
			x.e("Avatar", imageUrl(r, u.avatar)).e("Thumb", smallUrl(r, u.avatar));
			x.e("AttentionCount", followingOf(u).size()).e("AttentionMeCount", followersOf(u).size());
			x.e("WallpaperCount", wallsOf(u).size()).e("Following", follows(viewer, u) ? 1 : 0).e("Official", 0);
			for (W w : page(wallsOf(u), 1, 4)) {
				x.o("Wallpaper").e("Id", w.id).e("Image", imageUrl(r, w.image)).e("Artwork", imageUrl(r, w.image));
				x.e("Size", w.w + "*" + w.h).e("Artwork_Size", w.w + "*" + w.h).c("Wallpaper");
			}
			x.c("Info");
		}
		return x.c("Users").reply();
	}

	/** Users with at least one wallpaper (every row shows one): most followed, or newest. */
	static Reply recommend(Req r, boolean newest) {
		U viewer = auth(r, false);
		List<U> list = new ArrayList<>();
		for (U u : users.values())
			if ((viewer == null || u.id != viewer.id) && !wallsOf(u).isEmpty())
				list.add(u);
		if (newest)
			list.sort(Comparator.comparingInt((U u) -> u.id).reversed());
		else
			list.sort(Comparator.comparingInt((U u) -> followersOf(u).size()).reversed()
					.thenComparing(Comparator.comparingInt((U u) -> u.id).reversed()));
		return recommendReply(r, page(list, 1, num(r.get("num"), 12)), viewer);
	}

	static Reply searchUsers(Req r) {
		U viewer = auth(r, false);
		String key = r.get("key").trim().toLowerCase();
		if (key.startsWith("@"))
			key = key.substring(1);
		List<U> list = new ArrayList<>();
		if (!key.isEmpty())
			for (U u : users.values())
				if (u.username.contains(key) || u.name.toLowerCase().contains(key))
					list.add(u);
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 50)), viewer);
	}

	static Set<String> listOf(String s, boolean digitsOnly) {
		Set<String> out = new LinkedHashSet<>();
		for (String t : s.split(",")) {
			t = digitsOnly ? t.replaceAll("[^0-9]", "") : t.trim().toLowerCase();
			if (!t.isEmpty())
				out.add(t);
		}
		return out;
	}

	static Reply contacts(Req r) {
		U viewer = auth(r, true);
		Set<String> phones = listOf(r.get("phone_list"), true), emails = listOf(r.get("email_list"), false);
		List<U> list = new ArrayList<>();
		for (U u : users.values()) {
			if (u == viewer)
				continue;
			String phone = u.mobile.replaceAll("[^0-9]", "");
			if ((!phone.isEmpty() && phones.contains(phone)) || (!u.email.isEmpty() && emails.contains(u.email.toLowerCase())))
				list.add(u);
		}
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 1000)), viewer);
	}

	static Reply socialFriends(Req r, String profile) {
		U viewer = auth(r, true);
		Set<String> uids = listOf(r.get("uid_list"), false);
		List<U> list = new ArrayList<>();
		for (U u : users.values()) {
			String uid = u.bind.get(profile);
			if (u != viewer && uid != null && uids.contains(uid.toLowerCase()))
				list.add(u);
		}
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 1000)), viewer);
	}

	/** The client treats any body but "0" as sent. */
	static Reply invite(Req r) {
		auth(r, true);
		Set<String> emails = listOf(r.get("email_list"), false);
		int sent = 0;
		for (String email : emails) {
			if (validEmail(email)) {
				sent++;
			}
		}
		return new Reply(200, "text/plain; charset=utf-8", String.valueOf(sent > 0 ? 1 : 0).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- wallpapers

	/** One Wallpaper element; cursorName/cursor add the paging cursor of like and collection lists. */
	static void wallXml(X x, Req r, W w, U viewer, String cursorName, int cursor) {
		U a = users.get(w.author);
		List<Like> likes = new ArrayList<>(w.likes.values());
		java.util.Collections.reverse(likes);
		String likeUser = likes.stream().map(l -> users.get(l.user)).filter(u -> u != null).map(u -> u.username)
				.collect(Collectors.joining(","));
		boolean commented = false;
		for (Cm c : w.comments)
			commented |= viewer != null && c.user == viewer.id;
		int inCollections = 0;
		for (Col c : cols.values())
			if (c.items.containsKey(w.id))
				inCollections++;
		String size = w.w + "*" + w.h;
		x.o("Wallpaper").e("Id", w.id).e("HasLike", viewer != null && w.likes.containsKey(viewer.id) ? 1 : 0);
		x.e("HasComment", commented ? 1 : 0).e("Author_Id", a.id).e("Author_Name", a.name);
		x.e("Author_UserName", a.username).e("Author_Avatar", imageUrl(r, a.avatar));
		x.e("Description", w.desc).e("Tag", String.join(",", w.tags)).e("Like", w.likes.size());
		x.e("D_num", stats.getOrDefault("download", Map.of()).getOrDefault(w.id, 0)).e("C_num", inCollections);
		x.e("Comment_num", w.comments.size()).e("Image", imageUrl(r, w.image)).e("Artwork", imageUrl(r, w.image));
		x.e("Size", size).e("Small_Size", size).e("Date", date(w.date)).e("LikeUser", likeUser);
		x.e("Artwork_Size", size);
		if (cursorName != null)
			x.e(cursorName, cursor);
		x.o("Comments");
		for (int i = w.comments.size() - 1; i >= 0 && i >= w.comments.size() - 4; i--)
			commentXml(x, r, w.comments.get(i));
		x.c("Comments").c("Wallpaper");
	}

	static Reply wallReply(Req r, List<W> list, U viewer, int total, int pageSize) {
		X x = new X().o("Wallpapers").e("Num", total).e("Pages", pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize);
		for (W w : list)
			wallXml(x, r, w, viewer, null, 0);
		return x.c("Wallpapers").reply();
	}

	/** Items below the cursor; a cursor that is not a number matches nothing. */
	static List<W> belowCursor(List<W> list, String lastId) {
		if (lastId.isEmpty())
			return list;
		int last = num(lastId, Integer.MIN_VALUE);
		return list.stream().filter(w -> w.id < last).collect(Collectors.toList());
	}

	/**
	 * xml/new. With a tag parameter (the tag pages and the newest posts) Num is the total for the tag;
	 * without it (the feeds and the search) Num counts what is left from the cursor on, this page
	 * included, since those callers stop paging when the page size reaches it.
	 */
	static Reply newWallpapers(Req r) {
		U viewer = auth(r, false);
		int n = num(r.get("num"), 10);
		List<W> list = allWalls();
		boolean byTag = r.has("tag");
		if (byTag) {
			String tag = r.get("tag").trim().toLowerCase();
			if (tag.startsWith("#"))
				tag = tag.substring(1);
			final String t = tag;
			if (!t.isEmpty())
				list = list.stream().filter(w -> w.tags.contains(t)).collect(Collectors.toList());
		} else {
			if (r.get("all").isEmpty()) {
				final U v = viewer;
				list = v == null ? new ArrayList<>()
						: list.stream().filter(w -> w.author == v.id || follows(v, users.get(w.author))).collect(Collectors.toList());
			}
			String size = r.get("size").trim();
			if (size.matches("\\d+\\*\\d+")) {
				long sw = Long.parseLong(size.split("\\*")[0]), sh = Long.parseLong(size.split("\\*")[1]);
				list = list.stream().filter(w -> (long) w.w * sh == (long) w.h * sw).collect(Collectors.toList());
			}
		}
		String key = r.get("key").trim().toLowerCase();
		if (!key.isEmpty())
			list = list.stream().filter(w -> w.desc.toLowerCase().contains(key) || w.tags.contains(key.replaceFirst("^#", "")))
					.collect(Collectors.toList());
		int total = list.size();
		String last = r.get("last_id");
		List<W> rest = belowCursor(list, last);
		List<W> shown = last.isEmpty() ? page(rest, num(r.get("p"), 1), n) : page(rest, 1, n);
		return wallReply(r, shown, viewer, byTag ? total : last.isEmpty() ? Math.max(0, total - (num(r.get("p"), 1) - 1) * n) : rest.size(), n);
	}

	/** Most liked first, then newest; by page. */
	static Reply top(Req r) {
		U viewer = auth(r, false);
		int n = num(r.get("num"), 15);
		List<W> list = allWalls();
		list.sort(Comparator.comparingInt((W w) -> w.likes.size()).reversed().thenComparing(Comparator.comparingInt((W w) -> w.id).reversed()));
		return wallReply(r, page(list, num(r.get("p"), 1), n), viewer, list.size(), n);
	}

	static Reply wallpaperInfo(Req r) {
		U viewer = auth(r, false);
		List<W> list = new ArrayList<>();
		for (String id : r.get("ids").split(",")) {
			W w = walls.get(num(id, -1));
			if (w != null && !list.contains(w))
				list.add(w);
		}
		return wallReply(r, list, viewer, list.size(), Math.max(1, num(r.get("num"), list.size())));
	}

	/** Num counts what is left from the cursor on (this page included). */
	static Reply userWallpapers(Req r) {
		U viewer = auth(r, false);
		U u = userById(r.get("other_userid"));
		int n = num(r.get("num"), 15);
		List<W> list = u == null ? new ArrayList<>() : wallsOf(u);
		List<W> rest = belowCursor(list, r.get("last_id"));
		List<W> shown = r.get("last_id").isEmpty() ? page(rest, num(r.get("p"), 1), n) : page(rest, 1, n);
		int left = r.get("last_id").isEmpty() ? Math.max(0, rest.size() - (num(r.get("p"), 1) - 1) * n) : rest.size();
		return wallReply(r, shown, viewer, left, n);
	}

	/** The wallpapers a user liked, newest like first; LikeId is the cursor; Num is the total. */
	static Reply userLikes(Req r) {
		U viewer = auth(r, false);
		U u = userById(r.get("other_userid"));
		int n = num(r.get("num"), 15);
		List<Object[]> liked = new ArrayList<>();
		if (u != null)
			for (W w : walls.values())
				if (w.likes.containsKey(u.id))
					liked.add(new Object[] { w, w.likes.get(u.id).id });
		liked.sort((a, b) -> Integer.compare((Integer) b[1], (Integer) a[1]));
		int total = liked.size();
		String last = r.get("last_id");
		if (!last.isEmpty()) {
			int l = num(last, Integer.MIN_VALUE);
			liked.removeIf(o -> (Integer) o[1] >= l);
		}
		X x = new X().o("Wallpapers").e("Num", total).e("Pages", (total + n - 1) / Math.max(1, n));
		for (Object[] o : page(liked, 1, n))
			wallXml(x, r, (W) o[0], viewer, "LikeId", (Integer) o[1]);
		return x.c("Wallpapers").reply();
	}

	static Reply likeList(Req r) {
		U viewer = auth(r, false);
		W w = walls.get(num(r.get("id"), -1));
		List<U> list = new ArrayList<>();
		if (w != null)
			for (Like l : w.likes.values())
				if (users.containsKey(l.user))
					list.add(0, users.get(l.user));
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 120)), viewer);
	}

	static Reply like(Req r) {
		U u = auth(r, true);
		W w = walls.get(num(r.get("id"), -1));
		String way = r.get("way");
		if (w == null || (!way.equals("0") && !way.equals("1")))
			return mmmooo(0);
		if (way.equals("1") && !w.likes.containsKey(u.id)) {
			Like l = new Like();
			l.user = u.id;
			w.likes.put(u.id, l);
			event(2, u.id, w.author, w.id, 0, "");
		} else if (way.equals("0") && w.likes.remove(u.id) != null) {
			events.removeIf(e -> e.type == 2 && e.actor == u.id && e.target == w.id);
		}
		return mmmooo(1);
	}

	/** task=add: the reply holds the new wallpaper; <Code>0</Code> is the failure the client checks. */
	static Reply add(Req r) {
		U u = auth(r, true);
		Part file = r.files.get("myfile");
		int[] size = new int[2];
		String image = file == null ? null : storeImage("w", file.data, size);
		if (image == null)
			return result("0", "Invalid image!");
		W w = new W();
		w.id = next();
		w.author = u.id;
		w.desc = decode2(r.get("description")).trim();
		w.tags = matches(HASHTAG, w.desc);
		w.image = image;
		w.w = size[0];
		w.h = size[1];
		walls.put(w.id, w);
		mentions(6, u, w.desc, w.id, 0);
		Col c = cols.get(num(r.get("collection_id"), -1));
		if (c != null && c.owner == u.id && (MAX_COLLECT <= 0 || c.items.size() < MAX_COLLECT))
			addToCollection(c, w);
		return wallReply(r, List.of(w), u, 1, 1);
	}

	static Reply delete(Req r) {
		U u = auth(r, true);
		W w = walls.get(num(r.get("id"), -1));
		if (w == null || w.author != u.id)
			return mmmooo(0);
		walls.remove(w.id);
		for (Col c : cols.values())
			c.items.remove(w.id);
		return mmmooo(1);
	}

	// ---------------------------------------------------------------- comments

	static void commentXml(X x, Req r, Cm c) {
		U u = users.get(c.user);
		x.o("Comment").e("Id", c.id).e("Content", c.text).e("ReviewerID", c.user);
		x.e("Reviewer", u == null ? "" : u.username).e("Reviewer_Avatar", u == null ? "" : imageUrl(r, u.avatar));
		x.e("Date", date(c.date)).c("Comment");
	}

	/** Newest first; last_id (the last comment shown) pages on; Num is the total. */
	static Reply commentsReply(Req r, List<Cm> all) {
		int n = num(r.get("num"), 100);
		List<Cm> list = new ArrayList<>(all);
		java.util.Collections.reverse(list);
		int total = list.size();
		String last = r.get("last_id");
		if (!last.isEmpty()) {
			int l = num(last, Integer.MIN_VALUE);
			list.removeIf(c -> c.id >= l);
		}
		X x = new X().o("Comments").e("Num", total).e("Pages", (total + n - 1) / Math.max(1, n));
		for (Cm c : last.isEmpty() ? page(list, num(r.get("p"), 1), n) : page(list, 1, n))
			commentXml(x, r, c);
		return x.c("Comments").reply();
	}

	static Reply commentList(Req r) {
		auth(r, false);
		W w = walls.get(num(r.get("id"), -1));
		return commentsReply(r, w == null ? List.of() : w.comments);
	}

	/** user/comment: way 1 adds (the reply is the new comment id), way 0 deletes; 0 is failure. */
	static Reply comment(Req r) {
		U u = auth(r, true);
		W w = walls.get(num(r.get("id"), -1));
		if (w == null)
			return mmmooo(0);
		if (r.get("way").equals("0")) {
			int id = num(r.get("comment_id"), -1);
			Cm c = w.comments.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (c == null || (c.user != u.id && w.author != u.id))
				return mmmooo(0);
			w.comments.remove(c);
			events.removeIf(e -> e.ref == c.id);
			return mmmooo(1);
		}
		String text = r.get("comment").trim();
		if (!r.get("way").equals("1") || text.isEmpty())
			return mmmooo(0);
		Cm c = new Cm();
		c.user = u.id;
		c.text = text;
		w.comments.add(c);
		event(3, u.id, w.author, w.id, c.id, text);
		mentions(5, u, text, w.id, c.id);
		return mmmooo(c.id);
	}

	// ---------------------------------------------------------------- tags

	/** tag -> { wallpaper count, newest wallpaper id } */
	static Map<String, int[]> tagStats() {
		Map<String, int[]> out = new HashMap<>();
		for (W w : walls.values())
			for (String t : w.tags) {
				int[] s = out.computeIfAbsent(t, k -> new int[2]);
				s[0]++;
				s[1] = Math.max(s[1], w.id);
			}
		return out;
	}

	static Reply tagReply(List<Map.Entry<String, int[]>> list, int n) {
		X x = new X().o("Tags");
		for (Map.Entry<String, int[]> e : page(list, 1, n))
			x.o("Tag").e("Item", e.getKey()).e("Num", e.getValue()[0]).e("Type", 0).c("Tag");
		return x.c("Tags").reply();
	}

	static Comparator<Map.Entry<String, int[]>> byCount() {
		return Comparator.comparingInt((Map.Entry<String, int[]> e) -> e.getValue()[0]).reversed()
				.thenComparing(Comparator.comparingInt((Map.Entry<String, int[]> e) -> e.getValue()[1]).reversed());
	}

	static Reply searchTag(Req r) {
		auth(r, false);
		String key = r.get("key").trim().toLowerCase().replaceFirst("^#", "");
		List<Map.Entry<String, int[]>> list = new ArrayList<>();
		if (!key.isEmpty())
			for (Map.Entry<String, int[]> e : tagStats().entrySet())
				if (e.getKey().contains(key))
					list.add(e);
		list.sort(byCount());
		return tagReply(list, 50);
	}

	/** way 0: most recently used first; otherwise most used first. */
	static Reply tags(Req r) {
		auth(r, false);
		List<Map.Entry<String, int[]>> list = new ArrayList<>(tagStats().entrySet());
		if (r.get("way").equals("0"))
			list.sort(Comparator.comparingInt((Map.Entry<String, int[]> e) -> e.getValue()[1]).reversed());
		else
			list.sort(byCount());
		return tagReply(list, num(r.get("num"), 10));
	}

	/**
	 * The event from the event file (read on every request): eventname, description (CN line, a
	 * line break, EN line) and mask.<maskid>=<url> entries. Without a file or an eventname, masks
	 * are off.
	 */
	static Reply mask(Req r) {
		Properties p = new Properties();
		Path file = Paths.get(System.getProperty("stub.eventFile", "target/stub-event.properties"));
		if (Files.isRegularFile(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				p.load(in);
			} catch (IOException e) {
				// no event
			}
		}
		String name = p.getProperty("eventname", "").trim();
		X x = new X().o("Special").e("eventon", name.isEmpty() ? 0 : 1);
		if (!name.isEmpty()) {
			x.e("eventname", name).e("description", p.getProperty("description", ""));
			for (String key : p.stringPropertyNames())
				if (key.startsWith("mask."))
					x.o("mask").e("maskid", key.substring(5)).e("maskurl", p.getProperty(key)).c("mask");
		}
		return x.c("Special").reply();
	}

	// ---------------------------------------------------------------- news

	static void newsFields(X x, Req r, Ev e) {
		U actor = users.get(e.actor), to = users.get(e.to);
		String targetId = "", url = "";
		if (e.type == 14) {
			targetId = String.valueOf(e.target);
			url = imageUrl(r, walls.get(e.ref).image);
		} else if (e.type == 2 || e.type == 3 || e.type == 5 || e.type == 6) {
			targetId = String.valueOf(e.target);
			url = imageUrl(r, walls.get(e.target).image);
		} else if (e.type == 11 || e.type == 12 || e.type == 15) {
			targetId = String.valueOf(e.target);
			url = colImage(r, cols.get(e.target));
		}
		x.e("Id", e.id).e("Type", e.type).e("UserID", e.actor).e("UserName", actor.username);
		x.e("UserAvatar", imageUrl(r, actor.avatar)).e("To_UserID", e.to).e("To_UserName", to == null ? "" : to.username);
		x.e("WallaperID", targetId).e("WallaperURL", url).e("Date", date(e.date)).e("Comment", e.text);
	}

	/** Whether the users and the wallpaper or collection an event names still exist. */
	static boolean live(Ev e) {
		if (!users.containsKey(e.actor))
			return false;
		switch (e.type) {
		case 1: return users.containsKey(e.target);
		case 2: case 3: case 5: case 6: return walls.containsKey(e.target);
		case 14: return cols.containsKey(e.target) && walls.containsKey(e.ref) && cols.get(e.target).items.containsKey(e.ref);
		default: return cols.containsKey(e.target);
		}
	}

	static Reply news(Req r) {
		U u = auth(r, true);
		X x = new X().o("NewsList");
		int count = 0;
		for (int i = events.size() - 1; i >= 0 && count < 100; i--) {
			Ev e = events.get(i);
			if (e.to == u.id && e.actor != u.id && e.type != 14 && live(e)) {
				x.o("News");
				newsFields(x, r, e);
				x.c("News");
				count++;
			}
		}
		return x.c("NewsList").reply();
	}

	/** What the followed users did, newest first; runs of follows, likes or additions to one collection are grouped. */
	static Reply dynamic(Req r) {
		U u = auth(r, true);
		Set<Integer> followed = follows.getOrDefault(u.id, new LinkedHashMap<>()).keySet();
		List<List<Ev>> groups = new ArrayList<>();
		for (int i = events.size() - 1; i >= 0; i--) {
			Ev e = events.get(i);
			if (!followed.contains(e.actor) || e.type == 5 || e.type == 6 || e.type == 15 || !live(e))
				continue;
			List<Ev> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
			Ev head = last == null ? null : last.get(0);
			if (head != null && head.actor == e.actor && head.type == e.type
					&& (e.type == 1 || e.type == 2 || (e.type == 14 && head.target == e.target))) {
				last.add(e);
			} else {
				if (groups.size() == 20)
					break;
				groups.add(new ArrayList<>(List.of(e)));
			}
		}
		X x = new X().o("Activities");
		for (List<Ev> g : groups) {
			x.o("Group");
			for (Ev e : g) {
				x.o("Activitie");
				newsFields(x, r, e);
				x.c("Activitie");
			}
			x.c("Group");
		}
		return x.c("Activities").reply();
	}

	// ---------------------------------------------------------------- push

	static Reply pushConfig(Req r) {
		U u = auth(r, true);
		X x = new X().o("PushConfig").e("Code", 1).e("Userid", u.id).e("PushLike", u.push[0]).e("PushCommet", u.push[1]);
		x.e("PushFollow", u.push[2]).e("PushMessage", u.push[3]).e("CollectionComment", u.push[4]);
		return x.e("CollectionSubscribe", u.push[5]).c("PushConfig").reply();
	}

	/** like|comment|follow|message|collectionComment|collectionSubscribe, each 0, 1 or 2. */
	static Reply pushSetting(Req r) {
		U u = quietAuth(r);
		String[] v = r.get("pushconfig").split("\\|");
		if (u == null || v.length != 6)
			return mmmooo(0);
		for (String s : v)
			if (!s.trim().matches("[012]"))
				return mmmooo(0);
		for (int i = 0; i < 6; i++)
			u.push[i] = v[i].trim();
		return mmmooo(1);
	}

	static Reply pushKey(Req r) {
		U u = quietAuth(r);
		if (u == null || r.get("pushkey").trim().isEmpty())
			return mmmooo(0);
		u.pushKey = r.get("pushkey").trim();
		u.lang = r.get("lang");
		return mmmooo(1);
	}

	// ---------------------------------------------------------------- collections

	static void colFields(X x, Req r, Col c, U viewer) {
		U owner = users.get(c.owner);
		x.e("Id", c.id).e("Title", c.title).e("Decription", c.desc).e("Image", colImage(r, c));
		x.e("CreatorId", owner.id).e("CreatorName", owner.name).e("CreatorUserName", owner.username);
		x.e("CreatorAvatar", imageUrl(r, owner.avatar)).e("HasLike", viewer != null && c.subs.containsKey(viewer.id) ? 1 : 0);
		x.e("LikeNum", c.subs.size()).e("CommentNum", c.comments.size()).e("WallpaperNum", c.items.size());
		x.e("Update", date(c.updated));
	}

	static Reply colReply(Req r, List<Col> created, List<Col> subscribed, U viewer) {
		X x = new X().o("Collections").e("GreateCollectionNum", MAX_COLLECTIONS);
		x.e("SubscriptionCollectionNum", MAX_SUBSCRIPTIONS).e("CollectNum", MAX_COLLECT);
		for (Col c : created) {
			x.o("Collection");
			colFields(x, r, c, viewer);
			x.c("Collection");
		}
		for (Col c : subscribed) {
			x.o("Subscribe");
			colFields(x, r, c, viewer);
			x.c("Subscribe");
		}
		return x.c("Collections").reply();
	}

	static List<Col> allCols() {
		List<Col> list = new ArrayList<>(cols.values());
		java.util.Collections.reverse(list);
		return list;
	}

	/** The collections a user made, then the ones the user subscribed (newest first). */
	static Reply listCollections(Req r) {
		U viewer = auth(r, false);
		U u = r.get("touserid").isEmpty() ? viewer : userById(r.get("touserid"));
		List<Col> created = new ArrayList<>(), subscribed = new ArrayList<>();
		if (u != null) {
			for (Col c : allCols())
				if (c.owner == u.id)
					created.add(c);
			List<Col> subs = new ArrayList<>();
			for (Col c : cols.values())
				if (c.subs.containsKey(u.id))
					subs.add(c);
			subs.sort(Comparator.comparingLong((Col c) -> c.subs.get(u.id)).reversed());
			subscribed.addAll(subs);
		}
		return colReply(r, created, subscribed, viewer);
	}

	/** Collections holding wallpapers: last updated first, or most subscribed first. */
	static Reply topCollections(Req r, boolean hot) {
		U viewer = auth(r, false);
		List<Col> list = allCols().stream().filter(c -> !c.items.isEmpty()).collect(Collectors.toList());
		if (hot)
			list.sort(Comparator.comparingInt((Col c) -> c.subs.size()).reversed()
					.thenComparing(Comparator.comparingInt((Col c) -> c.items.size()).reversed()));
		else
			list.sort(Comparator.comparingLong((Col c) -> c.updated).reversed());
		return colReply(r, page(list, 1, 30), List.of(), viewer);
	}

	static Reply collectionInfo(Req r) {
		U viewer = auth(r, false);
		Col c = cols.get(num(r.get("collection_id"), -1));
		return colReply(r, c == null ? List.of() : List.of(c), List.of(), viewer);
	}

	/** Last added first; CollectionNumId is the cursor; Num is the total. */
	static Reply collectionWallpapers(Req r) {
		U viewer = auth(r, false);
		Col c = cols.get(num(r.get("collection_id"), -1));
		int n = num(r.get("num"), 15);
		List<Map.Entry<Integer, Integer>> items = c == null ? new ArrayList<>() : new ArrayList<>(c.items.entrySet());
		java.util.Collections.reverse(items);
		int total = items.size();
		String last = r.get("last_id");
		if (!last.isEmpty()) {
			int l = num(last, Integer.MIN_VALUE);
			items.removeIf(e -> e.getValue() >= l);
		}
		X x = new X().o("Wallpapers").e("Num", total).e("Pages", (total + n - 1) / Math.max(1, n));
		for (Map.Entry<Integer, Integer> e : last.isEmpty() ? page(items, num(r.get("p"), 1), n) : page(items, 1, n))
			wallXml(x, r, walls.get(e.getKey()), viewer, "CollectionNumId", e.getValue());
		return x.c("Wallpapers").reply();
	}

	static void addToCollection(Col c, W w) {
		c.items.put(w.id, next());
		c.updated = System.currentTimeMillis();
		event(14, c.owner, c.owner, c.id, w.id, "");
	}

	static Col owned(Req r, U u) {
		Col c = cols.get(num(r.get("collection_id"), -1));
		if (c == null || c.owner != u.id)
			throw result("0", "No such collection!");
		return c;
	}

	static Reply newCollection(Req r) {
		U u = auth(r, true);
		String title = decode2(r.get("title")).trim();
		if (title.isEmpty())
			return result("0", "Title is required!");
		long mine = cols.values().stream().filter(c -> c.owner == u.id).count();
		if (MAX_COLLECTIONS > 0 && mine >= MAX_COLLECTIONS)
			return result("0", "Reached the limit!");
		W w = null;
		if (!r.get("id").trim().isEmpty()) {
			w = walls.get(num(r.get("id"), -1));
			if (w == null)
				return result("0", "No such wallpaper!");
		}
		Col c = new Col();
		c.id = next();
		c.owner = u.id;
		c.title = title;
		c.desc = decode2(r.get("description")).trim();
		cols.put(c.id, c);
		if (w != null)
			addToCollection(c, w);
		return result("1", "Collection created!");
	}

	static Reply editCollection(Req r) {
		U u = auth(r, true);
		Col c = owned(r, u);
		String title = decode2(r.get("title")).trim();
		if (title.isEmpty())
			return result("0", "Title is required!");
		c.title = title;
		c.desc = decode2(r.get("description")).trim();
		c.updated = System.currentTimeMillis();
		return result("1", "Collection updated!");
	}

	static Reply uploadCover(Req r) {
		U u = auth(r, true);
		Col c = owned(r, u);
		Part file = r.files.get("myfile");
		if (file == null)
			return result("1", "Cover unchanged!");
		String image = storeImage("c" + c.id + "_", file.data, null);
		if (image == null)
			return result("0", "Invalid image!");
		c.cover = image;
		c.updated = System.currentTimeMillis();
		return result("1", "Cover updated!");
	}

	static Reply deleteCollection(Req r) {
		U u = auth(r, true);
		Col c = owned(r, u);
		cols.remove(c.id);
		return result("1", "Collection deleted!");
	}

	static Reply collect(Req r) {
		U u = auth(r, true);
		Col c = owned(r, u);
		String way = r.get("way");
		if (!way.equals("0") && !way.equals("1"))
			return result("0", "Invalid request!");
		for (String id : r.get("ids").split(",")) {
			W w = walls.get(num(id, -1));
			if (w == null)
				return result("0", "No such wallpaper!");
			if (way.equals("1") && !c.items.containsKey(w.id)) {
				if (MAX_COLLECT > 0 && c.items.size() >= MAX_COLLECT)
					return result("0", "Reached the limit!");
				addToCollection(c, w);
			} else if (way.equals("0")) {
				c.items.remove(w.id);
			}
		}
		return result("1", "Collection updated!");
	}

	static Reply subscribe(Req r) {
		U u = auth(r, true);
		Col c = cols.get(num(r.get("collection_id"), -1));
		String way = r.get("way");
		if (c == null || (!way.equals("0") && !way.equals("1")))
			return result("0", "No such collection!");
		if (way.equals("0")) {
			c.subs.remove(u.id);
			events.removeIf(e -> e.type == 11 && e.actor == u.id && e.target == c.id);
			return result("1", "Unsubscribed!");
		}
		if (c.owner == u.id)
			return result("0", "Can not subscribe your own collection!");
		if (!c.subs.containsKey(u.id)) {
			long mine = cols.values().stream().filter(x -> x.subs.containsKey(u.id)).count();
			if (MAX_SUBSCRIPTIONS > 0 && mine >= MAX_SUBSCRIPTIONS)
				return result("0", "Beyond the limit");
			c.subs.put(u.id, System.currentTimeMillis());
			event(11, u.id, c.owner, c.id, 0, "");
		}
		return result("1", "Subscribed!");
	}

	static Reply subscribers(Req r) {
		U viewer = auth(r, false);
		Col c = cols.get(num(r.get("collection_id"), -1));
		List<U> list = new ArrayList<>();
		if (c != null)
			for (int id : c.subs.keySet())
				if (users.containsKey(id))
					list.add(0, users.get(id));
		return users(r, page(list, num(r.get("p"), 1), num(r.get("num"), 100)), viewer);
	}

	static Reply collectionComments(Req r) {
		auth(r, false);
		Col c = cols.get(num(r.get("collection_id"), -1));
		return commentsReply(r, c == null ? List.of() : c.comments);
	}

	/** way 1 adds (Code is the new comment id), way 0 deletes (Code 1); Code 0 is failure. */
	static Reply commentCollection(Req r) {
		U u = auth(r, true);
		Col c = cols.get(num(r.get("collection_id"), -1));
		if (c == null)
			return result("0", "No such collection!");
		if (r.get("way").equals("0")) {
			int id = num(r.get("comment_id"), -1);
			Cm cm = c.comments.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (cm == null || (cm.user != u.id && c.owner != u.id))
				return result("0", "No such comment!");
			c.comments.remove(cm);
			events.removeIf(e -> e.ref == cm.id);
			return result("1", "Comment deleted!");
		}
		String text = decode2(r.get("comment")).trim();
		if (!r.get("way").equals("1") || text.isEmpty())
			return result("0", "Empty comment!");
		Cm cm = new Cm();
		cm.user = u.id;
		cm.text = text;
		c.comments.add(cm);
		event(12, u.id, c.owner, c.id, cm.id, text);
		mentions(15, u, text, c.id, cm.id);
		return result(String.valueOf(cm.id), "Comment added!");
	}

	// ---------------------------------------------------------------- service.example and pages

	/** Version from the upgrade file (read on every check) or the stub.upgrade.* properties. */
	static Properties upgradeConfig() {
		Properties p = new Properties();
		p.setProperty("version", System.getProperty("stub.upgrade.version", "1"));
		p.setProperty("versionName", System.getProperty("stub.upgrade.versionName", "1.0.0"));
		p.setProperty("features", System.getProperty("stub.upgrade.features", ""));
		Path file = Paths.get(System.getProperty("stub.upgradeFile", "target/stub-upgrade.properties"));
		if (Files.isRegularFile(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				p.load(in);
			} catch (IOException e) {
				// keep the properties
			}
		}
		return p;
	}

	static Reply upgrade(Req r) {
		Properties p = upgradeConfig();
		String name = p.getProperty("versionName").trim();
		X x = new X().o("Upgrade").e("Version", num(p.getProperty("version"), 1)).e("VersionName", name);
		x.e("Features", p.getProperty("features"));
		x.e("DownloadUrl", r.base() + "/offline/download/" + name.replaceAll("[^\\w.-]", "_") + ".apk");
		return x.c("Upgrade").reply();
	}

	static Reply apk(String name) {
		String current = upgradeConfig().getProperty("versionName").trim().replaceAll("[^\\w.-]", "_");
		if (!name.equals(current))
			return html(404, "Not found", "");
		// A line of text, not an Android package, is served under the package MIME type, where the
		// real upgrade download would be the installable file itself.
		byte[] body = ("Stand-in upgrade package " + name + "\n").getBytes(StandardCharsets.UTF_8);
		return new Reply(200, "application/vnd.android.package-archive", body);
	}

	/** Counts the task per existing wallpaper; the client takes any body containing 1 as done. */
	static Reply statistics(Req r) {
		String task = r.get("task");
		int counted = 0;
		if (Set.of("download", "browser", "set_up", "like", "share").contains(task)) {
			Map<Integer, Integer> byId = stats.computeIfAbsent(task, k -> new HashMap<>());
			for (String id : r.get("wid").split(",")) {
				W w = walls.get(num(id, -1));
				if (w != null) {
					byId.merge(w.id, 1, Integer::sum);
					counted++;
				}
			}
		}
		return new Reply(200, "text/plain; charset=utf-8", String.valueOf(counted > 0 ? 1 : 0).getBytes(StandardCharsets.UTF_8));
	}

	/** type 1 wallpaper, 2 comment (of a wallpaper or a collection), 3 user; username = reporter. */
	static Reply reportPage(Req r) {
		String type = r.get("type"), id = r.get("id"), reporter = r.get("username");
		int n = num(id, -1);
		String what = null;
		if (type.equals("1") && walls.containsKey(n))
			what = "wallpaper " + n;
		else if (type.equals("3") && users.containsKey(n))
			what = "user " + users.get(n).username;
		else if (type.equals("2")) {
			for (W w : walls.values())
				for (Cm c : w.comments)
					if (c.id == n)
						what = "comment " + n;
			for (Col c : cols.values())
				for (Cm cm : c.comments)
					if (cm.id == n)
						what = "comment " + n;
		}
		if (what == null)
			return html(404, "Report", "<p>There is nothing to report here.</p>");
		return html(200, "Report", "<p>Thank you" + (reporter.isEmpty() ? "" : ", " + esc(reporter))
				+ ". Your report about " + esc(what) + " has been received.</p>");
	}

	static Reply article(Req r) {
		switch (r.get("id")) {
		case "1":
			return html(200, "Privacy policy", "<p>This test server keeps accounts, wallpapers, comments and the "
					+ "other data you send in memory only, and forgets them when it stops.</p>");
		case "5":
			return html(200, "Terms of use", "<p>Post only pictures you may share. Reported content may be "
					+ "removed.</p>");
		default:
			return html(404, "Article not found", "");
		}
	}

	/** The reset-password form; a POST with a registered e-mail is answered as sent. */
	static Reply resetPage(Req r) {
		String email = r.get("email").trim();
		if (!email.isEmpty()) {
			for (U u : users.values()) {
				if (u.email.equalsIgnoreCase(email)) {
					return html(200, "Reset password", "<p>Password reset instructions were sent to " + esc(email) + ".</p>");
				}
			}
			return html(404, "Reset password", "<p>No account uses " + esc(email) + ".</p>");
		}
		return html(200, "Reset password", "<form method=\"post\"><p>E-mail: <input type=\"email\" name=\"email\"> "
				+ "<input type=\"submit\" value=\"Reset\"></p></form>");
	}

	static Reply vendorPage(Req r) {
		return html(200, "Wallpapers", "<p>" + walls.size() + " wallpapers shared by " + users.size() + " users.</p>");
	}
}
