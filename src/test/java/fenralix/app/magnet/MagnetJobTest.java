package fenralix.app.magnet;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.sticker.StickerSelectImageActivity;

/** The main page's magnet code (joined here) through the size tabs, the 5x7 design, update, photos, make, the editor's size setting (7x7) and edit to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnetJobTest {
	@Test
	public void magnetReachesCart() throws Exception {
		MainHomeActivity home = CardSteps.page("makemagnet_5x7");
		TestGallery.add(1, 1500, 2100);
		MagnetDesignSelectActivity select = CardSteps.next(home, MagnetDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		CardSteps.until("the designs listed", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());
		// the 7x7 tab lists its own design
		TextView tab = select.findViewById(R.id.layoutCategory).findViewWithTag("7x7"); // a tab with room around its word: "5x7cm" and "7x7cm" apart
		assertTrue(tab.getWidth() - tab.getPaint().measureText(tab.getText().toString()) >= 16);
		AppRunner.tap(tab);
		assertEquals(1, list.getAdapter().getItemCount());
		CardSteps.until("the 7x7 design", () -> list.getChildCount() > 0 && "자석 7x7".equals(((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString()));
		// the 5x7 design is made, then set to 7x7 in the editor
		AppRunner.tap(select.findViewById(R.id.layoutCategory).findViewWithTag("5x7"));
		CardSteps.until("the 5x7 design", () -> list.getChildCount() > 0 && "자석 5x7".equals(((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString()));
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));

		StickerSelectImageActivity pick = CardSteps.chain(select, StickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 1);
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		MagnetEditActivity edit = CardSteps.chain(CardSteps.next(pick, MagnetMakeProductActivity.class), MagnetEditActivity.class);
		View page = CardSteps.shownPage(edit.viewPager);
		CardSteps.until("the 5x7 page", () -> page.getWidth() > 0 && page.getWidth() * 7 == page.getHeight() * 5);
		// 디자인 shows each design's preview in its own colour, not the grey missing-file picture; 아이콘 lists the icons to choose
		AppRunner.tap(edit.findViewById(R.id.btnDesign));
		android.app.Dialog designs = CardSteps.dialogWith(R.id.imageClose);
		CardSteps.until("the designs' previews", () -> pictures(designs).containsAll(java.util.List.of(0xff5b8fd6, 0xffe0892e)));
		AppRunner.tap(designs.findViewById(R.id.imageClose));
		AppRunner.tap(edit.findViewById(R.id.btnIconEdit));
		android.app.Dialog icons = CardSteps.dialogWith(R.id.layoutList);
		CardSteps.until("the icons", () -> pictures(icons).containsAll(java.util.List.of(0xffd64545, 0xff3ba55c)));
		AppRunner.tap(icons.findViewById(R.id.btnClose));
		// 설정 → 크기 → 7x7cm: the option dialog shows the size and its price, and 적용 gives the magnet the 7x7 design of the same content
		AppRunner.tap(edit.findViewById(R.id.btnSetting));
		android.app.Dialog option = CardSteps.dialogWith(R.id.btnApply);
		optionBox(option);
		AppRunner.tap(option.findViewById(R.id.btnSize));
		java.util.ArrayList<View> row = new java.util.ArrayList<>();
		CardSteps.dialogWith(R.id.radioGroup).getWindow().getDecorView().findViewsWithText(row, "7x7cm", View.FIND_VIEWS_WITH_TEXT);
		AppRunner.tap((View) row.get(0).getParent());
		assertEquals("7x7cm", ((TextView) option.findViewById(R.id.txtSize)).getText().toString());
		assertEquals("5,900원", ((TextView) option.findViewById(R.id.txtDiscountPrice)).getText().toString());
		AppRunner.tap(option.findViewById(R.id.btnApply));
		CardSteps.until("the 7x7 page", () -> { View p = CardSteps.shownPage(edit.viewPager); return p.getWidth() > 0 && p.getWidth() == p.getHeight(); });
		photoRight(edit);
		AppRunner.tap(edit.findViewById(R.id.btnMenuNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CartActivity cart = CardSteps.next(edit, CartActivity.class);
		CardSteps.until("the cart row", () -> cart.findViewById(R.id.txtPriceValue) != null);
		// The cart prices a magnet from the start-up's copy of the magnet price list, by the design's size.
		assertEquals("5,900원", ((TextView) cart.findViewById(R.id.txtPriceValue)).getText().toString());
		assertEquals("7x7cm", ((TextView) cart.findViewById(R.id.txtBookType)).getText().toString());

		assertEquals(1, CardSteps.cart().size());
		assertEquals(21, CardSteps.cart().get(0).type);
		assertEquals(13, CardSteps.sticker(0).m_nProductType);
		assertEquals("mg7x7_1.xml", CardSteps.sticker(0).m_DesignList.get(0).items.get(0).layout_xml);
		// both saved images hold the photo across the 7x7 frame
		CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + CardSteps.sticker(0).m_nBookNo + ".png", 0.8f, 0.5f);
		CardSteps.photoAt(GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX + CardSteps.sticker(0).m_nBookNo + ".png", 0.8f, 0.5f);

		// 수정 on the cart row opens the 7x7 magnet with its photo again; saving keeps the photo in the row's picture.
		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		MagnetEditActivity again = CardSteps.chain(CardSteps.next(cart, MagnetMakeProductActivity.class), MagnetEditActivity.class);
		CardSteps.until("the row's 7x7 page", () -> { View p = CardSteps.shownPage(again.viewPager); return p.getWidth() > 0 && p.getWidth() == p.getHeight(); });
		photoRight(again);
		AppRunner.tap(again.findViewById(R.id.btnMenuNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CardSteps.next(again, CartActivity.class);
		assertEquals(1, CardSteps.cart().size());
		CardSteps.photoAt(GlobalConst.STICKER_DELEGATE_PATH_PREFIX + CardSteps.sticker(0).m_nBookNo + ".png", 0.8f, 0.5f);
	}

	/** A design change declined at the low-resolution warning leaves the magnet's design as it was. */
	@Test
	public void declinedDesignChangeKeepsDesign() throws Exception {
		MainHomeActivity home = CardSteps.page("makemagnet_5x7");
		TestGallery.add(1, 620, 900); // enough for the 5x7 frame, not for the 7x7 one
		MagnetDesignSelectActivity select = CardSteps.next(home, MagnetDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		CardSteps.until("the 5x7 design", () -> list.getChildCount() > 0 && "자석 5x7".equals(((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString()));
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));
		StickerSelectImageActivity pick = CardSteps.chain(select, StickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 1);
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		MagnetEditActivity edit = CardSteps.chain(CardSteps.next(pick, MagnetMakeProductActivity.class), MagnetEditActivity.class);
		AppRunner.tap(edit.findViewById(R.id.btnDesign));
		DlgMagnetDesignChange designs = (DlgMagnetDesignChange) CardSteps.dialogWith(R.id.imageClose);
		CardSteps.until("the 7x7 design's preview", () -> preview(designs.getWindow().getDecorView(), designs) != null);
		AppRunner.tap(preview(designs.getWindow().getDecorView(), designs));
		android.app.Dialog warning = CardSteps.dialogWith(R.id.btnCancel);
		AppRunner.tap(warning.findViewById(R.id.btnCancel));
		CardSteps.until("the warning closed", () -> !warning.isShowing());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("mg5x7_1.xml", MagnetEditActivity.mCurSticker.m_DesignList.get(0).items.get(0).layout_xml);
	}

	/** The magnet editor re-created (the phone turned): it comes back, and its page shows its own design. */
	@Test
	public void editorReCreated() throws Exception {
		MainHomeActivity home = CardSteps.page("makemagnet_5x7");
		TestGallery.add(1, 1500, 2100);
		MagnetDesignSelectActivity select = CardSteps.next(home, MagnetDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		AppRunner.tap(CardSteps.child(() -> list, R.id.btnTheme));
		StickerSelectImageActivity pick = CardSteps.chain(select, StickerSelectImageActivity.class);
		CardSteps.tapPhotos(pick, 1);
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		MagnetEditActivity first = CardSteps.chain(CardSteps.next(pick, MagnetMakeProductActivity.class), MagnetEditActivity.class);
		org.robolectric.android.controller.ActivityController<MagnetEditActivity> edit = org.robolectric.Robolectric.buildActivity(MagnetEditActivity.class, first.getIntent()).setup();
		edit.recreate();
		fenralix.app.sticker.StickerPageFragment page = (fenralix.app.sticker.StickerPageFragment) edit.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		CardSteps.until("the page drawn", () -> page.mPageTemplate != null);
		org.junit.Assert.assertSame(MagnetEditActivity.mPageListTemplate.get(0), page.mPageTemplate);
	}

	/** The design dialog's preview of the 7x7 layout. */
	private static View preview(View v, DlgMagnetDesignChange d) {
		Object page = v.getTag(R.string.KEY_PARAM_1);
		if (page != null && "mg7x7_1.xml".equals(d.mDesignList.get((int) page).items.get((int) v.getTag(R.string.KEY_PARAM_2)).layout_xml)) return v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { View f = preview(((android.view.ViewGroup) v).getChildAt(i), d); if (f != null) return f; }
		return null;
	}

	/** The colours at the middle of the pictures the dialog shows. */
	private static java.util.Set<Integer> pictures(android.app.Dialog d) {
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(d.getWindow().getDecorView()));
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
			else if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
				android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
				seen.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
			}
		}
		return seen;
	}

	/** The editor shows the photo at the right of its page's middle row, where the 7x7 window is and the 5x7 one is not. */
	private static void photoRight(MagnetEditActivity edit) {
		View p = CardSteps.shownPage(edit.viewPager);
		android.graphics.Bitmap screen = CardSteps.drawn(edit.getWindow().getDecorView());
		int[] at = new int[2];
		p.getLocationInWindow(at);
		CardSteps.photoColourAt(screen, (at[0] + 0.8f * p.getWidth()) / screen.getWidth(), (at[1] + 0.5f * p.getHeight()) / screen.getHeight());
	}

	/** The option dialog as a person reads it: a white box holding its title and each value right of its label on its line, its three buttons apart. */
	private static void optionBox(android.app.Dialog d) {
		android.view.ViewGroup box = (android.view.ViewGroup) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue("a white box", box.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) box.getBackground()).getColor() == 0xffffffff);
		java.util.ArrayList<View> title = new java.util.ArrayList<>();
		box.findViewsWithText(title, "옵션 변경", View.FIND_VIEWS_WITH_TEXT);
		AppRunner.onScreen(title.get(0));
		String[] labels = { "크기", "판매가", "할인가" };
		int[] values = { R.id.txtSize, R.id.txtSellingPrice, R.id.txtDiscountPrice };
		for (int i = 0; i < 3; i++) {
			java.util.ArrayList<View> label = new java.util.ArrayList<>();
			box.findViewsWithText(label, labels[i], View.FIND_VIEWS_WITH_TEXT);
			View value = box.findViewById(values[i]);
			AppRunner.apart(label.get(0), value);
			int[] l = new int[2], v = new int[2];
			label.get(0).getLocationOnScreen(l);
			value.getLocationOnScreen(v);
			assertTrue(labels[i] + " beside its value", l[0] < v[0] && Math.abs(2 * (l[1] - v[1]) + label.get(0).getHeight() - value.getHeight()) <= 4);
		}
		View close = d.findViewById(R.id.btnClose), apply = d.findViewById(R.id.btnApply), size = d.findViewById(R.id.btnSize);
		AppRunner.apart(close, apply);
		AppRunner.apart(close, size);
		AppRunner.apart(apply, size);
	}
}
