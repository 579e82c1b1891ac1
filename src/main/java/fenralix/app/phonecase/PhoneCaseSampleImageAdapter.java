/*
 * Feeds a Gallery with one full-size image per SampleImageInfo, loaded from the server address
 * plus the entry's img path through Universal Image Loader. The constructor sets the display
 * options and initializes the shared ImageLoader singleton. getView then uses both for every item.
 */
package fenralix.app.phonecase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import fenralix.app.utils.Utils;

public class PhoneCaseSampleImageAdapter extends BaseAdapter {

	private Context context;
	private DisplayImageOptions options;
	private ArrayList<SampleImageInfo> arrImage;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public PhoneCaseSampleImageAdapter(Context c, ArrayList<SampleImageInfo> arrImageInfo) {
		context = c;
		arrImage = arrImageInfo;
		
		// Images are cached in memory and on disk and scaled with EXACTLY. The view is not cleared
		// before a load.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).build();
		
		// The memory cache holds weak references, and the disk cache is capped at 100 × 1024 ×
		// 1024 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
        .defaultDisplayImageOptions(options)
        .memoryCache(new WeakMemoryCache())
        .discCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {		
		return arrImage.size();
	}

	@Override
	public Object getItem(int position) {		
		return arrImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is created for every call, and convertView is ignored.
		ImageView poster = new ImageView(context);
	
		SampleImageInfo info = arrImage.get(position);
		
		// The URL is the server base from Utils.getServer followed by the entry's img path.
		imageLoader.displayImage(Utils.getServer(context) + info.img, poster, options);
		poster.setAdjustViewBounds(true);
		poster.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

		return poster;
	}
}
