/*
 * Offers four sort options and stores a sort code in `mSortType` when one is tapped, then closes.
 * `mSortType` stays −1 if the dialog is closed without a pick, which callers can use to detect
 * that case.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fenralix.app.R;

public class SortTypeDlg extends Dialog {

    Context mContext;
    public int mSortType = -1;

    public SortTypeDlg(Context context) {
        super(context);
        mContext = context;

    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_sort_type);

        // The first and third options map to 0, and the second and fourth to 1. The final else
        // only catches `txtSortType4`, the only other view given this listener.
        View.OnClickListener lsn = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( view.getId() == R.id.txtSortType1) {
                    mSortType = 0;
                } else if (view.getId() == R.id.txtSortType2) {
                    mSortType = 1;
                } else if (view.getId() == R.id.txtSortType3) {
                    mSortType = 0;
                } else {
                    mSortType = 1;
                }

                dismiss();
            }
        };

        findViewById(R.id.txtSortType1).setOnClickListener(lsn);
        findViewById(R.id.txtSortType2).setOnClickListener(lsn);
        findViewById(R.id.txtSortType3).setOnClickListener(lsn);
        findViewById(R.id.txtSortType4).setOnClickListener(lsn);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

}
