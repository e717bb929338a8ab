/*
 * Stand-in for the app's backend (its own servers cannot be had here). A plain
 * com.sun.net.httpserver.HttpServer on 127.0.0.1 answers every path the app calls, whatever the
 * host; in front of it a small HTTP proxy passes proxied requests on and answers CONNECT by ending
 * TLS with the build's key store (target/stub-server.jks), so the app's http and https URLs all
 * reach it once http(s).proxyHost/Port point at the proxy. State lives in memory, seeded from
 * data.json (see Api). Run alone: java stubserver.StubServer prints the proxy port, e.g.
 * curl -x http://127.0.0.1:PORT http://www.homechef.example/api/welcome
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public class StubServer {
	/** One request: its path, the query and form fields (repeatable), uploaded files, the cookie. */
	public static final class Req {
		String path;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String auth;
		int city = 1;

		String param(String k) {
			List<String> l = params.get(k);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		List<String> params(String k) {
			List<String> l = params.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		void add(String k, String v) {
			List<String> l = params.get(k);
			if (l == null) {
				params.put(k, l = new ArrayList<String>());
			}
			l.add(v);
		}
	}

	private final String data;
	private volatile Api api;
	private final HttpServer http;
	private final ServerSocket proxy;
	private final SSLContext tls;
	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}
	});
	private final AtomicInteger inFlight = new AtomicInteger();
	private final AtomicLong requests = new AtomicLong();
	private final byte[] png = png(160, 120, 0xE8A33D);
	private volatile boolean verbose;
	private volatile String fixed;

	/** Starts the backend and its proxy on free ports of 127.0.0.1. */
	public StubServer() throws IOException {
		this(0);
	}

	/** Starts the backend on a free port and its proxy on the given one (0: any free port). */
	public StubServer(int proxyPort) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/data.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/data.json"));
		}
		data = new String(readAll(in), "UTF-8");
		reset();
		tls = tls();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
		proxy = new ServerSocket(proxyPort, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(new Runnable() {
			public void run() {
				while (!proxy.isClosed()) {
					try {
						final Socket s = proxy.accept();
						pool.execute(new Runnable() {
							public void run() {
								client(s);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	/** Runs the stand-in alone; the optional argument is the proxy port. */
	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.verbose = true;
		System.out.println("stub server: proxy on 127.0.0.1:" + s.port() + " (backend on port " + s.backendPort() + ")");
		System.out.println("try: curl -x http://127.0.0.1:" + s.port() + " http://www.homechef.example/api/welcome");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- accessors (for tests)

	/** The proxy's port (what http(s).proxyPort must name). */
	public int port() {
		return proxy.getLocalPort();
	}

	public int backendPort() {
		return http.getAddress().getPort();
	}

	/** Requests being answered right now. */
	public int inFlight() {
		return inFlight.get();
	}

	/** Requests received so far. */
	public long requestCount() {
		return requests.get();
	}

	/** The last verify code sent to the phone, or null. */
	public String lastCode(String phone) {
		synchronized (api) {
			return api.codes.get(phone);
		}
	}

	/** The user of a phone (uid, phone, degree, balance, addresses, favorites, coupons, logs...), or null. */
	public Map<String, Object> user(String phone) {
		synchronized (api) {
			return api.users.get(phone);
		}
	}

	/** The orders of a phone's user, newest first, as the app sees them (bespeak/view). */
	public List<Map<String, Object>> orders(String phone) {
		synchronized (api) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : api.orders.values()) {
				if (phone.equals(o.get("user"))) {
					l.add(0, api.orderJson(o));
				}
			}
			return l;
		}
	}

	/** The stored order itself (status, timeline, coupon, prepay...), or null. */
	public Map<String, Object> order(String id) {
		synchronized (api) {
			return api.orders.get(id);
		}
	}

	/** What the back office does: moves an order to a status with a timeline step. */
	public void setOrderStatus(String id, int status, String step) {
		synchronized (api) {
			api.setStatus(api.orders.get(id), status, step);
		}
	}

	/** While not null, every API call answers this body, as a loaded or misrouted server may; null ends it. */
	public void answerAll(String body) {
		fixed = body;
	}

	/** Drops all users, orders, uploads and feedback and reseeds from data.json. */
	public void reset() {
		api = new Api((Map<String, Object>) Json.parse(data));
	}

	/** The seed data, live: e.g. put "close_bespeak" {"title":...} to close bookings. */
	public Map<String, Object> seed() {
		return api.seed;
	}

	public List<Map<String, Object>> feedback() {
		synchronized (api) {
			return new ArrayList<Map<String, Object>>(api.feedback);
		}
	}

	/** The bytes uploaded under a URL that common/upload answered, or null. */
	public byte[] upload(String url) {
		synchronized (api) {
			return api.uploads.get(url.substring(url.lastIndexOf('/') + 1));
		}
	}

	// ---------------------------------------------------------------- the backend

	private void serve(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		requests.incrementAndGet();
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getRawPath();
			parse(r, ex.getRequestURI().getRawQuery());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			for (String c : cookie == null ? new String[0] : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("auth") && !kv[1].equals("null") && kv[1].length() > 0) {
					r.auth = URLDecoder.decode(kv[1], "UTF-8");
				} else if (kv.length == 2 && kv[0].equals("city_id") && kv[1].matches("\\d+")) {
					r.city = Integer.parseInt(kv[1]);
				}
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parse(r, new String(body, "ISO-8859-1"));
			}
			int status = 200;
			String ctype = "application/json; charset=utf-8";
			Object answer;
			String path = URLDecoder.decode(r.path, "UTF-8");
			// While answerAll is set, every /api/ path gets that body with status 200, before Api
			// sees the request.
			if (path.startsWith("/api/") && fixed != null) {
				send(ex, 200, ctype, fixed.getBytes("UTF-8"));
				return;
			} else if (path.startsWith("/api/")) {
				try {
					answer = api.call(path.substring(5), r);
					if (answer == null) {
						status = 404;
						answer = Api.m("code", 300, "error", "接口不存在");
					} else if (!(answer instanceof Api.Top)) {
						answer = Api.m("code", 10000, "data", answer);
					}
				} catch (Api.Refuse e) {
					answer = Api.m("code", e.code, "error", e.getMessage());
				}
			} else if (path.startsWith("/geocoder/")) {
				synchronized (api) {
					answer = api.geocode(r);
				}
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)$") || path.startsWith("/upload/")) {
				byte[] up = path.startsWith("/upload/") ? upload(path) : null;
				send(ex, 200, "image/png", up != null ? up : png);
				return;
			} else {
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>美食到家</title></head>"
						+ "<body><h3>美食到家</h3><p>" + path + "</p></body></html>").getBytes("UTF-8"));
				return;
			}
			byte[] out = Json.write(answer).getBytes("UTF-8");
			if (verbose) {
				String text = Json.write(answer);
				Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(text);
				StringBuffer sb = new StringBuffer();
				while (u.find()) {
					u.appendReplacement(sb, String.valueOf((char) Integer.parseInt(u.group(1), 16)));
				}
				text = u.appendTail(sb).toString();
				System.out.println(ex.getRequestMethod() + " " + r.path + " " + r.params.keySet() + " -> "
						+ (text.length() > 200 ? text.substring(0, 200) + "..." : text));
			}
			send(ex, status, ctype, out);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", Json.write(Api.m("code", 300, "error", "服务器忙")).getBytes("UTF-8"));
		} finally {
			inFlight.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** a=1&b=2 (percent-encoded UTF-8; raw bytes pass as ISO-8859-1 chars) into the fields. */
	private static void parse(Req r, String q) throws IOException {
		if (q == null) {
			return;
		}
		for (String p : q.split("&")) {
			if (p.length() == 0) {
				continue;
			}
			String[] kv = p.split("=", 2);
			r.add(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
	}

	private static String decode(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '%' && isHex(s, k + 1)) {
				b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else {
				b.write(c == '+' ? ' ' : c);
			}
		}
		return b.toString("UTF-8");
	}

	private static boolean isHex(String s, int k) {
		return k + 1 < s.length() && Character.digit(s.charAt(k), 16) >= 0 && Character.digit(s.charAt(k + 1), 16) >= 0;
	}

	private static void multipart(Req r, byte[] body, String boundary) throws IOException {
		String all = new String(body, "ISO-8859-1");
		String sep = "--" + boundary;
		for (String part : all.split(Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || part.startsWith("--")) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			String field = new String(name.group(1).getBytes("ISO-8859-1"), "UTF-8");
			if (file.find()) {
				r.files.put(field, value.getBytes("ISO-8859-1"));
				r.fileNames.put(field, new String(file.group(1).getBytes("ISO-8859-1"), "UTF-8"));
			} else {
				r.add(field, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	// ---------------------------------------------------------------- the proxy

	private SSLContext tls() {
		// The trust store properties also name the key store, so a JVM in this process that trusts
		// that file accepts the key served here.
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
		String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = new FileInputStream(path);
			ks.load(in, pass.toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		} catch (Exception e) {
			System.err.println("[stub-server] no key store at " + path + " (run build/keystore.sh): https is off. " + e);
			return null;
		}
	}

	/** One proxied connection: a plain request, or CONNECT and then one request inside TLS. */
	private void client(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head = readHead(in);
			if (head == null) {
				return;
			}
			if (head.startsWith("CONNECT ")) {
				if (tls == null) {
					out.write("HTTP/1.1 502 No key store\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
					return;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				// Unlike a CONNECT tunnel to the named host, TLS ends here with the stub's own key
				// store, so the client must trust that store, and only one request is read inside
				// it.
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				in = ssl.getInputStream();
				out = ssl.getOutputStream();
				head = readHead(in);
				if (head == null) {
					ssl.close();
					return;
				}
				relay(head, in, out);
				ssl.close();
			} else {
				relay(head, in, out);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Passes one request to the backend (its target percent-encoded, "Connection: close") and the
	 * answer back, also marked "Connection: close", so each connection carries one exchange.
	 */
	private void relay(String head, final InputStream in, OutputStream out) throws IOException {
		final Socket b = new Socket(InetAddress.getByName("127.0.0.1"), backendPort());
		try {
			final OutputStream bout = b.getOutputStream();
			bout.write(rewrite(head, true).getBytes("ISO-8859-1"));
			bout.flush();
			pool.execute(new Runnable() {
				public void run() {
					copy(in, bout);
				}
			});
			InputStream bin = b.getInputStream();
			String answer = readHead(bin);
			if (answer == null) {
				return;
			}
			out.write(rewrite(answer, false).getBytes("ISO-8859-1"));
			copy(bin, out);
			out.flush();
		} finally {
			b.close();
		}
	}

	private static String rewrite(String head, boolean request) {
		String[] lines = head.split("\r\n");
		StringBuilder sb = new StringBuilder();
		if (request) {
			int a = lines[0].indexOf(' '), z = lines[0].lastIndexOf(' ');
			sb.append(lines[0], 0, a + 1);
			for (char c : lines[0].substring(a + 1, z).toCharArray()) {
				// Head chars are single bytes read as ISO-8859-1, so each escaped char becomes one
				// %XX of its raw byte, and a two-byte UTF-8 char becomes two escapes.
				sb.append(c > 0x7e || c < 0x21 || "\"<>\\^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", (int) c & 0xff) : String.valueOf(c));
			}
			sb.append(lines[0].substring(z)).append("\r\n");
		} else {
			sb.append(lines[0]).append("\r\n");
		}
		for (int k = 1; k < lines.length; k++) {
			String l = lines[k].toLowerCase();
			if (!l.startsWith("connection:") && !l.startsWith("proxy-connection:") && !l.startsWith("keep-alive:")) {
				sb.append(lines[k]).append("\r\n");
			}
		}
		// Each connection carries one exchange: keep-alive headers are dropped and Connection:
		// close is added, unlike a persistent HTTP/1.1 proxy.
		return sb.append("Connection: close\r\n\r\n").toString();
	}

	/** The header block up to the blank line, read byte by byte (as ISO-8859-1), or null at the end. */
	private static String readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			sb.append((char) c);
			if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
				return sb.substring(0, sb.length() - 4);
			}
			// A header block over 64 KiB gives null, as at end of stream, and the connection is
			// dropped.
			if (sb.length() > 65536) {
				break;
			}
		}
		return null;
	}

	private static void copy(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- the placeholder image

	/** A solid-colour PNG, served for every image URL. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("ISO-8859-1");
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}
}
