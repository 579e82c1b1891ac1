/*
 * Lets the user pick exactly IMG_COUNT photos for one big-print page template, either from the
 * phone gallery or from an SNS source in PhotoImageContents.SNS. onCreate works out each slot's
 * minimum pixel size into MinWidHet and marks every slot free in select_Image_status. It then
 * chains mLoadPhotoHandler and mGetWidHandler to wait for the gallery load and the grid layout
 * before GalleryList builds the folder rows. A folder or source choice fills m_arrFileIndexs,
 * makeImageData turns it into header and photo rows in data, and showGridView binds those rows to
 * the RecyclerView. A selection lives in three places that must change together: the shared
 * PhotoImageContents.selectedThumbIds, the slot flags in select_Image_status, and each file's
 * m_bSelected. onNext turns the selection, ordered by slot, into currentBigPrint.m_vtPhotoFiles
 * and hands off to BigPrintMakeProductActivity.
 */
package fenralix.app.bigprint;

import android.app.AlertDialog;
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
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

public class BigPrintSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {

    /**
     * Shows the current folder or source name; tapping it runs the same picker toggle as
     * btnSNSPhone in onClick.
     */
    TextView txtDetailTitle;
    LinearLayout layoutList;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    GridView ImageGrid;
    RelativeLayout layoutSubPhone;
    /**
     * Three-column photo grid whose rows come from data through mAdapter; day headers are pinned
     * by the item decoration added in showGridView.
     */
    RecyclerView mRecyclerView;
    /**
     * Holds the grid; mGetWidHandler waits until this view has a measured width before building
     * the folder list.
     */
    RelativeLayout layoutImage;
    GalleryContents.GalleryDir m_curDir;
    /**
     * Folder id shown in the grid; the all-photos row carries -1, and any negative value means
     * every phone photo is listed.
     */
    int m_nSelectedDirId;
    int m_nSelCntInCurFolder;
    RelativeLayout layoutPreview;
    RelativeLayout btnUpDownPreview;
    LinearLayout mSelPhotoList;
    ImageView imgView;
    /**
     * Indices into PhotoImageContents.SNS, also used as values of m_nFromSNS and SelThumb.Type; 0
     * means the phone gallery.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them to
     * reopen the zoom result or show a source after its login screen.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    /**
     * Source the grid now shows; it decides whether a row's getData() index is resolved in
     * GalleryContents.galleryFiles or in that source's SNSFiles.
     */
    int m_nFromSNS = 0; //phone

    /**
     * Flat adapter rows: type 1 rows are day headers whose dataList holds the adapter positions of
     * their photos, and type 2 rows carry a file index, not a position.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<PinnedHeaderEntity<Integer>>();
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    /**
     * Static template read in onCreate for page and frame sizes, so it has to be assigned before
     * this activity starts or onCreate fails on it.
     */
    public static BigPrintPageTemplate mPageTemplate;

    BigPrintInfo currentBigPrint;
    /**
     * Number of photo slots in the template, taken from currentBigPrint.photoCount; selection is
     * complete only when selectedThumbIds reaches this size.
     */
    int IMG_COUNT = 0;
    /**
     * Index into m_lstSortType chosen from the sort picker; makeImageData also has branches for
     * values 2 and 3.
     */
    int m_nSortType = 0; //생성일최신순, 생성일오래순
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};

    /**
     * Indices of the files of the current folder or source in display order; makeImageData sorts
     * this list in place.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
    /**
     * True while the rendered print preview is shown and false while the bottom strip of selected
     * photos is shown; several paths refresh the strip only when this is false.
     */
    boolean UpDownStatus = true;
    /**
     * MinWidHet.get(page).get(slot) is the minimum pixel width and height a photo needs for that
     * slot; onCreate builds only page 0.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();

    LinearLayout layoutSNSBottom;
    LinearLayout layoutBottom;
    ScrollView galleryList;

    /**
     * Set when onSelect shows its rejection dialog.
     */
    public boolean Dlg_flag = false;
    public int nFileCntInDir;
    public boolean ALL_Apply = false;

    public boolean Allow = false;
    /**
     * Position in m_arrFileIndexs that the onSelect walk is on; kept as a field so the dialog
     * dismiss listener can resume from it.
     */
    public int no = 0;

    /**
     * False while a DownloadThumbnail task runs, which makes photo taps in the grid do nothing
     * until the download finishes.
     */
    private boolean OnTouch = true;

    /**
     * Makes the first GalleryList call auto-open the all-photos row; cleared after that.
     */
    public boolean isFirst = true;
    /**
     * True while the folder and source picker panel is open instead of the grid; the title tap
     * uses it to toggle.
     */
    public boolean isFolder = false;
    /**
     * Set by the pinned-header click so that the long-click handler ignores the same gesture once.
     */
    public boolean isHeaderClicked = false;
    /**
     * Photos of mSelectedHeaderEntity still to be handled by the day-selection passes; counts down
     * to 0.
     */
    private int m_nDayPhotoCount = 0;
    public boolean ALL_SKIP = false;
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    /**
     * Lets onResume skip its reload on the first resume, because onCreate's handler chain already
     * builds the list.
     */
    private boolean mFirstLoad = true;
    /**
     * Guards the scroll listener so the repeated showGridView calls attach it only once.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Session value read from the "fenralix_photo" preferences just before more Instagram photos
     * are loaded.
     */
    String m_InstagramSession = "";
    /**
     * True while an InstagramDownloadTask is running so that scrolling does not start a second
     * one; it is reset only after a successful rebuild.
     */
    Boolean loadingFlag = false;
    /**
     * Upper bound on collected Instagram photos; readMoreInstagramImages raises it.
     */
    int limitCnt = 96;
    /**
     * Parallel lists: entry i of idList, photoList, photothumb_List, photoDateList, widthList and
     * heightList describe the same Instagram photo, and InstagramDownloadTask adds to all six
     * together to keep them aligned.
     */
    ArrayList<String> idList = new ArrayList<String>();
    ArrayList<String> photoList = new ArrayList<String>();
    ArrayList<String> photothumb_List = new ArrayList<String>();
    ArrayList<String> photoDateList = new ArrayList<String>();
    ArrayList<Integer> heightList = new ArrayList<Integer>();
    ArrayList<Integer> widthList = new ArrayList<Integer>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();

    // 이미지 영역의 크기가 정해지면 갤러리를 읽어 목록을 만든다.
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A width of 0 means layoutImage has not been laid out yet, so the check is retried
            // every 50 ms until it has.
            if (layoutImage.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                // Reloads the gallery data, then builds the folder rows; GalleryList auto-clicks a
                // row, which fills the grid.
                reLoadGallery();
                GalleryList();
                mloadingImageHandler.removeMessages(0);
                layoutLoading.setVisibility(View.GONE);
                gotoHelpActivity();
            }
            return true;
        }
    });

    // 사진 로딩이 끝날때까지 기다린다.
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Polls every 50 ms until the two inherited load counters match, then starts the width
            // wait; onCreate starts this chain.
            if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    // 다운로드중 애니메이션을 표시한다.
    private Handler mApplyingImageHandler = new Handler() {
        // Current animation frame 0 to 11, kept across messages.
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            // Ends the animation without reposting when the overlay image is not in the layout.
            ImageView imgApplying = (ImageView) findViewById(R.id.imgApplying);
            if (imgApplying == null)
                return;
            // The index is advanced before drawing and wraps from 12 to 0, so the first frame
            // drawn is copying_02 and after copying_12 comes copying_01.
            imageIdx++;
            if (imageIdx == 12)
                imageIdx = 0;
            switch (imageIdx) {
                case 0:
                    imgApplying.setImageResource(R.drawable.copying_01);
                    break;
                case 1:
                    imgApplying.setImageResource(R.drawable.copying_02);
                    break;
                case 2:
                    imgApplying.setImageResource(R.drawable.copying_03);
                    break;
                case 3:
                    imgApplying.setImageResource(R.drawable.copying_04);
                    break;
                case 4:
                    imgApplying.setImageResource(R.drawable.copying_05);
                    break;
                case 5:
                    imgApplying.setImageResource(R.drawable.copying_06);
                    break;
                case 6:
                    imgApplying.setImageResource(R.drawable.copying_07);
                    break;
                case 7:
                    imgApplying.setImageResource(R.drawable.copying_08);
                    break;
                case 8:
                    imgApplying.setImageResource(R.drawable.copying_09);
                    break;
                case 9:
                    imgApplying.setImageResource(R.drawable.copying_10);
                    break;
                case 10:
                    imgApplying.setImageResource(R.drawable.copying_11);
                    break;
                case 11:
                    imgApplying.setImageResource(R.drawable.copying_12);
                    break;
            }
            // Reposts itself every 100 ms, one 12-frame cycle in about 1.2 s, until
            // DownloadThumbnail.onPostExecute removes message 0.
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gallery);

        Intent oIntent = getIntent();
        // The "BigPrint" extra supplies the print size, direction, option and slot count used
        // throughout.
        currentBigPrint = (BigPrintInfo) oIntent.getSerializableExtra("BigPrint");
        IMG_COUNT = currentBigPrint.photoCount;

        // 이미지 선택여부 설정
        ArrayList<Boolean> arrStatus = new ArrayList<Boolean>();
        ArrayList<MinWidthHeightInfo> tmp = new ArrayList<MinWidthHeightInfo>();

        // Builds one free-slot flag and one minimum-size entry per template frame, all on page 0.
        for (int i = 0; i < IMG_COUNT; i++) {
            arrStatus.add(false);

            // Drops the last three characters of the option's size text and splits the rest on "x"
            // into two numbers.
            String sizeStr = BigPrintServerXML.arrOptionList.get(currentBigPrint.size).sizeInfo;
            sizeStr = sizeStr.substring(0, sizeStr.length() - 3);
            String[] sizes = sizeStr.split("x");
            float width = Float.parseFloat(sizes[0]);
            float height = Float.parseFloat(sizes[1]);
            // Orders the two sides by direction: "width" puts the larger side first and any other
            // direction the smaller; for example sides 300 and 400 become 400x300 for "width" and
            // 300x400 otherwise.
            if (currentBigPrint.direction.equals("width")) {
                if (!(width > height)) {
                    float temp = width;
                    width = height;
                    height = temp;
                }
            } else {
                if (width > height) {
                    float temp = width;
                    width = height;
                    height = temp;
                }
            }

            // Divides each side by 25.4, the millimetres-per-inch factor, and rebuilds the size
            // text from the two double values.
            sizeStr = width / 25.4 + "x" + height / 25.4;
            MinWidthHeightInfo mInfo = new MinWidthHeightInfo();

            float page_width = mPageTemplate.getPageWidth();
            float page_height = mPageTemplate.getPageHeight();
            float frame_width = mPageTemplate.mListImageFrame.get(i).width;
            float frame_height = mPageTemplate.mListImageFrame.get(i).height;
            // The GlobalFunction helpers turn 150, the page size, this frame's size and the
            // rebuilt size text into the minimum pixel width and height for slot i.
            int min_width = GlobalFunction.getLimitWidthPX(150, page_width, page_height, sizeStr, frame_width, frame_height, sizeStr);
            int min_height = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), sizeStr, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, sizeStr);

            mInfo.MinWidth = min_width;
            mInfo.MinHeight = min_height;
            tmp.add(mInfo);
        }
        // Appends the single page to the inherited slot-status list and to MinWidHet, so index 0
        // is the only page either holds.
        select_Image_status.add(arrStatus);
        MinWidHet.add(tmp);


        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);

        // Page titles and page arrows stay hidden because the template has only one page.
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

        layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.GONE);
        btnUpDownPreview = (RelativeLayout) findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        // One slot has no Next button because choosing the photo moves on at once; with more slots
        // the gallery panels give way to imgView, which shows the rendered preview.
        if (IMG_COUNT <= 1) {
            findViewById(R.id.btnNext).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
            findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
            imgView = (ImageView) findViewById(R.id.imgView);
            imgView.setVisibility(View.VISIBLE);
        }

        showGridView();
        showSelInfo();

        if (IMG_COUNT > 1) {
            showPreviewImage();
        }

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);

        // Shows the loading layout, then starts the wait chain and the inherited loading
        // animation; mGetWidHandler hides both again.
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);

        mloadingImageHandler.sendEmptyMessage(0);

        // Caught because the SNS vector may have fewer entries than SNS_INSTAGRAM.
        try {
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the adapter, layout manager, listeners and header decoration only on the first call;
     * later calls just notify a data change. Every call then refreshes the preview when there are
     * several slots.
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
                        case 1: // 헤더
                            // With a single slot, header taps are ignored, so the select-all check
                            // mark is hidden.
                            if (IMG_COUNT == 1) {
                                helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            } else {
                                if (item.isAllSelect())
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                else
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            helper.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2: // 사진
                            // getData() is a file index into galleryFiles or into the current
                            // source's SNSFiles, chosen by m_nFromSNS.
                            int nPosition = item.getData();
                            String path = "";
                            // Builds a lookup key of source type and thumbnail id; getContains
                            // returns the key's index in selectedThumbIds, or a negative value
                            // when the photo is not selected.
                            PhotoImageContents.SelThumb mSel = new PhotoImageContents.SelThumb();
                            mSel.Type = m_nFromSNS;
                            if (m_nFromSNS == 0) {
                                GalleryContents.GalleryFile m_file = GalleryContents.galleryFiles.elementAt(nPosition);
                                path = "file://" + m_file.m_strFullPath;
                                mSel.ThumbIds = m_file.m_lThumbnailId;
                            } else {
                                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nPosition);
                                path = file.m_strSmallUrl;
                                mSel.ThumbIds = file.m_lThumbnailId;
                            }
                            int sel_position = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, mSel);
                            if (sel_position >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                            } else {
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }
                            BigPrintSelectImageActivity.this.imageLoader.displayImage(path, (ImageView) helper.getView(R.id.iv_animal),
                                    BigPrintSelectImageActivity.this.options, null);
                            break;
                    }
                }
            };

            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

            mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                    super.onItemClick(adapter, view, position);

                    int viewType = mAdapter.getItemViewType(position);
                    switch (viewType) {
                        case 1:
                            // Header rows toggle the whole day except in single-slot mode.
                            if (IMG_COUNT != 1) {
                                clickHeader(position);
                            }
                            break;
                        case 2:
                            PinnedHeaderEntity<Integer> e = mAdapter.getData().get(position);
                            int nPosition = e.getData();
                            // Taps are dropped while a thumbnail download has touches blocked.
                            if (!OnTouch) return;
                            GalleryContents.GalleryFile m_file = null;
                            SNSContents.SNSImageFile file = null;

                            final PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
                            mSelThumb.Type = m_nFromSNS;

                            if (m_nFromSNS == 0) {//폰에서 선택한 경우
                                m_file = GalleryContents.galleryFiles.elementAt(nPosition);
                                mSelThumb.ThumbIds = m_file.m_lThumbnailId;
                            } else {//SNS에서 선택한 경우
                                file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nPosition);
                                mSelThumb.ThumbIds = file.m_lThumbnailId;
                            }

                            int sel_position = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, mSelThumb);
                            // Tapping a selected photo deselects it. The stored SelThumb is used
                            // instead of the key because only it holds the PageNo and ImageNo of
                            // the slot to free.
                            if (sel_position >= 0) {//선택을 취소하는 경우
                                PhotoImageContents.SelThumb removedThumb = PhotoImageContents.selectedThumbIds.get(sel_position);
                                if (removedThumb.Type == 0)
                                    m_file.m_bSelected = false;
                                else
                                    file.m_bSelected = false;

                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, removedThumb);
                                select_Image_status.get(removedThumb.PageNo).set(removedThumb.ImageNo, false);
                                if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                    onNext(); // 한장만 선택을 요구하는경우 바로 다음으로 이동한다.
                                    break;
                                }
                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
                                if (!UpDownStatus)
                                    showSelInfo();
                                return;
                            }

                            // All slots are filled, so a new photo is refused with a prompt.
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                return;
                            }

                            //해당성 사진에 비여있는 페지와 사진번호를 기록한다.
                            int select_Image_No = 0;
                            int select_Page_No = 0;
                            boolean flag = false;
                            // Takes the first free slot in page then slot order; for example flags
                            // [true, false, false] give slot 1 on page 0.
                            for (int p = 0; p < select_Image_status.size(); p++) {
                                for (int m = 0; m < select_Image_status.get(p).size(); m++) {
                                    if (select_Image_status.get(p).get(m) == false) {
                                        select_Image_No = m;
                                        select_Page_No = p;
                                        flag = true;
                                        break;
                                    }
                                }
                                if (flag) break;
                            }

                            String strWidth = "";
                            String strHeight = "";
                            String ext = "";
                            String m_strFullPath = "";
                            long m_lSize = 0;

                            // Phone files may not have their pixel size read yet; a width or
                            // height of 0 makes the size and photo date load from the file first.
                            if (mSelThumb.Type == 0) {
                                if (m_file.m_nWidth == 0 || m_file.m_nHeight == 0) {
                                    m_file.setImageSizeFromFile();
                                    m_file.m_strPhotoDate = GlobalFunction.getPhotoDate(m_file.m_strFullPath);
                                }
                                strWidth = m_file.m_nWidth + "";
                                strHeight = m_file.m_nHeight + "";
                                ext = m_file.m_strFileExtension;
                                m_strFullPath = m_file.m_strFullPath;
                                m_lSize = m_file.m_lSize;
                            } else {
                                strWidth = file.m_nWidth + "";
                                strHeight = file.m_nHeight + "";
                                ext = file.m_strFileExtension;
                                m_strFullPath = file.m_strOriginalUrl;

                                // An SNS pick starts downloading its small image to the source
                                // folder under the file name plus "_.jpg"; that task blocks taps
                                // and redraws the preview when done.
                                String localFile = GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName;
                                new DownloadThumbnail(file.m_strSmallUrl, localFile + "_.jpg").execute();
                                // SNS photos are given exactly 30 MiB, which the strict
                                // greater-than check below lets through, so SNS photos are never
                                // refused for size.
                                m_lSize = 30 * 1024 * 1024;
                            }
                            // A negative dimension turns the extension into "UNKNOWN" so the
                            // format check below rejects the photo.
                            if (Integer.parseInt(strWidth) < 0 || Integer.parseInt(strHeight) < 0)
                                ext = "UNKNOWN";


                            int min_width = MinWidHet.get(select_Page_No).get(select_Image_No).MinWidth;
                            int min_height = MinWidHet.get(select_Page_No).get(select_Image_No).MinHeight;

                            // One dialog serves every refusal reason. If the user accepts it
                            // (mIsDirty), the dismiss listener below stores the photo in the slot
                            // found above, flagged as low quality whatever the reason was.
                            final PhotoCheckDlg dlg = new PhotoCheckDlg(BigPrintSelectImageActivity.this);
                            dlg.ALLOW_LOW = true;
                            if (mSelThumb.Type == 0)
                                dlg.mFromSNS = false;
                            else
                                dlg.mFromSNS = true;
                            dlg.recommand_width = min_width;
                            dlg.recommand_height = min_height;
                            dlg.photo_width = Integer.parseInt(strWidth);
                            dlg.photo_height = Integer.parseInt(strHeight);

                            final GalleryContents.GalleryFile finalGalleryFile = m_file;
                            final SNSContents.SNSImageFile finalImage_File = file;

                            // Final copies let the listener fill the slot that was free at tap
                            // time.
                            final int finalSelect_Page_No = select_Page_No;
                            final int finalSelect_Image_No = select_Image_No;
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                    if (dlg.mIsDirty) {
                                        if (mSelThumb.Type == 0)
                                            finalGalleryFile.m_bSelected = true;
                                        else
                                            finalImage_File.m_bSelected = true;

                                        mSelThumb.PageNo = finalSelect_Page_No;
                                        mSelThumb.ImageNo = finalSelect_Image_No;
                                        mSelThumb.IsLow = true;
                                        PhotoImageContents.selectedThumbIds.add(mSelThumb);
                                        select_Image_status.get(finalSelect_Page_No).set(finalSelect_Image_No, true);

                                        if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                            onNext(); // 한장만 선택을 요구하는경우 바로 다음으로 이동한다.
                                            return;
                                        }

                                        checkAllSelected(data.get(position).headerIndex);
                                        showGridView();
                                        if (!UpDownStatus)
                                            showSelInfo();
                                    }
                                }
                            });

                            // Checks run in this order: format (jpg, jpeg, png, heic, heif), then
                            // a side over 13000 px, then a size over 30 MiB, then below the slot
                            // minimum. Only the first failure is shown; for example a 3000x2000
                            // jpg against a 3500x2500 minimum gets "LOW".
                            if (!ext.toLowerCase().equals("jpg") && !ext.toLowerCase().equals("jpeg") && !ext.toLowerCase().equals("png") && !ext.toLowerCase().equals("heic") && !ext.toLowerCase().equals("heif")) {
                                dlg.mSelThumsArray.add(m_strFullPath);
                                dlg.mSelReasons.add("PNG");
                                dlg.selectOneMode = true;
                                dlg.show();
                                return;
                            } else {
                                if (Integer.parseInt(strWidth) > 13000 || Integer.parseInt(strHeight) > 13000) {
                                    dlg.mSelThumsArray.add(m_strFullPath);
                                    dlg.mSelReasons.add("HIGH");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else if (m_lSize > 30 * 1024 * 1024) {
                                    dlg.mSelThumsArray.add(m_strFullPath);
                                    dlg.mSelReasons.add("SIZE");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else if (Integer.parseInt(strWidth) < min_width || Integer.parseInt(strHeight) < min_height) {
                                    dlg.mSelThumsArray.add(m_strFullPath);
                                    dlg.mSelReasons.add("LOW");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else {
                                    // The photo passed every check, so it is stored in the free
                                    // slot with IsLow false.
                                    if (mSelThumb.Type == 0)
                                        m_file.m_bSelected = true;//해당성 사진에만 " Flag "
                                    else
                                        file.m_bSelected = true;//해당성 사진에만 " Flag "

                                    mSelThumb.PageNo = select_Page_No;
                                    mSelThumb.ImageNo = select_Image_No;
                                    mSelThumb.IsLow = false;
                                    PhotoImageContents.selectedThumbIds.add(mSelThumb);
                                    select_Image_status.get(select_Page_No).set(select_Image_No, true);

                                    if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                        onNext(); // 한장만 선택을 요구하는경우 바로 다음으로 이동한다.
                                        return;
                                    }
                                    checkAllSelected(data.get(position).headerIndex);
                                    showGridView();
                                    // With the preview showing, showGridView has already redrawn
                                    // it, so only the hidden strip needs an update.
                                    if (UpDownStatus)
                                        return;
                                    showSelInfo();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    if (mAdapter.getItemViewType(position) == 2) {
                        // A pinned-header click sets this flag; the next long click only clears it
                        // instead of opening the viewer.
                        if (isHeaderClicked) {
                            isHeaderClicked = false;
                        } else {
                            PinnedHeaderEntity<Integer> e = mAdapter.getData().get(position);
                            int nPosition = e.getData();
                            PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
                            if (m_nFromSNS == 0) {
                                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(nPosition);
                                mSelThumb.ThumbIds = file.m_lThumbnailId;
                                if (mSelThumb.Type == 0 && (file.m_nWidth == 0 || file.m_nHeight == 0)) {
                                    file.setImageSizeFromFile();
                                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                }
                            }
                            // The zoom viewer gets the list, slot status and minimums; its OK
                            // result replaces select_Image_status in onActivityResult. "Sel" is
                            // the file index, not the adapter position.
                            Intent oIntent = new Intent(BigPrintSelectImageActivity.this, ImageZoomViewerActivity.class);
                            oIntent.putExtra("FromSNS", m_nFromSNS);
                            oIntent.putExtra("IMG_COUNT", IMG_COUNT);
                            oIntent.putExtra("ImageList", m_arrFileIndexs);
                            oIntent.putExtra("SelectStatus", select_Image_status);
                            oIntent.putExtra("MinWidHet", MinWidHet);
                            oIntent.putExtra("Sel", nPosition);
                            startActivityForResult(oIntent, RESULT_CODE_FOR_IMAGE_ZOOM);
                        }
                    }
                }
            });

            OnHeaderClickListener header_click = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int position, int nPosition) {
                    // The decoration's third argument is passed to clickHeader, which reads it as
                    // an index into the adapter data.
                    if (IMG_COUNT != 1) {
                        isHeaderClicked = true;
                        clickHeader(nPosition);
                    }
                }

                @Override
                public void onHeaderLongClick(View view, int position, int nPosition) {
                }
            };
            // Builder(1) pins the rows of view type 1, the day headers.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1).setDividerId(R.drawable.divider).enableDivider(false)
                    .setHeaderClickListener(header_click)
                    .create());
            mRecyclerView.setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();

        if (IMG_COUNT > 1)
            showPreviewImage();

        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom of the list; only the Instagram
                // source with more than 23 listed photos asks for more.
                if (!recyclerView.canScrollVertically(1)) {
                    if (m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
                        SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        m_InstagramSession = pref.getString("account_instagram_session", "");
                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }
        });
        }
    }

    private void readMoreInstagramImages(int count) {
        // Raises the cap to the current count plus 100, for example 96 listed gives limitCnt 196.
        // If a task is already running, only the cap changes.
        limitCnt = count + 100;
        if (!loadingFlag) {
            new InstagramDownloadTask().execute();
        }
    }

    private void makeImageData(final int nSortType) {
        // Rebuilds every row from m_arrFileIndexs. Phone files are sorted and grouped under day
        // headers, while SNS files become plain rows without headers.
        data.clear();
        String strPreDate = "-1", strDay = "", strDate = "";
        int nPreYear = 0, nCurYear = 0, nCurMonth = 0, nDay = 0;
        PinnedHeaderEntity<Integer> lastHeader = null;
        String strPreHeader = "";
        int lastHeaderIndex = -1;
        if (m_nFromSNS == 0) {
            if (nSortType == 0) {//생성일 최신순
                // Sorts the indices in place by m_lCreateDate; o2 is compared to o1, so the newest
                // comes first.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate);
                    }
                });
            } else if (nSortType == 1) {//생성일 오래됨순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate);
                    }
                });
            } else if (nSortType == 2) {//촬영일 최신순
                // These two orders compare m_strCreateDate as text, so the order follows the
                // characters of the date string.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        String str1 = GalleryContents.galleryFiles.elementAt(o2).m_strCreateDate;
                        String str2 = GalleryContents.galleryFiles.elementAt(o1).m_strCreateDate;
                        return str1.compareTo(str2);
                    }
                });
            } else {//촬영일 오래됨순
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        String str1 = GalleryContents.galleryFiles.elementAt(o1).m_strCreateDate;
                        String str2 = GalleryContents.galleryFiles.elementAt(o2).m_strCreateDate;
                        return str1.compareTo(str2);
                    }
                });
            }

            // A header starts whenever m_strCreateDate differs from the previous file's, so
            // grouping is by consecutive equal strings. The same date in two separate runs gets
            // two headers.
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                GalleryContents.GalleryFile mFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                String strCreateDate = mFile.m_strCreateDate;
                if (!strPreDate.equals(strCreateDate)) { //헤드가 달라졌을때
                    // An empty date, or the date-string value "1970.1.1", gets the no-date header
                    // label.
                    if (strCreateDate.equals("") || strCreateDate.equals("1970.1.1"))
                        strPreHeader = "촬영일 없음";
                    else {
                        {
                            strDay = strCreateDate;
                            // Tries "." as separator, then "-"; if neither gives three parts, the
                            // year, month and day are cut from fixed positions 0-4, 5-7 and 8-10.
                            String[] arr = strDay.split("\\.");
                            if (arr.length < 3) {
                                arr = strDay.split("-");
                            }

                            if (arr.length < 3) {
                                nCurYear = Integer.valueOf(strDay.substring(0, 4));
                                nCurMonth = Integer.valueOf(strDay.substring(5, 7));
                                nDay = Integer.valueOf(strDay.substring(8, 10));
                            } else {
                                nCurYear = Integer.valueOf(arr[0]);
                                nCurMonth = Integer.valueOf(arr[1]);
                                nDay = Integer.valueOf(arr[2]);
                            }

                            //***********yy년 mm월 dd일"+"요일**********
                            strDate = GlobalFunction.DayofDate(nCurYear, nCurMonth, nDay) + "요일";
                            // The year is left out when it equals the previous header's; nPreYear
                            // starts at 0, so the first dated header always shows it.
                            if (nPreYear == nCurYear)
                                strPreHeader = String.format("%d월 %d일 %s",
                                        nCurMonth, nDay, strDate);
                            else
                                strPreHeader = String.format("%d년 %d월 %d일 %s",
                                        nCurYear, nCurMonth, nDay, strDate);
                            nPreYear = nCurYear;
                        }
                    }

                    // Today's and yesterday's date strings replace the formatted label with the
                    // words for today and yesterday.
                    if (strCreateDate.equals(GlobalFunction.getTodayStr()))
                        strPreHeader = "오늘";
                    else if (strCreateDate.equals(GlobalFunction.getYesterdayStr()))
                        strPreHeader = "어제";

                    // The previous header's check mark is settled once its photos are all added;
                    // the last header is settled after the loop.
                    if (lastHeaderIndex != -1)
                        checkAllSelected(lastHeaderIndex);

                    // Header rows carry data 0 and view type 1; lastHeaderIndex is their position
                    // in data.
                    lastHeader = new PinnedHeaderEntity<Integer>(0, 1, strPreHeader);
                    data.add(lastHeader);
                    lastHeaderIndex = data.size() - 1;

                    strPreDate = strCreateDate;
                }
                // Photo rows carry the file index, view type 2, the header label and the header's
                // position.
                PinnedHeaderEntity<Integer> child = new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i),
                        2, strPreHeader, lastHeaderIndex);
                data.add(child);
                // Stores the row position on the file; the strip's remove listener uses it to
                // refresh that photo's header.
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                // The header's dataList gathers its photos' row positions, which checkAllSelected
                // and clickHeader walk.
                if (strPreHeader != null)
                    lastHeader.dataList.add(data.size() - 1);
            }
            if (lastHeaderIndex != -1)
                checkAllSelected(lastHeaderIndex);

        } else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                PinnedHeaderEntity<Integer> child = new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, "");
                data.add(child);
            }
        }
        showGridView();
        // Shows either the preview panel or the bottom strip according to UpDownStatus;
        // single-slot mode hides both and the toggle button.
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

        if (IMG_COUNT == 1) {
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setVisibility(View.GONE);
        }
    }

    private void GalleryList() {
        layoutList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Row 0 is the all-photos entry with folder id -1, followed by one row per gallery folder.
        for (int i = 0; i < GalleryContents.galleryDirs.size() + 1; i++) {
            View gallery = inflater.inflate(R.layout.selgallery_item, null);
            int nDirId = -1;

            if (i == 0) {
                ((TextView) gallery.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) gallery.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");
                // The all-photos row uses the first folder's cover. Exceptions from a missing
                // cover are ignored and out-of-memory errors are only printed, so the cover image
                // stays blank.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        String sUrl = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(sUrl, ((ImageView) gallery.findViewById(R.id.imgGalleryPhoto)), options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    }
                }

            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId = dir.m_nId;
                ((TextView) gallery.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView) gallery.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt + "장");
                try {
                    String sUrl = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(sUrl, ((ImageView) gallery.findViewById(R.id.imgGalleryPhoto)), options, null);
                }
                catch (Exception e) {

                }
                catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
            }

            // The folder id travels as the view tag, and the click handler reads it back.
            gallery.setTag(nDirId);
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);

                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);

                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // A folder id that no longer resolves leaves the list as it was.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else
                        txtDetailTitle.setText("모든 사진");

                    // Collects the indices of the matching files in galleryFiles order;
                    // makeImageData sorts them afterwards.
                    m_arrFileIndexs.clear();
                    int nCnt = GalleryContents.galleryFiles.size();
                    GalleryContents.GalleryFile mFile;
                    for (int i = 0; i < nCnt; i++) {
                        mFile = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (mFile.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }

                    isFolder = false;
                    // Back on the phone source, the grid scrolls to the top and is rebuilt with
                    // the current sort.
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            gallery.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            // Tapping the cover image does the same as tapping the row.
            gallery.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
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
                    } else
                        txtDetailTitle.setText("모든 사진");

                    m_arrFileIndexs.clear();
                    int nCnt = GalleryContents.galleryFiles.size();
                    GalleryContents.GalleryFile mFile;
                    for (int i = 0; i < nCnt; i++) {
                        mFile = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (mFile.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // The first build, or a build while all photos were chosen, clicks row 0; otherwise
            // the row of the previously chosen folder is clicked, so a reload keeps the folder.
            if ((isFirst || m_nSelectedDirId < 0) && i == 0) {
                gallery.callOnClick();
                isFirst = false;
            } else if (nDirId == m_nSelectedDirId) {
                gallery.callOnClick();
            }

            // The last row has no splitter below it.
            if (i == GalleryContents.galleryDirs.size())
                gallery.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);

            layoutList.addView(gallery, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

    }

    private void showPreviewImage() {
        ArrayList<ImageFile> galleryFiles = new ArrayList<ImageFile>();
        galleryFiles.clear();
        ArrayList<PhotoImageContents.SelThumb> arrList = new ArrayList<PhotoImageContents.SelThumb>();
        arrList.clear();
        // Orders the selections by slot number; for example with 3 slots and selections in slots 2
        // and 0, arrList becomes [slot 0, null, slot 2]. PageNo is not checked because there is
        // one page.
        for (int k = 0; k < IMG_COUNT; k++) {
            boolean fathered = false;
            for (int l = 0; l < PhotoImageContents.selectedThumbIds.size(); l++) {
                PhotoImageContents.SelThumb mSelThumb = PhotoImageContents.selectedThumbIds.get(l);
                if (mSelThumb.ImageNo == k) {
                    arrList.add(mSelThumb);
                    fathered = true;
                    break;
                }
            }
            if (!fathered) arrList.add(null);
        }

        for (int j = 0; j < arrList.size(); j++) {

            if (arrList.get(j) == null)//사진이 선택되지 않은 자리는 비워둔다.
            {
                galleryFiles.add(null);
                continue;
            }
            PhotoImageContents.SelThumb mSelThumb = arrList.get(j);
            ImageFile mImageFile = new ImageFile();
            mImageFile.mIsLow = mSelThumb.IsLow;
            // Phone photos resolve by thumbnail id and read rotation and size. SNS photos use
            // ThumbIds as an index into SNSFiles, and an out-of-range index adds no entry for that
            // slot.
            if (mSelThumb.Type == 0) {
                GalleryContents.GalleryFile mFile = GalleryContents.getGalleryFileByThumbId(mSelThumb.ThumbIds);
                mImageFile.setLocalPath(mFile.m_strFullPath);
                mImageFile.m_nThumbId = mFile.m_lThumbnailId;
                mImageFile.m_bSNS = false;
                mImageFile.setInitRotationAndImageSize();
            } else {
                if (PhotoImageContents.SNS.elementAt(mSelThumb.Type).SNSFiles.size() <= mSelThumb.ThumbIds.intValue())
                    continue;
                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(mSelThumb.Type).SNSFiles.elementAt(mSelThumb.ThumbIds.intValue());
                mImageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName);
                mImageFile.m_nThumbId = file.m_lThumbnailId;
                mImageFile.m_bSNS = true;
            }
            galleryFiles.add(mImageFile);
        }
        String bigPrintSizeStr = GlobalFunction.getBigPrintSizeStr(currentBigPrint.size);
        // The template file picked by size text, paper, direction and option is combined with the
        // slot photos into one bitmap.
        String bigPrintFilePath = BigPrintServerXML.getFile(bigPrintSizeStr, GlobalFunction.getBigPrintPaper(currentBigPrint.option),
                currentBigPrint.direction, currentBigPrint.option, this);
        Bitmap bitmap = GlobalFunction.getBigPrintBitmap(0, BigPrintSelectImageActivity.this, mPageTemplate, galleryFiles, bigPrintFilePath, currentBigPrint.option, currentBigPrint.size);
        // A null or recycled bitmap leaves the previous preview in place.
        if (bitmap != null && !bitmap.isRecycled())
            imgView.setImageBitmap(bitmap);
        imgView.setAdjustViewBounds(true);
        int margin = Utils.convertDipToPixels(this, 35);
        imgView.setPadding(margin, 0, margin, 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Next works only with every slot filled.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    ConfirmDlg confirmDlg = new ConfirmDlg(this, IMG_COUNT + "장을 선택해 주십시오.");
                    confirmDlg.show();
                    return;
                }
                onNext();
                break;
            case R.id.txtDetailTitle:
            case R.id.btnSNSPhone://폰에서 가져오기 선택
                // Title and phone button share one toggle. With the picker open, it closes and the
                // current source is shown again, phone by rebuilding the folder list and SNS by
                // re-running that source's button. Otherwise the picker opens over the grid.
                if (isFolder) {
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE)
                        GalleryList();
                    else if (m_nFromSNS == SNS_KAKAO) {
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
                    showPreviewImage();
                }
                break;
            case R.id.txtSortType:
                // Offers the two sort labels; the chosen index is stored and the grid rebuilt with
                // it.
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(BigPrintSelectImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alert_confirm.setTitle("정렬방식선택");
                alert_confirm.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                });
                alert_confirm.create().show();

                break;
            case R.id.btnSNSKakao://카카오에서 가져오기 선택
                isFolder = false;
                // A source with no images yet opens its login screen, and onActivityResult then
                // shows it. Otherwise every file of the source is listed in stored order.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent oIntent = new Intent(BigPrintSelectImageActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(oIntent, RESULT_CODE_FOR_SNS_KAKAO);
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
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++)
                        m_arrFileIndexs.add(i);
                    // The 0 has no effect here because makeImageData sorts only phone files.
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSGoogle://구글에서 가져오기 선택
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    Intent oIntent = new Intent(BigPrintSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(oIntent, RESULT_CODE_FOR_SNS_GOOGLE);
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
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++)
                        m_arrFileIndexs.add(i);
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSFacebook://페이스북에서 가져오기 선택
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    Intent oIntent = new Intent(BigPrintSelectImageActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(oIntent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++)
                        m_arrFileIndexs.add(i);
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSInstagram://인스타그램에서 가져오기 선택
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    Intent oIntent = new Intent(BigPrintSelectImageActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(oIntent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++)
                        m_arrFileIndexs.add(i);
                    makeImageData(0);
                }
                break;
            case R.id.btnAllRemoveSelected:
                // Clears each selected file's flag; SNS entries find their file by using ThumbIds
                // as an SNSFiles index.
                for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
                    PhotoImageContents.SelThumb mSelThumb = PhotoImageContents.selectedThumbIds.get(i);
                    if (mSelThumb.Type == 0) {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(mSelThumb.ThumbIds);
                        file.m_bSelected = false;
                    } else {
                        SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(mSelThumb.Type).SNSFiles.elementAt(mSelThumb.ThumbIds.intValue());
                        file.m_bSelected = false;
                    }
                }
                // Frees every slot of page 0, clears every header check and batch flag, then
                // empties the shared selection.
                for (int m = 0; m < IMG_COUNT; m++)
                    select_Image_status.get(0).set(m, false);
                for (int m = 0; m < data.size(); m++) {
                    PinnedHeaderEntity<Integer> e = data.get(m);
                    if (e.isAllSelect())
                        e.setAllSelect(false);
                }
                ALL_SKIP = false;
                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
                break;
            case R.id.btnAllSelect:
                // Counts the files of the current source or folder, then walks them from the first
                // with onSelect.
                if (m_nFromSNS != 0)
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                else if (m_nSelectedDirId < 0)
                    nFileCntInDir = GalleryContents.galleryFiles.size();
                else
                    nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);

                ALL_SKIP = false;
                onSelect(0);
                break;
        }
    }

    private void showSelInfo() {
        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);
        // Returns early when the strip's counter view is not in the layout.
        if (findViewById(R.id.txtSelInfo) == null || PhotoImageContents.selectedThumbIds == null)
            return;

        ((TextView) findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

        // The strip adapter is built once. Each item's tag is its SelThumb, and tapping an item
        // deselects that photo and frees its slot.
        if (mSelectedPhotoAdapter == null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoImageContents.SelThumb mSelThumb = (PhotoImageContents.SelThumb) v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, mSelThumb);
                    select_Image_status.get(mSelThumb.PageNo).set(mSelThumb.ImageNo, false);
                    if (mSelThumb.Type == 0) {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(mSelThumb.ThumbIds);
                        file.m_bSelected = false;
                        // Uses the grid position stored by makeImageData to refresh that photo's
                        // header, while the grid still shows that photo there.
                        int nPos = file.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == file)
                            checkAllSelected(data.get(nPos).headerIndex);
                    } else {
                        // SNS ThumbIds is used as an index into that source's SNSFiles.
                        SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(mSelThumb.Type).SNSFiles.get(mSelThumb.ThumbIds.intValue());
                        file.m_bSelected = false;
                    }
                    showGridView();
                    showSelInfo();
                }
            };
            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, clickListener, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        // After 300 ms the strip scrolls 80 dp per selected photo, for example 4 selections give
        // 320 dp, to reach the newest item.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                listview.scrollTo(Utils.convertDipToPixels(BigPrintSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void selAllFiles() {

        // Batch fill used by onSelect when ALL_SKIP is on. It rescans the whole current list from
        // the start, puts each acceptable photo into the first free slot of page 0 and silently
        // skips the rest, including photos below the minimum.
        if (m_nFromSNS != 0)
            nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        else if (m_nSelectedDirId < 0)
            nFileCntInDir = GalleryContents.galleryFiles.size();
        else
            nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);

        GalleryContents.GalleryFile file = null;
        SNSContents.SNSImageFile sFile = null;
        for (int m = 0; m < nFileCntInDir; m++) {

            // Stops as soon as every slot is filled.
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                break;

            int nFile_Width = -1;
            int nFile_Height = -1;
            String ext = "";
            long lMinus = 0;

            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            if (m_nFromSNS == 0) { //폰에서 선택한 경우
                file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(m));
                if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }
                nFile_Width = file.m_nWidth;
                nFile_Height = file.m_nHeight;
                selThumb.Type = 0;
                selThumb.ThumbIds = file.m_lThumbnailId;
                ext = file.m_strFileExtension;
                lMinus = file.m_lSize;
            } else {    //SNS에서 가져온 경우
                sFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(m);
                nFile_Width = sFile.m_nWidth;
                nFile_Height = sFile.m_nHeight;
                selThumb.Type = m_nFromSNS;
                selThumb.ThumbIds = sFile.m_lThumbnailId;
                ext = sFile.m_strFileExtension;
                lMinus = 30 * 1024 * 1024;
            }

            // 첫 페지에서 비여있는 사진번호를 찾는다.
            int select_Image_No = 0;
            // Takes the first free slot on page 0; with none free, slot 0 stays chosen, but the
            // loop has already stopped by then.
            for (int n = 0; n < IMG_COUNT; n++) {
                if (select_Image_status.get(0).get(n) == false) {
                    select_Image_No = n;
                    break;
                }
            }

            int min_width = MinWidHet.get(0).get(select_Image_No).MinWidth;
            int min_height = MinWidHet.get(0).get(select_Image_No).MinHeight;

            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                // 사진 방향이 틀의 방향과 다르면 가로세로를 바꾸어 비교한다.
                if (nFile_Width > nFile_Height && min_width < min_height || nFile_Width < nFile_Height && min_width > min_height) {
                    int swap = nFile_Height;
                    nFile_Height = nFile_Width;
                    nFile_Width = swap;
                }
                if (nFile_Width >= min_width && nFile_Height >= min_height) { //사진에 선택여부를 꺼진 상태이고 사진사이즈가 매 페지 매 사진에 소속될수 있는 사진일때
                    if (ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("jpeg") || ext.toLowerCase().equals("png") || ext.toLowerCase().equals("heic") || ext.toLowerCase().equals("heif")) {
                        // Only supported formats with both sides at most 13000 px and a size not
                        // over 30 MiB are taken.
                        if (nFile_Width <= 13000 && nFile_Height <= 13000 && !(lMinus > 30 * 1024 * 1024)) {
                            selThumb.PageNo = 0;
                            selThumb.ImageNo = select_Image_No;
                            PhotoImageContents.selectedThumbIds.add(selThumb);
                            select_Image_status.get(0).set(select_Image_No, true);//선택된 이미지로 체계한다.

                            if (m_nFromSNS == 0)
                                file.m_bSelected = true;//해당성 사진에만 " Flag "
                            else
                                sFile.m_bSelected = true;//해당성 사진에만 " Flag "
                        }
                    }
                }
            }
            // Refreshes the header of the photo at list position m, found through
            // getPositionOfEntity.
            checkAllSelected(data.get(getPositionOfEntity(m)).headerIndex);
        }
        showGridView();
        showSelInfo();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
            // In single-slot mode a photo already chosen in the viewer moves straight on.
            if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                onNext();// 한장만 선택을 요구하는경우 바로 다음으로 이동한다.
                return;
            }
            // Adopts the slot status returned by the viewer, which arrives as a deserialized copy
            // rather than the list that was sent.
            select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");
            showGridView();
            if (!UpDownStatus)
                showSelInfo();
        } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
            // The login screen returned OK, so the source is shown with all its files in stored
            // order.
            m_nFromSNS = SNS_KAKAO;
            txtDetailTitle.setText("카카오스토리");
            layoutImage.setVisibility(View.VISIBLE);
            findViewById(R.id.txtSortType).setVisibility(View.GONE);
            layoutSubPhone.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
            layoutSNSBottom.setVisibility(View.GONE);

            m_arrFileIndexs.clear();
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++)
                m_arrFileIndexs.add(i);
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
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++)
                m_arrFileIndexs.add(i);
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
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++)
                m_arrFileIndexs.add(i);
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
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++)
                m_arrFileIndexs.add(i);
            makeImageData(0);
        }
    }

    void onNext() {
        //Select된 사진에 대해서만 SNS에서 폰으로 가져온다.
        ArrayList<String> url_list = new ArrayList<String>();
        ArrayList<String> file_path = new ArrayList<String>();
        // Gathers the original URL and destination path of every SNS photo not yet on disk; both
        // lists go to the next activity, and phone photos are skipped.
        for (int m = 0; m < PhotoImageContents.selectedThumbIds.size(); m++) {
            PhotoImageContents.SelThumb mSelThumb = PhotoImageContents.selectedThumbIds.get(m);
            File destFile;
            if (mSelThumb.Type == 0) continue;
            SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(mSelThumb.Type).SNSFiles.elementAt(mSelThumb.ThumbIds.intValue());
            destFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName);
            if (!FileManager.isFileExist(destFile)) {
                url_list.add(file.m_strOriginalUrl);
                file_path.add(GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName);
            }
        }

        //Select된 순서대로 Thumbnail을 기록한다.
        ArrayList<PhotoImageContents.SelThumb> arrList = new ArrayList<PhotoImageContents.SelThumb>();
        arrList.clear();
        // Orders the selections by slot number for slots 0 up to the selection count; for example
        // selections in slots 2, 0 and 1 come out as 0, 1, 2, and a number with no selection gives
        // null.
        for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
            boolean fathered = false;
            for (int l = 0; l < PhotoImageContents.selectedThumbIds.size(); l++) {
                PhotoImageContents.SelThumb mSelThumb = PhotoImageContents.selectedThumbIds.get(l);
                if (mSelThumb.ImageNo == k) {
                    arrList.add(mSelThumb);
                    fathered = true;
                    break;
                }
            }
            if (!fathered) arrList.add(null);
        }

        //선택된 이미지 정보를 Big프린트정보 라라메터로 변환시킨다.
        for (int j = 0; j < arrList.size(); j++) {

            // A null keeps its place in m_vtPhotoFiles so that list index equals slot number.
            if (arrList.get(j) == null)//사진이 선택되지 않은 자리는 비워둔다.
            {
                currentBigPrint.m_vtPhotoFiles.add(null);
                continue;
            }
            ImageFile mFile = new ImageFile();
            PhotoImageContents.SelThumb mSelThumb = arrList.get(j);

            if (mSelThumb.Type == 0) {
                GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(mSelThumb.ThumbIds);
                mFile.m_nThumbId = file.m_lThumbnailId;
                mFile.m_strFilePath = file.m_strFullPath;
                // Phone photos take their EXIF rotation and pixel size, which is read from the
                // file first if not known yet.
                int rotation = Utils.GetExifOrientation(file.m_strFullPath);
                mFile.m_nRotation = rotation;
                if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }
                mFile.mWidth = file.m_nWidth;
                mFile.mHeight = file.m_nHeight;
            } else {
                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(mSelThumb.Type).SNSFiles.get(mSelThumb.ThumbIds.intValue());
                mFile.m_nThumbId = file.m_lThumbnailId;
                // SNS photos point to the local copy's path, and rotation is read from that path.
                mFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName;
                int rotation = Utils.GetExifOrientation(mFile.m_strFilePath);
                mFile.m_nRotation = rotation;
                mFile.mWidth = file.m_nWidth;
                mFile.mHeight = file.m_nHeight;
            }
            currentBigPrint.m_vtPhotoFiles.add(mFile);
        }

        // Passes the filled print info and the download lists on, then finishes so Back does not
        // return to this screen.
        Intent oIntent = new Intent(BigPrintSelectImageActivity.this, BigPrintMakeProductActivity.class);
        oIntent.putExtra("BigPrint", currentBigPrint);
        oIntent.putExtra("Url_List", url_list);
        oIntent.putExtra("File_Path", file_path);
        startActivity(oIntent);
        finish();
        overridePendingTransition(0, 0);

    }

    @Override
    public void onBackPressed() {
        // On a confirmed dialog (mIsDirty), goes back to design selection with the product size
        // and category 0 for "width" or 1 otherwise, and clears the shared selection.
        Confirm2Dlg confirmDlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        confirmDlg.show();
        confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((Confirm2Dlg) dialog).mIsDirty) {
                    isLoading = false;
                    Intent intent = new Intent(BigPrintSelectImageActivity.this, BigPrintDesignSelectActivity.class);
                    intent.putExtra("Product", currentBigPrint.size);
                    if (currentBigPrint.direction.equals("width"))
                        intent.putExtra("category", 0);
                    else
                        intent.putExtra("category", 1);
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
        // The first resume is skipped because onCreate's handler chain builds the list; later
        // resumes rebuild the rows only when reLoadGallery returns true.
        if (mFirstLoad) {
            mFirstLoad = false;
            return;
        }
        if (reLoadGallery())
            GalleryList();
    }

    /**
     * Runs on the main thread from the task's onPostExecute. Fills the first free slots with the
     * acceptable photos under mSelectedHeaderEntity. It silently skips unsupported formats,
     * anything over 13000 px on a side and anything over 30 MiB. It stops early once all
     * IMG_COUNT slots are full. It also stops when a photo is below the slot minimum while
     * ALL_SKIP is off: that photo is written into dlg and the count is left unchanged, so the
     * task's onPostExecute can ask about it.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        // Nothing to do once every slot is filled.
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
            return;
        while (m_nDayPhotoCount > 0) {
            // Walks the header's photos from the front: position dataList.size() -
            // m_nDayPhotoCount. For example with 5 photos, a count of 5 reads entry 0 and a count
            // of 2 reads entry 3.
            int nPosition = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            // dataList holds adapter positions, and the row's getData() turns one into a file
            // index.
            PinnedHeaderEntity<Integer> e = mAdapter.getData().get(nPosition);
            nPosition = e.getData();
            PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
            mSelThumb.Type = m_nFromSNS;

            GalleryContents.GalleryFile m_file = null;
            SNSContents.SNSImageFile file = null;
            if (m_nFromSNS == 0) {//폰에서 선택한 경우
                m_file = GalleryContents.galleryFiles.elementAt(nPosition);
                mSelThumb.ThumbIds = m_file.m_lThumbnailId;
            } else {//SNS에서 선택한 경우
                file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nPosition);
                mSelThumb.ThumbIds = file.m_lThumbnailId;
            }

            int sel_position = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, mSelThumb);
            // A photo that is already selected is just counted off.
            if (sel_position < 0) {
                String strWidth = "";
                String strHeight = "";
                String ext = "";
                String m_strFullPath = "";
                long m_lSize = 0;

                if (mSelThumb.Type == 0) {
                    if (m_file.m_nWidth == 0 || m_file.m_nHeight == 0) {
                        m_file.setImageSizeFromFile();
                        m_file.m_strPhotoDate = GlobalFunction.getPhotoDate(m_file.m_strFullPath);
                    }
                    strWidth = m_file.m_nWidth + "";
                    strHeight = m_file.m_nHeight + "";
                    ext = m_file.m_strFileExtension;
                    m_strFullPath = m_file.m_strFullPath;
                    m_lSize = m_file.m_lSize;
                } else {
                    strWidth = file.m_nWidth + "";
                    strHeight = file.m_nHeight + "";
                    ext = file.m_strFileExtension;
                    m_strFullPath = file.m_strOriginalUrl;

                    // Each SNS candidate starts its small-image download, whether or not it is
                    // taken.
                    String localFile = GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName;
                    new DownloadThumbnail(file.m_strSmallUrl, localFile + "_.jpg").execute();
                    m_lSize = 30 * 1024 * 1024;
                }

                if (Integer.parseInt(strWidth) < 0 || Integer.parseInt(strHeight) < 0)
                    ext = "UNKNOWN";

                int select_Image_No = 0;
                int select_Page_No = 0;
                boolean flag = false;
                for (int p = 0; p < select_Image_status.size(); p++) {
                    for (int m = 0; m < select_Image_status.get(p).size(); m++) {
                        if (select_Image_status.get(p).get(m) == false) {
                            select_Image_No = m;
                            select_Page_No = p;
                            flag = true;
                            break;
                        }
                    }
                    if (flag) break;
                }

                int min_width = MinWidHet.get(select_Page_No).get(select_Image_No).MinWidth;
                int min_height = MinWidHet.get(select_Page_No).get(select_Image_No).MinHeight;
                // With ALL_SKIP on, photos below the minimum are taken anyway and flagged IsLow.
                if (ALL_SKIP) {
                    if (ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("jpeg") || ext.toLowerCase().equals("png") || ext.toLowerCase().equals("heic") || ext.toLowerCase().equals("heif")) {
                        if (Integer.parseInt(strWidth) <= 13000 && Integer.parseInt(strHeight) <= 13000 && !(m_lSize > 30 * 1024 * 1024)) {
                            if (mSelThumb.Type == 0)
                                m_file.m_bSelected = true;
                            else
                                file.m_bSelected = true;
                            if (Integer.parseInt(strWidth) < min_width || Integer.parseInt(strHeight) < min_height)
                                mSelThumb.IsLow = true;
                            mSelThumb.PageNo = select_Page_No;
                            mSelThumb.ImageNo = select_Image_No;
                            PhotoImageContents.selectedThumbIds.add(mSelThumb);
                            select_Image_status.get(select_Page_No).set(select_Image_No, true);
                            m_nDayPhotoCount--;
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                                return;
                        } else
                            m_nDayPhotoCount--;
                    } else
                        m_nDayPhotoCount--;
                } else {
                    if (ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("jpeg") || ext.toLowerCase().equals("png") || ext.toLowerCase().equals("heic") || ext.toLowerCase().equals("heif")) {
                        if (Integer.parseInt(strWidth) <= 13000 && Integer.parseInt(strHeight) <= 13000 && !(m_lSize > 30 * 1024 * 1024)) {
                            if (Integer.parseInt(strWidth) >= min_width && Integer.parseInt(strHeight) >= min_height) {
                                if (mSelThumb.Type == 0)
                                    m_file.m_bSelected = true;
                                else
                                    file.m_bSelected = true;
                                if (Integer.parseInt(strWidth) < min_width || Integer.parseInt(strHeight) < min_height)
                                    mSelThumb.IsLow = true;
                                mSelThumb.PageNo = select_Page_No;
                                mSelThumb.ImageNo = select_Image_No;
                                PhotoImageContents.selectedThumbIds.add(mSelThumb);
                                select_Image_status.get(select_Page_No).set(select_Image_No, true);
                                m_nDayPhotoCount--;
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                                    return;
                            } else {
                                // Setting galleryFile marks a pending question for onPostExecute;
                                // the count is decremented later by the dialog's dismiss listener.
                                dlg.galleryFile = m_file;
                                dlg.recommand_width = min_width;
                                dlg.recommand_height = min_height;
                                dlg.photo_width = Integer.parseInt(strWidth);
                                dlg.photo_height = Integer.parseInt(strHeight);
                                dlg.mSelThumsArray.add(m_strFullPath);
                                dlg.mSelReasons.add("LOW");
                                return;
                            }
                        } else
                            m_nDayPhotoCount--;
                    } else
                        m_nDayPhotoCount--;
                }
            } else
                m_nDayPhotoCount--;
        }
    }

    /**
     * doInBackground does nothing, so each run only moves one selection pass onto the main thread
     * in onPostExecute. A dialog dismissal starts the next run, and the chain ends when the count
     * reaches 0 or every slot is full.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            // Each run has its own dialog; galleryFile stays null unless selectAllPhotoOfDay
            // records a photo to ask about.
            photoCheckDlg = new PhotoCheckDlg(BigPrintSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    // An accepted photo goes into the first free slot as low quality, and the
                    // dialog's ALL_Select turns on ALL_SKIP so later low photos of the day are
                    // taken without asking.
                    if (dlg.mIsDirty) {
                        int select_Image_No = 0;
                        int select_Page_No = 0;
                        boolean flag = false;
                        for (int p = 0; p < select_Image_status.size(); p++) {
                            for (int m = 0; m < select_Image_status.get(p).size(); m++) {
                                if (select_Image_status.get(p).get(m) == false) {
                                    select_Image_No = m;
                                    select_Page_No = p;
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag) break;
                        }
                        dlg.galleryFile.m_bSelected = true;//해당성 사진에만 " Flag "
                        PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
                        mSelThumb.Type = m_nFromSNS;
                        mSelThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        mSelThumb.IsLow = true;
                        mSelThumb.PageNo = select_Page_No;
                        mSelThumb.ImageNo = select_Image_No;
                        PhotoImageContents.selectedThumbIds.add(mSelThumb);
                        select_Image_status.get(select_Page_No).set(select_Image_No, true);
                        if (dlg.ALL_Select)
                            ALL_SKIP = true;
                        else
                            ALL_SKIP = false;
                    }
                    // The asked photo is counted off whether it was accepted or not before the
                    // next pass runs.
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
        protected void onPostExecute(Void param) {
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            // The dialog opens only when this pass recorded a question.
            if (photoCheckDlg.galleryFile != null)
                photoCheckDlg.show();

            // When the day is done or the slots are full, ALL_SKIP is reset and the header state,
            // grid and strip are refreshed.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                showSelInfo();
            }

        }
    }

    /**
     * Downloads an SNS small image to a local path unless that file exists. While it runs, an
     * overlay animation is shown and grid taps are blocked.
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
            if (findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File photofile = new File(filePath);
            if (!photofile.exists())
                Utils.downloadImage_with_Get(imageUrl, filePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.GONE);

            mApplyingImageHandler.removeMessages(0);

            // Redraws the preview so the downloaded image can appear, then unblocks taps.
            if (IMG_COUNT > 1)
                showPreviewImage();
            OnTouch = true;
        }
    }

    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            // Marks a load in progress so scrolling does not start another.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(BigPrintSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Long doInBackground(URL... urls) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                // The /me call gives media_count, which bounds the paging loop below; the account
                // id is read but not kept.
                String response = request.createRequest("GET", "/me", params);
                int mediaCount = 0;
                if (!response.equals("")) {
                    JSONObject jsonUser = (JSONObject) new JSONTokener(response).nextValue();
                    if (jsonUser.has("id"))
                        jsonUser.getString("id");
                    if (jsonUser.has("media_count"))
                        mediaCount = jsonUser.getInt("media_count");
                }

                params.clear();
                // Requests pages of up to 100 media items with their type, URLs, timestamp and
                // album children.
                params.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params.add(new BasicNameValuePair("fields",
                        "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                response = new InstagramRequest(m_InstagramSession)
                        .createRequest("GET", "/me/media", params).replace("\n", "").replace("\r", "");
                boolean hasNext = false;
                do {
                    if (!response.equals("")) {
                        response = response.replace("\n", "").replace("\r", "");
                        JSONArray jsonData = null;
                        JSONObject jsonMedia = null;
                        try {
                            jsonMedia = (JSONObject) new JSONTokener(response).nextValue();
                        } catch (Exception e) {
                            instagramStatus = false;
                        }
                        JSONObject jsonPaging = null;
                        // org.json's getJSONObject throws when "paging" is missing, and the outer
                        // catch then marks the run as failed.
                        if (jsonMedia != null)
                            jsonPaging = jsonMedia.getJSONObject("paging");
                        // 다음 페이지가 있으면 미리 받아둔다.
                        if (jsonPaging != null && jsonPaging.has("next")) {
                            hasNext = true;
                            String nextUrl = jsonPaging.getString("next");
                            response = Utils.getHttp(BigPrintSelectImageActivity.this, nextUrl);
                        } else {
                            hasNext = false;
                        }
                        int length = 0;
                        if (jsonMedia != null) {
                            jsonData = jsonMedia.getJSONArray("data");
                            length = jsonData.length();
                        }
                        // An id or URL already in the lists is skipped. These lists are fields, so
                        // they keep their contents between task runs.
                        if (photoList.size() < limitCnt && jsonData != null) {
                            // Stops mid-page at the cap; for example with limitCnt 96 and 90
                            // photos collected, only 6 more are added.
                            for (int i = 0; i < length && photoList.size() < limitCnt; i++) {
                                String mediaId = jsonData.getJSONObject(i).getString("id");
                                if (idList.contains(mediaId))
                                    continue;
                                JSONObject item = jsonData.getJSONObject(i);
                                if (item.getString("media_type").equals("IMAGE")) {
                                    String mediaUrl = item.getString("media_url");
                                    if (photoList.contains(mediaUrl))
                                        continue;
                                    photoList.add(mediaUrl);
                                    // Each image's header is read here only to learn its
                                    // pixel width and height, which the selection checks need.
                                    int[] imageSize = readImageSize(mediaUrl);
                                    widthList.add(imageSize[0]);
                                    heightList.add(imageSize[1]);
                                    photothumb_List.add(mediaUrl);
                                    // The timestamp, including its zone offset, is reduced to
                                    // year.month.day text.
                                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(item.getString("timestamp"));
                                    String strDate = new SimpleDateFormat("yyyy.MM.dd").format(date);
                                    photoDateList.add(strDate);
                                    idList.add(item.getString("id"));
                                } else if (item.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(item.getString("timestamp"));
                                    String strDate = new SimpleDateFormat("yyyy.MM.dd").format(date);
                                    String albumId = item.getString("id");
                                    if (item.has("children")) {
                                        JSONArray children = item.getJSONObject("children").getJSONArray("data");
                                        for (int j = 0; j < children.length() && photoList.size() < limitCnt; j++) {
                                            JSONObject child = children.getJSONObject(j);
                                            child.getString("id");
                                            if (child.getString("media_type").equals("IMAGE")) {
                                                String childUrl = child.getString("media_url");
                                                if (photoList.contains(childUrl))
                                                    continue;
                                                photoList.add(childUrl);
                                                int[] childSize = readImageSize(childUrl);
                                                widthList.add(childSize[0]);
                                                heightList.add(childSize[1]);
                                                photothumb_List.add(childUrl);
                                                photoDateList.add(strDate);
                                                // Album children get the id albumId_j, so idList
                                                // stays aligned with photoList, and they all share
                                                // the album's date.
                                                idList.add(albumId + "_" + j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        hasNext = false;
                    }
                } while (photoList.size() < limitCnt && photoList.size() < mediaCount && hasNext);
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                // Any failure shows a login problem message and closes this screen.
                if (!instagramStatus) {
                    Toast.makeText(BigPrintSelectImageActivity.this,
                            "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                    // Rebuilds the whole Instagram vector from the accumulated lists.
                    // m_lThumbnailId is the list index i, which is why other code uses ThumbIds as
                    // an SNSFiles index.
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
                        // The file name is the URL's part before "?" with its first seven
                        // characters dropped and slashes turned into underscores; the extension is
                        // whatever follows that part's last dot.
                        file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] urlParts = file.m_strOriginalUrl.split("\\?");
                        file.m_strFileExtension = urlParts[0].substring(urlParts[0].lastIndexOf(".") + 1);
                        file.m_nWidth = widthList.get(i);
                        file.m_nHeight = heightList.get(i);
                        file.m_strTakenDate = photoDateList.get(i);
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);
                    }
                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++)
                        m_arrFileIndexs.add(i);
                    makeImageData(0);
                    // The in-progress flag is cleared only on this success path.
                    loadingFlag = false;
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    // 현재 폴더의 사진들을 차례로 자동 선택한다.
    private void onSelect(int index) {

        // Handles one file per call and continues by recursion or from a dialog's dismissal, so
        // the call depth grows by one per photo taken or already selected in a row.
        no = index;
        if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
            showGridView();
            if (UpDownStatus)
                showPreviewImage();
            else
                showSelInfo();
            return;
        }
        // Once ALL_SKIP is on, the rest is handed to selAllFiles, which rescans the whole list
        // without dialogs.
        if (ALL_SKIP) {
            selAllFiles();
            showGridView();
            if (UpDownStatus)
                showPreviewImage();
            else
                showSelInfo();
            ALL_SKIP = false;
            return;
        }
        PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
        GalleryContents.GalleryFile m_file = null;
        SNSContents.SNSImageFile file = null;
        int nFile_Width = -1;
        int nFile_Height = -1;
        String ext = "";
        String m_strFullPath = "";
        long file_size = 0;
        // Phone files are found through m_arrFileIndexs, while SNS files use position no directly.
        if (m_nFromSNS == 0) {
            m_file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
            mSelThumb.ThumbIds = m_file.m_lThumbnailId;
            mSelThumb.Type = 0;
            if (m_file.m_nWidth == 0 || m_file.m_nHeight == 0) {
                m_file.setImageSizeFromFile();
                m_file.m_strPhotoDate = GlobalFunction.getPhotoDate(m_file.m_strFullPath);
            }
            nFile_Width = m_file.m_nWidth;
            nFile_Height = m_file.m_nHeight;
            ext = m_file.m_strFileExtension;
            m_strFullPath = m_file.m_strFullPath;
            file_size = m_file.m_lSize;
        } else {
            file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
            mSelThumb.ThumbIds = file.m_lThumbnailId;
            mSelThumb.Type = m_nFromSNS;
            nFile_Width = file.m_nWidth;
            nFile_Height = file.m_nHeight;
            ext = file.m_strFileExtension;
            m_strFullPath = GlobalConst.PHOTO_FROM_SNS_DIR[mSelThumb.Type] + file.m_strName;
            // SNS photos count as exactly 30 MiB, which the strict greater-than check lets
            // through.
            file_size = 30 * 1024 * 1024;
        }

        //해당성 사진에 비여있는 페지와 사진번호를 기록한다.
        int select_Image_No = 0;
        int select_Page_No = 0;
        boolean flag = false;
        for (int p = 0; p < select_Image_status.size(); p++) {
            for (int m = 0; m < select_Image_status.get(p).size(); m++) {
                if (select_Image_status.get(p).get(m) == false) {
                    select_Image_No = m;
                    select_Page_No = p;
                    flag = true;
                    break;
                }
            }
            if (flag) break;
        }
        {

            int min_width = MinWidHet.get(select_Page_No).get(select_Image_No).MinWidth;
            int min_height = MinWidHet.get(select_Page_No).get(select_Image_No).MinHeight;

            PhotoLowDimensionDlg m_dlg = new PhotoLowDimensionDlg(this);
            if (mSelThumb.Type == 0)
                m_dlg.mFromSNS = false;
            else
                m_dlg.mFromSNS = true;
            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, mSelThumb)) {

                // Puts the photo in portrait order before comparing, whatever the slot's
                // orientation; for example 4000x3000 is compared as 3000x4000.
                if (nFile_Width > nFile_Height) {
                    int swap = nFile_Height;
                    nFile_Height = nFile_Width;
                    nFile_Width = swap;
                }
                // Checks run in this order: format, then the minimum, then a side over 13000 px,
                // then over 30 MiB. A failure records one reason and skips straight to the dialog
                // below.
                if (!ext.toLowerCase().equals("jpg") && !ext.toLowerCase().equals("jpeg") && !ext.toLowerCase().equals("png") && !ext.toLowerCase().equals("heic") && !ext.toLowerCase().equals("heif")) {
                    m_dlg.mSelThumsArray.add(m_strFullPath);
                    m_dlg.mSelReasons.add("PNG");
                } else {
                    if (nFile_Width >= min_width && nFile_Height >= min_height) {
                        if (nFile_Width > 13000 || nFile_Height > 13000) {
                            m_dlg.mSelThumsArray.add(m_strFullPath);
                            m_dlg.mSelReasons.add("HIGH");
                        } else {
                            if (file_size > 30 * 1024 * 1024) {
                                m_dlg.mSelThumsArray.add(m_strFullPath);
                                m_dlg.mSelReasons.add("SIZE");
                            } else {
                                if (mSelThumb.Type == 0)
                                    m_file.m_bSelected = true;//해당성 사진에만 " Flag "
                                else
                                    file.m_bSelected = true;//해당성 사진에만 " Flag "

                                mSelThumb.PageNo = select_Page_No;
                                mSelThumb.ImageNo = select_Image_No;
                                PhotoImageContents.selectedThumbIds.add(mSelThumb);
                                select_Image_status.get(select_Page_No).set(select_Image_No, true);
                                // An accepted photo refreshes its header, then the walk moves on
                                // by a direct recursive call or ends when the list or the slots
                                // run out.
                                checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                                no++;
                                if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                                    ALL_SKIP = false;
                                    showGridView();
                                    if (UpDownStatus)
                                        showPreviewImage();
                                    else
                                        showSelInfo();
                                    return;
                                }
                                onSelect(no);
                            }
                        }
                    } else {
                        m_dlg.mSelThumsArray.add(m_strFullPath);
                        m_dlg.mSelReasons.add("LOW");
                    }
                }
            } else {
                // A photo that is already selected is skipped and the walk continues.
                no++;
                if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    ALL_SKIP = false;
                    showGridView();
                    if (UpDownStatus)
                        showPreviewImage();
                    else
                        showSelInfo();
                    return;
                }
                checkAllSelected(data.get(getPositionOfEntity(no - 1)).headerIndex);
                onSelect(no);

            }
            // A refused photo stops the walk at a dialog. A dirty dismissal ends it there;
            // otherwise the photo is skipped, mAllSkip sets ALL_SKIP, and the walk resumes with
            // the next file.
            if (m_dlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;
                m_dlg.show();
                m_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) dialog;
                        if (dlg.mIsDirty)
                            return;
                        checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
                        no++;
                        if (dlg.mAllSkip)
                            ALL_SKIP = true;
                        else
                            ALL_SKIP = false;
                        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(no);
                        } else {
                            ALL_SKIP = false;
                            showGridView();
                            if (UpDownStatus)
                                showPreviewImage();
                            else
                                showSelInfo();
                        }
                    }
                });
            }
        }
    }

    private void checkAllSelected(int nPos) {
        // nPos is a header's row position. The check is set only when every photo row in its
        // dataList is in the selection, so a header without photos also ends up checked.
        PinnedHeaderEntity<Integer> e = data.get(nPos);
        int n;
        for (n = 0; n < e.dataList.size(); n++) {
            int nPosition = e.dataList.get(n);
            PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
            nPosition = data.get(nPosition).getData();
            mSelThumb.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                GalleryContents.GalleryFile m_file = GalleryContents.galleryFiles.elementAt(nPosition);
                mSelThumb.ThumbIds = m_file.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nPosition);
                mSelThumb.ThumbIds = file.m_lThumbnailId;
            }
            int sel_position = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, mSelThumb);
            if (sel_position < 0) // 선택되지 않은것이다.
                break;
        }

        if (n == e.dataList.size()) {
            e.setAllSelect(true);
        } else {
            e.setAllSelect(false);
        }
    }

    /**
     * Toggles a whole day. Deselecting assumes the header's photos sit in the rows right after it,
     * as makeImageData lays them out. Selecting runs through the chain of
     * SelectAllPhotoOfDayTask, which may stop to ask about low-resolution photos.
     */
    private void clickHeader(final int nPos) {

        final PinnedHeaderEntity<Integer> e = mAdapter.getData().get(nPos);
        if (e.dataList.size() == 0)
            return;
        if (e.isAllSelect()) {
            e.setAllSelect(false);
            GalleryContents.GalleryFile m_file = null;
            SNSContents.SNSImageFile file = null;
            // Photo rows are read at nPos+1 through nPos+size; each selected one is deselected and
            // its slot freed, with a refresh after each removal.
            for (int i = 1; i <= e.dataList.size(); i++) {
                int nPosition = mAdapter.getData().get(nPos + i).getData();
                PhotoImageContents.SelThumb mSelThumb = new PhotoImageContents.SelThumb();
                mSelThumb.Type = m_nFromSNS;
                if (m_nFromSNS == 0) {
                    m_file = GalleryContents.galleryFiles.elementAt(nPosition);
                    mSelThumb.ThumbIds = m_file.m_lThumbnailId;
                } else {
                    file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nPosition);
                    mSelThumb.ThumbIds = file.m_lThumbnailId;
                }
                int sel_position = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, mSelThumb);
                if (sel_position >= 0) {
                    mSelThumb = PhotoImageContents.selectedThumbIds.get(sel_position);
                    if (mSelThumb.Type == 0)
                        m_file.m_bSelected = false;
                    else
                        file.m_bSelected = false;
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, mSelThumb);
                    select_Image_status.get(mSelThumb.PageNo).set(mSelThumb.ImageNo, false);
                    showGridView();
                    if (UpDownStatus)
                        showPreviewImage();
                    else
                        showSelInfo();
                }
            }
            showGridView();
        } else {
            // A full selection blocks selecting a whole day.
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }

            if (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                if (e.dataList.size() == 0)
                    return;
                // Records the day and its photo count and starts the first selection pass.
                mSelectedHeaderEntity = e;
                m_nDayPhotoCount = e.dataList.size();
                ALL_SKIP = false;
                new SelectAllPhotoOfDayTask().execute();
            }
        }
    }

    private int getPositionOfEntity(int nCurPositon) {
        int nPosition = 0;
        // Finds the photo row whose file index equals m_arrFileIndexs[nCurPositon]; if none
        // matches, 0 is returned, which in phone mode is the first header row.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() != 2)
                continue;
            if (m_arrFileIndexs.get(nCurPositon).equals(data.get(i).getData())) {
                nPosition = i;
                break;
            }
        }
        return nPosition;
    }

}
