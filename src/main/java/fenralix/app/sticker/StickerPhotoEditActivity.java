/*
 * Screen for fitting a photo into its frame. It reads the photo and the frame geometry from the
 * launching Intent, and ends with RESULT_CANCELED if the photo file is missing. It sets a maximum
 * zoom from the photo size and the minimum size, then hands the frame and photo to a
 * DicaBookImageTouchView. Buttons rotate, zoom, format, save or go back. Save calls the view's
 * doSaveChange, then returns the same DicaBookFile under "STICKER_FILE" with RESULT_OK. The border
 * button is hidden in onCreate but its click handler stays wired.
 */
package fenralix.app.sticker;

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

public class StickerPhotoEditActivity extends BaseActivity implements View.OnClickListener {

	DicaBookImageTouchView mImgView;
	DicaBookFile mPhotoFile;
	float m_nFrameWidth = 0;
	float m_nFrameHeigh = 0;
	float m_nFrameLeft = 0;
	float m_nFrameTop = 0;
	int mImageMode = 0;
	Bitmap hBmp;
	
	int MIN_WIDTH; 
	int MIN_HEIGHT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.output_photo_edit);


		mPhotoFile = (DicaBookFile) getIntent().getSerializableExtra("STICKER_FILE");
		if (!mPhotoFile.isFileExist()) {
			Toast.makeText(
					this,
					"원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.",
					Toast.LENGTH_SHORT).show();

			setResult(RESULT_CANCELED);
			finish();
			// finish() does not stop onCreate, so this return keeps the rest of setup from running
			// on a missing file.
			return;
		}


		// Any extra that is absent falls back to 0.
		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0);
		m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0);
		m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0);
		mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
		
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
		
		String title = getIntent().getStringExtra("TITLE");
		

		float Max_Zoom = 1;
		
		// Max_Zoom is the smaller of the width ratio and the height ratio to the minimum size.
		// Example: a 4000x3000 photo with a minimum of 800x800 gives ratios 5 and 3.75. The width
		// ratio is larger, so Max_Zoom = 3000/800 = 3.75.
		if((float) mPhotoFile.m_Width /MIN_WIDTH > (float) mPhotoFile.m_Height /MIN_HEIGHT)
		{
			Max_Zoom = (float) mPhotoFile.m_Height / MIN_HEIGHT;
		}
		else
		{
			Max_Zoom = (float) mPhotoFile.m_Width / MIN_WIDTH;
		}

		mImgView = (DicaBookImageTouchView) findViewById(R.id.image_view);
		mImgView.Max_Zoom = Max_Zoom;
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

		// The border control is hidden here, though its listener was set just above.
		findViewById(R.id.layoutbtnSetBorder).setVisibility(View.GONE);
		findViewById(R.id.imageView12).setVisibility(View.GONE);
		
		((Button)findViewById(R.id.btn_save)).setText("적용");
		
		
		// An absent or empty title leaves the layout's default header text.
		if(title != null && ! title.equals("")){
			((TextView)findViewById(R.id.txtDetailTitle)).setText(title);
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private static final String SCREEN_LABEL = "출력 사진편집";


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

			// This runs before the result Intent is built, so the returned photo object is packed
			// after the view's save step.
			mImgView.doSaveChange();
			
			Intent rtnIntent = new Intent();
			rtnIntent.putExtra("STICKER_FILE", mPhotoFile);
			setResult(RESULT_OK, rtnIntent);
			finish();
		} else if (v.getId() == R.id.btn_format) {
			mImgView.doFormat();
		} else if(v.getId() == R.id.layoutbtnSetBorder){
			
			DlgBorderColor dlg = new DlgBorderColor(this);
			
			Window window = dlg.getWindow();
			window.setGravity(Gravity.BOTTOM|Gravity.LEFT);
	        WindowManager.LayoutParams wlp = window.getAttributes();

	        wlp.y = GlobalFunction.dip2px(this, 40);   
	        // With BOTTOM|LEFT gravity, y lifts the dialog 40dp above the bottom edge. x places it
	        // at the border button's x minus 70dp (twice 35dp).
	        wlp.x = (int)(((RelativeLayout)findViewById(R.id.layoutbtnSetBorder)).getX() - (GlobalFunction.dip2px(this, 35)*2));
	        
	        window.setAttributes(wlp);	        
			dlg.show();
			
			// This listener is attached after show(); it runs once the dialog is dismissed.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					DlgBorderColor tempdlg = (DlgBorderColor)dialog;

					// An index of -1 means nothing was chosen, and then both the photo and the
					// view are left unchanged.
					if(tempdlg.mSelectedIndex > -1){

						// index 100 means no border
						if(tempdlg.mSelectedIndex == 100){
							// Example: index 100 stores -1 on the photo, yet doSetBorder below
							// still receives the raw 100.
							mPhotoFile.m_nBorderColorIdx = -1;
						}else{
							mPhotoFile.m_nBorderColorIdx = tempdlg.mSelectedIndex;
						}

						mImgView.doSetBorder(tempdlg.mSelectedIndex);
					}
					
					
					
				}
			});
			
			
		}
	}

}
