/*
 * Downloads the design, layout, shadow and cover files a book needs before photo selection, then
 * moves on to the next screen. onCreate starts TaskDesignListLoad, which compares the server
 * version with a stored number to set updateFlag. Its onPostExecute then starts DesignUpdate,
 * which walks the design items, the page list, the layout groups, the download list and the cover,
 * copperplate and stamp assets. DesignUpdate fetches each file that is missing, outdated or forced
 * by updateFlag, and saves new version numbers in SharedPreferences. Each progress update also
 * records a stage and count, which mStatusChecker compares every mInterval ms to detect a stall
 * and offer a retry.
 */
package fenralix.app.dicabook.probook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPage;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

// 상품 업데이트 Activity
public class DicaBookDesignUpdateActivity extends BaseActivity {

    /**
     * Read from the "DicaBook" intent extra in onCreate. Its product type, design items, page list
     * and book size decide every file DesignUpdate fetches, and it is passed on to the image
     * selection screen after success.
     */
    DicaBookInfo mCurDicaBook;
    /**
     * Set from the "fromcart" extra. When true, both outcomes of DesignUpdate report back through
     * setResult and finish instead of starting another screen.
     */
    boolean mFromCart = false;
    /**
     * Assigned on the DesignUpdate background thread from DicaBookSubXmlServer. It drives the
     * stage 2 layout downloads and is passed on as the "Layout" extra.
     */
    LayoutInfo mLayoutInfo;
    DownloadFiles mDownloadFilesInfo;

    /**
     * Set by TaskDesignListLoad when the stored "ProBookUpdateVersion" is below the server
     * version. While true, every exists or version test in DesignUpdate passes and each file is
     * downloaded again.
     */
    boolean updateFlag = false;
    /**
     * Server version as text, filled in TaskDesignListLoad.doInBackground and parsed there with
     * Integer.parseInt.
     */
    String version = "0";

    TextView txtUpdateName, txtPercent, txtCount;
    ProgressBar mProgressBar;
    /**
     * Both tasks are kept so onDestroy and the retry paths can cancel them.
     */
    DesignUpdate update;
    TaskDesignListLoad list;

    SharedPreferences m_pref;

    // 진행 상태 감시: 일정 시간 동안 진행이 없으면 재시도 여부를 묻는다
    Boolean checkStartFlag = false;
    /**
     * Last stage and count published by DesignUpdate.onProgressUpdate on the main thread, read by
     * mStatusChecker on the same thread.
     */
    int checkType, checkProcVal;
    /**
     * Snapshot from the previous watchdog run. Setting it to -1 means the first comparison after a
     * start or retry cannot match, because published stages and counts are never negative.
     */
    int oldCheckType, oldCheckVal;
    /**
     * 50000 ms, so a stall is reported only when stage and count stay the same for a full 50
     * seconds.
     */
    private int mInterval = 50000;
    private Handler mHandler;
    /**
     * Watchdog posted on mHandler, so it runs on the main thread. When nothing changed since the
     * last run, it stops polling and asks the user. Confirming restarts DesignUpdate and polling;
     * declining goes back to design selection.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Equal stage and count mean no publishProgress call arrived during the last
                // interval, for example while a single Utils.downloadFile call is blocked.
                if(oldCheckType == checkType && checkProcVal == oldCheckVal){
                    final Confirm2Dlg dlg = new Confirm2Dlg(DicaBookDesignUpdateActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                    dlg.show();

                    // Clears checkStartFlag so the finally block below does not repost the checker
                    // while the dialog is open.
                    stopRepeatingTask();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // mIsDirty set on the dialog selects the retry path; otherwise the
                            // user is sent back to design selection.
                            if (dlg.mIsDirty) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // cancel(true) ends the stalled task at its next
                                        // isCancelled check or interrupt, so two tasks do not
                                        // write the same files at once.
                                        if( update != null && update.getStatus() != AsyncTask.Status.FINISHED )
                                            update.cancel(true);
                                        update = new DesignUpdate();
                                        update.execute();

                                        // Reset so the new task is not judged stalled on the first
                                        // check after the restart.
                                        oldCheckType = -1;
                                        oldCheckVal = -1;

                                        startRepeatingTask();
                                    }
                                });
                            } else {
                                // Returns to the design selection screen in the simplebook
                                // package, passing the product type so it can show matching
                                // designs.
                                Intent intent = new Intent(DicaBookDesignUpdateActivity.this, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class);
                                intent.putExtra("Product", mCurDicaBook.m_nProductType);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                if (update != null)
                                    update.cancel(true);
                                // Clears the static list of selected thumbnail ids when the flow
                                // is abandoned.
                                PhotoImageContents.selectedThumbIds.clear();
                            }
                        }
                    });
                }
                // Remembers the current values for the next run. After a stall, polling is already
                // stopped, so this snapshot is replaced by the -1 reset if the user retries.
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally {
                // Reposting sits in finally so the cycle continues even if the body throws, but
                // only while checkStartFlag is true.
                if(checkStartFlag)
                {
                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which follows.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.design_update);

        // Private preferences file holding the update version, the per-key design and layout
        // versions, and per-file versions used by DesignUpdate.
        m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        mCurDicaBook = (DicaBookInfo)getIntent().getSerializableExtra("DicaBook");
        mFromCart = getIntent().getBooleanExtra("fromcart", false);

        txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
        txtPercent = (TextView)findViewById(R.id.txtPercent);
        txtCount = (TextView)findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);

        // The version check runs first. DesignUpdate is only started from its onPostExecute, so
        // updateFlag is decided before any download.
        list = new TaskDesignListLoad();
        list.execute();

        // The watchdog starts together with the version load, with stage and count still 0 against
        // snapshots of -1.
        oldCheckType = -1;
        oldCheckVal = -1;
        checkStartFlag = true;
        mHandler = new Handler();
        startRepeatingTask();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        stopRepeatingTask();
        // list is always created in onCreate; update is null when the version load never finished,
        // hence the check below.
        list.cancel(true);
        if( update != null )
            update.cancel(true);
    }

    /**
     * Runs the checker once right away. That run then reposts itself every mInterval while
     * checkStartFlag stays true.
     */
    void startRepeatingTask() {
        checkStartFlag = true;
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // Removes any pending post. Clearing the flag also stops a run already in progress from
        // reposting in its finally block.
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag = false;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: the user must confirm cancelling the update and going to
        // design selection.
        final Confirm2Dlg dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog arrives as DialogInterface and is cast back to read mIsDirty.
                if (((Confirm2Dlg)dialog).mIsDirty) {
                    Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    update.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable loading dialog while the server design XML is read off the main
     * thread, then hands over to DesignUpdate.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {

        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDlg = new LoadingDialog(DicaBookDesignUpdateActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void param) {
            if (isCancelled())
                return;

            loadingDlg.dismiss();

            // Keeps at most one DesignUpdate running by cancelling any unfinished earlier one
            // before creating the next.
            if( update != null && update.getStatus() != AsyncTask.Status.FINISHED )
                update.cancel(true);
            update = new DesignUpdate();
            update.execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Built on the background thread. Only its version field is read here; DesignUpdate
            // builds a second instance later for the cover lists.
            DicaBookDesignServerXML serverVersion = new DicaBookDesignServerXML(DicaBookDesignUpdateActivity.this, mCurDicaBook.m_nProductType);
            version = serverVersion.version;
            // 0 when no update version has been stored yet, so any positive server version sets
            // updateFlag.
            int prefVersion = m_pref.getInt("ProBookUpdateVersion", 0);

            try {
                // Example: stored 3 and server "4" sets updateFlag true; stored 4 sets it false. A
                // non-numeric version throws, the exception is swallowed and updateFlag keeps its
                // previous value.
                if (prefVersion < Integer.parseInt(version))
                    updateFlag = true;
                else
                    updateFlag = false;
            } catch (Exception e) {
            }

            return null;
        }
    }

    /**
     * Downloads in stages and publishes progress as (stage, count, total): stage 1 for design
     * items and pages, stage 2 for layout groups, stage 4 for the download list and covers. The
     * copperplate, stamp and fixed cover files that follow publish nothing.
     */
    private class DesignUpdate extends AsyncTask<Void, Integer, Void> {

        /**
         * Becomes true only when doInBackground reaches its last step; early returns after
         * cancellation leave it false.
         */
        private boolean isSuccessed = false;

        /**
         * Design_Flag is true when the stored design version is below the book's design version.
         * Layout_Flag works the same way for mLayoutInfo.version.
         */
        boolean Design_Flag = false;
        boolean Cover_Flag = false;
        boolean Background_Flag = false;
        boolean Layout_Flag = false;

        @Override
        protected void onPreExecute() {
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Its mLayoutInfo and mDownloadFilesInfos fields are read right after construction to
            // supply the stage 2 and stage 4 lists.
            DicaBookSubXmlServer xmlServer = new DicaBookSubXmlServer(DicaBookDesignUpdateActivity.this, mCurDicaBook.m_nProductType, "11");

            int localDesignVersion = -1;
            int localLayoutVersion = -1;

            // Layout versions are tracked per book size and design versions per content and size.
            // Content C with size S uses the key "ProBookDesignVersion_C_S", so each design
            // combination updates on its own.
            String LAYOUT_KEY = "ProBookLayoutVersion_" + mCurDicaBook.m_Design.book_size;
            String DESIGN_KEY = "ProBookDesignVersion_" + mCurDicaBook.m_sDesign_BookContent + "_" + mCurDicaBook.m_Design.book_size;

            String dir_background = GlobalConst.DICABOOK_BACKGROUND_PATH;
            String dir_layout = GlobalConst.DICABOOK_LAYOUT_PATH;
            String dir_deco = GlobalConst.DICABOOK_DECO_PATH;
            String dir_shadow = GlobalConst.DICABOOK_SHADOW_PATH;
            String dir_preview = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

            // Creates every target directory before the first download writes into it.
            GlobalFunction.MakeDirectory(dir_background);
            GlobalFunction.MakeDirectory(dir_layout);
            GlobalFunction.MakeDirectory(dir_deco);
            GlobalFunction.MakeDirectory(dir_shadow);
            GlobalFunction.MakeDirectory(dir_preview);

            // Local Design Version
            localDesignVersion = m_pref.getInt(DESIGN_KEY, 0);

            // Local Layout Version
            localLayoutVersion = m_pref.getInt(LAYOUT_KEY, 0);

            // Stored in activity fields so onPostExecute can pass mLayoutInfo on to the next
            // screen.
            mLayoutInfo = xmlServer.mLayoutInfo;
            mDownloadFilesInfo = xmlServer.mDownloadFilesInfos;

            // Example: nothing stored gives 0. A design version of 2 then sets Design_Flag, and
            // every design file in stage 1 is fetched even if it exists.
            if (localDesignVersion < mCurDicaBook.m_Design.version)
                Design_Flag = true;

            // Remote folders under the Utils.getServer base; each file name is appended to one of
            // these.
            String urlBackground = Utils.getServer(DicaBookDesignUpdateActivity.this)+"download/probook_v2/background/";
            String urlLayout = Utils.getServer(DicaBookDesignUpdateActivity.this)+"download/probook_v2/layout/";
            String urlPreview = Utils.getServer(DicaBookDesignUpdateActivity.this)+"download/probook_v2/preview/";
            String urlDownload = Utils.getServer(DicaBookDesignUpdateActivity.this)+"download/probook_v2/download/";
            String urlCover = Utils.getServer(DicaBookDesignUpdateActivity.this)+"download/probook_v2/cover/";
            String urlPrinting = Utils.getServer(DicaBookDesignUpdateActivity.this)+"download/probook_v2/printing/";

            // Names already handled in this run, so design items that share a background or layout
            // file download it only once.
            ArrayList<String> alBackground = new ArrayList<String>();
            ArrayList<String> alLayout = new ArrayList<String>();

            alBackground.clear();
            alLayout.clear();

            String strFileName = "";
            int cnt = 0;

            // Stage 1 total: 5 steps per design item (background xml and thumb, layout xml and
            // thumb, preview) and 2 per page. Example: 10 items and 20 pages give 10*5 + 20*2 =
            // 90.
            int totCnt = mCurDicaBook.m_Design.items.size() * 5;
            if( mCurDicaBook.m_vtPageList != null ) {
                totCnt += mCurDicaBook.m_vtPageList.size() * 2;
            }

            for (DesignInfo.ConfigItemInfo configInfo : mCurDicaBook.m_Design.items) {

                boolean bDupBackground = false;
                for (String fname : alBackground) {
                    if (fname.equals(configInfo.background_xml)) {
                        bDupBackground = true;
                        break;
                    }
                }

                if (bDupBackground) {
                    // A shared background still advances the count by its two steps, so the count
                    // can reach totCnt.
                    cnt += 2;
                    publishProgress(1, cnt, totCnt);
                } else {
                    // background
                    strFileName = configInfo.background_xml;
                    // Fetched when the design is newer, the file is missing, or updateFlag forces
                    // it.
                    File _file = new File(dir_background + strFileName);
                    // Background XML 파일 다운로드
                    if (Design_Flag || !_file.exists() || updateFlag) {
                        Utils.downloadFile(urlBackground + strFileName, dir_background + strFileName);
                    }
                    publishProgress(1, ++cnt, totCnt);

                    // Checking between files lets cancel(true) from the watchdog, back key or
                    // onDestroy end the loop between downloads.
                    if (isCancelled())
                        return null;
                    // Background Thumbnail 파일 다운로드
                    strFileName = strFileName.replace(".xml", "_thumb.jpg");
                    // The thumbnail name comes from the XML name. Example: "bg01.xml" becomes
                    // "bg01_thumb.jpg"; replace changes every ".xml" in the name, not only the
                    // ending.
                    File _fileThumb = new File(dir_background + strFileName);
                    if (Design_Flag || !_fileThumb.exists() || updateFlag) {
                        Utils.downloadFile(urlBackground + strFileName, dir_background + strFileName);
                    }
                    publishProgress(1, ++cnt, totCnt);

                    if (isCancelled())
                        return null;

                    // The name is recorded only after both background files are handled, so a
                    // cancelled item is not marked as done.
                    alBackground.add(configInfo.background_xml);
                }

                boolean bDupLayout = false;
                for (String fname : alLayout) {
                    if (fname.equals(configInfo.layout_xml)) {
                        bDupLayout = true;
                        break;
                    }
                }
                // Same handling as the background: a duplicate layout adds its two steps without
                // downloading.
                if (bDupLayout) {
                    cnt += 2;
                    publishProgress(1, cnt, totCnt);
                } else {
                    // layout
                    strFileName = configInfo.layout_xml;
                    File _fileLayout = new File(dir_layout + strFileName);
                    // Layout XML 파일 다운로드
                    if (Design_Flag || !_fileLayout.exists() || updateFlag) {
                        Utils.downloadFile(urlLayout + strFileName, dir_layout + strFileName);
                    }
                    publishProgress(1, ++cnt, totCnt);

                    if (isCancelled())
                        return null;
                    // Layout Thumbnail 파일 다운로드
                    strFileName = strFileName.replace(".xml", "_thumb.jpg");
                    File _fileLayoutThumb = new File(dir_layout + strFileName);
                    if (Design_Flag || !_fileLayoutThumb.exists() || updateFlag) {
                        Utils.downloadFile(urlLayout + strFileName, dir_layout + strFileName);
                    }
                    publishProgress(1, ++cnt, totCnt);

                    if (isCancelled())
                        return null;

                    // Records the layout only after both its files are handled.
                    alLayout.add(configInfo.layout_xml);
                }

                // Preview
                // Preview Thumbnail 파일 다운로드
                strFileName = configInfo.thumb;
                // Preview images are not deduplicated and count as one step per item.
                File _filePreview = new File(dir_preview + strFileName);
                if (Design_Flag || !_filePreview.exists() || updateFlag) {
                    Utils.downloadFile(urlPreview + strFileName, dir_preview + strFileName);
                }
                publishProgress(1, ++cnt, totCnt);

                if (isCancelled())
                    return null;
            }

            // Page files are checked only for existence and updateFlag, not against Design_Flag.
            if (mCurDicaBook.m_vtPageList != null) {
                for (DicaBookPage pageInfo : mCurDicaBook.m_vtPageList) {

                    // 백그라운드 다운로드
                    strFileName = pageInfo.backgroundXml;
                    File _file = new File(dir_background + strFileName);
                    // Background XML 파일 다운로드
                    if (!_file.exists() || updateFlag) {
                        Utils.downloadFile(urlBackground + strFileName, dir_background + strFileName);
                    }
                    publishProgress(1, ++cnt, totCnt);

                    //레이아웃 다운로드
                    strFileName = pageInfo.layoutXml;
                    File _fileLayout = new File(dir_layout + strFileName);
                    // Layout XML 파일 다운로드
                    if (!_fileLayout.exists() || updateFlag) {
                        Utils.downloadFile(urlLayout + strFileName, dir_layout + strFileName);
                    }
                    publishProgress(1, ++cnt, totCnt);
                }
            }

            // Layout
            if (localLayoutVersion < mLayoutInfo.version)
                Layout_Flag = true;

            // Stage 2 resets both count and total, so the progress bar starts over. Example: 3
            // groups of 4 items give 24 steps.
            totCnt = 0;
            for (LayoutInfo.Group groupInfo : mLayoutInfo.group) {
                totCnt += groupInfo.items.size() * 2;
            }

            cnt = 0;
            for (LayoutInfo.Group groupInfo : mLayoutInfo.group) {
                for (LayoutInfo.item itemInfo : groupInfo.items) {
                    // 레이아웃 XML 호출 다운로드
                    strFileName = itemInfo.xml;
                    File _fileLayoutXml = new File(dir_layout + strFileName);
                    // Layout_Flag plays the same role here that Design_Flag plays for design
                    // files.
                    if (Layout_Flag || !_fileLayoutXml.exists() || updateFlag)
                        Utils.downloadFile(urlLayout + strFileName, dir_layout + strFileName);
                    publishProgress(2, ++cnt, totCnt);

                    if (isCancelled())
                        return null;

                    // 레이아웃 Thumbnail 호출 다운로드
                    strFileName = itemInfo.thumb;
                    File _fileThumb = new File(dir_layout + strFileName);
                    if (Layout_Flag || !_fileThumb.exists() || updateFlag)
                        Utils.downloadFile(urlLayout + strFileName, dir_layout + strFileName);
                    publishProgress(2, ++cnt, totCnt);

                    if (isCancelled())
                        return null;
                }
            }

            // DownLoads
            totCnt = mDownloadFilesInfo.files.size();
            cnt = 0;
            // Each file in the download list is versioned under its own name as the preference
            // key. Example: stored 1 and listed 2 means it is downloaded and 2 is stored; the next
            // run skips it if the file exists.
            for (int i = 0; i < totCnt; i++) {
                strFileName = mDownloadFilesInfo.files.get(i).name;
                File _fileShadow = new File(dir_shadow + strFileName);
                if (m_pref.getInt(strFileName, 0) < mDownloadFilesInfo.files.get(i).version || !_fileShadow.exists() || updateFlag) {
                    Utils.downloadFile(urlDownload + strFileName, dir_shadow + strFileName);
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    SharedPreferences.Editor edit = m_pref.edit();
                    edit.putInt(strFileName, mDownloadFilesInfo.files.get(i).version);
                    edit.commit();
                }
                publishProgress(4, ++cnt, totCnt);
                if (isCancelled())
                    return null;
            }

            // Cover
            DicaBookDesignServerXML coverServer = new DicaBookDesignServerXML(DicaBookDesignUpdateActivity.this, mCurDicaBook.m_nProductType);
            // Two steps per cover: its size-specific XML, then its thumbnail plus the copperplate
            // thumbnail.
            totCnt = coverServer.mLeatherCoverInfo.cover_infos.size() * 2;
            cnt = 0;
            for (int i = 0; i < coverServer.mLeatherCoverInfo.cover_infos.size(); i++) {
                LeatherCover.Cover_Info coverInfo = coverServer.mLeatherCoverInfo.cover_infos.get(i);
                strFileName = null;
                // Picks the first size entry whose size text contains the book size from
                // getDicaBookSize. With no match strFileName stays null, the download is skipped,
                // and the step is still counted.
                for (LeatherCover.Size_Info sizeInfo : coverInfo.size_infos) {
                    if (sizeInfo.size.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType))) {
                        strFileName = sizeInfo.xml;
                        break;
                    }
                }
                File _fileCover = new File(dir_background + strFileName);

                // The null test comes first. The file's own preference key then compares against
                // the cover list's single shared version.
                if (strFileName != null && (m_pref.getInt(strFileName, 0) < coverServer.mLeatherCoverInfo.version || !_fileCover.exists() || updateFlag)) {
                    Utils.downloadFile(urlLayout + strFileName, dir_background + strFileName);
                    SharedPreferences.Editor edit = m_pref.edit();
                    edit.putInt(strFileName, coverServer.mLeatherCoverInfo.version);
                    edit.commit();
                }
                publishProgress(4, ++cnt, totCnt);
                if (isCancelled())
                    return null;

                // Cover Thumbnail Download
                for (LeatherCover.Size_Info sizeInfo : coverInfo.size_infos) {
                    if (sizeInfo.size.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType))) {
                        strFileName = sizeInfo.xml_thumb;
                        break;
                    }
                }

                File _fileCoverThumb = new File(dir_background + strFileName);
                if (strFileName != null && (m_pref.getInt(strFileName, 0) < coverServer.mLeatherCoverInfo.version || !_fileCoverThumb.exists() || updateFlag)) {
                    Utils.downloadFile(urlLayout + strFileName, dir_background + strFileName);
                    SharedPreferences.Editor edit = m_pref.edit();
                    edit.putInt(strFileName, coverServer.mLeatherCoverInfo.version);
                    edit.commit();
                }

                // The name is the last segment of the cover's thumb URL. It is fetched from the
                // cover folder with no version test.
                strFileName = Utils.getFileNameWithExtFromUrl(coverInfo.thumb);
                File _fileCopperplateThumb = new File(dir_background + strFileName);
                if (!_fileCopperplateThumb.exists() || updateFlag) {
                    Utils.downloadFile(urlCover + strFileName, dir_background + strFileName);
                }
                publishProgress(4, ++cnt, totCnt);
                if (isCancelled())
                    return null;
            }

            // Off and on button images for each copperplate come from the printing folder. An
            // empty file name is skipped.
            for (int a = 0; a < coverServer.mAryCopperplate_Info.size(); a++) {

                String urlStr;
                LeatherCover.Copperplate_Info cpInfo = coverServer.mAryCopperplate_Info.get(a);
                urlStr = cpInfo.btn_off;

                String strFilePath = Utils.getFileNameWithExtFromUrl(urlStr);
                File _fileCopper = new File(dir_background + strFilePath);
                if (!strFilePath.equals("") && (!_fileCopper.exists() || updateFlag)) {
                    Utils.downloadFile(urlPrinting + strFilePath, dir_background + strFilePath);
                }

                urlStr = cpInfo.btn_on;
                strFilePath = Utils.getFileNameWithExtFromUrl(urlStr);
                File _fileCopper1 = new File(dir_background + strFilePath);
                if (!strFilePath.equals("") && (!_fileCopper1.exists() || updateFlag)) {
                    Utils.downloadFile(urlPrinting + strFilePath, dir_background + strFilePath);
                }
            }


            // Builds one stamp name for every tooling, copperplate and position combination.
            // Example: 2 toolings, 3 copperplates and 2 positions give 12 stamp files plus 6
            // "coverfrom" files. Each file has its own try so one failure does not stop the rest.
            for (int ar = 0; ar < coverServer.mAryTooling_Info.size(); ar++)
                for (int dk = 0; dk < coverServer.mAryCopperplate_Info.size(); dk++) {
                    for (int eeo = 0; eeo < coverServer.mAryCopperplate_Pos.size(); eeo++)
                        try {
                            String strFileName1 = String.format("stamp_%s_%s_%s.png", coverServer.mAryTooling_Info.get(ar).option,
                                    coverServer.mAryCopperplate_Info.get(dk).copper_option, coverServer.mAryCopperplate_Pos.get(eeo).position);
                            File _fileStamp = new File(dir_background + strFileName1);
                            if (!_fileStamp.exists() || updateFlag)
                                Utils.downloadFile(urlCover + strFileName1, dir_background + strFileName1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    try {
                        // copper_option must parse as an integer for %d. Otherwise
                        // NumberFormatException is caught and only this file is skipped.
                        String coverTypeName = String.format("coverfrom_%d_%s.png", Integer.parseInt(coverServer.mAryCopperplate_Info.get(dk).copper_option), coverServer.mAryTooling_Info.get(ar).option);
                        String stampFilePath = dir_deco + coverTypeName;

                        File _fileStamp = new File(stampFilePath);
                        if (!_fileStamp.exists() || updateFlag)
                            Utils.downloadFile(urlPrinting + coverTypeName, dir_deco + coverTypeName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            for (int t = 0; t < coverServer.mAryCopperplate_Info.size(); t++) {

                try {
                    // Here btn_on is used as the full download URL and saved to the deco folder,
                    // in addition to the copy fetched from the printing folder above.
                    String oop = coverServer.mAryCopperplate_Info.get(t).btn_on;
                    String dwe = Utils.getFileNameWithExtFromUrl(oop);
                    File __fileStamp = new File(dir_deco + dwe);
                    if (!__fileStamp.exists() || updateFlag)
                        Utils.downloadFile(oop, dir_deco + dwe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Fixed cover layout files for both book sizes are fetched whatever the current book
            // size is.
            File _fileCenter = new File(dir_background + "app_leather_cover_12x12_center001.xml");

            File _fileRightlower = new File(dir_background + "app_leather_cover_12x12_rightlower001.xml");

            File _fileCenter14 = new File(dir_background + "app_leather_cover_14x11_center001.xml");

            File _fileRightlower14 = new File(dir_background + "app_leather_cover_14x11_rightlower001.xml");


            if (!_fileCenter.exists() || updateFlag) {
                Utils.downloadFile(urlLayout + "app_leather_cover_12x12_center001.xml", dir_background + "app_leather_cover_12x12_center001.xml");
            }

            if (!_fileRightlower.exists() || updateFlag) {
                Utils.downloadFile(urlLayout + "app_leather_cover_12x12_rightlower001.xml", dir_background + "app_leather_cover_12x12_rightlower001.xml");
            }

            if (!_fileCenter14.exists() || updateFlag) {
                Utils.downloadFile(urlLayout + "app_leather_cover_14x11_center001.xml", dir_background + "app_leather_cover_14x11_center001.xml");
            }

            if (!_fileRightlower14.exists() || updateFlag) {
                Utils.downloadFile(urlLayout + "app_leather_cover_14x11_rightlower001.xml", dir_background + "app_leather_cover_14x11_rightlower001.xml");
            }

            File _fileBasket12 = new File(dir_background + "basket_probook_cover_12x12.png");
            if (!_fileBasket12.exists() || updateFlag) {
                Utils.downloadFile(urlDownload + "basket_probook_cover_12x12.png", dir_shadow + "basket_probook_cover_12x12.png");
            }

            File _fileBasket14 = new File(dir_background + "basket_probook_cover_14x11.png");
            if (!_fileBasket14.exists() || updateFlag) {
                Utils.downloadFile(urlDownload + "basket_probook_cover_14x11.png", dir_shadow + "basket_probook_cover_14x11.png");
            }

            // Versions are saved only after every download. An interrupted run leaves the old
            // values, so Design_Flag and Layout_Flag are set again on the next attempt and the
            // files are refetched.
            SharedPreferences.Editor edit = m_pref.edit();

            // Local DesginVersion Update
            if (Design_Flag)
                edit.putInt(DESIGN_KEY, mCurDicaBook.m_Design.version);


            // Local Layout Version Update
            if (Layout_Flag)
                edit.putInt(LAYOUT_KEY, mLayoutInfo.version);
            edit.commit();

            isSuccessed = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (isSuccessed) {
                txtUpdateName.setText("업데이트 완료");
                txtPercent.setText("100%");
                if (mFromCart) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // The page template is built into a static field of the image selection
                    // activity before that activity is started.
                    DicaBookSelectImageActivity.mPageListTemplate = mCurDicaBook.initDicaBook(DicaBookDesignUpdateActivity.this, true);
                    Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookSelectImageActivity.class);
                    intent.putExtra("DicaBook", mCurDicaBook);
                    intent.putExtra("Layout", mLayoutInfo);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {
                Toast.makeText(DicaBookDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n" + "인테넷연결상태와 폰의 여유용량을 확인해주세요.",
                        Toast.LENGTH_LONG).show();
                if (mFromCart) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    // The failure path opens the design selection activity from the dicabook
                    // package, without a product extra.
                    Intent intent = new Intent(DicaBookDesignUpdateActivity.this, fenralix.app.dicabook.DicaBookDesignSelectActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The maximum is reset on every update because each stage publishes its own total.
            mProgressBar.setMax(values[2]);
            mProgressBar.setProgress(values[1]);

            // This task publishes only stages 1, 2 and 4. The other labels are never selected by
            // it.
            switch (values[0]) {
                case 0:
                    txtUpdateName.setText("커버레이아웃 업데이트중");
                    break;
                case 1:
                    txtUpdateName.setText("디자인템플릿 업데이트중");
                    break;
                case 2:
                    txtUpdateName.setText("레이아웃 업데이트중");
                    break;
                case 3:
                    txtUpdateName.setText("그리드 업데이트중");
                    break;
                case 4:
                    txtUpdateName.setText("썸네일 업데이트중");
                    break;
                case 5:
                    txtUpdateName.setText("업데이트 완료");
                    break;
                default:
                    break;
            }

            // Integer percentage. Example: 45 of 90 gives 45*100/90 = 50, shown as "50%" and
            // "45/90".
            int per = values[1] * 100 / values[2];
            txtPercent.setText(per + "%");
            txtCount.setText(values[1] + "/" + values[2]);

            // Feeds the watchdog. Any new count changes checkProcVal, so mStatusChecker will not
            // report a stall.
            checkType = values[0];
            checkProcVal = values[1];
        }
    }
}
