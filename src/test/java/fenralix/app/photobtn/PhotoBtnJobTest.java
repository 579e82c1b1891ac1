/*
 * Drives a photo button order end to end: two 1000x1000 gallery photos, the main page's
 * photobtn_make code, the design list, the option screen, the single-photo picker and the editor,
 * then the saved cart row read back from the database. Each screen is reached through Goods.next
 * from the one before it, so the steps must run in this order.
 */
package fenralix.app.photobtn;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.general.SinglePageSelectImageActivity;

/** Photo button from the main page, through design, option, photo and edit screens, to the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PhotoBtnJobTest {
	@Test
	public void photoButtonFromMainPageEndsInCart() throws Exception {
		// Two photos are in the gallery, but only one is tapped later, which is why one photo file
		// is expected at the end.
		TestGallery.add(2, 1000, 1000);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "photobtn_make");

		PhotoBtnDesignSelectActivity design = Goods.next(home, PhotoBtnDesignSelectActivity.class);
		Goods.idle(500);
		ListView list = design.findViewById(R.id.layoutList);
		android.graphics.Bitmap preview = CardSteps.picture(() -> list, R.id.imgTheme);
		assertEquals("the design's preview, not the grey of a missing file", 0xffc2185b, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));

		PhotoBtnOptionSelectActivity option = Goods.next(design, PhotoBtnOptionSelectActivity.class);
		AppRunner.tap(option.findViewById(R.id.btnNext));
		Activity picker = Goods.next(option, SinglePageSelectImageActivity.class);
		// Grid index 1 is tapped, so the gallery needs at least two photos.
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);

		PhotoBtnEditActivity edit = Goods.next(picker, PhotoBtnEditActivity.class);
		Goods.idle(500);
		// The guide is closed before btnNext, so the tap on btnNext reaches the editor itself.
		AppRunner.tap(edit.findViewById(R.id.ivClose)); // the first use's guide, closed
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		Goods.next(edit, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		// The cart row carries only its idx, so the saved design and photo list are read through
		// the database by that idx, with the adapter opened and closed around the single read.
		DbAdapter db = new DbAdapter(edit).open();
		PhotoBtnPhotoInfo saved = db.getPhotoBtnCartInfo(row.idx, edit);
		db.close();
		assertEquals(2500, saved.m_Design.sale_price);
		assertEquals(1, saved.m_vtPhotoFiles.size());
	}
}
