/*
 * Dialog for choosing one of three photo orders, stored as 0, 1 or 2 in mNewSetValue. onCreate
 * greys out and enables all three items, then highlights and disables the one matching the passed
 * type. Tapping an item stores its value and dismisses, while a cancel keeps the passed type.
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

public class DlgSetPhotoOrder extends Dialog {

	public int mNewSetValue = 0;
	private int mIsSet = 0;
	Context mContext;
	
	public DlgSetPhotoOrder( Context context, int type ) {
		super(context);
	
		mContext = context;
		mIsSet = type;
		mNewSetValue = type;
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_order_photo);
 	
		setCanceledOnTouchOutside(true);
        
        ((TextView)findViewById(R.id.txtOrderPhoto1)).setTextColor(Color.parseColor("#afafaf"));
        ((TextView)findViewById(R.id.txtOrderPhoto1)).setEnabled(true);
        ((TextView)findViewById(R.id.txtOrderPhoto2)).setTextColor(Color.parseColor("#afafaf"));
        ((TextView)findViewById(R.id.txtOrderPhoto2)).setEnabled(true);
        ((TextView)findViewById(R.id.txtOrderPhoto3)).setTextColor(Color.parseColor("#afafaf"));
        ((TextView)findViewById(R.id.txtOrderPhoto3)).setEnabled(true);
        
		// A type outside 0–2 leaves all three items grey and enabled.
		if(mIsSet == 0){
			((TextView)findViewById(R.id.txtOrderPhoto1)).setTextColor(Color.parseColor("#38bb38"));
			((TextView)findViewById(R.id.txtOrderPhoto1)).setEnabled(false);
		}
		else if(mIsSet == 1){
			((TextView)findViewById(R.id.txtOrderPhoto2)).setTextColor(Color.parseColor("#38bb38"));
			((TextView)findViewById(R.id.txtOrderPhoto2)).setEnabled(false);
		}
		else if(mIsSet == 2){
			((TextView)findViewById(R.id.txtOrderPhoto3)).setTextColor(Color.parseColor("#38bb38"));
			((TextView)findViewById(R.id.txtOrderPhoto3)).setEnabled(false);
		}

		// The items map in order to values 0, 1 and 2.
		findViewById(R.id.txtOrderPhoto1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				mNewSetValue = 0;
				dismiss();
			}
        });

		findViewById(R.id.txtOrderPhoto2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				mNewSetValue = 1;
				dismiss();
			}
        });
        
        findViewById(R.id.txtOrderPhoto3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				mNewSetValue = 2;
				dismiss();
			}
        });
        
			
    }
    

}
