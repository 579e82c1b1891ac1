/*
 * Shows background thumbnails grouped into category tabs, lets the user pick one, and makes sure
 * its XML file and thumbnail are stored locally before the dialog closes. onCreate starts
 * mGetWidHandler, which waits until layoutList has a measured width. It then sends mShowGridView
 * message 0, which hides the list, and message 1, which runs initView to build the tabs and fill
 * the first category. mShowLoadingNumber then sends message 2, which shows the list and header
 * again. mDesignCategoryInfos and mDesignByCategory are parallel lists indexed by category.
 * mSelectedXml is written by a thumbnail click and read by downloadXml.
 */
package fenralix.app.olddicabook;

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

public class DlgDicaBookBackGroundChange extends Dialog{

	
	LinearLayout layoutList;
	LinearLayout layoutTop;
	
	/**
	 * Tab labels; each index must have a matching entry in mDesignByCategory, or InsertTable will
	 * fail with an index error.
	 */
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	
	/**
	 * Stays set after the dialog dismisses itself, so the selected file name can still be read
	 * from this public field.
	 */
	public String mSelectedXml = "";
	
	Context mContext;
	public DicaBookPageTemplate mPageTemplate;
	
	/**
	 * Number of thumbnails per horizontal row; it also sets the cell width and which cell gets no
	 * right margin.
	 */
	private int rowCount = 3;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	DicaBookInfo mCurDicaBook;
	
	public DlgDicaBookBackGroundChange(Context context, DicaBookInfo curDicaBook, DicaBookPageTemplate pageTemplate)
	{
		super(context);
		mContext = context;
		mPageTemplate = pageTemplate;
		mCurDicaBook = curDicaBook;
		
		// Shows the stub image while loading and no_image_camera for an empty or failed URI;
		// images are cached in memory and on disc.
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
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dlg_background_change);
		setCanceledOnTouchOutside(true);
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
		
		((ImageView)findViewById(R.id.btnClose)).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DlgDicaBookBackGroundChange.this.dismiss();
			}
		});
		
		((TextView)findViewById(R.id.txtLoading)).setText("인화포토북 배경을 불러오는 중입니다");
		
		// Starts the width poll; grid building has to wait because the cell sizes are taken from
		// screen metrics after layout.
		mGetWidHandler.sendEmptyMessage(0);
		
	}
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			// Before the first layout pass the width is 0, so this re-checks every 50 ms until the
			// view has been measured.
			if(layoutList.getWidth() <= 0)
			{
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else
			{
				mShowGridView.sendEmptyMessage(0);
				
			}
			return true;
		}
	});
	
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			// Lands in mShowGridView's queue after the messages already sent, so message 2 is
			// handled once the list has been built.
			mShowGridView.sendEmptyMessage(2);
			
			return false;
		}
	});

	
	private final Handler mShowGridView = new Handler(new Handler.Callback() 
	{
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			if(msg.what == 0)
			{
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				// Posted rather than called directly so the hide takes effect before the heavy
				// list build starts.
				mShowGridView.sendEmptyMessage(1);			
			}
			
			else if(msg.what == 1)
			{
				initView();
			}
			
			else if(msg.what == 2)
			{
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Stops the frame animation, which reposts itself until its message 0 is removed
				// here.
				mloadingImageHandler.removeMessages(0);
			}
			return true;

		}
	});
	
	/**
	 * Inflates one tab per category, highlights tab 0 and fills its thumbnails; tapping any tab
	 * highlights it and refills the grid through InsertTable.
	 */
	private void initView()
	{
		mShowLoadingNumber.sendEmptyMessage(0);
		
		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		
		for(int i = 0; i < mDesignCategoryInfos.size(); i++)
		{
			View v = new View(mContext);
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
			v = inflater.inflate(R.layout.dlg_layout_change_category_item, null);

			((TextView) v.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);

			// Only the first category is filled up front; the others are built when their tab is
			// tapped.
			if(i == 0)
			{
				((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

				InsertTable(i);
			}
			
			else
			{
				((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
			
			layoutTop.addView(v);
			
			// The tab index is stored on the view so the shared listener can tell which category
			// was tapped.
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int curIdx = (Integer) v.getTag();
					
					((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					((ScrollView)findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
					// InsertTable un-highlights every other tab, so the listener only needs to
					// highlight the one that was tapped.
					InsertTable(curIdx);
				}
			});
					
		}
	}
	
	/**
	 * Rebuilds layoutList with thumbnails for one category. It lists only items of type "page",
	 * only when the template page type is 7, and only for a non-empty background_xml not already
	 * shown.
	 */
	void InsertTable(int categoryIdx)
	{
		// 중복되는 xml 명을 제거하기 위한 string 배열
		ArrayList<String> backgroundSameXmlArr = new ArrayList<String>();
		backgroundSameXmlArr.clear();
				
		for(int i = 0; i < layoutTop.getChildCount(); i++)
		{
			if(i != categoryIdx)
			{
				View child = layoutTop.getChildAt(i);
				
				((TextView) child.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout) child.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
				
			}
		}
		
		layoutList.removeAllViews();
		
		LinearLayout newLayout = null;
		// Counts only thumbnails actually inserted, so with rowCount 3, cells 0 to 2 share the
		// first row and cell 3 starts a new one.
		int curIdx = 0;
		for(int i = 0;i < mDesignByCategory.get(categoryIdx).size(); i++)
		{
			for(int j = 0; j < mDesignByCategory.get(categoryIdx).get(i).items.size(); j ++)
			{
				if(curIdx % rowCount == 0)
				{
					newLayout = new LinearLayout(mContext);
					newLayout.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(newLayout);
				}
				
				if(mPageTemplate.mPageType != 1)
				{

					if(mDesignByCategory.get(categoryIdx).get(i).items.get(j).type.equals("page") && mPageTemplate.mPageType == 7)
					{
						boolean isSameXml =false;
						String backgroundXml = mDesignByCategory.get(categoryIdx).get(i).items.get(j).background_xml;
						if(backgroundXml != null && backgroundXml.equals("") == false)
						{
							for(String selectName : backgroundSameXmlArr)
							{
								if(selectName.equals(backgroundXml))
								{
									isSameXml = true;
									break;
								}
							}
							
							if(!isSameXml)
							{
								backgroundSameXmlArr.add(backgroundXml);
								// The thumbnail name is the XML name with ".xml" replaced by
								// "_thumb.jpg".
								InsertItem(categoryIdx, i, j, backgroundXml.replace(".xml", "_thumb.jpg"), newLayout, curIdx);
								curIdx++;
							}
						}
					}					
				}
				
			}
		}
	}
		
	/**
	 * Builds one bordered thumbnail cell. The cell width is (screen width in dp - 60) / rowCount;
	 * for example, 1080 px at density 3 gives 360 dp, so the width is 100 and the height 50.
	 */
	@SuppressWarnings("deprecation")
	void InsertItem(final int categoryIdx, final int designIdx1, final int cellIdx, String imgName, LinearLayout layout, int cellRightIdx)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		
		int screenWidth = Math.round(displaymetrics.widthPixels / displaymetrics.density); 
		
		int width = (screenWidth - 60) / rowCount;
		int height = width / 2;
	
		
		String pageTemplateSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
		// The size string must contain "x" with a part on each side, or indexing sizeArr[1] fails.
		String[] sizeArr = pageTemplateSize.split("x");
		
		// For a non-square book the height is scaled by the second part divided by the first; for
		// example, "20x30" gives 50 * 1.5 = 75.
		if(sizeArr[0].equals(sizeArr[1]) == false)
		{
			float w = Float.parseFloat(sizeArr[1]);
			float h = Float.parseFloat(sizeArr[0]);
			float f = w / h;
			height = (int) (height * f);
		}
		
		
		String url = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD + imgName;
		if(new File(url).exists() == false)
			url = Utils.getServer(mContext) + "download/dicabook/background_s5/" + imgName;
		else
			url = "file://" + url;

		ImageView v = new ImageView(mContext);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		
		imageLoader.displayImage(url, v, options);
		
		v.setAdjustViewBounds(true);
		
		Gallery.LayoutParams param = new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, (float)width), GlobalFunction.dip2px(mContext, (float)height));
		v.setLayoutParams(param);
		
		// The indices ride on the view, so the click handler can find the design item without
		// extra fields.
		v.setTag(R.string.KEY_PARAM_1, categoryIdx);
		v.setTag(R.string.KEY_PARAM_2, designIdx1);
		v.setTag(R.string.KEY_PARAM_3, cellIdx);

		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int categoryIdx = (Integer)v.getTag(R.string.KEY_PARAM_1);
				int designIdx1 = (Integer)v.getTag(R.string.KEY_PARAM_2);
				int backIdx = (Integer)v.getTag(R.string.KEY_PARAM_3);
				
				mSelectedXml = mDesignByCategory.get(categoryIdx).get(designIdx1).items.get(backIdx).background_xml;
				
				// Selecting a thumbnail downloads the chosen files and then closes the dialog.
				new downloadXml().execute();


			}
		});


		TableRow.LayoutParams params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, (float)width), GlobalFunction.dip2px(mContext, (float)height));

		// The last column (index 2 when rowCount is 3) gets no right margin, so each row ends
		// flush.
		if(cellRightIdx % rowCount != (rowCount - 1))
		{
			params.rightMargin = GlobalFunction.dip2px(mContext, 10);
		}
		
		params.bottomMargin = GlobalFunction.dip2px(mContext, 10);
		
		RelativeLayout rl = new RelativeLayout(mContext);
		rl.setBackgroundColor(Color.parseColor("#dddddd"));
		// The image is 4 dp smaller than the cell and inset by 2 dp, leaving the #dddddd
		// background visible as a 2 dp border.
		width -= 4;
		height -= 4;
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, (float)width), GlobalFunction.dip2px(mContext, (float)height));
		rlparam.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		rl.addView(v, rlparam);

		
		layout.addView(rl, params);
	}
	
	/**
	 * Cycles loading_1 to loading_5 every 100 ms. The index is incremented before it is used, so
	 * the first frame drawn is loading_2 and the count wraps from 5 back to 0.
	 */
	public Handler mloadingImageHandler = new Handler()
	{
		int imageIdx = 0;
		
		public void handleMessage(Message msg)
		{
			imageIdx++;
			
			if(imageIdx == 5)
			{
				imageIdx = 0;
			}
			
			switch(imageIdx)
			{
			case 0:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
				break;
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
			}

			
			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	
	@Override
	public void onBackPressed() {
		
		this.dismiss();
	}
	
	private class downloadXml extends AsyncTask<Void, Void, Void>
	{

		/**
		 * A blocking, non-cancelable wait dialog that stays on screen while the files download.
		 */
		LoadingDialog	m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}



		@Override
		protected Void doInBackground(Void... params) 
		{
			String localPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
			File f = new File(localPath + mSelectedXml);
			// Downloads the XML into the local background folder only when a name is set and no
			// copy exists yet, so repeated picks reuse the file.
			if(mSelectedXml.isEmpty() == false && f.exists() == false)
			{
				Utils.downloadFile(Utils.getServer(mContext) + "download/dicabook/background_s5/" + mSelectedXml, localPath + mSelectedXml);
			}
			
			String thumbXmlName = mSelectedXml.replace(".xml", "_thumb.jpg");
			f = new File(localPath + thumbXmlName);
			// When mSelectedXml is empty, the derived thumbnail name is empty too, so no download
			// is attempted.
			if(thumbXmlName.isEmpty() == false && f.exists() == false)
			{
				Utils.downloadFile(Utils.getServer(mContext) + "download/dicabook/background_s5/" + thumbXmlName, localPath + thumbXmlName);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			
			if(m_dlgWait != null && m_dlgWait.isShowing())
			{
				// An IllegalArgumentException from dismiss is swallowed, so closing the wait
				// dialog cannot stop this dialog from closing.
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch(IllegalArgumentException e)
				{
				}
			}
			
			// Closes the picker after the downloads, whether or not they succeeded; the result is
			// left in mSelectedXml.
			DlgDicaBookBackGroundChange.this.dismiss();
		}


	}

	
}
