/*
 * Shows a dialog that lets the user replace a calendar page's layout by picking a thumbnail under
 * category tabs. onCreate starts the getLayoutList task: its onPreExecute starts a looping loading
 * animation, and its background step takes the LayoutInfo from a CalendarSubXmlServer. When the
 * task finishes, a chain of handler messages waits until layoutList has a width and hides the
 * scroll view and header. The chain then calls initView to build the tabs and a four-column
 * thumbnail grid, reveals the content and stops the animation. Tapping a thumbnail stores its xml
 * in mSelectedXml and dismisses the dialog.
 */
package fenralix.app.newcalendar;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

public class DlgCalendarLayoutChange extends Dialog  {
	// Waits until the list layout has been measured before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Width stays 0 until the first layout pass, so this re-polls every 50 ms before
			// letting the grid be built; if the list never gets a width, the polling keeps going.
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	/**
	 * Steps the display through three states by msg.what. 0 hides the scroll view and header, then
	 * posts 1. 1 builds the tabs and grid in its own message, after the hide. 2 shows the content
	 * again, hides the loading layout and ends the animation loop by removing its pending message.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			} else if (msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	/**
	 * Only forwards to state 2 of mShowGridView. initView posts here at its start, but the message
	 * is queued, so it is handled after initView returns and the loading layout stays until the
	 * grid is built.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토달력 레이아웃을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg) {
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	
	/**
	 * Animation loop: each message shows the next of five loading frames and posts another in 100
	 * ms, so it runs until state 2 of mShowGridView removes the pending message.
	 */
	public Handler mloadingImageHandler = new Handler() {
		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg) {
			// The index is advanced before use, so the first frame shown is loading_2; after
			// loading_5 the index wraps from 5 to 0, back to loading_1.
			imageIdx++;
			if (imageIdx == 5) {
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
			}
			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	/**
	 * Set to the tapped item's xml just before dismissing; stays "" when the dialog is closed with
	 * the close button, the back key or an outside touch.
	 */
	public String mSelectedXml = "";
	Context mContext;
	public NewCalPageTemplate mCurPageTemplate;
	/**
	 * Starts empty and is replaced by the background task; initView only reads it after that task
	 * has finished.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	public String mBookSize;
	LinearLayout layoutList;
	LinearLayout layoutTop;
	/**
	 * bookSize is matched in initView as a substring of each group's size string.
	 */
	public DlgCalendarLayoutChange(Context context, NewCalPageTemplate pageInfo, String bookSize) {
		super(context);
		mContext = context;
		mCurPageTemplate = pageInfo;
		mBookSize = bookSize;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_layout_change);
		setCanceledOnTouchOutside(true);
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);

		// Started after layoutList and layoutTop are looked up, because the completion chain ends
		// in initView, which fills both.
		new getLayoutList().execute();
	}
	/**
	 * Builds one tab for each group that is displayed, whose size contains mBookSize and whose
	 * caltype matches the page. It fills the grid for any tab matching the page's frame count, and
	 * tapping a tab rebuilds the grid from that tab's group.
	 */
	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		LinearLayout TableRow = null;
		
		// Page types 8 and 9 map to calendar layout types "A" and "B"
		String caltype = "";
		if (mCurPageTemplate.mPageType == 8)
			caltype = "A";
		else if (mCurPageTemplate.mPageType == 9)
			caltype = "B";
		
		for (int x = 0; x < mLayoutInfo.group.size(); x++) {
			if (!mLayoutInfo.group.get(x).display || !mLayoutInfo.group.get(x).size.contains(mBookSize) || !mLayoutInfo.group.get(x).caltype.equals(caltype))
				continue;
			View v = new View(mContext);
			v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_layout_change_category_item, null);
			((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
			((TextView)v.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(x).name);
			((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			layoutTop.addView(v);
			// The tag is the index into mLayoutInfo.group, not the tab's position, because
			// filtered groups are skipped; the click listener uses it to find the items.
			v.setTag(x);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idx = (Integer)v.getTag();
					for (int x = 0; x < layoutTop.getChildCount(); x++) {
						View catItem = layoutTop.getChildAt(x);
						if (catItem != v) {
							((TextView)catItem.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
							((RelativeLayout)catItem.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
						}
					}
					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					// Clears the old grid and lays items out four per row; a new horizontal row
					// starts whenever x%4 is 0, so 9 items give rows of 4, 4 and 1.
					layoutList.removeAllViews();
					int cnt = 0;
					LinearLayout TableRow = null;
					for (int x = 0; x < mLayoutInfo.group.get(idx).items.size(); x++) {
						cnt = x%4;
						if (cnt == 0) {
							TableRow = new LinearLayout(mContext);
							TableRow.setOrientation(LinearLayout.HORIZONTAL);
							layoutList.addView(TableRow);
						}
						String thumb = mLayoutInfo.group.get(idx).items.get(x).thumb;
						ImageView img = new ImageView(mContext);
						img.setScaleType(ImageView.ScaleType.FIT_XY);

						// Four cells share the screen width less 60dp. For a 1080 px screen at
						// density 3, (1080 - 180) / 4 = 225; with three 10dp left margins, a row
						// spans 4*225 + 90 = 990 px.
						int imgWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / 4;
						int imgHeight = imgWidth;
						String[] sizes = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType).split("x");
						// Size is "WxH". For "8x6", the height is 225 * 6 / 8 = 168. Equal sides
						// keep imgHeight equal to imgWidth.
						if (!sizes[0].equals(sizes[1])) {
							imgHeight = (int) (imgWidth * (Float.parseFloat(sizes[1])/Float.parseFloat(sizes[0])));
						}
						// Thumbnails are requested at twice the cell size; a null result falls
						// back to the camera placeholder.
						Bitmap bmp = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH + thumb, imgWidth*2, imgHeight*2);
						if (bmp != null) {
							img.setImageBitmap(bmp);
						} else {
							img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
						}
						// Group and item indices are stored on the view because x changes on each
						// pass and can't be captured by the listener.
						img.setTag(R.string.KEY_PARAM_1, idx);
						img.setTag(R.string.KEY_PARAM_2, x);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int idx1 = (Integer)v.getTag(R.string.KEY_PARAM_1);
								int idx2 = (Integer)v.getTag(R.string.KEY_PARAM_2);
								mSelectedXml = mLayoutInfo.group.get(idx1).items.get(idx2).xml;
								dismiss();
							}
						});
						
						RelativeLayout rLayout = new RelativeLayout(mContext);
						rLayout.setBackgroundColor(Color.parseColor("#dddddd"));
						// The outer cell takes the full size with a #dddddd background; only
						// columns after the first get a left margin, so the first cell sits at the
						// start of the row.
						TableRow.LayoutParams params = new TableRow.LayoutParams(imgWidth, imgHeight);
						params.bottomMargin = GlobalFunction.dip2px(mContext, 10);
						if (cnt != 0)
							params.leftMargin = GlobalFunction.dip2px(mContext, 10);
						
						// The image is inset 4 px on each side so the gray shows as a 4 px border:
						// a 225 x 168 cell holds a 217 x 160 image.
						imgWidth -= 8;
						imgHeight -= 8;
						RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
						pp.setMargins(4, 4, 4, 4);
						rLayout.addView(img, pp);
						TableRow.addView(rLayout, params);
					}
				}
			});
			
			// Preselect the category whose leading digit matches the page's frame count
			int selDiv = Integer.parseInt(mLayoutInfo.group.get(x).name.substring(0, 1));
			// The leading digit of the group name is compared with the number of image frames on
			// the page; six or more frames select the group whose name starts with 6. A name not
			// starting with a digit makes parseInt throw NumberFormatException, and each matching
			// group appends its rows to layoutList.
			if (mCurPageTemplate.mListImageFrame.size() == selDiv || (mCurPageTemplate.mListImageFrame.size() >= 6 && selDiv == 6)) {
				((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				
				int cnt = 0;
				for (int y = 0; y < mLayoutInfo.group.get(x).items.size(); y++) {
					cnt = y%4;
					if (cnt == 0) {
						TableRow = new LinearLayout(mContext);
						TableRow.setOrientation(LinearLayout.HORIZONTAL);
						layoutList.addView(TableRow);
					}
					String thumb = mLayoutInfo.group.get(x).items.get(y).thumb;
					ImageView img = new ImageView(mContext);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					// Unlike the tab-click path, this decodes the thumbnail at full size rather
					// than at twice the cell size; the cell sizing below is the same as in that
					// path.
					Bitmap bmp = BitmapFactory.decodeFile(GlobalConst.CALENDAR_LAYOUT_PATH + thumb);
					if (bmp != null) {
						img.setImageBitmap(bmp);
					} else {
						img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
					}
					img.setTag(R.string.KEY_PARAM_1, x);
					img.setTag(R.string.KEY_PARAM_2, y);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int idx1 = (Integer)v.getTag(R.string.KEY_PARAM_1);
							int idx2 = (Integer)v.getTag(R.string.KEY_PARAM_2);
							mSelectedXml = mLayoutInfo.group.get(idx1).items.get(idx2).xml;
							dismiss();
						}
					});
					
					int imgWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / 4;
					int imgHeight = imgWidth;
					String[] sizes = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType).split("x");
					if (!sizes[0].equals(sizes[1])) {
						imgHeight = (int) (imgWidth * (Float.parseFloat(sizes[1])/Float.parseFloat(sizes[0])));
					}
					
					RelativeLayout rLayout = new RelativeLayout(mContext);
					rLayout.setBackgroundColor(Color.parseColor("#dddddd"));
					TableRow.LayoutParams params = new TableRow.LayoutParams(imgWidth, imgHeight);
					params.bottomMargin = GlobalFunction.dip2px(mContext, 10);
					if (cnt != 0)
						params.leftMargin = GlobalFunction.dip2px(mContext, 10);
					
					imgWidth -= 8;
					imgHeight -= 8;
					RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
					pp.setMargins(4, 4, 4, 4);
					rLayout.addView(img, pp);
					TableRow.addView(rLayout, params);
				}
			}
		}
	}
	
	/**
	 * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on the
	 * main thread, where they start the animation and the width check.
	 */
	private class getLayoutList extends AsyncTask<Void, Integer, Void> {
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
		protected Void doInBackground(Void... params) {
			CalendarSubXmlServer xmlParser = new CalendarSubXmlServer(mContext);
			// Whatever the CalendarSubXmlServer constructor leaves in its mLayoutInfo replaces the
			// empty default before onPostExecute starts the chain that reads it.
			mLayoutInfo = xmlParser.mLayoutInfo;
			
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the dialog without setting mSelectedXml, just as the close button does.
		dismiss();
	}
}
