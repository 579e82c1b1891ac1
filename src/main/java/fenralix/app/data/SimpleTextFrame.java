/*
 * Serializable text placed on a page, with position, size, angle, alignment, font, RGB colour,
 * group and layer data. It defaults to centred nanumgothic at size 14, and the constructor sets
 * pageType 3.
 */
package fenralix.app.data;

import android.graphics.Paint;

import java.io.Serializable;

public class SimpleTextFrame extends SimplePageFrame implements Serializable {
	public String text = "";
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;
	public float angle = 0;
	
	public int mTextType = -1;
	public Paint.Align mTextAlign = Paint.Align.CENTER;
	public int mTextWidth;
	public String mFontName = "nanumgothic";
	public String mFontStyle = "";
	public int mFontSize = 14;
	public int colorR;
	public int colorG;
	public int colorB;
	public int fontsize;
	public String groupName = "";
	public int mTextKind = 9;
	public long mThumbId = -1;
	public int m_nCopy_num = -1;
	public int mLayerIndex = -1;
	
	public SimpleTextFrame() {
		pageType = 3;
	}
}
