package fenralix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
import fenralix.app.utils.Utils;

/** Jobs 56-58: a print in the cart, ordered as a guest, uploaded and paid through the shop's payment pages. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	static void until(BooleanSupplier done, String what) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void printInCartIsUploadedAndPaid() throws Exception {
		MainHomeActivity home = AppRunner.home();
		File photo = new File(home.getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		CartInfo print = new CartInfo();
		print.type = 0;
		print.price = 300;
		PrintPhoto p = new PrintPhoto();
		p.m_strFullPath = photo.getPath();
		print.photoList.add(p);
		DbAdapter db = new DbAdapter(home).open();
		db.savePrintInfo(print);
		db.close();

		home.findViewById(R.id.cart_button).performClick();
		CartActivity cart = (CartActivity) AppRunner.start(shadowOf(home).getNextStartedActivity());
		until(() -> cart.cartList != null, "cart list");
		assertEquals(1, cart.cartList.size());
		cart.findViewById(R.id.btnOrderAll).performClick();

		// not logged in: the shop's login page, ordered as a guest (the page's guest form and its bridge call)
		Intent toLogin = shadowOf(cart).getNextStartedActivity();
		LoginActivity login = (LoginActivity) AppRunner.start(toLogin);
		String page = shadowOf((WebView) login.findViewById(R.id.loginWeb)).getLastLoadedUrl();
		String guest = Pages.post(page.replaceFirst("mode=login_check.*", "mode=guest"), "user_imei=" + Utils.readPref(login, "unique_id"));
		Pages.call((WebView) login.findViewById(R.id.loginWeb), "getClickData", Pages.clickData(guest));
		assertTrue(login.isFinishing());
		shadowOf(cart).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		// the data-charge notice, then the upload
		until(() -> dialog() instanceof ConfirmDlg, "upload notice");
		dialog().findViewById(R.id.btnConfirm).performClick();
		until(() -> shadowOf(cart).peekNextStartedActivity() != null || dialog() instanceof AlertDlg, "upload done");
		Intent toPay = shadowOf(cart).getNextStartedActivity();
		assertNotNull("upload failed", toPay);
		PaymentActivity pay = (PaymentActivity) AppRunner.start(toPay);
		WebView web = pay.findViewById(R.id.webView);
		String payPage = Pages.get(shadowOf(web).getLastLoadedUrl());
		String orderNo = Pages.input(payPage, "order_no");
		assertTrue(payPage, payPage.contains("3,068원"));

		// the card company approves (the test's own call), the page goes on to the shop's result page
		AppRunner.server().store().setPaid(orderNo);
		String next = Pages.refresh(Pages.post("https://app.photoprint.example/service_s7/settlement/pay.asp", "order_no=" + orderNo + "&pay_method=card"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);

		assertEquals("주문이 완료되었습니다.", ((TextView) pay.findViewById(R.id.txtPayResult)).getText().toString());
		assertEquals("paid", AppRunner.server().store().book.orders.get(orderNo).status);
		db = new DbAdapter(pay).open();
		assertEquals(2, db.getOrderInfo("").status);
		assertEquals(1, db.getCartCount());
		db.close();
		pay.findViewById(R.id.btnConfirmOrder).performClick();
	}
}
