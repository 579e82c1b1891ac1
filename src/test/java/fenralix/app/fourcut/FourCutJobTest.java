package fenralix.app.fourcut;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;

import fenralix.app.AppRunner;
import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.TestGallery;

/** Four-cut photo from the main page's code, through the design update, the design, four photos and the setting screen, to the cart. */
@RunWith(AppTestRunner.class)
public class FourCutJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void fourCutEndsInCart() throws Exception {
		TestGallery.add(4, 900, 1200);
		Activity select = PrintJobs.select("4cut_make_U5x7", DlgFourCutPhotoUpdate.class);
		AppRunner.wordOn(select.findViewById(R.id.txtProduct), "인생네컷 화이트"); // the design's name, tapped for the list of designs
		AppRunner.wordOn(select.findViewById(R.id.txtSellingPrice), "4,000원");
		AppRunner.onScreen(select.findViewById(R.id.txtOriginalPrice));
		AppRunner.onScreen(select.findViewById(R.id.txtSellingPrice));
		for (int tab : new int[] {R.id.btnTabMini, R.id.btnTabOriginal, R.id.btnTabLarge}) {
			assertFalse(select.findViewById(tab).isShown()); // the partition print's sizes, no choice here
		}
		FourCutPhotoSettingActivity setting = (FourCutPhotoSettingActivity) PrintJobs.design(select, 0, 4);

		assertEquals(CartActivity.class.getName(), PrintJobs.toCart(setting).getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		assertEquals(1, db.getCartCount());
		FourCutInfo saved = db.getFourCutCartInfo(db.getCartList().get(0).idx, setting);
		assertEquals(4000, saved.m_nPrice);
		assertEquals("인생네컷 화이트", saved.m_Design.name);
		assertEquals(4, saved.m_vtPhotoFiles.size());
		db.close();
	}
}
