package fenralix.app.transparentphotocard;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.gallery.GalleryActivity;

/** Job 48: the main page's transparent card code through the gallery, make and edit to the cart. */
@RunWith(AppTestRunner.class)
public class TransCardJobTest {
	@Test
	public void transparentCardReachesCart() throws Exception {
		TestGallery.add(17, 600, 1000);
		MainHomeActivity home = CardSteps.page("transparency_card_make");
		GalleryActivity gallery = CardSteps.next(home, GalleryActivity.class);
		CardSteps.until("the gallery loaded", () -> ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildCount() > 1);
		AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
		CardSteps.until("17 photos chosen", () -> PhotoImageContents.selectedThumbIds.size() == 17);
		AppRunner.tap(gallery.findViewById(R.id.btnNext));

		CardEditActivity edit = CardSteps.chain(gallery, CardEditActivity.class);
		AppRunner.tap(edit.findViewById(R.id.imageNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CardSteps.next(edit, CartActivity.class);

		assertEquals(1, CardSteps.cart().size());
		assertEquals(25, CardSteps.cart().get(0).type);
	}
}
