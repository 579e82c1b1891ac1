/*
 * Lets the user choose between two options, deletion and undeletion, stored as 1 or 0 in
 * `mCurStatus`. Each tap updates `mCurStatus` and calls `setOption` to repaint the icons and text
 * colours. OK sets `mIsDirty` before dismissal, while Cancel only dismisses.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import fenralix.app.R;

public class CartSettingDlg extends Dialog {

    public boolean mIsDirty = false;

    Context mContext;

    /**
     * 1 selects the deletion option, and any other value is painted as the undeletion option. Taps
     * change it while the dialog is open even if the user later cancels, so callers must check
     * `mIsDirty` before using it.
     */
    public int mCurStatus;

    public CartSettingDlg(Context context, int curStatus) {
        super(context);

        mContext = context;
        mCurStatus = curStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_cart_setting);

        findViewById(R.id.layoutDeletion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurStatus = 1;
                setOption();
            }
        });

        findViewById(R.id.layoutUndeletion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurStatus = 0;
                setOption();
            }
        });

        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = true;
                dismiss();
            }
        });

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Paints the initial state from the constructor value before the user taps anything.
        setOption();
    }

    /**
     * Only the value 1 is tested, so any status other than 1 highlights the undeletion side. It
     * looks the views up on every call, so it must run only after `setContentView`.
     */
    private void setOption() {
        if(mCurStatus == 1) {
            ((ImageView) findViewById(R.id.imageDeletion)).setImageResource(R.drawable.icon_option_on);
            ((ImageView) findViewById(R.id.imageUndeletion)).setImageResource(R.drawable.icon_option_off);

            ((TextView) findViewById(R.id.txtDeletion)).setTextColor(Color.parseColor("#F04124"));
            ((TextView) findViewById(R.id.txtUndeletion)).setTextColor(Color.parseColor("#999999"));
        }
        else {
            ((ImageView) findViewById(R.id.imageDeletion)).setImageResource(R.drawable.icon_option_off);
            ((ImageView) findViewById(R.id.imageUndeletion)).setImageResource(R.drawable.icon_option_on);

            ((TextView) findViewById(R.id.txtDeletion)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.txtUndeletion)).setTextColor(Color.parseColor("#F04124"));
        }
    }
}
