/*
 * Lets the user choose the photos for one canvas frame, either from the phone gallery or from one
 * of four linked online accounts, and then hands those photos to the product-making screen.
 * onCreate reads the frame from the intent and gets one minimum pixel width and height per slot
 * from the static page template. A chain of handlers waits for the gallery to load and for layout
 * before it builds the album list. Picking an album or source fills an index list, which
 * makeImageData sorts, groups under date headers and binds to a three-column grid through
 * showGridView. Taps, header taps and the select-all walk add entries to the shared static
 * selection list and mark the first free slot, checking format, dimensions, file size and minimum
 * resolution along the way. onNext orders the selection by slot and starts the next activity.
 */
package fenralix.app.canvas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import java.io.InputStream;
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
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.GalleryContents.GalleryDir;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

public class CanvasFrameSelectImageActivity extends GalleryBaseActivity implements OnClickListener {
	
	/**
	 * Source ids. The same numbers serve as m_nFromSNS values, as SelThumb.Type, and as indexes
	 * into PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR. Zero is the phone gallery,
	 * so Type 0 means a local gallery file throughout this class.
	 */
	private int SNS_PHONE = 0, SNS_KAKAO = 1, SNS_GOOGLE = 2, SNS_FACEBOOK = 3, SNS_INSTAGRAM = 4;
	/**
	 * Request code for the zoom viewer opened by a long press. onActivityResult uses it to read
	 * back the slot flags that the viewer returns.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
	/**
	 * Request codes for the four login activities that open when a source has no images yet. A
	 * RESULT_OK for any of them switches the grid to that source.
	 */
	private int RESULT_CODE_FOR_SNS_KAKAO = 21, RESULT_CODE_FOR_SNS_GOOGLE = 22, RESULT_CODE_FOR_SNS_FACEBOOK = 23, RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
	/**
	 * Current source id. It decides whether a grid item's stored index points into
	 * GalleryContents.galleryFiles or into the SNS file vector of that source.
	 */
	int m_nFromSNS = 0;
	
	RelativeLayout layoutSubPhone, layoutImage, layoutPreview, btnUpDownPreview;
	RecyclerView mRecyclerView;
	LinearLayout mSelPhotoList;
	LinearLayout layoutList, layoutSNSBottom, layoutLoading, layoutBottom;
	RelativeLayout layoutNewLoading;
	ScrollView galleryList;
	TextView txtDetailTitle;
	GridView ImageGrid;
	/**
	 * Flat list that backs the grid. Each header entity (type 1) comes right before its item
	 * entities (type 2), and each item holds an index into the current source. A header keeps the
	 * data positions of its items in dataList, and an item keeps its header's position in
	 * headerIndex.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
	/**
	 * Built once, on the first showGridView call. Later calls only notify it that the data
	 * changed.
	 */
	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	
	GalleryContents.GalleryDir m_curDir;	// 선택된 디렉토리

	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
	
	int m_nSortType = 0;		// 0 : 생성일 최신순, 1 : 생성일 오래된순
	String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};
	
	/**
	 * Filled when an album or source is chosen. makeImageData reorders it in place, so its order
	 * is the grid order that selAllFiles and onSelect walk.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();		// 선택된 디렉토리의 썸네일들의 인덱스
	
	/**
	 * Set from the tag of a tapped album row. The first row, "all photos", carries -1, so any
	 * negative value means every gallery file is listed.
	 */
	int m_nSelectedDirId;	// 선택한 갤러리
	public int nFileCntInDir;		// 선택한 갤러리에 들어있는 사진의 개수
	int m_nSelCntInCurFolder;
	
	/**
	 * Frame passed in by the caller. onNext appends the chosen photos to its m_vtPhotoFiles before
	 * sending it on.
	 */
	CanvasFrameInfo mCanvasFrame;
	/**
	 * Number of photo slots in the frame, which is also the exact number of photos the user must
	 * pick.
	 */
	int IMG_COUNT;
	
	/**
	 * True while the page preview is shown and the bottom strip of selected photos is hidden;
	 * false for the reverse. Several paths refresh the strip only when this is false.
	 */
	boolean UpDownStatus = true;
	
	/**
	 * Minimum width and height for each page and slot. Only page 0 is filled, in onCreate. It is
	 * also passed to the zoom viewer.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();
	
	ImageView imgView;

	public boolean Dlg_flag = false;
	
	public boolean ALL_Apply = false;
	public boolean Allow = false;
	public int no=0;

	/**
	 * Cleared while a thumbnail download runs, so grid taps are ignored until DownloadThumbnail
	 * finishes.
	 */
	private boolean OnTouch=true;
	public boolean isFirst = true;

	public boolean isFolder = false;
	public boolean isHeaderClicked = false;
	
	/**
	 * Number of items in the chosen header group still to visit. The next item is dataList[size -
	 * count], so counting down walks the group from its first item to its last.
	 */
	private int m_nDayPhotoCount=0;
	
	/**
	 * When set, the select-all walks stop asking about low-resolution photos. They add the photos
	 * that pass the other checks, or skip them without a dialog.
	 */
	public boolean ALL_SKIP=false;
	/**
	 * Lets onResume skip the gallery reload on the first resume, because the handler chain started
	 * in onCreate already does that work.
	 */
	private boolean mFirstLoad=true;
	
	/**
	 * Static template of the page layout. onCreate reads its page size and its frame list straight
	 * away, so it must be set before this activity starts.
	 */
	public static CanvasFramePageTemplate mPageTemplate;
	/**
	 * Cap on the number of Instagram photos gathered. readMoreInstagramImages raises it to the
	 * current count plus 100.
	 */
	int limitCnt=96;
	/**
	 * True from the start of an Instagram download until its results are applied, so a second
	 * scroll to the bottom does not start another task.
	 */
	Boolean loadingFlag = false;
	
	String m_InstagramSession = "";
	/**
	 * These Instagram lists are parallel: each accepted image appends one entry to idList,
	 * photoList, photothumb_List, photoDateList, widthList and heightList. onPostExecute reads all
	 * of them by the same index. The lists persist across runs, which is what lets "load more"
	 * extend them.
	 */
	ArrayList<String> idList = new ArrayList<>();
	ArrayList<String> photoList = new ArrayList<>();
	ArrayList<String> photothumb_List = new ArrayList<>();
	ArrayList<String> photoDateList = new ArrayList<>();
	ArrayList<Integer> heightList = new ArrayList<>();
	ArrayList<Integer> widthList = new ArrayList<>();
	Vector<SNSImageFile> snsInstagramImageFileVector = new Vector<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        
        // The frame must arrive as the serializable extra "CanvasFrame". Its photo count fixes how
        // many slots are built below.
        mCanvasFrame = (CanvasFrameInfo)getIntent().getSerializableExtra("CanvasFrame");
		IMG_COUNT = mCanvasFrame.m_nPhotoCnt;
		ArrayList<Boolean> img = new ArrayList<>();
        ArrayList<MinWidthHeightInfo> MinWidthHeightInfo = new ArrayList<>();
        // For each slot j, this adds an empty-slot flag (false) and a minimum size computed from
        // frame j of the template. The template therefore needs at least IMG_COUNT frames.
        for(int j=0;j<IMG_COUNT;j++)
        {
            img.add(false);
            // The book size names A1 to A4 are turned into the dimension strings that
            // GlobalFunction expects. Any other size string is passed through unchanged.
            String mSelectSize =  mCanvasFrame.m_Design.book_size;
			
			if(mSelectSize.equals("A1"))
				mSelectSize="26x36";
			else if(mSelectSize.equals("A2"))
				mSelectSize="19x26";
			else if(mSelectSize.equals("A3"))
				mSelectSize="14x19";
			else if(mSelectSize.equals("A4"))
				mSelectSize="11x14";
        	
        	// The minimum pixel counts come from the page size and this slot's frame size.
        	// GlobalFunction does the conversion.
        	int MIN_WIDTH = GlobalFunction.getLimitWidthPX(150,mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(), mSelectSize, mPageTemplate.mListImageFrame.get(j).width,mPageTemplate.mListImageFrame.get(j).height, mSelectSize);
        	int MIN_HEIGHT = GlobalFunction.getLimitHeightPX(150,mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(), mSelectSize, mPageTemplate.mListImageFrame.get(j).width,mPageTemplate.mListImageFrame.get(j).height, mSelectSize);
        	
            MinWidthHeightInfo m = new MinWidthHeightInfo();
            m.MinWidth=MIN_WIDTH;
            m.MinHeight=MIN_HEIGHT;
            MinWidthHeightInfo.add(m);
        }
		// Only one page entry is added, so select_Image_status and MinWidHet each hold a single
		// inner list. Code further down addresses them with page 0 or takes the first free slot
		// across pages.
		select_Image_status.add(img);
        MinWidHet.add(MinWidthHeightInfo);
		
		txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);
		// The page titles and page arrows are hidden because a frame has only one page to fill.
		findViewById(R.id.txtLeftPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtRightPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoPrevPage).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);
		
        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout)findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = (LinearLayout)findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
        mSelPhotoList = (LinearLayout)findViewById(R.id.selPhotoList);
        galleryList = (ScrollView)findViewById(R.id.GalleryList);
        ImageGrid = (GridView)findViewById(R.id.ImageGrid);
        layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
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
		
		layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
		layoutPreview.setVisibility(View.GONE);
		btnUpDownPreview = (RelativeLayout)findViewById(R.id.btnUpDownPreview);
		btnUpDownPreview.setVisibility(View.GONE);
		btnUpDownPreview.setOnClickListener(this);
		
		// With a single slot there is no Next button, because choosing the one photo calls onNext
		// directly. With more slots, the gallery and side panels give way to the preview image
		// view.
		if(IMG_COUNT <= 1) {
			findViewById(R.id.btnNext).setVisibility(View.GONE);
		} else {
			findViewById(R.id.gallery).setVisibility(View.GONE);
			findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
			findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
			imgView = (ImageView)findViewById(R.id.imgView);
			imgView.setVisibility(View.VISIBLE);
		}
		// The grid is created while data is still empty, and the counter shows zero selected. The
		// real rows appear once the album list auto-selects its first row.
		showGridView();
        showSelInfo();
        if(IMG_COUNT > 1)
			showPreviewImage();
        
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        
        layoutLoading.setVisibility(View.VISIBLE);

        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
        // Starts the loading chain. mLoadPhotoHandler polls every 50 ms until the gallery load
        // counters match. mGetWidHandler then waits for layoutImage to have a width before it
        // reloads the gallery and builds the album list. mloadingImageHandler animates the loading
        // bar in the meantime.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);	// draw rotation loading bar;
		
		try{
			// Points at the Instagram file vector. If SNS has no entry at that index, the
			// exception is printed and the empty vector stays in place.
			snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	//표시부 그리드 뷰 작성
	private void showGridView(){
    	// Adapter, click handling and pinned header decoration are set up only once. After that, a
    	// refresh is just a data-changed notification.
    	if(mAdapter==null){
    		mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

				@Override
				protected void addItemTypes() {
					// Type 1 is a date header and type 2 is a photo. These numbers match the types
					// that makeImageData gives its entities.
					addItemType(1, R.layout.item_pinned_header);
					addItemType(2, R.layout.item_data);
				}

				@Override
				protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> data ) {
					switch (holder.getItemViewType()) {
						case 1:
							// With one slot the group check mark is hidden, which fits the click
							// handlers ignoring header taps in that case.
							if(IMG_COUNT ==1){
								holder.getView(R.id.imgAll).setVisibility(View.GONE);
							}else{
								if(data.isAllSelect())
									holder.setImageResource(R.id.imgAll,R.drawable.circle_check_on_new_1);
								else
									holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
							}
							holder.setText(R.id.txt_header, data.getPinnedHeaderName());
							break;
						case 2:
							// The item's data is an index into the current source's list. A
							// selection key is built from the source type and thumbnail id, then
							// looked up in the shared selection list.
							int nIndex = data.getData();
							String strImageUrl = "";
							PhotoImageContents.SelThumb entity = new PhotoImageContents.SelThumb();
							entity.Type= m_nFromSNS;
							if(m_nFromSNS == 0) {
								GalleryContents.GalleryFile GF = GalleryContents.galleryFiles.elementAt(nIndex);
								strImageUrl = "file://" + GF.m_strFullPath;
								entity.ThumbIds = GF.m_lThumbnailId;
							}else{
								SNSContents.SNSImageFile SF = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex);
								strImageUrl = SF.m_strSmallUrl;
								entity.ThumbIds = SF.m_lThumbnailId;
							}
							// getContains returns the entry's position, or a negative value when
							// the entry is not selected. Selected photos get the close and fill
							// overlays.
							if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, entity) >= 0){
								holder.setVisible(R.id.iv_close,true);
								holder.setVisible(R.id.iv_fill,true);
							}else
								holder.setVisible(R.id.iv_fill,false);
							// Gallery photos load from a file URL built from the full path; online
							// photos load from their small URL.
							imageLoader.displayImage(strImageUrl, (ImageView) holder.getView(R.id.iv_animal), options, null);
							break;
					}
				}
			};

			// Three columns, scrolling vertically, not reversed.
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));

			mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
					super.onItemClick(adapter, view, position);
						switch (mAdapter.getItemViewType(position)) {
							case 1:
								if(IMG_COUNT != 1)
									clickHeader(position);
								break;
			
							case 2:
								int index = mAdapter.getData().get(position).getData();
								
								// A tap is ignored while DownloadThumbnail runs, because that task
								// clears OnTouch.
								if(!OnTouch) return;
								
								PhotoImageContents.SelThumb entity = new PhotoImageContents.SelThumb();
								entity.Type= m_nFromSNS;
								GalleryContents.GalleryFile GF = null;
								SNSContents.SNSImageFile SF = null;
								if(m_nFromSNS == 0) {
									GF = GalleryContents.galleryFiles.elementAt(index);
									entity.ThumbIds = GF.m_lThumbnailId;
								}else{
									SF = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
									entity.ThumbIds = SF.m_lThumbnailId;
								}
								
								// A non-negative index means the photo is already selected, so the
								// tap removes it. Otherwise the tap tries to add it.
								int idx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, entity);
								if(idx < 0){	// 선택이 안되있을때
									// When every slot is full, an alert asks for exactly IMG_COUNT
									// photos and nothing is added.
									if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){	// 전부 선택되있을때
										ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
										return;
									}
			
									int width=0, height=0;
									String strExt = "";
									long photo_size = 0;
									String strImgFullPath =null;
									if(entity.Type == 0) {
										// Gallery file sizes are read lazily. A zero width or
										// height triggers a read from the file, together with its
										// photo date, before the checks.
										if(GF.m_nWidth == 0 || GF.m_nHeight == 0 ){
											GF.setImageSizeFromFile();
											GF.m_strPhotoDate = GlobalFunction.getPhotoDate(GF.m_strFullPath);
										}
										width = GF.m_nWidth;
										height = GF.m_nHeight;
										strExt = GF.m_strFileExtension;
										strImgFullPath = GF.m_strFullPath;
										photo_size = GF.m_lSize;
									}else {
										width = SF.m_nWidth;
										height = SF.m_nHeight;
										strExt = SF.m_strFileExtension;
										// For an online photo, the small thumbnail is saved in the
										// background to the local path plus "_.jpg". photo_size is
										// set to 30*1024*1024, exactly the limit, so the "greater
										// than" size check below never rejects it.
										String strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[entity.Type] + SF.m_strName;
										strImgFullPath = SF.m_strOriginalUrl;
										
										DownloadThumbnail mDownloadThumbnail = new DownloadThumbnail(SF.m_strSmallUrl, strLocalPath +"_.jpg");
										mDownloadThumbnail.execute();
										
										photo_size = 30*1024*1024;
									}
									
									// A negative dimension marks the extension as UNKNOWN, which
									// then fails the format check and shows the dialog with reason
									// "PNG".
									if((width < 0) || (height < 0)) {
										strExt = "UNKNOWN";
									}
									
									// Finds the first false slot flag, scanning page by page. For
									// flags [true, false, true] the photo goes to slot 1. The
									// local isFirst shadows the field of the same name.
									int page_no = 0, img_no = 0, isFirst = 0;
									for(int i=0;i<select_Image_status.size();i++)
									{
										for(int j=0;j<select_Image_status.get(i).size();j++)
										{
											if(!select_Image_status.get(i).get(j))
											{
												page_no = i;
												img_no = j;
												isFirst = 1;
												break;
											}
										}
										if(isFirst == 1)
											break;
									}

									// The target slot is copied into finals so the dialog's
									// dismiss listener can use it after this method returns.
									final int finalPageNo=page_no, finalImageNo=img_no;
									// 권장사이즈 가져오기
									final int w = MinWidHet.get(page_no).get(img_no).MinWidth;
									final int h = MinWidHet.get(page_no).get(img_no).MinHeight;
									
									// If the user accepts in the dialog (mIsDirty), the dismiss
									// listener adds the photo to the slot found above with IsLow
									// true, whatever reason the dialog showed.
									final PhotoCheckDlg m_dlg = new PhotoCheckDlg(CanvasFrameSelectImageActivity.this);
									m_dlg.ALLOW_LOW = true;
									
									if(entity.Type == 0)
										m_dlg.mFromSNS = false;
									else
										m_dlg.mFromSNS = true;
									
									m_dlg.recommand_width = w;
									m_dlg.recommand_height = h;
									m_dlg.photo_width = width;
									m_dlg.photo_height = height;
									
									final GalleryContents.GalleryFile finalGalleryFile = GF;
									final SNSContents.SNSImageFile finalImage_File = SF;
									
									m_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface arg0) {
											PhotoCheckDlg pdlg = (PhotoCheckDlg)arg0;
		
											if(pdlg.mIsDirty){
												if(entity.Type == 0)
													finalGalleryFile.m_bSelected = true;
												else
													finalImage_File.m_bSelected = true;

												entity.PageNo = finalPageNo;
												entity.ImageNo = finalImageNo;
												entity.IsLow = true;
												PhotoImageContents.selectedThumbIds.add(entity);
												
												select_Image_status.get(finalPageNo).set(finalImageNo, true);
												
												if(IMG_COUNT == 1) {
													if(PhotoImageContents.selectedThumbIds.size() ==1) {
														onNext();
														return;
													}
												}
												
												checkAllSelected(data.get(position).headerIndex);
												showGridView();
												if(!UpDownStatus)
													showSelInfo();
											}
										}
									});
			
									// Checks run in this order: format, then over 13000 pixels on
									// a side, then over 30 MB, then below the slot minimum. The
									// first one that fails opens the dialog with that single
									// reason and returns. The empty branch lets accepted formats
									// fall through, and the comparison ignores case, so "JPG"
									// passes.
									if(strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif")) { 
									} else {
										m_dlg.mSelThumsArray.add(strImgFullPath);
										m_dlg.mSelReasons.add("PNG");
										m_dlg.selectOneMode = true; // 1장씩 선택하는 모드로 설정.
										m_dlg.show();
										return;
									}
							
									if(width > 13000 || height > 13000) {
										m_dlg.mSelThumsArray.add(strImgFullPath);
										m_dlg.mSelReasons.add("HIGH");
										m_dlg.selectOneMode = true; // 1장씩 선택하는 모드로 설정.
										m_dlg.show();
										return;
									}
							
									if(photo_size > (30 * 1024 * 1024)) {
										m_dlg.mSelThumsArray.add(strImgFullPath);
										m_dlg.mSelReasons.add("SIZE");
										m_dlg.selectOneMode = true; // 1장씩 선택하는 모드로 설정.
										m_dlg.show();
										return;
									}
									
									// Width and height are compared against the slot minimum
									// exactly as stored, with no swap for orientation.
									boolean temp = false;
									if(width < w || height < h)
										temp = true;
									
									if(temp)
									{
										m_dlg.mSelThumsArray.add(strImgFullPath);
										m_dlg.mSelReasons.add("LOW");
										m_dlg.selectOneMode = true; // 1장씩 선택하는 모드로 설정.
										m_dlg.show();
										return;
									} else {
										// Every check passed, so the photo is marked and added to
										// the first free slot with IsLow false.
										if(entity.Type == 0)
											GF.m_bSelected = true;
										else
											SF.m_bSelected = true;
	
										entity.PageNo = finalPageNo;
										entity.ImageNo = finalImageNo;
										entity.IsLow = false;
										PhotoImageContents.selectedThumbIds.add(entity);
										
										select_Image_status.get(finalPageNo).set(finalImageNo, true);
										// With one slot, the first selection goes straight to
										// onNext, which finishes this activity.
										if(IMG_COUNT == 1) {
											if(PhotoImageContents.selectedThumbIds.size() ==1) {
												onNext();
												return;
											}
										}
										// Updates the header of the tapped item so its check mark
										// shows whether the whole group is now selected.
										checkAllSelected(data.get(position).headerIndex);
				
										showGridView();
										// While the preview is shown, the strip is not refreshed;
										// showGridView has already redrawn the preview when there
										// are several slots.
										if(UpDownStatus)
											return;
										showSelInfo();
										return;
									}
								} else {	// 이미 선택되있을때.. 선택 해제해 준다.
									// The stored entry is used so that its PageNo and ImageNo tell
									// which slot to free.
									PhotoImageContents.SelThumb Sel = PhotoImageContents.selectedThumbIds.get(idx);
									
									if(Sel.Type == 0)
										GF.m_bSelected = false;
									else
										SF.m_bSelected = false;
									
									PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, Sel);
			
									// Frees the slot, so the next selection can fill it again.
									select_Image_status.get(Sel.PageNo).set(Sel.ImageNo, false);
									
									if(IMG_COUNT == 1) {
										if(PhotoImageContents.selectedThumbIds.size() ==1) {
											onNext();
											return;
										}
									}
									checkAllSelected(data.get(position).headerIndex);
			
									showGridView();
									if(UpDownStatus)
										return;
									showSelInfo();
									return;
								}
						}
				}
			
				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {}
			
				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemLongClick(adapter, view, position);
					// A long press on a photo opens the zoom viewer. If a header click just set
					// isHeaderClicked, this press only clears the flag.
					if(mAdapter.getItemViewType(position) == 2) {
	        			if(isHeaderClicked) isHeaderClicked = false;
	        			else {
	        				int ImageIndex = mAdapter.getData().get(position).getData();
	    					PhotoImageContents.SelThumb PMSA = new PhotoImageContents.SelThumb();
	    					if(m_nFromSNS == 0) {
	    						GalleryContents.GalleryFile GF = GalleryContents.galleryFiles.elementAt(ImageIndex);
	    						PMSA.ThumbIds = GF.m_lThumbnailId;
	    						if(PMSA.Type == 0 && (GF.m_nWidth == 0 || GF.m_nHeight == 0 )) {
	    							GF.setImageSizeFromFile();
	    							GF.m_strPhotoDate = GlobalFunction.getPhotoDate(GF.m_strFullPath);
	    						}
	    					}
	    					
	    					// The viewer receives the source, slot count, current index list, slot
	    					// flags, minimum sizes and the pressed photo's index. It returns
	    					// updated slot flags through onActivityResult.
	    					Intent intent = new Intent(CanvasFrameSelectImageActivity.this, ImageZoomViewerActivity.class);
							intent.putExtra("FromSNS", m_nFromSNS);
							intent.putExtra("IMG_COUNT", IMG_COUNT);
							intent.putExtra("ImageList", m_arrFileIndexs);
							intent.putExtra("SelectStatus", select_Image_status);
							intent.putExtra("MinWidHet", MinWidHet);	// 필요한 너비애 대한 객체
							intent.putExtra("Sel", ImageIndex);
							startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
						}
		    		}
				}
			});

			OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
				@Override
				public void onHeaderClick(View view, int position, int groupPosition) {
					// Header taps do nothing when there is one slot. Otherwise the flag is set so
					// that a following long press does not open the viewer.
					if(IMG_COUNT == 1) return;

					isHeaderClicked = true;
					clickHeader(groupPosition);
				}

				@Override
				public void onHeaderLongClick(View view, int position, int groupPosition) {
				}
			};



			// Items of type 1 are pinned as sticky headers, with the divider turned off. Clicks on
			// a pinned header go to clickHeader through the listener above.
			mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
					.setDividerId(R.drawable.divider)
					.enableDivider(false)
					.setHeaderClickListener(headerClickListener)
					.create());

			mRecyclerView.setAdapter(mAdapter);
    	} else {
    		mAdapter.notifyDataSetChanged();
    	}
    	// Each grid refresh also redraws the page preview when the frame has more than one slot.
    	if(IMG_COUNT > 1)
			showPreviewImage();

    	mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When the list cannot scroll down any further, an Instagram view with more than
				// 23 items asks for more. The stored session is read from preferences first.
				if (!recyclerView.canScrollVertically(1)) {
					if(m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23 ){
						SharedPreferences PrefsReturned = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
        				m_InstagramSession = PrefsReturned.getString("account_instagram_session", "");
						readMoreInstagramImages(m_arrFileIndexs.size());
					}
				}
			}
		});
    }

	private void readMoreInstagramImages(int size) {
		// Example: with 96 items shown, the cap becomes 196. If a download is already running,
		// only the cap changes, and the running loop reads the new value in its conditions.
		limitCnt = size + 100;
		if ( !loadingFlag) {
			new InstagramDownloadTask().execute();
		}
	}
	
	private void makeImageData(int nSortType) {
		// The grid data is rebuilt from scratch each time. Header and item positions from earlier
		// builds are no longer valid afterwards.
		data.clear();
		if(m_nFromSNS == 0) {
			// Types 0 and 1 sort by the numeric create date, newest or oldest first. Types 2 and 3
			// sort by the date string. Descending order comes from swapping the arguments passed
			// to compareTo.
			if(nSortType == 0) { // 생성일 최신순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer arg0, Integer arg1) {
						return (GalleryContents.galleryFiles.elementAt(arg1).m_lCreateDate).compareTo(GalleryContents.galleryFiles.elementAt(arg0).m_lCreateDate);
					}
				});
			} else if(nSortType == 1) { // 생성일 오래된순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer arg0, Integer arg1) {
						return (GalleryContents.galleryFiles.elementAt(arg0).m_lCreateDate).compareTo(GalleryContents.galleryFiles.elementAt(arg1).m_lCreateDate);
					}
				});
			} else if(nSortType == 2){	// 생성일 문자열 최신순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer arg0, Integer arg1) {
						return (GalleryContents.galleryFiles.elementAt(arg1).m_strCreateDate).compareTo(GalleryContents.galleryFiles.elementAt(arg0).m_strCreateDate);
					}
				});	
			} else { // 생성일 문자열 오래된순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer arg0, Integer arg1) {
						return (GalleryContents.galleryFiles.elementAt(arg0).m_strCreateDate).compareTo(GalleryContents.galleryFiles.elementAt(arg1).m_strCreateDate);
					}
				});
			}
			
			// A new header starts whenever an item's date string differs from the one before it.
			// Because the list is sorted by date, photos from the same day end up under one
			// header.
			int idx = -1;
			PinnedHeaderEntity<Integer> headerEntity = null;
			String ccd = "-1";
			String strCreatedDate = "";
			int oldYear = 0;
			
			for(int i=0;i<m_arrFileIndexs.size();i++) {
				GalleryContents.GalleryFile GF = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
				
				String strDate = GF.m_strCreateDate;
				if(!ccd.equals(strDate)) {
					// An empty date and the string "1970.1.1" are both labelled as having no
					// shooting date.
					if(strDate.equals("") || strDate.equals("1970.1.1")) {
						strCreatedDate = "촬영일 없음";
					} else {
						// The date is split on dots, then on hyphens. If neither split gives three
						// parts, year, month and day are read from the fixed positions 0-4, 5-7
						// and 8-10.
						String[] arr = strDate.split("\\.");
						if(arr.length < 3)
							arr = strDate.split("-");
						
						int yyyy,mm,dd;
						if(arr.length < 3){
							yyyy = Integer.valueOf(strDate.substring(0,4));
							mm = Integer.valueOf(strDate.substring(5,7));
							dd = Integer.valueOf(strDate.substring(8,10)); 
						}else{
							yyyy = Integer.valueOf(arr[0]);
							mm = Integer.valueOf(arr[1]);
							dd = Integer.valueOf(arr[2]);	
						}
						
						String sDay = GlobalFunction.DayofDate(yyyy, mm, dd);
						sDay += "요일";
						
						// The year is left out of the label when it equals the year of the
						// previous dated header. In newest-first order, only the first header of
						// each year shows the year.
						if(oldYear == yyyy)
							strCreatedDate = String.format("%d월 %d일 %s", mm, dd, sDay);
						else
							strCreatedDate = String.format("%d년 %d월 %d일 %s", yyyy, mm, dd, sDay);
						oldYear = yyyy;
					}
					
					// Today's and yesterday's date strings replace the formatted label with
					// "today" or "yesterday".
					if(strDate.equals(GlobalFunction.getTodayStr())) {
						strCreatedDate = "오늘";
					} else if( strDate.equals(GlobalFunction.getYesterdayStr())) {
						strCreatedDate = "어제";
					}
					
					// The previous header's dataList is complete at this point, so its
					// all-selected mark is updated before the next header starts.
					if(idx!=-1){
						checkAllSelected(idx);
					}
					
					// The header entity has data 0 and type 1. Items that follow record idx as
					// their header position.
					headerEntity = new PinnedHeaderEntity<Integer>(0, 1, strCreatedDate);
					data.add(headerEntity);
					idx = data.size()-1;
					ccd = strDate;
				}
				// Each item stores its file index, type 2, label and header position.
				// m_nGridPosition keeps the item's row so the strip's remove button can find it
				// later.
				data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, strCreatedDate, idx));
				GF.m_nGridPosition = data.size()-1;

				if(strCreatedDate != null)
					headerEntity.dataList.add(data.size()-1);
			}
			if(idx!=-1){
				checkAllSelected(idx);
			}
		} else {
			// Online sources are neither sorted nor grouped. Each file index becomes a plain photo
			// row.
			for(int i=0;i<m_arrFileIndexs.size();i++)
				data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));
		}
		showGridView();

		// The preview area or the bottom strip is shown according to UpDownStatus, and the toggle
		// button shows the matching arrow.
		if(UpDownStatus) {
			layoutPreview.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
			btnUpDownPreview.setVisibility(View.VISIBLE);
		} else {
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.VISIBLE);
			btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
			btnUpDownPreview.setVisibility(View.VISIBLE);
			showSelInfo();
		}

		// A single-slot frame hides the preview, strip and toggle, since its only photo goes
		// straight to onNext.
		if(IMG_COUNT == 1) {
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setVisibility(View.GONE);
		}
	}
    
	//앨범 리스트
	private void GalleryList() {
		// Rebuilds the album rows. The first row is "all photos", with the total count and the
		// first album's cover; one row per gallery directory follows.
		layoutList.removeAllViews();
		int dirCnt = GalleryContents.galleryDirs.size();

		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		for (int i = 0; i < dirCnt + 1; i++) {
			view = inflater.inflate(R.layout.selgallery_item, null);

			// The row tag holds the album id, -1 for "all photos". Both click handlers read it
			// back from the view that was clicked.
			int nDirId = -1;
			if (i == 0) {
				((TextView) view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
				((TextView) view.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");

				// A cover lookup or load that fails leaves the row without a picture; an
				// out-of-memory error is printed.
				if( GalleryContents.galleryDirs.size() > 0 ) {
					GalleryDir gd = GalleryContents.galleryDirs.elementAt(0);
					try {
						GalleryFile gf = GalleryContents.getGalleryFileByThumbId(gd.m_lMainThumbnailId);
						String strURL = "file://" + gf.m_strFullPath;
						imageLoader.displayImage(strURL, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
					} catch(Exception e) {
					}
					catch (OutOfMemoryError e) { 
						e.printStackTrace(); 
					}
				}
			} else {
				GalleryContents.GalleryDir gd = GalleryContents.galleryDirs.elementAt(i - 1);
				nDirId = gd.m_nId;
				((TextView) view.findViewById(R.id.txtGalleryName)).setText(gd.m_strName);
				((TextView) view.findViewById(R.id.txtTotalCount)).setText(gd.m_nFileCnt + "장");
				try {
					GalleryFile gf = GalleryContents.getGalleryFileByThumbId(gd.m_lMainThumbnailId);
					String strURL = "file://" + gf.m_strFullPath;
					imageLoader.displayImage(strURL, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
				} catch(Exception e) {
				}
				catch (OutOfMemoryError e) { 
					e.printStackTrace(); 
				}
			}
			view.setTag(nDirId);
			// Choosing an album closes the list, sets the title, collects the indices of that
			// album's files (or of all files), switches to the phone source and rebuilds the grid
			// from the top.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();	// 선택한 갤러리Id
					
					layoutSubPhone.setVisibility(View.GONE);

					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);
					
					if (m_nSelectedDirId >= 0) {
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						// An id that no longer matches a directory returns after the views have
						// already changed, so the previous index list stays in place.
						if (m_curDir == null) return;
	
						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					} else {
						txtDetailTitle.setText("모든 사진");
					}

					{
						m_arrFileIndexs.clear();
						int nFileCnt = GalleryContents.galleryFiles.size();
						for (int i = 0; i < nFileCnt; i++) {
							GalleryFile gf = GalleryContents.galleryFiles.elementAt(i);
							if(m_nSelectedDirId < 0) {
								m_arrFileIndexs.add(i);
							} else {	// 내 폴더들
								if(gf.m_nDirId == m_nSelectedDirId) {
									m_arrFileIndexs.add(i);
								}
							}
						}
					}

					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					
					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);
				}
			});
			view.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
			// The cover image has its own listener doing the same work, so a tap on the picture
			// selects the album too.
			view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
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

					{
						m_arrFileIndexs.clear();
						int nFileCnt = GalleryContents.galleryFiles.size();
						for (int i = 0; i < nFileCnt; i++) {
							GalleryFile gf = GalleryContents.galleryFiles.elementAt(i);
							if(m_nSelectedDirId < 0) {
								m_arrFileIndexs.add(i);
							} else {	// 내 폴더들
								if(gf.m_nDirId == m_nSelectedDirId) {
									m_arrFileIndexs.add(i);
								}
							}
						}
					}	
					
					isFolder = false;
					m_nFromSNS = SNS_PHONE;

					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);
				}
			});

			// On the first build, or when "all photos" is the current choice, the first row is
			// clicked automatically. Otherwise the row whose id matches the remembered album is
			// clicked, so a rebuild in onResume keeps the user's album.
			if ((isFirst || m_nSelectedDirId < 0) && i == 0) { 
				view.callOnClick();	// 가장 첫번째 항목을 자동 선택함
				isFirst=false;
			} else
			if(nDirId == m_nSelectedDirId) {
				view.callOnClick();
			}

			// The last row hides its splitter line.
			if(i == dirCnt)
				view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
			layoutList.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	private Handler mGetWidHandler = new Handler (new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			// Polls every 50 ms until layoutImage has been measured. It then reloads the gallery,
			// builds the album list, stops the loading animation and calls gotoHelpActivity.
			if(layoutImage.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				reLoadGallery();
				GalleryList();
				mloadingImageHandler.removeMessages(0);
				layoutLoading.setVisibility(View.GONE);
				gotoHelpActivity();
			}
			return true;
		}
	});
	
	private Handler mLoadPhotoHandler = new Handler (new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			// Waits, checking every 50 ms, until mLoadCount equals count, and only then hands over
			// to mGetWidHandler.
			if(mLoadCount != count) {
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
				return true;
			} else {
				mGetWidHandler.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	private Handler mApplyingImageHandler = new Handler(){
		// Frame counter of the "applying" animation. It is incremented before use and wraps at 12,
		// so the first message shows copying_02, and copying_01 appears when the counter goes from
		// 11 back to 0.
		int idx=0;
		
		@Override
		public void handleMessage(Message msg) {
			// Stops quietly when the layout has no applying image view. Otherwise it reposts
			// itself every 100 ms until removeMessages(0) is called.
			if(findViewById(R.id.imgApplying) == null) return;
			
			idx++;
			
			if(idx==12) idx=0;
			
			switch(idx) {
	        case 0:
	            ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_01);
	            break;

	        case 1:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_02);
	            break;

	        case 2:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_03);
	            break;
	        case 3:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_04);
	            break;
	        case 4:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_05);
	            break;
	        case 5:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_06);
	            break;
	        case 6:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_07);
	            break;
	        case 7:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_08);
	            break;
	        case 8:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_09);
	            break;
	        case 9:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_10);
	            break;
	        case 10:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_11);
	            break;
	        case 11:
	        	((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_12);
	            break;
	    	}
			
			mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	// 페이지 미리보기
	private void showPreviewImage() {
		ArrayList<ImageFile> arImageFiles = new ArrayList<>();
        arImageFiles.clear();
        
        ArrayList<Object> selsThumArr = new ArrayList<>();
        selsThumArr.clear();
        
        // Builds one entry per slot: for slot j, the first selected entry whose ImageNo is j, or
        // null when the slot is empty. PageNo is ignored because there is only one page.
        for(int j=0;j<IMG_COUNT;j++) {
        	boolean HasImg = false;
        	
            for(int i=0; i<PhotoImageContents.selectedThumbIds.size();i++)
            {
            	PhotoImageContents.SelThumb Sel =PhotoImageContents.selectedThumbIds.get(i );
            	
                if(Sel.ImageNo == j) {
                    selsThumArr.add(Sel);
                    HasImg = true;
                    break;
                }
            }
            if(!HasImg)
            	selsThumArr.add(null);
        }
        
        for(int j=0;j<selsThumArr.size();j++) {
        	// Null entries stay null, so the drawn frame leaves those slots empty.
        	if(selsThumArr.get(j) == null) {
        		arImageFiles.add(null);
        	}	else {
        		PhotoImageContents.SelThumb Sel =(PhotoImageContents.SelThumb)selsThumArr.get(j);
        		
        		ImageFile IF = new ImageFile();
        		IF.mIsLow = Sel.IsLow;
        		// Gallery entries are looked up by thumbnail id. Online entries use ThumbIds as a
        		// position in the source's file vector, and an entry past the end of that vector
        		// is skipped.
        		if(Sel.Type == 0) {
	        		GalleryContents.GalleryFile GF = GalleryContents.getGalleryFileByThumbId(Sel.ThumbIds);
	        		IF.setLocalPath(GF.m_strFullPath);
					IF.m_nThumbId = GF.m_lThumbnailId;
					IF.m_bSNS = false;
					IF.setInitRotationAndImageSize();
        		}else {
        			if(PhotoImageContents.SNS.elementAt(Sel.Type).SNSFiles.size() <= Sel.ThumbIds.intValue() ) continue;
        			SNSContents.SNSImageFile SF = PhotoImageContents.SNS.elementAt(Sel.Type).SNSFiles.elementAt(Sel.ThumbIds.intValue());
        			// Online photos point at their full-size local path, not at the "_.jpg"
        			// thumbnail that DownloadThumbnail writes.
        			IF.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[Sel.Type] + SF.m_strName);
					IF.m_nThumbId = SF.m_lThumbnailId;
					IF.m_bSNS = true;
        		}
        		arImageFiles.add(IF);
        	}
        }
        
        // The layout image name is built from the book size, "_edit_", the book form and ".png".
        String LayoutName = mCanvasFrame.m_Design.book_size + "_edit_" + mCanvasFrame.m_Design.book_form + ".png";
        
        Bitmap bmp = GlobalFunction.getCanvasFrameBitmap(CanvasFrameSelectImageActivity.this, mPageTemplate, arImageFiles, LayoutName, true);
        
		// A null or recycled bitmap leaves the image view showing what it had before.
		if(bmp != null && !bmp.isRecycled())
			imgView.setImageBitmap(bmp);
		imgView.setAdjustViewBounds(true);
		// Adds 35 dp of padding on the left and right.
		int padding = Utils.convertDipToPixels(this, 35);
		imgView.setPadding(padding, 0, padding, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
			
		case R.id.btnNext:
			// Next is allowed only when exactly IMG_COUNT photos are selected.
			if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
				new ConfirmDlg(this, IMG_COUNT + "장을 선택해 주십시오.").show();
				return;
			}
			onNext();
			break;

			case R.id.btnAllSelect:
				// The number of candidates comes from the online source's Image_count, the whole
				// gallery, or the chosen album. onSelect then walks them from index 0.
				if(m_nFromSNS != 0) {
					nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
				}
				else {
					if(m_nSelectedDirId < 0) {	// 전체보기
						nFileCntInDir = GalleryContents.galleryFiles.size();
					}
					else {
						nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
					}
				}
				ALL_SKIP=false;
				onSelect(0);
				break;
				
			case R.id.btnAllRemoveSelected:
				// Select-none clears the selected flag on each chosen file, every slot flag of
				// page 0, the header check marks and the walk flags, and then empties the shared
				// list.
				for(PhotoImageContents.SelThumb Sel : PhotoImageContents.selectedThumbIds) {
					if(Sel.Type == 0) {
						GalleryContents.GalleryFile GF = GalleryContents.getGalleryFileByThumbId(Sel.ThumbIds);
						GF.m_bSelected = false;
					} else {
						SNSContents.SNSImageFile SF = PhotoImageContents.SNS.elementAt(Sel.Type).SNSFiles.elementAt(Sel.ThumbIds.intValue());
						SF.m_bSelected = false;
					}
				}

				for (int j = 0; j < IMG_COUNT; j++) {
					select_Image_status.get(0).set(j, false);
				}

				for(int i = 0; i < data.size(); i++) {
					if(data.get(i).isAllSelect()) {
						data.get(i).setAllSelect(false);
					}
				}
				
				ALL_SKIP = false;
				ALL_Apply = false;
				Allow = false;
				
				PhotoImageContents.selectedThumbIds.clear();
				showGridView();
				showSelInfo();
				break;
				
	    	case R.id.txtSortType:
	    		AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	    		dialog.setTitle("정렬방식선택");
	    		// The chosen menu index becomes the sort type, so only types 0 and 1 can be picked
	    		// here.
	    		dialog.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int index) {
	    				m_nSortType = index;
	    				makeImageData(m_nSortType);
	    			}
	    		});
	    		dialog.create().show();
	    		break;
	    		
	    	case R.id.btnSNSPhone:
	    	case R.id.txtDetailTitle:
	    		// The title and the phone button open or close the source picker. Closing it
	    		// re-runs the current source's action: the album list for the phone, or that
	    		// source's button handler.
	    		if(isFolder) {
	    			isFolder = false;

	    			if(m_nFromSNS == SNS_PHONE) { // 갤러리 화면 초기화, 전체 사진
						GalleryList();
					} else if(m_nFromSNS == SNS_KAKAO) { // 카카오스토리 동작 호출
						onClick(findViewById(R.id.btnSNSKakao));
					} else if(m_nFromSNS == SNS_GOOGLE) { // 구글드라이브 화면 동작 호출
						onClick(findViewById(R.id.btnSNSGoogle));
					} else if(m_nFromSNS == SNS_FACEBOOK) { // 페이스북 동작 호출
						onClick(findViewById(R.id.btnSNSFacebook));
					} else if(m_nFromSNS == SNS_INSTAGRAM) { // 인스타그램 동작 호출
						onClick(findViewById(R.id.btnSNSInstagram));
					} 
	    		} else {
	    			// Opening the picker hides the grid and the preview and shows the source
	    			// buttons.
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
	    		
	    	case R.id.btnSNSKakao:
	    		isFolder = false;

				// An Image_count of zero is taken to mean the account is not linked, so the login
				// activity opens and its result comes back through onActivityResult. Otherwise all
				// files of that source are listed in their stored order.
				if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {	// 미연결
					Intent intent = new Intent(this, KakaoLoginActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
					overridePendingTransition(0, 0);
				} else {	// 연결됨
					m_nFromSNS = SNS_KAKAO;
					txtDetailTitle.setText("카카오스토리");
                    layoutImage.setVisibility(View.VISIBLE);
        			findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);

					m_arrFileIndexs.clear();

					for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
						m_arrFileIndexs.add(i);
					
					makeImageData(0);
				}
				break;
				
	    	case R.id.btnSNSGoogle:
	    		isFolder = false;

				if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {  // 미연결
					Intent intent = new Intent(this, GoogleSignInActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
					overridePendingTransition(0, 0);
				} else {    // 연결됨
					m_nFromSNS = SNS_GOOGLE;
					txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
        			findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);

					m_arrFileIndexs.clear();

					for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
						m_arrFileIndexs.add(i);

					makeImageData(0);
				}
				break;

	    	case R.id.btnSNSFacebook:
	    		isFolder = false;

				if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {	// 미연결
					Intent intent = new Intent(this, FacebookLoginActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
					overridePendingTransition(0, 0);
				} else {	// 연결됨
					m_nFromSNS = SNS_FACEBOOK;
					txtDetailTitle.setText("페이스북");
                    layoutImage.setVisibility(View.VISIBLE);
        			findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);
					m_arrFileIndexs.clear();

					for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
						m_arrFileIndexs.add(i);

					makeImageData(0);
				}
				break;
				
	    	case R.id.btnSNSInstagram:
	    		isFolder = false;

				if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {  // 미연결
					Intent intent = new Intent(this, InstagramLoginActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
					overridePendingTransition(0, 0);
				} else {    // 연결됨
					m_nFromSNS = SNS_INSTAGRAM;
					txtDetailTitle.setText("인스타그램");

                    layoutImage.setVisibility(View.VISIBLE);
        			findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);
					m_arrFileIndexs.clear();

					for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
						m_arrFileIndexs.add(i);

					makeImageData(0);
				}
				break;
			case R.id.btnUpDownPreview:
				// Switches between the page preview and the bottom strip, redrawing whichever one
				// becomes visible.
				if(UpDownStatus) {
					layoutPreview.setVisibility(View.GONE);
					layoutBottom.setVisibility(View.VISIBLE);
					btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
					UpDownStatus = false;
					showSelInfo();
				} else {
					layoutPreview.setVisibility(View.VISIBLE);
					layoutBottom.setVisibility(View.GONE);
					btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
					UpDownStatus = true;
					showPreviewImage();
				}
				break;	    		
		}
	}
	
	private void showSelInfo() {
		final HorizontalListView horizontalListView = (HorizontalListView)findViewById(R.id.selPhotoListView);
		// Returns before doing anything if the counter view or the selection list is missing.
		if(findViewById(R.id.txtSelInfo) == null || PhotoImageContents.selectedThumbIds == null) return;
		((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>"
				+ PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + IMG_COUNT
				+ "</font>장"));
		
		// The strip adapter is created once. Tapping a strip photo, whose tag is its SelThumb,
		// removes it, frees its slot and clears the file's selected flag.
		if(mSelectedPhotoAdapter == null) {
			OnClickListener l = new OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoImageContents.SelThumb Sel = (PhotoImageContents.SelThumb)v.getTag();
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, Sel);

					select_Image_status.get(Sel.PageNo).set(Sel.ImageNo, false);
					if(Sel.Type == 0) {
						GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(Sel.ThumbIds);	
						gf.m_bSelected = false;
						
						// The header is rechecked only when the gallery file's recorded grid
						// position still holds that same file, which means the current grid shows
						// it.
						if(m_nFromSNS == 0 && gf.m_nGridPosition < data.size() && data.get(gf.m_nGridPosition).getItemType() == 2
								&& data.get(gf.m_nGridPosition).getData() == GalleryContents.galleryFiles.indexOf(gf))
							checkAllSelected(data.get(gf.m_nGridPosition).headerIndex);
					} else {
						PhotoImageContents.SNS.elementAt(Sel.Type).SNSFiles.get(Sel.ThumbIds.intValue()).m_bSelected = false;
					}

					showGridView();
					showSelInfo();
				}
			};
			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, l, options, imageLoader);
			horizontalListView.setAdapter(mSelectedPhotoAdapter);
		}
		mSelectedPhotoAdapter.notifyDataSetChanged();

		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				// After 300 ms the strip scrolls 80 dp per selected photo. With 3 photos, for
				// example, it scrolls to 240 dp converted to pixels, which brings the end of the
				// strip into view.
				horizontalListView.scrollTo(Utils.convertDipToPixels(CanvasFrameSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
				return true;
			}
		}).sendEmptyMessageDelayed(0, 300);
	}
	
	private void selAllFiles() {
		// The candidate count is worked out the same way as for the all-select button.
		if(m_nFromSNS != 0) {
			nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		}
		else {
			if(m_nSelectedDirId < 0) {	// 전체보기
				nFileCntInDir = GalleryContents.galleryFiles.size();
			}
			else {
				nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
			}
		}
		int w=0, h=0;
		// Walks the candidates in grid order and stops as soon as every slot is full.
		for(int i=0;i<nFileCntInDir;i++) {
			if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
				break;
			}

			PhotoImageContents.SelThumb Sel = new PhotoImageContents.SelThumb();
			
			String strExt = "";
			GalleryContents.GalleryFile GF = null;
			SNSContents.SNSImageFile SF = null;
			long photo_size=0;
			if(m_nFromSNS == 0) {
				// Gallery candidates go through m_arrFileIndexs and its sort order. Online
				// candidates are taken from the file vector directly at position i.
				GF = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
				if(GF.m_nWidth == 0 || GF.m_nHeight == 0) {
					GF.setImageSizeFromFile();
					GF.m_strPhotoDate = GlobalFunction.getPhotoDate(GF.m_strFullPath);
				}
				w = GF.m_nWidth;
				h = GF.m_nHeight;
				Sel.Type= 0;
    			Sel.ThumbIds = GF.m_lThumbnailId;
    			strExt = GF.m_strFileExtension;
    			photo_size = GF.m_lSize;
			} else {
				SF = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
				w = SF.m_nWidth;
				h = SF.m_nHeight;
				Sel.Type= m_nFromSNS;
				Sel.ThumbIds = SF.m_lThumbnailId;
    			strExt = SF.m_strFileExtension;
    			// The fixed 30 MB value for online photos equals the limit, so the size check
    			// passes.
    			photo_size = 30*1024*1024;
			}
			
			// Finds the first empty slot on page 0.
			int img_no = 0;
			for(int j=0;j<IMG_COUNT;j++)
			{
				if(!select_Image_status.get(0).get(j))
				{
					img_no = j;
					break;
				}
			}
			
			int copyMinWidth = MinWidHet.get(0).get(img_no).MinWidth;
			int copyMinHeight = MinWidHet.get(0).get(img_no).MinHeight;
			
			if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, Sel)) {
				// Swaps the photo's sides when its orientation differs from the slot's. A
				// 4000x3000 photo against a 1200x1800 minimum is compared as 3000x4000, so it
				// passes.
				if(w > h && copyMinWidth < copyMinHeight)
				{
					int temp = w;
					w = h;
					h = temp;
				}
				else if(w < h && copyMinWidth > copyMinHeight)
				{
					int temp = w;
					w = h;
					h = temp;
				}
				
				// A photo that fails any check is skipped without a dialog. Photos added here are
				// never marked IsLow.
				if(w >= copyMinWidth && h >= copyMinHeight)
				{
					if((strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif")) 
							&& w <= 13000 && h <= 13000 && photo_size <= (30*1024*1024)) {
						
						Sel.PageNo=0;
						Sel.ImageNo = img_no;
						PhotoImageContents.selectedThumbIds.add(Sel);
						
						select_Image_status.get(0).set(img_no, true);

						if(m_nFromSNS == 0) {
							GF.m_bSelected = true;
						} else {
							SF.m_bSelected = true;
						}
					}
				}
			}
			// Updates the check mark of the header for this candidate's grid row.
			checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
		}
		
		showGridView();
		showSelInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
				// A single-slot frame with its one photo selected moves on at once. Otherwise the
				// viewer's slot flags replace the local ones.
				if(IMG_COUNT == 1) {
					if(PhotoImageContents.selectedThumbIds.size() ==1) {
						onNext();
						return;
					}
				}
				
				select_Image_status = (ArrayList<ArrayList<Boolean>>)data.getSerializableExtra("SelectStatus");
				
				showGridView();
				if(!UpDownStatus)
					showSelInfo();
			} else if(requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                // A successful login switches the grid to the newly linked source, exactly as a
                // tap on its button would when it is already linked.
                m_nFromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
    			findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();

				for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
					m_arrFileIndexs.add(i);
				makeImageData(0);
			} else if(requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
    			findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();

				for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
					m_arrFileIndexs.add(i);
				makeImageData(0);
			} else if(requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
    			findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();

				for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
					m_arrFileIndexs.add(i);
				makeImageData(0);
			} else if(requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
				txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
    			findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();

				for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
					m_arrFileIndexs.add(i);
				makeImageData(0);
			}
		}
	}
	
	void onNext() {
		ArrayList<String> interFiles = new ArrayList();
		ArrayList<String> localFiles = new ArrayList();
		// Online picks whose full-size file is not yet on disk are collected as matching lists of
		// URLs and target paths. The next activity receives both lists.
		for(int i=0;i<PhotoImageContents.selectedThumbIds.size();i++) {
			PhotoImageContents.SelThumb Sel = PhotoImageContents.selectedThumbIds.get(i);
			if(Sel.Type != 0)
            {
				SNSContents.SNSImageFile SF = PhotoImageContents.SNS.elementAt(Sel.Type).SNSFiles.elementAt(Sel.ThumbIds.intValue());
            	if(!FileManager.isFileExist( new File(GlobalConst.PHOTO_FROM_SNS_DIR[Sel.Type] + SF.m_strName)))
    			{
            		interFiles.add(SF.m_strOriginalUrl);
            		localFiles.add(GlobalConst.PHOTO_FROM_SNS_DIR[Sel.Type] + SF.m_strName);
    			}
            }
		}
		
		ArrayList<Object> selsThumArr = new ArrayList<>();
        selsThumArr.clear();
        
        // Orders the selection by slot. For j from 0 to the selection count minus one, it takes
        // the entry whose ImageNo is j, or null. Entries in slots 1 and 0 come out as [slot 0,
        // slot 1].
        for(int j=0;j<PhotoImageContents.selectedThumbIds.size();j++)
        {
        	boolean HasImg = false;
        	
            for(int i=0; i<PhotoImageContents.selectedThumbIds.size();i++)
            {
            	PhotoImageContents.SelThumb Sel =PhotoImageContents.selectedThumbIds.get(i );
            	
                if(Sel.ImageNo == j) {
                    selsThumArr.add(Sel);
                    HasImg = true;
                    break;
                }
            }
            if(!HasImg)
            	selsThumArr.add(null);
        }
		
		for(int i=0;i<selsThumArr.size();i++) {
			if(selsThumArr.get(i) == null) {
				// A null keeps the slot position in the frame's photo list.
				mCanvasFrame.m_vtPhotoFiles.add(null);
				continue;
			}
			
			ImageFile imgFile = new ImageFile();
			
			PhotoImageContents.SelThumb Sel = (PhotoImageContents.SelThumb)selsThumArr.get(i);
			if(Sel.Type == 0) {
				GalleryContents.GalleryFile GF = GalleryContents.getGalleryFileByThumbId(Sel.ThumbIds);
				imgFile.m_nThumbId = GF.m_lThumbnailId;
				imgFile.m_strFilePath = GF.m_strFullPath;
				// Rotation comes from the file's EXIF orientation, and the size is read lazily if
				// it is still unknown.
				imgFile.m_nRotation = Utils.GetExifOrientation(GF.m_strFullPath);
				
				if(GF.m_nWidth == 0 || GF.m_nHeight == 0) {
					GF.setImageSizeFromFile();
        			GF.m_strPhotoDate = GlobalFunction.getPhotoDate(GF.m_strFullPath);
        		}
				imgFile.mWidth = GF.m_nWidth;
				imgFile.mHeight = GF.m_nHeight;
			} else {
				SNSContents.SNSImageFile SF = PhotoImageContents.SNS.elementAt(Sel.Type).SNSFiles.get(Sel.ThumbIds.intValue());
				imgFile.m_nThumbId = SF.m_lThumbnailId;
				imgFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[Sel.Type] + SF.m_strName;
				imgFile.m_nRotation = Utils.GetExifOrientation(imgFile.m_strFilePath);
				imgFile.mWidth = SF.m_nWidth;
				imgFile.mHeight = SF.m_nHeight;
			}
			
			mCanvasFrame.m_vtPhotoFiles.add(imgFile);
		}
		
		// The frame, now holding its photo list, travels with the download lists. Finishing here
		// keeps this screen out of the back stack.
		Intent intent = new Intent(this, CanvasFrameMakeProductActivity.class);
		intent.putExtra("CanvasFrame", mCanvasFrame);
		intent.putExtra("Url_List", interFiles);
        intent.putExtra("File_Path", localFiles);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() {
		// Asks for confirmation. On yes, it returns to design selection for the same product type
		// and empties the shared selection.
		Confirm2Dlg dlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				Confirm2Dlg dlg = (Confirm2Dlg)arg0;
				if(dlg.mIsDirty) {
					isLoading = false;
					
		    		Intent i = new Intent(CanvasFrameSelectImageActivity.this, CanvasFrameDesignSelectActivity.class);
		    		i.putExtra("Product", mCanvasFrame.m_nProductType);
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();

	        // From the second resume on, the album list is rebuilt only when reLoadGallery reports
	        // true.
	        if(!mFirstLoad) {
		        if(reLoadGallery())
		        	GalleryList();
	        } else {
	        	mFirstLoad = false;
	        }
	    }
	 
	 private void selectAllPhotoOfDay(PhotoCheckDlg mPhotoCheckDlg){
		 // Does nothing when every slot is already full.
		 if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT ) return;

		 while ( m_nDayPhotoCount > 0) {
			 // dataList holds grid positions, and getData turns a position into a source index.
			 // For a group of 5, a count of 5 visits the first item and a count of 2 visits the
			 // fourth.
			 int idx = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
			 int innerIndex = mAdapter.getData().get(idx).getData();
			 PhotoImageContents.SelThumb PMSA = new PhotoImageContents.SelThumb();
			 PMSA.Type= m_nFromSNS;

			 GalleryContents.GalleryFile GF = null;
			 SNSContents.SNSImageFile SF = null;
			 if(m_nFromSNS == 0) {
				 GF = GalleryContents.galleryFiles.elementAt(innerIndex);
				 PMSA.ThumbIds = GF.m_lThumbnailId;
			 }else{
				 SF = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(innerIndex);
				 PMSA.ThumbIds = SF.m_lThumbnailId;
			 }
			 // Photos that are already selected are only counted down.
			 int isSame = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, PMSA);
			 if(isSame < 0){
				 int w = 0, h = 0;
				 String strExt = "";
				 long photo_size = 0;
				 String strImgFullPath =null;

				 if(PMSA.Type == 0) {
					 if(GF.m_nWidth == 0 || GF.m_nHeight == 0 ) {
						 GF.setImageSizeFromFile();
						 GF.m_strPhotoDate = GlobalFunction.getPhotoDate(GF.m_strFullPath);
					 }
					 w = GF.m_nWidth;
					 h = GF.m_nHeight;
					 strExt = GF.m_strFileExtension;
					 strImgFullPath = GF.m_strFullPath;
					 strImgFullPath = GF.m_strFullPath;
					 photo_size = GF.m_lSize;
				 }else {
					 w = SF.m_nWidth;
					 h = SF.m_nHeight;
					 strExt = SF.m_strFileExtension;
					 // As with a single tap, the online thumbnail is saved in the background.
					 String strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[PMSA.Type] + SF.m_strName;
					 strImgFullPath = SF.m_strOriginalUrl;
					 DownloadThumbnail mDownloadThumbnail = new DownloadThumbnail(SF.m_strSmallUrl, strLocalPath +"_.jpg");
					 mDownloadThumbnail.execute();
					 photo_size = 30*1024*1024;
				 }
				 if((w<0)|| (h<0)) {
					 strExt = "UNKNOWN";
				 }
				 // Finds the first empty slot across pages.
				 int page_no = 0, img_no = 0, isFirst = 0;
				 for(int i=0;i<select_Image_status.size();i++)
				 {
					 for(int j=0;j<select_Image_status.get(i).size();j++)
					 {
						 if(!select_Image_status.get(i).get(j))
						 {
							 page_no = i;
							 img_no = j;
							 isFirst = 1;
							 break;
						 }
					 }
					 if(isFirst == 1)
						 break;
				 }

				 int nWidth = MinWidHet.get(page_no).get(img_no).MinWidth;
				 int nHeight = MinWidHet.get(page_no).get(img_no).MinHeight;

				 // Once the user has chosen to apply to all, photos that pass the format,
				 // dimension and size checks are added, and those under the minimum are marked
				 // IsLow. Photos that fail are skipped.
				 if(ALL_SKIP){
					 if((strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif")) 
							 && w <= 13000 && h <= 13000 && photo_size <= (30*1024*1024)){
						 if(PMSA.Type == 0)
							 GF.m_bSelected = true;
						 else
							 SF.m_bSelected = true;

						 if(w < nWidth || h < nHeight)
							 PMSA.IsLow=true;
						 PMSA.PageNo=page_no;
						 PMSA.ImageNo = img_no;
						 PhotoImageContents.selectedThumbIds.add(PMSA);

						 select_Image_status.get(page_no).set(img_no, true);
						 m_nDayPhotoCount--;
						 if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) return;
					 }else{
						 m_nDayPhotoCount--;
						 continue;
					 }
				 }else{
					 // Without that choice, format, dimension and size failures are skipped
					 // quietly, and photos that meet the minimum are added.
					 if((strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif")) 
							 && w <= 13000 && h <= 13000 && photo_size <= (30*1024*1024)) {
					 }else{
						 m_nDayPhotoCount--;
						 continue;
					 }
					 if(w >= nWidth && h >= nHeight){
						 if(PMSA.Type == 0)
							 GF.m_bSelected = true;
						 else
							 SF.m_bSelected = true;
						 if(w < nWidth || h < nHeight)
							 PMSA.IsLow=true;
						 PMSA.PageNo=page_no;
						 PMSA.ImageNo = img_no;
						 PhotoImageContents.selectedThumbIds.add(PMSA);

						 select_Image_status.get(page_no).set(img_no, true);
						 m_nDayPhotoCount--;
						 if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
							 return;
					 }else{
						 // A photo under the minimum loads the dialog with this file and returns
						 // without counting down. The dismiss listener does the count-down and
						 // resumes the walk.
						 mPhotoCheckDlg.galleryFile = GF;
						 mPhotoCheckDlg.photo_width = w;
						 mPhotoCheckDlg.photo_height = h;
						 mPhotoCheckDlg.mSelThumsArray.add(strImgFullPath);
						 mPhotoCheckDlg.mSelReasons.add("LOW");
						 return;
					 }
				 }
			 }else{
				 m_nDayPhotoCount--;
			 }
		 }
	}

	/**
	 * Used only to sequence UI steps. doInBackground is empty, onPreExecute shows loading and
	 * prepares a fresh dialog, and each dialog dismissal starts a new task to continue the same
	 * walk.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void>{
		private PhotoCheckDlg mPhotoCheckDlg;
		@Override
		protected void onPreExecute() {
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			mloadingImageHandler.sendEmptyMessage(0);	// draw rotation loading bar;

			mPhotoCheckDlg = new PhotoCheckDlg(CanvasFrameSelectImageActivity.this);
			mPhotoCheckDlg.mFromSNS = false;
			mPhotoCheckDlg.galleryFile = null;
			mPhotoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// On accept, the dialog's file takes the first empty slot with IsLow true. Its
					// "select all" option sets ALL_SKIP for the rest of the group.
					PhotoCheckDlg pdlg = (PhotoCheckDlg)arg0;

					if(pdlg.mIsDirty){
						boolean isFirst=false;
						int page_no = 0, img_no = 0;
						for(int i=0;i<select_Image_status.size();i++){
							for(int j=0;j<select_Image_status.get(i).size();j++){
								if(!select_Image_status.get(i).get(j)){
									page_no = i;
									img_no = j;
									isFirst = true;
									break;
								}
							}
							if(isFirst)
								break;
						}

						pdlg.galleryFile.m_bSelected = true;

						PhotoImageContents.SelThumb PMSA = new PhotoImageContents.SelThumb();
						PMSA.Type= m_nFromSNS;
						PMSA.ThumbIds = pdlg.galleryFile.m_lThumbnailId;
						PMSA.IsLow=true;
						PMSA.PageNo=page_no;
						PMSA.ImageNo = img_no;
						PhotoImageContents.selectedThumbIds.add(PMSA);

						select_Image_status.get(page_no).set(img_no, true);
						if(pdlg.ALL_Select){
							ALL_SKIP = true;
						}else {
							ALL_SKIP = false;
						}
					}
					// The item that caused the dialog is used up either way, so the count drops
					// before the walk resumes.
					m_nDayPhotoCount--;
					new SelectAllPhotoOfDayTask().execute();
				}
			});

		}

		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, since it changes the selection lists and slot flags the grid reads.
			selectAllPhotoOfDay(mPhotoCheckDlg);
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);

			// The dialog opens only when the walk stopped on a file that it stored.
			if(mPhotoCheckDlg.galleryFile != null) {
				mPhotoCheckDlg.show();
			}

			// When the group is finished or every slot is full, the group's header mark is updated
			// from its first item's headerIndex and the views refresh. A task started with a count
			// of 0 ends up here without entering the loop.
			if(m_nDayPhotoCount ==0 || (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)){
				ALL_SKIP=false;
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
				showGridView();
				showSelInfo();
			}
		}
	}

	 /**
	  * The header is marked only when every item in its group is selected. The loop stops at the
	  * first unselected item, so j equals the group size only on full coverage. An empty group
	  * also counts as fully selected.
	  */
	 private void checkAllSelected(int headerPosition) {
		 PinnedHeaderEntity<Integer> groupEntity = data.get(headerPosition);
		 int j = 0;
		 for(j=0; j<groupEntity.dataList.size();j++) {
			 // Turns the item's grid position into its source index, then builds the key that
			 // getContains looks up.
			 int idx = data.get(groupEntity.dataList.get(j)).getData();
			 
			 PhotoImageContents.SelThumb entity = new PhotoImageContents.SelThumb();
			 entity.Type= m_nFromSNS;
			 if(m_nFromSNS == 0)
				 entity.ThumbIds= GalleryContents.galleryFiles.elementAt(idx).m_lThumbnailId;
			 else
				 entity.ThumbIds= PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(idx).m_lThumbnailId;
			 
			 int isSame = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, entity);
			 if(isSame < 0)
				 break;
		 }

		 if(j == groupEntity.dataList.size())
			 groupEntity.setAllSelect(true);
		 else
			 groupEntity.setAllSelect(false);
	 }

	 //(그룹에 해당)헤더 선택 시 전체 선택 또는 전체 선택 해제
	 private void clickHeader(int position) {
		// The position is the header's row. Its items are taken from rows position+1 to
		// position+nSize, which matches how makeImageData lays out groups.
		PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
		int nSize = entity.dataList.size();
		if (nSize == 0) return;

		boolean isAllSelect = entity.isAllSelect();
		// A fully selected group is deselected: each selected item is removed, its slot freed and
		// the views refreshed.
		if (isAllSelect) {
			entity.setAllSelect(false);
			GalleryContents.GalleryFile gf = null;
			SNSContents.SNSImageFile sf = null;
			for (int i = 1; i <= nSize; i++) {
				int header_position = mAdapter.getData().get(position + i).getData();
				PhotoImageContents.SelThumb PMSA = new PhotoImageContents.SelThumb();
				PMSA.Type = m_nFromSNS;
				if (m_nFromSNS == 0) {
					gf = GalleryContents.galleryFiles.elementAt(header_position);
					PMSA.ThumbIds = gf.m_lThumbnailId;
				} else {
					sf = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(header_position);
					PMSA.ThumbIds = sf.m_lThumbnailId;
				}
				int isSame = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, PMSA);
				if (isSame >= 0) {
					PhotoImageContents.SelThumb Sel = PhotoImageContents.selectedThumbIds.get(isSame);
					if (Sel.Type == 0)
						gf.m_bSelected = false;
					else
						sf.m_bSelected = false;

					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, Sel);

					select_Image_status.get(Sel.PageNo).set(Sel.ImageNo, false);
					showGridView();
					if (UpDownStatus)
						showPreviewImage();
					else
						showSelInfo();
				}
			}
			showGridView();
		} else {
			// An unselected group cannot be filled while every slot is already taken.
			if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
				return;
			}

			// Filling a group runs as a task whose onPostExecute walks the group from its first item.
			if (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && entity.dataList.size() != 0) {

				// The group and its size seed the walk that SelectAllPhotoOfDayTask carries out.
				mSelectedHeaderEntity = entity;
				m_nDayPhotoCount = entity.dataList.size();
				ALL_SKIP=false;
				new SelectAllPhotoOfDayTask().execute();
			}
		}
	 }

	private int getPositionOfEntity(int i){
		// Scans for the first photo row whose stored index is checked against m_arrFileIndexs[i].
		// Returns 0 when no row matches.
		int position=0;
		for(int j=0;j<data.size();j++){
			if(data.get(j).getItemType() == 2){
				int nIndex = data.get(j).getData();
				if(m_arrFileIndexs.get(i) == nIndex){
					position = j;
					break;
				}
			}
		}
		return position;
	}

	 private void onSelect(int nIndex){
		 // The current index is stored in the field so the dialog's dismiss listener can continue
		 // from it. Accepted and already-selected photos recurse into the next index, one call
		 // level each.
		 no=nIndex;
		 if(no < nFileCntInDir) {
			 if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT ) {
				 showGridView();
				 if(UpDownStatus)
					 showPreviewImage();
				 else
					 showSelInfo();
				 return;
			 }

			 if(ALL_SKIP){
				 // After "skip all" was chosen, the remaining work goes to selAllFiles, which
				 // walks every candidate, ignores those already selected and drops failures
				 // quietly.
				 selAllFiles();
				 showGridView();
				 if(UpDownStatus)
					 showPreviewImage();
				 else
					 showSelInfo();
				 ALL_SKIP = false;
				 return;
			 }

			 PhotoImageContents.SelThumb Sel = new PhotoImageContents.SelThumb();

			 int width=0, height=0;
			 String strExt = "";
			 long photo_size = 0;
			 String strImgFullPath =null;
			 GalleryContents.GalleryFile GF = null;
			 SNSContents.SNSImageFile SF = null;
			 if(m_nFromSNS == 0) {
				 GF = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
				 Sel.ThumbIds= GF.m_lThumbnailId;
				 Sel.Type= 0;

				 if(GF.m_nWidth == 0 || GF.m_nHeight == 0 ) {
					 GF.setImageSizeFromFile();
					 GF.m_strPhotoDate = GlobalFunction.getPhotoDate(GF.m_strFullPath);
				 }
				 width = GF.m_nWidth;
				 height = GF.m_nHeight;
				 strExt = GF.m_strFileExtension;
				 strImgFullPath = GF.m_strFullPath;
				 photo_size = GF.m_lSize;
			 }else {
				 // Online candidates are indexed directly by position in the file vector.
				 SF = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
				 Sel.ThumbIds= SF.m_lThumbnailId;
				 Sel.Type= m_nFromSNS;

				 width = SF.m_nWidth;
				 height = SF.m_nHeight;
				 strExt = SF.m_strFileExtension;
				 strImgFullPath = GlobalConst.PHOTO_FROM_SNS_DIR[Sel.Type] + SF.m_strName;
				 photo_size = 30*1024*1024;
			 }

			 int page_no = 0, img_no = 0, isFirst = 0;
			 for(int i=0;i<select_Image_status.size();i++) {
				 for(int j=0;j<select_Image_status.get(i).size();j++) {
					 if(!select_Image_status.get(i).get(j)) {
						 page_no = i;
						 img_no = j;
						 isFirst = 1;
						 break;
					 }
				 }
				 if(isFirst == 1) { break; }
			 }

			 final int w = MinWidHet.get(page_no).get(img_no).MinWidth;
			 final int h = MinWidHet.get(page_no).get(img_no).MinHeight;

			 final PhotoLowDimensionDlg m_dlgLowDimension = new PhotoLowDimensionDlg(this);
			 if(Sel.Type == 0)
				 m_dlgLowDimension.mFromSNS = false;
			 else
				 m_dlgLowDimension.mFromSNS = true;

			 if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, Sel))	// 이미 선택되있지 않을때
			 {
				 // The photo is turned to portrait, so width never exceeds height, while the slot
				 // minimum stays as it is. A 4000x3000 photo is checked as 3000x4000.
				 if(width > height)
				 {
					 int temp = width;
					 width = height;
					 height = temp;
				 }
				 // Here the low-resolution check comes before the over-13000 and over-30 MB
				 // checks, and a failing photo records only its first reason.
				 if((strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif")) ) {
					 if(width < w || height < h) {
						 m_dlgLowDimension.mSelThumsArray.add(strImgFullPath);
						 m_dlgLowDimension.mSelReasons.add("LOW");
					 } else if(width > 13000 || height > 13000) {
						 m_dlgLowDimension.mSelThumsArray.add(strImgFullPath);
						 m_dlgLowDimension.mSelReasons.add("HIGH");
					 } else if(photo_size > (30 * 1024 * 1024)) {
						 m_dlgLowDimension.mSelThumsArray.add(strImgFullPath);
						 m_dlgLowDimension.mSelReasons.add("SIZE");
					 } else{
						 if(Sel.Type == 0)
							 GF.m_bSelected = true;
						 else
							 SF.m_bSelected = true;

						 Sel.PageNo = page_no;
						 Sel.ImageNo = img_no;
						 PhotoImageContents.selectedThumbIds.add(Sel);
						 select_Image_status.get(page_no).set(img_no, true);

						 // Updates the header of the accepted photo's row, then moves to the next
						 // candidate.
						 checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);

						 no++;
						 if(no<nFileCntInDir && (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT)) {
							 onSelect(no);
						 } else {
							 ALL_SKIP = false;
							 showGridView();
							 if(UpDownStatus)
								 showPreviewImage();
							 else
								 showSelInfo();
							 return;
						 }
					 }
				 } else {
					 m_dlgLowDimension.mSelThumsArray.add(strImgFullPath);
					 m_dlgLowDimension.mSelReasons.add("PNG");
				 }
			 } else {
				 no++;
				 if(no<nFileCntInDir && (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT )) {
					 checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
					 onSelect(no);
				 } else {
					 ALL_SKIP = false;
					 showGridView();
					 if(UpDownStatus)
						 showPreviewImage();
					 else
						 showSelInfo();
					 return;
				 }
			 }

			 // The dialog opens only when this photo recorded a reason, and the walk pauses until
			 // it closes.
			 if(m_dlgLowDimension.mSelThumsArray.size()>0)
			 {
				 Dlg_flag=true;
				 m_dlgLowDimension.show();
				 m_dlgLowDimension.setOnDismissListener(new DialogInterface.OnDismissListener(){
					 @Override
					 public void onDismiss(DialogInterface dialog) {
						 PhotoLowDimensionDlg pdlg = (PhotoLowDimensionDlg)dialog;

						 // A dirty dismissal ends the walk without refreshing anything.
						 if(pdlg.mIsDirty) return;

						 checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);

						 no++;

						 // "Skip all" in the dialog sets ALL_SKIP, so the next onSelect call
						 // passes the rest of the work to selAllFiles.
						 if(pdlg.mAllSkip)
							 ALL_SKIP = true;
						 else
							 ALL_SKIP = false;

						 if(no<nFileCntInDir && (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT )){
							 onSelect(no);
						 }else{
							 ALL_SKIP = false;
							 showGridView();
							 if(UpDownStatus)
								 showPreviewImage();
							 else
								 showSelInfo();
						 }
					 }
				 });
			 }
		 } else {
			 // An index past the last candidate only refreshes the views.
			 showGridView();
			 if(UpDownStatus)
				 showPreviewImage();
			 else
				 showSelInfo();
		 }
	 }

	/**
	 * Downloads one URL to a path in the background, unless the file already exists. While it
	 * runs, the applying overlay animates and grid taps are ignored; when it finishes, the overlay
	 * hides, the preview redraws and taps work again.
	 */
	private class DownloadThumbnail extends AsyncTask<Void, Void, Void>
    {
		ImageFile imageFile;
		public String imageUrl = null;
		public String filePath = null;
		public int success=0;
		
		public DownloadThumbnail(String URL, String Path)
		{
			imageUrl = URL;
			filePath = Path;
		}
		
		@Override
	    protected void onPreExecute()
    	{
			success = 0;
			if(findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
			mApplyingImageHandler.sendEmptyMessage(0);
			OnTouch=false;
    	}

		@Override
    	protected Void doInBackground(Void... args)
    	{
			File file = new File(filePath);
			if(!file.exists()){
				Utils.downloadImage_with_Get(imageUrl, filePath);
			}
            return null;
    	}
			
		@Override
    	protected void onPostExecute(Void result)
    	{
	    	super.onPostExecute(result);
	    	
	    	if(findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.GONE);
			mApplyingImageHandler.removeMessages(0);

		   if(IMG_COUNT > 1)
				showPreviewImage();
		   OnTouch=true;
    	}
    }

	/**
	 * Collects Instagram images page by page into the persistent lists until the cap, the
	 * account's media count or the last page is reached. It then rebuilds the Instagram file
	 * vector and the grid on the UI thread.
	 */
	public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
		public boolean instagramStatus = true;
		public LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			// Set here and cleared only after a successful apply in onPostExecute.
			loadingFlag = true;
			try { 
				m_dlgWait = new LoadingDialog(CanvasFrameSelectImageActivity.this);
				m_dlgWait.show();
			} catch(Exception e) {
			}
		}

		@Override
		protected Long doInBackground(URL... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			int media_count = 0;
			try {
				InstagramRequest mInstagramRequest = new InstagramRequest(m_InstagramSession);

				params.add( new BasicNameValuePair("fields","account_type,id,media_count,username"));
				// The account request supplies media_count, which limits the page loop below.
				String responseA = mInstagramRequest.createRequest("GET","/me",params);
				if ( !responseA.equals("") ) {
					JSONTokener tokener = new JSONTokener( responseA );
					JSONObject mjson = (JSONObject) tokener.nextValue();
					if (mjson.has("id")) {
						String id = mjson.getString("id");
					}
					if (mjson.has("media_count")) {
						media_count = mjson.getInt("media_count");
					}
				}

				String responseB;
				String paginationNext = null;
				params.clear();
				// Requests up to 100 items per page, including carousel children, for the first
				// page.
				params.add( new BasicNameValuePair("limit", String.valueOf(100)));
				params.add( new BasicNameValuePair("fields","id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
				responseB = new InstagramRequest(m_InstagramSession).createRequest("GET","/me/media",params).replace("\n", "").replace("\r", "");

				Boolean hasNext;
				// Each pass parses the current page, fetches the next page straight away when a
				// link exists, and then processes the current page's items.
				do {
					// 다음 페이지를 받지 못하면 반복을 끝낸다
					hasNext = false;
					// An empty response leaves hasNext false, so the loop ends.
					if( !responseB.equals("") ) {
						responseB = responseB.replace("\n", "").replace("\r", "");
						JSONTokener mToken = null;
						JSONObject mjson = null;
						try{
							mToken = new JSONTokener(responseB);
							mjson = (JSONObject) mToken.nextValue();
						}catch (Exception e){
							// A parse failure marks the run as failed and leaves the JSON object
							// null for the rest of the pass.
							instagramStatus = false;
						}

						JSONArray data = null;
						JSONObject paging_json = null;
						if (mjson != null) {
							// getJSONObject throws when "paging" is missing, and the outer catch
							// then marks the whole run as failed.
							paging_json = mjson.getJSONObject("paging");
						}
						if(null != paging_json && paging_json.has("next")) {
							hasNext = true;
							paginationNext = paging_json.getString("next");
							responseB = Utils.getHttp(CanvasFrameSelectImageActivity.this, paginationNext);
						}

						int count = 0;
						if (mjson != null) {
							data = mjson.getJSONArray("data");
							count = data.length();
						}
						
						// Inside a do-while, continue jumps to the loop condition, so once the cap
						// is reached or a page has no data, the loop stops or moves on to the page
						// fetched above.
						if(photoList.size() >= limitCnt || data == null)
							continue;
						
						for (int i = 0; i < count && photoList.size() < limitCnt; i++) {
							String n_id = data.getJSONObject(i).getString("id");
							// The id and URL lists live across runs, so an already-known item is
							// skipped. "Load more" then only appends new items.
							if ( idList.contains(n_id) ) {
								continue;
							} else {
								JSONObject mainJson = data.getJSONObject(i);
								// Only single images and the image children of carousel albums are
								// collected; other media types are passed over.
								if( mainJson.getString("media_type").equals("IMAGE") ) {
									String n_url = mainJson.getString("media_url");
									if ( photoList.contains(n_url) ) {
										continue;
									} else {
										photoList.add(n_url);

										// Only each image's header is read, to learn its width and
										// height.
										int[] size = readImageSize(n_url);
										int width = size[0];
										widthList.add( Integer.valueOf(width) );
										int height = size[1];
										heightList.add( Integer.valueOf(height) );
										
										photothumb_List.add(n_url);

										String dateString = mainJson.getString("timestamp");

										// The timestamp is parsed with a numeric zone offset and
										// reformatted as yyyy.MM.dd, the dotted form the date
										// handling in this class reads.
										SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
										Date convertedDate = date.parse(dateString);

										String formattedDate = new SimpleDateFormat("yyyy.MM.dd").format(convertedDate);
										photoDateList.add(formattedDate);

										String m_id = mainJson.getString("id");
										idList.add(m_id);
									}
								} else if(mainJson.getString("media_type").equals("CAROUSEL_ALBUM")) {
									String dateString = mainJson.getString("timestamp");

									SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
									Date convertedDate = date.parse(dateString);

									String formattedDate = new SimpleDateFormat("yyyy.MM.dd").format(convertedDate);
									String m_id = mainJson.getString("id");

									if(mainJson.has("children")){
										JSONArray childrenArray = mainJson.getJSONObject("children").getJSONArray("data");
										// Carousel children stop at the cap as well and are
										// deduplicated by URL.
										for (int j = 0; j < childrenArray.length() && photoList.size() < limitCnt; j++) {
											JSONObject childrenJsonObject =  childrenArray.getJSONObject(j);
											String child_id = childrenJsonObject.getString("id");
											if( childrenJsonObject.getString("media_type").equals("IMAGE") ) {
												String child_url = childrenJsonObject.getString("media_url");
												if ( photoList.contains(child_url) ) {
													continue;
												} else {
													photoList.add(child_url);

													int[] size = readImageSize(child_url);
													int width = size[0];
													widthList.add( Integer.valueOf(width) );

													int height = size[1];
													heightList.add( Integer.valueOf(height) );

													photothumb_List.add(child_url);

													photoDateList.add(formattedDate);
													// Each child gets the parent id plus "_" and its
													// position, so every entry in idList stays distinct.
													idList.add(m_id + "_" + j);
												}
											}
										}
									}
								}
							}
						}
					}
				} while (photoList.size() < limitCnt && ( photoList.size()<media_count && hasNext));
			} catch (Exception e) {
				instagramStatus = false;
				e.printStackTrace();
			}
			return 0L;		
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onProgressUpdate(Integer... arg0) {
		}

		@Override
		protected void onPostExecute(Long result) {
			try {
				if(null!=m_dlgWait)
					m_dlgWait.dismiss();
				
				// A failed run shows a message and closes the screen.
				if(instagramStatus == false){
					Toast.makeText(CanvasFrameSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다"
							, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}else{
					if (photoList == null) {
						Log.d("Instagram", "No Photos Available");
					} else {

						// The file vector is rebuilt from the lists. Each thumbnail id is the
						// file's position, which is why other code treats ThumbIds as an index
						// into the vector.
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count =  photoList.size();
						
						for(int i=0;i<photoList.size();i++){
							String url = photoList.get(i);
							Log.d("Instagram", "URL:" + url);

							SNSImageFile SF = new SNSImageFile();

							SF.m_lThumbnailId = i;
							SF.m_sId = idList.get(i);
							SF.m_strOriginalUrl = photoList.get(i);
							SF.m_strMediumUrl = photothumb_List.get(i);
							SF.m_strSmallUrl = photothumb_List.get(i);

							// The local name is the URL's part before "?", with its first 7
							// characters dropped and every "/" replaced by "_". A path "x/y.jpg",
							// for example, becomes "x_y.jpg".
							SF.m_strName = SF.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");

							String subPs = SF.m_strOriginalUrl.split("\\?")[0];
							// The extension is everything after the last dot of the URL path, so
							// "photo.JPG" gives "JPG". A path with no dot yields the whole path.
							SF.m_strFileExtension = subPs.substring(subPs.lastIndexOf(".") + 1);

							SF.m_nWidth = widthList.get(i);
							SF.m_nHeight = heightList.get(i);
							SF.m_strTakenDate = photoDateList.get(i);

							PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(SF);
						}

						// Lists every file of the current source in the grid again, without
						// headers.
						m_arrFileIndexs.clear();

						for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
							m_arrFileIndexs.add(i);

						makeImageData(0);

						loadingFlag = false;
					}
				}
			} catch (Exception e) {
			}
        }
    }
}
