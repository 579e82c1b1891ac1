/*
 * Lets the user fill the photo slots of a diagonal frame with pictures from the phone gallery or
 * from a signed-in SNS source, then passes the filled frame to the editor. onCreate works out a
 * minimum pixel size for each slot from the frame options. A chain of handlers then waits for the
 * gallery load and for layout, after which GalleryList opens a folder and makeImageData builds the
 * date-grouped grid. Single taps, header taps, the select-all walk (onSelect and selAllFiles) and
 * SelectAllPhotoOfDayTask all write the same shared state: PhotoImageContents.selectedThumbIds,
 * select_Image_status for slot occupancy, and each file's m_bSelected flag, and every add or
 * remove here updates all three. Format, size and resolution checks may open a dialog, and the
 * dialog's dismissal completes or skips the pick. onNext orders the picks by slot, downloads any
 * SNS originals not yet on disk, and starts DiagonalEditActivity.
 */
package fenralix.app.diagonal;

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

/**
 * select_Image_status, imageLoader, options, mloadingImageHandler, mSelectedPhotoAdapter,
 * isLoading and reLoadGallery are not declared here, so they are inherited. The activity is its
 * own click listener for every button wired in onCreate, and all of those cases are handled in one
 * onClick switch.
 */
public class DiagonalSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener {

    //button,image & layout
    TextView txtDetailTitle;
    RelativeLayout layoutImage;
    LinearLayout layoutBottom;
    LinearLayout layoutSNSBottom;
    RelativeLayout layoutNewLoading;
    LinearLayout layoutList;
    LinearLayout layoutLoading;
    LinearLayout mSelPhotoList;
    ScrollView galleryList;
    RelativeLayout layoutSubPhone;
    /**
     * Created on the first showGridView call and kept. It renders the shared data list, so any
     * change to data or to the selection must be followed by showGridView, which from then on only
     * notifies the adapter.
     */
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    /**
     * Header whose photos SelectAllPhotoOfDayTask is working through. Its dataList holds the grid
     * positions of that date group's photo rows.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;

    //Diagonal
    public static DiagonalPageTemplate mPageTemplate;
    /**
     * Frame taken from the "DiagonalFrame" extra. Its photoCount sets IMG_COUNT, and onNext
     * appends the chosen files to its m_vtPhotoFiles before it is handed to the editor.
     */
    DiagonalFrameInfo currentFrame;
    ImageView imgView;
    RelativeLayout layoutPreview;
    RelativeLayout btnUpDownPreview;

    /**
     * Number of photo slots. With exactly one slot, a pick goes straight to onNext, the Next
     * button and bottom panels are hidden, and headers hide their select-all icon.
     */
    int IMG_COUNT;
    GridView ImageGrid;
    int m_nSelCntInCurFolder; // 현재앨범에서 선택된 사진개수
    GalleryContents.GalleryDir m_curDir;
    /**
     * Folder shown from the phone gallery; -1 means all photos. GalleryList re-clicks the row
     * whose tag equals this id when it rebuilds the folder list.
     */
    int m_nSelectedDirId;


    /**
     * Indexes into PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR, and the values
     * stored in SelThumb.Type. Phone is 0, so tests of Type == 0 or m_nFromSNS == 0 mean the phone
     * gallery.
     */
    private int SNS_PHONE = 0, SNS_KAKAO = 1, SNS_GOOGLE = 2, SNS_FACEBOOK = 3, SNS_INSTAGRAM = 4;
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on them and ignores
     * every result whose code is not RESULT_OK.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10, RESULT_CODE_FOR_SNS_KAKAO = 21, RESULT_CODE_FOR_SNS_GOOGLE = 22, RESULT_CODE_FOR_SNS_FACEBOOK = 23, RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
    /**
     * Source the grid currently lists, one of the SNS_ values. Each SelThumb built from a tap
     * takes it as Type, and m_arrFileIndexs is read as indexes into this source's file list.
     */
    int m_nFromSNS = 0;
    RecyclerView mRecyclerView;
    /**
     * Flattened grid rows. Type 1 is a header whose dataList holds the positions of its photo
     * rows. Type 2 is a photo whose getData() is an index into galleryFiles or the SNS file list
     * and whose headerIndex points back to its header row.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();

    /**
     * Index picked in the sort dialog. makeImageData maps 0 to the newest m_lCreateDate first and
     * 1 to the oldest first.
     */
    int m_nSortType = 0;
    String[] m_lstSortType = {"생성일 최신순", "생성일 오래된순"};
    /**
     * File indexes of the current listing, in display order once makeImageData has sorted them.
     * getPositionOfEntity, onSelect and selAllFiles address files by their position in this list.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

    /**
     * True while the composed preview is shown, false while the bottom strip of picked thumbnails
     * is shown instead; the toggle button and makeImageData follow it.
     */
    boolean UpDownStatus = true;

    /**
     * How many files onSelect and selAllFiles walk: the SNS source's Image_count, the size of the
     * whole gallery, or the file count of the chosen folder.
     */
    public int nFileCntInDir;

    /**
     * Minimum pixel width and height for each page and slot. onCreate builds a single page, so
     * only MinWidHet.get(0) exists, indexed in step with select_Image_status.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();

    public boolean Dlg_flag = false;
    public boolean ALL_Apply = false;
    public boolean Allow = false;

    /**
     * Position in m_arrFileIndexs that the onSelect walk is checking. The dialog dismiss listener
     * reads it and advances it.
     */
    public int no = 0;
    /**
     * Cleared while a DownloadThumbnail runs, so taps on photos are ignored until the small image
     * is saved and the preview has been redrawn.
     */
    private boolean OnTouch = true;
    /**
     * Makes the first GalleryList call open the all-photos row. Later calls reopen the selected
     * folder instead.
     */
    public boolean isFirst = true;
    /**
     * True while the folder and source panel is open. The title and the phone button toggle it,
     * and every SNS button clears it.
     */
    public boolean isFolder = false;
    /**
     * Set by a tap on the pinned header. The next photo long-click only clears it and does not
     * open the zoom viewer.
     */
    public boolean isHeaderClicked = false;

    /**
     * Photos of mSelectedHeaderEntity still to examine. selectAllPhotoOfDay counts it down, and
     * the low-resolution dialog's dismiss listener takes one more off.
     */
    private int m_nDayPhotoCount = 0;
    /**
     * When true, batch picking stops asking the user. onSelect hands the rest of the walk to
     * selAllFiles, which leaves out any file failing a check. selectAllPhotoOfDay instead takes
     * photos below the minimum and marks them IsLow.
     */
    public boolean ALL_SKIP = false;

    /**
     * Makes onResume skip the resume that follows onCreate, because onCreate's handler chain
     * already loads the gallery.
     */
    private boolean mFirstLoad = true;
    /**
     * Keeps showGridView from adding the Instagram paging scroll listener again on every call.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Cap on Instagram photos collected. It starts at 96, and readMoreInstagramImages raises it to
     * the listed count plus 100.
     */
    int limitCnt = 96;
    /**
     * True from the start of an InstagramDownloadTask until its results are applied, so scrolling
     * to the bottom does not start a second task.
     */
    Boolean loadingFlag = false;
    /**
     * Instagram access token, read from preferences just before each paging request.
     */
    String m_InstagramSession = "";
    /**
     * Parallel lists: entry i of each list describes the same Instagram photo. They persist across
     * InstagramDownloadTask runs, so later runs only append, and onPostExecute rebuilds the whole
     * SNS file list from them.
     */
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        currentFrame = (DiagonalFrameInfo) getIntent().getSerializableExtra("DiagonalFrame");
        IMG_COUNT = currentFrame.photoCount;
        // Each slot starts free and gets a minimum size. All slots get the same minimum, because
        // the calculation reads image frame 0 of the template on every pass.
        ArrayList<Boolean> selectStatus1 = new ArrayList<>();
        ArrayList<MinWidthHeightInfo> MinWH1 = new ArrayList<>();
        for(int i=0; i<IMG_COUNT; i++){
            selectStatus1.add(false);
            // The option list is fetched again on every pass. The last option whose bookSize
            // equals the frame's size supplies sizeInfo.
            ArrayList<DiagonalOptionInfo> options = DiagonalFrameServerXML.getOptionList(this, false);
            String sizeInfo = "";
            for(int i1=0; i1<options.size(); i1++){
                if(options.get(i1).bookSize.equals(currentFrame.size)){
                    sizeInfo = options.get(i1).sizeInfo;
                }
            }
            // A matching option is required. The last three characters are dropped before
            // splitting on "x", and with no match sizeInfo stays empty and this substring call
            // throws.
            sizeInfo = sizeInfo.substring(0, sizeInfo.length()-3);
            String [] xy = sizeInfo.split("x");
            float x = Float.parseFloat(xy[0]);
            float y = Float.parseFloat(xy[1]);
            // Orients the print size to the frame. For "width" the longer side becomes x, and for
            // any other direction the shorter one does. For example, 200 and 300 with "width" end
            // up as x 300 and y 200.
            if(currentFrame.direction.equals("width")){
                if(!(x > y)){
                    float swap = x;
                    x = y;
                    y = swap;
                }
            }else{
                if(x > y){
                    float swap = x;
                    x = y;
                    y = swap;
                }
            }

            // Divides each side by 25.4, the number of millimetres in an inch, and rebuilds the
            // "x" string. For example, 300 and 200 become about 11.81 and 7.87.
            sizeInfo = (x  / 25.4) + "x" + (y / 25.4);

            int width, height;
            // The two branches differ only in argument order. A "width" frame passes image frame
            // 0's height before its width, any other direction passes width first. The same
            // sizeInfo fills both size arguments.
            if(currentFrame.direction.equals("width")){
                width = GlobalFunction.getLimitWidthPX(150,
                        mPageTemplate.getPageWidth(currentFrame.direction), mPageTemplate.getPageHeight(currentFrame.direction),
                        sizeInfo,
                        mPageTemplate.mListImageFrame.get(0).height, mPageTemplate.mListImageFrame.get(0).width, sizeInfo);

                height = GlobalFunction.getLimitHeightPX(150,
                        mPageTemplate.getPageWidth(currentFrame.direction), mPageTemplate.getPageHeight(currentFrame.direction),
                        sizeInfo,
                        mPageTemplate.mListImageFrame.get(0).height, mPageTemplate.mListImageFrame.get(0).width, sizeInfo);
            }else{
                width = GlobalFunction.getLimitWidthPX(150,
                        mPageTemplate.getPageWidth(currentFrame.direction), mPageTemplate.getPageHeight(currentFrame.direction),
                        sizeInfo,
                        mPageTemplate.mListImageFrame.get(0).width, mPageTemplate.mListImageFrame.get(0).height, sizeInfo);

                height = GlobalFunction.getLimitHeightPX(150,
                        mPageTemplate.getPageWidth(currentFrame.direction), mPageTemplate.getPageHeight(currentFrame.direction),
                        sizeInfo,
                        mPageTemplate.mListImageFrame.get(0).width, mPageTemplate.mListImageFrame.get(0).height, sizeInfo);
            }

            MinWidthHeightInfo temp = new MinWidthHeightInfo();
            temp.MinWidth = width;
            temp.MinHeight = height;
            MinWH1.add(temp);
        }
        // Exactly one page is added to select_Image_status and to MinWidHet, so code that indexes
        // page 0, such as selAllFiles and btnAllRemoveSelected, relies on this.
        select_Image_status.add(selectStatus1);
        MinWidHet.add(MinWH1);

        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);

        // Page titles and page navigation are hidden, since this screen builds only one page.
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
        layoutSubPhone = findViewById(R.id.layoutSubPhone);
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


        layoutPreview = findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.GONE);
        btnUpDownPreview = findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.GONE);
        btnUpDownPreview.setOnClickListener(this);

        // With one slot the Next button is hidden, because a single pick proceeds at once. With
        // more slots the gallery panels are hidden and imgView shows the composed preview.
        if(IMG_COUNT <= 1){
            findViewById(R.id.btnNext).setVisibility(View.GONE);
        }else{
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
            findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
            imgView = findViewById(R.id.imgView);
            imgView.setVisibility(View.VISIBLE);
        }

        // These run before any file is listed, so the grid starts empty and the preview shows the
        // frame with every slot null.
        showGridView();
        showSelInfo();

        if(IMG_COUNT > 1)
            showPreviewImage();

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        // The loading layout stays visible until mGetWidHandler completes. mLoadPhotoHandler
        // starts the wait chain after 50 ms, while the base class's loading animation runs.
        layoutLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);

        // Keeps a reference to the Instagram file vector. If the SNS entry is missing, the
        // exception is only logged and the field keeps its empty vector.
        try {
            snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter, grid layout, touch listener and pinned-header decoration on the first
     * call only. Later calls just notify the adapter, so this is the refresh to call after any
     * change to data or to the selection. Every call also redraws the preview when there are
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
                protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
                    // Rows are bound from the shared selection list. A photo row's overlay follows
                    // selectedThumbIds, not the file's m_bSelected flag.
                    switch (helper.getItemViewType()) {
                        case 1:
                            if(IMG_COUNT == 1) {
                                helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            }
                            else {
                                if (item.isAllSelect())
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                                else
                                    helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
                            }
                            helper.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2:
                            int pos = item.getData();
                            GalleryContents.GalleryFile galleryFile = null;
                            SNSContents.SNSImageFile SNSFile = null;
                            String imagePath = "";
                            // The lookup key is the current source plus the file's thumbnail id,
                            // the same two fields every other selection lookup in this class
                            // fills.
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            selectedId.Type = m_nFromSNS;
                            if (m_nFromSNS == SNS_PHONE) {
                                galleryFile = GalleryContents.galleryFiles.elementAt(pos);
                                imagePath = "file://" + galleryFile.m_strFullPath;
                                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                            }
                            else {
                                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(pos);
                                imagePath = SNSFile.m_strSmallUrl;
                                selectedId.ThumbIds = SNSFile.m_lThumbnailId;
                            }
                            final int val = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                            if (val >= 0) {
                                helper.setVisible(R.id.iv_close, true);
                                helper.setVisible(R.id.iv_fill, true);
                            }
                            else {
                                helper.setVisible(R.id.iv_close,false);
                                helper.setVisible(R.id.iv_fill, false);
                            }
                            imageLoader.displayImage(imagePath, (ImageView) helper.getView(R.id.iv_animal), options, null);
                            break;
                    }
                }
            };
            // Three photos per row, vertical scrolling.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                }

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    // position is the adapter row. For photo rows, getData() turns it into a file
                    // index of the current source.
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            if(IMG_COUNT != 1)
                                clickHeader(position);
                            break;
                        case 2:
                            int pos = mAdapter.getData().get(position).getData();
                            // Taps are dropped while a thumbnail download holds OnTouch false.
                            if ( !OnTouch ) return;
                            GalleryContents.GalleryFile galleryFile = null;
                            SNSContents.SNSImageFile SNSFile = null;
                            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                            selectedId.Type = m_nFromSNS;
                            if (m_nFromSNS == SNS_PHONE) {
                                galleryFile = GalleryContents.galleryFiles.elementAt(pos);
                                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                            }
                            else {
                                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(pos);
                                selectedId.ThumbIds = SNSFile.m_lThumbnailId;
                            }
                            final int val = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                            // Tapping a picked photo removes it: the flag is cleared, the thumb is
                            // removed from the shared list, and its slot (PageNo, ImageNo) is
                            // freed for the next pick.
                            if (val >= 0) {
                                PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(val);

                                if (selThumb.Type == 0)
                                    galleryFile.m_bSelected = false;
                                else
                                    SNSFile.m_bSelected = false;

                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);

                                select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);

                                if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1){
                                    onNext();
                                }else{
                                    // Only the tapped photo's header can change state, so only
                                    // that header is rechecked. The strip is refreshed only when
                                    // it is the visible panel.
                                    checkAllSelected(data.get(position).headerIndex);
                                    showGridView();
                                    if(!UpDownStatus)
                                        showSelInfo();
                                }
                            }
                            else {
                                // Every slot is already filled, so a new pick is refused with a
                                // message that names the required count.
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }

                                String fileExtension;
								String large_url = "";
                                long image_size; //during 30M
                                int photo_width, photo_height;
                                // A phone file's dimensions and photo date are read lazily, on
                                // first use, when either stored dimension is still 0.
                                if(selectedId.Type == 0){
                                    if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                    photo_width = galleryFile.m_nWidth;
                                    photo_height = galleryFile.m_nHeight;
                                    fileExtension = galleryFile.m_strFileExtension;
									large_url = galleryFile.m_strFullPath;
                                    image_size = galleryFile.m_lSize;
                                }
                                else{
                                    photo_width = SNSFile.m_nWidth;
                                    photo_height = SNSFile.m_nHeight;
                                    fileExtension = SNSFile.m_strFileExtension;
									large_url = SNSFile.m_strOriginalUrl;
                                    // SNS files have no known byte size, so they are given exactly
                                    // 30 MiB, 31457280 bytes. The size test below is > 31457280,
                                    // so an SNS photo never fails it.
                                    image_size = 30 * 1048576;

									// Starts saving the small image in the source's SNS folder as
									// the file name plus "_.jpg". While it runs, taps are blocked,
									// and afterwards the preview is redrawn.
									String thumbPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + SNSFile.m_strName + "_.jpg";
										DownloadThumbnail downloadLargeFiles = new DownloadThumbnail(SNSFile.m_strSmallUrl, thumbPath);
										downloadLargeFiles.execute();
                                }

                                ///////////////////
                                if(photo_width < 0 || photo_height < 0){
                                    fileExtension = "UNKNOWN";
                                }
                                ///////////////////
                                int Page_no = 0;
                                int Image_no = 0;
                                boolean flag = false;
                                for(int i=0; i<select_Image_status.size(); i++) {
                                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                                        if (select_Image_status.get(i).get(j) == false) {
                                            Page_no = i;
                                            Image_no = j;
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if(flag == true)
                                        break;
                                }

                                final int finalPage_no = Page_no;
                                final int finalImage_no = Image_no;
                                // The chosen slot's minimum size is what the low-resolution test
                                // compares against.
                                final int recommand_width = MinWidHet.get(finalPage_no).get(finalImage_no).MinWidth;
                                final int recommand_height = MinWidHet.get(finalPage_no).get(finalImage_no).MinHeight;
                                final PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(DiagonalSelectImageActivity.this);
                                photoCheckDlg.ALLOW_LOW = false;

                                if(selectedId.Type == 0)
                                    photoCheckDlg.mFromSNS = false;
                                else
                                    photoCheckDlg.mFromSNS = true;

                                photoCheckDlg.recommand_width = recommand_width;
                                photoCheckDlg.recommand_height = recommand_height;
                                photoCheckDlg.photo_width = photo_width;
                                photoCheckDlg.photo_height = photo_height;

                                final GalleryContents.GalleryFile finalGalleryFile = galleryFile;
                                final SNSContents.SNSImageFile finalSNSFile = SNSFile;

                                // The dialog decides the pick. If it is dismissed with mIsDirty
                                // set, the photo fills the slot found above and is marked IsLow,
                                // whichever reason was shown. Otherwise nothing changes.
                                photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                        if(dlg.mIsDirty) {
                                            if (selectedId.Type == 0)
                                                finalGalleryFile.m_bSelected = true;
                                            else
                                                finalSNSFile.m_bSelected = true;

                                            selectedId.PageNo = finalPage_no;
                                            selectedId.ImageNo = finalImage_no;
                                            selectedId.IsLow = true;
                                            PhotoImageContents.selectedThumbIds.add(selectedId);
                                            select_Image_status.get(finalPage_no).set(finalImage_no, true);

                                            if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1){
                                                onNext();
                                            }else {
                                                checkAllSelected(data.get(position).headerIndex);
                                                showGridView();
                                                if(!UpDownStatus)
                                                    showSelInfo();
                                            }
                                        }
                                    }
                                });

                                // Checks run in order and the first failure wins: an unsupported
                                // extension (reason "PNG"), a side over 13000 pixels ("HIGH"),
                                // more than 31457280 bytes ("SIZE"), and a side below the slot
                                // minimum ("LOW"). Sizes are compared as stored, without turning
                                // the photo. A 1500 x 3000 photo against a 2000 x 1000 minimum
                                // fails on width. Each break leaves the switch, so the pick waits
                                // for the dialog.
                                if(!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                                        !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                                        !fileExtension.toLowerCase().equals("heif")) {
                                    photoCheckDlg.mSelThumsArray.add(large_url);
                                    photoCheckDlg.mSelReasons.add("PNG");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    break;
                                }
                                else if(photo_width > 13000 || photo_height > 13000){//"High Resolution"
                                    photoCheckDlg.mSelThumsArray.add(large_url);
                                    photoCheckDlg.mSelReasons.add("HIGH");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    break;
                                }
                                else if(image_size > 31457280){//image size > 30M
                                    photoCheckDlg.mSelThumsArray.add(large_url);
                                    photoCheckDlg.mSelReasons.add("SIZE");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    break;
                                }

                                if(photo_width < recommand_width || photo_height < recommand_height){//low resolution
                                    photoCheckDlg.mSelThumsArray.add(large_url);
                                    photoCheckDlg.mSelReasons.add("LOW");
                                    photoCheckDlg.selectOneMode = true;
                                    photoCheckDlg.show();
                                    break;
                                }

                                // Passed every check, so the photo is picked at once with IsLow
                                // false.
                                if(selectedId.Type == 0)
                                    galleryFile.m_bSelected = true;
                                else
                                    SNSFile.m_bSelected = true;

                                selectedId.PageNo = finalPage_no;
                                selectedId.ImageNo = finalImage_no;
                                selectedId.IsLow = false;
                                PhotoImageContents.selectedThumbIds.add(selectedId);
                                select_Image_status.get(finalPage_no).set(finalImage_no, true);

                                if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1){
                                    onNext();
                                }else {
                                    checkAllSelected(data.get(position).headerIndex);
                                    showGridView();
                                    if(!UpDownStatus)
                                        showSelInfo();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);
                    if (mAdapter.getItemViewType(position) == 2) {
                        if (isHeaderClicked)
                            isHeaderClicked = false;
                        else {
                            int pos = mAdapter.getData().get(position).getData();
                            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();

                            GalleryContents.GalleryFile galleryFile = null;
                            if (m_nFromSNS == SNS_PHONE) {
                                galleryFile = GalleryContents.galleryFiles.elementAt(pos);
                                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                                if (selThumb.Type == 0) {
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }
                                }
                            }

                            // ALLOW_EXCEPTION false and RESULT_CODE_FOR_IMAGE_ZOOM tie this launch
                            // to the zoom branch of onActivityResult.
                            Intent intent = new Intent(DiagonalSelectImageActivity.this, ImageZoomViewerActivity.class);
                            intent.putExtra("FromSNS", m_nFromSNS);
                            intent.putExtra("IMG_COUNT", IMG_COUNT);
                            intent.putExtra("ImageList", m_arrFileIndexs);
                            intent.putExtra("SelectStatus", select_Image_status);
                            intent.putExtra("MinWidHet", MinWidHet);
                            intent.putExtra("Sel", pos);
                            intent.putExtra("ALLOW_EXCEPTION", false);
                            startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                        }
                    }
                }
            });
            // A tap on the pinned header at the top sets isHeaderClicked and passes the
            // decoration's viewType argument to clickHeader as the row index.
            OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int position, int viewType) {
                    if (IMG_COUNT != 1) {
                        isHeaderClicked = true;
                        clickHeader(viewType);
                    }
                }

                @Override
                public void onHeaderLongClick(View view, int position, int viewType) {

                }
            };

            // Rows of item type 1 are the ones pinned at the top; the divider is turned off.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(headerClickListener)
                    .create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if(IMG_COUNT > 1)
            showPreviewImage();

        // Added once, because the flag outlives every later showGridView call.
        if(!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean lastItem = !recyclerView.canScrollVertically(1);//1:아래로 스크롤할 수 있는지를 찾음
                // Loads more Instagram photos when the list can no longer scroll down and more
                // than 23 entries are listed. The token is re-read from the "fenralix_photo"
                // preferences first.
                if((m_nFromSNS == SNS_INSTAGRAM) && lastItem && m_arrFileIndexs.size() > 23) {
                    SharedPreferences sharedPreferences = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    m_InstagramSession = sharedPreferences.getString("account_instagram_session","");
                    readMoreInstagramImages(m_arrFileIndexs.size());
                }
            }
        });
        }
    }

    /**
     * Raises the cap to the listed count plus 100, so 96 listed gives 196. It then starts a task
     * only when none is loading, so a scroll during a load changes the cap but starts nothing.
     */
    private void readMoreInstagramImages(int arr_size) {
        limitCnt = arr_size + 100;
        if (!loadingFlag) {
            new InstagramDownloadTask().execute();
        }
    }

    /**
     * Rebuilds data from m_arrFileIndexs for the current source, then refreshes the grid and the
     * bottom panels. Phone files are sorted and grouped under one header per run of equal
     * creation-date strings. SNS files get one flat row each, in list order and without headers,
     * so sortType has no effect on them.
     */
    private void makeImageData(final int sortType) {
        data.clear();

        if (m_nFromSNS == 0) {
            // 0 and 1 compare m_lCreateDate, newest or oldest first. 2 and 3 compare the date
            // strings instead, and the sort dialog only offers 0 and 1.
            if (sortType == 0) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        return GalleryContents.galleryFiles.elementAt(object2).m_lCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(object1).m_lCreateDate);
                    }
                });
            }
            else if(sortType == 1){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        return GalleryContents.galleryFiles.elementAt(object1).m_lCreateDate
                                .compareTo(GalleryContents.galleryFiles.elementAt(object2).m_lCreateDate);
                    }
                });
            }
            else  if(sortType == 2){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        String DateA = GalleryContents.galleryFiles.elementAt(object2).m_strCreateDate;
                        String DateB = GalleryContents.galleryFiles.elementAt(object1).m_strCreateDate;
                        return DateA.compareTo(DateB);
                    }
                });
            }
            else{
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        String DateA = GalleryContents.galleryFiles.elementAt(object1).m_strCreateDate;
                        String DateB = GalleryContents.galleryFiles.elementAt(object2).m_strCreateDate;
                        return DateA.compareTo(DateB);
                    }
                });
            }

            // beforeDate holds the date string of the open header. A new header starts whenever a
            // file's string differs from it, so only consecutive files with equal strings share a
            // header.
            String beforeDate = "-1";
            String dateString = "";
            int beforeYear = 0;
            PinnedHeaderEntity header = null;
            int index = -1;
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                String strDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                if (!beforeDate.equals(strDate)) {
                    // An empty string or "1970.1.1" is labelled as having no shooting date.
                    if (strDate.equals("") || strDate.equals("1970.1.1")) {
                        dateString = "촬영일 없음";
                    } else {
                        // Dates are split on "." first, then on "-". If neither gives three parts,
                        // the year, month and day are read from characters 0 to 3, 5 to 6 and 8 to
                        // 9.
                        String[] temps = strDate.split("\\.");
                        if (temps.length < 3) {
                            temps = strDate.split("-");
                        }

                        int year, month, day;
                        if (temps.length < 3) {
                            year = Integer.valueOf(strDate.substring(0, 4));
                            month = Integer.valueOf(strDate.substring(5, 7));
                            day = Integer.valueOf(strDate.substring(8, 10));
                        } else {
                            year = Integer.valueOf(temps[0]);
                            month = Integer.valueOf(temps[1]);
                            day = Integer.valueOf(temps[2]);
                        }

                        String weekDay = GlobalFunction.DayofDate(year, month, day) + "요일";//"2014.3.15", 화요일
                        // The year is shown only when it differs from the previous dated header's
                        // year, so headers after the first within one year show just month, day
                        // and weekday.
                        if (beforeYear == year)
                            dateString = String.format("%d월 %d일 %s", month, day, weekDay);
                        else
                            dateString = String.format("%d년 %d월 %d일 %s", year, month, day, weekDay);
                        beforeYear = year;
                    }

                    // Today and yesterday replace the formatted label, after beforeYear has
                    // already been updated from that date.
                    if (strDate.equals(GlobalFunction.getTodayStr()))
                        dateString = "오늘";
                    else if (strDate.equals(GlobalFunction.getYesterdayStr()))
                        dateString = "어제";

                    // A header's all-selected state is worked out when the next header opens, once
                    // its dataList is complete. The final header is checked after the loop.
                    if (index != -1)
                        checkAllSelected(index);

                    // A new header's all-selected state is only known once its rows are added,
                    // which is why the previous header is checked just above.
                    header = new PinnedHeaderEntity(0, 1, dateString);
                    data.add(header);
                    index = data.size() - 1;
                    beforeDate = strDate;
                }
                // Each photo row stores its file index, its header's label and the header's
                // position. The file's m_nGridPosition records the row so the strip's close button
                // can find the header later.
                data.add(new PinnedHeaderEntity(m_arrFileIndexs.get(i), 2, dateString, index));
                GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size()-1;
                if (dateString != null) {
                    // The header collects its photo rows' positions. clickHeader relies on these
                    // rows following the header directly.
                    header.dataList.add(data.size() - 1);
                }
            }
            if (index != -1)
                checkAllSelected(index);
        } else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                data.add(new PinnedHeaderEntity(m_arrFileIndexs.get(i), 2, ""));
            }
        }

        showGridView();
        // Shows the bottom panel UpDownStatus selects. With one slot, neither panel nor the toggle
        // button is shown.
        if(UpDownStatus) {
            layoutPreview.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
            btnUpDownPreview.setVisibility(View.VISIBLE);
        }
        else{
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
            btnUpDownPreview.setVisibility(View.VISIBLE);
            showSelInfo();
        }
        if(IMG_COUNT == 1){
            layoutPreview.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            btnUpDownPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the folder panel: row 0 lists every gallery file, and each further row lists one
     * gallery folder. Tapping a row or its cover lists that folder in the grid. While building,
     * one row is clicked programmatically so the grid reloads.
     */
    private void GalleryList() {
        layoutList.removeAllViews();
        int dirCnt = GalleryContents.galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < dirCnt + 1; i++) {
            View view = inflater.inflate(R.layout.selgallery_item, null);
            int nDirId;
            if (i == 0) {
                nDirId = -1;
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");
                // The all-photos cover is the first folder's main thumbnail. Any exception while
                // loading a cover is swallowed, leaving that cover blank, and out-of-memory errors
                // are only logged.
                if (GalleryContents.galleryDirs.size() > 0) {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId);
                        String imagePath = "file://" + galleryFile.m_strFullPath;
                        imageLoader.displayImage(imagePath, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId = dir.m_nId;
                ((TextView) view.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView) view.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt + "장");
                try {
                    GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId);
                    String imagePath = "file://" + galleryFile.m_strFullPath;
                    imageLoader.displayImage(imagePath, (ImageView) view.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // The tag carries the folder id, -1 for all photos. Both click handlers read it back.
            view.setTag(nDirId);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer)v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // An id that matches no folder ends the handler before the listing changes.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if (m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else
                        txtDetailTitle.setText("모든 사진");
                    // The listing holds gallery indexes in gallery order, and makeImageData then
                    // sorts them with the current sort type.
                    m_arrFileIndexs.clear();
                    int nCnt = GalleryContents.galleryFiles.size();
                    for (int j = 0; j < nCnt; j++) {
                        GalleryContents.GalleryFile f = GalleryContents.galleryFiles.elementAt(j);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(j);
                        } else if (f.m_nDirId == m_nSelectedDirId) {
                            m_arrFileIndexs.add(j);
                        }
                    }
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            view.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            // The cover image carries the same tag and runs the same steps as the row itself.
            view.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer)v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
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
                    else
                        txtDetailTitle.setText("모든 사진");
                    m_arrFileIndexs.clear();
                    int nCnt = GalleryContents.galleryFiles.size();
                    for (int j = 0; j < nCnt; j++) {
                        GalleryContents.GalleryFile f = GalleryContents.galleryFiles.elementAt(j);
                        if (m_nSelectedDirId < 0) {
                            m_arrFileIndexs.add(j);
                        } else if (f.m_nDirId == m_nSelectedDirId) {
                            m_arrFileIndexs.add(j);
                        }
                    }
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });
            // On the first call, or while all photos is selected, row 0 is clicked and isFirst is
            // cleared. Otherwise a row is clicked only when its id equals m_nSelectedDirId, which
            // reloads that folder.
            if ((isFirst == false && m_nSelectedDirId >= 0) || i != 0) {
                if (nDirId == m_nSelectedDirId) {
                    view.callOnClick();
                }
            }
            else {
                view.callOnClick();
                isFirst = false;
            }
            // The last row gets no splitter below it.
            if (i == dirCnt)
                view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            layoutList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Composes the frame with the current picks and shows it in imgView. Slot i takes the first
     * picked thumb whose ImageNo is i, without checking PageNo, and an empty slot passes null.
     * Phone photos are read from their gallery path, SNS photos from the copy saved in the SNS
     * folder.
     */
    private void showPreviewImage(){
        ArrayList<ImageFile> selFile = new ArrayList<>();
        selFile.clear();
        ArrayList<PhotoImageContents.SelThumb> sel = new ArrayList<>();
        sel.clear();
        for(int i=0; i<IMG_COUNT; i++)
        {
            boolean flag = false;
            for(int j=0; j<PhotoImageContents.selectedThumbIds.size(); j++)
            {
                PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(j);
                if(selThumb.ImageNo == i){
                    sel.add(selThumb);
                    flag = true;
                    break;
                }
            }
            if(!flag)
                sel.add(null);
        }

        for(int i=0; i<sel.size(); i++){
            if(sel.get(i) == null){
                selFile.add(null);
            }
            else{
				PhotoImageContents.SelThumb selThumb = sel.get(i);
				ImageFile photoFile = new ImageFile();
				photoFile.mIsLow = selThumb.IsLow;
				if (selThumb.Type == 0) {
					GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
					photoFile.setLocalPath(galleryFile.m_strFullPath);
                    photoFile.m_nThumbId = galleryFile.m_lThumbnailId;
					photoFile.m_bSNS = false;
					photoFile.setInitRotationAndImageSize();
				}
				else {
				    // An SNS thumb whose index is past the end of its source's list adds nothing
				    // to the files passed on.
				    if(PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.size() <= selThumb.ThumbIds.intValue())
				        continue;

					SNSContents.SNSImageFile SNSImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
					photoFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + SNSImageFile.m_strName);
                    photoFile.m_nThumbId = SNSImageFile.m_lThumbnailId;
					photoFile.m_bSNS = true;
				}

                selFile.add(photoFile);
            }
        }

        // The frame artwork is chosen by size, type, direction and option. A null or recycled
        // bitmap leaves the previous image in place.
        String filePath = DiagonalFrameServerXML.getFile(currentFrame.size, currentFrame.type, currentFrame.direction, currentFrame.option, DiagonalSelectImageActivity.this);
        Bitmap diagonalBitmap = GlobalFunction.getDiagonalBitmap(0, DiagonalSelectImageActivity.this, mPageTemplate, selFile, filePath, currentFrame.size, currentFrame.direction);
        if (diagonalBitmap != null && !diagonalBitmap.isRecycled()) {
            imgView.setImageBitmap(diagonalBitmap);
        }
        imgView.setAdjustViewBounds(true);
        // 35 dp of padding on both sides of the preview.
        int pad = Utils.convertDipToPixels(this, 35);
        imgView.setPadding(pad,0,pad,0);
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        switch (nId) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Next needs every slot filled. Any other count shows a message and stays on this
                // screen.
                if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
                    ConfirmDlg dlg = new ConfirmDlg(DiagonalSelectImageActivity.this, IMG_COUNT + "장을 선택해 주십시오.");
                    dlg.show();
                    break;
                }
                onNext();
                break;
            case R.id.btnAllRemoveSelected:
                // Resets all shared selection state together: each picked file's flag, every
                // page-0 slot, every header's check state, the batch flags, and finally the list
                // itself.
                for (PhotoImageContents.SelThumb selThumb : PhotoImageContents.selectedThumbIds) {
                    if (selThumb.Type == 0) {

                        GalleryContents.GalleryFile f = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        f.m_bSelected = false;
                    }
                    else {
                        SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
                        f.m_bSelected = false;
                    }
                }

                for(int i=0; i<IMG_COUNT; i++){
                    select_Image_status.get(0).set(i, false);
                }

                for(int i=0; i<data.size(); i++){
                    if(data.get(i).isAllSelect())
                        data.get(i).setAllSelect(false);
                }

                ALL_SKIP = false;
                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
                break;
            case R.id.btnAllSelect:
                // This button is hidden in onCreate. If it is used, it sets the walk length for
                // the current source and starts the onSelect walk at index 0 with ALL_SKIP off.
                if (m_nFromSNS != 0)
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                else {
                    if (m_nSelectedDirId < 0)
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    else
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                }
                ALL_SKIP = false;
                onSelect(0);
                break;
            case R.id.txtDetailTitle:
            case R.id.btnSNSPhone:
                // The title and the phone button toggle the folder panel. Closing it reloads the
                // current source: for the phone, GalleryList re-clicks the current folder, and an
                // SNS source reruns its own button case.
                if (isFolder == true) {
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE) {
                        GalleryList();
                        break;
                    } else if (m_nFromSNS == SNS_KAKAO)
                        onClick(findViewById(R.id.btnSNSKakao));
                    else if(m_nFromSNS == SNS_GOOGLE)
                        onClick(findViewById(R.id.btnSNSGoogle));
                    else if(m_nFromSNS == SNS_FACEBOOK)
                        onClick(findViewById(R.id.btnSNSFacebook));
                    else if(m_nFromSNS == SNS_INSTAGRAM)
                        onClick(findViewById(R.id.btnSNSInstagram));
                }
                else {
                    // Opening the panel hides the grid, the preview and its toggle, and shows the
                    // source buttons.
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    txtDetailTitle.setText("모든 사진");
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);

                    btnUpDownPreview.setVisibility(View.GONE);
                    layoutPreview.setVisibility(View.GONE);

                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }
                break;
            case R.id.txtSortType:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,  AlertDialog.THEME_HOLO_LIGHT);

                //   Setting Dialog Title
                alertDialog.setTitle("정렬방식선택");
                // which is the tapped label's index, 0 or 1, used directly as the sort type.
                alertDialog.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);

                    }
                });
                alertDialog.create().show();
                break;
            case R.id.btnSNSKakao:
                isFolder = false;
                // An Image_count of 0 means nothing is loaded for this source, so its login screen
                // opens and onActivityResult lists the files after RESULT_OK. Otherwise the loaded
                // files are listed in stored order, with sorting hidden.
                if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    Intent intent = new Intent(DiagonalSelectImageActivity.this, KakaoLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0,0);
                }
                else {

                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");

                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSGoogle:
                isFolder = false;
                // Same flow as the first SNS button, for SNS_GOOGLE.
                if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    Intent intent = new Intent(DiagonalSelectImageActivity.this, GoogleSignInActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0,0);
                }
                else {

                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");

                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSFacebook:
                isFolder = false;
                // Same flow as the first SNS button, for SNS_FACEBOOK.
                if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    Intent intent = new Intent(DiagonalSelectImageActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0,0);
                }
                else {

                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");

                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnSNSInstagram:
                isFolder = false;
                // Same flow for SNS_INSTAGRAM. Only this source later pages in more files through
                // the scroll listener.
                if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    Intent intent = new Intent(DiagonalSelectImageActivity.this, InstagramLoginActivity.class);
                    startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0,0);
                }
                else {
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");

                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;
            case R.id.btnUpDownPreview:
                // Swaps the two bottom panels and redraws whichever one becomes visible.
                if(UpDownStatus){
                    layoutPreview.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
                    UpDownStatus = false;
                    showSelInfo();
                }
                else{
                    layoutPreview.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.GONE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
                    UpDownStatus = true;
                    showPreviewImage();
                }
                break;
        }
    }

    /**
     * Updates the picked-count label and the horizontal strip of picked thumbnails, then scrolls
     * the strip after 300 ms. It returns early when the label view or the selection list is
     * missing.
     */
    private void showSelInfo() {

        final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);

        if(findViewById(R.id.txtSelInfo) == null || PhotoImageContents.selectedThumbIds == null)
            return;
        ((TextView) findViewById(R.id.txtSelInfo)).setText(
                Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() +
                        "</font>장 / " + "<font color='#ffffff'>" + IMG_COUNT +
                        "</font>장"));

        // The adapter is created once. Each strip item's close button carries its SelThumb as the
        // view tag.
        if (mSelectedPhotoAdapter == null) {
            View.OnClickListener imgCloseClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing a photo from the strip frees its slot and clears the file's flag,
                    // the same as tapping it in the grid.
                    PhotoImageContents.SelThumb selThumb = (PhotoImageContents.SelThumb) v.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
                    select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);
                    if (selThumb.Type == 0) {
                        GalleryContents.GalleryFile f = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
                        f.m_bSelected = false;
                        // m_nGridPosition is set only while phone rows are built, so the header is
                        // refreshed only while data still shows that photo there.
                        if (m_nFromSNS == SNS_PHONE && f.m_nGridPosition >= 0 && f.m_nGridPosition < data.size()
                                && data.get(f.m_nGridPosition).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(data.get(f.m_nGridPosition).getData()) == f)
                            checkAllSelected(data.get(f.m_nGridPosition).headerIndex);
                    } else {
                        // SNS rows have no header state to update, so only the flag is cleared.
                        SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());
                        f.m_bSelected = false;
                    }
                    showGridView();
                    showSelInfo();
                }
            };

            mSelectedPhotoAdapter = new SelectedPhotoAdapter(DiagonalSelectImageActivity.this, imgCloseClickListener, options, imageLoader);
            listview.setAdapter(mSelectedPhotoAdapter);
        }
        mSelectedPhotoAdapter.notifyDataSetChanged();

        Handler handler  = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Scrolls by 80 dp times the pick count; with three picks that is 240 dp,
                // converted to pixels.
                int thumbWidth = 80;
                int nWidth = Utils.convertDipToPixels(DiagonalSelectImageActivity.this, thumbWidth);
                listview.scrollTo(nWidth * PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });

        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Picks files in listing order, without dialogs, until every slot is full or the files run
     * out, accepting only photos that pass every check and leaving the rest out. Phone position i
     * is read through m_arrFileIndexs, while for SNS files i is used directly as the list index.
     */
    private void selAllFiles() {
        if(m_nFromSNS != 0)
            nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        else {
            if (m_nSelectedDirId < 0)
                nFileCntInDir = GalleryContents.galleryFiles.size();
            else
                nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
        }

        for (int i = 0; i < nFileCntInDir; i++) {
            // Stops once every slot is filled.
            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                break;
            GalleryContents.GalleryFile f = null;
            SNSContents.SNSImageFile SNSFile = null;
            PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
            int image_width, image_height;
            String fileExtension; //A jpeg, an png, a gif or a bmp image
            long image_size; //during 30M

            if (m_nFromSNS == 0){
                f = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (f.m_nWidth == 0 || f.m_nHeight == 0) {
                    f.setImageSizeFromFile();
                    f.m_strPhotoDate = GlobalFunction.getPhotoDate(f.m_strFullPath);
                }
                image_width = f.m_nWidth;
                image_height = f.m_nHeight;
                selectedId.Type = 0;
                selectedId.ThumbIds = f.m_lThumbnailId;
                fileExtension = f.m_strFileExtension;
                image_size = f.m_lSize;
            }
            else{
                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                image_width = SNSFile.m_nWidth;
                image_height = SNSFile.m_nHeight;
                selectedId.Type = m_nFromSNS;
                selectedId.ThumbIds = SNSFile.m_lThumbnailId;
                fileExtension = SNSFile.m_strFileExtension;
                image_size = 30 * 1048576;
            }

            // first free slot, or slot 0 when every slot is taken
            int Image_no = 0;
            for(int j=0; j<IMG_COUNT; j++)
            {
                if(select_Image_status.get(0).get(j) == false){
                    Image_no = j;
                    break;
                }
            }

            int recommand_width = MinWidHet.get(0).get(Image_no).MinWidth;
            int recommand_height = MinWidHet.get(0).get(Image_no).MinHeight;

            // Files already picked are passed over, but still reach the header check below.
            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId))
            {
                // Turns the photo to match the slot's orientation before comparing. A 4000 x 3000
                // photo against a 1200 x 1800 minimum is compared as 3000 x 4000 and passes.
                if( (image_width > image_height) && (recommand_width < recommand_height) ||
                        (image_width < image_height) && (recommand_width > recommand_height) ){
                    int tempDate = image_width;
                    image_width = image_height;
                    image_height = tempDate;
                }

                // Besides meeting the minimum, the photo needs a supported extension, no side over
                // 13000 pixels, and at most 31457280 bytes.
                if((image_width >= recommand_width && image_height >= recommand_height) &&
                        (fileExtension.toLowerCase().equals("jpg") || fileExtension.toLowerCase().equals("jpeg") ||
                                fileExtension.toLowerCase().equals("png") || fileExtension.toLowerCase().equals("heic") ||
                                fileExtension.toLowerCase().equals("heif")) && image_width <= 13000 && image_height <= 13000 &&
                        image_size <= 31457280) {
                    selectedId.PageNo = 0;
                    selectedId.ImageNo = Image_no;
                    PhotoImageContents.selectedThumbIds.add(selectedId);
                    select_Image_status.get(0).set(Image_no, true);
                    if (m_nFromSNS == 0) {
                        f.m_bSelected = true;
                    } else {
                        SNSFile.m_bSelected = true;
                    }
                }
            }
            // Refreshes the header of the row that shows listing entry i.
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
        }
        showGridView();
        showSelInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
            if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1){
                onNext();
            }else{
                // The zoom viewer may change slot occupancy, so its "SelectStatus" extra replaces
                // the local copy.
                select_Image_status = (ArrayList) result.getSerializableExtra("SelectStatus");
                showGridView();
                if(!UpDownStatus)
                    showSelInfo();
            }
        }
        else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
            // After a successful login the source's files are listed in stored order, with sorting
            // hidden.
            m_nFromSNS = SNS_KAKAO;
            txtDetailTitle.setText("카카오스토리");
            layoutImage.setVisibility(View.VISIBLE);
            findViewById(R.id.txtSortType).setVisibility(View.GONE);

            ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
            layoutSubPhone.setVisibility(View.GONE);
            layoutSNSBottom.setVisibility(View.GONE);
            m_arrFileIndexs.clear();
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++) {
                m_arrFileIndexs.add(i);
            }
            makeImageData(0);
        }
        else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
            m_nFromSNS = SNS_GOOGLE;
            txtDetailTitle.setText("구글드라이브");
            layoutImage.setVisibility(View.VISIBLE);
            findViewById(R.id.txtSortType).setVisibility(View.GONE);

            ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
            layoutSubPhone.setVisibility(View.GONE);
            layoutSNSBottom.setVisibility(View.GONE);
            m_arrFileIndexs.clear();
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++) {
                m_arrFileIndexs.add(i);
            }
            makeImageData(0);
        }
        else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
            m_nFromSNS = SNS_FACEBOOK;
            txtDetailTitle.setText("페이스북");
            layoutImage.setVisibility(View.VISIBLE);
            findViewById(R.id.txtSortType).setVisibility(View.GONE);

            ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
            layoutSubPhone.setVisibility(View.GONE);
            layoutSNSBottom.setVisibility(View.GONE);
            m_arrFileIndexs.clear();
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++) {
                m_arrFileIndexs.add(i);
            }
            makeImageData(0);
        }
        else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM){
            m_nFromSNS = SNS_INSTAGRAM;
            txtDetailTitle.setText("인스타그램");
            layoutImage.setVisibility(View.VISIBLE);
            findViewById(R.id.txtSortType).setVisibility(View.GONE);

            ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
            layoutSubPhone.setVisibility(View.GONE);
            layoutSNSBottom.setVisibility(View.GONE);
            m_arrFileIndexs.clear();
            int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
            for (int i = 0; i < nCnt; i++) {
                m_arrFileIndexs.add(i);
            }
            makeImageData(0);
        }
    }

    /**
     * Turns the picks into the frame's photo files in slot order and opens the editor. SNS
     * originals not yet saved are downloaded first by DownloadImage, which opens the editor itself
     * only when every download succeeds.
     */
    void onNext() {

        ArrayList<String> url_List = new ArrayList<>(); //SNS file url
        ArrayList<String> filePath = new ArrayList<>(); //SNS file save position

        // Collects each SNS pick whose full image is not yet in its SNS folder. url_List and
        // filePath stay index-aligned.
        for(int i = 0; i <  PhotoImageContents.selectedThumbIds.size(); i++)
        {
            PhotoImageContents.SelThumb temp = PhotoImageContents.selectedThumbIds.get(i);
            if (temp.Type != 0) {
                SNSContents.SNSImageFile SNSFile = PhotoImageContents.SNS.elementAt(temp.Type).SNSFiles.elementAt(temp.ThumbIds.intValue());

                File file = new File(GlobalConst.PHOTO_FROM_SNS_DIR[temp.Type] + SNSFile.m_strName);
                if (!FileManager.isFileExist(file)) {
                    url_List.add(SNSFile.m_strOriginalUrl);
                    filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[temp.Type] + SNSFile.m_strName);
                }
            }
        }

        ArrayList<PhotoImageContents.SelThumb> sel = new ArrayList<>();
        sel.clear();
        // Orders picks by ImageNo: entry i is the pick in slot i, or null. Picks made for slots 1
        // then 0 come out as the slot-0 pick and then the slot-1 pick.
        for(int i=0; i<PhotoImageContents.selectedThumbIds.size(); i++){
            boolean flag = false;
            for (int j=0; j<PhotoImageContents.selectedThumbIds.size(); j++){
                PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(j);
                if(selThumb.ImageNo == i){
                    sel.add(selThumb);
                    flag = true;
                    break;
                }
            }
            if(!flag)
                sel.add(null);
        }

        // Appends to currentFrame.m_vtPhotoFiles, with null for an empty slot.
        for(int i=0; i<sel.size(); i++) {
            if(sel.get(i) == null){
                currentFrame.m_vtPhotoFiles.add(null);
            }
            else{
                ImageFile frameFile = new ImageFile();
                PhotoImageContents.SelThumb temp = sel.get(i);
                if (temp.Type == 0) {
                    GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(temp.ThumbIds);
                    frameFile.m_nThumbId = galleryFile.m_lThumbnailId;
                    frameFile.m_strFilePath = galleryFile.m_strFullPath;
                    // Rotation comes from the file's EXIF orientation. For an SNS file not yet
                    // downloaded this is read before the file exists, and DownloadImage reads it
                    // again once the file is saved.
                    frameFile.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);
                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }
                    frameFile.mWidth = galleryFile.m_nWidth;
                    frameFile.mHeight = galleryFile.m_nHeight;
                } else {
                    SNSContents.SNSImageFile SNSFile = PhotoImageContents.SNS.elementAt(temp.Type).SNSFiles.get(temp.ThumbIds.intValue());
                    frameFile.m_nThumbId = SNSFile.m_lThumbnailId;
                    frameFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[temp.Type] + SNSFile.m_strName;
                    frameFile.m_nRotation = Utils.GetExifOrientation(frameFile.m_strFilePath);
                    frameFile.mWidth = SNSFile.m_nWidth;
                    frameFile.mHeight = SNSFile.m_nHeight;
                }

                currentFrame.m_vtPhotoFiles.add(frameFile);
            }
        }

        if(url_List.size() > 0){
            DownloadImage downloadImage = new DownloadImage();
            downloadImage.url_List = url_List;
            downloadImage.filePath = filePath;
            downloadImage.execute();
        }
        else{
            // No downloads are needed, so the editor's template is built from the frame, the
            // editor starts, and this activity finishes.
            DiagonalEditActivity.mPageTemplate = currentFrame.initFrame(DiagonalSelectImageActivity.this);
            Intent intent = new Intent(DiagonalSelectImageActivity.this, DiagonalEditActivity.class);
            intent.putExtra("DiagonalFrame", currentFrame);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Asks before leaving. Declining keeps the screen as it is.
     */
    @Override
    public void onBackPressed(){
        Confirm2Dlg confirmDlg = new Confirm2Dlg(DiagonalSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        confirmDlg.show();
        confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg)dialog;
                // With mIsDirty set, this returns to design selection for the same size.
                if(dlg.mIsDirty) {
                    isLoading = false;
                    Intent intent = new Intent(DiagonalSelectImageActivity.this, DiagonalFrameDesignSelectActivity.class);
                    intent.putExtra("size", currentFrame.size);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    // The shared selection list outlives this activity, so it is emptied and the
                    // next screen starts with no picks.
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Second step of the startup chain. It retries every 50 ms until layoutImage has a width, then
     * reloads the gallery, builds the folder list (which opens a folder and fills the grid), stops
     * the loading animation, and opens help.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (layoutImage.getWidth() <= 0)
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

    // waits until the gallery photos are loaded, then waits for the layout width
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Loading is complete when the base class's mLoadCount equals count; until then it
            // retries every 50 ms.
            if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count)
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            else
                mGetWidHandler.sendEmptyMessage(0);
            return true;
        }
    });

    // cycles the "applying" animation frames while a thumbnail downloads
    private Handler mApplyingImageHandler = new Handler() {
        // The frame index is advanced before drawing, so the first message shows the second frame.
        // It wraps from 12 back to 0.
        int imageIdx = 0;
        final int[] frames = {
                R.drawable.copying_01, R.drawable.copying_02, R.drawable.copying_03, R.drawable.copying_04,
                R.drawable.copying_05, R.drawable.copying_06, R.drawable.copying_07, R.drawable.copying_08,
                R.drawable.copying_09, R.drawable.copying_10, R.drawable.copying_11, R.drawable.copying_12
        };

        @Override
        public void handleMessage(Message msg) {
            // The loop ends once the view is gone. Otherwise each frame schedules the next after
            // 100 ms, until removeMessages stops it.
            ImageView imgApplying = (ImageView) findViewById(R.id.imgApplying);
            if (imgApplying == null)
                return;
            imageIdx++;
            if (imageIdx == 12)
                imageIdx = 0;
            imgApplying.setImageResource(frames[imageIdx]);
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // Later resumes rebuild the folder list only when reLoadGallery returns true. GalleryList
        // then re-clicks the current folder, so the grid picks up the change.
        if (!mFirstLoad) {
            if (reLoadGallery()) {
                GalleryList();
            }
        } else {
            mFirstLoad = false;
        }
    }

    /**
     * Picks the photos of mSelectedHeaderEntity one by one until the group is done, the slots are
     * full, or a low-resolution photo needs the user. The group is read through m_nDayPhotoCount:
     * with 5 photos, a count of 5 reads dataList entry 0 and a count of 4 reads entry 1. Photos
     * already picked, and files failing format or size, are counted off without being picked.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg p) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
            return;
        while (m_nDayPhotoCount > 0) {
            int entityIndex = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            int nPosInGrid = entityIndex;
            int pos = mAdapter.getData().get(nPosInGrid).getData();
            GalleryContents.GalleryFile galleryFile = null;
            SNSContents.SNSImageFile SNSFile = null;
            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            selThumb.Type = m_nFromSNS;
            if (m_nFromSNS == 0){
                galleryFile = GalleryContents.galleryFiles.elementAt(pos);
                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
            }
            else{
                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(pos);
                selThumb.ThumbIds = SNSFile.m_lThumbnailId;
            }

            int selIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
            if (selIndex < 0) {
                int photo_width,photo_height;
                String fileExtension; //A jpeg, an png, a gif or a bmp image
                long image_size; //during 30M
                String image_preview = "";
                if(selThumb.Type == 0){
                    if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }

                    photo_width = galleryFile.m_nWidth;
                    photo_height = galleryFile.m_nHeight;
                    fileExtension = galleryFile.m_strFileExtension;
                    image_preview = galleryFile.m_strFullPath;
                    image_size = galleryFile.m_lSize;
                }
                else{
                    photo_width = SNSFile.m_nWidth;
                    photo_height = SNSFile.m_nHeight;
                    fileExtension = SNSFile.m_strFileExtension;
                    image_preview = SNSFile.m_strOriginalUrl;
					// An SNS photo starts a thumbnail download as it is examined.
					String thumbPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + SNSFile.m_strName + "_.jpg";
					DownloadThumbnail downloadLargeFiles = new DownloadThumbnail(SNSFile.m_strSmallUrl, thumbPath);
					downloadLargeFiles.execute();
                    image_size = 30 * 1048576;
                }

                ///////////////////
                if(photo_width < 0 || photo_height < 0){
                    fileExtension = "UNKNOWN";
                }
                ///////////////////

                int Page_no = 0;
                int Image_no = 0;
                boolean flag = false;
                for(int i=0; i<select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        if (select_Image_status.get(i).get(j) == false) {
                            Page_no = i;
                            Image_no = j;
                            flag = true;
                            break;
                        }
                    }
                    if(flag == true)
                        break;
                }

                final int recommand_width = MinWidHet.get(Page_no).get(Image_no).MinWidth;
                final int recommand_height = MinWidHet.get(Page_no).get(Image_no).MinHeight;

                // With ALL_SKIP on, a photo passing format and size is taken even below the
                // minimum, flagged IsLow.
                if (ALL_SKIP) {
                    if ((fileExtension.toLowerCase().equals("jpg") || fileExtension.toLowerCase().equals("jpeg") ||
                            fileExtension.toLowerCase().equals("png") || fileExtension.toLowerCase().equals("heic") ||
                            fileExtension.toLowerCase().equals("heif")) && photo_width <= 13000 && photo_height <= 13000 &&
                            image_size <= 31457280) {
                        if (selThumb.Type == 0)
                            galleryFile.m_bSelected = true;
                        else
                            SNSFile.m_bSelected = true;

                        if (photo_width < recommand_width || photo_height < recommand_height)
                            selThumb.IsLow = true;

                        selThumb.PageNo = Page_no;
                        selThumb.ImageNo = Image_no;
                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(Page_no).set(Image_no, true);
                        m_nDayPhotoCount--;
                        if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            break;
                        continue;
                    }
                }

                // Without ALL_SKIP, only photos that meet the minimum are taken here.
                if ((fileExtension.toLowerCase().equals("jpg") || fileExtension.toLowerCase().equals("jpeg") ||
                        fileExtension.toLowerCase().equals("png") || fileExtension.toLowerCase().equals("heic") ||
                        fileExtension.toLowerCase().equals("heif")) && photo_width <= 13000 && photo_height <= 13000 &&
                        image_size <= 31457280) {
                    if (photo_width >= recommand_width && photo_height >= recommand_height) {
                        if (selThumb.Type == 0)
                            galleryFile.m_bSelected = true;
                        else
                            SNSFile.m_bSelected = true;

                        if (photo_width < recommand_width || photo_height < recommand_height)
                            selThumb.IsLow = true;

                        selThumb.PageNo = Page_no;
                        selThumb.ImageNo = Image_no;
                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(Page_no).set(Image_no, true);
                        m_nDayPhotoCount--;
                        if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            break;
                        continue;
                    }
                    else{
                        // A low photo stops the loop with the count unchanged. The dialog receives
                        // the file and both sizes, and its dismiss listener decides and counts the
                        // photo off.
                        p.galleryFile = galleryFile;
                        p.recommand_width = recommand_width;
                        p.recommand_height = recommand_height;
                        p.photo_width = photo_width;
                        p.photo_height = photo_height;
                        p.mSelThumsArray.add(image_preview);
                        p.mSelReasons.add("LOW");
                        break;
                    }
                }
                else{
                    // Unsupported format, a side over 13000 pixels, or too many bytes: counted off
                    // without a dialog.
                    m_nDayPhotoCount--;
                }
            } else
                m_nDayPhotoCount--;
        }
    }

    /**
     * Marks the header at index as all-selected exactly when every photo row in its dataList is in
     * selectedThumbIds. A header with no photo rows counts as all-selected, because the loop ends
     * at once with i equal to 0. The index must be a header row.
     */
    private void checkAllSelected(int index) {
        PinnedHeaderEntity entity = data.get(index);
        int i;
        for (i = 0; i < entity.dataList.size(); i++) {
            int pos = (int) entity.dataList.get(i);
            int id = data.get(pos).getData();
            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            selThumb.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                GalleryContents.GalleryFile f = GalleryContents.galleryFiles.elementAt(id);
                selThumb.ThumbIds = f.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(id);
                selThumb.ThumbIds = f.m_lThumbnailId;
            }

            int selIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
            if (selIndex < 0)
                break;
        }
        if (i == entity.dataList.size())
            entity.setAllSelect(true);
        else
            entity.setAllSelect(false);
    }

    /**
     * Toggles a date group. An all-selected group has each of its picks removed and its slots
     * freed. Otherwise, while slots remain, SelectAllPhotoOfDayTask works through the group. A
     * group with no photos does nothing.
     */
    private void clickHeader(final int idx) {
        PinnedHeaderEntity entity = mAdapter.getData().get(idx);
        if (entity.dataList.size() == 0)
            return;
        if (entity.isAllSelect() == true) {
            entity.setAllSelect(false);
            // The group's photo rows follow its header directly, so rows idx+1 to idx+n are its
            // photos.
            for (int j = 1; j <= entity.dataList.size(); j++) {
                int pos = mAdapter.getData().get(idx + j).getData();
                GalleryContents.GalleryFile galleryFile = null;
                SNSContents.SNSImageFile SNSFile = null;
                PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                selThumb.Type = m_nFromSNS;
                if (m_nFromSNS == 0) {
                    galleryFile = GalleryContents.galleryFiles.elementAt(pos);
                    selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                } else {
                    SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(pos);
                    selThumb.ThumbIds = SNSFile.m_lThumbnailId;
                }

                int ret = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
                if (ret >= 0) {
                    PhotoImageContents.SelThumb selectedThumb = PhotoImageContents.selectedThumbIds.get(ret);
                    if (selectedThumb.Type == 0) {
                        galleryFile.m_bSelected = false;
                    } else{
                        SNSFile.m_bSelected = false;
                    }
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedThumb);

                    select_Image_status.get(selectedThumb.PageNo).set(selectedThumb.ImageNo, false);
                    // The grid and the visible panel are refreshed after each removal, and the
                    // grid again after the loop.
                    showGridView();
                    if(UpDownStatus)
                        showPreviewImage();
                    else
                        showSelInfo();
                }
            }
            showGridView();
        } else {
                // Every slot is already filled, so picking a group is refused with a message.
                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                    return;
                }

                if((PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) && (entity.dataList.size() != 0)){
                    mSelectedHeaderEntity = entity;
                    m_nDayPhotoCount = entity.dataList.size();
                    ALL_SKIP = false;
                    new SelectAllPhotoOfDayTask().execute();
                }
        }
    }

    /**
     * Linear search for the first photo row whose file index equals listing entry idx. Returns 0
     * when none matches.
     */
    private int getPositionOfEntity(int idx) {
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2 && m_arrFileIndexs.get(idx).equals(data.get(i).getData())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Walks the listing from index no, picking each file that passes every check and recursing for
     * the next one. It stops at the end of the files, when every slot is filled, or when a file
     * needs PhotoLowDimensionDlg. Each accepted file adds one level of recursion.
     */
    private void onSelect(int no) {
        this.no = no;
        if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
            // Once the user has chosen to skip all, selAllFiles finishes the walk without dialogs.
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
            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            SNSContents.SNSImageFile SNSFile = null;
            GalleryContents.GalleryFile galleryFile;
            int photo_width, photo_height;
            String fileExtension;
            String image_path;
            long image_size;
            if (m_nFromSNS == 0) {
                // Phone files are taken in listing order, while SNS files use no directly as the
                // list index.
                galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
                selThumb.ThumbIds = galleryFile.m_lThumbnailId;
                selThumb.Type = 0;
                if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                    galleryFile.setImageSizeFromFile();
                    galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                }
                photo_width = galleryFile.m_nWidth;
                photo_height = galleryFile.m_nHeight;
                fileExtension = galleryFile.m_strFileExtension;
                image_path = galleryFile.m_strFullPath;
                image_size = galleryFile.m_lSize;
            } else {
                SNSFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
                selThumb.ThumbIds = SNSFile.m_lThumbnailId;
                selThumb.Type = m_nFromSNS;
                photo_width = SNSFile.m_nWidth;
                photo_height = SNSFile.m_nHeight;
                fileExtension = SNSFile.m_strFileExtension;
                image_path = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + SNSFile.m_strName;
                image_size = 30 * 1048576;
                galleryFile = null;
            }

            int Page_no = 0;
            int Image_no = 0;
            boolean flag = false;
            for (int i = 0; i < select_Image_status.size(); i++) {
                for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                    if (select_Image_status.get(i).get(j) == false) {
                        Image_no = j;
                        Page_no = i;
                        flag = true;
                        break;
                    }
                }
                if (flag == true)
                    break;
            }
            int recommand_width = MinWidHet.get(Page_no).get(Image_no).MinWidth;
            int recommand_height = MinWidHet.get(Page_no).get(Image_no).MinHeight;
            PhotoLowDimensionDlg lowDlg = new PhotoLowDimensionDlg(this);
            if (selThumb.Type == 0)
                lowDlg.mFromSNS = false;
            else
                lowDlg.mFromSNS = true;

            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
                // A landscape photo is turned so width is the shorter side, whatever the slot's
                // orientation; 4000 x 3000 is checked as 3000 x 4000.
                if (photo_width > photo_height) {
                    int swap = photo_height;
                    photo_height = photo_width;
                    photo_width = swap;
                }
                // Checks in order: an unsupported extension ("PNG"), then the minimum size, then
                // the 13000-pixel limit ("HIGH"), then the byte size ("SIZE"). A photo below the
                // minimum gets "LOW". Passing every check picks the file.
                if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg") &&
                        !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic") &&
                        !fileExtension.toLowerCase().equals("heif")) {
                    lowDlg.mSelThumsArray.add(image_path);
                    lowDlg.mSelReasons.add("PNG");
                } else if (photo_width >= recommand_width && photo_height >= recommand_height) {
                    if (photo_width <= 13000 && photo_height <= 13000) {
                        if (image_size > 31457280) {
                            lowDlg.mSelThumsArray.add(image_path);
                            lowDlg.mSelReasons.add("SIZE");
                        } else {
                            if (selThumb.Type == 0)
                                galleryFile.m_bSelected = true;
                            else
                                SNSFile.m_bSelected = true;
                            selThumb.PageNo = Page_no;
                            selThumb.ImageNo = Image_no;
                            PhotoImageContents.selectedThumbIds.add(selThumb);
                            select_Image_status.get(Page_no).set(Image_no, true);
                            checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                            // Advances to the next file. The walk stops when past the last file or
                            // when every slot is filled, and otherwise recurses.
                            if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                                ALL_SKIP = false;
                                showGridView();
                                if (UpDownStatus)
                                    showPreviewImage();
                                else
                                    showSelInfo();
                                return;
                            }
                            onSelect(this.no);
                        }
                    } else {
                        lowDlg.mSelThumsArray.add(image_path);
                        lowDlg.mSelReasons.add("HIGH");
                    }
                } else {
                    lowDlg.mSelThumsArray.add(image_path);
                    lowDlg.mSelReasons.add("LOW");
                }
            } else {
                // The file is already picked, so the walk advances the same way and refreshes the
                // header of the file just passed.
                if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    ALL_SKIP = false;
                    showGridView();
                    if (UpDownStatus)
                        showPreviewImage();
                    else
                        showSelInfo();
                    return;
                }
                checkAllSelected(data.get(getPositionOfEntity(this.no - 1)).headerIndex);
                onSelect(this.no);
            }
            // A failed check shows the dialog, and the walk resumes only from its dismiss
            // listener.
            if (lowDlg.mSelThumsArray.size() > 0) {
                Dlg_flag = true;
                lowDlg.show();
                lowDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) dialog;
                        // Dismissal with mIsDirty set ends the walk, leaving this file unpicked.
                        if (dlg.mIsDirty)
                            return;
                        // Skips this file: refreshes its header, moves on, and carries the
                        // dialog's skip-all choice into ALL_SKIP for the next step.
                        checkAllSelected(data.get(getPositionOfEntity(DiagonalSelectImageActivity.this.no)).headerIndex);
                        DiagonalSelectImageActivity.this.no++;
                        if (dlg.mAllSkip)
                            ALL_SKIP = true;
                        else
                            ALL_SKIP = false;
                        if (DiagonalSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
                            onSelect(DiagonalSelectImageActivity.this.no);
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
            return;
        }
        showGridView();
        if (UpDownStatus)
            showPreviewImage();
        else
            showSelInfo();
    }

    //모든 사진선택 동작기


    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        /**
         * Dialog for the one low-resolution photo that selectAllPhotoOfDay may stop at. Each task
         * run builds a fresh one.
         */
        private PhotoCheckDlg p;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

            mloadingImageHandler.sendEmptyMessage(0);
            // The dialog is built on the UI thread. selectAllPhotoOfDay fills it, and it is shown
            // only if a low-resolution phone photo was found.
            p = new PhotoCheckDlg(DiagonalSelectImageActivity.this);
            p.mFromSNS = false;
            p.galleryFile = null;
            p.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On acceptance, the photo fills the first free slot, marked IsLow, and the
                    // dialog's ALL_Select choice sets ALL_SKIP for the rest of the group. Either
                    // way the photo is counted off and a new task continues with the next one.
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    if(dlg.mIsDirty) {

                        int Page_no = 0;
                        int Image_no = 0;
                        boolean flag = false;
                        for (int i = 0; i < select_Image_status.size(); i++) {
                            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                                if (select_Image_status.get(i).get(j) == false) {
                                    Page_no = i;
                                    Image_no = j;
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag == true)
                                break;
                        }

                        dlg.galleryFile.m_bSelected = true;

                        PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                        selThumb.Type = m_nFromSNS;
                        selThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        selThumb.IsLow = true;
                        selThumb.PageNo = Page_no;
                        selThumb.ImageNo = Image_no;
                        PhotoImageContents.selectedThumbIds.add(selThumb);

                        select_Image_status.get(Page_no).set(Image_no, true);

                        if(dlg.ALL_Select == true){
                            ALL_SKIP = true;
                        }
                        else
                            ALL_SKIP = false;
                    }
                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work is done; all picking happens in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, since it changes the shared selection lists and file flags.
            selectAllPhotoOfDay(p);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);

            // The dialog appears only when selectAllPhotoOfDay filled its galleryFile. The group's
            // header is rechecked only once the group is finished or every slot is filled.
            if (p.galleryFile != null)
                p.show();

            if ((m_nDayPhotoCount == 0) || (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)) {
                ALL_SKIP = false;
                // The first photo row's headerIndex points back to the group's header row.
                checkAllSelected(data.get(((int) mSelectedHeaderEntity.dataList.get(0))).headerIndex);
                showGridView();
                showSelInfo();
            }
        }
    }

    /**
     * Downloads the SNS originals that onNext found missing, then opens the editor. filePath and
     * url_List are set before execute and must be the same length; success counts completed saves.
     */
    private  class DownloadImage extends AsyncTask<Void, Void, Void> {
        public ArrayList<String> filePath = new ArrayList<>();
        public ArrayList<String> url_List = new ArrayList<>();
        public int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = 0;
            if (findViewById(R.id.layoutLoading) != null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for(int i = 0; i<filePath.size(); i++) {
                // Downloads run one after another. After a failure the editor does not open.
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
            // One failed file stops the hand-off. The message is shown and the frame's photo list
            // is emptied, so a later onNext appends to an empty list.
            if (success != filePath.size()) {
                Toast.makeText(DiagonalSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                currentFrame.m_vtPhotoFiles.clear();
                return;
            }

            // Files just saved get their EXIF rotation read now that they exist.
            for (ImageFile frameFile : currentFrame.m_vtPhotoFiles) {
                if (frameFile != null && filePath.contains(frameFile.m_strFilePath))
                    frameFile.m_nRotation = Utils.GetExifOrientation(frameFile.m_strFilePath);
            }

            DiagonalEditActivity.mPageTemplate = currentFrame.initFrame(DiagonalSelectImageActivity.this);
            Intent intent = new Intent(DiagonalSelectImageActivity.this, DiagonalEditActivity.class);
            intent.putExtra("DiagonalFrame", currentFrame);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }

        /**
         * Reads the whole response into memory one byte at a time, starting with a 50-byte buffer
         * that grows, and only then writes the file, so a read failure creates no file. success is
         * incremented only after the write completes, and IOExceptions are logged and skipped.
         */
        public void DownloadFromUrl(final String imageURL, final String fileName) {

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
                success++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Saves an SNS small image to the given path unless a file is already there. Meanwhile the
	 * applying animation shows and grid taps are blocked, and afterwards the preview is redrawn
	 * when there are several slots.
	 */
	private  class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
		public String filePath;
		public String imageUrl;
		public int success;

		public DownloadThumbnail(String imageURL, String fileName) {
			this.imageUrl = imageURL;
			this.filePath = fileName;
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
			File files = new File(filePath);
			if (!files.exists())
				Utils.downloadImage_with_Get(imageUrl, filePath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.GONE);
			mApplyingImageHandler.removeMessages(0);

			if(IMG_COUNT > 1)
				showPreviewImage();

			OnTouch = true;
		}
	}

    /**
     * Reads the account's media count, then pages through its media and appends new image entries
     * to the parallel lists. Paging stops at limitCnt, at the media count, or at the last page.
     * onPostExecute rebuilds the Instagram file list from those lists and relists the grid, and a
     * failure closes the activity.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        public boolean instagramStatus = true;
        public LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            // Marks a load in progress first, so scroll events stop starting tasks. Any error
            // showing the wait dialog is ignored.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(DiagonalSelectImageActivity.this);
                m_dlgWait.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Long doInBackground(URL... params) {
            try {
                List<NameValuePair> params1 = new ArrayList<>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                int nMediaCount = 0;

                String user_data = "";
                // The first request reads the media count that bounds paging. An empty reply
                // leaves the count 0, so the loop stops after the first page.
                params1.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                String username = request.createRequest("GET", "/me", params1);
                if (!username.equals("")) {
                    JSONObject obj = (JSONObject) new JSONTokener(username).nextValue();
                    if (obj.has("id")) {
                        user_data = obj.getString("id");
                    }
                    if (obj.has("media_count")) {
                        nMediaCount = obj.getInt("media_count");
                    }
                }

                params1.clear();
                // Up to 100 items per page, with children fields requested so album items can be
                // expanded.
                params1.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params1.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                InstagramRequest request1 = new InstagramRequest(m_InstagramSession);
                String result = request1.createRequest("GET", "/me/media", params1);
                result = result.replace("\n", "").replace("\r", "");

                Boolean next = false;

                while (true){
                if (!result.equals("")) {
                    result = result.replace("\n", "").replace("\r", "");
                    JSONObject json = null; JSONArray data_obj_array = null;
                    try {
                        // An unparsable page marks the run as failed. With json null nothing is
                        // read and next becomes false, so the loop ends.
                        json = (JSONObject) new JSONTokener(result).nextValue();
                    } catch (Exception e) {
                        instagramStatus = false;
                    }

                    JSONObject pagingObj = null;
                    if (json != null)
                        pagingObj = json.getJSONObject("paging");
                    // The next page is fetched into result here, while the current page's items
                    // are still read from json below.
                    if (pagingObj != null && pagingObj.has("next")) {
                        next = true;
                        String nextLocation = "";
                        nextLocation = pagingObj.getString("next");
                        result = Utils.getHttp(DiagonalSelectImageActivity.this, nextLocation);
                    } else {
                        next = false;
                    }

                    int dataCount = 0;
                    if (json != null) {
                        data_obj_array = json.getJSONArray("data");
                        dataCount = data_obj_array.length();
                    }

                    // Items are read only while under the cap. Each image adds one entry to every
                    // parallel list.
                    if (photoList.size() < limitCnt && data_obj_array != null){
                    for (int i=0;i < dataCount;i++){
                        if(photoList.size() < limitCnt){
                            String temp_id = data_obj_array.getJSONObject(i).getString("id");
                            // Skips an id already collected. The lists keep entries from earlier
                            // runs, so a later run adds only what it does not have yet.
                            if(idList.contains(temp_id)) continue;
                            JSONObject obj = data_obj_array.getJSONObject(i);
                            if(obj.getString("media_type").equals("IMAGE")){
                                String tempUrl = obj.getString("media_url");
                                if(photoList.contains(tempUrl)) continue;
                                photoList.add(tempUrl);
                                // Each photo's dimensions come from reading only the header of the
                                // image at media_url on this background thread. The same URL is
                                // kept as both the original and the thumbnail.
                                int[] imageSize = readImageSize(tempUrl);
                                int width = imageSize[0];
                                widthList.add(width);
                                int height = imageSize[1];
                                heightList.add(height);
                                photothumb_List.add(tempUrl);

                                String dateString = obj.getString("timestamp");
                                // Timestamps are parsed with an offset written like +0000 and
                                // stored as yyyy.MM.dd.
                                Date newDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(dateString);
                                String formatdate = new SimpleDateFormat("yyyy.MM.dd").format(newDate);
                                photoDateList.add(formatdate);

                                String tmpId = obj.getString("id");
                                idList.add(tmpId);
                            }
                            else if(obj.getString("media_type").equals("CAROUSEL_ALBUM")){
                                // Album children take the album's date, and their id is the album
                                // id plus "_" plus the child's position. The album's own id never
                                // enters idList, so later runs read the album again and the URL
                                // check keeps its children out.
                                String dateString = obj.getString("timestamp");
                                Date newDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(dateString);
                                String formatdate = new SimpleDateFormat("yyyy.MM.dd").format(newDate);

                                String tmpId = obj.getString("id");

                                if(obj.has("children")){
                                    JSONArray children_array = obj.getJSONObject("children").getJSONArray("data");
                                    for(int j=0;j<children_array.length();j++){
                                        if(photoList.size() < limitCnt){
                                            JSONObject temp = children_array.getJSONObject(j);
                                            String temp_url = temp.getString("id");
                                            if(temp.getString("media_type").equals("IMAGE")){
                                                String tempUrl = temp.getString("media_url");
                                                if(photoList.contains(tempUrl)) continue;
                                                photoList.add(tempUrl);
                                                int[] imageSize = readImageSize(tempUrl);
                                                int width = imageSize[0];
                                                widthList.add(width);
                                                int height = imageSize[1];
                                                heightList.add(height);
                                                photothumb_List.add(tempUrl);
                                                photoDateList.add(formatdate);
                                                idList.add(tmpId + "_" + j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                    } else {
                        next = false;
                    }
                // Stops at the cap, at the media count, or when there is no next page.
                if((photoList.size() >= limitCnt) ||
                    (photoList.size() >= nMediaCount) ||
                    (!next)) break;
                } // break checking
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
            if(m_dlgWait != null)
                m_dlgWait.dismiss();

            // A failed load shows a message and closes this activity.
            if(!instagramStatus){
                Toast.makeText(DiagonalSelectImageActivity.this,"인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if (photoList == null){
                Log.d("Instagram", "No Photos Available");
            }
            else {
                    // The Instagram file list is rebuilt from scratch. Each file's thumbnail id is
                    // its index, which later lookups use as the list position.
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

                    for (int i=0;i < photoList.size();i++){
                        Log.d("Instagram", "URL:"+photoList.get(i));
                        SNSContents.SNSImageFile SNSFile = new SNSContents.SNSImageFile();
                        SNSFile.m_lThumbnailId = i;
                        SNSFile.m_sId = idList.get(i);
                        SNSFile.m_strOriginalUrl = photoList.get(i);
                        SNSFile.m_strMediumUrl = photothumb_List.get(i);
                        SNSFile.m_strSmallUrl = photothumb_List.get(i);
                        // The saved-file name is the URL without its query, minus its first seven
                        // characters, with slashes turned into underscores. For an https URL that
                        // keeps the slash after the colon, so the name starts with "_". The
                        // extension is the text after the last dot.
                        SNSFile.m_strName = SNSFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
                        String[] temp = SNSFile.m_strOriginalUrl.split("\\?");
                        SNSFile.m_strFileExtension = temp[0].substring(temp[0].lastIndexOf(".") + 1);
                        SNSFile.m_nWidth = widthList.get(i);
                        SNSFile.m_nHeight = heightList.get(i);
                        SNSFile.m_strTakenDate = photoDateList.get(i);

                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(SNSFile);
                    }

                    // Relists the current source, which is Instagram when this run came from the
                    // scroll listener.
                    m_arrFileIndexs.clear();
                    int nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();
                    for (int i = 0; i < nCnt; i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                    // Cleared only after the results are applied, which lets the next scroll to
                    // the bottom load more.
                    loadingFlag = false;
            }
        } catch (Exception e) {

            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
