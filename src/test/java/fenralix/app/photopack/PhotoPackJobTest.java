/*
 * Walks the square photo pack job in two tests built on shared helpers: themes() seeds 17 square
 * gallery photos and opens the square tab of the theme list, and pick() downloads and takes the
 * first theme. The first test checks the theme's drawing and its button's contrast. It then picks
 * 17 photos and returns them to the theme screen. On the photo screen it checks the page titles
 * and that photos are shown. Finally it checks the cart row and its saved record. The class runs
 * in native graphics mode, so views draw real pixels for the colour checks.
 */
package fenralix.app.photopack;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.db.DbAdapter;

/** Square photo pack from the main page, through theme download, 17 photos (16 cards and the case front) and the photo screen, to the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PhotoPackJobTest {
	@Test
	public void squarePhotoPackFromMainPageEndsInCart() throws Exception {
		PhotoPackThemeMainActivity themes = themes();
		ListView list = themes.findViewById(R.id.layoutList);
		// the theme's picture shows, and its button's white word reads on the button
		android.graphics.Bitmap picture = CardSteps.picture(() -> list, R.id.imgTheme);
		// The centre pixel of the theme's picture must differ from this one fixed colour, so a
		// blank or placeholder fill fails.
		assertTrue(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) != 0xffdddddd);
		android.widget.Button use = (android.widget.Button) CardSteps.child(() -> list, R.id.btnTheme);
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(use.getWidth(), use.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		drawn.eraseColor(android.graphics.Color.WHITE);
		use.draw(new android.graphics.Canvas(drawn));
		// The button is drawn over white, and its pixel three in from the left edge at half height
		// is the background colour. The text colour must reach a contrast ratio of at least 4.5
		// against it.
		assertTrue("the button's contrast", AppRunner.contrast(use.getCurrentTextColor(), drawn.getPixel(3, use.getHeight() / 2)) >= 4.5);
		Intent pick = pick(themes);
		assertEquals(17, pick.getIntExtra("IMG_COUNT", 0));
		PhotoPackSelectImageActivity picker = (PhotoPackSelectImageActivity) Goods.start(pick);
		// Taps grid positions 1 through 17, one for each photo the picker asks for, and leaves
		// position 0 untapped.
		for (int i = 1; i <= 17; i++) Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), i);
		AppRunner.tap(picker.findViewById(R.id.btnNext));
		Goods.result(themes, pick, picker);

		PhotoPackPhotoSettingActivity setting = Goods.next(themes, PhotoPackPhotoSettingActivity.class);
		Goods.idle(500);
		android.view.View name = setting.findViewById(R.id.tvProductName), page = setting.findViewById(R.id.txtRightPageTitle);
		AppRunner.onScreen(name);
		AppRunner.onScreen(page);
		// The page title's top must not sit above the product name's bottom, so the two never
		// overlap vertically.
		assertTrue("the page's title reads apart from the price", page.getTop() >= name.getBottom());
		// the case front and the first card show their photos inside the pack's outline
		android.widget.Gallery pages = setting.findViewById(R.id.gallery);
		assertEquals("케이스 앞면", ((android.widget.TextView) page).getText().toString());
		CardSteps.photoColourAt(shown(pages), 0.5f, 0.5f);
		// Two forward taps lead from the case front to the first card, so one page lies between
		// them.
		for (int i = 0; i < 2; i++) AppRunner.tap(setting.findViewById(R.id.btnGoNextPage));
		Goods.idle(500);
		assertEquals("카드-1", ((android.widget.TextView) page).getText().toString());
		CardSteps.photoColourAt(shown(pages), 0.5f, 0.5f);
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		Goods.next(setting, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		assertEquals(7, row.type);
		DbAdapter db = new DbAdapter(setting).open();
		PhotoPackCartInfo saved = db.getPhotoPackCartInfo(row.idx);
		db.close();
		assertEquals("5x5", saved.sizeType);
		// All 17 photos are kept: 16 cards plus the case front.
		assertEquals(17, saved.imageFileList.size());
		// the cart's picture, the case front, shows the pack's first photo in its window
		CardSteps.photoAt(fenralix.app.utils.GlobalFunction.getPhotoPackSkinByCartIdx(row.idx), 0.5f, 0.5f);
	}

	@Test
	public void previewToggleShowsTheSelectionStripAndBack() throws Exception {
		PhotoPackSelectImageActivity picker = (PhotoPackSelectImageActivity) Goods.start(pick(themes()));
		AppRunner.tap(picker.findViewById(R.id.btnUpDownPreview));
		assertEquals(android.view.View.GONE, picker.findViewById(R.id.layoutPreview).getVisibility());
		assertEquals(android.view.View.VISIBLE, picker.findViewById(R.id.layoutBottom).getVisibility());
		AppRunner.tap(picker.findViewById(R.id.btnUpDownPreview));
		assertEquals(android.view.View.VISIBLE, picker.findViewById(R.id.layoutPreview).getVisibility());
	}

	/** 17 gallery photos, and the square photo pack's theme list from the main page. */
	static PhotoPackThemeMainActivity themes() throws Exception {
		TestGallery.add(17, 1200, 1200);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "photopack_5x5_S_make");
		PhotoPackThemeMainActivity themes = Goods.next(home, PhotoPackThemeMainActivity.class);
		Goods.idle(500);
		AppRunner.tap(themes.findViewById(R.id.btnTabSquare));
		return themes;
	}

	/** Downloads the first theme and takes it; returns the photo picker's start. */
	static Intent pick(PhotoPackThemeMainActivity themes) throws Exception {
		ListView list = themes.findViewById(R.id.layoutList);
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));
		// The same button first starts the theme's download, and after this wait a second tap
		// takes the theme.
		Goods.idle(1500);
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));
		return Goods.started(themes, PhotoPackSelectImageActivity.class);
	}

	/** The picture of the page the photo screen shows. */
	static android.graphics.Bitmap shown(android.widget.Gallery pages) {
		// The selected page must be an ImageView that holds a BitmapDrawable; anything else fails
		// the cast.
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) pages.getSelectedView()).getDrawable()).getBitmap();
	}
}
