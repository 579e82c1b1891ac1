package fenralix.app.longsticker;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;

/** The main page's long sticker code through design, update, photos, make and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongStickerJobTest {
	@Test
	public void longStickerReachesCart() throws Exception {
		LongStickerEditActivity edit = threePhotosToEditor();
		java.util.ArrayList<android.view.View> paper = new java.util.ArrayList<>(); // the 용지 변경 no code handles is hidden with its word
		edit.getWindow().getDecorView().findViewsWithText(paper, "용지 변경", android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View word : paper) assertEquals(false, word.isShown());
		// 디자인 변경: a titled box with the design's preview (the stand-in's picture) and 닫기
		AppRunner.wordOn(edit.findViewById(R.id.imageDesignChange), "디자인 변경");
		AppRunner.tap(edit.findViewById(R.id.imageDesignChange));
		android.app.Dialog designs = CardSteps.dialogWith(R.id.btnClose);
		android.widget.ImageView preview = CardSteps.child(() -> (android.view.ViewGroup) designs.findViewById(R.id.listItem), R.id.imageThumb).findViewById(R.id.imageThumb);
		CardSteps.until("the preview", () -> preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		AppRunner.onScreen(preview);
		assertEquals(0xff2e7da0, ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
		paper.clear();
		designs.getWindow().getDecorView().findViewsWithText(paper, "디자인 선택", android.view.View.FIND_VIEWS_WITH_TEXT);
		AppRunner.onScreen(paper.get(0));
		AppRunner.wordOn(designs.findViewById(R.id.btnClose), "닫기");
		// the second design (its frame in the middle of the page) taken for page 1
		android.view.ViewGroup list = designs.findViewById(R.id.listItem);
		CardSteps.until("two designs", () -> list.getChildCount() == 2);
		AppRunner.tap(list.getChildAt(1));
		CardSteps.until("the new design laid out", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		AppRunner.tap(edit.findViewById(R.id.imageNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.txtOk).findViewById(R.id.txtOk));
		CardSteps.next(edit, CartActivity.class);

		assertEquals(1, CardSteps.cart().size());
		assertEquals(30, CardSteps.cart().get(0).type);
		// the saved long sticker holds the first photo in page 1's frame of the second design (0,200 200x200 on the 200x600 page)
		fenralix.app.db.DbAdapter db = new fenralix.app.db.DbAdapter(edit);
		db.open();
		long book = CardSteps.cart().get(0).getLongSticker(db).m_nBookNo;
		db.close();
		CardSteps.photoAt(GlobalConst.LONGSTICKER_DELEGATE_PATH_PREFIX + book + ".png", 0.5f, 0.5f);
	}

	/** The long sticker editor re-created (the phone turned) on its second page: it comes back, and that page shows its own design. */
	@Test
	public void editorReCreatedOnItsSecondPage() throws Exception {
		LongStickerEditActivity first = threePhotosToEditor();
		org.robolectric.android.controller.ActivityController<LongStickerEditActivity> edit = org.robolectric.Robolectric.buildActivity(LongStickerEditActivity.class, first.getIntent()).setup();
		CardSteps.until("the pages", () -> edit.get().pagerAdapter != null);
		AppRunner.tap(edit.get().findViewById(R.id.imageNextPage));
		edit.recreate();
		CardSteps.until("the pages again", () -> edit.get().pagerAdapter != null);
		LongStickerPageFragment page = (LongStickerPageFragment) edit.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		CardSteps.until("page 2 drawn", () -> page.mPageTemplate != null);
		assertSame(LongStickerEditActivity.mPageListTemplate.get(1), page.mPageTemplate);
		assertEquals(1, edit.get().viewPager.getCurrentItem());
	}

	/** The main page's long sticker code, the first design and three photos of the gallery, on to the editor with its pages counted. */
	static LongStickerEditActivity threePhotosToEditor() throws Exception {
		TestGallery.add(3, 800, 800);
		MainHomeActivity home = CardSteps.page("long_sticker_make");
		LongStickerDesignSelectActivity select = CardSteps.next(home, LongStickerDesignSelectActivity.class);
		AppRunner.tap(CardSteps.child(() -> (GridView) select.findViewById(R.id.layoutGrid), R.id.img_design));

		LongStickerSelectImageActivity pick = CardSteps.chain(select, LongStickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 3);
		AppRunner.tap(pick.findViewById(R.id.btnNext));

		LongStickerEditActivity edit = CardSteps.chain(CardSteps.next(pick, LongStickerMakeProductActivity.class), LongStickerEditActivity.class);
		CardSteps.until("the pages counted", () -> ((TextView) edit.findViewById(R.id.txtSelectedNo)).getText().length() > 0);
		return edit;
	}
}
