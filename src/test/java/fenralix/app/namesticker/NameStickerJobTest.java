package fenralix.app.namesticker;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.webianks.library.scroll_choice.ScrollChoice;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** Job 46: the main page's name sticker code through size/design, writing, edit (a full sheet) and preview to the cart. */
@RunWith(AppTestRunner.class)
public class NameStickerJobTest {
	@Test
	public void nameStickerReachesCart() throws Exception {
		MainHomeActivity home = CardSteps.page("namesticker_make_39x13");
		NameStickerSizeLayoutActivity size = CardSteps.next(home, NameStickerSizeLayoutActivity.class);
		AppRunner.tap(CardSteps.child(() -> (RecyclerView) size.findViewById(R.id.listDesign), R.id.btnTheme));

		NameStickerWriteActivity write = CardSteps.next(size, NameStickerWriteActivity.class);
		((EditText) write.findViewById(R.id.et_class)).setText("해바라기반");
		((EditText) write.findViewById(R.id.et_name)).setText("김하나");
		AppRunner.tap(write.findViewById(R.id.imageNext));

		NameStickerEditActivity edit = CardSteps.next(write, NameStickerEditActivity.class);
		assertEquals("김하나", NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(0).m_strName);
		AppRunner.tap(CardSteps.child(() -> (ViewGroup) edit.findViewById(R.id.listBottom), R.id.imagePlus));
		ScrollChoice count = edit.findViewById(R.id.sc_namesticker_count);
		int last = count.getAdapter().getCount() - 1; // the whole sheet of this one name
		count.performItemClick(null, last, last);
		AppRunner.tap(edit.findViewById(R.id.exit_scrollchoice));
		AppRunner.tap(edit.findViewById(R.id.imageNext));

		NameStickerPreviewActivity preview = CardSteps.next(edit, NameStickerPreviewActivity.class);
		AppRunner.tap(preview.findViewById(R.id.btnSave));
		CardSteps.next(preview, CartActivity.class);
		assertEquals(1, CardSteps.cart().size());
		assertEquals(27, CardSteps.cart().get(0).type);
	}
}
