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
 * Tells that a photo frame is still empty; the caller moves to that page on dismissal.
 */
public class EmptyFrameDlg extends Dialog {
    Context mContext;

    public EmptyFrameDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_alert);

        ((TextView)findViewById(R.id.txtMsg)).setText("빈 사진틀이 있습니다.\n사진을 모두 채워주세요.");
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EmptyFrameDlg.this.dismiss();
            }
        });
    }
}
