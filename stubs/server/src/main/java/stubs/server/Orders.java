// Stand-in for the shop server, which can't be had: order upload from the cart (multipart, answers basket numbers), the payment pages and the card company's answer (unpaid unless a test called Store.setPaid).
package stubs.server;

import static stubs.server.ShopServer.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public final class Orders {

	/** One uploaded cart item: the form fields as sent, and the files' names and contents. */
	public static final class Basket {
		public final String no, userId;
		public final Map<String, String> fields;
		public final Map<String, byte[]> files;
		Basket(String no, String userId, Map<String, String> fields, Map<String, byte[]> files) { this.no = no; this.userId = userId; this.fields = fields; this.files = files; }
		int amount() { int p = num(fields.get("price")); return "0".equals(fields.get("cart_type")) ? p : p * Math.max(1, num(fields.get("count"))); }
		/** The count the order shows: a print's, its photos' counts (photo_info "size,count,..." a photo); another item's, the cart's. */
		String count() {
			if (!"0".equals(fields.get("cart_type"))) return Objects.toString(fields.get("count"), "1");
			int n = 0;
			for (String photo : fields.getOrDefault("photo_info", "").split("\\|")) {
				String[] f = photo.split(",");
				if (f.length > 1) n += num(f[1]);
			}
			return String.valueOf(n);
		}
	}

	/** An order made on the payment page from uploaded baskets. */
	public static final class Order {
		public final String no, userId, date = LocalDate.now().toString();
		public final List<Basket> baskets;
		public final int amount, delivery;
		public volatile String status = "unpaid", payMethod = "";
		/** Coupons the app's own checkout applied, and their discount (or, on the payment page, the member's discount events'); used once the order is paid. */
		public final List<Coupons.Coupon> coupons = new CopyOnWriteArrayList<>();
		public volatile int discount;
		/** The delivery address given at the app's own checkout. */
		public final Map<String, String> address = new ConcurrentHashMap<>();
		Order(String no, String userId, List<Basket> baskets) {
			this.no = no; this.userId = userId; this.baskets = baskets;
			int a = 0;
			for (Basket b : baskets) a += b.amount();
			amount = a;
			delivery = a > 0 && a < 30000 ? 3000 : 0;
		}
	}

	/** The server's order book, kept in its Store. */
	public static final class Book {
		public final Map<String, Basket> baskets = new ConcurrentHashMap<>();
		public final Map<String, Order> orders = new ConcurrentHashMap<>();
		final AtomicInteger seq = new AtomicInteger(1000);
		/** Order numbers handed out to the app's own checkout, not yet settled. */
		final Set<String> issued = ConcurrentHashMap.newKeySet();
	}

	static void register() {
		route("/api/basket.class.asp?mode=app_basket_upload", Orders::upload);
		route("/service_s7/payment/order_payment.v1.asp", Orders::paymentPage);
		route("/service_s7/settlement/pay.asp", Orders::pay);
		route("/service_s7/settlement/complete.asp", r -> html("<p>주문이 완료되었습니다. 주문번호 " + esc(r.p("order_no")) + "</p>"));
		route("/api/order.class.asp?mode=app_order_list_s2", Orders::list);
		route("/api/order.class.asp?mode=app_order_detail", Orders::detail);
		route("/api/order.class.asp?mode=app_order_cancel", Orders::cancel);
		route("/api/order.class.asp?mode=app_address_list_s2", Orders::addresses);
		route("/service/settlement/card_failed.asp", r -> html("<p>결제가 실패하였습니다.</p><a href=\"javascript:javascriptAccessor.getClickData('go_to_basket')\">장바구니로</a>"));
	}

	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

	/** Reads a multipart/form-data body: text parts (EUC-KR) into fields, file parts' names and contents into files. */
	static boolean multipart(Req r, Map<String, String> fields, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.type);
		if (!bm.find()) return false;
		Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4).replaceFirst("\r\n$", "");
			Matcher n = name.matcher(head), f = file.matcher(head);
			if (!n.find()) continue;
			if (f.find()) files.put(files.size() + "_" + f.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			else fields.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), EUC_KR));
		}
		return true;
	}

	/** UploadDlg: one cart item a request, multipart (EUC-KR text parts, files as "ufiles"); the files are served under the basket's url_path. */
	static Answer upload(Req r) {
		Map<String, String> fields = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		if (!multipart(r, fields, files)) return result(false, "업로드 형식이 잘못되었습니다.");
		String user = Objects.toString(fields.get("user_id"), "");
		if (user.isEmpty()) return result(false, "로그인 정보가 없습니다.");
		if (files.isEmpty() || files.values().stream().anyMatch(f -> f.length == 0)) return result(false, "주문 파일이 전송되지 않았습니다.");
		Book book = r.store.book;
		String no = String.valueOf(book.seq.incrementAndGet());
		book.baskets.put(no, new Basket(no, user, Collections.unmodifiableMap(fields), Collections.unmodifiableMap(files)));
		for (Map.Entry<String, byte[]> f : files.entrySet())
			route("/upload/" + user + "/" + no + "/" + f.getKey(), q -> new Answer(200, Objects.requireNonNullElse(java.net.URLConnection.guessContentTypeFromName(f.getKey()), "application/octet-stream"), f.getValue()));
		return result(true, "", "basket_no", no, "server_no", "1", "url_path", "/upload/" + user + "/" + no + "/");
	}

	/** The payment page the cart opens: the baskets become one unpaid order; the form goes to the card company. */
	static Answer paymentPage(Req r) throws java.io.IOException {
		Book book = r.store.book;
		List<Basket> items = new ArrayList<>();
		for (String no : r.p("basket_no").split(",")) {
			Basket b = book.baskets.get(no.trim());
			if (b == null || !b.userId.equals(r.p("user_id"))) return html("<p>주문할 상품 정보가 없습니다.</p><a href=\"javascript:javascriptAccessor.getClickData('go_to_basket')\">장바구니로</a>");
			items.add(b);
		}
		Order o = new Order("F" + book.seq.incrementAndGet(), r.p("user_id"), Collections.unmodifiableList(items));
		if (r.store.member(o.userId) != null) o.discount = eventDiscount(items);
		book.orders.put(o.no, o);
		return page(o);
	}

	/** The print sizes by the app's size code (photo_info's first field), as the discount events name them. */
	static final List<String> PRINT_SIZES = List.of("3x4", "3x5", "D4", "4x6", "5x7", "6x8", "8x10", "10x14", "11x14", "12x17", "A4");

	/** The members' discount events (data/api/event.class.asp) on the baskets' prints: each print of an event's size, up to its limit, costs the event's price instead of the shop's (app.start's discount_price; 3x4 and 3x5 at 3.5x5's). */
	static int eventDiscount(List<Basket> items) throws java.io.IOException {
		String prices = GoodsApi.read("api/app.start.class.asp");
		int discount = 0;
		Matcher e = Pattern.compile("<event size=\"([^\"]+)\" discount_price=\"(\\d+)\" limit_count=\"(\\d+)\"").matcher(GoodsApi.read("api/event.class.asp"));
		while (e.find()) {
			int code = PRINT_SIZES.indexOf(e.group(1)), left = num(e.group(3));
			Matcher p = Pattern.compile("\"print_type\":\"print\",\"cover\":\"N\",\"size\":\"" + Pattern.quote(code < 2 ? "3.5x5" : e.group(1)) + "\",\"selling_price\":\"\\d+\",\"discount_price\":\"(\\d+)\"").matcher(prices);
			if (code < 0 || !p.find()) continue;
			for (Basket b : items) {
				if (!"0".equals(b.fields.get("cart_type"))) continue;
				for (String photo : b.fields.getOrDefault("photo_info", "").split("\\|")) {
					String[] f = photo.split(",");
					if (f.length < 2 || num(f[0]) != code) continue;
					int n = Math.min(left, num(f[1]));
					left -= n;
					discount += n * (num(p.group(1)) - num(e.group(2)));
				}
			}
		}
		return discount;
	}

	/** The card company's form for an unpaid order. */
	static Answer page(Order o) {
		List<Basket> items = o.baskets;
		StringBuilder s = new StringBuilder("<h3>주문 결제</h3><p>주문번호 ").append(o.no).append("</p><ul>");
		for (Basket b : items) s.append("<li>").append(esc(Objects.toString(b.fields.get("product_name"), ""))).append(" ").append(String.format("%,d원", b.amount())).append("</li>");
		s.append("</ul><p>배송비 ").append(String.format("%,d원", o.delivery)).append(o.discount > 0 ? String.format("</p><p>%s %,d원", o.coupons.isEmpty() ? "할인" : "쿠폰할인", o.discount) : "").append("</p><p>결제금액 ").append(String.format("%,d원", o.amount + o.delivery - o.discount)).append("</p>")
				.append("<form method=\"post\" action=\"/service_s7/settlement/pay.asp\"><input type=\"hidden\" name=\"order_no\" value=\"").append(o.no).append("\">")
				.append("<input type=\"hidden\" name=\"P_RETURN_URL\" value=\"fenralix://inipay_result?P_OID=").append(o.no).append("\">")
				.append("<label><input type=\"radio\" name=\"pay_method\" value=\"card\" checked>신용카드</label> <label><input type=\"radio\" name=\"pay_method\" value=\"bank\">계좌이체</label>")
				.append("<button>결제하기</button></form><a href=\"javascript:javascriptAccessor.getClickData('go_to_basket')\">장바구니로</a>");
		return html(s.toString());
	}

	/** The card company's answer: paid only when a test has set the order paid; the page then goes on to the shop's result page. */
	static Answer pay(Req r) {
		Order o = r.store.book.orders.get(r.p("order_no"));
		if (o == null) return html("<p>주문 정보가 없습니다.</p>");
		o.payMethod = r.p("pay_method");
		boolean paid = r.store.isPaid(o.no) && o.status.equals("unpaid");
		if (paid) paid(o);
		String next = paid ? "https://app.shop.example/service_s7/settlement/complete.asp?order_no=" + o.no : "https://app.shop.example/service/settlement/card_failed.asp?order_no=" + o.no;
		return html("<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"><p>" + (paid ? "결제 승인" : "결제 거절") + "</p>");
	}

	/** DeliveryInfoInputActivity: the member's details and the addresses of their orders, newest first (at most five). */
	static Answer addresses(Req r) {
		Store.Member m = r.store.member(r.p("user_id"));
		if (m == null) return result(false, "회원 정보가 없습니다.");
		List<Object> list = new ArrayList<>();
		r.store.book.orders.values().stream().filter(o -> o.userId.equals(m.id) && !o.address.isEmpty()).sorted((a, b) -> b.no.compareTo(a.no)).limit(5)
				.forEach(o -> list.add(obj("name", o.address.get("name"), "post", o.address.get("post").replace("-", ""), "address1", o.address.get("address1"),
						"address2", o.address.get("address2"), "mobile", o.address.get("mobile"), "email", o.address.get("email"))));
		return result(true, "", "member_address", List.of(obj("name", m.name, "mobile", m.mobile, "email", m.email)), "address_list", list);
	}

	static void paid(Order o) {
		o.status = "paid";
		for (Coupons.Coupon c : o.coupons) c.useType = 3;
	}

	static String process(Order o) { return o.status.equals("paid") ? "결제완료" : o.status.equals("cancelled") ? "주문취소" : "결제대기"; }

	static Map<String, Object> item(Order o, Basket b) {
		String name = Objects.toString(b.fields.get("product_name"), "");
		return obj("order_no", o.no, "order_date", o.date, "order_count", String.valueOf(o.baskets.size()),
				"book_subject", o.baskets.size() > 1 ? name + " 외 " + (o.baskets.size() - 1) + "건" : name, "publish_process", process(o),
				"book_type", Objects.toString(b.fields.get("book_type"), ""), "book_size", "0".equals(b.fields.get("cart_type")) ? "app_prt" : Objects.toString(b.fields.get("product_size"), ""),
				"book_content", "", "book_cover", Objects.toString(b.fields.get("cover_type"), ""), "book_option", "", "book_name", name, "delegate_img", "이미지없음", "preview_url", "upload/" + b.userId + "/" + b.no + "/" + b.files.keySet().iterator().next(),
				"product_count", b.count(), "individual_price", String.valueOf(b.amount()));
	}

	/** OrderListActivity: the member's settled orders, newest first; page_cnt 0 means all. */
	static Answer list(Req r) {
		List<Order> mine = new ArrayList<>();
		for (Order o : r.store.book.orders.values()) if (o.userId.equals(r.p("user_id")) && !o.status.equals("unpaid")) mine.add(o);
		mine.sort((a, b) -> b.no.compareTo(a.no));
		int n = num(r.p("page_cnt"));
		List<Object> rows = new ArrayList<>();
		for (Order o : n > 0 && mine.size() > n ? mine.subList(0, n) : mine) rows.add(item(o, o.baskets.get(0)));
		return result(true, "", "order_list", rows);
	}

	static Order mine(Req r) {
		Order o = r.store.book.orders.get(r.p("order_no"));
		return o != null && o.userId.equals(r.p("user_id")) && !o.status.equals("unpaid") ? o : null;
	}

	/** OrderDetailActivity: one entry an item, each under its own name (the list's is the order's summary), with the order-wide fields. */
	static Answer detail(Req r) {
		Order o = mine(r);
		if (o == null) return result(false, "주문 정보가 없습니다.");
		Store.Member m = r.store.member(o.userId);
		List<Object> rows = new ArrayList<>();
		for (Basket b : o.baskets) {
			Map<String, Object> row = item(o, b);
			row.putAll(obj("book_subject", row.get("book_name"), "invoice_no", "", "invoice_date", "", "delivery_url", "", "delivery_method_name", "택배", "delivery_name", m == null ? "" : m.name,
					"delivery_mobile", m == null ? "" : m.mobile, "delivery_email", m == null ? "" : m.email, "delivery_address1", "", "delivery_address2", "", "delivery_memo", "",
					"settlement_price", String.valueOf(o.amount + o.delivery - o.discount), "delivery_price", String.valueOf(o.delivery), "discount_price", String.valueOf(o.discount), "vitamin_price", "0",
					"coupon_price", String.valueOf(o.coupons.isEmpty() ? 0 : o.discount), "economic_price", "0", "account_bank", "", "account_name", "", "cancel_btn_view", o.status.equals("paid") ? "1" : "0", "dev_msg", ""));
			rows.add(row);
		}
		return result(true, "", "order_detail", rows);
	}

	/** A paid order may be cancelled once. */
	static Answer cancel(Req r) {
		Order o = mine(r);
		if (o == null || !o.status.equals("paid")) return result(false, "취소할 수 없는 주문입니다.");
		o.status = "cancelled";
		return result(true, "주문이 취소되었습니다.");
	}
}
