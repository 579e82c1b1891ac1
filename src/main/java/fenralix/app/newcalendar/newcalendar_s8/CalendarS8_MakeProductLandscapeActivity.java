/*
 * Shows a progress screen while a calendar product is assembled in the background, then opens the
 * matching editor. The MakeProduct task downloads the user's photos when not entered from the
 * cart, loads the server design list, fetches missing grid, background and icon files, builds the
 * page templates and runs face detection on each photo, reporting each step through
 * onProgressUpdate. A repeating watchdog on the main handler compares the last reported stage and
 * percent every 50 seconds and offers a retry or an exit when nothing moved. onDestroy stops the
 * watchdog, cancels the task and releases the face detector under the same lock the task uses.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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
import fenralix.app.newcalendar.CalendarEditActivity;
import fenralix.app.newcalendar.CalendarEditLandscapeActivity;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarS8_MakeProductLandscapeActivity extends BaseActivity {
    TextView txtCount;
    TextView txtPercent;
    TextView txtUpdateName;
    ProgressBar mProgressBar;
    MakeProduct makeProduce;

    NewCalendarInfo mCurCalendar;
    LayoutInfo mLayoutInfo;
    boolean m_bFrom_Cart = false;
    /**
     * Parallel lists from the intent: the image at Url_List index i is saved to File_Path index i.
     * Both stay empty when entered from the cart.
     */
    ArrayList<String> Url_List = new ArrayList<String>();
    ArrayList<String> File_Path = new ArrayList<String>();

    /**
     * Categories matching this product's size, and at the same index in mDesignByCategory the
     * designs of that category; both are filled by the task and passed to the editor.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    /**
     * Set by checkResource when a page file is missing; onPostExecute then opens the design update
     * screen instead of the editor.
     */
    private boolean needUpdate = false;

    /**
     * Used by both onDestroy and the background task; both lock on it, so release and detect never
     * overlap.
     */
    private FaceDetector mFaceDetector;

    /**
     * Watchdog state: checkType and checkProcVal hold the latest stage and shown percent, the old
     * values hold the snapshot from the previous check, with -1 meaning none yet.
     */
    Boolean checkStartFlag = false;
    int oldCheckType,checkType,oldCheckVal,checkProcVal;
    private Handler mHandler;
    /**
     * Watchdog period in milliseconds, so 50 seconds between checks.
     */
    private int mInterval = 50000;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read first because its product type picks the background below and the task uses it
        // throughout.
        mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.make_newcalendar);

        m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);

        // From the cart the layout stays null and the download lists stay empty, so the task skips
        // photo downloads and the editor gets no Layout extra.
        if (!m_bFrom_Cart) {
            mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
            Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
            File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
        }

        if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
            findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.design_update_background);
        } else {
            findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.make_product_background);
        }
        txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
        txtCount = (TextView) findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPercent = (TextView) findViewById(R.id.txtPercent);

        // Built before the task starts, since doInBackground calls detect on it; with tracking off
        // each photo is handled as a single frame.
        mFaceDetector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(0)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        // The first run uses execute(); a retry from the watchdog uses the thread pool executor
        // instead.
        makeProduce = new MakeProduct();
        makeProduce.execute();


        // Baselines of -1 differ from the initial percent of 0, so the immediate first check in
        // startRepeatingTask only records values and shows no dialog.
        oldCheckType = -1;
        oldCheckVal = -1;

        checkStartFlag = true;
        mHandler = new Handler();
        startRepeatingTask();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes any pending check before cancelling; cancel(true) also interrupts the worker
        // thread.
        stopRepeatingTask();
        if (makeProduce != null)
            makeProduce.cancel(true);
        // Holds the same lock as detection in the task, so release waits for a detect in progress
        // to finish.
        synchronized (mFaceDetector) {
            mFaceDetector.release();
        }
    }

    /**
     * Runs on the main thread. If neither the stage nor the percent changed since the previous
     * run, 50 seconds earlier, it asks whether to retry; otherwise it saves the current values as
     * the new snapshot. Example: stage 4 at 37% on two runs in a row shows the dialog.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(oldCheckType == checkType && checkProcVal == oldCheckVal) {
                    {
                        final Confirm2Dlg Dlg = new Confirm2Dlg(CalendarS8_MakeProductLandscapeActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                        Dlg.show();
                        // Clears checkStartFlag, so the finally block below does not repost while
                        // the dialog is open.
                        stopRepeatingTask();
                        Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // When mIsDirty is set, the running task is cancelled and a fresh
                                // one restarts every step from the beginning, with the snapshot
                                // reset to -1 so the new run gets a full period.
                                if (Dlg.mIsDirty) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED) {
                                                makeProduce.cancel(true);
                                            }
                                            makeProduce = new MakeProduct();
                                            makeProduce.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                            oldCheckType = -1;
                                            oldCheckVal = -1;
                                            startRepeatingTask();
                                        }
                                    });
                                } else {
                                    // Otherwise the screen is left: back to the cart when entered
                                    // from there, else to design selection with the product type,
                                    // clearing the shared selected thumbnail ids.
                                    if(m_bFrom_Cart == true) {
                                        Intent intent = new Intent(CalendarS8_MakeProductLandscapeActivity.this, CartActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        Intent intent = new Intent(CalendarS8_MakeProductLandscapeActivity.this, CalendarS8_DesignSelectActivity.class);
                                        intent.putExtra("Product", mCurCalendar.m_nProductType);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                        PhotoImageContents.selectedThumbIds.clear();
                                    }
                                }
                            }
                        });
                    }
                }
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally {
                // Reposts only while the watchdog is active; being in finally, it also reposts
                // after an exception in the check.
                if(checkStartFlag == true) {
                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
            }
        }
    };

    void startRepeatingTask() {
        checkStartFlag = true;
        // Runs one check at once on the caller's thread, and that check schedules the next one
        // mInterval later.
        mStatusChecker.run();
    }
    void stopRepeatingTask() {
        // Removes pending checks and clears the flag, so a check already running does not repost
        // either.
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag=false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; on confirm it opens design selection, and finish leads to
        // onDestroy, which cancels the task and stops the watchdog.
        final Confirm2Dlg dlg = new Confirm2Dlg(CalendarS8_MakeProductLandscapeActivity.this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((Confirm2Dlg) dialog).mIsDirty) {
                    Intent intent = new Intent(CalendarS8_MakeProductLandscapeActivity.this, CalendarS8_DesignSelectActivity.class);
                    intent.putExtra("Product", mCurCalendar.m_nProductType);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Returns true when any page's background or layout file, or its grid file when one is named,
     * is missing locally, stopping at the first missing file. With no pages it returns needUpdate
     * unchanged.
     */
    private boolean checkResource() {
        String background_filepath = GlobalConst.CALENDAR_BACKGROUND_PATH;
        String layout_filepath = GlobalConst.CALENDAR_LAYOUT_PATH;
        String grid_filepath = GlobalConst.CALENDAR_GRID_PATH;

        for(int i = 0; i < mCurCalendar.m_vtPageList.size(); i++) {
            String background_filename = mCurCalendar.m_vtPageList.get(i).backgroundXml;
            if (!(new File(background_filepath + background_filename).exists())) {
                needUpdate = true;
                break;
            }

            String layout_filename = mCurCalendar.m_vtPageList.get(i).layoutXml;
            if (!(new File(layout_filepath + layout_filename).exists())) {
                needUpdate = true;
                break;
            }

            String grid_filename = mCurCalendar.m_vtPageList.get(i).gridXml;
            if(!grid_filename.isEmpty()) {
                if (!(new File(grid_filepath + grid_filename).exists())) {
                    needUpdate = true;
                    break;
                }
            }
        }
        return needUpdate;
    }

    /**
     * Stages report through publishProgress(stage, done, total): 0 for photo download, then grid,
     * background, icon and grid files, then face detection as 4. Each phase counts from 1, which
     * resets the animated percent.
     */
    private class MakeProduct extends AsyncTask<Void, Integer, Void> {
        private boolean isSuccessed = false;
        /**
         * mCurProgress counts steps done in the current phase, mLastPercent is the target from the
         * latest report, and mCurPercent is the value shown, stepped up to the target by
         * mTimerHandler.
         */
        private int nCount = 0;
        private int mCurProgress = 0;
        private int mCurPercent = 0;
        private int mLastPercent = 0;

        /**
         * Created with the task on the main thread, so it updates the views there; it also copies
         * the shown percent into checkProcVal for the watchdog.
         */
        private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 0) {
                    mProgressBar.setProgress(mCurPercent);
                    txtPercent.setText(mCurPercent + "%");
                    checkProcVal = mCurPercent;
                }
                return true;
            }
        });

        /**
         * Moves the shown percent toward mLastPercent by one step every 10 ms, so jumps such as 0
         * to 50 animate instead of snapping. It reschedules itself until the task ends or is
         * cancelled.
         */
        private final Handler mTimerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(mCurPercent < mLastPercent) {
                    ++mCurPercent;
                    mShowPercentHandler.sendEmptyMessage(0);
                }

                // Keeps ticking every 10 ms only while the task runs, so the loop ends on its own
                // after cancel or finish.
                if (!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
                    mTimerHandler.sendEmptyMessageDelayed(0, 10);
                return true;
            }
        });

        protected void onPreExecute() {
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }

        protected Void doInBackground(Void... urls) {

            // publishProgress() 의 progress 증가 설정을 부드럽게.
            mTimerHandler.sendEmptyMessageDelayed(0, 3);

            // Downloads the photos one step each in index order; the count comes from File_Path,
            // and a cancel between downloads ends the task.
            if (!m_bFrom_Cart) {
                if (Url_List.size() > 0) {
                    nCount = File_Path.size();
                    mCurPercent = 0;
                    mCurProgress = 0;
                    for (int i = 0; i < nCount; i++) {
                        // 이미지 다운중 - 상태
                        publishProgress(0, ++mCurProgress, nCount);

                        if (isCancelled() == true)
                            return null;
                        Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
                    }
                }
            }

// 서버의 디자인 목록을 가져옵니다.
            {
                // Keeps only categories whose size list contains this product's size string, then
                // for each kept category collects designs with the same code and size, in category
                // order, so the two lists stay aligned by index.
                CalendarS8_DesignServerXML design_server_xml = new CalendarS8_DesignServerXML(CalendarS8_MakeProductLandscapeActivity.this);

                mDesignByCategory.clear();
                mDesignCategoryInfos.clear();

                for (DesignCategoryInfo category_info : design_server_xml.mDesignCategoryInfos) {
                    if (category_info.size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType)))
                        mDesignCategoryInfos.add(category_info);
                }

                for (DesignCategoryInfo category_info : mDesignCategoryInfos) {
                    ArrayList<DesignInfo> design_by_category = new ArrayList<DesignInfo>();
                    for (DesignInfo design_info : design_server_xml.mAllServerDesignInfos) {
                        if (category_info.code.equals(design_info.category_code) && design_info.book_size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType))) {
                            for(DesignInfo.DelegateImgInfo delegate_info : design_info.imgs) {
                                // The index is the product type minus 21, so type 23 reads entry
                                // 2; when several images match, the last one's URL is kept.
                                if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegate_info.book_size)) {
                                    design_info.delegate_img = delegate_info.url;
                                }
                            }
                            design_by_category.add(design_info);
                        }
                    }
                    mDesignByCategory.add(design_by_category);
                }
            }

// 장바구니에서 진입할 때 배경 / 레이아웃 존재여부 확인.
            if(m_bFrom_Cart && checkResource()) {
                return null;
            }

            String grid_filepath = GlobalConst.CALENDAR_GRID_PATH;
            GlobalFunction.MakeDirectory(grid_filepath);

            NewCalendarInfo it = mCurCalendar;

            int nTotalCount = it.m_Design.items.size();
            mCurProgress = 0;

            // Downloads each design item's grid file when it is named and not yet on disk, one
            // progress step per item out of nTotalCount.
            for(int j=0; j<mCurCalendar.m_Design.items.size(); j++) {
                if (isCancelled() == true)
                    return null;
                String grid_filename = mCurCalendar.m_Design.items.get(j).grid_xml;
                File gridImageFile = new File(grid_filepath + grid_filename);

                if (!grid_filename.equals("") && (!gridImageFile.exists())) {
                    Utils.downloadFile(Utils.getServer(CalendarS8_MakeProductLandscapeActivity.this) + "download/calendar_s9/grid/" + grid_filename, grid_filepath + grid_filename);
                }

                // 그리드 다운중 - 상태
                publishProgress(2, ++mCurProgress, nTotalCount);
            }

            // Builds the page templates into a static field of the landscape editor; the second
            // argument is true only when not entered from the cart.
            CalendarEditLandscapeActivity.mPageListTemplate = it.initCalendar(CalendarS8_MakeProductLandscapeActivity.this, !m_bFrom_Cart);

            String background_filepath = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String layout_filepath = GlobalConst.CALENDAR_LAYOUT_PATH;
            String icon_filepath = GlobalConst.CALENDAR_ICON_PATH;

            GlobalFunction.MakeDirectory(background_filepath);
            GlobalFunction.MakeDirectory(layout_filepath);
            GlobalFunction.MakeDirectory(icon_filepath);

            mCurProgress = 0;

            // Total for the page phase: one step per page for the background plus one per icon
            // frame, grid frame and photo slot. Example: 13 pages, 26 icons, 13 grids and 20
            // photos give 72 steps.
            int nTotalCount2 = CalendarEditLandscapeActivity.mPageListTemplate.size();

            for (int i = 0; i < CalendarEditLandscapeActivity.mPageListTemplate.size(); i++) {
                NewCalPageTemplate it2 = CalendarEditLandscapeActivity.mPageListTemplate.get(i);
                nTotalCount2 += it2.mListIconFrame.size();
                nTotalCount2 += it2.mListGridFrame.size();
                nTotalCount2 += it2.mPhotoList.size();
            }

            for (int i = 0; i < CalendarEditLandscapeActivity.mPageListTemplate.size(); i++) {
                NewCalPageTemplate it2 = CalendarEditLandscapeActivity.mPageListTemplate.get(i);
                if (isCancelled() == true)
                    return null;

                String background_filename = it2.getBackgroundImageName();
                File backgroundImageFile = new File(background_filepath + background_filename);

                if (!backgroundImageFile.exists()) {
                    Utils.downloadFile(Utils.getServer(CalendarS8_MakeProductLandscapeActivity.this) + "download/calendar_s9/background/" + background_filename, background_filepath + background_filename);
                }
                // 배경 다운중 - 상태
                publishProgress(1,++mCurProgress, nTotalCount2);

                for (int j = 0; j < it2.mListIconFrame.size(); j++) {
                    String icon_filename = it2.mListIconFrame.get(j).filename;

                    File iconImageFile = new File(icon_filepath + icon_filename);
                    if (!iconImageFile.exists()) {
                        Utils.downloadFile(Utils.getServer(CalendarS8_MakeProductLandscapeActivity.this) + "download/calendar_s9/icon/" + icon_filename, icon_filepath + icon_filename);
                    }
                    // 아이콘 다운중 - 상태
                    publishProgress(2, ++mCurProgress, nTotalCount2);
                }

                for (int j = 0; j < it2.mListGridFrame.size(); j++) {
                    String grid_filename = it2.mListGridFrame.get(j).filename;

                    File gridImageFile = new File(grid_filepath + grid_filename);
                    if (!gridImageFile.exists()) {
                        Utils.downloadFile(Utils.getServer(CalendarS8_MakeProductLandscapeActivity.this) + "download/calendar_s9/grid/" + grid_filename, grid_filepath + grid_filename);
                    }
                    // 그리드 다운중 - 상태
                    publishProgress(3, ++mCurProgress, nTotalCount2);
                }


                /*
                "얼굴 인식" 중 - 상태(4)
                 */
                for (int j = 0; j < it2.mPhotoList.size(); j++) {
                    if (isCancelled() == true)
                        return null;
                    NewCalendarFile photo = it2.mPhotoList.get(j);
                    // Empty slots, slots without a path and photos that fail to decode still count
                    // a step, so the count reaches the total.
                    if (photo == null) {
                        publishProgress(4, ++mCurProgress, nTotalCount2);
                        continue;
                    }
                    if (photo.m_strFilePath == null) {
                        publishProgress(4, ++mCurProgress, nTotalCount2);
                        continue;
                    }
                    if (photo.m_strFilePath.isEmpty()) {
                        publishProgress(4, ++mCurProgress, nTotalCount2);
                        continue;
                    }

                    Bitmap face_bitmap = null;
                    face_bitmap = Utils.getSafeDecodeBitmapAndRotate(photo.m_strFilePath, 512, photo.m_nRotation);
                    if (face_bitmap == null) {
                        publishProgress(4, ++mCurProgress, nTotalCount2);
                        continue;
                    }

                    // Create a frame from the bitmap and run face detection on the frame.
                    Frame frame = new Frame.Builder().setBitmap(face_bitmap).build();
                    SparseArray<Face> faces;
                    // A task still running after onDestroy released the detector skips detection.
                    synchronized (mFaceDetector) {
                        faces = isDestroyed() ? new SparseArray<Face>() : mFaceDetector.detect(frame);
                    }

                    int nReal_Width = 0, nReal_Height = 0;
                    // At 90 or 270 degrees the stored width and height are swapped to match the
                    // rotated bitmap.
                    if (photo.m_nRotation % 180 == 0) {
                        nReal_Width = photo.m_Width;
                        nReal_Height = photo.m_Height;
                    } else {
                        nReal_Width = photo.m_Height;
                        nReal_Height = photo.m_Width;
                    }
                    // Maps detector coordinates from the decoded bitmap to full size. Example: a
                    // real width of 2048 over a 512-wide bitmap gives 4, so a face at x 100 with
                    // width 60 is stored at 400 and 240.
                    float fScale = (float) nReal_Width / (float) face_bitmap.getWidth();
                    if (faces.size() > 0) {
                        // Sizes are recorded only when at least one face is found; faces are
                        // appended to any already in the list.
                        photo.mAutoEditInfo.mWidth = nReal_Width;
                        photo.mAutoEditInfo.mHeight = nReal_Height;

                        for (int k = 0; k < faces.size(); k++) {
                            Face thisFace = faces.valueAt(k);

                            float x1 = thisFace.getPosition().x * fScale;
                            float y1 = thisFace.getPosition().y * fScale;

                            // Negative positions are clamped to 0; width and height are only
                            // scaled.
                            if (x1 < 0) x1 = 0f;
                            if (y1 < 0) y1 = 0f;

                            photo.mAutoEditInfo.mFaceList.add(new FaceArea(x1, y1, thisFace.getWidth() * fScale, thisFace.getHeight() * fScale));
                        }
                        it2.mPhotoList.set(j, photo);
                    }

                    publishProgress(4, ++mCurProgress, nTotalCount2);
                }

                // isForm is set only for S8 products, true when m_nIsForm is positive; other
                // versions keep the template's value.
                if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                    it2.isForm = mCurCalendar.m_nIsForm > 0 ? true : false;
                }

                CalendarEditLandscapeActivity.mPageListTemplate.set(i, it2);
            }
            return null;

        }

        /**
         * Runs on the main thread after doInBackground returns, including the early return from
         * the cart resource check.
         */
        protected void onPostExecute(Void result) {

            if (isCancelled() == true)
                return;


            // A missing page file sends the user to the design update screen with the calendar,
            // marked as from cart, instead of the editor.
            if (needUpdate) {
                Intent intent = new Intent(CalendarS8_MakeProductLandscapeActivity.this, CalendarS8_DesignUpdateActivity.class);
                intent.putExtra("fromcart", true);
                intent.putExtra("Calendar", mCurCalendar);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                return;
            }

            mProgressBar.setProgress(100);

            Intent intent = null;

            // Portrait products open CalendarEditActivity, all others the landscape editor; both
            // get the calendar, the cart flag and the two design lists.
            if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
                intent = new Intent(CalendarS8_MakeProductLandscapeActivity.this, CalendarEditActivity.class);
            } else {
                intent = new Intent(CalendarS8_MakeProductLandscapeActivity.this, CalendarEditLandscapeActivity.class);
            }
            intent.putExtra("Calendar", mCurCalendar);
            intent.putExtra("fromcart", m_bFrom_Cart);

            intent.putExtra("Category", mDesignCategoryInfos);
            intent.putExtra("DesignByCategory", mDesignByCategory);

            if (!m_bFrom_Cart)
                intent.putExtra("Layout", mLayoutInfo);

            startActivity(intent);

            finish();

            // 나타나고 사라지는 트랜지션을 없앤다
            overridePendingTransition(0, 0);

        }

        /**
         * inputs holds stage, steps done and total. Stage 0 shows the download message, every
         * other stage the making message.
         */
        protected void onProgressUpdate(Integer... inputs) {
            {   // inputs 값
                // 0: thumb down
                // 1: background down
                // 2: icon / grid down
                // 3: grid down
                // 4: "얼굴 인식" 중

                switch (inputs[0]) {
                    case 0:
                        txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
                        break;
                    default:
                        txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
                        break;
                }

                // A count of 1 starts a new phase, so the shown percent restarts at 0. Example: 3
                // of 8 gives a target of 37 by integer division, reached in about 370 ms by the
                // timer.
                if (inputs[1] == 1)
                    mCurPercent = 0;
                mLastPercent = inputs[1] * 100 / inputs[2];

                txtCount.setText(inputs[1] + "/" + inputs[2]);

                mShowPercentHandler.sendEmptyMessage(0);

                // Stored for the watchdog, which compares it with its previous snapshot.
                checkType = inputs[0];
            }
        }
    }
}
