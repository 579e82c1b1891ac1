/*
 * Portrait-layout version of the calendar photo editor. It reads the photo, frame geometry, image
 * mode, minimum size and title from Intent extras and hands them with a computed maximum zoom to
 * CalendarImageTouchView. It then routes each button to that view. Apply runs doSaveChange and
 * returns mPhotoFile as CALENDAR_FILE with RESULT_OK. Back cancels. It uses
 * activity_calendar_portrait_photo_edit and takes border clicks from btnSetBorder.
 */
package fenralix.app.newcalendar;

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

public class CalendarPortraitPhotoEditActivity extends BaseActivity implements View.OnClickListener{

	private static final String SCREEN_LABEL = "포토달력사진 편집";

	CalendarImageTouchView mImgView;

	NewCalendarFile mPhotoFile; 

	/**
	 * Frame position and size from the caller. Each is 0 when its extra is missing.
	 */
	float m_nFrameWidth = 0;
	float m_nFrameHeigh = 0;

	float m_nFrameLeft = 0;
	float m_nFrameTop = 0;

	Bitmap hBmp;

	int MIN_WIDTH;
	int MIN_HEIGHT;
	int mImageMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calendar_portrait_photo_edit);

		// Must be supplied, since it is dereferenced on the next line.
		mPhotoFile = (NewCalendarFile) getIntent().getSerializableExtra("CALENDAR_FILE");

		// A missing photo file ends the activity with RESULT_CANCELED before the view or any
		// listener is set up.
		if(!mPhotoFile.isFileExist()){
			Toast.makeText(this, "원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH" , 0);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT" , 0);

		m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT" , 0);
		m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP" , 0);

		mImageMode = getIntent().getIntExtra("IMAGE_MODE" , 0);

		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH" , 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT" , 0);

		String title = getIntent().getStringExtra("TITLE");

		float Max_Zoom ;

		// Needs nonzero MIN_WIDTH and MIN_HEIGHT. Quotients are compared as floats; the smaller
		// one is used. 3000x4000 with 400x400 minimum gives 7.5 < 10, so Max_Zoom is
		// 3000/400 = 7.5.
		if((float)mPhotoFile.m_Width / (float)MIN_WIDTH > (float)mPhotoFile.m_Height / (float)MIN_HEIGHT)
			Max_Zoom = (float) mPhotoFile.m_Height / (float)MIN_HEIGHT ;
		else
			Max_Zoom = (float) mPhotoFile.m_Width / (float)MIN_WIDTH ;

		mImgView =  (CalendarImageTouchView)findViewById(R.id.image_view);	
		mImgView.Max_Zoom = Max_Zoom;
		mImgView.mImageMode = mImageMode;
		// Arguments go left, top, width, height, which differs from the order the extras are read.
		mImgView.setImageInfo(m_nFrameLeft ,  m_nFrameTop , m_nFrameWidth  , m_nFrameHeigh , mPhotoFile);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		// Clicks come from btnSetBorder, while the popup offset below is measured from
		// layoutbtnSetBorder.
		findViewById(R.id.btnSetBorder).setOnClickListener(this);

		((Button)findViewById(R.id.btn_save)).setText("적용");

		if(title != null && !title.equals("")){
			((TextView)findViewById(R.id.txtDetailTitle)).setText((title));
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btn_back){
			setResult(RESULT_CANCELED);
			finish();
		}
		else if(v.getId() == R.id.btn_rotate_right){
			mImgView.doRotateImage();
		}
		else if(v.getId() == R.id.btn_zoomin){
			mImgView.doZoomIn();
		}
		else if(v.getId() == R.id.btn_zoomout){
			mImgView.doZoomOut();
		}
		else if(v.getId() == R.id.btn_save){
			// The view was given mPhotoFile in setImageInfo, and that same object is returned once
			// doSaveChange has run.
			mImgView.doSaveChange();
			Intent intent = new Intent();
			intent.putExtra("CALENDAR_FILE", mPhotoFile);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(v.getId() == R.id.btn_format){
			mImgView.doFormat();
		}
		else if(v.getId() == R.id.btnSetBorder){
			DlgBorderColor dialog = new DlgBorderColor(this);

			Window window = dialog.getWindow();
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);

			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Bottom-left gravity. The popup sits 40dp up, and 70dp (35dp twice) left of the
			// layout's x.
			layoutParams.y = GlobalFunction.dip2px(this, 40);
			layoutParams.x = (int) (((RelativeLayout)findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(this, 35) * 2);
			window.setAttributes(layoutParams);

			dialog.show();

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor color = (DlgBorderColor)dialog;

					// -1 means no choice, so nothing changes. 100 becomes border index -1 on the
					// photo, any other index is stored as is, and doSetBorder receives the raw
					// value.
					if(color.mSelectedIndex > -1){
						if(color.mSelectedIndex == 100){
							mPhotoFile.m_nBorderColorIdx = -1;
						}
						else{
							mPhotoFile.m_nBorderColorIdx = color.mSelectedIndex;
						}

						mImgView.doSetBorder(color.mSelectedIndex);
					}
				}
			});
		}
	}
}
