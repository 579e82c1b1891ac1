/*
 * Shows fixed cart-usage text in the shared dlg_info layout with two buttons. Unlike the other
 * info dialogs, it writes the opt-out preference itself instead of handing a flag back to the
 * caller, and it has no result field.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

/**
 * Cart help. "Don't show again" stores HELP_CART = false in "fenralix_photo", the key CartActivity
 * reads before showing it.
 */
public class CartHelpDlg extends Dialog {
    Context mContext;

    public CartHelpDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Nothing here disables cancelling, so any close other than btnNoShow, including the back
        // key, leaves the preference unchanged.
        setContentView(R.layout.dlg_info);

        ((TextView)findViewById(R.id.txtContent)).setText("장바구니 이용 안내\n\n"
                + "- 주문할 상품을 체크한 후 선택주문을 누르세요.\n"
                + "- 전체주문은 장바구니의 모든 상품을 주문합니다.\n"
                + "- 체크한 상품은 삭제 버튼으로 지울 수 있습니다.\n"
                + "- 상품별 수량은 각 상품에서 변경할 수 있습니다.");

        findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE).edit();
                edit.putBoolean("HELP_CART", false);
                // commit() writes synchronously before dismiss(), so the stored value is already
                // on disk when the caller reacts to the close.
                edit.commit();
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
