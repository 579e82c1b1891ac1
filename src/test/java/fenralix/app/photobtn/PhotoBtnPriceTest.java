/*
 * Saves a two-entry price list, then reads prices by size and option index. For 2.3x2.3, index 0
 * gives 2500, index 1 gives 2500+500 = 3000 and index 2 gives 2500+700 = 3200. For 3x3, which has
 * no surcharge fields, index 1 gives 3000. The unknown size 9x9 gives 0.
 */
package fenralix.app.photobtn;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The photo button's price per size and back option (magnet, mirror), as the option screen asks for it. */
@RunWith(AppTestRunner.class)
public class PhotoBtnPriceTest {
	@Test
	public void optionAddsItsOwnSurchargeAndOddEntriesFallBackToTheBarePrice() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PhotoBtnServerXML.savePriceInfo(ctx, new JSONArray("[{\"size\":\"2.3x2.3\",\"discount_price\":\"2500\",\"mag_plus_price\":\"500\",\"mir_plus_price\":\"700\"},"
				+ "{\"size\":\"3x3\",\"discount_price\":\"3000\"}]"));
		assertEquals(2500, PhotoBtnServerXML.getPriceInfoBySize(ctx, "2.3x2.3", 0));
		assertEquals(3000, PhotoBtnServerXML.getPriceInfoBySize(ctx, "2.3x2.3", 1));
		assertEquals(3200, PhotoBtnServerXML.getPriceInfoBySize(ctx, "2.3x2.3", 2));
		assertEquals(3000, PhotoBtnServerXML.getPriceInfoBySize(ctx, "3x3", 1));
		assertEquals(0, PhotoBtnServerXML.getPriceInfoBySize(ctx, "9x9", 0));
	}
}
