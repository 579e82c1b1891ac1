/*
 * Feeds a ViewPager with DicaBookPageFragment pages for the current book. It creates one fragment
 * per position and keeps a weak reference to each fragment's mRecyclelayout, so those views can
 * later be passed to RecycleUtils, either all at once or the oldest half first. The page count is
 * fixed at construction, and resetCurDicaBook only reaches fragments created after the call.
 */
package fenralix.app.dicabook;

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

public class DicaBookPageAdapter extends FragmentPagerAdapter{

	public int mPageCount;
	/**
	 * Chooses what getItemPosition does to each live fragment: invalidate when true, removeSel
	 * when false.
	 */
	public boolean isInavidate = true;
	public DicaBookInfo mCurDicaBook;
	public Context mContext;
	public ViewPager mPager;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	public DicaBookPageAdapter(FragmentManager fm,int count, Context context,DicaBookInfo dicabook,ViewPager pager) {
		super(fm);
		mPageCount = count;
		mCurDicaBook = dicabook;
		mContext = context;
		mPager = pager;
	}
	
	@Override
	public Fragment getItem(int position) {
		DicaBookPageFragment fragment = new DicaBookPageFragment(mContext,position,mCurDicaBook,mPager);
		// The list holds weak references, so it does not keep the fragment's view alive.
		mRecycleList.add(new WeakReference<View>(fragment.mRecyclelayout));
		return fragment;
	}
	@Override
    public int getItemPosition(Object object) {
      if (object != null) {
    	  if(isInavidate)
    		  ((DicaBookPageFragment) object).invalidate();
    	  else ((DicaBookPageFragment) object).removeSel();
      }
      // FragmentPagerAdapter's default reports the position as unchanged, so existing fragments
      // are refreshed in place rather than rebuilt.
      return super.getItemPosition(object);
    }

	@Override
	public int getCount() {
		return mPageCount;
	}
	public void resetCurDicaBook(DicaBookInfo curbook)
	{
		mCurDicaBook = curbook;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int cPos = mPager.getCurrentItem();
		// With current page 5, position 2 gives gap -3 and the fragment is removed from the
		// manager; position 4 gives gap -1 and the fragment is only handled by the default
		// destroyItem.
		int gap = position-cPos;
		// Remove fragments that are more than one page away from the current page
		if (gap>1 || gap<-1) {
			FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
			trans.remove((Fragment) object);
			trans.commit();
		}
		super.destroyItem(container, position, object);
	}
	public void recycle()
	{
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	public void recycleHalf()
	{
		// Entries are oldest first, so with 7 entries the first 3 are recycled and then dropped
		// from the front, leaving the 4 newest.
		int length = mRecycleList.size()/2;
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, length));
		for (int i=0;i<length;i++) {
			mRecycleList.remove(0);
		}
	}
}
