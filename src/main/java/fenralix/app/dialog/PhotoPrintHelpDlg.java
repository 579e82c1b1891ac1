/*
 * Shows one of five print-help images in an untitled dialog with a transparent window background,
 * and records whether the user confirmed. The caller sets mHelpCount before the dialog is shown,
 * because onCreate reads it only once, through setView. After dismissal the caller reads mIsDirty:
 * only the confirm button sets it, so it stays false after cancel or back.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import fenralix.app.R;

public class PhotoPrintHelpDlg extends Dialog {

    Context mContext = null;

    ImageButton btnClose;
    Button btnConfirm;
    Button btnCancel;

    public boolean mIsDirty = false;
    /**
     * Chooses the help image, from 1 to 5. Any other value leaves the ImageView with whatever the
     * layout gives it. A change made after onCreate has no effect unless setView runs again.
     */
    public int mHelpCount = 1;

    ImageView imgView = null;

    public PhotoPrintHelpDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dlg_print_help);
        // A touch outside the dialog does not dismiss it, so only the buttons or the back key
        // close it.
        setCanceledOnTouchOutside(false);

        imgView = (ImageView) findViewById(R.id.imgHelp);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        setView();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDirty = true;
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    void setView() {
        switch (mHelpCount) {
            case 1:
                imgView.setImageResource(R.drawable.printhelp01);
                break;
            case 2:
                imgView.setImageResource(R.drawable.printhelp02);
                break;
            case 3:
                imgView.setImageResource(R.drawable.printhelp03);
                break;
            case 4:
                imgView.setImageResource(R.drawable.printhelp04);
                break;
            case 5:
                imgView.setImageResource(R.drawable.printhelp05);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
