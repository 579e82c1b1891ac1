/*
 * Checks the sticker flow's rules three ways: a catalogue built for one product, the 9x8 code's
 * path, and the picker with no photo. The flow tests drive screens through CardSteps and AppRunner
 * and read results from static state, the mCurSticker of an activity class and the cart CardSteps
 * returns.
 */
package fenralix.app.sticker;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fenralix.app.CardSteps;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.dialog.AlertDlg;
import stubs.server.ShopServer;

/** The rules the sticker job rests on: designs and sheet counts by the product's size; no edit before every frame has a photo. */
@RunWith(AppTestRunner.class)
public class StickerRulesTest {
	@Test
	public void catalogueKeepsOnlyTheProductsSize() {
		ShopServer.start();
		// Product number 2 is expected to yield only 2x2 entries, one design and one page set;
		// product 1 is checked only by its first design's content.
		StickerServerXML small = new StickerServerXML(2, RuntimeEnvironment.getApplication());
		assertEquals(1, small.mDesignList.size());
		assertEquals("2x2", small.mDesignList.get(0).book_size);
		assertEquals(1, small.mListPageSet.size());
		assertEquals("2x2", small.mListPageSet.get(0).book_size);
		StickerServerXML big = new StickerServerXML(1, RuntimeEnvironment.getApplication());
		assertEquals("st5x5_1", big.mDesignList.get(0).book_content);
	}

	/** The 9x8 code takes its sheet straight from the catalogue on the main screen (no design screen) and goes on to the photos. */
	@Test
	public void nineByEightSkipsTheDesignScreen() throws Exception {
		TestGallery.add(1, 1800, 1600);
		MainHomeActivity home = CardSteps.page("sticker_make_9x8");
		// next leaves the home page for the update screen and chain follows it straight to the
		// picker, with no StickerDesignSelectActivity between; the static mCurSticker already
		// holds type 6 and design st9x8_1 here.
		StickerSelectImageActivity pick = CardSteps.chain(CardSteps.next(home, StickerDesignUpdateActivity.class), StickerSelectImageActivity.class);
		assertEquals(6, StickerSelectImageActivity.mCurSticker.m_nProductType);
		assertEquals("st9x8_1", StickerSelectImageActivity.mCurSticker.m_sDesign_BookContent.get(0));
		CardSteps.tapPhotos(pick, 1);
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		StickerEditActivity edit = CardSteps.chain(CardSteps.next(pick, StickerMakeProductActivity.class), StickerEditActivity.class);
		// Saving raises the dialog with the cart button; the stored sticker is read without
		// tapping that button.
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		CardSteps.dialogWith(R.id.btnCart);
		assertEquals(6, CardSteps.sticker(0).m_nProductType);
	}

	@Test
	public void pickerRefusesNextUntilEveryFrameHasAPhoto() throws Exception {
		TestGallery.add(1, 1200, 1200);
		MainHomeActivity home = CardSteps.page("sticker_make_3x2");
		StickerDesignSelectActivity select = CardSteps.next(home, StickerDesignSelectActivity.class);
		View design = CardSteps.child(() -> (GridView) select.findViewById(R.id.layoutGrid), R.id.img_design);
		AppRunner.tap(design);
		StickerSelectImageActivity pick = CardSteps.chain(select, StickerSelectImageActivity.class);
		// Drains every activity start already queued on the picker, such as a help page, so the
		// null check after Next sees only what Next starts.
		while (shadowOf(pick).getNextStartedActivity() != null) { } // the gallery's help page, if any

		// No photo has been tapped, so Next must only raise an AlertDlg: no activity starts and
		// the cart stays empty.
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDlg);
		assertNull(shadowOf(pick).getNextStartedActivity());
		assertTrue(CardSteps.cart().isEmpty());
	}
}
