/*
 * Shows a proposed automatic edit of one calendar photo and asks the user to accept or skip it.
 * The photo is decoded and scaled to the image view's height, with yellow boxes drawn over each
 * detected face and a red box over the proposed frame. Either answer dismisses the dialog,
 * advances the parent's mCurrentAutoEditPhotoIndex and calls checkAutoEdit(mKind) to move on. Yes
 * first calls confirmAutoEdit and, if the checkbox is ticked, sets mAutoEditConfirmed. Each parent
 * activity that is non-null, portrait or landscape, is driven the same way.
 */
package fenralix.app.newcalendar;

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

public class CalendarPhotoAutoEditAlertDlg extends Dialog {
	Context mContext;

	CalendarEditActivity mParentActivity;
	CalendarEditLandscapeActivity mParentLandscapeActivity;
	NewCalendarFile mNewCalendarFile;

	ImageView mImagePhoto;
	CheckBox mCheckAllApply;

	/**
	 * Not used for drawing; it is passed back unchanged to the parent's checkAutoEdit after either
	 * answer.
	 */
	int mKind;

	/**
	 * Either parent may be null; every button handler checks each one for null before calling it.
	 */
	public CalendarPhotoAutoEditAlertDlg(Context context, CalendarEditActivity parentActivity, CalendarEditLandscapeActivity parentLandscapeActivity, NewCalendarFile newCalendarFile, int kind) {

		super(context);

		mContext = context;
		mParentActivity = parentActivity;
		mParentLandscapeActivity = parentLandscapeActivity;
		mNewCalendarFile = newCalendarFile;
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

				// Order matters: dismiss, then confirm, then increment, then checkAutoEdit, so
				// checkAutoEdit already sees the index of the next photo.
				dismiss();

				if(mParentActivity != null){
					// The checkbox only sets the confirmed flag; confirmAutoEdit runs for this
					// photo whether or not it is ticked.
					if(mCheckAllApply.isChecked()){
						mParentActivity.mAutoEditConfirmed = true;
					}

					mParentActivity.confirmAutoEdit();
					mParentActivity.mCurrentAutoEditPhotoIndex ++;
					mParentActivity.checkAutoEdit(mKind);
				}

				if(mParentLandscapeActivity != null){
					if(mCheckAllApply.isChecked()){
						mParentLandscapeActivity.mAutoEditConfirmed = true;
					}

					mParentLandscapeActivity.confirmAutoEdit();
					mParentLandscapeActivity.mCurrentAutoEditPhotoIndex ++;
					mParentLandscapeActivity.checkAutoEdit(mKind);
				}
			}
		});

		findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// No skips confirmAutoEdit and leaves mAutoEditConfirmed as it was, but still
				// advances to the next photo.
				dismiss();

				if(mParentActivity != null){
					mParentActivity.mCurrentAutoEditPhotoIndex ++;
					mParentActivity.checkAutoEdit(mKind);
				}

				if(mParentLandscapeActivity != null){
					mParentLandscapeActivity.mCurrentAutoEditPhotoIndex ++;
					mParentLandscapeActivity.checkAutoEdit(mKind);
				}
			}
		});

		// The view has no height before layout, so drawing is polled: the first try comes 100 ms
		// after creation.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	// Draws the detected faces and the auto edit frame once the image view has been laid out
	Handler mHandler = new Handler(){

		// Runs on the main thread. It does nothing but reschedule itself until mImagePhoto has a
		// positive height.
		@Override
		public void handleMessage(Message msg) {

			if(mImagePhoto.getHeight() > 0){
				// Decoded at a bounded size of 512 with the file's stored rotation applied, so the
				// result is already upright.
				Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(mNewCalendarFile.m_strFilePath, 512, mNewCalendarFile.m_nRotation);

				// Width is derived from the view height while keeping the aspect ratio. For
				// example, a 512x384 bitmap in a view 600 high gives a ratio of 1.333 and a width
				// of 800.
				float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
				int height = mImagePhoto.getHeight();
				int width = (int)(ratio * height);

				Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

				// Converts coordinates in mAutoEditInfo's space, whose height is mHeight, to the
				// scaled bitmap. With mHeight 1200 and a view height of 600 the factor is 0.5, so
				// a face at left 400 is drawn at 200. Only height is used, so both axes share one
				// factor.
				float ratioSize = (float)height / mNewCalendarFile.mAutoEditInfo.mHeight;

				Paint paintFaceArea = new Paint();
				paintFaceArea.setColor(Color.YELLOW);
				paintFaceArea.setStyle(Paint.Style.STROKE);
				paintFaceArea.setStrokeWidth(5);

				Paint paintFrame = new Paint();
				paintFrame.setColor(Color.RED);
				paintFrame.setStyle(Paint.Style.STROKE);
				paintFrame.setStrokeWidth(5);

				Canvas canvas = new Canvas(resultBitmap);

				// Face areas are stored as left, top, width and height, so right and bottom are
				// found by adding before scaling.
				for(int i = 0 ; i < mNewCalendarFile.mAutoEditInfo.mFaceList.size() ; i ++){
					FaceArea faceArea = mNewCalendarFile.mAutoEditInfo.mFaceList.get(i);

					canvas.drawRect(
						faceArea.left * ratioSize, 
						faceArea.top * ratioSize, 
						(faceArea.left + faceArea.width) * ratioSize, 
						(faceArea.top + faceArea.height) * ratioSize, 
						paintFaceArea
					);
				}

				// The frame is stored as left, top, right and bottom, so it is scaled directly
				// with no addition.
				canvas.drawRect(
					mNewCalendarFile.mAutoEditInfo.mLeft * ratioSize,
					mNewCalendarFile.mAutoEditInfo.mTop * ratioSize,
					mNewCalendarFile.mAutoEditInfo.mRight * ratioSize,
					mNewCalendarFile.mAutoEditInfo.mBottom * ratioSize,
					paintFrame
				);

				mImagePhoto.setImageBitmap(resultBitmap);
			}
			else{
				// Retries every 100 ms with no limit until layout gives the view a height.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
}
