/*
 * Adapter that builds one gallery page per photo in the cart's photo list, each page a decoded and
 * rotated main image under a crop-line overlay. Building a page also writes the decoded bitmap's
 * size back into the photo and gives the photo a default crop on first display, which the
 * gallery's crop editing then relies on. Each page built is tracked by a weak reference. This lets
 * recycle free them all, and on out-of-memory it lets the oldest half be freed before a retry.
 */
package fenralix.app.photoprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

public class PrintOptionImageAdapter extends BaseAdapter {

    private Context mContext;
    private PrintOptionGallery mGallery;
    /**
     * Holds the oldest views first: getView appends to the end and recycleHalf trims from the
     * front.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    private CartInfo mPrintInfo;
    
    public PrintOptionImageAdapter(Context ctx, PrintOptionGallery gallery, CartInfo printInfo) {
    	this.mContext = ctx;
    	this.mGallery = gallery;
    	this.mPrintInfo = printInfo;
    }

    public int getCount() {
        return mPrintInfo.photoList.size();
    }

    public Object getItem(int position) {
        return mPrintInfo.photoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    public void recycle() {
        RecycleUtils.recursiveRecycle(mRecycleList);
    }

    /**
     * Recycle half of views and clear it from current mRecycleList
     * 
     */
    public void recycleHalf() {
        // Uses integer halving, so with 5 tracked views the first 2 are recycled and removed,
        // leaving 3.
        int recycleSize = mRecycleList.size()/2;
        List<WeakReference<View>> subList = mRecycleList.subList(0, recycleSize);
        RecycleUtils.recursiveRecycle(subList);
        for (int i = 0; i < recycleSize; i++) {
        	// Removing index 0 repeatedly drops the same entries the subList covered. The subList
        	// is a view of this list, so it is not used after this point.
        	mRecycleList.remove(0);
        }
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView ivMainPhoto = null;
    	ImageView ivCropPhoto = null;
    	// A fresh view is inflated on every call, and convertView is not reused.
    	View vg = LayoutInflater.from(mContext).inflate(R.layout.printoption_imageview, null);

    	ivMainPhoto = (ImageView) vg.findViewById(R.id.imgMainPhoto);            
        ivCropPhoto = (ImageView) vg.findViewById(R.id.imgCropPhoto);
      
    	try {
        	PrintPhoto photoFile = mPrintInfo.photoList.get(position);
        	// Read from the stored size before that size is overwritten below.
        	boolean isLandscape = (photoFile.m_nWidth > photoFile.m_nHeight)?true:false;
        	
        	Bitmap bitmap = PrintOptionImageUtils.getRotatedBitmap(Utils.getSafeDecodeBitmap(photoFile.m_strFullPath, 1000), isLandscape);
            ivMainPhoto.setImageBitmap(bitmap);
            // Stores the bitmap's size so the gallery's view-to-photo ratios match the image
            // actually shown.
            photoFile.m_nWidth = bitmap.getWidth();
            photoFile.m_nHeight = bitmap.getHeight();
            
            // A value of -1 marks a photo whose crop was never set.
            if(photoFile.m_cropLeft == -1)
            	PrintOptionImageUtils.setCropCoordinate(photoFile);
            
            ivCropPhoto.setImageBitmap(PrintOptionImageUtils.showCropLine(mContext, photoFile, 0, 0, 0));
        } catch (OutOfMemoryError e) {
            // Rethrows when no more views are tracked than the gallery currently shows, or when
            // too few are tracked for recycleHalf to free any. Otherwise
            // it frees the oldest half, requests GC and retries; each retry shrinks the list until
            // the rethrow condition holds.
            if (mRecycleList.size() <= parent.getChildCount() || mRecycleList.size() / 2 == 0) {
                throw e;
            }
            Log.w("" + this, e.toString());
            recycleHalf();
            System.gc();
            return this.getView(position, convertView, parent);
        }
    	
    	vg.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //save the view reference become Garbage Collector friendly
        mRecycleList.add(new WeakReference<View>(vg));

        return vg;
    }
}
