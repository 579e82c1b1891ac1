/*
 * Lets the user pick photos for a photo pack from device gallery folders or from the Kakao,
 * Google, Facebook or Instagram sources, shows them in a grid grouped by date, and previews each
 * pack card with the picks placed in its frames. The picks live in the shared static list
 * PhotoImageContents.selectedThumbIds as SelThumb entries (a source Type plus a thumbnail id), and
 * the per-file m_bSelected and m_nSelectedCount fields mirror that list for the grid badges. Data
 * flows from m_arrFileIndexs through makeImageData into header and photo rows of data.
 * showGridView then rebinds the grid, the selection strip, the crop list built by
 * setRectSelectedImage and the card gallery. Most ways of adding a pick apply the same extension,
 * maximum-dimension, byte-size and minimum-size checks, and dialogs ask about rejected or
 * low-resolution photos. Startup polls two handlers before listing folders, and Next downloads any
 * missing originals before finishing with RESULT_OK.
 */
package fenralix.app.photopack;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.SNSContents;
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerDuplicationActivity;
import fenralix.app.gallery.PinnedHeaderEntity;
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
 * Relies on members inherited from GalleryBaseActivity, among them imageLoader, options,
 * mloadingImageHandler, mSelectedPhotoAdapter, select_Image_status, reLoadGallery, readImageSize,
 * ShowAlertDialog and gotoHelpActivity. Every button registered in onCreate is routed through the
 * single onClick switch below, so a new button needs both a setOnClickListener(this) call and a
 * case there.
 */
public class PhotoPackSelectImageActivity extends GalleryBaseActivity  implements View.OnClickListener {

    /**
     * Current photo source. 0 is the device gallery and the other values match the SNS_*
     * constants. The same number is copied into SelThumb.Type for new picks and is used as the
     * index into PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR, so the grid rows are
     * read through galleryFiles when it is 0 and through that source's SNSFiles otherwise.
     */
    int m_nFromSNS = 0;
    /**
     * These source numbers must stay in step with the literal indexes 1 to 4 that onClick passes
     * to PhotoImageContents.SNS.elementAt, and with the index 4 that InstagramDownloadTask writes
     * to. Changing one value without the others would make a button read another source's list.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them: the zoom code
     * refreshes the grid or returns a single pick, and each SNS code switches the grid to that
     * source after its login screen succeeds.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    RecyclerView mRecyclerView;
    LinearLayout layoutSNSBottom, layoutBottom, layoutList, mSelPhotoList, layoutLoading;
    RelativeLayout layoutNewLoading, layoutSubPhone, layoutImage;
    RelativeLayout layoutPreview,btnUpDownPreview;
    TextView txtDetailTitle;

    ScrollView galleryList;
    GridView ImageGrid;
    /**
     * Grid adapter over data. It is created once in showGridView and only notified afterwards, so
     * it keeps the same list object. data must therefore be cleared and refilled in place, never
     * replaced.
     */
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    /**
     * Flat row list for the grid. Type 1 rows are date headers whose dataList holds the positions
     * of their photo rows. Type 2 rows hold an index into galleryFiles or SNSFiles and the
     * position of their header. Every position stored anywhere becomes stale when makeImageData
     * rebuilds this list.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList();
    /**
     * Index of the chosen sort. makeImageData sorts newest first by m_lCreateDate for 0 and oldest
     * first for 1, and by the m_strCreateDate string for 2 and 3. The dialog built from
     * m_lstSortType only offers indexes 0 and 1.
     */
    int m_nSortType = 0;
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순" };


    /**
     * Indexes of the files in the current folder or source, as positions in galleryFiles for the
     * phone or in the source's SNSFiles otherwise. makeImageData sorts this list in place, and it
     * is passed as is to the zoom viewer.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();

    GalleryContents.GalleryDir m_curDir;

    int m_nSelCntInCurFolder;
    int m_nSelectedDirId;

    /**
     * Number of photos the pack needs, with minimum short and long sides in pixels. The intent may
     * override all three. IMG_COUNT of 1 is single-pick mode: a pick returns at once, the Next
     * button and bottom strip are hidden, and header select-all is disabled.
     */
    int IMG_COUNT = 1;
    int MIN_WIDTH = 370;
    int MIN_HEIGHT = 760;

    public boolean isFirst = true;
    public boolean isFolder = false;
    public boolean isFromQuestion = false;
    /**
     * Set by the pinned header's click listener. The next long click on a photo row only clears it
     * instead of opening the zoom viewer, because a header tap can also arrive at the row
     * underneath.
     */
    public boolean isHeaderClicked = false;

    /**
     * Count of photos in the tapped date header that the select-a-day chain has not yet visited.
     * clickHeader sets it and selectAllPhotoOfDay and the dialog dismiss listener count it down to
     * 0.
     */
    private int m_nDayPhotoCount = 0;
    public boolean Dlg_flag=false;
    /**
     * The header whose photos the select-a-day chain is walking. SelectAllPhotoOfDayTask reads it
     * again after each dialog, so it must stay set until the chain ends.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    /**
     * When true, the select-all chains stop asking about low-resolution photos. onSelect hands the
     * rest of the run to selAllFiles, and selectAllPhotoOfDay adds such photos with IsLow set.
     */
    public boolean ALL_SKIP = false;
    /**
     * no is the position in m_arrFileIndexs that the select-all walk in onSelect has reached.
     * nFileCntInDir is where that walk stops, and the btnAllSelect case sets it before starting.
     */
    public int no = 0,nFileCntInDir;

    /**
     * One flag per source, true until that source's grid is built for the first time. On that
     * build makeImageData zeroes each file's m_nSelectedCount, so counts left from an earlier
     * screen do not show as badges.
     */
    private boolean isFirstGalleryLoad = true;
    private boolean isFirstKakaoLoad = true;
    private boolean isFirstGoogleLoad = true;
    private boolean isFirstFacebookLoad = true;
    private boolean isFirstInstagramLoad = true;

    /**
     * onResume skips its gallery reload while this is true, because onCreate's handler chain
     * already loads the folders on the first start.
     */
    private boolean mFirstLoad = true;
    /**
     * Guards the scroll listener in showGridView. showGridView runs on every refresh, and without
     * this flag each refresh would add another listener and fire another Instagram load.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * One ImageFile per selection entry, in selection order, holding the local path, rotation and
     * crop rect. setRectSelectedImage rebuilds it and PhotoPackImageAdapter.getView reads it by
     * card position.
     */
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
    /**
     * Number of cards in the preview gallery, set in onCreate from the theme's page count plus the
     * covers. PhotoPackImageAdapter.getCount returns it and the page arrows stop at m_nCount - 1.
     */
    public int m_nCount = 0;

    private ConfigXMLInfo m_selConfig = new ConfigXMLInfo();
    private PhotoPackThemeInfo m_sSelThemeInfo;
    /**
     * Cover frame infos, filled by GlobalFunction.getPhotoPackList through this list argument.
     * photoListInfo holds the card frame infos that the same call returns. setRectSelectedImage
     * and getItem read card entries only at even indexes.
     */
    private ArrayList<PhotoPackPhotoInfo> coverFrontBack = new ArrayList<PhotoPackPhotoInfo>();
    private ArrayList<PhotoPackPhotoInfo> photoListInfo = new ArrayList<PhotoPackPhotoInfo>();
    private OneFlingGallery mGallery;
    PhotoPackImageAdapter mPagerAdapter;
    private TextView txtLeftPageTitle, txtRightPageTitle;
    /**
     * True while the card preview is up and the selected-photo strip below is hidden. The refresh
     * paths check it to decide between rebuilding the gallery and redrawing the strip.
     */
    boolean UpDownStatus = false;
    private int m_nSelPage = 0;
    /**
     * Upper bound on Instagram photos collected by InstagramDownloadTask. readMoreInstagramImages
     * raises it to the current count plus 100 before each further load.
     */
    int limitCnt = 96;

    /**
     * True while an Instagram load runs, so further scroll-to-bottom events do not start a second
     * task. It is cleared only at the end of a successful onPostExecute.
     */
    Boolean loadingFlag = false;
    String m_InstagramSession = "";

    /**
     * Parallel lists filled by InstagramDownloadTask, where index i in each describes the same
     * photo. They persist across runs, so a later load appends to them and onPostExecute rebuilds
     * the whole Instagram file list from them.
     */
    ArrayList<String> idList = new ArrayList<String>();
    ArrayList<String> photoList = new ArrayList<String>();
    ArrayList<String> photothumb_List = new ArrayList<String>();
    ArrayList<String> photoDateList = new ArrayList<String>();
    ArrayList<Integer> heightList = new ArrayList<Integer>();
    ArrayList<Integer> widthList = new ArrayList<Integer>();

    Vector<SNSContents.SNSImageFile>snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();

    /**
     * These hold every thumbnail URL and local path that was requested.
     * DownloadThumbnail.onPostExecute calls setRectSelectedImage again, so without this check a
     * file that is still missing would be requested again on every rebuild.
     */
    ArrayList<String> oldSPath = new ArrayList<String>(), oldLPath = new ArrayList<String>();

    /**
     * Reads the pack limits and theme from the intent, wires every button, starts the folder
     * loading chain, sizes the card gallery and then offers to restore a saved selection.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);


        // Each extra falls back to the field's default, for example MIN_WIDTH stays 370 when the
        // caller passes none.
        IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", IMG_COUNT);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", MIN_WIDTH);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", MIN_HEIGHT);
        isFromQuestion = getIntent().getBooleanExtra("FROM_QUESTION", false);
        m_selConfig =  (ConfigXMLInfo)getIntent().getSerializableExtra("SEL_CONFIG");
        m_sSelThemeInfo = (PhotoPackThemeInfo)getIntent().getSerializableExtra("SEL_THEME");

        // In single-pick mode any earlier pick is dropped so the one tap that follows returns
        // exactly one photo. In multi-pick mode the shared list is kept, so picks made before this
        // screen opened remain selected.
        if (IMG_COUNT == 1) {
            PhotoImageContents.selectedThumbIds.clear();
        }

        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutSNSBottom = (LinearLayout) findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
        mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
        layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);

        galleryList = (ScrollView) findViewById(R.id.GalleryList);
        ImageGrid = (GridView) findViewById(R.id.ImageGrid);
        layoutSubPhone = (RelativeLayout) findViewById(R.id.layoutSubPhone);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        layoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
        layoutImage.setVisibility(View.GONE);
        findViewById(R.id.layoutPreview).setVisibility(View.VISIBLE);
        findViewById(R.id.btnUpDownPreview).setVisibility(View.VISIBLE);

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

        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
        txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);

        if (IMG_COUNT==1){
            findViewById(R.id.btnNext).setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }else{
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }

        if (GalleryContents.selectedThumbIds.size() > 0) {
            txtDetailTitle.setText("모든 사진");
        }

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);

        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the loading chain. mLoadPhotoHandler polls every 50 ms until mLoadCount equals
        // count, then mGetWidHandler polls until layoutImage has a width before listing the
        // folders. mloadingImageHandler runs the spinner until mGetWidHandler removes its
        // messages.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);

        mloadingImageHandler.sendEmptyMessage(0);

        layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.VISIBLE);

        btnUpDownPreview = (RelativeLayout) findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.VISIBLE);

        btnUpDownPreview.setOnClickListener(this);

        // Builds the frame lists before any grid refresh, because showGridView calls
        // setRectSelectedImage, which reads coverFrontBack and photoListInfo for crop sizes.
        photoListInfo = GlobalFunction.getPhotoPackList(m_selConfig, m_sSelThemeInfo, coverFrontBack, this);
        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);

        // Keeps the card title and arrows in step with swipes: the previous arrow hides on card 0
        // and the next arrow on the last card.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                setChangeGallery(i);
                setGalleryAdapter();

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

                if (i == 0) findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                if (i == m_nCount - 1) findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // 카드 수
        if (!m_selConfig.cover_back.xml.equals(""))
            m_nCount = m_sSelThemeInfo.page + 2;
        else if (!m_selConfig.cover_front.xml.equals(""))
            m_nCount = m_sSelThemeInfo.page + 1;
        else
            m_nCount = m_sSelThemeInfo.page;

        // Opens with the preview up. This order matters because showGridView reads UpDownStatus
        // through the selection refresh.
        layoutPreview.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
        UpDownStatus = true;

        // Builds the grid and preview before the restore dialog, so the restore path can call
        // setChangeGallery and setGalleryAdapter on views and adapters that already exist.
        showGridView();
        getSelectedPhotos();

    }

    /**
     * 화면이 숨겨지면 자동 저장 설정에 따라 선택한 사진을 저장한다.
     */
    @Override
    public void onTrimMemory(int level) {
        // The UI_HIDDEN level comes when the whole screen goes to the background. The saved
        // selection then survives if the process is killed, and the setting is on unless it was
        // turned off.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            SharedPreferences setting = getSharedPreferences("fenralix_photo",MODE_PRIVATE);
            Boolean EDIT_AUTO_SAVE_CHECK = setting.getBoolean("edit_auto_save_check",true);
            if(EDIT_AUTO_SAVE_CHECK){
                saveSelectedPhotos();
            }
        }
    }

    /**
     * Writes the whole shared selection under key 7 in the selection table. getSelectedPhotos
     * reads that key back and deleteSelectedPhotos clears it, so all three must use the same key.
     */
    public void saveSelectedPhotos(){
        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        photoSelectedDbAdapter.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, 7);
        photoSelectedDbAdapter.close();
    }

    /**
     * Called when the screen finishes by Back or with a result, so a restore is offered only after
     * the screen was left in the background without finishing.
     */
    public void deleteSelectedPhotos(){
        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        photoSelectedDbAdapter.DeletePhotoSelectedInfo(7);
        photoSelectedDbAdapter.close();
    }

    /**
     * Offers to restore the saved selection. Nothing happens when the table holds no rows. After
     * the user confirms, each saved entry is matched by thumbnail id against the files loaded now,
     * entries with no match are skipped, and the rest pass the same checks as a manual pick before
     * they are appended.
     */
    public void getSelectedPhotos(){
        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        final ArrayList<PhotoImageContents.SelThumb> aryThumbs = photoSelectedDbAdapter.getPhotoIdList(7);

        photoSelectedDbAdapter.close();
        if(aryThumbs.size() > 0){

            final Confirm2Dlg dlg = new Confirm2Dlg(PhotoPackSelectImageActivity.this,"사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.","예","아니오");
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(((Confirm2Dlg) dialog).mIsDirty) {
                        try{

                            for(int i=0;i<aryThumbs.size();i++){
                                PhotoImageContents.SelThumb item = (PhotoImageContents.SelThumb)aryThumbs.get(i);
                                PhotoImageContents.SelThumb ss = new PhotoImageContents.SelThumb();
                                ss.Type = item.Type;

                                GalleryContents.GalleryFile _sFile = null;
                                SNSContents.SNSImageFile _fileSns = null;
                                if(item.Type == 0){
                                    // The scan does not stop at the first match, so if two files
                                    // share a thumbnail id the last one wins.
                                    for(int j =0; j< GalleryContents.galleryFiles.size();j++){
                                        if(GalleryContents.galleryFiles.get(j).m_lThumbnailId == item.ThumbIds.longValue()){
                                            _sFile = GalleryContents.galleryFiles.elementAt(j);
                                            ss.ThumbIds = _sFile.m_lThumbnailId;
                                        }
                                    }
                                    if(_sFile == null){
                                        continue;
                                    }
                                }else{
                                    // For an SNS entry the saved id is looked up in that source's
                                    // current list. If that source has not been loaded in this
                                    // session its list has no match and the entry is skipped.
                                    for (int j = 0; j < PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.size(); j++) {
                                        if (PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.get(j).m_lThumbnailId == item.ThumbIds.longValue()) {
                                            _fileSns = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(j);
                                            ss.ThumbIds = _fileSns.m_lThumbnailId;
                                        }
                                    }
                                    if(_fileSns == null){
                                        continue;
                                    }
                                }
                                int m_nWidth, m_nHeight;
                                long m_lSize;
                                String file_name = "";

                                if(ss.Type==0){
                                    if (_sFile.m_nWidth == 0 || _sFile.m_nHeight == 0) {
                                        _sFile.setImageSizeFromFile();
                                        _sFile.m_strPhotoDate = GlobalFunction.getPhotoDate(_sFile.m_strFullPath);
                                    }
                                    m_nWidth = _sFile.m_nWidth;
                                    m_nHeight = _sFile.m_nHeight;
                                    file_name = _sFile.m_strFileExtension;

                                    String m_strOriginalPath = _sFile.m_strFullPath;
                                    m_lSize = _sFile.m_lSize;
                                }else {
                                    m_nWidth = _fileSns.m_nWidth;
                                    m_nHeight = _fileSns.m_nHeight;
                                    file_name = _fileSns.m_strFileExtension;

                                    String m_strOriginalUrl = _fileSns.m_strOriginalUrl;
                                    // SNS files are given exactly the size limit, and the check
                                    // below uses a strict greater-than, so byte size never rejects
                                    // an SNS photo.
                                    m_lSize = 31457280L;
                                }
                                // Negative dimensions turn the extension into a value the
                                // extension check rejects, so such a file is skipped.
                                if (m_nWidth < 0 || m_nHeight < 0 ) {
                                    file_name ="UNKNOWN";
                                }
                                // Finds the first unfilled slot in select_Image_status, page by
                                // page. PageNo keeps this slot, but ImageNo is replaced below by
                                // the entry's position in the selection list.
                                boolean emptyPageFlag = false;
                                int pageNo=0,imageNo=0;
                                for (int i1 = 0; i1 < select_Image_status.size(); i1++) {
                                    for(int i2 =0;i2<select_Image_status.get(i1).size();i2++){
                                        if(select_Image_status.get(i1).get(i2) == false){
                                            emptyPageFlag = true;
                                            pageNo = i1;
                                            imageNo = i2;
                                            break;
                                        }
                                    }
                                    if(emptyPageFlag) break;
                                }

                                // Swaps so that width is the short side, which lets one check work
                                // for both orientations. A 4000 by 3000 photo is tested as 3000
                                // wide and 4000 high. An 800 by 500 photo becomes 500 by 800 and
                                // passes the default 370 and 760.
                                if (m_nWidth > m_nHeight) {
                                    int nTemp = m_nHeight;
                                    m_nHeight = m_nWidth;
                                    m_nWidth = nTemp;
                                }
                                // The empty branches drop a file silently. A restored photo below
                                // the minimum size is still added, but flagged IsLow instead of
                                // being asked about.
                                if (!file_name.toLowerCase().equals("jpg") && !file_name.toLowerCase().equals("jpeg") && !file_name.toLowerCase().equals("png") && !file_name.toLowerCase().equals("heic") && !file_name.toLowerCase().equals("heif")) {

                                } else if ( m_nWidth> 13000 || m_nHeight > 13000) {

                                } else if (m_lSize > 31457280L) {

                                } else {

                                    if(ss.Type==0){//모든 사진
                                        _sFile.m_bSelected = true;
                                        _sFile.m_nSelectedCount++;
                                    }else{//sns 사진
                                        _fileSns.m_bSelected = true;
                                        _fileSns.m_nSelectedCount++;
                                    }
                                    ss.PageNo = pageNo;
                                    ss.ImageNo = imageNo;

                                    if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) {
                                        ss.IsLow = true;
                                    }

                                    ss.ImageNo = PhotoImageContents.selectedThumbIds.size();
                                    PhotoImageContents.selectedThumbIds.add(ss);

                                    // Stops restoring once the pack is full, so saved entries past
                                    // IMG_COUNT are not added.
                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        break;
                                    }
                                }
                            }
                            // Refreshes whichever panel is visible, then restarts the loading
                            // chain, which relists the folders and rebuilds the grid so the new
                            // badges show.
                            if(UpDownStatus){
                                setChangeGallery(m_nSelPage);
                                setGalleryAdapter();
                            }else{
                                showSelInfo();
                            }

                            mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);

                            mloadingImageHandler.sendEmptyMessage(0);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * 게러리 변경시 호출함수
     */
    private void setChangeGallery(int nIndex) {
        // Only the upper end is clamped. The title shows the card number counting from 1, so index
        // 0 reads as card 1, and an index past the last card lands on the last one.
        if(mGallery==null) return;
        if (nIndex > m_nCount - 1) nIndex = m_nCount - 1;
        m_nSelPage = nIndex;
        mGallery.setSelection(nIndex);
        txtLeftPageTitle.setVisibility(View.GONE);
        txtRightPageTitle.setVisibility(View.VISIBLE);
        txtRightPageTitle.setText("카드-" + String.format("%d", nIndex + 1));
    }

    /**
     * 기존의 이미지가 그대로 유지되는 방식으로 처리함
     */
    private void setGalleryAdapter() {
        // The adapter is created once with references to the frame lists. Later calls only notify
        // it, and because getView builds a new image each time, the cards redraw from the current
        // arrImageFileList.
        if (mPagerAdapter == null) {
            mPagerAdapter = new PhotoPackImageAdapter(this, m_selConfig, coverFrontBack, photoListInfo, m_sSelThemeInfo);
            mGallery.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 선택된 이미지들의 ImageFile 목록을 만들고 Crop 영역을 설정한다.
     */
    private void setRectSelectedImage() {
        // Rebuilds the crop list from the shared selection. It runs on every grid refresh and
        // after every thumbnail download.
        arrImageFileList.clear();
        // Loads the gallery index if it is still empty, because device picks are looked up in it
        // by thumbnail id.
        if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) GalleryContents.initGalleryList(this);
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(i);
            ImageFile sSelectedFile = new ImageFile();
            if (item.Type == 0) {//모든 사진
                GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId((item.ThumbIds));
                sSelectedFile.setLocalPath(file.m_strFullPath);
                sSelectedFile.m_nThumbId = file.m_lThumbnailId;
            } else {//sns사진
                // For SNS entries ThumbIds is used directly as the position in that source's
                // SNSFiles. The preview reads a local thumbnail named after the file with an
                // "_.jpg" suffix, and it is downloaded in the background when it is missing.
                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                sSelectedFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + file.m_strName + "_.jpg");
                if (!sSelectedFile.isFileExist()) {
                    try {
                        // A download starts only if either the URL or the path is new to these
                        // lists. Both are recorded at once, so a later rebuild for the same file
                        // does not start another one.
                        if (!oldSPath.contains(file.m_strSmallUrl) || !oldLPath.contains(sSelectedFile.getLocalPath())) {
                            DownloadThumbnail thumbnail = new DownloadThumbnail(file.m_strSmallUrl, sSelectedFile.getLocalPath());
                            thumbnail.execute();
                            oldSPath.add(file.m_strSmallUrl);
                            oldLPath.add(sSelectedFile.getLocalPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sSelectedFile.m_nThumbId = file.m_lThumbnailId;
            }
            sSelectedFile.setInitRotationAndImageSize();
            // Chooses the frame whose size defines the crop. If the front cover takes a photo,
            // entry 0 uses the cover frame and entry i uses card frame (i - 1) * 2, so entry 3
            // uses photoListInfo[4]. Otherwise entry i uses card frame i * 2, so entry 3 uses
            // photoListInfo[6].
            if(m_selConfig.cover_front.img){
                if (i == 0) {
                    sSelectedFile.setCropRect(((PhotoPackPhotoInfo.FrameInfo) coverFrontBack.get(0).getFrameArray().get(0)).getWidth(), ((PhotoPackPhotoInfo.FrameInfo) coverFrontBack.get(0).getFrameArray().get(0)).getHeight());
                } else {//card
                    sSelectedFile.setCropRect(((PhotoPackPhotoInfo.FrameInfo) photoListInfo.get((i - 1) * 2).getFrameArray().get(0)).getWidth(), ((PhotoPackPhotoInfo.FrameInfo) photoListInfo.get((i - 1) * 2).getFrameArray().get(0)).getHeight());
                }
            }else {//card
                sSelectedFile.setCropRect(((PhotoPackPhotoInfo.FrameInfo) photoListInfo.get(i * 2).getFrameArray().get(0)).getWidth(), ((PhotoPackPhotoInfo.FrameInfo) photoListInfo.get(i * 2).getFrameArray().get(0)).getHeight());
            }
            arrImageFileList.add(sSelectedFile);
        }
        // Moves the preview to the position of the newest pick, or to card 0 when nothing is
        // picked. With 3 picks the gallery goes to position 2, and setChangeGallery clamps the
        // value to the last card.
        if (arrImageFileList.size() >= 1) {
            m_nSelPage = arrImageFileList.size() - 1;
            setChangeGallery(m_nSelPage);
        }else{
            m_nSelPage = 0;
            setChangeGallery(m_nSelPage);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    // View type 1 is a date header and type 2 is a photo cell. These numbers must
                    // match the types makeImageData gives the rows and the type the pinned
                    // decoration is built with.
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_duplication_data);
                }
                @Override
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
                    switch (helper.getItemViewType()) {
                        case 1:
                            // Header check marks are hidden in single-pick mode, where select-all
                            // is disabled.
                            if(IMG_COUNT == 1){
                                helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            }else{
                                if (item.isAllSelect()) {
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                } else {
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                                }
                            }
                            helper.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2: {
                            int nImageIndex = item.getData();
                            String strUrl = "";
                            PhotoImageContents.SelThumb item_data = new PhotoImageContents.SelThumb();
                            item_data.Type = m_nFromSNS;
                            GalleryContents.GalleryFile _file = null;
                            SNSContents.SNSImageFile _fileSns = null;
                            // Device photos load from their file path and SNS photos from their
                            // small URL. The SelThumb built here is only used for the membership
                            // test below.
                            if (m_nFromSNS == 0) {//모든파일
                                _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                                strUrl = "file://" + _file.m_strFullPath;
                                item_data.ThumbIds = _file.m_lThumbnailId;
                            } else {//sns사진
                                _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                                strUrl = _fileSns.m_strSmallUrl;
                                item_data.ThumbIds = _fileSns.m_lThumbnailId;
                            }
                            // A selected photo shows the close button and overlay. The "+n" count
                            // appears only when the same photo was picked more than once, for
                            // example "+2" for two picks.
                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, item_data) >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                                helper.setVisible(R.id.tv_count, true);
                                if (m_nFromSNS == 0) {
                                    if (_file.m_nSelectedCount > 1) {
                                        helper.setText(R.id.tv_count, "+" + _file.m_nSelectedCount);
                                    } else {
                                        helper.setVisible(R.id.tv_count, false);
                                    }
                                } else {
                                    if (_fileSns.m_nSelectedCount > 1) {
                                        helper.setText(R.id.tv_count, "+" + _fileSns.m_nSelectedCount);
                                    } else {
                                        helper.setVisible(R.id.tv_count, false);
                                    }
                                }
                            } else {
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.tv_count, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }
                            // Routes taps on the close button to onItemChildClick rather than
                            // onItemClick.
                            helper.addOnClickListener(R.id.iv_close);
                            imageLoader.displayImage(strUrl, (ImageView) helper.getView(R.id.iv_animal), options,null);
                        }
                    }
                }
            };
            // Three-column vertical grid. Header rows are pinned by the decoration added below.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter,view,position);
                    int viewType = mAdapter.getItemViewType(position);

                    // A header row tap toggles selection of that day's photos. Single-pick mode
                    // ignores it.
                    if (viewType == 1) {
                        if(IMG_COUNT != 1){
                            clickHeader(position);
                        }

                    } else if (viewType == 2) {
                        int nImageIndex = mAdapter.getData().get(position).getData();
                        PhotoImageContents.SelThumb item_data = new PhotoImageContents.SelThumb();
                        item_data.Type = m_nFromSNS;
                        GalleryContents.GalleryFile _file = null;
                        SNSContents.SNSImageFile _fileSns = null;
                        if (m_nFromSNS == 0) {//모든 파일
                            _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                            item_data.ThumbIds = _file.m_lThumbnailId;
                        } else {//sns사진
                            _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                            item_data.ThumbIds = _fileSns.m_lThumbnailId;
                        }
                        // A full selection refuses further picks with an alert, before any file is
                        // examined.
                        if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                            ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                            return;
                        }
                        int m_nWidth, m_nHeight;
                        String file_name = "";
                        long m_lSize;
                        String m_strPath = "", m_strOriginalUrl = "";
                        if(item_data.Type==0){
                            if (_file.m_nWidth == 0 || _file.m_nHeight == 0) {
                                _file.setImageSizeFromFile();
                                _file.m_strPhotoDate = GlobalFunction.getPhotoDate(_file.m_strFullPath);
                            }
                            m_nWidth = _file.m_nWidth;
                            m_nHeight = _file.m_nHeight;
                            file_name = _file.m_strFileExtension;
                            m_strPath = _file.m_strFullPath;
                            m_strOriginalUrl = _file.m_strFullPath;
                            m_lSize = _file.m_lSize;
                        }else {
                            m_nWidth = _fileSns.m_nWidth;
                            m_nHeight = _fileSns.m_nHeight;
                            file_name = _fileSns.m_strFileExtension;
                            m_strPath = GlobalConst.PHOTO_FROM_SNS_DIR[item_data.Type] + _fileSns.m_strName;
                            m_strOriginalUrl = _fileSns.m_strOriginalUrl;
                            m_lSize = 31457280L;
                        }
                        if (m_nWidth < 0 || m_nHeight < 0 ) {
                            file_name ="UNKNOWN";
                        }
                        if (m_nWidth > m_nHeight) {
                            int nTemp = m_nHeight;
                            m_nHeight = m_nWidth;
                            m_nWidth = nTemp;
                        }
                        // The check dialog is shown only for a photo that fails one check, listing
                        // that reason. Its dismiss listener adds the photo only if the user
                        // confirms. A photo that passes every check is added at once without the
                        // dialog.
                        PhotoCheckDlg dlg = new PhotoCheckDlg(PhotoPackSelectImageActivity.this);

                        if(item_data.Type==0){
                            dlg.mFromSNS = false;
                        }else{
                            dlg.mFromSNS = true;
                        }

                        dlg.recommand_width = MIN_WIDTH;
                        dlg.recommand_height = MIN_HEIGHT;

                        dlg.photo_width = m_nWidth;
                        dlg.photo_height = m_nHeight;

                        // Copies into locals the lambda-free anonymous listener can capture,
                        // because _file and _fileSns are assigned in branches and are not
                        // effectively final.
                        GalleryContents.GalleryFile finalGalleryFile = _file;
                        SNSContents.SNSImageFile finalImage_File = _fileSns;

                        final String mstrFilePath = m_strPath;
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (((PhotoCheckDlg) dialog).mIsDirty) {
                                    if(item_data.Type==0){
                                        finalGalleryFile.m_bSelected = true;
                                        finalGalleryFile.m_nSelectedCount++;
                                    }else{
                                        finalImage_File.m_bSelected = true;
                                        finalImage_File.m_nSelectedCount++;
                                    }
                                    item_data.ImageNo = PhotoImageContents.selectedThumbIds.size();
                                    PhotoImageContents.selectedThumbIds.add(item_data);
                                    // Single-pick mode returns the pick at once. For an SNS pick
                                    // the path has no thumbnail suffix, and onOneClickNext
                                    // downloads the original to it first if it is missing.
                                    if(IMG_COUNT == 1){

                                        ImageFile sSelectedFile = new ImageFile();
                                        sSelectedFile.setLocalPath(mstrFilePath);
                                        sSelectedFile.m_nThumbId = item_data.ThumbIds;
                                        sSelectedFile.setInitRotationAndImageSize();

                                        onOneClickNext(sSelectedFile);
                                    }
                                    // Rechecks the tapped photo's header so its all-selected mark
                                    // follows the new pick, then refreshes every view.
                                    checkAllSelected(data.get(position).headerIndex);
                                    showGridView();
                                }
                            }
                        });

                        // Checks run in a fixed order and only the first failing reason is shown:
                        // unsupported extension, a side over 13000 pixels, a size over the byte
                        // limit, then too small for MIN_WIDTH by MIN_HEIGHT.
                        if (!file_name.toLowerCase().equals("jpg") && !file_name.toLowerCase().equals("jpeg") && !file_name.toLowerCase().equals("png") && !file_name.toLowerCase().equals("heic") && !file_name.toLowerCase().equals("heif")) {
                            dlg.mSelThumsArray.add(m_strOriginalUrl);
                            dlg.mSelReasons.add("PNG");

                            dlg.selectOneMode = true;
                            dlg.show();
                        } else if (m_nWidth > 13000 || m_nHeight > 13000) {
                            dlg.mSelThumsArray.add(m_strOriginalUrl);
                            dlg.mSelReasons.add("HIGH");

                            dlg.selectOneMode = true;
                            dlg.show();
                        } else if (m_lSize > 31457280L) {
                            dlg.mSelThumsArray.add(m_strOriginalUrl);
                            dlg.mSelReasons.add("SIZE");

                            dlg.selectOneMode = true;
                            dlg.show();
                        } else if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) {
                            dlg.mSelThumsArray.add(m_strOriginalUrl);
                            dlg.mSelReasons.add("LOW");

                            dlg.selectOneMode = true;
                            dlg.show();
                        } else {
                                if(item_data.Type==0){
                                    _file.m_bSelected = true;
                                    _file.m_nSelectedCount++;
                                }else{
                                    _fileSns.m_bSelected = true;
                                    _fileSns.m_nSelectedCount++;
                                }
                                item_data.ImageNo = PhotoImageContents.selectedThumbIds.size();
                                PhotoImageContents.selectedThumbIds.add(item_data);
                                if(IMG_COUNT == 1){

                                    ImageFile sSelectedFile = new ImageFile();
                                    sSelectedFile.setLocalPath(m_strPath); // 모든 사진에서 선택된 사진은 무족건 local 에 있다. m_nFromSNS기준으로 판정한다.
                                    sSelectedFile.m_nThumbId = item_data.ThumbIds;
                                    sSelectedFile.setInitRotationAndImageSize();
                                    onOneClickNext(sSelectedFile);
                                }
                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
                        }
                    }
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    // A long press on a photo opens the zoom viewer on that photo within the
                    // current folder list. Its result comes back to onActivityResult under
                    // RESULT_CODE_FOR_IMAGE_ZOOM.
                    if (mAdapter.getItemViewType(position) == 2) {

                        if(isHeaderClicked){
                            isHeaderClicked =false;
                        }else{

                            int nImageIndex = mAdapter.getData().get(position).getData();
                            PhotoImageContents.SelThumb item_data = new PhotoImageContents.SelThumb();
                            GalleryContents.GalleryFile _file = null;
                            if (m_nFromSNS == 0) {//모든파일
                                _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                                item_data.ThumbIds = _file.m_lThumbnailId;
                                if(item_data.Type==0){

                                    // Measures a device photo lazily before opening it, so the
                                    // viewer gets real dimensions.
                                    if(_file.m_nWidth ==0 || _file.m_nHeight==0){
                                        _file.setImageSizeFromFile();
                                        _file.m_strPhotoDate = GlobalFunction.getPhotoDate(_file.m_strFullPath);
                                    }
                                }
                            }

                            Intent intent = new Intent(PhotoPackSelectImageActivity.this, ImageZoomViewerDuplicationActivity.class);
                            intent.putExtra("FromSNS", m_nFromSNS);
                            intent.putExtra("IMG_COUNT", IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            intent.putExtra("Sel", nImageIndex);
                            intent.putExtra("MIN_WIDTH", MIN_WIDTH);
                            intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);
                            startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                        }
                    }
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildClick(adapter, view, position);
                    // Removes one occurrence of the photo, the entry getLastContains returns, and
                    // decrements its count. The selected flag clears only when the count reaches
                    // 0, so a photo picked twice keeps its badge after one removal.
                    if (view.getId() == R.id.iv_close) {
                        int nImageIndex = mAdapter.getData().get(position).getData();
                        PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
                        item.Type = m_nFromSNS;
                        GalleryContents.GalleryFile _file = null;
                        SNSContents.SNSImageFile _fileSns = null;
                        if (m_nFromSNS == 0) {//모든 파일
                            _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                            item.ThumbIds = _file.m_lThumbnailId;
                        } else {//sns사진
                            _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                            item.ThumbIds = _fileSns.m_lThumbnailId;
                        }
                        int nIndex = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds, item);
                        PhotoImageContents.SelThumb item_new = PhotoImageContents.selectedThumbIds.get(nIndex);
                        if(item_new.Type == 0){//모든사진
                            _file.m_nSelectedCount--;
                            if (_file.m_nSelectedCount == 0) {
                                _file.m_bSelected = false;
                            }
                        }else{//sns사진
                            _fileSns.m_nSelectedCount--;
                            if (_fileSns.m_nSelectedCount == 0) {
                                _fileSns.m_bSelected = false;
                            }
                        }
                        PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, item_new);
                        checkAllSelected(data.get(position).headerIndex);
                        showGridView();
                        showSelInfo();
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }

            });

            // The pinned header decoration passes the header's row position as index, which
            // clickHeader expects. isHeaderClicked is set so the long-click handler ignores the
            // same touch.
            OnHeaderClickListener listener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View header, int position,int index) {
                    if(IMG_COUNT != 1){
                        isHeaderClicked = true;
                        clickHeader(index);
                    }
                }

                @Override
                public void onHeaderLongClick(View header, int position,int index) {

                }
            };
            // Builds pinned headers for view type 1 with dividers off. The decoration is added
            // once, inside the first-call branch.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1).setDividerId(R.drawable.divider).enableDivider(false).setHeaderClickListener(listener).create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Runs on every call, so any selection change made through showGridView also updates the
        // strip text, the crop list and the card preview.
        showSelInfo();
        setRectSelectedImage();
        setGalleryAdapter();

        // At the bottom of an Instagram list of more than 23 photos, reloads the session and
        // fetches more. The listener is added once, and loadingFlag prevents overlapping loads.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {
                    if(m_nFromSNS == SNS_INSTAGRAM){
                        if(m_arrFileIndexs.size()>23){
                            SharedPreferences setting = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                            m_InstagramSession = setting.getString("account_instagram_session", "");
                            readMoreInstagramImages(m_arrFileIndexs.size());
                        }
                    }
                }
            }
        });
        }
    }

    /**
     * Raises the cap to 100 more than the photos already listed, for example 124 to 224, and
     * starts a load unless one is running. The task walks the pages from the start and skips known
     * items.
     */
    private void readMoreInstagramImages(int photoSize) {
        limitCnt = photoSize + 100;
        if(!loadingFlag) new InstagramDownloadTask().execute();
    }

    /**
     * Rebuilds the grid rows for the current folder or source, then refreshes the preview or strip
     * and the grid. Device photos are sorted and grouped under date headers. SNS photos become one
     * flat list without headers.
     */
    private void makeImageData(int pStype) {
        data.clear();
        if (m_nFromSNS == 0) {//All Photos

            // The comparators compare through the galleryFiles entries, so m_arrFileIndexs must
            // hold valid positions in galleryFiles. Swapping num1 and num2 turns ascending into
            // descending.
            if (pStype == 0) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer num1, Integer num2) {
                        return GalleryContents.galleryFiles.elementAt(num2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(num1).m_lCreateDate);
                    }
                });
            } else if (pStype == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer num1, Integer num2) {
                        return GalleryContents.galleryFiles.elementAt(num1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(num2).m_lCreateDate);
                    }
                });
            } else if (pStype == 2) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer num1, Integer num2) {
                        return GalleryContents.galleryFiles.elementAt(num2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(num1).m_strCreateDate);
                    }
                });
            } else {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer num1, Integer num2) {
                        return GalleryContents.galleryFiles.elementAt(num1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(num2).m_strCreateDate);
                    }
                });
            }
            PinnedHeaderEntity<Integer> headerEntity = null;
            // A sentinel that no date string equals, so the first photo always opens a header.
            String strPrevCreationDate = "-1";
            String strDate ="";
            int nPrevCreateYear = 0, nHeaderIndex = -1, nYear, nMonth, nDate;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                // On the first build each file's selection count is zeroed, so counts left on the
                // shared file objects start clean.
                if(isFirstGalleryLoad)
                    GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nSelectedCount = 0;
                String strCreationDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                // A new header starts whenever the date string differs from the previous row's.
                // Rows are sorted by date, so photos of one day stay together under one header.
                if (!strPrevCreationDate.equals(strCreationDate)) {
                    strDate = "촬영일 없음";
                    // Empty or epoch dates keep the no-date label. Otherwise the string is split
                    // on dots, or on dashes if that gives fewer than 3 parts. The year is shown
                    // only when it differs from the previous header's year.
                    if (!strCreationDate.equals("") && !strCreationDate.equals("1970.1.1")) {
                        String[] tok = strCreationDate.split("\\.");
                        if (tok.length < 3) tok = strCreationDate.split("-");
                        if (tok.length >= 3) {
                            nYear = Integer.valueOf(tok[0]);
                            nMonth = Integer.valueOf(tok[1]);
                            nDate = Integer.valueOf(tok[2]);
                            String strWeek = GlobalFunction.DayofDate(nYear, nMonth, nDate) + "요일";
                            if (nPrevCreateYear == nYear) strDate = String.format("%d월 %d일 %s", nMonth, nDate, strWeek);
                            else strDate = String.format("%d년 %d월 %d일 %s", nYear, nMonth, nDate, strWeek);
                            nPrevCreateYear = nYear;
                        }
                    }
                    String strTodayDate = GlobalFunction.getTodayStr();
                    String strYesterDate = GlobalFunction.getYesterdayStr();
                    // Today's and yesterday's photos get those words instead of a full date. The
                    // comparison is on the raw string, so it needs the same format as
                    // m_strCreateDate.
                    if (strCreationDate.equals(strTodayDate)) strDate = "오늘";
                    else if (strCreationDate.equals(strYesterDate)) strDate = "어제";
                    // Sets the finished previous header's all-selected mark before starting the
                    // next, once its dataList is complete.
                    if (nHeaderIndex != -1)
                        checkAllSelected(nHeaderIndex);
                    headerEntity = new PinnedHeaderEntity<>(0, 1, strDate);
                    data.add(headerEntity);
                    nHeaderIndex = data.size() - 1;
                    strPrevCreationDate = strCreationDate;
                }
                // Each photo row records its header's position, which checkAllSelected and the
                // remove paths use. The row's position is stored on the file so showSelInfo can
                // find it later.
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, strDate, nHeaderIndex));
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                // strDate is never null here, so every photo row is added to its header's list.
                if (strDate != null) headerEntity.dataList.add(data.size() - 1);
            }
            if (nHeaderIndex != -1)
                checkAllSelected(nHeaderIndex);
            isFirstGalleryLoad = false;
        } else {//SNS

            // SNS lists reset selection counts only on the first build for that source and have no
            // date headers.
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
            if (m_nFromSNS == SNS_KAKAO)
                isFirstKakaoLoad = false;
            else if (m_nFromSNS == SNS_GOOGLE)
                isFirstGoogleLoad = false;
            else if (m_nFromSNS == SNS_FACEBOOK)
                isFirstFacebookLoad = false;
            else if (m_nFromSNS == SNS_INSTAGRAM)
                isFirstInstagramLoad = false;
        }
        // Restores the panel that matches UpDownStatus, because switching folders or sources also
        // shows the preview container.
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

        showGridView();
    }


    /**
     * 갤러리 폴더 목록 보여주기
     */
    private void GalleryList() {
        // Rebuilds the folder list. Row 0 is all photos with folder id -1, and each later row is
        // galleryDirs[i - 1] with its own id. Tapping a row or its thumbnail filters galleryFiles
        // into m_arrFileIndexs and rebuilds the grid.
        layoutList.removeAllViews();
        int nDirCnt = GalleryContents.galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < nDirCnt + 1; i++) { // 0번 - 전체 사진
            View imgView = inflater.inflate(R.layout.selgallery_item, null);
            TextView txtName = null;
            TextView txtCount = null;
            ImageView imgPhoto = null;
            GalleryContents.GalleryDir dir = null;
            int nDirId = 0;
            if (i == 0) {//전체 사진
                nDirId = -1;
                txtName = (TextView) imgView.findViewById(R.id.txtGalleryName);
                txtName.setText("모든 사진");
                txtCount = (TextView) imgView.findViewById(R.id.txtTotalCount);
                txtCount.setText(GalleryContents.galleryFiles.size() + "장");
                // The all-photos row uses the first folder's main thumbnail. Failures while
                // loading a thumbnail are swallowed so the row is still shown.
                if (GalleryContents.galleryDirs.size() > 0) {
                    dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId);
                        String strUrl = "file://"+file.m_strFullPath;

                        imageLoader.displayImage(strUrl, (ImageView) imgView.findViewById(R.id.imgGalleryPhoto), options,null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                dir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId =  dir.m_nId;
                txtName = (TextView) imgView.findViewById(R.id.txtGalleryName);
                txtName.setText(dir.m_strName);
                txtCount = (TextView) imgView.findViewById(R.id.txtTotalCount);
                txtCount.setText(dir.m_nFileCnt + "장");
                try {
                    GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId);
                    String strUrl = "file://"+file.m_strFullPath;
                    imageLoader.displayImage(strUrl, (ImageView) imgView.findViewById(R.id.imgGalleryPhoto), options,null);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            imgView.setTag(nDirId);
            // Both this listener and the thumbnail's run the same steps: they close the folder
            // panel, filter the file list by folder id, switch the source to the phone and rebuild
            // the grid from the top.
            imgView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    btnUpDownPreview.setVisibility(View.VISIBLE);
                    layoutPreview.setVisibility(View.VISIBLE);

                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        // A folder that no longer exists stops the switch and leaves the grid as
                        // it was.
                        if (m_curDir == null) return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nFileCnt = GalleryContents.galleryFiles.size();
                    for (int j = 0; j < nFileCnt; j++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(j);
                        if (m_nSelectedDirId < 0) m_arrFileIndexs.add(j);
                        else {
                            if (file.m_nDirId == m_nSelectedDirId) m_arrFileIndexs.add(j);
                        }
                    }
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            imgPhoto = (ImageView) imgView.findViewById(R.id.imgGalleryPhoto);
            imgPhoto.setTag(nDirId);
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    btnUpDownPreview.setVisibility(View.VISIBLE);
                    layoutPreview.setVisibility(View.VISIBLE);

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
                    for (int j = 0; j < nFileCnt; j++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(j);
                        if (m_nSelectedDirId < 0) m_arrFileIndexs.add(j);
                        else {
                            if (file.m_nDirId == m_nSelectedDirId) m_arrFileIndexs.add(j);
                        }
                    }
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);

                    makeImageData(m_nSortType);
                }
            });
            // Opens a folder automatically while the list is built. The first build opens row 0.
            // Later builds reopen the previously chosen folder, or row 0 when all photos were
            // chosen. The && binds tighter than ||.
            if (isFirst || m_nSelectedDirId < 0 && i == 0) {
                imgView.callOnClick();
                isFirst = false;
            } else if (nDirId == m_nSelectedDirId) imgView.callOnClick();
            // The last row has no splitter under it.
            if (i == nDirCnt) imgView.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            layoutList.addView(imgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Next needs at least one pick, and exactly IMG_COUNT unless the screen came from
                // the question flow, which accepts fewer.
                if (PhotoImageContents.selectedThumbIds.size() == 0) {
                    new AlertDlg(this,"사진을 선택해 주십시오.").show();
                    return;
                }else{
                    if(!isFromQuestion&&PhotoImageContents.selectedThumbIds.size()!=IMG_COUNT){
                        new AlertDlg(this, IMG_COUNT + "장을 선택해 주십시오.").show();
                        return;
                    }
                }
                onNext();
                break;
            // Select-all walks the current folder or source from position 0 through onSelect. The
            // count comes from the source's Image_count or from the folder's file count.
            case R.id.btnAllSelect:
                if (m_nFromSNS != 0) {
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                } else {
                    if (m_nSelectedDirId < 0){
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    }else{
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                    }
                }
                ALL_SKIP = false;
                onSelect(0);
                break;
            // Clears every pick at once: the file flags and counts, the header marks and the
            // shared list. Then the grid and strip are refreshed.
            case R.id.btnAllRemoveSelected:
                for (PhotoImageContents.SelThumb item : PhotoImageContents.selectedThumbIds) {
                    if (item.Type == 0){//모든사진
                        GalleryContents.GalleryFile _file = GalleryContents.getGalleryFileByThumbId(item.ThumbIds);
                        _file.m_bSelected = false;
                        _file.m_nSelectedCount = 0;
                    }else {//sns사진
                        SNSContents.SNSImageFile _fileSns = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                        _fileSns.m_bSelected = false;
                        _fileSns.m_nSelectedCount = 0;
                    }
                }
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isAllSelect()) data.get(i).setAllSelect(false);
                }
                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                break;
            // Toggles between the card preview and the selected-photo strip, rebuilding whichever
            // one becomes visible.
            case R.id.btnUpDownPreview:
                if(UpDownStatus){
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
                    setRectSelectedImage();
                    setGalleryAdapter();
                }
                break;
            // The arrows step one card at a time within 0 to m_nCount - 1 and rebuild the preview.
            case R.id.btnGoPrevPage:
                if (m_nSelPage > 0) {
                    m_nSelPage--;
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                }
                break;
            case R.id.btnGoNextPage:
                if (m_nSelPage < m_nCount-1) {
                    m_nSelPage++;
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                }
                break;
            // Sorting rebuilds the grid from the current m_arrFileIndexs. The choice is kept in
            // m_nSortType and applies to later folder switches.
            case R.id.txtSortType:
                AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("정렬방식선택");
                builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        m_nSortType = index;
                        makeImageData(m_nSortType);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            // The title and the phone button toggle the folder panel. When the panel is open, the
            // tap reopens the current source: the folder list for the phone, or a repeat of that
            // source's button click.
            case R.id.txtDetailTitle:
            case R.id.btnSNSPhone://폰사진
                if (isFolder) {
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE) GalleryList();
                    else if (m_nFromSNS == SNS_KAKAO) onClick(findViewById(R.id.btnSNSKakao));
                    else if (m_nFromSNS == SNS_GOOGLE) onClick(findViewById(R.id.btnSNSGoogle));
                    else if (m_nFromSNS == SNS_FACEBOOK) onClick(findViewById(R.id.btnSNSFacebook));
                    else if (m_nFromSNS == SNS_INSTAGRAM) onClick(findViewById(R.id.btnSNSInstagram));
                } else {
                    ((TextView) findViewById(R.id.txtDetailTitle)).setText("모든 사진");
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
                    layoutImage.setVisibility(View.GONE);
                    btnUpDownPreview.setVisibility(View.GONE);
                    layoutPreview.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }
                break;
            // Each SNS button opens its login screen when that source has no images yet, and its
            // result is handled in onActivityResult. Otherwise it lists every file of the source
            // in order and rebuilds the grid without sorting.
            case R.id.btnSNSKakao://카카오스토리

                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(1).Image_count == 0) {
                    Intent intent = new Intent(PhotoPackSelectImageActivity.this, KakaoLoginActivity.class);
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
            case R.id.btnSNSGoogle://구글드라이브
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(2).Image_count == 0) {
                    Intent intent = new Intent(PhotoPackSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);

                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSFacebook://페이스북
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(3).Image_count == 0) {
                    Intent intent = new Intent(PhotoPackSelectImageActivity.this, FacebookLoginActivity.class);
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
            case R.id.btnSNSInstagram://인스타그램
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(4).Image_count == 0) {
                    Intent intent = new Intent(PhotoPackSelectImageActivity.this, InstagramLoginActivity.class);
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
        }
    }

    /**
     * Collects the selected SNS photos whose full-size file is not on disk, as parallel URL and
     * path lists. If any are missing DownloadImage fetches them and finishes. Otherwise the screen
     * finishes at once and the saved selection is cleared.
     */
    private void onNext() {
        ArrayList<String> downUrlList = new ArrayList<>();
        ArrayList<String> filePathList = new ArrayList<>();
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(i);
            if (item.Type != 0) { //sns사진
                SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                File file = new File(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + snsImageFile.m_strName);
                if (!FileManager.isFileExist(file)) {
                    downUrlList.add(snsImageFile.m_strOriginalUrl);
                    filePathList.add(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + snsImageFile.m_strName);
                }
            }
        }
        if (downUrlList.size() > 0) {
            DownloadImage downloadImageTask = new DownloadImage();
            downloadImageTask.url_List = downUrlList;
            downloadImageTask.filePath = filePathList;
            downloadImageTask.execute();
        } else {
            setResult(RESULT_OK);
            finish();
            deleteSelectedPhotos();


        }
    }

    /**
     * The single-pick variant of onNext. It returns the chosen ImageFile as the SelFile extra,
     * either at once or through DownloadImage, which carries the same file.
     */
    private void onOneClickNext(ImageFile sSelectedFile) {
        ArrayList<String> downUrlList = new ArrayList<>();
        ArrayList<String> filePathList = new ArrayList<>();
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(i);
            if (item.Type != 0) { //sns사진
                SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                File file = new File(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + snsImageFile.m_strName);
                if (!FileManager.isFileExist(file)) {
                    downUrlList.add(snsImageFile.m_strOriginalUrl);
                    filePathList.add(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + snsImageFile.m_strName);
                }
            }
        }
        if (downUrlList.size() > 0) {
            DownloadImage downloadImageTask = new DownloadImage();
            downloadImageTask.url_List = downUrlList;
            downloadImageTask.filePath = filePathList;
            downloadImageTask.imageFile = sSelectedFile;
            downloadImageTask.execute();
        } else {
            Intent intent = new Intent();
            intent.putExtra("SelFile", sSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Updates the picked count over IMG_COUNT and the selected-photo strip. The strip adapter is
     * created once, with a listener that removes the tapped entry, lowers that file's count and
     * refreshes both views.
     */
    private void showSelInfo() {
        final HorizontalListView lst = (HorizontalListView) findViewById(R.id.selPhotoListView);
        if (findViewById(R.id.txtSelInfo) != null && PhotoImageContents.selectedThumbIds != null) {
            ((TextView) findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>" + "장 / " + "<font color='#ffffff'>" + IMG_COUNT + "</font>장"));
            if (mSelectedPhotoAdapter == null) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoImageContents.SelThumb item = (PhotoImageContents.SelThumb) v.getTag();
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, item);
                        if (item.Type == 0){ // 모든사진
                            GalleryContents.GalleryFile _file = GalleryContents.getGalleryFileByThumbId(item.ThumbIds);
                            _file.m_nSelectedCount--;
                            if (_file.m_nSelectedCount == 0) {
                                _file.m_bSelected = false;
                            }
                            try {
                                // m_nGridPosition is used only while the grid still shows that
                                // photo there.
                                int nPos = _file.m_nGridPosition;
                                if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                        && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == _file)
                                    checkAllSelected(data.get(nPos).headerIndex);
                            } catch (Exception e) {
                            }
                        } // sns 사진
                        else {

                            SNSContents.SNSImageFile _fileSns = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.get(item.ThumbIds.intValue());
                            _fileSns.m_nSelectedCount--;
                            if (_fileSns.m_nSelectedCount == 0) {
                                _fileSns.m_bSelected = false;
                            }
                        }
                        showGridView();
                        showSelInfo();
                    }
                };
                mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, listener, options, imageLoader);
                lst.setAdapter(mSelectedPhotoAdapter);
            }
            mSelectedPhotoAdapter.notifyDataSetChanged();
            Handler mHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Scrolls the strip toward its end 300 ms after the refresh, 80 dp per pick,
                    // so with 5 picks it scrolls by 400 dp in pixels and the newest pick is in
                    // view.
                    lst.scrollTo(Utils.convertDipToPixels(PhotoPackSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                    return true;
                }
            });
            mHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Adds every eligible file of the current list in order until the pack is full, without asking
     * about any. Unlike the other paths, this one skips photos below the minimum size, and only
     * fully passing photos are added.
     */
    private void selAllFiles() {
        int fileCnt;
        if (m_nFromSNS != 0) {
            fileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        } else {
            if (m_nSelectedDirId < 0) fileCnt = GalleryContents.galleryFiles.size();
            else fileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
        }
        for (int i = 0; i < fileCnt; i++) {
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) break;
            PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
            GalleryContents.GalleryFile _file = null;
            SNSContents.SNSImageFile _fileSns = null;
            int width = 0,height = 0;
            long m_lSize = 0;
            String extension = "";
            if (m_nFromSNS == 0) {
                // Device files are reached through m_arrFileIndexs, while SNS files are read by
                // position i directly.
                _file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (_file.m_nWidth == 0 || _file.m_nHeight == 0) {
                    _file.setImageSizeFromFile();
                    _file.m_strPhotoDate = GlobalFunction.getPhotoDate(_file.m_strFullPath);
                }
                width = _file.m_nWidth;
                height = _file.m_nHeight;
                item.Type = 0;
                item.ThumbIds = _file.m_lThumbnailId;
                extension = _file.m_strFileExtension;
                m_lSize = _file.m_lSize;
            } else {
                _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                width = _fileSns.m_nWidth;
                height = _fileSns.m_nHeight;
                item.Type = m_nFromSNS;
                item.ThumbIds = _fileSns.m_lThumbnailId;
                extension = _fileSns.m_strFileExtension;
                m_lSize = 31457280L;
            }
            // A photo already selected is not added again. Only its header mark and the preview
            // page are updated.
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, item)) {
                checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
                m_nSelPage = item.ImageNo;
                if(UpDownStatus){
                    setChangeGallery(m_nSelPage);
                }
                continue;
            }
            if (width > height) {
                int nTemp = height;
                height = width;
                width = nTemp;
            }
            if (width < MIN_WIDTH || height < MIN_HEIGHT) {

            } else if (!extension.toLowerCase().equals("jpg") && !extension.toLowerCase().equals("jpeg") && !extension.toLowerCase().equals("png") && !extension.toLowerCase().equals("heic") && !extension.toLowerCase().equals("heif")) {

            } else if (width > 13000 || height > 13000){

            } else if (m_lSize > 31457280L) {

            }  else {
                item.ImageNo = PhotoImageContents.selectedThumbIds.size();
                PhotoImageContents.selectedThumbIds.add(item);
                if (m_nFromSNS == 0) {
                    _file.m_bSelected = true;
                    _file.m_nSelectedCount++;
                } else {
                    _fileSns.m_bSelected = true;
                    _fileSns.m_nSelectedCount++;
                }
            }
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
            m_nSelPage = item.ImageNo;
            if(UpDownStatus){
                setChangeGallery(m_nSelPage);
            }
        }
        showGridView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the zoom viewer in single-pick mode with one pick, the pick is returned at once.
        // Otherwise the grid is refreshed and each position in the returned gridArray has its
        // header rechecked.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                if(IMG_COUNT == 1&&PhotoImageContents.selectedThumbIds.size() == 1){
                    PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(0);
                    ImageFile sSelectedFile = new ImageFile();
                        if (selThumb.Type == 0) {//모든 사진
                            GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId((selThumb.ThumbIds));
                            sSelectedFile.setLocalPath(file.m_strFullPath);
                            sSelectedFile.m_nThumbId = file.m_lThumbnailId;
                        } else {//sns사진
                            SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                            sSelectedFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + file.m_strName);
                            sSelectedFile.m_nThumbId = file.m_lThumbnailId;
                        }
                        sSelectedFile.setInitRotationAndImageSize();
                        onOneClickNext(sSelectedFile);
                        return;
                }
                //모든 사진
                showGridView();
                ArrayList<Integer> gridArray = (ArrayList<Integer>) data.getSerializableExtra("gridArray");
                for (int i = 0; i < gridArray.size(); i++) {
                    int nPos = gridArray.get(i);
                    PinnedHeaderEntity<Integer> item = mAdapter.getData().get(nPos);
                    checkAllSelected(item.headerIndex);
                }
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {//카카오스토리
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
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {//구글드라이브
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
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {//페이스북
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
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {//인스타그램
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
                showGridView();
            }
        } else {
            if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                showGridView();
            }
        }
    }

    /**
     * 사진선택후 재기동시 갤러리 읽기 함수
     */
    public void onResume() {
        super.onResume();
        // The first resume comes right after onCreate, which loads the gallery itself. Later
        // resumes relist folders only when reLoadGallery returns true.
        if (mFirstLoad) {
            mFirstLoad = false;
        } else {
            if (reLoadGallery()) GalleryList();
        }
    }

    /**
     * Leaving by Back cancels, and the saved selection is deleted so it is not offered again.
     */
    public void onBackPressed() {
        isLoading = false;
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);

        deleteSelectedPhotos();

    }

    /**
     * Downloads the full-size SNS files that are not yet on disk, then finishes with RESULT_OK.
     * The selection is copied in onPreExecute and written back in onPostExecute, so the result
     * carries the list as it stood when downloading began. A shortfall in success keeps this
     * screen open.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        public ArrayList<String> filePath = new ArrayList<String>();
        public ArrayList<String> url_List = new ArrayList<String>();
        ImageFile imageFile;
        public int success;
        private ArrayList<PhotoImageContents.SelThumb> ImageList = new ArrayList<PhotoImageContents.SelThumb>();
        private String TAG = "DownloadImage";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The entries themselves are copied into a new list, while the SelThumb objects stay
            // shared with the selection list.
            for (PhotoImageContents.SelThumb item : PhotoImageContents.selectedThumbIds) {
                ImageList.add(item);
            }
            success = 0;
            if (findViewById(R.id.layoutLoading) != null) findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... args) {
            for (int i = 0; i < filePath.size(); i++) {
                // Files download one after another on the worker thread, each adding 1 to success
                // when written completely.
                DownloadFromUrl(url_List.get(i), filePath.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (success == filePath.size()) {
            } else {
                Log.e("TEST", "Kakao file importing error.");
            }
            if (findViewById(R.id.layoutLoading) != null) findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            PhotoImageContents.selectedThumbIds.clear();
            for (PhotoImageContents.SelThumb item : ImageList) {
                PhotoImageContents.selectedThumbIds.add(item);
            }
            if (success != filePath.size()) {
                Toast.makeText(PhotoPackSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("SelFile", imageFile);
            setResult(RESULT_OK, intent);
            finish();
            deleteSelectedPhotos();

        }

        /**
         * Reads the whole response one byte at a time into a growing buffer and then writes it to
         * the file in one call. success rises only after the write finishes. An IOException is
         * logged and leaves success short by one, which onPostExecute detects.
         */
        public void DownloadFromUrl(String imageURL, String fileName) {
            try {
                URL url = new URL(imageURL);
                File file = new File(fileName);
                long startTime = System.currentTimeMillis();
                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();
                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                /*
                 * Read bytes to the Buffer until there is nothing more to read(-1).
                 */
                try {
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    /* Write the bytes read to the file. */
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(baf.toByteArray());
                    } finally {
                        fos.close();
                    }
                    success++;
                } finally {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the header all-selected only if every photo row under it is in the selection. The loop
     * breaks at the first missing photo, so with 4 rows and the third missing, j stops at 2 and
     * the mark is cleared. A header with no rows is marked selected.
     */
    private void checkAllSelected(int headerPos) {
        PinnedHeaderEntity<Integer> pinnEntity = (PinnedHeaderEntity<Integer>) data.get(headerPos);
        int j = 0;
        for (j = 0; j < pinnEntity.dataList.size(); j++) {
            int nPos = pinnEntity.dataList.get(j);
            PinnedHeaderEntity<Integer> item = (PinnedHeaderEntity<Integer>) data.get(nPos);
            int nImageIndex = item.getData();
            PhotoImageContents.SelThumb item_data = new PhotoImageContents.SelThumb();
            item_data.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                GalleryContents.GalleryFile _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                item_data.ThumbIds = _file.m_lThumbnailId;
            } else {
                item_data.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex).m_lThumbnailId;
            }
            int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, item_data);
            if (nIndex < 0) break;
        }
        if (j == pinnEntity.dataList.size()) pinnEntity.setAllSelect(true);
        else pinnEntity.setAllSelect(false);
    }

    /**
     * Toggles a whole day. When all its photos are selected, every occurrence of each is removed
     * and its count zeroed. Otherwise the select-a-day chain starts, provided the pack is not
     * full. The rows are assumed to follow the header directly, as makeImageData builds them.
     */
    private void clickHeader(int headerIndex) {
        PinnedHeaderEntity<Integer> pinnEntity = mAdapter.getData().get(headerIndex);
        if(pinnEntity.dataList.size() == 0) return;
        GalleryContents.GalleryFile _file = null;
        SNSContents.SNSImageFile _fileSns = null;
        if (pinnEntity.isAllSelect()) {
            pinnEntity.setAllSelect(false);
            for (int k = 1; k <= pinnEntity.dataList.size(); k++) {
                int nPos = headerIndex + k;
                PinnedHeaderEntity<Integer> item = mAdapter.getData().get(nPos);
                int nImageIndex = item.getData();
                PhotoImageContents.SelThumb item_data = new PhotoImageContents.SelThumb();
                item_data.Type = m_nFromSNS;
                if (m_nFromSNS == 0) {
                    _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                    item_data.ThumbIds = _file.m_lThumbnailId;
                } else {
                    _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                    item_data.ThumbIds = _fileSns.m_lThumbnailId;
                }
                int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, item_data);
                // Removes repeated picks of the same photo one by one until none is left.
                while (nIndex >= 0) {
                    PhotoImageContents.SelThumb item_new = PhotoImageContents.selectedThumbIds.get(nIndex);
                    if (item_new.Type == 0) {//모든 사진
                        _file.m_bSelected = false;
                        _file.m_nSelectedCount = 0;
                    } else {//sns사진
                        _fileSns.m_bSelected = false;
                        _fileSns.m_nSelectedCount = 0;
                    }
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, item_new);
                    nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, item_data);
                }
            }
            showGridView();
        } else {
            if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT || pinnEntity.dataList.size() == 0 ) return;
            mSelectedHeaderEntity = pinnEntity;
            m_nDayPhotoCount = pinnEntity.dataList.size();
            new SelectAllPhotoOfDayTask().execute();
        }
    }

    /**
     * One step of the select-a-day chain. onPreExecute shows the spinner and prepares a check
     * dialog, and onPostExecute scans with selectAllPhotoOfDay. If the scan stopped at a
     * low-resolution photo the dialog is shown, and its dismissal counts that photo as visited and
     * starts a new task for the rest of the day.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            photoCheckDlg = new PhotoCheckDlg(PhotoPackSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((PhotoCheckDlg) dialog).mIsDirty) {
                        // A confirmed low-resolution photo is added with IsLow set. Choosing the
                        // dialog's select-all option turns on ALL_SKIP, so the following steps
                        // accept such photos without asking.
                        photoCheckDlg.galleryFile.m_bSelected = true;
                        photoCheckDlg.galleryFile.m_nSelectedCount++;
                        PhotoImageContents.SelThumb selInfo = new PhotoImageContents.SelThumb();
                        selInfo.Type = m_nFromSNS;
                        selInfo.ThumbIds = photoCheckDlg.galleryFile.m_lThumbnailId;
                        selInfo.IsLow = true;
                        selInfo.ImageNo = PhotoImageContents.selectedThumbIds.size();
                        PhotoImageContents.selectedThumbIds.add(selInfo);
                        if(((PhotoCheckDlg) dialog).ALL_Select){
                            ALL_SKIP=true;
                        }else{
                            ALL_SKIP=false;
                        }
                    }
                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        /**
         * No background work. The task only orders the spinner before the scan and the scan before
         * the dialog.
         */
        @Override
        protected Void doInBackground(Void... args) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if (photoCheckDlg.galleryFile != null)
                photoCheckDlg.show();
            // Ends the chain when the day is done or the pack is full. It resets ALL_SKIP and
            // rechecks the header through its first photo row.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                showSelInfo();
            }
        }
    }

    /**
     * Handles one step of the select-a-day chain. m_nDayPhotoCount counts the header's photos not
     * yet visited, and the next one is dataList[size - count]. For example, with 5 photos and a
     * count of 5 the scan starts at index 0; with a count of 2 it is at index 3. Photos that are
     * accepted or rejected decrement the count and the scan goes on. A low-resolution photo in the
     * non-skip branch stops the scan with the count unchanged, and the dialog's dismiss listener
     * decrements it afterwards. This runs from onPostExecute, so it updates the static selection
     * list and the file flags on the UI thread.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) return;
        while (m_nDayPhotoCount > 0) {
            int nPos = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            PinnedHeaderEntity<Integer> item = mAdapter.getData().get(nPos);
            int nImageIndex = item.getData();
            PhotoImageContents.SelThumb item_data = new PhotoImageContents.SelThumb();
            item_data.Type = m_nFromSNS;
            GalleryContents.GalleryFile _file = null;
            SNSContents.SNSImageFile _fileSns = null;
            if (m_nFromSNS == 0) {
                _file = GalleryContents.galleryFiles.elementAt(nImageIndex);
                item_data.ThumbIds = _file.m_lThumbnailId;
            } else {
                _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIndex);
                item_data.ThumbIds = _fileSns.m_lThumbnailId;
            }
            int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, item_data);
            if (nIndex >= 0) {
                m_nDayPhotoCount--;
                continue;
            }
            int m_nWidth, m_nHeight;
            long m_lSize;
            String file_name = "";
            String m_strPath = "";
            if (item_data.Type == 0) {//모든사진
                if (_file.m_nWidth == 0 || _file.m_nHeight == 0) {
                    _file.setImageSizeFromFile();
                    _file.m_strPhotoDate = GlobalFunction.getPhotoDate(_file.m_strFullPath);
                }
                m_nWidth = _file.m_nWidth;
                m_nHeight = _file.m_nHeight;
                file_name = _file.m_strFileExtension;
                m_strPath = _file.m_strFullPath;
                m_lSize = _file.m_lSize;
            } else {
                m_nWidth = _fileSns.m_nWidth;
                m_nHeight = _fileSns.m_nHeight;
                file_name = _fileSns.m_strFileExtension;
                m_strPath = _fileSns.m_strOriginalUrl;
                m_lSize = 31457280L;
            }
            if (m_nWidth < 0 || m_nHeight < 0) {
                file_name = "UNKNOWN";
            }
            // With ALL_SKIP on, files that fail the type, dimension or byte checks are skipped,
            // and low-resolution ones are added with IsLow instead of asked about.
            if(ALL_SKIP){
                if (!file_name.toLowerCase().equals("jpg") && !file_name.toLowerCase().equals("jpeg") && !file_name.toLowerCase().equals("png") && !file_name.toLowerCase().equals("heic") && !file_name.toLowerCase().equals("heif")) {
                    m_nDayPhotoCount--;
                    continue;
                } else if (m_nWidth > 13000 || m_nHeight > 13000) {
                    m_nDayPhotoCount--;
                    continue;
                } else if (m_lSize > 31457280L) {
                    m_nDayPhotoCount--;
                    continue;
                } else{
                    if (item_data.Type == 0) {//모든사진
                        _file.m_bSelected = true;
                        _file.m_nSelectedCount++;
                    } else {//sns사진
                        _fileSns.m_bSelected = true;
                        _fileSns.m_nSelectedCount++;
                    }

                    if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) item_data.IsLow = true;

                    item_data.ImageNo = PhotoImageContents.selectedThumbIds.size();
                    PhotoImageContents.selectedThumbIds.add(item_data);

                    m_nDayPhotoCount--;
                    if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                        break;
                    }else {
                        continue;
                    }
                }
            }else{
                if (!file_name.toLowerCase().equals("jpg") && !file_name.toLowerCase().equals("jpeg") && !file_name.toLowerCase().equals("png") && !file_name.toLowerCase().equals("heic") && !file_name.toLowerCase().equals("heif")) {
                    m_nDayPhotoCount--;
                    continue;
                } else if (m_nWidth > 13000 || m_nHeight > 13000) {
                    m_nDayPhotoCount--;
                    continue;
                } else if (m_lSize > 31457280L) {
                    m_nDayPhotoCount--;
                    continue;
                } else if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) {
                    // Stops the scan here. onPostExecute shows the dialog for this photo, and the
                    // count is decremented by the dismiss listener rather than here.
                    dlg.galleryFile = _file;
                    dlg.photo_width = m_nWidth;
                    dlg.photo_height = m_nHeight;
                    dlg.mSelThumsArray.add(m_strPath);
                    dlg.mSelReasons.add("LOW");
                    break;
                } else {
                    if (item_data.Type == 0) {//모든사진
                        _file.m_bSelected = true;
                        _file.m_nSelectedCount++;
                    } else {//sns사진
                        _fileSns.m_bSelected = true;
                        _fileSns.m_nSelectedCount++;
                    }

                    if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) item_data.IsLow = true;

                    item_data.ImageNo = PhotoImageContents.selectedThumbIds.size();
                    PhotoImageContents.selectedThumbIds.add(item_data);

                    m_nDayPhotoCount--;
                    if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                        break;
                    }else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Returns the grid row position of the photo at m_arrFileIndexs[nImageIndex] by a linear scan
     * over photo rows. When no row matches it returns 0, the first row.
     */
    private int getPositionOfEntity(int nImageIndex) {
        int nHeaderPos = 0;
        for (int i = 0; i < data.size(); i++) {
            PinnedHeaderEntity<Integer> item = (PinnedHeaderEntity<Integer>) data.get(i);
            if (item.getItemType() != 2) continue;
            if (m_arrFileIndexs.get(nImageIndex).equals(item.getData())) {
                nHeaderPos = i;
                break;
            }
        }
        return nHeaderPos;
    }

    /**
     * Walks the current list from position no, adding each eligible photo and recursing to the
     * next. A photo failing a check stops the walk with a dialog: skipping continues the walk, and
     * the dialog's skip-all option hands the rest to selAllFiles through ALL_SKIP. The walk ends
     * when the pack is full or the list is exhausted.
     */
    private void onSelect(int no) {
        this.no = no;
        if(this.no >= nFileCntInDir||PhotoImageContents.selectedThumbIds.size()>=IMG_COUNT){

            showGridView();
            showSelInfo();
            return;
        }
        if(ALL_SKIP){
            selAllFiles();
            showGridView();
            showSelInfo();
            ALL_SKIP = false;
        }else{
            PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
            GalleryContents.GalleryFile _file = null;
            SNSContents.SNSImageFile _fileSns = null;

            String m_strOriginalUrl = "";
            String m_strFileExtension = "";
            int m_nWidth = 0, m_nHeight = 0;
            long m_lSize = 0L;

            if (m_nFromSNS == 0) {
                _file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                item.ThumbIds = _file.m_lThumbnailId;
                item.Type = 0;
                if (_file.m_nWidth == 0 || _file.m_nHeight == 0) {
                    _file.setImageSizeFromFile();
                    _file.m_strPhotoDate = GlobalFunction.getPhotoDate(_file.m_strFullPath);
                }
                m_nWidth = _file.m_nWidth;
                m_nHeight = _file.m_nHeight;
                m_strFileExtension = _file.m_strFileExtension;
                m_strOriginalUrl = _file.m_strFullPath;
                m_lSize = _file.m_lSize;


            } else {
                _fileSns = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                item.ThumbIds = _fileSns.m_lThumbnailId;
                item.Type = m_nFromSNS;

                m_nWidth = _fileSns.m_nWidth;
                m_nHeight = _fileSns.m_nHeight;
                m_strFileExtension = _fileSns.m_strFileExtension;
                m_strOriginalUrl = GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + _fileSns.m_strName;
                m_lSize = 31457280L;
            }

            PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(PhotoPackSelectImageActivity.this);

            if(item.Type==0){
                dlg.mFromSNS = false;
            } else {
                dlg.mFromSNS = true;
            }

            // An already selected photo is passed over, and the walk moves to the next position.
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, item)) {
                this.no++;
                if(this.no >= nFileCntInDir||PhotoImageContents.selectedThumbIds.size()>=IMG_COUNT){
                    ALL_SKIP = false;
                    showSelInfo();
                    showGridView();
                    return;
                }
                checkAllSelected(data.get(getPositionOfEntity(this.no-1)).headerIndex);
                onSelect(this.no);
            } else {
                if (m_nWidth > m_nHeight) {
                    int nTemp = m_nHeight;
                    m_nHeight = m_nWidth;
                    m_nWidth = nTemp;
                }
                // The order here puts the minimum-size check before the maximum-dimension check,
                // unlike the grid tap, so a photo failing both is reported as low.
                if (!m_strFileExtension.toLowerCase().equals("jpg") && !m_strFileExtension.toLowerCase().equals("jpeg") && !m_strFileExtension.toLowerCase().equals("png") && !m_strFileExtension.toLowerCase().equals("heic") && !m_strFileExtension.toLowerCase().equals("heif")) {
                    dlg.mSelThumsArray.add(m_strOriginalUrl);
                    dlg.mSelReasons.add("PNG");
                } else if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) {
                    dlg.mSelThumsArray.add(m_strOriginalUrl);
                    dlg.mSelReasons.add("LOW");
                } else if (m_nWidth > 13000 || m_nHeight > 13000) {
                    dlg.mSelThumsArray.add(m_strOriginalUrl);
                    dlg.mSelReasons.add("HIGH");
                } else if (m_lSize > 31457280L) {
                    dlg.mSelThumsArray.add(m_strOriginalUrl);
                    dlg.mSelReasons.add("SIZE");
                } else {
                    if (item.Type == 0) {
                        _file.m_bSelected = true;
                        _file.m_nSelectedCount++;
                    } else {
                        _fileSns.m_bSelected = true;
                        _fileSns.m_nSelectedCount++;
                    }
                    item.ImageNo = PhotoImageContents.selectedThumbIds.size();
                    PhotoImageContents.selectedThumbIds.add(item);
                    checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                    this.no++;
                    if(this.no >= nFileCntInDir||PhotoImageContents.selectedThumbIds.size()>=IMG_COUNT){
                        ALL_SKIP = false;
                        showSelInfo();
                        showGridView();
                        return;
                    }
                    onSelect(this.no);
                }
            }
            // The dialog is shown only when a reason was added. The dismiss listener continues the
            // walk only when the dialog is not dirty, and a dirty dismissal ends it at this photo.
            if(dlg.mSelThumsArray.size()>0){
                Dlg_flag = true;
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (((PhotoLowDimensionDlg) dialog).mIsDirty){

                        } else {
                            checkAllSelected(data.get(getPositionOfEntity(PhotoPackSelectImageActivity.this.no)).headerIndex);
                            PhotoPackSelectImageActivity.this.no++;
                            if(((PhotoLowDimensionDlg) dialog).mAllSkip){
                                ALL_SKIP = true;
                            }else{
                                ALL_SKIP = false;
                            }
                            if(PhotoPackSelectImageActivity.this.no >= nFileCntInDir||PhotoImageContents.selectedThumbIds.size()>=IMG_COUNT){
                                ALL_SKIP = false;
                                showGridView();
                                showSelInfo();
                                return;
                            }
                            onSelect(PhotoPackSelectImageActivity.this.no);
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws one card per gallery position by composing the card's frame info with the matching
     * selected photo. getItem maps a position to a frame info and getView maps it to an entry of
     * arrImageFileList, taking the covers into account.
     */
    public class PhotoPackImageAdapter extends BaseAdapter {
        private Context context;
        private ConfigXMLInfo configXML;
        private ArrayList<PhotoPackPhotoInfo> coverFrontBackList = new ArrayList<PhotoPackPhotoInfo>();
        private ArrayList<PhotoPackPhotoInfo> packPhotoList = new ArrayList<PhotoPackPhotoInfo>();

        private PhotoPackThemeInfo theme;
        private int MARGIN = 0;

        public PhotoPackImageAdapter(Context c, ConfigXMLInfo _configXML, ArrayList<PhotoPackPhotoInfo> _coverFrontBackList, ArrayList<PhotoPackPhotoInfo> _packPhotoList, PhotoPackThemeInfo _theme) {
            context = c;
            configXML = _configXML;
            coverFrontBackList = _coverFrontBackList;
            packPhotoList = _packPhotoList;
            theme = _theme;
            MARGIN = Utils.convertDipToPixels(c, 35);
        }

        public int getCount() {
            return m_nCount;
        }

        /**
         * Position 0 is the front cover or card 0. Position 1 is the back cover if there is one,
         * card 0 if only a front cover exists, or else card entry 2. From position 2, card entries
         * are read at even indexes. Position 4 gives packPhotoList[4] with a back cover, [6] with
         * only a front cover and [8] with neither.
         */
        public Object getItem(int position) {

            if (position == 0) {//front

                if (!configXML.cover_front.xml.equals(""))
                    return coverFrontBackList.get(0);
                else
                    return packPhotoList.get(0);
            } else if (position == 1) {

                if (!configXML.cover_back.xml.equals(""))
                    return coverFrontBack.get(1);
                else if (!configXML.cover_front.xml.equals(""))
                    return packPhotoList.get(0);
                else
                    return packPhotoList.get(2);

            } else {

                if (!configXML.cover_back.xml.equals(""))
                    return packPhotoList.get((position - 2) * 2);
                else if(!configXML.cover_front.xml.equals(""))
                    return packPhotoList.get((position - 1) * 2);
                else
                    return packPhotoList.get(position*2);
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new view on every call. An entry missing from arrImageFileList throws inside
         * the try, leaving imageFile null, so the card is drawn without a photo. With a back cover
         * and a front cover photo, position 3 uses arrImageFileList[2].
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView _view = new ImageView(context);
            PhotoPackPhotoInfo _b = (PhotoPackPhotoInfo) getItem(position);
            ArrayList<String> rotationInfo = new ArrayList<String>();
            rotationInfo.clear();
            ImageFile imageFile = null;
            try {
                if (position == 0) {//front
                    if (configXML.cover_front.img) {
                        imageFile = arrImageFileList.get(0);
                    }else if(!configXML.cover_front.xml.equals("")){//xml
                        imageFile = null;
                    }else{
                        imageFile = arrImageFileList.get(0);
                    }
                } else if (position == 1) {//back
                    if (!configXML.cover_back.xml.equals("")) {//back not empty
                        imageFile = null;
                    } else {//back empty
                        if(configXML.cover_front.img){
                            imageFile = arrImageFileList.get(1);
                        }else if(!configXML.cover_front.xml.equals("")){
                            imageFile = arrImageFileList.get(0);
                        }else{
                            imageFile = arrImageFileList.get(1);
                        }
                    }
                } else {//card area
                    if (!configXML.cover_back.xml.equals("")) {
                        if (configXML.cover_front.img) {
                            imageFile = arrImageFileList.get(position-1);
                        }else if(!configXML.cover_front.xml.equals("")){
                            imageFile = arrImageFileList.get(position-2);
                        } else {
                            imageFile = arrImageFileList.get(position-2);
                        }
                    } else {//back empty
                        if (configXML.cover_front.img) {
                            imageFile = arrImageFileList.get(position);
                        }else if(!configXML.cover_front.xml.equals("")){
                            imageFile = arrImageFileList.get(position-1);
                        } else {
                            imageFile = arrImageFileList.get(position);
                        }
                    }

                }
            } catch (Exception e) {
            }
            // The bitmap is composed from the frame info, the photo and the theme type, then
            // bordered. It is set only if it is neither null nor recycled.
            Bitmap temp_bit = GlobalFunction.getPhotoPackBitmap(context, _b, imageFile, theme.type);
            Bitmap bit = GlobalFunction.AddBorder(PhotoPackSelectImageActivity.this,temp_bit);
            if(bit != null&&!bit.isRecycled()) {
                _view.setImageBitmap(bit);
            }
            _view.setAdjustViewBounds(true);
            _view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _view.setPadding(MARGIN, 5, MARGIN, 5);
            return _view;
        }

    }

    /**
     * Downloads one missing thumbnail in the background, then refreshes the card gallery and
     * rebuilds the crop list so the new file is used.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String imageUrl, String filePath) {
            super();
            this.imageUrl = imageUrl;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = 0;
            if (findViewById(R.id.applyLayout) != null) findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            File file = new File(filePath);
            // Skips the download if the file appeared after the task was queued.
            if (!file.exists()) Utils.downloadImage_with_Get(imageUrl, filePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setGalleryAdapter();
            if (findViewById(R.id.applyLayout) != null) findViewById(R.id.applyLayout).setVisibility(View.GONE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRectSelectedImage();
                }
            });
        }
    }

    /**
     * Loads Instagram photos. It reads media_count from /me, then pages through /me/media 100
     * items at a time by following paging.next. It stops when limitCnt or media_count is reached,
     * or when there is no next page. Only the header of each IMAGE's media_url is read, to learn
     * its width and height.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        /**
         * Shows a loading dialog and sets loadingFlag while the task runs.
         */
        public LoadingDialog m_dlgWait = null;
        public boolean instagramStatus = true;
        @Override
        protected void onPreExecute() {
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(PhotoPackSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception ignore) {
            }
        }

        /**
         * The system calls this to perform work in a worker thread and delivers it the
         * parameters given to AsyncTask.execute()
         */

        protected Long doInBackground(URL... urls) {
            long temp = 0;
            try {
                int recordCounts = 0;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                InstagramRequest request;
                JSONObject response = null;
                String result = "";
                boolean hasNext = false;
                String nextURL = "";
                JSONObject imgpaging = null;
                JSONArray child = null;
                JSONObject child_data = null;
                // The first request reads only media_count, which later stops the paging once that
                // many photos are collected.
                request = new InstagramRequest(m_InstagramSession);
                params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                result = request.createRequest("GET", "/me", params);
                if (!result.equals("")) {
                    response = (JSONObject) new JSONTokener(result).nextValue();
                    if (response.has("id")) {
                        String ID = response.getString("id");
                    }
                    if (response.has("media_count")) {
                        recordCounts = response.getInt("media_count");
                    }
                }
                params.clear();
                params.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                request = new InstagramRequest(m_InstagramSession);
                result = request.createRequest("GET", "/me/media", params);
                result = result.replace("\n","").replace("\r","");
                do {
                    if (!result.equals("")) {
                        result = result.replace("\n","").replace("\r","");
                        JSONObject imageData = null;
                        JSONArray imageResult = null;
                        try {
                            imageData = (JSONObject) new JSONTokener(result).nextValue();
                        }catch (Exception e){
                            instagramStatus = false;
                        }
                        if (imageData != null) {
                            // The next page is fetched into result before this page's items are
                            // read. imageData already holds the parsed page, so the following loop
                            // pass works on the next page.
                            imgpaging = imageData.getJSONObject("paging");
                        } else {
                            imgpaging = null;
                        }
                        if (imgpaging != null && imgpaging.has("next")) {
                            hasNext = true;
                            nextURL = imgpaging.getString("next");
                            result = Utils.getHttp(PhotoPackSelectImageActivity.this,nextURL);
                        } else {
                            hasNext = false;
                            nextURL = "";
                        }
                        int resultSize = 0;
                        if (imageData != null) {
                            imageResult = imageData.getJSONArray("data");
                            resultSize = imageResult.length();
                        }

                        if(photoList.size() < limitCnt) {
                            if (imageResult != null) {
                                for (int i = 0; i < resultSize; i++) {
                                    if(photoList.size() >= limitCnt) break;
                                    String idStr = imageResult.getJSONObject(i).getString("id");
                                    // An id or URL already collected is skipped, and the rest of
                                    // this page is still read. A rerun from readMoreInstagramImages
                                    // walks the pages from the start, so items that are already
                                    // known are passed over this way.
                                    if (idList.contains(idStr)) {
                                        continue;
                                    }
                                    JSONObject imgObj = imageResult.getJSONObject(i);
                                    if (imgObj.getString("media_type").equals("IMAGE")) {
                                        String photofromURL = imgObj.getString("media_url");
                                        if (photoList.contains(photofromURL)) continue;
                                        photoList.add(photofromURL);

                                        int[] imageSize = readImageSize(photofromURL);
                                        int width = imageSize[0];
                                        widthList.add(width);
                                        int height = imageSize[1];
                                        heightList.add(height);

                                        String thumbURL = imgObj.getString("media_url");
                                        photothumb_List.add(thumbURL);

                                        String strFromCreateDate = imgObj.getString("timestamp");
                                        // Instagram timestamps are parsed with a numeric zone
                                        // offset and stored as dotted date strings, the format
                                        // makeImageData splits on dots.
                                        Date ConvertDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(strFromCreateDate);
                                        String strToDate = new SimpleDateFormat("yyyy.MM.dd").format(ConvertDate);
                                        photoDateList.add(strToDate);

                                        String strID = imgObj.getString("id");
                                        idList.add(strID);
                                    } else if (imgObj.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                        String strFromCreateDate = imgObj.getString("timestamp");
                                        Date ConvertDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(strFromCreateDate);
                                        String strToDate = new SimpleDateFormat("yyyy.MM.dd").format(ConvertDate);

                                        String strAlbumID = imgObj.getString("id");
                                        if (imgObj.has("children")) {
                                            child = imgObj.getJSONObject("children").getJSONArray("data");
                                            for (int x = 0; x < child.length(); x++) {
                                                if(photoList.size() >= limitCnt) break;
                                                child_data = child.getJSONObject(x);
                                                String childidStr = child_data.getString("id");
                                                if (child_data.getString("media_type").equals("IMAGE")) {
                                                    String photofromURL = child_data.getString("media_url");
                                                    if (photoList.contains(photofromURL)) continue;
                                                    photoList.add(photofromURL);

                                                    int[] imageSize = readImageSize(photofromURL);
                                                    int width = imageSize[0];
                                                    widthList.add(width);
                                                    int height = imageSize[1];
                                                    heightList.add(height);

                                                    String thumbURL = child_data.getString("media_url");
                                                    photothumb_List.add(thumbURL);

                                                    photoDateList.add(strToDate);

                                                    // Carousel children get ids made of the album id, an
                                                    // underscore and the child's position, so each child
                                                    // has its own entry in idList.
                                                    idList.add(strAlbumID + "_" + x);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        hasNext = false;
                    }
                    // Paging stops at the collection cap or once the collected count reaches
                    // media_count from the profile.
                    if(photoList.size() >= limitCnt) break;
                    if (photoList.size() >= recordCounts) break;
                } while (hasNext);
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return temp;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        @Override
        protected void onPostExecute(Long result) {
            try {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                // A failed load shows a message and closes the whole screen rather than leaving a
                // partial list.
                if(!instagramStatus){
                    Toast.makeText(PhotoPackSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {

                    // Rebuilds the Instagram file list from the parallel lists. m_lThumbnailId is
                    // set to the list position, which is why ThumbIds can be used elsewhere as the
                    // position in SNSFiles.
                    PhotoImageContents.SNS.elementAt(4).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(4).Image_count = photoList.size();

                    for (int i = 0; i < photoList.size(); i++) {
                        Log.d("Instagram", "URL:" + photoList.get(i));

                        SNSContents.SNSImageFile sFile = new SNSContents.SNSImageFile();
                        sFile.m_lThumbnailId = i;
                        sFile.m_sId = idList.get(i);

                        sFile.m_strOriginalUrl = photoList.get(i);
                        sFile.m_strMediumUrl = photothumb_List.get(i);
                        sFile.m_strSmallUrl = photothumb_List.get(i);
                        // The local file name is the URL without its query and without its first 7
                        // characters, with slashes turned into underscores. The extension is the
                        // text after the last dot of the URL path.
                        sFile.m_strName = sFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/","_");
                        String[] extensionArr = sFile.m_strOriginalUrl.split("\\?");
                        sFile.m_strFileExtension = extensionArr[0].substring(extensionArr[0].lastIndexOf(".") + 1);
                        sFile.m_nWidth = widthList.get(i);
                        sFile.m_nHeight = heightList.get(i);
                        sFile.m_strTakenDate = photoDateList.get(i);

                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(sFile);

                    }
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);

                    loadingFlag = false;
                }
            }catch (Exception ignore){}
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the
         * parameters given to AsyncTask.publishProgress()
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Waits in 50 ms steps until layoutImage has been laid out with a width, then reloads the
     * gallery, lists the folders, stops the spinner and hides the loading layout before the help
     * screen.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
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
     * First stage of the loading chain: it polls every 50 ms until mLoadCount equals count, then
     * hands over to mGetWidHandler.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (mLoadCount != count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });
}
