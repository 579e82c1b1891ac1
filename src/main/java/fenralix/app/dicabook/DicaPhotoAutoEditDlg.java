/*
 * Offers to auto-edit photos on the current page or on all pages, and clears the parent's
 * mAutoEditConfirmed and mAutoEditAllApply flags each time it is created. Current page starts the
 * per-photo sequence at index 0 with CURRENT_PAGE_APPLY, and all pages passes control to
 * startAutoEditAllApply. Only kind 0 shows the description and a button that sets the
 * "dicabook_autoedit_guide" preference to 1.
 */
package fenralix.app.dicabook;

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
	DicaBookEditActivity mParentActivity;

	Context mContext;

	int kind;

	public DicaPhotoAutoEditDlg(Context context, DicaBookEditActivity parent, int kind) {
		super(context);
		mContext = context;
		mParentActivity = parent;
		this.kind = kind;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dlg_face_auto);
		
		// Cleared on every opening, so an apply-to-all answer from an earlier run does not carry
		// over.
		mParentActivity.mAutoEditConfirmed = false;
		mParentActivity.mAutoEditAllApply = false;
		
		// For any other kind, txtDescription keeps the visibility set in its layout.
		if (kind == 0) {
			findViewById(R.id.txtDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAgainShow).setVisibility(View.VISIBLE);
		}else{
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

				// The index is reset before checkAutoEdit, so the sequence begins with the first
				// photo.
				mParentActivity.mCurrentAutoEditPhotoIndex  = 0;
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
				// This button writes the preference and dismisses without starting any auto edit.
				Utils.saveIntPref(mContext, "dicabook_autoedit_guide", 1);
				
				dismiss();
			}
		});
	}
}
