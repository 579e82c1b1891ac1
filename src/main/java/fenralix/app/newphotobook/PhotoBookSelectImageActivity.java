/*
 * Lets the user fill a photo book's image frames with photos from the phone gallery or from SNS
 * sources, then passes the filled layout on to the editing screen. The slot table
 * select_Image_status holds one Boolean per frame of each spread, and
 * PhotoImageContents.selectedThumbIds holds the chosen photos; the two are kept in step. Each
 * selection path finds the first free slot in spread-then-frame order, checks the photo's format,
 * pixel size and byte size, compares it with that slot's minimum from MinWidHet, then stores
 * PageNo and ImageNo on the SelThumb and marks the slot. makeImageData rebuilds the grid rows for
 * the current source and folder. showGridView, setGalleryAdapter and showSelInfo then redraw the
 * grid, the spread preview and the bottom strip. Bulk selection runs through onSelect's chain or
 * through SelectAllPhotoOfDayTask, and pauses on a PhotoCheckDlg when a photo is below the minimum
 * size.
 */
package fenralix.app.newphotobook;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dicabook.DesignInfo;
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
import fenralix.app.photoprint.GalleryContents.GalleryDir;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class PhotoBookSelectImageActivity extends GalleryBaseActivity implements OnClickListener {
    /**
     * Source codes 0 to 4 serve as m_nFromSNS values and as SelThumb.Type. The non-zero codes also
     * index PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR. Code 0 means the phone
     * gallery, whose files come from GalleryContents instead.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell the zoom viewer
     * apart from the four SNS login screens, and it acts only on RESULT_OK.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    /*
     * 0 : 폰 1 : 카카오스토리 2 : 구글드라이브 3 : 페이스북 4 : 인스타그램
     */
    int m_nFromSNS = 0;

    /**
     * Static hand-off of the book being made and of its page templates. onCreate reads both
     * without a null check, so both must be set before the activity starts. onNext passes
     * mCurPhotoBook on through PhotoBookMakeProductActivity's static field.
     */
    public static PhotoBookInfo mCurPhotoBook;
    public static Vector<NewPhotoBookPageTemplate> mPageListTemplate;

    GridView ImageGrid;

    ScrollView galleryList;

    LinearLayout layoutList;
    LinearLayout layoutLoading, layoutSNSBottom, layoutBottom;
    LinearLayout mSelPhotoList;
    RelativeLayout layoutNewLoading;

    RecyclerView mRecyclerView;
    /**
     * Flat row list behind the grid. Header rows have type 1; photo rows have type 2, and their
     * getData is a file index. The photo rows of a date directly follow their header, and
     * clickHeader relies on that when it walks the rows after a header.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    /**
     * Index into m_lstSortType. For phone photos, 0 sorts newest first and 1 oldest first by
     * m_lCreateDate. makeImageData leaves SNS lists in list order.
     */
    int m_nSortType = 0;
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};
    /**
     * File indexes of the open folder or SNS list, in display order. makeImageData sorts this list
     * in place. onSelect, selAllFiles and getPositionOfEntity read its i-th entry to reach the
     * i-th shown photo.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

    RelativeLayout layoutPreview, btnUpDownPreview;
    RelativeLayout layoutSubPhone;
    RelativeLayout layoutImage;

    TextView txtDetailTitle, txtLeftPageTitle, txtRightPageTitle;

    private OneFlingGallery mGallery;

    /**
     * True while the spread preview is shown instead of the selected-photo strip. After a change
     * the code refreshes only the visible pane: setGalleryAdapter when true, showSelInfo when
     * false.
     */
    boolean UpDownStatus = true;

    /**
     * Minimum pixel width and height per frame, shaped like select_Image_status: one row per
     * spread and one entry per image frame. Depending on the path, a photo smaller than its target
     * slot's entry is refused, offered in a dialog, or placed with IsLow set.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();
    public ArrayList<ImageFile> arrImageFileList = new ArrayList<>();

    GalleryDir m_curDir;
    /**
     * Folder whose photos are listed; a negative value means all phone photos. GalleryList reads
     * it again to reopen the same folder when the folder list is rebuilt.
     */
    int m_nSelectedDirId;
    int m_nSelCntInCurFolder;
    /**
     * Number of files the onSelect chain walks. The select-all button sets it before calling
     * onSelect(0), and the chain ends when the cursor no reaches it.
     */
    public int nFileCntInDir;

    String m_nProductName;

    int IMG_COUNT;

    /**
     * Spread shown in the preview. After a placement it moves to the next spread once the current
     * one has no free frame. setChangeGallery clamps it to the last spread.
     */
    private int m_nSelPage = 0;

    public int m_nCount = 0;

    /**
     * State of the bulk-select chain. ALL_Apply makes the next onSelect step handle all remaining
     * files at once through selAllFiles. Allow holds the user's last dialog answer, which decides
     * whether that pass takes undersized photos. no is the index of the file being checked.
     */
    public boolean Dlg_flag = false;
    public boolean ALL_Apply = false;
    public boolean Allow = false;
    public int no = 0;
    /**
     * Cleared while a DownloadThumbnail task runs, so taps on grid photos are ignored until the
     * download has finished and the preview is refreshed.
     */
    private boolean OnTouch = true;

    /**
     * GalleryList opens the all-photos entry automatically only while this is true, which is its
     * first build. Later builds reopen the entry that matches m_nSelectedDirId.
     */
    public boolean isFirst = true;
    public boolean isFolder = false;
    /**
     * Set by a tap on a pinned header. The next long click on a photo row then only clears it
     * instead of opening the zoom viewer.
     */
    public boolean isHeaderClicked = false;

    /**
     * Shared state of the day-selection rounds: the header being filled and how many of its photos
     * are still to be checked. The count is an offset from the end of the header's dataList, so
     * photo k of n sits at index n minus the count.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    private int m_nDayPhotoCount = 0;

    /**
     * onResume skips its reload on the first call, because onCreate already starts loading through
     * mLoadPhotoHandler. mScrollListenerAdded stops showGridView from adding the bottom-reached
     * listener again on every redraw.
     */
    private boolean mFirstLoad = true;
    private boolean mScrollListenerAdded = false;

    PhotoBookPreviewPageAdapter mPagerAdapter;
    LayoutInfo mLayoutInfo;

    /**
     * Cap on the number of images InstagramDownloadTask collects; readMoreInstagramImages raises
     * it. loadingFlag is true from the task's start until a successful result has been applied,
     * and while it is true no second download starts.
     */
    int limitCnt = 96;
    Boolean loadingFlag = false;
    String m_InstagramSession = "";
    /**
     * Parallel lists filled by InstagramDownloadTask, one entry per collected image at the same
     * index. They are fields, so a later download appends to them, and onPostExecute rebuilds the
     * whole Instagram list from them.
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
        // Builds the per-spread tables, wires the views and starts the photo load. The tables are
        // sized from mCurPhotoBook before any view code runs, because the selection paths index
        // them by spread and frame.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_gallery);

        m_nProductName = getIntent().getStringExtra("Product_Name");
        mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");

        // Spread count: half the page count plus two. For example, a 20-page book gives 12
        // spreads, numbered 0 to 11, which setChangeGallery labels as cover, prologue, inner
        // spreads and epilogue.
        m_nCount = mCurPhotoBook.m_nPageCnt / 2 + 2;

        // Number of photos the book needs. Selection paths stop or show an alert once
        // selectedThumbIds reaches this size, and btnNext asks for confirmation while it is not
        // reached.
        IMG_COUNT = mCurPhotoBook.m_nPhotoCnt;//display img count

        // One row per spread: a false for each image frame in select_Image_status and the frame's
        // minimum size in MinWidHet, so both tables share the indexes [spread][frame].
        // mPageListTemplate must hold at least m_nCount templates.
        for (int j = 0; j < m_nCount; j++) {
            ArrayList<Boolean> bSel = new ArrayList<>();
            ArrayList<MinWidthHeightInfo> tempWH = new ArrayList<>();
            NewPhotoBookPageTemplate curPageTemplate = mPageListTemplate.get(j);
            for (int k = 0; k < curPageTemplate.mListImageFrame.size(); k++) {
                bSel.add(false);
                String pageSize = "10x10";
                // Cover templates (mPageType 1) use the product's size string for the limit
                // calculation; all other page types keep the fixed default.
                if (curPageTemplate.mPageType == 1) {
                    pageSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
                }
                // The minimum is computed from half the template's preview width, the preview
                // height, the page size, the frame size and the product size. The same arguments
                // go to the width and height helpers.
                int limitWidth = GlobalFunction.getLimitWidthPX(150, (float) (curPageTemplate.getPreviewPageWidth()) / 2, curPageTemplate.getPreviewPageHeight(), pageSize, curPageTemplate.mListImageFrame.get(k).width, curPageTemplate.mListImageFrame.get(k).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
                int limitHeight = GlobalFunction.getLimitHeightPX(150, (float) (curPageTemplate.getPreviewPageWidth()) / 2, curPageTemplate.getPreviewPageHeight(), pageSize, curPageTemplate.mListImageFrame.get(k).width, curPageTemplate.mListImageFrame.get(k).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));

                MinWidthHeightInfo minWH = new MinWidthHeightInfo();
                minWH.MinWidth = limitWidth;
                minWH.MinHeight = limitHeight;
                tempWH.add(minWH);
            }
            select_Image_status.add(bSel);// Total Pages Status
            MinWidHet.add(tempWH);// Total Pages Min Size
        }

        txtDetailTitle = findViewById(R.id.txtDetailTitle);
        // The title doubles as the source-panel toggle: it shares the btnSNSPhone branch of
        // onClick.
        txtDetailTitle.setOnClickListener(this);
        txtLeftPageTitle = findViewById(R.id.txtLeftPageTitle);
        txtRightPageTitle = findViewById(R.id.txtRightPageTitle);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        // init layout define
        layoutList = findViewById(R.id.layoutList);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutNewLoading = findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = findViewById(R.id.layoutSNSBottom);
        layoutBottom = findViewById(R.id.layoutBottom);// bottom side
        mSelPhotoList = findViewById(R.id.selPhotoList);// horizontal list

        galleryList = findViewById(R.id.GalleryList);// phone albums
        ImageGrid = findViewById(R.id.ImageGrid);
        layoutSubPhone = findViewById(R.id.layoutSubPhone);
        mRecyclerView = findViewById(R.id.recyclerView);
        layoutImage = findViewById(R.id.layoutImage);

        layoutImage.setVisibility(View.GONE);
        // click listeners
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

        txtLeftPageTitle = findViewById(R.id.txtLeftPageTitle);//left side
        txtRightPageTitle = findViewById(R.id.txtRightPageTitle);//right side
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);//left arrow
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);//right arrow

        // if there are selected IMGs, show the title for all photos
        if (GalleryContents.selectedThumbIds.size() > 0) {
            txtDetailTitle.setText("모든 사진");

        }
        // preview layout
        layoutPreview = findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.GONE);
        // preview show arrow
        btnUpDownPreview = findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        // Swipeable spread preview. Selecting an item keeps m_nSelPage and the page titles in step
        // through setChangeGallery, hides the left arrow on spread 0 and the right arrow on the
        // last spread.
        mGallery = findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();
                setChangeGallery(arg2);
                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

                if (arg2 == 0) {
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                }
                if (arg2 == m_nCount - 1) {
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Both adapters start empty here. The photo rows arrive later, once loading has finished
        // and GalleryList opens a folder.
        showGridView();// photo grid
        setGalleryAdapter();// preview gallery

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);// fold phone
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        {
            // The select-all button starts hidden. mLoadPhotoHandler starts the polling load after
            // 50 ms, and mloadingImageHandler is started here; its messages are removed when
            // loading ends.
            findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
            mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            mloadingImageHandler.sendEmptyMessage(0);
        }
        // Offers to bring back a selection saved earlier. The restore itself runs in the dialog's
        // dismiss listener, which also posts the load messages again.
        getSelectedPhotos();
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the current selection is saved under key 1 unless auto-save has
        // been switched off in preferences; the preference defaults to on.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean isAutoSave = prefs.getBoolean("edit_auto_save_check", true);
            if (isAutoSave) {
                saveSelectedPhotos();
            }
        }
    }
    /**
     * Writes selectedThumbIds to the selection table under key 1, the same key getSelectedPhotos
     * reads and deleteSelectedPhotos clears. The adapter is opened and closed around the single
     * call.
     */
    public void saveSelectedPhotos() {
        PhotoSelectedDbAdapter selectedDbMgr = new PhotoSelectedDbAdapter(this);
        selectedDbMgr.open();
        selectedDbMgr.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, 1);
        selectedDbMgr.close();
    }
    /**
     * Removes the saved selection under key 1. It runs after the user confirms leaving, or after
     * confirming to go on with an incomplete book.
     */
    public void deleteSelectedPhotos() {
        PhotoSelectedDbAdapter selectedDbMgr = new PhotoSelectedDbAdapter(this);
        selectedDbMgr.open();
        selectedDbMgr.DeletePhotoSelectedInfo(1);
        selectedDbMgr.close();
    }
    /**
     * Reads the saved selection, and only when it is not empty asks whether to restore it. On yes,
     * each saved photo that still exists is placed again into the next free slot.
     */
    public void getSelectedPhotos() {
        PhotoSelectedDbAdapter selectedDbMgr = new PhotoSelectedDbAdapter(this);
        selectedDbMgr.open();
        ArrayList<PhotoImageContents.SelThumb> aryThumbs = selectedDbMgr.getPhotoIdList(1);
        selectedDbMgr.close();
        if (aryThumbs.size() > 0) {
            final Confirm2Dlg dlg = new Confirm2Dlg(PhotoBookSelectImageActivity.this,
                    "사진 선택 후 편집하지 않은 내역이 있습니다.\n" +
                            "이전에 선택했었던 사진을 다시 선택할까요?\n" +
                            "단, 이동/삭제된 사진은 제외됩니다.", "예", "아니오");
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    Confirm2Dlg cfgDlg = (Confirm2Dlg) dialog;
                    // A set mIsDirty starts the restore. Otherwise the dialog closes without
                    // changes and the saved rows stay in the table.
                    if (cfgDlg.mIsDirty) {
                        try {
                            for (int i = 0; i < aryThumbs.size(); i++) {
                                GalleryFile curFile = null;
                                SNSImageFile curSNSFile = null;
                                PhotoImageContents.SelThumb curThumb = aryThumbs.get(i);
                                PhotoImageContents.SelThumb photoThumb = new PhotoImageContents.SelThumb();
                                photoThumb.Type = curThumb.Type;
                                // Saved phone entries are matched against the current gallery by
                                // thumbnail id. An id that is no longer present is skipped, so
                                // moved or deleted photos drop out.
                                if (curThumb.Type == 0) {
                                    boolean isExist = false;
                                    for (int k = 0; k < GalleryContents.galleryFiles.size(); k++) {
                                        if (GalleryContents.galleryFiles.get(k).m_lThumbnailId == curThumb.ThumbIds) {
                                            isExist = true;
                                            curFile = GalleryContents.galleryFiles.elementAt(k);
                                            photoThumb.ThumbIds = curFile.m_lThumbnailId;
                                        }
                                    }
                                    // 삭제된 사진이면 패스
                                    if (!isExist) {
                                        continue;
                                    }
                                } else {
                                    // SNS entries are matched in their own source's list by
                                    // thumbnail id. An entry with no match there is skipped in the
                                    // same way.
                                    for (int k = 0; k < PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles.size(); k++) {
                                        if (PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles.get(k).m_lThumbnailId == curThumb.ThumbIds) {
                                            curSNSFile = PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles.elementAt(k);
                                            photoThumb.ThumbIds = curSNSFile.m_lThumbnailId;
                                        }
                                    }
                                    if (curSNSFile == null) {
                                        continue;
                                    }
                                }
                                // Size, extension, path and byte size are taken from whichever
                                // list matched. SNS files get a fixed byte size of 30 MiB
                                // (31,457,280 bytes), which equals the limit and so passes the
                                // greater-than size check below.
                                int m_nWidth = 0;
                                int m_nHeight = 0;
                                String m_strFileExtension = "";
                                String m_strFullPath = "";
                                long m_lSize = 0;
                                if (photoThumb.Type == 0) {
                                    // A width or height of 0 means the size has not been read yet.
                                    // It is read from the file, together with the photo date,
                                    // before any check uses it.
                                    if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                                        curFile.setImageSizeFromFile();
                                        curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                                    }
                                    m_nWidth = curFile.m_nWidth;
                                    m_nHeight = curFile.m_nHeight;
                                    m_strFileExtension = curFile.m_strFileExtension;
                                    m_strFullPath = curFile.m_strFullPath;
                                    m_lSize = curFile.m_lSize;
                                } else {
                                    m_nWidth = curSNSFile.m_nWidth;
                                    m_nHeight = curSNSFile.m_nHeight;
                                    m_strFileExtension = curSNSFile.m_strFileExtension;
                                    m_strFullPath = curSNSFile.m_strOriginalUrl;
                                    m_lSize = 30 * 1024 * 1024;
                                }
                                // A negative dimension marks an image whose size could not be
                                // read. Setting the extension to UNKNOWN makes the format test
                                // below refuse the photo.
                                if (m_nWidth < 0 || m_nHeight < 0) {
                                    m_strFileExtension = "UNKNOWN";
                                }
                                int tx = 0;
                                int ty = 0;
                                boolean Selected = false;
                                // Finds the first free slot in spread order, then frame order. For
                                // example, with spread 0 full and frame 0 of spread 1 taken, it
                                // yields ty 1 and tx 1. If no slot is free, tx and ty stay 0.
                                for (int k = 0; k < select_Image_status.size(); k++) {
                                    for (int j = 0; j < select_Image_status.get(k).size(); j++) {
                                        if (select_Image_status.get(k).get(j) == false) {
                                            tx = j;
                                            ty = k;
                                            Selected = true;
                                            break;
                                        }
                                    }
                                    if (Selected == true) {
                                        break;
                                    }
                                }
                                // The minimum of the slot the photo is about to take decides the
                                // IsLow flag below.
                                int recommand_width = MinWidHet.get(ty).get(tx).MinWidth;
                                int recommand_height = MinWidHet.get(ty).get(tx).MinHeight;

                                // 사진이 가로로 된건지 확인
                                if (m_nWidth > m_nHeight) {
                                    // Swapping puts the shorter side in m_nWidth, so a 4000x3000
                                    // photo is checked as 3000 wide and 4000 high against the
                                    // slot's minimum.
                                    int temp = m_nWidth;
                                    m_nWidth = m_nHeight;
                                    m_nHeight = temp;
                                }
                                boolean canLoad = true;
                                // Only jpg, jpeg, png, heic and heif pass, compared in lower case.
                                // Among those, a side over 13000 pixels or a file over 30 MiB is
                                // refused. Undersized photos are still restored, but flagged
                                // IsLow.
                                if (m_strFileExtension.toLowerCase().equals("jpg") ||
                                        m_strFileExtension.toLowerCase().equals("jpeg") ||
                                        m_strFileExtension.toLowerCase().equals("png") ||
                                        m_strFileExtension.toLowerCase().equals("heic") ||
                                        m_strFileExtension.toLowerCase().equals("heif")) {
                                    if (m_nWidth > 13000 || m_nHeight > 13000) {
                                        canLoad = false;
                                    }
                                    if (m_lSize > 30 * 1024 * 1024) {
                                        canLoad = false;
                                    }
                                } else {
                                    canLoad = false;
                                }

                                if (canLoad) {
                                    if (photoThumb.Type == 0) {
                                        curFile.m_bSelected = true;
                                    } else {
                                        curSNSFile.m_bSelected = true;
                                    }
                                    photoThumb.PageNo = ty;
                                    photoThumb.ImageNo = tx;
                                    if (m_nWidth < recommand_width || m_nHeight < recommand_height) {
                                        photoThumb.IsLow = true;
                                    }
                                    // The restored thumb gets the first free slot in the current
                                    // table, not the slot it had when saved.
                                    PhotoImageContents.selectedThumbIds.add(photoThumb);
                                    select_Image_status.get(ty).set(tx, true);
                                    boolean temp = false;
                                    for (int k = 0; k < select_Image_status.get(ty).size(); k++) {
                                        if (select_Image_status.get(ty).get(k) == false) {
                                            temp = true;
                                            break;
                                        }
                                    }
                                    // The preview stays on this spread while it still has a free
                                    // frame, and moves to ty + 1 once the spread is full.
                                    if (temp) {
                                        m_nSelPage = ty;
                                    } else {
                                        m_nSelPage = ty + 1;
                                    }

                                    // Restoring stops as soon as the book is full; any remaining
                                    // saved entries are ignored.
                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        break;
                                    }
                                }
                            }
                            // Only the visible pane is refreshed. The load messages are then
                            // posted again, so the loading stages run once more and GalleryList
                            // rebuilds the grid with the restored selection.
                            if (UpDownStatus) {
                                setChangeGallery(m_nSelPage);
                                setGalleryAdapter();
                            } else {
                                showSelInfo();
                            }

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
     * Creates the grid adapter, layout manager, touch handling and pinned headers on the first
     * call, and afterwards only notifies the adapter. Callers change data or the selection first
     * and then call this to redraw.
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
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> entity) {
                    // Header rows show the all-selected check and the date label. Photo rows
                    // rebuild a SelThumb from the current source and the row's file index, then
                    // show the selected overlay when that thumb is in selectedThumbIds.
                    switch (helper.getItemViewType()) {
                        case 1:
                            if (entity.isAllSelect()) {
                                helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                            } else {
                                helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            helper.setText(R.id.txt_header, entity.getPinnedHeaderName());
                            break;
                        case 2:
                            // The row's data is an index into the current source's list, so this
                            // binding depends on m_nFromSNS matching the source the rows were
                            // built from.
                            int nFileId = entity.getData();
                            String imgUrl = "";
                            PhotoImageContents.SelThumb curThumb = new PhotoImageContents.SelThumb();
                            curThumb.Type = m_nFromSNS;
                            if (m_nFromSNS == SNS_PHONE) {
                                GalleryFile curFile = GalleryContents.galleryFiles.elementAt(nFileId);
                                imgUrl = "file://" + curFile.m_strFullPath;
                                curThumb.ThumbIds = curFile.m_lThumbnailId;
                            } else {
                                SNSImageFile curFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileId);
                                imgUrl = curFile.m_strSmallUrl;
                                curThumb.ThumbIds = curFile.m_lThumbnailId;
                            }
                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, curThumb) >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                            } else {
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }

                            imageLoader.displayImage(imgUrl, (ImageView) helper.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }
            };

            // Three-column vertical grid.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            // A header row toggles its whole day through clickHeader. A tap on a photo row removes
            // the photo if it is already selected. Otherwise the photo is checked and either
            // placed in the first free slot or explained in a PhotoCheckDlg.
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    switch (mAdapter.getItemViewType(position)) {
                        case 1: {
                            clickHeader(position);
                        }
                        break;
                        case 2: {
                            // Taps are ignored while a DownloadThumbnail task is running.
                            if (!OnTouch) {
                                return;
                            }
                            PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
                            int nFileId = entity.getData();

                            // Lookup key built like the stored thumbs, from the source type and
                            // the thumbnail id. getContains returns its index in selectedThumbIds,
                            // or a negative value when the photo is not selected.
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            selectedId.Type = m_nFromSNS;

                            GalleryFile curFile = null;
                            SNSImageFile curSNSFile = null;
                            if (selectedId.Type == 0) {
                                curFile = GalleryContents.galleryFiles.elementAt(nFileId);
                                selectedId.ThumbIds = curFile.m_lThumbnailId;
                            } else {
                                curSNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileId);
                                selectedId.ThumbIds = curSNSFile.m_lThumbnailId;
                            }
                            int sel = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                            if (sel >= 0) {//Deleted image from list
                                PhotoImageContents.SelThumb pthumb = PhotoImageContents.selectedThumbIds.get(sel);

                                if (pthumb.Type == 0) {
                                    curFile.m_bSelected = false;
                                } else {
                                    curSNSFile.m_bSelected = false;
                                }

                                // Removing the thumb frees its slot through the stored PageNo and
                                // ImageNo, so that slot becomes the first-free candidate again.
                                // The header's all-selected mark is then recomputed.
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, pthumb);//selectedThumbIds delete
                                select_Image_status.get(pthumb.PageNo).set(pthumb.ImageNo, false);

                                checkAllSelected(mAdapter.getData().get(position).headerIndex);
                                // The grid redraw runs before the pane refresh, and the preview
                                // jumps to the spread that just lost the photo.
                                showGridView();
                                if (UpDownStatus) {
                                    setChangeGallery(pthumb.PageNo);
                                    setGalleryAdapter();
                                } else {
                                    showSelInfo();
                                }
                            } else {//selectedThumbIds insert image
                                // 이미 사진을 다 선중했던경우, 사진을 선택할수 없음
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    break;
                                }

                                int temp_width = 0;
                                int temp_height = 0;
                                String temp_extention = "";
                                String temp_img_path = "";
                                long temp_img_size = 0;
                                // Gathers size, extension, path and byte size for the checks. For
                                // an SNS photo, its small image is also downloaded to the source's
                                // folder path with a "_.jpg" suffix, and the preview is refreshed
                                // when the download ends.
                                if (selectedId.Type == 0) {
                                    if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                                        curFile.setImageSizeFromFile();
                                        curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                                    }
                                    temp_width = curFile.m_nWidth;
                                    temp_height = curFile.m_nHeight;
                                    temp_extention = curFile.m_strFileExtension;
                                    temp_img_path = "file://" + curFile.m_strFullPath;
                                    temp_img_path = curFile.m_strFullPath;
                                    temp_img_size = curFile.m_lSize;
                                } else {
                                    temp_width = curSNSFile.m_nWidth;
                                    temp_height = curSNSFile.m_nHeight;
                                    temp_extention = curSNSFile.m_strFileExtension;
                                    String temp_sns_path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + curSNSFile.m_strName;
                                    temp_img_path = curSNSFile.m_strOriginalUrl;
                                    DownloadThumbnail downloadThumb = new DownloadThumbnail(curSNSFile.m_strSmallUrl,
                                            temp_sns_path + "_.jpg");
                                    downloadThumb.execute();
                                    temp_img_size = 30 * 1024 * 1024;
                                }

                                if (temp_width < 0 || temp_height < 0) {
                                    temp_extention = "UNKNOWN";
                                }
                                // Same first-free-slot scan as the other selection paths. Its slot
                                // decides both the minimum size and where the photo goes.
                                int tx = 0;
                                int ty = 0;
                                boolean Selected = false;
                                for (int k = 0; k < select_Image_status.size(); k++) {
                                    for (int j = 0; j < select_Image_status.get(k).size(); j++) {
                                        if (select_Image_status.get(k).get(j) == false) {
                                            tx = j;//select which n img of page num
                                            ty = k;//select which n-th preview page

                                            Selected = true;//add img status

                                            break;
                                        }
                                    }
                                    if (Selected == true) {
                                        break;
                                    }
                                }
                                int recommand_width = MinWidHet.get(ty).get(tx).MinWidth;
                                int recommand_height = MinWidHet.get(ty).get(tx).MinHeight;

                                // The dialog is prepared before the checks. Its dismiss listener
                                // places the photo with IsLow set whenever the dialog ends with
                                // mIsDirty set.
                                PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(PhotoBookSelectImageActivity.this);
                                if (selectedId.Type == 0) {
                                    photoCheckDlg.mFromSNS = false;
                                } else {
                                    photoCheckDlg.mFromSNS = true;
                                }
                                photoCheckDlg.recommand_width = recommand_width;
                                photoCheckDlg.recommand_height = recommand_height;
                                photoCheckDlg.photo_width = temp_width;
                                photoCheckDlg.photo_height = temp_height;

                                final GalleryFile temp_curFile = curFile;
                                final SNSImageFile temp_curSNSFile = curSNSFile;
                                // Final copies carry the computed slot and files into the
                                // listener, so an accepted photo takes the slot chosen before the
                                // dialog opened.
                                final int final_tx = tx;
                                final int final_ty = ty;

                                photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoCheckDlg cfgDlg = (PhotoCheckDlg) dialog;

                                        if (cfgDlg.mIsDirty) {
                                            if (selectedId.Type == 0) {
                                                temp_curFile.m_bSelected = true;
                                            } else {
                                                temp_curSNSFile.m_bSelected = true;
                                            }
                                            selectedId.PageNo = final_ty;
                                            selectedId.ImageNo = final_tx;
                                            selectedId.IsLow = true;
                                            PhotoImageContents.selectedThumbIds.add(selectedId);

                                            select_Image_status.get(final_ty).set(final_tx, true);
                                            boolean temp = false;//all displayed? check
                                            for (int i = 0; i < select_Image_status.get(final_ty).size(); i++) {
                                                if (select_Image_status.get(final_ty).get(i) == false) {//if there is at least one image is not selected
                                                    temp = true;
                                                    break;
                                                }
                                            }
                                            if (temp) {//if there is at least one image is not selected; keep the current preview page
                                                m_nSelPage = final_ty;
                                            } else {//set next page
                                                m_nSelPage = final_ty + 1;
                                            }

                                            // After an accepted photo is placed, the header mark
                                            // and both views are refreshed in the same way as for
                                            // a direct placement.
                                            checkAllSelected(mAdapter.getData().get(position).headerIndex);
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

                                // Each failed check sets its own flag. The first set flag, in the
                                // order format, over 13000 pixels, over 30 MiB, below minimum,
                                // becomes the single reason shown in one-photo mode. For example,
                                // a jpg 14000 pixels wide that is also over 30 MiB shows HIGH.
                                boolean canLoad = true;
                                boolean mPNG = false;
                                boolean mLOW = false;
                                boolean mHIGH = false;
                                boolean mSIZE = false;
                                if (temp_extention.toLowerCase().equals("jpg") ||
                                        temp_extention.toLowerCase().equals("jpeg") ||
                                        temp_extention.toLowerCase().equals("png") ||
                                        temp_extention.toLowerCase().equals("heic") ||
                                        temp_extention.toLowerCase().equals("heif")) {
                                    if (temp_width > 13000 || temp_height > 13000) {
                                        canLoad = false;
                                        mHIGH = true;
                                    }

                                    if (temp_img_size > 30 * 1024 * 1024) {
                                        canLoad = false;
                                        mSIZE = true;
                                    }

                                    if (temp_width < recommand_width ||
                                            temp_height < recommand_height) {
                                        canLoad = false;
                                        mLOW = true;
                                    }
                                } else {
                                    canLoad = false;
                                    mPNG = true;
                                }
                                // A photo that passes every check is placed at full quality (IsLow
                                // false) at once, without a dialog.
                                if (canLoad) {
                                    if (selectedId.Type == 0) {
                                        curFile.m_bSelected = true;
                                    } else {
                                        curSNSFile.m_bSelected = true;
                                    }
                                    selectedId.PageNo = ty;
                                    selectedId.ImageNo = tx;
                                    selectedId.IsLow = false;
                                    PhotoImageContents.selectedThumbIds.add(selectedId);

                                    select_Image_status.get(ty).set(tx, true);
                                    boolean temp = false;
                                    for (int i = 0; i < select_Image_status.get(ty).size(); i++) {
                                        if (select_Image_status.get(ty).get(i) == false) {
                                            temp = true;
                                            break;
                                        }
                                    }
                                    if (temp) {
                                        m_nSelPage = ty;
                                    } else {
                                        m_nSelPage = ty + 1;
                                    }
                                    checkAllSelected(mAdapter.getData().get(position).headerIndex);
                                    showGridView();
                                    if (UpDownStatus) {
                                        setChangeGallery(m_nSelPage);
                                        setGalleryAdapter();
                                    } else {
                                        showSelInfo();
                                    }
                                } else {
                                    if (mPNG) {
                                        photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                        photoCheckDlg.mSelReasons.add("PNG");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                        return;
                                    }
                                    if (mHIGH) {
                                        photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                        photoCheckDlg.mSelReasons.add("HIGH");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                        return;
                                    }
                                    if (mSIZE) {
                                        photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                        photoCheckDlg.mSelReasons.add("SIZE");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                        return;
                                    }
                                    if (mLOW) {
                                        photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                        photoCheckDlg.mSelReasons.add("LOW");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                        return;
                                    }
                                }
                            }

                        }
                        break;
                    }
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    if (mAdapter.getItemViewType(position) == 2) {
                        if (isHeaderClicked) {
                            isHeaderClicked = false;
                        } else {
                            PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
                            int nFileId = entity.getData();
                            PhotoImageContents.SelThumb photoThumb = new PhotoImageContents.SelThumb();

                            // For a phone photo, the size and date are read first if still
                            // unknown, so the file's fields are filled before the viewer opens.
                            if (m_nFromSNS == SNS_PHONE) {
                                GalleryFile curFile = GalleryContents.galleryFiles.elementAt(nFileId);
                                photoThumb.ThumbIds = curFile.m_lThumbnailId;
                                if (photoThumb.Type == 0) {//本地图片
                                    if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                                        curFile.setImageSizeFromFile();
                                        curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                                    }
                                }
                            }

                            PhotoBookSelectImageActivity.this.startActivityForResult(new Intent(PhotoBookSelectImageActivity.this,
                                    ImageZoomViewerActivity.class).putExtra("FromSNS", m_nFromSNS)
                                    .putExtra("IMG_COUNT", IMG_COUNT)
                                    .putExtra("ImageList", m_arrFileIndexs)
                                    .putExtra("SelectStatus", select_Image_status)
                                    .putExtra("MinWidHet", MinWidHet)
                                    .putExtra("Sel", nFileId), RESULT_CODE_FOR_IMAGE_ZOOM);
                        }
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });

            OnHeaderClickListener listener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int position, int headerPosition) {
                    // Raised here and cleared by the next long click on a photo row.
                    isHeaderClicked = true;
                    //headerPosition show which header item user touch
                    clickHeader(headerPosition);
                }

                @Override
                public void onHeaderLongClick(View view, int position, int headerPosition) {
                }
            };
            // Rows of type 1 are pinned as headers, dividers are off, and header taps go to the
            // listener above.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1).setDividerId(R.drawable.divider).enableDivider(false)
                    .setHeaderClickListener(listener).create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The scroll listener is added only once, because showGridView runs after each change
        // while the RecyclerView keeps the listeners it already has.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 화면이 바닥에 닿으면 인스타그램 추가로딩.
                if (!recyclerView.canScrollVertically(1)) {
                    // More Instagram images are requested only when the list cannot scroll further
                    // down and already holds more than 23 entries. The session is read from
                    // preferences each time.
                    if ((m_nFromSNS == SNS_INSTAGRAM) && (m_arrFileIndexs.size() > 23)) {
                        SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        m_InstagramSession = prefs.getString("account_instagram_session", "");
                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }
        });
        }
    }

    /**
     * Raises the collection cap to 100 above the current count (for example, 96 shown gives a cap
     * of 196) and starts a download unless one is running. The task keeps the earlier images and
     * appends new ones.
     */
    private void readMoreInstagramImages(int nPrevCount) {
        limitCnt = nPrevCount + 100;
        if (!loadingFlag) {
            InstagramDownloadTask mDownTask = new InstagramDownloadTask();
            mDownTask.execute();
        }
    }

    /**
     * Rebuilds data for the current source from m_arrFileIndexs, then redraws the grid and the
     * visible pane. Phone photos are sorted by creation time and get a header row before each run
     * of photos that share a date string. SNS photos are listed without headers.
     */
    private void makeImageData(int nSortType) {
        data.clear();
        if (m_nFromSNS == SNS_PHONE) {
            if (nSortType == 0) {//latest order
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate);
                    }
                });
            } else if (nSortType == 1) {//oldest order
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate);
                    }
                });
            }

            // curHeader is the date string of the open group, and nHeaderPos is the row of its
            // header. A new group starts whenever a photo's date string differs from the previous
            // photo's.
            String curHeader = "-1";
            PinnedHeaderEntity<Integer> curHeaderEntity = null;
            int nHeaderPos = -1;
            int nAfterYear = 0;
            String strShowDate = "";
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                GalleryFile curFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                String photoDate = curFile.m_strCreateDate;

                if (!curHeader.equals(photoDate)) {// new date: add a header entry

                    // The label is the weekday built from the parsed year, month and day, and
                    // includes the year only when it differs from the previous header's year.
                    // Dates are split on dots first, then on dashes; with fewer than three parts
                    // the no-date label stays.
                    strShowDate = "촬영일 없음";
                    if (!(photoDate.equals("") || photoDate.equals("1970.1.1"))) {
                        String strTemp[] = photoDate.split("\\.");
                        if (strTemp.length < 3) {
                            strTemp = photoDate.split("-");
                        }
                        if (strTemp.length >= 3) {
                            int nYear = Integer.valueOf(strTemp[0]);
                            int nMonth = Integer.valueOf(strTemp[1]);
                            int nDate = Integer.valueOf(strTemp[2]);
                            String strDay = GlobalFunction.DayofDate(nYear, nMonth, nDate);
                            strShowDate = strDay + "요일";
                            if (nAfterYear == nYear) {
                                strShowDate = String.format("%d월 %d일 %s", nMonth, nDate, strShowDate);
                            } else {
                                strShowDate = String.format("%d년 %d월 %d일 %s", nYear, nMonth, nDate, strShowDate);
                            }
                            nAfterYear = nYear;
                        }
                    }
                    // Today's and yesterday's dates replace the built label. The comparison is on
                    // the date strings in GlobalFunction's formats.
                    if (photoDate.equals(GlobalFunction.getTodayStr())) {
                        strShowDate = "오늘";
                    } else if (photoDate.equals(GlobalFunction.getYesterdayStr())) {
                        strShowDate = "어제";
                    }
                    // The finished group's all-selected mark is computed before the new header is
                    // added, when its dataList is complete. The last group is handled after the
                    // loop.
                    if (nHeaderPos != -1) {// Check entity has to be allselected
                        checkAllSelected(nHeaderPos);
                    }

                    curHeaderEntity = new PinnedHeaderEntity<Integer>(0, 1, strShowDate);
                    data.add(curHeaderEntity);
                    nHeaderPos = data.size() - 1;

                    curHeader = photoDate;
                }

                // Photo rows carry their header's row index. m_nGridPosition remembers the row for
                // showSelInfo's delete callback, and the header's dataList collects the rows of
                // its photos.
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, strShowDate, nHeaderPos));// data entity
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = (data.size() - 1);// find img position in gridview
                if (strShowDate != null) {
                    curHeaderEntity.dataList.add(data.size() - 1);// set dataList in header entity
                }
            }
            if (nHeaderPos != -1) {
                checkAllSelected(nHeaderPos);
            }
        } else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));
            }
        }
        
        showGridView();

        // The preview and the strip trade places according to UpDownStatus, and the arrow button's
        // icon matches the current state.
        if (UpDownStatus) {
            layoutPreview.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);// change to up arrow
            btnUpDownPreview.setVisibility(View.VISIBLE);

            setGalleryAdapter();
        } else {
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);// change to down arrow
            btnUpDownPreview.setVisibility(View.VISIBLE);
            showSelInfo();
        }
    }

    /**
     * Rebuilds the folder panel: an all-photos entry first, then one entry per gallery folder with
     * its name, count and cover image. Tapping an entry or its cover lists that folder's photos
     * and switches the source to the phone. During the build, one entry is clicked in code so the
     * grid is filled.
     */
    private void GalleryList() {
        layoutList.removeAllViews();
        int numOfDir = GalleryContents.galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The loop runs numOfDir + 1 times: entry 0 is all photos, and entry i shows folder i - 1.
        for (int i = 0; i < numOfDir + 1; i++) {
            View view = inflater.inflate(R.layout.selgallery_item, null);
            int nDirId = -1;
            if (i == 0) {
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");
                nDirId = -1;//add all phone gallery in the list
                // The all-photos cover uses the first folder's main thumbnail. Errors while
                // finding or loading a cover are caught, and the cover stays unset.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryDir tempDir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        String tempPhotoPath = "file://"
                                + GalleryContents.getGalleryFileByThumbId(tempDir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(tempPhotoPath, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                    }
                }
            } else {// add others
                GalleryDir curDir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId = curDir.m_nId;
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText(curDir.m_strName);//set gallery name
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(curDir.m_nFileCnt + "장");//set gallery img count
                // use the folder's main thumbnail as cover img
                try {
                    String tempPhotoPath = "file://"
                            + GalleryContents.getGalleryFileByThumbId(curDir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(tempPhotoPath, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                }
            }
            // The folder id travels in the view tag; -1 stands for all photos.
            view.setTag(nDirId);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);


                    // A folder id that no longer resolves ends the tap without changing the list
                    // or the grid.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null) {
                            return;
                        }
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);// change name
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    // The index list holds positions in galleryFiles, filtered by folder id and in
                    // gallery order. makeImageData sorts them afterwards.
                    m_arrFileIndexs.clear();
                    int nTotalCount = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nTotalCount; i++) {
                        GalleryFile curFile = GalleryContents.galleryFiles.elementAt(i);
                        // all pic
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (curFile.m_nDirId == m_nSelectedDirId) {
                                // files of the opened folder
                                m_arrFileIndexs.add(i);
                            }
                        }
                    }
                    // Opening a folder marks the panel as closed and switches the source to the
                    // phone before the grid is rebuilt with the current sort order.
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            view.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            // A tap on the cover image runs the same steps as a tap on the entry.
            view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null) {
                            return;
                        }
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);// change name
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nTotalCount = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nTotalCount; i++) {
                        GalleryFile curFile = GalleryContents.galleryFiles.elementAt(i);
                        // all pic
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {

                            if (curFile.m_nDirId == m_nSelectedDirId) {
                                // files of the opened folder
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
            // On the first build, entry 0 is clicked and isFirst is cleared. On later builds, the
            // entry whose id equals m_nSelectedDirId is clicked; when that id is negative, entry 0
            // is reached through the else branch. Either way, the open folder survives a rebuild.
            if ((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if (nDirId == m_nSelectedDirId) {
                    view.callOnClick();
                }
            } else {
                view.callOnClick();
                isFirst = false;
            }
            // The last entry hides its splitter line.
            if (i == numOfDir) {
                view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            }
            layoutList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Moves the preview to a spread and labels its two pages. Positions past the end are clamped:
     * with 12 spreads, position 12 becomes 11, the epilogue. Inner spread p shows pages 2p-2 and
     * 2p-1, so spread 2 reads 2P and 3P.
     */
    private void setChangeGallery(int position) {
        if (mGallery != null) {
            if (position > m_nCount - 1) {
                position = m_nCount - 1;
            }
            m_nSelPage = position;
            mGallery.setSelection(position);

            if (position == 0) {// cover
                txtLeftPageTitle.setText("커버 뒤");
                txtRightPageTitle.setText("커버 앞");
            } else if (position == 1) {
                txtLeftPageTitle.setText("프롤로그");
                txtRightPageTitle.setText("프롤로그");
            } else if (position == m_nCount - 1) {
                txtLeftPageTitle.setText("에필로그");
                txtRightPageTitle.setText("에필로그");
            } else {
                txtLeftPageTitle.setText((position * 2 - 2) + "P");
                txtRightPageTitle.setText((position * 2 - 1) + "P");
            }
        }
    }

    /**
     * Creates the preview adapter once; later calls only notify it. getView rebuilds each spread
     * from selectedThumbIds, so notifying is enough to show a changed selection.
     */
    private void setGalleryAdapter() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new PhotoBookPreviewPageAdapter(this, mCurPhotoBook);
            mGallery.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title and the phone button share one branch that toggles the source panel. When
            // the panel is closed it opens with the phone folders and the SNS buttons. When it is
            // open it closes and shows the current source again.
            case R.id.txtDetailTitle:
            case R.id.btnSNSPhone: {
                // 펼쳐진 이미지가 SNS데이터인 경우는 현재 선택된 SNSTYPE의 이미지들로 그려지도록 한다.
                if (isFolder) {
                    isFolder = false;
                    // Phone photos come back by rebuilding the folder list, which reopens the
                    // current folder. An SNS source comes back by re-running that source's button
                    // branch.
                    if (m_nFromSNS == SNS_PHONE) {
                        GalleryList();
                    } else if (m_nFromSNS == SNS_KAKAO) {
                        onClick(findViewById(R.id.btnSNSKakao));
                    } else if (m_nFromSNS == SNS_GOOGLE) {
                        onClick(findViewById(R.id.btnSNSGoogle));
                    } else if (m_nFromSNS == SNS_FACEBOOK) {
                        onClick(findViewById(R.id.btnSNSFacebook));
                    } else if (m_nFromSNS == SNS_INSTAGRAM) {
                        onClick(findViewById(R.id.btnSNSInstagram));
                    }
                } else {
                    layoutSubPhone.setVisibility(View.VISIBLE);// Expanded phone
                    txtDetailTitle.setText("모든 사진");
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_up);

                    btnUpDownPreview.setVisibility(View.GONE);
                    layoutPreview.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);

                    // Opening the panel hides the preview, the grid and the toggle arrow; they
                    // return when a folder or source is chosen.
                    isFolder = true;
                }
            }
            break;
            case R.id.btnSNSKakao: {
                isFolder = false;
                // With Image_count at 0, the source's login screen is started, and
                // onActivityResult lists the files after RESULT_OK. Otherwise the files already
                // held are listed at once, in list order and without sorting.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    startActivityForResult(new Intent(PhotoBookSelectImageActivity.this,
                            KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_down);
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
            }
            break;
            case R.id.btnSNSGoogle:
                // Same steps as the other SNS buttons, for SNS_GOOGLE.
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    startActivityForResult(new Intent(PhotoBookSelectImageActivity.this,
                            GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSFacebook:
                // Same steps as the other SNS buttons, for SNS_FACEBOOK.
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    startActivityForResult(new Intent(PhotoBookSelectImageActivity.this,
                            FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSInstagram:
                // Same steps as the other SNS buttons, for SNS_INSTAGRAM. That source also loads
                // more images through the scroll listener in showGridView.
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    startActivityForResult(new Intent(PhotoBookSelectImageActivity.this,
                            InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect))
                            .setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Going on with free slots needs confirmation, and only on that path is the saved
                // selection deleted after onNext. A full book goes straight to onNext.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    final Confirm2Dlg dlg = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예", "아니오");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg cfgDlg = (Confirm2Dlg) dialog;
                            if (cfgDlg.mIsDirty) {
                                onNext();
                                deleteSelectedPhotos();
                            }
                        }
                    });
                    dlg.show();
                } else {
                    onNext();
                }
                break;
            case R.id.btnAllRemoveSelected: {
                // Clears the selected flag on each selected file, frees every slot and every
                // header mark, then empties selectedThumbIds. For SNS entries, ThumbIds is used as
                // the index into the source's list.
                for (PhotoImageContents.SelThumb pthumb : PhotoImageContents.selectedThumbIds) {
                    if (pthumb.Type == 0) {// phone
                        GalleryFile curFile = GalleryContents.getGalleryFileByThumbId(pthumb.ThumbIds);
                        curFile.m_bSelected = false;
                    } else {// sns
                        SNSImageFile curFile = PhotoImageContents.SNS.elementAt(pthumb.Type).SNSFiles
                                .elementAt(pthumb.ThumbIds.intValue());
                        curFile.m_bSelected = false;
                    }
                }
                for (int i = 0; i < select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        select_Image_status.get(i).set(j, false);
                    }
                }
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isAllSelect()) {
                        data.get(i).setAllSelect(false);
                    }
                }
                // The apply-to-all state is reset as well, so the next bulk selection starts by
                // asking again.
                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();

                showGridView();
                showSelInfo();
            }
            break;
            case R.id.btnAllSelect: {// select all
                // Select-all works in two phases. A pre-scan collects the files that fail the
                // format, pixel or byte checks into one dialog. Then onSelect(0) walks the list
                // from the start and places what passes. Nothing happens when the book is already
                // full.
                if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    break;
                }
                if (m_nFromSNS != SNS_PHONE) {
                    // nFileCntInDir bounds the pre-scan and the onSelect chain. For phone photos
                    // it is the gallery size or the folder's file count; for SNS it is the
                    // source's Image_count.
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                } else {
                    if (m_nSelectedDirId < 0) {
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    } else {
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                    }
                }

                GalleryFile curFile = null;
                SNSImageFile curSNSFile = null;
                String temp_extention = "";
                long temp_img_size = 0;
                String temp_img_path = "";
                int temp_width = 0;
                int temp_height = 0;
                PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(PhotoBookSelectImageActivity.this);
                for (int i = 0; i < nFileCntInDir; i++) {
                    PhotoImageContents.SelThumb photoThumb = new PhotoImageContents.SelThumb();
                    if (m_nFromSNS == 0) {
                        curFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                        photoThumb.ThumbIds = curFile.m_lThumbnailId;
                        photoThumb.Type = 0;
                        temp_width = curFile.m_nWidth;
                        temp_height = curFile.m_nHeight;
                        temp_extention = curFile.m_strFileExtension;
                        temp_img_path = curFile.m_strFullPath;
                        temp_img_size = curFile.m_lSize;
                    } else {
                        curSNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                        photoThumb.ThumbIds = curSNSFile.m_lThumbnailId;
                        photoThumb.Type = m_nFromSNS;
                        temp_width = curSNSFile.m_nWidth;
                        temp_height = curSNSFile.m_nHeight;
                        temp_extention = curSNSFile.m_strFileExtension;
                        temp_img_path = GlobalConst.PHOTO_FROM_SNS_DIR[photoThumb.Type] + curSNSFile.m_strName;
                        // Each SNS file's small image is downloaded during the pre-scan, one task
                        // per file.
                        DownloadThumbnail downloadThumb = new DownloadThumbnail(curSNSFile.m_strSmallUrl,
                                temp_img_path + "_.jpg");
                        downloadThumb.execute();
                        temp_img_size = 30 * 1024 * 1024;
                    }

                    if (photoThumb.Type == 0) {
                        photoCheckDlg.mFromSNS = false;
                    } else {
                        photoCheckDlg.mFromSNS = true;
                    }
                    // Photos already selected are left out of the pre-scan.
                    if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, photoThumb)) {
                        boolean canLoad = true;
                        boolean mPNG = false;
                        boolean mHIGH = false;
                        boolean mSIZE = false;
                        // The checks mirror onSelect's, except that undersized photos are left to
                        // onSelect. Because the pixel and byte checks form one if/else chain, at
                        // most one reason is recorded per file.
                        if (!temp_extention.toLowerCase().equals("jpg")
                                && !temp_extention.toLowerCase().equals("jpeg")
                                && !temp_extention.toLowerCase().equals("png")
                                && !temp_extention.toLowerCase().equals("heic")
                                && !temp_extention.toLowerCase().equals("heif")) {
                            canLoad = false;
                            mPNG = true;
                        } else {
                            if (temp_width > 13000 || temp_height > 13000) {
                                canLoad = false;
                                mHIGH = true;
                            } else if (temp_img_size > 30 * 1024 * 1024) {
                                canLoad = false;
                                mSIZE = true;
                            }
                        }
                        if (!canLoad) {
                            if (mPNG) {
                                photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                photoCheckDlg.mSelReasons.add("PNG");
                            }
                            if (mHIGH) {
                                photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                photoCheckDlg.mSelReasons.add("HIGH");
                            }
                            if (mSIZE) {
                                photoCheckDlg.mSelThumsArray.add(temp_img_path);
                                photoCheckDlg.mSelReasons.add("SIZE");
                            }
                        }
                    }
                }
                if (photoCheckDlg.mSelThumsArray.size() > 0) {
                    photoCheckDlg.show();
                }
                // onSelect(0) starts the chain whether or not the dialog is shown, and it brings
                // up the loading view itself.
                onSelect(0);
            }
            break;
            case R.id.txtSortType: {
                // Choosing an order rebuilds the grid with it. The choice is kept in m_nSortType
                // and reused whenever a folder is opened.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoBookSelectImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("정렬방식선택");
                builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            break;
            case R.id.btnGoPrevPage:
                // The arrows step m_nSelPage within 0 to m_nCount - 1 and move the preview to that
                // spread.
                if (m_nSelPage > 0) {
                    m_nSelPage = m_nSelPage - 1;
                    setChangeGallery(m_nSelPage);
                }
                break;
            case R.id.btnGoNextPage:
                if (m_nSelPage < m_nCount - 1) {
                    m_nSelPage = m_nSelPage + 1;
                    setChangeGallery(m_nSelPage);
                }
                break;

            case R.id.btnUpDownPreview:
                // Switches between the preview and the selected strip, and refreshes the one that
                // becomes visible.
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
    }

    // re make selected img list
    private void showSelInfo() {
        // Redraws the bottom strip: the count of selected photos against IMG_COUNT, for example 7
        // of 20, and the horizontal list of selected photos. It returns early if the count view is
        // not in the layout or selectedThumbIds is null.
        final HorizontalListView listview = findViewById(R.id.selPhotoListView);
        if (findViewById(R.id.txtSelInfo) == null) {
            return;
        }
        if (PhotoImageContents.selectedThumbIds == null) {
            return;
        }
        TextView textView = findViewById(R.id.txtSelInfo);
        int n1 = PhotoImageContents.selectedThumbIds.size();
        int n2 = IMG_COUNT;
        // The selected count and the target count are shown in two colours through Html.fromHtml.
        textView.setText(Html.fromHtml("<font color='#ffc73c'>" + n1 + "</font>" + "장 / "
                + "<font color='#ffffff'>" + n2 + "</font>" + "장"));
        // This adapter shows the selected imgs in the horizontal list
        if (mSelectedPhotoAdapter == null) {
            //registering click callback function
            OnClickListener delCallback = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip's delete button carries its SelThumb in the view tag. Deleting
                    // removes the thumb, frees its slot and clears the file's flag, then redraws
                    // the grid and the strip.
                    PhotoImageContents.SelThumb pthumb = (PhotoImageContents.SelThumb) v.getTag();//tag holds the SelThumb
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, pthumb);
                    select_Image_status.get(pthumb.PageNo).set(pthumb.ImageNo, false);
                    if (pthumb.Type == 0) {
                        GalleryFile curFile = GalleryContents.getGalleryFileByThumbId(pthumb.ThumbIds);
                        curFile.m_bSelected = false;
                        // m_nGridPosition, set in makeImageData, locates the photo's row and
                        // therefore its date header, while the grid still shows the photo there.
                        int nPos = curFile.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < mAdapter.getData().size()
                                && mAdapter.getData().get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(mAdapter.getData().get(nPos).getData()) == curFile)
                            checkAllSelected(mAdapter.getData().get(nPos).headerIndex);
                    } else {
                        SNSImageFile curFile = PhotoImageContents.SNS.elementAt(pthumb.Type).SNSFiles
                                .get(pthumb.ThumbIds.intValue());
                        curFile.m_bSelected = false;
                    }
                    showGridView();
                    showSelInfo();
                }
            };
            // The adapter and its delete callback are built once; later calls only notify it.
            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, delCallback, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        // scroll the horizontal list to the end
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The scroll offset is 80 dp for each selected photo, converted to pixels; for
                // example, 5 photos scroll 400 dp.
                listview.scrollTo(Utils.convertDipToPixels(PhotoBookSelectImageActivity.this, 80)
                        * PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Bulk pass used when ALL_Apply is set. From the cursor no to the end of the list, it places
     * each unselected photo that passes the format, pixel and byte checks, until the book is full.
     * With nAllow false, photos below the slot minimum are skipped; with true, they are placed and
     * flagged IsLow. It shows no dialog and leaves the view refresh to its caller.
     */
    private void selAllFiles(boolean nAllow) {
        int nFileCnt;
        if (m_nFromSNS != SNS_PHONE) {
            nFileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        } else {
            if (m_nSelectedDirId < 0) {
                nFileCnt = GalleryContents.galleryFiles.size();
            } else {
                nFileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
            }
        }


        // Starting at no means the files onSelect has already handled are not checked again.
        for (int i = no; i < nFileCnt; i++) {
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                break;
            }
            // 사진 한장 선택
            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();

            GalleryFile curFile = null;
            SNSImageFile curSNSFile = null;

            String temp_extention = "";
            long temp_img_size = 0;
            int temp_width = 0;
            int temp_height = 0;

            // For a phone photo, the size and date are read first if still unknown. SNS photos use
            // their stored sizes and the fixed 30 MiB byte size.
            if (m_nFromSNS == 0) {
                curFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                    curFile.setImageSizeFromFile();
                    curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                }
                temp_width = curFile.m_nWidth;
                temp_height = curFile.m_nHeight;
                selectedId.Type = 0;
                selectedId.ThumbIds = curFile.m_lThumbnailId;
                temp_extention = curFile.m_strFileExtension;
                temp_img_size = curFile.m_lSize;
            } else {
                curSNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                temp_width = curSNSFile.m_nWidth;
                temp_height = curSNSFile.m_nHeight;
                selectedId.Type = m_nFromSNS;
                selectedId.ThumbIds = curSNSFile.m_lThumbnailId;

                temp_extention = curSNSFile.m_strFileExtension;
                temp_img_size = 30 * 1024 * 1024;
            }

            int tx = 0;
            int ty = 0;
            boolean Selected = false;
            // Same first-free-slot scan; its minimum decides both the nAllow filter and the IsLow
            // flag.
            for (int k = 0; k < select_Image_status.size(); k++) {
                for (int j = 0; j < select_Image_status.get(k).size(); j++) {
                    if (select_Image_status.get(k).get(j) == false) {
                        tx = j;//select which n img of page num
                        ty = k;//select which n-th preview page

                        Selected = true;//add img status

                        break;
                    }
                }
                if (Selected == true) {
                    break;
                }
            }
            int recommand_width = MinWidHet.get(ty).get(tx).MinWidth;
            int recommand_height = MinWidHet.get(ty).get(tx).MinHeight;
            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId)) {
                boolean canLoad = true;
                if (!temp_extention.toLowerCase().equals("jpg")
                        && !temp_extention.toLowerCase().equals("jpeg")
                        && !temp_extention.toLowerCase().equals("png")
                        && !temp_extention.toLowerCase().equals("heic")
                        && !temp_extention.toLowerCase().equals("heif")) {
                    canLoad = false;
                } else {
                    if (temp_width > 13000 || temp_height > 13000) {
                        canLoad = false;
                    }

                    if (temp_img_size > 30 * 1024 * 1024) {
                        canLoad = false;
                    }
                    if (!nAllow) {
                        if (temp_width < recommand_width
                                || temp_height < recommand_height) {
                            canLoad = false;
                        }
                    }
                }

                if (canLoad) {
                    if (m_nFromSNS == 0) {
                        curFile.m_bSelected = true;
                    } else {
                        curSNSFile.m_bSelected = true;
                    }
                    selectedId.PageNo = ty;
                    selectedId.ImageNo = tx;
                    if (temp_width < recommand_width || temp_height < recommand_height) {
                        selectedId.IsLow = true;
                    }
                    PhotoImageContents.selectedThumbIds.add(selectedId);

                    select_Image_status.get(ty).set(tx, true);
                    // Here m_nSelPage follows the slot's spread even when that spread is now full,
                    // and the preview only moves while it is the visible pane.
                    m_nSelPage = ty;
                    if (UpDownStatus) {
                        setChangeGallery(ty);
                    }
                }
            }
            // Each file's header mark is recomputed, through the grid row that getPositionOfEntity
            // finds for index i.
            checkAllSelected(mAdapter.getData().get(getPositionOfEntity(i)).headerIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                // The returned table replaces the current one; selectedThumbIds itself is not
                // changed here.
                select_Image_status = (ArrayList) intent
                        .getSerializableExtra("SelectStatus");
                showGridView();
                if (UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect))
                        .setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect))
                        .setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect))
                        .setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);

            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect))
                        .setImageResource(R.drawable.icon_blue_drop_down);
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
     * Builds the book's per-spread file lists from the slot table and starts the editing screen.
     * SNS photos that are not yet on disk are listed as URL and target path pairs for the next
     * screen. A free slot gets null, and a filled slot gets a PhotoBookFile built from its
     * SelThumb.
     */
    @SuppressWarnings("unchecked")
    void onNext() {
        ArrayList<String> arrPhotoUrl = new ArrayList<String>();
        ArrayList<String> arrPhotoName = new ArrayList<String>();
        // 로컬에 없는 SNS 파일의 URL과 저장 경로를 모은다

        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb pthumb = PhotoImageContents.selectedThumbIds.get(i);
            // Only SNS entries are collected here. Their local path is the source's folder plus
            // the file name, and photos already there are not listed for download.
            if (pthumb.Type != SNS_PHONE) {
                SNSImageFile curFile = PhotoImageContents.SNS.elementAt(pthumb.Type).SNSFiles
                        .elementAt((int) pthumb.ThumbIds.longValue());

                if (!FileManager
                        .isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[pthumb.Type] + curFile.m_strName))) {
                    arrPhotoUrl.add(curFile.m_strOriginalUrl);
                    arrPhotoName.add(GlobalConst.PHOTO_FROM_SNS_DIR[pthumb.Type] + curFile.m_strName);
                }
            }
        }

        // 포토북 구조로 정보 작성해서 PhotoBookMakeProductActivity로 넘기기
        mCurPhotoBook.m_lstPhotoFiles.clear();
        // The outer loop follows the spreads and the inner loop the frames, so m_lstPhotoFiles has
        // the same [spread][frame] shape as the slot table.
        for (int i = 0; i < select_Image_status.size(); i++) {
            ArrayList<PhotoBookFile> arrPages = new ArrayList<PhotoBookFile>();
            arrPages.clear();
            // 매 페지에 대해...

            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                // 매 페지의 매 사진에 대해..

                PhotoBookFile photoBookFile = new PhotoBookFile();
                if (select_Image_status.get(i).get(j) == true) {
                    // 모든 사진이 채워지지 않으므로 찾아본다.

                    for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                        PhotoImageContents.SelThumb pthumb = PhotoImageContents.selectedThumbIds.get(k);
                        // The thumb stored for this spread and frame is found by PageNo and
                        // ImageNo, and the first match is used.
                        if (pthumb.PageNo == i && pthumb.ImageNo == j) {
                            if (pthumb.Type == 0) {
                                GalleryFile curFile = GalleryContents
                                        .getGalleryFileByThumbId(pthumb.ThumbIds);
                                photoBookFile.m_nThumbId = curFile.m_lThumbnailId;
                                photoBookFile.m_strFilePath = curFile.m_strFullPath;
                                // Rotation comes from the file's EXIF orientation. Sizes still
                                // unknown are read from the file before they are copied.
                                photoBookFile.m_nRotation = Utils.GetExifOrientation(curFile.m_strFullPath);
                                if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                                    curFile.setImageSizeFromFile();
                                    curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                                }
                                photoBookFile.m_Width = curFile.m_nWidth;
                                photoBookFile.m_Height = curFile.m_nHeight;

                            } else {
                                SNSImageFile curFile = PhotoImageContents.SNS
                                        .elementAt(pthumb.Type).SNSFiles
                                        .get((int) pthumb.ThumbIds.longValue());
                                photoBookFile.m_nThumbId = curFile.m_lThumbnailId;
                                // SNS photos point at their local path in the source's folder
                                // rather than at the URL.
                                photoBookFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[pthumb.Type]
                                        + curFile.m_strName;
                                photoBookFile.m_nRotation = Utils.GetExifOrientation(photoBookFile.m_strFilePath);
                                photoBookFile.m_Width = curFile.m_nWidth;
                                photoBookFile.m_Height = curFile.m_nHeight;
                            }
                            arrPages.add(photoBookFile);
                            break;
                        }
                    }
                } else {
                    arrPages.add(null);
                }
            }
            mCurPhotoBook.m_lstPhotoFiles.add(arrPages);
        }

        // The book is handed over through a static field. This screen then finishes, so going back
        // from the editor does not return here.
        Intent intent = new Intent(PhotoBookSelectImageActivity.this, PhotoBookMakeProductActivity.class);
        PhotoBookMakeProductActivity.mCurPhotoBook = mCurPhotoBook;
        intent.putExtra("Layout", mLayoutInfo);
        intent.putExtra("Url_List", arrPhotoUrl);
        intent.putExtra("File_Path", arrPhotoName);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * One step of the select-all chain; it checks the file at index No of m_arrFileIndexs. A photo
     * that passes all checks and fits its slot is placed, and the next step is called directly. A
     * photo that fails the format, pixel or byte check is skipped. An undersized photo is held in
     * a PhotoCheckDlg, and the chain resumes from that dialog's dismiss listener. The chain ends,
     * hiding the loading view, once no reaches nFileCntInDir or the book is full.
     */
    void onSelect(final int No) {
        // Only the first step shows the loading view; later steps run while it is already up.
        if (No == 0) {
            if (findViewById(R.id.layoutLoading) != null) {

                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }
            mloadingImageHandler.sendEmptyMessage(0);
        }

        PhotoImageContents.SelThumb photoThumb = new PhotoImageContents.SelThumb();

        final PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(PhotoBookSelectImageActivity.this);
        // no is a field, so selAllFiles and the dismiss listener carry on from the same position.
        no = No;

        if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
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
            return;
        }// quit when all files were checked or all slots are filled

        // ALL_Apply: apply the dialog choice to all remaining files
        if (ALL_Apply == true) {
            // Once the user has ticked apply-to-all, the rest of the list is handled in one pass
            // with the last answer in Allow. ALL_Apply is then reset, so a later select-all asks
            // again.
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

        GalleryFile curFile = null;
        SNSImageFile curSNSFile = null;
        String temp_extention = "";
        long temp_img_size = 0;
        String temp_img_path = "";
        int temp_width = 0;
        int temp_height = 0;

        if (m_nFromSNS == SNS_PHONE) {
            // The cursor is a position in the display order, mapped to the gallery index through
            // m_arrFileIndexs. For SNS sources it is used directly as the list index.
            curFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
            photoThumb.ThumbIds = curFile.m_lThumbnailId;
            photoThumb.Type = 0;
            if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                curFile.setImageSizeFromFile();
                curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
            }
            temp_width = curFile.m_nWidth;
            temp_height = curFile.m_nHeight;
            temp_extention = curFile.m_strFileExtension;
            temp_img_path = curFile.m_strFullPath;
            temp_img_size = curFile.m_lSize;
        } else {
            curSNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
            photoThumb.ThumbIds = curSNSFile.m_lThumbnailId;
            photoThumb.Type = m_nFromSNS;
            temp_width = curSNSFile.m_nWidth;
            temp_height = curSNSFile.m_nHeight;
            temp_extention = curSNSFile.m_strFileExtension;
            temp_img_path = GlobalConst.PHOTO_FROM_SNS_DIR[photoThumb.Type] + curSNSFile.m_strName;
            temp_img_size = 30 * 1024 * 1024;
        }

        if (photoThumb.Type == 0) {
            photoCheckDlg.mFromSNS = false;
        } else {
            photoCheckDlg.mFromSNS = true;
        }
        // Same first-free-slot scan; the final copies keep the slot for the dismiss listener.
        int tx = 0;
        int ty = 0;
        boolean bSelected = false;
        for (int k = 0; k < select_Image_status.size(); k++) {
            //find the first empty image slot
            for (int j = 0; j < select_Image_status.get(k).size(); j++) {
                if (select_Image_status.get(k).get(j) == false) {
                    tx = j;
                    ty = k;

                    bSelected = true;
                    break;
                }
            }
            if (bSelected == true) {
                break;
            }
        }
        final int final_tx = tx;
        final int final_ty = ty;
        // minImage size of each photo
        int recommand_width = MinWidHet.get(final_ty).get(final_tx).MinWidth;
        int recommand_height = MinWidHet.get(final_ty).get(final_tx).MinHeight;

        if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, photoThumb)) {//not selected yet
            if (
                    (temp_extention.toLowerCase().equals("jpg") ||//requirement condition for each property of photo
                            temp_extention.toLowerCase().equals("jpeg") ||
                            temp_extention.toLowerCase().equals("png") ||
                            temp_extention.toLowerCase().equals("heic") ||
                            temp_extention.toLowerCase().equals("heif")
                    ) &&
                            (temp_width <= 13000 && temp_height <= 13000) &&
                            (temp_img_size <= 30 * 1024 * 1024)) {
                // A photo at or above the minimum is placed at full quality. Below it, the file is
                // marked selected at once, and the dialog gets the LOW reason, the slot and both
                // sizes, so the user can accept or refuse the photo.
                if (temp_width >= recommand_width
                        && temp_height >= recommand_height) {
                    if (photoThumb.Type == 0) {
                        curFile.m_bSelected = true; // photo(gallery)
                    } else {
                        curSNSFile.m_bSelected = true;// sns
                    }
                    photoThumb.PageNo = final_ty;
                    photoThumb.ImageNo = final_tx;
                    photoThumb.IsLow = false;
                    PhotoImageContents.selectedThumbIds.add(photoThumb);
                    //change selected img status
                    select_Image_status.get(final_ty).set(final_tx, true);
                    m_nSelPage = final_ty;

                    setChangeGallery(final_ty);

                    // The header mark is updated through the grid row of the current file before
                    // the cursor advances.
                    checkAllSelected(mAdapter.getData().get(getPositionOfEntity(no)).headerIndex);

                    no++;

                    if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                        showGridView();
                        if (UpDownStatus) {
                            setGalleryAdapter();//gallery
                        } else {
                            showSelInfo();
                        }
                        if (findViewById(R.id.layoutLoading) != null) {
                            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        }
                        mloadingImageHandler.removeMessages(0);
                    } else {
                        onSelect(no);
                    }
                } else {
                    if (photoThumb.Type == 0) {
                        GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no)).m_bSelected = true;
                    } else {
                        PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no).m_bSelected = true;
                    }
                    photoCheckDlg.recommand_width = recommand_width;
                    photoCheckDlg.recommand_height = recommand_height;
                    photoCheckDlg.photo_width = temp_width;
                    photoCheckDlg.photo_height = temp_height;
                    photoCheckDlg.pageNo = final_ty;
                    photoCheckDlg.imageNo = final_tx;
                    photoCheckDlg.mSelThumsArray.add(temp_img_path);
                    photoCheckDlg.mSelReasons.add("LOW");
                }
            } else {
                // A file that fails the format, pixel or byte check is skipped without a dialog,
                // and the chain moves on.
                checkAllSelected(mAdapter.getData().get(getPositionOfEntity(no)).headerIndex);

                no++;

                if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showSelInfo();
                    showGridView();
                    setGalleryAdapter();
                    if (findViewById(R.id.layoutLoading) != null) {
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    mloadingImageHandler.removeMessages(0);
                    return;
                } else {
                    onSelect(no);
                }
            }
            // Only the undersized case fills the dialog, so only then is the dialog shown and the
            // chain paused until it closes.
            if (photoCheckDlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;
                photoCheckDlg.show();
            }

            final GalleryFile curFile2 = curFile;
            final SNSImageFile curSNSFile2 = curSNSFile;
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg cfgDlg = (PhotoCheckDlg) dialog;

                    // On accept, the photo is placed with IsLow set and Allow becomes true. On
                    // refuse, the slot and the file's flag are cleared and Allow becomes false. If
                    // ALL_Select was ticked, selAllFiles applies that answer to the remaining
                    // files.
                    if (cfgDlg.mIsDirty) {
                        // if new file, add in selectedlist
                        if (photoThumb.Type == 0) {
                            curFile2.m_bSelected = true;
                        } else {
                            curSNSFile2.m_bSelected = true;
                        }
                        photoThumb.PageNo = final_ty;
                        photoThumb.ImageNo = final_tx;
                        photoThumb.IsLow = true;
                        PhotoImageContents.selectedThumbIds.add(photoThumb);

                        select_Image_status.get(final_ty).set(final_tx, true);
                        m_nSelPage = final_ty;
                        Allow = true;
                    } else {
                        select_Image_status.get(final_ty).set(final_tx, false);
                        if (photoThumb.Type == 0) {
                            curFile2.m_bSelected = false;
                        } else {
                            curSNSFile2.m_bSelected = false;
                        }
                        Allow = false;
                    }

                    checkAllSelected(mAdapter.getData().get(getPositionOfEntity(no)).headerIndex);

                    no++;
                    // The apply-to-all choice is read after the cursor advances, so the next step
                    // starts the bulk pass from the following file.
                    if (cfgDlg.ALL_Select) {
                        ALL_Apply = true;
                    } else {
                        ALL_Apply = false;
                    }
                    if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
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
                    } else {
                        onSelect(no);
                    }
                }
            });
        } else {
            // A photo that is already selected is skipped, but its header mark is still
            // recomputed.
            checkAllSelected(mAdapter.getData().get(getPositionOfEntity(no)).headerIndex);

            no++;

            if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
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
                return;
            } else {
                onSelect(no);
            }
        }
    }

    @Override
    public void onBackPressed() {
        final Confirm2Dlg dlg = new Confirm2Dlg(PhotoBookSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                Confirm2Dlg cfgDlg = (Confirm2Dlg) arg0;
                if (cfgDlg.mIsDirty) {
                    isLoading = false;
                    Intent intent = new Intent(PhotoBookSelectImageActivity.this, PhotoBookDesignSelectActivity.class);
                    intent.putExtra("Product", mCurPhotoBook.m_nProductType);
                    intent.putExtra("Product_Name", m_nProductName);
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
        if (mFirstLoad) {
            mFirstLoad = false;
        } else {
            if (reLoadGallery()) {
                GalleryList();
            }
        }
    }

    // marks the header as all-selected when every photo under it is selected
    private void checkAllSelected(int nHeaderPos) {
        // A SelThumb is rebuilt from the current source for each photo row, and the loop stops at
        // the first unselected one. A header with an empty dataList counts as all selected,
        // because the loop ends with i equal to 0, the list size.
        PinnedHeaderEntity<Integer> headerEntity = data.get(nHeaderPos);
        int i;
        for (i = 0; i < headerEntity.dataList.size(); i++) {
            int nFileId = data.get(headerEntity.dataList.get(i)).getData();
            PhotoImageContents.SelThumb curThumb = new PhotoImageContents.SelThumb();
            curThumb.Type = m_nFromSNS;
            if (m_nFromSNS == SNS_PHONE) {
                curThumb.ThumbIds = GalleryContents.galleryFiles.elementAt(nFileId).m_lThumbnailId;
            } else {
                curThumb.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileId).m_lThumbnailId;
            }
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, curThumb) < 0) {
                break;
            }
        }
        if (i == headerEntity.dataList.size()) {
            headerEntity.setAllSelect(true);
        } else {
            headerEntity.setAllSelect(false);
        }
    }

    // header tap: deselect all photos of the day, or start selecting them all
    private void clickHeader(int position) {
        // A header tap either deselects all photos of that day, if all are selected, or starts
        // selecting the rest of them through SelectAllPhotoOfDayTask.
        PinnedHeaderEntity<Integer> headerEntity = mAdapter.getData().get(position);
        // A header without photo rows does nothing.
        if (headerEntity.dataList.size() == 0) {
            return;
        }
        SNSImageFile curSNSFile = null;
        if (headerEntity.isAllSelect()) {
            headerEntity.setAllSelect(false);
            GalleryFile curFile = null;
            // The header's photo rows are taken as the next dataList.size() rows after it, as
            // makeImageData lays them out. Each selected one is removed and its slot freed, and
            // the visible pane is refreshed after each removal.
            for (int i = 1; i <= headerEntity.dataList.size(); i++) {
                int nFileId = mAdapter.getData().get(position + i).getData();
                PhotoImageContents.SelThumb curThumb = new PhotoImageContents.SelThumb();
                curThumb.Type = m_nFromSNS;
                if (m_nFromSNS == SNS_PHONE) {
                    curFile = GalleryContents.galleryFiles.elementAt(nFileId);
                    curThumb.ThumbIds = curFile.m_lThumbnailId;
                } else {
                    curSNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileId);
                    curThumb.ThumbIds = curSNSFile.m_lThumbnailId;
                }
                int sel = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, curThumb);
                if (sel >= 0) {
                    PhotoImageContents.SelThumb pthumb = PhotoImageContents.selectedThumbIds.get(sel);
                    if (pthumb.Type == 0) {
                        curFile.m_bSelected = false;
                    } else {
                        curSNSFile.m_bSelected = false;
                    }
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, pthumb);
                    select_Image_status.get(pthumb.PageNo).set(pthumb.ImageNo, false);
                    if (UpDownStatus) {
                        setChangeGallery(pthumb.PageNo);
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                }
            }
            showGridView();
        } else {
            // Trying to select more photos into a full book only shows an alert.
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }
            // The task reads these two fields.
            mSelectedHeaderEntity = headerEntity;
            m_nDayPhotoCount = headerEntity.dataList.size();
            new SelectAllPhotoOfDayTask().execute();
        }
    }

    // selects the remaining photos of the chosen day; stops at the first low resolution photo and fills the dialog
    private void selectAllPhotoOfDay(PhotoCheckDlg photoCheckDlg) {
        // Runs on the main thread from SelectAllPhotoOfDayTask's onPostExecute. It places the
        // unselected photos under mSelectedHeaderEntity one after another, counting down
        // m_nDayPhotoCount. It returns once the book is full, or when a photo is below the minimum
        // size and ALL_Apply is not set. In that second case the photo is held in photoCheckDlg
        // and is still counted in m_nDayPhotoCount; the dismiss listener decrements the count
        // before the next task resumes.
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
            // A full book ends the round before any photo is looked at.
            return;
        }
        while (m_nDayPhotoCount > 0) {
            // Index dataList.size() minus m_nDayPhotoCount walks the day from front to back: with
            // 4 photos, the counts 4, 3, 2, 1 give indexes 0, 1, 2, 3.
            int nPosition = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            int nFileId = mAdapter.getData().get(nPosition).getData();
            PhotoImageContents.SelThumb photoThumb = new PhotoImageContents.SelThumb();
            photoThumb.Type = m_nFromSNS;
            GalleryFile curFile = null;
            SNSImageFile curSNSFile = null;
            if (m_nFromSNS == SNS_PHONE) {
                curFile = GalleryContents.galleryFiles.elementAt(nFileId);
                photoThumb.ThumbIds = curFile.m_lThumbnailId;
            } else {
                curSNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileId);
                photoThumb.ThumbIds = curSNSFile.m_lThumbnailId;
            }
            // Photos already selected are only counted off.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, photoThumb) < 0) {
                int temp_width;
                int temp_height;
                String temp_extention;
                long temp_img_size;
                String temp_img_path;
                if (photoThumb.Type == 0) {
                    if (curFile.m_nWidth == 0 || curFile.m_nHeight == 0) {
                        curFile.setImageSizeFromFile();
                        curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                    }
                    temp_width = curFile.m_nWidth;
                    temp_height = curFile.m_nHeight;
                    temp_extention = curFile.m_strFileExtension;
                    temp_img_path = curFile.m_strFullPath;
                    temp_img_size = curFile.m_lSize;
                } else {
                    temp_width = curSNSFile.m_nWidth;
                    temp_height = curSNSFile.m_nHeight;
                    temp_extention = curSNSFile.m_strFileExtension;
                    temp_img_path = curSNSFile.m_strOriginalUrl;
                    temp_img_size = 30 * 1024 * 1024;
                }
                // A negative dimension turns into the UNKNOWN extension, which the format test
                // refuses.
                if (temp_width < 0 || temp_height < 0) {
                    temp_extention = "UNKNOWN";
                }
                int tx = 0;
                int ty = 0;
                boolean bSelected = false;
                // Same first-free-slot scan; each placement changes the next scan's result.
                for (int k = 0; k < select_Image_status.size(); k++) {
                    for (int j = 0; j < select_Image_status.get(k).size(); j++) {
                        if (select_Image_status.get(k).get(j) == false) {
                            tx = j;
                            ty = k;
                            bSelected = true;
                            break;
                        }
                    }
                    if (bSelected) {
                        break;
                    }
                }
                int recommand_width = MinWidHet.get(ty).get(tx).MinWidth;
                int recommand_height = MinWidHet.get(ty).get(tx).MinHeight;
                // 사진이 가로로 된건지 확인
                if (temp_width > temp_height) {
                    int temp = temp_height;
                    temp_height = temp_width;
                    temp_width = temp;
                }
                // Files that fail the format, pixel or byte limits are skipped without a message
                // and counted off.
                boolean canLoad = (temp_extention.toLowerCase().equals("jpg")
                        || temp_extention.toLowerCase().equals("jpeg")
                        || temp_extention.toLowerCase().equals("png")
                        || temp_extention.toLowerCase().equals("heic")
                        || temp_extention.toLowerCase().equals("heif"))
                        && temp_width <= 13000 && temp_height <= 13000
                        && temp_img_size <= 30 * 1024 * 1024;
                if (!canLoad) {
                    m_nDayPhotoCount--;
                    continue;
                }
                // With ALL_Apply set, undersized photos are placed as well and flagged IsLow.
                // Without it, the first undersized photo stops the round and is described in the
                // dialog, for the task to show.
                if (ALL_Apply || (temp_width >= recommand_width && temp_height >= recommand_height)) {
                    if (photoThumb.Type == 0) {
                        curFile.m_bSelected = true;
                    } else {
                        curSNSFile.m_bSelected = true;
                    }
                    photoThumb.PageNo = ty;
                    photoThumb.ImageNo = tx;
                    if (temp_width < recommand_width || temp_height < recommand_height) {
                        photoThumb.IsLow = true;
                    }
                    PhotoImageContents.selectedThumbIds.add(photoThumb);
                    select_Image_status.get(ty).set(tx, true);
                    boolean temp = false;
                    for (int k = 0; k < select_Image_status.get(ty).size(); k++) {
                        if (select_Image_status.get(ty).get(k) == false) {
                            temp = true;
                            break;
                        }
                    }
                    // The preview stays on this spread while it has a free frame, and moves to ty
                    // + 1 once it is full.
                    if (temp) {
                        m_nSelPage = ty;
                    } else {
                        m_nSelPage = ty + 1;
                    }
                    m_nDayPhotoCount--;
                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                        return;
                    }
                } else {
                    // The dialog holds the photo's file, sizes, path and slot minimum.
                    // onPostExecute shows it only when galleryFile is set.
                    photoCheckDlg.galleryFile = curFile;
                    photoCheckDlg.photo_width = temp_width;
                    photoCheckDlg.photo_height = temp_height;
                    photoCheckDlg.mSelThumsArray.add(temp_img_path);
                    photoCheckDlg.mSelReasons.add("LOW");
                    photoCheckDlg.recommand_width = recommand_width;
                    photoCheckDlg.recommand_height = recommand_height;
                    return;
                }
            } else {
                m_nDayPhotoCount--;
            }
        }
    }

    /**
     * Downloads the Instagram image list into the parallel lists, then rebuilds the Instagram SNS
     * list from them and shows it in the grid. instagramStatus turns false on a parse or request
     * failure; onPostExecute then shows an error toast and finishes the activity.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            // loadingFlag keeps readMoreInstagramImages from starting a second task. Failing to
            // show the waiting dialog is ignored.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(PhotoBookSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Long doInBackground(URL... params) {
            try {
                int photo_count = 0;
                int count = 0;
                List<NameValuePair> l = new ArrayList<NameValuePair>();
                String user_info = "";
                InstagramRequest req = new InstagramRequest(m_InstagramSession);

                // The profile request's media_count bounds the paging loop below. If the reply is
                // empty, the count stays 0.
                l.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                String out = req.createRequest("GET", "/me", l);

                if (!out.equals("")) {
                    JSONTokener d = new JSONTokener(out);
                    JSONObject j = (JSONObject) d.nextValue();
                    if (j.has("id")) {
                        user_info = j.getString("id");
                    }

                    if (j.has("media_count")) {
                        photo_count = j.getInt("media_count");
                    }
                }

                l.clear();
                // Pages of up to 100 media items, each with its type, URLs, timestamp and carousel
                // children.
                l.add(new BasicNameValuePair("limit", String.valueOf(100)));
                l.add(new BasicNameValuePair("fields",
                        "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                InstagramRequest reqq = new InstagramRequest(m_InstagramSession);
                out = reqq.createRequest("GET", "/me/media", l).replace("\n", "").replace("\r", "");

                boolean flag = false;
                // Each pass parses the current page and fetches the next page's body from
                // paging.next before reading this page's items. It then adds images until
                // photoList reaches limitCnt. The loop ends at the cap, once photoList reaches
                // media_count, or when there is no next page or no body.
                do {

                    if (!out.equals("")) {
                        out = out.replace("\n", "").replace("\r", "");
                        JSONObject j = null;
                        JSONArray a = null;

                        // A page that does not parse marks the run as failed and leaves j null, so
                        // this pass adds nothing and the loop ends.
                        try {
                            JSONTokener d = new JSONTokener(out);
                            j = (JSONObject) d.nextValue();

                        } catch (Exception ex) {
                            j = null;
                            instagramStatus = false;
                        }
                        JSONObject j2 = null;
                        if (j != null) {
                            j2 = j.getJSONObject("paging");
                        }
                        if (j2 != null) {
                            if (j2.has("next")) {
                                String url_ = j2.getString("next");
                                flag = true;

                                out = Utils.getHttp(PhotoBookSelectImageActivity.this, url_);
                            } else {
                                flag = false;
                            }
                        } else {
                            flag = false;
                        }

                        if (j != null) {
                            a = j.getJSONArray("data");
                            count = a.length();
                        } else {
                            count = 0;
                        }
                        // Items are read only while below the cap. The cap is also checked for
                        // each item, so reading can stop part-way through a page.
                        if (!(photoList.size() >= limitCnt) && !(a == null)) {
                            for (int i = 0; (i < count) && !(photoList.size() >= limitCnt); i++) {
                                String id = a.getJSONObject(i).getString("id");
                                // An id already collected is skipped, and the rest of this page is
                                // still read. On a reload, the items kept from the previous run are
                                // met here.
                                if (idList.contains(id)) {
                                    continue;
                                } else {
                                    JSONObject data = a.getJSONObject(i);
                                    // Single images are taken as they are. Carousel albums add
                                    // their image children, with ids formed from the album id and
                                    // the child index, for example id_0 and id_1. Other media
                                    // types are skipped.
                                    if (data.getString("media_type").equals("IMAGE")) {
                                        String photo = data.getString("media_url");
                                        // A URL already collected is skipped, which keeps the
                                        // parallel lists free of duplicate images.
                                        if (photoList.contains(photo)) {
                                            continue;
                                        } else {
                                            photoList.add(photo);
                                            // Only the image's header is read, to learn its pixel
                                            // size.
                                            int[] imageSize = readImageSize(photo);
                                            int width = imageSize[0];
                                            widthList.add(width);
                                            int height = imageSize[1];
                                            heightList.add(height);
                                            String photo2 = data.getString("media_url");
                                            photothumb_List.add(photo2);

                                            String date = data.getString("timestamp");
                                            // Timestamps are parsed in ISO form with a zone offset
                                            // and stored as yyyy.MM.dd strings.
                                            SimpleDateFormat transFormat = new SimpleDateFormat(
                                                    "yyyy-MM-dd'T'HH:mm:ssZ");
                                            Date to = transFormat.parse(date);
                                            transFormat = new SimpleDateFormat("yyyy.MM.dd");
                                            String str = transFormat.format(to);
                                            photoDateList.add(str);

                                            String eachId = data.getString("id");
                                            idList.add(eachId);
                                        }
                                    } else {
                                        if (data.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                            String date = data.getString("timestamp");
                                            SimpleDateFormat transFormat = new SimpleDateFormat(
                                                    "yyyy-MM-dd'T'HH:mm:ssZ");
                                            Date to = transFormat.parse(date);
                                            transFormat = new SimpleDateFormat("yyyy.MM.dd");
                                            String str = transFormat.format(to);

                                            String eachId = data.getString("id");

                                            // All children of an album share the album's date
                                            // string.
                                            if (data.has("children")) {
                                                JSONArray temp_a = data.getJSONObject("children").getJSONArray("data");
                                                for (int j2_ = 0; (j2_ < temp_a.length())
                                                        && !(photoList.size() >= limitCnt); j2_++) {
                                                    JSONObject temp_data = temp_a.getJSONObject(j2_);

                                                    String temp_id = temp_data.getString("id");
                                                    if (temp_data.getString("media_type").equals("IMAGE")) {
                                                        String photo = temp_data.getString("media_url");

                                                        if (photoList.contains(photo)) {
                                                            continue;
                                                        } else {
                                                            photoList.add(photo);
                                                            int[] imageSize = readImageSize(photo);
                                                            int width = imageSize[0];
                                                            widthList.add(width);
                                                            int height = imageSize[1];
                                                            heightList.add(height);
                                                            photothumb_List
                                                                    .add(temp_data.getString("media_url"));

                                                            photoDateList.add(str);

                                                            idList.add(eachId + "_" + j2_);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        flag = false;
                    }

                } while (!(photoList.size() >= limitCnt)
                        && (photoList.size() < photo_count && flag));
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


            try {
                if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }
                if (!instagramStatus) {
                    Toast.makeText(PhotoBookSelectImageActivity.this,
                            "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    if (photoList == null) {
                        Log.d("Instagram", "No Photos Available");
                    } else {

                        // Clearing before re-adding keeps positions and ids in step with the
                        // parallel lists.
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList
                                .size();

                        for (int i = 0; i < photoList.size(); i++) {

                            Log.d("Instagram", "URL:" + photoList.get(i));
                            SNSImageFile curFile = new SNSImageFile();
                            // m_lThumbnailId is the position in the list, which lets other code
                            // index SNSFiles by ThumbIds.
                            curFile.m_lThumbnailId = i;
                            curFile.m_sId = idList.get(i);
                            curFile.m_strOriginalUrl = photoList.get(i);
                            curFile.m_strMediumUrl = photothumb_List.get(i);
                            curFile.m_strSmallUrl = photothumb_List.get(i);
                            // The local file name is the URL path before the query, minus its
                            // first seven characters, with slashes turned into underscores. The
                            // extension is the text after the last dot of that path; for example,
                            // a path ending in b.jpg gives jpg.
                            curFile.m_strName = curFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/",
                                    "_");
                            String[] temp = curFile.m_strOriginalUrl.split("\\?");
                            curFile.m_strFileExtension = temp[0].substring(temp[0].lastIndexOf(".") + 1);
                            curFile.m_nWidth = widthList.get(i);
                            curFile.m_nHeight = heightList.get(i);
                            curFile.m_strTakenDate = photoDateList.get(i);
                            PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(curFile);

                        }

                        m_arrFileIndexs.clear();
                        for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                            m_arrFileIndexs.add(i);
                        }

                        makeImageData(0);
                        // loadingFlag is cleared only here, after a successful rebuild, so the
                        // next bottom-reached scroll can load more.
                        loadingFlag = false;
                    }
                }

            } catch (Exception e) {

            }

        }

        @Override
        protected void onCancelled() {

        }

    }

    /**
     * Preview adapter with one item per spread. Each view is a new ImageView holding a bitmap
     * drawn from the spread's template, the design thumbnail chosen for its page type, and the
     * photos placed in its frames.
     */
    public class PhotoBookPreviewPageAdapter extends BaseAdapter {
        private Context context;
        PhotoBookInfo mPhotoBook;
        private int MARGIN = 0;

        public PhotoBookPreviewPageAdapter(Context c, PhotoBookInfo pb) {
            context = c;
            mPhotoBook = pb;
            // Horizontal padding of 35 dp, in pixels, on each side of each spread image.
            MARGIN = Utils.convertDipToPixels(c, 35);
        }

        /**
         * One item per spread, m_nCount in all, matching the rows of the slot table.
         */
        public int getCount() {
            return m_nCount;
        }

        public Object getItem(int position) {
            return mPageListTemplate.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused; a fresh ImageView and bitmap are made for each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap bitmap = null;
            ImageView imageView = new ImageView(context);
            NewPhotoBookPageTemplate curPage = mPageListTemplate.get(position);
            ArrayList<ImageFile> imageFileList = new ArrayList<ImageFile>();
            imageFileList.clear();
            ArrayList<PhotoImageContents.SelThumb> curSelThumbs = new ArrayList<>();
            curSelThumbs.clear();
            // For each frame, the first SelThumb with this PageNo and ImageNo is taken, or null
            // for an empty frame, so curSelThumbs follows frame order.
            for (int i = 0; i < curPage.mListImageFrame.size(); i++) {
                boolean isFound = false;
                for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                    PhotoImageContents.SelThumb curThumb = PhotoImageContents.selectedThumbIds.get(j);
                    if (curThumb.PageNo == position && curThumb.ImageNo == i) {
                        curSelThumbs.add(curThumb);
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    curSelThumbs.add(null);
                }
            }
            for (int i = 0; i < curSelThumbs.size(); i++) {
                if (curSelThumbs.get(i) == null) {
                    imageFileList.add(null);
                } else {
                    PhotoImageContents.SelThumb curThumb = curSelThumbs.get(i);
                    ImageFile curFile = new ImageFile();
                    curFile.mIsLow = curThumb.IsLow;
                    // A phone photo is found by thumbnail id and reads its rotation and size. If
                    // the file is gone, the ImageFile stays empty but keeps the IsLow flag.
                    if (curThumb.Type == 0) {
                        GalleryFile photoFile = GalleryContents.getGalleryFileByThumbId(curThumb.ThumbIds);
                        if (photoFile != null) {
                            curFile.setLocalPath(photoFile.m_strFullPath);
                            curFile.m_nThumbId = photoFile.m_lThumbnailId;
                            curFile.m_bSNS = false;
                            curFile.setInitRotationAndImageSize();
                        }
                    } else {
                        // An SNS thumb whose index lies past the end of the source's current list
                        // is left out.
                        if (PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles.size() <= curThumb.ThumbIds) {
                            continue;
                        }
                        SNSImageFile photoFile = PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles
                                .elementAt((int) curThumb.ThumbIds.longValue());
                        curFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + photoFile.m_strName);
                        curFile.m_nThumbId = photoFile.m_lThumbnailId;
                        curFile.m_bSNS = true;
                    }
                    imageFileList.add(curFile);
                }
            }
            // Inner spreads cycle through 11 page designs by sort number: spread 2 uses 1, spread
            // 12 uses 11, and spread 13 uses 1 again.
            int cnt = position;
            int nExonNo;
            nExonNo = ((cnt - 2) % 11) + 1;
            String strXml = "";
            // The layout XML comes from the first design item that matches the page type: for type
            // 1, the cover with the product code, plus ^LF for LF paper; for type 2, the prolog;
            // for type 7, the inner page with this sort number; for type 3, the epilog.
            for (int i = 0; i < mPhotoBook.m_Design.items.size(); i++) {
                DesignInfo.ConfigItemInfo configItem = mPhotoBook.m_Design.items.get(i);
                if (curPage.mPageType == 1) {
                    String strCode = GlobalFunction.getPhotoBookCode(mPhotoBook.m_nProductType);
                    if (mCurPhotoBook.m_nPaperType.equals("LF")) {
                        strCode += "^LF";
                    }
                    if (configItem.type.equals("cover") &&
                            configItem.size.equals(strCode)) {
                        strXml += (mPhotoBook.m_Design.items.get(i).layout_xml);
                        break;
                    }
                }
                if (curPage.mPageType == 2) {
                    if (configItem.type.equals("prolog")) {
                        strXml += (mPhotoBook.m_Design.items.get(i).layout_xml);
                        break;
                    }
                }
                if (curPage.mPageType == 7) {
                    if (configItem.type.equals("page") &&
                            Integer.parseInt(configItem.sort) == nExonNo) {
                        strXml += (mPhotoBook.m_Design.items.get(i).layout_xml);
                        break;
                    }
                }
                if (curPage.mPageType == 3) {
                    if (configItem.type.equals("epilog")) {
                        strXml += (mPhotoBook.m_Design.items.get(i).layout_xml);
                        break;
                    }
                }
            }
            String strThumb = "";
            boolean bFound = false;
            // The thumbnail passed to the renderer is the first layout item whose xml equals the
            // chosen layout XML. Without a match, strThumb stays empty.
            for (int k = 0; k < mLayoutInfo.group.size(); k++) {
                for (int j = 0; j < mLayoutInfo.group.get(k).items.size(); j++) {
                    if (mLayoutInfo.group.get(k).items.get(j).xml.equals(strXml)) {
                        strThumb += (mLayoutInfo.group.get(k).items.get(j).thumb);
                        bFound = true;
                        break;
                    }
                }
                if (bFound) {
                    break;
                }
            }
            // Covers of products whose type string is H use the renderer that also takes the edit
            // size; all other pages use the plain renderer.
            if (curPage.mPageType == 1 && GlobalFunction.getPhotoBookType(mPhotoBook.m_nProductType).equals("H")) {
                bitmap = GlobalFunction.getPhotoBookPreviewHardCoverBitmap(context, strThumb, curPage, imageFileList, mPhotoBook.m_nProductType, mPhotoBook.mEditWidth, mPhotoBook.mEditHeight);
            } else {
                bitmap = GlobalFunction.getPhotoBookPreviewBitmap(context, strThumb, curPage, imageFileList, mPhotoBook.m_nProductType);
            }

            // A missing or recycled bitmap leaves the spread blank, but it keeps its layout and
            // padding.
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setPadding(MARGIN, 0, MARGIN, 0);

            return imageView;
        }
    }

    /**
     * Returns the grid row of the photo shown at position policy of m_arrFileIndexs, by a linear
     * search over the photo rows. It returns 0, the first row, when none matches.
     */
    private int getPositionOfEntity(int policy) {
        int result = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2) {
                if (m_arrFileIndexs.get(policy).equals(data.get(i).getData())) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Runs one round of the day selection on the main thread, after an empty background step. Each
     * round makes a new PhotoCheckDlg whose dismiss listener places or drops the held undersized
     * photo, counts it off and starts the next round. The round that ends with no count left, or
     * with a full book, refreshes the header mark and the views.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            // The loading view and its handler stay active from here until onPostExecute.
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            photoCheckDlg = new PhotoCheckDlg(PhotoBookSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg cfgDlg = (PhotoCheckDlg) dialog;

                    if (cfgDlg.mIsDirty) {
                        // On accept, the held phone photo goes into the first free slot as low
                        // resolution, and the apply-to-all choice is taken over. On refuse, it
                        // stays unselected. Either way the photo is counted off before the next
                        // round starts.
                        cfgDlg.galleryFile.m_bSelected = true;

                        int tx = 0;
                        int ty = 0;
                        boolean bSelected = false;
                        for (int k = 0; k < select_Image_status.size(); k++) {
                            //find the first empty image slot
                            for (int j = 0; j < select_Image_status.get(k).size(); j++) {
                                if (select_Image_status.get(k).get(j) == false) {
                                    tx = j;
                                    ty = k;

                                    bSelected = true;
                                    break;
                                }
                            }
                            if (bSelected == true) {
                                break;
                            }
                        }


                        PhotoImageContents.SelThumb selectedThumbIdentity = new PhotoImageContents.SelThumb();
                        selectedThumbIdentity.Type = 0;
                        selectedThumbIdentity.ThumbIds = cfgDlg.galleryFile.m_lThumbnailId;
                        selectedThumbIdentity.IsLow = true;
                        selectedThumbIdentity.PageNo = ty;
                        selectedThumbIdentity.ImageNo = tx;
                        PhotoImageContents.selectedThumbIds.add(selectedThumbIdentity);

                        select_Image_status.get(ty).set(tx, true);
                        boolean temp = false;
                        for (int i = 0; i < select_Image_status.get(ty).size(); i++) {
                            if (select_Image_status.get(ty).get(i) == false) {
                                temp = true;
                                break;
                            }
                        }
                        if (temp) {
                            m_nSelPage = ty;
                        } else {
                            m_nSelPage = ty + 1;
                        }

                        if (cfgDlg.ALL_Select) {
                            ALL_Apply = true;
                        } else {
                            ALL_Apply = false;
                        }
                    }

                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The round's work happens here on the main thread; afterwards the loading view is
            // hidden, whether or not photos remain.
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            // galleryFile is set only when the round stopped at an undersized photo, so only then
            // is the dialog shown.
            if (photoCheckDlg.galleryFile != null) {
                photoCheckDlg.show();
            }

            // The header mark is reached through the row of the day's first photo, whose
            // headerIndex points back at the header.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_Apply = false;
                checkAllSelected(mAdapter.getData().get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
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
     * Copies an image from a URL to a local file in the background, unless the file already
     * exists. While it runs, the applying overlay is shown and grid taps are blocked. Afterwards
     * the preview is refreshed.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String urlStr, String filePath) {
            this.imageUrl = urlStr;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            }
            mApplyingImageHandler.sendEmptyMessage(0);
            // Blocks photo taps in the grid until onPostExecute sets it back.
            OnTouch = false;

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!new File(filePath).exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The preview is redrawn so a spread can pick up the new local file.
            setGalleryAdapter();
            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            }
            mApplyingImageHandler.removeMessages(0);
            OnTouch = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });

        }
    }

    /**
     * Second loading stage. It polls every 50 ms until layoutImage has a width, then refreshes the
     * gallery data, builds the folder list (which opens a folder and fills the grid), hides the
     * loading view and runs gotoHelpActivity.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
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
     * First loading stage. It polls every 50 ms until mLoadCount equals count, then hands over to
     * mGetWidHandler. onCreate and the restore path post its first message.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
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
     * Animation loop for the applying overlay. Each message advances imageIdx, wrapping from 11
     * back to 0, shows the matching frame and posts the next message 100 ms later. The loop ends
     * when DownloadThumbnail removes its messages or when the image view is not in the layout.
     */
    private Handler mApplyingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            if (findViewById(R.id.imgApplying) == null) {
                return;
            }
            // The index advances before use, so the first frame shown is copying_02, and the
            // twelfth message returns to copying_01.
            imageIdx++;
            if (imageIdx == 12) {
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
            }

            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
