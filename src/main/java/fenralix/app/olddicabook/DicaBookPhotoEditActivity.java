/*
 * Lets the user adjust how one photo-book photo sits in its frame and hands the edited photo back
 * to the caller. onCreate reads a DicaBookFile and the frame geometry from the launching intent,
 * cancels at once if the photo file is gone, and sets up the DicaBookImageTouchView with a zoom
 * cap and the frame rectangle. Button clicks are forwarded to that view for rotating, zooming,
 * formatting and border changes. Apply calls doSaveChange on the view, then returns the same
 * DicaBookFile under the DICABOOK_FILE key with RESULT_OK. Back returns RESULT_CANCELED with no
 * data.
 */
package fenralix.app.olddicabook;

import android.app.Activity;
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

public class DicaBookPhotoEditActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String SCREEN_LABEL = "인화포토북 사진편집";

	DicaBookImageTouchView mImgView;
	DicaBookFile mPhotoFile;
	Bitmap hBmp;

	/**
	 * Frame rectangle passed to the image view by setImageInfo. Each value is 0 when its intent
	 * extra is missing.
	 */
	float m_nFrameWidth = 0;
	float m_nFrameHeigh = 0;
	float m_nFrameLeft = 0;
	float m_nFrameTop = 0;
	int mImageMode = 0;
	/**
	 * Minimum size values, used here only to work out the view's zoom cap.
	 */
	int MIN_WIDTH;
	int MIN_HEIGHT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_photo_edit);

		mPhotoFile = (DicaBookFile) getIntent().getSerializableExtra(
				"DICABOOK_FILE");
		// The file is checked before any other extra is read, so a missing file finishes with
		// RESULT_CANCELED and the view is never set up. The return stops the rest of onCreate from
		// running after finish().
		if (!mPhotoFile.isFileExist()) {
			Toast.makeText(this,
					"원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.",
					Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0);
		m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0);
		m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0);
		mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
		String title = getIntent().getStringExtra("TITLE");

		// Maximum zoom is the photo-to-minimum size ratio on the limiting axis
		float nDiffZoomOut;

		// The cap comes from the axis where the photo is larger than its minimum by the smaller
		// ratio. Example: a 4000x3000 photo with an 800x800 minimum gives 5.0 against 3.75, so the
		// cap is 3.75.
		if ((float) mPhotoFile.m_Width / MIN_WIDTH > (float) mPhotoFile.m_Height / MIN_HEIGHT) {
			nDiffZoomOut = (float) mPhotoFile.m_Height / MIN_HEIGHT;
		} else {
			nDiffZoomOut = (float) mPhotoFile.m_Width / MIN_WIDTH;
		}

		mImgView = (DicaBookImageTouchView) findViewById(R.id.image_view);
		mImgView.Max_Zoom = nDiffZoomOut;
		mImgView.mImageMode = mImageMode;
		mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth,
				m_nFrameHeigh, mPhotoFile);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this);
		((Button) findViewById(R.id.btn_save)).setText("적용");

		// The layout's own title stays when the TITLE extra is absent or empty.
		if (title != null && !title.equals("")) {
			((TextView) findViewById(R.id.txtDetailTitle)).setText(title);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.btn_rotate_right) {
			mImgView.doRotateImage();
		} else if (v.getId() == R.id.btn_zoomin) {
			mImgView.doZoomIn();
		} else if (v.getId() == R.id.btn_zoomout) {
			mImgView.doZoomOut();
		} else if (v.getId() == R.id.btn_save) {
			mImgView.doSaveChange();
			Intent i = new Intent();
			i.putExtra("DICABOOK_FILE", mPhotoFile);
			setResult(Activity.RESULT_OK, i);
			finish();
		} else if (v.getId() == R.id.btn_format) {
			mImgView.doFormat();
		} else if (v.getId() == R.id.layoutbtnSetBorder) {
			DlgBorderColor dlg = new DlgBorderColor(this);
			Window window = dlg.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			WindowManager.LayoutParams lpPopUp = window.getAttributes();

			// With bottom-left gravity, the dialog sits 40dp above the bottom edge. Its x is the
			// border button's left position minus 70dp, which is twice 35dp.
			lpPopUp.y = GlobalFunction.dip2px(this, 40);
			lpPopUp.x = (int) (((RelativeLayout) findViewById(R.id.layoutbtnSetBorder))
					.getX() - (GlobalFunction.dip2px(this, 35) * 2));

			window.setAttributes(lpPopUp);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor dlg = (DlgBorderColor) dialog;
					// A negative index means the dialog closed without a pick, so nothing changes.
					// Index 100 is stored on the file as -1, but the view still receives 100
					// through doSetBorder.
					if (dlg.mSelectedIndex > -1) {
						if (dlg.mSelectedIndex == 100) {
							mPhotoFile.m_nBorderColorIdx = -1;
						} else {
							mPhotoFile.m_nBorderColorIdx = dlg.mSelectedIndex;
						}
						mImgView.doSetBorder(dlg.mSelectedIndex);
					}
				}
			});
		}
	}
}
