/*
 * Shows a dialog that lists design thumbnails matching the current output's book size in a one- or
 * two-column grid. Tapping a thumbnail downloads the chosen item's background, layout and deco XML
 * files, then closes the dialog. After onCreate sets up the window, a chain of handlers waits
 * until the list container has a width, hides the scroll area, builds the grid, then reveals it
 * and stops the loading animation. Each thumbnail keeps its design and item indexes as view tags;
 * its click stores selectDesign and selectItem and runs the background download task. Product type
 * 22 switches both the preview size rule and the server and local folders used.
 */
package fenralix.app.output.designid;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgDesignIdDesignChange extends Dialog {
	Context mContext;
	
	/**
	 * Set by a thumbnail click to the chosen design and item; the download task reads them, and
	 * they still hold the choice after the dialog closes.
	 */
	public DesignInfo selectDesign;
	public DesignInfo.ConfigItemInfo selectItem;
	/**
	 * Designs offered by the grid; the list is read only when the grid is built, and an empty list
	 * leaves the grid blank.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<>();
	DisplayImageOptions options;

	LinearLayout layoutList, layoutTop;
	private int rowCount = 1; //1 슬로간, 그 외 2
	ImageLoader imageLoader = ImageLoader.getInstance();
	OutputInfo mCurOutput;
	OutputPageTemplate mCurPageTemplate;
	
	Integer pageIndex;

	public DlgDesignIdDesignChange(Context context, OutputInfo output, OutputPageTemplate pageTemplate, Integer pageIndex) {
		super(context);

		mContext = context;
		mCurOutput = output;
		mCurPageTemplate = pageTemplate;
		this.pageIndex = pageIndex;
		//슬로간일때는 1행   아니면 2행
		String productCode =GlobalFunction.getOutputProductCode(output.m_nProductType);
		// Slogan products get one thumbnail per row, all others two; rowCount drives both the row
		// breaks and the thumbnail width.
		if( productCode.equals("slogan"))
			rowCount = 1;
		else 
			rowCount = 2;

		// Shared by every thumbnail load: empty or failed URLs show the camera placeholder, and
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 타이들 감춤
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 배경 투명
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// 뷰 지정.
		setContentView(R.layout.dlg_portrait_layout_change_designid);
		// 취소 지정
		setCanceledOnTouchOutside(true); // 바깥 루치시 종료

		((TextView) findViewById(R.id.txtTitle)).setText("디자인변경");
		((TextView) findViewById(R.id.txtLoading)).setText("디자인목록을 불러오는 중입니다");
		
		// Only the image close control is shown; both controls dismiss the dialog.
		findViewById(R.id.btnClose).setVisibility(View.GONE);
		findViewById(R.id.imageClose).setVisibility(View.VISIBLE);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
		layoutTop.setVisibility(View.GONE);
		// Cell sizes need a laid-out list, so building waits for mGetWidHandler to see a measured
		// width.
		mGetWidHandler.sendEmptyMessage(0);
		
	}

	/**
	 * Polls every 50 ms until layoutList has been laid out with a positive width, then starts the
	 * grid sequence at step 0.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else
				mShowGridView.sendEmptyMessage(0);
			return true;
		}
	});

	/**
	 * Runs the grid build in steps: 0 hides the scroll area and header, 1 builds the thumbnails,
	 * and 2 reveals them, hides the loading panel and stops the loading animation by removing its
	 * pending message.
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
	 * Its message is posted before the grid is built but handled afterwards on the same queue, so
	 * step 2 runs only once InsertTable has returned.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "디자인목록을 불러오는 중입니다 ";
		
		@Override
		public boolean handleMessage(Message msg) {
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	
	/**
	 * Cycles the loading image through five frames: each message advances imageIdx, wraps 5 back
	 * to 0, and reposts itself after 100 ms, so it runs until step 2 removes message 0. The first
	 * message shows loading_2 because the index is incremented before the switch.
	 */
	public Handler mloadingImageHandler = new Handler() {
		int imageIdx = 0;

		@Override
		public void handleMessage(android.os.Message msg) {
			imageIdx++;

			if (imageIdx == 5)
				imageIdx = 0;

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
	
	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutList.removeAllViews();
		InsertTable();
	}

	void InsertTable() {
		layoutList.removeAllViews();
		int idx = 0;
		LinearLayout linearLayout = null;
		// Only designs with the same book_size as the current output are shown, skipping the
		// slogan00 and postcard00 contents. Items with an empty or null thumb are skipped without
		// taking a grid slot.
		for (int i = 0; i < mDesignList.size(); i++) {
			// 목록비교
			if (mDesignList.get(i).book_size.equals(mCurOutput.m_Design.book_size) && !mDesignList.get(i).book_content.equals("slogan00")
					&& !mDesignList.get(i).book_content.equals("postcard00")) {
				for (int j = 0; j < mDesignList.get(i).items.size(); j++) {

					// idx counts placed thumbnails, so a new horizontal row opens every rowCount
					// of them; with two columns, slots 0, 2 and 4 start rows.
					if (idx % rowCount == 0) {
						linearLayout = new LinearLayout(mContext);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						layoutList.addView(linearLayout);
					}

					String imgName = mDesignList.get(i).items.get(j).thumb;
					if (imgName != null && !imgName.equals("")) {
						InsertItem(i, j, imgName, linearLayout, idx);
						idx++;
					}
				}
			}
		}
	}

	/**
	 * Builds one thumbnail cell in linearLayout, sized from the screen width and the product's
	 * aspect ratio. The cell is tagged with its design index row and item index col for the click
	 * handler.
	 */
	void InsertItem(final int row, final int col, String imgName, LinearLayout linearLayout, int idx) {
		DisplayMetrics md = new DisplayMetrics();
		
		WindowManager wm = (WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics( md );
		int dpWidth = Math.round(md.widthPixels/md.density);

		// Cell width in dp is the screen width less 60 dp, split over the columns; a 360 dp screen
		// with two columns gives (360 - 60) / 2 = 150.
		int size1 = (dpWidth - 60) / rowCount;
		
		int size2 = 0;
		
		String orignui_size = "";
		if (mCurPageTemplate.mProductType == 22) {	// 디자인아이디는 현재비율을 사용하자
			orignui_size = mCurOutput.m_Design.book_size.replaceAll("did", "");
		} else
			orignui_size = GlobalFunction.getOutputRealSize(mCurPageTemplate.mProductType);
		
		// The size string is read as width x height, so "210x297" with a 150 dp cell gives size2 =
		// 150 * 297 / 210 = 212; equal halves keep the cell square.
		String[] size = orignui_size.split("x");
		float height = Float.parseFloat(size[1]);
		float width = Float.parseFloat(size[0]);

		if (!size[0].equals(size[1]))
			size2 = (int) (size1 * ((float) height / (float) width));
		else
			size2 = size1;
		
		// For product type 22 the height instead follows the page template's height to width
		// ratio, replacing the value above.
		if (mCurPageTemplate.mProductType == 22)
			size2 = (int) (size1 * (mCurPageTemplate.getPageHeight() / mCurPageTemplate.getPageWidth()));
		
		String strUrl = "";
		if (mCurPageTemplate.mProductType == 22)
			strUrl = Utils.getServer(mContext) + "/download/designid/preview/" + imgName;
		else
			strUrl = Utils.getServer(mContext) + "/download/paper_fancy_s2/preview/" + imgName;
		
		final ImageView imgview = new ImageView(mContext);
		imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(strUrl, imgview, options);
		// The click listener reads these tags back to pick the design and item.
		imgview.setTag(R.string.KEY_PARAM_1, row);
		imgview.setTag(R.string.KEY_PARAM_2, col);
		imgview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = (int) v.getTag(R.string.KEY_PARAM_1);
				int j = (int) v.getTag(R.string.KEY_PARAM_2);
				selectDesign = mDesignList.get(i);
				selectItem = mDesignList.get(i).items.get(j);

				// The download runs off the main thread, and this dialog closes only when it
				// finishes.
				new downloadXml().execute();
			}
		});
		
		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, size1), GlobalFunction.dip2px(mContext, size2));
		rowParams.topMargin = GlobalFunction.dip2px(mContext, 10);
		// The first cell of each row has no left margin and later cells sit 10 dp apart; every
		// cell gets a 10 dp top margin.
		if (idx % rowCount == 0) {
			
		} else
			rowParams.leftMargin = GlobalFunction.dip2px(mContext, 10);
	

		// A black frame behind the white-backed image, with 1 pixel margins, shows as a thin
		// border; these margins are raw pixels, not dp.
		RelativeLayout rltiv = new RelativeLayout(mContext);
		rltiv.setBackgroundColor(Color.parseColor("#000000"));

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, size1),
				GlobalFunction.dip2px(mContext, size2));

		rl.setMargins(1, 1, 1, 1);

		imgview.setBackgroundColor(Color.WHITE);
		rltiv.addView(imgview, rl);
		
		linearLayout.addView(rltiv, rowParams);
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}
	
	/**
	 * Fetches the chosen item's three XML files into local folders while a non-cancelable wait
	 * dialog is shown, then closes this dialog.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null){
				m_dlgWait.dismiss();
			}

			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		};
		
		@Override
		protected Void doInBackground(Void... params) {
			String strCoverBackgroudPath = "";
			String strCoverLayoutPath = "";
			String strCoverDecoPath = "";

			String strBackgroundDown = "";
			String strLayoutDown = "";
			String strDecoDown = "";

			// Product type 22 reads and writes the designid folders; all other types use the
			// paper_fancy_s2 set.
			if (mCurPageTemplate.mProductType == 22) {	// 디자인아이디
				strCoverBackgroudPath = GlobalConst.DESIGNID_BACKGROUND_PATH;
				strCoverLayoutPath = GlobalConst.DESIGNID_LAYOUT_PATH;
				strCoverDecoPath = GlobalConst.DESIGNID_DECO_PATH;
				
				strBackgroundDown = "/download/designid/background/";
				strLayoutDown = "/download/designid/layout/";
				strDecoDown = "/download/designid/deco/";
				
			} else {	// 출력
				strCoverBackgroudPath = GlobalConst.OUTPUT_BACKGROUND_PATH;
				strCoverLayoutPath = GlobalConst.OUTPUT_LAYOUT_PATH;
				strCoverDecoPath = GlobalConst.OUTPUT_DECO_PATH;
				
				strBackgroundDown = "/download/paper_fancy_s2/background/";
				strLayoutDown = "/download/paper_fancy_s2/layout/";
				strDecoDown = "/download/paper_fancy_s2/deco/";
			}
			
			
			String Download_Path = "";

			String localFile1 = "";
			String webFile1 = "";
			File fl1;

			String localFile2 = "";
			String webFile2 = "";
			File fl2;

			String localFile3 = "";
			String webFile3 = "";
			File fl3;

			// 배경 xml
			webFile1 = selectItem.background_xml;
			// Each file goes to the local base folder plus the item's own file name, and is
			// fetched from the matching server folder under the same name.
			localFile1 = strCoverBackgroudPath + webFile1;
			fl1 = new File(localFile1);
			// Fetches only when the item names a file that is missing locally.
			// Nothing is written unless the resolved path stays inside its base folder.
			if ((!webFile1.isEmpty() && !fl1.exists()) && isInBaseFolder(strCoverBackgroudPath, localFile1)) {
				Download_Path = Utils.getServer(mContext) + strBackgroundDown + webFile1;
				Utils.downloadFile(Download_Path, localFile1);
			}

			// 레이아웃 xml
			webFile2 = selectItem.layout_xml;
			localFile2 = strCoverLayoutPath + webFile2;
			fl2 = new File(localFile2);
			if ((!webFile2.isEmpty() && !fl2.exists()) && isInBaseFolder(strCoverLayoutPath, localFile2)) {
				Download_Path = Utils.getServer(mContext) + strLayoutDown + webFile2;
				Utils.downloadFile(Download_Path, localFile2);
			}

			// 데코 xml
			webFile3 = selectItem.deco_xml;
			localFile3 = strCoverDecoPath + webFile3;
			fl3 = new File(localFile3);
			if ((!webFile3.isEmpty() && !fl3.exists()) && isInBaseFolder(strCoverDecoPath, localFile3)) {
				Download_Path = Utils.getServer(mContext) + strDecoDown + webFile3;
				Utils.downloadFile(Download_Path, localFile3);
				
			}

			return null;
		}

		/**
		 * Resolves both paths canonically so that .. segments and links collapse, then requires
		 * the file path to start with the base. A base ending in a separator keeps it, so
		 * "bg/../x.xml" under "bg/" fails. An empty base means the current directory, and any
		 * IOException returns false, so nothing is downloaded.
		 */
		private boolean isInBaseFolder(String basePath, String localPath) {
			try {
				String base = new File(basePath.isEmpty() ? "." : basePath).getCanonicalPath();
				if ((basePath.isEmpty() || basePath.endsWith("/") || basePath.endsWith(File.separator))
						&& !base.endsWith(File.separator)) {
					base += File.separator;
				}
				return new File(localPath).getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The wait dialog is closed only if it is still showing, and an
			// IllegalArgumentException from dismiss is ignored so this dialog still closes.
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				}
			}
			// Closes the picker; selectDesign and selectItem keep the chosen design and item.
			dismiss();
		}
	}
}
