/*
 * Shows a one-button notice in dlg_alert1 with a title and a message, both kept from the
 * constructor and written into txtTitle and txtMsg only after the layout is inflated in onCreate.
 * The confirm button only dismisses, and the class has no result field, so a caller learns of the
 * close only through Dialog's own listeners.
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

/**
 * Notice with a title line, a message and one confirm button.
 */
public class Alert1Dlg extends Dialog {
    Context mContext;
    String mStrTitle;
    String mStrMsg;

    public Alert1Dlg(Context context, String strTitle, String str) {
        super(context);
        mContext = context;
        mStrTitle = strTitle;
        mStrMsg = str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws; here it
        // removes the title bar so the layout draws the whole frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_alert1);

        ((TextView)findViewById(R.id.txtTitle)).setText(mStrTitle);
        ((TextView)findViewById(R.id.txtMsg)).setText(mStrMsg);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Alert1Dlg.this.dismiss();
            }
        });
    }
}
