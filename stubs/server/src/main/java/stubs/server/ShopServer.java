// Stand-in for the shop server, which can't be had: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 for every host the app names; dispatch by path, data files by path, plain placeholder images.
package stubs.server;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.http.spi.*;

public final class ShopServer {

	/** Answers one request. */
	public interface Handler { Answer handle(Req r) throws Exception; }

	/** "host" (a site answered whole), "path?mode=name" or "path" (lower case, single slashes) -> handler; the first form wins. Each feature file adds its own in register(). */
	public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

	static {
		Members.register();
		Payment.register();
		Orders.register();
		Board.register();
		Coupons.register();
		Airo.register();
		Kids.register();
		FramePreview.register();
		GoodsApi.register();
		Tracking.register();
		Instagram.register();
		SignIn.register();
	}

	public static void route(String path, Handler h) { ROUTES.put(path.toLowerCase(Locale.ROOT), h); }

	public static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static ShopServer running;

	private final Store store = new Store();
	private final Path data;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
	private HttpServer http;
	private HttpsServer https;

	private ShopServer(Path data) { this.data = data; }

	/** Starts the server once (HTTP 127.0.0.1:80, HTTPS 127.0.0.1:443); later calls return the running one. */
	public static synchronized ShopServer start() {
		if (running != null) return running;
		Path data = Paths.get(System.getProperty("stub.data", "stubs/server/data")).toAbsolutePath();
		if (!Files.isDirectory(data)) throw new IllegalStateException("stand-in shop server: no data folder at " + data + " (set -Dstub.data)");
		ShopServer s = new ShopServer(data);
		try {
			// Jetty's HttpServer: from 17.0.21 the JDK's refuses the app's "//api/..." targets; Jetty takes them as LEGACY URIs
			JettyHttpServerProvider jetty = new JettyHttpServerProvider();
			s.http = jetty.createHttpServer(null, 0);
			s.https = jetty.createHttpsServer(null, 0);
			for (HttpServer h : new HttpServer[] { s.http, s.https }) ((JettyHttpServer) h).getHttpConfiguration().setUriCompliance(UriCompliance.LEGACY);
			s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			bind(s.http, Integer.getInteger("stub.http.port", 80));
			bind(s.https, Integer.getInteger("stub.https.port", 443));
		} catch (IOException e) {
			s.close();
			throw new IllegalStateException("stand-in shop server: " + e.getMessage(), e);
		}
		for (HttpServer h : new HttpServer[] { s.http, s.https }) {
			h.createContext("/", s::serve);
			h.setExecutor(s.pool);
			h.start();
		}
		return running = s;
	}

	public synchronized void stop() {
		close();
		synchronized (ShopServer.class) { if (running == this) running = null; }
	}

	private void close() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		pool.shutdownNow();
	}

	/** The server's own records (members, devices, payments), for tests to read. */
	public Store store() { return store; }

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in shop server on 127.0.0.1:" + Integer.getInteger("stub.http.port", 80) + " and :" + Integer.getInteger("stub.https.port", 443));
		Thread.currentThread().join();
	}

	private static void bind(HttpServer h, int port) throws IOException {
		try {
			h.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (BindException e) {
			throw new IOException("port " + port + " on 127.0.0.1 is taken or not allowed (" + e.getMessage() + ")", e);
		}
	}

	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("stub.keystore"), pass = System.getProperty("stub.keystore.password", "");
		if (path == null) throw new IOException("system property stub.keystore (PKCS12 file) is not set");
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			throw new IOException("cannot load keystore " + path + ": " + e, e);
		}
	}

	// ---- one request -------------------------------------------------------------------------

	/** A request: method, normalised path, query and form parameters (EUC-KR or UTF-8), raw body. */
	public static final class Req {
		public final String method, path, type;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final byte[] body;
		public final Store store;

		Req(HttpExchange x, Store store) throws IOException {
			this.store = store;
			method = x.getRequestMethod();
			String uri = x.getRequestURI().toString().replaceFirst("#.*", ""); // as sent: "//api/x.asp" must stay a path
			int q = uri.indexOf('?');
			path = normalise(URLDecoder.decode((q < 0 ? uri : uri.substring(0, q)).replaceFirst("(?i)^https?://[^/]*", "").replace("+", "%2B"), StandardCharsets.UTF_8));
			type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
			try (InputStream in = x.getRequestBody()) { body = in.readAllBytes(); }
			parse(q < 0 ? null : uri.substring(q + 1), null);
			if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && body.length > 0 && new String(body, StandardCharsets.ISO_8859_1).contains("=")))
				parse(new String(body, StandardCharsets.ISO_8859_1), charsetOf(type));
		}

		/** The parameter, or "" when it is absent. */
		public String p(String key) { return params.getOrDefault(key, ""); }

		private void parse(String s, Charset cs) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : decode(pair.substring(eq + 1), cs));
			}
		}
	}

	static Charset charsetOf(String type) {
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
				try { return Charset.forName(part.substring(8).replace("\"", "")); } catch (Exception e) { return null; }
			}
		}
		return null;
	}

	/** Percent-decodes; without a declared charset, bytes that are valid UTF-8 are read as UTF-8, else as EUC-KR. */
	static String decode(String s, Charset cs) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
			else b.write(c);
		}
		byte[] bytes = b.toByteArray();
		if (cs != null) return new String(bytes, cs);
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, EUC_KR);
		}
	}

	private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

	static String normalise(String raw) {
		String p = (raw == null ? "/" : raw).replace('\\', '/').replaceAll("/{2,}", "/");
		return p.startsWith("/") ? p : "/" + p;
	}

	/** A reply: status, content type and bytes. */
	public static final class Answer {
		public final int status;
		public final String type;
		public final byte[] body;
		public Answer(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	private void serve(HttpExchange x) throws IOException {
		Answer a;
		try {
			Req r = new Req(x, store);
			String key = r.path.toLowerCase(Locale.ROOT), host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			Handler h = ROUTES.getOrDefault(host, ROUTES.getOrDefault(key + "?mode=" + r.p("mode"), ROUTES.get(key)));
			a = h != null ? h.handle(r) : file(r.path, r);
		} catch (Exception e) {
			a = text(500, "text/plain", "stand-in shop server error: " + e);
		}
		x.getResponseHeaders().set("Content-Type", a.type);
		boolean head = "HEAD".equals(x.getRequestMethod());
		x.sendResponseHeaders(a.status, head || a.body.length == 0 ? -1 : a.body.length);
		try (OutputStream out = x.getResponseBody()) { if (!head) out.write(a.body); }
	}

	/** Serves data/<path>: XML as stored, other text re-encoded as EUC-KR (the shop's charset); images fall back to a placeholder (of the address's width and height, as an SNS photo's reports it; a photo's in a light colour of its own, from its name less a size suffix such as _s). */
	private Answer file(String path, Req r) throws IOException {
		Path f = data.resolve(path.substring(1)).normalize();
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (f.startsWith(data) && Files.isRegularFile(f)) {
			byte[] b = Files.readAllBytes(f);
			String head = new String(b, 0, Math.min(b.length, 40), StandardCharsets.UTF_8).trim();
			if (head.startsWith("<?xml")) return new Answer(200, "text/xml", b);
			if (head.startsWith("<")) return text(200, "text/html", new String(b, StandardCharsets.UTF_8));
			if (head.startsWith("{") || head.startsWith("[")) return text(200, "application/json", new String(b, StandardCharsets.UTF_8));
			return new Answer(200, ext.equals("ttf") ? "font/ttf" : "application/octet-stream", b);
		}
		boolean sized = r.p("width").matches("[1-9]\\d{0,3}") && r.p("height").matches("[1-9]\\d{0,3}");
		int w = sized ? Integer.parseInt(r.p("width")) : 300, h = sized ? Integer.parseInt(r.p("height")) : 300;
		switch (ext) {
			case "png": case "gif": case "bmp": case "webp": return new Answer(200, "image/png", placeholder("png", w, h, 0xDDDDDD));
			case "jpg": case "jpeg":
				int name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')).replaceFirst("_[a-z]$", "").hashCode() * 0x9E3779B9;
				return new Answer(200, "image/jpeg", placeholder("jpg", w, h, java.awt.Color.HSBtoRGB((name >>> 8) / (float) (1 << 24), 0.35f, 0.95f) & 0xFFFFFF));
			case "ttf": case "otf":
				try (InputStream in = ShopServer.class.getClassLoader().getResourceAsStream("fonts/Roboto-Regular.ttf")) {
					if (in != null) return new Answer(200, "font/ttf", in.readAllBytes());
				}
		}
		return text(404, "text/plain", "not found: " + path);
	}

	private static final Map<String, byte[]> PLACEHOLDERS = new ConcurrentHashMap<>();

	/** A plain solid picture of the given size and colour. */
	static byte[] placeholder(String format, int w, int h, int rgb) {
		return PLACEHOLDERS.computeIfAbsent(format + w + "x" + h + "#" + rgb, f -> {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new java.awt.Color(rgb));
			g.fillRect(0, 0, w, h);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try { ImageIO.write(img, format, out); } catch (IOException e) { throw new UncheckedIOException(e); }
			return out.toByteArray();
		});
	}

	// ---- answers -----------------------------------------------------------------------------

	/** Text in EUC-KR, as the shop's pages and APIs speak it (declared in the Content-Type). */
	public static Answer text(int status, String type, String s) { return new Answer(status, type + "; charset=EUC-KR", s.getBytes(EUC_KR)); }

	public static Answer html(String body) {
		return text(200, "text/html", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>");
	}

	public static Answer json(Object o) { return text(200, "application/json", toJson(o)); }

	/** The shop's usual reply: result success/fail, result_no 0/1, result_msg, then the given keys and values. */
	public static Answer result(boolean ok, String msg, Object... more) {
		Map<String, Object> m = obj("result", ok ? "success" : "fail", "result_no", ok ? "0" : "1", "result_msg", msg);
		m.putAll(obj(more));
		return json(m);
	}

	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	public static String toJson(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "" : ",").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
			return "{" + b + "}";
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "" : ",").append(toJson(e));
			return "[" + b + "]";
		}
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return "\"" + b + "\"";
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
