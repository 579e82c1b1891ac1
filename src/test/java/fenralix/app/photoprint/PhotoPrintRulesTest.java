/*
 * Checks the rules photo prints rest on, with fresh gallery photos for each test. A 900 by 1200
 * photo tapped under the 8x10 code raises a PhotoCheckDlg with reason LOW. It is selected, marked
 * IsLow, only after OK is pressed, and the test also checks the dialog's top-to-bottom order and
 * button words. With the face check and guide switched off in preferences, two 4x6 photos go
 * straight from the settings screen to the price dialog, with no face detection dialog ever shown.
 */
package fenralix.app.photoprint;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fenralix.app.PrintJobs;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.R;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoPrintFaceDetectDlg;

/** The rules photo prints rest on: the size's minimum resolution, the face check setting, and the price of the order. */
@RunWith(AppTestRunner.class)
public class PhotoPrintRulesTest {
	@After
	public void clear() {
		// TestGallery is shared static state, so it is emptied after each test to keep added
		// photos from reaching the next.
		TestGallery.clear();
	}

	private PhotoSelectMainActivity gallery(String code) throws Exception {
		PhotoSelectMainActivity gallery = (PhotoSelectMainActivity) PrintJobs.fromPage(code);
		PrintJobs.idle(1000);
		return gallery;
	}

	@Test
	public void photoBelowTheSizesMinimumIsTakenOnlyWhenConfirmed() throws Exception {
		TestGallery.add(1, 900, 1200);
		RecyclerView grid = gallery("photo_make_8x10").findViewById(R.id.recyclerView);

		PrintJobs.tap(grid, grid.getChildAt(1));
		PhotoCheckDlg check = PrintJobs.dialog(PhotoCheckDlg.class);
		assertEquals("LOW", check.mSelReasons.get(0));
		// The tap alone selects nothing while the low-resolution question is open.
		assertTrue(PhotoImageContents.selectedThumbIds.isEmpty());
		// the question, then the photo and its size notes, then the buttons whole with their words
		int[] question = new int[2], photo = new int[2], note = new int[2], ok = new int[2];
		check.findViewById(R.id.txtComment).getLocationOnScreen(question);
		check.findViewById(R.id.imgPhoto).getLocationOnScreen(photo);
		check.findViewById(R.id.txtPhotosize).getLocationOnScreen(note);
		check.findViewById(R.id.btnOK).getLocationOnScreen(ok);
		// Only the y values at index 1 are compared, so the order holds even if the views are
		// offset sideways.
		assertTrue(question[1] < photo[1] && photo[1] < note[1] && note[1] < ok[1]);
		AppRunner.wordOn(check.findViewById(R.id.btnCancel), "취소");
		AppRunner.wordOn(check.findViewById(R.id.btnHelp), "도움말");
		AppRunner.wordOn(check.findViewById(R.id.btnOK), "확인");
		AppRunner.tap(check.findViewById(R.id.btnOK));
		PrintJobs.idle(100);
		assertEquals(1, PhotoImageContents.selectedThumbIds.size());
		assertTrue(PhotoImageContents.selectedThumbIds.get(0).IsLow);
	}

	@Test
	public void faceCheckTurnedOffGoesStraightToThePriceOfAllPrints() throws Exception {
		// commit writes synchronously, so both switches are in place before the gallery and
		// settings screens read them.
		RuntimeEnvironment.getApplication().getSharedPreferences("fenralix_photo", 0).edit()
				.putBoolean("photoprint_face_check", false).putBoolean("fenralix_photoprint_guide", false).commit();
		TestGallery.add(1, 900, 1200);
		TestGallery.add(1, 1200, 900);
		PhotoSelectMainActivity gallery = gallery("photo_make_4x6");
		RecyclerView grid = gallery.findViewById(R.id.recyclerView);
		PrintJobs.tap(grid, grid.getChildAt(1));
		PrintJobs.tap(grid, grid.getChildAt(2));
		AppRunner.tap(gallery.findViewById(R.id.btnNext));
		PrintSettingActivity setting = (PrintSettingActivity) PrintJobs.next(gallery);
		PrintJobs.loaded();

		AppRunner.tap(setting.findViewById(R.id.btnNext));
		ConfirmDlg price = PrintJobs.dialog(ConfirmDlg.class);
		String text = ((TextView) price.findViewById(R.id.txtContent)).getText().toString();
		assertTrue(text, text.contains("2장") && text.contains("인화가격 186원"));
		// getShownDialogs covers every dialog shown in the test, so this proves the face detection
		// dialog never appeared.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof PhotoPrintFaceDetectDlg);
		}
	}
}
