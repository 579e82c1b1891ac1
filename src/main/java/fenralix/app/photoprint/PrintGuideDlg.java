/*
 * Shows a two-page guide dialog for photo printing, with the pages held in a ViewFlipper that the
 * user can swipe or step through with the OK button. A ViewFlipperAction attached as the flipper's
 * touch listener handles swiping, and onFlipperActionCallback keeps mPosition and the page
 * indicator in step with the visible page. The OK button reads mPosition to decide between
 * advancing and dismissing. The close button also records in shared preferences that the guide is
 * turned off.
 */
package fenralix.app.photoprint;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import fenralix.app.R;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class PrintGuideDlg extends Dialog
{
	Context mContext;
	private ViewFlipper viewFlipper;
	private ViewFlipperAction viewFlipperAction;
	/**
	 * Index of the visible page. It changes only through onFlipperActionCallback, so until that is
	 * called the OK button keeps advancing.
	 */
	private int mPosition = 0;
	
	public PrintGuideDlg(Context context)
	{
		super(context);
		
		mContext = context;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setCanceledOnTouchOutside(false);
		
		setContentView(R.layout.dlg_photoprint_guide);

		findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the first page OK moves forward; on any other page it closes the dialog.
				if(mPosition == 0){
					viewFlipperAction.next();
				} else {
					dismiss();
				}
			}
		});
		
		findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes false under the guide key with commit, which saves synchronously before
				// the dialog is dismissed.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE).edit();
		    	editor.putBoolean("fenralix_photoprint_guide", false);
		    	editor.commit();
		    	
		    	dismiss();
			}
		});
		
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// Clears any children the layout declares, so the flipper holds exactly the two pages
		// added below.
		viewFlipper.removeAllViews();
		// add view to viewflipper
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.item_image, null);
		ImageView photo_detail = (ImageView) view.findViewById(R.id.image);
		// The cast assumes the image view in item_image sits inside a LinearLayout; otherwise it
		// throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photo_detail.getLayoutParams();
		params.height = Utils.convertDipToPixels(mContext, 300);
		photo_detail.setLayoutParams(params);
		photo_detail.setImageResource(R.drawable.photoprint_guide2);

		viewFlipper.addView(view);

		View view1 = inflater.inflate(R.layout.item_image, null);
		ImageView photo_detail1 = (ImageView) view1.findViewById(R.id.image);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) photo_detail1.getLayoutParams();
		params1.height = Utils.convertDipToPixels(mContext, 300);
		photo_detail1.setLayoutParams(params1);
		photo_detail1.setImageResource(R.drawable.photoprint_guide1);

		viewFlipper.addView(view1);

		// Must follow both addView calls, since the action is built over the filled flipper.
		viewFlipperAction = new ViewFlipperAction(mContext, viewFlipper);
		viewFlipper.setOnTouchListener(viewFlipperAction);
	}

	public void onFlipperActionCallback(int position){
		mPosition = position;
		
		// Position 0 fills the first indicator dot and shows the advance label; any other position
		// fills the second dot and shows the close label.
		if(position == 0){
			((ImageView)findViewById(R.id.imagePage1)).setImageResource(R.drawable.icon_purple1_circle);
			((ImageView)findViewById(R.id.imagePage2)).setImageResource(R.drawable.icon_purple1_border_circle);
			((TextView)findViewById(R.id.txtOk)).setText("다음");
		} else {
			((ImageView)findViewById(R.id.imagePage1)).setImageResource(R.drawable.icon_purple1_border_circle);
			((ImageView)findViewById(R.id.imagePage2)).setImageResource(R.drawable.icon_purple1_circle);
			((TextView)findViewById(R.id.txtOk)).setText("닫기");
		}
	}
}
