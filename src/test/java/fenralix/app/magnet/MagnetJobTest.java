package fenralix.app.magnet;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenralix.app.CardSteps;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.sticker.StickerSelectImageActivity;

/** Job 44: the main page's magnet code now starts the magnet design screen, which lists the designs of the code's size. */
@RunWith(RobolectricTestRunner.class)
public class MagnetJobTest {
	@Test
	public void magnetCodeOpensDesignsOfItsSize() throws Exception {
		MainHomeActivity home = CardSteps.page("makemagnet_5x7");
		CardSteps.photos(1, 1500, 2100);
		MagnetDesignSelectActivity select = CardSteps.next(home, MagnetDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		CardSteps.until("the designs listed", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());
		CardSteps.child(() -> list, R.id.btnTheme).performClick();

		StickerSelectImageActivity pick = CardSteps.chain(select, StickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 1);
		pick.findViewById(R.id.btnNext).performClick();
		MagnetEditActivity edit = CardSteps.chain(CardSteps.next(pick, MagnetMakeProductActivity.class), MagnetEditActivity.class);
	}
}
