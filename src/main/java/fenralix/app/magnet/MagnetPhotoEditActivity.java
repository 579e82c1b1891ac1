/*
 * Screen for fitting one photo into a frame: the caller passes a DicaBookFile and the frame
 * geometry through intent extras, and DicaBookImageTouchView does the rotating, zooming and
 * reformatting. Save returns the same file object under "STICKER_FILE" with RESULT_OK; back, or a
 * missing source file, returns RESULT_CANCELED. The border color picker is wired up, but its
 * button is hidden in onCreate.
 */
package fenralix.app.magnet;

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
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookImageTouchView;
import fenralix.app.photobook.DlgBorderColor;
import fenralix.app.utils.GlobalFunction;

public class MagnetPhotoEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "출력 사진편집";
	DicaBookFile mPhotoFile;
	Bitmap hBmp;
	DicaBookImageTouchView mImgView;

	/**
	 * Frame position and size from the caller, handed unchanged to the image view; they default to
	 * 0 when absent.
	 */
	float m_nFrameWidth = 0.f;
	float m_nFrameHeigh = 0.f;
	float m_nFrameLeft = 0.f;
	float m_nFrameTop = 0.f;
	int mImageMode = 0;
	/**
	 * Minimum pixel size from the caller, used only to cap the zoom level.
	 */
	int MIN_WIDTH;
	int MIN_HEIGHT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dicabook_photo_edit);

		mPhotoFile = (DicaBookFile) getIntent().getSerializableExtra("STICKER_FILE");
		// With no source file the screen shows a short notice, reports cancel and returns before
		// any view is set up.
		if (mPhotoFile.isFileExist() != true) {
			Toast.makeText(this,
					"원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.",
					Toast.LENGTH_SHORT).show();

			this.setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0.f);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0.f);
		m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0.f);
		m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0.f);
		mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
		String strTitle = getIntent().getStringExtra("TITLE");
		float MAX_ZOOM = 0.f;

		// The cap is the smaller of the two axis ratios, e.g. a 3000x2000 photo with minimums
		// 1000x1000 gives ratios 3 and 2, so MAX_ZOOM is 2; with both minimums 0 the ratios are
		// infinite and the else branch stores infinity.
		if (((float)mPhotoFile.m_Width/(float)MIN_WIDTH) > ((float)mPhotoFile.m_Height/(float)MIN_HEIGHT)) {
			MAX_ZOOM = (float)mPhotoFile.m_Height/(float)MIN_HEIGHT;
		}
		else {
			MAX_ZOOM = (float)mPhotoFile.m_Width/(float)MIN_WIDTH;
		}

		mImgView = (DicaBookImageTouchView) findViewById(R.id.image_view);
		// Zoom cap and mode are assigned before setImageInfo hands the view the frame and the
		// photo file.
		mImgView.Max_Zoom = MAX_ZOOM;
		mImgView.mImageMode = mImageMode;
		mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this);
		// The border button and its neighbor are hidden, so the border branch of onClick runs only
		// if the button is made visible.
		findViewById(R.id.layoutbtnSetBorder).setVisibility(View.GONE);
		findViewById(R.id.imageView12).setVisibility(View.GONE);
		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setText("적용");

		// A null or empty TITLE keeps the layout's default heading.
		if(strTitle != null && !strTitle.equals(""))
			((TextView)findViewById(R.id.txtDetailTitle)).setText(strTitle);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if (v.getId() == R.id.btn_rotate_right) {
			mImgView.doRotateImage();
		}
		else if (v.getId() == R.id.btn_zoomin) {
			mImgView.doZoomIn();
		}
		else if (v.getId() == R.id.btn_zoomout) {
			mImgView.doZoomOut();
		}
		else if (v.getId() == R.id.btn_save) {
			// doSaveChange runs before the result is built; the view holds the same mPhotoFile
			// object it received in setImageInfo.
			mImgView.doSaveChange();

			Intent i = new Intent();
			i.putExtra("STICKER_FILE", mPhotoFile);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		else if (v.getId() == R.id.btn_format) {
			mImgView.doFormat();
		}

		else if(v.getId() == R.id.layoutbtnSetBorder){
			DlgBorderColor dlg = new DlgBorderColor(this);
			Window window = dlg.getWindow();
			// Anchors the picker at the bottom left, 40dp up and 70dp (two times 35dp) to the left
			// of the border button's x.
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			WindowManager.LayoutParams params = window.getAttributes();
			params.y = GlobalFunction.dip2px(MagnetPhotoEditActivity.this,40);
			params.x = (int) (findViewById(R.id.layoutbtnSetBorder).getX() - GlobalFunction.dip2px(MagnetPhotoEditActivity.this, 35)*2);
			window.setAttributes(params);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor dlg = (DlgBorderColor) dialog;
					// A negative index means nothing was picked; 100 is stored as -1 in the file,
					// but the view still receives the raw index.
					if(dlg.mSelectedIndex > -1) {
						if(dlg.mSelectedIndex == 100)
							mPhotoFile.m_nBorderColorIdx = -1;
						else
							mPhotoFile.m_nBorderColorIdx = dlg.mSelectedIndex;
						mImgView.doSetBorder(dlg.mSelectedIndex);
					}
				}
			});
		}
	}
}
