/*
 * Shows a dialog of calendar page layouts, grouped into category tabs, for the user to pick from.
 * An AsyncTask builds the layout catalogue off the main thread while a handler cycles loading
 * frames. When the task finishes, a chain of main-thread handler messages waits for the list to
 * get a width, builds the tabs and thumbnail grid in initView, then swaps the loading view for the
 * scroll view. Tapping a thumbnail stores its xml name in mSelectedXml, first fetching the file
 * from the server if it is missing or empty, and then dismisses.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

public class DlgCalendarLayoutChange_S8 extends Dialog {
	LinearLayout layoutList;
	LinearLayout layoutTop;
	Context mContext;
	public NewCalPageTemplate mCurPageTemplate;
	/**
	 * Result of the dialog: stays empty until a thumbnail is tapped, then holds the chosen item's
	 * xml file name.
	 */
	public String mSelectedXml = "";
	/**
	 * Replaced by the catalogue taken in the background task; until then it is an empty
	 * LayoutInfo.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	/**
	 * Matched with contains() against each group's size string, so a substring match is enough.
	 */
	public String mBookSize;

	public DlgCalendarLayoutChange_S8(Context context, NewCalPageTemplate curpagetemplate, String mBooksize) {
		super(context);

		this.mContext = context;
		this.mCurPageTemplate = curpagetemplate;
		this.mBookSize = mBooksize;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_layout_change);

		setCanceledOnTouchOutside(true);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

		// onPreExecute runs on the main thread before execute returns, so the loading animation
		// starts at once.
		new getLayoutList().execute();
	}

	/**
	 * Waits until layoutList has been laid out with a nonzero width, re-posting itself every 50
	 * ms, and only then starts the grid build through mShowGridView.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	private class getLayoutList extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the frame loop; it keeps re-posting itself until mShowGridView message 2
			// removes its pending message.
			mloadingImageHandler.sendEmptyMessage(0);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground, so mLayoutInfo is already set before
			// any view code reads it.
			mGetWidHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Only the constructor is called; the catalogue is read from the object's mLayoutInfo
			// field right after.
			CalendarS8_SubXmlServer subXmlServer = new CalendarS8_SubXmlServer(mContext);

			mLayoutInfo = subXmlServer.mLayoutInfo;
			return null;
		}
	}

	/**
	 * Message 0 hides the list and shows the header, 1 builds the views, 2 reveals the list and
	 * stops the loading animation. Each step is posted as its own main-thread message, so they run
	 * in this order.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				mShowGridView.sendEmptyMessage(1);
			} else if (msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing the pending message ends the self-rescheduling loop in
				// mloadingImageHandler.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});

	private void initView() {
		// This is only queued: the reveal (message 2 via mShowLoadingNumber) runs after initView
		// returns on the same main thread.
		mShowLoadingNumber.sendEmptyMessage(0);

		// Both containers are cleared so a rebuild does not duplicate tabs or rows.
		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		// Page types 8, 9 and 3 map to "A", "B" and "E". Any other type leaves caltype empty,
		// which then only matches groups whose caltype is empty.
		String caltype = "";
		if (mCurPageTemplate.mPageType == 8) {
			caltype = "A";
		} else if (mCurPageTemplate.mPageType == 9) {
			caltype = "B";
		} else if (mCurPageTemplate.mPageType == 3) {
			caltype = "E";
		}

		LinearLayout subtableLayout = null;

		// With no groups at all, a fixed message 280 dp tall is centred in the list instead of a
		// grid.
		if (mLayoutInfo.group.size() == 0) {
			TextView txtemptymsg = new TextView(mContext);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunction.dip2px(mContext, 280));
			layoutParam.gravity = Gravity.CENTER;

			txtemptymsg.setLayoutParams(layoutParam);
			txtemptymsg.setTextColor(Color.parseColor("#000000"));
			txtemptymsg.setTextSize(20);
			txtemptymsg.setText("준비중입니다.");
			txtemptymsg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			txtemptymsg.setGravity(Gravity.CENTER);
			layoutList.addView(txtemptymsg);
			txtemptymsg.setVisibility(View.VISIBLE);
		}

		// A group gets a tab only if it is displayed, its size string contains mBookSize and its
		// caltype equals the one derived above.
		for (int i = 0; i < mLayoutInfo.group.size(); i++) {
			if (mLayoutInfo.group.get(i).display) {
				if (mLayoutInfo.group.get(i).size.contains(mBookSize)) {
					if (mLayoutInfo.group.get(i).caltype.equals(caltype)) {

						// 상단 버튼.
						View v = new View(mContext);
						LayoutInflater vi = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.dlg_layout_change_category_item_s8, null);

						((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
						((TextView) v.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
						((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);

						layoutTop.addView(v);
						// The group index is stored as the tag so the click handler can find the
						// group again.
						v.setTag(i);

						// Tab click: every other tab is reset to black with its indicator hidden.
						// This tab is highlighted and the list is rebuilt from the tapped group's
						// items.
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int tag = (Integer) v.getTag();
								for (int k = 0; k < layoutTop.getChildCount(); k++) {
									View singlecategory_item = layoutTop.getChildAt(k);
									if (singlecategory_item != v) {
										((TextView) singlecategory_item.findViewById(R.id.txtCategoryName))
												.setTextColor(Color.parseColor("#000000"));
										((RelativeLayout) singlecategory_item.findViewById(R.id.layoutSelect))
												.setVisibility(View.INVISIBLE);
									}
								}
								((TextView) v.findViewById(R.id.txtCategoryName))
										.setTextColor(Color.parseColor("#222450"));
								((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

								layoutList.removeAllViews();
								LinearLayout subtableLayout = null;
								for (int j = 0; j < mLayoutInfo.group.get(tag).items.size(); j++) {
									// Items at j = 0, 4, 8, ... start a new horizontal row, so a
									// row holds at most four cells.
									if (j % 4 == 0) {
										subtableLayout = new LinearLayout(mContext);
										subtableLayout.setOrientation(LinearLayout.HORIZONTAL);
										layoutList.addView(subtableLayout);
									}

									// 썸네일 링크
									String thumb = mLayoutInfo.group.get(tag).items.get(j).thumb;

									// 끼워넣을 이미지 지정.
									ImageView img = new ImageView(mContext);

									img.setScaleType(ImageView.ScaleType.FIT_XY);

									// Four cells share the screen width minus 60 dp. Example: a
									// 1080 px screen at density 3 gives (1080 - 180) / 4 = 225 px
									// per cell.
									int itemwidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext,
											60.0F)) / 4;
									int itemheight = itemwidth;

									String size = GlobalFunction
											.getNewCalendarSize(mCurPageTemplate.mProductType);
									// The size must hold "x" between two numbers, or split[1]
									// throws. Example: "8x6" with a 225 px cell gives a height of
									// 168. Equal parts keep itemheight equal to itemwidth.
									String[] split = size.split("x");
									if(!split[0].equals(split[1])){ //가로 * 세로(정사각형인 경우 높이 그대로.)
										float width = Float.parseFloat(split[0]);
										float height = Float.parseFloat(split[1]);
										
										itemheight = (int) (itemwidth * (height/width));								
									}
									// The thumbnail is decoded with a bound of twice the cell
									// size; a null result falls back to the placeholder drawable.
									Bitmap tmpImg = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_LAYOUT_PATH
											+ thumb, itemwidth * 2, itemheight * 2);
									if (tmpImg != null) {
										img.setImageBitmap(tmpImg);
									} else {
										img.setImageDrawable(mContext.getResources().getDrawable(
												R.drawable.no_image_camera));
									}

									// Group and item indices are kept as keyed tags on the image
									// for its click handler.
									img.setTag(R.string.KEY_PARAM_1, tag);
									img.setTag(R.string.KEY_PARAM_2, j);

									img.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int tag1 = (Integer) v.getTag(R.string.KEY_PARAM_1);
											int tag2 = (Integer) v.getTag(R.string.KEY_PARAM_2);

											// This path downloads a missing or empty file, then
											// sets the xml before dismissing.
											final String selectedXml = mLayoutInfo.group.get(tag1).items.get(tag2).xml;
											// The file is looked up under CALENDAR_LAYOUT_PATH,
											// and the download writes to that same path.
											File xmlFile = new File(GlobalConst.CALENDAR_LAYOUT_PATH + selectedXml);
											if (!xmlFile.exists() || xmlFile.length() == 0) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														Utils.downloadFile(Utils.getServer(mContext)
																+ "download/calendar_s9/layout/" + selectedXml,
																GlobalConst.CALENDAR_LAYOUT_PATH + selectedXml);
														mSelectedXml = selectedXml;
														dismiss();
													}
												}).start();
											} else {
												mSelectedXml = selectedXml;
												dismiss();
											}
										}
									});

									RelativeLayout imgLayout = new RelativeLayout(mContext);
									imgLayout.setBackgroundColor(Color.parseColor("#dddddd"));
									TableRow.LayoutParams cellParam = new TableRow.LayoutParams(itemwidth, itemheight);
									// Every cell gets a 10 dp bottom gap; cells after the first in
									// a row also get a 10 dp left gap.
									cellParam.bottomMargin = GlobalFunction.dip2px(mContext, 10.0F);

									if (j % 4 != 0) {
										cellParam.leftMargin = GlobalFunction.dip2px(mContext, 10.0F);
									}

									// The image is inset 4 px on each side, so the grey cell
									// background shows as a border; a 225 px cell holds a 217 px
									// image.
									RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
											itemwidth - 8, itemheight - 8);
									imgParam.setMargins(4, 4, 4, 4);
									imgLayout.addView(img, imgParam);

									subtableLayout.addView(imgLayout, cellParam);
								}
							}
						});

						// The first character of the group name must be a digit; it is read as a
						// count of image frames. The group is pre-selected when that count equals
						// the page's frame count, when it is 6 and the page has six or more
						// frames, or when it is 1 and the page has none. Example: a page with 7
						// frames selects a group whose name starts with "6".
						int pageTemplateNumber = Integer.parseInt(mLayoutInfo.group.get(i).name.substring(0, 1));
						if (mCurPageTemplate.mListImageFrame.size() == pageTemplateNumber
								|| (mCurPageTemplate.mListImageFrame.size() >= 6 && pageTemplateNumber == 6)
								|| (mCurPageTemplate.mListImageFrame.size() == 0 && pageTemplateNumber == 1)) {
							((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
							((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
						} else {
							// A group that is not pre-selected keeps its tab but gets no grid
							// until it is tapped.
							continue;
						}

						// Builds the same grid as the tab click handler, here for group i.
						for (int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++) {
							if (j % 4 == 0) {
								subtableLayout = new LinearLayout(mContext);
								subtableLayout.setOrientation(LinearLayout.HORIZONTAL);
								layoutList.addView(subtableLayout);
							}

							// 썸네일 링크
							String thumb = mLayoutInfo.group.get(i).items.get(j).thumb;

							// 끼워넣을 이미지 지정.
							ImageView img = new ImageView(mContext);
							
							img.setScaleType(ImageView.ScaleType.FIT_XY);

							// Unlike the tab click path, this decodes the thumbnail without a size
							// bound.
							Bitmap bitmapframe = BitmapFactory.decodeFile(GlobalConst.CALENDAR_LAYOUT_PATH + thumb);
							if (bitmapframe != null) {
								img.setImageBitmap(bitmapframe);
							} else {
								img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
							}

							// Indices of the group and item, read back by the click handler to
							// find the xml name.
							img.setTag(R.string.KEY_PARAM_1, i);
							img.setTag(R.string.KEY_PARAM_2, j);

							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									int tag1 = (Integer) v.getTag(R.string.KEY_PARAM_1);
									int tag2 = (Integer) v.getTag(R.string.KEY_PARAM_2);

									final String selectedXml = mLayoutInfo.group.get(tag1).items.get(tag2).xml;

									String path = GlobalConst.CALENDAR_LAYOUT_PATH + selectedXml;
									File xmlFile = new File(path);

									// A missing or zero-length xml is downloaded on a background
									// thread first. The selection is set and the dialog dismisses
									// only after downloadFile returns, so the file exists before
									// the selection is used.
									if (!xmlFile.exists() || xmlFile.length() == 0) {

										Thread thread = new Thread(new Runnable() {
											@Override
											public void run() {

												String fromServer = Utils.getServer(mContext)
														+ "download/calendar_s9/layout/" + selectedXml;
												String fromLocal = GlobalConst.CALENDAR_LAYOUT_PATH + selectedXml;

												Utils.downloadFile(fromServer, fromLocal);

												mSelectedXml = selectedXml;
												dismiss();
											}
										});
										thread.start();
									} else {
										mSelectedXml = selectedXml;
										dismiss();
									}
								}
							});

							// Uses the same cell formula and aspect scaling as the tab click path;
							// for example an "8x6" size gives 225 by 168 px.
							int itemwidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60.0F)) / 4;
							int itemheight = itemwidth;
							
							String size = GlobalFunction
									.getNewCalendarSize(mCurPageTemplate.mProductType);
							String[] split = size.split("x");
							if(!split[0].equals(split[1])){ //가로 * 세로(정사각형인 경우 높이 그대로.)
								float width = Float.parseFloat(split[0]);
								float height = Float.parseFloat(split[1]);
								
								itemheight = (int) (itemwidth * (height/width));								
							}

							RelativeLayout imgLayout = new RelativeLayout(mContext);
							imgLayout.setBackgroundColor(Color.parseColor("#dddddd"));
							TableRow.LayoutParams cellParam = new TableRow.LayoutParams(itemwidth, itemheight);
							cellParam.bottomMargin = GlobalFunction.dip2px(mContext, 10.0F);

							if (j % 4 != 0) {
								cellParam.leftMargin = GlobalFunction.dip2px(mContext, 10.0F);
							}

							RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(itemwidth - 8,
									itemheight - 8);
							imgParam.setMargins(4, 4, 4, 4);
							imgLayout.addView(img, imgParam);

							// subtableLayout is always set here, because j = 0 creates the first
							// row before any cell is added.
							subtableLayout.addView(imgLayout, cellParam);
						}
					}
				}
			}
		}
	}

	/**
	 * Only forwards to message 2 of mShowGridView. Returning false lets the Handler's own
	 * handleMessage run as well.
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
	 * Cycles the loading image through five frames. The index is incremented before use, so the
	 * first frame shown is loading_2 and the order is 2, 3, 4, 5, 1, 2, and so on.
	 */
	public Handler mloadingImageHandler = new Handler() {
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {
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
			// Re-posts itself every 100 ms with no stop condition of its own; in this class only
			// removeMessages(0) in mShowGridView ends it.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * Back closes the dialog and leaves mSelectedXml unchanged.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}
}
