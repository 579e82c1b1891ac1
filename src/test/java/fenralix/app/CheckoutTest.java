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

/** The app's own checkout (delivery address, delivery method, pay method), settled with the shop, and the check after a payment app returns. */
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

	/** Entered as PaymentActivity does when not started from the cart (its back and failure path), with the address an earlier pass left. */
	static CartPaymentActivity enter(Activity from, DeliveryInfo earlier) throws Exception {
		CartPaymentActivity.orderInfo = PaymentActivity.orderInfo;
		CartPaymentActivity checkout = (CartPaymentActivity) AppRunner.start(new Intent(from, CartPaymentActivity.class).putExtra("DeliveryInfo", earlier));
		loaded(checkout);
		return checkout;
	}

	/** From the checkout (parcel delivery) through the pay method screen, agreed, to the payment screen. */
	static PaymentActivity pay(CartPaymentActivity checkout) throws Exception {
		AppRunner.tap(checkout.findViewById(R.id.btnNext));
		PayMethodActivity method = (PayMethodActivity) next(checkout, "pay method");
		until(() -> CartOrderTest.dialog() == null, "pay method loaded");
		AppRunner.tap(method.findViewById(R.id.chkAgree));
		AppRunner.tap(method.findViewById(R.id.btnPay));
		return (PaymentActivity) next(method, "payment");
	}

	/** The card company's page the payment screen shows after settling with the shop. */
	static String cardPage(PaymentActivity pay) throws Exception {
		WebView web = pay.findViewById(R.id.webView);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "card company's page");
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A payment app returns to the payment screen with the card page's return address; the app asks the shop after 5 s. */
	static PaymentActivity paymentAppReturns(Activity from, String form) throws Exception {
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(Pages.input(form, "P_RETURN_URL"))).setClass(from, PaymentActivity.class);
		PaymentActivity pay = (PaymentActivity) AppRunner.start(back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		until(() -> loaded(pay) != null, "payment check");
		return pay;
	}

	static String loaded(PaymentActivity pay) {
		return shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void ownCheckoutIsSettledAndThePaymentAppsReturnChecked() throws Exception {
		PaymentActivity fromCart = CartOrderTest.orderAsGuest();
		DeliveryInfo earlier = new DeliveryInfo();
		earlier.address = "서울 강남구 논현로 508";
		CartPaymentActivity checkout = enter(fromCart, earlier);
		AppRunner.tap(checkout.findViewById(R.id.btnBack));

		// the delivery address: the orderer, then the recipient with an address from the postcode search
		DeliveryInfoInputActivity delivery = (DeliveryInfoInputActivity) next(checkout, "delivery screen");
		until(() -> CartOrderTest.dialog() == null, "addresses loaded");
		AppRunner.tap(delivery.findViewById(R.id.btnNewAddress));
		type(delivery, R.id.editOrderName, "김주문");
		type(delivery, R.id.editOrderPhone1, "010");
		type(delivery, R.id.editOrderPhone2, "1234");
		type(delivery, R.id.editOrderPhone3, "5678");
		type(delivery, R.id.editOrderEmail, "order@example.com");
		((CheckBox) delivery.findViewById(R.id.chkSameOrder)).setChecked(true);
		AppRunner.tap(delivery.findViewById(R.id.btnFindAddress));
		Intent toSearch = shadowOf(delivery).getNextStartedActivity();
		DaumFindAddressActivity search = (DaumFindAddressActivity) AppRunner.start(toSearch);
		String page = Pages.get(shadowOf((WebView) search.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(page.contains("setAddress('045','24','서울 중구 세종대로 110')"));
		Pages.call(search.findViewById(R.id.webView), "setAddress", "045", "24", "서울 중구 세종대로 110");
		shadowOf(delivery).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		type(delivery, R.id.editAddressDetail, "3층");
		AppRunner.tap(delivery.findViewById(R.id.btnPayInfo));

		// delivery method (the shop's policy offers parcel only), then the pay method
		CartPaymentActivity checkout2 = (CartPaymentActivity) next(delivery, "checkout again");
		loaded(checkout2);
		// the delivery fee stands at the right, under the product price, away from its label
		assertEquals(checkout2.findViewById(R.id.txtProductPrice).getRight(), checkout2.findViewById(R.id.txtDeliveryPrice).getRight());
		PaymentActivity pay = pay(checkout2);

		// the settlement with the shop: order number, basket check, order; the card company's page is shown
		String form = cardPage(pay);
		String orderNo = Pages.input(form, "order_no");
		Orders.Order order = AppRunner.server().store().book.orders.get(orderNo);
		assertEquals("unpaid", order.status);
		assertEquals("서울 중구 세종대로 110", order.address.get("address1"));
		assertEquals("045-24", order.address.get("post"));
		assertTrue(form, form.contains("3,068원"));
		DbAdapter db = new DbAdapter(pay).open();
		assertEquals(PaymentActivity.orderInfo.idx, db.getOrderInfo(orderNo).idx);
		db.close();

		// the payment app approves (the test's own call) and returns to the app; the app asks the shop after 5 s
		// and, paid, the app's success page: the order paid in the app's own records and the completed screen
		AppRunner.server().store().setPaid(orderNo);
		PaymentActivity paid = (PaymentActivity) AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse(Pages.input(form, "P_RETURN_URL"))).setClass(pay, PaymentActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TextView result = paid.findViewById(R.id.txtPayResult);
		until(() -> result.getText().toString().equals("주문이 완료되었습니다."), "payment success");
		assertEquals("paid", order.status);
		db = new DbAdapter(paid).open();
		assertEquals(2, db.getOrderInfo(orderNo).status);
		db.close();
		AppRunner.onScreen(paid.findViewById(R.id.btnConfirmOrder));
	}

	static DeliveryInfo address(String name) {
		DeliveryInfo d = new DeliveryInfo();
		d.name = name;
		d.address = "서울 중구 세종대로 110";
		d.post1 = "045";
		d.post2 = "24";
		return d;
	}

	@Test
	public void unpaidReturnAndABasketTheShopNoLongerHolds() throws Exception {
		PaymentActivity fromCart = CartOrderTest.orderAsGuest();
		PaymentActivity pay = pay(enter(fromCart, address("김주문")));
		String form = cardPage(pay);
		Orders.Order order = AppRunner.server().store().book.orders.get(Pages.input(form, "order_no"));

		// the payment app comes back without the card company's approval: the card result page, the order stays unpaid
		PaymentActivity returned = paymentAppReturns(pay, form);
		assertTrue(loaded(returned).endsWith("/settlement/card_result.asp"));
		assertEquals("go_to_basket", Pages.clickData(Pages.get(loaded(returned))));
		assertEquals("unpaid", order.status);

		// back, cancelling the payment: the checkout again, where the shop no longer holds the uploaded item; the basket check fails and the app goes back to the checkout
		AppRunner.tap(returned.findViewById(R.id.btnBack));
		AppRunner.tap(CartOrderTest.dialog().findViewById(R.id.btnConfirm));
		CartPaymentActivity checkout = (CartPaymentActivity) next(returned, "checkout");
		loaded(checkout);
		int orders = AppRunner.server().store().book.orders.size();
		AppRunner.server().store().book.baskets.clear();
		PaymentActivity again = pay(checkout);
		until(() -> shadowOf(again).peekNextStartedActivity() != null, "back to the checkout");
		assertEquals(CartPaymentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("장바구니에 담긴 상품 중에 오류가 발생하여"));
		assertEquals(orders, AppRunner.server().store().book.orders.size());
	}

	/** A new member, logged in, orders a print from the cart: the checkout, once the upload is done. */
	static CartPaymentActivity memberCheckout(String id, String name, String mobile) throws Exception {
		AccountTest.member(id, "pw1234", name, mobile);
		AccountTest.login(AppRunner.home(), id, "pw1234");
		CartActivity cart = CartOrderTest.cartWithPrint(true);
		AppRunner.tap(cart.findViewById(R.id.btnOrderAll));
		until(() -> CartOrderTest.dialog() instanceof fenralix.app.dialog.ConfirmDlg, "upload notice");
		AppRunner.tap(CartOrderTest.dialog().findViewById(R.id.btnConfirm));
		next(cart, "upload done");
		return enter(cart, address(name));
	}

	@Test
	public void memberUsesTheirCouponOnAnItem() throws Exception {
		CartPaymentActivity checkout = memberCheckout("coupon01", "박쿠폰", "010-2222-3333");

		// the coupon screen for the item: the member's welcome coupon, chosen and applied
		AppRunner.tap(((android.widget.LinearLayout) checkout.findViewById(R.id.layoutList)).getChildAt(0).findViewById(R.id.txtApplyCoupon));
		Intent toCoupons = shadowOf(checkout).getNextStartedActivity();
		CouponApplyActivity coupons = (CouponApplyActivity) AppRunner.start(toCoupons);
		until(() -> CartOrderTest.dialog() == null, "coupons listed");
		android.widget.RadioGroup rows = coupons.findViewById(R.id.radioGroup);
		assertEquals("신규가입 3,000원 할인 쿠폰", ((TextView) rows.getChildAt(0).findViewById(R.id.txtCouponName)).getText().toString());
		AppRunner.tap(rows.getChildAt(0));
		AppRunner.tap(coupons.findViewById(R.id.btnCouponApply));
		shadowOf(checkout).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		loaded(checkout);
		// the coupon takes the print's price (68원, less than its 3,000원) off; below 30,000원 the delivery fee stays
		assertEquals("68원", checkout.txtDiscountPrice.getText().toString());
		assertEquals("3,000원", checkout.txtTotalPrice.getText().toString());

		PaymentActivity pay = pay(checkout);
		String form = cardPage(pay);
		WebView web = pay.findViewById(R.id.webView);
		assertTrue(form, form.contains("쿠폰할인 68원") && form.contains("결제금액 3,000원"));
		Orders.Order order = AppRunner.server().store().book.orders.get(Pages.input(form, "order_no"));
		assertEquals(1, order.coupons.size());
		AppRunner.server().store().setPaid(order.no);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + order.no)));
		assertEquals("주문이 완료되었습니다.", ((TextView) pay.findViewById(R.id.txtPayResult)).getText().toString());
		assertEquals(3, order.coupons.get(0).useType);

		// a later checkout's delivery screen offers the member this order's address
		CartPaymentActivity later = enter(pay, address("박쿠폰"));
		AppRunner.tap(later.findViewById(R.id.btnBack));
		DeliveryInfoInputActivity delivery = (DeliveryInfoInputActivity) next(later, "delivery screen");
		until(() -> CartOrderTest.dialog() == null, "addresses loaded");
		assertEquals(1, delivery.mListDeliveryInfo.size());
		assertEquals("서울 중구 세종대로 110", delivery.mListDeliveryInfo.get(0).address);
		assertEquals("24", delivery.mListDeliveryInfo.get(0).post2);
		assertEquals("박쿠폰", ((TextView) delivery.findViewById(R.id.editOrderName)).getText().toString());
	}

	/** A member whose mobile has a three-digit middle part opens the delivery screen as its orderer. */
	@Test
	public void memberWithAShortMobileOpensTheDeliveryScreen() throws Exception {
		CartPaymentActivity checkout = memberCheckout("short01", "이짧은", "010-123-4567");
		AppRunner.tap(checkout.findViewById(R.id.btnBack));
		DeliveryInfoInputActivity delivery = (DeliveryInfoInputActivity) next(checkout, "delivery screen");
		until(() -> CartOrderTest.dialog() == null, "addresses loaded");
		assertEquals("이짧은", ((TextView) delivery.findViewById(R.id.editOrderName)).getText().toString());
	}
}
