/*
 * Runs the update dialog for polaroid print resources. On create it loads the product list and
 * shows its total download size. On confirm it downloads an icon XML and each product's XML on a
 * background task while a progress bar counts finished items. When that task ends, a second task
 * checks that every file exists and is non-empty, fetching any missing one once more, then reads
 * and stores the server version. Only if all of that succeeds are the product list saved and
 * mIsDirty set; the dialog dismisses itself either way.
 */
package fenralix.app.photoprint.polaroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

public class DlgPrintPolaroidUpdate extends Dialog {
    /**
     * Set to true only after the resource check fully succeeds, so callers can read it after
     * dismissal to learn whether the list was saved.
     */
    public boolean mIsDirty = false;
    int mSelId = 0;
    /**
     * Incremented once per product by the download task and published as the bar value.
     */
    public int curProgress = 0;
    public int maxPercent;
    private ProgressBar progressBar;
    private TextView txtPercentValue;
    public String title = "폴라로이드사진인화 서비스를\n업데이트 합니다.";
    Context mContext;
    /**
     * Written on the check task's background thread and read in its onPostExecute on the UI
     * thread.
     */
    boolean downloadsuccess = false;
    ArrayList<PrintProductXmlInfo> arrXmlList = new ArrayList<>();

    public DlgPrintPolaroidUpdate(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_print_product_download);

        // Loaded once here; the size label, the progress maximum and both tasks all read this
        // list.
        arrXmlList.addAll(PrintPolaroidServerXML.getProductList(mContext));
        progressBar = findViewById(R.id.progressBar);
        txtPercentValue = findViewById(R.id.txtPercentValue);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

                initPercent();

                // Both branches build the task the same way; only the executor differs, with the
                // thread pool used from HONEYCOMB on.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask = new TaskDownload();
                    downloadTask.mPercent = (TextView) findViewById(R.id.txtPercentValue);
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    downloadTask = new TaskDownload();
                    downloadTask.mPercent = (TextView) findViewById(R.id.txtPercentValue);
                    downloadTask.execute();
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        // For example, a total of 1234.56 is shown as "1,234.6".
        DecimalFormat df = new DecimalFormat("#,###.#");
        ((TextView) findViewById(R.id.txtDownLoadSize)).setText("다운로드 사이즈 - " + df.format(getUploadSize()) + "MB");

        // The progress area stays hidden until the confirm button swaps it in for the buttons.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }
    /**
     * Sums getSize over all products; an empty list gives 0, and the label shows the result as MB.
     */
    private double getUploadSize() {
        double dValue = 0;
        for (int i = 0; i < arrXmlList.size(); i++){
            dValue += arrXmlList.get(i).getSize();
        }
        return dValue;
    }
    /**
     * With 4 products the max is 4, so after 2 downloads the bar is half full.
     */
    private void initPercent() {
        progressBar.setProgress(0);
        // progress counts up to one per downloaded item
        maxPercent = arrXmlList.size();

        progressBar.setMax(maxPercent);
    }

    private void setPercent(int percent) {
        progressBar.setProgress(percent);
    }

    /**
     * Checks the icon first, then each product file, and stores the version only after all are
     * present; any file that is still missing or empty after one retry returns early with
     * downloadsuccess left false.
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // icon.xml
            String strLocalUrl = PrintPolaroidServerXML.getXmlLocalPath(Utils.getServer(mContext) + "/download/polaroid/icon/icon.xml");
            File fileIcon = new File(strLocalUrl);
            if (!fileIcon.exists() || fileIcon.length() == 0) {
                Utils.downloadFile(Utils.getServer(mContext) + "/download/polaroid/icon/icon.xml", strLocalUrl);
                if (!fileIcon.exists() || fileIcon.length() == 0)
                    return null;
            }
            for (PrintProductXmlInfo info : arrXmlList) {
                File file = new File(PrintPolaroidServerXML.getXmlLocalPath(info.getXml()));
                // Files that already exist with content are kept, so only missing or empty ones
                // are fetched again.
                if (file.exists() && file.length() != 0)
                    continue;
                // 파일을 없으면 다운로드
                Utils.downloadFile(info.getXml(), PrintPolaroidServerXML.getXmlLocalPath(info.getXml()));
                if (!file.exists() || file.length() == 0)
                    return null;
            }
            // 서버 버전정보 스트링으로 읽어 옴
            String versionDoc = PrintPolaroidServerXML.getVersionInfo(mContext);
            // 버전 정보 업데이트
            PrintPolaroidServerXML.saveUpdatedVersion(mContext, versionDoc);
            downloadsuccess = true;
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void result) {

            // Saves the list only on success, but dismisses in both cases.
            if (downloadsuccess) {
                // 업데이트 리스트 저장
                PrintPolaroidServerXML.saveUpdatedList(mContext, arrXmlList);
                mIsDirty = true;
            }
            dismiss();
        }
    }

    /**
     * Linear search with equals that stops at the first match; an empty list gives false.
     */
    boolean checkDownloaded(ArrayList<String> arrServer, String strTmp) {
        boolean bReturn = false;
        for (int i = 0; i < arrServer.size(); i++) {
            if (arrServer.get(i).equals(strTmp)) {
                bReturn = true;
                break;
            }
        }
        return bReturn;
    }

    private class TaskDownload extends AsyncTask<Void, Integer, Void> {
        private TextView mPercent; // 퍼센트
        public float mCurPercent;
        Handler handler = new Handler();

        @Override
        protected void onProgressUpdate(Integer... progress) {
            setPercent(progress[0]);

            // With maxPercent 3, progress 1 gives 33.33, which the int cast shows as "33%".
            mCurPercent = progress[0] * 100.0F / maxPercent;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The handler was created on the thread that built the task, so the text
                    // change is posted back there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPercent.setText(((int) (mCurPercent)) + "%");
                        }
                    });
                }
            }).start();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // icon.xml
            String strLocalUrl = PrintPolaroidServerXML.getXmlLocalPath(Utils.getServer(mContext) + "/download/polaroid/icon/icon.xml");
            Utils.downloadFile(Utils.getServer(mContext) + "/download/polaroid/icon/icon.xml", strLocalUrl);

            for (PrintProductXmlInfo info : arrXmlList) {
                // Download results are not checked here; the chained check task re-verifies every
                // file.
                Utils.downloadFile(info.getXml(), PrintPolaroidServerXML.getXmlLocalPath(info.getXml()));
                // 프로그래스바 퍼센트 업데이트
                publishProgress(++curProgress);
                if (this.isCancelled())
                    break;
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void result) {
            // The check starts only after every download has returned or the loop has been
            // cancelled.
            TaskResourceCheck task = new TaskResourceCheck();
            task.execute();
        }
    }

    DlgPrintPolaroidUpdate.TaskDownload downloadTask;
}
