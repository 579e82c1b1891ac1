/*
 * Lets the user pick a copy count from 1 to 10 through a nested `SelStartMonthDlg` list picker. A
 * tap on `txtCount` opens the picker with the current choice preselected. When the picker closes
 * with a selection, the count and its label are updated. OK sets `mIsDirty` so the caller uses
 * `mCount`, and Cancel leaves it false.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class CartCopyMultiDlg extends Dialog {

    public boolean mIsDirty = false;

    Context mContext;
    /**
     * Picker entries. Entry index plus one equals the shown number, which is what lets `mCount`
     * and the picker index convert by adding or subtracting 1.
     */
    public String[] mCountList = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

    public int mCount = 1;

    public CartCopyMultiDlg(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_cart_multi_copy);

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

        findViewById(R.id.txtCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker takes a zero-based index, so count 4 preselects index 3.
                SelStartMonthDlg selStartMonthDlg = new SelStartMonthDlg(mContext, mCountList, mCount -1);
                selStartMonthDlg.title = "복사횟수";
                selStartMonthDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelStartMonthDlg dlg = (SelStartMonthDlg)dialog;
                        // The count changes only when the picker reports a selection. For example,
                        // picking the fourth entry gives `mSelMonth` 3 and `mCount` 4.
                        if(dlg.mIsDirty) {
                            mCount = dlg.mSelMonth + 1;

                            TextView textView = (TextView) findViewById(R.id.txtCount);
                            textView.setText(String.valueOf(mCount));
                        }
                    }
                });
                selStartMonthDlg.show();
            }
        });

        // Shows the starting count, which is 1 unless `mCount` was changed before `show`.
        TextView textView = (TextView) findViewById(R.id.txtCount);
        textView.setText(String.valueOf(mCount));
    }
}
