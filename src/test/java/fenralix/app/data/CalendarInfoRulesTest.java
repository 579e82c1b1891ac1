/*
 * Fills a CalendarInfo with 16 photo paths, cover type 33 and a November 2027 start, then checks
 * the page list that initCalendar returns and stores. The cover holds photo 0, each of 15 months
 * gets a photo page with the next photo and an empty calendar page, and a final page of type 3
 * closes it.
 */
package fenralix.app.data;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

import fenralix.app.utils.GlobalConst;

/** The old calendar's page rule: 16 photos fill the cover and one photo page per month for 15 months. */
@RunWith(AppTestRunner.class)
public class CalendarInfoRulesTest {
	@Test
	public void photosGoToTheCoverAndEachMonthsPhotoPage() {
		GlobalConst.initPath(RuntimeEnvironment.getApplication());
		CalendarInfo cal = new CalendarInfo();
		cal.m_nCoverType = 33;
		cal.m_sThemeName = "mn_app_simple";
		cal.m_nStartYear = 2027;
		cal.m_nStartMonth = 11;
		for (int i = 0; i < 16; i++) {
			PhotoBookFile f = new PhotoBookFile();
			f.m_strFilePath = "/photo" + i + ".jpg";
			cal.m_vtPhotoFiles.add(f);
		}

		Vector<CalPageTemplate> pages = cal.initCalendar(RuntimeEnvironment.getApplication());

		// One cover, 15 months of two pages each and the closing page: 1 + 30 + 1 = 32.
		assertEquals(32, pages.size());
		assertEquals(32, cal.m_vtPageList.size());
		assertSame(cal.m_vtPhotoFiles.get(0), pages.get(0).mPhotoList.get(0));
		for (int m = 0; m < 15; m++) {
			assertSame(cal.m_vtPhotoFiles.get(m + 1), pages.get(1 + 2 * m).mPhotoList.get(0));
			assertTrue(pages.get(2 + 2 * m).mPhotoList.isEmpty()); // the month's calendar page
		}
		assertEquals(3, pages.get(31).mPageType);
		// Index 5 is 1 + 2 * 2, the third month's photo page.
		assertEquals(2028, pages.get(5).mCurYear); // November, December, then January of the next year
		assertEquals(1, pages.get(5).mCurMonth);
	}
}
