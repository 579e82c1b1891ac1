/*
 * Lets the user position one photo inside a frame template page and returns the edited photo file
 * to the caller. It reads PHOTO_FILE and FRAME_INFO from the intent and builds a template that
 * gives the page size. A handler polls until the touch view has a width, then shrinks the view to
 * the page's aspect ratio and gives it the template and photo. Rotate, zoom and format buttons go
 * straight to the view. Apply calls doSaveChange and returns the same PhotoFrameFile with
 * RESULT_OK, while the back button returns RESULT_CANCELED.
 */
package fenralix.app.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoFrameFile;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoFrameTemplate;

public class PhotoFramePhotoEditActivity extends BaseActivity implements View.OnClickListener {

	private static final String SCREEN_LABEL = "사진 편집";
	public PhotoFrameImageTouchView mImgView;
	Bitmap hBmp;

	PhotoFrameFile mPhotoFile;
	PhotoFrameInfo mFrameInfo;
	PhotoFrameTemplate mFrameTemplate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoframe_photoedit);
		
		mPhotoFile = (PhotoFrameFile) getIntent().getSerializableExtra("PHOTO_FILE");
		mFrameInfo = (PhotoFrameInfo) getIntent().getSerializableExtra("FRAME_INFO");
		// The template supplies the page width and height that the handler uses to size the touch
		// view.
		mFrameTemplate = new PhotoFrameTemplate(this, mFrameInfo);
		// Without the source file there is nothing to edit, so it finishes with RESULT_CANCELED before
		// any view is wired.
		if(mPhotoFile.isFileExist() == false)	{
			Toast.makeText(this, "원본 사진파일을 찾을수 없습니다.", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String sTitle = getIntent().getStringExtra("TITLE");
		
		mImgView = (PhotoFrameImageTouchView)findViewById(R.id.image_view);		
		// The view has no width before layout, so sizing is deferred to the handler, which retries
		// every 100 ms until the width is positive.
		mhandler.sendEmptyMessageDelayed(0, 100);
		
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_rotate_right);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_zoomin);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_zoomout);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_save);
		v.setOnClickListener(this);
		v= findViewById(R.id.btn_format);
		v.setOnClickListener(this);
		
		Button btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setText("적용");
		
		// The default title is kept when TITLE is missing or empty.
		if(sTitle != null && sTitle.equals("") == false)	{
			TextView txtTitle = (TextView)findViewById(R.id.txtDetailTitle);
			txtTitle.setText(sTitle);
		}
	}

	@Override
	public void onStart()	{
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back)	{
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v.getId() == R.id.btn_rotate_right)
		{
			mImgView.doRotateImage();
		}
		else if (v.getId() == R.id.btn_zoomin)
		{
			mImgView.doZoomIn();
		}
		else if (v.getId() == R.id.btn_zoomout)
		{
			mImgView.doZoomOut();
		}
		else if (v.getId() == R.id.btn_save)
		{
			// doSaveChange runs before the result is built, so the returned PhotoFrameFile is sent
			// only after the view has applied its changes.
			mImgView.doSaveChange();
			
			Intent reintent = new Intent();
			reintent.putExtra("PHOTO_FILE" , mPhotoFile);
			setResult(RESULT_OK, reintent);
			finish();
		}		
		else if (v.getId() == R.id.btn_format)
		{
			mImgView.doFormat();
		}
	}
	@Override
	public void onBackPressed() {
		// System back skips setResult here, so the caller receives the default RESULT_CANCELED.
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mImgView is still null when onCreate finished early because the source file was missing,
		// so the check avoids touching an unassigned view.
		if(mImgView != null && mImgView.mFrameBitmap != null)	{
			mImgView.mFrameBitmap.recycle();
			mImgView.mFrameBitmap = null;
		}
	}
	
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			int nWidth = mImgView.getWidth();
			int nHeight = mImgView.getHeight();
			
			if (nWidth > 0) {
				
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) (mImgView.getLayoutParams());
				
				nWidth = mImgView.getWidth();
				nHeight = mImgView.getHeight();
				int nHSpace = 0;
				int nVSpace = 0;
				
				// The space left over after fitting the page is split into margins on both sides
				if((float)nWidth / mFrameTemplate.getPageWidth() < (float)nHeight / mFrameTemplate.getPageHeight())	{
					float ratio = (float)nWidth / mFrameTemplate.getPageWidth();
					nVSpace = (int) ((float)nHeight - mFrameTemplate.getPageHeight() * ratio);
				}
				else {
					float ratio = (float)nHeight / mFrameTemplate.getPageHeight();
					nHSpace = (int) ((float)nWidth - mFrameTemplate.getPageWidth() * ratio);
				}
				
				param.leftMargin = nHSpace / 2;
				param.rightMargin = nHSpace / 2;
				param.topMargin = nVSpace / 2;
				param.bottomMargin = nVSpace / 2;

				// Only the height is set explicitly, and in the horizontal case the view is
				// narrowed by the left and right margins alone.
				param.height = nHeight - nVSpace;
				mImgView.setLayoutParams(param);
				mImgView.setImageInfo(mFrameTemplate, mPhotoFile);
				
			} else
				mhandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	
}
