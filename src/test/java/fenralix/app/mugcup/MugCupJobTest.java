/*
 * Drives a mug cup order through the app's screens under Robolectric. The main page's
 * "mugcup_make_8x3" code opens the design list, a design opens the single photo picker, and the
 * second gallery photo opens the editor. Next and then the cart button save a cart row, whose
 * stored info and skin picture are then checked. A second case cuts the network while a design is
 * chosen and expects the design screen to stay open with a warning.
 */
package fenralix.app.mugcup;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.general.SinglePageSelectImageActivity;

/** Mug cup from the main page, through design, photo and edit screens, to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MugCupJobTest {
	@Test
	public void mugCupFromMainPageEndsInCart() throws Exception {
		TestGallery.add(2, 1600, 600);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "mugcup_make_8x3");

		MugCupDesignSelectActivity design = Goods.next(home, MugCupDesignSelectActivity.class);
		ListView list = design.findViewById(R.id.layoutList);
		Goods.idle(500);
		android.graphics.Bitmap preview = CardSteps.picture(() -> list, R.id.imgTheme);
		// The centre pixel of the first design's preview must be the design picture's own colour,
		// which tells a loaded file from a missing one.
		assertEquals("the design's preview, not the grey of a missing file", 0xff2e5f8e, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));

		Activity picker = Goods.next(design, SinglePageSelectImageActivity.class);
		// Position 1 of the picker list is tapped, and the saved info later holds exactly one
		// photo.
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);

		MugCupEditActivity edit = Goods.next(picker, MugCupEditActivity.class);
		Goods.idle(500);
		java.util.ArrayList<android.view.View> option = new java.util.ArrayList<>(); // the 옵션 the code hides takes its word with it
		edit.getWindow().getDecorView().findViewsWithText(option, "옵션", android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View word : option) assertEquals(false, word.isShown());
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		Goods.next(edit, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		assertEquals(16, row.type);
		DbAdapter db = new DbAdapter(edit).open();
		MugCupInfo saved = db.getMugCupCartInfo(row.idx, edit);
		db.close();
		// The price saved with the cart row is the design's sale_price, 12900, read back through
		// DbAdapter.
		assertEquals(12900, saved.m_Design.sale_price);
		assertEquals(1, saved.m_vtPhotoFiles.size());
		// the cart picture: the cup at its own size, the print's right half on it
		String skin = fenralix.app.utils.GlobalFunction.getMugCupSkinByCartIdx(row.idx);
		assertEquals(554, android.graphics.BitmapFactory.decodeFile(skin).getWidth());
		// The photo must show at 45% of the skin's width, half way down.
		CardSteps.photoAt(skin, 0.45f, 0.5f);
	}

	@Test
	public void mugCupDesignWithoutNetworkStaysOnDesigns() throws Exception {
		MainHomeActivity home = Goods.home();
		Goods.page(home, "mugcup_make_8x3");
		MugCupDesignSelectActivity design = Goods.next(home, MugCupDesignSelectActivity.class);
		Goods.idle(500);
		ListView list = design.findViewById(R.id.layoutList);
		// the network goes before the design's layout is fetched: the designs stay and say so, no empty picker
		try (AutoCloseable offline = Goods.offline()) {
			AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));
			Goods.idle(500);
		}
		// The toast must be the exact Korean network warning. The activity not finishing shows
		// that the design list stays open instead of moving on.
		assertEquals("네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(design.isFinishing());
	}
}
