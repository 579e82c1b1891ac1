/*
 * Supplies ApparelPageFragment pages to a ViewPager for one apparel product. Each created
 * fragment's recycle layout is tracked through a weak reference, so recycle and recycleHalf can
 * release those views later. On a refresh, each page either redraws from the current product or
 * clears its selection, depending on isInavidate.
 */
package fenralix.app.apparel;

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

public class ApparelPageAdapter extends FragmentPagerAdapter {
	public int mPageCount;
	public boolean isInavidate = true;
	public ApparelProductInfo mCurApparel;
	public int selectIdx = -1;
	public Context mContext;
	public ViewPager mPager;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public ApparelPageAdapter(FragmentManager fm, int pageCount, Context context, ApparelProductInfo curApparel, ViewPager pager) {
		super(fm);
		mPageCount = pageCount;
		mCurApparel = curApparel;
		mContext = context;
		mPager = pager;
	}

	@Override
	public Fragment getItem(int idx) {
		ApparelPageFragment fragInfo = new ApparelPageFragment(mContext, idx, mCurApparel, mPager);
		mRecycleList.add(new WeakReference<View>(fragInfo.mRecyclelayout));
		return fragInfo;
	}

	@Override
	public int getItemPosition(Object object) {
		// Fragments are updated in place, and the inherited result keeps each one at its position.
		if (object != null) {
			if (isInavidate)
				((ApparelPageFragment) object).invalidate(mCurApparel);
			else
				((ApparelPageFragment) object).removeSel();
		}

		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	public void resetCurSticker(ApparelProductInfo curApparel) {
		mCurApparel = curApparel;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages more than one step from the current item are removed from the FragmentManager.
		// With current item 3, position 5 (range 2) is removed, while position 4 (range 1) is only
		// detached by the superclass.
		int range = position - mPager.getCurrentItem();
		if (range > 1 || range < -1) {
			Fragment f = (Fragment) object;
			FragmentManager dm = f.getFragmentManager();
			FragmentTransaction trans = dm.beginTransaction();
			trans.remove(f);
			trans.commit();
		}

		super.destroyItem(container, position, object);
	}

	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
	}

	public void recycleHalf() {
		// Releases the older half of the tracked views. With 5 references n is 2, so entries 0 and
		// 1 are recycled and then taken off the front of the list.
		int n = mRecycleList.size() / 2;
		List<WeakReference<View>> olds = mRecycleList.subList(0, n);
		RecycleUtils.recursiveRecycle(olds);
		for (int i = 0; i < n; i++) {
			mRecycleList.remove(0);
		}
	}
}
