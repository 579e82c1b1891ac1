/*
 * Lets the user crop, rotate, zoom and set a border on one calendar photo inside a frame. The
 * photo, frame geometry, image mode, minimum size and title arrive as Intent extras. They
 * configure CalendarImageTouchView along with a computed maximum zoom, and every button is routed
 * to that view. Apply calls doSaveChange and returns mPhotoFile as CALENDAR_FILE with RESULT_OK.
 * Back returns RESULT_CANCELED with no data. The border colour is picked in DlgBorderColor and
 * written to the photo when that dialog closes.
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

public class CalendarPhotoEditActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String SCREEN_LABEL = "포토달력사진 편집";
	
	CalendarImageTouchView mImgView;
	
	NewCalendarFile mPhotoFile; 

	/**
	 * Frame geometry in the caller's units. Each value is 0 when its extra is absent.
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
        
        setContentView(R.layout.calendar_photo_edit);
     
        // The extra must be present, since isFileExist is called on the result at once.
        mPhotoFile = (NewCalendarFile) getIntent().getSerializableExtra("CALENDAR_FILE");
        
        // If the photo file is gone, a toast is shown, the result is cancelled and the method
        // returns before any view is set up or any listener attached.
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
        
        // MIN_WIDTH and MIN_HEIGHT must be nonzero. The comparison
        // uses exact ratios. A 4000x3000 photo with 400x400 minimum gives 10 > 7.5, so
        // Max_Zoom is 3000/400 = 7.5.
        if((float)mPhotoFile.m_Width / (float)MIN_WIDTH > (float)mPhotoFile.m_Height / (float)MIN_HEIGHT)
        	 Max_Zoom = (float) mPhotoFile.m_Height / (float)MIN_HEIGHT ;
    	else
    		Max_Zoom = (float) mPhotoFile.m_Width / (float)MIN_WIDTH ;
        
        mImgView =  (CalendarImageTouchView)findViewById(R.id.image_view);	
        mImgView.Max_Zoom = Max_Zoom;
        mImgView.mImageMode = mImageMode;
        // The frame is passed in left, top, width, height order, not in the order the extras were
        // read.
        mImgView.setImageInfo(m_nFrameLeft ,  m_nFrameTop , m_nFrameWidth  , m_nFrameHeigh , mPhotoFile);
    
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.btn_zoomin).setOnClickListener(this);
        findViewById(R.id.btn_zoomout).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_format).setOnClickListener(this);
        findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this);
        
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
			// mPhotoFile is the same object given to setImageInfo. It is put in the result only
			// after doSaveChange has run.
			mImgView.doSaveChange();
			Intent intent = new Intent();
			intent.putExtra("CALENDAR_FILE", mPhotoFile);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(v.getId() == R.id.btn_format){
			mImgView.doFormat();
		}
		else if(v.getId() == R.id.layoutbtnSetBorder){
			DlgBorderColor dialog = new DlgBorderColor(this);
			
			Window window = dialog.getWindow();
			// Anchors the popup to the bottom-left. y is raised 40dp, and x is the border button's
			// x minus 70dp (35dp twice).
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);

			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.y = GlobalFunction.dip2px(this, 40);
			layoutParams.x = (int) (((RelativeLayout)findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(this, 35) * 2);
			window.setAttributes(layoutParams);
			
			dialog.show();
			
			// Attached after show(); it still fires, because the dialog closes later on user
			// action.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor color = (DlgBorderColor)dialog;
					
					// Only indexes above -1 are handled, so -1 means nothing was chosen. 100 is
					// stored as border index -1, other values are stored as they are, and
					// doSetBorder always gets the raw index, including 100.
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
