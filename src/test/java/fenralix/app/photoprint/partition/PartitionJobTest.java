package fenralix.app.photoprint.partition;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;

import fenralix.app.AppRunner;
import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.TestGallery;

/** Partition print from the main page's code, through the catalogue update, the design (오리지널 tab), 2 photo(s) and the setting screen, to the cart. */
@RunWith(AppTestRunner.class)
public class PartitionJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void endsInCart() throws Exception {
		TestGallery.add(1, 900, 1200);
		TestGallery.add(1, 1200, 1200);
		Activity select = PrintJobs.select("division_make", DlgPrintPartitionUpdate.class);
		AppRunner.wordOn(select.findViewById(R.id.txtProduct), "분할 사진"); // the size's design, tapped for the list of designs
		AppRunner.tap(select.findViewById(R.id.btnTabOriginal));
		AppRunner.wordOn(select.findViewById(R.id.txtProduct), "분할 사진 오리지널");
		AppRunner.onScreen(select.findViewById(R.id.txtOriginalPrice));
		AppRunner.onScreen(select.findViewById(R.id.txtSellingPrice));
		PhotoSettingActivity setting = (PhotoSettingActivity) PrintJobs.design(select, 0, 2);

		assertEquals(CartActivity.class.getName(), PrintJobs.toCart(setting).getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		assertEquals(1, db.getCartCount());
		assertEquals(3300, (int) db.getCartList().get(0).price);
		assertEquals("T5x7", db.getPrintProductCartInfo(db.getCartList().get(0).idx).xmlInfo.getCategoryNo());
		db.close();
	}

	@Test
	public void frameFallsBackOnATabWithFewerFrames() throws Exception {
		Activity select = PrintJobs.select("division_make", DlgPrintPartitionUpdate.class);
		AppRunner.tap(select.findViewById(R.id.txtFrame));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 흰 테두리, the mini tab's one frame
		AppRunner.wordOn(select.findViewById(R.id.txtFrame), "흰 테두리");
		AppRunner.tap(select.findViewById(R.id.btnTabOriginal)); // a size with no frames
		AppRunner.wordOn(select.findViewById(R.id.txtFrame), "사진만");
	}
}
