/*
 * Reuses ConfirmDlg's layout, text and result handling, then recolours btnConfirm once
 * super.onCreate has inflated it.
 */
package fenralix.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import fenralix.app.R;

/**
 * ConfirmDlg whose confirm button is purple.
 */
public class ConfirmPurpleDlg extends ConfirmDlg {

    public ConfirmPurpleDlg(Context context, String str) {
        super(context, str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setBackgroundColor swaps the layout's button background for a flat colour.
        findViewById(R.id.btnConfirm).setBackgroundColor(Color.parseColor("#7b52d3"));
    }
}
