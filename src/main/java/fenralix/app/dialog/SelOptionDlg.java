/*
 * Shows a two-choice picker whose title, labels, sizes, images and prices are chosen by mType, and
 * reports the pick through the public fields mSel and mIsDirty, which the caller reads after the
 * dialog closes. onCreate fills the layout for the matching type, then wires an image and a radio
 * button to each choice. Tapping either one stores that choice's index, sets mIsDirty and
 * dismisses at once, with no separate confirm step. Prices come from
 * GlobalFunction.getCalendarPrice using the selection held when the dialog is built, and are shown
 * with thousands grouping.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;

public class SelOptionDlg extends Dialog {
	Context 				mContext;
	/**
	 * Index of the chosen option, 0 or 1 after a user tap; it starts as the nSel passed to the
	 * constructor.
	 */
	public int				mSel = 0;
	/**
	 * Becomes true only when the user picks an option; Close leaves it false, so the caller can
	 * tell a choice from a cancel.
	 */
	public boolean			mIsDirty = false;	
	/**
	 * Compared exactly with "Paper", "DESK", "WALL2" and "WALL"; any other value skips every
	 * branch and leaves the layout's own texts and images.
	 */
	String 					mType = "";
	public String[]		list;

	public SelOptionDlg( Context context, String type, String[] imgList, int nSel) {
		super(context);
		mContext = context;

		mType = type;
		list = imgList;
		mSel = nSel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dialog 배경을 투명 처리 해준다.
		getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		setContentView(R.layout.dlg_sel_paper);

		TextView 			nameSel1 = (TextView)findViewById(R.id.txtSel0);
		TextView 			nameSel2 = (TextView)findViewById(R.id.txtSel1);
		TextView 			detailSel1 = (TextView)findViewById(R.id.txtDetail0);
		TextView 			detailSel2 = (TextView)findViewById(R.id.txtDetail1);
		TextView 			priceSel1 = (TextView)findViewById(R.id.txtPrice0);
		TextView 			priceSel2 = (TextView)findViewById(R.id.txtPrice1);		
		ImageView 			imageSel1 = (ImageView)findViewById(R.id.imgSel0);
		ImageView 			imageSel2 = (ImageView)findViewById(R.id.imgSel1);
		TextView 			title = (TextView)findViewById(R.id.txtTitle);
		// The pattern groups thousands, so 12500 prints as "12,500" and 0 as "0".
		DecimalFormat 		df = new DecimalFormat("#,##0");
		
		// mType is dereferenced here, so a null type passed to the constructor throws
		// NullPointerException.
		if(mType.equals("Paper")) {
			title.setText("용지선택");
			nameSel1.setText("유광");
			detailSel1.setText("화사하고 밝은 느낌");
			priceSel1.setVisibility(View.GONE);
			imageSel1.setBackgroundResource(R.drawable.img_newpaper01);
			nameSel2.setText("무광");
			detailSel2.setText("은은한 느낌");
			priceSel2.setVisibility(View.GONE);
			imageSel2.setBackgroundResource(R.drawable.img_newpaper02);
			// The desk-calendar message is hidden in every branch except "DESK", where it keeps
			// the visibility the layout gives it.
			findViewById(R.id.txtDeskCalMsg).setVisibility(View.GONE);
		} else if(mType.equals("DESK")) {
			// Each option passes its own fixed code together with mSel+1, so with nSel 1 both
			// lookups receive 2. Prices reflect the selection at creation time and are not
			// refreshed when the user picks.
			int price0 = GlobalFunction.getCalendarPrice(mContext, 21, mSel+1);
			int price1 = GlobalFunction.getCalendarPrice(mContext, 22, mSel+1);
			
			title.setText("사이즈 선택");
			nameSel1.setText("탁상 스탠다드");
			detailSel1.setText("21cm x 15cm");
			priceSel1.setVisibility(View.VISIBLE);
			// For example, price0 of 12500 is shown as "12,500원".
			priceSel1.setText(df.format(price0) + "원");
			imageSel1.setBackgroundResource(R.drawable.img_desk01);
			
			nameSel2.setText("탁상 라지");
			detailSel2.setText("29.4cm x 21cm");
			priceSel1.setVisibility(View.VISIBLE);
			priceSel2.setText(df.format(price1) + "원");
			imageSel2.setBackgroundResource(R.drawable.img_desk02);
		} else if(mType.equals("WALL2")) {
			int price0 = GlobalFunction.getCalendarPrice(mContext, 23, mSel+1);
			int price1 = GlobalFunction.getCalendarPrice(mContext, 24, mSel+1);

			title.setText("사이즈 선택");
			nameSel1.setText("2단벽걸이 스탠다드");
			detailSel1.setText("29.4cm x 21cm");
			priceSel1.setVisibility(View.VISIBLE);
			priceSel1.setText(df.format(price0) + "원");
			imageSel1.setBackgroundResource(R.drawable.img_wall01);

			nameSel2.setText("2단벽걸이 라지");
			detailSel2.setText("38cm x 27.2cm");
			priceSel1.setVisibility(View.VISIBLE);
			priceSel2.setText(df.format(price1) + "원");
			imageSel2.setBackgroundResource(R.drawable.img_wall02);
			findViewById(R.id.txtDeskCalMsg).setVisibility(View.GONE);
		} else if(mType.equals("WALL")) {
			int price0 = GlobalFunction.getCalendarPrice(mContext, 30, mSel+1);
			int price1 = GlobalFunction.getCalendarPrice(mContext, 31, mSel+1);

			title.setText("사이즈 선택");
			nameSel1.setText("벽걸이 스탠다드");
			detailSel1.setText("29.9cm x 41.9cm");
			priceSel1.setVisibility(View.VISIBLE);
			priceSel1.setText(df.format(price0) + "원");
			imageSel1.setBackgroundResource(R.drawable.img_wall03);

			nameSel2.setText("벽걸이 라지");
			detailSel2.setText("38.8cm x 54.4cm");
			priceSel1.setVisibility(View.VISIBLE);
			priceSel2.setText(df.format(price1) + "원");
			imageSel2.setBackgroundResource(R.drawable.img_wall04);
			findViewById(R.id.txtDeskCalMsg).setVisibility(View.GONE);
		}
		
		// 1. 다이얼로그의 'Close' 버튼
		RelativeLayout btnClose = (RelativeLayout)findViewById(R.id.btnClose);
		// Close dismisses without touching mSel or mIsDirty, so the caller sees the selection it
		// passed in.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 2. 라디오버튼 설정
		final RadioButton		radio0 = (RadioButton) findViewById(R.id.radioButton0);
		final RadioButton		radio1 = (RadioButton) findViewById(R.id.radioButton1);

		// Any nonzero mSel checks the second radio, so nSel 5 shows option 1 as checked while mSel
		// stays 5 until the user taps.
		if( mSel == 0) {
			radio0.setChecked(true);
			radio1.setChecked(false);
		} else {
			radio1.setChecked(true);
			radio0.setChecked(false);
		}
		
		// 3. 이미지 클릭 처리 
		imageSel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radio0.setChecked(true);
				radio1.setChecked(false);
				mSel = 0;
				mIsDirty = true;
				dismiss();
			}
		});
		// 4. Radio버튼 클릭 처리
		radio0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radio0.setChecked(true);
				radio1.setChecked(false);
				mSel = 0;
				mIsDirty = true;
				dismiss();
			}
		});
		
		// 3. 이미지 클릭 처리 
		imageSel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radio1.setChecked(true);
				radio0.setChecked(false);
				mSel = 1;
				mIsDirty = true;
				dismiss();
			}
		});
		// 4. Radio버튼 클릭 처리
		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radio1.setChecked(true);
				radio0.setChecked(false);
				mSel = 1;
				mIsDirty = true;
				dismiss();
			}
		});

	}
}
