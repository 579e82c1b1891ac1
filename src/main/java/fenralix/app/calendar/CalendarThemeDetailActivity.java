/*
 * Shows the detail screen for one calendar theme and lets the user either pick the theme or
 * download its page files in the background. onCreate reads the theme, its list position and a
 * cover size from the launching intent. It fills an image view and a WebView with the theme's
 * images and sets the action button's label from the theme status. Pressing the button with status
 * 0 returns the theme with RESULT_OK, while status 1 to 4 starts TaskThemeDownload, which fetches
 * the epilogue, cover and monthly page XML plus their resources and, on success, records the theme
 * in the database. Back navigation goes through doBackProcess, which asks for confirmation while
 * mCurDownloadCnt is positive and returns the theme, position and changed flag with
 * RESULT_CANCELED.
 */
package fenralix.app.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CalThemeInfo;
import fenralix.app.data.CalendarProductInfo;
import fenralix.app.data.PageImageDownload;
import fenralix.app.db.CalenarThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.download.CalendarServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarThemeDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String SCREEN_LABEL = "포토북 테마상세보기";

    // internal data
    CalendarProductInfo themeInfo;

    /**
     * Set from the CoverSize intent extra in onCreate.
     */
    String coverSize = "";

    WebView webview;
    // download
    int mCurPosition = 0;
    /**
     * Number of running downloads. It is raised in onPreExecute and lowered at the end of
     * onPostExecute, and while it is above zero, leaving the screen needs confirmation.
     */
    int mCurDownloadCnt = 0;

    /**
     * Becomes true only after a successful download and is returned as the changed extra.
     */
    boolean isThemeChanged = false;

    /**
     * Scales the list image to the display width minus 20dp, keeping the source aspect ratio.
     */
    Transformation transformation = new Transformation() {

        @Override
        public String key() {
            // Picasso caches this transformation's output under this key, so it includes the
            // display width.
            return "transformation" + " " + "desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Example: with a display width of 1080 and dip2px giving 60, the target is 1020; a
            // 510x765 source gives 1020 / 510 = 2.0, times 765 = 1530 rows high.
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth()
                    - GlobalFunction.dip2px(CalendarThemeDetailActivity.this, 20.0F);

            int targetHeight = (int) ((float) targetWidth / source.getWidth()
                    * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
                    targetHeight, false);
            // createScaledBitmap can hand back the source itself when the size is unchanged, and
            // recycling it then would destroy the returned bitmap, so only a distinct source is
            // recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photobook_theme_detail);

        coverSize = getIntent().getStringExtra("CoverSize");
        themeInfo = (CalendarProductInfo) getIntent().getSerializableExtra("theme");
        // Falls back to 0 when the launcher passes no POS.
        mCurPosition = getIntent().getIntExtra("POS", 0);

        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText(themeInfo.name);
        findViewById(R.id.txtSize).setVisibility(View.GONE);
        findViewById(R.id.txtDetail).setVisibility(View.GONE);
        findViewById(R.id.txtWifidesc).setVisibility(View.GONE);
        Picasso.get().load(themeInfo.list_img_url).transform(transformation)
                .into((ImageView) findViewById(R.id.imgMain));
        findViewById(R.id.btn_DeleteTheme).setVisibility(View.GONE);

        // Only status 0, 1, 3 and 5 change the label; any other value keeps the layout's text. All
        // but 0 also switch the text to white.
        if (themeInfo.status == 0) {
            ((Button) findViewById(R.id.btnTheme)).setText("사용하기");
        } else if (themeInfo.status == 1) {
            ((Button) findViewById(R.id.btnTheme)).setText("업데이트");
            ((Button) findViewById(R.id.btnTheme))
                    .setTextColor(0xFFFFFFFF);
        } else if (themeInfo.status == 3) {
            ((Button) findViewById(R.id.btnTheme)).setText("다운로드");
            ((Button) findViewById(R.id.btnTheme))
                    .setTextColor(0xFFFFFFFF);
        } else if (themeInfo.status == 5) {
            ((Button) findViewById(R.id.btnTheme)).setText("다운로드중");
            ((Button) findViewById(R.id.btnTheme))
                    .setTextColor(0xFFFFFFFF);
        }
        findViewById(R.id.btnTheme).setOnClickListener(this);
        findViewById(R.id.layoutDownload).setOnClickListener(this);

        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setLoadsImagesAutomatically(true);
        // Local file URLs cannot be loaded into this page.
        webview.getSettings().setAllowFileAccess(false);

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);

        // The page is a single img tag for the detail image, followed by a resize script.
        String htmlData = String.format("<img src='%s' />",
                themeInfo.detail_img_url);

        // scales images wider than the window down to the window width
        htmlData += "<script type='text/javascript'>"
                + " window.onload = function(){"
                + " var winW = 630, winH = 460;"
                + " if (document.body && document.body.offsetWidth) {"
                + " winW = document.body.offsetWidth;"
                + " winH = document.body.offsetHeight;"
                + "}"
                + "if (document.compatMode=='CSS1Compat' &&"
                + "document.documentElement &&"
                + "document.documentElement.offsetWidth ) {"
                + "winW = document.documentElement.offsetWidth;"
                + " winH = document.documentElement.offsetHeight;" + " }"
                + "if (window.innerWidth && window.innerHeight) {"
                + " winW = window.innerWidth;" + " winH = window.innerHeight;"
                + " }"
                + " w=winW; for( var i = 0; i < document.images.length; i++ ) {"
                + " var img = document.images[i];"
                + " if( img.width > w) {"
                + " var het = Math.round( img.height * ( w/img.width ) );"
                + " img.height = het + 'px';"
                + " img.style.height = het + 'px';"
                + " var wid = w-5;" + " img.width = wid + 'px';"
                + " img.style.width = wid + 'px';"
                + " img.style.display='block';" + " };" + " }" + "}"
                + " </script>";
        // The image URL serves as both base URL and history URL, so relative references in the
        // page resolve against the image's location.
        webview.loadDataWithBaseURL(themeInfo.detail_img_url, htmlData,
                "text/html", "utf8", themeInfo.detail_img_url);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        doBackProcess();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            doBackProcess();
        } else if (v.getId() == R.id.btnTheme) {
            // Status 0 hands the theme back as chosen (isuse = 1); status 1 to 4 downloads it;
            // status 5 and any other value do nothing here.
            if (themeInfo.status == 0) {
                Intent data = new Intent();
                data.putExtra("theme", themeInfo);
                data.putExtra("POS", mCurPosition);
                data.putExtra("isuse", 1);

                setResult(RESULT_OK, data);
                finish();
            } else if (themeInfo.status > 0
                    && themeInfo.status < 5) {
                // Swaps the button for the progress layout, so the button cannot be tapped again
                // while the task runs.
                findViewById(R.id.btnTheme).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                downloadTask = new TaskThemeDownload();
                // Must be assigned before execute, because onPreExecute touches the bar straight
                // away.
                downloadTask.progressBar = (ProgressBar) findViewById(R.id.progressBar);
                downloadTask.execute();
            }
        }
    }

    /**
     * Closes the screen with RESULT_CANCELED, but first asks for confirmation while a download is
     * counted as running.
     */
    private void doBackProcess() {
        if (mCurDownloadCnt > 0) {
            ConfirmDlg clodialog = new ConfirmDlg(this,
                    "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
            clodialog.show();
            clodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only when the dialog reports mIsDirty is the task cancelled and the screen
                    // finished; otherwise the screen and its download stay as they are.
                    if (((ConfirmDlg) dialog).mIsDirty) {
                        if (downloadTask != null)
                            downloadTask.cancel(true);

                        Intent data = new Intent();
                        data.putExtra("theme", themeInfo);
                        data.putExtra("POS", mCurPosition);
                        data.putExtra("changed", isThemeChanged);
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                }
            });
        } else {
            Intent data = new Intent();
            data.putExtra("theme", themeInfo);
            data.putExtra("POS", mCurPosition);
            data.putExtra("changed", isThemeChanged);
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Kept so doBackProcess can cancel the running download; cleared only after a successful run.
     */
    TaskThemeDownload downloadTask = null;

    /**
     * Downloads every XML file of the theme and the resources each one references, advancing a
     * progress bar once per file group.
     */
    private class TaskThemeDownload extends AsyncTask<Void, Integer, Void> {
        public int curProgress = 0;
        public ProgressBar progressBar;
        public boolean downloadsuccess = false;

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the counter is already raised when
            // the worker starts.
            ++mCurDownloadCnt;
            progressBar.setProgress(0);

            File dir = new File(GlobalConst.CALENDAR_DOWNLOAD_DIR);
            if (!dir.isDirectory())
                dir.mkdir();

            int startYear = CalendarServerXML.start_year_first;
            int startMonth = CalendarServerXML.start_month_first;

            // last month to download, carried over into following years
            int endYear = CalendarServerXML.start_year_last;
            // Adds 14 months to the last start month. Example: a start_month_last of 11 gives 25,
            // which is reduced twice to 1, so the end is month 1 two years after start_year_last.
            int endMonth = CalendarServerXML.start_month_last + 12 + 2;
            while (endMonth > 12) {
                ++endYear;
                endMonth -= 12;
            }

            // Counts the months from the first start month through the end month. This mirrors the
            // month loop in doInBackground.
            int totalCount = 1;

            // Example: first and last start both at month 1 of year Y give an end of month 3 of
            // Y+1, so the loop counts 15 months.
            while (true) {
                if (startYear == endYear && startMonth == endMonth)
                    break;

                ++startMonth;
                if (startMonth == 13) {
                    ++startYear;
                    startMonth = 1;
                }
                ++totalCount;
            }

            // Each month publishes three steps in doInBackground (pages A and B, plus one after
            // the optional page_off file), and each epilogue and cover year publishes one.
            // Example: 15 months with two epilogue and two cover years gives a maximum of 45 + 4 =
            // 49.
            totalCount = totalCount * 3;

            totalCount += CalendarServerXML.mEpilogYearList.size() + CalendarServerXML.mCoverYearList.size();
            progressBar.setMax(totalCount);

            curProgress = 0;
        };

        @Override
        public void onPostExecute(Void result) {
            // Only a run that reached the end month marks the theme usable (status 0), stores its
            // name, path, type and version through the theme database adapter, and restores the
            // button.
            if (downloadsuccess == true) {
                themeInfo.status = 0;

                CalThemeInfo info = new CalThemeInfo();
                info.name = themeInfo.name;
                info.path = themeInfo.book_content;
                info.type = themeInfo.book_category;
                info.version = themeInfo.version;

                CalenarThemeDbAdapter dbAdpater = new CalenarThemeDbAdapter(
                        CalendarThemeDetailActivity.this);
                dbAdpater.open();
                dbAdpater.UpdateThemeInfo(info);
                dbAdpater.close();

                if (isCancelled())
                    return;

                ((TextView) findViewById(R.id.btnTheme)).setText("사용하기");

                findViewById(R.id.btnTheme).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDownload).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btnTheme))
                        .setTextColor(0xFFFFFFFF);

                isThemeChanged = true;
                downloadTask = null;
            }
            // Lowered on both outcomes, so back navigation stops asking for confirmation once the
            // task has ended.
            --mCurDownloadCnt;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The local variable refers to the same object as the field, so the status change in
            // onPostExecute applies to it too.
            final CalendarProductInfo themeInfo = CalendarThemeDetailActivity.this.themeInfo;
            File dir = new File(themeInfo.getLocalXmlDirectory());
            if (!dir.isDirectory())
                dir.mkdirs();

            // Each file is fetched from the same name under xml_url into the theme's local XML
            // directory, and PageImageDownload then reads that local copy to fetch its resources.
            // Cancellation is checked before each network step and returns with downloadsuccess
            // still false.
            for (int year : CalendarServerXML.mEpilogYearList) {
                if (isCancelled()) return null;

                String localPath = themeInfo.getLocalXmlDirectory() + "epliog_"
                        + year + ".xml";
                Utils.downloadFile(themeInfo.xml_url + "epliog_" + year + ".xml", localPath);

                if (isCancelled()) return null;
                new PageImageDownload(CalendarThemeDetailActivity.this, themeInfo, localPath)
                        .downloadCalendarResource();
                publishProgress(++curProgress);
            }

            for (int year : CalendarServerXML.mCoverYearList) {
                if (isCancelled()) return null;

                String localPath = themeInfo.getLocalXmlDirectory() + "cover_"
                        + year + ".xml";
                Utils.downloadFile(themeInfo.xml_url + "cover_" + year + ".xml", localPath);

                if (isCancelled()) return null;
                new PageImageDownload(CalendarThemeDetailActivity.this, themeInfo, localPath)
                        .downloadCalendarResource();
                publishProgress(++curProgress);
            }

            // Recomputes the same month range as onPreExecute; the two must stay identical or the
            // progress bar will not reach its maximum.
            int startYear = CalendarServerXML.start_year_first;
            int startMonth = CalendarServerXML.start_month_first;

            int endYear = CalendarServerXML.start_year_last;
            int endMonth = CalendarServerXML.start_month_last + 12 + 2;
            while (endMonth > 12) {
                ++endYear;
                endMonth -= 12;
            }

            while (true) {
                if (isCancelled()) return null;
                String localPath = themeInfo.getLocalXmlDirectory()
                        + "page_" + startYear + String.format("%02d", startMonth) + "A.xml";
                Utils.downloadFile(themeInfo.xml_url + "page_" + startYear
                                + String.format("%02d", startMonth) + "A.xml",
                        localPath);

                if (isCancelled()) return null;
                new PageImageDownload(CalendarThemeDetailActivity.this, themeInfo, localPath)
                        .downloadCalendarResource();
                publishProgress(++curProgress);

                if (isCancelled()) return null;
                localPath = themeInfo.getLocalXmlDirectory()
                        + "page_" + startYear + String.format("%02d", startMonth) + "B.xml";
                Utils.downloadFile(themeInfo.xml_url + "page_" + startYear
                        + String.format("%02d", startMonth) + "B.xml", localPath);

                if (isCancelled()) return null;
                new PageImageDownload(CalendarThemeDetailActivity.this, themeInfo, localPath)
                        .downloadCalendarResource();
                publishProgress(++curProgress);

                // Default themes also get a page_off A file per month, taken from the default
                // server directory instead of xml_url.
                if (themeInfo.isDefaultTheme()) {
                    if (isCancelled()) return null;
                    localPath = themeInfo.getLocalXmlDirectory()
                            + "page_off_" + startYear + String.format("%02d", startMonth) + "A.xml";
                    Utils.downloadFile(themeInfo.getDefaultServerXmlDirectory(CalendarThemeDetailActivity.this)
                            + "page_off_" + startYear
                            + String.format("%02d", startMonth) + "A.xml", localPath);

                    if (isCancelled()) return null;
                    new PageImageDownload(CalendarThemeDetailActivity.this, themeInfo, localPath)
                            .downloadCalendarResource();
                }
                // Published even when no page_off file was fetched, so every month counts exactly
                // three steps.
                publishProgress(++curProgress);
                // The check follows the downloads so the end month itself is fetched; success is
                // set only here.
                if (startYear == endYear && startMonth == endMonth) {
                    downloadsuccess = true;
                    break;
                }

                ++startMonth;
                if (startMonth == 13) {
                    ++startYear;
                    startMonth = 1;
                }
            }

            return null;
        }

    }

}
