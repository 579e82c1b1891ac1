/*
 * Shows a two-column grid of design, background or layout thumbnails and records the one the user
 * taps. A caller fills the public fields type, direction and itemList, then shows the dialog;
 * onCreate runs initDlg, which reads those fields to set the title and either bind itemList
 * directly or group layout items into numbered categories. For layouts, each category button calls
 * selectCategory, which swaps the grid's contents. Tapping a thumbnail copies its layoutXml,
 * backXml and bookContent into the public result fields, sets mIsDirty and dismisses, so the
 * caller reads the results after dismissal. Thumbnails are fetched through a Picasso instance that
 * is rebuilt in onStart and shut down in onStop.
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

import fenralix.app.R;
import fenralix.app.bigprint.DesignItem;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class BigPrintDesignDlg extends Dialog
{
    Context mContext;

    private RecyclerView listItem;
    private LinearLayout layoutCategory;
    private LinearLayout layoutCategoryContainer;

    /**
     * Input list set by the caller before show(); in layout mode selectCategory later replaces it
     * with one category's list.
     */
    public ArrayList<DesignItem> itemList = new ArrayList<>();

    private Picasso picasso;

    /**
     * True only after a thumbnail was picked; the close button resets it to false, and an
     * outside-touch cancel leaves it unchanged.
     */
    public boolean mIsDirty = false;

    /**
     * Result fields copied from the picked item, meaningful only when mIsDirty is true.
     */
    public String layoutXml = "";
    public String backXml = "";
    public String bookContent = "";

    /**
     * Selects the mode: "design" and "background" show a flat grid, and any other value shows
     * layout categories. direction "width" picks the landscape thumbnail ratio; any other value
     * picks the portrait one.
     */
    public String type = "";
    public String direction = "width";
    /**
     * Layout items grouped by category; list n-1 holds the items whose category value is n.
     */
    private ArrayList<ArrayList<DesignItem>> layoutList = new ArrayList<>();
    /**
     * Distinct category values in the order they first appear in itemList, one button each.
     */
    private ArrayList<Integer> layoutCategoryList = new ArrayList<>();

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Scales each downloaded bitmap to 150dp wide and keeps the aspect ratio, so cells get images
     * of a consistent width.
     */
    Transformation transformation = new Transformation()
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            int desiredWidth = GlobalFunction.dip2px(mContext, 150);
            // Example: with 150dp equal to 300px and a 600x400 source, the height is 300 / 600 *
            // 400 = 200.
            int desiredHeight = (int) ((float) desiredWidth / source.getWidth() * source.getHeight());

            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // createScaledBitmap may return the source itself when no scaling is needed, and
            // recycling it then would destroy the returned bitmap.
            if (result != source)
            {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key()
        {
            return "transformation" + " desiredWidth";
        }
    };

    public BigPrintDesignDlg()
    {
        super(null);
    }

    public BigPrintDesignDlg(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call
        // precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_bigprint_design);
        setCanceledOnTouchOutside(true);

        // Runs during the first show(), so type, itemList and direction must already be set.
        initDlg();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // initDlg builds the first instance before onStart runs, so this branch only rebuilds it
        // after an onStop has shut it down.
        if (picasso == null)
        {
            picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(mContext)).build();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Shutting down releases Picasso's resources, and clearing the field lets onStart build a
        // fresh instance if the dialog starts again.
        if (picasso != null)
        {
            picasso.shutdown();
            picasso = null;
        }
    }

    private void initDlg()
    {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.no_image_camera)
                .showImageOnFail(R.drawable.no_image_camera)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        // Gives this Picasso instance its own memory cache, cleared before use.
        LruCache lruCache = new LruCache(mContext);
        lruCache.clear();
        picasso = new Picasso.Builder(mContext).memoryCache(lruCache).build();

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        layoutCategoryContainer = (LinearLayout) findViewById(R.id.layoutCategoryContainer);
        listItem = (RecyclerView) findViewById(R.id.listItem);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mIsDirty = false;
                dismiss();
            }
        });

        // Only the layout mode shows the category strip; the other two modes hide it.
        if (type.equals("design"))
        {
            ((TextView) findViewById(R.id.txtTitle)).setText("디자인 변경");
            layoutCategory.setVisibility(View.GONE);
        }
        else if (type.equals("background"))
        {
            ((TextView) findViewById(R.id.txtTitle)).setText("배경 변경");
            layoutCategory.setVisibility(View.GONE);
        }
        else
        {
            ((TextView) findViewById(R.id.txtTitle)).setText("레이아웃 변경");
            layoutCategory.setVisibility(View.VISIBLE);

            for (int i = 0; i < itemList.size(); i++)
            {
                String[] temp = itemList.get(i).layoutXml.split("_");
                // The fifth "_"-separated token of layoutXml is the category number, e.g.
                // "a_b_c_d_2" gives 2; a name with fewer tokens or a non-numeric token throws
                // here.
                int categoryValue = Integer.parseInt(temp[4]);

                if (!layoutCategoryList.contains(categoryValue))
                {
                    layoutCategoryList.add(categoryValue);
                }

                // The grouping list grows by one each time a category value exceeds its current
                // size, so a value of n is stored at index n-1.
                if (layoutList.size() < categoryValue)
                {
                    layoutList.add(new ArrayList<DesignItem>());
                }

                layoutList.get(categoryValue - 1).add(itemList.get(i).cloneObject());
            }


            // Cleared before adding buttons so that a rebuild never leaves duplicate category
            // buttons.
            layoutCategoryContainer.removeAllViews();

            for (int i = 0; i < layoutCategoryList.size(); i++)
            {
                View view = getLayoutInflater().inflate(R.layout.item_category, layoutCategoryContainer, false);

                ((TextView) view.findViewById(R.id.txtCategory)).setText(String.valueOf(String.valueOf(layoutCategoryList.get(i)) + "분할"));
                // The button's position in the strip is stored as its tag and passed to
                // selectCategory as the index.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        selectCategory(index);
                    }
                });

                layoutCategoryContainer.addView(view);
            }
        }

        // Only the exact value "layout" selects the first category; other non-design,
        // non-background values build buttons but fill the grid with the whole itemList.
        if (type.equals("layout"))
        {
            selectCategory(0);
        }
        else
        {
            DesignAdapter adapter = new DesignAdapter(mContext, itemList);

            adapter.itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the adapter position set in onBindViewHolder, and it indexes the
                    // same itemList the adapter holds.
                    int pos = (int) view.getTag();

                    layoutXml = itemList.get(pos).layoutXml;
                    backXml = itemList.get(pos).backXml;
                    bookContent = itemList.get(pos).bookContent;

                    mIsDirty = true;

                    dismiss();
                }
            };

            listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
            listItem.setAdapter(adapter);
        }
    }


    /**
     * Highlights the tapped category button, makes its items the current itemList and rebinds the
     * grid with a new adapter.
     */
    private void selectCategory(final int index)
    {
        for (int i = 0; i < layoutCategoryContainer.getChildCount(); i++)
        {
            View view = layoutCategoryContainer.getChildAt(i);

            // The selected button gets bold accent-colored text and a visible underline; the
            // others revert to normal text with the underline hidden.
            if (i == index)
            {
                ((TextView) view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                ((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#FF5014"));
                view.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
            }
            else
            {
                ((TextView) view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                ((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#313431"));
                view.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
            }
        }

        // itemList is reassigned before the listener is built, so a tapped position indexes the
        // list this adapter shows.
        itemList = layoutList.get(index);

        DesignAdapter adapter = new DesignAdapter(mContext, itemList);
        adapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();

                layoutXml = itemList.get(pos).layoutXml;
                backXml = itemList.get(pos).backXml;
                bookContent = itemList.get(pos).bookContent;

                mIsDirty = true;

                dismiss();
            }
        };
        listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
        listItem.setAdapter(adapter);
    }


    /**
     * Binds DesignItem thumbnails into cells sized by the dialog's type and direction and loaded
     * through the dialog's Picasso instance.
     */
    class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder>
    {
        private ArrayList<DesignItem> itemList;
        private Context context;

        /**
         * Shared by every cell; the owning dialog sets it right after construction.
         */
        public View.OnClickListener itemClickListener;

        public DesignAdapter(Context context, ArrayList<DesignItem> list)
        {
            this.context = context;
            this.itemList = list;
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false);
            DesignViewHolder viewHolder = new DesignViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DesignViewHolder holder, int position)
        {
            DesignItem item = itemList.get(position);
            String urlPath;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layoutContainer.getLayoutParams();
            // Every cell is 150dp wide, and only the height below depends on the mode and
            // direction.
            params.width = Utils.convertDipToPixels(mContext, 150);

            if (type.equals("design"))
            {
                urlPath = Utils.getServer(mContext) + "/download/bigprint_s2/preview/";

                if (direction.equals("width"))
                {
                    // Example: a 300px width gives 300 * 565 / 800 = 211 with integer division;
                    // the portrait case swaps the ratio to 300 * 800 / 565 = 424.
                    params.height = params.width * 565 / 800;
                }
                else
                {
                    params.height = params.width * 800 / 565;
                }
            }
            else if (type.equals("background"))
            {
                urlPath = Utils.getServer(mContext) + "/download/bigprint_s2/background/";

                if (direction.equals("width"))
                {
                    // Example: a 300px width gives 300 * 410 / 581 = 211 in landscape and 300 *
                    // 581 / 410 = 425 in portrait.
                    params.height = params.width * 410 / 581;
                }
                else
                {
                    params.height = params.width * 581 / 410;
                }
            }
            else
            {
                urlPath = Utils.getServer(mContext) + "/download/bigprint_s2/layout/";

                if (direction.equals("width"))
                {
                    // Example: a 300px width gives 300 * 105 / 150 = 210 in landscape and 300 *
                    // 150 / 105 = 428 in portrait.
                    params.height = params.width * 105 / 150;
                }
                else
                {
                    params.height = params.width * 150 / 105;
                }
            }

            holder.layoutContainer.setLayoutParams(params);

            // The image URL is the server's folder for the current mode followed by the item's
            // url.
            picasso
                    .load(urlPath + item.url)
                    .transform(transformation)
                    .into(holder.imageThumb);

            // The position is stored on the item view so the shared click listener can locate the
            // tapped item.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount()
        {
            return itemList.size();
        }

        class DesignViewHolder extends RecyclerView.ViewHolder
        {
            private RelativeLayout layoutContainer;
            private ImageView imageThumb;


            DesignViewHolder(View view)
            {
                super(view);
                imageThumb = (ImageView) view.findViewById(R.id.imageThumb);
                layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
            }
        }
    }
}
