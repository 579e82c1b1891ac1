/*
 * Shows an update dialog for the product designs returned by FourCutServerXML and their total
 * download size, and on confirm downloads each design's layout XML and preview image into local
 * folders. TaskDownload runs first: it fetches a file when it is absent or when the design's
 * version is above the version stored for that design, and reports two progress steps per design.
 * Its onPostExecute then starts TaskResourceCheck, which downloads again any file that is still
 * missing or empty. Only after that second pass does the dialog store the overall version, set
 * mIsDirty and close itself. A file name is used only when isInsideDir shows it resolves under its
 * target folder.
 */
package fenralix.app.fourcut;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgFourCutPhotoUpdate extends Dialog {

    /**
     * Set to true only once both download passes have run. It is public so the code that showed
     * the dialog can read it after dismissal.
     */
    public boolean mIsDirty = false;
    private int mFourCutVersion;
    private ProgressBar progressBar;
    /**
     * Counts finished file steps across all designs, two per design. It is incremented before each
     * publishProgress, so the bar reaches maxPercent after the last preview step.
     */
    private int curProgress = 0;
    private String title = "인생컷 서비스를 업데이트 합니다.";
    private ArrayList<DesignInfo> arrDesignList = new ArrayList<DesignInfo>();

    /**
     * Equals twice the design count. For example, 5 designs give a maximum of 10, and a progress
     * value of 3 then shows 30%.
     */
    public int maxPercent;

    Context mContext;

    public boolean downloadsuccess = false;


    public DlgFourCutPhotoUpdate(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_print_product_download);

        // mFourCutVersion is copied here, but it is written to preferences only after both
        // download passes finish.
        arrDesignList.addAll(FourCutServerXML.getProductList(mContext, false));
        mFourCutVersion = FourCutServerXML.mFourCutVersion;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.btnConfirm).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

                // 다운로드 항목 수로 프로그레스바 최대값 결정.
                initPercent();

                // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
                // executor. The thread pool lets this download start without waiting behind other
                // queued tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskDownload().execute();
                }

            }
        });

        // 닫기
        findViewById(R.id.btnClose).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        // Groups thousands and keeps at most one fractional digit, so 1234.56 is shown as
        // "1,234.6" and 2.0 as "2".
        DecimalFormat formatter = new DecimalFormat("#,###.#");
        ((TextView) findViewById(R.id.txtDownLoadSize)).setText("다운로드 사이즈 - " + formatter.format(getUploadSize()) + "MB");

        // Only the confirm and close buttons are visible at first. The confirm click swaps in the
        // download layout.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Sums the size of every design and divides by 1024 to get the value the label shows as MB.
     * For example, sizes 1536 and 512 give 2048 / 1024 = 2.0.
     */
    private float getUploadSize() {
        float fvalue = 0;
        for (DesignInfo design : arrDesignList) {
            fvalue += design.size;
        }
        return fvalue / 1024;
    }

    private void initPercent() {
        progressBar.setProgress(0);
        // One step for the layout XML and one for the preview of each design. With an empty list
        // the maximum is 0, but no progress is ever published in that case.
        maxPercent = 2 * arrDesignList.size();
        progressBar.setMax(maxPercent);
    }

    private void setPercent(int value) {
        progressBar.setProgress(value);
    }

    /**
     * Canonicalises both the folder and folder + name, so ".." parts and links are resolved before
     * the comparison. The target must lie strictly below the folder: with dir "/a/xml/", the name
     * "../b.xml" resolves to "/a/b.xml" and fails. Because the name is appended without a
     * separator, dir must end with one. A null name or an IOException gives false, and the caller
     * then skips the download.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private class TaskDownload extends AsyncTask<Void, Integer, Void> {

        public float mCurPercent;
        Handler handler = new Handler();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            // Runs on the UI thread. value[0] is the curProgress count just published.
            setPercent(value[0]);

            // Converts the step count to a percentage: step 3 of 10 gives 3 * 100 / 10 = 30.0, and
            // the text shows "30%".
            mCurPercent = value[0] * 100.0F / maxPercent;

            // The Handler was created with the task in the click listener, so it is bound to the
            // UI thread. The runnable posted from this extra thread therefore updates the TextView
            // on the UI thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.txtPercentValue)).setText((int) (mCurPercent) + "%");
                        }
                    });

                }
            });
            t.start();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String backgroundPath = GlobalConst.FOURCUT_BACKGROUND_DIR;
            String xmlPath = GlobalConst.FOURCUT_XML_DIR;
            String previewPath = GlobalConst.FOURCUT_PREVIEW_DIR;

            // 폴더 검사후 없으면 생성
            GlobalFunction.MakeDirectory(backgroundPath);
            GlobalFunction.MakeDirectory(xmlPath);
            GlobalFunction.MakeDirectory(previewPath);

            for (DesignInfo design : arrDesignList) {
                // The per-design preference key holds the last version downloaded for that design.
                // The version is compared against it below and saved under it at the end of the
                // loop.
                String preferenceName = "printFourCutPhotoDesignUpdate_" + design.book_content;

                // 레이아웃 다운로드
                String layoutXmlFile = design.items.get(0).layout_xml;

                // Only the first entry of design.items supplies the layout and preview file names.
                File localFile = new File(xmlPath + layoutXmlFile);
                // Downloads when the file is absent or when the server's design version is higher
                // than the one recorded for this design. An existing, up-to-date file is left
                // alone.
                if (isInsideDir(xmlPath, layoutXmlFile) && (!localFile.exists() || design.version > Utils.readIntPref(mContext, preferenceName))) {
                    String url = Utils.getServer(mContext) + "/download/4cut_fancy/xml/" + layoutXmlFile;
                    Utils.downloadFile(url, xmlPath + layoutXmlFile);
                }

                // The step counts even when no download was needed, so the bar always advances by
                // exactly two per design.
                publishProgress(++curProgress);

                // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so
                // returning here also skips the TaskResourceCheck pass.
                if (isCancelled()) {
                    return null;
                }

                // 미리보기 다운로드
                String previewFile = design.items.get(0).thumb;

                localFile = new File(previewPath + previewFile);
                if (isInsideDir(previewPath, previewFile) && (!localFile.exists() || design.version > Utils.readIntPref(mContext, preferenceName))) {
                    String url = Utils.getServer(mContext) + "/download/4cut_fancy/preview/" + previewFile;
                    Utils.downloadFile(url, previewPath + previewFile);
                }

                publishProgress(++curProgress);

                if (isCancelled()) {
                    return null;
                }

                // Recorded only after both files of the design were handled, so the next update
                // skips this design unless its version rises.
                Utils.saveIntPref(mContext, preferenceName, design.version);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // Chains the second pass from the UI thread once every design has been processed.
            new TaskResourceCheck().execute();

        }
    }

    /**
     * A version-independent check that runs after TaskDownload. It fills gaps left by failed or
     * partial downloads by fetching any layout or preview file that is missing or has zero length.
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            String xmlPath = GlobalConst.FOURCUT_XML_DIR;
            String previewPath = GlobalConst.FOURCUT_PREVIEW_DIR;

            for (DesignInfo design : arrDesignList) {
                String preferenceName = "printFourCutPhotoDesignUpdate_" + design.book_content;

                // 레이아웃 다운로드
                String layoutXmlFile = design.items.get(0).layout_xml;

                File localFile = new File(xmlPath + layoutXmlFile);
                if (isInsideDir(xmlPath, layoutXmlFile) && (!localFile.exists() || localFile.length() == 0)) {
                    String url = Utils.getServer(mContext) + "/download/4cut_fancy/xml/" + layoutXmlFile;
                    Utils.downloadFile(url, xmlPath + layoutXmlFile);
                }

                // 미리보기 다운로드
                String previewFile = design.items.get(0).thumb;

                localFile = new File(previewPath + previewFile);
                if (isInsideDir(previewPath, previewFile) && (!localFile.exists() || localFile.length() == 0)) {
                    String url = Utils.getServer(mContext) + "/download/4cut_fancy/preview/" + previewFile;
                    Utils.downloadFile(url, previewPath + previewFile);
                }

                Utils.saveIntPref(mContext, preferenceName, design.version);
            }

            // Set after the loop completes. onPostExecute stores the version and closes the dialog
            // only when this is true.
            downloadsuccess = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (downloadsuccess) {
                // Stores the overall version under its own key, separate from the per-design keys.
                Utils.saveIntPref(mContext, "printFourCutPhotoUpdate", mFourCutVersion);
                mIsDirty = true;

                dismiss();
            }
        }
    }
}
