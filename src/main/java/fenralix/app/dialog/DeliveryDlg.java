/*
 * Shows a message supplied by the caller, with a single confirm button that dismisses it. It keeps
 * no result flag. The back key and outside taps also close it, as Dialog does by default.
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

public class DeliveryDlg extends Dialog {
    Context mContext;
    String msg;

    public DeliveryDlg(Context context, String msg) {
        super(context);
        mContext = context;
        // Read once in onCreate, so changing it after the first show does not update the view.
        this.msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_delivery);

        ((TextView) findViewById(R.id.txtMsg)).setText(msg);

        findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeliveryDlg.this.dismiss();
            }
        });
    }
}
