/*
 * Two-choice dialog that stores 1 for the left-text item or 2 for the right-text item in mType and
 * then dismisses itself; -1 means it was closed without a choice.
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

public class DlgWriteText extends Dialog {

	public int mType = -1;
	
	Context mContext;
	
	public DlgWriteText( Context context ) {
		super(context);
	
		mContext = context;
	
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_write_text);
 	
		setCanceledOnTouchOutside(true);
        
        findViewById(R.id.txtWriteLeftText).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mType = 1;
				dismiss();
			}
        });
        
        findViewById(R.id.txtWriteRightText).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mType = 2;
				dismiss();
			}
        });
	
    }
    

}
