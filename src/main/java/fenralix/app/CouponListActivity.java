/*
 * Shows the user's coupon history as a list that grows one server page at a time. A request for a
 * page arrives as a message on mScrollReceiveHandler, sent once from onCreate and otherwise by the
 * scroll view it is handed to. Each request bumps the page number and starts TaskLoadData, which
 * fetches JSON off the main thread into mStrResult and signals mAddViewHandler to inflate one row
 * per coupon. The isLoading and isMore flags are shared across these pieces to keep one request in
 * flight and stop after the last page.
 */
package fenralix.app;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;

public class CouponListActivity extends BaseActivity {

	private static final String SCREEN_LABEL = "쿠폰 사용내역 보기";

	View m_layoutFocus;
	LinearLayout layoutList;
	
	String mStrResult;
	/**
	 * Number of the last requested page. It starts at 0 so the first request asks for page 1, and
	 * it is rolled back when a fetch fails.
	 */
	Integer mPageNo = 0;
	boolean isMore = true;
	boolean isLoading = false;
	
	gsScrollView scrollView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_list);
		
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		scrollView = (gsScrollView) findViewById(R.id.scrollView);
		scrollView.setHandler(mScrollReceiveHandler);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loads the first page without waiting for a scroll.
		mScrollReceiveHandler.sendEmptyMessage(0);

	}

	private final Handler mScrollReceiveHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// Requests are ignored while a page is loading or after a short or unsuccessful page,
			// so repeated scroll messages never start overlapping fetches.
			if(isMore && !isLoading)
			{
				isLoading = true;
				mPageNo++;
				new TaskLoadData().execute();
			}
			
			return true;
		}
	});	
	@Override
	public void onStart() {
		super.onStart();

	}

	private final Handler mAddViewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message msg) {
			String txt;
			try {
				JSONObject jObj = new JSONObject(mStrResult);

				String result = jObj.getString("result");
				if (result.equals("success")) {
					// The coupon field is read as a string and then parsed again as a JSON array.
					JSONArray jArry = new JSONArray(jObj.getString("coupon"));
					
					for(int i = 0; i < jArry.length(); i++)
					{
						JSONObject jItem = jArry.getJSONObject(i);
						
						LayoutInflater li = LayoutInflater.from(CouponListActivity.this);
						View rootView = li.inflate(R.layout.coupon_list_item, null);
						
						String coupon_print_date = "유효기간 " + jItem.getString("start_date") + " ~ " + jItem.getString("end_date");
						// A use_type of 1 keeps btnUse; any other value keeps btnUnUse instead,
						// relabelled only for 2. For example, "3" shows btnUnUse with its layout
						// text.
						int coupon_type = Integer.parseInt(jItem.getString("use_type"));
						
						txt = jItem.getString("name");
						((TextView)rootView.findViewById(R.id.txtCouponTitle)).setText(txt);
						
						txt = coupon_print_date;
						((TextView)rootView.findViewById(R.id.txtCouponDate)).setText(txt);
						
						if(coupon_type == 1)
							rootView.findViewById(R.id.btnUnUse).setVisibility(View.GONE);
						else
						{
							rootView.findViewById(R.id.btnUse).setVisibility(View.GONE);
							if(coupon_type == 2)
								((Button)rootView.findViewById(R.id.btnUnUse)).setText("종료");
						}

						layoutList.addView(rootView);
					}
					
					// A page of 10 or more items means another page may exist; for example, 7
					// items ends paging.
					if(jArry.length() >= 10)
						isMore = true;
					else
						isMore = false;
				}
				else
				{
					// Any result other than success ends paging without adding rows.
					isMore = false;
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable data on the first page replaces the list with the empty-state text;
				// on later pages, rows already shown stay.
				if(mPageNo.intValue() == 1)
				{
					scrollView.setVisibility(View.GONE);			
					findViewById(R.id.txtNoRow).setVisibility(View.VISIBLE);
				}
			}
			
			return true;
		};
	});

	
	private class TaskLoadData extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		boolean failed = false;
		@Override
		public void onPreExecute() {
			// loading dlg show
			loadingDlg = new LoadingDialog(CouponListActivity.this);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			loadingDlg.dismiss();
			if(failed)
			{
				// An I/O failure undoes this page's increment, so the same page is requested next
				// time. If that leaves 0, nothing was ever loaded and the empty-state text is
				// shown.
				mPageNo--;
				if(mPageNo.intValue() == 0)
				{
					scrollView.setVisibility(View.GONE);
					findViewById(R.id.txtNoRow).setVisibility(View.VISIBLE);
				}
			}
			// Clearing the flag here, after success or failure, lets the next scroll message start
			// another load.
			isLoading = false;
		}

		@Override
		protected Void doInBackground(Void... param) {
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			
			// Identity values come from the fenralix_photo preferences, each URL-encoded; a
			// missing key is sent as an empty parameter.
			String url = Utils.getServer(CouponListActivity.this) + "/api/coupon.class.asp?mode=app_coupon_list&user_id=";
			url += Uri.encode(pref.getString("autologin_userid", ""));
			url += "&page=" + mPageNo;
			url += "&sns_site=" + Uri.encode(pref.getString("user_sns_site", ""));
			url += "&sns_id=" + Uri.encode(pref.getString("user_sns_id", ""));
			url += "&sns_key=" + Uri.encode(pref.getString("user_sns_key", ""));
			url += "&frkey=" + Uri.encode(pref.getString("friend_invitation", ""));
			
			try {
				mStrResult = Utils.getHttp(CouponListActivity.this, url);
				
				// Parsing and view inflation are handed to the main thread through the handler,
				// since views cannot be touched from this background thread.
				mAddViewHandler.sendEmptyMessage(0);				
				
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}

			return null;
		}

	}
}
