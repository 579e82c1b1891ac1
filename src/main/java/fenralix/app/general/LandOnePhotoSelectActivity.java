/*
 * Lets the user pick one photo, from the phone gallery or from one of four linked online accounts,
 * and returns it as the activity result under "SelFile". Startup polls on two handlers until the
 * base class's load counters match and the grid container has a width. It then builds the folder
 * list, whose first automatic click fills m_arrFileIndexs and calls makeImageData, which turns
 * those indexes into the header and photo rows the pinned-header grid shows. A tap runs format,
 * size and resolution checks and either accepts the photo at once or shows a check dialog whose
 * dirty dismissal accepts it; both paths go through onOneClickNext, which downloads missing
 * account files first. m_nFromSNS names the current source and decides whether grid indexes point
 * into GalleryContents.galleryFiles or into that source's list in PhotoImageContents.SNS, while
 * the selection in PhotoImageContents.selectedThumbIds is shared with the zoom viewer.
 */
package fenralix.app.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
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
import fenralix.app.utils.Utils;

/**
 * Members not declared here, such as imageLoader, options, mloadingImageHandler, reLoadGallery,
 * readImageSize and gotoHelpActivity, come from GalleryBaseActivity. The activity itself is the
 * click listener for the title, back, sort and source buttons.
 */
public class LandOnePhotoSelectActivity extends GalleryBaseActivity implements View.OnClickListener {

    /**
     * Reset to 0 whenever a folder with a real id is opened from the folder list.
     */
    int m_nSelCntInCurFolder;
    /**
     * Folder last opened from the folder list, looked up by id; stays as it was when the all-files
     * row is chosen.
     */
    GalleryContents.GalleryDir m_curDir;
    RelativeLayout layoutNewLoading;
    LinearLayout layoutList;
    LinearLayout layoutLoading;
    LinearLayout mSelPhotoList;
    ScrollView galleryList;
    GridView ImageGrid;
    RelativeLayout layoutSubPhone;
    RelativeLayout layoutImage;
    LinearLayout layoutSNSBottom;
    LinearLayout layoutBottom;

    RecyclerView mRecyclerView;

    public int nFileCntInDir;
    TextView txtDetailTitle;

    /**
     * Source codes. Each is both the position in PhotoImageContents.SNS and the Type stored in a
     * selection entry, with 0 standing for the phone gallery.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to tell a
     * zoom-viewer return from each account's login return.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    /**
     * Read from the launching intent in onCreate. The minimums go to both PhotoCheckDlg and the
     * zoom viewer; ALLOW goes to the dialog as ALLOW_LOW.
     */
    int MIN_WIDTH;
    int MIN_HEIGHT;
    boolean ALLOW;
    /**
     * Folder chosen in the folder list, with -1 standing for all gallery files. It is 0 until the
     * first automatic click in GalleryList sets it to -1.
     */
    int m_nSelectedDirId;

    /**
     * Current source, one of the SNS_ codes. It decides whether an index in data or
     * m_arrFileIndexs points into GalleryContents.galleryFiles or into
     * PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.
     */
    int m_nFromSNS;

    /**
     * Rows behind mAdapter. View type 1 is a date header whose data is 0; view type 2 is a photo
     * whose data is an index into the current source's file list. makeImageData clears and refills
     * it.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    /**
     * Position in m_lstSortType chosen in the sort dialog: 0 orders by create time newest first, 1
     * oldest first.
     */
    int m_nSortType = 0;
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};

    /**
     * Indexes into the current source's file list that the grid shows. makeImageData sorts them in
     * place for the phone source, and the zoom viewer receives them as its image list.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
    /**
     * Number of photos to pick. A new pick is refused with an alert once the selection holds this
     * many, and the direct-accept paths only proceed when it is 1.
     */
    int IMG_COUNT = 1;
    /**
     * Set until GalleryList's first run has auto-clicked the all-files row.
     */
    public boolean isFirst = true;
    /**
     * True while the folder panel is shown in place of the grid; the title and the phone button
     * toggle it.
     */
    public boolean isFolder = false;
    /**
     * Lets onResume skip the reload on the first resume, which the startup handler chain already
     * covers.
     */
    private boolean mFirstLoad = true;
    /**
     * Guards the scroll listener, because showGridView runs after every data change and each extra
     * listener would start another load on every bottom hit.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Cap on how many Instagram photos the download task collects. It starts at 96, and
     * readMoreInstagramImages raises it to the shown count plus 100.
     */
    int limitCnt = 96;
    /**
     * Set in InstagramDownloadTask.onPreExecute and cleared after the grid rebuild in its
     * onPostExecute; while it is set, readMoreInstagramImages starts no new task.
     */
    Boolean loadingFlag = false;
    /**
     * Instagram session token, re-read from the "fenralix_photo" preferences before each load-more
     * request.
     */
    String m_InstagramSession = "";
    /**
     * Parallel lists filled by InstagramDownloadTask. Entry i of each describes the same photo,
     * and onPostExecute builds SNS file i from them. They live on the activity, so each new task
     * appends to what earlier tasks collected.
     */
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    /**
     * Replaced in onCreate by the Instagram file vector of PhotoImageContents.SNS when that entry
     * exists.
     */
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();

    /**
     * Binds the views, shows the grid container in a loading state and starts the startup chain.
     * mLoadPhotoHandler polls until loading ends, then mGetWidHandler fills the grid. The
     * mloadingImageHandler messages started here are removed once the grid is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_select_new_main_land);

        // With the defaults, low resolution is allowed and both minimums are 0, so every size
        // passes the minimum check.
        ALLOW = getIntent().getBooleanExtra("ALLOW", true);
        MIN_WIDTH = (int)getIntent().getIntExtra("MIN_WIDTH", 0);
        MIN_HEIGHT = (int)getIntent().getIntExtra("MIN_HEIGHT", 0);

        txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);

        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = (LinearLayout)findViewById(R.id.layoutSNSBottom);
        layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
        mSelPhotoList = (LinearLayout)findViewById(R.id.selPhotoList);
        galleryList = (ScrollView) findViewById(R.id.GalleryList);
        ImageGrid = (GridView)findViewById(R.id.ImageGrid);
        layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        layoutImage = (RelativeLayout)findViewById(R.id.layoutImage);

        // The preview area and its toggle button stay hidden on this screen.
        layoutImage.setVisibility(View.GONE);
        findViewById(R.id.layoutPreview).setVisibility(View.GONE);
        findViewById(R.id.btnUpDownPreview).setVisibility(View.GONE);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.txtSortType).setOnClickListener(this);
        findViewById(R.id.btnSNSPhone).setOnClickListener(this);
        findViewById(R.id.btnSNSKakao).setOnClickListener(this);
        findViewById(R.id.btnSNSGoogle).setOnClickListener(this);
        findViewById(R.id.btnSNSFacebook).setOnClickListener(this);
        findViewById(R.id.btnSNSInstagram).setOnClickListener(this);
        // No Next button on this single-pick screen: a passing tap or an accepted dialog proceeds
        // at once through onOneClickNext.
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);

        // With a selection carried over, the title starts on the all-files label.
        if(GalleryContents.selectedThumbIds.size() > 0){
            txtDetailTitle.setText("모든 사진");
        }
        // Creates the adapter and grid while data is still empty. Rows arrive when the startup
        // chain reaches GalleryList, whose automatic row click calls makeImageData.
        showGridView();
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);

        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // The first poll runs after 50 ms, and the loading view stays up until mGetWidHandler
        // hides it.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);

        // Vector.elementAt throws when SNS holds fewer than five sources. The catch then leaves
        // the field's own empty vector in place.
        try {
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the adapter, grid layout, click handling and pinned headers on the first call only;
     * later calls just tell the adapter that data changed. Callers refill data first, usually
     * through makeImageData, which ends by calling this.
     */
    private void showGridView() {

        //Init Adapter
        if (mAdapter == null) {
            // Two view types: 1 for date headers and 2 for photo cells. The layouts registered
            // here must match the ids read in convert.
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }

                @Override
                protected void convert(BaseViewHolder baseViewHolder, PinnedHeaderEntity<Integer> item) {
                    switch (baseViewHolder.getItemViewType()) {
                        case 1:
                            baseViewHolder.getView(R.id.imgAll).setVisibility(View.GONE);
                            baseViewHolder.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2:
                            // For a photo row, the entity's data is an index into the current
                            // source's list, not an adapter position.
                            int position = item.getData();
                            String imgSrc;
                            // A selection entry is the pair of source and thumbnail id. This probe
                            // is compared against PhotoImageContents.selectedThumbIds, so the same
                            // thumbnail id from two sources counts as two different photos.
                            PhotoImageContents.SelThumb id = new PhotoImageContents.SelThumb();
                            id.Type = m_nFromSNS;
                            // Phone files load from a file URI built on the full path; account
                            // files load from their small URL.
                            if(m_nFromSNS == SNS_PHONE){
                                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(position);
                                imgSrc = "file://" + file.m_strFullPath;
                                id.ThumbIds = file.m_lThumbnailId;
                            }else {
                                SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(position);
                                imgSrc = snsFile.m_strSmallUrl;
                                id.ThumbIds = snsFile.m_lThumbnailId;
                            }

                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, id) >= 0) {
                                baseViewHolder.setVisible(R.id.iv_close, true);
                                baseViewHolder.setVisible(R.id.iv_fill, true);
                            } else {
                                baseViewHolder.setVisible(R.id.iv_close, false);
                                baseViewHolder.setVisible(R.id.iv_fill, false);
                            }
                            imageLoader.displayImage(imgSrc, (ImageView) baseViewHolder.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }
            };
            // Five columns. PinnedHeaderItemDecoration built with type 1 pins header rows, so the
            // current date label sticks at the top while scrolling.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            PinnedHeaderEntity<Integer> item = mAdapter.getData().get(position);
                            break;
                        case 2:
                            PinnedHeaderEntity<Integer> mData = mAdapter.getData().get(position);
                            // Index into the current source's list, taken from the row's data
                            // rather than from the adapter position.
                            int index = mData.getData();
                            PhotoImageContents.SelThumb id = new PhotoImageContents.SelThumb();
                            id.Type = m_nFromSNS;

                            GalleryContents.GalleryFile galleryFile = null;
                            SNSContents.SNSImageFile snsFile = null;

                            if(m_nFromSNS == SNS_PHONE){
                                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(index);
                                galleryFile = file;
                                id.ThumbIds = file.m_lThumbnailId;
                            }else {
                                snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
                                id.ThumbIds = snsFile.m_lThumbnailId;
                            }
                            // Not yet selected, so this is a new pick. When the selection already
                            // holds IMG_COUNT photos, only an alert is shown.
                            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, id)) {
                                if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT){
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }
                                String extension;
                                int width;
                                int height;
                                String filePath;
                                String downloadUrl;
                                long fileSize;
                                // Phone files whose size is still 0 are measured from the file
                                // here, and their photo date is read at the same time.
                                if(id.Type == 0){
                                    if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }

                                    width = galleryFile.m_nWidth;
                                    height = galleryFile.m_nHeight;
                                    extension = galleryFile.m_strFileExtension;
                                    filePath = galleryFile.m_strFullPath;
                                    downloadUrl = galleryFile.m_strFullPath;
                                    fileSize = galleryFile.m_lSize;
                                }else{
                                    // Account files use their stored size and target a file in
                                    // that source's folder of PHOTO_FROM_SNS_DIR, named after the
                                    // file. Their size is taken as 15*2*1024*1024 = 31457280,
                                    // equal to the limit below, so the file-size check passes for
                                    // them.
                                    width = snsFile.m_nWidth;
                                    height = snsFile.m_nHeight;
                                    extension = snsFile.m_strFileExtension;
                                    filePath = GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + snsFile.m_strName;
                                    downloadUrl = snsFile.m_strOriginalUrl;
                                    fileSize = 15 * 2 * 1024 * 1024;
                                }

                                // A negative width or height marks the format unknown, which sends
                                // the pick into the format branch of the checks below.
                                if(width < 0 || height < 0 ){
                                    extension = "UNKNOWN";
                                }

                                // Orders the sides as shorter then longer: a 4000x3000 photo gives
                                // mWidth 3000 and mHeight 4000. The shorter side is then checked
                                // against MIN_WIDTH and the longer against MIN_HEIGHT, so rotation
                                // does not change the outcome.
                                int mWidth = 0;
                                int mHeight = 0;
                                if (width > height) {
                                    mWidth = height;
                                    mHeight = width;
                                } else {
                                    mWidth = width;
                                    mHeight = height;
                                }
                                // The dialog gets the recommended and actual sizes, whether the
                                // photo comes from an account, and ALLOW_LOW, which tells it
                                // whether a low-resolution photo may still be accepted.
                                PhotoCheckDlg orderPhotoDlg = new PhotoCheckDlg(LandOnePhotoSelectActivity.this);
                                if(id.Type == 0)
                                    orderPhotoDlg.mFromSNS = false;
                                else
                                    orderPhotoDlg.mFromSNS = true;
                                orderPhotoDlg.ALLOW_LOW = ALLOW;
                                orderPhotoDlg.recommand_width = MIN_WIDTH;
                                orderPhotoDlg.recommand_height = MIN_HEIGHT;
                                orderPhotoDlg.photo_width = mWidth;
                                orderPhotoDlg.photo_height = mHeight;

                                // Effectively final copies, so the dismiss callback can reach
                                // them.
                                GalleryContents.GalleryFile finalGalleryFile = galleryFile;
                                SNSContents.SNSImageFile finalSnsFile = snsFile;
                                String finalFilePath = filePath;
                                // A dismissal with mIsDirty set means the user accepted the photo
                                // despite the warning. It is then marked selected, added to the
                                // shared selection and handed to onOneClickNext like a photo that
                                // passed every check.
                                orderPhotoDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if(((PhotoCheckDlg)dialog).mIsDirty) {
                                            if(id.Type == 0)
                                                finalGalleryFile.m_bSelected = true;
                                            else {
                                                finalSnsFile.m_bSelected = true;
                                            }
                                            PhotoImageContents.selectedThumbIds.add(id);
                                            ArrayList<String> url_List = new ArrayList<>();
                                            ArrayList<String> filePath = new ArrayList<>();
                                            PhotoImageContents.SelThumb firstThumb = PhotoImageContents.selectedThumbIds.get(0);
                                            if(firstThumb.Type != 0){
                                                SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(firstThumb.Type).SNSFiles.elementAt(firstThumb.ThumbIds.intValue());
                                                File sdCard = new File(GlobalConst.PHOTO_FROM_SNS_DIR[firstThumb.Type] + snsFile.m_strName);
                                                if(!FileManager.isFileExist(sdCard)){
                                                    url_List.add(snsFile.m_strOriginalUrl);
                                                    filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[firstThumb.Type] + snsFile.m_strName);
                                                }
                                            }
                                            // The result file uses the local path, which for an
                                            // account photo is where onOneClickNext downloads the
                                            // file if it is missing.
                                            ImageFile mainImageFile = new ImageFile();
                                            mainImageFile.setLocalPath(finalFilePath);
                                            mainImageFile.m_nThumbId = id.ThumbIds;
                                            mainImageFile.setInitRotationAndImageSize();
                                            onOneClickNext(mainImageFile);

                                        }
                                    }
                                });
                                // Checks run in this order: format (jpg, jpeg, png, heic or heif,
                                // any case), at most 13000 on each side, file size up to 31457280
                                // bytes (30 MiB), then the minimums. The first check that fails
                                // shows the dialog in single mode with the photo's URL or path and
                                // a reason code; only a photo passing all four is accepted without
                                // a dialog.
                                if((extension.toLowerCase().equals("jpg") || extension.toLowerCase().equals("jpeg") || extension.toLowerCase().equals("png") || extension.toLowerCase().equals("heic")|| extension.toLowerCase().equals("heif")) == false){
                                    orderPhotoDlg.mSelThumsArray.add(downloadUrl);
                                    orderPhotoDlg.mSelReasons.add("PNG");
                                    orderPhotoDlg.selectOneMode = true;
                                    orderPhotoDlg.show();
                                }else if((mWidth <= 13000) && (mHeight <= 13000)) {
                                    if (fileSize <= 31457280) {
                                        if ((mWidth >= MIN_WIDTH) && (mHeight >= MIN_HEIGHT)) {
                                            // Add to selected thumbid list
                                            if(id.Type == 0)
                                                galleryFile.m_bSelected = true;
                                            else
                                                snsFile.m_bSelected = true;
                                            // Accepted without a dialog: the pick is added to the
                                            // shared selection and, with IMG_COUNT 1, the screen
                                            // proceeds at once.
                                            PhotoImageContents.selectedThumbIds.add(id);
                                            if(IMG_COUNT == 1) {
                                                ImageFile mainImageFile = new ImageFile();
                                                mainImageFile.setLocalPath(filePath);
                                                mainImageFile.m_nThumbId = id.ThumbIds;
                                                mainImageFile.setInitRotationAndImageSize();
                                                onOneClickNext(mainImageFile);
                                            }
                                        } else {
                                            //resolution too low
                                            orderPhotoDlg.mSelThumsArray.add(downloadUrl);
                                            orderPhotoDlg.mSelReasons.add("LOW");
                                            orderPhotoDlg.selectOneMode = true;
                                            orderPhotoDlg.show();
                                        }
                                    } else {
                                        //file too big
                                        orderPhotoDlg.mSelThumsArray.add(downloadUrl);
                                        orderPhotoDlg.mSelReasons.add("SIZE");
                                        orderPhotoDlg.selectOneMode = true;
                                        orderPhotoDlg.show();
                                    }
                                } else {
                                    //resolution too high
                                    orderPhotoDlg.mSelThumsArray.add(downloadUrl);
                                    orderPhotoDlg.mSelReasons.add("HIGH");
                                    orderPhotoDlg.selectOneMode = true;
                                    orderPhotoDlg.show();
                                }
                            } else {
                                // Tapping a selected photo clears its flag and removes its entry
                                // from the shared selection.
                                if(id.Type == 0)
                                    galleryFile.m_bSelected = false;
                                else
                                    snsFile.m_bSelected = false;
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, id);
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
                            PinnedHeaderEntity<Integer> mData = mAdapter.getData().get(position);
                            int index = mData.getData();
                            Intent intent = new Intent(LandOnePhotoSelectActivity.this, ImageZoomViewerActivity.class);
                            intent.putExtra("FromSNS", m_nFromSNS);
                            intent.putExtra("IMG_COUNT", IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            intent.putExtra("Sel", index);
                            intent.putExtra("MIN_WIDTH", MIN_WIDTH);
                            intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);

                            startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                            break;
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });

            OnHeaderClickListener listener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View v, int adapterPosition, int layoutPosition){
                }

                @Override
                public void onHeaderLongClick(View v, int adapterPosition, int layoutPosition){
                }
            };
            // Pins view type 1 rows with no divider; the header click callbacks above do nothing.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1).setDividerId(R.drawable.divider).enableDivider(false).setHeaderClickListener(listener).create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // The adapter already exists and the caller has refilled data, so a full refresh
            // redraws every cell, selection overlays included.
            mAdapter.notifyDataSetChanged();
        }

        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means the list is at its bottom. More
                // Instagram photos are requested only when more than 23 are shown, after
                // re-reading the session token.
                if (!recyclerView.canScrollVertically(1)) {
                    if (m_nFromSNS == SNS_INSTAGRAM) {
                        if (m_arrFileIndexs.size() > 23) {
                            SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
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
     * Raises the cap to the shown count plus 100, so 96 shown gives 196, then starts a download
     * task unless loadingFlag says one is running. The cap is raised before that check either way.
     */
    private void readMoreInstagramImages(int size) {
        limitCnt = size + 100;
        if (loadingFlag == false) {
            InstagramDownloadTask mInstagramDownloadTask = new InstagramDownloadTask();
            mInstagramDownloadTask.execute();
        }

    }

    /**
     * Rebuilds data from m_arrFileIndexs and redraws the grid. For the phone source it sorts the
     * indexes by sort type and puts a date header before each run of photos sharing one
     * create-date string; account sources get photo rows only, in index order, and the sort type
     * is not used.
     */
    private void makeImageData(int mSortType) {

        // Sentinel compared against the first photo's date string so that the first photo opens a
        // header.
        String lastDate = "-1";

        String thisDate;
        // Year of the last dated header; a header in the same year leaves the year out of its
        // label.
        String sLastYear = "";
        data.clear();
        if (m_nFromSNS == SNS_PHONE) {
            // Types 0 and 1 order by m_lCreateDate, newest first (o2 compared with o1) and oldest
            // first; higher types compare the m_strCreateDate strings. The sort dialog lists the
            // two labels of m_lstSortType, so it only ever sets 0 or 1.
            if (mSortType == 0) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate);
                    }
                });
            } else if (mSortType == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o2).m_lCreateDate);
                    }
                });
            } else if (mSortType == 2) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o1).m_strCreateDate);
                    }
                });
            } else {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return GalleryContents.galleryFiles.elementAt(o1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(o2).m_strCreateDate);
                    }
                });
            }

            String[] dateInfo;
            int year, month, day;
            String timeStr = "";
            for(int i=0;i<m_arrFileIndexs.size();i++) {
                thisDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                // A new date string opens a header. The label starts as the default text, kept for
                // an empty date or "1970.1.1". Otherwise the string is split on dots, or on dashes
                // when dots give fewer than three parts, and the first three parts become year,
                // month and day.
                if (!lastDate.equals(thisDate)) {
                    timeStr = "촬영일 없음";
                    if(!thisDate.equals("") && !thisDate.equals("1970.1.1")){
                        dateInfo = thisDate.split("\\.");
                        if (dateInfo.length < 3)
                            dateInfo = thisDate.split("-");
                        if (dateInfo.length >= 3) {
                            year = Integer.valueOf(dateInfo[0]);
                            month = Integer.valueOf(dateInfo[1]);
                            day = Integer.valueOf(dateInfo[2]);
                            // The label is month, day and weekday, with the year in front when it
                            // differs from the previous dated header's year, so only the first
                            // header of each year shows the year.
                            String weekStr = GlobalFunction.DayofDate(year, month, day) + "요일";
                            if(sLastYear.equals(""+year)){
                                timeStr = String.format("%d월 %d일 %s", month, day, weekStr);
                            }else {
                                timeStr = String.format("%d년 %d월 %d일 %s", year, month, day, weekStr);
                            }
                            sLastYear = ""+year;
                        }
                    }
                    // When the date string equals getTodayStr() or getYesterdayStr(), a fixed
                    // label replaces the computed one.
                    if(thisDate.equals(GlobalFunction.getTodayStr())){
                        timeStr = "오늘";
                    }
                    if(thisDate.equals(GlobalFunction.getYesterdayStr())){
                        timeStr = "어제";
                    }
                    // Header entity: data 0, view type 1, and the label as its pinned name.
                    data.add(new PinnedHeaderEntity<Integer>(0, 1, timeStr));
                    lastDate = thisDate;
                }
                // Each photo row carries its file index and the current label. Its adapter
                // position is written back to the gallery file's m_nGridPosition.
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, timeStr));
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size()-1;
            }
        }else{
            // Account files get photo rows only, with an empty label, in the order of
            // m_arrFileIndexs.
            for(int i=0;i<m_arrFileIndexs.size();i++) {
                data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, ""));
            }
        }

        showGridView();
    }

    /**
     * Rebuilds the folder panel. Row 0 is the all-files row, tagged -1 and counting every gallery
     * file; each GalleryContents.galleryDirs entry then gets a row tagged with its id. While
     * building, it clicks one row to refill the grid: the all-files row on the first run, and
     * later the row whose tag equals m_nSelectedDirId.
     */
    private void GalleryList(){
        layoutList.removeAllViews();
        GalleryContents.GalleryDir curDir;
        int count = GalleryContents.galleryDirs.size();
        LayoutInflater inflater= LayoutInflater.from(this);
        for(int i=0;i<count+1;i++) {
            View v = inflater.inflate(R.layout.selgallery_item, null);
            int dirId = -1;
            if(i==0) {
                dirId = -1;
                ((TextView) v.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) v.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");
                // The all-files row borrows the first folder's cover, and gets none when there are
                // no folders.
                if(GalleryContents.galleryDirs.size() > 0){
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    // Any exception or OutOfMemoryError while finding or showing the cover is
                    // caught and leaves the row without a picture, so one bad cover cannot stop
                    // the list from being built.
                    try {
                        long id = dir.m_lMainThumbnailId;
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(id);
                        String imgSrc = "file://" + file.m_strFullPath;
                        imageLoader.displayImage(imgSrc, (ImageView) v.findViewById(R.id.imgGalleryPhoto), options,  null);
                    }catch(Exception e){
                    }catch(OutOfMemoryError e)
                    {
                        e.printStackTrace();
                    }
                }
            }else {
                curDir = GalleryContents.galleryDirs.elementAt(i-1);
                dirId = curDir.m_nId;
                ((TextView) v.findViewById(R.id.txtGalleryName)).setText(curDir.m_strName);
                ((TextView) v.findViewById(R.id.txtTotalCount)).setText(curDir.m_nFileCnt + "장");
                try {
                    long id = curDir.m_lMainThumbnailId;
                    GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(id);
                    String imgSrc = "file://" + file.m_strFullPath;
                    imageLoader.displayImage(imgSrc, (ImageView) v.findViewById(R.id.imgGalleryPhoto), options,  null);
                }catch(Exception e){
                }catch(OutOfMemoryError e)
                {
                    e.printStackTrace();
                }
            }
            v.setTag(dirId);
            // Picking a row closes the panel and shows the grid with its sort control. It sets the
            // title, then fills m_arrFileIndexs with every gallery index (tag -1) or with those
            // whose m_nDirId matches. When no folder has the id, it returns with the panel closed
            // and the grid data unchanged.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (int)v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if(m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if(m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }else{
                        txtDetailTitle.setText("모든 사진");
                    }
                    m_arrFileIndexs.clear();
                    for(int i = 0;i < GalleryContents.galleryFiles.size(); i++){
                        //folder data
                        GalleryContents.GalleryFile tempFile = GalleryContents.galleryFiles.elementAt(i);
                        if(m_nSelectedDirId < 0){
                            m_arrFileIndexs.add(i);
                        }else if(tempFile.m_nDirId == m_nSelectedDirId){
                            m_arrFileIndexs.add(i);
                        }
                    }
                    // Switches the source back to the phone and scrolls to the top before
                    // rebuilding, since old positions no longer match the new rows.
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            v.findViewById(R.id.imgGalleryPhoto).setTag(dirId);
            // The cover picture has its own listener doing the same as the row, so a tap on the
            // picture also opens the folder.
            v.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (int)v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if(m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if(m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }else{
                        txtDetailTitle.setText("모든 사진");
                    }
                    m_arrFileIndexs.clear();
                    for(int i = 0;i < GalleryContents.galleryFiles.size(); i++){
                        //folder data
                        GalleryContents.GalleryFile tempFile = GalleryContents.galleryFiles.elementAt(i);
                        if(m_nSelectedDirId < 0){
                            m_arrFileIndexs.add(i);
                        }else if(tempFile.m_nDirId == m_nSelectedDirId){
                            m_arrFileIndexs.add(i);
                        }
                    }
                    isFolder = false;

                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            // On the first run, isFirst is true and i is 0, so the else branch clicks the
            // all-files row, which sets m_nSelectedDirId to -1 and clears isFirst. On later runs,
            // row 0 is clicked through the else branch when -1 is selected, and any other row is
            // clicked when its tag equals the selection.
            if ((isFirst == false && m_nSelectedDirId >= 0) || i != 0) {
                if (dirId == m_nSelectedDirId) {
                    v.callOnClick();
                }
            } else {
                v.callOnClick();
                isFirst = false;
            }
            // The last row hides its splitter line.
            if(i == count)
                v.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            layoutList.addView(v, new LinearLayout.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
        }

    }
    /**
     * Polls every 50 ms until GalleryBaseActivity.mLoadCount equals GalleryBaseActivity.count,
     * then hands over to mGetWidHandler.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            if(GalleryBaseActivity.mLoadCount == GalleryBaseActivity.count){
                mGetWidHandler.sendEmptyMessage(0);
            }else{
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            }
            return true;
        }
    });

    /**
     * Polls every 50 ms until layoutImage has a width. It then reloads the gallery and builds the
     * folder list, which fills the grid, removes the loading-animation messages, hides the loading
     * view and calls gotoHelpActivity.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            if(layoutImage.getWidth() <= 0)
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

    @Override
    public void onClick(View v) {
        // Routes the screen's buttons. Back cancels; the title and phone button toggle the folder
        // panel; each account button shows or logs into that source; the sort label opens the sort
        // dialog.
        int id = v.getId();

        switch (id) {
            case R.id.btnBack:

                onBackPressed();
                break;
            case R.id.txtDetailTitle:
            // The title and phone button share one toggle. With the panel open, closing it
            // rebuilds the current source: the phone through GalleryList, which re-clicks the
            // selected folder, and an account through a recursive onClick on that account's
            // button.
            case R.id.btnSNSPhone:
                if(isFolder){
                    isFolder = false;
                    if(m_nFromSNS == SNS_PHONE)
                        GalleryList();
                    else if(m_nFromSNS == SNS_KAKAO)
                        onClick(findViewById(R.id.btnSNSKakao));
                    else if(m_nFromSNS == SNS_GOOGLE)
                        onClick(findViewById(R.id.btnSNSGoogle));
                    else if(m_nFromSNS == SNS_FACEBOOK)
                        onClick(findViewById(R.id.btnSNSFacebook));
                    else if(m_nFromSNS == SNS_INSTAGRAM)
                        onClick(findViewById(R.id.btnSNSInstagram));
                }else {
                    ((TextView) findViewById(R.id.txtDetailTitle)).setText("모든 사진");

                    // Panel closed: open it, hide the grid and show the account buttons.
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }
                break;
            // Each account button opens that account's login screen for a result when its source
            // has no images (Image_count 0). Otherwise it shows every file of the source in index
            // order, with the sort control hidden. The Google, Facebook and Instagram cases below
            // follow the same pattern.
            case R.id.btnSNSKakao:

                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent activityIntent = new Intent(LandOnePhotoSelectActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(activityIntent, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0,0);
                }else{
                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }

                break;
            // Same pattern as the Kakao case, for the Google source and its sign-in screen.
            case R.id.btnSNSGoogle:

                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    Intent activityIntent = new Intent(LandOnePhotoSelectActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(activityIntent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0,0);
                }else{
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }

                break;
            // Same pattern as the Kakao case, for the Facebook source and its login screen.
            case R.id.btnSNSFacebook:

                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0){
                    Intent activityIntent = new Intent(LandOnePhotoSelectActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(activityIntent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0,0);
                }else{
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }

                break;
            // Same pattern as the Kakao case, for the Instagram source; further Instagram pages
            // load from the scroll listener in showGridView.
            case R.id.btnSNSInstagram:

                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0){
                    Intent activityIntent = new Intent(LandOnePhotoSelectActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(activityIntent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0,0);
                }else{
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }

                break;
            case R.id.txtSortType:
                // Lists the sort labels; picking one stores its position and rebuilds the rows.
                AlertDialog.Builder ab=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                ab.setTitle("정렬방식선택");
                ab.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the picked label's position in m_lstSortType, so 0 or 1.
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                });
                ab.create().show();
        }
    }
    /**
     * Finishes the pick. For each selected account entry whose local file is missing, the original
     * URL and local path are queued; ThumbIds serves as the position in that source's SNSFiles.
     * With anything queued, DownloadImage fetches the files and returns the result afterwards;
     * otherwise the result is returned at once.
     */
    private void onOneClickNext(ImageFile mainImageFile) {
        ArrayList<String> url_List = new ArrayList<>();
        ArrayList<String> filePath = new ArrayList<>();
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb id = PhotoImageContents.selectedThumbIds.get(i);
            if (id.Type != 0) {
                SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles.elementAt(id.ThumbIds.intValue());
                File sdCard = new File(GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + snsFile.m_strName);
                if (!FileManager.isFileExist(sdCard)) {
                    url_List.add(snsFile.m_strOriginalUrl);
                    filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + snsFile.m_strName);
                }
            }
        }
        if (url_List.size() > 0) {
            LandOnePhotoSelectActivity.DownloadImage mDownloadImage = new LandOnePhotoSelectActivity.DownloadImage();
            mDownloadImage.url_List = url_List;
            mDownloadImage.filePath = filePath;
            mDownloadImage.imageFile = mainImageFile;
            mDownloadImage.execute();
        }else{
            Intent intent = new Intent();
            // The "SelFile" extra carries the chosen ImageFile. RESULT_OK tells the caller this
            // from a back press, which sets RESULT_CANCELED.
            intent.putExtra("SelFile", mainImageFile);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Collects Instagram image URLs, sizes, dates and ids into the activity's parallel lists on a
     * background thread, then rebuilds the Instagram file list and grid on the UI thread.
     * Collection stops at limitCnt photos, at the account's media count, or when no next page is
     * left.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            // Set first, so a scroll to the bottom while this task runs starts no second task.
            loadingFlag = true;
            try {
                // A dialog that fails to show is ignored; onPostExecute checks it for null before
                // dismissing.
                m_dlgWait = new LoadingDialog(LandOnePhotoSelectActivity.this);
                m_dlgWait.show();
            }catch(Exception e){}
        }

        @Override
        protected Long doInBackground(URL... params) {
            Long result = 0L;
            try {

                int countMedia = 0;
                String jsonResult = "";

                // The first request reads the account's media_count, used as an upper bound for
                // paging. When it stays 0, the loop body runs only once.
                List<NameValuePair> args = new ArrayList<NameValuePair>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);


                args.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                jsonResult = request.createRequest("GET", "/me", args);

                if (!jsonResult.equals("")) {
                    JSONObject json = (JSONObject) new JSONTokener(jsonResult).nextValue();


                    if (json.has("id")) {
                        json.getString("id");
                    }

                    if (json.has("media_count")) {
                        countMedia = json.getInt("media_count");
                    }
                }
                args.clear();
                // Asks for up to 100 items per page, children included, so carousel albums bring
                // their images in the same response.
                args.add(new BasicNameValuePair("limit", String.valueOf(100)));
                args.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                request = new InstagramRequest(m_InstagramSession);
                jsonResult = request.createRequest("GET", "/me/media", args);
                // Line breaks are removed before parsing; each page fetched later is stripped
                // again at the top of the loop.
                jsonResult = jsonResult.replace("\n", "");
                jsonResult = jsonResult.replace("\r", "");

                Boolean isMoreData = false;
                do {
                    if (!jsonResult.equals("")) {
                        jsonResult = jsonResult.replace("\n", "");
                        jsonResult = jsonResult.replace("\r", "");

                        String paging = "";
                        int count=0;
                        JSONObject json = null;
                        JSONObject jsonPaging = null;
                        // A body that does not parse marks the task failed and leaves json null,
                        // which ends paging.
                        try {
                            json = (JSONObject) new JSONTokener(jsonResult).nextValue();
                        }catch(Exception e){
                            instagramStatus = false;
                        }
                        if (json != null) {
                            // JSONObject.getJSONObject throws when "paging" is absent, and the
                            // outer catch then marks the task failed.
                            jsonPaging = json.getJSONObject("paging");
                        }
                        // The next page is fetched here, before this page's items are read; from
                        // now on jsonResult holds the next page while json still holds the current
                        // one.
                        if (jsonPaging != null && jsonPaging.has("next")) {
                            isMoreData = true;
                            paging = jsonPaging.getString("next");
                            jsonResult = Utils.getHttp(LandOnePhotoSelectActivity.this, paging);
                        } else {
                            isMoreData = false;
                        }
                        JSONArray json_array = null;
                        if(json != null) {
                            json_array = json.getJSONArray("data");
                            count = json_array.length();
                        }
                        // Items are read only while under the cap; reaching it mid-page ends the
                        // page and the paging.
                        if (photoList.size() < limitCnt && json_array != null) {
                            for (int i = 0; i < count; i++) {
                                if(photoList.size() < limitCnt) {
                                    String id = json_array.getJSONObject(i).getString("id");

                                    // The id, photo and date lists persist across calls. An id
                                    // already collected is skipped.
                                    if (idList.contains(id)) {
                                        continue;
                                    } else {
                                        JSONObject curObject = json_array.getJSONObject(i);
                                        // Only IMAGE items and the IMAGE children of
                                        // CAROUSEL_ALBUM items are kept; other media types are
                                        // passed over. A URL already in photoList is skipped.
                                        if (curObject.getString("media_type").equals("IMAGE")) {
                                            String url = curObject.getString("media_url");
                                            if (photoList.contains(url)) {

                                                continue;
                                            }
                                            photoList.add(url);
                                            // Only each image's header is read on this background
                                            // thread, to record its width and height.
                                            int[] imageSize = readImageSize(url);
                                            int width = imageSize[0];
                                            widthList.add(width);
                                            int height = imageSize[1];
                                            heightList.add(height);

                                            // The media URL serves as both the original and the
                                            // thumbnail URL.
                                            photothumb_List.add(url);
                                            String date = curObject.getString("timestamp");
                                            // The timestamp is parsed with a numeric zone offset
                                            // and stored as yyyy.MM.dd; a timestamp that does not
                                            // match throws and fails the task.
                                            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                                            Date today = inFormat.parse(date);
                                            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy.MM.dd");

                                            date = outFormat.format(today);

                                            photoDateList.add(date);
                                            id = curObject.getString("id");
                                            idList.add(id);
                                        } else if (curObject.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                            String date = curObject.getString("timestamp");
                                            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                                            Date today = inFormat.parse(date);
                                            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy.MM.dd");

                                            date = outFormat.format(today);
                                            id = curObject.getString("id");

                                            if (curObject.has("children")) {
                                                JSONObject json_children = curObject.getJSONObject("children");
                                                JSONArray json_children_array = json_children.getJSONArray("data");
                                                for (int j = 0; j < json_children_array.length(); j++) {
                                                    if(photoList.size() < limitCnt) {
                                                        JSONObject childObject = json_children_array.getJSONObject(j);
                                                        String thisId = childObject.getString("id");

                                                        if (childObject.getString("media_type").equals("IMAGE")) {
                                                            String url = childObject.getString("media_url");
                                                            if (photoList.contains(url)) {
                                                                continue;
                                                            }
                                                            photoList.add(url);
                                                            int[] imageSize = readImageSize(url);
                                                            int width = imageSize[0];
                                                            widthList.add(width);
                                                            int height = imageSize[1];
                                                            heightList.add(height);

                                                            photothumb_List.add(url);
                                                            photoDateList.add(date);
                                                            idList.add(id + "_" + j);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    // Cap reached mid-page: stop reading and end paging.
                                    isMoreData = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        // An empty response ends paging.
                        isMoreData = false;
                    }
                } while (photoList.size() < limitCnt && photoList.size() < countMedia && isMoreData);

            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute( Long result )
        {
            try {
                if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }

                // On failure a toast is shown and the activity finishes with no result set.
                if (instagramStatus == false) {
                    Toast.makeText(LandOnePhotoSelectActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                      // The Instagram file list is rebuilt from the full parallel lists, so photos
                      // from earlier tasks keep their positions. Thumbnail id i is also the file's
                      // index, which the grid and onOneClickNext rely on.
                      PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                      PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                      for(int i = 0; i<photoList.size();i++){
                          Log.d("Instagram", "URL:" + photoList.get(i));
                          SNSContents.SNSImageFile snsfile = new SNSContents.SNSImageFile();
                          snsfile.m_lThumbnailId = i;
                          snsfile.m_sId = idList.get(i);
                          snsfile.m_strOriginalUrl = photoList.get(i);
                          snsfile.m_strMediumUrl = photothumb_List.get(i);
                          snsfile.m_strSmallUrl = photothumb_List.get(i);
                          String fileName = snsfile.m_strOriginalUrl;
                          // Local name: the URL before any '?', minus its first seven characters,
                          // with every '/' replaced by '_'. The extension is the text after the
                          // last '.' of that same part.
                          String[] subName = fileName.split("\\?");
                          String fileName2 = subName[0].substring(7);
                          fileName2 = fileName2.replace("/","_");
                          snsfile.m_strName = fileName2;

                          subName = snsfile.m_strOriginalUrl.split("\\?");
                          String fileExt = subName[0].substring(subName[0].lastIndexOf(".")+1);
                          snsfile.m_strFileExtension =  fileExt;
                          snsfile.m_nWidth = widthList.get(i);
                          snsfile.m_nHeight = heightList.get(i);
                          snsfile.m_strTakenDate = photoDateList.get(i);
                          PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(snsfile);
                      }
                      // Indexes cover the list of m_nFromSNS, which is the Instagram source when
                      // this task was started from the scroll listener.
                      m_arrFileIndexs.clear();
                    for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);

                    // Cleared only after the grid has been rebuilt.
                    loadingFlag = false;
                }

            } catch (Exception ex) {
            }

        }

        @Override
        protected void onCancelled() {
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Handles returns from the zoom viewer and from the four login screens; a non-OK login
        // return only refreshes the grid.
        if(resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                // A zoom-viewer OK with exactly one selected photo proceeds as a grid pick would.
                // Gallery files are found by thumbnail id, account files by position.
                if (IMG_COUNT == 1) {
                    if (PhotoImageContents.selectedThumbIds.size() == 1) {
                        PhotoImageContents.SelThumb id = PhotoImageContents.selectedThumbIds.get(0);
                        ImageFile mainImageFile = new ImageFile();
                        if (id.Type == 0) {
                            GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(id.ThumbIds);
                            mainImageFile.setLocalPath(file.m_strFullPath);
                            mainImageFile.m_nThumbId = file.m_lThumbnailId;
                        } else {
                            SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles.elementAt(id.ThumbIds.intValue());
                            mainImageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[id.Type] + snsFile.m_strName);
                            mainImageFile.m_nThumbId = snsFile.m_lThumbnailId;
                        }
                        mainImageFile.setInitRotationAndImageSize();
                        onOneClickNext(mainImageFile);
                    }
                }
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                // A login that returned OK switches to that account and shows all its files; the
                // Google, Facebook and Instagram branches below do the same.
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for(int i = 0;i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++){
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);
                showGridView();
            }
        }else{
            // A cancelled or failed login keeps the current source and only refreshes the grid.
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
     * Downloads the queued account files, then returns the chosen photo. If any file is missing
     * afterwards, it clears the selection and stays on the screen.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {

        private String TAG = "DownloadImage";

        public ArrayList<String> filePath = new ArrayList<String>();
        public ArrayList<String> url_List = new ArrayList<String>();
        private ArrayList<PhotoImageContents.SelThumb> ImageList = new ArrayList<PhotoImageContents.SelThumb>();
        ImageFile imageFile;

        public int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Snapshot of the shared selection, restored once the download succeeds.
            for(PhotoImageContents.SelThumb id:PhotoImageContents.selectedThumbIds)
            {
                ImageList.add(id);
            }
            // Counts files found on disk after their download attempt; onPostExecute compares it
            // with the queue length.
            success = 0;
            if(findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }


        @Override
        protected Void doInBackground(Void... params) {

            int count = filePath.size();
            // The files are downloaded one by one in list order. Each file that arrives counts as
            // a success.
            for (int i = 0; i < count; i++) {

                // Each call fetches one URL into its matching local path; the two lists share
                // positions.
                Utils.downloadImage_with_Get(url_List.get(i), filePath.get(i));
                if (FileManager.isFileExist(new File(filePath.get(i))))
                    success++;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Compares successes with the queue length; any shortfall is logged.
            if (success != filePath.size()) {
                Log.e("TEST", "Kakao file importing error.");
            }

            if(findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);

            // The shared selection is cleared first. On failure it stays empty and the user picks
            // again; on success the snapshot is put back before the result is returned.
            PhotoImageContents.selectedThumbIds.clear();
            if (success != filePath.size()) {
                Toast.makeText(LandOnePhotoSelectActivity.this, "사진을 내려받지 못했습니다.", Toast.LENGTH_SHORT).show();
                showGridView();
                return;
            }
            for(PhotoImageContents.SelThumb id:ImageList)
            {
                PhotoImageContents.selectedThumbIds.add(id);
            }

            Intent intent = new Intent();
            intent.putExtra("SelFile", imageFile);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onResume(){
        super.onResume();


        if(!mFirstLoad){
            if(reLoadGallery())
                GalleryList();
        }else{
            mFirstLoad = false;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0,0);
    }
}
