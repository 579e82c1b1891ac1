/*
 * Serves a fixed number of ViewPager pages, each a LongStickerPageFragment built by getItem.
 * getItemPosition is used as a refresh hook: it redraws each queried fragment or clears its
 * selection, depending on isInavidate, and then returns the default position. destroyItem removes
 * fragments more than one page from the current item. Weak references collected in getItem are
 * handed to RecycleUtils by recycle and recycleHalf.
 */
package fenralix.app.longsticker;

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

public class LongStickerPageAdapter extends FragmentPagerAdapter {
	public int mPageCount;
	public Context mContext;
	public ViewPager mPager;
	/**
	 * Chooses what getItemPosition does to each queried page: true calls invalidate, false calls
	 * removeSel.
	 */
	public boolean isInavidate = true;
	/**
	 * Filled in getItem order, so the oldest pages sit at the front; recycleHalf depends on this.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public LongStickerPageAdapter(FragmentManager fm, int pageCount, Context context, ViewPager pager) {
		super(fm);
		mPageCount = pageCount;
		mContext = context;
		mPager = pager;
	}

	@Override
	public Fragment getItem(int position) {
		LongStickerPageFragment fragment = new LongStickerPageFragment(mContext, position, mPager);
		mRecycleList.add(new WeakReference<View>(fragment.mRecyclelayout));
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// FragmentPagerAdapter returns POSITION_UNCHANGED here, so pages keep their fragments and
		// are only refreshed in place.
		if (object != null) {
			if (isInavidate) {
				((LongStickerPageFragment) object).invalidate();
			} else {
				((LongStickerPageFragment) object).removeSel();
			}
		}
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Example: with current item 3, position 5 gives 2 and the fragment is removed in its own
		// committed transaction; position 4 gives 1 and the fragment is only detached by super.
		int curr = position - mPager.getCurrentItem();
		if (curr > 1 || curr < -1) {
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
		// Example: 5 entries give a count of 2, so the two oldest entries are recycled and then
		// dropped from the front. The odd entry stays.
		int count = mRecycleList.size() / 2;
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, count));
		for (int i = 0; i < count; i++) {
			mRecycleList.remove(0);
		}
	}
}
