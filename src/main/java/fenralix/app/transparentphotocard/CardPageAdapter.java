/*
 * Feeds a fixed number of card-edit pages to a ViewPager, building one CardPageFragment per
 * position and keeping weak references to each fragment's mRecyclelayout so they can be recycled
 * together or oldest half first. When the pager re-queries item positions, each live fragment is
 * either redrawn or told removeSel(), depending on isInavidate. Pages more than one step from the
 * current item are also removed from their fragment manager when destroyed.
 */
package fenralix.app.transparentphotocard;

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

public class CardPageAdapter extends FragmentPagerAdapter {
	public Context mContext;
	public 	boolean	isInavidate = true;		// 업데이트 방법, 기본은 invalidate
	private List<WeakReference<View>> mRecycleList = new ArrayList<>();

	public int mPageCount;
	public ViewPager mPager;
	public CardPageAdapter (FragmentManager fm, int pageCount, Context context, ViewPager pager) {
		super(fm);
		mPageCount = pageCount;
		mContext = context;
		mPager = pager;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new CardPageFragment(mContext, position, mPager);
		mRecycleList.add(new WeakReference<View>(((CardPageFragment)fragment).mRecyclelayout));

		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		if(object!=null) {
			if(isInavidate)
				((CardPageFragment)object).invalidate();
			else
				((CardPageFragment)object).removeSel();
		}
		// The base class returns POSITION_UNCHANGED, so pages are refreshed in place rather than
		// recreated.
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Example: with current item 3, position 5 gives 2 and the fragment is removed; position 4
		// gives 1 and only the base detach happens.
		int nDiff = position - mPager.getCurrentItem();
		if(nDiff>1 || nDiff<-1) {
			Fragment fragment = (Fragment) object;
			FragmentManager manager = fragment.getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove(fragment);
			trans.commit();
		}
		super.destroyItem(container, position, object);
	}

	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	public void recycleHalf() {
		int half = mRecycleList.size()/2;
		// subList is a view backed by the list, so the recycle must run before the removals below
		// shift it.
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, half));
		for(int i=0;i<half;i++) {
			mRecycleList.remove(0);
		}

	}
}
