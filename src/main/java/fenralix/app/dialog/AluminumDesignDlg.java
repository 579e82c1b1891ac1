/*
 * Shows a dialog of layout designs grouped by category, with two thumbnails per row, and reports
 * the layout the user picks. Before show, the caller must fill layoutMap, whose keys take the form
 * category_direction, and must set direction. After dismiss, mIsDirty tells whether a design was
 * chosen, and layoutXml holds the chosen design. Thumbnails load through a Picasso instance owned
 * by the dialog: initDlg creates it, onStart rebuilds it after a stop, and onStop shuts it down.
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

public class AluminumDesignDlg extends Dialog {

	Context mContext;
	private LinearLayout layoutCategory;
	private LinearLayout layoutCategoryContainer;
	private RecyclerView listItem;
	public ArrayList<DesignItem> itemList = new ArrayList<>();

	/**
	 * True only after a design tile is tapped; closing with the button resets it to false.
	 */
	public boolean mIsDirty = false;

	public String direction;

	private ArrayList<String> categoryList = new ArrayList<>();
	/**
	 * Keys are category plus "_" plus direction; the LinkedHashMap's insertion order sets the
	 * order of the category tabs.
	 */
	public LinkedHashMap<String, ArrayList<DesignItem>> layoutMap;

	/**
	 * Output value, set to the tapped design's layoutXml just before dismiss.
	 */
	public String layoutXml;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public AluminumDesignDlg() {
		super(null);
	}

	public AluminumDesignDlg(Context context) {
		super(context);
		mContext = context;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dlg_bigprint_design);
		this.setCanceledOnTouchOutside(true);

		initDlg();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Covers a dialog shown again after onStop has shut down and cleared the previous
		// instance; on first show, initDlg has already built one.
		if (picasso == null) {
			picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(mContext)).build();
		}
	}

	@Override
	protected void onStop() {
		if (picasso != null) {
			// Releases the loader's resources; the null lets onStart build a new one on the next
			// show.
			picasso.shutdown();
			picasso = null;
		}
		super.onStop();
	}


	private void initDlg(){
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera).showImageOnFail(R.drawable.no_image_camera)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).resetViewBeforeLoading(true).build();

		// Starts the thumbnail loader with an emptied memory cache.
		LruCache lruCache = new LruCache(mContext);
		lruCache.clear();
		this.picasso = new Picasso.Builder(mContext).memoryCache(lruCache).build();

		layoutCategory = (LinearLayout)findViewById(R.id.layoutCategory);
		layoutCategoryContainer = (LinearLayout)findViewById(R.id.layoutCategoryContainer);
		listItem = (RecyclerView)findViewById(R.id.listItem);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsDirty = false;
				dismiss();
			}
		});
		((TextView)findViewById(R.id.txtTitle)).setText("레이아웃 변경");

		layoutCategory.setVisibility(View.VISIBLE);

		// Collects unique category names from the text before the first underscore, e.g. keys
		// basic_width, basic_height and art_width give [basic, art].
		Iterator<Map.Entry<String, ArrayList<DesignItem>>> it = layoutMap.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<String, ArrayList<DesignItem>> e = it.next();
			String key = e.getKey();
			String[] str = key.split("_");
			if (!categoryList.contains(str[0])) categoryList.add(str[0]);
		}

		// Adds one tab per category, tagged with its position so that the shared click handler
		// knows which one was tapped.
		layoutCategoryContainer.removeAllViews();
		for (int i = 0; i < categoryList.size(); i++){
			View v = getLayoutInflater().inflate(R.layout.item_category, layoutCategoryContainer, false);
			((TextView)v.findViewById(R.id.txtCategory)).setText(categoryList.get(i));

			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (int)view.getTag();
					selectCategory(index);
				}
			});

			layoutCategoryContainer.addView(v);
		}

		// Opens on the first category, which assumes layoutMap holds at least one key.
		selectCategory(0);
	}

	/**
	 * Highlights the chosen tab, then replaces the grid with that category's designs for the
	 * current direction, e.g. index 0 of [basic, art] with direction "width" looks up basic_width.
	 */
	private void selectCategory(int index){
		for (int i = 0; i < layoutCategoryContainer.getChildCount(); i++){
			View v = layoutCategoryContainer.getChildAt(i);
			if (i == index){
				((TextView)v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
				((TextView)v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#FF5014"));
				v.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
			}
			else{
				((TextView)v.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
				((TextView)v.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#313431"));
				v.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
			}
		}

		// Reassigns the field that the click listener below reads, so a tap always resolves
		// against the list shown now.
		itemList = layoutMap.get(categoryList.get(index) + "_" + direction);

		DesignAdapter designAdapter = new DesignAdapter(mContext, itemList);
		designAdapter.itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each row's tag is its adapter position, set in onBindViewHolder.
				int index = (int)view.getTag();
				layoutXml = itemList.get(index).layoutXml;
				mIsDirty = true;
				dismiss();
			}
		};

		listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
		listItem.setAdapter(designAdapter);
	}

	/**
	 * Binds each DesignItem to a thumbnail tile and passes every tap to the one listener set by
	 * selectCategory.
	 */
	class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder>{
		private Context context;
		private ArrayList<DesignItem> itemList;
		public View.OnClickListener itemClickListener;

		public DesignAdapter(Context context, ArrayList<DesignItem> itemList){
			this.context = context;
			this.itemList = itemList;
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

		@Override
		public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false);
			DesignViewHolder holder = new DesignViewHolder(v);
			return holder;
		}

		@Override
		public void onBindViewHolder(DesignViewHolder holder, int position) {
			DesignItem data = itemList.get(position);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.layoutContainer.getLayoutParams();
			// Tiles are 150dp wide, and the height follows a 150:105 aspect set by direction, e.g.
			// 300px wide gives 210px for "width" and 300*150/105 → 428px otherwise.
			lp.width = Utils.convertDipToPixels(mContext, 150);
			// The image path is built from the server address, a fixed folder and the item's own
			// url.
			String Url = Utils.getServer(mContext) + "/download/aluminum_s1/layout/";
			if (direction.equals("width")){
				//width
				lp.height = lp.width * 105 / 150;
			}
			else{
				//height
				lp.height = lp.width * 150 / 105;
			}

			holder.layoutContainer.setLayoutParams(lp);

			Url += data.url;
			picasso.load(Url).transform(transformation).into(holder.imageThumb);
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(itemClickListener);
		}

		@Override
		public int getItemCount() {
			return itemList.size();
		}
	}

	private Picasso picasso;
	/**
	 * Scales each downloaded image to 150dp wide and keeps its aspect, e.g. a 600x400 source at a
	 * 300px target gives 300x200.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = GlobalFunction.dip2px(mContext, 150);
			int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key in its cache key; it is the same for every image because the
			// target width is fixed.
			return "transformation" + " desiredWidth";
		}
	};
}
