/*
 * Lets the user pick one coupon per product category from a list handed in by the calling screen,
 * and returns the picks as the activity result. onCreate reads the coupon list and the previously
 * chosen uids from the intent. It sorts the coupons by book_type into three pairs of parallel
 * arrays, display label and uid at the same index, for print, book and calendar. InitData then
 * adds one selector row per non-empty category, and tapping a row opens a chooser that rewrites
 * that category's uid and the row's text. Apply sends all three uids back, while Back and Cancel
 * finish without setting a result.
 */
package fenralix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.data.OrderInfo;

public class EconomicSetActivity extends BaseActivity implements View.OnClickListener{

	private static final String SCREEN_LABEL = "알뜰상품권 조회적용";

	View m_layoutFocus;
	LinearLayout layoutList;
	
	OrderInfo mOrderInfo;
	ArrayList<PayMethodActivity.EconomicCoupon> mEconomicList;
	
	String mStrResult;
	String [] mPrintNameList;
	Integer [] mPrintIDList;
	String [] mBookNameList;
	Integer [] mBookIDList;
	String [] mCalNameList;
	Integer [] mCalIDList;
	
	/**
	 * Selected coupon uid per category. A value of 0 or less means none chosen yet, and InitData
	 * then picks the first coupon of that category.
	 */
	int mSelPrintUid;
	int mSelBookUid;
	int mSelCalUid;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_set);
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnApply).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		
		// The uid extras default to 0 when the caller omits them.
		mEconomicList = getIntent().getParcelableArrayListExtra("EconomicList");
		mSelPrintUid = getIntent().getIntExtra("SelPrintUid", 0);
		mSelBookUid = getIntent().getIntExtra("SelBookUid", 0);
		mSelCalUid = getIntent().getIntExtra("SelCalUid", 0);
		
		ArrayList<String> nameList_G = new ArrayList<String>();
		ArrayList<String> nameList_H = new ArrayList<String>();
		ArrayList<String> nameList_C = new ArrayList<String>();

		ArrayList<Integer> uidList_G = new ArrayList<Integer>();
		ArrayList<Integer> uidList_H = new ArrayList<Integer>();
		ArrayList<Integer> uidList_C = new ArrayList<Integer>();
		
		for(int i = 0; i < mEconomicList.size(); i ++)
		{
			PayMethodActivity.EconomicCoupon eco = mEconomicList.get(i);
			// Each label is a validity prefix followed by the start and end dates. It is the only
			// text shown for a coupon in the chooser, so two coupons with equal dates look
			// identical.
			String coupon_print_date = "유효기간 " + eco.start_date + " ~ " + eco.end_date;

			// Types G, P and G^P all count as print coupons, H as book and CC^DD as calendar; any
			// other type is dropped and never offered. For example, coupons uid 11 (P) and 12 (H)
			// give print [11] and book [12].
			if(eco.book_type.equals("G") || eco.book_type.equals("P") || eco.book_type.equals("G^P"))
			{
				nameList_G.add(coupon_print_date);
				uidList_G.add(eco.uid);
			}
			else if(eco.book_type.equals("H"))
			{
				nameList_H.add(coupon_print_date);
				uidList_H.add(eco.uid);
			}
			else if(eco.book_type.equals("CC^DD"))
			{
				nameList_C.add(coupon_print_date);
				uidList_C.add(eco.uid);
			}
		}
		
		// Names and uids are copied in the same order, so index i of a name array labels index i
		// of its uid array. The chooser relies on this when mapping a tapped position back to a
		// uid.
		mPrintNameList = new String[nameList_G.size()];
		nameList_G.toArray(mPrintNameList);
		mPrintIDList = new Integer[uidList_G.size()];
		uidList_G.toArray(mPrintIDList);

		mBookNameList = new String[nameList_H.size()];
		nameList_H.toArray(mBookNameList);

		mCalNameList = new String[nameList_C.size()];
		nameList_C.toArray(mCalNameList);

		mBookIDList = new Integer[uidList_H.size()];
		uidList_H.toArray(mBookIDList);
		
		mCalIDList = new Integer[uidList_C.size()];
		uidList_C.toArray(mCalIDList);
		
		InitData();
		
	}

	
	@Override
	public void onStart() {
		super.onStart();

	}

	private void InitData()
	{
		String id;
		LayoutInflater li = LayoutInflater.from(EconomicSetActivity.this);
		
		// A category with no coupons gets no row, and its selected uid stays as received.
		if(mPrintIDList.length > 0)
		{
			View rootView = li.inflate(R.layout.coupon_set_item, null);
			
			((TextView)rootView.findViewById(R.id.txtCouponName)).setText("알뜰상품권 - 사진인화");
			// A preselected uid is looked up to find its label. If it is not in this list, the row
			// shows empty text but the uid is kept.
			if(mSelPrintUid > 0)
			{
				id = "";
				for(int i = 0; i < mPrintIDList.length; i ++)
				{
					if(mSelPrintUid == mPrintIDList[i])
					{
						id = mPrintNameList[i];
						break;
					}
				}
			}
			else
			{
				// With nothing preselected, the first coupon becomes the selection, so Apply
				// returns it even if the chooser is never opened. For example, mSelPrintUid 0 with
				// print [11] becomes 11.
				mSelPrintUid = mPrintIDList[0];
				id = mPrintNameList[0];
			}
			
			((TextView)rootView.findViewById(R.id.editSelCart)).setText(id);
			rootView.findViewById(R.id.editSelCart).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// The chooser opens on the down event only, so one tap shows one dialog;
					// returning false leaves the touch unconsumed for the view's own handling.
					if(ev.getAction() == MotionEvent.ACTION_DOWN)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(EconomicSetActivity.this);
					    builder.setTitle("사진인화 알뜰상품권 선택");
					    builder.setItems(mPrintNameList, new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int which) {
					            	   // which is the tapped position in mPrintNameList, and it
					            	   // selects the uid at the same position in mPrintIDList.
					            	   mSelPrintUid = mPrintIDList[which];
					            	   ((TextView)v).setText(mPrintNameList[which]);
					           }});

					    AlertDialog dialog = builder.create();
					    dialog.show();
	
					}
					return false;
				}
			});
			
			layoutList.addView(rootView);
		}

		// Same selection logic as the print row, using the book arrays.
		if(mBookIDList.length > 0)
		{
			View rootView = li.inflate(R.layout.coupon_set_item, null);
			
			((TextView)rootView.findViewById(R.id.txtCouponName)).setText("알뜰상품권 - 포토북");
			if(mSelBookUid > 0)
			{
				id = "";
				for(int i = 0; i < mBookIDList.length; i ++)
				{
					if(mSelBookUid == mBookIDList[i])
					{
						id = mBookNameList[i];
						break;
					}
				}
			}
			else
			{
				mSelBookUid = mBookIDList[0];
				id = mBookNameList[0];
			}
			
			((TextView)rootView.findViewById(R.id.editSelCart)).setText(id);
			rootView.findViewById(R.id.editSelCart).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if(ev.getAction() == MotionEvent.ACTION_DOWN)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(EconomicSetActivity.this);
					    builder.setTitle("포토북 알뜰상품권 선택");
					    builder.setItems(mBookNameList, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					        	   mSelBookUid = mBookIDList[which];
					        	   ((TextView)v).setText(mBookNameList[which]);
					           }});

					    AlertDialog dialog = builder.create();
					    dialog.show();
	
					}
					return false;
				}
			});
			
			layoutList.addView(rootView);
		}

		// Same again for calendar coupons.
		if(mCalIDList.length > 0)
		{
			View rootView = li.inflate(R.layout.coupon_set_item, null);
			
			((TextView)rootView.findViewById(R.id.txtCouponName)).setText("알뜰상품권 - 달력");
			if(mSelCalUid > 0)
			{
				id = "";
				for(int i = 0; i < mCalIDList.length; i ++)
				{
					if(mSelCalUid == mCalIDList[i])
					{
						id = mCalNameList[i];
						break;
					}
				}
			}
			else
			{
				mSelCalUid = mCalIDList[0];
				id = mCalNameList[0];
			}
			
			((TextView)rootView.findViewById(R.id.editSelCart)).setText(id);
			rootView.findViewById(R.id.editSelCart).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if(ev.getAction() == MotionEvent.ACTION_DOWN)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(EconomicSetActivity.this);
					    builder.setTitle("달력 알뜰상품권 선택");
					    builder.setItems(mCalNameList, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					        	   mSelCalUid = mCalIDList[which];
					        	   ((TextView)v).setText(mCalNameList[which]);
					           }});

					    AlertDialog dialog = builder.create();
					    dialog.show();
	
					}
					return false;
				}
			});
			
			layoutList.addView(rootView);
		}

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack)
		{
			finish();
		}

		// Cancel, like Back, finishes without setResult, so the caller receives the default
		// canceled result and no uids.
		if(v.getId() == R.id.btnCancel)
		{
			finish();
		}

		if(v.getId() == R.id.btnApply)
		{
			Intent intent = new Intent();  
			intent.putExtra("SelPrintUid", mSelPrintUid);
			intent.putExtra("SelBookUid", mSelBookUid);
			intent.putExtra("SelCalUid", mSelCalUid);
			// All three uids are returned together, including those of categories that had no row.
			setResult(RESULT_OK, intent);

			finish();
		}
	}
}
