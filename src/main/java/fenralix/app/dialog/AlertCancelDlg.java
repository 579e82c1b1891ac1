package fenralix.app.dialog;

import android.content.Context;
import android.os.Bundle;

/**
 * Notice that, unlike AlertDlg, also closes on a touch outside it.
 */
public class AlertCancelDlg extends AlertDlg {
    public AlertCancelDlg(Context context, String str) {
        super(context, str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
    }
}
