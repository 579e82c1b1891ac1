/*
 * Shows a dialog that lets the user pick a background design for a photobook page and reports the
 * choice through public fields after dismiss(). onCreate builds a merged theme list from the local
 * database and the server XML, then starts a looping loading animation. It also polls until the
 * list layout has a width, then hides the content and calls initView. initView fills rows of three
 * thumbnails: page type 0 shows 11 numbered backgrounds of the current theme, rendered on
 * AsyncTasks, and other page types show one preview per theme, rendered inline. Each rendered
 * thumbnail posts a progress number to mShowLoadingNumber, and the final count reveals the grid
 * and stops the animation.
 */
package fenralix.app.photobook;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.ThemeInfo;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.download.ThemeServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgBackgroundDesign extends Dialog {
	
	LinearLayout layoutList;
	
	/**
	 * Result for the caller: stays -1 if the dialog closes without a tile click, for example by
	 * touching outside. Otherwise it holds the background number 1..11 for page type 0, or the
	 * theme list index for other page types.
	 */
	public int mSelectedIndex = -1;
	/**
	 * Results written only by the tile clicks of non-zero page types: the chosen theme's path and
	 * its islocal flag.
	 */
	public String resStrThemeId = "";
	public int resIsLocal = 1;
	
	public PageTemplate mCurPageTemplate;
	/**
	 * Holds the theme path used to build thumbnails. It starts as the template's mThemeName and is
	 * matched against ThemeInfo.path in setThemeList to find the current theme's display name.
	 */
	public String mStrThemeId = "";
	public String mStrThemeName = "";
	public boolean chkApplyAll = false;
	/**
	 * getTemplateImage reads 1 as "load files from the app assets". setThemeList gives 2 to themes
	 * whose entry comes only from the server list or has a newer server version.
	 */
	public int mIsLocal = 1;
	
	int mIntCoverType = 1;
	
	/**
	 * mThemeTotalInfos ends up as the same list object as mThemeInfos, and its order matches
	 * themeNameList index for index.
	 */
	ArrayList<ThemeInfo> mThemeInfos = new ArrayList<ThemeInfo>();
	ArrayList<ThemeInfo> mThemeTotalInfos = new ArrayList<ThemeInfo>();
	ArrayList<ThemeInfo> mThemeLocalInfos = new ArrayList<ThemeInfo>();

	Context mContext;
	
	/**
	 * Only copies state from the template. All view work waits for onCreate, because findViewById
	 * needs the content view set there.
	 */
	public DlgBackgroundDesign(Context context, PageTemplate currentPageTemplate) {
		super(context);
		this.mContext = context;
		this.mCurPageTemplate = currentPageTemplate;
		mStrThemeId = currentPageTemplate.mThemeName;
		
		mIntCoverType = mCurPageTemplate.mCoverType;
		
		mIsLocal = mCurPageTemplate.mIsLocal;
	}
	
	/**
	 * Display names in the same order as mThemeTotalInfos, so the chooser's clicked position can
	 * index that list directly.
	 */
	ArrayList<String> themeNameList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    setContentView(R.layout.dlg_background_design);
	    setCanceledOnTouchOutside(true);
	    
	    /*
	     *
	     * 현재 등록된 테마리스트 구성
	     */
	    setThemeList();
	    
	    ((TextView)findViewById(R.id.txtThemeName)).setText(mStrThemeName);
	    
	    // AlertDialog.Builder.setItems needs an array, so the names are copied once here. The copy
	    // also fixes the chooser to the themes loaded at creation time.
	    String[] themeArray = new String[themeNameList.size()];
	    themeNameList.toArray(themeArray);
	    
	    final String[] lastThemeArray = themeArray;
	    findViewById(R.id.txtThemeName).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Builder builder = new Builder(mContext);
				builder.setTitle("테마선택");
				builder.setItems(lastThemeArray, new OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Picking the theme that is already shown does nothing. Any other pick
						// switches the shared theme fields before initView rebuilds the thumbnails
						// from them.
						if(!mStrThemeId.equals(mThemeTotalInfos.get(arg1).path)) {
							mCurThemeInfo = mThemeTotalInfos.get(arg1);
							mStrThemeId = mCurThemeInfo.path;
							mStrThemeName = mCurThemeInfo.name;
							mIsLocal = mCurThemeInfo.islocal;
							
							((TextView)findViewById(R.id.txtThemeName)).setText(mStrThemeName);
							
							initView();
						}
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	    
	    findViewById(R.id.chkApplyAll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The checkbox state is mirrored into a public field so the caller can read it
				// after the dialog closes.
				chkApplyAll = ((CheckBox)findViewById(R.id.chkApplyAll)).isChecked();
			}
		});
	    
	    layoutList = (LinearLayout)findViewById(R.id.layoutList);
	    
	    // Starts the self-repeating loading animation and the width poll. The grid is built only
	    // after the layout has been measured.
	    mloadingImageHandler.sendEmptyMessage(0);
	    mGetWidHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Clears the grid and rebuilds it for the current page type. It resets progress to 0 first so
	 * the loading text restarts its count.
	 */
	private void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		this.layoutList.removeAllViews();
		
		// The shadow bitmaps must be decoded before any thumbnail is rendered, because
		// getTemplateImage draws them on every thumbnail, including those rendered on background
		// tasks.
		this.mBmpCoverShadow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thema_cover_shadow);
		this.mBmpPageShadow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thema_page_shadow);
		
		AssetManager assetMgr = mContext.getAssets();

		LinearLayout row = null;
		// Page type 0 shows backgrounds of a single theme. It keeps the theme chooser and the
		// "apply to all" checkbox visible; the other page types hide both.
		if(mCurPageTemplate.mPageType == 0) {
			findViewById(R.id.chkApplyAll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtThemeName)).setVisibility(View.VISIBLE);
			
			// Every branch yields 11, so page type 0 always offers 11 backgrounds regardless of
			// cover type.
			int count = 11;
			if(mCurPageTemplate.mCoverType == 3 || mCurPageTemplate.mCoverType == 2
					|| mCurPageTemplate.mCoverType == 5 || mCurPageTemplate.mCoverType == 8) {
				count = 11 ;
			}
			else {
				count = 11;
			}
			for(int i = 0; i < count; i++) {
				
				// A new horizontal row starts at i = 0, 3, 6, 9, giving rows of three tiles; 11
				// tiles make four rows, the last holding two.
				if(i%3 == 0) {
					row = new LinearLayout(mContext);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(row);
				}
				int coverBGIdx = i+1;

				
				ImageView v = new ImageView(mContext);
				v.setScaleType(ScaleType.FIT_XY);
				// Background numbers are 1-based (i+1). The task renders off the UI thread and
				// reports that same number as progress when it finishes.
				new ImageDownloaderTask(v, (i+1)).execute();
				
				v.setTag(coverBGIdx);
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Clicks are ignored while the theme is marked from the server list with a
						// non-zero status, which setThemeList sets to 1 for an outdated local copy
						// and 3 for a server-only theme.
						if(mIsLocal == 2 && mCurThemeInfo.status != 0) {
							return;
						}
						mSelectedIndex = (Integer)(arg0.getTag());
						dismiss();
					}
				});
				
				TableRow.LayoutParams lp;
				
				// Cover types 3, 4, 5, 6, 8 and 9 get wider 142x71 dip tiles; all others get
				// 111x71 dip.
				if(mCurPageTemplate.mCoverType == 3 || mCurPageTemplate.mCoverType == 9
						|| mCurPageTemplate.mCoverType == 5 || mCurPageTemplate.mCoverType == 8
						|| mCurPageTemplate.mCoverType == 4 || mCurPageTemplate.mCoverType == 6) {
					lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 142), GlobalFunction.dip2px(mContext, 71));
				}
				else {
					lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 111), GlobalFunction.dip2px(mContext, 71));
				}
				
				lp.bottomMargin = GlobalFunction.dip2px(mContext, 1);
				lp.rightMargin = GlobalFunction.dip2px(mContext, 1);
		
				row.addView(v, lp);

			} 
		}
		else {
			findViewById(R.id.chkApplyAll).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtThemeName)).setVisibility(View.GONE);
			if(mCurPageTemplate.mPageType == 1)
				((TextView)findViewById(R.id.tvDlgTitle)).setText("커버배경선택");
			else if(mCurPageTemplate.mPageType == 2)
				((TextView)findViewById(R.id.tvDlgTitle)).setText("프롤로그배경선택");
			else if(mCurPageTemplate.mPageType == 3)
				((TextView)findViewById(R.id.tvDlgTitle)).setText("에필로그배경선택");

			// One preview per theme, rendered synchronously on the UI thread. Each pass overwrites
			// the shared theme fields because getTemplateImage reads mStrThemeId and
			// mCurThemeInfo; after the loop they hold the last theme's values.
			for(int i = 0; i < mThemeTotalInfos.size(); i++) {
				mCurThemeInfo = mThemeTotalInfos.get(i);
				
				mStrThemeId = mCurThemeInfo.path;
				mStrThemeName = mCurThemeInfo.name;
				mIsLocal = mCurThemeInfo.islocal;
				
				
				if(i%3 == 0) {
					row = new LinearLayout(mContext);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(row);
				}
				
				ImageView v = new ImageView(mContext);
				v.setScaleType(ScaleType.FIT_XY);
				Bitmap bmp = getTemplateImage(i);
				// A failed render still counts toward progress but adds no tile. Its row slot
				// stays empty, because rows are still chosen by i%3.
				if(bmp == null) {
					mShowLoadingNumber.sendEmptyMessage((i+1));
					continue;
				}
				v.setImageBitmap(bmp);
				
				// The tag is the index into mThemeTotalInfos, so the click handler can look up
				// that theme's path and islocal without relying on the shared fields.
				v.setTag(i);
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						int index = (Integer)(arg0.getTag());
						if(mThemeTotalInfos.get(index).islocal == 2 && mThemeTotalInfos.get(index).status != 0) {
							return;
						}
						mSelectedIndex = index;
						
						resStrThemeId = mThemeTotalInfos.get(index).path;
						resIsLocal = mThemeTotalInfos.get(index).islocal;
						dismiss();
					}
				});
				
				TableRow.LayoutParams lp;
				
				if(mCurPageTemplate.mCoverType == 3 || mCurPageTemplate.mCoverType == 9
						|| mCurPageTemplate.mCoverType == 5 || mCurPageTemplate.mCoverType == 8
						|| mCurPageTemplate.mCoverType == 6 || mCurPageTemplate.mCoverType == 4) {
					lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 142), GlobalFunction.dip2px(mContext, 71));
				}
				else {
					lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 111), GlobalFunction.dip2px(mContext, 71));
				}
				
				lp.bottomMargin = GlobalFunction.dip2px(mContext, 1);
				lp.rightMargin = GlobalFunction.dip2px(mContext, 1);
		
				row.addView(v, lp);
				
				
				// Sends i+1, so the last theme sends mThemeTotalInfos.size(), which is the value
				// that reveals the grid.
				mShowLoadingNumber.sendEmptyMessage((i+1));
			}
			
		}
	}
	
	Bitmap mBmpCoverShadow;
	Bitmap mBmpPageShadow;

	
	/**
	 * Before layout the width is 0, so this re-posts itself every 50 ms until the list has a
	 * positive width, then triggers the grid build.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	/**
	 * Message 0 hides the content and defers the build to message 1, so the hide is applied before
	 * initView runs. Message 2 shows the content, hides the loading panel and stops the animation.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if(msg.what == 1) {
				initView();
			}
			else if(msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
		    	findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing the pending animation message breaks the self-reposting loop in
				// mloadingImageHandler.
				mloadingImageHandler.removeMessages(0);
			}
			
			return true;
		}
	});
	
	public ThemeInfo mCurThemeInfo;
	
	/**
	 * Renders a reduced preview: the background first, then each icon frame, then a spine shadow.
	 * It returns null on any exception, for example a missing background file.
	 */
	public Bitmap getTemplateImage(int idx) {
		try {
			PageTemplate pageTemplate = new PageTemplate(mContext, mCurPageTemplate.mPageType, idx, true, mStrThemeId, mCurThemeInfo.islocal, mIntCoverType);
			
			// Cover pages (type 1) are scaled by 1/8 and others by 1/10. For example, a 1420x710
			// page gives a 142x71 thumbnail.
			int divider = 10;
			if(pageTemplate.mPageType == 1) {
				divider = 8;
			}
			int width = (int) pageTemplate.getPageWidth() / divider;
			int height = (int) pageTemplate.getPageHeight() / divider;
			
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			String szFileName = String.format("background/%s", pageTemplate.getBackgroundImageName());
			
			BitmapDrawable drawBackground = null;
			
			// Backgrounds come from the assets for local themes, and also for borderless pages of
			// types 0 and 2. Everything else is read from the theme download directory.
			if(pageTemplate.mIsLocal == 1 || (!pageTemplate.mHasBorder && (pageTemplate.mPageType == 0 || pageTemplate.mPageType == 2))) {
				AssetManager assetMgr = mContext.getAssets();
				Log.e("load page background", szFileName);
				InputStream istr = assetMgr.open(szFileName);
				drawBackground = new BitmapDrawable(istr);
				istr.close();
			}
			else {
				FileInputStream istr = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + szFileName);
				drawBackground = new BitmapDrawable(istr);
				istr.close();
			}
			drawBackground.setBounds(0, 0, width, height);
			drawBackground.draw(canvas);
			Drawable drawShadow = null;
			int shadowLeft = 0;
			int shadowRight = 0;
			// Icon coordinates are divided by the same divider. An icon at x=100 with width 400 at
			// divider 10 is drawn from 10 to 50.
			for(PageTemplate.IconFrame icon : pageTemplate.mListIconFrame) {
				try {
					int x = (int) icon.x / divider;
					int y = (int) icon.y / divider;
					int w = (int) (icon.x + icon.width) / divider;
					int h = (int) (icon.y + icon.height) / divider;
					Drawable draw = null;
					// This one icon file is always read from the assets, even for downloaded
					// themes.
					boolean ifBlack = icon.filename.equals("ico_01_107.png");
					
					if(ifBlack || pageTemplate.mIsLocal == 1){
						AssetManager assetMgr = mContext.getAssets();
						InputStream istr = new BufferedInputStream(assetMgr.open("background/" + icon.filename));
						draw = new BitmapDrawable(istr);
						istr.close();
					}
					else{
						try{
							FileInputStream istr = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + "background/" + icon.filename);
							draw = new BitmapDrawable(istr);
							istr.close();
						}
						catch(FileNotFoundException e){
							// A missing file triggers a download of the theme's resources from its
							// XML URL, then a single retry. If the retry fails, the outer catch
							// logs it and the icon is skipped.
							PageImageDownload imgDownloader = new PageImageDownload(mContext, pageTemplate.mThemeName, pageTemplate.getXmlUrl());
							imgDownloader.downloadResource();

							FileInputStream istr = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + "background/" + icon.filename);
							draw = new BitmapDrawable(istr);
							istr.close();
						}
						catch (OutOfMemoryError e) {
							e.printStackTrace();
							draw = null;
						}
					}
					
					BitmapDrawable d = (BitmapDrawable)draw;
					Bitmap smallBitmap = Bitmap.createBitmap(d.getBitmap());
				
					// The icon is first scaled to its full-size dimensions, and setBounds then
					// shrinks it into the reduced rectangle when it is drawn.
					Drawable resized = new BitmapDrawable(Bitmap.createScaledBitmap(smallBitmap,(int)icon.width, (int)icon.height, true));
					
					resized.setBounds(x, y, w, h);
					resized.draw(canvas);
				} catch (Exception e) {
					Log.e("Load icon error", "s_" + icon.filename);
					e.printStackTrace();
				}
			}
			
			// The cover shadow straddles the centre of the spine, with offsets that depend on the
			// cover type. Cover types not listed in the switch leave both edges at 0, which gives
			// a zero-width shadow.
			if(pageTemplate.mPageType == 1) {
				Log.d("TEST", "TYPE=" + mIntCoverType);
				// For example, with cover type 1, a 200 px bitmap and a 50 px shadow: left = 100 -
				// 10 = 90 and right = 100 + 30 = 130.
				switch(mIntCoverType) {
				case 1:
					shadowLeft = (int)(bitmap.getWidth() / 2.0f - mBmpCoverShadow.getWidth() / 5.0f);
					shadowRight = (int)(bitmap.getWidth() / 2.0f + mBmpCoverShadow.getWidth() / 5.0f * 3.0f);
					break;
				case 2:
				case 4:
				case 6:
				case 7:
					shadowLeft = (int)(bitmap.getWidth() / 2.0f - mBmpCoverShadow.getWidth() / 7.0f);
					shadowRight = (int)(bitmap.getWidth() / 2.0f + mBmpCoverShadow.getWidth() / 7.0f * 3.0f);
					break;
				case 3:
				case 5:
				case 8:
				case 9:
					shadowLeft = (int)(bitmap.getWidth() / 2.0f - mBmpCoverShadow.getWidth() / 4.0f);
					shadowRight = (int)(bitmap.getWidth() / 2.0f + mBmpCoverShadow.getWidth() / 4.0f * 3.0f);
					break;
				}
				drawShadow = new BitmapDrawable(mBmpCoverShadow);
			}
			else {
				// The page shadow is centred exactly on the middle of the thumbnail at its own
				// width.
				drawShadow = new BitmapDrawable(mBmpPageShadow);
				shadowLeft = bitmap.getWidth() / 2 - mBmpPageShadow.getWidth() / 2;
				shadowRight = bitmap.getWidth() / 2 + mBmpPageShadow.getWidth() / 2;
			}
			
			// The shadow is stretched to the full thumbnail height.
			drawShadow.setBounds(shadowLeft, 0, shadowRight, bitmap.getHeight());

			drawShadow.draw(canvas);
			
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds the theme list: local themes first, in database order, then server-only themes. While
	 * building it, it finds the entry whose path equals mStrThemeId to set the current name and
	 * mCurThemeInfo.
	 */
	public void setThemeList() {
		ThemeServerXML tServerXML = new ThemeServerXML (mContext,GlobalFunction.getPhotoBookSize(this.mIntCoverType));
		
		ArrayList<ThemeInfo> serverThemeInfos = tServerXML.mServerThemeInfos;
		
		
		ThemeDbAdapter tDbAdapter = new ThemeDbAdapter(mContext);
		tDbAdapter.open();
		mThemeLocalInfos = tDbAdapter.getLocalThemeList(this.mIntCoverType);
		tDbAdapter.close();
		
		// For example, local ids {1,2} and server ids {2,3}, where server 2 is newer, give [local
		// 1, server 2 (status 1, islocal 2), server 3 (status 3, islocal 2)].
		for(ThemeInfo local : mThemeLocalInfos){
			for(ThemeInfo server : serverThemeInfos){
				if(local.id == server.id){
					if(local.version < server.version){
						server.status = 1;
						server.islocal = 2;
					}else{
						server.islocal = local.islocal;
					}
					// When the ids match, the server entry takes the local entry's place in the
					// list, carrying either the local islocal flag or the outdated marking.
					local = server;
					break;
				}
			}

			mThemeInfos.add(local);
			themeNameList.add(local.name);
			if(local.path.equals(mStrThemeId)) {
				mStrThemeName = local.name;
				mCurThemeInfo = local;
			}
		}

		// Adds server themes whose id was not matched in the first pass, and marks them status 3
		// and islocal 2 so their tiles ignore clicks.
		for(ThemeInfo server : serverThemeInfos){
			boolean bExist = false;
			for(ThemeInfo local: mThemeInfos){
				if(local.id == server.id){
					bExist = true;
					break;
				}
			}
			
			if(bExist == false){
				server.islocal = 2;
				server.status = 3;
				mThemeInfos.add(server);
				themeNameList.add(server.name);
				if(server.path.equals(mStrThemeId)) {
					mStrThemeName = server.name;
					mCurThemeInfo = server;
				}
			}
		}
		
		// Aliases the list rather than copying it.
		mThemeTotalInfos = mThemeInfos;
		
	}
	
	/**
	 * Updates the "(n/total)" loading text. Total is 11 for page type 0 and the theme count
	 * otherwise. It reveals the grid when n reaches that total; with no themes, the initial 0
	 * already matches.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토북 디자인을 불러오는 중입니다 ";
		
		public boolean handleMessage(Message msg) {
			int msgwhat = 0;
			if(mCurPageTemplate.mPageType == 0) {
				
				if(mCurPageTemplate.mCoverType == 3 || mCurPageTemplate.mCoverType == 2
						|| mCurPageTemplate.mCoverType == 5 || mCurPageTemplate.mCoverType == 8
						|| mCurPageTemplate.mCoverType == 6) {
					msgwhat = 11;
					((TextView)findViewById(R.id.txtLoading)).setText(strLoading + "(" + msg.what + "/" + (11) + ")");
				}
				else {
					msgwhat = 11;
					((TextView)findViewById(R.id.txtLoading)).setText(strLoading + "(" + msg.what + "/" + (11) + ")");
				}
				
			}
			else {
				((TextView)findViewById(R.id.txtLoading)).setText(strLoading + "(" + msg.what + "/" + mThemeTotalInfos.size() + ")");
				msgwhat = 0;
			}
			// The reveal depends on receiving the number 11, which for page type 0 comes from the
			// task rendering background 11, not from whichever task finishes last.
			if(msg.what == msgwhat && mCurPageTemplate.mPageType == 0) {
				mShowGridView.sendEmptyMessage(2);
			}
			else if(msg.what == mThemeTotalInfos.size() && mCurPageTemplate.mPageType != 0) {
				mShowGridView.sendEmptyMessage(2);
			}
			return false;
		}
	});
	
	
	/**
	 * Renders one page-type-0 thumbnail off the UI thread and applies it to its tile when done.
	 */
	class ImageDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;
	    int index;
	    
	    public ImageDownloaderTask(ImageView imageView, int index) {
	        // A weak reference lets a tile that has been discarded, for example by a rebuild, be
	        // collected while its task is still running.
	        imageViewReference = new WeakReference<ImageView>(imageView);
	        this.index = index;
	    }
	    
	    @Override
		protected Bitmap doInBackground(Void... arg0) {
	    	return getTemplateImage(index);
		}
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // A cancelled task shows the placeholder image instead of its result.
	        if (isCancelled()) {
	            bitmap = null;
	        }
	        
	        if (imageViewReference != null) {
	            ImageView imageView = imageViewReference.get();
	            if (imageView != null) {
	                if (bitmap != null) {
	                    imageView.setImageBitmap(bitmap);
	                }
	                else {
	                	imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.no_image_camera));
	                }
	            }
	        }
	        // Progress is reported even when the result is null or the view has gone, so the count
	        // can still reach 11.
	        mShowLoadingNumber.sendEmptyMessage(index);
	    }
	}
	
	//로딩중 애니메이션 핸들러
	public Handler mloadingImageHandler = new Handler() {
		// Frames cycle 1,2,3,4,0 starting from 0, so the first frame shown is loading_2.
		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg) {
			imageIdx++;
			if(imageIdx == 5)
				imageIdx = 0;

			switch(imageIdx){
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
			// The handler re-posts itself every 100 ms until mShowGridView removes the pending
			// message.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
			
		}
	};
	
}
