/*
 * Runs a confirm-then-download dialog that fetches phone-case XML files and their background and
 * mark images from the server for two case types: hard (type 1) and bumper (type 2). onCreate
 * loads the case and phone lists for both types and shows an estimated size. The confirm button
 * starts TaskDownloadHard and TaskDownloadBumper side by side; each walks every case × phone pair
 * and bumps the shared curProgress counter under the dialog's lock. When the bumper task ends it
 * chains TaskResourceCheck, which re-fetches any missing or empty file. resultProcess runs after
 * the hard task and after the check; whichever call finds both success flags set saves the case
 * lists as JSON, sets mIsDirty and dismisses.
 */
package fenralix.app.phonecase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import fenralix.app.R;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.utils.Utils;

public class DlgPhoneCaseUpdate extends Dialog {
    Context mContext;

    private final int TYPE_HARD    = 0;
    private final int TYPE_BUMPER  = 1;

    /**
     * Becomes true only in resultProcess, after both success flags are set and the case lists were
     * saved.
     */
    public boolean mIsDirty;

    int mSelId;
    /**
     * Count of finished case × phone pairs across both download tasks, which run at the same time.
     * It reaches MaxPercent when both tasks finish every pair.
     */
    public int curProgress;
    /**
     * Progress bar maximum: the total pair count set by initPercent, not 100.
     */
    public int MaxPercent;
    private ProgressBar progressBar;

    /**
     * Read by onCreate, so a new value takes effect only if set before the dialog is first shown.
     */
    public  String title = "폰케이스 서비스를\n업데이트 합니다.";

    /**
     * Filled in onCreate from PhoneCaseServerXML, with type 1 for the hard lists and type 2 for
     * the bumper lists; each case is downloaded for every phone of the same type.
     */
    ArrayList<CaseInfo> arrCaseHardList;
    ArrayList<PhoneInfo> arrPhoneHardList;
    ArrayList<CaseInfo>        arrCaseBumperList;
    ArrayList<PhoneInfo>        arrPhoneBumperList;
    ArrayList<SampleImageInfo> arrSampleImageList;

    public DlgPhoneCaseUpdate(Context context) {
        super(context);
        mIsDirty = false;
        mSelId = 0;
        curProgress = 0;
        arrCaseHardList   = new ArrayList<CaseInfo>();
        arrPhoneHardList  = new ArrayList<PhoneInfo>();
        arrCaseBumperList    = new ArrayList<CaseInfo>();
        arrPhoneBumperList  = new ArrayList<PhoneInfo>();
        arrSampleImageList  = new ArrayList<SampleImageInfo>();
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        this.requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Outside touches do not cancel the dialog; only btnClose or a finished download dismisses
        // it.
        this.setCanceledOnTouchOutside( false );
        setContentView(R.layout.dlg_phonecase_download);

        // Loaded once per onCreate; the size estimate, progress maximum and all three tasks read
        // these same lists.
        arrCaseHardList.addAll(PhoneCaseServerXML.getCaseInfoList(mContext, 1));
        arrPhoneHardList.addAll(PhoneCaseServerXML.getPhoneInfoList(mContext, 1));
        arrCaseBumperList.addAll(PhoneCaseServerXML.getCaseInfoList(mContext, 2));
        arrPhoneBumperList.addAll(PhoneCaseServerXML.getPhoneInfoList(mContext, 2));
        arrSampleImageList.addAll(PhoneCaseServerXML.getSampleImageList(mContext));

        progressBar  = (ProgressBar)findViewById(R.id.progressBar);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the buttons for the progress views. initPercent must run before the tasks
                // publish progress, so the bar already has its maximum.
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                initPercent();
                // From Honeycomb on, execute() queues tasks on one serial executor, so the thread
                // pool is used to run the hard and bumper downloads side by side.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                    new TaskDownloadHard().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new TaskDownloadBumper().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskDownloadHard().execute();
                    new TaskDownloadBumper().execute();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtFontName = (TextView)findViewById(R.id.txtFontName);
        txtFontName.setText(title);

        // Example: parsed sizes 10 and 5 give 15 × 0.7 = 10.5, shown as 10.5MB; an estimate of
        // 1234.56 would show as 1,234.6.
        DecimalFormat df = new DecimalFormat("#,###.#");
        TextView        txtFontSize          = (TextView)findViewById(R.id.txtFontSize);
        txtFontSize.setText("다운로드 사이즈 - " + df.format(getUploadSize()) + "MB");

        // Download views start hidden and appear only after confirm.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Sums the size fields of all hard and bumper cases and scales the total by 0.7. Any size that
     * fails to parse as a float is skipped, phone lists do not affect the result, and empty lists
     * give 0.
     */
    private float getUploadSize() {
        float size = 0;
        for (int i=0; i<arrCaseHardList.size(); i++) {
            try {
                size += Float.parseFloat(arrCaseHardList.get(i).size);
            } catch (Exception e) {
            }
        }

        for (int i=0; i<arrCaseBumperList.size(); i++ ) {
            try {
                size += Float.parseFloat(arrCaseBumperList.get(i).size);
            } catch (Exception e) {
            }
        }

        size *= 0.7f;

        return size;
    }

    private void initPercent() {
        progressBar.setProgress(0);
        // One step per case × phone pair; e.g. 2 hard cases × 3 hard phones plus 1 bumper case × 4
        // bumper phones gives 6 + 4 = 10.
        MaxPercent = arrPhoneHardList.size()*arrCaseHardList.size()
                + arrPhoneBumperList.size()*arrCaseBumperList.size();

        progressBar.setMax(MaxPercent);
    }

    private void setPercent(int percent) {
        progressBar.setProgress(percent);
    }

    /**
     * Runs on the UI thread from both TaskDownloadHard and TaskResourceCheck. It does nothing
     * until both flags are true, so it waits for whichever of the two finishes last.
     */
    private void resultProcess() {
        if ( downloadHardsuccess && downloadBumpersuccess ) {
            // Type numbers match those used to load the lists in onCreate.
            saveUpdatedCaseList(arrCaseHardList, 1);
            saveUpdatedCaseList(arrCaseBumperList, 2);
            mIsDirty = true;
            dismiss();
        }
    }

    /**
     * Set only at the end of a full, uncancelled hard download pass.
     */
    boolean downloadHardsuccess;
    private class TaskDownloadHard extends AsyncTask<Void, Integer, Void> {
        /**
         * Created when the task is constructed in the click listener on the UI thread, so posts
         * through it run on that thread.
         */
        Handler handler = new Handler();
        public float mCurPercent;
        @Override
        public void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            setPercent(progress[0]);
            // Percent of all pairs finished in both tasks, since curProgress is shared; e.g. 5 of
            // 10 gives 50.0, shown as 50%. MaxPercent is at least 1 here because progress is only
            // published inside the pair loop.
            mCurPercent = progress[0]*100f/MaxPercent;

            // The label is set from a short-lived thread that posts back to the handler, so the
            // TextView change itself still happens on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            TextView txtPercent  = (TextView)findViewById(R.id.txtPercentValue);
                            txtPercent.setText((int)mCurPercent + "%");
                        }
                    });
                }
            }).start();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Names already fetched by this task, shared by background and mark names. A mark
            // whose name equals a fetched background is not downloaded again, and neither is a
            // name already seen under another case path.
            ArrayList<String> donwloadBgList = new ArrayList<String>();

            for (CaseInfo caseInfo: arrCaseHardList) {
                for ( PhoneInfo phoneInfo: arrPhoneHardList) {
                    // URL example: path "p", phone size "s" and case id "7" give
                    // <server>/download/mobilecover_s2/p/xml/s_7.xml, saved to the local path for
                    // the same size and id.
                    Utils.downloadFile( String.format("%s%s%s%s%s%s%s",
                            Utils.getServer(mContext) + "/download/mobilecover_s2/", caseInfo.path, "/xml/", phoneInfo.size, "_", caseInfo.id, ".xml"),
                            PhoneCaseServerXML.getPhoneCaseLocalPath(phoneInfo.size, caseInfo.id) );

                    // Background and mark names for this pair come from this PhoneCaseInfo, built
                    // after the XML download.
                    PhoneCaseInfo phoneCaseInfo = new PhoneCaseInfo(phoneInfo.size, caseInfo.id);

                    for (PhoneCaseInfo.PhoneCaseBgInfo bgInfo: phoneCaseInfo.bgList) {
                        if (checkDownloaded(donwloadBgList, bgInfo.bgName)) {
                            continue;
                        }

                        donwloadBgList.add(bgInfo.bgName);
                        // Backgrounds and marks are both fetched from the case's background
                        // folder.
                        Utils.downloadFile(Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + bgInfo.bgName, bgInfo.getBgPath());
                    }

                    for (PhoneCaseInfo.PhoneCaseMkInfo mkInfo: phoneCaseInfo.mkList) {
                        if (checkDownloaded(donwloadBgList, mkInfo.mkName)) {
                            continue;
                        }

                        donwloadBgList.add(mkInfo.mkName);
                        Utils.downloadFile(Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + mkInfo.mkName, mkInfo.getMkPath());
                    }

                    // Both tasks increment curProgress, so the lock keeps each increment together
                    // with the value it publishes.
                    synchronized (DlgPhoneCaseUpdate.this) {
                        curProgress++;
                        publishProgress(curProgress);
                    }
                }

                // Cancellation is checked once per case, after all its phones; returning here
                // leaves downloadHardsuccess false, so resultProcess never saves.
                if ( isCancelled() ) {
                    return null;
                }
            }

            downloadHardsuccess = true;

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            resultProcess();
        }
    }

    /**
     * Set true only by TaskResourceCheck; the bumper download itself never sets it.
     */
    boolean downloadBumpersuccess;
    private class TaskDownloadBumper extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Updates the bar only; the percent label is left to TaskDownloadHard, which reads the
            // same shared counter.
            setPercent(progress[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Separate from the hard task's list, so a name used by both types may be fetched by
            // both tasks.
            ArrayList<String> donwloadBgList = new ArrayList<String>();

            for (CaseInfo caseInfo : arrCaseBumperList) {
                for (PhoneInfo phoneInfo : arrPhoneBumperList) {
                    Utils.downloadFile(String.format("%s%s%s%s%s%s%s",
                            Utils.getServer(mContext) + "/download/mobilecover_s2/", caseInfo.path, "/xml/", phoneInfo.size, "_", caseInfo.id, ".xml"),
                            PhoneCaseServerXML.getPhoneCaseLocalPath(phoneInfo.size, caseInfo.id));

                    PhoneCaseInfo phoneCaseInfo = new PhoneCaseInfo(phoneInfo.size, caseInfo.id);

                    for (PhoneCaseInfo.PhoneCaseBgInfo bgInfo: phoneCaseInfo.bgList) {
                        if (checkDownloaded(donwloadBgList, bgInfo.bgName)) {
                            continue;
                        }

                        donwloadBgList.add(bgInfo.bgName);
                        Utils.downloadFile(Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + bgInfo.bgName, bgInfo.getBgPath());
                    }

                    for (PhoneCaseInfo.PhoneCaseMkInfo mkInfo: phoneCaseInfo.mkList) {
                        if (checkDownloaded(donwloadBgList, mkInfo.mkName)) {
                            continue;
                        }

                        donwloadBgList.add(mkInfo.mkName);
                        Utils.downloadFile(Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + mkInfo.mkName, mkInfo.getMkPath());
                    }

                    synchronized (DlgPhoneCaseUpdate.this) {
                        curProgress++;
                        publishProgress(curProgress);
                    }
                }

                // On cancellation AsyncTask calls onCancelled instead of onPostExecute, so
                // TaskResourceCheck is not started and the bumper flag stays false.
                if ( isCancelled() ) {
                    return null;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The check pass starts only after the bumper download ends, through the default
            // execute(); the hard task may still be running at that point.
            new TaskResourceCheck().execute();
        }
    }

    /**
     * Linear search by equals; its cost grows with the number of names the calling task has
     * fetched so far.
     */
    boolean checkDownloaded( ArrayList<String> donwloadBgList, String bg) {
        for (int i=0; i<donwloadBgList.size(); i++ ) {
            String bgName = donwloadBgList.get(i);
            if ( bgName.equals(bg) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes each case's eight fields as a JSON object. A case whose put throws is dropped from
     * the array, which then fails the length check below, and nothing is saved for this type.
     */
    private void saveUpdatedCaseList(ArrayList<CaseInfo> arrCaseList, int type) {
        JSONArray arrData = new JSONArray();
        for (int i = 0; i < arrCaseList.size(); i++) {
            CaseInfo caseInfo = arrCaseList.get(i);
            try {
                JSONObject jData = new JSONObject();
                jData.put("id", caseInfo.id);
                jData.put("name", caseInfo.name);
                jData.put("path", caseInfo.path);
                jData.put("size", caseInfo.size);
                jData.put("version", caseInfo.version);
                jData.put("hot", caseInfo.hot);
                jData.put("desc", caseInfo.desc);
                jData.put("type", caseInfo.type);
                arrData.put(jData);
            }catch (Exception e) {}
        }

        // Save only when every case was serialized
        if ( arrCaseList.size() == arrData.length() ) {
            PhoneCaseServerXML.saveUpdatedCaseList( mContext, type, arrData);
        }
    }

    /**
     * Second pass over both types that downloads only files missing or empty on disk, then marks
     * the bumper set done.
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            // Cleared before the pass so resultProcess cannot proceed until this run finishes.
            downloadBumpersuccess = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // One list for both types here, so a name checked under bumper cases is skipped under
            // hard cases.
            ArrayList<String> donwloadBgList = new ArrayList<String>();

            for (CaseInfo caseInfo : arrCaseBumperList) {
                for (PhoneInfo phoneInfo : arrPhoneBumperList) {
                    String caseUrl =  String.format("%s%s%s%s%s%s%s",
                            Utils.getServer(mContext) + "/download/mobilecover_s2/", caseInfo.path, "/xml/", phoneInfo.size, "_", caseInfo.id, ".xml");
                    String caseLocalPath = PhoneCaseServerXML.getPhoneCaseLocalPath(phoneInfo.size, caseInfo.id);
                    final File file = new File(caseLocalPath);
                    // A file is re-fetched only if absent or zero-length; a partly written
                    // non-empty file is kept.
                    if ( !file.exists() || file.length() == 0) {
                        Utils.downloadFile(caseUrl, caseLocalPath);
                    }

                    PhoneCaseInfo phoneCaseInfo = new PhoneCaseInfo(phoneInfo.size, caseInfo.id);

                    for (PhoneCaseInfo.PhoneCaseBgInfo bgInfo: phoneCaseInfo.bgList) {
                        if (checkDownloaded(donwloadBgList, bgInfo.bgName)) {
                            continue;
                        }

                        donwloadBgList.add(bgInfo.bgName);
                        String bgImageUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + bgInfo.bgName;
                        String bgImageLocalPath = bgInfo.getBgPath();
                        final File imageFile = new File(bgImageLocalPath);
                        if ( !imageFile.exists() || imageFile.length() == 0) {
                            Utils.downloadFile(bgImageUrl, bgImageLocalPath);
                        }
                    }

                    for (PhoneCaseInfo.PhoneCaseMkInfo mkInfo: phoneCaseInfo.mkList) {
                        if (checkDownloaded(donwloadBgList, mkInfo.mkName)) {
                            continue;
                        }

                        donwloadBgList.add(mkInfo.mkName);
                        String mkImageUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + mkInfo.mkName;
                        String mkImageLocalPath = mkInfo.getMkPath();
                        final File imageFile = new File(mkImageLocalPath);
                        if ( !imageFile.exists() || imageFile.length() == 0) {
                            Utils.downloadFile(mkImageUrl, mkImageLocalPath);
                        }
                    }
                }
            }

            // Same check for the hard set; this pass publishes no progress and does not test
            // isCancelled.
            for (CaseInfo caseInfo : arrCaseHardList) {
                for ( PhoneInfo phoneInfo: arrPhoneHardList) {
                    String caseUrl =  String.format("%s%s%s%s%s%s%s",
                            Utils.getServer(mContext) + "/download/mobilecover_s2/", caseInfo.path, "/xml/", phoneInfo.size, "_", caseInfo.id, ".xml");
                    String caseLocalPath = PhoneCaseServerXML.getPhoneCaseLocalPath(phoneInfo.size, caseInfo.id);
                    final File file = new File(caseLocalPath);
                    if ( !file.exists() || file.length() == 0) {
                        Utils.downloadFile( caseUrl, caseLocalPath );
                    }

                    PhoneCaseInfo phoneCaseInfo = new PhoneCaseInfo(phoneInfo.size, caseInfo.id);

                    for (PhoneCaseInfo.PhoneCaseBgInfo bgInfo: phoneCaseInfo.bgList) {
                        if (checkDownloaded(donwloadBgList, bgInfo.bgName)) {
                            continue;
                        }

                        donwloadBgList.add(bgInfo.bgName);
                        String bgImageUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + bgInfo.bgName;
                        String bgImageLocalPath = bgInfo.getBgPath();
                        final File imageFile = new File(bgImageLocalPath);
                        if ( !imageFile.exists() || imageFile.length() == 0) {
                            Utils.downloadFile( bgImageUrl, bgImageLocalPath );
                        }
                    }

                    for (PhoneCaseInfo.PhoneCaseMkInfo mkInfo: phoneCaseInfo.mkList) {
                        if (checkDownloaded(donwloadBgList, mkInfo.mkName)) {
                            continue;
                        }

                        donwloadBgList.add(mkInfo.mkName);
                        String mkImageUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseInfo.path + "/background/" + mkInfo.mkName;
                        String mkImageLocalPath = mkInfo.getMkPath();
                        final File imageFile = new File(mkImageLocalPath);
                        if ( !imageFile.exists() || imageFile.length() == 0) {
                            Utils.downloadFile( mkImageUrl, mkImageLocalPath );
                        }
                    }
                }
            }

            // Once set, resultProcess can proceed, provided the hard download has also finished.
            downloadBumpersuccess = true;

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            resultProcess();
        }
    }
}
