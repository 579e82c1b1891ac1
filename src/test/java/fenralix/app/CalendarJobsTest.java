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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import fenralix.app.calendar.CalPhotoSelectMainActivity;
import fenralix.app.calendar.CalendarCoverActivity;
import fenralix.app.calendar.CalendarCurlActivity;
import fenralix.app.calendar.CalendarSelectLargeActivity;
import fenralix.app.calendar.DlgCalendarUpdate;
import fenralix.app.data.CalendarInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.newcalendar.CalendarDesignSelectActivity;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.CalendarSettingDlg;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_OptionSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_SelectImageActivity;
import fenralix.app.newcalendar.CalendarEditActivity;
import fenralix.app.newcalendar.CalendarEditLandscapeActivity;
import fenralix.app.newcalendar.CalendarOptionSelectActivity;
import fenralix.app.newcalendar.CalendarSelectImageActivity;

/** Jobs 17-19: the calendars, from the main page's bridge code through their screens to the cart. */
@RunWith(AppTestRunner.class)
public class CalendarJobsTest {
	/** The system starts the manifest's providers with the app; Robolectric leaves that to the test. */
	@Before
	public void providers() {
		Robolectric.setupContentProvider(PicassoProvider.class);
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
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(id).performClick();
	}

	/** The picker shows its help screen the first time; the person closes it. */
	static void closeHelp(Activity picker) {
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertTrue(String.valueOf(next), next == null || next.getComponent().getClassName().endsWith("GalleryHelpActivity"));
	}

	/** The bridge code through design, options and photo choice to the editor the app opens. */
	static <T extends Activity> T toEditor(String code, Class<T> editor, boolean viaDetail) throws Exception {
		TestGallery.install(14);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", code);
		CalendarDesignSelectActivity select = AppRunner.runUntil(home, CalendarDesignSelectActivity.class, null);
		if (viaDetail) { // the design's detail screen, and its use button
			clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnThemeDetail);
			Intent show = shadowOf(select).getNextStartedActivity();
			Activity detail = AppRunner.start(show);
			detail.findViewById(R.id.btnUse).performClick();
			shadowOf(select).receiveResult(show, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		} else {
			clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
		}
		CalendarOptionSelectActivity option = AppRunner.runUntil(select, CalendarOptionSelectActivity.class, null);
		option.findViewById(R.id.btnMake).performClick();
		CalendarSelectImageActivity images = AppRunner.runUntil(option, CalendarSelectImageActivity.class, null);
		idle(2000);
		closeHelp(images);
		images.findViewById(R.id.btnAllSelect).performClick();
		images.findViewById(R.id.btnNext).performClick();
		// fewer photos than frames: the app asks whether to go on to the editor; the person says yes
		Dialog ask = ShadowDialog.getLatestDialog();
		if (ask instanceof ConfirmDlg && ask.isShowing()) ask.findViewById(R.id.btnConfirm).performClick();
		return AppRunner.runUntil(images, editor, null);
	}

	@Test
	public void photoCalendarPortraitReachesCart() throws Exception {
		CalendarEditActivity edit = toEditor("calendar_make_6x8", CalendarEditActivity.class, false);
		edit.findViewById(R.id.btnSave).performClick();
		CartActivity cart = toCart(edit);

		NewCalendarInfo saved = cartCalendar(edit);
		assertEquals(25, saved.m_nProductType);
		assertEquals(2027, saved.m_nStartYear);
		assertEquals(14, saved.m_vtPageList.size());
		assertEquals(TestGallery.FILES.get(0).getAbsolutePath(), saved.m_lstPhotoFiles.get(0).get(0).m_strFilePath);

		// the cart's edit button opens the saved calendar in its editor again
		idle(1000);
		cart.findViewById(R.id.btnEditBook).performClick();
		CalendarEditActivity again = AppRunner.runUntil(cart, CalendarEditActivity.class, null);
		assertEquals(saved.m_nBookNo, ((NewCalendarInfo) again.getIntent().getSerializableExtra("Calendar")).m_nBookNo);
	}

	@Test
	public void photoCalendarLandscapeReachesCart() throws Exception {
		CalendarEditLandscapeActivity edit = toEditor("calendar_make_8x6", CalendarEditLandscapeActivity.class, true);
		edit.findViewById(R.id.btnSave).performClick();
		toCart(edit);

		NewCalendarInfo saved = cartCalendar(edit);
		assertEquals(21, saved.m_nProductType);
		assertEquals(26, saved.m_vtPageList.size());
	}

	@Test
	public void s8CalendarWithItsOptionsReachesCart() throws Exception {
		TestGallery.install(14);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "calendar_s8_make_6x8");
		CalendarS8_DesignSelectActivity select = AppRunner.runUntil(home, CalendarS8_DesignSelectActivity.class, null);
		clickRow((ListView) select.findViewById(R.id.layoutList), R.id.btnTheme);
		CalendarS8_OptionSelectActivity option = AppRunner.runUntil(select, CalendarS8_OptionSelectActivity.class, null);
		idle(1500);
		option.findViewById(R.id.txtStartYearMonth).performClick();
		choose(0); // start December 2026
		option.findViewById(R.id.txtPage).performClick();
		choose(13); // 13 months
		assertEquals("13개월", ((TextView) option.findViewById(R.id.txtPage)).getText().toString());
		// a month past twelve adds the config's page price once per inc months
		assertEquals("13,900원", ((TextView) option.findViewById(R.id.txtDiscountPrice)).getText().toString());
		option.findViewById(R.id.txtForm).performClick();
		choose(0); // calendar form: used
		option.findViewById(R.id.btnMake).performClick();
		CalendarS8_SelectImageActivity images = AppRunner.runUntil(option, CalendarS8_SelectImageActivity.class, null);
		idle(2000);
		closeHelp(images);
		images.findViewById(R.id.btnAllSelect).performClick();
		images.findViewById(R.id.btnNext).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		if (ask instanceof ConfirmDlg && ask.isShowing()) ask.findViewById(R.id.btnConfirm).performClick();
		CalendarEditActivity edit = AppRunner.runUntil(images, CalendarEditActivity.class, null);
		idle(1000);
		// the editor's settings: calendar form off, applied to the pages in place
		edit.findViewById(R.id.btnSetting).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting instanceof CalendarSettingDlg);
		setting.findViewById(R.id.btnFormOff).performClick();
		setting.findViewById(R.id.btnApply).performClick();
		idle(500);
		assertFalse(CalendarEditActivity.mPageListTemplate.get(1).isForm);
		// saving pages without a form asks first; the person saves to the cart
		edit.findViewById(R.id.btnSave).performClick();
		Dialog ask2 = ShadowDialog.getLatestDialog();
		assertTrue(ask2 instanceof ConfirmDlg && ask2.isShowing());
		ask2.findViewById(R.id.btnConfirm).performClick();
		CartActivity cart = toCart(edit);

		NewCalendarInfo saved = cartCalendar(edit);
		assertEquals("S8", saved.m_nProductVersion);
		assertEquals(25, saved.m_nProductType);
		assertEquals(0, saved.m_nIsForm);
		assertEquals(2026, saved.m_nStartYear);
		assertEquals(12, saved.m_nStartMonth);
		assertEquals(2027, saved.m_nCoverYear); // started after June: named after the next year
		assertEquals(13900, saved.m_nDiscountPrice);
		assertEquals(28, saved.m_vtPageList.size()); // cover, 13 months of two pages, last page

		idle(1000);
		cart.findViewById(R.id.btnEditBook).performClick(); // re-edit goes through the s8 update screen
		CalendarEditActivity again = AppRunner.runUntil(cart, CalendarEditActivity.class, null);
		assertEquals(28, CalendarEditActivity.mPageListTemplate.size());
	}

	@Test
	public void oldCalendarFromLegacyCodeReachesCart() throws Exception {
		TestGallery.install(16);
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "callFenralixAppMsg", "event", "");
		WebViewActivity web = AppRunner.runUntil(home, WebViewActivity.class, null);
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("javascriptAccessor");
		bridge.getClass().getMethod("getClickData", String.class).invoke(bridge, "calendar_make");
		CalendarSelectLargeActivity large = AppRunner.runUntil(web, CalendarSelectLargeActivity.class, null);
		idle(500);
		large.findViewById(R.id.btnGoEdit).performClick(); // the first item: a new calendar
		Intent pick = shadowOf(large).getNextStartedActivity();
		CalPhotoSelectMainActivity photos = (CalPhotoSelectMainActivity) AppRunner.start(pick);
		idle(2000);
		((ViewGroup) photos.findViewById(R.id.layoutList)).getChildAt(0).performClick(); // the camera folder
		photos.findViewById(R.id.btnAllSelect).performClick();
		idle(500);
		photos.findViewById(R.id.btnNext).performClick();
		assertTrue(photos.isFinishing());
		shadowOf(large).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		CalendarCoverActivity cover = AppRunner.runUntil(large, CalendarCoverActivity.class, null);
		// the phone has the bundled theme (version 2); the server has version 3: the cover offers the update
		Dialog update = ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + 30_000;
		while (!(update instanceof DlgCalendarUpdate) && System.currentTimeMillis() < end) {
			idle(100);
			update = ShadowDialog.getLatestDialog();
		}
		assertTrue(update instanceof DlgCalendarUpdate);
		update.findViewById(R.id.btnConfirm).performClick();
		while (update.isShowing() && System.currentTimeMillis() < end + 30_000) idle(200);
		assertTrue(((DlgCalendarUpdate) update).mIsDirty);
		idle(1500);
		((EditText) cover.findViewById(R.id.editTitle)).setText("우리 가족");
		cover.findViewById(R.id.btnChangeTitle).performClick();
		cover.findViewById(R.id.btnNext).performClick();
		CalendarCurlActivity curl = AppRunner.runUntil(cover, CalendarCurlActivity.class, null);
		curl.findViewById(R.id.btnSave).performClick();
		CartActivity cart = toCart(curl);

		DbAdapter db = new DbAdapter(curl);
		db.open();
		CalendarInfo saved = db.getCalendarList(-1).get(0);
		db.close();
		assertEquals("우리 가족", saved.m_sPhotoBookTitle);
		assertEquals(16, saved.m_vtPhotoFiles.size());
		assertEquals(32, saved.m_vtPageList.size()); // cover, 15 months of photo and calendar page, last page

		idle(1000);
		cart.findViewById(R.id.btnEditBook).performClick(); // re-edit opens the saved calendar's cover
		CalendarCoverActivity again = AppRunner.runUntil(cart, CalendarCoverActivity.class, null);
		assertEquals("우리 가족", ((EditText) again.findViewById(R.id.editTitle)).getText().toString());

		// back on the cover lists the saved calendars, the saved one chosen; its edit button opens it
		again.findViewById(R.id.btnBack).performClick();
		CalendarSelectLargeActivity list = AppRunner.runUntil(again, CalendarSelectLargeActivity.class, null);
		idle(500);
		list.findViewById(R.id.btnGoEdit).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CalendarCoverActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(saved.m_nBookNo, ((CalendarInfo) open.getSerializableExtra("CALENDAR")).m_nBookNo);
	}

	/** Clicks the row of the option dialog now showing whose tag is the value. */
	static void choose(int value) throws Exception {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg != null && dlg.isShowing());
		ViewGroup rows = dlg.findViewById(R.id.radioGroup);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Integer.valueOf(value).equals(rows.getChildAt(i).getTag())) {
				rows.getChildAt(i).performClick();
				idle(200);
				return;
			}
		}
		throw new AssertionError("no option " + value);
	}

	/** Waits for the saved-to-cart notice, answers it with its cart button and follows to the cart. */
	static CartActivity toCart(Activity edit) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		Dialog dlg = null;
		while (System.currentTimeMillis() < end && !((dlg = ShadowDialog.getLatestDialog()) instanceof CartConfirmDlg && dlg.isShowing())) idle(100);
		assertTrue("no cart notice", dlg instanceof CartConfirmDlg);
		dlg.findViewById(R.id.btnCart).performClick();
		return AppRunner.runUntil(edit, CartActivity.class, null);
	}

	/** The one cart row, read back as the cart reads it. */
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
