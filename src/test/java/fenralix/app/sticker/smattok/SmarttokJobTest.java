package fenralix.app.sticker.smattok;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.sticker.StickerProductInfo;

/** The main page's smart tok code through design, update, photo and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmarttokJobTest {
	@Test
	public void smartTokReachesCart() throws Exception {
		TestGallery.add(1, 800, 800);
		SmarttokDesignSelectActivity select = CardSteps.next(CardSteps.page("smarttok_make"), SmarttokDesignSelectActivity.class);
		AppRunner.tap(CardSteps.child(() -> (ListView) select.findViewById(R.id.listDesign), R.id.btnTheme));

		CartActivity cart = CardSteps.photoToCart(select, R.id.btnMenuNext);
		// The cart row shows the smart tok's price.
		CardSteps.until("the cart row", () -> cart.findViewById(R.id.txtPriceValue) != null);
		assertEquals("7,900원", ((TextView) cart.findViewById(R.id.txtPriceValue)).getText().toString());

		assertEquals(1, CardSteps.cart().size());
		StickerProductInfo saved = CardSteps.sticker(0);
		assertEquals(12, saved.m_nProductType);
		assertEquals(7900, saved.m_nPrice);
		// the saved smart tok holds the photo in its round page's centre
		CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.5f);
	}
}
