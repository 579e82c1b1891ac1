/*
 * Shows design thumbnails grouped under category tabs and lets the user pick one for the current
 * book page. Callers fill mDesignCategoryInfos and mDesignByCategory as parallel lists, because a
 * tab's index is used directly as the index into mDesignByCategory. onCreate starts a width poll,
 * and mShowGridView then hides the content and runs initView. initView builds the tabs and fills
 * the grid for the first one through InsertTable and InsertItem. Tapping a thumbnail records
 * selectDesign and selectItem, downloads that item's files with downloadXml, and then dismisses
 * the dialog, leaving both fields set for whoever reads them afterwards.
 */
package fenralix.app.dicabook.probook;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgProBookDesignChange extends Dialog {

	/**
	 * Number of thumbnails per horizontal row, not a row count. InsertTable opens a new row
	 * whenever columnCount is a multiple of it, and InsertItem divides the usable screen width by
	 * it.
	 */
	private int rowCount = 3;
	Context mContext;
	DicaBookInfo mCurDicaBook;
	DicaBookPageTemplate mPageTemplate;
	LinearLayout layoutList, layoutTop;
	/**
	 * Both fields are set only by a thumbnail tap and then read by downloadXml. They stay null if
	 * the dialog is closed without a choice.
	 */
	public DesignInfo selectDesign;
	public DesignInfo.ConfigItemInfo selectItem;

	/**
	 * Index i of this list must describe the same category as index i of mDesignByCategory.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
	public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();


	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	// Polls until the list layout has been measured, then starts building the grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// A width of zero or less means layoutList has not been measured yet, so the handler
			// reposts itself after 50 ms.
			if( layoutList.getWidth() <= 0 ) {
				mGetWidHandler.sendEmptyMessageDelayed( 0, 50 );
			}
			else {
				mShowGridView.sendEmptyMessage(0);
			}

			return true;
		}
	});

	private final Handler mShowGridView = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Message 0 hides the content and queues message 1, so initView runs as a later
			// message after the views are hidden. Message 2 reveals the content again.
			if( msg.what == 0 ) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if( msg.what == 1 ) {
				initView();
			} else if( msg.what == 2 ) {

				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Stops the self-reposting frame loop of mloadingImageHandler if it is running.
				mloadingImageHandler.removeMessages(0);
			}


			return true;
		}
	} );

	private final Handler mShowLoadingNumber = new Handler( new Handler.Callback() {

		String strLoading = "디자인목록을 불러오는 중입니다.";
		@Override
		public boolean handleMessage( Message msg ) {

			// This is posted from the start of initView. It is therefore queued behind the message
			// that is running initView, so the content is revealed only after the tabs and the
			// first grid exist.
			mShowGridView.sendEmptyMessage(2);

			return false;
		}
	} );

	public DlgProBookDesignChange(Context context, DicaBookInfo curDicaBook, DicaBookPageTemplate pageTemplate ) {
		super(context);
		mContext = context;
		mCurDicaBook = curDicaBook;
		mPageTemplate = pageTemplate;

		// Thumbnails show a stub image while loading and no_image_camera for an empty URI or a
		// failed load, and they are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage( R.drawable.stub )
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.build();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before setContentView, so this must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_layout_change);
		setCanceledOnTouchOutside(true);

		((TextView)findViewById( R.id.txtTitle )).setText( "디자인변경" );

		((TextView)findViewById( R.id.txtLoading )).setText( "디자인목록을 불러오는 중입니다" );

		findViewById( R.id.btnClose ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DlgProBookDesignChange.this.dismiss();
			}
		} );

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

		// Starts the chain: width poll, then hide, then initView, then reveal.
		mGetWidHandler.sendEmptyMessage( 0 );

	}

	/**
	 * Builds one inflated tab per category and highlights index 0, which also fills the grid. If
	 * the category list is empty, no tabs are made and the grid stays empty.
	 */
	private void initView() {

		mShowLoadingNumber.sendEmptyMessage( 0 );

		layoutTop.removeAllViews();
		layoutList.removeAllViews();


		for( int index = 0; index < mDesignCategoryInfos.size(); index++) {

			View layoutItem = new View(mContext);

			layoutItem = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dlg_layout_change_category_item_s8,null);

			((TextView)layoutItem.findViewById(R.id.txtCategoryName)).setText( mDesignCategoryInfos.get(index).name );

			if( index == 0 )
			{
				((TextView)layoutItem.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor( "#222450" ));
				((RelativeLayout)layoutItem.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

				InsertTable( index );
			} else {
				((TextView)layoutItem.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor( "#000000" ));
				((RelativeLayout)layoutItem.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}

			layoutTop.addView(layoutItem);
			// The tab's index is kept as its tag so the shared click logic knows which category
			// was tapped.
			layoutItem.setTag(index);
			layoutItem.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the tapped tab is highlighted here; InsertTable clears the highlight on
					// every other tab. Scrolling to the top keeps a shorter new grid from opening
					// at an old scroll offset.
					int index = (Integer)v.getTag();

					((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor( "#222450" ));
					((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

					((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);

					InsertTable( index );

				}
			});
		}


	}

	/**
	 * Refills layoutList with the thumbnails of one category. For page type 1, each design
	 * contributes at most its first item whose size equals the product code, because of the break.
	 * For page types 2, 3 and 7, every item whose type is prolog, epilog or page respectively is
	 * shown, provided the design's book_size matches the product size and the thumb is non-empty.
	 * Any other page type shows nothing.
	 */
	void InsertTable(int currentSelect) {

		for(int i=0;i<layoutTop.getChildCount();i++) {

			if(i != currentSelect) {
				View v = layoutTop.getChildAt(i);
				((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor( "#000000" ));
				((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);

			}

		}

		layoutList.removeAllViews();

		LinearLayout layout = null;

		int columnCount = 0;

		for(int design = 0; design < mDesignByCategory.get(currentSelect).size(); design++) {
			for( int item = 0; item < mDesignByCategory.get(currentSelect).get(design).items.size(); item ++ ) {

				// columnCount counts only inserted thumbnails. With rowCount 3, new rows open at
				// counts 0, 3 and 6. The row is opened before filtering, so layout is never null
				// when InsertItem runs.
				if( columnCount % rowCount == 0 )  {
					layout = new LinearLayout(mContext);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					layoutList.addView(layout);
				}

				if( mPageTemplate.mPageType == 1 ) {
					if( GlobalFunction.getDicaBookCode( mCurDicaBook.m_nProductType ).equals(mDesignByCategory.get(currentSelect).get(design).items.get(item).size)) {
						InsertItem( currentSelect, design, item, mDesignByCategory.get(currentSelect).get(design).items.get(item).thumb, layout, columnCount );
						columnCount++;
						break;
					}
				}
				else {
					if( mDesignByCategory.get(currentSelect).get(design).items.get(item).type.equals("prolog") && mPageTemplate.mPageType == 2 ||
							mDesignByCategory.get(currentSelect).get(design).items.get(item).type.equals("page") && mPageTemplate.mPageType == 7 ||
							mDesignByCategory.get(currentSelect).get(design).items.get(item).type.equals("epilog") && mPageTemplate.mPageType == 3 ) {
						if( mDesignByCategory.get(currentSelect).get(design).book_size.equals( GlobalFunction.getDicaBookSize( mCurDicaBook.m_nProductType ) )) {
							String strThumb = mDesignByCategory.get(currentSelect).get(design).items.get(item).thumb;

							if( strThumb != null && strThumb.equals( "" ) == false ) {
								InsertItem( currentSelect, design, item, strThumb, layout, columnCount );
								columnCount++;
							}
						}

					}
				}


			}

		}
	}


	/**
	 * Sizes a thumbnail from the screen width. On a 360 dp screen, (360 - 60) / 3 gives 100 and
	 * half of that gives 50. The first value is used as the view's width and the second as its
	 * height.
	 */
	void InsertItem(int category, int design, int item, String strImageFile, LinearLayout layout, int nPos) {

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay().getMetrics(metrics);

		int phoneWidthDp = (int) Math.round(metrics.widthPixels / metrics.density);
		int viewItemHeight = ( phoneWidthDp - 60 ) / rowCount;
		int viewItemWidth = viewItemHeight / 2;
		String strDicaBookSize = GlobalFunction.getDicaBookSize( mCurDicaBook.m_nProductType );

		// B5 and A4 are rewritten into the "AxB" form that the split below needs. Any other size
		// string must already contain an x between two numbers, or the indexing or parseFloat
		// throws.
		if( strDicaBookSize.equals( "B5" ) ) {
			strDicaBookSize = "6.9x9.8";
		}
		else if( strDicaBookSize.equals( "A4" ) ) {
			strDicaBookSize = "8.3x11.7";
		}

		String [] sepSize = strDicaBookSize.split( "x" );
		// Non-square sizes scale the second dimension by B/A. For B5 that is 50 × 9.8 / 6.9 ≈
		// 71.0, truncated to 71, so the cell becomes 100 by 71 dp.
		if( sepSize[0].equals( sepSize[1] ) == false ) {
			viewItemWidth = (int) ( viewItemWidth * ((float)Float.parseFloat( sepSize[1] ) / (float)Float.parseFloat( sepSize[0] )));
		}


		String path = null;

		// A preview already saved on the device is preferred; otherwise the image is fetched from
		// the server's preview folder.
		if( new File(GlobalConst.DICABOOK_PREVIEW_DIRECTORY + strImageFile).exists() )
		{
			path = "file://" + GlobalConst.DICABOOK_PREVIEW_DIRECTORY + strImageFile;
		}
		else
		{
			path = Utils.getServer( mContext ) + "download/probook_v2/preview/"+strImageFile;
		}


		ImageView imageItem = new ImageView( mContext );
		imageItem.setScaleType( ImageView.ScaleType.FIT_XY );
		imageLoader.displayImage(path, imageItem, options );
		imageItem.setAdjustViewBounds( true );
		imageItem.setLayoutParams( new Gallery.LayoutParams(GlobalFunction.dip2px( mContext, viewItemHeight ), GlobalFunction.dip2px( mContext, viewItemWidth )) );
		// The three indexes are stored on the view so the click listener can look up the selection
		// in the lists at tap time.
		imageItem.setTag( R.string.KEY_PARAM_1, category );
		imageItem.setTag( R.string.KEY_PARAM_2, design );
		imageItem.setTag( R.string.KEY_PARAM_3, item );
		imageItem.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nCategoryIdx = (int)v.getTag( R.string.KEY_PARAM_1 );
				int nDesignIdx = (int)v.getTag( R.string.KEY_PARAM_2 );
				int nItemIdx = (int)v.getTag( R.string.KEY_PARAM_3 );

				selectDesign = DlgProBookDesignChange.this.mDesignByCategory.get(nCategoryIdx).get(nDesignIdx);
				selectItem = DlgProBookDesignChange.this.mDesignByCategory.get(nCategoryIdx).get(nDesignIdx).items.get(nItemIdx);

				new downloadXml().execute();

			}
		} );


		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, viewItemHeight), GlobalFunction.dip2px(mContext, viewItemWidth));

		// Every cell except the last one in its row gets a 10 dp right gap. For example, nPos 5
		// gives 5 % 3 = 2, which is the last column, so that cell gets no gap.
		if( nPos%rowCount != (rowCount-1) ) {
			layoutParams.rightMargin = GlobalFunction.dip2px( mContext, 10 );
		}

		layoutParams.bottomMargin = GlobalFunction.dip2px( mContext, 10 );

		RelativeLayout layer = new RelativeLayout(mContext);
		layer.setBackgroundColor(Color.parseColor( "#dddddd" ));
		// The image is 4 dp smaller than its grey layer and has 2 dp margins on each side, leaving
		// a 2 dp grey frame.
		int imgViewHeight = viewItemHeight - 4;
		int imgViewWidth = viewItemWidth - 4;
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, imgViewHeight), GlobalFunction.dip2px(mContext, imgViewWidth));
		rllp.setMargins(GlobalFunction.dip2px( mContext, 2 ), GlobalFunction.dip2px( mContext, 2 ), GlobalFunction.dip2px( mContext, 2 ), GlobalFunction.dip2px( mContext, 2 ));


		imageItem.setScaleType( ImageView.ScaleType.FIT_XY );
		layer.addView(imageItem, rllp);

		layout.addView( layer, layoutParams );

	}


	/**
	 * Shows a non-cancelable wait dialog, then in the background fetches the selected item's
	 * background, layout and deco XML and its thumbnail into their local folders. Finally it
	 * closes the wait dialog and this dialog. Each tap creates a new task, since an AsyncTask runs
	 * only once.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait != null ) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new LoadingDialog( mContext );
			m_dlgWait.setCancelable( false );
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String backgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String layoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
			String decoPath = GlobalConst.DICABOOK_DECO_PATH;
			String previewPath = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

			// Only the deco folder is created here; the other three folders are used as they are.
			GlobalFunction.MakeDirectory( decoPath );

			String strBackgroundUrl = Utils.getServer(mContext) + "download/probook_v2/background/";
			String strLayoutUrl = Utils.getServer(mContext)  + "download/probook_v2/layout/";
			String strDecoUrl = Utils.getServer(mContext)  + "download/probook_v2/deco/";
			String strPreviewUrl = Utils.getServer(mContext)  + "download/probook_v2/preview/";

			String url = null;

			String filename = selectItem.background_xml;

			File file = new File(backgroundPath + filename);
			// A file is fetched only when its name is non-empty, it is not already on disk, and
			// its resolved path stays inside the target folder. A name such as ../x.xml is
			// skipped. A null name would throw at isEmpty, so the item's file fields must be
			// non-null.
			if((!filename.isEmpty() && !file.exists()) && isInsideDirectory(backgroundPath, filename)) {
				url = strBackgroundUrl + filename;
				Utils.downloadFile(url, backgroundPath + filename);
			}

			filename = selectItem.layout_xml;

			file = new File(layoutPath + filename);
			if((!filename.isEmpty() && !file.exists()) && isInsideDirectory(layoutPath, filename)) {
				url = strLayoutUrl + filename;
				Utils.downloadFile(url, layoutPath + filename);
			}

			filename = selectItem.deco_xml;

			file = new File(decoPath + filename);
			if((!filename.isEmpty() && !file.exists()) && isInsideDirectory(decoPath, filename)) {
				url = strDecoUrl + filename;
				Utils.downloadFile(url, decoPath + filename);
			}

			filename = selectItem.thumb;

			file = new File(previewPath + filename);
			if((!filename.isEmpty() && !file.exists()) && isInsideDirectory(previewPath, filename)) {
				url = strPreviewUrl + filename;
				Utils.downloadFile(url, previewPath + filename);
			}

			return null;
		}

		/**
		 * Compares canonical paths, which resolve .. segments and links. Adding the separator
		 * stops a sibling folder that shares the prefix, such as /a/bg2 against /a/bg, from
		 * counting as inside. An IOException counts as outside.
		 */
		private boolean isInsideDirectory(String baseDir, String filename) {
			try {
				String base = new File(baseDir).getCanonicalPath();
				String target = new File(baseDir + filename).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The IllegalArgumentException catch covers a dismiss on a window that is no longer
			// attached.
			if( m_dlgWait != null && m_dlgWait.isShowing() ) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch( IllegalArgumentException e ) { }
			}

			// Closes the chooser whether or not the downloads succeeded.
			DlgProBookDesignChange.this.dismiss();
		}

	}

	@Override
	public void onBackPressed() {

		// Back simply closes the dialog, leaving any earlier selection as it was.
		dismiss();
	}

	/**
	 * Cycles imageIdx 1, 2, 3, 4, 0, which shows loading_2 to loading_5 and then loading_1, one
	 * frame every 100 ms. It reposts itself with no end, so only removeMessages(0) stops it.
	 */
	public Handler mloadingImageHandler = new Handler() {

		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {

			imageIdx += 1;
			if( imageIdx == 5 ) {
				imageIdx = 0;
			}

			switch( imageIdx ) {
				case 0:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource( R.drawable.loading_1 );
					break;
				case 1:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource( R.drawable.loading_2 );
					break;
				case 2:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource( R.drawable.loading_3 );
					break;
				case 3:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource( R.drawable.loading_4 );
					break;
				case 4:
					((ImageView)findViewById(R.id.imgLoading)).setImageResource( R.drawable.loading_5 );
					break;
			}

			Log.e( "LoadingImageHandler", "Cur Image index = " + imageIdx );
			mloadingImageHandler.sendEmptyMessageDelayed( 0, 100 );
		}
	};

}
