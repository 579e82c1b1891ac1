/*
 * Shows a dialog that lists calendar design thumbnails under category tabs and, when one is
 * tapped, fetches that design's background, layout and grid XML files before closing. onCreate
 * starts a chain of handler messages that waits for the list to get a width, hides the list,
 * builds the tabs and the first category through initView and InsertTable, then reveals the list
 * and stops the loading animation. For each design, InsertTable picks the first configuration item
 * that matches the page template's page type and month, and InsertItem lays out the thumbnails two
 * to a row. A tap stores the choice in the public selectDesign and selectItem fields and runs
 * downloadXml, whose onPostExecute dismisses the dialog.
 */
package fenralix.app.newcalendar;

import android.app.Dialog;
import android.content.Context;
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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarPortraitDesignChange extends Dialog {
	Context mContext;
	NewCalendarInfo mCurCalendar;
	NewCalPageTemplate mPageTemplate;

	/**
	 * These lists run in parallel: the design list at index i belongs to the category at index i,
	 * and tab and image tags store these indexes, so both lists must keep the same order and size.
	 */
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	Integer pageIndex;
	LinearLayout layoutList;
	LinearLayout layoutTop;

	/**
	 * Set when a thumbnail is tapped and left in place after the dialog dismisses itself, so they
	 * hold the chosen design and its matching configuration item.
	 */
	public DesignInfo selectDesign;
	public DesignInfo.ConfigItemInfo selectItem;

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public DlgCalendarPortraitDesignChange(Context context,
										   NewCalendarInfo curcal, NewCalPageTemplate template, Integer pageindex) {
		super(context);

		this.mContext = context;
		this.mCurCalendar = curcal;
		this.mPageTemplate = template;
		pageIndex = pageindex;

		// 이미지 다운로드 세팅
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).resetViewBeforeLoading(true).build();
	}

	/**
	 * The close button is hidden and the close image shown, yet both get the same dismiss
	 * listener. Building the list is deferred to mGetWidHandler, which waits until layoutList has
	 * been measured.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_portrait_layout_change);
		setCanceledOnTouchOutside(true);

		((TextView)findViewById(R.id.txtTitle)).setText("디자인변경");
		((TextView)findViewById(R.id.txtLoading)).setText("포토달력 디자인목록을 불러오는 중입니다");
		findViewById(R.id.btnClose).setVisibility(View.GONE);
		findViewById(R.id.imageClose).setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		findViewById(R.id.imageClose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
		// 넓이를 구하기위한 핸들러콜
		mGetWidHandler.sendEmptyMessage(0);
	}

	// 목록의 넓이가 정해질 때까지 기다린 뒤 목록을 표시한다
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Polls again every 50 ms while the width is still zero, with no limit, so this
			// continues until a layout pass gives the list a width.
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	
	// 0: 목록 숨김, 1: 목록 구성, 2: 목록 표시 및 로딩 종료
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			// Each step posts the next one as a new message instead of calling it, so the hidden
			// state is applied before initView runs. Step 2 also removes the pending frame from
			// mloadingImageHandler, which ends its self-rescheduling loop.
			if(msg.what==0){
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}else if(msg.what==1){
				initView();
			}else if(msg.what==2){
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}

			return true;
		}
	});

	private void initView(){
		// This message is queued rather than handled now. All three handlers share one looper, so
		// mShowLoadingNumber runs only after initView returns, and the list is revealed once the
		// tabs and the first category are built.
		mShowLoadingNumber.sendEmptyMessage(0);

		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		
		for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
			View ret = new View(mContext);
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ret = li.inflate(R.layout.dlg_layout_change_category_item, null);
			((TextView) ret.findViewById(R.id.txtCategoryName))
					.setText(mDesignCategoryInfos.get(i).name);
			
			// The first tab starts selected and its designs fill the list. With no categories,
			// nothing is added and the list stays empty.
			if(i== 0){
				((TextView) ret.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout) ret.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				InsertTable(i);
			}else{
				((TextView) ret.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout) ret.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
			
			layoutTop.addView(ret);
			// The tag carries the category index into the click listener, which highlights the
			// tapped tab, scrolls back to the top and leaves InsertTable to reset every other tab.
			ret.setTag(i);
			ret.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
					
					InsertTable(index);
				}
			});
		}
	}
	
	/**
	 * The caller highlights the chosen tab. This method resets every other tab to black with its
	 * indicator hidden, then rebuilds the thumbnail list for category_index.
	 */
	void InsertTable(int category_index) {
		for (int i = 0; i < layoutTop.getChildCount(); i++) {
			if(i==category_index)
				continue;
			View ret = layoutTop.getChildAt(i);
			((TextView) ret.findViewById(R.id.txtCategoryName))
					.setTextColor(Color.parseColor("#000000"));
			((RelativeLayout) ret.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
		}
		
		layoutList.removeAllViews();
		LinearLayout tblRow = null;
		int nIdx = 0;
		for (int i = 0; i < mDesignByCategory.get(category_index).size(); i++) {
			// A new row is added whenever nIdx is even as a design is examined. nIdx counts
			// inserted thumbnails, not designs, so thumbnails 0 and 1 share a row and thumbnail 2
			// starts the next.
			if (nIdx % 2 == 0) {
				tblRow = new LinearLayout(mContext);
				tblRow.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(tblRow);
			}

			// Reset for each design. The first matching item sets it, and the break below stops at
			// that item, so each design shows at most one thumbnail.
			String thumb = "";
			for (int j = 0; j < mDesignByCategory.get(category_index).get(i).items
					.size(); j++) {
				// Zero-padded so it can be found inside caltype; month 3 becomes "03".
				String month_str = String.format("%02d",
						mPageTemplate.mCurMonth); // 월

				DesignInfo.ConfigItemInfo item = mDesignByCategory.get(category_index)
						.get(i).items.get(j);
				// Page type 1 takes the cover item and 3 the epilog item. Types 8 and 9 take a
				// page item whose caltype contains A or B respectively plus the month string; for
				// example, type 8 in month 3 matches a caltype containing both A and 03.
				if ((mPageTemplate.mPageType == 1 && item.type
						.equals("cover"))) // 표지
					thumb = item.thumb;
				else if ((mPageTemplate.mPageType == 3 && item.type
						.equals("epilog"))) // 에필로그
					thumb = item.thumb;
				else if ((mPageTemplate.mPageType == 8 && item.type
						.equals("page") && item.caltype
							.contains("A") && item.caltype
								.contains(month_str))) // A유형달력
					thumb = item.thumb;
				else if ((mPageTemplate.mPageType == 9 && item.type
						.equals("page") && item.caltype
							.contains("B") && item.caltype
								.contains(month_str))) // B유형달력
					thumb = item.thumb;

				// A null or empty thumb counts as no match, so the scan moves on to the next item.
				if (thumb != null && !thumb.equals("")) {
					InsertItem(category_index, i, j, thumb, tblRow, nIdx);
					nIdx++;
					break;
				}
			}
		}
	}

	void InsertItem(int category_index, int design_index, int config_index,
			String thumb, LinearLayout parentRow, int nIdx) {

		// Two cells share the screen width minus 120 dp. For example, a 1080 px screen at density
		// 3 gives (1080 - 360) / 2 = 360 px per cell.
		int item_width = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 120)) / 2;
		String[] strSizes = GlobalFunction.getNewCalendarSize(
				mCurCalendar.m_nProductType).split("x");
		// The product size string is read as width x height, and the cell keeps that aspect ratio.
		// A size of 2x3 would make a 360 px cell 540 px tall, with the cast truncating any
		// fraction.
		int item_height = (int) (Float.parseFloat(strSizes[1])
				/ Float.parseFloat(strSizes[0]) * item_width);
		// The preview URL is the server address, the fixed preview folder and the item's thumb
		// name.
		String config = Utils.getServer(mContext)
				+ "download/2018_carlendar_s2/" + "preview/" + thumb;

		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(config, image, options);
		image.setAdjustViewBounds(true);
		// These params are replaced when the image is added to its frame with vp below, so vp sets
		// its displayed size.
		image.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(
				mContext, item_width), GlobalFunction.dip2px(mContext,
				item_height)));
		// The three indexes travel on the view so the click listener can look up the design and
		// item again in mDesignByCategory.
		image.setTag(R.string.KEY_PARAM_1, category_index);
		image.setTag(R.string.KEY_PARAM_2, design_index);
		image.setTag(R.string.KEY_PARAM_3, config_index);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int category_index = (Integer) v
						.getTag(R.string.KEY_PARAM_1);
				int design_index = (Integer) v
						.getTag(R.string.KEY_PARAM_2);
				int config_index = (Integer) v
						.getTag(R.string.KEY_PARAM_3);

				selectDesign = mDesignByCategory.get(category_index).get(
						design_index);
				selectItem = mDesignByCategory.get(category_index)
						.get(design_index).items.get(config_index);
				new downloadXml().execute();
			}
		});
		TableRow.LayoutParams params = new TableRow.LayoutParams(item_width,
				item_height);
		// Left cells get 30 dp on the outside and 10 dp on the inside, and right cells the mirror
		// image, so each pair has 30 dp edges and a 20 dp gap between them.
		if (nIdx % 2 == 0) {
			params.leftMargin = GlobalFunction.dip2px(mContext, 30);
			params.rightMargin = GlobalFunction.dip2px(mContext, 10);
		} else {
			params.leftMargin = GlobalFunction.dip2px(mContext, 10);
			params.rightMargin = GlobalFunction.dip2px(mContext, 30);
		}
		params.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		// 필드에 해당하는 뷰
		RelativeLayout view = new RelativeLayout(mContext);
		view.setBackgroundColor(Color.parseColor("#dddddd"));
		// Shrinking the image by 8 px and giving it 4 px margins leaves a 4 px grey border of the
		// frame around each thumbnail. These values are raw pixels, not dp.
		item_width -= 8;
		item_height -= 8;
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
				item_width, item_height);
		vp.setMargins(4, 4, 4, 4);
		view.addView(image, vp);

		parentRow.addView(view, params);
	}

	
	/**
	 * Posts step 2 to mShowGridView; its only job is to place that step behind initView in the
	 * message queue. Returning false lets the Handler's own handleMessage run as well, which is
	 * empty here.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토달력 디자인목록을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg) {
			mShowGridView.sendEmptyMessage(2);	
			return false;
		}
	});
	
	/**
	 * Cycles the loading image through five frames every 100 ms. nIdx is incremented before use
	 * and wraps from 5 back to 0, so the first message shows the second frame. Each message
	 * schedules the next and logs the frame, so the loop runs until mShowGridView removes its
	 * pending message.
	 */
	public Handler mloadingImageHandler = new Handler(){
		int nIdx= 0;
		public void handleMessage(Message msg) {
			nIdx++;
			if(nIdx==5)
				nIdx = 0;
			
switch (nIdx) {
				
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

			default:
				break;
			}
			
			Log.e("LoadingImageHandler", "Cur Image index = " + nIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
		
	};

	/**
	 * Runs after a thumbnail tap: it shows a non-cancelable wait dialog, fetches the three XML
	 * files named by selectItem in the background, then closes both dialogs.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> { // xml
		// 다운로드
		// 백그라운드
		LoadingDialog m_dlgWait = null; // 기다림창

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... none) {
			String background_path = GlobalConst.CALENDAR_BACKGROUND_PATH; // 배경
			// Xml
			// 파일경로
			String layout_path = GlobalConst.CALENDAR_LAYOUT_PATH; // 레이아웃
			// Xml
			// 파일경로
			String grid_path = GlobalConst.CALENDAR_GRID_PATH; // 날자격자
			// Xml
			// 파일경로

			// 배경 Xml 파일을 다운로드한다.
			String background_xml = selectItem.background_xml;
			File fleTempXml = new File(background_path + background_xml);
			// Each of the three files comes from the matching server folder and is saved to the
			// local path of the same kind. This condition is true whenever the name is non-empty,
			// so a file is fetched again even when a local copy exists.
			if (!background_xml.isEmpty() || !fleTempXml.exists()) {
				Utils.downloadFile(Utils.getServer(mContext)
						+ "download/2018_carlendar_s2/background/"
						+ background_xml, background_path + background_xml);
			}
			// 레이아웃 Xml 파일을 다운로드한다.
			String layout_xml = selectItem.layout_xml;
			fleTempXml = new File(layout_path + layout_xml);
			if (!layout_xml.isEmpty() || !fleTempXml.exists()) {
				Utils.downloadFile(Utils.getServer(mContext)
						+ "download/2018_carlendar_s2/layout/" + layout_xml,
						layout_path + layout_xml);
			}

			// 그리드 Xml 파일을 다운로드한다.
			String grid_xml = selectItem.grid_xml;
			fleTempXml = new File(grid_path + grid_xml);
			if (!grid_xml.isEmpty() || !fleTempXml.exists()) {
				Utils.downloadFile(Utils.getServer(mContext)
						+ "download/2018_carlendar_s2/grid/" + grid_xml,
						grid_path + grid_xml);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// IllegalArgumentException is caught because dismissing the wait dialog can throw once
			// its window is no longer attached.
			if (m_dlgWait != null && m_dlgWait.isShowing())
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException nIAException) {
				}
			// Closing this dialog last leaves selectDesign and selectItem holding the tapped
			// choice.
			dismiss();
		} // onPostExecute()
	} // downloadXml()

	@Override
	public void onBackPressed() {
		dismiss(); // 대화창을 닫는다.
	}
}
