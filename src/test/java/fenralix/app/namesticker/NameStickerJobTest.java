package fenralix.app.namesticker;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenralix.app.CardSteps;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** Job 46: the main page's name sticker code through size/design and the name writing screen to the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class NameStickerJobTest {
	@Test
	public void nameStickerReachesEdit() throws Exception {
		MainHomeActivity home = CardSteps.page("namesticker_make_39x13");
		NameStickerSizeLayoutActivity size = CardSteps.next(home, NameStickerSizeLayoutActivity.class);
		CardSteps.child(() -> (RecyclerView) size.findViewById(R.id.listDesign), R.id.btnTheme).performClick();

		NameStickerWriteActivity write = CardSteps.next(size, NameStickerWriteActivity.class);
		((EditText) write.findViewById(R.id.et_class)).setText("해바라기반");
		((EditText) write.findViewById(R.id.et_name)).setText("김하나");
		write.findViewById(R.id.imageNext).performClick();

		NameStickerEditActivity edit = CardSteps.next(write, NameStickerEditActivity.class);
		assertEquals("김하나", NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(0).m_strName);
	}
}
