/*
 * Writes one design to disk whose 26 items all share a background, a one-frame layout and a grid
 * page. It then checks how NewCalendarInfo.initCalendar lays out pages in the single and double
 * formats, and how NewCalPageTemplate names its grid icon.
 */
package fenralix.app.newcalendar;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import fenralix.app.utils.GlobalConst;

/** The rules the photo calendars' pages are built by: page count per format, cover year, month order, grid icon names. */
@RunWith(AppTestRunner.class)
public class NewCalendarRulesTest {
	Context ctx;
	DesignInfo design = new DesignInfo();

	/**
	 * Parent folders are made first so the write works in a fresh app folder.
	 */
	static void write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Wraps a body in one 600x800 page whose first element is the full-page background image, the
	 * shape every design xml here shares.
	 */
	static String page(String body) {
		return "<root><book><page width=\"600\" height=\"800\"><image id=\"background\" src=\"res:background\" filename=\"bg.jpg\" x=\"0\" y=\"0\" width=\"600\" height=\"800\"/>" + body + "</page></book></root>";
	}

	/** A design whose every page has one photo frame and a month grid, its files where the update screen puts them. */
	@Before
	public void design() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		GlobalConst.initPath(ctx);
		write(GlobalConst.CALENDAR_BACKGROUND_PATH + "bg.xml", page(""));
		write(GlobalConst.CALENDAR_LAYOUT_PATH + "lay.xml", page("<imageFrame x=\"50\" y=\"50\" width=\"500\" height=\"400\"/>"));
		write(GlobalConst.CALENDAR_GRID_PATH + "grid.xml", page("<image id=\"calendar_gridicon\" src=\"res:icon\" filename=\"gridicon_desk_b_c.png\" x=\"0\" y=\"500\" width=\"600\" height=\"300\"/>"));
		// Index 0 is the cover and 1 the epilog, then month m sits at 2m and 2m+1 as "mmA" and
		// "mmB". For example, month 3 gives "03A" at index 6 and "03B" at index 7.
		String[] types = new String[26];
		types[0] = "cover";
		types[1] = "epilog";
		for (int m = 1; m <= 12; m++) {
			types[2 * m] = String.format("%02dA", m);
			types[2 * m + 1] = String.format("%02dB", m);
		}
		for (String t : types) {
			DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
			item.caltype = t;
			item.type = "page";
			item.background_xml = "bg.xml";
			item.layout_xml = "lay.xml";
			item.grid_xml = "grid.xml";
			design.items.add(item);
		}
	}

	/**
	 * Every calendar built here shares the one design filled in by design().
	 */
	NewCalendarInfo calendar(int product, int startYear, int startMonth, String format, int pages) {
		NewCalendarInfo cal = new NewCalendarInfo();
		cal.m_nProductType = product;
		cal.m_nStartYear = startYear;
		cal.m_nStartMonth = startMonth;
		cal.m_Design = design;
		cal.m_PageFormat = format;
		cal.m_nPageCnt = pages;
		return cal;
	}

	@Test
	public void singleFormatGivesOnePagePerMonthAndWrapsTheYear() {
		NewCalendarInfo cal = calendar(25, 2026, 7, "single", 14);
		Vector<NewCalPageTemplate> pages = cal.initCalendar(ctx, true);

		assertEquals(14, pages.size());
		assertEquals(14, cal.m_vtPageList.size());
		assertEquals(2027, cal.m_nCoverYear); // a calendar starting after June is named after the next year
		assertEquals(1, pages.get(0).mPageType);
		assertEquals(3, pages.get(13).mPageType);
		assertEquals(9, pages.get(1).mPageType);
		// Page 1 is the starting month, July. Page 7 is six months on: 7 + 6 = 13, which wraps to
		// January 2027.
		assertEquals(7, pages.get(1).mCurMonth);
		assertEquals(1, pages.get(7).mCurMonth); // July .. December, then January of the next year
		assertEquals(2027, pages.get(7).mCurYear);
		assertEquals(14, cal.m_nPhotoCnt); // one photo frame on every page
	}

	@Test
	public void doubleFormatGivesTwoPagesPerMonthAndKeepsAFirstHalfYear() {
		// In the double format the 26 pages are the cover, two pages for each of the 12 months,
		// and the last page. Pages 1 and 2 therefore share a month, and page 24 is December.
		NewCalendarInfo cal = calendar(21, 2027, 1, "double", 26);
		Vector<NewCalPageTemplate> pages = cal.initCalendar(ctx, true);

		assertEquals(26, pages.size());
		assertEquals(2027, cal.m_nCoverYear);
		assertEquals(8, pages.get(1).mPageType);
		assertEquals(9, pages.get(2).mPageType);
		assertEquals(pages.get(1).mCurMonth, pages.get(2).mCurMonth);
		assertEquals(12, pages.get(24).mCurMonth);
	}

	@Test
	public void gridIconsAreNamedForTheirMonthAndTheLastPage() {
		// The grid file "gridicon_desk_b_c.png" is renamed from its year and month. Page type 8
		// for March 2027 gives "_202703A", and type 9 for November gives "_202711B".
		assertEquals("gridicon_desk_b_202703A.png", new NewCalPageTemplate(ctx, 8, true, design, 25, 2027, 3).mListGridFrame.get(0).filename);
		assertEquals("gridicon_desk_b_202711B.png", new NewCalPageTemplate(ctx, 9, true, design, 25, 2027, 11).mListGridFrame.get(0).filename);
		// the last page: desk/wall2/wood 8x6 products name it "<year>_epilog", the others "<year>E"
		assertEquals("gridicon_desk_2028_epilog.png", new NewCalPageTemplate(ctx, 3, 21, design, 2028, 2028).mListGridFrame.get(0).filename);
		assertEquals("gridicon_desk_b_2028E.png", new NewCalPageTemplate(ctx, 3, 25, design, 2028, 2028).mListGridFrame.get(0).filename);
	}
}
