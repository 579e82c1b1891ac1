/*
 * Asks about downloading one font, showing in dlg_font_download_confirm the name and size from the
 * FontInfo given to the constructor. It starts nothing itself; the answer is left in mIsDirty for
 * the caller to read after dismissal.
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
import fenralix.app.data.FontInfo;

/**
 * Asks whether to download a font that is not on the device yet. mIsDirty becomes true only
 * through the confirm button; the caller then starts the download.
 */
public class FontDownloadConfirm extends Dialog {
    Context mContext;
    FontInfo mFontInfo;
    public boolean mIsDirty = false;

    public FontDownloadConfirm(Context context, FontInfo info) {
        super(context);
        mContext = context;
        // Has to be non-null, because onCreate reads its name and size without a check.
        mFontInfo = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_font_download_confirm);

        ((TextView)findViewById(R.id.txtFontName)).setText("'" + mFontInfo.name + "' 폰트를\n다운로드 합니다.");
        ((TextView)findViewById(R.id.txtFontSize)).setText("사이즈 - " + String.format("%.1f", mFontInfo.size) + "MB");

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
