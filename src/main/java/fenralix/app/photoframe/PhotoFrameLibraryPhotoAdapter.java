/*
 * Supplies one full-width page per library frame to the gallery, loading each thumbnail with
 * Picasso and scaling its height to keep the frame's aspect ratio at winWidth. The owner sets
 * winWidth before attaching the adapter and calls resetData when the list changes.
 */
package fenralix.app.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.R;
import fenralix.app.data.FrameLibrary;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.utils.RecycleUtils;

public class PhotoFrameLibraryPhotoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Weak references to views handed to RecycleUtils by recycle and recycleHalf.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private ArrayList<FrameLibrary> mListData = null;

	public PhotoFrameLibraryPhotoAdapter(Context context,ArrayList<FrameLibrary> list) {
		mContext = context;
		mListData = list;
	}
	/**
	 * Display width in pixels; page width and image height are both derived from it.
	 */
	public int winWidth;
	public int winHeight;
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Scales a bitmap so its longer side equals winWidth: with winWidth 1080, a 2000x1000 source
	 * becomes 1080x540 and a 1000x2000 source becomes 540x1080. The source is recycled only when a
	 * new bitmap was created.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			if(source.getWidth()>source.getHeight()){
				float width_factor = winWidth;
				int heightSize = (int) (width_factor / source.getWidth() * source.getHeight());
				Bitmap bmp = Bitmap.createScaledBitmap(source, (int)width_factor, heightSize, false);
				if (bmp != source) {
					source.recycle();
				}
				return bmp;
			}else{
				float width_factor = winWidth;
				int widthSize = (int) (width_factor / source.getHeight() * source.getWidth());
				Bitmap bmp = Bitmap.createScaledBitmap(source, widthSize,  (int)width_factor, false);
				if (bmp != source) {
					source.recycle();
				}
				return bmp;
			}
		}
 
		@Override
		public String key() {
			// The key includes winWidth so Picasso caches results for different widths separately.
			return "transformation" + " desiredWidth" + winWidth;
		}
	};
	/**
	 * Replaces the list reference and notifies the gallery to redraw.
	 */
	public void resetData(ArrayList<FrameLibrary> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
	}

	/**
	 * Recycles the oldest half (rounded down, so 2 of 5) and removes those entries from the head
	 * of the list.
	 */
	public void recycleHalf() {
		int halfLength = mRecycleList.size() / 2;
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, halfLength));
		for (int i = 0; i < halfLength; i++) {
			mRecycleList.remove(0);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		FrameLibrary frameLibrary = mListData.get(position);
		if (frameLibrary == null) {
			return null;
		}
		View mainView = null;
		mainView = convertView;
		// Only new views get their gallery layout params; reused convertViews keep theirs.
		if (mainView == null) {
			int fullWidth = frameLibrary.width;
			int realHeight = (int) (frameLibrary.height/((float)fullWidth/winWidth));
			mainView = inflater.inflate( R.layout.photoframe_libraryphoto_item, null);
			mainView.setLayoutParams(new Gallery.LayoutParams(winWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ImageView thumbImage = (ImageView) mainView.findViewById(R.id.thumbImage);
		try {
				Picasso.get()
				.load(FrameLibraryServerXML.thumbUrl + frameLibrary.fileName)
				.into(thumbImage);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		RelativeLayout.LayoutParams imgParams =	(RelativeLayout.LayoutParams)thumbImage.getLayoutParams();
		imgParams.width = winWidth;
		// Height keeps the frame's aspect ratio at winWidth: a 2000x3000 frame with winWidth 1080
		// gets 3000 / (2000 / 1080) = 1620.
		imgParams.height = (int) (frameLibrary.height/((float)frameLibrary.width/(float)winWidth)); 
		thumbImage.setLayoutParams(imgParams);
		thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Log.e("PhotoFrameLibraryPhotoAdapter", "image width = "+winWidth);
		return mainView;
	}
}
