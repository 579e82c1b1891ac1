/*
 * Shows the aluminum frame designs, filtered by a row of category tabs, and sends the chosen
 * design on to the option screen. initView reads the "size" extra and loads the design list, then
 * starts TaskInit, which fetches the categories off the main thread. Its onPostExecute picks the
 * tab whose code matches the size and calls initCategory. initCategory builds the tabs and a fresh
 * DesignAdapter, and it runs again on every tab tap. The adapter binds every design and hides the
 * rows that don't fit the current category by giving them zero height.
 */
package fenralix.app.aluminum;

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

public class AluminumFrameDesignSelectActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutCategory;
    private ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
    private ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();
    private DesignAdapter designAdapter = null;
    private int selectedCategory = 0;
    private String selectedSize = "A1";

    /**
     * Picasso transformation that scales each preview to a square-side height of 200dp while
     * keeping its aspect ratio: at density 2 the target is 400px, so an 800x1000 source gives
     * ratio 0.4 and a 320x400 result.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            int desiredWidth_1 = GlobalFunction.dip2px(AluminumFrameDesignSelectActivity.this, 200.0F);
            int desiredHeight = desiredWidth_1;
            float wRatio = (float)desiredWidth_1 / (float)source.getHeight();
            int desiredWidth = (int)(wRatio * (float)source.getWidth());
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // Picasso expects a transformation to recycle the source whenever it returns a
            // different bitmap.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // Picasso uses this key to cache the transformed result, and the key stays the same
        // because the target size depends only on screen density.
        @Override
        public String key() {
            return "transformation desiredWidth";
        }
    };
    public AluminumFrameDesignSelectActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aluminum_frame_design_select);

        initView();
    }

    private void initView() {
        // The extra may be missing, which gives null here and replaces the "A1" default;
        // onPostExecute treats a null or empty value as the first tab.
        selectedSize = getIntent().getStringExtra("size");

        layoutCategory = findViewById(R.id.layoutCategory);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        // 알루미늄 액자 디자인 목록 준비
        designList = AluminumFrameServerXML.getProductList(this, false);

        // Categories come from the background task, and initCategory runs only after they arrive,
        // because the adapter indexes categoryList by selectedCategory.
        TaskInit task = new TaskInit();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.btnBack:
            onBackPressed();
            break;

        case R.id.btnInformation:
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("TITLE", "상품안내");
            intent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_aluminum_frame.asp");
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Rebuilds every tab from scratch on each call, styles the selected one bold orange with a
     * visible underline and the rest plain grey, and then attaches a new adapter so every row
     * binds again against the current category.
     */
    private void initCategory() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View itemView;

            layoutCategory.removeAllViews();
            for(int i=0; i < categoryList.size(); i++) {
                itemView = inflater.inflate(R.layout.item_category1, layoutCategory, false);
                if (itemView != null) {
                    ((TextView)itemView.findViewById(R.id.txtCategory)).setText(categoryList.get(i).name);
                    if (selectedCategory == i) {
                        ((TextView)itemView.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                        ((TextView)itemView.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#FF5014"));
                        itemView.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView)itemView.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                        ((TextView)itemView.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#313431"));
                        itemView.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                    }

                    // The tag holds the tab index, and the click handler reads it back to set the
                    // selection.
                    itemView.findViewById(R.id.txtCategory).setTag(i);
                    itemView.findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Changing the selection and rebuilding the whole view is how both the
                            // tab styling and the design filter get refreshed.
                            selectedCategory = (int)v.getTag();
                            initCategory();
                        }
                    });
                    layoutCategory.addView(itemView);
                }
            }

            designAdapter = new DesignAdapter();
            RecyclerView listDesign = (RecyclerView) findViewById(R.id.listDesign);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            listDesign.setLayoutManager(layoutManager);
            listDesign.setAdapter(designAdapter);
            designAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        public DesignAdapter() {
        }

        @Override
        public int getItemCount() {
            // The count covers all designs, whatever the category, and onBindViewHolder hides the
            // ones that don't match.
            return designList.size();
        }

        @Override
        public DesignAdapter.DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DesignAdapter.DesignViewHolder holder = new DesignAdapter.DesignViewHolder(LayoutInflater.from(AluminumFrameDesignSelectActivity.this).inflate(R.layout.item_bigprint_design, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(DesignAdapter.DesignViewHolder holder, final int position) {
            final DesignInfo design = designList.get(position);

            holder.txtName.setText(design.name);
            holder.txtImgCount.setVisibility(View.GONE);
            holder.btnThemeDetail.setVisibility(View.GONE);

            // 이미지 미리보기 다운로드
            String strLoadFile1;
            // The preview file prefix follows the category code: "A1" gives a1_, "A2" gives a2_,
            // and any other code gives a3_.
            if (categoryList.get(selectedCategory).code.equals("A1")) {
                strLoadFile1 = "a1_";
            }
            else if (categoryList.get(selectedCategory).code.equals("A2")) {
                strLoadFile1 = "a2_";
            }
            else {
                strLoadFile1 = "a3_";
            }
            // Takes the second underscore-separated part of book_content, so "x_123_y" under A1
            // becomes "a1_123_alu_frame_sample.jpg"; book_content must contain at least one
            // underscore.
            strLoadFile1 += design.book_content.split("_")[1] + "_alu_frame_sample.jpg";
            Picasso.get().load(Utils.getServer(AluminumFrameDesignSelectActivity.this) + "/download/aluminum_s1/preview/" + strLoadFile1)
                    .transform(transformation)
                    .into(holder.imgTheme);

            // The position is stored in the tag and read back on click to find the tapped design.
            holder.btnTheme.setTag(position);
            holder.btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int curPosition = (int)view.getTag();
                    Intent intent = new Intent(AluminumFrameDesignSelectActivity.this, AluminumFrameOptionActivity.class);
                    intent.putExtra("designInfo", (Serializable) designList.get(curPosition));
                    intent.putExtra("categoryInfo", (Serializable) categoryList.get(selectedCategory));
                    startActivity(intent);
                    // Finishing here means that backing out of the option screen does not return
                    // to this list.
                    finish();
                }
            });

            ViewGroup.LayoutParams param = holder.itemView.getLayoutParams();
            // A row collapses to zero height unless book_size contains the category code as a
            // substring and the first item's type is "frame"; this needs items to be non-empty,
            // and a book_size of "A1,A2" matches both A1 and A2.
            if (!design.book_size.contains(categoryList.get(selectedCategory).code) || !design.items.get(0).type.equals("frame")) {
                param.height = 0;
            } else {
                // Visible rows get a fixed height of 326dp, converted to pixels for this screen.
                param.height = Utils.convertDipToPixels(AluminumFrameDesignSelectActivity.this, 326.0F);
            }
            holder.itemView.setLayoutParams(param);
        }

        class DesignViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName, txtImgCount;
            private ImageView imgTheme;
            private Button btnTheme, btnThemeDetail;

            DesignViewHolder(View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtTitle);
                txtImgCount = itemView.findViewById(R.id.txtImgCnt);
                imgTheme = itemView.findViewById(R.id.imgTheme);
                btnTheme = itemView.findViewById(R.id.btnTheme);
                btnThemeDetail = itemView.findViewById(R.id.btnThemeDetail);
            }
        }
    }

    /**
     * Loads the category list on a background thread, with the wait dialog shown, and then sets up
     * the tabs on the main thread.
     */
    private class TaskInit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null) waitDlg.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Exceptions and OutOfMemoryError are caught, so when loading fails categoryList
                // keeps its earlier value or whatever the call returned, and checkResources
                // decides what happens next.
                categoryList = AluminumFrameServerXML.getCategoryList(AluminumFrameDesignSelectActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (waitDlg != null) waitDlg.dismiss();

            // With no categories no tabs or list are built, and only the network warning toast
            // appears.
            if (!checkResources()) {
                Toast.makeText(AluminumFrameDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            }
            else {
                // Picks the first category whose code equals the size extra, so with codes [A1,
                // A2, A3] a size of "A2" selects index 1; if nothing matches, selectedCategory
                // keeps its current value, which starts at 0.
                if (selectedSize != null && !selectedSize.isEmpty()) {
                    for (int j=0; j<categoryList.size(); j++)
                        if (selectedSize.equals(categoryList.get(j).code)) {
                            selectedCategory = j;
                            break;
                        }
                }
                else
                    selectedCategory = 0;

                initCategory();
            }
        }

        /*
         *  카테고리 리스트가 없을때 에러 처리
         */
        public Boolean checkResources() {
            // Returns false when the list is null or empty, the two cases where initCategory could
            // not index a category.
            Boolean bRet = true;
            if (categoryList == null || categoryList.size() == 0) {
                bRet = false;
            }
            return bRet;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called straight after finish, this turns off the exit animation.
        overridePendingTransition(0, 0);
    }

}
