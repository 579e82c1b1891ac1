/*
 * Shows a full-window loading dialog that cannot be cancelled, and starts its frame animation each
 * time show() is called.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import fenralix.app.R;

public class WaitingDlg extends Dialog {
	Context mContext = null;

	public WaitingDlg(Context context) {
        super(context, R.style.NpTheme_Light);
        mContext = context;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	public void show() throws WindowManager.BadTokenException {
		// super.show() runs onCreate on the first show, so the content view exists before
		// findViewById; a lookup before this point would find nothing.
		super.show();
        ImageView anim = (ImageView)findViewById(R.id.imgLoading);
        anim.setImageResource(R.drawable.progress_waiting);
        AnimationDrawable animDrawable = (AnimationDrawable) anim.getDrawable();
        animDrawable.start();
	}
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_waiting);
        // The back key and outside taps do not close it; only dismiss() does.
        setCancelable(false);
    }
    
}
