package fenralix.app.data;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import fenralix.app.utils.GlobalConst;

/** The old theme photobook's page rule: 25 photos fill the cover, the prolog, 11 pages of two and the epilog. */
@RunWith(AppTestRunner.class)
public class PhotoBookRulesTest {
	@Test
	public void photosGoToCoverPrologTwoAPageAndEpilog() throws Exception {
		GlobalConst.initPath(RuntimeEnvironment.getApplication());
		// the theme as its download leaves it on the phone: the stand-in server's page files
		File xml = new File(GlobalConst.THEME_DOWNLOAD_DIR + "spring/xml");
		xml.mkdirs();
		for (File f : new File(System.getProperty("stub.data", "stubs/server/data"), "download/photobook0617/spring/xml").listFiles())
			Files.copy(f.toPath(), new File(xml, f.getName()).toPath());
		PhotoBook book = new PhotoBook();
		book.m_nCoverType = 3;
		book.m_nPhotoPageCnt = GlobalConst.PHOTOBOOK_PHOTOCNT[3];
		book.m_nPhotoCnt = 25;
		book.m_sThemeName = "spring";
		book.m_isLocal = 2;
		for (int i = 0; i < 25; i++) {
			PhotoBookFile f = new PhotoBookFile();
			f.m_strFilePath = "/photo" + i + ".jpg";
			book.m_vtPhotoFiles.add(f);
		}

		Vector<PageTemplate> pages = book.initPhotoBook(RuntimeEnvironment.getApplication(), 2, false, true);

		assertEquals(14, pages.size());
		assertEquals(14, book.m_vtPageList.size());
		assertEquals(1, pages.get(0).mPageType);
		assertSame(book.m_vtPhotoFiles.get(0), pages.get(0).mPhotoList.get(0));
		assertEquals(2, pages.get(1).mPageType);
		assertSame(book.m_vtPhotoFiles.get(1), pages.get(1).mPhotoList.get(0));
		for (int p = 1; p <= 11; p++) {
			assertEquals(0, pages.get(p + 1).mPageType);
			assertEquals(p, pages.get(p + 1).mPageTemplateIdx);
			assertSame(book.m_vtPhotoFiles.get(2 * p), pages.get(p + 1).mPhotoList.get(0));
			assertSame(book.m_vtPhotoFiles.get(2 * p + 1), pages.get(p + 1).mPhotoList.get(1));
		}
		assertEquals(3, pages.get(13).mPageType);
		assertSame(book.m_vtPhotoFiles.get(24), pages.get(13).mPhotoList.get(0));
	}
}
