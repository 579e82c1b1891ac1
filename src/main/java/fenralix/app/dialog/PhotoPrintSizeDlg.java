/*
 * Lists print sizes as tappable rows, each pairing an inch label with the centimetre label at the
 * same index. The first tap stores a size code in mSelectedSize and closes the dialog. The code is
 * not always the row position, because the click listener moves A4 to the end. The caller reads
 * mSelectedSize after dismissal. It stays -1 when the close icon or the back key ends the dialog.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenralix.app.R;

public class PhotoPrintSizeDlg extends Dialog {

    Context mContext = null;

    public int mSelectedSize = -1;

    private LinearLayout mLayoutList = null;

    /**
     * Must be the same length as mSizeCmList, because initList walks this array and reads the
     * other at the same position.
     */
    public String[] mSizeInchList = {
            "3x4 inch",
            "3x5 inch",
            "D4",
            "4x6 inch",
            "5x7 inch",
            "6x8 inch",
            "8x10 inch",
            "A4",
            "10x14 inch",
            "11x14 inch",
            "12x17 inch",
    };

    public String[] mSizeCmList = {
            "8.9x10.2cm",
            "8.9x12.7cm",
            "10.2x13.6cm",
            "10.2x15.2cm",
            "12.7x17.8cm",
            "15.4x20.3cm",
            "20.3x25.4cm",
            "21x29.7cm",
            "25.4x35.6cm",
            "27.9x35.6cm",
            "30.5x43.1cm",
    };


    public PhotoPrintSizeDlg(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dlg_photo_print_size);

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        mLayoutList = (LinearLayout) findViewById(R.id.layoutList);

        initList();
    }

    private void initList() {
        // Clears any earlier rows, so running initList again does not duplicate the list.
        mLayoutList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (int i = 0; i < mSizeInchList.length; i++) {
            View item= inflater.inflate(R.layout.photo_print_size_item, null);

            TextView txtInch = (TextView)item.findViewById(R.id.txtInch);
            txtInch.setText(mSizeInchList[i]);

            TextView txtCm = (TextView)item.findViewById(R.id.txtCm);
            txtCm.setText(mSizeCmList[i]);

            // Copied into a final local so that each listener keeps its own row position.
            final int index = i;
            item.findViewById(R.id.layoutBody).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nIndex = index;
                    // Rows 0 to 6 keep their position, row 7 (A4) becomes 10, and rows 8 to 10
                    // each shift down by one. For example, tapping row 9 stores 8, and tapping A4
                    // stores 10.
                    if(index > 7) {
                        nIndex--;
                    } else if(nIndex == 7) {
                        nIndex = 10;
                    }
                    mSelectedSize = nIndex;
                    dismiss();
                }
            });

            mLayoutList.addView(item);
        }
    }
}
