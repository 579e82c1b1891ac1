/*
 * Non-cancelable guide dialog for the photobook text writing feature, built like the text box
 * guide but with its own layout and preference flag. One button records the flag in the
 * "fenralix_photo" preferences and closes. The close image only dismisses the dialog.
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

public class DlgInputTextGuide extends Dialog {

	Context mContext;
	public boolean mIsDirty = false;
	public int type;

	public DlgInputTextGuide(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_input_text_guide);

		// Back presses are ignored, so the user closes the guide through one of the two buttons
		// below.
		setCancelable(false);


        findViewById(R.id.btnAgainShow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Setting HELP_WRITETEXT1 to false in "fenralix_photo" records the choice not to
                // show this guide again. The key is distinct from the text box guide's
                // HELP_WRITETEXT2.
                editor.putBoolean("HELP_WRITETEXT1", false);
                // commit writes synchronously before the dismiss below, and its success result is
                // not checked.
                editor.commit();

                // Inside the anonymous listener, the qualified this refers to the dialog rather
                // than the listener object.
                DlgInputTextGuide.this.dismiss();
            }
        });

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DlgInputTextGuide.this.dismiss();
            }
        });
	}

}
