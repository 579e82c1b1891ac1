package fenralix.app.sticker.tincase;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.sticker.StickerEditActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.StickerSelectImageActivity;

/** Job 43 (tin case): the main page's middle tin case code through design, option (white), update, photos and edit to the cart. */
@RunWith(AppTestRunner.class)
public class TincaseJobTest {
	@Test
	public void tinCaseReachesCart() throws Exception {
		CardSteps.photos(1, 1000, 1400);
		StickerTincaseDesignSelectActivity select = CardSteps.next(CardSteps.page("tincase_make_middle"), StickerTincaseDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		CardSteps.until("the designs listed", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());
		CardSteps.child(() -> list, R.id.btnTheme).performClick();

		StickerTincaseOptionSelectActivity option = CardSteps.next(select, StickerTincaseOptionSelectActivity.class);
		option.findViewById(R.id.layoutWhite).performClick();
		option.findViewById(R.id.btnMake).performClick();

		StickerSelectImageActivity pick = CardSteps.chain(option, StickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 1);
		pick.findViewById(R.id.btnNext).performClick();
		StickerEditActivity edit = CardSteps.chain(pick, StickerEditActivity.class);
		edit.findViewById(R.id.btnMenuNext).performClick();
		CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart).performClick();
		CardSteps.next(edit, CartActivity.class);

		assertEquals(1, CardSteps.cart().size());
		StickerProductInfo saved = CardSteps.sticker(0);
		assertEquals(10, saved.m_nProductType);
		assertEquals(7900, saved.m_nPrice);
		assertEquals("whi", saved.m_DesignList.get(0).type);
	}
}
