// Stand-in for the Instagram Graph API (graph.instagram.com), which can't be had: /me and /me/media answer (the media posted from since to until when they are given), and /access_token exchanges (for a long-lived one: the same here), the account whose access token names a folder data/instagram/<token>/ (me.json, media.json); any other token is refused as an expired one is.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import org.json.*;

final class Instagram {

	static void register() {
		route("/me", r -> account(r, "me.json"));
		route("/me/media", r -> period(account(r, "media.json"), r.p("since"), r.p("until")));
		route("/access_token", r -> {
			Answer a = account(r, "me.json");
			return a.status != 200 ? a : json(obj("access_token", r.p("access_token"), "token_type", "bearer", "expires_in", 5184000));
		});
	}

	/** The answer's media whose timestamp lies from since to until, each a unix time or, as Graph reads it, a date meaning its midnight UTC; an empty one bounds nothing. */
	private static Answer period(Answer a, String since, String until) throws Exception {
		if (a.status != 200) return a;
		JSONObject media = new JSONObject(new String(a.body, StandardCharsets.UTF_8));
		JSONArray all = media.getJSONArray("data"), kept = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			long t = OffsetDateTime.parse(all.getJSONObject(i).getString("timestamp"), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toEpochSecond();
			if (t >= unixTime(since, Long.MIN_VALUE) && t <= unixTime(until, Long.MAX_VALUE)) kept.put(all.getJSONObject(i));
		}
		return new Answer(200, a.type, media.put("data", kept).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static long unixTime(String s, long none) {
		return s.isEmpty() ? none : s.matches("\\d+") ? Long.parseLong(s) : LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	private static Answer account(Req r, String name) throws Exception {
		String token = r.p("access_token");
		Path f = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "instagram", token, name).normalize();
		if (!token.isEmpty() && token.matches("[\\w.-]+") && Files.isRegularFile(f))
			return new Answer(200, "application/json; charset=UTF-8", Files.readAllBytes(f));
		return new Answer(400, "application/json; charset=UTF-8", "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}".getBytes(StandardCharsets.UTF_8));
	}
}
