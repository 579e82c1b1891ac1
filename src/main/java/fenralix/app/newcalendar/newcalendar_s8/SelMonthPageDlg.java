/*
 * Lists month counts from a book configuration as radio rows, each showing its extra price over
 * the minimum, and stores the tapped count. onCreate parses min, max, page_price and inc from
 * mSelBookInfo and builds one row per step. Radio taps and row taps both go to clickRadio, which
 * repaints all rows, stores the count in mSelIdx, sets mIsDirty and dismisses. A null
 * configuration leaves the group without rows.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;

/**
 * 개월 수 선택 다이얼로그
 */
public class SelMonthPageDlg extends Dialog {
	
	Context mContext;
	public ArrayList<String> list;
	public boolean mIsDirty = false;
	/**
	 * Holds a month count, not a row position, because rows are tagged with the count value itself
	 * and compared against it.
	 */
	public int mSelIdx = 0;
	
	public boolean showPageDlg = false; 
	
	public BookConfig mSelBookInfo;
	
	ArrayList<View> optionList = new ArrayList<View>();

	public SelMonthPageDlg() { super(null); }
	
	public SelMonthPageDlg(Context context, int selIdx, BookConfig info) {
		super(context);
		
		mContext = context;

		mSelIdx = selIdx;
		mSelBookInfo = info;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_new_sel_page);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 라디오 버튼 설정
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		rg.removeAllViews();
		
		if( mSelBookInfo == null ) {
			return;
		}

		// Integer.parseInt throws NumberFormatException if any of these fields is not a plain
		// integer.
		int min = Integer.parseInt(mSelBookInfo.min);
		int max = Integer.parseInt(mSelBookInfo.max);
		int pricePerPage = Integer.parseInt(mSelBookInfo.page_price);
		int inc = Integer.parseInt(mSelBookInfo.inc);
		// A zero step would never advance the loop, so it is forced to 1, and it is also the
		// divisor in the price step below.
		if( inc == 0) inc = 1;
		
		optionList.clear();
		
		// If max is below min, no rows are built; otherwise the rows run min, min+inc and so on,
		// up to the last value not above max.
		for( int i=min; i<=max; i+= inc ) {
			final RadioButton radio;
			
			View optView = inflater.inflate(R.layout.dlg_new_sel_papercount_item, null);
			radio = (RadioButton)optView.findViewById(R.id.radioPaper);
			
			TextView txtInfo = (TextView) optView.findViewById(R.id.tvInfo);
			TextView txtSize = (TextView) optView.findViewById(R.id.tvSize);
			txtSize.setText( String.format("%d개월", i) );
			
			DecimalFormat formatter = new DecimalFormat("#,##0");
			String strAddPrice = "";
			int addPrice = 0;
			if( i-min > 0 ) {
				// The multiplication runs before the integer division, so min 12, inc 6,
				// page_price 3000 and i 18 give 6*3000/6 = 3000, shown as "(+3,000원)"; the minimum
				// row shows no price.
				addPrice = (i-min) * pricePerPage/inc;
				strAddPrice = "(+" + formatter.format(addPrice) + "원)";
			}
			txtInfo.setText(strAddPrice);
			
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

			// The row whose count equals mSelIdx starts checked, and if no count matches, no row
			// is checked.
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
 	 * idxSel is the month count read from the tag, and mIsDirty turns true only here, so leaving
 	 * through the close button keeps it false.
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
