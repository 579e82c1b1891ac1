/*
 * Two-choice dialog that stores 0 or 1 in viewDate. The current choice is shown in blue and
 * disabled, and tapping the other item sets isChange and dismisses.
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

public class DlgSetTakenDate extends Dialog{

	public int viewDate = 0;
	public int pageType = 0;
	/**
	 * Becomes true only when an item is tapped; since the current item is disabled, a tap always
	 * switches viewDate.
	 */
	public boolean isChange = false;
	
	Context mContext;
	
	public DlgSetTakenDate( Context context, int type ) {
		super(context);
	
		mContext = context;
		viewDate = type;
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_set_takendate);
 	
		setCanceledOnTouchOutside(true);
		
		// Only 0 highlights the first item; any nonzero value highlights the second.
		if(viewDate == 0)
		{
	        ((TextView)findViewById(R.id.txtTakenDate2)).setTextColor(Color.parseColor("#ffffff"));
	        ((TextView)findViewById(R.id.txtTakenDate2)).setEnabled(true);
	        ((TextView)findViewById(R.id.txtTakenDate1)).setTextColor(Color.parseColor("#009ce1"));
	        ((TextView)findViewById(R.id.txtTakenDate1)).setEnabled(false);
		}
		else
		{
			((TextView)findViewById(R.id.txtTakenDate2)).setTextColor(Color.parseColor("#009ce1"));
			((TextView)findViewById(R.id.txtTakenDate2)).setEnabled(false);
	        ((TextView)findViewById(R.id.txtTakenDate1)).setTextColor(Color.parseColor("#ffffff"));
	        ((TextView)findViewById(R.id.txtTakenDate1)).setEnabled(true);
		}
		
		findViewById(R.id.txtTakenDate1).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				isChange = true;
				viewDate = 0;
				dismiss();		
			}
        });

        findViewById(R.id.txtTakenDate2).setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View arg0) 
			{
				isChange = true;
				viewDate = 1;
				dismiss();
			}
        });

	
    }


}
