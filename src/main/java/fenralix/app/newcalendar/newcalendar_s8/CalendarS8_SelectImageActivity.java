/*
 * Lets the user fill every photo slot of a calendar, page by page, from the phone gallery or a
 * linked SNS source, then hands the filled calendar to the editing screen. Photos appear in a
 * RecyclerView grid, grouped under date headers for the phone gallery. Before a pick takes the
 * first empty slot, it is checked for file type, pixel size, file size and the slot's recommended
 * resolution. Selections live in the shared static selectedThumbIds list and in
 * select_Image_status, a per-page list of slot flags; code here that adds or removes a single
 * photo updates both. A preview of rendered pages, or a strip of selected thumbnails, shows the
 * state according to UpDownStatus. mPageListTemplate must be set before the activity starts, and
 * the grid is filled only after a handler chain sees loading finish and the layout measured.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import static fenralix.app.data.PhotoImageContents.Contains;
import static fenralix.app.data.PhotoImageContents.Remove;
import static fenralix.app.data.PhotoImageContents.SNS;
import static fenralix.app.data.PhotoImageContents.getContains;
import static fenralix.app.data.PhotoImageContents.selectedThumbIds;
import static fenralix.app.photoprint.GalleryContents.galleryFiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenralix.app.R;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.SNSContents;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.general.LayoutInfo;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class CalendarS8_SelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {
	/**
	 * Source codes used for m_nFromSNS and SelThumb.Type. The nonzero ones are also indexes into
	 * the SNS vector, so SNS.elementAt(SNS_KAKAO) holds that source's files. Phone photos (0) are
	 * looked up in galleryFiles instead.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;
	
	/**
	 * Request codes for startActivityForResult, compared against requestCode in onActivityResult.
	 * The zoom viewer returns updated slot flags, and each login code switches the grid to that
	 * source once the login returns RESULT_OK.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
	
	/**
	 * Calendar being built, read from the "Calendar" extra. onCreate takes the page count and
	 * total photo count from it, and onNext fills its m_lstPhotoFiles and passes it on with
	 * mLayoutInfo.
	 */
	NewCalendarInfo mCurCalendar;
	LayoutInfo mLayoutInfo;
	
	LinearLayout layoutSNSBottom, layoutList, mSelPhotoList;
	ScrollView galleryList;
	
	GridView ImageGrid;
	
	RecyclerView mRecyclerView;
	/**
	 * Grid adapter over data. It is created on the first showGridView call and afterwards only
	 * told that data changed, so changing data's contents and calling showGridView is enough to
	 * redraw the grid.
	 */
	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
	/**
	 * Guards the RecyclerView scroll listener so repeated showGridView calls add it only once.
	 */
	private boolean mScrollListenerAdded = false;
	
	private OneFlingGallery mGallery;
	/**
	 * Preview adapter for mGallery. setGalleryAdapter creates it once and later only calls
	 * notifyDataSetChanged, which renders each visible page again from selectedThumbIds.
	 */
	CalendarPreviewPageAdapter mPagerAdapter;
	
	GalleryContents.GalleryDir m_curDir;
	/**
	 * m_nFromSNS is the source now listed (SNS_PHONE to SNS_INSTAGRAM). IMG_COUNT is the
	 * calendar's total slot count and caps selectedThumbIds. m_nSelectedDirId is the chosen phone
	 * folder id, with -1 meaning all photos.
	 */
	int m_nSelCntInCurFolder, IMG_COUNT, m_nSelectedDirId, m_nFromSNS = 0;	
	RelativeLayout layoutImage,btnUpDownPreview,layoutSubPhone,layoutNewLoading,layoutPreview;
	LinearLayout layoutLoading;
	LinearLayout layoutBottom;
	TextView txtDetailTitle;
	TextView txtPageTitle;
	
	/**
	 * Rows for the grid. Type 1 rows are date headers whose dataList holds the positions of their
	 * photo rows. Type 2 rows hold an index into galleryFiles or into the current source's
	 * SNSFiles. makeImageData rebuilds the whole list.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
	/**
	 * Index into m_lstSortType: 0 sorts phone photos by creation date newest first, 1 oldest
	 * first. SNS listings are built with 0 and do not sort.
	 */
	int m_nSortType = 0;
	String m_lstSortType[] = {"생성일 최신순", "생성일 오래된순"};
	/**
	 * Indexes of the files in the current listing, in display order. For the phone they point into
	 * galleryFiles, filtered by folder and reordered by makeImageData's sort; for SNS they are
	 * 0..n-1 into that source's SNSFiles. onSelect, selAllFiles and getPositionOfEntity read them
	 * by walk position.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();	
	/**
	 * True while the page preview is shown, false while the selected-photo strip in layoutBottom
	 * is shown. Refresh code checks it to choose between setGalleryAdapter and showSelInfo.
	 */
	boolean UpDownStatus = true;
	/**
	 * One template per calendar page, set by the caller before this activity starts. onCreate and
	 * the preview adapter read entries 0..previewPageCount-1, and each template's mListImageFrame
	 * size is that page's slot count.
	 */
	public static Vector<NewCalPageTemplate> mPageListTemplate;
	
	/**
	 * Recommended minimum pixel size for each slot, indexed [page][slot] like select_Image_status.
	 * It is computed once in onCreate and compared with a photo's width and height to decide IsLow
	 * or the LOW prompt.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();
	
	public ArrayList<ImageFile> 	arrImageFileList =new ArrayList<ImageFile>();
	
	/**
	 * After a photo goes into a slot this becomes that page, or the next page when the slot was
	 * the page's last free one, and the preview is moved there.
	 */
	private int m_nSelPage = 0;//0부터 count
	public int m_nCount = 0,previewPageCount=0,nFileCntInDir;
	/**
	 * Dlg_flag is set when onSelect shows a prompt. ALL_Apply is set when a dismissed
	 * PhotoCheckDlg reports ALL_Select, so the next step handles the rest without prompts. Allow
	 * records whether the last low-resolution prompt was accepted and is passed to selAllFiles.
	 */
	public boolean Dlg_flag = false, ALL_Apply = false, Allow=false;
	/**
	 * Position in m_arrFileIndexs of the file onSelect is checking; nested calls and dismiss
	 * listeners advance it and resume the walk from there.
	 */
	public int no = 0;
	/**
	 * False while a DownloadThumbnail task runs; photo taps in the grid are ignored until its
	 * onPostExecute sets it back.
	 */
	private boolean OnTouch = true;
	
	public boolean isFirst = true;
	public boolean isFolder = false;
	/**
	 * Set when a pinned header is clicked; the next long press on a photo row only clears it and
	 * returns.
	 */
	public boolean isHeaderClicked = false;

	/**
	 * Rows of the chosen date still to be visited by selectAllPhotoOfDay. It counts down to 0
	 * across the chain of SelectAllPhotoOfDayTask runs.
	 */
	private int m_nDayPhotoCount = 0;
	/**
	 * Lets onResume skip the reload that follows onCreate, since the handler chain started in
	 * onCreate already builds the gallery.
	 */
	private boolean mFirstLoad = true;
	/**
	 * Cap on Instagram photos to collect, raised to 100 past the current count each time the list
	 * is scrolled to its end.
	 */
	int limitCnt = 96;
	/**
	 * True while an InstagramDownloadTask is running, so readMoreInstagramImages starts no second
	 * one; onPostExecute clears it after a successful load.
	 */
	Boolean loadingFlag = false;
	String m_InstagramSession = "";
		
	/**
	 * Parallel Instagram lists kept across task runs: entry i of each belongs to the same photo,
	 * and InstagramDownloadTask.onPostExecute turns entry i into SNSFiles entry i.
	 */
	ArrayList<String> idList = new ArrayList<>();
	ArrayList<String> photoList = new ArrayList<>();
	ArrayList<String> photothumb_List = new ArrayList<>();
	ArrayList<String> photoDateList = new ArrayList<>();
	ArrayList<Integer> heightList = new ArrayList<>();
	ArrayList<Integer> widthList = new ArrayList<>();
	
	Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery); 
		
		// Both extras are read as serialized objects; mCurCalendar is used at once, so the
		// Calendar extra is required.
		mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");
		mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
		
		// previewPageCount and m_nCount start equal: the preview shows one entry per page, and
		// onNext builds one photo list per page.
		previewPageCount = m_nCount = mCurCalendar.m_nPageCnt;
		IMG_COUNT = mCurCalendar.m_nPhotoCnt;
	
		// For each page, one false flag and one minimum-size entry are made per image frame, so
		// select_Image_status and MinWidHet have the same shape as the templates.
		for(int i = 0;i < previewPageCount;i++){
			ArrayList<Boolean> selImageList = new ArrayList<Boolean>();
			ArrayList<MinWidthHeightInfo> arrWidthHeightInfo = new ArrayList<MinWidthHeightInfo>(); 
			
			NewCalPageTemplate pageTemplate = mPageListTemplate.get(i);
			
			for(int j = 0;j < pageTemplate.mListImageFrame.size();j++){
				
				selImageList.add(false);
				
				// Frame sizes are measured against the "15x10" value, except on page type 1, which
				// uses the product's own size string from getNewCalendarSize.
				String adj = "15x10";
				if(pageTemplate.mPageType == 1) adj = GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType);

				// getLimitWidthPX and getLimitHeightPX turn the frame's size on the preview page
				// into the smallest photo width and height accepted without a warning for that
				// slot; 150 is passed as their first argument.
				int minWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(), pageTemplate.getPreviewPageHeight(), adj, pageTemplate.mListImageFrame.get(j).width, pageTemplate.mListImageFrame.get(j).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
				int minHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(), pageTemplate.getPreviewPageHeight(), adj, pageTemplate.mListImageFrame.get(j).width, pageTemplate.mListImageFrame.get(j).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
				
				MinWidthHeightInfo widthInfo = new MinWidthHeightInfo();	
				widthInfo.MinWidth = minWidth;
				widthInfo.MinHeight = minHeight;
				arrWidthHeightInfo.add(widthInfo);
			}
			
			// 페이지별 사진 칸 선택 상태와 최소 권고 해상도
			select_Image_status.add(selImageList);
			MinWidHet.add(arrWidthHeightInfo);
		}
		
		txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);
		
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		
		layoutList = (LinearLayout)findViewById(R.id.layoutList);		
		layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
		layoutNewLoading = (RelativeLayout)findViewById(R.id.layoutNewLoading);
		
		layoutSNSBottom = (LinearLayout)findViewById(R.id.layoutSNSBottom);
		layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
		mSelPhotoList= (LinearLayout)findViewById(R.id.selPhotoList);
		galleryList = (ScrollView)findViewById(R.id.GalleryList);
		
		ImageGrid = (GridView)findViewById(R.id.ImageGrid);
		layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		layoutImage = (RelativeLayout)findViewById(R.id.layoutImage);
		layoutImage.setVisibility(View.GONE);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		findViewById(R.id.btnAllRemoveSelected).setOnClickListener(this);		
		findViewById(R.id.btnAllSelect).setOnClickListener(this);
		
		findViewById(R.id.txtSortType).setOnClickListener(this);		
		findViewById(R.id.btnSNSPhone).setOnClickListener(this);		
		findViewById(R.id.btnSNSKakao).setOnClickListener(this);
		findViewById(R.id.btnSNSGoogle).setOnClickListener(this);
		findViewById(R.id.btnSNSFacebook).setOnClickListener(this);
		findViewById(R.id.btnSNSInstagram).setOnClickListener(this);
			
		txtPageTitle = (TextView)findViewById(R.id.txtRightPageTitle);
		findViewById(R.id.txtLeftPageTitle).setVisibility(View.GONE);
		findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
		
		layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
		layoutBottom.setVisibility(View.GONE);
		
		layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
		layoutPreview.setVisibility(View.GONE);
		btnUpDownPreview = (RelativeLayout)findViewById(R.id.btnUpDownPreview);
		btnUpDownPreview.setVisibility(View.GONE);
		btnUpDownPreview.setOnClickListener(this);
		
		// For product types 25, 29, 30, 31 and 34 the preview area is set to 215 dp tall; other
		// types keep the layout's height.
		if (mCurCalendar.m_nProductType == 25 || mCurCalendar.m_nProductType == 29 || mCurCalendar.m_nProductType == 30 ||
			mCurCalendar.m_nProductType == 31 || mCurCalendar.m_nProductType == 34)
		{
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutPreview.getLayoutParams();
			param.height = GlobalFunction.dip2px(this, 215);
			layoutPreview.setLayoutParams(param);
		}
		
		mGallery= (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);
		// Fires when the preview moves to another page. The page title and m_nSelPage follow the
		// position, and the previous/next arrows are hidden on the first and last page.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();
				setChangeGallery(position);
				
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

				if(position == 0) findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				if(position == previewPageCount - 1) findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Called while data is still empty, so the grid adapter, layout manager and listeners
		// exist before any listing is built.
		showGridView();
		
		setGalleryAdapter();
		
		layoutSNSBottom.setVisibility(View.GONE);		
		layoutSubPhone.setVisibility(View.GONE);		
		layoutImage.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
		
		// Starts the load chain: mLoadPhotoHandler polls every 50 ms until loading reports done,
		// then mGetWidHandler waits for a measured layout, builds the folder list and hides the
		// loading view.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		
		// Starts the loading animation; mGetWidHandler stops it with removeMessages(0) once the
		// gallery is built.
		mloadingImageHandler.sendEmptyMessage(0);	
		// Offers to restore selections saved by saveSelectedPhotos. Saved entries whose photo is
		// not in galleryFiles or the SNS lists are skipped.
		getSelectedPhotos();
	}
	
	@Override
	public void onTrimMemory(int level) {
		// TRIM_MEMORY_UI_HIDDEN arrives when the app's UI leaves the screen. The current selection
		// is then saved unless the edit_auto_save_check preference is off; it defaults to on.
		if ( level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
		{
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
    		
 		   	if (pref.getBoolean("edit_auto_save_check",true))
 		   	{
 		   		saveSelectedPhotos();
 		   	}
		}
	}

	/**
	 * First link of the load chain: it re-posts itself every 50 ms until mLoadCount equals count,
	 * then hands over to mGetWidHandler.
	 */
	private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			if ( mLoadCount != count)
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			else 
				mGetWidHandler.sendEmptyMessage(0);
			return true;
		}
	});
	
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// layoutImage reports width 0 until it has been laid out, so building the gallery
			// waits in 50 ms steps for a measured width.
			if ( layoutImage.getWidth() <= 0 )
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			else
			{
				// reLoadGallery refreshes the gallery data, and GalleryList rebuilds the folder
				// rows and clicks the default one, which fills the grid; the loading animation and
				// view are then stopped.
				reLoadGallery();
				GalleryList();
				mloadingImageHandler.removeMessages(0);
				layoutLoading.setVisibility(View.GONE);
				
				gotoHelpActivity();
			}
			return true;
		}
		
		
	});
	
	// 적용 중 애니메이션 (12프레임 반복)
	private Handler mApplyingImageHandler = new Handler() {
		// Frame counter kept across runs. It is advanced before drawing, so the first frame after
		// creation is copying_02, and index 12 wraps to 0.
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {
			// If the animation view is absent the handler returns without re-posting, which ends
			// the loop.
			if ( findViewById(R.id.imgApplying) == null ) return;
			
			imageIdx++;
			if ( imageIdx == 12 ) imageIdx = 0;
			
			ImageView imgApplying = (ImageView)findViewById(R.id.imgApplying);
			switch ( imageIdx )
			{
				case 0: imgApplying.setImageResource(R.drawable.copying_01); break;
				case 1: imgApplying.setImageResource(R.drawable.copying_02); break;
				case 2: imgApplying.setImageResource(R.drawable.copying_03); break;
				case 3: imgApplying.setImageResource(R.drawable.copying_04); break;
				case 4: imgApplying.setImageResource(R.drawable.copying_05); break;
				case 5: imgApplying.setImageResource(R.drawable.copying_06); break;
				case 6: imgApplying.setImageResource(R.drawable.copying_07); break;
				case 7: imgApplying.setImageResource(R.drawable.copying_08); break;
				case 8: imgApplying.setImageResource(R.drawable.copying_09); break;
				case 9: imgApplying.setImageResource(R.drawable.copying_10); break;
				case 10: imgApplying.setImageResource(R.drawable.copying_11); break;
				case 11: imgApplying.setImageResource(R.drawable.copying_12); break;
				default: break;
			}
			// Loops every 100 ms until removeMessages(0), which DownloadThumbnail.onPostExecute
			// calls.
			mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	/**
	 * Stores selectedThumbIds under record key 4, the key getSelectedPhotos reads and
	 * deleteSelectedPhotos clears. The database adapter is opened and closed for each call.
	 */
	public void saveSelectedPhotos()
	{
		PhotoSelectedDbAdapter dbAdapter = new PhotoSelectedDbAdapter(this);
    	dbAdapter.open();
    	dbAdapter.UpdatePhotoSelectedInfo(selectedThumbIds, 4);
    	dbAdapter.close();
	}
	
	/**
	 * Removes the selection saved under key 4.
	 */
	public void deleteSelectedPhotos()
	{
		PhotoSelectedDbAdapter dbAdapter = new PhotoSelectedDbAdapter(this);
    	dbAdapter.open();
    	dbAdapter.DeletePhotoSelectedInfo(4);
    	dbAdapter.close();
	}
	
	/**
	 * Reads the saved selection and, if any exists, asks whether to restore it. On yes each saved
	 * photo is looked up again, checked for type and size, and placed in the first empty slot, so
	 * restored photos fill slots in saved order rather than in their earlier positions.
	 */
	public void getSelectedPhotos()
	{
		final PhotoSelectedDbAdapter dbAdapter = new PhotoSelectedDbAdapter(this);
    	dbAdapter.open();
    	final ArrayList<SelThumb> aryThumbs = dbAdapter.getPhotoIdList(4);
    	dbAdapter.close();
    	
    	// With no saved entries nothing is shown.
    	if ( aryThumbs.size() > 0 )
    	{
    		Confirm2Dlg dlg = new Confirm2Dlg(this, "사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.",
                    "예", "아니오");
            dlg.setOnDismissListener(new OnDismissListener() {
    			
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				Confirm2Dlg dlg = (Confirm2Dlg)dialog;
    				// mIsDirty on the dismissed Confirm2Dlg is the yes answer; any other dismissal
    				// leaves the selection as it is.
    				if ( dlg.mIsDirty ){	// 예
    					try
    					{
    						// Entries are restored in saved order until IMG_COUNT photos are
    						// selected.
    						for ( int i = 0 ; i < aryThumbs.size(); i++ )
        					{
        						SelThumb mSelThumb = aryThumbs.get(i);
        						
        						SelThumb selectedId = new SelThumb();
        						selectedId.Type = mSelThumb.Type;
        	        			
	        					GalleryFile galleryFile = null;
	        					SNSImageFile Image_File = null;
	        					// Phone entries are matched by thumbnail id against galleryFiles.
	        					// An entry with no match is skipped, which drops photos that were
	        					// moved or deleted.
	        					if ( mSelThumb.Type == SNS_PHONE )
	        					{
	        						for(int j=0; j<galleryFiles.size(); j++){
	        							if(galleryFiles.get(j).m_lThumbnailId == mSelThumb.ThumbIds.longValue())
	        							{
	        								galleryFile = galleryFiles.elementAt(j);
	        								selectedId.ThumbIds = galleryFile.m_lThumbnailId;
	        							}
	        						}
	        						
	        						if(galleryFile == null) continue;
	        					}
	        					else
	        					{
	        						// SNS entries are matched by thumbnail id within
	        						// SNS.elementAt(Type).SNSFiles. If that source's list is
	        						// empty, as it is before logging in, the entry is skipped.
	        						for(int j=0; j<SNS.elementAt(mSelThumb.Type).SNSFiles.size(); j++){
	        							if(SNS.elementAt(mSelThumb.Type).SNSFiles.get(j).m_lThumbnailId == mSelThumb.ThumbIds.longValue())
	        							{
	        								Image_File = SNS.elementAt(mSelThumb.Type).SNSFiles.elementAt(j);
	        								selectedId.ThumbIds = Image_File.m_lThumbnailId;
	        							}
	        						}
	        						if(Image_File == null) continue;
	        					}
	        					
	        					int fileWidth = 0;
	        		        	int fileHeight = 0;
	        		        	String photoPathStr = "";
	        		        	long photoSize = 0;
	        		        	
	        		        	// A phone file whose size is still 0x0 has its size read from the
	        		        	// file first, along with its photo date.
	        		        	if ( selectedId.Type == 0 )
	        		        	{
			        		        if ( galleryFile.m_nWidth==0 || galleryFile.m_nHeight==0 )
			        		        {
			        		        	galleryFile.setImageSizeFromFile();
			        		        	galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
			        		        }
	        		        		fileWidth = galleryFile.m_nWidth;
	        						fileHeight = galleryFile.m_nHeight;
	        						photoPathStr = galleryFile.m_strFileExtension;
	        						String imageUri = galleryFile.m_strFullPath;
	        						photoSize = galleryFile.m_lSize;
	        		        	}
	        		        	else
	        		        	{
	        		        		fileWidth = Image_File.m_nWidth;
	        						fileHeight = Image_File.m_nHeight;
	        						photoPathStr = Image_File.m_strFileExtension;
	        		        		String imageUri = Image_File.m_strOriginalUrl;
	        		        		// SNS photos have no known file size, so exactly 30 MB
	        		        		// (31457280 bytes) is used, which still passes the size limit
	        		        		// below.
	        		        		photoSize = 31457280L;	// 30 MB
	        		        	}
	        		        	
	        		        	// A negative dimension marks the size as unreadable; setting the
	        		        	// extension to UNKNOWN makes the type check below reject the
	        		        	// photo.
	        		        	if ( fileWidth<0||fileHeight<0)
	        						photoPathStr = "UNKNOWN";
	        		        	
	        		        	// Finds the first unset flag, scanning pages in order and slots in
	        		        	// order within each page. If every slot is set, the search leaves
	        		        	// page 0, slot 0.
	        		        	boolean gotEmptyPos = false;
	        		        	int selPageNo = 0, selImageNo = 0;
	        		        	for(int j=0; j<select_Image_status.size(); j++ ){
	        		        		gotEmptyPos = false;
	        		        		for(int k=0; k<select_Image_status.get(j).size(); k++){
	        		        			if(!select_Image_status.get(j).get(k)){
	        		        				selPageNo = j;
	        		        				selImageNo = k;
	        		        				gotEmptyPos = true;
	        		        				break;
	        		        			}
	        		        		}
	        		        		if(gotEmptyPos) break;
	        		        	}
	        		        	
	        		        	// 권고
	        					int MinWidth = MinWidHet.get(selPageNo).get(selImageNo).MinWidth;
	        					int MinHeight = MinWidHet.get(selPageNo).get(selImageNo).MinHeight;
	        					
	        					// 가로가 세로보다 크면 서로 바꾼다
	        					if(fileWidth > fileHeight){
	        						// After the swap fileWidth holds the shorter side. A 4000x3000
	        						// photo is compared as 3000x4000 against the slot's minimums.
	        						int tmp = fileWidth;
	        						fileWidth = fileHeight;
	        						fileHeight = tmp;
	        					}
	        					
	        					// Accepted types are jpg, jpeg, png, heic and heif in any case,
	        					// with both sides at most 13000 px and a size of at most 30 MB.
	        					// Other entries are skipped without a prompt.
	        					if ( (photoPathStr.toLowerCase().equals("jpg")||photoPathStr.toLowerCase().equals("jpeg")||
	        							photoPathStr.toLowerCase().equals("png")||photoPathStr.toLowerCase().equals("heic")||
	        						  photoPathStr.toLowerCase().equals("heif")) &&
	        							fileWidth <= 13000 && fileHeight <= 13000 && photoSize <= 31457280L )
	        					{
	        						if ( selectedId.Type == 0 )
		        						galleryFile.m_bSelected = true;
			        		        else
			        		        	Image_File.m_bSelected = true;
	        						selectedId.PageNo = selPageNo;
	        						selectedId.ImageNo = selImageNo;
	        						
	        						// A photo below the slot minimum is still restored; it is only
	        						// flagged IsLow for the preview.
	        						if(fileWidth < MinWidth || fileHeight < MinHeight){
	        							selectedId.IsLow = true;
	        						}
	        						
	        						// Both stores change together: the SelThumb records its page
	        						// and slot, and that slot's flag is set so the next search
	        						// moves past it.
	        						selectedThumbIds.add(selectedId);
	        						select_Image_status.get(selPageNo).set(selImageNo, true);
	        						
	        						//마지막 선택한 사진의 페이지로 넘기기
	        						boolean pageFilled = true;
	        						for(int k=0; k<select_Image_status.get(selPageNo).size(); k++){
	        							if(!(select_Image_status.get(selPageNo).get(k))){ //비어 있는 칸이 있으면
	        								pageFilled = false;
	        								break;
	        							}
	        						}
	        						// Example: on a two-slot page, filling slot 0 keeps the
	        						// preview on that page; filling slot 1 moves m_nSelPage to the
	        						// following page.
	        						if(!pageFilled) m_nSelPage = selPageNo;
	        						else m_nSelPage = selPageNo + 1;
	        						
	        						if(selectedThumbIds.size() == IMG_COUNT){
	        							break;
	        						}
	        					}
	        				}
    						
    						// After restoring, the preview is redrawn on m_nSelPage, or the strip
    						// of selected photos is refreshed when the preview is hidden.
    						if ( UpDownStatus == true)
        					{
        						setChangeGallery(m_nSelPage);
        				    	setGalleryAdapter();
        					} 
    						else 
    						{
    							showSelInfo();
    						}
    						
            				// Restarts the load chain and the loading animation so the grid is
            				// rebuilt after the restore.
            				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            				mloadingImageHandler.sendEmptyMessage(0);	
    					} catch ( Exception e ) {
    						e.printStackTrace();
    					}
    				}
    			}
    		});
            dlg.show();
    	}
	}
	
	/**
	 * Creates the grid adapter and its listeners on the first call and afterwards only tells the
	 * adapter that data changed. Callers change data, selectedThumbIds or header flags first, then
	 * call this to redraw.
	 */
	private void showGridView() {
	    if (mAdapter == null) {
	        mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
	            @Override
	            protected void addItemTypes() {
	                addItemType(1, R.layout.item_pinned_header);
	                addItemType(2, R.layout.item_data);
	            }

	            @Override
	            protected void convert(BaseViewHolder helper, final PinnedHeaderEntity<Integer> item) {
	                switch (helper.getItemViewType()) {
	                    case 1:	// header
	                        // Header rows show a filled check when checkAllSelected has marked
	                        // every photo of that date as selected.
	                        if (item.isAllSelect()) {
	                            helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
	                        } else {
	                            helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
	                        }

	                        helper.setText(R.id.txt_header, item.getPinnedHeaderName());
	                        break;
	                    case 2:	// images part
	                        // Photo rows resolve their index against the current source: a file
	                        // URI for phone photos, the small URL for SNS ones. The overlay shows
	                        // when selectedThumbIds holds a SelThumb with the same type and
	                        // thumbnail id.
	                        int fileIndex = item.getData();
	    	    			
	    	    			SelThumb selectedId = new SelThumb();
		        			selectedId.Type = m_nFromSNS;
		        			String URI=null;
	    	    			if ( m_nFromSNS == 0 )	// phone
	    	    			{
	    	    				GalleryFile galleryFile = galleryFiles.elementAt(fileIndex);
		    	    			selectedId.ThumbIds = galleryFile.m_lThumbnailId;
		    	    			URI = "file://" + galleryFile.m_strFullPath;
	    	    			} else {	// SNS	    	    				
	    	    				SNSImageFile image_file = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
	    	    				selectedId.ThumbIds = image_file.m_lThumbnailId;
	    	    				URI = image_file.m_strSmallUrl;
	    	    			}
		        			
		        			if ( getContains(selectedThumbIds, selectedId) >= 0 )
		        			{
		        				helper.setVisible(R.id.iv_close, true);
		        				helper.setVisible(R.id.iv_fill, true);
		        			} else {
		        				helper.setVisible(R.id.iv_close, false);
		        				helper.setVisible(R.id.iv_fill, false);
		        			}
		        			
		        			imageLoader.displayImage(URI, (ImageView) helper.getView(R.id.iv_animal), options, null);
	                        break;
	                }
	            }
	        };
	        // Three columns, vertical; header rows are pinned by the decoration added below.
	        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
	        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
	                super.onItemClick(adapter, view, position);
	                
	                // Type 1 is a date header and toggles the whole date; type 2 is a photo and
	                // toggles one selection.
	                int viewType = mAdapter.getItemViewType(position);
	    			 
	    			switch (viewType)
	    			{
		    			case 1:	// header
		    				clickHeader(position);
		    				break;
		    			case 2:
		    				PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
		    				int fileIndex = entity.getData();
		    				
		    				// Taps are ignored while a thumbnail download is running.
		    				if ( OnTouch == false) return;
		    				
		    				GalleryFile galleryFile = null;
		    				SNSImageFile Image_File = null;
		    				final SelThumb selectedId = new SelThumb();
		        			selectedId.Type = m_nFromSNS;
		        			
		        			if ( m_nFromSNS == 0 )
		        			{
		        				galleryFile = galleryFiles.elementAt(fileIndex);
		        				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
		        			} else {	// SNS
		        				Image_File = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
		        				selectedId.ThumbIds = Image_File.m_lThumbnailId;
		        			}
		        			
		        			int findxId = getContains(selectedThumbIds, selectedId);
		        			
		        			// Tapping a selected photo removes it, clears its slot flag, refreshes
		        			// its date header's check, and moves the preview to the page the photo
		        			// was on.
		        			if ( findxId >= 0 )
		        			{	// Unselect
		        				SelThumb selThumb = selectedThumbIds.get(findxId);
		        				if ( selThumb.Type == 0 )
		        					galleryFile.m_bSelected = false;
		        				else
		        					Image_File.m_bSelected = false;
		        				
		        				Remove(selectedThumbIds, selThumb);
		        				
		        				select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);
		        				
		        				checkAllSelected(data.get(position).headerIndex);
		        				
		        				showGridView();

		        				if ( UpDownStatus )
		        				{
		        					setChangeGallery(selThumb.PageNo);
		        			    	setGalleryAdapter();
		    					} 
		        				else 
		        				{
		    						showSelInfo();
		    					}
		        				break;
		        			}
		        			
		        			// When all IMG_COUNT slots are filled, a new photo is refused with an
		        			// alert.
		        			if ( selectedThumbIds.size() == IMG_COUNT )
		        			{
		        				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
		        				break;
		        			}
		        			
		        			String photoPathStr = "";
		        			int fileWidth = -1;
    		        		int fileHeight = -1;
    		        		long photoSize = 0;
    		        		
    		        		String imageUri = null;
    		        		if ( selectedId.Type == 0 )
    		        		{
    		        			if ( galleryFile.m_nWidth==0 || galleryFile.m_nHeight==0 )
        		        		{
        		        			galleryFile.setImageSizeFromFile();
        		        			galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
        		        		}
    		        			
    		        			fileWidth = galleryFile.m_nWidth;
        		        		fileHeight = galleryFile.m_nHeight;
        		        		photoPathStr = galleryFile.m_strFileExtension;
        		        		String fullPath = galleryFile.m_strFullPath;
        		        		imageUri = galleryFile.m_strFullPath;
        		        		photoSize = galleryFile.m_lSize;
    		        		} else {
    		        			fileWidth = Image_File.m_nWidth;
        		        		fileHeight = Image_File.m_nHeight;
        		        		photoPathStr = Image_File.m_strFileExtension;
        		        		// An SNS photo's small thumbnail is downloaded next to where its
        		        		// full file will be stored, with _.jpg appended to the path; photo
        		        		// taps stay blocked until that finishes.
        		        		String snsFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + Image_File.m_strName;
        		        		imageUri = Image_File.m_strOriginalUrl;
        		        		
        		        		DownloadThumbnail downThumbnailTask = new DownloadThumbnail
        		        				(Image_File.m_strSmallUrl, snsFilePath + "_.jpg");
        		        		downThumbnailTask.execute();
        		        		
        		        		photoSize = 31457280L;	// 30 MB
    		        		}
    		        		
    		        		if ( fileWidth<0||fileHeight<0)
    		        			photoPathStr = "UNKNOWN";
    		        		
    		        		// First free slot, found with the same page-then-slot scan as
    		        		// elsewhere; both the check dialog and the direct add below use it.
    		        		int selPageNo = 0, selImageNo = 0;
    		        		boolean existsEmpty_Page = false;
    		        		for(int j=0; j<select_Image_status.size(); j++ ){
    		        			for(int k=0; k<select_Image_status.get(j).size(); k++){
    		        				if(!select_Image_status.get(j).get(k)){
    		        					selPageNo = j;
    		        					selImageNo = k;
    		        					existsEmpty_Page = true;
    		        					break;
    		        				}
    		        			}
    		        			if(existsEmpty_Page) break;
    		        		}
    		        		
    		        		final int finalSelImageNo = selImageNo;
    		        		final int finalSelPageNo = selPageNo;
    		        		
    		        		// 권고
    		        		int minWidth = MinWidHet.get(finalSelPageNo).get(finalSelImageNo).MinWidth;
    		        		int minHeight = MinWidHet.get(finalSelPageNo).get(finalSelImageNo).MinHeight;
    		        		
    		        		// The dialog is given the slot's recommended size and the photo's
    		        		// size, but it is shown only if one of the checks below fails.
    		        		PhotoCheckDlg mPhotoCheckHelper = new PhotoCheckDlg(CalendarS8_SelectImageActivity.this);
    		        		if ( selectedId.Type == 0 )
    		        			mPhotoCheckHelper.mFromSNS = false;
    		        		else
    		        			mPhotoCheckHelper.mFromSNS = true;
    		        		
    		        		mPhotoCheckHelper.recommand_width = minWidth;
    		        		mPhotoCheckHelper.recommand_height = minHeight;
    		        		mPhotoCheckHelper.photo_width = fileWidth;
    		        		mPhotoCheckHelper.photo_height = fileHeight;
    		        		
    		        		final SelThumb finalSelThumbId = selectedId;
    		        		final GalleryFile finalGalleryFile = galleryFile;
    		        		final SNSImageFile finalImage_File = Image_File;
    		        		// Runs when the prompt closes. If mIsDirty is set, the photo takes the
    		        		// slot found before the prompt with IsLow true, whichever reason was
    		        		// shown; otherwise nothing changes.
    		        		mPhotoCheckHelper.setOnDismissListener(new OnDismissListener() {

    		        			@Override
    		        			public void onDismiss(DialogInterface dialog) {
    		        				PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
    		        				
    		        				if( dlg.mIsDirty ){
    		        					if ( finalSelThumbId.Type == 0 )
    		        						finalGalleryFile.m_bSelected = true;
    		        					else
    		        						finalImage_File.m_bSelected = true;
    		        					
    		        					finalSelThumbId.PageNo = finalSelPageNo;
    		        					finalSelThumbId.ImageNo = finalSelImageNo;
    		        					finalSelThumbId.IsLow = true;
    		        					selectedThumbIds.add(finalSelThumbId);
    		        					
    		        					select_Image_status.get(finalSelPageNo).set(finalSelImageNo, true);
    		        					
    		        					boolean selPageFilled = true;
    		        					for(int k=0; k<select_Image_status.get(finalSelPageNo).size(); k++){
    		        						if(!(select_Image_status.get(finalSelPageNo).get(k))){
    		        							selPageFilled = false;
    		        							break;
    		        						}
    		        					}
    		        					
    		        					if(!selPageFilled) m_nSelPage = finalSelPageNo;
    		        					else m_nSelPage = finalSelPageNo + 1;
    		        					
    		        					checkAllSelected(data.get(position).headerIndex);
    		        					
    		        					showGridView();
    		        					
    		        					if ( UpDownStatus )
    		        					{   								
    		        						setChangeGallery(m_nSelPage);
    		        						setGalleryAdapter();
    		        					} 
    		        					else 
    		        					{
    		        						showSelInfo();
    		        					}
    		        				}
    		        			}
    		        		});
    		        		
    		        		// Checks run in order, and the first failure shows a single-photo
    		        		// prompt with its reason code: PNG for a type outside jpg, jpeg, png,
    		        		// heic and heif; HIGH for a side over 13000 px; SIZE for more than 30
    		        		// MB; LOW for a size below the slot minimum.
    		        		if ( !photoPathStr.toLowerCase().equals("jpg")&&!photoPathStr.toLowerCase().equals("jpeg")&&
    		        				!photoPathStr.toLowerCase().equals("png")&&!photoPathStr.toLowerCase().equals("heic")&&
    		        				!photoPathStr.toLowerCase().equals("heif") )
    		        		{
    		        			mPhotoCheckHelper.mSelThumsArray.add(imageUri);
    		        			mPhotoCheckHelper.mSelReasons.add("PNG");
    		        			mPhotoCheckHelper.selectOneMode = true;
    		        			mPhotoCheckHelper.show();
    		        			break;
    		        		}
    		        		
    		        		if ( (fileWidth > 13000 || fileHeight > 13000) )
    		        		{
    		        			mPhotoCheckHelper.mSelThumsArray.add(imageUri);
    		        			mPhotoCheckHelper.mSelReasons.add("HIGH");
    		        			mPhotoCheckHelper.selectOneMode = true;
    		        			mPhotoCheckHelper.show();
    		        			break;
    		        		}
    		        		
    		        		if ( photoSize > 31457280L )
    		        		{
    		        			mPhotoCheckHelper.mSelThumsArray.add(imageUri);
    		        			mPhotoCheckHelper.mSelReasons.add("SIZE");
    		        			mPhotoCheckHelper.selectOneMode = true;
    		        			mPhotoCheckHelper.show();
    		        			break;
    		        		}
    		        		
    		        		if ( fileWidth < minWidth || fileHeight < minHeight)
    		        		{
    		        			mPhotoCheckHelper.mSelThumsArray.add(imageUri);
    		        			mPhotoCheckHelper.mSelReasons.add("LOW");
    		        			mPhotoCheckHelper.selectOneMode = true;
    		        			mPhotoCheckHelper.show();
    		        			break;
    		        		}
		        			
		        			// All checks passed, so the photo takes the slot with IsLow false and
		        			// no prompt.
		        			if ( selectedId.Type == 0 )
		        				galleryFile.m_bSelected = true;
		        	        else
		        	        	Image_File.m_bSelected = true;
		        			
		        			selectedId.PageNo = finalSelPageNo;
							selectedId.ImageNo = finalSelImageNo;
		        			selectedId.IsLow = false;
		        			selectedThumbIds.add(selectedId);
		        			
		        			select_Image_status.get(finalSelPageNo).set(finalSelImageNo, true);
		        			
		        			// Same rule as the restore path: the preview stays on a page that
		        			// still has a free slot and moves on once the page is full.
		        			boolean pageFilled = true;
		        			for(int k=0; k<select_Image_status.get(finalSelPageNo).size(); k++){
		        				if(!(select_Image_status.get(finalSelPageNo).get(k))){
		        					pageFilled = false;
		        					break;
		        				}
		        			}
		        			if(!pageFilled) m_nSelPage = finalSelPageNo;
		        			else m_nSelPage = finalSelPageNo + 1;
		        			   		        			
		        			checkAllSelected(data.get(position).headerIndex);
		        			
		        			showGridView();
		        			
		        			if ( UpDownStatus )
	        				{
	        					setChangeGallery(m_nSelPage);
	        			    	setGalleryAdapter();
	    					}
	        				else 
							{
	    						showSelInfo();
	    					}
		    				break;
	    			}
	            }

	            // A long press on a photo opens the zoom viewer with the listing, slot flags and
	            // minimum sizes; its result replaces select_Image_status in onActivityResult.
	            @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    int viewType = mAdapter.getItemViewType(position);
	    			 
	    			switch (viewType)
	    			{
	    				case 1:
	    					break;
	    				case 2:
		    				// A header click sets isHeaderClicked, and the next long press on a
		    				// photo only clears it.
		    				if (isHeaderClicked)
			                {
		    					isHeaderClicked = false;
		    					return;
			                }
		    				
		    				PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
		    				int fileIndex = entity.getData();
		    				
		    				// For phone listings, a file whose size is still 0x0 has it read from
		    				// the file before the viewer opens.
		    				if (m_nFromSNS == 0)
		    				{
		    					GalleryFile galleryFile = galleryFiles.elementAt(fileIndex);
		    					
		    					SelThumb selectedId = new SelThumb();
		    					selectedId.ThumbIds = galleryFile.m_lThumbnailId;
		    					
		    					if ( selectedId.Type == 0 )	// phone
		    					{
		    						if ( galleryFile.m_nWidth==0 || galleryFile.m_nHeight==0 )
		    						{
		    							galleryFile.setImageSizeFromFile();
		    							galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
		    						}
		    					}
		    				}
		    				
		    				Intent intent = new Intent(CalendarS8_SelectImageActivity.this, ImageZoomViewerActivity.class);
		        			intent.putExtra("FromSNS", m_nFromSNS);
		        			intent.putExtra("IMG_COUNT", IMG_COUNT);
		        			intent.putExtra("ImageList", m_arrFileIndexs);
		    				intent.putExtra("SelectStatus", select_Image_status);
		    				intent.putExtra("MinWidHet", MinWidHet);
		    				intent.putExtra("Sel", fileIndex);
		    				CalendarS8_SelectImageActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
		    				break;
	    			}
                }
				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter,View view, int position) {
				}
	        });
	        // Clicks on the pinned copy of a header arrive here rather than through the item
	        // listener; they toggle the same date as a header row click.
	        OnHeaderClickListener headerListener = new OnHeaderClickListener() {
	            @Override
	            public void onHeaderClick(View header, int position, int adapterPosition) {
	            	isHeaderClicked = true;	                
	            	clickHeader(adapterPosition);
	            }
	            
	            @Override
	            public void onHeaderLongClick(View header, int position, int adapterPosition) {
	            }
	        };
	        // Pins rows of item type 1, the date headers, at the top while scrolling.
	        mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
	                .setDividerId(R.drawable.divider)
	                .enableDivider(false)
	                .setHeaderClickListener(headerListener)
	                .create());
	        mRecyclerView.setAdapter(mAdapter);
	    } else {
	        mAdapter.notifyDataSetChanged();
	    }

		if (!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// canScrollVertically(1) is false at the bottom of the list. For Instagram with
				// more than 23 items listed, the stored session is read and up to 100 more photos
				// are requested.
				if (!recyclerView.canScrollVertically(1)) {
					if (m_nFromSNS == SNS_INSTAGRAM)
					{
						if (m_arrFileIndexs.size() > 23)
						{
							SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
							m_InstagramSession = prefs.getString("account_instagram_session", "");
							readMoreInstagramImages(m_arrFileIndexs.size());
						}
					}
				}
			}
		});
		}
	}
	
	private void readMoreInstagramImages(int imageCount)
	{
		// Example: with 40 photos listed limitCnt becomes 140, so the next task collects until
		// photoList holds 140 entries or the media or pages run out.
		limitCnt = imageCount + 100;
		// A running task is not restarted; only limitCnt is raised.
		if (!loadingFlag)
		{
			InstagramDownloadTask instagramDownloadTask = new InstagramDownloadTask();
			instagramDownloadTask.execute();
		}
	}
	
	/**
	 * @param sort_value_index : 정렬 기준 값 인덱스(최신순/오래된 순 ...)
	 */
	private void makeImageData(int sort_value_index)
	{	
		// Rebuilds data from m_arrFileIndexs for the current source, computes header flags as it
		// goes, then refreshes the grid and the preview or strip.
		data.clear();
		
		if ( m_nFromSNS == 0 )	// phone
		{
			//정렬
			if(sort_value_index == 0){
		    	// Sort 0 compares b to a on m_lCreateDate, newest first; sort 1 compares a to b,
		    	// oldest first. m_arrFileIndexs itself is reordered, so later walks by position
		    	// follow the displayed order.
		    	Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					 @Override
					 public int compare(Integer aInt, Integer bInt) {
						 return (galleryFiles.elementAt(bInt).m_lCreateDate
									.compareTo(galleryFiles.elementAt(aInt).m_lCreateDate));
					 }
				 });  
		    } else if (sort_value_index == 1){
		    	Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					 @Override
					 public int compare(Integer aInt, Integer bInt) {
						 return (galleryFiles.elementAt(aInt).m_lCreateDate
								.compareTo(galleryFiles.elementAt(bInt).m_lCreateDate));
					 }
				 });  
		    }
			// 날짜별 그룹핑
			PinnedHeaderEntity<Integer> entity = null;
			String strPhotoDate = "";
			String strTitle = "";
			// prevDate starts as "-1" so the first photo opens a header; after that, each change
			// of m_strCreateDate between consecutive photos opens another.
			String prevDate = "-1";
			int prevYear = 0;
			
			// Position in data of the header now collecting photos; -1 until the first header
			// exists.
			int headerIndex = -1;
			for ( int i = 0 ; i < m_arrFileIndexs.size() ; i++)
			{
				GalleryFile galleryFile = galleryFiles.elementAt(m_arrFileIndexs.get(i));
				strPhotoDate = galleryFile.m_strCreateDate;
				
				if ( !strPhotoDate.equals(prevDate))
				{
					strTitle = "";
					// Empty dates and 1970.1.1 get the no-date title.
					if ( !strPhotoDate.equals("")
						&& !strPhotoDate.equals("1970.1.1"))
					{
						// Dates are split on '.' and, if that gives fewer than three parts, on
						// '-'; three or more parts are read as year, month and day, and fewer get
						// the no-date title.
						String dates[] = strPhotoDate.split("\\.");
						if ( dates.length < 3 )
						{
							dates = strPhotoDate.split("-");
						} 
						
						if ( dates.length >= 3 )
						{
							int year = Integer.valueOf(dates[0]);
							int month = Integer.valueOf(dates[1]);
							int day = Integer.valueOf(dates[2]);
							
							String dayOfWeek = GlobalFunction.DayofDate(year, month, day);
							dayOfWeek += "요일";
							
							// The year appears only when it differs from the previous dated
							// header's year, so later headers within the same year show only
							// month, day and weekday.
							if ( prevYear == year )
							{
								strTitle = String.format("%d월 %d일 %s", month, day, dayOfWeek);
							} else {
								strTitle = String.format("%d년 %d월 %d일 %s", year, month, day, dayOfWeek);
							}
							prevYear = year;
						} else {
							strTitle = "촬영일 없음";
						}
					} else {
						strTitle = "촬영일 없음";
					}
					
					// Today's and yesterday's dates replace the computed title; they are compared
					// as strings with getTodayStr and getYesterdayStr.
					if ( strPhotoDate.equals(GlobalFunction.getTodayStr()) )
					{
						strTitle = "오늘";
					} else if ( strPhotoDate.equals(GlobalFunction.getYesterdayStr()) )
					{
						strTitle = "어제";
					}
					
					// The previous header is complete once a new date begins, so its all-selected
					// flag is computed now.
					if ( headerIndex != -1 )
					{
						checkAllSelected(headerIndex);
					}
					
					// Header rows carry 0 as data and type 1; photo rows carry the file index,
					// type 2 and the position of their header.
					entity = new PinnedHeaderEntity<>(Integer.valueOf(0), 1, strTitle);
					data.add(entity);
					headerIndex = data.size()-1;
					
					prevDate = strPhotoDate;
				}
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, strTitle, headerIndex));
				// m_nGridPosition remembers the photo's row so the selected-photo strip can find
				// its header later.
				galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size()-1;
				// The header's dataList collects the row positions of its photos; clickHeader
				// relies on these rows directly following the header.
				if ( strTitle != null )
					entity.dataList.add(data.size()-1);
			}
			// The last header is completed after the loop; with an empty listing no header exists
			// and nothing is checked.
			if ( headerIndex != -1 )
			{
				checkAllSelected(headerIndex);
			}
		} else {	// sns
			// SNS listings get no headers: one type 2 row per file, in m_arrFileIndexs order, with
			// an empty title.
			for ( int i = 0 ; i < m_arrFileIndexs.size() ; i++)
			{
				data.add(new PinnedHeaderEntity<>
						(m_arrFileIndexs.get(i), 2, ""));
			}
		}
		
		showGridView();
		
		// The preview or the strip is shown according to UpDownStatus, and the toggle button's
		// image is set to match.
		if(UpDownStatus){
			layoutPreview.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
			btnUpDownPreview.setVisibility(View.VISIBLE);
			setGalleryAdapter();
		}else{
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.VISIBLE);
			btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
			btnUpDownPreview.setVisibility(View.VISIBLE);
			showSelInfo();
		}
	}

	/**
	 * Rebuilds the folder chooser. Row 0 is all photos with tag -1, and rows 1..n are galleryDirs
	 * tagged with their m_nId. Clicking a row or its thumbnail lists that folder's files in the
	 * grid.
	 */
	private void GalleryList()
	{
		layoutList.removeAllViews();
		int galleryCount = GalleryContents.galleryDirs.size();
		LayoutInflater inf = LayoutInflater.from(this);
		for(int i=0;i<galleryCount+1;i++){
			View view = inf.inflate(R.layout.selgallery_item, null);
			
			int nDirId = -1;
			if(i==0){
				((TextView)view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
				((TextView)view.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size()+"장");
				nDirId = -1;
				// 썸네일
				if(GalleryContents.galleryDirs.size() > 0){
					// The all-photos row borrows the main thumbnail of the first folder.
					GalleryContents.GalleryDir dirSel = GalleryContents.galleryDirs.elementAt(0);
					try{
						// Exceptions and out-of-memory errors while loading a folder thumbnail are
						// caught, so the row is still added without its image.
						String uri = "file://" + GalleryContents.getGalleryFileByThumbId(dirSel.m_lMainThumbnailId).m_strFullPath;
						imageLoader.displayImage(uri, (ImageView)view.findViewById(R.id.imgGalleryPhoto), options, null);
					} catch (Exception e) {
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
				
			} else {
				GalleryContents.GalleryDir dirSel = GalleryContents.galleryDirs.elementAt(i-1);
				nDirId = dirSel.m_nId;
				
				((TextView)view.findViewById(R.id.txtGalleryName)).setText(dirSel.m_strName);
				((TextView)view.findViewById(R.id.txtTotalCount)).setText(dirSel.m_nFileCnt+"장");
				
				// 썸네일
				try{
					String uri = "file://" + GalleryContents.getGalleryFileByThumbId(dirSel.m_lMainThumbnailId).m_strFullPath;
					imageLoader.displayImage(uri, (ImageView)view.findViewById(R.id.imgGalleryPhoto), options, null);
				} catch(Exception e) {
				} catch (OutOfMemoryError e2) {
				 e2.printStackTrace();
					}
				}
			
			view.setTag(nDirId);
			 
			    //폴더선택
			view.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
					// The tag gives the folder id: -1 lists every file in galleryFiles, and any
					// other value lists only files whose m_nDirId matches.
					m_nSelectedDirId = (Integer) v.getTag();
					layoutSubPhone.setVisibility(View.GONE);					
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);						
					
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);	
					layoutSNSBottom.setVisibility(View.GONE);
					
					if (m_nSelectedDirId >= 0) {
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						// An id that no longer names a folder ends the click without changing the
						// listing.
						if (m_curDir == null) return;
						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					} else {
						txtDetailTitle.setText("모든 사진");
					}

					GalleryFile galleryFile;
					
					m_arrFileIndexs.clear();
					
					int totalCount = GalleryContents.galleryFiles.size();				
					for(int i=0;i<totalCount;i++){
						galleryFile = GalleryContents.galleryFiles.elementAt(i);
						
						if ( m_nSelectedDirId < 0 )
							m_arrFileIndexs.add(i);
						else
						{
							if(galleryFile.m_nDirId == m_nSelectedDirId)
							{
								m_arrFileIndexs.add(i);	
							}
						}
					}
					
					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					// Scrolls to the top before rebuilding, so the new listing starts at its first
					// row.
					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);
					}	
				});
			
			//사진 클릭
				  view.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
				  
				  // Same handling as the row click, for taps on the row's thumbnail.
				  view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_nSelectedDirId = (Integer) v.getTag();
							layoutSubPhone.setVisibility(View.GONE);					
							((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);						
							
							layoutImage.setVisibility(View.VISIBLE);
							findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);	
							layoutSNSBottom.setVisibility(View.GONE);
							
							if (m_nSelectedDirId >= 0) {
								m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
								if (m_curDir == null) return;
								m_nSelCntInCurFolder = 0;
								txtDetailTitle.setText(m_curDir.m_strName);
							} else {
								txtDetailTitle.setText("모든 사진");
							}
							
							GalleryFile galleryFile;
							m_arrFileIndexs.clear();
							
							int totalCount = GalleryContents.galleryFiles.size();
							for(int i=0;i<totalCount;i++){
								galleryFile = GalleryContents.galleryFiles.elementAt(i);
								
								if ( m_nSelectedDirId < 0 )
									m_arrFileIndexs.add(i);
								else{
									if( galleryFile.m_nDirId == m_nSelectedDirId)
										m_arrFileIndexs.add(i);
								}
							}
					
							isFolder = false;
							m_nFromSNS = SNS_PHONE;
							mRecyclerView.scrollToPosition(0);
							makeImageData(m_nSortType);
						}
					});
				
				// On the first build, or when all photos was the last choice, row 0 is clicked to
				// fill the grid. Otherwise the row for the previously chosen folder is clicked,
				// which keeps that folder listed after a reload; if no row has that id, none is
				// clicked.
				if((isFirst == true || m_nSelectedDirId < 0) && i == 0)
				{
					view.callOnClick();
					isFirst = false;
				} else {
					if ( nDirId == m_nSelectedDirId )
					{
						view.callOnClick();
					}
				}
				
				// The last row hides its splitter line.
				if ( i==galleryCount )
					view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
				
				layoutList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		
		}
	
	/**
	 * Selects page nPageNo in the preview and titles it: page 0 is the cover, the last page is the
	 * year calendar, and pages in between are titled by month.
	 */
	private void setChangeGallery(int nPageNo){
		if(mGallery!=null){
		m_nSelPage = nPageNo;
			mGallery.setSelection(nPageNo);			
			if ( nPageNo == 0 )
			{
				txtPageTitle.setText("커버");
			} else if ( nPageNo >= previewPageCount-1 )
			{
				txtPageTitle.setText("연달력");
			}
			else
			{
				// Formats that are "single", or whose edit-page string contains S, give one page
				// per month: month = (m_nStartMonth + nPageNo - 1) mod 12, with 0 read as 12.
				// Example: start 11, page 3 gives 13 mod 12 = 1.
				if(mCurCalendar.m_PageFormat.equals("single") || GlobalFunction.getCalendarEditPage(this, mCurCalendar.m_nProductType).contains("S"))
				{
					int nMonth = mCurCalendar.m_nStartMonth + nPageNo - 1;
					if ( nPageNo == m_nCount - 1 ) nMonth--;
					nMonth = nMonth % 12;
					if ( nMonth == 0 )
						nMonth = 12;
					txtPageTitle.setText(nMonth+"월");
				}else{
					// Otherwise two pages share a month: odd pages are fronts and the following
					// even pages are backs. Example: start 1, page 3 gives (3+1)/2 = 2, so month 2
					// front; page 4 gives 4/2 = 2, so month 2 back.
					int nMonth = (mCurCalendar.m_nStartMonth + (nPageNo % 2 == 1 ? ((nPageNo+1)/2) : (nPageNo / 2)) - 1) % 12;
					if ( nMonth == 0 )
						nMonth = 12;
					if(nPageNo % 2 == 1) txtPageTitle.setText(nMonth+"월 앞면");
					else txtPageTitle.setText(nMonth+"월 뒷면");
				}
				
			}
		}
	}
	
	private void setGalleryAdapter(){
		// The adapter is made once on first use; later calls redraw the pages from the current
		// selection.
		if(mPagerAdapter == null){
			mPagerAdapter = new CalendarPreviewPageAdapter(this,mCurCalendar);
			mGallery.setAdapter(mPagerAdapter);	
		}else{
			mPagerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Renders each calendar page as one bitmap: the page's design thumbnail with the photos placed
	 * in its slots, according to selectedThumbIds at the time the view is built.
	 */
	public class CalendarPreviewPageAdapter extends BaseAdapter{
		private Context context;		
		NewCalendarInfo mCalendar;
		private int MARGIN = 0;
		
		public CalendarPreviewPageAdapter(Context c, NewCalendarInfo calendar){
	           this.context = c;
	           this.mCalendar = calendar;

	           // MARGIN is 35 dp converted to pixels and pads each page on the left and right.
	           MARGIN = Utils.convertDipToPixels(c, 35);
		}
		  
		@Override
		public int getCount() {
			// One item per page, previewPageCount in all.
			return previewPageCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int nPos, View view, ViewGroup parent) {
			// A new ImageView is built on every call and the passed view is not reused, so each
			// call renders its page again.
			ImageView imageView = new ImageView(context);
			NewCalPageTemplate pageTemplate = mPageListTemplate.get(nPos);
			ArrayList<ImageFile> imageList = new ArrayList<ImageFile>();
			imageList.clear();
			
			ArrayList<SelThumb> listSelThumb = new ArrayList<SelThumb>();
			listSelThumb.clear();
			
			// listSelThumb gets one entry per image frame: the SelThumb placed at this page and
			// frame, or null for an empty frame.
			for(int i=0; i<pageTemplate.mListImageFrame.size(); i++ ){
				boolean foundSelThumb = false;
				
				for(int k=0; k<selectedThumbIds.size(); k++){
    				if(selectedThumbIds.get(k).PageNo == nPos && selectedThumbIds.get(k).ImageNo == i){
    					listSelThumb.add(selectedThumbIds.get(k));
    					foundSelThumb = true;
        				break;
    				}
    			}
				
				if(!foundSelThumb) listSelThumb.add(null);
			}
			
			// Each SelThumb becomes an ImageFile. Phone photos are added by local path, with
			// rotation and size read. SNS photos are added by their downloaded path under
			// PHOTO_FROM_SNS_DIR. Empty frames stay null.
			for(int i=0; i<listSelThumb.size(); i++){
				if(listSelThumb.get(i) == null)
					imageList.add(null);					
				else {
					SelThumb mSelThumb = listSelThumb.get(i);
					ImageFile imageFile = new ImageFile();
					imageFile.mIsLow = mSelThumb.IsLow;
					
					if ( mSelThumb.Type == 0 )	// Phone
					{
						GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(mSelThumb.ThumbIds);
						imageFile.setLocalPath(galleryFile.m_strFullPath);
						imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
						imageFile.m_bSNS = false;
						imageFile.setInitRotationAndImageSize();
					}
					else	// SNS
					{
						// SNS ThumbIds are used as an index into that source's SNSFiles; an index
						// past the list's end is skipped without adding anything to imageList.
						if ( SNS.elementAt(mSelThumb.Type).SNSFiles.size() <= mSelThumb.ThumbIds.intValue() )
							continue;
						
						SNSImageFile snsImageFile = SNS.elementAt(mSelThumb.Type).SNSFiles.elementAt(mSelThumb.ThumbIds.intValue());
						imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type]+snsImageFile.m_strName);
						imageFile.m_nThumbId = snsImageFile.m_lThumbnailId;
						imageFile.m_bSNS = true;
					}
					imageList.add(imageFile);
				}
			}
			
			//월 텍스트
			String strMDCaption = "1";
			String strCaltype = "";
			int isForm = 0;
			
			// The month caption follows the same rules as setChangeGallery's title: (start + nPos
			// - 1) mod 12 for single pages, paired pages otherwise, with 0 shown as 12.
			if(mCalendar.m_PageFormat.equals("single") || GlobalFunction.getCalendarEditPage(CalendarS8_SelectImageActivity.this, mCurCalendar.m_nProductType).contains("S"))
			{
				strMDCaption = "" + ((mCalendar.m_nStartMonth + nPos - 1) % 12);
				if (strMDCaption.equals("0")) strMDCaption = "12";
			}else{
				strMDCaption = "" + ((mCalendar.m_nStartMonth + (nPos % 2 == 1 ? ((nPos+1)/2) : (nPos / 2)) - 1) % 12);
				if (strMDCaption.equals("0")) strMDCaption = "12";
			}
			
			// Any positive m_nIsForm is passed on as true.
			if(mCalendar.m_nIsForm>0) isForm = 1;
			
			int cnt = mCalendar.m_Design.items.size();
			String str = "";		
			// Picks the design item whose caltype matches the page type: cover for type 1, the
			// two-digit month plus A for fronts (type 8, so month 2 gives 02A), plus B for backs
			// (type 9), and epilog for type 3. Its layout_xml name, with .xml replaced by
			// _thumb.jpg, names the background; no match leaves the name empty.
			for(int i = 0;i<cnt;i++){
				if(pageTemplate.mPageType == 1){//커버
					if(mCalendar.m_Design.items.get(i).caltype.equals("cover")){
						str = mCalendar.m_Design.items.get(i).layout_xml.replace(".xml", "_thumb.jpg");
						break;
					}
				}else if(pageTemplate.mPageType == 8){//앞면
					strCaltype = String.format("%02d", Integer.parseInt(strMDCaption))+"A";
					if(mCalendar.m_Design.items.get(i).caltype.equals(strCaltype)){
						str = mCalendar.m_Design.items.get(i).layout_xml.replace(".xml", "_thumb.jpg");
						break;
					}
				}else if(pageTemplate.mPageType == 9){//뒷면
					strCaltype = String.format("%02d", Integer.parseInt(strMDCaption))+"B";
					if(mCalendar.m_Design.items.get(i).caltype.equals(strCaltype)){
						str = mCalendar.m_Design.items.get(i).layout_xml.replace(".xml", "_thumb.jpg");
						break;
					}
				}else if(pageTemplate.mPageType == 3){
					if(mCalendar.m_Design.items.get(i).caltype.equals("epilog")){
						str = mCalendar.m_Design.items.get(i).layout_xml.replace(".xml", "_thumb.jpg");
						break;
					}
				}
				
			}
			
			Bitmap orignBitmap = GlobalFunction.getNewCalendars8PreviewBitmap(context, str, pageTemplate, imageList,mCalendar.m_nProductType,isForm>0);//preview사진 처리
			// The bitmap is set only when one was produced and not recycled; otherwise the page
			// stays empty.
			if ( orignBitmap != null && !orignBitmap.isRecycled() )
				imageView.setImageBitmap(orignBitmap);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setPadding(MARGIN, 0, MARGIN, 0);

			return imageView;
		}
	}
	

	@Override
	public void onClick(View view) {
		int nid = view.getId();
		switch (nid) {
		// Clears the whole selection: each selected file's m_bSelected, every slot flag, every
		// header's all-selected mark, the bulk-select flags and selectedThumbIds. The grid and
		// strip are then redrawn.
		case R.id.btnAllRemoveSelected:
			for ( SelThumb selThumb : selectedThumbIds )
			{
				if ( selThumb.Type == 0 )	// Phone Gallery
				{
					GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
					galleryFile.m_bSelected = false;
				}
				else	// SNS
				{
					// SNS ThumbIds are used as an index into that source's SNSFiles.
					SNSImageFile snsImageFile = SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
					snsImageFile.m_bSelected = false;
				}
			}
			
			for ( int i=0; i<select_Image_status.size(); i++)
			{
				for ( int j=0; j<select_Image_status.get(i).size(); j++ )
				{
					select_Image_status.get(i).set(j, false);
				}
			}
			
			for ( int i=0; i<data.size(); i++)
			{
				if ( data.get(i).isAllSelect() )
					data.get(i).setAllSelect(false);
			}
			
			ALL_Apply = false;
			Allow = false;
			selectedThumbIds.clear();
			
			showGridView();
			showSelInfo();
			break;
			
		case R.id.btnAllSelect:
			// Bulk select of the current listing; nothing happens once every slot is filled.
			if ( selectedThumbIds.size() >= IMG_COUNT ) break;
			
			//처리할 이미지 갯수 설정 (SNS 사진과 폰 사진의 개수 처리만 다름)
			if ( m_nFromSNS != 0 )	// SNS
				nFileCntInDir = SNS.elementAt(m_nFromSNS).Image_count;
			else {
				// nFileCntInDir is the number of files to walk: Image_count for an SNS source, all
				// gallery files, or the chosen folder's file count. onSelect stops at it.
				if ( m_nSelectedDirId < 0 )	// All Galleries
					nFileCntInDir = GalleryContents.galleryFiles.size();
				else	// Selected Gallery
					nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
			}
			
			// A first pass collects every not-yet-selected file that cannot be used, with reason
			// PNG for the type, SIZE for over 30 MB, or HIGH for a side over 13000 px. All of them
			// are reported in one dialog before onSelect(0) walks the listing.
			PhotoCheckDlg mPhotoCheckHelper = new PhotoCheckDlg(this);
			for(int i = 0;i < nFileCntInDir;i++){
				int 	nWidth = 0;
				int 	nHeight = 0;
				String 	strFileExt = "", strSrcPath = null;
				SelThumb mSelThumb = new SelThumb();
				long	lImageFileSize = 31457280L;
				
				if ( m_nFromSNS == 0 )
				{
					GalleryFile galleryFile = galleryFiles.elementAt(m_arrFileIndexs.get(i));
					mSelThumb.ThumbIds = galleryFile.m_lThumbnailId;
					mSelThumb.Type = 0;
					nWidth = galleryFile.m_nWidth;
					nHeight = galleryFile.m_nHeight;
					strFileExt = galleryFile.m_strFileExtension;
					strSrcPath = galleryFile.m_strFullPath;
					lImageFileSize = galleryFile.m_lSize;
				} else {
					SNSImageFile Image_File = SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
					mSelThumb.ThumbIds = Image_File.m_lThumbnailId;
					mSelThumb.Type = m_nFromSNS;
					nWidth = Image_File.m_nWidth;
					nHeight = Image_File.m_nHeight;
					strFileExt = Image_File.m_strFileExtension;
					strSrcPath = GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + Image_File.m_strName;
					
					// For SNS files the small thumbnail is downloaded during this pass, one task
					// per file.
					DownloadThumbnail downThumbnailTask = new DownloadThumbnail
							(Image_File.m_strSmallUrl, strSrcPath + "_.jpg");
					downThumbnailTask.execute();
					
					lImageFileSize = 31457280L;
				}
				
				if(mSelThumb.Type == 0) mPhotoCheckHelper.mFromSNS = false;
				else mPhotoCheckHelper.mFromSNS = true;
											
				// Files already selected are left out of the report.
				if(Contains(selectedThumbIds, mSelThumb) ){
					continue;
				}				
				
				if(!strFileExt.toLowerCase().equals("jpg")&&!strFileExt.toLowerCase().equals("jpeg")&&!strFileExt.toLowerCase().equals("png")&&!strFileExt.toLowerCase().equals("heic")&&
						!strFileExt.toLowerCase().equals("heif"))
				{
					mPhotoCheckHelper.mSelThumsArray.add(strSrcPath);
					mPhotoCheckHelper.mSelReasons.add("PNG");
				} else if ( nWidth <= 13000 && nHeight <= 13000 )
				{
					if(lImageFileSize > 31457280L){
						mPhotoCheckHelper.mSelThumsArray.add(strSrcPath);
						mPhotoCheckHelper.mSelReasons.add("SIZE");
					}
				} else {
					mPhotoCheckHelper.mSelThumsArray.add(strSrcPath);
					mPhotoCheckHelper.mSelReasons.add("HIGH");
				}
			}
			if(mPhotoCheckHelper.mSelThumsArray.size() > 0) mPhotoCheckHelper.show();
            // onSelect(0) starts the per-file walk at position 0. It runs right after the report
            // dialog is shown, since show() does not wait for the dialog to close.
            onSelect(0);
		break;
			
		case R.id.btnSNSFacebook:
			isFolder = false;	
			// Image_count 0 means the source has not been loaded, so its login activity is started
			// and onActivityResult lists the files on success. Otherwise the files are listed
			// directly in list order, with the sort choice hidden.
			if(SNS.elementAt(SNS_FACEBOOK).Image_count == 0){
				startActivityForResult(new Intent(CalendarS8_SelectImageActivity.this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
				overridePendingTransition(0, 0);
				break;
			}			
			m_nFromSNS = SNS_FACEBOOK;			
			txtDetailTitle.setText("페이스북");			
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);			
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);					
			layoutSNSBottom.setVisibility(View.GONE);
			
			m_arrFileIndexs.clear();
			
			for(int i=0; i<SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
				m_arrFileIndexs.add(i);
			}
			makeImageData(0);
		break;
			
		case R.id.btnSNSInstagram:
			isFolder = false;
			
			// Same flow as the Facebook button, for Instagram.
			if(SNS.elementAt(SNS_INSTAGRAM).Image_count == 0){
				startActivityForResult(new Intent(CalendarS8_SelectImageActivity.this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
				overridePendingTransition(0, 0);
				break;
			}
			m_nFromSNS = SNS_INSTAGRAM;	
			txtDetailTitle.setText("인스타그램");
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			
			layoutSubPhone.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
			layoutSNSBottom.setVisibility(View.GONE);
			
			m_arrFileIndexs.clear();
			
			for(int i=0; i<SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
				m_arrFileIndexs.add(i);
			}
			makeImageData(0);
			break;
			
		case R.id.btnSNSGoogle:
			isFolder = false;			
			// Same flow as the Facebook button, for Google Drive.
			if(SNS.elementAt(SNS_GOOGLE).Image_count == 0){
				startActivityForResult(new Intent(CalendarS8_SelectImageActivity.this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
				overridePendingTransition(0, 0);
				break;
			}			
			m_nFromSNS = SNS_GOOGLE;			
			txtDetailTitle.setText("구글드라이브");			
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);			
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);					
			layoutSNSBottom.setVisibility(View.GONE);
			
			m_arrFileIndexs.clear();
			
			for(int i=0; i<SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
				m_arrFileIndexs.add(i);
			}
			makeImageData(0);
		break;
			
		case R.id.btnSNSKakao:
			isFolder = false;
			// Same flow as the Facebook button, for Kakao.
			if(SNS.elementAt(SNS_KAKAO).Image_count == 0){
				startActivityForResult(new Intent(CalendarS8_SelectImageActivity.this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
				overridePendingTransition(0, 0);
				break;
			}
			m_nFromSNS = SNS_KAKAO;			
			txtDetailTitle.setText("카카오스토리");
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
			
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);
			
			layoutSNSBottom.setVisibility(View.GONE);
			m_arrFileIndexs.clear();
			
			for(int i=0; i<SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
				m_arrFileIndexs.add(i);
			}
			makeImageData(0);
		break;
			
		case R.id.btnSNSPhone:
		case R.id.txtDetailTitle:
			// Toggles the folder chooser. When it is open (isFolder), closing it returns to the
			// current source: the phone folder list is rebuilt, which re-clicks the chosen folder,
			// and SNS sources re-run their button handler. When it is closed, opening it shows the
			// chooser and SNS buttons and hides the grid and preview.
			if(isFolder){
				isFolder = false;
				
				if(m_nFromSNS == SNS_PHONE){
					GalleryList();	
				}else if(m_nFromSNS == SNS_KAKAO){
					onClick(findViewById(R.id.btnSNSKakao));
				}else if(m_nFromSNS == SNS_GOOGLE){
					onClick(findViewById(R.id.btnSNSGoogle));
				}else if(m_nFromSNS == SNS_FACEBOOK){
					onClick(findViewById(R.id.btnSNSFacebook));
				}else if(m_nFromSNS == SNS_INSTAGRAM){
					onClick(findViewById(R.id.btnSNSInstagram));
				}
			}else{
				layoutSubPhone.setVisibility(View.VISIBLE);
				txtDetailTitle.setText("모든 사진");
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
				btnUpDownPreview.setVisibility(View.GONE);
				layoutPreview.setVisibility(View.GONE);
				layoutImage.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.VISIBLE);	
				isFolder = true;
			}
			break;
		case R.id.txtSortType:
			// The chosen sort index is stored and the listing rebuilt with it; this control is
			// hidden while an SNS source is listed.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("정렬방식선택");
			builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 사용자 정렬 기준 저장 변수
					m_nSortType = which;
					makeImageData(m_nSortType);					
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
			break;
			
		case R.id.btnBack:
			onBackPressed();
		break;
			
		case R.id.btnNext:
			// With fewer photos than slots the user must confirm before moving on; unfilled slots
			// reach the editor as null entries.
			if(selectedThumbIds.size() != IMG_COUNT){
				Confirm2Dlg	dlg = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?",
		                "예", "아니오");
		        dlg.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Confirm2Dlg dlg = (Confirm2Dlg)dialog;
						if ( dlg.mIsDirty ){	// 예
							onNext();
						}
					}
				});
		        dlg.show();
				return;
			}
			onNext();
		break;
		
		case R.id.btnGoPrevPage:
			// The page arrows move only within 0..previewPageCount-1.
			if(m_nSelPage > 0){
				m_nSelPage--;
				setChangeGallery(m_nSelPage);
			}
			break;
			
		case R.id.btnGoNextPage:
			if(m_nSelPage < previewPageCount - 1){
				m_nSelPage++;
				setChangeGallery(m_nSelPage);
			}
			break;

		case R.id.btnUpDownPreview:
			// Switches between the page preview and the selected-photo strip, refreshing whichever
			// becomes visible.
			if( UpDownStatus ){
				layoutPreview.setVisibility(View.GONE);
				layoutBottom.setVisibility(View.VISIBLE);
				btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
				UpDownStatus = false;
				showSelInfo();
			}else{
				layoutPreview.setVisibility(View.VISIBLE);
				layoutBottom.setVisibility(View.GONE);
				btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
				UpDownStatus = true;
				setGalleryAdapter();
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Updates the selected-count text and the strip of selected photos, then scrolls the strip
	 * toward its end.
	 */
	private void showSelInfo(){
		final HorizontalListView listview = (HorizontalListView)findViewById(R.id.selPhotoListView);		
		
		// Does nothing if the count view is absent from the layout.
		if ( findViewById(R.id.txtSelInfo) != null && selectedThumbIds != null )
		{
			((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>"+selectedThumbIds.size()+"</font>장 / <font color='#ffffff'>"+IMG_COUNT+"</font>장"));
			
			// The strip adapter and its tap handler are created once; later calls only notify it.
			if(mSelectedPhotoAdapter==null){
				// Tapping a photo in the strip removes it and frees its slot. For phone photos the
				// header state is refreshed through m_nGridPosition, while the grid still shows
				// that photo there.
				View.OnClickListener selectedClicked = new View.OnClickListener() {
					public void onClick(View v) {
						final SelThumb mSlected = (SelThumb)v.getTag();

						Remove(selectedThumbIds, mSlected);
						
						// Clearing the slot flag lets the next selection reuse this page and slot.
						select_Image_status.get(mSlected.PageNo).set(mSlected.ImageNo, false);
						
						if ( mSlected.Type == 0 )
						{
							GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(mSlected.ThumbIds);
							galleryFile.m_bSelected = false;
							int nPos = galleryFile.m_nGridPosition;
							// The header is refreshed only when the phone listing is shown and the
							// remembered row still holds this very file, since m_nGridPosition
							// keeps its old value after another listing is built.
							if ( m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
									&& galleryFiles.elementAt(data.get(nPos).getData()) == galleryFile )
								checkAllSelected(data.get(nPos).headerIndex);
						}
						else
						{
							SNSImageFile snsImageFile = SNS.elementAt(mSlected.Type).SNSFiles.get(mSlected.ThumbIds.intValue());
							snsImageFile.m_bSelected = false;
						}
						
						showGridView();
						
						showSelInfo();
						
					} 
				};
				mSelectedPhotoAdapter = new SelectedPhotoAdapter(CalendarS8_SelectImageActivity.this, selectedClicked, options, imageLoader);
				listview.setAdapter(mSelectedPhotoAdapter);
				
			}
			mSelectedPhotoAdapter.notifyDataSetChanged();
						
			Handler mScrollHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					
					// Example: with 5 photos selected the strip scrolls to 5 × 80 dp; the scroll
					// runs 300 ms after this call.
					int nIconWidth = Utils.convertDipToPixels(CalendarS8_SelectImageActivity.this, 80);
					
					listview.scrollTo((nIconWidth)*selectedThumbIds.size());
									
					return true;
				}
			});
			mScrollHandler.sendEmptyMessageDelayed(0, 300);
			
		}
	}
	
	/**
	 * Selects the rest of the listing without prompts, starting at position no, until the listing
	 * ends or IMG_COUNT photos are selected. Files failing the type, pixel or size limits are
	 * passed over; low-resolution files are taken only when allowLowResolution is true, and are
	 * then flagged IsLow.
	 */
	private void selAllFiles(boolean allowLowResolution){
		
		int nFileCount;
		if ( m_nFromSNS != 0 )	// SNS
			nFileCount = SNS.elementAt(m_nFromSNS).Image_count;
		else {
			if ( m_nSelectedDirId < 0 )	// All Galleries
				nFileCount = GalleryContents.galleryFiles.size();
			else	// Selected Gallery
				nFileCount = GalleryContents.getFileCntInDir(m_nSelectedDirId);
		}
		
		for(int i = no;i < nFileCount && selectedThumbIds.size() < IMG_COUNT;i++){
			
			int 	nWidth = 0;
			int 	nHeight = 0;
			String 	strFileExt = "";
			SelThumb mSelThumb = new SelThumb();
			GalleryFile m_galleryFile = null;
			SNSImageFile m_Image_File = null;
			long lImageFileSize = 31457280L;
			
			if ( m_nFromSNS == 0 )
			{
				// Phone files are reached through m_arrFileIndexs, so the walk follows the
				// displayed order; SNS files are read by position directly.
				m_galleryFile = galleryFiles.elementAt(m_arrFileIndexs.get(i));
				if ( m_galleryFile.m_nWidth==0 || m_galleryFile.m_nHeight==0 )
				{
					m_galleryFile.setImageSizeFromFile();
					m_galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(m_galleryFile.m_strFullPath);
				}
				nWidth = m_galleryFile.m_nWidth;
				nHeight = m_galleryFile.m_nHeight;
				
				mSelThumb.Type = 0;
				mSelThumb.ThumbIds = m_galleryFile.m_lThumbnailId;
				strFileExt = m_galleryFile.m_strFileExtension;
				lImageFileSize = m_galleryFile.m_lSize;
			} else {
				m_Image_File = SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
				nWidth = m_Image_File.m_nWidth;
				nHeight = m_Image_File.m_nHeight;
				
				mSelThumb.Type = m_nFromSNS;
				mSelThumb.ThumbIds = m_Image_File.m_lThumbnailId;
				strFileExt = m_Image_File.m_strFileExtension;
				lImageFileSize = 31457280L;
			}
			
			int selPageNo = 0, selImageNo = 0;
			boolean existsEmpty_Page = false;
			for(int j=0; j<select_Image_status.size(); j++ ){
        		for(int k=0; k<select_Image_status.get(j).size(); k++){
        			if(!select_Image_status.get(j).get(k)){
        				selPageNo = j;
        				selImageNo = k;
        				existsEmpty_Page = true;
        				break;
        			}
        		}
        		if(existsEmpty_Page) break;
        	}
							
			// 권고 추출
			int minWidth = MinWidHet.get(selPageNo).get(selImageNo).MinWidth;
			int minHeight = MinWidHet.get(selPageNo).get(selImageNo).MinHeight;
			
			// 추가여부 확인 && 제외 대상 검증 후 진행
			if(!Contains(selectedThumbIds, mSelThumb)
					&& (strFileExt.toLowerCase().equals("jpg")||strFileExt.toLowerCase().equals("jpeg")||strFileExt.toLowerCase().equals("png")||strFileExt.toLowerCase().equals("heic")||
						strFileExt.toLowerCase().equals("heif")) && nWidth <= 13000 && nHeight <= 13000
					&& lImageFileSize <= 31457280L
					&& (allowLowResolution || (nWidth >= minWidth && nHeight >= minHeight)))
			{
				// An accepted file takes the first free slot found above.
				if(m_nFromSNS == 0) m_galleryFile.m_bSelected = true;
				else m_Image_File.m_bSelected = true;
				
				mSelThumb.PageNo = selPageNo;
				mSelThumb.ImageNo = selImageNo;
				if ( nWidth < minWidth || nHeight < minHeight )
					mSelThumb.IsLow = true;
				
				selectedThumbIds.add(mSelThumb);
				
				select_Image_status.get(selPageNo).set(selImageNo, true);
				
				// With the preview shown, it moves to each page as a slot there is filled.
				m_nSelPage = selPageNo;
				if ( UpDownStatus == true)
				{
					setChangeGallery(selPageNo);
				}
			}
        		        	
			// The header for position i is recomputed after every file, whether it was selected or
			// not.
			checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled login leaves the current listing as it
		// is.
		if ( resultCode == RESULT_OK )
		{
			if ( requestCode == RESULT_CODE_FOR_IMAGE_ZOOM )
			{
				// The zoom viewer returns the whole slot-flag grid, which replaces the local one;
				// the grid and preview are then redrawn.
				select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");
				
				showGridView();
			    
				if ( UpDownStatus == true)
				{
					setGalleryAdapter();
			    }
				else
				{
					showSelInfo();
				}
				
			} else if ( requestCode == RESULT_CODE_FOR_SNS_KAKAO ) {
				// After a successful Kakao login, all of that source's files are listed, as the
				// Kakao button does once the source is loaded.
				m_nFromSNS = SNS_KAKAO;
				
				txtDetailTitle.setText("카카오스토리");	
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);				
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for ( int i = 0 ; i < SNS.elementAt(m_nFromSNS).SNSFiles.size() ; i++ )
				{
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}else if ( requestCode == RESULT_CODE_FOR_SNS_GOOGLE ) {
				// Same as the Kakao case, for Google Drive.
				m_nFromSNS = SNS_GOOGLE;
				
				txtDetailTitle.setText("구글드라이브");	
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				
				layoutSubPhone.setVisibility(View.GONE);				
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutSNSBottom.setVisibility(View.GONE);
				
				m_arrFileIndexs.clear();
				for ( int i = 0 ; i < SNS.elementAt(m_nFromSNS).SNSFiles.size() ; i++ )
				{
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK ) {
				// Same as the Kakao case, for Facebook.
				m_nFromSNS = SNS_FACEBOOK;
				
				txtDetailTitle.setText("페이스북");	
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				
				layoutSubPhone.setVisibility(View.GONE);				
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for ( int i = 0 ; i < SNS.elementAt(m_nFromSNS).SNSFiles.size() ; i++ )
				{
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
        	}else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM ) {
        		// Same as the Kakao case, for Instagram.
        		m_nFromSNS = SNS_INSTAGRAM;
				
				txtDetailTitle.setText("인스타그램");	
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				
				layoutSubPhone.setVisibility(View.GONE);				
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				
				layoutSNSBottom.setVisibility(View.GONE);
				
				m_arrFileIndexs.clear();
				
				for ( int i = 0 ; i < SNS.elementAt(m_nFromSNS).SNSFiles.size() ; i++ )
				{
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
		}
	}
	
	/**
	 * Builds the calendar's per-page photo lists and opens the editing activity, closing this one.
	 */
	void onNext(){
		ArrayList<String> mSelThumsArray = new ArrayList<String>();
		ArrayList<String> mFilePathArray = new ArrayList<String>();
		
		// 아직 내려받지 않은 SNS 사진 목록
		for(int j = 0;j < selectedThumbIds.size();j++){
			// SNS photos whose full file is not yet on disk are listed by original URL and target
			// path; the editor receives both lists as Url_List and File_Path.
			SelThumb mSelThumb = selectedThumbIds.get(j);
			
			if ( mSelThumb.Type != 0 )	// SNS
			{
				SNSImageFile snsImageFile = SNS.elementAt(mSelThumb.Type).SNSFiles.elementAt(mSelThumb.ThumbIds.intValue());
				
				File snsFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + snsImageFile.m_strName);
				if ( !FileManager.isFileExist(snsFile) )
				{
					mSelThumsArray.add(snsImageFile.m_strOriginalUrl);
					mFilePathArray.add(GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + snsImageFile.m_strName);
				}
			}		
		}
		
		// m_lstPhotoFiles gets one list per page, m_nCount pages in all, each with one entry per
		// slot in slot order.
		mCurCalendar.m_lstPhotoFiles.clear();
		for(int j = 0;j < m_nCount;j++){
			
			ArrayList<NewCalendarFile> SelPageList = new ArrayList<NewCalendarFile>();
			SelPageList.clear();
			
			for(int i = 0;i < select_Image_status.get(j).size();i++){
				NewCalendarFile mSelImg = new NewCalendarFile();
				
				//선택되지 않은 사진셀의 경우 Null로 삽입하여 크기를 맞춘다
				if( !select_Image_status.get(j).get(i) ){
					SelPageList.add(null);
				}else{
					// A set flag is matched to the SelThumb holding that page and slot; if none
					// matches, nothing is added for that slot.
					for(int k = 0;k < selectedThumbIds.size();k++){
						SelThumb selThumb = selectedThumbIds.get(k);
						if(selThumb.PageNo == j && selThumb.ImageNo == i){
							
							if ( selThumb.Type == 0 )	// Phone Gallery
							{
								GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
								
								mSelImg.m_nThumbId = galleryFile.m_lThumbnailId;
								mSelImg.m_strFilePath = galleryFile.m_strFullPath;
								
								// Phone photos carry their EXIF rotation and pixel size, with the
								// size read from the file first if it is still 0x0.
								mSelImg.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);
								if ( galleryFile.m_nWidth==0 || galleryFile.m_nHeight==0 )
								{
									galleryFile.setImageSizeFromFile();
									galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
								}
								mSelImg.m_Width = galleryFile.m_nWidth;
								mSelImg.m_Height = galleryFile.m_nHeight;
							}
							else	// SNS
							{
								SNSImageFile snsImageFile = SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());
								
								mSelImg.m_nThumbId = snsImageFile.m_lThumbnailId;
								
								// SNS photos point at their path under PHOTO_FROM_SNS_DIR, which
								// may not exist yet; such photos are in the Url_List sent along.
								mSelImg.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;
								
								mSelImg.m_nRotation = Utils.GetExifOrientation(mSelImg.m_strFilePath);
								mSelImg.m_Width = snsImageFile.m_nWidth;
								mSelImg.m_Height = snsImageFile.m_nHeight;
							}
							
							SelPageList.add(mSelImg);
							break;
						}
					}
				}
			}
			
			mCurCalendar.m_lstPhotoFiles.add(SelPageList);
		}
		
		Intent intent = null;
		// Portrait products open CalendarS8_MakeProductActivity; any other direction opens the
		// landscape variant.
		if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait"))
		{
			intent = new 
					Intent(this, CalendarS8_MakeProductActivity.class);
		}else{
			intent = new 
					Intent(this, CalendarS8_MakeProductLandscapeActivity.class);
		}
		intent.putExtra("Calendar", mCurCalendar);
		intent.putExtra("Layout", mLayoutInfo);
		intent.putExtra("Url_List", mSelThumsArray);
		intent.putExtra("File_Path", mFilePathArray);
		
		startActivity(intent);
		finish();
		overridePendingTransition(0, 1);
	}
	
	/**
	 * Checks the file at position no of the listing and selects it if usable, then calls itself
	 * for the next position. It pauses only for a low-resolution photo, showing a PhotoCheckDlg
	 * whose dismiss listener resumes the walk. It ends at nFileCntInDir or when IMG_COUNT photos
	 * are selected, then redraws and hides the loading view.
	 */
	void onSelect(int no){
		
		// The loading view and animation are started only by the first call of a walk.
		if ( no == 0 )
		{
			if ( findViewById(R.id.layoutLoading) != null )
			{
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			mloadingImageHandler.sendEmptyMessage(0);
		}
		
    	PhotoCheckDlg mPhotoCheckHelper = new PhotoCheckDlg(this);
    	// Stores the position in the field so dismiss listeners and nested calls continue from it.
    	this.no = no;
    
        // Finished: nothing is left to check, or every slot is filled.
        if ( no >= nFileCntInDir || selectedThumbIds.size() >= IMG_COUNT )
        {
        	showGridView();

			if ( UpDownStatus == true)
			{
				setGalleryAdapter();
			} else {
				showSelInfo();
			}
			
			if ( findViewById(R.id.layoutLoading) != null )
			{
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
        	return;
        }
     
		// A previous prompt reported ALL_Select, so the rest is handled in one pass by selAllFiles
		// using the last prompt's answer; the walk then ends and ALL_Apply is cleared.
		if(ALL_Apply){
			
			selAllFiles(Allow);

			showGridView();

			if ( UpDownStatus == true)
			{
				setGalleryAdapter();
			} else {
				showSelInfo();
			}
			
			if ( findViewById(R.id.layoutLoading) != null )
			{
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			
			ALL_Apply = false;
			return;
			
		}else{
			
			SelThumb selectedId = new SelThumb();
			GalleryFile galleryFile = null;
			SNSImageFile Image_File = null;
			
			int fileWidth;
			int fileHeight;
			String photoPathStr;
			String imageUri;
			long photoSize;
			
			// Phone positions go through m_arrFileIndexs. SNS positions index SNSFiles directly,
			// and imageUri is the local target path.
			if ( m_nFromSNS == 0 )
			{
				galleryFile = galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
				selectedId.Type = 0;
				
				if ( galleryFile.m_nWidth==0 || galleryFile.m_nHeight==0 )
				{
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}
				fileWidth = galleryFile.m_nWidth;
				fileHeight = galleryFile.m_nHeight;
    			photoPathStr = galleryFile.m_strFileExtension;
				imageUri = galleryFile.m_strFullPath;
				photoSize = galleryFile.m_lSize;
			} else {
				Image_File = SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
				selectedId.ThumbIds = Image_File.m_lThumbnailId;
				selectedId.Type = m_nFromSNS;
				
				fileWidth = Image_File.m_nWidth;
				fileHeight = Image_File.m_nHeight;
    			photoPathStr = Image_File.m_strFileExtension;
				imageUri = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + Image_File.m_strName;
				photoSize = 31457280L;
			}
			
			if(selectedId.Type == 0) mPhotoCheckHelper.mFromSNS = false;
			else mPhotoCheckHelper.mFromSNS = true;
			
        	final SelThumb finalSelThumbId = selectedId;
        	
        	int nPageNo = 0, nImageNo = 0;
        	boolean existsEmpty_Page = false;
        	for(int i=0; i<select_Image_status.size(); i++ ){
        		for(int j=0; j<select_Image_status.get(i).size(); j++){
        			if(!select_Image_status.get(i).get(j)){
        				nPageNo = i;
        				nImageNo = j;
        				existsEmpty_Page = true;
        				break;
        			}
        		}
        		if(existsEmpty_Page) break;
        	}
        	final int finalPageNo = nPageNo;
        	final int finalImageNo = nImageNo;
        	
        	// 권고
        	int MinWidth = MinWidHet.get(finalPageNo).get(finalImageNo).MinWidth;
        	// The minimums come from the first free slot, which the photo will take if accepted.
        	int MinHeight = MinWidHet.get(finalPageNo).get(finalImageNo).MinHeight;
        	
        	// Files already selected are skipped and keep their slot.
        	boolean isAleadyContain = Contains(selectedThumbIds, finalSelThumbId);
        	
        	if ( !isAleadyContain )
			{
				// Unusable files are skipped without a prompt here, since btnAllSelect reported
				// them before the walk started.
				if ( (!photoPathStr.toLowerCase().equals("jpg")&&!photoPathStr.toLowerCase().equals("jpeg")&&!photoPathStr.toLowerCase().equals("png")&&!photoPathStr.toLowerCase().equals("heic")&&!photoPathStr.toLowerCase().equals("heif"))
						|| fileWidth > 13000 || fileHeight > 13000 || photoSize > 31457280L )
				{
					// 사용할 수 없는 사진은 건너뛴다
					checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
					
					this.no++;
					
					// Continues the walk directly, or finishes by redrawing and hiding the loading
					// view.
					if ( this.no < nFileCntInDir && selectedThumbIds.size() < IMG_COUNT )
					{
						onSelect(this.no);
					} else {
						showGridView();

						if ( UpDownStatus == true)
						{
							setGalleryAdapter();
						} else {
							showSelInfo();
						}
						
						if ( findViewById(R.id.layoutLoading) != null )
						{
							findViewById(R.id.layoutLoading).setVisibility(View.GONE);
						}
						mloadingImageHandler.removeMessages(0);
					}
					return;
				}
				else if ( fileWidth >= MinWidth && fileHeight >= MinHeight )
				{//추가
					// The photo meets the slot minimum, so it is selected with IsLow false and the
					// preview moves to its page.
					if ( selectedId.Type == 0 )
						galleryFile.m_bSelected = true;
					else
						Image_File.m_bSelected = true;
					
					selectedId.PageNo = finalPageNo;
					selectedId.ImageNo = finalImageNo;
					selectedId.IsLow =false;
					selectedThumbIds.add(selectedId);
					
					select_Image_status.get(finalPageNo).set(finalImageNo, true);
					
					m_nSelPage = finalPageNo;
					setChangeGallery(finalPageNo);
					
					checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
					
				    this.no++;
				    
				    if ( this.no < nFileCntInDir && selectedThumbIds.size() < IMG_COUNT )
					{
						onSelect(this.no);
					} else {
						showGridView();

						if ( UpDownStatus == true)
						{
							setGalleryAdapter();
						} else {
							showSelInfo();
						}
						
						if ( findViewById(R.id.layoutLoading) != null )
						{
							findViewById(R.id.layoutLoading).setVisibility(View.GONE);
						}
						mloadingImageHandler.removeMessages(0);
					}
				    return;
				}
				else
				{// 권고 해상도보다 낮은 사진
					// Below the minimum: m_bSelected is set while the prompt is open, and the
					// dialog gets both sizes and the target page and slot.
					if ( selectedId.Type == 0 )
					{
						GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no)).m_bSelected = true;
					} else {
						SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no).m_bSelected = true;
					}
					
					mPhotoCheckHelper.recommand_width = MinWidth;
					mPhotoCheckHelper.recommand_height = MinHeight;
					mPhotoCheckHelper.photo_width = fileWidth;
					mPhotoCheckHelper.photo_height = fileHeight;
					mPhotoCheckHelper.pageNo = finalPageNo;
					mPhotoCheckHelper.imageNo = finalImageNo;
					
					mPhotoCheckHelper.mSelThumsArray.add(imageUri);
					mPhotoCheckHelper.mSelReasons.add("LOW");
				}
			} else {
				// Already-selected file: its header is refreshed and the walk moves on.
				checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);			
				
				this.no++;
				
				if ( this.no < nFileCntInDir && selectedThumbIds.size() < IMG_COUNT )
				{
					onSelect(this.no);
				} else {
					showGridView();

					if ( UpDownStatus == true)
					{
						setGalleryAdapter();
					} else {
						showSelInfo();
					}
					
					if ( findViewById(R.id.layoutLoading) != null )
					{
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
				}
		        return;
			}
			
			// Only the low-resolution branch reaches here with an entry. Dlg_flag records that a
			// prompt is showing, and the dismiss listener is attached right after show().
			if ( mPhotoCheckHelper.mSelThumsArray.size() > 0 )
			{
				Dlg_flag = true;
				mPhotoCheckHelper.show();
				
				final GalleryFile finalGalleryFile = galleryFile;
				final SNSImageFile finalSnsFile = Image_File;
				
				mPhotoCheckHelper.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						PhotoCheckDlg dlg = (PhotoCheckDlg)dialog;
						// 다시 선택 했을때
						if( dlg.mIsDirty == true)
						{
							// Accepted: the photo takes the slot found before the prompt, with
							// IsLow true, and Allow records the acceptance for a later selAllFiles
							// pass.
							if ( finalSelThumbId.Type == 0 )
							{
								finalGalleryFile.m_bSelected = true;
							} else {
								finalSnsFile.m_bSelected = true;
							}
							
							finalSelThumbId.PageNo = finalPageNo;
							finalSelThumbId.ImageNo = finalImageNo;
							finalSelThumbId.IsLow =true;
							selectedThumbIds.add(finalSelThumbId);
							
							select_Image_status.get(finalPageNo).set(finalImageNo, true);
							
							m_nSelPage = finalPageNo;
							Allow = true;
						// 취소 했을때	
						}else{
							// Declined: the slot flag is cleared and m_bSelected is undone.
							select_Image_status.get(finalPageNo).set(finalImageNo, false);
							if ( finalSelThumbId.Type == 0 )
							{
								finalGalleryFile.m_bSelected = false;
							} else {
								finalSnsFile.m_bSelected = false;
							}
							Allow = false;
						}
						
						// no still points at the prompted file, so its header is refreshed before
						// the position advances.
						checkAllSelected(data.get(getPositionOfEntity(CalendarS8_SelectImageActivity.this.no)).headerIndex);
						
						CalendarS8_SelectImageActivity.this.no++;
						
						if(dlg.ALL_Select){//모두선택된 상태
							
							// ALL_Select on the dialog makes the next onSelect call finish the
							// listing through selAllFiles.
							ALL_Apply = true;
						}else{
							ALL_Apply = false;
						}
						
						// The walk continues with the next file, or ends with the usual redraw and
						// loading-view cleanup.
						if ( CalendarS8_SelectImageActivity.this.no < nFileCntInDir && selectedThumbIds.size() < IMG_COUNT )
						{
							onSelect(CalendarS8_SelectImageActivity.this.no);
						} else {
							showGridView();

							if ( UpDownStatus == true)
							{
								setGalleryAdapter();
							} else {
								showSelInfo();
							}
							
							if ( findViewById(R.id.layoutLoading) != null )
							{
								findViewById(R.id.layoutLoading).setVisibility(View.GONE);
							}
							mloadingImageHandler.removeMessages(0);
						}
					}
				});
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Asks before leaving. On yes it returns to design selection for the same product type and
		// clears the shared selection, which would otherwise remain in the static list.
		Confirm2Dlg	dlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?",
                "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg1 = (Confirm2Dlg)dialog;
				if ( dlg1.mIsDirty ){	// 예				
					isLoading = false;
					
					final Intent intent = new 
						Intent(CalendarS8_SelectImageActivity.this, CalendarS8_DesignSelectActivity.class);
					// The design screen receives the product type under "Product".
					intent.putExtra("Product", mCurCalendar.m_nProductType);
					
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					selectedThumbIds.clear();
		        }
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreate, whose handler chain already builds the gallery, so
		// only later resumes reload it and rebuild the folder list when reLoadGallery reports a
		// change.
		if ( !mFirstLoad )
		{
			if (reLoadGallery())
				GalleryList();
		} else {
			mFirstLoad= false;
		}
	}
	
	/**
	 * Sets the header's all-selected mark: true when every photo row in its dataList has a
	 * matching SelThumb in selectedThumbIds, false at the first row that does not. A header with
	 * no rows counts as all selected.
	 */
	private void checkAllSelected(int headerIndex)
	{
		PinnedHeaderEntity<Integer> entity = data.get(headerIndex);
		int i;
		for ( i = 0 ; i < entity.dataList.size() ; i++ )
		{
			int fileIndex = data.get(entity.dataList.get(i)).getData();
			
			SelThumb selectedId = new SelThumb();
			// Photos are matched by the current source's type and thumbnail id.
			selectedId.Type = m_nFromSNS;
			if ( m_nFromSNS == 0 )
			{
				GalleryFile galleryFile = galleryFiles.elementAt(fileIndex);
				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
			} else {
				SNSImageFile snsImageFile = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
				selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
			}
			
			if ( getContains(selectedThumbIds, selectedId) < 0 )
			{
				break;
			}
			
		}
		
		if ( i == entity.dataList.size() )
		{
			entity.setAllSelect(true);
		} else {
			entity.setAllSelect(false);
		} 
	}
	
	/**
	 * Toggles a date. If all its photos are selected they are all removed; otherwise
	 * SelectAllPhotoOfDayTask adds the missing ones into free slots, pausing for low-resolution
	 * prompts.
	 */
	private void clickHeader(int position)
	{
		PinnedHeaderEntity<Integer> headerEntity = mAdapter.getData().get(position);
		// A header with no photos does nothing.
		if ( headerEntity.dataList.size() == 0 ) return;
		
		// Select or Unselect all photo in this date
		if ( headerEntity.isAllSelect() )	// Unselect All Photos
		{
			headerEntity.setAllSelect(false);
			
			GalleryFile galleryFile = null;
			SNSImageFile Image_File = null;
			
			// The date's photo rows are the ones right after the header, positions position+1 to
			// position+dataList.size(); only the selected ones are removed.
			for ( int i = 1 ; i <= headerEntity.dataList.size() ; i++ )
			{
				PinnedHeaderEntity<Integer> dataEntity = mAdapter.getData().get(position+i);
				int fileIndex = dataEntity.getData();
				
				SelThumb selectedId = new SelThumb();
    			selectedId.Type = m_nFromSNS;
    			if ( m_nFromSNS == 0 )
    			{
    				galleryFile = galleryFiles.elementAt(fileIndex);
    				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
    			} else {	// SNS
    				Image_File = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
    				selectedId.ThumbIds = Image_File.m_lThumbnailId;
    			}
    			
    			int findxId = getContains(selectedThumbIds, selectedId);//삭제항목 찾기		        			
    			
    			if(findxId >= 0)
    			{	// Unselect
    				SelThumb selThumb = selectedThumbIds.get(findxId);
    				
    				if ( selThumb.Type == 0 )
    					galleryFile.m_bSelected = false;
    				else
    					Image_File.m_bSelected = false;
    				
    				Remove(selectedThumbIds, selThumb);
    				
    				select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);
    				
    				// The view follows each removal: the preview moves to the freed page, or the
    				// strip is refreshed.
    				if ( UpDownStatus )
    				{
    					setChangeGallery(selThumb.PageNo);
    			    	setGalleryAdapter();
					} else {
						showSelInfo();
					}
    			}
			}
			showGridView();
		} else {
			// Select All Photos
			if ( selectedThumbIds.size() == IMG_COUNT )
			{
				// All slots are already filled, so an alert is shown instead.
				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
				return;
			}
			
			if ( selectedThumbIds.size() < IMG_COUNT && headerEntity.dataList.size() != 0 )
			{
				// The task reads the header and the remaining count from these fields;
				// m_nDayPhotoCount starts at the number of rows to visit.
				mSelectedHeaderEntity = headerEntity;
				m_nDayPhotoCount = headerEntity.dataList.size();//전체 갯수를 넣음
				SelectAllPhotoOfDayTask selectAllOfDayTask = new SelectAllPhotoOfDayTask();
				selectAllOfDayTask.execute();
			}
		}
	}
	
	// A-sync Task
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Dialog for one low-resolution photo. selectAllPhotoOfDay fills its galleryFile when it
		 * stops at such a photo, and onPostExecute shows it only then.
		 */
		private PhotoCheckDlg photoCheckDlg;
		
		@Override
		protected void onPreExecute() 
		{
		    // The loading view and animation show while the walk runs.
		    findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);   
		    
		    mloadingImageHandler.sendEmptyMessage(0);
		    
			photoCheckDlg = new PhotoCheckDlg(CalendarS8_SelectImageActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.galleryFile = null;
			// When the dialog closes, an accepted photo is added with IsLow true. Whether or not
			// it was accepted, the count goes down by one and a new task resumes the walk at the
			// next row.
			photoCheckDlg.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
					if ( dlg.mIsDirty ) {
						dlg.galleryFile.m_bSelected = true;
						
						// The free slot is found when the dialog closes, not when it opened.
						int nSelPage = 0, nSelImage = 0;
	        		    boolean existsEmpty_Page = false;
	        		    for(int j = 0; j < select_Image_status.size(); j++ ){
	        		        for(int k = 0;k < select_Image_status.get(j).size();k++){
	        		        	if(!select_Image_status.get(j).get(k)){
	        		        		nSelPage = j;
	        		        		nSelImage = k;
	        		        		existsEmpty_Page = true;
	        		        		break;
	        		        	}
	        		        }
	        		        if(existsEmpty_Page) break;
	        		    }
	        		    
	        		    SelThumb selThumb = new SelThumb();
	        		    selThumb.Type = 0;
	        		    selThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
	        		    selThumb.IsLow=true;
	        		    selThumb.PageNo = nSelPage;
	        		    selThumb.ImageNo = nSelImage;
	        		    selectedThumbIds.add(selThumb);
	        		    
	        		    select_Image_status.get(nSelPage).set(nSelImage, true);
	        		    
	        		    boolean selPageFilled = true;
	        			for(int k=0; k<select_Image_status.get(nSelPage).size(); k++){
       		        		if(!(select_Image_status.get(nSelPage).get(k))){
       		        			selPageFilled = false;
       		        			break;
       		        		}
	        			}
	        			
	        			if(!selPageFilled) m_nSelPage = nSelPage;
	        			else m_nSelPage = nSelPage + 1;
						
						if(dlg.ALL_Select){//모두선택된 상태
							
							// ALL_Select on the dialog lets the resumed walk take the rest of the
							// date without prompts, including low-resolution photos.
							ALL_Apply = true;
						}else{
							ALL_Apply = false;
						}
					}
					
					m_nDayPhotoCount--;
					
					SelectAllPhotoOfDayTask selectAllOfDayTask = new SelectAllPhotoOfDayTask();
					selectAllOfDayTask.execute();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// No background work is done: the walk runs in onPostExecute on the main thread,
			// because it changes views and shared lists.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			selectAllPhotoOfDay(photoCheckDlg);
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);	
			
			mloadingImageHandler.removeMessages(0);
				
			// The dialog is shown only when the walk stopped at a low-resolution photo.
			if ( photoCheckDlg.galleryFile != null )
	        {
	        	photoCheckDlg.show();
	        }
			
			// The date is finished when no rows remain or every slot is filled. ALL_Apply is then
			// cleared, the header mark is recomputed through the first photo row's headerIndex,
			// and the grid and preview are refreshed; a walk stopped at a prompt skips this until
			// a later task finishes.
			if ( m_nDayPhotoCount == 0 || selectedThumbIds.size() == IMG_COUNT )
			{
				ALL_Apply = false;
				
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
				
    			showGridView();
    			if ( UpDownStatus == true)
				{
					setChangeGallery(m_nSelPage);
			    	setGalleryAdapter();
				} else {
					showSelInfo();
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread from the task's onPostExecute and walks the rows of the chosen day.
	 * It stops at the first photo that needs a low-resolution prompt and leaves that photo in
	 * photoCheckDlg.galleryFile. onPostExecute then shows the dialog, and the dialog's dismiss
	 * listener starts a fresh task for the remaining rows.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg photoCheckDlg)
	{
		
		// Each pass handles one row and lowers m_nDayPhotoCount by one, except a stop for a
		// prompt, which leaves the decrement to the dialog's listener.
		while ( m_nDayPhotoCount > 0 )
		{
			if ( selectedThumbIds.size() >= IMG_COUNT )
			{
				return;
			}
			
			// Rows are visited in header order: with 5 rows and 5 remaining the index is 0; with 2
			// remaining it is 3.
			int postion = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size()-m_nDayPhotoCount);
			PinnedHeaderEntity<Integer> dataEntity = mAdapter.getData().get(postion);
			int fileIndex = dataEntity.getData();
			
			SelThumb selectedId = new SelThumb();
			selectedId.Type = m_nFromSNS;
			
			GalleryFile galleryFile = null;
			SNSImageFile Image_File = null;
			
			if ( m_nFromSNS == 0 )
			{
				galleryFile = galleryFiles.elementAt(fileIndex);
				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
			} else {	// SNS
				Image_File = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
				selectedId.ThumbIds = Image_File.m_lThumbnailId;
			}
			
			// Photos already selected are skipped.
			if ( getContains(selectedThumbIds, selectedId) < 0 )	// Not Included yet
			{
				int 	fileWidth = -1;
        		int 	fileHeight = -1;
    			String 	photoPathStr = "";
				String 	imageUri = null;
				long	photoSize = 0;
				
				if ( selectedId.Type == 0 )
				{
					if ( galleryFile.m_nWidth==0 || galleryFile.m_nHeight==0 )
					{
						galleryFile.setImageSizeFromFile();
						galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
					}
					
        			fileWidth = galleryFile.m_nWidth;
					fileHeight = galleryFile.m_nHeight;
        			photoPathStr = galleryFile.m_strFileExtension;
					imageUri = galleryFile.m_strFullPath;
					photoSize = galleryFile.m_lSize;
				}
				else
				{					
        			fileWidth = Image_File.m_nWidth;
					fileHeight = Image_File.m_nHeight;
        			photoPathStr = Image_File.m_strFileExtension;
					imageUri = Image_File.m_strOriginalUrl;
					// SNS photos use exactly the 30 MB limit as their size, so they pass the size
					// test.
					photoSize = 31457280L;	// 30 MB
				}
				
				// Unreadable sizes turn the extension into UNKNOWN, which fails the type test.
				if ( fileWidth<0||fileHeight<0)
					photoPathStr = "UNKNOWN";
				
        		// 빈 칸 찾기
        		int nSelPage = 0, nSelImage = 0;
        		// First free slot, scanning pages in order and slots within each page.
        		boolean existsEmpty_Page = false;
        		for(int i=0; i<select_Image_status.size(); i++ ){
        		        		for(int j=0; j<select_Image_status.get(i).size(); j++){
        		        			if(!select_Image_status.get(i).get(j)){
        		        				nSelPage = i;
        		        				nSelImage = j;
        		        				existsEmpty_Page = true;
        		        				break;
        		        			}
        		        		}
        		        		if(existsEmpty_Page) break;
        		        	}
        		
        		// 권고 수치
        		int MinWidth = MinWidHet.get(nSelPage).get(nSelImage).MinWidth;
				int MinHeight = MinWidHet.get(nSelPage).get(nSelImage).MinHeight;
				
				// 가로가 세로보다 크면 서로 바꾼다
				if(fileWidth > fileHeight){
					// So a 3000x2000 photo is compared as 2000x3000, its shorter side against
					// MinWidth.
					int tmp = fileWidth;
					fileWidth = fileHeight;
					fileHeight = tmp;
				}
				
				// A usable file is jpg, jpeg, png, heic or heif, at most 13000 px on both sides,
				// and at most 30 MB.
				boolean isValidFile = (photoPathStr.toLowerCase().equals("jpg")||photoPathStr.toLowerCase().equals("jpeg")||photoPathStr.toLowerCase().equals("png")||photoPathStr.toLowerCase().equals("heic")||photoPathStr.toLowerCase().equals("heif"))
						&& fileWidth <= 13000 && fileHeight <= 13000 && photoSize <= 31457280L;
				
				// With ALL_Apply set, every usable photo is taken without a prompt and flagged
				// IsLow when below the minimum; unusable ones are skipped.
				if ( ALL_Apply )
				{
					if ( !isValidFile )
					{
						m_nDayPhotoCount--;
						continue;
					}
					
					if ( selectedId.Type == 0 )
						galleryFile.m_bSelected = true;
					else
						Image_File.m_bSelected = true;
					
					selectedId.PageNo = nSelPage;
					selectedId.ImageNo = nSelImage;
					
					if(fileWidth < MinWidth || fileHeight < MinHeight){
						selectedId.IsLow = true;
					}
					
					selectedThumbIds.add(selectedId);
					select_Image_status.get(nSelPage).set(nSelImage, true);
					
					boolean selPageFilled = true;
					for(int k=0; k<select_Image_status.get(nSelPage).size(); k++){
						if(!(select_Image_status.get(nSelPage).get(k))){
							selPageFilled = false;
							break;
						}
					}
					
					if(!selPageFilled) m_nSelPage = nSelPage;
					else m_nSelPage = nSelPage + 1;
					
					m_nDayPhotoCount--;
					
					// Stops as soon as every slot is filled.
					if ( selectedThumbIds.size() == IMG_COUNT )
					{
						return;
					}
					continue;
				}
				
				if ( !isValidFile )
				{
					m_nDayPhotoCount--;
					continue;
				}
				
				// A usable photo that meets the minimum is taken directly.
				if ( fileWidth >= MinWidth && fileHeight >= MinHeight)
				{
					if ( selectedId.Type == 0 )
						galleryFile.m_bSelected = true;
					else
						Image_File.m_bSelected = true;
					
					selectedId.PageNo = nSelPage;
					selectedId.ImageNo = nSelImage;
					
					if(fileWidth < MinWidth || fileHeight < MinHeight){
						selectedId.IsLow = true;
					}
					
					selectedThumbIds.add(selectedId);
					select_Image_status.get(nSelPage).set(nSelImage, true);
					
					boolean selPageFilled = true;
					for(int k=0; k<select_Image_status.get(nSelPage).size(); k++){
						if(!(select_Image_status.get(nSelPage).get(k))){
							selPageFilled = false;
							break;
						}
					}
					
					if(!selPageFilled) m_nSelPage = nSelPage;
					else m_nSelPage = nSelPage + 1;
					
					m_nDayPhotoCount--;
					
					if ( selectedThumbIds.size() == IMG_COUNT )
					{
						return;
					}
					continue;
				}
				
				// 권고 해상도보다 낮으면 확인 창을 띄우기 위해 멈춘다
				photoCheckDlg.galleryFile = galleryFile;
				
				// The prompt gets the swapped sizes, so photo_width is the shorter side.
				photoCheckDlg.photo_width = fileWidth;
				photoCheckDlg.photo_height = fileHeight;
				photoCheckDlg.mSelThumsArray.add(imageUri);
				photoCheckDlg.mSelReasons.add("LOW");
				
				photoCheckDlg.recommand_width = MinWidth;
				photoCheckDlg.recommand_height = MinHeight;
				
				// Returns with m_nDayPhotoCount unchanged; the dialog's dismiss listener lowers
				// it.
				return;
			}
			else	// Skip this image
			{
				m_nDayPhotoCount--;
			}
		}
	}

	/**
	 * Finds the grid row of the file at walk position no by scanning data for the first type 2 row
	 * holding the same file index; it returns 0 if no row matches.
	 */
	private int getPositionOfEntity(int no)
	{
		int postion = 0;
		for ( int i = 0 ; i < data.size() ; i++ )
		{
			if ( data.get(i).getItemType() == 2 )
			{
				if ( m_arrFileIndexs.get(no).equals(data.get(i).getData()) )
				{
					postion = i;
					break;
				}
			}
		}
		
		return postion;
	}
	
	/**
	 * Downloads one thumbnail to filePath unless that file exists, showing the applying animation
	 * and blocking photo taps meanwhile, then redraws the preview.
	 */
	private class DownloadThumbnail extends AsyncTask<Void, Void, Void> 
	{
		public String imageUrl, filePath;
		public int success;

		public DownloadThumbnail(String url, String dir) {
			this.imageUrl = url;
			this.filePath = dir;
		}

		@Override
		protected void onPreExecute() {
			success = 0;
			
			if ( findViewById(R.id.applyLayout) != null )
			{
				findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
			}
			
			mApplyingImageHandler.sendEmptyMessage(0);
			
			// Taps stay blocked until onPostExecute; when several tasks run together, each one
			// sets the flag back as it finishes.
			OnTouch = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// An existing file is kept and the download is skipped.
			if(!new File(filePath).exists()){
				Utils.downloadImage_with_Get(imageUrl, filePath);
			}
			
			return null;
		}

		@Override
	    protected void onPostExecute(final Void result) 
	    {
	        super.onPostExecute(result);
	        
	        // The preview is rebuilt so pages can use the new file.
	        setGalleryAdapter();
	        
	        if ( findViewById(R.id.applyLayout) != null )
			{
				findViewById(R.id.applyLayout).setVisibility(View.GONE);
			}
			
			mApplyingImageHandler.removeMessages(0);
			
			OnTouch = true;

	        CalendarS8_SelectImageActivity.this.runOnUiThread(new Runnable() {
	            public void run() {
	            }
	        });

	    }

	}
	
	/**
	 * Loads Instagram media for the stored session into the parallel lists, then rebuilds the
	 * Instagram SNSFiles list and lists it. The lists keep their contents across runs, so each run
	 * only extends them up to limitCnt.
	 */
	public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> 
	{
		public boolean instagramStatus = true;

		public LoadingDialog m_dlgWait = null;
		
		@Override
		protected void onPreExecute()
		{
			// Set before any request so a second scroll to the end starts no second task.
			loadingFlag = true;
			try
			{
				// Dialog failures are ignored; m_dlgWait then stays null and onPostExecute skips
				// the dismiss.
				m_dlgWait = new LoadingDialog(CalendarS8_SelectImageActivity.this);
				m_dlgWait.show();
			}
			catch (Exception error){
					
			}	
			
		}
		
		@Override
	    protected Long doInBackground(URL... urls) 
	    {
	    	try
	    	{
	    		// mediaCnt stays 0 if the profile request returns nothing, and the paging loop
	    		// then stops after the first page.
	    		int mediaCnt = 0;
	    		
	    		List<NameValuePair> params = new ArrayList<>();
	    		InstagramRequest request = new InstagramRequest(m_InstagramSession);
	    		
	    		params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
	    	
	    		// Asks /me for the account's media_count, which bounds the paging loop below.
	    		String result = request.createRequest("GET", "/me", params);
	    
	    		if (!result.equals(""))
	    		{
	    			JSONTokener tokener = new JSONTokener(result);
	    			JSONObject data = (JSONObject)tokener.nextValue();
	    			
	    			String id;
	    			if ( data.has("id") )
	    				id = data.getString("id");
	    			
	    			if ( data.has("media_count") )
	    				mediaCnt = data.getInt("media_count");
	    		} 
	    		
	    		params.clear();
	    		// Media are requested 100 per page with the fields read below; children carries
	    		// the images inside carousel posts.
	    		params.add(new BasicNameValuePair("limit", String.valueOf(100)));
	    		params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
	    		
	    		// Line breaks are removed from the response before it is parsed.
	    		result = new InstagramRequest(m_InstagramSession).createRequest("GET", "/me/media", params).replace("\n", "").replace("\r", "");
	    		
	    		Boolean hasNextPage = false;
	    		
	    		// Each pass parses one page, fetches the next page's text from paging.next before
	    		// reading this page's items, and adds items until photoList reaches limitCnt. The
	    		// loop ends when that cap or mediaCnt is reached, or when no next page exists.
	    		do
				{
	    			if ( !result.equals("") )
	    			{
						result = result.replace("\n", "").replace("\r", "");
						JSONObject reObject = null;
						try
						{
							JSONTokener tokener = new JSONTokener(result);
							reObject = (JSONObject)tokener.nextValue();
						}
						catch (Exception e)
						{
							// A page that does not parse marks the run as failed; onPostExecute
							// then shows a login error and closes the activity.
							instagramStatus = false;
						}
						
						JSONObject nextObject = null;
						if ( reObject != null )
							nextObject = reObject.getJSONObject("paging");
						if ( nextObject!= null && nextObject.has("next"))
						{
							hasNextPage = true;
							String nextURL = nextObject.getString("next");
							// The next page is fetched now, so result already holds it for the
							// following pass.
							result = Utils.getHttp(CalendarS8_SelectImageActivity.this, nextURL);
						} else {
							hasNextPage = false;
						}
						
						int childCount = 0;
						
						JSONArray jsonArray = null;
						if ( reObject!= null )
						{
							jsonArray = reObject.getJSONArray("data");
							childCount = jsonArray.length();
						}
						if ( photoList.size() < limitCnt && jsonArray != null )
						{
							for(int j=0; j<childCount && photoList.size() < limitCnt; j++)
							{
								String id = jsonArray.getJSONObject(j).getString("id");
								
								// The lists persist across runs, so an id or URL already loaded
								// is skipped and the rest of the page is still read. Items loaded
								// by an earlier run are passed over this way.
								if ( idList.contains(id) )
									continue;
								
								JSONObject mediaData = jsonArray.getJSONObject(j);
								String mediaType = mediaData.getString("media_type");

								// Single images are added with their own id; videos and other
								// media types are ignored.
								if ( mediaType.equals("IMAGE") )
								{
									String mediaUrl = mediaData.getString("media_url");
									if ( photoList.contains(mediaUrl) )	
									{
										continue;
									}
									
									photoList.add(mediaUrl);
									// Each image's header is read only to learn its width and
									// height.
									int[] imageSize = readImageSize(mediaUrl);
									// widthList and heightList get the size read from the image,
									// in step with photoList.
									int width = imageSize[0];
									
									widthList.add(Integer.valueOf(width));
									
									int height = imageSize[1];
									heightList.add(Integer.valueOf(height));
									photothumb_List.add(mediaUrl);
									
									// Timestamps in yyyy-MM-dd'T'HH:mm:ssZ form are stored in
									// photoDateList as yyyy.MM.dd strings.
									String timeStamp = mediaData.getString("timestamp");
									Date date;
									date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
									String DateStr = new SimpleDateFormat("yyyy.MM.dd").format(date);
									photoDateList.add(DateStr);
									
									String idStr = mediaData.getString("id");
									idList.add(idStr);
									
								}
								else if ( mediaType.equals("CAROUSEL_ALBUM") )
								{
									// Carousel posts contribute each IMAGE child, all dated by the
									// parent post.
									String timeStamp = mediaData.getString("timestamp");
									Date date;
									
									date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
									String DateStr = new SimpleDateFormat("yyyy.MM.dd").format(date);
									
									String idStr = mediaData.getString("id");
									
									if ( mediaData.has("children") )
									{
										JSONArray childArray = 
												mediaData.getJSONObject("children").getJSONArray("data");
										for ( int i = 0 ; i < childArray.length() && photoList.size() < limitCnt ; i++ )
										{
											JSONObject childData = childArray.getJSONObject(i);
											String childId = childData.getString("id");
											
											mediaType = childData.getString("media_type");
											if ( mediaType.equals("IMAGE") ) {
												String mediaUrl = childData.getString("media_url");
												if ( photoList.contains(mediaUrl) )	
												{
													continue;
												}
												
												photoList.add(mediaUrl);
												
												int[] imageSize = readImageSize(mediaUrl);
												int width = imageSize[0];
												
												widthList.add(Integer.valueOf(width));
												
												int height = imageSize[1];
												heightList.add(Integer.valueOf(height));
												photothumb_List.add(mediaUrl);
												photoDateList.add(DateStr);
												
												// Child ids are the parent id plus _ and the child's
												// position, so the third child of post P is P_2.
												idList.add(idStr + "_" + i);
											}
										}
									}
								}							
								
							}
						}
	    			} else {
	    				// An empty response ends the paging.
	    				hasNextPage = false;
	    			}
				} while ( photoList.size() < limitCnt && photoList.size() < mediaCnt && hasNextPage );
	    	} catch (Exception error) {
	    		// Any failure, including a field absent from a JSON object, marks the run as
	    		// failed.
	    		instagramStatus = false;
	    		error.printStackTrace();
	    		
	    	}
	        
	        return 0L;
	    }

		@Override
	    protected void onProgressUpdate(Integer... progress) {
	       
	    }

		@Override
	    protected void onPostExecute(Long result) 
	    {
	    	try
	    	{
	    		if ( m_dlgWait != null )
	    			m_dlgWait.dismiss();
	    		
	    		// A failed run shows the toast and then closes the activity.
	    		if ( instagramStatus == false )
	    		{
	    			Toast.makeText(CalendarS8_SelectImageActivity.this, 
	    					"인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
	    			finish();
	    			return;
	    		}
	    		
	    		if(photoList == null){
	    			Log.d("Instagram", "No Photos Available");
	    		}	
	    		else{
	    			// SNSFiles is rebuilt from the accumulated lists. Entry i gets thumbnail id i,
	    			// which is why other code uses ThumbIds as an index into SNSFiles.
	    			SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
	    			SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
	    			
	    			for(int i=0; i<photoList.size(); i++){
	    				Log.d("Instagram", "URL:" + photoList.get(i));
	    				SNSImageFile snsImage = new SNSImageFile();
	    				snsImage.m_lThumbnailId = i;
	    				snsImage.m_sId = idList.get(i);
	    				snsImage.m_strOriginalUrl = photoList.get(i);
	    				snsImage.m_strMediumUrl = photothumb_List.get(i);
	    				snsImage.m_strSmallUrl = photothumb_List.get(i);
	    				// The file name is the URL without its query, minus its first seven
	    				// characters, with every / replaced by _. The extension is the text after
	    				// the last dot before the query.
	    				snsImage.m_strName = snsImage.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
	    				String[] nameStr = snsImage.m_strOriginalUrl.split("\\?");
	    				snsImage.m_strFileExtension = nameStr[0].substring(nameStr[0].lastIndexOf(".") + 1);
	    				snsImage.m_nWidth = widthList.get(i);
	    				snsImage.m_nHeight = heightList.get(i);
	    				
	    				snsImage.m_strTakenDate = photoDateList.get(i);
	    				    	
	    				SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(snsImage);
	    			}
	    			
	    			m_arrFileIndexs.clear();
	    			
	    			// m_arrFileIndexs is refilled with 0..n-1 from the current source's list.
	    			for(int i=0; i<SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
	    				m_arrFileIndexs.add(i);
	    			}
	    			
	    			// The grid is rebuilt, then loadingFlag is cleared so further scrolling can
	    			// load more.
	    			makeImageData(0);//sns사진들을 불러들인다
	    			
	    			loadingFlag = false;
	    		}
	        
	    	} catch (Exception ex) {
	    		
	    	}
	    }

		@Override
	    protected void onCancelled() {
	    }

	}
}
