package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPage;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/** The dica, pro, simple, old dica and kids books, from the main page's bridge code to the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DicaBookJobsTest {
	static final int W = 3000, H = 2000;

	@Before
	public void photos() throws Exception {
		TestGallery.add(4, W, H);
	}

	static void until(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The list's row at the position, scrolled to and laid out as the list shows it. */
	static View shown(android.widget.AbsListView list, int position) throws Exception {
		list.setSelection(position);
		until("row " + position + " laid out", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Answers the latest dialog through its own button with the given id. */
	static void answer(int buttonId) {
		Dialog d = ShadowDialog.getLatestDialog();
		AppRunner.tap(d.findViewById(buttonId));
	}

	/** The cart's rows as the cart reads them. */
	static List<CartInfo> cart(Activity a) {
		DbAdapter db = new DbAdapter(a);
		db.open();
		try {
			return db.getCartList();
		} finally {
			db.close();
		}
	}

	@Test
	public void dicaBookFromBridgeToCart() throws Exception {
		for (int cover : new int[] {R.id.layoutCoverHard, R.id.layoutCoverLeather}) { // 8x8 hard, then 8x8 leather (블랙)
			MainHomeActivity home = AppRunner.home();
			AppRunner.callPage(home, "getClickData", "dicabook_make_8x8");
			Activity option = chooseDesign(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.DicaBookOptionSelectActivity.class);
			AppRunner.tap(option.findViewById(cover));
			readable(option);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			Activity images = AppRunner.runUntil(option, fenralix.app.dicabook.DicaBookSelectImageActivity.class, null);
			choosePhotos(images);
			Activity edit = AppRunner.runUntil(images, fenralix.app.dicabook.DicaBookEditActivity.class, null);
			AppRunner.wordOn(edit.findViewById(R.id.imgFaceAuto), "자동편집");
			if (cover == R.id.layoutCoverHard) {
				CardSteps.photoColourAt(innerPageSeen(edit), 0.25f, 0.5f); // the inner page's photo under its page shadow
				innerPageTools(edit);
				CardSteps.photoAt(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + assertDicaBook(edit, toCart(edit, 10), 1).m_nBookNo + ".png", 0.5f, 0.5f); // the saved cover shows the cover's photo
				DbAdapter db = new DbAdapter(edit);
				db.open();
				db.deleteCartInfo(cart(edit).get(0));
				db.close();
				continue;
			}
			// the editor's cover and the saved one are the black leather
			assertEquals(0x202020, rgb(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) edit.findViewById(R.id.imvBg)).getDrawable()).getBitmap(), 0.75f, 0.5f));
			DicaBookInfo book = assertDicaBook(edit, toCart(edit, 10), 2);
			assertEquals(0x202020, rgb(android.graphics.BitmapFactory.decodeFile(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + book.m_nBookNo + ".png"), 0.75f, 0.5f));
		}
	}

	/** The inner page's tools: the layout dialog, titled, offers the two-photo page's layouts; the background and design dialogs' choices told apart. */
	static void innerPageTools(Activity edit) throws Exception {
		AppRunner.wordOn(edit.findViewById(R.id.btnBackgroundChange), "배경");
		AppRunner.tap(edit.findViewById(R.id.btnLayout));
		Dialog layouts = CardSteps.dialogWith(R.id.layoutTop);
		ViewGroup list = layouts.findViewById(R.id.layoutList);
		until("layouts", () -> list.getChildCount() > 0);
		AppRunner.wordOn(layouts.findViewById(R.id.txtTitle), "레이아웃변경");
		assertEquals(2, ((ViewGroup) list.getChildAt(0)).getChildCount());
		layouts.dismiss();
		AppRunner.tap(edit.findViewById(R.id.btnBackgroundChange));
		ViewGroup backgrounds = CardSteps.dialogWith(R.id.layoutTop).findViewById(R.id.layoutList);
		until("backgrounds", () -> backgrounds.getChildCount() > 0);
		int tiles = 0;
		for (int i = 0; i < backgrounds.getChildCount(); i++) tiles += ((ViewGroup) backgrounds.getChildAt(i)).getChildCount();
		assertEquals("two backgrounds", 2, tiles);
		ShadowDialog.getLatestDialog().dismiss();
		AppRunner.tap(edit.findViewById(R.id.btnDesign));
		ViewGroup designs = CardSteps.dialogWith(R.id.layoutTop).findViewById(R.id.layoutList);
		until("designs", () -> designs.getChildCount() > 1);
		ViewGroup row = null; // the first design's first row of pages
		for (int i = 0; row == null; i++) if (designs.getChildAt(i) instanceof LinearLayout && ((ViewGroup) designs.getChildAt(i)).getChildCount() > 1) row = (ViewGroup) designs.getChildAt(i);
		int[] tile = new int[2];
		int stub = rgb(android.graphics.BitmapFactory.decodeResource(edit.getResources(), R.drawable.stub), 0.5f, 0.5f); // shown till a page's own picture arrives
		for (int i = 0; i < 2; i++) {
			android.widget.ImageView picture = (android.widget.ImageView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
			until("the design's page picture", () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && rgb(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap(), 0.5f, 0.5f) != stub);
			tile[i] = rgb(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap(), 0.5f, 0.5f);
		}
		assertTrue("the design's pages told apart", tile[0] != tile[1]);
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** The option screen's 만들기 reads white on its navy. */
	static void readable(Activity option) {
		AppRunner.onScreen(option.findViewById(R.id.btnMake));
		assertEquals(android.graphics.Color.WHITE, ((android.widget.Button) option.findViewById(R.id.btnMake)).getCurrentTextColor());
	}

	/** The cart row holds the book of the given product with the gallery's photos in it. */
	static DicaBookInfo assertDicaBook(Activity a, CartInfo row, int product) {
		DbAdapter db = new DbAdapter(a);
		db.open();
		fenralix.app.dicabook.DicaBookInfo book = db.getDicaBookInfo(row.photobookidx);
		db.close();
		int photos = 0;
		for (List<fenralix.app.dicabook.DicaBookFile> page : book.m_lstPhotoFiles) for (Object f : page) if (f != null) photos++;
		assertEquals("the gallery's photos are in the book", TestGallery.FILES.size(), photos);
		assertEquals(product, book.m_nProductType);
		return book;
	}

	/** A saved selection that starts with an Instagram photo, whose list is not loaded yet: the phone's photos after it still come back. */
	@Test
	public void savedSelectionRestoresPastAnUnloadedSnsPhoto() throws Exception {
		MainHomeActivity home = AppRunner.home();
		ArrayList<fenralix.app.data.PhotoImageContents.SelThumb> saved = new ArrayList<>();
		for (long id : new long[] {7, 100, 101}) {
			fenralix.app.data.PhotoImageContents.SelThumb t = new fenralix.app.data.PhotoImageContents.SelThumb();
			t.Type = id == 7 ? 4 : 0; // 4: Instagram
			t.ThumbIds = id;
			saved.add(t);
		}
		fenralix.app.db.PhotoSelectedDbAdapter db = new fenralix.app.db.PhotoSelectedDbAdapter(home);
		db.open();
		db.UpdatePhotoSelectedInfo(saved, 10);
		db.close();
		AppRunner.callPage(home, "getClickData", "dicabook_make_8x8");
		Activity option = chooseDesign(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.DicaBookOptionSelectActivity.class);
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity images = AppRunner.runUntil(option, fenralix.app.dicabook.DicaBookSelectImageActivity.class, null);
		until("gallery listed", () -> images.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
		answer(R.id.btnConfirm); // "choose the earlier selection again?"
		assertEquals(2, fenralix.app.data.PhotoImageContents.selectedThumbIds.size());
	}

	@Test
	public void proBookFromBridgeToCart() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "makeprobook_14x11");
		Activity option = chooseDesign(home, fenralix.app.dicabook.probook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.probook.DicaBookOptionSelectActivity.class);
		until("options", () -> option.findViewById(R.id.txtPage) != null && ((android.widget.TextView) option.findViewById(R.id.txtPage)).getText().length() > 0);
		readable(option);
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity images = AppRunner.runUntil(option, fenralix.app.dicabook.probook.DicaBookSelectImageActivity.class, null);
		choosePhotos(images);
		Activity edit = AppRunner.runUntil(images, fenralix.app.dicabook.DicaBookEditActivity.class, null);
		// the bar's book title and the two page titles read apart
		AppRunner.apart(edit.findViewById(R.id.txtDetailTitle), edit.findViewById(R.id.txtLeftPageTitle));
		AppRunner.apart(edit.findViewById(R.id.txtLeftPageTitle), edit.findViewById(R.id.txtRightPageTitle));
		// 저장 in the bar above the pages, not at the end of the tools; the tools each in a word of their own
		int[] bar = new int[2], pages = new int[2];
		edit.findViewById(R.id.btnSave).getLocationOnScreen(bar);
		edit.findViewById(R.id.viewpager).getLocationOnScreen(pages);
		assertTrue(bar[1] < pages[1]);
		PhotoBookJobsTest.toolWords(edit);
		AppRunner.tap(edit.findViewById(R.id.btnLayout)); // the cover's leather, copper plate, its place and tooling
		until("cover colours", () -> ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutLeathers)).getChildCount() == 2);
		Dialog cover = ShadowDialog.getLatestDialog();
		AppRunner.tap(((ViewGroup) cover.findViewById(R.id.layoutLeathers)).getChildAt(1));
		ViewGroup plates = (ViewGroup) ((ViewGroup) cover.findViewById(R.id.layoutList)).getChildAt(0);
		AppRunner.tap(plates.getChildAt(1));
		// 골드 and 실버 told apart by their colour
		int[] plate = new int[2];
		for (int i = 0; i < 2; i++) {
			android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) plates.getChildAt(i)).getDrawable()).getBitmap();
			plate[i] = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
		assertTrue(Integer.toHexString(plate[0]) + " " + Integer.toHexString(plate[1]), plate[0] != plate[1]);
		AppRunner.tap(cover.findViewById(R.id.btnChangeCopperPos));
		AppRunner.tap(((ViewGroup) cover.findViewById(R.id.layoutTooling)).getChildAt(1));
		// the dialog's preview: the chosen leather (brown), the silver plate's stamp bottom right
		android.graphics.Bitmap preview = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) cover.findViewById(R.id.imgCover)).getDrawable()).getBitmap();
		assertEquals(0x7b4a2a, rgb(preview, 0.5f, 0.5f));
		assertEquals(0xa8aeb5, rgb(preview, 0.8f, 0.8f));
		AppRunner.onScreen(cover.findViewById(R.id.txtCoverColor));
		answer(R.id.btn_apply);
		// the editor's cover and the saved one are the chosen leather (brown), the saved one with its silver plate bottom right
		assertEquals(0x7b4a2a, rgb(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) edit.findViewById(R.id.imvBg)).getDrawable()).getBitmap(), 0.5f, 0.5f));
		// an inner page (2, 3): its layouts and its backgrounds listed
		android.widget.TextView left = edit.findViewById(R.id.txtLeftPageTitle);
		until("the inner page 2, 3", () -> {
			if (left.getText().toString().equals("2페이지")) return true;
			AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
			return false;
		});
		for (int tool : new int[] {R.id.btnLayout, R.id.btnBackgroundChange}) {
			AppRunner.tap(edit.findViewById(tool));
			Dialog d = CardSteps.dialogWith(R.id.layoutList);
			ViewGroup rows = d.findViewById(R.id.layoutList); // a row for every third item the code looks at, a tile in those it takes
			until("listed", () -> {
				for (int r = 0; r < rows.getChildCount(); r++) if (((ViewGroup) rows.getChildAt(r)).getChildCount() > 0) return true;
				return false;
			});
			AppRunner.tap(d.findViewById(R.id.btnClose));
		}
		DicaBookInfo book = assertDicaBook(edit, toCart(edit, 10), 22);
		assertEquals("브라운 brown 실버 2 라인", book.m_sLeatherName + " " + book.m_sLeatherCode + " " + book.m_sLeatherCopper_Name + " " + book.m_sLeatherCopper_Pos + " " + book.m_sLeatherTooling_Name);
		android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + book.m_nBookNo + ".png");
		assertEquals(0x7b4a2a, rgb(saved, 0.5f, 0.5f));
		assertEquals(0xa8aeb5, rgb(saved, 0.8f, 0.9f));
	}

	/** A kept choice of photos whose Instagram photo isn't listed (Instagram not opened since) still gives back its phone photos. */
	@Test
	public void keptPhotosComeBackPastAnUnlistedInstagramPhoto() throws Exception {
		for (int book = 0; book < 2; book++) { // the pro book (its choice kept as 34), then the simple book (33)
			boolean pro = book == 0;
			MainHomeActivity home = AppRunner.home();
			ArrayList<fenralix.app.data.PhotoImageContents.SelThumb> kept = new ArrayList<>();
			for (long id : new long[] {-1, 100, 101}) { // Instagram's first photo, then two of the phone's
				fenralix.app.data.PhotoImageContents.SelThumb t = new fenralix.app.data.PhotoImageContents.SelThumb();
				t.Type = id < 0 ? 4 : 0;
				t.ThumbIds = Math.max(id, 0);
				kept.add(t);
			}
			fenralix.app.db.PhotoSelectedDbAdapter db = new fenralix.app.db.PhotoSelectedDbAdapter(home);
			db.open();
			db.UpdatePhotoSelectedInfo(kept, pro ? 34 : 33);
			db.close();
			fenralix.app.data.PhotoImageContents.selectedThumbIds.clear();
			AppRunner.callPage(home, "getClickData", pro ? "makeprobook_14x11" : "simplebook_make");
			Activity option = pro
					? chooseDesign(home, fenralix.app.dicabook.probook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.probook.DicaBookOptionSelectActivity.class)
					: chooseDesign(home, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.simplebook.DicaBookOptionSelectActivity.class);
			until("options", () -> ((android.widget.TextView) option.findViewById(R.id.txtPage)).getText().length() > 0);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			Class<? extends Activity> imagesType = pro ? fenralix.app.dicabook.probook.DicaBookSelectImageActivity.class : fenralix.app.dicabook.simplebook.DicaBookSelectImageActivity.class;
			Activity images = AppRunner.runUntil(option, imagesType, null);
			until("gallery listed", () -> images.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
			answer(R.id.btnConfirm); // "take the photos chosen before?"
			until("the phone's photos back", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.size() == 2);
		}
	}

	/** The editor's first inner page, gone to with 다음, as its page view draws it (the page shadow over it). */
	static android.graphics.Bitmap innerPageSeen(Activity edit) {
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
		View page = ((androidx.fragment.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView().findViewById(R.id.lyContainer);
		return CardSteps.drawn(page);
	}

	/** The colour (RGB) of the picture at (fx, fy) of its size. */
	static int rgb(android.graphics.Bitmap b, float fx, float fy) {
		return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy)) & 0xFFFFFF;
	}

	@Test
	public void simpleBookFromBridgeToCart() throws Exception {
		for (int choice : new int[] {1, 3}) { // 18, then 22 pages
			MainHomeActivity home = AppRunner.home();
			AppRunner.callPage(home, "getClickData", "simplebook_make");
			Activity option = chooseDesign(home, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.simplebook.DicaBookOptionSelectActivity.class);
			// simple books are soft-covered only (no "^H" or "^L" simple-book product): the option screen offers no other cover
			for (int cover : new int[] {R.id.layoutCoverHard, R.id.layoutCoverLeather}) org.junit.Assert.assertFalse(option.findViewById(cover).isShown());
			AppRunner.tap(option.findViewById(R.id.txtPage));
			CalendarJobsTest.choose(choice);
			String price = ((android.widget.TextView) option.findViewById(R.id.txtDiscountPrice)).getText().toString();
			readable(option);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			Activity images = AppRunner.runUntil(option, fenralix.app.dicabook.simplebook.DicaBookSelectImageActivity.class, null);
			choosePhotos(images);
			Activity edit = AppRunner.runUntil(images, fenralix.app.dicabook.DicaBookEditActivity.class, null);
			CardSteps.photoColourAt(innerPageSeen(edit), 0.25f, 0.5f); // the inner page's photo under its page shadow
			if (choice == 1) { // the inner page's layouts under their title, those of its three photos shown
				AppRunner.tap(edit.findViewById(R.id.btnLayout));
				Dialog layouts = PrintJobs.dialog(fenralix.app.dicabook.simplebook.DlgSimpleBookLayoutChange.class);
				until("layouts listed", () -> ((ViewGroup) layouts.findViewById(R.id.layoutList)).getChildCount() > 0);
				AppRunner.wordOn(layouts.findViewById(R.id.txtTitle), "레이아웃");
				AppRunner.tap(layouts.findViewById(R.id.btnClose));
			}
			CartInfo row = toCart(edit, 10);
			CardSteps.photoAt(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + assertDicaBook(edit, row, 18).m_nBookNo + ".png", 0.5f, 0.5f); // the saved cover shows the cover's photo
			assertEquals("the cart charges the option screen's price", price, cartPrice);
			DbAdapter db = new DbAdapter(edit);
			db.open();
			assertEquals(16 + choice * 2, db.getDicaBookInfo(row.photobookidx).m_nPageCnt);
			db.deleteCartInfo(row);
			db.close();
		}
	}

	/** A layout file the server fails to send takes the simple book back to its design list, not on to the photos. */
	@Test
	public void simpleBookUpdateWithAFailedFileGoesBackToDesigns() throws Exception {
		String failed = "/download/simplebook_v2/layout/simple_layout_page2.xml";
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			MainHomeActivity home = AppRunner.home();
			AppRunner.callPage(home, "getClickData", "simplebook_make");
			Activity option = chooseDesign(home, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.simplebook.DicaBookOptionSelectActivity.class);
			until("options", () -> ((android.widget.TextView) option.findViewById(R.id.txtPage)).getText().length() > 0);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			Activity designs = AppRunner.runUntil(option, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class, null);
			assertEquals(18, designs.getIntent().getIntExtra("Product", 0));
		} finally {
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
	}

	@Test
	public void kidsBookFromDeeplinkToCart() throws Exception {
		Activity edit = kidsBookEditor();
		CartInfo row = toCart(edit, 11);
		DbAdapter db = new DbAdapter(edit);
		db.open();
		fenralix.app.kidsgom.KidsBookInfo book = db.getKidsBookInfo(row.photobookidx);
		db.close();
		assertEquals("하늘", book.m_sWriter);
		assertEquals(23, book.m_vtPhotoFiles.size()); // the child's profile and the 22 posts
	}

	/** A kids book cover's decoration drawn above the photos, its picture in the kids book's deco folder, shows on the saved cover. */
	@Test
	public void kidsBookCoverDrawsItsHighDecoration() throws Exception {
		Activity edit = kidsBookEditor();
		fenralix.app.kidsgom.KidsBookPageTemplate cover = fenralix.app.kidsgom.KidsBookEditActivity.mPageListTemplate.get(0);
		String icon = "<image src=\"res:icon\" id=\"deco_high\" filename=\"kids_deco.png\" x=\"600\" y=\"100\" width=\"300\" height=\"300\"/>";
		cover.mListDecoIconFrame.add(cover.new IconFrame(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(icon))).getDocumentElement()));
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(android.graphics.Color.RED);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(GlobalConst.KIDSBOOK_DECO_PATH + "kids_deco.png")) {
			red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		CartInfo row = toCart(edit, 11);
		DbAdapter db = new DbAdapter(edit);
		db.open();
		fenralix.app.kidsgom.KidsBookInfo book = db.getKidsBookInfo(row.photobookidx);
		db.close();
		android.graphics.Bitmap front = android.graphics.BitmapFactory.decodeFile(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + book.m_nBookNo + ".png");
		assertEquals("the cover's decoration", android.graphics.Color.RED, front.getPixel(front.getWidth() / 2, front.getHeight() / 2));
	}

	/** The kids book's editor made again by the system (a turn of the phone) on its second page: it comes back, and that page shows its own template. */
	@Test
	public void kidsBookEditorRecreated() throws Exception {
		Activity edit = kidsBookEditor();
		org.robolectric.android.controller.ActivityController<fenralix.app.kidsgom.KidsBookEditActivity> again = org.robolectric.Robolectric.buildActivity(fenralix.app.kidsgom.KidsBookEditActivity.class, edit.getIntent()).setup();
		AppRunner.tap(again.get().findViewById(R.id.btnGoNextPage));
		again.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fenralix.app.kidsgom.KidsBookPageFragment page = (fenralix.app.kidsgom.KidsBookPageFragment) again.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		assertTrue(page.mPageTemplate == fenralix.app.kidsgom.KidsBookEditActivity.mPageListTemplate.get(1));
		assertEquals(1, again.get().viewPager.getCurrentItem());
	}

	/** The kids book's link, its design and option, and 22 of the first child's 24 posts, on to the editor. */
	static Activity kidsBookEditor() throws Exception {
		MainHomeActivity home = openLink("fenralix://kidsgom?key=KIDSGOM-DEMO-1");
		String page = shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(page, page.contains("/service/menu/kidsbook.asp"));
		AppRunner.callPage(home, "getClickData", "kidsbook_make_hard_8x8");
		Activity option = chooseDesign(home, fenralix.app.kidsgom.KidsBookDesignSelectActivity.class, fenralix.app.kidsgom.KidsBookOptionSelectActivity.class);
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity posts = AppRunner.runUntil(option, fenralix.app.kidsgom.KidsBookPhotoSelectActivity.class, null);
		android.widget.GridView grid = posts.findViewById(R.id.ImageGrid);
		assertEquals("the first child's posts in the period: 1 answer, 23 works (not the sibling's, not last year's)", 24, grid.getAdapter().getCount());
		for (int i = 0; i < 22; i++) {
			AppRunner.tap(shown(grid, i));
		}
		AppRunner.tap(posts.findViewById(R.id.btnNext));
		return AppRunner.runUntil(posts, fenralix.app.kidsgom.KidsBookEditActivity.class, null);
	}

	/** The old book's "글쓰기" cancelled on the text screen leaves its page without the new text box. */
	@Test
	public void oldDicaBookTextCancelledAddsNoTextBox() throws Exception {
		MainHomeActivity home = AppRunner.home();
		oldBookInCart(home);
		Activity edit = oldBookEditor(home);
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
		List<?> texts = fenralix.app.olddicabook.DicaBookEditActivity.mPageListTemplate.get(1).mListTextFrame;
		int before = texts.size();
		AppRunner.tap(edit.findViewById(R.id.btnTextWrite));
		answer(R.id.imageClose); // the text guide closed
		android.content.Intent asked = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals(before, texts.size());
	}

	/** The old book's editor made again by the system (a turn of the phone) draws its pages again. */
	@Test
	public void oldDicaBookEditorRecreated() throws Exception {
		MainHomeActivity home = AppRunner.home();
		oldBookInCart(home);
		Activity edit = oldBookEditor(home);
		org.robolectric.android.controller.ActivityController<fenralix.app.olddicabook.DicaBookEditActivity> again = org.robolectric.Robolectric.buildActivity(fenralix.app.olddicabook.DicaBookEditActivity.class, edit.getIntent()).setup();
		AppRunner.tap(again.get().findViewById(R.id.btnGoNextPage));
		again.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fenralix.app.olddicabook.DicaBookPageFragment page = (fenralix.app.olddicabook.DicaBookPageFragment) again.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		assertTrue(page.mPageTemplate == fenralix.app.olddicabook.DicaBookEditActivity.mPageListTemplate.get(1));
	}

	/** The old book's make screen made again by the system (a turn of the phone) while it builds the book from the cart: the editor opens once, from the screen made again. */
	@Test
	public void oldDicaBookMakeScreenRecreatedOpensTheEditorOnce() throws Exception {
		MainHomeActivity home = AppRunner.home();
		oldBookInCart(home);
		AppRunner.tap(home.findViewById(R.id.cart_button));
		CartActivity cart = AppRunner.runUntil(home, CartActivity.class, null);
		until("the book's row", () -> cart.findViewById(R.id.btnEditBook) != null);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		org.robolectric.android.controller.ActivityController<fenralix.app.olddicabook.DicaBookMakeProductActivity> make = org.robolectric.Robolectric.buildActivity(fenralix.app.olddicabook.DicaBookMakeProductActivity.class, Goods.started(cart, fenralix.app.olddicabook.DicaBookMakeProductActivity.class)).setup();
		java.lang.reflect.Field task = fenralix.app.olddicabook.DicaBookMakeProductActivity.class.getDeclaredField("makeProduce");
		task.setAccessible(true);
		android.os.AsyncTask<?, ?, ?> first = (android.os.AsyncTask<?, ?, ?>) task.get(make.get());
		make.recreate();
		android.os.AsyncTask<?, ?, ?> again = (android.os.AsyncTask<?, ?, ?>) task.get(make.get());
		int[] editors = {0};
		until("both makes done", () -> {
			android.content.Intent i;
			while ((i = shadowOf(home).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(fenralix.app.olddicabook.DicaBookEditActivity.class.getName())) editors[0]++;
			return first.getStatus() == android.os.AsyncTask.Status.FINISHED && again.getStatus() == android.os.AsyncTask.Status.FINISHED;
		});
		assertEquals(1, editors[0]);
	}

	/** A page given a seven-photo layout opens the layout dialog again on the one group for six or more photos, its layouts alone listed: the old book's, the new one's, the simple book's. */
	@Test
	public void sevenPhotoPageOpensOneLayoutGroup() throws Exception {
		StringBuilder frames = new StringBuilder();
		for (int i = 0; i < 7; i++)
			frames.append("<imageFrame x=\"").append(20 + i * 140).append("\" y=\"40\" width=\"120\" height=\"420\" publogapp=\"").append(i < 4 ? "왼쪽사진" : "오른쪽사진").append("\"/>");
		byte[] seven = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><publog><book><page width=\"1000\" height=\"500\">" + frames + "</page></book></publog>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		String[][] books = { // the book's layout list, its sizes, a layout of it, the seven-photo one and where the app fetches that
				{"/download/dicabook/layout_s5/layout_s5.xml", "8x8_6x6", "old_layout_page.xml", "old_layout_seven.xml", null},
				{"/download/dicabook_v2/layout.asp", "8x8_6x6", "layout_page.xml", "layout_page_seven.xml", "/download/dicabook_v2/layout/"},
				{"/download/simplebook_v2/layout.asp", "4x6_5x7_B5_A4", "simple_layout_page.xml", "simple_layout_seven.xml", "/download/simplebook_v2/layout/"}};
		List<String> routed = new ArrayList<>();
		for (String[] book : books) {
			StringBuilder groups = new StringBuilder();
			for (int g = 1; g <= 7; g++)
				groups.append("<group name=\"사진 ").append(g).append("장\" display=\"on\" type=\"page\" size=\"").append(book[1]).append("\"><item type=\"page\" xml=\"")
						.append(book[g == 7 ? 3 : 2]).append("\" thumb=\"t").append(g).append(".jpg\"/></group>");
			byte[] list = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><layout><version>1</version><size>1.0</size>" + groups + "</layout>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
			stubs.server.ShopServer.route(book[0], r -> new stubs.server.ShopServer.Answer(200, "text/xml", list));
			routed.add(book[0]);
			if (book[4] == null) continue;
			stubs.server.ShopServer.route(book[4] + book[3], r -> new stubs.server.ShopServer.Answer(200, "text/xml", seven));
			routed.add(book[4] + book[3]);
		}
		try {
			MainHomeActivity home = AppRunner.home();
			oldBookInCart(home);
			java.nio.file.Files.write(java.nio.file.Paths.get(GlobalConst.DICABOOK_LAYOUT_PATH_OLD + books[0][3]), seven); // as the earlier version left it
			Activity old = oldBookEditor(home);
			AppRunner.tap(old.findViewById(R.id.btnGoNextPage));
			sevenPhotoLayoutOpensOneGroup(old, () -> fenralix.app.olddicabook.DicaBookEditActivity.mPageListTemplate.get(1).mListImageFrame.size());
			for (boolean simple : new boolean[] {false, true}) {
				home = AppRunner.home();
				AppRunner.callPage(home, "getClickData", simple ? "simplebook_make" : "dicabook_make_8x8");
				Activity option = simple
						? chooseDesign(home, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.simplebook.DicaBookOptionSelectActivity.class)
						: chooseDesign(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.DicaBookOptionSelectActivity.class);
				if (simple) until("options", () -> ((android.widget.TextView) option.findViewById(R.id.txtPage)).getText().length() > 0);
				AppRunner.tap(option.findViewById(R.id.btnMake));
				Activity images = simple
						? AppRunner.runUntil(option, fenralix.app.dicabook.simplebook.DicaBookSelectImageActivity.class, null)
						: AppRunner.runUntil(option, fenralix.app.dicabook.DicaBookSelectImageActivity.class, null);
				choosePhotos(images);
				Activity edit = AppRunner.runUntil(images, fenralix.app.dicabook.DicaBookEditActivity.class, null);
				AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
				sevenPhotoLayoutOpensOneGroup(edit, () -> fenralix.app.dicabook.DicaBookEditActivity.mPageListTemplate.get(1).mListImageFrame.size());
			}
		} finally {
			for (String path : routed) stubs.server.ShopServer.ROUTES.remove(path);
		}
	}

	/** A layout tapped while its file still downloads, then the dialog closed, leaves the page's layout as it was. */
	@Test
	public void layoutDialogClosedWhileItsFileDownloadsKeepsThePage() throws Exception {
		StringBuilder groups = new StringBuilder();
		for (int g = 1; g <= 6; g++)
			groups.append("<group name=\"사진 ").append(g).append("장\" display=\"on\" type=\"page\" size=\"8x8_6x6\"><item type=\"page\" xml=\"layout_late.xml\" thumb=\"t.jpg\"/></group>");
		byte[] list = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><layout><version>1</version><size>1.0</size>" + groups + "</layout>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] late = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><publog><book><page width=\"1000\" height=\"500\"><imageFrame x=\"40\" y=\"40\" width=\"920\" height=\"420\"/></page></book></publog>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		try {
			MainHomeActivity home = AppRunner.home();
			AppRunner.callPage(home, "getClickData", "dicabook_make_8x8");
			Activity option = chooseDesign(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.DicaBookOptionSelectActivity.class);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			Activity images = AppRunner.runUntil(option, fenralix.app.dicabook.DicaBookSelectImageActivity.class, null);
			choosePhotos(images);
			Activity edit = AppRunner.runUntil(images, fenralix.app.dicabook.DicaBookEditActivity.class, null);
			AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
			String before = fenralix.app.dicabook.DicaBookEditActivity.mPageListTemplate.get(1).layoutXml;
			// the dialog's list, its layout answered only once the dialog is closed
			stubs.server.ShopServer.route("/download/dicabook_v2/layout.asp", r -> new stubs.server.ShopServer.Answer(200, "text/xml", list));
			stubs.server.ShopServer.route("/download/dicabook_v2/layout/layout_late.xml", r -> {
				held.await();
				return new stubs.server.ShopServer.Answer(200, "text/xml", late);
			});
			AppRunner.tap(edit.findViewById(R.id.btnLayout));
			Dialog layouts = CardSteps.dialogWith(R.id.layoutTop);
			ViewGroup listed = layouts.findViewById(R.id.layoutList);
			until("the layouts listed", () -> listed.getChildCount() > 0);
			AppRunner.tap(((ViewGroup) ((ViewGroup) listed.getChildAt(0)).getChildAt(0)).getChildAt(0));
			AppRunner.tap(layouts.findViewById(R.id.btnClose));
			until("closed", () -> !layouts.isShowing());
			assertEquals(before, fenralix.app.dicabook.DicaBookEditActivity.mPageListTemplate.get(1).layoutXml);
		} finally {
			held.countDown();
			stubs.server.ShopServer.ROUTES.remove("/download/dicabook_v2/layout.asp");
			stubs.server.ShopServer.ROUTES.remove("/download/dicabook_v2/layout/layout_late.xml");
		}
	}

	/** Takes the seventh group's layout for the editor's page, then opens the layout dialog again: only the sixth group (six or more photos) is chosen and listed. */
	static void sevenPhotoLayoutOpensOneGroup(Activity edit, java.util.function.IntSupplier frames) throws Exception {
		AppRunner.tap(edit.findViewById(R.id.btnLayout));
		Dialog first = CardSteps.dialogWith(R.id.layoutTop);
		ViewGroup tabs = first.findViewById(R.id.layoutTop), list = first.findViewById(R.id.layoutList);
		until("seven groups", () -> tabs.getChildCount() == 7 && list.getChildCount() > 0);
		AppRunner.tap(tabs.getChildAt(6));
		AppRunner.tap(((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0));
		until("the seven-photo layout taken", () -> !first.isShowing() && frames.getAsInt() == 7);
		AppRunner.tap(edit.findViewById(R.id.btnLayout));
		Dialog again = CardSteps.dialogWith(R.id.layoutTop);
		ViewGroup chosen = again.findViewById(R.id.layoutTop), listed = again.findViewById(R.id.layoutList);
		until("the layouts listed", () -> again.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
		List<Integer> marked = new ArrayList<>();
		for (int i = 0; i < chosen.getChildCount(); i++)
			if (chosen.getChildAt(i).findViewById(R.id.layoutSelect).getVisibility() == View.VISIBLE) marked.add(i);
		assertEquals(java.util.Collections.singletonList(5), marked);
		assertEquals("the sixth group's one layout", 1, listed.getChildCount());
		AppRunner.tap(again.findViewById(R.id.btnClose));
	}

	/** What an earlier version of the app left on the phone: its s5 design files and a version 1 book in the cart. */
	static DicaBookInfo oldBookInCart(MainHomeActivity home) throws Exception {
		String server = Utils.getServer(home);
		for (String f : new String[] {"old_bg_page.xml", "old_bg_cover.xml"})
			Utils.downloadFile(server + GlobalConst.SERVER_DICABOOK_SBACK_DIRECTORY_OLD + f, GlobalConst.DICABOOK_BACKGROUND_PATH_OLD + f);
		for (String f : new String[] {"old_layout_page.xml", "old_layout_cover.xml"})
			Utils.downloadFile(server + GlobalConst.SERVER_DICABOOK_SLAYOUT_DIRECTORY_OLD + f, GlobalConst.DICABOOK_LAYOUT_PATH_OLD + f);
		DicaBookInfo old = new DicaBookInfo();
		old.m_nVersion = 1;
		old.m_nProductType = 1;
		old.m_Design = new fenralix.app.olddicabook.DicaBookDesignServerXML(home, 1).mAllServerDesignInfos.get(0);
		old.m_sDesign_BookContent = old.m_Design.book_content;
		old.initDicaBook(home, true);
		int n = 0;
		for (DicaBookPage page : old.m_vtPageList) {
			ArrayList<DicaBookFile> files = new ArrayList<>();
			for (int i = 0; i < (page.mPageType == 1 ? 1 : 2); i++) {
				DicaBookFile f = new DicaBookFile();
				f.m_strFilePath = TestGallery.FILES.get(n++ % TestGallery.FILES.size()).getAbsolutePath();
				f.m_Width = W;
				f.m_Height = H;
				files.add(f);
			}
			page.mPhotoList.clear();
			page.mPhotoList.addAll(files);
			old.m_lstPhotoFiles.add(files);
		}
		DbAdapter db = new DbAdapter(home);
		db.open();
		db.addDicaBookCart(old);
		db.close();
		return old;
	}

	/** The book's editor, opened from its row in the cart. */
	static Activity oldBookEditor(MainHomeActivity home) throws Exception {
		AppRunner.tap(home.findViewById(R.id.cart_button));
		CartActivity cart = AppRunner.runUntil(home, CartActivity.class, null);
		until("the book's row", () -> cart.findViewById(R.id.btnEditBook) != null);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		return AppRunner.runUntil(cart, fenralix.app.olddicabook.DicaBookEditActivity.class, null);
	}

	@Test
	public void oldDicaBookReEditedFromCart() throws Exception {
		MainHomeActivity home = AppRunner.home();
		DicaBookInfo old = oldBookInCart(home);
		DbAdapter db = new DbAdapter(home);
		Activity edit = oldBookEditor(home);
		for (int id : new int[] {R.id.btnSave, R.id.btnGoNextPage, R.id.txtRightPageTitle}) // above the page, not off screen in the tool strip
			assertTrue(edit.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
		AppRunner.wordOn(edit.findViewById(R.id.btnPhotoChange), "사진 변경");
		AppRunner.wordOn(edit.findViewById(R.id.btnBackgroundChange), "배경");
		// the first inner page's background dialog offers each design's own background, and the one taken is the page's
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
		AppRunner.tap(edit.findViewById(R.id.btnBackgroundChange));
		Dialog backgrounds = ShadowDialog.getLatestDialog();
		ViewGroup rows = backgrounds.findViewById(R.id.layoutList);
		List<View> tiles = new ArrayList<>();
		until("the backgrounds listed", () -> {
			tiles.clear();
			for (int r = 0; r < rows.getChildCount(); r++)
				for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++) tiles.add(((ViewGroup) rows.getChildAt(r)).getChildAt(c));
			return tiles.size() == 2;
		});
		AppRunner.tap(((ViewGroup) tiles.get(1)).getChildAt(0));
		until("the background taken", () -> !backgrounds.isShowing());
		assertEquals("old_bg_page_travel.xml", fenralix.app.olddicabook.DicaBookEditActivity.mPageListTemplate.get(1).backgroundXml);
		CartInfo row = toCart(edit, 10);
		db.open();
		DicaBookInfo saved = db.getDicaBookInfo(row.photobookidx);
		db.close();
		assertEquals(1, saved.m_nVersion);
		assertEquals(old.m_nBookNo, saved.m_nBookNo);
		assertEquals(old.m_vtPageList.size(), saved.m_vtPageList.size());
	}

	/** An earlier version's book, its decoration left in the old deco folder alone, draws that decoration on its page and on its cover. */
	@Test
	public void oldBookDecorationDrawnFromTheOldFolder() throws Exception {
		MainHomeActivity home = AppRunner.home();
		DicaBookInfo old = oldBookInCart(home);
		String icon = "<image src=\"res:icon\" id=\"layout_deco_high\" filename=\"old_deco.png\" x=\"600\" y=\"100\" width=\"300\" height=\"300\"/></page>";
		for (String f : new String[] {"old_layout_page.xml", "old_layout_cover.xml"}) {
			java.nio.file.Path path = java.nio.file.Paths.get(GlobalConst.DICABOOK_LAYOUT_PATH_OLD + f);
			java.nio.file.Files.write(path, new String(java.nio.file.Files.readAllBytes(path), "UTF-8").replace("</page>", icon).getBytes("UTF-8"));
		}
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(android.graphics.Color.RED);
		new java.io.File(GlobalConst.DICABOOK_DECO_PATH_OLD).mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(GlobalConst.DICABOOK_DECO_PATH_OLD + "old_deco.png")) {
			red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		oldBookEditor(home);
		List<fenralix.app.dicabook.DicaBookPageTemplate> pages = fenralix.app.olddicabook.DicaBookEditActivity.mPageListTemplate;
		android.graphics.Bitmap page = fenralix.app.utils.GlobalFunction.getDicaBookPage(home, old, pages.get(1), pages.get(0), 2f);
		assertEquals("the page's decoration", android.graphics.Color.RED, page.getPixel(page.getWidth() * 3 / 4, page.getHeight() / 2));
		android.graphics.Bitmap cover = fenralix.app.utils.GlobalFunction.getDicaBookCoverPage(home, old, pages.get(0), 2f); // its front half
		assertEquals("the cover's decoration", android.graphics.Color.RED, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
	}

	/** A photo cropped with the fit view's handle and applied keeps that crop when opened again and applied. */
	@Test
	public void fitPhotoKeepsItsCropWhenOpenedAgain() throws Exception {
		TestGallery.add(1, H, W); // upright: the fit view's crop, its full width, gets top and bottom handles
		DicaBookFile photo = new DicaBookFile();
		photo.m_strFilePath = TestGallery.FILES.get(0).getAbsolutePath();
		photo.m_Width = H;
		photo.m_Height = W;
		float[] crops = new float[2];
		for (int round = 0; round < 2; round++) {
			android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), fenralix.app.dicabook.DicaBookPhotoEditActivity.class)
					.putExtra("DICABOOK_FILE", photo).putExtra("FRAME_WIDTH", 100f).putExtra("FRAME_HEIGHT", 170f)
					.putExtra("MIN_WIDTH", 500).putExtra("MIN_HEIGHT", 500).putExtra("IMAGE_MODE", 0);
			Activity edit = AppRunner.start(open);
			View image = edit.findViewById(R.id.image_view);
			if (round == 0) { // the top handle, drawn at the middle of the crop's top edge, dragged 50 px down
				image.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(image.getWidth(), image.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
				float frameWidth = 100 * Math.min(0.9f * image.getWidth() / 100, 0.9f * image.getHeight() / 170);
				float x = image.getWidth() / 2f, y = (image.getHeight() - frameWidth * W / H) / 2f;
				for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 50}, {android.view.MotionEvent.ACTION_UP, 50}})
					image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], x, y + e[1], 0));
			}
			AppRunner.tap(edit.findViewById(R.id.btn_save));
			photo = (DicaBookFile) shadowOf(edit).getResultIntent().getSerializableExtra("DICABOOK_FILE");
			crops[round] = photo.mCropTop;
		}
		assertTrue("cropped: " + crops[0], crops[0] > 10);
		assertEquals(crops[0], crops[1], 1f);
	}

	/** The app started by a link (the launcher with the permissions it asks for granted), up to its main screen. */
	static MainHomeActivity openLink(String uri) throws Exception {
		AppRunner.server();
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(app, LogoActivity.class.getName());
		return AppRunner.runUntil(AppRunner.start(link), MainHomeActivity.class, null);
	}

	/** Takes the first design of the design list the app opened, and returns the option screen it leads to. */
	static <T extends Activity> T chooseDesign(Activity from, Class<? extends Activity> selectType, Class<T> optionType) throws Exception {
		Activity select = AppRunner.runUntil(from, selectType, null);
		ListView list = select.findViewById(R.id.layoutList);
		until("design list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int[] at = new int[2]; // the designs take the screen down to its foot, no stray buttons under them
		list.getLocationOnScreen(at);
		assertTrue(at[1] + list.getHeight() > list.getResources().getDisplayMetrics().heightPixels * 9 / 10);
		AppRunner.tap(shown(list, 0).findViewById(R.id.btnTheme));
		return AppRunner.runUntil(select, optionType, null);
	}

	/** Waits for the photo choice screen to list the gallery, takes all its photos and goes on to the editor. */
	static void choosePhotos(Activity images) throws Exception {
		until("gallery listed", () -> images.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
		CardSteps.tapPhotos(images, TestGallery.FILES.size());
		until("photos chosen", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.size() == TestGallery.FILES.size());
		AppRunner.tap(images.findViewById(R.id.btnNext));
		Dialog notFull = ShadowDialog.getLatestDialog();
		if (AppRunner.showsOn(notFull, images) && notFull.findViewById(R.id.btnConfirm) != null) {
			answer(R.id.btnConfirm); // "not every frame has a photo: go on?"
		}
	}

	static String cartPrice;

	/** Saves from the editor, takes the saved dialog's cart button and checks the cart row and the cart screen. */
	static CartInfo toCart(Activity edit, int cartType) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		until("saved", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btnCart) != null);
		answer(R.id.btnCart);
		CartActivity cartScreen = AppRunner.runUntil(edit, CartActivity.class, null);
		List<CartInfo> rows = cart(edit);
		assertEquals(1, rows.size());
		assertEquals(cartType, rows.get(0).type);
		until("the cart's row", () -> cartScreen.findViewById(R.id.txtPriceValue) != null);
		String price = cartPrice = ((android.widget.TextView) cartScreen.findViewById(R.id.txtPriceValue)).getText().toString();
		assertTrue("priced from the start-up price list: " + price, price.matches("[1-9][0-9,]*원"));
		return rows.get(0);
	}
}
