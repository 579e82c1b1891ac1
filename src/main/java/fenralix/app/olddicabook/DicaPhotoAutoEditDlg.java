/*
 * Dialog that asks whether auto-edit should run on the current page or on all pages, and hands the
 * choice back to DicaBookEditActivity. Opening it resets the parent's confirmation and apply-all
 * flags, so every run starts unconfirmed.
 */
package fenralix.app.olddicabook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;
import fenralix.app.utils.Utils;

public class DicaPhotoAutoEditDlg extends Dialog {

	Context mContext;
	DicaBookEditActivity mParentActivity;
	int kind;
	
	public DicaPhotoAutoEditDlg(Context context, DicaBookEditActivity activity, int kind) {
		super(context);
		mContext = context;
		mParentActivity = activity;
		this.kind = kind;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_face_auto);
		
		// Cleared here so a previous run's "apply to all" answer does not carry over.
		mParentActivity.mAutoEditConfirmed = false;
		mParentActivity.mAutoEditAllApply = false;
		
		// Only kind 0 shows the description and the button that stores the guide preference; other
		// kinds hide that button.
		if (kind == 0) {
			findViewById(R.id.txtDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAgainShow).setVisibility(View.VISIBLE);
		} else {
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
				// Resets the photo index so checkAutoEdit starts from the first photo of the
				// current page.
				mParentActivity.mCurrentAutoEditPhotoIndex = 0;
				mParentActivity.checkAutoEdit(DicaBookEditActivity.CURRENT_PAGE_APPLY);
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
				// Stores 1 under the guide key and closes without starting auto-edit.
				Utils.saveIntPref(mContext, "dicabook_autoedit_guide", 1);
				dismiss();
			}
		});
	}
}
