/*
 * Shows a notice image and a confirm image sized from the screen width. Tapping the confirm image
 * stores permission_alarm as true in the private "fenralix_photo" preferences and closes the
 * dialog.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fenralix.app.R;
import fenralix.app.utils.Utils;

public class PermissionDlg extends Dialog {
	
	Context mContext;
	
	public PermissionDlg(Context context) {
		super(context);
		
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.dlg_permission);
		
		// The margin is 200 raw pixels, not dp, so it is a larger share of the screen on
		// low-density devices.
		int nWidth = Utils.getScreenWidth(mContext) - 200;
		
		ImageView imageAlarm = (ImageView)findViewById(R.id.imageAlarm);
		LinearLayout.LayoutParams lpAlarm = (LinearLayout.LayoutParams)imageAlarm.getLayoutParams();
		lpAlarm.width = nWidth;
		// Keeps the image's 512:562 proportions, e.g. 880px wide gives 880 * 562 / 512 = 965px
		// high.
		lpAlarm.height = nWidth * 562 / 512;
		imageAlarm.setLayoutParams(lpAlarm);
		
		ImageView imageConfirm = (ImageView)findViewById(R.id.imageConfirm);
		LinearLayout.LayoutParams lpConfirm = (LinearLayout.LayoutParams)imageConfirm.getLayoutParams();
		lpConfirm.width = nWidth;
		// Same width with a 512:71 ratio, e.g. 880px wide gives 122px high.
		lpConfirm.height = nWidth * 71 / 512;
		imageConfirm.setLayoutParams(lpConfirm);
		
		findViewById(R.id.imageConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferences.Editor ed;
				SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo",Context.MODE_PRIVATE);
				ed = pref.edit();
				ed.putBoolean("permission_alarm", true);
				// commit writes the preference synchronously before the dialog closes.
				ed.commit();
				
				dismiss();
			}
		});
	}
	    	
}
