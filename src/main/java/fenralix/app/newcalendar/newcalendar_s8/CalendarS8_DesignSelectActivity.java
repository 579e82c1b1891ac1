/*
 * Lists calendar designs for one product number, grouped into server-defined categories, and
 * forwards the chosen design to the option screen. onCreate reads the product from the intent,
 * derives its size and type strings, builds the product-info URLs and attaches an empty adapter.
 * onResume posts to mhandler, which waits until the display reports a width and then runs
 * TaskDesignListLoad. That task filters the server's categories and designs by size in the
 * background, then publishes them and rebuilds the category strip. Picking a design, directly or
 * through the detail screen's result, starts CalendarS8_OptionSelectActivity with product, design
 * and start settings and closes this screen.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.newcalendar.CalendarStartSettingInfo;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarS8_DesignSelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String SCREEN_LABEL = "포토달력 디자인선택";

    /**
     * Request code for the detail screen; onActivityResult acts only on results carrying this code
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
    /**
     * The five product-info URLs are built in onCreate from the server base, and onClick chooses
     * one of them by product number.
     */
    private String CALENDAR_DETAIL_TABLE; // 상품안내 테이블
    private String CALENDAR_DETAIL_WOOD;
    private String CALENDAR_DETAIL_WALL;
    private String CALENDAR_DETAIL_WALL2;
    private String CALENDAR_DETAIL_MINI; // 상품안내 미니
    /**
     * Product number from the "Product" extra, defaulting to 21. doInBackground indexes
     * CALENDAR_S8_SIZE_STR_FOR_DELEGATE with m_nProduct - 21, so 21 maps to index 0 and 33 to
     * index 12.
     */
    int m_nProduct = 21;
    String m_sType = "DESK";
    /**
     * Size string from GlobalFunction; categories and designs are kept only when their size text
     * contains it.
     */
    String m_sSize = "";


    LinearLayout layoutCategory;
    ListView listView;

    /**
     * Index of the selected category, used both in mDesignCategoryInfos and in mDesignByCategory,
     * which the load task builds in the same order.
     */
    int mSelDesignCategory = 0;
    boolean isHotMode = true;
    boolean isLocalMode = false;


    /**
     * Start settings read by the load task and passed on to the option screen.
     */
    CalendarStartSettingInfo mStartSetting;

    ArrayList<DesignInfo> mDesignInfos = new ArrayList<>();
    /**
     * Replaced by the server's full design list in doInBackground; checkResources treats an empty
     * list as a failed load.
     */
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>(); // 서버에서 가져온 모든 도안
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    /**
     * One design list per entry of mDesignCategoryInfos, at the same index.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();


    DesignAdapter designAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_s8_theme_main);
        ((TextView) findViewById(R.id.txtDetailTitle)).setText("디자인선택");


        ((Button) findViewById(R.id.btn_setting)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btnNext)).setVisibility(View.GONE);
        findViewById(R.id.btnInformation).setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // A missing extra keeps the product at 21.
        m_nProduct = intent.getIntExtra("Product", 21);
        String error = intent.getStringExtra("Error");
        // A non-empty "Error" extra from the caller is shown as a long toast.
        if (error != null && !error.equals("")) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
        // Size and type strings both follow from the product number, so they change together when
        // the extra does.
        m_sSize = GlobalFunction.getNewCalendarS8SizeStr(m_nProduct);
        m_sType = GlobalFunction.getCalendarType(m_nProduct);


        ((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnNext)).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

        // Each URL is the server base from Utils.getServer plus a fixed page path.
        CALENDAR_DETAIL_TABLE = Utils.getServer(CalendarS8_DesignSelectActivity.this) + "service/menu/main/detail/detail_clndr_table_app.asp";
        CALENDAR_DETAIL_WOOD  = Utils.getServer(CalendarS8_DesignSelectActivity.this) + "service/menu/main/detail/detail_clndr_wood_app.asp";
        CALENDAR_DETAIL_WALL = Utils.getServer(CalendarS8_DesignSelectActivity.this) + "service/menu/main/detail/detail_clndr_wall_app.asp";
        CALENDAR_DETAIL_WALL2 = Utils.getServer(CalendarS8_DesignSelectActivity.this) + "service/menu/main/detail/detail_clndr_wall2_app.asp";
        CALENDAR_DETAIL_MINI = Utils.getServer(CalendarS8_DesignSelectActivity.this) + "service/menu/main/detail/detail_clndr_mini_app.asp";

        listView = (ListView) findViewById(R.id.layoutList);
        designAdapter = new DesignAdapter();
        // The adapter is attached before any data exists; getCount reports the empty default list,
        // so the list stays blank until the task publishes results.
        listView.setAdapter(designAdapter);

    }


    /**
     * Waits for a positive display width, retrying every 100 ms, then starts one load task.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            if (width > 0) {
                // Clears any queued retries so that pending messages cannot start further load
                // tasks.
                mhandler.removeMessages(0);
                TaskDesignListLoad t_load = new TaskDesignListLoad();
                t_load.execute();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A load is requested on every resume while either the design list or the category list is
        // still empty.
        if (mDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0) {
            mhandler.sendEmptyMessage(0);
        }
    }

    /**
     * Rebuilds the text category strip from mDesignCategoryInfos, highlighting mSelDesignCategory.
     * Product 33 hides the strip, because the load task gives that product a single list.
     */
    void initCategory() {
        layoutCategory.removeAllViews();
        if (m_nProduct == 33) {
            ((RelativeLayout) findViewById(R.id.categoryLayout)).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
                View view = new View(CalendarS8_DesignSelectActivity.this);
                LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.photobook_category_item, null);

                DesignCategoryInfo Info = mDesignCategoryInfos.get(i);
                ((TextView) view.findViewById(R.id.txtCategory)).setText(Info.name);

                RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.layoutItem);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
                // Each item gets an equal share of the screen width, for example 1080 px over 4
                // categories gives 270 px. The size is at least 1 inside the loop, so the division
                // cannot be by zero.
                param.width = (Utils.getScreenWidth(CalendarS8_DesignSelectActivity.this))
                        / mDesignCategoryInfos.size();
                itemLayout.setLayoutParams(param);

                // The selected item gets the dark text colour and a visible underline, and every
                // other item gets the grey colour with the underline hidden.
                if (i == mSelDesignCategory) { // 선택
                    Typeface face = null;
                    ((TextView) view.findViewById(R.id.txtCategory)).setTypeface(face, Typeface.NORMAL);
                    ((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color
                            .parseColor("#222450"));
                    view.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                } else {
                    Typeface face = null;
                    ((TextView) view.findViewById(R.id.txtCategory)).setTypeface(face, Typeface.NORMAL);
                    ((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color
                            .parseColor("#797979"));
                    view.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                }


                // The tag holds the category index, so the shared listener knows which category
                // was tapped.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();
                        // The selection is stored before the strip is rebuilt, so the new
                        // highlight and the adapter's list both follow it.
                        mSelDesignCategory = tag;
                        DesignCategoryInfo Info = mDesignCategoryInfos.get(tag);
                        for (int i = 0; i < layoutCategory.getChildCount(); i++) {
                            if (tag != i) {
                                View child = layoutCategory.getChildAt(i);
                                DesignCategoryInfo childInfo = mDesignCategoryInfos
                                        .get(i);
                            }

                        }
                        // The whole strip is redrawn instead of restyling the old and new items;
                        // re-attaching the adapter makes the list show the new category's designs.
                        initCategory();
                        designAdapter.notifyDataSetChanged();
                        listView.setAdapter(designAdapter);

                    }
                });

                layoutCategory.addView(view);
            }
        }
    }

    /**
     * Image-based variant of the category strip: the selected item shows btn_out and the rest show
     * btn_on. On a click the images are swapped in place rather than rebuilding the strip.
     */
    void initCategory1() {
        layoutCategory.removeAllViews();
        if (m_nProduct == 33) {
            findViewById(R.id.categoryLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.categoryLayout).setVisibility(View.VISIBLE);
            for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
                View view = new View(CalendarS8_DesignSelectActivity.this);
                LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.photobook_theme_category_item, null);

                DesignCategoryInfo Info = mDesignCategoryInfos.get(i);

                if (i == mSelDesignCategory) { // 선택
                    imageLoader.displayImage(Info.btn_out,
                            (ImageView) view.findViewById(R.id.txtImg), options);
                } else {
                    imageLoader.displayImage(Info.btn_on,
                            (ImageView) view.findViewById(R.id.txtImg), options);
                }


                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();
                        mSelDesignCategory = tag;
                        DesignCategoryInfo Info = mDesignCategoryInfos.get(tag);

                        // The tapped item switches to its selected image, and the loop below puts
                        // every other item back to its unselected image.
                        imageLoader.displayImage(Info.btn_out,
                                (ImageView) v.findViewById(R.id.txtImg), options);
                        for (int i = 0; i < layoutCategory.getChildCount(); i++) {
                            if (tag != i) {
                                View child = layoutCategory.getChildAt(i);
                                DesignCategoryInfo childInfo = mDesignCategoryInfos
                                        .get(i);

                                imageLoader.displayImage(childInfo.btn_on,
                                        (ImageView) child.findViewById(R.id.txtImg), options);
                            }

                        }
                        designAdapter.notifyDataSetChanged();
                        listView.setAdapter(designAdapter);

                    }
                });

                layoutCategory.addView(view);
            }
        }
    }

    /**
     * Back closes the screen. Information opens WebViewActivity with the info page matching the
     * product number; other product numbers assign no URL.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.btnInformation) {
            String url = "";
            switch (m_nProduct) {
                case 21:
                case 22:
                case 25:
                case 26:
                    url = CALENDAR_DETAIL_TABLE;
                    break;

                case 23:
                case 24:
                    url = CALENDAR_DETAIL_WALL2;
                    break;

                case 27:
                case 28:
                case 29:
                    url = CALENDAR_DETAIL_WOOD;
                    break;

                case 30:
                case 31:
                case 34:
                    url = CALENDAR_DETAIL_WALL;
                    break;

                case 33:
                    url = CALENDAR_DETAIL_MINI;
                    break;
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("TITLE", "상품안내");
            intent.putExtra("URL", url);
            startActivity(intent);
        }
    }//onClick()

    /**
     * Picasso transformation that scales each design image to the display width minus 20 dp while
     * keeping the aspect ratio. For example, a 1080 px display where dip2px(20) gives 60 yields a
     * width of 1020, and a 500x750 source becomes 1020x1530.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int width = getWindowManager().getDefaultDisplay().getWidth()
                    - GlobalFunction.dip2px(CalendarS8_DesignSelectActivity.this, 20);

            int targetWidth = width;
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source
                    .getHeight());

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
                    targetHeight, false);
            // The source is recycled only when a new bitmap was created, because Picasso expects a
            // transformation to release the source it replaces.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key includes the display width, on which the target width depends.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    /**
     * Adapter over the current category's designs. getCount and getView both read
     * mDesignByCategory at mSelDesignCategory, so notifying the adapter after a category change is
     * enough to switch lists.
     */
    private class DesignAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Caches the current category's list so that the button listeners can look up designs by
         * position when tapped.
         */
        private ArrayList<DesignInfo> mDesignList = new ArrayList<>();

        public DesignAdapter() {
            super();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Before the first load the map is empty, and the default empty list keeps the count
            // at zero.
            if (mDesignByCategory.size() != 0) {
                mDesignList = mDesignByCategory.get(mSelDesignCategory);
            }
            return mDesignList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound from mDesignList in getView, so no item object is handed out here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field and listener is set again below, so nothing
            // from the previous position carries over.
            View view = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.calendar_s8_design_item, null);
            } else {
                view = convertView;
            }
            // Fetched again for every row so that rows drawn after a category switch use the new
            // list.
            mDesignList = mDesignByCategory.get(mSelDesignCategory);
            DesignInfo info = mDesignList.get(position);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(info.name);
            ((TextView) view.findViewById(R.id.txtImgCnt)).setText(info.need_img);

            view.findViewById(R.id.theme_delete).setVisibility(View.GONE);
            // Loads the design's representative image, chosen by size during the load task,
            // through the width-fitting transformation.
            Picasso.get().load(info.delegate_img).transform(transformation).into((ImageView) view.findViewById(R.id.imgTheme));

            Button btnTheme = (Button) view.findViewById(R.id.btnTheme);
            btnTheme.setText("선택하기");
            btnTheme.setVisibility(View.VISIBLE);
            btnTheme.setTextColor(Color.WHITE);
            view.findViewById(R.id.layoutDownload).setVisibility(View.GONE);

            ((Button) view.findViewById(R.id.btnTheme)).setTag(position);
            ((Button) view.findViewById(R.id.btnTheme))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int tag = (Integer) v.getTag();
                            // Looks up the design in mDesignList when tapped, which at that point
                            // holds the currently selected category.
                            DesignInfo design = mDesignList.get(tag);


                            // Passes product, design and start settings on to the option screen,
                            // then finishes this activity without a transition.
                            Intent theme = new Intent(CalendarS8_DesignSelectActivity.this, CalendarS8_OptionSelectActivity.class);
                            theme.putExtra("Product", m_nProduct);
                            theme.putExtra("Design", design);
                            theme.putExtra("StartSetting", mStartSetting);
                            startActivity(theme);

                            finish();
                            overridePendingTransition(0, 0);

                        }
                    });

            view.findViewById(R.id.btnThemeDetail).setTag(position);
            view.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    DesignInfo design = mDesignList.get(tag);

                    Intent intent = new Intent(CalendarS8_DesignSelectActivity.this, CalendarS8_DesignDetailViewActivity.class);
                    intent.putExtra("Product", m_nProduct);
                    intent.putExtra("Design", design);
                    // Opens the design detail screen for a result; when it returns RESULT_OK,
                    // onActivityResult forwards the returned design the same way the select button
                    // does.
                    startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
                    overridePendingTransition(0, 0);

                }
            });
            return view;
        }
    }

    /**
     * Loads categories and designs. The background step fills the task's own lists, and
     * onPostExecute swaps them into the activity fields on the UI thread. mStartSetting and
     * mAllDesignInfos are assigned directly during the background step.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        ArrayList<DesignCategoryInfo> categoryInfos = new ArrayList<>();
        ArrayList<ArrayList<DesignInfo>> byCategory = new ArrayList<>();

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(CalendarS8_DesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void result) {
            if (isCancelled()) {
                return;
            }

            loadingDlg.dismiss();

            // The fields are swapped before checkResources runs, because that check reads the
            // activity fields and not the task's lists.
            mDesignCategoryInfos = categoryInfos;
            mDesignByCategory = byCategory;

            // If designs or categories are missing, only a network warning is shown, and the list
            // and strip stay as they were.
            if (!checkResources()) {
                Toast.makeText(CalendarS8_DesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The adapter is refreshed before the category strip is rebuilt from the newly
                    // published categories.
                    designAdapter.notifyDataSetChanged();
                    initCategory();
                }
            });
        }

        /**
         * Returns false when the full design list or the filtered category list is null or empty.
         */
        public Boolean checkResources() {
            Boolean bResult = true;

            if (mAllDesignInfos == null || mAllDesignInfos.size() == 0) {
                bResult = false;
            }
            if (mDesignCategoryInfos == null || mDesignCategoryInfos.size() == 0) {
                bResult = false;
            }

            return bResult;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The server object's start settings, design list and category list are read right
            // after construction.
            CalendarS8_DesignServerXML serverXML = new CalendarS8_DesignServerXML(CalendarS8_DesignSelectActivity.this);

            mStartSetting = serverXML.mCalendarStartSettingInfo;
            mAllDesignInfos = serverXML.mAllServerDesignInfos;
            // Both lists are built together so that the category index and the design-list index
            // stay aligned.
            byCategory.clear();
            categoryInfos.clear();


            // A category is kept only when its size text contains this product's size string.
            for (DesignCategoryInfo info : serverXML.mDesignCategoryInfos) { //카테고리 검색
                if (info.size.contains(m_sSize)) { // 서버 정보의 size_str 중 같은것 있는지 검색
                    categoryInfos.add(info);
                }
            }

            // For each kept category, collects the designs whose category code matches and whose
            // book_size contains the size string. Product 33 ignores the category code and stops
            // after the first category, leaving one list at index 0, which matches the default
            // mSelDesignCategory.
            for (DesignCategoryInfo category : categoryInfos) { //카테고리 > design
                ArrayList<DesignInfo> sList = new ArrayList<>();
                for (DesignInfo info : mAllDesignInfos) {
                    if (m_nProduct != 33) {
                        if (category.code.equals(info.category_code) && info.book_size.contains(m_sSize)) {

                            for (DesignInfo.DelegateImgInfo item : info.imgs) {
                                // Picks the representative image whose size matches this product's
                                // delegate size string. The loop does not stop at a match, so the
                                // last matching entry wins, and the DesignInfo object itself is
                                // changed.
                                if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(item.book_size)) // 해당 size_str 얻어오기
                                    info.delegate_img = item.url;
                            }
                            sList.add(info);
                        }
                    } else {
                        if (info.book_size.contains(m_sSize)) {

                            for (DesignInfo.DelegateImgInfo item : info.imgs) {
                                if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(item.book_size)) // 해당 size_str 얻어오기
                                    info.delegate_img = item.url;
                            }
                            sList.add(info);
                        }
                    }
                }

                // A list is added even when it is empty, so byCategory keeps one entry per
                // category visited.
                byCategory.add(sList);
                if (m_nProduct == 33)
                    break;
            }

            return null;
        }
    }

    /**
     * On RESULT_OK from the detail screen, reads the returned design and moves on to the option
     * screen as if it had been picked in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_DESIGN_DETAIL:
                    if (resultCode == RESULT_OK) {
                        DesignInfo designInfo = (DesignInfo) data.getSerializableExtra("Design");

                        Intent intent = new Intent(CalendarS8_DesignSelectActivity.this, CalendarS8_OptionSelectActivity.class);
                        intent.putExtra("Product", m_nProduct);
                        intent.putExtra("Design", designInfo);
                        intent.putExtra("StartSetting", mStartSetting);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Back closes the screen without a transition animation, the same way the forward navigations
     * above leave it.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
