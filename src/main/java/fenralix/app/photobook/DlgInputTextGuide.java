/*
 * Shows a help dialog for text entry that either closes for now or records that it should not be
 * shown again.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;

public class DlgInputTextGuide extends Dialog{
	Context mContext;
	public boolean mIsDirty = false;
	
	public int type = 0; 
	
	public DlgInputTextGuide(Context context) {
		super(context);
		mContext = context;
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dlg_input_text_guide);
		// Back presses don't close it, so one of the two buttons below must be tapped.
		setCancelable(false);
		
		findViewById(R.id.btnAgainShow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting HELP_WRITETEXT1 to false in "fenralix_photo" stops the guide being shown
				// again. commit writes synchronously before the dialog closes.
				SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("HELP_WRITETEXT1", false);
				edit.commit();
				dismiss();
				
			}
		});
		
		// Closing here leaves HELP_WRITETEXT1 untouched, so the guide can still appear again.
		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
