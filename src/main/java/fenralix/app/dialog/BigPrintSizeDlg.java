/*
 * Shows a size picker whose rows are built from the `list` strings paired by position with
 * `arrOptionList`. Each row is inflated in `onCreate`, tagged with its index and added to
 * `radioGroup`. A tap on a row or its radio button goes to `clickRadio`, which repaints every row,
 * stores the picked index in `currentSize` and closes the dialog. Callers read `mIsDirty` and
 * `currentSize` after dismissal.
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
import fenralix.app.bigprint.ProductOption;

public class BigPrintSizeDlg extends Dialog {

    /**
     * Set to true only in `clickRadio`, so it stays false when the dialog is closed with the close
     * button or any other way.
     */
    public boolean mIsDirty = false;

    Context mContext;
    public String[] list ;

    /**
     * Zero-based index into `list` and `arrOptionList`. The row at this index starts checked, and
     * `clickRadio` overwrites it with the picked index.
     */
    public int currentSize = 0;

    ArrayList<View> optionList = new ArrayList<>();
    /**
     * No constructor sets this. It must be assigned, with at least `list.length` entries, before
     * the dialog is shown, because `onCreate` reads entry `i` for every row.
     */
    public ArrayList<ProductOption> arrOptionList;

    public BigPrintSizeDlg() {
        super(null);
    }

    public BigPrintSizeDlg(Context context, String[] list, int currentSize) {
        super(context);
        mContext = context;
        this.list = list;
        this.currentSize = currentSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Ten or fewer options use one layout and more use the other. For example, 10 entries get
        // `dlg_sel_start_month` and 11 get `dlg_sel_page_count`. Both layouts must contain
        // `txtTitle`, `btnClose` and `radioGroup`.
        if(list.length <= 10)
            setContentView(R.layout.dlg_sel_start_month);
        else
            setContentView(R.layout.dlg_sel_page_count);

        // 타이틀
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText("사이즈 선택");

        // 닫기
        final RelativeLayout btnClose = (RelativeLayout) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        for(int i=0; i<list.length; ++i) {

            View view = vi.inflate(R.layout.dlg_sel_font_size_item, null);

            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioFont);
            final TextView textView = (TextView) view.findViewById(R.id.tvSize);

            // `list` and `arrOptionList` are matched only by position, so entry `i` of each
            // describes the same row.
            textView.setText(arrOptionList.get(i).bookSize + " (" + list[i] + ")");

            textView.setTypeface(Typeface.DEFAULT);

            // The same index is tagged on both the radio button and the whole row, so a tap on
            // either reaches `clickRadio` with the same value.
            radioButton.setTag(i);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (Integer) v.getTag();
                    clickRadio(tag);
                }
            });

            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (Integer) v.getTag();
                    clickRadio(tag);
                }
            });

            // Rows are added in ascending `i`, so each row's position in `optionList` equals its
            // tag.
            optionList.add(i, view);

            // Only the row matching the incoming `currentSize` starts checked and in the highlight
            // colour. If `currentSize` is out of range, no row is checked.
            if( i == currentSize) {
                radioButton.setChecked(true);
                textView.setTextColor(Color.parseColor("#FFf04124"));
            }
            else {
                radioButton.setChecked(false);
                textView.setTextColor(Color.parseColor("#FF9d9d9d"));
            }

            radioGroup.addView(view);
        }

    }

    /**
     * Compares each row's tag with the picked index to set the check mark and text colour. It then
     * records the choice and closes the dialog. Picking the row that is already selected still
     * sets `mIsDirty`.
     */
    void clickRadio(int tag) {
        for(View view : optionList) {
            if( (Integer) view.getTag() == tag ) {
                ((RadioButton)view.findViewById(R.id.radioFont)).setChecked(true);
                ((TextView)view.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FFf04124"));
            }
            else {
                ((RadioButton)view.findViewById(R.id.radioFont)).setChecked(false);
                ((TextView)view.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FF9d9d9d"));
            }
        }

        mIsDirty = true;
        currentSize = tag;
        dismiss();
    }
}
