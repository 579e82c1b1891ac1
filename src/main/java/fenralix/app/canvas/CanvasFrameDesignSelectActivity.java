/*
 * Lists canvas frame designs in size tabs and, once a design is picked, prepares it and opens the
 * image selection screen. On resume, a handler polls until the display width is positive. It then
 * starts TaskDesignListLoad, which reads both server lists through CanvasFrameDesignServerXML in
 * the background and groups the designs by category. The grouped lists are swapped in on the UI
 * thread, where initCategory builds the tab row and DesignAdapter shows the bucket at
 * mSelDesignCategory. Picking a design from a row, or getting one back from the detail screen,
 * runs TaskDesignDownLoad. That task fetches the layout and background files, builds a
 * CanvasFrameInfo, stores its template in a static field of the next screen, and then starts that
 * screen.
 */
package fenralix.app.canvas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CanvasFrameDesignSelectActivity extends BaseActivity implements OnClickListener {
	private static final String SCREEN_LABEL = "포토액자 디자인선택";
	/**
	 * Matched in onActivityResult so that only results coming back from the detail screen start a
	 * download.
	 */
	private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
	
	LinearLayout layoutCategory;
	ListView listView;
	CanvasFrameInfo mCanvasFrame;
	/**
	 * Read from the "Product" intent extra, defaulting to 1, and copied into
	 * CanvasFrameInfo.m_nProductType.
	 */
	int m_nProduct;
	/**
	 * Index into both mDesignCategoryInfos and mDesignByCategory. It lines up because the buckets
	 * are built in category order. TaskDesignDownLoad also reads it to set m_sSize.
	 */
	int mSelDesignCategory = 0;
	
	ArrayList<DesignInfo> mDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * One design list per category, in the same order as mDesignCategoryInfos. A category with no
	 * designs still has an empty list, so the indexes stay aligned.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	
	// waits until the display width is known before loading the design list
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The preview transformation sizes bitmaps from this width, so loading waits for it.
			// removeMessages drops any other queued polls so one message starts one load.
			if(getWindowManager().getDefaultDisplay().getWidth() > 0) {
				mhandler.removeMessages(0);
				new TaskDesignListLoad().execute();
			} else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendar_theme_main);
		
		TextView title = (TextView) findViewById(R.id.txtDetailTitle);
		title.setText("디자인 선택");
		
		Button btnSetting = (Button) findViewById(R.id.btn_setting);
		btnSetting.setVisibility(View.GONE);
		
		Button btnSave = (Button) findViewById(R.id.btnNext);
		btnSave.setVisibility(View.GONE);
			
		TextView bottomTxtView = (TextView) findViewById(R.id.bottomTextView);
		bottomTxtView.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		m_nProduct = intent.getIntExtra("Product", 1);
		
		// This is the same view hidden a few lines above; it ends up visible with the notice text.
		TextView bottomtxt = (TextView) findViewById(R.id.bottomTextView);
		bottomtxt.setText("7일의 제작 기간이 소요되며, \n 타 상품 동시주문 시 별도 배송이 되는 상품입니다. ");
		bottomtxt.setVisibility(View.VISIBLE);
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
			
		layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
		listView = (ListView)findViewById(R.id.layoutList);
		// The adapter exists before any data. Until the buckets load, getCount returns the size of
		// its empty initial list, which is 0.
		designAdapter = new DesignAdapter();
		listView.setAdapter(designAdapter);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// The width poll and reload start whenever either list is still empty at resume time.
		if(mDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0)
			mhandler.sendEmptyMessage(0);
	}
	
	DesignAdapter designAdapter;
	
	void initCategory() {
		// Clears old tabs so a rebuild after reloading does not append duplicates.
		layoutCategory.removeAllViews();
		
		for (int nTab = 0; nTab < mDesignCategoryInfos.size(); nTab++) {
			View view = new View(this);
			final LayoutInflater inflayter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflayter.inflate(R.layout.photobook_theme_category_item, null);
			
			final DesignCategoryInfo categoryItem = mDesignCategoryInfos.get(nTab);
			// The selected tab shows its btn_on image and every other tab shows btn_out.
			if (nTab == mSelDesignCategory) {
				imageLoader.displayImage(categoryItem.btn_on, ((ImageView)view.findViewById(R.id.txtImg)), options);
			} else {
				imageLoader.displayImage(categoryItem.btn_out, ((ImageView)view.findViewById(R.id.txtImg)), options);
			}
			
			final LinearLayout parent = layoutCategory;
			// The tab index travels in the tag and is read back when the tab is clicked.
			view.setTag(nTab);
			
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int nTab = (Integer)v.getTag();
					mSelDesignCategory = nTab;
					
					DesignCategoryInfo categoryItem = mDesignCategoryInfos.get(nTab);
					imageLoader.displayImage(categoryItem.btn_on, ((ImageView)v.findViewById(R.id.txtImg)), options);
					
					// Child position equals category index because tabs are added in list order.
					// With three tabs, clicking tab 1 switches tabs 0 and 2 to btn_out.
					for (int nView = 0; nView < parent.getChildCount(); nView++) {
						if (nTab != nView) {
							View vParent = parent.getChildAt(nView);
							DesignCategoryInfo categoryItem2 = mDesignCategoryInfos.get(nView);
							imageLoader.displayImage(categoryItem2.btn_out, ((ImageView)vParent.findViewById(R.id.txtImg)), options);
						}
					}
					
					designAdapter.notifyDataSetChanged();
					
					// Setting the adapter again makes the list start over from its first row for
					// the new category.
					listView.setAdapter(designAdapter);
				}
			});
			
			layoutCategory.addView(view);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack :
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOR_DESIGN_DETAIL) {
			// The detail screen returns the chosen design as a Serializable "Design" extra. It is
			// prepared exactly like a pick from the list.
			DesignInfo selInfo = (DesignInfo) data.getSerializableExtra("Design");
			
			new TaskDesignDownLoad(selInfo).execute();
		}
	}

	private class DesignAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
		
		public DesignAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			// Reloads the current category's bucket on every count query, so a tab change takes
			// effect on the next notifyDataSetChanged.
			if(mDesignByCategory.size() != 0)
				mDesignList = mDesignByCategory.get(mSelDesignCategory);
			
			return mDesignList.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.diasec_theme_main_item, null);
			}
			
			// Points mDesignList at the current bucket so the click handlers below resolve their
			// indexes against it.
			mDesignList = mDesignByCategory.get(mSelDesignCategory);
			DesignInfo theme = mDesignList.get(position);
			
			((TextView)(convertView.findViewById(R.id.txtTitle))).setText(theme.name);
			((TextView)(convertView.findViewById(R.id.txtImgCnt))).setText(theme.need_img);
			convertView.findViewById(R.id.theme_delete).setVisibility(View.GONE);
			
			// The preview comes from the first item's thumb, so each design needs at least one
			// item.
			String url = Utils.getServer(CanvasFrameDesignSelectActivity.this) + "/download/canvas/preview/" + theme.items.get(0).thumb;
			Picasso.get()
				.load(url)
				.transform(transformation)
				.into((ImageView)convertView.findViewById(R.id.imgTheme));

			Button btnTheme = (Button)convertView.findViewById(R.id.btnTheme);
			btnTheme.setText("선택하기");
			btnTheme.setVisibility(View.VISIBLE);
			btnTheme.setTextColor(Color.WHITE);
			
			convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			
			// The row view is recycled, so the position is rewritten into the tag on every bind
			// and read at click time.
			btnTheme.setTag(position);
			btnTheme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int nIndex = (Integer)view.getTag();
					DesignInfo selectedItem = mDesignList.get(nIndex);
					
					new TaskDesignDownLoad(selectedItem).execute();
				}
			});
			
			convertView.findViewById(R.id.btnThemeDetail).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.btnThemeDetail).setTag(position);
			convertView.findViewById(R.id.btnThemeDetail).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int nIndex = (Integer)view.getTag();
					DesignInfo selInfo = mDesignList.get(nIndex);
					
					Intent intent = new Intent(CanvasFrameDesignSelectActivity.this, CanvasFrameDesignDetailViewActivity.class);
					intent.putExtra("Design", selInfo);
					startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
					// Zero animation resources switch screens without a transition.
					overridePendingTransition(0, 0);
				}
			});
			
			return convertView;
		}
	}
	
	// scales the preview to the screen width minus 20dp, keeping the aspect ratio
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// Example: with a width of 1080 and dip2px returning 60, desiredWidth is 1020. A
			// 600x800 source then gets a ratio of 1.7 and becomes 1020x1360.
			int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(CanvasFrameDesignSelectActivity.this, 20);
			float aspectRatio = desiredWidth / (float) source.getWidth();
			int desiredHeight = (int) (source.getHeight() * aspectRatio);

			Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);

			// Picasso requires a transformation to recycle its input when it returns a different
			// bitmap. When no scaling happened, the source is returned as is.
			if (result != source)
				source.recycle();

			return result;
		}

		@Override
		public String key() {
			// Including the display width in the key keeps cached results from one width from
			// being reused at another.
			return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
	
	private class TaskDesignDownLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		/**
		 * Maps each design's book_content to the version last fully prepared. It is written in
		 * onPostExecute.
		 */
		SharedPreferences m_pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = m_pref.edit();
		DesignInfo mSelDesignInfo;
		
		public TaskDesignDownLoad(DesignInfo selDesignInfo) {
			mSelDesignInfo = selDesignInfo;
		}
		
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(CanvasFrameDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
		
		protected Void doInBackground(Void... voids) {
			String sPath = GlobalConst.CANVAS_XML_DIR;
			GlobalFunction.MakeDirectory(sPath);
			
			String sXMLPath = mSelDesignInfo.items.get(0).layout_xml;
			File file = new File(sPath + sXMLPath);
			// A design never prepared reads as version 0, so any server version above 0 triggers a
			// download.
			int nCurDesignVersion = m_pref.getInt(mSelDesignInfo.book_content, 0);
			// The layout is fetched only when the name resolves inside the XML directory and the
			// file is missing or the stored version is older. Example: stored 2 and server 3
			// downloads even if the file exists; stored 3 with the file present skips.
			if(isInsideDir(sPath, sXMLPath) && (nCurDesignVersion < mSelDesignInfo.version || !file.exists())) {
				Utils.downloadFile(Utils.getServer(CanvasFrameDesignSelectActivity.this) + "/download/canvas/xml/" + sXMLPath, sPath + sXMLPath);
			}
			
			mCanvasFrame = new CanvasFrameInfo();
			mCanvasFrame.m_nProductType = m_nProduct;
			mCanvasFrame.m_Design = mSelDesignInfo;
			mCanvasFrame.m_sDesign_BookContent = mSelDesignInfo.book_content;
			mCanvasFrame.m_sXml = mSelDesignInfo.items.get(0).layout_xml;
			// The size label comes from whichever tab is selected when the task runs.
			mCanvasFrame.m_sSize = mDesignCategoryInfos.get(mSelDesignCategory).name;
			mCanvasFrame.m_BookSize = mSelDesignInfo.book_size;
			mCanvasFrame.m_nPrice = mSelDesignInfo.sale_price;
			
			// The next screen reads this static field rather than an extra. The template it holds
			// supplies the background name used below.
			CanvasFrameSelectImageActivity.mPageTemplate = mCanvasFrame.initCanvasFrame(CanvasFrameDesignSelectActivity.this);
			
			String sBackgroundPath = GlobalConst.CANVAS_BACKGROUND_DIR;
			GlobalFunction.MakeDirectory(sBackgroundPath);
			
			String sFileName = CanvasFrameSelectImageActivity.mPageTemplate.getBackgroundImageName();
			File file2 = new File(sBackgroundPath + sFileName);
			// Backgrounds are fetched only when missing, with no version check.
			if(isInsideDir(sBackgroundPath, sFileName) && !file2.exists())
				Utils.downloadFile(Utils.getServer(CanvasFrameDesignSelectActivity.this) + "/download/canvas/background/" + sFileName, sBackgroundPath + sFileName);
			
			return null;
		}
		
		public void onPostExecute(Void voids) {
			if(isCancelled()) return;
			loadingDlg.dismiss();
			
			// The version is saved only after both download steps have run, just before leaving
			// the screen.
			edit.putInt(mSelDesignInfo.book_content, mSelDesignInfo.version);
			edit.commit();

			Intent intent = new Intent(CanvasFrameDesignSelectActivity.this, CanvasFrameSelectImageActivity.class);
			intent.putExtra("CanvasFrame", mCanvasFrame);
			startActivity(intent);
			// Finishing removes this screen, so going back from image selection does not land
			// here.
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		ArrayList<DesignInfo> mLoadedAllDesignInfos;
		ArrayList<DesignCategoryInfo> mLoadedCategoryInfos;
		/**
		 * The lists are built in the background and assigned in onPostExecute, so the adapter
		 * never sees partly filled data.
		 */
		ArrayList<ArrayList<DesignInfo>> mLoadedByCategory = new ArrayList<ArrayList<DesignInfo>>();
		
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(CanvasFrameDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
	
		@Override
		public void onPostExecute(Void voids) {
			if(isCancelled()) return;
			
			loadingDlg.dismiss();
			
			mAllDesignInfos = mLoadedAllDesignInfos;
			mDesignCategoryInfos = mLoadedCategoryInfos;
			// All three fields are replaced together so indexes in categories and buckets stay
			// aligned.
			mDesignByCategory = mLoadedByCategory;
			
			runOnUiThread(new Runnable() {
				public void run() {
					designAdapter.notifyDataSetChanged();
					initCategory();
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			CanvasFrameDesignServerXML designServerXMLParser = new CanvasFrameDesignServerXML(CanvasFrameDesignSelectActivity.this);
			mLoadedAllDesignInfos = designServerXMLParser.mAllServerDesignInfos;
			
			mLoadedCategoryInfos = designServerXMLParser.mDesignCategoryInfos;
			
			// group the designs by the size of each category
			for(DesignCategoryInfo info : mLoadedCategoryInfos) {
				ArrayList<DesignInfo> designInfosByCategory = new ArrayList<DesignInfo>();
				for(DesignInfo desingInfo : mLoadedAllDesignInfos) {
					// Matching is an exact string comparison. A design whose book_size matches no
					// category appears in no bucket; one matching two categories appears in both.
					if(info.size.equals(desingInfo.book_size))
						designInfosByCategory.add(desingInfo);
				}
				mLoadedByCategory.add(designInfosByCategory);
			}
			
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
	       finish();
	       overridePendingTransition(0, 0);
	}
	
	// true if sDir + sName resolves to a location below sDir
	private static boolean isInsideDir(String sDir, String sName) {
		if(sName == null)
			return false;
		try {
			// An empty directory resolves against ".". The trailing separator keeps "/a/b" from
			// matching a target under "/a/bc".
			String sBase = new File(sDir.length() == 0 ? "." : sDir).getCanonicalPath();
			if(!sBase.endsWith(File.separator))
				sBase += File.separator;
			// Canonicalizing collapses ".." segments. For example, dir "/x/" with name "../y"
			// resolves to "/y", which is outside and returns false.
			String sTarget = new File(sDir + sName).getCanonicalPath();
			return sTarget.startsWith(sBase);
		} catch (IOException e) {
			// Any path that cannot be resolved counts as outside.
			return false;
		}
	}
}
