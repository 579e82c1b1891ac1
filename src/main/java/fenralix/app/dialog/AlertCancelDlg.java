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
 * Notice that, unlike AlertDlg, also closes on a touch outside it.
 */
public class AlertCancelDlg extends Dialog {
    Context mContext;
    String mStrMsg;

    public AlertCancelDlg(Context context, String str) {
        super(context);
        mContext = context;
        mStrMsg = str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_alert);

        ((TextView)findViewById(R.id.txtMsg)).setText(mStrMsg);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertCancelDlg.this.dismiss();
            }
        });
    }
}
