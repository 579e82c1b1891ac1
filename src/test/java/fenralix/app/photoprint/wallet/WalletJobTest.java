package fenralix.app.photoprint.wallet;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.db.DbAdapter;
import fenralix.app.TestGallery;

/** Wallet photo from the main page's code, through the catalogue update, the design, 2 photo(s) and the setting screen, to the cart. */
@RunWith(AppTestRunner.class)
public class WalletJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void endsInCart() throws Exception {
		TestGallery.add(1, 900, 1200);
		TestGallery.add(1, 1200, 1200);
		PhotoSettingActivity setting = (PhotoSettingActivity) PrintJobs.design("wallet_make", DlgPrintWalletUpdate.class, 2);
		// the setting's 설정 opens the paper options, applied; the name and price read under the frames
		fenralix.app.AppRunner.wordOn(setting.findViewById(fenralix.app.R.id.imgChangeSetting), "설정"); // the word shown with the image the code shows
		fenralix.app.AppRunner.tap(setting.findViewById(fenralix.app.R.id.imgChangeSetting));
		fenralix.app.AppRunner.tap(PrintJobs.dialog(fenralix.app.dialog.PhotoEditPrintOptionDlg.class).findViewById(fenralix.app.R.id.btnApply));
		fenralix.app.AppRunner.onScreen(setting.findViewById(fenralix.app.R.id.tvProductName));
		fenralix.app.AppRunner.onScreen(setting.findViewById(fenralix.app.R.id.tvPrice));

		assertEquals(CartActivity.class.getName(), PrintJobs.toCart(setting).getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		assertEquals(1, db.getCartCount());
		assertEquals(2500, (int) db.getCartList().get(0).price);
		db.close();
	}
}
