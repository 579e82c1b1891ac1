/*
 * Supplies a Gallery with one ImageView per page template in the static
 * CalendarCurlActivity.mPageListTemplate. Each view is rendered by CalendarUtils.getCalendarPage
 * from the adapter's calendar. Views are created fresh on every call and tracked only through weak
 * references.
 */
package fenralix.app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.data.CalendarInfo;

public class CalendarImageAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Weak references let created views be collected; cleared entries are pruned on each getView
     * call.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    private CalendarInfo mCurCalendar;
    
    public CalendarImageAdapter(Context context, CalendarInfo p_calendar) {
        mContext = context;
        mCurCalendar	= p_calendar;
    }

    @Override
    public int getCount() {
    	// Before the templates are built, the gallery shows no pages.
    	if ( CalendarCurlActivity.mPageListTemplate == null )
    		return 0;
        return CalendarCurlActivity.mPageListTemplate.size();
    }

    @Override
    public Object getItem(int position) {
        return CalendarCurlActivity.mPageListTemplate.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so every call renders its page anew.
        ImageView imageView = new ImageView(mContext);
        Bitmap bitmap = null;
        Log.e("Calander - getView : Positon-", String.valueOf(position));
        // Any exception while rendering is logged, and the ImageView is still returned without an
        // image.
        try {
        	bitmap = CalendarUtils.getCalendarPage(mContext, this, mCurCalendar, position);
        	Log.e("Calander - getView : getCalendarPage", "");

        	if ( bitmap != null && !bitmap.isRecycled()) {
        		imageView.setImageBitmap(bitmap);
        	} else {
        		Log.e("Calander - getView : bitmap : Exception:", "null or recycled");	
        	}
		} catch (Exception e) {
			Log.e("Calander - getView : getCalendarPage : Exception:", e.toString());
		}

        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Walking backwards keeps the indices valid while cleared references are removed.
        for (int i = mRecycleList.size() - 1; i >= 0; i--) {
            if (mRecycleList.get(i).get() == null)
                mRecycleList.remove(i);
        }
        mRecycleList.add(new WeakReference<View>(imageView));

        return imageView;
    }
}
