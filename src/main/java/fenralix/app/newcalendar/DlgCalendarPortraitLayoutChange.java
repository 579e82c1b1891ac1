/*
 * Shows a dialog in which the user picks a calendar page layout from thumbnail grids grouped into
 * category tabs. onCreate starts a background task that loads the layout catalogue into
 * mLayoutInfo, while a self-rescheduling handler animates a loading image. When the task finishes,
 * a chain of handler messages waits for the list to be measured, hides the content, builds the
 * tabs and grid in initView, then reveals the content and stops the animation. Tapping a thumbnail
 * stores that item's xml in mSelectedXml and dismisses the dialog.
 */
package fenralix.app.newcalendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class DlgCalendarPortraitLayoutChange extends Dialog {

	/**
	 * Holds the xml of the tapped thumbnail; it stays empty when the dialog is closed by the close
	 * image, the back key or a touch outside.
	 */
	public String mSelectedXml = "";
	Context mContext;
	LinearLayout layoutList, layoutTop;
	public NewCalPageTemplate mCurPageTemplate;
	/**
	 * Starts empty and is replaced in doInBackground; initView reads it only after onPostExecute
	 * has started the message chain, so the catalogue is in place by then.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	/**
	 * Matched as a substring of each group's size string, so a group offering several sizes lists
	 * them all in one string.
	 */
	public String mBookSize;

	public DlgCalendarPortraitLayoutChange(Context cont,NewCalPageTemplate curPageTemplate, String bookSize) {
		super(cont);
		mContext = cont;
		mCurPageTemplate = curPageTemplate;
		mBookSize = bookSize;
		}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setContentView(R.layout.dlg_portrait_layout_change);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btnClose).setVisibility(View.GONE);
		findViewById(R.id.imageClose).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);

		// Everything after this point runs through the task's callbacks and the handlers below
		// rather than in onCreate.
		new getLayoutList().execute();
	}

	/**
	 * Loads the layout catalogue off the UI thread; pre- and post-execute run on the UI thread and
	 * only post messages.
	 */
	private class getLayoutList extends AsyncTask<Void, Integer, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the loading animation, which keeps rescheduling itself until mShowGridView
			// handles message 2.
			mloadingImageHandler.sendEmptyMessage(0);
			}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mGetWidHandler.sendEmptyMessage(0);
			}

		@Override
		protected Void doInBackground(Void... params) {
			// Constructing the server is the whole load; its mLayoutInfo is then shared with the
			// dialog.
			CalendarSubXmlServer mCalSubXmlServer = new CalendarSubXmlServer(mContext);
			mLayoutInfo = mCalSubXmlServer.mLayoutInfo;
			return null;
			}
		}

	/**
	 * Polls every 50 ms until layoutList has a nonzero width, i.e. the dialog has been laid out,
	 * before the grid is built; thumbnail sizes themselves come from the screen width.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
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

	/**
	 * Drives a three-step sequence: 0 hides the content, 1 builds it, 2 shows it and ends the
	 * loading state.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0)
			{
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				// Posting the build as a separate message lets the hide step be handled first,
				// before the longer initView run.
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
				// Removing the pending message breaks the animation handler's self-rescheduling
				// loop.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});

private void initView()
	{
		// The handlers share the looper of the thread that built the dialog, so the resulting
		// message 2 is handled only after initView returns and the views below exist.
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		String caltype = "";
		// Page type 8 maps to "A" and 9 to "B"; any other type leaves "", so only groups whose
		// caltype is empty qualify.
		if(mCurPageTemplate.mPageType == 8)
			caltype = "A";
		else if(mCurPageTemplate.mPageType == 9)
			caltype = "B";

		int count = 0;
		LinearLayout layout = null;
		// A group gets a tab only if it is displayed, offers mBookSize and matches the calendar
		// type.
		for(int i = 0; i < mLayoutInfo.group.size(); i++)
		{
			if(mLayoutInfo.group.get(i).display == true && mLayoutInfo.group.get(i).size.contains(mBookSize) && mLayoutInfo.group.get(i).caltype.equals(caltype))
			{
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View convertView = vi.inflate(R.layout.dlg_layout_change_category_item, null);
				((TextView)convertView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((TextView)convertView.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
				((RelativeLayout)convertView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
				// Each tab has weight 1 and the weight sum is set to the tab count at the end, so
				// tabs share the row width equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f;
				convertView.setLayoutParams(lp);
				layoutTop.addView(convertView);
				count++;

				// The group index is the tag; the click handler uses it both to find the group's
				// items and to tell this tab from the others.
				convertView.setTag(i);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Highlights this tab in red and resets every other tab to black with its
						// marker hidden.
						int tag = (Integer)v.getTag();

						((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
						((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
						for(int j = 0; j < layoutTop.getChildCount(); j++)
						{
							View child = layoutTop.getChildAt(j);
							if((Integer)child.getTag() != tag)
							{
								((TextView)child.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
								((RelativeLayout)child.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
							}
						}

						// Rebuilds the grid from scratch for the chosen group; this layout local
						// shadows the outer one.
						layoutList.removeAllViews();
						LinearLayout layout = null;
						for(int j = 0; j < mLayoutInfo.group.get(tag).items.size(); j++)
						{
							// Items are laid out two per row: each even index starts a new
							// horizontal row that the next odd item joins.
							int modType = j % 2;
							if(modType == 0)
							{
								layout = new LinearLayout(mContext);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
								layoutList.addView(layout);
							}

							String imageName = mLayoutInfo.group.get(tag).items.get(j).thumb;
							final ImageView imageView = new ImageView(mContext);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// Thumbnails get half the screen width less a fixed margin; if
							// dip2px(120) gives 360 on a 1080 px screen, width is (1080 - 360) / 2
							// = 360.
							int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120))/2;
							int height = 0;
							String strSize = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
							String[] sSplit = strSize.split("x");
							// The size string is split on "x" and height is width times second
							// over first; for "200x300" and width 360 that is 360 * 1.5 = 540.
							float imageRatioWH = Float.parseFloat(sSplit[1]) / Float.parseFloat(sSplit[0]);
							float sNewHeight = width * imageRatioWH;
							height = (int)sNewHeight;

							// Decodes at twice the cell size; if nothing is loaded, a placeholder
							// drawable is shown instead.
							Bitmap cacheImage = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH + imageName,width*2,height*2);
							if(cacheImage != null)
							{
								imageView.setImageBitmap(cacheImage);
							}
							else
							{
								Drawable dr = mContext.getResources().getDrawable(R.drawable.no_image_camera);
								imageView.setImageDrawable(dr);
							}

							// Group and item indices are stored on the view so the listener can
							// look up the item when tapped.
							imageView.setTag(R.string.KEY_PARAM_1, tag);
							imageView.setTag(R.string.KEY_PARAM_2, j);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									int grouptag = (Integer)v.getTag(R.string.KEY_PARAM_1);
									int layouttag = (Integer)v.getTag(R.string.KEY_PARAM_2);
									mSelectedXml = mLayoutInfo.group.get(grouptag).items.get(layouttag).xml;
									dismiss();
								}
							});

							TableRow.LayoutParams param = new TableRow.LayoutParams(width, height);
							// Left-column cells get a wide outer left margin and right-column
							// cells a wide outer right margin, mirroring each other.
							if(modType == 0)
							{
								param.leftMargin = GlobalFunction.dip2px(mContext, 30);
								param.rightMargin = GlobalFunction.dip2px(mContext, 10);
							}
							else
							{
								param.leftMargin = GlobalFunction.dip2px(mContext, 10);
								param.rightMargin = GlobalFunction.dip2px(mContext, 30);
							}
							param.topMargin = GlobalFunction.dip2px(mContext, 10);
							param.bottomMargin = GlobalFunction.dip2px(mContext, 10);
							RelativeLayout relativeLayout = new RelativeLayout(mContext);
							relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
							// The image is inset 4 px on each side inside a gray background, which
							// shows as a frame.
							RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width-8, height-8);
							param2.setMargins(4,4,4,4);
							relativeLayout.addView(imageView,param2);
							layout.addView(relativeLayout, param);
						}

						// With an odd item count the last row holds one cell, so an empty
						// right-column cell is added to keep its width matching the full rows.
						if(mLayoutInfo.group.get(tag).items.size() > 0 && mLayoutInfo.group.get(tag).items.size()%2 == 1)
						{
							int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120))/2;
							int height = 0;
							String strSize = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
							String[] sSplit = strSize.split("x");
							float imageRatioWH = Float.parseFloat(sSplit[1]) / Float.parseFloat(sSplit[0]);
							float sNewHeight = width * imageRatioWH;
							height = (int)sNewHeight;

							TableRow.LayoutParams param = new TableRow.LayoutParams(width, height);
							param.leftMargin = GlobalFunction.dip2px(mContext, 10);
							param.rightMargin = GlobalFunction.dip2px(mContext, 30);
							param.topMargin = GlobalFunction.dip2px(mContext, 10);
							param.bottomMargin = GlobalFunction.dip2px(mContext, 10);

							ImageView imgView = new ImageView(mContext);
							RelativeLayout relativeLayout = new RelativeLayout(mContext);
							relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
							RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width-8, height-8);
							param2.setMargins(4,4,4,4);
							relativeLayout.addView(imgView,param2);
							layout.addView(relativeLayout, param);
						}
					}
				});


				// The group name's first character is read as the photo count; a name that does
				// not start with a digit throws NumberFormatException here.
				int photoNum = Integer.parseInt(mLayoutInfo.group.get(i).name.substring(0, 1));
				{
					// Preselects the group whose photo count equals the page's frame count; pages
					// with six or more frames select the group named for six, e.g. eight frames
					// match "6...".
					if(mCurPageTemplate.mListImageFrame.size() == photoNum || (mCurPageTemplate.mListImageFrame.size() >= 6 && photoNum==6))
					{
						((TextView)convertView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
						((RelativeLayout)convertView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

						// Builds the grid exactly as the tab click does, but with index i and the
						// method-level row variable.
						for(int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++)
						{
							int modType = j % 2;
							if(modType == 0)
							{
								layout = new LinearLayout(mContext);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
								layoutList.addView(layout);
							}

							String imageName = mLayoutInfo.group.get(i).items.get(j).thumb;
							final ImageView imageView = new ImageView(mContext);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120))/2;
							int height = 0;
							String strSize = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
							String[] sSplit = strSize.split("x");
							float imageRatioWH = Float.parseFloat(sSplit[1]) / Float.parseFloat(sSplit[0]);
							float sNewHeight = width * imageRatioWH;
							height = (int)sNewHeight;

							Bitmap cacheImage = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH + imageName,width*2,height*2);
							if(cacheImage != null)
							{
								imageView.setImageBitmap(cacheImage);
							}
							else
							{
								Drawable dr = mContext.getResources().getDrawable(R.drawable.no_image_camera);
								imageView.setImageDrawable(dr);
							}

							imageView.setTag(R.string.KEY_PARAM_1, i);
							imageView.setTag(R.string.KEY_PARAM_2, j);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									int grouptag = (Integer)v.getTag(R.string.KEY_PARAM_1);
									int layouttag = (Integer)v.getTag(R.string.KEY_PARAM_2);
									mSelectedXml = mLayoutInfo.group.get(grouptag).items.get(layouttag).xml;
									dismiss();
								}
							});
							TableRow.LayoutParams param = new TableRow.LayoutParams(width, height);
							if(modType == 0)
							{
								param.leftMargin = GlobalFunction.dip2px(mContext, 30);
								param.rightMargin = GlobalFunction.dip2px(mContext, 10);
							}
							else
							{
								param.leftMargin = GlobalFunction.dip2px(mContext, 10);
								param.rightMargin = GlobalFunction.dip2px(mContext, 30);
							}
							param.topMargin = GlobalFunction.dip2px(mContext, 10);
							param.bottomMargin = GlobalFunction.dip2px(mContext, 10);
							RelativeLayout relativeLayout = new RelativeLayout(mContext);
							relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
							RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width-8, height-8);
							param2.setMargins(4,4,4,4);
							relativeLayout.addView(imageView,param2);
							layout.addView(relativeLayout, param);
						}

						if(mLayoutInfo.group.get(i).items.size() > 0 && mLayoutInfo.group.get(i).items.size()%2 == 1)
						{
							int width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120))/2;
							int height = 0;
							String strSize = GlobalFunction.getNewCalendarSize(mCurPageTemplate.mProductType);
							String[] sSplit = strSize.split("x");
							float imageRatioWH = Float.parseFloat(sSplit[1]) / Float.parseFloat(sSplit[0]);
							float sNewHeight = width * imageRatioWH;
							height = (int)sNewHeight;

							TableRow.LayoutParams param = new TableRow.LayoutParams(width, height);
							param.leftMargin = GlobalFunction.dip2px(mContext, 10);
							param.rightMargin = GlobalFunction.dip2px(mContext, 30);
							param.topMargin = GlobalFunction.dip2px(mContext, 10);
							param.bottomMargin = GlobalFunction.dip2px(mContext, 10);

							ImageView imgView = new ImageView(mContext);
							RelativeLayout relativeLayout = new RelativeLayout(mContext);
							relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
							RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width-8, height-8);
							param2.setMargins(4,4,4,4);
							relativeLayout.addView(imgView,param2);
							layout.addView(relativeLayout, param);
						}
					}
				}
			}
		}

		// Makes the weights of the count tabs add up to the whole row.
		layoutTop.setWeightSum(count);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}



	/**
	 * Swaps the loading image every 100 ms through five frames; the counter persists across
	 * messages in this anonymous handler.
	 */
	public Handler mloadingImageHandler = new Handler()
		{
			int iImageIdx = 0;
			public void handleMessage(android.os.Message msg)
			{
				// The index is advanced before the switch, so frames run 1, 2, 3, 4, 0 and the
				// first one shown is loading_2.
				iImageIdx++;
				if(iImageIdx == 5)
				{
					iImageIdx = 0;
				}

				switch(iImageIdx)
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
				Log.e("LoadingImageHandler", "Cur Image index = " + iImageIdx);
				// Reschedules itself indefinitely; only removeMessages(0) in mShowGridView ends
				// the loop.
				this.sendEmptyMessageDelayed(0, 100);
			}
		};

		/**
		 * Sent once at the start of initView; its only effect is posting the reveal step to
		 * mShowGridView.
		 */
		private final Handler	mShowLoadingNumber		= new Handler(new Handler.Callback() {
			String	strLoading	= "포토달력 레이아웃을 불러오는 중입니다 ";

			@Override public boolean handleMessage(Message msg) {
				mShowGridView.sendEmptyMessage(2);
				return false;
			}
		});

}
