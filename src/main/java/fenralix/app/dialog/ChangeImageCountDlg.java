/*
 * Asks, with fixed text in the shared dlg_confirm layout, whether to pick photos for empty frames,
 * and relabels the confirm button. The answer lives only in mIsDirty. The confirm button therefore
 * just dismisses and leaves the default false, which callers treat as "go ahead".
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fenralix.app.R;

/**
 * Shown when frames are still without photos. Callers open the photo picker when it closes with
 * mIsDirty false; only the cancel button sets it, and the back key is off.
 */
public class ChangeImageCountDlg extends Dialog {
    Context mContext;
    public boolean mIsDirty = false;

    public ChangeImageCountDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setCancelable(false) blocks the back key and also touch-outside, so the two buttons are
        // the user's only ways to close it and mIsDirty reflects an actual choice.
        setCancelable(false);
        setContentView(R.layout.dlg_confirm);

        ((TextView)findViewById(R.id.txtContent)).setText("빈 사진틀이 있습니다.\n사진을 선택하시겠습니까?");
        ((Button)findViewById(R.id.btnConfirm)).setText("사진 선택");

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChangeImageCountDlg.this.dismiss();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before dismiss(), so it is in place when the dismiss listener
                // runs.
                mIsDirty = true;
                ChangeImageCountDlg.this.dismiss();
            }
        });
    }
}
