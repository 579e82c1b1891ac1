/*
 * Shows a photo from the calling screen inside a frame whose position and size arrive as intent
 * extras, and lets the user rotate, zoom, format and border it through DicaBookImageTouchView.
 * onCreate reads the DicaBookFile and the frame values, caps zoom from the photo's pixel size and
 * the required minimums, then hands everything to the view. Button clicks are forwarded to the
 * view. Apply returns the same file object as OUTPUT_FILE with RESULT_OK, while Back or a missing
 * source file returns RESULT_CANCELED.
 */
package fenralix.app.output;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookImageTouchView;
import fenralix.app.photobook.DlgBorderColor;
import fenralix.app.utils.GlobalFunction;

public class OutputPhotoEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "출력 사진편집";
	DicaBookFile mPhotoFile;
	DicaBookImageTouchView mImgView;
	Bitmap hBmp;
	/**
	 * Frame rectangle copied from the intent; each value defaults to 0 when its extra is absent
	 * and is passed unchanged to setImageInfo.
	 */
	float m_nFrameWidth = 0, m_nFrameHeigh = 0, m_nFrameLeft = 0, m_nFrameTop = 0;
	int mImageMode = 0;
	/**
	 * Minimum pixel size required of the photo, read from the intent and used as a divisor for the
	 * zoom cap; a missing extra leaves it 0, which makes the float ratios infinite or NaN rather
	 * than throwing.
	 */
	int MIN_WIDTH;
	int MIN_HEIGHT;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.output_photo_edit);

		mPhotoFile = (DicaBookFile) getIntent().getSerializableExtra("OUTPUT_FILE");

		/// 항목의 원본 이미지 파일이 없으면 결과를 출력하지 않음.
		if (mPhotoFile.isFileExist() == false) {
			Toast.makeText(
					OutputPhotoEditActivity.this,
					"원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.",
					Toast.LENGTH_SHORT).show();
			// Finishing and returning here stops the rest of onCreate, so the view is never set up
			// for a file that isn't on disk.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0.0f);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0.0f);
		m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0.0f);
		m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0.0f);
		mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT",0);
		
		String strTitle = getIntent().getStringExtra("TITLE");
		
		float maxzoom = 0;
		// The zoom cap is the smaller of the two size ratios, so neither side can go below its
		// minimum. For example, a 3000x2000 photo with minimums of 1000x1000 gives 3 > 2, so
		// maxzoom is 2.0. The comparison uses float division.
		if((float)mPhotoFile.m_Width /(float)MIN_WIDTH > (float)mPhotoFile.m_Height / (float)MIN_HEIGHT){
			maxzoom = (float)mPhotoFile.m_Height / (float)MIN_HEIGHT;		
		}else{
			maxzoom = (float)mPhotoFile.m_Width /(float)MIN_WIDTH;
		}

		mImgView = (DicaBookImageTouchView) findViewById(R.id.image_view);
		mImgView.Max_Zoom = maxzoom;
		mImgView.mImageMode = mImageMode;
		mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this);

		((Button) findViewById(R.id.btn_save)).setText("적용");

		// A null or empty TITLE keeps whatever title the layout defines.
		if (strTitle != null && !strTitle.equals("")) {
			((TextView) findViewById(R.id.txtDetailTitle)).setText(strTitle);
		}
	}

	@Override
	public void onStart() {
		super.onStart();		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.btn_rotate_right) {
			mImgView.doRotateImage();
		} else if (v.getId() == R.id.btn_zoomin) {
			mImgView.doZoomIn();
		} else if (v.getId() == R.id.btn_zoomout) {
			mImgView.doZoomOut();
		} else if (v.getId() == R.id.btn_save) {
			mImgView.doSaveChange();
			// After doSaveChange has run, the file goes back under the same OUTPUT_FILE key it
			// arrived under, so the caller reads the result the same way it sent the input.
			Intent i = new Intent();
			i.putExtra("OUTPUT_FILE", mPhotoFile);
			setResult(RESULT_OK, i);
			finish();
		} else if (v.getId() == R.id.btn_format) {
			mImgView.doFormat();
		} else if (v.getId() == R.id.layoutbtnSetBorder) {
			DlgBorderColor dlgSetBorder = new DlgBorderColor(this);
			Window window = dlgSetBorder.getWindow();
			// With LEFT|BOTTOM gravity, x is measured from the left edge and y upward from the
			// bottom. The dialog therefore sits 40dp above the bottom and 70dp (35dp twice) left
			// of the border button's x position.
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams wmlp = window.getAttributes();
			wmlp.y = (int) GlobalFunction.dip2px(this, 40);
			wmlp.x = (int) (((RelativeLayout) findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(
							this, 35) * 2);
			window.setAttributes(wmlp);
			
			dlgSetBorder.show();
			dlgSetBorder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor d = (DlgBorderColor)dialog;
					
					// A negative index means nothing was chosen, and nothing changes. Index 100 is
					// stored on the file as -1, while other indexes are stored as they are. The
					// view always gets the raw index, so choosing 100 passes 100 to doSetBorder
					// but saves -1.
					if(d.mSelectedIndex>-1){
						if(d.mSelectedIndex==100)
							mPhotoFile.m_nBorderColorIdx = -1;
						else
							mPhotoFile.m_nBorderColorIdx = d.mSelectedIndex;
						
						mImgView.doSetBorder(d.mSelectedIndex);
					}					
				}
			});
		}
	}

}
