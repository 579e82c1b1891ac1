/*
 * Shows a list of string options as radio rows, with the entry at index mSelMonth highlighted at
 * first. Tapping a row or its radio button calls clickRadio, which marks only that row, stores its
 * index in mSelMonth, sets mIsDirty and closes the dialog. Closing with the close button leaves
 * mIsDirty false and mSelMonth unchanged.
 */
package fenralix.app.dicabook.simplebook;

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

public class SelOptionSizeDlg extends Dialog {
    /**
     * Option labels; each label's array index is the value stored in mSelMonth.
     */
    public String[] list;
    public int mSelMonth = 0;
    public boolean mIsDirty = false;
    /**
     * Read in onCreate, so changing it takes effect only before the dialog is first shown.
     */
    public String title = "사이즈 선택";

    /**
     * Row views in list order; each row's tag is its index, which clickRadio compares against.
     */
    ArrayList<View> optionList = new ArrayList<>();
    Context mContext;

    public SelOptionSizeDlg() {
        super(null);
    }
    /**
     * An initial index outside the list leaves every row unchecked and grey.
     */
    public SelOptionSizeDlg(Context c, String[] fontList, int selFontIdx) {
        super(c);
        mContext = c;
        list = fontList;
        mSelMonth = selFontIdx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_new_sel_page);

        TextView tvTitle = (TextView) findViewById(R.id.txtTitle);
        tvTitle.setText(title);

        // 닫기버튼 클릭
        RelativeLayout btnClose = (RelativeLayout) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        for (int iLoop = 0; iLoop < list.length; iLoop++) {
            View view = inflater.inflate(R.layout.dlg_sel_font_size_item, null);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioFont);
            TextView tvSize = (TextView) view.findViewById(R.id.tvSize);

            tvSize.setText(list[iLoop]);
            tvSize.setTypeface(Typeface.DEFAULT);

            // The radio button and its row carry the same index and both call clickRadio, so
            // tapping anywhere in a row selects it.
            radioButton.setTag(iLoop);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagIdx = (int) v.getTag();
                    clickRadio(tagIdx);
                }
            });

            view.setTag(iLoop);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagIdx = (int) v.getTag();
                    clickRadio(tagIdx);
                }
            });

            optionList.add(iLoop, view);

            if (iLoop == mSelMonth) {
                radioButton.setChecked(true);
                tvSize.setTextColor(Color.parseColor("#FF222450"));
            } else {
                radioButton.setChecked(false);
                tvSize.setTextColor(Color.parseColor("#FF9d9d9d"));
            }
            radioGroup.addView(view);
        }
    }

    /**
     * The buttons sit inside inflated rows rather than directly in the RadioGroup, so the group
     * does not uncheck the others. This method sets every row's check state and colour itself.
     */
    void clickRadio(int selIdx) {
        for (View v : optionList) {
            int tmpIdx = (int) v.getTag();

            if (tmpIdx == selIdx) {
                RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioFont);
                radioButton.setChecked(true);
                TextView tvSize = (TextView) v.findViewById(R.id.tvSize);
                tvSize.setTextColor(Color.parseColor("#FF222450"));
            } else {
                RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioFont);
                radioButton.setChecked(false);
                TextView tvSize = (TextView) v.findViewById(R.id.tvSize);
                tvSize.setTextColor(Color.parseColor("#FF9d9d9d"));
            }
        }

        // Tapping the already selected row still sets mIsDirty and closes the dialog.
        mSelMonth = selIdx;
        mIsDirty = true;
        dismiss();
    }
}
