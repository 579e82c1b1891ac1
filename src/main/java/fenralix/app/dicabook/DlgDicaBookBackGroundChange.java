/*
 * Shows background thumbnails for a photo book page, grouped under category tabs and laid out in
 * rows of three; tapping one saves the matching background XML and its thumbnail locally and
 * closes the dialog. onCreate starts mGetWidHandler, which waits for the list layout, then
 * mShowGridView works in stages: it hides the content, runs initView to build the tabs and the
 * first category's grid, then shows the content and hides the loading view. mDesignCategoryInfos
 * and mDesignByCategory are parallel lists indexed by category, read here and expected to be
 * filled before initView runs. The chosen file name is left in the public mSelectedXml when the
 * dialog closes; it stays empty if the dialog is closed without a choice.
 */
package fenralix.app.dicabook;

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
import android.view.Display;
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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgDicaBookBackGroundChange extends Dialog {

	Context mContext;
	LinearLayout layoutList;
	LinearLayout layoutTop;
    /**
     * Index i here names the tab whose DesignInfo groups are mDesignByCategory.get(i); each
     * group's items are the individual designs.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	/**
	 * Set only by a thumbnail tap, just before the download task runs.
	 */
	public String mSelectedXml = "";
	public DicaBookPageTemplate mPageTemplate;

	/**
	 * Thumbnails per row: drives row breaks in InsertTable, the width split in InsertItem and
	 * which cell gets no right margin.
	 */
	private int rowCount = 3;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
    /**
     * Views report width 0 until the first layout pass, so this re-posts itself every 50 ms until
     * layoutList has a size. The width itself is not used; it only delays building until the
     * layout exists.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	if (layoutList.getWidth() <= 0) {
	        	mGetWidHandler.sendEmptyMessageDelayed(0, 50);
        	}
        	else
        		mShowGridView.sendEmptyMessage(0);
            return true;
        }
    });

    /**
     * what 0 hides the scroll view and header, what 1 builds the content, what 2 reveals it and
     * stops the loading animation.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	if( msg.what == 0 ) {
	        	findViewById(R.id.scrollView).setVisibility(View.GONE);
	    		findViewById(R.id.dlg_header).setVisibility(View.GONE);
	    		// Posting stage 1 instead of calling initView directly makes initView run in a
	    		// later message, after this one returns.
	    		mShowGridView.sendEmptyMessage(1);
        	}
        	else if( msg.what == 1 ) {
        		initView();
        	}
        	else if( msg.what == 2 ) {
        		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
	    		findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
	    		findViewById(R.id.layoutLoading).setVisibility(View.GONE);	
        		// Drops any queued animation frame so mloadingImageHandler stops rescheduling
        		// itself.
        		mloadingImageHandler.removeMessages(0);
        	}
            return true;
        }
    });
    
    /**
     * Ignores its message and strLoading and only forwards stage 2. initView posts to it before
     * building, so the reveal runs after initView has returned.
     */
    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
         String strLoading = "인화포토북 배경을 불러오는 중입니다 ";
        @Override
        public boolean handleMessage(Message msg) {
        	mShowGridView.sendEmptyMessage(2);
        	return false;
        }
    });
    
	/**
	 * Shows the next of five loading frames every 100 ms and re-posts itself until stage 2 removes
	 * message 0. imageIdx is increased before the switch, so the first frame drawn is loading_2,
	 * and after loading_5 the index wraps to 0.
	 */
	public Handler mloadingImageHandler = new Handler() {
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
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * The image options show the stub while loading and no_image_camera for an empty URI or a
	 * failed load, caching in memory and on disk. mCurDicaBook's product type later sets the
	 * thumbnail aspect ratio.
	 */
	public DlgDicaBookBackGroundChange(Context _ctx, DicaBookInfo dicabook, DicaBookPageTemplate pageTemplate) {
		super(_ctx);
		mContext = _ctx;
		mPageTemplate = pageTemplate;
		mCurDicaBook = dicabook;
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

	DicaBookInfo mCurDicaBook;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_background_change);
		setCanceledOnTouchOutside(true);

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
		
		((ImageView)findViewById(R.id.btnClose)).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((TextView)findViewById(R.id.txtLoading)).setText( "인화포토북 배경을 불러오는 중입니다" );
		
		// Starts the width poll that leads to initView.
		mGetWidHandler.sendEmptyMessage(0);

	}

	/**
	 * Adds one tab per category, marks the first as selected and fills the grid with category 0.
	 * Each tab's tag holds its index for the click handler.
	 */
	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewCategory = li.inflate(R.layout.dlg_layout_change_category_item, null);
			((TextView)viewCategory.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);
			if( i == 0 )
			{
				((TextView)viewCategory.findViewById(R.id.txtCategoryName)).setTextColor( Color.parseColor("#f04124") );
				((RelativeLayout)viewCategory.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				// layoutTop has no tabs yet at this point, so InsertTable's reset loop has nothing
				// to clear. Later tabs get the unselected look in the else branch.
				InsertTable(i);
			}
			else
			{
				((TextView)viewCategory.findViewById(R.id.txtCategoryName)).setTextColor( Color.parseColor("#000000") );
				((RelativeLayout)viewCategory.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
			layoutTop.addView(viewCategory);
			viewCategory.setTag(i);
			viewCategory.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Highlights the tapped tab here; InsertTable resets every other tab and
					// rebuilds the grid, and the scroll returns to the top.
					int idx = (Integer)v.getTag();				
					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor( Color.parseColor("#f04124") );
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
					InsertTable(idx);
				}
			});
			
		}
	}

	/**
	 * Rebuilds the grid for one category. Nothing is added when the page type is 1. Only items of
	 * type "page" are shown, and only when the page type is 7. Items with a null or empty
	 * background_xml are skipped, and a given XML appears once per category.
	 */
	void InsertTable( int categoryIdx ) {
		int idx = 0;
		
		// A fresh list per call, so the duplicate check covers only this category.
		ArrayList<String> bgXMLArr = new ArrayList<String>();
		bgXMLArr.clear();

		for (int i = 0; i < layoutTop.getChildCount(); i++) {
			if (i == categoryIdx) {
				continue;
			} else {
				View v = layoutTop.getChildAt(i);
				((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor( Color.parseColor("#000000") );
				((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
		}
		
		layoutList.removeAllViews();
        LinearLayout childLayout = null;
		
		for(int i = 0; i < mDesignByCategory.get(categoryIdx).size(); i++) {
			for(int j = 0; j < mDesignByCategory.get(categoryIdx).get(i).items.size(); j++) {
				// idx counts only thumbnails actually inserted: idx 0, 1 and 2 share the first row
				// and idx 3 starts the second.
				if (idx % rowCount == 0) {
					childLayout = new LinearLayout(mContext);
					childLayout.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(childLayout);
				}				
				
				if( mPageTemplate.mPageType == 1 ) {
					continue;
				}

				if( mDesignByCategory.get(categoryIdx).get(i).items.get(j).type.equals("page")) { 
					if( mPageTemplate.mPageType == 7 ) {
						String  xml = mDesignByCategory.get(categoryIdx).get(i).items.get(j).background_xml;
						boolean bAddedAlready = false;
						if( xml==null || xml.equals("") )
							continue;
						for( String temp: bgXMLArr ) {
							if( temp.equals(xml) ) {
								bAddedAlready = true;
								break;
							}
						}
						if( !bAddedAlready ) {
							bgXMLArr.add(xml);
						}
						else
							continue;
						
						// For example "bg01.xml" gives "bg01_thumb.jpg"; replace swaps every
						// ".xml" in the name.
						String strPath = mDesignByCategory.get(categoryIdx).get(i).items.get(j).background_xml.replace(".xml", "_thumb.jpg");
						InsertItem( categoryIdx, i, j, strPath, childLayout, idx );
						idx++;
					}
				}
			}
		}
	}

	/**
	 * Width in dp is the screen width in px divided by density, rounded, minus 60, then split by
	 * rowCount. Height is half that width, scaled by the product's height/width ratio. For
	 * example, 1080 px at density 3 gives 360 - 60 = 300, so 100 wide and 50 high; a "200x150"
	 * size makes it 50 * 0.75 = 37 after truncation.
	 */
	void InsertItem(int categoryIdx, int i, int j, String strPath, LinearLayout childLayout, int idx) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager mng = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = mng.getDefaultDisplay();
		display.getMetrics(metrics);

		int vWidth = (int) Math.round(metrics.widthPixels/ metrics.density) - 60;
		vWidth = vWidth / rowCount;
		int vHeight = (vWidth / 2);

		// Dicabook options 문서옵션에 따라서 상하사이즈값을 결정한다.
		String imageSize = GlobalFunction.getDicaBookSize( mCurDicaBook.m_nProductType );
		// The size string must contain "x" with two numeric parts, or indexing or parseFloat
		// throws.
		String[] tempSize = imageSize.split("x");  
		if( !tempSize[0].equals(tempSize[1]) ) {
			vHeight = (int) (vHeight * (Float.parseFloat(tempSize[1]) / Float.parseFloat(tempSize[0])));
		}

   		// Uses the cached thumbnail if it exists, otherwise fetches it from the server's
   		// background folder.
   		String fileName = GlobalConst.DICABOOK_BACKGROUND_PATH + strPath;
   		String serverUrl = null;
   		File file = new File(fileName);
		if( !file.exists() ) {
			serverUrl = Utils.getServer(mContext)+"download/dicabook_v2/background/" + strPath;
		}
		else {
			serverUrl = "file://" + fileName;
		}
		
		ImageView vIcon = new ImageView(mContext);
		vIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The load runs asynchronously; the view shows the stub until the image arrives.
		imageLoader.displayImage( serverUrl, vIcon, options);
		vIcon.setAdjustViewBounds(true);
		// Replaced when addView at the end supplies trlp2.
		Gallery.LayoutParams lp = null;
		lp = new Gallery.LayoutParams(
				GlobalFunction.dip2px(mContext, vWidth),
				GlobalFunction.dip2px(mContext, vHeight));
		vIcon.setLayoutParams(lp);

		// The indices travel on the view so the shared listener can find the tapped design.
		vIcon.setTag(R.string.KEY_PARAM_1, categoryIdx);
		vIcon.setTag(R.string.KEY_PARAM_2, i);
		vIcon.setTag(R.string.KEY_PARAM_3, j);

		vIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int nCurCategoryIdx = (Integer) v.getTag(R.string.KEY_PARAM_1);
				int nCurDesignInfoIdx = (Integer) v.getTag(R.string.KEY_PARAM_2);
				int nCurDesignIdx = (Integer) v.getTag(R.string.KEY_PARAM_3);

				mSelectedXml = mDesignByCategory.get(nCurCategoryIdx).get(nCurDesignInfoIdx).items.get(nCurDesignIdx).background_xml;
				new downloadXml().execute();
			}
		});
					

		TableRow.LayoutParams trlp = new TableRow.LayoutParams(
				GlobalFunction.dip2px(mContext, vWidth),
				GlobalFunction.dip2px(mContext, vHeight));

		// Every cell except the last in a row gets a right margin; with three per row, idx 2, 5
		// and 8 get none.
		if (idx % rowCount != rowCount - 1) {
			trlp.rightMargin = GlobalFunction.dip2px(mContext, 10);
		}
		trlp.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout m_pImgParentLayout = new RelativeLayout(mContext);
		m_pImgParentLayout.setBackgroundColor(Color.parseColor("#dddddd"));
		// The image is 4 dp smaller than its cell and inset 2 dp on each side, so the grey #dddddd
		// background shows as a 2 dp frame.
		RelativeLayout.LayoutParams trlp2 = new RelativeLayout.LayoutParams(
				GlobalFunction.dip2px(mContext, (vWidth - 4)),
				GlobalFunction.dip2px(mContext, (vHeight - 4)));
		trlp2.setMargins(GlobalFunction.dip2px(mContext, 2),
						 GlobalFunction.dip2px(mContext, 2),
						 GlobalFunction.dip2px(mContext, 2),
						 GlobalFunction.dip2px(mContext, 2));
		vIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		m_pImgParentLayout.addView(vIcon, trlp2);
		childLayout.addView(m_pImgParentLayout, trlp);
	}

	@Override
	public void onBackPressed() {
		dismiss();		
	}

    /**
     * Makes sure the selected XML and its thumbnail exist in the local background folder,
     * downloading any that are missing, then closes the dialog.
     */
    private class downloadXml extends AsyncTask<Void, Void, Void> {
    	LoadingDialog m_dlgWait = null;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if( m_dlgWait!=null )
            	m_dlgWait.dismiss();
            
            m_dlgWait = new LoadingDialog(mContext);
            // Non-cancelable so the wait dialog stays up until the downloads finish.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

		@Override
		protected Void doInBackground(Void... arg0) {
			String strPath = GlobalConst.DICABOOK_BACKGROUND_PATH + mSelectedXml;

			File file = new File(strPath);
			{
				// Skipped when nothing is selected or the file is already cached.
				if(mSelectedXml.isEmpty() == false && file.exists() == false)
				{
					String serverUrl = Utils.getServer(mContext)+"download/dicabook_v2/background/" + mSelectedXml;
					Utils.downloadFile(serverUrl, strPath);
				}
			}
			
			// An empty mSelectedXml gives an empty thumbnail name, which the check below skips.
			String strPath2 = mSelectedXml.replace(".xml", "_thumb.jpg");
			String fileName2 = GlobalConst.DICABOOK_BACKGROUND_PATH + strPath2;
			file = new File(fileName2);
			{
				if(strPath2.isEmpty() == false && file.exists() == false)
				{
					String strUrl = Utils.getServer(mContext)+"download/dicabook_v2/background/" + strPath2;				
					Utils.downloadFile(strUrl, fileName2);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if(m_dlgWait != null)
            {
	            try {
	            	
					// Dismissing a dialog whose window is already detached can throw
					// IllegalArgumentException. It is ignored so the dialog still closes.
					if(m_dlgWait.isShowing())
					{
						m_dlgWait.dismiss();
						m_dlgWait = null;
					}
	            	
				} catch (IllegalArgumentException e) {
				}
            }
            
            // Closing hands the result over through mSelectedXml.
            dismiss();
        }
    }
}
