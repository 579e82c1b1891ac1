/*
 * Dialog that shows photobook backgrounds as a grid of thumbnails, one category tab at a time, and
 * downloads the chosen background XML and its thumbnail before closing. Setup is a chain of
 * handler messages: onCreate starts mGetWidHandler, which waits until layoutList has a width and
 * then drives mShowGridView to hide the content, run initView and reveal the content again.
 * initView builds the tabs and fills the first one through InsertTable, which filters items by the
 * current page type and hands each one to InsertItem. The tapped background's name is kept in
 * mSelectedXml, which downloadXml reads.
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

public class DlgPhotoBookBackGroundChange extends Dialog{

	Context mContext;
	PhotoBookInfo mCurPhotoBook;
	/**
	 * Its mPageType decides which item types InsertTable shows.
	 */
	NewPhotoBookPageTemplate mPageTemplate;
	LinearLayout layoutList, layoutTop;
	/**
	 * Background XML name of the last tapped thumbnail; it is empty until a tap and is not cleared
	 * when the dialog closes.
	 */
	public String mSelectedXml="";

	/**
	 * Thumbnails per grid row; it also sets the cell width and decides which cell loses its right
	 * margin.
	 */
	private int rowCount = 3;

	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Indexed with the same category index as mDesignCategoryInfos; each entry holds that
	 * category's design sets, and each set has its own items list.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();


	// Waits until the list layout has been measured before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The width stays zero until the first layout pass, so this handler re-posts itself
			// every 50 ms and starts mShowGridView only after that.
			if(layoutList.getWidth() <=0 )
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			else
			{
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Message 0 hides the scroll view and header, then posts message 1 so that initView
			// runs in a later message; message 2 reveals them again, hides the loading layout and
			// stops the frame animation.
			if(msg.what == 0)
			{
				DlgPhotoBookBackGroundChange.this.findViewById(R.id.scrollView).setVisibility(View.GONE);
				DlgPhotoBookBackGroundChange.this.findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if(msg.what == 1)
			{
				initView();
			}
			else if(msg.what == 2)
			{
				DlgPhotoBookBackGroundChange.this.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				DlgPhotoBookBackGroundChange.this.findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				DlgPhotoBookBackGroundChange.this.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing the pending message 0 ends the self-rescheduling loop in
				// mloadingImageHandler.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});

	/**
	 * Receives a message queued at the start of initView. All handlers here share the creating
	 * thread's queue, so this message runs after initView returns, and the reveal happens only
	 * once the grid is built.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토북 배경을 불러오는 중입니다 ";

		@Override
		public boolean handleMessage(Message msg) {
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});

	// Cycles through the loading animation frames
	public Handler mloadingImageHandler = new Handler() {

		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg) {
			// imageIdx runs 1, 2, 3, 4 and then wraps to 0, so the frames show loading_2 through
			// loading_5 and then loading_1, one every 100 ms until message 0 is removed.
			imageIdx++;

			if (imageIdx == 5) {
				imageIdx = 0;
			}

			switch (imageIdx) {
				case 0:
					((ImageView) DlgPhotoBookBackGroundChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
					break;
				case 1:
					((ImageView) DlgPhotoBookBackGroundChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
					break;
				case 2:
					((ImageView) DlgPhotoBookBackGroundChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
					break;
				case 3:
					((ImageView) DlgPhotoBookBackGroundChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
					break;
				case 4:
					((ImageView) DlgPhotoBookBackGroundChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
					break;
				default:
					break;
			}

			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		};
	};


	public DlgPhotoBookBackGroundChange(Context context, PhotoBookInfo curPhotoBook, NewPhotoBookPageTemplate pageTemplate) {
		super(context);
		mContext = context;
		mCurPhotoBook = curPhotoBook;
		mPageTemplate = pageTemplate;
		// Shows a stub while loading and a placeholder for empty or failed URIs, and caches images
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.resetViewBeforeLoading(true)
				.build();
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

		((ImageView) findViewById(R.id.btnClose)).setVisibility(View.VISIBLE);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgPhotoBookBackGroundChange.this.dismiss();
			}
		});

		// Starts the setup chain; the grid itself is built in later messages, not inside onCreate.
		mGetWidHandler.sendEmptyMessage(0);
	}

	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		for(int i=0; i<mDesignCategoryInfos.size(); i++)
		{
			View vHeader = new View(mContext);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vHeader = inflater.inflate(R.layout.dlg_layout_change_category_item, null);      

			((TextView)vHeader.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);

			// Only the first tab starts highlighted and filled; the other tabs stay black with
			// their marker hidden until tapped.
			if(i==0)
			{
				((TextView)vHeader.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)vHeader.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				InsertTable(i);
			}
			else
			{
				((TextView)vHeader.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)vHeader.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
			layoutTop.addView(vHeader);

			// The tag carries the category index to the click listener.
			vHeader.setTag(i);
			
			vHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nIndex = (Integer)v.getTag();
					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				
					ScrollView sv = (ScrollView)DlgPhotoBookBackGroundChange.this.findViewById(R.id.scrollView);
					// Scrolls back to the top before the grid is refilled for the new category.
					sv.fullScroll(View.FOCUS_UP);
					
					// InsertTable resets every other tab, which leaves only the tapped tab
					// highlighted.
					InsertTable(nIndex);
				}
			});
		}
	}

	void InsertTable(int nCategoryIndex)
	{
		// Holds the background names already placed during this call, so repeats within the
		// category are skipped; the list is rebuilt on each call.
		ArrayList<String> backgroundList = new ArrayList<String>();
		backgroundList.clear();

		for(int i=0; i<layoutTop.getChildCount(); i++)
		{
			if(i != nCategoryIndex)
			{
				View v = layoutTop.getChildAt(i);
				((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
		}

		layoutList.removeAllViews();
		
		LinearLayout tablerow = null;
		int cnt = 0;
		boolean bskip = false;
		for(int i = 0; i<mDesignByCategory.get(nCategoryIndex).size(); i++)
		{
			for(int j=0; j<mDesignByCategory.get(nCategoryIndex).get(i).items.size(); j++)
			{
				// cnt counts only inserted thumbnails, so a new row starts after every rowCount
				// shown cells: cells 0-2 go in row one, 3-5 in row two.
				if(cnt % rowCount == 0)
				{
					tablerow = new LinearLayout(mContext);
					tablerow.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(tablerow);
				}

				bskip = false;

				// Page type 1 shows nothing. Otherwise prolog items pass only for type 2, page
				// items only for type 7 and epilog items only for type 3.
				if ( mPageTemplate.mPageType != 1 ) {

					if((mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).type.equals("prolog") && mPageTemplate.mPageType == 2)
							|| (mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).type.equals("page") && mPageTemplate.mPageType == 7)
							|| (mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).type.equals("epilog") && mPageTemplate.mPageType == 3))
					{
						String xml = mDesignByCategory.get(nCategoryIndex).get(i).items.get(j).background_xml;
						// Items without a background name get no cell.
						if (xml == null || xml.equals("")) {
							bskip = true;
						} else {
							// Show each background only once
							for (String bg : backgroundList) {
								if (bg.equals(xml)) {
									bskip = true;
									break;
								}
							}

							if (!bskip) {
								backgroundList.add(xml);
								// The thumbnail name is derived from the XML name, e.g. spring.xml
								// becomes spring_thumb.jpg, the same name downloadXml later
								// fetches next to the XML.
								String strThumbXML = xml.replace(".xml", "_thumb.jpg");
								InsertItem(nCategoryIndex, i, j, strThumbXML, tablerow, cnt);
								cnt++;
							}
						}

					}
				}
			}
		}
	}

	void InsertItem(int nCategoryIndex, int nSetIndex, int nLayoutIndex, final String strFileName, LinearLayout layoutRaw, int nCellCount)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		// Screen width in dp: 1080 px at density 3.0 gives 360, so a cell is (360-60)/3 = 100 dp
		// wide and 50 dp high.
		int nWidth = (int) Math.round(dm.widthPixels / dm.density);

		int nWidth_ = (nWidth - 60)/rowCount;
		int nHeight_ = nWidth_/2;

		String strSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
		String strSizeArray[] = strSize.split("x");
		// A non-square product scales the height by H/W from the "WxH" size string; for 20x30, a
		// 50 dp height becomes 75 dp.
		if(!strSizeArray[0].equals(strSizeArray[1]))
		{
			float fW = Float.parseFloat(strSizeArray[0]);
			float fH = Float.parseFloat(strSizeArray[1]);
			nHeight_ = (int) (nHeight_ * (fH/fW));
		}

		String strFilePath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH + strFileName;
		String strURL = "";

		File file = new File(strFilePath);
		// Uses the local thumbnail when it exists and otherwise loads it from the server's
		// background folder.
		if(!file.exists())
		{
			strURL = Utils.getServer(mContext) + "/download/photobook_s8/background/" + strFileName;
		}
		else
		{
			strURL = "file://" + strFilePath;
		}

		ImageView gridImage = new ImageView(mContext);
		gridImage.setScaleType(ImageView.ScaleType.FIT_XY);

		imageLoader.displayImage(strURL, gridImage, options);
		gridImage.setAdjustViewBounds(true);
		// These params are replaced when the image is added to rl with rlLP below.
		gridImage.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, nWidth_), GlobalFunction.dip2px(mContext, nHeight_)));
		
		// The indices are stored on the view so that the listener can find the tapped item.
		gridImage.setTag(R.string.KEY_PARAM_1, nCategoryIndex);
		gridImage.setTag(R.string.KEY_PARAM_2, nSetIndex);
		gridImage.setTag(R.string.KEY_PARAM_3, nLayoutIndex);
		gridImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int nCategoryIndex = (Integer)v.getTag(R.string.KEY_PARAM_1);
				int nSetIndex = (Integer)v.getTag(R.string.KEY_PARAM_2);
				int nLayoutIndex = (Integer)v.getTag(R.string.KEY_PARAM_3);

				// Selects the full background XML name, not the thumbnail name.
				mSelectedXml = mDesignByCategory.get(nCategoryIndex).get(nSetIndex).items.get(nLayoutIndex).background_xml;
				new downloadXml().execute();
			}
		});

		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, nWidth_), GlobalFunction.dip2px(mContext, nHeight_));
		// Every cell except the last in its row gets a 10 dp right gap; with rowCount 3, that is
		// the cells where nCellCount % 3 is 0 or 1.
		if(!(nCellCount % rowCount == (rowCount - 1)))
		{
			layoutParams.rightMargin = GlobalFunction.dip2px(mContext, 10);
		}
		layoutParams.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout rl = new RelativeLayout(mContext);
		rl.setBackgroundColor(Color.parseColor("#dddddd"));
		// The image is 4 dp smaller than the gray cell and inset by 2 dp on each side, which
		// leaves a 2 dp gray border.
		RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, nWidth_-4), GlobalFunction.dip2px(mContext, nHeight_-4));
		rlLP.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
		
		gridImage.setScaleType(ImageView.ScaleType.FIT_XY);
		rl.addView(gridImage, rlLP);
		
		layoutRaw.addView(rl, layoutParams);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	private class downloadXml extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			// Non-cancelable, so the user waits for the downloads before the background dialog
			// closes.
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String strPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;

			String xml = mSelectedXml;
			File file = new File(strPath+xml);
			// Downloads only a named file that is missing locally.
			if(!xml.isEmpty() && !file.exists())
			{
				String strURL = Utils.getServer(mContext) + "/download/photobook_s8/background/" + xml;
				Utils.downloadFile(strURL, strPath+xml);
			}

			// If the XML name is empty, the thumbnail name is empty too, and both downloads are
			// skipped.
			String thumbxml = xml.replace(".xml", "_thumb.jpg");
			File file2 = new File(strPath+thumbxml);
			if(!thumbxml.isEmpty() && !file2.exists())
			{
				String strURL = Utils.getServer(mContext) + "/download/photobook_s8/background/" + thumbxml;
				Utils.downloadFile(strURL, strPath+thumbxml);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null && m_dlgWait.isShowing())
			{
				// An IllegalArgumentException from dismiss is swallowed so that closing the
				// background dialog below still runs.
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch (IllegalArgumentException e)
				{
				}
			}
			// Closes the dialog without checking whether the downloads succeeded; mSelectedXml
			// keeps the chosen name afterwards.
			dismiss();
		}
	}
}
