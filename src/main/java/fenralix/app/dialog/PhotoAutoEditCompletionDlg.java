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
 * Tells that the photo auto edit has finished.
 */
public class PhotoAutoEditCompletionDlg extends Dialog {
    Context mContext;

    public PhotoAutoEditCompletionDlg(Context context) {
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

        ((TextView)findViewById(R.id.txtMsg)).setText("사진 자동편집이 완료되었습니다.\n편집된 사진을 확인해 주세요.");
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoAutoEditCompletionDlg.this.dismiss();
            }
        });
    }
}
