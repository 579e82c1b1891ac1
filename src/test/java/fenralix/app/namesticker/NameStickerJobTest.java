/*
 * Walks a name sticker order from the main page code through the size and design screen, where
 * 39x13 and its design are picked. It continues through the writing screen, with class, name, font
 * and type rows, and the editor, with the background change, page icons and a full sheet of one
 * name. The preview then saves the sheet to the cart, and the saved preview file must hold drawn
 * content. A second case seeds the static template with two stickers and opens the editor on page
 * 1.
 */
package fenralix.app.namesticker;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.webianks.library.scroll_choice.ScrollChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** The main page's name sticker code through size/design, writing, edit (a full sheet) and preview to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameStickerJobTest {
	@Test
	public void nameStickerReachesCart() throws Exception {
		MainHomeActivity home = CardSteps.page("namesticker_make_39x13");
		NameStickerSizeLayoutActivity size = CardSteps.next(home, NameStickerSizeLayoutActivity.class);
		ViewGroup sizes = size.findViewById(R.id.layoutCategory);
		// The size rows fill in later, so the test waits for both before reading the first one.
		CardSteps.until("the sizes", () -> sizes.getChildCount() == 2);
		android.widget.TextView size39 = sizes.getChildAt(0).findViewById(R.id.txtCategory);
		assertEquals("39x13", size39.getText().toString());
		AppRunner.tap(size39);
		AppRunner.tap(CardSteps.child(() -> (RecyclerView) size.findViewById(R.id.listDesign), R.id.btnTheme));

		NameStickerWriteActivity write = CardSteps.next(size, NameStickerWriteActivity.class);
		((EditText) write.findViewById(R.id.et_class)).setText("해바라기반");
		((EditText) write.findViewById(R.id.et_name)).setText("김하나");
		// 글꼴 and 유형: each row shows its radio beside its font name or type picture
		AppRunner.tap(write.findViewById(R.id.iv_font));
		ViewGroup fonts = write.findViewById(R.id.rgFont);
		for (int i = 0; i < fonts.getChildCount(); i++) {
			AppRunner.onScreen(fonts.getChildAt(i).findViewById(R.id.radioFont));
			AppRunner.wordOn(fonts.getChildAt(i), ((android.widget.TextView) fonts.getChildAt(i).findViewById(R.id.tvSize)).getText().toString());
		}
		AppRunner.tap(write.findViewById(R.id.iv_design));
		ViewGroup types = write.findViewById(R.id.rgType);
		for (int i = 0; i < types.getChildCount(); i++) AppRunner.apart(types.getChildAt(i).findViewById(R.id.radioFont), types.getChildAt(i).findViewById(R.id.imgFont));
		AppRunner.tap(write.findViewById(R.id.imageNext));

		NameStickerEditActivity edit = CardSteps.next(write, NameStickerEditActivity.class);
		assertEquals("김하나", NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(0).m_strName);
		// 디자인 변경 lists the size's two backgrounds; the second one chosen shows on the sticker, inside its cutting line
		AppRunner.tap(edit.findViewById(R.id.imageDesignChange));
		RecyclerView designs = CardSteps.dialogWith(R.id.listItem).findViewById(R.id.listItem);
		CardSteps.until("two designs", () -> designs.getChildCount() == 2);
		AppRunner.tap(designs.getChildAt(1));
		androidx.viewpager.widget.ViewPager pager = edit.findViewById(R.id.viewPager);
		// The pager's first child is the sticker on show. Until its body is laid out with a width
		// there is nothing to draw, so the lambda returns false and keeps waiting. After that, the
		// pixel a tenth of the way across and half way down must be the second background's
		// colour, 0xffb8e0ff.
		CardSteps.until("the second background on the shown sticker", () -> {
			View body = pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.namesticker_body);
			if (body == null || body.getWidth() == 0) return false;
			Bitmap b = CardSteps.drawn(body);
			return b.getPixel(b.getWidth() / 10, b.getHeight() / 2) == 0xffb8e0ff;
		});
		// 이전 장/다음 장 under their page icons, 삭제 above the row's thumbnail
		for (int id : new int[] {R.id.imagePrevPage, R.id.imageNextPage}) {
			ImageView page = edit.findViewById(id);
			String word = id == R.id.imagePrevPage ? "이전 장" : "다음 장";
			AppRunner.wordOn(page, word);
			// The drawable's bounds are mapped through the image matrix to where the icon is
			// actually drawn. Adding the view's top and its top padding gives the icon's bottom in
			// the parent, which must not pass the top of the parent's second child.
			RectF icon = new RectF(page.getDrawable().getBounds());
			page.getImageMatrix().mapRect(icon);
			assertTrue(word + " under its icon", page.getTop() + page.getPaddingTop() + icon.bottom <= ((ViewGroup) page.getParent()).getChildAt(1).getTop());
		}
		View remove = CardSteps.child(() -> (ViewGroup) edit.findViewById(R.id.listBottom), R.id.imageRemove);
		AppRunner.wordOn(remove, "삭제");
		AppRunner.apart(((ViewGroup) remove.getParent()).getChildAt(1), CardSteps.child(() -> (ViewGroup) edit.findViewById(R.id.listBottom), R.id.imageThumbFront));
		AppRunner.tap(CardSteps.child(() -> (ViewGroup) edit.findViewById(R.id.listBottom), R.id.imagePlus));
		ScrollChoice count = edit.findViewById(R.id.sc_namesticker_count);
		int last = count.getAdapter().getCount() - 1; // the whole sheet of this one name
		// Clicking the last position of the count adapter, with no view, picks the largest count;
		// exit_scrollchoice then closes the chooser.
		count.performItemClick(null, last, last);
		AppRunner.tap(edit.findViewById(R.id.exit_scrollchoice));
		// The template is taken from the static field before Next, so the same object's
		// m_strAllPreview path can be opened after the cart screen.
		NameStickerTemplate sheet = NameStickerEditActivity.m_nameStickerTemplate;
		AppRunner.tap(edit.findViewById(R.id.imageNext));

		NameStickerPreviewActivity preview = CardSteps.next(edit, NameStickerPreviewActivity.class);
		// Save is tapped only once the preview has set myImage.
		CardSteps.until("the sheet's background", () -> preview.myImage != null);
		AppRunner.tap(preview.findViewById(R.id.btnSave));
		CardSteps.next(preview, CartActivity.class);
		assertEquals(1, CardSteps.cart().size());
		assertEquals(27, CardSteps.cart().get(0).type);
		// The saved sheet is drawn from fl_preview: its background and the stickers on it, not one blank colour.
		Bitmap saved = BitmapFactory.decodeFile(sheet.m_strAllPreview);
		// The saved file is sampled at every fourth pixel in both directions and counts as drawn
		// once any sample differs from the top-left pixel. Both loops stop at the first
		// difference.
		int first = saved.getPixel(0, 0);
		boolean drawn = false;
		for (int y = 0; y < saved.getHeight() && !drawn; y += 4)
			for (int x = 0; x < saved.getWidth() && !drawn; x += 4) drawn = saved.getPixel(x, y) != first;
		assertTrue("the saved sheet is blank", drawn);
	}

	/** A sheet of two designs opened on its second, as the write screen hands a page on, shows that page. */
	@Test
	public void editOpensOnTheGivenPage() throws Exception {
		MainHomeActivity home = CardSteps.page("namesticker_make_39x13");
		// The static template is replaced by a fresh 39x13 one holding two blank stickers,
		// skipping the writing screen. The intent's "curPageIndex" of 1 must leave the pager on
		// its second item.
		NameStickerEditActivity.m_nameStickerTemplate = new NameStickerTemplate();
		NameStickerEditActivity.m_nameStickerTemplate.setSizeFromText("39x13");
		NameStickerEditActivity.m_nameStickerTemplate.append(new NameSticker());
		NameStickerEditActivity.m_nameStickerTemplate.append(new NameSticker());
		home.startActivity(new android.content.Intent(home, NameStickerEditActivity.class).putExtra("curPageIndex", 1));
		assertEquals(1, CardSteps.next(home, NameStickerEditActivity.class).viewPager.getCurrentItem());
	}
}
