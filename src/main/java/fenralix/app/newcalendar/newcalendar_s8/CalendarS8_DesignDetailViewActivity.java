/*
 * Shows the details of one calendar design, received through the intent, and lets the user either
 * accept it or go back. onCreate fills in the title, image count and main image, then starts a
 * background task. That task reads book configurations from CalendarS8_DesignServerXML and picks
 * the one matching the product's size. Once it finishes, the UI thread adds one preview image per
 * design item. Choosing the configuration must come before building the previews, because its
 * page_formation decides which pages are shown. Accepting returns the same DesignInfo with
 * RESULT_OK, and going back returns RESULT_CANCELED.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarS8_DesignDetailViewActivity extends BaseActivity implements View.OnClickListener {

	private static final String SCREEN_LABEL = "포토달력 디자인상세보기";
	
	/**
	 * 21 is the base code: checkBookConfig indexes the size table with m_nProduct - 21, so product
	 * 21 maps to entry 0.
	 */
	int m_nProduct = 21;
	DesignInfo designInfo;
	ArrayList<BookConfig> mSelBookConfig = new ArrayList<BookConfig>();
	/**
	 * Starts empty, so its name is "" until checkBookConfig replaces it; if nothing matches,
	 * page_formation stays "" and no preview page is skipped.
	 */
	BookConfig mBookConfig = new BookConfig();
	ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();
	LinearLayout layoutImage;
	String m_sSize = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_design_detail);
		m_nProduct = getIntent().getIntExtra("Product", 21);
		designInfo = (DesignInfo)getIntent().getSerializableExtra("Design");
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		Button btnUse = (Button)findViewById(R.id.btnUse);
        btnUse.setOnClickListener(this);
        
        Button btnBottomUse = (Button)findViewById(R.id.btnBottomUse);
        btnBottomUse.setOnClickListener(this);
		
		ImageView imgMain = (ImageView)findViewById(R.id.imgMain);
		imageLoader.displayImage(designInfo.delegate_img, imgMain, options);
		imgMain.setAdjustViewBounds(true);
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(designInfo.name);
		
		TextView txtImgCnt = (TextView)findViewById(R.id.txtImgCnt);
		txtImgCnt.setText(designInfo.need_img);
		
		TextView txtSize = (TextView)findViewById(R.id.txtSize);
		txtSize.setText("파일크기 " + designInfo.size + "MB");
		
		TextView txtDetail = (TextView)findViewById(R.id.txtDetail);
		txtDetail.setText("");
		
		layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
		m_sSize = GlobalFunction.getNewCalendarS8SizeStr(m_nProduct);
		
		findViewById(R.id.txtSize).setVisibility(View.GONE);
		findViewById(R.id.txtWifidesc).setVisibility(View.GONE);
		
		new TaskDesignListLoad().execute();
	}
	
	/**
	 * Runs on the background thread. It keeps every configuration whose size equals the product's
	 * size string. The first match becomes mBookConfig, but a match whose name is empty lets a
	 * later match replace it.
	 */
	void checkBookConfig() {
		mSelBookConfig.clear();
		for(BookConfig bk : aryBookConfig) {
			try {
				// A product code below 21 or past the table's end throws here for every entry; the
				// catch skips each one, leaving mSelBookConfig empty.
				if(GlobalConst.CALENDAR_S8_SIZE_STR[m_nProduct - 21].equals(bk.size)) {
					mSelBookConfig.add(bk);
					if(mBookConfig.name.equals("") && bk.size.equals(m_sSize)) {
						mBookConfig = bk;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnUse:
			// Both use buttons fall through to the same result.
			case R.id.btnBottomUse:
			{
				Intent intent = new Intent();
				intent.putExtra("Design", designInfo);
				setResult(RESULT_OK, intent);
				finish();
				// Called after finish with zero resources, this suppresses the exit animation.
				overridePendingTransition(0,0);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0,0);
	}
	
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(CalendarS8_DesignDetailViewActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled() == true)
				return;
			
			loadingDlg.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {
					for(int j=0; j < designInfo.items.size(); j++){
						// single page formation: odd inner pages are skipped, first and last are always shown
						if(mBookConfig.page_formation.equals("single") && j != 0 && j != designInfo.items.size()-1 && (j%2 == 1)){
							continue;
						}
						// Each preview URL is the server base, a fixed preview path and the item's
						// thumb file name.
						String remoteFile = Utils.getServer(CalendarS8_DesignDetailViewActivity.this) + "download/calendar_s9/preview/" + designInfo.items.get(j).thumb;
						ImageView img = new ImageView(CalendarS8_DesignDetailViewActivity.this);
						imageLoader.displayImage(remoteFile, img, options);
						img.setAdjustViewBounds(true);
						img.setPadding(50, 30, 50, 30);
						layoutImage.addView(img);
					}
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Its mAryBookConfig is read straight after construction, still off the UI thread.
			CalendarS8_DesignServerXML serverXML = new CalendarS8_DesignServerXML(CalendarS8_DesignDetailViewActivity.this);
			
			aryBookConfig = serverXML.mAryBookConfig;
			
			// Must finish before onPostExecute reads mBookConfig.page_formation to lay out the
			// previews.
			checkBookConfig();
			return null;
		}
	}

}
