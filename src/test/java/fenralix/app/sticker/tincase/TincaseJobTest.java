/*
 * Runs the tin case codes under the app's test runner. The middle test goes from the design list
 * through the option screen with white picked, then photos and edit, to the cart, and checks the
 * cart's text, the stored sticker and both saved pictures. The large test stops at the update
 * screen and reads the static mCurSticker there.
 */
package fenralix.app.sticker.tincase;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.sticker.StickerDesignUpdateActivity;
import fenralix.app.sticker.StickerProductInfo;

/** The main page's middle tin case code through design, option (white), update, photos and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TincaseJobTest {
	@Test
	public void tinCaseReachesCart() throws Exception {
		TestGallery.add(1, 1000, 1400);
		StickerTincaseDesignSelectActivity select = CardSteps.next(CardSteps.page("tincase_make_middle"), StickerTincaseDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		// The design list fills in after the screen opens, so the test waits before counting; the
		// middle code must list exactly one design.
		CardSteps.until("the designs listed", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));

		StickerTincaseOptionSelectActivity option = CardSteps.next(select, StickerTincaseOptionSelectActivity.class);
		// White is picked before Make; it shows later as the cart's 화이트 and the stored design type
		// whi.
		AppRunner.tap(option.findViewById(R.id.layoutWhite));
		AppRunner.tap(option.findViewById(R.id.btnMake));

		// CardSteps.photoToCart carries on from the option screen, given btnMenuNext, and returns
		// the cart screen it lands on.
		CartActivity cart = CardSteps.photoToCart(option, R.id.btnMenuNext);
		// The cart row fills in after the screen opens; waiting keeps the text checks from reading
		// a view not yet there.
		CardSteps.until("the cart row", () -> cart.findViewById(R.id.txtBookType) != null);
		assertEquals("사각M / 화이트", ((TextView) cart.findViewById(R.id.txtBookType)).getText().toString());
		assertEquals("7,900원", ((TextView) cart.findViewById(R.id.txtPriceValue)).getText().toString());

		assertEquals(1, CardSteps.cart().size());
		StickerProductInfo saved = CardSteps.sticker(0);
		// The stored price 7900 matches the cart's shown 7,900원.
		assertEquals(10, saved.m_nProductType);
		assertEquals(7900, saved.m_nPrice);
		assertEquals("whi", saved.m_DesignList.get(0).type);
		// the saved sticker holds the photo in its frame (50,50 400x600 on the 500x700 page)
		CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.5f);
		// and so does the cart's picture of it, the case body drawn over the photo
		CardSteps.photoAt(GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.5f);
	}

	/** The large code lists only the large designs; its case comes in silver only, and it makes product 11. */
	@Test
	public void largeTinCaseIsSilverOnly() throws Exception {
		// No gallery photos are added: this test stops at the update screen, before any photo is
		// picked.
		StickerTincaseDesignSelectActivity select = CardSteps.next(CardSteps.page("tincase_make_large"), StickerTincaseDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		CardSteps.until("the designs listed", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));

		StickerTincaseOptionSelectActivity option = CardSteps.next(select, StickerTincaseOptionSelectActivity.class);
		// The white option is hidden, and Make is tapped with no colour chosen; the design type is
		// then expected to be svr.
		assertEquals(View.INVISIBLE, option.findViewById(R.id.layoutWhite).getVisibility());
		AppRunner.tap(option.findViewById(R.id.btnMake));
		CardSteps.next(option, StickerDesignUpdateActivity.class);
		assertEquals(11, StickerDesignUpdateActivity.mCurSticker.m_nProductType);
		assertEquals("tc_l_1", StickerDesignUpdateActivity.mCurSticker.m_DesignList.get(0).book_content);
		assertEquals("svr", StickerDesignUpdateActivity.mCurSticker.m_DesignList.get(0).type);
	}
}
