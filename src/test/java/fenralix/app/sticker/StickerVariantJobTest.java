package fenralix.app.sticker;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;

/** The main page's custom, tattoo and card sticker codes through design, update, photos and edit to the cart, each saving its photo. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerVariantJobTest {
	@Test
	public void customTattooAndCardStickersReachCart() throws Exception {
		TestGallery.add(1, 1000, 1600);
		String[] codes = { "custom_sticker_make", "tattoo_sticker_make", "card_sticker_make" }, designs = { "cs5x8_2", "tt5x8_2", "cd5x8_2" };
		int[] types = { 5, 7, 8 }, prices = { 4500, 4800, 5200 };
		for (int n = 0; n < codes.length; n++) {
			StickerDesignSelectActivity select = CardSteps.next(CardSteps.page(codes[n]), StickerDesignSelectActivity.class);
			GridView grid = select.findViewById(R.id.layoutGrid);
			CardSteps.child(() -> grid, R.id.img_design);
			AppRunner.tap(grid.getChildAt(1).findViewById(R.id.img_design)); // the second of the two designs

			CardSteps.photoToCart(select, R.id.btnSave);

			assertEquals(n + 1, CardSteps.cart().size());
			StickerProductInfo saved = CardSteps.sticker(n);
			assertEquals(types[n], saved.m_nProductType);
			assertEquals(prices[n], saved.m_nPrice);
			assertEquals(designs[n], saved.m_sDesign_BookContent.get(0));
			// the saved sticker holds the photo in its frame (100,100 300x600 on the 500x800 page)
			CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.5f);
		}
	}
}
