package fenralix.app;

import static fenralix.app.FrameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import fenralix.app.data.CartInfo;
import fenralix.app.utils.GlobalConst;

/** Photo, line/CP, canvas and metal frames from the main page's code through their screens to the cart row and the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FrameJobsTest {
	@Before
	public void gallery() throws Exception {
		TestGallery.add(1, 2400, 3000);
	}

	@Test
	public void libraryPhotoFrameFromMainPageToCart() throws Exception {
		Activity main = open("frame_photo_make", true);
		android.view.ViewGroup categories = main.findViewById(R.id.listLayout);
		// the third category, below the first two
		until(() -> categories.getChildCount() > 2 && categories.getChildAt(2).getHeight() > 0
				&& java.util.stream.IntStream.range(0, 3).allMatch(i -> ((android.widget.ImageView) categories.getChildAt(i)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
		// each category's picture its own (its colour and name), not one grey picture three times
		assertEquals(3, java.util.stream.IntStream.range(0, 3).map(i -> ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) categories.getChildAt(i)).getDrawable()).getBitmap().getPixel(2, 2)).distinct().count());
		AppRunner.tap(categories.getChildAt(2));
		Activity library = next(main);
		android.widget.AdapterView<?> gallery = library.findViewById(R.id.gallery);
		until(() -> gallery.getAdapter() != null);
		// the category's second picture, chosen on its thumbnail in the strip, shows big
		AppRunner.tap(((android.view.ViewGroup) library.findViewById(R.id.selPhotoList)).getChildAt(2));
		until(() -> "정물".contentEquals(((TextView) library.findViewById(R.id.txtLibraryTitle)).getText()));
		AppRunner.onScreen(gallery.getSelectedView().findViewById(R.id.thumbImage));
		AppRunner.wordOn(library.findViewById(R.id.btnLibraryLike), "즐겨찾기"); // the list it switches to, as the code words it
		AppRunner.tap(library.findViewById(R.id.btnSelect));
		Activity select = next(library);
		clickInDialog(R.id.btnClose);
		until(() -> ((TextView) select.findViewById(R.id.txtSelFrame)).length() > 0);
		AppRunner.onScreen(select.findViewById(R.id.txtLibraryLabel)); // what the added price is for
		// the next design and the save read apart
		org.junit.Assert.assertNotEquals(((TextView) select.findViewById(R.id.btnGoNextPage)).getText(), ((TextView) select.findViewById(R.id.btnNext)).getText());
		AppRunner.tap(select.findViewById(R.id.btnChangeImagePosition)); // the photo shows to be placed in the frame
		Activity position = next(select);
		until(() -> ((android.widget.ImageView) position.findViewById(R.id.image_view)).getDrawable() != null);
		AppRunner.onScreen(position.findViewById(R.id.image_view));
		AppRunner.tap(select.findViewById(R.id.btnDetailView));
		Activity detail = next(select);
		until(() -> "우드 액자".contentEquals(((TextView) detail.findViewById(R.id.txtTitle)).getText()));
		Activity cart = saveToCart(select, R.id.btnSaveCart);
		assertEquals(GlobalConst.CART_TYPE_FRAME, cart(cart).get(0).type);
		// the saved frame shows the library's picture (its one colour) in the frame's window
		android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + "printframe_" + cart(cart).get(0).idx + ".png");
		assertEquals(android.graphics.BitmapFactory.decodeFile(GlobalConst.FRAMELIBRARY_DOWNLOAD_DIR + "still.jpg").getPixel(0, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void ownPhotoFrameFromMainPageToCart() throws Exception {
		Activity select = matFrameWithOnePhoto();
		AppRunner.tap(select.findViewById(R.id.txtSelSize)); // the size after 6x8: the 8x10 mat frame, at its price
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "8x10 inch →23,900원".equals(((TextView) select.findViewById(R.id.txtSelSize)).getText() + " " + ((TextView) select.findViewById(R.id.txtSellingPrice)).getText()));
		Activity cart = saveToCart(select, R.id.btnSaveCart);
		assertEquals(GlobalConst.CART_TYPE_FRAME, cart(cart).get(0).type);
		assertEquals(5, cart(cart).get(0).m_nPrintSize);
		CardSteps.photoAt(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + "printframe_" + cart(cart).get(0).idx + ".png", 0.5f, 0.5f);
	}

	/** The plain frame tab, which has no 6x8 frame, leaves the mat frames, and the size then picked is the mat frame's. */
	@Test
	public void matFrameSizeAfterThePlainTabHasNoFrame() throws Exception {
		Activity select = matFrameWithOnePhoto();
		AppRunner.tap(select.findViewById(R.id.btnSetFrameType0));
		AppRunner.tap(select.findViewById(R.id.txtSelSize));
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "매트-매트 액자 8x10 inch →23,900원".equals(((TextView) select.findViewById(R.id.txtSelFrame)).getText() + " " + ((TextView) select.findViewById(R.id.txtSelSize)).getText() + " " + ((TextView) select.findViewById(R.id.txtSellingPrice)).getText()));
	}

	/** The mat frame from the main page, its first category's photo picked, on its frame screen. */
	static Activity matFrameWithOnePhoto() throws Exception {
		Activity main = open("frame_mat_make", true);
		android.view.ViewGroup categories = main.findViewById(R.id.listLayout);
		until(() -> categories.getChildCount() > 0 && categories.getChildAt(0).getHeight() > 0);
		AppRunner.tap(categories.getChildAt(0));
		Intent asked = until(() -> shadowOf(main).getNextStartedActivity());
		Activity pick = AppRunner.start(asked);
		tapFirst(pick.findViewById(R.id.recyclerView));
		until(pick::isFinishing);
		shadowOf(main).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Activity select = next(main);
		until(() -> ((TextView) select.findViewById(R.id.txtSelFrame)).length() > 0);
		return select;
	}

	@Test
	public void frameDetailFromMainPageOpensFrameMaking() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "page_content_call", "photo_frame_detail");
		Activity detail = next(home);
		android.webkit.WebView web = detail.findViewById(R.id.webView);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.contains("/service/main/frame.asp"));
		// the page's make link, in the form the screen compares it with (server + "/service/main/frame_make.asp")
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, fenralix.app.utils.Utils.getServer(detail) + "/service/main/frame_make.asp");
		assertTrue(next(detail) instanceof fenralix.app.photoframe.PhotoFrameMainActivity);
	}

	@Test
	public void canvasFrameFromMainPageToCart() throws Exception {
		Activity edit = next(next(designAndPhoto("cp_canvas_make")));
		// the size and the struck price read apart
		android.view.View name = edit.findViewById(R.id.tvProductName), price = edit.findViewById(R.id.txtOriginalPrice);
		AppRunner.onScreen(price);
		assertTrue(name.getRight() < ((android.view.View) price.getParent()).getLeft());
		Activity cart = saveToCart(edit, R.id.btnNext);
		assertEquals(GlobalConst.CART_TYPE_CANVAS, cart(cart).get(0).type);
	}

	@Test
	public void metalFrameFromMainPageToCart() throws Exception {
		Activity cart = saveToCart(next(designAndPhoto("metal_square_make", true)), R.id.btnNext);
		assertEquals(GlobalConst.CART_TYPE_METALFRAME, cart(cart).get(0).type);
	}

	@Test
	public void lineFrameFromMainPageToCart() throws Exception {
		Activity edit = photoInFrame(next(next(designAndPhoto("simple_lineframe_make"))));
		notShown(edit, "용지변경"); // the line frame has no paper change
		Activity cart = saveToCart(edit, R.id.btnNext);
		List<CartInfo> rows = cart(cart);
		assertEquals(1, rows.size());
		assertEquals(GlobalConst.CART_TYPE_PHOTOFRAME, rows.get(0).type);
	}

	/** After the save, "같은 상품 추가" with a photo picked saves a second frame, not the wrong-count dialog. */
	@Test
	public void lineFrameAddedAgainToCart() throws Exception {
		Activity edit = photoInFrame(next(next(designAndPhoto("simple_lineframe_make"))));
		guideClosed();
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		clickInDialog(R.id.btnAddSame);
		Intent asked = until(() -> shadowOf(edit).getNextStartedActivity());
		Activity pick = AppRunner.start(asked);
		tapFirst(pick.findViewById(R.id.recyclerView));
		until(pick::isFinishing);
		shadowOf(edit).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(2, cart(saveToCart(edit, R.id.btnNext)).size());
	}

	/** A CP frame's "자세히" shows the product the server describes. */
	@Test
	public void cpFrameDetailShowsTheServersProductFacts() throws Exception {
		Activity design = open("cp_diasecframe_make", false);
		ListView list = listed(design);
		AppRunner.tap(list.getChildAt(0).findViewById(R.id.btnThemeDetail));
		Activity detail = next(design);
		until(() -> "디아섹 8x10".contentEquals(((TextView) detail.findViewById(R.id.txtTitle)).getText()));
		assertEquals("→39,000원", ((TextView) detail.findViewById(R.id.txtSellingPrice)).getText().toString());
	}

	/** Back on a CP frame's design list from a design's "자세히" while the server fails the list, the design shown is still chosen. */
	@Test
	public void cpFrameDesignChosenAfterAFailedReloadOnReturn() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "cp_diasecframe_make");
		org.robolectric.android.controller.ActivityController<fenralix.app.newphotoframe.PhotoFrameDesignSelectActivity> screen =
				org.robolectric.Robolectric.buildActivity(fenralix.app.newphotoframe.PhotoFrameDesignSelectActivity.class, until(() -> shadowOf(home).getNextStartedActivity())).setup();
		Activity design = screen.get();
		AppRunner.tap(listed(design).getChildAt(0).findViewById(R.id.btnThemeDetail));
		next(design);
		String failed = "/download/cpframe_s1/category_s1.xml";
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			screen.pause().stop().restart().resume(); // the detail closed: the list loads again, and fails
			AppRunner.settle();
		} finally {
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
		AppRunner.tap(listed(design).getChildAt(0).findViewById(R.id.btnTheme));
		assertTrue(next(design) instanceof fenralix.app.newphotoframe.PhotoFrameSelectImageActivity);
	}

	/** The black diasec design, its paper changed (용지변경) on the edit screen, goes to the cart row as 무광. */
	@Test
	public void blackDiasecFramePaperChangeReachesCart() throws Exception {
		Activity design = open("cp_diasecframe_make", false);
		ListView list = listed(design);
		list.setSelection(1); // the list scrolled to the second design, as a person scrolls
		listed(design); // its preview shown and the rows still again before the row is taken
		AppRunner.tap(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.btnTheme));
		Activity pick = next(design);
		tapFirst(pick.findViewById(R.id.recyclerView));
		Activity edit = next(next(pick));
		guideClosed();
		photoInFrame(edit);
		AppRunner.wordOn(edit.findViewById(R.id.imgChangePaperType), "용지변경");
		AppRunner.tap(edit.findViewById(R.id.imgChangePaperType));
		assertEquals(" / 무광", ((TextView) edit.findViewById(R.id.txtPaperType)).getText().toString());
		Activity cart = saveToCart(edit, R.id.btnNext);
		fenralix.app.db.DbAdapter db = new fenralix.app.db.DbAdapter(cart).open();
		assertEquals(1, db.getPhotoFrameCartInfo(cart(cart).get(0).idx).m_nPaperType);
		db.close();
	}

	/** The canvas design chosen on its detail screen goes on to the photo picker; the size tabs told apart. */
	@Test
	public void canvasDesignChosenOnItsDetailGoesToPhotos() throws Exception {
		Activity design = open("cp_canvas_make", false);
		ListView list = listed(design);
		android.view.ViewGroup sizes = design.findViewById(R.id.layoutCategory); // the chosen 8x10 on its strong picture, 11x14 on its pale one of another colour
		until(() -> fenralix.app.output.OutputJobTest.colour(sizes, 0) == 0xff1f5fbf && fenralix.app.output.OutputJobTest.colour(sizes, 1) == 0xffcae2cd);
		AppRunner.tap(list.getChildAt(0).findViewById(R.id.btnThemeDetail));
		Intent asked = until(() -> shadowOf(design).getNextStartedActivity());
		Activity detail = AppRunner.start(asked);
		until(() -> ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString().contains("캔버스"));
		// the second detail picture scrolls whole onto the screen, at its own height
		android.widget.ImageView second = until(() -> ((android.widget.ImageView) detail.findViewById(R.id.imgDetail2)).getDrawable() != null ? detail.findViewById(R.id.imgDetail2) : null);
		AppRunner.onScreen(second);
		int[] at = new int[2];
		second.getLocationOnScreen(at);
		assertEquals(second.getDrawable().getIntrinsicHeight(), second.getHeight());
		assertTrue(at[1] + second.getHeight() + " of the screen", at[1] + second.getHeight() <= second.getResources().getDisplayMetrics().heightPixels);
		AppRunner.wordOn(detail.findViewById(R.id.btnBottomUse), "이 디자인으로 만들기");
		AppRunner.tap(detail.findViewById(R.id.btnBottomUse));
		shadowOf(design).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(next(design) instanceof fenralix.app.canvas.CanvasFrameSelectImageActivity);
	}
}
