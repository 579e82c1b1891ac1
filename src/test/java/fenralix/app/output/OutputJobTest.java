package fenralix.app.output;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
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
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.utils.GlobalFunction;

/** Job 36: the main page's output codes through output design (a size tapped among the product's sizes, the design's detail page), update, photos, make and edit to the cart: the 5x7 photo card, and the slogan at two of its sizes, each at its own price. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutputJobTest {
	@Test
	public void outputSizesReachCartAtTheirPrices() throws Exception {
		TestGallery.add(2, 3000, 3000); // enough for the largest slogan (18x5 at 150 dpi)
		toCart("photocard_make_5x7", 0, "2,400원");
		toCart("slogan_make_12x3.5", 0, "7,200원");
		toCart("slogan_make_12x3.5", 2, "9,600원"); // 18x5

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
		assertEquals("[12x3.5 7200, 18x5 9600, 5x7 2400]", rows.toString());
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
		AppRunner.tap(detail.findViewById(R.id.btnBottomUse));
		OutputSelectDuplicationImageActivity pick = CardSteps.chain(detail, OutputSelectDuplicationImageActivity.class);
		CardSteps.tapPhotos(pick, 2);
		AppRunner.tap(pick.findViewById(R.id.btnNext));

		OutputEditActivity edit = CardSteps.chain(CardSteps.next(pick, OutputMakeProductActivity.class), OutputEditActivity.class);
		CardSteps.photoColourAt(CardSteps.drawn(CardSteps.shownPage(edit.viewPager)), 0.5f, 0.5f); // the page as the editor shows it
		AppRunner.apart(edit.findViewById(R.id.tvProductName), edit.findViewById(R.id.tvPrice));
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		AppRunner.tap(CardSteps.dialogWith(R.id.txtCancel).findViewById(R.id.txtCancel)); // "이동합니다": to the cart
		CardSteps.next(edit, CartActivity.class);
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
