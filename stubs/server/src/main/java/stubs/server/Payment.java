// Stand-in for the shop server, which can't be had: the payment check (PaymentActivity.GetOrderProcess) answers unpaid unless a test called Store.setPaid.
package stubs.server;

import static stubs.server.ShopServer.*;

final class Payment {

	static void register() {
		route("/api/settlement.class.7.asp?mode=app_order_settlement_check", r -> r.store.isPaid(r.p("order_no"))
				? result(true, "결제가 완료되었습니다.", "order_no", r.p("order_no"))
				: result(false, "결제가 완료되지 않았습니다.", "order_no", r.p("order_no")));
	}
}
