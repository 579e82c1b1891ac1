/*
 * Shows a guide with two buttons. Confirm stores pref_key_trans_photo_card_guide as true and
 * closes the dialog. Close just dismisses it without writing anything.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;

public class TransPhotoCardGuideDlg extends Dialog {
    public boolean mIsDirty = false;
    Context mContext;

    public TransPhotoCardGuideDlg(Context context) {
        super(context);
        // Kept for the preference lookup on confirm, since getSharedPreferences needs a Context.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_trans_photo_card_guide);

        findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored in the "fenralix_photo" preferences in private mode.
                // commit() writes it synchronously before the dialog closes.
                SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                // A later confirm writes true again, so the key keeps the value true.
                prefsEdit.putBoolean("pref_key_trans_photo_card_guide", true);
                prefsEdit.commit();

                dismiss();
            }
        });
        // Dismissing here leaves any stored flag as it was; the value is neither set nor cleared.
        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
