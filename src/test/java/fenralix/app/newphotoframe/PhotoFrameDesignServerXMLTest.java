/*
 * Starts the stub shop server before each test, then builds PhotoFrameDesignServerXML for a
 * product number and reads back the designs and categories it kept. Product 11 is checked by book
 * type and size, while products 31 and 51 are checked by group name.
 */
package fenralix.app.newphotoframe;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ShopServer;

/** Each line or CP frame product keeps only its own designs and categories from the shared catalogue files. */
@RunWith(AppTestRunner.class)
public class PhotoFrameDesignServerXMLTest {
	private Context ctx;

	@Before
	public void server() {
		// The server is started here, before any test constructs PhotoFrameDesignServerXML, so
		// every construction in the tests runs against it.
		ShopServer.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void lineFramesKeepTheirBookType() {
		PhotoFrameDesignServerXML jumbo = new PhotoFrameDesignServerXML(ctx, 11);
		// With exactly one design kept, get(0) is the only entry whose book type needs checking.
		assertEquals(1, jumbo.mAllServerDesignInfos.size());
		assertEquals("IJ", jumbo.mAllServerDesignInfos.get(0).book_type);
		assertEquals("11x14", jumbo.mDesignCategoryInfos.get(0).size);
		assertEquals(1, jumbo.mDesignCategoryInfos.size());
	}

	@Test
	public void cpFramesKeepTheirGroup() {
		PhotoFrameDesignServerXML diasec = new PhotoFrameDesignServerXML(ctx, 31);
		// Only the first of the two designs has its group asserted.
		assertEquals(2, diasec.mAllServerDesignInfos.size());
		assertEquals("diasec", diasec.mAllServerDesignInfos.get(0).group);
		assertEquals("diasec", diasec.mDesignCategoryInfos.get(0).group);
		PhotoFrameDesignServerXML crystal = new PhotoFrameDesignServerXML(ctx, 51);
		assertEquals("crystal", crystal.mAllServerDesignInfos.get(0).group);
		assertEquals(1, crystal.mDesignCategoryInfos.size());
	}
}
