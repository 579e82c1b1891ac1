/*
 * Lists tumbler designs grouped by category and starts a design from the user's choice. onResume
 * triggers a handler that polls until the display width is known, then runs TaskDesignListLoad.
 * That task fetches all designs and categories from TumblerServerXML and files each design under
 * every category whose size equals its book_size. The category bar built by initCategory and the
 * DesignAdapter share mSelDesignCategory, so tapping a tab changes which list the adapter shows.
 * Each row either opens TumblerDesignDetailActivity with its design or runs TaskSetInfo.
 * TaskSetInfo turns the design's layout XML, reusing a local copy if one exists, into a
 * TumblerInfo and hands it to the image-picking screen.
 */
package fenralix.app.tumbler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.TumblerInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.SinglePageSelectImageActivity;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class TumblerDesignSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the category shown. It starts from the "selected_category" extra, defaulting to 0.
     * The adapter uses it to index mDesignByCategory, so it must be a valid category index once
     * loading finishes.
     */
    private int mSelDesignCategory = 0;
    private ListView listView;
    private LinearLayout layoutCategory;

    /**
     * Design whose select button was last tapped; TaskSetInfo reads it.
     */
    private DesignInfo mSelDesignInfo;

    private ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>();    // 전체.
    private ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>(); // 디자인 카테고리 정보.
    /**
     * Replaced as a whole by the task's list on the UI thread. It stays empty until then, and
     * getCount treats empty as no rows.
     */
    private ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>(); // 카테고리별 디자인 목록.

    /**
     * Built by TaskSetInfo in the background and checked in its onPostExecute.
     */
    private TumblerInfo photoInfo;

    private DesignAdapter designAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tumbler_design_select);

        initActivity();
    }

    private void initActivity() {

        mSelDesignCategory = getIntent().getIntExtra("selected_category", 0);

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        listView = (ListView) findViewById(R.id.layoutList);

        // The adapter is attached before any data arrives. Until the load finishes, it reports
        // zero rows.
        designAdapter = new DesignAdapter();
        listView.setAdapter(designAdapter);

        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while no categories are known, so returning to this screen does not fetch
        // again, while a load that produced no categories is retried on the next resume.
        if (mDesignCategoryInfos.size() == 0)
            mhandler.sendEmptyMessage(0);
    }

    // Waits until the display width is known before loading the design list.
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Waits because the thumbnail transformation sizes images from the display width.
            // Until the width is nonzero, it checks again every 100 ms.
            if (getWindowManager().getDefaultDisplay().getWidth() > 0) {
                // Drops any other pending poll message so this chain starts only one load.
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {

        LoadingDialog loadingDlg;
        // Entry i must hold the designs for category i. Built in the background and handed to
        // mDesignByCategory on the UI thread, so the list view never reads a half-built list.
        ArrayList<ArrayList<DesignInfo>> designByCategory = new ArrayList<>();

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(TumblerDesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        /**
         * Succeeds only when at least one design came back. The category list is not checked.
         */
        public Boolean checkResources() {
            if (mAllDesignInfos == null || mAllDesignInfos.size() == 0)
                return false;
            return true;
        }

        @Override
        public void onPostExecute(Void result) {
            if (isCancelled())
                return;

            loadingDlg.dismiss();

            // On failure, mDesignByCategory and the tab bar keep their previous contents.
            if (checkResources() == false) {
                Toast.makeText(TumblerDesignSelectActivity.this, "네트워크가 불안정합니다. \n" +
                        " 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // 성공 한 경우.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole list is swapped in at once, then the adapter is told to redraw
                    // from it.
                    mDesignByCategory = designByCategory;
                    designAdapter.notifyDataSetChanged();
                    // Tabs are built after the swap, so tapping a tab indexes a filled list.
                    initCategory();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            // 1.전체 디자인 가져오기.
            mAllDesignInfos = TumblerServerXML.getProductList(TumblerDesignSelectActivity.this);

            // 2.디자인 카테고리 가져오기.
            mDesignCategoryInfos = TumblerServerXML.getCategoryList(TumblerDesignSelectActivity.this);

            // 3.분류별 디자인 리스트 만들기.
            for (DesignCategoryInfo categoryInfo : mDesignCategoryInfos) {
                // A design joins every category whose size equals its book_size, so one design can
                // appear under several tabs. Its category_code ends up as the last matching
                // category's name. For example, with categories A and B both of size "S", an "S"
                // design is listed under both and keeps B's name.
                ArrayList<DesignInfo> keepDesignInfo = new ArrayList<>();
                for (DesignInfo designInfo : mAllDesignInfos) {
                    if (categoryInfo.size.equals(designInfo.book_size)) {
                        designInfo.category_code = categoryInfo.name;

                        keepDesignInfo.add(designInfo);
                    }
                }

                // Added even when empty, so entry i still lines up with category i.
                designByCategory.add(keepDesignInfo);
            }

            return null;
        }
    }

    /**
     * Rebuilds the tab bar with one view per category, in category order. It highlights the tab at
     * mSelDesignCategory, and a tap changes the selection and refreshes the design list.
     */
    void initCategory() {
        layoutCategory.removeAllViews();

        for (int i = 0; i < mDesignCategoryInfos.size(); i++) {
            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tumbler_theme_category_item, null);

            final int nPosition = i;
            DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(i);

            // The selected tab shows its underline and the highlight color; every other tab is
            // gray with the underline hidden.
            if (i == mSelDesignCategory) {
                ((TextView) v.findViewById(R.id.txtCategoryName)).setText(categoryInfo.name);
                ((TextView) v.findViewById(R.id.txtUnderline)).setText(categoryInfo.name);
                v.findViewById(R.id.txtUnderline).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#00B0F0"));
            } else {
                ((TextView) v.findViewById(R.id.txtCategoryName)).setText(categoryInfo.name);
                v.findViewById(R.id.txtUnderline).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#8B8B8B"));
            }

            final ViewGroup parent = (ViewGroup) layoutCategory;
            // The tag holds the category index that the click handler reads back.
            v.setTag(Integer.valueOf(i));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tab is styled as selected first. The loop below then restyles
                    // every other tab as unselected.
                    int nCurView = (int) v.getTag();
                    mSelDesignCategory = nCurView;
                    DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(nCurView);

                    ((TextView) v.findViewById(R.id.txtCategoryName)).setText(categoryInfo.name);
                    ((TextView) v.findViewById(R.id.txtUnderline)).setText(categoryInfo.name);
                    v.findViewById(R.id.txtUnderline).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#00B0F0"));

                    // Relies on child i matching category i, which holds because tabs are added in
                    // category order.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (nPosition != i) {
                            View vFind = parent.getChildAt(i);
                            DesignCategoryInfo categoryInfo0 = mDesignCategoryInfos.get(i);

                            ((TextView) vFind.findViewById(R.id.txtCategoryName)).setText(categoryInfo0.name);
                            vFind.findViewById(R.id.txtUnderline).setVisibility(View.GONE);
                            ((TextView) vFind.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#8B8B8B"));
                        }
                    }

                    designAdapter.notifyDataSetChanged();
                    // Setting the adapter again redraws the list for the new category, starting
                    // from the top.
                    listView.setAdapter(designAdapter);
                }
            });


            layoutCategory.addView(v);
        }
    }

    /**
     * Shows the designs of the selected category. getCount and getView both refresh mDesignList
     * from mDesignByCategory, so row buttons index the list currently shown.
     */
    private class DesignAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<DesignInfo> mDesignList = new ArrayList<>();


        public DesignAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Before the load, mDesignList stays empty, so the count is 0.
            if (mDesignByCategory.size() != 0) {
                ArrayList<DesignInfo> mTempDesignList = mDesignByCategory.get(mSelDesignCategory);
                mDesignList = mTempDesignList;
            }
            return mDesignList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View v = view;
            // A recycled row is reused. Every view and listener below is set again, so nothing
            // from the row's previous design remains.
            if (view == null) {
                v = mInflater.inflate(R.layout.tumbler_theme_main_item, null);
            }

            ArrayList<DesignInfo> mTempDesignList = mDesignByCategory.get(mSelDesignCategory);
            mDesignList = mTempDesignList;

            DesignInfo di = mDesignList.get(i);

            ((TextView) v.findViewById(R.id.txtTitle)).setText(di.name);

            // 이미지 카운트와 삭제 버튼 감추기.
            v.findViewById(R.id.txtImgCnt).setVisibility(View.GONE);
            v.findViewById(R.id.theme_delete).setVisibility(View.GONE);

            // The thumbnail comes from the design's first item.
            String downloadUrl = di.items.get(0).thumb;
            Picasso.get().load(downloadUrl).transform(transformation).into((ImageView) v.findViewById(R.id.imgTheme));

            Button btnTheme = (Button) v.findViewById(R.id.btnTheme);
            btnTheme.setText("선택하기");
            btnTheme.setVisibility(View.VISIBLE);
            btnTheme.setTextColor(Color.WHITE);
            v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            // The position is stored in the tag because the listener reads it when tapped, which
            // works on recycled rows too.
            btnTheme.setTag(Integer.valueOf(i));

            btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // Reads mDesignList at tap time, which holds the category list currently
                    // shown.
                    mSelDesignInfo = mDesignList.get(position);

                    new TaskSetInfo().execute();
                }
            });

            v.findViewById(R.id.btnThemeDetail).setTag(Integer.valueOf(i));
            v.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    DesignInfo designInfo = mDesignList.get(position);

                    Intent intent = new Intent(TumblerDesignSelectActivity.this, TumblerDesignDetailActivity.class);
                    // The design travels as a Serializable extra under "designInfo", the key
                    // TumblerDesignDetailActivity reads.
                    intent.putExtra("designInfo", designInfo);
                    startActivity(intent);
                }
            });


            return v;
        }
    }

    // Scales thumbnails to the screen width minus margins, keeping the aspect ratio.
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Target width is the display width less 20dp, and height keeps the ratio: target 1000
            // with a 400x300 source gives 1000 / 400 * 300 = 750.
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(TumblerDesignSelectActivity.this, 20);
            Bitmap bitmap = null;
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            bitmap = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Recycles the source only when scaling produced a separate bitmap, so the returned
            // bitmap is never the recycled one.
            if (bitmap != source) {
                source.recycle();
            }
            return bitmap;
        }

        @Override
        public String key() {
            // The display width in the key gives each width its own cached result.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    /**
     * Loads the chosen design's layout into photoInfo in the background, then opens the image
     * picker with it.
     */
    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {

        public TaskSetInfo() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = mSelDesignInfo.items.get(0).layout_xml;
                String localXmlPath = TumblerServerXML.getXmlLocalPath(url);
                File f = new File(localXmlPath);

                // An existing local file is reused; the file is downloaded only when it is absent.
                if(f.exists() == false)
                    Utils.downloadFile(url, localXmlPath);

                photoInfo = new TumblerInfo(localXmlPath, TumblerDesignSelectActivity.this);

            } catch (Exception e) {
                // Failures are only printed, so onPostExecute detects them from the state of
                // photoInfo.
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                // OutOfMemoryError is an Error, so it needs its own catch.
                o.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (waitDlg != null)
                waitDlg.dismiss();

            // A layout that failed to download leaves photoInfo with no frames, as its error is only
            // printed.
            if (photoInfo == null || photoInfo.getFrameArray().size() == 0) {
                Toast.makeText(TumblerDesignSelectActivity.this, "네트워크가 불안정합니다. \n" +
                        " 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Clears the shared static thumbnail selection so the picker starts with nothing
            // selected.
            PhotoImageContents.selectedThumbIds.clear();
            // Set before startActivity so the TumblerInfo passed on carries its design.
            photoInfo.m_Design = mSelDesignInfo;
            Intent intent = new Intent(TumblerDesignSelectActivity.this, SinglePageSelectImageActivity.class);
            intent.putExtra("product_name", "tumbler");
            intent.putExtra("tumbler", photoInfo);
            startActivity(intent);

            // Finishing removes this screen from the back stack once the picker opens.
            TumblerDesignSelectActivity.this.finish();
        }
    }
}
