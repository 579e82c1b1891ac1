/*
 * Lists name-sticker designs under category tabs, and the size passed in the launching intent
 * picks the starting tab. On creation it starts TaskInit, which on a background thread compares
 * the server config version with the stored one and reloads or reuses the cached config through
 * NameStickerServerXML. On the UI thread TaskInit then stores the new version and builds the tabs.
 * Choosing a tab rebuilds the tab strip and a new DesignAdapter. The adapter keeps every design
 * but collapses rows whose book size does not match the selected category's code, and a design's
 * button opens NameStickerWriteActivity with that DesignInfo.
 */
package fenralix.app.namesticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class NameStickerSizeLayoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static NameStickerSizeLayoutActivity fa;

    private LinearLayout layoutCategory;

    /**
     * Both lists are replaced wholesale in TaskInit.doInBackground and read on the UI thread only
     * after onPostExecute runs.
     */
    private ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
    private ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();
    private DesignAdapter designAdapter = null;

    /**
     * Index into categoryList. It decides which tab is highlighted and which rows the adapter
     * shows at full height.
     */
    private int selectedCategory = 0;

    /**
     * Overwritten in initView by the "size" extra, which can be null. A null or empty value
     * selects the first tab.
     */
    private String selectedSize = "30x10";
    private View myView;
    private Bitmap myImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fa = this;
        setContentView(R.layout.activity_namesticker_size_layout);
        initView();

    }

    private void initView() {
        Intent intent = getIntent();
        selectedSize = intent.getStringExtra("size");

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        TaskInit taskInit = new TaskInit();
        taskInit.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInformation:
                Intent intent = new Intent(NameStickerSizeLayoutActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                intent.putExtra("URL", Utils.getServer(NameStickerSizeLayoutActivity.this) + "/service/menu/main/detail/detail_sticker_name.asp");
                startActivity(intent);
                break;
        }
    }

    /**
     * Each tab is given half the screen width, so two tabs fill a row. A tap stores the tab's
     * index and calls this method again, which rebuilds every tab and the adapter so both the
     * highlight and the row filter follow the new selection. Any exception is printed, which
     * leaves the screen partly built.
     */
    private void initCategory() {
        try {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutCategory.removeAllViews();
            for (int i = 0; i < categoryList.size(); i++) {
                View v = inflater.inflate(R.layout.item_category2, layoutCategory, false);
                if (v == null)
                    continue;

                RelativeLayout rlCategory = (RelativeLayout) v.findViewById(R.id.rl_category);
                LinearLayout.LayoutParams categoryParams = (LinearLayout.LayoutParams) rlCategory.getLayoutParams();

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                categoryParams.width = metrics.widthPixels / 2;
                rlCategory.setLayoutParams(categoryParams);

                ((TextView) v.findViewById(R.id.txtCategory)).setText(categoryList.get(i).name);
                v.findViewById(R.id.layoutUnder).setBackgroundColor(Color.parseColor("#222450"));


                if (selectedCategory == i) {
                    ((TextView) v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                    ((TextView) v.findViewById(R.id.txtCategory)).setTextColor(Color.BLACK);
                    v.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                    ((TextView) v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#313431"));
                    v.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                }

                // The tab index is stored on the view because the listener reads it at tap time
                // rather than capturing the loop variable.
                v.findViewById(R.id.txtCategory).setTag(i);
                v.findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCategory = (int) v.getTag();
                        initCategory();
                    }
                });
                layoutCategory.addView(v);
            }

            // A new adapter per call forces every row to be bound again against the new
            // selectedCategory, which re-applies the height filter.
            designAdapter = new DesignAdapter();
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.listDesign);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.requestLayout();
            recyclerView.invalidate();
            recyclerView.setAdapter(designAdapter);
            designAdapter.notifyDataSetChanged();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it still points here, so a newer instance that already
        // replaced it keeps its reference.
        if (fa == this)
            fa = null;
        super.onDestroy();
    }

    /**
     * Runs the config loading off the UI thread while the wait dialog is shown. serverVersion is
     * kept in a field so that onPostExecute can persist it.
     */
    private class TaskInit extends AsyncTask<Void, Void, Void> {
        int serverVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                serverVersion = NameStickerServerXML.isUpdateAvailable(NameStickerSizeLayoutActivity.this);
                int localVersion = Utils.readIntPref(NameStickerSizeLayoutActivity.this, "namesticker_local_version");
                // When the version check failed, isUpdateAvailable returned the local version, so
                // the values are equal and the cached config is parsed without downloading.
                if (serverVersion > localVersion) {
                    designList = NameStickerServerXML.getProductList(NameStickerSizeLayoutActivity.this, true);
                    NameStickerServerXML.downloadBackgroundFiles(NameStickerSizeLayoutActivity.this);
                    categoryList = NameStickerServerXML.getCategoryList(NameStickerSizeLayoutActivity.this, true);
                } else {
                    designList = NameStickerServerXML.getProductList(NameStickerSizeLayoutActivity.this, false);
                    categoryList = NameStickerServerXML.getCategoryList(NameStickerSizeLayoutActivity.this, false);
                }
            } catch (Exception e) {
                // Catches parse errors that NameStickerServerXML lets through, such as
                // NumberFormatException or NullPointerException, along with OutOfMemoryError.
                // Lists not yet reassigned keep their earlier contents.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (waitDlg != null)
                waitDlg.dismiss();
            // The version is saved only after categories have loaded, so a failed load leaves the
            // old version stored and the next visit tries the download again.
            if (!checkResources()) {
                Toast.makeText(NameStickerSizeLayoutActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            Utils.saveIntPref(NameStickerSizeLayoutActivity.this, "namesticker_local_version", serverVersion);

            // The intent's size is matched against category codes. When nothing matches,
            // selectedCategory keeps its starting value of 0.
            if (selectedSize != null && !selectedSize.isEmpty()) {
                for (int i = 0; i < categoryList.size(); i++) {
                    if (selectedSize.equals(categoryList.get(i).code)) {
                        selectedCategory = i;
                        break;
                    }
                }
            } else {
                selectedCategory = 0;
            }
            initCategory();
        }

        public Boolean checkResources() {
            Boolean ret = true;
            // Only the category list is checked, so an empty design list still counts as success
            // and shows tabs with no rows.
            if( categoryList == null || categoryList.size() == 0) return false;

            return ret;
        }
    }

    private class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        @Override
        public int getItemCount() {
            // Every design is counted. Filtering by category is done in onBindViewHolder by
            // collapsing row height rather than by removing items.
            return designList.size();
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DesignViewHolder(LayoutInflater.from(NameStickerSizeLayoutActivity.this).inflate(R.layout.item_namesticker_design, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(DesignViewHolder holder, int position) {
            final DesignInfo designInfo = designList.get(position);

            holder.txtName.setText(designInfo.name);
            holder.btnTheme.setBackgroundColor(Color.parseColor("#222450"));

            // getProductList gives each DesignInfo exactly one item, so index 0 is its only entry.
            String thumb = designInfo.items.get(0).thumb;
            float imgWidth = 0;
            float imgHeight = 0;

            // The preview is 300 dp wide for the 30x10 book size and 390 dp for any other. The
            // height is then 3/8 of the width: 300 dp wide gives about 112.5 dp high, in pixels
            // after dip2px.
            if(designInfo.book_size.equals("30x10")){
                imgWidth = GlobalFunction.dip2px(NameStickerSizeLayoutActivity.this,300);
            }else{
                imgWidth = GlobalFunction.dip2px(NameStickerSizeLayoutActivity.this,390);
            }

            imgHeight = imgWidth * 3 / 8;

            String imgUrl = Utils.getServer(NameStickerSizeLayoutActivity.this) + "download/namesticker_s2/preview/" + thumb;

            // The cutting-line drawable is set as the image, and the downloaded preview later goes
            // into the background, so the outline is drawn over the preview.
            holder.imgTheme.setImageResource(R.drawable.namesticker_cuttingline);
            ViewGroup.LayoutParams lp = holder.imgTheme.getLayoutParams();
            lp.height = (int)imgHeight;
            lp.width = (int)imgWidth;

            holder.imgTheme.setLayoutParams(lp);
            holder.imgTheme.requestLayout();
            holder.imgTheme.invalidate();
            final ImageView imageView = holder.imgTheme;

            // A recycled holder still has the previous row's request, and cancelling it stops an
            // old bitmap from landing on this row. Keeping the Target in the holder also gives it
            // a strong reference, since Picasso holds Targets only weakly.
            if (holder.target != null)
                Picasso.get().cancelRequest(holder.target);
            holder.target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setBackground(new BitmapDrawable(bitmap));

                    imageView.requestLayout();
                    imageView.invalidate();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.get().load(imgUrl).into(holder.target);

            // The position is stored on the button and read at click time to pick the design
            // passed to the next screen.
            holder.btnTheme.setTag(position);
            holder.btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Intent intent = new Intent(NameStickerSizeLayoutActivity.this, NameStickerWriteActivity.class);
                    intent.putExtra("designInfo", (Serializable) designList.get(position));
                    startActivity(intent);
                }
            });

            //리스트의 아이템에 따른 카테고리 구분
            ViewGroup.LayoutParams vg = holder.itemView.getLayoutParams();
            // Rows whose book_size contains the selected category's code get 326 dp, and all
            // others get height 0, which hides them. Example: book_size "30x10" with code "30x10"
            // is shown.
            if(!designInfo.book_size.contains(categoryList.get(selectedCategory).code)){
                vg.height = 0;
            }else{
                vg.height = Utils.convertDipToPixels(NameStickerSizeLayoutActivity.this,326);
            }

            holder.itemView.setLayoutParams(vg);
            holder.itemView.requestLayout();
            holder.itemView.invalidate();
        }

        class DesignViewHolder extends RecyclerView.ViewHolder{
            private TextView txtName;
            private ImageView imgTheme;
            private Button btnTheme;
            private Target target;

            DesignViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView)itemView.findViewById(R.id.txtTitle);
                imgTheme = (ImageView)itemView.findViewById(R.id.imgTheme);
                btnTheme = (Button)itemView.findViewById(R.id.btnTheme);
            }
        }
    }
}
