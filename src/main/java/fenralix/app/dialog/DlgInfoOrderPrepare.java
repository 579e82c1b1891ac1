/*
 * Shows a fixed notice in dlg_info that an order is in preparation, with a close button and an
 * opt-out button. The dialog writes no preference itself, unlike the cart help dialog; it only
 * reports the opt-out through its public flag.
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
 * Notice that an order is being prepared. mIsDirty becomes true through "don't show again"; the
 * caller then stores pref_info_order_prepare = false.
 */
public class DlgInfoOrderPrepare extends Dialog {
    Context mContext;
    /**
     * False after close, the back key or any other dismissal. Nothing resets it, so a reused
     * instance keeps true from an earlier opt-out.
     */
    public boolean mIsDirty = false;

    public DlgInfoOrderPrepare(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_info);

        ((TextView)findViewById(R.id.txtContent)).setText("주문하신 상품이 제작 준비중입니다.\n\n"
                + "제작이 시작된 후에는 주문 취소 및 변경이 어려우니\n문의하실 내용은 서둘러 남겨주세요.");

        findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before dismiss(), so the caller's dismiss listener sees it.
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
