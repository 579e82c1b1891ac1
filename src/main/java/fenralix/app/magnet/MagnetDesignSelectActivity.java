/*
 * Shows a vertical list of design previews for one magnet product, filtered by a horizontal
 * category bar. A background task builds MagnetServerXML to get the full design and category
 * lists. onPostExecute then runs initCategoryList, which rebuilds the category tabs, copies the
 * matching designs into mDesignList and hands that list to the adapter. Each row loads a frame
 * image and a preview; the preview's Picasso transformation and its success callback both size
 * from mSelCategoryInfo.product_type. Tapping a row's button puts that design into the shared
 * mCurSticker, starts MagnetDesignUpdateActivity and closes this screen.
 */
package fenralix.app.magnet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Magnet design selection screen: browse Picasso-rendered previews filtered by category and drill into the magnet designer.
 */
public class MagnetDesignSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Product code read from the intent. When no category extra is given, the default category is
     * this code with "magnet_" removed.
     */
    String m_strProductCode;
    private int mSelectPageCount = 0;
    /**
     * Full design list from the server. Rows never show it directly; initCategoryList copies the
     * matching entries into mDesignList.
     */
    ArrayList<DesignInfo> mAllDesignList = new ArrayList();
    /**
     * Filtered copies that the adapter shows. With categories present, it is cleared and refilled
     * on each pass of initCategoryList.
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<>();
    ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<>();
    private LinearLayout layoutCategory;
    /**
     * Code of the selected category. It is compared with each tab's code and with each
     * '^'-separated part of a design's category_code.
     */
    private String mSelectedCategory = "";
    /**
     * Position of the selected tab, recorded only while initFlag is true and used for the first
     * scroll of the category bar.
     */
    int initIndex = 0;
    /**
     * Stays true until the posted scroll runs, so later tab rebuilds neither scroll the bar again
     * nor move initIndex.
     */
    Boolean initFlag = true;
    StickerProductInfo mCurSticker;
    /**
     * Category whose product_type and code drive the row sizes and frame image. It keeps this
     * empty default until a tab matches mSelectedCategory.
     */
    DesignCategoryInfo mSelCategoryInfo = new DesignCategoryInfo();
    HorizontalScrollView catScrollView;
    DesignAdapter designAdapter;

    /**
     * Scales each preview bitmap to a width that depends on the screen and the product type,
     * keeping the aspect ratio.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap b) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            int desiredWidth = (int) (point.x * 0.7);

            // The width rule here must match the one in the preview's onSuccess callback, because
            // that callback sizes the frame image from the same numbers. This reads
            // mSelCategoryInfo, which keeps its empty default until initCategoryList finds the
            // selected category.
            if (mSelCategoryInfo.product_type.equals("wide")) {
                desiredWidth = (int) (point.x * 0.8);
            } else if (mSelCategoryInfo.product_type.equals("square")) {
                desiredWidth = GlobalFunction.dip2px(MagnetDesignSelectActivity.this, 200);
            }

            // Example on a 1080 px wide screen with a type other than wide or square: the desired
            // width is 756. A 500x400 bitmap gives a ratio of 1.512 and a height of 604.
            float scaleRatio = (float) desiredWidth / b.getWidth();
            int desiredHeight = (int) (scaleRatio * b.getHeight());
            Bitmap square = b.createScaledBitmap(b, desiredWidth, desiredHeight, false);

            // createScaledBitmap can hand back the source bitmap itself when the size is
            // unchanged, so the source is recycled only when a new bitmap was made.
            if (square != b) {
                b.recycle();
            }

            return square;
        }

        @Override
        public String key() {
            // Picasso caches results per transformation key, so both the display width and the
            // product type are in the key. A change in either one then gets its own scaled result.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth() + " " + mSelCategoryInfo.product_type;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tincase_design_select);

        initView();
    }

    /**
     * Reads the intent extras, wires the views and the empty adapter, then starts the background
     * load that fills the list.
     */
    private void initView()
    {
        Intent intent = this.getIntent();

        m_strProductCode = intent.getStringExtra("ProductCode");
        mSelectedCategory = intent.getStringExtra("selcategorycode");

        // Fallback when the extra is missing or empty. replaceAll removes every "magnet_"
        // occurrence, so "magnet_X" becomes "X".
        if (mSelectedCategory == null || mSelectedCategory.equals("")) {
            mSelectedCategory = m_strProductCode.replaceAll("magnet_", "");
        }

        catScrollView = (HorizontalScrollView) findViewById(R.id.catScrollView);
        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

        mCurSticker = new StickerProductInfo();
        mCurSticker.m_nProductType = 13;

        findViewById(R.id.btnBack).setOnClickListener(this);

        findViewById(R.id.btnInformation).setVisibility(View.GONE);

        designAdapter = new DesignAdapter();
        RecyclerView listView = (RecyclerView) findViewById(R.id.listDesign);
        LinearLayoutManager layoutManger = new LinearLayoutManager(this);
        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManger);
        listView.setAdapter(designAdapter);
        // The adapter is still empty here; onPostExecute gives it mDesignList once the load
        // finishes.
        designAdapter.notifyDataSetChanged();

        // The load runs on a background thread while a non-cancelable loading dialog covers the
        // screen.
        new TaskDesignListLoad().execute();
    }

    /**
     * Rebuilds the tab bar and mDesignList from mSelectedCategory. It runs after the load and
     * again on each tab click, and both callers then assign mDesignList to the adapter.
     */
    private void initCategoryList() {

        // With no categories, the bar is hidden and every design is shown unfiltered.
        // mSelCategoryInfo keeps its empty default in this branch.
        if (mCategoryList.size() == 0) {
            findViewById(R.id.layoutCategory).setVisibility(View.GONE);

            // Each design is rebuilt as a new DesignInfo with its fields and items copied, so
            // changes to mDesignList entries leave mAllDesignList's objects untouched.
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

                for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                    DesignInfo.ConfigItemInfo tempItems = new DesignInfo.ConfigItemInfo();
                    tempItems.type = mAllDesignList.get(i).items.get(j).type;
                    tempItems.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                    tempItems.thumb = mAllDesignList.get(i).items.get(j).thumb;
                    designInfo.items.add(tempItems);
                }
                mDesignList.add(designInfo);
            }
        } else {
            try {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                LinearLayout layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
                layoutCategory.removeAllViews();

                int temp = 0;
                // When no category was chosen, the first category becomes the selection, and its
                // info is kept.
                for (int i = 0; i < mCategoryList.size(); i++) {
                    if (i == 0 && mSelectedCategory.isEmpty()) {
                        mSelectedCategory = mCategoryList.get(i).code;
                        mSelCategoryInfo = mCategoryList.get(i);
                    }
                    View item = layoutInflater.inflate(R.layout.item_category_sticker_tincase, layoutCategory,
                            false);
                    if (item != null) {
                        RelativeLayout layoutItem = (RelativeLayout) item.findViewById(R.id.layoutItem);
                        ((TextView) item.findViewById(R.id.txtCategory)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutItem.getLayoutParams();
                        // Tabs share the screen width, but never get narrower than 1/4.5 of it
                        double span = 4.5;
                        // Example on a 1080 px screen: 3 categories give 360 against a minimum of
                        // 240, so each tab is 360. 6 categories give 180, below 240, so each tab
                        // is 240 and the bar scrolls.
                        if ((int) (Utils.getScreenWidth(this) / mCategoryList.size()) >= (int) (Utils.getScreenWidth(this) / span))
                            temp = Utils.getScreenWidth(this) / mCategoryList.size();
                        else
                            temp = (int) (Utils.getScreenWidth(this) / span);
                        layoutItem.setLayoutParams(layoutParams);
                        layoutParams.width = temp;
                        ((TextView) item.findViewById(R.id.txtCategory)).setText(
                                mCategoryList.get(i).name);

                        // The selected tab gets bold dark text and a visible underline. It also
                        // sets mSelCategoryInfo, which the row binding and the preview sizing
                        // read.
                        if (mSelectedCategory.equals(mCategoryList.get(i).code)) {
                            ((TextView) item.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                            ((TextView) item.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#222450"));
                            item.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                            mSelCategoryInfo = mCategoryList.get(i);
                            // Only the first build records the index, because the scroll that uses
                            // it runs once.
                            if (initFlag) {
                                initIndex = i;
                            }
                        } else {
                            ((TextView) item.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                            ((TextView) item.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#797979"));
                            item.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                        }

                        item.findViewById(R.id.txtCategory).setTag(mCategoryList.get(i).code);
                        // A tab click stores that tab's code and reruns this whole method, so
                        // every tab is re-inflated with the new selection styling and the list is
                        // refiltered.
                        item.findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mSelectedCategory = (String) view.getTag();

                                initCategoryList();

                                designAdapter.designList = mDesignList;
                                designAdapter.notifyDataSetChanged();
                            }
                        });

                        layoutCategory.addView(item);
                    }
                }
                if (initFlag) {
                    // temp is the same on every loop pass, so the last value is the width of every
                    // tab.
                    final int finalTemp = temp;
                    // Scroll the category bar to the initially selected tab once it is laid out
                    catScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // post runs this after the bar is laid out. The offset is the tab
                            // width times the index; for example 240 × 4 scrolls to 960 px.
                            int realWidth = (finalTemp * initIndex);
                            catScrollView.scrollTo(realWidth, 0);
                            initFlag = false;
                        }
                    });
                }

                // Clearing first makes a category switch replace the shown designs rather than
                // append to them.
                mDesignList.clear();
                for (int i = 0; i < mAllDesignList.size(); i++) {
                    // A design may belong to several categories separated by '^'
                    String[] tempSplit = mAllDesignList.get(i).category_code.split("\\^");
                    Boolean flag = false;
                    for (String temp2 : tempSplit) {
                        if(temp2.equals(mSelectedCategory)){
                            flag = true;
                        }
                    }
                    if(flag){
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
                        // The copy carries only the selected code, not the design's full '^' list.
                        designInfo.category_code = mSelectedCategory;
                        designInfo.book_mm = mAllDesignList.get(i).book_mm;
                        designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                        designInfo.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;

                        for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                            DesignInfo.ConfigItemInfo tempItems = new DesignInfo.ConfigItemInfo();
                            tempItems.type = mAllDesignList.get(i).items.get(j).type;
                            tempItems.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                            tempItems.thumb = mAllDesignList.get(i).items.get(j).thumb;
                            designInfo.items.add(tempItems);
                        }
                        mDesignList.add(designInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the design and category lists in the background and fills the screen when done.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {

        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(MagnetDesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        /**
         * True only when the load produced at least one design.
         */
        public Boolean checkResources() {
            if (mAllDesignList == null || mAllDesignList.size() == 0)
                return false;

            return true;
        }

        @Override
        public void onPostExecute(Void result) {
            if (isCancelled())
                return;
            loadingDlg.dismiss();

            // With no designs, a short toast is shown and the list stays empty.
            if (!checkResources()) {
                Toast.makeText(MagnetDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block right
            // away.
            MagnetDesignSelectActivity.this.runOnUiThread(new Runnable() {
                public void run()
                {
                    initCategoryList();

                    designAdapter.designList = mDesignList;
                    designAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Constructing MagnetServerXML happens on the background thread, and its lists are
            // read right after construction.
            MagnetServerXML server = new MagnetServerXML(MagnetDesignSelectActivity.this);
            mAllDesignList = server.mDesignList;
            mCategoryList = server.mDesignCategoryInfos;

            // The sticker always starts with one page; the row click sets it to 1 again before
            // leaving.
            mCurSticker.m_nPageCnt = 1;

            return null;
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btnBack: {
                onBackPressed();
                break;
            }
        }
    }


    /**
     * Binds the filtered designs. designList is replaced by reference with mDesignList after each
     * category pass.
     */
    private class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {

        public ArrayList<DesignInfo> designList = new ArrayList<>();

        class DesignViewHolder extends RecyclerView.ViewHolder {

            private TextView txtName;
            private TextView txtImgCount;

            private ImageView imgTheme;
            private ImageView imgBorder;

            private Button btnTheme;
            private Button btnThemeDetail;
            private LinearLayout marginLeft;
            private LinearLayout marginRight;
            private RelativeLayout imgRelayout;

            DesignViewHolder(View itemView){
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtTitle);
                txtImgCount = (TextView) itemView.findViewById(R.id.txtImgCnt);

                imgTheme = (ImageView) itemView.findViewById(R.id.imgTheme);
                imgBorder = (ImageView) itemView.findViewById(R.id.imgBorder);

                btnTheme = (Button) itemView.findViewById(R.id.btnTheme);
                btnThemeDetail = (Button) itemView.findViewById(R.id.btnThemeDetail);
                marginLeft = (LinearLayout) itemView.findViewById(R.id.layoutMarginLeftbigprint);
                marginRight = (LinearLayout) itemView.findViewById(R.id.layoutMarginRightbigprint);
                imgRelayout = (RelativeLayout) itemView.findViewById(R.id.imgRelayout);
            }
        }

        public DesignAdapter(){

        }

        @Override
        public int getItemCount(){
            return designList.size();
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(MagnetDesignSelectActivity.this).inflate(R.layout.item_magnet_design, parent, false);

            return new DesignViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DesignViewHolder holder, int position)
        {
            final DesignInfo designInfo = designList.get(position);
            holder.txtName.setText(designInfo.name);
            holder.txtImgCount.setVisibility(View.GONE);
            holder.btnThemeDetail.setVisibility(View.GONE);

            String thumb = "";
            String[] pageCntList = designInfo.book_content.split("_");

            ArrayList<DesignInfo.ConfigItemInfo> items = designInfo.items;
            DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
            // A design with no items falls back to an empty ConfigItemInfo, and its thumb is what
            // goes into the preview URL.
            if (items != null && items.size() > 0)
                item = items.get(0);
            thumb = item.thumb;

            final ImageView theme = holder.imgTheme;
            final ImageView border = holder.imgBorder;

            // Category code has the form "<width>x<height>"; the frame image is named in tenths of those values
            String[] size = mSelCategoryInfo.code.split("x");
            if( size.length > 1 ) {
                float width = Float.parseFloat(size[0]) * 10;
                float height = Float.parseFloat(size[1]) * 10;
                String imgUrl = Utils.getServer(MagnetDesignSelectActivity.this) + "/download/magnet_s1/download/" +
                        String.format("basket_%dx%d_magnet_form.png", (int) width, (int) height);

                Picasso.get().load(imgUrl).into(holder.imgBorder);
            }

            // The preview goes through the shared transformation. On success, the frame's height
            // is set to the preview's height scaled to the same desired width, so the frame and
            // the preview match.
            Picasso.get().load(Utils.getServer(MagnetDesignSelectActivity.this) + "/download/magnet_s1/preview/" + thumb)
                    .transform(transformation).into(holder.imgTheme, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // These sizes come from the already transformed drawable, so the ratio below
                    // rescales it against the same width rule.
                    int height = theme.getDrawable().getIntrinsicHeight();
                    int width = theme.getDrawable().getIntrinsicWidth();

                    Point point = new Point();
                    getWindowManager().getDefaultDisplay().getSize(point);
                    int desiredWidth = (int) (point.x * 0.7);

                    if (mSelCategoryInfo.product_type.equals("wide")) {
                        desiredWidth = (int) (point.x * 0.8);
                    } else if (mSelCategoryInfo.product_type.equals("square")) {
                        desiredWidth = GlobalFunction.dip2px(MagnetDesignSelectActivity.this, 200);
                    }

                    float scaleRatio = (float) desiredWidth / width;
                    int desiredHeight = (int) (scaleRatio * height);

                    ViewGroup.LayoutParams param = border.getLayoutParams();
                    param.height = desiredHeight;
                    border.setLayoutParams(param);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            // The button's tag holds the row position. The click itself uses the designInfo
            // captured for this row.
            holder.btnTheme.setTag(Integer.valueOf(position));
            holder.btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = (int) view.getTag();

                    // The sticker carries only this design and its book_content. It is passed both
                    // as an intent extra and through MagnetDesignUpdateActivity's static field.
                    mCurSticker.m_nPageCnt = 1;
                    mCurSticker.m_DesignList.clear();
                    mCurSticker.m_DesignList.add(designInfo);
                    mCurSticker.m_sDesign_BookContent.clear();
                    mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(0).book_content);

                    Intent intent = new Intent(MagnetDesignSelectActivity.this,
                            MagnetDesignUpdateActivity.class);
                    intent.putExtra("Sticker", mCurSticker);
                    MagnetDesignUpdateActivity.mCurSticker = mCurSticker;
                    intent.putExtra("BOOKSIZE", mSelectedCategory);
                    intent.putExtra("DPI",  mSelCategoryInfo.product_dpi);
                    startActivity(intent);
                    // Finishing after the start removes this screen from the back stack.
                    finish();
                }
            });
            holder.btnTheme.setBackgroundColor(getResources().getColor(R.color.primary_black));

            // Each margin is 15% of the screen width and the button is 70%, so together they fill
            // the row. For example, 1080 px splits into 162 + 756 + 162.
            ViewGroup.LayoutParams marginLeft =  holder.marginLeft.getLayoutParams();
            ViewGroup.LayoutParams marginRight =  holder.marginRight.getLayoutParams();
            ViewGroup.LayoutParams relayout =  holder.imgRelayout.getLayoutParams();
            marginLeft.width = (int) (Utils.getScreenWidth(MagnetDesignSelectActivity.this) * 0.15);
            marginRight.width = (int) (Utils.getScreenWidth(MagnetDesignSelectActivity.this) * 0.15);

            ViewGroup.LayoutParams params =  holder.btnTheme.getLayoutParams();
            params.width = (int) (Utils.getScreenWidth(MagnetDesignSelectActivity.this) * 0.7);
            int des_width = params.width;

            holder.marginLeft.setLayoutParams(marginLeft);
            holder.marginRight.setLayoutParams(marginRight);
            holder.btnTheme.setLayoutParams(params);
            ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
            // Only the square, rectangle and wide types set row and image-area heights. Any other
            // type keeps the heights the row already had.
            if( mSelCategoryInfo.product_type.equals("square")) {
                itemParams.height = Utils.convertDipToPixels(MagnetDesignSelectActivity.this, 350);
                relayout.height = Utils.convertDipToPixels(MagnetDesignSelectActivity.this, 200);
                holder.imgRelayout.setLayoutParams(relayout);
            } else if( mSelCategoryInfo.product_type.equals("rectangle")  ) {
                itemParams.height = Utils.convertDipToPixels(MagnetDesignSelectActivity.this, 290);
                relayout.height = Utils.convertDipToPixels(MagnetDesignSelectActivity.this, 140);
                holder.imgRelayout.setLayoutParams(relayout);
            } else if( mSelCategoryInfo.product_type.equals("wide")) {
                itemParams.height = Utils.convertDipToPixels(MagnetDesignSelectActivity.this, 230);
                relayout.height = Utils.convertDipToPixels(MagnetDesignSelectActivity.this, 80);
                holder.imgRelayout.setLayoutParams(relayout);
            }
            holder.itemView.setLayoutParams(itemParams);
        }
    }
}
