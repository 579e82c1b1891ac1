package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import java.time.Duration;

import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.newcalendar.CalendarDesignSelectActivity;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newcalendar.CalendarEditActivity;
import fenralix.app.newcalendar.CalendarEditLandscapeActivity;
import fenralix.app.newcalendar.CalendarOptionSelectActivity;
import fenralix.app.newcalendar.CalendarSelectImageActivity;

/** The photo calendar 2018 s2, portrait and landscape, from the main page's bridge code to the cart; helpers for the s8 and the old calendar. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobsTest {
	/** The system starts the manifest's providers with the app; Robolectric leaves that to the test. */
	@Before
	public void providers() {
		TestGallery.picasso();
	}

	static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits until the list shows rows, then clicks the view with the id in its first row. */
	static void clickRow(ListView list, int id) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) idle(100);
		assertTrue("list stays empty", list.getAdapter().getCount() > 0);
		AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(id));
	}

	/** The picker shows its help screen the first time; the person closes it. */
	static void closeHelp(Activity picker) {
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertTrue(String.valueOf(next), next == null || next.getComponent().getClassName().endsWith("GalleryHelpActivity"));
	}

	/** The price the last option screen showed for the chosen paper. */
	static String shownPrice;

	/** The bridge code through design, options and photo choice to the editor the app opens. */
	static <T extends Activity> T toEditor(String code, Class<T> editor, boolean viaDetail) throws Exception {
		TestGallery.add(14, 2000, 1500);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", code);
		CalendarDesignSelectActivity select = AppRunner.runUntil(home, CalendarDesignSelectActivity.class, null);
		// the size's designs are listed with their pictures
		android.widget.ImageView picture = (android.widget.ImageView) CardSteps.child(() -> select.findViewById(R.id.layoutList), R.id.imgTheme);
		CardSteps.until("the design's picture", () -> picture.getDrawable() != null);
		AppRunner.onScreen(picture);
		if (viaDetail) { // the design's detail screen, and its use button
			clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnThemeDetail);
			Intent show = shadowOf(select).getNextStartedActivity();
			Activity detail = AppRunner.start(show);
			AppRunner.tap(detail.findViewById(R.id.btnUse));
			shadowOf(select).receiveResult(show, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		} else {
			clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
		}
		CalendarOptionSelectActivity option = AppRunner.runUntil(select, CalendarOptionSelectActivity.class, null);
		AppRunner.wordOn(option.findViewById(R.id.txtSizeSelectTitle), "사이즈"); // with a choice of size (탁상 스탠다드) too
		if (!code.endsWith("_wood")) { // the paper's 선택: matte (a wood calendar's only paper)
			AppRunner.tap(option.findViewById(R.id.imagePaperOption));
			AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.radioButton1));
		}
		android.widget.TextView price = option.findViewById(R.id.txtDiscountPrice);
		AppRunner.onScreen(price); // scrolled to, under the options
		shownPrice = price.getText().toString();
		AppRunner.tap(option.findViewById(R.id.btnMake));
		CalendarSelectImageActivity images = AppRunner.runUntil(option, CalendarSelectImageActivity.class, null);
		idle(2000);
		closeHelp(images);
		CardSteps.tapPhotos(images, TestGallery.FILES.size());
		AppRunner.tap(images.findViewById(R.id.btnNext));
		// fewer photos than frames: the app asks whether to go on to the editor; the person says yes
		Dialog ask = ShadowDialog.getLatestDialog();
		if (ask instanceof ConfirmDlg && AppRunner.showsOn(ask, images)) AppRunner.tap(ask.findViewById(R.id.btnConfirm));
		return AppRunner.runUntil(images, editor, null);
	}

	@Test
	public void photoCalendarPortraitReachesCart() throws Exception {
		CalendarEditActivity edit = toEditor("calendar_make_6x8", CalendarEditActivity.class, false);
		// the editor opens with the auto-edit guide: read, and not to be shown again; the auto-edit button's current-page
		// choice goes over the first page's photos (no face found here, so none is moved) to its completion notice
		Dialog guide = PrintJobs.dialog(fenralix.app.newcalendar.CalendarPhotoAutoEditDlg.class);
		AppRunner.onScreen(guide.findViewById(R.id.txtDescription));
		AppRunner.tap(guide.findViewById(R.id.btnAgainShow));
		assertEquals(1, fenralix.app.utils.Utils.readIntPref(edit, "dicabook_calendar_guide"));
		AppRunner.wordOn(edit.findViewById(R.id.imgFaceAuto), "자동편집");
		AppRunner.tap(edit.findViewById(R.id.imgFaceAuto));
		AppRunner.tap(PrintJobs.dialog(fenralix.app.newcalendar.CalendarPhotoAutoEditDlg.class).findViewById(R.id.btnCurrentPage));
		AppRunner.tap(PrintJobs.dialog(fenralix.app.dialog.PhotoAutoEditCompletionDlg.class).findViewById(R.id.btnConfirm));
		assertEquals(CalendarEditActivity.mPageListTemplate.get(0).mPhotoList.size(), edit.mCurrentAutoEditPhotoIndex);
		for (fenralix.app.newcalendar.NewCalendarFile photo : CalendarEditActivity.mPageListTemplate.get(0).mPhotoList) assertTrue(photo == null || !photo.mIsAutoEdited);
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage)); // 1월
		idle(1000);
		monthPage(edit.viewPager);
		// the change menu's background change, a box under its title; its one 닫기 closes it
		AppRunner.tap(edit.findViewById(R.id.layoutChangeMenu));
		AppRunner.tap(edit.findViewById(R.id.layoutBackgroundChange));
		AppRunner.tap(changeBox(fenralix.app.newcalendar.DlgCalendarBackGroundChange.class, "배경변경"));
		// the change menu's layout change: the person takes the two-photo layout
		AppRunner.tap(edit.findViewById(R.id.layoutChangeMenu));
		AppRunner.tap(edit.findViewById(R.id.layoutLayoutChange));
		AppRunner.tap(pick(fenralix.app.newcalendar.DlgCalendarPortraitLayoutChange.class, 1, 0));
		CardSteps.until("two photo frames", () -> CalendarEditActivity.mPageListTemplate.get(1).mListImageFrame.size() == 2);
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		CartActivity cart = toCart(edit);

		NewCalendarInfo saved = cartCalendar(edit);
		assertEquals(25, saved.m_nProductType);
		assertEquals(1, saved.m_nPaper);
		assertEquals(2027, saved.m_nStartYear);
		assertEquals(14, saved.m_vtPageList.size());
		assertEquals(TestGallery.FILES.get(0).getAbsolutePath(), saved.m_lstPhotoFiles.get(0).get(0).m_strFilePath);
		cover(saved); // the saved cover shows the photo in its own colour, the shadow only along the page's edge

		// the cart's edit button opens the saved calendar in its editor again
		idle(1000);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		CalendarEditActivity again = AppRunner.runUntil(cart, CalendarEditActivity.class, null);
		assertEquals(saved.m_nBookNo, ((NewCalendarInfo) again.getIntent().getSerializableExtra("Calendar")).m_nBookNo);
	}

	@Test
	public void photoCalendarLandscapeReachesCart() throws Exception {
		CalendarEditLandscapeActivity edit = toEditor("calendar_make_8x6", CalendarEditLandscapeActivity.class, true);
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage)); // 1월: a page wider than high, its photo and month grid in place
		idle(1000);
		monthPage(edit.viewPager);
		View page = CardSteps.shownPage(edit.viewPager);
		assertTrue(page.getWidth() + "x" + page.getHeight(), page.getWidth() > page.getHeight());
		// the layout change offers the size's month layouts by photo count; the person takes the two-photo one
		AppRunner.tap(edit.findViewById(R.id.btnLayout));
		View two = pick(fenralix.app.newcalendar.DlgCalendarLayoutChange.class, 1, 0);
		changeBox(fenralix.app.newcalendar.DlgCalendarLayoutChange.class, null);
		AppRunner.tap(two);
		CardSteps.until("two photo frames", () -> CalendarEditLandscapeActivity.mPageListTemplate.get(1).mListImageFrame.size() == 2);
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		toCart(edit);

		NewCalendarInfo saved = landscapeInCart(edit, 21);
		assertEquals(26, saved.m_vtPageList.size());
	}

	@Test
	public void woodCalendarChangesBackgroundToCart() throws Exception {
		CalendarEditLandscapeActivity edit = toEditor("calendar_make_8x4_wood", CalendarEditLandscapeActivity.class, false);
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage)); // 1월
		idle(1000);
		// 배경변경 offers the size's second background; the person takes it, and the page shows it (its corner, as a frame
		// of the screen shows it: a drawn frame brings the pager to its page)
		java.util.function.IntSupplier corner = () -> { CardSteps.drawn(edit.getWindow().getDecorView()); return CardSteps.drawn(CardSteps.shownPage(edit.viewPager)).getPixel(2, 2); };
		int before = corner.getAsInt();
		AppRunner.tap(edit.findViewById(R.id.btnBackgroundChange));
		AppRunner.tap(pick(fenralix.app.newcalendar.DlgCalendarBackGroundChange.class, -1, 1));
		CardSteps.until("the second background", () -> CalendarEditLandscapeActivity.mPageListTemplate.get(1).backgroundXml.equals("bg2_land.xml"));
		CardSteps.until("the page shows it", () -> corner.getAsInt() != before);
		monthPage(edit.viewPager);
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		CartActivity cart = toCart(edit);

		landscapeInCart(edit, 28);
		// the cart row charges what the option screen showed: the wood desk calendar's 15,900원
		assertEquals("15,900원", shownPrice);
		CardSteps.until("the cart row", () -> cart.findViewById(R.id.txtPriceValue) != null);
		assertEquals(shownPrice, ((android.widget.TextView) cart.findViewById(R.id.txtPriceValue)).getText().toString());
	}

	@Test
	public void schedulerCalendarReachesCart() throws Exception {
		CalendarEditLandscapeActivity edit = toEditor("calendar_make_11x8S", CalendarEditLandscapeActivity.class, false);
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage)); // 1월, the page shown with its photo and grid
		idle(1000);
		monthPage(edit.viewPager);
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		toCart(edit);

		landscapeInCart(edit, 32); // the 11x8S scheduler
	}

	@Test
	public void leavingTheMakingScreenOpensNoEditor() throws Exception {
		fenralix.app.newcalendar.CalendarMakeProductActivity make = toEditor("calendar_make_6x8", fenralix.app.newcalendar.CalendarMakeProductActivity.class, false);
		make.onBackPressed(); // 상품만들기를 취소하고 디자인 선택으로: 예
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
		assertEquals(CalendarDesignSelectActivity.class.getName(), shadowOf(make).getNextStartedActivity().getComponent().getClassName());
		AppRunner.settle();
		assertEquals(null, shadowOf(make).getNextStartedActivity());
	}

	/** A layout file the server fails to send takes the calendar back to its design list, not on to the photos. */
	@Test
	public void updateWithAFailedFileGoesBackToDesigns() throws Exception {
		String failed = "/download/2018_carlendar_s2/layout/lay_month2.xml";
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			MainHomeActivity home = AppRunner.home();
			AppRunner.callPage(home, "getClickData", "calendar_make_6x8");
			CalendarDesignSelectActivity select = AppRunner.runUntil(home, CalendarDesignSelectActivity.class, null);
			clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
			CalendarOptionSelectActivity option = AppRunner.runUntil(select, CalendarOptionSelectActivity.class, null);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			assertEquals(25, AppRunner.runUntil(option, CalendarDesignSelectActivity.class, null).getIntent().getIntExtra("Product", 0));
		} finally {
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
	}

	/** A font the server fails to send (no network) is not kept: the text screen keeps its font, and the font is not stored as one on the phone. */
	@Test
	public void textFontThatFailsToDownloadIsNotKept() throws Exception {
		AppRunner.home();
		AppRunner.settle(); // the start's own font check has ended
		String list = "/download/font/font.xml", failed = "/download/font/ttf/testfont.ttf";
		stubs.server.ShopServer.route(list, r -> stubs.server.ShopServer.text(200, "text/xml", "<?xml version=\"1.0\"?><fontlist><font><id>7</id><name>Test</name><path>testfont</path><version>1</version><size>0.3</size></font></fontlist>"));
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			Activity text = AppRunner.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), fenralix.app.newcalendar.InputTextActivity2.class));
			android.widget.TextView font = text.findViewById(R.id.txtFontName);
			CardSteps.until("fonts listed", () -> font.getText().length() > 0);
			AppRunner.tap(font);
			ViewGroup rows = CardSteps.dialogWith(R.id.radioGroup).findViewById(R.id.radioGroup);
			AppRunner.tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.radioFont));
			AppRunner.tap(CardSteps.dialogWith(R.id.btnConfirm).findViewById(R.id.btnConfirm));
			AppRunner.settle();
			assertEquals("나눔고딕", font.getText().toString());
			fenralix.app.db.FontDbAdapter fonts = new fenralix.app.db.FontDbAdapter(text);
			fonts.open();
			assertFalse(fonts.getLocalFontList().stream().anyMatch(f -> f.path.equals("testfont")));
			fonts.close();
		} finally {
			stubs.server.ShopServer.ROUTES.remove(list);
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
	}

	/** Clicks the row of the option dialog now showing whose tag is the value. */
	static void choose(int value) throws Exception {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg != null && dlg.isShowing());
		ViewGroup rows = dlg.findViewById(R.id.radioGroup);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Integer.valueOf(value).equals(rows.getChildAt(i).getTag())) {
				AppRunner.tap(rows.getChildAt(i));
				idle(200);
				return;
			}
		}
		throw new AssertionError("no option " + value);
	}

	/** The change dialog of the class now showing, once it lists more than one choice: after a tap on its tab (or -1), the thumbnail at the index. */
	static View pick(Class<? extends Dialog> type, int tab, int index) throws Exception {
		Dialog dlg = PrintJobs.dialog(type);
		ViewGroup tabs = dlg.findViewById(R.id.layoutTop), list = dlg.findViewById(R.id.layoutList);
		CardSteps.until("choices", () -> tabs.getChildCount() > 1 || thumbnails(list).getChildCount() > 1);
		if (tab >= 0) AppRunner.tap(tabs.getChildAt(tab));
		View item = ((ViewGroup) thumbnails(list).getChildAt(index)).getChildAt(0);
		AppRunner.onScreen(item);
		assertTrue("the dialog hides its choice", item.getGlobalVisibleRect(new android.graphics.Rect()));
		return item;
	}

	/** The change dialog of the class now showing, loaded: a white box, its title (if it has one) and tabs above its thumbnails, its loading words gone, and one 닫기, on the control that closes it (returned). */
	static View changeBox(Class<? extends Dialog> type, String title) throws Exception {
		Dialog dlg = PrintJobs.dialog(type);
		ViewGroup list = dlg.findViewById(R.id.layoutList), tabs = dlg.findViewById(R.id.layoutTop);
		CardSteps.until("choices", () -> thumbnails(list).getChildCount() > 0);
		View first = thumbnails(list).getChildAt(0);
		View box = ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue("a white box", box.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) box.getBackground()).getColor() == 0xffffffff);
		assertFalse("the loading words stay", dlg.findViewById(R.id.txtLoading).isShown());
		java.util.ArrayList<View> closes = new java.util.ArrayList<>();
		box.findViewsWithText(closes, "닫기", View.FIND_VIEWS_WITH_TEXT);
		closes.removeIf(v -> !v.isShown());
		assertEquals("one 닫기", 1, closes.size());
		View close = dlg.findViewById(R.id.imageClose) != null && dlg.findViewById(R.id.imageClose).isShown() ? dlg.findViewById(R.id.imageClose) : dlg.findViewById(R.id.btnClose);
		AppRunner.wordOn(close, "닫기");
		AppRunner.onScreen(first);
		int[] at = new int[2], top = new int[2];
		first.getLocationOnScreen(at);
		for (View head : new View[] {title == null ? null : dlg.findViewById(R.id.txtTitle), tabs.isShown() ? tabs.getChildAt(0) : null}) {
			if (head == null) continue;
			AppRunner.apart(head, close);
			head.getLocationOnScreen(top);
			assertTrue("above the thumbnails", top[1] + head.getHeight() <= at[1]);
		}
		if (title != null) AppRunner.wordOn(dlg.findViewById(R.id.txtTitle), title);
		return close;
	}

	/** The list's first row of thumbnails (the background dialog also opens rows for the pages' items that it leaves out). */
	static ViewGroup thumbnails(ViewGroup list) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((ViewGroup) list.getChildAt(i)).getChildCount() > 0) return (ViewGroup) list.getChildAt(i);
		return new android.widget.LinearLayout(list.getContext());
	}

	/** Waits for the editor's saved-to-cart notice, answers it with its cart button and follows to the cart. */
	static CartActivity toCart(Activity edit) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		Dialog dlg = null;
		while (System.currentTimeMillis() < end && (dlg = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CartConfirmDlg && AppRunner.showsOn(d, edit)).findFirst().orElse(null)) == null) idle(100);
		assertTrue("no cart notice", dlg != null);
		AppRunner.tap(dlg.findViewById(R.id.btnCart));
		return AppRunner.runUntil(edit, CartActivity.class, null);
	}

	/** The page the editor shows, drawn: the photo over the page's background, and the month grid (imvIcon) on the page. */
	static void monthPage(androidx.viewpager.widget.ViewPager pager) {
		View page = CardSteps.shownPage(pager), grid = page.findViewById(R.id.imvIcon);
		AppRunner.onScreen(grid);
		int[] p = new int[2], g = new int[2];
		page.getLocationOnScreen(p);
		grid.getLocationOnScreen(g);
		assertTrue(new android.graphics.Rect(p[0], p[1], p[0] + page.getWidth(), p[1] + page.getHeight()).contains(new android.graphics.Rect(g[0], g[1], g[0] + grid.getWidth(), g[1] + grid.getHeight())));
		CardSteps.photoColourAt(CardSteps.drawn(page), 0.5f, 0.3f);
	}

	/** The saved cover picture shows the first photo in its own colour within the page. */
	static void cover(NewCalendarInfo saved) {
		CardSteps.photoAt(fenralix.app.utils.GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.3f);
	}

	/** The one cart row, read back as the cart reads it. */
	/** The one calendar in the cart: its product, its saved cover with the photo, and its saved picture wider than high. */
	static NewCalendarInfo landscapeInCart(Activity edit, int type) {
		NewCalendarInfo saved = cartCalendar(edit);
		assertEquals(type, saved.m_nProductType);
		cover(saved);
		android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(fenralix.app.utils.GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + saved.m_nBookNo + ".png");
		assertTrue("saved " + picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() > picture.getHeight());
		return saved;
	}

	static NewCalendarInfo cartCalendar(Activity a) {
		DbAdapter db = new DbAdapter(a);
		db.open();
		try {
			assertEquals(1, db.getCartCount());
			return db.getNewCalendarInfo(db.getCartList().get(0).photobookidx);
		} finally {
			db.close();
		}
	}
}
