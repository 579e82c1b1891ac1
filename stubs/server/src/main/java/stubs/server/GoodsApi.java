// Stand-in for the shop server's goods paths that carry their choice in the query: the product detail API (api/preview.class.asp, data/api/preview/<mode>.json) and the tumbler config per size (data/download/tumbler/config_s1_<pcode>.asp).
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;

final class GoodsApi {
	static void register() {
		for (String mode : new String[] { "tumbler_information", "photopack_information" })
			ShopServer.route("/api/preview.class.asp?mode=" + mode, r -> ShopServer.text(200, "application/json", read("api/preview/" + mode + ".json")));
		ShopServer.route("/download/tumbler/config_s1.asp", r -> new ShopServer.Answer(200, "text/xml", read("download/tumbler/config_s1_" + r.p("pcode").replaceAll("[^0-9x.]", "") + ".asp").getBytes(StandardCharsets.UTF_8)));
	}

	private static String read(String path) throws java.io.IOException {
		Path f = Paths.get(System.getProperty("stub.data", "stubs/server/data"), path);
		return Files.isRegularFile(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "";
	}
}
