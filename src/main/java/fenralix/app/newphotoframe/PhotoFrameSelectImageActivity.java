/*
 * Lets the user pick exactly IMG_COUNT photos for one photo frame page, from the phone gallery or
 * from an SNS source, and then passes the frame and its chosen files to
 * PhotoFrameMakeProductActivity. onCreate works out a minimum pixel size and a free or taken flag
 * for each frame slot. It then polls until the photos are loaded and the layout has a width, and
 * only then builds the folder list. A folder click fills m_arrFileIndexs, and makeImageData turns
 * that list into header and photo rows for the RecyclerView. Each pick is checked for file type, a
 * 13000-pixel side limit, a size limit and the slot's minimum size, and a failed check opens a
 * dialog. The choice is kept in three places that adds and removes here update together: the
 * shared PhotoImageContents.selectedThumbIds, the per-slot flags in select_Image_status, and the
 * m_bSelected flag on each file.
 */
package fenralix.app.newphotoframe;

import static fenralix.app.data.PhotoImageContents.Contains;
import static fenralix.app.data.PhotoImageContents.Remove;
import static fenralix.app.data.PhotoImageContents.SNS;
import static fenralix.app.data.PhotoImageContents.getContains;
import static fenralix.app.data.PhotoImageContents.selectedThumbIds;
import static fenralix.app.photoprint.GalleryContents.galleryDirs;
import static fenralix.app.photoprint.GalleryContents.galleryFiles;
import static fenralix.app.photoprint.GalleryContents.getGalleryDirById;

import android.annotation.SuppressLint;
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
import fenralix.app.data.PhotoImageContents.SelThumb;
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

/**
 * Handles its own buttons and the title through onClick. Grid taps, header taps and dialog
 * dismissals go to listeners that the methods below create. Several members used here are not
 * declared in this class but come from GalleryBaseActivity or the static imports, including
 * select_Image_status, imageLoader, options, mloadingImageHandler, mSelectedPhotoAdapter and the
 * selection list in PhotoImageContents.
 */
@SuppressLint("UseSparseArrays")
public class PhotoFrameSelectImageActivity extends GalleryBaseActivity implements OnClickListener {

	/**
	 * Static template for the page being filled. It must be set before this activity is created:
	 * onCreate reads it with no null check and asks it for IMG_COUNT image frames, so it needs at
	 * least that many entries in mListImageFrame.
	 */
	public static PhotoFramePageTemplate mPageTemplate;
	NewPhotoFrameInfo mPhotoFrame;
	/**
	 * Number of photos the frame needs, copied from m_nPhotoCnt. Selection stops adding once
	 * selectedThumbIds reaches this count, and a value of 1 makes the first accepted pick go
	 * straight to onNext.
	 */
	int IMG_COUNT;

	int m_nSelCntInCurFolder;
	LinearLayout layoutList;
	LinearLayout layoutBottom, mSelPhotoList;

	/**
	 * Folder whose photos are listed. The all-photos row carries the tag -1, so any negative value
	 * means every file in galleryFiles and a value of zero or more is matched against
	 * GalleryFile.m_nDirId.
	 */
	int m_nSelectedDirId;
	GalleryContents.GalleryDir m_curDir;

	GridView ImageGrid;
	ImageView imgView;
	public int nFileCntInDir;
	LinearLayout layoutLoading;
	RelativeLayout layoutNewLoading;
	LinearLayout layoutSNSBottom;

	ScrollView galleryList;

	RelativeLayout layoutSubPhone;
	RelativeLayout layoutImage;

	/**
	 * Source codes. Each one is used as an index into SNS and GlobalConst.PHOTO_FROM_SNS_DIR, is
	 * stored as SelThumb.Type, and is the value kept in m_nFromSNS. Zero means the phone gallery.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;

	/**
	 * Request codes given to startActivityForResult and compared again in onActivityResult to tell
	 * the zoom viewer apart from the login screens of each source.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

	/**
	 * Current source. It decides whether the indexes in m_arrFileIndexs and in grid rows point
	 * into galleryFiles (0) or into SNS.elementAt(m_nFromSNS).SNSFiles (any other code).
	 */
	int m_nFromSNS = 0;
	TextView txtDetailTitle;
	RelativeLayout layoutPreview;
	RelativeLayout btnUpDownPreview;

	/**
	 * Created once, in the first showGridView call, over the data list. Later calls only notify it
	 * of changes.
	 */
	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	/**
	 * Flat list of grid rows. Item type 1 is a day header and type 2 is a photo whose data is a
	 * file index. A photo row keeps the position of its header in headerIndex, and a header keeps
	 * the positions of its photo rows in dataList. Lists from an SNS source hold photo rows only.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
	/**
	 * Index of the sort chosen from m_lstSortType. makeImageData reads it as 0 for newest first
	 * and 1 for oldest first by m_lCreateDate, and any other value as a sort by the date string.
	 */
	int m_nSortType = 0;
	String[] m_lstSortType = { "생성일 최신순", "생성일 오래된순" };
    /**
     * File indexes of the current source in display order. Folder clicks and SNS switches rebuild
     * this list, and makeImageData sorts it in place for phone photos.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

	RecyclerView mRecyclerView;

    /**
     * When true the page preview is shown and the bottom strip of picked photos is hidden; when
     * false it is the other way round. Many paths call showSelInfo only when this is false.
     */
    boolean UpDownStatus = true;

	/**
	 * Minimum width and height per page and slot, filled in onCreate with a single page. Every
	 * lookup here therefore uses page 0, with the slot number as the inner index.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();

	public boolean Dlg_flag = false;

	public boolean ALL_Apply = false;
	public boolean Allow = false;
	public int no = 0;

    /**
     * Set to false while a DownloadThumbnail task runs. Taps on photo rows are ignored until its
     * onPostExecute sets it back to true.
     */
    private boolean OnTouch = true;

	/**
	 * Makes the first GalleryList build click the all-photos row so the grid has content. After
	 * that the current folder is clicked instead.
	 */
	public boolean isFirst = true;

	/**
	 * True while the folder list panel is open. The title and phone button use it to toggle
	 * between opening the panel and closing it to reload the current source.
	 */
	public boolean isFolder = false;

	/**
	 * Set when a pinned header is clicked, so that a long-click arriving right after it is ignored
	 * once instead of opening the zoom viewer.
	 */
	public boolean isHeaderClicked = false;

	/**
	 * Photos of mSelectedHeaderEntity still to visit in the day-selection walk. clickHeader sets
	 * it to the header's size, and each visited photo lowers it by one.
	 */
	private int m_nDayPhotoCount = 0;
	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
	/**
	 * showGridView runs after every change, so this flag makes sure the bottom-of-list scroll
	 * listener is added only once.
	 */
	private boolean mScrollListenerAdded = false;

	/**
	 * When true, the day walk accepts photos below the slot minimum and marks them IsLow, without
	 * asking, and onSelect hands the rest of the list to selAllFiles. It is set from the choice
	 * made in a dialog and cleared when a walk ends.
	 */
	public boolean ALL_SKIP = false;

	// 레이아웃 폭이 정해질 때까지 기다린 뒤 갤러리 목록을 만든다
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// layoutImage has a width of zero until it has been laid out, so the check is repeated
			// every 50 ms. Once it has a width, the gallery is reloaded, the folder list is built
			// (which fills the grid), and the loading animation and overlay are removed before the
			// help screen opens.
			if (layoutImage.getWidth() <= 0) {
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

	// 사진 로딩이 끝날 때까지 기다린다
	private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// First step of the startup chain. While the loaded-count and total-count from
			// GalleryBaseActivity differ, the check is repeated every 50 ms. Once they match,
			// control passes to mGetWidHandler.
			if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count) {
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mGetWidHandler.sendEmptyMessage(0);
			}
			return true;
		}
	});

	// 다운로드 중 표시되는 애니메이션
	private Handler mApplyingImageHandler = new Handler() {
		// Frame counter for the copying animation. Each message advances it by one and wraps at
		// 12, so the first message shows copying_02 and the twelfth shows copying_01. The handler
		// reposts itself every 100 ms until its messages are removed. If imgApplying is not in the
		// layout it returns without reposting, which ends the loop.
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {
			ImageView imgApplying = findViewById(R.id.imgApplying);
			if (imgApplying == null) {
				return;
			}
			imageIdx++;
			if (imageIdx == 12) {
				imageIdx = 0;
			}
			switch (imageIdx) {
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
			mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * Reads the PhotoFrame extra, which must be present, and builds one page of slot data. Each of
	 * the IMG_COUNT slots starts free and gets a minimum size. It then binds the views, shows the
	 * empty grid and selection info, and starts the load-then-width polling chain together with
	 * the loading animation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery);
		mPhotoFrame = (NewPhotoFrameInfo)getIntent().getSerializableExtra("PhotoFrame");
		IMG_COUNT = mPhotoFrame.m_nPhotoCnt;

		ArrayList<Boolean> tmpStatus = new ArrayList<>();
		ArrayList<MinWidthHeightInfo> tmpWH = new ArrayList<>();

		// Slot i uses image frame i of mPageTemplate, so the slot minimums follow the order of the
		// template's frames.
		for(int i = 0; i < IMG_COUNT; i++ )
		{
			tmpStatus.add(false);

			String size = mPhotoFrame.m_Design.book_size;

			// The design's book_size is passed to both helpers as the size string, and the value
			// a4 is rewritten to 8.3x11.7 before the call.
			if(size.equals("a4"))
				size = "8.3x11.7";

	        // GlobalFunction turns the page size, the frame size and the size string into a
	        // minimum pixel width and height for the photo placed in this slot. Later checks
	        // compare photo dimensions against these two numbers.
	        int minWidth  = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), size, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, size);
	        int minHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), size, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, size);

	        MinWidthHeightInfo tmpMinWH  = new MinWidthHeightInfo();
	        tmpMinWH.MinWidth  = minWidth;
	        tmpMinWH.MinHeight = minHeight;
	        tmpWH.add(tmpMinWH);
		}


		// Exactly one inner list is added to each outer list, which is why later slot searches
		// always find their free slot on page 0.
		select_Image_status.add(tmpStatus);
		MinWidHet.add(tmpWH);


		////////////////////////////////////////////////////////////
		//				레이아웃 할당
		////////////////////////////////////////////////////////////
		txtDetailTitle = findViewById(R.id.txtDetailTitle);
		// Clicking the title goes through the same onClick case as the phone button, which opens
		// or closes the folder panel.
		txtDetailTitle.setOnClickListener(this);

		findViewById(R.id.txtLeftPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtRightPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoPrevPage).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);
		////////////////////////////////////////////////////////////

		layoutList = findViewById(R.id.layoutList);
		layoutLoading = findViewById(R.id.layoutLoading);
		layoutSNSBottom = findViewById(R.id.layoutSNSBottom);
		layoutBottom = findViewById(R.id.layoutBottom);
		mSelPhotoList = findViewById(R.id.selPhotoList);
		layoutNewLoading = findViewById(R.id.layoutNewLoading);
		galleryList = findViewById(R.id.GalleryList);

		ImageGrid = findViewById(R.id.ImageGrid);
		layoutSubPhone = findViewById(R.id.layoutSubPhone);
		mRecyclerView = findViewById(R.id.recyclerView);
		layoutImage = findViewById(R.id.layoutImage);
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
		layoutPreview = findViewById(R.id.layoutPreview);
		layoutPreview.setVisibility(View.GONE);
		btnUpDownPreview = findViewById(R.id.btnUpDownPreview);
		btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

		// Frames that take more than one photo swap the gallery panels for a single preview image.
		// imgView is assigned only here, so showPreviewImage relies on IMG_COUNT being above 1.
		if(IMG_COUNT > 1)
		{
			findViewById(R.id.gallery).setVisibility(View.GONE);
			findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
			findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);

			imgView = findViewById(R.id.imgView);
			imgView.setVisibility(View.VISIBLE);
		}


		// The adapter is created here while data is still empty. It fills in once GalleryList
		// clicks its first row.
		showGridView();
		showSelInfo();
		if(IMG_COUNT > 1){
			showPreviewImage();
		}

		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);
		layoutImage.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);
		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

		// Starts the polling chain that ends in mGetWidHandler building the list. The loading
		// animation runs until that handler removes its messages.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);
	}

	/**
	 * The first call creates the adapter, a three-column grid, the item touch listener, the pinned
	 * header decoration with its click listener, and attaches them to the view. Later calls only
	 * refresh the rows. Every call also redraws the preview for multi-photo frames and makes sure
	 * the scroll listener exists.
	 */
	private void showGridView() {
        if(mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    // 1: 헤더, 2: 사진
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }

                // Binds one row. A photo row loads its thumbnail and shows the close and fill
                // overlays only when a SelThumb built from the current source and the file's
                // thumbnail id is found in selectedThumbIds. A header row shows its name and, for
                // multi-photo frames, a check circle that follows the header's all-select flag.
                @Override
                protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> entity) {
                    switch (holder.getItemViewType()) {
                        case 2:
                            int fileIndex = entity.getData();

                            String urls = "";
                            SelThumb testThumb = new SelThumb();
                            testThumb.Type = m_nFromSNS;

                            if(m_nFromSNS == 0)
                            {
                                GalleryFile galleryFile = galleryFiles.elementAt(fileIndex);
                                urls = "file://" + galleryFile.m_strFullPath;
                                testThumb.ThumbIds = galleryFile.m_lThumbnailId;
                            }
                            else
                            {
                                SNSImageFile imageFile = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                                urls = imageFile.m_strSmallUrl;
                                testThumb.ThumbIds = imageFile.m_lThumbnailId;
                            }

                            if(getContains(PhotoImageContents.selectedThumbIds, testThumb) >= 0) {
                                holder.setVisible(R.id.iv_close, true);
                                holder.setVisible(R.id.iv_fill, true);
                            } else {
                                holder.setVisible(R.id.iv_close, false);
                                holder.setVisible(R.id.iv_fill, false);
                            }

                            imageLoader.displayImage(urls, (ImageView) holder.getView(R.id.iv_animal), options, null);
                            break;

                        case 1:
                            // Single-photo frames have no header selection, since taps on headers
                            // are ignored for them, so the check circle is hidden.
                            if(IMG_COUNT == 1)
                            {
                                holder.getView(R.id.imgAll).setVisibility(View.GONE);
                            }
                            else
                            {
                                if(entity.isAllSelect())
                                    holder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                else
                                    holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            holder.setText(R.id.txt_header, entity.getPinnedHeaderName());
                            break;
                    }
                }
            };

            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

                // Header taps select or clear a whole day, but only for multi-photo frames. A
                // photo tap removes the photo when it is already selected and otherwise tries to
                // add it to the first free slot.
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            if(IMG_COUNT != 1)
                            {
                                clickHeader(position);
                            }
                            break;

                        case 2:
                            // The file index is read from the row before the OnTouch check, so a
                            // tap made while a thumbnail download is running does nothing at all.
                            int fileIndex = mAdapter.getData().get(position).getData();

                            if(OnTouch == false){
                                return;
                            }
                            ///////////////////////////////////////////////////////////////////////////////////////////

                            SelThumb selectedId = new SelThumb();
                            selectedId.Type = m_nFromSNS;
                            GalleryFile galleryFile = null;
                            SNSImageFile image_File = null;

                            if (m_nFromSNS == 0)
                            {
                                galleryFile = galleryFiles.elementAt(fileIndex);
                                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                            }
                            else
                            {
                                image_File = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                                selectedId.ThumbIds = image_File.m_lThumbnailId;
                            }

                            // A negative result means the photo is not yet selected and takes the
                            // add path. Zero or more is its position in the list, which the remove
                            // path uses to find its slot.
                            int nIdx = getContains(PhotoImageContents.selectedThumbIds, selectedId);
                            boolean IsAdd = (nIdx < 0) ? true : false;

                            if (IsAdd)
                            {
                                // The list is already full, so the user is asked to select exactly
                                // IMG_COUNT photos and nothing is added.
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                                {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }

                                String strFullPath = "";
                                long size = 0;
                                String strExtension = "";
                                int width = 0;
                                int height = 0;

                                if (selectedId.Type == 0)
                                {
                                    // A width or height of 0 means the size has not been read yet.
                                    // It is read from the file on first use, and the photo date is
                                    // filled in at the same time.
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                    width = galleryFile.m_nWidth;
                                    height = galleryFile.m_nHeight;
                                    strExtension = galleryFile.m_strFileExtension;
                                    strFullPath = galleryFile.m_strFullPath;
                                    size = galleryFile.m_lSize;
                                }
                                else
                                {
                                    width = image_File.m_nWidth;
                                    height = image_File.m_nHeight;
                                    strExtension = image_File.m_strFileExtension;

                                    // For SNS photos the small image is saved under the source
                                    // folder with the suffix _.jpg, while the checks continue at
                                    // once. The size is fixed at 30 * 1024 * 1024 (31457280), so
                                    // the later test for a larger size never rejects an SNS photo.
                                    String downImgPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + image_File.m_strName;
                                    strFullPath = image_File.m_strOriginalUrl;

                                    size = 30 * 1024 * 1024;
                                    DownloadThumbnail downTask = new DownloadThumbnail(image_File.m_strSmallUrl,  downImgPath + "_.jpg");
                                    downTask.execute();
                                }


                                // A negative dimension makes the extension UNKNOWN, so the file
                                // fails the type check and is reported with the reason PNG.
                                if(width < 0 || height < 0){
                                    strExtension = "UNKNOWN";
                                }

                                /////////////////////////////
                                int page = 0;
                                int img = 0;
                                int nCheck = 0;

                                // Scans pages and then slots for the first slot still false. For
                                // flags [true, false, true] this gives page 0 and slot 1. If every
                                // slot is taken, page and img stay 0.
                                for(int m = 0; m < select_Image_status.size(); m++){
                                    for(int n =0; n < select_Image_status.get(m).size(); n++){
                                        if(select_Image_status.get(m).get(n) == false){
                                            page = m;
                                            img = n;
                                            nCheck = 1;
                                            break;
                                        }
                                    }
                                    if(nCheck == 1)
                                        break;
                                }

                                // The checks below compare the photo against the minimum of the
                                // slot it would fill, not against a single fixed value.
                                int minW = MinWidHet.get(page).get(img).MinWidth;
                                int minH = MinWidHet.get(page).get(img).MinHeight;

                                PhotoCheckDlg dlg = new PhotoCheckDlg(PhotoFrameSelectImageActivity.this);

                                // Only for product type 31 is the dialog told to allow
                                // low-resolution photos.
                                if(mPhotoFrame.m_nProductType == 31){
                                    dlg.ALLOW_LOW = true;
                                } else{
                                    dlg.ALLOW_LOW = false;
                                }

                                if(selectedId.Type == 0){
                                    dlg.mFromSNS = false;
                                }else{
                                    dlg.mFromSNS = true;
                                }

                                final int finalPage = page;
                                final int finalImg = img;
                                final GalleryFile finalGalleryFile = galleryFile;
                                final SNSImageFile finalImage_File = image_File;

                                dlg.recommand_width = minW;
                                dlg.recommand_height = minH;
                                dlg.photo_width = width;
                                dlg.photo_height = height;

                                // Runs when the check dialog closes. If the user accepted
                                // (mIsDirty), the photo takes the slot found before the dialog
                                // opened and is always marked IsLow, whatever the reason shown. It
                                // then goes through the same auto-advance and refresh steps as a
                                // photo that passed every check.
                                dlg.setOnDismissListener(new OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface arg0) {
                                        PhotoCheckDlg dlg = (PhotoCheckDlg)arg0;

                                        if(dlg.mIsDirty ) {
                                            if(selectedId.Type == 0){
                                                finalGalleryFile.m_bSelected = true;
                                            }else{
                                                finalImage_File.m_bSelected =  true;
                                            }

                                            selectedId.PageNo = finalPage;
                                            selectedId.ImageNo = finalImg;
                                            selectedId.IsLow = true;
                                            PhotoImageContents.selectedThumbIds.add(selectedId);
                                            select_Image_status.get(finalPage).set(finalImg, true);

                                            // In a single-photo frame the first accepted photo
                                            // ends selection and moves on to the product screen.
                                            if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1)
                                            {
                                                onNext();
                                                return;
                                            }

                                            checkAllSelected(data.get(position).headerIndex);
                                            showGridView();
                                            if (UpDownStatus == false) {
                                                showSelInfo();
                                            }
                                        }
                                    }
                                });


                                // The checks run in this order: unsupported type (reason PNG), a
                                // side over 13000, a size over 31457280, and then a width or
                                // height below the slot minimum (reason LOW). Only the first
                                // failing check is reported. No sides are swapped here, so a
                                // 4000x1000 photo against a 1000x1500 minimum fails on height and
                                // gets LOW.
                                if(!strExtension.toLowerCase().equals("jpg") && !strExtension.toLowerCase().equals("jpeg") && !strExtension.toLowerCase().equals("png") && !strExtension.toLowerCase().equals("heic") && !strExtension.toLowerCase().equals("heif"))
                                {
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("PNG");

                                    dlg.selectOneMode = true;
                                    dlg.show();
                                } else if(width > 13000 || height > 13000){
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("HIGH");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                } else if(size > 30 * 1024 * 1024){
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("SIZE");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                }else if(width < minW || height < minH){
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("LOW");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                }else{
                                    // The photo passed every check, so it is stored with its slot
                                    // and IsLow false, and the grid, the header check and the
                                    // strip are refreshed.
                                    if(selectedId.Type == 0){
                                        galleryFile.m_bSelected = true;
                                    }else{
                                        image_File.m_bSelected =  true;
                                    }
                                    selectedId.PageNo = page;
                                    selectedId.ImageNo = img;
                                    selectedId.IsLow = false;
                                    PhotoImageContents.selectedThumbIds.add(selectedId);
                                    select_Image_status.get(page).set(img, true);

                                    if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1)
                                    {
                                        onNext();
                                        return;
                                    }
                                    checkAllSelected(data.get(position).headerIndex);
                                    showGridView();
                                    if (UpDownStatus == false) {
                                        showSelInfo();
                                    }
                                }

                            }
                            else
                            {
                                // The stored entry, not the probe, is removed, because only the
                                // stored entry holds the PageNo and ImageNo of the slot to free.
                                SelThumb thumb = PhotoImageContents.selectedThumbIds.get(nIdx);
                                if (thumb.Type == 0)
                                {
                                    galleryFile.m_bSelected = false;
                                }
                                else {
                                    image_File.m_bSelected = false;
                                }

                                Remove(PhotoImageContents.selectedThumbIds, thumb);
                                select_Image_status.get(thumb.PageNo).set(thumb.ImageNo, false);

                                if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1)
                                {
                                    onNext();
                                    return;
                                }

                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
                                if (UpDownStatus == false) {
                                    showSelInfo();
                                }
                            }

                            break;
                    }
                }


                // A long-click on a photo row opens the zoom viewer with the current index list,
                // the slot flags, the slot minimums and the tapped file index. For phone photos
                // the size is read first if it is still unknown. The long-click that follows a
                // pinned header click is skipped once.
                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);

                    if(mAdapter.getItemViewType(position) == 2){
                        if(isHeaderClicked){
                            isHeaderClicked = false;
                        }else{
                            int fileIndex = mAdapter.getData().get(position).getData();

                            SelThumb testThumb = new SelThumb();

                            if(m_nFromSNS == 0)
                            {
                                GalleryFile galleryFile = galleryFiles.elementAt(fileIndex);
                                testThumb.ThumbIds = galleryFile.m_lThumbnailId;

                                if (testThumb.Type == 0 && (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0))
                                {
                                    galleryFile.setImageSizeFromFile();
                                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                }

                            }

                            Intent intent = new Intent(PhotoFrameSelectImageActivity.this, ImageZoomViewerActivity.class);
                            intent.putExtra("FromSNS",m_nFromSNS);
                            intent.putExtra("IMG_COUNT", IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            // The viewer gets the slot flags, and onActivityResult replaces
                            // select_Image_status with the list it returns.
                            intent.putExtra("SelectStatus", select_Image_status);
                            intent.putExtra("MinWidHet", MinWidHet);
                            intent.putExtra("Sel", fileIndex);
                            // Product type 31 is passed to the viewer as ALLOW_EXCEPTION, the same
                            // rule that sets ALLOW_LOW in the check dialog.
                            if(mPhotoFrame.m_nProductType == 31){
                                intent.putExtra("ALLOW_EXCEPTION", true);
                            } else{
                                intent.putExtra("ALLOW_EXCEPTION", false);
                            }
                            startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                        }
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });

            // Clicks on the pinned header drawn over the grid do not reach the item listener. This
            // listener handles them, setting isHeaderClicked so the long-click that may follow is
            // ignored.
            OnHeaderClickListener OnHeaderClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int position, int headerPos) {
                    if(IMG_COUNT != 1) {
                        isHeaderClicked = true;
                        clickHeader(headerPos);
                    }
                }

                @Override
                public void onHeaderLongClick(View view, int position, int headerPos) {
                }
            };
            // Rows of item type 1 are drawn as pinned headers while the grid scrolls.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                                                                          .setDividerId(R.drawable.divider)
                                                                          .enableDivider(false)
                                                                          .setHeaderClickListener(OnHeaderClickListener)
                                                                          .create());
            mRecyclerView.setAdapter(mAdapter);

        }else{
            mAdapter.notifyDataSetChanged();
        }

		if(IMG_COUNT > 1){
			showPreviewImage();
		}

		if(!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When the Instagram list cannot scroll any further down and holds more than 23
				// items, the session is read again from preferences and a larger batch is
				// requested.
				if ((!recyclerView.canScrollVertically(1)) // 더 이상 아래로 스크롤할 수 없으면
						&& m_nFromSNS == SNS_INSTAGRAM
						&& m_arrFileIndexs.size() > 23) {

					SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					m_InstagramSession = pref.getString("account_instagram_session", "");

					readMoreInstagramImages(m_arrFileIndexs.size());
				}
			}
		});
		}
    }


	/**
	 * Raises the cap to the current count plus 100, so a list of 96 asks for up to 196. A new
	 * download starts only when loadingFlag is false. InstagramDownloadTask sets the flag when it
	 * starts and clears it only after a successful load.
	 */
	private void readMoreInstagramImages(int imageCount) {
		limitCnt = imageCount + 100;
		if(loadingFlag == false) {
			new InstagramDownloadTask().execute();
		}
	}

	/**
	 * Rebuilds data from m_arrFileIndexs. Phone photos are sorted and grouped under day headers,
	 * and the all-select flag of each header is settled. SNS photos become plain rows with an
	 * empty header name. The method then refreshes the grid and lays out the preview or the bottom
	 * strip according to UpDownStatus, hiding both for single-photo frames.
	 */
	private void makeImageData(int sortType)
    {
        data.clear();

		if (m_nFromSNS == 0)
		{
			// The comparators look up each index in galleryFiles. Types 0 and 1 compare
			// m_lCreateDate in reverse and natural order, and other types compare the
			// m_strCreateDate text.
			if(sortType == 0){
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					@Override
					public int compare(Integer lhs, Integer rhs) {
						return galleryFiles.elementAt(rhs).m_lCreateDate.compareTo(galleryFiles.elementAt(lhs).m_lCreateDate);
					}
				});
			}else if(sortType == 1){

				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					@Override
					public int compare(Integer lhs, Integer rhs) {
						return galleryFiles.elementAt(lhs).m_lCreateDate.compareTo(galleryFiles.elementAt(rhs).m_lCreateDate);
					}
				});
			}else if(sortType == 2){
				
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					@Override
					public int compare(Integer lhs, Integer rhs) {
						return galleryFiles.elementAt(rhs).m_strCreateDate.compareTo(galleryFiles.elementAt(lhs).m_strCreateDate);
					}
				});
			}else{
				
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					@Override
					public int compare(Integer lhs, Integer rhs) {
						return galleryFiles.elementAt(lhs).m_strCreateDate.compareTo(galleryFiles.elementAt(rhs).m_strCreateDate);
					}
				});
			}
			
			////////////////////////////////////////////////////////////////////////////////////////////////
			String strCreateDate;
            int nCreateYear = 0;

            String strHeader = null;
            PinnedHeaderEntity<Integer> mCurrentHeaderEntity = null;
            String strCurCreateDate = "-1";
            int nCurHeaderIndex = -1;
			// A new header starts whenever a file's date string differs from the one before, so
			// neighbouring files with the same date share a header. If the dates are A, A, B, data
			// becomes header 0, photos 1 and 2, header 3 and photo 4; header 0 gets dataList [1,
			// 2] and header 3 gets [4].
			for (int i = 0; i < m_arrFileIndexs.size(); i++)
			{
				strCreateDate = galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;

				// The default header text is the no-date label. It is replaced only when the
				// string is not empty or 1970.1.1 and has three parts, split on dots or, failing
				// that, on dashes.
				if(!strCurCreateDate.equals(strCreateDate)) {
					strHeader = "촬영일 없음";
					strCurCreateDate = strCreateDate;
					if(!strCurCreateDate.equals("") && !strCurCreateDate.equals("1970.1.1")) {
						String[] arr = strCurCreateDate.split("\\.");
						if (arr.length < 3) {
							arr = strCurCreateDate.split("-");
						}

						if (arr.length >= 3) {
							int year = Integer.valueOf(arr[0]);
							int month = Integer.valueOf(arr[1]);
							int day = Integer.valueOf(arr[2]);
							strHeader = GlobalFunction.DayofDate(year, month, day) + "요일";
							// The year is left out when it matches the previous dated header.
							// nCreateYear starts at 0, so the first dated header always shows
							// its year. For example, 2023.5.2 followed by 2023.5.1 gives the
							// second header "5월 1일" plus the weekday.
							if (nCreateYear == year) {
								strHeader = String.format("%d월 %d일 %s", month, day, strHeader);
							} else {
								strHeader = String.format("%d년 %d월 %d일 %s", year, month, day, strHeader);
							}
							nCreateYear = year;
						}
					}

					// A date equal to today's or yesterday's string replaces the built text with
					// the today or yesterday label.
					if(strCurCreateDate.equals(GlobalFunction.getTodayStr())){
						strHeader = "오늘";
					}else if(strCurCreateDate.equals(GlobalFunction.getYesterdayStr())){
						strHeader = "어제";
					}

                    // A header's all-select flag is settled when the next header starts. The last
                    // header's is settled after the loop.
                    if(nCurHeaderIndex != -1) {
                        checkAllSelected(nCurHeaderIndex);
                    }
					// The header row gets data 0 and item type 1. Its position is kept so the
					// photo rows that follow can point back to it.
					mCurrentHeaderEntity = new PinnedHeaderEntity<Integer>(0, 1, strHeader);
					data.add(mCurrentHeaderEntity);
					nCurHeaderIndex = data.size() - 1;
				}

				// The photo row records its header's position, and the file remembers its own row
				// in m_nGridPosition. The strip's remove button later uses that position to
				// recheck the header.
				data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, strHeader, nCurHeaderIndex));
				galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
				if(strHeader != null) {
					mCurrentHeaderEntity.dataList.add(data.size() - 1);
				}
			}
			if(nCurHeaderIndex != -1) {
				checkAllSelected(nCurHeaderIndex);
			}

		}else{
			// SNS rows are built with the three-argument constructor, so there are no header rows
			// and no dataList entries for them.
			for (int i = 0; i < m_arrFileIndexs.size(); i++)
			{
				data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));
			}
		}

		showGridView();
		// Applies the current preview or strip state again, because the source or folder that was
		// just loaded may differ from the one that set it.
		if (UpDownStatus == true) {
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

		if(IMG_COUNT == 1)
		{
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setVisibility(View.GONE);
		}
    }

	/**
	 * Builds the folder panel. Row 0 is all photos, with the tag -1 and the main thumbnail of the
	 * first folder as its cover, and each later row is one entry of galleryDirs with that folder's
	 * id as its tag. Clicking a row, or its cover, fills m_arrFileIndexs from galleryFiles,
	 * switches the source to the phone, and rebuilds the grid. While building, the method clicks
	 * the row that should be shown.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void GalleryList()
	{
		layoutList.removeAllViews();

		int nDirCount = galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);

        for(int i=0; i<nDirCount+1; i++)
        {
        	GalleryDir galleryDir = null;
        	int nDirId = -1;
        	View view = inflater.inflate(R.layout.selgallery_item, null);
        	
        	if(i == 0)
        	{
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView)view.findViewById(R.id.txtTotalCount)).setText(galleryFiles.size() + "장");
                
                if(galleryDirs.size()>0)
                {
                    galleryDir = galleryDirs.elementAt(0);
                    
                    // Any exception while loading a cover is ignored and the row is still added
                    // without its image. An OutOfMemoryError is only printed.
                    try{
                     	String ImagePath = GalleryContents.getGalleryFileByThumbId(galleryDir.m_lMainThumbnailId).m_strFullPath;
                    	imageLoader.displayImage("file://"+ImagePath, (ImageView)view.findViewById(R.id.imgGalleryPhoto), options, null);

                    }catch(Exception ee)
                    {
                    		                    	
                    }catch(OutOfMemoryError ee)
                    {
                    	ee.printStackTrace();   
                   }
                }
        	}        	
        	else
        	{
        		galleryDir = galleryDirs.elementAt(i-1);
           		
        		nDirId = galleryDir.m_nId;
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText(galleryDir.m_strName);
                ((TextView)view.findViewById(R.id.txtTotalCount)).setText(galleryDir.m_nFileCnt + "장");

                try{
                	String ImagePath = GalleryContents.getGalleryFileByThumbId(galleryDir.m_lMainThumbnailId).m_strFullPath;
                	imageLoader.displayImage("file://"+ImagePath, (ImageView)view.findViewById(R.id.imgGalleryPhoto), options, null);

                }catch(Exception ee)
                {
                 
                }
                catch(OutOfMemoryError ee)
                {
                	ee.printStackTrace();   
               }
        	}
        	
            // The click handlers read the folder id back from this tag, with -1 for the all-photos
            // row.
            view.setTag(nDirId);
                          
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                     m_nSelectedDirId = (Integer)v.getTag();
                      
                     layoutSubPhone.setVisibility(View.GONE);
                     ((ImageView)(findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);

					layoutImage.setVisibility(View.VISIBLE);
                     findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                     layoutSNSBottom.setVisibility(View.GONE);

                     // Clicking a folder that getGalleryDirById no longer finds returns early,
                     // leaving the previous list and grid as they were.
                     if(m_nSelectedDirId >= 0)
                     {
                      m_curDir = getGalleryDirById(m_nSelectedDirId);
                      if(m_curDir == null)
                       return;
                      
                      m_nSelCntInCurFolder = 0;
                      
                      txtDetailTitle.setText(m_curDir.m_strName);
                     }
                     else
                     {
                         txtDetailTitle.setText("모든 사진");
                     }

					m_arrFileIndexs.clear();
					
     				int nCnt = galleryFiles.size();

     				// Keeps the galleryFiles order. The all-photos row takes every index, and a
     				// folder row takes only the files whose m_nDirId matches.
     				for (int i = 0; i < nCnt; i++)
     				{
     					GalleryFile galleryFile = galleryFiles.elementAt(i);

     					if (m_nSelectedDirId < 0)
     					{
     						m_arrFileIndexs.add(i);
     					}
     					else
     					{
     						if (galleryFile.m_nDirId == m_nSelectedDirId)
     						{
     							m_arrFileIndexs.add(i);
     						}
     					}
     				}
     				
     				isFolder = false;
     				m_nFromSNS = SNS_PHONE;
                    // Scrolls to the top before the rebuild, so a new folder is shown from its
                    // first row.
                    mRecyclerView.scrollToPosition(0);
     				makeImageData(m_nSortType);
                }
            });

        	view.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
        	// The cover image gets its own listener, running the same steps as the row's listener,
        	// using the same tag.
        	view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                     m_nSelectedDirId = (Integer)v.getTag();
                      
                     layoutSubPhone.setVisibility(View.GONE);
                     ((ImageView)(findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);

                     layoutImage.setVisibility(View.VISIBLE);
                     findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                     layoutSNSBottom.setVisibility(View.GONE);
                     
                     if(m_nSelectedDirId >= 0)
                     {
                      m_curDir = getGalleryDirById(m_nSelectedDirId);
                      if(m_curDir == null)
                       return;
                      
                      m_nSelCntInCurFolder = 0;
                      
                      txtDetailTitle.setText(m_curDir.m_strName);
                     }
                     else
                     {
                         txtDetailTitle.setText("모든 사진");
                     }

					m_arrFileIndexs.clear();
					
     				int nCnt = galleryFiles.size();

     				for (int i = 0; i < nCnt; i++)
     				{
     					GalleryFile galleryFile = galleryFiles.elementAt(i);

     					if (m_nSelectedDirId < 0)
     					{
     						m_arrFileIndexs.add(i);
     					}
     					else
     					{
     						if (galleryFile.m_nDirId == m_nSelectedDirId)
     						{
     							m_arrFileIndexs.add(i);
     						}
     					}
     				}

     				isFolder = false;
     				m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
     				makeImageData(m_nSortType);
                }
            });

			// On the first build, or when all photos is the current choice, row 0 is clicked.
			// Otherwise the row whose id equals m_nSelectedDirId is clicked, and if that folder
			// has gone no row is clicked. Because m_nSelectedDirId starts at 0, the first build
			// relies on isFirst to reach row 0.
			if((isFirst == true || m_nSelectedDirId < 0) && i == 0) {
				view.callOnClick();
				isFirst = false;
			} else if(nDirId == m_nSelectedDirId) {
				view.callOnClick();
			}

        	// The last row hides its splitter line.
        	if(i == nDirCount)        		
        		view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
			layoutList.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
				
	}

	/**
	 * Builds IMG_COUNT entries from selectedThumbIds in list order. Entry i is the i-th selected
	 * photo, and any place past the end of the list is null, so with 3 slots and 1 pick the list
	 * is [photo, null, null]. It then draws the whole page with GlobalFunction and shows it in
	 * imgView.
	 */
	private void showPreviewImage() {
		ArrayList<ImageFile> imageVtPhotoFiles = new ArrayList<>();

		imageVtPhotoFiles.clear();
		for (int i = 0; i < IMG_COUNT; i++) {
			if (i >= selectedThumbIds.size()) {
				imageVtPhotoFiles.add(null);
				continue;
			}
			SelThumb item = selectedThumbIds.get(i);

			ImageFile imageFileInfo = new ImageFile();
			imageFileInfo.mIsLow = item.IsLow;
			if (item.Type == 0) {
				GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(item.ThumbIds);
				imageFileInfo.setLocalPath(galleryFile.m_strFullPath);
				imageFileInfo.m_nThumbId = galleryFile.m_lThumbnailId;
				imageFileInfo.m_bSNS = false;
				imageFileInfo.setInitRotationAndImageSize();
			} else {
				// An SNS entry whose ThumbIds lies outside the source's current file list is left
				// out instead of being added as null.
				if (SNS.elementAt(item.Type).SNSFiles.size() <= item.ThumbIds.intValue())
					continue;
				SNSImageFile snsImageFile = SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
				// The preview reads SNS photos from the local path under the source folder, built
				// from the file's m_strName.
				imageFileInfo.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + snsImageFile.m_strName);
				imageFileInfo.m_nThumbId = snsImageFile.m_lThumbnailId;
				imageFileInfo.m_bSNS = true;
			}

			imageVtPhotoFiles.add(imageFileInfo);
		}

		Bitmap tmpbitmap1 = GlobalFunction.getNewPhotoFrameBitmap(this, mPageTemplate, imageVtPhotoFiles, true);
		if(tmpbitmap1 != null && !tmpbitmap1.isRecycled()) {
			imgView.setImageBitmap(tmpbitmap1);
		}

		imgView.setAdjustViewBounds(true);		//축소할때 사진 비율유지
		// The 35 dp inset is applied to both sides of the preview.
		int padding = Utils.convertDipToPixels(this, 35);
		imgView.setPadding(padding, 0, padding, 0);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAllRemoveSelected:{

			// Clears m_bSelected on each selected file, frees the slots of page 0, clears every
			// header check and the skip flags, and then empties the shared list before redrawing.
			for(SelThumb item : selectedThumbIds){
				if(item.Type == 0){
					GalleryContents.getGalleryFileByThumbId(item.ThumbIds).m_bSelected = false ;
				}else{
					SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue()).m_bSelected = false;
				}
			}

			for(int i = 0; i < IMG_COUNT; i++){
				select_Image_status.get(0).set(i, false);
			}

			for(int k = 0; k < data.size(); k++){
				if(data.get(k).isAllSelect()) {
					data.get(k).setAllSelect(false);
				}
			}

			ALL_SKIP = false;
			ALL_Apply = false;
			Allow = false;

			selectedThumbIds.clear();
			showSelInfo();
			showGridView();
		}
			break;

		case R.id.btnAllSelect:
		{
			// Counts the files in the current view, from the source's Image_count or from the
			// folder, and starts the one-by-one walk from the first file.
			if(m_nFromSNS != 0)
			{
				nFileCntInDir = SNS.elementAt(m_nFromSNS).Image_count;
			} else {
				if(m_nSelectedDirId < 0){
					nFileCntInDir = galleryFiles.size();
				} else {
					nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
				}
			}

			onSelect(0);

		}
			break;

		case R.id.btnBack:
		{
			onBackPressed();
		}
			break;

		case R.id.btnNext:
		{
            // The next step is allowed only with exactly IMG_COUNT photos. Otherwise a dialog asks
            // for that number.
            if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
				ConfirmDlg dlg = new ConfirmDlg(this, IMG_COUNT + "장을 선택해 주십시오.");
				dlg.show();
			} else {
				onNext();
			}
		}
			break;

		case R.id.btnSNSFacebook:
		{
			isFolder = false;
			// A source with no images yet opens its login screen, and onActivityResult shows the
			// source after a successful login. Otherwise the source is shown at once, with every
			// file index in the source's own order and the sort label hidden.
			if (SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
				Intent intent = new Intent(PhotoFrameSelectImageActivity.this, FacebookLoginActivity.class);
				startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
		}
			break;

		case R.id.btnSNSKakao:
		{
			isFolder = false;
			if (SNS.elementAt(SNS_KAKAO).Image_count == 0) {
				Intent intent = new Intent(PhotoFrameSelectImageActivity.this, KakaoLoginActivity.class);
				startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
		}
			break;

		case R.id.btnSNSInstagram:
		{
			isFolder = false;
			if (SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
				Intent intent = new Intent(PhotoFrameSelectImageActivity.this, InstagramLoginActivity.class);
				startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_INSTAGRAM;
				txtDetailTitle.setText("인스타그램");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
		}
			break;

		case R.id.btnSNSGoogle:
		{
			isFolder = false;
			if (SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
				Intent intent = new Intent(PhotoFrameSelectImageActivity.this, GoogleSignInActivity.class);
				startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
		}
			break;

		case R.id.btnSNSPhone:
		// When the folder panel is open, this closes it and shows the current source again: the
		// phone rebuilds the folder list, and an SNS source replays its button click. When the
		// panel is closed, it opens the panel and hides the grid and the preview.
		case R.id.txtDetailTitle:
		{
			if(isFolder){
				isFolder = false;
				if(m_nFromSNS == SNS_PHONE)
				{
					GalleryList();
				}
				else if(m_nFromSNS == SNS_KAKAO)
				{
					// Calling onClick with the source's button view reruns that button's case.
					// isFolder has already been set back to false, so it does not reopen the
					// panel.
					onClick(findViewById(R.id.btnSNSKakao));
				}
				else if(m_nFromSNS == SNS_GOOGLE)
				{
					onClick(findViewById(R.id.btnSNSGoogle));
				}
				else if(m_nFromSNS == SNS_FACEBOOK)
				{
					onClick(findViewById(R.id.btnSNSFacebook));
				}
				else if(m_nFromSNS == SNS_INSTAGRAM)
				{
					onClick(findViewById(R.id.btnSNSInstagram));
				}
			} else {
				layoutSubPhone.setVisibility(View.VISIBLE);
				txtDetailTitle.setText("모든 사진");
				((ImageView)(findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_up);

				btnUpDownPreview.setVisibility(View.GONE);
				layoutPreview.setVisibility(View.GONE);
				layoutImage.setVisibility(View.GONE);

				layoutSNSBottom.setVisibility(View.VISIBLE);
				isFolder = true;
			}
		}
			break;

		// Switches between the page preview and the strip of picked photos. The strip is refreshed
		// when it becomes visible.
		case R.id.btnUpDownPreview:
		{
			if(UpDownStatus == true) {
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
			}
		}
			break;
			
		case R.id.txtSortType:
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("정렬방식선택");
			
			// The chosen list index becomes the sort type and the grid is rebuilt with it right
			// away.
			builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
					    
						@Override 
						public void onClick(DialogInterface dialog, int index) {
							
							m_nSortType = index;
							makeImageData(m_nSortType);
						}
			});
			builder.create().show();
			}
			break;
		default:break;
		}
		
	}

	/**
	 * Shows the count as picked out of IMG_COUNT, with the two numbers in different colours. It
	 * creates the strip adapter once, with a listener that removes a photo, refreshes the strip,
	 * and after 300 ms scrolls it to 80 dp times the count, so three picks scroll to the pixel
	 * width of 240 dp.
	 */
	private void showSelInfo()
	{

		final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);
    	if(findViewById(R.id.txtSelInfo) == null)
    		return;
		if(PhotoImageContents.selectedThumbIds == null)
			return;

		((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml(
				"<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>장" + " / " +
				"<font color='#ffffff'>" + IMG_COUNT + "</font>장"));

		if(mSelectedPhotoAdapter == null) {

			OnClickListener removeClickListener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each remove button carries its SelThumb as a tag. The slot it held is freed
					// and its file's m_bSelected is cleared.
					SelThumb selectedId = (SelThumb) arg0.getTag();
					Remove(PhotoImageContents.selectedThumbIds, selectedId);
					select_Image_status.get(selectedId.PageNo).set(selectedId.ImageNo, false);
					if (selectedId.Type == 0) {
						GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selectedId.ThumbIds);
						galleryFile.m_bSelected = false;
						// Only phone photos have a header to recheck. The grid position comes from
						// the last makeImageData and is used while the grid still shows that photo
						// there.
						int nPos = galleryFile.m_nGridPosition;
						if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
								&& galleryFiles.elementAt(data.get(nPos).getData()) == galleryFile)
							checkAllSelected(data.get(nPos).headerIndex);
					} else {
						SNSImageFile image_File = SNS.elementAt(selectedId.Type).SNSFiles.get(selectedId.ThumbIds.intValue());
						image_File.m_bSelected = false;
					}

					// The grid and the strip are refreshed so the removed photo's overlay and the
					// counter update together.
					showGridView();
					showSelInfo();
				}
			};

			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, removeClickListener, options, imageLoader);
			listview.setAdapter(mSelectedPhotoAdapter);
		}
		mSelectedPhotoAdapter.notifyDataSetChanged();

		// A new Handler is made on every call, and only the latest count is read when the delayed
		// scroll runs.
		Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				listview.scrollTo(Utils.convertDipToPixels(PhotoFrameSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
				return true;
			}
		});

		mHandler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Walks the current view's files in list order, with no dialogs. A file not yet selected is
	 * added to the first free slot of page 0 only when its shorter side meets the slot's minimum
	 * width, its longer side meets the minimum height, its type is allowed, both sides are at most
	 * 13000 and its size is at most 31457280. The walk stops once the list is full, and each
	 * visited file's header check is updated.
	 */
	private void selAllFiles()
	{
		if(m_nFromSNS != 0)
		{
			nFileCntInDir = SNS.elementAt(m_nFromSNS).Image_count;
		}
		else
		{
			if (m_nSelectedDirId < 0)
			{
				nFileCntInDir = galleryFiles.size();
			}
			else
			{
				nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
			}
		}

		GalleryFile galleryFile = null;
		SNSImageFile image_File = null;

		for (int i = 0; i < nFileCntInDir; i++)
		{
			// Checked before each file, so the walk ends as soon as the last slot is filled.
			if(IMG_COUNT <= selectedThumbIds.size())
				break;

			SelThumb selectedId = new SelThumb();
			int width = 0;
			int height = 0;
			String extension = "";
			long size = 0;

			if (m_nFromSNS == 0)
			{
				galleryFile = galleryFiles.elementAt(m_arrFileIndexs.get(i));
				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}
				width = galleryFile.m_nWidth;
				height = galleryFile.m_nHeight;

				selectedId.Type = 0;
				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
				extension = galleryFile.m_strFileExtension;
				size = galleryFile.m_lSize;
			}
			else
			{
				image_File = SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
				width = image_File.m_nWidth;
				height = image_File.m_nHeight;

				selectedId.Type = m_nFromSNS;
				selectedId.ThumbIds = image_File.m_lThumbnailId;
				extension = image_File.m_strFileExtension;
				// SNS photos are given exactly the limit, so the size test always passes for them.
				size = 30 * 1024 * 1024;
			}

			int index = 0;
			// Slot 0 is used if no slot is free, though the fullness check above ends the walk
			// before that can matter.
			for(int idx = 0; idx < IMG_COUNT; idx++)
			{
				if( select_Image_status.get(0).get(idx) == false)
				{
					index = idx;
					break;
				}
			}

			int minWidth = MinWidHet.get(0).get(index).MinWidth;
			int minHeight = MinWidHet.get(0).get(index).MinHeight;

			boolean IsAdd = !Contains(PhotoImageContents.selectedThumbIds, selectedId);

			if(IsAdd)
			{
				int nSwap = 0;
				// The sides are swapped so that width holds the shorter one. A 4000x3000 photo is
				// tested as 3000x4000, which passes a 1200x1800 minimum.
				if(width > height)
				{
					nSwap = width;
					width = height;
					height = nSwap;
				}

				if(width >= minWidth && height >= minHeight )
				{
					if(extension.toLowerCase().equals("jpg") || extension.toLowerCase().equals("jpeg") || extension.toLowerCase().equals("png") || extension.toLowerCase().equals("heic")|| extension.toLowerCase().equals("heif"))
					{
						if(width <= 13000 && height <= 13000)
						{
							if(size <= 30 * 1024 * 1024)
							{
								selectedId.PageNo = 0;
								selectedId.ImageNo = index;
								selectedThumbIds.add(selectedId);
								select_Image_status.get(0).set(index, true);

								if(m_nFromSNS == 0)
								{
									galleryFile.m_bSelected = true;
								}
								else
								{
									image_File.m_bSelected = true;
								}
							}
						}
					}
				}
			}

			// The header of the i-th listed file is rechecked whether or not the file was added,
			// using the row that getPositionOfEntity finds for it.
			checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
		}

		showSelInfo();
	}
	
	/**
	 * Only RESULT_OK results are handled. A zoom viewer result either finishes a single-photo
	 * frame or takes back the slot flags and redraws. A login result shows that source's files in
	 * their original order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if(requestCode == RESULT_CODE_FOR_IMAGE_ZOOM){
				if (IMG_COUNT == 1 && selectedThumbIds.size() == 1) {
					onNext();
					return;
				}
				// Only the slot flags come back in the result. The selection list is the shared
				// static one and is not read from the intent.
				select_Image_status = (ArrayList<ArrayList<Boolean>>)data.getSerializableExtra("SelectStatus");
				showGridView();
				if (UpDownStatus == false) {
					showSelInfo();
				}
			} else if(requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				m_nFromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			} else if(requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				m_nFromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			} else if(requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				m_nFromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			} else if(requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				m_nFromSNS = SNS_INSTAGRAM;
				txtDetailTitle.setText("인스타그램");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) (findViewById(R.id.imageGallerySelect))).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
		}
	}


	/**
	 * First collects, for each SNS photo whose file is not yet under the source folder, its
	 * original URL and target path, in matching order, for the next screen. Then it adds one
	 * ImageFile per selected photo to mPhotoFrame.m_vtPhotoFiles, in selection order, with its
	 * path, EXIF rotation and size. Finally it opens the product screen and closes this one.
	 */
	void onNext() {

		ArrayList<String> vtURLs = new ArrayList<>();
		ArrayList<String> vtTFileArray = new ArrayList<>();

		for(int i = 0; i < selectedThumbIds.size(); i++) {
			SelThumb selectedId = selectedThumbIds.get(i);
			if (selectedId.Type != 0) {
				SNSImageFile image_File = SNS.elementAt(selectedId.Type).SNSFiles.elementAt(selectedId.ThumbIds.intValue());
				// A file already on disk is left out of both lists, so it is not downloaded again.
				if (!FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + image_File.m_strName))) {
					vtURLs.add(image_File.m_strOriginalUrl);
					vtTFileArray.add(GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + image_File.m_strName);
				}
			}
		}

		for (int i = 0; i < selectedThumbIds.size(); i++) {
			ImageFile imageFileInfo = new ImageFile();

			SelThumb selectedId = selectedThumbIds.get(i);
			if (selectedId.Type == 0) {
				GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(
						selectedId.ThumbIds);
				imageFileInfo.m_nThumbId = galleryFile.m_lThumbnailId;
				imageFileInfo.m_strFilePath = galleryFile.m_strFullPath;
				imageFileInfo.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);

				// Sizes not yet known are read from the file here, so every phone photo reaches
				// the next screen with real dimensions.
				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);

				}
				imageFileInfo.mWidth = galleryFile.m_nWidth;
				imageFileInfo.mHeight = galleryFile.m_nHeight;

			} else {
				SNSImageFile snsImageFile = SNS.elementAt(selectedId.Type).SNSFiles.get(
						selectedId.ThumbIds.intValue());
				imageFileInfo.m_nThumbId = snsImageFile.m_lThumbnailId;

				imageFileInfo.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + snsImageFile.m_strName;
				// For SNS photos the EXIF orientation is read from the local file, which holds it
				// once the original is saved.
				imageFileInfo.m_nRotation = Utils.GetExifOrientation(imageFileInfo.m_strFilePath);
				imageFileInfo.mWidth = snsImageFile.m_nWidth;
				imageFileInfo.mHeight = snsImageFile.m_nHeight;
			}
			// Entries are appended to the frame's existing list, and the frame travels to the next
			// screen as the PhotoFrame extra.
			mPhotoFrame.m_vtPhotoFiles.add(imageFileInfo);
		}

		Intent newIntent = new Intent(PhotoFrameSelectImageActivity.this,
				PhotoFrameMakeProductActivity.class);

		newIntent.putExtra("PhotoFrame", mPhotoFrame);
		newIntent.putExtra("Url_List", vtURLs);
		newIntent.putExtra("File_Path", vtTFileArray);
		startActivity(newIntent);
		// Finishing here means going back from the product screen does not return to this picker.
		finish();
		overridePendingTransition(0, 0);
	}


	/**
	 * Asks for confirmation first. Only when the dialog closes accepted does it go back to design
	 * selection with the product type and clear the shared selection, so the next visit starts
	 * empty.
	 */
	@Override
	public void onBackPressed() {
		Confirm2Dlg dlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?",
				"예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				Confirm2Dlg dlg = (Confirm2Dlg)arg0;
				if(dlg.mIsDirty) {
					isLoading = false;
					Intent intent = new Intent(PhotoFrameSelectImageActivity.this, PhotoFrameDesignSelectActivity.class);
					intent.putExtra("Product", mPhotoFrame.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);

					selectedThumbIds.clear();
				}
			}
		});
	}

	/**
	 * The first onResume comes right after onCreate, whose handlers already build the list, so it
	 * is skipped. Later resumes rebuild the folder list only when reLoadGallery reports that the
	 * gallery changed.
	 */
	private boolean mFirstLoad = true;
	@Override
	public void onResume() {
		super.onResume();
		if (mFirstLoad == false) {
			boolean isChanged = reLoadGallery();
			if (isChanged) {
				GalleryList();
			}
		} else {
			mFirstLoad = false;
		}
	}

	/**
	 * Adds the photos of mSelectedHeaderEntity that pass the checks. With ALL_SKIP set, photos
	 * under the slot minimum are also added and marked IsLow. Without it, product type 31 parks
	 * the first such photo in the dialog and returns with the count still pointing at it, while
	 * other products skip it.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
		// A full list ends the walk at once, leaving m_nDayPhotoCount as it is.
		if (selectedThumbIds.size() == IMG_COUNT) {
			return;
		}
		// Runs on the main thread from the task's onPostExecute. m_nDayPhotoCount is the number of
		// this header's photos still to visit, and the position is taken from the end of dataList.
		// With 5 photos, a count of 5 visits index 0 and a count of 2 visits index 3. Every branch
		// either lowers the count or returns, so the loop always ends.
		while (m_nDayPhotoCount > 0) {

			int pos = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
			int fileIndex = mAdapter.getData().get(pos).getData();

			SelThumb testThumb = new SelThumb();
			testThumb.Type = m_nFromSNS;

			GalleryFile galleryFile = null;
			SNSImageFile image_File = null;
			if(m_nFromSNS == 0)
			{
				galleryFile = galleryFiles.elementAt(fileIndex);
				testThumb.ThumbIds = galleryFile.m_lThumbnailId;
			}
			else
			{
                image_File = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                testThumb.ThumbIds = image_File.m_lThumbnailId;
			}

			// A photo already in the list only lowers the count, in the else branch at the end of
			// the loop.
			int nIdx = getContains(selectedThumbIds, testThumb);
			boolean IsAdd = (nIdx < 0) ? true : false;

			if (IsAdd) {

				String strFullPath = "";
				long size = 0;
				String strExtension = "";
				int width = 0;
				int height = 0;

				if (testThumb.Type == 0)
				{
					if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
						galleryFile.setImageSizeFromFile();
						galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
					}
					width = galleryFile.m_nWidth;
					height = galleryFile.m_nHeight;
					strExtension = galleryFile.m_strFileExtension;
					strFullPath = galleryFile.m_strFullPath;
					size = galleryFile.m_lSize;
				}
				else
				{
					width = image_File.m_nWidth;
					height = image_File.m_nHeight;
					strExtension = image_File.m_strFileExtension;

					String downImgPath = GlobalConst.PHOTO_FROM_SNS_DIR[testThumb.Type] + image_File.m_strName;
					strFullPath = image_File.m_strOriginalUrl;

					size = 30 * 1024 * 1024;

					// SNS photos trigger the same thumbnail download as a single tap, once for
					// each photo visited.
					DownloadThumbnail downTask = new DownloadThumbnail(image_File.m_strSmallUrl,  downImgPath + "_.jpg");
					downTask.execute();
				}

				if(width < 0 || height < 0){
					strExtension = "UNKNOWN";
				}

				/////////////////////////////
				int page = 0;
				int img = 0;
				int nCheck = 0;

				// Each added photo takes the first free slot found at that moment, so a day walk
				// fills slots in order.
				for(int m = 0; m < select_Image_status.size(); m++){
					for(int n =0; n < select_Image_status.get(m).size(); n++){
						if(select_Image_status.get(m).get(n) == false){
							page = m;
							img = n;
							nCheck = 1;
							break;
						}
					}
					if(nCheck == 1)
						break;
				}

				int minW = MinWidHet.get(page).get(img).MinWidth;
				int minH = MinWidHet.get(page).get(img).MinHeight;

				///////////////////////////////////////////////

				if (ALL_SKIP) {

					// Under ALL_SKIP the type, side and size checks still reject a photo. Only the
					// minimum-size check is relaxed, and its result becomes the IsLow mark.
					if(!strExtension.toLowerCase().equals("jpg") && !strExtension.toLowerCase().equals("jpeg") && !strExtension.toLowerCase().equals("png") && !strExtension.toLowerCase().equals("heic")  && !strExtension.toLowerCase().equals("heif") )
					{
						m_nDayPhotoCount--;
						continue;
					}
					else if(width > 13000 || height > 13000)
					{
						m_nDayPhotoCount--;
						continue;
					}
					else if(size > 30 * 1024 * 1024)
					{
						m_nDayPhotoCount--;
						continue;
					}
					else
					{
						if(testThumb.Type == 0){
							galleryFile.m_bSelected = true;
						}else{
							image_File.m_bSelected =  true;
						}

						if(width < minW || height < minH)
							testThumb.IsLow = true;

						testThumb.PageNo = page;
						testThumb.ImageNo = img;
						selectedThumbIds.add(testThumb);
						select_Image_status.get(page).set(img, true);
						m_nDayPhotoCount--;
						if (selectedThumbIds.size() == IMG_COUNT) {
							return;
						}
					}
				}
				else
				{
					// Without ALL_SKIP the same three rejecting checks come first. A photo then
					// needs to meet the slot minimum to be added.
					if(!strExtension.toLowerCase().equals("jpg") && !strExtension.toLowerCase().equals("jpeg") && !strExtension.toLowerCase().equals("png") && !strExtension.toLowerCase().equals("heic") && !strExtension.toLowerCase().equals("heif"))
					{
						m_nDayPhotoCount--;
						continue;
					}
					else if(width > 13000 || height > 13000)
					{
						m_nDayPhotoCount--;
						continue;
					}
					else if(size > 30 * 1024 * 1024)
					{
						m_nDayPhotoCount--;
						continue;
					}
					else
					{
						if(width >= minW && height >= minH)
						{
							if(testThumb.Type == 0){
								galleryFile.m_bSelected = true;
							}else{
								image_File.m_bSelected =  true;
							}
							if(width < minW || height < minH)
								testThumb.IsLow = true;

							testThumb.PageNo = page;
							testThumb.ImageNo = img;
							selectedThumbIds.add(testThumb);
							select_Image_status.get(page).set(img, true);
							m_nDayPhotoCount--;
							if (selectedThumbIds.size() == IMG_COUNT) {
								return;
							}
						}
						else
						{
							// For product type 31 a photo below the minimum is handed to the
							// dialog, and setting galleryFile is what makes onPostExecute show the
							// dialog. The walk stops here and is resumed by the dialog's dismiss
							// listener.
							if (mPhotoFrame.m_nProductType == 31)
							{
								dlg.galleryFile = galleryFile;
								dlg.photo_width = width;
								dlg.photo_height = height;

								dlg.mSelThumsArray.add(strFullPath);
								dlg.mSelReasons.add("LOW");

								return;
							}
							else
							{
								m_nDayPhotoCount--;
								continue;
							}
						}
					}
				}
			} else {
				// Already-selected photos are counted off without any checks.
				m_nDayPhotoCount--;
			}

		}
	}

	/**
	 * Runs one step of the day walk on the main thread. doInBackground does nothing, so the work
	 * happens in onPostExecute. Each run makes a new check dialog. If a photo was parked in it,
	 * closing the dialog may add that photo as low and set ALL_SKIP from the dialog's choice, then
	 * lowers the count and starts a new task to continue the walk.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
		private PhotoCheckDlg photoCheckDlg;

		@Override
		protected void onPreExecute() {

			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			mloadingImageHandler.sendEmptyMessage(0);

			photoCheckDlg = new PhotoCheckDlg(PhotoFrameSelectImageActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.galleryFile = null;

			photoCheckDlg.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					PhotoCheckDlg dlg = (PhotoCheckDlg) arg0;
					if (dlg.mIsDirty) {

						int page = 0;
						int img = 0;
						int nCheck = 0;

						// The slot is looked up again when the dialog closes, since other picks
						// may have filled slots while the dialog was open.
						for(int m = 0; m < select_Image_status.size(); m++){
							for(int n =0; n < select_Image_status.get(m).size(); n++){
								if(select_Image_status.get(m).get(n) == false){
									page = m;
									img = n;
									nCheck = 1;
									break;
								}
							}
							if(nCheck == 1)
								break;
						}

						dlg.galleryFile.m_bSelected = true;
						SelThumb testThumb = new SelThumb();
						testThumb.Type = m_nFromSNS;
						testThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
						testThumb.IsLow = true;
						testThumb.PageNo = page;
						testThumb.ImageNo = img;

						PhotoImageContents.selectedThumbIds.add(testThumb);
						select_Image_status.get(page).set(img, true);
						if (dlg.ALL_Select)
						{
							ALL_SKIP = true;
						}
						else
						{
							ALL_SKIP = false;
						}
					}
					// The count is lowered whether or not the user accepted, so the parked photo
					// is never visited again in this walk.
					m_nDayPhotoCount--;
					new SelectAllPhotoOfDayTask().execute();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... param) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			selectAllPhotoOfDay(photoCheckDlg);

			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);

			// galleryFile is still null unless the walk parked a photo, so the dialog opens only
			// when there is one to ask about.
			if (photoCheckDlg.galleryFile != null) {
				photoCheckDlg.show();
			}
			// The walk is finished once every photo has been visited or the list is full. While a
			// dialog is open the count is still above zero, so this refresh waits for a later
			// task.
			if (m_nDayPhotoCount == 0 || selectedThumbIds.size() == IMG_COUNT) {

				ALL_SKIP = false;
				// The first photo row of the header points back to the header itself, so this
				// rechecks the header that was clicked.
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
				showGridView();
				showSelInfo();
			}
		}
	}

	/**
	 * Saves one image URL to a file path in the background, skipping the download when the file
	 * already exists. While it runs, the applying overlay and its animation are shown and photo
	 * taps are blocked. Afterwards the overlay is hidden and, for multi-photo frames, the preview
	 * is redrawn.
	 */
	private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {

		public int success;
		public String imageUrl;
		public String filePath;
		public DownloadThumbnail(String imgUrl, String path)
		{
			imageUrl = imgUrl;
			filePath = path;
		}

		@Override
		protected void onPreExecute() {

			success = 0;

            if(findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            }
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(!(new File(filePath)).exists()){
				Utils.downloadImage_with_Get(imageUrl, filePath);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

            if(findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            }
            mApplyingImageHandler.removeMessages(0);
            if(IMG_COUNT > 1)
            {
                showPreviewImage();
            }

            OnTouch = true;
		}
	}

	/**
	 * Sets the header's flag to true only when every photo row in its dataList is found in
	 * selectedThumbIds. The loop stops at the first missing one, so dataList [1, 2] with row 2
	 * unselected ends at i = 1 and gives false. An empty dataList gives true.
	 */
	private void checkAllSelected(int headerIndex){
		PinnedHeaderEntity<Integer> entity = data.get(headerIndex);
		int i = 0;
		for(i = 0; i < entity.dataList.size(); i++){
			SelThumb selectedId = new SelThumb();
			selectedId.Type = m_nFromSNS;

			// The row keeps a file index, which is mapped to a thumbnail id through the current
			// source, the same way the grid builds its probes.
			int fileIndex = data.get(entity.dataList.get(i)).getData();

			if(m_nFromSNS == 0)
				selectedId.ThumbIds = galleryFiles.elementAt(fileIndex).m_lThumbnailId;
			else
				selectedId.ThumbIds = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex).m_lThumbnailId;

			if(getContains(PhotoImageContents.selectedThumbIds, selectedId) < 0){
				break;
			}
		}
		if(i == entity.dataList.size()){
			entity.setAllSelect(true);
		}else {
			entity.setAllSelect(false);
		}
	}

	// 헤더 클릭 이벤트 처리
	private void clickHeader(int position) {
		// Toggles a whole day. When the header is fully selected, each selected photo in the rows
		// right after it is removed and its slot freed, which relies on makeImageData placing a
		// header's photos directly after it. Otherwise, if the list is not full, the day walk
		// starts in SelectAllPhotoOfDayTask.
		PinnedHeaderEntity<Integer> headerEntity = mAdapter.getData().get(position);
		if(headerEntity.dataList.size() == 0)
			return;
		if(headerEntity.isAllSelect()) {
			headerEntity.setAllSelect(false);
			for (int i = 1; i <= headerEntity.dataList.size(); i++) {
				// Positions position + 1 to position + size are this header's photo rows, because
				// makeImageData adds them straight after the header.
				int fileIndex = mAdapter.getData().get(position + i).getData();
				GalleryFile galleryFile = null;
				SNSImageFile image_File = null;
				SelThumb selectedId = new SelThumb();
				selectedId.Type = m_nFromSNS;
				if (m_nFromSNS == 0) {
					galleryFile = galleryFiles.elementAt(fileIndex);
					selectedId.ThumbIds = galleryFile.m_lThumbnailId;
				} else {
					image_File = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
					selectedId.ThumbIds = image_File.m_lThumbnailId;
				}
				int index = getContains(selectedThumbIds, selectedId);
				if(index >= 0) {
					SelThumb thumb = selectedThumbIds.get(index);
					if (thumb.Type == 0) {
						galleryFile.m_bSelected = false;
					} else {
						image_File.m_bSelected = false;
					}

					Remove(PhotoImageContents.selectedThumbIds, thumb);
					select_Image_status.get(thumb.PageNo).set(thumb.ImageNo, false);

					showGridView();
					if (UpDownStatus == true) {
						showPreviewImage();
					} else {
						showSelInfo();
					}
				}
			}
			showGridView();
		} else {

			// A full list shows the same alert as a tap on a photo and starts no walk.
			if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
				return;
			}

			if (selectedThumbIds.size() < IMG_COUNT) {

				PinnedHeaderEntity<Integer> headerEntity2 = mAdapter.getData().get(position);

				if (headerEntity2.dataList.size() == 0) {
					return;
				}

				mSelectedHeaderEntity = headerEntity2;
				m_nDayPhotoCount = headerEntity2.dataList.size();

				new SelectAllPhotoOfDayTask().execute();
			}
		}

	}

	/**
	 * Returns the grid row holding the i-th listed file by a linear scan of photo rows, or 0 when
	 * none matches. For rows [header, photo 7, photo 3] and the list [7, 3], i = 1 gives 2.
	 */
	private int getPositionOfEntity(int i) {
		int result = 0;
		for(int k = 0; k < data.size(); k++) {
			if(data.get(k).getItemType() == 2 && m_arrFileIndexs.get(i).equals(data.get(k).getData())) {
				result = k;
				break;
			}
		}
		return result;
	}

	/**
	 * Handles one file per call, starting at index nNo, and calls itself for the next file. A file
	 * that passes is added and the walk moves on at once. The first failing file opens
	 * PhotoLowDimensionDlg, and the walk continues only when that dialog closes without mIsDirty.
	 * When ALL_SKIP is already set, selAllFiles takes over from the start of the list.
	 */
	private void onSelect(int nNo) {
		no = nNo;

		// Stops when the index passes the number of files in view or the list is full, and then
		// redraws the preview or the strip.
		if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
			showGridView();

			if (UpDownStatus == true) {
				showPreviewImage();
			} else {
				showSelInfo();
			}
			return;
		}

		if (ALL_SKIP) {
			selAllFiles();
			ALL_SKIP = false;
			showGridView();
			if (UpDownStatus == true) {
				showPreviewImage();
			} else {
				showSelInfo();
			}
		} else {

			SelThumb selectedId = new SelThumb();
			int width = 0;
			int height = 0;
			String extension = "";
			long size = 0;
			String fullPath = "";
			GalleryFile galleryFile = null;
			SNSImageFile image_File = null;

				// SNS photos use the local path under the source folder as their full path, and
				// the size is fixed at the limit so they pass the size test.
				if(m_nFromSNS == 0)
				{
					galleryFile = galleryFiles.elementAt(m_arrFileIndexs.get(no));
					selectedId.ThumbIds = galleryFile.m_lThumbnailId;
					selectedId.Type = 0;

					if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
						galleryFile.setImageSizeFromFile();
						galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
					}
					width = galleryFile.m_nWidth;
					height = galleryFile.m_nHeight;
					extension = galleryFile.m_strFileExtension;
					fullPath = galleryFile.m_strFullPath;
					size = galleryFile.m_lSize;
				}
				else
				{
					image_File = SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
					selectedId.ThumbIds = image_File.m_lThumbnailId;
					selectedId.Type = m_nFromSNS;
					width = image_File.m_nWidth;
					height = image_File.m_nHeight;
					extension = image_File.m_strFileExtension;
					fullPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + image_File.m_strName;
					size = 30 * 1024 * 1024;
				}

				//////////////////////////////

				int page = 0;
				int img = 0;
				int nCheck = 0;

				for(int m = 0; m < select_Image_status.size(); m++){
					for(int n =0; n < select_Image_status.get(m).size(); n++){
						if(select_Image_status.get(m).get(n) == false){
							page = m;
							img = n;
							nCheck = 1;
							break;
						}
					}
					if(nCheck == 1)
						break;
				}

				int minW = MinWidHet.get(page).get(img).MinWidth;
				int minH = MinWidHet.get(page).get(img).MinHeight;

				PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(PhotoFrameSelectImageActivity.this);

				if(selectedId.Type == 0){
					dlg.mFromSNS = false;
				}else{
					dlg.mFromSNS = true;
				}

				if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId)) {
					// The shorter side is compared with the minimum width. A 3000x4000 photo is
					// tested as width 3000 and height 4000 either way.
					if (width > height) {
						int swap = height;
						height = width;
						width = swap;
					}
					// The checks run in this order: type (reason PNG), slot minimum (LOW), a side
					// over 13000 (HIGH), and size over the limit (SIZE). A file that passes is
					// added and the next file is visited recursively. A failing file only adds its
					// path and reason, so the dialog below shows it.
					if(!extension.toLowerCase().equals("jpg") && !extension.toLowerCase().equals("jpeg") && !extension.toLowerCase().equals("png") && !extension.toLowerCase().equals("heic") && !extension.toLowerCase().equals("heif"))
					{
						dlg.mSelThumsArray.add(fullPath);
						dlg.mSelReasons.add("PNG");
					}
					else
					{
						if(width >= minW && height >= minH)
						{
							if(width <= 13000 && height <= 13000)
							{

								if(size <= 30 * 1024 * 1024)
								{
									if(selectedId.Type == 0){
										galleryFile.m_bSelected = true;
									}else{
										image_File.m_bSelected =  true;
									}
									selectedId.PageNo = page;
									selectedId.ImageNo = img;
									PhotoImageContents.selectedThumbIds.add(selectedId);
									select_Image_status.get(page).set(img, true);
									checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
									no++;

									if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
										showGridView();
										ALL_SKIP = false;
										if (UpDownStatus == true) {
											showPreviewImage();
										} else {
											showSelInfo();
										}
									} else {
										onSelect(no);
									}
                                }
                                else
                                {
                                    dlg.mSelThumsArray.add(fullPath);
                                    dlg.mSelReasons.add("SIZE");
                                }
                            }
                            else
                            {
                                dlg.mSelThumsArray.add(fullPath);
                                dlg.mSelReasons.add("HIGH");
                            }
                        }
                        else
                        {
						        dlg.mSelThumsArray.add(fullPath);
						        dlg.mSelReasons.add("LOW");
					    }
					}
				} else {
					// An already-selected file is skipped. Its header is rechecked and the walk
					// continues with the next index.
					no++;

					if (no >= nFileCntInDir || selectedThumbIds.size() >= IMG_COUNT) {
						ALL_SKIP = false;
						showGridView();
						if (UpDownStatus == true) {
							showPreviewImage();
						} else {
							showSelInfo();
						}

						return;
					} else {
						checkAllSelected(data.get(getPositionOfEntity(no - 1)).headerIndex);
						onSelect(no);
					}

				}

				// The dialog opens only when a check failed, because a passing file leaves its
				// lists empty.
				if(dlg.mSelThumsArray.size() > 0) {
					Dlg_flag = true;
					dlg.show();

					dlg.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) arg0;
							// Closing with mIsDirty ends the walk. Otherwise the file is passed
							// over, its header is rechecked, and ALL_SKIP follows the dialog's
							// mAllSkip before the next file is visited.
							if (dlg.mIsDirty) {
								return;
							} else {
								checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
								no++;
								if(dlg.mAllSkip){
									ALL_SKIP = true;
								} else{
									ALL_SKIP = false;
								}
							}

							if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
								ALL_SKIP = false;
								showGridView();
								if (UpDownStatus == true) {
									showPreviewImage();
								} else {
									showSelInfo();
								}

							} else {
								onSelect(no);
							}
						}
					});
				}
		}
	}
	
	/**
	 * Lists that run in parallel and are filled by InstagramDownloadTask: index i of each one
	 * describes the same photo. They are fields, so each run appends to what earlier runs
	 * collected and skips ids and URLs it already holds.
	 */
	ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();

    Vector<SNSImageFile> snsInstagramImageFileVector = new Vector<>();

	/**
	 * Cap on the number of collected photos for one load. It starts at 96 and
	 * readMoreInstagramImages raises it to the current count plus 100.
	 */
	int limitCnt = 96;
	Boolean loadingFlag = false;


	/**
	 * Session passed to InstagramRequest. It is read from the fenralix_photo preferences just
	 * before each extra load.
	 */
	String m_InstagramSession = "";
	/**
	 * Fetches the account's media count and then pages through /me/media, 100 per request. It
	 * collects each IMAGE item and each image inside a CAROUSEL_ALBUM, together with its pixel
	 * size and its date as yyyy.MM.dd, until the cap, the media count or the last page is reached.
	 * onPostExecute rebuilds the source's file list from what was collected.
	 */
	public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {

		public boolean instagramStatus = true;
		public LoadingDialog m_dlgWait = null;
		
		@Override
		protected void onPreExecute() {
			loadingFlag = true;
			try {
				m_dlgWait = new LoadingDialog(PhotoFrameSelectImageActivity.this);
				m_dlgWait.show();
			} catch (Exception e) {
			}
		}
		
		@Override
		protected Long doInBackground(URL... urls) {
			
			try {
				int count = 0;

				List<NameValuePair> parameters = new ArrayList<>();
				InstagramRequest instagramRequest = new InstagramRequest(m_InstagramSession);

				parameters.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
				// If this call fails or has no media_count, count stays 0, so the do-while loop
				// below reads a single page and stops.
				String res = instagramRequest.createRequest("GET", "/me", parameters);
				if (!res.equals("")) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					if(jsonObject.has("id")) {
						String userId = jsonObject.getString("id");
					}
					if(jsonObject.has("media_count")) {
						count = jsonObject.getInt("media_count");
					}
				}

				parameters.clear();
				parameters.add (new BasicNameValuePair("limit", String.valueOf(100)));
				parameters.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

				instagramRequest = new InstagramRequest(m_InstagramSession);
				// Line breaks are removed from the response before it is parsed as JSON.
				res = instagramRequest.createRequest("GET", "/me/media", parameters);
				res = res.replace("\n", "").replace("\r", "");

				Boolean hasNext = false;
				do {
					if (!res.equals("")) {

						res = res.replace("\n", "").replace("\r", "");

						JSONObject json = null;
						try {
							json = (JSONObject) new JSONTokener(res).nextValue();
						} catch (Exception e) {
							instagramStatus = false;
						}
						JSONObject json_paging = null;
						if(json != null)
							json_paging = json.getJSONObject("paging");

						// The next page is fetched before the current one is parsed, and res then
						// holds it for the next pass of the loop. A missing next link ends the
						// loop after this page.
						if(json_paging != null && json_paging.has("next")) {
							hasNext = true;
							String nextUrl = json_paging.getString("next");
							res = Utils.getHttp(PhotoFrameSelectImageActivity.this, nextUrl);
						} else {
							hasNext = false;
						}

						int length = 0;
						JSONArray data = null;
						if (json != null) {
							data = json.getJSONArray("data");
							length = data.length();
						}

						// Collection stops at limitCnt, checked both before the page and before
						// each item, so a page may be only partly used.
						if (photoList.size() < limitCnt && data != null) {
							for (int i = 0; i < length; i++) {
								if(photoList.size() >= limitCnt) break;

								String idNo = data.getJSONObject(i).getString("id");

								// An id or URL already collected is skipped, and the rest of this
								// page is still read.
								if(idList.contains(idNo)) continue;

								JSONObject jsonObject = data.getJSONObject(i);

								if(jsonObject.getString("media_type").equals("IMAGE")) {
									String url = jsonObject.getString("media_url");

									if(photoList.contains(url)) continue;

									photoList.add(url);
									// Only the image's header is read, to learn its size. A
									// connection failure goes to the outer catch and marks the
									// task failed.
									int[] imageSize = readImageSize(url);

									int width = imageSize[0];
									widthList.add(width);
									int height = imageSize[1];
									heightList.add(height);

									photothumb_List.add(url);

									String strDate = jsonObject.getString("timestamp");

									// The timestamp is read with the pattern
									// yyyy-MM-dd'T'HH:mm:ssZ and written back as yyyy.MM.dd, the
									// date form the photo rows use.
									SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
									Date date = beforeFormat.parse(strDate);

									SimpleDateFormat afterFormat = new SimpleDateFormat("yyyy.MM.dd");
									String output = afterFormat.format(date);

									photoDateList.add(output);

									String userId = jsonObject.getString("id");

									idList.add(userId);
								} else if(jsonObject.getString("media_type").equals("CAROUSEL_ALBUM")) {
									String strDate = jsonObject.getString("timestamp");
									SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
									Date date = beforeFormat.parse(strDate);

									SimpleDateFormat afterFormat = new SimpleDateFormat("yyyy.MM.dd");
									String output = afterFormat.format(date);

									String userId = jsonObject.getString("id");
									if(jsonObject.has("children")) {
										JSONObject children = jsonObject.getJSONObject("children");
										JSONArray innerData = children.getJSONArray("data");

										for (int j = 0; j < innerData.length() ; j++) {
											if(photoList.size() >= limitCnt) break;
											JSONObject innerDataItem = innerData.getJSONObject(j);
											String idNumber = innerDataItem.getString("id");
											if (innerDataItem.getString("media_type").equals("IMAGE")) {
												String url = innerDataItem.getString("media_url");
												if(photoList.contains(url)) continue;

												photoList.add(url);
												int[] imageSize = readImageSize(url);

												int width = imageSize[0];
												widthList.add(width);
												int height = imageSize[1];
												heightList.add(height);

												photothumb_List.add(url);

												photoDateList.add(output);

												idList.add(userId + "_" + j);
											}
										}
									}
								}
							}
						}
					} else {
						hasNext = false;
					}
				} while (photoList.size() < limitCnt && photoList.size() < count && hasNext);

			} catch (Exception e) {
				instagramStatus = false;
				e.printStackTrace();
			}
			return 0L;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(Long result) {

			try
			{
				if (m_dlgWait != null)
					m_dlgWait.dismiss();

				// A failed load shows a login problem message and closes the whole activity.
				if(!instagramStatus) {
					Toast.makeText(PhotoFrameSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				if (photoList == null)
				{
					Log.d("Instagram", "No Photos Available");
				}
				else
				{
					// Replaces the source's file list with everything collected so far. Each
					// file's thumbnail id is its position, which is the index that
					// SelThumb.ThumbIds holds for SNS photos.
					SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
					SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

					for(int i = 0; i< photoList.size(); i++)
					{
						Log.d("Instagram", "URL:" + photoList.get(i));
						SNSImageFile item = new SNSImageFile();
						item.m_lThumbnailId = i;
						item.m_sId = idList.get(i);
						item.m_strOriginalUrl = photoList.get(i);

						item.m_strMediumUrl = photothumb_List.get(i);
						item.m_strSmallUrl = photothumb_List.get(i);
						// The local name drops the query string and the first seven characters of
						// the URL and turns each slash into an underscore, so it is a single flat
						// file name. The extension is the text after the last dot of the URL
						// without its query string.
						item.m_strName =  item.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");

						String temp = item.m_strOriginalUrl.split("\\?")[0];
						item.m_strFileExtension = temp.substring(temp.lastIndexOf(".") + 1);

						item.m_nWidth = widthList.get(i);
						item.m_nHeight = heightList.get(i);
						item.m_strTakenDate = photoDateList.get(i);

						SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(item);
					}
					// The grid is rebuilt from the current source's files in their original order,
					// with sort type 0.
					m_arrFileIndexs.clear();
					for (int i = 0; i < SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
						m_arrFileIndexs.add(i);
					}
					makeImageData(0);
					// Cleared only after a successful rebuild. readMoreInstagramImages checks this
					// flag before starting another download.
					loadingFlag = false;
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
}
