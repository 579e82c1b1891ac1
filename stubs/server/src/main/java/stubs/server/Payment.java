// Stand-in for the shop server, which can't be had: the app's own checkout (PaymentActivity without the cart: order number, basket check, settlement form -> the card company's page) and the payment check after a payment app returns; unpaid unless a test called Store.setPaid.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.util.*;

final class Payment {

	static void register() {
		route("/api/order.no.class.asp?mode=app_order_no", r -> {
			String no = "A" + r.store.book.seq.incrementAndGet();
			r.store.book.issued.add(no);
			return result(true, "", "order_no", no);
		});
		route("/api/settlement.class.7.asp?mode=app_order_settlement_start_check", r -> result(baskets(r, "\\^\\^\\^") != null, ""));
		route("/api/settlement.class.7.asp?mode=app_order_settlement7", Payment::settle);
		// the pages the app opens after that check
		route("/service/settlement/complete.asp", r -> html("<p>주문이 완료되었습니다.</p>"));
		route("/settlement/card_result.asp", r -> html("<p>결제가 완료되지 않았습니다.</p><a href=\"javascript:javascriptAccessor.getClickData('go_to_basket')\">장바구니로</a>"));
		route("/api/settlement.class.7.asp?mode=app_order_settlement_check", r -> {
			Orders.Order o = r.store.book.orders.get(r.p("order_no"));
			if (o != null && r.store.isPaid(o.no) && o.status.equals("unpaid")) Orders.paid(o);
			return o != null && o.status.equals("paid") ? result(true, "결제가 완료되었습니다.", "order_no", o.no) : result(false, "결제가 완료되지 않았습니다.", "order_no", r.p("order_no"));
		});
	}

	/** The member's uploaded baskets named in basket_no (split by sep), or null if any is unknown or another's. */
	static List<Orders.Basket> baskets(Req r, String sep) {
		List<Orders.Basket> items = new ArrayList<>();
		for (String no : r.p("basket_no").split(sep)) {
			Orders.Basket b = r.store.book.baskets.get(no.trim());
			if (b == null || !b.userId.equals(r.p("user_id"))) return null;
			items.add(b);
		}
		return items;
	}

	/** An issued order number and the member's baskets become an unpaid order; the answer is the card company's page (HTML), or a JSON failure. */
	static Answer settle(Req r) {
		List<Orders.Basket> items = baskets(r, "\\|");
		if (items == null || !r.store.book.issued.remove(r.p("order_no"))) return result(false, "주문 정보가 올바르지 않습니다.");
		Orders.Order o = new Orders.Order(r.p("order_no"), r.p("user_id"), Collections.unmodifiableList(items));
		o.payMethod = r.p("settlement_method");
		// each coupon "uid\4basket\4amount": the member's own, still usable; the discount is at most its face value
		for (String c : r.p("settlement_coupon_info").split("\\|")) {
			if (c.isEmpty()) continue;
			String[] f = c.split("\u0004");
			Coupons.Coupon coupon = r.store.coupons.byMember.getOrDefault(o.userId, List.of()).stream().filter(k -> k.useType == 1 && String.valueOf(k.uid).equals(f[0])).findFirst().orElse(null);
			if (coupon == null || o.coupons.contains(coupon)) return result(false, "사용할 수 없는 쿠폰입니다.");
			o.coupons.add(coupon);
			o.discount += Math.min(coupon.price, Orders.num(f.length > 2 ? f[2] : ""));
		}
		for (String k : new String[] { "name", "post", "address1", "address2", "mobile", "email" }) o.address.put(k, r.p(k));
		r.store.book.orders.put(o.no, o);
		return Orders.page(o);
	}
}
