/*
 * Backs a list of the currently selected photos, taken from the shared static list
 * PhotoImageContents.selectedThumbIds. Each row shows a thumbnail loaded through the injected
 * ImageLoader. Its delete button carries the row's entry as a tag, so one listener can serve every
 * row.
 */
package fenralix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.photoprint.GalleryContents;

public class SelectedPhotoAdapter extends BaseAdapter
{
	private Context mContext;
	private View.OnClickListener mOnDeleteListener;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * Only the four-argument constructor sets the context, listener, options and loader that
	 * getView uses.
	 */
	public SelectedPhotoAdapter()
	{
	}
	/**
	 * 
	 * Instantiates a new selected image adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public SelectedPhotoAdapter(Context context, View.OnClickListener listener, DisplayImageOptions options, ImageLoader imageLoader)
	{
		mContext = context;
		mOnDeleteListener = listener;
		mOptions = options;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount()
	{
		// The row count is read from the shared static list on each call, so rows follow whatever
		// that list holds when the list view asks.
		return PhotoImageContents.selectedThumbIds.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.selphoto_selitem_new, null);
		String strImgUrl = "";
		PhotoImageContents.SelThumb fileinfo = PhotoImageContents.selectedThumbIds.get(position);
		if (fileinfo.Type == 0) {
			strImgUrl = "file://" + GalleryContents.getGalleryFileByThumbId(fileinfo.ThumbIds.longValue()).m_strFullPath;
		} else {
			strImgUrl = PhotoImageContents.SNS.elementAt(fileinfo.Type).SNSFiles.elementAt(fileinfo.ThumbIds.intValue()).m_strSmallUrl;
		}
		
		try
		{
			mImageLoader.displayImage(strImgUrl, (ImageView) v.findViewById(R.id.thumbImage), mOptions, null);
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
		}
		// The tag gives the shared listener the SelThumb whose button was pressed.
		v.findViewById(R.id.btnSelItemDelete).setTag(fileinfo);
		v.findViewById(R.id.btnSelItemDelete).setOnClickListener(mOnDeleteListener);
		
		return v;
	}

}
