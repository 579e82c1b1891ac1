/*
 * Confirms that an item was saved to the cart and offers three buttons. Each button writes a
 * result code into `mIsDirty` and closes the dialog. The caller reads that code after dismissal to
 * decide what to do next.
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

public class CartConfirmAdvancedDlg extends Dialog {

    /**
     * Result code read after dismissal: 0 for the cart button, 1 for adding the same kind and 2
     * for adding another kind. It stays 0 if the dialog is closed without any button.
     */
    public int mIsDirty = 0;

    String mStrAlarm;
    Context mContext;

    public CartConfirmAdvancedDlg(Context context, String strAlarm) {
        super(context);

        mContext = context;
        mStrAlarm = strAlarm;
        mStrAlarm = "장바구니에 저장되었습니다.";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_confirm_advanced_cart);

        TextView txtMsg = (TextView) findViewById(R.id.txtContent);
        // Shows the message stored by the constructor in `txtContent` of
        // `dlg_confirm_advanced_cart`.
        txtMsg.setText(mStrAlarm);

        findViewById(R.id.btnCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart button keeps code 0, which is the same as the default. The caller
                // therefore cannot tell it apart from closing the dialog another way.
                mIsDirty = 0;
                dismiss();
            }
        });

        findViewById(R.id.btnAddSame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = 1;   // 같은 종류 추가
                dismiss();
            }
        });

        findViewById(R.id.btnAddOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = 2;   // 다른 종류 추가
                dismiss();
            }
        });
    }
}
