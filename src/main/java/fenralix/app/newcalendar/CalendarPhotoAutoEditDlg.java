/*
 * Offers to start automatic photo editing on the current page or on all pages. Creation resets
 * mAutoEditConfirmed and mAutoEditAllApply on each non-null parent, so every showing begins a
 * fresh run. Current page resets mCurrentAutoEditPhotoIndex to 0 and calls checkAutoEdit with
 * CURRENT_PAGE_APPLY. All pages hands the work to startAutoEditAllApply.
 */
package fenralix.app.newcalendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;
import fenralix.app.utils.Utils;

public class CalendarPhotoAutoEditDlg extends Dialog {

	Context mContext;
	CalendarEditActivity mParentActivity;
	CalendarEditLandscapeActivity mParentLandscapeActivity;
	int kind; //0 = guide

	public CalendarPhotoAutoEditDlg(Context context, CalendarEditActivity parentActivity, CalendarEditLandscapeActivity parentLandscapeActivity, int kind) {
		super(context);
		mContext = context;
		mParentActivity = parentActivity;
		mParentLandscapeActivity = parentLandscapeActivity;
		this.kind = kind;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_face_auto);

		// Cleared here so that a confirm-all choice from an earlier run does not carry over.
		if(mParentActivity != null){
			mParentActivity.mAutoEditConfirmed = false;
			mParentActivity.mAutoEditAllApply = false;
		}

		if(mParentLandscapeActivity != null){
			mParentLandscapeActivity.mAutoEditConfirmed = false;
			mParentLandscapeActivity.mAutoEditAllApply = false;
		}

		// Kind 0 shows the description and btnAgainShow. Any other kind hides the button but
		// leaves txtDescription at its layout default.
		if(kind == 0){
			findViewById(R.id.txtDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAgainShow).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.btnAgainShow).setVisibility(View.GONE);
		}

		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		findViewById(R.id.btnCurrentPage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

				if(mParentActivity != null){
					// Reset to 0 before checkAutoEdit so the walk starts at the page's first
					// photo.
					mParentActivity.mCurrentAutoEditPhotoIndex = 0;
					mParentActivity.checkAutoEdit(CalendarEditActivity.CURRENT_PAGE_APPLY);
				}

				if(mParentLandscapeActivity != null){
					mParentLandscapeActivity.mCurrentAutoEditPhotoIndex = 0;
					mParentLandscapeActivity.checkAutoEdit(CalendarEditLandscapeActivity.CURRENT_PAGE_APPLY);
				}
			}
		});

		findViewById(R.id.btnAllPage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

				if(mParentActivity != null) {
					mParentActivity.startAutoEditAllApply();
				}

				if(mParentLandscapeActivity != null) {
					mParentLandscapeActivity.startAutoEditAllApply();
				}
			}
		});

		findViewById(R.id.btnAgainShow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores 1 under the guide preference key, then closes without starting any edit.
				Utils.saveIntPref(mContext, "dicabook_calendar_guide", 1);
				dismiss();
			}
		});
	}
}
