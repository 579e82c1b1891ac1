/*
 * Offers two choices in dlg_cart_confirm after a cart save. One button records the choice in
 * mIsDirty and dismisses; the other only dismisses. The result is held in a public field, so it
 * has meaning only once the dialog has closed.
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
 * Shown after a cart save. mIsDirty becomes true only through the cart button, and the caller
 * then opens the cart; closing keeps the user on the screen.
 */
public class CartConfirmDlg extends Dialog {
    Context mContext;
    String mStrMsg;
    /**
     * Only touch-outside is disabled, so a back-key close also leaves this false, the same as
     * btnClose.
     */
    public boolean mIsDirty = false;

    public CartConfirmDlg(Context context, String str) {
        super(context);
        mContext = context;
        mStrMsg = str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_cart_confirm);

        ((TextView)findViewById(R.id.txtMsg)).setText(mStrMsg);
        findViewById(R.id.btnCart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before dismiss(), so it is already in place whenever the dismiss
                // listener runs.
                mIsDirty = true;
                CartConfirmDlg.this.dismiss();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CartConfirmDlg.this.dismiss();
            }
        });
    }
}
