/*
 * Paint preset with anti-aliasing, bitmap filtering, dithering and subpixel text; the copy
 * constructor copies another MyPaint's settings.
 */
package fenralix.app.phonecase;

import android.graphics.Paint;

public class MyPaint extends Paint {
	public MyPaint() {
		super();

		this.setAntiAlias(true);
		this.setFilterBitmap(true);
		this.setDither(true);
		this.setSubpixelText(true); //폰워터마크문자 부드럽게 출력하기
	}

	public MyPaint(MyPaint myPaint) {
		super(myPaint);
	}
}
