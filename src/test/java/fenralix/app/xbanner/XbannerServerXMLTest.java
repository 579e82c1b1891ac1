/*
 * Tests the x-banner pricing and design list through XbannerServerXML: prices are read back from a
 * JSON price list saved on the app context, and the design and category lists come from the shop
 * server started with ShopServer.start().
 */
package fenralix.app.xbanner;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import fenralix.app.dicabook.DesignInfo;
import stubs.server.ShopServer;

/** The x-banner's price per size and option (with or without its stand), and its design list's file addresses. */
@RunWith(AppTestRunner.class)
public class XbannerServerXMLTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void standIsAddedOnlyForOptionZeroAndUnknownSizesCostNothing() throws Exception {
		XbannerServerXML.savePriceInfo(ctx, new JSONArray("[{\"book_type\":\"HX\",\"size\":\"6x13\",\"discount_price\":\"25000\",\"crd_plus_price\":\"8000\"}]"));
		// Option 0 adds crd_plus_price to discount_price: 25000 + 8000 = 33000.
		assertEquals(33000, XbannerServerXML.getPriceInfoBySize(ctx, "6x13", 0));
		assertEquals(25000, XbannerServerXML.getPriceInfoBySize(ctx, "6x13", 1));
		// A size missing from the saved table gives 0, not an error.
		assertEquals(0, XbannerServerXML.getPriceInfoBySize(ctx, "7.5x16.5", 1));
	}

	@Test
	public void designItemsPointAtTheServersXmlAndPreviewFolders() {
		ShopServer.start();
		// The design list is fetched from the server started on the line before, so this test
		// needs that server up.
		ArrayList<DesignInfo> designs = XbannerServerXML.getProductList(ctx);
		assertEquals(2, designs.size());
		String xml = designs.get(0).items.get(0).layout_xml;
		// Passing xml as the message makes a failure show the full address.
		assertTrue(xml, xml.startsWith("https://app.photoprint.example/") && xml.endsWith("/download/xbanner_s2/xml/HX_6x13_basic.xml"));
		assertEquals(2, XbannerServerXML.getCategoryList(ctx).size());
	}
}
