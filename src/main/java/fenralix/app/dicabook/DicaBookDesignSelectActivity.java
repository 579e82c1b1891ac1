/*
 * Lets the user pick a design for the product given by the "Product" intent extra. Once the
 * display reports a width, a background task reads designs, categories, cover crop, cover range,
 * leather cover and discount coupon data from DicaBookDesignServerXML. It then groups the designs
 * into one list per category for this product. Category buttons set mSelDesignCategory, which the
 * list adapter reads on every getCount and getView to show only that category. Choosing a design,
 * directly or through the detail screen's result, sends it with the shared cover and design data
 * to DicaBookOptionSelectActivity and finishes this screen. A coupon banner shows only while the
 * current time is inside the coupon's dates.
 */
package fenralix.app.dicabook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.DiscountEventCoupon;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignSelectActivity extends BaseActivity implements OnClickListener {
    /**
     * Matches the detail screen's result in onActivityResult to the request made from the list's
     * detail button.
     */
    private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
    DesignAdapter designAdapter;
    ListView  listView;
    LinearLayout layoutCategory;

    /**
     * Index shared by mDesignCategoryInfos and mDesignByCategory; it starts at 0, so the first
     * category is shown after the first load.
     */
    int mSelDesignCategory = 0;
    /**
     * Defaults to 1 when the extra is absent. It selects what the server helper loads and which
     * designs pass the category filter, and it is forwarded to both next screens.
     */
    int m_nProduct;
    ArrayList<DesignInfo>  mDesignInfos = new ArrayList<>();
    /**
     * Filled by the background task and grouped into mDesignByCategory; mRealAllDesignInfos is
     * only forwarded inside a DesignInfoList.
     */
    ArrayList<DesignInfo>  mAllDesignInfos = new ArrayList<>();
    ArrayList<DesignInfo>  mRealAllDesignInfos = new ArrayList<>();
    ArrayList<DesignCategoryInfo>  mDesignCategoryInfos = new ArrayList<>();
    /**
     * Holds one inner list per category, in the same order as mDesignCategoryInfos, so one index
     * selects both the button and its designs.
     */
    ArrayList<ArrayList<DesignInfo> > mDesignByCategory = new ArrayList<>();

    ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<>(); // 재단정보
    ArrayList<CoverRange> mAllCoverRangeInfos = new ArrayList<>();
    LeatherCover         mLeatherCoverInfo = new LeatherCover();

    DiscountEventCoupon mDiscountEventCoupon = new DiscountEventCoupon();

    /**
     * Set in onCreate from the server base address; opened by the information button and forwarded
     * as "Category_URL".
     */
    String DICABOOK_GUIDE_LINK_URL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_theme_main);

        TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setText("디자인선택");

        findViewById(R.id.btn_setting).setVisibility(View.GONE);
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        findViewById(R.id.btnInformation).setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        m_nProduct = intent.getIntExtra("Product", 1);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

        DICABOOK_GUIDE_LINK_URL = Utils.getServer(this) + "/service/menu/detail_dicabook_v2.asp";

        listView = (ListView) findViewById(R.id.layoutList);

        designAdapter = new DesignAdapter();
        listView.setAdapter(designAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Loads only while either list is empty, so returning from the detail screen does not
        // reload. A load that came back empty is retried on the next resume.
        if (mAllDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0 )
        {
            mhandler.sendEmptyMessage(0);
        }
    }

    // Waits until the display width is known before loading the design list
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reposts itself every 100 ms until the display width is positive; the image
            // transformation scales every picture from that width.
            if (getWindowManager().getDefaultDisplay().getWidth() <= 0) {
                mhandler.sendEmptyMessageDelayed(0, 100);
            } else {
                // Clears any other queued message 0, such as one from a second onResume, so one
                // poll starts only one load task.
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            }
        }
    };

    void initCategory() {
        layoutCategory.removeAllViews();

        final LinearLayout parent = layoutCategory;
        for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
            View v = new View(this);
            v = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photobook_theme_category_item, null);

            DesignCategoryInfo designCategoryInfo = mDesignCategoryInfos.get(i);
            // The selected category gets its btn_out image and every other category gets btn_on.
            // For example, with three categories and mSelDesignCategory 1, only the middle button
            // shows btn_out.
            if (i == mSelDesignCategory) {
                imageLoader.displayImage(designCategoryInfo.btn_out, ((ImageView) v.findViewById(R.id.txtImg)), options);
            } else {
                imageLoader.displayImage(designCategoryInfo.btn_on, ((ImageView) v.findViewById(R.id.txtImg)), options);
            }
            // The index stored in the tag tells the click listener which category was pressed.
            v.setTag(i);
            v.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    int nIndex = (Integer) v.getTag();

                    mSelDesignCategory = nIndex;
                    DesignCategoryInfo designCategoryInfo = mDesignCategoryInfos.get(nIndex);
                    imageLoader.displayImage(designCategoryInfo.btn_out, ((ImageView) v.findViewById(R.id.txtImg)), options);

                    // Relies on child i of the layout being category i, which holds because
                    // children are added in category order above.
                    for(int i=0; i<parent.getChildCount(); i++)
                    {
                        if(nIndex == i)
                            continue;
                        View clLine = parent.getChildAt(i);

                        designCategoryInfo = mDesignCategoryInfos.get(i);
                        imageLoader.displayImage(designCategoryInfo.btn_on, ((ImageView) clLine.findViewById(R.id.txtImg)), options);
                    }

                    // The adapter re-reads mSelDesignCategory in getCount, and setting it again
                    // rebinds the list to the newly chosen category.
                    designAdapter.notifyDataSetChanged();
                    listView.setAdapter(designAdapter);
                }
            });

            layoutCategory.addView(v);
        }

        // Runs only after a successful load has filled mDiscountEventCoupon, so the banner
        // reflects the fetched coupon.
        showCouponBanner();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            onBackPressed();
        }
        else if (v.getId() == R.id.btnInformation)
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("TITLE", "상품안내");
            intent.putExtra("URL", DICABOOK_GUIDE_LINK_URL);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns the chosen design as the "Design" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOR_DESIGN_DETAIL) {
            // On RESULT_OK the returned intent is expected to carry the chosen design as a
            // Serializable.
            DesignInfo selectdesignInfo = (DesignInfo) data.getSerializableExtra("Design");

            // Carries the full design list, not only the filtered one, together with the cover
            // crop data for the option screen.
            DesignInfoList designInfoList = new DesignInfoList(mRealAllDesignInfos, mCoverCropInfos);

            Intent intent = new Intent(this, DicaBookOptionSelectActivity.class);
            intent.putExtra("Product", m_nProduct);
            intent.putExtra("Design", selectdesignInfo);
            intent.putExtra("CoverRange", mAllCoverRangeInfos);
            intent.putExtra("Leather", mLeatherCoverInfo);
            intent.putExtra("Category_URL", DICABOOK_GUIDE_LINK_URL);
            // The key is spelled "DesingList"; the receiving screen must read exactly this key.
            intent.putExtra("DesingList", designInfoList);
            startActivity(intent);
            // This screen is closed so that going back from the option screen skips it, and the
            // transition animation is turned off.
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without the default transition animation, the same way every exit from this
        // screen does.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shows a non-cancellable loading dialog, fetches and groups the data off the UI thread, then
     * publishes the grouping and builds the category bar.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        /**
         * Built only on the background thread and handed to mDesignByCategory in onPostExecute, so
         * the adapter never sees a partly built grouping.
         */
        ArrayList<ArrayList<DesignInfo> > designByCategory;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(DicaBookDesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void result) {
            // A cancelled task returns here before dismissing the dialog or touching any views.
            if( isCancelled())
                return;

            loadingDlg.dismiss();
            mDesignByCategory = designByCategory;
            // Fails when either the design list or the category list is null or empty. The toast
            // is shown, and the list and category bar stay as they were.
            if(checkResources() == false)
                Toast.makeText(DicaBookDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            else
            {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
                // once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        designAdapter.notifyDataSetChanged();

                        initCategory();
                    }
                });

            }

        }

        /**
         * Returns false if either the designs or the categories are missing, so one empty source
         * is enough to treat the load as failed.
         */
        public Boolean checkResources() {
            Boolean bResult = true;

            if(mAllDesignInfos == null || mAllDesignInfos.size() == 0)
                bResult = false;

            if(mDesignCategoryInfos == null || mDesignCategoryInfos.size() == 0)
                bResult = false;

            return bResult;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The results are read from the helper's fields straight after it is built, so
            // construction must complete the whole load.
            DicaBookDesignServerXML designServerXML = new DicaBookDesignServerXML(DicaBookDesignSelectActivity.this, m_nProduct);

            mAllDesignInfos = designServerXML.mAllServerDesignInfos;
            mRealAllDesignInfos = designServerXML.mRealAllServerDesignInfos;
            mCoverCropInfos = designServerXML.mCoverCropInfos;

            designByCategory = new ArrayList<>();
            mDesignCategoryInfos = designServerXML.mDesignCategoryInfos;
            for(DesignCategoryInfo design_category : mDesignCategoryInfos)
            {
                ArrayList<DesignInfo> designInfos = new ArrayList<DesignInfo>();
                for(DesignInfo theme : mAllDesignInfos)
                {
                    // A design joins a category only when its category code matches and its
                    // design_select contains this product's code. A design whose design_select
                    // lacks that code appears in no list, though it stays in the full lists.
                    if(design_category.code.equals(theme.category_code) && theme.design_select.contains(GlobalFunction.getDicaBookCode(m_nProduct)))
                        designInfos.add(theme);
                }
                designByCategory.add(designInfos);
            }

            mAllCoverRangeInfos = designServerXML.mAllServerRangeInfos;
            mLeatherCoverInfo = designServerXML.mLeatherCoverInfo;
            mDiscountEventCoupon = designServerXML.mDiscountEventCoupon;

            return null;
        }
    }



    private class DesignAdapter extends BaseAdapter {
        private ArrayList<DesignInfo>  mDesignList = new ArrayList<>();
        private LayoutInflater mInflater;

        public DesignAdapter() {
            mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Refreshes mDesignList from the selected category. Before any load, mDesignByCategory
            // is empty, so the initial empty list gives a count of 0.
            if( mDesignByCategory.size() != 0)
                mDesignList = mDesignByCategory.get(mSelDesignCategory);
            return mDesignList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; the row buttons find their design through tagged positions instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                // Recycled rows are reused, so every field, visibility and listener below is set
                // again to avoid showing another row's content.
                v = mInflater.inflate(R.layout.photobook_theme_main_item, null);
            }

            // Reads the selected category again so rows match the list that getCount counted.
            mDesignList =  mDesignByCategory.get(mSelDesignCategory);
            DesignInfo designInfo = mDesignList.get(position);

            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtTitle.setText(designInfo.name);

            TextView txtImgCnt = (TextView) v.findViewById(R.id.txtImgCnt);
            txtImgCnt.setText(designInfo.need_img);

            v.findViewById(R.id.theme_delete).setVisibility(View.GONE);

            String sImgPath = designInfo.soft_img;

            // Loads the design image through the shared transformation, which scales it to the
            // display width.
            Picasso.get().load(sImgPath).transform(transformation).into(((ImageView) v.findViewById(R.id.imgTheme)));

            Button btnThemeSelect = ((Button) v.findViewById(R.id.btnTheme));
            btnThemeSelect.setText("선택하기");
            btnThemeSelect.setVisibility(View.VISIBLE);
            btnThemeSelect.setTextColor(Color.WHITE);

            v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);//설치.다운받기 버튼위치

            // Listeners index mDesignList when clicked, which is the list for the category
            // selected at that moment.
            btnThemeSelect.setTag(position);
            btnThemeSelect.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    // Forwards the same data that onActivityResult forwards, so both ways of
                    // choosing reach the option screen with matching extras.
                    DesignInfoList designInfoList = new DesignInfoList(mRealAllDesignInfos, mCoverCropInfos);

                    int nIndex = (Integer) v.getTag();
                    DesignInfo designInfo = mDesignList.get(nIndex);

                    Intent intent = new Intent(DicaBookDesignSelectActivity.this, DicaBookOptionSelectActivity.class);
                    intent.putExtra("Product", m_nProduct);
                    intent.putExtra("CoverRange", mAllCoverRangeInfos);
                    intent.putExtra("Leather", mLeatherCoverInfo);
                    intent.putExtra("Design", designInfo);
                    intent.putExtra("Category_URL", DICABOOK_GUIDE_LINK_URL);
                    intent.putExtra("DesingList", designInfoList);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });


            v.findViewById(R.id.btnThemeDetail).setTag(position);
            v.findViewById(R.id.btnThemeDetail).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    int nIndex = (Integer) v.getTag();
                    DesignInfo designInfo = mDesignList.get(nIndex);

                    Intent intent = new Intent(DicaBookDesignSelectActivity.this, DicaBookDesignDetailViewActivity.class);
                    intent.putExtra("Product", m_nProduct);
                    intent.putExtra("Design", designInfo);
                    // The detail screen's result comes back through onActivityResult under
                    // REQUEST_CODE_FOR_DESIGN_DETAIL.
                    startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
                    overridePendingTransition(0, 0);
                }
            });

            return v;
        }
    }

    /**
     * Scales each image to the display width minus 20 dp while keeping its aspect ratio. If dip2px
     * gives 60 on a 1080-pixel display, the target width is 1020, and a 500x750 source becomes
     * 1020/500*750 = 1530 pixels high.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(DicaBookDesignSelectActivity.this, 20.0F);

            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso's Transformation contract requires recycling the input bitmap whenever a
            // different bitmap is returned.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Including the display width in the key stops Picasso's cache from reusing a result
            // scaled for another width.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };


    private void showCouponBanner() {
        try {

            // An empty mBookType means no coupon, so the banner is hidden.
            if(mDiscountEventCoupon == null || mDiscountEventCoupon.mBookType.equals("")) {
                findViewById(R.id.bottomImageView).setVisibility(View.GONE);
                return;
            }

            long now = System.currentTimeMillis();

            // The coupon runs from 00:00:00 on its start date to 23:59:59 on its end date, in the
            // default time zone. A coupon whose two dates match is therefore shown for that whole
            // day.
            Date start_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mDiscountEventCoupon.mStartDate + " 00:00:00");
            Date end_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mDiscountEventCoupon.mEndDate + " 23:59:59");

            if( now >= start_date.getTime() && now <= end_date.getTime())
            {
                findViewById(R.id.bottomImageView).setVisibility(View.VISIBLE);

                ImageView bannerBottomView = (ImageView) findViewById(R.id.bottomImageView);
                LinearLayout.LayoutParams Param = (LinearLayout.LayoutParams) bannerBottomView.getLayoutParams();
                Param.width = getWindowManager().getDefaultDisplay().getWidth();

                // Keeps the banner's aspect ratio in integer arithmetic: width 1080, mWidth 720
                // and mHeight 160 give 1080*160/720 = 240. A zero mWidth throws
                // ArithmeticException, which the catch below absorbs.
                Param.height =  Param.width * mDiscountEventCoupon.mHeight / mDiscountEventCoupon.mWidth;
                bannerBottomView.setLayoutParams(Param);

                // The banner goes through the same transformation, so its bitmap is rescaled to
                // the display width minus 20 dp.
                Picasso.get().load(Utils.getServer(this) + mDiscountEventCoupon.mImagePath).transform(transformation).into(bannerBottomView);
                bannerBottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final SharedPreferences prefs = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

                        // Picks the separator for appending parameters: a click path such as
                        // "/event.asp?id=3" gets "&login_id=", while one without "?" gets
                        // "?login_id=".
                        String url_full  = (mDiscountEventCoupon.mClickPath.contains("?")) ? "&"  : "?";
                        url_full += "login_id=";

                        // The user id is appended only when logged in or in guest mode; otherwise
                        // login_id stays empty, and the SNS and friend parameters are always
                        // appended.
                        if (prefs.getBoolean("loginstatus", false) || prefs.getString("guest", "0").equals("1"))
                            url_full += Uri.encode(prefs.getString("autologin_userid", ""));

                        url_full += "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
                        url_full += "&sns_id=" + Uri.encode(prefs.getString("user_sns_id", ""));
                        url_full += "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
                        url_full += "&frkey=" + Uri.encode(prefs.getString("friend_invitation", "")); // 추천인 확인

                        Intent intent = new Intent(DicaBookDesignSelectActivity.this, WebViewActivity.class);
                        intent.putExtra("TITLE", "이벤트");
                        intent.putExtra("URL", Utils.getServer(DicaBookDesignSelectActivity.this) + mDiscountEventCoupon.mClickPath + url_full);
                        startActivity(intent);
                    }
                });
            }
            else
            {
                findViewById(R.id.bottomImageView).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Parse errors and any other failures are printed here; banner visibility stays as it
            // was before the failure.
            e.printStackTrace();
        }
    }
}
