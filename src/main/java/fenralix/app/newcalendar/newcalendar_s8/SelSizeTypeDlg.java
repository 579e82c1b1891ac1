/*
 * Lets the user pick one calendar size configuration from a list, and keeps both the picked object
 * and its position. Each BookConfig becomes a row that shows its name, plus a size label and an
 * image looked up through GlobalConst by matching its size string. A tap on a radio or its row
 * first stores the matching BookConfig in mSelBookConfig. clickRadio then repaints all rows, saves
 * the position in mSelIdx, sets mIsDirty and dismisses.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.utils.GlobalConst;

/**
 * 사이즈 선택 다이얼로그
 */
public class SelSizeTypeDlg extends Dialog {
	
	Context mContext;
	public ArrayList<String> list;
	public boolean mIsDirty = false;
	/**
	 * Written only in clickRadio, so it stays 0 until a row is tapped; mSelBookConfig carries the
	 * starting choice instead.
	 */
	public int mSelIdx = 0;
	
	public boolean showPageDlg = false; 
	
	/**
	 * Must be non-null when the rows are built, because each row compares its name with this one's
	 * name.
	 */
	public BookConfig mSelBookConfig;
	public ArrayList<BookConfig> mBookConfig;
	
	ArrayList<View> optionList = new ArrayList<View>();

	public SelSizeTypeDlg() { super(null); }
	
	public SelSizeTypeDlg(Context context, ArrayList<BookConfig> info, BookConfig selOption) {
		super(context);
		
		mContext = context;

		mBookConfig = info;
		mSelBookConfig = selOption;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_new_sel_paper);
		
		ImageView closeButton = (ImageView) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 타이틀 설정
		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText("사이즈 선택");

		// 라디오 버튼 설정
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		rg.removeAllViews();
		
		// A null list leaves the radio group with no rows.
		if( mBookConfig == null ) {
			return;
		}

		for( int ii=0; ii<mBookConfig.size(); ii++ ) {
			final RadioButton radio;
			
			View optView = inflater.inflate(R.layout.dlg_new_sel_paper_item, null);
			radio = (RadioButton)optView.findViewById(R.id.radioPaper);
			
			TextView txtInfo = (TextView) optView.findViewById(R.id.tvInfo);
			TextView txtSize = (TextView) optView.findViewById(R.id.tvSize);
			
			BookConfig info = mBookConfig.get(ii);
			
			String str = info.name;
			
			txtSize.setText(str);
			
			// 사이즈 문자열로 설정 문자열 찾기
			int paperType = 0;
			// paperType stays 0 when no entry of CALENDAR_S8_SIZE_STR equals info.size, so an
			// unknown size shows the first label and image.
			for( int jj=0; jj<GlobalConst.CALENDAR_S8_SIZE_STR.length; jj++ ) {
				if( GlobalConst.CALENDAR_S8_SIZE_STR[jj].equals(info.size) ){
					paperType = jj;
					break;
				}
			}

			// The same index reads CALENDAR_SIZE_STR_CM and CALENDAR_DRAWABLE_LIST, so those
			// arrays need an entry for every index of CALENDAR_S8_SIZE_STR.
			String strByteSize = GlobalConst.CALENDAR_SIZE_STR_CM[paperType];
			
			ImageView imgPaper = (ImageView) optView.findViewById(R.id.imgPaperType);
			imgPaper.setImageResource(GlobalConst.CALENDAR_DRAWABLE_LIST[paperType]);
			
			txtInfo.setText(strByteSize);
			
			radio.setTag(ii);
			radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idxSel = (Integer) v.getTag();
					// The configuration is stored before clickRadio runs, because clickRadio
					// dismisses the dialog.
					mSelBookConfig = mBookConfig.get(idxSel);
					clickRadio(idxSel);
				}
			});
			
			optView.setTag(ii);
			optView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idxSel = (Integer) v.getTag();
					mSelBookConfig = mBookConfig.get(idxSel); 
					
					clickRadio(idxSel);
				}
			});
			
			// Inserting at ii keeps each row's list position equal to its tag.
			optionList.add(ii, optView);
			
			// Matched by name, not by reference.
			if( info.name.equals(mSelBookConfig.name)) {
				// Every row whose name matches is checked, so two configurations with the same
				// name would both start checked.
				radio.setChecked(true);
				txtSize.setTextColor(Color.parseColor("#FF222450"));
			} else {
				radio.setChecked(false);
				txtSize.setTextColor(Color.parseColor("#FF9d9d9d"));
			}

			rg.addView(optView);
		}
	}
	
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
