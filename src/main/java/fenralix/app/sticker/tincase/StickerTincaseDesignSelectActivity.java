/*
 * Shows a vertical list of tin-case sticker designs under a row of category tabs, and opens the
 * option screen for the design the user taps. onCreate calls initView, which sets up the list
 * adapter and starts TaskDesignListLoad. That task's background step fills mAllDesignList,
 * mCategoryList and mListPageSet from StickerTincaseServerXML, and its post step calls
 * initCategoryList and hands mDesignList to the adapter. initCategoryList rebuilds the tabs and
 * refills mDesignList with copies of the designs in mSelectedCategory, and each tab tap repeats
 * that. Tapping a design sends it, with the full lists, to StickerTincaseOptionSelectActivity and
 * closes this screen.
 */
package fenralix.app.sticker.tincase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Activity that is also the click listener for the back and information buttons; category tabs and
 * design rows set their own listeners.
 */
public class StickerTincaseDesignSelectActivity extends BaseActivity implements View.OnClickListener {

    private int mSelectPageCount = 0;

    private LinearLayout layoutCategory;

    /**
     * Full design list as loaded from the server; it is replaced as a whole in doInBackground and
     * never filtered, while filtered copies go into mDesignList.
     */
    ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();
    /**
     * List the adapter shows once the load finishes; after that the adapter holds this same
     * instance, so clearing or refilling it changes what the adapter will draw on the next notify.
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
    /**
     * Categories from the server; when empty, initCategoryList hides the tab row and shows every
     * design.
     */
    ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<>();
    /**
     * Option entries from the server; the first one supplies the page count, and the whole list is
     * passed on to the option screen.
     */
    ArrayList<StickerTincaseOptionInfo> mListPageSet = new ArrayList<StickerTincaseOptionInfo>();



    DesignAdapter designAdapter;
    /**
     * Code of the highlighted category: "all" shows every design, and an empty value makes
     * initCategoryList select the first category.
     */
    private String mSelectedCategory = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tincase_design_select);

        initView();
    }

    /**
     * Product type read from the intent and passed to the server loader.
     */
    int m_nProduct;
    /**
     * Carries the product type set in initView and the page count set in doInBackground.
     */
    StickerProductInfo mCurSticker;

    private void initView() {
        // Falls back to 9 when the intent has no "Product" extra.
        m_nProduct = getIntent().getIntExtra("Product", 9); //틴케이스 고정 9
        // A missing extra gives null, which is turned into an empty string so later equals and
        // isEmpty calls work.
        mSelectedCategory = getIntent().getStringExtra("selcategorycode");
        if (mSelectedCategory == null)
            mSelectedCategory = "";

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

        mCurSticker = new StickerProductInfo();
        mCurSticker.m_nProductType = m_nProduct;

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        // The adapter starts with its own empty list, so the notify below draws nothing until the
        // load task assigns mDesignList.
        designAdapter = new DesignAdapter();

        RecyclerView listDesign = (RecyclerView) findViewById(R.id.listDesign);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listDesign.setLayoutManager(linearLayoutManager);
        listDesign.setAdapter(designAdapter);

        designAdapter.notifyDataSetChanged();

        // Loads designs off the UI thread behind a loading dialog; the list fills in when the
        // task's onPostExecute runs.
        new TaskDesignListLoad().execute();
    }

    /**
     * Builds the category tab row and refills mDesignList for mSelectedCategory; called after
     * loading and again on every tab tap.
     */
    private void initCategoryList() {
        // With no categories, the tab row is hidden and every design is copied, and the method
        // returns before any tab is built.
        if (mCategoryList.size() == 0) {
            findViewById(R.id.layoutCategory).setVisibility(View.GONE);

            // Each entry is a new DesignInfo built from the listed fields, and its items are new
            // ConfigItemInfo objects carrying only type, layout_xml and thumb, so the shown list
            // holds no DesignInfo or item objects from mAllDesignList.
            for (int i = 0; i < mAllDesignList.size(); i++) {
                DesignInfo designInfo = new DesignInfo();

                designInfo.book_type = mAllDesignList.get(i).book_type;
                designInfo.book_size = mAllDesignList.get(i).book_size;
                designInfo.version = mAllDesignList.get(i).version;

                designInfo.size = mAllDesignList.get(i).size;
                designInfo.name = mAllDesignList.get(i).name;
                designInfo.book_content = mAllDesignList.get(i).book_content;
                designInfo.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
                designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                designInfo.need_img = mAllDesignList.get(i).need_img;
                designInfo.category_code = mAllDesignList.get(i).category_code;
                designInfo.book_mm = mAllDesignList.get(i).book_mm;
                designInfo.origin_price = mAllDesignList.get(i).origin_price;
                designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;

                for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                    DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                    configItemInfo.type = mAllDesignList.get(i).items.get(j).type;
                    configItemInfo.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                    configItemInfo.thumb = mAllDesignList.get(i).items.get(j).thumb;
                    designInfo.items.add(configItemInfo);
                }
                mDesignList.add(designInfo);
            }
            return;
        }

        try {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layoutParentCategory = (LinearLayout) findViewById(R.id.layoutCategory);
            // Old tabs are removed so that a rebuild after a tab tap replaces the row instead of
            // appending a second one.
            layoutParentCategory.removeAllViews();
            for (int i = 0; i < mCategoryList.size(); i++) {
                // The first category becomes selected only when none came from the intent and none
                // was chosen yet.
                if (i == 0 && mSelectedCategory.isEmpty())
                    mSelectedCategory = mCategoryList.get(i).code;

                final View categoryItem = inflater.inflate(R.layout.item_category_sticker_tincase, layoutParentCategory, false);
                if (null != categoryItem) {
                    //카테고리 버튼 길이를 화면에 균등 배분하기 위해서.. 실제 카테고리 갯수에 따라 수정된다...
                    RelativeLayout layoutParent = categoryItem.findViewById(R.id.layoutItem);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParent.getLayoutParams();
                    // Tabs share the screen width equally by integer division: a 1080 px screen
                    // with 4 categories gives 270 px each, and with 7 it gives 154 px, leaving 2
                    // px unused.
                    lp.width = Utils.getScreenWidth(this) / mCategoryList.size();
                    layoutParent.setLayoutParams(lp);

                    ((TextView) categoryItem.findViewById(R.id.txtCategory)).setText(mCategoryList.get(i).name); //카테고리 명
                    // The selected tab gets bold text and its underline view shown; every other
                    // tab gets normal text and a hidden underline.
                    if (mSelectedCategory.equals(mCategoryList.get(i).code)) {
                        ((TextView) categoryItem.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                        ((TextView) categoryItem.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#222450"));
                        categoryItem.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) categoryItem.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                        ((TextView) categoryItem.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#797979"));
                        categoryItem.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                    }
                    // The tag carries the category code that the click listener reads back.
                    categoryItem.findViewById(R.id.txtCategory).setTag(mCategoryList.get(i).code);
                    categoryItem.findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap stores the code, rebuilds tabs and list, then points the
                            // adapter at mDesignList and redraws.
                            mSelectedCategory = (String) view.getTag();
                            initCategoryList();
                            designAdapter.designList = mDesignList;
                            designAdapter.notifyDataSetChanged();
                        }
                    });

                    layoutParentCategory.addView(categoryItem);
                }
            }

            // Cleared first so the list holds only designs of the current category and does not
            // grow on repeated taps.
            mDesignList.clear();

            // The code "all" copies every design whatever its category_code.
            if (mSelectedCategory.equals("all")) {
                for (int i = 0; i < mAllDesignList.size(); i++) {
                    DesignInfo designInfo = new DesignInfo();

                    designInfo.book_type = mAllDesignList.get(i).book_type;
                    designInfo.book_size = mAllDesignList.get(i).book_size;
                    designInfo.version = mAllDesignList.get(i).version;

                    designInfo.size = mAllDesignList.get(i).size;
                    designInfo.name = mAllDesignList.get(i).name;
                    designInfo.book_content = mAllDesignList.get(i).book_content;
                    designInfo.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
                    designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                    designInfo.need_img = mAllDesignList.get(i).need_img;
                    designInfo.category_code = mAllDesignList.get(i).category_code;
                    designInfo.book_mm = mAllDesignList.get(i).book_mm;
                    designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                    designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                    designInfo.origin_price = mAllDesignList.get(i).origin_price;

                    for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                        DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                        configItemInfo.type = mAllDesignList.get(i).items.get(j).type;
                        configItemInfo.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                        configItemInfo.thumb = mAllDesignList.get(i).items.get(j).thumb;
                        designInfo.items.add(configItemInfo);
                    }
                    mDesignList.add(designInfo);
                }
            } else {
                for (int i = 0; i < mAllDesignList.size(); i++) {
                    // A design is kept only when its category_code equals the selected code
                    // exactly; if none match, the list ends up empty.
                    if (mAllDesignList.get(i).category_code.equals(mSelectedCategory)) {
                        DesignInfo designInfo = new DesignInfo();

                        designInfo.book_type = mAllDesignList.get(i).book_type;
                        designInfo.book_size = mAllDesignList.get(i).book_size;
                        designInfo.version = mAllDesignList.get(i).version;

                        designInfo.size = mAllDesignList.get(i).size;
                        designInfo.name = mAllDesignList.get(i).name;
                        designInfo.book_content = mAllDesignList.get(i).book_content;
                        designInfo.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
                        designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                        designInfo.need_img = mAllDesignList.get(i).need_img;
                        designInfo.category_code = mAllDesignList.get(i).category_code;
                        designInfo.book_mm = mAllDesignList.get(i).book_mm;
                        designInfo.origin_price = mAllDesignList.get(i).origin_price;
                        designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                        designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;

                        for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                            DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                            configItemInfo.type = mAllDesignList.get(i).items.get(j).type;
                            configItemInfo.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                            configItemInfo.thumb = mAllDesignList.get(i).items.get(j).thumb;
                            designInfo.items.add(configItemInfo);
                        }
                        mDesignList.add(designInfo);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is printed and the method ends, keeping whatever tabs and designs were
            // added before it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInformation:
                // Opens the in-app web view with a title and a page address built from
                // Utils.getServer.
                Intent informationIntent = new Intent(this, WebViewActivity.class);
                informationIntent.putExtra("TITLE", "상품안내");
                informationIntent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_tincase.asp");
                startActivity(informationIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Picasso transformation that scales each preview to half the screen width minus 20dp, keeping
     * aspect ratio: on a 1080 px screen at density 3, 20dp is 60 px, so the width is (1080 - 60) /
     * 2 = 510, and a 400 by 600 source becomes 510 by 765.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {

            Point p = new Point();
            getWindowManager().getDefaultDisplay().getSize(p);

            int desiredWidth = (int) ((p.x - GlobalFunction.dip2px(StickerTincaseDesignSelectActivity.this, 20f)) / 2.0F);

            int desiredHeight = (int) ((desiredWidth / (float) source.getWidth()) * source.getHeight());

            Bitmap finalBitmap = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // The source is recycled only when a new bitmap was made; createScaledBitmap may
            // return the source itself when the size already matches.
            if (finalBitmap != source) {
                source.recycle();
            }

            return finalBitmap;
        }

        @Override
        public String key() {
            // Picasso caches transformed bitmaps by this key, so including the display width keeps
            // results from different widths apart.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    private class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {

        /**
         * Replaced by the activity with mDesignList after loading and after each tab tap.
         */
        public ArrayList<DesignInfo> designList = new ArrayList<>();

        public DesignAdapter() {
        }

        @Override
        public int getItemCount() {
            return designList.size();
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DesignViewHolder(LayoutInflater.from(StickerTincaseDesignSelectActivity.this).inflate(R.layout.item_sticker_tincase_design, parent, false));
        }

        @Override
        public void onBindViewHolder(final DesignViewHolder holder, final int position) {
            final DesignInfo designInfo = designList.get(position);

            holder.txtName.setText(designInfo.name);
            holder.txtImgCount.setVisibility(View.GONE);
            holder.btnThemeDetail.setVisibility(View.GONE);
            // Starts as an empty item and is replaced by the first entry of items when there is
            // one; only that first item's thumb is used for the preview.
            DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
            designInfo.book_content.split("_");
            ArrayList<DesignInfo.ConfigItemInfo> configItemList = designInfo.items;

            if (null != configItemList && configItemList.size() > 0)
                item = configItemList.get(0);

            String thumb = item.thumb;
            final RelativeLayout layoutBorder = holder.layoutBorder;
            final ImageView theme = holder.imgTheme;

            // Loads the preview image from the server with the half-width transformation, then
            // resizes the frame in the callback.
            Picasso.get().load(Utils.getServer(StickerTincaseDesignSelectActivity.this) + "/download/tincase_s1/preview/" + thumb).transform(transformation).into(holder.imgTheme, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                    // Sizes layoutBorder to the loaded image at the same half-width scale, so the
                    // frame follows its aspect ratio; a 510 by 765 drawable on the 510 px width
                    // above gives a 765 px frame height.
                    int height = theme.getDrawable().getIntrinsicHeight();
                    int width = theme.getDrawable().getIntrinsicWidth();

                    Point p = new Point();
                    getWindowManager().getDefaultDisplay().getSize(p);

                    int desiredWidth = (int) ((p.x - GlobalFunction.dip2px(StickerTincaseDesignSelectActivity.this, 20f)) / 2.0F);

                    int desiredHeight = (int) ((desiredWidth / (float) width) * height);

                    ViewGroup.LayoutParams layoutParams = layoutBorder.getLayoutParams();
                    layoutParams.height = desiredHeight;
                    layoutBorder.setLayoutParams(layoutParams);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            // The row position is kept in the tag so the click listener can read it back.
            holder.btnTheme.setTag(position);
            holder.btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    Intent goPrivew = new Intent(StickerTincaseDesignSelectActivity.this, StickerTincaseOptionSelectActivity.class);
                    // The chosen design, the full design list, the categories and the options all
                    // go to the option screen, and finish() removes this screen from the back
                    // stack.
                    goPrivew.putExtra("designInfo", designList.get(index));
                    goPrivew.putExtra("alldesignInfo", mAllDesignList);
                    goPrivew.putExtra("categorylist", mCategoryList);
                    goPrivew.putExtra("optionlist", mListPageSet);
                    startActivity(goPrivew);
                    finish();
                }
            });

            holder.btnTheme.setBackgroundColor(getResources().getColor(R.color.primary_black));

            ViewGroup.LayoutParams params = holder.btnTheme.getLayoutParams();

            ViewGroup.LayoutParams paramsLeft = holder.marginLeft.getLayoutParams();
            ViewGroup.LayoutParams paramsRight = holder.marginRight.getLayoutParams();

            // Left and right margins take 10% of the screen width each and the button takes 80%:
            // on 1080 px that is 108, 108 and 864.
            paramsLeft.width = (int) (Utils.getScreenWidth(StickerTincaseDesignSelectActivity.this) * 0.1);
            paramsRight.width = (int) (Utils.getScreenWidth(StickerTincaseDesignSelectActivity.this) * 0.1);

            params.width = (int) (Utils.getScreenWidth(StickerTincaseDesignSelectActivity.this) * 0.8);

            holder.marginLeft.setLayoutParams(paramsLeft);
            holder.marginRight.setLayoutParams(paramsRight);
            holder.btnTheme.setLayoutParams(params);

            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Every row gets a fixed height of 450dp converted to pixels.
            layoutParams.height = Utils.convertDipToPixels(StickerTincaseDesignSelectActivity.this, 450);
            holder.itemView.setLayoutParams(layoutParams);

        }

        /**
         * Holds the row's views, looked up once when the holder is created.
         */
        class DesignViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName;
            private TextView txtImgCount;

            private ImageView imgTheme;
            private Button btnTheme;
            private Button btnThemeDetail;
            private RelativeLayout layoutBorder;
            private LinearLayout marginLeft, marginRight;

            DesignViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView) itemView.findViewById(R.id.txtTitle);
                txtImgCount = (TextView) itemView.findViewById(R.id.txtImgCnt);

                imgTheme = (ImageView) itemView.findViewById(R.id.imgTheme);
                btnTheme = (Button) itemView.findViewById(R.id.btnTheme);
                btnThemeDetail = (Button) itemView.findViewById(R.id.btnThemeDetail);

                marginLeft = itemView.findViewById(R.id.layoutMarginLeftbigprint);
                marginRight = itemView.findViewById(R.id.layoutMarginRightbigprint);
                layoutBorder = itemView.findViewById(R.id.layoutBorder);

            }
        }

    }

    /**
     * Loads design data on a background thread and fills the list on the UI thread; the loading
     * dialog stays up from start until onPostExecute.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {

        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(StickerTincaseDesignSelectActivity.this);
            // The dialog cannot be cancelled, so the user waits until loading ends.
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        /**
         * Returns false only when no designs were loaded; categories and options are not checked.
         */
        public Boolean checkResources() {
            boolean bCheckRet = true;

            if (mAllDesignList == null || mAllDesignList.size() == 0 || mAllDesignList == null)
                bCheckRet = false;

            return bCheckRet;
        }

        @Override
        public void onPostExecute(Void result) {

            if (isCancelled())
                return;

            loadingDlg.dismiss();
            // With no designs, a toast is shown and the list stays empty.
            if (!checkResources()) {
                Toast.makeText(StickerTincaseDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }


            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initCategoryList();

                    designAdapter.designList = mDesignList;
                    designAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The loader's mDesignList, mDesignCategoryInfos and mListPageSet fields are read
            // right after construction, on the background thread.
            StickerTincaseServerXML a_classXML = new StickerTincaseServerXML(m_nProduct, StickerTincaseDesignSelectActivity.this);

            // These fields are replaced here off the UI thread and read in onPostExecute, which
            // AsyncTask runs after this method returns.
            mAllDesignList = a_classXML.mDesignList;

            mCategoryList = a_classXML.mDesignCategoryInfos;
            mListPageSet = a_classXML.mListPageSet;

            // Page count comes from the first option entry; it is set only when mListPageSet
            // has at least one entry.
            if (mListPageSet != null && mListPageSet.size() > 0)
                mCurSticker.m_nPageCnt = mListPageSet.get(0).product_count;

            return null;
        }
    }


}
