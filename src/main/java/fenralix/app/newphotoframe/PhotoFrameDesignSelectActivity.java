/*
 * Lists photo-frame designs by category and, once one is picked, fetches its layout and background
 * files and opens the image-selection screen. onResume posts to a Handler that waits until the
 * display width is nonzero, then TaskDesignListLoad reads designs and categories off the UI
 * thread, groups them into one list per category and swaps the lists in on the UI thread.
 * DesignAdapter shows the group at mSelDesignCategory, and the category tabs built by initCategory
 * change that index. Picking a design runs TaskDesignDownLoad, which builds a NewPhotoFrameInfo,
 * stores a page template in PhotoFrameSelectImageActivity's static field, saves the design
 * version, starts that activity and finishes this one.
 */
package fenralix.app.newphotoframe;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import fenralix.app.photoframe.PhotoFrameDetailViewActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoFrameDesignSelectActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "포토액자 디자인선택";
	/**
	 * Only results that carry this request code are handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;

	NewPhotoFrameInfo mPhotoFrame;
	int m_nProduct;
	LinearLayout layoutCategory;
	ListView listView;
	DesignAdapter designAdapter;

	/**
	 * Download base paths for backgrounds, layout XML and previews; onCreate sets them to one
	 * folder set and switches to another set for external frame products.
	 */
	public String sBackDirectory;
	public String sLayoutDirectory;
	public String sPreviewDirectory;

	/**
	 * Index into both mDesignCategoryInfos and mDesignByCategory; the two stay parallel because
	 * grouping adds exactly one list per category, in category order.
	 */
	int mSelDesignCategory = 0;

	ArrayList<DesignInfo> mDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * One list of designs per category, in the same order as mDesignCategoryInfos.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_theme_main);
		
		sBackDirectory = Utils.getServer(this) + "/download/lineframe_s1/background/";
		sLayoutDirectory = Utils.getServer(this) + "/download/lineframe_s1/xml/";
		sPreviewDirectory = Utils.getServer(this) + "/download/lineframe_s1/preview/";

		((TextView) findViewById(R.id.txtDetailTitle)).setText("액자디자인 선택");

		((Button) findViewById(R.id.btn_setting)).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnNext)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.bottomTextView)).setVisibility(View.GONE);

		Intent intent = getIntent();
		m_nProduct = intent.getIntExtra("Product", 1);

		// External frame products use the other download folders and show the production and
		// delivery notice at the bottom.
		if (GlobalFunction.isExternalPhotoFrame(m_nProduct)) {
			sBackDirectory = Utils.getServer(this) + "/download/cpframe_s1/background/";
			sLayoutDirectory = Utils.getServer(this) + "/download/cpframe_s1/xml/";
			sPreviewDirectory = Utils.getServer(this) + "/download/cpframe_s1/preview/";

			String text = "7일의 제작 기간이 소요되며, "
					+ "\n 타 상품 동시주문 시 별도 배송이 되는 상품입니다. ";
			((TextView) findViewById(R.id.bottomTextView)).setText(text);
			((TextView) findViewById(R.id.bottomTextView)).setVisibility(View.VISIBLE);
		}

		Button btnTemp = (Button) findViewById(R.id.btnBack);
		btnTemp.setOnClickListener(this);

		btnTemp = (Button) findViewById(R.id.btnNext);
		btnTemp.setOnClickListener(this);

		this.layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

		listView = (ListView) findViewById(R.id.layoutList);
		designAdapter = new DesignAdapter();
		listView.setAdapter(designAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A reload starts whenever either list is empty on resume.
		if (mDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0) {
			this.mhandler.sendEmptyMessage(0);
		}
	}

	// 화면 폭이 정해질 때까지 기다렸다가 디자인 목록을 불러온다
	private Handler mhandler = new Handler() {
		// Polls every 100 ms until the display reports a width, since the thumbnail transformation
		// sizes images from it. removeMessages drops queued retries so one trigger starts one
		// load.
		public void handleMessage(Message msg) {
			if (getWindowManager().getDefaultDisplay().getWidth() > 0) {
				mhandler.removeMessages(0);
				new TaskDesignListLoad().execute();
			} else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	/**
	 * Rebuilds the category tab strip from scratch. The tab at mSelDesignCategory gets its btn_on
	 * image and the rest get btn_out, and each tab's tag holds its category index.
	 */
	void initCategory() {

		layoutCategory.removeAllViews();

		for (int j = 0; j < mDesignCategoryInfos.size(); j++) {
			View v = new View(this);
			LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.photobook_theme_category_item, null);

			DesignCategoryInfo item = mDesignCategoryInfos.get(j);

			if (j == mSelDesignCategory) {
				imageLoader.displayImage(item.btn_on, ((ImageView) v.findViewById(R.id.txtImg)), options);
			} else {
				imageLoader.displayImage(item.btn_out, ((ImageView) v.findViewById(R.id.txtImg)), options);
			}

			final LinearLayout parent = this.layoutCategory;
			v.setTag(Integer.valueOf(j));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int nTag = (Integer) v.getTag();
					mSelDesignCategory = nTag;

					DesignCategoryInfo item = mDesignCategoryInfos.get(nTag);
					imageLoader.displayImage(item.btn_on, ((ImageView) v.findViewById(R.id.txtImg)), options);

					// Child index m matches category index m because tabs are added in category
					// order.
					for (int m = 0; m < parent.getChildCount(); m++) {
						if (nTag != m) {
							View child = parent.getChildAt(m);
							DesignCategoryInfo childItem = mDesignCategoryInfos.get(m);
							imageLoader.displayImage(childItem.btn_out, ((ImageView) child.findViewById(R.id.txtImg)), options);
						}
					}

					// Re-setting the adapter after notifying also returns the list to its first
					// row for the new category.
					designAdapter.notifyDataSetChanged();
					listView.setAdapter(designAdapter);
				}

			});

			this.layoutCategory.addView(v);

		}

	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			this.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A RESULT_OK with the detail request code sends the returned design straight to the
		// download task.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_DESIGN_DETAIL) {
				DesignInfo item = (DesignInfo) intent.getSerializableExtra("Design");
				new TaskDesignDownLoad(item).execute();
			}
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * True only when dir + name resolves, canonically, to a path under dir. For example, dir
	 * "/a/b/" and name "x.xml" give "/a/b/x.xml", which starts with "/a/b/": true. Name "../c.xml"
	 * gives "/a/c.xml": false. The separator is appended to the base so "/a/bc" does not match
	 * "/a/b". A null name or an IOException gives false. dir must end with a separator, since the
	 * name is appended directly.
	 */
	private static boolean isInsideDirectory(String dir, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir + name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * getCount re-reads the current category's list, so the row count follows mSelDesignCategory.
	 * Before any load finishes, the empty initial list gives zero rows.
	 */
	private class DesignAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DesignInfo> mDesignList;

		public DesignAdapter() {
			mDesignList = new ArrayList<DesignInfo>();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			if (mDesignByCategory.size() != 0) {
				mDesignList = mDesignByCategory.get(mSelDesignCategory);
			}

			return mDesignList.size();

		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			if (convertView == null) {

				if (GlobalFunction.isExternalPhotoFrame(m_nProduct)) {
					v = mInflater.inflate(R.layout.diasec_theme_main_item, null);
				} else {
					v = mInflater.inflate(R.layout.photobook_theme_main_item, null);
				}
			} else {
				v = convertView;
			}

			// Fetched again so position indexes the same list getCount counted.
			mDesignList = mDesignByCategory.get(mSelDesignCategory);
			
			DesignInfo item = mDesignList.get(position);

			if (GlobalFunction.isExternalPhotoFrame(m_nProduct)) {
				((TextView) v.findViewById(R.id.txtTitle)).setText(item.book_size + " " + item.name);
				((TextView) v.findViewById(R.id.txtImgCnt)).setVisibility(View.GONE);

				((ImageView) v.findViewById(R.id.imgTheme)).setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				((TextView) v.findViewById(R.id.txtTitle)).setText(item.name);
				((TextView) v.findViewById(R.id.txtImgCnt)).setText(item.need_img);
			}

			v.findViewById(R.id.theme_delete).setVisibility(View.GONE);

			// The preview is the thumb of the first item, so every design needs at least one item.
			String url = sPreviewDirectory + item.items.get(0).thumb;
			// Picasso scales the preview through the width-based transformation below.
			Picasso.get().load(url).transform(transformation).into(((ImageView) v.findViewById(R.id.imgTheme)));

			Button btn = (Button) v.findViewById(R.id.btnTheme);
			btn.setText("선택하기");
			btn.setVisibility(View.VISIBLE);
			btn.setTextColor(Color.WHITE);

			v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);

			btn.setTag(Integer.valueOf(position));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The tag holds the row position, and the click reads mDesignList as it stands
					// at click time.
					int nTag = (Integer) v.getTag();

					DesignInfo item = mDesignList.get(nTag);

					new TaskDesignDownLoad(item).execute();

				}

			});

			// The detail button shows only for external frames. It opens
			// PhotoFrameDetailViewActivity with startActivity, so its result does not reach
			// onActivityResult.
			if (GlobalFunction.isExternalPhotoFrame(m_nProduct)) {
				v.findViewById(R.id.btnThemeDetail).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.btnThemeDetail).setVisibility(View.GONE);
			}
			v.findViewById(R.id.btnThemeDetail).setTag(Integer.valueOf(position));
			v.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int nTag = (Integer) v.getTag();
					DesignInfo item = mDesignList.get(nTag);

					Intent intent = new Intent(PhotoFrameDesignSelectActivity.this, PhotoFrameDetailViewActivity.class);
					intent.putExtra("DESIGN_INFO", item);
					intent.putExtra("FRAME_TYPE", "OutsideFrame");
					startActivity(intent);

					overridePendingTransition(0, 0);
				}
			});

			return v;

		}
	}

	/**
	 * Scales each preview to the display width minus dip2px of 20, keeping the aspect ratio. For
	 * example, a display width of 1080 and a dip2px result of 60 give 1020; an 800x600 source
	 * becomes 1020/800*600 = 765 high. The source is recycled when a new bitmap comes back.
	 */
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {

			int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(PhotoFrameDesignSelectActivity.this, 20.0F);

			int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The key includes the display width the computed width comes from.
			return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};

	/**
	 * Loaded results wait in the task's own fields until onPostExecute, so the adapter keeps
	 * reading the old lists during the load.
	 */
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		ArrayList<DesignInfo> mLoadedAllDesignInfos;
		ArrayList<DesignCategoryInfo> mLoadedCategoryInfos;
		ArrayList<ArrayList<DesignInfo>> mLoadedByCategory = new ArrayList<ArrayList<DesignInfo>>();

		public TaskDesignListLoad() {

		}

		public void onPreExecute() {
			loadingDlg = new LoadingDialog(PhotoFrameDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. The new lists are built and grouped here; the adapter's lists
			// are replaced on the UI thread in onPostExecute.
			PhotoFrameDesignServerXML designxml = new PhotoFrameDesignServerXML(PhotoFrameDesignSelectActivity.this, m_nProduct);
			// The task reads the design and category lists from the mAllServerDesignInfos and
			// mDesignCategoryInfos fields of the PhotoFrameDesignServerXML built above.
			mLoadedAllDesignInfos = designxml.mAllServerDesignInfos;
			
			mLoadedCategoryInfos = designxml.mDesignCategoryInfos;

			// A design lands in every category it matches, or in none. For external frames, a
			// "diasec" category takes designs whose name contains the category name, and any other
			// category matches group_size to its size. All other products match book_size.
			for (DesignCategoryInfo categoryInfo : mLoadedCategoryInfos) {
				ArrayList<DesignInfo> list = new ArrayList<DesignInfo>();

				for (DesignInfo item : mLoadedAllDesignInfos) {
					if (GlobalFunction.isExternalPhotoFrame(m_nProduct)) {
						if (categoryInfo.group.equals("diasec")) {
							if (item.name.contains(categoryInfo.name)) {
								list.add(item);
							}
						} else {
							if (categoryInfo.size.equals(item.group_size)) {
								list.add(item);
							}
						}
					} else {
						if (categoryInfo.size.equals(item.book_size)) {
							list.add(item);
						}
					}
				}

				mLoadedByCategory.add(list);
			}

			return null;
		}

		public void onPostExecute(Void Result) {

			// A cancelled task leaves the loading dialog and the lists unchanged.
			if (isCancelled())
				return;

			loadingDlg.dismiss();

			// An empty or null list keeps the lists shown so far and shows a network message.
			if (!checkResources()) {
				Toast.makeText(
						PhotoFrameDesignSelectActivity.this,
						"네트워크가 불안정합니다. \n "
								+ "네트워크 연결 상태를 확인해 주세요.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The task's lists replace the fields outright on the UI thread, so the adapter never
			// sees half-grouped data.
			mAllDesignInfos = mLoadedAllDesignInfos;
			mDesignCategoryInfos = mLoadedCategoryInfos;
			mDesignByCategory = mLoadedByCategory;

			// onPostExecute already runs on the UI thread, so this runnable runs at once: the
			// adapter refreshes, then the tabs are rebuilt.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					designAdapter.notifyDataSetChanged();

					initCategory();
				}
			});
		}

		/**
		 * False when either the design list or the category list is null or empty.
		 */
		public Boolean checkResources() {
			Boolean isValid = true;

			if (mLoadedAllDesignInfos == null || mLoadedAllDesignInfos.size() == 0)
				isValid = false;
			if (mLoadedCategoryInfos == null || mLoadedCategoryInfos.size() == 0)
				isValid = false;

			return isValid;
		}
	}

	/**
	 * Its constructor runs on the UI thread when execute is called from a click or result.
	 * doInBackground fills mPhotoFrame, and onPostExecute reads it.
	 */
	private class TaskDesignDownLoad extends AsyncTask<Void, Void, Void> {
		DesignInfo mSelDesignInfo;
		LoadingDialog loadingDlg;
		SharedPreferences m_pref;
		SharedPreferences.Editor edit;

		public TaskDesignDownLoad(DesignInfo sel) {
			// "fenralix_photo" stores the last saved layout version for each book_content.
			m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			edit = m_pref.edit();
			mSelDesignInfo = sel;
		}

		public void onPreExecute() {
			loadingDlg = new LoadingDialog(PhotoFrameDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 선택된 디자인의 레이아웃 다운로드
			String strSaveDir = GlobalConst.PHOTOFRAME_LAYOUT_PATH;
			GlobalFunction.MakeDirectory(strSaveDir);
			
			// The layout file name comes from the first item of the design.
			String xmlName = mSelDesignInfo.items.get(0).layout_xml;
			File xmlFile = new File(strSaveDir + xmlName);

			// The layout is fetched only when its name stays inside the save folder and either the
			// stored version for book_content is lower than the design's version or the file is
			// absent. A missing key counts as 0. For example, stored 2 and version 3 downloads;
			// stored 3 with the file present skips.
			if (isInsideDirectory(strSaveDir, xmlName)
					&& (m_pref.getInt(mSelDesignInfo.book_content, 0) < mSelDesignInfo.version || !xmlFile.exists()))
				Utils.downloadFile(sLayoutDirectory + xmlName, strSaveDir + xmlName);

			mPhotoFrame = new NewPhotoFrameInfo();

			// 개별설정
			mPhotoFrame.m_nProductType = m_nProduct;

			// 포토액자 정보 표시를 위한 정보입니다.
			mPhotoFrame.m_Design = mSelDesignInfo;
			mPhotoFrame.m_sDesign_BookContent = mSelDesignInfo.book_content;
			mPhotoFrame.m_sXml = mSelDesignInfo.items.get(0).layout_xml;

			if (GlobalFunction.isExternalPhotoFrame(m_nProduct)) {
				mPhotoFrame.m_sGroup = mSelDesignInfo.group;
				mPhotoFrame.m_sGroupSize = mSelDesignInfo.group_size;
			}
			// The size is the name of the selected category, not a field of the design.
			mPhotoFrame.m_sSize = mDesignCategoryInfos.get(mSelDesignCategory).name;
			mPhotoFrame.m_BookSize = mSelDesignInfo.book_size;
			mPhotoFrame.m_nPrice = mSelDesignInfo.sale_price;
			
			// The static template must be set before PhotoFrameSelectImageActivity starts, since
			// it is handed over through that field rather than the Intent.
			PhotoFrameSelectImageActivity.mPageTemplate = mPhotoFrame.initPhotoFrame(PhotoFrameDesignSelectActivity.this);

			{
				// The background is fetched only when the name is non-null, stays inside the
				// folder and has no local file, with no version check.
				String backName = PhotoFrameSelectImageActivity.mPageTemplate.getBackgroundImageName();
				File backImgFile = new File(strSaveDir + backName);

				if (backName != null && isInsideDirectory(strSaveDir, backName) && !backImgFile.exists()) {
					Utils.downloadFile(sBackDirectory + backName, strSaveDir + backName);
				}
			}
			return null;
		}

		public void onPostExecute(Void Result) {

			if (isCancelled())
				return;

			loadingDlg.dismiss();

			// Saving the version lets the next pick of the same book_content skip the layout
			// download unless the file is gone. commit writes synchronously.
			edit.putInt(mSelDesignInfo.book_content, mSelDesignInfo.version);
			edit.commit();

			Intent intent = new Intent(PhotoFrameDesignSelectActivity.this, PhotoFrameSelectImageActivity.class);
			// The order info goes as a Serializable extra, and the page template goes through the
			// static field.
			intent.putExtra("PhotoFrame", mPhotoFrame);
			startActivity(intent);

			// Finishing here means going back from the image screen does not return to this list.
			finish();
			overridePendingTransition(0, 0);
		}

	}

}
