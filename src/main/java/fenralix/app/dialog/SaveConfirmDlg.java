package fenralix.app.dialog;

import android.content.Context;

/**
 * Asks before leaving unsaved edits; mIsDirty is true when the user agrees to leave.
 */
public class SaveConfirmDlg extends ConfirmDlg {

    public SaveConfirmDlg(Context context, String str) {
        super(context, str);
        strYes = "예";
        strNo = "아니오";
    }
}
