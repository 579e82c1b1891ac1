/*
 * Builds a small picker dialog of border colors, three per row, and reports the tapped choice
 * through mSelectedIndex. onCreate draws one framed swatch bitmap per entry of
 * PhotoBookContents.BORDER_COLORS plus one final text-only cell. A tap copies that cell's tag into
 * mSelectedIndex and dismisses, so callers read mSelectedIndex after dismissal.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableRow;

import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;

public class DlgBorderColor extends Dialog {
	Context mContext;
	LinearLayout layoutList;
	
	
	/**
	 * Stays -1 when the dialog is closed by touching outside it; otherwise holds a color index or
	 * 100 for the text-only cell.
	 */
	public int mSelectedIndex = -1;
	
	public DlgBorderColor(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		setContentView(R.layout.dlg_border_color);
		setCanceledOnTouchOutside(true);

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutList.removeAllViews();
		LinearLayout layerow = null;
		
		// The loop runs one past the last color to add the text-only cell; with 5 colors, i = 0..5
		// starts rows at i = 0 and i = 3, and the second row ends with the text cell.
		for (int i = 0; i <= PhotoBookContents.BORDER_COLORS.length; i++) {
			if (i % 3 == 0) {
				layerow = new LinearLayout(mContext);
				layerow.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(layerow);
			}
			
			
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ScaleType.FIT_CENTER);
			
			int size = GlobalFunction.dip2px(mContext, 50);
			// If dip2px returns 100, the bitmap is 96 by 96 and the frame below spans 3 to 94 on
			// each axis with a 2-pixel stroke.
			int len = size - 4;
			Bitmap bitmap = Bitmap.createBitmap(len, len, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			Paint paint = new Paint();
			canvas.setBitmap(bitmap);
			
			if (i == PhotoBookContents.BORDER_COLORS.length) {	//선없음 버튼
				Paint textPaint = new Paint();
				textPaint.setColor(Color.WHITE);
				textPaint.setTypeface(GlobalFunction.createFontTypeFace("nanumgothic.ttf", mContext));
				textPaint.setStrokeWidth(1);
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(24);
				int size2 = size / 2;
				canvas.drawText("테두리", size2, size2 - 10, textPaint);
				canvas.drawText("없음", size2, size2 + 10, textPaint);
				
				
				// 100 marks this cell instead of an index, which stays distinct from every color
				// index while there are fewer than 101 colors.
				iv.setTag(100);
			}
			else {
				Rect rc = new Rect(3, 3, size-6, size-6);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setColor(PhotoBookContents.BORDER_COLORS[i]);
				
				canvas.drawRect(rc, paint);
				
				iv.setTag(i);
			}
			
			
			
			iv.setImageBitmap(bitmap);
			
			LayoutParams param = new TableRow.LayoutParams(size, size);
			layerow.addView(iv, param);
			
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mSelectedIndex = (Integer) arg0.getTag();
					
					dismiss();
				}
			});
		}
	}
}
