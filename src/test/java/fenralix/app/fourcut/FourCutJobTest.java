package fenralix.app.fourcut;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.db.DbAdapter;
import fenralix.app.TestGallery;

/** Job 26: four-cut photo from the main page's code, through the design update, the design, four photos and the setting screen, to the cart. */
@RunWith(AppTestRunner.class)
public class FourCutJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void fourCutEndsInCart() throws Exception {
		TestGallery.add(4, 900, 1200);
		FourCutPhotoSettingActivity setting = (FourCutPhotoSettingActivity) PrintJobs.design("4cut_make_U5x7", DlgFourCutPhotoUpdate.class, 4);

		assertEquals(CartActivity.class.getName(), PrintJobs.toCart(setting).getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		assertEquals(1, db.getCartCount());
		FourCutInfo saved = db.getFourCutCartInfo(db.getCartList().get(0).idx, setting);
		assertEquals(4000, saved.m_nPrice);
		assertEquals(4, saved.m_vtPhotoFiles.size());
		db.close();
	}
}
