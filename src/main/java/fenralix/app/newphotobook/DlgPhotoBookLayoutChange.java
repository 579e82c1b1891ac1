/*
 * Shows a page-layout picker for one photo book page. An AsyncTask loads the layout groups for the
 * page's product. A chain of handlers then waits for the list to be measured, hides the content,
 * builds the category tabs and a thumbnail grid, reveals the content and stops the looping loading
 * animation. Tapping a tab rebuilds the grid for that group. Tapping a thumbnail stores its layout
 * xml name in mSelectedXml and dismisses the dialog, downloading the xml first when the local copy
 * is absent or empty.
 */
package fenralix.app.newphotobook;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgPhotoBookLayoutChange extends Dialog {
	
	LinearLayout layoutList, layoutTop;
	Context mContext;
	public NewPhotoBookPageTemplate mCurPageTemplate;
	
	/**
	 * Stays empty unless a thumbnail is chosen, so an empty value after dismissal means no layout
	 * was picked.
	 */
	public String mSelectedXml = "";
	/**
	 * Thumbnails per grid row; it sets both where InsertTable breaks rows and how wide each cell
	 * is.
	 */
	public int rowCount = 3;			// 테이블 로우(열) 수 
	/**
	 * The background task replaces this with the groups parsed from the server; until then it is a
	 * fresh LayoutInfo.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	
	public DlgPhotoBookLayoutChange(Context context, NewPhotoBookPageTemplate template) {
		super(context);
		mContext = context;
		mCurPageTemplate = template;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_layout_change);
		this.setCanceledOnTouchOutside(true);

		TextView txtLoading = (TextView)findViewById(R.id.txtLoading);
		txtLoading.setText("포토북 레이아웃을 불러오는 중입니다");
		
		// header button
		View btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
		
		// The load starts only after the views above are bound, because its callbacks and the
		// handlers they trigger use layoutList, layoutTop and the loading views.
		getLayoutList task = new getLayoutList();
		task.execute();
	}
	
	private void initView() {
		
		// Starts the reveal that shows the list and stops the loading animation. It goes through
		// queued messages rather than running inline, so it follows the tabs and grid built below.
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutTop.removeAllViews();
		layoutList.removeAllViews();
		// topLayout 생성
		for (int i = 0; i < mLayoutInfo.group.size(); i++) {
			// Groups are filtered by page type: type 2 keeps only prolog groups, 7 only page
			// groups, 3 only epilog groups, type 1 keeps none, and any other type keeps every
			// displayed group. A kept group must also list the product's book size.
			if(mLayoutInfo.group.get(i).display == false)
				continue;
			
			if(mCurPageTemplate.mPageType == 2) {
				if(mLayoutInfo.group.get(i).type.equals("prolog") == false)
					continue;
			}
			else if(mCurPageTemplate.mPageType == 7) {
				if(mLayoutInfo.group.get(i).type.equals("page") == false)
					continue;					
			}
			else if(mCurPageTemplate.mPageType == 3) {
				if(mLayoutInfo.group.get(i).type.equals("epilog") == false)
					continue;					
			}
			else if(mCurPageTemplate.mPageType == 1) {
				continue;
			}
			
			if(!mLayoutInfo.group.get(i).size.contains(GlobalFunction.getPhotoBookSize(mCurPageTemplate.mProductType)))
				continue;
			
			View childView = new View(mContext);

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			childView = inflater.inflate(R.layout.dlg_layout_change_category_item, null);
			
			((TextView)childView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
			((TextView)childView.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
			((RelativeLayout)childView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			layoutTop.addView(childView);
			
			// The tag is the index in the full group list, not the tab position, so InsertTable
			// gets the right group even when earlier groups were filtered out.
			childView.setTag(i);
			childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
									
					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					for (int i = 0; i < layoutTop.getChildCount(); i++) {
						View childView = layoutTop.getChildAt(i);
						if (childView != v) {
							((TextView)childView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
							((RelativeLayout)childView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
						}
					}

					// InsertTable only appends rows, so the old grid is cleared first.
					layoutList.removeAllViews();
					InsertTable(tag);
				}
			});
			
			// 편집중인 페이지레이아웃과 동일 layout은 trueCategory 탭으로 이동한다.
			if ((mCurPageTemplate.mListImageFrame.size() < 6 && mCurPageTemplate.mListImageFrame.size() == (i + 1))
					|| (mCurPageTemplate.mListImageFrame.size() >= 6 && i == 5)
					|| mCurPageTemplate.mPageType == 2
					|| mCurPageTemplate.mPageType == 3) {

				((TextView)childView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
				((RelativeLayout)childView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				// Preselection follows the frame count of the page being edited: with 3 frames the
				// group at index 2 opens, and with 6 or more the group at index 5. Prolog and
				// epilog pages open every group that passed the filter, each appending its
				// thumbnails to the same list.
				InsertTable(i);
			}
		}
	}
	
	/**
	 * Appends the thumbnails of one group to layoutList as horizontal rows of rowCount cells;
	 * callers clear the list first when replacing a grid.
	 */
	void InsertTable(final int group_index) {
		// category 내의 아이템 나열
		LinearLayout		tblList = null;		// 썸네일 행선언
		for (int i = 0; i < mLayoutInfo.group.get(group_index).items.size(); i++) {
			// A new row starts at items 0, 3, 6 and so on, so tblList already holds a row when the
			// first cell is added.
			if (i % rowCount == 0) {
				tblList = new LinearLayout(mContext);
				tblList.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(tblList);
			}
			
			final String thumb_img = mLayoutInfo.group.get(group_index).items.get(i).thumb;
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// A thumbnail that cannot be decoded from the local layout folder shows the
			// placeholder drawable instead.
			Bitmap thumb = BitmapFactory.decodeFile(GlobalConst.PHOTOBOOK_LAYOUT_PATH + thumb_img);
			if(thumb != null)
				img.setImageBitmap(thumb);
			else
				img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));

			// Group and item indexes are kept in the view tags, so the click handler can find the
			// chosen item's xml.
			img.setTag(R.string.KEY_PARAM_1, group_index);
			img.setTag(R.string.KEY_PARAM_2, i);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int group = (Integer) v.getTag(R.string.KEY_PARAM_1);
					int index = (Integer) v.getTag(R.string.KEY_PARAM_2);
					
					final String selectedXml = mLayoutInfo.group.get(group).items.get(index).xml;
					
					File tmpFile = new File(GlobalConst.PHOTOBOOK_LAYOUT_PATH + selectedXml);
					// A missing or zero-length xml is downloaded first. The choice is set and
					// dismiss() runs only after the download call, so the caller finds the file
					// in place, and a dialog closed during the download holds no choice.
					if (!tmpFile.exists() || tmpFile.length() == 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Utils.downloadFile(Utils.getServer(mContext) + "/download/photobook_s8/layout/" + selectedXml, GlobalConst.PHOTOBOOK_LAYOUT_PATH + selectedXml);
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

			DisplayMetrics d = new DisplayMetrics();
			((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(d);
			float density = d.density;
			int screenWidth = d.widthPixels;
			
			// Cell width in dp leaves 60 dp of the screen width free and splits the rest. A 1080
			// px screen at density 3 is 360 dp, giving (360 - 60) / 3 = 100 dp wide and 50 dp
			// high.
			int width = (Math.round(screenWidth / density) - 60) / rowCount; 
			int height = width / 2;
			
			String PhotoSize = GlobalFunction.getPhotoBookSize(mCurPageTemplate.mProductType);
			String[] Temp = PhotoSize.split("x");
			// For a non-square size string "AxB" the height scales by B / A; with "20x30" the 50
			// dp height becomes 75 dp.
			if(Temp[0].equals(Temp[1]) == false) {
				float tmp = Float.parseFloat(Temp[1])/Float.parseFloat(Temp[0]);
				height = (int) (height * tmp);
			} 
			
			TableRow.LayoutParams imgParams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(mContext, height));
			// Every cell except the last column gets a 10 dp right gap.
			if (i % rowCount != rowCount - 1)
				imgParams.rightMargin = (int) GlobalFunction.dip2px(mContext, 10.0F);

			// Only the last row gets no bottom gap. With 7 items, item 6 is in row 2, which equals
			// 7 / 3. With 6 items, row 1 plus one equals 6 / 3 and 6 is a multiple of 3, so items
			// 3 to 5 get 0 and the rest get 10 dp.
			if (i / rowCount == mLayoutInfo.group.get(group_index).items.size() / rowCount
					|| (i / rowCount +1 == mLayoutInfo.group.get(group_index).items.size() / rowCount
					&& mLayoutInfo.group.get(group_index).items.size() % rowCount == 0))
				imgParams.bottomMargin = (int) GlobalFunction.dip2px(mContext, 0.0F);
			else
				imgParams.bottomMargin = (int) GlobalFunction.dip2px(mContext, 10.0F);
			
			RelativeLayout imageMainlayout = new RelativeLayout(mContext);
			imageMainlayout.setBackgroundColor(Color.parseColor("#dddddd"));

			// The image is 4 dp smaller than the gray cell and inset 2 dp on each side, leaving a
			// 2 dp gray border.
			RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, width-4), GlobalFunction.dip2px(mContext, height-4));
			int cameraImageMargin = GlobalFunction.dip2px(mContext, 2.0F);
			cameraParams.setMargins(cameraImageMargin, cameraImageMargin, cameraImageMargin, cameraImageMargin);

			img.setScaleType(ImageView.ScaleType.FIT_XY);
			imageMainlayout.addView(img, cameraParams);

			tblList.addView(imageMainlayout, imgParams);
		}
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}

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
			// The groups come from the PhotoBookSubXmlServer built here for the page's product
			// type; the "10" argument is passed as is.
			PhotoBookSubXmlServer printServer = new PhotoBookSubXmlServer(mContext, mCurPageTemplate.mProductType, "10");
			mLayoutInfo = printServer.mLayoutInfo;
			return null;
		}
	}
	
	// waits until the list layout has been measured before building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Polls every 50 ms until layoutList has a width, so the grid is built only after the
			// dialog has been laid out.
			if(layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	/**
	 * Runs the reveal in steps. Message 0 hides the list and header and queues message 1, which
	 * builds the tabs and grid. Message 2 shows them, hides the loading view and cancels the
	 * pending animation frame.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}else if(msg.what == 1) {
				initView();
			}else if(msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토북 레이아웃을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg) {
			// Only forwards step 2 to mShowGridView.
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});

	/**
	 * Each message advances the animation frame and schedules the next one in 100 ms. The
	 * animation loops until step 2 of mShowGridView removes the pending message.
	 */
	public Handler	mloadingImageHandler	= new Handler() {
		int	i_imageIdx	= 0;

		@Override
		public void handleMessage(Message msg) {
			// The index is advanced before use, so the frames run loading_2 to loading_5, then
			// loading_1, wrapping at 5.
			i_imageIdx++;
			if (i_imageIdx == 5)
				i_imageIdx = 0;

			switch (i_imageIdx) {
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

			Log.e("LoadingImageHandler", "Cur Image index = " + i_imageIdx);

			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
}
