/*
 * Shows the big-print design picker. It reads the product size and the starting category from the
 * launching intent, takes the design, category and option lists held statically by
 * BigPrintServerXML, and keeps the option whose size string matches. Category buttons change the
 * shared selectedCategory index, and the adapter reads that index on every bind to show only
 * designs of matching size and direction. Tapping a design sends it, the selected category and the
 * matched option to BigPrintOptionActivity and closes this screen.
 */
package fenralix.app.bigprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class BigPrintDesignSelectActivity extends BaseActivity implements View.OnClickListener {

    // Variables
    private ArrayList<DesignInfo> designList = new ArrayList<>();
    private ArrayList<DesignCategoryInfo> categoryList = new ArrayList<>();
    /**
     * Stays null when no option's bookSize matches the size string for productType, and is then
     * passed on as null.
     */
    private ProductOption productOption;
    private int productType;
    private LinearLayout layoutCategory;

    private DesignAdapter designAdapter;

    /**
     * Index into categoryList that decides which category button looks selected and which designs
     * the adapter shows.
     */
    private int selectedCategory = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_big_print_design_select);
        initActivity();
    }

    private void initActivity() {
        // Both extras default to 0 when absent, so a missing category means the first one.
        productType = getIntent().getIntExtra("Product", 0);
        selectedCategory = getIntent().getIntExtra("category", 0);

        layoutCategory = findViewById(R.id.layoutCategory);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        // These are reference assignments, so this screen reads the same lists that
        // BigPrintServerXML holds.
        designList = BigPrintServerXML.arrDesignList;
        categoryList = BigPrintServerXML.categoryList;
        // The loop stops at the first option whose bookSize equals the size string for
        // productType.
        for (ProductOption productOption : BigPrintServerXML.arrOptionList) {
            if(productOption.bookSize.equals(GlobalFunction.getBigPrintSizeStr(productType))) {
                this.productOption = productOption;
                break;
            }
        }

        // Runs after the lists are set, since it walks categoryList and builds the adapter that
        // reads designList.
        initCategoryList();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.btnInformation) {
            Intent infoIntent = new Intent(this, WebViewActivity.class);
            infoIntent.putExtra("TITLE","상품안내");
            infoIntent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_big_print.asp");
            startActivity(infoIntent);
        }
    }

    private void initCategoryList() {
        for (int i = 0; i < categoryList.size(); i++) {
            DesignCategoryInfo category = categoryList.get(i);

            ImageView imgCategory;
            // Each category binds to one of two fixed image views by direction: "width" goes to
            // imageHorizontal and anything else to imageVertical. A later category with the same
            // direction takes over that view's image, tag and listener.
            if(category.direction.equals("width")) imgCategory = findViewById(R.id.imageHorizontal);
            else imgCategory = findViewById(R.id.imageVertical);
            // The selected index gets the btn_out image and the others get btn_on.
            if(i == selectedCategory) {
                imageLoader.displayImage(category.btn_out, imgCategory, options);
            } else {
                imageLoader.displayImage(category.btn_on, imgCategory, options);
            }

            imgCategory.setTag(i);
            imgCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int clickedCategory = (Integer)view.getTag();
                    selectedCategory = clickedCategory;
                    DesignCategoryInfo categoryInfo = categoryList.get(clickedCategory);
                    imageLoader.displayImage(categoryInfo.btn_out, (ImageView)view, options);

                    // Resets every other child of layoutCategory to its btn_on image, using the
                    // child index as the categoryList index.
                    for(int i = 0; i < layoutCategory.getChildCount(); i++) {
                        if(clickedCategory == i) continue;
                        View view2 = layoutCategory.getChildAt(i);
                        DesignCategoryInfo info = categoryList.get(i);
                        imageLoader.displayImage(info.btn_on, (ImageView)view2, options);
                    }

                    // Rebinding all rows reapplies the size and direction filter in
                    // onBindViewHolder for the new category.
                    designAdapter.notifyDataSetChanged();
                }
            });
        }

        designAdapter = new DesignAdapter();
        RecyclerView listDesign = findViewById(R.id.listDesign);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listDesign.setLayoutManager(layoutManager);
        listDesign.setAdapter(designAdapter);
    }

    /**
     * Binds every design in designList but hides those that don't fit by giving them zero height
     * rather than removing them, so adapter positions match designList indexes.
     */
    private class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {

        @Override
        public int getItemCount() {
            return designList.size();
        }

        @NonNull
        @Override
        public DesignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DesignViewHolder(LayoutInflater.from(BigPrintDesignSelectActivity.this).inflate(R.layout.item_bigprint_design, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DesignViewHolder holder, int position) {
            DesignInfo designInfo = designList.get(position);
            holder.txtName.setText(designInfo.name);
            holder.txtImgCount.setVisibility(View.GONE);
            holder.btnThemeDetail.setVisibility(View.GONE);
            // The thumbnail comes from the design's first item, so each design needs at least one
            // item. The transformation below scales it.
            Picasso.get().load(Utils.getServer(BigPrintDesignSelectActivity.this) + "/download/bigprint_s2/preview/" + designInfo.items.get(0).thumb).transform(transformation).into(holder.imgTheme);
            // The position is kept in the tag because the listener is set again each time the
            // holder is rebound.
            holder.btnTheme.setTag(position);
            holder.btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int designPosition = (int)view.getTag();
                    Intent intent = new Intent(BigPrintDesignSelectActivity.this, BigPrintOptionActivity.class);
                    intent.putExtra("designInfo", designList.get(designPosition));
                    intent.putExtra("categoryInfo", categoryList.get(selectedCategory));
                    intent.putExtra("productOption", productOption);
                    startActivity(intent);
                    finish();
                }
            });

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Example: if book_size contains the size string for productType and both the selected
            // category and the design have direction "width", the row is 326dp tall. A design with
            // another direction gets height 0 and is not seen.
            if(designInfo.book_size.contains(GlobalFunction.getBigPrintSizeStr(productType)) && categoryList.get(selectedCategory).direction.equals(designInfo.direction)) {
                params.height = Utils.convertDipToPixels(BigPrintDesignSelectActivity.this, 326);
            } else {
                params.height = 0;
            }
            holder.itemView.setLayoutParams(params);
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

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetHeight = GlobalFunction.dip2px(BigPrintDesignSelectActivity.this, 200);

            // Scale to a fixed height, keeping the aspect ratio
            int targetWidth = (int) ((float) targetHeight / source.getHeight() * source.getWidth());
            // Example: a 400x300 bitmap with a 600px target height gives width 600/300*400 = 800,
            // so the result is 800x600.
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so every use of this transformation shares
            // the same constant key.
            return "transformation" + " desiredWidth";
        }
    };
}
