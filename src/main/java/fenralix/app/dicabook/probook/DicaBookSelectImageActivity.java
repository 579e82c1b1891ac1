/*
 * Lets the user fill the image frames of a photo book, page by page, with photos picked from the
 * phone gallery or from the SNS sources held in PhotoImageContents.SNS. The static page templates
 * give each page and frame a minimum pixel size (MinWidHet) and a free/taken flag
 * (select_Image_status). Each add takes the first free frame, scanning pages in order and frames
 * within a page, and records a SelThumb with its PageNo and ImageNo in the shared
 * PhotoImageContents.selectedThumbIds. After every change the code refreshes the date-grouped grid
 * built by makeImageData, and then either the spread preview or the bottom strip, as UpDownStatus
 * chooses. Files in other formats, over 13000 px on a side or over 30 MiB are refused, and photos
 * under the frame minimum go through a PhotoCheckDlg prompt; onNext turns the frame table into the
 * book's photo groups and opens the product screen.
 */
package fenralix.app.dicabook.probook;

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
 * The buttons and the title bar all go through onClick below, which switches on the view id. Grid
 * rows and pinned headers get their own listeners in showGridView.
 */
public class DicaBookSelectImageActivity extends GalleryBaseActivity implements android.view.View.OnClickListener {

    /**
     * Shows one item per spread from DicaBookPreviewPageAdapter. Its selection listener keeps
     * m_nSelPage, the page titles and the arrow buttons in step through setChangeGallery.
     */
    private OneFlingGallery mGallery;
    TextView txtDetailTitle;
    LinearLayout layoutList, layoutLoading, layoutSNSBottom, layoutBottom,mSelPhotoList;
    RelativeLayout layoutNewLoading;
    ScrollView galleryList;
    GridView ImageGrid;
    RelativeLayout layoutSubPhone;
    RecyclerView mRecyclerView;
    DicaBookInfo mCurDicaBook;
    LayoutInfo mLayoutInfo;
    /**
     * Number of photos the book takes, read from m_nPhotoCnt. The add paths compare the size of
     * selectedThumbIds with it, and refuse a new photo or stop once it is reached.
     */
    int IMG_COUNT;

    /**
     * Source codes. Each one is an index into PhotoImageContents.SNS and the value kept in
     * m_nFromSNS and in SelThumb.Type. The code tests for 0 to mean the phone gallery, where file
     * indexes point into GalleryContents.galleryFiles instead.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request codes for startActivityForResult. onActivityResult acts on them only when the result
     * is RESULT_OK.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;


    /**
     * Current source. It decides whether a grid row's data is an index into galleryFiles (0) or
     * into the SNS file list of that source.
     */
    int m_nFromSNS = 0;
    GalleryContents.GalleryDir m_curDir;
    int m_nSelCntInCurFolder;
    /**
     * Folder whose photos the grid shows. The value -1 stands for all phone photos; it comes from
     * the tag of the first row that GalleryList builds.
     */
    int m_nSelectedDirId;
    /**
     * Number of files that btnAllSelect counted for the current source or folder. The onSelect
     * walk stops when its index reaches this count.
     */
    public int nFileCntInDir;

    /**
     * Flat row list behind the grid: each header row is followed by its data rows. A data row
     * holds an index into the current source's file list. For phone photos it also holds, in
     * headerIndex, the position of its header in this list.
     */
    private List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    /**
     * Header whose photos SelectAllPhotoOfDayTask is working through. It is read together with
     * m_nDayPhotoCount.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;

    /**
     * Index into m_lstSortType. 0 sorts phone photos newest first and 1 sorts them oldest first,
     * both by m_lCreateDate.
     */
    int m_nSortType = 0;
    String m_lstSortType[] = new String[] {
            "생성일 최신순",
            "생성일 오래된순"
    };

    /**
     * Indexes of the files shown for the current source or folder, in display order once
     * makeImageData has sorted them. The list is also handed to the zoom viewer.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
    RelativeLayout layoutImage;
    RelativeLayout layoutPreview,btnUpDownPreview;
    /**
     * true while the spread preview is shown and false while the bottom strip of selected photos
     * is shown. Each refresh calls setGalleryAdapter or showSelInfo to match.
     */
    boolean UpDownStatus = true;
    /**
     * Minimum photo width and height per page and frame, indexed exactly like select_Image_status.
     * A photo is checked against the entry of the frame it would fill.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();
    public ArrayList<ImageFile> arrImageFileList = new ArrayList<>();

    /**
     * Spread shown in the preview. After an add it stays on the frame's page while that page still
     * has a free frame, and moves one page on once the page is full.
     */
    private int m_nSelPage = 0;
    TextView txtLeftPageTitle, txtRightPageTitle;
    /**
     * Number of spreads in the preview, set in onCreate as half the page count plus 2.
     * setChangeGallery clamps positions to it.
     */
    public int m_nCount = 0;
    public boolean Dlg_flag = false;
    /**
     * When true, the remaining photos are taken without further low-resolution prompts. It is set
     * from the dialog's ALL_Select and reset once it has been used.
     */
    public boolean ALL_Apply = false;
    /**
     * Answer to the last low-resolution prompt in onSelect. selAllFiles receives it as
     * bIgnoreMinWidHeight: a yes lets low photos in and a no leaves them out.
     */
    public boolean Allow = false;
    /**
     * Cursor of the one-by-one walk that onSelect makes over m_arrFileIndexs. selAllFiles starts
     * from it, so a bulk accept covers only the files the walk has not yet visited.
     */
    public int no = 0;
    /**
     * Page templates, one per spread position, read by onCreate and by the preview adapter. The
     * list must be filled before this activity is created, because onCreate loops over it at once.
     */
    public static Vector<DicaBookPageTemplate> mPageListTemplate;
    /**
     * Cleared while a DownloadThumbnail task runs. Photo taps in the grid return early until the
     * task's onPostExecute sets it back.
     */
    private boolean OnTouch = true;
    DicaBookPreviewPageAdapter mPagerAdapter;
    /**
     * Lets GalleryList open the all-photos row on its first build only. Later builds reopen the
     * folder held in m_nSelectedDirId.
     */
    public boolean isFirst = true;
    /**
     * true while the folder and source picker is open. The title click and the phone button toggle
     * it.
     */
    public boolean isFolder = false;
    /**
     * Set by a click on the pinned header, so that a long click following on the row under it does
     * not open the zoom viewer.
     */
    public boolean isHeaderClicked=false;
    private int m_nDayPhotoCount = 0;
    /**
     * onCreate already starts the gallery load, so the first onResume only clears this flag. Later
     * resumes reload the gallery.
     */
    private boolean mFirstLoad = true;
    private boolean mScrollListenerAdded = false;
    /**
     * Upper bound on the number of Instagram photos collected. readMoreInstagramImages raises it
     * to the shown count plus 100.
     */
    int limitCnt = 96;
    /**
     * true from a download task's onPreExecute until its list has been rebuilt.
     * readMoreInstagramImages starts no new task while it is set.
     */
    Boolean loadingFlag = false;
    String m_InstagramSession = "";
    /**
     * Parallel lists filled by InstagramDownloadTask: entry i of each list describes the same
     * photo. They keep their contents between runs, so a later run skips ids and URLs already
     * held, and onPostExecute rebuilds every SNS entry from them.
     */
    ArrayList<String> idList = new ArrayList<String>();
    ArrayList<String> photoList = new ArrayList<String>();
    ArrayList<String> photothumb_List = new ArrayList<String>();
    ArrayList<String> photoDateList = new ArrayList<String>();
    ArrayList<Integer> heightList = new ArrayList<Integer>();
    ArrayList<Integer> widthList = new ArrayList<Integer>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();

    /**
     * Reads the book and the layout from the intent, builds the frame tables from the templates
     * and wires the views. It then starts the polling handlers that load the gallery, and finally
     * offers to restore a stored selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        mCurDicaBook = (DicaBookInfo) getIntent().getSerializableExtra("DicaBook");
        mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
        // Worked number: a book of 20 pages gives 20/2 + 2 = 12 spreads, at positions 0 to 11.
        m_nCount=mCurDicaBook.m_nPageCnt/2 + 2;
        IMG_COUNT = mCurDicaBook.m_nPhotoCnt;

        // Builds one inner list per template, with one entry per image frame. Every frame starts
        // free (false), and its minimum size is worked out here once for all later checks.
        for(int i=0; i< mPageListTemplate.size(); i++){
            ArrayList<Boolean> status = new ArrayList<Boolean>();
            ArrayList<MinWidthHeightInfo> mMinWidHet = new ArrayList<MinWidthHeightInfo>();
            DicaBookPageTemplate pageTemplate=mPageListTemplate.get(i);
            for(int j=0; j< pageTemplate.mListImageFrame.size(); j++){
                status.add(false);
                String CalcFormat="10x10";
                // Templates of page type 1, the type that getView matches to the "cover" design
                // item, are measured against the product size. Other pages use the fixed "10x10"
                // format.
                if(pageTemplate.mPageType== 1) {
                    CalcFormat=GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                }
                // Half of the preview page width is passed here. The product size is passed as the
                // last argument for every page type.
                int nWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth() / 2.0f, pageTemplate.getPreviewPageHeight(), CalcFormat, pageTemplate.mListImageFrame.get(j).width, pageTemplate.mListImageFrame.get(j).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                int nHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth()/2.0f, pageTemplate.getPreviewPageHeight(), CalcFormat, pageTemplate.mListImageFrame.get(j).width, pageTemplate.mListImageFrame.get(j).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                MinWidthHeightInfo mInfo=new MinWidthHeightInfo();
                mInfo.MinWidth=nWidth;
                mInfo.MinHeight=nHeight;
                mMinWidHet.add(mInfo);

            }
            select_Image_status.add(status);
            MinWidHet.add(mMinWidHet);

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
        txtLeftPageTitle=(TextView)findViewById(R.id.txtLeftPageTitle);
        txtRightPageTitle=(TextView)findViewById(R.id.txtRightPageTitle);

        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);


        // The title is set when the shared list already holds selections.
        if (GalleryContents.selectedThumbIds.size() > 0) {
            txtDetailTitle.setText("모든 사진");
        }

        layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.VISIBLE);
        btnUpDownPreview = (RelativeLayout)findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.VISIBLE);
        btnUpDownPreview.setOnClickListener(this);
        layoutBottom.setVisibility(View.GONE);

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // Moving to a spread updates m_nSelPage and the titles. The previous arrow is hidden on
        // the first spread and the next arrow on the last one, at position m_nCount - 1.
        mGallery.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
        {
            @Override
            public void onItemSelected (AdapterView <?> parent, View view, int position, long id)
            {
                setChangeGallery(position);
                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if(position == 0) {
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                }
                if(position == m_nCount -1){
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent)
            {
            }
        });
        // The grid adapter and the preview adapter are created here, before any rows exist. Later
        // calls only notify them.
        showGridView();
        setGalleryAdapter();
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
        // mLoadPhotoHandler polls every 50 ms until the base loader has finished, then hands over
        // to mGetWidHandler. Meanwhile mloadingImageHandler runs the loading animation, which
        // mGetWidHandler stops.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);
        // The catch covers an SNS list that has no entry at the Instagram index, where elementAt
        // throws.
        try {
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offers to bring back a selection that saveSelectedPhotos stored under id 34.
        getSelectedPhotos();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives once this UI is no longer visible. The selection is saved
        // then, unless the "edit_auto_save_check" preference (default true) is off.
        if(level== ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
            SharedPreferences appinfo = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
            Boolean autosave = appinfo.getBoolean("edit_auto_save_check", true);
            if(autosave){
                saveSelectedPhotos();
            }
        }

    }
    /**
     * saveSelectedPhotos, deleteSelectedPhotos and getSelectedPhotos all use id 34 as the key of
     * this screen's stored selection. Each one opens and closes its own database helper.
     */
    public void saveSelectedPhotos(){
        PhotoSelectedDbAdapter mDbHelper = new PhotoSelectedDbAdapter(this);
        mDbHelper.open();
        mDbHelper.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, 34);
        mDbHelper.close();
    }

    public void deleteSelectedPhotos(){
        PhotoSelectedDbAdapter mDbHelper = new PhotoSelectedDbAdapter(this);
        mDbHelper.open();
        mDbHelper.DeletePhotoSelectedInfo(34);
        mDbHelper.close();
    }

    /**
     * Reloads the stored list. If it has entries, a confirm dialog asks whether to reselect them.
     * A yes re-adds each photo under the same format, size and frame rules as the grid, but
     * without a low-resolution prompt.
     */
    public void getSelectedPhotos(){
        PhotoSelectedDbAdapter mDbHelper = new PhotoSelectedDbAdapter(this);
        mDbHelper.open();
        final ArrayList aryThumbs = mDbHelper.getPhotoIdList(34);
        mDbHelper.close();
        if(aryThumbs.size()>0){
            Confirm2Dlg delAlert = new Confirm2Dlg(this, "사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.", "예", "아니오");
            delAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                    if (dlg.mIsDirty) {
                        try {
                            // Each stored entry is looked up again by thumbnail id in the current
                            // phone or SNS list. An entry that is no longer found is skipped with
                            // continue, so moved or deleted photos drop out.
                            for (int i=0; i < aryThumbs.size(); i++) {
                                final PhotoImageContents.SelThumb mSelected = (PhotoImageContents.SelThumb) aryThumbs.get(i);
                                final PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                                selThumb.Type = mSelected.Type;
                                SNSContents.SNSImageFile snsImageFile = null;
                                GalleryContents.GalleryFile galleryFile = null;
                                if(mSelected.Type==0){
                                    for(int j=0;j < GalleryContents.galleryFiles.size(); j++){
                                        if(GalleryContents.galleryFiles.get(j).m_lThumbnailId==mSelected.ThumbIds){
                                            galleryFile = GalleryContents.galleryFiles.elementAt(j);
                                            selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                                        }
                                    }
                                    if(galleryFile==null){
                                        continue;
                                    }
                                }else{
                                    // For SNS entries, the stored Type serves as the index into
                                    // PhotoImageContents.SNS.
                                    for(int j=0;j < PhotoImageContents.SNS.elementAt((mSelected.Type)).SNSFiles.size(); j++){
                                        if(PhotoImageContents.SNS.elementAt(mSelected.Type).SNSFiles.get(j).m_lThumbnailId==mSelected.ThumbIds){
                                            snsImageFile = PhotoImageContents.SNS.elementAt(mSelected.Type).SNSFiles.elementAt(j);
                                            selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                                        }
                                    }
                                    if(snsImageFile==null){
                                        continue;
                                    }
                                }

                                int m_nWidth = 0, m_nHeight = 0;
                                long lSize = 0;
                                String m_strFileExtension = "";
                                String m_strFileOrgPath = "";
                                // 이미지 크기
                                if (selThumb.Type == 0) {
                                    // A width or height of 0 means the size has not been read yet.
                                    // It is then read from the file, together with the photo date.
                                    if (galleryFile.m_nWidth == 0
                                            || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                    m_nWidth = galleryFile.m_nWidth;
                                    m_nHeight = galleryFile.m_nHeight;
                                    m_strFileExtension = galleryFile.m_strFileExtension;
                                    m_strFileOrgPath = galleryFile.m_strFullPath;
                                    lSize = galleryFile.m_lSize;
                                }else{
                                    m_nWidth = snsImageFile.m_nWidth;
                                    m_nHeight = snsImageFile.m_nHeight;
                                    m_strFileExtension = snsImageFile.m_strFileExtension;
                                    m_strFileOrgPath = snsImageFile.m_strOriginalUrl;
                                    // SNS files are given exactly 30 MiB, so they always pass the
                                    // size limit below, which is inclusive.
                                    lSize = 30 * 1024 * 1024;
                                }
                                // A negative width or height sets the extension to "UNKNOWN",
                                // which fails the format check.
                                if (m_nWidth < 0 || m_nHeight < 0) {
                                    m_strFileExtension = "UNKNOWN";
                                }

                                int nSelectedTemplateIdx = 0;
                                int nSelectedImageIdx = 0;

                                boolean isAdded = false;
                                // Finds the first free frame, scanning pages in order and frames
                                // within a page. If no frame is free, isAdded stays false and both
                                // indexes keep 0.
                                for (int nL = 0; nL < select_Image_status.size(); nL++) {
                                    for (int mI = 0; mI < select_Image_status.get(nL).size(); mI++) {
                                        if (select_Image_status.get(nL).get(mI) == false) {
                                            nSelectedTemplateIdx = nL;
                                            nSelectedImageIdx = mI;
                                            isAdded = true;
                                            break;
                                        }
                                    }
                                    if (isAdded)
                                        break;
                                }

                                // Minimum size of the frame just found. For example, when page 2
                                // frame 1 is the first free frame, this reads MinWidHet[2][1].
                                int MIN_WIDTH = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinWidth;
                                int MIN_HEIGHT = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinHeight;

                                // Puts the shorter side into m_nWidth. A 4000 x 3000 photo is
                                // checked as width 3000 and height 4000.
                                if (m_nWidth > m_nHeight) {
                                    int nTmp = m_nHeight;
                                    m_nHeight = m_nWidth;
                                    m_nWidth = nTmp;
                                }

                                // A photo is accepted only if its lower-cased extension is jpg,
                                // jpeg, png, heic or heif, both sides are at most 13000 px, and
                                // its size is at most 30 MiB (31,457,280 bytes). Otherwise nothing
                                // is added for it.
                                if ((m_strFileExtension.toLowerCase().equals("jpg")
                                        || m_strFileExtension.toLowerCase().equals("jpeg")
                                        || m_strFileExtension.toLowerCase().equals("png")
                                        || m_strFileExtension.toLowerCase().equals("heic")
                                        || m_strFileExtension.toLowerCase().equals("heif")) && m_nWidth <= 13000
                                        && m_nHeight <= 13000 && lSize <= 30 * 1024 * 1024) {

                                    if (selThumb.Type == 0) {
                                        galleryFile.m_bSelected = true;
                                    } else{
                                        snsImageFile.m_bSelected = true;
                                    }

                                    selThumb.PageNo = nSelectedTemplateIdx;
                                    selThumb.ImageNo = nSelectedImageIdx;

                                    // A photo under the frame minimum is still added here; it is
                                    // only flagged IsLow.
                                    if(m_nWidth< MIN_WIDTH  || m_nHeight< MIN_HEIGHT){
                                        selThumb.IsLow=true;
                                    }

                                    PhotoImageContents.selectedThumbIds.add(selThumb);
                                    select_Image_status.get(nSelectedTemplateIdx).set(nSelectedImageIdx, true);
                                    // checkComplete ends true when the page still has a free
                                    // frame. Example: on a page with 2 frames whose second frame
                                    // was just filled, no frame is free, so m_nSelPage moves to
                                    // the next page.
                                    boolean checkComplete = false;
                                    for (int j = 0; j < select_Image_status.get(nSelectedTemplateIdx).size(); j++) {
                                        if (select_Image_status.get(nSelectedTemplateIdx).get(j) == false) {
                                            checkComplete = true;
                                            break;
                                        }
                                    }

                                    if (checkComplete) {
                                        m_nSelPage = nSelectedTemplateIdx;
                                    } else{
                                        m_nSelPage = nSelectedTemplateIdx + 1;
                                    }

                                    // Restoring stops once the book holds IMG_COUNT photos, and
                                    // the rest of the stored list is ignored.
                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        break;
                                    }

                                }
                            }

                            // Refreshes the view in the current mode, then reruns the load
                            // handlers so the grid is rebuilt with the restored marks.
                            if (UpDownStatus) {
                                setChangeGallery(m_nSelPage);
                                setGalleryAdapter();
                            }else{
                                showSelInfo();
                            }
                            mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
                            mloadingImageHandler.sendEmptyMessage(0);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            delAlert.show();
        }
    }
    /**
     * Polls every 50 ms until layoutImage has a width, that is, until it has been laid out. Only
     * then does it reload the gallery, build the folder list (which opens a list through a click),
     * stop the loading animation and call gotoHelpActivity.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage (Message msg)
        {
            if (layoutImage.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed (0, 50);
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
    private final Handler mLoadPhotoHandler = new Handler (new Handler.Callback () {

        @Override
        public boolean handleMessage (Message msg)
        {
            // Waits until GalleryBaseActivity.mLoadCount equals count, checking every 50 ms,
            // before starting the width handler. The two handlers therefore run in this order.
            if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }

    });
    // Photo Applying ProgressBar Handler
    private Handler mApplyingImageHandler = new Handler() {
        // Frame counter of the copying animation. Each message first increments it and wraps 12
        // back to 0, so the first message shows copying_02 and the cycle runs 02 to 12, then 01.
        int i = 0;
        @Override
        public void handleMessage(Message msg) {

            // Once the applying image view is gone, no further message is posted, so the loop
            // stops.
            if(findViewById(R.id.imgApplying) == null) return;

            if (++i == 12) {
                i = 0;
            }
            switch (i) {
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


            // Reposts itself every 100 ms. DownloadThumbnail's onPostExecute removes the pending
            // message to stop it.
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };
    /**
     * On the first call it creates the adapter, the layout manager, the touch listener and the
     * pinned header decoration. Later calls only notify the adapter, which redraws the marks from
     * selectedThumbIds.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override protected void addItemTypes() {
                    addItemType(TYPE_HEADER, R.layout.item_pinned_header);
                    addItemType(TYPE_DATA,   R.layout.item_data);
                }

                @Override protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {
                    // Header rows show a filled or empty check from isAllSelect. Data rows show
                    // the close and fill overlays when selectedThumbIds holds a SelThumb with the
                    // current source type and that file's thumbnail id.
                    switch (holder.getItemViewType()) {
                        case TYPE_HEADER:
                            if(item.isAllSelect()){
                                holder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                            }else {
                                holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            holder.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case TYPE_DATA:
                            int mSel = item.getData();
                            String sPath = "";
                            SNSContents.SNSImageFile snsImageFile;
                            PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();
                            selThumb.Type = m_nFromSNS;
                            if (m_nFromSNS == 0){
                                GalleryContents.GalleryFile galleryFile1 = GalleryContents.galleryFiles.elementAt(mSel);
                                // Phone photos load from their path as a file URI, SNS photos from
                                // their small URL.
                                sPath = "file://" + galleryFile1.m_strFullPath;
                                selThumb.ThumbIds = galleryFile1.m_lThumbnailId;
                            } else {
                                snsImageFile = PhotoImageContents.SNS.elementAt(
                                        m_nFromSNS).SNSFiles.elementAt(mSel);
                                sPath = snsImageFile.m_strSmallUrl;
                                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                            }

                            if(PhotoImageContents.getContains(
                                    PhotoImageContents.selectedThumbIds, selThumb) >= 0){
                                holder.setVisible(R.id.iv_close, true);
                                holder.setVisible(R.id.iv_fill, true);
                            } else{
                                holder.setVisible(R.id.iv_close, false);
                                holder.setVisible(R.id.iv_fill, false);
                            }
                            imageLoader.displayImage(sPath, (ImageView) holder.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }

            };
            // Three columns, scrolling vertically.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);

                    // A tap on a header selects or clears its whole date. A tap on a photo either
                    // removes it or runs the checks for adding it.
                    switch (mAdapter.getItemViewType(position)) {
                        case TYPE_HEADER:
                            clickHeader(position);
                            break;
                        case TYPE_DATA:
                            PinnedHeaderEntity entity = (PinnedHeaderEntity) mAdapter.getData().get(position);
                            int no = (Integer) entity.getData();

                            // The row is read before this check, but nothing changes while a
                            // DownloadThumbnail task holds OnTouch false.
                            if (!OnTouch) {
                                return;
                            }

                            boolean bShow = false;

                            PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();
                            selThumb.Type = m_nFromSNS;

                            GalleryContents.GalleryFile galleryFile = null;
                            SNSContents.SNSImageFile snsImageFile = null;

                            if (m_nFromSNS == 0){
                                galleryFile = GalleryContents.galleryFiles.elementAt(no);
                                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                            } else{
                                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(no);
                                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                            }

                            // getContains returns the list position of the matching selection, or
                            // a negative number if there is none. A new photo is refused with an
                            // alert once IMG_COUNT photos are chosen; an already chosen one is
                            // removed below.
                            int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
                            if(nIndex < 0){
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                                    String sMsg = IMG_COUNT + "장의 사진을 선택해 주십시오.";
                                    ShowAlertDialog(sMsg);
                                    return;
                                }
                            }else{
                                bShow = true;
                            }

                            if (bShow) {
                                // Removal frees the photo's frame, and the next add takes the
                                // first free frame, so it refills that spot. Example: removing
                                // page 1 frame 0 while page 2 is partly filled sends the next
                                // photo to page 1 frame 0.
                                PhotoImageContents.SelThumb s =  PhotoImageContents.selectedThumbIds.get(nIndex);
                                if(s.Type == 0){
                                    galleryFile.m_bSelected = false;
                                }else{
                                    snsImageFile.m_bSelected = false;
                                }
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, s);
                                select_Image_status.get(s.PageNo).set(s.ImageNo, false);
                                // Rechecks the header of the tapped row, then refreshes the grid
                                // and the preview spread of the freed frame.
                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
                                if (UpDownStatus) {
                                    setChangeGallery(s.PageNo);
                                    setGalleryAdapter();
                                } else {
                                    showSelInfo();
                                }
                                return;
                            }

                            int nWidth = 0, nHeight = 0;
                            long lSize = 0;
                            String m_strFileExtension = "";
                            String m_strFileOrgPath = "";
                            // 이미지 크기
                            if (selThumb.Type == 0) {
                                if (galleryFile.m_nWidth == 0
                                        || galleryFile.m_nHeight == 0) {
                                    galleryFile.setImageSizeFromFile();
                                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                }
                                nWidth = galleryFile.m_nWidth;
                                nHeight = galleryFile.m_nHeight;
                                m_strFileExtension = galleryFile.m_strFileExtension;
                                m_strFileOrgPath = galleryFile.m_strFullPath;
                                lSize = galleryFile.m_lSize;

                            }else{

                                nWidth = snsImageFile.m_nWidth;
                                nHeight = snsImageFile.m_nHeight;
                                m_strFileExtension = snsImageFile.m_strFileExtension;
                                // For an SNS photo, the small image is downloaded into the
                                // source's local folder as its file name plus "_.jpg". The task
                                // blocks taps and refreshes the preview when it is done.
                                String sLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;
                                m_strFileOrgPath = snsImageFile.m_strOriginalUrl;
                                DownloadThumbnail downloadThumbnail = new DownloadThumbnail(snsImageFile.m_strSmallUrl, sLocalPath+"_.jpg");
                                downloadThumbnail.execute();
                                lSize = 30 * 1024 * 1024;

                            }

                            if (nWidth < 0 || nHeight < 0) {
                                m_strFileExtension = "UNKNOWN";
                            }

                            // The same first-free-frame scan as elsewhere. The frame is fixed now,
                            // before any prompt, and the dismiss listener fills that frame.
                            int nSelectedTemplateIdx = 0;
                            int nSelectedImageIdx = 0;

                            boolean isAdded = false;
                            for (int nL = 0; nL < select_Image_status.size(); nL++) {
                                for (int mI = 0; mI < select_Image_status.get(nL).size(); mI++) {
                                    if (select_Image_status.get(nL).get(mI) == false) {
                                        nSelectedTemplateIdx = nL;
                                        nSelectedImageIdx = mI;
                                        isAdded = true;
                                        break;
                                    }
                                }

                                if (isAdded)
                                    break;
                            }


                            final int MIN_WIDTH = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinWidth;
                            final int MIN_HEIGHT = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinHeight;


                            // Final copies for the dismiss listener, which runs after this handler
                            // has returned.
                            final String fileFullPath = m_strFileOrgPath;
                            final int pageNo = nSelectedTemplateIdx;
                            final int imageNo = nSelectedImageIdx;
                            final GalleryContents.GalleryFile finalGalleryFile = galleryFile;
                            final SNSContents.SNSImageFile finalImage_File = snsImageFile;
                            final PhotoCheckDlg dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);
                            if(selThumb.Type==0){
                                dlg.mFromSNS=false;
                            }else{
                                dlg.mFromSNS=true;
                            }
                            dlg.recommand_width = MIN_WIDTH;
                            dlg.recommand_height = MIN_HEIGHT;
                            dlg.photo_width = nWidth;
                            dlg.photo_height = nHeight;
                            final PhotoImageContents.SelThumb selectedId = selThumb;
                            final int finalPageNo = pageNo;
                            final int finalImageNo = imageNo;
                            // A confirmed prompt adds the photo to the frame chosen above, flagged
                            // IsLow, whatever reason the prompt showed. A declined prompt changes
                            // nothing.
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                    if (dlg.mIsDirty) {

                                        if(selectedId.Type == 0){
                                            finalGalleryFile.m_bSelected = true;
                                        }else{
                                            finalImage_File.m_bSelected = true;
                                        }

                                        selectedId.PageNo = finalPageNo;
                                        selectedId.ImageNo = finalImageNo;
                                        selectedId.IsLow = true;
                                        PhotoImageContents.selectedThumbIds.add(selectedId);
                                        select_Image_status.get(finalPageNo).set(finalImageNo, true);
                                        boolean checkComplete = false;
                                        for (int j = 0; j < select_Image_status.get(finalPageNo).size(); j++) {
                                            if (select_Image_status.get(finalPageNo).get(j) == false) {
                                                checkComplete = true;
                                                break;
                                            }
                                        }

                                        if (checkComplete) {
                                            m_nSelPage = finalPageNo;
                                        } else{
                                            m_nSelPage = finalPageNo + 1;
                                        }
                                        checkAllSelected(data.get(position).headerIndex);
                                        showGridView();
                                        if (UpDownStatus) {
                                            setChangeGallery(m_nSelPage);
                                            setGalleryAdapter();
                                        }else{
                                            showSelInfo();
                                        }
                                    }
                                }
                            });

                            // The checks run in this order, and the first one that fails opens the
                            // prompt with a single reason and returns: unsupported format ("PNG"),
                            // a side over 13000 px ("HIGH"), over 30 MiB ("SIZE"), then under the
                            // frame minimum ("LOW"). Unlike the restore path, width and height are
                            // not swapped here, so each is compared with its own minimum.
                            if (m_strFileExtension.toLowerCase().equals("jpg")
                                    || m_strFileExtension.toLowerCase().equals("jpeg")
                                    || m_strFileExtension.toLowerCase().equals("png")
                                    || m_strFileExtension.toLowerCase().equals("heic")
                                    || m_strFileExtension.toLowerCase().equals("heif")) {
                                if (nWidth > 13000
                                        || nHeight > 13000) {
                                    dlg.mSelThumsArray.add(fileFullPath);
                                    dlg.mSelReasons.add("HIGH");
                                    dlg.selectOneMode=true;
                                    dlg.show();
                                    return;
                                } else if (lSize > 30 * 1024 * 1024) {
                                    dlg.mSelThumsArray.add(fileFullPath);
                                    dlg.mSelReasons.add("SIZE");
                                    dlg.selectOneMode=true;
                                    dlg.show();
                                    return;
                                } else if(nWidth< MIN_WIDTH|| nHeight< MIN_HEIGHT){
                                    dlg.mSelThumsArray.add(fileFullPath);
                                    dlg.mSelReasons.add("LOW");
                                    dlg.selectOneMode=true;
                                    dlg.show();
                                    return;
                                }

                            } else {
                                dlg.mSelThumsArray.add(fileFullPath);
                                dlg.mSelReasons.add("PNG");
                                dlg.selectOneMode=true;
                                dlg.show();
                                return;
                            }

                            // Reached only when every check has passed, so the photo is added at
                            // once with IsLow false.
                            if (selThumb.Type == 0) {
                                galleryFile.m_bSelected = true;
                            } else{
                                snsImageFile.m_bSelected = true;
                            }

                            selThumb.PageNo = pageNo;
                            selThumb.ImageNo = imageNo;

                            if(nWidth< MIN_WIDTH  || nHeight< MIN_HEIGHT){
                                selThumb.IsLow=true;
                            }else{
                                selThumb.IsLow=false;
                            }

                            PhotoImageContents.selectedThumbIds.add(selThumb);
                            select_Image_status.get(pageNo).set(imageNo, true);
                            boolean checkComplete = false;
                            for (int j = 0; j < select_Image_status.get(pageNo).size(); j++) {
                                if (select_Image_status.get(pageNo).get(j) == false) {
                                    checkComplete = true;
                                    break;
                                }
                            }

                            if (checkComplete) {
                                m_nSelPage = pageNo;
                            } else{
                                m_nSelPage = pageNo + 1;
                            }
                            checkAllSelected(data.get(position).headerIndex);
                            showGridView();
                            // For SNS photos, the DownloadThumbnail started above refreshes the
                            // preview when its file arrives, so only phone photos refresh it here.
                            if (UpDownStatus) {
                                setChangeGallery(m_nSelPage);
                                if (selThumb.Type == 0) {
                                    setGalleryAdapter();
                                }
                            } else {
                                showSelInfo();
                            }
                            break;
                        default:
                            break;
                    }
                }

                // A long press opens the zoom viewer with the shown index list, the frame table
                // and the minimum sizes. Its result replaces select_Image_status in
                // onActivityResult.
                @Override public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    if (mAdapter.getItemViewType(position) == TYPE_DATA) {

                        // Swallows the long click that follows a pinned header click, and clears
                        // the flag for the next press.
                        if(isHeaderClicked){
                            isHeaderClicked=false;
                            return;
                        }

                        PinnedHeaderEntity entity = (PinnedHeaderEntity) mAdapter.getData().get(position);
                        int sel = (Integer) entity.getData();
                        PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();

                        // For a phone photo, the size and date are read now if they are still 0.
                        if(m_nFromSNS==0){
                            GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(sel);
                            selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                            if (selThumb.Type == 0) {
                                if(galleryFile.m_nWidth == 0
                                        || galleryFile.m_nHeight == 0){
                                    galleryFile.setImageSizeFromFile();
                                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                }
                            }
                        }

                        Intent intent = new Intent(DicaBookSelectImageActivity.this, ImageZoomViewerActivity.class);
                        intent.putExtra("FromSNS", m_nFromSNS);
                        intent.putExtra("IMG_COUNT", IMG_COUNT);
                        intent.putExtra("ImageList", m_arrFileIndexs);
                        intent.putExtra("SelectStatus", select_Image_status);
                        intent.putExtra("MinWidHet", MinWidHet);
                        intent.putExtra("Sel", sel);
                        startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                    }
                }

                @Override public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });

            // Clicks on the pinned header drawn by the decoration land here rather than in the
            // adapter. headerPos is the header's row in data.
            OnHeaderClickListener o = new OnHeaderClickListener(){
                @Override public void onHeaderClick(View view, int position, int headerPos) {
                    isHeaderClicked=true;
                    clickHeader(headerPos);
                }

                @Override
                public void onHeaderLongClick(View view, int positionInAdapter, int positionInHeader) {

                }
            };

            // The decoration pins header rows (TYPE_HEADER) to the top while scrolling and sends
            // their clicks to the listener above.
            PinnedHeaderItemDecoration pinnedHeaderItemDecoration = new PinnedHeaderItemDecoration.Builder(TYPE_HEADER)
                    .setDividerId(R.drawable.divider).enableDivider(false).setHeaderClickListener(o).create();
            mRecyclerView.addItemDecoration(pinnedHeaderItemDecoration);

            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();

        }

        // This runs on the first call only, so showGridView adds a single scroll listener.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load more Instagram photos once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1)) {
                    if(m_nFromSNS==SNS_INSTAGRAM){
                        // More photos are fetched only when the Instagram list is the one shown
                        // and it holds more than 23 items. The session is read again from
                        // preferences each time. Example: with 50 items shown, limitCnt rises to
                        // 150.
                        if(m_arrFileIndexs.size() > 23){
                            SharedPreferences sp = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                            m_InstagramSession=sp.getString("account_instagram_session", "");
                            readMoreInstagramImages(m_arrFileIndexs.size());
                        }
                    }
                }
            }
        });
        }
    }


    /**
     * Allows count + 100 photos in total, so one run fetches up to 100 new ones. A call made while
     * a task is still loading only raises the limit.
     */
    private void readMoreInstagramImages(int count) {
        limitCnt = count + 100;
        if (!loadingFlag)
            new InstagramDownloadTask().execute();
    }

    /**
     * Fetches Instagram photos in the background. The media_count from /me gives the total; then
     * pages of 100 from /me/media are followed through paging.next, appending to the parallel
     * lists until limitCnt is reached, the total is reached, or the last page has been read.
     * onPostExecute rebuilds the SNS file list from those lists and redraws the grid.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;
        @Override
        protected void onPreExecute() {
            // Set first, so that a scroll during the download starts no second task. The loading
            // dialog is best effort: a failure to show it is ignored.
            loadingFlag = true;
            try{
                m_dlgWait = new LoadingDialog(DicaBookSelectImageActivity.this);
                m_dlgWait.show();
            }catch(Exception e){

            }
        }

        // Do the long-running work in here
        @Override
        protected Long doInBackground(URL... urls)
        {
            try{
                int nTotalCount = 0;
                int size = 0;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                InstagramRequest reqRet = new InstagramRequest(m_InstagramSession);
                params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                // Only media_count is used from this reply. Together with limitCnt, it bounds the
                // paging loop.
                String ret = reqRet.createRequest("GET", "/me", params);

                if (!ret.equals("")) {
                    JSONObject jsonobj = (JSONObject) new JSONTokener(ret).nextValue();
                    if (jsonobj.has("id"))
                        jsonobj.getString("id");

                    if (jsonobj.has("media_count"))
                        nTotalCount = jsonobj.getInt("media_count");
                }


                params.clear();
                params.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                InstagramRequest req = new InstagramRequest(m_InstagramSession);
                ret = req.createRequest("GET", "/me/media", params);
                // Line breaks are removed before the page is parsed.
                ret = ret.replace("\n", "");
                ret = ret.replace("\r", "");

                // Despite its name, isLast is true while a next page exists, and that keeps the
                // do-while loop running.
                Boolean isLast = false;

                do {
                    if (!ret.equals("")) {
                        ret = ret.replace("\n", "");
                        ret = ret.replace("\r", "");

                        JSONObject jsonObject = null;
                        JSONObject jsonPage = null;
                        JSONArray jsonList = null;
                        try {
                            jsonObject = (JSONObject) new JSONTokener(ret).nextValue();
                        }catch (Exception e){
                            instagramStatus = false;
                        }

                        if(jsonObject != null){
                            // getJSONObject throws when "paging" is missing. That lands in the
                            // outer catch and marks the load as failed.
                            jsonPage = jsonObject.getJSONObject("paging");
                        }


                        // The next page is fetched before the current page's items are read. ret
                        // then holds the next page, while jsonObject and jsonList still hold the
                        // current one.
                        if(jsonPage!= null && jsonPage.has("next")){
                            isLast = true;
                            String next = jsonPage.getString("next");
                            ret = Utils.getHttp(DicaBookSelectImageActivity.this, next);
                        }else {
                            isLast = false;
                        }

                        if(jsonObject!= null){
                            jsonList = jsonObject.getJSONArray("data");
                            size = jsonList.length();
                        }

                        // Stops as soon as enough photos are held. Neither the current page's
                        // items nor the page just fetched are read.
                        if(photoList.size() >= limitCnt)
                            break;
                        if (jsonList != null) {
                            int i = 0;
                            for(i = 0; i < size; ++i){
                                if(photoList.size() >= limitCnt)
                                    break;

                                String id = jsonList.getJSONObject(i).getString("id");
                                // A known id or photo URL is skipped, since earlier loads already
                                // hold those items; the rest of the page is still processed.
                                if(idList.contains(id)){
                                    continue;
                                }

                                JSONObject obj = jsonList.getJSONObject(i);
                                String mediaType = obj.getString("media_type");
                                // Single images and carousel albums are read; any other media type
                                // adds nothing.
                                if (mediaType.equals("IMAGE")) {
                                    String photoUrl = obj.getString("media_url");
                                    if(photoList.contains(photoUrl)){
                                        continue;
                                    }
                                    // The URL is added first, then the size and the rest. Every
                                    // list gets exactly one entry per photo, so index i means the
                                    // same photo in all of them.
                                    photoList.add(photoUrl);
                                    // Only the image's header is read, to learn its width and
                                    // height.
                                    int[] imageSize = readImageSize(photoUrl);
                                    int imageWidth = imageSize[0];
                                    widthList.add(imageWidth);
                                    int imageHeight = imageSize[1];
                                    heightList.add(imageHeight);
                                    String photoThumbUrl = obj.getString("media_url");
                                    photothumb_List.add(photoThumbUrl);

                                    // The timestamp is parsed with a numeric zone offset and
                                    // stored as "yyyy.MM.dd" text, which later becomes
                                    // m_strTakenDate.
                                    String strTime = (obj.getString("timestamp"));
                                    String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
                                    Date date = new SimpleDateFormat(pattern).parse(strTime);

                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                                    String dateString = formatter.format(date);
                                    photoDateList.add(dateString);

                                    String photoId = obj.getString("id");
                                    idList.add(photoId);
                                }else if (mediaType.equals("CAROUSEL_ALBUM")) {

                                    String strTime = (obj.getString("timestamp"));
                                    String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
                                    Date date = new SimpleDateFormat(pattern).parse(strTime);

                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                                    String dateString = formatter.format(date);

                                    String photoId = obj.getString("id");

                                    // Album children take the album's date. Only IMAGE children
                                    // are kept, and the loop stops once the limit is reached.
                                    if (obj.has("children")){
                                        JSONArray children = obj.getJSONObject("children").getJSONArray("data");
                                        int i1 = 0;
                                        for (i1 = 0; i1 < children.length(); i1++) {
                                            if(photoList.size() >= limitCnt)
                                                break;
                                            JSONObject chdobj = children.getJSONObject(i1);
                                            chdobj.getString("id");

                                            String child_mediaType = chdobj.getString("media_type");
                                            if (child_mediaType.equals("IMAGE")) {
                                                String photoUrl = chdobj.getString("media_url");
                                                if(photoList.contains(photoUrl)){
                                                    continue;
                                                }
                                                photoList.add(photoUrl);
                                                int[] imageSize = readImageSize(photoUrl);
                                                int imageWidth = imageSize[0];
                                                widthList.add(imageWidth);
                                                int imageHeight = imageSize[1];
                                                heightList.add(imageHeight);
                                                String photoThumbUrl = chdobj.getString("media_url");
                                                photothumb_List.add(photoThumbUrl);
                                                photoDateList.add(dateString);

                                                // Each child's id is the album id plus "_" and
                                                // the child index: X_0, X_1.
                                                idList.add(photoId + "_" + String.valueOf(i1));
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        isLast = false;
                    }
                } while (photoList.size() < limitCnt && photoList.size() < nTotalCount && isLast);
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return (long) 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {

            try{
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                // A failed load closes this screen after the message.
                if(instagramStatus==false){
                    Toast.makeText(DicaBookSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    if (photoList == null){
                        Log.d("Instagram", "No Photos Available");
                    }else {
                        // The whole Instagram list is rebuilt from the accumulated lists, so each
                        // file's m_lThumbnailId equals its list position. The preview adapter,
                        // remove-all and onNext look SNS files up with elementAt(ThumbIds), which
                        // relies on this.
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

                        for (int i = 0; i < photoList.size(); ++i) {
                            Log.d("Instagram", "URL:" + photoList.get(i));
                            SNSContents.SNSImageFile file = new SNSContents.SNSImageFile();
                            file.m_lThumbnailId = i;
                            file.m_sId = idList.get(i);
                            // The original, medium and small URLs all hold the same media_url.
                            file.m_strOriginalUrl = photoList.get(i);
                            file.m_strMediumUrl = photothumb_List.get(i);
                            file.m_strSmallUrl = photothumb_List.get(i);
                            file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                            String orgPath[] = file.m_strOriginalUrl.split("\\?");
                            // The extension is the text after the last dot of the path, such as
                            // "jpg" for the URL above.
                            file.m_strFileExtension = orgPath[0].substring(orgPath[0].lastIndexOf(".")+1);
                            file.m_nWidth = widthList.get(i);
                            file.m_nHeight = heightList.get(i);
                            file.m_strTakenDate = photoDateList.get(i);

                            PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);
                        }
                        m_arrFileIndexs.clear();
                        // The shown list becomes every file of the current source, drawn unsorted
                        // by makeImageData(0). Any exception in this block is caught and ignored.
                        for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                            m_arrFileIndexs.add(i);
                        }

                        makeImageData(0);
                        loadingFlag = false;
                    }
                }
            }catch(Exception e){

            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Rebuilds the grid rows from m_arrFileIndexs. Phone photos are sorted by nSortType and
     * grouped under one header per run of equal m_strCreateDate; SNS photos get data rows only. It
     * ends by refreshing the grid and then the preview or the strip.
     */
    private void makeImageData(final int nSortType) {
        data.clear();
        String strDate = "";
        if (m_nFromSNS == 0) {
            // 0 sorts newest first and 1 oldest first, both by m_lCreateDate. 2 and any other
            // value compare the m_strCreateDate text, in descending and ascending order. The sort
            // dialog only offers 0 and 1.
            if(nSortType==0){
                // 생성일 최신순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t2).m_lCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(t1).m_lCreateDate);
                    }
                });
            }else if(nSortType==1){
                // 생성일 오래된순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t1).m_lCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(t2).m_lCreateDate);
                    }
                });
            }else if(nSortType==2){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t2).m_strCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(t1).m_strCreateDate);
                    }
                });
            }  else {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t1).m_strCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(t2).m_strCreateDate);
                    }
                });
            }

            // "-1" matches no date, so the first file always opens a header.
            String strOldDate = "-1";
            String strHeader = "";
            PinnedHeaderEntity entity = null;
            int headerIndex = -1;

            int lastYear=0;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {

                strDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;

                // A header starts whenever the date text differs from the previous file's, so only
                // adjacent equal dates share a header. A date that returns after a different one
                // gets a second header.
                if (!strOldDate.equals(strDate)) {
                    strOldDate = strDate;
                    strHeader = "촬영일 없음";
                    // Empty dates and "1970.1.1" keep the no-date header.
                    if(strDate.equals("") || strDate.equals("1970.1.1")){
                        strHeader = "촬영일 없음";
                    } else{
                        // The text is split on dots, or on dashes if that gives fewer than 3
                        // parts. With 3 or more parts, the first three are read as year, month and
                        // day; otherwise the no-date header stays.
                        String[] _temp = strDate.split("\\.");
                        if(_temp.length<3){
                            _temp = strDate.split("-");
                        }
                        if(_temp.length >= 3){

                            int year = Integer.valueOf(_temp[0]);
                            int month = Integer.valueOf(_temp[1]);
                            int day = Integer.valueOf(_temp[2]);
                            String DayOfWeek=GlobalFunction.DayofDate(year, month, day)+"요일";

                            // The year is left out when it equals the year of the previous dated
                            // header. lastYear starts at 0, so the first dated header shows its
                            // year.
                            if(lastYear==year){
                                strHeader =String.format("%d월 %d일 %s", month, day,DayOfWeek);
                            }else{
                                strHeader =String.format("%d년 %d월 %d일 %s", year, month, day,DayOfWeek);
                            }

                            lastYear=year;
                        }
                    }

                    // Today's and yesterday's dates replace the text. The comparison is against
                    // strings from GlobalFunction.
                    if(strDate.equals(GlobalFunction.getTodayStr()))
                        strHeader = "오늘";
                    else if(strDate.equals(GlobalFunction.getYesterdayStr()))
                        strHeader = "어제";

                    // The previous header's dataList is complete at this point, so its
                    // all-selected check runs now. The last header is checked after the loop.
                    if (headerIndex != -1){
                        checkAllSelected(headerIndex);
                    }
                    entity = new PinnedHeaderEntity<>(0, TYPE_HEADER, strHeader);
                    data.add(entity);
                    headerIndex = data.size() - 1;
                }

                // Each data row keeps the file index and its header position. m_nGridPosition lets
                // showSelInfo find the row again later.
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), TYPE_DATA, strHeader, headerIndex));
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                if (headerIndex != -1){
                    // A header's rows follow it directly in data, which clickHeader relies on when
                    // it reads position + i.
                    entity.dataList.add(data.size() - 1);
                }

            }
            if (headerIndex != -1){
                checkAllSelected(headerIndex);
            }
        }else{
            for (int i = 0; i <  m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), TYPE_DATA, ""));
            }
        }

        showGridView();

        // Re-applies the preview/strip visibility and the arrow button from UpDownStatus, since
        // every source switch ends here.
        if(UpDownStatus){
            layoutPreview.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
            btnUpDownPreview.setVisibility(View.VISIBLE);
            setGalleryAdapter();
        }else {
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
            btnUpDownPreview.setVisibility(View.VISIBLE);
            showSelInfo();
        }
    }

    /**
     * Builds one row per gallery folder, plus a leading all-photos row with id -1. Picking a row
     * fills m_arrFileIndexs with that folder's files (or all files for -1), switches the source to
     * the phone, and rebuilds the grid with the current sort.
     */
    private void GalleryList() {
        layoutList.removeAllViews();
        int nDirCnt = GalleryContents.galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < nDirCnt + 1; i++) {
            View v = inflater.inflate(R.layout.selgallery_item, null);
            int nId = -1;
            if (i == 0) {
                nId = -1;
                ((TextView) v.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) v.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");

                // The all-photos row uses the cover of the first folder. With no folders, no cover
                // is loaded.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        String sImageFullPath = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(sImageFullPath, (ImageView) v.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }
            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
                nId = dir.m_nId;
                ((TextView) v.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView) v.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt + "장");
                try {
                    String sImageFullPath = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(sImageFullPath, (ImageView) v.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
            // The folder id travels in the tag and is read back by the click listener.
            v.setTag(nId);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        // A folder id that no longer resolves returns before the file list is
                        // rebuilt.
                        if (m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nTotalCnt = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nTotalCnt; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (file.m_nDirId == m_nSelectedDirId) {
                                m_arrFileIndexs.add(i);
                            }
                        }
                    }
                    // The picker counts as closed again, so the next title click reopens it.
                    isFolder=false;
                    m_nFromSNS=SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            v.findViewById(R.id.imgGalleryPhoto).setTag(nId);
            // The cover image gets the same steps as the whole row, with the folder id in its own
            // tag.
            v.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nTotalCnt = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nTotalCnt; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (file.m_nDirId == m_nSelectedDirId) {
                                m_arrFileIndexs.add(i);
                            }
                        }
                    }
                    isFolder=false;
                    m_nFromSNS=SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // Opens one row on its own. On the first build, row 0 takes the else branch, opens all
            // photos and clears isFirst. On a later build with m_nSelectedDirId 5, row 0 takes the
            // first branch, its id -1 is not 5, and only folder 5's row is clicked. With -1, row 0
            // falls into the else branch again.
            if ((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if (nId == m_nSelectedDirId) {
                    v.callOnClick();
                }
            } else {
                v.callOnClick();
                isFirst = false;
            }

            // The last row has no splitter under it.
            if (i == nDirCnt) {
                v.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            }
            layoutList.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    /**
     * Clamps the position to the last spread, stores it as m_nSelPage, selects it and names its
     * two pages. The cover (0), position 1 and the last spread get fixed labels; other spreads get
     * page numbers. Example: in a book with more than 4 spreads, position 3 shows "4P" and "5P".
     */
    private void setChangeGallery(int position){
        if (mGallery != null) {
            if (position > m_nCount - 1) {
                position = m_nCount - 1;
            }
            m_nSelPage=position;
            mGallery.setSelection(position);
            if(position==0){
                txtLeftPageTitle.setText("커버 뒤");
                txtRightPageTitle.setText("커버 앞");
            }else if(position==1){
                txtLeftPageTitle.setText("프롤로그");
                txtRightPageTitle.setText("프롤로그");
            }else if(position==m_nCount-1){
                txtLeftPageTitle.setText("에필로그");
                txtRightPageTitle.setText("에필로그");
            }else{
                txtLeftPageTitle.setText((position*2-2) + "P");
                txtRightPageTitle.setText((position*2-1)+"P");
            }

        }
    }
    /**
     * Creates the preview adapter once. After that, notify makes the gallery call getView again,
     * which rebuilds the page bitmaps from the current selections.
     */
    private void setGalleryAdapter() {

        if (mPagerAdapter == null) {
            mPagerAdapter = new DicaBookPreviewPageAdapter(this, mCurDicaBook);
            mGallery.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders each spread position as a single bitmap of its template, with the chosen photos
     * placed in its frames.
     */
    public class DicaBookPreviewPageAdapter extends BaseAdapter
    {

        DicaBookInfo mDicaBook;
        private Context context;
        /**
         * Side padding of each spread image: 35 dp converted to pixels.
         */
        private int MARGIN = 0;

        public DicaBookPreviewPageAdapter (Context c, DicaBookInfo dicaBook)
        {
            context = c;
            mDicaBook = dicaBook;
            MARGIN = Utils.convertDipToPixels(context, 35);
        }

        @Override
        public int getCount ()
        {
            // The count is m_nCount, while getItem and getView index mPageListTemplate with the
            // same position, so the template list needs at least m_nCount entries.
            return m_nCount;
        }

        @Override
        public Object getItem (int position)
        {
            return mPageListTemplate.get(position);
        }

        @Override
        public long getItemId (int position)
        {
            return position;
        }

        /**
         * A new ImageView is made on every call; convertView is not reused.
         */
        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            ImageView iv = new ImageView(context);
            DicaBookPageTemplate pageTemplate =  mPageListTemplate.get(position);
            ArrayList<ImageFile> arrImageFile = new ArrayList<ImageFile>();
            arrImageFile.clear();
            ArrayList<PhotoImageContents.SelThumb> selThumbs = new ArrayList<PhotoImageContents.SelThumb>();
            selThumbs.clear();

            // For each frame of the template, finds the selection with this PageNo and that
            // ImageNo, or adds null for a free frame.
            for(int i = 0; i < pageTemplate.mListImageFrame.size(); i++){
                boolean isAdded = false;
                for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {

                    if (PhotoImageContents.selectedThumbIds.get(j).PageNo == position
                            && PhotoImageContents.selectedThumbIds.get(j).ImageNo == i) {
                        isAdded = true;
                        selThumbs.add(PhotoImageContents.selectedThumbIds.get(j));
                        break;
                    }
                }
                if(!isAdded){
                    selThumbs.add(null);
                }
            }

            for(int i = 0; i < selThumbs.size(); i++) {
                if(selThumbs.get(i)==null){
                    arrImageFile.add(null);
                }else{
                    PhotoImageContents.SelThumb selThumb = (PhotoImageContents.SelThumb) selThumbs.get(i);
                    ImageFile imageFile = new ImageFile();
                    imageFile.mIsLow = selThumb.IsLow;
                    if(selThumb.Type == 0){
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        imageFile.setLocalPath(file.m_strFullPath);
                        imageFile.m_nThumbId = file.m_lThumbnailId;
                        imageFile.m_bSNS = false;
                        imageFile.setInitRotationAndImageSize();
                    }else {
                        // An SNS selection whose ThumbIds is not below the file count adds no
                        // entry.
                        if(PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.size() > selThumb.ThumbIds.intValue()){
                            SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                            // SNS photos use the local copy named by m_strName in the source's
                            // folder.
                            imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsFile.m_strName);
                            imageFile.m_nThumbId = snsFile.m_lThumbnailId;
                            imageFile.m_bSNS = true;
                        }else{
                            continue;
                        }

                    }
                    arrImageFile.add(imageFile);
                }
            }

            // Maps inner pages onto 8 design pages: position 1 gives 1, 8 gives 8, 9 gives 1 and
            // 10 gives 2. Type 7 pages take the "page" design item whose sort equals this number,
            // type 1 takes the "cover" item, and any other page keeps an empty xml.
            int pageNo = ((position-1)%8)+1;
            String strTemplateXml = "";
            for(int i = 0; i < mDicaBook.m_Design.items.size(); i++) {

                DesignInfo.ConfigItemInfo designItem = mDicaBook.m_Design.items.get(i);

                if(pageTemplate.mPageType== 1 && designItem.type.equals("cover")){
                    strTemplateXml = mDicaBook.m_Design.items.get(i).layout_xml;
                    break;
                }

                if(pageTemplate.mPageType== 7 && designItem.type.equals("page") && Integer.parseInt(designItem.sort) == pageNo){
                    strTemplateXml = mDicaBook.m_Design.items.get(i).layout_xml;
                    break;
                }
            }
            boolean isAdded = false;
            String thumbPath="";
            // Takes the thumbnail of the layout whose xml matches. With no match, thumbPath stays
            // empty.
            for(int i = 0; i < mLayoutInfo.group.size(); i++){
                for(int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++){

                    if(mLayoutInfo.group.get(i).items.get(j).xml.equals(strTemplateXml)){
                        thumbPath = mLayoutInfo.group.get(i).items.get(j).thumb;
                        isAdded = true;
                        break;
                    }
                }

                if(isAdded){
                    break;
                }
            }

            // Composes the page from the layout thumbnail, the template, the per-frame files, the
            // product type and the leather settings.
            Bitmap bkBitmap = GlobalFunction.getDicaBookPreviewBitmap(context, thumbPath, pageTemplate, arrImageFile, mDicaBook.m_nProductType, mDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose);
            if(bkBitmap != null && !bkBitmap.isRecycled())
                iv.setImageBitmap(bkBitmap);
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setPadding(MARGIN, 0, MARGIN, 0);
            return iv;
        }
    }

    /**
     * Sets the header's all-selected flag. The loop stops at the first row not in
     * selectedThumbIds, so the flag is true only when every row is selected. A header with no rows
     * counts as all selected.
     */
    private void checkAllSelected(int position){
        PinnedHeaderEntity entity = data.get(position);
        int i = 0;
        for(i=0; i<entity.dataList.size(); i++){
            int nImageIndex = data.get((Integer) entity.dataList.get(i)).getData();
            PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();
            selThumb.Type = m_nFromSNS;

            if(m_nFromSNS==0){
                GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nImageIndex);
                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) < 0){
                break;
            }
        }
        if(i==entity.dataList.size()){
            entity.setAllSelect(true);
        }else{
            entity.setAllSelect(false);
        }
    }

    /**
     * A header with no rows is ignored. An all-selected header is cleared photo by photo.
     * Otherwise, unless the book is full, SelectAllPhotoOfDayTask adds the header's photos,
     * prompting for low-resolution ones.
     */
    private void clickHeader(int position){
        PinnedHeaderEntity entity = (PinnedHeaderEntity) mAdapter.getData().get(position);
        if(entity.dataList.size()==0){
            return;
        }

        if(entity.isAllSelect()){
            entity.setAllSelect(false);

            GalleryContents.GalleryFile galleryFile = null;
            SNSContents.SNSImageFile snsImageFile = null;

            // The header's rows sit right after it in data, so positions position + 1 through
            // position + size are exactly its rows.
            for(int i=1; i<=entity.dataList.size(); i++){
                PinnedHeaderEntity item = (PinnedHeaderEntity) mAdapter.getData().get(position+i);
                int dataIndex = (Integer) item.getData();
                PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();
                selThumb.Type = m_nFromSNS;

                if (m_nFromSNS == 0) {
                    galleryFile = GalleryContents.galleryFiles.elementAt(dataIndex);
                    selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                }else{
                    snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(dataIndex);
                    selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                }

                int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
                if(nIndex >= 0){
                    PhotoImageContents.SelThumb s = PhotoImageContents.selectedThumbIds.get(nIndex);
                    if(s.Type == 0){
                        galleryFile.m_bSelected = false;
                    }else{
                        snsImageFile.m_bSelected = false;
                    }
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, s);
                    // Each removal frees its frame and refreshes the spread that held it.
                    select_Image_status.get(s.PageNo).set(s.ImageNo, false);
                    if(UpDownStatus){
                        setChangeGallery(s.PageNo);
                        setGalleryAdapter();
                    }else {
                        showSelInfo();
                    }
                }
            }

            showGridView();
        } else{
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                String sMsg = IMG_COUNT + "장의 사진을 선택해 주십시오.";
                ShowAlertDialog(sMsg);
                return;
            }
            // The task and selectAllPhotoOfDay read these two fields. m_nDayPhotoCount counts the
            // rows still to be visited.
            mSelectedHeaderEntity = entity;
            m_nDayPhotoCount = entity.dataList.size();
            SelectAllPhotoOfDayTask selectAllPhotoOfDayTask = new SelectAllPhotoOfDayTask();
            selectAllPhotoOfDayTask.execute();
        }
    }
    /**
     * Selects the photos under one date header. The step in onPostExecute, on the main thread, adds
     * photos until it meets the first low-resolution one and loads it into the dialog. The dialog's
     * dismiss then counts that photo as handled and starts a new task for the rest, so one task
     * runs per prompt.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        /**
         * One dialog per task. selectAllPhotoOfDay loads it only when it stops at a low-resolution
         * photo.
         */
        private PhotoCheckDlg photoCheckDlg;
        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            photoCheckDlg=new PhotoCheckDlg(DicaBookSelectImageActivity.this);
            photoCheckDlg.mFromSNS=false;
            photoCheckDlg.galleryFile=null;
            // A yes puts the photo in the first free frame, flagged IsLow, and copies the dialog's
            // ALL_Select into ALL_Apply. Yes or no, the photo counts as visited, and a new task
            // goes on with the rest.
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    if (dlg.mIsDirty) {
                        dlg.galleryFile.m_bSelected = true;
                        int pageNo = 0;
                        int imageNo = 0;
                        boolean isAdd = false;
                        for (int j = 0; j < select_Image_status.size(); j++) {
                            for (int k = 0; k < select_Image_status.get(j).size(); k++) {
                                if (select_Image_status.get(j).get(k) == false) {
                                    imageNo = k;
                                    pageNo = j;
                                    isAdd = true;
                                    break;
                                }
                            }

                            if (isAdd)
                                break;
                        }
                        PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();
                        selThumb.Type = 0;
                        selThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        selThumb.IsLow=true;
                        selThumb.PageNo = pageNo;
                        selThumb.ImageNo = imageNo;
                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(pageNo).set(imageNo, true);

                        boolean checkComplete = false;
                        for (int j = 0; j < select_Image_status.get(pageNo).size(); j++) {
                            if (select_Image_status.get(pageNo).get(j) == false) {
                                checkComplete = true;
                                break;
                            }
                        }

                        if (checkComplete) {
                            m_nSelPage = pageNo;
                        } else{
                            m_nSelPage = pageNo + 1;
                        }
                        if(dlg.ALL_Select){
                            ALL_Apply = true;
                        }else{
                            ALL_Apply = false;
                        }
                    }
                    m_nDayPhotoCount--;
                    SelectAllPhotoOfDayTask selectAllPhotoOfDayTask = new SelectAllPhotoOfDayTask();
                    selectAllPhotoOfDayTask.execute();
                }
            });
        }
        @Override
        protected Void doInBackground(final Void... unused) {
            // No background work is done; the task only shows the loading view before the
            // main-thread step runs.
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Adds what it can. dlg.galleryFile is set only if the walk stopped at a
            // low-resolution photo, and only then is the prompt shown.
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if(photoCheckDlg.galleryFile!=null){
                photoCheckDlg.show();
            }
            // When the day is done or the book is full, the header check and the views are
            // refreshed. The header is found through the first row's headerIndex.
            if(m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                ALL_Apply = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                if (UpDownStatus) {
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                }else{
                    showSelInfo();
                }
            }
        }
    }
    /**
     * Walks the remaining rows of mSelectedHeaderEntity, starting at the first one not yet
     * visited. Already selected and unsupported files are skipped and acceptable ones are added.
     * With ALL_Apply off, the first photo under its frame minimum is loaded into dlg and ends the
     * walk without being counted.
     */
    private void selectAllPhotoOfDay(final PhotoCheckDlg dlg){
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
            return;
        }
        int nSelectedTemplateIdx;
        int nSelectedImageIdx;

        while(m_nDayPhotoCount > 0){
            // Visits rows in order. With 5 rows and m_nDayPhotoCount 5 it reads dataList[0]; with
            // 2 left it reads dataList[3].
            int position =  mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            PinnedHeaderEntity entity = (PinnedHeaderEntity) mAdapter.getData().get(position);
            int nImageIndex = (Integer) entity.getData();
            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            selThumb.Type = m_nFromSNS;

            SNSContents.SNSImageFile snsImageFile = null;
            GalleryContents.GalleryFile galleryFile = null;
            if (m_nFromSNS == 0){
                galleryFile = GalleryContents.galleryFiles.elementAt(nImageIndex);
                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
            } else{
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            // An already selected photo counts as visited and is passed over.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0){
                m_nDayPhotoCount--;
                continue;
            }

            int nWidth = 0, nHeight = 0;
            long lSize = 0;
            String m_strFileExtension = "";
            String m_strFileOrgPath = "";
            // 이미지 크기
            if (selThumb.Type == 0) {
                if (galleryFile.m_nWidth == 0
                        || galleryFile.m_nHeight == 0) {
                    galleryFile.setImageSizeFromFile();
                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                }
                nWidth = galleryFile.m_nWidth;
                nHeight = galleryFile.m_nHeight;
                m_strFileExtension = galleryFile.m_strFileExtension;
                m_strFileOrgPath = galleryFile.m_strFullPath;
                lSize = galleryFile.m_lSize;
            }else{

                nWidth = snsImageFile.m_nWidth;
                nHeight = snsImageFile.m_nHeight;
                String sLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;
                m_strFileExtension = snsImageFile.m_strFileExtension;
                m_strFileOrgPath = snsImageFile.m_strOriginalUrl;
                DownloadThumbnail downloadThumbnail = new DownloadThumbnail(snsImageFile.m_strSmallUrl, sLocalPath+"_.jpg");
                downloadThumbnail.execute();
                lSize = 30 * 1024 * 1024;

            }

            if (nWidth < 0 || nHeight < 0) {
                m_strFileExtension = "UNKNOWN";
            }

            boolean isAdded = false;

            nSelectedTemplateIdx = 0;
            nSelectedImageIdx = 0;

            for (int nL = 0; nL < select_Image_status.size(); nL++) {
                for (int mI = 0; mI < select_Image_status.get(nL).size(); mI++) {
                    if (select_Image_status.get(nL).get(mI) == false) {
                        nSelectedTemplateIdx = nL;
                        nSelectedImageIdx = mI;
                        isAdded = true;
                        break;
                    }
                }

                if (isAdded)
                    break;
            }

            final int MIN_WIDTH = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinWidth;
            final int MIN_HEIGHT = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinHeight;

            // The shorter side goes into nWidth before the comparison with the frame minimum, as
            // in the restore path.
            if (nWidth > nHeight) {
                int nTmp = nHeight;
                nHeight = nWidth;
                nWidth = nTmp;
            }

            // With ALL_Apply on, every file that passes the format, 13000 px and 30 MiB checks is
            // added without a prompt, and low ones are flagged IsLow.
            if (ALL_Apply) {
                if ((m_strFileExtension.toLowerCase().equals("jpg")
                        || m_strFileExtension.toLowerCase().equals("jpeg")
                        || m_strFileExtension.toLowerCase().equals("png")
                        || m_strFileExtension.toLowerCase().equals("heic")
                        || m_strFileExtension.toLowerCase().equals("heif")) && nWidth <= 13000
                        && nHeight <= 13000 && lSize <= 30 * 1024 * 1024) {

                } else {
                    m_nDayPhotoCount--;
                    continue;
                }

                if (selThumb.Type == 0) {
                    galleryFile.m_bSelected = true;
                } else{
                    snsImageFile.m_bSelected = true;
                }

                selThumb.PageNo = nSelectedTemplateIdx;
                selThumb.ImageNo = nSelectedImageIdx;

                if(nWidth< MIN_WIDTH  || nHeight< MIN_HEIGHT){
                    selThumb.IsLow=true;
                }

                PhotoImageContents.selectedThumbIds.add(selThumb);
                select_Image_status.get(nSelectedTemplateIdx).set(nSelectedImageIdx, true);
                boolean checkComplete = false;
                for (int j = 0; j < select_Image_status.get(nSelectedTemplateIdx).size(); j++) {
                    if (select_Image_status.get(nSelectedTemplateIdx).get(j) == false) {
                        checkComplete = true;
                        break;
                    }
                }

                if (checkComplete) {
                    m_nSelPage = nSelectedTemplateIdx;
                } else{
                    m_nSelPage = nSelectedTemplateIdx + 1;
                }

                m_nDayPhotoCount--;
                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                    break;
                }
                continue;
            } else {
                // Without ALL_Apply, the same checks only skip bad files. Whether a photo is added
                // now or prompted for is decided below by the frame minimum.
                if ((m_strFileExtension.toLowerCase().equals("jpg")
                        || m_strFileExtension.toLowerCase().equals("jpeg")
                        || m_strFileExtension.toLowerCase().equals("png")
                        || m_strFileExtension.toLowerCase().equals("heic")
                        || m_strFileExtension.toLowerCase().equals("heif")) && nWidth <= 13000
                        && nHeight <= 13000 && lSize <= 30 * 1024 * 1024) {

                } else {
                    m_nDayPhotoCount--;
                    continue;
                }

            }

            if(nWidth >= MIN_WIDTH && nHeight >= MIN_HEIGHT){
                if (selThumb.Type == 0) {
                    galleryFile.m_bSelected = true;
                } else{
                    snsImageFile.m_bSelected = true;
                }

                selThumb.PageNo = nSelectedTemplateIdx;
                selThumb.ImageNo = nSelectedImageIdx;
                if(nWidth< MIN_WIDTH  || nHeight< MIN_HEIGHT){
                    selThumb.IsLow = true;
                }

                PhotoImageContents.selectedThumbIds.add(selThumb);
                select_Image_status.get(nSelectedTemplateIdx).set(nSelectedImageIdx, true);

                boolean checkComplete = false;
                for (int j = 0; j < select_Image_status.get(nSelectedTemplateIdx).size(); j++) {
                    if (select_Image_status.get(nSelectedTemplateIdx).get(j) == false) {
                        checkComplete = true;
                        break;
                    }
                }

                if (checkComplete) {
                    m_nSelPage = nSelectedTemplateIdx;
                } else{
                    m_nSelPage = nSelectedTemplateIdx + 1;
                }
                m_nDayPhotoCount--;
                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                    break;
                }


                continue;
            }

            // The photo under the minimum is handed to the dialog and the walk stops.
            // m_nDayPhotoCount is lowered by the dismiss listener, not here.
            dlg.galleryFile=galleryFile;
            dlg.photo_width=nWidth;
            dlg.photo_height=nHeight;
            dlg.mSelThumsArray.add(m_strFileOrgPath);
            dlg.mSelReasons.add("LOW");
            dlg.recommand_width = MIN_WIDTH;
            dlg.recommand_height = MIN_HEIGHT;

            break;
        }
    }
    /**
     * Downloads one image to a local path in the background, skipping the download when the file
     * already exists. While it runs, the copying animation shows and photo taps in the grid are
     * ignored; when it finishes, the preview is refreshed.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String _url, String _path) {
            imageUrl = _url;
            filePath = _path;
        }

        // Happens before running background thread
        @Override
        protected void onPreExecute() {
            success = 0;
            if(findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            mApplyingImageHandler.sendEmptyMessage(0);
            // Photo taps in the grid are ignored from here until onPostExecute.
            OnTouch = false;
        }

        // Download the image in background unless it already exists
        @Override
        protected Void doInBackground(Void... test) {
            File orgFile = new File(filePath);
            if(!orgFile.exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
            // The preview is redrawn once the file is in place.
            setGalleryAdapter();
            if(findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.GONE);

            mApplyingImageHandler.removeMessages(0);
            OnTouch = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                }
            });

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            // Clears every selection: unmarks each file, frees every frame, clears all header
            // checks and the ALL_Apply and Allow answers, then empties the list and redraws the
            // grid and the strip.
            case R.id.btnAllRemoveSelected:

                for (PhotoImageContents.SelThumb s : PhotoImageContents.selectedThumbIds) {
                    if(s.Type == 0){
                        GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(s.ThumbIds);
                        gf.m_bSelected = false;
                    }else{
                        // SNS selections are found by using ThumbIds as the list index.
                        PhotoImageContents.SNS.elementAt(s.Type).SNSFiles.elementAt(s.ThumbIds.intValue()).m_bSelected = false;
                    }
                }

                for(int j = 0; j < select_Image_status.size(); j++){
                    for (int k = 0; k < select_Image_status.get(j).size(); k++){

                        select_Image_status.get(j).set(k, false);
                    }
                }

                for(int i = 0; i < data.size(); i++){
                    if(data.get(i).isAllSelect()){
                        data.get(i).setAllSelect(false);
                    }
                }

                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
                break;
            // Works in two passes. The first pass lists, in one dialog, every unselected file with
            // an unsupported format, a side over 13000 px or a size over 30 MiB. The second pass,
            // onSelect(0), walks the files again and adds the rest.
            case R.id.btnAllSelect:
                if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    break;
                } else {
                    if(m_nFromSNS != 0) {
                        nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                    } else {
                        // For phone photos the count covers all files or only the chosen folder,
                        // and index i is read through m_arrFileIndexs.
                        if(m_nSelectedDirId < 0) nFileCntInDir = GalleryContents.galleryFiles.size();
                        else nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                    }
                    SNSContents.SNSImageFile session_SNS_file = null;
                    GalleryContents.GalleryFile session_Gallery_file = null;
                    final PhotoCheckDlg photoCheckDlg=new PhotoCheckDlg(this);

                    for(int i = 0; i < nFileCntInDir; i++){
                        int nWidth, nHeight;
                        long lSize;
                        String m_strFileExtension;
                        String m_strFileOrgPath="";
                        PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                        if(m_nFromSNS != 0){
                            // SNS files are read by index i directly, since an SNS list is shown
                            // unsorted as 0 to n - 1.
                            session_SNS_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                            nWidth=session_SNS_file.m_nWidth;
                            nHeight=session_SNS_file.m_nHeight;
                            selThumb.Type = m_nFromSNS;
                            selThumb.ThumbIds = session_SNS_file.m_lThumbnailId;
                            m_strFileExtension=session_SNS_file.m_strFileExtension;
                            m_strFileOrgPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + session_SNS_file.m_strName;
                            // A download of the small image starts for each SNS file visited,
                            // before the check for an existing selection.
                            DownloadThumbnail downloadThumbnail = new DownloadThumbnail(session_SNS_file.m_strSmallUrl, m_strFileOrgPath+"_.jpg");
                            downloadThumbnail.execute();
                            lSize = 30 * 1024 * 1024;

                        } else {
                            session_Gallery_file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                            nWidth=session_Gallery_file.m_nWidth;
                            nHeight=session_Gallery_file.m_nHeight;
                            selThumb.Type = 0;
                            selThumb.ThumbIds = session_Gallery_file.m_lThumbnailId;
                            m_strFileExtension=session_Gallery_file.m_strFileExtension;
                            m_strFileOrgPath=session_Gallery_file.m_strFullPath;
                            lSize=session_Gallery_file.m_lSize;
                        }


                        if(selThumb.Type == 0){
                            photoCheckDlg.mFromSNS=false;
                        }else{
                            photoCheckDlg.mFromSNS=true;
                        }

                        // Files that are already selected are left out of the dialog.
                        if(PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                            continue;
                        }

                        if(!(m_strFileExtension.toLowerCase().equals("jpg")
                                || m_strFileExtension.toLowerCase().equals("jpeg")
                                || m_strFileExtension.toLowerCase().equals("png")
                                || m_strFileExtension.toLowerCase().equals("heic")
                                || m_strFileExtension.toLowerCase().equals("heif"))) {
                            photoCheckDlg.mSelThumsArray.add(m_strFileOrgPath);
                            photoCheckDlg.mSelReasons.add("PNG");
                            continue;
                        }
                        if (nWidth > 13000 || nHeight > 13000) {
                            photoCheckDlg.mSelThumsArray.add(m_strFileOrgPath);
                            photoCheckDlg.mSelReasons.add("HIGH");
                            continue;
                        }
                        if (lSize > 30 * 1024 * 1024) {
                            photoCheckDlg.mSelThumsArray.add(m_strFileOrgPath);
                            photoCheckDlg.mSelReasons.add("SIZE");
                            continue;
                        }
                    }

                    // The dialog lists all refused files at once.
                    if(photoCheckDlg.mSelThumsArray.size()>0)
                        photoCheckDlg.show();

                    // Runs whether or not the dialog was shown.
                    onSelect(0);
                }
                break;
            case R.id.btnSNSPhone:
            // Toggles the picker. Closing it reopens the current source: phone folders are rebuilt
            // by GalleryList, and an SNS source by running its button's case again. Opening it
            // hides the preview and the image grid and shows the source bar.
            case R.id.txtDetailTitle:
                if (isFolder){

                    isFolder = false;
                    if(m_nFromSNS==SNS_PHONE){
                        GalleryList();
                    }else if(m_nFromSNS==SNS_KAKAO){
                        onClick(findViewById(R.id.btnSNSKakao));
                    }else if(m_nFromSNS==SNS_GOOGLE){
                        onClick(findViewById(R.id.btnSNSGoogle));
                    }else if(m_nFromSNS==SNS_FACEBOOK){
                        onClick(findViewById(R.id.btnSNSFacebook));
                    }else if(m_nFromSNS==SNS_INSTAGRAM){
                        onClick(findViewById(R.id.btnSNSInstagram));
                    }
                }
                else {
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    txtDetailTitle.setText("모든 사진");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
                    btnUpDownPreview.setVisibility(View.GONE);
                    layoutPreview.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }
                break;
            // While a source holds no images, its button opens that source's login screen, and
            // onActivityResult shows the images once the screen returns RESULT_OK. Otherwise all
            // files of the source are shown unsorted, and the sort control is hidden.
            case R.id.btnSNSKakao:

                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent i = new Intent(DicaBookSelectImageActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(i, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                } else {

                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();

                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSGoogle:

                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    Intent i = new Intent(DicaBookSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(i, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {

                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSFacebook:
                isFolder = false;

                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    Intent i = new Intent(DicaBookSelectImageActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(i, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {

                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSInstagram:
                isFolder = false;

                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    Intent i = new Intent(DicaBookSelectImageActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(i, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {

                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnNext :
                // A book that is not full asks first, and onNext runs only on a yes.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    Confirm2Dlg delAlert = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예", "아니오");
                    delAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                            if (dlg.mIsDirty) {
                                onNext();
                            }
                        }
                    });
                    delAlert.show();
                } else {
                    onNext();
                }
                break;
            case R.id.txtSortType:
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(DicaBookSelectImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alertDlg.setTitle("정렬방식선택");

                // Choosing an entry rebuilds the grid sorted by that index.
                alertDlg.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                });
                alertDlg.create().show();
                break;

            // Switches between the spread preview and the bottom strip of selected photos,
            // refreshing whichever one becomes visible.
            case R.id.btnUpDownPreview:
                if (UpDownStatus){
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

            case R.id.btnGoPrevPage:
                // The arrows step one spread at a time, within 0 to m_nCount - 1.
                if (m_nSelPage > 0) {
                    setChangeGallery(--m_nSelPage);
                }
                break;
            case R.id.btnGoNextPage:
                if (m_nSelPage < m_nCount - 1) {
                    setChangeGallery(++m_nSelPage);
                }
                break;
        }
    }

    /**
     * Shows the chosen count against IMG_COUNT, creates the strip's adapter once with a remove
     * listener, refreshes the strip and scrolls it to its end.
     */
    private void showSelInfo() {
        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);
        // Nothing is shown when the count view is not in the layout.
        if ( findViewById(R.id.txtSelInfo) == null
                || PhotoImageContents.selectedThumbIds == null)
            return;
        ((TextView) findViewById(R.id.txtSelInfo)).setText(
                Html.fromHtml(
                        "<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size()
                                + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));
        if (mSelectedPhotoAdapter == null) {
            View.OnClickListener onDelSel = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing a photo from the strip frees its frame and unmarks the file. The
                    // tag holds the SelThumb.
                    PhotoImageContents.SelThumb s = (PhotoImageContents.SelThumb) v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, s);
                    select_Image_status.get(s.PageNo).set(s.ImageNo, false);

                    if(s.Type == 0){
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(s.ThumbIds);
                        file.m_bSelected = false;
                        // The header is found through m_nGridPosition, only while the grid rows
                        // built by the latest makeImageData still show this photo there.
                        int nPos = file.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == TYPE_DATA
                                && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == file)
                            checkAllSelected(data.get(nPos).headerIndex);
                    }else{
                        // The SNS file is looked up with ThumbIds as the index.
                        SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(s.Type).SNSFiles.get(s.ThumbIds.intValue());
                        file.m_bSelected = false;
                    }
                    showGridView();
                    showSelInfo();
                }
            };
            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, onDelSel, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }

        mSelectedPhotoAdapter.notifyDataSetChanged();

        // The scroll waits 300 ms so the new items are laid out. The offset is 80 dp per selected
        // photo; for example, 5 photos give 400 dp, converted to pixels.
        Handler mHandler = new Handler(new Handler.Callback() {
                @Override public boolean handleMessage(final Message message) {
                    listview.scrollTo(Utils.convertDipToPixels(DicaBookSelectImageActivity.this, 80)
                            * PhotoImageContents.selectedThumbIds.size());
                    return true;
                }
            });
        mHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Goes from index no to the end of the current source and adds each unselected file that
     * passes the format, 13000 px and 30 MiB checks. Each add fills the first free frame, and the
     * loop stops at IMG_COUNT. With bIgnoreMinWidHeight false, files under the frame minimum are
     * left out; with true, they are added as IsLow.
     */
    private void selAllFiles(final boolean bIgnoreMinWidHeight) {
        int nFileCnt = 0;
        if (m_nFromSNS != 0) {
            nFileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        } else {
            if (m_nSelectedDirId < 0) {
                nFileCnt = GalleryContents.galleryFiles.size();
            } else {
                nFileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
            }

        }

        for (int i = no; i < nFileCnt ; i++) {
            int nWidth, nHeight;
            long lSize;
            String m_strFileExtension;
            PhotoImageContents.SelThumb selThumb=new PhotoImageContents.SelThumb();
            GalleryContents.GalleryFile gf = null;
            SNSContents.SNSImageFile snsImageFile = null;

            // Checked before each file, so this loop takes no photo once IMG_COUNT is reached.
            if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                break;

            if (m_nFromSNS == 0) {
                gf = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if(gf.m_nWidth== 0
                        || gf.m_nHeight == 0){
                    gf.setImageSizeFromFile();
                    gf.m_strPhotoDate = GlobalFunction.getPhotoDate(gf.m_strFullPath);
                }
                nWidth=gf.m_nWidth;
                nHeight=gf.m_nHeight;
                selThumb.Type = 0;
                selThumb.ThumbIds = gf.m_lThumbnailId;
                m_strFileExtension = gf.m_strFileExtension;
                lSize = gf.m_lSize;
            } else{
                // SNS files are read by index directly, as their list is shown unsorted.
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                nWidth=snsImageFile.m_nWidth;
                nHeight=snsImageFile.m_nHeight;
                selThumb.Type = m_nFromSNS;
                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                m_strFileExtension = snsImageFile.m_strFileExtension;
                lSize = 30 * 1024 * 1024;
            }

            boolean isAdded = false;

            int nSelectedTemplateIdx = 0;
            int nSelectedImageIdx = 0;

            for (int nL = 0; nL < select_Image_status.size(); nL++) {
                for (int mI = 0; mI < select_Image_status.get(nL).size(); mI++) {
                    if (select_Image_status.get(nL).get(mI) == false) {
                        nSelectedTemplateIdx = nL;
                        nSelectedImageIdx = mI;
                        isAdded = true;
                        break;
                    }
                }

                if (isAdded)
                    break;
            }

            final int MIN_WIDTH = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinWidth;
            final int MIN_HEIGHT = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinHeight;

            if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)
                    && (m_strFileExtension.toLowerCase().equals("jpg")
                    || m_strFileExtension.toLowerCase().equals("jpeg")
                    || m_strFileExtension.toLowerCase().equals("png")
                    || m_strFileExtension.toLowerCase().equals("heic")
                    || m_strFileExtension.toLowerCase().equals("heif"))
                    && nWidth <= 13000 && nHeight <= 13000
                    && lSize <= 30 * 1024 * 1024
                    && (bIgnoreMinWidHeight || (nWidth >= MIN_WIDTH && nHeight >= MIN_HEIGHT))) {

                if (m_nFromSNS == 0) {
                    gf.m_bSelected = true;
                } else{
                    snsImageFile.m_bSelected = true;
                }

                selThumb.PageNo = nSelectedTemplateIdx;
                selThumb.ImageNo = nSelectedImageIdx;
                if(nWidth< MIN_WIDTH  || nHeight< MIN_HEIGHT){
                    selThumb.IsLow=true;
                }

                PhotoImageContents.selectedThumbIds.add(selThumb);
                select_Image_status.get(nSelectedTemplateIdx).set(nSelectedImageIdx, true);
                // m_nSelPage is set to the frame's own page here; there is no step to the next
                // page.
                m_nSelPage = nSelectedTemplateIdx;

                if (UpDownStatus) {
                    setChangeGallery(nSelectedTemplateIdx);
                }
            }

            // The header of every visited row is rechecked, whether or not the photo was added.
            PinnedHeaderEntity entity = data.get(getPositionOfEntity(i));
            checkAllSelected(entity.headerIndex);

        }
    }
    /**
     * Returns the position in data of the data row holding m_arrFileIndexs[i]. It is a linear
     * search that returns 0 when no row matches.
     */
    private int getPositionOfEntity(int i) {
        int position =0;
        for (int j = 0; j < data.size(); j++) {
            if (data.get(j).getItemType()==TYPE_DATA && m_arrFileIndexs.get(i).equals(data.get(j).getData())){
                position = j;
                break;
            }
        }

        return position;
    }
    /**
     * Only RESULT_OK results are handled. The zoom viewer returns its frame table, which replaces
     * select_Image_status; a finished SNS login shows that source's files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if(resultCode == RESULT_OK) {

            if(requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                //ImageZoomViewer를 통해 전송된 선택 상태
                select_Image_status = (ArrayList<ArrayList<Boolean>>)data.getSerializableExtra("SelectStatus");
                showGridView();

                if(UpDownStatus){
                    setGalleryAdapter();
                }else {
                    showSelInfo();
                }

            }else if(requestCode==RESULT_CODE_FOR_SNS_KAKAO) {
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }else if(requestCode==RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }else if(requestCode==RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }else if(requestCode==RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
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
     * Collects the SNS selections whose local file is missing; their URLs and target paths go to
     * the next screen. It then writes the book's photo groups and opens
     * DicaBookMakeProductActivity, closing this screen.
     */
    void onNext() {

        ArrayList<String> aryItems = new ArrayList<String>();
        ArrayList<String> aryPathes = new ArrayList<String>();
        for ( int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb s = PhotoImageContents.selectedThumbIds.get(i);
            // Phone photos are already on the device, so only SNS photos can need a download.
            if(s.Type!=0){
                SNSContents.SNSImageFile sf=PhotoImageContents.SNS.elementAt(s.Type).SNSFiles.elementAt(s.ThumbIds.intValue());
                File f=new File(GlobalConst.PHOTO_FROM_SNS_DIR[s.Type] + sf.m_strName);
                if(!FileManager.isFileExist(f)){
                    aryItems.add(sf.m_strOriginalUrl);
                    aryPathes.add(GlobalConst.PHOTO_FROM_SNS_DIR[s.Type] + sf.m_strName);
                }
            }
        }
        mCurDicaBook.m_lstPhotoFiles.clear();
        // Builds one group per page and one entry per frame, with null for a free frame, so the
        // groups mirror select_Image_status.
        for (int i = 0; i < select_Image_status.size(); i++) {
            ArrayList<DicaBookFile> lPhotoGroup = new ArrayList<DicaBookFile>();
            lPhotoGroup.clear();
            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                DicaBookFile file = new DicaBookFile();
                if (select_Image_status.get(i).get(j)) {
                    // The frame's file comes from the selection whose PageNo and ImageNo match
                    // that frame.
                    for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                        PhotoImageContents.SelThumb s = PhotoImageContents.selectedThumbIds.get(k);
                        if (s.PageNo == i && s.ImageNo == j) {
                            if(s.Type == 0){
                                GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(s.ThumbIds);
                                if(gf.m_nWidth== 0
                                        || gf.m_nHeight == 0){
                                    gf.setImageSizeFromFile();
                                    gf.m_strPhotoDate = GlobalFunction.getPhotoDate(gf.m_strFullPath);
                                }
                                file.m_nThumbId = gf.m_lThumbnailId;
                                file.m_strFilePath = gf.m_strFullPath;
                                // Rotation is read from EXIF. For SNS photos it is read from the
                                // local file, which holds it once the original is saved.
                                file.m_nRotation = Utils.GetExifOrientation(gf.m_strFullPath);
                                file.m_Width = gf.m_nWidth;
                                file.m_Height = gf.m_nHeight;
                            }else{
                                SNSContents.SNSImageFile sf=PhotoImageContents.SNS.elementAt(s.Type).SNSFiles.get(s.ThumbIds.intValue());
                                file.m_nThumbId = sf.m_lThumbnailId;
                                file.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[s.Type] + sf.m_strName;
                                file.m_nRotation=Utils.GetExifOrientation(file.m_strFilePath);
                                file.m_Width = sf.m_nWidth;
                                file.m_Height = sf.m_nHeight;
                            }
                            lPhotoGroup.add(file);
                            break;
                        }
                    }
                }else {
                    lPhotoGroup.add(null);
                }
            }
            mCurDicaBook.m_lstPhotoFiles.add(lPhotoGroup);
        }


        // The book, the layout and the two download lists travel in the intent.
        Intent intent = new Intent(this, DicaBookMakeProductActivity.class);
        intent.putExtra("DicaBook", mCurDicaBook);
        intent.putExtra("Layout", mLayoutInfo);
        intent.putExtra("Url_List", aryItems);
        intent.putExtra("File_Path", aryPathes);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Handles the file at index no of the current list, then moves to the next index, either by
     * calling itself again or, after a prompt, from the dismiss listener. Selected files, and
     * files that fail the format, 13000 px or 30 MiB checks, are passed over. Photos that meet the
     * frame minimum are added, and a photo under it is prompted for. The walk ends at
     * nFileCntInDir or IMG_COUNT, hiding the loading view.
     */
    void onSelect(final int no) {

        // Only the first call of a walk shows the loading view.
        if (no == 0) {
            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        int nFileCnt = 0;

        final PhotoCheckDlg dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);

        // Stored in the field because the dismiss listener and selAllFiles read the position from
        // there.
        this.no = no;
        nFileCnt = nFileCntInDir;

            if(this.no >= nFileCnt || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {

                showGridView();
                if(UpDownStatus){
                    setGalleryAdapter();
                }else {
                    showSelInfo();
                }
                if (findViewById(R.id.layoutLoading) != null)
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
                return;
            }

            // After a yes-to-all answer, every remaining file goes to selAllFiles with the last
            // answer in Allow, and the walk ends.
            if(ALL_Apply == true){
                selAllFiles(Allow);
                showGridView();
                if(UpDownStatus){
                    setGalleryAdapter();
                }else {
                    showSelInfo();
                }
                if (findViewById(R.id.layoutLoading) != null)
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
                ALL_Apply = false;
                return;
            }

            GalleryContents.GalleryFile gf = null;
            final PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            SNSContents.SNSImageFile snsImageFile = null;
            int nWidth = 0, nHeight = 0;
            String m_strFileOrgPath ="";
            String m_strFileExtension = "";
            if(m_nFromSNS == 0) {
                gf = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                selThumb.ThumbIds = gf.m_lThumbnailId;
                selThumb.Type = 0;
                if(gf.m_nWidth== 0
                        || gf.m_nHeight == 0){
                    gf.setImageSizeFromFile();
                    gf.m_strPhotoDate = GlobalFunction.getPhotoDate(gf.m_strFullPath);
                }
                nWidth = gf.m_nWidth;
                nHeight = gf.m_nHeight;
                m_strFileExtension = gf.m_strFileExtension;
                m_strFileOrgPath = gf.m_strFullPath;

            }else {

                // SNS files are read by the walk index directly, which matches m_arrFileIndexs
                // because SNS lists are shown unsorted as 0 to n - 1.
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                selThumb.Type = m_nFromSNS;
                nWidth = snsImageFile.m_nWidth;
                nHeight = snsImageFile.m_nHeight;
                m_strFileExtension = snsImageFile.m_strFileExtension;
                m_strFileOrgPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;


            }


            if(selThumb.Type ==0){
                dlg.mFromSNS=false;
            }else{
                dlg.mFromSNS=true;
            }

            long lSize = 0;

            // SNS files get 30 MiB, so they pass the inclusive size limit.
            if(m_nFromSNS == 0) {
                lSize = gf.m_lSize;
            }else{
                lSize = 30 * 1024 * 1024;
            }

            int nSelectedTemplateIdx = 0;
            int nSelectedImageIdx = 0;

            boolean isAdded = false;
            for (int nL = 0; nL < select_Image_status.size(); nL++) {
                for (int mI = 0; mI < select_Image_status.get(nL).size(); mI++) {
                    if (select_Image_status.get(nL).get(mI) == false) {
                        nSelectedTemplateIdx = nL;
                        nSelectedImageIdx = mI;
                        isAdded = true;
                        break;
                    }
                }

                if (isAdded)
                    break;
            }

            final int MIN_WIDTH = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinWidth;
            final int MIN_HEIGHT = MinWidHet.get(nSelectedTemplateIdx).get(nSelectedImageIdx).MinHeight;


            // An already selected file only rechecks its header, and the walk moves on.
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                PinnedHeaderEntity entity = data.get(getPositionOfEntity(this.no));
                checkAllSelected(entity.headerIndex);

                if (++this.no >= nFileCnt || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if(UpDownStatus){
                        setGalleryAdapter();
                    }else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }

                onSelect(this.no);
                return;
            }

            final int pageNo = nSelectedTemplateIdx;
            final int imageNo = nSelectedImageIdx;
            final GalleryContents.GalleryFile finalGalleryFile = gf;
            final SNSContents.SNSImageFile finalImage_File = snsImageFile;
            // unsupported, too large or too heavy files are skipped
            if (!(m_strFileExtension.toLowerCase().equals("jpg")
                    || m_strFileExtension.toLowerCase().equals("jpeg")
                    || m_strFileExtension.toLowerCase().equals("png")
                    || m_strFileExtension.toLowerCase().equals("heic")
                    || m_strFileExtension.toLowerCase().equals("heif"))
                    || nWidth > 13000 || nHeight > 13000
                    || lSize > 30 * 1024 * 1024) {
                PinnedHeaderEntity entity = data.get(getPositionOfEntity(this.no));
                checkAllSelected(entity.headerIndex);

                if (++this.no >= nFileCnt || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if(UpDownStatus){
                        setGalleryAdapter();
                    }else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }

                onSelect(this.no);
                return;
            }

            // The file is marked selected before the answer, and a no clears the mark again. Its
            // frame is not taken yet.
            if(nWidth< MIN_WIDTH  || nHeight< MIN_HEIGHT){
                dlg.recommand_width = MIN_WIDTH;
                dlg.recommand_height = MIN_HEIGHT;
                dlg.photo_width = nWidth;
                dlg.photo_height = nHeight;
                dlg.pageNo = pageNo;
                dlg.imageNo = imageNo;
                dlg.mSelThumsArray.add(m_strFileOrgPath);
                dlg.mSelReasons.add("LOW");
                if (selThumb.Type == 0) {
                    GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no)).m_bSelected = true;
                } else{
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no).m_bSelected = true;
                }

            }else {

                if (selThumb.Type == 0) {
                    gf.m_bSelected = true;
                } else{
                    snsImageFile.m_bSelected = true;
                }

                selThumb.PageNo = pageNo;
                selThumb.ImageNo = imageNo;
                selThumb.IsLow = false;
                PhotoImageContents.selectedThumbIds.add(selThumb);
                select_Image_status.get(pageNo).set(imageNo, true);
                m_nSelPage = pageNo;
                // A photo that meets the minimum is added at once, and the preview moves to its
                // page.
                setChangeGallery(m_nSelPage);

                PinnedHeaderEntity entity = data.get(getPositionOfEntity(this.no));
                checkAllSelected(entity.headerIndex);

                if (++this.no >= nFileCnt || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if(UpDownStatus){
                        setGalleryAdapter();
                    }else {
                        showSelInfo();
                    }

                    if (findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }

                onSelect(this.no);
                return;
            }

        // The listener is attached right after show. It runs on dismiss, which can only come
        // later.
        if (dlg.mSelThumsArray.size() > 0) {
            Dlg_flag = true;
            dlg.show();

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    // A yes adds the photo to the frame chosen before the prompt and sets Allow. A
                    // no unmarks the file and sets Allow false, which makes selAllFiles leave low
                    // photos out.
                    if (dlg.mIsDirty == true) {
                        if (selThumb.Type == 0) {
                            finalGalleryFile.m_bSelected = true;
                        } else{
                            finalImage_File.m_bSelected = true;
                        }

                        selThumb.PageNo = pageNo;
                        selThumb.ImageNo = imageNo;
                        selThumb.IsLow = true;
                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        m_nSelPage = pageNo;
                        Allow = true;
                    }else{
                        if (selThumb.Type == 0) {
                            finalGalleryFile.m_bSelected = false;
                        } else{
                            finalImage_File.m_bSelected = false;
                        }
                        select_Image_status.get(pageNo).set(imageNo, false);
                        Allow = false;
                    }

                    PinnedHeaderEntity entity = data.get(getPositionOfEntity(DicaBookSelectImageActivity.this.no));
                    checkAllSelected(entity.headerIndex);

                    DicaBookSelectImageActivity.this.no++;
                    // ALL_Select makes the next onSelect call, if the walk goes on, hand the rest
                    // of the files to selAllFiles.
                    if(dlg.ALL_Select){
                        ALL_Apply = true;
                    }else{
                        ALL_Apply = false;
                    }

                    if (DicaBookSelectImageActivity.this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                        showGridView();
                        if(UpDownStatus){
                            setGalleryAdapter();
                        }else {
                            showSelInfo();
                        }

                        if (findViewById(R.id.layoutLoading) != null)
                            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        mloadingImageHandler.removeMessages(0);
                        return;

                    } else{
                        onSelect(DicaBookSelectImageActivity.this.no);
                    }
                }
            });
        }
    }

    /**
     * Asks before leaving. On a yes it opens the design selection, closes this screen and empties
     * the shared selection list.
     */
    @Override
    public void onBackPressed () {

        Confirm2Dlg delAlert = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        delAlert.show();

        delAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                if (dlg.mIsDirty) {
                    isLoading = false;
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, DicaBookDesignSelectActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    // 선택 정보 초기화

                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });



    }
    /**
     * Later resumes reload the gallery, and rebuild the folder list when reLoadGallery returns
     * true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!mFirstLoad)
        {
            if(reLoadGallery())
            {
                GalleryList();
            }
        }
        else
            mFirstLoad = false;

    }
    /**
     * Item view types shared by the grid adapter and the pinned decoration: 1 for header rows, 2
     * for photo rows.
     */
    private static final int TYPE_DATA = 2;
    private static final int TYPE_HEADER = 1;
}
