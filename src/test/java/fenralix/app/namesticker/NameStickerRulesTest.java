package fenralix.app.namesticker;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rule the name sticker order rests on: the "no text on a sticker, order it blank?" question comes only for a blank sticker. */
@RunWith(AppTestRunner.class)
public class NameStickerRulesTest {
	@Test
	public void onlyABlankStickerCountsAsEmptyPaper() {
		NameStickerTemplate sheet = new NameStickerTemplate();
		NameSticker nameAndClass = new NameSticker();
		nameAndClass.setTypeFromText("이름+반");
		nameAndClass.m_strName = "김하나";
		nameAndClass.m_strClass = "";
		sheet.m_listNameSticker.add(nameAndClass);
		assertFalse(sheet.isEmptyPaper());

		NameSticker blank = new NameSticker();
		blank.setTypeFromText("이름");
		blank.m_strName = "";
		sheet.m_listNameSticker.add(blank);
		assertTrue(sheet.isEmptyPaper());
	}
}
