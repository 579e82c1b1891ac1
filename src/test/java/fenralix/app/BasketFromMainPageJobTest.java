package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/** Card sleeve, accessory and HTML5 keyring put in the cart straight from the main page; the keyring's edit from the cart; a print row's and a photo frame row's copy. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BasketFromMainPageJobTest {
	private static final String IMG = "https://app.photoprint.example/download/goods/item.png";

	@Test
	public void mainPageCodesPutGoodsInCart() throws Exception {
		MainHomeActivity home = Goods.home();

		Goods.page(home, "card_sleeve_make");
		AppRunner.tap(Goods.dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm));
		Goods.next(home, CartActivity.class);

		Goods.page(home, "manual_to_basket^A77^x^ACC01^a,b,c,d,e,f,2^opt, 2^x^" + IMG);
		AppRunner.tap(Goods.dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm));
		Goods.next(home, CartActivity.class);

		Goods.page(home, "html5_to_basket^K100^x^GAK2^60,60,3,acryl,single,clear,1^아크릴 키링, 60x60^0^0^" + IMG + "^7900^60x60"); // as the editor sends it (data/service_s7/pcms/keyring.asp)
		CartActivity cartScreen = Goods.next(home, CartActivity.class);
		CardSteps.until("the cart's rows shown", () -> cartScreen.findViewById(R.id.btnCopy) != null);

		List<CartInfo> cart = Goods.cart();
		assertEquals(3, cart.size());
		int[][] want = { { 32, 2500 }, { 35, 4500 }, { 36, 7900 } };
		for (int[] w : want) {
			CartInfo row = null;
			for (CartInfo c : cart) if (c.type == w[0]) row = c;
			assertEquals(w[1], row.price);
		}

		Goods.idle(500);
		ViewGroup rows = cartScreen.findViewById(R.id.layoutList);
		View edit = null, copy = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View b = rows.getChildAt(i).findViewById(R.id.btnEditBook);
			if (b != null && b.isShown()) {
				edit = b;
				AppRunner.wordOn(rows.getChildAt(i), "아크릴 키링"); // the keyring row's name
			}
			if (rows.getChildAt(i).findViewById(R.id.btnCopy).isShown()) copy = rows.getChildAt(i).findViewById(R.id.btnCopy);
		}
		// a row's count and the keyring's 복사 each ask in a titled box, its field and buttons apart
		AppRunner.tap(rows.getChildAt(0).findViewById(R.id.txtCount));
		countBox(Goods.dialog(R.id.editCount), "수량");
		AppRunner.tap(copy);
		countBox(Goods.dialog(R.id.editCount), "복사 수량");
		// the keyring row's edit reopens the main page on the HTML5 editor's update page for the order
		AppRunner.tap(edit);
		MainHomeActivity editor = Goods.next(cartScreen, MainHomeActivity.class);
		assertEquals("https://app.photoprint.example/service_s7/pcms/app.process.asp?mode=update&book_type=GAK2&book_order_no=K100&book_server=x",
				shadowOf((WebView) editor.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** A count dialog: a white box, its title over the number field, 취소 and 확인 apart under it; closed with 취소. */
	static void countBox(Dialog d, String title) {
		View field = d.findViewById(R.id.editCount), cancel = d.findViewById(R.id.txtCancel), ok = d.findViewById(R.id.txtOk);
		android.graphics.drawable.Drawable box = ((View) field.getParent()).getBackground();
		assertTrue("a white box", box instanceof ColorDrawable && ((ColorDrawable) box).getColor() == 0xffffffff);
		ArrayList<View> head = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(head, title, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(title, ((TextView) head.get(0)).getText().toString());
		AppRunner.apart(head.get(0), field);
		AppRunner.wordOn(cancel, "취소");
		AppRunner.wordOn(ok, "확인");
		AppRunner.apart(field, cancel);
		AppRunner.apart(field, ok);
		AppRunner.apart(cancel, ok);
		AppRunner.tap(cancel);
	}

	/** 복사 on a print row and on a photo frame row adds rows that show the original's picture (the print's preview, the frame's picture named by its cart index). */
	@Test
	public void copiesShowTheirPictures() throws Exception {
		CartActivity cart = CartOrderTest.cartWithPrint(true);
		DbAdapter db = new DbAdapter(cart).open();
		long frame = db.addPhotoFrameToCart(0, new NewPhotoFrameInfo(), new ArrayList<>());
		db.close();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		for (String f : new String[] { GlobalConst.PRINTPHOTO_PREVIEW_DIR + cart.cartList.get(0).idx + "/01_preview.jpg", GlobalFunction.getPhotoFrameSkinByCartIdx(frame) }) {
			new File(f).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) { photo.compress(Bitmap.CompressFormat.PNG, 100, out); }
		}
		ViewGroup rows = cart.findViewById(R.id.layoutList);
		for (int n = 3; n <= 4; n++) { // the print's copy, then (in the redrawn cart, after the frame) the frame's
			AppRunner.tap(rows.getChildAt(n - 3).findViewById(R.id.btnCopy));
			AppRunner.tap(Goods.dialog(R.id.editCount).findViewById(R.id.txtOk));
			int count = n;
			CardSteps.until("the copy's row", () -> rows.getChildCount() == count);
		}
		for (int i = 0; i < 4; i++) {
			ImageView picture = rows.getChildAt(i).findViewById(i % 2 == 0 ? R.id.imgPhoto : R.id.imgBookPhoto);
			Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
			assertNotNull("row " + i + " shows its picture", shown);
			assertEquals(0x66, Color.green(shown.getPixel(20, 15)), 8);
		}
	}

	/** A keyring code the HTML5 editor sent without its picture and price adds nothing, but still shows the cart. */
	@Test
	public void shortKeyringCodeAddsNoRow() throws Exception {
		MainHomeActivity home = Goods.home();
		Goods.page(home, "html5_to_basket^K100^x^x^a,b,c,d,e,f,1^opt,1");
		Goods.next(home, CartActivity.class);
		assertEquals(0, Goods.cart().size());
	}
}
