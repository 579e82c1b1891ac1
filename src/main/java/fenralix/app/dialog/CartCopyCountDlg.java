/*
 * Asks for a copy count between 1 and 10 in an `EditText`. A `TextWatcher` parses each edit,
 * clamps it into `mCount` and writes back the normalised text. OK accepts only when `mCount` is
 * positive, setting `mIsDirty` before dismissal. The soft keyboard is requested through a delayed
 * `Handler` message after the view is set up.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import fenralix.app.R;

public class CartCopyCountDlg extends Dialog {

    public boolean mIsDirty = false;

    private EditText mEditCount;

    Context mContext;

    /**
     * Seeded from the constructor and then kept in the range 1 to 10 by the watcher. An empty
     * field or a field holding "0" leaves it unchanged.
     */
    public int mCount = 1;

    public CartCopyCountDlg(Context context, int count) {
        super(context);

        mContext = context;
        mCount = count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_cart_copy_count);

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `mCount` can still be 0 or negative if the constructor passed such a value and
                // the field was never edited to something else. For example, a count of 0 yields
                // the text "0", the watcher skips it, and OK does nothing until another number is
                // typed.
                if(mCount > 0) {
                    mIsDirty = true;
                    dismiss();
                }
            }
        });

        mEditCount =(EditText) findViewById(R.id.editCount);
        mEditCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the widget's whole text rather than `s`, then strips grouping commas so
                // formatted text such as "1,0" still parses.
                String countText = mEditCount.getText().toString();
                String color = countText.replaceAll(",", "");

                // 빈 값이나 0은 그대로 둔다
                if(!color.equals("") && !color.equals("0")) {
                    try {
                        mCount = Integer.parseInt(color);
                    } catch (Exception e) {
                        // Text that does not parse falls back to 1. This also covers numbers too
                        // large for `int`.
                        mCount = 1;
                    }

                    // Clamp to 1..10. For example, "25" becomes 10 and "-3" becomes 1.
                    if(mCount > 10) {
                        mCount = 10;
                    }

                    if(mCount <= 1) {
                        mCount = 1;
                    }

                    // edit 갱신
                    if(!countText.equals(String.format("%,d", mCount)))
                        mEditCount.setText(String.format("%,d", mCount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // edit 갱신
        mEditCount.setText(String.valueOf(mCount));

        // 커서
        mEditCount.setSelection(mEditCount.length());

        // auto select all
        mEditCount.setSelectAllOnFocus(true);

        // 키패드
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditCount, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        // The keyboard request runs 100 ms later on this thread's looper, after `onCreate` has
        // returned.
        handler.sendEmptyMessageDelayed(0, 100);
    }
}
