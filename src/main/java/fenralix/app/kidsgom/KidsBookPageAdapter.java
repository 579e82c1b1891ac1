/*
 * ViewPager adapter that creates one KidsBookPageFragment per page over a shared KidsBookInfo,
 * with a page count fixed at construction. getItem records a weak reference to each fragment's
 * recycle layout so recycle and recycleHalf can hand them to RecycleUtils. getItemPosition acts as
 * a refresh hook during notifyDataSetChanged.
 */
package fenralix.app.kidsgom;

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

public class KidsBookPageAdapter extends FragmentPagerAdapter {

	public int mPageCount;
	public KidsBookInfo mCurKidsBook;
	public Context mContext;
	public ViewPager mPager;
	public boolean isInavidate = true;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public KidsBookPageAdapter(FragmentManager fm, int pCount, Context context,
			KidsBookInfo curKidsBook, ViewPager pager) {
		super(fm);
		mPageCount = pCount;
		mCurKidsBook = curKidsBook;
		mContext = context;
		mPager = pager;
	}

	@Override
	public Fragment getItem(int position) {
		KidsBookPageFragment xmlPageFragment = new KidsBookPageFragment(
				mContext, position, mCurKidsBook, mPager);
		mRecycleList.add(new WeakReference<View>(xmlPageFragment.mRecyclelayout));
		return xmlPageFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// isInavidate picks invalidate or removeSel, and super keeps each page at its position, so
		// live fragments are refreshed in place.
		if (object != null){
			if (isInavidate){
				((KidsBookPageFragment)object).invalidate();
			}
			else{
				((KidsBookPageFragment)object).removeSel();
			}
		}
		return super.getItemPosition(object);
	}
	
	@Override
	public int getCount() {
		return mPageCount;
	}
	
	public void resetCurKidsBook(KidsBookInfo curKidsBook) {
		mCurKidsBook = curKidsBook;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With current item 5, pages 3 and 7 are removed by a transaction, while 4 and 6 are left
		// to super, which detaches them.
		int dpos = position - mPager.getCurrentItem();
		if(dpos > 1 || dpos < -1) {
			Fragment f = (Fragment) object;
			FragmentTransaction trans = f.getFragmentManager().beginTransaction();
			trans.remove(f);
			trans.commit();
		}
		super.destroyItem(container, position, object);
	}
	
	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	
	/**
	 * Recycles and drops the oldest half: with 7 entries t is 3, so entries 0-2 go and 4 remain.
	 */
	public void recycleHalf() {
		int t = mRecycleList.size()/2;
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, t));
		for (int i=0; i<t; i++) {
			mRecycleList.remove(0);
		}
	}
}
