/*
 * Shows the mask editing guide text in a title-less dialog with a transparent window. Both buttons
 * close it, but only btnNoShow raises mIsDirty, which the caller checks once the dialog is gone.
 */
package fenralix.app.mask;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

/**
 * Mask editing guide. mIsDirty is set by "다시 보지 않기"; the caller then stores
 * HELP_MASK_GUIDE = false.
 */
public class MaskGuideDlg extends Dialog {
    /**
     * Stays false when the dialog is closed with btnClose or the back key.
     */
    public boolean mIsDirty = false;

    public MaskGuideDlg(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the window background transparent so only the layout's own drawn area appears.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_info);

        ((TextView) findViewById(R.id.txtContent)).setText(R.string.mask_guide);

        findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = true;
                dismiss();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
