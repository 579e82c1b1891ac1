/*
 * Single-photo picker that lets the user choose one image from the phone gallery, grouped by
 * folder and date, or from a connected social source, and returns it as an ImageFile in the
 * "SelFile" extra. Startup polls through two handlers until the shared gallery load has finished
 * and the image area has a width. It then builds the folder list, which auto-clicks a row to fill
 * m_arrFileIndexs. makeImageData turns those indices into header and photo entities in data, and
 * showGridView binds them to a three-column RecyclerView. A tap runs format, size and resolution
 * checks, may show PhotoCheckDlg, records the pick in PhotoImageContents.selectedThumbIds and
 * calls onOneClickNext, which downloads any missing social file through DownloadImage before
 * finishing; Instagram pages are fetched by InstagramDownloadTask when the grid is scrolled to its
 * end.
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
import android.widget.FrameLayout;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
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

public class PortOnePhotoSelectActivity extends GalleryBaseActivity implements View.OnClickListener {
    /**
     * Source codes stored in m_nFromSNS and SelThumb.Type. They double as indices into
     * PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR, while 0 (phone) means an entry
     * refers to GalleryContents.galleryFiles instead.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the zoom viewer and
     * the four login screens apart by them.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    GalleryContents.GalleryDir m_curDir;


    RelativeLayout layoutSubPhone, layoutImage, layoutNewLoading;
    ScrollView galleryList;
    LinearLayout layoutList, layoutSNSBottom, mSelPhotoList;
    LinearLayout layoutLoading, layoutBottom;
    int m_nSelCntInCurFolder;
    GridView ImageGrid;
    TextView txtDetailTitle;
    /**
     * m_nSelectedDirId is the folder row last picked, -1 for the all-photos row; m_nFromSNS is the
     * source whose file list m_arrFileIndexs currently indexes.
     */
    int m_nSelectedDirId, m_nFromSNS;

    RecyclerView mRecyclerView;

    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    /**
     * Backing list of mAdapter: header entities of type 1 interleaved with photo entities of type
     * 2 whose data is an index taken from m_arrFileIndexs. makeImageData rebuilds it from scratch
     * on every call.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();

    /**
     * Index into m_lstSortType chosen in the sort dialog. makeImageData also accepts 2 and 3,
     * which sort on the string date instead of the long create date, but the dialog only offers 0
     * and 1.
     */
    int m_nSortType = 0;
    String m_lstSortType[] = {"생성일 최신순", "생성일 오래된순"};

    /**
     * Indices of the files on screen, in display order: into GalleryContents.galleryFiles when
     * m_nFromSNS is 0, into that source's SNSFiles otherwise. The phone source sorts it in place,
     * and it is also handed to the zoom viewer.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

    /**
     * Number of photos the user must pick. With 1, a tap that passes every check ends the screen
     * at once through onOneClickNext.
     */
    int IMG_COUNT=1;

    public int nFileCntInDir;
    public boolean isFirst = true;
    public boolean isFolder = false;

    /**
     * mFirstLoad lets onResume skip the first resume, because onCreate's handler chain builds the
     * list then; mScrollListenerAdded keeps repeated showGridView calls from stacking scroll
     * listeners.
     */
    private boolean mFirstLoad = true;
    private boolean mScrollListenerAdded = false;

    /**
     * Taken from the starting intent and passed to PhotoCheckDlg. With the defaults of 0, the
     * minimum-resolution check passes for any non-negative size.
     */
    boolean ALLOW;
    int MIN_HEIGHT, MIN_WIDTH;

    /**
     * Upper bound on photoList size for InstagramDownloadTask; readMoreInstagramImages raises it
     * to the current count plus 100. loadingFlag is true while a task runs, so a second one is not
     * started.
     */
    int limitCnt = 96;
    Boolean loadingFlag = false;

    /**
     * Parallel lists filled by InstagramDownloadTask: entry i of each list describes the same
     * photo. None of them is ever cleared, so each run appends after earlier runs, and
     * onPostExecute rebuilds SNSFiles from the whole set.
     */
    String m_InstagramSession = "";
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();

    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();

    // 이미지 영역의 폭이 정해질 때까지 기다린 뒤 갤러리 목록을 만든다
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Polls every 50 ms until the image area has been laid out. onCreate makes that area
            // visible just before polling starts. Once a width exists, the gallery is reloaded and
            // the folder list built, which auto-selects a row and fills the grid. The
            // loading-image handler is then stopped.
            if (layoutImage.getWidth() <= 0) {
                PortOnePhotoSelectActivity.this.mGetWidHandler.sendEmptyMessageDelayed(0, 50);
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

    // 사진 로딩이 끝날 때까지 기다린다
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // First stage of startup: the width check in mGetWidHandler waits until
            // GalleryBaseActivity.mLoadCount catches up to count, so the list is only built from a
            // finished load. A count that never matches keeps this polling every 50 ms.
            if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count) {
                PortOnePhotoSelectActivity.this.mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_select_new_main);

        // Read before any view work. After the click handler swaps the sides, MIN_WIDTH applies to
        // a photo's shorter side and MIN_HEIGHT to its longer side.
        ALLOW = getIntent().getBooleanExtra("ALLOW", true);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);

        txtDetailTitle = findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);

        layoutList = findViewById(R.id.layoutList);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutNewLoading = findViewById(R.id.layoutNewLoading);
        layoutSNSBottom = findViewById(R.id.layoutSNSBottom);
        layoutBottom = findViewById(R.id.layoutBottom);
        mSelPhotoList = findViewById(R.id.selPhotoList);

        galleryList = findViewById(R.id.GalleryList);
        ImageGrid = findViewById(R.id.ImageGrid);

        layoutSubPhone = findViewById(R.id.layoutSubPhone);

        mRecyclerView = findViewById(R.id.recyclerView);

        layoutImage = findViewById(R.id.layoutImage);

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
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);

        // The title is set here only when a selection already exists; otherwise the layout's own
        // text stays until a folder row is clicked.
        if (GalleryContents.selectedThumbIds.size() > 0) {
            txtDetailTitle.setText("모든 사진");
        }

        // Creates the adapter while data is still empty, so the later makeImageData calls only
        // need to refresh it.
        showGridView();

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);

        // The image area must be visible, or mGetWidHandler would never see a nonzero width and
        // would keep polling.
        layoutImage.setVisibility(View.VISIBLE);

        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

        // Starts the two-stage poll (load finished, then width known), while the loading-image
        // handler animates until mGetWidHandler removes its messages.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);

        // 인스타그램 관련 데이터
        try {
            // Keeps a reference to the Instagram file vector. An exception here, such as SNS
            // having too few entries, is reported to Crashlytics and leaves the empty vector from
            // the field initializer in place.
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // 그리드뷰 이미지 보여주기
    private void showGridView() {
        // The adapter, layout manager, touch listener and pinned-header decoration are set up only
        // once; every later call just notifies the adapter that data changed.
        if (mAdapter == null) {
            // 항목 타입 1: 날짜 헤더, 2: 사진
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

                @Override
                protected void addItemTypes() {
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }

                @Override
                protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {
                    switch (holder.getItemViewType()) {
                        case 2:
                            // item.getData() is an index into the current source's file list, so
                            // m_nFromSNS must still match the source that makeImageData built data
                            // from when this row is bound.
                            int FileIdx = item.getData();
                            PhotoImageContents.SelThumb sel = new PhotoImageContents.SelThumb();
                            sel.Type = m_nFromSNS;
                            String path = "";
                            if (m_nFromSNS==0) {
                                GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(FileIdx);
                                path = "file://" + galleryFile.m_strFullPath;
                                sel.ThumbIds = galleryFile.m_lThumbnailId;
                            } else {
                                SNSContents.SNSImageFile SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(FileIdx);
                                path = SNSFile.m_strSmallUrl;
                                sel.ThumbIds = SNSFile.m_lThumbnailId;
                            }
                            // The close and fill overlays mark photos already in the selection;
                            // getContains returns a negative value when sel is absent, which hides
                            // both.
                            if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, sel) >= 0){
                                holder.setVisible(R.id.iv_close, true);
                                holder.setVisible(R.id.iv_fill, true);
                            } else {
                                holder.setVisible(R.id.iv_close, false);
                                holder.setVisible(R.id.iv_fill, false);
                            }

                            imageLoader.displayImage(path,
                                    (ImageView) holder.getView(R.id.iv_animal), options, null);
                            break;
                        case 1:
                            // 제목이 담긴 부분
                            holder.getView(R.id.imgAll).setVisibility(View.GONE);
                            holder.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                    }
                }
            };

            // Vertical grid of three columns; the touch listener and the decoration below are
            // attached to the view together with the adapter.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));

            mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    // The item type decides the action: 2 is a photo and 1 a date header, matching
                    // the types registered in addItemTypes.
                    int type = mAdapter.getItemViewType(position);

                    switch (type) {
                        case 2:

                            // 아이템 이미지 클릭시
                            int FileIdx = mAdapter.getData().get(position).getData();
                            PhotoImageContents.SelThumb sel = new PhotoImageContents.SelThumb();
                            sel.Type = m_nFromSNS;
                            GalleryContents.GalleryFile galleryFile = null;
                            SNSContents.SNSImageFile SNSFile = null;

                            if (m_nFromSNS == 0) {
                                // 폰 사진이면
                                galleryFile = GalleryContents.galleryFiles.elementAt(FileIdx);
                                sel.ThumbIds = galleryFile.m_lThumbnailId;
                            } else {
                                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(FileIdx);
                                sel.ThumbIds = SNSFile.m_lThumbnailId;
                            }
                            // Tapping an unselected photo validates it and tapping a selected one
                            // deselects it. When the selection already holds IMG_COUNT photos, a
                            // tap on another photo only shows an alert.
                            if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, sel) == false) {
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }
                                String filePath = "";
                                String strImageType = "";
                                String m_strLowURL = "";
                                int width = 0;
                                int height = 0;
                                long lLength = 0;

                                if (sel.Type == 0) {
                                    // A phone file whose size has not been read yet has width or
                                    // height 0. That triggers reading the size from the file,
                                    // together with its photo date, before the checks use them.
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                    width = galleryFile.m_nWidth;
                                    height = galleryFile.m_nHeight;
                                    strImageType = galleryFile.m_strFileExtension;
                                    filePath = galleryFile.m_strFullPath;
                                    m_strLowURL = galleryFile.m_strFullPath;
                                    lLength = galleryFile.m_lSize;
                                } else {
                                    // Social photos take their size from SNSFile. The path is
                                    // where the file is or will be stored under the source's
                                    // folder, and the original URL is what the dialog lists.
                                    width = SNSFile.m_nWidth;
                                    height = SNSFile.m_nHeight;
                                    strImageType = SNSFile.m_strFileExtension;
                                    filePath = GlobalConst.PHOTO_FROM_SNS_DIR[sel.Type] + SNSFile.m_strName;
                                    m_strLowURL = SNSFile.m_strOriginalUrl;
                                    // Set equal to the byte limit, so the size check below, which
                                    // needs strictly more, never rejects a social photo.
                                    lLength = 31457280L;
                                }

                                // A negative size marks the type UNKNOWN, which then fails the
                                // format check and shows the dialog with reason PNG.
                                if (width < 0 || height < 0) {
                                    strImageType = "UNKNOWN";
                                }

                                // Puts the shorter side in width and the longer in height, so the
                                // checks ignore orientation. For example, a 4000 x 3000 photo
                                // becomes width 3000 and height 4000.
                                int bigger_size = width;

                                if (width > height) {
                                    width = height;
                                    height = bigger_size;
                                }

                                // The dialog is built before the checks so each failing check can
                                // show it with its reason; when every check passes, it is never
                                // shown.
                                PhotoCheckDlg dlg = new PhotoCheckDlg(PortOnePhotoSelectActivity.this);
                                if (sel.Type == 0) {
                                    dlg.mFromSNS = false;
                                } else
                                    dlg.mFromSNS = true;
                                dlg.ALLOW_LOW = ALLOW;
                                dlg.recommand_width = MIN_WIDTH;
                                dlg.recommand_height = MIN_HEIGHT;
                                dlg.photo_width = width;
                                dlg.photo_height = height;

                                GalleryContents.GalleryFile finalGalleryFile = galleryFile;
                                SNSContents.SNSImageFile finalImage_File = SNSFile;
                                String finalMstrFilePath = filePath;
                                // Runs whenever the dialog closes. Only when PhotoCheckDlg reports
                                // mIsDirty is the photo accepted despite the failed check: it is
                                // marked selected, added and passed to onOneClickNext. The
                                // captured final locals keep the file and path of this tap.
                                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (((PhotoCheckDlg) dialog).mIsDirty) {
                                            if (sel.Type == 0) {
                                                finalGalleryFile.m_bSelected = true;
                                            } else {
                                                finalImage_File.m_bSelected = true;
                                            }


                                            PhotoImageContents.selectedThumbIds.add(sel);


                                            ArrayList<String> fileName = new ArrayList<>();
                                            ArrayList<String> url_List = new ArrayList<>();
                                            PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(0);
                                            if (thumb.Type != 0) {
                                                SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
                                                File file1 = new File(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
                                                if (!FileManager.isFileExist(file1)) {
                                                    url_List.add(file.m_strOriginalUrl);
                                                    fileName.add(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
                                                }
                                            }


                                            // The result is built from the local path; for a
                                            // social photo that file may not exist yet, and
                                            // onOneClickNext downloads it before returning.
                                            ImageFile selFile = new ImageFile();
                                            selFile.setLocalPath(finalMstrFilePath);
                                            selFile.m_nThumbId = sel.ThumbIds;
                                            selFile.setInitRotationAndImageSize();

                                            onOneClickNext(selFile);
                                        }
                                    }
                                });

                                String strOrgURL = m_strLowURL;

                                // Checks run in order: format, more than 13000 pixels on a side,
                                // byte size, then minimum resolution. The first failure shows the
                                // dialog with one reason and ends the tap. For example, a 14000 x
                                // 9000 JPEG passes the format check, is swapped to 9000 x 14000
                                // and stops at HIGH.
                                if (!(strImageType.toLowerCase().equals("jpg") ||
                                        strImageType.toLowerCase().equals("jpeg") ||
                                        strImageType.toLowerCase().equals("png") ||
                                        strImageType.toLowerCase().equals("heic") ||
                                        strImageType.toLowerCase().equals("heif"))) {
                                    dlg.mSelThumsArray.add(strOrgURL);
                                    dlg.mSelReasons.add("PNG");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }
                                if (width > 13000 || height > 13000) {
                                    dlg.mSelThumsArray.add(strOrgURL);
                                    dlg.mSelReasons.add("HIGH");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }
                                // 30MB 초과
                                if (lLength > 31457280L) {
                                    dlg.mSelThumsArray.add(strOrgURL);
                                    dlg.mSelReasons.add("SIZE");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }
                                if (width < MIN_WIDTH || height < MIN_HEIGHT) {
                                    dlg.mSelThumsArray.add(strOrgURL);
                                    dlg.mSelReasons.add("LOW");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                }
                                // Every check passed, so the pick is marked and recorded; with
                                // IMG_COUNT of 1 the screen finishes immediately.
                                if (sel.Type == 0) {
                                    galleryFile.m_bSelected = true;
                                } else {
                                    SNSFile.m_bSelected = true;
                                }
                                PhotoImageContents.selectedThumbIds.add(sel);


                                if (IMG_COUNT == 1) {
                                    ImageFile selFile = new ImageFile();
                                    selFile.setLocalPath(filePath);
                                    selFile.m_nThumbId = sel.ThumbIds;
                                    selFile.setInitRotationAndImageSize();
                                    onOneClickNext(selFile);
                                }

                            } else {
                                // Remove drops the matching SelThumb from the selection, and the
                                // file's selected flag is cleared so the state stays consistent.
                                if (sel.Type == 0) {
                                    galleryFile.m_bSelected = false;
                                } else {
                                    SNSFile.m_bSelected = false;
                                }
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, sel);
                            }

                            break;
                        case 1:
                            // 제목 클릭시
                            PinnedHeaderEntity headerEntity = mAdapter.getData().get(position);
                            break;
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    int type = mAdapter.getItemViewType(position);
                    switch (type) {
                        case 2:

                            // A long press opens the zoom viewer on the pressed file, together
                            // with the full list of visible indices and the size minimums. Its
                            // RESULT_OK is handled in onActivityResult under
                            // RESULT_CODE_FOR_IMAGE_ZOOM.
                            int FileIdx = mAdapter.getData().get(position).getData();

                            // 이미지 확대 화면으로 이동
                            Intent intent = new Intent(PortOnePhotoSelectActivity.this, ImageZoomViewerActivity.class);
                            intent.putExtra("FromSNS", m_nFromSNS);
                            intent.putExtra("IMG_COUNT", IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            intent.putExtra("Sel", FileIdx);
                            intent.putExtra("MIN_WIDTH", MIN_WIDTH);
                            intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);
                            PortOnePhotoSelectActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);

                            break;
                        case 1:
                            break;
                    }
                }
            });

            OnHeaderClickListener listener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View headerView, int position, int viewType) {
                }
                @Override
                public void onHeaderLongClick(View headerView, int position, int viewType) {
                }
            };


            // Pins items of view type 1, the date headers, to the top while scrolling, with no
            // divider; the header listener above does nothing.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(listener)
                    .create());
            mRecyclerView.setAdapter(mAdapter);

        } else {

            mAdapter.notifyDataSetChanged();
        }

        // The scroll listener is attached on the first call only, since every call reaches this
        // point, including the refresh-only ones.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when scrolling stops with no room left below. Only the Instagram source
                // with more than 23 items loads more. It reads the stored session first, because
                // InstagramDownloadTask builds its requests from m_InstagramSession.
                if ( !recyclerView.canScrollVertically(1) ){
                    if (m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size()>23){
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
        // Raises the cap to the shown count plus 100; for example, 96 shown gives 196. loadingFlag
        // stops a second task while one is running.
        limitCnt = size + 100;
        if(!loadingFlag){
            InstagramDownloadTask downloadTask = new InstagramDownloadTask();
            downloadTask.execute();
        }
    }

    // 데이터 받아와서 그리드 뷰에 뿌려줌
    private void makeImageData(int type) {
        // data is rebuilt from m_arrFileIndexs on each call. Only the phone source is sorted and
        // split into dated sections; a social source gets one photo entity per index, with no
        // headers and in stored order.
        data.clear();
        if (m_nFromSNS == 0) {

            // 0 : 생성일 최신순
            // 1 : 생성일 오래된순
            if (type == 0) {
                // 0 sorts newest first and 1 oldest first on m_lCreateDate; 2 and 3 do the same on
                // the string m_strCreateDate, which compares character by character.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(t1).m_lCreateDate);
                    }
                });
            } else if (type == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(t2).m_lCreateDate);
                    }
                });
            } else if (type == 2) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(t1).m_strCreateDate);
                    }
                });
            } else {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer t1, Integer t2) {
                        return GalleryContents.galleryFiles.elementAt(t1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(t2).m_strCreateDate);
                    }
                });
            }

            // 제목 이름 생성
            String oldDate = "-1";
            // oldDate starts at a value that is not a date string, so the first file opens a
            // header. After that, a header is added each time the date string differs from the
            // previous file's.
            String str = "";
            int old_year = 0;

            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                String curDate = file.m_strCreateDate;
                if (!oldDate.equals(curDate)) {
                    // The date is split on dots, or on dashes if dots give fewer than three parts.
                    // The year is shown only when it differs from the last header's year, so later
                    // headers of the same year show month and day only. Empty, excluded or
                    // unparseable dates get the no-date label.
                    if (curDate.equals("") == false && curDate.equals("1970.1.1") == false) {
                        String[] x = curDate.split("\\.");
                        if (x.length < 3) {
                            x = curDate.split("-");
                        }
                        if (x.length >= 3) {
                            int year = Integer.valueOf(x[0]);
                            int month = Integer.valueOf(x[1]);
                            int day = Integer.valueOf(x[2]);
                            String strDay = GlobalFunction.DayofDate(year, month, day) + "요일";

                            if (old_year == year) {
                                str = String.format("%d월 %d일 %s", month, day, strDay);
                            } else {
                                str = String.format("%d년 %d월 %d일 %s", year, month, day, strDay);
                                old_year = year;
                            }
                        } else {
                            str = "촬영일 없음";
                        }
                    } else {
                        str = "촬영일 없음";
                    }
                    // The today and yesterday labels override the computed text by exact string
                    // match, so GlobalFunction's strings must use the same format as
                    // m_strCreateDate.
                    if (curDate.equals(GlobalFunction.getTodayStr()))
                        str = "오늘";
                    else if (curDate.equals(GlobalFunction.getYesterdayStr()))
                        str = "어제";
                    // The header entity carries data 0 and type 1. Each photo entity carries its
                    // file index, type 2 and the text of the header it sits under.
                    data.add(new PinnedHeaderEntity<>(0, 1, str));
                    oldDate = curDate;
                }
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, str));
            }
        } else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, ""));
            }
        }
        showGridView();
    }

    // 폴더 목록 표시
    private void GalleryList() {
        // Builds one row per folder plus a leading all-photos row. Each row's tag is its folder
        // id, -1 for the first row, and both click handlers read the id back from the tag.
        layoutList.removeAllViews();
        int nCount = GalleryContents.galleryDirs.size();
        LayoutInflater inf = LayoutInflater.from(this);
        for (int i = 0; i < nCount + 1; i++) {
            int nDirId_i = -1;
            View dirView = inf.inflate(R.layout.selgallery_item, null);
            if (i == 0) {
                ((TextView) dirView.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) dirView.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");

                // The all-photos row shows the cover of the first folder; an exception in the
                // lookup is swallowed and leaves the image empty.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir s_dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        String path = "file://" + GalleryContents.getGalleryFileByThumbId(s_dir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(path, (ImageView) dirView.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId_i = dir.m_nId;
                ((TextView) dirView.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView) dirView.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt + "장");

                try {
                    String path = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(path, (ImageView) dirView.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception e) {

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            dirView.setTag(nDirId_i);

            // Clicking a row (or its image, whose handler repeats the same steps) selects that
            // folder. m_arrFileIndexs is refilled with the indices of the files in it, or of all
            // files for -1. The source switches back to the phone, and the grid is rebuilt with
            // the current sort. An id with no folder returns before the list changes.
            dirView.setOnClickListener(new View.OnClickListener() {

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
                        if (m_curDir == null) {
                            return;
                        }

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nCount = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nCount; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (file.m_nDirId == m_nSelectedDirId) {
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

            dirView.findViewById(R.id.imgGalleryPhoto).setTag(nDirId_i);
            dirView.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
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
                        if (m_curDir == null) {
                            return;
                        }

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int nCount = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < nCount; i++) {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(i);
                        } else {
                            if (file.m_nDirId == m_nSelectedDirId) {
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


            // Auto-selects a row while building: the all-photos row on the first build or when no
            // folder is selected, otherwise the row matching m_nSelectedDirId. This is what fills
            // the grid after startup and after onResume rebuilds the list.
            if (i == 0 && (isFirst == true || m_nSelectedDirId < 0)) {
                dirView.callOnClick();
                isFirst = false;
            } else {
                if (nDirId_i == m_nSelectedDirId) {
                    dirView.callOnClick();
                }
            }

            // The last row, at index nCount, hides its divider.
            if (i == nCount) {
                dirView.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            }
            layoutList.addView(dirView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 뒤로가기 버튼
            case R.id.btnBack: {
                onBackPressed();
                break;
            }
            case R.id.txtDetailTitle:
            case R.id.btnSNSPhone: {
                // The title and the phone button toggle the folder panel. Closing it returns to
                // the current source: the phone folder list is rebuilt, which re-clicks the
                // selected row, while a social source re-runs its own button case through onClick.
                if (isFolder) {
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE)
                        GalleryList();
                    else if (m_nFromSNS == SNS_KAKAO)
                        onClick(findViewById(R.id.btnSNSKakao));
                    else if (m_nFromSNS == SNS_GOOGLE)
                        onClick(findViewById(R.id.btnSNSGoogle));
                    else if (m_nFromSNS == SNS_FACEBOOK)
                        onClick(findViewById(R.id.btnSNSFacebook));
                    else if (m_nFromSNS == SNS_INSTAGRAM)
                        onClick(findViewById(R.id.btnSNSInstagram));
                } else {
                    ((TextView) findViewById(R.id.txtDetailTitle)).setText("모든 사진");
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }
                break;
            }

            case R.id.txtSortType: {
                // makeImageData ignores the chosen type for social sources, which also hide this
                // control; for the phone source the choice is kept in m_nSortType for later folder
                // clicks.
                AlertDialog.Builder dlg = new AlertDialog.Builder(PortOnePhotoSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                dlg.setTitle("정렬방식선택");
                dlg.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                });
                dlg.create().show();
                break;
            }

            case R.id.btnSNSKakao: {
                isFolder = false;
                // An Image_count of 0 means the source has no loaded files yet. Its login screen
                // is then opened, and the result arrives in onActivityResult. Otherwise the grid
                // switches to that source's files in stored order with no date headers.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent intent = new Intent(PortOnePhotoSelectActivity.this, KakaoLoginActivity.class);
                    PortOnePhotoSelectActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_KAKAO;

                    // 타이틀 글자
                    txtDetailTitle.setText("카카오스토리");

                    // 폴더 선택 아이콘
                    ImageView xx = findViewById(R.id.imageGallerySelect);
                    xx.setImageResource(R.drawable.icon_blue_drop_down);

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);

                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);

                }
                break;
            }
            // Same flow as the Kakao case, for the Google source and its request code.
            case R.id.btnSNSGoogle: {
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    Intent intent = new Intent(PortOnePhotoSelectActivity.this, GoogleSignInActivity.class);
                    PortOnePhotoSelectActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");

                    ImageView xx = findViewById(R.id.imageGallerySelect);
                    xx.setImageResource(R.drawable.icon_blue_drop_down);

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);

                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);

                }
                break;
            }
            // Same flow as the Kakao case, for the Facebook source and its request code.
            case R.id.btnSNSFacebook: {
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    Intent intent = new Intent(PortOnePhotoSelectActivity.this, FacebookLoginActivity.class);
                    PortOnePhotoSelectActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);

                    layoutSubPhone.setVisibility(View.GONE);

                    ImageView xx = findViewById(R.id.imageGallerySelect);
                    xx.setImageResource(R.drawable.icon_blue_drop_down);

                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);

                }
                break;
            }
            // Same flow for Instagram; once its files are shown, the scroll listener pages in more
            // through InstagramDownloadTask.
            case R.id.btnSNSInstagram: {
                isFolder = false;
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    Intent intent = new Intent(PortOnePhotoSelectActivity.this, InstagramLoginActivity.class);
                    PortOnePhotoSelectActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");

                    ImageView xx = findViewById(R.id.imageGallerySelect);
                    xx.setImageResource(R.drawable.icon_blue_drop_down);

                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);

                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();

                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);
                }
            }
        }
    }

    /**
     * Downloads the social files of the current selection that are not yet on disk, then finishes
     * the screen with the last downloaded file as SelFile. onOneClickNext fills url_List, filePath
     * and imageFile before execute, and the two lists are read by the same index.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        private String TAG = "DownloadImage";

        public int success;

        public ArrayList<String> filePath = new ArrayList<>();
        public ArrayList<String> url_List = new ArrayList<>();
        private ArrayList<PhotoImageContents.SelThumb> ImageList = new ArrayList<>();

        ImageFile imageFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the selection so it can be restored after onPostExecute clears it.
            for (PhotoImageContents.SelThumb thumb : PhotoImageContents.selectedThumbIds) {
                ImageList.add(thumb);
            }

            success = 0;

            if (findViewById(R.id.layoutLoading)!=null){
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }

            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Downloads each URL to its matching path and counts it only if the file then exists.
            // Each success rebuilds imageFile from the new file while keeping the thumbnail id, so
            // rotation and size come from the downloaded image.
            for (int i=0;i<filePath.size();i++){
                String openUrl = url_List.get(i);
                String dest = filePath.get(i);
                Utils.downloadImage_with_Get(openUrl, dest);
                if (!FileManager.isFileExist(new File(dest)))
                    continue;
                success++;

                ImageFile selFile = new ImageFile();
                selFile.setLocalPath(dest);
                selFile.m_nThumbId = imageFile.m_nThumbId;
                selFile.setInitRotationAndImageSize();
                imageFile = selFile;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (success != filePath.size())
                Log.e("TEST", "Kakao file importing error.");

            if (findViewById(R.id.layoutLoading)!=null){
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
            mloadingImageHandler.removeMessages(0);

            // The selection is cleared in both outcomes, and only when every file arrived is the
            // copy put back and the result returned. On any failure a toast is shown, the grid is
            // refreshed and the screen stays open with nothing selected.
            PhotoImageContents.selectedThumbIds.clear();
            if (success != filePath.size()) {
                Toast.makeText(PortOnePhotoSelectActivity.this, "사진을 내려받지 못했습니다.", Toast.LENGTH_SHORT).show();
                showGridView();
                return;
            }
            for (PhotoImageContents.SelThumb thumb : ImageList) {
                PhotoImageContents.selectedThumbIds.add(thumb);
            }

            Intent intent = new Intent();
            intent.putExtra("SelFile", imageFile);

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Finishes a pick. It collects each selected social photo whose target file under
     * PHOTO_FROM_SNS_DIR is missing and hands those to DownloadImage. Otherwise it returns
     * imageFile at once with RESULT_OK. Phone picks (type 0) are skipped, since they are read from
     * their local path.
     */
    private void onOneClickNext(ImageFile imageFile) {
        ArrayList<String> fileName = new ArrayList<>();
        ArrayList<String> url_List = new ArrayList<>();
        for (int i=0;i<PhotoImageContents.selectedThumbIds.size();i++){
            PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(i);
            if (thumb.Type==0)  continue;
            // The ThumbIds of a social pick is used as an index into that source's SNSFiles, which
            // is how InstagramDownloadTask assigns them.
            SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
            File file1 = new File(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
            if (!FileManager.isFileExist(file1)){
                url_List.add(file.m_strOriginalUrl);
                fileName.add(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
            }
        }

        if (url_List.size()>0){
            DownloadImage downloadImage = new DownloadImage();
            downloadImage.url_List = url_List;
            downloadImage.filePath = fileName;
            downloadImage.imageFile = imageFile;
            downloadImage.execute();
        } else {
            Intent intent = new Intent();
            intent.putExtra("SelFile", imageFile);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
                // After the zoom viewer, the screen ends only for a single pick with IMG_COUNT of
                // 1. The ImageFile is rebuilt from the selection the viewer left in
                // selectedThumbIds, looked up by thumbnail id for a phone file and by index for a
                // social one.
                if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1){
                    // 원 스텝으로 넘기는 부분
                    PhotoImageContents.SelThumb sel = PhotoImageContents.selectedThumbIds.get(0);
                    ImageFile imageFile = new ImageFile();
                    if (sel.Type==0){
                        GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(sel.ThumbIds);
                        imageFile.setLocalPath(galleryFile.m_strFullPath);
                        imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
                    } else {
                        SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(sel.Type).SNSFiles.elementAt(sel.ThumbIds.intValue());
                        imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[sel.Type] + snsImageFile.m_strName);
                        imageFile.m_nThumbId = snsImageFile.m_lThumbnailId;
                    }

                    imageFile.setInitRotationAndImageSize();

                    onOneClickNext(imageFile);
                }
                return;
            } else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
                // A successful login shows that source's files. makeImageData already refreshes
                // the adapter through showGridView, so the following call repeats the refresh.
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);

                findViewById(R.id.txtSortType).setVisibility(View.GONE);

                layoutSubPhone.setVisibility(View.GONE);

                ImageView xx = findViewById(R.id.imageGallerySelect);
                xx.setImageResource(R.drawable.icon_blue_drop_down);

                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);

                makeImageData(0);

                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);

                findViewById(R.id.txtSortType).setVisibility(View.GONE);

                layoutSubPhone.setVisibility(View.GONE);

                ImageView xx = findViewById(R.id.imageGallerySelect);
                xx.setImageResource(R.drawable.icon_blue_drop_down);

                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);


                makeImageData(0);

                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);

                findViewById(R.id.txtSortType).setVisibility(View.GONE);

                layoutSubPhone.setVisibility(View.GONE);

                ImageView xx = findViewById(R.id.imageGallerySelect);
                xx.setImageResource(R.drawable.icon_blue_drop_down);

                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);


                makeImageData(0);

                showGridView();
            } else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);

                findViewById(R.id.txtSortType).setVisibility(View.GONE);

                layoutSubPhone.setVisibility(View.GONE);

                ImageView xx = findViewById(R.id.imageGallerySelect);
                xx.setImageResource(R.drawable.icon_blue_drop_down);

                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();
                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);


                makeImageData(0);

                showGridView();
            }
        } else {
            // After a cancelled or failed login only the grid is refreshed; m_nFromSNS and the
            // shown files stay as they were.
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
     * Fetches Instagram media through InstagramRequest and appends new image URLs, sizes, dates
     * and ids to the activity's lists. It stops at limitCnt, at the account's media_count or at
     * the last page, then republishes all collected entries as the Instagram SNSFiles.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so readMoreInstagramImages
            // will not start another task meanwhile.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(PortOnePhotoSelectActivity.this);
                // A dialog that fails to show leaves m_dlgWait possibly null, which onPostExecute
                // checks before dismissing.
                m_dlgWait.show();
            } catch (Exception e){

            }
        }

        @Override
        protected Long doInBackground(URL... urls) {

            try {
                //인스타그램 계정 정보 받아오기
                List<NameValuePair> additionalRequestParam = new ArrayList<NameValuePair>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                additionalRequestParam.clear();
                // The first request reads media_count, which bounds the paging loop below. If the
                // reply is empty it stays 0, and the loop ends after one page.
                additionalRequestParam.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));

                String strAccountUrl = "/me";
                int media_count = 0;

                String content = request.createRequest("GET", strAccountUrl, additionalRequestParam);
                if (!content.equals("")) {
                    JSONObject obj = (JSONObject) new JSONTokener(content).nextValue();
                    String username = "";
                    if(obj.has("id"))
                        username = obj.getString("id");
                    if(obj.has("media_count"))
                        media_count = obj.getInt("media_count");
                }

                //인스타그램 사진들 받아오기

                additionalRequestParam.clear();
                // Asks for 100 items per page with only the fields the loop reads; children lists
                // the items inside a carousel album.
                int getCount = 100;
                additionalRequestParam.add(new BasicNameValuePair("limit", String.valueOf(getCount)));
                additionalRequestParam.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

                strAccountUrl = "/me/media";

                request = new InstagramRequest(m_InstagramSession);
                content = request.createRequest("GET", strAccountUrl, additionalRequestParam);

                // Line breaks are removed before the text is tokenized, and again for each later
                // page inside the loop.
                content = content.replace("\n", "");
                content = content.replace("\r", "");

                // command is 1 while the parsed page had a paging.next link. The loop repeats only
                // while photoList is under both limitCnt and media_count and command is 1.
                int command = 0;

                // Each pass parses the current page, then loads the next page from paging.next
                // into content before reading this page's data array. This does not affect the
                // current page because obj is already parsed. A parse failure sets instagramStatus
                // false and leaves obj null, which ends paging.
                do {
                    if (!content.equals("")) {
                        content = content.replace("\n", "");
                        content = content.replace("\r", "");
                        JSONObject obj = null;
                        try {
                            obj = (JSONObject) new JSONTokener(content).nextValue();
                        } catch (Exception e){
                            instagramStatus = false;
                        }
                        String after = "";
                        JSONObject postObject = null;
                        if (obj!=null) {
                            postObject = obj.getJSONObject("paging");
                        }
                        JSONArray data = null;
                        if (postObject!=null && postObject.has("next")) {
                            command = 1;
                            after = postObject.getString("next");
                            content = Utils.getHttp(PortOnePhotoSelectActivity.this, after);
                        } else {
                            command = 0;
                        }

                        int length = 0;
                        if (obj!=null) {
                            data = obj.getJSONArray("data");
                            length = data.length();
                        }

                        // Items are added only while photoList is below limitCnt, so a rerun after
                        // the cap is raised appends at most the new allowance.
                        if (photoList.size() < limitCnt && data != null) {
                            for (int i = 0; i < length && photoList.size() < limitCnt; i++) {
                                String id = data.getJSONObject(i).getString("id");

                                // An id or URL already in the lists is skipped. These lists are
                                // activity fields, so they keep the items from earlier runs.
                                if (idList.contains(id))
                                    continue;

                                JSONObject mediaData = data.getJSONObject(i);

                                String type = mediaData.getString("media_type");
                                // A single image adds one entry to each parallel list, using its
                                // media URL as both original and thumbnail and its size from
                                // readImageSize.
                                if (type.equals("IMAGE")) {
                                    String tmp = mediaData.getString("media_url");
                                    if (photoList.contains(tmp))
                                        continue;

                                    photoList.add(tmp);

                                    // Only each photo's header is read here, to learn its width
                                    // and height. This runs on the background thread.
                                    int[] imageSize = readImageSize(tmp);
                                    int width = imageSize[0];
                                    widthList.add(width);
                                    int height = imageSize[1];
                                    heightList.add(height);
                                    photothumb_List.add(tmp);
                                    // The Z pattern takes a numeric offset such as +0000. The date
                                    // is stored in dotted year.month.day form, the same form
                                    // makeImageData splits on dots.
                                    String timestamp = mediaData.getString("timestamp");
                                    Date fDate = null;
                                    String tDate = "";
                                    if(timestamp!= null)
                                        fDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timestamp);
                                    if(fDate!= null)
                                        tDate = new SimpleDateFormat("yyyy.MM.dd").format(fDate);
                                    photoDateList.add(tDate);
                                    idList.add(id);

                                } else if(type.equals("CAROUSEL_ALBUM")) {
                                    // A carousel adds each image child as its own entry, with the
                                    // album's date and an id of the album id, an underscore and
                                    // the child index. On a rerun the album id itself is not in
                                    // idList, so its children are filtered by URL instead.
                                    String timestamp = mediaData.getString("timestamp");
                                    Date fDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timestamp);
                                    String tDate = new SimpleDateFormat("yyyy.MM.dd").format(fDate);
                                    id = mediaData.getString("id");
                                    JSONObject children;
                                    JSONArray childrenArray;

                                    if(mediaData.has("children")){
                                        children = mediaData.getJSONObject("children");
                                        childrenArray = children.getJSONArray("data");
                                        for (int j= 0;j<childrenArray.length() && photoList.size() < limitCnt;j++){
                                            JSONObject child = childrenArray.getJSONObject(j);
                                            child.getString("id");
                                            if(child.getString("media_type").equals("IMAGE")){
                                                String tmp = child.getString("media_url");

                                                if (photoList.contains(tmp))
                                                    continue;

                                                photoList.add(tmp);

                                                int[] imageSize = readImageSize(tmp);
                                                int width = imageSize[0];
                                                widthList.add(width);
                                                int height = imageSize[1];
                                                heightList.add(height);
                                                photothumb_List.add(tmp);
                                                photoDateList.add(tDate);
                                                idList.add(id+"_"+j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        command = 0;
                    }
                } while (photoList.size() < limitCnt && (photoList.size() < media_count && command==1));

            } catch (Exception e){
                // Any exception, including a missing JSON field or a failed date parse, stops the
                // whole fetch and marks the status false, and onPostExecute then closes the
                // screen.
                instagramStatus = false;
                // 오류 처리
                e.printStackTrace();
            }

            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            try{
                if(m_dlgWait!=null)
                    m_dlgWait.dismiss();
                // A failed fetch shows a login-problem toast and finishes the activity without
                // setting a result here.
                if(!instagramStatus){
                    Toast.makeText(PortOnePhotoSelectActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();

                } else if (photoList == null) {
                    // Shows that no Photos are Available
                    Log.d("Instagram", "No Photos Available");
                } else {

                    // Rebuilds the Instagram SNSFiles from every collected entry, setting each
                    // file's thumbnail id to its index i, which is how the selection code finds it
                    // again. Image_count becomes the entry count, so the Instagram button skips
                    // the login screen from now on.
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                    for(int i=0;i<photoList.size();i++){
                        String url = photoList.get(i);
                        Log.d("Instagram", "URL:" + url);
                        SNSContents.SNSImageFile file = new SNSContents.SNSImageFile();
                        file.m_lThumbnailId = i;
                        file.m_sId = idList.get(i);
                        file.m_strOriginalUrl = photoList.get(i);
                        file.m_strMediumUrl = photothumb_List.get(i);
                        file.m_strSmallUrl = photothumb_List.get(i);
                        // The name is the URL before any query string, with its first seven
                        // characters dropped and every slash replaced by an underscore. The
                        // extension is the text after the last dot of that same part.
                        file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7);
                        file.m_strName = file.m_strName.replace("/", "_");
                        String[] x = file.m_strOriginalUrl.split("\\?");
                        file.m_strFileExtension = x[0].substring(x[0].lastIndexOf(".") + 1);
                        file.m_nWidth = widthList.get(i);
                        file.m_nHeight = heightList.get(i);
                        file.m_strTakenDate = photoDateList.get(i);
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);

                    }

                    // Refilled using m_nFromSNS, which equals SNS_INSTAGRAM here, because the task
                    // is started only from the scroll listener under that condition.
                    m_arrFileIndexs.clear();
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                        m_arrFileIndexs.add(i);

                    makeImageData(0);

                    // Cleared after the grid is rebuilt, which allows the next bottom-of-list
                    // scroll to start another page load.
                    loadingFlag = false;
                }
            } catch (Exception e){

            }
        }

        @Override
        protected void onCancelled() {
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows onCreate, whose handler chain builds the list. Later resumes
        // rebuild the folder list only when reLoadGallery returns true, and GalleryList then
        // re-clicks the selected row.
        if (mFirstLoad == false) {
            if (reLoadGallery() == true) {
                GalleryList();
            }
        } else {
            mFirstLoad = false;
        }
    }

    // 뒤로가기
    @Override
    public void onBackPressed() {
        // Backing out returns RESULT_CANCELED with no data and no transition animation.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
