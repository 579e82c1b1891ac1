/*
 * Lets the user position, zoom and rotate a photo inside a diagonal frame and returns the edited
 * result to the calling screen. onCreate reads the photo and frame sizes from the intent, derives
 * the zoom ceiling, wires the buttons, then schedules the handler. The handler sizes the capture
 * area to the photo's crop ratio once the layout has been measured, and only then hands the photo
 * to the touch view. Button presses go through onClick, and Save sends the touch view's edited
 * file back under the same key it arrived with.
 */
package fenralix.app.diagonal;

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
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.Utils;

public class DiagonalPhotoEditActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Upper limit copied into the touch view in initView, so it must be computed before initView
	 * runs.
	 */
	float Max_ZoomValue = 1.0f; //최대 줌배율

	String frameType;
	/**
	 * Only the left and top frame offsets are passed in, so each one is mirrored onto the opposite
	 * side.
	 */
	float lMargin, rMargin, tMargin, bMargin;
	float frameWidth, frameHeight;

	private DiagonalFrameImageTouchView icImage;

	private ImageFile imageFile;

	/**
	 * Minimum output size in pixels; zero means the caller gave no minimum, which switches off
	 * both the capture-area scaling and the zoom formula.
	 */
	int MIN_WIDTH, MIN_HEIGHT;

	private Handler mhandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			View ic = findViewById(R.id.captured_layout);

			// Usable area is the measured view less 36dp, taken from both the width and the
			// height.
			int _width = ic.getWidth()- Utils.convertDipToPixels(DiagonalPhotoEditActivity.this,36);
			int _height = ic.getHeight()- Utils.convertDipToPixels(DiagonalPhotoEditActivity.this, 36);

			// Shrinks the area in proportion to how much of the frame the minimum size covers,
			// e.g. a MIN_WIDTH of 500 in a frameWidth of 1000 halves the width.
			if (MIN_WIDTH != 0 && MIN_HEIGHT != 0)
			{
				_width = (int) (_width * MIN_WIDTH / frameWidth);
				_height = (int) (_height * MIN_HEIGHT / frameHeight);
			}

			if (_width > 0)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ic.getLayoutParams();

				// Height-to-width ratio of the photo's crop box, used to fit the capture area to
				// the crop's shape.
				float fBox = (imageFile.mCropBottom - imageFile.mCropTop) / (imageFile.mCropRight - imageFile.mCropLeft);

				// A taller area than the crop keeps the full width, otherwise the full height,
				// e.g. a 1000x1500 area with a ratio of 2 gives 750x1500.
				if (_height / (float)_width >= fBox )
				{
					params.width = _width;
					params.height = (int)(_width * fBox);
				}
				else
				{
					params.height = _height;
					params.width = (int)(_height / fBox);
				}
				ic.setLayoutParams(params);

				findViewById(R.id.matLayout).setVisibility(View.GONE);
				// The photo is handed over only after the area has its size, which is why this
				// waits for a measured layout.
				icImage.setImageFile(imageFile);
			}
			else
			{
				// layout not measured yet, retry later
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagonal_photo_edit);

		//Get Intent
		imageFile = (ImageFile)getIntent().getSerializableExtra("key_param1");

		// A missing extra reads as 0, which later selects the default zoom ceiling of 3.
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);

		lMargin = rMargin = getIntent().getFloatExtra("FRAME_LEFT", 0);
		tMargin = bMargin = getIntent().getFloatExtra("FRAME_TOP", 0);
		frameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0);
		frameHeight = getIntent().getFloatExtra("FRAME_HEIGHT", 0);
		frameType = getIntent().getStringExtra("FRAME_TYPE");

		if (imageFile == null){
			goBack();
			return;
		}

		//최대 줌 배율을 계산한다.
		if (MIN_WIDTH == 0 || MIN_HEIGHT == 0){
			Max_ZoomValue = 3.0f;
		}
		else if ((float)imageFile.mWidth / MIN_WIDTH > (float)imageFile.mHeight / MIN_HEIGHT){
			Max_ZoomValue = (float)imageFile.mHeight / MIN_HEIGHT;
		}
		else{
			Max_ZoomValue = (float) imageFile.mWidth / MIN_WIDTH;
		}

		initView();

		// First layout attempt; the handler keeps retrying every 100 ms until the view has a
		// width.
		mhandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_save:
				changeSave();
				break;

			case R.id.btn_rotate_right:
				imgRotate(90);
				break;

			case R.id.btn_zoomin:
				icImage.doZoomIn();
				break;

			case R.id.btn_zoomout:
				icImage.doZoomOut();
				break;

			case R.id.btn_format:
				// When the photo has been turned, rotates it the rest of the way back to the
				// file's own rotation, e.g. mRotate 90 and file rotation 0 give 270; imgRotate
				// then calls Format itself.
				if (icImage.mRotate != 0){
					imgRotate(360 - icImage.mRotate + icImage.imageFile.getRotation());
				}else{
					icImage.Format();
				}
				break;
		}
	}

	private void initView()
	{
		Button btn_save = (Button)findViewById(R.id.btn_save);
		btn_save.setText("적용");
		icImage = (DiagonalFrameImageTouchView)findViewById(R.id.icImage);
		icImage.Max_Zoom = Max_ZoomValue;

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_format).setOnClickListener(this);
	}

	private static final String SCREEN_LABEL = "사진인화상품사진 편집";

	private void goBack()
	{
		finish();
	}

	/**
	 * Rotates the bitmap currently shown by ang degrees, swaps it into the view and adds ang to
	 * the view's rotation count.
	 */
	public void imgRotate(int ang)
	{
		BitmapDrawable bmpDraw = (BitmapDrawable) icImage.getDrawable();
		Bitmap bmp = bmpDraw.getBitmap();
		if (bmp == null) return;

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(ang);

		try
		{
			// Creates a new rotated copy; the old bitmap is then recycled so that both are not
			// held in memory.
			bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
			if (bmpDraw instanceof BitmapDrawable)
			{
				((BitmapDrawable) bmpDraw).getBitmap().recycle();
			}
			bmpDraw.setCallback(null);

			icImage.updateImageBitmap(bmp);
			icImage.plusRotate(ang);
		}

		catch (OutOfMemoryError e) {
			Toast.makeText(this, "메모리 부족으로 인해 사진을 회전할수 없습니다.",Toast.LENGTH_SHORT).show();
		}

		// Runs whether or not the rotation succeeded, so the view is re-laid out either way.
		icImage.Format();
	}

	private void changeSave()
	{
		Intent in = new Intent();
		// Uses the same key as the incoming extra, so the caller reads the result the same way it
		// sent the input.
		in.putExtra("key_param1", icImage.doSaveChange());
		setResult(RESULT_OK, in);
		finish();
	}

	public void onBackPressed() {
		finish();
	}
}
