// Stand-in for the shop server's goods paths that carry their choice in the query: the photo pack, tumbler and output detail API (api/preview.class.asp: the asked product from its catalogue, with the shared facts of data/api/preview/<mode>.json), the output products' config and categories per pcode, the keyring's copy and re-edit (service_s7/pcms/app.process.asp), the tumbler config per size (data/download/tumbler/config_s1_<pcode>.asp) and the T-shirt config per type, size and colour.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

final class GoodsApi {
	static void register() {
		ShopServer.route("/api/preview.class.asp?mode=photopack_information", GoodsApi::photopack);
		ShopServer.route("/api/preview.class.asp?mode=tumbler_information", GoodsApi::tumbler);
		ShopServer.route("/api/preview.class.asp?mode=paper_fancy_information", GoodsApi::paperFancy);
		ShopServer.route("/download/paper_fancy_s2/paper_fancy_config.asp", r -> xml(only(read("download/paper_fancy_s2/paper_fancy_config.asp"), "<product>", "<book_type>" + r.p("pcode") + "<")));
		ShopServer.route("/download/paper_fancy_s2/category.asp", r -> xml(only(read("download/paper_fancy_s2/category.asp"), "<category>", "<type>" + r.p("pcode") + "<")));
		// the cart reads the copy's code in the phone's charset (UTF-8)
		ShopServer.route("/service_s7/pcms/app.process.asp?mode=copy", r -> new ShopServer.Answer(200, "text/plain; charset=UTF-8", keyring(r, r.p("book_order_no") + "C" + COPIES.incrementAndGet()).getBytes(StandardCharsets.UTF_8)));
		ShopServer.route("/service_s7/pcms/app.process.asp?mode=update", r -> {
			String code = keyring(r, r.p("book_order_no"));
			return ShopServer.html(code.isEmpty() ? "<p>주문 정보가 없습니다.</p>" : "<h3>키링 편집</h3><p>" + ShopServer.esc(r.p("book_order_no")) + "</p><a href=\"javascript:javascriptAccessor.getClickData('" + ShopServer.esc(code) + "')\">장바구니 담기</a>");
		});
		ShopServer.route("/download/apparel_s1/fancy_config_s1.asp", GoodsApi::apparel);
		ShopServer.route("/download/tumbler/config_s1.asp", r -> new ShopServer.Answer(200, "text/xml", read("download/tumbler/config_s1_" + r.p("pcode").replaceAll("[^0-9x.]", "") + ".asp").getBytes(StandardCharsets.UTF_8)));
	}

	/** The photo pack theme asked (size, cover, code; UZ asks the private-label catalogue): its name, the start-up price list's photo pack (UT) prices and the theme's previews, with the facts every pack shares. */
	static ShopServer.Answer photopack(ShopServer.Req r) throws Exception {
		String folder = r.p("book_type").equals("UZ") ? "photopack_ic" : "photopack";
		String theme = entry(read("download/" + folder + "/photopack_2016.xml"), "<theme>", "<type>" + r.p("book_size") + "</type>", "<cover>" + r.p("book_cover") + "</cover>", "<code>" + r.p("book_content") + "</code>");
		String price = entry(read("api/app.start.class.asp"), "{", "\"book_type\":\"UT\"", "\"cover\":\"" + r.p("book_cover") + "\"", "\"size\":\"" + r.p("book_size") + "\"");
		if (theme == null || price == null) return ShopServer.result(false, "상품정보가 등록되어 있지 않습니다.");
		String img = "https://app.photoprint.example/download/" + folder + "/" + tag(theme, "path") + "/preview_";
		Map<String, Object> m = facts("photopack_information");
		m.putAll(ShopServer.obj("product_name", tag(theme, "name"), "product_price", won(field(price, "selling_price")), "product_discount_price", won(field(price, "discount_price")),
				"book_size", r.p("book_size"), "preview_img_cover_front", img + "front.jpg", "preview_img_cover_back", img + "back.jpg", "preview_img_1", img + "1.jpg"));
		return ShopServer.result(true, "", m.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray());
	}

	/** The tumbler of the asked size and design: its size name and previews from the size's catalogue, with the facts every tumbler shares. */
	static ShopServer.Answer tumbler(ShopServer.Req r) throws Exception {
		String product = entry(read("download/tumbler/config_s1_" + r.p("book_size").replaceAll("[^0-9x.]", "") + ".asp"), "<product>", "<book_type>" + r.p("book_type") + "</book_type>", "<book_content>" + r.p("book_content") + "</book_content>");
		if (product == null) return ShopServer.result(false, "상품정보가 등록되어 있지 않습니다.");
		Map<String, Object> m = facts("tumbler_information");
		m.putAll(ShopServer.obj("product_name", tag(product, "name"), "product_size", tag(product, "book_size_name"),
				"product_img_0", "https://app.photobook.example/download/tumbler/preview/" + tag(product, "item").replaceAll("(?s).*thumb=\"([^\"]*)\".*", "$1")));
		return ShopServer.result(true, "", m.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray());
	}

	/** The output design asked (content) at the asked size: its name, the prices at that size's place in its "^" lists and its preview of that size, with the facts every output shares. */
	static ShopServer.Answer paperFancy(ShopServer.Req r) throws Exception {
		String product = entry(read("download/paper_fancy_s2/paper_fancy_config.asp"), "<product>", "<book_content>" + r.p("book_content") + "</book_content>");
		int at = product == null ? -1 : Arrays.asList(tag(product, "book_size").split("\\^")).indexOf(r.p("book_size"));
		if (at < 0) return ShopServer.result(false, "상품정보가 등록되어 있지 않습니다.");
		Map<String, Object> m = facts("paper_fancy_information");
		m.putAll(ShopServer.obj("product_name", tag(product, "name"), "product_price", won(tag(product, "origin_price").split("\\^")[at]), "product_discount_price", won(tag(product, "sale_price").split("\\^")[at]),
				"book_size", r.p("book_size"), "product_img_0", product.replaceFirst(".*<img book_size=\"" + Pattern.quote(r.p("book_size")) + "\" url=\"([^\"]*)\".*", "$1")));
		return ShopServer.result(true, "", m.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray());
	}

	/** The T-shirt of the asked type (the catalogue's first when none is asked) at the asked size and colour: that type's goods_options with the size, the colour and its name and price (from its tshirt.color) set, its content and option codes; 404 for what the catalogue doesn't sell. */
	static ShopServer.Answer apparel(ShopServer.Req r) throws Exception {
		String catalogue = read("download/apparel_s1/fancy_config_s1.asp");
		String chosen = entry(catalogue, "<goods_options>", r.p("book_type").isEmpty() ? "" : "\"book_type\":\"" + r.p("book_type") + "\"");
		if (chosen == null) return ShopServer.text(404, "text/plain", "not sold: " + r.p("book_type"));
		String type = field(chosen, "book_type"), size = r.p("book_size").isEmpty() ? field(chosen, "book_size") : r.p("book_size"), colour = r.p("book_color").isEmpty() ? field(chosen, "book_color") : r.p("book_color");
		Matcher named = Pattern.compile("\"" + Pattern.quote(colour) + "\":\\[\"([^\"]*)\",\"([^\"]*)\"\\]").matcher(chosen);
		if (size.equals("color") || !chosen.contains("\"" + size + "\":{") || !named.find()) return ShopServer.text(404, "text/plain", "not sold: " + type + " " + size + " " + colour);
		String options = chosen;
		for (String[] kv : new String[][] {{"book_size", size}, {"book_color", colour}, {"color_name", named.group(1)}, {"color_price", named.group(2)}})
			options = options.replaceFirst("\"" + kv[0] + "\":\"[^\"]*\"", Matcher.quoteReplacement("\"" + kv[0] + "\":\"" + kv[1] + "\""));
		StringBuilder b = new StringBuilder();
		for (String line : catalogue.split("\n")) {
			if (line.startsWith("<goods_options>")) line = line.equals(chosen) ? options : null;
			else if (line.startsWith("<product_content ") && !line.contains(" code=\"" + type + "\"")) line = null;
			else if (line.startsWith("<goods_option_code")) line = line.replaceFirst("\\{[^}]*}", Matcher.quoteReplacement("{" + (line.startsWith("<goods_option_code1") ? type : size) + "}"));
			if (line != null) b.append(line).append('\n');
		}
		return xml(b.toString());
	}

	private static final java.util.concurrent.atomic.AtomicInteger COPIES = new java.util.concurrent.atomic.AtomicInteger();

	/** The keyring's cart code (html5_to_basket^order^server^type^spec^options^-^-^picture^price^option name) of the asked type under the given order number, from data/service_s7/pcms/keyring.asp; "" for a type it doesn't sell. */
	static String keyring(ShopServer.Req r, String orderNo) throws java.io.IOException {
		String line = entry(read("service_s7/pcms/keyring.asp"), r.p("book_type") + "^");
		return line == null || orderNo.isEmpty() ? "" : String.join("^", "html5_to_basket", orderNo, r.p("book_server"), line);
	}

	/** The first line of the file that opens with {@code open} and holds every key, or null. */
	static String entry(String file, String open, String... keys) {
		for (String line : file.split("\n"))
			if (line.startsWith(open) && Arrays.stream(keys).allMatch(line::contains)) return line;
		return null;
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:>([^<]*)</" + name + ">|(\\s[^>]*)/?>)").matcher(xml);
		return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(0);
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	static String won(String price) { return String.format("%,d원", Integer.parseInt(price.replaceFirst("\\^.*", ""))); }

	/** The facts a product kind shares (data/api/preview/<mode>.json: flat string fields). */
	static Map<String, Object> facts(String mode) throws java.io.IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		Matcher f = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"").matcher(read("api/preview/" + mode + ".json"));
		while (f.find()) m.put(f.group(1), f.group(2));
		return m;
	}

	/** The catalogue's lines, of those that open an entry with {@code entry} only the ones that hold {@code key}. */
	static String only(String catalogue, String entry, String key) {
		StringBuilder b = new StringBuilder();
		for (String line : catalogue.split("\n"))
			if (!line.startsWith(entry) || line.contains(key)) b.append(line).append('\n');
		return b.toString();
	}

	static ShopServer.Answer xml(String s) { return new ShopServer.Answer(200, "text/xml", s.getBytes(StandardCharsets.UTF_8)); }

	static String read(String path) throws java.io.IOException {
		Path f = Paths.get(System.getProperty("stub.data", "stubs/server/data"), path);
		return Files.isRegularFile(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "";
	}
}
