/*
 * Lets the user reframe one photo-book photo inside its frame. onCreate reads the photo file,
 * frame geometry, image mode and minimum size from the launching intent, works out a zoom ceiling
 * and hands all of it to the touch view. onClick then sends each toolbar button to that view.
 * Apply returns the same DicaBookFile as the "DICABOOK_FILE" extra with RESULT_OK, while back, or
 * a missing source file, returns RESULT_CANCELED. The border dialog writes its choice into both
 * the file and the view when it is dismissed.
 */
package fenralix.app.dicabook;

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
import fenralix.app.photobook.DlgBorderColor;
import fenralix.app.utils.GlobalFunction;

public class DicaBookPhotoEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "인화포토북 사진편집";
	DicaBookImageTouchView mImgView;
	
	DicaBookFile mPhotoFile;
	
	/**
	 * Frame position and size as the caller passes them; each stays 0 when its extra is absent.
	 */
	float m_nFrameWidth = 0;
	float m_nFrameHeigh= 0;
	float m_nFrameLeft = 0;
	float m_nFrameTop = 0;
	int mImageMode = 0;

	/**
	 * Minimum pixel size from the caller; with the photo's own size it sets the zoom ceiling
	 * below.
	 */
	int MIN_WIDTH;
	int MIN_HEIGHT;
	Bitmap hBmp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_photo_edit);
		

		mPhotoFile = (DicaBookFile) getIntent().getSerializableExtra("DICABOOK_FILE");
		// The activity stops here before any view is wired up, so no button handler can run
		// against an unset mImgView.
		if(mPhotoFile.isFileExist() == false){
			Toast.makeText(this, "원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0);
		m_nFrameLeft  = getIntent().getFloatExtra("FRAME_LEFT", 0);
		m_nFrameTop  = getIntent().getFloatExtra("FRAME_TOP", 0);
		
		mImageMode  = getIntent().getIntExtra("IMAGE_MODE", 0);
		
		MIN_WIDTH  = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT  = getIntent().getIntExtra("MIN_HEIGHT", 0);
		
		String sTitle = getIntent().getStringExtra("TITLE");
		
		// 최대 확대 비율: 원본 크기 대비 최소 크기의 비율 중 작은 쪽
		float fRatio;
		// Max zoom is taken from the tighter side. Example: a 3000x2000 photo with minimum
		// 1000x800 compares 3 against 2.5, so fRatio = 2000/800 = 2.5. MIN_WIDTH and MIN_HEIGHT
		// default to 0 when the extras are absent, so callers must pass them.
		if ((float)mPhotoFile.m_Width / (float)MIN_WIDTH > (float)mPhotoFile.m_Height / (float)MIN_HEIGHT) {
			fRatio = (float)mPhotoFile.m_Height / (float)MIN_HEIGHT;
		}else{
			fRatio = (float)mPhotoFile.m_Width / (float)MIN_WIDTH;
		}
		

		mImgView = (DicaBookImageTouchView) findViewById(R.id.image_view);
		mImgView.Max_Zoom = fRatio;
		mImgView.mImageMode = mImageMode;
		// The view gets the same mPhotoFile instance that is later put into the result intent.
		mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this);
		
		((Button)findViewById(R.id.btn_save)).setText("적용");
		
		// An absent or empty TITLE keeps the layout's own title text.
		if(sTitle != null && sTitle.equals("") == false){
			((TextView)findViewById(R.id.txtDetailTitle)).setText(sTitle);
		}
	}

	public void onStart(){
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
			// The view commits its changes first; the result then carries the mPhotoFile instance
			// that was given to setImageInfo.
			mImgView.doSaveChange();
			
			Intent data = new Intent();
			data.putExtra("DICABOOK_FILE", mPhotoFile);
			setResult(RESULT_OK, data);
			finish();

		} else if (v.getId() == R.id.btn_format) {
			mImgView.doFormat();
			
		}else if (v.getId() == R.id.layoutbtnSetBorder) {
			DlgBorderColor dlg = new DlgBorderColor(DicaBookPhotoEditActivity.this);
			
			Window window = dlg.getWindow();
			      
            // With LEFT|BOTTOM gravity, lp.x and lp.y below are offsets from the left and bottom
            // edges of the screen.
            window.setGravity(Gravity.LEFT|Gravity.BOTTOM);
       
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = GlobalFunction.dip2px(DicaBookPhotoEditActivity.this, 40);
            // Example: with the border button at x = 600 px and dip2px(35) = 70, lp.x = 600 - 140
            // = 460.
            lp.x = (int)(((RelativeLayout)findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(DicaBookPhotoEditActivity.this, 35) *2);
            window.setAttributes(lp);
			
			dlg.show();
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor dlg = (DlgBorderColor) dialog;
					
					// A negative index leaves the border untouched. An index of 100 is stored in
					// the file as -1, but doSetBorder still receives the raw 100.
					if (dlg.mSelectedIndex > -1) {
						if (dlg.mSelectedIndex == 100) {
							mPhotoFile.m_nBorderColorIdx = -1;
						}else{
							mPhotoFile.m_nBorderColorIdx  = dlg.mSelectedIndex;
						}
						mImgView.doSetBorder(dlg.mSelectedIndex);
					}
				}
			});
		}
	}
}
