/*
 * Shows a confirm-or-close dialog that, once confirmed, downloads the metal-frame resources listed
 * in arrXmlList: a shared icon xml, each entry's xml and each entry's sample image. Two AsyncTasks
 * run side by side, one for xml files and one for images. Both draw step numbers from the
 * synchronized nextProgress counter and report them through setPercent. When the image task ends
 * it starts TaskResourceCheck, which fetches again any file that is missing or empty. A
 * post-execute that finds both success flags true sets the public mIsDirty and dismisses the
 * dialog.
 */
package fenralix.app.metalframe;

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
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.utils.Utils;

/**
 * 메탈액자 리소스(xml, 샘플 이미지)를 받아오는 다이얼로그
 */
public class DlgMetalFrameUpdate extends Dialog{
    /**
     * Becomes true only when a post-execute sees both download flags set, just before dismiss.
     */
    public boolean  mIsDirty    = false;
    private int     mSelId      = 0 ;

    Context mContext;


    private ProgressBar progressBar ;
    public int          MaxPercent;
    /**
     * Shared step counter for both download tasks; only nextProgress changes it, and that method
     * is synchronized.
     */
    private int         curProgress = 0;

    private String      title = "메탈액자 서비스를\n업데이트 합니다.";

    /**
     * Set by TaskDownload when its whole xml loop finishes without cancellation, then cleared and
     * set again by TaskResourceCheck.
     */
    public boolean downloadsuccess = false;
    /**
     * Set by TaskDownloadSampleImage only when its image loop finishes without cancellation;
     * nothing clears it.
     */
    public boolean downloadsuccessSampleImage = false;

    /**
     * Entries to download, each giving an xml URL and a sample image URL. Its size drives both the
     * size estimate shown in onCreate and the progress maximum, so it must be filled before the
     * dialog is first shown and before confirm is pressed.
     */
    public ArrayList<MetalFrameXmlInfo> arrXmlList = new ArrayList<MetalFrameXmlInfo>();

    /**
     * Bound to the looper of the thread that builds the dialog; setPercent posts its text updates
     * through it.
     */
    Handler handler = new Handler();

    public DlgMetalFrameUpdate(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_print_product_download);

        progressBar = (ProgressBar)findViewById(R.id.progressBar) ;

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                initPercent();
                // From API 11 onward plain execute() would queue the two tasks one after the
                // other, so the thread pool is named to run them in parallel.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                {
                    new TaskDownload().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
                    new TaskDownloadSampleImage().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
                }
                else
                {
                    new TaskDownload().execute();
                    new TaskDownloadSampleImage().execute();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        DecimalFormat df = new DecimalFormat("#,###.#");       // 소수점 첫번째 자리까지 표시
        TextView txtDownSize = (TextView)findViewById(R.id.txtDownLoadSize);
        // For example, 10 entries give 0.5, shown as "0.5MB".
        txtDownSize.setText("다운로드 사이즈 - " + df.format(getUploadSize())+"MB");   // 다운로드 사이즈 보여주기

        // The download area stays hidden until confirm swaps it in for the buttons.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Estimates 0.05 MB per entry from the list size alone, not from real file sizes.
     */
    private float getUploadSize()
    {
        // 업로드 사이즈 대충 계산
        return arrXmlList.size() * 0.05f;
    }

    private void initPercent()
    {
        progressBar.setProgress( 0 );
        // Each entry has two files, its xml and its sample image. For example, 10 entries gives a
        // maximum of 21.
        MaxPercent = (arrXmlList.size() * 2) + 1;
        // The extra 1 is the shared icon xml that TaskDownload fetches first.
        progressBar.setMax( MaxPercent );
    }

    /**
     * Called from both tasks' background threads; synchronized so concurrent increments never
     * reuse a step. Returns the new count, starting at 1.
     */
    private synchronized int nextProgress()
    {
        return ++curProgress;
    }

    /**
     * Runs on the UI thread through onProgressUpdate. The bar is set directly, while the percent
     * text goes through a new thread that posts back to handler. For example, step 7 of 21 gives
     * 33.33, which the int cast truncates to "33%".
     */
    private void setPercent( int progress )
    {
        progressBar.setProgress( progress );
        final float mCurPercent = progress*100.0f/ MaxPercent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView txtPercentValue = findViewById(R.id.txtPercentValue);
                        txtPercentValue.setText( (int)mCurPercent + "%");
                    }
                });
            }
        }).start();
    }


    private class TaskDownload extends AsyncTask <Void, Integer, Void> {
        public TaskDownload() {
        }
        @Override
        public void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate( Integer... values )
        {
            setPercent( values[0] );
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Maps the icon URL to a local path with the same helper used for entry xml files, so
            // TaskResourceCheck can find it again.
            String xmlPath = MetalFrameServerXML.getXmlLocalPath( Utils.getServer(mContext)+"/download/metalframe_s2/icon/icon.xml" );
            Utils.downloadFile( Utils.getServer(mContext)+"/download/metalframe_s2/icon/icon.xml", xmlPath );
            // Cancellation is checked only between files, so a download already under way always
            // finishes first.
            publishProgress( nextProgress() );

            if( isCancelled() )
                return null;


            // xml 다운로드
            for( MetalFrameXmlInfo info : arrXmlList )
            {
                Utils.downloadFile( info.xml, MetalFrameServerXML.getXmlLocalPath( info.xml ) );
                publishProgress( nextProgress() );

                if( isCancelled() )
                    return null;
            }

            // Reached only when the loop ran to the end without cancellation.
            downloadsuccess = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Saves arrXmlList as the updated list whether or not the image task has finished.
            MetalFrameServerXML.saveUpdatedList(mContext, arrXmlList);


            // If the image task is still running, nothing happens here; TaskResourceCheck makes
            // the same check later.
            if(downloadsuccess &&downloadsuccessSampleImage){
                mIsDirty = true;
                dismiss();
            }
        }
    }


    private class TaskDownloadSampleImage extends AsyncTask <Void, Integer, Void> {

        public TaskDownloadSampleImage() {
        }
        @Override
        public void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate( Integer... values )
        {
            setPercent( values[0] );
        }

        @Override
        protected Void doInBackground(Void... params) {

            if( isCancelled() )
                return null;


            // 샘플 이미지 다운로드
            for( MetalFrameXmlInfo info : arrXmlList )
            {

                // The local file name comes from the end of the image URL, the same path
                // TaskResourceCheck tests.
                Utils.downloadFile(info.img, MetalFrameServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(info.img)));
                publishProgress( nextProgress() );

                if( isCancelled() )
                    return null;
            }

            downloadsuccessSampleImage = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Started only after the image loop ends, so its checks see the files this task wrote.
            TaskResourceCheck task = new TaskResourceCheck();
            task.execute();
        }

    };

    private class TaskResourceCheck extends AsyncTask <Void, Integer, Void> {

        @Override
        public void onPreExecute() {
            // Clears the xml flag before the recheck; it becomes true again when this pass, or a
            // TaskDownload still running, completes.
            downloadsuccess = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for( MetalFrameXmlInfo info : arrXmlList )
            {
                File file = new File(MetalFrameServerXML.getImgLocalPath( Utils.getFileNameWithExtFromUrl( info.img) ));

                // A zero-length file counts as missing and is fetched again.
                if(!file.exists() || file.length() == 0){
                    Utils.downloadFile(info.img, MetalFrameServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(info.img)));
                }
            }

            String xmlPath = MetalFrameServerXML.getXmlLocalPath( Utils.getServer(mContext)+"/download/metalframe_s2/icon/icon.xml" );
            File file = new File(xmlPath);
            if(!file.exists() || file.length() == 0){
                Utils.downloadFile( Utils.getServer(mContext)+"/download/metalframe_s2/icon/icon.xml", xmlPath );
            }

            // xml 다운로드
            for( MetalFrameXmlInfo info : arrXmlList )
            {
                File f = new File(MetalFrameServerXML.getXmlLocalPath(info.xml));
                if(!f.exists() || f.length() == 0) {
                    Utils.downloadFile(info.xml, MetalFrameServerXML.getXmlLocalPath( info.xml ) );
                }
            }
            downloadsuccess = true;
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Whichever post-execute, this one or TaskDownload's, runs with both flags true closes
            // the dialog.
            if(downloadsuccess &&downloadsuccessSampleImage){
                mIsDirty = true;
                dismiss();
            }
        }
    }

    /**
     * Linear search calling equals on each list element. It returns true at the first match and
     * false for an empty list or no match; elements must not be null.
     */
    boolean checkDownloaded( ArrayList<String> arrNames, String name )
    {
        boolean isOk = false;
        for( int i = 0; i < arrNames.size(); i++ )
        {
            if( arrNames.get( i ).equals(name))
            {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

}
