package fenralix.app.metalframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenralix.app.R;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.MetalFramePhotoInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoImageContents.SelThumb;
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
import fenralix.app.phonecase.MyPaint;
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
 * Uses members inherited through GalleryBaseActivity: select_Image_status (pages of slot-taken
 * flags), imageLoader with options, mloadingImageHandler, mSelectedPhotoAdapter, ShowAlertDialog,
 * reLoadGallery, gotoHelpActivity and readImageSize. Clicks from every button wired in onCreate
 * arrive in onClick below.
 */
public class MetalFrameSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {

    /**
     * Source ids: each indexes PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR and is
     * stored in m_nFromSNS and SelThumb.Type; 0 is the phone gallery, whose files come from
     * GalleryContents instead.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 10 for the
     * zoom viewer, 21 to 24 for the login screens of the four online sources.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    RelativeLayout layoutImage;
    TextView txtDetailTitle;
    LinearLayout layoutList;
    LinearLayout layoutSNSBottom;
    LinearLayout layoutLoading;
    ScrollView galleryList;
    GridView ImageGrid;
    /**
     * Number of frame slots in the layout, set from photoInfo's frame array in onCreate; it is the
     * selection target everywhere, and btnNext demands exactly this many picks.
     */
    int IMG_COUNT;
    /**
     * Source currently shown in the grid, one of the SNS_ ids; grid rows, lookups and new SelThumb
     * types all refer to its file list, so it must change together with m_arrFileIndexs.
     */
    int m_nFromSNS = 0;
    RecyclerView mRecyclerView;
    /**
     * Grid adapter, created once by showGridView and only notified afterwards.
     */
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    /**
     * Adapter rows rebuilt by makeImageData: type 1 is a date header, type 2 a photo whose
     * getData() is a file index into galleryFiles or into the current source's SNSFiles.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    LinearLayout layoutBottom, mSelPhotoList;
    RelativeLayout layoutNewLoading,  layoutPreview;
    /**
     * Index picked in the sort dialog and passed straight to makeImageData as its action;
     * m_lstSortType gives the dialog labels in the same order.
     */
    int m_nSortType = 0;             //0: 생성일 최신순, 1: 생성일 오래된순
    String[] m_lstSortType = {"생성일 최신순",
            "생성일 오래된순"};
    /**
     * File indexes of the listing on screen: positions in GalleryContents.galleryFiles for the
     * phone, or in the source's SNSFiles otherwise; makeImageData sorts it in place for the phone.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();
    RelativeLayout layoutSubPhone, btnUpDownPreview;
    /**
     * When true the frame preview panel shows and is redrawn after each change; when false the
     * bottom strip of selected photos shows through showSelInfo. btnUpDownPreview flips it.
     */
    boolean UpDownStatus = true; // true : 사진 업 페이지
    /**
     * Minimum photo width and height in pixels per page and slot, same shape as
     * select_Image_status (one page of IMG_COUNT entries, filled in onCreate); a candidate below
     * the first free slot's entry counts as low resolution.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();
    public boolean Dlg_flag = false;
    public boolean ALL_Apply = false;
    public boolean Allow = false;
    /**
     * Index into m_arrFileIndexs of the file onSelect is examining; its dialog dismiss listener
     * reads it to resume the walk at the next file.
     */
    public int no = 0;
    GalleryContents.GalleryDir m_curDir;
    /**
     * m_nSelectedDirId is the tag of the last clicked folder row, -1 for the all-photos row;
     * GalleryList uses it to reopen the same folder after a rebuild, and the all-select bound
     * depends on it.
     */
    int m_nSelCntInCurFolder, m_nSelectedDirId;
    /**
     * Cleared while a DownloadThumbnail task runs, so photo taps in the grid are dropped until
     * that thumbnail is on disk.
     */
    private boolean OnTouch = true;
    /**
     * True until GalleryList has auto-clicked the all-photos row on its first build.
     */
    public boolean isFirst = true;
    /**
     * True while the folder and source picker panel replaces the grid; the title and the phone
     * button toggle it.
     */
    public boolean isFolder = false;
    /**
     * Set by a pinned-header tap; the next long click on a photo only clears it instead of opening
     * the zoom viewer.
     */
    public boolean isHeaderClicked = false;
    ImageView imgView;
    /**
     * Layout read from the intent: canvas size plus background, frame and icon rectangles; frames
     * define the slots, minimum sizes and preview positions.
     */
    private MetalFramePhotoInfo photoInfo;
    /**
     * Design record passed on to the setting screen; its type also feeds the minimum-size
     * calculation in onCreate.
     */
    private MetalFrameXmlInfo mSelDesignInfo;
    /**
     * Photos of the tapped header still to be examined by selectAllPhotoOfDay; it counts down to
     * 0, and the child examined next is dataList[size - count].
     */
    private int m_nDayPhotoCount = 0;
    /**
     * Header whose group SelectAllPhotoOfDayTask is working through; clickHeader sets it before
     * starting the task.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    /**
     * When set, bulk selection stops asking about rejected photos: onSelect hands the rest to
     * selAllFiles, and selectAllPhotoOfDay accepts below-minimum photos marked IsLow. Dialog
     * skip-all choices set it and finished runs reset it.
     */
    public boolean ALL_SKIP = false;
    /**
     * Lets onResume skip the first resume, because onCreate already loads the gallery through the
     * polling handlers.
     */
    private boolean mFirstLoad = true;

    /**
     * Upper bound for the all-select walk: the source's Image_count, the whole gallery size, or
     * the current folder's file count.
     */
    public int nFileCntInDir = 0;
    /**
     * Target count of Instagram photos for the next download; starts at 96 and
     * readMoreInstagramImages raises it to the current count plus 100.
     */
    int limitCnt = 48*2;
    /**
     * True while an InstagramDownloadTask runs, so reaching the end of the list again does not
     * start a second one; a successful run clears it after rebuilding the list.
     */
    Boolean loadingFlag = false;
    /**
     * Access token handed to InstagramRequest; re-read from preferences before each load-more.
     */
    String m_InstagramSession = "";

    /**
     * The six Instagram lists are parallel: entry i of each describes the same photo, appended
     * together in InstagramDownloadTask and read by index in its onPostExecute. They persist
     * across runs, so later pages add to earlier ones.
     */
    ArrayList<String> idList = new ArrayList<>();                     //instagram - image id
    ArrayList<String> photoList = new ArrayList<>();                  //instagram - image url
    ArrayList<String> photothumb_List = new ArrayList<>();            //instagram - image small url
    ArrayList<String> photoDateList = new ArrayList<>();             //instagram - taken date
    ArrayList<Integer> heightList = new ArrayList<>();               //instagram - height of image
    ArrayList<Integer> widthList = new ArrayList<>();               //instagram - width of image
    /**
     * Set in onCreate to the Instagram source's SNSFiles; a failure there is only printed and
     * leaves this empty vector.
     */
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();
    /**
     * Keeps the load-more scroll listener to a single registration although showGridView runs
     * after every change.
     */
    private boolean mScrollListenerAdded = false;

    // 이미지 레이아웃의 폭이 정해질 때까지 기다린 후 갤러리를 표시
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Polls every 50 ms until layoutImage has a laid-out width, then reloads gallery data,
            // builds the folder list (whose auto-click fills the grid), stops the loading
            // animation and hides the overlay. Each message either reschedules itself or finishes,
            // so one start message suffices.
            if (layoutImage.getWidth() <= 0) {
                MetalFrameSelectImageActivity.this.mGetWidHandler.sendEmptyMessageDelayed(0, 50);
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

    // 사진 로딩이 끝날 때까지 대기
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // First startup stage: waits in 50 ms steps until GalleryBaseActivity.mLoadCount
            // equals count, then starts the width wait in mGetWidHandler. onCreate sends the first
            // message.
            if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count) {
                MetalFrameSelectImageActivity.this.mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Needs the PhotoInfo and DesignInfo extras, since photoInfo and mSelDesignInfo are
     * dereferenced at once. Builds slot state, wires views, hides paging controls, draws the
     * preview only for multi-slot layouts, and starts the two-stage wait that builds the gallery.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);

        // 포토정보
        photoInfo = (MetalFramePhotoInfo) getIntent().getSerializableExtra("PhotoInfo");
        // 디자인 정보
        mSelDesignInfo = (MetalFrameXmlInfo) getIntent().getSerializableExtra("DesignInfo");

        // Example: a layout with three frames gives IMG_COUNT 3, so select_Image_status gets one
        // page [false, false, false] and MinWidHet one page of three size entries.
        IMG_COUNT = photoInfo.getFrameArray().size();

        ArrayList<Boolean> first_status = new ArrayList<>();
        ArrayList<MinWidthHeightInfo> first_Map = new ArrayList<>();
        // Each slot's minimum comes from GlobalFunction using the layout size, that frame's size
        // and the design type; the LOW checks compare candidates against these values.
        for (int i = 0; i < IMG_COUNT; i++) {
            first_status.add(false);

            String kind = mSelDesignInfo.type;
            MetalFramePhotoInfo.FrameInfo frameInfo = photoInfo.getFrameArray().get(i);
            int w_limit = GlobalFunction.getLimitWidthPX(150, photoInfo.getWidth(), photoInfo.getHeight(),
                    kind, frameInfo.getWidth(), frameInfo.getHeight(), kind);
            int h_limit = GlobalFunction.getLimitHeightPX(150, photoInfo.getWidth(), photoInfo.getHeight(),
                    kind, frameInfo.getWidth(), frameInfo.getHeight(), kind);

            MinWidthHeightInfo init_one = new MinWidthHeightInfo();
            init_one.MinWidth = w_limit;
            init_one.MinHeight = h_limit;

            first_Map.add(init_one);
        }
        // A single page is added, so page 0 holds every slot; several code paths address page 0
        // directly.
        select_Image_status.add(first_status);
        MinWidHet.add(first_Map);

        // Views are looked up once here; later steps show and hide them as the screen switches
        // between grid, folder panel, preview and strip.
        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);
        findViewById(R.id.txtLeftPageTitle).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtRightPageTitle).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnGoPrevPage).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = (LinearLayout) findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
        mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
        galleryList = (ScrollView) findViewById(R.id.GalleryList);
        ImageGrid = (GridView) findViewById(R.id.ImageGrid);
        layoutSubPhone = (RelativeLayout) findViewById(R.id.layoutSubPhone);
        mRecyclerView = findViewById(R.id.recyclerView);
        layoutImage = findViewById(R.id.layoutImage);
        layoutImage.setVisibility(View.GONE);


        // Each button below reaches onClick through this activity.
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

        layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.GONE);
        btnUpDownPreview = (RelativeLayout) findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        // Multi-slot layouts replace the gallery panels with imgView, the composed frame preview
        // that showPreviewImage draws into.
        if (IMG_COUNT > 1) {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
            findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
            imgView = (ImageView) findViewById(R.id.imgView);
            imgView.setVisibility(View.VISIBLE);
        }

        // Grid and strip are set up before data exists; makeImageData fills them once the folder
        // list opens a folder.
        showGridView();
        showSelInfo();
        if(IMG_COUNT > 1 ){
            showPreviewImage();
        }


        // Starts in grid mode with the source panel closed and the loading overlay up until the
        // startup handlers finish.
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the wait chain; the loading animation runs alongside and mGetWidHandler stops it.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);

        try{
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First call creates the adapter, the three-column layout manager, the click handling and the
     * pinned-header decoration; later calls only notify the adapter. Callers change data or
     * selection first and then call this to redraw.
     */
    private void showGridView(){
        if(mAdapter == null){
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
                    // Headers show the all-select mark except in single-slot layouts; photo cells
                    // resolve their file from the current source and show both selected overlays
                    // when an equal entry is in the shared selection.
                    switch (helper.getItemViewType()) {
                        case 1:
                            if(IMG_COUNT == 1){
                                helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            }else{
                                if(item.isAllSelect()){
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                }else{
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                                }
                            }
                            helper.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2:
                            int sel = item.getData();
                            String full_path = "";
                            // The SelThumb here is only a lookup key of source type and thumbnail
                            // id, passed to getContains to test membership.
                            SelThumb st = new SelThumb();
                            st.Type = m_nFromSNS;
                            if(m_nFromSNS == 0){
                                GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(sel);
                                full_path = "file://" + galleryFile.m_strFullPath;
                                st.ThumbIds = galleryFile.m_lThumbnailId;
                            }else{
                                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                                full_path = snsImageFile.m_strSmallUrl;
                                st.ThumbIds = snsImageFile.m_lThumbnailId;
                            }
                            if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds,st) >= 0 ){
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                            }else{
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }

                            // Loading goes through the inherited image loader with the shared
                            // display options.
                            imageLoader.displayImage(full_path, (ImageView) helper.getView(R.id.iv_animal), options, null);

                            break;
                    }
                }

                @Override
                protected void addItemTypes() {
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }
            };

            // Three photo columns; the decoration added below pins the type 1 rows.
            GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position){

                }

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // 要判断itemType
                    super.onItemClick(adapter, view, position);
                    // Header taps toggle the whole group's selection, except in single-slot
                    // layouts where they do nothing.
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            if(IMG_COUNT != 1)
                                clickHeader(position);
                            break;
                        case 2:
                            // sel is the file index stored in the cell; the tap is dropped while a
                            // thumbnail download has touch disabled.
                            int sel = mAdapter.getData().get(position).getData();
                            if(!OnTouch) return;
                            String full_path = "";
                            SelThumb st = new SelThumb();
                            st.Type = m_nFromSNS;
                            GalleryFile galleryFile = null;
                            SNSImageFile image_File = null;
                            if(m_nFromSNS == 0){
                                galleryFile = GalleryContents.galleryFiles.elementAt(sel);
                                st.ThumbIds = galleryFile.m_lThumbnailId;
                            }else{
                                image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                                st.ThumbIds = image_File.m_lThumbnailId;
                            }
                            // pos is the entry's index in the selection, or negative when the
                            // photo is not selected; that picks the select path below or the
                            // unselect path in the else branch.
                            int pos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds,st);
                            if (pos < 0) {

                                // A full selection blocks new picks with an alert; one must be
                                // removed first.
                                if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }

                                String fileExtension = "";
                                int nImageWidth = 0;
                                int nImageHeight = 0;
                                long filesize = 0;

                                // Gallery files read pixel size and photo date from the file the
                                // first time they are needed (width or height still 0). Online
                                // files use the size recorded when the list was built and a fixed
                                // 31,457,280-byte size, which passes the strict greater-than size
                                // check below.
                                if(st.Type == 0){
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                    nImageWidth = galleryFile.m_nWidth;
                                    nImageHeight = galleryFile.m_nHeight;
                                    fileExtension = galleryFile.m_strFileExtension;
                                    filesize = galleryFile.m_lSize;
                                    full_path = galleryFile.m_strFullPath;
                                }
                                else{
                                    nImageWidth = image_File.m_nWidth;
                                    nImageHeight = image_File.m_nHeight;
                                    fileExtension = image_File.m_strFileExtension;
                                    filesize = 30 * 1024 * 1024;

                                    // Starts a background download of the small thumbnail to the
                                    // source folder + file name + '_.jpg', the file the preview
                                    // later draws from.
                                    String pngPath = GlobalConst.PHOTO_FROM_SNS_DIR[st.Type] + image_File.m_strName;
                                    String imageSmallURL = image_File.m_strOriginalUrl;
                                    DownloadThumbnail downloadThumbnail = new DownloadThumbnail(
                                            image_File.m_strSmallUrl, pngPath + "_.jpg");
                                    downloadThumbnail.execute();
                                    // For online photos the dialogs receive the original URL as
                                    // the path to show.
                                    full_path = imageSmallURL;
                                }

                                // A negative size marks an unreadable image; setting the extension
                                // to UNKNOWN makes the extension check below reject it.
                                if (nImageWidth < 0 || nImageHeight < 0) {
                                    fileExtension = "UNKNOWN";
                                }

                                // Finds the first free slot, scanning pages then slots: flags
                                // [true, false, true] give page 0, slot 1. With no free slot both
                                // stay 0, but the full-selection check above has already returned.
                                int page_no = 0;
                                int img_no = 0;
                                boolean break_all = false;
                                for (int p = 0; p < select_Image_status.size(); p++) {
                                    for (int i = 0; i < select_Image_status.get(p).size(); i++) {
                                        if (!select_Image_status.get(p).get(i)) {
                                            page_no = p;
                                            img_no = i;
                                            break_all = true;
                                            break;
                                        }
                                    }
                                    if (break_all) {
                                        break;
                                    }
                                }
                                final int finalPageNo = page_no;
                                final int finalImageNo = img_no;
                                // The minimum size of that free slot drives the LOW check; slots
                                // of different frame sizes can have different minimums.
                                int recommand_W = MinWidHet.get(page_no).get(img_no).MinWidth;
                                int recommand_H = MinWidHet.get(page_no).get(img_no).MinHeight;

                                // One PhotoCheckDlg serves every rejection: each check below adds
                                // the path and a reason code, shows it in one-photo mode and
                                // returns. Its dismiss listener selects the photo only when the
                                // dialog reports mIsDirty.
                                PhotoCheckDlg o_Dlg = new PhotoCheckDlg(MetalFrameSelectImageActivity.this);
                                o_Dlg.ALLOW_LOW = false;
                                if(st.Type == 0) {
                                    o_Dlg.mFromSNS = false;
                                }
                                else{
                                    o_Dlg.mFromSNS = true;
                                }
                                o_Dlg.recommand_width = recommand_W;
                                o_Dlg.recommand_height = recommand_H;
                                o_Dlg.photo_width = nImageWidth;
                                o_Dlg.photo_height = nImageHeight;

                                // Final copies let the dismiss listener flag the same file objects
                                // later.
                                final GalleryFile finalGalleryFile = galleryFile;
                                final SNSImageFile finalImage_File = image_File;
                                o_Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        PhotoCheckDlg dlg = (PhotoCheckDlg)dialogInterface;
                                        if(dlg.mIsDirty){

                                            // Same bookkeeping as the direct path below, except
                                            // IsLow is true: flag the file, store page and slot in
                                            // the SelThumb, add it and mark the slot taken. A
                                            // single-slot layout then moves straight on through
                                            // onNext.
                                            if(st.Type == 0){
                                                finalGalleryFile.m_bSelected = true;
                                            }
                                            else{
                                                finalImage_File.m_bSelected = true;
                                            }

                                            st.PageNo = finalPageNo;
                                            st.ImageNo = finalImageNo;
                                            st.IsLow = true;

                                            PhotoImageContents.selectedThumbIds.add(st);
                                            select_Image_status.get(finalPageNo).set(finalImageNo, true);
                                            if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                                onNext();
                                                return;
                                            }

                                            // Recomputes the tapped photo's header mark, then
                                            // redraws the grid and whichever panel UpDownStatus
                                            // shows.
                                            checkAllSelected(data.get(position).headerIndex);

                                            showGridView();
                                            if(UpDownStatus){
                                                if(IMG_COUNT > 1){
                                                    showPreviewImage();
                                                }
                                            }else{
                                                showSelInfo();
                                            }
                                        }
                                    }
                                });

                                // Checks run in a fixed order and the first failure wins:
                                // extension other than jpg, jpeg, png, heic or heif
                                // (case-insensitive) gives PNG, a side over 13000 px gives HIGH,
                                // more than 31,457,280 bytes gives SIZE, and a side below the slot
                                // minimum gives LOW.
                                boolean condition1 = !fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                                        !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                                        !fileExtension.toLowerCase().equals("heif");
                                if(condition1){
                                    o_Dlg.mSelThumsArray.add(full_path);
                                    o_Dlg.mSelReasons.add("PNG");
                                    o_Dlg.selectOneMode = true;
                                    o_Dlg.show();
                                    return;
                                }

                                boolean condition2 = nImageWidth > 13000 || nImageHeight > 13000;
                                if(condition2){
                                    o_Dlg.mSelThumsArray.add(full_path);
                                    o_Dlg.mSelReasons.add("HIGH");
                                    o_Dlg.selectOneMode = true;
                                    o_Dlg.show();
                                    return;
                                }

                                boolean condition3 = filesize > 30 * 1024 * 1024;
                                if(condition3){
                                    o_Dlg.mSelThumsArray.add(full_path);
                                    o_Dlg.mSelReasons.add("SIZE");
                                    o_Dlg.selectOneMode = true;
                                    o_Dlg.show();
                                    return;
                                }

                                // Width and height are compared as stored here, without the
                                // smaller-side swap of the bulk selectors: a 3000x2000 photo
                                // against a 2000x3000 minimum fails because its height 2000 is
                                // below 3000.
                                boolean condition4 = nImageWidth < recommand_W || nImageHeight < recommand_H;
                                if(condition4){
                                    o_Dlg.mSelThumsArray.add(full_path);
                                    o_Dlg.mSelReasons.add("LOW");
                                    o_Dlg.selectOneMode = true;
                                    o_Dlg.show();
                                    return;
                                }

                                // All checks passed: the photo goes into the first free slot with
                                // IsLow false.
                                if(st.Type == 0){
                                    galleryFile.m_bSelected = true;
                                }
                                else{
                                    image_File.m_bSelected = true;
                                }

                                st.PageNo = page_no;
                                st.ImageNo = img_no;
                                st.IsLow = false;

                                PhotoImageContents.selectedThumbIds.add(st);
                                select_Image_status.get(page_no).set(img_no, true);

                                // With one slot the first pick completes the selection and the
                                // screen moves on at once.
                                if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                    onNext();
                                    return;
                                }

                                checkAllSelected(data.get(position).headerIndex);

                                showGridView();
                                if (UpDownStatus) {
                                    if (IMG_COUNT > 1) {
                                        showPreviewImage();
                                    }
                                } else {
                                    showSelInfo();
                                }

                            } else {
                                // Unselect: the stored SelThumb, not the lookup key, carries the
                                // page and slot to free, so the right slot flag is cleared.
                                SelThumb stUnSel = PhotoImageContents.selectedThumbIds.get(pos);
                                if(stUnSel.Type == 0){
                                    galleryFile.m_bSelected = false;
                                }else{
                                    image_File.m_bSelected = false;
                                }
                                // Slots free up in any order; later picks fill the lowest free
                                // slot first.
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, stUnSel);
                                select_Image_status.get(stUnSel.PageNo).set(stUnSel.ImageNo, false);
                                if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                    onNext();
                                    return;
                                }

                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
                                if(UpDownStatus){
                                    if(IMG_COUNT > 1){
                                        showPreviewImage();
                                    }
                                }else{
                                    showSelInfo();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            break;
                        case 2:
                            // A long click right after a pinned-header tap is consumed just to
                            // clear the flag.
                            if(isHeaderClicked){
                                isHeaderClicked = false;
                                return;
                            }

                            // sel is the file index of the long-pressed cell; the viewer receives
                            // it as the starting photo.
                            int sel = mAdapter.getData().get(position).getData();

                            SelThumb st = new SelThumb();
                            // Gallery files get their size read now, so the viewer and its checks
                            // have dimensions.
                            if(m_nFromSNS == 0){
                                GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(sel);
                                st.ThumbIds = galleryFile.m_lThumbnailId;

                                if(st.Type == 0){
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                }
                            }

                            // Opens the zoom viewer with the shown list, slot flags and minimums;
                            // it can change the selection, and onActivityResult takes back its
                            // SelectStatus.
                            Intent intent = new Intent(MetalFrameSelectImageActivity.this, ImageZoomViewerActivity.class);
                            intent.putExtra("FromSNS", m_nFromSNS);
                            intent.putExtra("IMG_COUNT",IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            intent.putExtra("SelectStatus", select_Image_status);
                            intent.putExtra("MinWidHet", MinWidHet);
                            intent.putExtra("Sel", sel);
                            intent.putExtra("ALLOW_EXCEPTION", false);
                            startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                            break;
                    }
                }
            });
            // Taps on the header pinned at the top go to clickHeader too, and mark isHeaderClicked
            // for the long-click handler.
            OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int currentHeader, int position) {
                    if(IMG_COUNT != 1){
                        isHeaderClicked = true;
                        clickHeader(position);
                    }
                }

                @Override
                public void onHeaderLongClick(View view, int currentHeader, int position) {

                }
            };
            // Pins the type 1 rows (date headers) at the top while scrolling, with the divider
            // turned off.
            PinnedHeaderItemDecoration pinnedHeaderItemDecoration = new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(headerClickListener)
                    .create();
            mRecyclerView.addItemDecoration(pinnedHeaderItemDecoration);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
        // Registered once; the listener reads m_nFromSNS when it fires, so it follows later source
        // changes.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At the bottom of the list, Instagram views that already hold more than 23 photos
                // load more. The session token is re-read from the "fenralix_photo" preferences each
                // time.
                if(!recyclerView.canScrollVertically(1)){
                    // Example: with 96 Instagram photos listed, reaching the end calls
                    // readMoreInstagramImages(96), which raises limitCnt to 196 and starts a
                    // download unless one is running.
                    if(m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23){
                        SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        m_InstagramSession = sp.getString("account_instagram_session", "");
                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }

        });
        }
    }

    /**
     * Raises the download target to count + 100 before checking loadingFlag, so the target rises
     * even when no new task starts.
     */
    private void readMoreInstagramImages(int count){
        limitCnt = count + 100;
        if(!loadingFlag){
            new InstagramDownloadTask().execute();
        }
    }

    /**
     * Rebuilds grid rows from m_arrFileIndexs. For the phone it sorts by action (0 and 2 newest
     * first, 1 and 3 oldest first; 0 and 1 compare m_lCreateDate, other values the m_strCreateDate
     * text, any value above 2 acting as 3) and inserts a header wherever the date text changes;
     * online sources get plain photo rows. Then it redraws and sets panels for UpDownStatus.
     */
    private void makeImageData(int action) {
        data.clear();
        if (m_nFromSNS == 0) {             //휴대폰에서 불러올 때
            if(action == 0){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate.
                                compareTo(GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate);
                    }
                });
            }else if(action == 1){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate.
                                compareTo(GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate);
                    }
                });
            }else if(action == 2) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_strCreateDate.
                                compareTo(GalleryContents.galleryFiles.elementAt(o1).m_strCreateDate);
                    }
                });
            }else{
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_strCreateDate.
                                compareTo(GalleryContents.galleryFiles.elementAt(o2).m_strCreateDate);
                    }
                });
            }

            // Headers group runs of consecutive files with equal m_strCreateDate text, so the
            // grouping follows the sort order; ij is the header being filled.
            PinnedHeaderEntity<Integer> ij = null;
            String now_date = "-1";
            int prev_Year = 0;
            String dateData = "";
            int headerIndex = -1;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                String createDate = galleryFile.m_strCreateDate;
                // The date text is split on '.' and then on '-'; with three parts it becomes
                // month, day and weekday, with the year added only when it differs from the
                // previous header's year. Empty, placeholder or shorter dates keep the no-date
                // label, and today or yesterday replace the label.
                if (!now_date.equals(createDate)) {
                    dateData = "촬영일 없음";
                    if(!createDate.equals("") && !createDate.equals("1970.1.1")){
                        String[] dateStr = createDate.split("\\.");
                        if (dateStr.length < 3) {
                            dateStr = createDate.split("-");
                        }
                        if (dateStr.length >= 3) {
                            int year = Integer.valueOf(dateStr[0]);
                            int month = Integer.valueOf(dateStr[1]);
                            int day = Integer.valueOf(dateStr[2]);

                            String dayOfDate = GlobalFunction.DayofDate(year, month, day) + "요일";
                            if (prev_Year == year) {
                                dateData = String.format("%d월 %d일 %s", month, day, dayOfDate);
                            } else {
                                dateData = String.format("%d년 %d월 %d일 %s", year, month, day, dayOfDate);
                                prev_Year = year;
                            }
                        }
                    }

                    if(createDate.equals(GlobalFunction.getTodayStr())){
                        dateData = "오늘";
                    }else if(createDate.equals(GlobalFunction.getYesterdayStr())){
                        dateData = "어제";
                    }

                    // When a new header starts, the previous header's child list is complete, so
                    // its all-selected mark is recomputed now; the last header gets the same after
                    // the loop.
                    if (headerIndex != -1) {
                        checkAllSelected(headerIndex);
                    }

                    // Header rows carry data 0 and type 1; each child row stores the file index,
                    // type 2, the label and its header's position, and the header's dataList
                    // collects the children's positions for header taps.
                    ij = new PinnedHeaderEntity<>(0, 1, dateData);
                    data.add(ij);
                    headerIndex = data.size() - 1;
                    now_date = createDate;
                }
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, dateData, headerIndex));
                // The row position is kept on the file so the strip's removal handler can find the
                // row's header later.
                galleryFile.m_nGridPosition = data.size() - 1;
                if (dateData != null) {
                    ij.dataList.add(data.size() - 1);
                }
            }
            if (headerIndex != -1) {
                checkAllSelected(headerIndex);
            }
        } else {
            // Online sources get no date headers: every row is a photo with an empty label.
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, ""));
            }
        }
        // Rows are rebuilt in data first, so showGridView only has to notify the adapter.
        showGridView();

        // Restores the panel matching UpDownStatus, since a source change may have hidden both.
        if (UpDownStatus) {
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

        // Single-slot layouts hide preview, strip and toggle, because a pick leaves the screen at
        // once.
        if (IMG_COUNT == 1) {
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the folder list: row 0 is all photos (tag -1) with the first folder's cover, then
     * one row per GalleryContents folder tagged with its id. Tapping a row or its cover lists that
     * folder's files (or all files), switches the source to the phone, scrolls to the top and
     * rebuilds the grid.
     */
    private void GalleryList() {
        layoutList.removeAllViews();
        // nCount + 1 rows: index 0 is the extra all-photos row, index i the folder at i - 1.
        int nCount = GalleryContents.galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < nCount + 1; i++) {
            View row = inflater.inflate(R.layout.selgallery_item, null);
            int nDirId = -1;
            if (i == 0) {
                ((TextView) row.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) row.findViewById(R.id.txtTotalCount)).setText(
                        GalleryContents.galleryFiles.size() + "장");
                // Cover load failures are caught, so a missing file leaves the row without an
                // image and the list keeps building.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryDir galleryDir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        GalleryContents.GalleryFile galleryFile =
                                GalleryContents.getGalleryFileByThumbId(galleryDir.m_lMainThumbnailId);
                        String full_path = "file://" + galleryFile.m_strFullPath;
                        imageLoader.displayImage(full_path, ((ImageView) row.findViewById(R.id.imgGalleryPhoto)), options, null);
                    } catch (Exception ex) {

                    } catch (OutOfMemoryError ee) {
                        ee.printStackTrace();
                    }
                }
            } else {
                GalleryDir galleryDir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId = galleryDir.m_nId;
                ((TextView) row.findViewById(R.id.txtGalleryName)).setText(galleryDir.m_strName);
                ((TextView) row.findViewById(R.id.txtTotalCount)).setText(
                        galleryDir.m_nFileCnt + "장");
                try {
                    GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(galleryDir.m_lMainThumbnailId);
                    String full_path = "file://" + galleryFile.m_strFullPath;
                    imageLoader.displayImage(full_path, ((ImageView) row.findViewById(R.id.imgGalleryPhoto)), options, null);
                } catch (Exception ex) {

                } catch (OutOfMemoryError ee) {
                    ee.printStackTrace();
                }
            }

            row.setTag(nDirId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the folder id; a negative id means all photos.
                    m_nSelectedDirId = (int) v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ImageView imageGallerySelect = findViewById(R.id.imageGallerySelect);
                    imageGallerySelect.setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {        // 갤러리
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        // A folder id no longer found leaves the current grid unchanged.
                        if (m_curDir == null) {
                            return;
                        }
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);

                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();

                    // Example: files in folders [3, 5, 3] with folder 3 tapped give
                    // m_arrFileIndexs [0, 2]; the all-photos row gives [0, 1, 2].
                    for (int j = 0; j < nFileCnt; j++) {
                        GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(j);
                        if (m_nSelectedDirId < 0) {          // 모든사진 갤러리
                            m_arrFileIndexs.add(j);
                        } else if (galleryFile.m_nDirId == m_nSelectedDirId) {
                            m_arrFileIndexs.add(j);
                        }
                    }

                    // A folder pick switches the grid back to the phone source and closes the
                    // folder panel.
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    // Scrolls to the top before rebuilding, so the new listing starts at its first
                    // header.
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // The cover image carries the same tag and an identical listener, so tapping it
            // behaves like tapping the row.
            row.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            row.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (int) v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ImageView imageGallerySelect = findViewById(R.id.imageGallerySelect);
                    imageGallerySelect.setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {        // 갤러리
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null) {
                            return;
                        }
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);

                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();

                    for (int j = 0; j < nFileCnt; j++) {
                        GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(j);
                        if (m_nSelectedDirId < 0) {          // 모든사진 갤러리
                            m_arrFileIndexs.add(j);
                        } else if (galleryFile.m_nDirId == m_nSelectedDirId) {
                            m_arrFileIndexs.add(j);
                        }
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // Reopens the previous choice after a rebuild: row 0 is clicked on the first build and
            // whenever all photos was the last choice; a folder row is clicked when its id equals
            // m_nSelectedDirId. Example: a later build with folder 5 selected clicks only the row
            // tagged 5.
            if ((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if(nDirId == m_nSelectedDirId){
                    row.callOnClick();
                }
            } else {
                row.callOnClick();
                isFirst = false;
            }

            // The last row drops its divider.
            if (i == nCount) {
                row.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            }
            layoutList.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps each slot 0..IMG_COUNT-1 to the selected photo whose ImageNo equals it, or null for an
     * empty slot, turns them into ImageFile entries and shows the composed bitmap in imgView with
     * 35 dp side padding. If composing fails the previous image stays.
     */
    private void showPreviewImage() {
        ArrayList<ImageFile> imageFileArr = new ArrayList<>();
        imageFileArr.clear();
        ArrayList<SelThumb> selThumbsArray = new ArrayList<>();
        selThumbsArray.clear();
        // Example: picks with ImageNo 1 and 0 in a three-slot layout give [pick 0, pick 1, null].
        for (int i = 0; i < IMG_COUNT; i++) {
            boolean is_contains = false;
            for(int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++){
                SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(j);
                if (selThumb.ImageNo == i) {
                    is_contains = true;
                    selThumbsArray.add(selThumb);
                    break;
                }
            }
            if(!is_contains){
                selThumbsArray.add(null);
            }
        }

        for(int i = 0; i < selThumbsArray.size(); i++){
            if (selThumbsArray.get(i) == null) {
                imageFileArr.add(null);
            } else {
                SelThumb selThumb = selThumbsArray.get(i);
                ImageFile one_file = new ImageFile();

                one_file.mIsLow = selThumb.IsLow;
                // Gallery picks are looked up by thumbnail id and read rotation and size from the
                // file; online picks point at the source's download folder plus file name.
                if (selThumb.Type == 0) {
                    GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                    one_file.setLocalPath(galleryFile.m_strFullPath);
                    one_file.m_nThumbId = galleryFile.m_lThumbnailId;
                    one_file.m_bSNS = false;
                    one_file.setInitRotationAndImageSize();
                } else {
                    // An online entry whose index lies past the end of its source list is skipped.
                    if(PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.size() <= selThumb.ThumbIds.intValue()){
                        continue;
                    }
                    SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.
                            elementAt(selThumb.ThumbIds.intValue());
                    one_file.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
                    one_file.m_nThumbId = snsImageFile.m_lThumbnailId;
                    one_file.m_bSNS = true;
                }
                imageFileArr.add(one_file);
            }
        }

        // The composed bitmap is applied only when it exists and has not been recycled.
        Bitmap bmp = getPreviewMetalFrameBitmap(MetalFrameSelectImageActivity.this, photoInfo, imageFileArr);
        if (bmp != null && !bmp.isRecycled()) {
            imgView.setImageBitmap(bmp);
        }

        imgView.setAdjustViewBounds(true);

        // 35 dp on each side, converted to pixels for the current screen density.
        int padding = Utils.convertDipToPixels(MetalFrameSelectImageActivity.this, 35);
        imgView.setPadding(padding,0,padding, 0);
    }

    /**
     * Composes a quarter-scale preview: backgrounds first, then photos cropped into their frames,
     * then icons, so icons cover photos. Example: a 2400x1600 layout gives a 600x400 canvas, and a
     * frame at (200, 100) sized 800x800 is drawn at (50, 25) sized 200x200. Any exception or
     * out-of-memory returns null.
     */
    private Bitmap getPreviewMetalFrameBitmap(Context mContext, MetalFramePhotoInfo metalFramePhotoInfo,
                                              ArrayList<ImageFile> imageFileArr) {
        MyPaint paint = new MyPaint();
        try {
            // 캔버스
            int pv_width = (int) (metalFramePhotoInfo.getWidth() * 0.25f);
            int pv_height = (int) (metalFramePhotoInfo.getHeight() * 0.25f);

            // ARGB_8888 keeps transparency, so unpainted areas stay transparent.
            Bitmap bmCanvas = Bitmap.createBitmap(pv_width, pv_height, Bitmap.Config.ARGB_8888);
            Canvas canvasEx = new Canvas(bmCanvas);

            // Each background is decoded, stretched into its scaled rectangle and recycled right
            // after drawing; undecodable ones are skipped.
            for (int i = 0; i < metalFramePhotoInfo.getBgArray().size(); i++) {
                MetalFramePhotoInfo.BgInfo bgInfo = metalFramePhotoInfo.getBgArray().get(i);
                float x = bgInfo.getX() * 0.25f;
                float y = bgInfo.getY() * 0.25f;
                float w = bgInfo.getWidth() * 0.25f;
                float h = bgInfo.getHeight() * 0.25f;

                Bitmap bitmap = Utils.getSafeDecodeBitmap(bgInfo.getBgPath(), 256);
                if (bitmap == null)
                    continue;

                canvasEx.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect((int) x, (int) y, (int) (x + w), (int) (y + h)), paint);

                bitmap.recycle();
            }

            // Frame i takes slot i from imageFileArr, so slot order must match frame order.
            for (int i = 0; i < metalFramePhotoInfo.getFrameArray().size(); i++) {
                MetalFramePhotoInfo.FrameInfo frameInfo = metalFramePhotoInfo.getFrameArray().get(i);
                float x = frameInfo.getX() * 0.25f;
                float y = frameInfo.getY() * 0.25f;
                float w = frameInfo.getWidth() * 0.25f;
                float h = frameInfo.getHeight() * 0.25f;

                // Frames beyond the supplied slot list end the loop.
                if (i >= imageFileArr.size()) {
                    break;
                }
                ImageFile imageFile = imageFileArr.get(i);
                // Empty slot: gray rectangle with a lighter inset as a placeholder.
                if (imageFile == null) {
                    Paint rectPaint = new Paint();
                    rectPaint.setColor(Color.parseColor("#b3b3b3"));
                    canvasEx.drawRect((int) x, (int) y, (int) (x + w), (int) (y + h), rectPaint);
                    rectPaint.setColor(Color.parseColor("#e6e6e6"));
                    canvasEx.drawRect((int) x + 1, (int) y + 1, (int) (x + w) - 2, (int) (y + h) - 2, rectPaint);

                } else {
                    // Online photos append the '_.jpg' suffix that DownloadThumbnail's saved file
                    // carries; a file not yet on disk leaves the frame undrawn.
                    if(imageFile.m_bSNS){
                        imageFile.m_strFilePath += "_.jpg";
                    }
                    File file = new File(imageFile.m_strFilePath);
                    if (!file.exists()) {
                        continue;
                    }

                    // The crop rectangle is set for this frame's width and height; its values are
                    // scaled by resizeRatio below to fit the decoded bitmap.
                    imageFile.setInitRotationAndImageSize();
                    imageFile.setCropRect(frameInfo.getWidth(), frameInfo.getHeight());

                    // The bitmap is decoded reduced and already rotated, so the crop applies to
                    // the upright image.
                    Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, 256, imageFile.getRotation());
                    if (bitmap == null) {
                        continue;
                    }

                    // Example: decoded width 512 against getRWidth 4096 gives ratio 0.125, so a
                    // crop left of 800 becomes sx 100.
                    float resizeRatio = bitmap.getWidth() / (float) imageFile.getRWidth();
                    int sx = (int) (imageFile.mCropLeft * resizeRatio);
                    int sy = (int) (imageFile.mCropTop * resizeRatio);
                    int sWidth = (int) ((imageFile.mCropRight - imageFile.mCropLeft) * resizeRatio);
                    int sHeight = (int) ((imageFile.mCropBottom - imageFile.mCropTop) * resizeRatio);
                    if (sx < 0) {
                        sx = 0;
                    }
                    if (sy < 0) {
                        sy = 0;
                    }

                    // The clamps keep the source rectangle inside the bitmap: sx 100 with sWidth
                    // 450 on a 512-wide bitmap shrinks sWidth to 412.
                    if (sx + sWidth > bitmap.getWidth()) {
                        sWidth = bitmap.getWidth() - sx;
                    }
                    if (sy + sHeight > bitmap.getHeight()) {
                        sHeight = bitmap.getHeight() - sy;
                    }

                    // The crop is stretched into the frame rectangle, and the decoded bitmap is
                    // recycled right after.
                    canvasEx.drawBitmap(bitmap, new Rect(sx, sy, sx + sWidth, sy + sHeight),
                            new Rect((int) x, (int) y, (int) (x + w), (int) (y + h)), paint);
                    bitmap.recycle();
                }
            }

            // Icons are drawn last, decoded the same way as backgrounds, over the photos.
            for (int i = 0; i < metalFramePhotoInfo.getIconArray().size(); i++) {
                MetalFramePhotoInfo.IconInfo iconInfo = metalFramePhotoInfo.getIconArray().get(i);
                float x = iconInfo.getX() * 0.25f;
                float y = iconInfo.getY() * 0.25f;
                float w = iconInfo.getWidth() * 0.25f;
                float h = iconInfo.getHeight() * 0.25f;

                Bitmap bitmap = Utils.getSafeDecodeBitmap(iconInfo.getIconPath(), 512);
                if (bitmap == null)
                    continue;
                canvasEx.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect((int) x, (int) y, (int) (x + w), (int) (y + h)), paint);

                bitmap.recycle();
            }

            // The caller owns the returned bitmap; it replaces the image in imgView.
            return bmCanvas;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // Online source buttons open a login screen while their source has no images, and
        // otherwise show that source.
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Moving on needs exactly IMG_COUNT picks; fewer shows a notice.
                if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT){
                    new ConfirmDlg(this, IMG_COUNT  + "장을 선택해 주십시오.").show();
                }else{
                    onNext();
                }
                break;
            case R.id.btnAllRemoveSelected:
                // Clear-all: unflags each selected file in its source before the list is emptied,
                // since the flags are looked up through the list entries.
                for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
                    SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
                    if (selThumb.Type == 0) {
                        GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        galleryFile.m_bSelected = false;
                    } else {
                        SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.
                                elementAt(selThumb.ThumbIds.intValue());
                        snsImageFile.m_bSelected = false;
                    }
                }
                // Frees every slot of page 0, drops every header's all-selected mark and the skip
                // flags, then empties the selection and redraws.
                for (int i = 0; i < IMG_COUNT; i++) {
                    select_Image_status.get(0).set(i, false);
                }
                for (int i = 0; i < data.size(); i++) {
                    if(data.get(i).isAllSelect()){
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
            case R.id.btnAllSelect:
                // Sets the walk bound for the current source, then onSelect(0) walks
                // m_arrFileIndexs from the start, filling free slots and asking through dialogs
                // about rejected photos.
                if (m_nFromSNS != 0) {
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                } else {
                    if (m_nSelectedDirId < 0) {
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    } else {
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                    }
                }

                //자동적으로 사진을 선택하게 함
                onSelect(0);
                break;
            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle:
                // Title and phone button toggle the folder panel: when it is open, closing reopens
                // the current source, rebuilding the folder list for the phone or re-running that
                // source's button.
                if(isFolder){
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE) {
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
                    break;
                }

                // Opening shows folders and source buttons in place of the grid and preview, and
                // resets the title to all photos.
                layoutSubPhone.setVisibility(View.VISIBLE);
                txtDetailTitle.setText("모든 사진");
                ImageView imageGallerySelect = findViewById(R.id.imageGallerySelect);
                imageGallerySelect.setImageResource(R.drawable.icon_blue_drop_up);
                btnUpDownPreview.setVisibility(View.GONE);
                layoutPreview.setVisibility(View.GONE);

                layoutImage.setVisibility(View.GONE);
                layoutSNSBottom.setVisibility(View.VISIBLE);
                isFolder = true;
                break;
            case R.id.btnSNSKakao:
                isFolder = false;
                // Image_count 0 means the source is not loaded yet; its login screen loads it and
                // the OK result in onActivityResult shows it. Otherwise every file of the source
                // is listed in stored order and the grid rebuilt without headers.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0){
                    Intent qintent = new Intent(MetalFrameSelectImageActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(qintent, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                    break;
                }else{
                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                    imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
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
                // Same flow as Kakao, for Google Drive.
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0){
                    Intent qintent = new Intent(MetalFrameSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(qintent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                    break;
                }else{
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                    imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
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
                // Same flow as Kakao, for Facebook.
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0){
                    Intent qintent = new Intent(MetalFrameSelectImageActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(qintent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                    break;
                }else{
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                    imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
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
            case R.id.btnSNSInstagram:
                isFolder = false;
                // Same flow as Kakao, for Instagram; further pages are then loaded by the scroll
                // listener.
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0){
                    Intent qintent = new Intent(MetalFrameSelectImageActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(qintent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                    break;
                }else{
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                    imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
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
            // The chosen index becomes both m_nSortType and makeImageData's action, so the labels
            // must keep that order.
            case R.id.txtSortType:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("정렬방식선택");
                builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        m_nSortType = i;
                        makeImageData(m_nSortType);
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
                break;
            // Switches between the preview and the selected-photo strip; the preview is redrawn on
            // showing only for multi-slot layouts.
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

                    if(IMG_COUNT > 1){
                        showPreviewImage();
                    }
                }
                break;

        }
    }

    /**
     * Updates the strip: a count text of picks over IMG_COUNT, a one-time adapter whose item click
     * removes that photo, and a delayed scroll to the end. Returns early when the strip views are
     * missing from the layout or the selection list is null.
     */
    private void showSelInfo() {
        View contentView = findViewById(R.id.selPhotoListView);
        if (findViewById(R.id.txtSelInfo) == null
                || PhotoImageContents.selectedThumbIds == null) {
            return;
        }
        TextView txtSelInfo = (TextView) findViewById(R.id.txtSelInfo);
        // The picked count is highlighted against IMG_COUNT in white through HTML font tags.
        txtSelInfo.setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

        // The adapter and its removal listener are made once and reused; later calls just notify
        // it.
        if (mSelectedPhotoAdapter == null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tapped item's tag is its SelThumb; removing it frees its slot on page 0
                    // and unflags the file.
                    final SelThumb selThumb = (SelThumb) v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);

                    select_Image_status.get(0).set(selThumb.ImageNo, false);

                    if (selThumb.Type == 0) {
                        GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        galleryFile.m_bSelected = false;
                        int nPos = galleryFile.m_nGridPosition;
                        // The header mark is recomputed only when the phone grid is shown and the
                        // saved row position still holds this very file; after a source or folder
                        // change that position can point elsewhere.
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == galleryFile)
                            checkAllSelected(data.get(nPos).headerIndex);
                    } else {
                        // Online picks use ThumbIds as the index into their source list.
                        SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());
                        snsImageFile.m_bSelected = false;
                    }

                    // Redraws the grid so the removed photo loses its overlay, and the strip
                    // itself.
                    showGridView();
                    showSelInfo();

                }
            };

            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, onClickListener, options, imageLoader);
            HorizontalListView mHorizontalListView = (HorizontalListView) contentView;
            mHorizontalListView.setAdapter(mSelectedPhotoAdapter);
        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        // Scrolls after 300 ms so the list has laid out its new items; each item counts as 80 dp,
        // so 3 picks scroll to 240 dp in pixels.
        Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                HorizontalListView mHorizontalListView = (HorizontalListView) contentView;
                int width = Utils.convertDipToPixels(MetalFrameSelectImageActivity.this, 80);
                mHorizontalListView.scrollTo(width * PhotoImageContents.selectedThumbIds.size());

                return true;
            }
        });
        mHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Silent bulk select used after a skip-all choice: walks from index 0 until the walk bound or
     * a full selection, skipping already selected, unsupported, over 13000 px, over 30 MB and
     * below-minimum photos without asking. Accepted photos take the first free slot of page 0 with
     * IsLow false, and each step recomputes that photo's header mark.
     */
    private void selAllFiles() {
        if (m_nFromSNS != 0) {
            nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        } else {
            if (m_nSelectedDirId < 0) {
                nFileCntInDir = GalleryContents.galleryFiles.size();
            } else {
                nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
            }
        }
        int count = 0;
        GalleryFile galleryFile;
        SNSImageFile image_File;
        // Every iteration advances count by one, so the loop ends after at most nFileCntInDir
        // steps.
        while (count < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {

            SelThumb selThumb = new SelThumb();
            int nImageWidth = 0;
            int nImageHeight = 0;
            String fileExtension = "";
            long filesize = 0;
            galleryFile = null;
            image_File = null;

            // Phone files are reached through m_arrFileIndexs, so the walk follows the current
            // sort order.
            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(count));
                if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                    galleryFile.setImageSizeFromFile();
                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                }
                nImageWidth = galleryFile.m_nWidth;
                nImageHeight = galleryFile.m_nHeight;
                selThumb.Type = 0;
                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                fileExtension = galleryFile.m_strFileExtension;
                filesize = galleryFile.m_lSize;
            } else {
                image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(count);
                nImageWidth = image_File.m_nWidth;
                nImageHeight = image_File.m_nHeight;
                selThumb.Type = m_nFromSNS;
                selThumb.ThumbIds = image_File.m_lThumbnailId;
                fileExtension = image_File.m_strFileExtension;
                filesize = 30 * 1024 * 1024;
            }

            int page = 0;
            int pos = 0;
            // Free-slot search on page 0; the loop condition guarantees a free slot exists here.
            for (int i = 0; i < IMG_COUNT; i++) {
                if (!select_Image_status.get(page).get(i)) {
                    pos = i;
                    break;
                }
            }
            int recommand_W = MinWidHet.get(page).get(pos).MinWidth;
            int recommand_H = MinWidHet.get(page).get(pos).MinHeight;

            // Already selected photos are passed over but still refresh their header mark.
            if(PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                checkAllSelected(data.get(getPositionOfEntity(count)).headerIndex);
                count++;
                continue;
            }

            // Swaps so width is the smaller side before the checks: 4000x3000 becomes 3000x4000.
            if(nImageWidth > nImageHeight){
                int tmp = nImageHeight;
                nImageHeight = nImageWidth;
                nImageWidth = tmp;
            }

            // isPNG is true for any extension outside the supported list, not for png files.
            boolean isPNG = false;
            if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                    !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                    !fileExtension.toLowerCase().equals("heif")) {
                isPNG = true;
            }

            if(isPNG){
                checkAllSelected(data.get(getPositionOfEntity(count)).headerIndex);
                count++;
                continue;
            }
            boolean isTooLarge = false;
            if(nImageWidth > 13000 || nImageHeight > 13000){
                isTooLarge = true;
            }
            if(isTooLarge){
                checkAllSelected(data.get(getPositionOfEntity(count)).headerIndex);
                count++;
                continue;
            }
            // Online entries carry exactly 31,457,280 bytes here, which the strict greater-than
            // lets through.
            boolean isTooLarge30M = filesize > 30 * 1024 * 1024;
            if(isTooLarge30M){
                checkAllSelected(data.get(getPositionOfEntity(count)).headerIndex);
                count++;
                continue;
            }

            // Below-minimum photos are skipped rather than marked IsLow in this silent pass.
            boolean isLow = nImageWidth < recommand_W || nImageHeight < recommand_H;
            if(isLow){
                checkAllSelected(data.get(getPositionOfEntity(count)).headerIndex);
                count++;
                continue;
            }

            // The accepted photo takes the slot found above and flags its file as selected.
            selThumb.ImageNo = pos;
            PhotoImageContents.selectedThumbIds.add(selThumb);
            select_Image_status.get(0).set(pos, true);
            if (m_nFromSNS == 0) {
                galleryFile.m_bSelected = true;
            } else {
                image_File.m_bSelected = true;
            }

            checkAllSelected(data.get(getPositionOfEntity(count)).headerIndex);
            count++;
        }
        // One redraw after the whole pass instead of per photo.
        showGridView();
        showSelInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results act; cancelled zoom or login screens leave the screen as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                // A single-slot layout with its one pick moves on at once.
                if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                    onNext();
                    return;
                }
                // The viewer's SelectStatus replaces the slot flags, since the viewer may have
                // changed the selection.
                select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");
                showGridView();
                if(UpDownStatus){
                    if(IMG_COUNT > 1){
                        showPreviewImage();
                    }
                }else{
                    showSelInfo();
                }

            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                // After a successful login the source is shown the same way its button does once
                // loaded.
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                ImageView imageGallerySelect_ = findViewById(R.id.imageGallerySelect);
                imageGallerySelect_.setImageResource(R.drawable.icon_blue_drop_down);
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
    }

    /**
     * Collects online picks whose original is not yet at folder + name, reorders the selection by
     * slot, then either downloads the missing originals (DownloadImage continues on success) or
     * opens the setting screen at once and finishes.
     */
    void onNext() {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> filenames = new ArrayList<>();
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
            // Phone picks need no download; only online picks are checked for a local original.
            if (selThumb.Type != 0) {
                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                File thumbImgFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
                // Originals go to the source folder + file name, without the '_.jpg' thumbnail
                // suffix.
                if (!FileManager.isFileExist(thumbImgFile)) {
                    urls.add(snsImageFile.m_strOriginalUrl);
                    filenames.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
                }
            }
        }
        ArrayList<SelThumb> arrSort = new ArrayList<>();
        arrSort.clear();

        // Reorders by ImageNo: for i from 0 to size-1, the pick whose slot is i goes to position
        // i, and a slot number with no pick gives a null entry. Example: picks in slots [2, 0, 1]
        // become [slot 0, slot 1, slot 2].
        for(int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++){
            boolean is_contains = false;
            for(int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++){
                SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(j);
                if (selThumb.ImageNo == i) {

                    is_contains = true;
                    arrSort.add(selThumb);
                    break;
                }
            }
            if(!is_contains){
                arrSort.add(null);
            }
        }

        // The shared list is cleared and refilled in place, so every holder of that list object
        // sees the new order.
        PhotoImageContents.selectedThumbIds.clear();

        for(SelThumb obj : arrSort){
            PhotoImageContents.selectedThumbIds.add(obj);
        }

        // With downloads pending, the hand-off waits for DownloadImage to finish.
        if (urls.size() > 0) {
            DownloadImage downloadImage = new DownloadImage();
            downloadImage.url_List = urls;
            downloadImage.filePath = filenames;
            downloadImage.execute();

        } else {

            // The setting screen receives the design type and the design record; the picks travel
            // through PhotoImageContents.selectedThumbIds.
            Intent intent = new Intent(MetalFrameSelectImageActivity.this, MetalFramePhotoSettingActivity.class);
            intent.putExtra("SEL_SIZE",mSelDesignInfo.type);
            intent.putExtra("SEL_DESIGN",mSelDesignInfo);
            startActivity(intent);

            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Asks for confirmation; only a dismissal with mIsDirty set goes back to design selection,
     * finishes this screen and clears the shared selection.
     */
    @Override
    public void onBackPressed() {
        Confirm2Dlg confirm = new Confirm2Dlg(MetalFrameSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        confirm.show();
        confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialogInterface;
                if (dlg.mIsDirty) {
                    Intent intent = new Intent(MetalFrameSelectImageActivity.this, MetalFrameDesignSelectActivity.class);
                    startActivity(intent);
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

        // Later resumes, such as returning from a login or the zoom viewer, rebuild the folder
        // list only when reLoadGallery returns true.
        if (!mFirstLoad) {
            if (reLoadGallery()) {
                GalleryList();
            }
        } else {
            mFirstLoad = false;
        }

    }

    /**
     * Bulk-selects the photos under the tapped header; doInBackground does nothing, so the task
     * just brackets selectAllPhotoOfDay with the loading overlay. Dismissing its dialog records
     * that photo as low resolution if mIsDirty, sets ALL_SKIP from its ALL_Select, counts one
     * photo done and starts a fresh task to continue.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            // Shows the loading overlay and starts its animation before the selection work in
            // onPostExecute.
            MetalFrameSelectImageActivity.this.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            MetalFrameSelectImageActivity.this.mloadingImageHandler.sendEmptyMessage(0);

            // The dialog starts with no file; onPostExecute shows it only when a galleryFile was
            // set.
            photoCheckDlg = new PhotoCheckDlg(MetalFrameSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;

            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialogInterface;
                    if (dlg.mIsDirty) {
                        // Same first-free-slot search as the tap path.
                        int page_no = 0;
                        int img_no = 0;
                        boolean break_all = false;
                        for (int p = 0; p < select_Image_status.size(); p++) {
                            for (int i = 0; i < select_Image_status.get(p).size(); i++) {
                                if (!select_Image_status.get(p).get(i)) {
                                    page_no = p;
                                    img_no = i;
                                    break_all = true;
                                    break;
                                }
                            }
                            if (break_all) {
                                break;
                            }
                        }

                        // The dialog's file is selected with IsLow true into that slot.
                        dlg.galleryFile.m_bSelected = true;
                        SelThumb st = new SelThumb();
                        st.Type = m_nFromSNS;
                        st.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        st.IsLow = true;
                        st.PageNo = page_no;
                        st.ImageNo = img_no;
                        PhotoImageContents.selectedThumbIds.add(st);
                        select_Image_status.get(page_no).set(img_no, true);

                        // The dialog's all-select choice decides whether later photos in the group
                        // are accepted without asking.
                        if (dlg.ALL_Select) {
                            ALL_SKIP = true;
                        } else {
                            ALL_SKIP = false;
                        }
                    }

                    // Counts the photo the dialog handled, then resumes the group in a new task.
                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Examines the group first, then hides the overlay and stops its animation.
            selectAllPhotoOfDay(photoCheckDlg);
            MetalFrameSelectImageActivity.this.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            MetalFrameSelectImageActivity.this.mloadingImageHandler.removeMessages(0);

            // The dialog is shown only when a file was assigned to it.
            if(photoCheckDlg.galleryFile != null){
                photoCheckDlg.show();
            }
            // The run ends when the group is exhausted or the selection is full; then the header
            // mark is recomputed through its first child's header index and the views redrawn.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                showSelInfo();
                if(UpDownStatus){
                    if(IMG_COUNT > 1){
                        showPreviewImage();
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread from the task's onPostExecute. It returns at once when every slot is
     * already full.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg photoCheckDlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
            return;
        }

        // Example: a header with 5 photos starts with count 5, so dataList[0] is examined, then
        // dataList[1] at count 4, through dataList[4] at count 1. Every path through an iteration
        // lowers the count by one, including the pick that fills the selection.
        while (m_nDayPhotoCount > 0) {
            // nPos is an adapter position; getData() there gives the file index in the current
            // source.
            int nPos = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            int sel = mAdapter.getData().get(nPos).getData();
            SelThumb selThumb = new SelThumb();
            selThumb.Type = m_nFromSNS;
            GalleryFile galleryFile = null;
            SNSImageFile snsImageFile = null;
            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(sel);
                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
            } else {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            // Already selected photos only lower the count in the final else.
            int pos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
            if (pos < 0) {

                String fileExtension = "";
                int nImageWidth = 0;
                int nImageHeight = 0;
                long filesize = 0;

                // Size and extension are gathered as in the tap path, including lazy size reading
                // for gallery files.
                if (selThumb.Type == 0) {
                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }
                    nImageWidth = galleryFile.m_nWidth;
                    nImageHeight = galleryFile.m_nHeight;
                    fileExtension = galleryFile.m_strFileExtension;
                    filesize = galleryFile.m_lSize;
                } else {
                    nImageWidth = snsImageFile.m_nWidth;
                    nImageHeight = snsImageFile.m_nHeight;
                    fileExtension = snsImageFile.m_strFileExtension;
                    filesize = 30 * 1024 * 1024;
                    // Online photos start their thumbnail download here, so the preview can draw
                    // them later.
                    String pngPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;
                    DownloadThumbnail downloadThumbnail = new DownloadThumbnail(
                            snsImageFile.m_strSmallUrl, pngPath + "_.jpg");
                    downloadThumbnail.execute();

                }

                // A negative size makes the extension check reject the photo.
                if (nImageWidth < 0 || nImageHeight < 0) {
                    fileExtension = "UNKNOWN";
                }

                // First free slot, scanning pages then slots, as in the tap path.
                int page_no = 0;
                int img_no = 0;
                boolean break_all = false;
                for (int p = 0; p < select_Image_status.size(); p++) {
                    for (int i = 0; i < select_Image_status.get(p).size(); i++) {
                        if (!select_Image_status.get(p).get(i)) {
                            page_no = p;
                            img_no = i;
                            break_all = true;
                            break;
                        }
                    }
                    if (break_all) {
                        break;
                    }
                }
                int recommand_W = MinWidHet.get(page_no).get(img_no).MinWidth;
                int recommand_H = MinWidHet.get(page_no).get(img_no).MinHeight;


                // With ALL_SKIP the photo still must pass the extension, 13000 px and 30 MB
                // checks, but a below-minimum one is accepted and marked IsLow.
                if (ALL_SKIP) {

                    if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                            !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                            !fileExtension.toLowerCase().equals("heif")) {
                        m_nDayPhotoCount--;
                        continue;
                    }else{
                        if(nImageWidth > 13000 || nImageHeight > 13000){
                            m_nDayPhotoCount--;
                            continue;
                        }
                        if(filesize > 30 * 1024 * 1024){
                            m_nDayPhotoCount--;
                            continue;
                        }
                    }

                    if (selThumb.Type == 0) {
                        galleryFile.m_bSelected = true;
                    } else {
                        snsImageFile.m_bSelected = true;
                    }

                    if (nImageWidth < recommand_W || nImageHeight < recommand_H) {
                        selThumb.IsLow = true;
                    }
                    selThumb.PageNo = page_no;
                    selThumb.ImageNo = img_no;
                    PhotoImageContents.selectedThumbIds.add(selThumb);
                    select_Image_status.get(page_no).set(img_no, true);
                    m_nDayPhotoCount--;

                    // Stops as soon as every slot is taken.
                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                        break;
                    }
                    continue;
                }

                // Without ALL_SKIP the same rejections apply, and a below-minimum photo is passed
                // over instead.
                if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                        !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                        !fileExtension.toLowerCase().equals("heif")) {
                    m_nDayPhotoCount--;
                    continue;
                }else{
                    if(nImageWidth > 13000 || nImageHeight > 13000){
                        m_nDayPhotoCount--;
                        continue;
                    }
                    if(filesize > 30 * 1024 * 1024){
                        m_nDayPhotoCount--;
                        continue;
                    }
                }

                // Only photos meeting the slot minimum are selected here, so IsLow stays false for
                // them.
                if(nImageWidth >= recommand_W && nImageHeight >= recommand_H){
                    if (selThumb.Type == 0) {
                        galleryFile.m_bSelected = true;
                    } else {
                        snsImageFile.m_bSelected = true;
                    }

                    if (nImageWidth < recommand_W || nImageHeight < recommand_H) {
                        selThumb.IsLow = true;
                    }
                    selThumb.PageNo = page_no;
                    selThumb.ImageNo = img_no;
                    PhotoImageContents.selectedThumbIds.add(selThumb);
                    select_Image_status.get(page_no).set(img_no, true);
                    m_nDayPhotoCount--;

                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                        break;
                    }
                }else{

                    m_nDayPhotoCount--;
                    continue;
                }
            } else {
                // Already in the selection: counted as done without changes.
                m_nDayPhotoCount--;
            }
        }
    }

    /**
     * Sets the header's all-selected mark when every child file is in the selection, and clears it
     * at the first missing one. A header with no children counts as all selected, because the loop
     * ends with i equal to 0.
     */
    private void checkAllSelected(int headerIndex) {
        PinnedHeaderEntity<Integer> pinnedHeaderEntity = data.get(headerIndex);

        int i = 0;
        for (i = 0; i < pinnedHeaderEntity.dataList.size(); i++) {
            // The local named data shadows the field; the field is reached through this.data.
            int data = this.data.get(pinnedHeaderEntity.dataList.get(i)).getData();
            SelThumb st = new SelThumb();
            st.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                st.ThumbIds = GalleryContents.galleryFiles.elementAt(data).m_lThumbnailId;
            } else {
                st.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(data).m_lThumbnailId;
            }

            // The key uses the current source type, so the mark reflects the source on screen.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, st) < 0) {
                // 1장이라도 선택되지 않았으면
                break;
            }
        }

        // i equals the child count only when the loop ran through without a break.
        if (i == pinnedHeaderEntity.dataList.size()) {
            pinnedHeaderEntity.setAllSelect(true);
        } else {
            pinnedHeaderEntity.setAllSelect(false);
        }
    }

    /**
     * position is the header's adapter position. An all-selected header unselects every child,
     * taken to sit at position+1 through position+size; otherwise it starts
     * SelectAllPhotoOfDayTask for the whole group unless the selection is full.
     */
    private void clickHeader(int position) {
        PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(position);
        //헤더를 눌렀을때
        if (pinnedHeaderEntity.dataList.size() == 0) {
            return;
        }
        // Clears the mark first, then removes each selected child.
        if (pinnedHeaderEntity.isAllSelect()) {
            //삭제
            pinnedHeaderEntity.setAllSelect(false);
            GalleryFile galleryFile = null;
            SNSImageFile image_File = null;
            //헤더아래의 사진들 삭제
            for (int i = 1; i <= pinnedHeaderEntity.dataList.size(); i++) {
                // Children are read by offset from the header row.
                int data = mAdapter.getData().get(position + i).getData();
                SelThumb st = new SelThumb();
                st.Type = m_nFromSNS;
                if (m_nFromSNS == 0) {
                    galleryFile = GalleryContents.galleryFiles.elementAt(data);
                    st.ThumbIds = galleryFile.m_lThumbnailId;
                } else {
                    image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(data);
                    st.ThumbIds = image_File.m_lThumbnailId;
                }
                int nPos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, st);
                if (nPos >= 0) {
                    SelThumb stUnSel = PhotoImageContents.selectedThumbIds.get(nPos);
                    if(stUnSel.Type == 0){
                        galleryFile.m_bSelected = false;
                    }else{
                        image_File.m_bSelected = false;
                    }
                    // Removal frees the slot stored at selection time and unflags the file.
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, stUnSel);
                    select_Image_status.get(stUnSel.PageNo).set(stUnSel.ImageNo, false);

                    // Redraws after each removal, and once more after the loop.
                    showGridView();
                    if(UpDownStatus){
                        showPreviewImage();
                    }else{
                        showSelInfo();
                    }

                }
            }
            showGridView();
        } else {
            //추가
            if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                // A full selection cannot take a group; the user is told how many photos the
                // layout takes.
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }if(PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && pinnedHeaderEntity.dataList.size() != 0){
                // Remembers the group and its size for the task's countdown.
                mSelectedHeaderEntity = pinnedHeaderEntity;
                m_nDayPhotoCount = pinnedHeaderEntity.dataList.size();
                new SelectAllPhotoOfDayTask().execute();
            }

        }
    }

    /**
     * Maps an index into m_arrFileIndexs to the adapter position of the photo row holding that
     * file, by linear search; returns 0 when no photo row matches.
     */
    private int getPositionOfEntity(int fileIndex) {
        int nPos = 0;
        for (int j = 0; j < data.size(); j++) {
            // Matches on the stored file index, so it works for either sort order.
            if (data.get(j).getItemType() == 2 && m_arrFileIndexs.get(fileIndex).equals(data.get(j).getData())) {
                nPos = j;
                break;
            }
        }

        return nPos;
    }

    /**
     * Walks files from index no, filling free slots in order; each accepted file continues with
     * onSelect(no + 1), so runs of accepted files nest calls. A rejected file shows
     * PhotoLowDimensionDlg with its reason and the walk resumes from the dismiss listener. Once
     * ALL_SKIP is set the rest goes to selAllFiles in one pass.
     */
    private void onSelect(int no) {
        this.no = no;

        // Nothing left to examine or no free slot: fall through to the final redraw.
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            // Skip-all hands the remainder to the silent pass and resets the flag when it is done.
            if (ALL_SKIP) {
                selAllFiles();
                showGridView();
                if(UpDownStatus){
                    showPreviewImage();
                }else{
                    showSelInfo();
                }
                ALL_SKIP = false;
                return;
            }

            SelThumb st = new SelThumb();
            int nImageWidth = 0;
            int nImageHeight = 0;
            GalleryFile galleryFile = null;
            SNSImageFile image_File = null;
            long filesize = 0;
            String full_path = "";
            String fileExtension = "";
            // Phone files are reached through m_arrFileIndexs, so the walk follows the grid's
            // order.
            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
                st.ThumbIds = galleryFile.m_lThumbnailId;
                st.Type = 0;
                if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                    galleryFile.setImageSizeFromFile();
                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                }
                nImageWidth = galleryFile.m_nWidth;
                nImageHeight = galleryFile.m_nHeight;
                fileExtension = galleryFile.m_strFileExtension;
                full_path = galleryFile.m_strFullPath;
                filesize = galleryFile.m_lSize;
            } else {
                // Online files use the source folder path as the dialog path, not a URL.
                image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
                st.ThumbIds = image_File.m_lThumbnailId;
                st.Type = m_nFromSNS;
                nImageWidth = image_File.m_nWidth;
                nImageHeight = image_File.m_nHeight;
                fileExtension = image_File.m_strFileExtension;
                filesize = 30 * 1024 * 1024;
                String pngPath = GlobalConst.PHOTO_FROM_SNS_DIR[st.Type] + image_File.m_strName;
                full_path = pngPath;
            }

            // First free slot, scanning pages then slots.
            int page = 0;
            int pos = 0;
            boolean break_all = false;
            for (int p = 0; p < select_Image_status.size(); p++) {
                for (int i = 0; i < select_Image_status.get(p).size(); i++) {
                    if (!select_Image_status.get(p).get(i)) {
                        page = p;
                        pos = i;
                        break_all = true;
                        break;
                    }
                }
                if (break_all) {
                    break;
                }
            }
            int recommand_W = MinWidHet.get(page).get(pos).MinWidth;
            int recommand_H = MinWidHet.get(page).get(pos).MinHeight;

            // The dialog is filled only when this file is rejected; otherwise it is discarded.
            PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);

            if (st.Type == 0) {
                dlg.mFromSNS = false;
            } else {
                dlg.mFromSNS = true;
            }
            // Checks in order: an unsupported extension gives PNG; a photo meeting the minimum can
            // still fail HIGH or SIZE; below the minimum gives LOW. Width is the smaller side
            // after the swap, as in selAllFiles.
            if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, st)){
                if(nImageWidth > nImageHeight){
                    int tmp = nImageHeight;
                    nImageHeight = nImageWidth;
                    nImageWidth = tmp;
                }

                if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                        !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                        !fileExtension.toLowerCase().equals("heif")) {
                    dlg.mSelThumsArray.add(full_path);
                    dlg.mSelReasons.add("PNG");
                } else if (nImageWidth >= recommand_W && nImageHeight >= recommand_H) {
                    // Photos meeting the minimum are checked for oversize pixels before file size.
                    if (nImageWidth > 13000 || nImageHeight > 13000) {
                        dlg.mSelThumsArray.add(full_path);
                        dlg.mSelReasons.add("HIGH");
                    } else if (filesize > 30 * 1024 * 1024) {
                        dlg.mSelThumsArray.add(full_path);
                        dlg.mSelReasons.add("SIZE");
                    } else {
                        // Accepted: file flagged, slot recorded and marked taken, header mark
                        // refreshed.
                        if (st.Type == 0) {
                            galleryFile.m_bSelected = true;
                        } else {
                            image_File.m_bSelected = true;
                        }
                        st.PageNo = page;
                        st.ImageNo = pos;
                        PhotoImageContents.selectedThumbIds.add(st);
                        select_Image_status.get(page).set(pos, true);
                        // this.no still indexes this file, so its own row's header is refreshed.
                        checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

                        this.no++;
                        // Ends with a redraw when the bound is reached or the slots are full;
                        // otherwise recurses to the next file.
                        if (this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                            ALL_SKIP = false;
                            showGridView();
                            if (UpDownStatus) {
                                showPreviewImage();
                            } else {
                                showSelInfo();
                            }
                        } else {
                            onSelect(this.no);
                        }
                    }
                } else {
                    // Below the minimum: the dialog reports LOW.
                    dlg.mSelThumsArray.add(full_path);
                    dlg.mSelReasons.add("LOW");
                }
            }else{
                // Already selected: advances and refreshes the previous photo's header mark before
                // recursing.
                this.no++;
                if (this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    ALL_SKIP = false;
                    showGridView();
                    if(UpDownStatus){
                        showPreviewImage();
                    }else{
                        showSelInfo();
                    }
                }else{
                    checkAllSelected(data.get(getPositionOfEntity(this.no - 1)).headerIndex);
                    onSelect(this.no);
                }
            }

            // Dlg_flag records that a dialog was shown; the walk is paused until the dialog
            // closes.
            if(dlg.mSelThumsArray.size() > 0){
                Dlg_flag = true;
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) dialogInterface;
                        // A dirty dismissal stops the walk here with no redraw.
                        if (dlg.mIsDirty) {
                            return;
                        }

                        // A clean dismissal passes over the rejected file, refreshing its header
                        // mark first.
                        checkAllSelected(data.get(getPositionOfEntity(MetalFrameSelectImageActivity.this.no)).headerIndex);

                        MetalFrameSelectImageActivity.this.no++;
                        // The dialog's mAllSkip decides whether the rest is taken silently through
                        // selAllFiles.
                        if (dlg.mAllSkip) {
                            ALL_SKIP = true;
                        } else {
                            ALL_SKIP = false;
                        }
                        // Continues with the next file while the bound and free slots allow;
                        // otherwise ends with a redraw.
                        if (MetalFrameSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            //image select

                            onSelect(MetalFrameSelectImageActivity.this.no);
                        } else {
                            ALL_SKIP = false;
                            showGridView();
                            if(UpDownStatus){
                                showPreviewImage();
                            }else{
                                showSelInfo();
                            }
                        }
                    }
                });
            }
        } else {
            // Nothing left to examine or no free slot: just redraw.
            showGridView();
            if(UpDownStatus){
                showPreviewImage();
            }else{
                showSelInfo();
            }
        }
    }

    /**
     * Fetches one small thumbnail to filePath unless it already exists. While it runs the applying
     * overlay animates and grid taps are dropped; afterwards the preview is redrawn so the
     * thumbnail appears in its frame.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;
        public DownloadThumbnail(String imageUrl, String filePath) {
            this.imageUrl = imageUrl;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            }
            // Starts the frame animation; onPostExecute removes its pending message to stop it.
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... result) {
            File file = new File(filePath);
            // An existing file is reused, so reselecting a photo does not download again.
            if(!file.exists()){
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            }
            mApplyingImageHandler.removeMessages(0);

            // Only multi-slot layouts with the preview shown redraw it.
            if(IMG_COUNT > 1){
                if(UpDownStatus){
                    showPreviewImage();
                }
            }
            // Re-enables grid taps once the file is in place.
            OnTouch = true;
        }

    }

    /**
     * Animates the applying overlay: each message advances to the next of twelve images and
     * reschedules itself after 100 ms until its messages are removed.
     */
    private Handler mApplyingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            // Without the imgApplying view the handler returns without rescheduling, which ends
            // the animation.
            if (findViewById(R.id.imgApplying) == null) {
                return;
            }
            imageIdx++;
            // imageIdx is incremented before use, so the first frame shown is copying_02, and
            // after copying_12 it wraps to copying_01.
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

    /**
     * Downloads each url_List[i] to filePath[i] in order; the two lists must be the same length.
     * success counts the files written. A shortfall keeps this screen open, with a notice.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        private String TAG = "DownloadImage";
        public int success;
        public ArrayList<String> filePath = new ArrayList<>();
        public ArrayList<String> url_List = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The count starts at 0 for every run, since onPostExecute compares it with the list
            // size.
            success = 0;
            if(findViewById(R.id.layoutLoading) != null){
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // Downloads run one after another on the background thread, in list order.
            for (int i = 0; i < filePath.size(); i++) {
                DownloadFromUrl(url_List.get(i), filePath.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void file_url) {
            super.onPostExecute(file_url);

            if (success != filePath.size()) {
                Log.e("TEST","Kakao file importing error.");
            }
            if(findViewById(R.id.layoutLoading) != null){
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
            mloadingImageHandler.removeMessages(0);
            // On success opens the setting screen with the design and finishes, the same hand-off
            // onNext makes when nothing needs downloading.
            if (success != filePath.size()) {
                Toast.makeText(MetalFrameSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(MetalFrameSelectImageActivity.this, MetalFramePhotoSettingActivity.class);
            intent.putExtra("SEL_SIZE",mSelDesignInfo.type);
            intent.putExtra("SEL_DESIGN",mSelDesignInfo);
            startActivity(intent);

            finish();
            overridePendingTransition(0, 0);
        }

        /**
         * Reads the whole response into memory byte by byte through the buffered stream, then
         * writes it to the file in one go; success rises only when both steps finish. Any
         * IOException, including a malformed URL, is printed and leaves that file uncounted.
         */
        public void DownloadFromUrl(String fileUrl, String filePath) {

            try {
                URL url = new URL(fileUrl);

                File file = new File(filePath);

                URLConnection ucon = url.openConnection();

                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // ByteArrayBuffer grows from its 50-byte start as bytes arrive.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                try {
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }

                // The file is written only after the full response has been read, so a failed read
                // creates no file.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                } finally {
                    fos.close();
                }
                success++;

            }
            catch (IOException e)
            {
                e.printStackTrace();

            }
        }
    }

    /**
     * Fetches the account's images through InstagramRequest in pages, appending to the parallel
     * lists until limitCnt images, the account's media_count, or the last page. onPostExecute
     * rebuilds the Instagram SNSFiles from the lists and refreshes the grid; any failure sets
     * instagramStatus false, which shows a notice and closes the screen.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {

        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;
        @Override
        protected void onPreExecute()
        {
            // Set before the dialog appears, so scroll events during the run do not start another
            // task.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(MetalFrameSelectImageActivity.this);
                m_dlgWait.show();
            }catch(Exception e){}
        }

        @Override
        protected Long doInBackground(URL... urls) {
            try {
                List<NameValuePair> params = new ArrayList<>();
                String response;

                // The /me request reads media_count so the page loop can stop at the account
                // total; a blank response leaves it 0, which ends the loop after the first page.
                InstagramRequest request = new InstagramRequest(m_InstagramSession);

                //Get media count
                int media_count = 0;
                params.add(new BasicNameValuePair( "fields", "account_type,id,media_count,username"));
                response = request.createRequest("GET", "/me", params);
                if(!response.equals("")) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();
                    if(jsonObj.has("id")){
                        jsonObj.getString("id");
                    }
                    if(jsonObj.has("media_count")){
                        media_count = jsonObj.getInt("media_count");
                    }
                }

                //Get media objects
                params.clear();
                // Asks for up to 100 posts per page with the fields the loop reads; carousel
                // children arrive nested in the same response.
                params.add(new BasicNameValuePair( "limit", String.valueOf(100)));
                params.add(new BasicNameValuePair( "fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                request = new InstagramRequest(m_InstagramSession);
                String jsonOutput = request.createRequest("GET", "/me/media", params);

                // Line breaks are removed before parsing.
                jsonOutput = jsonOutput.replace ("\n", "").replace ("\r", "");

                String imageID;
                int nextMode = 0;

                // Each pass parses the current page, fetches the next page's text at once when
                // paging.next exists, and then processes the parsed page; a blank page text ends
                // the loop.
                do {
                    if(!jsonOutput.equals("")){
                        jsonOutput = jsonOutput.replace ("\n", "").replace ("\r", "");
                        JSONObject response_object = null;
                        try {
                            response_object = (JSONObject) new JSONTokener(jsonOutput).nextValue();
                        }catch(Exception e){
                            response_object = null;
                            instagramStatus = false;
                        }
                        JSONObject paging = null;
                        if(response_object != null) {
                            // getJSONObject throws when the paging key is absent, and the outer
                            // catch turns that into a failed load.
                            paging = response_object.getJSONObject("paging");
                        }
                        if (paging != null && paging.has("next")) {       //Get next URL
                            String next_url = paging.getString("next");
                            nextMode = 1;
                            jsonOutput = Utils.getHttp(MetalFrameSelectImageActivity.this, next_url);
                        } else{
                            nextMode = 0;
                        }
                        JSONArray postArray = null;
                        int postCount = 0;
                        if (response_object != null) {
                            // The posts come from the page parsed in this pass, not from the text
                            // just fetched for the next one.
                            JSONArray dataArray = response_object.getJSONArray("data");
                            postArray = dataArray;
                            postCount = dataArray.length();
                        }

                        // Stops adding once photoList reaches limitCnt, even mid-page; single
                        // images are skipped by id and every image by URL, so a repeated run only
                        // appends new entries.
                        if(photoList.size() < limitCnt && postArray != null) {
                            for (int position = 0; position < postCount; position++) {
                                if(photoList.size() >= limitCnt){
                                    break;
                                }
                                imageID = postArray.getJSONObject(position).getString("id");
                                if (idList.contains(imageID)) {       //already listed by an earlier run: skipped
                                    continue;
                                }
                                JSONObject post = postArray.getJSONObject(position);
                                // Single images append URL, pixel size from readImageSize,
                                // thumbnail URL (the same URL), date and id together, keeping the
                                // lists aligned.
                                if (post.getString("media_type").equals("IMAGE"))  //Image - Single
                                {
                                    String imageFileURL = post.getString("media_url");
                                    if (photoList.contains(imageFileURL)) {
                                        continue;
                                    }
                                    photoList.add(imageFileURL);
                                    // readImageSize returns width then height for the URL's image.
                                    int[] bounds = readImageSize(imageFileURL);
                                    int imageWidth = bounds[0];
                                    widthList.add(imageWidth);
                                    int imageHeight = bounds[1];
                                    heightList.add(imageHeight);
                                    photothumb_List.add(imageFileURL);
                                    String timestampString = post.getString("timestamp");
                                    // The timestamp must match the pattern with a numeric zone
                                    // offset; a mismatch throws ParseException, caught as a failed
                                    // load. The day is formatted in the device's default time
                                    // zone, so it can differ from the UTC day.
                                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timestampString);
                                    String dateFormat = new SimpleDateFormat("yyyy.MM.dd").format(date);
                                    photoDateList.add(dateFormat);
                                    String imageID_single = post.getString("id");
                                    idList.add(imageID_single);
                                } else if (post.getString("media_type").equals("CAROUSEL_ALBUM"))       //Carousel
                                {
                                    // Carousels: each IMAGE child is added with the parent's date;
                                    // other child types are passed over.
                                    String timestampString = post.getString("timestamp");
                                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timestampString);
                                    String dateFormat = new SimpleDateFormat("yyyy.MM.dd").format(date);
                                    String imageID_carousel = post.getString("id");
                                    if (post.has("children")) {
                                        JSONObject json_Object_children = post.getJSONObject("children");
                                        JSONArray json_arr_children = json_Object_children.getJSONArray("data");
                                        for (int c = 0; c < json_arr_children.length(); c++) {
                                            // The limit is checked per child too, so a carousel
                                            // can be cut off partway.
                                            if(photoList.size() >= limitCnt){
                                                break;
                                            }
                                            JSONObject children_obj = json_arr_children.getJSONObject(c);
                                            children_obj.getString("id");
                                            if (children_obj.getString("media_type").equals("IMAGE"))  //Album Image
                                            {
                                                String imageFileURL = children_obj.getString("media_url");
                                                if (photoList.contains(imageFileURL)) {
                                                    continue;
                                                }
                                                photoList.add(imageFileURL);
                                                int[] bounds = readImageSize(imageFileURL);
                                                int imageWidth = bounds[0];
                                                widthList.add(imageWidth);
                                                int imageHeight = bounds[1];
                                                heightList.add(imageHeight);
                                                photothumb_List.add(imageFileURL);
                                                photoDateList.add(dateFormat);
                                                // Child ids are the parent id, '_', and the child
                                                // index, which keeps them distinct from single-image
                                                // ids.
                                                idList.add(imageID_carousel + "_" + c);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        nextMode = 0;
                    }
                } while (photoList.size() < limitCnt && photoList.size() < media_count && nextMode == 1);

            }catch(Exception e){
                // Any exception in the requests or parsing marks the load failed.
                instagramStatus = false;
                e.printStackTrace();
            }

            // The return value is not used; onPostExecute reads the lists and instagramStatus.
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {

        }

        @Override
        protected void onPostExecute(Long result)
        {
            // Closes the wait dialog first, whatever the outcome.
            try{
                if(m_dlgWait != null){
                    m_dlgWait.dismiss();
                }
                // A failed load shows a notice and closes this screen.
                if(!instagramStatus){
                    Toast.makeText(MetalFrameSelectImageActivity.this,"인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    if (photoList == null) {
                        Log.d("Instagram", "No Photos Available");
                    }
                    else{
                        // The source list is rebuilt from scratch from the lists, so each run
                        // replaces the previous entries.
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                        // Image_count becomes nonzero on the first successful load, which makes
                        // the Instagram button show the list instead of the login screen.
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                        for (int i = 0; i < photoList.size(); i++) {
                            Log.d("Instagram", "URL:" + photoList.get(i));
                            SNSImageFile snsImageFile = new SNSImageFile();
                            // Entry i gets thumbnail id i, so thumbnail ids double as list
                            // indexes, the way SelThumb.ThumbIds is used elsewhere.
                            snsImageFile.m_lThumbnailId = i;
                            snsImageFile.m_sId = idList.get(i);
                            snsImageFile.m_strOriginalUrl = photoList.get(i);
                            snsImageFile.m_strMediumUrl = photothumb_List.get(i);
                            snsImageFile.m_strSmallUrl = photothumb_List.get(i);
                            // The local file name is the URL path without the query, minus its
                            // first seven characters, with '/' replaced by '_'; the extension is
                            // the text after the path's last dot, which the format checks compare.
                            snsImageFile.m_strName = snsImageFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/","_");
                            String[] st = snsImageFile.m_strOriginalUrl.split("\\?");
                            snsImageFile.m_strFileExtension = st[0].substring(st[0].lastIndexOf(".") + 1);
                            snsImageFile.m_nWidth = widthList.get(i);
                            snsImageFile.m_nHeight = heightList.get(i);
                            snsImageFile.m_strTakenDate = photoDateList.get(i);

                            PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(snsImageFile);
                        }

                        // Lists every file in stored order and rebuilds the grid without headers.
                        m_arrFileIndexs.clear();
                        for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                            m_arrFileIndexs.add(i);
                        }
                        makeImageData(0);
                        // Clearing loadingFlag here lets the next scroll to the end start another
                        // download.
                        loadingFlag = false;
                    }
                }
            }catch(Exception e){

            }
        }

        @Override
        protected void onCancelled()
        {

        }
    }
}
