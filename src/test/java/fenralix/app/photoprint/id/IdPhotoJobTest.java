package fenralix.app.photoprint.id;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmAdvancedDlg;
import fenralix.app.dialog.IdGuideDlg;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.TestGallery;

/** ID photo from the main page's code, through the catalogue update, the design, the photo and its setting, to the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class IdPhotoJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void idPhotoEndsInCart() throws Exception {
		TestGallery.add(1, 900, 1200);
		Activity home = PrintJobs.home("identi_make");
		AppRunner.tap(PrintJobs.dialog(DlgPrintIDUpdate.class).findViewById(R.id.btnConfirm));
		ProductIDSelectActivity select = (ProductIDSelectActivity) PrintJobs.next(home);
		PrintJobs.loaded();
		AppRunner.wordOn(select.findViewById(R.id.btnGoNextPage), "다음 디자인"); // a second design to choose, apart from the 다음 that goes on
		AppRunner.tap(select.findViewById(R.id.btnNext));
		PrintJobs.pick(select, 1);
		PhotoSettingActivity setting = (PhotoSettingActivity) PrintJobs.next(select);
		// the guide's first page shows only "다음", its picture as wide as the box, and the shown page's dot apart from the other's; its second page shows the close
		IdGuideDlg guide = PrintJobs.dialog(IdGuideDlg.class);
		assertTrue("the guide's picture", ((android.view.ViewGroup) guide.findViewById(R.id.flipper)).getChildAt(0).getWidth() >= 280 * setting.getResources().getDisplayMetrics().density);
		int on = fenralix.app.CardSteps.drawn(guide.findViewById(R.id.imagePage1)).getPixel(8, 8), off = fenralix.app.CardSteps.drawn(guide.findViewById(R.id.imagePage2)).getPixel(8, 8);
		assertTrue("the page dots alike", Math.abs(android.graphics.Color.green(on) - android.graphics.Color.green(off)) > 60);
		AppRunner.tap(guide.findViewById(R.id.txtOk));
		AppRunner.wordOn(guide.findViewById(R.id.txtClose), "다시 보지 않기"); // not a second 닫기 beside the 닫기
		AppRunner.tap(guide.findViewById(R.id.txtClose));
		PrintJobs.loaded();
		android.view.View preview = setting.findViewById(R.id.ivPhoto); // the ID photo's preview shows the photo
		AppRunner.onScreen(preview);
		android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		preview.draw(new android.graphics.Canvas(shown));
		fenralix.app.CardSteps.photoColourAt(shown, 0.5f, 0.5f);
		AppRunner.tap(setting.findViewById(R.id.imgChangeSetting)); // the print option: matte paper, applied
		PhotoEditPrintOptionDlg option = PrintJobs.dialog(PhotoEditPrintOptionDlg.class);
		AppRunner.tap(option.findViewById(R.id.layoutMPaper));
		AppRunner.tap(option.findViewById(R.id.btnApply));
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(PrintJobs.dialog(CartConfirmAdvancedDlg.class).findViewById(R.id.btnCart));

		Intent cart = PrintJobs.nextIntent(setting);
		assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		assertEquals(1, db.getCartCount());
		assertEquals(0, db.getPrintProductCartInfo(db.getCartList().get(0).idx).m_nPaperType);
		db.close();
	}

	/** The design's file answered by a page that is no design (a network's error page): the setting screen says so and closes. */
	@Test
	public void designFileNotHadClosesWithItsMessage() throws Exception {
		PhotoSettingActivity setting = settingScreen();
		stubs.server.ShopServer.route("/download/idphoto/idphoto_1/xml/idphoto_1.xml", r -> stubs.server.ShopServer.text(200, "text/html", "<html><body>network error</body></html>"));
		try {
			PrintJobs.dialog(IdGuideDlg.class).dismiss();
			PrintJobs.loaded();
			assertTrue(setting.isFinishing());
			assertEquals("잘못된 사진입니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			stubs.server.ShopServer.ROUTES.remove("/download/idphoto/idphoto_1/xml/idphoto_1.xml");
		}
	}

	/** The setting screen back with no photo (the app's process restored, its chosen photos gone): 장바구니 담기 asks for a photo, and the photo picked goes in and on to the cart. */
	@Test
	public void photoPickedForTheEmptyFrameGoesToCart() throws Exception {
		PhotoSettingActivity setting = settingScreen();
		fenralix.app.data.PhotoImageContents.selectedThumbIds.clear(); // the process restored: the chosen photos, kept in memory, gone
		PrintJobs.dialog(IdGuideDlg.class).dismiss();
		PrintJobs.loaded();
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(PrintJobs.dialog(fenralix.app.dialog.ChangeImageCountDlg.class).findViewById(R.id.btnConfirm));
		PrintJobs.pick(setting, 1);
		PrintJobs.loaded();
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(PrintJobs.dialog(CartConfirmAdvancedDlg.class).findViewById(R.id.btnCart));
		assertEquals(CartActivity.class.getName(), PrintJobs.nextIntent(setting).getComponent().getClassName());
	}

	/** One photo on the first design: its setting screen, the guide still shown. */
	static PhotoSettingActivity settingScreen() throws Exception {
		TestGallery.add(1, 900, 1200);
		Activity home = PrintJobs.home("identi_make");
		AppRunner.tap(PrintJobs.dialog(DlgPrintIDUpdate.class).findViewById(R.id.btnConfirm));
		ProductIDSelectActivity select = (ProductIDSelectActivity) PrintJobs.next(home);
		PrintJobs.loaded();
		AppRunner.tap(select.findViewById(R.id.btnNext));
		PrintJobs.pick(select, 1);
		return (PhotoSettingActivity) PrintJobs.next(select);
	}
}
