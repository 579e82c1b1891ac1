package fenralix.app.dialog;

import android.content.Context;

/**
 * ConfirmDlg with the caller's labels on its confirm and cancel buttons.
 */
public class Confirm2Dlg extends ConfirmDlg {

    public Confirm2Dlg(Context context, String str, String yes, String no) {
        super(context, str);
        strYes = yes;
        strNo = no;
    }
}
