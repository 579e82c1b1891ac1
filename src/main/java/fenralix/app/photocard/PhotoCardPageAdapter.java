/*
 * Supplies a fixed number of PhotoCardPageFragment pages to the pager and keeps weak references to
 * their views so RecycleUtils can recycle them later. When the pager asks for item positions, each
 * live page is redrawn or told to drop its selection. Pages scrolled far away are removed from the
 * fragment manager.
 */
package fenralix.app.photocard;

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

public class PhotoCardPageAdapter extends FragmentPagerAdapter {
	
	public int mPageCount;
	public Context mContext;
	
	public ViewPager mPager;
	/**
	 * Selects what getItemPosition does to each live page: true redraws it, false calls removeSel.
	 */
	public boolean isInavidate = true;
	
	/**
	 * Holds one entry per getItem call, oldest first, so recycleHalf can drop the oldest pages.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	
	public PhotoCardPageAdapter(FragmentManager fragmentManager, int pageCount, Context context, ViewPager pager){
		super(fragmentManager);
		mPageCount = pageCount;
		mContext = context;
		mPager = pager;
	}
	
	@Override
	public Fragment getItem(int position) {   
		
		PhotoCardPageFragment fragment = new PhotoCardPageFragment(mContext, position, mPager);
		mRecycleList.add(new WeakReference<View>(fragment.mRecyclelayout));
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {

		if(object != null){
			if(isInavidate){
				((PhotoCardPageFragment)object).invalidate();				
			}else{
				((PhotoCardPageFragment)object).removeSel();
			}
		}
		// The fragment is only refreshed in place; the position reported to the pager comes
		// unchanged from the base class.
		return super.getItemPosition(object);
	}


	@Override
	public int getCount(){  
		return mPageCount;  
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages more than one step away from the current one are removed entirely
		if(position - mPager.getCurrentItem() > 1 || position - mPager.getCurrentItem() < -1){
			Fragment fragment = (Fragment)object;
	        FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
	        trans.remove(fragment);
	        trans.commit();
		}
        // Every page still passes through the base detach step, whether or not it was just
        // removed.
        super.destroyItem(container, position, object);
    } 
	
	public void recycle(){
		
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	
	public void recycleHalf(){
		
		// For example, 5 entries give 2: entries 0 and 1 are recycled and dropped, and the 3 newer
		// ones stay.
		int listlen = mRecycleList.size() / 2;
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, listlen));
		// Removal comes after recycling because changing the list's size invalidates the subList
		// view it was read through.
		for(int i = 0; i < listlen; i++){
			mRecycleList.remove(0);
		}
	}
	
}
