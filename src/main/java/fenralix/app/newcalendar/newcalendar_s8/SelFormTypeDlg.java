/*
 * Shows a two-row choice between using and not using the calendar form, and stores the choice in
 * public fields. The constructor turns the caller's type code into a row index, and onCreate
 * builds the rows with that row checked. A tap on a radio button or on its row goes to clickRadio,
 * which repaints every row, stores mSelIdx, sets mIsDirty and closes the dialog.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;

/**
 * 달력폼 사용 여부 선택 다이얼로그
 */
public class SelFormTypeDlg extends Dialog {
	
	Context mContext;
	public ArrayList<String> list;
	/**
	 * Becomes true only in clickRadio, so it tells a row choice apart from closing with the close
	 * button, which leaves it false.
	 */
	public boolean mIsDirty = false;
	public int mSelIdx = 0;		// 0 : 사용, 1:안함
	
	ArrayList<View> optionList = new ArrayList<View>();

	public SelFormTypeDlg() { super(null); }
	
	public SelFormTypeDlg(Context context, int selType) {
		super(context);
		
		mContext = context;

		// Type code 1 maps to row 0 ("사용"), and any other value, including 0, maps to row 1 ("사용
		// 안함").
		if (selType == 1) {
			mSelIdx = 0;
		} else {
			mSelIdx = 1;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView or Android throws, and the
		// transparent window background lets the layout's own background show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_new_sel_page);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 타이틀 설정
		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText("달력폼");

		// 라디오 버튼 설정
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		// Clearing both the group and optionList stops rows from doubling if onCreate builds them
		// again.
		rg.removeAllViews();

		optionList.clear();
		
		for( int i=0; i<=1; i++ ) {
			final RadioButton radio;
			
			View optView = inflater.inflate(R.layout.dlg_new_sel_papercount_item, null);
			radio = (RadioButton)optView.findViewById(R.id.radioPaper);
			
			TextView txtInfo = (TextView) optView.findViewById(R.id.tvInfo);
			TextView txtSize = (TextView) optView.findViewById(R.id.tvSize);
			
			// 사용
			if( i == 0 ) {
				txtSize.setText("사용");
			} else {
				txtSize.setText("사용 안함");
			}
			txtInfo.setVisibility(View.GONE);
			
			// 라디오 버튼이 눌러진 경우 이벤트
			radio.setTag(i);
			radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idxSel = (Integer) v.getTag();
					clickRadio(idxSel);
				}
			});
			
			optView.setTag(i);
			optView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idxSel = (Integer) v.getTag();
					clickRadio(idxSel);
				}
			});
			
			optionList.add(optView);

			if (i == mSelIdx) {
				radio.setChecked(true);
				txtSize.setTextColor(Color.parseColor("#FF222450"));
			} else {
				radio.setChecked(false);
				txtSize.setTextColor(Color.parseColor("#FF9d9d9d"));
			}

			rg.addView(optView);
		}
	}
	
 	/**
 	 * Walks every stored row, checking and colouring only the one whose tag equals idxSel, then
 	 * saves the index and dismisses, so one tap both selects and closes.
 	 */
 	void clickRadio(int idxSel) {
 		for( View optView : optionList ) {
 			int tag = (Integer) optView.getTag();
 			if( tag == idxSel ) {
 				RadioButton radio = (RadioButton)optView.findViewById(R.id.radioPaper);
 				radio.setChecked(true);
 				
 				TextView txtSize = (TextView)optView.findViewById(R.id.tvSize);
 				txtSize.setTextColor(Color.parseColor("#FF222450"));
 			} else {
 				RadioButton radio = (RadioButton)optView.findViewById(R.id.radioPaper);
 				radio.setChecked(false);

 				TextView txtSize = (TextView)optView.findViewById(R.id.tvSize);
 				txtSize.setTextColor(Color.parseColor("#FF9d9d9d"));
 			}
 		}

		mSelIdx = idxSel;
		mIsDirty = true;

		dismiss();
	}
}
