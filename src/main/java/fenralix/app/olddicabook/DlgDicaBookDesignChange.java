/*
 * Shows a dialog where the user picks a new page design for a book, with category tabs on top and
 * a grid of thumbnails for the current page type below, three per row. Start-up runs through
 * chained handler messages. onCreate polls until the list layout has a width. The grid handler
 * then hides the scroll area, builds tabs and grid in initView, and reveals them again.
 * mDesignCategoryInfos and mDesignByCategory are parallel lists indexed by tab position. Tapping a
 * thumbnail records selectDesign and selectItem, downloads that item's missing asset files in a
 * background task, then dismisses the dialog with those public fields still set.
 */
package fenralix.app.olddicabook;

import android.annotation.SuppressLint;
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

public class DlgDicaBookDesignChange extends Dialog {
	Context mContext;
	DicaBookInfo mCurDicaBook;
	DicaBookPageTemplate mPageTemplate;
	LinearLayout layoutList, layoutTop;
	/**
	 * Thumbnails per grid row; InsertTable starts a new row and InsertItem drops the right margin
	 * based on this value.
	 */
	private int rowCount = 3;
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();           //디자인 카테고리 정보들
	/**
	 * Must hold one list per category at the same index, because the tab at position n reads
	 * mDesignByCategory.get(n).
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();  //디자인카테고리에 따르는 디자인정보들의 모임
	/**
	 * Set by a thumbnail click just before the asset download starts; with selectDesign it stays
	 * readable after the dialog is dismissed.
	 */
	public DesignInfo.ConfigItemInfo selectItem;  // 선택한 아이템
    public DesignInfo selectDesign;

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The layout has no width until it has been measured, so this re-checks every 50 ms
			// and only then hands over to step 0 of the grid handler.
			if (layoutList.getWidth() <= 0) {
				// 0.05초후에 한번더 검사
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	/**
	 * Builds the view in three steps: 0 hides the list and header, 1 builds tabs and grid, 2 shows
	 * them again, hides the loading area and stops the loading animation. Steps 0 and 1 are
	 * separate messages so the hide is applied before the build runs.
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

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "디자인목록을 불러오는 중입니다.";
		@Override
		public boolean handleMessage(Message msg) {
			// This message is posted at the start of initView, so on the same looper it runs only
			// after initView returns, and the reveal follows a fully built grid.
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});

	/**
	 * Keeps the book and the page template, whose mPageType decides which items the grid shows.
	 * Builds image options that show a stub while loading and a fallback image for empty or failed
	 * URIs, with memory and disk caching.
	 */
	public DlgDicaBookDesignChange(Context context, DicaBookInfo dicaBook, DicaBookPageTemplate template) {
		super(context);

		mContext = context;
		mCurDicaBook = dicaBook;
		mPageTemplate = template;

		// 이미지 표시 옵션
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub).showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.resetViewBeforeLoading(true).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    //타이틀바 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    //다이얼로그 배경을 투명처리
		setContentView(R.layout.dlg_layout_change);
		setCanceledOnTouchOutside(true);

		((TextView) findViewById(R.id.txtTitle)).setText("디자인변경");
		((TextView) findViewById(R.id.txtLoading)).setText("디자인목록을 불러오는 중입니다");
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
		// Starts the width polling that leads to initView.
		mGetWidHandler.sendEmptyMessage(0);
	}

	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);

		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		// One tab per category; the first is highlighted and its grid filled at once, the others
		// are drawn unselected.
		for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
			View view = new View(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.dlg_layout_change_category_item, null);
			((TextView)view.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);
			if(i==0){
				((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				InsertTable(i);
			} else {
				((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}

			layoutTop.addView(view);
			// The tab index stored here is read back on click to pick the category.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped tab highlights itself here, and InsertTable then resets every
					// other tab. Scrolling to the top makes the new grid start from its first row.
					int position = (Integer) v.getTag();
				    ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
					scrollView.fullScroll(View.FOCUS_UP);

					InsertTable(position);
				}
			});
		}
	}

	void InsertTable(int type) {
		// Unhighlights every tab except the one at index type; the caller highlights that one.
		for (int i = 0; i < layoutTop.getChildCount(); i++) {
			if (i != type) {
				View parent = layoutTop.getChildAt(i);

				((TextView)parent.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)parent.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
		}

		// count is the item's place within the current group, and a new row starts whenever count
		// % rowCount is 0. For example, seven shown items in one group make rows of 3, 3 and 1.
		int count = 0;
		LinearLayout row = null;

		layoutList.removeAllViews();
		for (int i = 0; i < mDesignByCategory.get(type).size(); i ++) {

			// 페이지 타입 7은 그룹 이름 줄을 먼저 추가
			if(mPageTemplate.mPageType == 7){
			   View view = new View(mContext);
			   LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   view = inflater.inflate(R.layout.dlg_background_change_group_line, null);
			   ((TextView)view.findViewById(R.id.txtGroupName)).setText(mDesignByCategory.get(type).get(i).name);
			   layoutList.addView(view);
			   count =0; // 그룹설정
			}

			// Which items show depends on the page type. Type 1 uses the size match below, and
			// types 2, 3 and 7 take items of type prolog, epilog and page respectively.
			for (int j = 0; j < mDesignByCategory.get(type).get(i).items.size(); j ++) {
				// Since count begins at 0 or is reset to 0, a row is created before the first
				// InsertItem call writes into it.
				if(count % rowCount == 0){
					row = new LinearLayout(mContext);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(row);
				}

				// 도감 규격이 맞는 첫 아이템만 추가
				if(mPageTemplate.mPageType == 1){
					// Page type 1 shows only the first item of each design whose size equals the
					// product's code, then breaks to the next design.
					if(GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType).equals(mDesignByCategory.get(type).get(i).items.get(j).size)){
						InsertItem(type, i, j, mDesignByCategory.get(type).get(i).items.get(j).thumb, row, count);
						count++;
						break;
					}
				} else if((mDesignByCategory.get(type).get(i).items.get(j).type.equals("prolog") && mPageTemplate.mPageType == 2) ||
						  (mDesignByCategory.get(type).get(i).items.get(j).type.equals("page")   && mPageTemplate.mPageType == 7) ||
						  (mDesignByCategory.get(type).get(i).items.get(j).type.equals("epilog") && mPageTemplate.mPageType == 3)) {
					String thumb = mDesignByCategory.get(type).get(i).items.get(j).thumb;
					// Items with no thumb name are skipped without advancing count, so they leave
					// no gap in the grid.
					if(thumb == null || thumb.equals("")) continue;
					InsertItem(type, i, j, thumb, row, count);

					// 테이블 설정
					count++;
				}
			}
		}
	}

	/**
	 * labelIndex is the item's count from InsertTable and is used only to decide the right margin.
	 */
	void InsertItem(final int type, int i, int j, String thumbFileName, LinearLayout row, int labelIndex){
		int ImageWidth, ImageHeight;             // 표지 불러오는 사진 사이즈
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		float dens=metrics.density;

		// Sizes are worked in dp. For example, 1080 px at density 3 gives 360 dp, and minus 60
		// leaves 300. Each thumbnail is then 100 dp wide and 50 dp high.
		int wid = Math.round(metrics.widthPixels/dens);
		int screenWidth = wid-60;
		ImageWidth = screenWidth/rowCount;
		ImageHeight = ImageWidth/2;

		// The size string must split on "x" into two numbers. A non-square size scales the height
		// by second over first: "6x8" turns 50 dp into 50 × 8 / 6, truncated to 66 dp.
		String[] sizeType = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType).split("x");
		if(!sizeType[0].equals(sizeType[1])){
			ImageHeight = (int)(ImageHeight*(Float.parseFloat(sizeType[1])/Float.parseFloat(sizeType[0])));
		}

		String url;
		String fileUrl = GlobalConst.DICABOOK_PREVIEW_DIRECTORY + thumbFileName;
		File file = new File(fileUrl);
		// A preview file already on disk is loaded directly, otherwise the image is fetched from
		// the server's dicabook_v2 preview path.
		if(file.exists()){
			url = "file://" + GlobalConst.DICABOOK_PREVIEW_DIRECTORY + thumbFileName;
		} else {
			url = Utils.getServer(mContext)+"download/dicabook_v2/preview/"+thumbFileName;
		}
		ImageView imageview = new ImageView(mContext);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(url, imageview, options);
		imageview.setAdjustViewBounds(true);

		imageview.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, ImageWidth), GlobalFunction.dip2px(mContext, ImageHeight)));
		// The tags carry category, design and item indices; the click handler reads them back in
		// that order under the names i, j and k.
		imageview.setTag(R.string.KEY_PARAM_1, type);
		imageview.setTag(R.string.KEY_PARAM_2, i);
		imageview.setTag(R.string.KEY_PARAM_3, j);

		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (Integer) v.getTag(R.string.KEY_PARAM_1);
				int j = (Integer) v.getTag(R.string.KEY_PARAM_2);
				int k = (Integer) v.getTag(R.string.KEY_PARAM_3);

                selectDesign = mDesignByCategory.get(i).get(j);
				selectItem = mDesignByCategory.get(i).get(j).items.get(k);

				downloadXml task = new downloadXml();
				task.execute();
			}
		});

		TableRow.LayoutParams param = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, ImageWidth), GlobalFunction.dip2px(mContext, ImageHeight));
		// The last column gets no right margin, e.g. labelIndex 2, 5 or 8 with three per row.
		if((labelIndex % rowCount) != rowCount-1){
			param.rightMargin = GlobalFunction.dip2px(mContext, 10);
		}
		param.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout relativeParent = new RelativeLayout(mContext);
		relativeParent.setBackgroundColor(Color.parseColor("#dddddd"));

		// The image is 4 dp smaller than its cell and inset 2 dp on each side, so the #dddddd
		// background shows as a border.
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, ImageWidth-4), GlobalFunction.dip2px(mContext, ImageHeight-4));
		imageParam.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));

		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		// Adding with imageParam replaces the Gallery layout params set on the image earlier.
		relativeParent.addView(imageview, imageParam);

		row.addView(relativeParent, param);
	}

	@Override
	public void onBackPressed() {
		this.dismiss();
	}

	@SuppressLint("HandlerLeak")
	public Handler mloadingImageHandler = new Handler() {
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {
			// Each message advances one frame and reposts itself after 100 ms. The index is raised
			// before the switch, so a fresh handler first shows loading_2, and after index 4 it
			// wraps to loading_1. The loop runs until step 2 of the grid handler removes the
			// pending message.
			imageIdx++;
			if (imageIdx == 5)
				imageIdx = 0;

			switch (imageIdx) {
				case 0:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
					break;

				case 1:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
					break;

				case 2:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
					break;

				case 3:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
					break;

				case 4:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
					break;
			}

			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * Fetches the files named by selectItem, which the thumbnail click sets before executing this
	 * task.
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
			// The wait dialog cannot be cancelled, so the user stays blocked until onPostExecute
			// closes it.
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Uses the older local directories and the download/dicabook server paths, not the
			// dicabook_v2 preview path the grid thumbnails load from.
			String background_path = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
			String layout_path = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
			String deco_path = GlobalConst.DICABOOK_DECO_PATH_OLD;
			String preview_path = GlobalConst.DICABOOK_PREVIEW_DIRECTORY_OLD;

			String bg_xml = "", layout_xml = "", deco_xml = "", thumb = "";
			// Only the deco directory is created here.
			GlobalFunction.MakeDirectory(deco_path);
			String background_url = Utils.getServer(mContext)+"download/dicabook/background_s5/";
			String layout_url     = Utils.getServer(mContext)+"download/dicabook/layout_s5/";
			String deco_url       = Utils.getServer(mContext)+"download/dicabook/deco/";
			String preview_url    = Utils.getServer(mContext)+"download/dicabook/preview/";

			bg_xml = selectItem.background_xml;
			String fileUrl = background_path + bg_xml;
			File file = new File(fileUrl);
			// Each file is fetched only when its name is non-empty and it is not already on disk.
			// The name fields must be non-null, since isEmpty is called on them.
			if(!bg_xml.isEmpty() && !file.exists()){
				Utils.downloadFile(background_url+bg_xml, background_path+bg_xml);
			}

			layout_xml = selectItem.layout_xml;
			fileUrl = layout_path + layout_xml;
			file = new File(fileUrl);
			if(!layout_xml.isEmpty() && !file.exists()){
				Utils.downloadFile(layout_url+layout_xml, layout_path+layout_xml);
			}

			deco_xml = selectItem.deco_xml;
			fileUrl = deco_path + deco_xml;
			file = new File(fileUrl);
			if(!deco_xml.isEmpty() && !file.exists()){
				Utils.downloadFile(deco_url+deco_xml, deco_path+deco_xml);
			}

			thumb = selectItem.thumb;
			fileUrl = preview_path + thumb;
			file = new File(fileUrl);
			if(!thumb.isEmpty() && !file.exists()){
				Utils.downloadFile(preview_url+thumb, preview_path+thumb);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					// An IllegalArgumentException from dismissing the wait dialog is ignored, so
					// closing this dialog still goes ahead.
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException ie) {
				}
			}

			// Closes the design dialog once all downloads have run; selectDesign and selectItem
			// keep the chosen design and item.
			dismiss();
		}
	}
}
