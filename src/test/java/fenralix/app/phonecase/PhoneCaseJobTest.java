package fenralix.app.phonecase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;

/** Job 37: hard phone case from the main page, through the update, model/case, photo and edit screens, to the cart. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCaseJobTest {
	@Test
	public void hardCaseFromMainPageEndsInCart() throws Exception {
		Goods.photos(2, 800, 1200);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "case_hard_make");
		Goods.dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm).performClick();

		PhoneCaseSelectActivity select = Goods.next(home, PhoneCaseSelectActivity.class);
		Goods.idle(500);
		select.findViewById(R.id.btnNext).performClick();
		Intent pick = Goods.started(select, SelectMainDuplicationActivity.class);
		Activity picker = Goods.start(pick);
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);
		Goods.result(select, pick, picker);

		PhoneCasePhotoSettingActivity setting = Goods.next(select, PhoneCasePhotoSettingActivity.class);
		Goods.idle(500);
		setting.findViewById(R.id.btnBottomEdit).performClick();
		Intent edit = Goods.started(setting, PhoneCaseEditActivity.class);
		Activity editor = Goods.start(edit);
		Goods.idle(300);
		editor.findViewById(R.id.btn_save).performClick();
		Goods.result(setting, edit, editor);

		setting.findViewById(R.id.btnNext).performClick();
		Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart).performClick();
		Goods.started(setting, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		assertEquals(3, row.type);
		assertEquals(15900, row.price);
	}
}
