package fenralix.app.tumbler;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.general.SinglePageSelectImageActivity;
import fenralix.app.utils.GlobalFunction;

/** Tumbler from the main page, through design, its detail (preview host), photo and edit screens, to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TumblerJobTest {
	@Test
	public void tumblerFromMainPageEndsInCart() throws Exception {
		TestGallery.add(2, 1400, 1000);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "tumbler_make");

		TumblerDesignSelectActivity design = Goods.next(home, TumblerDesignSelectActivity.class);
		Goods.idle(500);
		// the category tabs' words apart; the chosen one's underline a bar under its word, not the word again
		ViewGroup tabs = design.findViewById(R.id.layoutCategory);
		AppRunner.apart(tabs.getChildAt(0).findViewById(R.id.txtCategoryName), tabs.getChildAt(1).findViewById(R.id.txtCategoryName));
		TextView underline = tabs.getChildAt(0).findViewById(R.id.txtUnderline);
		assertTrue(underline.getHeight() < underline.getLineHeight() && underline.getCurrentTextColor() == 0);
		ListView list = design.findViewById(R.id.layoutList);
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnThemeDetail));

		TumblerDesignDetailActivity detail = Goods.next(design, TumblerDesignDetailActivity.class);
		Goods.idle(500);
		assertEquals("택배", ((TextView) detail.findViewById(R.id.txtDeliveryPrice)).getText().toString());
		// the list price, an arrow, then the price charged, in one row (no stray "0원")
		TextView was = detail.findViewById(R.id.txtOriginalPrice), arrow = detail.findViewById(R.id.txtPriceInterval), now = detail.findViewById(R.id.txtSellingPrice);
		assertEquals("→", arrow.getText().toString());
		AppRunner.onScreen(arrow);
		assertTrue(was.getRight() <= arrow.getLeft() && arrow.getRight() <= now.getLeft() && was.getTop() == now.getTop());
		AppRunner.tap(detail.findViewById(R.id.btnBottomUse));
		Activity picker = Goods.next(detail, SinglePageSelectImageActivity.class);
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);

		TumblerEditActivity edit = Goods.next(picker, TumblerEditActivity.class);
		fenralix.app.CardSteps.until("the drawn tumbler", () -> ((ImageView) edit.findViewById(R.id.ivPhoto)).getDrawable() instanceof BitmapDrawable);
		// the editor's drawn tumbler holds the photo (rgb(?,120,200)) at its frame's centre (the whole print area)
		fenralix.app.CardSteps.photoColourAt(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap(), 0.5f, 0.5f);
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		Goods.next(edit, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		assertEquals(22, row.type);
		DbAdapter db = new DbAdapter(edit).open();
		TumblerInfo saved = db.getTumblerCartInfo(row.idx, edit);
		db.close();
		assertEquals(19900, saved.m_Design.sale_price);
		assertEquals(1, saved.m_vtPhotoFiles.size());
		// the cart's tumbler picture shows the photo in the 3x5 tumbler's opening (57,45)-(156,202) of its 209 width
		fenralix.app.CardSteps.photoColourAt(BitmapFactory.decodeFile(GlobalFunction.getTumblerSkinByCartIdx(row.idx)), 106 / 209f, 123 / 209f);
	}

	@Test
	public void tumblerDesignWithoutNetworkStaysOnDetail() throws Exception {
		MainHomeActivity home = Goods.home();
		Goods.page(home, "tumbler_make");
		TumblerDesignSelectActivity design = Goods.next(home, TumblerDesignSelectActivity.class);
		Goods.idle(500);
		ListView list = design.findViewById(R.id.layoutList);
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnThemeDetail));
		TumblerDesignDetailActivity detail = Goods.next(design, TumblerDesignDetailActivity.class);
		Goods.idle(500);
		// the network goes before the design's layout is fetched: the detail stays and says so, no empty picker
		try (AutoCloseable offline = Goods.offline()) {
			AppRunner.tap(detail.findViewById(R.id.btnBottomUse));
			Goods.idle(500);
		}
		assertEquals("포토북 서비스 접속에 실패하였습니다.\n인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}
}
