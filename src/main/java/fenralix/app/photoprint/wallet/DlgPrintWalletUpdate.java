/*
 * Runs a confirm-then-download dialog for the wallet print product files. onCreate loads the
 * product list into arrXmlList, shows the total size and waits for a choice. Confirm swaps the
 * buttons for the progress view and starts TaskDownload. TaskDownload fetches the icon XML, then
 * each product XML, advancing the bar after each product file, and on finishing starts
 * TaskResourceCheck. That task fetches again any file still missing or empty, saves the version
 * only if all are present, then saves the list, sets mIsDirty and dismisses the dialog.
 */
package fenralix.app.photoprint.wallet;

import android.app.Dialog;
import android.content.Context;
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
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.utils.Utils;

/**
 * Asks before updating, then downloads the icon XML and every product XML, fetches again any file
 * left missing or empty, saves the version once every file is present, saves the list, sets
 * mIsDirty and closes.
 */
public class DlgPrintWalletUpdate extends Dialog {

    Context mContext;
    /**
     * Set to true after the resource check whether or not every file arrived, so it only shows
     * that an update ran; read it after the dialog closes.
     */
    public boolean mIsDirty = false;
    int mSelId = 0;
    private ProgressBar progressBar;
    /**
     * Equals the number of product entries and is the divisor for the percent label; with an empty
     * list no progress is published, so that division never runs.
     */
    public int maxPercent;
    /**
     * Counts finished product downloads only; the icon XML is not counted, so the bar ends at
     * exactly maxPercent.
     */
    public int curProgress = 0;
    public String title = "지갑사진인화 서비스를\n업데이트 합니다.";
    /**
     * Becomes true only when TaskResourceCheck finds every file present and non-empty after its
     * retries.
     */
    boolean downloadsuccess = false;

    ArrayList<PrintProductXmlInfo> arrXmlList = new ArrayList<PrintProductXmlInfo>();

    public DlgPrintWalletUpdate(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_print_product_download);
        // The list must be filled here, before getUploadSize and initPercent read it.
        arrXmlList.addAll(PrintWalletServerXML.getProductList(mContext));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                initPercent();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // From Honeycomb on, the thread pool lets this task run alongside other
                    // AsyncTasks instead of waiting in the shared serial queue.
                    new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskDownload().execute();
                }

            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        // Groups thousands and keeps at most one decimal, so 1234.56 is shown as "1,234.6".
        DecimalFormat df = new DecimalFormat("#,###.#");

        TextView txtDownLoadSize = (TextView) findViewById(R.id.txtDownLoadSize);
        txtDownLoadSize.setText("다운로드 사이즈 - " + df.format(getUploadSize()) + "MB");

        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Adds up getSize of each product entry; the icon XML is not included, and an empty list gives
     * 0.
     */
    private double getUploadSize() {
        double size = 0;

        for (int n = 0; n < arrXmlList.size(); n++) {
            size += arrXmlList.get(n).getSize();
        }

        return size;
    }

    /**
     * Linear search by exact string equality; returns false for an empty list.
     */
    boolean checkDownloaded(ArrayList<String> arr, String url) {
        boolean ret = false;
        for (int n = 0; n < arr.size(); n++) {
            String id = arr.get(n);
            if (id.equals(url)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    private void initPercent() {
        progressBar.setProgress(0);
        // progress counts up to the number of files
        maxPercent = arrXmlList.size();
        progressBar.setMax(maxPercent);
    }

    private void setPercent(int percent) {
        progressBar.setProgress(percent);
    }

    private class TaskDownload extends AsyncTask<Void, Integer, Void> {

        public float mCurPercent;
        Handler handler = new Handler();

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Turns the file count into a whole percent, for example 3 of 12 files gives 25.0,
            // shown as "25%".
            setPercent(values[0]);
            mCurPercent = values[0] * 100.0f / maxPercent;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The handler was created with the task on the UI thread, so the TextView is
                    // updated on that thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtPercentValue = (TextView) findViewById(R.id.txtPercentValue);
                            txtPercentValue.setText((int) mCurPercent + "%");
                        }
                    });
                }
            }).start();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String iconXmlUrl = Utils.getServer(mContext) + "/download/wallet/icon/icon.xml";
            String iconXmlPath = PrintWalletServerXML.getXmlLocalPath(iconXmlUrl);

            // The icon XML is fetched first and does not advance the progress bar.
            Utils.downloadFile(iconXmlUrl, iconXmlPath);

            for (PrintProductXmlInfo info : arrXmlList) {
                Utils.downloadFile(info.getXml(), PrintWalletServerXML.getXmlLocalPath(info.getXml()));
                publishProgress(++curProgress);

                // Cancellation is checked only after a file completes, so a download in progress
                // is never cut short.
                if (isCancelled()) {
                    break;
                }
            }

            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void result) {
            // Running the check here guarantees it starts only after every download in
            // doInBackground has returned.
            new TaskResourceCheck().execute();
        }
    }

    // Re-downloads any file that is missing or empty, then stores the updated version
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            File f, f2;

            String iconXmlUrl = Utils.getServer(mContext) + "/download/wallet/icon/icon.xml";
            String iconXmlPath = PrintWalletServerXML.getXmlLocalPath(iconXmlUrl);
            f = new File(iconXmlPath);
            // A missing or zero-length file counts as a failed download and is fetched once more.
            boolean bComplete = true;
            // File.exists and length query the file system on each call, so the second check sees
            // the result of the retry.
            if (f.exists() == false || f.length() == 0) {
                Utils.downloadFile(iconXmlUrl, iconXmlPath);
                if (f.exists() == false || f.length() == 0)
                    bComplete = false;
            }

            for (PrintProductXmlInfo info : arrXmlList) {
                f2 = new File(PrintWalletServerXML.getXmlLocalPath(info.getXml()));
                if (f2.exists() == false || f2.length() == 0) {
                    // Each product file gets a single retry; a second failure only clears
                    // bComplete and the loop moves on.
                    Utils.downloadFile(info.getXml(), PrintWalletServerXML.getXmlLocalPath(info.getXml()));
                    if (f2.exists() == false || f2.length() == 0)
                        bComplete = false;
                }
            }

            // The version is saved only when the retries left every file present.
            if (bComplete) {
                // The version saved is the one getVersionInfo reports now, and it is written only
                // in the complete case.
                PrintWalletServerXML.saveUpdatedVersion(mContext, PrintWalletServerXML.getVersionInfo(mContext));
                downloadsuccess = true;
            }

            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void result) {
            // The product list is saved even when some files failed, unlike the version above.
            PrintWalletServerXML.saveUpdatedList(mContext, arrXmlList);
            mIsDirty = true;
            // onPostExecute runs on the UI thread, so closing the dialog here is allowed.
            dismiss();
        }
    }

}
