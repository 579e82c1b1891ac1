/*
 * Shows a message with OK and cancel buttons whose labels are passed to the constructor. OK sets
 * mIsDirty before dismissing, and cancel leaves it false.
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

public class Confirm5Dlg extends Dialog {
    Context mContext;
    private String mContent;
    /**
     * Also stays false when the back key dismisses, since only the OK handler sets it.
     */
    public boolean mIsDirty = false;

    private String mYesMsg;
    private String mNoMsg;

    public Confirm5Dlg(Context context, String str, String yes, String no) {
        super(context);
        mContext = context;
        mContent = str;
        // yes labels the OK button and no labels cancel; onCreate applies both with no empty
        // check, so an empty string replaces the layout text with a blank.
        mYesMsg = yes;
        mNoMsg = no;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_confirm5);

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Confirm5Dlg.this.dismiss();
            }
        });
        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = true;
                Confirm5Dlg.this.dismiss();
            }
        });

        ((TextView)findViewById(R.id.txtMsg)).setText(mContent);
        ((TextView)findViewById(R.id.txtCancel)).setText(mNoMsg);
        ((TextView)findViewById(R.id.txtOk)).setText(mYesMsg);

    }
}
