/*
 * Shows an error description in a dialog sized to 90% of a given width, with several ways to close
 * it. The confirm button, the close icon and the back key only dismiss. btnFixError sets mIsDirty
 * before dismissing, so the caller can tell which choice was made.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenralix.app.R;

public class UploadErrorDlg extends Dialog {
    Context mContext;
    int SCREEN_WIDTH;
    /**
     * Stays empty when the constructor gets a null description, so the text view is never given
     * null.
     */
    String m_nStrContent= "";
    public boolean mIsDirty = false;
    public UploadErrorDlg(Context context, String nStrErrorDesc, int nScreenSize) {
        super(context);
        mContext = context;
        if(nStrErrorDesc!= null){
            m_nStrContent=nStrErrorDesc;
        }
        SCREEN_WIDTH = nScreenSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_upload_error);
        ((TextView)findViewById(R.id.tvContent)).setText(m_nStrContent);
        LinearLayout liframe = (LinearLayout)findViewById(R.id.liFrame);
        LinearLayout.LayoutParams aLayoutParams = (LinearLayout.LayoutParams) liframe.getLayoutParams();
        // The width comes from the passed size rather than from measuring. For 1080 it becomes
        // (int)(1080 * 0.9f) = 972, used as a pixel width.
        aLayoutParams.width = (int)(SCREEN_WIDTH * 0.9f);
        liframe.setLayoutParams(aLayoutParams);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btnFixError).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = true;
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
