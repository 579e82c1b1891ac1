/*
 * Drives the app through Robolectric from a seeded cart to a paid, declined, cancelled or deleted
 * order, against a stub shop server reached through AppRunner.server().store(). The tests both
 * change that server's order book (setPaid, clearing baskets) and assert on it. until and dialog
 * let the tests wait on the main looper for screens and dialogs. cartWithPrint writes rows into
 * the app's database before opening the cart, and orderAllAsGuest and orderAsGuest build on it;
 * CheckoutTest reuses these helpers too. Each test ends by checking the on-screen result text, the
 * server's order status and the local order and cart rows.
 */
package fenralix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fenralix.app.data.CartInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.WriteReviewDlg;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/** A print in the cart, ordered as a guest or a member, uploaded and paid through the shop's payment pages; the paid order in the order list and its detail. */
@RunWith(AppTestRunner.class)
public class CartOrderTest {

	/**
	 * Polls the condition, running the main looper forward 100 ms per round. It fails with an
	 * AssertionError naming what once 30 s of wall-clock time pass. Because each round idles,
	 * delayed posts on the looper come due as the wait goes on.
	 */
	static void until(BooleanSupplier done, String what) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep gives other threads time to run between looper steps, since
			// idling the looper alone does not move them on.
			Thread.sleep(10);
		}
	}

	/**
	 * Only a dialog that is still showing counts. So `dialog() instanceof X` waits for a new
	 * dialog, and `dialog() == null` waits for it to close; instanceof on null is false.
	 */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The cart opened from the main screen with one print in it (as the print job leaves it); its photo written first unless missing. */
	static CartActivity cartWithPrint(boolean photoThere) throws Exception {
		// Passes size code 1 and no transparent photo cards.
		return cartWithPrint(photoThere, 1);
	}

	/** The cart with one print of the given size code, beside the given transparent photo cards (each with its picture). */
	static CartActivity cartWithPrint(boolean photoThere, int size, TransPhotoCard... cards) throws Exception {
		MainHomeActivity home = AppRunner.home();
		// When photoThere is false the file is never written, but its path still goes into the
		// print, giving a cart item whose photo is missing.
		File photo = new File(home.getFilesDir(), "photo.jpg");
		if (photoThere) {
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// The member test later compares these exact bytes with what the shop returns for
				// the print's preview.
				Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
		}
		CartInfo print = new CartInfo();
		print.type = 0;
		print.price = 300;
		PrintPhoto p = new PrintPhoto();
		p.m_nPrintSize = size;
		p.m_strFullPath = photo.getPath();
		print.photoList.add(p);
		// Rows are written and the adapter closed before the cart starts, because the cart reads
		// the cart rows as it opens.
		DbAdapter db = new DbAdapter(home).open();
		db.savePrintInfo(print);
		for (TransPhotoCard card : cards) {
			db.addTransPhotoCardCart(card);
			// Each card's picture lives at the prefix plus its book number plus ".png", so cards
			// that share a book number share one file.
			try (FileOutputStream out = new FileOutputStream(GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX + card.m_nBookNo + ".png")) {
				Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		db.close();

		AppRunner.tap(home.findViewById(R.id.cart_button));
		// Robolectric only records the started intent, so the test starts the cart activity itself
		// from it.
		CartActivity cart = (CartActivity) AppRunner.start(shadowOf(home).getNextStartedActivity());
		until(() -> cart.cartList != null, "cart list");
		until(() -> cart.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE, "cart shown");
		// the cart's start read the frame library's categories (the shop's library.category.xml) without an error
		assertFalse(fenralix.app.download.FrameLibraryServerXML.mCategoryList.isEmpty());
		// One row for the print plus one for each card.
		assertEquals(1 + cards.length, cart.cartList.size());
		// the row keeps its own price; the order total goes to the bottom bar
		View row = ((android.widget.LinearLayout) cart.findViewById(R.id.layoutList)).getChildAt(0);
		// The row shows that item's price with the default locale's grouping and 원; for example,
		// 3068 formats as "3,068원" under comma grouping.
		assertEquals(String.format("%,d원", cart.cartList.get(0).price), ((TextView) row.findViewById(R.id.txtTotalPrice)).getText().toString());
		AppRunner.onScreen(cart.findViewById(R.id.txtTotalPrice));
		return cart;
	}

	/** Orders the whole cart; not logged in, so through the shop's login page as a guest (its guest form and bridge call). */
	static void orderAllAsGuest(CartActivity cart) throws Exception {
		// No member is logged in, so ordering starts LoginActivity; its intent is kept so the
		// result can be returned against it.
		AppRunner.tap(cart.findViewById(R.id.btnOrderAll));
		Intent toLogin = shadowOf(cart).getNextStartedActivity();
		LoginActivity login = (LoginActivity) AppRunner.start(toLogin);
		String page = shadowOf((WebView) login.findViewById(R.id.loginWeb)).getLastLoadedUrl();
		// The guest form's address is the login page's address with "mode=login_check" and
		// everything after it replaced by "mode=guest". It is posted with the stored unique_id
		// preference as user_imei.
		String guest = Pages.post(page.replaceFirst("mode=login_check.*", "mode=guest"), "user_imei=" + Utils.readPref(login, "unique_id"));
		// Calls the page's bridge method as the page's script would, with the click data read from
		// the guest response; this should finish the login activity.
		Pages.call((WebView) login.findViewById(R.id.loginWeb), "getClickData", Pages.clickData(guest));
		assertTrue(login.isFinishing());
		// Hands the login's result to the cart as the system would on return, which lets the cart
		// go on with the order.
		shadowOf(cart).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** A print ordered from the cart as a guest, uploaded, up to the shop's payment page. */
	static PaymentActivity orderAsGuest() throws Exception {
		CartActivity cart = cartWithPrint(true);
		orderAllAsGuest(cart);

		// the data-charge notice, then the upload
		until(() -> dialog() instanceof ConfirmDlg, "upload notice");
		AppRunner.tap(dialog().findViewById(R.id.btnConfirm));
		// Waits for either the payment intent or an AlertDlg. A failed upload then ends the wait
		// at once, and assertNotNull reports "upload failed" instead of a 30 s timeout.
		until(() -> shadowOf(cart).peekNextStartedActivity() != null || dialog() instanceof AlertDlg, "upload done");
		Intent toPay = shadowOf(cart).getNextStartedActivity();
		assertNotNull("upload failed", toPay);
		return (PaymentActivity) AppRunner.start(toPay);
	}

	@Test
	public void printInCartIsUploadedAndPaid() throws Exception {
		PaymentActivity pay = orderAsGuest();
		WebView web = pay.findViewById(R.id.webView);
		String payPage = Pages.get(shadowOf(web).getLastLoadedUrl());
		// The order number comes from the payment page's hidden order_no input.
		String orderNo = Pages.input(payPage, "order_no");
		assertTrue(payPage, payPage.contains("3,068원"));

		// the card company approves (the test's own call), the page goes on to the shop's result page
		AppRunner.server().store().setPaid(orderNo);
		// Posts the payment form, then follows the response's refresh to find the next address.
		String next = Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + orderNo + "&pay_method=card"));
		// Hands that address to the web view client as if the page navigated there, which is where
		// the payment activity reads the result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);

		assertEquals("주문이 완료되었습니다.", ((TextView) pay.findViewById(R.id.txtPayResult)).getText().toString());
		assertEquals("paid", AppRunner.server().store().book.orders.get(orderNo).status);
		DbAdapter db = new DbAdapter(pay).open();
		// The paid order's local status is 2, and without the cart's deletion setting the paid
		// print stays in the cart.
		assertEquals(2, db.getOrderInfo("").status);
		assertEquals(1, db.getCartCount());
		db.close();
	}

	/** A member orders a D4 print (and a transparent photo card): the cart applies the shop's discount event (90원 a print), shows it, then uploads; the payment page charges the cart's total after the discount, and the paid order's detail shows that sum. */
	@Test
	public void memberIsShownTheDiscountEventTheCartApplies() throws Exception {
		AccountTest.member("event01", "pw1234", "김할인", "010-4444-5555");
		MainHomeActivity home = AppRunner.home();
		AccountTest.login(home, "event01", "pw1234");
		OrderListActivity none = (OrderListActivity) AccountTest.drawer(home, R.id.p2_Delivery); // no order yet, the list says so in its own place
		until(() -> none.findViewById(R.id.txtNoRow).isShown(), "no orders");
		AppRunner.apart(none.findViewById(R.id.txtNoRow), none.findViewById(R.id.btnGoBack));
		TransPhotoCard card = new TransPhotoCard();
		card.m_nPrice = 5000;
		// Size code 2 and one card priced 5000 give a cart of two rows.
		CartActivity cart = cartWithPrint(true, 2, card);
		// A logged-in member skips the login page; the discount dialog comes before the upload
		// notice.
		AppRunner.tap(cart.findViewById(R.id.btnOrderAll));
		until(() -> dialog() instanceof fenralix.app.dialog.CartDiscountDlg, "discount dialog");
		View row = ((android.view.ViewGroup) dialog().findViewById(R.id.layoutAppliedList)).getChildAt(0);
		AppRunner.onScreen(row.findViewById(R.id.txtOriginalPrice));
		AppRunner.onScreen(row.findViewById(R.id.txtDiscountPrice));
		assertEquals("90원", ((TextView) row.findViewById(R.id.txtDiscountPrice)).getText().toString());
		AppRunner.tap(dialog().findViewById(R.id.txtOk));
		until(() -> dialog() instanceof ConfirmDlg, "upload notice");
		AppRunner.tap(dialog().findViewById(R.id.btnConfirm));
		until(() -> shadowOf(cart).peekNextStartedActivity() != null, "payment page");
		PaymentActivity pay = (PaymentActivity) AppRunner.start(shadowOf(cart).getNextStartedActivity());
		String page = Pages.get(shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());
		// The cart's bottom total, already after the discount, must appear on the payment page
		// after "결제금액 ".
		String total = ((TextView) cart.findViewById(R.id.txtTotalPrice)).getText().toString();
		assertTrue(total + ": " + page, page.contains("결제금액 " + total));

		// paid (the test's own call); the order list and its detail from the shop, and the cancel
		String orderNo = Pages.input(page, "order_no");
		AppRunner.server().store().setPaid(orderNo);
		WebView web = pay.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + orderNo + "&pay_method=card")));
		// Confirming the order asks for a review first; choosing later then starts the order list.
		AppRunner.tap(pay.findViewById(R.id.btnConfirmOrder));
		until(() -> dialog() instanceof WriteReviewDlg, "review question");
		AppRunner.tap(dialog().findViewById(R.id.txtLater));
		until(() -> shadowOf(pay).peekNextStartedActivity() != null, "order list started");
		OrderListActivity list = (OrderListActivity) AppRunner.start(shadowOf(pay).getNextStartedActivity());
		// The order list is read from the shop as JSON; the wait covers both its one order and its
		// one drawn row.
		until(() -> list.jsonOrderList.length() == 1, "order list");
		ListView rows = list.findViewById(R.id.listView);
		until(() -> rows.getChildCount() == 1, "order row shown");
		row = rows.getChildAt(0);
		assertEquals(orderNo, ((TextView) row.findViewById(R.id.txtOrderNo)).getText().toString());
		// The row names the first item and counts the rest, so the card adds "외 1건".
		assertEquals("일반사진인화 외 1건", ((TextView) row.findViewById(R.id.txtOrderType)).getText().toString());
		AppRunner.tap(row);
		OrderDetailActivity detail = (OrderDetailActivity) AppRunner.start(shadowOf(list).getNextStartedActivity());
		until(() -> ((TextView) detail.findViewById(R.id.txtTotalPrice)).getText().length() > 0, "order detail");
		// the sum the payment page charged with its discount (37원 off the D4 print), the print's count, each amount beside its label
		assertEquals(total, ((TextView) detail.findViewById(R.id.txtTotalPrice)).getText().toString());
		assertEquals("37", ((TextView) detail.findViewById(R.id.txtDiscountPrice)).getText().toString());
		View item = ((android.view.ViewGroup) detail.findViewById(R.id.layoutList)).getChildAt(0);
		assertEquals("1장", ((TextView) item.findViewById(R.id.txtPhotoCount)).getText().toString());
		assertEquals("수량 1", ((TextView) item.findViewById(R.id.txtInvoiceNo)).getText().toString());
		// amounts and labels pair by index, so both arrays must keep the same length and order.
		int[] amounts = {R.id.txtInvoiceDate, R.id.txtOrderPrice, R.id.txtDeliveryPrice, R.id.txtDiscountPrice, R.id.txtTotalPrice};
		String[] labels = {"금액", "상품금액", "배송비", "할인금액", "결제금액"};
		// Each amount's parent view must also carry its label word.
		for (int i = 0; i < amounts.length; i++) AppRunner.wordOn((View) detail.findViewById(amounts[i]).getParent(), labels[i]);
		// each item under its own name (a print's row reads 사진인화), its 미리보기 the picture it uploaded
		View cardRow = ((android.view.ViewGroup) detail.findViewById(R.id.layoutList)).getChildAt(2); // after the print's row and a divider
		assertEquals("투명포토카드", ((TextView) cardRow.findViewById(R.id.txtSizeType)).getText().toString());
		// Index 0 is the print's photo and index 1 is the card's picture, matching the detail rows
		// at child 0 and child 2.
		String[] uploaded = {new File(detail.getFilesDir(), "photo.jpg").getPath(), GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX + card.m_nBookNo + ".png"};
		for (int i = 0; i < 2; i++) {
			// 2 * i picks child 0, then child 2, skipping the divider at child 1.
			AppRunner.tap(((android.view.ViewGroup) detail.findViewById(R.id.layoutList)).getChildAt(2 * i).findViewById(R.id.btnPrev));
			// Reads the preview address the web view loaded and compares the served bytes with the
			// file the app uploaded.
			try (java.io.InputStream in = new java.net.URL(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl()).openStream()) {
				assertArrayEquals(java.nio.file.Files.readAllBytes(new File(uploaded[i]).toPath()), in.readAllBytes());
			}
			// Back closes the preview before the next row is tapped.
			detail.onBackPressed();
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnOrderCancel).getVisibility());
		AppRunner.tap(detail.findViewById(R.id.btnOrderCancel));
		until(() -> dialog() instanceof ConfirmDlg, "cancel question");
		AppRunner.tap(dialog().findViewById(R.id.btnConfirm));
		// Cancelling is only confirmed once the shop's order reads "cancelled".
		until(() -> AppRunner.server().store().book.orders.get(orderNo).status.equals("cancelled"), "order cancelled");
	}

	@Test
	public void declinedCardLeavesTheOrderFailedAndOffersRetry() throws Exception {
		// setPaid is never called here, so the shop still holds the order unpaid when the same
		// form is posted.
		PaymentActivity pay = orderAsGuest();
		WebView web = pay.findViewById(R.id.webView);
		String payUrl = shadowOf(web).getLastLoadedUrl();
		String orderNo = Pages.input(Pages.get(payUrl), "order_no");
		String next = Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + orderNo + "&pay_method=card"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);

		assertEquals("결제가 실패하였습니다.", ((TextView) pay.findViewById(R.id.txtPayResult)).getText().toString());
		assertEquals("unpaid", AppRunner.server().store().book.orders.get(orderNo).status);
		DbAdapter db = new DbAdapter(pay).open();
		// A failed payment leaves local status 3, and the print stays in the cart.
		assertEquals(3, db.getOrderInfo("").status);
		assertEquals(1, db.getCartCount());
		db.close();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.btnRetry).getVisibility());
		AppRunner.tap(pay.findViewById(R.id.btnRetry));
		// Retry reloads the same payment address, not a new order.
		assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
		// the failure page's own link back to the cart
		Pages.call(web, "getClickData", Pages.clickData(Pages.get(next)));
		until(() -> shadowOf(pay).peekNextStartedActivity() != null, "back to the cart");
		assertEquals(CartActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void itemWhosePhotoIsGoneIsNotUploadedButOfferedForEditing() throws Exception {
		CartActivity cart = cartWithPrint(false);
		orderAllAsGuest(cart);
		until(() -> dialog() instanceof ConfirmDlg, "upload notice");
		AppRunner.tap(dialog().findViewById(R.id.btnConfirm));
		// With the photo missing, the upload stops at an error dialog instead of reaching payment.
		until(() -> dialog() instanceof fenralix.app.dialog.UploadErrorDlg, "missing photo notice");
		// No basket for the logged-in user's stored id reaches the shop, and no payment activity
		// is started.
		assertTrue(AppRunner.server().store().book.baskets.values().stream().noneMatch(b -> b.userId.equals(Utils.readPref(cart, "autologin_userid"))));
		assertNull(shadowOf(cart).peekNextStartedActivity());
		// Choosing to fix the error opens the print settings for that item.
		AppRunner.tap(dialog().findViewById(R.id.btnFixError));
		until(() -> shadowOf(cart).peekNextStartedActivity() != null, "edit screen");
		assertTrue(shadowOf(cart).getNextStartedActivity().getComponent().getClassName().endsWith("PrintSettingActivity"));
	}

	@Test
	public void selectedItemsAreDeletedAfterConfirming() throws Exception {
		CartActivity cart = cartWithPrint(true);
		android.widget.LinearLayout rows = cart.findViewById(R.id.layoutList);
		AppRunner.tap(cart.findViewById(R.id.btnDelete));
		// Deleting with nothing selected shows an alert instead of a question.
		assertTrue(dialog() instanceof AlertDlg);
		((android.widget.CheckBox) rows.getChildAt(0).findViewById(R.id.chkSelected)).setChecked(true);
		AppRunner.tap(cart.findViewById(R.id.btnDelete));
		AppRunner.tap(dialog().findViewById(R.id.btnCancel));
		// Cancel keeps the item; the wait ends once the confirm dialog is gone.
		until(() -> dialog() == null || !(dialog() instanceof ConfirmDlg), "kept");
		// The adapter stays open across the confirm so the next wait can poll the count.
		DbAdapter db = new DbAdapter(cart).open();
		assertEquals(1, db.getCartCount());
		AppRunner.tap(cart.findViewById(R.id.btnDelete));
		AppRunner.tap(dialog().findViewById(R.id.btnConfirm));
		// Deletion is confirmed only when the cart count falls from 1 to 0.
		until(() -> db.getCartCount() == 0, "deleted");
		db.close();
	}

	@Test
	public void paidItemsLeaveTheCartWhenTheCartSettingSaysDelete() throws Exception {
		CartActivity cart = cartWithPrint(true);
		AppRunner.tap(cart.findViewById(R.id.btnSetting));
		AppRunner.tap(dialog().findViewById(R.id.layoutDeletion));
		AppRunner.tap(dialog().findViewById(R.id.txtOk));
		// The deletion choice is stored as cart_keep = 1 in the "fenralix_photo" preferences; the
		// wait ends once it is saved.
		until(() -> cart.getSharedPreferences("fenralix_photo", 0).getInt("cart_keep", 0) == 1, "cart setting");
		orderAllAsGuest(cart);
		until(() -> dialog() instanceof ConfirmDlg, "upload notice");
		AppRunner.tap(dialog().findViewById(R.id.btnConfirm));
		until(() -> shadowOf(cart).peekNextStartedActivity() != null, "upload done");
		PaymentActivity pay = (PaymentActivity) AppRunner.start(shadowOf(cart).getNextStartedActivity());
		WebView web = pay.findViewById(R.id.webView);
		String orderNo = Pages.input(Pages.get(shadowOf(web).getLastLoadedUrl()), "order_no");
		AppRunner.server().store().setPaid(orderNo);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + orderNo)));
		DbAdapter db = new DbAdapter(pay).open();
		// With that setting, the paid print leaves the cart, unlike the count of 1 the first test
		// expects.
		assertEquals(0, db.getCartCount());
		db.close();
	}
}
