package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

/**
 * Notice whose message is HTML; its links open in the browser.
 */
public class AlertHtmlDlg extends Dialog {
    Context mContext;
    String mStrMsg;

    public AlertHtmlDlg(Context context, String str) {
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
        setContentView(R.layout.dlg_alert);

        TextView txtMsg = (TextView)findViewById(R.id.txtMsg);
        txtMsg.setText(Html.fromHtml(mStrMsg));
        txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertHtmlDlg.this.dismiss();
            }
        });
    }
}
