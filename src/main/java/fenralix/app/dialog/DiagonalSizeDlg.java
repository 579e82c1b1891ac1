/*
 * Lists every entry of arrOptionList as a row showing the book size with its width or height
 * centimetre label, and marks the row that matches currentSize. Tapping a row or its radio button
 * calls clickRadio, which stores that size in currentSize, sets mIsDirty and dismisses at once.
 * The close button dismisses with mIsDirty still false. arrOptionList, currentSize and direction
 * must be set before show(), because onCreate reads them.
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
import fenralix.app.diagonal.DiagonalOptionInfo;

public class DiagonalSizeDlg extends Dialog{
    
    Context mContext;
    public ArrayList<DiagonalOptionInfo> arrOptionList;
    public boolean mIsDirty = false;
    public String currentSize = "";
    public String direction = "";
    
    public DiagonalSizeDlg(Context context) {
        super(context);
        mContext = context;
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable backColor = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(backColor);
        
        
        // Lists of up to ten rows use one layout and longer lists use another; both must supply
        // txtTitle, btnClose and radioGroup.
        if(arrOptionList.size() <= 10){
            setContentView(R.layout.dlg_sel_start_month);
        }
        else{
            setContentView(R.layout.dlg_sel_page_count);
        }
        
        ((TextView)findViewById(R.id.txtTitle)).setText("\uc0ac\uc774\uc988 \uc120\ud0dd");
        
        ((RelativeLayout)findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup);
        for(int i = 0; i < arrOptionList.size(); i++ ) {
        
            // Each row is inflated with no parent and added to the group later. Its index is
            // stored as a tag on both the row and its radio button, so one handler path serves
            // both.
            View item = inflater.inflate(R.layout.dlg_sel_font_size_item, null);
            RadioButton radio = (RadioButton)item.findViewById(R.id.radioFont);
            TextView text = (TextView)item.findViewById(R.id.tvSize);
            
            if (direction.equals("width") == true) {
            	text.setText(arrOptionList.get(i).bookSize + " (" + arrOptionList.get(i).widthCmStr + ")");
            }
            else {
            	text.setText(arrOptionList.get(i).bookSize + " (" + arrOptionList.get(i).heightCmStr + ")");
            }
            
            text.setTypeface(Typeface.DEFAULT);
            
            radio.setTag(i);
            radio.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    clickRadio(index);
                }
            });
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View itemView) {
                    int index = (Integer)itemView.getTag();
                    clickRadio(index);
                    
                }
            });
            // i equals the list's current length, so this appends; clickRadio walks this list to
            // update every row.
            optionList.add(i, item);
            
            if(arrOptionList.get(i).bookSize.equals(currentSize)==true){
                radio.setChecked(true);
                text.setTextColor(Color.parseColor("#FFf04124"));
            }
            else{
                radio.setChecked(false);
                text.setTextColor(Color.parseColor("#FF9d9d9d"));
            }
            
            // The group holds the inflated row, not the RadioButton inside it, so it cannot keep a
            // single button checked by itself; clickRadio does that by hand.
            group.addView(item);
            
        }
        
    }
    /**
     * Created along with the dialog object, so it already exists when onCreate fills it.
     */
    ArrayList<View> optionList = new ArrayList<View>();
    void clickRadio(int index){
        for(View item : optionList){
            int idx = (Integer)item.getTag();
            if(idx == index){
                ((RadioButton)item.findViewById(R.id.radioFont)).setChecked(true);
                ((TextView)item.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FFf04124"));
            }
            else{
                ((RadioButton)item.findViewById(R.id.radioFont)).setChecked(false);
                ((TextView)item.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FF9d9d9d"));
            }
        }
        
        // Picking the size that is already current still sets mIsDirty, so the caller's dismiss
        // handler runs checkSize on it again.
        currentSize = arrOptionList.get(index).bookSize;
        mIsDirty = true;
        dismiss();
        
        
    }
}
