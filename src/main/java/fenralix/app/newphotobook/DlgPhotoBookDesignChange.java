/*
 * Shows a dialog of design thumbnails for one photobook page, grouped under category tabs, and
 * downloads the chosen design's files before closing. onCreate starts a chain of handler messages.
 * mGetWidHandler waits until layoutList has a width, then mShowGridView hides the list and header
 * and calls initView, which builds the tabs and the first category's grid; a queued message then
 * reveals the list and stops the loading animation. InsertTable keeps only the items that fit
 * mPageTemplate.mPageType and the book size, and InsertItem sizes and places each thumbnail.
 * Tapping a thumbnail stores selectDesign and selectItem, then downloadXml fetches any missing
 * files and dismisses the dialog.
 */
package fenralix.app.newphotobook;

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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgPhotoBookDesignChange extends Dialog
{
	Context 			mContext;
	PhotoBookInfo		mCurPhotoBook;
	NewPhotoBookPageTemplate	mPageTemplate;
	
	/**
	 * Number of thumbnails per row; it also divides the usable width in InsertItem and decides
	 * which column gets no right margin.
	 */
	private int 		rowCount = 3;
	
	LinearLayout 		layoutList;
	LinearLayout 		layoutTop;
	
	/**
	 * Indexed in parallel with mDesignByCategory: tab i shows the designs in
	 * mDesignByCategory.get(i), each with its own items.
	 */
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	
	ImageLoader	 imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every thumbnail load: a stub while loading, a fallback image on an empty URI or a
	 * failure, caching in memory and on disk, and the view cleared before each load.
	 */
	DisplayImageOptions options;

	/**
	 * Within this class, assigned only in the thumbnail click handler, together with selectItem,
	 * just before downloadXml starts.
	 */
	public DesignInfo	selectDesign;
	public DesignInfo.ConfigItemInfo selectItem;
	
	public DlgPhotoBookDesignChange(Context context, PhotoBookInfo curPhotoBook, NewPhotoBookPageTemplate pageTemplate)
	{
		super(context);

		mContext = context;
		mCurPhotoBook = curPhotoBook;
		
		mPageTemplate = pageTemplate;
		
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.stub)			// loading 중 나타낼 이미지
			.showImageForEmptyUri(R.drawable.no_image_camera)	// 이미지 없을 때
			.showImageOnFail(R.drawable.no_image_camera)		// 이미지 실패할경우
			.cacheInMemory(true)					// 메모리에 이미지 캐쉬
			.cacheOnDisc(true)						// 디스크에 이미지 캐쉬
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_layout_change);
		setCanceledOnTouchOutside(true);
		
		((TextView)findViewById(R.id.txtTitle)).setText("디자인변경");
		((TextView)findViewById(R.id.txtLoading)).setText("포토북 디자인목록을 불러오는 중입니다");
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dismiss();
			}
		});
		
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
		
		// The list width is still zero before the first layout pass, so building starts from the
		// polling handler instead of here.
		mGetWidHandler.sendEmptyMessage(0);
	}
	
	private void initView()
	{
		// This goes through the message queue, so the list is revealed only after this method has
		// built all tabs and the first grid.
		mShowLoadingNumber.sendEmptyMessage(0);
		
		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		
		for(int i=0;i<mDesignCategoryInfos.size();i++)
		{
			View child = new View(mContext);
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.dlg_layout_change_category_item, null);
			
			((TextView)v.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);
			// The first tab starts highlighted and its grid is built at once.
			if(i==0)
			{
				((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				InsertTable(i);
			}
			else
			{
				((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
			layoutTop.addView(v);
			
			// The tab's position is kept as its tag so the shared click handler knows which
			// category to show.
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int nIndex = (int)v.getTag();
					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					((ScrollView)findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
					
					InsertTable(nIndex);
				}
			});
		}
	}
	
	/**
	 * Rebuilds layoutList for one category; the click handler highlights the chosen tab, and this
	 * method only greys out the others.
	 */
	void InsertTable(int nCategoryIndex)
	{
		for(int i=0;i<layoutTop.getChildCount();i++)
		{
			if(i!=nCategoryIndex)
			{
				View v = layoutTop.getChildAt(i);
				((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
		}
		
		layoutList.removeAllViews();
		
		LinearLayout row = null;
		int nItemCount = 0;
		
		for(int i=0;i<mDesignByCategory.get(nCategoryIndex).size();i++)
		{
			// Type 7 puts each design under its own name header, and resetting nItemCount makes
			// the next thumbnail open a fresh row below that header.
			if(mPageTemplate.mPageType == 7)
			{
				nItemCount = 0;
				
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v3 = vi.inflate(R.layout.dlg_background_change_group_line, null);
				
				((TextView)v3.findViewById(R.id.txtGroupName)).setText(mDesignByCategory.get(nCategoryIndex).get(i).name);
				layoutList.addView(v3);
			}
			
			for(int j=0;j<mDesignByCategory.get(nCategoryIndex).get(i).items.size();j++)
			{
				// The row is opened before the item is filtered; nItemCount counts only inserted
				// thumbnails, so with rowCount 3 the fourth inserted item of a run starts a second
				// row.
				if(nItemCount%rowCount == 0)
				{
					row = new LinearLayout(mContext);
					row.setOrientation(LinearLayout.HORIZONTAL);
					
					layoutList.addView(row);
				}
				
				// For type 1 each design adds at most one thumbnail: the first item whose size
				// equals the book's code, after which the loop over that design's items stops.
				if(mPageTemplate.mPageType == 1)
				{
					String strCode = GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType);
					if(strCode.equals(mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).size))
					{
						InsertItem(nCategoryIndex, i, j,
								mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).thumb,
								row, nItemCount);
						
						nItemCount++;
						break;
					}
				}
				else if((mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).type.equals("prolog") && mPageTemplate.mPageType == 2) ||
						(mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).type.equals("page") && mPageTemplate.mPageType == 7) ||
						(mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).type.equals("epilog") && mPageTemplate.mPageType == 3))
				{
					// Other page types take every item whose type matches the page (prolog for 2,
					// page for 7, epilog for 3); items without a thumbnail name are skipped.
					String thumbPath = mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).thumb;
					if(thumbPath != null && !thumbPath.equals(""))
					{
						InsertItem(nCategoryIndex, i, j,
								mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).thumb,
								row, nItemCount);
						
						nItemCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Adds one bordered thumbnail cell to row and stores the category, design and item indices on
	 * it for the click handler.
	 */
	void InsertItem(final int nCategoryIndex,
					final int nGroupIndex,
					final int nItemIndex,
					String thumbName,
					LinearLayout row,final int nIndex)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		float fWidth = metrics.widthPixels;
		// Converts the screen width to dp. Example: 1080 px at density 3 gives 360 dp, so
		// width_real = (360 - 60) / 3 = 100 and height_real = 50.
		int width = (int)Math.round(fWidth/metrics.density);
		int width_real = (width-60)/rowCount;
		int height_real = width_real/2;
		
		String strBookSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
		String[] strDivide = strBookSize.split("x");
		
		// For a non-square size string the height is scaled by second/first part; a size of 8x10
		// turns 50 into 62.5, truncated to 62.
		if(!strDivide[0].equals(strDivide[1]))
		{
			float ratio = Float.parseFloat(strDivide[1])/Float.parseFloat(strDivide[0]);
			height_real = (int)(height_real*ratio);
		}
		
		// The thumbnail URL is the server, then the preview folder, then thumbName.
		String strUrl = Utils.getServer(mContext);
		strUrl += "/download/photobook_s8/preview/";

		strUrl += thumbName;
		
		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		
		imageLoader.displayImage(strUrl, img, options);
		
		img.setAdjustViewBounds(true);
		// These Gallery params are replaced when img is added to rLayout with param2.
		img.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, width_real),GlobalFunction.dip2px(mContext, height_real)));
		
		// The tags let the click handler find the exact design and item, independent of the cell's
		// position nIndex.
		img.setTag(R.string.KEY_PARAM_1,nCategoryIndex);
		img.setTag(R.string.KEY_PARAM_2,nGroupIndex);
		img.setTag(R.string.KEY_PARAM_3,nItemIndex);
		
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int nCI = (int)v.getTag(R.string.KEY_PARAM_1);
				int nGI = (int)v.getTag(R.string.KEY_PARAM_2);
				int nII = (int)v.getTag(R.string.KEY_PARAM_3);
				
				selectDesign = mDesignByCategory.get(nCI).get(nGI);
				selectItem = mDesignByCategory.get(nCI).get(nGI).items.get(nII);
				
				new downloadXml().execute();
			}
		});
		
		TableRow.LayoutParams param = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, width_real), GlobalFunction.dip2px(mContext, height_real));
		
		// nIndex is the position within the run, so each column except the last (index 2 of 0..2)
		// gets a 10 dp gap on its right.
		if(nIndex%rowCount != rowCount-1)
			param.rightMargin = GlobalFunction.dip2px(mContext, 10);
		param.bottomMargin = GlobalFunction.dip2px(mContext, 10);
		
		RelativeLayout rLayout = new RelativeLayout(mContext);
		rLayout.setBackgroundColor(Color.parseColor("#dddddd"));
		
		// The image is inset 2 dp on every side, leaving a 2 dp grey border from rLayout inside
		// the cell.
		width_real = width_real - 4;
		height_real = height_real - 4;
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, width_real), GlobalFunction.dip2px(mContext, height_real));
		param2.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		rLayout.addView(img, param2);
		
		row.addView(rLayout,param);
	}
	
	/**
	 * Polls every 50 ms until layoutList has a positive width, then starts the build through
	 * mShowGridView.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() 
	{
		public boolean handleMessage(Message msg)
		{
			int width = layoutList.getWidth();
			if(width<=0)
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			else
				mShowGridView.sendEmptyMessage(0);

			return true;
		}
	});
	
	/**
	 * what 0 hides the list and header, what 1 builds the views, and what 2 shows them, hides the
	 * loading area and stops the loading animation.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() 
	{
		public boolean handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);

				// Posting 1 instead of calling initView directly lets the hide take effect first.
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
				mloadingImageHandler.removeMessages(0);
			}

			return true;
		}
	});
	
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() 
	{
		String strLoading = "포토북 디자인목록을 불러오는 중입니다 ";
		public boolean handleMessage(Message msg)
		{
			mShowGridView.sendEmptyMessage(2);
			// Returning false lets the Handler's own handleMessage run as well; that method does
			// nothing here.
			return false;
		}
	});
	
	/**
	 * Downloads the chosen item's files, then closes the dialog; meanwhile the wait dialog cannot
	 * be cancelled.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// 배경 Xml 다운로드
			String strBGPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
			String strLayoutPath = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
			String strPath = "";
			
			GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_DECO_PATH);
			
			// Each of the four names is fetched only if it is non-empty and not already on disk.
			// The background XML goes under the background path, and the layout XML, deco XML and
			// thumb go under the layout path, each from the matching server folder.
			strPath = selectItem.background_xml;
			File check_back = new File(strBGPath + strPath);
			
			if(!strPath.isEmpty() && !check_back.exists())
				Utils.downloadFile(Utils.getServer(mContext) + "/download/photobook_s8/background/" + strPath, strBGPath + strPath);
			
			strPath = selectItem.layout_xml;
			check_back = new File(strLayoutPath + strPath);
			if(!strPath.isEmpty() && !check_back.exists())
				Utils.downloadFile(Utils.getServer(mContext) + "/download/photobook_s8/layout/" + strPath, strLayoutPath + strPath);
			
			strPath = selectItem.deco_xml;
			check_back = new File(strLayoutPath + strPath);
			if(!strPath.isEmpty() && !check_back.exists())
				Utils.downloadFile(Utils.getServer(mContext) + "/download/photobook_s8/layout/" + strPath, strLayoutPath + strPath);
			
			strPath = selectItem.thumb;
			check_back = new File(strLayoutPath + strPath);
			if(!strPath.isEmpty() && !check_back.exists())
				Utils.downloadFile(Utils.getServer(mContext) + "/download/photobook_s8/layout/" + strPath, strLayoutPath + strPath);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// An IllegalArgumentException from dismissing the wait dialog is ignored, so the
			// design dialog is still dismissed below.
			if(m_dlgWait != null && m_dlgWait.isShowing())
			{
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch (IllegalArgumentException e){};
			}
			
			// Closes the design dialog once the downloads return; selectDesign and selectItem stay
			// set on this instance.
			dismiss();
		}
	}
	
	/**
	 * Back closes the dialog like the close button, with no download and no selection.
	 */
	@Override
	public void onBackPressed()
	{
		dismiss();
		return;
	}
	
	/**
	 * Cycles five loading frames every 100 ms while it keeps reposting; mShowGridView's what 2
	 * removes its pending message to stop it.
	 */
	public Handler mloadingImageHandler = new Handler() 
	{
		int imageIdx = 0;
		@Override 
		public void handleMessage(Message msg) 
		{
			// The index is incremented before a frame is chosen, so frames run 1 to 4 and then 0,
			// and the first message shows loading_2.
			imageIdx++;
			
			if(imageIdx == 5)
				imageIdx = 0;
			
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
			// Reposts itself, so the cycle goes on until removeMessages(0) is called.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
			
			return; 
		} 
	};
}
