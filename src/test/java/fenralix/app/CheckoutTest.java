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
}
