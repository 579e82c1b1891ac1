/*
 * Shows a picker for diagonal frame designs: a row of category tabs across the top and a vertical
 * list of designs below it. Each design row opens the option screen for that design and the
 * current category. initView reads the requested size from the launching intent, loads the design
 * list at once, and starts TaskInit to fetch the category list off the main thread. When that list
 * arrives, the tab whose code equals the size is selected, and initCategory builds the tabs and a
 * new DesignAdapter. The adapter reads the shared designList, categoryList and selectedCategory,
 * so changing the tab re-renders every row.
 */
package fenralix.app.diagonal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DiagonalFrameDesignSelectActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the category tabs; initCategory empties it and refills it on each run.
     */
    private LinearLayout layoutCategory;

    /**
     * Filled once in initView; its entries are the adapter's rows, and its size is the row count.
     */
    private ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
    /**
     * Starts empty and is replaced by TaskInit in the background; null or empty means loading
     * failed, and no tabs or list are built.
     */
    private ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();

    private DesignAdapter designAdapter = null;

    /**
     * Index into categoryList of the highlighted tab; the adapter uses it to pick the image prefix
     * and the category passed on.
     */
    private int selectedCategory = 0;

    /**
     * Replaced by the intent's "size" extra, which can be null when the extra is absent; it is
     * matched against category codes.
     */
    private String selectedSize = "A1";

    /**
     * Scales each preview to the pixel height GlobalFunction.dip2px gives for 280, keeping the
     * aspect ratio. For example, with a height of 840 and a 600x400 source, the width is
     * 840/400*600 = 1260.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetHeight = GlobalFunction.dip2px(DiagonalFrameDesignSelectActivity.this, 280);

            Bitmap result = Bitmap.createScaledBitmap(source, (int) (targetHeight / (float) source.getHeight() * source.getWidth()), targetHeight, false);
            // Picasso requires the source to be recycled when a different bitmap is returned;
            // recycling the returned one would break display.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformed results apart in its cache; the same
            // string is returned for every image.
            return "transformation" + " desiredWidth";
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagonal_design_select);

        initView();
    }

    private void initView()
    {
        Intent intent = getIntent();
        selectedSize = intent.getStringExtra("size");

        layoutCategory = findViewById(R.id.layoutCategory);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        // Loaded on the main thread before the task starts, so the adapter always has designs;
        // only categories wait on the background load.
        designList = DiagonalFrameServerXML.getProductList(this, false);

        // Shows the wait dialog and later calls initCategory on the main thread; no tabs or list
        // exist until it finishes.
        new TaskInit().execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.btnInformation) {
            Intent infoIntent = new Intent(this, WebViewActivity.class);
            infoIntent.putExtra("TITLE", "상품안내");
            // The path is appended directly to whatever Utils.getServer returns.
            infoIntent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_diagonal_frame.asp");
            startActivity(infoIntent);
        }
    }

    /**
     * Rebuilds every tab from categoryList, then attaches a new adapter, so it is also the refresh
     * path after a tab click.
     */
    private void initCategory() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutCategory.removeAllViews();

            for(int i=0;i<categoryList.size();i++)
            {
                View v = inflater.inflate(R.layout.item_category_diagonal, layoutCategory, false);

                if (v != null) {
                    RelativeLayout layoutItem = v.findViewById(R.id.layoutItem);

                    RelativeLayout.LayoutParams item_layoutParams = (RelativeLayout.LayoutParams) layoutItem.getLayoutParams();
                    // Splits the screen evenly among the tabs, e.g. 1080 px across 3 categories
                    // gives 360 px each; this runs only inside the loop, so an empty list never
                    // divides.
                    item_layoutParams.width = (Utils.getScreenWidth(this) / categoryList.size());
                    layoutItem.setLayoutParams(item_layoutParams);

                    ((TextView) v.findViewById(R.id.txtCategory)).setText(categoryList.get(i).name);

                    if(selectedCategory == i) {
                        ((TextView) v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                        ((TextView) v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#222450"));
                        v.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                    }
                    else {
                        ((TextView) v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                        ((TextView) v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#797979"));
                        v.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                    }

                    // The tag carries the loop index into the shared click listener, which reads
                    // it back as an Integer.
                    v.findViewById(R.id.txtCategory).setTag(i);
                    v.findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedCategory = (Integer)view.getTag();

                            // Rerunning the whole build restyles the tabs and recreates the
                            // adapter, so every row rebinds with the new category's image prefix.
                            initCategory();
                        }
                    });

                    layoutCategory.addView(v);
                }
            }

            //초기화
            designAdapter = new DesignAdapter();
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listDesign);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(designAdapter);
            designAdapter.notifyDataSetChanged();
        }
        catch(Exception ex) {
            // Any failure is only logged, which can leave the tabs or list partly built.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0,0 drops the exit animation.
        overridePendingTransition(0, 0);
    }

    private class TaskInit extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread; on any Exception or OutOfMemoryError, categoryList
                // keeps its previous value, and checkResources then reports failure.
                categoryList = DiagonalFrameServerXML.getCategoryList(DiagonalFrameDesignSelectActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        public Boolean checkResources() {
            return !(categoryList == null || categoryList.size() == 0);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null)
                waitDlg.dismiss();

            // Empty or null categories stop here with a toast, so initCategory and the adapter
            // never index into an empty list.
            if (!checkResources()) {
                Toast.makeText(DiagonalFrameDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            if(selectedSize != null && !selectedSize.isEmpty())
            {
                // Picks the first category whose code equals the size, e.g. "A2" with codes A1,
                // A2, A3 gives index 1; if none match, the previous index, 0 at start, is kept.
                for(int i=0;i<categoryList.size();i++)
                {
                    if(selectedSize.equals(categoryList.get(i).code)) {
                        selectedCategory = i;
                        break;
                    }
                }
            }
            else
                selectedCategory = 0;

            initCategory();
        }
    }

    private class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        public DesignAdapter() {
        }
        @Override
        public int getItemCount() {
            return designList.size();
        }

        class  DesignViewHolder extends RecyclerView.ViewHolder {

            private TextView txtName;
            private TextView txtImgCount;
            private ImageView imgTheme;
            private Button btnTheme;
            private Button btnThemeDetail;
            private LinearLayout marginLeft, marginRight;
            private RelativeLayout layoutBorder;

            DesignViewHolder(View itemView) {
                super(itemView);

                txtName = itemView.findViewById(R.id.txtTitle);
                txtImgCount = itemView.findViewById(R.id.txtImgCnt);
                imgTheme = itemView.findViewById(R.id.imgTheme);
                btnTheme = itemView.findViewById(R.id.btnTheme);
                btnThemeDetail = itemView.findViewById(R.id.btnThemeDetail);

                marginLeft = itemView.findViewById(R.id.layoutMarginLeftbigprint);
                marginRight = itemView.findViewById(R.id.layoutMarginRightbigprint);

                layoutBorder = itemView.findViewById(R.id.layoutBorder);
            }
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DesignViewHolder(LayoutInflater.from(DiagonalFrameDesignSelectActivity.this).inflate(R.layout.item_diagonal_design, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(DesignViewHolder holder, int i) {

            // The two names tested below, with their surrounding spaces, must match exactly to be
            // replaced by shorter labels; any other name is shown as it is.
            final DesignInfo info = designList.get(i);

            if(info.name.equals(" 액자(코팅) "))
                holder.txtName.setText("원목사선");
            else if(info.name.equals(" 매트 "))
                holder.txtName.setText("원목사선 / 매트");
            else
                holder.txtName.setText(info.name);

            holder.txtImgCount.setVisibility(View.GONE);
            holder.btnThemeDetail.setVisibility(View.GONE);
            holder.layoutBorder.setVisibility(View.GONE);

            // The image prefix comes from the selected category's code: A1 and A2 map to their own
            // prefixes, and every other code falls back to the A3 prefix.
            String imgName_pre = "a3_";
            if(categoryList.get(selectedCategory).code.equals("A1"))
                imgName_pre = "a1_";
            else if(categoryList.get(selectedCategory).code.equals("A2"))
                imgName_pre = "a2_";

            String book_content[] = info.book_content.split("_");

            String config_type = "";
            ArrayList<DesignInfo.ConfigItemInfo> configList = info.items;

            // Without config items, a new default ConfigItemInfo stands in; only the first item's
            // type is checked.
            DesignInfo.ConfigItemInfo configItem = new DesignInfo.ConfigItemInfo();
            if (configList != null && configList.size() > 0)
                configItem = configList.get(0);

            if (configItem.type.equals("mat"))
                config_type = "mat";

            // For example, category A2 with a "mat" first item gives
            // "a2_wood_diagonal_matframe_sample.jpg"; otherwise it gives
            // "a2_wood_diagonal_frame_sample.jpg".
            String imgName = imgName_pre + "wood_diagonal_" + config_type + "frame_sample.jpg";

            Picasso.get().load(Utils.getServer(DiagonalFrameDesignSelectActivity.this) + "download/diagonal_s1/preview/" + imgName).transform(transformation).into(holder.imgTheme);

            holder.btnTheme.setTag(i);
            holder.btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the position saved in the tag when this row was bound.
                    int index = (int) view.getTag();

                    Intent intent = new Intent(DiagonalFrameDesignSelectActivity.this, DiagonalFrameOptionActivity.class);
                    // The casts require DesignInfo and DesignCategoryInfo to be Serializable;
                    // finishing afterwards removes this picker from the back stack.
                    intent.putExtra("designInfo", (Serializable) designList.get(index));
                    intent.putExtra("categoryInfo", (Serializable) categoryList.get(selectedCategory));
                    startActivity(intent);

                    finish();
                }
            });

            holder.btnTheme.setBackgroundColor(getResources().getColor(R.color.primary_black));

            ViewGroup.LayoutParams lpMarginLeft = holder.marginLeft.getLayoutParams();
            ViewGroup.LayoutParams lpMarginRight = holder.marginRight.getLayoutParams();
            ViewGroup.LayoutParams lpBtn = holder.btnTheme.getLayoutParams();
            ViewGroup.LayoutParams lpImgTheme = holder.imgTheme.getLayoutParams();

            // The two margins of 10% each and the 80% button fill the screen width, e.g. 108 + 864
            // + 108 = 1080 px.
            lpMarginLeft.width = (int)(Utils.getScreenWidth(DiagonalFrameDesignSelectActivity.this) * 0.1);
            lpMarginRight.width = (int)(Utils.getScreenWidth(DiagonalFrameDesignSelectActivity.this) * 0.1);
            lpBtn.width = (int)(Utils.getScreenWidth(DiagonalFrameDesignSelectActivity.this) * 0.8);
            // Uses the same dip2px(280) height as the transformation, so the scaled bitmap's
            // height matches the view.
            lpImgTheme.height = GlobalFunction.dip2px(DiagonalFrameDesignSelectActivity.this, 280);

            holder.marginLeft.setLayoutParams(lpMarginLeft);
            holder.marginRight.setLayoutParams(lpMarginRight);
            holder.btnTheme.setLayoutParams(lpBtn);
            holder.imgTheme.setLayoutParams(lpImgTheme);

            //Layout
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Every row gets a fixed height from Utils.convertDipToPixels for 450, regardless of
            // content.
            layoutParams.height = Utils.convertDipToPixels(DiagonalFrameDesignSelectActivity.this, 450);

            holder.itemView.setLayoutParams(layoutParams);
        }
    }
}
