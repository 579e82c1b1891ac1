/*
 * Shows a dialog of calendar page layout thumbnails and, when one is tapped, stores that layout's
 * XML name in mSelectedXml and dismisses. onCreate starts the loading animation and the
 * getLayoutList task, which takes mLayoutInfo from a CalendarS8_SubXmlServer built on a background
 * thread. When the task finishes, mGetWidHandler waits for layoutList to have a width, then
 * mShowGridView runs its steps in order: hide the list, build it in initView, then reveal it and
 * stop the animation. initView adds one tab per group that matches the page type, book size and
 * display flag, and pre-fills the grid for the tab whose frame count fits the current template.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarPortraitLayoutChange_S8 extends Dialog {
    Context mContext;

	LinearLayout layoutList;
	LinearLayout layoutTop;

	public int mSelType;

	int mSelTypeIndex, mSelCategoryIndex;
	String[] mAryType;
	String[] mAryCategory;

	/**
	 * Maps a tab position to an index into mLayoutInfo.group; InsertTable reads it to find the
	 * group to list.
	 */
	int[] mAryCatIndex;

    public NewCalPageTemplate mCurPageTemplate;
    /**
     * Name of the picked layout XML, set just before dismiss by a thumbnail click; it keeps its
     * initial empty value when the dialog closes by the close image, the back key or an outside
     * touch.
     */
    public String mSelectedXml = "";
    /**
     * A group is listed only if its size string contains this value as a substring.
     */
    public String mBookSize;

	/**
	 * Replaced on the background thread in doInBackground; the views read it only after
	 * onPostExecute.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();

	public DlgCalendarPortraitLayoutChange_S8(Context context, NewCalPageTemplate curTemplate, String strSize) {
		super(context);
		mContext = context;
		mCurPageTemplate = curTemplate;
		mBookSize = strSize;

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which Android enforces; the
        // transparent window background lets the layout's own background show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_portrait_layout_change_s8);

        setCanceledOnTouchOutside(true);

		// Both close controls dismiss, but only the image one is visible.
		findViewById(R.id.btnClose).setVisibility(View.GONE);
		findViewById(R.id.imageClose).setVisibility(View.VISIBLE);

        findViewById(R.id.layoutCategoryMenu).setVisibility(View.GONE);

		findViewById(R.id.btnClose).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.imageClose).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		layoutList = findViewById(R.id.layoutList);
		layoutTop = findViewById(R.id.layoutTop);

		// The animation starts before the background load so it runs while the list is fetched; it
		// re-posts itself until message 0 is removed.
		mloadingImageHandler.sendEmptyMessage(0);
		new getLayoutList().execute();

    }

	/**
	 * Loads the layout list off the UI thread, then hands control back through mGetWidHandler.
	 */
	private class getLayoutList extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground has returned, so mLayoutInfo is already
			// replaced when the handler chain starts.
			mGetWidHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			CalendarS8_SubXmlServer subXmlServer = new CalendarS8_SubXmlServer(mContext);

			// Only the server object's mLayoutInfo is kept; the object itself is dropped.
			mLayoutInfo = subXmlServer.mLayoutInfo;

			return null;
		}
	}


	// Waits until the list has been laid out before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {

			// Before the first layout pass the width is 0; the check repeats every 50 ms until it
			// is positive.
			if(layoutList.getWidth()<=0){
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}else{
				mShowGridView.sendEmptyMessage(0);
			}

			return true;
		}
	});

	/**
	 * Message 0 hides the scroll view and posts 1, so initView runs in a later message after the
	 * hide; message 2 shows the list, hides the loading view and stops the animation loop.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {

			if(message.what == 0){
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				mShowGridView.sendEmptyMessage(1);
			}else if(message.what == 1){
				initView();
			}else if(message.what == 2){
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}

			return true;
		}
	});

	private void initView() {

		// This message is queued and handled only after initView returns, so step 2 reveals the
		// list once it is fully built.
		mShowLoadingNumber.sendEmptyMessage(0);

		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		TableRow.LayoutParams rowParam;

		LinearLayout childTable = null;

		int visibleCnt = 0;
		String cType = "";
		// Page type 8 selects groups with caltype "A", 9 selects "B" and 3 selects "E"; any other
		// type leaves an empty string, so only groups whose caltype equals "" match.
		if(mCurPageTemplate.mPageType == 8){
			cType = "A";
		}else if(mCurPageTemplate.mPageType == 9){
			cType = "B";
		}else if(mCurPageTemplate.mPageType == 3){
			cType = "E";
		}

		for (int gp = 0; gp < mLayoutInfo.group.size(); gp++) {
			if (mLayoutInfo.group.get(gp).display) {
				if(mLayoutInfo.group.get(gp).size.contains(mBookSize)) {
					// The three checks are nested, so a group needs display set, a size containing
					// mBookSize and the matching caltype to get a tab.
					if(mLayoutInfo.group.get(gp).caltype.equals(cType)) {

						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);

						((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
						((TextView) view.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(gp).name);
						((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);

						LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						pp.weight = 1;

						view.setLayoutParams(pp);
						layoutTop.addView(view);
						visibleCnt++;

						// The tag holds the group index, not the tab position, so the click
						// handler can look the group up directly.
						view.setTag(gp);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// A tap highlights this tab, clears the highlight on every other
								// tab, and rebuilds the grid for this group.
								int ipos = (int) v.getTag();
								((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
								((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

								for(int ctgyPos = 0; ctgyPos < layoutTop.getChildCount(); ctgyPos++){
									View linearLayout = layoutTop.getChildAt(ctgyPos);

									// Tab tags are group indices, so comparing them against ipos
									// identifies the tapped tab even when some groups were
									// filtered out.
									if((int)linearLayout.getTag() != ipos) {
										((TextView) linearLayout.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
										((RelativeLayout) linearLayout.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
									}
								}

								layoutList.removeAllViews();

								TableRow.LayoutParams rowParam;

								LinearLayout childTable = null;

								// Thumbnails go two per row: each even index starts a new
								// horizontal row, so 5 items give 3 rows with one thumbnail in the
								// last.
								for (int item = 0; item < mLayoutInfo.group.get(ipos).items.size(); item++) {
									if (item % 2 == 0) {
										childTable = new LinearLayout(mContext);
										childTable.setOrientation(LinearLayout.HORIZONTAL);
										childTable.setBackgroundColor(Color.parseColor("#FFFFFF"));
										layoutList.addView(childTable);
									}

									String thumbName = mLayoutInfo.group.get(ipos).items.get(item).thumb;

									ImageView temp = new ImageView(mContext);
									temp.setScaleType(ImageView.ScaleType.FIT_XY);

									// Screen width minus 120 dp, halved. For example a 1080 px
									// screen at density 3 gives (1080 - 360) / 2 = 360 px per
									// thumbnail.
									int out_reqWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120)) / 2;

									// The size string must be "WxH"; its ratio sets the thumbnail
									// height, so "20x30" turns a 360 px width into 540 px.
									String sizes = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
									String[] aryPage = sizes.split("x");
									float pageW = Float.parseFloat(aryPage[0]);
									float pageH = Float.parseFloat(aryPage[1]);

									int out_reqHeight = (int) (out_reqWidth * (pageH / pageW));
									// The bitmap is requested at twice the cell size, 720 x 1080
									// in the example above; a failed load falls back to a
									// placeholder drawable.
									Bitmap curBitmap = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH + thumbName, out_reqWidth * 2, out_reqHeight * 2);

									if (curBitmap != null) {
										temp.setImageBitmap(curBitmap);
									} else {
										temp.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
									}

									// Group and item indices ride on the view as tags so one
									// listener shape can resolve the picked layout.
									temp.setTag(R.string.KEY_PARAM_1, ipos);
									temp.setTag(R.string.KEY_PARAM_2, item);

									temp.setOnClickListener(new ImageView.OnClickListener() {
										@Override
										public void onClick(View v) {
											int ipos = (int) v.getTag(R.string.KEY_PARAM_1);
											int item = (int) v.getTag(R.string.KEY_PARAM_2);

											mSelectedXml = mLayoutInfo.group.get(ipos).items.get(item).xml;
											dismiss();
										}
									});


									rowParam = new TableRow.LayoutParams(out_reqWidth, out_reqHeight);

									// Even items get 30 dp on the left and 10 dp on the right, odd
									// items the reverse, giving 30 dp outer edges and a 20 dp gap
									// between the pair.
									if (item % 2 == 0) {
										rowParam.leftMargin = GlobalFunction.dip2px(mContext, 30);
										rowParam.rightMargin = GlobalFunction.dip2px(mContext, 10);
									} else {
										rowParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
										rowParam.rightMargin = GlobalFunction.dip2px(mContext, 30);
									}

									rowParam.topMargin = GlobalFunction.dip2px(mContext, 10);
									rowParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);

									RelativeLayout layout = new RelativeLayout(mContext);
									layout.setBackgroundColor(Color.parseColor("#dddddd"));

									// The cell shrinks by 8 px so the 4 px inset on every side
									// leaves the grey background showing as a border; these values
									// are pixels, not dp.
									out_reqWidth -= 8;
									out_reqHeight -= 8;

									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(out_reqWidth, out_reqHeight);
									layoutParams.setMargins(4, 4, 4, 4);

									layout.addView(temp, layoutParams);
									childTable.addView(layout, rowParam);

								}
							}
						});

						// The first character of the group name is its frame count
						int row = Integer.parseInt(mLayoutInfo.group.get(gp).name.substring(0, 1));

						// Picks the tab whose leading digit equals the template's frame count; six
						// or more frames pick group 6 and zero frames pick group 1. For example 7
						// frames select the group whose name starts with 6. Every matching group
						// is highlighted and appends its thumbnails to layoutList.
						if (mCurPageTemplate.mListImageFrame.size() == row || (mCurPageTemplate.mListImageFrame.size() >= 6 && row == 6) || (mCurPageTemplate.mListImageFrame.size()==0 && row == 1)) {
							((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
							((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

							// Builds the same two-column grid as the tab click path, keyed by gp
							// instead of the tapped tab's tag.
							for (int item = 0; item < mLayoutInfo.group.get(gp).items.size(); item++) {
								if (item % 2 == 0) {
									childTable = new LinearLayout(mContext);
									childTable.setOrientation(LinearLayout.HORIZONTAL);
									childTable.setBackgroundColor(Color.parseColor("#FFFFFF"));
									layoutList.addView(childTable);
								}

								String thumbName = mLayoutInfo.group.get(gp).items.get(item).thumb;

								ImageView temp = new ImageView(mContext);
								temp.setScaleType(ImageView.ScaleType.FIT_XY);

								int out_reqWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120)) / 2;

								String sizes = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
								String[] aryPage = sizes.split("x");
								float pageW = Float.parseFloat(aryPage[0]);
								float pageH = Float.parseFloat(aryPage[1]);

								int out_reqHeight = (int) (out_reqWidth * (pageH / pageW));
								Bitmap curBitmap = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH + thumbName, out_reqWidth * 2, out_reqHeight * 2);

								if (curBitmap != null) {
									temp.setImageBitmap(curBitmap);
								} else {
									temp.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
								}

								temp.setTag(R.string.KEY_PARAM_1, gp);
								temp.setTag(R.string.KEY_PARAM_2, item);

								temp.setOnClickListener(new ImageView.OnClickListener() {
									@Override
									public void onClick(View v) {
										int ipos = (int) v.getTag(R.string.KEY_PARAM_1);
										int item = (int) v.getTag(R.string.KEY_PARAM_2);

										mSelectedXml = mLayoutInfo.group.get(ipos).items.get(item).xml;
										dismiss();
									}
								});

								rowParam = new TableRow.LayoutParams(out_reqWidth, out_reqHeight);

								if (item % 2 == 0) {
									rowParam.leftMargin = GlobalFunction.dip2px(mContext, 30);
									rowParam.rightMargin = GlobalFunction.dip2px(mContext, 10);
								} else {
									rowParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
									rowParam.rightMargin = GlobalFunction.dip2px(mContext, 30);
								}

								rowParam.topMargin = GlobalFunction.dip2px(mContext, 10);
								rowParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);

								RelativeLayout layout = new RelativeLayout(mContext);
								layout.setBackgroundColor(Color.parseColor("#dddddd"));

								out_reqWidth -= 8;
								out_reqHeight -= 8;

								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(out_reqWidth, out_reqHeight);
								layoutParams.setMargins(4, 4, 4, 4);

								layout.addView(temp, layoutParams);
								childTable.addView(layout, rowParam);

							}
						}
					}
				}
			}
		}

		// Each tab has weight 1, so with the sum equal to the tab count the tabs share the top bar
		// equally.
		layoutTop.setWeightSum(visibleCnt);

	}

	/**
	 * Lists the group that mAryCatIndex maps selType to; unlike initView, picking a thumbnail here
	 * first makes sure the layout XML file exists locally.
	 */
	public void InsertTable(int selType) {
		layoutList.removeAllViews();
		TableRow.LayoutParams rowParam;

		LinearLayout childTable = null;
		LinearLayout.LayoutParams params;

		int ipos = mAryCatIndex[selType];

		// An empty group shows a fixed centred message 480 dp tall instead of thumbnails.
		if(mLayoutInfo.group.get(ipos).items.size() == 0){
			TextView txtEmpty = new TextView(mContext);

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunction.dip2px(mContext, 480));
			params.gravity = Gravity.CENTER;
			txtEmpty.setLayoutParams(params);
			txtEmpty.setTextColor(Color.parseColor("#000000"));
			txtEmpty.setTextSize(20);
			txtEmpty.setText("준비중입니다.");
			txtEmpty.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			txtEmpty.setGravity(Gravity.CENTER);
			layoutList.addView(txtEmpty);
			txtEmpty.setVisibility(View.VISIBLE);
		}

		for (int item = 0; item < mLayoutInfo.group.get(ipos).items.size(); item++) {
			if (item % 2 == 0) {
				childTable = new LinearLayout(mContext);
				childTable.setOrientation(LinearLayout.HORIZONTAL);
				childTable.setBackgroundColor(Color.parseColor("#FFFFFF"));
				layoutList.addView(childTable);
			}

			String thumbName = mLayoutInfo.group.get(ipos).items.get(item).thumb;

			ImageView temp = new ImageView(mContext);
			temp.setScaleType(ImageView.ScaleType.FIT_XY);

			int out_reqWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120)) / 2;

			String sizes = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
			String[] aryPage = sizes.split("x");
			float pageW = Float.parseFloat(aryPage[0]);
			float pageH = Float.parseFloat(aryPage[1]);

			int out_reqHeight = (int) (out_reqWidth * (pageH / pageW));
			Bitmap curBitmap = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH + thumbName, out_reqWidth * 2, out_reqHeight * 2);

			if (curBitmap != null) {
				temp.setImageBitmap(curBitmap);
			} else {
				temp.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
			}

			temp.setTag(R.string.KEY_PARAM_1, ipos);
			temp.setTag(R.string.KEY_PARAM_2, item);

			temp.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					int ipos = (int) v.getTag(R.string.KEY_PARAM_1);
					int item = (int) v.getTag(R.string.KEY_PARAM_2);

					// Declared final so the download thread below can capture it.
					final String selectedXml = mLayoutInfo.group.get(ipos).items.get(item).xml;
					String localPath = GlobalConst.CALENDAR_LAYOUT_PATH+selectedXml;

					File localfile = new File(localPath);
					// An existing, non-empty local file is used directly. Otherwise the file is
					// fetched first, and only then set as the selection.
					if(localfile.exists() && localfile.length() != 0){
						mSelectedXml = selectedXml;
						dismiss();
					}else{
						// Layout file missing locally: download it first
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The file is fetched from the app's server under a fixed layout
								// path and written to the same local path the existence check
								// used.
								String url = Utils.getServer(mContext) + "download/calendar_s9/layout/" + selectedXml;
								String localPath = GlobalConst.CALENDAR_LAYOUT_PATH+selectedXml;

								Utils.downloadFile(url, localPath);
								mSelectedXml = selectedXml;
								dismiss();
							}
						}).start();

					}
				}
			});

			rowParam = new TableRow.LayoutParams(out_reqWidth, out_reqHeight);

			if (item % 2 == 0) {
				rowParam.leftMargin = GlobalFunction.dip2px(mContext, 30);
				rowParam.rightMargin = GlobalFunction.dip2px(mContext, 10);
			} else {
				rowParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
				rowParam.rightMargin = GlobalFunction.dip2px(mContext, 30);
			}

			rowParam.topMargin = GlobalFunction.dip2px(mContext, 10);
			rowParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);

			RelativeLayout layout = new RelativeLayout(mContext);
			layout.setBackgroundColor(Color.parseColor("#dddddd"));

			out_reqWidth -= 8;
			out_reqHeight -= 8;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(out_reqWidth, out_reqHeight);
			layoutParams.setMargins(4, 4, 4, 4);

			layout.addView(temp, layoutParams);
			childTable.addView(layout, rowParam);
		}
	}

	/**
	 * Its only effect is to post step 2 to mShowGridView, which ends the loading state.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "포토달력 레이아웃을 불러오는 중입니다 ";

		@Override
		public boolean handleMessage(Message message) {

			mShowGridView.sendEmptyMessage(2);

			return false;
		}
	});

	/**
	 * Cycles five loading frames, re-posting itself every 100 ms. removeMessages(0) in step 2
	 * of mShowGridView, or onStop, stops it. Because the index is incremented first, the first message shows
	 * loading_2.
	 */
	public Handler mloadingImageHandler =  new Handler() {
		// Index of the frame shown; it wraps from 4 back to 0.
		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg) {

			imageIdx++;
			if(imageIdx == 5){
				imageIdx = 0;
			}

			switch( imageIdx ) {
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

			// Re-posting keeps the animation going every 100 ms until message 0 is removed from
			// this handler.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the loading animation of a dialog closed before its list showed.
		mloadingImageHandler.removeMessages(0);
	}

	@Override
	public void onBackPressed() {
		// The back key closes the dialog without touching mSelectedXml.
		dismiss();
	}

}
