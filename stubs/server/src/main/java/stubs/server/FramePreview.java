// Stand-in for the shop server, which can't be had: the frame detail API (api/preview.class.asp, photo/cp frame and canvas modes) answers the product's facts from the same catalogue files the app downloads.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.nio.file.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

final class FramePreview {

	static void register() {
		route("/api/preview.class.asp?mode=photo_frame_information", r -> detail(r, "download/photoframe/photoframe2.xml", "photoframe", "name", "originprice", "price"));
		route("/api/preview.class.asp?mode=cp_frame_information", r -> detail(r, "download/cpframe_s1/cpframe_config_s1.xml", "product", "name", "origin_price", "sale_price"));
		route("/api/preview.class.asp?mode=canvas_information", r -> detail(r, "download/canvas/config_s1.asp", "product", "name", "origin_price", "sale_price"));
	}

	/** The catalogue entry of the asked size whose content code matches (a photo frame's code is size + "_i" + its path number). */
	private static Answer detail(Req r, String file, String tag, String name, String origin, String sale) throws Exception {
		String size = r.p("book_size"), content = r.p("book_content");
		Path f = Paths.get(System.getProperty("stub.data", "stubs/server/data")).resolve(file);
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getElementsByTagName(tag);
		for (int i = 0; i < items.getLength(); i++) {
			Element e = (Element) items.item(i);
			String code = e.getElementsByTagName("book_content").getLength() > 0 ? text(e, "book_content") : text(e, "size") + "_i" + text(e, "path").replaceFirst(".*_i", "");
			String itemSize = e.getElementsByTagName("book_size").getLength() > 0 ? text(e, "book_size") : text(e, "size");
			if (!code.equals(content) || !itemSize.equals(size)) continue;
			String img = "https://app.photoprint.example/service/preview/img/" + content + "_";
			return result(true, "", "product_name", text(e, name), "product_price", String.format("%,d원", Integer.parseInt(text(e, origin))),
					"product_discount_price", String.format("%,d원", Integer.parseInt(text(e, sale))), "product_size", size, "photo_size", size,
					"product_color", "기본", "product_quality", "고급 인화", "product_print", "캔버스 출력", "product_front_view", "정면", "product_back_view", "후면",
					"product_make_day", "7일", "delivery_price", "3,000원", "delivery_method", "택배", "product_img_0", img + "0.jpg", "product_img_1", img + "1.jpg");
		}
		return result(false, "상품정보가 등록되어 있지 않습니다.");
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
