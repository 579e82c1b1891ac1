/*
 * Shows a title with two page and price pairs, and reports the user's choice through public flags.
 * The confirm button sets mIsDirty, the no-show button sets mIsNoShow, and the cancel button sets
 * neither; each of the three dismisses. Outside touches and the back key are both ignored, so only
 * a button closes it.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fenralix.app.R;

public class PageAddDelDlg extends Dialog {
	
	Context mContext;
	
	String mStrTitle;
	String mStrLeftPage;
	String mStrLeftPrice;
	String mStrRightPage;
	String mStrRightPrice;
	
	/**
	 * Labels for the confirm and cancel buttons; an empty or null label hides the confirm button.
	 */
	String strYes = "";
	String strNo = "";
	
	public boolean mIsDirty = false;

	public boolean mIsNoShow = false;
	
	public int dragged = 0;
	
	/**
	 * Whether the no-show button is visible.
	 */
	boolean visibleNoShow = false;
	
	public PageAddDelDlg(Context context, String strTitle, String strLeftPage, String strLeftPrice, 
			String strRightPage, String strRightPrice, String strYes, String strNo, boolean bVisibleNoShow) {
		super(context);
		mContext = context;
		
		mStrTitle = strTitle;
		mStrLeftPage = strLeftPage;
		mStrLeftPrice = strLeftPrice;
		mStrRightPage = strRightPage;
		mStrRightPrice = strRightPrice;
		
		this.strYes = strYes;
		this.strNo = strNo;
		this.visibleNoShow = bVisibleNoShow;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dlg_page_add_delete);
		
		this.setCanceledOnTouchOutside(false);
		
		// INVISIBLE keeps the button's space in the layout, while GONE would let other views move
		// into it.
		if (visibleNoShow) {
			((TextView)findViewById(R.id.btnNoShow)).setVisibility(View.VISIBLE);
		} else 
			((TextView)findViewById(R.id.btnNoShow)).setVisibility(View.INVISIBLE);
		
		((TextView)findViewById(R.id.txtTitle)).setText(mStrTitle);			
		((TextView)findViewById(R.id.txtLeftPage)).setText(mStrLeftPage);
		((TextView)findViewById(R.id.txtLeftPrice)).setText(mStrLeftPrice);
		((TextView)findViewById(R.id.txtRightPage)).setText(mStrRightPage);
		((TextView)findViewById(R.id.txtRightPrice)).setText(mStrRightPrice);
		
		// With either label missing, only the cancel button remains and it shows whichever label
		// is present, e.g. yes "OK" and no "" gives a single "OK" button that closes without
		// setting any flag.
		if (strYes == null || strNo == null || strYes.equals("") || strNo.equals("")) {
			findViewById(R.id.btnConfirm).setVisibility(View.GONE);
			if (strYes != null && !strYes.equals(""))
				((Button)findViewById(R.id.btnCancel)).setText(strYes);
			if (strNo != null && !strNo.equals(""))
				((Button)findViewById(R.id.btnCancel)).setText(strNo);
			
		} else {
			((Button)findViewById(R.id.btnConfirm)).setText(strYes);
			((Button)findViewById(R.id.btnCancel)).setText(strNo);
		}
		
		findViewById(R.id.btnConfirm).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = true;
				dismiss();
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// mIsNoShow is set without setting mIsDirty.
		findViewById(R.id.btnNoShow).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsNoShow = true;
				dismiss();
			}
		});

	}
	
	/**
	 * Left empty so the back key cannot close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
