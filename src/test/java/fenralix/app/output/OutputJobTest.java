package fenralix.app.output;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** Job 36: the main page's 5x7 photo card code through output design, update, photos, make and edit to the cart. */
@RunWith(AppTestRunner.class)
public class OutputJobTest {
	@Test
	public void photoCard5x7ReachesCart() throws Exception {
		TestGallery.add(2, 1500, 2100);
		MainHomeActivity home = CardSteps.page("photocard_make_5x7");
		OutputDesignSelectActivity select = CardSteps.next(home, OutputDesignSelectActivity.class);
		AppRunner.tap(CardSteps.child(() -> (ListView) select.findViewById(R.id.layoutList), R.id.btnTheme));
		OutputSelectDuplicationImageActivity pick = CardSteps.chain(select, OutputSelectDuplicationImageActivity.class);
		CardSteps.tapPhotos(pick, 2);
		AppRunner.tap(pick.findViewById(R.id.btnNext));

		OutputEditActivity edit = CardSteps.chain(CardSteps.next(pick, OutputMakeProductActivity.class), OutputEditActivity.class);
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		AppRunner.tap(CardSteps.dialogWith(R.id.txtCancel).findViewById(R.id.txtCancel)); // "이동합니다": to the cart
		CardSteps.next(edit, CartActivity.class);

		assertEquals(1, CardSteps.cart().size());
		assertEquals(18, CardSteps.cart().get(0).type);
	}
}
