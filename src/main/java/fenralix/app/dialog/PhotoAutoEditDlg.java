/*
 * Asks whether to auto-edit just the current page or all pages. Opening the dialog resets the
 * parent activity's mAutoEditConfirmed and mAutoEditAllApply. The current-page button restarts the
 * parent's photo index at 0 and calls checkAutoEdit with CURRENT_PAGE_APPLY; the all-page button
 * calls startAutoEditAllApply; the close image only dismisses.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;
import fenralix.app.newphotobook.PhotoBookEditActivity;
import fenralix.app.utils.Utils;

public class PhotoAutoEditDlg extends Dialog {
	
	Context mContext;
	PhotoBookEditActivity mParentActivity;
	
	int kind ;
	
	public PhotoAutoEditDlg(Context context, PhotoBookEditActivity parentActivity, int _kind) {
		super(context);
		
		mContext = context;
		mParentActivity = parentActivity;
		
		kind = _kind;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dlg_face_auto);
		
		mParentActivity.mAutoEditConfirmed = false;
		mParentActivity.mAutoEditAllApply = false;
		
		// Kind 0 shows the description and the don't-show-again button; any other kind hides only
		// that button and leaves the description as the layout sets it.
		if (kind == 0){
			findViewById(R.id.txtDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAgainShow).setVisibility(View.VISIBLE);
		}else
			findViewById(R.id.btnAgainShow).setVisibility(View.GONE);
		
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
				
				mParentActivity.mCurrentAutoEditPhotoIndex = 0;
				mParentActivity.checkAutoEdit(PhotoBookEditActivity.CURRENT_PAGE_APPLY);
			}
		});
		
		findViewById(R.id.btnAllPage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismiss();
				
				mParentActivity.startAutoEditAllApply();
				
			}
		});

		findViewById(R.id.btnAgainShow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saving the flag as 1 closes the dialog without starting any auto edit.
				Utils.saveIntPref(PhotoAutoEditDlg.this.mContext, "photobook_autoedit_guide", 1);
				dismiss();

			}
		});
		
	}
	
	
}
