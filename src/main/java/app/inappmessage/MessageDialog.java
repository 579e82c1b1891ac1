package app.inappmessage;

import android.app.Activity;
import android.app.Dialog;

/**
 * The dialog an in-app message is shown in, owned by the activity it appears over.
 */
public class MessageDialog extends Dialog {
    public MessageDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
    }

    public MessageDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }
}
