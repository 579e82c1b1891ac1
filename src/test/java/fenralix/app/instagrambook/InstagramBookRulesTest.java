/*
 * Checks the Instagram book's photo-count bounds, its end-date choice and its like counts under
 * Robolectric. The photos helper seeds the SNS contents with n photos inside the period and one
 * after it, opens the photo screen for that period and taps next. The tests then read whether an
 * AlertDlg appeared or the making screen was started with the in-period photos. The pick helper
 * drives the option screen's lists. The last test builds a book from layouts fetched from the stub
 * ShopServer.
 */
package fenralix.app.instagrambook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;
import stubs.server.ShopServer;

/** The rule the Instagram book's photo screen rests on: 20 to 96 photos of the chosen period make a book. */
@RunWith(AppTestRunner.class)
public class InstagramBookRulesTest {

	/** The photo screen as the option screen opens it, over n Instagram photos of 2012.01.01 and one outside the period. */
	private static Activity photos(int n) {
		// Clearing and reinitialising gives each call a fresh list, so photos seeded by an earlier
		// test are not counted.
		PhotoImageContents.SNS.clear();
		PhotoImageContents.initSNSContents();
		// The loop runs n+1 times. Indices 0 to n-1 are dated 2012.01.01, and index n is dated
		// 2012.02.01, outside the 2012.01.01 to 2012.01.31 period. For example, photos(20) adds 21
		// files, and only 20 should reach the making screen.
		for (int i = 0; i <= n; i++) {
			SNSContents.SNSImageFile f = new SNSContents.SNSImageFile();
			f.m_sId = "m" + i;
			f.m_strOriginalUrl = "https://cdn.example/instagram/p" + i + ".jpg";
			f.m_strFileExtension = "jpg";
			f.m_strTakenDate = i < n ? "2012.01.01" : "2012.02.01";
			PhotoImageContents.SNS.elementAt(4).SNSFiles.add(f);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstagramBookPhotoSelectActivity.class)
				.putExtra("StartDate", "2012.01.01").putExtra("EndDate", "2012.01.31").putExtra("Cover", 1)
				.putExtra("themeInfo", new InstagramBookThemeInfo()).putExtra("configInfo", new InstagramConfigXMLInfo());
		Activity a = Robolectric.buildActivity(InstagramBookPhotoSelectActivity.class, intent).setup().get();
		AppRunner.tap(a.findViewById(R.id.btnNext));
		// Runs work posted to the main looper, so the alert or the next activity is in place
		// before the test reads it.
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void tooFewPhotosInThePeriodMakeNoBook() {
		// 19 is one below the lower bound of 20.
		Activity a = photos(19);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDlg);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void twentyPhotosInThePeriodGoToTheMaking() {
		Intent next = shadowOf(photos(20)).getNextStartedActivity();
		assertEquals(InstagramBookMakeProcessActivity.class.getName(), next.getComponent().getClassName());
		// The list holds exactly the in-period photos; the February photo is left out.
		assertEquals(20, ((java.util.List<?>) next.getSerializableExtra("photo_List")).size());
	}

	@Test
	public void moreThanNinetySixPhotosMakeNoBook() {
		// 97 is one above the upper bound of 96.
		Activity a = photos(97);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDlg);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Taps the option screen's field and picks the item of the list it opens. */
	private static void pick(Activity a, int id, int item) {
		AppRunner.tap(a.findViewById(id));
		// Picks by position in the list shown by the most recent alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void endMonthStaysWhenALaterStartMonthShortensItsList() {
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		PhotoImageContents.SNS.clear();
		PhotoImageContents.initSNSContents();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstagramBookOptionSelectActivity.class).putExtra("Cover", 1)
				.putExtra("themeInfo", new InstagramBookThemeInfo()).putExtra("configInfo", new InstagramConfigXMLInfo());
		Activity a = Robolectric.buildActivity(InstagramBookOptionSelectActivity.class, intent).setup().get();
		pick(a, R.id.txtStartYear, 0); // 2012.01.01
		pick(a, R.id.txtEndYear, 0); // to 2012.12.31
		pick(a, R.id.txtStartMonth, 8); // from 2012.09.01
		AppRunner.tap(a.findViewById(R.id.txtEndMonth)); // the end months, now 9 to 12, left without a pick
		// Closing the list without a pick must leave the end month picked earlier, so the make tap
		// still carries 2012.12.31.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AppRunner.tap(a.findViewById(R.id.btnMake));
		assertEquals("2012.12.31", shadowOf(a).getNextStartedActivity().getStringExtra("EndDate"));
	}

	@Test
	public void theRightPhotoOfAPageShowsItsLikesAsTheLeftOneDoes() throws Exception {
		// The download calls below fetch from this stub server.
		ShopServer.start();
		String server = Utils.getServer(RuntimeEnvironment.getApplication()) + "/download/snsbook/instagram/basic/xml/";
		// Copies the basic theme's cover, prolog, two page layouts and epilog into the local
		// Instagram download folder before the book is built.
		for (String f : new String[] {"8x6_insta_cover_basic_preview001.xml", "11x8_instagram_prolog_basic001.xml", "11x8_instagram_page_basic001.xml", "11x8_instagram_page_basic002.xml", "11x8_instagram_epilog_basic001.xml"})
			Utils.downloadFile(server + f, GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "basic/xml/" + f);
		InstagramBook book = new InstagramBook();
		book.m_sThemeName = "basic";
		book.m_nPhotoCnt = 2;
		for (int i = 0; i < 29; i++) book.m_vtPhotoFiles.add(new InstagramBookFile());
		// There are two posts: the first has 3 likes and the second has 5.
		for (int likes : new int[] {3, 5}) {
			InstagramPostMediaInfo media = new InstagramPostMediaInfo();
			media.photoDate = "2012.01.01";
			media.likes = likes;
			book.OriginData.mediaList.add(media);
		}
		InstagramBookPageTemplate page = book.initPhotoBook(RuntimeEnvironment.getApplication(), 1, false, false).get(3); // cover, prolog, grid, the photos
		// Text frame 1 holds the first post's likes and frame 5 the second's, so the right photo's
		// count shows just as the left one's does.
		assertEquals("3", page.mListTextFrame.get(1).text);
		assertEquals("5", page.mListTextFrame.get(5).text);
	}
}
