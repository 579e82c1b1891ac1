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
 * Tells that the product cannot be saved while a photo frame is empty.
 */
public class EmptyFrame1Dlg extends Dialog {
    Context mContext;

    public EmptyFrame1Dlg(Context context) {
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

        ((TextView)findViewById(R.id.txtMsg)).setText("빈 사진틀이 있으면 저장할 수 없습니다.\n사진을 모두 채운 후 다시 저장해 주세요.");
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EmptyFrame1Dlg.this.dismiss();
            }
        });
    }
}
