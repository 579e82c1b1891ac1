/*
 * Runs BigPrintServerXML against the stub shop server started before each test. isUpdateAvailable
 * fills the static option list and reports an update until the saved local version equals the
 * server's. The price and file lookups then key on size, paper, direction and option code.
 */
package fenralix.app.bigprint;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import stubs.server.ShopServer;

/** The big print's update rule and how an option code finds its price in frame.asp. */
@RunWith(AppTestRunner.class)
public class BigPrintServerXMLTest {
	private Context ctx;

	@Before
	public void server() {
		ShopServer.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void updateIsAskedWhileTheLocalVersionIsOlderThanTheServers() {
		assertTrue(BigPrintServerXML.isUpdateAvailable(ctx));
		assertEquals(3, BigPrintServerXML.arrOptionList.size());
		// Storing the server's own version as the local one makes the two equal, which turns the
		// update check false.
		Utils.saveIntPref(ctx, GlobalConst.PREF_KEY_BIG_PRINT_LOCAL_VERSION, BigPrintServerXML.mBigPrintServerVersion);
		assertFalse(BigPrintServerXML.isUpdateAvailable(ctx));
	}

	@Test
	public void optionCodeChoosesPaperOrCanvasAndItsFramePrice() {
		// The result is ignored: the call loads the server's option data before the lookups below.
		BigPrintServerXML.isUpdateAvailable(ctx);
		assertEquals(14000, BigPrintServerXML.getDiscountPrice("A3", GlobalFunction.getBigPrintPaper(0), "height", 0, ctx));
		assertEquals(34000, BigPrintServerXML.getDiscountPrice("A3", GlobalFunction.getBigPrintPaper(2), "height", 2, ctx));
		assertEquals(24000, BigPrintServerXML.getDiscountPrice("A3", GlobalFunction.getBigPrintPaper(10), "height", 10, ctx));
		assertEquals("A3_h_blk.png", BigPrintServerXML.getFile("A3", "paper", "height", 2, ctx));
	}
}
