/*
 * Lets the user pick a photo-button design, with designs grouped under category tabs. onResume
 * starts loading only while no categories are held. mhandler polls until the display width is
 * known, then runs TaskDesignListLoad. That task fetches the product and category lists in the
 * background and groups the products by size into one list per category. Back on the UI thread it
 * swaps the results into the activity's fields, refreshes DesignAdapter and builds the category
 * strip. mSelDesignCategory is the shared index that the strip writes and the adapter reads.
 * Tapping a design's button opens PhotoBtnOptionSelectActivity with that DesignInfo and closes
 * this screen.
 */
package fenralix.app.photobtn;

import android.app.Activity;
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

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;

public class PhotoBtnDesignSelectActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout            layoutCategory;
    private ListView                listView;
    private DesignAdapter           designAdapter;

    /**
     * Index into both mDesignCategoryInfos and mDesignByCategory. It is set from the intent,
     * changed by category taps, and read again by the adapter on every getCount and getView.
     */
    private int mSelDesignCategory = 0;
    private ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>();
    private ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    /**
     * One design list per category, in the same order as mDesignCategoryInfos, so list i belongs
     * to category i.
     */
    private ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_btn_design_select);

        // Without the extra, the first category is preselected.
        mSelDesignCategory = getIntent().getIntExtra("selected_category", 0);

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        listView = (ListView) findViewById(R.id.layoutList);
        designAdapter = new DesignAdapter();
        // The adapter is attached before any data exists; getCount reports 0 while
        // mDesignByCategory is still empty.
        listView.setAdapter(designAdapter);


        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack: onBackPressed(); break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A successful load fills mDesignCategoryInfos, so later resumes skip reloading. A failed
        // load leaves it empty, so the next resume tries again.
        if(mDesignCategoryInfos.size() == 0)        mhandler.sendEmptyMessage(0);

    }

    // Waits until the display width is known before loading the design list
    private Handler mhandler = new Handler(){
        public void handleMessage(Message msg)
        {
            // The scaling transformation needs the display width, so the handler re-posts itself
            // every 100 ms until the width is positive. removeMessages drops queued polls before
            // the task starts.
            if(getWindowManager().getDefaultDisplay().getWidth() > 0){
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            }else{
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };


    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
    {
        LoadingDialog loadingDlg;
        private ArrayList<DesignInfo> loadedDesignInfos;
        private ArrayList<DesignCategoryInfo> loadedCategoryInfos;
        private ArrayList<ArrayList<DesignInfo>> loadedDesignByCategory;

        @Override
        public void onPreExecute()
        {
            loadingDlg = new LoadingDialog(PhotoBtnDesignSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        /**
         * Returns true only when both the design list and the category list are non-null and
         * non-empty. mDesignByCategory is not checked because it is derived from those two.
         */
        public Boolean checkResources()
        {
            Boolean ret = true;
            if(mAllDesignInfos == null || mAllDesignInfos.size() == 0) ret = false;
            if(mDesignCategoryInfos == null || mDesignCategoryInfos.size() == 0)  ret = false;
            return ret;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // A cancelled task leaves the activity's fields as they were.
            if(isCancelled())                   return;
            // The fields are replaced before the check, so an empty result stays visible to
            // onResume, which then retries.
            mAllDesignInfos = loadedDesignInfos;
            mDesignCategoryInfos = loadedCategoryInfos;
            mDesignByCategory = loadedDesignByCategory;
            loadingDlg.dismiss();
            if(!checkResources()){
                Toast.makeText(PhotoBtnDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The list is refreshed before the strip is rebuilt, and the strip highlights whatever
            // mSelDesignCategory holds.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    designAdapter.notifyDataSetChanged();
                    initCategory();
                }
            });

        }

        @Override
        protected Void doInBackground(Void... voids) {

            loadedDesignInfos = PhotoBtnServerXML.getProductList(PhotoBtnDesignSelectActivity.this);
            loadedDesignByCategory = new ArrayList<>();

            loadedCategoryInfos = PhotoBtnServerXML.getCategoryList(PhotoBtnDesignSelectActivity.this);

            // A design joins every category whose size equals its book_size and takes that
            // category's name as category_code. For example, with categories A (size "S") and B
            // (size "L"), a design of size "L" lands only in B's list with category_code B. If two
            // categories share a size, the design appears in both and keeps the later name.
            for(DesignCategoryInfo categoryInfo : loadedCategoryInfos){
                ArrayList<DesignInfo> designInfos = new ArrayList<>();
                for(DesignInfo theme : loadedDesignInfos){
                    if(categoryInfo.size.equals(theme.book_size)){
                        theme.category_code = categoryInfo.name;
                        designInfos.add(theme);
                    }
                }
                loadedDesignByCategory.add(designInfos);
            }

            return null;
        }
    }

    void initCategory()
    {
        // Clearing first keeps child position i equal to category index i, which the click handler
        // below relies on.
        layoutCategory.removeAllViews();

        for(int i = 0; i < mDesignCategoryInfos.size(); i++){

            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.photobtn_theme_category_item, null);

            DesignCategoryInfo themeInfo = mDesignCategoryInfos.get(i);
            // The selected category shows its btn_on image and every other category shows btn_out.
            if(i == mSelDesignCategory)
                imageLoader.displayImage(themeInfo.btn_on, ((ImageView) v.findViewById(R.id.txtImg)), options);
            else
                imageLoader.displayImage(themeInfo.btn_out, ((ImageView) v.findViewById(R.id.txtImg)), options);

            final LinearLayout parent = layoutCategory;

            // The tag carries the category index to the click handler.
            v.setTag(Integer.valueOf(i));
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int nIndex = (Integer) v.getTag();

                    mSelDesignCategory = nIndex;
                    DesignCategoryInfo themeInfo = mDesignCategoryInfos.get(nIndex);

                    imageLoader.displayImage(themeInfo.btn_on, ((ImageView) v.findViewById(R.id.txtImg)), options);

                    // Every other child is reset to btn_out by position, so only the tapped one
                    // stays highlighted.
                    for(int i = 0; i < parent.getChildCount(); i++){
                        if(nIndex == i)     continue;
                        View child = parent.getChildAt(i);
                        ImageView iv = (ImageView) child.findViewById(R.id.txtImg);
                        themeInfo = mDesignCategoryInfos.get(i);
                        imageLoader.displayImage(themeInfo.btn_out, iv, options);
                    }

                    designAdapter.notifyDataSetChanged();
                    // Setting the adapter again rebuilds the ListView for the new category from
                    // the top.
                    listView.setAdapter(designAdapter);
                }
            });

            layoutCategory.addView(v);
        }
    }

    /**
     * Keeps no data of its own: each call re-reads the list for mSelDesignCategory from
     * mDesignByCategory into mDesignList.
     */
    private class DesignAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<DesignInfo> mDesignList = new ArrayList<>();
        public DesignAdapter()
        {
            mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // Before the load, mDesignList stays as the empty initial list, giving a count of 0.
            if(mDesignByCategory.size() != 0) {
                mDesignList = mDesignByCategory.get(mSelDesignCategory);
            }
            return mDesignList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are bound straight from mDesignList, so getItem is not used to reach them.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {

            if(v == null){
                v = mInflater.inflate(R.layout.photobtn_theme_main_item, null);
            }
            mDesignList = mDesignByCategory.get(mSelDesignCategory);
            DesignInfo themeInfo = mDesignList.get(position);

            ((TextView)v.findViewById(R.id.txtTitle)).setText(themeInfo.name);
            v.findViewById(R.id.txtImgCnt).setVisibility(View.GONE);
            v.findViewById(R.id.theme_delete).setVisibility(View.GONE);

            // Only the first item's thumbnail is shown, so each design needs at least one item.
            String strImageUrl = themeInfo.items.get(0).thumb;

            Picasso.get().load(strImageUrl)
                    .transform(transformation)
                    .into(((ImageView) v.findViewById(R.id.imgTheme)));

            Button btn = (Button) v.findViewById(R.id.btnTheme);
            btn.setText("선택하기");
            btn.setVisibility(View.VISIBLE);
            btn.setTextColor(Color.WHITE);

            v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);

            // Recycled row views are re-tagged on every bind, so the button always carries its
            // current position.
            btn.setTag(Integer.valueOf(position));
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final int nIndex = (Integer) v.getTag();
                    DesignInfo info = mDesignList.get(nIndex);
                    Intent intent = new Intent(PhotoBtnDesignSelectActivity.this, PhotoBtnOptionSelectActivity.class);
                    intent.putExtra("designInfo", info);
                    startActivity(intent);
                    // This screen is finished here, which is why the option screen's back button
                    // starts it again.
                    finish();
                }
            });

            v.findViewById(R.id.btnThemeDetail).setVisibility(View.GONE);

            return v;
        }
    }

    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            // The width is the display width minus a 20 dp margin, and the height keeps the aspect
            // ratio. For example, with a 1080 px display and a 60 px margin, desiredWidth is 1020,
            // and a 500x300 source scales to 1020x612.
            int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(PhotoBtnDesignSelectActivity.this, 20);
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, (int) (((float) desiredWidth / source.getWidth()) * source.getHeight()), false);
            // Picasso requires a transformation to recycle the source when it returns a different
            // bitmap.
            if (result != source)
            {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key includes the display width, so cached results tell display widths apart.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };
}
