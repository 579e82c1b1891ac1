/*
 * Lets the user choose one of two paper types, shown as two rows with radio-style images, and
 * returns the choice in paperType. The constructor's paper value sets which row is highlighted at
 * first. Tapping a row writes 0 or 1 and closes the dialog at once. The close text dismisses it
 * without changing the value.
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

public class PhotocardOptionDlg extends Dialog {

    Context mContext = null;

    /**
     * 0 selects the first row and any other value selects the second. The row listeners only ever
     * write 0 or 1.
     */
    public int paperType = 0;


    public PhotocardOptionDlg () {
        super(null);
    }

    public PhotocardOptionDlg(Context context, int paper) {
        super(context);
        this.mContext = context;
        this.paperType = paper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dlg_photocard_option);

        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.layoutType1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                paperType = 0;
                dismiss();
            }
        });
        findViewById(R.id.layoutType2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                paperType = 1;
                dismiss();
            }
        });

        // The highlight follows the value passed in, not a tap. The chosen row gets the on image
        // and the first text color, and the other row gets the off image and the second color. Any
        // nonzero value, not only 1, marks the second row.
        if (paperType == 0) {
            ((ImageView) findViewById(R.id.imageType1)).setImageResource(R.drawable.radio_btn_on);
            ((ImageView) findViewById(R.id.imageType2)).setImageResource(R.drawable.radio_btn_off);
            ((TextView) findViewById(R.id.txtType1)).setTextColor(Color.parseColor("#E2572A"));
            ((TextView) findViewById(R.id.txtType2)).setTextColor(Color.parseColor("#848484"));
        } else {
            ((ImageView) findViewById(R.id.imageType2)).setImageResource(R.drawable.radio_btn_on);
            ((ImageView) findViewById(R.id.imageType1)).setImageResource(R.drawable.radio_btn_off);
            ((TextView) findViewById(R.id.txtType2)).setTextColor(Color.parseColor("#E2572A"));
            ((TextView) findViewById(R.id.txtType1)).setTextColor(Color.parseColor("#848484"));
        }
    }
}
