package fenralix.app.output;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.utils.GlobalFunction;

/** The main page's output codes through output design (a size tapped among the product's sizes, the design's detail page), update, photos, make and edit (its 배경 changed to the other background) to the cart: the 5x7 photo card, the slogan and the poster at its second size, each at its own price, its background round the photo on the page shown and saved. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutputJobTest {
	@Test
	public void outputSizesReachCartAtTheirPrices() throws Exception {
		TestGallery.add(2, 3000, 3000); // enough for the slogan and poster sizes
		toCart("photocard_make_5x7", 0, "2,400원");
		toCart("slogan_make_12x3.5", 0, "7,200원");
		toCart("poster_make_a4", 1, "12,800원"); // A3

		List<String> rows = new ArrayList<>(); // each row's size and the price the cart shows for it
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		for (CartInfo row : CardSteps.cart()) {
			assertEquals(18, row.type);
			OutputInfo output = db.getOutputInfo(row.photobookidx);
			CardSteps.photoAt(fenralix.app.utils.GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX + output.m_nBookNo + ".png", 0.5f, 0.5f); // within its cut line
			rows.add(GlobalFunction.getOutputSize(output.m_nProductType) + " " + output.m_nPrice);
		}
		db.close();
		Collections.sort(rows);
		assertEquals("[12x3.5 7200, 5x7 2400, A3 12800]", rows.toString());
	}

	/** A layout file the server fails to send takes the photo card back to its design list, not on to the photos. */
	@Test
	public void updateWithAFailedFileGoesBackToDesigns() throws Exception {
		String failed = "/download/paper_fancy_s2/layout/pc_ly_1.xml";
		stubs.server.ShopServer.route(failed, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			OutputDesignSelectActivity select = CardSteps.next(CardSteps.page("photocard_make_5x7"), OutputDesignSelectActivity.class);
			AppRunner.tap(CardSteps.child(() -> (ListView) select.findViewById(R.id.layoutList), R.id.btnThemeDetail));
			OutputDesignDetailViewActivity detail = CardSteps.next(select, OutputDesignDetailViewActivity.class);
			CardSteps.until("the detail's price", () -> ((TextView) detail.findViewById(R.id.txtSellingPrice)).getText().length() > 0);
			AppRunner.tap(detail.findViewById(R.id.btnBottomUse));
			int product = detail.getIntent().getIntExtra("Product", -1);
			assertEquals(product, CardSteps.chain(detail, OutputDesignSelectActivity.class).getIntent().getIntExtra("Product", 0));
		} finally {
			stubs.server.ShopServer.ROUTES.remove(failed);
		}
	}

	/** The product's size at the index tapped, its first design's detail page showing the price, then used with two photos and saved to the cart. */
	static void toCart(String code, int size, String price) throws Exception {
		MainHomeActivity home = CardSteps.page(code);
		OutputDesignSelectActivity select = CardSteps.next(home, OutputDesignSelectActivity.class);
		ViewGroup sizes = select.findViewById(R.id.layoutCategory);
		CardSteps.until("the sizes", () -> sizes.getChildCount() > size);
		// each size its own picture, no two alike; the one tapped turns from its "out" picture to its "on" one
		CardSteps.until("the sizes' pictures", () -> colours(sizes).size() == sizes.getChildCount());
		int before = colour(sizes, size);
		AppRunner.tap(sizes.getChildAt(size));
		CardSteps.until("the tapped size's picture", () -> (size == 0 || colour(sizes, size) != before) && colours(sizes).size() == sizes.getChildCount());
		AppRunner.tap(CardSteps.child(() -> (ListView) select.findViewById(R.id.layoutList), R.id.btnThemeDetail));
		OutputDesignDetailViewActivity detail = CardSteps.next(select, OutputDesignDetailViewActivity.class);
		TextView selling = detail.findViewById(R.id.txtSellingPrice);
		CardSteps.until("the detail's price", () -> selling.getText().length() > 0);
		assertEquals("→" + price, selling.getText().toString());
		AppRunner.wordOn(detail.findViewById(R.id.btnBottomUse), "이 디자인으로 만들기");
		AppRunner.tap(detail.findViewById(R.id.btnBottomUse));
		OutputSelectDuplicationImageActivity pick = CardSteps.chain(detail, OutputSelectDuplicationImageActivity.class);
		CardSteps.tapPhotos(pick, 2);
		AppRunner.tap(pick.findViewById(R.id.btnNext));

		OutputEditActivity edit = CardSteps.chain(CardSteps.next(pick, OutputMakeProductActivity.class), OutputEditActivity.class);
		CardSteps.photoColourAt(CardSteps.drawn(CardSteps.shownPage(edit.viewPager)), 0.5f, 0.5f); // the page as the editor shows it
		AppRunner.apart(edit.findViewById(R.id.tvProductName), edit.findViewById(R.id.tvPrice));
		// 변경 → 배경: under its title the product's two backgrounds, told apart; the other one takes the page round the photo (its top margin, under the cut line, as the page shows)
		java.util.function.IntSupplier margin = () -> { CardSteps.drawn(edit.getWindow().getDecorView()); View page = CardSteps.shownPage(edit.viewPager), shown = (View) page.getParent().getParent();
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			shown.draw(new android.graphics.Canvas(b));
			return b.getPixel(page.getLeft() + page.getWidth() / 2, page.getTop() + 4); };
		AppRunner.tap(edit.findViewById(R.id.layoutDesignChangeMenu));
		AppRunner.tap(edit.findViewById(R.id.layoutBackgroundChange));
		DlgOutputBackGroundChange box = PrintJobs.dialog(DlgOutputBackGroundChange.class);
		List<View> tiles = new ArrayList<>();
		CardSteps.until("the backgrounds", () -> { tiles.clear(); collect(box.findViewById(R.id.layoutList), tiles); return tiles.size() > 1; });
		AppRunner.wordOn(box.findViewById(R.id.txtTitle), "배경변경");
		assertEquals(2, tiles.size());
		int other = centre(tiles.get(1));
		assertNotEquals(centre(tiles.get(0)), other);
		AppRunner.tap(tiles.get(1));
		CardSteps.until("the page in the background taken", () -> margin.getAsInt() == other);
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		AppRunner.tap(CardSteps.dialogWith(R.id.txtCancel).findViewById(R.id.txtCancel)); // "이동합니다": to the cart
		CardSteps.next(edit, CartActivity.class);
		android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(fenralix.app.utils.GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX + edit.mCurOutput.m_nBookNo + ".png");
		assertEquals("the saved picture's top margin", Integer.toHexString(other), Integer.toHexString(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 15 / 1000)));
	}

	/** The background dialog's tiles (the thumbnails it listens on). */
	static void collect(View v, List<View> into) {
		if (v instanceof ImageView && v.hasOnClickListeners()) into.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
	}

	/** The colour in the middle of the view as drawn. */
	static int centre(View v) {
		return CardSteps.drawn(v).getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/** The colour of the size tab's picture (0 before it is loaded). */
	public static int colour(ViewGroup sizes, int i) {
		android.graphics.drawable.Drawable d = ((ImageView) sizes.getChildAt(i).findViewById(R.id.txtImg)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	static Set<Integer> colours(ViewGroup sizes) {
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < sizes.getChildCount(); i++) if (colour(sizes, i) != 0) seen.add(colour(sizes, i));
		return seen;
	}
}
