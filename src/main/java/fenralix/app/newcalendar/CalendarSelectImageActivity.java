package fenralix.app.newcalendar;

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
import androidx.recyclerview.widget.OrientationHelper;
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
import fenralix.app.data.SNSContents;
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
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class CalendarSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {
    // photo sources, used as indices into PhotoImageContents.SNS
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10; // selection changes returned from ImageZoomViewerActivity
    /**
     * Request codes for the four login screens; on RESULT_OK, onActivityResult switches the grid
     * to that source.
     */
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    /**
     * Source shown in the grid. It becomes the Type of each new SelThumb and decides whether a
     * grid item's data indexes GalleryContents.galleryFiles (0) or that source's SNSFiles.
     */
    int m_nFromSNS = 0;
    /**
     * Flat row list behind the grid: header entities (type 1) followed by their photo entities
     * (type 2). A photo's getData() is a file index into the current source, its headerIndex is
     * its header's row, and a header's dataList holds the rows of its photos.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    int m_nSortType = 0; // 0: Latest, 1: Old
    /**
     * Labels for the sort dialog, in the order of the m_nSortType values.
     */
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};

    /**
     * File indexes of the current folder or source in grid order; makeImageData sorts it in place
     * for phone photos, and the select-all walk reaches files through it.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
    boolean UpDownStatus = true;  // true while the page preview is shown

    private OneFlingGallery mGallery;
    /**
     * Minimum photo width and height in pixels for each frame of each preview page, shaped like
     * select_Image_status and indexed the same way.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();
    public ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
    /**
     * Current preview page, and also the page the preview moves to after a selection changes.
     */
    private int m_nSelPage = 0;
    GalleryContents.GalleryDir m_curDir;
    int m_nSelCntInCurFolder;
    /**
     * Lets GalleryList click the all-photos row by itself only on its first build.
     */
    public boolean isFirst = true;
    /**
     * True while the folder and source chooser is open.
     */
    public boolean isFolder = false;
    /**
     * Set by a pinned-header click and consumed by the next long press on a photo.
     */
    public boolean isHeaderClicked = false;
    /**
     * Photos of the chosen day still to be handled by selectAllPhotoOfDay; it counts down to 0.
     */
    private int m_nDayPhotoCount = 0;
    private boolean mFirstLoad = true;

    /**
     * Header whose day SelectAllPhotoOfDayTask is filling.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    private boolean mScrollListenerAdded = false;

    NewCalendarInfo mCurCalendar;
    LayoutInfo mLayoutInfo;

    RelativeLayout layoutImage;

    LinearLayout mSelPhotoList;
    LinearLayout layoutList;
    ScrollView galleryList;
    GridView ImageGrid;
    RelativeLayout layoutSubPhone, layoutPreview, btnUpDownPreview;
    LinearLayout layoutSNSBottom, layoutBottom;
    TextView txtPageTitle;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    TextView txtDetailTitle;

    int m_nSelectedDirId;

    CalendarPreviewPageAdapter mPagerAdapter;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    RecyclerView mRecyclerView;
    /**
     * Number of photos the calendar takes, read from the calendar info.
     */
    int IMG_COUNT;
    /**
     * Templates per calendar page, assigned by other code before this activity starts; indexed by
     * calendar page, not by preview page.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;

    /**
     * Number of files the select-all walk may visit, set when select-all is pressed.
     */
    public int nFileCntInDir;

    public int m_nCount = 0;
    /**
     * Number of preview pages, derived in onCreate from the page count and the product type.
     */
    public int previewPageCount = 0;

    /**
     * Set when the select-all walk shows a low-resolution question.
     */
    public boolean Dlg_flag = false;
    /**
     * ALL_Apply means the user ticked apply-to-all in the last question, and Allow means that
     * question was answered yes; together they let selAllFiles finish the walk without further
     * questions.
     */
    public boolean ALL_Apply = false;
    public boolean Allow = false;
    /**
     * Index into m_arrFileIndexs of the file the select-all walk is looking at.
     */
    public int no = 0;

    /**
     * Cleared while a DownloadThumbnail task runs, and grid taps are ignored meanwhile.
     */
    private boolean OnTouch = true;

    /**
     * Reads the calendar, sizes every frame, wires the views and starts the two-step load sequence
     * that fills the grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gallery);

        // Both extras are required: the calendar is dereferenced right away, and its page count,
        // product type and photo count drive every size computed below.
        mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");
        mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");

        m_nCount = mCurCalendar.m_nPageCnt;

        // Product types 21, 22, 23, 24, 27 and 33 show one preview page per pair of calendar
        // pages, so m_nCount 26 gives 13 preview pages. Every other type drops one page, so
        // m_nCount 14 gives 13. The same six-type test recurs in setChangeGallery, onNext and the
        // preview adapter, and all of them must agree on this mapping.
        int Pro_type =  mCurCalendar.m_nProductType;
        if(Pro_type == 21 || Pro_type == 22 ||
            Pro_type == 23 || Pro_type == 24 ||
            Pro_type == 27 || Pro_type == 33)
            previewPageCount = m_nCount / 2 ;
        else
            previewPageCount = m_nCount - 1;

        // IMG_COUNT caps selectedThumbIds; each selection path refuses or stops once the list
        // reaches it.
        IMG_COUNT = mCurCalendar.m_nPhotoCnt;

        // Appends one row per preview page to the inherited select_Image_status (every frame free)
        // and to MinWidHet (minimum pixels per frame). Both are appended to, so they must start
        // empty; their indexes are the PageNo/ImageNo stored on every SelThumb.
        for (int i = 0; i < previewPageCount; i++) {
            ArrayList<Boolean> selStList = new ArrayList<>();
            ArrayList<MinWidthHeightInfo> listMinWidHet = new ArrayList<>();

            int page_idx = i;

            // For the paired product types, preview page i reads template 2i-1 and page 0 keeps
            // template 0, so preview page 3 uses template 5. onNext maps calendar page 5 back with
            // (5+1)/2 = 3.
            if(Pro_type == 21 || Pro_type == 22 ||
                Pro_type == 23 || Pro_type == 24 ||
                Pro_type == 27 || Pro_type == 33) {
                if(i == 0)
                    page_idx = 0;
                else
                    page_idx = i * 2 - 1;
            }

            NewCalPageTemplate newCalPageTemplate = mPageListTemplate.get(page_idx);
            for(int j = 0; j < newCalPageTemplate.mListImageFrame.size(); j++) {
                selStList.add(false);

                int mPageType = newCalPageTemplate.mPageType;

                // Frames on ordinary pages are sized against a fixed orientation string, while the
                // cover (page type 1) uses the product's own size string.
                String pageOrientation;
                pageOrientation = "15x10";

                if(mPageType == 1) {
                    pageOrientation = GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType);
                }

                // The frame's minimum acceptable photo size in pixels, computed by GlobalFunction
                // from the preview page size, the frame size and the orientation. A selection
                // below these thresholds is treated as low resolution.
                int widthPX = GlobalFunction.getLimitWidthPX(150,
                    newCalPageTemplate.getPreviewPageWidth(),
                    newCalPageTemplate.getPreviewPageHeight(),
                    pageOrientation,
                    newCalPageTemplate.mListImageFrame.get(j).width,
                    newCalPageTemplate.mListImageFrame.get(j).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                int heightPX = GlobalFunction.getLimitHeightPX(150,
                    newCalPageTemplate.getPreviewPageWidth(),
                    newCalPageTemplate.getPreviewPageHeight(),
                    pageOrientation,
                    newCalPageTemplate.mListImageFrame.get(j).width,
                    newCalPageTemplate.mListImageFrame.get(j).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                MinWidthHeightInfo minWidthHeightInfo = new MinWidthHeightInfo();
                minWidthHeightInfo.MinWidth = widthPX;
                minWidthHeightInfo.MinHeight = heightPX;

                listMinWidHet.add(minWidthHeightInfo);
            }

            select_Image_status.add(selStList);
            MinWidHet.add(listMinWidHet);
        }

        txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout)findViewById(R.id.layoutNewLoading);

        layoutSNSBottom= (LinearLayout)findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
        mSelPhotoList = (LinearLayout)findViewById(R.id.selPhotoList);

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

        // Only the right-hand page title is used; setChangeGallery writes the current page's name
        // into it.
        txtPageTitle = (TextView)findViewById(R.id.txtRightPageTitle);
        findViewById(R.id.txtLeftPageTitle).setVisibility(View.GONE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);

        layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
        layoutBottom.setVisibility(View.GONE);
        layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.GONE);
        btnUpDownPreview = (RelativeLayout) findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        // These five product types get a taller preview strip of 215 dp.
        if (Pro_type == 25 ||
             Pro_type == 29 ||
             Pro_type == 30 ||
             Pro_type == 31 ||
             Pro_type == 34 ){
            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) layoutPreview.getLayoutParams();
            lparams.height = GlobalFunction.dip2px(this, 215);
            layoutPreview.setLayoutParams(lparams);
        }

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // Keeps m_nSelPage, the page title and the previous and next arrows in step with the page
        // the user flings to. The previous arrow hides on page 0 and the next arrow on page
        // previewPageCount-1.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                setChangeGallery(pos);

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if(pos == 0)
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                if(pos == previewPageCount-1)
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The grid adapter is created now over the still-empty data list, and the preview adapter
        // is attached, before any photos are listed.
        showGridView();
        setGalleryAdapter();

        // Initial state: the chooser, the source buttons and the select-all button are hidden, and
        // the loading overlay shows over the image area until mGetWidHandler finishes.
        layoutSNSBottom.setVisibility(View.GONE);

        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the load sequence: mLoadPhotoHandler checks every 50 ms until the inherited
        // counters mLoadCount and count match, then mGetWidHandler takes over.
        // mloadingImageHandler drives the loading indicator until its messages are removed.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);

       // Keeps a reference to the Instagram source's file vector; the catch covers a
       // PhotoImageContents.SNS with too few entries for that index.
       try {
           snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
       }catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * Sets up the grid once and afterwards only asks it to redraw. The adapter keeps the `data`
     * list itself, so makeImageData can clear and refill that list in place and a later call here
     * shows the new contents. The scroll listener is guarded separately, so repeated calls never
     * stack listeners.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

                @Override
                protected void addItemTypes() {
                    // Item type 1 is a date header and type 2 a photo cell; makeImageData creates
                    // entities with exactly these two types.
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }

                @Override
                protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {
                    int nConvertView = holder.getItemViewType();

                    if (nConvertView == 1) {
                        // The header's round check mark shows the all-selected flag that
                        // checkAllSelected maintains.
                        if (item.isAllSelect()) {
                            holder.setImageResource(R.id.imgAll ,R.drawable.circle_check_on_new_1);
                        } else {
                            holder.setImageResource(R.id.imgAll ,R.drawable.circle_check_off_new_1);
                        }
                        holder.setText(R.id.txt_header, item.getPinnedHeaderName());

                    } else if (nConvertView == 2) {
                        String imageUrl = "";
                        int nposition = item.getData();

                        // A SelThumb with the current source as Type and the photo's thumbnail id
                        // is the lookup key into selectedThumbIds; the cell shows its selected
                        // overlays when the key is found.
                        PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
                        selectedID.Type = m_nFromSNS;
                        // Phone photos load from their file path, and source photos from their
                        // small URL.
                        if (m_nFromSNS == 0) {
                            GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nposition);
                            imageUrl = "file://" + galleryFile.m_strFullPath;
                            selectedID.ThumbIds = galleryFile.m_lThumbnailId;
                        } else {
                            SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nposition);
                            imageUrl = snsImageFile.m_strSmallUrl;
                            selectedID.ThumbIds = snsImageFile.m_lThumbnailId;
                        }

                        int Idx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedID);
                        if (Idx >= 0) {
                            holder.setVisible(R.id.iv_close, true);
                            holder.setVisible(R.id.iv_fill, true);
                        } else {
                            holder.setVisible(R.id.iv_close, false);
                            holder.setVisible(R.id.iv_fill, false);
                        }

                        imageLoader.displayImage(imageUrl, (ImageView) holder.getView(R.id.iv_animal), options, null);
                    }
                }
            };

            // Three photo cells per row, scrolling vertically.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
            // Tap handling for the grid: a header row toggles the whole day through clickHeader,
            // and a photo cell either takes the next free frame or gives its frame back.
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    int nConvertView = mAdapter.getItemViewType(position);
                    if (nConvertView == 1) {
                        clickHeader(position);
                    } else if (nConvertView == 2) {
                        PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
                        int nposition = entity.getData();

                        // Taps are ignored while a DownloadThumbnail task runs, because that task
                        // clears OnTouch until it finishes.
                        if(!OnTouch)
                            return;

                        PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
                        selectedID.Type = m_nFromSNS;

                        GalleryContents.GalleryFile galleryFile = null;
                        SNSContents.SNSImageFile snsImageFile = null;
                        if (m_nFromSNS == 0) {
                            galleryFile = GalleryContents.galleryFiles.elementAt(nposition);
                            selectedID.ThumbIds = galleryFile.m_lThumbnailId;
                        } else {
                            snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nposition);
                            selectedID.ThumbIds = snsImageFile.m_lThumbnailId;
                        }

                        // A negative index means the photo is not selected yet, so this tap adds
                        // it; otherwise the else branch removes it.
                        int selIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedID);
                        if (selIdx < 0) {
                            // With IMG_COUNT photos already chosen, the tap only shows an alert
                            // asking for exactly that many photos.
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                return;
                            }

                            int m_nWidth;
                            int m_nHeight;
                            String fileExtension;
                            String filePath;
                            long fileSize;

                            // Phone photos with an unknown size are measured from the file on
                            // first use, and their photo date is read at the same time.
                            if(selectedID.Type == 0) {
                                if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                    galleryFile.setImageSizeFromFile();
                                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                }

                                m_nWidth = galleryFile.m_nWidth;
                                m_nHeight = galleryFile.m_nHeight;
                                fileExtension = galleryFile.m_strFileExtension;
                                filePath = galleryFile.m_strFullPath;
                                fileSize = galleryFile.m_lSize;
                            } else {
                                m_nWidth = snsImageFile.m_nWidth;
                                m_nHeight = snsImageFile.m_nHeight;
                                fileExtension = snsImageFile.m_strFileExtension;
                                // Source photos are checked with the size and extension the source
                                // reported. The small image is downloaded to the local source
                                // folder under the file's name plus _.jpg, and the dialog is given
                                // the original URL.
                                String localPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedID.Type] + snsImageFile.m_strName;
                                filePath = snsImageFile.m_strOriginalUrl;

                                //file download
                                new DownloadThumbnail(snsImageFile.m_strSmallUrl, localPath + "_.jpg").execute();

                                // The real file size is unknown here, so it is set to exactly 30
                                // MB, which still passes the at-most-30-MB test below.
                                fileSize = 30 * 1024 * 1024;
                            }

                            // A negative width or height forces the extension to UNKNOWN, so the
                            // format test fails and the photo is reported under the
                            // unsupported-format reason.
                            if (m_nWidth < 0 || m_nHeight < 0) {
                                fileExtension = "UNKNOWN";
                            }

                            boolean ok = false;
                            int pageNo = 0;
                            int imageNo = 0;

                            // Finds the first free frame, page by page and frame by frame. With
                            // page 0 full and page 1 as [true, false], it yields page 1, frame 1.
                            // If no frame is free, pageNo and imageNo keep their starting value of
                            // 0.
                            for (int i=0; i<select_Image_status.size(); i++) {
                                for (int j=0; j<select_Image_status.get(i).size(); j++) {
                                    if (select_Image_status.get(i).get(j) == false) {
                                        pageNo = i;
                                        imageNo = j;
                                        ok = true;
                                        break;
                                    }
                                }
                                if (ok)
                                    break;
                            }

                            // The minimum size for that frame, from the table built in onCreate.
                            int min_width = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                            int min_height = MinWidHet.get(pageNo).get(imageNo).MinHeight;

                            // Copies the slot into effectively final locals so the dismiss
                            // listener below can use them.
                            int finalPageNo = pageNo;
                            int finalImageNo = imageNo;

                            // The dialog shows only this one photo (selectOneMode) with a reason
                            // tag, and its dismiss listener is attached whatever the reason.
                            PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(CalendarSelectImageActivity.this);
                            {
                                if (selectedID.Type == 0) {
                                    photoCheckDlg.mFromSNS = false;
                                } else {
                                    photoCheckDlg.mFromSNS = true;
                                }

                                final GalleryContents.GalleryFile finalGalleryFile = galleryFile;
                                final SNSContents.SNSImageFile finalImage_File = snsImageFile;

                                photoCheckDlg.recommand_width = min_width;
                                photoCheckDlg.recommand_height = min_height;
                                photoCheckDlg.photo_width = m_nWidth;
                                photoCheckDlg.photo_height = m_nHeight;

                                // mIsDirty on dismissal means the user chose to use the photo
                                // anyway, so it is added to the frame found above and marked
                                // IsLow.
                                photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                        if (dlg.mIsDirty) {
                                            if (selectedID.Type == 0)
                                                finalGalleryFile.m_bSelected = true;
                                            else
                                                finalImage_File.m_bSelected = true;

                                            selectedID.PageNo = finalPageNo;
                                            selectedID.ImageNo = finalImageNo;
                                            selectedID.IsLow = true;

                                            PhotoImageContents.selectedThumbIds.add(selectedID);
                                            select_Image_status.get(finalPageNo).set(finalImageNo, true);

                                            // If the page still has a free frame the preview stays
                                            // on it; otherwise it moves on one page. Filling the
                                            // last frame of page 2 makes m_nSelPage 3.
                                            boolean isNext = false;

                                            for (int j=0; j<select_Image_status.get(finalPageNo).size(); j++) {
                                                if (select_Image_status.get(finalPageNo).get(j) == false) {
                                                    isNext = true;
                                                    break;
                                                }
                                            }

                                            if(isNext)
                                                m_nSelPage = finalPageNo;
                                            else
                                                m_nSelPage = finalPageNo + 1;

                                            // Refreshes the tapped photo's date header so its
                                            // check mark follows the new selection.
                                            checkAllSelected(data.get(position).headerIndex);
                                            showGridView();

                                            // With the preview open, the pager jumps to m_nSelPage
                                            // and redraws; with the strip open, the strip and the
                                            // counter are refreshed instead.
                                            if(UpDownStatus) {
                                                setChangeGallery(m_nSelPage);
                                                setGalleryAdapter();
                                            } else
                                                showSelInfo();
                                        }
                                    }
                                });

                                // Checks run in a fixed order, and the first failure picks the
                                // reason tag. An extension outside jpg, jpeg, png, heic and heif
                                // gives PNG, a side over 13000 pixels gives HIGH, a file over 30
                                // MB gives SIZE, and a side below the frame minimum gives LOW. A
                                // 4000 by 3000 jpg of 5 MB against a 1200 by 900 minimum is added
                                // at once; the same photo at 800 by 600 opens the dialog tagged
                                // LOW.
                                if (fileExtension.toLowerCase().equals("jpg")
                                    || fileExtension.toLowerCase().equals("jpeg")
                                    || fileExtension.toLowerCase().equals("png")
                                    || fileExtension.toLowerCase().equals("heic")
                                    || fileExtension.toLowerCase().equals("heif")) {
                                    if (m_nWidth <= 13000 && m_nHeight <= 13000) {
                                        if (fileSize <= 30 * 1024 * 1024) {
                                            if (m_nWidth >= min_width && m_nHeight >= min_height) {

                                                // Passing photos are added straight away with IsLow
                                                // false, using the same bookkeeping as the dialog
                                                // path.
                                                if (selectedID.Type == 0)
                                                    galleryFile.m_bSelected = true;
                                                else
                                                    snsImageFile.m_bSelected = true;

                                                selectedID.PageNo = pageNo;
                                                selectedID.ImageNo = imageNo;
                                                selectedID.IsLow = false;

                                                PhotoImageContents.selectedThumbIds.add(selectedID);
                                                select_Image_status.get(pageNo).set(imageNo, true);

                                                boolean isNext = false;

                                                for (int j=0; j<select_Image_status.get(pageNo).size(); j++) {
                                                    if (select_Image_status.get(pageNo).get(j) == false) {
                                                        isNext = true;
                                                        break;
                                                    }
                                                }

                                                if(isNext)
                                                    m_nSelPage = pageNo;
                                                else
                                                    m_nSelPage = pageNo + 1;

                                                checkAllSelected(data.get(position).headerIndex);
                                                showGridView();

                                                if(UpDownStatus) {
                                                    setChangeGallery(m_nSelPage);
                                                    setGalleryAdapter();
                                                } else
                                                    showSelInfo();
                                            } else {
                                                photoCheckDlg.mSelThumsArray.add(filePath);
                                                photoCheckDlg.mSelReasons.add("LOW");
                                                photoCheckDlg.selectOneMode = true;
                                                photoCheckDlg.show();
                                            }
                                        } else {
                                            photoCheckDlg.mSelThumsArray.add(filePath);
                                            photoCheckDlg.mSelReasons.add("SIZE");
                                            photoCheckDlg.selectOneMode = true;
                                            photoCheckDlg.show();
                                        }
                                    } else {
                                        photoCheckDlg.mSelThumsArray.add(filePath);
                                        photoCheckDlg.mSelReasons.add("HIGH");
                                        photoCheckDlg.selectOneMode = true;
                                        photoCheckDlg.show();
                                    }
                                } else {
                                    photoCheckDlg.mSelThumsArray.add(filePath);
                                    photoCheckDlg.mSelReasons.add("PNG");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                }
                            }
                        } else {
                            // Removal: clears the file's selected flag, drops the SelThumb and
                            // frees its frame, and the preview then jumps to the page that lost a
                            // photo.
                            PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(selIdx);

                            if(selThumb.Type == 0) {
                                galleryFile.m_bSelected = false;
                            } else {
                                snsImageFile.m_bSelected = false;
                            }

                            PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
                            select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);

                            checkAllSelected(data.get(position).headerIndex);
                            showGridView();

                            if(UpDownStatus) {
                                setChangeGallery(selThumb.PageNo);
                                setGalleryAdapter();
                            } else
                                showSelInfo();

                        }
                    }
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);

                    int nConvertView = mAdapter.getItemViewType(position);
                    if (nConvertView == 2) {
                        // A pinned-header click sets isHeaderClicked, and the next long press on a
                        // photo only clears that flag and opens nothing.
                        if (isHeaderClicked) {
                            isHeaderClicked = false;
                            return;
                        }

                        PinnedHeaderEntity<Integer> entity = mAdapter.getData().get(position);
                        int nposition = entity.getData();

                        GalleryContents.GalleryFile galleryFile = null;
                        PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
                        if (m_nFromSNS == 0) {
                            galleryFile = GalleryContents.galleryFiles.elementAt(nposition);
                            selectedID.ThumbIds = galleryFile.m_lThumbnailId;

                            if (selectedID.Type == 0
                                    && (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)) {
                                galleryFile.setImageSizeFromFile();
                                galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                            }
                        }

                        Intent intent = new Intent(CalendarSelectImageActivity.this, ImageZoomViewerActivity.class);
                        intent.putExtra("FromSNS", m_nFromSNS);
                        intent.putExtra("IMG_COUNT", IMG_COUNT);
                        intent.putExtra("ImageList", m_arrFileIndexs);
                        intent.putExtra("SelectStatus", select_Image_status);
                        intent.putExtra("MinWidHet", MinWidHet);
                        intent.putExtra("Sel", nposition);

                        startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);

                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }

            });

            // Clicks on the header pinned at the top of the grid act like tapping that header row.
            OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int headerViewId, int position) {
                    isHeaderClicked = true;
                    clickHeader(position);
                }

                @Override
                public void onHeaderLongClick(View view, int headerViewId, int position) {
                }
            };

            // Pins rows of item type 1, the date headers, to the top while the grid scrolls,
            // without dividers.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                .setDividerId(R.drawable.divider)
                .enableDivider(false)
                .setHeaderClickListener(headerClickListener)
                .create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Added only once, because showGridView runs after nearly every change.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll any further down.
                if(!recyclerView.canScrollVertically(1)) {
                    // reached the bottom of the Instagram list: load more
                    if(m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
                        SharedPreferences pref = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                        m_InstagramSession = pref.getString("account_instagram_session", "");

                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }
        });
        }
    }


    /**
     * Upper bound on photoList for the Instagram task. It starts at 96, and
     * readMoreInstagramImages raises it to the listed count plus 100.
     */
    int limitCnt = 96;
    /**
     * True from a task's onPreExecute until its successful onPostExecute; readMoreInstagramImages
     * starts no task while it is set.
     */
    Boolean loadingFlag = false;
    /**
     * Collects Instagram image entries in the background and publishes them on the UI thread.
     * doInBackground appends to the activity's six parallel lists, so entries gathered by earlier
     * runs stay and later runs continue after them. onPostExecute rebuilds the Instagram file list
     * from all of them and redraws the grid.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        /**
         * Cleared when a request or a parse fails; onPostExecute then shows a login-problem toast
         * and closes the activity.
         */
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;
        @Override
        protected void onPreExecute() {
            loadingFlag = true;
            try {
                // Any failure to show the wait dialog is ignored, which can leave m_dlgWait null;
                // onPostExecute checks for that.
                m_dlgWait = new LoadingDialog(CalendarSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Long doInBackground(URL... params) {
            long totalSize = 0;
            int mediaCount = 0;
            try {
                List<NameValuePair> mParams = new ArrayList<NameValuePair>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                // The profile request is needed only for media_count, which bounds the paging
                // loop. If the response is empty or lacks the field, mediaCount stays 0 and the
                // loop below makes a single pass.
                mParams.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                String response = request.createRequest("GET", "/me", mParams);

                if (!response.equals("")) {
                    JSONObject rootObject = (JSONObject) new JSONTokener(response).nextValue();
                    String id = "";
                    if (rootObject.has("id"))
                        id = rootObject.getString("id");
                    if (rootObject.has("media_count")) {
                        mediaCount = rootObject.getInt("media_count");
                    }
                }

                mParams.clear();
                // Media pages of up to 100 entries, including the children of carousel albums.
                mParams.add(new BasicNameValuePair("limit", String.valueOf(100)));
                mParams.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                response = new InstagramRequest(m_InstagramSession).createRequest("GET", "/me/media", mParams);
                response = response.replace("\n", "").replace("\r", "");

                Boolean paging = false;
                // Each pass parses the page held in response, fetches the next page first if the
                // paging object has a next link, then reads the entries of the current page.
                // Passes continue while photoList is below both limitCnt and mediaCount and a next
                // page was fetched. With limitCnt 96, media_count 250 and 100 images per page, the
                // first page adds 96 entries and the loop ends.
                do {
                    String data = "";
                    if (!response.equals("")) {
                        data = response.replace("\n", "").replace("\r", "");

                        JSONObject rootObject = null;
                        try {
                            rootObject = (JSONObject) new JSONTokener(data).nextValue();
                        } catch (Exception e) {
                            // A page that does not parse leaves rootObject null, which skips
                            // paging and item reading and marks the run as failed.
                            instagramStatus = false;
                        }

                        JSONArray array = null;
                        JSONObject paging_Obj = null;
                        if (rootObject != null) {
                            paging_Obj = rootObject.getJSONObject("paging");
                        }

                        String myUrl = "";
                        if (paging_Obj != null && paging_Obj.has("next")) {
                            paging = true;
                            myUrl = paging_Obj.getString("next");
                            // The next page is requested here, before this page's entries are
                            // read, so response already holds it for the next pass.
                            response = Utils.getHttp(CalendarSelectImageActivity.this, myUrl);
                        } else
                            paging = false;

                        int length = 0;
                        if (rootObject != null) {
                            array = rootObject.getJSONArray("data");
                            length = array.length();
                        }

                        // A whole page is skipped once the cap is reached, and the inner check
                        // stops part-way through a page.
                        if (photoList.size() < limitCnt && array != null) {
                            for (int i = 0; i < length; i++) {
                                if (photoList.size() >= limitCnt)
                                    break;

                                String id = array.getJSONObject(i).getString("id");
                                // An id already collected by an earlier run is skipped, and the
                                // rest of this page is still read. A repeated media URL below has
                                // the same effect.
                                if (idList.contains(id))
                                    continue;

                                JSONObject image = array.getJSONObject(i);
                                // Each accepted image adds one value to all six lists (URL, width,
                                // height, thumbnail URL, date, id), so the same index describes
                                // one image; onPostExecute reads them by index.
                                if (image.getString("media_type").equals("IMAGE")) {
                                    String imageURL = image.getString("media_url");
                                    if (photoList.contains(imageURL))
                                        continue;
                                    photoList.add(imageURL);

                                    // Each image's header is read just to learn its width and
                                    // height. This runs on the task's background thread.
                                    int[] imageSize = readImageSize(imageURL);
                                    int imageWidth = imageSize[0];
                                    widthList.add(imageWidth);

                                    int imageHeight = imageSize[1];
                                    heightList.add(imageHeight);

                                    String imageThumbURL = imageURL;
                                    photothumb_List.add(imageThumbURL);

                                    String time = image.getString("timestamp");
                                    // The ISO timestamp with a numeric zone offset is reformatted
                                    // as year.month.day for display.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                    Date unformatteddate = format.parse(time);
                                    String formatteddate = new SimpleDateFormat("yyyy.MM.dd").format(unformatteddate);
                                    photoDateList.add(formatteddate);

                                    id = image.getString("id");
                                    idList.add(id);
                                } else if (image.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                    String time = image.getString("timestamp");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                    Date unformatteddate = format.parse(time);
                                    String formatteddate = new SimpleDateFormat("yyyy.MM.dd").format(unformatteddate);
                                    String album_id = image.getString("id");
                                    JSONArray album = null;
                                    if (image.has("children")) {
                                        JSONObject children = image.getJSONObject("children");
                                        album = children.getJSONArray("data");
                                        for (int j = 0; j < album.length(); j++) {
                                            if (photoList.size() >= limitCnt)
                                                break;

                                            JSONObject imageChild = album.getJSONObject(j);
                                            imageChild.getString("id");
                                            if (imageChild.getString("media_type").equals("IMAGE")) {
                                                String imageURL = imageChild.getString("media_url");
                                                if (photoList.contains(imageURL))
                                                    continue;

                                                photoList.add(imageURL);
                                                int[] imageSize = readImageSize(imageURL);
                                                int imageWidth = imageSize[0];
                                                widthList.add(imageWidth);

                                                int imageHeight = imageSize[1];
                                                heightList.add(imageHeight);

                                                String imageThumbURL = imageURL;
                                                photothumb_List.add(imageThumbURL);
                                                photoDateList.add(formatteddate);
                                                idList.add(album_id + "_" + j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        paging = false;
                    }
                } while (photoList.size() < limitCnt && (photoList.size() < mediaCount && paging));
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }

            return totalSize;
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();

                if(!instagramStatus) {
                    Toast.makeText(CalendarSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    CalendarSelectImageActivity.this.finish();
                    return;
                }

                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                    // The Instagram SNSFiles vector is cleared and rebuilt from every collected
                    // entry, so each file's thumbnail id equals its position in the vector.
                    // SelThumb.ThumbIds is looked up as that position elsewhere in this class.
                    PhotoImageContents.SNS.elementAt(4).SNSFiles.clear();
                    // A non-zero Image_count makes the Instagram button open the grid directly
                    // instead of the login screen.
                    PhotoImageContents.SNS.elementAt(4).Image_count = photoList.size();
                    for (int intCount = 0; intCount < photoList.size(); intCount++) {
                        Log.d("Instagram", "URL:" + photoList.get(intCount));

                        SNSContents.SNSImageFile snsImageFile = new SNSContents.SNSImageFile();
                        snsImageFile.m_lThumbnailId = intCount;
                        snsImageFile.m_sId = idList.get(intCount);
                        snsImageFile.m_strOriginalUrl = photoList.get(intCount);
                        snsImageFile.m_strMediumUrl = photothumb_List.get(intCount);
                        snsImageFile.m_strSmallUrl = photothumb_List.get(intCount);
                        // The local file name is the URL without its query and its first seven
                        // characters, with slashes turned into underscores. An https address with
                        // host h and path /a/b.jpg gives _h_a_b.jpg.
                        snsImageFile.m_strName = snsImageFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] url_array = snsImageFile.m_strOriginalUrl.split("\\?");
                        // The extension is the text after the last dot of the URL path, before any
                        // query.
                        snsImageFile.m_strFileExtension = url_array[0].substring(url_array[0].lastIndexOf(".") + 1);
                        snsImageFile.m_nWidth = widthList.get(intCount);
                        snsImageFile.m_nHeight = heightList.get(intCount);
                        snsImageFile.m_strTakenDate = photoDateList.get(intCount);
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(snsImageFile);
                    }

                    // The grid lists every file of the current source in vector order, and
                    // makeImageData then redraws it.
                    m_arrFileIndexs.clear();
                    int nFileCount = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nFileCount; i++) {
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

    /**
     * Raises the cap to the listed count plus 100, so 96 listed gives 196, and starts a task
     * unless one is running. The cap is raised even when no task starts.
     */
    private void readMoreInstagramImages(int size) {
        limitCnt = size + 100;
        if(!loadingFlag)
            new InstagramDownloadTask().execute();
    }

    /**
     * Rebuilds `data` from m_arrFileIndexs. Phone photos are sorted by creation date and grouped
     * under one header per distinct date, while source photos are listed without headers in vector
     * order. Afterwards the grid redraws, and either the preview or the selection strip is
     * refreshed according to UpDownStatus.
     */
    private void makeImageData(int sorttype) {
        data.clear();

        if (m_nFromSNS == 0) {
            if (sorttype == 0) {
                // Sort type 0 puts newer photos first by comparing the second index against the
                // first, and type 1 is the reverse. m_arrFileIndexs is reordered in place, which
                // also changes the order the select-all walk visits files.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate);

                    }
                });
            } else if (sorttype == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate);
                    }
                });
            }

            // A new header starts whenever a file's date string differs from the previous file's,
            // so equal dates form a single group only because the list was sorted by date first.
            PinnedHeaderEntity header = null;
            String preCreateDate = "-1";

            String createdDate = "";
            int preYear = 0;
            int headerIdx = -1;
            for(int k = 0; k < m_arrFileIndexs.size(); k++) {
                GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(k));
                String createDate = galleryFile.m_strCreateDate;
                if (!preCreateDate.equals(createDate)) {
                    // An empty date or the epoch date gets the no-date label.
                    if (createDate.equals("") || createDate.equals("1970.1.1")) {
                        createdDate = "촬영일 없음";
                    } else {
                        // Preset to the no-date label, so a date that does not split into three
                        // parts keeps it.
                        createdDate = "촬영일 없음";

                        // Accepts dates separated by dots or, failing that, by dashes.
                        String[] temps = createDate.split("\\.");
                        if(temps.length < 3)
                            temps = createDate.split("-");

                        if(temps.length  >= 3) {
                            int createdDate_year = Integer.valueOf(temps[0]);
                            int createdDate_month = Integer.valueOf(temps[1]);
                            int createdDate_day = Integer.valueOf(temps[2]);
                            String createdDate_weekday = GlobalFunction.DayofDate(createdDate_year, createdDate_month, createdDate_day) + "요일";

                            // The year is shown only on the first header of each year; later
                            // headers with the same year show month, day and weekday. Because
                            // preYear starts at 0, the first header always shows its year.
                            if (preYear == createdDate_year) {
                                createdDate = String.format("%d월 %d일 %s", createdDate_month, createdDate_day, createdDate_weekday);
                            } else {
                                createdDate = String.format("%d년 %d월 %d일 %s", createdDate_year, createdDate_month, createdDate_day, createdDate_weekday);
                                preYear = createdDate_year;
                            }
                        }
                    }

                    // Today's and yesterday's dates use the short labels instead, compared on the
                    // raw date string.
                    if (createDate.equals(GlobalFunction.getTodayStr())) {
                        createdDate = "오늘";
                    } else if (createDate.equals(GlobalFunction.getYesterdayStr())) {
                        createdDate = "어제";
                    }

                    // The previous header's item list is complete at this point, so its
                    // all-selected flag is set now; the last header is handled after the loop.
                    if(headerIdx != -1) {
                        checkAllSelected(headerIdx);
                    }

                    header = new PinnedHeaderEntity(0, 1, createdDate);

                    data.add(header);
                    // headerIdx is the header's position in data. It is stored on each following
                    // item so that taps can refresh that header.
                    headerIdx = data.size() - 1;

                    preCreateDate = createDate;
                }

                data.add(new PinnedHeaderEntity(m_arrFileIndexs.get(k), 2, createdDate, headerIdx));
                // m_nGridPosition records the photo's row in data; the strip's remove listener
                // uses it to find the photo's header.
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(k)).m_nGridPosition = data.size() - 1;
                if(createdDate != null)
                    header.dataList.add(data.size() - 1);
            }
            if(headerIdx != -1) {
                checkAllSelected(headerIdx);
            }
        }else{
            // Source photos get no headers, only photo rows.
            for(int k = 0; k < m_arrFileIndexs.size(); k++) {
                data.add(new PinnedHeaderEntity(m_arrFileIndexs.get(k), 2, ""));
            }
        }

        showGridView();

        // Shows the page preview with an up arrow, or the selection strip with a down arrow,
        // matching the toggle in onClick.
        if(UpDownStatus)
        {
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
     * Fills the folder chooser. Row 0 stands for all phone photos with the total count, and each
     * later row for one folder with its count and main thumbnail. A row's tag is its folder id, or
     * -1 for all photos; clicking a row or its thumbnail lists that folder's photos as the phone
     * source.
     */
    private void GalleryList() {
        layoutList.removeAllViews();

        int nCount = GalleryContents.galleryDirs.size();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < nCount + 1; i++) {
            View itemView = inflater.inflate(R.layout.selgallery_item, null);
            int Id = -1;
            if (i == 0) {
                ((TextView) itemView.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) itemView.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");
                // Row 0 borrows the first folder's main thumbnail, when there is a folder.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir galleryDir = GalleryContents.galleryDirs.elementAt(0);
                    String thumbPath = "";
                    // Thumbnail lookup failures are ignored and out-of-memory errors are only
                    // logged, leaving the row without a picture.
                    try {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(galleryDir.m_lMainThumbnailId);
                        thumbPath = "file://" + galleryFile.m_strFullPath;

                        final ImageView imgGalleryPhoto = (ImageView)itemView.findViewById(R.id.imgGalleryPhoto);
                        imageLoader.displayImage(thumbPath, imgGalleryPhoto, options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError er) {
                        er.printStackTrace();
                    }
                }

                Id = -1;
            } else {
                GalleryContents.GalleryDir galleryDir = GalleryContents.galleryDirs.elementAt(i - 1);
                Id = galleryDir.m_nId;
                ((TextView) itemView.findViewById(R.id.txtGalleryName)).setText(galleryDir.m_strName);
                ((TextView) itemView.findViewById(R.id.txtTotalCount)).setText(galleryDir.m_nFileCnt + "장");
                String thumbPath = "";
                try {
                    GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(galleryDir.m_lMainThumbnailId);
                    thumbPath = "file://" + galleryFile.m_strFullPath;

                    final ImageView imgGalleryPhoto = (ImageView)itemView.findViewById(R.id.imgGalleryPhoto);
                    imageLoader.displayImage(thumbPath, imgGalleryPhoto, options, null);
                } catch (Exception e) {
                } catch (OutOfMemoryError er) {
                    er.printStackTrace();
                }
            }
            itemView.setTag(Id);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative id selects all phone photos.
                    m_nSelectedDirId = (int)v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // An id that matches no folder returns early, after the chooser has already
                    // been hidden, leaving the grid unchanged.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null) return;

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    // Collects indexes into galleryFiles: all of them for -1, otherwise the files
                    // whose folder id matches.
                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();
                    for (int i =0; i<nFileCnt; i++) {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (galleryFile.m_nDirId == m_nSelectedDirId) {
                                m_arrFileIndexs.add(i);
                            }
                        }
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    // Scrolls back to the top before the grid data is replaced, and sorts with the
                    // current sort type.
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            final int finalId = Id;
            itemView.findViewById(R.id.imgGalleryPhoto).setTag(finalId);
            // The thumbnail has its own click handler that does the same as the row, reading the
            // same folder id from its own tag.
            itemView.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (int)v.getTag();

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

                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();
                    for (int i =0; i<nFileCnt; i++) {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (galleryFile.m_nDirId == m_nSelectedDirId) {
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

            // Auto-selects a row as the list is built: row 0 on the very first build or whenever
            // all photos was the last choice, and otherwise the folder row whose id equals
            // m_nSelectedDirId. This is what fills the grid after startup and after onResume
            // reloads the gallery.
            if((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if(Id == m_nSelectedDirId){
                    itemView.callOnClick();
                }
            } else {
                itemView.callOnClick();
                isFirst = false;
            }

            // The last row hides its separator.
            if (i == nCount)
                itemView.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);

            layoutList.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Moves the preview to page pos, records it in m_nSelPage and sets the title. For the paired
     * product types page 0 is the cover, and page p is month (start + p - 1) mod 12 with 0 read as
     * 12. With start month 11, page 2 is month 12 and page 3 is month 1.
     */
    private void setChangeGallery(int pos) {
        if(mCurCalendar.m_nProductType == 21 ||
                mCurCalendar.m_nProductType == 22 ||
                mCurCalendar.m_nProductType == 23 ||
                mCurCalendar.m_nProductType == 24 ||
                mCurCalendar.m_nProductType == 27 ||
                mCurCalendar.m_nProductType == 33) {
            if (mGallery != null) {
                m_nSelPage = pos;
                mGallery.setSelection(pos);

                if(pos == 0) {
                    txtPageTitle.setText("표지");
                } else {
                    int month = (mCurCalendar.m_nStartMonth + pos - 1) % 12;
                    if (month == 0) month = 12;

                    txtPageTitle.setText(month + "월");
                }
            }
        } else {
            if(mGallery != null) {
                m_nSelPage = pos;
                mGallery.setSelection(pos);
                if (pos == 0) {
                    txtPageTitle.setText("커버");
                } else {
                    // For other types the title depends on the edit mode from GlobalFunction: a
                    // mode containing S gives one month per page, and otherwise pages alternate
                    // between the front and back of each month.
                    String viewMode = GlobalFunction.getCalendarEditPage(this, mCurCalendar.m_nProductType);
                    if (viewMode.contains("S")) {
                        int month = 0;
                        if(pos == m_nCount - 1)
                            month = (mCurCalendar.m_nStartMonth + pos - 1 - 1) % 12;
                        else
                            month = (mCurCalendar.m_nStartMonth + pos - 1) % 12;

                        if (month == 0) month = 12;

                        txtPageTitle.setText(month + "월");
                    } else {
                        boolean isOddPage = true;
                        int month = 0;

                        // Odd pages are fronts and even pages backs of the same month. With start
                        // month 1, page 1 is month 1 front, page 2 month 1 back and page 3 month 2
                        // front.
                        if (pos % 2 == 1) {
                            month = (mCurCalendar.m_nStartMonth + ((pos + 1) / 2) - 1) % 12;
                        } else {
                            month = (mCurCalendar.m_nStartMonth + ((pos) / 2) - 1) % 12;
                            isOddPage = false;
                        }

                        if (month == 0) month = 12;

                        if (isOddPage) {
                            txtPageTitle.setText(month + "월 앞면");
                        } else {
                            txtPageTitle.setText(month + "월 뒷면");
                        }
                    }
                }
            }
        }
    }

    /**
     * The preview adapter is created once; later calls make the gallery redraw every page preview
     * from the current selections.
     */
    private void setGalleryAdapter() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new CalendarPreviewPageAdapter(this, mCurCalendar);
            mGallery.setAdapter(mPagerAdapter);
        } else
            mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Single dispatcher for every button on the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The phone button and the title share one toggle. With the chooser open, it closes by
            // reopening the current source: the folder list is rebuilt for phone photos, and the
            // source's button is clicked again for the others. With the chooser closed, it opens
            // it and hides the preview and the grid.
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
            // Sort choice dialog; the chosen index becomes m_nSortType and the grid is rebuilt.
            // Only the phone grid shows this control, since each source branch hides it.
            case R.id.txtSortType: {
                AlertDialog.Builder dlgSort = new AlertDialog.Builder(CalendarSelectImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                dlgSort.setTitle("정렬방식선택");
                dlgSort.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        m_nSortType = index;
                        makeImageData(m_nSortType);
                    }
                });
                AlertDialog alert = dlgSort.create();
                alert.show();
            } break;
            case R.id.btnSNSKakao:
                isFolder = false;
                // An Image_count of 0 means the source has not been loaded, so its login screen
                // opens and onActivityResult shows the photos on success; otherwise the source's
                // photos are listed at once. The Google, Facebook and Instagram cases below follow
                // the same pattern.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent intent = new Intent(this, KakaoLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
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
                    Intent intent = new Intent(this, GoogleSignInActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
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
            case R.id.btnSNSFacebook:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    Intent intent = new Intent(this, FacebookLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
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
                    Intent intent = new Intent(this, InstagramLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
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
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // With fewer than IMG_COUNT photos the user must confirm before moving on; the
                // confirm dialog's mIsDirty is the yes answer.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    Confirm2Dlg confirmDlg = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예", "아니오");
                    confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                            if (dlg.mIsDirty)
                                onNext();
                        }
                    });
                    confirmDlg.show();
                } else {
                    onNext();
                }
                break;
            case R.id.btnUpDownPreview: {
                // Switches between the page preview and the selection strip; UpDownStatus records
                // which one is showing and decides how later changes are refreshed.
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
            } break;
            // Select-all for the current list. Unselected photos that fail the format, dimension
            // or size rules are gathered into one dialog, and the walk in onSelect then starts
            // from the first file and handles resolution and frame placement.
            case R.id.btnAllSelect: {
                // Nothing happens once IMG_COUNT photos are chosen.
                if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                    break;

                // The walk length comes from the source's Image_count, the folder's file count, or
                // the total phone count, in that order.
                if (m_nFromSNS != 0) {
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                } else if (m_nSelectedDirId >= 0) {
                    nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                } else {
                    nFileCntInDir = GalleryContents.galleryFiles.size();
                }

                PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(CalendarSelectImageActivity.this);
                for (int m = 0; m < nFileCntInDir; m++) {
                    PhotoImageContents.SelThumb selectable_ImageID = new PhotoImageContents.SelThumb();

                    int m_nWidth;
                    int m_nHeight;
                    String fileExtension;
                    String filePath;
                    long fileSize;

                    if (m_nFromSNS == 0) {
                        // Phone files are reached through m_arrFileIndexs, so the sorted grid
                        // order is used, while source files are read by plain position.
                        final GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(m));
                        selectable_ImageID.ThumbIds = galleryFile.m_lThumbnailId;
                        selectable_ImageID.Type = 0;

                        m_nWidth = galleryFile.m_nWidth;
                        m_nHeight = galleryFile.m_nHeight;
                        fileExtension = galleryFile.m_strFileExtension;
                        filePath = galleryFile.m_strFullPath;
                        fileSize = galleryFile.m_lSize;
                    } else {
                        final SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(m);
                        selectable_ImageID.ThumbIds = snsImageFile.m_lThumbnailId;
                        selectable_ImageID.Type = m_nFromSNS;

                        m_nWidth = snsImageFile.m_nWidth;
                        m_nHeight = snsImageFile.m_nHeight;
                        fileExtension = snsImageFile.m_strFileExtension;
                        // For source photos the path is the local copy, and the download of its
                        // small image starts right away.
                        filePath = GlobalConst.PHOTO_FROM_SNS_DIR[selectable_ImageID.Type] + snsImageFile.m_strName;

                        //file download
                        new DownloadThumbnail(snsImageFile.m_strSmallUrl, filePath + "_.jpg").execute();

                        fileSize = 30 * 1024 * 1024;
                    }

                    if (selectable_ImageID.Type == 0) {
                        photoCheckDlg.mFromSNS = false;
                    } else {
                        photoCheckDlg.mFromSNS = true;
                    }

                    if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectable_ImageID)){
                        if (fileExtension.toLowerCase().equals("jpg")
                                || fileExtension.toLowerCase().equals("jpeg")
                                || fileExtension.toLowerCase().equals("png")
                                || fileExtension.toLowerCase().equals("heic")
                                || fileExtension.toLowerCase().equals("heif")) {
                            if (m_nWidth <= 13000 && m_nHeight <= 13000) {
                                // Low resolution is not checked here; onSelect decides those
                                // photos one at a time.
                                if (fileSize > 30 * 1024 * 1024) {
                                    photoCheckDlg.mSelThumsArray.add(filePath);
                                    photoCheckDlg.mSelReasons.add("SIZE");
                                }
                            } else {
                                photoCheckDlg.mSelThumsArray.add(filePath);
                                photoCheckDlg.mSelReasons.add("HIGH");
                            }
                        } else {
                            photoCheckDlg.mSelThumsArray.add(filePath);
                            photoCheckDlg.mSelReasons.add("PNG");
                        }
                    }
                }

                if (photoCheckDlg.mSelThumsArray.size() > 0) {
                    photoCheckDlg.show();
                }

                // The walk starts even when the reason dialog is open.
                onSelect(0);
            } break;
            case R.id.btnAllRemoveSelected: {
                // Clears the selected flag of each chosen file before the list itself is emptied.
                for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
                    PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
                    if(selThumb.Type == 0) {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        galleryFile.m_bSelected = false;
                    } else {
                        SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                        snsImageFile.m_bSelected = false;
                    }
                }

                // Every frame of every page becomes free again.
                for (int i=0; i<select_Image_status.size(); i++) {
                    for (int j=0; j<select_Image_status.get(i).size(); j++) {
                        select_Image_status.get(i).set(j, false);
                    }
                }

                // All header check marks are cleared, and any remembered apply-to-all answer is
                // dropped.
                for (int i=0; i<data.size(); i++) {
                    if(data.get(i).isAllSelect())
                        data.get(i).setAllSelect(false);
                }

                ALL_Apply = false;
                Allow = false;

                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
            } break;
            // The page arrows keep m_nSelPage between 0 and previewPageCount-1.
            case R.id.btnGoPrevPage: {
                if(m_nSelPage > 0) {
                    m_nSelPage = m_nSelPage - 1;
                    setChangeGallery(m_nSelPage);
                }
            } break;
            case R.id.btnGoNextPage: {
                if(m_nSelPage < previewPageCount - 1) {
                    m_nSelPage = m_nSelPage + 1;
                    setChangeGallery(m_nSelPage);
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Refreshes the selection strip. The counter reads the chosen count over IMG_COUNT, the strip
     * adapter is created once with a remove listener, and the strip is scrolled towards its end.
     * It returns early when the counter view is absent.
     */
    private void showSelInfo() {
        final HorizontalListView listview = (HorizontalListView)findViewById(R.id.selPhotoListView);

        if(findViewById(R.id.txtSelInfo) == null
                || PhotoImageContents.selectedThumbIds == null)
            return;


        ((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

        if(mSelectedPhotoAdapter == null) {
            View.OnClickListener removeSelectedPhotoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each thumbnail's tag is its SelThumb. Removing it frees its slot, and for
                    // phone photos it recomputes the header through the photo's m_nGridPosition,
                    // while the grid still shows that photo there.
                    PhotoImageContents.SelThumb selthumb = (PhotoImageContents.SelThumb)v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selthumb);
                    select_Image_status.get(selthumb.PageNo).set(selthumb.ImageNo, false);

                    if(selthumb.Type == 0) {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selthumb.ThumbIds);
                        galleryFile.m_bSelected = false;


                        // The header recheck reads selectedThumbIds, so it has to come after the
                        // removal above.
                        int nPos = galleryFile.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < CalendarSelectImageActivity.this.data.size()
                                && CalendarSelectImageActivity.this.data.get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(CalendarSelectImageActivity.this.data.get(nPos).getData()) == galleryFile)
                            checkAllSelected(CalendarSelectImageActivity.this.data.get(nPos).headerIndex);

                    } else {
                        // Source files are found by using the thumbnail id as a position in that
                        // source's vector.
                        SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selthumb.Type).SNSFiles.get(selthumb.ThumbIds.intValue());
                        snsImageFile.m_bSelected = false;
                    }

                    showGridView();
                    showSelInfo();
                }
            };

            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, removeSelectedPhotoListener, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);

        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        // After 300 ms the strip scrolls by 80 dp per chosen photo, so with 5 photos it scrolls to
        // 400 dp converted to pixels.
        Handler mGetWidHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                listview.scrollTo(Utils.convertDipToPixels(CalendarSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });
        mGetWidHandler.sendEmptyMessageDelayed(0,300);
    }

    /**
     * Adds the remaining files from index `no` to free frames without any dialog, stopping at
     * IMG_COUNT. With ignoreLow true, photos below the frame minimum are accepted and marked
     * IsLow; with false they are skipped. Each visited file's header check mark is refreshed at
     * the end of its turn.
     */
    private void selAllFiles(boolean ignoreLow) {
        int fileCnt = 0;
        if (m_nFromSNS != 0) {
            fileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        } else if (m_nSelectedDirId >= 0) {
            fileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
        } else {
            fileCnt = GalleryContents.galleryFiles.size();
        }

        for (int i = no; i < fileCnt; i++) {
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                break;

            PhotoImageContents.SelThumb selectable_ImageID = new PhotoImageContents.SelThumb();

            int m_nWidth;
            int m_nHeight;
            String fileExtension;
            long fileSize;

            GalleryContents.GalleryFile galleryFile = null;
            SNSContents.SNSImageFile snsImageFile = null;

            // Phone photos of unknown size are measured first, so the checks below have real
            // numbers.
            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                    galleryFile.setImageSizeFromFile();
                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                }
                m_nWidth = galleryFile.m_nWidth;
                m_nHeight = galleryFile.m_nHeight;
                selectable_ImageID.Type = 0;
                selectable_ImageID.ThumbIds = galleryFile.m_lThumbnailId;
                fileExtension = galleryFile.m_strFileExtension;
                fileSize = galleryFile.m_lSize;
            } else {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                m_nWidth = snsImageFile.m_nWidth;
                m_nHeight = snsImageFile.m_nHeight;
                selectable_ImageID.Type = m_nFromSNS;
                selectable_ImageID.ThumbIds = snsImageFile.m_lThumbnailId;
                fileExtension = snsImageFile.m_strFileExtension;
                // Source sizes are unknown, so the exact 30 MB value passes the size test.
                fileSize = 30 * 1024 * 1024;
            }

            boolean ok = false;
            int pageNo = 0;
            int imageNo = 0;

            // Same first-free-frame scan as the tap path.
            for (int j=0; j<select_Image_status.size(); j++) {
                for (int k=0; k<select_Image_status.get(j).size(); k++) {
                    if (select_Image_status.get(j).get(k) == false) {
                        pageNo = j;
                        imageNo = k;
                        ok = true;
                        break;
                    }
                }
                if (ok)
                    break;
            }

            int min_width = MinWidHet.get(pageNo).get(imageNo).MinWidth;
            int min_height = MinWidHet.get(pageNo).get(imageNo).MinHeight;

            if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectable_ImageID)) {
                if (fileExtension.toLowerCase().equals("jpg")
                        || fileExtension.toLowerCase().equals("jpeg")
                        || fileExtension.toLowerCase().equals("png")
                        || fileExtension.toLowerCase().equals("heic")
                        || fileExtension.toLowerCase().equals("heif")) {
                    if (m_nWidth <= 13000 && m_nHeight <= 13000) {
                        if (fileSize <= 30 * 1024 * 1024) {
                            if (ignoreLow || (m_nWidth >= min_width && m_nHeight >= min_height)) {

                                if (selectable_ImageID.Type == 0)
                                    galleryFile.m_bSelected = true;
                                else
                                    snsImageFile.m_bSelected = true;

                                selectable_ImageID.PageNo = pageNo;
                                selectable_ImageID.ImageNo = imageNo;
                                // Set only when the photo is below the minimum, which can reach
                                // this point only with ignoreLow true.
                                if (m_nWidth < min_width || m_nHeight < min_height)
                                    selectable_ImageID.IsLow = true;
                                PhotoImageContents.selectedThumbIds.add(selectable_ImageID);
                                select_Image_status.get(pageNo).set(imageNo, true);

                                // The preview follows the latest page that received a photo.
                                m_nSelPage = pageNo;
                                if(UpDownStatus)
                                    setChangeGallery(pageNo);
                            }
                        }
                    }
                }
            }

            // getPositionOfEntity finds the file's grid row, and that row's headerIndex names the
            // header to recheck.
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
        }
    }

    /**
     * Results other than RESULT_OK are ignored. The zoom viewer returns new frame flags, which
     * replace select_Image_status. A login screen's success switches the grid to that source, the
     * same way its button does when photos are already loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                select_Image_status = (ArrayList) data.getSerializableExtra("SelectStatus");

                showGridView();
                if(UpDownStatus)
                    setGalleryAdapter();
                else
                    showSelInfo();
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                {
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
                }
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                {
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
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                {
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
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                {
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
    }

    /**
     * Hands the selection to the edit screen. It first lists the source photos whose local copy is
     * missing, with their URLs and target paths. It then rebuilds m_lstPhotoFiles with one list
     * per calendar page, holding a file for each filled frame and null for each empty one, and
     * starts the portrait or landscape edit activity.
     */
    void onNext() {
        final ArrayList<String> mUrlList = new ArrayList<String>();
        ArrayList<String> mFilePath = new ArrayList<String>();

        // SNS photos not yet stored locally must be downloaded by the next screen
        for(int i=0; i<PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb selthumb = PhotoImageContents.selectedThumbIds.get(i);
            if(selthumb.Type != 0) {
                SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selthumb.Type).SNSFiles.elementAt(selthumb.ThumbIds.intValue());
                File file = new File( GlobalConst.PHOTO_FROM_SNS_DIR[selthumb.Type] + snsImageFile.m_strName);
                if(!FileManager.isFileExist(file)) {
                    mUrlList.add(snsImageFile.m_strOriginalUrl);
                    mFilePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selthumb.Type] + snsImageFile.m_strName);
                }
            }
        }


        // Rebuilt from scratch on each call, with one entry per calendar page in page order.
        mCurCalendar.m_lstPhotoFiles.clear();

        for(int i =0; i<m_nCount; i++) {
            ArrayList<NewCalendarFile> selCalendarFiles = new ArrayList<NewCalendarFile>();

            selCalendarFiles.clear();

            int pageIdx = 0;
            if(mCurCalendar.m_nProductType == 21 ||
                    mCurCalendar.m_nProductType == 22 ||
                    mCurCalendar.m_nProductType == 23 ||
                    mCurCalendar.m_nProductType == 24 ||
                    mCurCalendar.m_nProductType == 27 ||
                    mCurCalendar.m_nProductType == 33) {
                // For the paired types, even pages after the cover and the last page get empty
                // lists. Page 0 reads preview page 0, and an odd page i reads preview page
                // (i+1)/2, so page 5 reads preview page 3. Excluding the last page keeps the index
                // in range: with 26 pages, page 25 would map to preview page 13, past the last of
                // 13 preview pages.
                if((i > 0 && i % 2 == 0) || i == m_nCount-1) {
                    mCurCalendar.m_lstPhotoFiles.add(selCalendarFiles);
                    continue;
                } else {
                    if(i == 0)
                        pageIdx = 0;
                    else
                        pageIdx = (i + 1) / 2;
                }
            } else {
                // For other types, calendar page i reads preview page i and the last page gets an
                // empty list, matching previewPageCount = m_nCount - 1.
                if (i == m_nCount - 1) {
                    mCurCalendar.m_lstPhotoFiles.add(selCalendarFiles);
                    continue;
                } else {
                    pageIdx = i;
                }
            }

            for (int j = 0; j < select_Image_status.get(pageIdx).size(); j++) {
                NewCalendarFile calendarFile = new NewCalendarFile();

                if (select_Image_status.get(pageIdx).get(j)) {
                    // Finds the SelThumb placed in this frame by matching PageNo and ImageNo.
                    for (int selIdx = 0; selIdx < PhotoImageContents.selectedThumbIds.size(); selIdx++) {
                        PhotoImageContents.SelThumb selthumb = PhotoImageContents.selectedThumbIds.get(selIdx);
                        if (selthumb.PageNo == pageIdx && selthumb.ImageNo == j) {
                            if(selthumb.Type == 0) {
                                GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selthumb.ThumbIds);
                                calendarFile.m_nThumbId = galleryFile.m_lThumbnailId;
                                calendarFile.m_strFilePath = galleryFile.m_strFullPath;
                                // Rotation comes from the photo's EXIF orientation.
                                calendarFile.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);

                                if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                    galleryFile.setImageSizeFromFile();
                                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                }

                                calendarFile.m_Width = galleryFile.m_nWidth;
                                calendarFile.m_Height = galleryFile.m_nHeight;
                            } else {
                                SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selthumb.Type).SNSFiles.get(selthumb.ThumbIds.intValue());
                                calendarFile.m_nThumbId = snsImageFile.m_lThumbnailId;
                                // Source photos point at their local download path, which the next
                                // screen fills from Url_List when the file is missing.
                                calendarFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selthumb.Type] + snsImageFile.m_strName;
                                calendarFile.m_nRotation = Utils.GetExifOrientation(calendarFile.m_strFilePath);
                                calendarFile.m_Width = snsImageFile.m_nWidth;
                                calendarFile.m_Height = snsImageFile.m_nHeight;
                            }

                            selCalendarFiles.add(calendarFile);
                            break;
                        }
                    }
                } else {
                    selCalendarFiles.add(null);
                }
            }

            mCurCalendar.m_lstPhotoFiles.add(selCalendarFiles);
        }

        Intent intent;

        // The direction string from GlobalFunction picks the portrait or the landscape edit
        // screen.
        if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
            intent = new Intent(this, CalendarMakeProductActivity.class);
        } else {
            intent = new Intent(this, CalendarMakeProductLandscapeActivity.class);
        }

        intent.putExtra("Calendar", mCurCalendar);
        intent.putExtra("Layout", mLayoutInfo);
        intent.putExtra("Url_List", mUrlList);
        intent.putExtra("File_Path", mFilePath);
        startActivity(intent);
        // This screen is closed, so Back from the editor does not return here.
        finish();
        overridePendingTransition(0, 1);

    }

    /**
     * One step of the select-all walk: looks at file `no` of the current list and either skips it,
     * adds it to the next free frame, or stops to ask about low resolution. Skips and additions
     * call onSelect again with no + 1 straight away, while a question continues the walk from the
     * dialog's dismiss listener. When the walk ends, the grid and preview are refreshed and the
     * loading overlay is hidden.
     */
    void onSelect (int no) {
        // Only the first call shows the loading overlay.
        if(no == 0) {
            if(findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(CalendarSelectImageActivity.this);
        PhotoImageContents.SelThumb selectable_ImageID = new PhotoImageContents.SelThumb();
        // The index is kept in the field so that selAllFiles and the dismiss listener continue
        // from it.
        CalendarSelectImageActivity.this.no = no;
        // The walk goes on only while files remain and IMG_COUNT has not been reached.
        if(no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            // After an apply-to-all answer, selAllFiles adds the rest of the list in one pass, and
            // the remembered answer decides whether low photos are taken.
            if(ALL_Apply)
            {
                selAllFiles(Allow);
                showGridView();
                if(UpDownStatus)
                    setGalleryAdapter();
                else
                    showSelInfo();

                if(findViewById(R.id.layoutLoading) != null)
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);

                ALL_Apply = false;
                return;
            }
            int m_nWidth;
            int m_nHeight;
            String fileExtension;
            String filePath;
            long fileSize;

            GalleryContents.GalleryFile gallery_File = null;
            SNSContents.SNSImageFile image_File = null;

            // local image
            if(m_nFromSNS == 0) {
                gallery_File = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(CalendarSelectImageActivity.this.no));
                selectable_ImageID.ThumbIds = gallery_File.m_lThumbnailId;
                selectable_ImageID.Type = 0;

                if(gallery_File.m_nWidth == 0 || gallery_File.m_nHeight == 0)
                {
                    gallery_File.setImageSizeFromFile();
                    gallery_File.m_strPhotoDate = GlobalFunction.getPhotoDate(gallery_File.m_strFullPath);
                }

                m_nWidth = gallery_File.m_nWidth;
                m_nHeight = gallery_File.m_nHeight;
                fileExtension = gallery_File.m_strFileExtension;
                filePath = gallery_File.m_strFullPath;
                fileSize = gallery_File.m_lSize;

            } else {
                image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(CalendarSelectImageActivity.this.no);
                selectable_ImageID.ThumbIds = image_File.m_lThumbnailId;
                selectable_ImageID.Type = m_nFromSNS;
                m_nWidth = image_File.m_nWidth;
                m_nHeight = image_File.m_nHeight;
                fileExtension = image_File.m_strFileExtension;
                filePath = GlobalConst.PHOTO_FROM_SNS_DIR[selectable_ImageID.Type] + image_File.m_strName;
                fileSize = 30 * 1024 * 1024;
            }

            if(selectable_ImageID.Type == 0) {
                photoCheckDlg.mFromSNS = false;
            } else {
                photoCheckDlg.mFromSNS = true;
            }

            boolean ok = false;
            int pageNo = 0;
            int imageNo = 0;

            for (int i=0; i<select_Image_status.size(); i++) {
                for (int j=0; j<select_Image_status.get(i).size(); j++) {
                    if (select_Image_status.get(i).get(j) == false) {
                        pageNo = i;
                        imageNo = j;
                        ok = true;
                        break;
                    }
                }
                if (ok)
                    break;
            }

            int finalPageNo = pageNo;
            int finalImageNo = imageNo;

            // MinWidHet is indexed by preview page, like SelThumb.PageNo
            int min_width = MinWidHet.get(finalPageNo).get(finalImageNo).MinWidth;
            int min_height = MinWidHet.get(finalPageNo).get(finalImageNo).MinHeight;

            // Files already selected are stepped over. A new file has three possible outcomes: a
            // format, dimension or size failure, a pass that is added at once, or a low resolution
            // that needs the dialog.
            if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectable_ImageID)) {
                if (!(fileExtension.toLowerCase().equals("jpg")
                        || fileExtension.toLowerCase().equals("jpeg")
                        || fileExtension.toLowerCase().equals("png")
                        || fileExtension.toLowerCase().equals("heic")
                        || fileExtension.toLowerCase().equals("heif"))
                        || m_nWidth > 13000 || m_nHeight > 13000
                        || fileSize > 30 * 1024 * 1024) {
                    // format, dimension or size problem: skip this photo
                    checkAllSelected(data.get(getPositionOfEntity(CalendarSelectImageActivity.this.no)).headerIndex);
                    (CalendarSelectImageActivity.this.no)++;

                    if(CalendarSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT)
                        onSelect(CalendarSelectImageActivity.this.no);
                    else {
                        showGridView();
                        if(UpDownStatus)
                            setGalleryAdapter();
                        else
                            showSelInfo();

                        if(findViewById(R.id.layoutLoading) != null)
                            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        mloadingImageHandler.removeMessages(0);
                        return;
                    }
                } else if (m_nWidth >= min_width && m_nHeight >= min_height) {
                    // Same bookkeeping as a tap, but the preview moves to the page that received
                    // the photo.
                    if (selectable_ImageID.Type == 0)
                        gallery_File.m_bSelected = true;
                    else
                        image_File.m_bSelected = true;

                    selectable_ImageID.PageNo = finalPageNo;
                    selectable_ImageID.ImageNo = finalImageNo;
                    selectable_ImageID.IsLow = false;
                    PhotoImageContents.selectedThumbIds.add(selectable_ImageID);
                    select_Image_status.get(finalPageNo).set(finalImageNo, true);

                    m_nSelPage = finalPageNo;
                    setChangeGallery(finalPageNo);

                    checkAllSelected(data.get(getPositionOfEntity(CalendarSelectImageActivity.this.no)).headerIndex);
                    (CalendarSelectImageActivity.this.no)++;

                    if(CalendarSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT )
                        onSelect(CalendarSelectImageActivity.this.no);
                    else {
                        showGridView();
                        if(UpDownStatus)
                            setGalleryAdapter();
                        else
                            showSelInfo();

                        if(findViewById(R.id.layoutLoading) != null)
                            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        mloadingImageHandler.removeMessages(0);

                        return;
                    }

                } else {
                    // resolution too low: ask the user
                    if (selectable_ImageID.Type == 0) {
                        // The file is flagged as selected before the user answers, and the dismiss
                        // listener clears the flag again on a no.
                        GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(CalendarSelectImageActivity.this.no)).m_bSelected = true;
                    } else {
                        PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(CalendarSelectImageActivity.this.no).m_bSelected = true;
                    }

                    photoCheckDlg.recommand_width = min_width;
                    photoCheckDlg.recommand_height = min_height;
                    photoCheckDlg.photo_width = m_nWidth;
                    photoCheckDlg.photo_height = m_nHeight;
                    // The dialog is told which page and frame the photo would fill.
                    photoCheckDlg.pageNo = finalPageNo;
                    photoCheckDlg.imageNo = finalImageNo;
                    photoCheckDlg.mSelThumsArray.add(filePath);
                    photoCheckDlg.mSelReasons.add("LOW");
                }
            } else {
                checkAllSelected(data.get(getPositionOfEntity(CalendarSelectImageActivity.this.no)).headerIndex);
                (CalendarSelectImageActivity.this.no)++;

                if(CalendarSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT)
                    onSelect(CalendarSelectImageActivity.this.no);
                else {
                    showGridView();
                    if(UpDownStatus)
                        setGalleryAdapter();
                    else
                        showSelInfo();

                    if(findViewById(R.id.layoutLoading) != null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }
            }

            // Only the low-resolution case fills the dialog. show() comes before the listener is
            // attached, and the listener is in place by the time the user dismisses the dialog.
            if(photoCheckDlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;

                photoCheckDlg.show();

                final GalleryContents.GalleryFile finalGalleryFile = gallery_File;
                final SNSContents.SNSImageFile finalImage_File = image_File;

                photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        PhotoCheckDlg dlg = (PhotoCheckDlg) dlgInterface;
                        if (dlg.mIsDirty) {
                            if (selectable_ImageID.Type == 0)
                                finalGalleryFile.m_bSelected = true;
                            else
                                finalImage_File.m_bSelected = true;
                            selectable_ImageID.PageNo = finalPageNo;
                            selectable_ImageID.ImageNo = finalImageNo;
                            selectable_ImageID.IsLow = true;
                            PhotoImageContents.selectedThumbIds.add(selectable_ImageID);

                            select_Image_status.get(finalPageNo).set(finalImageNo, true);
                            m_nSelPage = finalPageNo;
                            // Allow and ALL_Apply remember this answer. When the user ticked
                            // apply-to-all, the next step hands the rest to selAllFiles with Allow
                            // as ignoreLow.
                            Allow = true;
                        } else {
                            // On a no the frame stays free, and the file's flag that was set
                            // before the dialog is cleared.
                            select_Image_status.get(finalPageNo).set(finalImageNo, false);
                            if (selectable_ImageID.Type == 0)
                                finalGalleryFile.m_bSelected = false;
                            else
                                finalImage_File.m_bSelected = false;
                            Allow = false;
                        }

                        checkAllSelected(data.get(getPositionOfEntity(CalendarSelectImageActivity.this.no)).headerIndex);
                        (CalendarSelectImageActivity.this.no)++;

                        if(dlg.ALL_Select) {
                            ALL_Apply = true;
                        } else
                            ALL_Apply = false;

                        if(CalendarSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT )
                            onSelect(CalendarSelectImageActivity.this.no);
                        else {
                            showGridView();
                            if(UpDownStatus)
                                setGalleryAdapter();
                            else
                                showSelInfo();

                            if(findViewById(R.id.layoutLoading) != null)
                                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            mloadingImageHandler.removeMessages(0);
                        }
                    }
                });
            }
        } else {
            showGridView();
            if(UpDownStatus)
                setGalleryAdapter();
            else
                showSelInfo();

            if(findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
        }
    }

    /**
     * The first resume is skipped because the startup handlers load the gallery. Later resumes
     * rebuild the folder list when reLoadGallery returns true, which also re-clicks the current
     * folder.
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
     * Sets a header's all-selected flag, which is true only when every photo in its dataList is in
     * selectedThumbIds. An empty dataList also gives true, since the loop ends at once with j
     * equal to the size 0. The key uses m_nFromSNS, so the result fits only the source currently
     * shown.
     */
    private void checkAllSelected(int header)
    {
        PinnedHeaderEntity<Integer> headerEntity = data.get(header);

        int j;
        for(j = 0; j < headerEntity.dataList.size(); j++)
        {
            int item = data.get(headerEntity.dataList.get(j)).getData();

            PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
            selectedID.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(item);
                selectedID.ThumbIds = galleryFile.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(item);
                selectedID.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            int nSelIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedID);
            if (nSelIdx < 0) {
                break;
            }
        }

        if(j == headerEntity.dataList.size())
            headerEntity.setAllSelect(true);
        else
            headerEntity.setAllSelect(false);
    }

    /**
     * Toggles a whole day. When every photo is selected, each one found in the list is removed and
     * its frame freed; otherwise, if there is room, SelectAllPhotoOfDayTask adds the day's photos.
     * Headers without photos are ignored.
     */
    private void clickHeader(int position) {
        PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(position);
        if(pinnedHeaderEntity.dataList.size() == 0)
            return;

        boolean state = pinnedHeaderEntity.isAllSelect();
        if (state) {
            pinnedHeaderEntity.setAllSelect(false);

            GalleryContents.GalleryFile galleryFile = null;
            SNSContents.SNSImageFile snsImageFile = null;
            // The day's photos are the rows right after the header, as makeImageData lays them
            // out: a header at row 10 with 3 photos covers rows 11, 12 and 13.
            for (int j = 1; j <= pinnedHeaderEntity.dataList.size(); j++) {
                int item = mAdapter.getData().get(position + j).getData();

                PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
                selectedID.Type = m_nFromSNS;
                if (m_nFromSNS == 0) {
                    galleryFile = GalleryContents.galleryFiles.elementAt(item);
                    selectedID.ThumbIds = galleryFile.m_lThumbnailId;
                } else {
                    snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(item);
                    selectedID.ThumbIds = snsImageFile.m_lThumbnailId;
                }

                int nSelIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedID);
                // Photos of the day that are not selected are left alone.
                if (nSelIdx < 0) continue;

                PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(nSelIdx);

                if(selThumb.Type == 0) {
                    galleryFile.m_bSelected = false;
                } else {
                    snsImageFile.m_bSelected = false;
                }

                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
                select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);

                if(UpDownStatus) {
                    setChangeGallery(selThumb.PageNo);
                    setGalleryAdapter();
                } else
                    showSelInfo();
            }

            showGridView();
        } else {
            // A full selection only shows the alert.
            if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog( IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }

            if(PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                if(pinnedHeaderEntity.dataList.size() == 0)
                    return;

                // The task reads the header and the count through these fields.
                mSelectedHeaderEntity = pinnedHeaderEntity;

                m_nDayPhotoCount = pinnedHeaderEntity.dataList.size();

                new SelectAllPhotoOfDayTask().execute();
            }
        }
    }


    /**
     * Adds the day's photos to free frames in order, running from the task's onPostExecute. It
     * returns early in two cases: when the selection becomes full, or when a photo is below the
     * frame minimum and no apply-to-all answer is set. In the second case the count is not lowered
     * and the dialog is filled, so that photo is decided when the dialog is dismissed.
     */
    private void selectAllPhotoOfDay(final PhotoCheckDlg photoCheckDlg) {
        while (m_nDayPhotoCount > 0) {
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                return;

            // The next photo is the entry at dataList.size() - m_nDayPhotoCount. With 5 photos, a
            // count of 5 picks the first and a count of 2 picks the fourth.
            PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount));

            int nposition = pinnedHeaderEntity.getData();

            PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
            selectedID.Type = m_nFromSNS;

            GalleryContents.GalleryFile galleryFile = null;
            SNSContents.SNSImageFile snsImageFile = null;
            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(nposition);
                selectedID.ThumbIds = galleryFile.m_lThumbnailId;
            } else {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nposition);
                selectedID.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            // An already selected photo is simply counted off.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedID) < 0) {
                int m_nWidth;
                int m_nHeight;
                String fileExtension;
                long fileSize;
                String filePath;

                if(selectedID.Type == 0) {
                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }

                    m_nWidth = galleryFile.m_nWidth;
                    m_nHeight = galleryFile.m_nHeight;
                    fileExtension = galleryFile.m_strFileExtension;
                    filePath = galleryFile.m_strFullPath;
                    fileSize = galleryFile.m_lSize;
                } else {
                    m_nWidth = snsImageFile.m_nWidth;
                    m_nHeight = snsImageFile.m_nHeight;
                    fileExtension = snsImageFile.m_strFileExtension;
                    filePath = snsImageFile.m_strOriginalUrl;
                    // A source photo's size is unknown, so exactly 30 MB passes, and its original
                    // URL goes to the dialog.
                    fileSize = 30 * 1024 * 1024;
                }

                // Negative dimensions fail the format test through the UNKNOWN extension, so such
                // photos are counted off.
                if (m_nWidth < 0 || m_nHeight < 0) {
                    fileExtension = "UNKNOWN";
                }

                boolean ok = false;
                int pageNo = 0;
                int imageNo = 0;

                for (int i=0; i<select_Image_status.size(); i++) {
                    for (int k=0; k<select_Image_status.get(i).size(); k++) {
                        if (select_Image_status.get(i).get(k) == false) {
                            pageNo = i;
                            imageNo = k;
                            ok = true;
                            break;
                        }
                    }
                    if (ok)
                        break;
                }

                int min_width = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                int min_height = MinWidHet.get(pageNo).get(imageNo).MinHeight;

                // compare with the shorter side as width
                if(m_nWidth > m_nHeight){
                    // nposition is no longer needed and serves as the swap temporary: 4000 by 3000
                    // becomes 3000 by 4000 before the comparison.
                    nposition = m_nWidth;
                    m_nWidth = m_nHeight;
                    m_nHeight = nposition;
                }

                // After an apply-to-all answer, every photo that passes format, dimension and size
                // is added, and photos below the frame minimum are marked IsLow instead of being
                // asked about.
                if(ALL_Apply) {
                    if (fileExtension.toLowerCase().equals("jpg")
                            || fileExtension.toLowerCase().equals("jpeg")
                            || fileExtension.toLowerCase().equals("png")
                            || fileExtension.toLowerCase().equals("heic")
                            || fileExtension.toLowerCase().equals("heif")) {
                        if (m_nWidth <= 13000 && m_nHeight <= 13000) {
                            if (fileSize <= 30 * 1024 * 1024) {
                                if (selectedID.Type == 0)
                                    galleryFile.m_bSelected = true;
                                else
                                    snsImageFile.m_bSelected = true;

                                selectedID.PageNo = pageNo;
                                selectedID.ImageNo = imageNo;

                                if (m_nWidth < min_width || m_nHeight < min_height) {
                                    selectedID.IsLow = true;
                                }

                                PhotoImageContents.selectedThumbIds.add(selectedID);
                                select_Image_status.get(pageNo).set(imageNo, true);

                                boolean isNext = false;

                                for (int k=0; k<select_Image_status.get(pageNo).size(); k++) {
                                    if (select_Image_status.get(pageNo).get(k) == false) {
                                        isNext = true;
                                        break;
                                    }
                                }

                                // The preview target stays on a page with a free frame or moves to
                                // the next page.
                                if(isNext)
                                    m_nSelPage = pageNo;
                                else
                                    m_nSelPage = pageNo + 1;

                                // Counted off after adding, and the method returns as soon as the
                                // selection is full.
                                m_nDayPhotoCount--;

                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    return;
                                }
                            } else
                                m_nDayPhotoCount--;
                        } else
                            m_nDayPhotoCount--;
                    } else
                        m_nDayPhotoCount--;

                } else {
                    if (fileExtension.toLowerCase().equals("jpg")
                            || fileExtension.toLowerCase().equals("jpeg")
                            || fileExtension.toLowerCase().equals("png")
                            || fileExtension.toLowerCase().equals("heic")
                            || fileExtension.toLowerCase().equals("heif")) {
                        if (m_nWidth <= 13000 && m_nHeight <= 13000) {
                            if (fileSize <= 30 * 1024 * 1024) {
                                // Without an apply-to-all answer, only photos that meet the frame
                                // minimum are added here.
                                if (m_nWidth >= min_width && m_nHeight >= min_height) {
                                    if (selectedID.Type == 0)
                                        galleryFile.m_bSelected = true;
                                    else
                                        snsImageFile.m_bSelected = true;

                                    selectedID.PageNo = pageNo;
                                    selectedID.ImageNo = imageNo;

                                    if (m_nWidth < min_width || m_nHeight < min_height) {
                                        selectedID.IsLow = true;
                                    }

                                    PhotoImageContents.selectedThumbIds.add(selectedID);
                                    select_Image_status.get(pageNo).set(imageNo, true);

                                    boolean isNext = false;

                                    for (int k=0; k<select_Image_status.get(pageNo).size(); k++) {
                                        if (select_Image_status.get(pageNo).get(k) == false) {
                                            isNext = true;
                                            break;
                                        }
                                    }

                                    if(isNext)
                                        m_nSelPage = pageNo;
                                    else
                                        m_nSelPage = pageNo + 1;

                                    m_nDayPhotoCount--;

                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        return;
                                    }
                                } else
                                {
                                    // resolution too low: stop and let the task show the dialog
                                    photoCheckDlg.galleryFile = galleryFile;

                                    // The dialog receives the swapped sizes, so it shows the
                                    // shorter side as the width.
                                    photoCheckDlg.photo_width = m_nWidth;
                                    photoCheckDlg.photo_height = m_nHeight;
                                    photoCheckDlg.mSelThumsArray.add(filePath);
                                    photoCheckDlg.mSelReasons.add("LOW");
                                    photoCheckDlg.recommand_width = min_width;
                                    photoCheckDlg.recommand_height = min_height;
                                    return;
                                }
                            } else {
                                // Photos failing the size, dimension or format test are counted
                                // off without a message, in either branch.
                                m_nDayPhotoCount--;
                            }
                        } else {
                            m_nDayPhotoCount--;
                        }
                    } else {
                        m_nDayPhotoCount--;
                    }
                }
            } else
                m_nDayPhotoCount--;
        }
    }

    /**
     * Drives selectAllPhotoOfDay. Each instance makes a new PhotoCheckDlg. If the pass
     * stopped at a low-resolution photo, onPostExecute shows the dialog. Its dismissal lowers the
     * count by one and starts a fresh task for the rest of the day.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog for this pass; its galleryFile stays null unless the pass stops at a
         * low-resolution photo.
         */
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            // The loading overlay shows until onPostExecute has run the pass.
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);

            photoCheckDlg = new PhotoCheckDlg(CalendarSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;

            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    // On yes, the photo goes into the first free frame, found again at dismissal
                    // time, and is marked IsLow; the apply-to-all tick is remembered for the rest
                    // of the day. On no, nothing is added.
                    if (dlg.mIsDirty) {
                        dlg.galleryFile.m_bSelected = true;

                        int pageNo = 0;
                        int imageNo = 0;
                        boolean ok = false;

                        for (int i=0; i<select_Image_status.size(); i++) {
                            for (int j=0; j<select_Image_status.get(i).size(); j++) {
                                if (select_Image_status.get(i).get(j) == false) {
                                    pageNo = i;
                                    imageNo = j;
                                    ok = true;
                                    break;
                                }
                            }
                            if (ok)
                                break;
                        }

                        PhotoImageContents.SelThumb selectedID = new PhotoImageContents.SelThumb();
                        selectedID.Type = 0;
                        selectedID.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        selectedID.IsLow = true;
                        selectedID.PageNo = pageNo;
                        selectedID.ImageNo = imageNo;
                        PhotoImageContents.selectedThumbIds.add(selectedID);

                        select_Image_status.get(pageNo).set(imageNo, true);
                        boolean isNext = false;

                        for (int k=0; k<select_Image_status.get(pageNo).size(); k++) {
                            if (select_Image_status.get(pageNo).get(k) == false) {
                                isNext = true;
                                break;
                            }
                        }

                        if(isNext)
                            m_nSelPage = pageNo;
                        else
                            m_nSelPage = pageNo + 1;

                        if (dlg.ALL_Select) {
                            ALL_Apply = true;
                        } else
                            ALL_Apply = false;
                    }

                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work is done: the task only defers the pass to onPostExecute on the UI
            // thread, after the overlay has been shown.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);

            // A set galleryFile means the pass stopped at a low photo, so the question is shown.
            if(photoCheckDlg.galleryFile != null) {
                photoCheckDlg.show();
            }

            // When the day is done or the selection is full, the apply-to-all answer is dropped
            // and the header is rechecked through the headerIndex of the day's first photo. The
            // grid and the preview are then refreshed.
            if(m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_Apply = false;

                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                if(UpDownStatus) {
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                } else
                    showSelInfo();
            }
        }


    }

    /**
     * Returns the grid row of the photo at position index in m_arrFileIndexs, found by scanning
     * photo rows for the same file index. Returns 0 when no row matches.
     */
    private int getPositionOfEntity(int index)
    {
        int nPosition = 0;
        for(int i = 0; i < data.size(); i++)
        {
            if(data.get(i).getItemType() != 2)
                continue;
            if(m_arrFileIndexs.get(index).equals(data.get(i).getData()))
            {
                nPosition = i;
                break;
            }
        }

        return nPosition;
    }
    /**
     * Downloads a source photo's small image to a local path on a background thread, skipping the
     * download when the file already exists. While it runs, the applying animation shows and grid
     * taps are blocked. Afterwards the preview redraws so it can use the new file, and taps are
     * allowed again.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void>
    {
        public int success;
        public String imageUrl;
        public String filePath;

        public DownloadThumbnail(String imageUrl, String filePath) {
            this.imageUrl = imageUrl;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            if(findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            // Starts the animation loop, which reposts itself until onPostExecute removes its
            // messages.
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File drawableFile = new File(filePath);
            if (!drawableFile.exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setGalleryAdapter();

            if(findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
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
     * Animation for the applying overlay: each message shows the next of twelve frames and posts
     * the next message 100 ms later. The counter is raised before use, so the first message shows
     * frame index 1, and index 11 is followed by 0. When the image view is absent the chain stops.
     */
    private Handler mApplyingImageHandler = new Handler() {
        int imageIdx = 0;
        @Override
        public void handleMessage(Message msg) {
            if(findViewById(R.id.imgApplying) == null)
                return;

            if(++imageIdx == 12)
                imageIdx = 0;

            switch(imageIdx) {
                case 0:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_01); break;
                case 1:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_02); break;
                case 2:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_03); break;
                case 3:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_04); break;
                case 4:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_05); break;
                case 5:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_06); break;
                case 6:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_07); break;
                case 7:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_08); break;
                case 8:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_09); break;
                case 9:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_10); break;
                case 10:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_11); break;
                case 11:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_12); break;

            }
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Back asks for confirmation. On yes, isLoading is cleared, the design-selection screen opens
     * with this product type, this screen closes, and the shared selection list is emptied.
     */
    @Override
    public void onBackPressed() {
        Confirm2Dlg confirmDlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");

        confirmDlg.show();
        confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                if (dlg.mIsDirty) {
                    isLoading = false;
                    Intent intent = new Intent(CalendarSelectImageActivity.this, CalendarDesignSelectActivity.class);
                    intent.putExtra("Product", mCurCalendar.m_nProductType);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Adapter for the preview gallery, with one item per preview page. Each getView composes a new
     * preview bitmap from the page's template, the photos placed on that page and the design's
     * thumbnail for that page.
     */
    public class CalendarPreviewPageAdapter extends BaseAdapter
    {
        private Context context;
        NewCalendarInfo mCalendar;

        public CalendarPreviewPageAdapter(Context context, NewCalendarInfo calendarInfo)
        {
            this.context = context;
            this.mCalendar = calendarInfo;

            // Horizontal padding of 35 dp on each side of a preview.
            MARGIN = Utils.convertDipToPixels(context, 35);
        }

        @Override
        public int getCount()
        {
            return previewPageCount;
        }

        @Override
        public Object getItem(int position)
        {
            // For the paired types the item is the page's template, using the same 2p-1 mapping as
            // onCreate; otherwise it is the position itself.
            if(mCurCalendar.m_nProductType == 21 ||
                    mCurCalendar.m_nProductType == 22 ||
                    mCurCalendar.m_nProductType == 23 ||
                    mCurCalendar.m_nProductType == 24 ||
                    mCurCalendar.m_nProductType == 27 ||
                    mCurCalendar.m_nProductType == 33) {
                if(position == 0) {
                    return mPageListTemplate.get(position);
                } else
                    return mPageListTemplate.get((position) * 2 - 1);
            } else
                return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        private int MARGIN = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new ImageView is built on each call, so every call composes the bitmap again.
            ImageView imageView = new ImageView(context);

            int page_idx = position;
            if(mCurCalendar.m_nProductType == 21 ||
                    mCurCalendar.m_nProductType == 22 ||
                    mCurCalendar.m_nProductType == 23 ||
                    mCurCalendar.m_nProductType == 24 ||
                    mCurCalendar.m_nProductType == 27 ||
                    mCurCalendar.m_nProductType == 33) {
                if(position == 0)
                    page_idx = 0;
                else
                    page_idx = (position) * 2 - 1;
            }

            NewCalPageTemplate newCalPageTemplate = mPageListTemplate.get(page_idx);

            ArrayList<ImageFile> listImageFile = new ArrayList<>();

            listImageFile.clear();
            ArrayList<PhotoImageContents.SelThumb> selThumbs = new ArrayList<>();

            selThumbs.clear();

            // For each frame of the page's template, collects the SelThumb whose PageNo is this
            // preview page and whose ImageNo is the frame, or null when the frame is empty.
            for(int j = 0; j < newCalPageTemplate.mListImageFrame.size(); j++)
            {
                boolean flag = false;
                for(int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++)
                {
                    PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(k);
                    if(selThumb.PageNo == position && selThumb.ImageNo == j)
                    {
                        selThumbs.add(selThumb);
                        flag = true;
                        break;
                    }
                }

                if(!flag)
                    selThumbs.add(null);
            }

            for(int j = 0; j < selThumbs.size(); j++)
            {
                if(selThumbs.get(j) == null)
                    listImageFile.add(null);
                else
                {
                    PhotoImageContents.SelThumb sel_Thumb = selThumbs.get(j);

                    ImageFile imageFile = new ImageFile();
                    imageFile.mIsLow = sel_Thumb.IsLow;

                    if (sel_Thumb.Type == 0) {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(sel_Thumb.ThumbIds);
                        imageFile.setLocalPath(galleryFile.m_strFullPath);
                        imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
                        imageFile.m_bSNS = false;
                        // Phone photos get their rotation and size from the file, while source
                        // photos use the local download path.
                        imageFile.setInitRotationAndImageSize();
                    } else {
                        // A source entry whose position is past the end of that source's vector is
                        // skipped.
                        if(PhotoImageContents.SNS.elementAt(sel_Thumb.Type).SNSFiles.size()  <= sel_Thumb.ThumbIds.intValue())
                            continue;

                        SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(sel_Thumb.Type).SNSFiles.elementAt(sel_Thumb.ThumbIds.intValue());
                        imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[sel_Thumb.Type] + snsImageFile.m_strName);
                        imageFile.m_nThumbId = snsImageFile.m_lThumbnailId;
                        imageFile.m_bSNS = true;
                    }

                    listImageFile.add(imageFile);
                }
            }

            // The background is the matching design item's layout file name with .xml replaced by
            // _thumb.jpg, or an empty name when no item matches.
            String assetXMLName = "";
            int month = 12;

            if(mCurCalendar.m_nProductType == 21 ||
                    mCurCalendar.m_nProductType == 22 ||
                    mCurCalendar.m_nProductType == 23 ||
                    mCurCalendar.m_nProductType == 24 ||
                    mCurCalendar.m_nProductType == 27 ||
                    mCurCalendar.m_nProductType == 33) {
                // For the paired types, preview page p shows month (start + p - 1) mod 12, with 0
                // kept as the default 12. Month pages look for caltype made of the two-digit month
                // plus A, so month 3 looks for 03A.
                int monthIdx = (mCalendar.m_nStartMonth + position - 1) % 12;
                if(monthIdx != 0) month = monthIdx;

                for(int j = 0; j < mCalendar.m_Design.items.size(); j++)
                {
                    if(newCalPageTemplate.mPageType == 1)
                    {
                        // cover
                        if(mCalendar.m_Design.items.get(j).caltype.equals("cover"))
                        {
                            String xmlName = mCalendar.m_Design.items.get(j).layout_xml;
                            assetXMLName = xmlName.replace(".xml", "_thumb.jpg");
                            break;
                        }
                    } else if (newCalPageTemplate.mPageType == 8) {
                        String caltype = String.format("%02d", month) + "A";

                        if(mCalendar.m_Design.items.get(j).caltype.equals(caltype)) {
                            String xmlName = mCalendar.m_Design.items.get(j).layout_xml;
                            assetXMLName = xmlName.replace(".xml", "_thumb.jpg");
                            break;
                        }
                    }
                }
            } else {
                // Other types use the edit mode: one month per page in S mode, otherwise a front
                // and a back per month. Page type 8 matches the month's A design, 9 its B design,
                // 1 the cover and 3 the epilog.
                String viewMode = GlobalFunction.getCalendarEditPage(CalendarSelectImageActivity.this, mCurCalendar.m_nProductType);
                int monthIdx;
                if(viewMode.contains("S"))
                {
                    monthIdx = (mCalendar.m_nStartMonth + position - 1) % 12;
                }
                else if(position % 2 == 1)
                {
                    monthIdx = (mCalendar.m_nStartMonth + ((position + 1) / 2) - 1) % 12;
                } else
                {
                    monthIdx = (mCalendar.m_nStartMonth + ((position) / 2) - 1) % 12;
                }

                if(monthIdx != 0) month = monthIdx;

                for(int j = 0; j < mCalendar.m_Design.items.size(); j++)
                {
                    if(newCalPageTemplate.mPageType == 1)
                    {
                        // cover
                        if(mCalendar.m_Design.items.get(j).caltype.equals("cover"))
                        {
                            String xmlName = mCalendar.m_Design.items.get(j).layout_xml;
                            assetXMLName = xmlName.replace(".xml", "_thumb.jpg");
                            break;
                        }
                    } else if (newCalPageTemplate.mPageType == 8) {
                        String caltype = String.format("%02d", month) + "A";

                        if(mCalendar.m_Design.items.get(j).caltype.equals(caltype)) {
                            String xmlName = mCalendar.m_Design.items.get(j).layout_xml;
                            assetXMLName = xmlName.replace(".xml", "_thumb.jpg");
                            break;
                        }
                    } else if (newCalPageTemplate.mPageType == 9) {
                        String caltype = String.format("%02d", month) + "B";

                        if(mCalendar.m_Design.items.get(j).caltype.equals(caltype)) {
                            String xmlName = mCalendar.m_Design.items.get(j).layout_xml;
                            assetXMLName = xmlName.replace(".xml", "_thumb.jpg");
                            break;
                        }
                    } else if (newCalPageTemplate.mPageType == 3
                            && mCalendar.m_Design.items.get(j).caltype.equals("epilog")) {
                        // epilog
                        String xmlName = mCalendar.m_Design.items.get(j).layout_xml;
                        assetXMLName = xmlName.replace(".xml", "_thumb.jpg");
                        break;
                    }
                }
            }

            // GlobalFunction draws the design thumbnail with the photos in their frames; a null or
            // recycled bitmap leaves the view empty.
            Bitmap bitmap = GlobalFunction.getNewCalendarPreviewBitmap(context, assetXMLName,
                    newCalPageTemplate, listImageFile, mCalendar.m_nProductType);

            if(bitmap != null && !bitmap.isRecycled())
                imageView.setImageBitmap(bitmap);

            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            imageView.setPadding(MARGIN, 0, MARGIN, 0);

            return imageView;
        }
    }

    /**
     * The Instagram session and the six parallel lists filled by InstagramDownloadTask. Index i of
     * every list describes the same image, and the lists persist across runs, so each run adds to
     * them.
     */
    String m_InstagramSession = "";
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    /**
     * Assigned in onCreate to the Instagram source's file vector.
     */
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();

    /**
     * Second startup step: reposts itself every 50 ms until the image area has a width. It then
     * reloads the gallery, builds the folder list (which fills the grid), hides the loading
     * overlay and opens the help screen.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg) {
            if(layoutImage.getWidth() <= 0)
            {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            }
            else
            {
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
     * First startup step: reposts itself every 50 ms until the inherited counters mLoadCount and
     * count are equal, then starts mGetWidHandler.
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
}
