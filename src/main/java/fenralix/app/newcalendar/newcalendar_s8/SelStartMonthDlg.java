/*
 * Shows caller-supplied labels as radio rows and stores the position of the tapped row as the
 * start month. onCreate sets the title from the public title field, adds one row per label, and
 * sends both radio taps and row taps to clickRadio. clickRadio repaints every row, stores the
 * position in mSelMonth, sets mIsDirty and dismisses.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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

/**
 * 시작월 선택 다이얼로그
 */
public class SelStartMonthDlg extends Dialog {
	
	Context mContext;
	public String []list;
	public boolean mIsDirty = false;
	/**
	 * A zero-based position in list that is compared with the row index; it is not a calendar
	 * month number.
	 */
	public int mSelMonth = 0;
	/**
	 * Public, so a caller can change it before the dialog is shown; onCreate reads it when it
	 * builds the view.
	 */
	public String title = "시작월 선택";
	
	ArrayList<View> optionList = new ArrayList<View>();

	public SelStartMonthDlg() { super(null); }
	
	public SelStartMonthDlg(Context context, String []selOption, int selMonth) {
		super(context);
		
		mContext = context;

		list = selOption;
		mSelMonth = selMonth;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_new_sel_page);

		// 타이틀 설정
		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText(title);
		
		RelativeLayout btnClose = (RelativeLayout) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 라디오 버튼 설정
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		
		// list must be non-null; its length sets the row count, and an empty array builds no rows.
		for( int ii=0; ii<list.length; ii++ ) {
			final RadioButton radio;
			
			View optView = inflater.inflate(R.layout.dlg_sel_font_size_item, null);
			radio = (RadioButton)optView.findViewById(R.id.radioFont);
			
			TextView txtSize = (TextView) optView.findViewById(R.id.tvSize);
			
			String str = list[ii];
			
			txtSize.setText(str);
			// Every label is drawn in the default typeface, whatever the item layout sets.
			txtSize.setTypeface(Typeface.DEFAULT);
			
			radio.setTag(ii);
			radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idxSel = (Integer) v.getTag();
					clickRadio(idxSel);
				}
			});
			
			optView.setTag(ii);
			optView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idxSel = (Integer) v.getTag();
					clickRadio(idxSel);
				}
			});
			
			optionList.add(ii, optView);
			
			if( ii == mSelMonth) {
				radio.setChecked(true);
				txtSize.setTextColor(Color.parseColor("#FF222450"));
				
				clickRadio(ii);
			} else {
				radio.setChecked(false);
				txtSize.setTextColor(Color.parseColor("#FF9d9d9d"));
			}

			rg.addView(optView);
		}
	}
	
 	/**
 	 * Rows here use radioFont rather than radioPaper because they are inflated from the font-size
 	 * item layout; one tap selects the row, saves its position and closes the dialog.
 	 */
 	void clickRadio(int idxSel) {
 		for( View optView : optionList ) {
 			int tag = (Integer) optView.getTag();
 			if( tag == idxSel ) {
 				RadioButton radio = (RadioButton)optView.findViewById(R.id.radioFont);
 				radio.setChecked(true);
 				
 				TextView txtSize = (TextView)optView.findViewById(R.id.tvSize);
 				txtSize.setTextColor(Color.parseColor("#FF222450"));
 			} else {
 				RadioButton radio = (RadioButton)optView.findViewById(R.id.radioFont);
 				radio.setChecked(false);

 				TextView txtSize = (TextView)optView.findViewById(R.id.tvSize);
 				txtSize.setTextColor(Color.parseColor("#FF9d9d9d"));
 			}
 		}

		mSelMonth = idxSel;
		mIsDirty = true;

		dismiss();
	}
}
