/*
 * Base two-button question dialog in dlg_confirm. The text comes from the constructor and the
 * button labels from strYes and strNo, which subclasses assign in their constructors. The confirm
 * button raises mIsDirty. Cancel leaves it false, and so does the back key, since only
 * touch-outside is disabled.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fenralix.app.R;

/**
 * Confirm/cancel dialog. mIsDirty becomes true only through the confirm button; callers read it
 * after dismissal.
 */
public class ConfirmDlg extends Dialog {
    Context mContext;
    String mStrContent;
    /**
     * Package-visible so that subclasses such as Confirm2Dlg and SaveConfirmDlg can set the
     * labels. They have to be set before the first show(), because onCreate reads them only once.
     */
    String strYes = "";
    String strNo = "";
    public boolean mIsDirty = false;

    public ConfirmDlg(Context context, String str) {
        super(context);
        mContext = context;
        mStrContent = str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_confirm);

        ((TextView)findViewById(R.id.txtContent)).setText(mStrContent);
        // An empty label keeps the text from the layout.
        if (strYes != null && !strYes.equals("")) ((Button)findViewById(R.id.btnConfirm)).setText(strYes);
        if (strNo != null && !strNo.equals("")) ((Button)findViewById(R.id.btnCancel)).setText(strNo);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before dismiss(), so a dismiss listener that reads the field
                // sees the answer.
                mIsDirty = true;
                ConfirmDlg.this.dismiss();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConfirmDlg.this.dismiss();
            }
        });
    }
}
