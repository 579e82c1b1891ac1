/*
 * Dialog that shows one photo with its detected faces outlined in yellow and its proposed
 * auto-edit area in red, asking the user to accept or skip it. Yes and No both close the dialog,
 * advance the parent's mCurrentAutoEditPhotoIndex and call checkAutoEdit with the same kind, so
 * the parent steps through photos one dialog at a time. Drawing waits on a 100 ms handler poll
 * until the image view has a height.
 */
package fenralix.app.olddicabook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.utils.Utils;

public class DicaPhotoAutoEditAlertDlg extends Dialog {

	Context mContext;
	DicaBookEditActivity mParentActivity;
	ImageView mImagePhoto;
	CheckBox mCheckAllApply;
	int mKind;
	
	DicaBookFile mDicaBookFile;
	
	public DicaPhotoAutoEditAlertDlg(Context context, DicaBookEditActivity activity, DicaBookFile file, int kind) {
		super(context);
		mContext = context;
		mParentActivity = activity;
		mDicaBookFile = file;
		mKind = kind;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_face_auto_alert);
		
		mImagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		mCheckAllApply = (CheckBox) findViewById(R.id.chkApplyAll);
		
		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// When "apply to all" is checked, the parent flag is set before confirmAutoEdit
				// runs.
				if (mCheckAllApply.isChecked()) mParentActivity.mAutoEditConfirmed = true;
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
		
		// Starts the layout poll; the view usually has no height yet when onCreate runs.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing first keeps a single poll chain alive, dropping the message queued in onCreate.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling so nothing is drawn after the dialog is hidden.
		mHandler.removeMessages(0);
	}
	
	// Waits until the image view is laid out, then draws the face and crop areas on the photo
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Zero height means the view is not laid out yet, so the message is posted again 100
			// ms later.
			if (mImagePhoto.getHeight() > 0) {
				Bitmap srcbmp = Utils.getSafeDecodeBitmapAndRotate(mDicaBookFile.m_strFilePath,512, mDicaBookFile.m_nRotation);
				// Scales to the view's height while keeping the aspect ratio, e.g. a 400x300
				// bitmap in a 600-pixel-tall view gives ratio 1.333 and an 800x600 result.
				float ratio = srcbmp.getWidth() / (float) srcbmp.getHeight();
				srcbmp = Bitmap.createScaledBitmap(srcbmp, (int) (ratio * mImagePhoto.getHeight()), mImagePhoto.getHeight(), false);
				
				// Maps coordinates stored against an image of height mHeight onto the scaled
				// bitmap; every rectangle below is multiplied by it.
				float scale = mImagePhoto.getHeight() / mDicaBookFile.mAutoEditInfo.mHeight;
				
				Paint facePaint = new Paint();
				facePaint.setColor(Color.YELLOW);
				facePaint.setStyle(Style.STROKE);
				facePaint.setStrokeWidth(5.f);
				
				Paint foucePaint = new Paint();
				foucePaint.setColor(Color.RED);
				foucePaint.setStyle(Style.STROKE);
				foucePaint.setStrokeWidth(5.f);
				
				Canvas canvas = new Canvas(srcbmp);
				for (int i = 0; i < mDicaBookFile.mAutoEditInfo.mFaceList.size(); i++) {
					FaceArea item = mDicaBookFile.mAutoEditInfo.mFaceList.get(i);
					// Faces are stored as left, top, width and height, so the right and bottom
					// edges are derived by adding the size.
					canvas.drawRect(item.left * scale, item.top * scale, (item.left + item.width) * scale, (item.top + item.height) * scale, facePaint);
				}

				// The auto-edit area is stored as four edges and is drawn last, over the face
				// boxes.
				canvas.drawRect(mDicaBookFile.mAutoEditInfo.mLeft * scale, mDicaBookFile.mAutoEditInfo.mTop * scale, mDicaBookFile.mAutoEditInfo.mRight * scale, mDicaBookFile.mAutoEditInfo.mBottom * scale, foucePaint);
						
				mImagePhoto.setImageBitmap(srcbmp);
			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
}
