/*
 * Edits the crop of one ImageFile received as the serializable extra "key_param1". It caps zoom
 * from the image size and optional minimum size extras, polls until the frame layout has a width,
 * sizes the frame to the crop's aspect ratio and hands the file to the PrintPhotoImageCell.
 * Buttons rotate, zoom or reset the image. Apply returns icImage.doSaveChange() under the same key
 * with RESULT_OK, while back finishes without setting a result, which Android reports as
 * RESULT_CANCELED.
 */
package fenralix.app.photoprint.id;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.drag.PrintPhotoImageCell;
import fenralix.app.utils.Utils;

public class PhotoEditActivity extends BaseActivity {
	
	private static final String SCREEN_LABEL = "사진인화상품사진 편집";
	
	private PrintPhotoImageCell icImage;
	private ImageFile imageFile;
	
	int MIN_WIDTH ;
	int MIN_HEIGHT;
	float Max_ZoomValue =1.0f;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_photo_edit);

		imageFile = (ImageFile)getIntent().getSerializableExtra("key_param1");
		if (imageFile == null) {
			goBack();
			return;
		}
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH",0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT",0);
		// When either minimum is missing or zero, zoom is capped at a fixed 3x.
		if(MIN_WIDTH == 0 || MIN_HEIGHT == 0){
			Max_ZoomValue = 3.0f;
		} else{
			// This compare uses float division, so a tie uses the width ratio. Example:
			// 4000x2000 with minimum 600x800 gives 6.67 against 2.5, so the cap is 2000/800 = 2.5.
			if( ((float)imageFile.mWidth/(float)MIN_WIDTH) > ((float)imageFile.mHeight/(float)MIN_HEIGHT)){
				Max_ZoomValue = (float)imageFile.mHeight/(float)MIN_HEIGHT;
			} else {
				Max_ZoomValue = (float)imageFile.mWidth/(float)MIN_WIDTH;
			}
		}
		
		initView();
		
		// The first layout check waits 100 ms, because view sizes are 0 until the first layout
		// pass.
		mhandler.sendEmptyMessageDelayed(0, 100);
	}

	private void initView() {
		((Button) findViewById(R.id.btn_save)).setText("적용");
		icImage = (PrintPhotoImageCell) findViewById(R.id.icImage);
		icImage.Max_Zoom = this.Max_ZoomValue;
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSave();
			}
		});
		
		findViewById(R.id.btn_rotate_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgRotate(90);
			}
		});
		
		findViewById(R.id.btn_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				icImage.doZoomIn();
			}
		});
		
		findViewById(R.id.btn_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				icImage.doZoomOut();
			}
		});
		
		findViewById(R.id.btn_format).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds enough degrees to complete a full turn from the cell's rotation and then
				// reapplies the file's own rotation; for example mRotate 90 with file rotation 0
				// calls imgRotate(270).
				if(icImage.mRotate != 0){
					// 다시원본사진으로 -
					imgRotate(360 - icImage.mRotate + icImage.imageFile.getRotation());
				} else {
					icImage.Format();
				}
			}
		});
	}

	private void goBack() {
		finish();
	}
	

	// 레이아웃 크기가 정해질 때까지 재시도한 뒤 크롭 비율에 맞춰 편집 영역을 맞춘다
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			View captured = findViewById(R.id.captured_layout);
			
			// 36dp is taken off each side length as a margin inside the frame.
			int Width = captured.getWidth() - Utils.convertDipToPixels(PhotoEditActivity.this, 36);
			int Height = captured.getHeight() - Utils.convertDipToPixels(PhotoEditActivity.this, 36);
			
			// Only the width is checked; while it is 0 or less, the check repeats every 100 ms.
			if(Width > 0){
				final RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)captured.getLayoutParams();
				
				// mRatio is crop height over width. For a 200x300 crop (1.5) in 1000x1200 of
				// space, 1.2 < 1.5, so the height fills 1200 and the width becomes 1200 / 1.5 =
				// 800.
				float mRatio = (imageFile.mCropBottom - imageFile.mCropTop)/(imageFile.mCropRight - imageFile.mCropLeft);
				
				if(Height / (float)Width >= mRatio){
					params.width = Width;
					params.height = (int) ((float)Width * mRatio);
				} else {
					params.height = Height;
					params.width = (int) ((float)Height / mRatio);
				}
				captured.setLayoutParams(params);			
				
				icImage.setImageFile(imageFile);
			} else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	/**
	 * Rotates the bitmap currently shown, not the file. The new bitmap is built before the old one
	 * is recycled because createBitmap reads from the old one. On OutOfMemoryError a toast is
	 * shown and the image and the cell's rotation stay as they were.
	 */
	public void imgRotate(final int degrees) {
		BitmapDrawable drb = null;
		drb = (BitmapDrawable) icImage
				.getDrawable();
		Bitmap bitmap = drb.getBitmap();

		if (bitmap == null) {
			return;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(degrees);
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			if (drb instanceof BitmapDrawable) {
				((BitmapDrawable) drb).getBitmap().recycle();
			}
			drb.setCallback(null);
			icImage.updateImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, "메모리 부족으로 인해 사진을 회전할수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		icImage.Format();
		icImage.plusRotate(degrees);
	}

	/**
	 * The edited result goes back under the same key it arrived with.
	 */
	private void changeSave() {
		Intent intent = new Intent();
		intent.putExtra("key_param1", icImage.doSaveChange());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
