/*
 * Drives a polaroid order to the cart: two photos go into the test gallery, PrintJobs.design takes
 * the polaroid code through update and the medium tab's design with one photo, and the setting
 * screen it returns goes on to the cart, whose one row is read back from the database.
 */
package fenralix.app.photoprint.polaroid;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.TestGallery;

/** Polaroid from the main page's code, through the catalogue update, the design (미디엄 tab), 1 photo(s) and the setting screen, to the cart. */
@RunWith(AppTestRunner.class)
public class PolaroidJobTest {
	/**
	 * TestGallery is filled through static calls, so it is emptied after every test to stop photos
	 * carrying over.
	 */
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void endsInCart() throws Exception {
		TestGallery.add(1, 900, 1200);
		TestGallery.add(1, 1200, 1200);
		PhotoSettingActivity setting = (PhotoSettingActivity) PrintJobs.design("polaroid_make", DlgPrintPolaroidUpdate.class, R.id.btnTabMedium, 1);

		assertEquals(CartActivity.class.getName(), PrintJobs.toCart(setting).getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		assertEquals(1, db.getCartCount());
		assertEquals(2900, (int) db.getCartList().get(0).price);
		assertEquals("P4x4", db.getPrintProductCartInfo(db.getCartList().get(0).idx).xmlInfo.getCategoryNo());
		db.close();
	}
}
