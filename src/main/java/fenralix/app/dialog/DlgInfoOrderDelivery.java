/*
 * Shows a fixed shipping notice in dlg_info and makes btnGoDetail visible, which the other dialogs
 * sharing dlg_info do not do. Each of the three buttons stores its own code in mIsDirty and then
 * dismisses. One dismiss listener on the caller's side can therefore branch on the value.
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
 * Notice that an order has been shipped. The caller reads mIsDirty after dismissal: 1 for "don't
 * show again", 2 for the order detail button, 0 for close.
 */
public class DlgInfoOrderDelivery extends Dialog {
    Context mContext;
    /**
     * Any close that does not come through a button, such as the back key, leaves this at 0, the
     * same as btnClose.
     */
    public int mIsDirty = 0;

    public DlgInfoOrderDelivery(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_info);

        ((TextView)findViewById(R.id.txtContent)).setText("주문하신 상품이 발송되었습니다.\n\n"
                + "배송 정보는 주문상세에서 확인하실 수 있습니다.");
        findViewById(R.id.btnGoDetail).setVisibility(View.VISIBLE);

        findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = 1;
                dismiss();
            }
        });
        findViewById(R.id.btnGoDetail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = 2;
                dismiss();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset explicitly, so close reports 0 even if the field was changed before the
                // dialog was shown.
                mIsDirty = 0;
                dismiss();
            }
        });
    }
}
