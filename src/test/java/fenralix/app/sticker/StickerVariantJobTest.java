package fenralix.app.sticker;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;

/** Job 43: the main page's custom, tattoo and card sticker codes through design, update, photos and edit to the cart, each saving its photo. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerVariantJobTest {
	@Test
	public void customTattooAndCardStickersReachCart() throws Exception {
		TestGallery.add(1, 1000, 1600);
		String[] codes = { "custom_sticker_make", "tattoo_sticker_make", "card_sticker_make" };
		int[] types = { 5, 7, 8 }, prices = { 4500, 4800, 5200 };
		for (int n = 0; n < codes.length; n++) {
			StickerDesignSelectActivity select = CardSteps.next(CardSteps.page(codes[n]), StickerDesignSelectActivity.class);
			View design = CardSteps.child(() -> (GridView) select.findViewById(R.id.layoutGrid), R.id.img_design);
			AppRunner.tap(design);

			CardSteps.photoToCart(select, R.id.btnSave);

			assertEquals(n + 1, CardSteps.cart().size());
			StickerProductInfo saved = CardSteps.sticker(n);
			assertEquals(types[n], saved.m_nProductType);
			assertEquals(prices[n], saved.m_nPrice);
			// the saved sticker holds the photo in its frame (50,50 400x700 on the 500x800 page)
			CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.5f);
		}
	}
}
