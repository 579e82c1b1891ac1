package fenralix.app.photoprint;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.PhotoPrintFaceGuideDlg;

/** Photo prints from the main page's code, through the gallery, the print list and the face check, to the cart. */
@RunWith(AppTestRunner.class)
public class PhotoPrintJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	/** The guide's picture fills a box near the screen's width, its two buttons stand apart, and its "don't show again" reads so (not a second 닫기). */
	private static void wide(android.app.Dialog guide, int left, int right) {
		assertTrue("the guide's picture", ((android.view.ViewGroup) guide.findViewById(R.id.flipper)).getChildAt(0).getWidth() >= 280 * guide.getContext().getResources().getDisplayMetrics().density);
		AppRunner.apart(guide.findViewById(left), guide.findViewById(right));
		AppRunner.wordOn(guide.findViewById(R.id.txtClose), "다시 보지 않기");
	}

	@Test
	public void printFromGalleryEndsInCart() throws Exception {
		TestGallery.add(1, 900, 1200);
		TestGallery.add(1, 1200, 900);
		PhotoSelectMainActivity gallery = (PhotoSelectMainActivity) PrintJobs.fromPage("photo_make_4x6");
		PrintJobs.idle(1000);
		// the album panel opened from the title, the phone's album chosen there
		AppRunner.tap(gallery.findViewById(R.id.txtDetailTitle));
		AppRunner.tap(((android.view.ViewGroup) gallery.findViewById(R.id.layoutList)).getChildAt(1));
		assertEquals("Camera", ((TextView) gallery.findViewById(R.id.txtDetailTitle)).getText().toString());
		RecyclerView grid = gallery.findViewById(R.id.recyclerView);
		assertEquals(3, grid.getAdapter().getItemCount());
		PrintJobs.tap(grid, grid.getChildAt(1));
		PrintJobs.tap(grid, grid.getChildAt(2));
		AppRunner.onScreen(((android.view.ViewGroup) gallery.findViewById(R.id.selPhotoListView)).getChildAt(1));
		AppRunner.tap(gallery.findViewById(R.id.btnNext));

		PrintSettingActivity setting = (PrintSettingActivity) PrintJobs.next(gallery);
		// the print guide and the face guide: boxes as wide as their pictures, their buttons apart and read apart
		PrintGuideDlg guide = PrintJobs.dialog(PrintGuideDlg.class);
		wide(guide, R.id.txtClose, R.id.txtOk);
		AppRunner.tap(guide.findViewById(R.id.txtClose));
		PrintJobs.idle(500);
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		PhotoPrintFaceGuideDlg face = PrintJobs.dialog(PhotoPrintFaceGuideDlg.class);
		wide(face, R.id.txtNo, R.id.txtYes);
		AppRunner.tap(face.findViewById(R.id.txtYes));

		ConfirmDlg price = PrintJobs.dialog(ConfirmDlg.class);
		assertTrue(((TextView) price.findViewById(R.id.txtContent)).getText().toString().contains("2장"));
		AppRunner.tap(price.findViewById(R.id.btnConfirm));
		AppRunner.tap(PrintJobs.dialog(CartConfirmDlg.class).findViewById(R.id.btnCart));
		Intent cart = PrintJobs.nextIntent(setting);
		assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		CartInfo row = db.getCartList().get(0);
		db.close();
		assertEquals(2, row.photoList.size());
		assertEquals(3, row.photoList.get(0).m_nPrintSize);
		assertTrue(row.photoList.get(0).mFaceDetected);
		assertTrue(row.price > 0);

		// Re-edit from the cart: the row's edit button opens the print list again with the saved photos.
		Activity cartScreen = PrintJobs.start(cart);
		PrintJobs.loaded();
		AppRunner.tap(cartScreen.findViewById(R.id.btnEditPrintInfo));
		PrintSettingActivity again = (PrintSettingActivity) PrintJobs.next(cartScreen);
		assertTrue(again.getIntent().getBooleanExtra("fromcart", false));
		assertEquals(2, PrintSettingActivity.cartInfo.photoList.size());

		// 전체 (all photos): each size button reads its size, and 3x5 reaches the cart row.
		AppRunner.tap(again.findViewById(R.id.btnSetAll));
		PrintOption2Activity all = (PrintOption2Activity) PrintJobs.next(again);
		for (String size : new String[] {"3x4", "3x5", "D4", "4x6", "5x7", "6x8", "A4", "8x10", "10x14", "11x14", "12x17"}) {
			AppRunner.wordOn(all.findViewById(all.getResources().getIdentifier("btnPhotoSize" + size.replace("x", ""), "id", all.getPackageName())), size);
		}
		AppRunner.tap(all.findViewById(R.id.btnPhotoSize35));
		AppRunner.tap(all.findViewById(R.id.btnNext));
		AppRunner.tap(PrintJobs.dialog(ConfirmDlg.class).findViewById(R.id.btnConfirm));
		AppRunner.tap(PrintJobs.dialog(CartConfirmDlg.class).findViewById(R.id.btnCart));
		PrintJobs.nextIntent(all);
		db = new DbAdapter(all).open();
		assertEquals(1, db.getCartList().get(0).photoList.get(0).m_nPrintSize);
		db.close();
	}

	/** 4x6 for all photos, with a photo too small in pixels for 4x6: the resolution warning shows, as for every other size. */
	@Test
	public void sizeFourBySixForAllWarnsOfLowResolution() throws Exception {
		PrintSettingActivity setting = onePhotoToSettings(540, 800, "photo_make_3x5");
		AppRunner.tap(setting.findViewById(R.id.btnSetAll));
		PrintOption2Activity all = (PrintOption2Activity) PrintJobs.next(setting);
		AppRunner.tap(all.findViewById(R.id.btnPhotoSize46));
		android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof fenralix.app.dialog.Confirm2Dlg && warning.isShowing());
		assertTrue(((TextView) warning.findViewById(R.id.txtContent)).getText().toString().contains("충분하지 않은 해상도"));
	}

	/** Where digits group with a dot (German), a count of 1500 typed into the count box stays 1500. */
	@Test
	public void countOfThousandsStaysWhereDigitsGroupWithADot() throws Exception {
		java.util.Locale was = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			PrintSettingActivity setting = onePhotoToSettings(900, 1200, "photo_make_4x6");
			AppRunner.tap(setting.findViewById(R.id.layoutPrintCount));
			fenralix.app.dialog.PrintCountDlg count = PrintJobs.dialog(fenralix.app.dialog.PrintCountDlg.class);
			((android.widget.EditText) count.findViewById(R.id.editCount)).setText("1500");
			AppRunner.tap(count.findViewById(R.id.txtOk));
			assertEquals(1500, count.mCount);
		} finally {
			java.util.Locale.setDefault(was);
		}
	}

	/** The main page's print code, the guide off, one photo of the given size picked, on to the print settings. */
	static PrintSettingActivity onePhotoToSettings(int width, int height, String code) throws Exception {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("fenralix_photo", 0).edit().putBoolean("fenralix_photoprint_guide", false).commit();
		TestGallery.add(1, width, height);
		PhotoSelectMainActivity gallery = (PhotoSelectMainActivity) PrintJobs.fromPage(code);
		PrintJobs.idle(1000);
		RecyclerView grid = gallery.findViewById(R.id.recyclerView);
		PrintJobs.tap(grid, grid.getChildAt(1));
		AppRunner.tap(gallery.findViewById(R.id.btnNext));
		PrintSettingActivity setting = (PrintSettingActivity) PrintJobs.next(gallery);
		PrintJobs.loaded();
		return setting;
	}
}
