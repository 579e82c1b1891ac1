/*
 * Asks for a print count in a text field and keeps mCount clamped to 1 through 9999. As the user
 * types, the field shows the count with thousands commas. A text watcher reparses the text on
 * every change and rewrites the field whenever it differs from the formatted count. mCount changes
 * live, even if the user later cancels. The caller should therefore use it only when mIsDirty, set
 * by the OK button, is true after dismissal.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

import fenralix.app.R;

public class PrintCountDlg extends Dialog {

    Context mContext = null;

    public boolean mIsDirty = false;
    public int mCount = 1;

    private EditText mEditCount;

    public PrintCountDlg(Context context, int nCount) {
        super(context);

        this.mContext = context;
        this.mCount = nCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dlg_print_count);

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDirty = true;
                dismiss();
            }
        });

        mEditCount = (EditText) findViewById(R.id.editCount);
        mEditCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mEditCount.getText().toString();
                // Commas from earlier formatting are removed before parsing, so "1,234" reads as
                // 1234.
                String strTmp = strText.replaceAll(",", "");

                // An emptied field is treated as 1, so the field shows "1" again straight away.
                if (strTmp.equals("") || strTmp.equals("0"))
                    strTmp = "1";

                // Text that does not parse, such as a number beyond int range or a lone minus
                // sign, falls back to 1.
                try {
                    mCount = Integer.parseInt(strTmp);
                } catch (Exception e) {
                    mCount = 1;
                }

                // Negative numbers do parse, so this floor is still needed: "-5" ends as 1.
                if (mCount <= 1)
                    mCount = 1;

                if (mCount > 9999) {
                    mCount = 9999;
                }

                // Rewriting the field fires this watcher again. The second pass finds the text
                // already formatted and stops, which limits the recursion to one extra call. For
                // example, typing 12345 clamps to 9999, the field becomes "9,999", and the next
                // pass leaves it alone.
                if (strText.equals(String.format(Locale.US, "%,d", mCount)) == false)
                    mEditCount.setText(String.format(Locale.US, "%,d", mCount));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Passes through the watcher, so an initial count of 1500 appears as "1,500" and a count
        // above 9999 is clamped before the dialog shows.
        mEditCount.setText(String.valueOf(mCount));
        // Runs after any reformatting, so the cursor lands at the end of the final text.
        mEditCount.setSelection(mEditCount.length());
        mEditCount.setSelectAllOnFocus(true);

        // Show the soft keyboard after a short delay
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditCount, InputMethodManager.SHOW_FORCED);
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }
}
