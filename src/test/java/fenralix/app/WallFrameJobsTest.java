package fenralix.app;

import static fenralix.app.FrameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/** Aluminum and diagonal frames, big print and x-banner from the main page's code through their screens to the cart row and the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WallFrameJobsTest {
	@Before
	public void gallery() throws Exception {
		TestGallery.add(2, 2400, 3000);
	}

	@Test
	public void aluminumFrameFromMainPageToCart() throws Exception {
		Activity option = chooseDesign(sizeTabs(open("aluminum_make", true)));
		android.view.ViewGroup colours = option.findViewById(R.id.layoutOptionContainer);
		AppRunner.tap(until(() -> colours.getChildAt(1)).findViewById(R.id.imgPhoto)); // the second frame colour, silver
		Activity edit = photoInFrame(optionAndPhoto(option));
		assertTrue(edit.findViewById(R.id.txtOption).getRight() < edit.findViewById(R.id.txtPrice).getLeft()); // "실버 109,000원"
		guideClosed();
		AppRunner.tap(edit.findViewById(R.id.layoutChangeMenu));
		secondChosen(edit, "레이아웃 변경", 0xffe0892e, 0.3f, 0.8f);
		Activity cart = saveToCart(edit, R.id.imageSave);
		assertEquals(GlobalConst.CART_TYPE_ALUMINUM, cart(cart).get(0).type);
		windowOnly(BitmapFactory.decodeFile(GlobalFunction.getAluminumSkinByCartIdx(cart(cart).get(0).idx)), 0.3f, 0.8f);
		assertEquals("svr", new fenralix.app.db.DbAdapter(cart).open().getAluminumCartInfo(cart(cart).get(0).idx).option);
	}

	@Test
	public void bigPrintFromMainPageToCart() throws Exception {
		Activity design = open("big_print_a3_make", true);
		android.view.ViewGroup tabs = design.findViewById(R.id.layoutCategory); // the chosen 세로 on its strong picture, 가로 on its pale one; a tap on 가로 turns them, one on 세로 back
		until(() -> tabColour(tabs, 0) == 0xff1f5fbf && tabColour(tabs, 1) == 0xffcae2cd);
		AppRunner.tap(tabs.getChildAt(1));
		until(() -> tabColour(tabs, 0) == 0xffc7d7ef && tabColour(tabs, 1) == 0xff2e8b3a);
		AppRunner.tap(tabs.getChildAt(0));
		Activity option = chooseDesign(design);
		// canvas chosen on the option screen; the price charged reads below the options
		AppRunner.tap(option.findViewById(R.id.layoutCanvas));
		android.widget.TextView price = option.findViewById(R.id.txtDiscountPrice);
		AppRunner.onScreen(price);
		assertTrue(option.findViewById(R.id.txtSize).getRight() < option.findViewById(R.id.txtCmSize).getLeft()); // "A3 29.7x42cm"
		String shown = price.getText().toString();
		Activity edit = next(optionAndPhoto(option));
		guideClosed();
		AppRunner.tap(edit.findViewById(R.id.imageOption)); // 옵션 변경 gives the portrait print's size as the option screen did
		android.app.Dialog options = CardSteps.dialogWith(R.id.btnApply);
		assertEquals("29.7x42cm", ((android.widget.TextView) options.findViewById(R.id.txtCmSize)).getText().toString());
		AppRunner.tap(options.findViewById(R.id.btnClose));
		AppRunner.tap(edit.findViewById(R.id.layoutDesignChangeMenu)); // 변경, then 레이아웃: the second layout's window over the top
		AppRunner.tap(edit.findViewById(R.id.layoutLayoutChange));
		secondChosen(edit, "레이아웃 변경", 0xffe0892e, 0.3f, 0.8f);
		AppRunner.tap(edit.findViewById(R.id.layoutDesignChangeMenu)); // 변경 again, then 디자인: the second design's window (teal in its preview) at the foot
		AppRunner.tap(edit.findViewById(R.id.layoutDesignChange));
		secondChosen(edit, "디자인 변경", 0xff2a9d8f, 0.8f, 0.3f);
		Activity cart = saveToCart(edit, R.id.btnNext);
		assertEquals(GlobalConst.CART_TYPE_BIGPRINT, cart(cart).get(0).type);
		windowOnly(BitmapFactory.decodeFile(GlobalFunction.getBigPrintSkinByCartIdx(cart(cart).get(0).idx)), 0.8f, 0.3f);
		fenralix.app.bigprint.BigPrintInfo row = new fenralix.app.db.DbAdapter(cart).open().getBigPrintCartInfo(cart(cart).get(0).idx);
		assertEquals("canvas " + shown, 10, row.option);
		assertEquals(shown, String.format("%,d원", row.price));
	}

	@Test
	public void xbannerFromMainPageToCart() throws Exception {
		Activity option = chooseDesign(open("xbanner_make_6x13", false));
		// the struck original price is not below the first option's (출력 + 거치대) price
		android.widget.TextView origin = option.findViewById(R.id.txtOriginPrice), sale = option.findViewById(R.id.txtDiscountPrice);
		assertTrue(origin.getText() + " < " + sale.getText(), Integer.parseInt(origin.getText().toString().replaceAll("\\D", "")) >= Integer.parseInt(sale.getText().toString().replaceAll("\\D", "")));
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity pick = next(option);
		tapFirst(pick.findViewById(R.id.recyclerView));
		Activity edit = next(pick);
		AppRunner.onScreen(edit.findViewById(R.id.tvProductName));
		AppRunner.onScreen(edit.findViewById(R.id.tvPrice));
		Activity cart = saveToCart(edit, R.id.btnBottomNext);
		assertEquals(GlobalConst.CART_TYPE_XBANNER, cart(cart).get(0).type);
	}

	@Test
	public void xbannerWithoutNetworkStaysOnOption() throws Exception {
		Activity option = chooseDesign(open("xbanner_make_6x13", false));
		until(() -> ((ImageView) option.findViewById(R.id.imgDesign)).getDrawable()); // the design's picture loaded
		// the network goes before the design's layout is fetched: the option screen stays, no picker without frames
		try (AutoCloseable offline = Goods.offline()) {
			AppRunner.tap(option.findViewById(R.id.btnMake));
			Goods.idle(1000);
		}
		assertNull(shadowOf(option).getNextStartedActivity());
		assertFalse(option.isFinishing());
	}

	@Test
	public void diagonalFrameFromMainPageToCart() throws Exception {
		Activity design = sizeTabs(open("diagonal_make", true));
		// 테마, the button that chooses a design, in words that read on the black the code gives it
		android.widget.Button theme = ((android.view.ViewGroup) design.findViewById(R.id.listDesign)).getChildAt(0).findViewById(R.id.btnTheme);
		assertTrue("테마's contrast", AppRunner.contrast(theme.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) theme.getBackground()).getColor()) >= 4.5);
		// the last row, the landscape mat design, reads its own name
		androidx.recyclerview.widget.RecyclerView rows = design.findViewById(R.id.listDesign);
		rows.scrollToPosition(3);
		android.widget.TextView title = until(() -> rows.findViewHolderForAdapterPosition(3) == null ? null : (android.widget.TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txtTitle));
		AppRunner.onScreen(title);
		assertEquals("매트 가로", title.getText().toString().trim());
		rows.scrollToPosition(0);
		Activity option = chooseDesign(design);
		// the portrait design's thumbnail loaded, the prices still show below it
		until(() -> ((android.widget.ImageView) option.findViewById(R.id.imageThumb)).getDrawable());
		AppRunner.onScreen(option.findViewById(R.id.txtSellingPrice));
		AppRunner.onScreen(option.findViewById(R.id.txtDiscountPrice));
		Activity edit = photoInFrame(optionAndPhoto(option));
		assertTrue(edit.findViewById(R.id.txtOption).getRight() < edit.findViewById(R.id.txtPrice).getLeft()); // "매트 139,000원"
		// as the screen shows it: the photo frame's unchosen border over the drawn page leaves the photo seen
		android.view.View page = (android.view.View) edit.findViewById(R.id.reFrame).getParent();
		android.graphics.Bitmap seen = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		page.draw(new android.graphics.Canvas(seen));
		CardSteps.photoColourAt(seen, 0.5f, 0.5f);
		Activity cart = saveToCart(edit, R.id.btnNext);
		assertEquals(GlobalConst.CART_TYPE_DIAGONAL, cart(cart).get(0).type);
		CardSteps.photoAt(fenralix.app.utils.GlobalFunction.getDiagonalSkinByCartIdx(cart(cart).get(0).idx), 0.5f, 0.5f);
	}

	/** A diagonal layout of two photo frames whose margin has no bleed: the template builds, and an edited photo laid sideways into the second frame sits on that frame. */
	@Test
	public void diagonalPhotoInSecondFrame() throws Exception {
		GlobalConst.initPath(org.robolectric.RuntimeEnvironment.getApplication());
		String page = "<root><book><page width=\"297\" height=\"420\"><image type=\"background\" src=\"res:background\" filename=\"bg.png\" x=\"0\" y=\"0\" width=\"297\" height=\"420\"/>%s</page></book></root>";
		java.nio.file.Files.createDirectories(java.nio.file.Paths.get(GlobalConst.DIAGONAL_LAYOUT_DIR));
		java.nio.file.Files.createDirectories(java.nio.file.Paths.get(GlobalConst.DIAGONAL_BACKGROUND_DIR));
		java.nio.file.Files.write(java.nio.file.Paths.get(GlobalConst.DIAGONAL_BACKGROUND_DIR + "two_bg.xml"), String.format(page, "").getBytes("UTF-8"));
		java.nio.file.Files.write(java.nio.file.Paths.get(GlobalConst.DIAGONAL_LAYOUT_DIR + "two.xml"), String.format(page, "<margin type=\"frame\"/><imageFrame x=\"10\" y=\"10\" width=\"277\" height=\"190\"/><imageFrame x=\"10\" y=\"220\" width=\"277\" height=\"190\"/>").getBytes("UTF-8"));
		fenralix.app.diagonal.DiagonalPageTemplate template = new fenralix.app.diagonal.DiagonalPageTemplate(org.robolectric.RuntimeEnvironment.getApplication(), "two_bg.xml", "two.xml", true);
		fenralix.app.data.PhotoFrameFile photo = new fenralix.app.data.PhotoFrameFile();
		photo.m_strFilePath = TestGallery.FILES.get(0).getPath(); // 2400x3000, cropped whole
		photo.mIsEdited = true;
		photo.mCropRight = 2400;
		photo.mCropBottom = 3000;
		template.mListImageFrame.get(1).setSrcNode("", photo, "width");
		assertEquals(10f, photo.mImageLeft, 0.01f);
		assertEquals(220f, photo.mImageTop, 0.01f);
		assertEquals(410f, photo.mImageBottom, 0.01f);
	}

	/** The design screen's size tabs A2 and A1 tapped, then A3 again: each shows the design rows with their preview pictures. */
	private static Activity sizeTabs(Activity design) throws Exception {
		android.view.ViewGroup tabs = design.findViewById(R.id.layoutCategory);
		androidx.recyclerview.widget.RecyclerView rows = design.findViewById(R.id.listDesign);
		for (int i : new int[] { 1, 2, 0 }) {
			AppRunner.tap(until(() -> tabs.getChildAt(i)).findViewById(R.id.txtCategory));
			AppRunner.onScreen(until(() -> rows.getChildCount() > 0 && ((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.imgTheme)).getDrawable() != null ? rows.getChildAt(0).findViewById(R.id.imgTheme) : null));
		}
		return design;
	}

	/**
	 * The design or layout dialog as a person reads it, the photo seen at the page's height out before, the second item
	 * (its thumbnail a window of the given colour at height in) tapped: the page drawn anew holds the photo in that window only.
	 */
	private static void secondChosen(Activity edit, String title, int window, float in, float out) throws Exception {
		ImageView page = edit.findViewById(R.id.ivPhoto);
		BitmapDrawable before = (BitmapDrawable) page.getDrawable();
		CardSteps.photoColourAt(before.getBitmap(), 0.5f, out);
		android.app.Dialog items = CardSteps.dialogWith(R.id.listItem);
		CardSteps.designBox(items, title);
		androidx.recyclerview.widget.RecyclerView list = items.findViewById(R.id.listItem);
		Bitmap thumb = until(() -> list.getChildCount() > 1 && ((ImageView) list.getChildAt(1).findViewById(R.id.imageThumb)).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.imageThumb)).getDrawable()).getBitmap() : null);
		assertEquals(window, thumb.getPixel(thumb.getWidth() / 2, (int) (thumb.getHeight() * in)));
		Goods.tap(list, 1);
		windowOnly(until(() -> page.getDrawable() != before ? ((BitmapDrawable) page.getDrawable()).getBitmap() : null), in, out);
	}

	/** The photo at the picture's height in, not at its height out. */
	private static void windowOnly(Bitmap b, float in, float out) {
		CardSteps.photoColourAt(b, 0.5f, in);
		assertNotEquals(b.getPixel(b.getWidth() / 2, (int) (b.getHeight() * in)), b.getPixel(b.getWidth() / 2, (int) (b.getHeight() * out)));
	}

	/** The colour of a big print direction tab's picture. */
	private static int tabColour(android.view.ViewGroup tabs, int i) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) tabs.getChildAt(i)).getDrawable();
		return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}
}
