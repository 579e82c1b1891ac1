/*
 * Dialog that offers to download the photo frame resources and then fetches them. Confirming hides
 * the button row, shows the progress area and runs TaskDownload, which downloads a PNG and an XML
 * file for each frame and mat listed in PhotoFrameServerXML and advances the progress bar once per
 * item. When it ends, TaskResourceCheck retries any file that is absent or empty and sets
 * downloadsuccess from the result. Only a fully successful check saves the server version to
 * preferences, clears PhotoFrameServerXML.isUpdate, sets mIsDirty and dismisses the dialog, and
 * callers read mIsDirty in their dismiss listeners.
 */
package fenralix.app.photoframe;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import fenralix.app.R;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class DlgPhotoFrameUpdate extends Dialog {
    public DlgPhotoFrameUpdate(Context context) {
        super(context);
        mContext = context;
    }

    TaskDownload downloadTask;
    /**
     * Set to true only after a successful resource check, just before dismiss; it stays false when
     * the close button closes the dialog.
     */
    public boolean mIsDirty = false;
    int mSelId = 0;

    Context mContext;

    public String title = "포토액자 서비스를\n업데이트 합니다.";
    /**
     * Written by TaskDownload at the end of its loops, then reset by TaskResourceCheck before it
     * runs and set again from its own check, so the check alone decides success.
     */
    boolean downloadsuccess = false;

    /**
     * Total number of progress steps: one per frame plus one per mat.
     */
    public int MaxPercent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_photoframe_download);

        findViewById(R.id.btnConfirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swapping the button row for the progress area removes the confirm
                        // button, so the download cannot be started a second time from this
                        // dialog.
                        findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                        findViewById(R.id.layoutDownload).setVisibility(
                                View.VISIBLE);

                        downloadTask = new TaskDownload();
                        // The task uses the bar from onPreExecute onward, so the bar is assigned
                        // before execute.
                        downloadTask.progressBar = (ProgressBar) findViewById(R.id.progressBar);
                        downloadTask.execute();
                    }
                });
        findViewById(R.id.btnClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        ((TextView) findViewById(R.id.txtFontName)).setText(title);
        ((TextView) findViewById(R.id.txtFontSize))
                .setText("다운로드 사이즈 - "
                        + PhotoFrameServerXML.strSize + "MB");

        // The progress area stays hidden until the confirm button is pressed.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    private class TaskDownload extends AsyncTask<Void, Integer, Void> {
        public int curProgress = 0;
        public float mCurPercent;
        public ProgressBar progressBar;
        /**
         * Created when the task is constructed in the click handler, so anything posted to it runs
         * on the main thread.
         */
        Handler handler = new Handler();

        @Override
        public void onPreExecute() {
            progressBar.setProgress(0);
            // Creates the download directory if it is missing; this runs on the main thread before
            // any download starts.
            File dir = new File(GlobalConst.PRINTFRAME_DOWNLOAD_DIR);
            if (!dir.isDirectory())
                dir.mkdir();

            // For example, 8 frames and 4 mats give a maximum of 12, which matches the 12
            // publishProgress calls made when the task is not cancelled.
            MaxPercent = PhotoFrameServerXML.mFrameList.size() + PhotoFrameServerXML.mMatList.size();
            progressBar.setMax(MaxPercent);
        }

        @Override
        public void onPostExecute(Void res) {
            // re-fetch any file that is still missing or empty
            TaskResourceCheck cTask = new TaskResourceCheck();
            // The check starts only after every item has been attempted, and its onPreExecute
            // clears downloadsuccess, so the value set by this task is not what decides success.
            cTask.execute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            // Percentage from the step count: step 3 of 12 gives 25.0, and the int cast truncates,
            // so step 1 of 3 shows "33%".
            mCurPercent = values[0] * 100.0F / (float) MaxPercent;

            // The label update goes through a short-lived thread that posts back to handler, so
            // the text itself is set on the main thread.
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            ((TextView) findViewById(R.id.txtPercentValue))
                                    .setText((int) mCurPercent + "%");
                        }
                    });
                }
            });

            _thread.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (PhotoFrameInfo info : PhotoFrameServerXML.mFrameList) {
                // File base name built from size and path; for example, size A4 and path oak give
                // A4_oak_height, saved as .png and .xml in the download directory and fetched from
                // that size's framelist background and xml folders.
                String resname = info.size + "_" + info.path + "_height";
                String filename1 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".png";
                String filename2 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".xml";

                String download_url1 = Utils.getServer(mContext) + "/download/photoframe/framelist/" + info.size + "/background/" + resname + ".png";
                String download_url2 = Utils.getServer(mContext) + "/download/photoframe/framelist/" + info.size + "/xml/" + resname + ".xml";

                Utils.downloadFile(download_url1, filename1);
                Utils.downloadFile(download_url2, filename2);

                // One step per item after both its files; a cancel stops the loop after the
                // current item and before downloadsuccess is set.
                publishProgress(++curProgress);
                if (isCancelled())
                    return null;
            }

            // Mats use the same file naming as frames but are fetched from the matlist folders.
            for (PhotoFrameInfo info : PhotoFrameServerXML.mMatList) {
                String resname = info.size + "_" + info.path + "_height";
                String filename1 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".png";
                String filename2 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".xml";

                String download_url1 = Utils.getServer(mContext) + "/download/photoframe/matlist/" + info.size + "/background/" + resname + ".png";
                String download_url2 = Utils.getServer(mContext) + "/download/photoframe/matlist/" + info.size + "/xml/" + resname + ".xml";

                Utils.downloadFile(download_url1, filename1);
                Utils.downloadFile(download_url2, filename2);

                publishProgress(++curProgress);
                if (isCancelled())
                    return null;
            }

            downloadsuccess = true;

            return null;
        }
    }

    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            // Runs on the main thread before the check, so a leftover true from TaskDownload
            // cannot count as success.
            downloadsuccess = false;
        }

        @Override
        public void onPostExecute(Void res) {
            // On failure nothing is saved, isUpdate stays set and the dialog stays open showing
            // the progress area.
            if (downloadsuccess) {
                SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Saving the server version marks these resources as current; commit writes it
                // synchronously.
                edit.putInt("PhotoFrame_Version", PhotoFrameServerXML.version);
                edit.commit();
                // Clearing isUpdate is what lets the detail screen's dismiss listener move on to
                // the frame main screen.
                PhotoFrameServerXML.isUpdate = false;

                mIsDirty = true;
                dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean missing = false;

            for (PhotoFrameInfo info : PhotoFrameServerXML.mFrameList) {
                String resname = info.size + "_" + info.path + "_height";
                String filename1 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".png";
                String filename2 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".xml";

                String download_url1 = Utils.getServer(mContext) + "/download/photoframe/framelist/" + info.size + "/background/" + resname + ".png";
                String download_url2 = Utils.getServer(mContext) + "/download/photoframe/framelist/" + info.size + "/xml/" + resname + ".xml";

                {
                    File file1 = new File(filename1);
                    // A file counts as missing when it is absent or zero bytes. Such a file is
                    // downloaded once more and tested again, and only a file still missing after
                    // that retry marks the whole check as failed.
                    if (file1.exists() == false || file1.length() == 0)
                        Utils.downloadFile(download_url1, filename1);
                    if (file1.exists() == false || file1.length() == 0)
                        missing = true;
                }
                {
                    File file2 = new File(filename2);
                    if (file2.exists() == false || file2.length() == 0)
                        Utils.downloadFile(download_url2, filename2);
                    if (file2.exists() == false || file2.length() == 0)
                        missing = true;
                }
            }

            // Mat files get the same single retry, from the matlist folders.
            for (PhotoFrameInfo info : PhotoFrameServerXML.mMatList) {
                String resname = info.size + "_" + info.path + "_height";
                String filename1 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".png";
                String filename2 = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + resname + ".xml";

                String download_url1 = Utils.getServer(mContext) + "/download/photoframe/matlist/" + info.size + "/background/" + resname + ".png";
                String download_url2 = Utils.getServer(mContext) + "/download/photoframe/matlist/" + info.size + "/xml/" + resname + ".xml";

                {
                    File file1 = new File(filename1);
                    if (file1.exists() == false || file1.length() == 0)
                        Utils.downloadFile(download_url1, filename1);
                    if (file1.exists() == false || file1.length() == 0)
                        missing = true;
                }
                {
                    File file2 = new File(filename2);
                    if (file2.exists() == false || file2.length() == 0)
                        Utils.downloadFile(download_url2, filename2);
                    if (file2.exists() == false || file2.length() == 0)
                        missing = true;
                }
            }

            // Success means every PNG and XML file of every frame and mat exists with content;
            // when both lists are empty this is true.
            downloadsuccess = !missing;

            return null;
        }
    }
}
