/*
 * Checks the photobook building blocks one at a time: the catalogue parser for each product, and
 * the option screen's paper, price and page-count choices. It also covers the design screen's
 * discount-event match, the settings screen's choice of a category discount, and how page xml
 * frames are read and rewritten. The fixtures come from config(), an 8x8 hard-cover config with
 * two papers, and design(), with a soft cover, a hard cover and two pages.
 */
package fenralix.app.newphotobook;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import fenralix.app.R;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.dicabook.DesignInfo;
import stubs.server.ShopServer;

/** The rules the photobook jobs rest on: which designs a product lists, its price and page count, discount events, page frames. */
@RunWith(AppTestRunner.class)
public class PhotoBookRulesTest {

	@Test
	public void catalogueListsDesignsOfTheProductFormOnly() {
		// The same catalogue gives each product number only the designs of its own form. Each
		// product gets as many ranges as its design_select string has size^cover pairs: six for
		// product 3 and four for product 2.
		ShopServer.start();
		PhotoBookDesignServerXML square = new PhotoBookDesignServerXML(RuntimeEnvironment.getApplication(), 3);
		assertEquals(1, square.mAllServerDesignInfos.size());
		assertEquals("8x8^H_8x8^S_6x6^H_6x6^S_10x10^H_12x12^H", square.mAllServerDesignInfos.get(0).design_select);
		assertEquals(6, square.mAllServerRangeInfos.size());
		PhotoBookDesignServerXML vertical = new PhotoBookDesignServerXML(RuntimeEnvironment.getApplication(), 2);
		assertEquals(1, vertical.mAllServerDesignInfos.size());
		assertEquals("6x8^H_6x8^S_8x11^H_8x11^S", vertical.mAllServerDesignInfos.get(0).design_select);
		assertEquals(4, vertical.mAllServerRangeInfos.size());
		assertEquals(11, vertical.mAllServerBookConfigInfos.size());
	}

	private static BookConfig config() {
		BookConfig c = new BookConfig();
		c.size = "8x8";
		c.cover = "H";
		// Each row holds a paper's code, selling price, discount price and page price as strings,
		// and every paper allows 20 to 100 pages.
		for (String[] p : new String[][] {{"MP", "30000", "25000", "1000"}, {"GP", "32000", "27000", "1200"}}) {
			BookConfig.PaperInfo i = new BookConfig.PaperInfo();
			i.code = p[0];
			i.selling_price = p[1];
			i.discount_price = p[2];
			i.page_price = p[3];
			i.min = "20";
			i.max = "100";
			c.paperInfos.add(i);
		}
		return c;
	}

	private static DesignInfo design() {
		DesignInfo d = new DesignInfo();
		d.name = "심플";
		d.book_content = "simple01";
		// The two covers are soft and then hard 8x8, followed by two pages with an empty size.
		// Only the cover items also go into coverItems.
		for (String[] it : new String[][] {{"cover", "8x8^S"}, {"cover", "8x8^H"}, {"page", ""}, {"page", ""}}) {
			DesignInfo.ConfigItemInfo i = new DesignInfo.ConfigItemInfo();
			i.type = it[0];
			i.size = it[1];
			i.thumb = "t.jpg";
			d.items.add(i);
			if (i.type.equals("cover")) d.coverItems.add(i);
		}
		return d;
	}

	@Test
	public void optionPriceFollowsPaperOfProductCodeAndAddedPages() {
		fenralix.app.TestGallery.picasso();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBookOptionSelectActivity.class)
				.putExtra("Product", 3).putExtra("Design", design()).putExtra("BookConfig", config()).putExtra("Product_Name", "makebook_8x8^H^GP");
		PhotoBookOptionSelectActivity a = Robolectric.buildActivity(PhotoBookOptionSelectActivity.class, intent).setup().get();
		assertEquals("유광", ((TextView) a.findViewById(R.id.txtPaper)).getText().toString());
		assertEquals("27,000", ((TextView) a.findViewById(R.id.txtDiscountPrice)).getText().toString());
		TextView origin = a.findViewById(R.id.txtOriginalPrice);
		assertEquals("32,000", origin.getText().toString());
		assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// two pages more: the third entry of the page list, each pair at the paper's page price
		AppRunner.tap(a.findViewById(R.id.txtPage));
		RadioGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
		AppRunner.tap(rows.getChildAt(2));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The discount price is 27,000 + 2 × 1,200 = 29,400.
		assertEquals("29,400", ((TextView) a.findViewById(R.id.txtDiscountPrice)).getText().toString());
		AppRunner.tap(a.findViewById(R.id.btnMake));
		PhotoBookInfo book = PhotoBookDesignUpdateActivity.mCurPhotoBook;
		assertEquals("GP", book.m_nPaperType);
		assertEquals(6 + 2 * 2, book.m_nPageCnt); // cover, prolog, two design pages, epilog: 6 pages, then 2 spreads more
		assertEquals("8x8^H", book.m_Design.items.get(0).size); // the product's own cover goes first
		// The product name is handed on unchanged to the next activity.
		assertEquals("makebook_8x8^H^GP", shadowOf(a).getNextStartedActivity().getStringExtra("Product_Name"));
	}

	/** The paper taken by its row's radio button, lay-flat here, is the one the option screen binds the book with. */
	@Test
	public void paperTakenByItsRadioButtonIsThePaperBound() {
		fenralix.app.TestGallery.picasso();
		BookConfig config = config();
		// A third paper with its own prices and a 60-page maximum, so its row is index 2 in the
		// dialog's group.
		BookConfig.PaperInfo layFlat = new BookConfig.PaperInfo();
		layFlat.code = "LF";
		layFlat.selling_price = "40000";
		layFlat.discount_price = "35000";
		layFlat.page_price = "1500";
		layFlat.min = "20";
		layFlat.max = "60";
		config.paperInfos.add(layFlat);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBookOptionSelectActivity.class)
				.putExtra("Product", 3).putExtra("Design", design()).putExtra("BookConfig", config).putExtra("Product_Name", "makebook_8x8^H^MP");
		PhotoBookOptionSelectActivity a = Robolectric.buildActivity(PhotoBookOptionSelectActivity.class, intent).setup().get();
		AppRunner.tap(a.findViewById(R.id.txtPaper));
		RadioGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
		// The tap lands on the row's radioPaper, not on the row itself, and must still choose the
		// paper: both the paper text and the bind text change to lay-flat.
		AppRunner.tap(rows.getChildAt(2).findViewById(R.id.radioPaper));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("레이플랫", ((TextView) a.findViewById(R.id.txtPaper)).getText().toString());
		assertEquals("레이플랫 제본", ((TextView) a.findViewById(R.id.txtBind)).getText().toString());
	}

	@Test
	public void discountEventMatchesWhenCoverAndSizeAreEmptyOrTheProducts() {
		// Only create() runs; isMatch is then called directly on the activity.
		PhotoBookDesignSelectActivity a = Robolectric.buildActivity(PhotoBookDesignSelectActivity.class,
				new Intent().putExtra("Product", 9)).create().get();
		PhotoBookDiscountEventInfo e = new PhotoBookDiscountEventInfo();
		// An event with no cover and no size matches. S with 8x8 matches, H does not, and an empty
		// cover with 6x6 fails on its size, so each field that is set must equal the product's.
		assertTrue(a.isMatch(e));
		e.cover = "S";
		e.size = "8x8";
		assertTrue(a.isMatch(e));
		e.cover = "H";
		assertFalse(a.isMatch(e));
		e.cover = "";
		e.size = "6x6";
		assertFalse(a.isMatch(e));
	}

	@Test
	public void settingsKeepTheMatchingCategoryDiscount() {
		// A 24-page MP book of product 3 uses the same design for its body and its cover. The
		// static mCurPhotoBook and mPageListTemplate are both set before the activity is built.
		PhotoBookInfo book = new PhotoBookInfo();
		book.m_nProductType = 3;
		book.m_nPaperType = "MP";
		book.m_nPageCnt = 24;
		book.m_Design = book.m_CoverDesign = design();
		PhotoBookDiscountEventInfo all = new PhotoBookDiscountEventInfo(), other = new PhotoBookDiscountEventInfo();
		other.size = "6x6";
		book.m_Design.categoryDiscountEventList.add(all); // the event for every size, then one for another size
		book.m_Design.categoryDiscountEventList.add(other);
		PhotoBookSettingActivity.mCurPhotoBook = book;
		PhotoBookEditActivity.mPageListTemplate = new java.util.Vector<>(java.util.Arrays.asList(new NewPhotoBookPageTemplate(), new NewPhotoBookPageTemplate()));
		java.util.ArrayList<BookConfig> configs = new java.util.ArrayList<>(java.util.Collections.singletonList(config()));
		// Building the settings screen with the single config under "Bookconfiges" must turn the
		// discount flag on and keep the all-sizes event rather than the 6x6 one.
		Robolectric.buildActivity(PhotoBookSettingActivity.class, new Intent().putExtra("Bookconfiges", configs)).setup();
		assertTrue(book.m_Design.discountEventFlag);
		assertEquals(all, book.m_Design.discountEvent);
	}

	@Test
	public void pageFramesReadTheirKindColourSizeAndAlignment() throws Exception {
		// Three frames: a tagged title with colour, size and alignment, an untagged text turned 90
		// degrees, and an image frame tagged 왼쪽사진.
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
				"<page><textFrame x='1' y='2' width='3' height='4' publogapp='가로제목' publogapp_option='@전화' ctrl='nomove'>"
				+ "<text style='color:rgb(12,34,56);font-size:14.5;text-align:left;vertical-align:middle'>t</text></textFrame>"
				+ "<textFrame x='0' y='0' width='1' height='1' angle='90'><text style='color:rgb(0,0,0)'>u</text></textFrame>"
				+ "<imageFrame x='0' y='0' width='1' height='1' publogapp='왼쪽사진'/></page>").getBytes(StandardCharsets.UTF_8)));
		NewPhotoBookPageTemplate t = new NewPhotoBookPageTemplate();
		t.mPageType = 1;
		// TextFrame and ImageFrame are inner classes built through t.new, after the template's
		// mPageType has been set to 1.
		NewPhotoBookPageTemplate.TextFrame title = t.new TextFrame(d.getElementsByTagName("textFrame").item(0));
		assertEquals(14, title.mTextType); // the option tag wins over the kind
		assertTrue(title.mNoMove);
		assertEquals(34, title.colorG);
		// The font-size 14.5 is kept as 14, and the colour rgb(12,34,56) gives 34 for green.
		assertEquals(14, title.mFontSize);
		assertEquals(Paint.Align.LEFT, title.mTextAlign);
		assertEquals("middle", title.mVerticalAlign);
		assertEquals(6, t.new TextFrame(d.getElementsByTagName("textFrame").item(1)).mTextType); // an untagged turned cover text is a vertical title
		// The image tag 왼쪽사진 gives image type 1.
		assertEquals(1, t.new ImageFrame(d.getElementsByTagName("imageFrame").item(0)).mImageType);
	}

	@Test
	public void newTextReplacesAllOfAFramesOldText() throws Exception {
		// The old text is CDATA surrounded by newlines and spaces, so all of the content must be
		// replaced, not just the CDATA node.
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
				"<page><textFrame x='0' y='0' width='300' height='40'><text style='color:rgb(0,0,0);font-size:14'>\n <![CDATA[old]]>\n</text></textFrame></page>")
				.getBytes(StandardCharsets.UTF_8)));
		NewPhotoBookPageTemplate t = new NewPhotoBookPageTemplate();
		// The template holds the same document the frame was read from, and it is set before
		// setTextValue runs.
		t.mDocumentXML = d;
		NewPhotoBookPageTemplate.TextFrame frame = t.new TextFrame(d.getElementsByTagName("textFrame").item(0));
		frame.setTextValue(RuntimeEnvironment.getApplication(), "new", "nanumgothic", "0", "0", "0", 0, 0, 300, 40, Paint.Align.CENTER, 0);
		assertEquals("new", frame.curNode.getTextContent().trim()); // the frame as the order's page file takes it
	}
}
