package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fenralix.app.db.DbAdapter;
import fenralix.app.newphotobook.PhotoBookDesignSelectActivity;
import fenralix.app.newphotobook.PhotoBookOptionSelectActivity;

/** The photo books, from the main page's bridge code through their screens to the cart. */
@RunWith(AppTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decoded as a phone does: an empty file is no picture
public class PhotoBookJobsTest {
	static void idle(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void until(String what, BooleanSupplier ok) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what);
			idle(100);
			Thread.sleep(20);
		}
	}

	/** The Activity the given one started, built from its Intent. */
	static Activity next(Activity from) throws Exception {
		Intent[] got = new Intent[1];
		// The gallery help a picker opens the first time is closed by the person at once.
		until("a screen after " + from.getClass().getSimpleName(), () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null
				&& !got[0].getComponent().getClassName().endsWith("GalleryHelpActivity"));
		return AppRunner.start(got[0]);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Activity a = next(from);
		assertEquals(type, a.getClass());
		return type.cast(a);
	}

	/** The main page's book code, its first design chosen: the book's option screen. */
	static PhotoBookOptionSelectActivity options(MainHomeActivity home, String code) throws Exception {
		AppRunner.callPage(home, "getClickData", code);
		PhotoBookDesignSelectActivity designs = next(home, PhotoBookDesignSelectActivity.class);
		ListView list = designs.findViewById(R.id.layoutList);
		until("designs listed", () -> list.getAdapter().getCount() > 0);
		AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme));
		PhotoBookOptionSelectActivity option = next(designs, PhotoBookOptionSelectActivity.class);
		return option;
	}

	/** The option screen's make button, the first folder's 12 photos, on to the Intent that opens the editor. */
	static Intent editorIntent(Activity option) throws Exception {
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity select = next(next(option));
		android.view.ViewGroup folders = select.findViewById(R.id.layoutList);
		until("folders listed", () -> folders.getChildCount() > 0);
		AppRunner.tap(select.findViewById(R.id.txtDetailTitle)); // the folder panel, opened from the title
		AppRunner.tap(folders.getChildAt(0));
		CardSteps.tapPhotos(select, 12);
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Activity make = next(select);
		Intent[] got = new Intent[1];
		until("the editor", () -> (got[0] = shadowOf(make).getNextStartedActivity()) != null && got[0].getComponent().getClassName().endsWith("PhotoBookEditActivity"));
		return got[0];
	}

	/** Answers the editor's own cart dialog through its cart button and checks the cart opens. */
	static CartActivity toCart(Activity edit) throws Exception {
		Dialog[] dlg = new Dialog[1];
		until("cart dialog", () -> (dlg[0] = ShadowDialog.getShownDialogs().stream().filter(d -> AppRunner.showsOn(d, edit) && d.findViewById(R.id.btnCart) != null).findFirst().orElse(null)) != null);
		AppRunner.tap(dlg[0].findViewById(R.id.btnCart));
		return next(edit, CartActivity.class);
	}

	@Test
	public void photobookFromMainPageToCart() throws Exception {
		TestGallery.add(12, 1600, 1600);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "book_make_hard_8x8");
		PhotoBookDesignSelectActivity designs = next(home, PhotoBookDesignSelectActivity.class);
		ListView list = designs.findViewById(R.id.layoutList);
		until("designs listed", () -> list.getAdapter().getCount() > 0);
		// 선택하기, in the code's white, on the button's own colour
		android.widget.Button choose = DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme);
		int[] at = new int[2];
		AppRunner.onScreen(choose);
		choose.getLocationOnScreen(at);
		assertTrue("선택하기's contrast", AppRunner.contrast(choose.getCurrentTextColor(), CardSteps.drawn(designs.getWindow().getDecorView()).getPixel(at[0] + choose.getWidth() / 2, at[1] + choose.getHeight() / 4)) >= 4.5);
		AppRunner.tap(choose);
		PhotoBookOptionSelectActivity option = next(designs, PhotoBookOptionSelectActivity.class);
		// 다음 (on to the book) and the next design's button read apart
		AppRunner.onScreen(option.findViewById(R.id.btnGoNextPage));
		assertFalse(((android.widget.TextView) option.findViewById(R.id.btnNext)).getText().toString().equals(((android.widget.TextView) option.findViewById(R.id.btnGoNextPage)).getText().toString()));
		AppRunner.tap(option.findViewById(R.id.txtPaper)); // the paper dialog: its second row, 유광 (GP)
		AppRunner.tap(((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup)).getChildAt(1));
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity update = next(option);
		Activity select = next(update);
		android.view.ViewGroup folders = select.findViewById(R.id.layoutList);
		until("folders listed", () -> folders.getChildCount() > 0);
		AppRunner.tap(select.findViewById(R.id.txtDetailTitle)); // the folder panel, opened from the title
		AppRunner.tap(folders.getChildAt(0));
		CardSteps.tapPhotos(select, 12);
		idle(500);
		assertEquals(12, fenralix.app.data.PhotoImageContents.selectedThumbIds.size());
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Activity make = next(select);
		Activity edit = next(make);
		// the editor opens with the auto-edit guide: read and closed; the auto-edit button's all-pages choice steps
		// through every page (no face found here, so no photo is moved) to its completion notice
		Dialog guide = PrintJobs.dialog(fenralix.app.dialog.PhotoAutoEditDlg.class);
		AppRunner.onScreen(guide.findViewById(R.id.txtDescription));
		AppRunner.tap(guide.findViewById(R.id.imageClose));
		toolWords(edit);
		AppRunner.wordOn(edit.findViewById(R.id.imgFaceAuto), "자동편집");
		AppRunner.tap(edit.findViewById(R.id.imgFaceAuto));
		AppRunner.tap(PrintJobs.dialog(fenralix.app.dialog.PhotoAutoEditDlg.class).findViewById(R.id.btnAllPage));
		AppRunner.onScreen(edit.findViewById(R.id.txtAutoEditPage));
		AppRunner.wordOn(edit.findViewById(R.id.autoEditTopLayout), "("); // the run's "(1/14)" apart from the title
		Dialog done = PrintJobs.dialog(fenralix.app.dialog.PhotoAutoEditCompletionDlg.class);
		assertEquals("13", ((android.widget.TextView) edit.findViewById(R.id.txtAutoEditPage)).getText().toString()); // the last page with a photo
		for (java.util.List<fenralix.app.data.PhotoBookFile> page : fenralix.app.newphotobook.PhotoBookEditActivity.mCurPhotoBook.m_lstPhotoFiles)
			for (fenralix.app.data.PhotoBookFile photo : page) assertTrue(photo == null || !photo.mIsAutoEdited);
		AppRunner.tap(done.findViewById(R.id.btnConfirm));
		// the inner page's layouts: each one's picture tells it apart
		AppRunner.tap(edit.findViewById(R.id.btnLayout));
		Dialog layouts = PrintJobs.dialog(fenralix.app.newphotobook.DlgPhotoBookLayoutChange.class);
		until("layouts listed", () -> ((android.view.ViewGroup) layouts.findViewById(R.id.layoutTop)).getChildCount() > 0);
		AppRunner.tap(((android.view.ViewGroup) layouts.findViewById(R.id.layoutTop)).getChildAt(0));
		android.view.ViewGroup tiles = (android.view.ViewGroup) ((android.view.ViewGroup) layouts.findViewById(R.id.layoutList)).getChildAt(0);
		assertFalse(CardSteps.drawn(tiles.getChildAt(0)).sameAs(CardSteps.drawn(tiles.getChildAt(1))));
		AppRunner.tap(layouts.findViewById(R.id.btnClose));
		// the settings' title and maker buttons in the screen's words
		AppRunner.tap(edit.findViewById(R.id.btnSetting));
		Activity setting = next(edit, fenralix.app.newphotobook.PhotoBookSettingActivity.class);
		AppRunner.wordOn(setting.findViewById(R.id.btnInputTitle), "제목");
		AppRunner.wordOn(setting.findViewById(R.id.btnInputMaker), "만든이");
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		CartActivity cart = toCart(edit);
		// cart re-edit: the book's edit button reopens it in the editor, a save replaces its row
		until("cart listed", () -> cart.findViewById(R.id.btnEditBook) != null);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		Activity again = next(cart, fenralix.app.newphotobook.PhotoBookMakeProductActivity.class);
		Activity edit2 = next(again);
		assertEquals(fenralix.app.newphotobook.PhotoBookEditActivity.class, edit2.getClass());
		AppRunner.tap(edit2.findViewById(R.id.btnSave));
		toCart(edit2);
		fenralix.app.newphotobook.PhotoBookInfo book = fenralix.app.newphotobook.PhotoBookSelectImageActivity.mCurPhotoBook;
		DbAdapter db = new DbAdapter(home).open();
		assertEquals(1, db.getCartCount());
		fenralix.app.newphotobook.PhotoBookInfo saved = db.getNewPhotoBookInfo(book.m_nBookNo);
		db.close();
		assertEquals(3, saved.m_nProductType);
		assertEquals("simple01", saved.m_sDesign_BookContent);
		assertEquals("GP", saved.m_nPaperType);
		assertEquals(12, saved.m_nPhotoCnt);
		assertNotNull(saved.m_vtPageList.get(0).mPhotoList.get(0));
	}

	/** The editor's tools each say what they do, in a word of their own (none the layout's placeholder 확인). */
	static void toolWords(Activity edit) {
		java.util.Set<String> words = new java.util.HashSet<>();
		int[] tools = {R.id.btnPhotoChange, R.id.btnPhotoEdit, R.id.btnDesign, R.id.btnLayout, R.id.btnBackgroundChange, R.id.btnPageManage, R.id.btnSetting};
		for (int id : tools) words.add(((android.widget.TextView) edit.findViewById(id)).getText().toString());
		assertEquals(words.toString(), tools.length, words.size());
		assertFalse(words.contains("확인"));
	}

	/** A second book after a 5x7 soft book, its editor finished and destroyed as a phone does, reaches the cart. */
	@Test
	public void photobookAfterA5x7BookReachesCart() throws Exception {
		TestGallery.add(12, 1600, 1600);
		MainHomeActivity home = AppRunner.home();
		for (String code : new String[] {"book_make_soft_5x7", "book_make_hard_8x8"}) {
			PhotoBookOptionSelectActivity option = options(home, code);
			Intent editor = editorIntent(option);
			org.robolectric.android.controller.ActivityController<fenralix.app.newphotobook.PhotoBookEditActivity> edit =
					Robolectric.buildActivity(fenralix.app.newphotobook.PhotoBookEditActivity.class, editor).setup();
			AppRunner.tap(edit.get().findViewById(R.id.btnSave));
			toCart(edit.get());
			assertTrue(edit.get().isFinishing());
			edit.pause().stop().destroy();
			idle(1000);
		}
		DbAdapter db = new DbAdapter(home).open();
		assertEquals(2, db.getCartCount());
		db.close();
	}

	/** A soft 5x7 book whose price the start-up price list did not hold opens its options, priced without a page price, and does not crash. */
	@Test
	public void softBookWithoutItsStoredPriceOpensItsOptions() throws Exception {
		TestGallery.picasso();
		MainHomeActivity home = AppRunner.home();
		home.getSharedPreferences("fenralix_photo", 0).edit().remove("soft57CoverPrice").commit();
		PhotoBookOptionSelectActivity option = options(home, "book_make_soft_5x7");
		AppRunner.onScreen(option.findViewById(R.id.txtDiscountPrice));
	}

	/** An inner page given a seven-photo layout opens the layout dialog again on the one group for six or more photos, its layouts alone listed. */
	@Test
	public void sevenPhotoPageOpensOneLayoutGroup() throws Exception {
		TestGallery.add(12, 1600, 1600);
		MainHomeActivity home = AppRunner.home();
		PhotoBookOptionSelectActivity option = options(home, "book_make_hard_8x8");
		Intent editor = editorIntent(option);
		fenralix.app.newphotobook.PhotoBookEditActivity edit = Robolectric.buildActivity(fenralix.app.newphotobook.PhotoBookEditActivity.class, editor).setup().get();
		java.util.function.IntSupplier frames = () -> fenralix.app.newphotobook.PhotoBookEditActivity.mPageListTemplate.get(edit.mCurPageIndex).mListImageFrame.size();
		until("an inner page", () -> {
			if (fenralix.app.newphotobook.PhotoBookEditActivity.mPageListTemplate.get(edit.mCurPageIndex).mPageType == 7) return true;
			AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
			return false;
		});
		StringBuilder frame = new StringBuilder(), groups = new StringBuilder();
		for (int i = 0; i < 7; i++)
			frame.append("<imageFrame x=\"").append(100 + i * 350).append("\" y=\"100\" width=\"300\" height=\"1050\" publogapp=\"").append(i < 4 ? "왼쪽사진" : "오른쪽사진").append("\"/>");
		byte[] seven = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><svg><book><page width=\"2600\" height=\"1250\">" + frame + "</page></book></svg>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		for (int g = 1; g <= 7; g++)
			groups.append("<group name=\"").append(g).append("장\" display=\"on\" type=\"page\" size=\"8x8_6x6_10x10_12x12_6x8_8x11_5x7\"><item type=\"page\" xml=\"")
					.append(g == 7 ? "ly_seven.xml" : "ly_one.xml").append("\" thumb=\"ly_one_thumb.png\"/></group>");
		byte[] layouts = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><layout><version>1</version><size>1</size>" + groups + "</layout>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		stubs.server.ShopServer.route("/download/photobook_s8/layout/layout.xml", r -> new stubs.server.ShopServer.Answer(200, "text/xml", layouts));
		stubs.server.ShopServer.route("/download/photobook_s8/layout/ly_seven.xml", r -> new stubs.server.ShopServer.Answer(200, "text/xml", seven));
		try {
			DicaBookJobsTest.sevenPhotoLayoutOpensOneGroup(edit, frames);
		} finally {
			stubs.server.ShopServer.ROUTES.remove("/download/photobook_s8/layout/layout.xml");
			stubs.server.ShopServer.ROUTES.remove("/download/photobook_s8/layout/ly_seven.xml");
		}
	}

	/**
	 * Taps the item at the adapter position of a list, as a finger does: down, up 50 ms later, then lifted past the
	 * double-tap time, so that a next tap on the same spot is a tap of its own and not the second half of a double tap.
	 */
	static void tap(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
		View item = list.findViewHolderForAdapterPosition(position).itemView;
		AppRunner.onScreen(item);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		idle(50);
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle(android.view.ViewConfiguration.getDoubleTapTimeout());
	}

	@Test
	public void aiPhotobookFromMainPageToCart() throws Exception {
		aiPhotobookToCart("simple days");
	}

	/** The AI book titled so, from the main page to the cart. */
	static void aiPhotobookToCart(String title) throws Exception {
		TestGallery.add(26, 800, 800);
		TestGallery.perDay = 2;
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "ai_photobook_make");
		Activity intro = next(home, fenralix.app.airophotobook.AiroDesignSelectActivity.class);
		AppRunner.tap(intro.findViewById(R.id.btnStart));
		Activity select = next(intro, fenralix.app.airophotobook.AiroSelectImageActivity.class);
		android.view.ViewGroup folders = select.findViewById(R.id.layoutList);
		until("folders listed", () -> folders.getChildCount() > 0);
		AppRunner.tap(select.findViewById(R.id.layoutDetailTitle)); // the folder panel, opened from the title
		AppRunner.tap(folders.getChildAt(0));
		androidx.recyclerview.widget.RecyclerView grid = select.findViewById(R.id.recyclerView);
		until("photos listed", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.findViewHolderForAdapterPosition(0) != null);
		java.util.function.Supplier<String> firstDay = () -> ((android.widget.TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_header)).getText().toString();
		String newest = firstDay.get();
		AppRunner.onScreen(grid.findViewHolderForAdapterPosition(0).itemView);
		assertNotNull("the first day's photos on the first screen", grid.findViewHolderForAdapterPosition(1));
		tap(grid, 1); // a photo taken by a tap, and given back by another
		until("the photo selected", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.size() == 1);
		tap(grid, 1);
		until("the photo given back", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.isEmpty());
		AppRunner.tap(select.findViewById(R.id.txtSortType));
		Dialog sort = CardSteps.dialogWith(R.id.txtSortType4);
		java.util.Set<String> words = new java.util.HashSet<>();
		for (int id : new int[] {R.id.txtSortType1, R.id.txtSortType2, R.id.txtSortType3, R.id.txtSortType4}) {
			AppRunner.onScreen(sort.findViewById(id));
			words.add(((android.widget.TextView) sort.findViewById(id)).getText().toString());
		}
		assertEquals("each sort row says what it does", 4, words.size());
		assertTrue("in a white box", ((View) sort.findViewById(R.id.txtSortType1).getParent()).getBackground() instanceof android.graphics.drawable.ColorDrawable box && box.getColor() == 0xffffffff);
		AppRunner.tap(sort.findViewById(R.id.txtSortType2)); // the oldest first
		until("the oldest day first", () -> grid.findViewHolderForAdapterPosition(0) != null && !firstDay.get().equals(newest));
		for (int p = 0, days = 0; p < grid.getAdapter().getItemCount(); p++) {
			if (grid.getAdapter().getItemViewType(p) != 1) continue;
			grid.scrollToPosition(p);
			idle(200);
			tap(grid, p);
			int selected = 2 * ++days; // a day's photos are selected by a chain of tasks: a person waits for it
			until("the day's photos selected", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.size() == selected);
		}
		until("the day selected", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.size() == 26);
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Activity make = next(select, fenralix.app.airophotobook.AiroMakePhotobookActivity.class);
		until("title asked", () -> make.findViewById(R.id.layoutTitle).getVisibility() == View.VISIBLE);
		AppRunner.onScreen(make.findViewById(R.id.imagePhoto4)); // the last of the four photos in the strip
		((android.widget.EditText) make.findViewById(R.id.editTitle)).setText(title);
		AppRunner.tap(make.findViewById(R.id.txtTitleOk));
		Dialog[] dlg = new Dialog[1];
		until("preview reminder", () -> (dlg[0] = ShadowDialog.getLatestDialog()) != null && dlg[0].isShowing() && dlg[0].findViewById(R.id.btnConfirm) != null);
		AppRunner.tap(dlg[0].findViewById(R.id.btnConfirm));
		Activity edit = next(make, fenralix.app.airophotobook.AiroPortraitEditActivity.class);
		until("portrait view loaded", () -> edit.findViewById(R.id.txtSave).hasOnClickListeners());
		AppRunner.onScreen(edit.findViewById(R.id.txtInfo)); // size, pages and price, on its dark bar
		for (int id : new int[] {R.id.imgPreview, R.id.imagePreview}) { // the cover in the flipper, the first page in the strip
			until("preview drawn", () -> edit.findViewById(id) != null && ((android.widget.ImageView) edit.findViewById(id)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable d && d.getBitmap() != null);
			AppRunner.onScreen(edit.findViewById(id));
		}
		AppRunner.tap(edit.findViewById(R.id.txtSave));
		next(edit, CartActivity.class);
		DbAdapter db = new DbAdapter(home).open();
		assertEquals(1, db.getCartCount());
		fenralix.app.newphotobook.PhotoBookInfo saved = db.getNewPhotoBookInfo(fenralix.app.airophotobook.AiroPortraitEditActivity.mCurPhotoBook.m_nBookNo);
		db.close();
		assertEquals(title, saved.m_sTitle);
		assertEquals(26, saved.m_nPageCnt); // 12 sets of two pages, the prolog and the epilog
	}

	/** The AI book reopened from the cart, a downloaded file gone from the phone: after the update it is made again with its cover design's items once, not twice. */
	@Test
	public void aiPhotobookUpdatedFromCartKeepsItsCoverItemsOnce() throws Exception {
		aiPhotobookToCart("summer days"); // a title that names no design: the book keeps the AI book's own design
		new File(fenralix.app.utils.GlobalConst.PHOTOBOOK_SHADOW_PATH + "shadow.png").delete();
		CartActivity cart = (CartActivity) AppRunner.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CartActivity.class));
		until("cart listed", () -> cart.findViewById(R.id.btnEditBook) != null);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		Activity make = next(cart, fenralix.app.newphotobook.PhotoBookMakeProductActivity.class);
		Activity update = next(make, fenralix.app.newphotobook.PhotoBookDesignUpdateActivity.class);
		int items = fenralix.app.newphotobook.PhotoBookMakeProductActivity.mCurPhotoBook.m_CoverDesign.items.size();
		until("updated", update::isFinishing);
		shadowOf(make).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		next(make, fenralix.app.newphotobook.PhotoBookEditActivity.class);
		assertEquals(items, fenralix.app.newphotobook.PhotoBookEditActivity.mCurPhotoBook.m_CoverDesign.items.size());
	}

	/** The event page's legacy codes (hard 8x8, soft 6x8, hard 6x8), theme list and download, photos, cover, pages (an inner page's background chosen twice), saved to the cart screen. */
	@Test
	public void oldThemePhotobookFromEventPageToCart() throws Exception {
		TestGallery.add(27, 800, 800);
		TestGallery.add(1, 100, 100); // under the book's minimum
		MainHomeActivity home = AppRunner.home();
		for (String code : new String[] {"book_make_hard_8x8", "book_make_soft_6x8", "book_make_hard_6x8"}) {
			AppRunner.tap(home.findViewById(R.id.event_button));
			WebViewActivity page = next(home, WebViewActivity.class);
			Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getJavascriptInterface("javascriptAccessor");
			bridge.getClass().getMethod("getClickData", String.class).invoke(bridge, code);
			Activity themes = next(page, fenralix.app.photobook.PhotoBookThemeMainActivity.class);
			ListView list = themes.findViewById(R.id.layoutList);
			until(code + ": themes listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			View row = DicaBookJobsTest.shown(list, 0);
			AppRunner.tap(row.findViewById(R.id.btnTheme)); // a theme not on the phone yet is downloaded first
			until(code + ": theme downloaded", () -> row.findViewById(R.id.theme_delete).getVisibility() == View.VISIBLE || list.getAdapter().getView(0, null, list).findViewById(R.id.btnTheme).getVisibility() == View.VISIBLE);
			AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme));
			Activity select = next(themes, fenralix.app.photobook.PhotoSelectMainActivity.class);
			android.view.ViewGroup folders = select.findViewById(R.id.layoutList);
			until("folders listed", () -> folders.getChildCount() > 0);
			AppRunner.tap(folders.getChildAt(0));
			AppRunner.tap(select.findViewById(R.id.btnAllSelect));
			// the small photo shown with its reason, and left out
			android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(notice instanceof fenralix.app.dialog.PhotoLowDimensionDlg && notice.isShowing());
			AppRunner.onScreen(notice.findViewById(R.id.imgPhoto));
			AppRunner.wordOn(notice.findViewById(R.id.btnSkipOne), "이 사진 빼기");
			AppRunner.tap(notice.findViewById(R.id.btnSkipOne));
			AppRunner.tap(select.findViewById(R.id.btnNext));
			assertTrue(code + ": the theme's 25 photos chosen", select.isFinishing());
			shadowOf(themes).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
			Activity cover = next(themes, fenralix.app.photobook.PhotoBookCoverActivity.class);
			until("cover drawn", () -> ((android.widget.ImageView) cover.findViewById(R.id.imgRightCoverBack)).getDrawable() != null);
			assertFalse(cover.findViewById(R.id.txtLoading).isShown()); // 포토북 생성 중입니다 goes with the drawn cover
			((android.widget.EditText) cover.findViewById(R.id.editTitle)).setText("spring days");
			AppRunner.tap(cover.findViewById(R.id.btnChangeTitle));
			AppRunner.tap(cover.findViewById(R.id.btnNext));
			Activity curl = next(cover, fenralix.app.photobook.PhotoBookCurlActivity.class);
			idle(500);
			// an inner page's background dialog lists the theme's 11 backgrounds; each of two choices shows on the page, unlike the one before
			androidx.viewpager.widget.ViewPager pager = ((fenralix.app.photobook.PhotoBookCurlActivity) curl).viewPager;
			for (int i = 0; i < 2; i++) { // past the cover and the prolog
				AppRunner.tap(curl.findViewById(R.id.btnGoNextPage));
				idle(500);
			}
			// the screen drawn, as a phone draws its frames, lets the pager's scroll run
			until("the first inner page", () -> CardSteps.drawn(curl.getWindow().getDecorView()) != null && pager.getScrollX() == 2 * pager.getWidth());
			AppRunner.apart(curl.findViewById(R.id.txtLeftPageTitle), curl.findViewById(R.id.txtRightPageTitle)); // "1페이지", "2페이지"
			int[] seen = {DicaBookJobsTest.rgb(CardSteps.drawn(CardSteps.shownPage(pager)), 0.02f, 0.5f)};
			for (int choice : new int[] {5, 3}) {
				AppRunner.tap(curl.findViewById(R.id.btnSetBackgroundDesign));
				Dialog dlg = CardSteps.dialogWith(R.id.layoutList);
				android.view.ViewGroup rows = dlg.findViewById(R.id.layoutList);
				until("the backgrounds listed", () -> dlg.findViewById(R.id.scrollView).isShown() && rows.getChildCount() == 4);
				AppRunner.tap(rows.findViewWithTag(choice));
				int before = seen[0];
				until("background " + choice + " on the page", () -> {
					int now = seen[0] = DicaBookJobsTest.rgb(CardSteps.drawn(CardSteps.shownPage(pager)), 0.02f, 0.5f);
					return Math.abs((now >> 16) - (before >> 16)) + Math.abs((now >> 8 & 255) - (before >> 8 & 255)) + Math.abs((now & 255) - (before & 255)) > 48;
				});
			}
			// the border and taken date choices: white words in a dark box; the border button, off on the borderless cover, is on again here
			for (int tool : new int[] {R.id.btnSetBorder, R.id.btnSetTakenDate}) {
				assertTrue(curl.findViewById(tool).isEnabled());
				AppRunner.tap(curl.findViewById(tool));
				Dialog d = ShadowDialog.getLatestDialog();
				View box = ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
				assertEquals(0xff424242, ((android.graphics.drawable.ColorDrawable) box.getBackground()).getColor());
				AppRunner.wordOn(box, tool == R.id.btnSetBorder ? "테두리 선택" : "촬영 날짜 넣기");
				d.cancel();
			}
			if (code.endsWith("8x8")) { // the pages' order: once its guide is closed and the pages placed, the grid and its bar show, not the loading text
				AppRunner.tap(curl.findViewById(R.id.btnManagePhoto));
				View byPage = ShadowDialog.getLatestDialog().findViewById(R.id.txtOrderPage), byPhoto = ShadowDialog.getLatestDialog().findViewById(R.id.txtOrderPhoto);
				assertEquals(0xffffffff, ((android.graphics.drawable.ColorDrawable) ((View) byPage.getParent()).getBackground()).getColor());
				AppRunner.wordOn(byPage, "페이지 순서");
				AppRunner.wordOn(byPhoto, "사진 순서");
				AppRunner.apart(byPage, byPhoto);
				AppRunner.tap(byPage);
				Activity pages = next(curl, fenralix.app.photobook.PhotoBookPageManageActivity.class);
				AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnClose));
				android.view.ViewGroup grid = pages.findViewById(R.id.dragableGrid);
				until("pages placed", () -> grid.getChildCount() > 0 && pages.findViewById(R.id.layoutMain).isShown());
				assertFalse(pages.findViewById(R.id.txtLoading).isShown());
				AppRunner.onScreen(grid);
				int[] bar = {R.id.btnBack, R.id.btnSave, R.id.btnCancel};
				for (int i = 1; i < bar.length; i++) { // in one row, side by side
					assertEquals(pages.findViewById(bar[0]).getTop(), pages.findViewById(bar[i]).getTop());
					assertTrue(pages.findViewById(bar[i - 1]).getRight() <= pages.findViewById(bar[i]).getLeft());
				}
				AppRunner.tap(pages.findViewById(R.id.btnSave));
				assertEquals(Activity.RESULT_OK, shadowOf(pages).getResultCode());
				assertEquals(grid.getChildCount(), shadowOf(pages).getResultIntent().getIntegerArrayListExtra("REORDER_LIST").size());
				// an inner page's backgrounds (142 dp tiles, three a row): once loaded, in a white box without the loading words, each tile wholly reachable
				AppRunner.tap(curl.findViewById(R.id.btnGoNextPage));
				AppRunner.tap(curl.findViewById(R.id.btnGoNextPage));
				AppRunner.tap(curl.findViewById(R.id.btnSetBackgroundDesign));
				Dialog designs = ShadowDialog.getLatestDialog();
				until("backgrounds loaded", () -> designs.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
				AppRunner.settle();
				assertFalse(designs.findViewById(R.id.txtLoading).isShown());
				assertEquals(0xffffffff, ((android.graphics.drawable.ColorDrawable) ((View) designs.findViewById(R.id.scrollView).getParent()).getBackground()).getColor());
				android.view.ViewGroup tiles = designs.findViewById(R.id.layoutList);
				assertEquals(4, tiles.getChildCount());
				for (int r = 0; r < tiles.getChildCount(); r++) {
					for (int c = 0; c < ((android.view.ViewGroup) tiles.getChildAt(r)).getChildCount(); c++) {
						View tile = ((android.view.ViewGroup) tiles.getChildAt(r)).getChildAt(c);
						AppRunner.onScreen(tile);
						android.graphics.Rect visible = new android.graphics.Rect();
						boolean whole = tile.getGlobalVisibleRect(visible) && visible.width() == tile.getWidth() && visible.height() == tile.getHeight()
								&& visible.right <= tile.getResources().getDisplayMetrics().widthPixels;
						assertTrue("tile " + r + "," + c + " shows only " + visible, whole);
					}
				}
				designs.cancel();
			}
			AppRunner.tap(curl.findViewById(R.id.btnSave));
			toCart(curl);
			fenralix.app.data.PhotoBook book = (fenralix.app.data.PhotoBook) curl.getIntent().getSerializableExtra("PHOTO_BOOK");
			assertEquals("spring days", book.m_sPhotoBookTitle);
			assertEquals(25, book.m_vtPhotoFiles.size());
			assertEquals(code, code.endsWith("8x8") ? 3 : code.contains("soft") ? 7 : 2, book.m_nCoverType);
			// The old book saves its cover picture only: the code has no cart row for it (SavePhotoBook is empty).
			assertTrue(new File(fenralix.app.utils.GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + book.m_nBookNo + ".png").length() > 0);
		}
	}

	/** A theme file the server fails to send (no network) leaves the theme on its detail screen to download again, not shown as on the phone. */
	@Test
	public void themeDetailWithAFailedFileOffersTheDownloadAgain() throws Exception {
		String failed = "/download/photobook0617/spring/xml/10x10_app_spring_page003.xml";
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			TestGallery.picasso();
			MainHomeActivity home = AppRunner.home();
			AppRunner.tap(home.findViewById(R.id.event_button));
			WebViewActivity page = next(home, WebViewActivity.class);
			Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getJavascriptInterface("javascriptAccessor");
			bridge.getClass().getMethod("getClickData", String.class).invoke(bridge, "book_make_hard_8x8");
			Activity themes = next(page, fenralix.app.photobook.PhotoBookThemeMainActivity.class);
			ListView list = themes.findViewById(R.id.layoutList);
			until("themes listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnThemeDetail));
			Activity detail = next(themes, fenralix.app.photobook.PhotoBookThemeDetailActivity.class);
			AppRunner.tap(detail.findViewById(R.id.btnTheme));
			until("download ended", () -> detail.findViewById(R.id.layoutDownload).getVisibility() != View.VISIBLE);
			assertEquals("다운로드", ((android.widget.TextView) detail.findViewById(R.id.btnTheme)).getText().toString());
			assertTrue(detail.findViewById(R.id.btnTheme).isShown());
			assertFalse(detail.findViewById(R.id.btn_DeleteTheme).isShown());
		} finally {
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
	}

	/**
	 * Theme list, theme download, book options, the Instagram photos read with the session an earlier sign-in
	 * stored (the sign-in service can't succeed here: the test stores the token itself, as it sets an order paid), the
	 * photo screen, the book made, cover, pages, cart.
	 */
	@Test
	public void instagramBookFromMainPageToCart() throws Exception {
		TestGallery.add(1, 1600, 1600);
		MainHomeActivity home = AppRunner.home();
		home.getSharedPreferences("fenralix_photo", 0).edit().putString("account_instagram_session", "ig-test-token").commit();
		AppRunner.callPage(home, "getClickData", "instagram_make_hard_8x6");
		Activity themes = next(home, fenralix.app.instagrambook.InstagramBookThemeMainActivity.class);
		ListView list = themes.findViewById(R.id.layoutList);
		until("themes listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme)); // not on the phone yet: downloaded first
		until("theme downloaded", () -> list.getAdapter().getView(0, null, list).findViewById(R.id.btnTheme).getVisibility() == View.VISIBLE);
		// The option screen lists the years up to today's: the device clock shows today (Robolectric's starts in 1970).
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme));
		Activity option = next(themes, fenralix.app.instagrambook.InstagramBookOptionSelectActivity.class);
		instagramYear(option, 0); // 2012.01.01 to 2012.12.31
		Activity login = next(option, fenralix.app.instagram.InstagramLoginActivity.class);
		until("photos read", login::isFinishing);
		shadowOf(option).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Activity first = next(option, fenralix.app.instagrambook.InstagramBookPhotoSelectActivity.class);
		java.util.Set<Object> year2012 = instagramPhotos(first);
		// back to the options: another period, other photos
		AppRunner.tap(first.findViewById(R.id.btnBack));
		Activity option2 = next(first, fenralix.app.instagrambook.InstagramBookOptionSelectActivity.class);
		instagramYear(option2, 1); // 2013.01.01 to 2013.12.31
		Activity select = next(option2, fenralix.app.instagrambook.InstagramBookPhotoSelectActivity.class);
		java.util.Set<Object> year2013 = instagramPhotos(select);
		assertEquals(20, year2012.size());
		assertEquals(20, year2013.size());
		year2013.retainAll(year2012);
		assertTrue(year2013.isEmpty());
		// the photos grid_col_count to a row across the screen, 뒤로 and 다음 in one bar
		android.widget.GridView grid = select.findViewById(R.id.ImageGrid);
		int cols = select.getResources().getInteger(R.integer.grid_col_count);
		View left = grid.getChildAt(0), right = grid.getChildAt(cols - 1);
		AppRunner.apart(left, grid.getChildAt(1));
		assertEquals(left.getTop(), right.getTop());
		assertTrue(right.getRight() > grid.getWidth() * 9 / 10 && grid.getChildAt(cols).getTop() > left.getTop());
		AppRunner.apart(select.findViewById(R.id.btnBack), select.findViewById(R.id.btnNext));
		assertEquals(select.findViewById(R.id.btnBack).getTop(), select.findViewById(R.id.btnNext).getTop());
		// a tapped photo is marked left out, the mark over the whole photo that fills its cell, no other photo marked; a second tap takes it back
		AppRunner.tap(left);
		View mark = left.findViewById(R.id.disImage), photo = left.findViewById(R.id.thumbImage);
		AppRunner.onScreen(mark);
		assertTrue(mark.getWidth() == left.getWidth() && mark.getHeight() == left.getHeight() && photo.getWidth() == left.getWidth() && photo.getHeight() == left.getHeight());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.disImage).getVisibility());
		AppRunner.tap(left);
		assertEquals(View.GONE, mark.getVisibility());
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Activity make = next(select, fenralix.app.instagrambook.InstagramBookMakeProcessActivity.class);
		Activity cover = next(make, fenralix.app.instagrambook.InstagramBookCoverActivity.class);
		idle(500);
		Dialog intro = ShadowDialog.getLatestDialog();
		if (intro != null && intro.isShowing()) intro.dismiss();
		until("cover drawn", () -> ((android.widget.ImageView) cover.findViewById(R.id.imgRightCoverBack)).getDrawable() != null);
		assertFalse("the loading words go with the loading", cover.findViewById(R.id.txtLoading).isShown());
		int paper = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) cover.findViewById(R.id.imgRightCoverBack)).getDrawable()).getBitmap().getPixel(40, 40);
		assertTrue("the cover's background is the theme's paper, not the grey of a missing picture: " + Integer.toHexString(paper), android.graphics.Color.red(paper) != android.graphics.Color.blue(paper));
		((android.widget.EditText) cover.findViewById(R.id.editTitle)).setText("insta days");
		AppRunner.tap(cover.findViewById(R.id.btnChangeTitle));
		idle(500);
		AppRunner.tap(cover.findViewById(R.id.btnNext));
		Activity curl = next(cover, fenralix.app.instagrambook.InstagramBookCurlActivity.class);
		idle(500);
		AppRunner.tap(curl.findViewById(R.id.btnSave));
		CartActivity cart = toCart(curl);
		// cart re-edit: the book's edit button reopens its cover screen, a save replaces its row
		until("cart listed", () -> cart.findViewById(R.id.btnEditBook) != null);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		Activity cover2 = next(cart, fenralix.app.instagrambook.InstagramBookCoverActivity.class);
		until("cover drawn again", () -> ((android.widget.ImageView) cover2.findViewById(R.id.imgRightCoverBack)).getDrawable() != null);
		AppRunner.tap(cover2.findViewById(R.id.btnNext));
		Activity curl2 = next(cover2, fenralix.app.instagrambook.InstagramBookCurlActivity.class);
		idle(500);
		AppRunner.tap(curl2.findViewById(R.id.btnSave));
		toCart(curl2);
		fenralix.app.instagrambook.InstagramBook book = (fenralix.app.instagrambook.InstagramBook) curl.getIntent().getSerializableExtra("instagrambook");
		DbAdapter db = new DbAdapter(home).open();
		assertEquals(1, db.getCartCount());
		fenralix.app.instagrambook.InstagramBook saved = db.getInstagramBookInfo(book.m_nBookNo);
		db.close();
		assertEquals("insta days", saved.m_sPhotoBookTitle);
		assertEquals(20, saved.m_nPhotoCnt);
		assertEquals("spring_days", saved.OriginData.username);
		for (fenralix.app.instagrambook.InstagramPostMediaInfo media : saved.OriginData.mediaList) assertTrue(media.photoDate, media.photoDate.startsWith("2013."));
	}

	/** A photo cropped with the fit view's handle and applied keeps that crop when opened again and applied. */
	@Test
	public void fitPhotoKeepsItsCropWhenOpenedAgain() throws Exception {
		TestGallery.add(1, 2000, 3000); // upright: the fit view's crop, its full width, gets top and bottom handles
		fenralix.app.data.PhotoBookFile photo = new fenralix.app.data.PhotoBookFile();
		photo.m_strFilePath = TestGallery.FILES.get(0).getAbsolutePath();
		photo.m_Width = 2000;
		photo.m_Height = 3000;
		float[] crops = new float[2];
		for (int round = 0; round < 2; round++) {
			Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), fenralix.app.newphotobook.PhotoBookPhotoEditActivity.class)
					.putExtra("PHOTOBOOK_FILE", photo).putExtra("FRAME_WIDTH", 100f).putExtra("FRAME_HEIGHT", 170f)
					.putExtra("MIN_WIDTH", 500).putExtra("MIN_HEIGHT", 500).putExtra("IMAGE_MODE", 0);
			Activity edit = AppRunner.start(open);
			View image = edit.findViewById(R.id.image_view);
			if (round == 0) { // the top handle, drawn at the middle of the crop's top edge, dragged 50 px down
				image.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(image.getWidth(), image.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
				float frameWidth = 100 * Math.min(0.9f * image.getWidth() / 100, 0.9f * image.getHeight() / 170);
				float x = image.getWidth() / 2f, y = (image.getHeight() - frameWidth * 3 / 2) / 2f;
				for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 50}, {android.view.MotionEvent.ACTION_UP, 50}})
					image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], x, y + e[1], 0));
			}
			AppRunner.tap(edit.findViewById(R.id.btn_save));
			photo = (fenralix.app.data.PhotoBookFile) shadowOf(edit).getResultIntent().getSerializableExtra("PHOTOBOOK_FILE");
			crops[round] = photo.mCropTop;
		}
		assertTrue("cropped: " + crops[0], crops[0] > 10);
		assertEquals(crops[0], crops[1], 1f);
	}

	/** Chooses the option screen's whole year at the given place in its list (its first month and day to its last) and makes the book. */
	static void instagramYear(Activity option, int year) throws Exception {
		for (int id : new int[] {R.id.txtStartYear, R.id.txtEndYear}) {
			AppRunner.tap(option.findViewById(id));
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(id == R.id.txtStartYear ? year : 0);
			idle(100);
		}
		AppRunner.tap(option.findViewById(R.id.btnMake));
	}

	/** The ids of the photos the Instagram book's photo screen offers. */
	static java.util.Set<Object> instagramPhotos(Activity select) throws Exception {
		idle(600);
		android.widget.GridView grid = select.findViewById(R.id.ImageGrid);
		java.util.Set<Object> ids = new java.util.HashSet<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(grid.getAdapter().getView(i, null, grid).getTag());
		return ids;
	}
}
