/*
 * Presents the caller's strings as a single-choice list with the entry at index `sel` highlighted.
 * Tapping a row or its radio records that index in `mSelMonth`, sets `mIsDirty` and closes. The
 * title defaults to a Korean "select start month" label and can be replaced through the public
 * `title` field before showing.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;

public class SelStartMonthDlg extends Dialog {
    Context mContext;


    public boolean mIsDirty = false;

    public int mSelMonth = 0;
    public String title = "시작월 선택";

    public String[] list;

    ArrayList<View> optionList = new ArrayList<View>();


    public SelStartMonthDlg() {
        super(null);
    }

    /**
     * `arrlist` must not be null, since its length is read in `onCreate`. `sel` is an index into
     * it; an out-of-range value leaves every row unselected.
     */
    public SelStartMonthDlg(Context context, String[] arrlist, int sel) {
        super(context);

        this.mContext = context;
        list = arrlist;
        mSelMonth = sel;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Lists of up to 10 entries use one layout and longer lists another. Both must provide
        // `txtTitle`, `btnClose` and `radioGroup`.
        if (list.length <= 10) {
            setContentView(R.layout.dlg_sel_start_month);    //화면과 연동
        } else {
            setContentView(R.layout.dlg_sel_page_count);    //화면과 연동
        }

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        RelativeLayout btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        RadioGroup groupVew = findViewById(R.id.radioGroup);


        for (int j = 0; j < list.length; j++) {
            // The font-size row layout is reused, with the label's typeface reset to the default.
            View convertView = inflater.inflate(R.layout.dlg_sel_font_size_item, null);

            RadioButton rdbFont = convertView.findViewById(R.id.radioFont);
            TextView txt = convertView.findViewById(R.id.tvSize);

            txt.setText(list[j]);
            txt.setTypeface(Typeface.DEFAULT);

            rdbFont.setTag(j);

            rdbFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    clickRadio(tag);
                }
            });

            // The index is tagged on both the radio and the whole row, so a click on either
            // reports the same position.
            convertView.setTag(j);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    clickRadio(tag);
                }
            });

            // `j` always equals the list's current size here, so this appends rows in order.
            optionList.add(j, convertView);


            // Calling `clickRadio` here also sets `mSelMonth` and `mIsDirty` without a tap. It
            // recolors only rows already in `optionList`; later rows get grey from the else
            // branch.
            if (j == mSelMonth) {
                rdbFont.setChecked(true);
                txt.setTextColor(Color.parseColor("#FFf04124"));
                clickRadio(j);
            } else {
                rdbFont.setChecked(false);
                txt.setTextColor(Color.parseColor("#FF9d9d9d"));
            }

            groupVew.addView(convertView);
        }

    }

    /**
     * Updates check state and colour on every row, highlighting only the one tagged `pos`, then
     * stores the index, flags the change and dismisses.
     */
    void clickRadio(int pos) {

        for (View option : optionList) {
            if ((int) option.getTag() == pos) {
                ((RadioButton) option.findViewById(R.id.radioFont)).setChecked(true);
                ((TextView) option.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FFf04124"));
            } else {
                ((RadioButton) option.findViewById(R.id.radioFont)).setChecked(false);
                ((TextView) option.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FF9d9d9d"));
            }
        }

        mSelMonth = pos;
        mIsDirty = true;

        dismiss();
    }


}
