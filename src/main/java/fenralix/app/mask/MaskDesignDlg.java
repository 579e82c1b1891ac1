/*
 * Dialog that shows the available layouts from MaskServerXML.getLayoutList as a two-column grid of
 * thumbnails. Tapping a cell stores that item's xml in layoutXml, sets mIsDirty to true and
 * dismisses the dialog, while the close button clears mIsDirty. The caller reads these public
 * fields after the dialog is dismissed. A Picasso instance is built in initDlg, shut down in
 * onStop and rebuilt in onStart, and every cell loads its thumbnail through it.
 */
package fenralix.app.mask;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import fenralix.app.R;
import fenralix.app.bigprint.DesignItem;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MaskDesignDlg extends Dialog
{
	private RecyclerView listItem;
	private LinearLayout layoutCategoryContainer;
	private LinearLayout layoutCategory;
	
	DisplayImageOptions options;

	public ArrayList<MaskDesignInfo.MaskItemInfo> itemList = new ArrayList<>();
	public String direction;
	/**
	 * Height-to-width ratio applied to each thumbnail cell; with a 150dp width of 450px, a rate of
	 * 1.5 gives a 675px-high cell.
	 */
	public float layoutImageRate;
	public boolean mIsDirty = false;
	public LinkedHashMap<String,ArrayList<DesignItem>> layoutMap;
	public String layoutXml;

	private ArrayList<String> categoryList = new ArrayList<String>();
	Context mContext;

	ImageLoader imageLoader = ImageLoader.getInstance();    
	private Picasso picasso;

	/**
	 * Scales each loaded thumbnail to 150dp wide while keeping its aspect ratio. For example, a
	 * 600x800 source at 450px target width gives a ratio of 0.75 and a 450x600 result.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			int desiredWidth = GlobalFunction.dip2px(mContext, 150);
			float scaleRatio = (float)desiredWidth / source.getWidth();
			int desiredHeight = (int)( scaleRatio * source.getHeight() );
			Bitmap result = Bitmap. createScaledBitmap(source, desiredWidth, desiredHeight, false);
			// createScaledBitmap can return the source itself when no scaling is needed, and
			// recycling it then would destroy the returned bitmap.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso folds this key into its cache key for transformed images; it is the same on
			// every call.
			return "transformation" + " desiredWidth";
		}
	};

	public MaskDesignDlg()
	{
		super(null);
	}

	public MaskDesignDlg(Context context, float layoutImageRate)
	{
		super(context);
		mContext = context;
		this.layoutImageRate = layoutImageRate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_bigprint_design);
		setCanceledOnTouchOutside(true);
		
		initDlg();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A Picasso instance that has been shut down cannot load again, so one is rebuilt when the
		// dialog returns after onStop.
		if (picasso == null)
		{
			picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(mContext)).build();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Shutting down releases Picasso's threads and cache; the field is nulled so onStart knows
		// to rebuild it.
		if (picasso != null)
		{
			picasso.shutdown();
			picasso = null;
		}
	}

	private void initDlg() {	
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.build();
		
		
		LruCache memoryCache = new LruCache(mContext);
		memoryCache.clear();
		// onCreate runs before the first onStart, so onStart finds this instance already set and
		// does not replace it.
		picasso = new Picasso.Builder(mContext)
				.memoryCache(memoryCache)
				.build();
		
		layoutCategory = findViewById(R.id.layoutCategory);
		layoutCategoryContainer = findViewById(R.id.layoutCategoryContainer);
		listItem = findViewById(R.id.listItem);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsDirty = false;
				dismiss();
			}
		});

		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText("레이아웃 변경");

		// Only the layout grid is used here; the category bar stays hidden.
		layoutCategory.setVisibility(View.GONE);

		makLayoutList();
	}

	private void makLayoutList() {
				
		itemList = MaskServerXML.getLayoutList(mContext,false);
		
		DesignAdapter adapter = new DesignAdapter(mContext, itemList);

		adapter.itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the adapter position set in onBindViewHolder, which indexes the
				// same list the adapter displays.
				int pos = (int) v.getTag();
				layoutXml = itemList.get(pos).xml;
				mIsDirty = true;
				dismiss();
			}
		};
		listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
		listItem.setAdapter(adapter);
	}

	/**
	 * Binds each layout entry to a fixed-width thumbnail cell and hands every click to the shared
	 * itemClickListener.
	 */
	class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {

		private Context context;
		/**
		 * Holds the dialog's list by reference, so the positions it binds match the indexes used
		 * in the click handler.
		 */
		private ArrayList<MaskDesignInfo.MaskItemInfo> itemList;
		public View.OnClickListener itemClickListener;

		public DesignAdapter(Context context, ArrayList<MaskDesignInfo.MaskItemInfo> itemList) {
			this.context = context;
			this.itemList = itemList;
		}

		@NonNull
		@Override
		public DesignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false);
			return new DesignViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull DesignViewHolder holder, int position) {
			MaskDesignInfo.MaskItemInfo item = itemList.get(position);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layoutContainer.getLayoutParams();
			// Every cell is 150dp wide, and its height is that width times layoutImageRate.
			int width = Utils.convertDipToPixels(mContext, 150);

			// The thumbnail URL is the server address, this folder path and the item's thumb value
			// joined directly.
			String thumbPath = Utils.getServer(mContext) + "download/mask_s1/layout/";
			layoutParams.width = width;
			layoutParams.height = (int) (width * layoutImageRate);

			holder.layoutContainer.setLayoutParams(layoutParams);
			
			picasso
					.load(thumbPath + item.thumb)
					.transform(transformation)
					.into(holder.imageThumb);

			// Recycled holders get their tag rewritten on each bind, so a click always reports the
			// position currently shown.
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(itemClickListener);
		}

		@Override
		public int getItemCount() {
			return itemList.size();
		}

		class DesignViewHolder extends RecyclerView.ViewHolder {

			private RelativeLayout layoutContainer;
			private ImageView imageThumb;

			DesignViewHolder(View itemView) {
				super(itemView);

				imageThumb = itemView.findViewById(R.id.imageThumb);
				layoutContainer = itemView.findViewById(R.id.layoutContainer);
			}
		}
	}
}
