/*
 * Shows a modal dialog with a title, a message and up to three buttons, and records in public
 * flags which button closed it. The constructor only stores the texts, and onCreate builds the
 * view from them. Confirm sets mIsDirty, the optional no-show button sets mIsNoShow, and cancel
 * sets neither. Outside taps and the back key do not close it, so one of the buttons has to be
 * pressed.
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

public class Confirm3Dlg extends Dialog {
    Context mContext;
    String mStrTitle;
    String mStrContent;
    String strYes = "";
    String strNo = "";
    /**
     * True only after the confirm button closed the dialog; cancel leaves it false.
     */
    public boolean mIsDirty = false;
    public boolean mIsNoShow = false;

    /**
     * Picks VISIBLE or INVISIBLE for the no-show button; INVISIBLE still keeps its space in the
     * layout.
     */
    boolean visibleNoShow = false;
    public Confirm3Dlg(Context context, String strTitle, String strContent, String strYES, String strNO, boolean visible) {
        super(context);

        mContext = context;
        mStrTitle = strTitle;
        mStrContent = strContent;
        strYes = strYES;
        strNo = strNO;
        visibleNoShow = visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_confirm);
        setCanceledOnTouchOutside(false);

        ((Button) findViewById(R.id.btnCancel)).setBackgroundResource(R.drawable.btn_black);

        if(visibleNoShow) ((TextView) findViewById(R.id.btnNoShow)).setVisibility(View.VISIBLE);
        else ((TextView) findViewById(R.id.btnNoShow)).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.txtContent1)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtContent)).setText(mStrTitle);
        ((TextView) findViewById(R.id.txtContent1)).setText(mStrContent);

        // When either label is null or empty the dialog becomes a one-button notice: confirm is
        // removed and cancel takes whichever label was given. For example ("OK", "") shows a
        // single cancel button reading OK, and with both empty cancel keeps its layout text.
        if (strYes ==null || strNo == null || strYes.equals("") || strNo.equals("")) {
            // 안내창
            findViewById(R.id.btnConfirm).setVisibility(View.GONE);

            if (strYes != null && !strYes.equals("")) ((Button) findViewById(R.id.btnCancel)).setText(strYes);
            if (strNo != null && !strNo.equals("")) ((Button) findViewById(R.id.btnCancel)).setText(strNo);
        }else{
            ((Button) findViewById(R.id.btnConfirm)).setText(strYes);
            ((Button) findViewById(R.id.btnCancel)).setText(strNo);
        }

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = true;
                Confirm3Dlg.this.dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Confirm3Dlg.this.dismiss();
            }
        });

        // no show
        findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsNoShow = true;
                Confirm3Dlg.this.dismiss();
            }
        });
    }

    /**
     * The empty body keeps the back key from closing the dialog.
     */
    public void onBackPressed() {
        return;
    }
}
