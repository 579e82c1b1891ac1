/*
 * Tells the user that the per-order product limit was exceeded, with a fixed HTML message, part of
 * it in red. The close icon and the confirm text both dismiss it. Only confirm sets mIsDirty, and
 * close resets it to false.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class CountExceedDlg extends Dialog {
    Context mContext;
    /**
     * The default stays in place if the back key closes the dialog, since
     * setCanceledOnTouchOutside blocks only outside taps.
     */
    public boolean mIsDirty = false;

    public CountExceedDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_count_exceed);

        setCanceledOnTouchOutside(false);

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set explicitly, so a dialog shown again after an earlier confirm reports a close
                // as false.
                mIsDirty = false;
                CountExceedDlg.this.dismiss();
            }
        });

        findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = true;
                CountExceedDlg.this.dismiss();
            }
        });

        ((TextView)findViewById(R.id.txtMsg)).setText(Html.fromHtml("<font color='#000000'>앱 주문당 선택가능한 상품수는 80개 입니다.<br></font>"
                +"<font color='#f43e3e'>(상품수량과 다름)<br></font>"
                +"<font color='#000000'>개수가 초과할 경우 주문을 나눠서 넣으신 후<br>고객센터를 통해 묶음배송을 문의해주세요.</font>"));
    }
}
