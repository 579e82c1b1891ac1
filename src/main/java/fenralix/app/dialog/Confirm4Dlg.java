/*
 * Shows a message with cancel and OK buttons; OK sets mIsDirty before dismissing, while cancel
 * only dismisses. Button labels come from the public fields strCancel and strOk, which onCreate
 * reads once.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class Confirm4Dlg extends Dialog {
    Context mContext;
    private String mContent;
    public boolean mIsDirty = false;
    /**
     * Assign before the dialog is first shown, because onCreate reads it only then; an empty value
     * keeps the layout's own label.
     */
    public String strCancel="";
    public String strOk="";

    public Confirm4Dlg(Context context, String str) {
        super(context);
        mContext = context;
        mContent = str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside taps are blocked; the back key is not overridden, so it dismisses with
        // mIsDirty still false.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_confirm4);

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Confirm4Dlg.this.dismiss();
            }
        });
        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = true;
                Confirm4Dlg.this.dismiss();
            }
        });
        ((TextView)findViewById(R.id.txtMsg)).setText(mContent);

        if (!strCancel.isEmpty())   ((TextView)findViewById(R.id.txtCancel)).setText(strCancel);
        if (!strOk.isEmpty())       ((TextView)findViewById(R.id.txtOk)).setText(strOk);
    }
}
