package fenralix.app.sticker;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;

/** The main page's sticker code through design, update, photos and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerJobTest {
	@Test
	public void sizeStickerReachesCart() throws Exception {
		TestGallery.add(2, 1200, 1200);
		MainHomeActivity home = CardSteps.page("sticker_make_5x5");
		StickerDesignSelectActivity select = CardSteps.next(home, StickerDesignSelectActivity.class);
		GridView designs = select.findViewById(R.id.layoutGrid);
		CardSteps.child(() -> designs, R.id.img_design);
		AppRunner.tap(designs.getChildAt(1).findViewById(R.id.img_design)); // the second of the size's two designs

		CartActivity cart = CardSteps.photoToCart(select, R.id.btnSave);

		assertEquals(1, CardSteps.cart().size());
		assertEquals(21, CardSteps.cart().get(0).type);
		assertEquals("st5x5_2", CardSteps.sticker(0).m_sDesign_BookContent.get(0));
		// the saved sticker holds the photo in its frame (100,100 300x300 on the 500x500 page)
		CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + CardSteps.sticker(0).m_nBookNo + ".png", 0.5f, 0.5f);

		// The cart's edit opens the sticker again; saving it keeps the one row.
		CardSteps.until("the cart row", () -> cart.findViewById(R.id.btnEditBook) != null);
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		StickerEditActivity again = CardSteps.chain(CardSteps.next(cart, StickerMakeProductActivity.class), StickerEditActivity.class);
		// The photo's cell taken off the page and put back shows its photo again.
		fenralix.app.drag.StickerImageCell cell = (fenralix.app.drag.StickerImageCell) ((ViewGroup) again.findViewById(R.id.image_cell1)).getChildAt(0);
		CardSteps.until("the photo in its cell", () -> cell.mainBitmap != null);
		ViewGroup frame = (ViewGroup) cell.getParent(), holder = (ViewGroup) frame.getParent();
		int at = holder.indexOfChild(frame);
		holder.removeView(frame);
		holder.addView(frame, at);
		CardSteps.photoColourAt(CardSteps.drawn(cell), 0.5f, 0.5f);
		AppRunner.apart(again.findViewById(R.id.tvProductName), again.findViewById(R.id.tvPrice));
		// 사진 변경's photo picker: its loading picture goes with the loading once the photos show
		AppRunner.tap(again.findViewById(R.id.btnPhotoChange));
		android.app.Activity photos = CardSteps.next(again, fenralix.app.general.PortOnePhotoSelectActivity.class);
		CardSteps.tapPhotos(photos, 0);
		assertEquals(false, photos.findViewById(R.id.imgLoading).isShown());
		photos.finish();
		AppRunner.tap(again.findViewById(R.id.btnSave));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CardSteps.next(again, CartActivity.class);
		assertEquals(1, CardSteps.cart().size());
		assertEquals(1, CardSteps.sticker(0).m_nProductType);
	}

	/** The 2x2 (원형) sticker from its own code: its round layout, not the 5x5 one, in the cart row. */
	@Test
	public void roundStickerKeepsItsLayout() throws Exception {
		TestGallery.add(2, 1200, 1200);
		StickerDesignSelectActivity select = CardSteps.next(CardSteps.page("sticker_make_2x2"), StickerDesignSelectActivity.class);
		AppRunner.tap(CardSteps.child(() -> (GridView) select.findViewById(R.id.layoutGrid), R.id.img_design));
		CardSteps.photoToCart(select, R.id.btnSave);
		assertEquals(2, CardSteps.sticker(0).m_nProductType);
		assertEquals("st2x2_1.xml", CardSteps.sticker(0).m_DesignList.get(0).items.get(0).layout_xml);
		assertEquals(1, CardSteps.sticker(0).m_lstPhotoFiles.get(0).get(0).maskType); // the photo masked round
		// the saved sticker (frame 20,20 160x160 on the 200x200 page): the photo at its centre, its frame's corner cut clear to the page under it
		String saved = GlobalConst.STICKER_DELEGATE_PATH_PREFIX + CardSteps.sticker(0).m_nBookNo + ".png";
		CardSteps.photoAt(saved, 0.5f, 0.5f);
		android.graphics.Bitmap page = android.graphics.BitmapFactory.decodeFile(saved);
		assertEquals(page.getPixel(5, 5), page.getPixel(26, 26));
	}

	/** The sticker editor re-created (the phone turned): it comes back, and its page shows its own design. */
	@Test
	public void editorReCreated() throws Exception {
		StickerEditActivity first = onePhotoToEditor();
		org.robolectric.android.controller.ActivityController<StickerEditActivity> edit = org.robolectric.Robolectric.buildActivity(StickerEditActivity.class, first.getIntent()).setup();
		edit.recreate();
		StickerPageFragment page = (StickerPageFragment) edit.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		CardSteps.until("the page drawn", () -> page.mPageTemplate != null);
		org.junit.Assert.assertSame(StickerEditActivity.mPageListTemplate.get(0), page.mPageTemplate);
	}

	/** The sticker's picture not to be written (a folder in its file's place): the save says it failed and adds no cart row. */
	@Test
	public void unwrittenPictureAddsNoCartRow() throws Exception {
		StickerEditActivity edit = onePhotoToEditor();
		new java.io.File(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + StickerEditActivity.mCurSticker.m_nBookNo + ".png").mkdirs();
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		assertEquals("저장에 실패했습니다.", ((android.widget.TextView) CardSteps.dialogWith(R.id.txtMsg).findViewById(R.id.txtMsg)).getText().toString());
		assertEquals(0, CardSteps.cart().size());
	}

	/** The 5x5 sticker's first design and one photo of the gallery, on to the editor. */
	static StickerEditActivity onePhotoToEditor() throws Exception {
		TestGallery.add(2, 1200, 1200);
		StickerDesignSelectActivity select = CardSteps.next(CardSteps.page("sticker_make_5x5"), StickerDesignSelectActivity.class);
		AppRunner.tap(CardSteps.child(() -> (GridView) select.findViewById(R.id.layoutGrid), R.id.img_design));
		StickerSelectImageActivity pick = CardSteps.chain(select, StickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 1);
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		return CardSteps.chain(pick, StickerEditActivity.class);
	}
}
