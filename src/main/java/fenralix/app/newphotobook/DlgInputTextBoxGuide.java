/*
 * Non-cancelable guide dialog for the photobook text box feature. The btnAgainShow button stores
 * HELP_WRITETEXT2 as false in the private "fenralix_photo" preferences and then closes the dialog.
 * The close image only dismisses it and leaves the stored flag unchanged.
 */
package fenralix.app.newphotobook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;

/**
 * DESC : 사진책 글씨넣기 user guide
 *
 */

public class DlgInputTextBoxGuide extends Dialog {

	Context mContext;
	public boolean mIsDirty = false;
	public int type;

	public DlgInputTextBoxGuide(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_input_text_box_guide);

		// With cancel disabled, the back key does not close the dialog, so the two buttons wired
		// below are how the user leaves it.
		setCancelable(false);

        findViewById(R.id.btnAgainShow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("HELP_WRITETEXT2", false);
                // commit writes synchronously and returns a success flag, which is not checked
                // here before the dialog closes.
                editor.commit();

                dismiss();
            }
        });

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}

}
