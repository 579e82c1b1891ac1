/*
 * Shows a list of smarttok sticker designs fetched from the server and hands the chosen one to
 * StickerDesignUpdateActivity. On creation the list gets an empty adapter, and TaskDesignListLoad
 * starts. That task shows a loading dialog the user cannot cancel and builds SmarttokServerXML in
 * the background, which fetches and parses the XML. It then copies the parsed designs into
 * mDesignList and installs a new DesignAdapter over them. Each row loads its preview through
 * Picasso using the shared transformation and sizes its widgets from the screen width. Tapping a
 * row's button fills the shared mCurSticker and closes this screen, and back goes to a fresh
 * MainHomeActivity task.
 */
package fenralix.app.sticker.smattok;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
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
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.PageSetInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.sticker.StickerDesignUpdateActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class SmarttokDesignSelectActivity extends BaseActivity implements View.OnClickListener {

    ListView listDesign;    //  디자인 리스트 뷰
    StickerProductInfo mCurSticker; //  현재 스티커 상품 정보

    LoadingDialog loadingDlg;

    /**
     * Designs exactly as SmarttokServerXML parsed them; the background task replaces this
     * reference, and the list is never shown directly.
     */
    ArrayList<DesignInfo> mAllDesignList = new ArrayList<>();
    /**
     * Copies of mAllDesignList made by initCategoryList; getCount reads this list, and after
     * loading it is also the adapter's designList.
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<>();
    /**
     * Page-set options from the server; only the first entry's product_count is ever read.
     */
    ArrayList<PageSetInfo> mListPageSet = new ArrayList<>();

    DesignAdapter designAdapter;

    LinearLayout layoutCategory;

    /**
     * Product type code; set in initView before the load task starts and written into mCurSticker
     * on creation and on every selection.
     */
    int m_nProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smarttok_design_select);
        initView();
    }

    private void initView() {
        m_nProduct = 12;
        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategoryP);
        // The category bar in the shared layout is not used for this product.
        layoutCategory.setVisibility(View.GONE);

        mCurSticker = new StickerProductInfo();
        mCurSticker.m_nProductType = m_nProduct;
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        listDesign = (ListView) findViewById(R.id.listDesign);
        // An empty adapter keeps the ListView valid until loading finishes; onPostExecute replaces
        // it with one bound to mDesignList.
        designAdapter = new DesignAdapter();
        listDesign.setAdapter(designAdapter);

        // The load does network work, so it runs as an AsyncTask, and its results arrive in
        // onPostExecute.
        TaskDesignListLoad task = new TaskDesignListLoad();
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog may still be showing if the activity is destroyed mid-load, so it is
        // dismissed here.
        if (loadingDlg != null)
            loadingDlg.dismiss();
    }

    //-----------------------------------------------------------------------
    private void initCategoryList() {
        // Copies each parsed design field by field and appends the copy to mDesignList, so the
        // rows use objects separate from the parser's. The imgs list is not copied and stays as a
        // new DesignInfo creates it.
        for (int i = 0; i < mAllDesignList.size(); i++) {
            DesignInfo di = new DesignInfo();
            di.book_type = mAllDesignList.get(i).book_type;
            di.book_size = mAllDesignList.get(i).book_size;
            di.version = mAllDesignList.get(i).version;
            di.size = mAllDesignList.get(i).size;
            di.name = mAllDesignList.get(i).name;
            di.book_content = mAllDesignList.get(i).book_content;
            di.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
            di.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
            di.need_img = mAllDesignList.get(i).need_img;
            di.category_code = mAllDesignList.get(i).category_code;
            di.book_mm = mAllDesignList.get(i).book_mm;
            di.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
            di.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;

            // Config items are copied one by one, keeping type, layout_xml and thumb, so the copy
            // gets its own item list.
            for (int k = 0; k < mAllDesignList.get(i).items.size(); k++) {
                DesignInfo.ConfigItemInfo info = new DesignInfo.ConfigItemInfo();
                info.type = mAllDesignList.get(i).items.get(k).type;
                info.layout_xml = mAllDesignList.get(i).items.get(k).layout_xml;
                info.thumb = mAllDesignList.get(i).items.get(k).thumb;
                di.items.add(info);
            }

            mDesignList.add(di);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing first and then starting home with NEW_TASK | CLEAR_TASK leaves no older screen
        // under MainHomeActivity.
        finish();

        Intent intent = new Intent(this, MainHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Zero animation resources turn off the transition for this switch.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInformation:   // 상품안내
            {
                // Opens the product information page in a WebViewActivity, with the page title and
                // a URL built from the configured server.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                String server = Utils.getServer(this);
                intent.putExtra("URL", server + "/service/menu/main/detail/detail_smarttok.asp");
                startActivity(intent);
            }
            default:
                break;
        }
    }


    /**
     * 디자인 리스트 어댑터
     */
    private class DesignAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Rows are read from this list, while getCount reads mDesignList. onPostExecute points
         * this field at mDesignList, so both agree once items exist; before that, both are empty.
         */
        private ArrayList<DesignInfo> designList = new ArrayList<>();

        public DesignAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mDesignList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; row data is read from designList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sticker_tincase_design, null);
            }

            DesignInfo item = designList.get(position);

            TextView txtTitle = convertView.findViewById(R.id.txtTitle);
            TextView txtImgCnt = convertView.findViewById(R.id.txtImgCnt);
            final ImageView imgTheme = convertView.findViewById(R.id.imgTheme);
            final Button btnTheme = convertView.findViewById(R.id.btnTheme);
            Button btnThemeDetail = convertView.findViewById(R.id.btnThemeDetail);
            LinearLayout layoutMarginLeft = convertView.findViewById(R.id.layoutMarginLeftbigprint);
            LinearLayout layoutMarginRight = convertView.findViewById(R.id.layoutMarginRightbigprint);
            RelativeLayout layoutBorder = convertView.findViewById(R.id.layoutBorder);

            txtTitle.setText(item.name);
            // Hides the parts of the shared row layout that smarttok rows do not use.
            txtImgCnt.setVisibility(View.GONE);
            btnThemeDetail.setVisibility(View.GONE);
            layoutBorder.setVisibility(View.GONE);

            final ArrayList<DesignInfo.ConfigItemInfo> itemList = item.items;
            DesignInfo.ConfigItemInfo info = new DesignInfo.ConfigItemInfo();
            // 첫 번째 항목이 없으면 빈 항목의 썸네일 사용
            String imageName = (itemList != null && itemList.size() > 0 ? itemList.get(0) : info).thumb;

            // Loads the preview named by the first item's thumb from the server's smarttok preview
            // folder, scaled by transformation. On success, the image view is widened to the
            // screen width minus dip2px(100); for example, a 1080-pixel display where dip2px
            // returns 300 gives 780.
            Picasso.get()
                    .load(Utils.getServer(SmarttokDesignSelectActivity.this) + "/download/smarttok_s1/preview/"+imageName)
                    .transform(transformation)
                    .into(imgTheme, new Callback() {
                        @Override
                        public void onSuccess() {
                            int height = imgTheme.getDrawable().getIntrinsicHeight() ;
                            int width = imgTheme.getDrawable().getIntrinsicWidth();

                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getSize(size);

                            int desiredWidth = size.x - GlobalFunction.dip2px(SmarttokDesignSelectActivity.this, 100);

                            ViewGroup.LayoutParams layoutParams = imgTheme.getLayoutParams();
                            layoutParams.width = desiredWidth;
                            imgTheme.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });

            // Row views are recycled for other positions, so the click handler reads the position
            // stored in the tag rather than one captured when the listener was made.
            btnTheme.setTag(position);
            btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    DesignInfo item = designList.get(position);
                    {
                        // 선택된 스티커 정보 갖고있기
                        mCurSticker.m_nPageCnt = 1;
                        // The line above forces the page count to 1, replacing the value the load
                        // task took from the first page set.
                        mCurSticker.m_nProductType = m_nProduct;
                        // Only the chosen design is kept, and its book_content becomes the single
                        // design-content entry.
                        mCurSticker.m_DesignList.clear();
                        mCurSticker.m_DesignList.add(item);

                        mCurSticker.m_sDesign_BookContent.clear();
                        mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(0).book_content);
                    }

                    Intent intent = new Intent(SmarttokDesignSelectActivity.this, StickerDesignUpdateActivity.class);
                    intent.putExtra("Sticker", mCurSticker);    // 신규 제작 정보 주입
                    StickerDesignUpdateActivity.mCurSticker = mCurSticker;    // 신규 제작 정보 주입
                    startActivity(intent);
                    // Finishing here means back from the editor does not return to this list.
                    finish();
                }
            });

            btnTheme.setBackgroundColor(getResources().getColor(R.color.primary_black));

            ViewGroup.LayoutParams layoutParams = btnTheme.getLayoutParams();
            ViewGroup.LayoutParams layoutParamsLeft = layoutMarginLeft.getLayoutParams();
            ViewGroup.LayoutParams layoutParamsRight = layoutMarginRight.getLayoutParams();
            // Side margins take 10% of the screen width each and the button takes 80%; on a
            // 1080-pixel screen that is 108, 108 and 864.
            layoutParamsLeft.width = (int) (Utils.getScreenWidth(SmarttokDesignSelectActivity.this) * 0.1);
            layoutParamsRight.width = (int) (Utils.getScreenWidth(SmarttokDesignSelectActivity.this) * 0.1);
            layoutParams.width = (int) (Utils.getScreenWidth(SmarttokDesignSelectActivity.this) * 0.8);

            layoutMarginLeft.setLayoutParams(layoutParamsLeft);
            layoutMarginRight.setLayoutParams(layoutParamsRight);
            btnTheme.setLayoutParams(layoutParams);

            return convertView;
        }
    }

    /**
     * Scales each preview to half of the screen width minus dip2px(20), keeping the aspect ratio.
     * For example, on a 1080-pixel display where dip2px gives 60, a 600x900 source becomes
     * 510x765.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            int desiredWidth = (int) ((size.x - GlobalFunction.dip2px(SmarttokDesignSelectActivity.this, 20))/2.0F);
            int desiredHeight = (int) ((float)desiredWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);

            // Picasso requires a transformation to recycle its input when it returns a different
            // bitmap; when no scaling was needed, the same bitmap is returned and must not be
            // recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso caches results by this key, so including the display width keeps results
            // made for another width from being reused.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    /**
     * 디자인 리스트 로드 AsyncTask
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            // The dialog cannot be cancelled, so the list cannot be used before loading ends.
            loadingDlg = new LoadingDialog(SmarttokDesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        public Boolean checkResources() {
            // True only for a non-null, non-empty list. SmarttokServerXML swallows fetch and parse
            // errors, so an empty list is how a failed load shows up here.
            if (!(mAllDesignList == null || mAllDesignList.size() == 0)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // The dialog is dismissed before the check, so it closes on both success and failure.
            loadingDlg.dismiss();

            if (!checkResources()) {
                Toast.makeText(SmarttokDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // onPostExecute already runs on the UI thread, so this block runs immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Copies must exist before the new adapter is set, because getCount reads
                    // mDesignList.
                    initCategoryList();

                    designAdapter = new DesignAdapter();
                    designAdapter.designList = mDesignList;
                    listDesign.setAdapter(designAdapter);
                    designAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The constructor fetches and parses synchronously, so it must stay on this background
            // thread.
            SmarttokServerXML serverXML = new SmarttokServerXML(m_nProduct, SmarttokDesignSelectActivity.this);

            mAllDesignList = serverXML.mDesignList;
            mListPageSet = serverXML.mListPageSet;

            if (mListPageSet != null && mListPageSet.size() > 0) {
                // The first page set's product_count becomes the sticker's page count until a
                // selection resets it to 1.
                mCurSticker.m_nPageCnt = mListPageSet.get(0).product_count;
            }
            return null;
        }
    }
}
