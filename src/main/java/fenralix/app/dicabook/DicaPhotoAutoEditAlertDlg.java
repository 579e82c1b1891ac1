/*
 * Shows one photo with its detected faces outlined in yellow and the proposed auto-edit box in
 * red, then asks whether to apply that edit. Yes and No both dismiss, increment the parent's
 * mCurrentAutoEditPhotoIndex and call checkAutoEdit with the same kind, which lets the parent step
 * to the next photo. Yes also calls confirmAutoEdit first, and sets mAutoEditConfirmed when the
 * checkbox is ticked. The preview is drawn by a handler that polls until the image view has a
 * height.
 */
package fenralix.app.dicabook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.utils.Utils;

public class DicaPhotoAutoEditAlertDlg extends Dialog {
	DicaBookEditActivity mParentActivity;

	Context mContext;
	DicaBookFile mDicaBookFile;
	int mKind;
	
	public DicaPhotoAutoEditAlertDlg(Context context, DicaBookEditActivity parent, DicaBookFile photoFile, int kind) {
		super(context);
		mContext = context;
		mParentActivity = parent;
		mDicaBookFile = photoFile;
		mKind = kind;
	}

	ImageView mImagePhoto;
	CheckBox mCheckAllApply;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dlg_face_auto_alert);

		mImagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		mCheckAllApply = (CheckBox) findViewById(R.id.chkApplyAll);
		
		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only dismisses: the index does not advance and checkAutoEdit is not
				// called, so the sequence stops at this photo.
				dismiss();
			}
		});

		findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				if (mCheckAllApply.isChecked()) {
					// Only ever set to true here; DicaPhotoAutoEditDlg resets it to false when it
					// opens.
					mParentActivity.mAutoEditConfirmed = true;
				}
				// Called while mCurrentAutoEditPhotoIndex still points at the photo this dialog
				// shows.
				mParentActivity.confirmAutoEdit();

				mParentActivity.mCurrentAutoEditPhotoIndex++;
				mParentActivity.checkAutoEdit(mKind);
			}
		});

		findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				mParentActivity.mCurrentAutoEditPhotoIndex++;
				mParentActivity.checkAutoEdit(mKind);
			}
		});

		// 이미지뷰 크기가 정해질 때까지 기다렸다가 미리보기를 그린다
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Re-posts itself every 100 ms until the image view has a height, then draws the preview once.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mImagePhoto.getHeight() > 0) {
				// Decoded at a 512 bound with the file's rotation, then scaled to the view height
				// at the same aspect ratio. Example: a 512x384 bitmap in a 300 px tall view gives
				// ratio 1.333 and width 400.
				Bitmap tempBmp = Utils.getSafeDecodeBitmapAndRotate(mDicaBookFile.m_strFilePath, 512, mDicaBookFile.m_nRotation);

				float nTempRatio = (float)tempBmp.getWidth() / (float)tempBmp.getHeight();
				int nTempWidth = (int)(mImagePhoto.getHeight() * nTempRatio);

				tempBmp = Bitmap.createScaledBitmap(tempBmp, nTempWidth, mImagePhoto.getHeight(), false);

				// Face and edit coordinates are in the space of mAutoEditInfo, whose height is
				// mHeight. Example: mHeight 3000 and a view 300 px tall give ratio 0.1, so a face
				// at left 1200 is drawn at 120. Height alone sets the factor, which is applied to
				// x as well.
				float ratio = (float) mImagePhoto.getHeight() / (float) mDicaBookFile.mAutoEditInfo.mHeight;

				// 얼굴 영역은 노란색, 자동 편집 영역은 빨간색으로 표시
				Paint mPaint = new Paint();
				mPaint.setColor(Color.YELLOW);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(5.0F);

				Paint mPaint1 = new Paint();
				mPaint1.setColor(Color.RED);
				mPaint1.setStyle(Paint.Style.STROKE);
				mPaint1.setStrokeWidth(5.0F);

				Canvas canvas = new Canvas(tempBmp);

				for (int i = 0; i < mDicaBookFile.mAutoEditInfo.mFaceList.size(); i++) {
					FaceArea face = mDicaBookFile.mAutoEditInfo.mFaceList.get(i);
					
					canvas.drawRect(face.left * ratio, face.top * ratio, (face.left + face.width) * ratio, (face.top + face.height) * ratio,
							mPaint);
				}

				// The auto-edit box is stored as left, top, right and bottom edges, while each
				// face is stored as an origin plus width and height.
				canvas.drawRect(mDicaBookFile.mAutoEditInfo.mLeft * ratio, mDicaBookFile.mAutoEditInfo.mTop * ratio,
						mDicaBookFile.mAutoEditInfo.mRight * ratio, mDicaBookFile.mAutoEditInfo.mBottom * ratio, mPaint1);

				mImagePhoto.setImageBitmap(tempBmp);
			}else{
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};
}
