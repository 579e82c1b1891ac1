/*
 * Two-choice dialog that stores 2 for the page-order item or 1 for the photo-order item in mType
 * and then dismisses itself; -1 means it was closed without a choice.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;

public class DlgSetOrder extends Dialog {

	public int mType = -1;
	
	Context mContext;
	
	public DlgSetOrder( Context context ) {
		super(context);
	
		mContext = context;
	
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_page_order);
		
		setCanceledOnTouchOutside(true);
        
        findViewById(R.id.txtOrderPage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mType = 2;
				dismiss();
			}
        });
        
        findViewById(R.id.txtOrderPhoto).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mType = 1;
				dismiss();
			}
        });
	
    }
    

}
