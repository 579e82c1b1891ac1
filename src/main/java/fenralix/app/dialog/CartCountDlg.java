/*
 * Edits a cart quantity from 1 to 9999 in an `EditText`. A `TextWatcher` parses each change,
 * clamps it into `mCount` and rewrites the field with US-style comma grouping. OK always sets
 * `mIsDirty` and dismisses, so the caller reads `mCount` afterwards. The keyboard is requested
 * through a delayed `Handler` message.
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

import java.util.Locale;

import fenralix.app.R;

public class CartCountDlg extends Dialog {

    public boolean mIsDirty = false;

    private EditText mEditCount;

    Context mContext;

    /**
     * Seeded from the constructor and normalised into 1..9999 by the watcher as soon as `onCreate`
     * writes it into the field.
     */
    public int mCount = 1;

    public CartCountDlg(Context context, int count) {
        super(context);

        mContext = context;
        mCount = count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_cart_count);

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = true;
                dismiss();
            }
        });

        mEditCount =(EditText) findViewById(R.id.editCount);
        mEditCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String countText = mEditCount.getText().toString();
                String color = countText.replaceAll(",", "");

                // Unlike the copy-count dialog, an empty field or a field holding "0" is treated
                // as 1. Clearing the field therefore immediately refills it with "1".
                if(color.equals("") || color.equals("0"))
                    color = "1";

                try {
                    mCount = Integer.parseInt(color);
                } catch (Exception e) {
                    mCount = 1;
                }

                // Clamp to 1..9999. For example, "12345" becomes 9999 and a parse failure becomes
                // 1.
                if(mCount > 9999) {
                    mCount = 9999;
                }

                if(mCount <= 1) {
                    mCount = 1;
                }

                // `Locale.US` guarantees the grouping character is the comma stripped above. The
                // equality check stops the recursion caused by `setText`. For example, "12345" is
                // rewritten to "9,999", and the next pass finds "9,999" equal and stops.
                if(!countText.equals(String.format(Locale.US, "%,d", mCount)))
                    mEditCount.setText(String.format(Locale.US, "%,d", mCount));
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

        handler.sendEmptyMessageDelayed(0, 100);
    }
}
