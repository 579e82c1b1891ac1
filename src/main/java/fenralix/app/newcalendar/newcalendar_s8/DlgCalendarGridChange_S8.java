/*
 * Lets the user pick a calendar grid design for the current calendar page, shown as category tabs
 * over rows of thumbnails. After the dialog is created, mGetWidHandler waits until the list layout
 * has been laid out. Then mShowGridView starts TaskGridListLoad, which fills mGridInfo and
 * mSelectCategory on a worker thread, and afterwards builds the tabs and thumbnails through
 * initView and InsertTableBack. Tapping a thumbnail stores it in selectItemBack and runs
 * downloadXmlBack. That task fetches any missing grid images into CALENDAR_GRID_PATH, and for
 * every month too when the select-all box is checked. It then puts the page's file name in
 * mSelectGrid and dismisses the dialog.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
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
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarGridChange_S8 extends Dialog {
	Context mContext;
	int mProduct;
	/**
	 * Replaced as a whole by TaskGridListLoad. Tab tags and thumbnail tags hold indices into its
	 * group list, so the list must not change while the dialog is showing.
	 */
	public LayoutInfo mGridInfo = new LayoutInfo();

	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList< ArrayList<DesignInfo> >();
	LinearLayout layoutList, layoutTop;
	/**
	 * Number of thumbnails per row. onCreate sets it to 2 for portrait and 4 otherwise, and it is
	 * used both to start new rows and to divide the available width.
	 */
	int itemWidthCount = 4;
	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	public NewCalPageTemplate mPageTemplate;
	public String mOrientation;

	public DlgCalendarGridChange_S8(Context context, int product, NewCalPageTemplate pageTemplate, String orientation) {
		super(context);
		mContext = context;
		mProduct = product;
		mPageTemplate = pageTemplate;
		mOrientation = orientation;

		// Shows a stub image while loading and a fallback image for empty or failed URIs. Images
		// are cached in memory and on disk, and each view is reset before loading so a reused view
		// shows no stale image.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.stub)
			.showImageForEmptyUri(R.drawable.no_image_camera)
			.showImageOnFail(R.drawable.no_image_camera)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.build();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// mOrientation must not be null, or equals throws. Only the column count depends on
		// orientation here.
		if(mOrientation.equals("portrait")){
			setContentView(R.layout.dlg_portrait_grid_change);
			itemWidthCount = 2;
		}else{
			setContentView(R.layout.dlg_portrait_grid_change);
			itemWidthCount = 4;
		}
		setCanceledOnTouchOutside(true);

		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText("달력폼 변경");

		TextView txtLoading = findViewById(R.id.txtLoading);
		txtLoading.setText("포토달력 달력폼목록을 불러오는 중입니다");

		layoutList = findViewById(R.id.layoutList);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgCalendarGridChange_S8.this.dismiss();
			}
		});

		final CheckBox check_All = findViewById(R.id.check_All);
		check_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read later by downloadXmlBack on its worker thread to decide whether every
				// month's image is fetched or only the current page's.
				mSelectAll = check_All.isChecked();
			}
		});

		layoutList = findViewById(R.id.layoutList);

        layoutTop = findViewById(R.id.layoutTop);

		// Starts the load chain: width poll, then message 0 (background list load), then message 1
		// (initView), then message 2 (reveal).
		mGetWidHandler.sendEmptyMessage(1);
	}

	private void initView(){
		// sendEmptyMessage only queues the message, so the reveal runs after initView has returned
		// and the views below are built.
		mShowGridView.sendEmptyMessage(2);

        layoutTop.removeAllViews();

		layoutList.removeAllViews();


		//리스트에 아이템 추가
		String ch = "";
		// Maps the page type to the caltype letter of the groups to show: 8 to A, 9 to B, 3 to E,
		// 1 to C. Any other type leaves an empty string, which matches only groups whose caltype
		// is empty.
		if(mPageTemplate.mPageType == 8)
			ch = "A";
		else if(mPageTemplate.mPageType == 9)
			ch = "B";
		else if(mPageTemplate.mPageType == 3)
			ch = "E";
		else if(mPageTemplate.mPageType == 1)
			ch = "C";

		for(int i = 0 ; i < mGridInfo.group.size() ; i++){
			// A group gets a tab only when its display flag is set, its size text contains the
			// product's size string (a substring match), and its caltype equals the letter above.
			if(mGridInfo.group.get(i).display
					&& mGridInfo.group.get(i).size.contains(GlobalFunction.getNewCalendarS8SizeStr(mProduct))
                    && mGridInfo.group.get(i).caltype.equals(ch)){
				View viewTab = new View(mContext);
				//LayoutInflater 준비
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewTab = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);

                TextView txtCategoryName = viewTab.findViewById(R.id.txtCategoryName);
                txtCategoryName.setText(mGridInfo.group.get(i).name);
                RelativeLayout select = viewTab.findViewById(R.id.layoutSelect);

                txtCategoryName.setTextColor(Color.parseColor("#000000"));
                select.setVisibility(View.INVISIBLE);

                // The server-chosen category is highlighted and its thumbnails are built right
                // away. If no group name matches, the list stays empty until a tab is tapped.
                if(mSelectCategory.equals(mGridInfo.group.get(i).name)){
                    txtCategoryName.setTextColor(Color.parseColor("#222450"));
                    select.setVisibility(View.VISIBLE);
                    InsertTableBack(i);
                }else{
                    txtCategoryName.setTextColor(Color.parseColor("#000000"));
                    select.setVisibility(View.INVISIBLE);
                }

                layoutTop.addView(viewTab);

				// The tag is the index into mGridInfo.group, not the tab's position, because
				// filtered-out groups leave gaps. InsertTableBack compares tags against this
				// index.
				viewTab.setTag(i);

				viewTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int item = (int) v.getTag();

						TextView txtCategoryName = v.findViewById(R.id.txtCategoryName);
						RelativeLayout select = v.findViewById(R.id.layoutSelect);
						txtCategoryName.setTextColor(Color.parseColor("#222450"));
						select.setVisibility(View.VISIBLE);

                        // Scrolls back to the top so the newly built list starts at its first row.
                        ScrollView scrollView = findViewById(R.id.scrollView);
						scrollView.fullScroll (ScrollView.FOCUS_UP);

						InsertTableBack(item);
					}
				});
			}
		}

		// Product 33 hides the tab strip in portrait, and other products show it in portrait. In
		// landscape the layout's own visibility is kept.
		if(mProduct == 33){
			if(mOrientation.equals("portrait")){
				findViewById(R.id.layoutTab).setVisibility(View.GONE);
			}
		}else{
			if(mOrientation.equals("portrait")){
				findViewById(R.id.layoutTab).setVisibility(View.VISIBLE);
			}
		}
	}



	//디자인 목록 바꾸기-category
	void InsertTableBack(int category){
		// Collects the preview names already placed, so a name produced twice by the month rewrite
		// below is shown once.
		ArrayList<String> arr = new ArrayList<String>();
		arr.clear();

        //카테고리 비활성
        for(int j = 0 ; j < layoutTop.getChildCount() ; j++){
            // Resets every tab except the chosen one. The chosen tab is highlighted by the caller.
            // Every child of layoutTop must carry an Integer tag, or this cast fails.
            int nowItem = (int) layoutTop.getChildAt(j).getTag();
            if(nowItem != category){
                View viewTab =  layoutTop.getChildAt(j);
                TextView txtCategoryName = viewTab.findViewById(R.id.txtCategoryName);
                RelativeLayout select = viewTab.findViewById(R.id.layoutSelect);
                txtCategoryName.setTextColor(Color.parseColor("#000000"));
                select.setVisibility(View.INVISIBLE);
            }
        }

		layoutList.removeAllViews();

		// An empty group shows a centered placeholder text, 280dp tall or 480dp in portrait. The
		// loop below then adds nothing.
		if(mGridInfo.group.get(category).items.size() == 0){
			TextView txtItem = new TextView(mContext);

			int layheight = 280;
			if(mOrientation.equals("portrait")){
				layheight = 480;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					GlobalFunction.dip2px(mContext, layheight)
			);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
			txtItem.setLayoutParams(params);
			txtItem.setTextColor(Color.parseColor("#000000"));
			txtItem.setTextSize( 20f);
			txtItem.setText("준비중입니다.");
			txtItem.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
			txtItem.setGravity(Gravity.CENTER);
			layoutList.addView(txtItem);

			txtItem.setVisibility(View.VISIBLE);
		}

		//가로의 수
		LinearLayout row = null;

		int outCount = 0;
		for(int i = 0 ; i < mGridInfo.group.get(category).items.size() ; i++){
			// outCount counts only thumbnails actually placed, so skipped duplicates leave no
			// holes. With 4 columns, outCount 0, 4 and 8 each start a new row.
			int rest = (outCount % itemWidthCount);
			if(rest == 0){
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(row);
			}

			String previewImg = mGridInfo.group.get(category).items.get(i).thumb;

            //설정된 페이지 타입에 따라 필요한것만 출력(해 그림도 형식 준수 되도록)
            String[] temp_str = previewImg.split("_");
            // The last "_" segment is treated as the month suffix and rewritten for the page. For
            // example, "g1_202401A.png" on type 8 with year 2025 and month 3 becomes
            // "g1_202503A.png". Type 3 gives "g1_<epilog year>E.png", and other types keep the
            // name. replaceAll treats strMonth as a regular expression and replaces every
            // occurrence.
            String strMonth = temp_str[temp_str.length - 1];
            if(mPageTemplate.mPageType == 8){
                previewImg = previewImg.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, mPageTemplate.mCurMonth, "A"));
            }else if(mPageTemplate.mPageType == 9){
                previewImg = previewImg.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, mPageTemplate.mCurMonth, "B"));
            }else if(mPageTemplate.mPageType == 3){
                previewImg = previewImg.replaceAll(strMonth, String.format("%d%s.png", mPageTemplate.mEpilogYear, "E"));
            }



			//중복체크
			boolean isreturn = false;
			if(previewImg == null || previewImg.equals("")){
				isreturn = true;
			}
			for(int j = 0 ; j < arr.size() ; j++){
				String selectName = arr.get(j);
				if(selectName.equals(previewImg) ){
					isreturn = true;
					break;
				}
			}
			if(isreturn ) continue;

			arr.add( previewImg);
			// Passes the original index i, not outCount, so a click resolves to the right entry in
			// the group's items.
			InsertItemBack(category, i, previewImg, row, outCount);
			outCount++;
		}
	}

	//디자인 추가-category
	void InsertItemBack(final int category, final int idx, String thumb, LinearLayout row, int outCount){
		ImageView imgItem = new ImageView(mContext);
		LinearLayout.LayoutParams param = null;

		// Cell width is the screen width minus dip2px(60), divided by the columns. For example, if
		// dip2px(60) is 180 on a 1080-pixel screen with 4 columns, (1080 - 180) / 4 = 225.
		int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / itemWidthCount;

		GlobalFunction.getNewCalendarSize(mProduct).split("x");
		// The default height is 95. It is replaced by the aspect ratio of any grid frame whose id
		// contains "gridicon", and the last match wins. For example, width 225 with a 300x200
		// frame gives 150. Any exception leaves the height reached so far.
		int height = 95;

		try
		{
			for (NewCalPageTemplate.IconFrame frame : mPageTemplate.mListGridFrame)
			{
				if (frame.id.contains("gridicon"))
				{
					height = (int) ((float) width * frame.height / frame.width);
				}
			}
		}catch(Exception e){e.printStackTrace();}

		// A local copy in the grid folder is preferred. Otherwise the image loads from the
		// server's grid download path.
		String url = "file://" + GlobalConst.CALENDAR_GRID_PATH + thumb;
		File imgFile = new File(GlobalConst.CALENDAR_GRID_PATH + thumb);
		if(!imgFile.exists()){
			url = Utils.getServer(mContext) + "download/calendar_s9/grid/" + thumb;
		}

		imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLoader.displayImage(url, imgItem, options);
		imgItem.setAdjustViewBounds(true);
		imgItem.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, width),  GlobalFunction.dip2px(mContext, height)));
		// Group and item indices travel on the view so the shared click listener can find the
		// entry.
		imgItem.setTag(R.string.KEY_PARAM_1, category);
		imgItem.setTag(R.string.KEY_PARAM_2, idx);
		imgItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int category = (int) v.getTag(R.string.KEY_PARAM_1);
				int item = (int) v.getTag(R.string.KEY_PARAM_2);
				// selectItemBack must be set before the task starts, because downloadXmlBack reads
				// it on its worker thread and again in onPostExecute.
				selectItemBack = mGridInfo.group.get(category).items.get(item);

				new downloadXmlBack().execute();
			}
		});

		// Left margin only for cells after the first in a row. Every cell gets a bottom margin so
		// rows are spaced.
		param = new TableRow.LayoutParams(width,  height);
		if(outCount % itemWidthCount != 0)
			param.leftMargin = GlobalFunction.dip2px(mContext, 10);
		param.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout layoutRoot = new RelativeLayout(mContext);

		layoutRoot.setBackgroundColor(Color.parseColor("#dddddd"));

		// The image sits 4 pixels inside a grey frame on each side. For example, 225x150 becomes
		// 217x142.
		int padding = 4;
		width -= padding * 2;
		height -= padding * 2;

		RelativeLayout.LayoutParams layoutImgParam = new RelativeLayout.LayoutParams(width, height);

		layoutImgParam.setMargins(padding, padding, padding, padding);

		// FIT_XY is the scale type the view ends with, so the image is stretched to fill the
		// inset.
		imgItem.setScaleType(ImageView.ScaleType.FIT_XY);

		layoutRoot.addView(imgItem, layoutImgParam);

		row.addView(layoutRoot, param);
	}

	//디자인
	void InsertItem(final int category, final int design, final int item, String thumb, LinearLayout row, int outCount){
		ImageView imgItem = new ImageView(mContext);
		LinearLayout.LayoutParams param = null;

		int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / itemWidthCount;

		// Height follows the product's "WxH" size string. A square size keeps 95; otherwise width
		// * H / W, so "200x300" with width 225 gives 337.
		String[] temp = GlobalFunction.getNewCalendarSize(mProduct).split("x");
		int height = 95;
		if(!temp[0].equals(temp[1])){
			height = (int)(width * (Float.parseFloat(temp[1]) / Float.parseFloat(temp[0])));
		}

		String url = "file://" + GlobalConst.CALENDAR_GRID_PATH + thumb;
		File imgFile = new File(GlobalConst.CALENDAR_GRID_PATH + thumb);
		if(!imgFile.exists()){
			url = Utils.getServer(mContext) + "download/calendar_s9/grid/" + thumb;
		}

		imgItem.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(url, imgItem, options);
		imgItem.setAdjustViewBounds(true);
		imgItem.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, width),  GlobalFunction.dip2px(mContext, height)));
		imgItem.setTag(R.string.KEY_PARAM_1, category);
		imgItem.setTag(R.string.KEY_PARAM_2, design);
		imgItem.setTag(R.string.KEY_PARAM_3, item);
		imgItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int category = (int) v.getTag(R.string.KEY_PARAM_1);
				int design = (int) v.getTag(R.string.KEY_PARAM_2);
				int item = (int) v.getTag(R.string.KEY_PARAM_3);

				// Both the design and its configuration item come from mDesignByCategory by
				// position, and downloadXml then fetches that item's background files.
				selectDesign = mDesignByCategory.get(category).get(design);
				selectItem = mDesignByCategory.get(category).get(design).items.get(item);

				new downloadXml().execute();
			}
		});

		param = new TableRow.LayoutParams(width,  height);
		if(outCount % itemWidthCount != 0)
			param.leftMargin = GlobalFunction.dip2px(mContext, 10);
		param.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout layoutRoot = new RelativeLayout(mContext);

		layoutRoot.setBackgroundColor(Color.parseColor("#dddddd"));

		int padding = 4;
		width -= padding * 2;
		height -= padding * 2;

		RelativeLayout.LayoutParams layoutImgParam = new RelativeLayout.LayoutParams(width, height);

		layoutImgParam.setMargins(padding, padding, padding, padding);

		imgItem.setScaleType(ImageView.ScaleType.FIT_XY);

		layoutRoot.addView(imgItem, layoutImgParam);

		row.addView(layoutRoot, param);
	}

	/**
	 * Selections written by the thumbnail listeners and read by the download tasks.
	 */
	public DesignInfo selectDesign;
	public DesignInfo.ConfigItemInfo selectItem;
	public LayoutInfo.item selectItemBack;

	/**
	 * Holds the chosen file name, set just before dismiss. It stays empty when the dialog is
	 * closed by the close button or by touching outside.
	 */
	public String mSelectGrid = "";
	/**
	 * Set by TaskGridListLoad from the server data, and matched by group name to pick the
	 * initially open tab.
	 */
	public String mSelectCategory = "";
	public Boolean mSelectAll = false;


	/**
	 * Re-posts itself every 50 ms until layoutList has a width, meaning a layout pass has
	 * happened, then asks mShowGridView to start loading.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(layoutList.getWidth() <= 0){
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}else{
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	/**
	 * Message 0 hides the list and starts the background load, 1 builds the tabs and thumbnails,
	 * and 2 shows the list and hides the loading view.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				new TaskGridListLoad().execute();
			} else if (msg.what == 1) {
				initView();
			}else if (msg.what == 2) {
				//화면 보여주는 부분
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			return true;
		}
	});



	/**
	 * Builds CalendarS8_SubGridXmlServer off the UI thread and copies its grid info and selected
	 * category name. onPostExecute then hands over to initView on the UI thread.
	 */
	private class TaskGridListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			CalendarS8_SubGridXmlServer xmlServer = new CalendarS8_SubGridXmlServer(mContext);
			mGridInfo =  xmlServer.mGridInfo;

			mSelectCategory = xmlServer.categorySelectName;
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			mShowGridView.sendEmptyMessage(1);
		}

	}

	private class downloadXmlBack extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait!=null){
				m_dlgWait.dismiss();
			}
			// The loading dialog cannot be cancelled, so input is blocked until onPostExecute
			// dismisses it.
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String prevPath = GlobalConst.CALENDAR_GRID_PATH;

			// Applies the same suffix rewrite as InsertTableBack, so the file fetched matches the
			// thumbnail the user tapped.
			String fileUrl = selectItemBack.thumb;

			String[] temp_str = selectItemBack.thumb.split("_");
			String strMonth = temp_str[temp_str.length - 1];
			if(mPageTemplate.mPageType == 8){
				fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, mPageTemplate.mCurMonth, "A"));
			}else if(mPageTemplate.mPageType == 9){
				fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, mPageTemplate.mCurMonth, "B"));
			}else if(mPageTemplate.mPageType == 3){
				fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%s.png", mPageTemplate.mEpilogYear, "E"));
			}

			String filePath = prevPath + fileUrl;

			File updateFile = new File(filePath);
			// Downloads only when the name is non-empty and the file is not already on disk, so
			// existing images are reused.
			if (!fileUrl.isEmpty() && !updateFile.exists()) {
				Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + fileUrl, filePath);
			}

			//일괄 변경 체크시
			if(mSelectAll)
			{
				// With select-all checked, A images for months 1 to 12 of the current year and
				// then the next year are fetched, followed by the same for B. For example, year
				// 2025 covers 202501A to 202612A, which is up to 48 monthly files.
				for(int i = 1 ; i <= 12 ; i++){
					fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, i, "A"));
					filePath = prevPath + fileUrl;

					updateFile = new File(filePath);
					if (!fileUrl.isEmpty() && !updateFile.exists()) {
						Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + fileUrl, filePath);
					}
				}
				for(int i = 1 ; i <= 12 ; i++){
					fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear + 1, i, "A"));
					filePath = prevPath + fileUrl;

					updateFile = new File(filePath);
					if (!fileUrl.isEmpty() && !updateFile.exists()) {
						Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + fileUrl, filePath);
					}
				}
				for(int i = 1 ; i <= 12 ; i++){
                    fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, i, "B"));
                    filePath = prevPath + fileUrl;

                    updateFile = new File(filePath);
                    if (!fileUrl.isEmpty() && !updateFile.exists()) {
                        Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + fileUrl, filePath);
                    }
                }
				for(int i = 1 ; i <= 12 ; i++){
                    fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear + 1, i, "B"));
                    filePath = prevPath + fileUrl;

                    updateFile = new File(filePath);
                    if (!fileUrl.isEmpty() && !updateFile.exists()) {
                        Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + fileUrl, filePath);
                    }
                }

				// When the epilog year is 0, both the current-year and next-year E images are
				// fetched. fileUrl is then set to the next-year name, so the final check below
				// finds it already present. Otherwise the final check fetches the mEpilogYear
				// image.
				fileUrl = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%s.png", mPageTemplate.mEpilogYear, "E"));
				if(mPageTemplate.mEpilogYear == 0){
					String epilogOne = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%s.png", mPageTemplate.mCurYear, "E"));
					filePath = prevPath + epilogOne;

					updateFile = new File(filePath);
					if (!epilogOne.isEmpty() && !updateFile.exists()) {
						Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + epilogOne, filePath);
					}

					String epilogTwo = selectItemBack.thumb.replaceAll(strMonth, String.format("%d%s.png", mPageTemplate.mCurYear + 1, "E"));
					filePath = prevPath + epilogTwo;

					updateFile = new File(filePath);
					if (!epilogTwo.isEmpty() && !updateFile.exists()) {
						Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + epilogTwo, filePath);
					}
					fileUrl = epilogTwo;
				}


				filePath = prevPath + fileUrl;

				updateFile = new File(filePath);
				if (!fileUrl.isEmpty() && !updateFile.exists()) {
					Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/grid/" + fileUrl, filePath);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An IllegalArgumentException from dismiss, such as when the window is already
			// detached, is ignored so the result is still delivered.
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				}
			}
			// mSelectGrid receives only the current page's rewritten name, even after a select-all
			// download.
			String url = selectItemBack.thumb;
			String[] temp_str = url.split("_");
			String strMonth = temp_str[temp_str.length - 1];
			if(mPageTemplate.mPageType == 8){
				url = url.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, mPageTemplate.mCurMonth, "A"));
			}else if(mPageTemplate.mPageType == 9){
				url = url.replaceAll(strMonth, String.format("%d%02d%s.png", mPageTemplate.mCurYear, mPageTemplate.mCurMonth, "B"));
			}else if(mPageTemplate.mPageType == 3){
				url = url.replaceAll(strMonth, String.format("%d%s.png", mPageTemplate.mEpilogYear, "E"));
			}
			//현재 선택된 배경 전달하기
			mSelectGrid = url;
			dismiss();
		}

	}

	/**
	 * Fetches the chosen item's background XML and its thumbnail into the background folder when
	 * they are missing, then returns the XML name.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait!=null){
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String prevPath = GlobalConst.CALENDAR_BACKGROUND_PATH;

			String fileUrl = selectItem.background_xml;
				String filePath = prevPath + fileUrl;

				File updateFile = new File(filePath);
				if (!fileUrl.isEmpty() && !updateFile.exists()) {
					Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/background/" + fileUrl, filePath);
				}

			// The thumbnail name comes from the XML name, for example "bg1.xml" becomes
			// "bg1_thumb.jpg".
			fileUrl = selectItem.background_xml.replace(".xml", "_thumb.jpg");
				filePath = prevPath + fileUrl;

				updateFile = new File(filePath);
				if (!fileUrl.isEmpty() && !updateFile.exists()) {
					Utils.downloadFile(Utils.getServer(mContext) + "download/calendar_s9/background/" + fileUrl, filePath);
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				}
			}

			//현재 선택된 배경 전달하기
			String url = selectItem.background_xml;
			// Here mSelectGrid receives the background XML name rather than a grid image name.
			mSelectGrid = url;
			dismiss();
		}

	}
}
