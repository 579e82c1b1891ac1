// Stand-in for the shop server, which can't be had: the AI photobook's page count, layouts and backgrounds (airophotobook.AiroServerXML), worked out from the request.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.util.*;

final class Airo {

	static void register() {
		// Two pages a set, two photos a set or more (the app groups the photos so that no set keeps one alone), 22 to 100 pages (the prolog and epilog take photos of the first and last sets: 11 sets at least).
		route("/service/airo/airo.api.asp?mode=page_information", r -> {
			int n = Integer.parseInt(r.p("img_cnt"));
			return result(true, "success", "book_page", 2 * Math.min(50, Math.max(11, n / 2)));
		});
		// As many layouts of each size (lay1..lay6, n photos) as sets of that size were asked for.
		route("/service/airo/airo.api.asp?mode=layout_information", r -> {
			List<Object> list = new ArrayList<>();
			for (int n = 1; n <= 6; n++)
				for (int k = 0, c = Integer.parseInt(r.p("lay" + n + "o")); k < c; k++) list.add(obj("lay" + n, "ai_l" + n));
			return result(true, "success", "layout_data", list);
		});
		route("/service/airo/airo.api.asp?mode=background_information", r -> {
			List<Object> list = new ArrayList<>();
			for (int k = 0, c = Integer.parseInt(r.p("page_cnt")); k < c; k++) list.add(obj("background", "bg_page.xml"));
			return result(true, "success", "background_data", list);
		});
	}
}
