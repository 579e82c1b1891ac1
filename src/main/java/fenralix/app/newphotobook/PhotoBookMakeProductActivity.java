/*
 * Shows a progress screen while a photo book is prepared for editing. A background task may first
 * download the source photos, then loads the server design data, attaches matching discount events
 * to categories and designs, and sets the cover edit size. For a book reopened from the cart it
 * also rebuilds the design info from the book's own pages and checks which resource files exist
 * locally. The task then downloads missing deco and background files for each page template and
 * runs face detection on each photo to record face areas. A handler-driven watchdog compares the
 * progress stage and percent at each interval and offers a retry when neither has changed. On
 * success the results go to the edit activity through its static fields, or to the update activity
 * when resources are missing; when that activity returns OK, the task runs again.
 */
package fenralix.app.newphotobook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.airophotobook.AiroServerXML;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * The static mCurPhotoBook must be set before this activity starts, because the task and the
 * dialogs read it without a null check.
 */
public class PhotoBookMakeProductActivity extends BaseActivity {
    LayoutInfo mLayoutInfo;

    /**
     * When true, the Layout, Url_List and File_Path extras are not read, and the task rebuilds the
     * design info from the book's page list.
     */
    boolean m_bFrom_Cart = false;
    ArrayList<CoverRange> mAllCoverRangeInfos;
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
    ArrayList<BookConfig> mAllBookconfiges = new ArrayList<BookConfig>();
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Parallel to mDesignCategoryInfos: entry i holds the designs whose category_code equals the
     * code of category i, in the order they appear in mAllDesignInfos.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    TextView txtUpdateName, txtCount, txtPercent;
    ProgressBar mProgressBar;
    FaceDetector mFaceDetector;

    /**
     * Handed on unchanged to the edit or update activity through their own static fields.
     */
    public static PhotoBookInfo mCurPhotoBook;
    /**
     * Parallel to File_Path: photo i is downloaded from Url_List entry i to File_Path entry i. The
     * loop counts by File_Path, so File_Path must not be longer than Url_List.
     */
    ArrayList<String> Url_List = new ArrayList<String>();
    ArrayList<String> File_Path = new ArrayList<String>();

    /**
     * The task currently running. It is replaced on a retry or after the update screen returns,
     * and a task that has not finished is cancelled first.
     */
    MakeProduct makeProduce;

    /**
     * Set by checkResource. When true, onPostExecute opens the update screen instead of the
     * editor.
     */
    boolean needUpdate = false;
    /**
     * checkProcVal is the last percent drawn on the bar and checkType is the stage code from the
     * last progress update. The watchdog compares both with the old values saved at its previous
     * tick.
     */
    int checkProcVal;
    int checkType;
    /**
     * A value of -1 can never equal a real stage or percent, so the first tick after a start
     * always counts as progress.
     */
    int oldCheckVal;
    int oldCheckType;
    /**
     * Each tick posts the next tick only while this flag is true.
     */
    Boolean checkStartFlag = false;

    /**
     * Created in onCreate on the main thread, so the watchdog ticks and the dialogs it shows run
     * on the UI thread.
     */
    private Handler mHandler;
    // 진행 상태 체크 타이머 간격 (50초)
    private int mInterval = 50000;

    // 간격 동안 진행 단계와 진행률이 바뀌지 않으면 재시도 여부를 묻는다
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
                    Confirm2Dlg Dlg = new Confirm2Dlg(PhotoBookMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                    Dlg.show();
                    // The watchdog stops before the user answers, so no second dialog can stack on
                    // this one. Because checkStartFlag is now false, the finally block below does
                    // not post another tick.
                    stopRepeatingTask();
                    Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // When mIsDirty is set, the task restarts; otherwise the screen is
                            // left.
                            if (Dlg.mIsDirty) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Cancelling the old task first keeps two tasks from
                                        // filling the same lists and book fields at once.
                                        if (makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED) {
                                            makeProduce.cancel(true);
                                        }
                                        makeProduce = new MakeProduct();
                                        makeProduce.execute();

                                        // With the snapshots reset, the immediate check inside
                                        // startRepeatingTask sees a change, so the next real
                                        // comparison comes one full interval later.
                                        oldCheckType = -1;
                                        oldCheckVal = -1;
                                        startRepeatingTask();
                                    }
                                });
                            } else {
                                // From the cart, the user goes back to the cart. Otherwise the
                                // user goes back to design selection and the chosen thumbnail ids
                                // are cleared.
                                if (m_bFrom_Cart) {
                                    makeProduce.cancel(true);
                                    Intent intent = new Intent(PhotoBookMakeProductActivity.this, CartActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                } else {
                                    Intent intent = new Intent(PhotoBookMakeProductActivity.this, PhotoBookDesignSelectActivity.class);
                                    intent.putExtra("Product", mCurPhotoBook.m_nProductType);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                    makeProduce.cancel(true);
                                    PhotoImageContents.selectedThumbIds.clear();
                                }
                            }
                        }
                    });
                }
                // The snapshot is taken on every tick, even when the dialog was just shown, so a
                // restart compares against fresh values.
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                if (checkStartFlag)
                    mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.make_newcalendar);

        // Only a new book brings its layout and photo lists as extras; a cart book takes
        // everything from mCurPhotoBook.
        m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
        if (!m_bFrom_Cart) {
            mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
            Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
            File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
        }
        txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
        txtCount = (TextView) findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPercent = (TextView) findViewById(R.id.txtPercent);

        // Tracking is off because each photo is a single still frame. Only the position and size
        // of each face are read later.
        mFaceDetector = new FaceDetector.Builder(this).setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();

        // execute runs onPreExecute right away on this thread, which resets the bar before the
        // first watchdog check below.
        makeProduce = new MakeProduct();
        makeProduce.execute();

        oldCheckVal = -1;
        oldCheckType = -1;

        // startRepeatingTask runs one check at once, and each check then posts the next one every
        // mInterval.
        checkStartFlag = true;
        mHandler = new Handler();
        startRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
        // The detector is released under the same lock that guards detection in doInBackground, so
        // it cannot be released in the middle of a detect call. A task that is still running then
        // sees isDestroyed and skips detection.
        synchronized (mFaceDetector) {
            mFaceDetector.release();
        }
    }

    /**
     * Runs one check now, on the caller's thread. Its finally block posts the next check because
     * the flag is already true.
     */
    void startRepeatingTask() {
        checkStartFlag = true;
        mStatusChecker.run();
    }

    /**
     * removeCallbacks drops the tick that is waiting, and clearing the flag stops a tick that is
     * running now from posting again.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag = false;
    }

    @Override
    public void onBackPressed() {
        // On confirmation the user always goes to design selection, whatever the value of
        // m_bFrom_Cart, and the task is cancelled after the new activity starts.
        Confirm2Dlg Dlg = new Confirm2Dlg(PhotoBookMakeProductActivity.this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        Dlg.show();
        Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((Confirm2Dlg) dialog).mIsDirty) {
                    Intent intent = new Intent(PhotoBookMakeProductActivity.this, PhotoBookDesignSelectActivity.class);
                    intent.putExtra("Product", mCurPhotoBook.m_nProductType);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    makeProduce.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * An event matches when its cover and its size are each either empty, meaning any value, or
     * equal to the type and size derived from nScorllPos. For example, an empty cover and an equal
     * size give nRes 2 and true; a differing cover caps nRes at 1 and gives false. Both fields
     * must be non-null.
     */
    public boolean isMatch(PhotoBookDiscountEventInfo pcBookDisInfo, int nScorllPos) {
        boolean bIsMatch = false;
        int nRes = 0;
        String photobook_type = GlobalFunction.getPhotoBookType(nScorllPos);
        String photobook_size = GlobalFunction.getPhotoBookSize(nScorllPos);
        if (pcBookDisInfo.cover.isEmpty()) nRes++;
        else if (pcBookDisInfo.cover.equals(photobook_type)) nRes++;
        if (pcBookDisInfo.size.isEmpty()) nRes++;
        else if (pcBookDisInfo.size.equals(photobook_size)) nRes++;
        if (nRes == 2) bIsMatch = true;
        return bIsMatch;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the update screen opened from onPostExecute. RESULT_OK means the missing
        // files were handled, so the whole task runs again with needUpdate cleared and the
        // watchdog restarted; any other result closes this screen.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    needUpdate = false;
                    makeProduce = new MakeProduct();
                    makeProduce.execute();
                    oldCheckType = -1;
                    oldCheckVal = -1;
                    startRepeatingTask();
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * Progress is published as the tuple (stage, step, total). Stage 0 is photo download, 1 is
     * background, 2 and 3 are deco files and icons, and 4 is face detection. isSuccessed is set
     * only when a path reaches its end.
     */
    private class MakeProduct extends AsyncTask<Void, Integer, Void> {
        private boolean isSuccessed = false;
        private int nCount = 0;
        private int mCurProgress = 0;
        private int mCurPercent = 0;
        private int mLastPercent = 0;
        /**
         * Built when the task is constructed on the main thread, so it updates views safely. It
         * also records the drawn percent for the watchdog.
         */
        private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    mProgressBar.setProgress(mCurPercent);
                    txtPercent.setText(mCurPercent + "%");
                    checkProcVal = mCurPercent;
                }
                return true;
            }
        });
        /**
         * Every 10 ms the shown percent moves one step toward mLastPercent, so the bar climbs
         * smoothly instead of jumping. The handler reschedules itself whether or not it advanced,
         * until the task is cancelled or finished.
         */
        private final Handler mTimerHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (mCurPercent < mLastPercent) {
                    mCurPercent++;
                    mShowPercentHandler.sendEmptyMessage(0);
                }
                if (!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
                    mTimerHandler.sendEmptyMessageDelayed(0, 10);
                return true;
            }
        });

        protected void onPreExecute() {
            // The bar is reset on every run, so a retried task starts again from 0 out of 100.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }

        @SuppressWarnings("unused")
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Starts the smoothing timer. Its messages run on the main thread, where the
                // handler was created, and not on this worker thread.
                mTimerHandler.sendEmptyMessageDelayed(0, 3);
                //디자인, 레이아웃 xml초기화 [CoverRange]
                if (!m_bFrom_Cart) {
                    //photo_original 다운로드 필요에 따라서
                    if(Url_List.size() > 0){
                        nCount = File_Path.size();
                        mCurProgress = 0;
                        for(int i = 0; i < nCount; i ++){
                            // Each step is published before its download, so the counter shows the
                            // item in progress and the watchdog can see a download that hangs.
                            publishProgress(0,++mCurProgress,nCount);
                            if (isCancelled())
                                return null;
                            Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
                        }

                    }
                }

                // Its lists replace this activity's design data. mDesignByCategory is cleared
                // first, so a rerun rebuilds it instead of adding to it.
                PhotoBookDesignServerXML photoBookDesignServerXML = new PhotoBookDesignServerXML(PhotoBookMakeProductActivity.this, mCurPhotoBook.m_nProductType);
                mAllCoverRangeInfos = photoBookDesignServerXML.mAllServerRangeInfos;
                mAllDesignInfos = photoBookDesignServerXML.mAllServerDesignInfos;
                mAllBookconfiges = photoBookDesignServerXML.mAllServerBookConfigInfos;
                mDesignByCategory.clear();
                mDesignCategoryInfos = photoBookDesignServerXML.mDesignCategoryInfos;
                // The first category event that matches the product applies to every design in
                // that category. Only when no category event matches does each design take the
                // first match from its own list. Every design also gets the category's full event
                // list.
                for (DesignCategoryInfo designCategoryInfo : mDesignCategoryInfos) {
                    ArrayList<DesignInfo> designInfos = new ArrayList<DesignInfo>();
                    if(designCategoryInfo.discountEventList.size() > 0){
                        PhotoBookDiscountEventInfo pcBookDisInfo;
                        for(int i = 0; i < designCategoryInfo.discountEventList.size(); i++){
                            pcBookDisInfo = designCategoryInfo.discountEventList.get(i);
                            if (isMatch(pcBookDisInfo, mCurPhotoBook.m_nProductType)) {
                                designCategoryInfo.discountEvent = pcBookDisInfo;
                                designCategoryInfo.discountEventFlag = true;
                                break;
                            }
                        }
                    }
                    for (DesignInfo designInfo : mAllDesignInfos) {
                        if (designCategoryInfo.code.equals(designInfo.category_code)) {
                            if(designCategoryInfo.discountEventFlag == false){
                                PhotoBookDiscountEventInfo pcBookDisInfo;
                                for(int i = 0; i < designInfo.discountEventList.size(); i++){
                                    pcBookDisInfo = designInfo.discountEventList.get(i);
                                    if (isMatch(pcBookDisInfo, mCurPhotoBook.m_nProductType)) {
                                        designInfo.discountEvent = pcBookDisInfo;
                                        designInfo.discountEventFlag = true;
                                        break;
                                    }
                                }
                            }else{
                                designInfo.discountEvent = designCategoryInfo.discountEvent;
                                designInfo.discountEventFlag = true;
                            }
                            designInfo.categoryDiscountEventList = designCategoryInfo.discountEventList;
                            designInfos.add(designInfo);
                        }
                    }
                    mDesignByCategory.add(designInfos);
                }

                //커버레인지 초기화
                if (GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")) {
                    for (CoverRange rangeInfo : mAllCoverRangeInfos) {
                        String photobook_code = GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType);
                        if (mCurPhotoBook.m_nPaperType != null) {
                            if (mCurPhotoBook.m_nPaperType.equals("LF")) {
                                photobook_code += "^LF";
                            }
                        }
                        if (photobook_code.equals(rangeInfo.id)) {

                            mCurPhotoBook.mEditWidth = rangeInfo.edit_width;
                            mCurPhotoBook.mEditHeight = rangeInfo.edit_height;
                            break;
                        }
                    }
                }

                // A book reopened from the cart takes its design info either from the airo config
                // or from the matching server design.
                if (m_bFrom_Cart) {
                    if (mCurPhotoBook.m_sCoverDesign_BookContent.equals("airo_photobook") ||
                            mCurPhotoBook.m_sDesign_BookContent.equals("airo_photobook")) {
                        AiroServerXML airoServerXML = new AiroServerXML(PhotoBookMakeProductActivity.this, mCurPhotoBook.m_nProductType);
                        airoServerXML.getConfigInfo();
                        //기존 커버디자인의 맞게끔 정렬한다. (확실하진 않음)
                        String str_cover_layout_xml = mCurPhotoBook.m_vtPageList.get(0).layoutXml;
                        String sort = "1";
                        for(int i = 0; i < airoServerXML.mAllServerItems.size(); i++){
                            DesignInfo.ConfigItemInfo configItemInfo = airoServerXML.mAllServerItems.get(i);
                            if(configItemInfo.type.equals("cover")
                                    && str_cover_layout_xml.equals(configItemInfo.layout_xml)){
                                sort = configItemInfo.sort;
                                break;
                            }
                        }
                        // Cleared before refilling, so running the task again after a retry or
                        // the update screen does not append a second copy of the cover items.
                        mCurPhotoBook.m_CoverDesign.items.clear();
                        // Keeps only the cover items that share the current book form and the
                        // chosen sort group.
                        for(int i = 0; i < airoServerXML.mAllServerItems.size(); i++){
                            DesignInfo.ConfigItemInfo configItemInfo = airoServerXML.mAllServerItems.get(i);
                            String str_config_BForm = GlobalFunction.getPhotoBook_Form(GlobalFunction.getPhotoBookProduct(configItemInfo.size));
                            String str_cur_BForm = GlobalFunction.getPhotoBook_Form(mCurPhotoBook.m_nProductType);
                            if(configItemInfo.type.equals("cover")
                                    && str_config_BForm.equals(str_cur_BForm)
                                    && configItemInfo.sort.equals(sort)){
                                mCurPhotoBook.m_CoverDesign.items.add(configItemInfo);
                            }
                        }

                        // m_Design is rebuilt from the book's own pages instead of a server
                        // design. Page type 1 becomes cover, 2 prolog, 3 epilog, and any other
                        // type a page with an increasing sort. For example, pages [cover, page,
                        // page, epilog] give the pages sort "1" and "2".
                        mCurPhotoBook.m_Design = new DesignInfo();
                        mCurPhotoBook.m_Design.book_type = "H";
                        mCurPhotoBook.m_Design.book_form = "square";
                        mCurPhotoBook.m_Design.book_content = "airo_photobook";
                        mCurPhotoBook.m_Design.name = "아이로";
                        mCurPhotoBook.m_Design.category_code = "simple";
                        mCurPhotoBook.m_sDesignName = "아이로";
                        mCurPhotoBook.m_sCoverDesign_BookContent = "airo_photobook";
                        mCurPhotoBook.m_sDesign_BookContent = "airo_photobook";
                        int nSort = 1;
                        for(int i = 0; i < mCurPhotoBook.m_vtPageList.size(); i++){
                            NewPhotoBookPage pageInfo = mCurPhotoBook.m_vtPageList.get(i);
                            DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                            if(pageInfo.mPageType == 1){ //cover
                                configItemInfo.type = "cover";
                                configItemInfo.background_xml = pageInfo.backgroundXml;
                                configItemInfo.layout_xml = pageInfo.layoutXml;
                                configItemInfo.deco_xml = pageInfo.decoXml;
                                configItemInfo.size = GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType);
                                mCurPhotoBook.m_Design.items.add(configItemInfo);
                            }else if(pageInfo.mPageType == 2){
                                configItemInfo.type = "prolog";
                                configItemInfo.background_xml = pageInfo.backgroundXml;
                                configItemInfo.layout_xml = pageInfo.layoutXml;
                                configItemInfo.deco_xml = pageInfo.decoXml;
                                mCurPhotoBook.m_Design.items.add(configItemInfo);
                            }else if(pageInfo.mPageType == 3){
                                configItemInfo.type = "epilog";
                                configItemInfo.background_xml = pageInfo.backgroundXml;
                                configItemInfo.layout_xml = pageInfo.layoutXml;
                                configItemInfo.deco_xml = pageInfo.decoXml;
                                mCurPhotoBook.m_Design.items.add(configItemInfo);
                            }else{
                                configItemInfo.type = "page";
                                configItemInfo.background_xml = pageInfo.backgroundXml;
                                configItemInfo.layout_xml = pageInfo.layoutXml;
                                configItemInfo.deco_xml = pageInfo.decoXml;
                                configItemInfo.sort = String.valueOf(nSort);
                                nSort++;
                                mCurPhotoBook.m_Design.items.add(configItemInfo);
                            }
                        }
                    } else {
                        // The first server design whose book_content matches becomes m_Design. If
                        // the book has no cover content, the cover falls back to m_Design and its
                        // content.
                        for (DesignInfo designInfo_ : photoBookDesignServerXML.mAllServerDesignInfos) {
                            if (mCurPhotoBook.m_sDesign_BookContent.equals(designInfo_.book_content)) {
                                mCurPhotoBook.m_Design = designInfo_;
                                mCurPhotoBook.m_sDesignName = designInfo_.name;
                                break;
                            }
                        }
                        for (DesignInfo designInfo_ : photoBookDesignServerXML.mAllServerDesignInfos) {
                            if (mCurPhotoBook.m_sCoverDesign_BookContent == null || mCurPhotoBook.m_sCoverDesign_BookContent.equals("")) {
                                mCurPhotoBook.m_CoverDesign = mCurPhotoBook.m_Design;
                                mCurPhotoBook.m_sCoverDesign_BookContent = mCurPhotoBook.m_Design.book_content;
                            }
                            if (mCurPhotoBook.m_sCoverDesign_BookContent.equals(designInfo_.book_content)) {
                                mCurPhotoBook.m_CoverDesign = designInfo_;
                                break;
                            }
                        }
                    }

                    // When files are missing, the task ends as a success right here, and
                    // onPostExecute opens the update screen instead of preparing the pages.
                    if (checkResource()) {
                        isSuccessed = true;
                        return null;
                    }
                }

                String deco_path = GlobalConst.PHOTOBOOK_DECO_PATH;
                GlobalFunction.MakeDirectory(deco_path);
                // Adds one step for the sample text file after the items. For example, 5 items
                // give nCount 6, and the final publish shows 6/6, which is 100%.
                nCount = mCurPhotoBook.m_Design.items.size() + 1;
                mCurProgress = 0;
                for (int i = 0; i < mCurPhotoBook.m_Design.items.size(); i++) {
                    String deco_xml = mCurPhotoBook.m_Design.items.get(i).deco_xml;
                    if (deco_xml != null) {
                        File fileDeco = new File(deco_path + deco_xml);
                        // Null or empty names are skipped, and files already on disk are reused
                        // and not downloaded again.
                        if (!deco_xml.isEmpty() && !fileDeco.exists())
                            Utils.downloadFile(Utils.getServer(PhotoBookMakeProductActivity.this) + "/download/photobook_s8/deco/" + deco_xml, deco_path + deco_xml);
                    }
                    publishProgress(2, ++mCurProgress, nCount);
                    if (isCancelled())
                        return null;
                }
                GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);
                File sampleTextFile = new File(GlobalConst.SAMPLE_TEXT_PATH);
                if (!sampleTextFile.exists()) {
                    Utils.downloadFile(Utils.getServer(PhotoBookMakeProductActivity.this) + "/download/textbox/horizontal_11pt.xml", GlobalConst.SAMPLE_TEXT_PATH);
                }
                publishProgress(2, ++mCurProgress, nCount);


                if (!mCurPhotoBook.m_bAiro) {
                    // Builds the page templates that the stages below walk through, and stores
                    // them in the editor's static field. The second argument is true only for a
                    // book that does not come from the cart.
                    PhotoBookEditActivity.mPageListTemplate = mCurPhotoBook.initPhotoBook(PhotoBookMakeProductActivity.this, !m_bFrom_Cart);
                } else {
                    PhotoBookEditActivity.mPageListTemplate = mCurPhotoBook.initAiroPhotoBook(PhotoBookMakeProductActivity.this, !m_bFrom_Cart);
                }

                String background_path = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
                String layout_path = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
                GlobalFunction.MakeDirectory(background_path);
                GlobalFunction.MakeDirectory(layout_path);
                mCurProgress = 0;
                // The total is one step per template plus one per background icon, layout icon,
                // deco icon and photo. For example, 2 templates each holding 1, 0, 2 and 3 of
                // these give 2 + 2×6 = 14.
                nCount = PhotoBookEditActivity.mPageListTemplate.size();
                for (int a = 0; a < PhotoBookEditActivity.mPageListTemplate.size(); a++) {
                    NewPhotoBookPageTemplate _pageTemplate = PhotoBookEditActivity.mPageListTemplate.get(a);
                    nCount += _pageTemplate.mListBackgroundIconFrame.size();
                    nCount += _pageTemplate.mListLayoutIconFrame.size();
                    nCount += _pageTemplate.mListDecoIconFrame.size();
                    nCount += _pageTemplate.mPhotoList.size();
                }

                for (int i = 0; i < PhotoBookEditActivity.mPageListTemplate.size(); i++) {
                    NewPhotoBookPageTemplate photoPageTemplate = PhotoBookEditActivity.mPageListTemplate.get(i);
                    String backgroundImgXml = photoPageTemplate.getBackgroundImageName();
                    File fileBackground = new File(background_path + backgroundImgXml);
                    // Only a background file missing on disk is downloaded; either way the step
                    // counts.
                    if (!fileBackground.exists())
                        Utils.downloadFile(Utils.getServer(PhotoBookMakeProductActivity.this) + "/download/photobook_s8/background/" + backgroundImgXml, background_path + backgroundImgXml);
                    publishProgress(1, ++mCurProgress, nCount);
                    if (isCancelled())
                        return null;

                    for (int j = 0; j < photoPageTemplate.mListBackgroundIconFrame.size(); j++) {
                        String decoImgName = photoPageTemplate.mListBackgroundIconFrame.get(j).filename;
                        File fileDeco = new File(deco_path + decoImgName);
                        if (!fileDeco.exists()) {
                            Utils.downloadFile(Utils.getServer(PhotoBookMakeProductActivity.this) + "/download/photobook_s8/deco/" + decoImgName, deco_path + decoImgName);
                        }
                        publishProgress(2, ++mCurProgress, nCount);
                        if (isCancelled())
                            return null;
                    }

                    for (int j = 0; j < photoPageTemplate.mListLayoutIconFrame.size(); j++) {
                        String decoImgName = photoPageTemplate.mListLayoutIconFrame.get(j).filename;
                        File fileDeco = new File(deco_path + decoImgName);
                        if (!fileDeco.exists()) {
                            Utils.downloadFile(Utils.getServer(PhotoBookMakeProductActivity.this) + "/download/photobook_s8/deco/" + decoImgName, deco_path + decoImgName);
                        }
                        publishProgress(2, ++mCurProgress, nCount);
                        if (isCancelled())
                            return null;
                    }

                    for (int j = 0; j < photoPageTemplate.mListDecoIconFrame.size(); j++) {
                        String decoImgName = photoPageTemplate.mListDecoIconFrame.get(j).filename;
                        File fileDeco = new File(deco_path + decoImgName);
                        if (!fileDeco.exists()) {
                            Utils.downloadFile(Utils.getServer(PhotoBookMakeProductActivity.this) + "/download/photobook_s8/deco/" + decoImgName, deco_path + decoImgName);
                        }
                        publishProgress(3, ++mCurProgress, nCount);
                        if (isCancelled())
                            return null;
                    }

                    for (int j = 0; j < photoPageTemplate.mPhotoList.size(); j++) {
                        PhotoBookFile fileInfo = photoPageTemplate.mPhotoList.get(j);
                        // A photo slot that is null or has no file path still counts as a step, so
                        // the bar can reach the total.
                        if (fileInfo == null) {
                            publishProgress(4, ++mCurProgress, nCount);
                            continue;
                        } else if (fileInfo.m_strFilePath == null) {
                            publishProgress(4, ++mCurProgress, nCount);
                            continue;
                        } else if (fileInfo.m_strFilePath.isEmpty()) {
                            publishProgress(4, ++mCurProgress, nCount);
                            continue;
                        }

                        // Detection runs on a small, already rotated bitmap, and the face
                        // coordinates are scaled back to full size below.
                        int nMaxSize = 256;
                        Bitmap b = Utils.getSafeDecodeBitmapAndRotate(fileInfo.m_strFilePath, nMaxSize, fileInfo.m_nRotation);
                        // A photo that fails to decode is placed without face areas.
                        if (b == null) {
                            publishProgress(4, ++mCurProgress, nCount);
                            continue;
                        }
                        Frame frame = new Frame.Builder().setBitmap(b).build();
                        SparseArray<Face> faces;
                        // A task still running after onDestroy released the detector skips detection.
                        synchronized (mFaceDetector) {
                            faces = isDestroyed() ? new SparseArray<Face>() : mFaceDetector.detect(frame);
                        }
                        int nBmpWidth = 0;
                        int nBmpHeight = 0;
                        // At 90 or 270 degrees the stored width and height are swapped to match
                        // the rotated bitmap. For example, 4000×3000 at 90 becomes 3000×4000.
                        if (fileInfo.m_nRotation % 180 == 0) {
                            nBmpWidth = fileInfo.m_Width;
                            nBmpHeight = fileInfo.m_Height;
                        } else {
                            nBmpWidth = fileInfo.m_Height;
                            nBmpHeight = fileInfo.m_Width;
                        }
                        // The width ratio is used for both axes. For example, a full width of 3000
                        // over a decoded width of 250 gives 12, so a face at x 20 maps to 240.
                        float fScale = (float) nBmpWidth / b.getWidth();

                        if (faces.size() > 0) {
                            fileInfo.mAutoEditInfo.mWidth = nBmpWidth;
                            fileInfo.mAutoEditInfo.mHeight = nBmpHeight;

                            for (int k = 0; k < faces.size(); k++) {
                                Face face = faces.valueAt(k);

                                float fXPos = face.getPosition().x * fScale;
                                float fYPos = face.getPosition().y * fScale;
                                // A face lying partly outside the frame is clamped to the edge,
                                // while its width and height stay unchanged.
                                if (fXPos < 0) fXPos = 0;
                                if (fYPos < 0) fYPos = 0;
                                FaceArea faceArea = new FaceArea(fXPos, fYPos, face.getWidth() * fScale, face.getHeight() * fScale);
                                fileInfo.mAutoEditInfo.mFaceList.add(faceArea);
                            }
                            photoPageTemplate.mPhotoList.set(j, fileInfo);
                        }
                        publishProgress(4, ++mCurProgress, nCount);
                    }

                }
                // Any exception is logged to Crashlytics and leaves isSuccessed false.
                // onPostExecute then does nothing, the percent stops moving, and the watchdog
                // offers a retry at a later tick.
                isSuccessed = true;
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failed or cancelled run leaves this screen open with the watchdog still running.
            if (isCancelled() || !isSuccessed) {
                return;
            }
            if (needUpdate) {
                // The watchdog is stopped while the update screen is open; onActivityResult
                // restarts it along with a new task.
                stopRepeatingTask();
                Intent intent = new Intent(PhotoBookMakeProductActivity.this, PhotoBookDesignUpdateActivity.class);
                intent.putExtra("fromcart", true);
                PhotoBookDesignUpdateActivity.mCurPhotoBook = mCurPhotoBook;
                startActivityForResult(intent, 0);
            } else {
                mProgressBar.setProgress(100);

                Intent intent = new Intent(PhotoBookMakeProductActivity.this, PhotoBookEditActivity.class);
                // These static fields hand the prepared book and design data to the editor. The
                // layout info exists only for a new book.
                PhotoBookEditActivity.mCurPhotoBook = mCurPhotoBook;
                PhotoBookEditActivity.mAllCoverRangeInfos = mAllCoverRangeInfos;
                PhotoBookEditActivity.mDesignCategoryInfos = mDesignCategoryInfos;
                PhotoBookEditActivity.mDesignByCategory = mDesignByCategory;
                PhotoBookEditActivity.mAllBookconfiges = mAllBookconfiges;
                if (!m_bFrom_Cart)
                    PhotoBookEditActivity.mLayoutInfo = mLayoutInfo;
                intent.putExtra("fromcart", m_bFrom_Cart);
                // finish leads to onDestroy, which stops the watchdog and releases the face
                // detector.
                finish();
                startActivity(intent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] != 0) {
                txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
            } else {
                txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
            }

            // A stage's first step restarts the bar from 0.
            if (values[1] == 1)
                mCurPercent = 0;
            // Integer division sets the target percent; for example, step 3 of 7 gives 42. The
            // timer then moves the drawn value up one point at a time.
            mLastPercent = values[1] * 100 / values[2];
            txtCount.setText(values[1] + "/" + values[2]);
            mShowPercentHandler.sendEmptyMessage(0);
            // Recording the stage lets the watchdog count a change of stage as progress, even when
            // the percent is the same.
            checkType = values[0];
        }
    }

    /**
     * Returns true when any page's background or layout file is missing on disk, or any shadow
     * file listed by the sub XML server is missing. needUpdate is cleared first, so a rerun starts
     * fresh, and each loop stops at its first missing file.
     */
    private boolean checkResource() {
        needUpdate = false;

        String background_path = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
        String layout_path = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
        String shadow_path = GlobalConst.PHOTOBOOK_SHADOW_PATH;

        // The page loop and the shadow loop each break on their first missing file, but the shadow
        // list is fetched and checked even when a page file is already missing.
        for (NewPhotoBookPage newPhotoBookPage : mCurPhotoBook.m_vtPageList) {
            String backgroundImgXml = newPhotoBookPage.backgroundXml;
            File fileBackground = new File(background_path + backgroundImgXml);
            if (!fileBackground.exists()) {
                needUpdate = true;
                break;
            }

            String layoutXml = newPhotoBookPage.layoutXml;
            File fileLayout = new File(layout_path + layoutXml);
            if (!fileLayout.exists()) {
                needUpdate = true;
                break;
            }
        }

        // The shadow check reads the download list from this sub XML object.
        PhotoBookSubXmlServer photoBookSubXmlServer = new PhotoBookSubXmlServer(PhotoBookMakeProductActivity.this, mCurPhotoBook.m_nProductType, "11");
        DownloadFiles downloadFileInfos = photoBookSubXmlServer.mDownloadFilesInfos;
        //background와 같이 shadow 파일도 확인한다.
        for (int i = 0, _size = downloadFileInfos.files.size(); i < _size; i++) {
            String shadowImgXml = downloadFileInfos.files.get(i).name;
            File fileShadow = new File(shadow_path + shadowImgXml);
            if (!fileShadow.exists()) {
                needUpdate = true;
                break;
            }
        }
        return needUpdate;
    }
}
