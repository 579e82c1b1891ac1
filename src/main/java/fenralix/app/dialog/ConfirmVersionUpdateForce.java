/*
 * Shows an update notice with one update button, sized to 90 percent of the screen width given to
 * the constructor. Pressing update sets mIsDirty before dismissing. The back key dismisses with
 * the flag still false, so the flag tells the two ways out apart.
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

public class ConfirmVersionUpdateForce extends Dialog {
    Context mContext;
    String m_nStrContent = "";
    public boolean mIsDirty = false;
    int SCREEN_WIDTH;

    public ConfirmVersionUpdateForce(Context context, String str, int screen_w) {
        super(context);
        mContext = context;
        // A null message keeps the empty default, so setText always receives a string.
        if(str != null) m_nStrContent = str;
        SCREEN_WIDTH = screen_w;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_version_update_force);
        ((TextView)findViewById(R.id.tvContent)).setText(m_nStrContent);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.liFrame);
        // The cast holds only if liFrame's parent is a LinearLayout, since that parent decides the
        // params type.
        LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        // Pixel width from the passed screen width, truncated by the int cast; 1080 gives 972.
        linearParam.width = (int)(SCREEN_WIDTH * 0.9f);
        linearLayout.setLayoutParams(linearParam);


        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsDirty = true;
                ConfirmVersionUpdateForce.this.dismiss();
            }
        });
    }

    public void onBackPressed() {
        dismiss();
    }
}
