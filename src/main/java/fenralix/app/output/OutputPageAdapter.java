/*
 * Supplies one OutputPageFragment per page index to a ViewPager and keeps weak references to each
 * fragment's recycle layout, so their views can later be freed through RecycleUtils.
 * getItemPosition serves as a refresh hook that makes each live fragment redraw or drop its
 * selection.
 */
package fenralix.app.output;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.utils.RecycleUtils;

public class OutputPageAdapter extends FragmentPagerAdapter {
    /**
     * True makes getItemPosition redraw each fragment; false only clears its selection.
     */
    public boolean isInavidate = true;
	public Context mContext;
	public OutputInfo mmCurOutput;
	public int mPageCount;
	public ViewPager mPager;
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public OutputPageAdapter(FragmentManager fm, int pagecount, Context context, OutputInfo curOutput, ViewPager pager) {
		super(fm);
		mPageCount = pagecount;
		mmCurOutput = curOutput;
		mContext = context;
		mPager = pager;		
	}
	
	@Override
	public Fragment getItem(int position) {
		OutputPageFragment fragment = new OutputPageFragment(mContext, position, mmCurOutput, mPager);
		// Weak references let fragments be collected; the list grows with each created fragment
		// until recycleHalf trims it.
		mRecycleList.add(new WeakReference<View>(fragment.mRecyclelayout));
		return fragment;		
	}	
	@Override
	public int getItemPosition(Object object) {
		if (object != null) {
			if (isInavidate)
				((OutputPageFragment)object).invalidate();
			else
				((OutputPageFragment)object).removeSel();
		}		
		return super.getItemPosition(object);
	}
	
	@Override
	public int getCount() {
		return mPageCount;
	}
	
	public void resetCurOutput(OutputInfo curOutput) {
		mmCurOutput = curOutput;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With current item 5, positions 4 to 6 stay attached, and positions further away are also
		// removed from the fragment manager.
		int focusIdx = position - mPager.getCurrentItem();
        if (focusIdx > 1 || focusIdx < -1){
            Fragment fragment = (Fragment) object;
            FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }
		super.destroyItem(container, position, object);
	}
	
    public void recycle() {
        RecycleUtils.recursiveRecycle(mRecycleList);
    }
    
    public void recycleHalf() {
    	// Frees and drops the oldest half, rounding down: with 5 entries, the first 2 go.
    	int half = mRecycleList.size() / 2;
    	RecycleUtils.recursiveRecycle(mRecycleList.subList(0, half));
    	for (int i = 0; i < half; i++) {
    		mRecycleList.remove(0);
    	}
    }
}
