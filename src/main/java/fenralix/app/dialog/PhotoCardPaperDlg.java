/*
 * Lets the user choose between two paper types, highlights the current one and reports the choice
 * through paperType and mIsDirty after dismissal. Tapping either option sets mIsDirty to true,
 * stores 0 or 1 and dismisses; the close button sets mIsDirty to false and leaves paperType as
 * passed in.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;

public class PhotoCardPaperDlg extends Dialog {
	Context mContext;
	
	public boolean mIsDirty = false;
	
	// 0: MP layout, 1: GP layout
	public int paperType = 0;
	
	public PhotoCardPaperDlg() {
	    super(null);
	}
	
	public PhotoCardPaperDlg(Context context, int paperType) {
		super(context);
		mContext = context;
		this.paperType = paperType;
		
		mIsDirty = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_photocard_paper);
		// Touching outside cancels without changing either field.
		setCanceledOnTouchOutside(true);
		
		initDlg();
	}

	private void initDlg() {
		// Only 0 gets the purple border on the MP side; any other value highlights GP.
		if(paperType == 0) {
			findViewById(R.id.layoutBorderMP).setBackgroundResource(R.drawable.bg_radius_deep_purple);
			findViewById(R.id.layoutBorderGP).setBackgroundResource(R.drawable.bg_radius_deep_gray);
		} else {
			findViewById(R.id.layoutBorderMP).setBackgroundResource(R.drawable.bg_radius_deep_gray);
			findViewById(R.id.layoutBorderGP).setBackgroundResource(R.drawable.bg_radius_deep_purple);
		}
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = false;
				dismiss();
			}
		});
		
		findViewById(R.id.layoutMP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = true;
				paperType = 0;
				dismiss();
			}
		});
		
		findViewById(R.id.layoutGP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = true;
				paperType = 1;
				dismiss();
			}
		});
	}
	
}
