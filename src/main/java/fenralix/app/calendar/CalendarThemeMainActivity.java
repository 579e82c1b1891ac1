/*
 * Shows the calendar themes for one cover type. It lets the user download a theme's page files and
 * select a downloaded theme, returning that theme's content and name to the calling activity. A
 * handler waits until the display width can be measured, then points the adapter's list at one of
 * the shared theme lists held by CalendarServerXML. Each row's button either starts a
 * TaskThemeDownload or finishes with the chosen theme. Running tasks are tracked in
 * mCurDownloadCnt and mCurDownloadList, which back handling and selection check so they can ask
 * before cancelling downloads.
 */
package fenralix.app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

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

public class CalendarThemeMainActivity extends BaseActivity implements View.OnClickListener{

    private static final String SCREEN_LABEL = "포토달력 테마선택";

    /**
     * Request code that links the detail screen launched from a row to the result handling in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_THEME_DETAIL = 10;

    ListView listView;

    ThemeAdapter themeAdapter;

    ArrayList<CalendarProductInfo> mServerThemeInfos = new ArrayList<CalendarProductInfo>();   //서버 테마 정보 목록
    ArrayList<CalendarProductInfo> mLocalThemeInfos = new ArrayList<CalendarProductInfo>();    //로컬에 다운받은 테마 정보 목록
    /**
     * The handler assigns this to the same list object that CalendarServerXML holds, not a copy,
     * so status changes made here show wherever that list is shared.
     */
    ArrayList<CalendarProductInfo> mThemeInfos = new ArrayList<CalendarProductInfo>();         //화면에 표시할 테마 정보 목록

    /**
     * A task is added when a row button starts it and removed in onPostExecute; cancelDownloads
     * walks this list.
     */
    ArrayList<TaskThemeDownload> mCurDownloadList = new ArrayList<CalendarThemeMainActivity.TaskThemeDownload>();        //현재 다운로드 중인 Task 정보
    boolean isHotMode = true;          //Hot모드, Local모드 구분
    boolean isLocalMode = false;
    /**
     * Incremented in onPreExecute and decremented in onPostExecute; while it is positive, back and
     * theme selection ask for confirmation first.
     */
    int mCurDownloadCnt = 0;                //현재 다운로드 중인 테마 수

    //---선택테마 표시위해 넣은것----------------
    String mSelThemeName;
    /**
     * Read from the "CoverType" extra; 11 selects the full calendar list and any other value
     * selects the mini list.
     */
    int coverType = 11;
    //---------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photobook_theme_main);

        // Without extras the cover type falls back to 11 and the selected name is null, which
        // matches no row.
        coverType = getIntent().getIntExtra("CoverType", 11);
        mSelThemeName = getIntent().getStringExtra("themeName");

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_setting).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.categoryLayout).setVisibility(View.GONE);


        listView = (ListView)findViewById(R.id.layoutList);
        // The adapter starts empty; rows appear only after the handler fills mThemeInfos.
        themeAdapter = new ThemeAdapter();
        listView.setAdapter(themeAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Loads the list only while it is empty; if the shared list is itself empty, every resume
        // posts the handler again.
        if(mThemeInfos.size()==0) {
            mhandler.sendEmptyMessage(0);
        }
    }

    // 화면 폭이 정해질 때까지 기다렸다가 커버 타입에 맞는 테마 목록을 표시
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A zero width means the window is not laid out yet, and the thumbnail transformation
            // scales to this width, so the handler retries every 100 ms until the width is
            // positive.
            if(getWindowManager().getDefaultDisplay().getWidth() > 0) {
                // Drops any retry still queued so the list is assigned only once.
                mhandler.removeMessages(0);
                if(coverType == 11)
                    mThemeInfos = CalendarServerXML.mCalendarList;
                else
                    mThemeInfos = CalendarServerXML.mCalendarMiniList;

                themeAdapter.notifyDataSetChanged();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnBack){
            doBackProcess();
        }
        else if(v.getId()==R.id.btn_setting){
        }
    }

    @Override
    public void onBackPressed() {
        doBackProcess();
    }

    private void doBackProcess() {
        // With downloads running, leaving asks for confirmation. The tasks are cancelled and the
        // activity finishes only when the dialog's mIsDirty flag is set; otherwise the screen
        // stays.
        if(mCurDownloadCnt > 0) {
            final ConfirmDlg dlg = new ConfirmDlg(this, "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if(((ConfirmDlg)arg0).mIsDirty) {           //다운로드 취소시
                        cancelDownloads();
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * cancel(true) may interrupt the background thread; each task's onCancelled then restores its
     * row's earlier status.
     */
    private void cancelDownloads() {
        for(TaskThemeDownload task : mCurDownloadList) {
            if(!task.isCancelled())
                task.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The POS and changed extras are read but not used. On RESULT_OK the returned theme's
        // book_content and name are passed back under the same keys that row selection uses, and
        // this screen finishes as well.
        if(requestCode == REQUEST_CODE_FOR_THEME_DETAIL && data != null) {
            data.getIntExtra("POS", 0);
            CalendarProductInfo theme = (CalendarProductInfo)data.getSerializableExtra("theme");
            data.getBooleanExtra("changed", false);
            if(resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("themename", theme.book_content);
                intent.putExtra("strthemename", theme.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Reads rows straight from mThemeInfos by position; getItem returns null, so callers must
     * index mThemeInfos themselves.
     */
    private class ThemeAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        public ThemeAdapter() {
        }

        public int getCount() {
            return mThemeInfos.size();
        }

        public Object getItem(int position) { return null; }

        public long getItemId(int position) { return position; }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so each branch below resets the views whose
            // state depends on the row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.photobook_theme_main_item, null);
            }

            CalendarProductInfo themeInfo = mThemeInfos.get(position);

            // 달력정보에 있는 테마 이름과 같을 경우 체크 표시
            if(themeInfo.book_content.equals(mSelThemeName)) {
                convertView.findViewById(R.id.theme_select).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.theme_select).setVisibility(View.GONE);
            }

            TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
            txtTitle.setText(themeInfo.name);

            TextView txtImgCnt = (TextView)convertView.findViewById(R.id.txtImgCnt);
            txtImgCnt.setVisibility(View.GONE);

            convertView.findViewById(R.id.theme_delete).setVisibility(View.GONE); // 삭제
            Button btnTheme = (Button)convertView.findViewById(R.id.btnTheme);
            // Status 0, 1 and 3 show the button with different labels; status 5 hides it and shows
            // the download progress layout instead.
            if(themeInfo.status == 0) {
                btnTheme.setText("사용하기");
                btnTheme.setVisibility(View.VISIBLE);
                btnTheme.setTextColor(0xffffffff);
                convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            } else if(themeInfo.status == 1) {
                btnTheme.setText("업데이트");
                btnTheme.setVisibility(View.VISIBLE);
                btnTheme.setTextColor(0xffffffff);
                convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            } else if(themeInfo.status == 3) {
                btnTheme.setText("다운로드");
                btnTheme.setTextColor(0xffffffff);
                btnTheme.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            } else if(themeInfo.status == 5) {
                btnTheme.setVisibility(View.GONE);
                convertView.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
            }

            // The position, progress bar and row view are stored on the button as tags, so the
            // click handler acts on the row that owns the button at click time.
            btnTheme.setTag(position);
            btnTheme.setTag(R.string.KEY_PARAM_1, (ProgressBar)convertView.findViewById(R.id.progressBar));
            btnTheme.setTag(R.string.KEY_PARAM_2, convertView);
            btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int theIdx = (Integer)v.getTag();
                    ProgressBar progressBar = (ProgressBar)v.getTag(R.string.KEY_PARAM_1);
                    View theConvertView = (View)v.getTag(R.string.KEY_PARAM_2);
                    final CalendarProductInfo themeInfo = mThemeInfos.get(theIdx);
                    // Any status from 1 to 4 starts a download. The row is set to 5 at once so a
                    // second tap does nothing, and the old status is kept in the task so
                    // onCancelled can restore it.
                    if(themeInfo.status > 0 && themeInfo.status < 5) {
                        int prevStatus = themeInfo.status;
                        themeInfo.status = 5;
                        theConvertView.findViewById(R.id.btnTheme).setVisibility(View.GONE);
                        theConvertView.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                        TaskThemeDownload task = new TaskThemeDownload();
                        task.themeIdx = theIdx;
                        task.prevStatus = prevStatus;
                        task.progressBar = progressBar;
                        task.execute();
                        mCurDownloadList.add(task);
                    }
                    // This check follows the download branch, so a tap that has just started a
                    // download (status now 5) never selects the theme in the same click.
                    if(themeInfo.status == 0) {
                        //테마 선택시
                        if(mCurDownloadCnt > 0) {
                            final ConfirmDlg dlg = new ConfirmDlg(CalendarThemeMainActivity.this, "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
                            dlg.show();
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    if(((ConfirmDlg)arg0).mIsDirty) {			//다운로드 취소시
                                        cancelDownloads();
                                        Intent intent = new Intent();
                                        intent.putExtra("themename", themeInfo.book_content);
                                        intent.putExtra("strthemename", themeInfo.name);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("themename", themeInfo.book_content);
                            intent.putExtra("strthemename", themeInfo.name);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });

            // Thumbnails pass through the width-fitting transformation defined below before
            // display.
            Picasso.get().load(themeInfo.list_img_url).transform(CalendarThemeMainActivity.this.transformation).into((ImageView)convertView.findViewById(R.id.imgTheme));

            convertView.findViewById(R.id.btnThemeDetail).setTag(position);
            convertView.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for this row with the theme and its position; the
                    // result comes back in onActivityResult.
                    int tagPos = (Integer)v.getTag();
                    CalendarProductInfo info = mThemeInfos.get(tagPos);
                    Intent intent = new Intent(CalendarThemeMainActivity.this, CalendarThemeDetailActivity.class);
                    intent.putExtra("theme", info);
                    intent.putExtra("POS", tagPos);
                    startActivityForResult(intent, REQUEST_CODE_FOR_THEME_DETAIL);
                    overridePendingTransition(0,0);
                }
            });
            return convertView;
        }
    }
    /**
     * Scales each thumbnail to the display width minus 20 dp while keeping its aspect ratio. For
     * example, on a 1080-pixel display where 20 dp is 60 px, a 510 x 300 source becomes 1020 x
     * 600.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int desiredWidth = (getWindowManager().getDefaultDisplay().getWidth()-GlobalFunction.dip2px(CalendarThemeMainActivity.this, 20));
            int desiredHeight = (int) (((float)desiredWidth / source.getWidth()) * source.getHeight());

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // The source bitmap is recycled only when scaling produced a new bitmap, because the
            // returned bitmap must still be usable.
            if (scaledBitmap != source) {
                source.recycle();
            }
            return scaledBitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache the transformed image, so it includes the display
            // width.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };
    /**
     * Downloads every XML file and its resources for one theme, in order: epilog years, cover
     * years, then three files per month over the range from CalendarServerXML. It reports one
     * progress step per item.
     */
    private class TaskThemeDownload extends AsyncTask<Void, Integer, Void> {
        public int themeIdx = 0;
        public ProgressBar progressBar;
        CalendarProductInfo themeInfo;
        public int curProgress=0;
        private boolean downloadsuccess=false;
        /**
         * Status to restore if the task is cancelled; the row button sets it before execute.
         */
        public int prevStatus = 3;

        @Override
        protected void onCancelled() {
            themeInfo.status = prevStatus;
        }

        @Override
        protected void onPreExecute() {
            // themeInfo is read here on the UI thread, before doInBackground uses it.
            themeInfo = mThemeInfos.get(themeIdx);
            mCurDownloadCnt++;
            progressBar.setProgress(0);
            File dir = new File(GlobalConst.CALENDAR_DOWNLOAD_DIR);
            if(dir.isDirectory() == false)
                dir.mkdir();
            int year=CalendarServerXML.start_year_first;
            int month = CalendarServerXML.start_month_first;
            int last_year =CalendarServerXML.start_year_last;
            // The last month is start_month_last plus 14, folded into later years. For example, 11
            // gives 25, which folds to 13 with the year raised by one, then to 1 with the year
            // raised again.
            int last_month = CalendarServerXML.start_month_last+14;
            for(;last_month>12;last_month=last_month-12)
            {
                last_year++;
            }
            int count = 0;
            // Counts month steps from the first start month to that last month, so count+1 is the
            // number of months, matching the loop in doInBackground. For example, first month 11
            // and last month 1 of the next year give count 2, which is three months.
            while(true)
            {
                if(year==last_year && month==last_month)
                    break;
                month++;
                if(month==13)
                {
                    year++;
                    month=1;
                }
                count++;
            }
            // One progress unit per epilog year, one per cover year and three per month,
            // because doInBackground publishes A, B and a third step for every month even when the
            // page_off file is skipped.
            int tatalCount = CalendarServerXML.mEpilogYearList.size()+CalendarServerXML.mCoverYearList.size() + (count+1)*3 ;
            progressBar.setMax(tatalCount);
        }
        @Override
        protected void onPostExecute(Void result) {
            // Only a run that finished all months marks the theme usable and records its name,
            // path, category and version in the theme database.
            if(downloadsuccess) {
                themeInfo.status = 0;

                CalThemeInfo theme = new CalThemeInfo();
                theme.name = themeInfo.name;
                theme.path = themeInfo.book_content;
                theme.type = themeInfo.book_category;
                theme.version = themeInfo.version;
                CalenarThemeDbAdapter themeDbAdapter = new CalenarThemeDbAdapter(CalendarThemeMainActivity.this);
                themeDbAdapter.open();
                themeDbAdapter.UpdateThemeInfo(theme);
                themeDbAdapter.close();

                CalendarThemeMainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        themeAdapter.notifyDataSetChanged();
                    }
                });
                if(this.isCancelled()) {
                    return;
                }
            }
            // Runs whether or not the download succeeded, releasing this task's place in the
            // running count and list.
            mCurDownloadCnt--;
            mCurDownloadList.remove(this);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked before each file download and before each resource pass, so
            // a cancelled task stops at the next step and never sets downloadsuccess.
            CalendarProductInfo theme = themeInfo;
            File dir = new File(theme.getLocalXmlDirectory());
            if(dir.isDirectory() == false) {
                // mkdirs also creates any missing parent folders of the theme's XML directory.
                dir.mkdirs();
            }
            for(int epilog_year : CalendarServerXML.mEpilogYearList)
            {
                if(this.isCancelled()) {
                    return null;
                }
                //1. 에필로그 xml 다운로드 후 리소스 다운로드
                String temPath = theme.getLocalXmlDirectory()+"epliog_"+epilog_year+".xml";
                // Each XML file is saved locally first; PageImageDownload then reads that local
                // copy to fetch the resources it lists.
                Utils.downloadFile(theme.xml_url+"epliog_"+epilog_year+".xml", temPath);
                if(this.isCancelled()) {
                    return null;
                }
                PageImageDownload epilogDown = new PageImageDownload(CalendarThemeMainActivity.this, theme, temPath);
                epilogDown.downloadCalendarResource();
                publishProgress(++curProgress);
            }
            for(int cover_year : CalendarServerXML.mCoverYearList)
            {
                if(this.isCancelled()) {
                    return null;
                }
                //1-1. 표지 xml 다운로드 후 리소스 다운로드
                String cover_path = theme.getLocalXmlDirectory()+"cover_"+cover_year+".xml";
                Utils.downloadFile(theme.xml_url+"cover_"+cover_year+".xml", cover_path);

                if(this.isCancelled()) {
                    return null;
                }
                PageImageDownload coverDown = new PageImageDownload(CalendarThemeMainActivity.this, theme, cover_path);
                coverDown.downloadCalendarResource();
                publishProgress(++curProgress);
            }

            int year=CalendarServerXML.start_year_first;
            int month = CalendarServerXML.start_month_first;
            int last_year =CalendarServerXML.start_year_last;
            int last_month = CalendarServerXML.start_month_last+14;
            for(;last_month>12;last_month=last_month-12)
            {
                last_year++;
            }

            while(true)
            {
                if(isCancelled()) return null;
                // Page files are named by year, two-digit month and an A or B suffix, so month 3
                // of year Y becomes page_Y03A.xml.
                String temPath = theme.getLocalXmlDirectory()+"page_"+year+String.format("%02d", month)+"A.xml";
                Utils.downloadFile(theme.xml_url+"page_"+year+String.format("%02d", month)+"A.xml"
                        , temPath);

                if(isCancelled()) return null;
                PageImageDownload down = new PageImageDownload(CalendarThemeMainActivity.this, theme, temPath);
                down.downloadCalendarResource();
                publishProgress(++curProgress);

                if(isCancelled()) return null;
                String temPath2 = theme.getLocalXmlDirectory()+"page_"+year+String.format("%02d", month)+"B.xml";
                Utils.downloadFile(theme.xml_url+"page_"+year+String.format("%02d", month)+"B.xml"
                        , temPath2);

                if(isCancelled()) return null;
                PageImageDownload down2 = new PageImageDownload(CalendarThemeMainActivity.this, theme, temPath2);
                down2.downloadCalendarResource();
                publishProgress(++curProgress);

                // Default themes also fetch an off page for each month from the default server
                // directory instead of the theme's xml_url.
                if(theme.isDefaultTheme()) {
                    if(isCancelled()) return null;
                    String temPath3 = theme.getLocalXmlDirectory()+"page_off_"+year+String.format("%02d", month)+"A.xml";
                    Utils.downloadFile(theme.getDefaultServerXmlDirectory(CalendarThemeMainActivity.this)+"page_off_"+year+String.format("%02d", month)+"A.xml"
                            , temPath3);
                    if(isCancelled()) return null;
                    PageImageDownload down3 = new PageImageDownload(CalendarThemeMainActivity.this, theme, temPath3);
                    down3.downloadCalendarResource();
                }
                // Published even when the off page was skipped, keeping the three steps per month
                // that onPreExecute counts.
                publishProgress(++curProgress);
                // The end check comes after the downloads, so the last month is fetched before the
                // loop stops.
                if(year==last_year && month==last_month)
                    break;
                month++;
                if(month==13)
                {
                    year++;
                    month=1;
                }
            }
            // Reached only when every month completed without cancellation.
            downloadsuccess=true;
            return null;
        }
    }
}
