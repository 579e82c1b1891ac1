// Stand-in for the Instagram Graph API (graph.instagram.com), which can't be had: /me and /me/media answer, and /access_token exchanges (for a long-lived one: the same here), the account whose access token names a folder data/instagram/<token>/ (me.json, media.json); any other token is refused as an expired one is.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;

final class Instagram {

	static void register() {
		route("/me", r -> account(r, "me.json"));
		route("/me/media", r -> account(r, "media.json"));
		route("/access_token", r -> {
			Answer a = account(r, "me.json");
			return a.status != 200 ? a : json(obj("access_token", r.p("access_token"), "token_type", "bearer", "expires_in", 5184000));
		});
	}

	private static Answer account(Req r, String name) throws Exception {
		String token = r.p("access_token");
		Path f = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "instagram", token, name).normalize();
		if (!token.isEmpty() && token.matches("[\\w.-]+") && Files.isRegularFile(f))
			return new Answer(200, "application/json; charset=UTF-8", Files.readAllBytes(f));
		return new Answer(400, "application/json; charset=UTF-8", "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}".getBytes(StandardCharsets.UTF_8));
	}
}
