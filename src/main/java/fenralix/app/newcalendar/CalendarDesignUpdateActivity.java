/*
 * Downloads every background, layout, thumbnail and grid file that the chosen calendar design
 * needs into local folders, shows progress, and then opens the next screen. onCreate reads the
 * calendar and the "fromcart" flag from the intent and starts one DesignUpdate task. Its
 * doInBackground runs three phases on a worker thread (design backgrounds, layout groups plus
 * design items, then per-page files), saves each file through downloadInto, and publishes progress
 * that onProgressUpdate shows. The task shares mCurCalendar, m_pref and mLayoutInfo with the
 * activity, and version numbers kept in m_pref decide whether files already on disk are fetched
 * again. onPostExecute moves forward on success and back to design selection otherwise, while
 * onBackPressed and onDestroy cancel the task.
 */
package fenralix.app.newcalendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarDesignUpdateActivity extends BaseActivity {


    /**
     * Its maximum is reset on every progress update to the total of whichever phase is reporting.
     */
    ProgressBar mProgressBar;

    /**
     * Holds the last saved background and layout version numbers, which doInBackground compares
     * with the server's versions.
     */
    SharedPreferences m_pref;
    DesignUpdate update;
    NewCalendarInfo mCurCalendar;
    /**
     * When true, doInBackground first picks the design from the server list and runs
     * checkResource, and success opens the product screen directly.
     */
    boolean isFromCart;
    TextView txtUpdateName, txtPercent, txtCount;

    /**
     * Filled from the server layout list in doInBackground and passed on as the "Layout" extra
     * when the image-selection screen opens.
     */
    LayoutInfo mLayoutInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.design_update);

        m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

        mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");
        isFromCart = getIntent().getBooleanExtra("fromcart", false);
        txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
        txtPercent = (TextView) findViewById(R.id.txtPercent);
        txtCount = (TextView) findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


        // An AsyncTask can be executed only once, so this field keeps the single instance that
        // later cancel calls refer to.
        update = new DesignUpdate();
        update.execute();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker, and doInBackground checks isCancelled after each
        // download step; a cancelled AsyncTask does not get onPostExecute, so no screen change
        // follows.
        update.cancel(true);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only shows this dialog and leaves the screen
        // only through the dismiss handler.
        final Confirm2Dlg dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n" +
                "디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The design-selection screen opens only when the dialog's mIsDirty flag is set at
                // dismiss time; otherwise the update continues.
                if (dlg.mIsDirty) {
                    Intent intent = new Intent(CalendarDesignUpdateActivity.this, CalendarDesignSelectActivity.class);
                    intent.putExtra("Product", mCurCalendar.m_nProductType);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    // Cancelling stops the task from reaching onPostExecute, which would start a
                    // second screen after this one has already been started.
                    update.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /*
        각 페이지의 배경 및 레이아웃 파일이 로컬폴더에 있는지 검사하고
        없으면 서버에서 다운로드
    */
    private void checkResource() {

        // Downloads each page's background and layout file when it is missing. The result of
        // downloadInto is ignored here, so a failed file does not stop the loop; the per-page
        // phase of doInBackground checks these files again and stops on failure.
        String localfile = "", server = Utils.getServer(this);

        String sBackgroundLocalPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
        String sLayoutLocalPath = GlobalConst.CALENDAR_LAYOUT_PATH;
        for (int i = 0; i < mCurCalendar.m_vtPageList.size(); ++i) {
            NewCalendarPage item = mCurCalendar.m_vtPageList.get(i);
            String strBackgroundFile = item.backgroundXml;
            File BackgroundFile = new File(sBackgroundLocalPath + strBackgroundFile);
            if (!BackgroundFile.exists()) {
                localfile = sBackgroundLocalPath + strBackgroundFile;
                downloadInto(server + "download/2018_carlendar_s2/background/" + strBackgroundFile, sBackgroundLocalPath, strBackgroundFile);
            }

            String strLayoutFile = item.layoutXml;
            File LayoutFile = new File(sLayoutLocalPath + strLayoutFile);
            if (!LayoutFile.exists()) {
                localfile = sLayoutLocalPath + strLayoutFile;
                downloadInto(server + "download/2018_carlendar_s2/layout/" + strLayoutFile, sLayoutLocalPath, strLayoutFile);
            }
        }
    }

    /**
     * Downloads url into baseDir + name only when that path, once resolved, stays inside baseDir,
     * so a name such as "../x" is skipped instead of written outside the folder. A failed resolve
     * also skips quietly, and the caller sees no difference from a completed download. Returns
     * false when the download left no file there.
     */
    private static boolean downloadInto(String url, String baseDir, String name) {
        try {
            // getCanonicalPath resolves "." and "..", so for baseDir "/d/bg/" and name "../x.xml"
            // target becomes "/d/x.xml".
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/d/bg2/x" from passing as inside
            // "/d/bg"; "/d/x.xml" fails the prefix "/d/bg/" and nothing is downloaded.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.startsWith(prefix)) {
                return true;
            }
        } catch (IOException e) {
            return true;
        }
        Utils.downloadFile(url, baseDir + name);
        // A missing file has length 0, so both no file and an empty file count as a failed
        // download.
        return new File(baseDir + name).length() > 0;
    }

    private class DesignUpdate extends AsyncTask<Void, Integer, Void> {
        /**
         * Set only after the last phase completes, and onPostExecute uses it to choose between
         * moving forward and going back.
         */
        private boolean isSuccessed = false;
        /**
         * Each flag is true when the server version is newer than the saved one, and then existing
         * files are downloaded again instead of being reused.
         */
        boolean Background_Flag = false, Layout_Flag = false;

        @Override
        protected void onPreExecute() {

            // A placeholder range used until the first publishProgress supplies the real total.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (isFromCart) {
                CalendarDesignServerXML designServerXML = new CalendarDesignServerXML(CalendarDesignUpdateActivity.this);
                for (DesignInfo designInfo : designServerXML.mAllServerDesignInfos) {
                    // The first server design whose book_size contains this calendar's size and
                    // whose book_content matches is used; when none match, m_Design stays as it
                    // came in the intent.
                    if (designInfo.book_size.contains(GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType)) &&
                            mCurCalendar.m_sDesign_BookContent.equals(designInfo.book_content)) {
                        mCurCalendar.m_Design = designInfo;
                        break;
                    }
                }
                checkResource();
            }

            String localfile = "";
            CalendarSubXmlServer server_xmler = new CalendarSubXmlServer(CalendarDesignUpdateActivity.this);

            // Background versions are kept per book content and size, while layout versions are
            // kept per size only.
            String BackgroundVersionKey = "CalendarBackgroundVersion_" + mCurCalendar.m_sDesign_BookContent + "_" + mCurCalendar.m_Design.book_size;
            //템플릿 버전 비교
            String LayoutVersionKey = "CalendarLayoutVersion_" + mCurCalendar.m_Design.book_size;

            String sBackgroundLocalPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
            GlobalFunction.MakeDirectory(sBackgroundLocalPath);
            String sLayoutLocalPath = GlobalConst.CALENDAR_LAYOUT_PATH;
            GlobalFunction.MakeDirectory(sLayoutLocalPath);
            String sGridLocalPath = GlobalConst.CALENDAR_GRID_PATH;
            GlobalFunction.MakeDirectory(sGridLocalPath);

            String server = Utils.getServer(CalendarDesignUpdateActivity.this);

            //배경 템플릿 버전 비교
            if (mCurCalendar.m_Design.version > m_pref.getInt(BackgroundVersionKey, 0)) {
                Background_Flag = true;
            }

            // Records background names that are already handled, so items sharing a background
            // download it once.
            ArrayList<String> ConverList = new ArrayList<>();
            ConverList.clear();

            int cnt = 0;
            // Two progress steps per design item, one for the background XML and one for its
            // thumbnail; for example, 6 items give 12.
            int MaxCnt = mCurCalendar.m_Design.items.size() * 2;
            for (DesignInfo.ConfigItemInfo item : mCurCalendar.m_Design.items) {

                // Items whose type contains "page" skip this layout download, and these layout
                // downloads add no progress step.
                if (!item.type.contains("page")) {
                    String strFile = item.layout_xml;
                    File LayoutFile = new File(sLayoutLocalPath + strFile);
                    //레이아웃 XML 파일!
                    if (!LayoutFile.exists()) {
                        if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // The thumbnail name comes from the XML name, for example "a.xml" becomes
                    // "a_thumb.jpg"; replace changes every ".xml" in the name.
                    strFile = strFile.replace(".xml", "_thumb.jpg");
                    LayoutFile = new File(sLayoutLocalPath + strFile);
                    //레이아웃 Thumbnail 파일!
                    if (!LayoutFile.exists()) {
                        if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                    }
                    if (isCancelled()) {
                        return null;
                    }
                }


                //배경 템플릿 버전에 따른 파일 다운로드
                boolean Exist_Flag = false;
                for (String cvt : ConverList) {
                    if (cvt.equals(item.background_xml)) {
                        Exist_Flag = true;
                    }
                }

                // A repeated background still adds both of its steps so the count ends at MaxCnt.
                // For example, with 3 items where the last repeats the first, the count goes 1, 2,
                // 3, 4 and then jumps to 6.
                if (Exist_Flag) {
                    cnt = cnt + 2;
                    publishProgress(1, cnt, MaxCnt);
                } else {
                    //배경 XML
                    String strFile = item.background_xml;
                    File BackgroundFile = new File(sBackgroundLocalPath + strFile);
                    // A newer server version forces the download even though the file exists;
                    // otherwise only missing files are fetched.
                    if (Background_Flag) {//버전이 갱신되었을때
                        if (!downloadInto(server + "download/2018_carlendar_s2/background/" + strFile, sBackgroundLocalPath, strFile)) return null;
                    } else {
                        if (!BackgroundFile.exists())
                            if (!downloadInto(server + "download/2018_carlendar_s2/background/" + strFile, sBackgroundLocalPath, strFile)) return null;
                    }
                    publishProgress(1, ++cnt, MaxCnt);
                    if (isCancelled()) {
                        return null;
                    }

                    //배경 Thumbnail
                    strFile = strFile.replace(".xml", "_thumb.jpg");
                    BackgroundFile = new File(sBackgroundLocalPath + strFile);
                    if (Background_Flag) {//버전이 갱신되었을때
                        if (!downloadInto(server + "download/2018_carlendar_s2/background/" + strFile, sBackgroundLocalPath, strFile)) return null;
                    } else {
                        if (!BackgroundFile.exists())
                            if (!downloadInto(server + "download/2018_carlendar_s2/background/" + strFile, sBackgroundLocalPath, strFile)) return null;
                    }
                    publishProgress(1, ++cnt, MaxCnt);
                    if (isCancelled()) {
                        return null;
                    }

                    // Added only after both the XML and the thumbnail succeeded, because any
                    // failure or cancel has already returned.
                    ConverList.add(item.background_xml);
                }
            }

            //레이어웃
            mLayoutInfo = server_xmler.mLayoutInfo;

            //레이아웃 버전 비교
            if (mLayoutInfo.version > m_pref.getInt(LayoutVersionKey, 0)) {
                Layout_Flag = true;
            }

            // The total counts two steps for each item of every group whose size matches, plus two
            // for each design item in the last loop. For example, matching groups of 4 and 3 items
            // plus 6 design items give 8 + 6 + 12 = 26.
            int nMaximum = 0;
            for (int i = 0; i < mLayoutInfo.group.size(); ++i) {
                if (mLayoutInfo.group.get(i).size.contains(GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType))) {
                    nMaximum += mLayoutInfo.group.get(i).items.size() * 2;
                }
            }
            nMaximum = nMaximum + mCurCalendar.m_Design.items.size() * 2;

            int nCount = 0;
            for (int i = 0; i < mLayoutInfo.group.size(); i++) {
                // Uses the same size filter as the counting loop, so nCount ends exactly at
                // nMaximum.
                if (mLayoutInfo.group.get(i).size.contains(GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType))) {

                    for (int k = 0; k < mLayoutInfo.group.get(i).items.size(); k++) {
                        //레이아웃 파일 XML 및 Thumbnail 다운로드
                        String strFile = mLayoutInfo.group.get(i).items.get(k).xml;
                        File LayoutFile = new File(sLayoutLocalPath + strFile);
                        if (Layout_Flag) {//버전이 갱신되었을때
                            if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                        } else {
                            if (!LayoutFile.exists()) {
                                if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                            }
                        }
                        publishProgress(2, ++nCount, nMaximum);
                        if (isCancelled()) {
                            return null;
                        }

                        strFile = mLayoutInfo.group.get(i).items.get(k).thumb;
                        LayoutFile = new File(sLayoutLocalPath + strFile);
                        if (Layout_Flag) {//버전이 갱신되었을때
                            if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                        } else {
                            if (!LayoutFile.exists()) {
                                if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                            }
                        }
                        publishProgress(2, ++nCount, nMaximum);
                        if (isCancelled()) {
                            return null;
                        }
                    }
                }
            }

            // Design items are fetched only when missing, whatever the version flags say, and each
            // one adds two steps to the layout phase.
            for (int k = 0; k < mCurCalendar.m_Design.items.size(); k++) {

                String strFile = mCurCalendar.m_Design.items.get(k).layout_xml;
                File LayoutFile = new File(sLayoutLocalPath + strFile);

                if (!LayoutFile.exists()) {
                    if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strFile, sLayoutLocalPath, strFile)) return null;
                }
                publishProgress(2, ++nCount, nMaximum);
                if (isCancelled()) {
                    return null;
                }

                strFile = mCurCalendar.m_Design.items.get(k).background_xml;
                LayoutFile = new File(sBackgroundLocalPath + strFile);

                if (!LayoutFile.exists()) {
                    if (!downloadInto(server + "download/2018_carlendar_s2/background/" + strFile, sBackgroundLocalPath, strFile)) return null;
                }
                publishProgress(2, ++nCount, nMaximum);
                if (isCancelled()) {
                    return null;
                }
            }

            // Versions are saved only after both download phases ran without cancellation or a
            // failed download. Such a run keeps the old versions, so the next run forces the
            // downloads again.
            SharedPreferences.Editor edit = m_pref.edit();
            if (Background_Flag)
                edit.putInt(BackgroundVersionKey, mCurCalendar.m_Design.version);
            if (Layout_Flag)
                edit.putInt(LayoutVersionKey, mLayoutInfo.version);
            // commit writes synchronously, which is acceptable here because this runs on the
            // worker thread.
            edit.commit();

            //페이지별 배경, 레이아웃, 그리드 파일 다운로드
            cnt = 0;
            // Three steps per page (background, layout and grid), so the count reaches MaxCnt even
            // for pages without a grid.
            MaxCnt = mCurCalendar.m_vtPageList.size() * 3;

            for (int i = 0; i < mCurCalendar.m_vtPageList.size(); ++i) {

                //배경절취선 다운로드
                String strBackgroundFile = mCurCalendar.m_vtPageList.get(i).backgroundXml;
                File BackgroundFile = new File(sBackgroundLocalPath + strBackgroundFile);
                if (!BackgroundFile.exists()) {
                    localfile = sBackgroundLocalPath + strBackgroundFile;
                    if (!downloadInto(server + "download/2018_carlendar_s2/background/" + strBackgroundFile, sBackgroundLocalPath, strBackgroundFile)) return null;
                }
                publishProgress(3, ++cnt, MaxCnt);
                if (isCancelled()) {
                    return null;
                }
                //레이아웃 다운로드
                String strLayoutFile = mCurCalendar.m_vtPageList.get(i).layoutXml;
                File LayoutFile = new File(sLayoutLocalPath + strLayoutFile);
                if (!LayoutFile.exists()) {
                    localfile = sLayoutLocalPath + strLayoutFile;
                    if (!downloadInto(server + "download/2018_carlendar_s2/layout/" + strLayoutFile, sLayoutLocalPath, strLayoutFile)) return null;
                }

                publishProgress(3, ++cnt, MaxCnt);
                if (isCancelled()) {
                    return null;
                }

                String strGridFile = mCurCalendar.m_vtPageList.get(i).gridXml;

                // An empty grid name means the page has no grid file, and the step is still
                // counted below.
                if (!strGridFile.isEmpty()) {
                    File GridFile = new File(sGridLocalPath + strGridFile);
                    if (!GridFile.exists()) {
                        if (!downloadInto(server + "download/2018_carlendar_s2/grid/" + strGridFile, sGridLocalPath, strGridFile)) return null;
                    }
                }
                publishProgress(3, ++cnt, MaxCnt);
                if (isCancelled()) {
                    return null;
                }
            }

            // Reached only when every phase finished without a cancel or failed-download return.
            isSuccessed = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, whether it stopped early on a
            // failed download or finished every phase.
            if (isSuccessed == true) {
                txtUpdateName.setText("업데이트 완료");
                txtPercent.setText("100%");
                if (isFromCart) {
                    Intent intent;
                    // "portrait" opens the portrait product screen, and any other direction opens
                    // the landscape one.
                    if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
                        intent = new Intent(CalendarDesignUpdateActivity.this, CalendarMakeProductActivity.class);
                    } else {
                        intent = new Intent(CalendarDesignUpdateActivity.this, CalendarMakeProductLandscapeActivity.class);
                    }
                    intent.putExtra("Calendar", mCurCalendar);
                    intent.putExtra("fromcart", true);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    // The static template list is set before the image-selection screen starts, so
                    // that screen can read it.
                    CalendarSelectImageActivity.mPageListTemplate = mCurCalendar.initCalendar(CalendarDesignUpdateActivity.this, true);
                    Intent intent = new Intent(CalendarDesignUpdateActivity.this, CalendarSelectImageActivity.class);
                    intent.putExtra("Calendar", mCurCalendar);
                    intent.putExtra("Layout", mLayoutInfo);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {
                // On failure the user goes back to design selection for the same product, and the
                // thumbnail selection is cleared as in the back-press path.
                Toast.makeText(CalendarDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(CalendarDesignUpdateActivity.this, CalendarDesignSelectActivity.class);
                intent.putExtra("Product", mCurCalendar.m_nProductType);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                PhotoImageContents.selectedThumbIds.clear();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The max is set before the progress because ProgressBar clamps the progress to the
            // current max. Values arrive as phase, count and total.
            mProgressBar.setMax(progress[2]);
            mProgressBar.setProgress((int) progress[1]);
            switch (progress[0]) {
                case 0:
                    txtUpdateName.setText("커버레이아웃 업데이트중");
                    break;
                case 1:
                    txtUpdateName.setText("배경템플릿 업데이트중");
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
            }
            // Integer math truncates, for example 5 of 12 gives 500 / 12 = 41%. Progress is
            // published only inside loops over non-empty lists, so the total is at least 1 here.
            int per = (int) progress[1] * 100 / progress[2];
            txtPercent.setText(per + "%");
            txtCount.setText(progress[1] + "/" + progress[2]);
        }
    }


}
