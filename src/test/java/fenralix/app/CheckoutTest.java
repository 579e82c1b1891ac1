package fenralix.app;

import static fenralix.app.CartOrderTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import fenralix.app.data.DeliveryInfo;
import fenralix.app.db.DbAdapter;
import stubs.server.Orders;

/** Jobs 59-61: the app's own checkout (delivery address, delivery method, pay method), settled with the shop, and the check after a payment app returns. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

	static Activity next(Activity from, String what) throws Exception {
		until(() -> shadowOf(from).peekNextStartedActivity() != null, what);
		return AppRunner.start(shadowOf(from).getNextStartedActivity());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The checkout screen has asked the shop for orders, coupons and the delivery policy, and lists the order. */
	static void loaded(CartPaymentActivity a) throws Exception {
		until(() -> ((android.widget.LinearLayout) a.findViewById(R.id.layoutList)).getChildCount() > 0 && CartOrderTest.dialog() == null, "checkout loaded");
	}

	@Test
	public void ownCheckoutIsSettledAndThePaymentAppsReturnChecked() throws Exception {
		PaymentActivity fromCart = CartOrderTest.orderAsGuest();
		// entered as PaymentActivity does when not started from the cart (its back and failure path), with the address an earlier pass left
		CartPaymentActivity.orderInfo = PaymentActivity.orderInfo;
		DeliveryInfo earlier = new DeliveryInfo();
		earlier.address = "서울 강남구 논현로 508";
		CartPaymentActivity checkout = (CartPaymentActivity) AppRunner.start(new Intent(fromCart, CartPaymentActivity.class).putExtra("DeliveryInfo", earlier));
		loaded(checkout);
		checkout.findViewById(R.id.btnBack).performClick();

		// the delivery address: the orderer, then the recipient with an address from the postcode search
		DeliveryInfoInputActivity delivery = (DeliveryInfoInputActivity) next(checkout, "delivery screen");
		until(() -> CartOrderTest.dialog() == null, "addresses loaded");
		delivery.findViewById(R.id.btnNewAddress).performClick();
		type(delivery, R.id.editOrderName, "김주문");
		type(delivery, R.id.editOrderPhone1, "010");
		type(delivery, R.id.editOrderPhone2, "1234");
		type(delivery, R.id.editOrderPhone3, "5678");
		type(delivery, R.id.editOrderEmail, "order@example.com");
		((CheckBox) delivery.findViewById(R.id.chkSameOrder)).setChecked(true);
		delivery.findViewById(R.id.btnFindAddress).performClick();
		Intent toSearch = shadowOf(delivery).getNextStartedActivity();
		DaumFindAddressActivity search = (DaumFindAddressActivity) AppRunner.start(toSearch);
		String page = Pages.get(shadowOf((WebView) search.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(page.contains("setAddress('045','24','서울 중구 세종대로 110')"));
		Pages.call(search.findViewById(R.id.webView), "setAddress", "045", "24", "서울 중구 세종대로 110");
		shadowOf(delivery).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		type(delivery, R.id.editAddressDetail, "3층");
		delivery.findViewById(R.id.btnPayInfo).performClick();

		// delivery method (the shop's policy offers parcel only), then the pay method
		CartPaymentActivity checkout2 = (CartPaymentActivity) next(delivery, "checkout again");
		loaded(checkout2);
		checkout2.findViewById(R.id.btnNext).performClick();
		PayMethodActivity method = (PayMethodActivity) next(checkout2, "pay method");
		until(() -> CartOrderTest.dialog() == null, "pay method loaded");
		((CheckBox) method.findViewById(R.id.chkAgree)).setChecked(true);
		method.findViewById(R.id.btnPay).performClick();

		// the settlement with the shop: order number, basket check, order; the card company's page is shown
		PaymentActivity pay = (PaymentActivity) next(method, "payment");
		WebView web = pay.findViewById(R.id.webView);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "card company's page");
		String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
		String orderNo = Pages.input(form, "order_no");
		Orders.Order order = AppRunner.server().store().book.orders.get(orderNo);
		assertEquals("unpaid", order.status);
		assertEquals("서울 중구 세종대로 110", order.address.get("address1"));
		assertEquals("045-24", order.address.get("post"));
		assertTrue(form, form.contains("3,068원"));
		DbAdapter db = new DbAdapter(pay).open();
		assertEquals(PaymentActivity.orderInfo.idx, db.getOrderInfo(orderNo).idx);
		db.close();

		// job 60: the payment app approves (the test's own call) and returns to the app; the app asks the shop after 5 s
		AppRunner.server().store().setPaid(orderNo);
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(Pages.input(form, "P_RETURN_URL"))).setClass(pay, PaymentActivity.class);
		PaymentActivity returned = (PaymentActivity) AppRunner.start(back);
		WebView web2 = returned.findViewById(R.id.webView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		until(() -> shadowOf(web2).getLastLoadedUrl() != null, "payment check");
		assertTrue(shadowOf(web2).getLastLoadedUrl(), shadowOf(web2).getLastLoadedUrl().endsWith("/service/settlement/complete.asp"));
		assertEquals("paid", order.status);
	}

	@Test
	public void memberUsesTheirCouponOnAnItem() throws Exception {
		AccountTest.member("coupon01", "pw1234", "박쿠폰", "010-2222-3333");
		AccountTest.login(AppRunner.home(), "coupon01", "pw1234");
		CartActivity cart = CartOrderTest.cartWithPrint(true);
		cart.findViewById(R.id.btnOrderAll).performClick();
		until(() -> CartOrderTest.dialog() instanceof fenralix.app.dialog.ConfirmDlg, "upload notice");
		CartOrderTest.dialog().findViewById(R.id.btnConfirm).performClick();
		next(cart, "upload done");
		CartPaymentActivity.orderInfo = PaymentActivity.orderInfo;
		DeliveryInfo earlier = new DeliveryInfo();
		earlier.name = "박쿠폰";
		earlier.address = "서울 중구 세종대로 110";
		earlier.post1 = "045";
		earlier.post2 = "24";
		CartPaymentActivity checkout = (CartPaymentActivity) AppRunner.start(new Intent(cart, CartPaymentActivity.class).putExtra("DeliveryInfo", earlier));
		loaded(checkout);

		// the coupon screen for the item: the member's welcome coupon, chosen and applied
		((android.widget.LinearLayout) checkout.findViewById(R.id.layoutList)).getChildAt(0).findViewById(R.id.txtApplyCoupon).performClick();
		Intent toCoupons = shadowOf(checkout).getNextStartedActivity();
		CouponApplyActivity coupons = (CouponApplyActivity) AppRunner.start(toCoupons);
		until(() -> CartOrderTest.dialog() == null, "coupons listed");
		android.widget.RadioGroup rows = coupons.findViewById(R.id.radioGroup);
		assertEquals("신규가입 3,000원 할인 쿠폰", ((TextView) rows.getChildAt(0).findViewById(R.id.txtCouponName)).getText().toString());
		rows.getChildAt(0).performClick();
		coupons.findViewById(R.id.btnCouponApply).performClick();
		shadowOf(checkout).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		loaded(checkout);
		// the coupon takes the print's price (68원, less than its 3,000원) off; below 30,000원 the delivery fee stays
		assertEquals("68원", checkout.txtDiscountPrice.getText().toString());
		assertEquals("3,000원", checkout.txtTotalPrice.getText().toString());

		checkout.findViewById(R.id.btnNext).performClick();
		PayMethodActivity method = (PayMethodActivity) next(checkout, "pay method");
		until(() -> CartOrderTest.dialog() == null, "pay method loaded");
		((CheckBox) method.findViewById(R.id.chkAgree)).setChecked(true);
		method.findViewById(R.id.btnPay).performClick();
		PaymentActivity pay = (PaymentActivity) next(method, "payment");
		WebView web = pay.findViewById(R.id.webView);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "card company's page");
		String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(form, form.contains("쿠폰할인 68원") && form.contains("결제금액 3,000원"));
		Orders.Order order = AppRunner.server().store().book.orders.get(Pages.input(form, "order_no"));
		assertEquals(1, order.coupons.size());
		AppRunner.server().store().setPaid(order.no);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + order.no)));
		assertEquals("주문이 완료되었습니다.", ((TextView) pay.findViewById(R.id.txtPayResult)).getText().toString());
		assertEquals(3, order.coupons.get(0).useType);
	}
}
