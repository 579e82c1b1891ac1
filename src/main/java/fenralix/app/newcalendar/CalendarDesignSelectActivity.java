/*
 * Lists the calendar designs available for one product, grouped by category, and passes the chosen
 * design to CalendarOptionSelectActivity. onResume posts to mhandler, which waits for a usable
 * display width and then starts TaskDesignListLoad. That task reads CalendarDesignServerXML in the
 * background, keeps the categories and designs whose size strings contain the product's size, and
 * swaps the results into mDesignCategoryInfos and mDesignByCategory on the UI thread. initCategory
 * builds the category buttons, and DesignAdapter draws the designs of the category at
 * mSelDesignCategory. A design is picked from the list or through
 * CalendarDesignDetailViewActivity, and both paths finish this screen.
 */
package fenralix.app.newcalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * 포토달력 디자인선택 화면
 */
public class CalendarDesignSelectActivity extends BaseActivity implements View.OnClickListener{
	private final static String SCREEN_LABEL = "포토달력 디자인선택";

	/**
	 * Sent with the detail screen request and checked in onActivityResult to recognise its reply.
	 */
	private final static int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;

	/**
	 * These defaults are replaced in onCreate from the "Product" extra and the size and type
	 * derived from it.
	 */
	int       m_nProduct      = 21;
	String    m_sType         = "DESK";
	String    m_sSize         = "";
	private String CALENDAR_DETAIL_TABLE ; // 탁상포토달력
	private String CALENDAR_DETAIL_WOOD  ; // 우드포토달력
	private String CALENDAR_DETAIL_WALL  ; // 벽걸이포토달력
	private String CALENDAR_DETAIL_WALL2 ; // 벽걸이포토달력
	private String CALENDAR_DETAIL_MINI  ; // 미니달력

	LinearLayout layoutCategory;

	DesignAdapter designAdapter;
	ListView listView;

	/**
	 * Index shared by the category buttons and the adapter; it selects both the category entry and
	 * its design list.
	 */
	int mSelDesignCategory = 0;
	boolean isHotMode=true, isLocalMode=false;

	CalendarStartSettingInfo mStartSetting;
	ArrayList<DesignInfo> mDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Parallel to mDesignCategoryInfos: entry i holds the designs of category i. For product 33 it
	 * holds a single list.
	 */
	ArrayList<ArrayList<DesignInfo> > mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_theme_main);

        ((TextView)findViewById(R.id.txtDetailTitle)).setText("디자인선택");
        ((Button)findViewById(R.id.btn_setting)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.btnNext)).setVisibility(View.GONE);//완료
        ((View)findViewById(R.id.btnInformation)).setVisibility(View.VISIBLE);//상품안내

        m_nProduct = getIntent().getIntExtra("Product", 21);
        m_sSize    = GlobalFunction.getNewCalendarSizeStr(m_nProduct);
        m_sType    = GlobalFunction.getCalendarType(m_nProduct);

        ((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNext)).setOnClickListener(this);
        ((View)findViewById(R.id.btnInformation)).setOnClickListener(this);

        layoutCategory = (LinearLayout)findViewById(R.id.layoutCategory);

        CALENDAR_DETAIL_TABLE = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_table_app.asp"; // 탁상포토달력
        CALENDAR_DETAIL_WOOD  = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wood_app.asp";  // 우드포토달력
        CALENDAR_DETAIL_WALL  = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wall_app.asp";  // 벽걸이포토달력
        CALENDAR_DETAIL_WALL2 = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wall2_app.asp"; // 벽걸이포토달력
        CALENDAR_DETAIL_MINI  = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_mini_app.asp";  // 미니달력

		listView   = (ListView)findViewById(R.id.layoutList);
		designAdapter = new DesignAdapter();
		listView.setAdapter(designAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list loads only when either list is still empty, so returning here with data already
		// loaded does not fetch again.
		if(mDesignInfos.size()==0 || mDesignCategoryInfos.size()==0)
			mhandler.sendEmptyMessage(0);
	}

	// 화면 폭이 정해질 때까지 기다린 뒤 디자인 목록을 불러온다
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The width matters because the Picasso transformation scales images to it; the
			// handler retries every 100 ms until it is positive, and removeMessages drops any
			// queued retry so the load starts once.
			if (getWindowManager().getDefaultDisplay().getWidth() > 0) {
				mhandler.removeMessages(0);
				new TaskDesignListLoad().execute();
			}
			else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		ArrayList<DesignCategoryInfo> categoryInfos = new ArrayList<DesignCategoryInfo>();
		ArrayList<ArrayList<DesignInfo> > byCategory = new ArrayList<ArrayList<DesignInfo>>();

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(CalendarDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void unused) {
			// A cancelled task returns here before touching the dialog or the lists.
			if(isCancelled()) return;
			loadingDlg.dismiss();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The lists are replaced by reference rather than refilled, and the adapter
					// and category bar are rebuilt right after.
					mDesignCategoryInfos = categoryInfos;
					mDesignByCategory = byCategory;
					designAdapter.notifyDataSetChanged();
					initCategory();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			CalendarDesignServerXML serverXML = new CalendarDesignServerXML(CalendarDesignSelectActivity.this);
			mStartSetting         = serverXML.mCalendarStartSettingInfo;
			mAllDesignInfos       = serverXML.mAllServerDesignInfos;
			byCategory.clear();

			categoryInfos.clear();
			for(DesignCategoryInfo info : serverXML.mDesignCategoryInfos) {
				// A category is kept when its size string contains the product's size string.
				if(info.size.contains(m_sSize))
					categoryInfos.add(info);
			}

			for(DesignCategoryInfo categoryInfo : categoryInfos) {
				ArrayList<DesignInfo> infos = new ArrayList<DesignInfo>();
				for(DesignInfo designInfo : mAllDesignInfos) {
					// Products other than 33 match designs by category code and size; product 33
					// matches by size only.
					if(m_nProduct != 33) {
						if(categoryInfo.code.equals(designInfo.category_code) && designInfo.book_size.contains(m_sSize)) {
							for(DesignInfo.DelegateImgInfo delegateImgInfo : designInfo.imgs) {
								// The product number minus 21 indexes the delegate size table, so
								// product 21 uses entry 0 and product 33 uses entry 12. The last
								// matching image wins, and the shared DesignInfo object is changed
								// in place.
								if(GlobalConst.CALENDAR_SIZE_STR_FOR_DELEGATE[m_nProduct-21].equals(delegateImgInfo.book_size)) {
									designInfo.delegate_img = delegateImgInfo.url;
								}
							}
							infos.add(designInfo);
						}
					}
					else {
						if(designInfo.book_size.contains(m_sSize)) {
							for(DesignInfo.DelegateImgInfo delegateImgInfo : designInfo.imgs) {
								if(GlobalConst.CALENDAR_SIZE_STR_FOR_DELEGATE[m_nProduct-21].equals(delegateImgInfo.book_size)) {
									designInfo.delegate_img = delegateImgInfo.url;
								}
							}
							infos.add(designInfo);
						}
					}
				}
				// Lists are added in category order, so index i here matches index i in
				// categoryInfos.
				byCategory.add(infos);

				// Product 33 stops after the first category, so it gets exactly one list, or none
				// when no category matched its size.
				if(m_nProduct == 33)
					break; //카테고리 1개이므로 break
			}
			return null;
		}
	}

	void initCategory() {
		layoutCategory.removeAllViews();

		// Product 33 gets no category bar.
		if(m_nProduct!=33) {//미니만 카테고리 없음
			((View)findViewById(R.id.categoryLayout)).setVisibility(View.VISIBLE);
			for(int i=0;i<mDesignCategoryInfos.size();i++) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View categoryItemView = inflater.inflate(R.layout.photobook_theme_category_item, null);
				DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(i);
				// The selected category shows its btn_out image, and every other category shows
				// btn_on.
				if(i == mSelDesignCategory) {
					imageLoader.displayImage(categoryInfo.btn_out, (ImageView) categoryItemView.findViewById(R.id.txtImg), options);
				}
				else {
					imageLoader.displayImage(categoryInfo.btn_on, (ImageView) categoryItemView.findViewById(R.id.txtImg), options);
				}
				ViewGroup parent = layoutCategory;
				// The tag carries the category index that the click handler reads back.
				categoryItemView.setTag(Integer.valueOf(i));
				categoryItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int nSelCategory = (Integer) v.getTag();
						mSelDesignCategory = nSelCategory;
						DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(nSelCategory);
						imageLoader.displayImage(categoryInfo.btn_out, (ImageView) v.findViewById(R.id.txtImg), options);
						// Every other button in the bar is reset to its unselected image.
						for (int i = 0; i < parent.getChildCount(); i++) {
							if (nSelCategory != i) {
								v = parent.getChildAt(i);
								categoryInfo = mDesignCategoryInfos.get(i);
								imageLoader.displayImage(categoryInfo.btn_on, (ImageView) v.findViewById(R.id.txtImg), options);
							}
						}
						// The adapter is notified and set again so the list redraws with the
						// designs of the new category.
						designAdapter.notifyDataSetChanged();
						listView.setAdapter(designAdapter);
					}
				});
				layoutCategory.addView(categoryItemView);
			}
		}
		else {

			((View)findViewById(R.id.categoryLayout)).setVisibility(View.GONE);
		}
	}

	private class DesignAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();


		public DesignAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public int getCount() {
			// Before loading finishes the adapter keeps its own empty list, so the count is 0;
			// afterwards it follows the selected category.
			if(mDesignByCategory.size()!=0)
				mDesignList = mDesignByCategory.get(mSelDesignCategory);

			return mDesignList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listView = convertView;

			if (listView == null)
				listView = mInflater.inflate(R.layout.photobook_theme_main_item, null);

			// The list is read again here because the selected category may have changed since
			// getCount.
			mDesignList = mDesignByCategory.get(mSelDesignCategory);
			DesignInfo bookDesignInfo = mDesignList.get(position);


			((TextView)listView.findViewById(R.id.txtTitle)).setText(bookDesignInfo.name);
			((TextView)listView.findViewById(R.id.txtImgCnt)).setText(bookDesignInfo.need_img);
			((View)listView.findViewById(R.id.theme_delete)).setVisibility(View.GONE);

			Picasso.get().load(bookDesignInfo.delegate_img).transform(transformation).into((ImageView)listView.findViewById(R.id.imgTheme));


			Button select = (Button)listView.findViewById(R.id.btnTheme);
			select.setText("선택하기");
			select.setVisibility(View.VISIBLE);
			select.setTextColor(Color.WHITE);

			((View)listView.findViewById(R.id.layoutDownload)).setVisibility(View.GONE);
			// Both click handlers resolve the position against mDesignList at click time, which
			// holds the currently selected category's designs.
			select.setTag(Integer.valueOf(position));
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int nSelBook = (Integer)v.getTag();
					DesignInfo bookDesignInfo = mDesignList.get(nSelBook);

					// Picking from the list goes straight to option selection with the start
					// settings and closes this screen.
					Intent intent = new Intent(CalendarDesignSelectActivity.this, CalendarOptionSelectActivity.class);
					intent.putExtra("Product", m_nProduct);
					intent.putExtra("Design", bookDesignInfo);
					intent.putExtra("StartSetting", mStartSetting);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			});

			listView.findViewById(R.id.btnThemeDetail).setTag(Integer.valueOf(position));
			listView.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nSelBook = (Integer)v.getTag();
					DesignInfo bookDesignInfo = mDesignList.get(nSelBook);

					Intent intent = new Intent(CalendarDesignSelectActivity.this, CalendarDesignDetailViewActivity.class);
					intent.putExtra("Product", m_nProduct);
					intent.putExtra("Design", bookDesignInfo);
					// The detail screen's answer comes back through onActivityResult with this
					// request code.
					startActivityForResult(intent,REQUEST_CODE_FOR_DESIGN_DETAIL);
					overridePendingTransition(0, 0);
				}
			});
			return listView;
		}

	}
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btnBack) {
			onBackPressed();
		}

		else if(v.getId() == R.id.btnInformation) {
			// pageUrl stays empty for products not listed in the switch, such as 32.
			String pageUrl = "";
			switch(m_nProduct) {
				case 21:
				case 22:
				case 25:
				case 26: pageUrl = CALENDAR_DETAIL_TABLE; break; // 탁상포토달력
				case 23:
				case 24: pageUrl = CALENDAR_DETAIL_WOOD;  break; // 우드포토달력
				case 27:
				case 28:
				case 29: pageUrl = CALENDAR_DETAIL_WALL2; break; // 벽걸이포토달력
				case 30:
				case 31:
				case 34: pageUrl = CALENDAR_DETAIL_WALL;  break; // 벽걸이포토달력
				case 33: pageUrl = CALENDAR_DETAIL_MINI;  break; // 미니달력
			}

			Intent intent_webview = new Intent(this,WebViewActivity.class);
			intent_webview.putExtra("TITLE","상품안내");
			intent_webview.putExtra("URL",pageUrl);
			startActivity(intent_webview);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A design accepted on the detail screen follows the same path as the list's select
		// button.
		if(resultCode==RESULT_OK && requestCode == REQUEST_CODE_FOR_DESIGN_DETAIL) {
			DesignInfo intentDesignInfo = (DesignInfo)data.getSerializableExtra("Design");
			Intent intent = new Intent(CalendarDesignSelectActivity.this, CalendarOptionSelectActivity.class);
			intent.putExtra("Product", m_nProduct);
			intent.putExtra("Design", intentDesignInfo);
			intent.putExtra("StartSetting", mStartSetting);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// Images are scaled to the screen width minus 20 dp, keeping aspect ratio: at 1080 px
			// width and 20 dp = 60 px, a 500x750 source becomes 1020x1530.
			int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(CalendarDesignSelectActivity.this, 20.0F); //dp를 픽셀값으로 변환

			int desiredHeight = (int) ((float) desiredWidth / source.getWidth() * source.getHeight());

			Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);

			// Following Picasso's transformation rule, the source is recycled only when a new
			// bitmap was created.
			if (result != source)
				source.recycle(); //메모리의 클리어를 위해 사용

			return result;
		}

		@Override
		public String key() {
			// The key includes the screen width, so Picasso caches separate results when the width
			// changes.
			return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};

}
