/*
 * Size-picker dialog: the caller sets arrOptionList, currentSize and direction before show, and
 * one row is built per option, labelled with its bookSize and its width or height cm text. Tapping
 * a row or its radio button marks it, stores that option's bookSize in currentSize, sets mIsDirty
 * and closes the dialog at once. The Close button dismisses with mIsDirty still false, so the
 * caller's dismiss listener keeps the old size.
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
import fenralix.app.aluminum.AluminumOptionInfo;

public class AluminumSizeDlg extends Dialog {

    Context mContext;
    public boolean mIsDirty = false;
    public String currentSize = "";
    public String direction = "";
    public ArrayList<AluminumOptionInfo> arrOptionList;
    /**
     * Inflated rows in arrOptionList order, each tagged with its index, used by clickRadio to
     * restyle every row.
     */
    ArrayList<View> optionList = new ArrayList<View>();

    public AluminumSizeDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Up to 10 options use one layout and more use another; both must provide txtTitle,
        // btnClose and radioGroup.
        if(arrOptionList.size() <= 10)
            setContentView(R.layout.dlg_sel_start_month);
        else
            setContentView(R.layout.dlg_sel_page_count);

        ((TextView)findViewById(R.id.txtTitle)).setText("사이즈 선택");

        ((RelativeLayout)findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView tvSize;
        RadioButton radioOption;
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        int optionCount = arrOptionList.size();
        for (int i = 0; i < optionCount; i++) {
            View option = inflater.inflate(R.layout.dlg_sel_font_size_item, null);

            radioOption = (RadioButton) option.findViewById(R.id.radioFont);
            tvSize = (TextView) option.findViewById(R.id.tvSize);
            if(direction.equals("width")){
                tvSize.setText(arrOptionList.get(i).bookSize + " (" + arrOptionList.get(i).widthCmStr + ")");

            }else{
                tvSize.setText(arrOptionList.get(i).bookSize + " (" + arrOptionList.get(i).heightCmStr + ")");
            }
            tvSize.setTypeface(Typeface.DEFAULT);

            // Both the radio button and its row carry the option index so a tap on either reaches
            // clickRadio.
            radioOption.setTag(i);
            radioOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    clickRadio(index);
                }
            });

            option.setTag(i);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    clickRadio(index);
                }
            });
            optionList.add(i, option);

            // Preselects the row whose bookSize equals currentSize in the highlight colour; if
            // none matches, no row starts checked.
            if(arrOptionList.get(i).bookSize.equals(currentSize)){
                radioOption.setChecked(true);
                tvSize.setTextColor(Color.parseColor("#FFf04124"));
            }
            else{
                radioOption.setChecked(false);
                tvSize.setTextColor(Color.parseColor("#FF9d9d9d"));
            }

            radioGroup.addView(option);
        }
    }

    /**
     * Checks only the tapped row and greys the rest, then records the choice and dismisses, so the
     * selection shows just before the dialog closes.
     */
    void clickRadio(int index){
        for(View option : optionList){
            int tag = (int)option.getTag();
            if(tag == index){
                ((RadioButton)option.findViewById(R.id.radioFont)).setChecked(true);
                ((TextView)option.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FFf04124"));
            }else{
                ((RadioButton)option.findViewById(R.id.radioFont)).setChecked(false);
                ((TextView)option.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FF9d9d9d"));
            }
        }

        // The index is a position in arrOptionList, set as the tag when the rows were built.
        currentSize = arrOptionList.get(index).bookSize;
        mIsDirty = true;
        dismiss();
    }

}
