// Stand-in for the Kidsgom partner server (kids.example), which can't be had: answers the family whose app key (data/kids/families/<key>.json) hashes to the key the caller sends.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Kids {

	static void register() {
		route("/service/SKGGMB0109S02", r -> {
			Matcher m = Pattern.compile("\"mblSappCtfKeyNm\"\\s*:\\s*\"([0-9a-f]+)\"").matcher(new String(r.body, StandardCharsets.UTF_8));
			Path dir = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "kids", "families");
			try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
				for (Path f : files) {
					String key = f.getFileName().toString().replaceFirst("\\.json$", "");
					if (m.find(0) && sha256("KIDSGOMGOM" + key).equals(m.group(1)))
						return new Answer(200, "application/json; charset=UTF-8", Files.readAllBytes(f));
				}
			}
			return new Answer(200, "application/json; charset=UTF-8", "{\"message\":{\"msgKrnCn\":\"인증키가 올바르지 않습니다.\"}}".getBytes(StandardCharsets.UTF_8));
		});
	}

	private static String sha256(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}
}
