package fenralix.app;

import static fenralix.app.FrameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.utils.GlobalConst;

/** Jobs 32-35: aluminum and diagonal frames, big print and x-banner from the main page's code through their screens to the cart row and the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WallFrameJobsTest {
	@Before
	public void gallery() throws Exception {
		TestGallery.add(1, 2400, 3000);
	}

	@Test
	public void aluminumFrameFromMainPageToCart() throws Exception {
		Activity option = chooseDesign(open("aluminum_make", true));
		android.view.ViewGroup colours = option.findViewById(R.id.layoutOptionContainer);
		AppRunner.tap(until(() -> colours.getChildAt(1)).findViewById(R.id.imgPhoto)); // the second frame colour, silver
		Activity edit = photoInFrame(optionAndPhoto(option));
		assertTrue(edit.findViewById(R.id.txtOption).getRight() < edit.findViewById(R.id.txtPrice).getLeft()); // "실버 109,000원"
		Activity cart = saveToCart(edit, R.id.imageSave);
		assertEquals(GlobalConst.CART_TYPE_ALUMINUM, cart(cart).get(0).type);
		assertEquals("svr", new fenralix.app.db.DbAdapter(cart).open().getAluminumCartInfo(cart(cart).get(0).idx).option);
	}

	@Test
	public void bigPrintFromMainPageToCart() throws Exception {
		Activity option = chooseDesign(open("big_print_a3_make", true));
		// canvas chosen on the option screen; the price charged reads below the options
		AppRunner.tap(option.findViewById(R.id.layoutCanvas));
		android.widget.TextView price = option.findViewById(R.id.txtDiscountPrice);
		AppRunner.onScreen(price);
		assertTrue(option.findViewById(R.id.txtSize).getRight() < option.findViewById(R.id.txtCmSize).getLeft()); // "A3 29.7x42cm"
		String shown = price.getText().toString();
		Activity cart = saveToCart(next(optionAndPhoto(option)), R.id.btnNext);
		assertEquals(GlobalConst.CART_TYPE_BIGPRINT, cart(cart).get(0).type);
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
	public void diagonalFrameFromMainPageToCart() throws Exception {
		Activity edit = optionAndPhoto(chooseDesign(open("diagonal_make", true)));
		assertTrue(edit.findViewById(R.id.txtOption).getRight() < edit.findViewById(R.id.txtPrice).getLeft()); // "매트 139,000원"
		Activity cart = saveToCart(edit, R.id.btnNext);
		assertEquals(GlobalConst.CART_TYPE_DIAGONAL, cart(cart).get(0).type);
	}

}
