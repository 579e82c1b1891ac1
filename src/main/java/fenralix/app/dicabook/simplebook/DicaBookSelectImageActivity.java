package fenralix.app.dicabook.simplebook;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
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
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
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
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

/**
 * The activity is its own click listener: every button wired in onCreate is dispatched by view id
 * in onClick, and several paths call onClick again with another button's view to reuse that
 * button's handling.
 */
public class DicaBookSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {

    /**
     * The book being filled, read from the "DicaBook" extra. Its page and photo counts size the
     * slot tables in onCreate, its design picks each spread's layout in the preview adapter, and
     * onNext fills its m_lstPhotoFiles before passing it on.
     */
    DicaBookInfo mCurDicaBook;
    /**
     * Static, so the caller has to assign it before this screen starts. onCreate reads entries 0
     * to m_nCount - 1 and the preview adapter reads by spread position, so the list needs at least
     * m_nCount templates, one per spread.
     */
    public static Vector<DicaBookPageTemplate> mPageListTemplate = null;
    /**
     * Read from the "Layout" extra. The preview adapter searches its groups for the item whose xml
     * matches a spread's layout, to get that layout's thumbnail, and onNext passes it on
     * unchanged.
     */
    LayoutInfo mLayoutInfo;

    // items...
    TextView txtLeftPageTitle, txtRightPageTitle, txtDetailTitle;
    LinearLayout layoutList, layoutLoading, layoutSNSBottom, layoutBottom, mSelPhotoList;
    RelativeLayout layoutPreview, btnUpDownPreview, layoutImage, layoutNewLoading, layoutSubPhone;
    ScrollView galleryList;
    GridView ImageGrid;
    RecyclerView mRecyclerView;
    private OneFlingGallery mGallery;

    // sns constants
    private int SNS_PHONE = 0;
    /**
     * Together with SNS_PHONE = 0, these source numbers are used three ways: as indices into
     * PhotoImageContents.SNS, as indices into GlobalConst.PHOTO_FROM_SNS_DIR, and as the
     * SelThumb.Type stored with every selection, where 0 means a device photo.
     */
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;
    /**
     * The request codes passed to startActivityForResult; onActivityResult tells the zoom viewer
     * and the four login screens apart by them.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    // define
    int m_nFromSNS = 0;				 	        // PHONE - 0, KAKAO - 1, GOOGLE - 2, FACEBOOK - 3, INSTAGRAM - 4
    /**
     * The folder picked in the folder list; it stays null while all photos are shown.
     */
    GalleryContents.GalleryDir m_curDir = null;
    /**
     * The int default of 0 holds only until the first GalleryList call, which clicks the
     * all-photos row and stores its tag of -1 here.
     */
    int m_nSelectedDirId;                           // < 0 : 모든 사진
    int m_nSelCntInCurFolder = 0;

    /**
     * The flat row list behind the grid. In device mode each type 1 header is followed directly by
     * its type 2 photo rows. A photo row's data is an index into GalleryContents.galleryFiles or
     * into the current online source's file list, and its headerIndex points back to its header. A
     * header's dataList holds the row positions of its photos, and clickHeader and
     * checkAllSelected both rely on those positions.
     */
    private List<PinnedHeaderEntity<Integer>> data = new ArrayList<PinnedHeaderEntity<Integer>>();
    /**
     * The header whose photos SelectAllPhotoOfDayTask is walking through. clickHeader sets it
     * before the first task starts, and every later task in the chain reads it again.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    int m_nSortType = 0;                                // 0 - 생성일 최신 순, 1 - 생성일 오래된 순, 2 - 최근등록일 최신 순, 3 - 최근등록일 오래된 순
    /**
     * Only two labels are offered, so the sort dialog can set m_nSortType only to 0 or 1, even
     * though makeImageData also handles 2 and 3.
     */
    String[] m_lstSortType = {
        "생성일 최신순",
        "생성일 오래된순"
    };
    DicaBookPreviewPageAdapter mPagerAdapter;
    /**
     * Indices of the files the grid currently lists. For device photos they are filtered by folder
     * and then reordered by the sort in makeImageData. For an online source they are 0 to n-1. The
     * select-all walk indexes this list with no, and the zoom viewer receives it as "ImageList".
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
    /**
     * The number of photos the book needs. Every selection path stops adding when selectedThumbIds
     * reaches it, and btnNext asks for confirmation when the count differs.
     */
    int IMG_COUNT;
    /**
     * Decides where each refresh goes: to the spread preview through setGalleryAdapter and
     * setChangeGallery, or to the strip of chosen photos through showSelInfo. The up/down button
     * toggles it.
     */
    boolean UpDownStatus = true;                    // gallery show on TOP / gallery hide on BOT
    /**
     * Kept index for index with select_Image_status: MinWidHet.get(p).get(f) holds the minimum
     * width and height for frame f of spread p, and every slot search reads the entry at the slot
     * it found.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();
    public ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
    /**
     * The number of spreads. Spread 0 is the cover and each later spread holds two inner pages, as
     * setChangeGallery's titles show.
     */
    public int m_nCount = 0;
    /**
     * The spread the preview shows, and after a selection the spread holding the next free frame.
     * setChangeGallery clamps it to the last spread.
     */
    private int m_nSelPage = 0;
    /**
     * The upper bound of the select-all walk. btnAllSelect sets it to the size of the current
     * source or folder before onSelect(0) starts.
     */
    public int nFileCntInDir;
    public boolean Dlg_flag = false;
    /**
     * Copied from PhotoCheckDlg.ALL_Select when a dialog is dismissed. While it is true, the next
     * onSelect call finishes the walk in one pass through selAllFiles, and selectAllPhotoOfDay
     * accepts below-minimum photos without asking.
     */
    public boolean ALL_Apply = false;
    /**
     * The last answer to a below-minimum dialog in the select-all walk. It is handed to
     * selAllFiles, so under ALL_Apply below-minimum photos are accepted only if that answer was
     * yes.
     */
    public boolean Allow = false;
    /**
     * The position in m_arrFileIndexs that onSelect examines next. selAllFiles starts its loop
     * from it, so the one-pass finish resumes where the walk stopped.
     */
    public int no = 0;
    /**
     * DownloadThumbnail.onPreExecute sets this to false and its onPostExecute sets it back to
     * true; a tap on a photo row returns early while it is false.
     */
    private boolean OnTouch = true;      // 썸네일 다운로드 중 터치 차단
    /**
     * isFirst makes the first GalleryList call click the all-photos row. isFolder is true while
     * the source picker (folder list and online account buttons) is open in place of the grid.
     */
    public boolean isFirst = true, isFolder = false;
    /**
     * Set by the pinned header's click callback. The next long press on a photo row consumes the
     * flag instead of opening the zoom viewer.
     */
    public boolean isHeaderClicked = false; // 헤더 클릭 여부
    /**
     * How many photos of mSelectedHeaderEntity are still to be examined. clickHeader sets it to
     * the header's photo count, and it is decremented once per photo skipped, selected or
     * answered.
     */
    private int m_nDayPhotoCount = 0;
    /**
     * Lets onResume skip the reload on the first resume after onCreate, because the startup
     * handlers already build the folder list.
     */
    private boolean mFirstLoad = true;
    /**
     * showGridView runs after every change; this flag makes sure only one scroll listener is ever
     * added to the RecyclerView.
     */
    private boolean mScrollListenerAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);

        // Both extras are cast straight away. A missing "DicaBook" extra leaves null here, and the
        // page count read on the next statement then throws.
        mCurDicaBook = (DicaBookInfo) getIntent().getSerializableExtra("DicaBook");
        mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");

        // Spreads are half the page count plus the cover, using integer division. For example, 20
        // pages gives 20 / 2 + 1 = 11 spreads (0 to 10), and 21 pages also gives 11.
        m_nCount = (mCurDicaBook.m_nPageCnt / 2) + 1;
        IMG_COUNT = mCurDicaBook.m_nPhotoCnt;
        // For each spread, adds one false flag per image frame of its template to
        // select_Image_status and one minimum-size entry per frame to MinWidHet, so both tables
        // have the same shape that every slot search assumes.
        for (int i = 0; i < m_nCount; i++) {
            ArrayList<Boolean> lst = new ArrayList<Boolean>();
            ArrayList<MinWidthHeightInfo> MinWidth = new ArrayList<MinWidthHeightInfo>();
            DicaBookPageTemplate template = mPageListTemplate.get(i);

            for (int j = 0; j < template.mListImageFrame.size(); j++) {
                lst.add(false);
                String sSize = "10x10";
                // Templates with page type 1 use the product's size string; every other page uses
                // "10x10". The product size is passed as the last argument in both cases.
                if (template.mPageType == 1) {
                    sSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                }
                // The frame's minimum width and height in pixels come from GlobalFunction, given
                // half the template's preview page width, its preview height, the size strings and
                // the frame's own width and height. The results are the recommended values that
                // PhotoCheckDlg later displays.
                int w = GlobalFunction.getLimitWidthPX(150, template.getPreviewPageWidth() / 2.0F, template.getPreviewPageHeight(), sSize, template.mListImageFrame.get(j).width, template.mListImageFrame.get(j).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                int h = GlobalFunction.getLimitHeightPX(150, template.getPreviewPageWidth() / 2.0F, template.getPreviewPageHeight(), sSize, template.mListImageFrame.get(j).width, template.mListImageFrame.get(j).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                MinWidthHeightInfo minWidthHeightInfo = new MinWidthHeightInfo();
                minWidthHeightInfo.MinWidth = w;
                minWidthHeightInfo.MinHeight = h;
                MinWidth.add(minWidthHeightInfo);
            }
            select_Image_status.add(lst);
            MinWidHet.add(MinWidth);
        }

        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = (LinearLayout) findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
        mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
        galleryList = (ScrollView) findViewById(R.id.GalleryList);
        ImageGrid = (GridView) findViewById(R.id.ImageGrid);
        layoutSubPhone = (RelativeLayout) findViewById(R.id.layoutSubPhone);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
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

        txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
        txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);

        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        if (GalleryContents.selectedThumbIds.size() > 0) {
            txtDetailTitle.setText("모든 사진");
        }

        layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.VISIBLE);
        btnUpDownPreview = (RelativeLayout) findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.VISIBLE);
        btnUpDownPreview.setOnClickListener(this);

        layoutBottom.setVisibility(View.GONE);
        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // Keeps the page titles and m_nSelPage in step with a fling of the preview. It hides the
        // previous-page arrow on spread 0 and the next-page arrow on the last spread, so the
        // arrows never point past either end.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                setChangeGallery(pos);

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if (pos == 0) {
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                }
                if (pos == (m_nCount - 1)) {
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Called while data is still empty, so the grid adapter and its touch, header and scroll
        // listeners are created once, before any rows exist. Later calls only notify the adapter.
        showGridView();

        // Creates the preview adapter over m_nCount spreads; later calls only notify it.
        setGalleryAdapter();
        //기본값 설정들 (사진 / 선택화면이 눈에 보이도록 변경)
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the startup chain. mLoadPhotoHandler polls every 50 ms until mLoadCount equals
        // count, then mGetWidHandler polls every 50 ms until layoutImage has a width, and only
        // then are the folder list and grid built.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);

        // Started here and stopped by removeMessages(0) in mGetWidHandler, once the folder list
        // has been built.
        mloadingImageHandler.sendEmptyMessage(0);

        try {
            // Any failure here is only printed, and the field keeps the empty vector it was
            // initialised with.
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // May open a restore dialog over the loading screen. The answer is handled later, in the
        // dialog's dismiss listener.
        getSelectedPhotos();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN is delivered when the activity's UI leaves the screen.
        // "edit_auto_save_check" defaults to true when it was never stored, so the current
        // selection is saved unless the setting was turned off.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // 화면이 숨겨졌을 때
            // 자동 저장 설정이 켜져 있으면 선택했던 사진을 저장
            SharedPreferences preferences = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
            Boolean settingEditAuto = preferences.getBoolean("edit_auto_save_check", true);

            if (settingEditAuto) {
                saveSelectedPhotos();
            }
        }
    }

    /**
     * Writes the current selection under key 33. getSelectedPhotos reads the same key and
     * deleteSelectedPhotos removes it, so all three work on one stored set. Each call opens and
     * closes its own database adapter.
     */
    public void saveSelectedPhotos() {
        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        photoSelectedDbAdapter.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, 33);

        photoSelectedDbAdapter.close();
    }

    /**
     * Called once the user leaves through btnNext's confirmation or through onBackPressed, so a
     * finished or abandoned selection is not offered again.
     */
    public void deleteSelectedPhotos() {
        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        photoSelectedDbAdapter.DeletePhotoSelectedInfo(33);
        photoSelectedDbAdapter.close();
    }

    /**
     * If a saved set exists, asks whether to restore it. On acceptance each saved entry is looked
     * up again by thumbnail id in the current device or online list, and entries that are no
     * longer there are dropped. Each remaining entry goes through the tap-path checks without any
     * dialog: a below-minimum photo is accepted and marked IsLow, and anything failing a hard
     * limit is left out.
     */
    public void getSelectedPhotos() {
        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        ArrayList aryThumbs = photoSelectedDbAdapter.getPhotoIdList(33);
        photoSelectedDbAdapter.close();

        if (aryThumbs.size() > 0) {
            Confirm2Dlg dlg = new Confirm2Dlg(this, "사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.", "예", "아니오");
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                    // mIsDirty is the flag every dialog handler in this class treats as
                    // acceptance; dismissing any other way does nothing.
                    if (dlg.mIsDirty) {
                        try {
                            for (int i = 0; i < aryThumbs.size(); i++) {
                                PhotoImageContents.SelThumb thumbID = (PhotoImageContents.SelThumb) aryThumbs.get(i);
                                PhotoImageContents.SelThumb selectedThumbID = new PhotoImageContents.SelThumb();

                                int width = -1;
                                int height = -1;
                                String strPhotoDate = "";
                                String strExtention = "UNKNOWN";
                                String strPath = "";
                                long lSize = 0;

                                GalleryContents.GalleryFile galleryFile = null;
                                SNSContents.SNSImageFile SNSFile = null;
                                selectedThumbID.Type = thumbID.Type;
                                // A device entry is found by a linear scan of galleryFiles with no
                                // early exit, so if the id appears more than once the last match
                                // wins. If nothing matches, continue drops the entry.
                                if (thumbID.Type == 0) {
                                    for (int j = 0; j < GalleryContents.galleryFiles.size(); j++) {
                                        if (GalleryContents.galleryFiles.get(j).m_lThumbnailId == thumbID.ThumbIds) {
                                            galleryFile = GalleryContents.galleryFiles.elementAt(j);
                                            selectedThumbID.ThumbIds = galleryFile.m_lThumbnailId;
                                        }
                                    }
                                    if (galleryFile == null) continue;
                                } else {
                                    // An online entry is searched in that source's current file
                                    // list. A source whose list has not been loaded yet has an
                                    // empty list, so its entries are dropped here.
                                    for (int j = 0; j < PhotoImageContents.SNS.elementAt(thumbID.Type).SNSFiles.size(); j++) {
                                        if (PhotoImageContents.SNS.elementAt(thumbID.Type).SNSFiles.get(j).m_lThumbnailId == thumbID.ThumbIds) {
                                            SNSFile = PhotoImageContents.SNS.elementAt(thumbID.Type).SNSFiles.elementAt(j);
                                            selectedThumbID.ThumbIds = SNSFile.m_lThumbnailId;
                                        }
                                    }
                                    if (SNSFile == null) continue;
                                }

                                if (selectedThumbID.Type == 0) {
                                    // Device sizes are read lazily: a zero width or height means
                                    // the file was not measured yet, so it is measured now and its
                                    // photo date is read at the same time.
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }

                                    width = galleryFile.m_nWidth;
                                    height = galleryFile.m_nHeight;
                                    strExtention = galleryFile.m_strFileExtension;
                                    strPhotoDate = galleryFile.m_strPhotoDate;
                                    strPath = galleryFile.m_strFullPath;
                                    lSize = galleryFile.m_lSize;
                                } else {
                                    width = SNSFile.m_nWidth;
                                    height = SNSFile.m_nHeight;
                                    strExtention = SNSFile.m_strFileExtension;
                                    strPhotoDate = SNSFile.m_strTakenDate;
                                    strPath = SNSFile.m_strOriginalUrl;
                                    // Online photos get a fixed size of 30 × 1024 × 1024 =
                                    // 31457280 bytes. This is exactly the limit, so they pass the
                                    // <= 31457280L test below and are never left out for size.
                                    lSize = 30 * 1024 * 1024;
                                }

                                // A negative width or height forces the extension to "UNKNOWN", so
                                // the supported-extension test below rejects the photo.
                                if (width < 0 || height < 0) {
                                    strExtention = "UNKNOWN";
                                }

                                int nSelPage = 0;
                                int selImageNo = 0;
                                boolean bFound = false;
                                // First-free-slot search: spreads in order, then frames in order.
                                // For example, with spread 0 holding two filled frames and spread
                                // 1's frame 0 empty, the result is page 1, image 0. If no frame is
                                // free, the result stays at page 0, image 0; the IMG_COUNT check
                                // further down ends the loop before that case matters.
                                for (int j = 0; j < select_Image_status.size(); j++) {
                                    for (int k = 0; k < select_Image_status.get(j).size(); k++) {
                                        if (!select_Image_status.get(j).get(k)) {
                                            selImageNo = k;
                                            nSelPage = j;
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    if (bFound) {
                                        break;
                                    }
                                }
                                int max_w = MinWidHet.get(nSelPage).get(selImageNo).MinWidth;
                                int max_h = MinWidHet.get(nSelPage).get(selImageNo).MinHeight;

                                int propWidth = width;
                                int propHeight = height;

                                // width는 항상 작은값, height는 항상 큰값
                                if (width > height) {
                                    // For example, a 4000 × 3000 photo and a 3000 × 4000 photo are
                                    // both tested as 3000 wide and 4000 tall against the frame's
                                    // minimum width and height.
                                    propWidth = height;
                                    propHeight = width;
                                }

                                //사진확장자와 사진 크기 (30MB)
                                if ((strExtention.toLowerCase().equals("jpg") || strExtention.toLowerCase().equals("jpeg") || strExtention.toLowerCase().equals("png")
                                    || strExtention.toLowerCase().equals("heic") || strExtention.toLowerCase().equals("heif"))
                                    && propWidth <= 13000 && propHeight <= 13000
                                    && lSize <= 31457280L) {
                                    //사진크기 (권장사진 크기) -> 체크 여부는 상관 x
                                    if (selectedThumbID.Type == 0) {
                                        // Reached only for jpg, jpeg, png, heic or heif in any
                                        // letter case, with both sides at most 13000 px and a size
                                        // of at most 31457280 bytes. Any other saved photo is left
                                        // out of the restore without a message.
                                        galleryFile.m_bSelected = true;
                                    } else {
                                        SNSFile.m_bSelected = true;
                                    }

                                    selectedThumbID.PageNo = nSelPage;
                                    selectedThumbID.ImageNo = selImageNo;

                                    // Below the minimum in either direction only sets IsLow; no
                                    // dialog is shown during a restore.
                                    if (propWidth < max_w || propHeight < max_h) {
                                        selectedThumbID.IsLow = true;
                                    }

                                    PhotoImageContents.selectedThumbIds.add(selectedThumbID);
                                    select_Image_status.get(nSelPage).set(selImageNo, true);

                                    // bAllSelect ends up true when this page still has a free
                                    // frame. The preview then stays on this page; otherwise it
                                    // moves to the next page, and setChangeGallery clamps that to
                                    // the last spread.
                                    boolean bAllSelect = false;
                                    for (int j = 0; j < select_Image_status.get(nSelPage).size(); j++) {
                                        if (!select_Image_status.get(nSelPage).get(j)) {
                                            bAllSelect = true;
                                            break;
                                        }
                                    }

                                    if (bAllSelect) {
                                        m_nSelPage = nSelPage;
                                    } else {
                                        m_nSelPage = nSelPage + 1;
                                    }

                                    // Stops restoring once the book is full, so later saved
                                    // entries are ignored.
                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        break;
                                    }
                                }
                            }
                            //선택후 화살표 상태 체크
                            if (UpDownStatus) {
                                // In preview mode, jumps to the spread holding the next free frame
                                // and redraws the preview; in strip mode, only the strip is
                                // refreshed.
                                setChangeGallery(m_nSelPage);
                                setGalleryAdapter();
                            } else {
                                showSelInfo();
                            }
                            // Runs the startup polling chain again, so the folder list and grid
                            // are rebuilt with the restored selection flags.
                            mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
                            mloadingImageHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * makeImageData clears and refills the same data list that was handed to the adapter when it
     * was created, so after the first call this method only has to notify the adapter.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    // Type 1 is a date header and type 2 is a photo. makeImageData creates rows
                    // with these numbers, and PinnedHeaderItemDecoration.Builder(1) pins the type
                    // 1 rows.
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }
                @Override
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
                    int nPosition = helper.getItemViewType();
                    String strFullPath;
                    switch (nPosition) {
                        case 1:
                            // The header's check icon shows isAllSelect, which checkAllSelected
                            // keeps up to date after every change.
                            if (item.isAllSelect()) {
                                helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                            } else {
                                helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            helper.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2:
                            int fileIdx = item.getData();
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            // A probe SelThumb of the current source type and thumbnail id.
                            // getContains returns its index in the selection, or a negative
                            // number, and a match shows the close and fill overlays on the cell.
                            selectedId.Type = m_nFromSNS;
                            if (m_nFromSNS == 0) {	//from phone
                                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(fileIdx);
                                strFullPath = "file://" + file.m_strFullPath;
                                selectedId.ThumbIds = file.m_lThumbnailId;
                            } else {	//from sns
                                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIdx);
                                strFullPath = file.m_strSmallUrl;
                                selectedId.ThumbIds = file.m_lThumbnailId;
                            }

                            int selNo = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                            if (selNo >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                            } else {
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }

                            imageLoader.displayImage(strFullPath, (ImageView) helper.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }
            };
            // 생성
            mRecyclerView.setLayoutManager(new GridLayoutManager(this,3, GridLayoutManager.VERTICAL, false));

            // A tap on a header row goes to clickHeader. A tap on a photo row toggles its
            // selection. A long press on a photo row opens the zoom viewer, unless a header click
            // has just set isHeaderClicked.
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    int nPosition = mAdapter.getItemViewType(position);
                    switch (nPosition) {
                        case 1:
                            clickHeader(position);
                            break;
                        case 2:
                            PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(position);
                            int fileIdx = pinnedHeaderEntity.getData();

                            if (!OnTouch)
                                return;
                            GalleryContents.GalleryFile file = null;
                            SNSContents.SNSImageFile file1 = null;
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            selectedId.Type = m_nFromSNS;
                            if (m_nFromSNS == 0) {
                                file = GalleryContents.galleryFiles.elementAt(fileIdx);
                                selectedId.ThumbIds = file.m_lThumbnailId;
                            } else {
                                file1 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIdx);
                                selectedId.ThumbIds = file1.m_lThumbnailId;
                            }
                            //한장 선택시
                            int selNo = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                            // Not yet selected: a full book only raises the alert. Otherwise the
                            // file's size, extension and dimensions are gathered, then the first
                            // free frame is found and the photo is checked against it.
                            if (selNo < 0) {
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }

                                int width = -1;
                                int height = -1;
                                long lSize = 0;
                                String strPhotoDate = "";
                                String strExtention = "UNKNOWN";
                                String strOriginalURL = "";
                                String strFullPath = "";
                                if (selectedId.Type == 0) {
                                    if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                                        file.setImageSizeFromFile();
                                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                    }
                                    width = file.m_nWidth;
                                    height = file.m_nHeight;
                                    strExtention = file.m_strFileExtension;
                                    strPhotoDate = file.m_strPhotoDate;
                                    strOriginalURL = file.m_strFullPath;
                                    strFullPath = file.m_strFullPath;
                                    lSize = file.m_lSize;
                                } else {
                                    width = file1.m_nWidth;
                                    height = file1.m_nHeight;
                                    strExtention = file1.m_strFileExtension;
                                    strPhotoDate = file1.m_strTakenDate;
                                    // Online photos start a background download of the small image
                                    // to the local path plus "_.jpg". The selection below does not
                                    // wait for the download; taps are blocked through OnTouch
                                    // until it finishes.
                                    String strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + file1.m_strName;
                                    strOriginalURL = file1.m_strOriginalUrl;
                                    strFullPath = file1.m_strOriginalUrl;
                                    lSize = 30 * 1024 * 1024;

                                    DownloadThumbnail task = new DownloadThumbnail(file1.m_strSmallUrl, strLocalPath + "_.jpg");
                                    task.execute();
                                }

                                if (width < 0 || height < 0) {
                                    strExtention = "UNKNOWN";
                                }

                                // The same first-free-slot search as in the other paths: the first
                                // false flag, spread by spread and frame by frame.
                                int nSelPage = 0;
                                int selImageNo = 0;
                                boolean bFound = false;
                                for (int i = 0; i < select_Image_status.size(); i++) {
                                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                                        if (!select_Image_status.get(i).get(j)) {
                                            nSelPage = i;
                                            selImageNo = j;
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    if (bFound) {
                                        break;
                                    }
                                }

                                int max_w = MinWidHet.get(nSelPage).get(selImageNo).MinWidth;
                                int max_h = MinWidHet.get(nSelPage).get(selImageNo).MinHeight;

                                //알럿 다이얼로그 띄우기
                                PhotoCheckDlg dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);

                                if (selectedId.Type == 0) {
                                    dlg.mFromSNS = false;
                                } else {
                                    dlg.mFromSNS = true;
                                }

                                //권장 가로세로 픽셀 길이, 가지고온 가로세로 픽셀 길이
                                dlg.recommand_width = max_w;        //적정 길이
                                dlg.recommand_height = max_h;       //적정 길이
                                dlg.photo_width = width;            //사진 너비
                                dlg.photo_height = height;          //사진 길이

                                // Copied into final locals so the dismiss listener can use them
                                // after this method has returned.
                                GalleryContents.GalleryFile finalFile = file;
                                SNSContents.SNSImageFile finalFile1 = file1;
                                final int finalNSelPage = nSelPage;
                                final int finalSelImageNo = selImageNo;
                                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;

                                        if (dlg.mIsDirty) {
                                            //확인
                                            if (selectedId.Type == 0) {
                                                finalFile.m_bSelected = true;
                                            } else {
                                                finalFile1.m_bSelected = true;
                                            }

                                            // A confirmed dialog puts the photo into the frame
                                            // found above and marks it IsLow. The header, grid and
                                            // preview are then refreshed as on a normal selection.
                                            selectedId.PageNo = finalNSelPage;
                                            selectedId.ImageNo = finalSelImageNo;
                                            selectedId.IsLow = true;

                                            PhotoImageContents.selectedThumbIds.add(selectedId);
                                            select_Image_status.get(finalNSelPage).set(finalSelImageNo, true);

                                            boolean bAllSelect = false;
                                            for (int j = 0; j < select_Image_status.get(finalNSelPage).size(); j++) {
                                                if (!select_Image_status.get(finalNSelPage).get(j)) {
                                                    bAllSelect = true;
                                                    break;
                                                }
                                            }

                                            if (bAllSelect) {
                                                m_nSelPage = finalNSelPage;
                                            } else {
                                                m_nSelPage = finalNSelPage + 1;
                                            }

                                            // Re-evaluates the tapped row's header, so the
                                            // header's check icon turns on once its last photo has
                                            // been chosen.
                                            checkAllSelected(data.get(position).headerIndex);
                                            showGridView();

                                            if (UpDownStatus) {
                                                setChangeGallery(m_nSelPage);
                                                setGalleryAdapter();
                                            } else {
                                                showSelInfo();
                                            }
                                        }
                                    }
                                });

                                //png 파일이면 다른 파일을 선택해주세요 알럿창 띄우기
                                if (!strExtention.toLowerCase().equals("jpg") && !strExtention.toLowerCase().equals("jpeg") && !strExtention.toLowerCase().equals("png")
                                    && !strExtention.toLowerCase().equals("heic") && !strExtention.toLowerCase().equals("heif")) {
                                    // Checks run in this order: an unsupported extension (reason
                                    // tag "PNG"), then a side over 13000 px ("HIGH"), then more
                                    // than 30 MiB ("SIZE"), then below the frame minimum ("LOW").
                                    // Only the first failing reason is shown.
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("PNG");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }

                                //가로,세로 둘중에 하나라도 13000px을 넘으면 알럿창띄우기
                                if (width > 13000 || height > 13000) {
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("HIGH");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }

                                //용량이 초과 될때
                                if (lSize > ((long) 30 * 1024 * 1024)) {
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("SIZE");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }

                                //권장픽셀로 작으면 알럿창 띄우기
                                if (width < max_w || height < max_h) {
                                    dlg.mSelThumsArray.add(strFullPath);
                                    dlg.mSelReasons.add("LOW");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }

                                //사진크기 (권장사진 크기) -> 체크 여부는 상관 x
                                if (selectedId.Type == 0) {
                                    // The photo passed every check, so it is selected directly
                                    // with IsLow false and no dialog.
                                    file.m_bSelected = true;
                                } else {
                                    file1.m_bSelected = true;
                                }

                                selectedId.PageNo = nSelPage;
                                selectedId.ImageNo = selImageNo;
                                selectedId.IsLow = false;

                                PhotoImageContents.selectedThumbIds.add(selectedId);
                                select_Image_status.get(nSelPage).set(selImageNo, true);

                                // 페이지가 다 채워지면 다음 페이지로
                                boolean bAllSelect = false;
                                for (int j = 0; j < select_Image_status.get(nSelPage).size(); j++) {
                                    if (!select_Image_status.get(nSelPage).get(j)) {
                                        bAllSelect = true;
                                        break;
                                    }
                                }

                                if (bAllSelect) {
                                    m_nSelPage = nSelPage;
                                } else {
                                    m_nSelPage = nSelPage + 1;
                                }

                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();

                                //선택후 화살표 상태 체크
                                if (UpDownStatus) {
                                    setChangeGallery(m_nSelPage);
                                    setGalleryAdapter();
                                } else {
                                    showSelInfo();
                                }
                                //한장 이미 선택된 사진
                            } else {
                                // Already selected: the stored entry is removed from the
                                // selection, its frame flag is cleared, and the preview jumps to
                                // the spread that now has a free frame.
                                PhotoImageContents.SelThumb old = PhotoImageContents.selectedThumbIds.get(selNo);
                                if (old.Type == 0) {
                                    file.m_bSelected = false;
                                } else {
                                    file1.m_bSelected = false;
                                }

                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, old);
                                select_Image_status.get(old.PageNo).set(old.ImageNo, false);

                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
                                if (UpDownStatus) {
                                    setChangeGallery(old.PageNo);
                                    setGalleryAdapter();
                                } else {
                                    showSelInfo();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    int nPosition = mAdapter.getItemViewType(position);
                    switch (nPosition) {
                        case 2:
                            PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(position);
                            // A header click sets this flag, and the next long press on a photo
                            // row consumes it instead of opening the zoom viewer.
                            if (isHeaderClicked) {
                                isHeaderClicked = false;
                            } else {
                                int fileIdx = pinnedHeaderEntity.getData();

                                PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                                // For device photos, the size is measured first if it is still
                                // unknown.
                                if (m_nFromSNS == 0) {
                                    GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(fileIdx);
                                    selectedId.ThumbIds = file.m_lThumbnailId;

                                    if (selectedId.Type == 0 && (file.m_nWidth == 0 || file.m_nHeight == 0)) {
                                        file.setImageSizeFromFile();
                                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                    }
                                }

                                // The zoom viewer receives the source, the needed count, the
                                // listed file indices, the slot table, the minimum sizes and the
                                // pressed file's index. It returns the slot table as
                                // "SelectStatus", which onActivityResult uses.
                                Intent intent = new Intent(DicaBookSelectImageActivity.this, ImageZoomViewerActivity.class);
                                intent.putExtra("FromSNS", m_nFromSNS);
                                intent.putExtra("IMG_COUNT", IMG_COUNT);
                                intent.putExtra("ImageList", m_arrFileIndexs);
                                intent.putExtra("SelectStatus", select_Image_status);
                                intent.putExtra("MinWidHet", MinWidHet);
                                intent.putExtra("Sel", fileIdx);
                                startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                            }

                            break;
                    }
                }
            });

            // 헤더 클릭시 Listener 추가
            OnHeaderClickListener onHeaderClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View header, int section, int headerPosition) {
                    // The pinned copy of a header is drawn by the decoration, so its clicks arrive
                    // here rather than through the item touch listener; both routes end in
                    // clickHeader.
                    isHeaderClicked = true;
                    clickHeader(headerPosition);
                }

                @Override
                public void onHeaderLongClick(View header, int section, int headerPosition) {
                }
            };
            // Builder(1) pins rows of item type 1 (the date headers), with dividers turned off,
            // and the header click callback is attached to it.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1).setDividerId(R.drawable.divider).enableDivider(false).setHeaderClickListener(onHeaderClickListener).create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // 새로고침
            mAdapter.notifyDataSetChanged();
        }

        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list is at its bottom. More photos are
                // requested only in Instagram mode and only when more than 23 rows are listed.
                if (!recyclerView.canScrollVertically(1) && m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
                    SharedPreferences preferences = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                    // The session is read again from preferences on every request, so it follows a
                    // re-login.
                    m_InstagramSession = preferences.getString("account_instagram_session", "");
                    readMoreInstagramImages(m_arrFileIndexs.size());
                }
            }
        });
        }
    }


    // sns image count limit
    int limitCnt = 96;
    Boolean loadingFlag = false;

    /**
     * Raises the target to the current row count plus 100, for example 24 rows gives a target of
     * 124 (it starts at 96). A download starts unless one is already running; loadingFlag is
     * cleared only after a successful rebuild.
     */
    private void readMoreInstagramImages(int imageCount) {
        limitCnt = imageCount + 100;
        if (!loadingFlag) {
            new InstagramDownloadTask().execute();
        }
    }

    /**
     * The session string handed to every InstagramRequest; it is read from preferences before each
     * request to load more.
     */
    String m_InstagramSession = "";
    /**
     * Six parallel lists that each get exactly one entry per image taken, so index i describes one
     * image in every list. They live beyond a single run, and onPostExecute rebuilds the whole
     * Instagram file list from them.
     */
    ArrayList<String> idList = new ArrayList<String>();
    ArrayList<String> photoList = new ArrayList<String>();
    ArrayList<String> photothumb_List = new ArrayList<String>();
    ArrayList<String> photoDateList = new ArrayList<String>();
    ArrayList<Integer> heightList = new ArrayList<Integer>();
    ArrayList<Integer> widthList = new ArrayList<Integer>();
    /**
     * Reads the account's media count, then pages through its media, collecting single images and
     * the image children of albums until limitCnt is reached, the media count is reached or no
     * further page exists. It then rebuilds the Instagram file list and the grid on the main
     * thread.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            // Raised before the work starts, so scrolling to the bottom again while this runs does
            // not start a second task.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(DicaBookSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Long doInBackground(URL... params) {
            try {
                // postCount bounds the paging loop. If the /me response is empty it stays 0, and
                // the loop ends after its first pass.
                int postCount = 0;
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                InstagramRequest req = new InstagramRequest(m_InstagramSession);
                String response = "";
                // get Account Info
                params2.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                response = req.createRequest("GET", "/me", params2);

                if (!response.equals("")) {
                    JSONObject originJsonObject = (JSONObject) new JSONTokener(response).nextValue();

                    String id = "";
                    if (originJsonObject.has("id"))
                        id = originJsonObject.getString("id");
                    if (originJsonObject.has("media_count"))
                        postCount = originJsonObject.getInt("media_count");
                }

                params2.clear();

                // Asks for up to 100 media per page, together with the children of albums, so
                // album images need no extra request.
                params2.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params2.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

                response = "";
                req = new InstagramRequest(m_InstagramSession);
                response = req.createRequest("GET", "/me/media", params2);
                response = response.replace("\n", "");
                response = response.replace("\r", "");

                boolean isContinueRequest = false;
                // Each pass parses the page held in response. If a "next" link exists, that page
                // is fetched into response before this page's data is read; the parsed object is
                // already held, so nothing is lost. The loop continues while fewer than limitCnt
                // images and fewer than postCount are held and a next link existed.
                do {
                    if (!response.equals("")) {
                        isContinueRequest = false;
                        response = response.replace("\n", "");
                        response = response.replace("\r", "");
                        JSONObject originJsonObject = null;
                        JSONArray dataJsonArray = null;
                        JSONObject paging = null;
                        // A page that does not parse sets instagramStatus to false. With no
                        // object, nothing is added and isContinueRequest stays false, so the loop
                        // ends.
                        try {
                            originJsonObject = (JSONObject) new JSONTokener(response).nextValue();
                        } catch (Exception e) {
                            instagramStatus = false;
                        }

                        if (originJsonObject != null)
                            paging = originJsonObject.getJSONObject("paging");
                        if (paging != null) {
                            if (paging.has("next")) {
                                isContinueRequest = true;
                                String sUrl = paging.getString("next");
                                response = Utils.getHttp(DicaBookSelectImageActivity.this, sUrl);
                            }
                        }
                        int nLen = 0;
                        if (originJsonObject != null) {
                            dataJsonArray = originJsonObject.getJSONArray("data");
                            nLen = dataJsonArray.length();
                        }

                        // Both the outer and the inner loop stop taking images once photoList
                        // reaches limitCnt, so a run never goes past its target.
                        if (photoList.size() < limitCnt) {
                            if (dataJsonArray != null) {
                                for (int i = 0; i < nLen && photoList.size() < limitCnt; i++) {

                                    // A known id or URL is skipped. Because the lists survive
                                    // between runs, items taken by an earlier run are passed over
                                    // this way and the rest of the page is still read.
                                    String sId = dataJsonArray.getJSONObject(i).getString("id");
                                    if (idList.contains(sId))
                                        continue;
                                    JSONObject obj = dataJsonArray.getJSONObject(i);
                                    if (obj.getString("media_type").equals("IMAGE")) {
                                        String sURL = obj.getString("media_url");
                                        if (photoList.contains(sURL))
                                            continue;
                                        photoList.add(sURL);

                                        // Only the image's header is read, to learn its width and
                                        // height.
                                        int[] imageSize = readImageSize(sURL);
                                        int sWidth = imageSize[0];
                                        widthList.add(sWidth);
                                        int sHeight = imageSize[1];
                                        heightList.add(sHeight);

                                        photothumb_List.add(sURL);

                                        String takenDate = obj.getString("timestamp");
                                        SimpleDateFormat orgDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                        Date d = orgDate.parse(takenDate);
                                        SimpleDateFormat resultDate = new SimpleDateFormat("yyyy.MM.dd");
                                        String sDate = resultDate.format(d);
                                        photoDateList.add(sDate);
                                        sId = obj.getString("id");
                                        idList.add(sId);
                                    } else if (obj.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                        String takenDate = obj.getString("timestamp");
                                        SimpleDateFormat orgDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                        Date d = orgDate.parse(takenDate);
                                        SimpleDateFormat resultDate = new SimpleDateFormat("yyyy.MM.dd");
                                        String sDate = resultDate.format(d);
                                        sId = obj.getString("id");

                                        if (obj.has("children")) {
                                            JSONArray arr = obj.getJSONObject("children").getJSONArray("data");

                                            for (int j = 0; j < arr.length() && photoList.size() < limitCnt; j++) {
                                                JSONObject obj2 = arr.getJSONObject(j);
                                                String objId = obj2.getString("id");

                                                if (obj2.getString("media_type").equals("IMAGE")) {
                                                    String sURL = obj2.getString("media_url");
                                                    if (photoList.contains(sURL))
                                                        continue;
                                                    photoList.add(sURL);

                                                    int[] imageSize = readImageSize(sURL);
                                                    int sWidth = imageSize[0];
                                                    widthList.add(sWidth);
                                                    int sHeight = imageSize[1];
                                                    heightList.add(sHeight);
                                                    photothumb_List.add(sURL);
                                                    photoDateList.add(sDate);

                                                    idList.add(sId + "_" + j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        isContinueRequest = false;
                    }
                } while (photoList.size() < limitCnt && photoList.size() < postCount && isContinueRequest);
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return 0L;
        }

        // Post Job
        @Override
        protected void onPostExecute(Long result) {
            try
            {
                if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }
                // A failed run tells the user the login has a problem and closes this screen.
                if (!instagramStatus) {
                    Toast.makeText(DicaBookSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                    // The Instagram list is rebuilt from the six lists, and each file's
                    // m_lThumbnailId is its index. That is why an Instagram SelThumb's ThumbIds is
                    // used directly as a list index elsewhere.
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                    for (int i = 0; i < photoList.size(); i++) {
                        Log.d("Instagram", "URL:" + photoList.get(i));

                        SNSContents.SNSImageFile file = new SNSContents.SNSImageFile();
                        file.m_lThumbnailId = i;
                        file.m_sId = idList.get(i);
                        file.m_strOriginalUrl = photoList.get(i);
                        file.m_strMediumUrl = photothumb_List.get(i);
                        file.m_strSmallUrl = photothumb_List.get(i);
                        // The local file name comes from the URL: the query string is cut off, the
                        // first seven characters are dropped and slashes become underscores.
                        // DownloadThumbnail, onNext and the preview all build local paths from
                        // this name.
                        file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] tmp;
                        tmp = file.m_strOriginalUrl.split("\\?");
                        // The extension is the text after the last dot of the part before "?". If
                        // there is no dot, lastIndexOf gives -1 and the whole part becomes the
                        // extension, which then fails the supported-type checks.
                        file.m_strFileExtension = tmp[0].substring(tmp[0].lastIndexOf(".") + 1);
                        file.m_nWidth = widthList.get(i);
                        file.m_nHeight = heightList.get(i);
                        file.m_strTakenDate = photoDateList.get(i);

                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);
                    }

                    m_arrFileIndexs.clear();
                    // The indices are rebuilt from m_nFromSNS's list, which is Instagram here,
                    // because the scroll trigger fires only in Instagram mode.
                    for (int j = 0; j < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); j++) {
                        m_arrFileIndexs.add(j);
                    }

                    //전체 사진 보여주기
                    makeImageData(0);

                    loadingFlag = false;
                }
            } catch(Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            // Cancel job
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();
    /**
     * Rebuilds the grid rows from m_arrFileIndexs. Device photos are sorted by sortType and
     * grouped under one header per distinct date string; online photos become plain rows with no
     * headers. Each header's all-selected state is set as soon as its group is complete, then the
     * grid and the preview or strip are refreshed.
     */
    private void makeImageData(int sortType) {
        data.clear();

        if (m_nFromSNS == 0) {
            GalleryContents.GalleryFile galFile = null;
            String strCurDate = "-1";
            String strDate = "";
            PinnedHeaderEntity header = null;
            int nLastYear = 0;  //년월 비교
            int nCurIndex = -1;
            if (sortType == 0) {    //날짜 내림차
                // Types 0 and 1 order by m_lCreateDate with its own compareTo, newest or oldest
                // first. Types 2 and 3 order by the m_strCreateDate strings, which compare
                // character by character.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile tagFile = GalleryContents.galleryFiles.elementAt(o2);
                        GalleryContents.GalleryFile orgFile = GalleryContents.galleryFiles.elementAt(o1);
                        return tagFile.m_lCreateDate.compareTo(orgFile.m_lCreateDate);
                    }
                });
            } else if (sortType == 1) {     //날짜 오름차
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile orgFile = GalleryContents.galleryFiles.elementAt(o1);
                        GalleryContents.GalleryFile tagFile = GalleryContents.galleryFiles.elementAt(o2);
                        return orgFile.m_lCreateDate.compareTo(tagFile.m_lCreateDate);
                    }
                });
            } else if (sortType == 2) {     //찍은 날짜 내림차
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile tagFile = GalleryContents.galleryFiles.elementAt(o2);
                        GalleryContents.GalleryFile orgFile = GalleryContents.galleryFiles.elementAt(o1);
                        return tagFile.m_strCreateDate.compareTo(orgFile.m_strCreateDate);
                    }
                });
            } else {     //찍은 날짜 오름차
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile orgFile = GalleryContents.galleryFiles.elementAt(o1);
                        GalleryContents.GalleryFile tagFile = GalleryContents.galleryFiles.elementAt(o2);
                        return orgFile.m_strCreateDate.compareTo(tagFile.m_strCreateDate);
                    }
                });
            }

            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                galFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                // A new header starts whenever the date string differs from the previous row's, so
                // equal dates form one group only when the sort has placed them next to each
                // other.
                if (!strCurDate.equals(galFile.m_strCreateDate)) {
                    strCurDate = galFile.m_strCreateDate;
                    strDate = "촬영일 없음";
                    // An empty date or "1970.1.1" keeps the fallback label. Otherwise the date is
                    // split on "." and, if that gives fewer than three parts, on "-", and the
                    // first three parts are read as year, month and day.
                    if ((!strCurDate.equals("")) && (!strCurDate.equals("1970.1.1"))) {
                        String[] arrDt = strCurDate.split("\\.");
                        if (arrDt.length < 3) {
                            arrDt = strCurDate.split("-");
                        }

                        if (arrDt.length >= 3) {
                            int y = Integer.valueOf(arrDt[0]);
                            int m = Integer.valueOf(arrDt[1]);
                            int d = Integer.valueOf(arrDt[2]);

                            String sDate = GlobalFunction.DayofDate(y, m, d) + "요일";

                            // The year is printed only when it differs from the previous dated
                            // header's year. nLastYear starts at 0, so the first dated header
                            // always shows its year.
                            if (nLastYear == y) {
                                strDate = String.format("%d월 %d일 %s", m, d, sDate);
                            } else {
                                strDate = String.format("%d년 %d월 %d일 %s", y, m, d, sDate);
                            }

                            nLastYear = y;
                        }
                    }

                    // A date equal to today's or yesterday's string replaces the label with the
                    // today or yesterday wording.
                    if (galFile.m_strCreateDate.equals(GlobalFunction.getTodayStr())) {
                        strDate = "오늘";
                    } else if (galFile.m_strCreateDate.equals(GlobalFunction.getYesterdayStr())) {
                        strDate = "어제";
                    }

                    //선택된 상태를 알기위해서 (fill 과 stroke)
                    // 처음 시작할때는 다음 헤더 클릭시 check all select 갱신해주지 않도록
                    if (nCurIndex != -1) {
                        // The previous header's group is complete at this point, so its
                        // all-selected state can now be set; nCurIndex is -1 only before the first
                        // header.
                        checkAllSelected(nCurIndex);
                    }

                    header = new PinnedHeaderEntity<Integer>(0, 1, strDate);
                    data.add(header);
                    nCurIndex = data.size() - 1;
                }
                // Each photo row stores its file index, type 2, the group label and the position
                // of its header.
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, strDate, nCurIndex));
                // Stores the row's position on the file, so the strip's remove button can find the
                // file's header without searching the rows.
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size()-1;
                if (strDate != null) {
                    header.dataList.add(data.size() - 1);
                }
            }
            // The last group never meets a following header, so its state is set here after the
            // loop.
            if (nCurIndex != -1) {
                checkAllSelected(nCurIndex);
            }
        } else {
            // Online sources get no date headers, so nothing can be selected by date for them.
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));
            }
        }

        showGridView();

        //일단 활성화 상태로 해놓음
        if (UpDownStatus) {
            layoutPreview.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
            btnUpDownPreview.setVisibility(View.VISIBLE);
            setGalleryAdapter();
        } else {
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
            btnUpDownPreview.setVisibility(View.VISIBLE);
            showSelInfo();
        }
    }

    /**
     * Fills layoutList with an all-photos row (tag -1) followed by one row per gallery folder (tag
     * = folder id). Clicking a row or its thumbnail filters m_arrFileIndexs to that folder and
     * rebuilds the grid. While building, it clicks the row that matches the current choice.
     */
    private void GalleryList() {

        layoutList.removeAllViews();
        final int nGalleryCnt = GalleryContents.galleryDirs.size();
        final LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < nGalleryCnt + 1; i++) {
            final View view = inflater.inflate(R.layout.selgallery_item, null);
            int nDir = -1;
            if (i == 0) {
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");
                // The all-photos row borrows the main thumbnail of the first folder. Load failures
                // are ignored and out-of-memory errors are only printed.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir galDir = GalleryContents.galleryDirs.elementAt(0);

                    try {
                        String str = "file://" + GalleryContents.getGalleryFileByThumbId(galDir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(str, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GalleryContents.GalleryDir galDir = GalleryContents.galleryDirs.elementAt(i - 1);
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText(galDir.m_strName);
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(galDir.m_nFileCnt + "장");

                try {
                    String str = "file://" + GalleryContents.getGalleryFileByThumbId(galDir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(str, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                nDir = galDir.m_nId;
            }
            view.setTag(nDir);

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);

                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);  // 화살표 모양 바꿔주기

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // An id that no longer matches a folder returns before anything changes, so
                    // the previous grid stays as it is.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null) return;
                        m_nSelCntInCurFolder = 0;

                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();
                    // With a negative id every file is listed; otherwise only files whose m_nDirId
                    // equals the chosen folder are listed, in gallery order until makeImageData
                    // sorts them.
                    for (int i = 0; i < nFileCnt; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (file.m_nDirId == m_nSelectedDirId) {
                                m_arrFileIndexs.add(i);
                            }
                        }
                    }

                    isFolder = false;
                    // Choosing a folder always switches the source back to device photos and
                    // scrolls to the top before rebuilding with the current sort.
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            view.findViewById(R.id.imgGalleryPhoto).setTag(nDir);
            // The thumbnail gets the same tag and the same handling as its row, so a tap on either
            // one picks the folder.
            view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);

                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기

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

                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nFileCnt; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (file.m_nDirId == m_nSelectedDirId) {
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

            // Row 0 (all photos) is clicked on the first build or whenever no folder is chosen,
            // and that click stores -1. A folder row is clicked only if its id equals the stored
            // choice, so a rebuild from onResume restores the folder that was open before.
            if ((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if (nDir == m_nSelectedDirId) {
                    view.callOnClick();
                }
            } else {
                view.callOnClick();
                isFirst = false;
            }
            // The last row hides its splitter line.
            if (i == nGalleryCnt)
                view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);

            layoutList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Clamps sel to the last spread, for example 11 becomes 10 when m_nCount is 11, then moves the
     * preview there. Spread 0 is titled as the back and front cover, and spread s is titled with
     * pages 2s-1 and 2s, so spread 3 shows 5P and 6P.
     */
    private void setChangeGallery(int sel) {
        if (mGallery == null) return;

        if (sel > m_nCount - 1) sel = m_nCount - 1;
        m_nSelPage = sel;

        mGallery.setSelection(sel);
        if (sel == 0) {
            txtLeftPageTitle.setText("커버 뒤");
            txtRightPageTitle.setText("커버 앞");
        } else {
            txtLeftPageTitle.setText((sel * 2 - 1) + "P");
            txtRightPageTitle.setText((sel * 2) + "P");
        }
    }

    /**
     * The preview adapter is built on demand in getView from the current selection, so notifying
     * it is enough to redraw every spread.
     */
    private void setGalleryAdapter() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new DicaBookPreviewPageAdapter(this, mCurDicaBook);
            mGallery.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle: {
                // When the picker is already open, closing it returns to the current source by
                // rebuilding the folder list or by re-running that online button's handler.
                if (isFolder) {
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE) {
                        GalleryList();
                    } else if (m_nFromSNS == SNS_KAKAO) {
                        onClick(findViewById(R.id.btnSNSKakao));
                    } else if(m_nFromSNS == SNS_GOOGLE) {
                        onClick(findViewById(R.id.btnSNSGoogle));
                    } else if(m_nFromSNS == SNS_FACEBOOK) {
                        onClick(findViewById(R.id.btnSNSFacebook));
                    } else if (m_nFromSNS == SNS_INSTAGRAM) {
                        onClick(findViewById(R.id.btnSNSInstagram));
                    }
                } else {
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    txtDetailTitle.setText("모든 사진");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up); // 화살표 모양 바꿔주기
                    btnUpDownPreview.setVisibility(View.GONE); // 화살표 감추기
                    layoutPreview.setVisibility(View.GONE); // 선택화면 감추기
                    layoutImage.setVisibility(View.GONE); // 사진 감추기
                    layoutSNSBottom.setVisibility(View.VISIBLE); // sns 버튼 보여주기

                    isFolder = true;
                }
                break;
            }

            case R.id.btnSNSKakao: {
                isFolder = false;
                // A non-zero Image_count means this source's list is already loaded, so its photos
                // are listed at once. Otherwise the login activity starts, and onActivityResult
                // does the same switch on RESULT_OK.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count != 0) {
                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                } else {
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
                    // Passing 0 and 0 turns off the transition animation, as on every other screen
                    // change here.
                    overridePendingTransition(0, 0);
                }
                break;
            }

            case R.id.btnSNSGoogle: {
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count != 0) {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                } else {
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                }
                break;
            }

            case R.id.btnSNSFacebook: {
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count != 0) {
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                } else {
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                }
                break;
            }

            case R.id.btnSNSInstagram: {
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count != 0) {
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                } else {
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                }

                break;
            }

            case R.id.btnGoPrevPage: {
                // The arrows only step inside 0 to m_nCount - 1; setChangeGallery moves the
                // preview.
                if (0 < m_nSelPage) {
                    --m_nSelPage;
                    setChangeGallery(m_nSelPage);
                }
                break;
            }

            case R.id.btnGoNextPage: {
                if (m_nSelPage < (m_nCount - 1)) {
                    ++m_nSelPage;
                    setChangeGallery(m_nSelPage);
                }
                break;
            }

            case R.id.btnAllSelect: {
                // Pre-scan of the current source: already selected photos are skipped, and photos
                // with an unsupported extension, a side over 13000 px or more than 30 MiB are
                // listed in one dialog. The actual selection is then done by onSelect(0), which
                // skips the same photos on its own.
                if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    break;
                }
                if (m_nFromSNS != SNS_PHONE) {
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                } else {
                    if (m_nSelectedDirId < 0) { //전체 이미지
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    } else {
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                    }
                }
                GalleryContents.GalleryFile file = null;
                SNSContents.SNSImageFile SNSFile = null;

                //알럿 다이얼로그 띄우기
                PhotoCheckDlg dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);

                for (int i = 0; i < nFileCntInDir; i++) {
                    PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
                    String strPath = "";
                    String strExtention = "";
                    String strPhotoDate = "";
                    int width = 0;
                    int height = 0;
                    long lSize = 0;

                    if (m_nFromSNS == SNS_PHONE) {
                        file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));

                        thumbID.ThumbIds = file.m_lThumbnailId;
                        thumbID.Type = 0;

                        width = file.m_nWidth;
                        height = file.m_nHeight;
                        strPath = file.m_strFullPath;
                        strExtention = file.m_strFileExtension;
                        strPhotoDate = file.m_strPhotoDate;
                        lSize = file.m_lSize;
                    } else {
                        SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);

                        thumbID.ThumbIds = SNSFile.m_lThumbnailId;
                        thumbID.Type = m_nFromSNS;

                        width = SNSFile.m_nWidth;
                        height = SNSFile.m_nHeight;
                        strExtention = SNSFile.m_strFileExtension;
                        strPhotoDate = SNSFile.m_strTakenDate;

                        strPath = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] + SNSFile.m_strName;

                        // For online sources, the scan also starts a background download of each
                        // listed photo's small image to its local path plus "_.jpg".
                        DownloadThumbnail task = new DownloadThumbnail(SNSFile.m_strSmallUrl, strPath + "_.jpg");
                        task.execute();
                        lSize = 30 * 1024 * 1024;
                    }

                    if (thumbID.Type == 0) {
                        dlg.mFromSNS = false;
                    } else {
                        dlg.mFromSNS = true;
                    }

                    if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbID)) {
                        // 이미 선택한 사진이면 건너뜀
                        continue;
                    }

                    //사진확장자 (png)
                    if (!strExtention.toLowerCase().equals("jpg") && !strExtention.toLowerCase().equals("jpeg") && !strExtention.toLowerCase().equals("png")
                        && !strExtention.toLowerCase().equals("heic") && !strExtention.toLowerCase().equals("heif")) {
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("PNG");
                        continue;
                    } else if (width > 13000 || height > 13000) {     //사진 픽셀 (13000)
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("HIGH");
                        continue;
                    } else if (lSize > ((long)30 * 1024 * 1024)) {          //사진 용량
                        //용량이 초과 될때
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("SIZE");
                        continue;
                    }
                }
                if (dlg.mSelThumsArray.size() > 0) {
                    dlg.show();
                }
                // Starts the select-all walk from the first listed file whether or not the dialog
                // was shown.
                onSelect(0);
                break;
            }
            case R.id.btnAllRemoveSelected: {
                for (PhotoImageContents.SelThumb ids : PhotoImageContents.selectedThumbIds) {
                    if (ids.Type == 0) {
                        GalleryContents.getGalleryFileByThumbId(ids.ThumbIds).m_bSelected = false;
                    } else {    // SNS
                        // Online selections are cleared through their ThumbIds used as a list
                        // index, which matches how the file lists are numbered.
                        PhotoImageContents.SNS.elementAt(ids.Type).SNSFiles.elementAt(ids.ThumbIds.intValue()).m_bSelected = false;
                    }
                }

                for (int i = 0; i < select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        select_Image_status.get(i).set(j, false);
                    }
                }

                // Every header loses its all-selected mark, because no photo is chosen any more.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isAllSelect()) {
                        data.get(i).setAllSelect(false);
                    }
                }

                // Also clears the choices remembered from earlier dialogs, so the next select-all
                // asks again.
                ALL_Apply = false;
                Allow = false;

                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
                break;
            }

            case R.id.btnUpDownPreview: {
                // Swaps between the spread preview and the bottom strip of chosen photos, and
                // refreshes whichever one becomes visible.
                if (UpDownStatus) {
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
                    setGalleryAdapter();
                }
                break;
            }

            case R.id.txtSortType: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("정렬방식선택");
                builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // Only device listings are reordered; online listings ignore sortType in
                        // makeImageData.
                        m_nSortType = pos;
                        makeImageData(m_nSortType);
                    }
                });
                builder.create().show();
                break;
            }

            case R.id.btnNext: {
                // An incomplete book needs confirmation. Only on this path is the saved set
                // deleted after moving on; a full book moves on directly.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    Confirm2Dlg dlg = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예", "아니오");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                            if (dlg.mIsDirty) {
                                onNext();
                                deleteSelectedPhotos();
                            }
                        }
                    });
                    dlg.show();

                    return;
                }

                onNext();

                break;
            }

            case R.id.btnBack: {
                onBackPressed();
                break;
            }
        }
    }

    /**
     * Shows the chosen count against IMG_COUNT and refreshes the strip of chosen photos. The
     * strip's adapter and its remove listener are created once. The strip scrolls to its end 300
     * ms later, after the list has been laid out.
     */
    private void showSelInfo() {

        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);

        if (findViewById(R.id.txtSelInfo) != null && PhotoImageContents.selectedThumbIds != null) {
            ((TextView) findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size()
                + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

            if (mSelectedPhotoAdapter == null) {
                // The remove button's tag is the SelThumb. Removing frees its slot and, for phone
                // photos, refreshes the header found through m_nGridPosition while the grid still
                // shows the photo there.
                View.OnClickListener removeLsn = new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoImageContents.SelThumb cv = (PhotoImageContents.SelThumb) v.getTag();
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, cv);
                        select_Image_status.get(cv.PageNo).set(cv.ImageNo, false);

                        if (cv.Type == 0) {
                            GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(cv.ThumbIds);
                            file.m_bSelected = false;
                            int nPos = file.m_nGridPosition;
                            if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                    && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == file)
                                checkAllSelected(data.get(nPos).headerIndex);
                        } else {
                            // An online entry's ThumbIds is used as its index in that source's
                            // list.
                            PhotoImageContents.SNS.elementAt(cv.Type).SNSFiles.get(cv.ThumbIds.intValue()).m_bSelected = false;
                        }
                        showGridView();
                        showSelInfo();
                    }
                };
                mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, removeLsn, options, imageLoader);
                listview.setAdapter(mSelectedPhotoAdapter);
            }

            mSelectedPhotoAdapter.notifyDataSetChanged();

            final Handler handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // Scrolls by 80 dp per chosen photo, so with 5 chosen it scrolls 400 dp
                    // converted to pixels, past the newest item.
                    listview.scrollTo(Utils.convertDipToPixels(DicaBookSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                    return true;
                }
            });
            handler.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Finishes the select-all walk in one pass, starting from no. It accepts every photo with a
     * supported extension, sides up to 13000 px and at most 30 MiB that meets the minimum of its
     * frame. Below-minimum photos are accepted too, marked IsLow, when nPage is true.
     */
    private void selAllFiles(boolean nPage) {
        int nItemCnt = 0;
        int width = -1;
        int height = -1;
        String strPhotoDate = "";
        String strFileExtenction = "";
        long lSize = 0;
        if (m_nFromSNS != SNS_PHONE) {
            nItemCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        } else {
            if (m_nSelectedDirId < 0) {
                nItemCnt = GalleryContents.galleryFiles.size();
            } else {
                nItemCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
            }
        }

        GalleryContents.GalleryFile file = null;
        SNSContents.SNSImageFile SNSFile = null;
        PhotoImageContents.SelThumb thumbID = null;

        for (int i = no; i < nItemCnt; i++) {
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                break;
            }
            thumbID = new PhotoImageContents.SelThumb();
            if (m_nFromSNS == SNS_PHONE) {
                file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }
                width = file.m_nWidth;
                height = file.m_nHeight;
                thumbID.Type = 0;
                thumbID.ThumbIds = file.m_lThumbnailId;
                strFileExtenction = file.m_strFileExtension;
                strPhotoDate = file.m_strPhotoDate;
                lSize = file.m_lSize;
            } else {
                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                width = SNSFile.m_nWidth;
                height = SNSFile.m_nHeight;
                thumbID.Type = m_nFromSNS;
                thumbID.ThumbIds = SNSFile.m_lThumbnailId;
                strFileExtenction = SNSFile.m_strFileExtension;
                strPhotoDate = SNSFile.m_strTakenDate;
                lSize = 30 * 1024 * 1024;
            }

            int nSelPage = 0;
            int selImageNo = 0;
            boolean bFound = false;
            for (int j = 0; j < select_Image_status.size(); j++) {
                for (int k = 0; k < select_Image_status.get(j).size(); k++) {
                    //선택안된부분만
                    if (!select_Image_status.get(j).get(k)) {
                        //페이지
                        selImageNo = k;
                        nSelPage = j;
                        bFound = true;
                        break;
                    }
                }
                if (bFound) {
                    break;
                }
            }

            int max_w = MinWidHet.get(nSelPage).get(selImageNo).MinWidth;
            int max_h = MinWidHet.get(nSelPage).get(selImageNo).MinHeight;

            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbID)) {
                if ((strFileExtenction.toLowerCase().equals("jpg") || strFileExtenction.toLowerCase().equals("jpeg") || strFileExtenction.toLowerCase().equals("png")
                        || strFileExtenction.toLowerCase().equals("heic") || strFileExtenction.toLowerCase().equals("heif"))
                        && width <= 13000 && height <= 13000 && lSize <= 31457280L) {
                    // nPage carries Allow, the last dialog answer: true also admits below-minimum
                    // photos, false admits only photos that meet the minimum.
                    if (nPage || (width >= max_w && height >= max_h)) {
                        if (m_nFromSNS == SNS_PHONE) {
                            file.m_bSelected = true;
                        } else {
                            SNSFile.m_bSelected = true;
                        }

                        thumbID.PageNo = nSelPage;
                        thumbID.ImageNo = selImageNo;
                        if (width < max_w || height < max_h) {
                            thumbID.IsLow = true;
                        }

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(nSelPage).set(selImageNo, true);
                        m_nSelPage = nSelPage;
                        if (UpDownStatus) {
                            setChangeGallery(nSelPage);
                        }
                    }
                }
            }

            // Refreshes the header of each examined file. getPositionOfEntity falls back to row 0
            // when the file has no row.
            PinnedHeaderEntity<Integer> headerEntity = data.get(getPositionOfEntity(i));
            checkAllSelected(headerEntity.headerIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            // The zoom viewer's slot table replaces this one; the selection list itself is not
            // touched here.
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {	// image zoom 화면

                // 갱신
                select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");

                showGridView();
                if (UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }

            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {	// kakao

                // A successful login switches the source to that account and lists all its loaded
                // photos, the same as tapping its button once the list is loaded.
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);

            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {	// google

                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);

            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {	// facebook

                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);

            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {	// instagram

                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down); // 화살표 모양 바꿔주기
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);

            }
        }
    }

    /**
     * Gathers the online photos that are not yet saved locally, so the next screen can download
     * them. It then builds the book's photo list: per spread, one entry per frame, either the
     * chosen photo's DicaBookFile or null for an empty frame. Finally it opens
     * DicaBookMakeProductActivity and closes this screen.
     */
    void onNext() {
        // 로컬에 없는 SNS 이미지의 URL과 저장 경로 수집
        ArrayList<String> urlArr = new ArrayList<String>();
        ArrayList<String> localArr = new ArrayList<String>();

        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb current = PhotoImageContents.selectedThumbIds.get(i);

            if (current.Type == 0) {
                continue;
            }

            // (int) (long) unboxes the Long ThumbIds before narrowing it to a list index.
            SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(current.Type).SNSFiles.elementAt((int) (long) current.ThumbIds);
            // Only photos missing at their local path are listed. Url_List and File_Path keep the
            // same order, so index i of each describes one download.
            if (!FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[current.Type] + file.m_strName))) {
                urlArr.add(file.m_strOriginalUrl);
                localArr.add(GlobalConst.PHOTO_FROM_SNS_DIR[current.Type] + file.m_strName);
            }
        }

        mCurDicaBook.m_lstPhotoFiles.clear();

        for (int i = 0; i < select_Image_status.size(); i++) {
            ArrayList<DicaBookFile> lst = new ArrayList<DicaBookFile>();
            lst.clear();
            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                DicaBookFile bFile = new DicaBookFile();
                // A set flag is matched to its SelThumb by PageNo and ImageNo; only the first
                // match fills the frame.
                if (select_Image_status.get(i).get(j)) {
                    for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                        PhotoImageContents.SelThumb p_thumbID = PhotoImageContents.selectedThumbIds.get(k);
                        if (p_thumbID.PageNo == i && p_thumbID.ImageNo == j) {
                            if (p_thumbID.Type == 0) {
                                //갤러리 폰에서 입력받은거
                                GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(p_thumbID.ThumbIds);

                                if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                                    file.setImageSizeFromFile();
                                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                }

                                bFile.m_nThumbId = file.m_lThumbnailId;
                                bFile.m_strFilePath = file.m_strFullPath;
                                // The rotation is read from the file's EXIF orientation. For
                                // online photos it is read from the local path, which may only be
                                // filled in by the next screen.
                                bFile.m_nRotation = Utils.GetExifOrientation(file.m_strFullPath);
                                bFile.m_Width = file.m_nWidth;
                                bFile.m_Height = file.m_nHeight;
                            } else {
                                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(p_thumbID.Type).SNSFiles.get((int) (long) p_thumbID.ThumbIds);
                                bFile.m_nThumbId = file.m_lThumbnailId;
                                bFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[p_thumbID.Type] + file.m_strName;

                                bFile.m_nRotation = Utils.GetExifOrientation(bFile.m_strFilePath);
                                bFile.m_Width = file.m_nWidth;
                                bFile.m_Height = file.m_nHeight;
                            }
                            lst.add(bFile);
                            break;
                        }
                    }
                } else {
                    lst.add(null);
                }
            }
            mCurDicaBook.m_lstPhotoFiles.add(lst);
        }

        Intent intent = new Intent(DicaBookSelectImageActivity.this, DicaBookMakeProductActivity.class);
        intent.putExtra("DicaBook", mCurDicaBook);
        intent.putExtra("Layout", mLayoutInfo);
        intent.putExtra("Url_List", urlArr);
        intent.putExtra("File_Path", localArr);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Fetches one online photo's small image to a local path unless a file is already there. While
     * it runs, taps on photo rows are blocked and an animation frame cycles in applyLayout;
     * afterwards the preview is redrawn.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {

        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String iUrl, String fPath) {
            imageUrl = iUrl;
            filePath = fPath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;

            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            }

            // The frame cycle repeats every 100 ms until onPostExecute removes its message.
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(filePath);
            if (!file.exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setGalleryAdapter();
            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            }
            mApplyingImageHandler.removeMessages(0);
            OnTouch = true;

            DicaBookSelectImageActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Select-all walk: examines the file at position nPage of m_arrFileIndexs and then calls
     * itself for the next position. Photos that are already chosen or that fail a hard limit are
     * skipped, and photos that meet their frame's minimum are chosen. A below-minimum photo stops
     * the walk and opens a dialog, and the dismiss listener continues from the next position. The
     * walk ends at nFileCntInDir or when the book is full, refreshing the grid and the preview and
     * hiding the loading view.
     */
    void onSelect(final int nPage) {
        // Only the first call (position 0) shows the loading view; later calls keep it visible.
        if (nPage == 0) {
            if (findViewById(R.id.layoutLoading) != null) {
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }
            mloadingImageHandler.sendEmptyMessage(0);
        }

        //알럿 다이얼로그 띄우기
        PhotoCheckDlg dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);

        no = nPage;
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            // A dialog answered with ALL_Select hands the rest of the walk to selAllFiles in one
            // pass, then clears ALL_Apply.
            if (ALL_Apply) {
                selAllFiles(Allow);
                showGridView();
                if (UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }

                if (findViewById(R.id.layoutLoading) != null) {
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                }
                mloadingImageHandler.removeMessages(0);
                ALL_Apply = false;
                return;
            }

            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile file1 = null;
            PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
            String strPath = "";
            String strExtention = "";
            String strPhotoDate = "";
            int width = 0;
            int height = 0;
            long lSize = 0;

            if (m_nFromSNS == SNS_PHONE) {
                file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
                thumbID.ThumbIds = file.m_lThumbnailId;
                thumbID.Type = 0;

                if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }

                width = file.m_nWidth;
                height = file.m_nHeight;
                strExtention = file.m_strFileExtension;
                strPhotoDate = file.m_strPhotoDate;
                strPath = file.m_strFullPath;
                lSize = file.m_lSize;
            } else {
                file1 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
                thumbID.ThumbIds = file1.m_lThumbnailId;
                thumbID.Type = m_nFromSNS;

                width = file1.m_nWidth;
                height = file1.m_nHeight;
                strExtention = file1.m_strFileExtension;
                strPhotoDate = file1.m_strTakenDate;
                strPath = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] + file1.m_strName;
                lSize = 30 * 1024 * 1024;
            }

            if (thumbID.Type == 0) {
                dlg.mFromSNS = false;
            } else {
                dlg.mFromSNS = true;
            }

            int nSelPage = 0;
            int selImageNo = 0;
            boolean bFound = false;
            for (int k = 0; k < select_Image_status.size(); k++) {
                for (int l = 0; l < select_Image_status.get(k).size(); l++) {
                    if (!select_Image_status.get(k).get(l)) {    //선택 안된부분
                        //페이지
                        nSelPage = k;
                        selImageNo = l;
                        bFound = true;
                        break;
                    }
                }
                if (bFound) {
                    break;
                }
            }

            final int f_nSelPage = nSelPage;
            final int f_selImageNo = selImageNo;
            int max_w = MinWidHet.get(f_nSelPage).get(f_selImageNo).MinWidth;
            int max_h = MinWidHet.get(f_nSelPage).get(f_selImageNo).MinHeight;

            // 이미 선택된 사진이면 건너뜀
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbID)) {
                checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                if (++no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                    onSelect(no);
                } else {
                    //선택후 화살표 상태 체크
                    showGridView();
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null) {
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }

                    mloadingImageHandler.removeMessages(0);
                }
                return;
            }

            //지원하지 않는 확장자이면 건너뜀
            if (!strExtention.toLowerCase().equals("jpg") && !strExtention.toLowerCase().equals("jpeg") && !strExtention.toLowerCase().equals("png")
                && !strExtention.toLowerCase().equals("heic") && !strExtention.toLowerCase().equals("heif")) {
                checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                if (++no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                    onSelect(no);
                } else {
                    //선택후 화살표 상태 체크
                    showGridView();
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null) {
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    mloadingImageHandler.removeMessages(0);
                }

                return;
            }

            //가로,세로 둘중에 하나라도 13000px을 넘으면 건너뜀
            if (width > 13000 || height > 13000) {
                checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                if (++no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                    onSelect(no);
                } else {
                    showGridView();
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null) {
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    mloadingImageHandler.removeMessages(0);
                }
                return;
            }

            //용량이 초과 될때
            if (lSize > ((long) 30 * 1024 * 1024)) {
                checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                if (++no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                    onSelect(no);
                } else {
                    showGridView();
                    //선택후 화살표 상태 체크
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null) {
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    mloadingImageHandler.removeMessages(0);
                }
                return;
            }

            // Below the frame minimum: the file is marked selected now, the dialog is filled with
            // both sizes and the target frame, and the decision waits for its dismissal.
            if (width < max_w || height < max_h) {
                if (thumbID.Type == 0) {
                    GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no)).m_bSelected = true;
                } else {
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no).m_bSelected = true;
                }

                dlg.recommand_width = max_w;        //적정 길이
                dlg.recommand_height = max_h;       //적정 길이
                dlg.photo_width = width;            //사진 너비
                dlg.photo_height = height;          //사진 길이
                dlg.pageNo = f_nSelPage;
                dlg.imageNo = f_selImageNo;
                dlg.mSelThumsArray.add(strPath);
                dlg.mSelReasons.add("LOW");
            } else {
                if (thumbID.Type == 0) {
                    file.m_bSelected = true;
                } else {
                    file1.m_bSelected = true;
                }

                thumbID.PageNo = f_nSelPage;
                thumbID.ImageNo = f_selImageNo;
                thumbID.IsLow = false;

                // A photo meeting the minimum is chosen right away, and the preview moves to its
                // spread.
                PhotoImageContents.selectedThumbIds.add(thumbID);
                select_Image_status.get(f_nSelPage).set(f_selImageNo, true);
                m_nSelPage = f_nSelPage;
                setChangeGallery(f_nSelPage);

                checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                if (++no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                    onSelect(no);
                } else {
                    showGridView();
                    //선택후 화살표 상태 체크
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null) {
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    mloadingImageHandler.removeMessages(0);
                }
                return;
            }

            if (dlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;

                dlg.show();
                GalleryContents.GalleryFile finalFile = file;
                SNSContents.SNSImageFile finalFile1 = file1;
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                        // Accepting puts the photo into the frame found before the dialog and
                        // marks it IsLow. Allow records the answer for a later one-pass finish.
                        if (dlg.mIsDirty) {
                            //확인 - 해당 이미지에 대한 권장사진보다 작을때
                            if (thumbID.Type == 0) {
                                finalFile.m_bSelected = true;
                            } else {
                                finalFile1.m_bSelected = true;
                            }

                            thumbID.PageNo = f_nSelPage;
                            thumbID.ImageNo = f_selImageNo;
                            thumbID.IsLow = true;

                            PhotoImageContents.selectedThumbIds.add(thumbID);
                            select_Image_status.get(f_nSelPage).set(f_selImageNo, true);
                            m_nSelPage = f_nSelPage;
                            Allow = true;
                        } else {
                            // On refusal the slot is left free and the file unselected.
                            select_Image_status.get(f_nSelPage).set(f_selImageNo, false);
                            if (thumbID.Type == 0) {
                                finalFile.m_bSelected = false;
                            } else {
                                finalFile1.m_bSelected = false;
                            }
                            Allow = false;
                        }

                        checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                        no++;

                        // Whether the dialog's apply-to-all choice was taken decides if the next
                        // onSelect call finishes the walk in one pass.
                        if (dlg.ALL_Select) {
                            ALL_Apply = true;
                        } else {
                            ALL_Apply = false;
                        }

                        if (no < nFileCntInDir
                                && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(no);
                        } else {
                            showGridView();
                            //선택후 화살표 상태 체크
                            if (UpDownStatus) {
                                setGalleryAdapter();
                            } else {
                                showSelInfo();
                            }

                            if (findViewById(R.id.layoutLoading) != null) {
                                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            }
                            mloadingImageHandler.removeMessages(0);
                        }
                    }
                });
            }
        } else {
            showGridView();
            //선택후 화살표 상태 체크
            if (UpDownStatus) {
                setGalleryAdapter();
            } else {
                showSelInfo();
            }

            if (findViewById(R.id.layoutLoading) != null) {
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
            mloadingImageHandler.removeMessages(0);
        }
    }

    /**
     * Each task runs selectAllPhotoOfDay on the main thread; its doInBackground does nothing. When
     * that pass stops at a below-minimum photo, a dialog asks about it, and the dismiss listener
     * records the answer, counts the photo as done and starts a new task. The chain ends when no
     * photos remain or the book is full.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        PhotoCheckDlg dlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);

            dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);
            dlg.mFromSNS = false;
            dlg.galleryFile = null;
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg _dlg = (PhotoCheckDlg) dialog;
                    if (_dlg.mIsDirty) {
                        // An accepted below-minimum photo takes the first free frame with IsLow
                        // set. In this task only device photos reach the dialog.
                        _dlg.galleryFile.m_bSelected = true;

                        int nSelPage = 0;
                        int selImageNo = 0;
                        boolean bFound = false;
                        for (int k = 0; k < select_Image_status.size(); k++) {
                            for (int l = 0; l < select_Image_status.get(k).size(); l++) {
                                //선택 안된부분
                                if (!select_Image_status.get(k).get(l)) {
                                    nSelPage = k;
                                    selImageNo = l;
                                    bFound = true;
                                    break;
                                }
                            }
                            if (bFound) {
                                break;
                            }
                        }

                        PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
                        thumbID.Type = 0;
                        thumbID.ThumbIds = _dlg.galleryFile.m_lThumbnailId;
                        thumbID.IsLow = true;

                        thumbID.PageNo = nSelPage;
                        thumbID.ImageNo = selImageNo;

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(nSelPage).set(selImageNo, true);

                        bFound = false;
                        for (int j = 0; j < select_Image_status.get(nSelPage).size(); j++) {
                            if (!select_Image_status.get(nSelPage).get(j)) {
                                bFound = true;
                                break;
                            }
                        }

                        if (bFound) {
                            m_nSelPage = nSelPage;
                        } else {
                            m_nSelPage = nSelPage + 1;
                        }

                        if (_dlg.ALL_Select) {
                            ALL_Apply = true;
                        } else {
                            ALL_Apply = false;
                        }
                    }

                    // Each answer, yes or no, uses up one photo, so the next task continues with
                    // the header's following photo.
                    m_nDayPhotoCount--;
                    SelectAllPhotoOfDayTask allPhoto = new SelectAllPhotoOfDayTask();
                    allPhoto.execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // selectAllPhotoOfDay runs here, on the main thread.
            selectAllPhotoOfDay(dlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);

            if (dlg.galleryFile != null) {
                dlg.show();
            }

            // Finishing refreshes the header's check icon through its first photo row, then
            // refreshes the grid and the preview or strip.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_Apply = false;
                PinnedHeaderEntity<Integer> headerEntity = data.get(mSelectedHeaderEntity.dataList.get(0));
                checkAllSelected(headerEntity.headerIndex);
                showGridView();
                if (UpDownStatus) {
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
            }
        }
    }

    /**
     * Walks the remaining photos of mSelectedHeaderEntity, counting m_nDayPhotoCount down. Already
     * chosen photos and photos failing a hard limit are skipped, and photos meeting the minimum
     * are chosen. Without ALL_Apply, a below-minimum photo fills _dlg and ends the pass without
     * counting down; the dialog's dismissal does that. With ALL_Apply, such photos are chosen with
     * IsLow.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg _dlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
            return;
        }

        GalleryContents.GalleryFile file = null;
        SNSContents.SNSImageFile file1 = null;
        PhotoImageContents.SelThumb thumbID = null;
        int fileIdx = 0;
        String strPath = "";
        String strExtention = "";
        String strPhotoDate = "";
        int width = 0;
        int height = 0;

        while (m_nDayPhotoCount > 0) {
            file = null;
            file1 = null;
            thumbID = new PhotoImageContents.SelThumb();
            // The position counts from the end. For example, with 5 photos under the header and a
            // count of 5 the first photo is taken, and with a count of 2 the fourth is taken, so
            // each decrement moves one photo forward.
            fileIdx = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            fileIdx = (Integer) mAdapter.getData().get(fileIdx).getData();
            thumbID.Type = m_nFromSNS;
            if (m_nFromSNS == SNS_PHONE) {
                file = GalleryContents.galleryFiles.elementAt(fileIdx);
                thumbID.ThumbIds = file.m_lThumbnailId;
            } else {
                file1 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIdx);
                thumbID.ThumbIds = file1.m_lThumbnailId;
            }

            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbID) < 0) {
                long size = 0;
                if (thumbID.Type == 0) {
                    if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                        file.setImageSizeFromFile();
                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                    }

                    width = file.m_nWidth;
                    height = file.m_nHeight;
                    strExtention = file.m_strFileExtension;
                    strPhotoDate = file.m_strPhotoDate;
                    strPath = file.m_strFullPath;
                    size = file.m_lSize;
                } else {
                    width = file1.m_nWidth;
                    height = file1.m_nHeight;
                    String strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] + file1.m_strName;
                    strExtention = file1.m_strFileExtension;
                    strPhotoDate = file1.m_strTakenDate;
                    strPath = file1.m_strOriginalUrl;
                    size = 30 * 1024 * 1024;

                    DownloadThumbnail task = new DownloadThumbnail(file1.m_strSmallUrl, strLocalPath + "_.jpg");
                    task.execute();
                }

                if (width < 0 || height < 0) {
                    strExtention = "UNKNOWN";
                }

                int nSelPage = 0;
                int selImageNo = 0;
                boolean bFound = false;
                for (int k = 0; k < select_Image_status.size(); k++) {
                    for (int l = 0; l < select_Image_status.get(k).size(); l++) {
                        //선택 안된부분
                        if (!select_Image_status.get(k).get(l)) {
                            //페이지
                            nSelPage = k;
                            selImageNo = l;
                            bFound = true;
                            break;
                        }
                    }
                    if (bFound) {
                        break;
                    }
                }

                int max_w = MinWidHet.get(nSelPage).get(selImageNo).MinWidth;
                int max_h = MinWidHet.get(nSelPage).get(selImageNo).MinHeight;

                int propWidth = width;
                int propHeight = height;

                // As in the restore path, the shorter side is compared with the frame's MinWidth
                // and the longer side with its MinHeight.
                if (width > height) {
                    propWidth = height;
                    propHeight = width;
                }

                if (ALL_Apply) {
                    //사진확장자 (png)
                    if (!strExtention.toLowerCase().equals("jpg") && !strExtention.toLowerCase().equals("jpeg") && !strExtention.toLowerCase().equals("png")
                        && !strExtention.toLowerCase().equals("heic") && !strExtention.toLowerCase().equals("heif")) {
                        m_nDayPhotoCount--;
                    } else if (propWidth > 13000 || propHeight > 13000) {       //사진 픽셀 (13000)
                        m_nDayPhotoCount--;
                    } else if (size > 31457280L) {          //사진 용량
                        m_nDayPhotoCount--;
                    } else {
                        if (thumbID.Type == 0) {
                            file.m_bSelected = true;
                        } else {
                            file1.m_bSelected = true;
                        }

                        thumbID.PageNo = nSelPage;
                        thumbID.ImageNo = selImageNo;

                        if (propWidth < max_w || propHeight < max_h) {
                            thumbID.IsLow = true;
                        }

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(nSelPage).set(selImageNo, true);

                        bFound = false;
                        for (int j = 0; j < select_Image_status.get(nSelPage).size(); j++) {
                            if (!select_Image_status.get(nSelPage).get(j)) {
                                bFound = true;
                                break;
                            }
                        }

                        if (bFound) {
                            m_nSelPage = nSelPage;
                        } else {
                            m_nSelPage = nSelPage + 1;
                        }

                        m_nDayPhotoCount--;

                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                            break;
                        }
                    }
                } else {
                    //사진확장자와 사진크기 (권장사진 크기)
                    if (!strExtention.toLowerCase().equals("jpg") && !strExtention.toLowerCase().equals("jpeg") && !strExtention.toLowerCase().equals("png")
                        && !strExtention.toLowerCase().equals("heic") && !strExtention.toLowerCase().equals("heif")) {
                        m_nDayPhotoCount--;
                    } else if (propWidth > 13000 || propHeight > 13000) {       //사진 픽셀 (13000)
                        m_nDayPhotoCount--;
                    } else if (size > 31457280L) {          //사진 용량
                        m_nDayPhotoCount--;
                    } else if (propWidth < max_w || propHeight < max_h) {
                        _dlg.galleryFile = file;
                        _dlg.photo_width = propWidth;
                        _dlg.photo_height = propHeight;
                        _dlg.mSelThumsArray.add(strPath);
                        _dlg.mSelReasons.add("LOW");
                        _dlg.recommand_width = max_w;        //적정 길이
                        _dlg.recommand_height = max_h;       //적정 길이

                        break;
                    } else {
                        if (thumbID.Type == 0) {
                            file.m_bSelected = true;
                        } else {
                            file1.m_bSelected = true;
                        }

                        thumbID.PageNo = nSelPage;
                        thumbID.ImageNo = selImageNo;

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(nSelPage).set(selImageNo, true);

                        bFound = false;
                        for (int j = 0; j < select_Image_status.get(nSelPage).size(); j++) {
                            if (!select_Image_status.get(nSelPage).get(j)) {
                                bFound = true;
                                break;
                            }
                        }

                        if (bFound) {
                            m_nSelPage = nSelPage;
                        } else {
                            m_nSelPage = nSelPage + 1;
                        }

                        m_nDayPhotoCount--;

                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                            break;
                        }
                    }
                }
            } else {
                m_nDayPhotoCount--;
            }
        }
    }

    /**
     * Finds the grid row showing the file at position no of m_arrFileIndexs by a linear scan. It
     * returns 0 when no photo row matches, which in device mode is the first header.
     */
    private int getPositionOfEntity(int no) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2 && m_arrFileIndexs.get(no).equals(data.get(i).getData())) {
                return i;
            }
        }
        return 0;
    }

    /* 선택한 페이지 내에 이미지 개별전부선택되있으면 해당 날짜 체크 */
    private void checkAllSelected(int headerPosition) {
        // The header is marked all-selected only if the loop reaches the end of its photo rows
        // without finding one that is not chosen. A header with no photo rows therefore counts as
        // all-selected.
        PinnedHeaderEntity<Integer> headerEntity = data.get(headerPosition);
        int id = 0;
        int i = 0;
        for (i = 0; i < headerEntity.dataList.size(); i++) {
            id = data.get(headerEntity.dataList.get(i)).getData();
            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
            selectedId.Type = m_nFromSNS;
            if (m_nFromSNS == SNS_PHONE) {
                selectedId.ThumbIds = GalleryContents.galleryFiles.elementAt(id).m_lThumbnailId;
            } else {
                selectedId.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(id).m_lThumbnailId;
            }
            int selNo = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
            if (selNo < 0)
                break;
        }

        if (i == headerEntity.dataList.size()) {
            headerEntity.setAllSelect(true);
        } else {
            headerEntity.setAllSelect(false);
        }
    }

    /**
     * A header that is all-selected deselects every chosen photo under it. Any other header,
     * unless the book is full, starts SelectAllPhotoOfDayTask over its photos. Headers with no
     * photo rows are ignored.
     */
    private void clickHeader(int headerPosition) {
        PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(headerPosition);
        if (entity.dataList.size() == 0) {
            return;
        }

        if (entity.isAllSelect()) {
            //전체선택지우기
            entity.setAllSelect(false);

            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile file1 = null;
            // Reads the photo rows at the positions directly after the header, which relies on
            // makeImageData placing each group right below its header.
            for (int i = 1; i <= entity.dataList.size(); i++) {
                PinnedHeaderEntity<Integer> child = mAdapter.getData().get(headerPosition + i);
                int fileIdx = child.getData();

                PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                selectedId.Type = m_nFromSNS;
                if (m_nFromSNS == SNS_PHONE) {
                    file = GalleryContents.galleryFiles.elementAt(fileIdx);
                    selectedId.ThumbIds = file.m_lThumbnailId;
                } else {
                    file1 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIdx);
                    selectedId.ThumbIds = file1.m_lThumbnailId;
                }

                //선택된 아이템이면
                int nOldSelNo = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                if (nOldSelNo >= 0) {
                    //기존에 선택된거 지우기
                    PhotoImageContents.SelThumb old = PhotoImageContents.selectedThumbIds.get(nOldSelNo);
                    if (old.Type == 0) {
                        file.m_bSelected = false;
                    } else {
                        file1.m_bSelected = false;
                    }

                    // Each removed photo frees its frame, and the preview jumps to that spread;
                    // the grid is refreshed once after the loop.
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, old);
                    select_Image_status.get(old.PageNo).set(old.ImageNo, false);
                    if (UpDownStatus) {
                        setChangeGallery(old.PageNo);
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                }
            }
            showGridView();
        } else {
            //전체선택넣기
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }

            mSelectedHeaderEntity = entity;
            m_nDayPhotoCount = entity.dataList.size();
            SelectAllPhotoOfDayTask allPhoto = new SelectAllPhotoOfDayTask();
            allPhoto.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmed cancellation returns to design selection for the same product, clears the
        // shared selection and removes the saved set.
        Confirm2Dlg dlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                if (dlg.mIsDirty) {
                    isLoading = false;
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, DicaBookDesignSelectActivity.class);
                    intent.putExtra("Product", mCurDicaBook.m_nProductType);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    PhotoImageContents.selectedThumbIds.clear();

                    deleteSelectedPhotos();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the first resume, the folder list is rebuilt only when reLoadGallery reports true;
        // the rebuild re-selects the current folder.
        if (!mFirstLoad) {
            if (reLoadGallery())
                GalleryList();
        } else {
            mFirstLoad = false;
        }
    }

    /**
     * Second startup stage: it polls every 50 ms until layoutImage has been laid out with a width.
     * It then reloads the gallery, builds the folder list (which fills the grid), stops the
     * loading handler, hides the loading view and opens the help screen.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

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

    /**
     * First startup stage: it waits in 50 ms steps until mLoadCount equals count, then hands over
     * to mGetWidHandler.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            if (mLoadCount != count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Cycles the twelve applying frames, one every 100 ms. imageIdx is increased before use and
     * wraps from 12 to 0, so the first message shows frame index 1. It stops when the view is
     * missing or when removeMessages(0) is called.
     */
    private Handler mApplyingImageHandler = new Handler() {
        int imageIdx = 0;

        public void handleMessage(Message msg) {
            if (findViewById(R.id.imgApplying) == null)
                return;

            if (++imageIdx == 12) {
                imageIdx = 0;
            }

            switch (imageIdx) {
                case 0:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_01);
                    break;
                case 1:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_02);
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_03);
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_04);
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_05);
                    break;
                case 5:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_06);
                    break;
                case 6:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_07);
                    break;
                case 7:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_08);
                    break;
                case 8:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_09);
                    break;
                case 9:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_10);
                    break;
                case 10:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_11);
                    break;
                case 11:
                    ((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_12);
                    break;
                default:
                    break;
            }
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Draws one preview image per spread. Each spread's frames are filled from the SelThumbs whose
     * PageNo matches the position, and the layout thumbnail comes from the book's design.
     */
    public class DicaBookPreviewPageAdapter extends BaseAdapter {

        private Context context;
        private int MARGIN = 0;

        DicaBookInfo mDicaBook;

        public DicaBookPreviewPageAdapter(Context c, DicaBookInfo book) {
            context = c;

            mDicaBook = book;

            // Horizontal padding of 35 dp on each side of every preview page.
            MARGIN = Utils.convertDipToPixels(context, 35);
        }

        @Override
        public int getCount() {
            return m_nCount;
        }

        @Override
        public Object getItem(int position) {
            return mPageListTemplate.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // getView builds a new ImageView and a new bitmap on every call instead of reusing
            // convertView.
            ImageView iv = new ImageView(context);

            DicaBookPageTemplate pageTemplate = mPageListTemplate.get(position);
            ArrayList<ImageFile> arrFiles = new ArrayList<ImageFile>();
            arrFiles.clear();

            ArrayList<PhotoImageContents.SelThumb> arrBookFiles = new ArrayList<PhotoImageContents.SelThumb>();
            arrBookFiles.clear();

            //페이지 초기화
            for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
                // For each frame, the first SelThumb with this spread's PageNo and this frame's
                // ImageNo fills it; frames without one get null, so the lists stay index-aligned
                // with the template's frames.
                boolean found = false;
                for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                    PhotoImageContents.SelThumb p_thumbID = PhotoImageContents.selectedThumbIds.get(j);
                    if (p_thumbID.PageNo == position && p_thumbID.ImageNo == i) {
                        arrBookFiles.add(p_thumbID);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    arrBookFiles.add(null);
                }
            }

            for (int i = 0; i < arrBookFiles.size(); i++) {
                if (arrBookFiles.get(i) == null) {
                    arrFiles.add(null);
                } else {
                    PhotoImageContents.SelThumb p_thumbID = arrBookFiles.get(i);

                    ImageFile zoomFile = new ImageFile();
                    zoomFile.mIsLow = p_thumbID.IsLow;

                    if (p_thumbID.Type == 0) {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(p_thumbID.ThumbIds);
                        zoomFile.setLocalPath(file.m_strFullPath);
                        zoomFile.m_nThumbId = file.m_lThumbnailId;
                        zoomFile.m_bSNS = false;
                        zoomFile.setInitRotationAndImageSize();
                    } else {
                        // An online entry whose index is beyond the source's current list adds
                        // nothing to arrFiles.
                        if (PhotoImageContents.SNS.elementAt(p_thumbID.Type).SNSFiles.size() <= (int) (long) p_thumbID.ThumbIds) {
                            continue;
                        }
                        SNSContents.SNSImageFile file1 = PhotoImageContents.SNS.elementAt(p_thumbID.Type).SNSFiles.elementAt((int) (long) p_thumbID.ThumbIds);
                        zoomFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[p_thumbID.Type] + file1.m_strName);
                        zoomFile.m_nThumbId = file1.m_lThumbnailId;
                        zoomFile.m_bSNS = true;
                    }
                    arrFiles.add(zoomFile);
                }
            }

            // Inner spreads cycle through eight page layouts: position 1 gives 1, 8 gives 8, 9
            // gives 1 and 10 gives 2. Position 0 gives (-1) % 8 + 1 = 0 in Java, but the cover is
            // matched by type, not by this number.
            int Page = (position - 1) % 8 + 1;
            String sLayout_xml = "";
            for (int i = 0; i < mDicaBook.m_Design.items.size(); ++i) {
                DesignInfo.ConfigItemInfo itemInfo = mDicaBook.m_Design.items.get(i);
                boolean bFound = false;
                // A cover template (type 1) takes the design's "cover" item whose size matches the
                // product code. A type 7 template takes the "page" item whose sort equals Page. If
                // neither matches, the layout string stays empty.
                if (pageTemplate.mPageType == 1 && itemInfo.type.equals("cover") && itemInfo.size.equals(GlobalFunction.getDicaBookCode(mDicaBook.m_nProductType))) {
                    sLayout_xml = mDicaBook.m_Design.items.get(i).layout_xml;
                    bFound = true;
                } else if (pageTemplate.mPageType == 7 && itemInfo.type.equals("page") && Integer.parseInt(itemInfo.sort) == Page) {
                    sLayout_xml = mDicaBook.m_Design.items.get(i).layout_xml;
                    bFound = true;
                }
                if (bFound) {
                    break;
                }
            }

            String sLayout_Thumbnail = "";
            // Looks up the layout's thumbnail by exact xml match across all layout groups; it
            // stays empty if nothing matches.
            for (int i = 0; i < mLayoutInfo.group.size(); i++) {
                boolean Found = false;
                for (int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++) {
                    if (mLayoutInfo.group.get(i).items.get(j).xml.equals(sLayout_xml)) {
                        sLayout_Thumbnail = mLayoutInfo.group.get(i).items.get(j).thumb;
                        Found = true;
                        break;
                    }
                }

                if (Found)
                    break;
            }

            Bitmap bmp = GlobalFunction.getDicaBookPreviewBitmap(context, sLayout_Thumbnail, pageTemplate, arrFiles, mDicaBook.m_nProductType, mDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose);

            // A null or recycled bitmap leaves the ImageView empty.
            if (bmp != null && !bmp.isRecycled())
                iv.setImageBitmap(bmp);

            // Set ImageView styles
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            iv.setPadding(MARGIN, 0, MARGIN, 0);

            return iv;
        }
    }
}
