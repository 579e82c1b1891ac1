package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import fenralix.app.calendar.CalPhotoSelectMainActivity;
import fenralix.app.calendar.CalendarCoverActivity;
import fenralix.app.calendar.CalendarCurlActivity;
import fenralix.app.calendar.CalendarSelectLargeActivity;
import fenralix.app.calendar.DlgCalendarUpdate;
import fenralix.app.data.CalendarInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.download.CalendarServerXML;

/** The calendars, from the main page's bridge code through their screens to the cart. */
/** The old calendar, from a legacy code on a shop web page through saved calendars, cover and curl editor to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldCalendarJobTest {
	@Before
	public void providers() {
		TestGallery.picasso();
	}

	@Test
	public void oldCalendarFromLegacyCodeReachesCart() throws Exception {
		TestGallery.add(16, 2000, 1500);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "callFenralixAppMsg", "event", "");
		WebViewActivity web = AppRunner.runUntil(home, WebViewActivity.class, null);
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("javascriptAccessor");
		bridge.getClass().getMethod("getClickData", String.class).invoke(bridge, "calendar_make");
		CalendarSelectLargeActivity large = AppRunner.runUntil(web, CalendarSelectLargeActivity.class, null);
		CalendarJobsTest.idle(500);
		AppRunner.tap(large.findViewById(R.id.btnGoEdit)); // the first item: a new calendar
		Intent pick = shadowOf(large).getNextStartedActivity();
		CalPhotoSelectMainActivity photos = (CalPhotoSelectMainActivity) AppRunner.start(pick);
		CalendarJobsTest.idle(2000);
		AppRunner.tap(((ViewGroup) photos.findViewById(R.id.layoutList)).getChildAt(0)); // the camera folder
		AppRunner.tap(photos.findViewById(R.id.btnAllSelect));
		CalendarJobsTest.idle(500);
		// the photos grid_col_count to a row across the screen; the chosen ones a strip of small thumbnails below it
		android.widget.GridView grid = photos.findViewById(R.id.ImageGrid);
		android.view.View left = grid.getChildAt(0), chosen = ((ViewGroup) photos.findViewById(R.id.selPhotoList)).getChildAt(0);
		AppRunner.apart(left, grid.getChildAt(1));
		assertEquals(left.getTop(), grid.getChildAt(1).getTop());
		assertTrue(grid.getChildAt(photos.getResources().getInteger(R.integer.grid_col_count) - 1).getRight() > grid.getWidth() * 9 / 10);
		AppRunner.apart(grid, chosen);
		assertTrue(chosen.getWidth() < left.getWidth() && grid.getHeight() > 3 * chosen.getHeight());
		AppRunner.tap(photos.findViewById(R.id.btnNext));
		assertTrue(photos.isFinishing());
		shadowOf(large).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		CalendarCoverActivity cover = AppRunner.runUntil(large, CalendarCoverActivity.class, null);
		// the phone has the bundled theme (version 2); the server has version 3: the cover offers the update
		Dialog update = ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + 30_000;
		while (!(update instanceof DlgCalendarUpdate) && System.currentTimeMillis() < end) {
			CalendarJobsTest.idle(100);
			update = ShadowDialog.getLatestDialog();
		}
		assertTrue(update instanceof DlgCalendarUpdate);
		AppRunner.tap(update.findViewById(R.id.btnConfirm));
		while (update.isShowing() && System.currentTimeMillis() < end + 30_000) CalendarJobsTest.idle(200);
		assertTrue(((DlgCalendarUpdate) update).mIsDirty);
		// the bar's end is the download's last step: each epilog and cover year, and three for each month through the 15th month of the last start
		java.time.YearMonth from = java.time.YearMonth.of(CalendarServerXML.start_year_first, CalendarServerXML.start_month_first);
		long months = java.time.temporal.ChronoUnit.MONTHS.between(from, java.time.YearMonth.of(CalendarServerXML.start_year_last, CalendarServerXML.start_month_last).plusMonths(14)) + 1;
		assertEquals(CalendarServerXML.mEpilogYearList.size() + CalendarServerXML.mCoverYearList.size() + 3 * months, ((android.widget.ProgressBar) update.findViewById(R.id.progressBar)).getMax());
		CalendarJobsTest.idle(1500);
		android.widget.ImageView page = cover.findViewById(R.id.imgRightCoverBack); // the cover drawn, in the screen's room under its buttons
		CardSteps.until("the cover", () -> page.getDrawable() != null);
		AppRunner.onScreen(page);
		assertFalse("the loading words stay", cover.findViewById(R.id.txtLoading).isShown());
		AppRunner.tap(cover.findViewById(R.id.btnSetting)); // the settings: each row holds its word and takes the tap
		android.app.Activity setting = AppRunner.start(shadowOf(cover).getNextStartedActivity());
		AppRunner.wordOn(setting.findViewById(R.id.btnSetTakenDate), "시작월 설정");
		AppRunner.wordOn(setting.findViewById(R.id.btnSetPhotoOrder), "사진 순서");
		AppRunner.tap(setting.findViewById(R.id.btnSetPhotoOrder));
		android.app.AlertDialog order = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		AppRunner.tap(order.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
		((EditText) cover.findViewById(R.id.editTitle)).setText("우리 가족");
		AppRunner.tap(cover.findViewById(R.id.btnChangeTitle));
		AppRunner.tap(cover.findViewById(R.id.btnNext));
		CalendarCurlActivity curl = AppRunner.runUntil(cover, CalendarCurlActivity.class, null);
		AppRunner.tap(curl.findViewById(R.id.btnSave));
		CartActivity cart = CalendarJobsTest.toCart(curl);

		DbAdapter db = new DbAdapter(curl);
		db.open();
		CalendarInfo saved = db.getCalendarList(-1).get(0);
		db.close();
		assertEquals("우리 가족", saved.m_sPhotoBookTitle);
		CardSteps.photoAt(fenralix.app.utils.GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + saved.m_nBookNo + ".png", 0.45f, 0.35f); // the cover's photo, its shadow beside it
		assertEquals(16, saved.m_vtPhotoFiles.size());
		assertEquals(32, saved.m_vtPageList.size()); // cover, 15 months of photo and calendar page, last page
		// the cover and last page carry the calendar's own year, with that year's templates: its 15 months from October run through the next year
		assertEquals(10, saved.m_nStartMonth);
		assertEquals(saved.m_nStartYear + 1, saved.m_vtPageList.get(0).mCoverYear);
		assertEquals(saved.m_nStartYear + 1, saved.m_nEpilogYear);
		assertTrue(CalendarCurlActivity.mPageListTemplate.get(0).xmlUrl, CalendarCurlActivity.mPageListTemplate.get(0).isInitSuccess);
		assertTrue(CalendarCurlActivity.mPageListTemplate.get(31).xmlUrl, CalendarCurlActivity.mPageListTemplate.get(31).isInitSuccess);

		CalendarJobsTest.idle(1000);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook)); // re-edit opens the saved calendar's cover
		CalendarCoverActivity again = AppRunner.runUntil(cart, CalendarCoverActivity.class, null);
		assertEquals("우리 가족", ((EditText) again.findViewById(R.id.editTitle)).getText().toString());

		// back on the cover lists the saved calendars, the saved one chosen; its edit button opens it
		AppRunner.tap(again.findViewById(R.id.btnBack));
		CalendarSelectLargeActivity list = AppRunner.runUntil(again, CalendarSelectLargeActivity.class, null);
		CalendarJobsTest.idle(500);
		AppRunner.tap(list.findViewById(R.id.btnGoEdit));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CalendarCoverActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(saved.m_nBookNo, ((CalendarInfo) open.getSerializableExtra("CALENDAR")).m_nBookNo);
	}
}
