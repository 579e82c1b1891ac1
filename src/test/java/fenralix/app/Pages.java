package fenralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the browser's part of the shop's web pages, which Robolectric's WebView does not load: fetches a page or
 * posts its form to the stand-in server, and reads what the page hands on (a bridge call, the next address).
 */
public final class Pages {
	static final Charset EUC_KR = Charset.forName("EUC-KR");

	public static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=EUC-KR");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(EUC_KR));
		}
		return read(c);
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), EUC_KR);
		}
	}

	/** The argument of the page's javascriptAccessor.getClickData('…') call. */
	static String clickData(String html) {
		Matcher m = Pattern.compile("getClickData\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(html);
		if (!m.find()) throw new AssertionError("page calls no bridge: " + html);
		return m.group(1).replace("\\x3c", "<").replace("\\'", "'").replace("\\\\", "\\");
	}

	/** Where a page goes on by itself (meta refresh). */
	static String refresh(String html) {
		Matcher m = Pattern.compile("http-equiv=\"refresh\" content=\"0;url=([^\"]+)\"").matcher(html);
		if (!m.find()) throw new AssertionError("page goes nowhere: " + html);
		return m.group(1);
	}

	static String input(String html, String name) {
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(html);
		if (!m.find()) throw new AssertionError("no field " + name + ": " + html);
		return m.group(1);
	}

	/** Calls the bridge the Activity put on its WebView, as the page's JavaScript would. */
	public static void call(WebView web, String method, String... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("javascriptAccessor");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}
}
