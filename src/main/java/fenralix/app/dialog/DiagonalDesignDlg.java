/*
 * Lets the user pick a layout design from a category tab strip above a two-column grid of
 * thumbnails. The caller supplies layoutMap, keyed by category and orientation, and direction
 * before showing. initDlg derives the distinct categories, builds one tab per category and selects
 * the first. Each selectCategory call rebuilds the grid adapter for that category's list, and
 * thumbnails load through a Picasso instance that onStop shuts down and onStart rebuilds. Choosing
 * a thumbnail stores its layoutXml, sets mIsDirty and dismisses; the close button clears mIsDirty
 * instead.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import fenralix.app.R;
import fenralix.app.bigprint.DesignItem;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DiagonalDesignDlg extends Dialog {
    Context mContext;
    /**
     * Orientation suffix for map keys; "width" gives landscape-shaped cells and any other value
     * portrait-shaped ones.
     */
    public String direction;
    /**
     * Must be set before the dialog is first shown, because initDlg reads it in onCreate; the
     * first "_"-separated token of each key is the category.
     */
    public LinkedHashMap<String, ArrayList<DesignItem>>  layoutMap;
    private RecyclerView listItem;
    private LinearLayout layoutCategory, layoutCategoryContainer;
    /**
     * Replaced with the current category's list on every selectCategory call; the item click
     * listener reads this field, so positions refer to the list currently shown.
     */
    public ArrayList<DesignItem> itemList = new ArrayList<>();
    DisplayImageOptions options;
    private Picasso picasso;

    /**
     * Result of the last pick: layoutXml holds the chosen item's layoutXml value, and mIsDirty is
     * true only after a thumbnail was tapped and false after the close button.
     */
    public String layoutXml;
    public boolean mIsDirty = false;

    private ArrayList<String> categoryList = new ArrayList<>();
    ImageLoader imageLoader = ImageLoader.getInstance();

    // Scales thumbnails to a fixed width, keeping the aspect ratio
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Width is 150dp in pixels and height keeps the source ratio: at density 2 the width
            // is 300px, so a 600x400 source becomes 300x200.
            int desiredWidth = (int) GlobalFunction.dip2px(mContext, 150f);
            int desiredHeight = (int) (1f * desiredWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // createScaledBitmap can return the source itself when no scaling is needed, so the
            // source is recycled only when a new bitmap was made.
            if (result != source) source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso adds this key to the cache key, so transformed and untransformed loads of
            // the same URL are cached separately.
            return "transformation desiredWidth";
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_bigprint_design);
        setCanceledOnTouchOutside(true);
        initDlg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate runs before onStart and initDlg already builds an instance, so a new one is
        // made here only after onStop has shut the previous one down.
        if (picasso == null) {
            LruCache memoryCache = new LruCache(mContext);
            picasso = new Picasso.Builder(mContext).memoryCache(memoryCache).build();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (picasso != null) {
            // Shutting down releases the instance's cache and threads; the field is nulled so
            // onStart knows to rebuild it.
            picasso.shutdown();
            picasso = null;
        }
    }

    public DiagonalDesignDlg() {
        super(null);
    }

    public DiagonalDesignDlg(Context context) {
        super(context);
        mContext = context;
    }

    private void initDlg() {
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub).showImageForEmptyUri(R.drawable.no_image_camera).showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).resetViewBeforeLoading(true).build();

        LruCache memoryCache = new LruCache(mContext);
        memoryCache.clear();
        picasso = new Picasso.Builder(mContext).memoryCache(memoryCache).build();

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        layoutCategoryContainer = (LinearLayout) findViewById(R.id.layoutCategoryContainer);

        listItem = (RecyclerView) findViewById(R.id.listItem);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDirty = false;
                dismiss();
            }
        });

        ((TextView)findViewById(R.id.txtTitle)).setText("레이아웃 변경");
        layoutCategory.setVisibility(View.VISIBLE);

        // Keys are "<category>_<direction>"; collect the distinct categories
        Iterator<Map.Entry<String, ArrayList<DesignItem>>> iter = layoutMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<DesignItem>> entry = iter.next();
            // For a key like "basic_width" the category is "basic"; contains() keeps each category
            // once, in first-seen order, since a LinkedHashMap iterates in insertion order.
            String[] keyTokens = entry.getKey().split("_");
            if (!categoryList.contains(keyTokens[0])) {
                categoryList.add(keyTokens[0]);
            }
        }
        layoutCategoryContainer.removeAllViews();

        for (int i = 0; i < categoryList.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.item_category, layoutCategoryContainer, false);
            ((TextView) v.findViewById(R.id.txtCategory)).setText(categoryList.get(i));
            // The tag is the index into categoryList, which matches the child index because tabs
            // are added in list order.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    selectCategory(position);
                }
            });
            layoutCategoryContainer.addView(v);
        }
        // Opens on the first category in map order.
        selectCategory(0);
    }

    private void selectCategory(int position) {
        // Highlights only the tab at position (bold, orange, underline bar shown) and resets every
        // other tab.
        for (int i = 0; i < layoutCategoryContainer.getChildCount(); i++) {
            View v = layoutCategoryContainer.getChildAt(i);
            if (i == position) {
                ((TextView)v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                ((TextView)v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#FF5014"));
                v.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
            } else {
                ((TextView)v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                ((TextView)v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#313431"));
                v.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
            }
        }

        // Rebuilds the key from category and direction, e.g. "basic" and "width" give
        // "basic_width".
        itemList = layoutMap.get(categoryList.get(position)+"_"+direction);
        DesignAdapter adapter = new DesignAdapter(mContext, itemList);
        adapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set to the adapter position in onBindViewHolder, and itemList is the
                // same list the adapter binds.
                int position = (int) v.getTag();
                layoutXml = itemList.get(position).layoutXml;
                mIsDirty = true;
                dismiss();
            }
        };

        // A fresh two-column grid manager and adapter are set on each category switch, which
        // resets the grid to the new list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        listItem.setLayoutManager(mLayoutManager);
        listItem.setAdapter(adapter);
    }

    class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        private Context context;
        private ArrayList<DesignItem> itemList;

        public View.OnClickListener itemClickListener;

        public DesignAdapter(Context context, ArrayList<DesignItem> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false);
            return new DesignViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DesignViewHolder h, int position) {
            final DesignViewHolder holder = h;
            final DesignItem item = itemList.get(position);

            LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)holder.layoutContainer.getLayoutParams();

            // Cells are 150dp wide and the height follows the orientation, e.g. a 300px width
            // gives 210px for "width" and 428px otherwise, since 300*150/105 is truncated by
            // integer division.
            lay.width = Utils.convertDipToPixels(mContext, 150);
            String folder = Utils.getServer(mContext) + "download/diagonal_s1/layout/";

            if (direction.equals("width")) {
                lay.height = lay.width * 105 / 150;
            } else {
                lay.height = lay.width * 150 / 105;
            }
            holder.layoutContainer.setLayoutParams(lay);

            // The thumbnail URL is the server base plus a fixed folder plus the item's url;
            // picasso is non-null here only while the dialog is started.
            picasso.load(folder + item.url).transform(transformation).into(holder.imageThumb);

            // Storing the position as the tag lets the single shared listener find which item was
            // tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        class DesignViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageThumb;
            private RelativeLayout layoutContainer;

            DesignViewHolder(View itemView) {
                super(itemView);
                imageThumb = (ImageView) itemView.findViewById(R.id.imageThumb);
                layoutContainer = (RelativeLayout) itemView.findViewById(R.id.layoutContainer);
            }
        }
    }
}
