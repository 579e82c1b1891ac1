/*
 * Shows a photobook's designs as category tabs above a list, for the product number passed in the
 * launching Intent. A Handler waits until the display width is known and then starts an AsyncTask
 * that builds PhotoBookDesignServerXML, attaches one matching discount event to each category and
 * design, and groups the designs by category. onPostExecute swaps the new lists into the activity
 * fields, and the tabs and the list adapter then read those fields through the shared
 * selected-category index. Picking a design, either directly or through the detail screen, starts
 * the option-select screen and finishes this one.
 */
package fenralix.app.newphotobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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

import java.text.NumberFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookDesignSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the detail screen; onActivityResult acts only on a RESULT_OK reply that
     * carries this code.
     */
    private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
    private static final String SCREEN_LABEL = "포토북 디자인선택";

    /**
     * Product number from the launching Intent; it picks the book type, size, code and price
     * through GlobalFunction, and it is 3 when the extra is absent.
     */
    int m_nProduct;
    String m_nProductName;

    LinearLayout layoutCategory;
    ListView listView;
    DesignAdapter designAdapter;
    /**
     * Index of the selected tab; it is used both in mDesignCategoryInfos and in mDesignByCategory,
     * so the two lists must stay the same length and order.
     */
    int mSelDesignCategory = 0;
    ArrayList<DesignInfo> mDesignInfos = new ArrayList<DesignInfo>();
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
    ArrayList<BookConfig> mAllBookConfigInfos = new ArrayList<BookConfig>();
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * One design list per category, in the same order as mDesignCategoryInfos, so entry i holds
     * the designs shown under tab i.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    // Waits until the display width is known before loading the design list
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The display can report a width of 0 early on, so the handler polls every 100 ms
            // until the width is positive; removeMessages drops any queued retry before the single
            // load task is started.
            int w = getWindowManager().getDefaultDisplay().getWidth();
            if (w > 0) {
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photobook_design_select);

        TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setText("디자인선택");
        Button btnCapture = (Button) findViewById(R.id.btn_setting);
        btnCapture.setVisibility(View.GONE);
        Button btnMessage = (Button) findViewById(R.id.btnNext);
        btnMessage.setVisibility(View.GONE);

        Intent intent = getIntent();
        m_nProduct = intent.getIntExtra("Product", 3);
        m_nProductName = intent.getStringExtra("Product_Name");
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        listView = (ListView) findViewById(R.id.layoutList);
        designAdapter = new DesignAdapter();
        listView.setAdapter(designAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The load runs only while the lists are still empty, which includes the first resume
        // after onCreate.
        if (mDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0) {
            mhandler.sendEmptyMessage(0);
        }
    }

    /**
     * Rebuilds every tab from scratch, so it is called both after a load and after each tab click
     * to restyle the tabs for the new selection.
     */
    void initCategory() {
        layoutCategory.removeAllViews();
        for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
            View view = new View(PhotoBookDesignSelectActivity.this);
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.photobook_category_item, null);

            DesignCategoryInfo dci = mDesignCategoryInfos.get(i);
            ((TextView)view.findViewById(R.id.txtCategory)).setText(dci.name);

            RelativeLayout itemLayout = (RelativeLayout)view.findViewById(R.id.layoutItem);
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)itemLayout.getLayoutParams();
            // Each tab is one seventh of the screen width under integer division, e.g. 1080 / 7 =
            // 154 px, so about seven tabs fit across the screen.
            params.width = Utils.getScreenWidth(PhotoBookDesignSelectActivity.this) / 7;
            itemLayout.setLayoutParams(params);

            // Only the selected tab gets the darker text colour and a visible underline; all
            // others get the grey colour and a hidden underline.
            if (i == mSelDesignCategory) {
                ((TextView)view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                ((TextView)view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#222450"));
                view.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
            } else {
                ((TextView)view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                ((TextView)view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#797979"));
                view.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
            }

            final View parent = layoutCategory;
            // The tag holds the tab's index so the shared click listener knows which category was
            // tapped.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    mSelDesignCategory = index;
                    DesignCategoryInfo dci = mDesignCategoryInfos.get(index);
                    for (int i = 0; i < ((LinearLayout)parent).getChildCount(); i++) {
                        if (index != i) {
                            View view = ((LinearLayout)parent).getChildAt(i);
                            dci = mDesignCategoryInfos.get(i);
                        }
                    }
                    // Rebuilding the tabs moves the underline, and notifying the adapter makes
                    // getCount and getView read the newly selected category's list.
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
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The detail screen returns the chosen DesignInfo as a Serializable extra, and it is
        // forwarded to the option screen just as a direct pick would be.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FOR_DESIGN_DETAIL) {
                DesignInfo designInfo = (DesignInfo) result.getSerializableExtra("Design");

                Intent intent = new Intent(PhotoBookDesignSelectActivity.this, PhotoBookOptionSelectActivity.class);
                intent.putExtra("Product", m_nProduct);
                intent.putExtra("Design", designInfo);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, MainHomeActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the home screen as the root of a fresh task, so
        // Back never returns to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    // Scales images to the screen width minus margins, keeping the aspect ratio
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Worked example: on a 1080 px display where 20 dp converts to 60 px, desiredWidth is
            // 1020, and a 600x400 source gives a height of 1020 / 600 * 400 = 680.
            int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(PhotoBookDesignSelectActivity.this, 20.0F);
            int desiredHeight = (int) ((float) desiredWidth / source.getWidth() * source.getHeight());

            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // Picasso expects transform to release the source bitmap when it returns a different
            // one; createScaledBitmap may return the source itself, and that bitmap must not be
            // recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The display width is part of the key, so Picasso caches transformed bitmaps
            // separately for each screen width.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    /**
     * Rows are built from mDesignByCategory at the selected index, not from data passed into the
     * adapter; mDesignList only keeps the list last read.
     */
    private class DesignAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();

        public DesignAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Before the first successful load, mDesignByCategory is empty and mDesignList is
            // still the initial empty list, so the list shows 0 rows.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.photobook_design_item, null);
            }

            // The current category's list is read again here because the selection may have
            // changed since getCount ran.
            mDesignList = mDesignByCategory.get(mSelDesignCategory);
            DesignInfo di = mDesignList.get(position);
            ((TextView) convertView.findViewById(R.id.txtTitle)).setText(di.name);
            ((TextView) convertView.findViewById(R.id.txtImgCnt)).setText(di.need_img);

            convertView.findViewById(R.id.theme_delete).setVisibility(View.GONE);

            String imgUrl = di.hard_img;
            // The soft-cover image is used when the product's type is "S"; for any other type the
            // hard-cover image is used.
            if (GlobalFunction.getPhotoBookType(m_nProduct).equals("S"))
                imgUrl = di.soft_img;
            if (!imgUrl.isEmpty()) {
                Picasso.get()
                        .load(imgUrl)
                        .transform(transformation)
                        .into((ImageView) convertView.findViewById(R.id.imgTheme));
            }

            // Rows are recycled, so both branches set every discount view; without that, a reused
            // row could show the previous design's prices or event image.
            if (di.discountEventFlag) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                // The format groups digits by the default locale, e.g. 35000 becomes "35,000" in
                // an English locale, and the currency suffix is appended after it.
                numberFormat.setMaximumIntegerDigits(8);
                ((TextView)convertView.findViewById(R.id.txtDiscountPrice)).setText(numberFormat.format(di.discountEvent.discountPrice) + "원");
                ((TextView)convertView.findViewById(R.id.txtOriginalPrice)).setText(numberFormat.format(GlobalFunction.getPhotoBookPrice(PhotoBookDesignSelectActivity.this, m_nProduct)) + "원");
                ((TextView)convertView.findViewById(R.id.txtOriginalPrice)).setPaintFlags(((TextView)convertView.findViewById(R.id.txtOriginalPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                convertView.findViewById(R.id.layoutDiscount).setVisibility(View.VISIBLE);

                if (!di.discountEvent.img.isEmpty()) {
                    Picasso.get()
                            .load(di.discountEvent.img)
                            .transform(transformation)
                            .into((ImageView) convertView.findViewById(R.id.imgEvent));
                }
            } else {
                convertView.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
                ((TextView)convertView.findViewById(R.id.txtDiscountPrice)).setText("");
                ((TextView)convertView.findViewById(R.id.txtOriginalPrice)).setText("");
                // Cancelling the pending event-image load stops a late result from filling this
                // reused row's image after the row has been rebound to a design without a
                // discount.
                Picasso.get().cancelRequest((ImageView) convertView.findViewById(R.id.imgEvent));
                ((ImageView) convertView.findViewById(R.id.imgEvent)).setImageDrawable(null);
            }

            Button btnTheme = (Button) convertView.findViewById(R.id.btnTheme);
            btnTheme.setText("선택하기");
            btnTheme.setVisibility(View.VISIBLE);
            btnTheme.setTextColor(Color.WHITE);
            convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            // The row position goes into the tag because convertView and its button are reused for
            // other positions.
            btnTheme.setTag(position);
            btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();

                    // The click reads mDesignList when the tap happens, which is the list of the
                    // category selected at that moment.
                    DesignInfo designInfo = mDesignList.get(pos);

                    Intent intent = new Intent(PhotoBookDesignSelectActivity.this, PhotoBookOptionSelectActivity.class);
                    intent.putExtra("Product", m_nProduct);
                    intent.putExtra("Design", designInfo);
                    // The loop has no break, so if several configs match the product's size and
                    // cover, the last one put into the Intent replaces the earlier ones.
                    if (mAllBookConfigInfos != null) {
                        for (int i = 0; i < mAllBookConfigInfos.size(); i++) {
                            BookConfig bookConfig = mAllBookConfigInfos.get(i);
                            if (bookConfig.size.equals(GlobalFunction.getPhotoBookSize(m_nProduct))
                                    && bookConfig.cover.equals(GlobalFunction.getPhotoBookType(m_nProduct))) {
                                intent.putExtra("BookConfig", bookConfig);
                            }
                        }
                    }
                    intent.putExtra("Product_Name", m_nProductName);
                    startActivity(intent);
                    // This screen finishes after handing off, so Back from the option screen does
                    // not return here.
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            convertView.findViewById(R.id.btnThemeDetail).setTag(position);
            convertView.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();

                    DesignInfo designInfo = mDesignList.get(pos);

                    Intent intent = new Intent(PhotoBookDesignSelectActivity.this, PhotoBookDesignDetailViewActivity.class);
                    intent.putExtra("Product", m_nProduct);
                    intent.putExtra("Design", designInfo);
                    intent.putExtra("Product_Name", m_nProductName);
                    // The result comes back through onActivityResult, which then opens the option
                    // screen for the chosen design.
                    startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
                    overridePendingTransition(0, 0);
                }
            });
            return convertView;
        }
    }

    // An event matches when its cover and size are empty or equal to the selected product's
    public boolean isMatch(PhotoBookDiscountEventInfo item) {
        // An empty cover or size on the event acts as a wildcard; e.g. cover "" with size "A"
        // matches a product whose size is "A" whatever its type, and a non-empty cover that
        // differs from the product's type fails the match.
        String selectedProductType = GlobalFunction.getPhotoBookType(m_nProduct);
        String selectedProductSize = GlobalFunction.getPhotoBookSize(m_nProduct);

        int cnt = 0;
        if (item.cover.isEmpty() || item.cover.equals(selectedProductType)) {
            cnt++;
        }
        if (item.size.isEmpty() || item.size.equals(selectedProductSize)) {
            cnt++;
        }
        if (cnt == 2) {
            return true;
        }
        return false;
    }

    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        ArrayList<DesignInfo> newAllDesignInfos;
        ArrayList<BookConfig> newAllBookConfigInfos;
        ArrayList<DesignCategoryInfo> newDesignCategoryInfos;
        ArrayList<ArrayList<DesignInfo>> newDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(PhotoBookDesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Runs on a worker thread. The new lists are built here and are handed to the UI only
            // in onPostExecute.
            PhotoBookDesignServerXML designServerXML = new PhotoBookDesignServerXML(PhotoBookDesignSelectActivity.this, m_nProduct);
            // The parser's fields are read right after construction, so they are taken to be
            // filled by the time the constructor returns.
            newAllDesignInfos = designServerXML.mAllServerDesignInfos;
            newAllBookConfigInfos = designServerXML.mAllServerBookConfigInfos;
            // This list is rebuilt on each run, and it is filled in the same order as
            // newDesignCategoryInfos.
            newDesignByCategory.clear();
            newDesignCategoryInfos = designServerXML.mDesignCategoryInfos;
            for (DesignCategoryInfo dci : newDesignCategoryInfos) {
                // A category takes the first event in list order that matches the product; later
                // matching events are ignored.
                if (dci.discountEventList.size() > 0) {
                    for (int i = 0; i < dci.discountEventList.size(); i++) {
                        PhotoBookDiscountEventInfo item = dci.discountEventList.get(i);
                        if (isMatch(item)) {
                            dci.discountEvent = item;
                            dci.discountEventFlag = true;
                            break;
                        }
                    }
                }

                // A category keeps a design only when the design's category code equals the
                // category's code and its design_select contains the product code.
                ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
                for (DesignInfo item : newAllDesignInfos) {
                    if (dci.code.equals(item.category_code)) {
                        if (item.design_select.contains(GlobalFunction.getPhotoBookCode(m_nProduct))) {
                            // A category-level event takes precedence; a design's own event list
                            // is searched only when its category has no matching event.
                            if (!dci.discountEventFlag) {
                                for (int i = 0; i < item.discountEventList.size(); i++) {
                                    PhotoBookDiscountEventInfo itemDE = item.discountEventList.get(i);
                                    if (isMatch(itemDE)) {
                                        item.discountEvent = itemDE;
                                        item.discountEventFlag = true;
                                        break;
                                    }
                                }
                            } else {
                                item.discountEvent = dci.discountEvent;
                                item.discountEventFlag = true;
                            }
                            // Each design keeps a reference to its category's full event list, not
                            // just the one event that matched.
                            item.categoryDiscountEventList = dci.discountEventList;
                            designList.add(item);
                        }
                    }
                }
                // An empty list is still added for a category with no designs, so indexes stay
                // lined up with the tabs.
                newDesignByCategory.add(designList);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // A cancelled task leaves the activity's lists as they were.
            if (isCancelled()) {
                return;
            }
            loadingDlg.dismiss();
            // On a failed or empty load the old lists are kept and only a toast is shown; a later
            // onResume will retry while the lists stay empty.
            if (!checkResources()) {
                Toast.makeText(PhotoBookDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The lists are replaced whole rather than changed in place, so the adapter never sees
            // a half-built list while the worker thread is running.
            mAllDesignInfos = newAllDesignInfos;
            mAllBookConfigInfos = newAllBookConfigInfos;
            mDesignCategoryInfos = newDesignCategoryInfos;
            mDesignByCategory = newDesignByCategory;
            // A reload can return fewer categories than before, so an out-of-range selection falls
            // back to the first tab.
            if (mSelDesignCategory >= mDesignCategoryInfos.size()) {
                mSelDesignCategory = 0;
            }
            // onPostExecute already runs on the main thread, so runOnUiThread runs the Runnable
            // right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    designAdapter.notifyDataSetChanged();
                    initCategory();
                }
            });
        }

        /**
         * A load counts as valid only when it has at least one design and at least one category;
         * an empty book-config list does not fail it.
         */
        public Boolean checkResources() {
            Boolean result = false;
            if (newAllDesignInfos == null || newAllDesignInfos.size() == 0) {
                return result;
            }
            if (newDesignCategoryInfos == null || newDesignCategoryInfos.size() == 0) {
                return result;
            }
            result = true;
            return result;
        }
    }
}
