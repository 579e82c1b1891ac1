/*
 * Lets the user fill a sticker product's image frames with photos from the phone gallery or from
 * Kakao, Google, Facebook or Instagram, and then hands the finished layout to the product editor.
 * onCreate sizes select_Image_status and MinWidHet to one entry per frame of every page. Each
 * picking path here takes the first free frame in page order and then frame order, checks the
 * photo, and appends a SelThumb naming that page and frame to the shared static
 * PhotoImageContents.selectedThumbIds. The grid, the page preview and the bottom strip are then
 * redrawn from that list. onNext runs only when the list holds IMG_COUNT entries.
 */
package fenralix.app.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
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
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerDuplicationActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.magnet.MagnetDesignSelectActivity;
import fenralix.app.magnet.MagnetMakeProductActivity;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.smattok.SmarttokDesignSelectActivity;
import fenralix.app.sticker.tincase.StickerTincaseDesignSelectActivity;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

/**
 * Acts as the click listener for every button wired in onCreate and dispatches on the view id in
 * onClick. Most state sits in fields, because several dialogs and tasks finish asynchronously and
 * pick up the work where an earlier call left it.
 */
public class StickerSelectImageActivity extends GalleryBaseActivity implements OnClickListener {


    /**
     * Static, so other screens can set it directly. onCreate reads the "Sticker" extra only while
     * this is still null, so a value set earlier wins over the intent. onNext hands the same
     * object to StickerMakeProductActivity and, for product type 13, to MagnetMakeProductActivity.
     */
    public static StickerProductInfo mCurSticker;

    /**
     * Source indices used both as m_nFromSNS and as SelThumb.Type. 0 is the phone gallery. 1 to 4
     * index PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell the zoom
     * viewer apart from the four login screens.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
    /**
     * The source the grid currently shows. The grid, header and selection routines all read it to
     * decide whether a row's data index points into GalleryContents.galleryFiles or into that
     * source's SNSFiles list.
     */
    int m_nFromSNS = 0;


    TextView txtDetailTitle;
    GalleryContents.GalleryDir m_curDir;
    /**
     * Page templates indexed by page number, set from outside before this screen starts. onCreate,
     * the preview adapter and getStickerBitmap all read frame k of page P from here.
     */
    public static Vector<StickerPageTemplate> mPageListTemplate;

    TextView txtRightPageTitle;
    TextView txtLeftPageTitle;
    RelativeLayout layoutImage;
    RelativeLayout layoutPreview;
    ScrollView galleryList;
    /**
     * Upper bound for the onSelect walk. The select-all button sets it from the image count of the
     * current SNS source, or from the size of the current phone folder.
     */
    public int nFileCntInDir;
    RelativeLayout btnUpDownPreview;
    private OneFlingGallery mGallery;
    StickerPreviewPageAdapter mPagerAdapter;
    LinearLayout layoutList;
    LinearLayout layoutBottom;
    LinearLayout layoutSNSBottom;
    GridView ImageGrid;
    LinearLayout mSelPhotoList;
    /**
     * Built once by showGridView over the data list. Later calls only notify it, so the same click
     * handlers stay attached.
     */
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Grid rows. Item type 1 is a date header and type 2 is a photo whose getData() is an index
     * into the current source's file list. A header keeps the positions of its photo rows in
     * dataList, and a photo row keeps its header's position in headerIndex.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    /**
     * The header whose photos SelectAllPhotoOfDayTask is walking. It persists across task runs
     * because each user answer starts a new task.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    /**
     * Makes showGridView add the scroll listener only once, even though it is called after every
     * selection change.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Number of photos the product needs, taken from m_nPhotoCnt. No path adds to selectedThumbIds
     * once its size reaches this.
     */
    int IMG_COUNT;
    int m_nSelCntInCurFolder;
    int m_nSelectedDirId;
    /**
     * Index into m_lstSortType, chosen in the sort dialog. The dialog offers only two entries, so
     * only 0 and 1 reach makeImageData from there.
     */
    int m_nSortType = 0;

    String[] m_lstSortType = {
            "생성일 최신순",
            "생성일 오래된순",
    };


    /**
     * Indices of the files the grid lists. For the phone gallery they are in display order after
     * makeImageData sorts them. Select-all, onSelect and getPositionOfEntity walk it by position.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
    RelativeLayout layoutSubPhone;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    /**
     * Minimum pixel width and height for each page and frame, built in onCreate in parallel with
     * select_Image_status. A photo narrower or shorter than the entry of the frame it would fill
     * is flagged IsLow, or sent to the low-resolution dialog.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();

    /**
     * true shows the page preview gallery and false shows the bottom strip of selected photos.
     * Most refresh paths update only the panel this selects.
     */
    boolean UpDownStatus = true;


    public ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();

    /**
     * Page the preview gallery shows. setChangeGallery and the preview's selection listener keep
     * it in step with the gallery.
     */
    private int m_nSelPage = 0;
    public int m_nCount = 0;

    /**
     * ALL_Apply is set when the user ticks apply-to-all in onSelect's low-resolution dialog. The
     * next onSelect call then hands the rest of the files to selAllFiles, passing Allow, which
     * records whether that last answer accepted the photo.
     */
    public boolean Dlg_flag = false;
    public boolean ALL_Apply = false;
    public boolean Allow = false;

    /**
     * Position in m_arrFileIndexs that the onSelect walk is on. It is a field because the dialog's
     * dismiss listener reads and advances it after onSelect has returned. selAllFiles also starts
     * from it.
     */
    public int no = 0;
    /**
     * false while a DownloadThumbnail task runs. Taps on photo rows are ignored during that time.
     */
    private boolean OnTouch = true;
    /**
     * Lets GalleryList open the all-photos entry on its first run. After that it reopens the
     * folder last chosen.
     */
    public boolean isFirst = true;
    /**
     * true while the source and folder picker is showing. The title tap and the phone button
     * toggle it.
     */
    public boolean isFolder = false;
    /**
     * Set by the pinned-header click. The next long press on a photo row clears it instead of
     * opening the zoom viewer.
     */
    public boolean isHeaderClicked = false;


    /**
     * Number of photos in mSelectedHeaderEntity still to visit. It counts down as photos are
     * taken, skipped or answered in the dialog.
     */
    private int m_nDayPhotoCount = 0;
    /**
     * When true, selectAllPhotoOfDay takes photos below the frame minimum without asking and flags
     * them IsLow. The task's dismiss listener sets it from the dialog's apply-to-all tick.
     */
    public boolean ALL_SKIP = false;

    /**
     * Per-source flags. makeImageData resets a source's selection counts to 0 only the first time
     * it builds rows for that source.
     */
    private boolean isFirstGalleryLoad = true;
    private boolean isFirstKakaoLoad = true;
    private boolean isFirstGoogleLoad = true;
    private boolean isFirstFacebookLoad = true;
    private boolean isFirstInstagramLoad = true;

    /**
     * onResume skips the reload the first time, because onCreate's handlers already load the
     * gallery.
     */
    private boolean mFirstLoad = true;

    /**
     * Target number of Instagram photos for InstagramDownloadTask. readMoreInstagramImages raises
     * it to the current count plus 100.
     */
    int limitCnt = 96;
    /**
     * true from the Instagram task's onPreExecute until the list is rebuilt, so reaching the end
     * of the scroll again does not start a second task.
     */
    Boolean loadingFlag = false;
    String m_InstagramSession = "";

    /**
     * Parallel lists: entry i of each describes the same Instagram image. They are never cleared,
     * so a later load appends to them, and repeated ids and URLs are skipped.
     */
    ArrayList<String> idList = new ArrayList<String>();
    ArrayList<String> photoList = new ArrayList<String>();
    ArrayList<String> photothumb_List = new ArrayList<String>();
    ArrayList<String> photoDateList = new ArrayList<String>();
    ArrayList<Integer> heightList = new ArrayList<Integer>();
    ArrayList<Integer> widthList = new ArrayList<Integer>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();
    /**
     * Book size name and DPI from the intent. Product type 13 uses the book size in place of the
     * sticker size when computing frame minimums.
     */
    String mBookSize = "";
    int mDpi = 0;

    /**
     * Sets up the selection state from the sticker and templates, wires the views, and starts the
     * handlers that wait for the gallery to load. It finishes by offering to restore a saved
     * selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gallery);


        // A static value that is already set takes precedence over the "Sticker" extra.
        if (mCurSticker == null)
            mCurSticker = (StickerProductInfo) getIntent().getSerializableExtra("Sticker");
        mBookSize = getIntent().getStringExtra("BOOKSIZE");
        mDpi = getIntent().getIntExtra("DPI", 0);
        // One page per entry of m_vtPageList. The loop below reads the same number of templates
        // from mPageListTemplate, so that list must be at least this long.
        m_nCount = mCurSticker.m_vtPageList.size();
        IMG_COUNT = mCurSticker.m_nPhotoCnt;

        // For each page P and frame i, adds a false entry to select_Image_status and the frame's
        // minimum size to MinWidHet. Both stay indexed [page][frame], and every free-frame search
        // reads them in that order. Example: pages with 2 and 3 frames give
        // [[false,false],[false,false,false]].
        for (int P = 0; P < m_nCount; P++) {
            ArrayList<Boolean> st = new ArrayList<Boolean>();
            ArrayList<MinWidthHeightInfo> HeW = new ArrayList<MinWidthHeightInfo>();
            StickerPageTemplate pageTemplate = mPageListTemplate.get(P);
            for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
                st.add(false);
                int MinWid;
                int MinHet;
                // Type 13 passes the BOOKSIZE extra as the size name. Other types pass
                // GlobalFunction.getStickerSize for the product type. Both pass 150 as the first
                // argument.
                if (mCurSticker.m_nProductType == 13) {
                    // mDpi falls back to 150 when the DPI extra is missing or 0.
                    if (mDpi == 0) {
                        mDpi = 150;
                    }
                    MinWid = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), mBookSize, pageTemplate.mListImageFrame.get(i).width, pageTemplate.mListImageFrame.get(i).height, mBookSize);
                    MinHet = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), mBookSize, pageTemplate.mListImageFrame.get(i).width, pageTemplate.mListImageFrame.get(i).height, mBookSize);

                } else {
                    MinWid = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), GlobalFunction.getStickerSize(mCurSticker.m_nProductType), pageTemplate.mListImageFrame.get(i).width, pageTemplate.mListImageFrame.get(i).height, GlobalFunction.getStickerSize(mCurSticker.m_nProductType));
                    MinHet = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), GlobalFunction.getStickerSize(mCurSticker.m_nProductType), pageTemplate.mListImageFrame.get(i).width, pageTemplate.mListImageFrame.get(i).height, GlobalFunction.getStickerSize(mCurSticker.m_nProductType));

                }
                MinWidthHeightInfo HW = new MinWidthHeightInfo();
                HW.MinWidth = MinWid;
                HW.MinHeight = MinHet;
                HeW.add(HW);
            }
            select_Image_status.add(st);
            MinWidHet.add(HeW);
        }


        (txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle)).setOnClickListener(this);

        (txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle)).setVisibility(View.GONE);
        txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);

        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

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

        (layoutImage = (RelativeLayout) findViewById(R.id.layoutImage)).setVisibility(View.GONE);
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

        // A restored or carried-over selection makes the title read as the all-photos view from
        // the start.
        if (GalleryContents.selectedThumbIds.size() > 0)
            txtDetailTitle.setText("모든 사진");


        (layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview)).setVisibility(View.GONE);
        (btnUpDownPreview = (RelativeLayout) findViewById(R.id.btnUpDownPreview)).setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        (mGallery = (OneFlingGallery) findViewById(R.id.gallery)).setAlwaysDrawnWithCacheEnabled(true);
        // Keeps m_nSelPage and the page label in step with swipes. Hides the previous arrow on the
        // first page and the next arrow on the last; with one page both arrows are hidden.
        mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();
                setChangeGallery(position);

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if (position == 0) findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                if (position == m_nCount - 1)
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Sets up the grid and preview while they are still empty and shows the loading layout.
        // mLoadPhotoHandler then polls every 50 ms until loading is done, and hands over to
        // mGetWidHandler, which builds the folder list.
        showGridView();
        setGalleryAdapter();
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);


        // Runs last, so the restore prompt appears over the prepared screen. Its refresh happens
        // only after the user answers.
        getSelectedPhotos();
    }


    /**
     * When the UI is hidden and the auto-save preference is on (it defaults to true), writes the
     * current selection to the database under this product type, so that getSelectedPhotos can
     * offer it on the next visit.
     */
    @Override
    public void onTrimMemory(int level) {
        final String APPLICATION_PREF = "fenralix_photo";
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            SharedPreferences sp = getSharedPreferences(APPLICATION_PREF, Activity.MODE_PRIVATE);
            Boolean saveAutomatic = sp.getBoolean("edit_auto_save_check", true);
            if (saveAutomatic) {
                saveSelectedPhotos();
            }
        }
    }

    /**
     * Stores the whole shared selection under the product type. Each of these database helpers
     * opens and closes its own connection.
     */
    public void saveSelectedPhotos() {

        PhotoSelectedDbAdapter db = new PhotoSelectedDbAdapter(this);
        db.open();
        db.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, mCurSticker.m_nProductType);
        db.close();
    }

    /**
     * Called after onNext and after a confirmed back press, so a finished or cancelled selection
     * is not offered again.
     */
    public void deleteSelectedPhotos() {

        PhotoSelectedDbAdapter db = new PhotoSelectedDbAdapter(this);
        db.open();
        db.DeletePhotoSelectedInfo(mCurSticker.m_nProductType);
        db.close();
    }

    /**
     * Reads the saved selection for this product type and asks whether to restore it. On yes, each
     * saved entry is looked up by thumbnail id in the current gallery or SNS list, and entries not
     * found are dropped. The rest are checked again and put into the first free frame in the saved
     * order, as fresh picks are.
     */
    public void getSelectedPhotos() {
        PhotoSelectedDbAdapter db = new PhotoSelectedDbAdapter(this);
        db.open();
        final ArrayList<PhotoImageContents.SelThumb> aryThumbs = db.getPhotoIdList(mCurSticker.m_nProductType);
        db.close();

        if (aryThumbs.size() > 0) {
            Confirm2Dlg dlg = new Confirm2Dlg(StickerSelectImageActivity.this, "사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.", "예", "아니오");
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((Confirm2Dlg) dialog).mIsDirty) {
                        try {

                            // Runs through the saved entries in the order they were stored, so
                            // frames are refilled in the same page and frame order as before
                            // whenever every entry is still found.
                            for (int j = 0; j < aryThumbs.size(); j++) {
                                PhotoImageContents.SelThumb selThumb = aryThumbs.get(j);

                                PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                                selectedId.Type = selThumb.Type;

                                SNSContents.SNSImageFile images = null;
                                GalleryContents.GalleryFile file = null;

                                // A phone entry is matched by thumbnail id over all gallery files.
                                // If several share an id, the last match is used.
                                if (selThumb.Type == 0) {
                                    for (int i = 0; i < GalleryContents.galleryFiles.size(); i++) {
                                        if (GalleryContents.galleryFiles.get(i).m_lThumbnailId == selThumb.ThumbIds) {
                                            file = GalleryContents.galleryFiles.elementAt(i);
                                            selectedId.ThumbIds = file.m_lThumbnailId;
                                        }
                                    }
                                    if (file == null) {
                                        continue;
                                    }
                                } else {
                                    // An SNS entry is matched the same way within its source's
                                    // SNSFiles. Sources whose list is empty contribute nothing.
                                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.size(); i++) {
                                        if (PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(i).m_lThumbnailId == selThumb.ThumbIds) {
                                            images = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(i);
                                            selectedId.ThumbIds = images.m_lThumbnailId;
                                        }
                                    }
                                    if (images == null) {
                                        continue;
                                    }
                                }
                                // -1 marks the size as unknown until a source fills it in. A
                                // negative size later turns the extension into "UNKNOWN".
                                int nWidth = -1;
                                int nHeight = -1;
                                String strExtension = "";
                                long lSize = 0;
                                String strOriginalUrl = "";

                                if (selectedId.Type == 0) {
                                    // A zero width or height means the size was never read. It is
                                    // read from the file, and the photo date is filled in at the
                                    // same time.
                                    if (file.m_nWidth == 0 ||
                                            file.m_nHeight == 0) {
                                        file.setImageSizeFromFile();
                                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                    }
                                    nWidth = file.m_nWidth;
                                    nHeight = file.m_nHeight;
                                    strExtension = file.m_strFileExtension;
                                    strOriginalUrl = file.m_strFullPath;
                                    lSize = file.m_lSize;
                                } else {
                                    nWidth = images.m_nWidth;
                                    nHeight = images.m_nHeight;
                                    strExtension = images.m_strFileExtension;
                                    strOriginalUrl = images.m_strOriginalUrl;
                                    // SNS photos are given exactly the 30 MB limit (31,457,280
                                    // bytes), so the size test, which rejects only larger values,
                                    // never rejects them.
                                    lSize = 30 * 1024 * 1024;
                                }
                                // Forces the format test below to reject a photo whose size could
                                // not be read.
                                if (nWidth < 0 || nHeight < 0) {
                                    strExtension = "UNKNOWN";
                                }


                                // Finds the first false entry, in page order and then frame order.
                                // Example: [[true,true],[true,false]] gives page 1, frame 1. If
                                // every frame is taken, both stay 0 and name frame 0 of page 0.
                                int PageNo = 0;
                                int ImageNo = 0;
                                boolean flag = false;
                                for (int i = 0; i < select_Image_status.size(); i++) {
                                    for (int j2 = 0; j2 < select_Image_status.get(i).size(); j2++) {
                                        if (select_Image_status.get(i).get(j2) == false) {
                                            ImageNo = j2;
                                            PageNo = i;
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (flag == true) break;
                                }

                                int recommandw = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
                                int recommandh = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

                                // After the swap nWidth is the shorter side, so a 3000x2000 photo
                                // is compared as 2000 wide and 3000 high against the frame
                                // minimum.
                                if (nWidth > nHeight) {
                                    int temp = nWidth;
                                    nWidth = nHeight;
                                    nHeight = temp;
                                }

                                // A photo is kept only if its extension, in any letter case, is
                                // jpg, jpeg, png, heic or heif, neither side is over 13000 px, and
                                // it is at most 30 MB. Any other photo is skipped silently.
                                if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif")) || ( nWidth > 13000) || (nHeight > 13000) || lSize > 30 * 1024 * 1024) {
                                    continue;
                                } else {

                                    if (selectedId.Type == 0) {
                                        file.m_bSelected = true;
                                        file.m_nSelectedCount++;
                                    } else {
                                        images.m_bSelected = true;
                                        images.m_nSelectedCount++;
                                    }

                                    selectedId.PageNo = PageNo;
                                    selectedId.ImageNo = ImageNo;
                                    // Unlike a tap, a restored photo below the minimum is taken
                                    // without asking and only flagged IsLow.
                                    if (nWidth < recommandw || nHeight < recommandh) {
                                        selectedId.IsLow = true;
                                    }
                                    PhotoImageContents.selectedThumbIds.add(selectedId);
                                    select_Image_status.get(PageNo).set(ImageNo, true);

                                    // If the page still has a free frame, the preview stays on it;
                                    // otherwise it moves to the next page. Example: with 3 pages,
                                    // filling the last frame of page 2 gives 3, and
                                    // setChangeGallery clamps that to 2.
                                    boolean isEmpty = false;
                                    for (int i = 0; i < select_Image_status.get(PageNo).size(); i++) {
                                        if (!select_Image_status.get(PageNo).get(i)) {
                                            isEmpty = true;
                                            break;
                                        }
                                    }

                                    if (isEmpty) {
                                        //셀렉터 갯수가 비게될때
                                        m_nSelPage = PageNo;
                                    } else {
                                        m_nSelPage = ++PageNo;
                                    }

                                    // Stops restoring once the product is full. Any saved entries
                                    // left over are not used.
                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        break;
                                    }

                                }

                            }
                            // Redraws whichever panel is showing.
                            if (UpDownStatus) {
                                setChangeGallery(m_nSelPage);
                                setGalleryAdapter();
                            } else {
                                showSelInfo();
                            }
                            // Restarts the polling, so that once loading is complete
                            // mGetWidHandler rebuilds the folder list and, through it, the grid
                            // with the restored selection.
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
     * Rebuilds data from m_arrFileIndexs for the current source, then refreshes the grid and the
     * panel that UpDownStatus selects. For the phone gallery it sorts the indices, then adds a
     * header row whenever the date string changes, followed by that date's photo rows. SNS sources
     * get photo rows only, with an empty header name and in list order.
     */
    private void makeImageData(int nSortType) {
        data.clear();
        if (m_nFromSNS == 0) {
            //SORT BY SORT TYPE
            if (nSortType == 0) {
                //생성일 최신순

                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer obj1, Integer obj2) {
                        // Sort 0 compares the second index's creation time with the first's, so
                        // the newest file comes first.
                        return ((GalleryContents.galleryFiles.elementAt(obj2).m_lCreateDate).compareTo(GalleryContents.galleryFiles.elementAt(obj1).m_lCreateDate));
                    }
                });

            } else if (nSortType == 1) {
                //생성일 오래된순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer obj1, Integer obj2) {
                        // Sort 1 puts the oldest creation time first.
                        return (GalleryContents.galleryFiles.elementAt(obj1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(obj2).m_lCreateDate));
                    }
                });

            } else if (nSortType == 2) {
                //날짜 최신순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer obj1, Integer obj2) {
                        // Sorts 2 and 3 compare the date strings as text, newest or oldest first.
                        return ((GalleryContents.galleryFiles.elementAt(obj2).m_strCreateDate).compareTo(GalleryContents.galleryFiles.elementAt(obj1).m_strCreateDate));
                    }
                });

            } else {
                //날짜 오래된순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer obj1, Integer obj2) {
                        return (GalleryContents.galleryFiles.elementAt(obj1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(obj2).m_strCreateDate));
                    }
                });

            }

            // "-1" matches no real date string, so the first file always starts a header.
            String strCurDate = "-1";
            String curXTime = "";
            int curYear = 0;
            int curZoneNo = -1;
            PinnedHeaderEntity entity = null;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                // Selection counts are cleared only on the first phone build, so counts from a
                // restore or from earlier picks are kept when the grid is rebuilt later.
                if (isFirstGalleryLoad) {
                    GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nSelectedCount = 0;
                }
                String strDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                if (!strCurDate.equals(strDate)) {
                    curXTime = "촬영일 없음";
                    // An empty date and the epoch date keep the no-date label. Dates split on '.',
                    // or on '-' if that gives fewer than three parts. The year is shown only when
                    // it differs from the previous header's year; curYear starts at 0, so the
                    // first dated header always shows it.
                    if (!strDate.equals("") && !strDate.equals("1970.1.1")) {
                        String[] time = strDate.split("\\.");
                        if (time.length < 3) {
                            time = strDate.split("-");
                        }

                        if (time.length >= 3) {
                            int nYear = Integer.valueOf(time[0]);
                            int nMonth = Integer.valueOf(time[1]);
                            int nDay = Integer.valueOf(time[2]);
                            String strDay = GlobalFunction.DayofDate(nYear, nMonth, nDay) + "요일";
                            if (curYear == nYear) {
                                curXTime = String.format("%d월 %d일 %s", nMonth, nDay, strDay);
                            } else {
                                curXTime = String.format("%d년 %d월 %d일 %s", nYear, nMonth, nDay, strDay);
                            }
                            curYear = nYear;
                        }
                    }
                    // Today's and yesterday's date strings replace the formatted label.
                    if (strDate.equals(GlobalFunction.getTodayStr())) {
                        curXTime = "오늘";
                    } else if (strDate.equals(GlobalFunction.getYesterdayStr())) {
                        curXTime = "어제";
                    }
                    // Recomputes the previous header's all-selected tick now that its row list is
                    // complete.
                    if (curZoneNo != -1) checkAllSelected(curZoneNo);
                    // Header rows use item type 1. curZoneNo records the header's row position,
                    // which the photo rows that follow carry as headerIndex.
                    entity = new PinnedHeaderEntity<>(0, 1, curXTime);
                    data.add(entity);
                    curZoneNo = data.size() - 1;
                    strCurDate = strDate;
                }
                // Each photo row stores the file index and its header's position.
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, curXTime, curZoneNo));

                // Records the file's row, so removing it from the bottom strip can find its
                // header.
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                if (curXTime != null) {
                    // The header's dataList collects the positions of its photo rows, which
                    // checkAllSelected and clickHeader iterate.
                    entity.dataList.add(data.size() - 1);
                }
            }
            // The last header is checked here, because no later date change triggers it.
            if (curZoneNo != -1) checkAllSelected(curZoneNo);
            isFirstGalleryLoad = false;
        } else {
            // For an SNS source, index i is used directly as the position in SNSFiles, since
            // m_arrFileIndexs is built as 0..n-1 for these sources.
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                if (isFirstKakaoLoad && m_nFromSNS == SNS_KAKAO) {
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                } else if (isFirstGoogleLoad && m_nFromSNS == SNS_GOOGLE) {
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                } else if (isFirstFacebookLoad && m_nFromSNS == SNS_FACEBOOK) {
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                } else if (isFirstInstagramLoad && m_nFromSNS == SNS_INSTAGRAM) {
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                }

                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, ""));
            }
            // Marks the current SNS source as loaded, so later rebuilds keep its counts.
            if (m_nFromSNS == SNS_KAKAO) {
                isFirstKakaoLoad = false;
            } else if (m_nFromSNS == SNS_GOOGLE) {
                isFirstGoogleLoad = false;
            } else if (m_nFromSNS == SNS_FACEBOOK) {
                isFirstFacebookLoad = false;
            } else if (m_nFromSNS == SNS_INSTAGRAM) {
                isFirstInstagramLoad = false;
            }
        }
        showGridView();

        // Shows the preview or the bottom strip according to UpDownStatus, and sets the toggle's
        // arrow to match.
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
        // Product type 12 hides both panels and the toggle. showSelInfo still runs to update the
        // count text.
        if (mCurSticker.m_nProductType == 12) {
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
            btnUpDownPreview.setVisibility(View.GONE);
            showSelInfo();
        }


    }

    /**
     * Rebuilds the folder picker. Entry 0 is all photos, with directory id -1 and the total file
     * count; then there is one entry per GalleryContents.galleryDirs element. Tapping an entry or
     * its thumbnail fills m_arrFileIndexs and calls makeImageData. While building, it reopens a
     * folder by simulating a click.
     */
    private void GalleryList() {
        layoutList.removeAllViews();


        int gallerycnt = GalleryContents.galleryDirs.size();
        View view = null;
        LayoutInflater vi = LayoutInflater.from(this);
        for (int i = 0; i < gallerycnt + 1; i++) {
            view = vi.inflate(R.layout.selgallery_item, null);
            int nDirId = -1;
            if (i == 0) {

                nDirId = -1;
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");

                // The all-photos cover is the first directory's main thumbnail. Load failures are
                // ignored, so the entry still appears.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        String strPath = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(strPath, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                }
            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);

                nDirId = dir.m_nId;

                ((TextView) view.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt + "장");

                try {
                    String strPath = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(strPath, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }

            // The directory id travels in the view tags, and both click listeners read it back.
            view.setTag(nDirId);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // A negative id means all photos. For a folder id that is no longer known, the
                    // handler returns after hiding the picker and leaves the grid as it was.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null) return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }
                    // Collects the positions in GalleryContents.galleryFiles of every file, or of
                    // the files whose m_nDirId matches the chosen folder.
                    m_arrFileIndexs.clear();
                    int count = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < count; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else if (file.m_nDirId == m_nSelectedDirId) {
                            m_arrFileIndexs.add(i);
                        }
                    }

                    // Choosing a phone folder makes the phone the source again and closes the
                    // picker state.
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    // Returns to the top, so the new rows are not shown from an old scroll offset.
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            view.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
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
                        if (m_curDir == null) return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int count = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < count; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else if (file.m_nDirId == m_nSelectedDirId) {
                            m_arrFileIndexs.add(i);
                        }
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // On the first run, entry 0 is clicked and isFirst cleared. Later runs click only the
            // entry whose id equals m_nSelectedDirId, so a folder choice survives a rebuild from
            // onResume. Example: with 7 selected, only directory 7's entry is clicked; with -1,
            // entry 0 is.
            if ((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if (nDirId == m_nSelectedDirId) {
                    view.callOnClick();
                }
            } else {
                view.callOnClick();
                isFirst = false;
            }
            // The last entry hides its splitter.
            if (i == gallerycnt) view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            layoutList.addView(view, -1, -2);
        }
    }

    /**
     * Moves the preview to a page and updates the label, which counts from 1. Values past the last
     * page are clamped to it. Example: with 3 pages, 5 becomes 2 and the label reads "3장".
     */
    private void setChangeGallery(int nSelIdx) {
        if (mGallery != null) {
            if (nSelIdx > m_nCount - 1) nSelIdx = m_nCount - 1;
            m_nSelPage = nSelIdx;
            mGallery.setSelection(m_nSelPage);
            txtRightPageTitle.setText((m_nSelPage + 1) + "장");
        }
    }

    /**
     * Creates the page adapter once. Later calls notify it, so each page is rendered again from
     * the current selection.
     */
    private void setGalleryAdapter() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new StickerPreviewPageAdapter(this, mCurSticker);
            mGallery.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders one preview page: a grey background, a white inset, then each frame as a grey
     * placeholder (a rectangle, or an ellipse for mask type 1) or as its cropped photo. A badge
     * marks low-resolution photos, an overlay PNG is chosen by sticker size, and type 5 gets a
     * border. Frame k pairs with listImages entry k.
     */
    private Bitmap getStickerBitmap(Context context, StickerPageTemplate pageTemplate, ArrayList<ImageFile> listImages, int nProductType) {

        //0.5을 곱해서 2분의1 bitmap으로 변환
        float pageBitmapW = pageTemplate.getPageWidth() * 0.5f;
        float pageBitmapH = pageTemplate.getPageHeight() * 0.5f;

        // Example: a 1000x600 template gives a 500x300 bitmap.
        Bitmap pageBitmap = Bitmap.createBitmap((int) pageBitmapW, (int) pageBitmapH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pageBitmap);
        MyPaint paint = new MyPaint();
        paint.setColor(Color.parseColor("#dddddd"));
        // The grey fill uses full-size coordinates. The canvas clips to the half-size bitmap, so
        // the whole bitmap is covered.
        canvas.drawRect(0, 0, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), paint);
        paint.setColor(Color.parseColor("#ffffff"));
        // Example for a 1000x600 template: left and top are 2, right is 498 and bottom is 298. The
        // white rectangle leaves a grey margin of about 2 px round the 500x300 bitmap.
        float f = 4;
        float f_5 = f * 0.5f;
        float w = pageTemplate.getPageWidth() - f;
        float h = pageTemplate.getPageHeight() - f;
        int left = (int) f_5;
        int top = (int) f_5;
        int right = (int) (w * 0.5f);
        int bottom = (int) (h * 0.5f);
        canvas.drawRect(left, top, right, bottom, paint);

        for (int k = 0; k < listImages.size(); k++) {
            ImageFile imageInfo = listImages.get(k);
            StickerPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(k);
            // Frame coordinates are in template pixels. A negative origin is clamped to 0, but the
            // right and bottom edges come from the unclamped values, so a frame at x=-20 and 100
            // wide spans 0 to 80.
            int x = (int) (imageFrame.x);
            int y = (int) (imageFrame.y);
            int right_x = (int) (imageFrame.x + imageFrame.width);
            int right_y = (int) (imageFrame.y + imageFrame.height);
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            // A null entry is an empty frame.
            if (imageInfo == null) {
                paint.setColor(Color.parseColor("#dddddd"));
                if (imageFrame.mMaskType == 0) {
                    canvas.drawRect((int) (x * 0.5f), (int) (y * 0.5f), (int) (right_x * 0.5f), (int) (right_y * 0.5f), paint);
                } else if (imageFrame.mMaskType == 1) {
                    paint.setStyle(Paint.Style.FILL);
                    RectF rectOvalsRect = new RectF();
                    rectOvalsRect.set((int) (x * 0.5f), (int) (y * 0.5f), (int) (right_x * 0.5f), (int) (right_y * 0.5f));
                    canvas.drawArc(rectOvalsRect, 0, 360, true, paint);
                }
            } else {
                // SNS photos are drawn from the small copy that DownloadThumbnail writes at path +
                // "_.jpg". A photo whose file is not on disk is skipped, which leaves the frame as
                // the white inset.
                if (imageInfo.m_bSNS) imageInfo.m_strFilePath = imageInfo.m_strFilePath + "_.jpg";
                if (!new File(imageInfo.m_strFilePath).exists())
                    continue;

                // Computes the crop for the frame's size before decoding. The decode passes 128
                // and the rotation to the helper.
                imageInfo.setInitRotationAndImageSize();
                imageInfo.setCropRect(imageFrame.width, imageFrame.height);
                Bitmap imageBitmap = Utils.getSafeDecodeBitmapAndRotate(imageInfo.m_strFilePath, 128, imageInfo.m_nRotation);
                if (imageBitmap != null) {
                    // Maps crop coordinates to decoded-bitmap pixels. Example: an image 4000 wide
                    // decoded to 500 gives a scale of 0.125, so a crop left of 800 becomes 100.
                    float f2 = (float) imageBitmap.getWidth() / imageInfo.getRWidth();
                    int nBitmapLeft = (int) (imageInfo.mCropLeft * f2);
                    int nBitmapTop = (int) (imageInfo.mCropTop * f2);
                    int nBitmapWidth = (int) ((imageInfo.mCropRight - imageInfo.mCropLeft) * f2);
                    int nBitmapHeight = (int) ((imageInfo.mCropBottom - imageInfo.mCropTop) * f2);
                    // Keeps the source rectangle inside the decoded bitmap. A rectangle left with
                    // zero width or height is skipped.
                    if (nBitmapLeft < 0) nBitmapLeft = 0;
                    if (nBitmapTop < 0) nBitmapTop = 0;
                    if (nBitmapLeft + nBitmapWidth > imageBitmap.getWidth())
                        nBitmapWidth = imageBitmap.getWidth() - nBitmapLeft;
                    if (nBitmapTop + nBitmapHeight > imageBitmap.getHeight())
                        nBitmapHeight = imageBitmap.getHeight() - nBitmapTop;
                    if (nBitmapWidth == 0 || nBitmapHeight == 0) continue;

                    // Copies the cropped area into its own bitmap, then stretches that into the
                    // frame's rectangle at half scale.
                    Bitmap photoBitmap = Bitmap.createBitmap(nBitmapWidth, nBitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(photoBitmap);
                    if (imageBitmap != null) {
                        c.drawBitmap(imageBitmap, new Rect(nBitmapLeft, nBitmapTop, (nBitmapLeft + nBitmapWidth), (nBitmapTop + nBitmapHeight)), new Rect(0, 0, nBitmapWidth, nBitmapHeight), paint);
                        imageBitmap.recycle();
                    }
                    if (photoBitmap != null) {
                        Drawable dr = new BitmapDrawable(photoBitmap);
                        dr.setBounds((int) (x * 0.5f), (int) (y * 0.5f), (int) (right_x * 0.5f), (int) (right_y * 0.5f));
                        dr.draw(canvas);

                        photoBitmap.recycle();
                    }

                    // The badge is 150x150 template pixels, centred on the frame. For type 13 it
                    // is a square a quarter of the frame's height. Example: a 400x400 frame at
                    // (100,100) gives lowleft 225, drawn from (112,112) to (187,187).
                    if (imageInfo.mIsLow) {
                        try {
                            AssetManager asset = context.getAssets();
                            BufferedInputStream in = new BufferedInputStream(asset.open("utils/low_dimension_alert.png"));
                            Drawable drwLowImage = new BitmapDrawable(in);
                            in.close();

                            in = new BufferedInputStream(asset.open("utils/low_dimension_alert.png"));
                            // The second decode serves only as the check that the asset loaded;
                            // the drawable from the first stream is what gets drawn.
                            Bitmap lowBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            int low_bitmapW = 150;
                            int low_bitmapH = 150;
                            if (mCurSticker.m_nProductType == 13) {
                                low_bitmapW = (right_y - y) / 4;
                                low_bitmapH = low_bitmapW;
                            }
                            if (lowBitmap != null) {
                                int lowleft = (x + (right_x - x) / 2) - low_bitmapW / 2;
                                int lowtop = (y + (right_y - y) / 2) - low_bitmapH / 2;
                                drwLowImage.setBounds((int) (lowleft * 0.5f), (int) (lowtop * 0.5f), (int) ((lowleft + low_bitmapW) * 0.5f), (int) ((lowtop + low_bitmapH) * 0.5f));
                                drwLowImage.draw(canvas);
                                lowBitmap.recycle();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Picks an overlay file name from the sticker size. For "5x5" and "9x8" no name is set.
        Drawable dr = null;
        String strPNGName = "";
        if (GlobalFunction.getStickerSize(nProductType).equals("5x5")) {

        } else if (GlobalFunction.getStickerSize(nProductType).equals("2x2")) {
            strPNGName = "120x120_circle_form.png";
        } else if (GlobalFunction.getStickerSize(nProductType).equals("1x1")) {
            strPNGName = "102x102_square_form.png";
        } else if (GlobalFunction.getStickerSize(nProductType).equals("3x2")) {
            strPNGName = "93x63_rectangle_from.png";
        } else if (GlobalFunction.getStickerSize(nProductType).equals("5x8")) {
            // For size "5x8", the name comes from the first icon frame of the first page template,
            // when both lists are non-empty.
            if (mPageListTemplate.size() > 0 && mPageListTemplate.get(0).mListIconFrame.size() > 0)
                strPNGName = mPageListTemplate.get(0).mListIconFrame.get(0).filename;
        } else if (GlobalFunction.getStickerSize(nProductType).equals("9x8")) {

        } else if (nProductType == 11 || nProductType == 10 || nProductType == 9) {
            strPNGName = "140x200_sticker index.png";
        }
        String strPath = "";
        // Types other than 5 take the overlay from STICKER_SDHADOW_DIR. Type 5 takes it from
        // STICKER_ICON_DIR.
        if (nProductType != 5) {
            strPath = GlobalConst.STICKER_SDHADOW_DIR;
        } else {
            if (nProductType == 8) {
                strPath = GlobalConst.STICKER_ICON_DIR;
            } else {
                strPath = GlobalConst.STICKER_ICON_DIR;
            }
        }
        // The overlay is drawn only when a drawable loads, stretched over the whole bitmap.
        dr = Drawable.createFromPath(strPath + strPNGName);
        if (dr != null) {
            dr.setBounds(0, 0, (int) pageBitmapW, (int) pageBitmapH);
            dr.draw(canvas);
        }

        // Type 5 gets a 2 px light grey line along each of the four edges.
        if (mCurSticker.m_nProductType == 5) {

            Paint tmpPaint = new Paint();
            tmpPaint.setColor(Color.parseColor("#D3D3D3"));
            tmpPaint.setStrokeWidth(2);

            canvas.drawLine(0, 0, pageBitmap.getWidth(), 0, tmpPaint);
            canvas.drawLine(0, 0, 0, pageBitmap.getHeight(), tmpPaint);
            canvas.drawLine(pageBitmap.getWidth(), 0, pageBitmap.getWidth(), pageBitmap.getHeight(), tmpPaint);
            canvas.drawLine(0, pageBitmap.getHeight(), pageBitmap.getWidth(), pageBitmap.getHeight(), tmpPaint);
        }

        return pageBitmap;
    }

    /**
     * Dispatches every button wired in onCreate. Each case reads or changes the shared selection
     * and ends by refreshing the grid or the panels as needed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears every selection. Resets each selected file's flag and count, every header
            // tick and every frame, clears ALL_Apply and Allow, then empties the shared list and
            // redraws. For an SNS entry, ThumbIds is used as the position in its SNSFiles list.
            case R.id.btnAllRemoveSelected:
                for (PhotoImageContents.SelThumb id : PhotoImageContents.selectedThumbIds) {
                    if (id.Type == 0) {
                        GalleryContents.GalleryFile f = GalleryContents.getGalleryFileByThumbId(id.ThumbIds);
                        f.m_bSelected = false;
                        f.m_nSelectedCount = 0;
                    } else {
                        SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles.elementAt(id.ThumbIds.intValue());
                        f.m_bSelected = false;
                        f.m_nSelectedCount = 0;
                    }
                }
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isAllSelect()) {
                        data.get(i).setAllSelect(false);
                    }
                }
                for (int i = 0; i < select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        select_Image_status.get(i).set(j, false);
                    }
                }
                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
                break;
            // Does nothing when already full. Otherwise counts the files of the current source or
            // folder, collects every unselected file that will be rejected (format, over 13000 px,
            // or size) into one dialog, and then starts the onSelect walk at position 0.
            case R.id.btnAllSelect:
                if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    break;
                } else {
                    if (m_nFromSNS != 0)
                        nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                    else {
                        if (m_nSelectedDirId < 0)
                            nFileCntInDir = GalleryContents.galleryFiles.size();
                        else
                            nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                    }

                    PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(this);
                    photoCheckDlg.ALLOW_LOW = true;
                    // For the phone, i is a position in m_arrFileIndexs. For an SNS source it is
                    // used directly as the SNSFiles position.
                    for (int i = 0; i < nFileCntInDir; i++) {
                        PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                        int nWidth;
                        int nHeight;
                        String strExtension;
                        String path = "";
                        GalleryContents.GalleryFile file;
                        SNSContents.SNSImageFile images;
                        long lSize;
                        if (m_nFromSNS == 0) {
                            file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                            selectedId.ThumbIds = file.m_lThumbnailId;
                            selectedId.Type = 0;
                            nWidth = file.m_nWidth;
                            nHeight = file.m_nHeight;
                            strExtension = file.m_strFileExtension;
                            path = file.m_strFullPath;
                            lSize = file.m_lSize;
                        } else {
                            images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                            selectedId.ThumbIds = images.m_lThumbnailId;
                            selectedId.Type = m_nFromSNS;
                            nWidth = images.m_nWidth;
                            nHeight = images.m_nHeight;
                            strExtension = images.m_strFileExtension;
                            path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + images.m_strName;
                            // Each SNS file's small image is fetched to path + "_.jpg" unless it
                            // already exists, for the preview to draw.
                            new DownloadThumbnail(images.m_strSmallUrl, path + "_.jpg").execute();
                            lSize = 30 * 1024 * 1024;
                        }

                        if (selectedId.Type == 0)
                            photoCheckDlg.mFromSNS = false;
                        else photoCheckDlg.mFromSNS = true;

                        // Files already selected are neither listed nor rechecked.
                        if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId))
                            continue;
                        else if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif"))) {
                            photoCheckDlg.mSelThumsArray.add(path);
                            photoCheckDlg.mSelReasons.add("PNG");
                        } else if ((nWidth > 13000) || (nHeight > 13000)) {
                            photoCheckDlg.mSelThumsArray.add(path);
                            photoCheckDlg.mSelReasons.add("HIGH");
                        } else if (lSize > 30 * 1024 * 1024) {
                            photoCheckDlg.mSelThumsArray.add(path);
                            photoCheckDlg.mSelReasons.add("SIZE");
                        }
                    }

                    if (photoCheckDlg.mSelThumsArray.size() > 0)
                        photoCheckDlg.show();
                    // Starts the walk whether or not the dialog was shown.
                    onSelect(0);
                }
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnGoNextPage:
                // The arrows move one page and stop at the ends.
                if (m_nSelPage < m_nCount - 1) setChangeGallery(++m_nSelPage);
                break;
            case R.id.btnGoPrevPage:
                if (m_nSelPage > 0) setChangeGallery(--m_nSelPage);
                break;
            case R.id.btnNext:
                // Going on needs exactly IMG_COUNT photos. Otherwise an alert states the number
                // required.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    new AlertDlg(this, "사진이 전부 채워지지 않았습니다.\n" + IMG_COUNT + "장을 선택해 주십시오.").show();

                } else {
                    onNext();
                }
                break;
            // If Kakao has no images yet, its login screen opens and onActivityResult finishes the
            // switch. Otherwise the grid shows its files in list order, since makeImageData sorts
            // only phone files.
            case R.id.btnSNSKakao:

                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(1).Image_count == 0) {
                    startActivityForResult(new Intent(StickerSelectImageActivity.this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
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
                    int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nImageCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            // The same as the Kakao case, for Google at source index 2.
            case R.id.btnSNSGoogle:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(2).Image_count == 0) {
                    startActivityForResult(new Intent(StickerSelectImageActivity.this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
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
                    int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nImageCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            // The same pattern, for Facebook at source index 3.
            case R.id.btnSNSFacebook:

                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(3).Image_count == 0) {
                    startActivityForResult(new Intent(StickerSelectImageActivity.this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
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
                    int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nImageCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            // The same pattern, for Instagram at source index 4.
            case R.id.btnSNSInstagram:

                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(4).Image_count == 0) {
                    startActivityForResult(new Intent(StickerSelectImageActivity.this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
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
                    int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nImageCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            // Toggles the picker. If it is open, closing it shows the current source again, by
            // rebuilding the folder list for the phone or by repeating that source's button click.
            // If it is closed, it opens with the grid and preview hidden.
            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle:
                if (isFolder) {
                    isFolder = false;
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
            // Switches between the page preview and the bottom strip, and refreshes the one that
            // becomes visible.
            case R.id.btnUpDownPreview:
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

            // Offers the two sort orders. A choice is stored and the grid is rebuilt with it.
            case R.id.txtSortType: { //정렬 방식
                AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(
                        this, AlertDialog.THEME_HOLO_LIGHT);
                alertDlgBuilder.setTitle("정렬방식선택");
                alertDlgBuilder.setItems(m_lstSortType,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                m_nSortType = item;
                                makeImageData(m_nSortType);
                            }
                        });
                AlertDialog alertDlg = alertDlgBuilder.create();
                alertDlg.show();
            }
            break;
        }
    }

    /**
     * Updates the "selected / needed" count text and the strip of selected photos. The strip's
     * adapter and its remove handler are created once. A message 300 ms later scrolls the strip by
     * 80 dp per selected photo, so five photos scroll it by 400 dp.
     */
    private void showSelInfo() {
        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);
        // Returns without changes when the count view is missing from the layout.
        if (findViewById(R.id.txtSelInfo) == null || PhotoImageContents.selectedThumbIds == null) return;

        ((TextView) findViewById(R.id.txtSelInfo))
                .setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size()
                        + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

        if (mSelectedPhotoAdapter == null) {
            View.OnClickListener onRemoveSelectedThumb = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the SelThumb entry itself, so exactly that entry and its frame
                    // are freed. Only phone photos refresh their date header, since SNS rows have
                    // none, and only while the grid still shows that photo.
                    PhotoImageContents.SelThumb id = (PhotoImageContents.SelThumb) v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, id);
                    select_Image_status.get(id.PageNo).set(id.ImageNo, false);
                    if (id.Type == 0) {
                        GalleryContents.GalleryFile f = GalleryContents.getGalleryFileByThumbId(id.ThumbIds);
                        // A file picked several times stays marked until its last pick is removed.
                        f.m_nSelectedCount--;
                        if (f.m_nSelectedCount == 0)
                            f.m_bSelected = false;
                        int nPos = f.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == f)
                            checkAllSelected(data.get(nPos).headerIndex);
                    } else {
                        SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles.get(id.ThumbIds.intValue());
                        f.m_nSelectedCount--;
                        if (f.m_nSelectedCount == 0)
                            f.m_bSelected = false;
                    }
                    showGridView();
                    showSelInfo();
                }
            };
            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, onRemoveSelectedThumb, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        // The scroll is delayed so the strip has laid out its new items first.
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                listview.scrollTo(Utils.convertDipToPixels(StickerSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, 300);

    }

    /**
     * Fast path for apply-to-all. Starting at position no, it takes the current source's files in
     * order until the list is full, each into the first free frame. Files already selected, or
     * failing the format, 13000 px or 30 MB checks, are skipped. With isLow false, files below the
     * minimum are also skipped; otherwise they are taken and flagged IsLow.
     */
    private void selAllFiles(boolean isLow) {

        int nFileCnt;
        if (m_nFromSNS != 0)
            nFileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        else {
            if (m_nSelectedDirId < 0)
                nFileCnt = GalleryContents.galleryFiles.size();
            else
                nFileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
        }

        // Stops at the end of the files or as soon as the list is full.
        for (int i = no; i < nFileCnt && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT; i++) {
            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
            GalleryContents.GalleryFile file = null;

            int nWidth;
            int nHeight;
            String strExtension;
            long lSize;
            SNSContents.SNSImageFile images = null;

            if (m_nFromSNS == 0) {
                file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (file.m_nWidth == 0 ||
                        file.m_nHeight == 0) {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }
                nWidth = file.m_nWidth;
                nHeight = file.m_nHeight;
                selectedId.Type = 0;
                selectedId.ThumbIds = file.m_lThumbnailId;
                strExtension = file.m_strFileExtension;
                lSize = file.m_lSize;
            } else {
                images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                nWidth = images.m_nWidth;
                nHeight = images.m_nHeight;
                selectedId.Type = m_nFromSNS;
                selectedId.ThumbIds = images.m_lThumbnailId;
                strExtension = images.m_strFileExtension;
                lSize = 30 * 1024 * 1024;
            }
            int PageNo = 0;
            int ImageNo = 0;
            boolean flag = false;
            for (int i2 = 0; i2 < select_Image_status.size(); i2++) {
                for (int j2 = 0; j2 < select_Image_status.get(i2).size(); j2++) {
                    if (select_Image_status.get(i2).get(j2) == false) {
                        ImageNo = j2;
                        PageNo = i2;
                        flag = true;
                        break;
                    }
                }
                if (flag == true) {
                    break;
                }
            }

            // The minimum comes from the frame the file would fill, read before deciding whether
            // to take it.
            int recommandw = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
            int recommandh = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

            boolean result = false;
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId))
                result = false;
            else if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif"))) {
                result = false;
            } else if ((nWidth > 13000) || (nHeight > 13000)) {
                result = false;
            } else if (lSize > 30 * 1024 * 1024) {
                result = false;
            } else if (!isLow) {
                if (nWidth < recommandw || nHeight < recommandh) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
            if (result) {
                if (m_nFromSNS == 0) {
                    file.m_bSelected = true;
                    file.m_nSelectedCount++;
                } else {
                    images.m_bSelected = true;
                    images.m_nSelectedCount++;
                }
                selectedId.PageNo = PageNo;
                selectedId.ImageNo = ImageNo;
                if (nWidth < recommandw || nHeight < recommandh)
                    selectedId.IsLow = true;
                PhotoImageContents.selectedThumbIds.add(selectedId);
                select_Image_status.get(PageNo).set(ImageNo, true);
                // The preview follows the frame that was just filled.
                m_nSelPage = PageNo;
                setChangeGallery(PageNo);
            }
            // Recomputes the header tick for each file visited, whether taken or skipped, using
            // the row found by getPositionOfEntity.
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
        }
    }

    /**
     * Handles results from the zoom viewer and the login screens. Only RESULT_OK is handled, so a
     * cancelled login leaves the source unchanged.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {

                // The viewer returns its own frame map, which replaces select_Image_status.
                // selectedThumbIds is not touched here.
                select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");
                showGridView();
                if (UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
                // gridArray lists row positions whose header ticks need recomputing.
                ArrayList<Integer> gridArray = (ArrayList<Integer>) data.getSerializableExtra("gridArray");
                for (int i = 0; i < gridArray.size(); i++) {
                    checkAllSelected(mAdapter.getData().get(gridArray.get(i)).headerIndex);
                }
                // For type 12 with one photo needed and chosen, the screen moves straight on.
                if (mCurSticker.m_nProductType == 12 && IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                    onNext();
                }
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                for (int i = 0; i < nImageCnt; i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                for (int i = 0; i < nImageCnt; i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();

                int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                for (int i = 0; i < nImageCnt; i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                for (int i = 0; i < nImageCnt; i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            }
        }
    }

    /**
     * Builds the hand-off to the editor. First it lists SNS photos whose full-size file is not yet
     * on disk, with matching URL and path lists. Then it fills m_lstPhotoFiles page by page with
     * one DicaBookFile per frame, or null for an empty frame. Finally it starts the editor,
     * finishes, and deletes the saved selection.
     */
    @SuppressWarnings("unchecked")
    void onNext() {

        ArrayList<String> urlArrayList = new ArrayList<String>();
        ArrayList<String> PathArrayList = new ArrayList<String>();

        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb id = PhotoImageContents.selectedThumbIds.get(i);
            if (id.Type != 0) {
                SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles.elementAt(id.ThumbIds.intValue());
                // The full-size SNS file is expected at PHOTO_FROM_SNS_DIR plus the file name.
                // Missing ones go to the next screen as Url_List and File_Path, in the same order.
                File smallFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + f.m_strName);
                if (!FileManager.isFileExist(smallFile)) {
                    urlArrayList.add(f.m_strOriginalUrl);
                    PathArrayList.add(GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + f.m_strName);
                }
            }
        }

        mCurSticker.m_lstPhotoFiles.clear();
        for (int i = 0; i < select_Image_status.size(); i++) {
            ArrayList<DicaBookFile> listFiles = new ArrayList<DicaBookFile>();
            listFiles.clear();
            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                DicaBookFile fileInfo = new DicaBookFile();

                // A taken frame is filled from the SelThumb whose PageNo and ImageNo match it. A
                // false frame adds null, so each inner list has one entry per frame.
                if (select_Image_status.get(i).get(j)) {
                    for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                        PhotoImageContents.SelThumb id = PhotoImageContents.selectedThumbIds.get(k);
                        if (id.PageNo == i && id.ImageNo == j) {
                            if (id.Type == 0) {
                                GalleryContents.GalleryFile f = GalleryContents.getGalleryFileByThumbId(id.ThumbIds);
                                fileInfo.m_nThumbId = f.m_lThumbnailId;
                                fileInfo.m_strFilePath = f.m_strFullPath;
                                // The rotation comes from the file's EXIF orientation.
                                fileInfo.m_nRotation = Utils.GetExifOrientation(f.m_strFullPath);
                                if (f.m_nWidth == 0 ||
                                        f.m_nHeight == 0) {
                                    f.setImageSizeFromFile();
                                    f.m_strPhotoDate = GlobalFunction.getPhotoDate(f.m_strFullPath);
                                }
                                fileInfo.m_Width = f.m_nWidth;
                                fileInfo.m_Height = f.m_nHeight;
                            } else {
                                SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles.get(id.ThumbIds.intValue());
                                fileInfo.m_nThumbId = f.m_lThumbnailId;
                                fileInfo.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + f.m_strName;
                                fileInfo.m_nRotation = Utils.GetExifOrientation(fileInfo.m_strFilePath);
                                fileInfo.m_Width = f.m_nWidth;
                                fileInfo.m_Height = f.m_nHeight;
                            }
                            listFiles.add(fileInfo);
                            break;
                        }
                    }
                } else
                    listFiles.add(null);
            }
            mCurSticker.m_lstPhotoFiles.add(listFiles);
        }
        Intent intent;
        // Type 13 goes to MagnetMakeProductActivity and the rest go to StickerMakeProductActivity.
        // Both get the sticker in the intent.
        if (mCurSticker.m_nProductType == 13) {
            intent = new Intent(StickerSelectImageActivity.this, MagnetMakeProductActivity.class);
            MagnetMakeProductActivity.mCurSticker = mCurSticker;
        } else {
            intent = new Intent(StickerSelectImageActivity.this, StickerMakeProductActivity.class);
        }
        intent.putExtra("Sticker", mCurSticker);
        // Set for every type, not only when that screen is the target.
        StickerMakeProductActivity.mCurSticker = mCurSticker;
        intent.putExtra("Url_List", urlArrayList);
        intent.putExtra("File_Path", PathArrayList);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
        // The saved copy is deleted only after the editor has been started.
        deleteSelectedPhotos();
    }

    /**
     * Walks m_arrFileIndexs one position at a time from no, calling itself for each next file
     * until nFileCntInDir positions are visited or the list is full. A file already selected or
     * invalid is skipped. A file meeting the minimum is taken. A file below it goes to a
     * PhotoCheckDlg, and the walk pauses until the dialog's dismiss listener resumes it.
     */
    void onSelect(int no) {
        // The loading view is shown only when the walk starts.
        if (no == 0) {
            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }
        PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(this);
        photoCheckDlg.ALLOW_LOW = true;
        // Stored in the field because the dismiss listener reads and advances it after this call
        // has returned.
        this.no = no;
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            // Once apply-to-all was chosen, the rest of the walk is handed to selAllFiles, and the
            // flag is cleared after that single pass.
            if (ALL_Apply) {
                selAllFiles(Allow);
                showGridView();
                if (UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
                if (findViewById(R.id.layoutLoading) != null)
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
                ALL_Apply = false;
                return;
            }

            final PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
            GalleryContents.GalleryFile file;
            SNSContents.SNSImageFile images;
            int nWidth;
            int nHeight;
            String strExtension;
            long lSize;
            String path;
            if (m_nFromSNS == 0) {
                file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                selectedId.ThumbIds = file.m_lThumbnailId;
                selectedId.Type = 0;
                if (file.m_nWidth == 0 ||
                        file.m_nHeight == 0) {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }
                nWidth = file.m_nWidth;
                nHeight = file.m_nHeight;
                strExtension = file.m_strFileExtension;
                path = file.m_strFullPath;
                lSize = file.m_lSize;
                images = null;
            } else {
                images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                selectedId.ThumbIds = images.m_lThumbnailId;
                selectedId.Type = m_nFromSNS;
                nWidth = images.m_nWidth;
                nHeight = images.m_nHeight;
                strExtension = images.m_strFileExtension;
                path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + images.m_strName;
                file = null;
                lSize = 30 * 1024 * 1024;
            }

            if (selectedId.Type == 0)
                photoCheckDlg.mFromSNS = false;
            else photoCheckDlg.mFromSNS = true;

            int PageNo = 0;
            int ImageNo = 0;
            boolean flag = false;
            for (int i = 0; i < select_Image_status.size(); i++) {
                for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                    if (select_Image_status.get(i).get(j) == false) {
                        PageNo = i;
                        ImageNo = j;
                        flag = true;
                        break;
                    }
                }
                if (flag) break;
            }

            // Final copies for the dismiss listener. The frame is chosen now, before the user
            // answers.
            final int finalPageNo = PageNo;
            final int finalImageNo = ImageNo;
            int recommandw = MinWidHet.get(finalPageNo).get(finalImageNo).MinWidth;
            int recommandh = MinWidHet.get(finalPageNo).get(finalImageNo).MinHeight;

            // Already selected: updates the header tick and moves on, or stops at the end.
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId)) {
                checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                    if (findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }
                onSelect(this.no);
            } else if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif")) || (nWidth > 13000) || (nHeight > 13000) || lSize > 30 * 1024 * 1024) {
                checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showSelInfo();
                    showGridView();
                    setGalleryAdapter();
                    if (findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }
                onSelect(this.no);
            } else if (nWidth >= recommandw && nHeight >= recommandh) {
                if (selectedId.Type == 0) {
                    file.m_bSelected = true;
                    file.m_nSelectedCount++;
                } else {
                    images.m_bSelected = true;
                    images.m_nSelectedCount++;
                }
                selectedId.PageNo = finalPageNo;
                selectedId.ImageNo = finalImageNo;
                selectedId.IsLow = false;
                PhotoImageContents.selectedThumbIds.add(selectedId);
                select_Image_status.get(finalPageNo).set(finalImageNo, true);
                m_nSelPage = finalPageNo;
                setChangeGallery(finalPageNo);
                checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if (UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                    if (findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }
                onSelect(this.no);
            } else {
                // The photo is flagged in the grid before the user answers. It gets a frame only
                // if the dialog accepts it, and a declined photo is unflagged again.
                if (selectedId.Type == 0) {
                    GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no)).m_bSelected = true;
                } else {
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no).m_bSelected = true;
                }
                if (ALL_Apply) {
                    checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                    if (++this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                        onSelect(this.no);
                    } else {
                        if (findViewById(R.id.layoutLoading) != null)
                            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        mloadingImageHandler.removeMessages(0);
                    }
                } else {
                    // Passes the sizes and the frame to the dialog for display.
                    photoCheckDlg.recommand_width = recommandw;
                    photoCheckDlg.recommand_height = recommandh;
                    photoCheckDlg.photo_width = nWidth;
                    photoCheckDlg.photo_height = nHeight;
                    photoCheckDlg.pageNo = finalPageNo;
                    photoCheckDlg.imageNo = finalImageNo;
                    photoCheckDlg.mSelThumsArray.add(path);
                    photoCheckDlg.mSelReasons.add("LOW");
                }
            }

            // Only this call's own dialog is checked. Branches that already recursed added nothing
            // to it, so nothing more happens here.
            if (photoCheckDlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;
                photoCheckDlg.show();
                final GalleryContents.GalleryFile finalFile = file;
                final SNSContents.SNSImageFile finalImages = images;
                photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhotoCheckDlg checkDlg = (PhotoCheckDlg) dialog;
                        // Accepted: the file fills the chosen frame flagged IsLow, and Allow
                        // becomes true. Declined: the frame stays free, the file's flag is
                        // cleared, and Allow becomes false.
                        if (checkDlg.mIsDirty) {
                            if (selectedId.Type == 0) {
                                finalFile.m_bSelected = true;
                                finalFile.m_nSelectedCount++;
                            } else {
                                finalImages.m_bSelected = true;
                                finalImages.m_nSelectedCount++;
                            }
                            selectedId.PageNo = finalPageNo;
                            selectedId.ImageNo = finalImageNo;
                            selectedId.IsLow = true;
                            PhotoImageContents.selectedThumbIds.add(selectedId);
                            select_Image_status.get(finalPageNo).set(finalImageNo, true);
                            m_nSelPage = finalPageNo;
                            Allow = true;
                        } else {
                            select_Image_status.get(finalPageNo).set(finalImageNo, false);
                            if (selectedId.Type == 0)
                                finalFile.m_bSelected = false;
                            else
                                finalImages.m_bSelected = false;
                            Allow = false;
                        }
                        checkAllSelected(data.get(getPositionOfEntity(StickerSelectImageActivity.this.no)).headerIndex);
                        StickerSelectImageActivity.this.no++;
                        // The apply-to-all tick sets ALL_Apply, so the next onSelect call hands
                        // the rest to selAllFiles with Allow from this answer.
                        if (checkDlg.ALL_Select)
                            ALL_Apply = true;
                        else ALL_Apply = false;
                        if (StickerSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(StickerSelectImageActivity.this.no);
                        } else {
                            showGridView();
                            if (UpDownStatus) {
                                setGalleryAdapter();
                            } else {
                                showSelInfo();
                            }
                            if (findViewById(R.id.layoutLoading) != null)
                                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            mloadingImageHandler.removeMessages(0);
                        }
                    }
                });
            }
            return;
        }
        showGridView();
        if (UpDownStatus) {
            setGalleryAdapter();
        } else {
            showSelInfo();
        }
        if (findViewById(R.id.layoutLoading) != null)
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        mloadingImageHandler.removeMessages(0);
    }

    /**
     * Animates the copying indicator. Each message moves to the next of twelve frames, wrapping
     * after the last, and schedules the next message in 100 ms, so one cycle takes 1.2 s until
     * removeMessages stops it. The counter rises before it is used, so the first message shows
     * copying_02.
     */
    private Handler mApplyingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {

            // Does not reschedule when the image view is missing.
            if (findViewById(R.id.imgApplying) == null)
                return;

            imageIdx++;
            if (imageIdx == 12) imageIdx = 0;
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

    /**
     * Downloads an SNS photo's small image to filePath on a worker thread, skipping the download
     * when the file exists. While it runs, the applying overlay and animation show and photo taps
     * are ignored through OnTouch. Afterwards the preview pages are rendered again so the new file
     * is drawn.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String strUrl, String filePath) {
            this.imageUrl = strUrl;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            if (findViewById(R.id.applyLayout) != null) findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File smallFile = new File(filePath);
            if (!smallFile.exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setGalleryAdapter();
            if (findViewById(R.id.applyLayout) != null) findViewById(R.id.applyLayout).setVisibility(View.GONE);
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
     * Asks for confirmation. On yes it clears isLoading and the selection, deletes the saved copy,
     * and goes to the design screen for the product type. Type 6 only finishes this screen, types
     * 9 to 11 share one screen, and 12 and 13 each have their own.
     */
    @Override
    public void onBackPressed() {
        if (mCurSticker.m_nProductType == 6) {
            Confirm2Dlg dlg = new Confirm2Dlg(StickerSelectImageActivity.this, "편집을 취소하고\n메인페이지로 이동하시겠습니까?", "예", "아니오");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((Confirm2Dlg) dialog).mIsDirty) {
                        StickerSelectImageActivity.this.isLoading = false;
                        finish();
                        PhotoImageContents.selectedThumbIds.clear();
                        deleteSelectedPhotos();
                    }
                }
            });
        } else if (mCurSticker.m_nProductType == 9 ||
                mCurSticker.m_nProductType == 10 ||
                mCurSticker.m_nProductType == 11) {

            Confirm2Dlg dlg = new Confirm2Dlg(StickerSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((Confirm2Dlg) dialog).mIsDirty) {
                        StickerSelectImageActivity.this.isLoading = false;
                        Intent intent = new Intent(StickerSelectImageActivity.this, StickerTincaseDesignSelectActivity.class);
                        // Types 9 to 11 pass "small" as the category together with the product
                        // type.
                        intent.putExtra("selcategorycode", "small");
                        intent.putExtra("Product", mCurSticker.m_nProductType);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        PhotoImageContents.selectedThumbIds.clear();
                        deleteSelectedPhotos();
                    }
                }
            });
        } else if (mCurSticker.m_nProductType == 12) {
            Confirm2Dlg dlg = new Confirm2Dlg(StickerSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((Confirm2Dlg) dialog).mIsDirty) {
                        StickerSelectImageActivity.this.isLoading = false;
                        Intent intent = new Intent(StickerSelectImageActivity.this, SmarttokDesignSelectActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        PhotoImageContents.selectedThumbIds.clear();
                        deleteSelectedPhotos();
                    }
                }
            });
        }
        else if (mCurSticker.m_nProductType == 13) {
            Confirm2Dlg dlg = new Confirm2Dlg(StickerSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((Confirm2Dlg) dialog).mIsDirty) {
                        StickerSelectImageActivity.this.isLoading = false;
                        Intent intent = new Intent(StickerSelectImageActivity.this, MagnetDesignSelectActivity.class);
                        // Type 13 passes the book size as the category.
                        intent.putExtra("selcategorycode", mBookSize);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        PhotoImageContents.selectedThumbIds.clear();
                        deleteSelectedPhotos();
                    }
                }
            });
        }
        else {
            Confirm2Dlg dlg = new Confirm2Dlg(StickerSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((Confirm2Dlg) dialog).mIsDirty) {
                        StickerSelectImageActivity.this.isLoading = false;
                        Intent intent = new Intent(StickerSelectImageActivity.this, StickerDesignSelectActivity.class);
                        intent.putExtra("Product", mCurSticker.m_nProductType);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        PhotoImageContents.selectedThumbIds.clear();
                        deleteSelectedPhotos();
                    }
                }
            });
        }
    }

    /**
     * Skips the first resume, which follows onCreate. Later, the folder list is rebuilt only when
     * reLoadGallery reports true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mFirstLoad) {
            if (reLoadGallery()) {
                GalleryList();
            }
        } else {
            mFirstLoad = false;
        }
    }


    /**
     * Waits until layoutImage has a width, polling every 50 ms. It then reloads the gallery and
     * builds the folder list, which opens the initial folder and fills the grid. Finally it hides
     * the loading view and calls gotoHelpActivity.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            if (layoutImage.getWidth() <= 0)
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            else {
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
     * Started by onCreate and by the restore path of getSelectedPhotos, each with a 50 ms delay.
     * It repeats every 50 ms until mLoadCount equals count.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            // 모든 그림파일을 읽을때까지 기다리기 위해서 핸들러를 사용합니다.
            if (mLoadCount != count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Runs from SelectAllPhotoOfDayTask.onPostExecute. It walks the photos of
     * mSelectedHeaderEntity, using m_nDayPhotoCount as the number still to visit. With 5 photos, a
     * count of 5 visits dataList[0] and a count of 1 visits dataList[4]. It returns early when all
     * frames are filled. Unless ALL_SKIP is set, it also returns at the first photo below the
     * frame minimum, leaving that photo in photoCheckDlg and the count unchanged.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg photoCheckDlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
            return;
        }
        // Processes one photo per pass. Each pass ends by decrementing the count, or by returning
        // so a dialog can be shown.
        while (m_nDayPhotoCount > 0) {

            int curPos = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            // The row's data is an index into the current source's file list.
            int fileIndex = mAdapter.getData().get(curPos).getData();

            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
            selectedId.Type = m_nFromSNS;
            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile images = null;
            int nWidth, nHeight;
            String strExtension;
            long lSize;
            if (m_nFromSNS == 0) {
                file = GalleryContents.galleryFiles.elementAt(fileIndex);
                selectedId.ThumbIds = file.m_lThumbnailId;
            } else {
                images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                selectedId.ThumbIds = images.m_lThumbnailId;
            }

            // A negative result means the photo is not selected yet. Photos already selected only
            // reduce the count.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) < 0) {

                String strOriginalUrl;
                String path = "";
                if (selectedId.Type == 0) {
                    if (file.m_nWidth == 0 ||
                            file.m_nHeight == 0) {
                        file.setImageSizeFromFile();
                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                    }
                    nWidth = file.m_nWidth;
                    nHeight = file.m_nHeight;
                    strExtension = file.m_strFileExtension;
                    path = file.m_strFullPath;
                    strOriginalUrl = file.m_strFullPath;
                    lSize = file.m_lSize;
                } else {
                    nWidth = images.m_nWidth;
                    nHeight = images.m_nHeight;
                    strExtension = images.m_strFileExtension;
                    path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + images.m_strName;
                    strOriginalUrl = images.m_strOriginalUrl;
                    lSize = 30 * 1024 * 1024;
                    // An SNS photo's small image is fetched for the preview even before it is
                    // decided whether the photo is taken.
                    new DownloadThumbnail(images.m_strSmallUrl, path + "_.jpg").execute();
                }
                // A negative size makes the format checks below reject the photo.
                if (nWidth < 0 || nHeight < 0) {
                    strExtension = "UNKNOWN";
                }
                int PageNo = 0;
                int ImageNo = 0;
                boolean flag = false;
                for (int i = 0; i < select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        if (select_Image_status.get(i).get(j) == false) {
                            ImageNo = j;
                            PageNo = i;
                            flag = true;
                            break;
                        }
                    }
                    if (flag == true) break;
                }

                int recommandw = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
                int recommandh = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

                // With ALL_SKIP set, a photo below the minimum is taken and flagged IsLow instead
                // of being asked about.
                if (ALL_SKIP) {        // 전체적용
                    if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif"))) {
                        --m_nDayPhotoCount;
                        continue;
                    } else if ((nWidth > 13000) || (nHeight > 13000)) {
                        --m_nDayPhotoCount;
                        continue;
                    } else if (lSize > 30 * 1024 * 1024) {
                        --m_nDayPhotoCount;
                        continue;
                    } else {
                        if (selectedId.Type == 0) {
                            file.m_bSelected = true;
                            file.m_nSelectedCount++;
                        } else {
                            images.m_bSelected = true;
                            images.m_nSelectedCount++;
                        }
                        if (nWidth < recommandw || nHeight < recommandh) {
                            selectedId.IsLow = true;
                        }
                        selectedId.PageNo = PageNo;
                        selectedId.ImageNo = ImageNo;
                        PhotoImageContents.selectedThumbIds.add(selectedId);
                        select_Image_status.get(PageNo).set(ImageNo, true);
                        --m_nDayPhotoCount;
                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                            return;
                        }
                    }

                } else {
                    if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif"))) {
                        --m_nDayPhotoCount;
                        continue;
                    } else if ((nWidth > 13000) || (nHeight > 13000)) {
                        --m_nDayPhotoCount;
                        continue;
                    } else if (lSize > 30 * 1024 * 1024) {
                        --m_nDayPhotoCount;
                        continue;
                    } else if (nWidth < recommandw || nHeight < recommandh) {
                        photoCheckDlg.galleryFile = file;
                        photoCheckDlg.recommand_width = recommandw;
                        photoCheckDlg.recommand_height = recommandh;
                        photoCheckDlg.photo_width = nWidth;
                        photoCheckDlg.photo_height = nHeight;
                        photoCheckDlg.mSelThumsArray.add(strOriginalUrl);
                        photoCheckDlg.mSelReasons.add("LOW");
                        return;
                    } else {
                        if (selectedId.Type == 0) {
                            file.m_bSelected = true;
                            file.m_nSelectedCount++;
                        } else {
                            images.m_bSelected = true;
                            images.m_nSelectedCount++;
                        }
                        if (nWidth < recommandw || nHeight < recommandh) {
                            selectedId.IsLow = true;
                        }
                        selectedId.PageNo = PageNo;
                        selectedId.ImageNo = ImageNo;
                        PhotoImageContents.selectedThumbIds.add(selectedId);
                        select_Image_status.get(PageNo).set(ImageNo, true);
                        --m_nDayPhotoCount;
                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                            return;
                        }

                    }
                }
            } else --m_nDayPhotoCount;
        }
    }

    /**
     * Sets a header's tick to true only if every photo row in its dataList is in selectedThumbIds
     * for the current source. A header with no rows gets true. The argument must be a header row's
     * position in data.
     */
    private void checkAllSelected(int i) {
        boolean allSelect = true;

        int pinnedPosition = i;
        PinnedHeaderEntity entity = data.get(pinnedPosition);
        for (int j = 0; j < entity.dataList.size(); j++) {
            int pinnedData = data.get((Integer) entity.dataList.get(j)).getData();
            PhotoImageContents.SelThumb thumbId = new PhotoImageContents.SelThumb();
            thumbId.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                thumbId.ThumbIds = GalleryContents.galleryFiles.elementAt(pinnedData).m_lThumbnailId;
            } else {
                thumbId.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(pinnedData).m_lThumbnailId;
            }
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbId) < 0) {
                allSelect = false;
                break;
            }
        }
        if (allSelect == true) {
            entity.setAllSelect(true);
        } else {
            entity.setAllSelect(false);
        }
    }

    /**
     * Handles a header tap. For a fully selected day, it removes every pick of each of the day's
     * photos and frees their frames. Otherwise, if there is room, it adds the day's photos through
     * SelectAllPhotoOfDayTask. A header without rows is ignored.
     */
    private void clickHeader(int position) {
        PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
        if (entity.dataList.size() == 0) {
            return;
        }
        GalleryContents.GalleryFile file = null;
        if (entity.isAllSelect()) {
            // 이미 전체 선택된 날짜이면 해당 날짜의 선택을 모두 해제합니다.
            entity.setAllSelect(false);
            SNSContents.SNSImageFile images = null;
            // Reads the rows that directly follow the header, positions +1 to +dataList.size(), as
            // the day's photos.
            for (int i = 1; i <= entity.dataList.size(); i++) {
                int fileIndex = mAdapter.getData().get(position + i).getData();
                PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                selectedId.Type = m_nFromSNS;
                int nSelectedCount;
                if (m_nFromSNS == 0) {
                    file = GalleryContents.galleryFiles.elementAt(fileIndex);
                    nSelectedCount = file.m_nSelectedCount;
                    selectedId.ThumbIds = file.m_lThumbnailId;
                } else {
                    images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                    nSelectedCount = images.m_nSelectedCount;
                    selectedId.ThumbIds = images.m_lThumbnailId;
                }
                int index = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                if (index >= 0) {
                    PhotoImageContents.SelThumb thumbId = PhotoImageContents.selectedThumbIds.get(index);
                    // Removes up to as many entries as the file's count, looking each one up
                    // again, so a photo picked three times loses all three picks and frees three
                    // frames.
                    for (int j = 0; j < nSelectedCount; j++) {
                        int curIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                        if (curIndex < 0) {
                            break;
                        }
                        thumbId = PhotoImageContents.selectedThumbIds.get(curIndex);
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, thumbId);
                        select_Image_status.get(thumbId.PageNo).set(thumbId.ImageNo, false);
                    }
                    // Resets the file's flag and count, since all its picks are gone.
                    if (thumbId.Type == 0) {
                        file.m_bSelected = false;
                        file.m_nSelectedCount = 0;
                    } else {
                        images.m_bSelected = false;
                        images.m_nSelectedCount = 0;
                    }
                    // The preview jumps to the page of the last pick removed.
                    if (UpDownStatus) {
                        setChangeGallery(thumbId.PageNo);
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                }
            }
            showGridView();
        } else {
            // When full, only an alert shows and nothing is added.
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }
            if (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && entity.dataList.size() != 0) {
                mSelectedHeaderEntity = entity;
                // Sets up the walk state that selectAllPhotoOfDay and the task's dialog read.
                // Low-resolution photos start out needing an answer again.
                m_nDayPhotoCount = entity.dataList.size();
                ALL_SKIP = false;
                new SelectAllPhotoOfDayTask().execute();
            }
        }
    }

    /**
     * Maps a position in m_arrFileIndexs to the row in data that shows that file, by finding the
     * first photo row with that file index. If none matches it returns 0, the first row. Example:
     * indices [7,3] and rows [header, photo 7, photo 3] map position 1 to row 2.
     */
    private int getPositionOfEntity(int index) {
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2 && m_arrFileIndexs.get(index).equals(data.get(i).getData())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * doInBackground does nothing. The task only defers selectAllPhotoOfDay to onPostExecute on
     * the main thread, after the loading view is shown. Each run has its own PhotoCheckDlg. Once
     * the user answers about one low-resolution photo, its dismiss listener counts that photo as
     * visited and starts a new task to go on.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            photoCheckDlg = new PhotoCheckDlg(StickerSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg photoCheckDlg = (PhotoCheckDlg) dialog;
                    if (photoCheckDlg.mIsDirty) {
                        // On acceptance, the photo in the dialog fills the first free frame,
                        // flagged IsLow. The apply-to-all tick sets ALL_SKIP, so later low photos
                        // of the day are taken without asking.
                        int PageNo = 0;
                        int ImageNo = 0;
                        boolean flag = false;
                        for (int i = 0; i < select_Image_status.size(); i++) {
                            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                                if (select_Image_status.get(i).get(j) == false) {
                                    ImageNo = j;
                                    PageNo = i;
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag == true) break;
                        }
                        photoCheckDlg.galleryFile.m_bSelected = true;
                        photoCheckDlg.galleryFile.m_nSelectedCount++;

                        PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                        selectedId.Type = m_nFromSNS;
                        selectedId.ThumbIds = photoCheckDlg.galleryFile.m_lThumbnailId;
                        selectedId.IsLow = true;
                        selectedId.PageNo = PageNo;
                        selectedId.ImageNo = ImageNo;
                        PhotoImageContents.selectedThumbIds.add(selectedId);
                        select_Image_status.get(PageNo).set(ImageNo, true);


                        if (photoCheckDlg.ALL_Select)
                            ALL_SKIP = true;
                        else ALL_SKIP = false;
                    }
                    // The photo counts as visited whatever the answer, so the next task starts at
                    // the following row.
                    --m_nDayPhotoCount;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... selectedIds) {
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if (photoCheckDlg.galleryFile != null)
                photoCheckDlg.show();

            // When the day is done or the list is full, ALL_SKIP is cleared, the header tick is
            // recomputed through its first row, and the panels are redrawn.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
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
     * Supplies the preview gallery with one ImageView per page holding a freshly rendered bitmap.
     * getView builds a new view each time and ignores convertView.
     */
    public class StickerPreviewPageAdapter extends BaseAdapter {
        private Context context;
        StickerProductInfo mStickerInfo;
        private int MARGIN = 0;

        public StickerPreviewPageAdapter(Context c, StickerProductInfo sticker) {
            this.context = c;
            mStickerInfo = sticker;
            // Horizontal padding of 35 dp on each side of every page.
            MARGIN = Utils.convertDipToPixels(c, 35);
        }

        @Override
        public int getCount() {
            return m_nCount;
        }

        @Override
        public Object getItem(int position) {
            StickerPageTemplate t = mPageListTemplate.get(position);
            return t;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView = new ImageView(context);

            final int page = position;
            StickerPageTemplate pageTemplate = mPageListTemplate.get(position);
            ArrayList<ImageFile> listFiles = new ArrayList<ImageFile>();
            listFiles.clear();

            ArrayList<PhotoImageContents.SelThumb> thumbList = new ArrayList<PhotoImageContents.SelThumb>();
            thumbList.clear();
            // 해당페이지 사진들만 추출합니다.
            for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
                boolean bOtherPage = true;
                for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                    PhotoImageContents.SelThumb thumbId = PhotoImageContents.selectedThumbIds.get(j);
                    if (thumbId.PageNo == page && thumbId.ImageNo == i) {
                        bOtherPage = false;
                        thumbList.add(thumbId);
                        break;
                    }
                }
                if (bOtherPage) {
                    thumbList.add(null);
                }
            }

            for (int k = 0; k < thumbList.size(); k++) {
                if (thumbList.get(k) == null)
                    listFiles.add(null);
                else {
                    PhotoImageContents.SelThumb thumbId = thumbList.get(k);
                    ImageFile imageInfo = new ImageFile();
                    imageInfo.mIsLow = thumbId.IsLow;
                    if (thumbId.Type == 0) {
                        GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(thumbId.ThumbIds);
                        imageInfo.setLocalPath(gf.m_strFullPath);
                        imageInfo.m_nThumbId = gf.m_lThumbnailId;
                        imageInfo.m_bSNS = false;
                        imageInfo.setInitRotationAndImageSize();

                    } else {
                        // An SNS index past the end of its list leaves the frame drawn empty.
                        if (PhotoImageContents.SNS.elementAt(thumbId.Type).SNSFiles.size() <= thumbId.ThumbIds.intValue()) {
                            listFiles.add(null);
                            continue;
                        }
                        SNSContents.SNSImageFile sf = PhotoImageContents.SNS.elementAt(thumbId.Type).SNSFiles.elementAt(thumbId.ThumbIds.intValue());
                        imageInfo.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[thumbId.Type] + sf.m_strName);
                        imageInfo.m_nThumbId = sf.m_lThumbnailId;
                        imageInfo.m_bSNS = true;
                    }
                    listFiles.add(imageInfo);
                }
            }
            Bitmap pageBitmap = getStickerBitmap(context, pageTemplate, listFiles, mStickerInfo.m_nProductType);
            if (pageBitmap != null && !pageBitmap.isRecycled())
                imageView.setImageBitmap(pageBitmap);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            imageView.setPadding(MARGIN, 0, MARGIN, 0);
            return imageView;
        }
    }

    /**
     * On the first call it creates the grid: an adapter with the header and photo layouts, a
     * 3-column layout, click, long-click and child-click handling, pinned headers and the scroll
     * listener. Later calls only notify the adapter, so rows redraw from the current selection.
     */
    private void showGridView() {
        if (null == mAdapter) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

                @Override
                protected void addItemTypes() {
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_duplication_data);
                }

                @Override
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> pinnedHeaderEntity) {
                    switch (helper.getItemViewType()) {
                        case 1:
                            // The header tick is hidden when only one photo is needed, since
                            // selecting a whole day makes no sense then.
                            if (IMG_COUNT == 1)
                                helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            else {
                                if (pinnedHeaderEntity.isAllSelect()) {// if all selected, set icon selected.
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                } else {
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                                }
                            }
                            helper.setText(R.id.txt_header, pinnedHeaderEntity.getPinnedHeaderName());

                            break;
                        case 2:
                            int fileIndex = pinnedHeaderEntity.getData();
                            String uri = "";
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            selectedId.Type = m_nFromSNS;
                            GalleryContents.GalleryFile file = null;
                            SNSContents.SNSImageFile images = null;

                            if (m_nFromSNS == 0) {
                                file = GalleryContents.galleryFiles.elementAt(fileIndex);
                                uri = "file://" + file.m_strFullPath;
                                selectedId.ThumbIds = file.m_lThumbnailId;
                            } else {
                                images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                                uri = images.m_strSmallUrl;
                                selectedId.ThumbIds = images.m_lThumbnailId;
                            }

                            // A selected photo shows its close button and overlay, plus a "+n"
                            // count when it was picked more than once.
                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                                if (m_nFromSNS == 0) {
                                    if (file.m_nSelectedCount > 1) {
                                        helper.setVisible(R.id.tv_count, true);
                                        helper.setText(R.id.tv_count, "+" + file.m_nSelectedCount);
                                    } else {
                                        helper.setVisible(R.id.tv_count, false);
                                    }
                                } else {
                                    if (images.m_nSelectedCount > 1) {
                                        helper.setVisible(R.id.tv_count, true);
                                        helper.setText(R.id.tv_count, "+" + images.m_nSelectedCount);
                                    } else {
                                        helper.setVisible(R.id.tv_count, false);
                                    }
                                }
                            } else {
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.tv_count, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }
                            // Sends taps on the close button to onItemChildClick.
                            helper.addOnClickListener(R.id.iv_close);

                            imageLoader.displayImage(uri, (ImageView) helper.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }
            };

            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int constantPosition) {
                    super.onItemClick(adapter, view, constantPosition);
                    int itemType = mAdapter.getItemViewType(constantPosition);
                    switch (itemType) {
                        case 1:
                            clickHeader(constantPosition);
                            break;
                        case 2:
                            {
                                int fileIndex = mAdapter.getData().get(constantPosition).getData();
                                // Taps on photos are ignored while a small image is downloading.
                                if (!OnTouch) {
                                    break;
                                }

                                PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                                selectedId.Type = m_nFromSNS;
                                GalleryContents.GalleryFile file = null;
                                SNSContents.SNSImageFile images = null;

                                if (m_nFromSNS == 0) {
                                    file = GalleryContents.galleryFiles.elementAt(fileIndex);
                                    selectedId.ThumbIds = file.m_lThumbnailId;
                                } else {
                                    images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                                    selectedId.ThumbIds = images.m_lThumbnailId;
                                }

                                // For type 12 needing one photo that is already chosen, any photo
                                // tap moves on with the current choice.
                                if ((mCurSticker.m_nProductType == 12) && IMG_COUNT == 1 && (PhotoImageContents.selectedThumbIds.size() == 1)) {
                                    onNext();
                                } else if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    break;
                                } else {
                                    // A tap on an unselected or already selected photo adds
                                    // another pick of it, if there is room. A photo failing a
                                    // check is shown in a single-photo dialog; otherwise it is
                                    // placed at once.
                                    PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(StickerSelectImageActivity.this);
                                    photoCheckDlg.ALLOW_LOW = true;
                                    int nWidth = 0;
                                    int nHeight = 0;
                                    String strExtension = "";
                                    long lSize = 0;
                                    String strOriginalUrl = "";
                                    String path = "";
                                    if (selectedId.Type == 0) {
                                        if (file.m_nWidth == 0 ||
                                                file.m_nHeight == 0) {
                                            file.setImageSizeFromFile();
                                            file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                        }
                                        nWidth = file.m_nWidth;
                                        nHeight = file.m_nHeight;
                                        strExtension = file.m_strFileExtension;
                                        path = file.m_strFullPath;
                                        strOriginalUrl = file.m_strFullPath;
                                        lSize = file.m_lSize;
                                    } else {
                                        nWidth = images.m_nWidth;
                                        nHeight = images.m_nHeight;
                                        strExtension = images.m_strFileExtension;
                                        path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + images.m_strName;
                                        strOriginalUrl = images.m_strOriginalUrl;
                                        // Starts fetching an SNS photo's small image for the
                                        // preview before the checks.
                                        new DownloadThumbnail(images.m_strSmallUrl, path + "_.jpg").execute();
                                        lSize = 30 * 1024 * 1024;
                                    }
                                    if (nWidth < 0 || nHeight < 0) {
                                        strExtension = "UNKNOWN";
                                    }


                                    int PageNo = 0;
                                    int ImageNo = 0;
                                    boolean flag = false;
                                    for (int i = 0; i < select_Image_status.size(); i++) {
                                        for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                                            if (select_Image_status.get(i).get(j) == false) {
                                                ImageNo = j;
                                                PageNo = i;
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (flag) break;
                                    }

                                    int recommandw = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
                                    int recommandh = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

                                    if (selectedId.Type == 0) {
                                        photoCheckDlg.mFromSNS = false;
                                    } else {
                                        photoCheckDlg.mFromSNS = true;
                                    }
                                    photoCheckDlg.recommand_width = recommandw;
                                    photoCheckDlg.recommand_height = recommandh;
                                    photoCheckDlg.photo_width = nWidth;
                                    photoCheckDlg.photo_height = nHeight;

                                    int finalPageNo = PageNo;
                                    int finalImageNo = ImageNo;
                                    GalleryContents.GalleryFile finalFile = file;
                                    SNSContents.SNSImageFile finalImages = images;
                                    // Whatever the reason the dialog showed, accepting it puts the
                                    // photo in the frame chosen now, flagged IsLow, and refreshes
                                    // the header of the tapped row.
                                    photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            PhotoCheckDlg photoCheckDlg = (PhotoCheckDlg) dialog;
                                            if (photoCheckDlg.mIsDirty) {
                                                if (selectedId.Type == 0) {
                                                    finalFile.m_bSelected = true;
                                                    finalFile.m_nSelectedCount++;
                                                } else {
                                                    finalImages.m_bSelected = true;
                                                    finalImages.m_nSelectedCount++;
                                                }
                                                selectedId.PageNo = finalPageNo;
                                                selectedId.ImageNo = finalImageNo;
                                                selectedId.IsLow = true;
                                                PhotoImageContents.selectedThumbIds.add(selectedId);
                                                select_Image_status.get(finalPageNo).set(finalImageNo, true);

                                                if ((mCurSticker.m_nProductType == 12) && IMG_COUNT == 1 && (PhotoImageContents.selectedThumbIds.size() == 1)) {
                                                    onNext();
                                                    return;
                                                }

                                                boolean isEmpty = false;
                                                for (int i = 0; i < select_Image_status.get(finalPageNo).size(); i++) {
                                                    if (select_Image_status.get(finalPageNo).get(i) == false) {
                                                        isEmpty = true;
                                                        break;
                                                    }
                                                }
                                                // 선택정보를 갱신합니다.
                                                if (isEmpty) {
                                                    //셀렉터 갯수가 비게될때
                                                    m_nSelPage = finalPageNo;
                                                } else {
                                                    // If the page is full, the preview moves to the next
                                                    // page, which setChangeGallery clamps at the last
                                                    // page.
                                                    m_nSelPage = finalPageNo + 1;
                                                }
                                                checkAllSelected(data.get(constantPosition).headerIndex);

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

                                    // The checks run in order: format, over 13000 px, over 30 MB,
                                    // below the minimum. Only the first failing reason is shown.
                                    if (!(strExtension.toLowerCase().equals("jpg") || strExtension.toLowerCase().equals("jpeg") || strExtension.toLowerCase().equals("png") || strExtension.toLowerCase().equals("heic") || strExtension.toLowerCase().equals("heif"))) {
                                        photoCheckDlg.mSelThumsArray.add(strOriginalUrl);
                                        photoCheckDlg.mSelReasons.add("PNG");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                    } else if ((nWidth > 13000) || (nHeight > 13000)) {
                                        photoCheckDlg.mSelThumsArray.add(strOriginalUrl);
                                        photoCheckDlg.mSelReasons.add("HIGH");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                    } else if (lSize > 30 * 1024 * 1024) {
                                        photoCheckDlg.mSelThumsArray.add(strOriginalUrl);
                                        photoCheckDlg.mSelReasons.add("SIZE");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                    } else if ((nWidth < recommandw || nHeight < recommandh)) {
                                        photoCheckDlg.mSelThumsArray.add(strOriginalUrl);
                                        photoCheckDlg.mSelReasons.add("LOW");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                    } else {
                                        if (selectedId.Type == 0) {
                                            file.m_bSelected = true;
                                            file.m_nSelectedCount++;
                                        } else {
                                            images.m_bSelected = true;
                                            images.m_nSelectedCount++;
                                        }

                                        selectedId.PageNo = PageNo;
                                        selectedId.ImageNo = ImageNo;
                                        selectedId.IsLow = false;
                                        PhotoImageContents.selectedThumbIds.add(selectedId);
                                        select_Image_status.get(PageNo).set(ImageNo, true);

                                        if ((mCurSticker.m_nProductType == 12) && IMG_COUNT == 1 && (PhotoImageContents.selectedThumbIds.size() == 1)) {
                                            onNext();
                                            break;
                                        }

                                        boolean isEmpty = false;
                                        for (int i = 0; i < select_Image_status.get(PageNo).size(); i++) {
                                            if (select_Image_status.get(PageNo).get(i) == false) {
                                                isEmpty = true;
                                                break;
                                            }
                                        }
                                        // 선택정보를 갱신합니다.
                                        if (isEmpty) {
                                            //셀렉터 갯수가 비게될때
                                            m_nSelPage = PageNo;
                                        } else {
                                            m_nSelPage = ++PageNo;
                                        }
                                        checkAllSelected(data.get(constantPosition).headerIndex);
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
                            break;
                    }
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int constantPosition) {
                    super.onItemLongClick(adapter, view, constantPosition);
                    int itemType = mAdapter.getItemViewType(constantPosition);
                    if (itemType == 2) {
                        if (isHeaderClicked) {
                            isHeaderClicked = false;
                        } else {
                            int fileIndex = mAdapter.getData().get(constantPosition).getData();

                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();

                            GalleryContents.GalleryFile file = null;
                            if (m_nFromSNS == 0) {
                                file = GalleryContents.galleryFiles.elementAt(fileIndex);
                                selectedId.ThumbIds = file.m_lThumbnailId;
                                if (selectedId.Type == 0) {
                                    if (file.m_nWidth == 0 ||
                                            file.m_nHeight == 0) {
                                        file.setImageSizeFromFile();
                                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);

                                    }
                                }
                            }

                            Intent intent = new Intent(StickerSelectImageActivity.this, ImageZoomViewerDuplicationActivity.class);
                            intent.putExtra("FromSNS", m_nFromSNS);
                            intent.putExtra("IMG_COUNT", IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            intent.putExtra("SelectStatus", select_Image_status);
                            intent.putExtra("MinWidHet", MinWidHet);
                            intent.putExtra("Sel", fileIndex);
                            startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                        }
                    }

                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildClick(adapter, view, position);
                    if (view.getId() == R.id.iv_close) {
                        int fileIndex = mAdapter.getData().get(position).getData();

                        PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                        selectedId.Type = m_nFromSNS;
                        GalleryContents.GalleryFile f = null;
                        SNSContents.SNSImageFile images = null;

                        if (m_nFromSNS == 0) {
                            f = GalleryContents.galleryFiles.elementAt(fileIndex);
                            selectedId.ThumbIds = f.m_lThumbnailId;
                        } else {
                            images = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(fileIndex);
                            selectedId.ThumbIds = images.m_lThumbnailId;
                        }

                        int id = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds, selectedId);
                        PhotoImageContents.SelThumb thumbId = PhotoImageContents.selectedThumbIds.get(id);
                        if (thumbId.Type == 0) {
                            f.m_nSelectedCount--;
                            if (f.m_nSelectedCount == 0)
                                f.m_bSelected = false;
                        } else {
                            images.m_nSelectedCount--;
                            if (images.m_nSelectedCount == 0)
                                images.m_bSelected = false;
                        }
                        PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, thumbId);
                        select_Image_status.get(thumbId.PageNo).set(thumbId.ImageNo, false);
                        checkAllSelected(data.get(position).headerIndex);
                        showGridView();
                        if (UpDownStatus) {
                            setChangeGallery(thumbId.PageNo);
                            setGalleryAdapter();
                        } else {
                            showSelInfo();
                        }
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });
            // Header taps are ignored when only one photo is needed. Otherwise the flag is set so
            // the following long press on a photo row is consumed.
            OnHeaderClickListener onClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int headerPosition, int indexInHeader) {
                    if (IMG_COUNT == 1)
                        return;
                    isHeaderClicked = true;
                    clickHeader(indexInHeader);
                }

                @Override
                public void onHeaderLongClick(View view, int headerPosition, int indexInHeader) {
                }
            };

            // Pins rows of item type 1 as sticky headers.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider).enableDivider(false)
                    .setHeaderClickListener(onClickListener)
                    .create());


            mRecyclerView.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }


        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        // Reaching the bottom while Instagram is showing more than 23 photos loads more, using the
        // saved session from preferences.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {
                    if (m_nFromSNS == SNS_INSTAGRAM) {
                        if (m_arrFileIndexs.size() > 23) {
                            final String APPLICATION_PREF = "fenralix_photo";
                            SharedPreferences sp = getSharedPreferences(APPLICATION_PREF, Activity.MODE_PRIVATE);
                            m_InstagramSession = sp.getString("account_instagram_session", "");
                            readMoreInstagramImages(m_arrFileIndexs.size());
                        }
                    }
                }
            }
        });
        }
    }

    /**
     * Raises the target to the current count plus 100, so 96 listed photos give 196. A task starts
     * only if none is running; otherwise the running one uses the new target.
     */
    private void readMoreInstagramImages(int size) {

        limitCnt = size + 100;
        if (loadingFlag == false) {
            new InstagramDownloadTask().execute();
        }

    }

    /**
     * Fetches image media through InstagramRequest with the saved session, adding new images to
     * the parallel lists until limitCnt, the account's media_count or the last page is reached. It
     * then rebuilds the Instagram file list and the grid. Any exception marks the load failed.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public LoadingDialog m_dlgWait = null;
        public boolean instagramStatus = true;

        @Override
        protected void onPreExecute() {
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(StickerSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Long doInBackground(URL... urls) {
            try {
                int mediacount = 0;
                List<NameValuePair> urlParameters_user = new ArrayList<NameValuePair>();
                // The profile request supplies media_count, which ends the paging loop. If the
                // response is empty, the count stays 0 and only the first page is read, because
                // the loop body runs once before its test.
                InstagramRequest userRequest = new InstagramRequest(m_InstagramSession);
                urlParameters_user.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                String user_response = userRequest.createRequest("GET", "/me", urlParameters_user);
                if (!user_response.equals("")) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(user_response).nextValue();
                    String user_id = "";
                    if (jsonObj.has("id")) user_id = jsonObj.getString("id");
                    if (jsonObj.has("media_count")) mediacount = jsonObj.getInt("media_count");
                }

                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                // The first page asks for up to 100 items, with the fields each branch below
                // reads, including carousel children.
                urlParameters.add(new BasicNameValuePair("limit", String.valueOf(100)));
                urlParameters.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                String fql = request.createRequest("GET", "/me/media", urlParameters);
                // Line breaks are removed before parsing.
                fql = fql.replace("\n", "");
                fql = fql.replace("\r", "");
                JSONObject json = null;
                JSONArray photos = null;
                int count = 0;
                boolean nextFlag = false;
                do {
                    if (!fql.equals("")) {
                        fql = fql.replace("\n", "");
                        fql = fql.replace("\r", "");
                        try {
                            json = (JSONObject) new JSONTokener(fql).nextValue();
                        } catch (Exception e) {
                            json = null;
                            instagramStatus = false;
                        }
                        JSONObject paging = null;
                        // When a next page exists, it is fetched right away into fql, while the
                        // current page's json is processed below.
                        if (json != null) paging = json.getJSONObject("paging");
                        if (paging != null && paging.has("next") == true) {
                            nextFlag = true;
                            String photoUrl = paging.getString("next");
                            fql = photoUrl;
                            fql = Utils.getHttp(StickerSelectImageActivity.this, fql);
                        } else nextFlag = false;

                        if (json != null) {
                            photos = json.getJSONArray("data");
                            count = photos.length();
                        } else {
                            photos = null;
                            count = 0;
                        }

                        // Stops taking items once the target count is reached, even partway
                        // through a page.
                        if (photoList.size() < limitCnt && photos != null) {
                            for (int i = 0; i < count; i++) {
                                if (photoList.size() >= limitCnt) break;

                                String media_id = photos.getJSONObject(i).getString("id");
                                // An id or URL already in the lists is skipped.
                                if (idList.contains(media_id)) {
                                    continue;
                                } else {
                                    JSONObject media = photos.getJSONObject(i);
                                    // Takes an image once by URL. Its size comes from
                                    // readImageSize, and its timestamp is reduced to a yyyy.MM.dd
                                    // date string.
                                    if (media.getString("media_type").equals("IMAGE")) {
                                        String photoUrl = media.getString("media_url");
                                        if (photoList.contains(photoUrl)) {
                                            continue;
                                        } else {
                                            photoList.add(photoUrl);
                                            // Only each image's header is read, to learn its
                                            // width and height.
                                            int[] imageSize = readImageSize(photoUrl);
                                            int width = imageSize[0];
                                            widthList.add(width);
                                            int height = imageSize[1];
                                            heightList.add(height);
                                            photothumb_List.add(photoUrl);
                                            String timeStamp = media.getString("timestamp");
                                            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
                                            String dateTime = new SimpleDateFormat("yyyy.MM.dd").format(date);
                                            photoDateList.add(dateTime);
                                            String images_id = photos.getJSONObject(i).getString("id");
                                            idList.add(images_id);
                                        }
                                    } else if (media.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                        String timeStamp = media.getString("timestamp");
                                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
                                        String dateTime = new SimpleDateFormat("yyyy.MM.dd").format(date);
                                        String images_id = photos.getJSONObject(i).getString("id");
                                        if (photos.getJSONObject(i).has("children")) {
                                            JSONArray children = photos.getJSONObject(i).getJSONObject("children").getJSONArray("data");
                                            for (int j = 0; j < children.length(); j++) {
                                                if (photoList.size() >= limitCnt) break;
                                                JSONObject child = children.getJSONObject(j);
                                                String child_id = child.getString("id");
                                                if (child.getString("media_type").equals("IMAGE")) {
                                                    String photoUrl = child.getString("media_url");
                                                    if (photoList.contains(photoUrl)) {
                                                        continue;
                                                    } else {
                                                        photoList.add(photoUrl);
                                                        int[] imageSize = readImageSize(photoUrl);
                                                        int width = imageSize[0];
                                                        widthList.add(width);
                                                        int height = imageSize[1];
                                                        heightList.add(height);
                                                        photothumb_List.add(photoUrl);
                                                        photoDateList.add(dateTime);
                                                        idList.add(images_id + "_" + j);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else nextFlag = false;
                } while (photoList.size() < limitCnt && photoList.size() < mediacount && nextFlag);
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long v) {
            try {
                if (m_dlgWait != null) m_dlgWait.dismiss();
                // A failed load shows a login problem message and closes this screen.
                if (instagramStatus == false) {
                    Toast.makeText(StickerSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                    // Replaces Instagram's file list. Each entry's thumbnail id is its position,
                    // which is how other code here uses SNS ThumbIds. The name is the URL without
                    // its query and first 7 characters, with slashes as underscores. The extension
                    // is the text after the path's last dot.
                    PhotoImageContents.SNS.elementAt(4).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(4).Image_count = photoList.size();
                    for (int i = 0; i < photoList.size(); i++) {
                        Log.d("Instagram", "URL:" + photoList.get(i));
                        SNSContents.SNSImageFile TMP = new SNSContents.SNSImageFile();
                        TMP.m_lThumbnailId = i;
                        TMP.m_sId = idList.get(i);
                        TMP.m_strOriginalUrl = photoList.get(i);
                        TMP.m_strMediumUrl = photothumb_List.get(i);
                        TMP.m_strSmallUrl = photothumb_List.get(i);
                        TMP.m_strName = TMP.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] extension = TMP.m_strOriginalUrl.split("\\?");
                        TMP.m_strFileExtension = extension[0].substring(extension[0].lastIndexOf(".") + 1);
                        TMP.m_nWidth = widthList.get(i);
                        TMP.m_nHeight = heightList.get(i);
                        TMP.m_strTakenDate = photoDateList.get(i);
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(TMP);
                    }
                    // Lists the files of the source currently shown, which is Instagram when the
                    // scroll listener started this task.
                    m_arrFileIndexs.clear();
                    int nImageCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nImageCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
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
