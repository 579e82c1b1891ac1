package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.CalendarSettingDlg;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_OptionSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_SelectImageActivity;
import fenralix.app.newcalendar.CalendarEditActivity;
import fenralix.app.newcalendar.CalendarEditLandscapeActivity;

/** The calendars, from the main page's bridge code through their screens to the cart. */
/** The s8 calendar, from the main page's bridge code through its option dialogs and the shared editor to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarS8JobTest {
	@Before
	public void providers() {
		TestGallery.picasso();
	}

	@Test
	public void s8CalendarWithItsOptionsReachesCart() throws Exception {
		TestGallery.add(14, 2000, 1500);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "calendar_s8_make_6x8");
		CalendarS8_DesignSelectActivity select = AppRunner.runUntil(home, CalendarS8_DesignSelectActivity.class, null);
		AppRunner.wordOn(select.findViewById(R.id.btnInformation), "상품안내");
		// the design's 선택하기, white words on a dark control
		View use = CardSteps.child(() -> select.findViewById(R.id.layoutList), R.id.btnTheme);
		AppRunner.onScreen(use);
		int[] at = new int[2];
		use.getLocationInWindow(at);
		assertTrue(android.graphics.Color.luminance(CardSteps.drawn(select.getWindow().getDecorView()).getPixel(at[0] + use.getWidth() / 2, at[1] + use.getHeight() / 5)) < 0.5f);
		CalendarJobsTest.clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
		CalendarS8_OptionSelectActivity option = AppRunner.runUntil(select, CalendarS8_OptionSelectActivity.class, null);
		CalendarJobsTest.idle(1500);
		assertFalse("one size: its 선택 hides with its shape", option.findViewById(R.id.imageSizeOption).isShown());
		AppRunner.tap(option.findViewById(R.id.txtStartYearMonth));
		CalendarJobsTest.choose(0); // start December 2026
		AppRunner.tap(option.findViewById(R.id.txtPage));
		CalendarJobsTest.choose(13); // 13 months
		assertEquals("13개월", ((TextView) option.findViewById(R.id.txtPage)).getText().toString());
		// a month past twelve adds the config's page price once per inc months
		assertEquals("13,900원", ((TextView) option.findViewById(R.id.txtDiscountPrice)).getText().toString());
		AppRunner.tap(option.findViewById(R.id.txtForm));
		CalendarJobsTest.choose(0); // calendar form: used
		AppRunner.tap(option.findViewById(R.id.btnMake));
		CalendarEditActivity edit = toEditor(option, CalendarEditActivity.class);
		CalendarJobsTest.idle(1000);
		assertTrue("the cover's 배경 takes a touch", edit.findViewById(R.id.btnBackgroundChange).isClickable());
		AppRunner.wordOn(edit.findViewById(R.id.imgFaceAuto), "자동편집");
		assertTrue(CardSteps.shownPage(edit.viewPager).getHeight() > CardSteps.shownPage(edit.viewPager).getWidth()); // a portrait page
		// the change menu's layout change on 1월: the person takes the two-photo layout
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
		AppRunner.tap(edit.findViewById(R.id.layoutChangeMenu));
		AppRunner.tap(edit.findViewById(R.id.layoutLayoutChange));
		View two = CalendarJobsTest.pick(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarPortraitLayoutChange_S8.class, 1, 0);
		CalendarJobsTest.changeBox(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarPortraitLayoutChange_S8.class, null);
		AppRunner.tap(two);
		CardSteps.until("two photo frames", () -> CalendarEditActivity.mPageListTemplate.get(1).mListImageFrame.size() == 2);
		// the editor's settings: calendar form off, applied to the pages in place
		AppRunner.tap(edit.findViewById(R.id.btnSetting));
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting instanceof CalendarSettingDlg);
		AppRunner.tap(setting.findViewById(R.id.btnFormOff));
		AppRunner.tap(setting.findViewById(R.id.btnApply));
		CalendarJobsTest.idle(500);
		assertFalse(CalendarEditActivity.mPageListTemplate.get(1).isForm);
		edit.viewPager.setCurrentItem(CalendarEditActivity.mPageListTemplate.size() - 1); // the yearly page
		CalendarJobsTest.idle(500);
		assertTrue("the yearly page's 쓰기 takes a touch", edit.findViewById(R.id.btnTextWrite).isClickable());
		// saving pages without a form asks first; the person saves to the cart
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		Dialog ask2 = ShadowDialog.getLatestDialog();
		assertTrue(ask2 instanceof ConfirmDlg && ask2.isShowing());
		AppRunner.tap(ask2.findViewById(R.id.btnConfirm));
		CartActivity cart = CalendarJobsTest.toCart(edit);

		NewCalendarInfo saved = CalendarJobsTest.cartCalendar(edit);
		assertEquals("S8", saved.m_nProductVersion);
		assertEquals(25, saved.m_nProductType);
		assertEquals(0, saved.m_nIsForm);
		assertEquals(2026, saved.m_nStartYear);
		assertEquals(12, saved.m_nStartMonth);
		assertEquals(2027, saved.m_nCoverYear); // started after June: named after the next year
		assertEquals(13900, saved.m_nDiscountPrice);
		assertEquals(28, saved.m_vtPageList.size()); // cover, 13 months of two pages, last page
		CalendarJobsTest.cover(saved);

		CalendarJobsTest.idle(1000);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook)); // re-edit goes through the s8 update screen
		CalendarEditActivity again = AppRunner.runUntil(cart, CalendarEditActivity.class, null);
		assertEquals(28, CalendarEditActivity.mPageListTemplate.size());
	}

	@Test
	public void s8LandscapeCalendarReachesCart() throws Exception {
		TestGallery.add(14, 2000, 1500);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "calendar_s8_make_8x6");
		CalendarS8_DesignSelectActivity select = AppRunner.runUntil(home, CalendarS8_DesignSelectActivity.class, null);
		CalendarJobsTest.clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
		CalendarS8_OptionSelectActivity option = AppRunner.runUntil(select, CalendarS8_OptionSelectActivity.class, null);
		CalendarJobsTest.idle(1500);
		AppRunner.wordOn(option.findViewById(R.id.txtSizeSelectTitle), "사이즈");
		AppRunner.tap(option.findViewById(R.id.imageSizeOption)); // the size's 선택: the family's second size, 11x8D
		AppRunner.tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup)).getChildAt(1).findViewById(R.id.radioPaper));
		assertEquals("29.4x21cm", ((TextView) option.findViewById(R.id.txtSizeCm)).getText().toString());
		AppRunner.tap(option.findViewById(R.id.btnMake));
		CalendarEditLandscapeActivity edit = toEditor(option, CalendarEditLandscapeActivity.class);
		AppRunner.wordOn(edit.findViewById(R.id.imgFaceAuto), "자동편집");
		AppRunner.tap(edit.findViewById(R.id.btnGoNextPage)); // 1월: a page wider than high, its photo and month grid in place
		CalendarJobsTest.idle(1000);
		CalendarJobsTest.monthPage(edit.viewPager);
		View page = CardSteps.shownPage(edit.viewPager);
		assertTrue(page.getWidth() + "x" + page.getHeight(), page.getWidth() > page.getHeight());
		// the change dialogs offer the size's other backgrounds and grids for a month page; the person takes the second of each
		fenralix.app.newcalendar.NewCalPageTemplate month = CalendarEditLandscapeActivity.mPageListTemplate.get(1);
		AppRunner.tap(edit.findViewById(R.id.btnBackgroundChange));
		View background = CalendarJobsTest.pick(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8.class, 1, 1);
		CalendarJobsTest.changeBox(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8.class, "배경변경");
		ViewGroup tabs = PrintJobs.dialog(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8.class).findViewById(R.id.layoutTop); // the design's tab and the backgrounds' read apart
		assertFalse(((TextView) tabs.getChildAt(0).findViewById(R.id.txtCategoryName)).getText().toString().equals(((TextView) tabs.getChildAt(1).findViewById(R.id.txtCategoryName)).getText().toString()));
		AppRunner.tap(background);
		CardSteps.until("the second background", () -> month.backgroundXml.equals("bg2_land.xml"));
		AppRunner.tap(edit.findViewById(R.id.btnGridChange));
		View grid = CalendarJobsTest.pick(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarGridChange_S8.class, -1, 1);
		CalendarJobsTest.changeBox(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarGridChange_S8.class, "달력폼 변경");
		AppRunner.tap(grid);
		CardSteps.until("the second grid", () -> month.mListGridFrame.get(0).filename.equals("gridicon_b_202701A.png"));
		// the design change, a box under its title; its 닫기 closes it
		AppRunner.tap(edit.findViewById(R.id.btnDesign));
		AppRunner.tap(CalendarJobsTest.changeBox(fenralix.app.newcalendar.newcalendar_s8.DlgCalendarDesignChange_S8.class, "디자인변경"));
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		CalendarJobsTest.toCart(edit);

		NewCalendarInfo saved = CalendarJobsTest.landscapeInCart(edit, 22); // the 11x8D desk calendar
		assertEquals("11x8D", saved.m_nProductSize);
		assertEquals(26, saved.m_vtPageList.size()); // cover, 12 months of two pages, last page
	}

	@Test
	public void s8WallAndWoodSizesReachCart() throws Exception {
		// each size the main page's codes map to lists its design with its picture, prices it and opens the editor of its direction
		TestGallery.add(14, 2000, 1500);
		String[] codes = { "calendar_s8_make_11x8W", "calendar_s8_make_11x16_wood", "calendar_s8_make_11x8S" }, sizes = { "11x8L", "11x16W", "11x8S" }, prices = { "12,900원", "15,900원", "12,900원" };
		java.util.List<Class<? extends android.app.Activity>> editors = java.util.Arrays.asList(CalendarEditLandscapeActivity.class, CalendarEditActivity.class, CalendarEditLandscapeActivity.class);
		int[] types = { 23, 29, 32 }, pages = { 26, 14, 14 };
		for (int n = 0; n < codes.length; n++) {
			CalendarS8_DesignSelectActivity select = CardSteps.next(CardSteps.page(codes[n]), CalendarS8_DesignSelectActivity.class);
			android.widget.ImageView picture = (android.widget.ImageView) CardSteps.child(() -> select.findViewById(R.id.layoutList), R.id.imgTheme);
			CardSteps.until("the design's picture", () -> picture.getDrawable() != null);
			AppRunner.onScreen(picture);
			AppRunner.tap(CardSteps.child(() -> select.findViewById(R.id.layoutList), R.id.btnTheme));
			CalendarS8_OptionSelectActivity option = AppRunner.runUntil(select, CalendarS8_OptionSelectActivity.class, null);
			CalendarJobsTest.idle(1500);
			AppRunner.onScreen(option.findViewById(R.id.txtDiscountPrice));
			assertEquals(prices[n], ((TextView) option.findViewById(R.id.txtDiscountPrice)).getText().toString());
			AppRunner.tap(option.findViewById(R.id.btnMake));
			android.app.Activity edit = toEditor(option, editors.get(n));
			CalendarJobsTest.idle(1000);
			AppRunner.onScreen(edit.findViewById(R.id.lyContainer)); // the page shows, with its size
			assertEquals(3, java.util.stream.IntStream.of(R.id.btnPhotoChange, R.id.btnLayout, R.id.btnBackgroundChange).mapToObj(id -> ((TextView) edit.findViewById(id)).getText().toString()).distinct().count()); // the tools named apart
			AppRunner.tap(edit.findViewById(R.id.btnSave));
			CalendarJobsTest.toCart(edit);

			assertEquals(n + 1, CardSteps.cart().size());
			fenralix.app.db.DbAdapter db = new fenralix.app.db.DbAdapter(edit);
			db.open();
			NewCalendarInfo saved = db.getNewCalendarInfo(db.getCartList().get(n).photobookidx);
			db.close();
			assertEquals(sizes[n], saved.m_nProductSize);
			assertEquals(types[n], saved.m_nProductType);
			assertEquals(pages[n], saved.m_vtPageList.size()); // cover, 12 months of two pages (wood wall, scheduler: one), last page
			CalendarJobsTest.cover(saved);
			android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeFile(fenralix.app.utils.GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + saved.m_nBookNo + ".png");
			assertEquals("saved " + shot.getWidth() + "x" + shot.getHeight(), n != 1, shot.getWidth() > shot.getHeight()); // 11x8L and 11x8S landscape, 11x16W portrait
		}
	}

	@Test
	public void s8FirstSizeInTheListIsTaken() throws Exception {
		// the two-tier wall calendar (11x8L) offers its family's sizes; the person takes the first, 8x6
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "calendar_s8_make_11x8W");
		CalendarS8_DesignSelectActivity select = AppRunner.runUntil(home, CalendarS8_DesignSelectActivity.class, null);
		CalendarJobsTest.clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
		CalendarS8_OptionSelectActivity option = AppRunner.runUntil(select, CalendarS8_OptionSelectActivity.class, null);
		CalendarJobsTest.idle(1500);
		AppRunner.tap(option.findViewById(R.id.imageSizeOption));
		AppRunner.tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup)).getChildAt(0).findViewById(R.id.radioPaper));
		assertEquals("탁상 스탠다드", ((TextView) option.findViewById(R.id.txtProductType)).getText().toString());
	}

	/** A layout file the server fails to send takes the s8 calendar back to its design list, not on to the photos. */
	@Test
	public void s8UpdateWithAFailedFileGoesBackToDesigns() throws Exception {
		String failed = "/download/calendar_s9/layout/lay_month2.xml";
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			MainHomeActivity home = AppRunner.home();
			AppRunner.callPage(home, "getClickData", "calendar_s8_make_6x8");
			CalendarS8_DesignSelectActivity select = AppRunner.runUntil(home, CalendarS8_DesignSelectActivity.class, null);
			CalendarJobsTest.clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
			CalendarS8_OptionSelectActivity option = AppRunner.runUntil(select, CalendarS8_OptionSelectActivity.class, null);
			CalendarJobsTest.idle(1500);
			AppRunner.tap(option.findViewById(R.id.btnMake));
			assertEquals(25, AppRunner.runUntil(option, CalendarS8_DesignSelectActivity.class, null).getIntent().getIntExtra("Product", 0));
		} finally {
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
	}

	/** After 만들기: the photo picker, its help closed, every gallery photo chosen, 다음 (its notice answered), to the editor. */
	static <T extends android.app.Activity> T toEditor(android.app.Activity option, Class<T> editor) throws Exception {
		CalendarS8_SelectImageActivity images = AppRunner.runUntil(option, CalendarS8_SelectImageActivity.class, null);
		CalendarJobsTest.idle(2000);
		CalendarJobsTest.closeHelp(images);
		CardSteps.tapPhotos(images, TestGallery.FILES.size());
		AppRunner.tap(images.findViewById(R.id.btnNext));
		Dialog ask = ShadowDialog.getLatestDialog();
		if (ask instanceof ConfirmDlg && AppRunner.showsOn(ask, images)) AppRunner.tap(ask.findViewById(R.id.btnConfirm));
		return AppRunner.runUntil(images, editor, null);
	}
}
