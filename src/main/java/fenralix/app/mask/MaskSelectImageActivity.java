/*
 * Lets the user pick the photos for a mask product's photo slots, either from the phone gallery or
 * from one of four social sources, and then opens the mask editor. onCreate resolves the product
 * and starts TaskDownload. When the layout XML is ready, initView builds the page template and a
 * minimum pixel size for each slot, then starts two polling handlers that load the gallery list
 * once the screen has a measured width. Every pick goes through the same checks (format, pixel
 * limit, byte limit, minimum resolution) and is recorded both in the static
 * PhotoImageContents.selectedThumbIds list and in the select_Image_status slot flags. onNext turns
 * the selections into maskInfo.m_vtPhotoFiles in slot order, downloading any social photo that has
 * no local copy before it starts MaskEditActivity.
 */
package fenralix.app.mask;

import android.app.Activity;
import android.app.AlertDialog;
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
 * One screen that holds shared selection state for several entry points: item taps, header bulk
 * selection, select-all, the zoom viewer result and the selected-photo strip. Each path that adds
 * a photo must set three things together: the file's m_bSelected flag, a SelThumb in
 * selectedThumbIds, and the matching slot in select_Image_status. Each path that removes a photo
 * must clear all three, or the grid overlay, the preview and the slot search fall out of step.
 */
public class MaskSelectImageActivity extends GalleryBaseActivity implements OnClickListener {

    /**
     * The source ids double as indexes into PhotoImageContents.SNS and as SelThumb.Type values.
     * Much of the code tests m_nFromSNS == 0 and Type == 0 directly for the phone gallery, so
     * SNS_PHONE has to stay 0 and the other values have to match the SNS vector order.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;
    /**
     * These request codes go to startActivityForResult and are matched again in onActivityResult.
     * The zoom viewer uses 10 and the four login screens use 21 to 24, so every value has to be
     * distinct.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    /**
     * Picks the list that the indexes in m_arrFileIndexs and in item data refer to:
     * GalleryContents.galleryFiles when it is SNS_PHONE, otherwise
     * PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.
     */
    int m_nFromSNS = SNS_PHONE;

    RelativeLayout layoutNewLoading;

    TextView txtDetailTitle;
    LinearLayout layoutList;
    LinearLayout layoutLoading;

    ScrollView galleryList;

    GridView ImageGrid;

    RelativeLayout layoutSubPhone;
    LinearLayout mSelPhotoList;

    RelativeLayout layoutImage;
    LinearLayout layoutSNSBottom;

    LinearLayout layoutBottom;

    RelativeLayout layoutPreview;

    RelativeLayout btnUpDownPreview;
    ImageView imgView;

    /**
     * Set from the view tag of the folder row that was tapped. The first row carries -1, which
     * means every gallery file is listed; any other value is a GalleryDir id used to filter files
     * by m_nDirId.
     */
    int m_nSelectedDirId;

    GalleryDir m_curDir;
    int m_nSelCntInCurFolder;

    /**
     * designInfo is the first entry of the product list and is assigned only when that list is not
     * empty. TaskDownload reads designInfo.item.xml to find the layout file, and maskInfo carries
     * the design into the editor.
     */
    MaskDesignInfo designInfo;
    ArrayList<MaskDesignInfo> maskDesignInfos;
    MaskInfo maskInfo;

    /**
     * Number of photo slots, copied from maskInfo.photoCount in initView. A value of 1 turns on a
     * special mode: header bulk selection and the Next button are hidden, and choosing one photo
     * moves straight to the editor.
     */
    int IMG_COUNT;
    /**
     * Polls every 50 ms until mLoadCount equals count, then hands off to mGetWidHandler. It
     * returns true, so the message counts as consumed, and it reschedules only itself, so the
     * chain ends after that single handoff.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {
            if (mLoadCount != count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Waits, again in 50 ms steps, until layoutImage has a real width. Before the first layout
     * pass getWidth() returns 0. Only then does it reload the gallery, build the folder list, stop
     * the loading animation and hide the loading layout, so the grid is never built against an
     * unmeasured view.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {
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

    // 적용 중 애니메이션 (12프레임 반복)
    private Handler mApplyingImageHandler = new Handler() {
        // Frame counter, kept between messages. It is incremented before drawing, so the first
        // message shows copying_02 (index 1). After index 11 it wraps to 0 and shows copying_01.
        // At 100 ms per message one full cycle of 12 frames takes 1.2 seconds.
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            // When the animation view is missing, the handler returns without rescheduling, which
            // ends the loop. Otherwise only removeMessages(0), as called by
            // DownloadThumbnail.onPostExecute, stops it.
            ImageView imgApplying = (ImageView) findViewById(R.id.imgApplying);
            if (imgApplying == null) {
                return;
            }

            imageIdx++;
            if (imageIdx == 12) {
                imageIdx = 0;
            }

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
                default:
                    break;
            }

            // Each frame queues the next one. This is what keeps the animation running until the
            // queued message is removed.
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Set to false while a DownloadThumbnail task runs, so photo taps in the grid are ignored
     * until the thumbnail is saved and the preview has been redrawn.
     */
    private boolean OnTouch = true;

    /**
     * Static, so it is shared across instances. initView sets it from maskInfo.initFrame, and
     * showPreviewImage passes it to GlobalFunction.getMaskBitmap. Its mListImageFrame holds one
     * frame per slot and is indexed by slot number in initView.
     */
    public static MaskPageTemplate mPageTemplate;

    /**
     * The sort menu shows exactly these two labels, and the index the user taps is stored in
     * m_nSortType and passed to makeImageData, which sorts by m_lCreateDate newest first for 0 and
     * oldest first for 1.
     */
    String[] m_lstSortType = new String[]{"생성일 최신순", "생성일 오래된순"};    //정렬방식 메뉴
    int m_nSortType = 0;                    //정렬 방식

    /**
     * Indexes into the current source's file list, in display order. For the phone gallery these
     * are positions in galleryFiles filtered by folder and then sorted. For a social source they
     * are simply 0 to size minus 1. getPositionOfEntity and onSelect look entries up here by
     * position.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();

    // Instagram
    String m_InstagramSession = "";
    /**
     * Parallel lists filled by InstagramDownloadTask, where one index means the same photo in
     * every list. They are never cleared, so a later run that raises limitCnt appends new photos
     * after the ones already loaded, and onPostExecute rebuilds SNSFiles from the full lists.
     */
    ArrayList<String> idList = new ArrayList<String>();
    ArrayList<String> photoList = new ArrayList<String>();
    ArrayList<String> photothumb_List = new ArrayList<String>();
    ArrayList<String> photoDateList = new ArrayList<String>();
    ArrayList<Integer> heightList = new ArrayList<Integer>();
    ArrayList<Integer> widthList = new ArrayList<Integer>();

    Vector<SNSImageFile> snsInstagramImageFileVector = new Vector<SNSImageFile>();
    /**
     * showGridView runs after every selection change, so this flag makes sure the bottom-of-list
     * scroll listener is attached only once.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Minimum pixel size for each slot: the outer list is pages and the inner list is slots.
     * initView adds exactly one page holding IMG_COUNT entries, which is why every caller reads
     * MinWidHet.get(pageNo).get(imageNo) with pageNo 0 in practice.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();
    public boolean Dlg_flag = false;
    public boolean ALL_Apply = false;
    public boolean Allow = false;
    public int no = 0;
    public boolean isFirst = true;
    public boolean isFolder = false;
    public boolean isHeaderClicked = false;

    /**
     * State of a running header bulk selection. mSelectedHeaderEntity is the header being filled
     * and m_nDayPhotoCount is the number of its photos not yet examined. selectAllPhotoOfDay and
     * the SelectAllPhotoOfDayTask dismissal callback count it down to 0.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    private int m_nDayPhotoCount = 0;

    /**
     * true while the composed mask preview is shown and the bottom selection bar is hidden.
     * Several callers skip showSelInfo when it is true because the bar is not visible.
     */
    boolean UpDownStatus = true;	// 위아래선택화면
    /**
     * When true, the remaining candidates are accepted without a dialog. In the header flow
     * low-resolution photos are marked IsLow; in onSelect the whole scan is handed to selAllFiles,
     * which only takes photos that pass every check. It is reset to false at the end of each bulk
     * operation.
     */
    public boolean ALL_SKIP = false;
    private boolean mFirstLoad = true;
    /**
     * Upper bound on the number of Instagram photos the download task collects. It starts at 96
     * and is raised to the current count plus 100 each time the list is scrolled to the bottom.
     */
    int limitCnt = 96;
    /**
     * true while an InstagramDownloadTask is in flight, so a scroll to the bottom does not start a
     * second one.
     */
    Boolean loadingFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        String s = getIntent().getStringExtra("ProductCode");

        String s1 = s.split("_")[1];
        String sss[] = s1.split("\\^");

        // The design list is loaded before maskInfo is created so that m_Design can be set.
        // maskInfo.getData then fills the product fields that initView reads later, such as
        // photoCount, book_size and direction.
        maskDesignInfos = MaskServerXML.getProductList(this, false);
        if (maskDesignInfos.size()  > 0) {
            designInfo = maskDesignInfos.get(0);
        }
        maskInfo = new MaskInfo();
        maskInfo.m_Design = designInfo;

        String productCode = String.format("makemask_%s^%s^%s", sss[0] , sss[1], sss[2]);
        maskInfo.getData(productCode);

        // Views are not wired here. initView runs from TaskDownload.onPostExecute, after the
        // layout XML for designInfo exists locally.
        new TaskDownload().execute();

        // Any exception while reaching the Instagram entry of PhotoImageContents.SNS is caught and
        // printed, and the field keeps its empty Vector.
        try {
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread once the layout XML is present. It builds the page template and one
     * MinWidthHeightInfo per slot, wires the views, chooses the single-slot or multi-slot layout,
     * and finally starts the load-polling handlers.
     */
    private void initView() {

        mPageTemplate = maskInfo.initFrame(this);


        IMG_COUNT = maskInfo.photoCount;

        ArrayList<Boolean> status = new ArrayList<>();
        ArrayList<MinWidthHeightInfo> temp = new ArrayList<MinWidthHeightInfo>();

        // One pass per slot. The mask position string is read with the same arguments on every
        // pass and split on '^'. Fields 2 and 3 are parsed but not used further; fields 4 and 5
        // feed strMaskInfo.
        for (int n=0; n < IMG_COUNT; n++) {
            status.add(false);
            String mMaskPositions = MaskServerXML.getmMaskPositionStr(this, maskInfo.book_size, maskInfo.direction);
            String mMaskPositionArr[] = mMaskPositions.split("\\^");
            float maskWidthInch = Float.parseFloat(mMaskPositionArr[4]);
            float maskHeightInch = Float.parseFloat(mMaskPositionArr[5]);

            float maskLeft = Float.parseFloat(mMaskPositionArr[2]);
            float maskTop = Float.parseFloat(mMaskPositionArr[3]);

            // Both values are divided by 25.4 and joined with "x" as doubles. For example 100 and
            // 50.8 give "3.937007874015748x2.0", which is passed twice to the limit functions
            // below.
            double maskWidthMM = maskWidthInch / 25.4;
            double maskHeightMM = maskHeightInch / 25.4;

            String strMaskInfo = maskWidthMM + "x" + maskHeightMM;

            // 캔버스 Page Width
            float pw = mPageTemplate.getPageWidth();
            float ph = mPageTemplate.getPageHeight();
            // 캔버스 - 마스크 사진 Width
            float maskWidth = mPageTemplate.mListImageFrame.get(n).width;
            float maskHeight = mPageTemplate.mListImageFrame.get(n).height;

            // Minimum slot size in pixels, taken from GlobalFunction with 150 as the first
            // argument, the page size and this slot's frame size in the template. The width and
            // height calls get the same arguments and differ only in the function called.
            int PhotoLimitPX_Width = GlobalFunction.getLimitWidthPX(
                    150,
                    pw,
                    ph,
                    strMaskInfo,
                    maskWidth,
                    maskHeight,
                    strMaskInfo);

            int PhotoLimitPX_Height = GlobalFunction.getLimitHeightPX(
                    150,
                    mPageTemplate.getPageWidth(),
                    mPageTemplate.getPageHeight(),
                    strMaskInfo,
                    mPageTemplate.mListImageFrame.get(n).width,
                    mPageTemplate.mListImageFrame.get(n).height,
                    strMaskInfo);

            MinWidthHeightInfo info = new MinWidthHeightInfo();
            info.MinWidth = PhotoLimitPX_Width;
            info.MinHeight = PhotoLimitPX_Height;

            temp.add(info);
        }

        // Adds one page of status flags with every slot false and one page of minimum sizes.
        // btnAllRemoveSelected and selAllFiles address page 0 directly, so this single page is the
        // one they rely on.
        select_Image_status.add(status);
        MinWidHet.add(temp);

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

        // With one slot there is no Next button, because picking a photo already calls onNext.
        // With several slots the gallery side panels are hidden and imgView shows the composed
        // mask preview.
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

        // SNS 관련
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the chain mLoadPhotoHandler then mGetWidHandler, which ends by building the grid.
        // The loading animation runs until mGetWidHandler removes its messages.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);


    }

    // 이미지 목록
    private void showGridView() {
        // The adapter, layout manager, touch listener and header decoration are created only on
        // the first call. Later calls just notify the adapter, so items rebind against the current
        // data list and selection state.
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

                @Override
                protected void addItemTypes() {
                    // Type 1 is a date header and type 2 is a photo. These numbers must match the
                    // item types that makeImageData creates and the type passed to
                    // PinnedHeaderItemDecoration.Builder.
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }

                @Override
                protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {
                    switch (holder.getItemViewType()) {
                        case 1:

                            // In single-slot mode header taps do nothing, so the header check icon
                            // is hidden. Otherwise it shows the header's all-select flag, which
                            // checkAllSelected keeps up to date.
                            if (IMG_COUNT == 1) {
                                holder.getView(R.id.imgAll).setVisibility(View.GONE);
                            } else {
                                if (item.isAllSelect()) {
                                    holder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                } else {
                                    holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                                }
                            }

                            holder.setText(R.id.txt_header, item.getPinnedHeaderName());

                            break;
                        case 2:
                            int nIdx = item.getData();

                            String imageUrl = "";
                            SelThumb selectedId = new SelThumb();
                            selectedId.Type = m_nFromSNS;
                            if (m_nFromSNS == 0) {
                                GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nIdx);
                                imageUrl = "file://" + galleryFile.m_strFullPath;
                                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                            } else {
                                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdx);
                                imageUrl = snsImageFile.m_strSmallUrl;
                                selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
                            }

                            // 비트맵 로드
                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) >= 0) {
                                // A photo shows the close and fill overlays when selectedThumbIds
                                // holds a SelThumb with the same Type and ThumbIds, as found by
                                // PhotoImageContents.getContains.
                                holder.setVisible(R.id.iv_close, true);
                                holder.setVisible(R.id.iv_fill, true);

                            } else {
                                holder.setVisible(R.id.iv_close, false);
                                holder.setVisible(R.id.iv_fill, false);

                            }

                            imageLoader.displayImage(imageUrl, ((ImageView) holder.getView(R.id.iv_animal)), options, null);
                            break;
                    }

                }
            };

            // Three columns, vertical. Headers and photos share this grid and the decoration pins
            // type-1 items.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    super.onItemClick(baseQuickAdapter, view, i);

                    // Header taps go to clickHeader with the tapped adapter position, except in
                    // single-slot mode. Photo taps either deselect a photo that is already
                    // selected or run the checks before selecting it.
                    switch (mAdapter.getItemViewType(i)) {
                        case 1:
                            if (IMG_COUNT != 1) {
                                clickHeader(i);
                            }
                            break;
                        case 2:
                            int nIdx = mAdapter.getData().get(i).getData();

                            // Taps are ignored while DownloadThumbnail is saving a thumbnail.
                            if (!OnTouch) return;

                            SelThumb selectedId = new SelThumb();
                            selectedId.Type = m_nFromSNS;

                            GalleryFile galleryFile = null;
                            SNSImageFile snsImageFile = null;
                            if (m_nFromSNS == 0) {
                                galleryFile = GalleryContents.galleryFiles.elementAt(nIdx);
                                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                            } else {
                                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdx);
                                selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
                            }

                            // A non-negative index means this photo is already selected and the
                            // tap removes it; -1 leads to the add path.
                            final int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);

                            if (nIndex < 0) {

                                // When every slot is filled, a new photo is refused with an alert
                                // instead of replacing one.
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }

                                int nWidth = 0;
                                int nHeight = 0;
                                String strExt = "";
                                String strPath = "";
                                // The default equals the byte limit itself, 31457280 bytes (30 ×
                                // 1024 × 1024). Social photos never overwrite it, so their size
                                // check "> 31457280" can never fail.
                                long lSize = 31457280L;

                                if (selectedId.Type == 0) {
                                    nWidth = galleryFile.m_nWidth;
                                    nHeight = galleryFile.m_nHeight;
                                    if (nWidth == 0 || nHeight == 0)    //갤러리 목록 보기에서 null로 보내온 경우는 아래를 실행
                                    {
                                        // Dimensions of 0 mean they were never read. They are
                                        // loaded from the file before the checks, together with
                                        // the photo date.
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                    nWidth = galleryFile.m_nWidth;
                                    nHeight = galleryFile.m_nHeight;
                                    strExt = galleryFile.m_strFileExtension;
                                    strPath = galleryFile.m_strFullPath;
                                    lSize = galleryFile.m_lSize;
                                } else {
                                    nWidth = snsImageFile.m_nWidth;
                                    nHeight = snsImageFile.m_nHeight;
                                    strExt = snsImageFile.m_strFileExtension;

                                    // The local name under PHOTO_FROM_SNS_DIR is also used by
                                    // showPreviewImage and onNext. The thumbnail is saved to that
                                    // path plus "_.jpg", and DownloadThumbnail skips the download
                                    // when that file already exists.
                                    String path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + snsImageFile.m_strName;

                                    strPath = snsImageFile.m_strOriginalUrl;

                                    new DownloadThumbnail(snsImageFile.m_strSmallUrl, path + "_.jpg").execute();
                                }

                                // A negative dimension forces the extension to "UNKNOWN", which
                                // fails the format test below and opens the dialog with the "PNG"
                                // reason.
                                if (nWidth < 0 || nHeight < 0)
                                    strExt = "UNKNOWN";

                                int _pageNo = 0;
                                int _imageNo = 0;
                                boolean isSet = false;

                                // Finds the first free slot by page and then by slot. If none is
                                // free the indices stay 0 and 0, and the full-list check above
                                // normally prevents that case.
                                for (int a = 0; a < select_Image_status.size(); a++) {
                                    for (int b = 0; b < select_Image_status.get(a).size(); b++) {
                                        if (!select_Image_status.get(a).get(b)) {
                                            _pageNo = a;
                                            _imageNo = b;
                                            isSet = true;
                                            break;
                                        }
                                    }
                                    if (isSet) break;
                                }
                                final int pageNo = _pageNo;
                                final int imageNo = _imageNo;
                                // The photo is checked against the minimum size of the slot it is
                                // about to fill, so slots with different frames can have different
                                // requirements.
                                final int recommandWidth = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                                final int recommandHeight = MinWidHet.get(pageNo).get(imageNo).MinHeight;

                                PhotoCheckDlg dlg = new PhotoCheckDlg(MaskSelectImageActivity.this);
                                dlg.ALLOW_LOW = false;
                                if (selectedId.Type == 0) {
                                    dlg.mFromSNS = false;
                                } else {
                                    dlg.mFromSNS = true;
                                }
                                dlg.recommand_width = recommandWidth;
                                dlg.recommand_height = recommandHeight;
                                dlg.photo_width = nWidth;
                                dlg.photo_height = nHeight;

                                final GalleryFile finalGalleryFile = galleryFile;
                                final SNSImageFile finalImage_File = snsImageFile;
                                String finalStrExt;
                                finalStrExt = strExt;
                                long finalLSize = lSize;
                                // Runs when the check dialog closes. When the user confirms
                                // (mIsDirty), the photo is taken anyway with IsLow true in the
                                // same slot found above, and the grid, header flag and bottom bar
                                // are refreshed exactly as on a normal add.
                                dlg.setOnDismissListener(
                                        new OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                PhotoCheckDlg _dlg = (PhotoCheckDlg) dialog;
                                                if (_dlg.mIsDirty) {

                                                    if (selectedId.Type == 0) {
                                                        finalGalleryFile.m_bSelected = true;
                                                    } else {
                                                        finalImage_File.m_bSelected = true;
                                                    }

                                                    selectedId.PageNo = pageNo;
                                                    selectedId.ImageNo = imageNo;
                                                    selectedId.IsLow = true;

                                                    PhotoImageContents.selectedThumbIds.add(selectedId);
                                                    select_Image_status.get(pageNo).set(imageNo, true);

                                                    if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                                        onNext();
                                                        return;
                                                    }

                                                    checkAllSelected(data.get(i).headerIndex);

                                                    showGridView();
                                                    if (!UpDownStatus) {
                                                        showSelInfo();
                                                    }
                                                }
                                            }
                                        });


                                // Only jpg, jpeg, png, heic and heif are accepted,
                                // case-insensitively. Any other extension, including "UNKNOWN",
                                // shows the dialog with the "PNG" reason.
                                if (finalStrExt.toLowerCase().equals("jpg") ||
                                        finalStrExt.toLowerCase().equals("jpeg") ||
                                        finalStrExt.toLowerCase().equals("png") ||
                                        finalStrExt.toLowerCase().equals("heic") ||
                                        finalStrExt.toLowerCase().equals("heif")) {

                                    // Checks run in this order and the first failure wins. For
                                    // example a 14000x9000 jpg of 20 MB reports "HIGH", not "LOW",
                                    // and a 4000x3000 file of 40 MB reports "SIZE". Dimensions are
                                    // compared as stored, without any rotation swap.
                                    if (nWidth > 13000 || nHeight > 13000) {
                                        dlg.mSelThumsArray.add(strPath);
                                        dlg.mSelReasons.add("HIGH");

                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    }


                                    if (finalLSize > 31457280L) {
                                        dlg.mSelThumsArray.add(strPath);
                                        dlg.mSelReasons.add("SIZE");

                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    }

                                    if (nWidth < recommandWidth || nHeight < recommandHeight) {
                                        dlg.mSelThumsArray.add(strPath);
                                        dlg.mSelReasons.add("LOW");

                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    }

                                    if (selectedId.Type == 0) {
                                        galleryFile.m_bSelected = true;
                                    } else {
                                        snsImageFile.m_bSelected = true;
                                    }

                                    // A photo that passes every check goes into the first free
                                    // slot with IsLow false, so the preview and the editor get no
                                    // low-resolution mark for it.
                                    selectedId.PageNo = pageNo;
                                    selectedId.ImageNo = imageNo;
                                    selectedId.IsLow = false;

                                    PhotoImageContents.selectedThumbIds.add(selectedId);

                                    select_Image_status.get(pageNo).set(imageNo, true);

                                    // In single-slot mode the first valid pick goes straight to
                                    // the editor, and nothing else is refreshed.
                                    if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                        onNext();
                                        return;
                                    }

                                    checkAllSelected(data.get(i).headerIndex);

                                    showGridView();
                                    // When the preview is shown, showGridView has already redrawn
                                    // it, so the hidden bottom bar is not updated.
                                    if (UpDownStatus) {
                                        return;
                                    }
                                    showSelInfo();

                                } else {
                                    dlg.mSelThumsArray.add(strPath);
                                    dlg.mSelReasons.add("PNG");

                                    dlg.selectOneMode = true;
                                    dlg.show();
                                }

                            } else {
                                // 아이템 삭제

                                SelThumb selectedId1 = PhotoImageContents.selectedThumbIds.get(nIndex);

                                // The m_bSelected flag that is cleared is the one on the file
                                // found from this tap. The SelThumb taken from the list only
                                // decides which of the two file kinds that is.
                                if (selectedId1.Type == 0) {
                                    galleryFile.m_bSelected = false;
                                } else {
                                    snsImageFile.m_bSelected = false;
                                }

                                // The freed slot is set back to false and no other selection is
                                // renumbered, so the next pick fills this gap because the slot
                                // search takes the first free slot.
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedId1);
                                select_Image_status.get(selectedId1.PageNo).set(selectedId1.ImageNo, false);

                                if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                                    onNext();
                                    return;
                                }

                                checkAllSelected(data.get(i).headerIndex);
                                showGridView();
                                if (!UpDownStatus) {
                                    showSelInfo();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

                }

                @Override
                public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // A long press on a photo opens ImageZoomViewerActivity with the current list,
                    // slot flags and minimum sizes. Headers are ignored.
                    super.onItemLongClick(baseQuickAdapter, view, i);

                    if (mAdapter.getItemViewType(i) != 2) {
                        return;
                    }
                    // A header click sets isHeaderClicked, and this swallows the next long press
                    // once so that the two gestures do not both act.
                    if (isHeaderClicked) isHeaderClicked = false;
                    else {
                        int nIdx = mAdapter.getData().get(i).getData();

                        SelThumb selectedId = new SelThumb();

                        if (m_nFromSNS == 0) {
                            GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nIdx);

                            selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                            if (selectedId.Type == 0//갤러리 목록 보기에서 null로 보내온 경우는 아래를 실행
                                    && (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)) {
                                galleryFile.setImageSizeFromFile();
                                galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                            }
                        }

                        // The viewer receives the source, slot count, displayed index list, slot
                        // status, minimum sizes and the tapped index. onActivityResult reads
                        // "SelectStatus" back under RESULT_CODE_FOR_IMAGE_ZOOM.
                        Intent intent = new Intent(MaskSelectImageActivity.this, ImageZoomViewerActivity.class);

                        intent.putExtra("FromSNS", m_nFromSNS);
                        intent.putExtra("IMG_COUNT", IMG_COUNT);
                        intent.putExtra("ImageList", m_arrFileIndexs);
                        intent.putExtra("SelectStatus", select_Image_status);
                        intent.putExtra("MinWidHet", MinWidHet);
                        intent.putExtra("Sel", nIdx);
                        intent.putExtra("ALLOW_EXCEPTION", false);
                        startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                    }
                }
            });

            // Clicks on the pinned header copy at the top of the list arrive here. Outside
            // single-slot mode they set isHeaderClicked and call clickHeader with the viewType
            // argument the library supplies.
            OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View headerView, int position, int viewType) {
                    if (IMG_COUNT != 1) {
                        isHeaderClicked = true;
                        clickHeader(viewType);
                    }
                }

                @Override
                public void onHeaderLongClick(View headerView, int position, int viewType) {

                }
            };

            mRecyclerView.addItemDecoration(
                    new PinnedHeaderItemDecoration.Builder(1)
                            .setDividerId(R.drawable.divider)
                            .enableDivider(false)
                            .setHeaderClickListener(headerClickListener)
                            .create()
            );

            mRecyclerView.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (IMG_COUNT > 1) {
            showPreviewImage();
        }

        // The scroll listener is attached once. It loads more only when the list cannot scroll
        // further down.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // 스크롤이 가장 하단에 위치했을 때만 추가 로드
                        if (recyclerView.canScrollVertically(1) == false) {
                            // More Instagram photos are requested only at the bottom of a list
                            // with more than 23 entries. The session is re-read each time from the
                            // "fenralix_photo" preferences.
                            if (m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
                                SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                                m_InstagramSession = prefs.getString("account_instagram_session", "");

                                // The current count is passed on; readMoreInstagramImages raises
                                // limitCnt to that count plus 100 before it starts a new download
                                // run.
                                readMoreInstagramImages(m_arrFileIndexs.size());
                            }
                        }
                    }
                });
        }

    }

    /**
     * For example, with 96 photos listed limitCnt becomes 196 and a new task fetches from the
     * first page again, skipping ids it already has. No task starts while loadingFlag is true.
     */
    private void readMoreInstagramImages(int size) {
        limitCnt = size + 100;
        if (loadingFlag != true) {
            new InstagramDownloadTask().execute();
        }
    }

    RecyclerView mRecyclerView;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    /**
     * Flat list of headers and photos, where an index in it is the adapter position. Each photo
     * entity stores its header's position in headerIndex, and each header's dataList stores the
     * positions of its photos. makeImageData rebuilds it and the adapter shares it.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();

    //리스트 Data 생성(이미지 로드)
    private void makeImageData(int nSortType) {

        // The list is rebuilt from m_arrFileIndexs. Phone files are sorted and grouped under date
        // headers; social files become a flat list of photo items with no headers.
        data.clear();

        if (m_nFromSNS == SNS_PHONE) {
            // sort data
            if (nSortType == 0)        // 생성일최신순
            {
                // Sort types 0 and 1 compare the m_lCreateDate values, newest or oldest first.
                // Types 2 and 3 compare the m_strCreateDate strings, which follow text order.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer s1, Integer s2) {
                        GalleryFile file1 = GalleryContents.galleryFiles.elementAt(s1);
                        GalleryFile file2 = GalleryContents.galleryFiles.elementAt(s2);

                        return file2.m_lCreateDate.compareTo(file1.m_lCreateDate);
                    }
                });
            } else if (nSortType == 1)    // 생성일오래된순
            {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer s1, Integer s2) {
                        GalleryFile file1 = GalleryContents.galleryFiles.elementAt(s1);
                        GalleryFile file2 = GalleryContents.galleryFiles.elementAt(s2);

                        return file1.m_lCreateDate.compareTo(file2.m_lCreateDate);
                    }
                });
            } else if (nSortType == 2)    // 최신촬영날짜순
            {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer s1, Integer s2) {
                        GalleryFile file1 = GalleryContents.galleryFiles.elementAt(s1);
                        GalleryFile file2 = GalleryContents.galleryFiles.elementAt(s2);

                        return file2.m_strCreateDate.compareTo(file1.m_strCreateDate);
                    }
                });
            } else                        // 오래된촬영날짜순
            {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer s1, Integer s2) {
                        GalleryFile file1 = GalleryContents.galleryFiles.elementAt(s1);
                        GalleryFile file2 = GalleryContents.galleryFiles.elementAt(s2);

                        return file1.m_strCreateDate.compareTo(file2.m_strCreateDate);
                    }
                });
            }

            // The sentinel "-1" never equals a real date string, so the first file always opens a
            // header. After that a new header starts each time the date string differs from the
            // previous file's.
            String prvDate = "-1";
            int prvYear = 0;
            PinnedHeaderEntity<Integer> prvHeader = null;
            int prvHeaderPosition = -1;
            String headerName = "";
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                GalleryFile tmp = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));

                String itemDate = tmp.m_strCreateDate;
                if (!prvDate.equals(itemDate)) {
                    int nYear = 0;
                    int nMonth = 0;
                    int nDate = 0;

                    // An empty date or the string "1970.1.1" gets a fixed label, skips the date
                    // parsing and leaves prvYear unchanged.
                    if (itemDate.equals("") || itemDate.equals("1970.1.1")) {
                        headerName = "촬영일 없음";
                    } else {
                        // Dotted strings such as "YYYY.M.D" split on '.' and dashed ones such as
                        // "YYYY-MM-DD" split on '-'. Anything that still gives fewer than three
                        // parts is read at fixed offsets: characters 0 to 4, 5 to 7 and 8 to 10.
                        String[] tmpDate = itemDate.split("\\.");
                        if (tmpDate.length < 3) {
                            tmpDate = itemDate.split("-");
                        }

                        if (tmpDate.length < 3) {
                            nYear = Integer.valueOf(itemDate.substring(0, 4));
                            nMonth = Integer.valueOf(itemDate.substring(5, 7));
                            nDate = Integer.valueOf(itemDate.substring(8, 10));
                        } else {
                            nYear = Integer.valueOf(tmpDate[0]);
                            nMonth = Integer.valueOf(tmpDate[1]);
                            nDate = Integer.valueOf(tmpDate[2]);
                        }

                        String strDayofWeek = GlobalFunction.DayofDate(nYear, nMonth, nDate) + "요일";

                        // The year is left out when it matches the previous dated header's year.
                        // prvYear starts at 0, so the first dated header always includes the year.
                        if (prvYear == nYear)
                            headerName = String.format("%d월 %d일 %s", nMonth, nDate, strDayofWeek);
                        else
                            headerName = String.format("%d년 %d월 %d일 %s", nYear, nMonth, nDate, strDayofWeek);

                        prvYear = nYear;
                    }

                    // A date equal to GlobalFunction's today or yesterday string replaces the
                    // computed label. This runs after the parsing, so prvYear is still updated.
                    if (itemDate.equals(GlobalFunction.getTodayStr()))
                        headerName = "오늘";
                    else if (itemDate.equals(GlobalFunction.getYesterdayStr()))
                        headerName = "어제";

                    // The previous header's dataList is complete when a new header begins, so its
                    // all-select flag is computed at that point. The last header is finished after
                    // the loop.
                    if (prvHeaderPosition != -1)
                        checkAllSelected(prvHeaderPosition);
                    PinnedHeaderEntity<Integer> entity = new PinnedHeaderEntity<Integer>(0, 1, headerName);
                    data.add(entity);
                    prvHeader = entity;
                    prvHeaderPosition = data.size() - 1;
                    prvDate = itemDate;
                }
                // m_nGridPosition records the adapter position of this photo. showSelInfo uses it
                // to refresh the right header when a photo is removed from the bottom strip.
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, headerName, prvHeaderPosition));
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                if (headerName != null) {
                    // The photo's position is added to the dataList of the header it sits under,
                    // and clickHeader and checkAllSelected walk those positions.
                    prvHeader.dataList.add(data.size() - 1);
                }
            }
            if (prvHeaderPosition != -1)
                checkAllSelected(prvHeaderPosition);
        } else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));
            }
        }

        showGridView();

        // After each rebuild the preview or the bottom bar is shown according to UpDownStatus. In
        // single-slot mode both, and the toggle button, are hidden.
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

    //갤러리 선택 리스트
    private void GalleryList() {
        // Row 0 is the "all photos" entry with tag -1 and the total file count. Rows 1 to nDirCnt
        // each show one GalleryDir with its id as tag, its name, file count and cover image.
        layoutList.removeAllViews();

        final int nDirCnt = GalleryContents.galleryDirs.size();
        LayoutInflater mInflater = LayoutInflater.from(this);

        for (int i = 0; i < nDirCnt + 1; i++) {
            View v = mInflater.inflate(R.layout.selgallery_item, null);

            int nDirId = -1;
            if (i == 0) {
                GalleryDir gd = null;

                TextView txtGalleryName = (TextView) v.findViewById(R.id.txtGalleryName);
                TextView txtTotalCount = (TextView) v.findViewById(R.id.txtTotalCount);
                txtGalleryName.setText("모든 사진");
                txtTotalCount.setText(GalleryContents.galleryFiles.size() + "장");

                // The "all photos" row borrows the main thumbnail of the first directory as its
                // cover.
                if (GalleryContents.galleryDirs.size() > 0) {
                    gd = GalleryContents.galleryDirs.elementAt(0);

                    // Any exception while looking up or loading the cover is swallowed, and the
                    // row just shows no picture. OutOfMemoryError is only printed.
                    try {
                        GalleryFile zf = GalleryContents.getGalleryFileByThumbId(gd.m_lMainThumbnailId);
                        String imageUrl = "file://" + zf.m_strFullPath;
                        imageLoader.displayImage(imageUrl, (ImageView) v.findViewById(R.id.imgGalleryPhoto), options, null);

                    } catch (Exception e) {

                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                    }
                }

            } else {
                GalleryDir gd = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId = gd.m_nId;
                TextView txtGalleryName = (TextView) v.findViewById(R.id.txtGalleryName);
                TextView txtTotalCount = (TextView) v.findViewById(R.id.txtTotalCount);
                txtGalleryName.setText(gd.m_strName);
                txtTotalCount.setText(gd.m_nFileCnt + "장");

                try {
                    GalleryFile zf = GalleryContents.getGalleryFileByThumbId(gd.m_lMainThumbnailId);
                    String imageUrl = "file://" + zf.m_strFullPath;
                    imageLoader.displayImage(imageUrl, (ImageView) v.findViewById(R.id.imgGalleryPhoto), options, null);

                } catch (Exception e) {

                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                }
            }

            v.setTag(nDirId);
            // Choosing a row selects the folder, closes the folder panel, rebuilds m_arrFileIndexs
            // for it, switches the source back to the phone gallery and redraws the grid from the
            // top with the current sort type.
            v.setOnClickListener(new OnClickListener() {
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

                        // An id that no longer matches any directory stops here, after the panels
                        // have already been switched, and the file list is left as it was.
                        if (m_curDir == null) return;

                        m_nSelCntInCurFolder = 0;

                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nTotalCnt = GalleryContents.galleryFiles.size();

                    // With a negative id every gallery index is listed; otherwise only files whose
                    // m_nDirId equals the chosen id.
                    for (int i = 0; i < nTotalCnt; i++) {
                        GalleryFile tmp = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (tmp.m_nDirId == m_nSelectedDirId) {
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

            v.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            // Tapping the cover image does the same as tapping the row, because the image consumes
            // its own clicks.
            v.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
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
                    int nTotalCnt = GalleryContents.galleryFiles.size();

                    for (int i = 0; i < nTotalCnt; i++) {
                        GalleryFile tmp = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (tmp.m_nDirId == m_nSelectedDirId) {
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

            // On the first build, row 0 is clicked, which lists all photos, and isFirst turns
            // false. On later builds the row whose tag equals m_nSelectedDirId is clicked again to
            // restore the current folder, and row 0 also takes the else branch whenever the stored
            // id is negative.
            if ((!isFirst && m_nSelectedDirId >= 0) || i != 0) {
                if (nDirId == m_nSelectedDirId) {
                    v.callOnClick();
                }
            } else {
                v.callOnClick();
                isFirst = false;
            }

            // The last row has no splitter below it.
            if (i == nDirCnt) {
                v.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            }

            layoutList.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    //하단 Preview 표시
    private void showPreviewImage() {
        // Builds the list of photos in slot order. Slot i gets the first selection whose ImageNo
        // is i, or null. For example, with three slots and selections in slots 2 and 0 the list is
        // {slot 0 photo, null, slot 2 photo}, and null entries leave a slot empty in the composed
        // image.
        int i;
        ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
        imageFiles.clear();
        ArrayList<SelThumb> SelThumb = new ArrayList<SelThumb>();
        SelThumb.clear();
        for (i = 0; i < IMG_COUNT; i++) {
            boolean isExist = false;
            for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                SelThumb tmp = PhotoImageContents.selectedThumbIds.get(j);
                if (tmp.ImageNo == i) {
                    isExist = true;
                    SelThumb.add(tmp);
                    break;
                }
            }
            if (!isExist)
                SelThumb.add(null);
        }

        for (i = 0; i < SelThumb.size(); i++) {
            if (SelThumb.get(i) == null) {
                imageFiles.add(null);
                continue;
            }
            SelThumb tmp = SelThumb.get(i);
            ImageFile imageFile = new ImageFile();
            imageFile.mIsLow = tmp.IsLow;
            // Local photos use their full path and get rotation and size from the file. Social
            // photos point at the local copy under PHOTO_FROM_SNS_DIR, and ThumbIds is used as the
            // index into SNSFiles.
            if (tmp.Type == 0) {
                GalleryFile tempFile = GalleryContents.getGalleryFileByThumbId(tmp.ThumbIds);
                imageFile.setLocalPath(tempFile.m_strFullPath);
                imageFile.m_nThumbId = tempFile.m_lThumbnailId;
                imageFile.m_bSNS = false;
                imageFile.setInitRotationAndImageSize();
            } else {
                if (PhotoImageContents.SNS.elementAt(tmp.Type).SNSFiles.size() <= tmp.ThumbIds.intValue())
                    continue;
                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(tmp.Type).SNSFiles.elementAt(tmp.ThumbIds.intValue());
                imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[tmp.Type] + snsImageFile.m_strName);
                imageFile.m_nThumbId = snsImageFile.m_lThumbnailId;
                imageFile.m_bSNS = true;
            }
            imageFiles.add(imageFile);
        }

        // 마스크존 이미지 가져오기 전역변수
        String strMaskZonePath_Name = "";

        // This call must come first, because it fills MaskServerXML.mBackImageName, which is read
        // on the next line as the mask background name.
        MaskServerXML.getMaskImageInfo(this, maskInfo.book_size, maskInfo.direction, maskInfo.color);

        strMaskZonePath_Name = MaskServerXML.mBackImageName;

        String mMaskPositions = MaskServerXML.getmMaskPositionStr(this, maskInfo.book_size, maskInfo.direction);


        // Composes the mask image from the template, the slot-ordered photos, the position string
        // and the background. When no usable bitmap comes back the view keeps its previous image.
        Bitmap bitmap = GlobalFunction.getMaskBitmap(0, this, mPageTemplate, imageFiles, mMaskPositions, strMaskZonePath_Name);
        if (bitmap != null && !bitmap.isRecycled()) {
            imgView.setImageBitmap(bitmap);
        }

        imgView.setAdjustViewBounds(true);

        int padding = Utils.convertDipToPixels(this, 35);
        imgView.setPadding(padding, 0, padding, 0);
    }

    @Override
    public void onClick(View v) {
        // Handles all clickable views that initView registered with this activity, plus the source
        // buttons reached recursively from the title.
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;

            case R.id.btnNext:
                // Next works only when the number of selections equals IMG_COUNT exactly;
                // otherwise a dialog tells how many photos are needed.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    String strMsg = IMG_COUNT + "장을 선택해 주십시오.";
                    new ConfirmDlg(this, strMsg).show();
                    return;
                }
                onNext();
                break;

            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle:
                // The title and the phone button toggle the source picker. isFolder is true while
                // the picker is open. A second tap closes it and returns to the current source,
                // rebuilding the phone folder list or calling the source's own button handler
                // again.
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

            case R.id.btnSNSKakao:
                isFolder = false;
                // A source with Image_count 0 opens its login screen, and onActivityResult lists
                // the photos after a RESULT_OK. Otherwise the stored files are listed at once, and
                // the sort menu is hidden because social lists are not sorted.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    startActivityForResult(new Intent(this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_KAKAO;

                    // 큰제목 설정
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();

                    // Social files are listed in their stored order. makeImageData(0) sorts only
                    // phone files, so the argument has no effect here.
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }

                    makeImageData(0);
                }
                break;

            case R.id.btnSNSGoogle:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    startActivityForResult(new Intent(this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;

                    // 큰제목 설정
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
                    startActivityForResult(new Intent(this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_FACEBOOK;

                    // 큰제목 설정
                    txtDetailTitle.setText("페이스북");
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

            case R.id.btnSNSInstagram:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    startActivityForResult(new Intent(this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_INSTAGRAM;

                    // 큰제목 설정
                    txtDetailTitle.setText("인스타그램");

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

            case R.id.btnAllSelect:
                if (m_nFromSNS != SNS_PHONE) {
                    // Works out how many files the current list has. Select-all then starts at
                    // index 0 through onSelect, asking about each problem photo unless the user
                    // chooses to skip.
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                } else if (m_nSelectedDirId < 0) {
                    nFileCntInDir = GalleryContents.galleryFiles.size();
                } else {
                    nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                }
                ALL_SKIP = false;
                onSelect(0);
                break;

            case R.id.btnAllRemoveSelected:
                // Clears m_bSelected on every selected file before the list is emptied, then frees
                // every slot on page 0 and clears every header's all-select flag, so no grid
                // overlay or header check is left over.
                for (SelThumb tmp : PhotoImageContents.selectedThumbIds) {
                    if (tmp.Type == 0) {
                        GalleryFile tempFile = GalleryContents.getGalleryFileByThumbId(tmp.ThumbIds);
                        tempFile.m_bSelected = false;
                    } else {
                        PhotoImageContents.SNS.elementAt(tmp.Type).SNSFiles.elementAt(tmp.ThumbIds.intValue()).m_bSelected = false;
                    }
                }

                for (int i = 0; i < IMG_COUNT; i++) {
                    select_Image_status.get(0).set(i, false);
                }

                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isAllSelect())
                        data.get(i).setAllSelect(false);
                }

                ALL_SKIP = false;
                ALL_Apply = false;
                Allow = false;

                PhotoImageContents.selectedThumbIds.clear();

                showGridView();

                showSelInfo();

                break;

            case R.id.txtSortType:
                // Choosing an entry stores its index and rebuilds the grid with that sort type.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                dlg.setTitle("정렬방식선택");
                dlg.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                });

                AlertDialog ad = dlg.create();

                ad.show();
                break;

            case R.id.btnUpDownPreview:
                // Switches between the preview and the bottom selection bar. The shown view is
                // refreshed at once because updates made while it was hidden were skipped.
                if (UpDownStatus == true) {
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

            default:
                break;
        }
    }

    //Bottom Select Info 표시
    private void showSelInfo() {
        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);

        // Returns early when the layout has no selection-count view.
        if (findViewById(R.id.txtSelInfo) == null) return;
        if (PhotoImageContents.selectedThumbIds == null) return;

        ((TextView) findViewById(R.id.txtSelInfo)).setText(
                Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size()
                        + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));


        // The adapter and its remove listener are created once; later calls only notify it.
        // Tapping a photo in the strip reads its SelThumb from the view tag, removes it, frees its
        // slot and clears the file's m_bSelected flag.
        if (mSelectedPhotoAdapter == null) {
            OnClickListener selectListener = new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelThumb selThumb = (SelThumb) view.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
                    select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);

                    if (selThumb.Type == 0) {
                        GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        galleryFile.m_bSelected = false;
                        int nPos = galleryFile.m_nGridPosition;
                        // The header flag is refreshed only when the photo's recorded grid
                        // position is still valid for the current phone list and still holds this
                        // same file, because positions from another folder or sort are stale.
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == galleryFile)
                            checkAllSelected(data.get(nPos).headerIndex);
                    } else {
                        PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue()).m_bSelected = false;
                    }

                    showGridView();
                    showSelInfo();
                }
            };

            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, selectListener, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }

        mSelectedPhotoAdapter.notifyDataSetChanged();

        // After 300 ms the strip scrolls by 80 dp for each selection so the newest one is in view.
        // For example, four selections scroll by 320 dp converted to pixels.
        Handler delayHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                listview.scrollTo(Utils.convertDipToPixels(MaskSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());

                return true;
            }
        });
        delayHandler.sendEmptyMessageDelayed(0, 300);

    }

    //전체파일선택
    private void selAllFiles() {
        // Selects, without any dialog, up to IMG_COUNT photos that pass every check, starting from
        // index 0. Photos that fail or are already selected are skipped. onSelect calls it when
        // ALL_SKIP is on.
        if (m_nFromSNS == SNS_PHONE) {
            if (m_nSelectedDirId < 0) {
                nFileCntInDir = GalleryContents.galleryFiles.size();
            } else {
                nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
            }
        } else {
            nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        }

        for (int i = 0; i < nFileCntInDir; i++) {
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                break;

            SelThumb selThumb = new SelThumb();
            GalleryFile zf = null;
            String ext = "";
            long lSize = 31457280L;
            if (m_nFromSNS == 0) {
                zf = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (zf.m_nWidth == 0 || zf.m_nHeight == 0) {
                    zf.setImageSizeFromFile();
                    zf.m_strPhotoDate = GlobalFunction.getPhotoDate(zf.m_strFullPath);
                }
                int width = zf.m_nWidth;
                int height = zf.m_nHeight;
                selThumb.Type = 0;
                selThumb.ThumbIds = zf.m_lThumbnailId;
                ext = zf.m_strFileExtension;
                lSize = zf.m_lSize;

                int _pageNo = 0;
                int _imageNo = 0;
                // The outer loop runs once for page 0, and the inner loop breaks at the first free
                // slot. When no slot is free the indices stay 0 and 0, but the size check at the
                // top of the loop stops before that happens.
                for (int j = 0; j < 1; j++) {
                    for (int k = 0; k < IMG_COUNT; k++) {
                        if (!select_Image_status.get(j).get(k)) {
                            _pageNo = 0;
                            _imageNo = k;
                            break;
                        }
                    }
                }

                final int pageNo = _pageNo;
                final int imageNo = _imageNo;

                int recommandWidth = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                int recommandHeight = MinWidHet.get(pageNo).get(imageNo).MinHeight;

                // Width and height are swapped when the photo's orientation differs from the
                // slot's. For example, a 4000x3000 photo checked against a 1000x1500 minimum is
                // tested as 3000x4000.
                if ((width > height && recommandWidth < recommandHeight) || (width < height && recommandWidth > recommandHeight)) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                // A photo is added only when it meets the minimum size, has an accepted extension,
                // has no side over 13000 pixels and is at most 31457280 bytes; otherwise it is
                // passed over silently.
                if (width >= recommandWidth && height >= recommandHeight && (zf.m_strFileExtension.toLowerCase().equals("jpg") || zf.m_strFileExtension.toLowerCase().equals("jpeg") || zf.m_strFileExtension.toLowerCase().equals("png") || zf.m_strFileExtension.toLowerCase().equals("heic") || zf.m_strFileExtension.toLowerCase().equals("heif")) && width <= 13000 && height <= 13000 && lSize <= 31457280L) {
                    if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                        selThumb.PageNo = 0;
                        selThumb.ImageNo = imageNo;

                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(0).set(imageNo, true);
                        zf.m_bSelected = true;
                    }
                }
            } else {
                // Social files are read with the loop index directly. That matches
                // m_arrFileIndexs, which holds 0 to size minus 1 for social sources.
                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                int width = snsImageFile.m_nWidth;
                int height = snsImageFile.m_nHeight;
                selThumb.Type = m_nFromSNS;
                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                ext = snsImageFile.m_strFileExtension;

                int _pageNo = 0;
                int _imageNo = 0;
                for (int j = 0; j < 1; j++) {
                    for (int k = 0; k < IMG_COUNT; k++) {
                        if (!select_Image_status.get(j).get(k)) {
                            _pageNo = 0;
                            _imageNo = k;
                            break;
                        }
                    }
                }

                final int pageNo = _pageNo;
                final int imageNo = _imageNo;

                int recommandWidth = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                int recommandHeight = MinWidHet.get(pageNo).get(imageNo).MinHeight;

                if ((width > height && recommandWidth < recommandHeight) || (width < height && recommandWidth > recommandHeight)) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                if (width >= recommandWidth && height >= recommandHeight && (ext.toLowerCase().equals("jpg") || snsImageFile.m_strFileExtension.toLowerCase().equals("jpeg") || ext.toLowerCase().equals("png") || ext.toLowerCase().equals("heic") || ext.toLowerCase().equals("heif")) && width <= 13000 && height <= 13000 && lSize <= 31457280L) {
                    if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                        selThumb.PageNo = 0;
                        selThumb.ImageNo = imageNo;

                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        snsImageFile.m_bSelected = true;
                    }
                }
            }

            // After each file, the header of its grid item is rechecked; getPositionOfEntity turns
            // the list index into that item's adapter position.
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
        }
        showGridView();
        showSelInfo();
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent nIntentData) {
        // Only RESULT_OK results are handled; a cancelled login or viewer leaves the screen as it
        // was.
        if (nResultCode == Activity.RESULT_OK) {
            if (nRequestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                // The zoom viewer may already have completed the single selection, in which case
                // the editor opens at once.
                if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                    onNext();
                    return;
                }
                // The slot flags are replaced by the list the viewer returned so they match the
                // selections it made.
                select_Image_status = (ArrayList<ArrayList<Boolean>>) nIntentData.getSerializableExtra("SelectStatus");

                showGridView();
                if (!UpDownStatus) {
                    showSelInfo();
                }

            } else if (nRequestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                // After a successful login the same listing steps run as when the source button is
                // tapped and it already has photos.
                m_nFromSNS = SNS_KAKAO;

                // 큰제목 설정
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

            } else if (nRequestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;

                // 큰제목 설정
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

            } else if (nRequestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;

                // 큰제목 설정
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

            } else if (nRequestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;

                // 큰제목 설정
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

    //작업버튼누름
    void onNext() {
        // First pass: collects, for social selections only, the original URL and local path of
        // every photo whose local copy is not yet on disk.
        ArrayList<String> url_list = new ArrayList<String>();
        ArrayList<String> file_list = new ArrayList<String>();

        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
            if (selThumb.Type != 0) {
                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                File f = new File(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
                if (!FileManager.isFileExist(f)) {
                    url_list.add(snsImageFile.m_strOriginalUrl);
                    file_list.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
                }
            }
        }

        int i, j;
        ArrayList<SelThumb> SelThumb = new ArrayList<SelThumb>();
        SelThumb.clear();
        // Orders the selections by ImageNo. Positions run from 0 to the number of selections minus
        // one, each taking the first selection with that ImageNo. For example, three selections in
        // slots 2, 0, 1 come out as {slot 0, slot 1, slot 2}.
        for (i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            boolean isExist = false;
            for (j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                SelThumb tmp = PhotoImageContents.selectedThumbIds.get(j);
                if (tmp.ImageNo == i) {
                    isExist = true;
                    SelThumb.add(tmp);
                    break;
                }
            }
            if (!isExist)
                SelThumb.add(null);
        }

        // Builds one ImageFile per position, or null, and appends it to maskInfo.m_vtPhotoFiles,
        // which the editor receives through the "maskinfo" extra.
        for (i = 0; i < SelThumb.size(); i++) {
            if (SelThumb.get(i) == null) {
                maskInfo.m_vtPhotoFiles.add(null);
            } else {
                ImageFile imageFile = new ImageFile();

                SelThumb selThumb = SelThumb.get(i);
                if (selThumb.Type == 0) {
                    GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                    imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
                    imageFile.m_strFilePath = galleryFile.m_strFullPath;
                    // Rotation comes from EXIF of the local file; for SNS photos that is the
                    // saved copy, read again after its download.
                    imageFile.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);

                    // Missing dimensions are read from the file so the editor gets real sizes.
                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)    //갤러리 목록 보기에서 null로 보내온 경우는 아래를 실행
                    {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }
                    imageFile.mWidth = galleryFile.m_nWidth;
                    imageFile.mHeight = galleryFile.m_nHeight;
                } else {
                    SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());

                    imageFile.m_nThumbId = snsImageFile.m_lThumbnailId;
                    imageFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;
                    imageFile.m_nRotation = Utils.GetExifOrientation(imageFile.m_strFilePath);
                    imageFile.mWidth = snsImageFile.m_nWidth;
                    imageFile.mHeight = snsImageFile.m_nHeight;
                }
                maskInfo.m_vtPhotoFiles.add(imageFile);
            }
        }

        // With files to fetch, DownloadImage opens the editor after downloading; otherwise the
        // editor opens now. Either way MaskEditActivity.mPageTemplate is rebuilt from maskInfo
        // first and this activity finishes.
        if (url_list.size() > 0) {
            DownloadImage da = new DownloadImage();
            da.url_List = url_list;
            da.filePath = file_list;
            da.execute();
        } else {
            MaskEditActivity.mPageTemplate = maskInfo.initFrame(this);
            Intent intent = new Intent(MaskSelectImageActivity.this, MaskEditActivity.class);
            intent.putExtra("maskinfo", maskInfo);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Downloads each URL to the matching path, one after another, off the UI thread. The editor
     * opens after all attempts; a failed download keeps the screen open.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        /**
         * url_List and filePath are parallel and filled by onNext. success counts the files
         * actually written.
         */
        public ArrayList<String> url_List = new ArrayList<String>();
        public ArrayList<String> filePath = new ArrayList<String>();
        public int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The count and the loading animation are reset before any download starts.
            success = 0;
            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Downloads run one after another on the background thread, bounded by the size of
            // filePath.
            for (int i = 0; i < filePath.size(); i++) {
                DownloadFromUrl(url_List.get(i), filePath.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);

            mloadingImageHandler.removeMessages(0);
            // If any download failed, a toast is shown and m_vtPhotoFiles is cleared, so the next
            // onNext rebuilds it from scratch instead of appending a second copy.
            if (success != filePath.size()) {
                Toast.makeText(MaskSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                maskInfo.m_vtPhotoFiles.clear();
                return;
            }

            // Rotation is read again for each downloaded file, because onNext read EXIF from the
            // path before the file existed.
            for (ImageFile imageFile : maskInfo.m_vtPhotoFiles) {
                if (imageFile != null && filePath.contains(imageFile.m_strFilePath))
                    imageFile.m_nRotation = Utils.GetExifOrientation(imageFile.m_strFilePath);
            }
            MaskEditActivity.mPageTemplate = maskInfo.initFrame(MaskSelectImageActivity.this);
            Intent i = new Intent(MaskSelectImageActivity.this, MaskEditActivity.class);
            i.putExtra("maskinfo", maskInfo);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }

        /**
         * Reads the whole response one byte at a time into a ByteArrayBuffer that starts at 50
         * bytes and grows, then writes it to the file in one call. An IOException is printed and
         * success is not incremented, which onPostExecute later detects.
         */
        public void DownloadFromUrl(String imageURL, String fileName) {
            try {
                URL url = new URL(imageURL);
                File file = new File(fileName);
                URLConnection ucon = url.openConnection();

                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                try {
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                } finally {
                    fos.close();
                }
                success += 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the small image of a social photo to filePath when no file is there yet. While it runs
     * it shows the applying animation and blocks grid taps; afterwards it redraws the preview in
     * multi-slot mode.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String url, String file) {
            imageUrl = url;
            filePath = file;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            // The applying overlay and its frame animation start before the download.
            if (findViewById(R.id.applyLayout) != null) findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            mApplyingImageHandler.sendEmptyMessage(0);

            // Grid photo taps are ignored until onPostExecute sets this back to true.
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            File f = new File(filePath);
            // An existing file is reused, so selecting the same social photo again does not
            // download it again.
            if (!f.exists())
                Utils.downloadImage_with_Get(imageUrl, filePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (findViewById(R.id.applyLayout) != null) findViewById(R.id.applyLayout).setVisibility(View.GONE);
            mApplyingImageHandler.removeMessages(0);

            if (IMG_COUNT > 1)
                showPreviewImage();

            OnTouch = true;
        }
    }

    /**
     * Fetches the Instagram media list page by page, appends images to the parallel lists up to
     * limitCnt, and on success rebuilds the Instagram SNSFiles, m_arrFileIndexs and the grid.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public LoadingDialog m_dlgWait = null;

        public boolean instagramStatus = true;

        protected void onPreExecute() {
            // Set before the request and cleared at the end of the success path of onPostExecute,
            // which blocks overlapping runs.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(MaskSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {

            }
        }

        protected Long doInBackground(URL... urls) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // The profile request gives media_count, used as total in the loop condition. An
                // empty response leaves total at 0.
                InstagramRequest request = new InstagramRequest(m_InstagramSession);

                params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                String response = request.createRequest("GET", "/me", params);

                int total = 0;
                if (!response.equals("")) {
                    JSONTokener tokener = new JSONTokener(response);
                    JSONObject jsonObj = (JSONObject) tokener.nextValue();

                    if (jsonObj.has("id")) {
                        jsonObj.getString("id");
                    }

                    if (jsonObj.has("media_count")) {
                        total = jsonObj.getInt("media_count");
                    }
                }

                params.clear();
                // Each page asks for up to 100 items with the fields the parser reads below,
                // including carousel children.
                params.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

                InstagramRequest reqeust2 = new InstagramRequest(m_InstagramSession);
                String response2 = reqeust2.createRequest("GET", "/me/media", params);

                boolean nextPage = false;
                // Line breaks are stripped before parsing. They are stripped again for each page
                // fetched inside the loop.
                response2 = response2.replace("\n", "");
                response2 = response2.replace("\r", "");

                do {
                    if (!response2.equals("")) {
                        response2 = response2.replace("\n", "");
                        response2 = response2.replace("\r", "");

                        JSONArray jsonarr = null;
                        JSONObject jsonObj1 = null;
                        // A response that does not parse as a JSON object sets instagramStatus to
                        // false. jsonObj1 stays null, paging becomes null and the loop stops after
                        // this pass.
                        try {
                            JSONTokener tok = new JSONTokener(response2);
                            jsonObj1 = (JSONObject) tok.nextValue();
                        } catch (Exception e) {
                            instagramStatus = false;
                        }

                        JSONObject paging;
                        if (jsonObj1 != null) {
                            paging = jsonObj1.getJSONObject("paging");
                        } else {
                            paging = null;
                        }

                        // The next page is fetched before this page is processed. response2 then
                        // holds it for the next pass, while jsonObj1 still holds the current page.
                        if (paging != null && paging.has("next")) {
                            nextPage = true;
                            String nextUrl = paging.getString("next");
                            response2 = Utils.getHttp(MaskSelectImageActivity.this, nextUrl);
                        } else {
                            nextPage = false;
                        }

                        int size = 0;

                        if (jsonObj1 != null) {
                            jsonarr = jsonObj1.getJSONArray("data");
                            size = jsonarr.length();
                        }

                        // Items are read only while the photo count is below limitCnt, and the
                        // check is repeated for each item so a page can stop partway.
                        if (photoList.size() < limitCnt && jsonarr != null) {
                            for (int i = 0; i < size; i++) {
                                if (photoList.size() >= limitCnt)
                                    break;

                                String currentId = jsonarr.getJSONObject(i).getString("id");

                                // An id already in idList is skipped. This is how a repeat run
                                // after raising limitCnt skips photos loaded earlier and appends
                                // only new ones.
                                if (idList.contains(currentId)) {
                                    continue;
                                } else {
                                    JSONObject jsonobject = jsonarr.getJSONObject(i);
                                    // IMAGE items add one photo. CAROUSEL_ALBUM items add each
                                    // IMAGE child. Any other media type is skipped.
                                    if (jsonobject.getString("media_type").equals("IMAGE")) {
                                        String uri = jsonobject.getString("media_url");

                                        if (photoList.contains(uri)) {
                                            continue;
                                        } else {
                                            photoList.add(uri);

                                            // Only each image's header is read, to record its
                                            // width and height. This runs off the UI thread.
                                            int[] bounds = readImageSize(uri);

                                            int width = bounds[0];
                                            widthList.add(width);

                                            int height = bounds[1];
                                            heightList.add(height);

                                            String uri_thumb = uri;
                                            photothumb_List.add(uri_thumb);

                                            // 날짜추출
                                            String photoDate = jsonobject.getString("timestamp");
                                            // The timestamp is parsed with pattern
                                            // "yyyy-MM-dd'T'HH:mm:ssZ" and reformatted as
                                            // "yyyy.MM.dd", the dotted form also used elsewhere
                                            // for dates.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                            Date d = sdf.parse(photoDate);
                                            SimpleDateFormat output = new SimpleDateFormat("yyyy.MM.dd");
                                            photoDate = output.format(d);

                                            photoDateList.add(photoDate);

                                            String id = jsonobject.getString("id");
                                            idList.add(id);

                                            continue;
                                        }
                                    } else if (jsonobject.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                        // 날짜추출
                                        String photoDate = jsonobject.getString("timestamp");
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                        Date d = sdf.parse(photoDate);
                                        SimpleDateFormat output = new SimpleDateFormat("yyyy.MM.dd");
                                        photoDate = output.format(d);

                                        // Child photos get the id "parentId_index". For example,
                                        // child 2 of album "P" becomes "P_2". All children share
                                        // the album's date, and a URL already in photoList is
                                        // skipped.
                                        String urlId = jsonobject.getString("id");
                                        if (jsonobject.has("children")) {
                                            JSONObject jsonobject2 = jsonobject.getJSONObject("children");
                                            JSONArray jsonarr2 = jsonobject2.getJSONArray("data");

                                            for (int j = 0; j < jsonarr2.length(); j++) {
                                                if (photoList.size() >= limitCnt)
                                                    break;

                                                JSONObject jsonobject3 = jsonarr2.getJSONObject(j);

                                                jsonobject3.getString("id");
                                                if (jsonobject3.getString("media_type").equals("IMAGE")) {
                                                    String uri3 = jsonobject3.getString("media_url");

                                                    if (photoList.contains(uri3)) {
                                                        continue;
                                                    } else {
                                                        photoList.add(uri3);

                                                        int[] bounds = readImageSize(uri3);

                                                        int width = bounds[0];
                                                        widthList.add(width);

                                                        int height = bounds[1];
                                                        heightList.add(height);

                                                        String uri_thumb = uri3;
                                                        photothumb_List.add(uri_thumb);

                                                        photoDateList.add(photoDate);

                                                        idList.add(urlId + "_" + j);
                                                    }
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                }
                            }
                        }
                    } else {
                        nextPage = false;
                    }

                } while ((photoList.size() < limitCnt) && ((photoList.size() < total) && nextPage));

            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }

            return 0l;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {
            try {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();

                // A failed request or parse shows a toast and closes this activity.
                if (instagramStatus == false) {
                    Toast.makeText(MaskSelectImageActivity.this,
                            "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다",
                            Toast.LENGTH_SHORT).show();

                    finish();
                    return;
                }

                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                    // The Instagram file list is rebuilt from the parallel lists. m_lThumbnailId
                    // is set to the list index, which lets other code use ThumbIds.intValue() as
                    // the SNSFiles index.
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

                    for (int i = 0; i < photoList.size(); i++) {
                        String strURL = photoList.get(i);
                        Log.d("Instagram", "URL:" + strURL);

                        SNSImageFile snsImageFile = new SNSImageFile();
                        snsImageFile.m_lThumbnailId = i;
                        snsImageFile.m_sId = idList.get(i);
                        snsImageFile.m_strOriginalUrl = photoList.get(i);    //photolist is normal photo list
                        snsImageFile.m_strMediumUrl = photothumb_List.get(i);
                        snsImageFile.m_strSmallUrl = photothumb_List.get(i);

                        // The local name is the URL without its query string, minus its first
                        // seven characters, with each '/' turned into '_'. The extension is the
                        // text after the last '.', so a path ending in "x.jpg" gives "jpg".
                        String tokens[] = snsImageFile.m_strOriginalUrl.split("\\?");
                        snsImageFile.m_strName = tokens[0].substring(7).replace("/", "_");

                        tokens = snsImageFile.m_strOriginalUrl.split("\\?");
                        snsImageFile.m_strFileExtension = tokens[0].substring(tokens[0].lastIndexOf(".") + 1);
                        snsImageFile.m_nWidth = widthList.get(i);
                        snsImageFile.m_nHeight = heightList.get(i);

                        snsImageFile.m_strTakenDate = photoDateList.get(i);

                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(snsImageFile);

                    }

                    m_arrFileIndexs.clear();
                    // The displayed indexes come from the current source's list, and makeImageData
                    // then redraws the grid.
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);
                    loadingFlag = false;

                }
            } catch (Exception ex) {

            }

        }

        protected void onCancelled() {

        }

    }

    // 전체 대상 Select
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);

            photoCheckDlg = new PhotoCheckDlg(MaskSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            // A null galleryFile means no question is pending. selectAllPhotoOfDay sets it only
            // when it stops at a low-resolution photo.
            photoCheckDlg.galleryFile = null;

            photoCheckDlg.setOnDismissListener(
                    new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PhotoCheckDlg _dlg = (PhotoCheckDlg) dialog;

                            // When the user accepts, the pending photo goes into the first free
                            // slot with IsLow true. Choosing ALL_Select sets ALL_SKIP so the rest
                            // of the header is taken without more dialogs.
                            if (_dlg.mIsDirty) {
                                int pageNo = 0;
                                int imageNo = 0;

                                boolean isSet = false;
                                for (int a = 0; a < select_Image_status.size(); a++) {
                                    for (int b = 0; b < select_Image_status.get(a).size(); b++) {
                                        if (!select_Image_status.get(a).get(b)) {
                                            pageNo = a;
                                            imageNo = b;
                                            isSet = true;
                                            break;
                                        }
                                    }
                                    if (isSet) break;
                                }

                                _dlg.galleryFile.m_bSelected = true;

                                SelThumb selThumb = new SelThumb();
                                selThumb.Type = m_nFromSNS;
                                selThumb.ThumbIds = _dlg.galleryFile.m_lThumbnailId;
                                selThumb.IsLow = true;
                                selThumb.PageNo = pageNo;
                                selThumb.ImageNo = imageNo;

                                PhotoImageContents.selectedThumbIds.add(selThumb);
                                select_Image_status.get(pageNo).set(imageNo, true);

                                if (_dlg.ALL_Select) {
                                    ALL_SKIP = true;
                                } else {
                                    ALL_SKIP = false;
                                }
                            }

                            // Whatever the answer, the asked photo counts as examined, and a new
                            // task continues with the header's remaining photos.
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
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);

            // The dialog is shown only when the loop stopped to ask about a photo.
            if (photoCheckDlg.galleryFile != null) {
                photoCheckDlg.show();
            }

            // When the header is done or every slot is full, the header's flag is rechecked
            // through its first photo's headerIndex, and the grid and bottom bar are refreshed.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                showSelInfo();
            }
        }
    }

    /**
     * Walks the photos of mSelectedHeaderEntity that are still unexamined, from the front. It
     * selects the ones that pass, skips the ones that fail, and returns early when the slots are
     * full or a low-resolution photo needs a question.
     */
    private void selectAllPhotoOfDay(final PhotoCheckDlg dlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) return;

        while (m_nDayPhotoCount > 0) {
            // The next photo is at dataList position size minus the remaining count. For example,
            // with five photos and a count of 5 it is position 0; with a count of 2 it is position
            // 3.
            int nIdxAll = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);

            int nIdx = mAdapter.getData().get(nIdxAll).getData();

            final SelThumb selectedId = new SelThumb();
            selectedId.Type = m_nFromSNS;

            GalleryFile galleryFile = null;
            SNSImageFile snsImageFile = null;
            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(nIdx);
                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
            } else {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdx);
                selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            final int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);

            if (nIndex < 0) {
                // 아이템 추가
                int nWidth = 0;
                int nHeight = 0;
                String strExt = "";
                String strPath = "";
                long lSize = 31457280L;
                if (selectedId.Type == 0) {
                    nWidth = galleryFile.m_nWidth;
                    nHeight = galleryFile.m_nHeight;
                    if (nWidth == 0 || nHeight == 0)    //갤러리 목록 보기에서 null로 보내온 경우는 아래를 실행
                    {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }
                    nWidth = galleryFile.m_nWidth;
                    nHeight = galleryFile.m_nHeight;
                    strExt = galleryFile.m_strFileExtension;
                    strPath = galleryFile.m_strFullPath;
                    lSize = galleryFile.m_lSize;
                } else {
                    nWidth = snsImageFile.m_nWidth;
                    nHeight = snsImageFile.m_nHeight;
                    strExt = snsImageFile.m_strFileExtension;

                    String path = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + snsImageFile.m_strName;
                    strPath = snsImageFile.m_strOriginalUrl;
                    new DownloadThumbnail(snsImageFile.m_strSmallUrl, path + "_.jpg").execute();
                }

                if (nWidth < 0 || nHeight < 0)
                    strExt = "UNKNOWN";

                int _pageNo = 0;
                int _imageNo = 0;
                boolean isSet = false;

                for (int a = 0; a < select_Image_status.size(); a++) {
                    for (int b = 0; b < select_Image_status.get(a).size(); b++) {
                        if (!select_Image_status.get(a).get(b)) {
                            _pageNo = a;
                            _imageNo = b;
                            isSet = true;
                            break;
                        }
                    }
                    if (isSet) break;
                }
                final int pageNo = _pageNo;
                final int imageNo = _imageNo;
                final int recommandWidth = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                final int recommandHeight = MinWidHet.get(pageNo).get(imageNo).MinHeight;

                // With ALL_SKIP on, photos with an accepted extension, no side over 13000 and no
                // more than 31457280 bytes are taken, and low ones are marked IsLow. Every other
                // photo is skipped. The count drops for each one.
                if (ALL_SKIP) {
                    if (strExt.toLowerCase().equals("jpg") ||
                            strExt.toLowerCase().equals("jpeg") ||
                            strExt.toLowerCase().equals("png") ||
                            strExt.toLowerCase().equals("heic") ||
                            strExt.toLowerCase().equals("heif")) {

                        if (nWidth > 13000 || nHeight > 13000) {
                            m_nDayPhotoCount--;
                            continue;
                        }

                        if (lSize > 31457280L) {
                            m_nDayPhotoCount--;
                            continue;
                        }

                        if (selectedId.Type == 0) {
                            galleryFile.m_bSelected = true;
                        } else {
                            snsImageFile.m_bSelected = true;
                        }

                        if (nWidth < recommandWidth || nHeight < recommandHeight)
                            selectedId.IsLow = true;

                        selectedId.PageNo = pageNo;
                        selectedId.ImageNo = imageNo;

                        PhotoImageContents.selectedThumbIds.add(selectedId);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        m_nDayPhotoCount--;

                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            return;

                        continue;

                    } else {
                        m_nDayPhotoCount--;
                        continue;
                    }
                }


                // Without ALL_SKIP, photos that are too large or unsupported are skipped silently.
                // A low-resolution photo fills the dialog and returns without decrementing, so the
                // dismissal callback counts it instead.
                if (strExt.toLowerCase().equals("jpg") ||
                        strExt.toLowerCase().equals("jpeg") ||
                        strExt.toLowerCase().equals("png") ||
                        strExt.toLowerCase().equals("heic") ||
                        strExt.toLowerCase().equals("heif")) {

                    if (nWidth > 13000 || nHeight > 13000) {
                        m_nDayPhotoCount--;
                        continue;
                    }

                    if (lSize > 31457280L) {
                        m_nDayPhotoCount--;
                        continue;
                    }

                    if (nWidth < recommandWidth || nHeight < recommandHeight) {
                        dlg.galleryFile = galleryFile;

                        dlg.recommand_width = recommandWidth;
                        dlg.recommand_height = recommandHeight;
                        dlg.photo_width = nWidth;
                        dlg.photo_height = nHeight;
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("LOW");

                        return;
                    } else {
                        if (selectedId.Type == 0) {
                            galleryFile.m_bSelected = true;
                        } else {
                            snsImageFile.m_bSelected = true;
                        }

                        if (nWidth < recommandWidth || nHeight < recommandHeight)
                            selectedId.IsLow = true;

                        selectedId.PageNo = pageNo;
                        selectedId.ImageNo = imageNo;

                        PhotoImageContents.selectedThumbIds.add(selectedId);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        m_nDayPhotoCount--;

                        // Selection stops as soon as every slot is filled, and the rest of the
                        // header is left unexamined.
                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            return;
                    }

                } else {
                    m_nDayPhotoCount--;
                    continue;
                }
            } else {
                // 이미 선택된 아이템은 건너뜀
                m_nDayPhotoCount--;
                continue;
            }
        }
    }

    /**
     * The header's all-select flag becomes true only when every photo in its dataList is selected.
     * A header with an empty dataList gets true, because the loop ends with i equal to 0.
     */
    private void checkAllSelected(int position) {
        PinnedHeaderEntity<Integer> entity = data.get(position);

        int i;
        for ( i=0; i< entity.dataList.size(); i++) {
            int nIdx = data.get(entity.dataList.get(i)).getData();
            SelThumb selectedId = new SelThumb();
            selectedId.Type = m_nFromSNS;

            if (m_nFromSNS == 0) {
                GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nIdx);
                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
            } else {
                SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdx);
                selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
            }

            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) < 0)
                break;
        }

        if (i == entity.dataList.size())
            entity.setAllSelect(true);
        else
            entity.setAllSelect(false);
    }

    /**
     * position is the header's adapter position. A fully selected header is cleared; any other
     * header starts a bulk selection of its photos through SelectAllPhotoOfDayTask, unless the
     * slots are already full.
     */
    private void clickHeader(int position) {
        int i = position;
        PinnedHeaderEntity<Integer> header = mAdapter.getData().get(i);
        if (header.dataList.size() == 0) return;

        if (header.isAllSelect()) {
            header.setAllSelect(false);
            GalleryFile galleryFile = null;
            SNSImageFile snsImageFile = null;
            // The header's photos are read from positions i+1 to i+size. This relies on
            // makeImageData placing each header's photos directly after it.
            for ( int j=1; j<=header.dataList.size(); j++) {

                int nIdx = mAdapter.getData().get(i + j).getData();
                SelThumb selectedId = new SelThumb();
                selectedId.Type = m_nFromSNS;

                if (m_nFromSNS == 0) {
                    galleryFile = GalleryContents.galleryFiles.elementAt(nIdx);
                    selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                } else {
                    snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdx);
                    selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
                }

                final int nIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);

                if (nIndex >= 0) {
                    final SelThumb selectedId1 = PhotoImageContents.selectedThumbIds.get(nIndex);

                    if (selectedId1.Type == 0) {
                        galleryFile.m_bSelected = false;
                    } else {
                        snsImageFile.m_bSelected = false;
                    }

                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedId1);
                    select_Image_status.get(selectedId1.PageNo).set(selectedId1.ImageNo, false);

                    showGridView();
                    if (UpDownStatus) {
                        showPreviewImage();
                    } else {
                        showSelInfo();
                    }
                }
            }
            showGridView();
        }
        else {
            // Bulk selection is refused with an alert when every slot is already filled.
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }

            if (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && header.dataList.size() != 0) {
                mSelectedHeaderEntity = header;
                m_nDayPhotoCount = header.dataList.size();
                ALL_SKIP = false;
                new SelectAllPhotoOfDayTask().execute();
            }
        }
    }

    /**
     * Returns the adapter position of the photo item showing m_arrFileIndexs.get(nIdx), or 0 when
     * there is none.
     */
    private int getPositionOfEntity(int nIdx) {
        int n = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2 && m_arrFileIndexs.get(nIdx).equals(data.get(i).getData())) {
                n = i;
                break;
            }
        }
        return n;
    }

    /**
     * Number of files in the current folder or source. onSelect and selAllFiles use it as the
     * upper bound of their scan.
     */
    public int nFileCntInDir;

    /**
     * Examines file no of the current list. A passing photo is selected and onSelect calls itself
     * for no plus 1; a failing one shows PhotoLowDimensionDlg, whose dismissal continues the scan.
     * The scan ends at nFileCntInDir or when every slot is full.
     */
    private void onSelect(int no) {
        this.no = no;
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            // With ALL_SKIP on, the rest is handed to selAllFiles, which scans from index 0 again
            // without dialogs, and the flag is reset.
            if (ALL_SKIP) {
                selAllFiles();

                showGridView();
                if (UpDownStatus) {
                    showPreviewImage();
                } else {
                    showSelInfo();
                }
                ALL_SKIP = false;
                return;
            }

            SelThumb selThumb = new SelThumb();

            GalleryFile zf = null;
            SNSImageFile snsImageFile = null;

            int width;
            int height;
            String strPath = "";
            String ext;
            long lSize = 31457280L;

            if (m_nFromSNS == 0) {
                zf = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));

                selThumb.ThumbIds = zf.m_lThumbnailId;
                selThumb.Type = 0;

                if (zf.m_nWidth == 0 || zf.m_nHeight == 0)    //갤러리 목록 보기에서 null로 보내온 경우는 아래를 실행
                {
                    zf.setImageSizeFromFile();
                    zf.m_strPhotoDate = GlobalFunction.getPhotoDate(zf.m_strFullPath);
                }
                width = zf.m_nWidth;
                height = zf.m_nHeight;
                ext = zf.m_strFileExtension;
                strPath = zf.m_strFullPath;
                lSize = zf.m_lSize;

            } else {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);

                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                selThumb.Type = m_nFromSNS;

                width = snsImageFile.m_nWidth;
                height = snsImageFile.m_nHeight;
                ext = snsImageFile.m_strFileExtension;
                strPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;
                // Social photos keep the default byte size, so the SIZE check never fails for
                // them.
                lSize = 31457280L;
            }

            int _pageNo = 0;
            int _imageNo = 0;
            boolean isSet = false;

            for (int a = 0; a < select_Image_status.size(); a++) {
                for (int b = 0; b < select_Image_status.get(a).size(); b++) {
                    if (!select_Image_status.get(a).get(b)) {
                        _pageNo = a;
                        _imageNo = b;
                        isSet = true;
                        break;
                    }
                }
                if (isSet) break;
            }
            final int pageNo = _pageNo;
            final int imageNo = _imageNo;
            final int recommandWidth = MinWidHet.get(pageNo).get(imageNo).MinWidth;
            final int recommandHeight = MinWidHet.get(pageNo).get(imageNo).MinHeight;

            PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);
            if (selThumb.Type == 0) {
                dlg.mFromSNS = false;
            } else {
                dlg.mFromSNS = true;
            }

            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                // Width and height are swapped when the photo's orientation differs from the
                // slot's, so a 4000x3000 photo is tested against a portrait slot as 3000x4000.
                if ((width > height && recommandWidth < recommandHeight) || (width < height && recommandWidth > recommandHeight)) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                if (ext.toLowerCase().equals("jpg") ||
                        ext.toLowerCase().equals("jpeg") ||
                        ext.toLowerCase().equals("png") ||
                        ext.toLowerCase().equals("heic") ||
                        ext.toLowerCase().equals("heif")) {

                    // Here LOW is checked before HIGH and SIZE, and after the orientation swap.
                    // This differs from the tap handler, which checks HIGH first.
                    if (width < recommandWidth || height < recommandHeight) {
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("LOW");

                    } else if (width > 13000 || height > 13000) {
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("HIGH");

                    } else if (lSize > 31457280L) {
                        dlg.mSelThumsArray.add(strPath);
                        dlg.mSelReasons.add("SIZE");

                    } else {
                        if (selThumb.Type == 0) {
                            zf.m_bSelected = true;
                        } else {
                            snsImageFile.m_bSelected = true;
                        }

                        selThumb.PageNo = pageNo;
                        selThumb.ImageNo = imageNo;
                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

                        // After a successful add, the scan moves to the next index, or ends and
                        // refreshes the view when the list is finished or the slots are full.
                        if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                            ALL_SKIP = false;
                            showGridView();
                            if (UpDownStatus) {
                                showPreviewImage();
                            } else {
                                showSelInfo();
                            }
                            return;
                        }
                        onSelect(this.no);
                    }
                } else {
                    dlg.mSelThumsArray.add(strPath);
                    dlg.mSelReasons.add("PNG");
                }
            } else {
                // An already selected photo is skipped. The header of the skipped item is
                // rechecked before the scan continues.
                if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    ALL_SKIP = false;
                    showGridView();
                    if (UpDownStatus) {
                        showPreviewImage();
                    } else {
                        showSelInfo();
                    }
                    return;
                }
                checkAllSelected(data.get(getPositionOfEntity(this.no - 1)).headerIndex);
                onSelect(this.no);
            }

            // A failed check shows the dialog. mIsDirty on dismissal ends the scan; otherwise the
            // scan moves past this photo, and mAllSkip turns on ALL_SKIP for the rest.
            if (dlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface _dlg1) {

                        PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) _dlg1;

                        if (dlg.mIsDirty) {
                            return;
                        }

                        checkAllSelected(data.get(getPositionOfEntity(MaskSelectImageActivity.this.no)).headerIndex);
                        MaskSelectImageActivity.this.no++;
                        if (dlg.mAllSkip) {
                            ALL_SKIP = true;
                        } else {
                            ALL_SKIP = false;
                        }

                        if (MaskSelectImageActivity.this.no < nFileCntInDir
                                && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(MaskSelectImageActivity.this.no);
                        } else {
                            ALL_SKIP = false;
                            showGridView();
                            if (UpDownStatus) {
                                showPreviewImage();
                            } else {
                                showSelInfo();
                            }
                        }
                    }
                });
            }
            return;
        }

        // Reached when the start index is past the end or the slots are already full; only the
        // view is refreshed.
        showGridView();
        if (UpDownStatus) {
            showPreviewImage();
        } else {
            showSelInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation first. On yes the activity finishes and the static selection list
        // is cleared.
        Confirm2Dlg dlg = new Confirm2Dlg(this, "편집을 취소하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Confirm2Dlg _dlg = (Confirm2Dlg) dialog;
                        if (_dlg.mIsDirty) {
                            isLoading = false;
                            finish();
                            overridePendingTransition(0, 0);

                            PhotoImageContents.selectedThumbIds.clear();
                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because initView's handlers load the gallery. Later resumes
        // rebuild the folder list only when reLoadGallery returns true.
        if (!mFirstLoad) {
            if (reLoadGallery()) {
                GalleryList();
            }
        } else
            mFirstLoad = false;
    }

    /**
     * Downloads the design's layout XML into MASK_XML_DIR when it is not already there, then calls
     * initView on the UI thread.
     */
    private class TaskDownload extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            File f = new File(GlobalConst.MASK_XML_DIR + designInfo.item.xml);
            if (!f.exists()) {
                String strImageUrl = Utils.getServer(MaskSelectImageActivity.this) + "download/mask_s1/layout/" + designInfo.item.xml;
                Utils.downloadFile(strImageUrl, GlobalConst.MASK_XML_DIR + designInfo.item.xml);
            }

            return null;
        }

        public void onPreExecute() {
        }

        public void onPostExecute(Void unused) {
            // initView runs even when the download did not produce the file.
            initView();
        }
    }

}
