/*
 * Lets the user pick photos for printing, either from the phone gallery or from four social
 * sources, and allows the same photo to be picked more than once. The picks go into the shared
 * list PhotoImageContents.selectedThumbIds, and each photo file keeps a pick counter. The photos
 * are shown in a three-column RecyclerView that is backed by the flat list data, where gallery
 * photos are grouped under pinned date headers. onCreate starts a chain of polling handlers that
 * builds the folder list. A folder or source is then turned into m_arrFileIndexs, makeImageData
 * turns that into data, and showGridView draws it. Each pick is checked for format, size and
 * resolution and may bring up a confirmation dialog. Picks from social sources are downloaded
 * before the result is returned with RESULT_OK.
 */
package fenralix.app.photoprint.id;

import android.app.Activity;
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
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

public class SelectMainDuplicationActivity extends GalleryBaseActivity implements View.OnClickListener {
    /**
     * These values serve as source ids in three places: as indexes into PhotoImageContents.SNS, as
     * the value of m_nFromSNS, and as SelThumb.Type. Zero means the phone gallery, so every check
     * of the form "Type == 0" selects the local-file branch.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;
    /**
     * These are request codes for startActivityForResult. onActivityResult branches on them: 10
     * returns from the zoom viewer, and 21 to 24 return from the login screen of each social
     * source.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
    // Controls on layout_gallery.xml
    TextView txtDetailTitle;
    LinearLayout layoutList;
    ScrollView galleryList;
    GridView ImageGrid;
    LinearLayout layoutBottom;
    LinearLayout layoutSNSBottom;
    LinearLayout mSelPhotoList;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    RelativeLayout layoutImage;
    RelativeLayout layoutSubPhone;
    RecyclerView mRecyclerView;
    /**
     * The value also decides what a photo entity's data index refers to. When it is 0, the index
     * points into GalleryContents.galleryFiles. Otherwise it points into
     * PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.
     */
    int m_nFromSNS = 0;// 0 from phone gallery,1 from kakao,2 from google drive, 3 from face book,4 from Instagram.;
    /**
     * These are the labels of the sort dialog. The index the user taps is stored in m_nSortType
     * and passed to makeImageData, where 0 sorts newest first and 1 sorts oldest first.
     */
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};
    int m_nSortType = 0;// 0: new->old, 1: old->new;
    /**
     * This flat list backs mAdapter. Header entities have item type 1, and each is followed
     * directly by its photo entities of type 2. A photo entity holds a file index, and its
     * headerIndex field gives its header's position. A header's dataList holds the positions of
     * its photos inside this list.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    /**
     * Holds the id of the gallery folder being shown. A negative value, -1 from the "all photos"
     * row, means every gallery file is listed.
     */
    int m_nSelectedDirId;

    GalleryContents.GalleryDir m_curDir;
    int m_nSelCntInCurFolder;

    /**
     * After makeImageData runs, the order of this list is the display order, because it is sorted
     * in place. For social sources it is always 0..n-1, so an entry equals its own position.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();    // list of index values in galleryFiles or SNSFiles.
    /**
     * This is the exact number of photos to pick, and it can be overridden by the intent. When it
     * is 1 the screen is in single-pick mode: the Next button and header bulk-select are hidden,
     * and a successful pick ends the activity at once.
     */
    int IMG_COUNT = 1;
    /**
     * MIN_WIDTH is compared with a photo's shorter side and MIN_HEIGHT with its longer side. With
     * the defaults, a 3000x4000 photo passes and a 300x800 photo fails as low resolution.
     */
    int MIN_WIDTH = 370;
    int MIN_HEIGHT = 760;

    /**
     * GalleryList auto-opens the "all photos" row while this flag is true, and then clears it.
     * Later rebuilds reopen the folder that was selected before.
     */
    public boolean isFirst = true;
    /**
     * This flag is true while the folder and source chooser (layoutSubPhone) is open. Tapping the
     * title or the phone button while it is true closes the chooser instead of opening it.
     */
    public boolean isFolder = false;
    public boolean isFromQuestion = false;

    /**
     * selectAllPhotoOfDay walks a header's dataList from the front. It uses the position size
     * minus this count, so decrementing the count moves the walk to the next photo.
     */
    private int m_nDayPhotoCount = 0;    // 해당 날자의 사진들의 개수를 기억하고있는 변수
    public boolean Dlg_flag = false;        // 령상도시 현창이 펼쳐졌는가를 나타내는 변수

    /**
     * Set when the user picks "skip all" in a resolution dialog. While it is set, the remaining
     * photos are checked silently and are either added or skipped, with no more dialogs.
     */
    public boolean ALL_SKIP = false;
    /**
     * This is the cursor of onSelect into m_arrFileIndexs. It is a field rather than a local so
     * that the dialog dismiss listener can resume the walk at the next photo.
     */
    public int no = 0;
    /**
     * Upper bound for the onSelect walk. The select-all button sets it just before calling
     * onSelect(0).
     */
    public int nFileCntInDir;
    /**
     * The first time each source's grid is built, every file's m_nSelectedCount is reset to 0.
     * Later rebuilds, for example after a sort change, keep the counts so the badges survive.
     */
    private boolean isFirstGalleryLoad = true;
    private boolean isFirstKakaoLoad = true;
    private boolean isFirstGoogleLoad = true;
    private boolean isFirstFacebookLoad = true;
    private boolean isFirstInstagramLoad = true;
    /**
     * Lets onResume skip the gallery reload on the resume that directly follows onCreate, since
     * the handler chain started in onCreate already loads it.
     */
    private boolean mFirstLoad = true;
    /**
     * When true, a photo below MIN_WIDTH/MIN_HEIGHT can still be picked after confirming
     * PhotoCheckDlg. When false, such a photo gets PhotoLowDimensionDlg, which nothing here
     * follows with a selection.
     */
    private boolean ALLOW_LOW = false;
    /**
     * This is the header whose photos SelectAllPhotoOfDayTask is currently walking. The task chain
     * reads it on every run.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    /**
     * Set by a tap on the pinned header. The next long click on a photo item only clears it and
     * does not open the zoom viewer.
     */
    public boolean isHeaderClicked = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        // Intent extras override the field defaults. A missing extra keeps 1 photo, 370 and 760
        // pixels, and false for the two flags.
        IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", IMG_COUNT);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", MIN_WIDTH);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", MIN_HEIGHT);
        isFromQuestion = getIntent().getBooleanExtra("FROM_QUESTION", false);
        ALLOW_LOW = getIntent().getBooleanExtra("ALLOW_LOW", false);
        // In single-pick mode any earlier pick is dropped so the first tap decides the result. In
        // multi-pick mode the shared list keeps earlier picks between visits.
        if (IMG_COUNT == 1) {
            PhotoImageContents.selectedThumbIds.clear();
        }
        txtDetailTitle = findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);
        layoutList = findViewById(R.id.layoutList);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutSNSBottom = findViewById(R.id.layoutSNSBottom);
        layoutBottom = findViewById(R.id.layoutBottom);
        mSelPhotoList = findViewById(R.id.selPhotoList);
        layoutNewLoading = findViewById(R.id.layoutNewLoading);
        galleryList = findViewById(R.id.GalleryList);
        ImageGrid = findViewById(R.id.ImageGrid);
        layoutSubPhone = findViewById(R.id.layoutSubPhone);
        mRecyclerView = findViewById(R.id.recyclerView);
        layoutImage = findViewById(R.id.layoutImage);
            layoutImage.setVisibility(View.GONE);
        findViewById(R.id.layoutPreview).setVisibility(View.GONE);
        findViewById(R.id.btnUpDownPreview).setVisibility(View.GONE);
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

        // The Next button and the bottom bar only matter when several photos are collected, so
        // they are hidden in single-pick mode.
        if (IMG_COUNT == 1) {
            findViewById(R.id.btnNext).setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        } else { // more than 1

            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }

        if (GalleryContents.selectedThumbIds.size() > 0) {
            txtDetailTitle.setText("모든 사진");
        }

        showGridView();
        if (isFromQuestion) {
            extensionLimit = false;
        }
         // The screen starts on the image area with the loading overlay showing. The chooser and
         // the source bar stay hidden until GalleryList has run.
         layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // The handler chain polls every 50 ms until mLoadCount equals count. mGetWidHandler then
        // waits for layoutImage to have a width, and after that builds the folder list and hides
        // the overlay.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);
    }

    /**
     * The adapter, listeners and header decoration are created once, on the first call. Every
     * later call only runs notifyDataSetChanged on the current data and refreshes the selection
     * strip. Callers therefore update data or the selection first and then call this method.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    // View type 1 is the date header and type 2 is a photo cell. The pinned-header
                    // decoration is built for type 1 further down.
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_duplication_data);
                }

                @Override
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
                    switch (helper.getItemViewType()) {
                        case 1:
                            // Header bulk-select is disabled in single-pick mode, so the check
                            // icon is hidden. Otherwise the icon mirrors the header's all-select
                            // flag set by checkAllSelected.
                            if (IMG_COUNT == 1) {
                                helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            } else {
                                if (item.isAllSelect()) {
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                } else {
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                                }
                            }
                            helper.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2:
                            // sel is the file index stored in the entity, not the grid position.
                            // The source store is chosen by m_nFromSNS as it is at the moment the
                            // cell is drawn.
                            int sel = item.getData();
                            String url = null;
                            GalleryContents.GalleryFile gfile = null;
                            SNSContents.SNSImageFile file = null;
                            PhotoImageContents.SelThumb selId = new PhotoImageContents.SelThumb();
                            selId.Type = m_nFromSNS;
                            if (m_nFromSNS == 0) {    // 로컬갤러리
                                gfile = GalleryContents.galleryFiles.elementAt(sel);
                                url = "file://" + gfile.m_strFullPath;
                                selId.ThumbIds = gfile.m_lThumbnailId;
                            } else {    // SNS
                                file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                                url = file.m_strSmallUrl;
                                selId.ThumbIds = file.m_lThumbnailId;
                            }

                            // A non-negative result means the photo is in the selection. The
                            // overlay is then shown, and the badge only when it was picked more
                            // than once: a count of 3 reads "+3", and a count of 1 shows no badge.
                            int no = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selId);
                            if (no >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                                helper.setVisible(R.id.tv_count, true);
                                if (m_nFromSNS == 0) {
                                    if (gfile.m_nSelectedCount > 1)
                                        helper.setText(R.id.tv_count, "+" + gfile.m_nSelectedCount);
                                    else
                                        helper.setVisible(R.id.tv_count, false);
                                } else {
                                    if (file.m_nSelectedCount > 1)
                                        helper.setText(R.id.tv_count, "+" + file.m_nSelectedCount);
                                    else
                                        helper.setVisible(R.id.tv_count, false);
                                }
                            } else {
                                helper.setVisible(R.id.iv_close, false);
                                helper.setVisible(R.id.tv_count, false);
                                helper.setVisible(R.id.iv_fill, false);
                            }

                            // Routes taps on the close icon to onItemChildClick, which removes a
                            // single pick of this photo.
                            helper.addOnClickListener(R.id.iv_close);

                            imageLoader.displayImage(url, (ImageView) helper.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }
            };
            // The grid has three columns and scrolls vertically. Headers are laid out as ordinary
            // items inside it.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            // In single-pick mode a header tap does nothing. Otherwise clickHeader
                            // toggles selection of every photo under that header.
                            if (IMG_COUNT == 1) {
                                // do nothing
                            } else
                                clickHeader(position);
                            break;
                        case 2:
                            int sel = mAdapter.getData().get(position).getData();
                            PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
                            item.Type = m_nFromSNS;
                            GalleryContents.GalleryFile gfile = null;
                            SNSContents.SNSImageFile ifile = null;
                            if (m_nFromSNS == 0) {    // local gallery
                                gfile = GalleryContents.galleryFiles.elementAt(sel);
                                item.ThumbIds = gfile.m_lThumbnailId;
                            } else {    // SNS
                                ifile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                                item.ThumbIds = ifile.m_lThumbnailId;
                            }

                            // The list is already full, so the tap is refused with an alert. For
                            // example, with IMG_COUNT 4 and four picks, a fifth tap only shows the
                            // message.
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                return;
                            } else {
                                int width = 0;
                                int height = 0;
                                String ext = null;
                                String filePath = null;
                                String originalFilePath = null;
                                long size = 0;
                                // A local file whose size is still unknown (0) is measured now and
                                // cached in the GalleryFile, together with its photo date, so
                                // later checks reuse it.
                                if (item.Type == 0) {
                                    if (gfile.m_nWidth == 0 || gfile.m_nHeight == 0) {
                                        gfile.setImageSizeFromFile();
                                        gfile.m_strPhotoDate = GlobalFunction.getPhotoDate(gfile.m_strFullPath);
                                    }
                                    width = gfile.m_nWidth;
                                    height = gfile.m_nHeight;
                                    ext = gfile.m_strFileExtension;
                                    filePath = gfile.m_strFullPath;
                                    originalFilePath = gfile.m_strFullPath;
                                    size = gfile.m_lSize;
                                } else {
                                    width = ifile.m_nWidth;
                                    height = ifile.m_nHeight;
                                    ext = ifile.m_strFileExtension;

                                    // A social photo is later saved under its source's download
                                    // folder with m_strName. The original URL is what the dialogs
                                    // show, and the fixed 31457280-byte size never passes the
                                    // strict "greater than 30 MB" test.
                                    filePath = GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + ifile.m_strName;
                                    originalFilePath = ifile.m_strOriginalUrl;
                                    size = 30 * 1024 * 1024;
                                }

                                // A negative side marks the photo as unreadable. Forcing the
                                // extension to "UNKNOWN" makes the format check below reject it
                                // first.
                                if (width < 0 || height < 0) {
                                    ext = "UNKNOWN";
                                }

                                // The sides are normalised to short and long, so orientation does
                                // not matter. A 4000x3000 photo gives 3000 and 4000, which are
                                // compared with MIN_WIDTH and MIN_HEIGHT.
                                int imgMinWdth;
                                int imgMaxWdth;
                                if (width > height) {
                                    imgMinWdth = height;
                                    imgMaxWdth = width;
                                }else {
                                    imgMinWdth = width;
                                    imgMaxWdth = height;
                                }
                                // With low resolution allowed, PhotoCheckDlg is prepared. The pick
                                // only happens in its dismiss listener, and only when the dialog
                                // reports mIsDirty.
                                if (ALLOW_LOW) {
                                    PhotoCheckDlg dlg = new PhotoCheckDlg(SelectMainDuplicationActivity.this);
                                    dlg.ALLOW_LOW = true;
                                    dlg.mFromSNS = item.Type == 0 ? false : true;
                                    dlg.recommand_width = MIN_WIDTH;
                                    dlg.recommand_height = MIN_HEIGHT;
                                    dlg.photo_width = imgMinWdth;
                                    dlg.photo_height = imgMaxWdth;

                                    // These final copies let the anonymous dismiss listener reach
                                    // the file objects and the path chosen in this call.
                                    GalleryContents.GalleryFile finalGalleryFile = gfile;
                                    SNSContents.SNSImageFile finalImage_File = ifile;
                                    String final_mstrFilePath = filePath;
                                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // A confirmed pick repeats the normal steps: raise the
                                            // counter, append a SelThumb whose ImageNo is the
                                            // current list length, finish at once in single-pick
                                            // mode, and refresh the header and the grid.
                                            if (((PhotoCheckDlg) dialog).mIsDirty == true) {
                                                if (item.Type == 0) {
                                                    finalGalleryFile.m_bSelected = true;
                                                    finalGalleryFile.m_nSelectedCount++;
                                                } else {
                                                    finalImage_File.m_bSelected = true;
                                                    finalImage_File.m_nSelectedCount++;
                                                }
                                                item.ImageNo = PhotoImageContents.selectedThumbIds.size();
                                                PhotoImageContents.selectedThumbIds.add(item);
                                                if (IMG_COUNT == 1) {
                                                    ImageFile file = new ImageFile();
                                                    file.setLocalPath(final_mstrFilePath);
                                                    file.m_nThumbId = item.ThumbIds;
                                                    file.setInitRotationAndImageSize();
                                                    onOneClickNext(file);
                                                }
                                                checkAllSelected(data.get(position).headerIndex);
                                                showGridView();
                                            }
                                        }
                                    });
                                    // The checks run in this order: format, a side over 13000,
                                    // size over 30 MB, and low resolution. The first failure
                                    // queues the photo with its reason code, shows the dialog and
                                    // returns. A photo that passes all four goes on to the direct
                                    // pick below.
                                    if (!ext.toLowerCase().equals("jpg") && !ext.toLowerCase().equals("jpeg") && !ext.toLowerCase().equals("png") && !ext.toLowerCase().equals("heic") && !ext.toLowerCase().equals("heif")) {
                                        dlg.mSelThumsArray.add(originalFilePath);
                                        dlg.mSelReasons.add("PNG");
                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    } else if (imgMinWdth > 13000 || imgMaxWdth > 13000) {
                                        dlg.mSelThumsArray.add(originalFilePath);
                                        dlg.mSelReasons.add("HIGH");
                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    } else if (size > 30 * 1024 * 1024) {
                                        dlg.mSelThumsArray.add(originalFilePath);
                                        dlg.mSelReasons.add("SIZE");
                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    } else if (imgMinWdth < MIN_WIDTH || imgMaxWdth < MIN_HEIGHT) {
                                        dlg.mSelThumsArray.add(originalFilePath);
                                        dlg.mSelReasons.add("LOW");
                                        dlg.selectOneMode = true;
                                        dlg.show();
                                        return;
                                    }
                                } else {
                                    // Without low resolution allowed, PhotoLowDimensionDlg is
                                    // used. Its fields Width/Height receive the required minimums,
                                    // while its MIN_WIDTH/MIN_HEIGHT fields receive this photo's
                                    // short and long sides.
                                    PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(SelectMainDuplicationActivity.this);
                                    dlg.mFromSNS = item.Type == 0 ? false : true;
                                    dlg.Width = MIN_WIDTH;
                                    dlg.Height = MIN_HEIGHT;
                                    dlg.MIN_WIDTH = imgMinWdth;
                                    dlg.MIN_HEIGHT = imgMaxWdth;

                                    // In question mode all four checks are skipped, so any photo
                                    // is picked directly. Otherwise a failed check shows the
                                    // dialog and returns, and this handler does not pick the
                                    // photo.
                                    if (!isFromQuestion) {
                                        if (!ext.toLowerCase().equals("jpg") && !ext.toLowerCase().equals("jpeg") && !ext.toLowerCase().equals("png") && !ext.toLowerCase().equals("heic") && !ext.toLowerCase().equals("heif")) {
                                            dlg.mSelThumsArray.add(originalFilePath);
                                            dlg.mSelReasons.add("PNG");
                                            dlg.selectOneMode = true;
                                            dlg.show();
                                            return;
                                        } else if (imgMinWdth > 13000 || imgMaxWdth > 13000) {
                                            dlg.mSelThumsArray.add(originalFilePath);
                                            dlg.mSelReasons.add("HIGH");
                                            dlg.selectOneMode = true;
                                            dlg.show();
                                            return;
                                        } else if (size > 30 * 1024 * 1024) {
                                            dlg.mSelThumsArray.add(originalFilePath);
                                            dlg.mSelReasons.add("SIZE");
                                            dlg.selectOneMode = true;
                                            dlg.show();
                                            return;
                                        } else if (imgMinWdth < MIN_WIDTH || imgMaxWdth < MIN_HEIGHT) {
                                            dlg.mSelThumsArray.add(originalFilePath);
                                            dlg.mSelReasons.add("LOW");
                                            dlg.selectOneMode = true;
                                            dlg.show();
                                            return;
                                        }
                                    }
                                }

                                // This is a direct pick. Because the counter only grows and a new
                                // SelThumb is appended, tapping the same photo again adds another
                                // copy, which is what the "+n" badge reports.
                                if (item.Type == 0) {
                                    gfile.m_bSelected = true;
                                    gfile.m_nSelectedCount++;
                                } else {
                                    ifile.m_bSelected = true;
                                    ifile.m_nSelectedCount++;
                                }

                                // ImageNo records the position at which this pick was appended.
                                item.ImageNo = PhotoImageContents.selectedThumbIds.size();
                                PhotoImageContents.selectedThumbIds.add(item);

                                // In single-pick mode an ImageFile is built from the local path
                                // and the result is returned at once. For a social photo, the path
                                // is downloaded first by onOneClickNext.
                                if (IMG_COUNT == 1) {
                                    ImageFile file = new ImageFile();
                                    file.setLocalPath(filePath);
                                    file.m_nThumbId = item.ThumbIds;
                                    file.setInitRotationAndImageSize();
                                    onOneClickNext(file);
                                }
                                // The header's all-select flag is recomputed before redrawing, so
                                // that a header whose photos are now all picked shows its check
                                // icon.
                                checkAllSelected(data.get(position).headerIndex);
                                showGridView();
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
                            // A long press right after a pinned-header tap is swallowed once and
                            // the flag is reset. Any other long press on a photo opens the zoom
                            // viewer.
                            if (isHeaderClicked){
                                isHeaderClicked=false;
                            }else{
                                int sel = mAdapter.getData().get(position).getData();
                                PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
                                GalleryContents.GalleryFile gfile = null;
                                if (m_nFromSNS == 0) {    // local gallery
                                    gfile = GalleryContents.galleryFiles.elementAt(sel);
                                    item.ThumbIds = gfile.m_lThumbnailId;
                                    if (item.Type == 0) {
                                        if (gfile.m_nWidth == 0 || gfile.m_nHeight == 0) {
                                            gfile.setImageSizeFromFile();
                                            gfile.m_strPhotoDate = GlobalFunction.getPhotoDate(gfile.m_strFullPath);
                                        }
                                    }
                                }
                                // The viewer receives the display-ordered index list, the pressed
                                // file index and the same limits. Its OK result is handled under
                                // RESULT_CODE_FOR_IMAGE_ZOOM.
                                Intent intent = new Intent(SelectMainDuplicationActivity.this, ImageZoomViewerDuplicationActivity.class);
                                intent.putExtra("FromSNS", m_nFromSNS);
                                intent.putExtra("IMG_COUNT", IMG_COUNT);
                                intent.putExtra("ImageList", m_arrFileIndexs);
                                intent.putExtra("Sel", sel);
                                intent.putExtra("MIN_WIDTH", MIN_WIDTH);
                                intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);
                                intent.putExtra("ALLOW_EXCEPTION", ALLOW_LOW);
                                startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                            }
                            break;
                    }
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildClick(adapter, view, position);
                    // The close icon removes one pick: the counter drops by one, the selected flag
                    // clears only at zero, and a single matching entry is dropped from the shared
                    // list. For example, a photo picked three times goes to "+2".
                    if (view.getId() == R.id.iv_close) {
                        int sel = mAdapter.getData().get(position).getData();
                        PhotoImageContents.SelThumb selId = new PhotoImageContents.SelThumb();
                        selId.Type = m_nFromSNS;
                        GalleryContents.GalleryFile gfile = null;
                        SNSContents.SNSImageFile file = null;
                        if (m_nFromSNS == 0) {    // local gallery
                            gfile = GalleryContents.galleryFiles.elementAt(sel);
                            selId.ThumbIds = gfile.m_lThumbnailId;
                        } else {    // SNS
                            file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                            selId.ThumbIds = file.m_lThumbnailId;
                        }

                        if (selId.Type == 0) {
                            gfile.m_nSelectedCount--;
                            if (gfile.m_nSelectedCount == 0) {
                                gfile.m_bSelected = false;
                            }
                        } else {
                            file.m_nSelectedCount--;
                            if (file.m_nSelectedCount == 0) {
                                file.m_bSelected = false;
                            }
                        }
                        PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, selId);
                        checkAllSelected(data.get(position).headerIndex);
                        showGridView();
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });
            // A tap on the sticky header reports headerPosition as the header's position in data.
            // That is the same position clickHeader expects from an ordinary header tap.
            OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int pinnedPosition, int headerPosition) {
                    if (IMG_COUNT == 1) {
                        // do nothing
                    } else {
                        isHeaderClicked=true;
                        clickHeader(headerPosition);
                    }
                }

                @Override
                public void onHeaderLongClick(View view, int pinnedPosition, int headerPosition) {
                }
            };

            // The decoration pins items of type 1 and forwards taps on the pinned copy to
            // headerClickListener.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(headerClickListener)
                    .create());

            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        showSelInfo();
        // showGridView runs after almost every change, so the flag makes sure only one scroll
        // listener is ever attached. Otherwise each call would add another listener that starts
        // its own load.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more Instagram images at the bottom of the list
                if (!recyclerView.canScrollVertically(1)) {
                    //bottom of list!
                    if (m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
                        // The session is read again from preferences before each load, because
                        // InstagramDownloadTask builds its requests from m_InstagramSession.
                        SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        m_InstagramSession = pref.getString("account_instagram_session", "");
                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }
        });
        }

    }

    private void readMoreInstagramImages(int size) {
        // Raises the cap to the current count plus 100. For example, 96 loaded photos give a cap
        // of 196. loadingFlag keeps a second task from starting while one is still running.
        limitCnt = size + 100;
        if (loadingFlag == false) {
            new InstagramDownloadTask().execute();
        }
    }
    /**
     * Rebuilds data from m_arrFileIndexs. Gallery files are sorted by creation time and grouped
     * under a header whenever the date string changes. Social files become plain photo entities
     * with no headers, and the sort argument is ignored for them. The method ends by redrawing the
     * grid.
     */
    private void makeImageData(int m_nSortType) {
        data.clear();
        if (m_nFromSNS == 0) {
            if (m_nSortType == 0) { // 새로운 사진부터
                // Swapping o1 and o2 turns the ascending comparison into newest-first. The branch
                // below keeps the natural order, giving oldest-first.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(o2);
                        GalleryContents.GalleryFile file2 = GalleryContents.galleryFiles.elementAt(o1);
                        return file1.m_lCreateDate.compareTo(file2.m_lCreateDate);
                    }
                });
            } else if (m_nSortType == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(o1);
                        GalleryContents.GalleryFile file2 = GalleryContents.galleryFiles.elementAt(o2);
                        return file1.m_lCreateDate.compareTo(file2.m_lCreateDate);
                    }
                });
            }
            // "-1" matches no real date string, so the first file always opens a new header.
            String prevDate = "-1";
            String headerTitle = "";
            // prevYear lets a header leave out the year when the header before it was in the same
            // year. The first header, or the first one after a change of year, shows the year.
            int prevYear = 0;

            PinnedHeaderEntity<Integer> headerItem = null;
            int index = -1;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                // On the first gallery build every listed file's pick counter starts at 0. Later
                // builds keep the counters so that sorting does not lose the badges.
                if (isFirstGalleryLoad) {
                    GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                    file1.m_nSelectedCount = 0;
                }
                String currDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                if (!prevDate.equals(currDate)) {
                    // This default title, "no date taken", is kept for an empty date, the epoch
                    // placeholder, or a date string that does not split into three parts.
                    headerTitle = "촬영일 없음";

                    if (!currDate.equals("") && !currDate.equals("1970.1.1")) {
                        // A date with dots is tried first, and a date with dashes is the fallback.
                        // Integer.valueOf throws NumberFormatException on a part that is not a
                        // number.
                        String[] date_token = currDate.split("\\.");
                        if (date_token.length < 3) {
                            date_token = currDate.split("-");
                        }

                        if (date_token.length >= 3) {
                            int year = Integer.valueOf(date_token[0]).intValue();
                            int month = Integer.valueOf(date_token[1]).intValue();
                            int day = Integer.valueOf(date_token[2]).intValue();

                            String dayStr = GlobalFunction.DayofDate(year, month, day) + "요일";
                            if (prevYear == year) {
                                headerTitle = String.format("%d월 %d일 %s", month, day, dayStr);
                            } else {
                                headerTitle = String.format("%d년 %d월 %d일 %s", year, month, day, dayStr);
                            }

                            prevYear = year;
                        }
                    }

                    // The today and yesterday labels replace the formatted title. prevYear is
                    // still updated, so the next header compares against this date's year.
                    if (currDate.equals(GlobalFunction.getTodayStr()))
                        headerTitle = "오늘";
                    else if (currDate.equals(GlobalFunction.getYesterdayStr()))
                        headerTitle = "어제";
                    // The previous header is finished before a new one starts: its all-select flag
                    // is computed now, because all its photos have been added.
                    if (index != -1)
                        // 현재 헤더를 초기화하기 전에, 선택했던 개수를 계산하여 모두 선택/모두 해제 상태를 정돈한다.
                        checkAllSelected(index);
                    // New header
                    headerItem = new PinnedHeaderEntity<Integer>(0, 1, headerTitle);
                    data.add(headerItem);
                    index = data.size() - 1;
                    prevDate = currDate;
                }
                // A photo entity stores the file index, type 2, the header title and the header's
                // position.
                PinnedHeaderEntity<Integer> firstItem = new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, headerTitle, index);
                data.add(firstItem);
                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                // m_nGridPosition lets the selection strip's remove handler find this photo's
                // header later without searching data.
                file.m_nGridPosition = data.size() - 1;
                // Adds this photo's position to its header's dataList, which checkAllSelected,
                // clickHeader and selectAllPhotoOfDay walk.
                if (headerTitle != null)
                    headerItem.dataList.add(data.size() - 1);
            }
            // The last header never sees a following date change, so its all-select flag is
            // computed here, after the loop.
            if (index != -1)
                checkAllSelected(index);
            isFirstGalleryLoad = false;
        } else {
            // Social lists are the identity index list 0..n-1, so get(i) reaches the same file as
            // the index stored in the entity.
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
                // Social photos get type 2 with an empty title and no header, so the grid shows
                // them as one undivided block.
                PinnedHeaderEntity<Integer> thirdItem = new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(i), 2, "");
                data.add(thirdItem);
            }
            // Only the source just built is marked as loaded, so each source resets its counters
            // on its own first build.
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
    }

    /**
     * Rebuilds the folder chooser. The first row covers all photos, and each entry of galleryDirs
     * adds one more row. Tapping a row, or its image, selects that folder, closes the chooser,
     * refills m_arrFileIndexs and rebuilds the grid. The row for the current folder is tapped
     * automatically so that a rebuild keeps the view in place.
     */
    private void GalleryList() {
        layoutList.removeAllViews();

        int nGallerySize = GalleryContents.galleryDirs.size();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < nGallerySize + 1; i++) {    // "모든 사진", ...
            View child = inflater.inflate(R.layout.selgallery_item, null);
            // The "all photos" row carries -1 as its tag. The click handlers read the tag back
            // into m_nSelectedDirId, and a negative value there means no folder filter.
            int dirId = -1;
            if (i == 0) {
                TextView txtTotalCount = (TextView) child.findViewById(R.id.txtGalleryName);
                txtTotalCount.setText("모든 사진");

                txtTotalCount = (TextView) child.findViewById(R.id.txtTotalCount);
                txtTotalCount.setText(GalleryContents.galleryFiles.size() + "장");

                // The "all photos" row borrows the main thumbnail of the first folder, if any
                // folder exists.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);

                    String path;
                    // Any failure in the thumbnail lookup or loading is caught, so the row is
                    // still added without a picture. An OutOfMemoryError is caught as well and
                    // only printed.
                    try {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId);
                        path = "file://" + file.m_strFullPath;
                        imageLoader.displayImage(path, (ImageView) child.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
                dirId = dir.m_nId;

                TextView txtTotalCount = (TextView) child.findViewById(R.id.txtGalleryName);
                txtTotalCount.setText(dir.m_strName);

                txtTotalCount = (TextView) child.findViewById(R.id.txtTotalCount);
                txtTotalCount.setText(dir.m_nFileCnt + "장");

                String path;
                try {
                    GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId);
                    path = "file://" + file.m_strFullPath;
                    imageLoader.displayImage(path, (ImageView) child.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            child.setTag(dirId);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer) v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);

                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // When a folder id is no longer found, the click returns early. The chooser is
                    // already hidden, and the grid keeps its previous content.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);

                        if (m_curDir == null)
                            return;

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else
                        txtDetailTitle.setText("모든 사진");
                    // The filter keeps positions in galleryFiles, either all of them or only those
                    // whose m_nDirId matches. makeImageData later reorders this list.
                    m_arrFileIndexs.clear();
                    int i;
                    int count = GalleryContents.galleryFiles.size();
                    for (i = 0; i < count; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (file.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }
                    isFolder = false;
                    // Choosing a gallery row always switches the source back to the phone, even if
                    // a social source was shown before.
                    m_nFromSNS = SNS_PHONE;
                    // The grid is scrolled to the top before the rebuild, so that the new folder
                    // opens at its first header.
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType); // 선택된 Directory내의 화상들을 요일별로 구분시켜 Data에 보관한다.

                }
            });

            // The image inside the row has its own click listener with the same effect, because it
            // consumes taps that would otherwise reach the row.
            child.findViewById(R.id.imgGalleryPhoto).setTag(dirId);
            child.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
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
                    int i;
                    int count = GalleryContents.galleryFiles.size();
                    for (i = 0; i < count; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (file.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType); // 선택된 Directory내의 화상들을 요일별로 구분시켜 Data에 보관한다.

                }
            });
            // On the first build, or when "all photos" was the selection, row 0 is tapped.
            // Otherwise the row whose id matches the previous folder is tapped, so reloads from
            // onResume stay on that folder.
            if ((isFirst == true || m_nSelectedDirId < 0) && i == 0) {    // 처음 열거나 전체 사진이 선택된 경우 첫 항목을 선택한다.
                child.callOnClick();
                isFirst = false;
            } else if (dirId == m_nSelectedDirId) {
                child.callOnClick();
            }

            // The divider is hidden under the last row only.
            if (i == nGallerySize)
                child.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);

            layoutList.addView(child, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back behaves like the system back key, which returns RESULT_CANCELED.
            case R.id.btnBack: {
                onBackPressed();
            }
            break;
            case R.id.btnNext: {
                // Outside question mode, Next requires exactly IMG_COUNT picks. For example, with
                // IMG_COUNT 3, two picks show the alert and four can't happen because taps stop at
                // three. Question mode skips this and continues with any count.
                if (!isFromQuestion) {
                    if (PhotoImageContents.selectedThumbIds.size() == 0) {
                        AlertDlg dlg = new AlertDlg(SelectMainDuplicationActivity.this, "사진을 선택해 주십시오.");
                        dlg.show();
                        return;
                    } else if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                        AlertDlg dlg = new AlertDlg(SelectMainDuplicationActivity.this, IMG_COUNT + "장을 선택해 주십시오.");
                        dlg.show();
                        return;
                    }
                }
                onNext();
            }
            break;
            case R.id.btnAllRemoveSelected: {
                // Each picked file is cleared through its own source, using item.Type, so picks
                // made in other sources or folders are reset too.
                for (PhotoImageContents.SelThumb item : PhotoImageContents.selectedThumbIds) {
                    if (item.Type == 0) {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(item.ThumbIds);
                        file.m_bSelected = false;
                        file.m_nSelectedCount = 0;
                    } else {
                        // For social picks ThumbIds is used as the position in that source's
                        // SNSFiles. Instagram sets m_lThumbnailId to exactly that position.
                        SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                        file.m_bSelected = false;
                        file.m_nSelectedCount = 0;
                    }
                }

                // Header check icons are turned off to match the now empty selection.
                for (int i = 0; i < data.size(); i++) {
                    PinnedHeaderEntity<Integer> item = data.get(i);
                    if (item.isAllSelect()) {
                        item.setAllSelect(false);
                    }
                }

                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
            }
            break;
            case R.id.btnAllSelect: {
                // The bound for onSelect is the whole current source: its Image_count, all gallery
                // files, or the file count of the selected folder.
                if (m_nFromSNS != 0)
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                else {
                    if (m_nSelectedDirId < 0) {
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    } else
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                }

                // The walk starts with dialogs enabled and at the first listed photo.
                ALL_SKIP = false;
                onSelect(0);
            }
            break;
            case R.id.txtDetailTitle:
            case R.id.btnSNSPhone: {
                // If the chooser is open, tapping again closes it and redisplays the current
                // source. For gallery folders that means rebuilding the list; for social sources
                // it means replaying that source's button.
                if (isFolder
                        ) {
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
                    ((TextView) findViewById(R.id.txtDetailTitle)).setText("모든 사진");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
                    layoutSubPhone.setVisibility(View.VISIBLE);

                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);

                    isFolder = true;
                }
            }
            break;
            case R.id.btnSNSFacebook: {
                isFolder = false;
                // When no images are loaded for the source yet, its login screen is started. The
                // list is built later in onActivityResult on RESULT_OK; otherwise it is built
                // right away.
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    Intent iT = new Intent(this, FacebookLoginActivity.class);
                    startActivityForResult(iT, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");

                    layoutImage.setVisibility(View.VISIBLE);
                    // The sort control is hidden because makeImageData ignores the sort order for
                    // social sources.
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);

                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);
                    // Every loaded file of the source is listed, in store order.
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.

                }
            }
            break;
            case R.id.btnSNSGoogle: {
                isFolder = false;
                // Google Drive follows the same flow as Facebook: log in first when nothing is
                // loaded, otherwise list every file.
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    Intent iT = new Intent(this, GoogleSignInActivity.class);
                    startActivityForResult(iT, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = 2;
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

                    makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.

                }
            }
            break;
            case R.id.btnSNSInstagram: {
                isFolder = false;
                // Instagram follows the same flow. Later pages are loaded through the scroll
                // listener in showGridView.
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    Intent iT = new Intent(this, InstagramLoginActivity.class);
                    startActivityForResult(iT, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = 4;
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
                    makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.
                }
            }
            break;
            case R.id.btnSNSKakao: {
                isFolder = false;
                // Kakao follows the same flow as the other social sources.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent iT = new Intent(this, KakaoLoginActivity.class);
                    startActivityForResult(iT, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = 1;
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
                    makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.
                }
            }
            break;
            case R.id.txtSortType: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("정렬방식선택");
                builder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index becomes the sort type: 0 for newest first, 1 for
                        // oldest first. The grid is rebuilt at once.
                        m_nSortType = which;

                        makeImageData(m_nSortType); // 정렬방식을 고려하여 해당 Directory의 image들을 다시 요일별로 구분시켜 Data에 보관한다.

                    }
                });
                builder.create().show();
            }
            break;
        }
    }

    /**
     * Gallery picks need no download. Each social pick whose file is not yet in its source's
     * download folder is queued, as an original URL and a target path. If nothing is queued the
     * result is returned at once; otherwise DownloadImage returns it after downloading.
     */
    private void onNext() {
        ArrayList<String> url = new ArrayList<String>();
        ArrayList<String> path = new ArrayList<String>();
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(i);
            // Only social picks can be missing locally. Their ThumbIds is used as the position in
            // the source's SNSFiles.
            if (item.Type != 0) {
                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                if (!FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + file.m_strName))) {
                    url.add(file.m_strOriginalUrl);
                    path.add(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + file.m_strName);
                }
            }
        }
        if (url.size() > 0) {
            DownloadImage dimage = new DownloadImage();
            dimage.url_List = url;
            dimage.filePath = path;
            dimage.execute();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Same queueing as onNext, but the chosen ImageFile travels in the "SelFile" extra. It is
     * passed through DownloadImage when downloads are needed and returned directly otherwise.
     */
    private void onOneClickNext(ImageFile file) {
        ArrayList<String> url = new ArrayList<String>();
        ArrayList<String> path = new ArrayList<String>();
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(i);
            if (item.Type != 0) {
                SNSContents.SNSImageFile ifile = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                if (!FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + ifile.m_strName))) {
                    url.add(ifile.m_strOriginalUrl);
                    path.add(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + ifile.m_strName);
                }
            }
        }
        if (url.size() > 0) {
            DownloadImage dimage = new DownloadImage();
            dimage.url_List = url;
            dimage.filePath = path;
            dimage.imageFile = file;
            dimage.execute();
        } else {
            Intent iT = new Intent();
            iT.putExtra("SelFile", file);
            setResult(Activity.RESULT_OK, iT);
            finish();
        }
    }

    /**
     * 선택된 화상수와 정보들을 보여주기 위한 함수.
     */
    private void showSelInfo() {
        // The counter text reads picked / IMG_COUNT. The strip adapter is created once and only
        // notified on later calls.
        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);
        if (findViewById(R.id.txtSelInfo) != null) {
            if (PhotoImageContents.selectedThumbIds != null) {
                ((TextView) findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() +
                        "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

                if (mSelectedPhotoAdapter == null) {
                    View.OnClickListener onRemoveClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The strip passes the tapped SelThumb as its tag. That exact entry is
                            // removed, and then the owning file's counter is lowered, with its
                            // selected flag cleared at zero.
                            PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, (PhotoImageContents.SelThumb) v.getTag());

                            GalleryContents.GalleryFile file = null;
                            if (((PhotoImageContents.SelThumb) v.getTag()).Type == 0) {
                                file = GalleryContents.getGalleryFileByThumbId(((PhotoImageContents.SelThumb) v.getTag()).ThumbIds);
                                file.m_nSelectedCount--;
                                if (file.m_nSelectedCount == 0) {
                                    file.m_bSelected = false;
                                }
                                // A header is only refreshed when the phone gallery is showing and
                                // the stored grid position still holds this same file. After
                                // switching folders or sorting, the old position may point
                                // elsewhere.
                                int nPos = file.m_nGridPosition;
                                if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                        && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == file)
                                    checkAllSelected(data.get(nPos).headerIndex);
                            } else {
                                SNSContents.SNSImageFile ifile = PhotoImageContents.SNS.elementAt(((PhotoImageContents.SelThumb) v.getTag()).Type).SNSFiles.get(((PhotoImageContents.SelThumb) v.getTag()).ThumbIds.intValue());
                                ifile.m_nSelectedCount--;
                                if (ifile.m_nSelectedCount == 0) {
                                    ifile.m_bSelected = false;
                                }
                            }
                            // Redrawing the grid also calls this method again, so the counter and
                            // the strip refresh themselves.
                            showGridView();
                        }
                    };

                    mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, onRemoveClick, options, imageLoader);
                    listview.setAdapter(mSelectedPhotoAdapter);
                }

                mSelectedPhotoAdapter.notifyDataSetChanged();
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The strip scrolls 80 dp per picked photo to reach the end. For example,
                        // five picks scroll 400 dp, converted to pixels.
                        int ScrollX = Utils.convertDipToPixels(SelectMainDuplicationActivity.this, 80.0F) * PhotoImageContents.selectedThumbIds.size();
                        listview.scrollTo(ScrollX);
                        return true;
                    }
                });

                // The 300 ms delay lets the strip lay out the new item before the scroll.
                handler.sendEmptyMessageDelayed(0, 300);
            }
        }
    }

    /**
     * 해당폴더의 모든 사진을 선택하는 함수
     */
    private void selAllFiles() {
        // Picks photos from the start of the current list with no dialogs, stopping at IMG_COUNT.
        // Photos already picked, or failing any check, are skipped, and each visited photo's
        // header flag is refreshed.
        int nFileCnt = 0;
        if (m_nFromSNS != 0)
            nFileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        else {
            if (m_nSelectedDirId < 0) {
                nFileCnt = GalleryContents.galleryFiles.size();
            } else
                nFileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
        }

        for (int i = 0; i < nFileCnt && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT; i++) {
            PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
            String ext = null;
            int width = 0;
            int height = 0;
            long size = 0;
            GalleryContents.GalleryFile gfile = null;
            SNSContents.SNSImageFile ifile = null;
            if (m_nFromSNS == 0) {
                // Gallery files are read through the display-ordered index list, social files
                // straight by position, which is the same thing for social sources.
                gfile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (gfile.m_nWidth == 0 || gfile.m_nHeight == 0) {
                    gfile.setImageSizeFromFile();
                    gfile.m_strPhotoDate = GlobalFunction.getPhotoDate(gfile.m_strFullPath);
                }
                width = gfile.m_nWidth;
                height = gfile.m_nHeight;
                item.Type = 0;
                item.ThumbIds = gfile.m_lThumbnailId;

                ext = gfile.m_strFileExtension;
                size = gfile.m_lSize;
            } else {
                ifile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                width = ifile.m_nWidth;
                height = ifile.m_nHeight;
                item.Type = m_nFromSNS;
                item.ThumbIds = ifile.m_lThumbnailId;

                ext = ifile.m_strFileExtension;
                size = 30 * 1024 * 1024;
            }

            // A photo already in the list is not picked again here, unlike a tap, which adds
            // another copy.
            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, item)) {
                checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
                continue;
            }

            // Swapping puts the shorter side in width, so imgMin and imgMax compare against
            // MIN_WIDTH and MIN_HEIGHT regardless of orientation.
            if (width > height) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            int imgMin = width;
            int imgMax = height;

            // Because && binds tighter than ||, the five extension tests form one group. A photo
            // is skipped when it is too small, its extension is not jpg/jpeg/png/heic/heif, a side
            // exceeds 13000, or its size exceeds 30 MB.
            if (imgMin < MIN_WIDTH || imgMax < MIN_HEIGHT || !ext.toLowerCase().equals("jpg") && !ext.toLowerCase().equals("jpeg")
                    && !ext.toLowerCase().equals("png") && !ext.toLowerCase().equals("heic") && !ext.toLowerCase().equals("heif") || width > 13000 || height > 13000 || size > 30 * 1024 * 1024) {
                checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
                continue;
            }

            PhotoImageContents.selectedThumbIds.add(item);

            if (m_nFromSNS == 0) {
                gfile.m_bSelected = true;
                gfile.m_nSelectedCount++;
            } else {
                ifile.m_bSelected = true;
                ifile.m_nSelectedCount++;
            }
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
        }
        showGridView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled social login only redraws the grid and keeps the current source. A cancelled
        // zoom viewer changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                showGridView();
            }
            return;
        } else {

            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {

                // Single Image Selected case intent returns ImageFile Data
                if (IMG_COUNT == 1) {
                    // In single-pick mode, a zoom viewer that returns with exactly one pick ends
                    // the activity the same way a tap does, building the ImageFile from that pick.
                    if (PhotoImageContents.selectedThumbIds.size() == 1) {
                        PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(0);
                        ImageFile file = new ImageFile();
                        if (item.Type == 0) {
                            GalleryContents.GalleryFile gFile = GalleryContents.getGalleryFileByThumbId(item.ThumbIds);
                            file.setLocalPath(gFile.m_strFullPath);
                            file.m_nThumbId = gFile.m_lThumbnailId;
                        } else {
                            SNSContents.SNSImageFile sFile = PhotoImageContents.SNS.elementAt(item.Type).SNSFiles.elementAt(item.ThumbIds.intValue());
                            file.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + sFile.m_strName);
                            file.m_nThumbId = sFile.m_lThumbnailId;
                        }
                        file.setInitRotationAndImageSize();

                        onOneClickNext(file);
                        return;
                    }
                }
                // In multi-pick mode the viewer reports, in "gridArray", the grid positions it
                // changed. Each position's header flag is recomputed after the grid redraw.
                showGridView();
                ArrayList<Integer> gridArray = (ArrayList<Integer>) data.getSerializableExtra("gridArray");
                for (int i = 0; i < gridArray.size(); i++) {
                    int position = gridArray.get(i);
                    PinnedHeaderEntity item = mAdapter.getData().get(position);
                    checkAllSelected(item.headerIndex);
                }
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                m_nFromSNS = 1;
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

                makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.
                showGridView();

            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = 2;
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

                makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.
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
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                    m_arrFileIndexs.add(i);
                }
                makeImageData(0);   // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.
                showGridView();

            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = 4;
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
                makeImageData(0); // 선택된 SNS내의 화상들을 요일별로 구분시켜 Data에 보관한다.
                showGridView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows onCreate, whose handler chain loads the gallery, so it is
        // skipped. Later resumes rebuild the folder list only when reLoadGallery returns true.
        if (mFirstLoad == false) {
            if (reLoadGallery()) {
                GalleryList();
            }
        } else
            mFirstLoad = false;
    }

    @Override
    public void onBackPressed() {
        // Returning RESULT_CANCELED tells the caller that no photo set was confirmed. The
        // transition override removes the exit animation.
        isLoading = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }



    /**
     * Reposts itself every 50 ms until layoutImage has been laid out with a positive width. Then
     * it loads the gallery, builds the folder list, stops the loading messages and hides the
     * overlay.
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
     * Polls every 50 ms until mLoadCount equals count, and then hands over to mGetWidHandler.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mLoadCount != count)
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            else
                mGetWidHandler.sendEmptyMessage(0);

            return true;
        }
    });

    // 해당 position의 사진의 선택된개수를 보고 모두선택표식, 모두해제표식을 현시한다.
    // header element들은 row가 모두 선택되면 ALL_SELECT 키값을 준다.
    private void checkAllSelected(int index) {    // index 는 모두선택표식을 현시할 일렬의 header의 index값이다.
        // The walk stops at the first photo under this header that is not in the selection. The
        // flag is set only when the walk reaches the end: with four photos and the third one
        // unpicked, m stops at 2 and the flag is cleared. A header with no photos counts as all
        // picked.
        PinnedHeaderEntity<Integer> all_select = data.get(index);
        int m;

        for (m = 0; m < all_select.dataList.size(); m++) {
            int sel = data.get(all_select.dataList.get(m)).getData();
            PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
            item.Type = m_nFromSNS;
            if (m_nFromSNS == 0)
                item.ThumbIds = GalleryContents.galleryFiles.elementAt(sel).m_lThumbnailId;
            else
                item.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel).m_lThumbnailId;
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, item) < 0)
                break;
        }
        if (m == all_select.dataList.size()) {
            all_select.setAllSelect(true);
        } else {
            all_select.setAllSelect(false);
        }
    }

    private void clickHeader(int position) {
        // Photos under a header follow it directly in data, as makeImageData builds it. The loop
        // below therefore reaches them at position+1 through position+dataItemCnt.
        PinnedHeaderEntity<Integer> item = (PinnedHeaderEntity<Integer>) mAdapter.getData().get(position);
        if (item.dataList.size() == 0) {
            return;
        }
        int dataItemCnt = item.dataList.size();
        // If every photo is already picked, the tap removes them. Otherwise the tap starts the
        // task chain that picks them one after another.
        if (item.isAllSelect()) { // 취소
            item.setAllSelect(false);
            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile ifile = null;
            for (int i = 1; i <= dataItemCnt; i++) {
                PinnedHeaderEntity<Integer> item1 = mAdapter.getData().get(position + i);
                int sel = item1.getData();

                PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                selThumb.Type = m_nFromSNS;
                int selCount = 0;
                if (selThumb.Type == 0) {
                    file = GalleryContents.galleryFiles.elementAt(sel);
                    selThumb.ThumbIds = file.m_lThumbnailId;
                    selCount = file.m_nSelectedCount;
                } else {
                    ifile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                    selThumb.ThumbIds = ifile.m_lThumbnailId;
                    selCount = ifile.m_nSelectedCount;
                }

                // A photo picked n times appears n times in the list. The inner loop looks it up
                // and removes it up to its counter's value, and then the counter and the flag are
                // reset.
                int m = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
                if (m >= 0) {    // 선택되였던 사진이면 그것을 찾아서 제거한다.
                    PhotoImageContents.SelThumb selectedThumb = PhotoImageContents.selectedThumbIds.get(m);
                    for (int h = 0; h < selCount; h++) {
                        m = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
                        if (m < 0)
                            break;
                        selectedThumb = PhotoImageContents.selectedThumbIds.get(m);
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedThumb);
                    }
                    if (selectedThumb.Type == 0) {
                        file.m_bSelected = false;
                        file.m_nSelectedCount = 0;
                    } else {
                        ifile.m_bSelected = false;
                        ifile.m_nSelectedCount = 0;
                    }
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedThumb);
                }
            }
            showGridView();
        } else {

            // The list is already full, so nothing more can be added under this header.
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }
            if (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && item.dataList.size() != 0 ) {// 사진 새로선택

                // 먼저 매개 날자별로 첫 사진들을 선택해본다.
                mSelectedHeaderEntity = item;
                // The walk covers all photos under the header, starting with the first.
                m_nDayPhotoCount = item.dataList.size();

                new SelectAllPhotoOfDayTask().execute();
            }
        }
    }

    private int getPositionOfEntity(int nfileIndex) {
        // Returns the first grid position holding the file at this index of m_arrFileIndexs, or 0
        // when none does. The search is linear over data.
        int pos = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2) {
                if (m_arrFileIndexs.get(nfileIndex).equals(data.get(i).getData())) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    // 지정된 순번부터 사진을 하나씩 검사하여 선택하고, 조건에 맞지 않는 사진은 확인창을 띄운다.
    private void onSelect(int no) {
        // Walks the listed photos from the given index. Each photo that passes is picked, and the
        // method calls itself with the next index. The first photo that fails a check opens
        // PhotoLowDimensionDlg and the walk pauses; the dismiss listener resumes it at the next
        // index. With ALL_SKIP set, the rest is handed to selAllFiles.
        this.no = no;
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            if (ALL_SKIP) {
                selAllFiles();
                showGridView();
                showSelInfo();
                ALL_SKIP = false;
                return;
            }
            PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
            GalleryContents.GalleryFile gfile = null;
            SNSContents.SNSImageFile ifile = null;
            int width;
            int height;
            String ext;
            String filePath;
            long size;
            if (m_nFromSNS == 0) {
                gfile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                item.ThumbIds = gfile.m_lThumbnailId;
                item.Type = 0;
                if (gfile.m_nWidth == 0 || gfile.m_nHeight == 0) {
                    gfile.setImageSizeFromFile();
                    gfile.m_strPhotoDate = GlobalFunction.getPhotoDate(gfile.m_strFullPath);
                }
                width = gfile.m_nWidth;
                height = gfile.m_nHeight;
                ext = gfile.m_strFileExtension;
                filePath = gfile.m_strFullPath;
                size = gfile.m_lSize;
            } else {
                ifile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                item.ThumbIds = ifile.m_lThumbnailId;
                item.Type = m_nFromSNS;
                width = ifile.m_nWidth;
                height = ifile.m_nHeight;
                ext = ifile.m_strFileExtension;
                filePath = GlobalConst.PHOTO_FROM_SNS_DIR[item.Type] + ifile.m_strName;
                size = 30 * 1024 * 1024;
            }

            PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);
            if (item.Type == 0) {
                dlg.mFromSNS = false;
            } else {
                dlg.mFromSNS = true;
            }

            // An already picked photo is passed over, so this walk never adds a second copy.
            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, item)) {
                if (width > height) {
                    int tmp = height;
                    height = width;
                    width = tmp;
                }
                // The checks run in this order: format, low resolution, a side over 13000, and
                // size over 30 MB. For example, a 5 MB 4000x3000 jpg is swapped to 3000x4000,
                // passes every check and is picked.
                if (!ext.toLowerCase().equals("jpg") && !ext.toLowerCase().equals("jpeg") && !ext.toLowerCase().equals("png") && !ext.toLowerCase().equals("heic") && !ext.toLowerCase().equals("heif")) {
                    dlg.mSelThumsArray.add(filePath);
                    dlg.mSelReasons.add("PNG");
                } else if (width >= MIN_WIDTH && height >= MIN_HEIGHT) {
                    if (width <= 13000 && height <= 13000) {
                        if (size > 30 * 1024 * 1024) {
                            dlg.mSelThumsArray.add(filePath);
                            dlg.mSelReasons.add("SIZE");
                        } else {
                            if (item.Type == 0) {
                                gfile.m_bSelected = true;
                                gfile.m_nSelectedCount++;
                            } else {
                                ifile.m_bSelected = true;
                                ifile.m_nSelectedCount++;
                            }
                            PhotoImageContents.selectedThumbIds.add(item);
                            checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                            // The index is advanced first. The walk ends when it passes
                            // nFileCntInDir or the list is full, and otherwise it recurses.
                            if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                                ALL_SKIP = false;
                                showSelInfo();
                                showGridView();
                                return;
                            }
                            onSelect(this.no);
                        }
                    } else {
                        dlg.mSelThumsArray.add(filePath);
                        dlg.mSelReasons.add("HIGH");
                    }
                } else {
                    dlg.mSelThumsArray.add(filePath);
                    dlg.mSelReasons.add("LOW");
                }
            } else {
                if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    ALL_SKIP = false;
                    showSelInfo();
                    showGridView();
                    return;
                }
                checkAllSelected(data.get(getPositionOfEntity(this.no - 1)).headerIndex);
                onSelect(this.no);
            }

            // Only a photo that failed a check fills the dialog. Attaching the listener after show
            // still works because dismissal happens later, on user input.
            if (dlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhotoLowDimensionDlg mdlg = (PhotoLowDimensionDlg) dialog;
                        // When the dialog reports mIsDirty the walk stops here, and the dismiss
                        // does not resume it.
                        if (mdlg.mIsDirty) {
                            return;
                        }
                        checkAllSelected(data.get(getPositionOfEntity(SelectMainDuplicationActivity.this.no)).headerIndex);
                        // The rejected photo is passed over. If the dialog's skip-all was chosen,
                        // the rest of the walk continues silently through selAllFiles.
                        SelectMainDuplicationActivity.this.no++;
                        if (mdlg.mAllSkip) {
                            ALL_SKIP = true;
                        } else
                            ALL_SKIP = false;

                        if (SelectMainDuplicationActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(SelectMainDuplicationActivity.this.no);
                        } else {
                            ALL_SKIP = false;
                            showGridView();
                            showSelInfo();
                        }
                    }
                });
            }
            return;
        }
        // Reached when the walk starts past the end or with a full list. Only the grid and the
        // strip are refreshed.
        showGridView();
        showSelInfo();
    }

    /**
     * doInBackground is empty, so all work runs in onPostExecute on the main thread. Each run
     * picks photos under mSelectedHeaderEntity until it is done or reaches a low-resolution photo
     * that needs confirming. The dialog's dismissal then starts a new run to continue the chain.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;
        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            // A new dialog is made for each run. A galleryFile that is still null after the walk
            // means no photo is waiting for confirmation.
            photoCheckDlg = new PhotoCheckDlg(SelectMainDuplicationActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.recommand_width = MIN_WIDTH;
            photoCheckDlg.recommand_height = MIN_HEIGHT;
            photoCheckDlg.galleryFile = null;

            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg mdlg = (PhotoCheckDlg) dialog;

                    if (mdlg.mIsDirty == true) {

                        // A confirmed photo is picked with IsLow set. If the dialog's select-all
                        // was used, ALL_SKIP makes the next runs accept low-resolution photos
                        // without asking.
                        mdlg.galleryFile.m_bSelected = true;
                        mdlg.galleryFile.m_nSelectedCount++;
                        PhotoImageContents.SelThumb item = new PhotoImageContents.SelThumb();
                        item.ImageNo = PhotoImageContents.selectedThumbIds.size();
                        item.Type = m_nFromSNS;
                        item.ThumbIds = mdlg.galleryFile.m_lThumbnailId;
                        item.IsLow = true;

                        PhotoImageContents.selectedThumbIds.add(item);
                        if (mdlg.ALL_Select == true) {
                            ALL_SKIP = true;
                        } else
                            ALL_SKIP = false;

                    }
                    // The walk moves past the photo that was waiting, whether it was accepted or
                    // not, and the next run continues from there.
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
            // Runs on the main thread, since it adds to PhotoImageContents.selectedThumbIds and to
            // the file counters the grid reads.
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            // The dialog is shown only when the walk stopped at a photo that needs confirming.
            if (photoCheckDlg.galleryFile != null)
                photoCheckDlg.show();

            // When the header is exhausted or the list is full, the chain ends. The header flag is
            // refreshed through the first photo's headerIndex, and the grid is redrawn.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_SKIP = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
            }
        }
    }

    // 매개 날자별로 첫 사진들을 선택해본다.
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        // Walks the header's photos from position size minus m_nDayPhotoCount; for example, with 5
        // photos and a count of 2 it starts at the fourth. Unreadable, oversized and already
        // picked photos are skipped. A valid photo is picked. A low-resolution photo is either
        // picked as IsLow, skipped, or stored in dlg with the walk stopped.
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
            return;

        for (; m_nDayPhotoCount > 0; ) {
            int index = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);

            int sel = mAdapter.getData().get(index).getData();
            PhotoImageContents.SelThumb selId = new PhotoImageContents.SelThumb();
            selId.Type = m_nFromSNS;
            GalleryContents.GalleryFile gfile = null;
            SNSContents.SNSImageFile file = null;
            if (m_nFromSNS == 0) {    // 로컬갤러리
                gfile = GalleryContents.galleryFiles.elementAt(sel);
                selId.ThumbIds = gfile.m_lThumbnailId;
            } else {    // SNS
                file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(sel);
                selId.ThumbIds = file.m_lThumbnailId;
            }
            // Already picked photos are skipped here, so bulk selection adds at most one copy of
            // each photo.
            int m = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selId);
            if (m >= 0) {
                m_nDayPhotoCount--;
                continue;
            }
            int width = 0;
            int height = 0;
            String ext = null;
            String filePath = null;
            long size = 0;
            if (selId.Type == 0) {
                if (gfile.m_nWidth == 0 || gfile.m_nHeight == 0) {
                    gfile.setImageSizeFromFile();
                    gfile.m_strPhotoDate = GlobalFunction.getPhotoDate(gfile.m_strFullPath);
                }
                width = gfile.m_nWidth;
                height = gfile.m_nHeight;
                ext = gfile.m_strFileExtension;
                filePath = gfile.m_strFullPath;
                size = gfile.m_lSize;
            } else {
                width = file.m_nWidth;
                height = file.m_nHeight;
                ext = file.m_strFileExtension;
                filePath = file.m_strOriginalUrl;
                size = 30 * 1024 * 1024;
            }

            // A negative side marks the photo as unreadable, so the format test rejects it.
            if (width < 0 || height < 0) {
                ext = "UNKNOWN";
            }
            int imgMinWdth;
            int imgMaxWdth;
            if (width > height) {
                imgMinWdth = height;
                imgMaxWdth = width;
            }else {
                imgMinWdth = width;
                imgMaxWdth = height;
            }

            // In skip-all mode, unreadable or oversized photos are dropped. Low-resolution photos
            // are taken as IsLow only when ALLOW_LOW is set, and nothing is asked.
            if (ALL_SKIP) {
                // ALL_SKIP == true 로 선택될시 해당 사진이 불량사진이거나 권고조건에 미달되면 검사없이 무시한다.
                if (!(ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("jpeg") || ext.toLowerCase().equals("png") || ext.toLowerCase().equals("heic") || ext.toLowerCase().equals("heif")) || imgMinWdth > 13000 || imgMaxWdth > 13000 || size > 30 * 1024 * 1024) {
                    m_nDayPhotoCount--;
                    continue;
                } else if (imgMinWdth < MIN_WIDTH || imgMaxWdth < MIN_HEIGHT) {

                    if (ALLOW_LOW)
                        selId.IsLow = true;
                    else {
                        m_nDayPhotoCount--;
                        continue;
                    }
                }

                if (selId.Type == 0) {    // 폰갤러리로부터 선택하는 경우
                    gfile.m_bSelected = true;
                    gfile.m_nSelectedCount++;
                } else {
                    file.m_bSelected = true;
                    file.m_nSelectedCount++;
                }

                selId.ImageNo = PhotoImageContents.selectedThumbIds.size();
                PhotoImageContents.selectedThumbIds.add(selId);
                m_nDayPhotoCount--;

                // The walk stops as soon as the list reaches IMG_COUNT, even if photos remain
                // under the header.
                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                    break;
            } else {
                if (!(ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("jpeg") || ext.toLowerCase().equals("png") || ext.toLowerCase().equals("heic") || ext.toLowerCase().equals("heif")) || imgMinWdth > 13000 || imgMaxWdth > 13000 || size > 30 * 1024 * 1024) {
                    m_nDayPhotoCount--;
                    continue;
                }
                if (imgMinWdth >= MIN_WIDTH && imgMaxWdth >= MIN_HEIGHT) {
                    if (selId.Type == 0) {
                        gfile.m_bSelected = true;
                        gfile.m_nSelectedCount++;
                    } else {
                        file.m_bSelected = true;
                        file.m_nSelectedCount++;
                    }
                    selId.ImageNo = PhotoImageContents.selectedThumbIds.size();
                    PhotoImageContents.selectedThumbIds.add(selId);
                    m_nDayPhotoCount--;

                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                        break;
                } else {
                    // The walk stops at this photo and leaves the counter pointing at it. The task
                    // shows dlg, and its dismissal decides the pick and moves on.
                    if (ALLOW_LOW) {
                        dlg.galleryFile = gfile;
                        dlg.photo_width = imgMinWdth;
                        dlg.photo_height = imgMaxWdth;
                        dlg.mSelThumsArray.add(filePath);
                        dlg.mSelReasons.add("LOW");
                        break;
                    } else {
                        // Without low resolution allowed, the photo is simply skipped.
                        m_nDayPhotoCount--;
                    }
                }
            }
        }
    }

    /**
     * This is the Instagram session used to build every request. The scroll listener reloads it
     * from preferences before each read-more load.
     */
    String m_InstagramSession = "";

    /**
     * This caps how many Instagram photos are collected. It starts at 96 and
     * readMoreInstagramImages raises it by 100 above the current count.
     */
    int limitCnt = 96;

    /**
     * Reads the account's media_count, then pages through /me/media 100 items at a time, following
     * paging.next. It stops at limitCnt, at media_count, or when no next page exists. For each
     * image it reads only the header to learn the size, and it fills parallel lists that
     * onPostExecute turns into the Instagram SNSFiles.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;
        @Override
        protected void onPreExecute() {
            // Set before the work starts and cleared only after a successful rebuild, so the
            // scroll listener cannot start a second task meanwhile.
            loadingFlag = true;
            try {

                m_dlgWait = new LoadingDialog(SelectMainDuplicationActivity.this);
                // The exception is swallowed, so a wait dialog that fails to show does not stop
                // the download.
                m_dlgWait.show();

            } catch (Exception e) {
            }
        }

        // doInBackground(Params... params) is called in the background thread and this can be used to publish the progress
        @Override
        protected Long doInBackground(URL... params) {

            try {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                InstagramRequest instagramRequest = new InstagramRequest(m_InstagramSession);

                parameters.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                // media_count bounds the paging loop. If the field is missing it stays 0, the loop
                // condition fails, and only the first page is read.
                String response = instagramRequest.createRequest("GET", "/me", parameters);
                int media_count = 0;
                if (!response.equals("")) {
                    JSONObject json = null;
                    JSONTokener tokener = new JSONTokener(response);
                    json = (JSONObject) tokener.nextValue();

                    if (json.has("id"))
                        json.getString("id");
                    if (json.has("media_count"))
                        media_count = json.getInt("media_count");
                }

                parameters.clear();
                parameters.add(new BasicNameValuePair("limit", String.valueOf(100)));
                parameters.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

                instagramRequest = new InstagramRequest(m_InstagramSession);
                response = instagramRequest.createRequest("GET", "/me/media", parameters);
                // Line breaks are stripped from the response before it is tokenized as a single
                // JSON object.
                response = response.replace("\n", "").replace("\r", "");
                Boolean nextCheck = false;
                do {
                    if (!response.equals("")) {
                        response = response.replace("\n", "").replace("\r", "");
                        JSONArray json = null;
                        JSONObject jobj = null;
                        JSONObject jpaging = null;
                        try {
                            JSONTokener tokener = new JSONTokener(response);
                            jobj = (JSONObject) tokener.nextValue();
                        } catch (Exception e) {
                            // A response that is not a JSON object marks the task as failed. jobj
                            // stays null, so no paging is read and the loop ends.
                            instagramStatus = false;
                        }

                        if (jobj != null) {
                            // org.json throws JSONException when "paging" is absent. The outer
                            // catch then marks the task as failed.
                            jpaging = jobj.getJSONObject("paging");
                        }

                        String nextPath = "";
                        if (jpaging != null && jpaging.has("next")) {
                            nextCheck = true;
                            nextPath = jpaging.getString("next");
                            // The next page is fetched before this page's items are parsed. jobj
                            // still holds the current page, and response holds the next one for
                            // the following pass.
                            response = Utils.getHttp(SelectMainDuplicationActivity.this, nextPath);
                        } else {
                            nextCheck = false;
                        }
                        int cnt = 0;
                        if (jobj != null) {
                            json = jobj.getJSONArray("data");
                            cnt = json.length();
                        }

                        // Items already in idList or photoList are skipped. Because the lists
                        // persist, a later "read more" run does not add the photos it already has
                        // again.
                        if (photoList.size() < limitCnt && json != null)
                            for (int i = 0; i < cnt && photoList.size() < limitCnt; i++) {
                                String id = json.getJSONObject(i).getString("id");
                                if (idList.contains(id))
                                    continue;

                                JSONObject oData1 = json.getJSONObject(i);
                                // Single images and the image children of carousel albums are
                                // collected. Any other media type is passed over.
                                if (oData1.getString("media_type").equals("IMAGE")) {

                                    String url = oData1.getString("media_url");
                                    if (photoList.contains(url))
                                        continue;

                                    photoList.add(url);

                                    URLConnection conn;
                                    InputStream inputStream;

                                    // Each accepted image is opened over the network once, only to
                                    // read its header. The dimensions are appended at the same
                                    // position as its URL.
                                    conn = new URL(url).openConnection();
                                    inputStream = conn.getInputStream();
                                    // Only each image's header is read, to learn its pixel width
                                    // and height. These feed the same size checks as gallery
                                    // photos.
                                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                                    bounds.inJustDecodeBounds = true;
                                    try {
                                        BitmapFactory.decodeStream(inputStream, null, bounds);
                                    } finally {
                                        inputStream.close();
                                    }
                                    // BitmapFactory reports -1 for both sides when the header
                                    // can't be decoded. The grid's pick code turns that negative
                                    // size into an UNKNOWN extension and rejects the photo.
                                    int value = bounds.outWidth;
                                    widthList.add(value);
                                    value = bounds.outHeight;
                                    heightList.add(value);

                                    String url_medium = url;
                                    photothumb_List.add(url_medium);
                                    String input_date = oData1.getString("timestamp");
                                    // The timestamp is parsed with its zone offset and written as
                                    // year.month.day, the dotted form that the date headers also
                                    // accept.
                                    Date dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(input_date);
                                    SimpleDateFormat sdfout = new SimpleDateFormat("yyyy.MM.dd");
                                    String out_date = sdfout.format(dt);
                                    photoDateList.add(out_date);

                                    id = oData1.getString("id");
                                    idList.add(id);
                                } else if (oData1.getString("media_type").equals("CAROUSEL_ALBUM")) {

                                    String input_date = oData1.getString("timestamp");
                                    Date dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(input_date);
                                    SimpleDateFormat sdfout = new SimpleDateFormat("yyyy.MM.dd");
                                    String out_date = sdfout.format(dt);

                                    id = oData1.getString("id");

                                    if (oData1.has("children")) {
                                        JSONObject children = oData1.getJSONObject("children");
                                        JSONArray jdata = children.getJSONArray("data");
                                        for (int k = 0; k < jdata.length(); k++) {
                                            // The cap is checked again inside an album, so a large
                                            // carousel cannot push the list past limitCnt.
                                            if (photoList.size() >= limitCnt)
                                                break;
                                            JSONObject child = jdata.getJSONObject(k);
                                            child.getString("id");
                                            if (child.getString("media_type").equals("IMAGE")) {
                                                String children_url = child.getString("media_url");
                                                if (photoList.contains(children_url))
                                                    continue;
                                                photoList.add(children_url);

                                                URLConnection conn;
                                                InputStream inputStream;

                                                conn = new URL(children_url).openConnection();
                                                inputStream = conn.getInputStream();
                                                BitmapFactory.Options bounds = new BitmapFactory.Options();
                                                bounds.inJustDecodeBounds = true;
                                                try {
                                                    BitmapFactory.decodeStream(inputStream, null, bounds);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                int value = bounds.outWidth;
                                                widthList.add(value);
                                                value = bounds.outHeight;
                                                heightList.add(value);

                                                String url_medium = children_url;
                                                photothumb_List.add(url_medium);
                                                photoDateList.add(out_date);

                                                // Album children share their parent's id, so the
                                                // child position is appended to make each idList
                                                // entry distinct.
                                                idList.add(id + "_" + k);
                                            }
                                        }
                                    }
                                }
                            }
                    } else {
                        nextCheck = false;
                    }
                } while ((photoList.size() < limitCnt) && (photoList.size() < media_count) && nextCheck);

            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }

            // The return value is unused; success or failure is reported through instagramStatus.
            return (long) 0;
        }

        // onProgressUpdate(Progress... progresses) is called on the main thread after every invocation of
        // publishProgress(Progress... values) in doInBackground
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        // onPostExecute(Result result) is called on the main thread after the background computation finishes
        @Override
        protected void onPostExecute(Long result) {
            try {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();

                // A failed load shows a message about the login and closes the whole screen.
                if (instagramStatus == false) {
                    Toast.makeText(SelectMainDuplicationActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    SelectMainDuplicationActivity.this.finish();
                } else {
                    if (photoList == null) {
                        Log.d("Instagram", "No Photos Available");
                    } else {
                        // The Instagram store is rebuilt from every list entry collected so far,
                        // not only the newest page. m_lThumbnailId is set to the entry's position,
                        // which is why SelThumb.ThumbIds can be used as an index.
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                        for (int i = 0; i < photoList.size(); i++) {
                            Log.d("Instagram", "URL:" + photoList.get(i));
                            SNSContents.SNSImageFile imgFile = new SNSContents.SNSImageFile();
                            imgFile.m_lThumbnailId = i;
                            imgFile.m_sId = idList.get(i);
                            imgFile.m_strOriginalUrl = photoList.get(i);
                            imgFile.m_strMediumUrl = photothumb_List.get(i);
                            imgFile.m_strSmallUrl = photothumb_List.get(i);

                            // The local file name comes from the URL path: the query is cut off,
                            // the first seven characters are dropped, and slashes become
                            // underscores. After an https scheme one slash remains, so the name
                            // starts with an underscore.
                            imgFile.m_strName = imgFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                            String names[] = imgFile.m_strOriginalUrl.split("\\?");
                            // The extension is the text after the last dot of the path, for
                            // example "jpg". When the path has no dot, lastIndexOf gives -1 and
                            // the whole path is used.
                            imgFile.m_strFileExtension = names[0].substring(names[0].lastIndexOf(".") + 1);

                            imgFile.m_nWidth = widthList.get(i);

                            imgFile.m_nHeight = heightList.get(i);

                            imgFile.m_strTakenDate = photoDateList.get(i);
                            PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(imgFile);
                        }
                        // The index list is refilled for the current source and the grid is
                        // rebuilt, so newly loaded photos appear below the earlier ones.
                        m_arrFileIndexs.clear();
                        for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                            m_arrFileIndexs.add(i);
                        }
                        makeImageData(0);
                        // The flag is cleared only here, which lets the next bottom-of-list scroll
                        // start another load.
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
     * These six lists are parallel: entry i of each describes the same Instagram photo. They live
     * in the activity, so entries from earlier loads stay, and new loads append after them.
     */
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();
    private boolean mScrollListenerAdded = false;

    Boolean loadingFlag = false;

    /**
     * Downloads each queued URL to its paired path in the background and counts the successes. The
     * result, with "SelFile", is returned only when every download succeeded. After a failure the
     * screen stays open with a message, and the selection snapshot taken at the start is restored.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        private String TAG = "DownloadImage";

        public ArrayList<String> filePath = new ArrayList<String>();
        public ArrayList<String> url_List = new ArrayList<String>();
        private ArrayList<PhotoImageContents.SelThumb> ImageList = new ArrayList<PhotoImageContents.SelThumb>();
        public int success;
        ImageFile imageFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The selection is copied before the downloads start. onPostExecute replaces the
            // shared list with this copy, so the list matches what was queued.
            for (PhotoImageContents.SelThumb item : PhotoImageContents.selectedThumbIds) {
                ImageList.add(item);
            }
            success = 0;

            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

            mloadingImageHandler.sendEmptyMessage(0);
        }

        /**
         * Downloading files in background thread
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Files are downloaded one after another. url_List and filePath are filled in pairs by
            // onNext and onOneClickNext, so they have the same length.
            for (int i = 0; i < filePath.size(); i++) {
                DownloadFromUrl(url_List.get(i), filePath.get(i));
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed download is logged, and the screen stays open instead of finishing.
            if (success != filePath.size()) {            /* can't download file */
                Log.e("TEST", "Kakao file importing error.");
            }

            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);

            mloadingImageHandler.removeMessages(0);

            PhotoImageContents.selectedThumbIds.clear();
            for (PhotoImageContents.SelThumb item : ImageList) {
                PhotoImageContents.selectedThumbIds.add(item);
            }
            // A shortfall in success means at least one file is missing on disk. The user is told
            // to retry and the activity is not finished.
            if (success != filePath.size()) {
                Toast.makeText(SelectMainDuplicationActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent iT = new Intent();
            // In multi-pick mode imageFile was never set, so the extra is null and the caller
            // relies on the shared selection list.
            iT.putExtra("SelFile", imageFile);
            setResult(Activity.RESULT_OK, iT);
            finish();
        }

        /**
         * Reads the whole response byte by byte into a growing buffer that starts at capacity 50,
         * then writes it to the path in one call. success rises only when both the read and the
         * write finish. An IOException is printed and leaves the count unchanged.
         */
        public void DownloadFromUrl(String url, String path) {
            try {

                URL downloadingUrl = new URL(url);
                File outputFile = new File(path);
                long startTime = System.currentTimeMillis();
                URLConnection ucon = downloadingUrl.openConnection();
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
                // The file is created only after the full body has been read, so a failed read
                // creates no output file.
                FileOutputStream fos = new FileOutputStream(outputFile);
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
