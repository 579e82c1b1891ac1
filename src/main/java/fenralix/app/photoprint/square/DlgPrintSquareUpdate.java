/*
 * Shows a dialog that, once the user confirms, downloads an icon XML and the XML file of every
 * server product whose category is "S12x12", then checks the results and records the update.
 * onCreate builds the filtered list arrXmlList and shows its total size. The confirm button swaps
 * the buttons for a progress area and starts TaskDownload. TaskDownload reports one progress step
 * per product file and, when it ends, starts TaskResourceCheck. That task retries any missing or
 * empty file, saves the version only when all files are present, saves the list in every case,
 * sets the public mIsDirty flag and dismisses the dialog.
 */
package fenralix.app.photoprint.square;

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
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.utils.Utils;

public class DlgPrintSquareUpdate extends Dialog{
    Context mContext;
    private ProgressBar progressBar;
    private TextView txtPercentValue;
    public int maxPercent;

    public DlgPrintSquareUpdate(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_print_product_download);

        arrXmlAllList.addAll(PrintSquareServerXML.getProductList(mContext));
        for(int i = 0; i < arrXmlAllList.size(); i++){
            // Entries are kept only when getCategoryNo() equals "S12x12", so each category number
            // must be non-null; what copyInfo() returns is what the tasks later download and save.
            if(arrXmlAllList.get(i).getCategoryNo().equals("S12x12"))
                arrXmlList.add(arrXmlAllList.get(i).copyInfo());
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPercentValue = (TextView) findViewById(R.id.txtPercentValue);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

                // The bar's maximum is not set here; TaskDownload.onPreExecute sets it on the UI
                // thread before any progress arrives.
                initPercent();
                // From API 11, execute() runs tasks one at a time on a shared serial executor, so
                // the thread-pool executor is named explicitly; older versions call execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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

        // The pattern groups thousands and keeps at most one fraction digit, e.g. 1234.56 is shown
        // as "1,234.6".
        DecimalFormat df = new DecimalFormat("#,###.#");
        TextView txtDownLoadSize = (TextView) findViewById(R.id.txtDownLoadSize);
        txtDownLoadSize.setText("다운로드 사이즈 - " + df.format(getUploadSize()) + "MB");

        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Sums getSize() over the filtered entries only; an empty list gives 0.
     */
    private double getUploadSize(){
        double dbSize = 0;

        for(int i = 0; i < arrXmlList.size(); i++){
            dbSize += arrXmlList.get(i).getSize();
        }

        return dbSize;
    }

    public boolean mIsDirty = false;

    int mSelId = 0;
    /**
     * Lives on the dialog and is only ever incremented, counting product files downloaded since
     * the dialog was created.
     */
    public int curProgress = 0;
    public String title = "정사각형사진인화 서비스를\n업데이트 합니다.";
    /**
     * Set to true only by TaskResourceCheck, after every file passed its check and the version was
     * saved.
     */
    boolean downloadsuccess = false;

    private ArrayList<PrintProductXmlInfo> arrXmlAllList = new ArrayList<PrintProductXmlInfo>();
    private ArrayList<PrintProductXmlInfo> arrXmlList = new ArrayList<PrintProductXmlInfo>();

    private void initPercent(){
        progressBar.setProgress(0);
    }

    private void setPercent(int nCur){
        progressBar.setProgress(nCur);
    }

    private class TaskDownload extends AsyncTask<Void, Integer, Void> {
        public float mCurPercent;
        Handler handler = new Handler();
        public int maxPercent;

        @Override
        public void onPreExecute() {
            // The maximum is the number of filtered entries, so the bar counts product files; the
            // icon XML is not counted.
            maxPercent = arrXmlList.size();
            progressBar.setMax(maxPercent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            setPercent(values[0]);
            // E.g. 2 of 3 files gives 66.66…, and the int cast in the label shows "66%".
            mCurPercent = values[0] * 100f /  maxPercent;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The handler was created when the task was built in the click listener on the
                    // UI thread, so this posted runnable updates the label on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtPercentValue.setText(((int)mCurPercent) + "%");
                        }
                    });
                }
            }).start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The icon XML is fetched first and outside the progress count.
            String strXmlPath = Utils.getServer(mContext) + "/download/square/icon/icon.xml";
            String strIconXmlPath = PrintSquareServerXML.getXmlLocalPath(strXmlPath);
            Utils.downloadFile(strXmlPath, strIconXmlPath);

            for(PrintProductXmlInfo xmlInfo : arrXmlList){
                Utils.downloadFile(xmlInfo.getXml(), PrintSquareServerXML.getXmlLocalPath(xmlInfo.getXml()));
                // Pre-increment publishes the count that includes this file; cancellation is
                // checked only after each download returns.
                publishProgress(++curProgress);

                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, and from there the check task is started with
            // execute().
            new TaskResourceCheck().execute();
        }
    }

    /**
     * Linear search by equals; returns false for an empty list or when no entry matches.
     */
    boolean checkDownloaded(ArrayList<String> arrList, String strXml){
        boolean bChecked = false;

        for(int i = 0; i < arrList.size(); i++){
            if(arrList.get(i).equals(strXml)){
                bChecked = true;
                break;
            }
        }

        return bChecked;
    }

    // Downloads again any file that is missing or empty, then stores the updated version and list
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String strXmlPath = Utils.getServer(mContext) + "/download/square/icon/icon.xml";
            String strIconXmlPath = PrintSquareServerXML.getXmlLocalPath(strXmlPath);
            File file = new File(strIconXmlPath);
            // A missing or zero-length file gets one more download attempt, and the result is
            // checked again.
            boolean bComplete = true;
            if(!file.exists() || file.length() == 0) {
                Utils.downloadFile(strXmlPath, strIconXmlPath);
                if(!file.exists() || file.length() == 0)
                    bComplete = false;
            }

            for(PrintProductXmlInfo xmlInfo : arrXmlList){
                String strLocalPath = PrintSquareServerXML.getXmlLocalPath(xmlInfo.getXml());
                // file is reassigned for each entry so that the check after the retry reads the
                // same local path.
                file = new File(strLocalPath);
                if(!file.exists() || file.length() == 0){
                    Utils.downloadFile(xmlInfo.getXml(), PrintSquareServerXML.getXmlLocalPath(xmlInfo.getXml()));
                    if(!file.exists() || file.length() == 0)
                        bComplete = false;
                }
            }

            // The version is stored only after the re-check pass finds every file present.
            if(bComplete) {
                PrintSquareServerXML.saveUpdatedVersion(mContext, PrintSquareServerXML.getVersionInfo(mContext));

                downloadsuccess = true;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs whether or not the check passed, so the list is saved and mIsDirty is set even
            // when the version was not.
            PrintSquareServerXML.saveUpdatedList(mContext, arrXmlList);
            mIsDirty = true;
            dismiss();
        }
    }
}
