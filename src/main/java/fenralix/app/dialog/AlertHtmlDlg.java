/*
 * Lets AlertDlg inflate the layout and set plain text first, then overwrites txtMsg with the
 * HTML-parsed form of mStrMsg.
 */
package fenralix.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import fenralix.app.R;

/**
 * Notice whose message is HTML; its links open in the browser.
 */
public class AlertHtmlDlg extends AlertDlg {
    public AlertHtmlDlg(Context context, String str) {
        super(context, str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtMsg = (TextView)findViewById(R.id.txtMsg);
        txtMsg.setText(Html.fromHtml(mStrMsg));
        // Without LinkMovementMethod, the HTML anchors are drawn but do not react to taps.
        txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
