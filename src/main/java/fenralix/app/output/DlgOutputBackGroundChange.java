/*
 * A dialog that loads a set of background choices off the UI thread, lays their thumbnails out in
 * rows, and stores the tapped item's xml in mSelectedXml before it closes. onCreate starts
 * getBackgroundList. Its onPreExecute starts the loading animation and doInBackground fills
 * mBackInfo. onPostExecute then starts mGetWidHandler, which waits for layoutList to have a width.
 * mShowGridView then runs three steps in order: step 0 hides the list, step 1 builds it in
 * initView, and step 2 shows it and stops the animation. Callers read mSelectedXml after
 * dismissal.
 */
package fenralix.app.output;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import fenralix.app.output.designid.DesignIdSubXmlServer;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgOutputBackGroundChange extends Dialog{
	Context mContext;
	OutputInfo mCurOutput;
	OutputPageTemplate mCurPageTemplate;
	
	Integer pageIndex;
	
	/**
	 * Stays empty when the dialog is closed with the close button or by an outside touch, since
	 * only a thumbnail click assigns it.
	 */
	public String mSelectedXml = "";
	
	LinearLayout layoutList;
	/**
	 * Thumbnails per row: 1 for the "slogan" product code and 2 for any other.
	 */
	private int rowCount = 1;
	
	/**
	 * The background task replaces this whole object. The UI thread reads it in initView and in
	 * click handlers, which run only after onPostExecute.
	 */
	public LayoutInfo mBackInfo = new LayoutInfo();
	
	public	DlgOutputBackGroundChange(Context context, OutputInfo outputInfo, OutputPageTemplate template, Integer index) {
		super(context);
		mContext = context;
		mCurOutput = outputInfo;
		mCurPageTemplate = template;
		pageIndex = index;
		
		String pageId = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType);
		if(pageId.equals("slogan"))
			this.rowCount = 1;
		else 
			this.rowCount = 2;
	}
	
	// Waits until the list layout has been measured before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			// Before the first layout pass the width is 0, so this polls again every 50 ms until
			// the layout has been measured.
			if(layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
				return true;
			}
			mShowGridView.sendEmptyMessage(0);
			return true;
		}
	});
	
	// 0: hide list, 1: build list, 2: show list and hide loading view
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			if(arg0.what == 0){
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				// Step 1 is queued as its own message, so the hide above is handled before the
				// grid is built.
				mShowGridView.sendEmptyMessage(1);
			} else if(arg0.what == 1) {
				initView();
			} else if(arg0.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Ends the animation loop, which otherwise reposts itself every 100 ms.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "출력 배경을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message arg0) {
			// initView queues this message before it builds anything. It is therefore handled
			// after initView returns, so step 2 reveals a finished list.
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	
	// Cycles through the loading animation frames
	public Handler mloadingImageHandler = new Handler(){
		// The index is kept across messages and is incremented before the switch, so the first
		// frame shown is loading_2. After reaching 5 it wraps to 0.
		int imageIdx = 0;
    	public void handleMessage(android.os.Message msg) {

    		imageIdx ++;
    		if(imageIdx == 5) {
    			imageIdx = 0;
    		}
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
			default:
				break;
			}
    		Log.e("LoadingImageHandler", "Cur Image index = "+imageIdx);
    		// Reposting keeps the animation running until step 2 removes pending what=0 messages.
    		mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
    		
    	}
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_background_change);
		setCanceledOnTouchOutside(true);
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		
		((ImageView) findViewById(R.id.btnClose)).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DlgOutputBackGroundChange.this.dismiss();
			}
		});
		
		((TextView)findViewById(R.id.txtLoading)).setText("출력 배경을 불러오는 중입니다");
		
		new getBackgroundList().execute();
	}

	private void initView() {
		
		   mShowLoadingNumber.sendEmptyMessage(0);
		   
		   
		   // Clears any rows left from an earlier build.
		   layoutList.removeAllViews();
		   
		   DisplayMetrics metrics = new DisplayMetrics();
		   WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		   wm.getDefaultDisplay().getMetrics(metrics);
		   float logicalDensity = metrics.density;
		   // Screen width in dp. For example, 1080 px at density 3 gives 360 dp.
		   float dpWidth = Math.round(metrics.widthPixels/logicalDensity);
		   
		   // Thumbnail width in dp, split across the columns of a row
		   int width = (int) (dpWidth-60)/ rowCount;
		   // Starts square. With 360 dp and two columns, width is (360-60)/2 = 150.
		   int height = width;
		   
		   // Expects a "WxH" string. For type 22 it comes from the design's book size with "did"
		   // removed.
		   String strSize = GlobalFunction.getOutputRealSize(mCurPageTemplate.mProductType);
		   if(mCurPageTemplate.mProductType == 22)
			   strSize = mCurOutput.m_Design.book_size.replaceAll("did", ""); 
		   String[] arrSize = strSize.split("x");
		   // For a non-square size, height scales by H/W. For example, "4x6" with width 150 gives
		   // 225.
		   if(!arrSize[0].equals(arrSize[1]))
			   height = (int) (width*(Float.parseFloat(arrSize[1])/Float.parseFloat(arrSize[0])));
		   
		   // For type 22 this replaces the value above with the page template's own
		   // height-to-width ratio.
		   if(mCurPageTemplate.mProductType == 22)
		    	height = (int) (width*(mCurPageTemplate.getPageHeight() / mCurPageTemplate.getPageWidth())); 
		   
		   LinearLayout currentRow = null;
		   // Groups whose display is false are skipped. j restarts per group, so each group begins
		   // a new row and may leave its last row partly filled.
		   for(int i=0; i<mBackInfo.group.size(); i++) {
			   if(!mBackInfo.group.get(i).display)
				   continue;
			   
			   for(int j=0; j<mBackInfo.group.get(i).items.size(); j++) {
				   // A new row starts at every multiple of rowCount.
				   if(j%rowCount == 0) {
					   currentRow = new LinearLayout(mContext);
					   currentRow.setOrientation(LinearLayout.HORIZONTAL);
					   layoutList.addView(currentRow);
				   }
				   
				   String strThumbName = mBackInfo.group.get(i).items.get(j).thumb;
				   ImageView image = new ImageView(mContext); 
				   image.setScaleType(ImageView.ScaleType.FIT_XY);
				   Bitmap imageBitmap = null;  
				   
				   // Thumbnails are requested at twice the dp size, from the design-id folder for
				   // type 22 or the output folder otherwise.
				   if(mCurPageTemplate.mProductType == 22)
					   imageBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_BACKGROUND_PATH + strThumbName, width*2, height*2);
				   else 
					   imageBitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_BACKGROUND_PATH + strThumbName, width*2, height*2);
				
				   // A thumbnail that fails to load shows the camera placeholder instead.
				   if(imageBitmap != null)
					   image.setImageBitmap(imageBitmap);
				   else 
					   image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
				   // The group and item indices are stored as tags, so the click handler can look
				   // up the item's xml without capturing loop variables.
				   image.setTag(R.string.KEY_PARAM_1, i);
				   image.setTag(R.string.KEY_PARAM_2, j);
				   image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int nGroup = (Integer) v.getTag(R.string.KEY_PARAM_1);
	                    int nPos = (Integer) v.getTag(R.string.KEY_PARAM_2);
	                    
	                    mSelectedXml = mBackInfo.group.get(nGroup).items.get(nPos).xml;
	                    	DlgOutputBackGroundChange.this.dismiss();
	                    	
					}
				});
				   
				   // Sizes are converted from dp to px. Every cell gets a top margin, and only
				   // cells after the first in a row get a left margin.
				   TableRow.LayoutParams params = new TableRow.LayoutParams(
					GlobalFunction.dip2px(mContext,width), 
					GlobalFunction.dip2px(mContext,height));
					params.topMargin = GlobalFunction.dip2px(mContext,10.0f);
					if(j%rowCount != 0)
						params.leftMargin = GlobalFunction.dip2px(mContext,10.0f);
					
					RelativeLayout itemView = new RelativeLayout(mContext);
					itemView.setBackgroundColor(Color.parseColor("#000000"));
					
					RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext,width), GlobalFunction.dip2px(mContext,height));
					// The 1 px inset over the black RelativeLayout draws a thin border around the
					// thumbnail.
					itemParam.setMargins(1, 1, 1, 1);
					
					itemView.addView(image, itemParam);
					
					currentRow.addView(itemView, params);
			   }
		   }
	}
	
	private class getBackgroundList extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mloadingImageHandler.sendEmptyMessage(0);
			
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so the handlers that touch views start from here.
			mGetWidHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Type 22 backgrounds come from DesignIdSubXmlServer, keyed by the design's book size.
			// Any other type loads through OutputSubXmlServer for the template's product type.
			if(mCurOutput.m_nProductType == 22) {
				mBackInfo = DesignIdSubXmlServer.getBackgroundInfos(mContext, mCurOutput.m_Design.book_size, false);
			} else {
				OutputSubXmlServer xmlServer  = new OutputSubXmlServer(mContext, mCurPageTemplate.mProductType, "100");
				mBackInfo = xmlServer.mBackgroundInfo;
			}
			return null;
		}
	}
	
}
