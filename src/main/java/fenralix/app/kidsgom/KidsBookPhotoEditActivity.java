/*
 * Lets the user crop, rotate, zoom and border one book photo inside a page frame, then hands the
 * edited photo back to the caller. onCreate reads the photo and frame geometry from the launching
 * Intent, derives the largest zoom from the photo's size against the minimum size, and configures
 * the DicaBookImageTouchView. The buttons then forward each edit to that view. Save asks the view
 * to commit its changes and returns the same DicaBookFile under the key it arrived with, while
 * back returns RESULT_CANCELED with no data.
 */
package fenralix.app.kidsgom;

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

public class KidsBookPhotoEditActivity extends BaseActivity implements View.OnClickListener{


	private static final String SCREEN_LABEL = "키즈곰곰북 사진편집";

	Bitmap hBmp;

	DicaBookFile mPhotoFile;
	DicaBookImageTouchView mImgView;

	/**
	 * Frame rectangle on the page, in the caller's float units; each defaults to 0 when its extra
	 * is absent and all four are passed unchanged to setImageInfo.
	 */
	float m_nFrameWidth = 0f;
	float m_nFrameHeigh = 0f;
	float m_nFrameLeft = 0f;
	float m_nFrameTop = 0f;
	
	
	int	mImageMode = 0;
	
	int MIN_WIDTH;
	int MIN_HEIGHT;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dicabook_photo_edit);
		
		mPhotoFile = (DicaBookFile)getIntent().getSerializableExtra("DICABOOK_FILE");
		// A missing source file ends the screen as cancelled before any frame, zoom or button is
		// set up, so the caller gets RESULT_CANCELED from here as well as from the back button.
		if (mPhotoFile.isFileExist() == false) {
			Toast.makeText(KidsBookPhotoEditActivity.this, "원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0.0f);
		m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0.0f);
		m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0.0f);
		m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0.0f);
		
		mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
		// Minimum pixel size the photo must still cover; these two values are the divisors of the
		// zoom-limit computation below.
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);						
		String title = getIntent().getStringExtra("TITLE");
		
		float ratio = 1.0f;
		
		// Max zoom is how many times the photo covers the minimum size on its tighter side.
		// Example: photo 3000x2000 with minimum 1000x1000 gives 3 > 2, so ratio = 2000/1000 = 2.0.
		// The comparison and the ratio use fractional division.
		if (((float)mPhotoFile.m_Width/(float)MIN_WIDTH) > ((float)mPhotoFile.m_Height/(float)MIN_HEIGHT)) {
			ratio = (float)mPhotoFile.m_Height/(float)MIN_HEIGHT;
		} else {
			ratio = (float)mPhotoFile.m_Width/(float)MIN_WIDTH;
		}		
		
		mImgView = (DicaBookImageTouchView) findViewById(R.id.image_view);

		// Max_Zoom and the mode are written straight onto the view's fields before setImageInfo
		// hands it the frame and the file.
		mImgView.Max_Zoom = ratio;
		mImgView.mImageMode = mImageMode;
		mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);

		

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this);			
		
		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setText("적용");
		
		// Without a non-empty title extra the header keeps whatever text the layout gives it.
		if (title != null && !title.equals(""))
		{
			TextView tvTitle = (TextView) findViewById(R.id.txtDetailTitle);
			tvTitle.setText(title);
		}
		
	}

	public void onStart() {
		super.onStart();

	}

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
			// The view commits its edits first, then the same mPhotoFile object is packed into the
			// result, so whatever doSaveChange stores on it travels back to the caller.
			mImgView.doSaveChange();
			
			Intent retData = new Intent();
			retData.putExtra("DICABOOK_FILE", mPhotoFile);
			setResult(RESULT_OK, retData);
			finish();
			
		} else if (v.getId() == R.id.btn_format) {	
			mImgView.doFormat();
			
		}  else if (v.getId() == R.id.layoutbtnSetBorder){
								
			DlgBorderColor dlgBorderColor = new DlgBorderColor(this);
			Window winSetBorder = dlgBorderColor.getWindow();
			// The border picker sits at the bottom-left, raised 40dp, and its x is the border
			// button's x minus 70dp (two times 35dp).
			winSetBorder.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			WindowManager.LayoutParams layoutPP = winSetBorder.getAttributes();
			layoutPP.y = GlobalFunction.dip2px(this, 40);
			layoutPP.x = (int) (((RelativeLayout)findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(this, 35) * 2); 
			winSetBorder.setAttributes(layoutPP);
			dlgBorderColor.show();
			// The listener is attached after show; the choice is read only when the dialog closes.
			dlgBorderColor.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					DlgBorderColor dlgBorderColor = (DlgBorderColor)dialog;
					
					// A negative index means nothing was picked. Index 100 is stored on the file
					// as -1, while the view still receives the raw 100.
					if (dlgBorderColor.mSelectedIndex > -1){
						if (dlgBorderColor.mSelectedIndex == 100){
							mPhotoFile.m_nBorderColorIdx = -1;
						}else{
							mPhotoFile.m_nBorderColorIdx = dlgBorderColor.mSelectedIndex;
						}
						
						mImgView.doSetBorder(dlgBorderColor.mSelectedIndex);
					}
				}
			});
		}

	}
}
