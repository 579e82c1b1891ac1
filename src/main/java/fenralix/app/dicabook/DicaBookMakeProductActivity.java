/*
 * Prepares a photo book for editing by downloading everything it needs while a progress screen is
 * shown, then opens the editor. A MakeProduct AsyncTask does the work in stages: optional SNS
 * image downloads, design lists from the server, deco files, page templates, their background and
 * icon files, and face detection on each photo. The task reports each step through
 * publishProgress, and a UI-thread timer moves the displayed percent toward the reported value one
 * point at a time. A separate watchdog Runnable compares the last step and displayed percent every
 * interval and offers a retry when neither has changed. When resources are missing for a book
 * opened from the cart, the activity opens an update screen and runs the task again if that screen
 * returns RESULT_OK.
 */
package fenralix.app.dicabook;

import android.app.Activity;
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

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * State shared between the UI thread and the background task lives in plain fields: the task
 * writes the design lists and the book, and onPostExecute reads them to build the editor intent.
 */
public class DicaBookMakeProductActivity extends BaseActivity{
    /**
     * Chooses between two flows: from the cart, the design is rebuilt from the book's stored
     * content strings and resources are checked; otherwise SNS images are downloaded first and a
     * Layout is passed to the editor.
     */
    boolean m_bFrom_Cart = false;

    DicaBookInfo mCurDicaBook;
    LayoutInfo mLayoutInfo;

    /**
     * Filled by doInBackground from the design server XML and passed unchanged to the editor
     * activity as intent extras.
     */
    ArrayList<CoverRange> mAllCoverRangeInfos;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Parallel to mDesignCategoryInfos: entry i holds the designs of category i that fit the
     * current product type.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
    /**
     * Created once per activity and shared with the background task; access is synchronized on the
     * detector so that onDestroy cannot release it during a detect call.
     */
    FaceDetector mFaceDetector;

    TextView txtUpdateName, txtCount;
    ProgressBar mProgressBar;
    TextView txtPercent;

    MakeProduct makeProduce;

	/**
	 * Paired by index with File_Path: URL i is downloaded to path i, so both lists must have the
	 * same length.
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path    = new ArrayList<String>();

    /**
     * Set by checkResource when any required file is missing; onPostExecute then opens the update
     * screen instead of the editor, and it is reset only when that screen returns RESULT_OK.
     */
    boolean needUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.make_newcalendar);

        mCurDicaBook = (DicaBookInfo)getIntent().getSerializableExtra("DicaBook");
        m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
        // Layout and the download lists are read only outside the cart flow, so they stay at their
        // defaults when the book comes from the cart.
        if(!m_bFrom_Cart) {
            mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
            Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
            File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
        }

		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPercent = (TextView) findViewById(R.id.txtPercent);

        // Tracking is off because each photo is a single still frame; landmarks and
        // classifications are requested along with face positions.
        mFaceDetector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        // Must be created on the UI thread, because MakeProduct's handler fields bind to the
        // looper of the thread that constructs it.
        makeProduce = new MakeProduct();
        makeProduce.execute();

        // Starting with -1 makes the first immediate check differ from the initial step and
        // percent of 0, so no retry prompt appears at launch.
        oldCheckType = -1;
        oldCheckVal = -1;
        checkStartFlag = true;
        mHandler = new Handler();
        startRepeatingTask();
	}

    /**
     * The watchdog's state: old* is the snapshot from the previous check, checkType is the last
     * step from onProgressUpdate and checkProcVal is the last displayed percent; mInterval is in
     * milliseconds.
     */
    private Handler mHandler;
    int oldCheckType;
    int oldCheckVal;
    int checkType;
    int checkProcVal;
    Boolean checkStartFlag = false;
    private int mInterval = 50000;
    // Asks to retry when neither the step nor the progress changed since the last check
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // True when, over a whole interval, the step code and displayed percent have not
                // moved; with a 50000 ms interval, a stall is reported about 50 seconds after the
                // last change.
                if(oldCheckType == checkType && checkProcVal == oldCheckVal) {
                    final Confirm2Dlg confirmDlg = new Confirm2Dlg(DicaBookMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                    confirmDlg.show();
                    // Stopping here clears checkStartFlag before the finally block runs, so the
                    // checker does not repost itself while the dialog is open.
                    stopRepeatingTask();
                    confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // When mIsDirty is set, the task is restarted from the beginning;
                            // otherwise the user leaves to the screen that opened this flow.
                            if(confirmDlg.mIsDirty){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A task that has not finished is cancelled before a new
                                        // one replaces it; its loops test isCancelled and return
                                        // early.
                                        if(makeProduce!=null && makeProduce.getStatus()!= AsyncTask.Status.FINISHED){
                                            makeProduce.cancel(true);
                                        }
                                        makeProduce = new MakeProduct();
                                        makeProduce.execute();
                                        // Resetting the snapshot keeps the immediate check in
                                        // startRepeatingTask from treating the restart as another
                                        // stall.
                                        oldCheckType = -1;
                                        oldCheckVal = -1;
                                        startRepeatingTask();
                                    }
                                });
                            }
                            else{
                                // From the cart the user returns to CartActivity; otherwise to
                                // design selection, with the task cancelled and the shared
                                // selected-thumbnail set cleared.
                                if(m_bFrom_Cart) {
                                    Intent intent = new Intent(DicaBookMakeProductActivity.this, CartActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }else{
                                    Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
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
                // The snapshot is taken on every run, including the one that showed the dialog.
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally {
                // The finally block reposts even if the body throws, unless stopRepeatingTask has
                // cleared the flag.
                if(checkStartFlag) {
                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
            }
        }
    };
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The checker must be stopped, or a pending post could show a dialog on a destroyed
        // activity.
        stopRepeatingTask();
        // Holding the detector's lock keeps release from running while the background task is
        // inside detect.
        synchronized (mFaceDetector) {
            mFaceDetector.release();
        }
    }
    /**
     * Runs one check synchronously, which then schedules the next one mInterval later.
     */
    void startRepeatingTask(){
        checkStartFlag=true;
        mStatusChecker.run();
    }
    /**
     * Both steps are needed: removeCallbacks drops the pending post, and clearing the flag stops a
     * run that is already in progress from posting again.
     */
    void stopRepeatingTask(){
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag=false;
    }

    @Override
    public void onBackPressed(){
        final Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Only when mIsDirty is set does the user leave; the task is cancelled and the
                // shared thumbnail selection is cleared so design selection starts fresh.
                if (((Confirm2Dlg) dialog).mIsDirty) {
                    Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    makeProduce.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the update screen opened from onPostExecute when needUpdate was set.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // needUpdate is cleared before rerunning, because checkResource only ever sets it
                // and would otherwise report a missing file again.
                needUpdate = false;
                makeProduce = new MakeProduct();
                makeProduce.execute();
                oldCheckType = -1;
                oldCheckVal = -1;
                // The watchdog was stopped before the update screen opened, so it is restarted
                // along with the new task.
                startRepeatingTask();
                return;
            }
            else {
                // Any other result abandons the flow and closes this screen.
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Runs on the task's background thread, and only in the cart flow; it returns true when at
     * least one needed file is missing locally.
     */
    private boolean checkResource(){
        // get Resource file path
        String sBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
        String sLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
        String sDecoPath = GlobalConst.DICABOOK_SHADOW_PATH;
        String sPreviewPath = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

        // check exist background or layout file
        for ( DicaBookPage page : mCurDicaBook.m_vtPageList ){
            String sBackgroundXml = page.backgroundXml;
            File file = new File(sBackgroundPath + sBackgroundXml);
            if(!file.exists()){
                needUpdate = true;
                break;
            }
            String sLayoutXml = page.layoutXml;
            file = new File(sLayoutPath + sLayoutXml);
            if(!file.exists()){
                needUpdate = true;
                break;
            }
        }

        // check exist shadow file
        DownloadFiles mDownloadFilesInfos = new DicaBookSubXmlServer(this, mCurDicaBook.m_nProductType, "11").mDownloadFilesInfos;
        int nShadowFileCnt = mDownloadFilesInfos.files.size();
        for(int i=0;i<nShadowFileCnt;i++){
            String sShadowFile = mDownloadFilesInfos.files.get(i).name;

            File file = new File(sDecoPath + sShadowFile);
            if(!file.exists()){
                needUpdate = true;
                break;
            }
        }
        // Returns the field, not a local value, so a true left from an earlier run would still be
        // reported.
        return needUpdate;
    }

	/**
	 * Runs the whole preparation off the UI thread; progress values are arrays of step code,
	 * current count and total count, where 0 is SNS download, 1 background, 2 deco, 3 deco icon
	 * frames and 4 face detection.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {
        private boolean isSuccessed = false;

        /**
         * nCount is the total for the current phase and mCurProgress counts up to it; mLastPercent
         * is the target percent and mCurPercent is the animated percent shown, guarded by this
         * task's lock.
         */
        private int nCount = 0;
        private int mCurProgress = 0;
        private int mCurPercent = 0;
        private int mLastPercent = 0;

        @Override
        protected void onPreExecute() {		
			// Runs on the UI thread before doInBackground, so the bar always starts from 0 out of
			// 100.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
        }

        @Override
		protected Void doInBackground(Void... params) {
            // Starts the percent animation; the timer handler runs on the UI thread and keeps
            // reposting itself until the task finishes or is cancelled.
            mTimerHandler.sendEmptyMessageDelayed(0, 3L);

            if(!m_bFrom_Cart){
                if(Url_List.size() > 0){
                    nCount = File_Path.size();
                    mCurPercent = 0;
                    mCurProgress = 0;
                    // Progress is published before each download, so the count shows which file is
                    // in progress, for example 1/3 while the first of three images is fetched.
                    for(int i=0; i<nCount ;i++) {
                        publishProgress(new Integer[]{0, ++mCurProgress, nCount});
                        if (isCancelled()) return null;

                        Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
                    }
                }
            }
            // Loads ranges, categories and all designs for the product type from the server XML on
            // this background thread.
            DicaBookDesignServerXML mDesignServerXml = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType);
            mAllCoverRangeInfos = mDesignServerXml.mAllServerRangeInfos;
            mDesignCategoryInfos = mDesignServerXml.mDesignCategoryInfos;
            // Cleared first so that a retried task does not append a second copy of every
            // category's list.
            mDesignByCategory.clear();
            for(DesignCategoryInfo catInfo : mDesignCategoryInfos) {
                ArrayList<DesignInfo> designs = new ArrayList<DesignInfo>();
                for(DesignInfo desInfo : mDesignServerXml.mAllServerDesignInfos) {
                    if(catInfo.code.equals(desInfo.category_code)){
                        // For these product types a design matches when its design_select contains
                        // the book's size string; for all other types it must contain the product
                        // code string.
                        if(mCurDicaBook.m_nProductType == 2 ||
                                mCurDicaBook.m_nProductType == 4 ||
                                mCurDicaBook.m_nProductType == 8 ||
                                mCurDicaBook.m_nProductType == 10 ||
                                mCurDicaBook.m_nProductType == 12 ||
                                mCurDicaBook.m_nProductType == 23 ||
                                mCurDicaBook.m_nProductType == 22){
                            if(desInfo.design_select.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType)))
                                designs.add(desInfo);
                        }
                        else {
                            if (desInfo.design_select.contains(GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType)))
                                designs.add(desInfo);
                        }
                    }
                }
                mDesignByCategory.add(designs);
            }
            // Cart books store only content strings, so the design, leather cover and leather
            // compose value are looked up again from the fresh server data.
            if(m_bFrom_Cart) {
                for(DesignInfo desInfo : mDesignServerXml.mAllServerDesignInfos) {
                    if(mCurDicaBook.m_sDesign_BookContent.equals(desInfo.book_content)) {
                        mCurDicaBook.m_Design = desInfo;
                        mCurDicaBook.m_LeatherCover = mDesignServerXml.mLeatherCoverInfo;
                        for (LeatherCover.Cover_Info Leathercover_Info : mCurDicaBook.m_LeatherCover.cover_infos){
                            if(mCurDicaBook.m_sLeatherCode.equals(Leathercover_Info.code)) {
                                mCurDicaBook.m_sLeatherCompose =Leathercover_Info.compose;
                                break;
                            }
                        }
                        break;
                    }
                }
                // An empty or null cover content falls back to the main design, so the comparison
                // below then matches the same design. This lookup needs m_Design to be set by the
                // loop above.
                for(DesignInfo desInfo : mDesignServerXml.mAllServerDesignInfos) {
                    if(mCurDicaBook.m_sCoverDesign_BookContent == null || mCurDicaBook.m_sCoverDesign_BookContent.equals("")) {
                        mCurDicaBook.m_CoverDesign = mCurDicaBook.m_Design;
                        mCurDicaBook.m_sCoverDesign_BookContent = mCurDicaBook.m_Design.book_content;
                    }
                    if(mCurDicaBook.m_sCoverDesign_BookContent.equals(desInfo.book_content)) {
                        mCurDicaBook.m_CoverDesign = desInfo;
                        break;
                    }
                }
                // If files are missing, the task ends early; onPostExecute sees needUpdate and
                // opens the update screen.
                if(checkResource()){
                    return null;
                }
            }

            String sDecoDirUrl = Utils.getServer(DicaBookMakeProductActivity.this) + "download/dicabook_v2/deco/";
            String sDecoDirPath = GlobalConst.DICABOOK_DECO_PATH;
            GlobalFunction.MakeDirectory(sDecoDirPath);
            nCount = mCurDicaBook.m_Design.items.size();
            // Resets are made under the task lock so the UI timer never reads a half-reset state
            // and animates toward a stale percent.
            synchronized (this) {
                mCurPercent = 0;
                mCurProgress = 0;
            }
            for (int i = 0; i < mCurDicaBook.m_Design.items.size(); i++){
                String sImageFile = mCurDicaBook.m_Design.items.get(i).deco_xml;
                File file;
                file = new File(sDecoDirPath + sImageFile);
                // Items with an empty deco_xml and files already on disk are skipped, but each
                // item still counts one progress step.
                if(!sImageFile.equals("") && !file.exists()) {
                    Utils.downloadFile(sDecoDirUrl + sImageFile, sDecoDirPath + sImageFile);
                }
                publishProgress(new Integer[]{2, ++mCurProgress,nCount});
                if (isCancelled()) return null;
            }
            // The sample text box file is downloaded once and reused on later runs.
            GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);
            File file = new File(GlobalConst.SAMPLE_TEXT_PATH);
            if(!file.exists()) {
                String url = Utils.getServer(DicaBookMakeProductActivity.this);
                Utils.downloadFile(url + "/download/textbox/" +  "horizontal_11pt.xml", GlobalConst.SAMPLE_TEXT_PATH);
            }
            publishProgress(new Integer[]{2, ++mCurProgress,nCount});

            // Page templates are stored in a static field of DicaBookEditActivity instead of being
            // passed in the intent; the flag tells initDicaBook whether this is a new book.
            DicaBookEditActivity.mPageListTemplate = mCurDicaBook.initDicaBook(DicaBookMakeProductActivity.this, !m_bFrom_Cart);

            //커버 크롭 정보를 서버에서 받아온다.
            DicaBookDesignServerXML coverDesignServerXml = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType);
            mCurDicaBook.mCoverCropInfos = coverDesignServerXml.mCoverCropInfos;

            String sBackgroundDirUrl = Utils.getServer(DicaBookMakeProductActivity.this) + "download/dicabook_v2/background/";
            String sBackgroundDirPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
            String sLayoutDirPath = GlobalConst.DICABOOK_LAYOUT_PATH;
            GlobalFunction.MakeDirectory(sBackgroundDirPath);
            GlobalFunction.MakeDirectory(sLayoutDirPath);

            synchronized (this) {
                mCurPercent = 0;
                mCurProgress = 0;
            }

            // The total counts one background per page plus every icon frame and photo. For
            // example, 2 pages each with 1 background icon, 0 layout icons, 2 deco icons and 3
            // photos give 2 + 2 × 6 = 14 steps.
            nCount = DicaBookEditActivity.mPageListTemplate.size();
            for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.size(); i++){
                DicaBookPageTemplate PageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);
                nCount += PageTemplate.mListBackgroundIconFrame.size();
                nCount += PageTemplate.mListLayoutIconFrame.size();
                nCount += PageTemplate.mListDecoIconFrame.size();
                nCount += PageTemplate.mPhotoList.size();
            }
            for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.size(); i++){
                DicaBookPageTemplate PageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);
                String sImageFile = PageTemplate.getBackgroundImageName();
                file = new File(sBackgroundDirPath + sImageFile);

                // Backgrounds are fetched from the background folder on the server, while all
                // three icon frame lists below use the deco folder.
                if(!file.exists()) {
                    Utils.downloadFile(sBackgroundDirUrl + sImageFile, sBackgroundDirPath + sImageFile);
                }
                publishProgress(new Integer[]{1, ++mCurProgress,nCount});
                if (isCancelled()) return null;
                for (int k = 0; k < PageTemplate.mListBackgroundIconFrame.size(); k++){
                    sImageFile = PageTemplate.mListBackgroundIconFrame.get(k).filename;
                    file = new File(sDecoDirPath + sImageFile);

                    if(!file.exists()) {
                        Utils.downloadFile(sDecoDirUrl + sImageFile, sDecoDirPath + sImageFile);
                    }
                    publishProgress(new Integer[]{2, ++mCurProgress,nCount});
                    if (isCancelled()) return null;
                }
                for (int k = 0; k < PageTemplate.mListLayoutIconFrame.size(); k++){
                    sImageFile = PageTemplate.mListLayoutIconFrame.get(k).filename;
                    file = new File(sDecoDirPath + sImageFile);

                    if(!file.exists()) {
                        Utils.downloadFile(sDecoDirUrl + sImageFile, sDecoDirPath + sImageFile);
                    }
                    publishProgress(new Integer[]{2, ++mCurProgress,nCount});
                    if (isCancelled()) return null;
                }
                for (int k = 0; k < PageTemplate.mListDecoIconFrame.size(); k++){
                    sImageFile = PageTemplate.mListDecoIconFrame.get(k).filename;
                    file = new File(sDecoDirPath + sImageFile);

                    if(!file.exists()) {
                        Utils.downloadFile(sDecoDirUrl + sImageFile, sDecoDirPath + sImageFile);
                    }
                    publishProgress(new Integer[]{3, ++mCurProgress,nCount});
                    if (isCancelled()) return null;
                }
                // detect faces in each photo for auto editing
                for (int k = 0; k < PageTemplate.mPhotoList.size(); k++){
                    DicaBookFile dbFile = PageTemplate.mPhotoList.get(k);
                    if(dbFile == null){
                        publishProgress(new Integer[]{4, ++mCurProgress, nCount});
                        continue;
                    }
                    if(dbFile.m_strFilePath == null){
                        publishProgress(new Integer[]{4, ++mCurProgress, nCount});
                        continue;
                    }
                    if(dbFile.m_strFilePath.isEmpty()){
                        publishProgress(new Integer[]{4, ++mCurProgress, nCount});
                        continue;
                    }
                    // The photo is decoded small and already rotated by m_nRotation, so detection
                    // runs on a cheap bitmap in display orientation.
                    Bitmap bmpToDetect = Utils.getSafeDecodeBitmapAndRotate(dbFile.m_strFilePath, 256, dbFile.m_nRotation);
                    if(bmpToDetect == null){
                        publishProgress(new Integer[]{4, ++mCurProgress, nCount});
                        continue;
                    }
                    Frame frameToDetect = new Frame.Builder().setBitmap(bmpToDetect).build();
                    SparseArray<Face> faces;
                    // A task still running after onDestroy released the detector skips detection.
                    synchronized (mFaceDetector) {
                        faces = isDestroyed() ? new SparseArray<Face>() : mFaceDetector.detect(frameToDetect);
                    }
                    int nWidth, nHeight;
                    // At 90 or 270 degrees the stored width and height are swapped so they match
                    // the rotated bitmap. For example, a 4000×3000 photo at 90 degrees gives
                    // nWidth 3000 and nHeight 4000.
                    if(dbFile.m_nRotation % 180 == 0){
                        nWidth = dbFile.m_Width;
                        nHeight = dbFile.m_Height;
                    }else{
                        nWidth = dbFile.m_Height;
                        nHeight = dbFile.m_Width;
                    }
                    // scale from the decoded bitmap back to the original image size
                    float fScale = (float)nWidth / (float)bmpToDetect.getWidth();
                    // Auto edit info is written only when faces are found; photos with none keep
                    // their existing info.
                    if(faces.size() > 0) {
                        dbFile.mAutoEditInfo.mWidth = nWidth;
                        dbFile.mAutoEditInfo.mHeight = nHeight;
                        for (int i1=0; i1 < faces.size(); i1++)
                        {
                            Face f = faces.valueAt(i1);
                            // If a 3000-wide image was decoded to 192 pixels, fScale is 15.625,
                            // and a face at x = 10 becomes 156.25 in original pixels.
                            float x1 = f.getPosition().x * fScale;
                            float y1 = f.getPosition().y * fScale;
                            // Negative positions are clamped to the image's top-left edge; width
                            // and height are scaled without clamping.
                            if(x1 < 0)
                                x1 = 0;
                            if(y1 < 0)
                                y1 = 0;
                            dbFile.mAutoEditInfo.mFaceList.add(new FaceArea(x1, y1, f.getWidth() * fScale, f.getHeight() * fScale));
                        }
                        // The photo entry is written back into the template list at the same
                        // index.
                        PageTemplate.mPhotoList.set(k, dbFile);
                    }
                    // Every photo counts one step, whether or not detection ran, so mCurProgress
                    // reaches the page phase total.
                    publishProgress(new Integer[]{4, ++mCurProgress, nCount});
                }
            }
			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task leaves navigation to the code that cancelled it.
            if(isCancelled()) return;

            if(needUpdate){
                // The watchdog is stopped, because no progress is made while the update screen is
                // open; onActivityResult restarts it.
                stopRepeatingTask();
                Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignUpdateActivity.class);
                intent.putExtra("fromcart", true);
                intent.putExtra("DicaBook", (DicaBookInfo)mCurDicaBook);
                startActivityForResult(intent, 0);
            }else {
                // Sets the bar straight to full before leaving, without waiting for the percent
                // animation to catch up.
                mProgressBar.setProgress(100);

                Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookEditActivity.class);
                intent.putExtra("DicaBook", (DicaBookInfo) mCurDicaBook);
                intent.putExtra("fromcart", m_bFrom_Cart);
                intent.putExtra("CoverRange", mAllCoverRangeInfos);
                intent.putExtra("Category", mDesignCategoryInfos);
                intent.putExtra("DesignByCategory", mDesignByCategory);

                // mLayoutInfo is read from the intent only outside the cart flow, so it is passed
                // on only in that case.
                if(!m_bFrom_Cart)
                    intent.putExtra("Layout", mLayoutInfo);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }

		@Override
        protected void onProgressUpdate(Integer... values) {
            // Step 0 has its own message for SNS downloads; every other step shows the same
            // product making message.
            if(values[0] == 0){
                txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
            }
            else{
                txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
            }
			
			// Integer division gives the target percent, for example 3 of 8 gives 37; the timer
			// then climbs to it one point per tick.
			mLastPercent = values[1] * 100 / values[2];
			txtCount.setText(values[1] + "/" + values[2]);

            // The bar is refreshed right away with the current animated value, not the new target.
            mShowPercentHandler.sendEmptyMessage(0);
            // Recording the step code lets the watchdog see a change of phase as progress even if
            // the percent did not move.
            checkType = values[0].intValue();
		}

        private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Draws the animated percent and records it for the watchdog, so a stall means the
                // shown number has stopped moving.
                if (msg.what == 0) {
                    mProgressBar.setProgress(mCurPercent);
                    txtPercent.setText(mCurPercent + "%");
                    checkProcVal = mCurPercent;
                }
                return true;
            }
        });

        private final Handler mTimerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                synchronized (MakeProduct.this) {
                    // Moves one point per tick under the task lock; with a 10 ms delay, going from
                    // 0 to 37 takes about 370 ms.
                    if (mCurPercent < mLastPercent) {
                        mCurPercent++;
                        mShowPercentHandler.sendEmptyMessage(0);
                    }
                }
                // Reposts itself while the task is running, so the timer keeps running after the
                // target is reached until the task finishes or is cancelled.
                if (!isCancelled() && getStatus() != AsyncTask.Status.FINISHED) {
                    mTimerHandler.sendEmptyMessageDelayed(0, 10L);
                }
                return true;
            }
        });
	}
}
