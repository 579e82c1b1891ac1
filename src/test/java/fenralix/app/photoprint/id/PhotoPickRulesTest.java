/*
 * Checks that photo pickers enforce their required count. In the wallet job, the picker opened
 * with IMG_COUNT 2 stays open with an alert after one photo is chosen. With the second photo it
 * finishes with RESULT_OK. In the ID job, a picker started directly with a count of 2 over three
 * photos of one day takes only two when the day's header is tapped.
 */
package fenralix.app.photoprint.id;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.TestGallery;
import fenralix.app.photoprint.wallet.DlgPrintWalletUpdate;

/** The rule the framed prints rest on: the photo picker goes on only with one photo for each frame of the design. */
@RunWith(AppTestRunner.class)
public class PhotoPickRulesTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void pickerAsksForAPhotoForEachFrameBeforeGoingOn() throws Exception {
		TestGallery.add(1, 900, 1200);
		TestGallery.add(1, 1200, 1200);
		Activity home = PrintJobs.home("wallet_make");
		AppRunner.tap(PrintJobs.dialog(DlgPrintWalletUpdate.class).findViewById(R.id.btnConfirm));
		Activity select = PrintJobs.next(home);
		PrintJobs.loaded();
		AppRunner.tap(select.findViewById(R.id.btnNext));
		ShadowActivity.IntentForResult req = null;
		// Polls the started activities up to 300 times, 100 ms apart, and skips entries with a
		// negative request code until one started for a result appears.
		for (int i = 0; i < 300 && (req == null || req.requestCode < 0); i++) {
			PrintJobs.idle(100);
			req = shadowOf(select).getNextStartedActivityForResult();
		}
		assertEquals(2, req.intent.getIntExtra("IMG_COUNT", 0));
		SelectMainDuplicationActivity picker = (SelectMainDuplicationActivity) PrintJobs.start(req.intent);
		PrintJobs.idle(1000);
		RecyclerView grid = picker.findViewById(R.id.recyclerView);

		PrintJobs.tap(grid, grid.getChildAt(1));
		AppRunner.tap(picker.findViewById(R.id.btnNext));
		AlertDlg alert = PrintJobs.dialog(AlertDlg.class);
		assertEquals("2장을 선택해 주십시오.", ((android.widget.TextView) alert.findViewById(R.id.txtMsg)).getText().toString());
		assertFalse(picker.isFinishing());

		alert.dismiss();
		PrintJobs.tap(grid, grid.getChildAt(2));
		AppRunner.tap(picker.findViewById(R.id.btnNext));
		PrintJobs.idle(500);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}

	@Test
	public void dayHeaderPicksNoMoreThanThePhotoCount() throws Exception {
		TestGallery.add(3, 900, 1200); // three photos of one day
		Activity home = PrintJobs.home("identi_make");
		AppRunner.tap(PrintJobs.dialog(DlgPrintIDUpdate.class).findViewById(R.id.btnClose)); // the app with its gallery, no catalogue update
		// The picker is started directly with IMG_COUNT 2 rather than through the design screen,
		// so the count limit is tested on its own.
		SelectMainActivity picker = (SelectMainActivity) PrintJobs.start(new Intent(home, SelectMainActivity.class).putExtra("IMG_COUNT", 2));
		PrintJobs.idle(1000);
		RecyclerView grid = picker.findViewById(R.id.recyclerView);

		PrintJobs.tap(grid, grid.getChildAt(0)); // the day's header picks the day's photos
		PrintJobs.loaded();
		// Three photos of one day against a limit of 2 leaves exactly 2 selected.
		assertEquals(2, PhotoImageContents.selectedThumbIds.size());
	}
}
