/*
 * Shows fixed frame-editing guide text in the shared dlg_info layout, with a close button and an
 * opt-out button. Only the opt-out changes mIsDirty, and the dialog writes no preference of its
 * own.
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
 * Frame editing guide. mIsDirty becomes true through "don't show again"; the caller then stores
 * HELP_FRMAE_GUIDE = false.
 */
public class FrameGuideDlg extends Dialog {
    Context mContext;
    /**
     * Stays false after close, the back key or any dismissal other than btnNoShow. It is never
     * reset, so read it per instance, after dismissal.
     */
    public boolean mIsDirty = false;

    public FrameGuideDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_info);

        ((TextView)findViewById(R.id.txtContent)).setText("액자 편집 안내\n\n"
                + "- 사진을 두 손가락으로 늘리거나 줄이고, 끌어서 위치를 맞춰주세요.\n"
                + "- 액자 가장자리는 제작 시 가려질 수 있으니 중요한 부분은 안쪽에 두세요.");

        findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Assigned before dismiss(), so the value is in place by the time the dismiss
                // listener runs.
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
