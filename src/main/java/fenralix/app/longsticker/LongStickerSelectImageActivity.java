/*
 * Photo-picking screen for a long sticker product. It reads the product from the launching intent
 * and builds per-slot selection flags and minimum sizes from the page templates in
 * mPageListTemplate. The user fills those slots with phone-gallery or SNS photos shown in a
 * RecyclerView grid, which groups phone photos under date headers. A tap, a header select-all or
 * the select-all button each finds the first free slot in select_Image_status, checks format,
 * pixel and byte limits, may ask through a PhotoCheckDlg, then adds a SelThumb to the shared
 * PhotoImageContents.selectedThumbIds and marks the slot taken. The grid, the OneFlingGallery page
 * preview drawn by getStickerBitmap and the horizontal strip of chosen photos are all rebuilt from
 * that list and those flags, so both must change together. onNext turns the flags and selections
 * into per-page DicaBookFile lists on the product, downloads missing SNS originals first when
 * needed, and starts LongStickerMakeProductActivity.
 */
package fenralix.app.longsticker;

import android.app.AlertDialog;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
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
import fenralix.app.phonecase.MyPaint;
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
 * Screen that fills the product's image slots. Selection state lives in three places that have to
 * agree: the shared selectedThumbIds list, the per-slot flags in select_Image_status, and the
 * m_bSelected and m_nSelectedCount fields on each gallery or SNS file.
 */
public class LongStickerSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener
{
    /**
     * Set by the launching code before this activity starts. onCreate reads entries 0 to
     * m_nCount-1 by index, so it must hold at least as many templates as the product has pages.
     * getStickerBitmap reads its first entry for the icon frame.
     */
    public static Vector<LongStickerPageTemplate> mPageListTemplate;

    /**
     * Values stored in m_nFromSNS, and also used as indices into PhotoImageContents.SNS and
     * GlobalConst.PHOTO_FROM_SNS_DIR. Zero means the phone gallery, and many branches test
     * m_nFromSNS == 0 directly instead of SNS_PHONE.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. Each
     * SNS code comes from its login activity, and a RESULT_OK from one of them loads that source's
     * files into the grid.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    /**
     * Folder chosen in the folder list. The first row carries -1, and any negative value means
     * every gallery file is listed.
     */
    int m_nSelectedDirId;
    /**
     * Source the grid currently shows, one of the SNS_ constants. It decides whether an entry's
     * index points into GalleryContents.galleryFiles or into that source's SNSFiles vector.
     */
    int m_nFromSNS = 0;
    /**
     * Number of photos the product takes, copied from m_nPhotoCnt. Every selection path stops
     * adding once selectedThumbIds reaches this size.
     */
    int IMG_COUNT;
    GalleryContents.GalleryDir m_curDir;
    int m_nSelCntInCurFolder;
    TextView txtDetailTitle;
    TextView txtLeftPageTitle;
    TextView txtRightPageTitle;
    RecyclerView mRecyclerView;


    ScrollView galleryList;
    LinearLayout layoutList;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    LinearLayout layoutSNSBottom;
    LinearLayout layoutBottom;
    RelativeLayout layoutSubPhone;
    RelativeLayout layoutImage;
    /**
     * Created on the first showGridView call and reused afterwards, so later calls only notify it
     * of data changes.
     */
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    /**
     * Header whose photos SelectAllPhotoOfDayTask walks through, set by clickHeader before the
     * task starts.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    LinearLayout mSelPhotoList;
    LongStickerProductInfo mCurSticker;

    /**
     * Flat grid model. Type 1 entries are date headers, and their dataList holds the positions of
     * the photo entries below them. Type 2 entries are photos whose data is an index into the
     * source's file vector and whose headerIndex is their header's position. SNS listings hold
     * only type 2 entries.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList();
    /**
     * Index into m_lstSortType chosen in the sort dialog and passed to makeImageData. Zero sorts
     * newest first and 1 oldest first. The dialog offers two entries, so only 0 and 1 come from
     * it.
     */
    int m_nSortType = 0;
    String[] m_lstSortType =  new String[]{
            "생성일 최신순",
            "생성일 오래된순"
    };

    /**
     * Indices of the listed files in the current source's vector, in display order once
     * makeImageData has sorted them. The select-all code walks it by position.
     */
    ArrayList<Integer> m_arrFileIndexs =new ArrayList();

    /**
     * Horizontal page preview. Its selection listener keeps m_nSelPage, the page title and the
     * prev/next arrows in step.
     */
    private OneFlingGallery mGallery;
    StickerPreviewPageAdapter mPagerAdapter;

    /**
     * Page shown in the preview. setChangeGallery caps it at m_nCount-1, and the prev/next buttons
     * keep it at 0 or above.
     */
    private int m_nSelPage=0;
    public int m_nCount=0;
    /**
     * Upper bound of the file cursor used by onSelect and its recursion. It is set by the
     * select-all button from the current folder or SNS source.
     */
    public int nFileCntInDir;
    /**
     * Set when onSelect shows a low-resolution dialog.
     */
    public boolean Dlg_flag = false;
    /**
     * Set from the dialog's ALL_Select choice. On the next onSelect call it hands all remaining
     * files to selAllFiles, then it is cleared.
     */
    public boolean ALL_Apply = false;
    /**
     * Whether the user accepted the last low-resolution photo in onSelect. It becomes selAllFiles'
     * argument, so true also takes later under-size photos, flagged IsLow.
     */
    public boolean Allow = false;
    /**
     * Shared file cursor for onSelect, its dismiss listener and selAllFiles, which starts from it.
     */
    public int no=0;
    /**
     * Cleared while a DownloadThumbnail task runs, so grid taps are ignored until the thumbnail is
     * on disk.
     */
    private boolean OnTouch = true;
    /**
     * True until the folder list auto-clicks its first row, so the first build opens all photos.
     */
    public boolean isFirst = true;
    /**
     * True while the source picker (layoutSubPhone) is open. The title and phone buttons use it to
     * toggle the picker.
     */
    public boolean isFolder = false;
    /**
     * Set by the pinned-header click so the long click that follows on the same touch is ignored.
     */
    public boolean isHeaderClicked = false;
    /**
     * Photos of mSelectedHeaderEntity not yet visited by selectAllPhotoOfDay. It counts down to 0.
     */
    private int m_nDayPhotoCount = 0;
    /**
     * Set when the user ticks select-all in the day dialog. selectAllPhotoOfDay then takes later
     * under-size photos of that day without asking again.
     */
    public boolean ALL_SKIP = false;

    GridView ImageGrid;
    RelativeLayout layoutPreview;
    RelativeLayout btnUpDownPreview;
    /**
     * True shows the page preview and hides the bottom strip. False does the reverse. Selection
     * code refreshes whichever of the two is visible.
     */
    boolean UpDownStatus = true;


    public ArrayList<ImageFile> arrImageFileList = new ArrayList<>();
    /**
     * Minimum pixel size per page and slot, indexed like select_Image_status. A photo below both
     * values for its target slot is treated as low resolution.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();//추천해상도 넓이 높이
    /**
     * One flag per source. On the first makeImageData for a source the files' m_nSelectedCount is
     * reset to 0, and later rebuilds keep the counts.
     */
    private boolean isFirstGalleryLoad = true;
    private boolean isFirstKakaoLoad = true;
    private boolean isFirstGoogleLoad = true;
    private boolean isFirstFacebookLoad = true;
    private boolean isFirstInstagramLoad = true;
    /**
     * onResume skips the reload on the first resume, because onCreate's handler chain already
     * builds the folder list.
     */
    private boolean mFirstLoad = true;
    /**
     * showGridView runs after every selection change, so this guard keeps the Instagram paging
     * listener from being added more than once.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Cap on how many Instagram photos InstagramDownloadTask collects, raised by
     * readMoreInstagramImages.
     */
    int limitCnt = 96;
    /**
     * True while an InstagramDownloadTask runs. readMoreInstagramImages starts a new task only
     * when it is false.
     */
    Boolean loadingFlag = false;



    /**
     * Instagram access token. The scroll listener reads it from preferences before each extra
     * fetch.
     */
    String m_InstagramSession="";
    /**
     * The six Instagram lists are parallel: index i of each describes the same photo, and
     * onPostExecute reads them by that index. Every add in the download loop appends to all six.
     */
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();

    /**
     * Re-checks every 50 ms until layoutImage has a measured width. Then it reloads the gallery,
     * builds the folder list (which auto-clicks a row and fills the grid), stops the loading
     * animation and opens the help screen.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A width of 0 means the layout has not been measured yet, so the message is posted
            // again instead of building.
            if(layoutImage.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            }
            else {
                reLoadGallery();				//폴더 목록을 다시 불러오기
                GalleryList();
                mloadingImageHandler.removeMessages(0);
                layoutLoading.setVisibility(View.GONE);
                gotoHelpActivity();
            }
            return true;
        }
    });

    /**
     * First stage of the startup chain. It waits in 50 ms steps until mLoadCount equals count,
     * then hands over to mGetWidHandler, so the gallery is loaded before the layout check runs.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mLoadCount != count) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            }
            else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);

        // The product arrives as a Serializable extra under "LongSticker". The next lines read it
        // right away, so starting this screen without that extra fails here.
        mCurSticker = (LongStickerProductInfo)getIntent().getSerializableExtra("LongSticker");

        m_nCount = mCurSticker.m_vtPageList.size();
        IMG_COUNT = mCurSticker.m_nPhotoCnt;

        // Builds one row per page, with one false flag and one minimum-size entry per image frame.
        // select_Image_status[page][slot] and MinWidHet[page][slot] therefore share shape, and
        // both are appended to, so they must start empty.
        for(int i=0; i<m_nCount; i++)
        {
            ArrayList<Boolean> listSelectStatus = new ArrayList<>();
            ArrayList<MinWidthHeightInfo> tempMinWidHet = new ArrayList<>();
            LongStickerPageTemplate pageTemplate = mPageListTemplate.get(i);
            for(int n=0; n<pageTemplate.mListImageFrame.size(); n++)
            {
                listSelectStatus.add(false);
                // GlobalFunction turns the frame size inside the page, the page size and
                // GlobalConst.LONGSTICKER_PRODUCT_SIZE into the smallest photo width and height
                // accepted without a warning for this slot.
                int RecommandWidth = GlobalFunction.getLimitWidthPX
                        (150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), GlobalConst.LONGSTICKER_PRODUCT_SIZE, pageTemplate.mListImageFrame.get(n).width, pageTemplate.mListImageFrame.get(n).height, GlobalConst.LONGSTICKER_PRODUCT_SIZE);
                int RecommandHeight = GlobalFunction.getLimitHeightPX
                        (150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), GlobalConst.LONGSTICKER_PRODUCT_SIZE, pageTemplate.mListImageFrame.get(n).width, pageTemplate.mListImageFrame.get(n).height, GlobalConst.LONGSTICKER_PRODUCT_SIZE);
                MinWidthHeightInfo minWidthHeightInfo = new MinWidthHeightInfo();
                minWidthHeightInfo.MinWidth = RecommandWidth;
                minWidthHeightInfo.MinHeight = RecommandHeight;
                tempMinWidHet.add(minWidthHeightInfo);
            }
            select_Image_status.add(listSelectStatus);
            MinWidHet.add(tempMinWidHet);
        }

        txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);
        txtLeftPageTitle = (TextView)findViewById(R.id.txtLeftPageTitle);
        txtLeftPageTitle.setVisibility(View.GONE);

        txtRightPageTitle = (TextView)findViewById(R.id.txtRightPageTitle);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout)findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = (LinearLayout)findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);

        mSelPhotoList = (LinearLayout)findViewById(R.id.selPhotoList);
        galleryList = (ScrollView)findViewById(R.id.GalleryList);
        ImageGrid = (GridView)findViewById(R.id.ImageGrid);
        layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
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
        // The all-photos title is set here only when GalleryContents already holds selected ids.
        // The folder click sets it again later.
        if(GalleryContents.selectedThumbIds.size() > 0)txtDetailTitle.setText("모든 사진");
        layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.GONE);
        btnUpDownPreview = (RelativeLayout)findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // Keeps page state in step when the user flings the preview. The first page hides the prev
        // arrow and the last page hides the next arrow, and both show on middle pages.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                setChangeGallery(position);
                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if(position == 0)
                {
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                }

                if(position == m_nCount-1)
                {
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The grid adapter and the preview adapter are created here with empty data. The handler
        // chain below fills them once the gallery has loaded.
        showGridView();
        setGalleryAdapter();

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the two-stage startup chain and the loading animation. mGetWidHandler stops that
        // animation at the end of the chain.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);
    }

    /**
     * Creates the grid adapter, touch listener, pinned header decoration and scroll listener on
     * the first call. Later calls only refresh the grid from data. Every selection path calls it
     * after changing selectedThumbIds.
     */
    private void showGridView() {


        if(mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_duplication_data);
                }

                @Override
                protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {
                    // The view type says which layout was bound: 1 for a date header, 2 for a
                    // photo cell.
                    int position = holder.getItemViewType();
                    switch (position) {
                        case 1:

                            // Single-photo products have no select-all per header, matching
                            // onHeaderClick, which ignores headers when IMG_COUNT is 1.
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
                            int index = item.getData();
                            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                            String imgUrl = "";
                            selThumb.Type = m_nFromSNS;
                            GalleryContents.GalleryFile file = null;
                            SNSContents.SNSImageFile snsImageFile = null;
                            if (m_nFromSNS == 0) {
                                file = GalleryContents.galleryFiles.elementAt(index);
                                imgUrl = "file://" + file.m_strFullPath;
                                selThumb.ThumbIds = file.m_lThumbnailId;
                            } else {
                                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
                                imgUrl = snsImageFile.m_strSmallUrl;
                                selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
                            }

                            // A cell counts as selected when any SelThumb matches its thumbnail
                            // id. The count badge shows only when the same photo fills two or more
                            // slots, for example "+2".
                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0) {
                                holder.setVisible(R.id.iv_close, true);
                                holder.setVisible(R.id.iv_fill, true);
                                if (m_nFromSNS == 0) {
                                    if (file.m_nSelectedCount > 1) {
                                        holder.setVisible(R.id.tv_count, true);
                                        holder.setText(R.id.tv_count, "+" + file.m_nSelectedCount);
                                    } else {
                                        holder.setVisible(R.id.tv_count, false);
                                    }

                                } else {
                                    if (snsImageFile.m_nSelectedCount > 1) {
                                        holder.setVisible(R.id.tv_count, true);
                                        holder.setText(R.id.tv_count, "+" + snsImageFile.m_nSelectedCount);
                                    } else {
                                        holder.setVisible(R.id.tv_count, false);
                                    }
                                }

                            } else {
                                holder.setVisible(R.id.iv_close, false);
                                holder.setVisible(R.id.tv_count, false);
                                holder.setVisible(R.id.iv_fill, false);
                            }
                            // Registers the close icon so its taps reach onItemChildClick instead
                            // of the cell click.
                            holder.addOnClickListener(R.id.iv_close);

                            imageLoader.displayImage(imgUrl, (ImageView) holder.getView(R.id.iv_animal), options, null);
                    }
                }
            };

            mRecyclerView.setLayoutManager(new GridLayoutManager(LongStickerSelectImageActivity.this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int constantPosition) {
                    super.onItemClick(adapter, view, constantPosition);
                    // Clicks are dispatched by view type: headers run the header select-all,
                    // photos run single selection.
                    int position = mAdapter.getItemViewType(constantPosition);
                    switch (position) {
                        case 1:
                            clickHeader(constantPosition);
                            break;
                        case 2:
                            if (!OnTouch) return;
                            PinnedHeaderEntity<Integer> item = mAdapter.getData().get(constantPosition);
                            int originPos = item.getData();
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            selectedId.Type = m_nFromSNS;
                            GalleryContents.GalleryFile file = null;
                            SNSContents.SNSImageFile snsImageFile = null;
                            if (m_nFromSNS == 0) {
                                file = GalleryContents.galleryFiles.elementAt(originPos);
                                selectedId.ThumbIds = file.m_lThumbnailId;
                            } else {
                                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(originPos);
                                selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
                            }

                            // Product type 12 with a single photo: tapping when the one slot is
                            // already filled goes straight to onNext instead of showing the
                            // full-selection alert below.
                            if (mCurSticker.m_nProductType == 12) {
                                if (IMG_COUNT == 1) {
                                    if (PhotoImageContents.selectedThumbIds.size() == 1) {
                                        onNext();
                                        return;
                                    }
                                }
                            }
                            // When the list is full, nothing is added and the user is told how
                            // many photos the product takes.
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                ShowAlertDialog
                                        (IMG_COUNT + "장의 사진을 선택해 주십시오.");
                            } else {
                                String fileExt;
                                int width, height;
                                long fileSize;
                                String strOriginalFile;
                                // Phone files may not have their size read yet, so the size and
                                // photo date are read from the file the first time they are
                                // needed.
                                if (selectedId.Type == 0) {
                                    if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                                        file.setImageSizeFromFile();
                                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                    }
                                    width = file.m_nWidth;
                                    height = file.m_nHeight;
                                    fileExt = file.m_strFileExtension;
                                    strOriginalFile = file.m_strFullPath;
                                    fileSize = file.m_lSize;
                                } else {
                                    width = snsImageFile.m_nWidth;
                                    height = snsImageFile.m_nHeight;
                                    fileExt = snsImageFile.m_strFileExtension;
                                    String strSmallFile = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] +
                                            snsImageFile.m_strName;
                                    strOriginalFile = snsImageFile.m_strOriginalUrl;
                                    // Caches the small SNS image under the SNS folder with a
                                    // "_.jpg" suffix. getStickerBitmap appends the same suffix to
                                    // draw it, and the task redraws the preview when it ends.
                                    new DownloadThumbnail(snsImageFile.m_strSmallUrl, strSmallFile + "_.jpg").execute();
                                    // SNS byte sizes are not known here, so the size is set to
                                    // exactly the limit. The "> 31457280L" test below therefore
                                    // never rejects an SNS photo.
                                    fileSize = 31457280L;
                                }

                                // A negative dimension marks the format as unknown, so the format
                                // test below sends the photo to the dialog with reason "PNG".
                                if (width < 0 || height < 0) {
                                    fileExt = "UNKNOWN";
                                }

                                boolean exit_flag = false;
                                int PageNo = 0;
                                int ImageNo = 0;
                                // Finds the first free slot in page order, then slot order. For
                                // example, flags [[true,true],[true,false]] give PageNo 1, ImageNo
                                // 1. If every slot is taken, both stay 0.
                                for (int i = 0; i < select_Image_status.size(); i++) {
                                    for (int n = 0; n < select_Image_status.get(i).size(); n++) {
                                        if (select_Image_status.get(i).get(n) == false) {
                                            PageNo = i;
                                            ImageNo = n;
                                            exit_flag = true;
                                            break;
                                        }
                                    }
                                    if (exit_flag) break;
                                }
                                // The minimum size comes from the slot the photo is about to fill,
                                // so the same photo can pass for one slot and be low for another.
                                int RecommandWidth = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
                                int RecommandHeight = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

                                // ALLOW_LOW lets the dialog offer to accept a low-resolution
                                // photo. mFromSNS tells it which kind of source strOriginalFile
                                // names, a local path or a URL.
                                PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(LongStickerSelectImageActivity.this);
                                photoCheckDlg.ALLOW_LOW = true;
                                if (selectedId.Type == 0)
                                    photoCheckDlg.mFromSNS = false;
                                else
                                    photoCheckDlg.mFromSNS = true;
                                photoCheckDlg.recommand_width = RecommandWidth;
                                photoCheckDlg.recommand_height = RecommandHeight;
                                photoCheckDlg.photo_width = width;
                                photoCheckDlg.photo_height = height;
                                // Copies made so the dismiss listener can use the file, SNS entry
                                // and slot found for this tap.
                                GalleryContents.GalleryFile finalFile = file;
                                SNSContents.SNSImageFile finalSnsImageFile = snsImageFile;
                                int finalPageNo = PageNo;
                                int finalImageNo = ImageNo;

                                // Runs for any of the four dialog reasons. mIsDirty means the user
                                // accepted the photo, and it is then recorded with IsLow set
                                // whatever the reason was.
                                photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (((PhotoCheckDlg) dialogInterface).mIsDirty) {
                                            if (selectedId.Type == 0) {
                                                finalFile.m_bSelected = true;
                                                finalFile.m_nSelectedCount++;
                                            } else {
                                                finalSnsImageFile.m_bSelected = true;
                                                finalSnsImageFile.m_nSelectedCount++;
                                            }
                                            selectedId.PageNo = finalPageNo;
                                            selectedId.ImageNo = finalImageNo;
                                            selectedId.IsLow = true;
                                            PhotoImageContents.selectedThumbIds.add(selectedId);

                                            select_Image_status.get(finalPageNo).set(finalImageNo, true);
                                            if (mCurSticker.m_nProductType == 12) {
                                                if (IMG_COUNT == 1) {
                                                    if (PhotoImageContents.selectedThumbIds.size() == 1) {
                                                        onNext();
                                                        return;
                                                    }
                                                }
                                            }
                                            // After filling a slot, the preview stays on that page
                                            // while it has a free slot and moves to the next page
                                            // otherwise. For example, filling the last slot of
                                            // page 1 gives SelPage 2, and setChangeGallery caps
                                            // that at the last page.
                                            boolean exit_flag = false;
                                            int SelPage = 0;
                                            for (int k = 0; k < select_Image_status.get(finalPageNo).size(); k++) {
                                                if (!select_Image_status.get(finalPageNo).get(k)) {
                                                    exit_flag = true;
                                                    break;
                                                }
                                            }

                                            if (exit_flag)
                                                SelPage = finalPageNo;
                                            else
                                                SelPage = finalPageNo + 1;
                                            m_nSelPage = SelPage;
                                            // Recomputes the tick on the tapped photo's date
                                            // header, because it may now have every photo
                                            // selected.
                                            checkAllSelected(data.get(constantPosition).headerIndex);
                                            showGridView();
                                            if (UpDownStatus) {
                                                setChangeGallery(SelPage);
                                                setGalleryAdapter();
                                            } else {
                                                showSelInfo();
                                            }
                                        }
                                    }
                                });

                                // Checks run in this order: format (only jpg, jpeg, png, heic and
                                // heif pass), then more than 13000 pixels on either side, then the
                                // byte size, then below the slot's minimum. The first failure
                                // opens a one-photo dialog and returns, and the selection, if any,
                                // happens in the dismiss listener.
                                if (!(fileExt.toLowerCase().equals("jpg") || fileExt.toLowerCase().equals("jpeg") || fileExt.toLowerCase().equals("png") || fileExt.toLowerCase().equals("heic") || fileExt.toLowerCase().equals("heif"))) {
                                    photoCheckDlg.mSelThumsArray.add(strOriginalFile);
                                    photoCheckDlg.mSelReasons.add("PNG");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    return;
                                } else if (width > 13000 || height > 13000) {
                                    photoCheckDlg.mSelThumsArray.add(strOriginalFile);
                                    photoCheckDlg.mSelReasons.add("HIGH");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    return;
                                } else if (fileSize > 31457280L) {
                                    photoCheckDlg.mSelThumsArray.add(strOriginalFile);
                                    photoCheckDlg.mSelReasons.add("SIZE");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    return;
                                } else if (width < RecommandWidth || height < RecommandHeight) {
                                    photoCheckDlg.mSelThumsArray.add(strOriginalFile);
                                    photoCheckDlg.mSelReasons.add("LOW");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    return;
                                } else {    // 아무 이상 없는 경우
                                    if (selectedId.Type == 0) {
                                        file.m_bSelected = true;
                                        file.m_nSelectedCount++;
                                    } else {
                                        snsImageFile.m_bSelected = true;
                                        snsImageFile.m_nSelectedCount++;
                                    }
                                    PageNo = finalPageNo;
                                    selectedId.PageNo = PageNo;
                                    ImageNo = finalImageNo;
                                    selectedId.ImageNo = ImageNo;
                                    selectedId.IsLow = false;
                                    PhotoImageContents.selectedThumbIds.add(selectedId);

                                    select_Image_status.get(PageNo).set(ImageNo, true);
                                    if (mCurSticker.m_nProductType == 12) {
                                        if (IMG_COUNT == 1) {
                                            if (PhotoImageContents.selectedThumbIds.size() == 1) {
                                                onNext();
                                                return;
                                            }
                                        }
                                    }
                                    boolean exit_flag1 = false;
                                    int SelPage1 = 0;
                                    for (int k = 0; k < select_Image_status.get(PageNo).size(); k++) {
                                        if (!select_Image_status.get(PageNo).get(k)) {
                                            exit_flag1 = true;
                                            break;
                                        }
                                    }

                                    if (exit_flag1)
                                        SelPage1 = PageNo;
                                    else
                                        SelPage1 = PageNo + 1;
                                    m_nSelPage = SelPage1;
                                    checkAllSelected(data.get(constantPosition).headerIndex);
                                    showGridView();
                                    if (UpDownStatus) {
                                        setChangeGallery(SelPage1);
                                        setGalleryAdapter();
                                    } else {
                                        showSelInfo();
                                    }
                                }
                            }
                            break;

                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }

                // A long press on a photo opens the zoom viewer with the listing, the slot flags
                // and the minimum sizes. onActivityResult takes its returned slot flags.
                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    int itemType = mAdapter.getItemViewType(position);

                    if (itemType == 2) {

                        // A long press reported right after a pinned-header click belongs to that
                        // header, so it is dropped once and the flag cleared.
                        if (isHeaderClicked) {
                            isHeaderClicked = false;
                            return;
                        }
                        PinnedHeaderEntity<Integer> item = mAdapter.getData().get(position);
                        int originPos = item.getData();
                        GalleryContents.GalleryFile file = null;
                        PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                        if (m_nFromSNS == 0) {
                            file = GalleryContents.galleryFiles.elementAt(originPos);
                            selectedId.ThumbIds = file.m_lThumbnailId;
                            if (selectedId.Type == 0) {
                                if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                                    file.setImageSizeFromFile();
                                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                                }
                            }
                        }
                        Intent i = new Intent(LongStickerSelectImageActivity.this, ImageZoomViewerDuplicationActivity.class);
                        i.putExtra("FromSNS", m_nFromSNS);
                        i.putExtra("IMG_COUNT", IMG_COUNT);
                        i.putExtra("ImageList", m_arrFileIndexs);
                        i.putExtra("SelectStatus", select_Image_status);
                        i.putExtra("MinWidHet", MinWidHet);
                        i.putExtra("Sel", originPos);
                        startActivityForResult(i, RESULT_CODE_FOR_IMAGE_ZOOM);

                    }
                }

                // The close icon removes one selection of this photo. It lowers the file's count,
                // clears m_bSelected when the count reaches 0, frees the slot the removed SelThumb
                // held and moves the preview to that page.
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildClick(adapter, view, position);
                    if (view.getId() == R.id.iv_close) {
                        PinnedHeaderEntity<Integer> item = mAdapter.getData().get(position);
                        int originPos = item.getData();
                        GalleryContents.GalleryFile file = null;
                        SNSContents.SNSImageFile snsImageFile = null;
                        PhotoImageContents.SelThumb removeId = new PhotoImageContents.SelThumb();
                        removeId.Type = m_nFromSNS;
                        int lastIdx = 0;
                        if (m_nFromSNS == 0) {
                            file = GalleryContents.galleryFiles.elementAt(originPos);
                            removeId.ThumbIds = file.m_lThumbnailId;
                        } else {
                            snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(originPos);
                            removeId.ThumbIds = snsImageFile.m_lThumbnailId;
                        }
                        // getLastContains picks which SelThumb to remove. Its PageNo and ImageNo
                        // then name the slot that is freed below.
                        lastIdx = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds, removeId);
                        PhotoImageContents.SelThumb lastId = PhotoImageContents.selectedThumbIds.get(lastIdx);
                        if (lastId.Type == 0) {
                            file.m_nSelectedCount--;
                            if (file.m_nSelectedCount == 0)
                                file.m_bSelected = false;

                        } else {
                            snsImageFile.m_nSelectedCount--;
                            if (snsImageFile.m_nSelectedCount == 0)
                                snsImageFile.m_bSelected = false;
                        }

                        // Removed from the shared list before the slot is freed and the views
                        // refreshed, so the grid badge and preview no longer show it.
                        PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, lastId);

                        select_Image_status.get(lastId.PageNo).set(lastId.ImageNo, false);

                        checkAllSelected(data.get(position).headerIndex);
                        showGridView();
                        if (UpDownStatus) {
                            setChangeGallery(lastId.PageNo);
                            setGalleryAdapter();
                        } else {
                            showSelInfo();
                        }
                    }
                }
            });

            // Tapping a pinned header selects or clears that date's photos, except on single-photo
            // products. isHeaderClicked swallows the long-click callback that can follow.
            OnHeaderClickListener onHeaderClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int groupPosition, int listPosition) {
                    if (IMG_COUNT != 1) {
                        isHeaderClicked = true;
                        clickHeader(listPosition);
                    }
                }

                @Override
                public void onHeaderLongClick(View view, int groupPosition, int listPosition) {

                }
            };

            // Pins items of view type 1, the date headers, at the top while the grid scrolls, and
            // sends their taps to onHeaderClickListener.
            PinnedHeaderItemDecoration pinnedSection = new PinnedHeaderItemDecoration
                    .Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(onHeaderClickListener)
                    .create();
            mRecyclerView.addItemDecoration(pinnedSection);
            mRecyclerView.setAdapter(mAdapter);


        }else{
            mAdapter.notifyDataSetChanged();
        }

        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // Instagram paging: when the grid cannot scroll further down and more than 23
                // photos are listed, the next batch is fetched with the session token from the
                // "fenralix_photo" preferences.
                if (!recyclerView.canScrollVertically(1) && m_nFromSNS == SNS_INSTAGRAM &&  m_arrFileIndexs.size() > 23 ) {
                    SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    m_InstagramSession = prefs.getString("account_instagram_session", "");
                    // Passes the current count. readMoreInstagramImages raises the cap to that
                    // count plus 100 and starts a fetch unless one is already running.
                    readMoreInstagramImages(m_arrFileIndexs.size());
                }

            }
        });
        }

    }


    /**
     * Example: with 96 photos listed, limitCnt becomes 196. If a fetch is already running, only
     * the cap is raised and no new task starts.
     */
    private void readMoreInstagramImages(int maxCnt) {
        limitCnt = maxCnt+100;

        if(loadingFlag == false)
            new InstagramDownloadTask().execute();
    }

    /**
     * Rebuilds data from m_arrFileIndexs. Phone files are sorted, then grouped into date headers.
     * SNS files are listed flat with no headers. It then refreshes the grid and shows the preview
     * or the strip according to UpDownStatus, and product type 12 hides both along with the
     * toggle.
     */
    private void makeImageData(int type) {

        data.clear();
        if (m_nFromSNS == 0) {
            if(type == 0)	//최신 순
            {
                // Sort 0 compares m_lCreateDate with f2 first, giving newest first. Sort 1 swaps
                // the operands for oldest first.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer f1, Integer f2) {
                        return GalleryContents.galleryFiles.elementAt(f2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(f1).m_lCreateDate);
                    }
                });
            }
            else if(type == 1)  // 오래된 순
            {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer f1, Integer f2) {
                        return GalleryContents.galleryFiles.elementAt(f1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(f2).m_lCreateDate);
                    }
                });
            }
            else if(type == 2){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer f1, Integer f2) {
                        return GalleryContents.galleryFiles.elementAt(f2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(f1).m_strCreateDate);
                    }
                });
            }
            else{
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer f1, Integer f2) {
                        return GalleryContents.galleryFiles.elementAt(f1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(f2).m_strCreateDate);
                    }
                });
            }

            // "-1" matches no real date string, so the first file always starts a header.
            String strCreateDate = "-1";
            PinnedHeaderEntity<Integer> curHeader = null;
            int headerIndex = -1;
            String curHeaderName = "";
            int mCreateYear = 0;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {

                // On the first phone listing every file's selection count is reset, so counts left
                // from an earlier screen do not show as badges.
                if (isFirstGalleryLoad) GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nSelectedCount = 0;
                String curDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                // A header starts whenever the date text differs from the previous file's. Files
                // are grouped only as far as the sort puts equal dates next to each other.
                if (!strCreateDate.equals(curDate)) {

                    // An empty date or the epoch date gets the no-date header label.
                    if (curDate.equals("") || curDate.equals("1970.1.1")) {
                        curHeaderName = "촬영일 없음";

                    } else {

                        // Accepts a Y.M.D or Y-M-D value. Fewer than three parts also gives the
                        // no-date label.
                        String[] splits = curDate.split("\\.");
                        if (splits.length < 3) {
                            splits = curDate.split("-");
                        }
                        if (splits.length < 3) {
                            curHeaderName = "촬영일 없음";

                        } else {
                            int Y = Integer.valueOf(splits[0]);
                            int M = Integer.valueOf(splits[1]);
                            int D = Integer.valueOf(splits[2]);
                            String dayoftheweek = GlobalFunction.DayofDate(Y, M, D) + "요일";
                            // The year is shown only when it differs from the previous header's.
                            // mCreateYear starts at 0, so the first dated header always shows it,
                            // and later headers of the same year show only month and day.
                            if (mCreateYear == Y) {
                                curHeaderName = String.format("%d월 %d일 %s", M, D, dayoftheweek);
                            } else {
                                curHeaderName = String.format("%d년 %d월 %d일 %s", Y, M, D, dayoftheweek);
                                mCreateYear = Y;
                            }
                        }
                    }

                    // Today's and yesterday's dates get those words instead of the formatted
                    // label.
                    if (curDate.equals(GlobalFunction.getTodayStr())) {
                        curHeaderName = "오늘";
                    } else if (curDate.equals(GlobalFunction.getYesterdayStr())) {
                        curHeaderName = "어제";
                    }

                    // The previous header's dataList is complete once a new date starts, so its
                    // all-selected tick can be computed now. The last header is handled after the
                    // loop.
                    if (headerIndex != -1) {
                        checkAllSelected(headerIndex);
                    }
                    // Item type 1 marks a header. headerIndex is its position, which every
                    // following photo entry records.
                    curHeader = new PinnedHeaderEntity<Integer>(0, 1, curHeaderName);
                    data.add(curHeader);
                    headerIndex = data.size() - 1;
                    strCreateDate = curDate;

                }
                // Photo entries store the file index, view type 2, the header label and the
                // header's position. m_nGridPosition saves the entry's grid position so the
                // strip's remove handler can find its header.
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, curHeaderName, headerIndex));
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                if (curHeaderName != null)
                    curHeader.dataList.add(data.size() - 1);
            }
            if (headerIndex != -1)
                checkAllSelected(headerIndex);
            isFirstGalleryLoad = false;
        }
        else {
            // SNS listings have no headers. Positions in SNSFiles are read directly, because
            // m_arrFileIndexs holds 0 to n-1 for SNS sources.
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

                // Created without a header position, since SNS grids have no headers to tick.
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));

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
        showGridView();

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

        if (mCurSticker.m_nProductType == 12){
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
            btnUpDownPreview.setVisibility(View.GONE);
            showSelInfo();
        }
    }


    /**
     * Rebuilds the folder list. Row 0 is all photos with tag -1, and rows 1 to n are the gallery
     * folders. A row click lists that folder's files and calls makeImageData. The first build
     * auto-clicks row 0, later builds re-click the folder still chosen.
     */
    private void GalleryList()
    {
        layoutList.removeAllViews();

        int galleryCnt = GalleryContents.galleryDirs.size();
        int Inflate_Cnt = galleryCnt+1;

        LayoutInflater inf = LayoutInflater.from(this);

        for(int i=0; i<Inflate_Cnt; i++)
        {
            View parent = inf.inflate(R.layout.selgallery_item, null);

            int dirId = -1;
            if(i == 0)
            {
                ((TextView)parent.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView)parent.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size()+"장");

                // The all-photos row uses the first folder's main thumbnail.
                if(GalleryContents.galleryDirs.size() > 0)
                {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    // If the thumbnail file cannot be found or loaded, the row stays without an
                    // image and the list still builds.
                    try {
                        String strUrl = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(strUrl, (ImageView)parent.findViewById(R.id.imgGalleryPhoto), options, null);
                    }catch(Exception e){

                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i-1);
                dirId = dir.m_nId;
                ((TextView)parent.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView)parent.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt+"장");
                try {
                    String strUrl = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(strUrl, (ImageView)parent.findViewById(R.id.imgGalleryPhoto), options, null);
                }
                catch(Exception e){

                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                }
            }

            // The click handler reads the folder id back from this tag.
            parent.setTag(dirId);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);

                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // A folder id that no longer resolves ends the click with nothing changed.
                    if(m_nSelectedDirId >= 0)
                    {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if(m_curDir == null) return;

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else{
                        txtDetailTitle.setText("모든 사진");
                    }


                    // Negative id lists every gallery index. Otherwise only files whose m_nDirId
                    // matches are listed, in gallery order until makeImageData sorts them.
                    m_arrFileIndexs.clear();
                    int galleryFileCnt = GalleryContents.galleryFiles.size();		// 전체 일경우
                    for(int i=0; i<galleryFileCnt; i++)
                    {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);

                        if(m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else
                        {
                            if(file.m_nDirId == m_nSelectedDirId)
                                m_arrFileIndexs.add(i);
                        }
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);

                    makeImageData(m_nSortType);

                }
            });
            // The thumbnail has its own copy of the row handler, so a tap on either the row or its
            // image opens the folder.
            parent.findViewById(R.id.imgGalleryPhoto).setTag(dirId);
            parent.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (int) v.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);

                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if(m_nSelectedDirId >= 0)
                    {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if(m_curDir == null) return;

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else{
                        txtDetailTitle.setText("모든 사진");
                    }


                    m_arrFileIndexs.clear();
                    int galleryFileCnt = GalleryContents.galleryFiles.size();		// 전체 일경우
                    for(int i=0; i<galleryFileCnt; i++)
                    {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);

                        if(m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else
                        {
                            if(file.m_nDirId == m_nSelectedDirId)
                                m_arrFileIndexs.add(i);
                        }
                    }
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);

                }
            });

            // On the first build, or when all photos is chosen, row 0 is clicked. Otherwise the
            // row with the chosen folder's id is clicked, which re-lists it after onResume reloads
            // the gallery.
            if(isFirst ||(!isFirst && m_nSelectedDirId < 0))
            {
                if(i == 0)
                {
                    parent.callOnClick();
                    isFirst = false;
                }
            }
            else
            {
                if(dirId == m_nSelectedDirId)
                    parent.callOnClick();
            }

            // The last row hides its splitter line.
            if(i == Inflate_Cnt-1)
            {
                parent.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            }

            layoutList.addView(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Only the upper bound is capped. For example, with 3 pages, position 3 becomes 2. The title
     * shows the page number counted from 1.
     */
    private void setChangeGallery(int position)
    {
        if(mGallery != null)
        {

            if(position > m_nCount-1)
                position = m_nCount-1;

            m_nSelPage = position;

            mGallery.setSelection(position);

            txtRightPageTitle.setText((m_nSelPage+1)+"장");
        }
    }

    /**
     * The adapter is created once. Later calls make the gallery call getView again, so every page
     * is redrawn from the current selections.
     */
    private void setGalleryAdapter()
    {
        if(mPagerAdapter == null)
        {
            mPagerAdapter = new StickerPreviewPageAdapter(this, mCurSticker);
            mGallery.setAdapter(mPagerAdapter);
        }
        else
        {
            mPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * One preview item per page. getView draws a new bitmap for its page from the SelThumbs
     * assigned to it and ignores convertView.
     */
    public class StickerPreviewPageAdapter extends BaseAdapter {
        private Context context;
        private int MARGIN = 0;
        LongStickerProductInfo mStickerInfo;

        public StickerPreviewPageAdapter(Context context, LongStickerProductInfo info)
        {
            this.context = context;
            mStickerInfo = info;
            // The 35 dp value becomes side padding on each page image.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView gridImage = new ImageView(context);
            LongStickerPageTemplate p = mPageListTemplate.get(position);
            ArrayList<ImageFile> curPageImageFiles = new ArrayList<ImageFile>();
            curPageImageFiles.clear();

            ArrayList<PhotoImageContents.SelThumb> thumbs = new ArrayList<PhotoImageContents.SelThumb>();
            thumbs.clear();

            // Builds one entry per frame in frame order: the first SelThumb whose PageNo and
            // ImageNo match this page and frame, or null for an empty slot.
            for(int i=0; i<p.mListImageFrame.size(); i++)
            {
                boolean bFind = false;
                for(int k=0; k<PhotoImageContents.selectedThumbIds.size(); k++)
                {
                    PhotoImageContents.SelThumb sThumb = PhotoImageContents.selectedThumbIds.get(k);
                    if(sThumb.PageNo ==  position && sThumb.ImageNo == i)
                    {
                        bFind = true;
                        thumbs.add(sThumb);
                        break;
                    }
                }
                if(bFind == false)
                    thumbs.add(null);
            }

            // Null stays null so getStickerBitmap draws a grey placeholder. Phone selections are
            // looked up by thumbnail id, SNS selections use ThumbIds as a position in the SNS
            // vector.
            for(int n=0; n<thumbs.size(); n++)
            {
                if(thumbs.get(n) == null)
                    curPageImageFiles.add(null);
                else
                {
                    PhotoImageContents.SelThumb sThumb = thumbs.get(n);
                    ImageFile imageFile = new ImageFile();
                    imageFile.mIsLow = sThumb.IsLow;

                    if(sThumb.Type == 0)
                    {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(sThumb.ThumbIds);
                        imageFile.setLocalPath(file.m_strFullPath);
                        imageFile.m_nThumbId = file.m_lThumbnailId;
                        imageFile.m_bSNS = false;
                        imageFile.setInitRotationAndImageSize();
                    }
                    else
                    {
                        // An SNS id past the end of the vector adds no entry for this frame.
                        if(PhotoImageContents.SNS.elementAt(sThumb.Type).SNSFiles.size() <= sThumb.ThumbIds.intValue()) continue;
                        SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(sThumb.Type).SNSFiles.elementAt(sThumb.ThumbIds.intValue());

                        imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[sThumb.Type] +snsFile.m_strName);
                        imageFile.m_nThumbId = snsFile.m_lThumbnailId;
                        imageFile.m_bSNS = true;
                    }
                    curPageImageFiles.add(imageFile);
                }
            }

            Bitmap bitmap = getStickerBitmap(context, p, curPageImageFiles, mStickerInfo.m_nProductType);
            if(bitmap != null && !bitmap.isRecycled())
                gridImage.setImageBitmap(bitmap);

            gridImage.setAdjustViewBounds(true);
            gridImage.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            gridImage.setPadding(MARGIN, 0, MARGIN, 0);

            return gridImage;
        }
    }


    /**
     * Draws a page at half size. It paints a grey background and a white area inset by the border,
     * then fills each frame with the cropped photo or a grey placeholder and adds an alert icon on
     * low-resolution photos. For example, a 1000 by 400 page gives a 500 by 200 bitmap.
     */
    private Bitmap getStickerBitmap(Context context, LongStickerPageTemplate curPage, ArrayList<ImageFile> curPageImageFiles, int nProductType)
    {
        float mImageSourceScale = 0.5f;

        float pageWidth = curPage.getPageWidth();
        float pageHeight = curPage.getPageHeight();

        int bw = (int)(pageWidth*mImageSourceScale);
        int bh = (int)(pageHeight*mImageSourceScale);

        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        MyPaint paint = new MyPaint();

        paint.setColor(Color.parseColor("#dddddd"));
        // The grey rectangle uses the unscaled page size, but the canvas clips it to the half-size
        // bitmap, so it covers the whole image.
        canvas.drawRect(0, 0, pageWidth, pageHeight, paint);

        paint.setColor(Color.parseColor("#ffffff"));
        float borderSize = 4;
        // The white area is inset by 4 times 0.5, which is 2 pixels on each side.
        canvas.drawRect((int)(borderSize*mImageSourceScale), (int)(borderSize*mImageSourceScale), (int)((pageWidth-borderSize)*mImageSourceScale), (int)((pageHeight-borderSize)*mImageSourceScale), paint);

        for(int j=0; j<curPageImageFiles.size(); j++)
        {
            ImageFile image = curPageImageFiles.get(j);
            LongStickerPageTemplate.ImageFrame imageFrame = curPage.mListImageFrame.get(j);

            int srcLeft = (int)(imageFrame.x);
            int srcTop = (int)(imageFrame.y);
            int srcRight = (int)(imageFrame.x+imageFrame.width);
            int srcBottom = (int)(imageFrame.y+imageFrame.height);

            // Frames starting left of or above the page are clamped at 0 before scaling.
            if(srcLeft < 0) srcLeft = 0;
            if(srcTop < 0) srcTop = 0;

            if(image == null)
            {
                paint.setColor(Color.parseColor("#dddddd"));
                // Mask type 0 fills a rectangle and type 1 fills the oval inscribed in the frame
                // with a full 360 degree arc. Other mask types draw no placeholder.
                if(imageFrame.mMaskType == 0)
                {
                    canvas.drawRect((int)(srcLeft*mImageSourceScale), (int)(srcTop*mImageSourceScale), (int)(srcRight*mImageSourceScale), (int)(srcBottom*mImageSourceScale), paint);
                }
                else if(imageFrame.mMaskType == 1)
                {
                    paint.setStyle(Paint.Style.FILL);
                    RectF r = new RectF();
                    r.set((int)(srcLeft*mImageSourceScale), (int)(srcTop*mImageSourceScale), (int)(srcRight*mImageSourceScale), (int)(srcBottom*mImageSourceScale));
                    canvas.drawArc(r, 0, 360, true, paint);
                }
                continue;
            }
            if(image.m_bSNS)
            {
                // Each ImageFile is built new in getView, so the thumbnail suffix written by
                // DownloadThumbnail is added once per draw.
                image.m_strFilePath += "_.jpg";
            }
            File file = new File(image.m_strFilePath);
            // If the file is not on disk yet, for example an SNS thumbnail still downloading, the
            // frame stays white. DownloadThumbnail redraws the pages when it ends.
            if(file != null && file.exists() == false)
            {
                continue;
            }

            // Reads rotation and size, then computes the crop that fits the frame's aspect ratio.
            // The crop values below are in the rotated photo's full pixel size.
            image.setInitRotationAndImageSize();
            image.setCropRect(imageFrame.width, imageFrame.height);

            int cacheWidth = 128;
            // Decodes a small rotated copy about 128 pixels wide. cacheScale maps crop values onto
            // it. For example, a rotated width of 4000 gives a scale of 0.032, so a crop left of
            // 1000 becomes 32.
            Bitmap rotationBitmap = Utils.getSafeDecodeBitmapAndRotate(image.m_strFilePath, cacheWidth, image.m_nRotation);

            if(rotationBitmap != null)
            {
                float cacheScale = (float)rotationBitmap.getWidth()/image.getRWidth();
                int imgSrcLeft = (int)(image.mCropLeft*cacheScale);
                int imgSrcTop = (int)(image.mCropTop*cacheScale);
                int imgSrcWidth = (int)((image.mCropRight - image.mCropLeft)*cacheScale);
                int imgSrcHeight = (int)((image.mCropBottom - image.mCropTop)*cacheScale);

                if(imgSrcLeft < 0) imgSrcLeft = 0;
                if(imgSrcTop < 0) imgSrcTop = 0;

                // Rounding can push the scaled crop past the small bitmap's edge, so width and
                // height are trimmed to fit it.
                if(imgSrcLeft + imgSrcWidth > rotationBitmap.getWidth())
                    imgSrcWidth = rotationBitmap.getWidth()-imgSrcLeft;
                if(imgSrcTop + imgSrcHeight > rotationBitmap.getHeight())
                    imgSrcHeight = rotationBitmap.getHeight()-imgSrcTop;

                // A crop that rounds to zero width or height is skipped, since createBitmap cannot
                // make an empty bitmap.
                if(imgSrcWidth == 0 || imgSrcHeight == 0) continue;

                // The crop is copied into its own bitmap. The BitmapDrawable then stretches it
                // onto the frame's scaled bounds.
                Bitmap bmpGridOverlay = Bitmap.createBitmap(imgSrcWidth, imgSrcHeight, Bitmap.Config.ARGB_8888);
                Canvas overlayCanvas = new Canvas(bmpGridOverlay);

                if(rotationBitmap != null)
                {
                    Rect srcRect = new Rect(imgSrcLeft, imgSrcTop, imgSrcLeft + imgSrcWidth, imgSrcTop + imgSrcHeight);
                    Rect dstRect = new Rect(0, 0, imgSrcWidth, imgSrcHeight);
                    overlayCanvas.drawBitmap(rotationBitmap, srcRect, dstRect, paint);
                    // The decoded copy is recycled as soon as the crop is taken from it.
                    rotationBitmap.recycle();
                }

                if(bmpGridOverlay != null)
                {
                    Drawable draw = new BitmapDrawable(bmpGridOverlay);
                    draw.setBounds((int)(srcLeft*mImageSourceScale), (int)(srcTop*mImageSourceScale), (int)(srcRight*mImageSourceScale), (int)(srcBottom*mImageSourceScale));
                    draw.draw(canvas);
                    bmpGridOverlay.recycle();
                }

                // The alert icon is a quarter of the frame width, centred in the frame. For
                // example, a frame spanning x 100 to 500 and y 0 to 300 gives size 100 at (250,
                // 100), drawn at (125, 50) to (175, 100) after halving.
                if(image.mIsLow)
                {
                    try {
                        AssetManager assetManager = context.getAssets();
                        BufferedInputStream ims = new BufferedInputStream(assetManager.open("utils/low_dimension_alert.png"));

                        Drawable lowDrawable = new BitmapDrawable(ims);
                        ims.close();

                        InputStream lowStream = assetManager.open("utils/low_dimension_alert.png");
                        // The asset is decoded a second time only to check that it decodes. The
                        // icon actually drawn is lowDrawable.
                        Bitmap bmpLow = BitmapFactory.decodeStream(lowStream);
                        lowStream.close();
                        int size = (srcRight - srcLeft)/4;
                        if(bmpLow != null)
                        {
                            int x = srcLeft + (srcRight - srcLeft)/2 - size/2;
                            int y = srcTop + (srcBottom - srcTop)/2 - size/2;

                            lowDrawable.setBounds((int)(x*mImageSourceScale), (int)(y*mImageSourceScale), (int)((x+size)*mImageSourceScale), (int)((y+size)*mImageSourceScale));
                            lowDrawable.draw(canvas);

                            bmpLow.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String strMaskPath="";
        if(mPageListTemplate.size() > 0) {
            if(mPageListTemplate.get(0).mListIconFrame.size() > 0) {
                strMaskPath = mPageListTemplate.get(0).mListIconFrame.get(0).filename;
            }
        }
        String strLocalDir = GlobalConst.LOCAL_LONGSTICKER_ICON_DIR;

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnBack:
                onBackPressed();
                break;
            // The prev and next buttons keep m_nSelPage within 0 and m_nCount-1 before moving the
            // preview.
            case R.id.btnGoPrevPage:
                if(m_nSelPage > 0)
                {
                    m_nSelPage--;
                    setChangeGallery(m_nSelPage);
                }
                break;
            case R.id.btnGoNextPage:
                if(m_nSelPage < m_nCount-1)
                {
                    m_nSelPage++;
                    setChangeGallery(m_nSelPage);
                }
                break;
            // Switches between the page preview and the bottom strip, and refreshes whichever
            // becomes visible.
            case R.id.btnUpDownPreview:
                if(UpDownStatus){
                    layoutPreview.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
                    UpDownStatus = false;
                    showSelInfo();

                }
                else
                {
                    layoutPreview.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.GONE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
                    UpDownStatus = true;
                    setGalleryAdapter();
                }
                break;
            // No photo shows an alert. A partial selection asks before continuing. A full
            // selection goes straight to onNext.
            case R.id.btnNext:
                if (PhotoImageContents.selectedThumbIds.size() == 0) {
                    AlertDlg alertDlg = new AlertDlg(LongStickerSelectImageActivity.this, "사진을 선택해 주십시오.");
                    alertDlg.show();
                }
                else if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT)
                {
                    Confirm2Dlg dlg = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예", "아니오");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(((Confirm2Dlg)dialog).mIsDirty)
                            {
                                onNext();
                            }
                        }
                    });
                    dlg.show();
                }
                else
                {
                    onNext();
                }
                break;
            // Works only while slots are free. It first lists every unselected file that fails
            // format, pixel or byte limits in one dialog, then onSelect(0) walks the files from
            // the start and fills the free slots.
            case R.id.btnAllSelect:


                if(PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {

                    if(m_nFromSNS != SNS_PHONE)
                    {
                        // SNS sources use Image_count. Phone sources use the whole gallery size or
                        // the chosen folder's file count.
                        nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                    }
                    else
                    {
                        if(m_nSelectedDirId < 0) {
                            nFileCntInDir = GalleryContents.galleryFiles.size();
                        }
                        else
                            nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);	// 이 디렉토리안 파일개수

                    }
                    PhotoCheckDlg dlg = new PhotoCheckDlg(LongStickerSelectImageActivity.this);
                    dlg.ALLOW_LOW = true;
                    for(int i = 0; i < nFileCntInDir; i++) {
                        String strOriginalFile;
                        int fileWidth = 0, fileHeight = 0;
                        long fileSize = 0;
                        String fileExt;
                        PhotoImageContents.SelThumb stThumbIds = new PhotoImageContents.SelThumb();
                        if(m_nFromSNS == 0)
                        {
                            // Phone files are read through m_arrFileIndexs, so the walk follows
                            // the grid's sort order.
                            GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                            stThumbIds.ThumbIds = galleryFile.m_lThumbnailId;
                            stThumbIds.Type = 0;
                            fileWidth = galleryFile.m_nWidth;
                            fileHeight = galleryFile.m_nHeight;
                            fileExt = galleryFile.m_strFileExtension;
                            strOriginalFile = galleryFile.m_strFullPath;
                            fileSize = galleryFile.m_lSize;
                        }
                        else
                        {
                            SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                            stThumbIds.ThumbIds = file.m_lThumbnailId;
                            stThumbIds.Type = m_nFromSNS;
                            strOriginalFile = GlobalConst.PHOTO_FROM_SNS_DIR[stThumbIds.Type] + file.m_strName;
                            fileWidth = file.m_nWidth;
                            fileHeight = file.m_nHeight;
                            fileExt = file.m_strFileExtension;
                            strOriginalFile = GlobalConst.PHOTO_FROM_SNS_DIR[stThumbIds.Type] + file.m_strName;
                            // Starts a thumbnail download for every listed SNS file, selected or
                            // not, so later previews can draw them.
                            new DownloadThumbnail(file.m_strSmallUrl, strOriginalFile + "_.jpg").execute();
                            fileSize = 31457280L;
                        }


                        if(stThumbIds.Type == 0)
                            dlg.mFromSNS = false;
                        else
                            dlg.mFromSNS = true;

                        // Files already selected are not listed as problems.
                        if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, stThumbIds))
                        {
                            if (!(fileExt.toLowerCase().equals("jpg")||fileExt.toLowerCase().equals("jpeg")||fileExt.toLowerCase().equals("png")|| fileExt.toLowerCase().equals("heic")|| fileExt.toLowerCase().equals("heif"))) {

                                dlg.mSelThumsArray.add(strOriginalFile);
                                dlg.mSelReasons.add("PNG");

                            }
                            else if(fileWidth > 13000 || fileHeight > 13000)
                            {
                                dlg.mSelThumsArray.add(strOriginalFile);
                                dlg.mSelReasons.add("HIGH");
                            }
                            else if(fileSize > 31457280L) {

                                dlg.mSelThumsArray.add(strOriginalFile);
                                dlg.mSelReasons.add("SIZE");

                            }
                        }
                    }

                    if(dlg.mSelThumsArray.size() > 0)
                        dlg.show();
                    // The problem dialog is only informational. onSelect skips those files again
                    // without asking.
                    onSelect(0);
                }
                break;
            // Clears every selection. File flags and counts are reset, header ticks and slot flags
            // cleared, and the shared list emptied, then the grid and strip are refreshed.
            case R.id.btnAllRemoveSelected:
                for(PhotoImageContents.SelThumb selThumb : PhotoImageContents.selectedThumbIds)
                {
                    if(selThumb.Type == 0)
                    {
                        GalleryContents.GalleryFile curFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        curFile.m_bSelected  = false;
                        curFile.m_nSelectedCount = 0;
                    }
                    else
                    {
                        SNSContents.SNSImageFile sFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                        sFile.m_bSelected  = false;
                        sFile.m_nSelectedCount = 0;
                    }
                }

                for(int i = 0; i < data.size(); i++){

                    if(data.get(i).isAllSelect()) data.get(i).setAllSelect(false);

                }
                for(int i=0; i<select_Image_status.size(); i++)
                    for(int k=0; k<select_Image_status.get(i).size(); k++)
                        select_Image_status.get(i).set(k, false);

                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();

                showGridView();
                showSelInfo();

                break;
            // The chosen list index becomes the sort type, and the grid is rebuilt at once.
            case R.id.txtSortType:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("정렬방식선택");
                DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                };
                builder.setItems(m_lstSortType, cl);
                AlertDialog dlg = builder.create();
                dlg.show();
                break;
            }

            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle:
                // When the source picker is open, the current source is shown again. The phone
                // rebuilds the folder list, whose auto-click re-lists the chosen folder. An SNS
                // source re-runs its own button. When the picker is closed, it opens and hides the
                // grid and preview.
                if(isFolder)
                {
                    isFolder = false;
                    if(m_nFromSNS == SNS_PHONE)
                    {
                        GalleryList();
                    }
                    else if (m_nFromSNS == SNS_KAKAO) {
                        onClick(findViewById(R.id.btnSNSKakao));
                    } else if (m_nFromSNS == SNS_GOOGLE) {
                        onClick(findViewById(R.id.btnSNSGoogle));
                    } else if (m_nFromSNS == SNS_FACEBOOK) {
                        onClick(findViewById(R.id.btnSNSFacebook));
                    } else if (m_nFromSNS == SNS_INSTAGRAM) {
                        onClick(findViewById(R.id.btnSNSInstagram));
                    }
                }
                else
                {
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

            // An Image_count of 0 means this source has not been loaded, so its login screen opens
            // and onActivityResult shows the files. Otherwise the loaded files are listed unsorted
            // with the sort control hidden.
            case R.id.btnSNSKakao:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0)
                {
                    Intent intent = new Intent(LongStickerSelectImageActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    {
                        m_arrFileIndexs.add(i);
                    }

                    makeImageData(0);
                }

                break;
            case R.id.btnSNSGoogle:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0)
                {
                    Intent intent = new Intent(LongStickerSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    {
                        m_arrFileIndexs.add(i);
                    }

                    makeImageData(0);
                }
                break;
            case R.id.btnSNSFacebook:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0)
                {
                    Intent intent = new Intent(LongStickerSelectImageActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    {
                        m_arrFileIndexs.add(i);
                    }

                    makeImageData(0);
                }
                break;

            case R.id.btnSNSInstagram:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0)
                {
                    Intent intent = new Intent(LongStickerSelectImageActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    {
                        m_arrFileIndexs.add(i);
                    }

                    makeImageData(0);
                }
                break;
        }
    }

    /**
     * Shows the selected and required counts, creates the strip adapter with its remove handler on
     * first use and refreshes it. After 300 ms the strip scrolls 80 dp per selection, for example
     * 400 dp for 5 photos, to show the newest.
     */
    private void showSelInfo()
    {
        HorizontalListView horizontalListView = (HorizontalListView)findViewById(R.id.selPhotoListView);
        if(findViewById(R.id.txtSelInfo) != null && PhotoImageContents.selectedThumbIds != null)
        {
            ((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>"+PhotoImageContents.selectedThumbIds.size()+"</font>"+"장 / "+"<font color='#ffffff'>"+IMG_COUNT+"</font>"+"장"));
            if(mSelectedPhotoAdapter == null) {
                View.OnClickListener removeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PhotoImageContents.SelThumb selThumb = (PhotoImageContents.SelThumb) v.getTag();


                        GalleryContents.GalleryFile galleryFile = null;
                        SNSContents.SNSImageFile snsImageFile = null;
                        // The tapped SelThumb is removed first, then its slot is freed and the
                        // file's count lowered, clearing m_bSelected when it reaches 0.
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);

                        select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);

                        if (selThumb.Type == 0) {
                            galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                            galleryFile.m_nSelectedCount--;

                            if (galleryFile.m_nSelectedCount == 0) {
                                galleryFile.m_bSelected = false;
                            }
                            // Only phone photos recompute a header here, because SNS grids have no
                            // headers, and only while the grid still shows that photo there.
                            int nPos = galleryFile.m_nGridPosition;
                            if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                    && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == galleryFile)
                                checkAllSelected(data.get(nPos).headerIndex);
                        } else {
                            snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());
                            snsImageFile.m_nSelectedCount--;
                            if (snsImageFile.m_nSelectedCount == 0) {
                                snsImageFile.m_bSelected = false;
                            }
                        }

                        // Both views are refreshed, because the removed photo may be in the grid
                        // and is gone from the strip.
                        showGridView();
                        showSelInfo();
                    }
                };

                mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, removeListener, options, imageLoader);
                horizontalListView.setAdapter(mSelectedPhotoAdapter);
            }
            mSelectedPhotoAdapter.notifyDataSetChanged();


            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    horizontalListView.scrollTo(Utils.convertDipToPixels(LongStickerSelectImageActivity.this, 80)*PhotoImageContents.selectedThumbIds.size());
                    return true;
                }
            }).sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Takes files from cursor no onward into free slots until IMG_COUNT is reached.
     * Already-selected files and those failing format, pixel or byte limits are skipped. val true
     * also takes under-size photos flagged IsLow, and false takes only those meeting the slot's
     * minimum.
     */
    private void selAllFiles(boolean val)
    {
        int fileCount = 0;
        PhotoImageContents.SelThumb thumbID;
        if(m_nFromSNS != SNS_PHONE)
        {
            fileCount = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        }
        else
        {
            if(m_nSelectedDirId < 0) {
                fileCount = GalleryContents.galleryFiles.size();
            }
            else
                fileCount = GalleryContents.getFileCntInDir(m_nSelectedDirId);	// 이 디렉토리안 파일개수
        }

        GalleryContents.GalleryFile galleryFile = null;
        SNSContents.SNSImageFile snsImageFile = null;
        for(int i=no; i<fileCount; i++)
        {
            // Stops as soon as the list is full, even if files remain.
            if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) break;

            String fileExt;
            int width = 0, height = 0;
            thumbID = new PhotoImageContents.SelThumb();
            long fileSize = 0;
            if(m_nFromSNS == 0)
            {
                galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)
                {
                    galleryFile.setImageSizeFromFile();
                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                }
                width = galleryFile.m_nWidth;
                height = galleryFile.m_nHeight;
                thumbID.Type = 0;
                thumbID.ThumbIds = galleryFile.m_lThumbnailId;
                fileExt = galleryFile.m_strFileExtension;
                fileSize = galleryFile.m_lSize;
            }
            else
            {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                width = snsImageFile.m_nWidth;
                height = snsImageFile.m_nHeight;
                thumbID.Type = m_nFromSNS;
                thumbID.ThumbIds = snsImageFile.m_lThumbnailId;
                fileExt = snsImageFile.m_strFileExtension;
                fileSize = 31457280L;
            }
            int PageNo = 0;
            int ImageNo = 0;
            // The free slot is found again for each file, because the previous file may have taken
            // it.
            for(int k=0; k<select_Image_status.size(); k++)
            {
                boolean isFind = false;
                for(int n=0; n<select_Image_status.get(k).size(); n++)
                {
                    if(select_Image_status.get(k).get(n) == false)
                    {
                        ImageNo = n;
                        PageNo = k;
                        isFind = true;
                        break;
                    }
                }
                if(isFind) break;
            }
            int RecommandWidth = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
            int RecommandHeight = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

            if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbID))
            {
                if((fileExt.toLowerCase().equals("jpg")||fileExt.toLowerCase().equals("jpeg")||fileExt.toLowerCase().equals("png")|| fileExt.toLowerCase().equals("heic")|| fileExt.toLowerCase().equals("heif"))
                        && width <= 13000 && height <= 13000 && fileSize <= 31457280L)
                {
                    if(val || (width >= RecommandWidth && height >= RecommandHeight)){

                        if(m_nFromSNS == 0) {

                            galleryFile.m_bSelected = true;
                            galleryFile.m_nSelectedCount++;
                        } else {
                            snsImageFile.m_bSelected = true;
                            snsImageFile.m_nSelectedCount++;
                        }

                        thumbID.PageNo = PageNo;
                        thumbID.ImageNo = ImageNo;
                        if(width < RecommandWidth || height < RecommandHeight)
                            thumbID.IsLow = true;
                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(PageNo).set(ImageNo, true);

                        m_nSelPage = PageNo;
                        setChangeGallery(PageNo);
                    }
                }
            }
            // Every visited file's header tick is recomputed, selected or not.
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
        }
    }

    /**
     * Finds the grid position of the photo entry for the file at this position in m_arrFileIndexs
     * by a linear scan. It returns 0 when no entry matches.
     */
    private int getPositionOfEntity(int position) {
        int initialization = 0;
        for(int i = 0; i < data.size(); i++) {

            if(data.get(i).getItemType() != 2) continue;
            if(m_arrFileIndexs.get(position).equals(data.get(i).getData())){
                initialization = i;
                break;
            }
        }
        return initialization;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only RESULT_OK is handled. A cancelled zoom viewer or login leaves everything unchanged.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == RESULT_CODE_FOR_IMAGE_ZOOM)
            {
                // The zoom viewer returns the whole slot-flag table, which replaces this one.
                // gridArray lists the grid positions whose headers need their tick recomputed.
                select_Image_status = (ArrayList) intent.getSerializableExtra("SelectStatus");
                showGridView();
                if(UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
                ArrayList<Integer> GridArray = (ArrayList<Integer>) intent.getSerializableExtra("gridArray");
                for (int i = 0; i < GridArray.size(); i++) {

                    checkAllSelected(mAdapter.getData().get(GridArray.get(i)).headerIndex);

                }
                // Same shortcut as the tap path: a single-photo product of type 12 goes on once
                // its slot is filled.
                if (mCurSticker.m_nProductType == 12) {
                    if (IMG_COUNT == 1) {
                        if (PhotoImageContents.selectedThumbIds.size() == 1) {
                            onNext();
                            return;
                        }
                    }
                }
            }
            else if(requestCode == RESULT_CODE_FOR_SNS_KAKAO)
            {
                // A successful login has filled this source's SNSFiles. The steps match the loaded
                // case of the source buttons, and each login result repeats them for its own
                // source.
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }
            else if(requestCode == RESULT_CODE_FOR_SNS_GOOGLE)
            {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }
            else if(requestCode == RESULT_CODE_FOR_SNS_FACEBOOK)
            {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }else if(requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM)
            {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                {
                    m_arrFileIndexs.add(i);
                }

                makeImageData(0);
            }
        }
    }

    /**
     * Downloads one SNS image to filePath unless it already exists. It shows the applying
     * animation and blocks grid taps while it runs, then redraws the preview so the new file is
     * drawn.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {

        public String imageUrl;
        public String filePath;
        public int success;

        public DownloadThumbnail(String imageUrl, String filePath){
            this.imageUrl = imageUrl;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            if(findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            // Starts the 12-frame animation. onPostExecute removes its pending message, which
            // stops it.
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            File f = new File(filePath);
            if(!f.exists()) {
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
     * Builds the product's photo list. Each page gets a list with one DicaBookFile per slot, or
     * null for an empty slot, taken from the SelThumb whose PageNo and ImageNo match. SNS
     * originals not yet on disk are downloaded on a worker thread before the make-product screen
     * starts, and that screen also gets the first template's frame count.
     */
    void onNext()
    {
        ArrayList<String> Url_List = new ArrayList<String>();
        ArrayList<String> File_Path = new ArrayList<String>();
        for(int k=0; k<PhotoImageContents.selectedThumbIds.size(); k++) {
            PhotoImageContents.SelThumb curThumb = PhotoImageContents.selectedThumbIds.get(k);
            if(curThumb.Type != SNS_PHONE) {
                SNSContents.SNSImageFile sFile = PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles.elementAt(curThumb.ThumbIds.intValue());
                // Originals are stored as PHOTO_FROM_SNS_DIR plus the file name, apart from the
                // "_.jpg" thumbnails. Only those missing on disk are queued for download.
                File file = new File(GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + sFile.m_strName);
                if(!FileManager.isFileExist(file)) {
                    Url_List.add(sFile.m_strOriginalUrl);
                    File_Path.add(GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + sFile.m_strName);
                }
            }
        }

        mCurSticker.m_lstPhotoFiles.clear();
        for (int i = 0; i < select_Image_status.size(); i++) {

            ArrayList<DicaBookFile> tmep_lstPhotoFiles = new ArrayList<>();
            tmep_lstPhotoFiles.clear();
            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                DicaBookFile bFile = new DicaBookFile();

                if (select_Image_status.get(i).get(j)) {

                    for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                        PhotoImageContents.SelThumb curThumb = PhotoImageContents.selectedThumbIds.get(k);
                        if (curThumb.PageNo == i && curThumb.ImageNo == j) {
                            if (curThumb.Type == 0) {
                                GalleryContents.GalleryFile curFile = GalleryContents.getGalleryFileByThumbId(curThumb.ThumbIds);
                                bFile.m_nThumbId = curFile.m_lThumbnailId;
                                bFile.m_strFilePath = curFile.m_strFullPath;
                                bFile.m_nRotation = Utils.GetExifOrientation(curFile.m_strFullPath);
                                if(curFile.m_nWidth == 0 || curFile.m_nHeight == 0)
                                {
                                    curFile.setImageSizeFromFile();
                                    curFile.m_strPhotoDate = GlobalFunction.getPhotoDate(curFile.m_strFullPath);
                                }
                                bFile.m_Width = curFile.m_nWidth;
                                bFile.m_Height = curFile.m_nHeight;
                            } else {

                                SNSContents.SNSImageFile sFile = PhotoImageContents.SNS.elementAt(curThumb.Type).SNSFiles.get(curThumb.ThumbIds.intValue());
                                bFile.m_nThumbId = sFile.m_lThumbnailId;
                                bFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + sFile.m_strName;
                                // For an SNS original still to be downloaded this reads a file
                                // that is not there yet. The worker thread reads the rotation
                                // again after downloading.
                                bFile.m_nRotation = Utils.GetExifOrientation(bFile.m_strFilePath);
                                bFile.m_Width = sFile.m_nWidth;
                                bFile.m_Height = sFile.m_nHeight;
                            }
                            tmep_lstPhotoFiles.add(bFile);
                            break;
                        }
                    }
                } else
                {
                    tmep_lstPhotoFiles.add(null);
                }
            }
            mCurSticker.m_lstPhotoFiles.add(tmep_lstPhotoFiles);
        }

        if(Url_List.size() > 0)
        {
            // The wait dialog is shown only while downloads are needed, and the worker thread
            // dismisses it.
            if(waitDlg != null && !waitDlg.isShowing())
                waitDlg.show();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    for(int i=0; i<Url_List.size(); i++)
                    {
                        Utils.downloadFile(Url_List.get(i), File_Path.get(i));
                    }
                    // Downloaded files did not exist when the rotations were first read, so their
                    // EXIF rotation is read again now.
                    for (ArrayList<DicaBookFile> page : mCurSticker.m_lstPhotoFiles)
                        for (DicaBookFile bFile : page)
                            if (bFile != null && File_Path.contains(bFile.m_strFilePath))
                                bFile.m_nRotation = Utils.GetExifOrientation(bFile.m_strFilePath);

                    if(waitDlg != null && waitDlg.isShowing())
                        waitDlg.dismiss();

                    Intent intent = new Intent(LongStickerSelectImageActivity.this, LongStickerMakeProductActivity.class);
                    intent.putExtra("LongSticker", mCurSticker);
                    intent.putExtra("ImageCount", mPageListTemplate.get(0).mListImageFrame.size());
                    startActivity(intent);
                    finish();

                    overridePendingTransition(0, 0);
                }
            }).start();
        }
        else
        {
            Intent i = new Intent(this, LongStickerMakeProductActivity.class);
            i.putExtra("LongSticker", mCurSticker);
            i.putExtra("ImageCount", mPageListTemplate.get(0).mListImageFrame.size());
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    // Checks the file at the given position and selects it, recursing to the next one until the count is reached.
    void onSelect(int no) {
        // The first call of a walk shows the loading view. Every branch that ends the walk hides
        // it again.
        if(no == 0) {
            if(findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }



        PhotoCheckDlg dlg = new PhotoCheckDlg(this);
        dlg.ALLOW_LOW = true;
        // The cursor is kept in a field, because the dismiss listener and selAllFiles continue
        // from it after this call returns.
        this.no = no;
        // The walk goes on while files remain and slots are free. Otherwise it refreshes the views
        // and ends.
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {

            // After the user chose apply-to-all in a low-resolution dialog, the remaining files go
            // to selAllFiles in one pass. Allow says whether under-size photos are taken, and the
            // flag is then cleared.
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
            } else {
                String fileExt;
                long fileSize = 0;
                int width = 0, height = 0;
                GalleryContents.GalleryFile galleryFile = null;
                SNSContents.SNSImageFile snsImageFile = null;
                String file = "";
                PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
                // Phone files follow the grid order through m_arrFileIndexs, SNS files are taken
                // by position.
                if (m_nFromSNS == 0) {
                    galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                    thumbID.ThumbIds = galleryFile.m_lThumbnailId;
                    thumbID.Type = 0;
                    if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)
                    {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }
                    width = galleryFile.m_nWidth;
                    height = galleryFile.m_nHeight;
                    fileExt = galleryFile.m_strFileExtension;
                    file = galleryFile.m_strFullPath;
                    fileSize = galleryFile.m_lSize;

                } else {
                    snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                    thumbID.ThumbIds = snsImageFile.m_lThumbnailId;
                    thumbID.Type = m_nFromSNS;

                    width = snsImageFile.m_nWidth;
                    height = snsImageFile.m_nHeight;
                    fileExt = snsImageFile.m_strFileExtension;
                    file = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] + snsImageFile.m_strName;
                    // As in the tap path, SNS files get exactly the byte limit, so only format and
                    // pixel size can reject them.
                    fileSize = 31457280L;
                }


                if (thumbID.Type == 0)
                    dlg.mFromSNS = false;
                else
                    dlg.mFromSNS = true;


                // Free-slot search in page order, then slot order, as in the tap path.
                boolean exit_flag = false;
                int PageNo = 0;
                int ImageNo = 0;
                for (int k = 0; k < select_Image_status.size(); k++) {
                    for (int n = 0; n < select_Image_status.get(k).size(); n++) {
                        if (select_Image_status.get(k).get(n) == false) {
                            ImageNo = n;
                            PageNo = k;
                            exit_flag = true;
                            break;
                        }
                    }
                    if (exit_flag) break;

                }
                int finalPageNo = PageNo;
                int finalImageNo = ImageNo;
                int RecommandWidth = MinWidHet.get(finalPageNo).get(finalImageNo).MinWidth;
                int RecommandHeight = MinWidHet.get(finalPageNo).get(finalImageNo).MinHeight;

                if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbID)) {
                    // Files failing format, pixel or byte limits were already listed by the
                    // select-all button, so they are skipped here without a dialog and the walk
                    // moves on.
                    if (!(fileExt.toLowerCase().equals("jpg") || fileExt.toLowerCase().equals("jpeg") || fileExt.toLowerCase().equals("png") || fileExt.toLowerCase().equals("heic") || fileExt.toLowerCase().equals("heif"))
                            || width > 13000 || height > 13000 || fileSize > 31457280L) {
                        checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                        this.no++;
                        if(this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(this.no);
                        } else {
                            showSelInfo();
                            showGridView();
                            setGalleryAdapter();
                            if (findViewById(R.id.layoutLoading) != null)
                                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            mloadingImageHandler.removeMessages(0);
                            return;
                        }
                    } else if (width >= RecommandWidth && height >= RecommandHeight) {

                        if (thumbID.Type == 0) {
                            galleryFile.m_bSelected = true;
                            galleryFile.m_nSelectedCount++;
                        } else {
                            snsImageFile.m_bSelected = true;
                            snsImageFile.m_nSelectedCount++;
                        }

                        thumbID.PageNo = PageNo;
                        thumbID.ImageNo = ImageNo;
                        thumbID.IsLow = false;

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(PageNo).set(ImageNo, true);

                        m_nSelPage = PageNo;
                        setChangeGallery(PageNo);

                        checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

                        this.no++;
                        if(this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(this.no);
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
                            return;
                        }
                    }
                    else {
                        // Under-size photo: m_bSelected is set before the user answers, and the
                        // dismiss listener clears it again if the photo is rejected.
                        if (thumbID.Type == 0) {
                            GalleryContents.GalleryFile curFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                            curFile.m_bSelected = true;
                        } else {
                            SNSContents.SNSImageFile sFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                            sFile.m_bSelected = true;
                        }
                        if (ALL_Apply) {
                            checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

                            this.no++;
                            if(this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT){
                                onSelect(this.no);
                            } else {
                                if (findViewById(R.id.layoutLoading) != null) {
                                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                                }
                                mloadingImageHandler.removeMessages(0);
                                return;
                            }
                        } else {
                            // The dialog gets the slot's minimum and the photo's size to show,
                            // plus the target page and slot.
                            dlg.recommand_width = RecommandWidth;
                            dlg.recommand_height = RecommandHeight;
                            dlg.photo_width = width;
                            dlg.photo_height = height;
                            dlg.pageNo = PageNo;
                            dlg.imageNo = ImageNo;
                            dlg.mSelThumsArray.add(file);
                            dlg.mSelReasons.add("LOW");
                        }
                    }
                } else {
                    checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                    this.no++;
                    if(this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                        onSelect(this.no);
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
                        return;
                    }
                }

                // The walk pauses while the dialog is up. Its dismiss listener continues from the
                // next file.
                if (dlg.mSelThumsArray.size() > 0) {
                    Dlg_flag = true;
                    dlg.show();
                    GalleryContents.GalleryFile finalGalleryFile = galleryFile;
                    SNSContents.SNSImageFile finalSnsImageFile = snsImageFile;
                    // Accepting adds the photo flagged IsLow to the slot found before the dialog
                    // and sets Allow. The dialog's select-all choice sets ALL_Apply, so the next
                    // onSelect call hands the rest to selAllFiles with that Allow value.
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (((PhotoCheckDlg) dialogInterface).mIsDirty) {
                                if (thumbID.Type == 0) {
                                    finalGalleryFile.m_bSelected = true;
                                    finalGalleryFile.m_nSelectedCount++;
                                } else {
                                    finalSnsImageFile.m_bSelected = true;
                                    finalSnsImageFile.m_nSelectedCount++;
                                }

                                thumbID.PageNo = finalPageNo;
                                thumbID.ImageNo = finalImageNo;
                                thumbID.IsLow = true;
                                PhotoImageContents.selectedThumbIds.add(thumbID);
                                select_Image_status.get(finalPageNo).set(finalImageNo, true);
                                m_nSelPage = finalPageNo;
                                Allow = true;
                            } else {
                                // A rejected photo leaves its slot free and the file unselected.
                                select_Image_status.get(finalPageNo).set(finalImageNo, false);
                                if (thumbID.Type == 0)
                                    finalGalleryFile.m_bSelected = false;
                                else
                                    finalSnsImageFile.m_bSelected = false;
                                Allow = false;
                            }

                            checkAllSelected(data.get(getPositionOfEntity(LongStickerSelectImageActivity.this.no)).headerIndex);
                            LongStickerSelectImageActivity.this.no++;

                            if (((PhotoCheckDlg) dialogInterface).ALL_Select) {
                                ALL_Apply = true;
                            } else {
                                ALL_Apply = false;
                            }
                            if (LongStickerSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                                onSelect(LongStickerSelectImageActivity.this.no);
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

                } else
                    return;
            }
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
            return;
        }

    }

    /**
     * Cycles the applying animation every 100 ms through 12 frames. The index is raised before it
     * is used and wraps from 12 to 0, so the first frame shown is copying_02. If the image view is
     * missing, it stops without posting again.
     */
    private Handler mApplyingImageHandler = new Handler()
    {
        int imageIdx = 0;
        @Override
        public void handleMessage(Message msg) {
            if(findViewById(R.id.imgApplying) == null) return;
            imageIdx++;
            if(imageIdx == 12) imageIdx = 0;
            switch(imageIdx)
            {
                case 0:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_01);
                    break;
                case 1:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_02);
                    break;
                case 2:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_03);
                    break;
                case 3:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_04);
                    break;
                case 4:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_05);
                    break;
                case 5:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_06);
                    break;
                case 6:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_07);
                    break;
                case 7:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_08);
                    break;
                case 8:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_09);
                    break;
                case 9:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_10);
                    break;
                case 10:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_11);
                    break;
                case 11:
                    ((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_12);
                    break;
            }
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Asks before leaving. On yes it opens the design selection screen, finishes this one and
     * clears the shared selection list.
     */
    @Override
    public void onBackPressed() {
        Confirm2Dlg confirmDlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        confirmDlg.show();
        confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(((Confirm2Dlg)dialog).mIsDirty)
                {
                    isLoading = false;
                    Intent i = new Intent(LongStickerSelectImageActivity.this, LongStickerDesignSelectActivity.class);
                    startActivity(i);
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

        // Later resumes reload the gallery and rebuild the folder list only when reLoadGallery
        // reports a change. The folder list's auto-click then re-lists the chosen folder.
        if(mFirstLoad == false)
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
     * Walks the chosen header's photos from the first unvisited one: index dataList.size() minus
     * m_nDayPhotoCount. For example, 5 photos with 2 left start at index 3. Selected and rejected
     * photos count down and the loop goes on. An under-size photo without ALL_SKIP is parked in
     * dlg and the method returns without counting it, so the dismiss listener counts it.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        // Nothing happens when the list is already full.
        if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) return;
        while(m_nDayPhotoCount > 0)
        {
            int curIdx = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size()-m_nDayPhotoCount);
            int index = mAdapter.getData().get(curIdx).getData();
            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile snsImageFile = null;
            int fileWidth = 0, fileHeight = 0;
            long fileSize = 0;
            String fileExt;
            String strSmallFile="";
            String strOriginalFile="";
            PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
            thumbID.Type = m_nFromSNS;
            if(m_nFromSNS == 0)
            {
                file = GalleryContents.galleryFiles.elementAt(index);
                thumbID.ThumbIds = file.m_lThumbnailId;
            }
            else
            {
                snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
                thumbID.ThumbIds = snsImageFile.m_lThumbnailId;
            }
            int find = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbID);


            // A photo already in the selection list is passed over and counted as visited.
            if(find < 0)
            {
                if(thumbID.Type == 0)
                {
                    if(file.m_nWidth == 0 || file.m_nHeight == 0)
                    {
                        file.setImageSizeFromFile();
                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                    }

                    fileWidth = file.m_nWidth;
                    fileHeight = file.m_nHeight;
                    fileExt = file.m_strFileExtension;
                    strSmallFile = file.m_strFullPath;
                    strOriginalFile = file.m_strFullPath;
                    fileSize = file.m_lSize;
                }
                else
                {
                    fileWidth = snsImageFile.m_nWidth;
                    fileHeight = snsImageFile.m_nHeight;
                    fileExt = snsImageFile.m_strFileExtension;
                    strSmallFile = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] +snsImageFile.m_strName;
                    strOriginalFile = snsImageFile.m_strOriginalUrl;
                    // SNS photos start their thumbnail download here so the preview can draw them.
                    new DownloadThumbnail(snsImageFile.m_strSmallUrl, strSmallFile + "_.jpg").execute();
                    fileSize = 31457280L;
                }
                if(fileWidth < 0 || fileHeight < 0)
                    fileExt = "UNKNOWN";

                int PageNo=0;
                int ImageNo=0;
                for(int k=0; k<select_Image_status.size(); k++)
                {
                    boolean isFind = false;
                    for(int n=0; n<select_Image_status.get(k).size(); n++)
                    {
                        if(select_Image_status.get(k).get(n) == false)
                        {
                            ImageNo = n;
                            PageNo = k;
                            isFind = true;
                            break;
                        }
                    }
                    if(isFind) break;
                }

                int RecommandWidth = MinWidHet.get(PageNo).get(ImageNo).MinWidth;
                int RecommandHeight = MinWidHet.get(PageNo).get(ImageNo).MinHeight;

                // After the user ticked select-all in the day dialog, under-size photos are taken
                // without asking and flagged IsLow. Only format, pixel and byte failures are
                // skipped.
                if(ALL_SKIP)
                {
                    if(!(fileExt.toLowerCase().equals("jpg")||fileExt.toLowerCase().equals("jpeg")||fileExt.toLowerCase().equals("png")|| fileExt.toLowerCase().equals("heic")|| fileExt.toLowerCase().equals("heif"))
                            ||fileWidth > 13000 || fileHeight > 13000 || fileSize > 31457280L) {
                        m_nDayPhotoCount--;
                        continue;
                    }

                    if(thumbID.Type == 0) {

                        file.m_bSelected = true;
                        file.m_nSelectedCount++;
                    }
                    else {
                        snsImageFile.m_bSelected = true;
                        snsImageFile.m_nSelectedCount++;
                    }

                    if(fileWidth < RecommandWidth || fileHeight < RecommandHeight)
                    {
                        thumbID.IsLow = true;
                    }
                    thumbID.PageNo = PageNo;
                    thumbID.ImageNo = ImageNo;
                    PhotoImageContents.selectedThumbIds.add(thumbID);

                    select_Image_status.get(PageNo).set(ImageNo, true);

                    m_nDayPhotoCount--;

                    if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                        return;
                }
                else{
                    if(!(fileExt.toLowerCase().equals("jpg")||fileExt.toLowerCase().equals("jpeg")||fileExt.toLowerCase().equals("png")|| fileExt.toLowerCase().equals("heic")||fileExt.toLowerCase().equals("heif"))||fileWidth > 13000 ||
                            fileHeight > 13000 || fileSize > 31457280L) {
                        m_nDayPhotoCount--;
                        continue;
                    }

                    // Without ALL_SKIP, only photos meeting the slot's minimum are taken directly.
                    if(fileWidth >= RecommandWidth && fileHeight >= RecommandHeight) {

                        if(thumbID.Type == 0) {

                            file.m_bSelected = true;
                            file.m_nSelectedCount++;
                        }
                        else {
                            snsImageFile.m_bSelected = true;
                            snsImageFile.m_nSelectedCount++;
                        }

                        if(fileWidth < RecommandWidth || fileHeight < RecommandHeight)
                        {
                            thumbID.IsLow = true;
                        }
                        thumbID.PageNo = PageNo;
                        thumbID.ImageNo = ImageNo;
                        PhotoImageContents.selectedThumbIds.add(thumbID);

                        select_Image_status.get(PageNo).set(ImageNo, true);

                        m_nDayPhotoCount--;

                        if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            return;
                    }
                    else
                    {
                        // The dialog is shown by the task's onPostExecute only when galleryFile
                        // has been set here.
                        dlg.galleryFile = file;
                        dlg.recommand_width = RecommandWidth;
                        dlg.recommand_height = RecommandHeight;
                        dlg.photo_width = fileWidth;
                        dlg.photo_height = fileHeight;
                        dlg.mSelThumsArray.add(strOriginalFile);
                        dlg.mSelReasons.add("LOW");
                        return;
                    }
                }

            }
            else{
                m_nDayPhotoCount--;
            }

        }
    }
    /**
     * Runs selectAllPhotoOfDay on the UI thread in onPostExecute, since doInBackground does
     * nothing. If a photo was parked, its dialog is shown. The dismiss listener records the
     * answer, counts the photo and starts a new task, which repeats until the day is done or the
     * list is full.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void>
    {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            photoCheckDlg = new PhotoCheckDlg(LongStickerSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    if (dlg.mIsDirty) {
                        // The free slot is looked up when the user answers, so selections made
                        // meanwhile are taken into account.
                        int PageNo = 0;
                        int ImageNo = 0;
                        for (int k = 0; k < select_Image_status.size(); k++) {
                            boolean isFind = false;
                            for (int n = 0; n < select_Image_status.get(k).size(); n++) {
                                if (select_Image_status.get(k).get(n) == false) {
                                    ImageNo = n;
                                    PageNo = k;
                                    isFind = true;
                                    break;
                                }
                            }
                            if (isFind) break;
                        }
                        dlg.galleryFile.m_bSelected = true;
                        dlg.galleryFile.m_nSelectedCount++;

                        PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
                        thumbID.Type = m_nFromSNS;
                        thumbID.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        thumbID.IsLow = true;
                        thumbID.PageNo = PageNo;
                        thumbID.ImageNo = ImageNo;

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(PageNo).set(ImageNo, true);

                        if (dlg.ALL_Select) {
                            ALL_SKIP = true;
                        } else {
                            ALL_SKIP = false;
                        }
                    }
                    // The asked photo counts as visited whether it was accepted or not, so the
                    // next task starts after it.
                    m_nDayPhotoCount--;

                    new SelectAllPhotoOfDayTask().execute();
                }
            });

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if(photoCheckDlg.galleryFile != null)
                photoCheckDlg.show();

            // When the day is finished or the list is full, the day's header tick and the views
            // are refreshed. A task started after the last answer has nothing left to walk and
            // ends here.
            if(m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
            {
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                if(UpDownStatus) {
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
            }
        }
    }
    /**
     * A header is ticked only when every photo listed in its dataList is in the selection list.
     * The scan stops at the first missing one. An empty dataList leaves i at 0, which equals its
     * size, so it counts as ticked.
     */
    private void checkAllSelected(int position) {
        PinnedHeaderEntity<Integer> headerItem = data.get(position);
        int i;
        for(i = 0; i < headerItem.dataList.size(); i++) {
            int index = data.get(headerItem.dataList.get(i)).getData();
            PhotoImageContents.SelThumb selectThumbId = new PhotoImageContents.SelThumb();
            selectThumbId.Type = m_nFromSNS;
            if(m_nFromSNS == 0)
            {
                selectThumbId.ThumbIds = GalleryContents.galleryFiles.elementAt(index).m_lThumbnailId;
            }
            else
            {
                selectThumbId.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index).m_lThumbnailId;
            }

            if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectThumbId) < 0)
                break;
        }
        if(i == headerItem.dataList.size())
            headerItem.setAllSelect(true);
        else
            headerItem.setAllSelect(false);
    }
    /**
     * On a ticked header, every photo in the group is removed from the selection list (up to its
     * selection count), its slots are freed and its count reset. On an unticked header, and when
     * slots remain, SelectAllPhotoOfDayTask fills slots with the day's photos.
     */
    private void clickHeader(int position){
        PinnedHeaderEntity<Integer> item = mAdapter.getData().get(position);
        if(item.dataList.size() == 0) return;
        if(item.isAllSelect()){

            item.setAllSelect(false);
            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile snsImageFile = null;
            // Photo entries directly follow their header in data, as makeImageData builds them, so
            // positions position+1 to position+dataList.size() are this group.
            for(int i = 1; i <= item.dataList.size(); i++){
                int index = mAdapter.getData().get(position + i).getData();
                PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                int SelectedCount = 0;
                selectedId.Type = m_nFromSNS;
                if(m_nFromSNS == 0)
                {
                    file = GalleryContents.galleryFiles.elementAt(index);
                    selectedId.ThumbIds = file.m_lThumbnailId;
                    SelectedCount = file.m_nSelectedCount;
                }
                else
                {
                    snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
                    selectedId.ThumbIds = snsImageFile.m_lThumbnailId;
                    SelectedCount = snsImageFile.m_nSelectedCount;
                }

                int selIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                if(selIdx >= 0)
                {
                    PhotoImageContents.SelThumb lastId = PhotoImageContents.selectedThumbIds.get(selIdx);
                    // A photo chosen several times has one SelThumb per slot. Each pass removes
                    // one and frees its slot, and the loop stops early when none is left.
                    for(int n=0; n<SelectedCount; n++)
                    {
                        selIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                        if(selIdx<0) break;
                        lastId = PhotoImageContents.selectedThumbIds.get(selIdx);
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, lastId);
                        select_Image_status.get(lastId.PageNo).set(lastId.ImageNo, false);
                    }

                    if(lastId.Type == 0) {
                        file.m_bSelected = false;
                        file.m_nSelectedCount = 0;
                    } else {
                        snsImageFile.m_bSelected = false;
                        snsImageFile.m_nSelectedCount = 0;
                    }

                    if(UpDownStatus) {
                        setChangeGallery(lastId.PageNo);
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                }
            }

            showGridView();
        }else {

            if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT+"장의 사진을 선택해 주십시오.");
            }
            else if(PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && item.dataList.size() != 0){
                mSelectedHeaderEntity = item;
                m_nDayPhotoCount = mSelectedHeaderEntity.dataList.size();
                ALL_SKIP = false;
                new SelectAllPhotoOfDayTask().execute();
            }
        }
    }

    /**
     * Fetches the account's Instagram images. It reads media_count from /me, then pages through
     * /me/media 100 items at a time, collecting IMAGE items and image children of CAROUSEL_ALBUM
     * items until limitCnt or the media count is reached. The six parallel lists are kept across
     * runs, so more photos are added on later fetches.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {

        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait=null;

        protected void onPreExecute(){
            loadingFlag = true;
            try{
                // A dialog that fails to show does not stop the fetch. onPostExecute dismisses it
                // when it exists.
                m_dlgWait = new LoadingDialog(LongStickerSelectImageActivity.this);
                m_dlgWait.show();
            }catch(Exception e){
            }
        }

        protected Long doInBackground(URL... urls) {
            //get user pics

            Boolean hasNext = false;
            int totalCount = 0;
            try {
                InstagramRequest request;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                request = new InstagramRequest(m_InstagramSession);

                String userData = "";
                params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username" ));

                userData = request.createRequest("GET", "/me",params);

                // An empty reply leaves totalCount at 0, so the do-while below runs once and
                // stops, since the photo count cannot be below 0.
                if(!userData.equals("")){

                    JSONObject userObj = (JSONObject) new JSONTokener(userData).nextValue();
                    String userId = "";

                    if(userObj.has("id")){
                        userId = userObj.getString("id");
                    }

                    if(userObj.has("media_count")){
                        totalCount = userObj.getInt("media_count");
                    }
                }

                params.clear();
                int limit=100;
                params.add(new BasicNameValuePair("limit", String.valueOf(limit) ));
                params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}" ));
                String userMedia = "";

                request = new InstagramRequest(m_InstagramSession);
                userMedia = request.createRequest("GET", "/me/media",params);

                JSONObject next = null, pic;
                JSONArray picArray=null;

                do {
                    if(!userMedia.equals("")){

                        // Line breaks are removed from the reply before it is parsed as JSON.
                        userMedia = userMedia.replace("\n", "").replace("\r", "");
                        JSONObject mediaObj =null;
                        picArray = null;
                        try {
                            mediaObj = (JSONObject) new JSONTokener(userMedia).nextValue();
                        }catch(Exception e){ instagramStatus = false; }

                        // org.json's getJSONObject throws when "paging" is missing. The outer
                        // catch then marks the fetch failed, and onPostExecute closes the screen.
                        next = (mediaObj != null) ? mediaObj.getJSONObject("paging") : null;
                        if (next != null && next.has("next")) {
                            hasNext = true;
                            String nextUrl = next.getString("next");

                            // The next page is fetched before this page is read. userMedia then
                            // holds it for the next pass of the loop.
                            userMedia = Utils.getHttp(LongStickerSelectImageActivity.this, nextUrl);
                        } else
                            hasNext = false;

                        int mediaLength=0;
                        if(mediaObj != null){
                            picArray = mediaObj.getJSONArray("data");
                            mediaLength = picArray.length();
                        }

                        // Items past limitCnt are left for a later fetch. The scroll listener
                        // raises the cap.
                        if(photoList.size() < limitCnt) {
                            if (picArray != null) {
                                for (int i = 0; i < mediaLength; i++) {
                                    if (photoList.size() >= limitCnt) {
                                        break;
                                    }

                                    // An id already collected is skipped and the scan goes on.
                                    // Carousel children are stored as the parent id plus "_" and
                                    // the child index, so their parents are checked again, and the
                                    // URL check below keeps their images from being added twice.
                                    String id = ((JSONObject) picArray.getJSONObject(i)).getString("id");
                                    // A known id or URL is skipped, and the scan goes on with the
                                    // rest of the page.
                                    if (idList.contains(id)) {
                                        continue;
                                    }
                                    pic = picArray.getJSONObject(i);

                                    if (pic.getString("media_type").equals("IMAGE")) {
                                        String url = pic.getString("media_url");
                                        if (photoList.contains(url))
                                            continue;

                                        photoList.add(url);
                                        // readImageSize gives width at index 0 and height at index
                                        // 1, which become the photo's size for the resolution
                                        // checks.
                                        int[] imageSize = readImageSize(url);

                                        int width = imageSize[0];
                                        widthList.add(width);
                                        int height = imageSize[1];
                                        heightList.add(height);
                                        photothumb_List.add(url);
                                        // The timestamp is parsed with a numeric offset and stored
                                        // as year.month.day, which makeImageData's date split
                                        // accepts.
                                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                        Date getTime = timeFormat.parse(pic.getString("timestamp"));
                                        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy.MM.dd");
                                        photoDateList.add(formatDateTime.format(getTime));

                                        String idx = pic.getString("id");
                                        idList.add(idx);
                                    }
                                    else if(pic.getString("media_type").equals("CAROUSEL_ALBUM")){
                                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                        Date getTime = timeFormat.parse(pic.getString("timestamp"));
                                        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy.MM.dd");
                                        String strDate = formatDateTime.format(getTime);

                                        // Children share the parent's timestamp and id. Each one
                                        // gets its index as a suffix so the ids stay distinct.
                                        String idx = pic.getString("id");
                                        if(pic.has("children")) {
                                            JSONArray childrenArray = pic.getJSONObject("children").getJSONArray("data");
                                            for (int j = 0; j < childrenArray.length(); j++) {
                                                if (photoList.size() >= limitCnt) {
                                                    break;
                                                }
                                                pic = childrenArray.getJSONObject(j);
                                                id = pic.getString("id");

                                                if (pic.getString("media_type").equals("IMAGE")) {
                                                    String url = pic.getString("media_url");
                                                    if (photoList.contains(url))
                                                        continue;

                                                    photoList.add(url);
                                                    int[] imageSize = readImageSize(url);

                                                    int width = imageSize[0];
                                                    widthList.add(width);
                                                    int height = imageSize[1];
                                                    heightList.add(height);
                                                    photothumb_List.add(url);
                                                    // one date per added photo keeps the lists aligned
                                                    photoDateList.add(strDate);

                                                    idList.add(idx + "_" + j);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } else
                        hasNext = false;

                    // The loop stops once the cap is reached, even if more pages are left.
                    if(photoList.size() >= limitCnt) {
                        break;
                    }
                }while(photoList.size() < totalCount && hasNext == true);
            }
            catch(Exception e){

                instagramStatus = false;
                e.printStackTrace();
            }
            return 0L;

        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            try {
                if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }

                // On failure a toast is shown and the screen closes instead of showing a partial
                // list.
                if (instagramStatus == false) {
                    Toast.makeText(LongStickerSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (photoList == null)
                {
                    Log.d("Instagram", "No Photos Available");
                }
                else
                {
                    // The SNS vector is rebuilt from the start, so each entry's m_lThumbnailId
                    // equals its position. Other code uses ThumbIds as that position.
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                    for(int i=0; i<photoList.size(); i++)
                    {
                        Log.d("Instagram", "URL:"+photoList.get(i));

                        SNSContents.SNSImageFile file = new SNSContents.SNSImageFile();
                        file.m_lThumbnailId = i;
                        file.m_sId = idList.get(i);
                        file.m_strOriginalUrl = photoList.get(i);
                        file.m_strMediumUrl = photothumb_List.get(i);
                        file.m_strSmallUrl = photothumb_List.get(i);
                        // The name is the URL without its query string, minus the first seven
                        // characters, with every slash turned into an underscore. For an https
                        // URL, those seven characters are the scheme, the colon and one slash, so
                        // the name starts with an underscore from the second slash.
                        file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] string = file.m_strOriginalUrl.split("\\?");
                        // The extension is the text after the last dot of the path without its
                        // query, which the format checks compare against jpg, jpeg, png, heic and
                        // heif.
                        file.m_strFileExtension = string[0].substring(string[0].lastIndexOf(".")+1);
                        file.m_nWidth = widthList.get(i);
                        file.m_nHeight = heightList.get(i);
                        file.m_strTakenDate=photoDateList.get(i);

                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);
                    }

                    // The listing is rebuilt with every fetched photo, and the grid redrawn.
                    // loadingFlag is cleared so a later scroll can start another fetch.
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }

                    makeImageData(0);
                    loadingFlag = false;


                }

            } catch (Exception e) {
            }
        }
    }

}
