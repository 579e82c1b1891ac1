/*
 * Lists a product's designs under category tabs and passes the chosen design on to the option
 * screen. When resumed with no data, a handler waits until the window reports a width. It then
 * runs TaskDesignListLoad, which builds DicaBookDesignServerXML off the UI thread, copies its
 * lists into this activity's fields and groups the designs by category and book size.
 * onPostExecute installs the grouped lists, so the adapter shows the group at mSelDesignCategory
 * and initCategory draws the tabs. A design can be picked straight from its row or through the
 * detail screen; both paths start DicaBookOptionSelectActivity with the same extras and then
 * finish this activity.
 */
package fenralix.app.dicabook.probook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.CoverCrop;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfoList;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned on the load task's thread; both launch paths read its default_* fields, so they
     * rely on the load having completed.
     */
    DicaBookDesignServerXML DesignXML;
    private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
    LinearLayout layoutCategory;
    ListView listView;
    DesignAdapter designAdapter;
    int m_nProduct;
    String optionCode;

    /**
     * Index into both mDesignCategoryInfos and mDesignByCategory; it starts at 0, so the first
     * category is selected after a load.
     */
    int mSelDesignCategory = 0;

    String DICABOOK_GUIDE_LINK_URL;

    // 화면 폭을 알 수 있을 때까지 100ms 간격으로 기다린 뒤 디자인 목록을 불러온다.
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(getWindowManager().getDefaultDisplay().getWidth() > 0){
                // Drops any other queued check, such as one posted by a second onResume, so a
                // single wait starts only one load.
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    ArrayList<DesignInfo> mDesignInfos = new ArrayList<DesignInfo>();
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
    /**
     * Unlike mAllDesignInfos, which is used for grouping and the empty check, this list is only
     * passed on inside DesignInfoList to the option screen.
     */
    ArrayList<DesignInfo> mRealAllDesignInfos = new ArrayList<DesignInfo>();

    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Element i holds the designs of category i in mDesignCategoryInfos; the adapter depends on
     * that alignment.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<CoverCrop>();
    ArrayList<CoverRange> mAllCoverRangeInfos = new ArrayList<CoverRange>();
    LeatherCover mLeatherCoverInfo = new LeatherCover();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_theme_main);

        ((TextView) findViewById(R.id.txtDetailTitle)).setText("디자인선택");
        ((Button) findViewById(R.id.btn_setting)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btnNext)).setVisibility(View.GONE);
        findViewById(R.id.btnInformation).setVisibility(View.GONE);

        // Defaults to 22 when absent. The value filters designs by book size through
        // getDicaBookSize and is forwarded to both screens this activity opens.
        m_nProduct = getIntent().getIntExtra("Product", 22);
        optionCode = getIntent().getStringExtra("OptionCode");

        ((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNext)).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        layoutCategory = findViewById(R.id.layoutCategory);

        DICABOOK_GUIDE_LINK_URL = Utils.getServer(this) + "/service/menu/detail_dicabook_v2.asp";

        listView = findViewById(R.id.layoutList);
        designAdapter = new DesignAdapter();
        listView.setAdapter(designAdapter);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The load starts only while either list is still empty, so resuming after a successful
        // load does not fetch again. After a failed load it retries on the next resume.
        if(mAllDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0){
            mhandler.sendEmptyMessage(0);
        }
    }
    void initCategory() {
        layoutCategory.removeAllViews();
        for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
            View view = new View(this);
            // Each tab is inflated fresh, since initCategory clears the row and rebuilds every tab
            // on each call.
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photobook_category_item, null);

            final DesignCategoryInfo info = mDesignCategoryInfos.get(i);
            ((TextView) view.findViewById(R.id.txtCategory)).setText(info.name);

            RelativeLayout imgLayout = view.findViewById(R.id.layoutItem);
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgLayout.getLayoutParams();
            // Tabs share the screen width but are capped at width / 4.5. For a 1080 px screen with
            // 3 categories, 1080 / 3 = 360 is capped to 240; with 6 categories, 180 stays.
            imgParams.width = Utils.getScreenWidth(this)/mDesignCategoryInfos.size();
            if(imgParams.width > (int) (Utils.getScreenWidth(this) /4.5)){
                imgParams.width = (int) (Utils.getScreenWidth(this) /4.5);
            }
            imgLayout.setLayoutParams(imgParams);

            // Both branches keep the normal typeface; only the selected tab gets the darker colour
            // and a visible underline.
            if (i == mSelDesignCategory) {
                ((TextView) view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                ((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#222450"));
                view.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                ((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#797979"));
                view.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
            }
            final ViewGroup parent = layoutCategory;
            // The tab's index is kept in its tag, and the click handler reads it back to select
            // that category.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int)v.getTag();
                    mSelDesignCategory = tag;

                    final DesignCategoryInfo info = mDesignCategoryInfos.get(tag);
                    for (int loop = 0; loop < parent.getChildCount(); loop++) {
                        if (tag != loop) {
                            View view = parent.getChildAt(loop);
                            final DesignCategoryInfo info1 = mDesignCategoryInfos.get(loop);

                        }
                    }

                    // The tabs are rebuilt to move the highlight, and the adapter is refreshed so
                    // getCount and getView read the newly selected group.
                    initCategory();
                    designAdapter.notifyDataSetChanged();
                    listView.setAdapter(designAdapter);
                }
            });
            layoutCategory.addView(view);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack: {
                onBackPressed();
                break;
            }
            case R.id.btnInformation: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                intent.putExtra("URL", DICABOOK_GUIDE_LINK_URL);
                startActivity(intent);
                break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the detail screen proceeds; a cancel leaves this list open as it
        // was.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_FOR_DESIGN_DETAIL:{

                    DesignInfo info = (DesignInfo)data.getSerializableExtra("Design");
                    // Wraps the full design list and the cover crop data so the option screen
                    // receives them as a single extra.
                    DesignInfoList list = new DesignInfoList(mRealAllDesignInfos, mCoverCropInfos);

                    Intent ret = new Intent(this, DicaBookOptionSelectActivity.class);
                    ret.putExtra("Product", m_nProduct);
                    ret.putExtra("Design", info);
                    ret.putExtra("CoverRange", mAllCoverRangeInfos);
                    ret.putExtra("Leather", mLeatherCoverInfo);
                    ret.putExtra("default_leathercover", DesignXML.default_leathercover);
                    ret.putExtra("default_copperplate", DesignXML.default_copperplate);
                    ret.putExtra("default_copperplate_position", DesignXML.default_copperplate_position);
                    ret.putExtra("default_tooling", DesignXML.default_tooling);
                    ret.putExtra("Category_URL", DICABOOK_GUIDE_LINK_URL);
                    ret.putExtra("DesingList", list);
                    startActivity(ret);

                    // This activity closes once the option screen starts, so going back from there
                    // does not return here.
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                }
            }
        }
    }
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(0, 0);
    }
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Target width is the screen width minus GlobalFunction.dip2px(this, 20). For example,
            // with a 1080 px screen and a result of 60, the width is 1020, and a 500x750 source
            // becomes 1020 x (int)(1020/500f*750) = 1530.
            int desiredWidth = size.x - GlobalFunction.dip2px(DicaBookDesignSelectActivity.this, 20);

            Bitmap bitmap = Bitmap.createScaledBitmap(source, desiredWidth, (int) (desiredWidth / (float) source.getWidth() * source.getHeight()), false);
            // Picasso expects a transformation to recycle the source when it returns a different
            // bitmap; when the scale leaves the source as is, it is returned unchanged.
            if (bitmap != source) {
                source.recycle();
            }
            return bitmap;
        }
        @Override
        public String key() {
            // Picasso caches by this key, so including the screen width keeps results scaled for
            // one width apart from another.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };
    private class DesignAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();

        public DesignAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {

            // Before the first load mDesignByCategory is empty, so the initial empty mDesignList
            // gives a count of 0.
            if (mDesignByCategory.size() != 0) {
                mDesignList = mDesignByCategory.get(mSelDesignCategory);
            }
            return mDesignList.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.calendar_s8_design_item, null);
            }
            // mDesignList is reassigned here, and the click handlers below index into it, so they
            // read the group that is selected at the time of the click.
            mDesignList = mDesignByCategory.get(mSelDesignCategory);
            final DesignInfo info = mDesignList.get(position);
            ((TextView) convertView.findViewById(R.id.txtTitle)).setText(info.name);
            ((TextView) convertView.findViewById(R.id.txtImgCnt)).setText(info.need_img);

            convertView.findViewById(R.id.theme_delete).setVisibility(View.GONE);

            String imgUrl = info.leather_img;
            try {
                final ImageView theme = convertView.findViewById(R.id.imgTheme);

                Picasso.get().load(imgUrl)
                        .transform(transformation)
                        .into((ImageView)convertView.findViewById(R.id.imgTheme), new Callback() {
                            @Override
                            public void onSuccess() {
                                // Once the image arrives, the view's height is set from the
                                // drawable's aspect ratio at a width of the screen minus
                                // dip2px(100). For example, a 1020x1530 drawable with a target
                                // width of 780 gives (int)(780/1020f*1530) = 1170.
                                int height = theme.getDrawable().getIntrinsicHeight();
                                int width = theme.getDrawable().getIntrinsicWidth();

                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int desiredWidth = size.x - GlobalFunction.dip2px(DicaBookDesignSelectActivity.this, 100);

                                height = (int)(desiredWidth / (float)width * height);

                                ViewGroup.LayoutParams params = theme.getLayoutParams();
                                params.height = height;

                                theme.setLayoutParams(params);
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
            } catch (Exception ex) {
                Log.d(TAG, "getView: loading Error.");
            }

            final Button btnTheme = (Button) convertView.findViewById(R.id.btnTheme);
            btnTheme.setText("선택하기");
            btnTheme.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);

            // The position is stored in the tag and read back on click, so a recycled row always
            // acts on the design it currently shows.
            btnTheme.setTag(position);
            btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path skips the detail screen and opens the option screen directly with
                    // the same extras that onActivityResult sends.
                    DesignInfoList list = new DesignInfoList(mRealAllDesignInfos, mCoverCropInfos);

                    int nTag = (int) v.getTag();
                    DesignInfo info = mDesignList.get(nTag);

                    Intent ret = new Intent(DicaBookDesignSelectActivity.this, DicaBookOptionSelectActivity.class);
                    ret.putExtra("Product", m_nProduct);
                    ret.putExtra("CoverRange", mAllCoverRangeInfos);
                    ret.putExtra("Leather", mLeatherCoverInfo);
                    ret.putExtra("default_leathercover", DesignXML.default_leathercover);
                    ret.putExtra("default_copperplate", DesignXML.default_copperplate);
                    ret.putExtra("default_copperplate_position", DesignXML.default_copperplate_position);
                    ret.putExtra("default_tooling", DesignXML.default_tooling);
                    ret.putExtra("Design", info);
                    ret.putExtra("Category_URL", DICABOOK_GUIDE_LINK_URL);
                    ret.putExtra("DesingList", list);
                    startActivity(ret);

                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            convertView.findViewById(R.id.btnThemeDetail).setTag(position);
            convertView.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nTag = (int) v.getTag();
                    DesignInfo info = mDesignList.get(nTag);

                    Intent ret = new Intent(DicaBookDesignSelectActivity.this, DicaBookDesignDetailViewActivity.class);
                    ret.putExtra("Product", m_nProduct);
                    ret.putExtra("Design", info);
                    // Opened for a result; a RESULT_OK reply is handled in onActivityResult under
                    // REQUEST_CODE_FOR_DESIGN_DETAIL.
                    startActivityForResult(ret, REQUEST_CODE_FOR_DESIGN_DETAIL);
                    overridePendingTransition(0, 0);
                }
            });
            return convertView;
        }
    }
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        ArrayList<ArrayList<DesignInfo>> designByCategory = new ArrayList<ArrayList<DesignInfo>>();
        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(DicaBookDesignSelectActivity.this);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            loadingDlg.setCancelable(false);
            loadingDlg.show();

        }
        /**
         * Returns false when either the design list or the category list is null or empty; if so,
         * the grouped result is not installed.
         */
        public Boolean checkResources() {
            Boolean bRet = true;

            if (mAllDesignInfos == null || mAllDesignInfos.size() == 0) {
                bRet = false;
            }
            if (mDesignCategoryInfos == null || mDesignCategoryInfos.size() == 0) {
                bRet = false;
            }

            return bRet;
        }
        @Override
        public void onPostExecute(Void unused) {
            if (isCancelled()) {
                return;
            }
            loadingDlg.dismiss();


            if (!checkResources()) {
                // On failure mDesignByCategory keeps its earlier value and no tabs are drawn; the
                // empty lists make the next onResume try again.
                Toast.makeText(DicaBookDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The grouped lists replace the shared field in a single assignment, on the UI thread,
            // before the adapter and tabs are refreshed.
            mDesignByCategory = designByCategory;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    designAdapter.notifyDataSetChanged();
                    initCategory();
                }
            });



        }
        @Override
        protected Void doInBackground(Void... params) {

            // The server data is read from the new object's fields as soon as the constructor
            // returns, so that work runs on this background thread.
            DesignXML = new DicaBookDesignServerXML(DicaBookDesignSelectActivity.this, m_nProduct);

            mAllDesignInfos = DesignXML.mAllServerDesignInfos;
            mRealAllDesignInfos = DesignXML.mRealAllServerDesignInfos;
            mCoverCropInfos = DesignXML.mCoverCropInfos;

            // Built into this task's own list, handed over on the UI thread, so a repeated load
            // does not append categories and shift the index alignment.
            designByCategory.clear();

            mDesignCategoryInfos = DesignXML.mDesignCategoryInfos;



            // Every category gets a list, even an empty one, so indexes stay aligned with
            // mDesignCategoryInfos. A design whose category code matches no category appears in
            // none of the lists.
            for (DesignCategoryInfo categoryInfo : mDesignCategoryInfos) {
                ArrayList<DesignInfo> byCategory = new ArrayList<DesignInfo>();
                for (DesignInfo designInfo : mAllDesignInfos) {
                    if (categoryInfo.code.equals(designInfo.category_code)) {
                        // A design is kept only if its book_size contains the size for m_nProduct,
                        // so designs made for other book sizes are left out of every tab.
                        if(designInfo.book_size.contains(GlobalFunction.getDicaBookSize(m_nProduct))) {
                            byCategory.add(designInfo);
                        }
                    }
                }
                designByCategory.add(byCategory);
            }

            // The cover range and leather data are forwarded unchanged to the option screen by
            // both launch paths.
            mAllCoverRangeInfos = DesignXML.mAllServerRangeInfos;
            mLeatherCoverInfo = DesignXML.mLeatherCoverInfo;

            return null;
        }
    }
}
