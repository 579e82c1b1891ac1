package fenralix.app.mask;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;

/** Photo mask from the main page, through the update, photo and edit screens, to the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MaskJobTest {
	@Test
	public void maskFromMainPageEndsInCart() throws Exception {
		TestGallery.add(2, 2000, 1400);
		MainHomeActivity home = Goods.home();
		// the code of the main page's 굿즈 link, as the page hands it to the app
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("go\\('(makemask[^']*)'\\)").matcher(fenralix.app.Pages.get(org.robolectric.Shadows.shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).getLastLoadedUrl()));
		org.junit.Assert.assertTrue("no mask link", link.find());
		Goods.page(home, link.group(1));
		android.app.Dialog update = Goods.dialog(R.id.btnConfirm);
		// a person confirms once the update shows its download size (the catalogue is read by then)
		fenralix.app.CardSteps.until("download size shown", () -> ((android.widget.TextView) update.findViewById(R.id.txtDownLoadSize)).length() > 0);
		AppRunner.tap(update.findViewById(R.id.btnConfirm));

		MaskSelectImageActivity picker = Goods.next(home, MaskSelectImageActivity.class);
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);

		MaskEditActivity edit = Goods.next(picker, MaskEditActivity.class);
		Goods.idle(500);
		// the 사진 menu's pale icon shows on its face
		Bitmap screen = fenralix.app.CardSteps.drawn(edit.getWindow().getDecorView());
		android.view.View icon = edit.findViewById(R.id.imagePhotoMenu);
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		org.junit.Assert.assertTrue("the icon shows", AppRunner.contrast(screen.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2), screen.getPixel(at[0] - 2, at[1] + icon.getHeight() / 2)) >= 3);
		// 레이아웃 변경: the design's preview is the stand-in's mask_m.png (a blue box), not the grey missing-file picture
		AppRunner.tap(edit.findViewById(R.id.layoutChangeMenu));
		android.app.Dialog designs = Goods.dialog(R.id.listItem);
		android.graphics.Bitmap preview = fenralix.app.CardSteps.designBox(designs, "레이아웃 변경");
		assertEquals(0xff5b8fd6, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		// the second, mask_m2.png (an orange window on the left), puts the photo left of the first window's centre
		RecyclerView list = designs.findViewById(R.id.listItem);
		fenralix.app.CardSteps.until("the second preview", () -> list.getChildCount() > 1 && ((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.imageThumb)).getDrawable() instanceof BitmapDrawable);
		Bitmap thumb = ((BitmapDrawable) ((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.imageThumb)).getDrawable()).getBitmap();
		assertEquals(0xffe0892e, thumb.getPixel(thumb.getWidth() / 4, thumb.getHeight() / 2));
		android.widget.ImageView page = edit.findViewById(R.id.ivPhoto);
		fenralix.app.CardSteps.until("the page drawn", () -> page.getDrawable() instanceof BitmapDrawable);
		BitmapDrawable first = (BitmapDrawable) page.getDrawable();
		fenralix.app.CardSteps.photoColourAt(first.getBitmap(), 0.4f, 0.5f);
		Goods.tap(list, 1);
		fenralix.app.CardSteps.until("the page drawn anew", () -> page.getDrawable() != first);
		windowAt(((BitmapDrawable) page.getDrawable()).getBitmap(), 0.29f, 0.4f);
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		Goods.next(edit, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		assertEquals(29, row.type);
		DbAdapter db = new DbAdapter(edit).open();
		MaskInfo saved = db.getMaskCartInfo(row.idx);
		db.close();
		assertEquals(7900, saved.price);
		assertEquals(1, saved.m_vtPhotoFiles.size());
		// the cart's picture, its print area further right than the screen's, holds it in the second window too
		windowAt(android.graphics.BitmapFactory.decodeFile(fenralix.app.utils.GlobalFunction.getMaskSkinByCartIdx(row.idx)), 0.4f, 0.5f);
	}

	/** A layout whose page has no background picture has no page size, and no crash. */
	@Test
	public void pageWithoutBackgroundHasNoSize() throws Exception {
		fenralix.app.utils.GlobalConst.initPath(org.robolectric.RuntimeEnvironment.getApplication());
		java.io.File xml = new java.io.File(fenralix.app.utils.GlobalConst.MASK_XML_DIR, "mask_no_bg.xml");
		xml.getParentFile().mkdirs();
		java.nio.file.Files.writeString(xml.toPath(), "<mask><book><page width=\"500\" height=\"400\"><imageFrame id=\"1\" filename=\"\" x=\"100\" y=\"100\" width=\"300\" height=\"200\"/></page></book></mask>");
		MaskPageTemplate page = new MaskPageTemplate(org.robolectric.RuntimeEnvironment.getApplication(), "mask_no_bg.xml", true);
		assertEquals(0f, page.getPageWidth(), 0f);
		assertEquals(0f, page.getPageHeight(), 0f);
	}

	/** The photo in the picture at x (a fraction of its width) half way down, and not at the other x. */
	private static void windowAt(Bitmap b, float x, float other) {
		fenralix.app.CardSteps.photoColourAt(b, x, 0.5f);
		assertNotEquals(b.getPixel((int) (b.getWidth() * x), b.getHeight() / 2), b.getPixel((int) (b.getWidth() * other), b.getHeight() / 2));
	}
}
