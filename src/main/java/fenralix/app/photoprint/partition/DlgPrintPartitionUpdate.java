/*
 * Downloads the partition-print resources and shows the progress in a dialog. onCreate loads the
 * product and frame lists from PrintPartitionServerXML, shows an estimated size and waits for
 * confirmation. Confirming hides the buttons and runs TaskDownload (icon.xml, frame.xml, product
 * XMLs and frame images) and TaskDownloadSampleImage (product images) side by side. Both tasks
 * share one synchronized counter and one progress bar, and each sets its own success flag. A task
 * that sees both flags set starts TaskResourceCheck, which downloads any missing or empty file
 * again, records the server version only when every file is present, saves the product list and
 * dismisses with mIsDirty set.
 */
package fenralix.app.photoprint.partition;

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
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.utils.Utils;

public class DlgPrintPartitionUpdate extends Dialog {
    /**
     * Set to true only by TaskResourceCheck just before it dismisses, so a caller can tell a
     * finished update from a plain close.
     */
    public boolean mIsDirty = false;
    private int mSelId = 0;
    private int curProgress = 0;
    /**
     * Total progress steps, set in initPercent: two per product (its XML and its image), one per
     * frame image, and two for icon.xml and frame.xml. With 3 products and 4 frames it is 3*2 + 2
     * + 4 = 12.
     */
    public int maxPercent;
    private ProgressBar progressBar;
    private String title = "분할사진인화 서비스를\n업데이트 합니다.";
    /**
     * Completion flags, one per download task. TaskResourceCheck starts only once both are true,
     * and it clears them again before its own run.
     */
    public boolean downloadsuccess = false;
    public boolean downloadsuccessSampleImage = false;
    Context mContext = null;
    /**
     * Filled once in onCreate, then read by the size estimate, the step count and all three tasks.
     */
    private ArrayList<PrintProductXmlInfo> arrXmlList = new ArrayList<PrintProductXmlInfo>();

    private ArrayList<PrintProductFrameXmlInfo> arrAllProductFrameList = new ArrayList<PrintProductFrameXmlInfo>();

    public DlgPrintPartitionUpdate(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 투명으로.

        // Touches outside the window do not dismiss the dialog; it closes through btnClose or when
        // the update finishes.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_print_product_download);

        // Both lists must be loaded here, before the size estimate below and before any task reads
        // them.
        arrXmlList.addAll(PrintPartitionServerXML.getProductList(mContext));
        arrAllProductFrameList.addAll(PrintPartitionServerXML.getProductFrameList(mContext));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        View btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the confirm and close buttons to the progress view, then resets
                // the bar before either task can publish a step.
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                initPercent();


                // From Honeycomb on, execute() runs tasks one after another on a serial executor,
                // so the thread pool is requested explicitly to run both downloads at once.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new TaskDownloadSampleImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskDownload().execute();
                    new TaskDownloadSampleImage().execute();
                }
            }
        });

        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgPrintPartitionUpdate.this.dismiss();
            }
        });

        TextView txtTitle = ((TextView) findViewById(R.id.txtTitle));
        txtTitle.setText(title);

        // The pattern groups thousands and keeps at most one decimal, dropping it for whole
        // numbers: 12 products and 8 frames give 20 * 0.05 = 1.0, shown as "1MB".
        DecimalFormat formatter = new DecimalFormat("#,###.#");
        TextView txtDownLoadSize = ((TextView) findViewById(R.id.txtDownLoadSize));
        txtDownLoadSize.setText("다운로드 사이즈 - " + formatter.format(getUploadSize()) + "MB");
        // The progress area stays hidden until the confirm button swaps it in.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * A flat 0.05 MB for each product and each frame; no real file size is read.
     */
    private float getUploadSize() {
        return (arrXmlList.size() + arrAllProductFrameList.size()) * 0.05F;
    }

    /**
     * Must run before the tasks start, so that maxPercent is set when onProgressUpdate divides by
     * it.
     */
    private void initPercent() {
        progressBar.setProgress(0);
        maxPercent = arrXmlList.size() * 2 + 2 + arrAllProductFrameList.size();
        progressBar.setMax(maxPercent);
    }

    private void setPercent(int curProgress) {
        progressBar.setProgress(curProgress);
    }

    /**
     * Synchronized because both download tasks increment this one counter from separate background
     * threads. Without it, two steps could read the same value, and the bar would stop short of
     * maxPercent.
     */
    private synchronized int nextProgress() {
        return ++curProgress;
    }

    /**
     * Linear search for an equals() match that stops at the first hit. An empty list gives false,
     * and a null data never matches, but every element must be non-null.
     */
    boolean checkDownloaded(ArrayList<String> arr, String data) {
        boolean ret = false;

        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).equals(data)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 필요한 자원들이 다운로드가 되어 있는지 체크하고 되어있지 않으면 다운로드 한다. (icon.xml, frame.xml, 제품 썸네일이미지 및
     * 디테일 이미지)
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
        public float mCurPercent; // 현재 퍼센트

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background work, so both flags become true again
            // only after this check has gone through its files.
            downloadsuccessSampleImage = false;
            downloadsuccess = false;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Stays true only if every file exists with a non-zero length after its download
            // attempt.
            boolean bComplete = true;
            // 프로덕트 이미지 체크
            for (PrintProductXmlInfo xmlInfo : arrXmlList) {
                File img = new File(PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(xmlInfo.getImg())));
                // A missing or zero-length file is downloaded again. The test is then repeated,
                // because exists() and length() query the disk anew, so a failed download still
                // leaves bComplete false.
                if (!img.exists() || img.length() == 0)
                    Utils.downloadFile(xmlInfo.getImg(), PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(xmlInfo.getImg())));
                if (!img.exists() || img.length() == 0)
                    bComplete = false;
            }
            downloadsuccessSampleImage = true;

            // icon.xml 체크
            String url = Utils.getServer(mContext) + "/download/partition/icon/icon.xml";
            File xmlFile = new File(PrintPartitionServerXML.getXmlLocalPath(url));
            if (!xmlFile.exists() || xmlFile.length() == 0) {
                Utils.downloadFile(Utils.getServer(mContext) + "/download/partition/icon/icon.xml", PrintPartitionServerXML.getXmlLocalPath(url));
            }
            if (!xmlFile.exists() || xmlFile.length() == 0)
                bComplete = false;

            // frame.xml 체크
            url = Utils.getServer(mContext) + "/download/partition/frame.xml";
            xmlFile = new File(PrintPartitionServerXML.getXmlLocalPath(url));
            if (!xmlFile.exists() || xmlFile.length() == 0) {
                Utils.downloadFile(Utils.getServer(mContext) + "/download/partition/frame.xml", PrintPartitionServerXML.getXmlLocalPath(url));
            }
            if (!xmlFile.exists() || xmlFile.length() == 0)
                bComplete = false;

            // 프로덕트들 체크
            for (PrintProductXmlInfo xmlInfo : arrXmlList) {
                File xmlFi = new File(PrintPartitionServerXML.getXmlLocalPath(xmlInfo.getXml()));
                if (!xmlFi.exists() || xmlFi.length() == 0) {
                    Utils.downloadFile(xmlInfo.getXml(), PrintPartitionServerXML.getXmlLocalPath(xmlInfo.getXml()));
                }
                if (!xmlFi.exists() || xmlFi.length() == 0)
                    bComplete = false;
            }

            // 프로덕트에 대한 프레임들 체크
            for (PrintProductFrameXmlInfo imageInfo : arrAllProductFrameList) {
                File img = new File(PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(imageInfo.getImg())));
                if (!img.exists() || img.length() == 0)
                    Utils.downloadFile(imageInfo.getImg(), PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(imageInfo.getImg())));
                if (!img.exists() || img.length() == 0)
                    bComplete = false;
            }

            // The version is saved only after every file has been checked, and only when every
            // file is present.
            if (bComplete) {
                // Only a complete set records the server version; otherwise the stored version
                // stays unchanged.
                int version = PrintPartitionServerXML.getVersionInfo(mContext);
                PrintPartitionServerXML.saveUpdatedVersion(mContext, version);
            }

            // Both flags end up true whether or not bComplete holds, so onPostExecute always
            // dismisses once this run ends.
            downloadsuccess = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread; the product list is saved whether or not every file is
            // present.
            PrintPartitionServerXML.saveUpdatedList(mContext, arrXmlList);

            if (downloadsuccess && downloadsuccessSampleImage) {
                mIsDirty = true;
                dismiss();
            }
        }
    }

    /**
     * icon.xml, frame.xml, 프로덕트 및 프레임 다운로드
     */
    private class TaskDownload extends AsyncTask<Void, Integer, Void> {
        public float mCurPercent; // 현재 퍼센트
        /**
         * Built when the task is constructed in the confirm click handler, so it posts to the UI
         * thread's looper.
         */
        Handler handler = new Handler();

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread: step 5 of a maxPercent of 12 gives 41.67, shown as "41%"
            // because the cast truncates.
            setPercent(progress[0]);
            mCurPercent = progress[0] * 100.0F / maxPercent;
            // The label text is posted back to the handler through a short-lived thread. It is set
            // later on the UI thread and shows whatever mCurPercent holds at that moment.
            new Thread(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtPercentValue = ((TextView) DlgPrintPartitionUpdate.this.findViewById(R.id.txtPercentValue));
                            txtPercentValue.setText(((int) mCurPercent) + "%");
                        }
                    });
                }
            }).start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // icon.xml 다운로드
            String url = Utils.getServer(mContext) + "/download/partition/icon/icon.xml";

            String local = PrintPartitionServerXML.getXmlLocalPath(url);
            Utils.downloadFile(Utils.getServer(mContext) + "/download/partition/icon/icon.xml", local);

            // Each file counts one step whatever the download's outcome. If the task is cancelled
            // it returns early, leaving downloadsuccess false, so this task starts no check.
            publishProgress(nextProgress());

            if (isCancelled()) {
                return null;
            }

            // frame.xml 다운로드
            url = Utils.getServer(mContext) + "/download/partition/frame.xml";
            local = PrintPartitionServerXML.getXmlLocalPath(url);
            Utils.downloadFile(Utils.getServer(mContext) + "/download/partition/frame.xml", local);
            publishProgress(nextProgress());

            if (isCancelled()) {
                return null;
            }

            // 프로덕트들 다운로드
            for (PrintProductXmlInfo xmlInfo : arrXmlList) {
                String xmlLocal = PrintPartitionServerXML.getXmlLocalPath(xmlInfo.getXml());
                Utils.downloadFile(xmlInfo.getXml(), xmlLocal);

                publishProgress(nextProgress());
                if (isCancelled()) {
                    return null;
                }
            }

            // 프로덕트에 대한 프레임들 다운로드
            for (PrintProductFrameXmlInfo pi : arrAllProductFrameList) {
                Utils.downloadFile(pi.getImg(), PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(pi.getImg())));

                publishProgress(nextProgress());
                if (isCancelled()) {
                    return null;
                }
            }

            // Reached only when no cancellation ended the steps early.
            downloadsuccess = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A task that finds the other's flag still false starts nothing here; the check is
            // left to the task that finishes later.
            if (downloadsuccess && downloadsuccessSampleImage) {
                // 필요한 자원들이 다운로드가 되어 있는지 체크하고 되어있지 않으면 다운로드 한다. (icon.xml, frame.xml,
                // 제품 썸네일이미지 및
                // 디테일 이미지)
                new TaskResourceCheck().execute();
            }
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * 썸네일 이미지 다운로드
     */
    private class TaskDownloadSampleImage extends AsyncTask<Void, Integer, Void> {
        public float mCurPercent; // 현재 퍼센트
        Handler handler = new Handler();

        @Override
        protected void onProgressUpdate(Integer... progress) {
            setPercent(progress[0]);
            mCurPercent = progress[0] * 100.0F / maxPercent;
            new Thread(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtPercentValue = ((TextView) DlgPrintPartitionUpdate.this.findViewById(R.id.txtPercentValue));
                            txtPercentValue.setText(((int) mCurPercent) + "%");
                        }
                    });
                }
            }).start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 프로덕트 이미지들 다운로드
            if (isCancelled()) {
                return null;
            }

            for (PrintProductXmlInfo xmlInfo : arrXmlList) {
                Utils.downloadFile(xmlInfo.getImg(), PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(xmlInfo.getImg())));
                // Adds one step per product image to the counter TaskDownload also uses, which is
                // why maxPercent counts each product twice.
                publishProgress(nextProgress());
                if (isCancelled()) {
                    return null;
                }
            }

            // Like downloadsuccess, this is set only when no cancellation cut the loop short.
            downloadsuccessSampleImage = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (downloadsuccess && downloadsuccessSampleImage) {
                // 필요한 자원들이 다운로드가 되어 있는지 체크하고 되어있지 않으면 다운로드 한다. (icon.xml, frame.xml,
                // 제품 썸네일이미지 및
                // 디테일 이미지)
                new TaskResourceCheck().execute();
            }
        }

        @Override
        public void onPreExecute() {
        }
    }
}
