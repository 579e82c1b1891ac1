/*
 * Lets the user fill the image frames of a photo book with photos from the phone gallery or from
 * four SNS photo lists, and previews each spread as photos are placed. Each chosen photo becomes a
 * SelThumb in the shared PhotoImageContents.selectedThumbIds, tied to the first free frame in
 * select_Image_status, a table of booleans with one row per spread and one cell per frame that
 * MinWidHet mirrors with each frame's minimum pixel size. makeImageData turns the index list
 * m_arrFileIndexs into the grid rows in data, while DicaBookPreviewPageAdapter redraws the spreads
 * from the current selections whenever setGalleryAdapter runs. Taps, date headers, the select-all
 * chain in onSelect and the restore in getSelectedPhotos check format, resolution and size before
 * filling a frame, some of them asking through PhotoCheckDlg when a photo is smaller than its
 * frame needs. onNext turns the table into per-page file lists and hands them, with SNS originals
 * still to download, to the product editor.
 */
package fenralix.app.dicabook;

import android.app.Activity;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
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
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.general.LayoutInfo;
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
 * Selection state lives in three places that have to agree: PhotoImageContents.selectedThumbIds,
 * the m_bSelected flag on each gallery or SNS file, and select_Image_status. The tap, header,
 * restore and select-all paths change all three together. They then refresh the grid and either
 * the preview gallery or the strip of chosen photos, depending on UpDownStatus.
 */
public class DicaBookSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener{
    /**
     * Page templates indexed by spread. onCreate and the preview adapter read entries 0 to
     * m_nCount-1 with no size check, so the list has to hold at least that many templates before
     * this activity starts.
     */
    public static Vector<DicaBookPageTemplate> mPageListTemplate;

    /**
     * Source codes for m_nFromSNS and SelThumb.Type. 0 is the phone gallery, and 1 to 4 are
     * positions in PhotoImageContents.SNS, so one number picks both the button branch and the
     * SNSFiles list to read.
     */
    private int SNS_PHONE = 0;
    private int SNS_KAKAO = 1;
    private int SNS_GOOGLE = 2;
    private int SNS_FACEBOOK = 3;
    private int SNS_INSTAGRAM = 4;

    /**
     * Request code for the zoom viewer, whose result replaces select_Image_status in
     * onActivityResult.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;

    /**
     * Request codes for the four login screens; a successful result switches the grid to that
     * source in onActivityResult.
     */
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

    LinearLayout layoutList;
    RelativeLayout layoutImage;
    LinearLayout layoutLoading;
    RelativeLayout layoutSubPhone;
    LinearLayout layoutBottom;
    LinearLayout layoutSNSBottom;
    LinearLayout mSelPhotoList;
    RelativeLayout layoutNewLoading;
    TextView txtDetailTitle;

    RelativeLayout layoutPreview;
    RelativeLayout btnUpDownPreview;
    ScrollView galleryList;
    GridView ImageGrid;
    TextView txtLeftPageTitle, txtRightPageTitle;
    private OneFlingGallery mGallery;
    RecyclerView mRecyclerView;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;

    DicaBookPreviewPageAdapter mPagerAdapter;

    /**
     * Source the grid shows now. The indexes held in m_arrFileIndexs and in the type 2 rows of
     * data point into GalleryContents.galleryFiles when this is 0, and into PhotoImageContents.SNS
     * at this position otherwise. Changing it without rebuilding those lists makes the indexes
     * point into the wrong list.
     */
    int m_nFromSNS = 0;
    GalleryContents.GalleryDir m_curDir;
    int m_nSelCntInCurFolder;					// 폴더내의 선택한 사진 개수
    int m_nSelectedDirId;						// 현재 선택된 사진폴더아이디

    DicaBookInfo mCurDicaBook;
    LayoutInfo mLayoutInfo;

    /**
     * Grid rows. Type 1 rows are date headers whose dataList holds the positions of their photo
     * rows. Type 2 rows hold an index into the current source's file list and headerIndex, the
     * position of their header. Rows are added only by makeImageData, which clears the list first;
     * handlers reach rows by adapter position.
     */
    private List<PinnedHeaderEntity<Integer>> data = new ArrayList<PinnedHeaderEntity<Integer>>();

    /**
     * Labels in the sort dialog. The chosen position is stored in m_nSortType and passed to
     * makeImageData, where 0 orders phone photos by m_lCreateDate newest first and 1 oldest first.
     */
    String[] m_lstSortType = new String[]{ "생성일 최신순", "생성일 오래된순" };
    int m_nSortType = 0;
    /**
     * Indexes into the current source's file list, in the order the grid shows them. Folder and
     * source changes refill it, and makeImageData sorts it in place. getPositionOfEntity and the
     * select-all code read photos through it by position.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

    /**
     * True while the spread preview is shown and false while the bottom strip of chosen photos is
     * shown. After a change, handlers call setGalleryAdapter in the first case and showSelInfo in
     * the second, so only the visible part is refreshed.
     */
    boolean UpDownStatus=true;
    /**
     * Built once in onCreate in the same shape as select_Image_status, so [page][frame] in one
     * names the same frame in the other; the zoom viewer receives both.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();          // min Width, Height 상황
    public ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
    /**
     * Spread shown in the preview. After a photo fills the last free frame of its page, the
     * handlers set this to the next page. setChangeGallery clamps it to m_nCount-1, so filling the
     * last frame of the last spread leaves the preview on that spread.
     */
    private int m_nSelPage = 0;
    /**
     * Number of spreads, m_nPageCnt/2+1 with integer division. A book of 20 pages gives 11: spread
     * 0 is the cover and spread n holds pages 2n-1 and 2n.
     */
    public int m_nCount = 0;
    /**
     * Most photos the book takes; the adding paths stop once selectedThumbIds reaches this size.
     */
    int IMG_COUNT;
    /**
     * Dlg_flag is set when onSelect shows a dialog. ALL_Apply holds the dialog's apply-to-all
     * choice and Allow its last answer, so onSelect can hand the remaining photos to selAllFiles,
     * which places small photos only when Allow is true.
     */
    public boolean Dlg_flag=false;
    public boolean ALL_Apply=false;
    public boolean Allow=false;
    /**
     * Position in m_arrFileIndexs of the photo the onSelect chain handles next. It outlives each
     * dialog so that a dismiss can go on from there.
     */
    public int no=0;
    /**
     * Number of photos the select-all chain walks, set in the select-all button handler from the
     * current folder or SNS count.
     */
    public int nFileCntInDir;

    /**
     * Cleared while a DownloadThumbnail task runs, so taps on grid photos are ignored until the
     * download ends.
     */
    private boolean OnTouch = true;
    /**
     * Lets GalleryList open "all photos" by itself the first time it builds the folder list.
     */
    public boolean isFirst = true;

    /**
     * True while the folder and source picker is open; tapping the title again closes it and
     * reopens the current source.
     */
    public boolean isFolder = false;
    /**
     * Set by a pinned header click; the next long click on a photo only clears it instead of
     * opening the zoom viewer.
     */
    public boolean isHeaderClicked = false;


    /**
     * Photos under the chosen date header still to be checked. selectAllPhotoOfDay counts it down
     * to zero, and the dialog dismiss in SelectAllPhotoOfDayTask takes one off for the photo it
     * asked about.
     */
    private int m_nDayPhotoCount = 0;
    /**
     * onResume reloads the gallery on every call after the first, since onCreate already starts
     * the first load.
     */
    private boolean mFirstLoad = true;
    /**
     * Keeps showGridView, which runs many times, from adding a second scroll listener.
     */
    private boolean mScrollListenerAdded = false;

    /**
     * Upper bound on photoList for an Instagram download; readMoreInstagramImages raises it by 100
     * each time the list is scrolled to the end.
     */
    int limitCnt = 96;
    /**
     * True from the start of an Instagram download until its results are shown, so a scroll to the
     * bottom during a download only raises limitCnt.
     */
    Boolean loadingFlag=false;
    /**
     * Reads the signed-in user's Instagram images in the background into the parallel lists
     * idList, photoList, photothumb_List, photoDateList, widthList and heightList. On the UI
     * thread it then rebuilds the SNS_INSTAGRAM entry of PhotoImageContents.SNS from them and
     * redraws the grid. The lists are activity fields, so each run adds to what earlier runs
     * found.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
        /**
         * Becomes false when a request or a parse fails; onPostExecute then shows a message and
         * closes the activity.
         */
        public boolean instagramStatus = true;
        public LoadingDialog  m_dlgWait = null;
        @Override
        protected void onPreExecute() {
            // Set before the wait dialog, so readMoreInstagramImages will not start a second task
            // meanwhile.
            loadingFlag = true;
            try {
                m_dlgWait = new LoadingDialog(DicaBookSelectImageActivity.this);
                m_dlgWait.show();
            }
            catch(Exception e) { }
        }
        @Override
        protected Long doInBackground(URL... arg0) {
            // When the profile lacks media_count, iMediaCount stays 0 and the paging loop below
            // runs once, since photoList.size() < 0 is false.
            String id ="0", strMediaCount;
            int iMediaCount = 0;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                InstagramRequest request = new InstagramRequest(m_InstagramSession);
                params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
                // First request: the profile, read only for id and media_count.
                strMediaCount = request.createRequest("GET","/me", params);
                if(!strMediaCount.equals("")){
                    JSONTokener json = new JSONTokener(strMediaCount);
                    JSONObject finalResult = (JSONObject) json.nextValue();
                    if(finalResult.has("id"))
                        id = finalResult.getString("id");
                    if(finalResult.has("media_count"))
                        iMediaCount = finalResult.getInt("media_count");
                }
                params.clear();

                // Second request: the first page of media, up to 100 items, with children so that
                // album images can be read too.
                params.add(new BasicNameValuePair("limit", String.valueOf(100)));
                params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
                InstagramRequest request1 = new InstagramRequest(m_InstagramSession);
                strMediaCount = request1.createRequest("GET","/me/media", params);
                strMediaCount = strMediaCount.replace("\n", "").replace("\r", "");
                // The loop repeats while photoList is below both limitCnt and media_count and the
                // page had a next link. With limitCnt 96 and 250 posts it stops once 96 images are
                // held, even with pages left.
                boolean fContinue = false;
                // Each pass reads the page held in strMediaCount, then fetches the next page into
                // the same string before adding items. The items are therefore taken from
                // finalResult, which was parsed before the fetch.
                do {
                    JSONTokener json;
                    JSONObject finalResult;
                    if (!strMediaCount.equals("")) {
                        strMediaCount = strMediaCount.replace("\n", "").replace("\r", "");
                        json = null;
                        finalResult = null;
                        try {
                            json = new JSONTokener(strMediaCount);
                            finalResult = (JSONObject) json.nextValue();
                        } catch (Exception e) {
                            // After a failed parse finalResult stays null, so paging stays null,
                            // fContinue becomes false and the loop ends after this pass.
                            instagramStatus = false;
                        }
                        JSONObject paging = null;
                        if(finalResult != null)
                            paging = finalResult.getJSONObject("paging");
                        if(paging != null && paging.has("next")) {
                            fContinue = true;
                            String next = paging.getString("next");
                            strMediaCount = Utils.getHttp(DicaBookSelectImageActivity.this, next);
                        } else {
                            fContinue = false;
                        }
                        JSONArray data = null;
                        int length = 0;
                        if(finalResult != null) {
                            data = finalResult.getJSONArray("data");
                            length = data.length();
                        }
                        // Items are added only while photoList is below limitCnt. The inner loop
                        // stops as soon as the limit is reached, even in the middle of a page.
                        if (photoList.size() < limitCnt && data != null) {
                            for (int i = 0; i < length && photoList.size() < limitCnt; i++) {
                                id = data.getJSONObject(i).getString("id");
                                // A known id is skipped; the rest of the page is still read. A
                                // reload that starts from the first page therefore passes over
                                // photos read before.
                                if(idList.contains(id))
                                    continue;
                                JSONObject object = data.getJSONObject(i);
                                {
                                    // Only IMAGE items and the IMAGE children of albums are kept;
                                    // other media types add nothing.
                                    if (object.getString("media_type").equals("IMAGE")) {
                                        String url = object.getString("media_url");
                                        // A URL already held is skipped in the same way.
                                        if(photoList.contains(url))
                                            continue;
                                        photoList.add(url);
                                        // Width and height come from reading only the header of the
                                        // image at media_url. This happens once per new photo, on
                                        // this background thread.
                                        int[] imageSize = readImageSize(url);
                                        int width = imageSize[0];
                                        widthList.add(width);
                                        int height = imageSize[1];
                                        heightList.add(height);
                                        photothumb_List.add(url);
                                        String createtime = object.getString("timestamp");
                                        // The timestamp, which carries a numeric zone offset, is
                                        // parsed and stored as the taken date in the form
                                        // four-digit year, month and day joined by dots.
                                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ" );
                                        Date myDate = inputFormat.parse(createtime);
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                                        String tmpstr = formatter.format(myDate);

                                        photoDateList.add(tmpstr);
                                        id = object.getString("id");
                                        idList.add(id);
                                    } else if (object.getString("media_type").equals("CAROUSEL_ALBUM")) {
                                        // Each IMAGE child of an album becomes a photo of its own.
                                        // It gets the album's date and the id albumId_j, j being
                                        // the child's position, so two images of one album get
                                        // distinct ids.
                                        String createtime = object.getString("timestamp");
                                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ" );
                                        Date myDate = inputFormat.parse(createtime);
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                                        String tmpstr = formatter.format(myDate);
                                        id = object.getString("id");
                                        if (object.has("children")) {
                                            JSONArray children = object.getJSONObject("children").getJSONArray("data");
                                            for(int j=0; j< children.length() && photoList.size() < limitCnt;j++){
                                                JSONObject child = children.getJSONObject(j);
                                                String sub_id = child.getString("id");
                                                if (child.getString("media_type").equals("IMAGE")) {
                                                    String url = child.getString("media_url");
                                                    if(photoList.contains(url))
                                                        continue;
                                                    photoList.add(url);
                                                    int[] imageSize = readImageSize(url);
                                                    int width = imageSize[0];
                                                    widthList.add(width);
                                                    int height = imageSize[1];
                                                    heightList.add(height);
                                                    photothumb_List.add(url);
                                                    photoDateList.add(tmpstr);
                                                    idList.add(id + "_" + j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        fContinue = false;
                    }
                } while ((photoList.size() < limitCnt) && (photoList.size() < iMediaCount) && fContinue);
            } catch (Exception e) {
                instagramStatus = false;
                e.printStackTrace();
            }
            return (long) 0;
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        @Override
        protected void onPostExecute(Long result) {
            try {
                if(m_dlgWait != null)
                    m_dlgWait.dismiss();
                // A failed run leaves the screen, so the partial lists are not shown.
                if(!instagramStatus) {
                    Toast.makeText(DicaBookSelectImageActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    DicaBookSelectImageActivity.this.finish();
                    return;
                }

                if(photoList == null) {
                    Log.d("Instagram", "No Photos Available");
                } else {
                    // SNSFiles is rebuilt from position 0, so each Instagram photo's
                    // m_lThumbnailId equals its position in SNSFiles. The rest of the activity
                    // relies on that when it calls elementAt(ThumbIds.intValue()).
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
                    PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
                    for (int i = 0; i < photoList.size(); i++) {
                        Log.d("Instagram", "URL:" + photoList.get(i));
                        SNSContents.SNSImageFile Item = new SNSContents.SNSImageFile();
                        Item.m_lThumbnailId = i;
                        Item.m_sId = idList.get(i);
                        Item.m_strOriginalUrl = photoList.get(i);
                        Item.m_strMediumUrl = photothumb_List.get(i);
                        Item.m_strSmallUrl = photothumb_List.get(i);
                        // The local name is the URL without its query, minus its first seven
                        // characters, with slashes turned into underscores. For an https URL this
                        // leaves a leading underscore followed by the host and path. The extension
                        // is the text after the last dot of that same part.
                        String[] temp = Item.m_strOriginalUrl.split("\\?");
                        Item.m_strName = temp[0].substring(7).replace("/", "_");
                        temp = Item.m_strOriginalUrl.split("\\?");
                        Item.m_strFileExtension = temp[0].substring(temp[0].lastIndexOf(".") + 1);
                        Item.m_nWidth = widthList.get(i);
                        Item.m_nHeight = heightList.get(i);
                        Item.m_strTakenDate = photoDateList.get(i);
                        PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(Item);
                    }
                    m_arrFileIndexs.clear();
                    // Reads the list at m_nFromSNS, which is SNS_INSTAGRAM when the scroll
                    // listener started the task, and shows it unsorted through makeImageData.
                    for (int i=0;i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();i++){
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                    loadingFlag = false;
                }
            } catch (Exception e) {
            }
        }
        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Parallel lists filled by InstagramDownloadTask. Position i of each describes the same photo,
     * and onPostExecute reads them together by that position.
     */
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
    ArrayList<Integer> heightList = new ArrayList<>();
    ArrayList<Integer> widthList = new ArrayList<>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();
    /**
     * Instagram session string, read from preferences just before more photos are loaded and
     * handed to each InstagramRequest.
     */
    String m_InstagramSession = "";
    /**
     * Builds select_Image_status and MinWidHet from the page templates before any view work,
     * because getSelectedPhotos at the end and the selection handlers index into them by spread
     * and frame. The "DicaBook" and "Layout" extras must be present, since fields of the first are
     * read at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);

        mCurDicaBook = (DicaBookInfo)getIntent().getSerializableExtra("DicaBook");
        mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");

        m_nCount = mCurDicaBook.m_nPageCnt/2+1;
        IMG_COUNT = mCurDicaBook.m_nPhotoCnt;

        for(int i = 0; i < m_nCount; i++)
        {
            ArrayList<Boolean> status=new ArrayList<Boolean>();
            ArrayList<MinWidthHeightInfo> MinWid_Hig = new ArrayList<MinWidthHeightInfo>();
            DicaBookPageTemplate pageTemplate = mPageListTemplate.get(i);
            String sizeCode;

            for (int j = 0; j < pageTemplate.mListImageFrame.size(); j++)
            {
                // One cell per image frame of the template, each starting unselected, with its
                // minimum pixel size computed below.
                status.add(false);
                if(pageTemplate.mPageType == 1)			// Cover Page 만 우선 실제 사이즈가 들어간다.
                    sizeCode = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                else																			// 나머지 페이지/백커버는 10x10 을 기준으로 한다.
                    sizeCode = "10x10";

                // Width and height limits take the same GlobalFunction arguments: the template's
                // preview width halved, its preview height, the size code chosen above, the
                // frame's width and height, and the book's real size.
                int MinWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth() / 2.0F, pageTemplate.getPreviewPageHeight(),
                        sizeCode, (float) pageTemplate.mListImageFrame.get(j).width, (float) pageTemplate.mListImageFrame.get(j).height,
                        GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                int MinHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth() / 2.0F, pageTemplate.getPreviewPageHeight(),
                        sizeCode, (float) pageTemplate.mListImageFrame.get(j).width, (float) pageTemplate.mListImageFrame.get(j).height,
                        GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                MinWidthHeightInfo  minWHI = new MinWidthHeightInfo();
                minWHI.MinWidth = MinWidth;
                minWHI.MinHeight = MinHeight;
                MinWid_Hig.add(minWHI);
            }
            // Rows are added in spread order, so row i of both tables belongs to mPageListTemplate
            // entry i.
            select_Image_status.add(status);
            MinWidHet.add(MinWid_Hig);
        }

        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setOnClickListener(this);

        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
        layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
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

        txtLeftPageTitle = (TextView)findViewById(R.id.txtLeftPageTitle);
        txtRightPageTitle = (TextView)findViewById(R.id.txtRightPageTitle);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        if(GalleryContents.selectedThumbIds.size()>0)
            txtDetailTitle.setText("모든 사진");

        layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
        layoutPreview.setVisibility(View.VISIBLE);
        btnUpDownPreview = (RelativeLayout)findViewById(R.id.btnUpDownPreview);
        btnUpDownPreview.setVisibility(View.VISIBLE);
        btnUpDownPreview.setOnClickListener(this);
        layoutBottom.setVisibility(View.GONE);

        mGallery = (OneFlingGallery)findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // Keeps the page labels and m_nSelPage in step with swipes. It hides the back arrow on
        // spread 0 and the forward arrow on the last spread.
        mGallery.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                setChangeGallery(position);

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if( position == 0 )
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                if( position == m_nCount-1 )
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Creates the grid adapter while data is still empty; makeImageData fills it once a folder
        // is chosen.
        showGridView();
        setGalleryAdapter();

        layoutSNSBottom.setVisibility(View.GONE);
        layoutSubPhone.setVisibility(View.GONE);
        layoutImage.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);

        findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
        // Starts the load chain. mLoadPhotoHandler polls every 50 ms until the gallery scan is
        // done; then mGetWidHandler waits for layout and builds the folder list, which opens a
        // folder and fills the grid.
        mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
        mloadingImageHandler.sendEmptyMessage(0);
        
        try {
        	// Keeps a reference to the Instagram file list; a missing SNS entry only prints the
        	// exception.
        	snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // Offers the saved selection. It runs after the tables above exist, because a restore
        // places photos into them.
        getSelectedPhotos();
    }

    /**
     * When the screen is hidden and edit_auto_save_check is on, the selection is saved so that
     * getSelectedPhotos can offer it next time. The default true applies when the preference was
     * never written.
     */
    @Override
    public void onTrimMemory(int level) {
        if( level == TRIM_MEMORY_UI_HIDDEN ) {
            SharedPreferences prefs = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
            Boolean auto_save = prefs.getBoolean("edit_auto_save_check", true);
            if( auto_save ) {
                saveSelectedPhotos();
            }
        }
    }

    /**
     * saveSelectedPhotos, deleteSelectedPhotos and getSelectedPhotos pass the same id 10 to
     * PhotoSelectedDbAdapter, so the selection written here is the one later offered or cleared.
     */
    public void saveSelectedPhotos() {
        PhotoSelectedDbAdapter dbAdapter = new PhotoSelectedDbAdapter(this);
        dbAdapter.open();
        dbAdapter.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, 10);
        dbAdapter.close();
    }

    /**
     * Runs after leaving for the editor with an incomplete selection and after confirming the back
     * dialog, so that selection is not offered again.
     */
    public void deleteSelectedPhotos() {
        PhotoSelectedDbAdapter dbAdapter = new PhotoSelectedDbAdapter(this);
        dbAdapter.open();
        dbAdapter.DeletePhotoSelectedInfo(10);
        dbAdapter.close();
    }

    /**
     * Reads the saved selection and, if there is one, asks whether to restore it. On yes, each
     * saved photo still found by thumbnail id in its source is checked and placed into the first
     * free frame. Page and frame therefore come from the current table, not from the save. The
     * loop ends when selectedThumbIds reaches IMG_COUNT.
     */
    public void getSelectedPhotos() {
        PhotoSelectedDbAdapter dbAdapter = new PhotoSelectedDbAdapter(this);
        dbAdapter.open();
        final ArrayList<PhotoImageContents.SelThumb> aryThumbs = dbAdapter.getPhotoIdList(10);
        dbAdapter.close();
        if (aryThumbs.size() > 0) {
            Confirm2Dlg dlg = new Confirm2Dlg(DicaBookSelectImageActivity.this, "사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.", "예", "아니오");
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                    // Only when mIsDirty is set are the saved photos placed; otherwise nothing
                    // changes and the saved list stays.
                    if (dlg.mIsDirty) {
                        try {
                            for (int i = 0; i < aryThumbs.size(); i++) {
                                PhotoImageContents.SelThumb aryThumb = aryThumbs.get(i);
                                PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
                                thumb.Type = aryThumb.Type;
                                GalleryContents.GalleryFile galleryFile = null;
                                SNSContents.SNSImageFile snsFile = null;
                                // Type 0 is the phone gallery; other types index
                                // PhotoImageContents.SNS. Entries are matched by thumbnail id, and
                                // photos no longer in the gallery or SNS list are skipped.
                                if (aryThumb.Type == 0) {
                                    for (int j = 0; j < GalleryContents.galleryFiles.size(); j++) {
                                        if (GalleryContents.galleryFiles.get(j).m_lThumbnailId == aryThumb.ThumbIds.longValue()) {
                                            galleryFile = GalleryContents.galleryFiles.elementAt(j);
                                            thumb.ThumbIds = galleryFile.m_lThumbnailId;
                                        }
                                    }
                                    if (galleryFile == null) {
                                        continue;
                                    }
                                } else {
                                    for (int j = 0; j < PhotoImageContents.SNS.elementAt(aryThumb.Type).SNSFiles.size(); j++) {
                                        if (PhotoImageContents.SNS.elementAt(aryThumb.Type).SNSFiles.get(j).m_lThumbnailId == aryThumb.ThumbIds.longValue()) {
                                            snsFile = PhotoImageContents.SNS.elementAt(aryThumb.Type).SNSFiles.elementAt(j);
                                            thumb.ThumbIds = snsFile.m_lThumbnailId;
                                        }
                                    }
                                    if (snsFile == null) {
                                        continue;
                                    }
                                }

                                int Width, Height;
                                String Extension;
                                long size;
                                String OriginUrl;

                                // Size and date are read from the file only when the cached width
                                // or height is zero.
                                if (thumb.Type == 0) {
                                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                                        galleryFile.setImageSizeFromFile();
                                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                                    }

                                    Width = galleryFile.m_nWidth;
                                    Height = galleryFile.m_nHeight;
                                    Extension = galleryFile.m_strFileExtension;
                                    OriginUrl = galleryFile.m_strFullPath;
                                    size = galleryFile.m_lSize;
                                } else {
                                    Width = snsFile.m_nWidth;
                                    Height = snsFile.m_nHeight;
                                    Extension = snsFile.m_strFileExtension;
                                    OriginUrl = snsFile.m_strOriginalUrl;
                                    // SNS photos get exactly 30 MiB, 31457280 bytes. The size
                                    // check below rejects only larger values, so it does not
                                    // reject them.
                                    size = 30 * 1024 * 1024;
                                }

                                // A negative dimension turns the extension into UNKNOWN, which the
                                // format check then rejects.
                                if (Width < 0 || Height < 0)
                                    Extension = "UNKNOWN";

                                int pageNo = 0, imageNo = 0;
                                boolean canPass = false;

                                // Finds the first free frame, page by page and frame by frame.
                                // When no frame is free, pageNo and imageNo stay 0.
                                for (int k = 0; k < select_Image_status.size(); k++) {
                                    for (int m = 0; m < select_Image_status.get(k).size(); m++) {
                                        if (select_Image_status.get(k).get(m) == false) {
                                            canPass = true;
                                            pageNo = k;
                                            imageNo = m;
                                            break;
                                        }
                                    }
                                    if (canPass) {
                                        break;
                                    }
                                }
                                int tWid = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                                int tHig = MinWidHet.get(pageNo).get(imageNo).MinHeight;
                                // Orders the sides so that Width is the shorter. A 4000 by 3000
                                // photo is compared as 3000 by 4000 against the frame's minimum
                                // width and height.
                                if (Width > Height) {
                                    int tmp = Height;
                                    Height = Width;
                                    Width = tmp;
                                }

                                // Check Resolution, File Size
                                if (!Extension.toLowerCase().equals("jpg") && !Extension.toLowerCase().equals("jpeg") && !Extension.toLowerCase().equals("png") && !Extension.toLowerCase().equals("heic") && !Extension.toLowerCase().equals("heif")) {
                                    // Accepted formats are jpg, jpeg, png, heic and heif in any
                                    // letter case. A photo failing the format, 13000-pixel side or
                                    // 30 MiB test is skipped without a message.
                                    continue;
                                } else if (Width > 13000 || Height > 13000) {            // High Resolution check
                                    continue;
                                } else if (size > 30 * 1024 * 1024) {            // too large check
                                    continue;
                                } else {
                                    // A photo smaller than the frame's minimum is still placed
                                    // here, only marked IsLow, instead of being asked about as a
                                    // tap does.
                                    if (thumb.Type == 0)
                                        galleryFile.m_bSelected = true;
                                    else
                                        snsFile.m_bSelected = true;
                                    thumb.PageNo = pageNo;
                                    thumb.ImageNo = imageNo;
                                    if (Width < tWid || Height < tHig) {
                                        thumb.IsLow = true;
                                    }

                                    PhotoImageContents.selectedThumbIds.add(thumb);
                                    select_Image_status.get(pageNo).set(imageNo, true);

                                    // A page with no free frame left moves the preview on. If all
                                    // three frames of a page are now set, m_nSelPage becomes
                                    // pageNo + 1; otherwise it stays on pageNo.
                                    boolean hangle = false;
                                    for (int m = 0; m < select_Image_status.get(pageNo).size(); m++) {
                                        if (select_Image_status.get(pageNo).get(m) == false) {
                                            hangle = true;  // 선택할게 있다.
                                            break;
                                        }
                                    }
                                    if (hangle)
                                        m_nSelPage = pageNo;
                                    else
                                        m_nSelPage = pageNo + 1;
	    		
                                    // Stops placing photos once the book is full; remaining saved
                                    // photos are dropped.
                                    if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                        break;
                                    }
                                }
                            }
                            // Redraws only the visible part: the preview or the chosen-photo
                            // strip.
                            if(UpDownStatus) {
                                setChangeGallery(m_nSelPage);// 다시 갤러리 보여주기
                                setGalleryAdapter();
                            } else {
                                showSelInfo();
                            }

                            // Runs the load chain again. Once it finishes, GalleryList rebuilds
                            // the folder list and reopens the chosen folder, which redraws the
                            // grid with the restored marks.
                            mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
                            mloadingImageHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * On the first call, creates the grid adapter, its click, long-click and header listeners, and
     * the scroll listener. Later calls only notify the adapter, so the listeners see whatever data
     * and m_nFromSNS hold at the moment of a click.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
                @Override
                protected void addItemTypes() {
                    // Type 1 rows use the header layout and type 2 rows the photo layout;
                    // makeImageData creates entries with these same numbers.
                    addItemType(1, R.layout.item_pinned_header);
                    addItemType(2, R.layout.item_data);
                }

                @Override
                protected void convert(final BaseViewHolder baseViewHolder, PinnedHeaderEntity<Integer> item) {
                    switch (baseViewHolder.getItemViewType()) {
                        case 1:
                            if (item.isAllSelect())
                                baseViewHolder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
                            else
                                baseViewHolder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);

                            baseViewHolder.setText(R.id.txt_header, item.getPinnedHeaderName());
                            break;
                        case 2: {
                            // A photo row's data is an index into the current source's list. The
                            // row shows a file path for the phone gallery and the small URL for
                            // SNS photos.
                            int nIndex = item.getData();
                            String photoURL;
                            PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
                            thumbIds.Type = m_nFromSNS;
                            if (m_nFromSNS == 0) {
                                GalleryContents.GalleryFile data = GalleryContents.galleryFiles.elementAt(nIndex);
                                photoURL = "file://" + data.m_strFullPath;
                                thumbIds.ThumbIds = data.m_lThumbnailId;
                            } else {
                                SNSContents.SNSImageFile photoFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex);
                                photoURL = photoFile.m_strSmallUrl;
                                thumbIds.ThumbIds = photoFile.m_lThumbnailId;
                            }
                            // A non-negative result means the photo is in selectedThumbIds, which
                            // shows the check mark and fill.
                            int calc = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbIds);
                            if (calc >= 0) {
                                baseViewHolder.setVisible(R.id.iv_close, true);
                                baseViewHolder.setVisible(R.id.iv_fill, true);
                            } else {
                                baseViewHolder.setVisible(R.id.iv_close, false);
                                baseViewHolder.setVisible(R.id.iv_fill, false);
                            }

                            // load the photo on the grid
                            imageLoader.displayImage(photoURL, (ImageView)baseViewHolder.getView(R.id.iv_animal), options, null);
                            }
                            break;
                    }
                }

            };
            // Three photos per row, scrolling vertically.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3,GridLayoutManager.VERTICAL,false));
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    // Taps on a header toggle its whole date; taps on a photo select or deselect
                    // it.
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            clickHeader(position);
                            break;
                        case 2: {

                            PinnedHeaderEntity<Integer> selPhoto = mAdapter.getData().get(position);
                            int index = selPhoto.getData();
                            // Taps are dropped while a thumbnail download runs.
                            if (OnTouch == false) {
                                return;
                            }
                            PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
                            thumbIds.Type = m_nFromSNS;
                            GalleryContents.GalleryFile data = null;
                            SNSContents.SNSImageFile photoFile = null;
                            if (m_nFromSNS == 0) {
                                data = GalleryContents.galleryFiles.elementAt(index);
                                thumbIds.ThumbIds = data.m_lThumbnailId;
                            } else {
                                photoFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
                                thumbIds.ThumbIds = photoFile.m_lThumbnailId;
                            }
                            // A non-negative result is the photo's position in selectedThumbIds,
                            // so a second tap on a chosen photo removes it.
                            int calc = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbIds);

                            if (calc >= 0) {                        // 이미 있다면 Remove
                                // Removing frees the photo's frame in select_Image_status. The
                                // next selection takes the lowest free frame, so a gap opened here
                                // is filled before later frames.
                                PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(calc);
                                if (thumb.Type == 0)
                                    data.m_bSelected = false;
                                else
                                    photoFile.m_bSelected = false;
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, thumb);
                                select_Image_status.get(thumb.PageNo).set(thumb.ImageNo, false);

                                // The photo's header gains or loses its all-selected mark
                                // according to the photos now under it.
                                checkAllSelected(DicaBookSelectImageActivity.this.data.get(position).headerIndex);
                                showGridView();

                                if(UpDownStatus) {
                                    setChangeGallery(thumb.PageNo);
                                    setGalleryAdapter();
                                } else {
                                    showSelInfo();
                                }
                            } else {
                                if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {                        // Too many selected
                                    // At IMG_COUNT no further photo is taken; the message asks for
                                    // exactly that many.
                                    ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                    return;
                                }

                                // File Check
                                int Width, Height;
                                String Extension;
                                String Path;				// When SNS_Photo, Path should be originalUrl!!!
                                String Name;
                                long size;

                                if (thumbIds.Type == 0) {
                                    if (data.m_nWidth == 0 || data.m_nHeight == 0) {
                                        data.setImageSizeFromFile();
                                        data.m_strPhotoDate = GlobalFunction.getPhotoDate(data.m_strFullPath);
                                    }

                                    Width = data.m_nWidth;
                                    Height = data.m_nHeight;
                                    Extension = data.m_strFileExtension;
                                    Name = data.m_strFullPath;
                                    Path = data.m_strFullPath;
                                    size = data.m_lSize;
                                } else {
                                    Width = photoFile.m_nWidth;
                                    Height = photoFile.m_nHeight;
                                    Extension = photoFile.m_strFileExtension;
                                    Name = GlobalConst.PHOTO_FROM_SNS_DIR[thumbIds.Type] + photoFile.m_strName;
                                    Path = photoFile.m_strOriginalUrl;
                                    // For SNS photos the small image is downloaded to the local
                                    // name plus "_.jpg" while grid taps are blocked. The task
                                    // skips the download when that file exists.
                                    DownloadThumbnail task = new DownloadThumbnail(photoFile.m_strSmallUrl, Name+"_.jpg");
                                    task.execute();
                                    size = 30 * 1024 * 1024;
                                }

                                if (Width < 0 || Height < 0){
                                    Extension = "UNKNOWN";
                                }

                                // Same first-free-frame scan as the other paths. The frame is
                                // chosen now, before any dialog, and the dismiss listener uses it.
                                int pageNo = 0, imageNo = 0;
                                boolean canPass = false;

                                for (int k = 0; k < select_Image_status.size(); k++) {
                                    for (int m = 0; m < select_Image_status.get(k).size(); m++) {
                                        if (select_Image_status.get(k).get(m) == false) {
                                            canPass = true;
                                            pageNo = k;
                                            imageNo = m;
                                            break;
                                        }
                                    }
                                    if (canPass) {
                                        break;
                                    }
                                }
                                final int finalPageNo = pageNo;
                                final int finalImageNo = imageNo;
                                int tWid = MinWidHet.get(finalPageNo).get(finalImageNo).MinWidth;
                                int tHig = MinWidHet.get(finalPageNo).get(finalImageNo).MinHeight;

                                // The dialog receives the frame's minimum and the photo's size.
                                // Confirming it adds the photo to the frame chosen above with
                                // IsLow set, whatever reason was shown.
                                PhotoCheckDlg dlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);
                                if(thumbIds.Type == 0) {
                                    dlg.mFromSNS = false;
                                } else {
                                    dlg.mFromSNS = true;
                                }
                                dlg.recommand_width = tWid;
                                dlg.recommand_height = tHig;
                                dlg.photo_width = Width;
                                dlg.photo_height = Height;
                                final GalleryContents.GalleryFile finalData = data;
                                final SNSContents.SNSImageFile finalPhotoFile = photoFile;
                                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                        if (dlg.mIsDirty) {
                                            if (thumbIds.Type == 0)
                                                finalData.m_bSelected = true;
                                            else
                                                finalPhotoFile.m_bSelected = true;
                                            thumbIds.PageNo = finalPageNo;
                                            thumbIds.ImageNo = finalImageNo;
                                            thumbIds.IsLow = true;

                                            PhotoImageContents.selectedThumbIds.add(thumbIds);
                                            select_Image_status.get(finalPageNo).set(finalImageNo, true);

                                            boolean hangle = false;

                                            for (int m = 0; m < select_Image_status.get(finalPageNo).size(); m++) {
                                                if (select_Image_status.get(finalPageNo).get(m) == false) {
                                                    hangle = true;  // 선택할게 있다.
                                                    break;
                                                }
                                            }
                                            if (hangle) {
                                                m_nSelPage = finalPageNo;
                                            } else {
                                                m_nSelPage = finalPageNo + 1;
                                            }

                                            checkAllSelected(DicaBookSelectImageActivity.this.data.get(position).headerIndex);
                                            showGridView();
                                            if(UpDownStatus) {
                                                setChangeGallery(m_nSelPage);
                                                setGalleryAdapter();
                                            } else {
                                                showSelInfo();
                                            }
                                        }
                                    }
                                });


                                // Check Resolution, File Size
                                if (!Extension.toLowerCase().equals("jpg") && !Extension.toLowerCase().equals("jpeg") && !Extension.toLowerCase().equals("png") && !Extension.toLowerCase().equals("heic") && !Extension.toLowerCase().equals("heif")) {
                                    // Only the first failing test is reported, each in
                                    // single-photo mode. The codes are PNG for a format other than
                                    // jpg, jpeg, png, heic or heif, HIGH for a side above 13000
                                    // pixels, SIZE above 30 MiB, and LOW below the frame's
                                    // minimum. Nothing is added until the dialog is confirmed.
                                    dlg.mSelThumsArray.add(Path);
                                    dlg.mSelReasons.add("PNG");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else if (Width > 13000 || Height > 13000) {            // High Resolution check
                                    dlg.mSelThumsArray.add(Path);
                                    dlg.mSelReasons.add("HIGH");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else if (size > 30 * 1024 * 1024) {            // too large check
                                    dlg.mSelThumsArray.add(Path);
                                    dlg.mSelReasons.add("SIZE");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else if (Width < tWid || Height < tHig) {            // too small check
                                    dlg.mSelThumsArray.add(Path);
                                    dlg.mSelReasons.add("LOW");
                                    dlg.selectOneMode = true;
                                    dlg.show();
                                    return;
                                } else {
                                    // A photo that passes every test is placed at once with IsLow
                                    // cleared.
                                    if (thumbIds.Type == 0)
                                        data.m_bSelected = true;
                                    else
                                        photoFile.m_bSelected = true;
                                    thumbIds.PageNo = finalPageNo;
                                    thumbIds.ImageNo = finalImageNo;
                                    thumbIds.IsLow = false;

                                    PhotoImageContents.selectedThumbIds.add(thumbIds);
                                    select_Image_status.get(finalPageNo).set(finalImageNo, true);

                                    boolean hangle = false;

                                    for (int m = 0; m < select_Image_status.get(finalPageNo).size(); m++) {
                                        if (select_Image_status.get(finalPageNo).get(m) == false) {
                                            hangle = true;  // 선택할게 있다.
                                            break;
                                        }
                                    }
                                    if (hangle)
                                        m_nSelPage = finalPageNo;
                                    else
                                        m_nSelPage = finalPageNo + 1;

                                    checkAllSelected(DicaBookSelectImageActivity.this.data.get(position).headerIndex);
                                    showGridView();

                                    if (UpDownStatus) {
                                        setChangeGallery(m_nSelPage);
                                        // For an SNS photo the preview is redrawn by the thumbnail
                                        // task when its download ends, not here.
                                        if (thumbIds.Type == 0)
                                            setGalleryAdapter();
                                    } else {
                                        showSelInfo();
                                    }
                                }
                            }
                        }
                        break;
                    }

                }

                // A long press opens the zoom viewer on the photo. It passes the index list, the
                // frame table and the size table so the viewer can change the selection;
                // onActivityResult takes back only the frame table.
                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemLongClick(adapter, view, position);

                    switch (mAdapter.getItemViewType(position)) {
                        case 2:
                            // A long click right after a header click only clears isHeaderClicked.
                            if (isHeaderClicked) {
                                isHeaderClicked = false;
                            } else {
                                PinnedHeaderEntity<Integer> SelPhoto = mAdapter.getData().get(position);
                                int index = SelPhoto.getData();
                                GalleryContents.GalleryFile data = null;
                                PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
                                if (m_nFromSNS == 0) {
                                    data = GalleryContents.galleryFiles.elementAt(index);
                                    thumbIds.ThumbIds = data.m_lThumbnailId;

                                    // Size and date are loaded here, so the viewer gets known
                                    // dimensions for a phone photo.
                                    if (thumbIds.Type == 0 && (data.m_nWidth == 0 || data.m_nHeight == 0)) {          // Normal Gallery Photo Case
                                        data.setImageSizeFromFile();
                                        data.m_strPhotoDate = GlobalFunction.getPhotoDate(data.m_strFullPath);
                                    }
                                }

                                Intent intent = new Intent(DicaBookSelectImageActivity.this, ImageZoomViewerActivity.class);
                                intent.putExtra("FromSNS", m_nFromSNS);
                                intent.putExtra("IMG_COUNT", IMG_COUNT);
                                intent.putExtra("ImageList", m_arrFileIndexs);
                                intent.putExtra("SelectStatus", select_Image_status);
                                intent.putExtra("MinWidHet", MinWidHet);
                                intent.putExtra("Sel", index);
                                startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
                            }
                            break;
                    }
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });

            // Clicks on the pinned copy of a header reach clickHeader through the decoration.
            // isHeaderClicked keeps the next long click from opening the viewer.
            OnHeaderClickListener headerClick = new OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View view, int id, int position) {
                    isHeaderClicked = true;
                    clickHeader(position);
                }

                @Override
                public void onHeaderLongClick(View view, int id, int position) {
                }
            };

            // Pins type 1 rows at the top while scrolling.
            mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
                    .setDividerId(R.drawable.divider)
                    .enableDivider(false)
                    .setHeaderClickListener(headerClick)
                    .create());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Added once. The listener checks m_nFromSNS at each event, so it acts only for the
        // Instagram list.
        if (!mScrollListenerAdded) {
        mScrollListenerAdded = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom of the list.
                if (!recyclerView.canScrollVertically(1) && m_nFromSNS == SNS_INSTAGRAM)  {
                    // reached the bottom of the Instagram list: load more photos
                    if (m_arrFileIndexs.size() > 23) {
                        // Only lists of 24 or more photos load more, and the session is read fresh
                        // from preferences for each load.
                        SharedPreferences prefs = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                        m_InstagramSession = prefs.getString("account_instagram_session", "");             // Session
                        readMoreInstagramImages(m_arrFileIndexs.size());
                    }
                }
            }
        });
        }
    }

    /**
     * Raises limitCnt to the current count plus 100, e.g. 96 photos on screen give 196. It starts
     * a download unless one is running. The download pages from the start, skipping photos already
     * held, until the list reaches the new limit.
     */
    private void readMoreInstagramImages(int currentSize) {
        limitCnt = currentSize + 100;                         // read 100 photos additionally.
        if( !loadingFlag ) {
            DicaBookSelectImageActivity.InstagramDownloadTask instagramDownloadTask = new DicaBookSelectImageActivity.InstagramDownloadTask();
            instagramDownloadTask.execute();
        }
    }

    /**
     * Rebuilds data from m_arrFileIndexs. For the phone gallery it first sorts the indexes, then
     * adds a header each time the date string changes between neighbours, each photo right after
     * its header. For SNS sources it adds photo rows only, in list order. It then refreshes the
     * grid and either the preview or the chosen-photo strip.
     */
    private void makeImageData(int nSort) {
        data.clear();
        int nYear = 0;
        if( m_nFromSNS == 0 ) {
            if(nSort ==0){
                // nSort 0 and 1 order by m_lCreateDate, newest first and oldest first; 2 and 3 do
                // the same with m_strCreateDate compared as plain strings.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer s1, Integer s2) {
                        return GalleryContents.galleryFiles.elementAt(s2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s1).m_lCreateDate);
                    }
                });
            }else if(nSort ==1){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer s1, Integer s2) {
                        return GalleryContents.galleryFiles.elementAt(s1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s2).m_lCreateDate);
                    }
                });
            }else if(nSort ==2){
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer s1, Integer s2) {
                        return GalleryContents.galleryFiles.elementAt(s2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s1).m_strCreateDate);
                    }
                });
            }else{
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    public int compare(Integer s1, Integer s2) {
                        return GalleryContents.galleryFiles.elementAt(s1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s2).m_strCreateDate);
                    }
                });
            }
            //첫번째 헤더
            String strHeaderTitle = "-1";
            String strDate = "";
            PinnedHeaderEntity<Integer> headerEntity = null;
            GalleryContents.GalleryFile galleryFile;
            int headerIndex=-1;
            // 날자를 기준으로 자식 아이템들 추가
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                // A header starts whenever a photo's date string differs from the previous
                // photo's; the start value "-1" makes the first photo open a header.
                if (!strHeaderTitle.equals(galleryFile.m_strCreateDate)) {

                    // Sort Date Header
                    strDate = "촬영일 없음";
                    // Empty dates and the epoch string keep the no-date label.
                    if (galleryFile.m_strCreateDate.equals("") || galleryFile.m_strCreateDate.equals("1970.1.1")) {
                        strDate = "촬영일 없음";
                    } else {
                        // Dates are split on dots, or on hyphens when that gives fewer than three
                        // parts. A date still short of three parts keeps the no-date label.
                        String[] listDate = galleryFile.m_strCreateDate.split("\\.");
                        if(listDate.length < 3){
                            listDate = galleryFile.m_strCreateDate.split("-");
                        }
                        if (listDate.length >= 3) {
                            int nY = Integer.valueOf(listDate[0]);
                            int nM = Integer.valueOf(listDate[1]);
                            int nD = Integer.valueOf(listDate[2]);
                            strDate = GlobalFunction.DayofDate(nY, nM, nD) + "요일";
                            // nYear holds the year of the last dated header and starts at 0. The
                            // first dated header therefore shows its year, and later headers in
                            // the same year show only month, day and weekday.
                            if (nYear == nY)
                                strDate = String.format("%d월 %d일 %s", nM, nD, strDate);
                            else
                                strDate = String.format("%d년 %d월 %d일 %s", nY, nM, nD, strDate);
                            nYear = nY;
                        }
                    }

                    // Today's and yesterday's photos get those words instead of a date.
                    if (galleryFile.m_strCreateDate.equals(GlobalFunction.getTodayStr())) {
                        strDate = "오늘";
                    } else if (galleryFile.m_strCreateDate.equals(GlobalFunction.getYesterdayStr())) {
                        strDate = "어제";
                    }

                    // The previous header's all-selected mark is set once all its photos are
                    // added; the last header is handled after the loop.
                    if(headerIndex != -1)
                        checkAllSelected(headerIndex);

                    headerEntity = new PinnedHeaderEntity<>(0,1,strDate);
                    data.add(headerEntity);
                    headerIndex = data.size() - 1;
                    strHeaderTitle = galleryFile.m_strCreateDate;
                }
                // Each photo row keeps its index, type 2, its date label and its header's
                // position.
                PinnedHeaderEntity<Integer> entity = new PinnedHeaderEntity<>(m_arrFileIndexs.get(i),2, strDate, headerIndex);
                data.add(entity);
                GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                // Records the row of each phone photo, so showSelInfo can find its header when the
                // photo is removed from the strip.
                file.m_nGridPosition = data.size() - 1;

                // strDate is a non-null string here, so each photo's row is added to its header's
                // dataList, which clickHeader and checkAllSelected read.
                if (strDate != null) {
                    headerEntity.dataList.add(data.size() - 1);
                }
            }
            if(headerIndex != -1)
                checkAllSelected(headerIndex);
        } else {
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                // SNS lists have no headers; each row carries an empty label.
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i),2, ""));
            }
        }
        showGridView();
        // A rebuild also resets the preview toggle button to match UpDownStatus.
        if(UpDownStatus) {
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
    }

    /**
     * Builds the folder picker: a first row for all photos tagged -1, then one row per gallery
     * folder tagged with its id. Tapping a row or its image opens that folder. m_arrFileIndexs is
     * refilled, the source is set to the phone gallery, and makeImageData redraws the grid with
     * the current sort.
     */
    private void GalleryList() {
        layoutList.removeAllViews();
        int nCount = GalleryContents.galleryDirs.size();
        LayoutInflater inflater = LayoutInflater.from(this);

        for( int i = 0; i < nCount + 1; i++ ) {
            View child = inflater.inflate(R.layout.selgallery_item, null);
            int nDirId = -1;
            if( i == 0 ) {
                ((TextView) child.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView) child.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size() + "장");

                // The all-photos row shows the cover of the first folder.
                if( GalleryContents.galleryDirs.size() > 0 ) {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                        // A cover that cannot be found or loaded leaves the row without an image;
                        // the failed lookup is caught here.
                        String strImage = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                        imageLoader.displayImage(strImage, (ImageView) child.findViewById(R.id.imgGalleryPhoto), options, null);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

            } else {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
                nDirId = dir.m_nId;
                ((TextView) child.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView) child.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt+"장");
                try {
                    String strImage = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
                    imageLoader.displayImage(strImage, (ImageView) child.findViewById(R.id.imgGalleryPhoto), options, null);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            child.setTag(nDirId);
            child.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
                    // -1 from the first row means all photos. A folder id that no longer resolves
                    // leaves the grid unchanged.
                    m_nSelectedDirId = (Integer)v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    if( m_nSelectedDirId >= 0 ) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if(m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }
                    m_arrFileIndexs.clear();
                    // setFilePhoto
                    int sizeOfImgList = GalleryContents.galleryFiles.size();
					// Keeps the gallery-wide index of each photo, so the indexes stay valid for
					// galleryFiles: all photos for -1, otherwise those whose m_nDirId matches.
					for (int i = 0; i < sizeOfImgList; i++) {
                        GalleryContents.GalleryFile ImageFile;
                        ImageFile = GalleryContents.galleryFiles.elementAt(i);
                        if( m_nSelectedDirId < 0 ) {
                            m_arrFileIndexs.add(i);
                        }
                        else{
                            if (ImageFile.m_nDirId == m_nSelectedDirId) {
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

            child.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
            child.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    m_nSelectedDirId = (Integer)v.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);
                    if( m_nSelectedDirId >= 0 ) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
                        if(m_curDir == null)
                            return;
                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    } else {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    // setFilePhoto
                    int sizeOfImgList = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < sizeOfImgList; i++) {
                        GalleryContents.GalleryFile ImageFile;
                        ImageFile = GalleryContents.galleryFiles.elementAt(i);
                        if( m_nSelectedDirId < 0 ) {
                            m_arrFileIndexs.add(i);
                        }
                        else{
                            if (ImageFile.m_nDirId == m_nSelectedDirId) {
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
            // Reopens a folder while building. On the first build, or when no folder is chosen,
            // row 0 is clicked; otherwise the row whose id equals m_nSelectedDirId is clicked.
            // With m_nSelectedDirId 5 on a later build, only the row tagged 5 fires.
            if( (isFirst == false && m_nSelectedDirId >= 0) || i != 0) {
                if( nDirId == m_nSelectedDirId ) {
                    child.callOnClick();
                }
            } else {
                child.callOnClick();
                isFirst = false;
            }
            // The last row hides its splitter line.
            if (i == nCount)
                child.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            layoutList.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the spread at position, clamped above to the last spread, and labels its halves.
     * Spread 0 shows the back and front cover; spread 3 shows 5P and 6P. Nothing happens before
     * mGallery exists.
     */
    private void setChangeGallery(int position) {
        if( mGallery != null ) {
            if( position > m_nCount-1 ) position = m_nCount - 1;
            m_nSelPage = position;
            mGallery.setSelection(position);
            if(position == 0) {
                txtLeftPageTitle.setText("커버 뒤");
                txtRightPageTitle.setText("커버 앞");
            }
            else {
                txtLeftPageTitle.setText((2 * position - 1) + "P");
                txtRightPageTitle.setText((2 * position) + "P");
            }
        }
    }

    /**
     * Draws one preview image per spread from the current selections. getView builds a new view on
     * each call, so notifyDataSetChanged from setGalleryAdapter redraws each spread with the
     * latest photos.
     */
    public class DicaBookPreviewPageAdapter extends BaseAdapter {

        /**
         * Side padding of each preview: 35 dp converted to pixels.
         */
        private int MARGIN = 0;

        private Context context;
        DicaBookInfo mDicaBook;

        public DicaBookPreviewPageAdapter(Context context, DicaBookInfo dicaBook) {
            this.context = context;
            this.mDicaBook = dicaBook;
            MARGIN = Utils.convertDipToPixels(context, 35);
        }

        public int getCount() {
            return m_nCount;
        }

        public Object getItem(int position) {
            return mPageListTemplate.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            imageView = new ImageView(context);
            DicaBookPageTemplate template = mPageListTemplate.get(position);
            ArrayList<ImageFile> listImageFile = new ArrayList<ImageFile>();
            listImageFile.clear();
            ArrayList<PhotoImageContents.SelThumb> listPhotoThumbs = new ArrayList<>();
            listPhotoThumbs.clear();

            // 해당 페이지의 이미지프레임에 맞는 사진정보를 추출해낸다.
            for(int i = 0; i < template.mListImageFrame.size(); i++) {
                // Frame i takes the first SelThumb whose PageNo and ImageNo match, or null when
                // none does, so listPhotoThumbs holds one entry per frame in frame order.
                boolean isExist = false;
                for(int j=0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                    PhotoImageContents.SelThumb thumbObj = PhotoImageContents.selectedThumbIds.get(j);
                    if(thumbObj.PageNo == position && thumbObj.ImageNo == i) {
                        listPhotoThumbs.add(thumbObj);
                        isExist = true;
                        break;
                    }
                }
                if(!isExist)
                    listPhotoThumbs.add(null);				// 선택되지 않았을때 null
            }

            for(int j =0 ; j < listPhotoThumbs.size(); j++) {
                if(listPhotoThumbs.get(j) == null) {
                    listImageFile.add(null);
                } else {
                    PhotoImageContents.SelThumb thumb = listPhotoThumbs.get(j);
                    ImageFile imageFile = new ImageFile();
                    imageFile.mIsLow = thumb.IsLow;
                    // Phone photos are found by thumbnail id, and their rotation and size are read
                    // from the file.
                    if( thumb.Type == 0) {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
                        imageFile.setLocalPath(file.m_strFullPath);
                        imageFile.m_nThumbId = file.m_lThumbnailId;
                        imageFile.m_bSNS = false;
                        imageFile.setInitRotationAndImageSize();
                    } else {
                        // SNS photos are found by using ThumbIds as a position in SNSFiles, and
                        // point at the local name under that source's folder. An out-of-range
                        // position adds no entry for that frame.
                        if(PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.size() > thumb.ThumbIds.intValue()){
                            SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
                            imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
                            imageFile.m_nThumbId = file.m_lThumbnailId;
                            imageFile.m_bSNS = true;
                        } else {
                            continue;
                        }
                    }
                    listImageFile.add(imageFile);
                }
            }

            String sLayoutCode = "";

            // select design side
            int nPageNum = (position-1) % 8 + 1;
            String layoutXml = "";
            // nPageNum cycles through design sort numbers 1 to 8: spread 1 uses 1, spread 8 uses 8
            // and spread 9 uses 1 again. For spread 0, Java's remainder gives (-1) % 8 = -1, so
            // nPageNum is 0.
            for( int itemIndex = 0; itemIndex < mDicaBook.m_Design.items.size(); itemIndex++ ) {

                DesignInfo.ConfigItemInfo item = mDicaBook.m_Design.items.get(itemIndex);
                // Page type 1 takes the cover design for the book's size code, and page type 7 the
                // page design with the matching sort number. Other types leave layoutXml empty.
                if( template.mPageType == 1 ) {
                    if( item.type.equals("cover") ) {
                        if( item.size.equals(GlobalFunction.getDicaBookCode(mDicaBook.m_nProductType)) ) {
                            layoutXml = mDicaBook.m_Design.items.get(itemIndex).layout_xml;
                            break;
                        }
                    }

                }
                else if( template.mPageType == 7 ) {
                    if( item.type.equals("page") ) {
                        if( Integer.parseInt(item.sort) == nPageNum ) {
                            layoutXml = mDicaBook.m_Design.items.get(itemIndex).layout_xml;
                            break;
                        }
                    }
                }
            }

            boolean isFileExist = false;

            // Finds the thumbnail code of the layout item with the same xml; with no match the
            // code stays empty.
            for(int group_num=0; group_num<mLayoutInfo.group.size(); group_num++){
                for(int items_num=0; items_num<mLayoutInfo.group.get(group_num).items.size(); items_num++){
                    if(mLayoutInfo.group.get(group_num).items.get(items_num).xml.equals(layoutXml)){
                        sLayoutCode = mLayoutInfo.group.get(group_num).items.get(items_num).thumb;
                        isFileExist=true;
                        break;
                    }
                }
                if(isFileExist)
                    break;
            }

            // build thumbnail of the page
            Bitmap bkBitmap = GlobalFunction.getDicaBookPreviewBitmap(context, sLayoutCode, template,
                    listImageFile, mDicaBook.m_nProductType, mDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose);
            // A missing or recycled bitmap leaves the view blank.
            if(bkBitmap != null && !bkBitmap.isRecycled()) {
                imageView.setImageBitmap(bkBitmap);
            }
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setPadding(MARGIN, 0, MARGIN, 0);
            return imageView;
        }

    }

    /**
     * The first call binds a new adapter; later calls only notify it, which redraws every spread.
     */
    private void setGalleryAdapter() {
        if( mPagerAdapter == null ) {
            mPagerAdapter = new DicaBookPreviewPageAdapter(this, mCurDicaBook);
            mGallery.setAdapter(mPagerAdapter);
        }
        else
            mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping the title or the phone button toggles the picker. Each SNS button opens its login
     * screen when its list count is 0 and otherwise shows the list. The remaining cases handle
     * clear-all, select-all, next, back, the page arrows, the preview toggle and sorting.
     */
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle:
                // Closing the picker reopens the current source: the phone gallery by rebuilding
                // the folder list, an SNS source by running its button case again.
                if(isFolder) {
                    isFolder = false;
                    if (m_nFromSNS == SNS_PHONE) {
                        GalleryList();
                    } else if (m_nFromSNS == SNS_KAKAO) {
                        onClick(findViewById(R.id.btnSNSKakao));
                    } else if (m_nFromSNS == SNS_GOOGLE) {
                        onClick(findViewById(R.id.btnSNSGoogle));
                    } else if(m_nFromSNS == SNS_FACEBOOK) {
                        onClick(findViewById(R.id.btnSNSFacebook));
                    } else if(m_nFromSNS == SNS_INSTAGRAM) {
                        onClick(findViewById(R.id.btnSNSInstagram));
                    }
                } else {
                    // Opening the picker hides the grid and the preview and shows the source
                    // buttons.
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

            case R.id.btnSNSKakao:
                isFolder = false;
                // With Image_count 0 the login screen runs and onActivityResult shows the list.
                // Otherwise the list already held in PhotoImageContents.SNS is shown unsorted. The
                // Google, Facebook and Instagram cases below follow the same pattern.
                if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
                    startActivityForResult(new Intent(this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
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
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;

            case R.id.btnSNSGoogle:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
                    startActivityForResult(new Intent(this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                } else {
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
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
                if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                    startActivityForResult(new Intent(this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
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
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;

            case R.id.btnSNSInstagram:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                    startActivityForResult(new Intent(this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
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
                    for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
                        m_arrFileIndexs.add(i);
                    }
                    makeImageData(0);
                }
                break;

            // Clear-all resets each chosen file's flag through its source, frees every frame and
            // clears each header's mark before emptying the list, so all three stores agree again.
            case R.id.btnAllRemoveSelected:
                // Remove All Select
                for (PhotoImageContents.SelThumb thumb : PhotoImageContents.selectedThumbIds)
                {
                    if (thumb.Type == 0) // Gallery
                    {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
                        file.m_bSelected = false;
                    }
                    else            // SNS
                    {
                        SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
                        file.m_bSelected = false;
                    }
                }

                for (int i = 0; i < select_Image_status.size(); i++)
                {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++)
                    {
                        select_Image_status.get(i).set(j, false);
                    }
                }
                for (int i = 0; i < data.size(); i++)
                {
                    if(data.get(i).isAllSelect())
                    {
                        data.get(i).setAllSelect(false);
                    }
                }

                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();
                showGridView();
                showSelInfo();
                break;

            // Select-all first gathers into one dialog the unchosen photos of the folder that fail
            // the format, resolution or size test. It then starts the onSelect chain at the first
            // photo, which places the rest one by one.
            case R.id.btnAllSelect:
                if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                    return;

                if( m_nFromSNS != 0 )
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                else if( m_nSelectedDirId < 0 )
                    nFileCntInDir =  GalleryContents.galleryFiles.size();
                else
                    nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);

                PhotoCheckDlg dlg = new PhotoCheckDlg(this);

                for (int i = 0; i < nFileCntInDir; i++) {
                    PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
                    GalleryContents.GalleryFile galleryFile = null;
                    SNSContents.SNSImageFile snsFile = null;
                    int Width, Height;
                    String Extension;
                    String Path;
                    long size;

                    if (m_nFromSNS == 0) {
                        // Phone photos are read in grid order through m_arrFileIndexs, SNS photos
                        // in list order.
                        galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                        Width = galleryFile.m_nWidth;
                        Height = galleryFile.m_nHeight;
                        thumbIds.Type = 0;
                        thumbIds.ThumbIds = galleryFile.m_lThumbnailId;
                        Extension = galleryFile.m_strFileExtension;
                        Path = galleryFile.m_strFullPath;
                        size = galleryFile.m_lSize;
                    } else {
                        snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                        Width = snsFile.m_nWidth;
                        Height = snsFile.m_nHeight;
                        thumbIds.Type = m_nFromSNS;
                        thumbIds.ThumbIds = snsFile.m_lThumbnailId;
                        Extension = snsFile.m_strFileExtension;
                        Path = GlobalConst.PHOTO_FROM_SNS_DIR[thumbIds.Type] + snsFile.m_strName;
                        DownloadThumbnail task = new DownloadThumbnail(snsFile.m_strSmallUrl, Path+"_.jpg");
                        task.execute();
                        size = 30 * 1024 * 1024;
                    }

                    if (thumbIds.Type == 0)
                        dlg.mFromSNS = false;
                    else
                        dlg.mFromSNS = true;

                    if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbIds) == false) {
                        if (!Extension.toLowerCase().equals("jpg") && !Extension.toLowerCase().equals("jpeg") && !Extension.toLowerCase().equals("png") && !Extension.toLowerCase().equals("heic") && !Extension.toLowerCase().equals("heif")) {
                            dlg.mSelThumsArray.add(Path);
                            dlg.mSelReasons.add("PNG");
                        } else if (Width > 13000 || Height > 13000) {            // High Resolution check
                            dlg.mSelThumsArray.add(Path);
                            dlg.mSelReasons.add("HIGH");
                        } else if (size > 30 * 1024 * 1024) {            // too large check
                            dlg.mSelThumsArray.add(Path);
                            dlg.mSelReasons.add("SIZE");
                        }
                    }
                }
                // The gathered rejects are shown together; the chain below skips them on its own.
                if (dlg.mSelThumsArray.size() > 0)
                    dlg.show();
                onSelect(0);
                break;

            case R.id.btnNext:    	// 편집화면으로 이동
                // With fewer photos than IMG_COUNT, the user confirms first, and going on then
                // also deletes the saved selection. A full selection goes on at once and keeps it.
                if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT ) {
                    Confirm2Dlg dlg2 = new Confirm2Dlg(this, "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예", "아니오");
                    dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                            if (dlg.mIsDirty) {
                                onNext();
                                deleteSelectedPhotos();
                            }
                        }
                    });
                    dlg2.show();
                } else {
                    onNext();
                }
                break;

            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnGoPrevPage:
                // The page arrows step one spread and stop at the first and last spreads.
                if( m_nSelPage > 0 ) {
                    m_nSelPage--;
                    setChangeGallery(m_nSelPage);
                }
                break;

            case R.id.btnGoNextPage:
                if( m_nSelPage < m_nCount-1 ) {
                    m_nSelPage++;
                    setChangeGallery(m_nSelPage);
                }
                break;

            // Swaps the preview for the strip of chosen photos and back, refreshing the one now
            // shown.
            case R.id.btnUpDownPreview:
                if(UpDownStatus)
                {
                    layoutPreview.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
                    UpDownStatus=false;
                    showSelInfo();
                }
                else
                {
                    layoutPreview.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.GONE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
                    UpDownStatus=true;
                    setGalleryAdapter();
                }
                break;

            case R.id.txtSortType:
                // The sort choice takes effect at once through makeImageData.
                AlertDialog.Builder dlgSort = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                dlgSort.setTitle("정렬방식선택");
                dlgSort.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_nSortType = which;
                        makeImageData(m_nSortType);
                    }
                });
                AlertDialog dlg_sort = dlgSort.create();
                dlg_sort.show();
                break;
        }
    }

    /**
     * Shows the count of chosen photos against IMG_COUNT and the strip of chosen photos. 300 ms
     * later it scrolls the strip by 80 dp per photo, so its end is in view. The remove listener is
     * built with the adapter on the first call.
     */
    private void showSelInfo() {
        final HorizontalListView listview = (HorizontalListView)findViewById(R.id.selPhotoListView);
        if (findViewById(R.id.txtSelInfo) != null && PhotoImageContents.selectedThumbIds != null) {
            TextView txtSelInfo = (TextView)findViewById(R.id.txtSelInfo);
            txtSelInfo.setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>" + "장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

            if (mSelectedPhotoAdapter == null) {
                View.OnClickListener onRemoveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each strip item carries its SelThumb as its tag. Removing it frees its
                        // frame and resets its file's flag.
                        PhotoImageContents.SelThumb thumb = (PhotoImageContents.SelThumb)view.getTag();

                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, thumb);
                        select_Image_status.get(thumb.PageNo).set(thumb.ImageNo, false);
                        if (thumb.Type == 0) {
                            GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
                            file.m_bSelected = false;
                            // m_nGridPosition is meaningful only for the grid built last, so the
                            // header is refreshed only while that grid still lists the photo there.
                            int nPos = file.m_nGridPosition;
                            if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                    && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == file)
                                checkAllSelected(data.get(nPos).headerIndex);
                        }else
                            PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.get(thumb.ThumbIds.intValue()).m_bSelected = false;

                        showGridView();
                        showSelInfo();
                    }
                };
                mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, onRemoveListener, options, imageLoader);
                listview.setAdapter(mSelectedPhotoAdapter);
            }

            mSelectedPhotoAdapter.notifyDataSetChanged();

            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    listview.scrollTo(Utils.convertDipToPixels(DicaBookSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                    return true;
                }
            }).sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Places the rest of the folder from position no onward without dialogs. With allow true,
     * small photos are placed and marked IsLow; with allow false they are skipped. Photos failing
     * the format, 13000-pixel or 30 MiB tests are skipped either way, and the loop stops at
     * IMG_COUNT.
     */
    private void selAllFiles(boolean allow) {
        int fileCnt;
        if (m_nFromSNS != 0)
            fileCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
        else if (m_nSelectedDirId < 0)
            fileCnt = GalleryContents.galleryFiles.size();
        else
            fileCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
        for(int i = no; i < fileCnt; i++) {
            if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
                break;

            // Check
            PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
            int Width = 0, Height = 0;
            String Ex="";
            long size = 0;
            GalleryContents.GalleryFile data = null;
            SNSContents.SNSImageFile photoFile = null;
            if(m_nFromSNS == 0) {
                // Phone photos whose size is unknown are read from the file here.
                data = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
                if (data.m_nWidth == 0 || data.m_nHeight == 0) {
                    data.setImageSizeFromFile();
                    data.m_strPhotoDate = GlobalFunction.getPhotoDate(data.m_strFullPath);
                }
                Width = data.m_nWidth;
                Height = data.m_nHeight;
                thumbIds.Type = 0;
                thumbIds.ThumbIds = data.m_lThumbnailId;
                Ex = data.m_strFileExtension;
                size = data.m_lSize;
            } else {
                photoFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
                Width = photoFile.m_nWidth;
                Height = photoFile.m_nHeight;
                thumbIds.Type = m_nFromSNS;
                thumbIds.ThumbIds = photoFile.m_lThumbnailId;
                Ex = photoFile.m_strFileExtension;
                size = 30 * 1024 * 1024;
            }

            //Preparation
            int pageNo = 0, imageNo = 0;
            boolean canPass = false;

            // The first free frame is chosen anew for each photo.
            for(int j=0;j<select_Image_status.size();j++) {
                for(int k=0;k<select_Image_status.get(j).size();k++) {
                    if(select_Image_status.get(j).get(k) == false) {
                        canPass=true;
                        pageNo=j;
                        imageNo=k;
                        break;
                    }
                }
                if(canPass)
                    break;
            }
            int tWid = MinWidHet.get(pageNo).get(imageNo).MinWidth;
            int tHig = MinWidHet.get(pageNo).get(imageNo).MinHeight;

            if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbIds)) {
                if(allow) {
                    if (Ex.toLowerCase().equals("jpg") || Ex.toLowerCase().equals("jpeg") || Ex.toLowerCase().equals("png") || Ex.toLowerCase().equals("heic") || Ex.toLowerCase().equals("heif")) {
                        if (Width <= 13000 && Height <= 13000) {
                            if (size <= 30 * 1024 * 1024) {
                                if (thumbIds.Type == 0)
                                    data.m_bSelected = true;
                                else
                                    photoFile.m_bSelected = true;
                                thumbIds.PageNo = pageNo;
                                thumbIds.ImageNo = imageNo;
                                thumbIds.IsLow = (Width < tWid || Height < tHig);

                                PhotoImageContents.selectedThumbIds.add(thumbIds);		// Add To List View
                                select_Image_status.get(pageNo).set(imageNo,true);

                                m_nSelPage = pageNo;
                                if (UpDownStatus)
                                    setChangeGallery(m_nSelPage);
                            }
                        }
                    }
                } else {
                    if (Ex.toLowerCase().equals("jpg") || Ex.toLowerCase().equals("jpeg") || Ex.toLowerCase().equals("png") || Ex.toLowerCase().equals("heic") || Ex.toLowerCase().equals("heif")) {
                        if (Width <= 13000 && Height <= 13000) {
                            if (size <= 30 * 1024 * 1024) {
                                if ((Width >= tWid && Height >= tHig)) {
                                    if (thumbIds.Type == 0)
                                        data.m_bSelected = true;
                                    else
                                        photoFile.m_bSelected = true;
                                    thumbIds.PageNo = pageNo;
                                    thumbIds.ImageNo = imageNo;
                                    PhotoImageContents.selectedThumbIds.add(thumbIds);		// Add To List View
                                    select_Image_status.get(pageNo).set(imageNo,true);
                                    m_nSelPage = pageNo;
                                    if (UpDownStatus)
                                        setChangeGallery(m_nSelPage);
                                }
                            }
                        }
                    }
                }
            }
            // Updates the header of the photo at position i; getPositionOfEntity returns the row
            // that shows it.
            checkAllSelected(DicaBookSelectImageActivity.this.data.get(getPositionOfEntity(i)).headerIndex);
        }
    }

    /**
     * Results other than RESULT_OK are ignored. The zoom viewer returns a new frame table that
     * replaces select_Image_status; a login result switches the grid to that source and lists all
     * its photos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( resultCode == RESULT_OK ) {
	        if( requestCode == RESULT_CODE_FOR_IMAGE_ZOOM ) {
                select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");
                showGridView();
                if(UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
	        } else if(requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
        		m_nFromSNS = SNS_KAKAO;
	        	txtDetailTitle.setText("카카오스토리");
	        	layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
	            layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
	            layoutSNSBottom.setVisibility(View.GONE);

	        	m_arrFileIndexs.clear();
	        	for(int i=0;i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();i++){
	        		m_arrFileIndexs.add(i);
	        	}
				makeImageData(0);
	        } else if(requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
	        	m_nFromSNS = SNS_GOOGLE;
	        	txtDetailTitle.setText("구글드라이브");
	        	layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
	            layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
	            layoutSNSBottom.setVisibility(View.GONE);

	        	m_arrFileIndexs.clear();
	        	for(int i=0;i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();i++){
	        		m_arrFileIndexs.add(i);
	        	}
				makeImageData(0);
	        } else if(requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
	        	m_nFromSNS = SNS_FACEBOOK;
	        	txtDetailTitle.setText("페이스북");
	        	layoutImage.setVisibility(View.VISIBLE);
	            findViewById(R.id.txtSortType).setVisibility(View.GONE);
	            layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
	            layoutSNSBottom.setVisibility(View.GONE);

	            m_arrFileIndexs.clear();
	        	for(int i=0;i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();i++){
	        		m_arrFileIndexs.add(i);
	        	}
				makeImageData(0);
	        } else if(requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
	        	m_nFromSNS = SNS_INSTAGRAM;
	        	txtDetailTitle.setText("인스타그램");
	        	layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
	            layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
	            layoutSNSBottom.setVisibility(View.GONE);

	        	m_arrFileIndexs.clear();
	        	for(int i=0;i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size();i++){
	        		m_arrFileIndexs.add(i);
	        	}
				makeImageData(0);
	        }
        }
    }

   /**
    * Collects the SNS originals not yet on disk as URL and path lists. It then turns the frame
    * table into one list per spread, holding a DicaBookFile or null for each frame, and opens the
    * editor with both, closing this screen.
    */
   void onNext() {
	   	ArrayList<String> list_url = new ArrayList<String>();
	   	ArrayList<String> list_path = new ArrayList<String>();
	   	for(int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
	   		PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(i);
	   		if(thumb.Type != 0) {
	   			SNSContents.SNSImageFile selPhotoFile = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
	   			File selPhotoFileGet = new File(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + selPhotoFile.m_strName);
	   			// originals not downloaded yet are passed on for download
	   			if(!FileManager.isFileExist(selPhotoFileGet)) {
					list_url.add(selPhotoFile.m_strOriginalUrl);
					list_path.add(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + selPhotoFile.m_strName);
	   			}
	   		}
	   	}

	   	mCurDicaBook.m_lstPhotoFiles.clear();
	   	// For each frame marked true, the first SelThumb with that page and frame supplies the
	   	// file. A frame marked true without such a SelThumb adds no entry.
	   	for(int i = 0; i < select_Image_status.size(); i++) {

	   		ArrayList<DicaBookFile> arrList = new ArrayList<DicaBookFile>();
	   		arrList.clear();

	   		for(int j=0; j < select_Image_status.get(i).size(); j++) {
	   			DicaBookFile imageInfo = new DicaBookFile();
	   			if(select_Image_status.get(i).get(j) == true) {
	   				for(int k=0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
	   					PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(k);
	   					if(thumb.PageNo == i && thumb.ImageNo == j) {
	   						if(thumb.Type == 0) {
	   			   				GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);

	   			   				// Size is read from the file when unknown, so the editor gets real
	   			   				// dimensions.
	   			   				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
	   			   					galleryFile.setImageSizeFromFile();
	   			   					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
	   			   				}
	   			   				
	   			   				imageInfo.m_nThumbId = galleryFile.m_lThumbnailId;
	   			   				imageInfo.m_strFilePath = galleryFile.m_strFullPath;
	   			   				imageInfo.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);
	   			   				imageInfo.m_Width = galleryFile.m_nWidth;
	   			   				imageInfo.m_Height = galleryFile.m_nHeight;
	   			   			} else {
	   			   				SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.get(thumb.ThumbIds.intValue());
	   				   			
	   				   			imageInfo.m_nThumbId = snsFile.m_lThumbnailId;
	   				   			// SNS files use the local path under the source's folder, the same
	   				   			// path list_path holds for photos still to download.
	   				   			imageInfo.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + snsFile.m_strName;
	   				   			imageInfo.m_nRotation = Utils.GetExifOrientation(imageInfo.m_strFilePath);
	   				   			imageInfo.m_Width = snsFile.m_nWidth;
	   				   			imageInfo.m_Height = snsFile.m_nHeight;
	   			   			}
	   						arrList.add(imageInfo);
	   						break;
	   					}
	   				}
	   			} else {
	   				arrList.add(null);
	   			}
	   		}

	   		mCurDicaBook.m_lstPhotoFiles.add(arrList);
	   	}

        Intent intent = new Intent(DicaBookSelectImageActivity.this, DicaBookMakeProductActivity.class);
        intent.putExtra("DicaBook",mCurDicaBook);
        intent.putExtra("Layout", mLayoutInfo);
		intent.putExtra("Url_List", list_url);
		intent.putExtra("File_Path", list_path);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Handles the photo at position no of the folder, then goes on to the next by calling itself,
     * until no reaches nFileCntInDir or the book is full. A photo smaller than its frame pauses
     * the chain with a PhotoCheckDlg; its dismiss places or drops the photo and calls onSelect
     * with the next position. With ALL_Apply set, the rest goes to selAllFiles using the last
     * answer.
     */
    void onSelect(int no){
        // The first call shows the loading view; each end path hides it again.
        if(no == 0)
        {
            if(findViewById(R.id.layoutLoading)!=null)
                findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }
        PhotoCheckDlg dlg = new PhotoCheckDlg(this);

        this.no=no;
        // End of the chain: redraws the visible part and hides the loading view.
        if(no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
            showGridView();
            if(UpDownStatus) {
                setGalleryAdapter();
            } else {
                showSelInfo();
            }
            if(findViewById(R.id.layoutLoading)!=null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            return;
        }

        if (ALL_Apply == true) {
            selAllFiles(Allow);
            showGridView();
            if(UpDownStatus) {
                setGalleryAdapter();
            } else {
                showSelInfo();
            }
            if(findViewById(R.id.layoutLoading)!=null)
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            // The apply-to-all choice is used once and then cleared.
            ALL_Apply = false;
            return;
        }

        int Width, Height;
        String Extension;
        String Path;
        final PhotoImageContents.SelThumb thumbID = new PhotoImageContents.SelThumb();
        GalleryContents.GalleryFile file = null;
        SNSContents.SNSImageFile snsFile = null;
        long size;

        if(m_nFromSNS == 0) {
            file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
            thumbID.ThumbIds = file.m_lThumbnailId;
            thumbID.Type = 0;

            if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                file.setImageSizeFromFile();
                file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
            }
            Width = file.m_nWidth;
            Height = file.m_nHeight;
            Extension = file.m_strFileExtension;
            Path = file.m_strFullPath;
            size = file.m_lSize;

        } else {
            snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
            thumbID.ThumbIds = snsFile.m_lThumbnailId;
            thumbID.Type = m_nFromSNS;
            Width = snsFile.m_nWidth;
            Height = snsFile.m_nHeight;
            Extension = snsFile.m_strFileExtension;
            Path = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] + snsFile.m_strName;
            size = 30 * 1024 * 1024;
        }

        if (thumbID.Type == 0)
            dlg.mFromSNS = false;
        else
            dlg.mFromSNS = true;

        // First free frame for this photo, kept final for the dialog's dismiss.
        int pageNo = 0;
        int imageNo = 0;
        boolean canPass = false;

        for(int i=0;i<select_Image_status.size();i++) {
            for(int j=0 ;j<select_Image_status.get(i).size(); j++) {
                if(select_Image_status.get(i).get(j) == false) {
                    canPass = true;
                    pageNo = i;
                    imageNo = j;
                    break;
                }
            }
            if(canPass)
                break;
        }
        final int finalPageNo = pageNo;
        final int finalImageNo = imageNo;

        int tWid = MinWidHet.get(pageNo).get(imageNo).MinWidth;
        int tHig = MinWidHet.get(pageNo).get(imageNo).MinHeight;
        final GalleryContents.GalleryFile finalGalleryFile = file;
        final SNSContents.SNSImageFile finalSnsFile = snsFile;

        if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumbID)) {
            // unsupported format, too high resolution or too large: skip this photo
            if (!Extension.toLowerCase().equals("jpg") && !Extension.toLowerCase().equals("jpeg") && !Extension.toLowerCase().equals("png") && !Extension.toLowerCase().equals("heic") && !Extension.toLowerCase().equals("heif") || Width > 13000 || Height > 13000 || size > 30 * 1024 * 1024) {
                // A photo failing the format, 13000-pixel or 30 MiB test is skipped, and the chain
                // moves on to the next position.
                checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
                if(++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if(UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                    if(findViewById(R.id.layoutLoading)!=null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }
                onSelect(this.no);
            } else if (Width < tWid || Height < tHig) {            // too small check
                // A small photo is flagged as chosen in its file at once. The dialog's dismiss
                // either adds it to the frame chosen above or clears the flag again.
                dlg.recommand_width = tWid;
                dlg.recommand_height = tHig;
                dlg.photo_width = Width;
                dlg.photo_height = Height;
                dlg.pageNo = pageNo;
                dlg.imageNo = imageNo;
                if (thumbID.Type == 0)
                    file.m_bSelected = true;
                else
                    snsFile.m_bSelected = true;
                dlg.mSelThumsArray.add(Path);
                dlg.mSelReasons.add("LOW");
            } else {
                if (thumbID.Type == 0)
                    file.m_bSelected = true;
                else
                    snsFile.m_bSelected = true;
                thumbID.PageNo = pageNo;
                thumbID.ImageNo = imageNo;
                thumbID.IsLow = false;

                // A photo that passes is placed at once, and the preview moves to its spread.
                PhotoImageContents.selectedThumbIds.add(thumbID);
                select_Image_status.get(pageNo).set(imageNo, true);

                m_nSelPage = pageNo;
                setChangeGallery(pageNo);

                checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

                if(++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                    showGridView();
                    if(UpDownStatus) {
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                    if(findViewById(R.id.layoutLoading)!=null)
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mloadingImageHandler.removeMessages(0);
                    return;
                }
                onSelect(this.no);
            }
        } else {
            // A photo already chosen is passed over.
            checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);
            if(++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
            {
                showGridView();
                if(UpDownStatus) {
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
                if(findViewById(R.id.layoutLoading)!=null)
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
                return;
            }
            onSelect(this.no);
        }
        // Only the small-photo branch fills the dialog, so it is shown only then; the other
        // branches have already moved on.
        if (dlg.mSelThumsArray.size() > 0) {
            Dlg_flag = true;

            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    // On yes the photo is added with IsLow and Allow becomes true; on no it is
                    // dropped and Allow becomes false. selAllFiles uses Allow when the user also
                    // chose apply-to-all.
                    if (dlg.mIsDirty) {
                        if (thumbID.Type == 0)
                            finalGalleryFile.m_bSelected = true;
                        else
                            finalSnsFile.m_bSelected = true;
                        thumbID.PageNo = finalPageNo;
                        thumbID.ImageNo = finalImageNo;
                        thumbID.IsLow = true;

                        PhotoImageContents.selectedThumbIds.add(thumbID);
                        select_Image_status.get(finalPageNo).set(finalImageNo, true);

                        m_nSelPage = finalPageNo;

                        Allow = true;
                    } else {
                        select_Image_status.get(finalPageNo).set(finalImageNo, false);
                        if (thumbID.Type == 0)
                            finalGalleryFile.m_bSelected = false;
                        else
                            finalSnsFile.m_bSelected = false;
                        Allow = false;
                    }
                    checkAllSelected(data.get(getPositionOfEntity(DicaBookSelectImageActivity.this.no)).headerIndex);
                    // The dismiss moves the chain on itself, since onSelect returned once the
                    // dialog was shown.
                    DicaBookSelectImageActivity.this.no++;
                    if (dlg.ALL_Select == true) {
                        ALL_Apply = true;
                    } else {
                        ALL_Apply = false;
                    }
                    if (DicaBookSelectImageActivity.this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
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
                    onSelect(DicaBookSelectImageActivity.this.no);
                }
            });
        }
    }

    /**
     * Animates the busy image through twelve frames every 100 ms by posting to itself. The index
     * starts at 0 and is raised before use, so the first message shows the second frame, and
     * reaching 12 wraps to 0. DownloadThumbnail removes the pending message to stop it.
     */
    private Handler mApplyingImageHandler = new Handler() {
        int imageIdx = 0;
        @Override
        public void handleMessage(android.os.Message msg) {
            // Stops posting once the busy image is gone from the layout.
            if (findViewById(R.id.imgApplying) == null) {
                return;
            }

            if (++imageIdx == 12) {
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
     * Downloads one SNS small image to a file. Meanwhile it shows the busy overlay and blocks grid
     * taps; afterwards it redraws the preview.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public int success;
        public String imageUrl;
        public String filePath;

        public DownloadThumbnail(String url, String path) {
            imageUrl = url;
            filePath = path;
        }
        @Override
        protected void onPreExecute() {
            success = 0;
            if (findViewById(R.id.applyLayout)!=null)
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File f = new File(filePath);

            // An existing file is kept, so each thumbnail path is downloaded at most once.
            if (!f.exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void file_url) {
            super.onPostExecute(file_url);
            // Redraws the preview so the new file can appear, then restores taps.
            setGalleryAdapter();
            if (findViewById(R.id.applyLayout) != null)
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            mApplyingImageHandler.removeMessages(0);
            OnTouch = true;
            runOnUiThread(new Runnable() {
            	public void run() {
            		
            	}
            });
        }
    }

    /**
     * On yes, goes back to design selection and drops both the current and the saved selection.
     */
    @Override
    public void onBackPressed() {
        Confirm2Dlg dlg = new Confirm2Dlg(this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                if (dlg.mIsDirty) {
                    isLoading=false;
                    Intent intent = new Intent(DicaBookSelectImageActivity.this, DicaBookDesignSelectActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                    PhotoImageContents.selectedThumbIds.clear();
                    deleteSelectedPhotos();
                }
            }
        });
    }

    /**
     * Later resumes rebuild the folder list only when reLoadGallery returns true; the first resume
     * is covered by the load chain from onCreate.
     */
    public void onResume() {
        super.onResume();
        if( !mFirstLoad ) {
            if( reLoadGallery() )
                GalleryList();
        } else {
            mFirstLoad = false;
        }
    }

    /**
     * Waits, 50 ms at a time, until layoutImage has a width. It then loads the gallery, builds the
     * folder list, stops the loading animation and shows the help screen.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(layoutImage.getWidth() <= 0) {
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
     * Polls every 50 ms until mLoadCount equals count, then hands over to mGetWidHandler.
     */
    private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if( mLoadCount != count ) {
                mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mGetWidHandler.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Marks the header as all-selected exactly when each photo in its dataList is in
     * selectedThumbIds. With three photos and the second unchosen, j stops at 1 and the mark is
     * cleared. A header with no photos gets the mark, as j equals 0 at once.
     */
    private void checkAllSelected(int headerIndex) {
        PinnedHeaderEntity<Integer> headerEntity = data.get(headerIndex);
        int j = 0;
        while (j < headerEntity.dataList.size())
        {
            int nIndex = data.get(headerEntity.dataList.get(j)).getData();
            PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
            thumbIds.Type = m_nFromSNS;
            if (m_nFromSNS == 0)
                thumbIds.ThumbIds = GalleryContents.galleryFiles.elementAt(nIndex).m_lThumbnailId;
            else
                thumbIds.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex).m_lThumbnailId;
            int calc = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbIds);
            if (calc < 0)
            {
                break;
            }
            j++;
        }

        if (j == headerEntity.dataList.size())
            headerEntity.setAllSelect(true);
        else
            headerEntity.setAllSelect(false);
    }

    /**
     * A header whose photos are all chosen deselects them all. Otherwise, unless the book is full,
     * a SelectAllPhotoOfDayTask chain places its photos. Empty headers do nothing.
     */
    private void clickHeader(int position) {
        PinnedHeaderEntity<Integer> headerEntity = mAdapter.getData().get(position);

        if (headerEntity.dataList.size() == 0)
            return;

        if (headerEntity.isAllSelect())
        {
            headerEntity.setAllSelect(false);

            GalleryContents.GalleryFile data = null;
            SNSContents.SNSImageFile photoFile = null;

            // The header's photos are read at the rows right after it, positions position+1 to
            // position+size, which is how makeImageData lays them out.
            for (int i = 1; i <= headerEntity.dataList.size(); i++)
            {
                int nIndex = mAdapter.getData().get(position + i).getData();
                PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
                thumbIds.Type = m_nFromSNS;
                if (m_nFromSNS == 0)
                {
                    data = GalleryContents.galleryFiles.elementAt(nIndex);
                    thumbIds.ThumbIds = data.m_lThumbnailId;
                }
                else
                {
                    photoFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex);
                    thumbIds.ThumbIds = photoFile.m_lThumbnailId;
                }

                int calc = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbIds);

                if (calc >= 0)
                {                        // 이미 있다면 Remove
                    PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(calc);
                    // For a phone photo, data points at the file; for an SNS photo, photoFile
                    // does.
                    if (thumb.Type == 0)
                        data.m_bSelected = false;
                    else
                        photoFile.m_bSelected = false;

                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, thumb);
                    select_Image_status.get(thumb.PageNo).set(thumb.ImageNo, false);

                    if(UpDownStatus) {
                        setChangeGallery(thumb.PageNo);
                        setGalleryAdapter();
                    } else {
                        showSelInfo();
                    }
                }
            }
            showGridView();
        } else {
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
            	ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }

            mSelectedHeaderEntity = headerEntity;
            m_nDayPhotoCount = headerEntity.dataList.size();
            new SelectAllPhotoOfDayTask().execute();
        }
    }

    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    /**
     * Places the chosen header's photos in steps. Each run calls selectAllPhotoOfDay on the UI
     * thread, which places photos until it meets one smaller than its frame and fills the dialog
     * with it. The dismiss handles that photo and starts a new task for the rest. The chain ends
     * when m_nDayPhotoCount reaches 0 or the book is full.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
            photoCheckDlg = new PhotoCheckDlg(DicaBookSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            // galleryFile stays null unless a small photo is found, which decides whether the
            // dialog is shown.
            photoCheckDlg.galleryFile = null;

            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                    if(dlg.mIsDirty) {
                        // A confirmed small photo takes the first free frame, marked IsLow.
                        // Choosing apply-to-all sets ALL_Apply, so later small photos of this
                        // header are placed without asking.
                        dlg.galleryFile.m_bSelected = true;
                        int pageNo = 0, imageNo = 0;
                        boolean bFlag = false;
                        for (int i=0;i<select_Image_status.size();i++) {
                            for (int j=0 ;j<select_Image_status.get(i).size(); j++) {
                                if (select_Image_status.get(i).get(j) == false) {
                                    bFlag = true;
                                    pageNo = i;
                                    imageNo = j;
                                    break;
                                }
                            }
                            if(bFlag)
                                break;
                        }

                        PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
                        selThumb.Type = 0;
                        selThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        selThumb.IsLow = true;
                        selThumb.PageNo = pageNo;
                        selThumb.ImageNo = imageNo;

                        PhotoImageContents.selectedThumbIds.add(selThumb);
                        select_Image_status.get(pageNo).set(imageNo,true);

                        boolean bExist = false;
                        for (int j = 0; j < select_Image_status.get(pageNo).size(); j++) {
                            if (select_Image_status.get(pageNo).get(j) == false) {
                                bExist = true;
                                break;
                            }
                        }

                        if (bExist) {
                            m_nSelPage = pageNo;
                        } else {
                            m_nSelPage = pageNo+1;
                        }

                        if (dlg.ALL_Select){
                            ALL_Apply = true;
                        } else {
                            ALL_Apply = false;
                        }
                    }
                    // Counts off the photo the dialog handled, placed or not, before the next
                    // step.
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
            // Runs on the UI thread. selectAllPhotoOfDay stops at the first low-resolution photo
            // by filling photoCheckDlg, and the dialog is shown only when galleryFile was set.
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if (photoCheckDlg.galleryFile != null) {
                photoCheckDlg.show();
            }

            // At the end, the header's mark is rechecked through its first photo's headerIndex and
            // the visible part is redrawn.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_Apply = false;
                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                if (UpDownStatus) {
                    setChangeGallery(m_nSelPage);
                    setGalleryAdapter();
                } else {
                    showSelInfo();
                }
            }
        }
    }

    /**
     * Goes through the header's photos from the first not yet handled, at position dataList.size()
     * - m_nDayPhotoCount; with 5 photos and a count of 2 it starts at the fourth. Chosen and
     * failing photos are counted off, and passing ones are placed. A small one ends the call with
     * the dialog filled and the count unchanged, so the dismiss counts it.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
            return;

        int Width, Height;
        String Ex, Path;

        while (m_nDayPhotoCount > 0) {
            int nPos = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            int nIndex = mAdapter.getData().get(nPos).getData();

            PhotoImageContents.SelThumb thumbIds = new PhotoImageContents.SelThumb();
            thumbIds.Type = m_nFromSNS;
            long size;
            GalleryContents.GalleryFile galleryFile = null;
            SNSContents.SNSImageFile snsFile = null;

            if (m_nFromSNS == 0) {
                galleryFile = GalleryContents.galleryFiles.elementAt(nIndex);
                thumbIds.ThumbIds = galleryFile.m_lThumbnailId;
            }
            else
            {                    // SNS
                snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIndex);
                thumbIds.ThumbIds = snsFile.m_lThumbnailId;
            }

            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumbIds) < 0) {
                if (thumbIds.Type == 0) {
                    if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
                        galleryFile.setImageSizeFromFile();
                        galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
                    }

                    Width = galleryFile.m_nWidth;
                    Height = galleryFile.m_nHeight;
                    Ex = galleryFile.m_strFileExtension;
                    Path = galleryFile.m_strFullPath;
                    size = galleryFile.m_lSize;
                }
                else {
                    Width = snsFile.m_nWidth;
                    Height = snsFile.m_nHeight;
                    String Name = GlobalConst.PHOTO_FROM_SNS_DIR[thumbIds.Type] + snsFile.m_strName;
                    Ex = snsFile.m_strFileExtension; Path = snsFile.m_strOriginalUrl;
                    // For SNS photos the small image is downloaded, as in a tap.
                    DownloadThumbnail task = new DownloadThumbnail(snsFile.m_strSmallUrl, Name+"_.jpg");
                    task.execute();
                    size = 30 * 1024 * 1024;
                }

                if (Width < 0 || Height < 0)
                    Ex = "UNKNOWN";
                int pageNo = 0, imageNo = 0;
                int found = 0;
                for (int i = 0; i < select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        if (select_Image_status.get(i).get(j) == false) {
                            imageNo = j;
                            pageNo = i;
                            found = 1;
                            break;
                        }
                    }
                    if (found != 0)
                        break;
                }

                int tWid = MinWidHet.get(pageNo).get(imageNo).MinWidth;
                int tHig = MinWidHet.get(pageNo).get(imageNo).MinHeight;
                // The shorter side is compared with the frame's minimum width, as in
                // getSelectedPhotos.
                if (Width > Height) {
                    int tmp = Height;
                    Height = Width;
                    Width = tmp;
                }

                // With apply-to-all set, small photos are placed and marked IsLow instead of being
                // asked about.
                if (ALL_Apply) {
                    // Check Resolution, File Size
                    if (!Ex.toLowerCase().equals("jpg") && !Ex.toLowerCase().equals("jpeg") && !Ex.toLowerCase().equals("png") && !Ex.toLowerCase().equals("heic") && !Ex.toLowerCase().equals("heif") || Width > 13000 || Height > 13000 || size > 30 * 1024 * 1024) {
                        m_nDayPhotoCount--;
                        continue;
                    } else {
                        if (thumbIds.Type == 0)
                            galleryFile.m_bSelected = true;
                        else
                            snsFile.m_bSelected = true;
                        thumbIds.PageNo = pageNo;
                        thumbIds.ImageNo = imageNo;
                        if (Width < tWid || Height < tHig)
                            thumbIds.IsLow = true;
                        PhotoImageContents.selectedThumbIds.add(thumbIds);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        int i = 0;
                        boolean tmp = false;
                        while (i < select_Image_status.get(pageNo).size()) {
                            if (select_Image_status.get(pageNo).get(i) == false) {
                                tmp = true;
                                break;
                            }
                            i++;
                        }
                        if (tmp)
                            m_nSelPage = pageNo;
                        else
                            m_nSelPage = pageNo + 1;
                        m_nDayPhotoCount--;
                        // Stops at IMG_COUNT even with photos left; the task then ends the chain.
                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            return;
                        continue;
                    }
                } else {
                    // Check Resolution, File Size
                    if (!Ex.toLowerCase().equals("jpg") && !Ex.toLowerCase().equals("jpeg") && !Ex.toLowerCase().equals("png") && !Ex.toLowerCase().equals("heic") && !Ex.toLowerCase().equals("heif") || Width > 13000 || Height > 13000 || size > 30 * 1024 * 1024) {
                        m_nDayPhotoCount--;
                        continue;
                    } else if (Width < tWid || Height < tHig) {
                        // The first small photo is handed to the dialog, and the call returns
                        // without counting it off.
                        dlg.galleryFile = galleryFile;
                        dlg.photo_width = Width;
                        dlg.photo_height = Height;
                        dlg.mSelThumsArray.add(Path);
                        dlg.mSelReasons.add("LOW");
                        dlg.recommand_width = tWid;
                        dlg.recommand_height = tHig;
                        return;
                    } else {
                        if (thumbIds.Type == 0)
                            galleryFile.m_bSelected = true;
                        else
                            snsFile.m_bSelected = true;
                        thumbIds.PageNo = pageNo;
                        thumbIds.ImageNo = imageNo;
                        if (Width < tWid || Height < tHig)
                            thumbIds.IsLow = true;
                        PhotoImageContents.selectedThumbIds.add(thumbIds);
                        select_Image_status.get(pageNo).set(imageNo, true);
                        int i = 0;
                        boolean tmp = false;
                        while (i < select_Image_status.get(pageNo).size()) {
                            if (select_Image_status.get(pageNo).get(i) == false) {
                                tmp = true;
                                break;
                            }
                            i++;
                        }
                        if (tmp)
                            m_nSelPage = pageNo;
                        else
                            m_nSelPage = pageNo + 1;
                        m_nDayPhotoCount--;
                        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
                            return;
                        continue;
                    }
                }
            } else {
                m_nDayPhotoCount--;
            }
        }
    }

    /**
     * Returns the grid row showing the photo at position index of m_arrFileIndexs, matching type 2
     * rows by their stored index. With no match it returns 0.
     */
    private int getPositionOfEntity(int index) {
        int ret = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getItemType() == 2 && m_arrFileIndexs.get(index).equals(data.get(i).getData())) {
                ret = i;
                break;
            }
        }
        return ret;
    }
}
