/*
 * Dialog for choosing 24 or 40 pages. The constructor seeds both the current and the result value
 * with the passed count. onCreate shows the current option in green and disables it, and tapping
 * the other option stores its count and dismisses. Callers compare mNewSetValue with the count
 * they passed in.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class DlgSetPageCount extends Dialog implements View.OnClickListener{

	public int mNewSetValue = 24;
	private int mIsSet = 24;
	Context mContext;
	
	public DlgSetPageCount( Context context, int pageCount ) {
		super(context);
	
		mContext = context;
		mIsSet = pageCount;
		// A cancel or an outside touch leaves this equal to the passed count.
		mNewSetValue = pageCount;
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCanceledOnTouchOutside(true);

        setContentView(R.layout.dlg_set_pagecount);
 	
		// Only exactly 24 highlights the first option; any other count, e.g. 40 or 30, highlights
		// the second.
		if(mIsSet == 24){
			((TextView)findViewById(R.id.txtPageCount1)).setTextColor(Color.parseColor("#38bb38"));
			((TextView)findViewById(R.id.txtPageCount1)).setEnabled(false);
			((TextView)findViewById(R.id.txtPageCount2)).setTextColor(Color.parseColor("#afafaf"));
			((TextView)findViewById(R.id.txtPageCount2)).setEnabled(true);
		}
		else{
			((TextView)findViewById(R.id.txtPageCount2)).setTextColor(Color.parseColor("#38bb38"));
			((TextView)findViewById(R.id.txtPageCount2)).setEnabled(false);
			((TextView)findViewById(R.id.txtPageCount1)).setTextColor(Color.parseColor("#afafaf"));
			((TextView)findViewById(R.id.txtPageCount1)).setEnabled(true);
		}

		findViewById(R.id.txtPageCount1).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				mNewSetValue = 24;
				dismiss();
			}
		});

        findViewById(R.id.txtPageCount2).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				mNewSetValue = 40;
				dismiss();
			}
        });

	
    }


	@Override
	public void onClick(View arg0) {
		Log.e("DlgSetPageCount", "OnClick Listener");
	}
    

}
