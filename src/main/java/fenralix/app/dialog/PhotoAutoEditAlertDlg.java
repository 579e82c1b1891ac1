/*
 * Previews one photo's auto-edit result, with detected faces outlined in yellow and the crop area
 * in red, and lets the user accept or skip it. Both answers dismiss, increment the parent
 * activity's mCurrentAutoEditPhotoIndex and call checkAutoEdit with the same kind; accepting first
 * calls confirmAutoEdit and, when the check box is ticked, sets mAutoEditConfirmed. The close
 * image only dismisses, so the index does not move. The preview is drawn by a handler that polls
 * every 100ms until the image view has a height.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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
import fenralix.app.data.PhotoBookFile;
import fenralix.app.newphotobook.PhotoBookEditActivity;
import fenralix.app.utils.Utils;

public class PhotoAutoEditAlertDlg extends Dialog {
	
	Context mContext;
	PhotoBookEditActivity mParentActivity;
	
	PhotoBookFile mPhotoBookFile;
	
	ImageView mImagePhoto;
	CheckBox mCheckAllApply;
	
	/**
	 * Passed back unchanged to checkAutoEdit on either answer.
	 */
	int mKind;
	
	public PhotoAutoEditAlertDlg(Context context, PhotoBookEditActivity parentActivity, PhotoBookFile photoBookFile, int kind) {
		super(context);
		
		mContext = context;
		mParentActivity = parentActivity;
		
		mPhotoBookFile = photoBookFile;
		
		mKind = kind;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dlg_face_auto_alert);
		
		mImagePhoto = (ImageView)findViewById(R.id.imagePhoto);
		mCheckAllApply = (CheckBox)findViewById(R.id.chkApplyAll);
		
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
				
				if (mCheckAllApply.isChecked()) {
					mParentActivity.mAutoEditConfirmed = true;
				}
				
				// confirmAutoEdit runs before the index moves on to the next photo.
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
		
		// The image view has no size yet during onCreate, so drawing is deferred to the handler.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	// Draws the detected faces and the crop area once the image view has been laid out
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The height is zero until layout has run; until then the handler re-posts itself
			// every 100ms.
			if (mImagePhoto.getHeight() > 0) {
				Bitmap bmOrigin = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mPhotoBookFile.m_nRotation);
				
				float ratio = (float)bmOrigin.getWidth() / (float)bmOrigin.getHeight();
				int nHeight = mImagePhoto.getHeight();
				// The width follows the bitmap's aspect ratio, e.g. a 512x384 bitmap in a
				// 600px-high view gives a ratio of 1.333 and a width of 800px.
				int nWidth = (int)(ratio * nHeight);
				
				Bitmap bmNew = Bitmap.createScaledBitmap(bmOrigin, nWidth, nHeight, false);
				
				// Maps auto-edit coordinates, measured against mAutoEditInfo.mHeight, onto the
				// preview; with mHeight 2000 and a 600px view, the scale is 0.3 and a face at left
				// 1000 is drawn at 300.
				float scale = (float)nHeight / mPhotoBookFile.mAutoEditInfo.mHeight;
				
				Paint p = new Paint();
				p.setColor(Color.YELLOW);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(5.0f);
				
				Paint border = new Paint();
				border.setColor(Color.RED);
				border.setStyle(Paint.Style.STROKE);
				border.setStrokeWidth(5.0f);
				
				Canvas canvas = new Canvas(bmNew);
				for (int i=0; i<mPhotoBookFile.mAutoEditInfo.mFaceList.size(); i++) {
					FaceArea area = mPhotoBookFile.mAutoEditInfo.mFaceList.get(i);
					// Faces are stored as left, top, width and height, so the right and bottom
					// edges are derived.
					RectF rect = new RectF(scale * area.left, scale * area.top, scale * (area.left+area.width), scale * (area.top+area.height));
					canvas.drawRect(rect, p);
				}
				
				// The crop area is stored as absolute edges and is only scaled.
				RectF cropRect = new RectF(scale*mPhotoBookFile.mAutoEditInfo.mLeft, scale*mPhotoBookFile.mAutoEditInfo.mTop, scale*mPhotoBookFile.mAutoEditInfo.mRight, scale*mPhotoBookFile.mAutoEditInfo.mBottom);
				canvas.drawRect(cropRect, border);
				
				mImagePhoto.setImageBitmap(bmNew);
				
			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	
}
