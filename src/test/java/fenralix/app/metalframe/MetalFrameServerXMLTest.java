/*
 * Checks when MetalFrameServerXML asks for its designs to be downloaded again, measured against
 * the ShopServer catalogue. It also checks how a saved price list is looked up by size.
 */
package fenralix.app.metalframe;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.utils.Utils;
import stubs.server.ShopServer;

/** When the metal frame asks to download its designs again, and which price a size gets. */
@RunWith(AppTestRunner.class)
public class MetalFrameServerXMLTest {
	private Context ctx;

	@Before
	public void server() {
		ShopServer.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void updateIsAskedUntilEveryDesignIsSavedAtItsServerVersion() {
		assertTrue("nothing saved yet", MetalFrameServerXML.isUpdateAvailable(ctx));

		ArrayList<MetalFrameXmlInfo> list = MetalFrameServerXML.getProductList(ctx);
		for (MetalFrameXmlInfo info : list) {
			Utils.downloadFile(info.xml, MetalFrameServerXML.getXmlLocalPath(info.xml));
		}
		// Once every listed design is downloaded and the list is saved as it came, no update is
		// asked for.
		MetalFrameServerXML.saveUpdatedList(ctx, list);
		assertFalse(MetalFrameServerXML.isUpdateAvailable(ctx));

		// Lowering the first saved version by one leaves the saved list older than the server's,
		// and that asks for an update again.
		list.get(0).version--;
		MetalFrameServerXML.saveUpdatedList(ctx, list);
		assertTrue("a design saved at an older version", MetalFrameServerXML.isUpdateAvailable(ctx));

		// Dropping a design from the saved list altogether also asks, so a missing entry counts
		// like an outdated one.
		list.remove(0);
		MetalFrameServerXML.saveUpdatedList(ctx, list);
		assertTrue("a design never saved", MetalFrameServerXML.isUpdateAvailable(ctx));
	}

	@Test
	public void priceIsTheStartInformationEntryOfTheSameSize() throws Exception {
		// The list has a single entry, of size "8x8". Its discount price, 19800, comes back for
		// that size, and a size with no entry gives null.
		MetalFrameServerXML.savePriceInfo(ctx, new org.json.JSONArray("[{\"book_type\":\"YA\",\"print_type\":\"metal\",\"cover\":\"N\",\"size\":\"8x8\",\"selling_price\":\"25000\",\"discount_price\":\"19800\",\"page_price\":\"0\"}]"));
		assertEquals(19800, (int) MetalFrameServerXML.getPriceInfoBySize(ctx, "8x8").getDisCountPrice());
		assertEquals(null, MetalFrameServerXML.getPriceInfoBySize(ctx, "8x10"));
	}
}
