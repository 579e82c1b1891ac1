/*
 * A menu of rotate and change actions for the photos on a page. It hides the rows that do not
 * apply to mPageType and stores the chosen action in mClickedButton before dismissing. Rotating
 * gives 1 and changing gives 3 for the left page, the cover, or a right-only page; the right page
 * of a two-page spread gives 2 and 4. A touch outside or the back key dismisses the dialog without
 * any click, which leaves the code at 0.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class DlgRotateImage extends Dialog {
	Context mContext;
	TextView mTxtRotateRightImage;
	TextView mTxtRotateLeftImage;
	TextView mTxtRightChangeImage;
	TextView mTxtLeftChangeImage;
	TextView mTxtRotateCoverImage;
	TextView mTxtChangeCoverImage;
	
	/**
	 * 0 means no action was chosen; the listeners below are the only places that change it.
	 */
	public int mClickedButton = 0;
	private int mPageType; //0 = left and right, 1 = cover only, 2 = right only, 3 = left only
	
	public DlgRotateImage(Context context, int pageType) {
		super(context);
		mContext = context;
		mPageType = pageType;
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_rotate_photo);
		
		setCanceledOnTouchOutside(true);

		mTxtRotateLeftImage = (TextView) findViewById(R.id.txtRotateLeftImage);
		mTxtRotateRightImage = (TextView) findViewById(R.id.txtRotateRightImage);
		
		mTxtLeftChangeImage = (TextView) findViewById(R.id.txtChangeLeftImage);
		mTxtRightChangeImage = (TextView) findViewById(R.id.txtChangeRightImage);
		
		mTxtRotateCoverImage = (TextView) findViewById(R.id.txtRotateCoverImage);
		mTxtChangeCoverImage = (TextView) findViewById(R.id.txtChangeCoverImage);
		
		// Type 1 keeps only the cover rows, 2 only the right rows, 3 only the left rows, and 0 the
		// left and right rows; any other value hides nothing. The change-cover option is hidden
		// through its text view rather than a layout.
		if (mPageType == 1)
		{
			findViewById(R.id.layoutLeftRotate).setVisibility(View.GONE);
			findViewById(R.id.layoutRightRotate).setVisibility(View.GONE);
			
			findViewById(R.id.layoutLeftChange).setVisibility(View.GONE);
			findViewById(R.id.layoutRightChange).setVisibility(View.GONE);

		}else if (mPageType == 2){
			
			findViewById(R.id.layoutCoverRotate).setVisibility(View.GONE);
			mTxtChangeCoverImage.setVisibility(View.GONE);
			
			findViewById(R.id.layoutLeftRotate).setVisibility(View.GONE);
			findViewById(R.id.layoutLeftChange).setVisibility(View.GONE);

		} else if (mPageType == 3){
			
			findViewById(R.id.layoutCoverRotate).setVisibility(View.GONE);
			mTxtChangeCoverImage.setVisibility(View.GONE);
			
			findViewById(R.id.layoutRightRotate).setVisibility(View.GONE);
			findViewById(R.id.layoutRightChange).setVisibility(View.GONE);
		} else if (mPageType == 0){
			
			findViewById(R.id.layoutCoverRotate).setVisibility(View.GONE);
			mTxtChangeCoverImage.setVisibility(View.GONE);
					
		} 
		
		findViewById(R.id.txtRotateLeftImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mClickedButton = 1;
				dismiss();
			}
		});
				
		findViewById(R.id.txtRotateRightImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a right-only page (type 2), the right buttons report the same codes as a
				// single left page or the cover. For example, tapping change-right gives 3 with
				// type 2 and 4 with type 0.
				if (mPageType == 2)
					mClickedButton = 1;
				else
					mClickedButton = 2;
				dismiss();
			}
		});
		
		findViewById(R.id.txtChangeLeftImage).setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				mClickedButton = 3;
				dismiss();
			}
		});
		
		findViewById(R.id.txtChangeRightImage).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (mPageType == 2)
					mClickedButton = 3;
				else
					mClickedButton = 4;
				dismiss();
			}
		});
		
		// The cover buttons share codes 1 and 3 with the left buttons. Types 0, 2 and 3 hide the
		// cover rows and type 1 hides the left ones, so with these types the shared codes never
		// appear together.
		findViewById(R.id.txtRotateCoverImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 mClickedButton = 1;
				 dismiss();
			}
		});
		
		findViewById(R.id.txtChangeCoverImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mClickedButton = 3;
				dismiss();
			}
		});

	}
}
