/*
 * Shows a dialog where the user picks a page layout from groups of thumbnails. On creation it
 * starts a loading animation and reads a LayoutInfo on a background thread. Once the list
 * container has a measured width, it builds one tab per displayable group and a thumbnail grid for
 * the preselected group. Tapping a tab rebuilds the grid for that group and stores its index in
 * pageIndex. Tapping a thumbnail stores that item's xml in mSelectedXml, sets dirty and dismisses.
 * All view work runs through main-thread Handler messages, so the background task only fills
 * mLayoutInfo.
 */
package fenralix.app.output.designid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputPageTemplate;
import fenralix.app.output.OutputSubXmlServer;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgDesignIdLayoutChange extends Dialog {

	
	Context mContext;
	public OutputPageTemplate mCurPageTemplate;
	public OutputInfo mCurOutput;
	/**
	 * Index of the group to preselect when the dialog opens; a tab click overwrites it with the
	 * tapped group's index.
	 */
	public Integer pageIndex;
	LinearLayout layoutList, layoutTop;
	/**
	 * Filled only when a thumbnail is tapped, so it stays empty if the dialog is closed by the
	 * close button, the back key or an outside touch; dirty follows the same rule.
	 */
	public String mSelectedXml = "";
	/**
	 * Thumbnails per grid row; InsertTable divides the usable width by it and starts a new row
	 * every rowCount items.
	 */
	private int rowCount = 2;
	
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	
	public Boolean dirty = false;
	
	public DlgDesignIdLayoutChange(Context context, OutputInfo mCurOutput, OutputPageTemplate mCurPageTemplate, Integer pageIndex) {
		super(context);
		this.mContext = context;
		this.mCurPageTemplate = mCurPageTemplate;
		this.mCurOutput = mCurOutput;
		this.mCurPageTemplate = mCurPageTemplate;
		this.pageIndex = pageIndex;
		
		final String strProductCode = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType);
		
		// slogan products show one thumbnail per row
		if(strProductCode.equals("slogan")) {
			rowCount = 1;
		}
		else{
			rowCount = 2;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
		setContentView(R.layout.dlg_portrait_layout_change_designid);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.txtLoading)).setText("출력 레이아웃을 불러오는 중입니다");
		((TextView) findViewById(R.id.txtLoading)).setText("레이아웃을 불러오는 중입니다");
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
		// Layout data is read off the main thread; the grid is built later, from onPostExecute.
		new getLayoutList().execute();
	}
	
	private class getLayoutList extends AsyncTask<Void, Integer, Void> {
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the loading animation, which reposts itself until mShowGridView handles
			// message 2.
			mloadingImageHandler.sendEmptyMessage(0);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread after mLayoutInfo has been assigned, so the
			// handlers below can read it.
			mGetWidHandler.sendEmptyMessage(0);
		}

		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Product type 22 reads its groups from DesignIdSubXmlServer using the design's book
			// size; any other type builds an OutputSubXmlServer and takes its layout info.
			if(mCurOutput.m_nProductType == 22)
			{
				mLayoutInfo = DesignIdSubXmlServer.getLayoutInfo(mContext, mCurOutput.m_Design.book_size, false);
			} else	
			{
				OutputSubXmlServer xmlServer = new OutputSubXmlServer(mContext, mCurPageTemplate.mProductType, "010");
				mLayoutInfo = xmlServer.mLayoutInfo;
			}
			
			return null;
		}
	}
	
	
	// waits until the list has been laid out before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Polls every 50 ms while the list has no width yet, so the grid is built only after
			// the view has been laid out.
			if(layoutList.getWidth()<=0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else{
				mShowGridView.sendEmptyMessage(0);
			}
			
			return true;
		}
	});
	
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Messages run in the order 0, 1, 2: 0 hides the scroll view and header, 1 builds the
			// tabs and grid, and 2 reveals the content and stops the animation. Message 2 is
			// queued from inside initView, so it runs only after initView returns.
			if( msg.what == 0 ) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			} else if ( msg.what == 1 ) {
				initView();
			} else if ( msg.what == 2 ) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing the pending message breaks the self-reposting loop of
				// mloadingImageHandler.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	private void initView() {
		
		// Only queues the reveal step, so it runs after the views below have been built.
		mShowLoadingNumber.sendEmptyMessage(0);
		
		// Both containers are cleared, so a repeated call adds no duplicate tabs or rows.
		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		
		// A frame count of 0 gives -1, which matches no group; counts above 6 are clamped to group
		// 5.
		int nFrameGroup = Math.min(mCurPageTemplate.mListImageFrame.size(), 6) - 1;
		// True only when the frame-based group will actually get a tab, checked with the same
		// display and size tests the loop applies below.
		boolean bFrameGroupShown = nFrameGroup >= 0 && nFrameGroup < mLayoutInfo.group.size()
				&& mLayoutInfo.group.get(nFrameGroup).display
				&& mLayoutInfo.group.get(nFrameGroup).size.contains(GlobalFunction.getOutputSize(mCurPageTemplate.mProductType));
		
		for(int i=0; i<mLayoutInfo.group.size(); i++)
		{
			// Hidden groups, and groups whose size list lacks this product's output size, get no
			// tab.
			if(!mLayoutInfo.group.get(i).display)
				continue;
				
			final String strSize = GlobalFunction.getOutputSize(mCurPageTemplate.mProductType);
			
			if(!mLayoutInfo.group.get(i).size.contains(strSize))
				continue;
			
			View vi = new View(mContext);
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate( R.layout.dlg_layout_change_category_item, null);
			
			((TextView)convertView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
			((TextView)convertView.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
			((RelativeLayout)convertView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			
			layoutTop.addView(convertView);
			// The tag holds the group index, which can differ from the child position because
			// skipped groups add no tab.
			convertView.setTag(i);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int index = (Integer) v.getTag();
					
					
					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					// Resets every other tab to black text with its marker hidden.
					for(int i=0; i<layoutTop.getChildCount(); i++)
					{
						if(layoutTop.getChildAt(i) == v) continue;
						View vi = layoutTop.getChildAt(i);
						((TextView)vi.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
						((RelativeLayout)vi.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
					}
					
					
					// The old grid is removed before InsertTable appends rows, so only the tapped
					// group's thumbnails remain.
					layoutList.removeAllViews();
					InsertTable(index);
					pageIndex = index;
					
				}
			});
			
			// A template with n frames preselects group n-1, and any template with 6 or more
			// frames preselects group 5. For example, 3 frames selects group 2. Otherwise group 0
			// is selected when there are no frames, or else, when that group has no tab, the group
			// equal to pageIndex, which must then be non-null.
			if(i != nFrameGroup)
			{
				if(mCurPageTemplate.mListImageFrame.size() == 0 && i == 0)
				{
					((TextView)convertView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)convertView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					InsertTable(i);
				} else if(i == pageIndex && !bFrameGroupShown)
				{
					((TextView)convertView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)convertView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					InsertTable(i);
				}
			} else {
				((TextView)convertView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)convertView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				
				InsertTable(i);
			} 
		}
	}
	
	
	void InsertTable(int index)
	{
		LinearLayout subRow = null;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();

		((WindowManager) mContext.getSystemService(
	       Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
	    // Screen width in dp; for example, 1080 px at density 3.0 gives 360.
	    int mWindowWidth = Math.round(displaymetrics.widthPixels / displaymetrics.density);
	    
		// Subtracts 60 dp and splits the rest among the cells of a row: 360 dp with two per row
		// gives 150 dp each.
		int mLayoutWidth = (mWindowWidth - 60) / rowCount;
		int mLayoutHeight;
		
		
		String strRealSize = GlobalFunction.getOutputRealSize(mCurPageTemplate.mProductType);
		
		if(mCurPageTemplate.mProductType == 22)
			strRealSize = mCurOutput.m_Design.book_size.replaceAll("did", "");
		
		String sz[] =  strRealSize.split("x");
		
		// Sizes are "WxH" strings. A square size keeps the height equal to the width; otherwise
		// the height scales by the second part over the first, so "4x6" at 150 dp wide gives 225
		// dp.
		if(sz[0].equals(sz[1]))
		{
			mLayoutHeight = mLayoutWidth;
		} else
		{
			float mas = Float.parseFloat(sz[1]);
			float Miner = Float.parseFloat(sz[0]);
			mLayoutHeight = (int)(mLayoutWidth * (mas/Miner)) ;
		}
		
		// Product type 22 replaces that height with one scaled by the template's page height over
		// its page width.
		if(mCurPageTemplate.mProductType == 22)
			mLayoutHeight = (int) (mLayoutWidth * (mCurPageTemplate.getPageHeight()/mCurPageTemplate.getPageWidth()));
		
		
		for(int i=0; i < mLayoutInfo.group.get(index).items.size(); i++)
		{
			
			// A new horizontal row starts at items 0, rowCount, 2*rowCount and so on; later items
			// are appended to the current row.
			if((i % rowCount) == 0)
			{
				subRow = new LinearLayout(mContext);
				subRow.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(subRow);
			}
			
			String strImgPath = mLayoutInfo.group.get(index).items.get(i).thumb;
			Bitmap bm;
			
			ImageView imgThumb = new ImageView(mContext);
			imgThumb.setScaleType(ImageView.ScaleType.FIT_XY);
			
			if(mCurPageTemplate.mProductType == 22)
				bm = BitmapFactory.decodeFile(GlobalConst.DESIGNID_LAYOUT_PATH+strImgPath);
			else
				bm = BitmapFactory.decodeFile(GlobalConst.OUTPUT_LAYOUT_PATH+strImgPath);
			
			// A thumbnail that cannot be decoded falls back to the no-image drawable.
			if(bm != null)
			{
				imgThumb.setImageBitmap(bm);
			} else
			{
				imgThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
			}
			
			// The group and item indexes are stored on the view so the click listener can tell
			// which item was tapped.
			imgThumb.setTag(R.string.KEY_PARAM_1, index);
			imgThumb.setTag(R.string.KEY_PARAM_2, i);
			
			
			imgThumb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag(R.string.KEY_PARAM_1);
					int subIndex = (Integer) v.getTag(R.string.KEY_PARAM_2);	
					mSelectedXml = mLayoutInfo.group.get(index).items.get(subIndex).xml;	
					
					// The chosen xml and the dirty flag are set before dismiss, so they already
					// hold the result when the dialog closes.
					dirty = true;
					dismiss();
				}
			});
			
			
			// Sizes are given in dp and converted to pixels. Every cell gets a 10 dp top margin,
			// and each cell after the first in a row also gets a 10 dp left margin.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
												GlobalFunction.dip2px(mContext, mLayoutWidth), GlobalFunction.dip2px(mContext, mLayoutHeight));
			
			params.topMargin = GlobalFunction.dip2px(mContext, 10);
			if(i%rowCount != 0)
			{
				params.leftMargin = GlobalFunction.dip2px(mContext, 10);
			}
			
			RelativeLayout layout = new RelativeLayout(mContext);
			
			// The black background shows through the 1-pixel margins around the image as a border.
			layout.setBackgroundColor(Color.parseColor("#000000"));
			
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					GlobalFunction.dip2px(mContext, mLayoutWidth), GlobalFunction.dip2px(mContext, mLayoutHeight));
			
			rParams.setMargins(1, 1, 1, 1);
			
			layout.addView(imgThumb, rParams);
			
			
			subRow.addView(layout, params);
			
		}
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}
	
	
	public Handler mloadingImageHandler = new Handler()
	{
		// Frame counter for the loading animation, cycling through 1, 2, 3, 4, 0.
		int imageIdx = 0;
		
		@Override
		public void handleMessage(Message msg) 
		{
			imageIdx++;
			
			if(imageIdx == 5)
				imageIdx = 0;
			
			switch( imageIdx ) 
			{
				case 1:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
				break;
				case 2:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
				break;
				case 3:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
				break;
				case 4:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
				break;
				case 0:
				default:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
				break;
			}
			
			Log.e("LoadingImageHandler","Cur Image index = "+imageIdx);
			// Reposts itself every 100 ms, so the animation keeps running until message 0 is
			// removed in mShowGridView.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		
		String strLoading = "레이아웃을 불러오는 중입니다 ";
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Only forwards to step 2 of mShowGridView; returning false lets the Handler's own
			// handleMessage run as well, which the base Handler leaves empty.
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	
	
}
