/*
 * Shows the calendar designs as a grid of thumbnails grouped by category tabs, and lets the user
 * pick one whose XML files are then downloaded before the dialog closes. onCreate starts
 * mGetWidHandler, which polls until layoutList has a width and then hands control to
 * mShowGridView. mShowGridView hides the content, calls initView to build the tabs and the first
 * category's grid, and then reveals the content again. InsertTable chooses one thumbnail per
 * design to match the current page and month, and InsertItem draws each one and binds its click. A
 * click stores selectDesign and selectItem, and then runs downloadXml, which fetches the files and
 * dismisses the dialog.
 */
package fenralix.app.newcalendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

@SuppressLint("InflateParams")
public class DlgCalendarDesignChange extends Dialog {

	/**
	 * Stays null until a thumbnail is tapped, and then holds the design that the tapped item came
	 * from.
	 */
	public DesignInfo selectDesign;
	/**
	 * The tapped config item, whose background, layout and grid file names drive downloadXml.
	 */
	public DesignInfo.ConfigItemInfo selectItem;
	/**
	 * These two lists run in parallel, so category i is described by mDesignCategoryInfos.get(i)
	 * and its designs are mDesignByCategory.get(i), and tab tags index both lists.
	 */
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	ImageLoader				imageLoader	= ImageLoader.getInstance();

	LinearLayout layoutList;
	LinearLayout layoutTop;

	/**
	 * The number of columns per grid row, set in onCreate to 2 for portrait and 4 otherwise;
	 * InsertTable and InsertItem both depend on it.
	 */
	int itemWidthCount;
	Context mContext;
	DisplayImageOptions options;
	int mProduct;
	NewCalPageTemplate mPageTemplate;
	String mOrientation;
	public DlgCalendarDesignChange(Context context, int _product, NewCalPageTemplate pageTemplate, String orientation) {
		super(context);
		mContext = context;
		mProduct = _product;
		mPageTemplate = pageTemplate;
		mOrientation = orientation;

		// Shows the stub drawable while loading and no_image_camera for an empty URI or a failed
		// load, and caches thumbnails in memory and on disc.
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
		
		// A window feature must be requested before setContentView, so this line has to come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Only the exact string "portrait" selects the two-column layout, and any other value gets
		// four columns; mOrientation must not be null.
		if(mOrientation.equals("portrait")){
			setContentView(R.layout.dlg_portrait_layout_change);
			itemWidthCount = 2;
		}
		else {
			setContentView(R.layout.dlg_layout_change);	
			itemWidthCount = 4;
		}
		
		setCanceledOnTouchOutside(true);
		
		((TextView)findViewById(R.id.txtTitle)).setText("디자인변경");
		((TextView)findViewById(R.id.txtLoading)).setText("포토달력 디자인목록을 불러오는 중입니다");
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layoutList	 			= (LinearLayout)this.findViewById(R.id.layoutList); 
		layoutTop	 			= (LinearLayout)this.findViewById(R.id.layoutTop); 
			   
		// The handler ignores the message code, so any message starts the width check.
		mGetWidHandler.sendEmptyMessage(1);

	}

	// Polls until the list layout has been measured before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			// The width is 0 until the first layout pass, so this retries every 50 ms and builds
			// the grid only once the list is measured.
			if(layoutList.getWidth() <=0){
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}else{
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {			
			// Runs as three queued steps: what 0 hides the scroll view and header, what 1 builds
			// the views, and what 2 shows them and removes the loading view.
			if(msg.what == 0 ) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			} else if(msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}

			return true;
		}
	});

	private void initView() {

		// Because this is posted to the queue, step 2 runs only after initView returns, so the
		// content appears once the tabs and the first grid are built.
		mShowGridView.sendEmptyMessage(2);

		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		for(int i = 0; i < mDesignCategoryInfos.size(); i++) {
			View category = new View(mContext);

			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			category = li.inflate(R.layout.dlg_layout_change_category_item, null);

			((TextView)category.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);

			// The first category starts selected and fills the grid; the other tabs start black
			// with their marker hidden.
			if(i == 0) {
				((TextView)category.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)category.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

				InsertTable(i);
			} else {
				((TextView)category.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)category.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}

			layoutTop.addView(category);

			category.setTag(i);
			// A click highlights the tapped tab and scrolls back to the top, and InsertTable then
			// un-highlights every other tab.
			category.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int selectTableRow = (Integer)v.getTag();

					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

					((ScrollView)findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
					InsertTable(selectTableRow);
				}
			});
		}
		// In portrait, product 33 hides the tab bar and other products show it; in landscape, the
		// visibility set by the layout is left as it is.
		if(mProduct == 33){
			if(mOrientation.equals("portrait"))
				findViewById(R.id.layoutTab).setVisibility(View.GONE);
		}
		else{
			if(mOrientation.equals("portrait"))
				findViewById(R.id.layoutTab).setVisibility(View.VISIBLE);
		}
	
	}

	void InsertTable(int selectTableRow) {
		for(int i = 0; i < layoutTop.getChildCount(); i++) {
			if(i != selectTableRow) {
				View category = layoutTop.getChildAt(i);
				((TextView)category.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)category.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
		}

		layoutList.removeAllViews();

		LinearLayout layoutRow = null;
		// Counts only the thumbnails that were inserted, so designs with no matching item leave no
		// gaps; with 4 columns, s values 0 to 3 fill row one and s = 4 opens a new row.
		int s = 0;
		
		for(int designIndex = 0; designIndex < mDesignByCategory.get(selectTableRow).size(); designIndex++) {
			
			View category = new View(mContext);

			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			category = li.inflate(R.layout.dlg_layout_change_category_item, null);

			((TextView)category.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(selectTableRow).name);
			
			if(s % itemWidthCount == 0) {
				layoutRow = new LinearLayout(mContext);
				layoutRow.setOrientation(LinearLayout.HORIZONTAL); 
				layoutList.addView(layoutRow);
			}

			String strImgFileName = "";
			for(int i = 0; i < mDesignByCategory.get(selectTableRow).get(designIndex).items.size(); i++) {
					// The month is zero-padded, so 3 becomes "03" and is matched as a substring of
					// caltype.
					String month = String.format("%02d", mPageTemplate.mCurMonth);
			
					DesignInfo.ConfigItemInfo cii = mDesignByCategory.get(selectTableRow).get(designIndex).items.get(i);				
					// Page type 1 takes the cover item, 3 the epilog, 8 a page whose caltype has
					// "A" and the month, and 9 one with "B" and the month; for example, type 9 in
					// March needs "B" and "03".
					if(mPageTemplate.mPageType == 1 && cii.type.equals("cover")) {
						strImgFileName = cii.thumb;
					} 
					else if(mPageTemplate.mPageType == 3 && cii.type.equals("epilog")) {
						strImgFileName = cii.thumb;
					}
					else if(mPageTemplate.mPageType == 8 && cii.type.equals("page") && cii.caltype.contains("A") && cii.caltype.contains(month)) {
						strImgFileName = cii.thumb;
					}
					else if(mPageTemplate.mPageType == 9 && cii.type.equals("page") && cii.caltype.contains("B") && cii.caltype.contains(month)) {
						strImgFileName = cii.thumb;
					}
						
					// The first matching item wins, and break makes sure each design adds at most
					// one thumbnail; its index i is kept so a click selects that same item.
					if(strImgFileName != null && strImgFileName.equals("")==false) {
						// add item
						InsertItem(selectTableRow, designIndex, i, strImgFileName, layoutRow, s);
						s++;
	
						break;
					}

			}
		}
	}

	void InsertItem(int selectTableRow, int designIndex, int itemIndex, String strImgFileName, LinearLayout layoutRow, int nCount) {

		// The width is the screen minus 60dp, shared among the columns; for example, a 1080 px
		// screen where 60dp is 180 px gives 900 / 4 = 225 per item.
		int nImageWidth = (Utils.getScreenWidth(mContext)-GlobalFunction.dip2px(mContext, 60))/ itemWidthCount;
		// Kept only when the product size is square.
		int nImageHeight = 95;
		String tmp = GlobalFunction.getNewCalendarSize(mProduct);
		// The size must be "WxH" with two parts, and the height is the width times H/W; for
		// example, "200x300" gives a ratio of 1.5, so 225 becomes 337.
		String sizes[] = tmp.split("x");
		if(sizes[0].equals(sizes[1]) == false)
		{
			float ratio = Float.parseFloat(sizes[1]) / Float.parseFloat(sizes[0]);
			nImageHeight = (int) (nImageWidth * ratio);
		}

		// The thumbnail URL is the server base, the preview folder and the chosen file name.
		String strImg = Utils.getServer(mContext)+"download/2018_carlendar_s2/preview/"+strImgFileName;
		ImageView imgItem = new ImageView(mContext);
		imgItem.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(strImg, imgItem, options);
		imgItem.setAdjustViewBounds(true);
		imgItem.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, nImageWidth), GlobalFunction.dip2px(mContext, nImageHeight)));
		// The indices are stored as tags so that the listener can recover the design and item from
		// the view it was given.
		imgItem.setTag(R.string.KEY_PARAM_1, selectTableRow);
		imgItem.setTag(R.string.KEY_PARAM_2, designIndex);
		imgItem.setTag(R.string.KEY_PARAM_3, itemIndex);
		imgItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectTableRow = (Integer)v.getTag(R.string.KEY_PARAM_1);
				int designIndex = (Integer)v.getTag(R.string.KEY_PARAM_2);
				int itemIndex = (Integer)v.getTag(R.string.KEY_PARAM_3);

				selectDesign = mDesignByCategory.get(selectTableRow).get(designIndex);
				selectItem = mDesignByCategory.get(selectTableRow).get(designIndex).items.get(itemIndex);
				new downloadXml().execute();
			}
		});

		// Items after the first in each row get a 10dp left gap, and every item gets a 10dp bottom
		// gap; both branches amount to nCount % itemWidthCount.
		android.widget.TableRow.LayoutParams lp = new TableRow.LayoutParams(nImageWidth, nImageHeight);		
		if(itemWidthCount == 2){
			if(nCount % 2 != 0){
				lp.leftMargin = GlobalFunction.dip2px(mContext, 10);
			}
		}
		else {
			if(nCount % 4 != 0){
				lp.leftMargin = GlobalFunction.dip2px(mContext, 10);
			}
		}
		lp.bottomMargin = GlobalFunction.dip2px(mContext, 10);
		android.widget.RelativeLayout rlBackLine = new android.widget.RelativeLayout(mContext);
		rlBackLine.setBackgroundColor(Color.parseColor("#dddddd"));

		// The image is inset by 4 px on each side of the #dddddd layout, which leaves a 4 px grey
		// border around it.
		android.widget.RelativeLayout.LayoutParams ll = new android.widget.RelativeLayout.LayoutParams(nImageWidth-8, nImageHeight-8);
		ll.setMargins(4, 4, 4, 4);
		imgItem.setScaleType(ImageView.ScaleType.FIT_XY);
		rlBackLine.addView(imgItem, ll);
		layoutRow.addView(rlBackLine, lp);
	}

	@Override
	public void onBackPressed() {
		// Closes without a selection, so selectDesign keeps any earlier value or null.
		dismiss();
	}
	private class downloadXml extends AsyncTask< Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(mContext);
			// Not cancelable, so the user cannot interact until the downloads finish.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread and reads the selectItem that was set on the click before
			// execute; background, layout and grid are fetched in that order into their
			// GlobalConst folders.
			String dirBackground = GlobalConst.CALENDAR_BACKGROUND_PATH;
			String dirLayout = GlobalConst.CALENDAR_LAYOUT_PATH;
			String dirGrid = GlobalConst.CALENDAR_GRID_PATH;
			
			String fileBackground = selectItem.background_xml;
			File destFile = new File(dirBackground + fileBackground);
			if(fileBackground.isEmpty() && destFile.exists()){
				
			}
			else{
				Utils.downloadFile(Utils.getServer(mContext)+"download/2018_carlendar_s2/background/"+fileBackground, dirBackground+fileBackground);
			}
			
			String fileLayout = selectItem.layout_xml;
			File destLayout = new File(dirLayout + fileLayout);
			if(fileLayout.isEmpty()&& destLayout.exists()){
				
			}
			else{
				Utils.downloadFile(Utils.getServer(mContext)+"download/2018_carlendar_s2/layout/"+fileLayout, dirLayout+fileLayout);
			}
			
			String fileGrid = selectItem.grid_xml;
			File destGrid = new File(dirGrid + fileGrid);
			if(fileGrid.isEmpty()&& destGrid.exists()){
				
			}
			else{
				Utils.downloadFile(Utils.getServer(mContext)+"download/2018_carlendar_s2/grid/"+fileGrid, dirGrid+fileGrid);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// dismiss can throw IllegalArgumentException when the window is no longer attached, so
			// that exception is caught and ignored.
			if(m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch(IllegalArgumentException e) {

				}
			}
			// Closes the design dialog itself once the downloads have ended.
			dismiss();
			
		}

	}

}
