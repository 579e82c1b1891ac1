/*
 * Shows a dialog that fetches the photo-book layout list on a background task, then builds
 * category tabs and a grid of thumbnail buttons for the current page template. The task's
 * completion drives a chain of handler messages on the dialog's thread: wait for the list
 * container to be measured, hide the content, build the views, then show the content and stop the
 * loading animation. Tapping a thumbnail stores that layout's xml in mSelectedXml and closes the
 * dialog; any other way of closing leaves mSelectedXml empty.
 */
package fenralix.app.olddicabook;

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
import android.view.Display;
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
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgDicaBookLayoutChange extends Dialog {
	public DicaBookPageTemplate mCurPageTemplate;
	/**
	 * Stays "" unless a thumbnail is tapped; the close button, back key and outside touch all
	 * dismiss without setting it.
	 */
	public String mSelectedXml = "";
	/**
	 * Number of thumbnails per horizontal row in InsertTable; it also divides the usable width
	 * into columns.
	 */
	private int rowCount = 3;
	/**
	 * Starts empty and is replaced on the background thread by the server result. It is only read
	 * after onPostExecute has run.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	Context mContext;
	LinearLayout layoutList, layoutTop;
	
	public DlgDicaBookLayoutChange(Context mContext, DicaBookPageTemplate curr) {
		super(mContext);
		this.mContext = mContext;
		this.mCurPageTemplate = curr;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.dlg_layout_change);
		
        // An outside touch cancels the dialog, leaving mSelectedXml unchanged.
        setCanceledOnTouchOutside(true);
        
        TextView txtLoading = (TextView)findViewById(R.id.txtLoading);
        txtLoading.setText("인화포토북 레이아웃을 불러오는 중입니다");
        
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
        
        getLayoutList serverJson = new getLayoutList();
        serverJson.execute();
	}
	
	/**
	 * Loads the layout data off the UI thread. Its pre and post hooks run on the UI thread, where
	 * they start the loading animation and then the width-polling chain.
	 */
	private class getLayoutList extends AsyncTask <Void, Integer, Void> {
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mloadingImageHandler.sendEmptyMessage(0);
		}
		
    	@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mGetWidHandler.sendEmptyMessage(0);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// The server object is built here and only its mLayoutInfo is kept, so the fetch
			// happens when this object is constructed.
			DicaBookSubXmlServer serverJson = new DicaBookSubXmlServer(mContext, mCurPageTemplate.mProductType, "10");
    		mLayoutInfo = serverJson.mLayoutInfo;
			return null;
		}
	}
	
	/**
	 * Rebuilds the category tabs from mLayoutInfo. Only groups that are marked for display, match
	 * the page kind and offer the book's size get a tab. Tabs are added in group order.
	 */
	private void initView() {
		// This message is only queued, so the "show content" step it triggers runs after this
		// method has finished building every tab and the initial table.
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		
		for (int i = 0; i < mLayoutInfo.group.size(); i++) {
			if (mLayoutInfo.group.get(i).display) {
				// Page type 1 accepts only "cover" groups and page type 7 only "page" groups. Any
				// other page type produces no tabs and an empty list.
				if ((mCurPageTemplate.mPageType == 1 && mLayoutInfo.group.get(i).type.equals("cover")) || (mCurPageTemplate.mPageType == 7 && mLayoutInfo.group.get(i).type.equals("page"))) { 
					// The group's size field must contain the size string for this product type,
					// for example as one entry in a list of sizes.
					if (mLayoutInfo.group.get(i).size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) {
						View v = new View(mContext);
						LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						v = mInflater.inflate(R.layout.dlg_layout_change_category_item, null);
						
						((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
						((TextView)v.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
						((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
						
						layoutTop.addView(v);
						
						// The tag holds the group index, not the tab's position, because
						// InsertTable indexes mLayoutInfo.group with it.
						v.setTag(i);
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int curr = (Integer)v.getTag();
								((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
								((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
								
								// Only one tab stays highlighted: every other child of layoutTop
								// is reset to black text with its selection mark hidden.
								for (int i = 0; i < layoutTop.getChildCount(); i++) {
									if (layoutTop.getChildAt(i) != v) {
										View mSubView = layoutTop.getChildAt(i);
										((TextView)mSubView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
										((RelativeLayout)mSubView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
									}
								}
								
								layoutList.removeAllViews();
								InsertTable(curr);
							}
						});
						
						// The category at index frame count minus 1 is preselected and its table
						// is built. With 6 or more frames, index 5 is preselected instead.
						if (mCurPageTemplate.mListImageFrame.size() < 6 && mCurPageTemplate.mListImageFrame.size() == i+1) {
							((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
							((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
							
							InsertTable(i);
						} else if (mCurPageTemplate.mListImageFrame.size() >= 6 && i == 5) {
							((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
							((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
							
							InsertTable(i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Lays the chosen group's items out in rows of rowCount image cells inside layoutList. Each
	 * cell is a grey RelativeLayout framing the thumbnail. The caller must clear layoutList first,
	 * since rows are only appended.
	 */
	void InsertTable(int curCategory) {
		LinearLayout curLayout = null;
		
		for (int i = 0; i < mLayoutInfo.group.get(curCategory).items.size(); i++) {
			// A new horizontal row starts at items 0, 3, 6 and so on. curLayout is assigned on the
			// first pass, so later items always have a row to join.
			if (i%rowCount == 0) {
				curLayout = new LinearLayout(mContext);
				curLayout.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(curLayout);
			}
			
			String url = mLayoutInfo.group.get(curCategory).items.get(i).thumb;
			
			ImageView mImgView = new ImageView(mContext);
			mImgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Thumbnails are read from local storage under the old layout path. If decoding
			// returns null, a placeholder drawable is shown instead.
			Bitmap mImgBit = BitmapFactory.decodeFile(GlobalConst.DICABOOK_LAYOUT_PATH_OLD + url);
			if (mImgBit != null) {
				mImgView.setImageBitmap(mImgBit);
			} else {
				mImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
			}
			// The group and item indexes ride on the view, so a click looks up the item's xml at
			// that moment.
			mImgView.setTag(R.string.KEY_PARAM_1, curCategory);
			mImgView.setTag(R.string.KEY_PARAM_2, i);
			mImgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int curCategory = (Integer)v.getTag(R.string.KEY_PARAM_1);
					int curPosition = (Integer)v.getTag(R.string.KEY_PARAM_2);
					mSelectedXml = mLayoutInfo.group.get(curCategory).items.get(curPosition).xml;
					dismiss();
				}
			});
			
			Display mDisplay = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			DisplayMetrics metrics = new DisplayMetrics();
			mDisplay.getMetrics(metrics);
			float density = metrics.density;
			// Screen width converted from pixels to dp; for example, 1080 px at density 3.0 gives
			// 360.
			int pw = Math.round(metrics.widthPixels / density);
			
			// 30 dp is taken off each side and the rest is split into columns; 360 dp gives
			// (360-60)/3 = 100 wide and 50 high.
			int iWidth = (pw - 30*2) / rowCount;
			int iHeight = iWidth/2;
			
			String[] size = GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType).split("x");
			// The size string must have the form "AxB". For non-square sizes the height is scaled
			// by B/A; with A=2 and B=3, a height of 50 becomes 75.
			if (!size[0].equals(size[1])) {
				float mFloat = Float.parseFloat(size[1]) / Float.parseFloat(size[0]);
				iHeight = (int)(iHeight * mFloat);
			}

			TableRow.LayoutParams con = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, iWidth), GlobalFunction.dip2px(mContext, iHeight));
			// Every cell except the last in each row gets a 10 dp right gap.
			if (i%rowCount != rowCount-1) {
				con.rightMargin = GlobalFunction.dip2px(mContext, 10);
			}

			// Only the last row gets no bottom margin. With 7 items, rows 0 and 1 get 10 and row 2
			// (7/3 = 2) gets 0. With 6 items, row 1 is last because 1+1 == 6/3 and 6%3 == 0.
			if (i/rowCount != mLayoutInfo.group.get(curCategory).items.size()/rowCount) {
				if (i/rowCount + 1 == mLayoutInfo.group.get(curCategory).items.size()/rowCount && mLayoutInfo.group.get(curCategory).items.size() % rowCount == 0) {
					con.bottomMargin = GlobalFunction.dip2px(mContext, 0);
				} else {
					con.bottomMargin = GlobalFunction.dip2px(mContext, 10);
				}
			} else {
				con.bottomMargin = GlobalFunction.dip2px(mContext, 0);
			}
			
			RelativeLayout rl = new RelativeLayout(mContext);
			rl.setBackgroundColor(Color.parseColor("#dddddd"));
			// The image is 4 dp smaller than its cell and inset 2 dp on each side, leaving a 2 dp
			// grey frame.
			RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, iWidth-4), GlobalFunction.dip2px(mContext, iHeight-4));
			rParam.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
			mImgView.setScaleType(ImageView.ScaleType.FIT_XY);
			rl.addView(mImgView, rParam);
			
			curLayout.addView(rl, con);
		}
	}
	
	// Polls until the list layout has a width before building the view
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				// Width is now known, so the dip-based cells fit the already measured list area.
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	/**
	 * A three-step state machine. What 0 hides the content and queues 1. What 1 builds the views.
	 * What 2 reveals the content, hides the loading panel and stops the animation.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (arg0.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			} else if (arg0.what == 1) {
				initView();
			} else if (arg0.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing the pending message breaks the animation's self-rescheduling loop.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	/**
	 * Acts only as a relay that queues step 2 behind the current work.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	
	/**
	 * A loading animation that reschedules itself every 100 ms until its message 0 is removed.
	 */
	public Handler mloadingImageHandler = new Handler() {
		int imageIdx = 0;
		
		public void handleMessage(Message msg) {
			// The index is incremented before it is used, so frames cycle 1, 2, 3, 4, 0; the first
			// tick shows loading_2 and the value 5 wraps to 0.
			if (++imageIdx == 5) 
				imageIdx = 0;
			
			switch(imageIdx) {
				case 0 :
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
					break;
				case 1 :
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
					break;
				case 2 :
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
					break;
				case 3 :
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
					break;
				case 4 :
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
					break;
			}
			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	@Override
	public  void onBackPressed() {
		dismiss();
	}
}
