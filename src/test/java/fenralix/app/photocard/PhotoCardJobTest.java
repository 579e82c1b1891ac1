package fenralix.app.photocard;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;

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

/** The main page's 3x5 photo card code through option, gallery (for result), make and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCardJobTest {
	@Test
	public void photoCardReachesCart() throws Exception {
		TestGallery.add(34, 600, 1000);
		MainHomeActivity home = CardSteps.page("photocard_make_3x5");
		PhotocardOptionActivity option = CardSteps.next(home, PhotocardOptionActivity.class);
		CardSteps.until("the option screen ready", () -> option.findViewById(R.id.btnMake).hasOnClickListeners());
		AppRunner.apart(option.findViewById(R.id.txtSellingPrice), option.findViewById(R.id.txtDiscountPrice));
		AppRunner.tap(option.findViewById(R.id.txtPaper)); // the paper: glossy here, matte again in the editor
		AppRunner.tap(CardSteps.dialogWith(R.id.layoutType2).findViewById(R.id.layoutType2));
		assertEquals("고급 유광용지", ((android.widget.TextView) option.findViewById(R.id.txtPaper)).getText().toString());
		PhotoCardEditActivity edit = allPhotosToEditor(option, 34);
		// the first visit's guide: its words on a box of its own, not on the dimmed photo
		android.app.Dialog guide = CardSteps.dialogWith(R.id.btnOk);
		assertEquals(255, android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) ((android.view.View) guide.findViewById(R.id.txtContent).getParent()).getBackground()).getColor()));
		AppRunner.wordOn(guide.findViewById(R.id.btnClose), "닫기");
		AppRunner.wordOn(guide.findViewById(R.id.btnOk), "확인");
		AppRunner.tap(guide.findViewById(R.id.btnOk));
		AppRunner.wordOn(edit.findViewById(R.id.imageNextPage), "다음 장");
		AppRunner.wordOn(CardSteps.child(() -> edit.findViewById(R.id.listBottom), R.id.imageRemove), "삭제");
		CardSteps.designPreview(edit, 0xff6a3d9a); // 디자인 변경 shows the design's preview, not the grey of a missing file
		AppRunner.tap(edit.findViewById(R.id.imagePaperChange));
		AppRunner.tap(CardSteps.dialogWith(R.id.layoutMP).findViewById(R.id.layoutMP));
		AppRunner.tap(edit.findViewById(R.id.imageNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.txtOk).findViewById(R.id.txtOk));
		CardSteps.next(edit, CartActivity.class);

		assertEquals(1, CardSteps.cart().size());
		assertEquals(26, CardSteps.cart().get(0).type);
		assertEquals(0, new fenralix.app.db.DbAdapter(edit).open().getPhotoCard(CardSteps.cart().get(0).photobookidx).m_nPaper);
		// the saved first card holds a photo (rgb(?,120,200)) at its frame's centre (the whole card)
		CardSteps.photoColourAt(BitmapFactory.decodeFile(GlobalConst.PHOTOCARD_DELEGATE_PATH_PREFIX + CardSteps.cart().get(0).photobookidx + ".png"), 0.5f, 0.5f);
	}

	/** The card editor re-created (the phone turned) on its second page: it comes back, and that page shows its own card. */
	@Test
	public void editorReCreatedOnItsSecondPage() throws Exception {
		TestGallery.add(34, 600, 1000);
		MainHomeActivity home = CardSteps.page("photocard_make_3x5");
		PhotocardOptionActivity option = CardSteps.next(home, PhotocardOptionActivity.class);
		CardSteps.until("the option screen ready", () -> option.findViewById(R.id.btnMake).hasOnClickListeners());
		PhotoCardEditActivity first = allPhotosToEditor(option, 34);
		org.robolectric.android.controller.ActivityController<PhotoCardEditActivity> edit = org.robolectric.Robolectric.buildActivity(PhotoCardEditActivity.class, first.getIntent()).setup();
		CardSteps.until("the pages", () -> edit.get().pagerAdapter != null);
		AppRunner.tap(edit.get().findViewById(R.id.imageNextPage));
		edit.recreate();
		CardSteps.until("the pages again", () -> edit.get().pagerAdapter != null);
		PhotoCardPageFragment page = (PhotoCardPageFragment) edit.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		CardSteps.until("page 2 drawn", () -> page.mPageTemplate != null);
		org.junit.Assert.assertSame(PhotoCardEditActivity.pageListTemplate.get(1), page.mPageTemplate);
		assertEquals(1, edit.get().viewPager.getCurrentItem());
	}

	/** From the option screen: 만들기, every photo of the gallery chosen (the count given), the gallery's answer, on to the card editor. */
	static PhotoCardEditActivity allPhotosToEditor(PhotocardOptionActivity option, int photos) throws Exception {
		AppRunner.tap(option.findViewById(R.id.btnMake));
		GalleryActivity gallery = CardSteps.next(option, GalleryActivity.class);
		CardSteps.until("the gallery loaded", () -> ((androidx.recyclerview.widget.RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildCount() > 1);
		AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
		CardSteps.until(photos + " photos chosen", () -> PhotoImageContents.selectedThumbIds.size() == photos);
		AppRunner.tap(gallery.findViewById(R.id.btnNext));
		CardSteps.until("the gallery's answer", gallery::isFinishing);
		shadowOf(option).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		return CardSteps.chain(option, PhotoCardEditActivity.class);
	}

	/** A photo chosen by a tap, then 전체 선택: every photo is chosen, the first listed one too. */
	@Test
	public void selectAllAfterATapTakesEveryPhoto() throws Exception {
		TestGallery.add(3, 600, 1000);
		MainHomeActivity home = CardSteps.page("photocard_make_3x5");
		PhotocardOptionActivity option = CardSteps.next(home, PhotocardOptionActivity.class);
		CardSteps.until("the option screen ready", () -> option.findViewById(R.id.btnMake).hasOnClickListeners());
		AppRunner.tap(option.findViewById(R.id.btnMake));
		GalleryActivity gallery = CardSteps.next(option, GalleryActivity.class);
		androidx.recyclerview.widget.RecyclerView grid = gallery.findViewById(R.id.recyclerView);
		CardSteps.until("the gallery loaded", () -> grid.getChildCount() > 1);
		fenralix.app.Goods.tap(grid, 3); // the third photo, under the day's header
		CardSteps.until("1 photo chosen", () -> PhotoImageContents.selectedThumbIds.size() == 1);
		AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
		CardSteps.until("3 photos chosen", () -> PhotoImageContents.selectedThumbIds.size() == 3);
	}

	/** The shop's card config not to be had: the option screen says the design update failed and closes, with no prices of 0원. */
	@Test
	public void cardConfigNotHadFailsWithItsMessage() throws Exception {
		stubs.server.ShopServer.route("/download/photocard_s1/config.asp", r -> stubs.server.ShopServer.text(404, "text/plain", "not found"));
		try {
			MainHomeActivity home = CardSteps.page("photocard_make_3x5");
			PhotocardOptionActivity option = CardSteps.next(home, PhotocardOptionActivity.class);
			CardSteps.until("the option screen closed", option::isFinishing);
			assertEquals("디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			stubs.server.ShopServer.ROUTES.remove("/download/photocard_s1/config.asp");
		}
	}

	/** A photo of low resolution listed 18th, chosen with 전체 선택: the gallery warns of it as of the first 17, each of the 34 cards a slot of its own. */
	@Test
	public void lowPhotoAfterSeventeenIsWarnedOf() throws Exception {
		TestGallery.add(1, 60, 100); // listed after the 17 below
		TestGallery.add(17, 600, 1000);
		MainHomeActivity home = CardSteps.page("photocard_make_3x5");
		PhotocardOptionActivity option = CardSteps.next(home, PhotocardOptionActivity.class);
		CardSteps.until("the option screen ready", () -> option.findViewById(R.id.btnMake).hasOnClickListeners());
		AppRunner.tap(option.findViewById(R.id.btnMake));
		GalleryActivity gallery = CardSteps.next(option, GalleryActivity.class);
		CardSteps.until("the gallery loaded", () -> ((androidx.recyclerview.widget.RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildCount() > 1);
		AppRunner.tap(gallery.findViewById(R.id.btnAllSelect));
		CardSteps.dialogWith(R.id.check_All); // the low resolution warning
		assertEquals(17, PhotoImageContents.selectedThumbIds.size());
	}
}
