/*
 * Lists every integer font size from `mStartSize` to `mEndSize`, inclusive, as a radio row and
 * checks the row equal to `mSelSize`. Shortly after creation it scrolls so the selected row is
 * near the top. Tapping a row only updates `mSelSize` and the checks. Confirm sets `mIsDirty` and
 * closes; cancel closes with `mIsDirty` false, though `mSelSize` may already hold a tapped value.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.utils.Utils;

public class SelPhotoBookFontSizeDialog extends Dialog {


    Context mContext;

    public boolean mIsDirty = false;
    public int mSelSize = 10;

    public int mStartSize = 5;
    public int mEndSize = 72;

    ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();

    ScrollView scrollView = null;

    /**
     * No range check is made: if `start` > `end` no rows are built, and if `sel` lies outside the
     * range no row is checked.
     */
    public SelPhotoBookFontSizeDialog(Context context, int start, int end, int sel) {
        super(context);
        mContext = context;

        mStartSize = start;
        mEndSize = end;
        mSelSize = sel;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_sel_photobook_font_size);

        scrollView = findViewById(R.id.scrollView);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = true;
                dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        RadioGroup groupVew = findViewById(R.id.radioGroup);


        // Each size is used as the tag on both the radio and its label, so a click yields the size
        // itself, not a position.
        for (int j = mStartSize; j <= mEndSize; j++) {

            View convertView = inflater.inflate(R.layout.dlg_sel_font_size_item, null);

            RadioButton rdbFont = convertView.findViewById(R.id.radioFont);
            TextView txtSize = convertView.findViewById(R.id.tvSize);

            rdbFont.setTag(j);
            txtSize.setTag(j);
            txtSize.setText("" + j);

            rdbFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int select = (int) view.getTag();
                    clickRadio(select);
                }
            });

            txtSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int select = (int) view.getTag();
                    clickRadio(select);
                }
            });

            radioList.add(rdbFont);


            if (j == mSelSize) {
                rdbFont.setChecked(true);
            }

            groupVew.addView(convertView);
        }

        // Scrolling is deferred because row heights are not known until the list has been laid
        // out.
        viewSizeList();
    }

    /**
     * Without an explicit looper, this handler is bound to the thread that constructs the dialog.
     * `scrollView.post` then waits for the view's next layout pass, so the first row has a real
     * height.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            scrollView.post(new Runnable() {
                public void run() {

                    // This depends on the scroll view's first child being a `LinearLayout` whose
                    // first child is the `RadioGroup`; changing that layout breaks the casts.
                    RadioGroup rg = (RadioGroup) ((LinearLayout) scrollView.getChildAt(0)).getChildAt(0);

                    int h = rg.getChildAt(0).getHeight();

                    // All rows are assumed to share the first row's height. For example, with 40px
                    // rows, start 5, selected 10, and 20dp = 60px: 40·3 + 60 = 180px, leaving
                    // about two rows above the selection visible.
                    int curpos = h * (mSelSize - mStartSize - 2) + Utils.convertDipToPixels(getContext(), 20);

                    // Sizes near the start can give a negative offset, e.g. `sel` = `start` gives
                    // −2h plus 20dp, so it is clamped to the top.
                    if (curpos < 0) curpos = 0;

                    scrollView.setScrollY(curpos);
                    scrollView.setVisibility(View.VISIBLE);

                }
            });
        }
    };

    public void viewSizeList() {

        // A 50 ms delay before the posted scroll gives the freshly built list time to attach.
        mHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Unlike the font dialog, this does not close; the choice is committed only by confirm.
     */
    private void clickRadio(int sel) {
        for (RadioButton rdb : radioList) {
            if ((int) rdb.getTag() == sel) {
                rdb.setChecked(true);
            } else {
                rdb.setChecked(false);
            }
        }

        mSelSize = sel;
    }
}
