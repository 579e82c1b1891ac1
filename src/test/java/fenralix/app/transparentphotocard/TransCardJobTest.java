package fenralix.app.transparentphotocard;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.gallery.GalleryActivity;
import fenralix.app.utils.GlobalConst;

/** The main page's transparent card code through the gallery, make and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransCardJobTest {
	@Test
	public void transparentCardReachesCart() throws Exception {
		CardEditActivity edit = seventeenPhotosToEditor();
		// 다음 장 under its page icon, 삭제 above the card's thumbnail
		ImageView nextPage = edit.findViewById(R.id.imageNextPage);
		AppRunner.wordOn(nextPage, "다음 장");
		RectF icon = new RectF(nextPage.getDrawable().getBounds());
		nextPage.getImageMatrix().mapRect(icon);
		assertTrue(nextPage.getTop() + nextPage.getPaddingTop() + icon.bottom <= ((ViewGroup) nextPage.getParent()).getChildAt(1).getTop());
		View remove = CardSteps.child(() -> edit.findViewById(R.id.listBottom), R.id.imageRemove);
		AppRunner.wordOn(remove, "삭제");
		AppRunner.apart(((ViewGroup) remove.getParent()).getChildAt(1), CardSteps.child(() -> edit.findViewById(R.id.listBottom), R.id.imageThumb));
		CardSteps.designPreview(edit, 0xff1f8a70); // 디자인 변경 shows the design's preview, not the grey of a missing file
		AppRunner.tap(edit.findViewById(R.id.imageNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CardSteps.next(edit, CartActivity.class);

		assertEquals(1, CardSteps.cart().size());
		assertEquals(25, CardSteps.cart().get(0).type);
		// the saved card holds a photo (rgb(?,120,200)) under the card's see-through tint at its frame's centre (the whole card)
		Bitmap saved = BitmapFactory.decodeFile(GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX + CardSteps.cart().get(0).photobookidx + ".png");
		int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		int photo = androidx.core.graphics.ColorUtils.compositeColors(BitmapFactory.decodeResource(edit.getResources(), R.drawable.transparent_back).getPixel(0, 0), Color.rgb(0, 120, 200));
		assertEquals(Color.green(photo), Color.green(centre), 8);
		assertEquals(Color.blue(photo), Color.blue(centre), 8);
	}

	/** A page removed before the chosen one: the chosen page stays the one shown. */
	@Test
	public void removingAnEarlierPageKeepsTheChosenPage() throws Exception {
		CardEditActivity edit = seventeenPhotosToEditor();
		ViewGroup strip = edit.findViewById(R.id.listBottom);
		CardSteps.until("two pages in the strip", () -> strip.getChildCount() > 1);
		AppRunner.tap(strip.getChildAt(1).findViewById(R.id.imageThumb));
		assertEquals(1, edit.viewPager.getCurrentItem());
		TransPhotoCardPageTemplate chosen = CardEditActivity.pageListTemplate.get(1);
		AppRunner.tap(strip.getChildAt(0).findViewById(R.id.imageRemove));
		assertSame(chosen, CardEditActivity.pageListTemplate.get(edit.viewPager.getCurrentItem()));
	}

	/** The card editor re-created (the phone turned) on its second page: it comes back, and that page shows its own card. */
	@Test
	public void editorReCreatedOnItsSecondPage() throws Exception {
		CardEditActivity first = seventeenPhotosToEditor();
		org.robolectric.android.controller.ActivityController<CardEditActivity> edit = org.robolectric.Robolectric.buildActivity(CardEditActivity.class, first.getIntent()).setup();
		CardSteps.until("the pages", () -> edit.get().pagerAdapter != null);
		AppRunner.tap(edit.get().findViewById(R.id.imageNextPage));
		edit.recreate();
		CardSteps.until("the pages again", () -> edit.get().pagerAdapter != null);
		CardPageFragment page = (CardPageFragment) edit.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		CardSteps.until("page 2 drawn", () -> page.mPageTemplate != null);
		assertSame(CardEditActivity.pageListTemplate.get(1), page.mPageTemplate);
		assertEquals(1, edit.get().viewPager.getCurrentItem());
	}

	/** The shop's card config not to be had: with the photos chosen, the make screen says the design update failed and closes. */
	@Test
	public void cardConfigNotHadFailsWithItsMessage() throws Exception {
		TestGallery.add(17, 600, 1000);
		MainHomeActivity home = CardSteps.page("transparency_card_make");
		stubs.server.ShopServer.route("/download/transparency_card_s1/config.asp", r -> stubs.server.ShopServer.text(404, "text/plain", "not found"));
		try {
			GalleryActivity gallery = CardSteps.next(home, GalleryActivity.class);
			CardSteps.until("the gallery loaded", () -> ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildCount() > 1);
			AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
			AppRunner.tap(gallery.findViewById(R.id.btnNext));
			CardMakeProductActivity make = CardSteps.chain(gallery, CardMakeProductActivity.class);
			CardSteps.until("the make screen closed", make::isFinishing);
			assertEquals("디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			stubs.server.ShopServer.ROUTES.remove("/download/transparency_card_s1/config.asp");
		}
	}

	/** The main page's card code, all 17 photos of the gallery chosen, on to the card editor. */
	static CardEditActivity seventeenPhotosToEditor() throws Exception {
		TestGallery.add(17, 600, 1000);
		MainHomeActivity home = CardSteps.page("transparency_card_make");
		GalleryActivity gallery = CardSteps.next(home, GalleryActivity.class);
		CardSteps.until("the gallery loaded", () -> ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildCount() > 1);
		AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
		CardSteps.until("17 photos chosen", () -> PhotoImageContents.selectedThumbIds.size() == 17);
		AppRunner.tap(gallery.findViewById(R.id.btnNext));

		CardEditActivity edit = CardSteps.chain(gallery, CardEditActivity.class);
		return edit;
	}
}
