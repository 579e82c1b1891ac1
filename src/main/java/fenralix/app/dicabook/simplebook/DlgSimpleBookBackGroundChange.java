/*
 * Shows a dialog of background thumbnails for the current book, grouped into category tabs, and
 * downloads the background the user taps. The caller fills mDesignCategoryInfos and
 * mDesignByCategory before the dialog is shown. onCreate polls until the list layout has a width,
 * then a chain of handler messages hides the list, builds the tabs and the first category's grid,
 * and reveals it. A tap stores the background XML name in mSelectedXml, fetches that XML and its
 * thumbnail into the local background folder when missing, then closes the dialog.
 */
package fenralix.app.dicabook.simplebook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgSimpleBookBackGroundChange extends Dialog {

	Context mContext;
	DicaBookInfo mCurDicaBook;
	
	/**
	 * Index-aligned with mDesignByCategory: tab i shows the designs in mDesignByCategory.get(i),
	 * so that list needs at least as many entries as there are categories.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();

	public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	public DicaBookPageTemplate mPageTemplate;
	
	LinearLayout layoutList, layoutTop;

	/**
	 * Set when a thumbnail is tapped, before the download starts; it stays empty if nothing was
	 * chosen.
	 */
	public String mSelectedXml = "";

	private int rowCount = 3; // 한 행에 3개

	ImageLoader imageLoader = ImageLoader.getInstance();
	
	DisplayImageOptions options;

	public DlgSimpleBookBackGroundChange(Context context, DicaBookInfo curInfo,
			DicaBookPageTemplate pageTemplate) {
		super(context);
		mContext = context;
		mPageTemplate = pageTemplate;
		mCurDicaBook = curInfo;
		// A stub image shows while loading and a camera placeholder on an empty URI or a failure;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.resetViewBeforeLoading(true).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_background_change);
		setCanceledOnTouchOutside(true);

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

		findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		((TextView) findViewById(R.id.txtLoading))
				.setText("포토북 배경을 불러오는 중입니다");

		// Building the grid is deferred until the list layout has been measured; see
		// mGetWidHandler.
		mGetWidHandler.sendEmptyMessage(0);
	}

	/**
	 * Rebuilds the tab strip from scratch. Tab 0 starts selected and its grid is filled at once;
	 * other tabs fill only on click. The message to mShowLoadingNumber is queued now but handled
	 * after this method returns, so the list is revealed only after the first grid exists.
	 */
	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);

		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
			View vi;
			vi = new View(mContext);
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = li.inflate(R.layout.dlg_layout_change_category_item_s8, null);
			((TextView) vi.findViewById(R.id.txtCategoryName))
					.setText(mDesignCategoryInfos.get(i).name);

			if (i == 0) {
				((TextView) vi.findViewById(R.id.txtCategoryName))
						.setTextColor(Color.parseColor("#222450"));
				((RelativeLayout) vi.findViewById(R.id.layoutSelect))
						.setVisibility(View.VISIBLE);

				InsertTable(i);
			} else {
				((TextView) vi.findViewById(R.id.txtCategoryName))
						.setTextColor(Color.parseColor("#000000"));
				((RelativeLayout) vi.findViewById(R.id.layoutSelect))
						.setVisibility(View.INVISIBLE);
			}

			layoutTop.addView(vi);

			// The tab position travels in the view tag so the shared click listener knows which
			// category to show.
			vi.setTag(i);
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the tapped tab is highlighted here; InsertTable greys out every other
					// tab.
					int index = (Integer) v.getTag();

					((TextView) v.findViewById(R.id.txtCategoryName))
							.setTextColor(Color.parseColor("#222450"));
					((RelativeLayout) v.findViewById(R.id.layoutSelect))
							.setVisibility(View.VISIBLE);

					((ScrollView) findViewById(R.id.scrollView))
							.fullScroll(ScrollView.FOCUS_UP);

					InsertTable(index);
				}
			});
		}
	}

	/**
	 * Fills layoutList with one category's thumbnails, three per horizontal row. idx counts only
	 * thumbnails actually added, so row breaks and margins follow visible cells rather than every
	 * item looped over.
	 */
	void InsertTable(int categoryIndex) {
		ArrayList<String> arrInsertedXml = new ArrayList<String>();
		arrInsertedXml.clear();

		for (int i = 0; i < layoutTop.getChildCount(); i++) {
			if (i != categoryIndex) {
				View v = layoutTop.getChildAt(i);
				((TextView) v.findViewById(R.id.txtCategoryName))
						.setTextColor(Color.parseColor("#000000"));
				((RelativeLayout) v.findViewById(R.id.layoutSelect))
						.setVisibility(View.INVISIBLE);
			}
		}

		layoutList.removeAllViews();

		LinearLayout layoutSub = null;
		int idx = 0;
		for (int i = 0; i < mDesignByCategory.get(categoryIndex).size(); i++) {
			for (int j = 0; j < mDesignByCategory.get(categoryIndex).get(i).items
					.size(); j++) {

				// A new row starts whenever idx reaches a multiple of rowCount, e.g. at idx 0, 3
				// and 6.
				if (idx % rowCount == 0) {
					layoutSub = new LinearLayout(mContext);
					layoutSub.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(layoutSub);
				}

				// An item passes only if its type is "page" and the page template type is 7; every
				// other item is skipped.
				if (mPageTemplate.mPageType == 1
						|| !mDesignByCategory.get(categoryIndex).get(i).items.get(j).type
								.equals("page")
						|| mPageTemplate.mPageType != 7)
					continue;

				// Items with no background XML are skipped.
				if (mDesignByCategory.get(categoryIndex).get(i).items.get(j).background_xml != null
						&& !mDesignByCategory.get(categoryIndex).get(i).items
								.get(j).background_xml.equals("")) {
					String xml = mDesignByCategory.get(categoryIndex).get(i).items
							.get(j).background_xml;

					// show each background only once
					boolean isInsert = false;
					// Duplicates are matched by exact string, and only within this category, since
					// the list is recreated on each call.
					for (String str:arrInsertedXml) {
						if(str.equals(xml)) {
							isInsert = true;
							break;
						}
					}				
					
					if(!isInsert) {
						arrInsertedXml.add(xml);
						// The thumbnail name is derived from the XML name, e.g. "bg01.xml" becomes
						// "bg01_thumb.jpg".
						String thumb = xml.replace(".xml", "_thumb.jpg");
						InsertItem(categoryIndex, i, j, thumb, layoutSub, idx);
						idx++;
					}
				}
			}
		}
	}

	/**
	 * Sizes one cell in dp from the screen width and the book's page ratio, then wraps the image
	 * in a grey frame inside the given row.
	 */
	void InsertItem(int categoryIndex, int groupIndex, int itemIndex,
			String thumb, LinearLayout layoutSub, int idx) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		// Screen width in dp, e.g. 1080 px at density 3 gives 360.
		int screenWidth = Math.round(metrics.widthPixels / metrics.density);

		// Reserves 60 dp and splits the rest over three cells: (360 - 60) / 3 = 100 dp wide, with
		// the height starting at half that, 50 dp.
		int width = (screenWidth - 60) / rowCount;
		int height = width;
		height = (int) ((float) height * 0.5f);

		String size = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
		if (size.equals("B5"))
			size = "6.9x9.8";
		else if (size.equals("A4"))
			size = "8.3x11.7";
		
		boolean isRatio = true;
		// The size must have the form "WxH"; without an "x", split has one element and split[1]
		// throws. Equal sides keep the half-width height.
		String[] split = size.split("x");
		if (!split[0].equals(split[1]))
			isRatio = false;

		if (!isRatio) {
			float w = Float.parseFloat(split[0]);
			float h = Float.parseFloat(split[1]);
			// The height is scaled by the page ratio: for "6.9x9.8", 50 * (9.8 / 6.9) ≈ 71.01,
			// truncated to 71 dp.
			height = (int) ((float) height * (h / w));
		}		

		String thumbPath = GlobalConst.DICABOOK_BACKGROUND_PATH
				+ thumb;

		// use the local thumbnail if already downloaded, otherwise the server one
		String imageUrl = "";
		File thumbFile = new File(thumbPath);
		if (!thumbFile.exists()) {
			thumbPath = Utils.getServer(mContext)
					+ "download/simplebook_v2/background/" + thumb;
			imageUrl = thumbPath;
		} else {
			imageUrl = "file://" + thumbPath;
		}

		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageUrl, img, options);
		img.setAdjustViewBounds(true);
		img.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(
				mContext, width), GlobalFunction.dip2px(mContext, height)));

		// 선택버튼 클릭시 실행될 이벤트 핸들러..
		img.setTag(R.string.KEY_PARAM_1, categoryIndex);
		img.setTag(R.string.KEY_PARAM_2, groupIndex);
		img.setTag(R.string.KEY_PARAM_3, itemIndex);
		// The listener reads the indices back from the tags, so one listener shape serves every
		// cell.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ca = (Integer) v.getTag(R.string.KEY_PARAM_1);
				int gr = (Integer) v.getTag(R.string.KEY_PARAM_2);
				int it = (Integer) v.getTag(R.string.KEY_PARAM_3);

				// mSelectedXml is written on the UI thread before the task starts reading it in
				// the background.
				mSelectedXml = mDesignByCategory.get(ca).get(gr).items.get(it).background_xml;

				new downloadXml().execute();
			}
		});

		TableRow.LayoutParams param = new TableRow.LayoutParams(
				GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(
						mContext, height));
		// Every cell except the last in a row gets a 10 dp right gap, e.g. idx 0 and 1 do and idx
		// 2 does not.
		if (idx % rowCount != rowCount - 1)
			param.rightMargin = GlobalFunction.dip2px(mContext, 10);

		param.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setBackgroundColor(Color.parseColor("#dddddd"));

		// The image is 4 dp smaller than its grey frame and inset 2 dp on each side, so the frame
		// shows as a 2 dp border.
		width = width - 4;
		height = height - 4;

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(
						mContext, height));
		param2.setMargins(GlobalFunction.dip2px(mContext, 2),
				GlobalFunction.dip2px(mContext, 2),
				GlobalFunction.dip2px(mContext, 2),
				GlobalFunction.dip2px(mContext, 2));

		img.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.addView(img, param2);

		layoutSub.addView(layout, param);
	}

	/**
	 * Runs after a thumbnail tap: it shows a non-cancelable wait dialog, downloads the missing
	 * files and then closes this dialog. The return of downloadFile is not checked.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String filePath = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String fileName = mSelectedXml;
			File xmlFile = new File(filePath + fileName);
			// A file is fetched only when the name is non-empty, the local copy is missing and the
			// target resolves inside the background folder; a name with "../" that leads out of it
			// is not downloaded.
			if ((!fileName.isEmpty() && !xmlFile.exists())
					&& isInsideFolder(filePath, filePath + fileName))
				Utils.downloadFile(Utils.getServer(mContext)+"download/simplebook_v2/background/"
						+ fileName, filePath + fileName);
			// Uses the same thumbnail naming as InsertTable, so a later InsertItem finds the local
			// copy.
			fileName = mSelectedXml.replace(".xml", "_thumb.jpg");
			File thumbFile = new File(filePath + fileName);
			if ((!fileName.isEmpty() && !thumbFile.exists())
					&& isInsideFolder(filePath, filePath + fileName))
				Utils.downloadFile(Utils.getServer(mContext)+"download/simplebook_v2/background/"
						+ fileName, filePath + fileName);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					// An IllegalArgumentException from dismissing the wait dialog is ignored.
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {

				}
			}

			// Closes the picker itself once the downloads return.
			dismiss();
		}
	}

	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The appended
	 * separator stops "/x/bg2/a" from matching a base of "/x/bg" and makes the base folder itself
	 * count as outside. Any IOException also counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	// waits until the list layout has been measured
	private final Handler mGetWidHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					int nSubContainerWid = layoutList.getWidth();

					// Re-checks every 50 ms until layout gives a positive width, with no limit on
					// the number of retries.
					if (nSubContainerWid <= 0) {
						mGetWidHandler.sendEmptyMessageDelayed(0, 50);
					} else {
						mShowGridView.sendEmptyMessage(0);
					}
					return true;
				}
			});
	/**
	 * Message 0 hides the list and header and queues message 1; message 1 builds the tabs and
	 * grid; message 2 reveals them, hides the loading panel and removes the pending
	 * loading-animation message.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);

				mShowGridView.sendEmptyMessage(1);
			} else if (msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);

				findViewById(R.id.layoutLoading).setVisibility(View.GONE);

				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});

	private final Handler mShowLoadingNumber = new Handler(
			new Handler.Callback() {
				String strLoading = "포토북 배경을 불러오는 중입니다 ";

				@Override
				public boolean handleMessage(Message msg) {
					// Queues message 2, which is handled after the current initView call has
					// returned.
					mShowGridView.sendEmptyMessage(2);
					return false;
				}
			});

	// cycles through the loading animation frames
	public Handler mloadingImageHandler = new Handler() {
		// Incremented before use and wrapped at 5, so from the first message the frames run
		// loading_2 to loading_5, then loading_1.
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {
			imageIdx++;
			if (imageIdx == 5)
				imageIdx = 0;

			switch (imageIdx) {
			case 0:
				((ImageView) findViewById(R.id.imgLoading))
						.setImageResource(R.drawable.loading_1);
				break;
			case 1:
				((ImageView) findViewById(R.id.imgLoading))
						.setImageResource(R.drawable.loading_2);
				break;
			case 2:
				((ImageView) findViewById(R.id.imgLoading))
						.setImageResource(R.drawable.loading_3);
				break;
			case 3:
				((ImageView) findViewById(R.id.imgLoading))
						.setImageResource(R.drawable.loading_4);
				break;
			case 4:
				((ImageView) findViewById(R.id.imgLoading))
						.setImageResource(R.drawable.loading_5);
				break;
			}
			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);

			// Re-posts itself every 100 ms until message 2 of mShowGridView removes the pending
			// message.
			this.sendEmptyMessageDelayed(0, 100);
		}
	};
}
