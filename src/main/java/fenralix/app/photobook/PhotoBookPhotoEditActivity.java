/*
 * Opens one photo book photo for adjusting inside a frame whose position and size come from the
 * intent, then returns the file object. If the source image no longer exists, the activity ends at
 * once with RESULT_CANCELED. Buttons map directly to ImageTouchView operations. Only the apply
 * button calls doSaveChange and hands mPhotoFile back under the same BOOK_FILE key it arrived
 * with.
 */
package fenralix.app.photobook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;

public class PhotoBookPhotoEditActivity extends BaseActivity  implements View.OnClickListener {
	private static final String SCREEN_LABEL = "포토북 사진 편집";
	
	Bitmap 				hBmp;
	ImageTouchView 		mImgView;
	PhotoBookFile		mPhotoFile;
	float				m_nFrameWidth 	= 0;
	float				m_nFrameHeigh 	= 0;
	float				m_nFrameLeft 	= 0;
	float				m_nFrameTop 	= 0;
	int					mImageMode		= 0;				// 사진 모드
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.photobook_photoedit);
        
		mPhotoFile = (PhotoBookFile) getIntent().getSerializableExtra("BOOK_FILE");
		if(!mPhotoFile.isFileExist()){
			Toast.makeText(this, 
					       "원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.", 
					       Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			// The return keeps view setup from running after finish.
			return;
		}	
		m_nFrameWidth 	= getIntent().getFloatExtra("FRAME_WIDTH", 0);
		m_nFrameHeigh 	= getIntent().getFloatExtra("FRAME_HEIGHT", 0);
		m_nFrameLeft 	= getIntent().getFloatExtra("FRAME_LEFT", 0);
		m_nFrameTop 	= getIntent().getFloatExtra("FRAME_TOP", 0);
		mImageMode		= getIntent().getIntExtra( "IMAGE_MODE", 0);
		String title	=  getIntent().getStringExtra("TITLE"); 
		
		mImgView = (ImageTouchView) findViewById(R.id.image_view);
		// Set before setImageInfo, which receives the frame's left, top, width and height in that
		// order, then the file.
		mImgView.mImageMode = mImageMode;
		mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);		
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
		// The save button is relabelled here; its click is the apply path in onClick.
		Button doneBtn = (Button)findViewById(R.id.btn_save);
		doneBtn.setText("적용");
		if(title != null && !title.equals("")){
			TextView titleText = (TextView)findViewById(R.id.txtDetailTitle);
			titleText.setText(title);
		}
	}
	@Override
    public void onStart()  {
    	super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Back cancels without calling doSaveChange, and no result data is returned.
		if(v.getId() == R.id.btn_back){
			setResult(RESULT_CANCELED);
			finish();
		} else if(v.getId() == R.id.btn_rotate_right) {
			mImgView.doRotateImage();
		} else if(v.getId() == R.id.btn_zoomin) {
			mImgView.doZoomIn();
		} else if(v.getId() == R.id.btn_zoomout) {
			mImgView.doZoomOut();
		} else if(v.getId() == R.id.btn_save) {
			mImgView.doSaveChange();
			Intent data = new Intent();
			data.putExtra("BOOK_FILE", mPhotoFile);
			setResult(RESULT_OK, data);
			finish();
		}  else if(v.getId() == R.id.btn_format) {
			mImgView.doFormat();
		}
	}

}
