/*
 * Drives the 3x5 photo card job with only two gallery photos, short of the set of 34. The option
 * screen opens the gallery, every photo is chosen, the partial set is confirmed, and the gallery's
 * result is handed back so that the option screen chains into the edit screen. There, pressing
 * next must show an AlertDlg, start no further screen and leave the cart empty. Selection lives in
 * the static PhotoImageContents.selectedThumbIds list, so waiting on its size is how the test
 * knows the select-all tap took effect.
 */
package fenralix.app.photocard;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import fenralix.app.CardSteps;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.gallery.GalleryActivity;

/** The rule the photo card job rests on: a set of fewer than 34 cards may be edited but is not saved to the cart. */
@RunWith(AppTestRunner.class)
public class PhotoCardRulesTest {
	@Test
	public void setUnder34CardsIsNotSaved() throws Exception {
		TestGallery.add(2, 600, 1000);
		MainHomeActivity home = CardSteps.page("photocard_make_3x5");
		PhotocardOptionActivity option = CardSteps.next(home, PhotocardOptionActivity.class);
		CardSteps.until("the option screen ready", () -> option.findViewById(R.id.btnMake).hasOnClickListeners());
		AppRunner.tap(option.findViewById(R.id.btnMake));
		GalleryActivity gallery = CardSteps.next(option, GalleryActivity.class);
		RecyclerView grid = gallery.findViewById(R.id.recyclerView);
		CardSteps.until("the gallery loaded", () -> grid.getChildCount() > 1);
		AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
		CardSteps.until("2 photos chosen", () -> fenralix.app.data.PhotoImageContents.selectedThumbIds.size() == 2);
		AppRunner.tap(gallery.findViewById(R.id.btnNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnConfirm).findViewById(R.id.btnConfirm)); // go on with a partial set
		CardSteps.until("the gallery's answer", gallery::isFinishing);
		// Robolectric does not pass a finished activity's result to its caller on its own, so the
		// gallery's result code and intent are handed to the option screen here.
		shadowOf(option).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		PhotoCardEditActivity edit = CardSteps.chain(option, PhotoCardEditActivity.class);

		AppRunner.tap(edit.findViewById(R.id.imageNext));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDlg);
		CardSteps.until("a moment", () -> true);
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertTrue(CardSteps.cart().isEmpty());
	}
}
