/*
 * Shows a dialog for picking a calendar page background from categorised thumbnails. onCreate
 * wires the close controls and starts getBackgroundList, which builds a CalendarSubXmlServer off
 * the UI thread and keeps its mBackgroundInfo in mBackInfo. When the task ends, a chain of
 * handlers waits until layoutList has a width, hides the content, runs initView to build the
 * category tabs and a two-column thumbnail grid, then reveals the content. Tapping a tab stores
 * its group index and repeats the whole load. Tapping a thumbnail stores that item's xml in
 * mSelectedXml and dismisses; otherwise mSelectedXml stays empty.
 */
package fenralix.app.newcalendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarPortraitBackgroundChange  extends Dialog {
	Context mContext;
	/**
	 * Its backgroundXml picks the category opened by default, and its mProductType gives the
	 * thumbnail aspect ratio.
	 */
	public NewCalPageTemplate mCurPageTemplate;	
	public String mOrientation;		

	public String mSelectedXml = "";
	public LayoutInfo mBackInfo = new LayoutInfo();
	/**
	 * Only groups whose size contains this value get a tab or a grid.
	 */
	public String mBookSize;
	/**
	 * Holds an index into mBackInfo.group, not a tab position; -1 means no tab has been tapped
	 * yet.
	 */
	public int selectedCategoryIndex = 0;


	public DlgCalendarPortraitBackgroundChange(Context context, NewCalPageTemplate calTpl, String book_size) {
		super(context);
		mContext = context;
		mCurPageTemplate = calTpl;		
		mBookSize = book_size;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		// Resetting to -1 makes the first initView open the category holding the current
		// background rather than group 0.
		selectedCategoryIndex = -1;
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		

		setContentView(R.layout.dlg_portrait_layout_change);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btnClose).setVisibility(View.GONE);
		findViewById(R.id.imageClose).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {	
				dismiss();
			}
		});
		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {	
				dismiss();
			}
		});
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

		((TextView)findViewById(R.id.txtTitle)).setText("배경변경");
		((TextView)findViewById(R.id.txtLoading)).setText("포토달력 배경을 불러오는 중입니다.");

		// The list is parsed off the UI thread; views are only touched after onPostExecute posts
		// to mGetWidHandler.
		new getBackgroundList().execute();
	}    

	LinearLayout layoutList;
	LinearLayout layoutTop;
	
	private class getBackgroundList extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			mGetWidHandler.sendEmptyMessage(0);
		}
		@Override
		protected Void doInBackground(Void... params) {				
			CalendarSubXmlServer xmlParser = new CalendarSubXmlServer(mContext);			
			// Written on the worker thread but read only by initView, which runs after
			// onPostExecute.
			mBackInfo = xmlParser.mBackgroundInfo;
			return null;
		}
	}


	// Polls until the list layout has been measured before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {	
			// Before the first layout pass the width is 0, and initView sizes cells from screen
			// width, so this re-posts every 50 ms until the list is measured.
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	/**
	 * Message 0 hides the content and queues 1, message 1 builds the views, and message 2 (queued
	 * by initView via mShowLoadingNumber) reveals them and stops the loading animation. Because 2
	 * is queued during initView, it runs only after the build returns.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() { 
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if (msg.what == 1) {
				initView();
			}
			else if (msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);		
				// Removing message 0 ends the self-reposting loop in mloadingImageHandler.
				mloadingImageHandler.removeMessages(0);
			}
			return true; 
		} 
	}); 

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() { 
		String strLoading = "포토달력 배경을 불러오는 중입니다 ";

		public boolean handleMessage(Message msg) {
			mShowGridView.sendEmptyMessage(2);
			return false; 
		} 
	});	


	/**
	 * Cycles the loading frames every 100 ms: imageIdx goes 1,2,3,4, then 5 wraps to 0, so the
	 * first frame shown is loading_2. It keeps re-posting until mShowGridView message 2 removes
	 * its pending message.
	 */
	public Handler mloadingImageHandler = new Handler() { 
		int imageIdx = 0;

		public void handleMessage(Message msg) {
			imageIdx++; 
			if (imageIdx == 5)
				imageIdx = 0;
			switch (imageIdx) {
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

	private void initView() {

		// Sent before any view is built so the reveal is queued behind this call and happens once
		// the grid exists.
		mShowLoadingNumber.sendEmptyMessage(0);

		// Cleared first because a category tap calls initView again, which would otherwise append
		// duplicate tabs and rows.
		layoutTop.removeAllViews();		
		layoutList.removeAllViews();
		
		// Find the category that contains the current background
		int temp_index = 0;
		boolean check = false;
		for (int i=0;i<mBackInfo.group.size();i++) {			
			if (mBackInfo.group.get(i).display) {
				if (mBackInfo.group.get(i).size.contains(mBookSize)) {
					for (int j=0;j<mBackInfo.group.get(i).items.size();j++) {
						if (mCurPageTemplate.backgroundXml.equals(mBackInfo.group.get(i).items.get(j).xml)) {
							temp_index = i;
							check = true;
							break;
						}
					}
					// Leaves the outer loop at the first matching group.
					if (check)
						break;
				}
			}
		}


		int cntCategory = 0;
		LinearLayout layout = null;
		for (int i=0;i<mBackInfo.group.size();i++) {			
			if (mBackInfo.group.get(i).display) {
				if (mBackInfo.group.get(i).size.contains(mBookSize)) {
					LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.dlg_layout_change_category_item, null);					
					((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
					((TextView)view.findViewById(R.id.txtCategoryName)).setTextSize(12.0f);
					((TextView)view.findViewById(R.id.txtCategoryName)).setText(mBackInfo.group.get(i).name);
					((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);

					// Fill width with weight 1 plus the weight sum set at the end makes every tab
					// an equal share of the row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1.0f;
					view.setLayoutParams(params);
					layoutTop.addView(view);
					cntCategory++;

					// Stores the group's index in the full list, so hidden or size-filtered groups
					// do not shift it.
					view.setTag(Integer.valueOf(i));
					view.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							selectedCategoryIndex = position;
							((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
							((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
							layoutList = (LinearLayout) findViewById(R.id.layoutList);
							layoutTop = (LinearLayout) findViewById(R.id.layoutTop);							
							DlgCalendarPortraitBackgroundChange.this.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.txtTitle)).setText("배경변경");
							((TextView)findViewById(R.id.txtLoading)).setText("포토달력 배경을 불러오는 중입니다.");
							// Refetches and rebuilds; selectedCategoryIndex is now at least 0, so
							// it overrides the background-based default.
							new getBackgroundList().execute();
						}
					});

					// A tapped category takes priority over the one holding the current
					// background.
					if (selectedCategoryIndex > -1)
						temp_index = selectedCategoryIndex;
					if (i == temp_index) {
						((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
						((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

						for (int k=0;k<mBackInfo.group.get(i).items.size();k++) {
							// True for even k, which starts a new row; items k and k+1 share it.
							// With 5 items the rows are {0,1}, {2,3}, {4} plus a padding cell.
							boolean isOdd = (k%2==0)?true:false;
							if (isOdd) {
								layout = new LinearLayout(mContext);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
								layoutList.addView(layout);
							}

							String url =mBackInfo.group.get(i).items.get(k).thumb;
							ImageView img = new ImageView(mContext);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							// Half of the screen width less 120dp; for example if 120dp is 360px
							// on a 1080px screen, width is (1080-360)/2 = 360.
							int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120))/2;
							String size = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
							String ar[] = size.split("x");
							// The size string must have the form AxB, otherwise ar[1] is out of
							// range; height is width times B/A, so "200x300" with width 360 gives
							// 540.
							int height = (int) ((width)*(Float.parseFloat(ar[1])/Float.parseFloat(ar[0])));

							String strImagePath = GlobalConst.CALENDAR_BACKGROUND_PATH + url;
							// Decoded at twice the cell size; a null result falls back to the
							// no_image_camera placeholder.
							Bitmap bmp = GlobalFunction.loadImageFromFile(strImagePath, width*2, height*2);	
							if (bmp != null) {
								img.setImageBitmap(bmp);
							}
							else {
								img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
							}
							// Group and item indexes ride on the view so the shared listener can
							// find the tapped item.
							img.setTag(R.string.KEY_PARAM_1, i);
							img.setTag(R.string.KEY_PARAM_2, k);
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int tmpi = (Integer) v.getTag(R.string.KEY_PARAM_1);									
									int tmpk = (Integer) v.getTag(R.string.KEY_PARAM_2);
									// Set before dismiss so whoever reads mSelectedXml after
									// dismissal sees the choice.
									mSelectedXml = mBackInfo.group.get(tmpi).items.get(tmpk).xml;
									dismiss();
								}
							});	

							TableRow.LayoutParams imgParam = new TableRow.LayoutParams(width, height);
							// Left cells get 30dp outside and 10dp inside, right cells the mirror,
							// so each row stays symmetric.
							if (isOdd) {								
								imgParam.leftMargin = GlobalFunction.dip2px(mContext, 30);
								imgParam.rightMargin = GlobalFunction.dip2px(mContext, 10);	
							}		
							else {
								imgParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
								imgParam.rightMargin = GlobalFunction.dip2px(mContext, 30);							
							}
							imgParam.topMargin = GlobalFunction.dip2px(mContext, 10);
							imgParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);

							RelativeLayout imgLayout = new RelativeLayout(mContext);
							imgLayout.setBackgroundColor(Color.parseColor("#dddddd"));
							// The image is 8px smaller than its gray holder and inset 4px on each
							// side, leaving a 4px #dddddd frame.
							RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width-8,height-8);
							params3.setMargins(4, 4, 4, 4);
							imgLayout.addView(img, params3);
							layout.addView(imgLayout, imgParam);
						}

						// Pad the last row with an empty cell when the item count is odd
						if (mBackInfo.group.get(i).items.size() > 0) {
							if (mBackInfo.group.get(i).items.size()%2 == 1) {								
								int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120))/2;
								String size = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
								String ar[] = size.split("x");
								int height = (int) ((width)*(Float.parseFloat(ar[1])/Float.parseFloat(ar[0])));

								TableRow.LayoutParams imgParam = new TableRow.LayoutParams(width, height);
								imgParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
								imgParam.rightMargin = GlobalFunction.dip2px(mContext, 30);	
								imgParam.topMargin = GlobalFunction.dip2px(mContext, 10);
								imgParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);

								ImageView img = new ImageView(mContext);
								RelativeLayout imgLayout = new RelativeLayout(mContext);
								imgLayout.setBackgroundColor(Color.parseColor("#dddddd"));
								RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width-8,height-8);
								params3.setMargins(4, 4, 4, 4);
								imgLayout.addView(img, params3);
								layout.addView(imgLayout, imgParam);
							}							
						}
					}
				}
			}
		}
		// Weight sum equals the tab count, matching the weight 1 given to each tab.
		layoutTop.setWeightSum((float)cntCategory);
	}


	@Override
	public void onBackPressed() {
		dismiss();
	}
}
