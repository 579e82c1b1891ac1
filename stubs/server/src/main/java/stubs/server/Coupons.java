// Stand-in for the shop server, which can't be had: the member's coupon box (the coupon page LoginActivity opens, and its JSON list; a new member gets the welcome coupon), the event page and the cart's discount events.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public final class Coupons {

	/** A coupon of a member: use_type 1 usable, 2 ended, 3 used. */
	public static final class Coupon {
		public final int uid;
		public final String userId, name, startDate = LocalDate.now().toString(), endDate = LocalDate.now().plusMonths(1).toString();
		public final int price;
		public volatile int useType = 1;
		Coupon(int uid, String userId, String name, int price) { this.uid = uid; this.userId = userId; this.name = name; this.price = price; }
	}

	/** The coupons by member, kept in the Store. */
	public static final class Box {
		public final Map<String, List<Coupon>> byMember = new ConcurrentHashMap<>();
		final AtomicInteger seq = new AtomicInteger(500);
		/** Issues a coupon to a member. */
		public Coupon issue(String userId, String name, int price) {
			Coupon c = new Coupon(seq.incrementAndGet(), userId, name, price);
			byMember.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(c);
			return c;
		}
		List<Coupon> of(Store.Member m) {
			if (!byMember.containsKey(m.id)) issue(m.id, "신규가입 3,000원 할인 쿠폰", 3000);
			return byMember.get(m.id);
		}
	}

	static void register() {
		route("/service/member_s5/process.asp?mode=coupon_check", Coupons::page);
		route("/api/coupon.class.asp?mode=app_coupon_list", r -> {
			Store.Member m = r.store.member(r.p("user_id"));
			if (m == null) return result(false, "회원 정보가 없습니다.");
			List<Object> list = new ArrayList<>();
			for (Coupon c : r.store.coupons.of(m))
				list.add(obj("uid", String.valueOf(c.uid), "name", c.name, "price", String.valueOf(c.price), "start_date", c.startDate, "end_date", c.endDate, "use_type", String.valueOf(c.useType)));
			return result(true, "", "coupon", list);
		});
		// CartPaymentActivity / PayMethodActivity: the usable coupons (an amount off a print item: type 1, product code G); no reserve or vouchers here
		route("/api/coupon.class.asp?mode=app_economic_coupon", r -> {
			Store.Member m = r.store.member(r.p("user_id"));
			List<Object> list = new ArrayList<>();
			if (m != null) for (Coupon c : r.store.coupons.of(m)) if (c.useType == 1)
				list.add(obj("coupon_uid", String.valueOf(c.uid), "coupon_type", "1", "delivery_type", "0", "coupon_name", c.name, "coupon_start_date", c.startDate,
						"coupon_end_date", c.endDate, "coupon_size", "G", "coupon_price", String.valueOf(c.price)));
			return result(true, "", "vitamin", "0", "economic_coupon", "no", "coupon", list.isEmpty() ? "no" : list);
		});
		route("/service/event/list.s2.asp", Coupons::events);
		// CartActivity's EventXmlServer: the discount events of data/api/event.class.asp for a member; anyone else has none
		route("/api/event.class.asp?mode=event_check", r -> {
			String events = GoodsApi.read("api/event.class.asp");
			if (r.store.member(r.p("user_id")) == null) events = events.replaceAll("<event [^>]*/>", "");
			return new Answer(200, "text/xml", events.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
	}

	/** The event page: the running events and the friend invitation, which shows a member's own invitation link and asks anyone else to log in and come back (post_data); go_direct (or the post_data the login brings back) puts the named event first. */
	static Answer events(Req r) throws Exception {
		Store.Member m = r.store.member(r.p("login_id"));
		String go = r.p("go_direct").isEmpty() ? r.p("post_data").replaceFirst("^go_direct=", "") : r.p("go_direct");
		String invite = "<li id=\"recommend_frd_event\">친구 초대하고 쿠폰 받기: " + (m == null
				? "<a href=\"javascript:javascriptAccessor.callFenralixAppMsg('member_login','go_direct=recommend_frd_event')\">로그인하기</a>"
				: esc(m.name) + "님의 초대 링크 fenralix://invite?frkey=" + esc(m.id)) + "</li>";
		StringBuilder list = new StringBuilder();
		for (String line : GoodsApi.read("service/event/list.s2.asp").split("\n")) if (line.startsWith("<li")) list.append(line);
		return html("<h3>진행중인 이벤트</h3><ul>" + (go.equals("recommend_frd_event") ? invite + list : list + invite) + "</ul>");
	}

	/** The coupon box for the member the app names (auto_login_id); anyone else gets the login page. */
	static Answer page(Req r) throws Exception {
		Store.Member m = r.store.member(r.p("auto_login_id"));
		if (m == null) return Members.process(r);
		StringBuilder b = new StringBuilder("<h3>쿠폰함</h3><ul>");
		for (Coupon c : r.store.coupons.of(m))
			b.append("<li>").append(esc(c.name)).append(" (").append(c.startDate).append(" ~ ").append(c.endDate).append(") ").append(c.useType == 1 ? "사용가능" : c.useType == 2 ? "종료" : "사용완료").append("</li>");
		return html(b.append("</ul>").toString());
	}
}
