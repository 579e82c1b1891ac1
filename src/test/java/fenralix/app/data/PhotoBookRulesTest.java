package fenralix.app.data;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import fenralix.app.photobook.PhotoBookCurlActivity;
import fenralix.app.utils.GlobalConst;

/** The old theme photobook's page rule: 25 photos fill the cover, the prolog, 11 pages of two and the epilog. */
@RunWith(AppTestRunner.class)
public class PhotoBookRulesTest {
	/** A "spring" book of the cover type with its number of photos, the theme as its download leaves it on the phone: the stand-in server's page files. */
	private static PhotoBook springBook(int coverType) throws Exception {
		GlobalConst.initPath(RuntimeEnvironment.getApplication());
		File xml = new File(GlobalConst.THEME_DOWNLOAD_DIR + "spring/xml");
		xml.mkdirs();
		for (File f : new File(System.getProperty("stub.data", "stubs/server/data"), "download/photobook0617/spring/xml").listFiles())
			Files.copy(f.toPath(), new File(xml, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		PhotoBook book = new PhotoBook();
		book.m_nCoverType = coverType;
		book.m_nPhotoPageCnt = GlobalConst.PHOTOBOOK_PHOTOCNT[coverType];
		book.m_nPhotoCnt = GlobalConst.PHOTOBOOK_PHOTOCNT[coverType];
		book.m_sThemeName = "spring";
		book.m_isLocal = 2;
		for (int i = 0; i < book.m_nPhotoCnt; i++) {
			PhotoBookFile f = new PhotoBookFile();
			f.m_strFilePath = "/photo" + i + ".jpg";
			book.m_vtPhotoFiles.add(f);
		}
		return book;
	}

	@Test
	public void photosGoToCoverPrologTwoAPageAndEpilog() throws Exception {
		PhotoBook book = springBook(3);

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

	/** A 5x7 book's 13th inner page (its template number back to 2), given a layout of three photos, takes the new empty slot right after its own two photos. */
	@Test
	public void layoutWithMorePhotosAddsTheSlotAtThePage() throws Exception {
		PhotoBook book = springBook(1);
		PhotoBookCurlActivity.mPageListTemplate = book.initPhotoBook(RuntimeEnvironment.getApplication(), 2, false, true);
		PhotoBookCurlActivity curl = org.robolectric.Robolectric.buildActivity(PhotoBookCurlActivity.class).get();
		curl.mCurPhotoBook = book;
		File three = new File(GlobalConst.THEME_DOWNLOAD_DIR, "three.xml");
		String frame = "<imageFrame x=\"10\" y=\"25\" width=\"80\" height=\"150\"/>";
		Files.writeString(three.toPath(), "<root><book><page width=\"300\" height=\"200\">" + frame + frame + frame + "</page></book></root>");
		PageTemplate page = PhotoBookCurlActivity.mPageListTemplate.get(14);
		page.isOtherLayoutInfo = true;
		page.otherLayoutXmlUrl = three.getPath();

		page.initPageTemplate(curl);

		assertEquals(42, book.m_vtPhotoFiles.size());
		assertSame(page.mPhotoList.get(1), book.m_vtPhotoFiles.get(27));
		assertNull(book.m_vtPhotoFiles.get(28));
	}
}
