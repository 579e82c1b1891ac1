/*
 * Lets the user pick photos for a photobook from the phone gallery or from one of four SNS
 * sources, and shows them in a three-column grid with pinned date headers. Startup is a chain of
 * handlers: mLoadPhotoHandler polls until the base class reports every photo loaded, and
 * mGetWidHandler waits until the image area has a width. GalleryList then builds the folder list
 * and clicks a folder, which fills m_arrFileIndexs, and makeImageData turns that into the header
 * and photo rows that showGridView displays. m_nFromSNS decides whether each stored index points
 * into GalleryContents.galleryFiles or into that source's SNSFiles vector, and every selection
 * lives in the static PhotoImageContents.selectedThumbIds. With at least STANDARD_COUNT photos
 * chosen, the Next button downloads any SNS originals not yet saved through DownloadImage and then
 * opens AiroMakePhotobookActivity.
 */
package fenralix.app.airophotobook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.ConfirmPurpleDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoCheckNewDlg;
import fenralix.app.dialog.SortTypeDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerAiroActivity;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.CircleProgressbar;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

/**
 * Uses imageLoader, options, mloadingImageHandler, count, mLoadCount, isLoading,
 * mSelectedPhotoAdapter, reLoadGallery and gotoHelpActivity without declaring them, so they come
 * from GalleryBaseActivity or its ancestors.
 */
public class AiroSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {
    LinearLayout layoutList;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    LinearLayout layoutSNSBottom;
    RelativeLayout layoutImage;
    RelativeLayout layoutSubPhone;
    LinearLayout mSelPhotoList;

    CircleProgressbar mCircleProgressbar;

    TextView txtDetailTitle;
    ScrollView galleryList;

    GridView ImageGrid;
    RecyclerView mRecyclerView;

    /**
     * Source ids 0 to 4, from phone to Instagram. They are stored in m_nFromSNS and SelThumb.Type,
     * and they also serve as indexes into PhotoImageContents.SNS and
     * GlobalConst.PHOTO_FROM_SNS_DIR, so their order must match those tables.
     */
    private int SNS_PHONE   = 0                     ;
    private int SNS_KAKAO   = SNS_PHONE   + 1       ;
    private int SNS_GOOGLE  = SNS_KAKAO   + 1       ;
    private int SNS_FACEBOOK= SNS_GOOGLE  + 1       ;
    private int SNS_INSTAGRAM= SNS_FACEBOOK+ 1       ;
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares requestCode
     * against these same fields to decide whether to redraw or to switch to an SNS source.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM  = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO  = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE  = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK  = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM  = 24;
    private int mProductType;

    /**
     * Flat row list behind mAdapter, in which a header entity (view type 1) is followed by its
     * photo entities (view type 2). A photo entity carries the file index and the position of its
     * header, and each header's dataList holds the positions of its photos.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    GalleryContents.GalleryDir m_curDir;
    int m_nFromSNS;
    int m_nSelCntInCurFolder;
    /**
     * Folder shown in phone mode, where -1 means all photos. It is kept across GalleryList
     * rebuilds so the same folder is clicked again automatically.
     */
    int m_nSelectedDirId;
    public int nFileCntInDir;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    int m_nSortType = 0;
    /**
     * File indexes shown for the current source. For the phone they point into
     * GalleryContents.galleryFiles; otherwise they point into the source's SNSFiles. makeImageData
     * sorts them in place, and the long-click handler passes them to the zoom viewer.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();
    /**
     * Selection bounds: the Next button needs at least STANDARD_COUNT photos, and single clicks
     * and bulk day selection stop once MAX_COUNT is reached.
     */
    private static final int     STANDARD_COUNT = 25;
    /**
     * Resolution thresholds. Because each photo's sides are swapped so that nWidth is the shorter
     * one, MIN_WIDTH is compared with the short side and MIN_HEIGHT with the long side.
     */
    private int MIN_WIDTH = 800;
    private int MIN_HEIGHT = 800;
    private static final int     MAX_COUNT = 100;
    public boolean Dlg_flag = false;
    /**
     * Set from the PhotoCheckDlg's ALL_Select choice during bulk day selection. While true, later
     * low-resolution photos of that day are added with IsLow instead of stopping to ask.
     * SelectAllPhotoOfDayTask clears it when the day is done.
     */
    public boolean ALL_Apply = false;
    public boolean Allow = false;
    public int no = 0;
    public boolean isFirst = true;
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    public boolean isFolder = false;
    /**
     * Set by a pinned header click. The next item long click clears it and returns without opening
     * the viewer.
     */
    public boolean isHeaderClicked = false;
    /**
     * Photos of the header being bulk-selected that are not yet handled. The next photo to check
     * sits at dataList.size() minus this count, so the walk runs front to back.
     */
    private int m_nDayPhotoCount = 0;
    /**
     * onCreate's handler chain already loads the gallery, so onResume skips the reload on the
     * first resume only.
     */
    private boolean mFirstLoad = true;

    String m_InstagramSession = "";
    /**
     * Parallel lists filled by InstagramDownloadTask, one entry at the same index in each per
     * image found. They persist between runs, so each later page adds to them, and onPostExecute
     * rebuilds SNSFiles from all of them.
     */
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    /**
     * Copy of the Instagram file vector taken in onCreate. onBackPressed puts it back when the
     * user cancels.
     */
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();

    // 이미지 영역의 크기가 정해질 때까지 기다린 뒤 갤러리를 그린다
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The width stays 0 until the first layout pass, so the check is repeated every 50 ms.
            // reLoadGallery must run before GalleryList, which reads GalleryContents to build the
            // folder rows.
            if (layoutImage.getWidth() <= 0) {
                AiroSelectImageActivity.this.mGetWidHandler.sendEmptyMessageDelayed(0, 50);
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

    // 사진을 모두 불러올 때까지 기다린다
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both counters come from the base class. Only once they are equal is the width wait
            // started, so the grid is never built from a half-loaded gallery.
            if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count) {
                AiroSelectImageActivity.this.mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the progress receiver before starting the polling handlers, so no progress
        // broadcast sent during loading is missed. The product type defaults to 3 and is forwarded
        // unchanged to AiroMakePhotobookActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airo_select_image);

        registerBroadcast();

        mProductType = getIntent().getIntExtra("Product", 3);
        MIN_WIDTH  = 800;
        MIN_HEIGHT = 800;

        txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = (LinearLayout) findViewById(R.id.layoutSNSBottom);
        galleryList = (ScrollView)findViewById(R.id.GalleryList);
        layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);
        ImageGrid   = (GridView) findViewById(R.id.ImageGrid);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        layoutImage = (RelativeLayout)findViewById(R.id.layoutImage);
        layoutImage.setVisibility(View.GONE);
        mCircleProgressbar = (CircleProgressbar)findViewById(R.id.circleProgressbar);

        findViewById(R.id.layoutPreview).setVisibility(View.GONE);
        findViewById(R.id.btnUpDownPreview).setVisibility(View.GONE);


        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        findViewById(R.id.txtSortType).setOnClickListener(this);

        findViewById(R.id.btnSNSPhone).setOnClickListener(this);
        findViewById(R.id.btnSNSKakao).setOnClickListener(this);
        findViewById(R.id.btnSNSGoogle).setOnClickListener(this);
        findViewById(R.id.btnSNSFacebook).setOnClickListener(this);
        findViewById(R.id.btnSNSInstagram).setOnClickListener(this);
        findViewById(R.id.layoutDetailTitle).setOnClickListener(this);

        if (GalleryContents.selectedThumbIds.size() > 0)
            txtDetailTitle.setText("모든 사진");

        showGridView();
        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        // layoutImage has to be visible to get a nonzero width, and mGetWidHandler waits for that
        // width.
        layoutImage.setVisibility(View.VISIBLE);

        layoutLoading.setVisibility(View.VISIBLE);
        // Starts the load polling and the base class's loading handler together. mGetWidHandler
        // stops the loading handler and hides layoutLoading once the gallery is drawn.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);
        // Keeps a copy of the Instagram file list so onBackPressed can put it back after a
        // cancelled selection. The exception is ignored when PhotoImageContents.SNS has no
        // Instagram slot, because elementAt then throws.
        try {
            snsInstagramImageFileVector = new Vector<>(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles);
        } catch(Exception e) {

        }
    }

    /**
     * The first call creates the adapter, layout manager, click listeners and pinned header
     * decoration. Later calls only notify the adapter that data changed. Every call ends by
     * refreshing the selection bar through showSelInfo and adding a scroll listener.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    addItemType(1, R.layout.item_pinned_header_new);
                    addItemType(2, R.layout.item_ai_data);
                }

                @Override
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> data) {
                    switch (helper.getItemViewType()) {
                        case 2:
                            int dataIndex = data.getData();

                            PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
                            sl.Type = m_nFromSNS;

                            String uri;
                            if (m_nFromSNS == SNS_PHONE) {
                                GalleryContents.GalleryFile photo = GalleryContents.galleryFiles.elementAt(dataIndex);
                                uri = "file://" + photo.m_strFullPath;
                                sl.ThumbIds = photo.m_lThumbnailId;
                            }
                            else {
                                SNSContents.SNSImageFile photo = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(dataIndex);
                                uri = photo.m_strSmallUrl;
                                sl.ThumbIds = photo.m_lThumbnailId;
                            }

                            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, sl) >= 0) {
                                helper.setVisible(R.id.tv_pos, true);
                                helper.setText(R.id.tv_pos, "" + (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, sl) + 1));
                                helper.setVisible(R.id.iv_fill, true);
                            }
                            else {
                                helper.setVisible(R.id.tv_pos, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }

                            imageLoader.displayImage(uri, (ImageView) helper.getView(R.id.iv_animal), options, null);
                            break;

                        case 1:
                            // The header's check icon mirrors isAllSelect, which checkAllSelected
                            // keeps up to date whenever a selection in that header changes.
                            if (data.isAllSelect()) {
                                helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                            }else{
                                helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            helper.setText(R.id.txt_header, data.getPinnedHeaderName());
                            break;
                    }
                }
            };

            // Three columns, and headers span the full row through BaseHeaderAdapter.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);

                    int itemViewType = mAdapter.getItemViewType(position);
                    if (itemViewType == 1) {
                        clickHeader(position);
                        return;
                    }
                    if (itemViewType != 2)
                        return;

                    // Maps the row position to the file index stored in the entity, which is what
                    // galleryFiles or SNSFiles is indexed by.
                    int dataIndex = mAdapter.getData().get(position).getData();

                    PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
                    sl.Type = m_nFromSNS;
                    GalleryContents.GalleryFile photoFile = null;
                    SNSContents.SNSImageFile photoFile2 = null;
                    if (m_nFromSNS == SNS_PHONE) {
                        photoFile = GalleryContents.galleryFiles.elementAt(dataIndex);
                        sl.ThumbIds = photoFile.m_lThumbnailId;
                    }
                    else{
                        photoFile2 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(dataIndex);
                        sl.ThumbIds = photoFile2.m_lThumbnailId;
                    }

                    if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, sl)) {
                        // The cap is tested for equality before adding, and no path in this method
                        // adds past it, so the list cannot grow beyond MAX_COUNT from a single
                        // click.
                        if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT) {
                            ShowAlertDialog(String.format("100장의 사진을 선택해 주십시오."));
                            return;
                        }

                        int nWidth, nHeight;
                        String extension = null;
                        String photo_path;
                        long files_size = 0;
                        if (sl.Type == SNS_PHONE) {
                            // Phone files whose size is not yet known get their dimensions and
                            // photo date read from the file just before the checks that need them.
                            if (photoFile.m_nWidth == 0 || photoFile.m_nHeight == 0) {
                                photoFile.setImageSizeFromFile();
                                photoFile.m_strPhotoDate = GlobalFunction.getPhotoDate(photoFile.m_strFullPath);
                            }
                            nWidth = photoFile.m_nWidth;
                            nHeight = photoFile.m_nHeight;
                            extension = photoFile.m_strFileExtension;
                            photo_path = photoFile.m_strFullPath;
                            photo_path = photoFile.m_strFullPath;
                            files_size = photoFile.m_lSize;
                        }
                        else {
                            nWidth = photoFile2.m_nWidth;
                            nHeight = photoFile2.m_nHeight;
                            extension = photoFile2.m_strFileExtension;
                            photo_path = GlobalConst.PHOTO_FROM_SNS_DIR[sl.Type] + photoFile2.m_strName;
                            photo_path = photoFile2.m_strOriginalUrl;
                            // An SNS photo's byte size is not known here, so it is set to exactly
                            // the limit. The size check below uses a strict greater-than, so SNS
                            // photos never fail it.
                            files_size = 31457280L;
                        }
                        // Negative dimensions force the extension to "UNKNOWN", which is not in
                        // the allowed list, so such photos end up in the format branch of the
                        // dialog.
                        if(nWidth < 0 || nHeight < 0)
                            extension = "UNKNOWN";
                        // Puts the shorter side in nWidth. A 4000x3000 photo becomes 3000x4000,
                        // and a 600x900 photo stays as it is and is reported as LOW because 600 is
                        // below 800.
                        if (nWidth > nHeight){
                            int temp = nHeight;
                            nHeight = nWidth;
                            nWidth = temp;
                        }
                        PhotoCheckNewDlg dlg = new PhotoCheckNewDlg(AiroSelectImageActivity.this);
                        if(sl.Type == SNS_PHONE)
                            dlg.mFromSNS = false;
                        else
                            dlg.mFromSNS = true;
                        dlg.recommand_width = MIN_WIDTH;
                        dlg.recommand_height = MIN_HEIGHT;
                        dlg.photo_width = nWidth;
                        dlg.photo_height = nHeight;
                        GalleryContents.GalleryFile finalPhotoFile = photoFile;
                        SNSContents.SNSImageFile finalPhotoFile1 = photoFile2;
                        // Runs when the check dialog closes. Only when mIsDirty is set is the
                        // photo selected, and it is stored with IsLow whatever reason the dialog
                        // showed, before the header state and grid are refreshed.
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PhotoCheckNewDlg dialog1 = (PhotoCheckNewDlg) dialog;
                                if (!dialog1.mIsDirty) return;
                                if(sl.Type == SNS_PHONE)
                                    finalPhotoFile.m_bSelected = true;
                                else
                                    finalPhotoFile1.m_bSelected = true;
                                sl.IsLow = true;
                                PhotoImageContents.selectedThumbIds.add(sl);
                                checkAllSelected(AiroSelectImageActivity.this.data.get(position).headerIndex);
                                showGridView();
                            }
                        });
                        // The checks run in a fixed order: format, then either side over 13000,
                        // then byte size, then the minimum resolution. The first failing check
                        // opens the dialog for this one photo with its reason code and leaves the
                        // selection unchanged until the dialog is dismissed.
                        if (!extension.toLowerCase().equals("jpg")
                                && !extension.toLowerCase().equals("jpeg")
                                && !extension.toLowerCase().equals("png")
                                && !extension.toLowerCase().equals("heic")
                                && !extension.toLowerCase().equals("heif"))
                        {
                            dlg.mSelThumsArray.add(photo_path);
                            dlg.mSelReasons.add("PNG");
                            dlg.selectOneMode = true;
                            dlg.show();
                            return;
                        }
                        if (nWidth > 13000 || nHeight > 13000){
                            dlg.mSelThumsArray.add(photo_path);
                            dlg.mSelReasons.add("HIGH");
                            dlg.selectOneMode = true;
                            dlg.show();
                            return;
                        }
                        if (files_size > 31457280L){
                            dlg.mSelThumsArray.add(photo_path);
                            dlg.mSelReasons.add("SIZE");
                            dlg.selectOneMode = true;
                            dlg.show();
                            return;
                        }
                        if (nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) {
                            dlg.mSelThumsArray.add(photo_path);
                            dlg.mSelReasons.add("LOW");
                            dlg.selectOneMode = true;
                            dlg.show();
                            return;
                        }

                        // A photo that passes every check is selected at once, without a dialog.
                        if (sl.Type == SNS_PHONE)
                            photoFile.m_bSelected = true;
                        else
                            photoFile2.m_bSelected = true;
                        PhotoImageContents.selectedThumbIds.add(sl);

                        checkAllSelected(AiroSelectImageActivity.this.data.get(position).headerIndex);
                    }
                    else {
                        // Removing a photo shifts the selection numbers of every later photo down
                        // by one, because convert derives each number from the list index.
                        if (sl.Type == SNS_PHONE)
                            photoFile.m_bSelected = false;
                        else
                            photoFile2.m_bSelected = false;
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, sl);
                        checkAllSelected(AiroSelectImageActivity.this.data.get(position).headerIndex);
                    }

                    showGridView();
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    // Opens the zoom viewer on the long-pressed photo. Header rows are ignored.
                    super.onItemLongClick(adapter, view, position);

                    if (mAdapter.getItemViewType(position) != 2) return;
                    if(isHeaderClicked){
                        isHeaderClicked = false;
                        return;
                    }
                    int dataIndex = mAdapter.getData().get(position).getData();

                    PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
                    if (m_nFromSNS == SNS_PHONE) {
                        GalleryContents.GalleryFile photoFile = GalleryContents.galleryFiles.elementAt(dataIndex);
                        sl.ThumbIds = photoFile.m_lThumbnailId;
                        if(sl.Type == SNS_PHONE && (photoFile.m_nWidth == 0 || photoFile.m_nHeight == 0)) {
                            photoFile.setImageSizeFromFile();
                            photoFile.m_strPhotoDate = GlobalFunction.getPhotoDate(photoFile.m_strFullPath);
                        }
                    }

                    // The viewer receives the visible index list, the chosen index, the cap and
                    // the minimum sizes. A RESULT_OK return only redraws the grid, and selection
                    // changes made there show up because they live in the shared static list.
                    Intent intent = new Intent(AiroSelectImageActivity.this, ImageZoomViewerAiroActivity.class);
                    intent.putExtra("FromSNS", m_nFromSNS);
                    intent.putExtra("ImageList", m_arrFileIndexs);
                    intent.putExtra("IMG_COUNT", MAX_COUNT);
                    intent.putExtra("Sel", dataIndex);
                    intent.putExtra("MIN_WIDTH", MIN_WIDTH);
                    intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);
                    startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });

            // A tap on the pinned header receives the header's position in data, which is what
            // clickHeader indexes with. The flag is set so that a long click arriving next is not
            // treated as a photo long press.
            OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View header, int position, int headerPosition) {
                    isHeaderClicked = true;
                    clickHeader(headerPosition);
                }

                @Override
                public void onHeaderLongClick(View header, int position, int headerPosition) {
                }
            };

            // The decoration builder is given view type 1, matching the header type registered in
            // addItemTypes.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(headerClickListener)
                    .create());

            mRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }

        showSelInfo();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 목록 맨 아래에 닿으면 인스타그램 사진을 더 불러온다
                if (!recyclerView.canScrollVertically(1)) {
                    // Loading more starts only at the bottom edge, in Instagram mode, and once
                    // more than 23 photos are listed. The session token is read again from
                    // preferences each time.
                    if(m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() >23){
                        SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        m_InstagramSession = pref.getString("account_instagram_session", "");
                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }
        });
    }

    /**
     * 사진 더 읽기
     * @param cnt 현재 불러온 사진 수
     */
    int limitCnt = 96;
    /**
     * True while an InstagramDownloadTask is running, which stops a second one from starting. It
     * is reset only after a successful onPostExecute.
     */
    Boolean loadingFlag = false;
    /**
     * Moves the target to 100 past the current count, so 96 loaded photos give a limit of 196. If
     * a download is already running, only the limit changes.
     */
    private void readMoreInstagramImages(int cnt){
        limitCnt = cnt+100;
        if(!loadingFlag)
            new InstagramDownloadTask().execute();
    }

    /**
     * Rebuilds data from m_arrFileIndexs. For the phone it sorts the indexes and inserts a header
     * row each time the photo date string changes. SNS sources keep their order and get plain
     * photo rows with no headers. It ends by calling showGridView.
     */
    private void makeImageData(int nSortType) {
        data.clear();

        if(m_nFromSNS == SNS_PHONE) {
            // Sort type 0 is newest first by m_lCreateDate and 1 is oldest first. Type 2 sorts by
            // the m_strCreateDate text in descending order, and any other value sorts by that text
            // in ascending order. Each comparator reverses the order by swapping which side calls
            // compareTo.
            if (nSortType == 0) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        return GalleryContents.galleryFiles.elementAt(t1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(integer).m_lCreateDate);
                    }
                });
            }else if (nSortType == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        return GalleryContents.galleryFiles.elementAt(integer).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(t1).m_lCreateDate);
                    }
                });
            }else if (nSortType == 2) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        return GalleryContents.galleryFiles.elementAt(t1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(integer).m_strCreateDate);
                    }
                });
            } else {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        return GalleryContents.galleryFiles.elementAt(integer).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(t1).m_strCreateDate);
                    }
                });
            }

            // Photos are grouped by runs of equal m_strCreateDate, so a new header appears every
            // time the date differs from the previous photo. The grouping therefore depends on the
            // sort putting equal dates next to each other.
            String prevDate = "-1";
            String prevHeader = "";
            int nPrevYear = 0;
            int nHeaderIndex = -1;
            PinnedHeaderEntity<Integer> fatherEntity = null;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                GalleryContents.GalleryFile photo = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));

                String month = photo.m_strCreateDate;
                String header = prevHeader;

                // The header defaults to the no-date label for an empty string or "1970.1.1".
                // Otherwise the date is split on dots, or on dashes if there are fewer than three
                // parts, and every part must be numeric because Integer.valueOf throws otherwise.
                // The year is shown only when it differs from the previous header's year, so
                // "2021.3.5" after another 2021 header shows only month, day and weekday.
                if (!prevDate.equals(month)) {
                    header = "촬영일 없음";
                    if (!month.equals("")
                            && !month.equals("1970.1.1")) {
                        String[] arrDates = month.split("\\.");
                        if (arrDates.length < 3)
                            arrDates = month.split("-");
                        if(arrDates.length >= 3) {
                            int nYear = Integer.valueOf(arrDates[0]);
                            int nMonth = Integer.valueOf(arrDates[1]);
                            int nDay = Integer.valueOf(arrDates[2]);
                            String strDay = GlobalFunction.DayofDate(nYear, nMonth, nDay) + "요일";
                            if (nPrevYear == nYear) {
                                header = String.format("%d월 %d일 %s", nMonth, nDay, strDay);
                            } else {
                                header = String.format("%d년 %d월 %d일 %s", nYear, nMonth, nDay, strDay);
                                nPrevYear = nYear;
                            }
                        }
                    }
                    // Today and yesterday replace the formatted label when the raw date string
                    // matches GlobalFunction's strings for those days.
                    if (month.equals(GlobalFunction.getTodayStr()))
                        header = "오늘";
                    else if (month.equals(GlobalFunction.getYesterdayStr()))
                        header = "어제";
                    prevHeader = header;
                    // The previous header's dataList is complete once a new date starts, so its
                    // all-selected state can be computed now.
                    if (nHeaderIndex != -1) {
                        checkAllSelected(nHeaderIndex);
                    }

                    fatherEntity = new PinnedHeaderEntity<>(0, 1, header);
                    data.add(fatherEntity);

                    // The header's position in data, stored in each of its photo entities as
                    // headerIndex.
                    nHeaderIndex = data.size() - 1;
                    prevDate = month;
                }

                PinnedHeaderEntity<Integer> photoEntity = new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, header, nHeaderIndex);

                data.add(photoEntity);

                // Records the photo's row position so that the selection bar's remove button can
                // later find its header row.
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
                if (header != null) {
                    fatherEntity.dataList.add(data.size() - 1);
                }
            }
            // The last header never meets a date change inside the loop, so its state is computed
            // here.
            if (nHeaderIndex != -1) {
                checkAllSelected(nHeaderIndex);
            }
        }
        else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                PinnedHeaderEntity<Integer> photoEntity = new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, "");

                data.add(photoEntity);
            }
        }

        showGridView();
    }

    /**
     * Builds the folder panel. Row 0 is "all photos", with directory id -1, the total file count
     * and the first directory's cover image, and after it comes one row per gallery directory. The
     * row and its thumbnail have identical click handlers that load that folder into the grid.
     */
    private void GalleryList() {
        layoutList.removeAllViews();

        // This local counter hides the public field of the same name, which this method leaves
        // unchanged.
        int nFileCntInDir = 0;
        int nGallaryCount = GalleryContents.galleryDirs.size();

        int i;
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (i = 0; i < nGallaryCount+1; i++) {
            View item = mInflater.inflate(R.layout.selgallery_item, null);
            GalleryContents.GalleryDir gorDir = null;
            int dir_id = 0;

            if(i == 0) {
                dir_id = -1;
                ((TextView)item.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                nFileCntInDir = GalleryContents.galleryFiles.size();
                ((TextView)item.findViewById(R.id.txtTotalCount)).setText(nFileCntInDir + "장");
                if (GalleryContents.galleryDirs.size() > 0) {
                    gorDir = GalleryContents.galleryDirs.elementAt(0);
                    // Errors while resolving or loading a cover image are swallowed, so the row is
                    // still added without a picture.
                    try {
                        String strPathName = "file://" + GalleryContents.getGalleryFileByThumbId(gorDir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(strPathName, (ImageView) item.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception ex) {
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                gorDir = GalleryContents.galleryDirs.elementAt(i-1);
                dir_id = gorDir.m_nId;

                ((TextView)item.findViewById(R.id.txtGalleryName)).setText(gorDir.m_strName);
                nFileCntInDir = gorDir.m_nFileCnt;
                ((TextView)item.findViewById(R.id.txtTotalCount)).setText(nFileCntInDir + "장");
                try {
                    String strPathName = "file://" + GalleryContents.getGalleryFileByThumbId(gorDir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(strPathName, (ImageView)item.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception ex) {
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }

            item.setTag(dir_id);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's tag holds the directory id set below, either -1 or the
                    // directory's m_nId.
                    m_nSelectedDirId = (int)view.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                    layoutImage.setVisibility(View.VISIBLE);

                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);

                    layoutSNSBottom.setVisibility(View.GONE);
                    // An unknown directory id returns before m_arrFileIndexs is touched, so the
                    // grid keeps its previous content.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nCount = GalleryContents.galleryFiles.size();
                    // Collects every file for -1, or only the files whose m_nDirId matches,
                    // keeping their order in galleryFiles until makeImageData sorts them.
                    for (int i = 0; i < nCount; ++i) {
                        GalleryContents.GalleryFile selThumb = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (selThumb.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }

                    isFolder = false;
                    // Clicking a folder always switches the grid back to phone mode.
                    m_nFromSNS = SNS_PHONE;

                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            item.findViewById(R.id.imgGalleryPhoto).setTag(dir_id);
            item.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_nSelectedDirId = (int)view.getTag();

                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                    layoutImage.setVisibility(View.VISIBLE);

                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);

                    layoutSNSBottom.setVisibility(View.GONE);
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nCount = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nCount; ++i) {
                        GalleryContents.GalleryFile selThumb = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (selThumb.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // After a rebuild, the first build or an "all photos" selection clicks row 0, and
            // otherwise the row with the remembered directory id is clicked. The user's folder
            // therefore reappears with the current sort type.
            if ((isFirst || m_nSelectedDirId < 0) && i == 0) {
                item.callOnClick();
                isFirst = false;
            }
            else if (dir_id == m_nSelectedDirId)
                item.callOnClick();

            // i equals nGallaryCount only on the last row, which is drawn without a splitter.
            if (i == nGallaryCount)
                item.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);

            layoutList.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnNext:
                // Fewer than STANDARD_COUNT selections stop here with an alert, before any
                // download starts.
                if (PhotoImageContents.selectedThumbIds.size() < STANDARD_COUNT) {
                    AlertDlg dlg = new AlertDlg(this, String.format("25장의 사진을 선택해 주십시오."));
                    dlg.show();
                    return;
                }

                ArrayList<String> url_List = new ArrayList<>();
                ArrayList<String> filePath = new ArrayList<>();

                // Collects the SNS selections whose file is not yet in that source's folder under
                // PHOTO_FROM_SNS_DIR, together with their target paths. If any are missing,
                // DownloadImage fetches them and opens the next screen itself.
                for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                    PhotoImageContents.SelThumb photo = PhotoImageContents.selectedThumbIds.get(j);
                    if (photo.Type == SNS_PHONE)
                        continue;

                    // ThumbIds is used directly as a position in SNSFiles. Instagram items are
                    // built with m_lThumbnailId equal to their index, so the two agree there.
                    SNSContents.SNSImageFile photoFile = PhotoImageContents.SNS.elementAt(photo.Type).SNSFiles.elementAt(photo.ThumbIds.intValue());
                    File f = new File(GlobalConst.PHOTO_FROM_SNS_DIR[photo.Type] + photoFile.m_strName);
                    if (FileManager.isFileExist(f))
                        continue;

                    url_List.add(photoFile.m_strOriginalUrl);
                    filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[photo.Type] + photoFile.m_strName);
                }
                if (url_List.size() > 0) {
                    DownloadImage downloader = new DownloadImage();
                    downloader.url_List = url_List;
                    downloader.filePath = filePath;
                    downloader.execute();
                    return;
                }
                Intent intent = new Intent(this, AiroMakePhotobookActivity.class);
                intent.putExtra("Product", mProductType);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.txtSortType: {
                SortTypeDlg dlg = new SortTypeDlg(this);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SortTypeDlg t_dlg = (SortTypeDlg)dialog;

                        // A sort type of -1 means the dialog closed without a choice, so nothing
                        // is rebuilt.
                        if (t_dlg.mSortType != -1) {
                            m_nSortType = t_dlg.mSortType;
                            makeImageData(m_nSortType);
                        }
                    }
                });
                dlg.show();
                break;
            }
            // The title bar and the phone button share this toggle. While the folder panel is
            // open, another press closes it by re-running the current source: GalleryList for the
            // phone, which clicks the remembered folder again, or the matching SNS button.
            // Otherwise it opens the panel and the SNS button bar.
            case R.id.layoutDetailTitle:
            case R.id.btnSNSPhone:
                if(isFolder) {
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

                }else{
                    ((TextView)AiroSelectImageActivity.this.findViewById(R.id.txtDetailTitle)).setText("모든 사진");
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_up);
                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }
                break;

            // With no images recorded for the source, the login activity is started and
            // onActivityResult finishes the switch after RESULT_OK. Otherwise the grid shows every
            // file of that source in stored order with sort type 0, and the sort control is
            // hidden.
            case R.id.btnSNSKakao:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    startActivityForResult(new Intent(this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                    return;
                }

                m_nFromSNS = SNS_KAKAO;

                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);

                findViewById(R.id.txtSortType).setVisibility(View.GONE);

                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

                break;

            case R.id.btnSNSGoogle:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    startActivityForResult(new Intent(this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                    return;
                }

                m_nFromSNS = SNS_GOOGLE;

                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

                break;

            case R.id.btnSNSFacebook:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    startActivityForResult(new Intent(this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                    return;
                }

                m_nFromSNS = SNS_FACEBOOK;

                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

                break;

            case R.id.btnSNSInstagram:
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    startActivityForResult(new Intent(this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                    return;
                }

                m_nFromSNS = SNS_INSTAGRAM;

                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);
                break;
        }
    }

    /**
     * Refreshes the bottom bar: the count of selected photos against the number of phone files,
     * the strip of selected thumbnails, and a prompt telling how many more are needed. It returns
     * early if the count view is missing or the selection list is null.
     */
    private void showSelInfo() {
        TextView txtHeader = (TextView)AiroSelectImageActivity.this.findViewById(R.id.txtSelInfo);
        final HorizontalListView listview = (HorizontalListView)findViewById(R.id.selPhotoListView);

        if (findViewById(R.id.txtSelInfo) == null||PhotoImageContents.selectedThumbIds==null)
            return;

        ((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" +  PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + GalleryContents.galleryFiles.size() + "</font>장"));

        if (mSelectedPhotoAdapter == null) {
            View.OnClickListener removeListner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each strip item's tag is its SelThumb. For a phone photo the header state is
                    // refreshed only when the grid is in phone mode and the stored m_nGridPosition
                    // still holds that same file, because the position goes stale after a re-sort
                    // or a source switch.
                    PhotoImageContents.SelThumb sl = (PhotoImageContents.SelThumb)v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, sl);
                    if (sl.Type == SNS_PHONE) {
                        GalleryContents.GalleryFile photoFile = GalleryContents.getGalleryFileByThumbId(sl.ThumbIds);
                        photoFile.m_bSelected = false;
                        int nPos = photoFile.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < AiroSelectImageActivity.this.data.size()
                                && mAdapter.getItemViewType(nPos) == 2
                                && GalleryContents.galleryFiles.elementAt(AiroSelectImageActivity.this.data.get(nPos).getData()) == photoFile)
                            checkAllSelected(AiroSelectImageActivity.this.data.get(nPos).headerIndex);
                    }
                    else
                        PhotoImageContents.SNS.elementAt(sl.Type).SNSFiles.get(sl.ThumbIds.intValue()).m_bSelected = false;
                    showGridView();
                }
            };

            mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, removeListner, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Scrolls the strip 80 dp for each selected photo, which puts it at the end. Ten
                // selections give 800 dp, converted to pixels. The 300 ms delay lets the adapter
                // lay out the new items first.
                listview.scrollTo(Utils.convertDipToPixels(AiroSelectImageActivity.this, 80)*PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, 300);

        // No selection asks for a cover photo. Below STANDARD_COUNT the prompt shows how many are
        // missing, so 20 selected shows 5. Otherwise it shows the total against the 100 maximum.
        if (PhotoImageContents.selectedThumbIds.size() == 0)
            txtHeader.setText(String.format("커버에 넣을 사진을 선택해주세요."));
        else if (PhotoImageContents.selectedThumbIds.size() < STANDARD_COUNT)
            txtHeader.setText(String.format("아이로에게 %d장의 사진을 더 선택해주세요.", STANDARD_COUNT - PhotoImageContents.selectedThumbIds.size()));
        else {
            txtHeader.setText(String.format("%d장의 사진을 선택하셨습니다.(최대 100장)", PhotoImageContents.selectedThumbIds.size()));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                showGridView();
            }
            else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                m_nFromSNS = SNS_KAKAO;

                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);

                findViewById(R.id.txtSortType).setVisibility(View.GONE);

                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

            }
            else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;

                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

            }
            else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;

                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

            }
            else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;

                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)AiroSelectImageActivity.this.findViewById(R.id.imageGallerySelect)).setImageResource (R.drawable.yello_triangle_down);
                layoutSNSBottom.setVisibility(View.GONE);
                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                    m_arrFileIndexs.add(i);

                makeImageData(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(this, "\n사진선택을 취소하고 메인으로\n이동하시겠습니까?");
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((ConfirmPurpleDlg)dialog).mIsDirty) {
                    isLoading = false;
                    finish();
                    overridePendingTransition(0, 0);
                    PhotoImageContents.selectedThumbIds.clear();
                    try {
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles = snsInstagramImageFileVector;
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = snsInstagramImageFileVector.size();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mFirstLoad) {
            if (reLoadGallery())
                GalleryList();
        }else
            mFirstLoad = false;

    }

    private BroadcastReceiver mReceiver = new LocalBroadcastReceiver();
    /**
     * Turns the loaded count into a percentage of the base class's total. The bar moves only
     * forward and only on even values: 37 of 200 gives 18, which is shown if above the current
     * value.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int nCount = intent.getIntExtra("count", 0);
            int progress = (100*nCount)/count;
            if(progress > mCircleProgressbar.getPercent() && progress % 2 == 0)
                mCircleProgressbar.setPercent(progress);
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager
     * instance.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("gallery_broadcast_sending");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Marks a header as all selected when every photo in its dataList is in selectedThumbIds. The
     * loop stops at the first missing photo, so i only reaches the size when all are found. A
     * header with an empty dataList is therefore marked as all selected.
     */
    private void checkAllSelected(int index) {
        PinnedHeaderEntity<Integer> header = data.get(index);

        int i;
        for (i = 0; i < header.dataList.size(); i++) {
            int nIndex = data.get(header.dataList.get(i)).getData();
            PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
            sl.Type = m_nFromSNS;
            if (m_nFromSNS == SNS_PHONE)
                sl.ThumbIds = GalleryContents.galleryFiles.elementAt(nIndex).m_lThumbnailId;
            else
                sl.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex).m_lThumbnailId;
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, sl) < 0)
                break;
        }

        if (i == header.dataList.size()) {
            header.setAllSelect(true);
        }
        else {
            header.setAllSelect(false);
        }
    }

    /**
     * The index is the header's position in data, and its photos are taken to be the rows right
     * after it, which is how makeImageData lays them out. A fully selected day is cleared at once,
     * and any other day starts the SelectAllPhotoOfDayTask chain.
     */
    private void clickHeader(int index) {
        PinnedHeaderEntity<Integer> header = mAdapter.getData().get(index);
        if (header.dataList.size() == 0)
            return;

        if (header.isAllSelect()) {// 모두 선택된 날짜를 누르면 모두 해제
            header.setAllSelect(false);
            GalleryContents.GalleryFile photoFile = null;
            SNSContents.SNSImageFile photoFile2 = null;
            // Walks rows index+1 to index+size. Each photo found in the selection has its flag
            // cleared and is removed, and photos that were never selected are skipped.
            for (int i = 1; i <= header.dataList.size(); i++) {
                int nIndex = mAdapter.getData().get(index + i).getData();
                PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
                sl.Type = m_nFromSNS;
                if (m_nFromSNS == SNS_PHONE) {
                    photoFile = GalleryContents.galleryFiles.elementAt(nIndex);
                    sl.ThumbIds = photoFile.m_lThumbnailId;
                }
                else {
                    photoFile2 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex);
                    sl.ThumbIds = photoFile2.m_lThumbnailId;
                }

                int nPost = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, sl);
                if (nPost >= 0) {
                    // This local hides the data field and holds the stored SelThumb that Remove is
                    // given.
                    PhotoImageContents.SelThumb data = PhotoImageContents.selectedThumbIds.get(nPost);
                    if(data.Type == SNS_PHONE)
                        photoFile.m_bSelected = false;
                    else
                        photoFile2.m_bSelected = false;
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, data);
                }
            }
            showGridView();
        }
        else {// 아니면 그 날짜의 사진을 모두 선택
            mSelectedHeaderEntity = header;
            m_nDayPhotoCount = header.dataList.size();
            new SelectAllPhotoOfDayTask().execute();
        }
    }

    /**
     * Selects the rest of the day from where the count says to resume. Already selected photos and
     * ones with a bad format, a side over 13000 or too many bytes are skipped and counted off. A
     * low-resolution photo either joins with IsLow when ALL_Apply is set, or fills the dialog and
     * stops the loop without counting it off.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        // Already at the cap, so nothing is added and the task's onPostExecute finishes the day.
        if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT) {
            return;
        }
        while (m_nDayPhotoCount > 0) {
            // With 5 photos in the header and 3 remaining, this reads dataList element 2, the
            // third photo.
            int nIndex = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            int nPhotoIndex = mAdapter.getData().get(nIndex).getData();

            PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
            sl.Type = m_nFromSNS;
            GalleryContents.GalleryFile photoFile = null;
            SNSContents.SNSImageFile photoFile2 = null;
            if (m_nFromSNS == SNS_PHONE) {
                photoFile = GalleryContents.galleryFiles.elementAt(nPhotoIndex);
                sl.ThumbIds = photoFile.m_lThumbnailId;
            } else {
                photoFile2 = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nPhotoIndex);
                sl.ThumbIds = photoFile2.m_lThumbnailId;
            }

            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, sl) >= 0) {
                m_nDayPhotoCount--;
                continue;
            }
            int nWidth, nHeight;
            String extension = null;
            String photo_path;
            long files_size;
            if (sl.Type == SNS_PHONE) {
                if (photoFile.m_nWidth == 0 || photoFile.m_nHeight == 0) {
                    photoFile.setImageSizeFromFile();
                    photoFile.m_strPhotoDate = GlobalFunction.getPhotoDate(photoFile.m_strFullPath);
                }
                nWidth = photoFile.m_nWidth;
                nHeight = photoFile.m_nHeight;
                extension = photoFile.m_strFileExtension;
                photo_path = photoFile.m_strFullPath;
                files_size = photoFile.m_lSize;
            }
            else {
                nWidth = photoFile2.m_nWidth;
                nHeight = photoFile2.m_nHeight;
                extension = photoFile2.m_strFileExtension;
                photo_path = photoFile2.m_strOriginalUrl;
                files_size = 31457280L;
            }

            if(nWidth < 0 || nHeight < 0)
                extension = "UNKNOWN";
            if (nWidth > nHeight){
               int temp = nHeight;
               nHeight = nWidth;
               nWidth = temp;
            }
            if (ALL_Apply){
                if (!extension.toLowerCase().equals("jpg")
                        && !extension.toLowerCase().equals("jpeg")
                        && !extension.toLowerCase().equals("png")
                        && !extension.toLowerCase().equals("heic")
                        && !extension.toLowerCase().equals("heif"))
                {
                    m_nDayPhotoCount--;
                    continue;
                }
                if (nWidth > 13000 || nHeight > 13000){
                    m_nDayPhotoCount--;
                    continue;
                }
                if (files_size > 31457280L){
                    m_nDayPhotoCount--;
                    continue;
                }

                if (sl.Type == SNS_PHONE)
                    photoFile.m_bSelected = true;
                else
                    photoFile2.m_bSelected = true;

                // With ALL_Apply the photo is selected and only flagged as low instead of
                // prompting.
                if (nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) {
                    sl.IsLow = true;
                }

                PhotoImageContents.selectedThumbIds.add(sl);
                m_nDayPhotoCount--;
                if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT)
                    break;
            }
            else {
                if (!extension.toLowerCase().equals("jpg")
                        && !extension.toLowerCase().equals("jpeg")
                        && !extension.toLowerCase().equals("png")
                        && !extension.toLowerCase().equals("heic")
                        && !extension.toLowerCase().equals("heif"))
                {
                    m_nDayPhotoCount--;
                    continue;
                }
                if (nWidth > 13000 || nHeight > 13000){
                    m_nDayPhotoCount--;
                    continue;
                }
                if (files_size > 31457280L){
                    m_nDayPhotoCount--;
                    continue;
                }

                if (nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) {
                    // Setting galleryFile is what makes onPostExecute show the dialog. The photo
                    // is not counted off here, so the dialog's dismiss listener does that.
                    dlg.galleryFile = photoFile;
                    dlg.photo_width = nWidth;
                    dlg.photo_height = nHeight;
                    dlg.mSelThumsArray.add(photo_path);
                    dlg.mSelReasons.add("LOW");
                    break;
                } else {
                    if (sl.Type == SNS_PHONE)
                        photoFile.m_bSelected = true;
                    else
                        photoFile2.m_bSelected = true;
                    PhotoImageContents.selectedThumbIds.add(sl);
                    m_nDayPhotoCount--;
                    if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT)
                        break;
                }
            }
        }
    }

    /**
     * One step of selecting a whole day. It shows loading, runs selectAllPhotoOfDay on the main
     * thread in onPostExecute, then shows the PhotoCheckDlg for any low-resolution photo where the
     * walk stopped.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {

        private PhotoCheckDlg dialog;

        /**
         * Builds a fresh PhotoCheckDlg for each step. selectAllPhotoOfDay fills it only if it
         * stops on a low-resolution photo.
         */
        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            dialog = new PhotoCheckDlg(AiroSelectImageActivity.this);
            dialog.mFromSNS = false;
            dialog.recommand_width = MIN_WIDTH;
            dialog.recommand_height = MIN_HEIGHT;
            dialog.galleryFile = null;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Whatever the choice, the count is lowered past the photo that stopped the walk
                // and a new task resumes the walk. Accepting adds that photo with IsLow, and the
                // dialog's ALL_Select decides whether later low photos skip the prompt.
                @Override
                public void onDismiss(DialogInterface d) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg)d;
                    if (dlg.mIsDirty){
                        dlg.galleryFile.m_bSelected = true;

                        PhotoImageContents.SelThumb sl = new PhotoImageContents.SelThumb();
                        sl.Type = m_nFromSNS;
                        sl.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        sl.IsLow = true;
                        PhotoImageContents.selectedThumbIds.add(sl);
                        if (dlg.ALL_Select)
                            ALL_Apply = true;
                        else
                            ALL_Apply = false;
                    }
                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... Void) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The walk runs here on the main thread, because doInBackground does nothing.
            selectAllPhotoOfDay(dialog);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if (dialog.galleryFile != null) {
                dialog.show();
            }
            // The day is done once every photo is handled or the cap is reached. Then ALL_Apply is
            // reset, the header state is computed from the first photo's headerIndex and the grid
            // is redrawn.
            if (m_nDayPhotoCount == 0||PhotoImageContents.selectedThumbIds.size() == MAX_COUNT) {
                ALL_Apply = false;
                checkAllSelected(AiroSelectImageActivity.this.data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
            }
        }
    }

    /**
     * Fetches the user's Instagram images in the background, up to limitCnt. It reads media_count
     * from /me, then pages through /me/media 100 items at a time by following paging.next. Plain
     * images and the image children of carousel albums are collected, and each image's size is
     * read. onPostExecute rebuilds the Instagram SNSFiles from the parallel lists and redraws the
     * grid.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        /** 실행 전에 로딩 창을 띄우는 메서드 */
        @Override
        protected void onPreExecute() {
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(AiroSelectImageActivity.this);
                m_dlgWait.show();
            }catch(Exception e){

            }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        public LoadingDialog m_dlgWait = null;
        /**
         * Set to false on any parse or request failure. onPostExecute then shows a login error and
         * closes the activity.
         */
        public boolean instagramStatus = true;

        /** 코드의 메인 부분. 오래 걸리는 작업을 백그라운드로 처리한다.*/
        @Override
        protected Long doInBackground(URL... arg0) {
            try{
                int count = 0;
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                paramsList.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                String response = request.createRequest("GET", "/me", paramsList);
                // If /me returns an empty string, count stays 0, and the loop condition then
                // allows only the first page.
                if(!response.equals("")) {
                    JSONObject obj = (JSONObject) new JSONTokener(response).nextValue();
                    String userid = "";
                    if (obj.has("id"))
                        userid = obj.getString("id");
                    if (obj.has("media_count"))
                        count = obj.getInt("media_count");
                }
                paramsList.clear();
                paramsList.add(new BasicNameValuePair("limit", String.valueOf(100)));//한번에 100개
                paramsList.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                request = new InstagramRequest(m_InstagramSession);
                response = request.createRequest("GET", "/me/media", paramsList);
                // Line breaks are stripped before parsing, and again for each page fetched in the
                // loop.
                response = response.replace("\n","").replace("\r", "");
                Boolean fullDownload = false;
                do {
                    if (!response.equals("")) {
                        JSONArray data = null;
                        JSONObject obj = null;
                        response = response.replace("\n","").replace("\r", "");

                        try {
                            obj = (JSONObject) new JSONTokener(response).nextValue();
                        }catch(Exception e){
                            obj = null;
                            instagramStatus = false;
                        }

                        JSONObject paging = null;
                        // org.json's getJSONObject throws when "paging" is absent, and the outer
                        // catch then sets instagramStatus to false.
                        if (obj != null)
                            paging = obj.getJSONObject("paging");
                        String nextPage = "";
                        // The next page is fetched before the current page is processed, so
                        // response already holds it when the loop repeats. Without a next link the
                        // loop ends after this page.
                        if (paging != null && paging.has("next")) {
                            nextPage = paging.getString("next");
                            response = Utils.getHttp(AiroSelectImageActivity.this, nextPage);
                        } else {
                            fullDownload = true;
                        }

                        int count1 = 0;
                        if (obj != null) {
                            data = obj.getJSONArray("data");
                            count1 = data.length();
                        }

                        // Items are processed only while under limitCnt, and the inner loop checks
                        // the limit again per item, so one page can stop part way through.
                        if(photoList.size() < limitCnt && data!= null){
                            for (int i = 0; i < count1 && photoList.size() < limitCnt; i++) {
                                String media_id = data.getJSONObject(i).getString("id");

                                // Skips an id or URL already known, so a later run adds only
                                // entries it has not seen.
                                if(idList.contains(media_id) ) {
                                    continue;
                                }

                                JSONObject entry = data.getJSONObject(i);
                                if (entry.getString("media_type").equals("IMAGE")) {
                                    String url = entry.getString("media_url");
                                    if(photoList.contains(url) ) {
                                        continue;
                                    }
                                    photoList.add(url);
                                    // Only each image's header is read, to learn its width and
                                    // height.
                                    int[] size = readImageSize(url);
                                    int width_orig = size[0];
                                    widthList.add(width_orig);
                                    int height_orig = size[1];
                                    heightList.add(height_orig);
                                    photothumb_List.add(url);
                                    String timestemp = entry.getString("timestamp");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                                    // Turns an ISO timestamp such as "2021-03-05T10:00:00+0000"
                                    // into "2021.03.05", which is stored as the photo's taken
                                    // date.
                                    Date date = sdf.parse(timestemp);
                                    SimpleDateFormat output = new SimpleDateFormat("yyyy" + "." + "MM" + "." + "dd");
                                    String d = output.format(date);
                                    photoDateList.add(d);
                                    String photo_id= entry.getString("id");
                                    idList.add(photo_id);
                                }else if (entry.getString("media_type").equals("CAROUSEL_ALBUM")){
                                    String timestemp = entry.getString("timestamp");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                                    Date date = sdf.parse(timestemp);
                                    SimpleDateFormat output = new SimpleDateFormat("yyyy" + "." + "MM" + "." + "dd");
                                    String d = output.format(date);

                                    // Album ids are never stored as they are, since children are
                                    // stored as album id plus "_" plus child index, such as
                                    // "123_0". An album is therefore read again on each run, and
                                    // the URL check is what keeps its images from being added
                                    // twice.
                                    media_id = entry.getString("id");
                                    if (entry.has("children")) {
                                        JSONObject children_Obj = entry.getJSONObject("children");
                                        JSONArray data_sub = children_Obj.getJSONArray("data");

                                        for (int j = 0; j < data_sub.length() && photoList.size() < limitCnt; j++) {
                                            JSONObject child_obj = data_sub.getJSONObject(j);
                                            String protudct_id= child_obj.getString("id");
                                            if (child_obj.getString("media_type").equals("IMAGE")) {
                                                String url = child_obj.getString("media_url");
                                                if(photoList.contains(url) ) {
                                                    continue;
                                                }
                                                photoList.add(url);

                                                int[] size = readImageSize(url);
                                                int width_orig = size[0];
                                                widthList.add(width_orig);
                                                int height_orig = size[1];
                                                heightList.add(height_orig);

                                                photothumb_List.add(url);
                                                photoDateList.add(d);
                                                idList.add(media_id + "_" + j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        fullDownload = true;
                    }

                }
                while(photoList.size() < limitCnt && (photoList.size() < count && !fullDownload) );

            }catch(Exception e){
                instagramStatus = false;
                e.printStackTrace();
            }

            return 0L;
        }
        /** 실행 완료 후 동작하는 메서드 */
        @Override
        protected void onPostExecute(Long result) {
            try{
                if(m_dlgWait != null)m_dlgWait.dismiss();
                if(!instagramStatus) {
                    Toast.makeText(AiroSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                }else {
                    // Rebuilds the whole Instagram list from the accumulated lists. m_lThumbnailId
                    // is set to the item's index, so SelThumb ids can be used as SNSFiles
                    // positions.
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                    for (int i = 0; i < photoList.size(); i++) {
                        Log.d("Instagram", "URL:" + photoList.get(i));
                        SNSContents.SNSImageFile item = new SNSContents.SNSImageFile();
                        item.m_lThumbnailId = i;
                        item.m_sId = idList.get(i);
                        item.m_strOriginalUrl = photoList.get(i);
                        item.m_strMediumUrl = photothumb_List.get(i);
                        item.m_strSmallUrl = photothumb_List.get(i);
                        item.m_strName = item.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] strArray = item.m_strOriginalUrl.split("\\?");
                        item.m_strFileExtension = strArray[0].substring(strArray[0].lastIndexOf(".") + 1);
                        item.m_nWidth = widthList.get(i);
                        item.m_nHeight = heightList.get(i);
                        item.m_strTakenDate = photoDateList.get(i);
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(item);
                    }

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); ++i)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);
                    // The flag is cleared only on this path, after the grid has been rebuilt.
                    loadingFlag = false;
                }
            }catch(Exception e){

            }
        }
        @Override
        protected void onCancelled(){
        }
    }

    /**
     * Downloads the selected SNS originals one after another to their paths. success counts
     * completed files, and only when every file succeeds does it open AiroMakePhotobookActivity
     * and finish this screen.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {

        public ArrayList<String> url_List = new ArrayList<>();
        public ArrayList<String> filePath = new ArrayList<>();
        private String TAG = "DownloadImage";
        public int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = 0;
            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        /**
         * Runs on the background thread. url_List and filePath are filled in the same order in
         * onClick, so index i refers to the same photo in both.
         */
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < filePath.size(); i++) {
                DownloadFromUrl(url_List.get(i), filePath.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Download failures are logged, and the screen stays open instead of moving on.
            if (success != filePath.size()) {
                Log.e("TEST", "Kakao file importing error.");
            }

            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if (success != filePath.size()) {
                Toast.makeText(AiroSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Intent intent = new Intent(AiroSelectImageActivity.this, AiroMakePhotobookActivity.class);
                intent.putExtra("Product", mProductType);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } catch (OutOfMemoryError ex) {
                Toast.makeText(AiroSelectImageActivity.this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reads the whole response into memory, then writes it to the target file. An IOException
         * anywhere is printed and leaves success unchanged, so the batch counts as failed.
         */
        public void DownloadFromUrl(String DownloadUrl, String filePath) {
            try {
                URL url = new URL(DownloadUrl);
                File file = new File(filePath);
                long startTime = System.currentTimeMillis();
                URLConnection ucon = null;
                InputStream is = null;
                BufferedInputStream bis = null;
                ByteArrayBuffer baf = null;
                FileOutputStream fos = null;

                ucon = url.openConnection();
                is = ucon.getInputStream();
                bis = new BufferedInputStream(is);

                try {
                    baf = new ByteArrayBuffer(50);
                    int current = 0;
                    // Reads one byte at a time through the BufferedInputStream, which serves most
                    // calls from its buffer instead of the network stream.
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }
                fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                } finally {
                    fos.close();
                }

                success++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
