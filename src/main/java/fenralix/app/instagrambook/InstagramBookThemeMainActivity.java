/*
 * Lists photo-book themes for one cover choice and lets the user download, update, delete, preview
 * or use each one. It merges the server's theme list with the themes recorded in the local
 * database. onCreate reads the cover number, derives its size and type strings, and starts a
 * background load of the server themes and config entries; when that load ends,
 * setThemeAdapterView fills the list the adapter shows. Each row's button either starts a
 * TaskThemeDownload, which fetches the theme's files and then records the theme in the database,
 * or opens the option screen. mCurDownloadList and mCurDownloadCnt track running downloads, so
 * rows, the back key and the use button can react to them.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.InstagramBookThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photopack.skin;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Theme status codes used through this class: 0 ready to use, 1 newer version on the server, 3 not
 * downloaded, 5 downloading. Rows and buttons branch on these values.
 */
public class InstagramBookThemeMainActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code for the detail screen. onActivityResult goes on to the option screen only when
     * this code and RESULT_OK both come back.
     */
    private static final int REQUEST_CODE_FOR_THEME_DETAIL = 10;

    /**
     * Config entry for the clicked theme. It is reset to null before each lookup, so it stays null
     * when no entry's id matches the theme's key.
     */
    InstagramConfigXMLInfo m_selConfig;
    ListView listView;
    String coverSize = "";
    /**
     * Cover number from the "Cover" extra, or 1 when the extra is absent. onCreate derives
     * coverType and coverSize from it, and those two strings decide which themes and configs
     * apply.
     */
    int m_nCover = 1;
    String coverType = "";
    /**
     * Last selected theme, passed as the "themeInfo" extra to the detail and option screens.
     */
    private InstagramBookThemeInfo m_selTheme = new InstagramBookThemeInfo();

    /**
     * Raw server list, replaced by the background load. Entries that match the cover size are
     * copied into arrInstagramBookThemeList on each rebuild.
     */
    public ArrayList<InstagramBookThemeInfo> arrServerInstagramBookThemeList = new ArrayList<InstagramBookThemeInfo>();
    public ArrayList<InstagramBookThemeInfo> arrLocalInstagramBookThemeList = new ArrayList<InstagramBookThemeInfo>();
    /**
     * The adapter holds this same list object, so it is cleared and refilled, never replaced.
     */
    public ArrayList<InstagramBookThemeInfo> arrInstagramBookThemeList = new ArrayList<InstagramBookThemeInfo>();


    /**
     * Base download folder on the server. TaskThemeDownload appends the theme path and a subfolder
     * to it for every XML and sample URL.
     */
    static public String URL_FOLDER;
    InstagramBookThemeServerXML InstagramBookThemeServerXML;
    ThemeAdapter themeAdapter;
    /**
     * Downloads still running. Rows add a task here when they start one, and onPostExecute removes
     * it. Rows and isDownloading look tasks up by theme object identity.
     */
    ArrayList<TaskThemeDownload> mCurDownloadList = new ArrayList<TaskThemeDownload>();
    /**
     * Count of started downloads, raised in onPreExecute and lowered in onPostExecute. A positive
     * value makes the back key and the use button ask before cancelling.
     */
    int mCurDownloadCnt = 0;
    /**
     * Config entries for this cover type. A theme's entry is found by an id of the form
     * type^coverType^path.
     */
    private ArrayList<InstagramConfigXMLInfo> arrConfigXMLList = new ArrayList<InstagramConfigXMLInfo>();//xml 서버 다운로드 관련

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photobook_theme_main);

        RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.categoryLayout);
        categoryLayout.setVisibility(View.GONE);

        m_nCover = getIntent().getIntExtra("Cover", 1);
        coverType = GlobalFunction.getInstagramBookCoverTypeString(m_nCover);
        coverSize = GlobalFunction.getInstagramBookCoverSizeString(m_nCover);
        ((Button) findViewById(R.id.btn_setting)).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        findViewById(R.id.btnBack).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.layoutList);

        // This must be set before any download runs, since every theme file URL is built from it.
        URL_FOLDER = Utils.getServer(this) + "/download/snsbook/instagram/";

        // The list stays empty until this task finishes and calls setThemeAdapterView on the UI
        // thread.
        new TaskThemeListLoad().execute();
    }

    private class TaskThemeListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the network load starts and is dismissed only after the
            // list is built in onPostExecute.
            loadingDlg = new LoadingDialog(InstagramBookThemeMainActivity.this);
            loadingDlg.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            setThemeAdapterView();
            loadingDlg.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // 서버에서 테마를 다운받음
            InstagramBookThemeServerXML = new InstagramBookThemeServerXML(InstagramBookThemeMainActivity.this, m_nCover);
            // Both lists come from the reader built with the cover number. They are assigned on
            // the background thread and read in onPostExecute after it completes.
            arrServerInstagramBookThemeList = InstagramBookThemeServerXML.mServerThemeInfos;
            arrConfigXMLList = InstagramBookThemeServerXML.getInstagramConfigXMLListByCover(coverType, InstagramBookThemeMainActivity.this);

            return null;
        }

    }

    /**
     * Rebuilds the shown list from the server themes, keeping only those whose type equals
     * coverSize. Each kept theme takes islocal and status from its matching local record. A theme
     * with no local match keeps status 3, and a running download sets status 5 last, so that value
     * wins over the database.
     */
    private void setThemeAdapterView() {
        arrLocalInstagramBookThemeList.clear();
        InstagramBookThemeDbAdapter m_InstagramBookThemeDbAdapter = new InstagramBookThemeDbAdapter(this);
        m_InstagramBookThemeDbAdapter.open();
        // Local records are read fresh on each rebuild, so a theme deleted or downloaded since the
        // last pass shows its new state.
        arrLocalInstagramBookThemeList = m_InstagramBookThemeDbAdapter.getLocalInstagramThemeList(coverSize);
        m_InstagramBookThemeDbAdapter.close();

        arrInstagramBookThemeList.clear();

        for (InstagramBookThemeInfo serverTheme : this.arrServerInstagramBookThemeList) {
            // The status is reset on every rebuild, so it comes only from the DB match or a
            // running download below, never from an earlier pass.
            serverTheme.status = 3;// 다운전 상태가 디폴트 임.
            serverTheme.islocal = 0;
            // Themes for other sizes are skipped after their status is reset, so they never enter
            // the shown list.
            if (coverSize.equals(serverTheme.type) == false) {
                continue;
            }
            for (InstagramBookThemeInfo localTheme : arrLocalInstagramBookThemeList) {
                // Both id and type must match, so a local record for another size never supplies
                // status.
                if (serverTheme.id == localTheme.id) {
                    if (localTheme.type.equals(coverSize) == true) {
                        serverTheme.islocal = localTheme.islocal;
                        serverTheme.status = localTheme.status;
                        // A newer server version overrides the stored status. For example, server
                        // version 3 against a local record at version 2 with status 0 gives status
                        // 1, the update state.
                        if (serverTheme.version > localTheme.version)
                            serverTheme.status = 1;//업데이트 필요상태
                        break;
                    }
                }
            }
            // A theme with a running download keeps the downloading status.
            if (isDownloading(serverTheme))
                serverTheme.status = 5;
            arrInstagramBookThemeList.add(serverTheme);
        }

        setGalleryAdapter();
    }

    /**
     * Compares by reference, so it matches only when a task holds this same object from the server
     * list.
     */
    private boolean isDownloading(InstagramBookThemeInfo theme) {
        for (TaskThemeDownload task : mCurDownloadList) {
            if (task.mThemeInfo == theme)
                return true;
        }
        return false;
    }

    /**
     * The first call binds a new adapter to arrInstagramBookThemeList; later calls only notify it.
     * This works because that list is refilled in place.
     */
    private void setGalleryAdapter() {
        if (themeAdapter == null) {
            themeAdapter = new ThemeAdapter(this, arrInstagramBookThemeList);
            listView.setAdapter(themeAdapter);
        } else {
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the rows on any return, so downloads or deletions made in the meantime show. Only
     * an OK result from the detail screen continues: it takes the theme and config sent back,
     * clears selectedThumbIds, opens the option screen with them and the cover number, and closes
     * this list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setThemeAdapterView();
        setGalleryAdapter();

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOR_THEME_DETAIL) {
            m_selTheme = (InstagramBookThemeInfo) data.getSerializableExtra("theme");
            m_selConfig = (InstagramConfigXMLInfo) data.getSerializableExtra("config");
            PhotoImageContents.selectedThumbIds.clear();
            Intent intent = new Intent(this, InstagramBookOptionSelectActivity.class);
            intent.putExtra("themeInfo", m_selTheme);
            intent.putExtra("configInfo", m_selConfig);
            intent.putExtra("Cover", m_nCover);
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        doBackProcess();
    }

    /**
     * While downloads run, the user must confirm first. Only a dialog reporting mIsDirty cancels
     * every task and closes the screen; with no downloads, the screen closes at once.
     */
    private void doBackProcess()
    {
        if (this.mCurDownloadCnt > 0) {
            final ConfirmDlg confDlg = new ConfirmDlg(this, "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
            confDlg.show();
            confDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((ConfirmDlg) dialog).mIsDirty == true) {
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
     * cancel(true) asks each task to stop and interrupts its thread. doInBackground also checks
     * isCancelled after each page and before each shadow file. Tasks stay in mCurDownloadList
     * here.
     */
    private void cancelDownloads() {
        for (TaskThemeDownload task: mCurDownloadList) {
            if (task.isCancelled()==false) {
                task.cancel(true);
            }
        }

    }

    /**
     * Builds one row per theme in the shared list, with its name, preview image, status button,
     * delete icon and detail button. It also binds the row's progress bar to any running download
     * for that theme.
     */
    private class ThemeAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<InstagramBookThemeInfo> themeInfoList = new ArrayList<>();
        private LayoutInflater mInflater;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private int MARGIN = 50;

        /**
         * themeInfoList takes the passed list reference, so later refills of
         * arrInstagramBookThemeList show through getCount and getItem.
         */
        public ThemeAdapter(Context _context, ArrayList<InstagramBookThemeInfo> themeInfoList) {
            context = _context;
            this.themeInfoList.clear();
            this.themeInfoList = themeInfoList;
            this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .build();

            // Sets up the shared image loader with a disc cache of 100 * 1024 * 1024 bytes (100
            // MB) and a weak memory cache, using the options above as defaults.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build());
            // Replaces the default of 50 with 40 dp converted to pixels, which becomes the left
            // and right padding of the preview image.
            MARGIN = Utils.convertDipToPixels(context, 40);
        }

        @Override
        public int getCount() {
            return themeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return themeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows carry no stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retView = convertView;
            // Rows are recycled, so each view below is set for the current theme.
            if (retView == null) {
                retView = mInflater.inflate(R.layout.photobook_theme_main_item, null);
            }
            final InstagramBookThemeInfo curTheme = (InstagramBookThemeInfo) getItem(position);
            m_selTheme = curTheme;

            ((TextView) retView.findViewById(R.id.txtImgCnt)).setVisibility(View.GONE);//사진 수량
            ((TextView) retView.findViewById(R.id.txtTitle)).setText(curTheme.name);

            // Delete is offered only for themes on the device, with status 0 (usable) or 1
            // (update).
            if (curTheme.status == 0 || curTheme.status == 1)
                retView.findViewById(R.id.theme_delete).setVisibility(View.VISIBLE);
            else
                retView.findViewById(R.id.theme_delete).setVisibility(View.GONE);
            // The position and row view go into tags, so the listener finds the right theme and
            // row at click time, even after the row is recycled.
            retView.findViewById(R.id.theme_delete).setTag(position);
            retView.findViewById(R.id.theme_delete).setTag(R.string.KEY_PARAM_2, retView);
            retView.findViewById(R.id.theme_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The theme is read from the adapter's list at click time, using the tagged
                    // position.
                    int pos = (Integer) v.getTag();
                    final InstagramBookThemeInfo info = themeInfoList.get(pos);
                    final View parentView = (View)v.getTag(R.string.KEY_PARAM_2);

                    final ConfirmDlg confDlg = new ConfirmDlg(InstagramBookThemeMainActivity.this, "테마를 삭제하시겠습니까?\n(삭제후 재설치 가능)");
                    confDlg.show();
                    confDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After the database record is deleted, the row is changed at once.
                            // The list is then rebuilt from the database, where the theme no
                            // longer has a local match, so it returns to status 3.
                            if (((ConfirmDlg)dialog).mIsDirty == true) {
                                InstagramBookThemeDbAdapter m_InstagramBookThemeDbAdapter = new InstagramBookThemeDbAdapter(InstagramBookThemeMainActivity.this);
                                m_InstagramBookThemeDbAdapter.open();
                                m_InstagramBookThemeDbAdapter.DeleteThemeInfo(info.id);
                                m_InstagramBookThemeDbAdapter.close();

                                ((Button) parentView.findViewById(R.id.btnTheme)).setText("다운로드");
                                ((Button) parentView.findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
                                parentView.findViewById(R.id.theme_delete).setVisibility(View.GONE);
                                setThemeAdapterView();
                                setGalleryAdapter();
                            }
                        }
                    });
                }
            });
            // The button label follows status: 0 use, 1 update, 3 download. At status 5 the button
            // hides and the download area with the progress bar shows.
            Button btnTheme = (Button) retView.findViewById(R.id.btnTheme);
            if (curTheme.status == 0) {//0 사용하기
                btnTheme.setText("사용하기");
                btnTheme.setVisibility(View.VISIBLE);
                btnTheme.setTextColor(Color.WHITE);
                retView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            }
            else if (curTheme.status == 1) {//1 업데이트상태
                btnTheme.setText("업데이트");
                btnTheme.setVisibility(View.VISIBLE);
                btnTheme.setTextColor(Color.WHITE);
                retView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            }
            else if (curTheme.status == 3) {
                btnTheme.setText("다운로드");
                btnTheme.setTextColor(Color.WHITE);
                btnTheme.setVisibility(View.VISIBLE);
                retView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            }
            else if (curTheme.status == 5) {//5 다운로드 중
                btnTheme.setVisibility(View.GONE);
                retView.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                btnTheme.setText("다운로드 중");

            }
            // The bar's tag marks which theme it shows. onProgressUpdate checks this tag, so a bar
            // recycled to another row is not moved by the old task.
            ProgressBar rowProgress = (ProgressBar) retView.findViewById(R.id.progressBar);
            rowProgress.setTag(curTheme);
            // A recycled or rebuilt row re-attaches its bar to the running task for this theme and
            // restores that task's max and current progress.
            for (TaskThemeDownload task : mCurDownloadList) {
                if (task.mThemeInfo == curTheme) {
                    task.progressBar = rowProgress;
                    rowProgress.setMax(task.maxProgress);
                    rowProgress.setProgress(task.curProgress);
                }
            }
            btnTheme.setTag(position);
            btnTheme.setTag(R.string.KEY_PARAM_1, (ProgressBar)retView.findViewById(R.id.progressBar));
            btnTheme.setTag(R.string.KEY_PARAM_2, retView);

            btnTheme.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    int idx = (Integer)v.getTag();
                    ProgressBar progressBar = (ProgressBar)v.getTag(R.string.KEY_PARAM_1);
                    final View parentView = (View)v.getTag(R.string.KEY_PARAM_2);
                    final InstagramBookThemeInfo theme = themeInfoList.get(idx);

                    // 다운로드
                    String key = theme.type+"^"+coverType+"^"+theme.path;

                    // The lookup uses the key type^coverType^path; for example, type "8x8", cover
                    // type "H" and path "A1" give "8x8^H^A1". With no match, m_selConfig stays
                    // null.
                    m_selConfig = null;
                    for (int i=0; i<arrConfigXMLList.size(); i++) {
                        if (key.equals(arrConfigXMLList.get(i).id)) {
                            m_selConfig = arrConfigXMLList.get(i);
                            break;
                        }
                    }

                    // Status 1 to 4 with a config found starts a download; status 0 and 5 skip
                    // this step. The status is set to 5 and the row switched before the task
                    // starts, so the theme already counts as downloading.
                    if (theme.status > 0&&theme.status < 5 && m_selConfig != null) {
                        theme.status = 5;
                        parentView.findViewById(R.id.btnTheme).setVisibility(View.GONE);
                        parentView.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
                        TaskThemeDownload downTask = new TaskThemeDownload();
                        downTask.themeIdx = idx;
                        downTask.progressBar = progressBar;
                        downTask.mThemeInfo = theme;
                        downTask.ConfigXML = m_selConfig;
                        downTask.execute();
                        // execute has already run onPreExecute on this thread, so mCurDownloadCnt
                        // is raised before the task joins the list.
                        mCurDownloadList.add(downTask);
                    }

                    // Status 0 opens the option screen with this theme and its config. While any
                    // download runs, the user must first agree to cancel them all.
                    if (theme.status == 0) {
                        if (mCurDownloadCnt > 0) {
                            final ConfirmDlg confDlg = new ConfirmDlg(context, "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
                            confDlg.show();
                            confDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (((ConfirmDlg) dialog).mIsDirty == true) {
                                        cancelDownloads();
                                        m_selTheme = theme;
                                        PhotoImageContents.selectedThumbIds.clear();
                                        Intent intent = new Intent(InstagramBookThemeMainActivity.this, InstagramBookOptionSelectActivity.class);
                                        intent.putExtra("themeInfo", m_selTheme);
                                        intent.putExtra("configInfo", m_selConfig);
                                        intent.putExtra("Cover", m_nCover);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            m_selTheme = theme;
                            PhotoImageContents.selectedThumbIds.clear();
                            Intent intent = new Intent(InstagramBookThemeMainActivity.this, InstagramBookOptionSelectActivity.class);
                            intent.putExtra("themeInfo", m_selTheme);
                            intent.putExtra("configInfo", m_selConfig);
                            intent.putExtra("Cover", m_nCover);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });

            //4 미리보기 이미지
            String url = "";
            // The preview image depends on the cover. Type "H" uses the 8x6 insta image. Otherwise
            // the square sizes 6x6, 8x8, 10x10 and 12x12 use the 6x6 image, and any other size
            // uses the 5x7 image. Each image is named with the theme's path.
            if (coverType.equals("H")) {
                url = String.format(Utils.getServer(InstagramBookThemeMainActivity.this) + "/service/preview/img/top_8x6_insta_%s.jpg", curTheme.path);
            } else {
                if (coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12")) {
                    url = String.format(Utils.getServer(InstagramBookThemeMainActivity.this) + "/service/preview/img/top_6x6_%s.jpg", curTheme.path);
                } else {
                    url = String.format(Utils.getServer(InstagramBookThemeMainActivity.this) + "/service/preview/img/top_5x7_%s.jpg", curTheme.path);
                }
            }
            ImageView imgGallery = ((ImageView) retView.findViewById(R.id.imgTheme));
            imageLoader.displayImage(url, imgGallery, options);
            imgGallery.setAdjustViewBounds(true);
            imgGallery.setPadding(MARGIN, 0, MARGIN, 0);

            //5미리보기 버튼
            View btnDetailView = retView.findViewById(R.id.btnThemeDetail);
            btnDetailView.setTag(position);
            // Opens the detail screen for a result, with the theme and its config, which may be
            // null. The answer returns through onActivityResult with
            // REQUEST_CODE_FOR_THEME_DETAIL; overridePendingTransition(0,0) turns off the switch
            // animation.
            btnDetailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = (Integer)v.getTag();
                    InstagramBookThemeInfo theme = arrInstagramBookThemeList.get(idx);
                    m_selTheme = theme;

                    String key = theme.type+"^"+coverType+"^"+theme.path;
                    m_selConfig = null;
                    for (int i=0; i<arrConfigXMLList.size(); i++) {
                        if (key.equals(arrConfigXMLList.get(i).id)) {
                            m_selConfig = arrConfigXMLList.get(i);
                            break;
                        }
                    }

                    Intent intent = new Intent(InstagramBookThemeMainActivity.this, InstagramBookThemeDetailViewActivity.class);
                    intent.putExtra("Cover", m_nCover);
                    intent.putExtra("themeInfo", m_selTheme);
                    intent.putExtra("configInfo", m_selConfig);
                    startActivityForResult(intent, REQUEST_CODE_FOR_THEME_DETAIL);
                    overridePendingTransition(0,0);
                }
            });

            return retView;
        }

    }

    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(InstagramBookThemeMainActivity.this, 20);

            float ratio = desiredWidth / (float) source.getWidth();
            int desiredHeight = (int) (ratio * source.getHeight());

            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);

            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key includes the display width.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }

    };

    /**
     * Only btnBack is handled. It goes through onBackPressed, so the running-download check
     * applies.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns true only when the canonical file path starts with the canonical base plus a
     * separator. So a sibling folder that shares the prefix fails: base /d/a and target /d/ab/x
     * test "/d/ab/x" against "/d/a/" and give false. The base itself also gives false, and any
     * IOException while resolving counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }



    /**
     * Downloads one theme's files in the background and reports progress to its row's bar. On
     * success it marks the theme usable in the database. The row click sets the public fields
     * before execute.
     */
    private class TaskThemeDownload extends AsyncTask<Void,Integer,Void>{
        public int themeIdx = 0;
        public ProgressBar progressBar;
        /**
         * Progress is kept on the task so that a row bound again later can show it.
         */
        public int curProgress = 0;
        public int maxProgress = 0;
        public InstagramBookThemeInfo mThemeInfo;
        public InstagramConfigXMLInfo ConfigXML;
        /**
         * Set only when every file step has been reached. Any early return leaves it false, and
         * onPostExecute then skips the database update.
         */
        private boolean downloadsuccess = false;

        @Override
        protected void onPreExecute() {
            curProgress = 0;
            progressBar.setProgress(curProgress);
            int cntSheet = ConfigXML.page.size();

            // There is one step per page XML, one per page sample and one for each of the three
            // shadow images; the cover XMLs report no progress. For example, 4 pages give 4*2+3 =
            // 11, which the last shadow download reaches.
            int max = cntSheet * 2 + 3;
            maxProgress = max;

            progressBar.setMax(max);
            mCurDownloadCnt++;
            super.onPreExecute();
        }

        /**
         * The tag test skips updates once the bar belongs to another theme's row.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // 다운로드 진행 %를 표현함
            if (progressBar.getTag() == mThemeInfo)
                progressBar.setProgress(progress[0]);
        }

        @Override
        protected Void doInBackground(Void... arg){
            String tempUrl = "";
            String tempPos = "";

            // Theme files go under the download directory, in the theme's path folder with xml and
            // sample subfolders. Nothing is created if either folder resolves outside that
            // directory.
            String xmlPath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeInfo.path + "/xml/";
            String samplePath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeInfo.path + "/sample/";

            if (!isWithinDir(GlobalConst.INSTAGRAM_DOWNLOAD_DIR, xmlPath) || !isWithinDir(GlobalConst.INSTAGRAM_DOWNLOAD_DIR, samplePath))
                return null;

            GlobalFunction.MakeDirectory(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeInfo.path);
            GlobalFunction.MakeDirectory(xmlPath);
            GlobalFunction.MakeDirectory(samplePath);
            // 커버 xml 다운로드
            int cover[] = {2,3,4};
            // Fetches three cover XMLs, numbered 2 to 4; for example, size "8x8" and path "A1"
            // give 8x8_insta_cover_A1002.xml. Each target must resolve inside xmlPath, or the task
            // ends without success.
            for (int i: cover) {
                tempUrl = URL_FOLDER + mThemeInfo.path + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(m_nCover)+"_insta_cover_" + mThemeInfo.path + "00"+ i + ".xml";
                tempPos = xmlPath + GlobalFunction.getInstagramBookCoverSizeString(m_nCover)+"_insta_cover_" + mThemeInfo.path + "00"+ i + ".xml";
                if (!isWithinDir(xmlPath, tempPos))
                    return null;
                Utils.downloadFile(tempUrl, tempPos);
            }

            // Each page brings its XML from the server xml folder and its sample from the thumb
            // folder, using file names from the config. Each file is checked to land inside its
            // folder.
            for(skin p : ConfigXML.page){
                tempUrl = URL_FOLDER + mThemeInfo.path + "/xml/" + p.xml;
                tempPos = xmlPath + p.xml;
                if (!isWithinDir(xmlPath, tempPos))
                    return null;
                Utils.downloadFile(tempUrl, tempPos);
                publishProgress(++curProgress);
                tempUrl = URL_FOLDER + mThemeInfo.path + "/thumb/" + p.sample;
                tempPos = samplePath + p.sample;
                if (!isWithinDir(samplePath, tempPos))
                    return null;
                Utils.downloadFile(tempUrl, tempPos);
                publishProgress(++curProgress);

                // Cancellation is checked only after both files of a page, so a page that has
                // started finishes first.
                if(isCancelled())
                    return null;
            }

            // Shadow images go to a shared shadow folder under the download directory, not to the
            // theme folder, and are named with the theme path.
            String url = Utils.getServer(InstagramBookThemeMainActivity.this) + "/download/snsbook/instagram/shadow/";
            String dir = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "shadow/";
            GlobalFunction.MakeDirectory(dir);

            if(isCancelled())
                return null;

            tempUrl = url + "big_hard_shadow"+mThemeInfo.path+".png";
            tempPos = dir + "big_hard_shadow"+mThemeInfo.path+".png";
            if (!isWithinDir(dir, tempPos))
                return null;
            Utils.downloadFile(tempUrl, tempPos);
            publishProgress(++curProgress);

            if(isCancelled())
                return null;

            tempUrl = url + "big_soft_shadow"+mThemeInfo.path+".png";
            tempPos = dir + "big_soft_shadow"+mThemeInfo.path+".png";
            if (!isWithinDir(dir, tempPos))
                return null;
            Utils.downloadFile(tempUrl, tempPos);
            publishProgress(++curProgress);

            if(isCancelled())
                return null;

            int coverSize = m_nCover;

            tempUrl = url + "instabook_paper_"+ 86 + "_shadow_app"+mThemeInfo.path+".png";
            tempPos = dir + "instabook_paper_"+86 + "_shadow_app"+mThemeInfo.path+".png";
            if (!isWithinDir(dir, tempPos))
                return null;

            Utils.downloadFile(tempUrl, tempPos);
            publishProgress(++curProgress);

            // Reached only when no path check and no cancellation ended the task early.
            downloadsuccess = true;
            return null;
        }
        /**
         * Runs on the UI thread. The count drops and the task leaves the list before the rebuild,
         * so isDownloading no longer matches this theme.
         */
        @Override
        public void onPostExecute(Void result) {
            mCurDownloadCnt--;
            mCurDownloadList.remove(this);
            if (downloadsuccess == true) {
                // On success the theme is stored with status 0 and islocal 1, and the next rebuild
                // copies these values back from the database.
                mThemeInfo.status = 0;
                mThemeInfo.islocal = 1;
                InstagramBookThemeDbAdapter m_InstagramBookThemeDbAdapter = new InstagramBookThemeDbAdapter(InstagramBookThemeMainActivity.this);
                m_InstagramBookThemeDbAdapter.open();
                m_InstagramBookThemeDbAdapter.UpdateThemeInfo(mThemeInfo);
                m_InstagramBookThemeDbAdapter.close();
            }
            // This reloads from the DB, so the row leaves the downloading state: "use" after a
            // success, or its earlier state otherwise.
            setThemeAdapterView();
            setGalleryAdapter();
        }
    }
}
