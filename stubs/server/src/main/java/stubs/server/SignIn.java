// Stand-in for the sign-in services' servers (Kakao, Naver, Facebook and Instagram's OAuth), which can't be had: the authorize address signs in the account held for the site, a folder data/<site>/<token>/ named by its access token (the first when there are several), and goes on (meta refresh) to the caller's redirect address with a code; the token address trades that code for the token; each site's API answers the token's account from its files (the path, plus "-<cursor>" for a later page, as <path>.json); any other token is refused as an expired one is.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import java.util.stream.Stream;

final class SignIn {

	/** Codes handed out by an authorize address and not yet traded: code -> site/token. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();

	static void register() {
		site("kakao", "kauth.kakao.com", "kapi.kakao.com");
		site("naver", "nid.naver.com", "openapi.naver.com");
		site("facebook", "www.facebook.com", "graph.facebook.com");
		route("api.instagram.com", r -> answer(r, "instagram"));
	}

	/** Routes the site's hosts (a host's route goes before the paths' routes). */
	private static void site(String site, String... hosts) {
		for (String h : hosts) route(h, r -> answer(r, site));
	}

	private static Answer answer(Req r, String site) throws Exception {
		if (r.path.endsWith("/authorize") || r.path.equals("/dialog/oauth")) return authorize(r, site);
		if (r.path.endsWith("/token") || r.path.endsWith("/access_token")) return token(r, site);
		Path f = account(site, r.p("access_token"));
		String page = r.p("after").isEmpty() ? r.p("last_id") : r.p("after");
		if (f != null) f = f.resolve(r.path.substring(1) + (page.isEmpty() ? "" : "-" + page) + ".json").normalize();
		if (f != null && f.startsWith(data()) && Files.isRegularFile(f)) return new Answer(200, "application/json; charset=UTF-8", Files.readAllBytes(f));
		if (f != null) return error(404, "not_found", "no such item: " + r.path);
		return error(401, "invalid_token", "Invalid OAuth access token.");
	}

	/** The site's sign-in page, as the account held for the site signs in: goes on to the redirect address with a code (and the caller's state). */
	private static Answer authorize(Req r, String site) throws Exception {
		String to = r.p("redirect_uri");
		Path held = null;
		if (Files.isDirectory(data().resolve(site)))
			try (Stream<Path> s = Files.list(data().resolve(site))) { held = s.filter(Files::isDirectory).sorted().findFirst().orElse(null); }
		if (r.p("client_id").isEmpty() || to.isEmpty() || held == null) return error(400, "invalid_request", "no client, redirect address or account");
		String code = UUID.randomUUID().toString().replace("-", "");
		CODES.put(code, site + "/" + held.getFileName());
		to += (to.contains("?") ? "&" : "?") + "code=" + code + (r.p("state").isEmpty() ? "" : "&state=" + URLEncoder.encode(r.p("state"), StandardCharsets.UTF_8));
		return html("<meta http-equiv=\"refresh\" content=\"0;url=" + esc(to) + "\"><p>로그인되었습니다.</p>");
	}

	/** Trades a code for the account's token (and its id, as Instagram gives it). */
	private static Answer token(Req r, String site) throws Exception {
		String held = CODES.remove(r.p("code"));
		if (held == null || !held.startsWith(site + "/")) return error(400, "invalid_grant", "Invalid authorization code.");
		String token = held.substring(site.length() + 1), id = "";
		try (Stream<Path> s = Files.walk(account(site, token))) {
			for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
				Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?([\\w.-]+)").matcher(Files.readString(f));
				if (m.find()) { id = m.group(1); break; }
			}
		}
		return json(obj("access_token", token, "token_type", "bearer", "expires_in", 5183999, "user_id", id));
	}

	private static Path data() { return Paths.get(System.getProperty("stub.data", "stubs/server/data")).toAbsolutePath().normalize(); }

	private static Path account(String site, String token) {
		Path d = data().resolve(site).resolve(token);
		return token.matches("[\\w.-]+") && Files.isDirectory(d) ? d : null;
	}

	private static Answer error(int status, String code, String msg) {
		return new Answer(status, "application/json; charset=UTF-8", toJson(obj("error", code, "error_description", msg, "code", -status)).getBytes(StandardCharsets.UTF_8));
	}
}
