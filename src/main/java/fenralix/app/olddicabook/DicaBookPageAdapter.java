/*
 * Supplies a ViewPager with one DicaBookPageFragment per page index and keeps weak references to
 * each fragment's recycle layout, so the whole set or its older half can be recycled. When the
 * pager re-queries positions, each fragment is either invalidated or has its selection removed,
 * depending on isInavidate. destroyItem also removes fragments lying more than one page from the
 * current item.
 */
package fenralix.app.olddicabook;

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

import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.utils.RecycleUtils;

public class DicaBookPageAdapter extends FragmentPagerAdapter {

	public int mPageCount;
	public DicaBookInfo mCurDicaBook;
	public ViewPager mPager;
	
	public Context mContext;
	
	public boolean isInavidate = true;
	private List<WeakReference<View>> mRecycleList;
	
	public DicaBookPageAdapter(FragmentManager fm, int pageCount, Context context, DicaBookInfo curDicabook, ViewPager pager) {
		super(fm);
		mRecycleList = new ArrayList<WeakReference<View>>();
		mPageCount = pageCount;		
		mCurDicaBook = curDicabook;
		mContext = context;
		mPager = pager;
	}

	@Override
	public Fragment getItem(int position) {
		DicaBookPageFragment fragment = new DicaBookPageFragment(mContext, position, mCurDicaBook, mPager);
		// Weak references keep this list from holding the views alive; the layout recorded is
		// whatever the fragment holds right after construction.
		mRecycleList.add(new WeakReference<View>(fragment.mRecyclelayout));
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		if (object != null){
			if(isInavidate) ((DicaBookPageFragment)object).invalidate();
			else ((DicaBookPageFragment)object).removeSel();
		}
		
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	public void resetCurDicaBook(DicaBookInfo dicabook) {
		mCurDicaBook = dicabook;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With current item 5, position 3 gives -2 and the fragment is removed; position 4 gives
		// -1 and is only detached by the base class.
		int screenNumber = position - mPager.getCurrentItem();

		if(screenNumber > 1 || screenNumber < -1) {
			Fragment page = ((Fragment)object);
			FragmentManager manager = page.getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove(page);
			trans.commit();		
		}		
		
		super.destroyItem(container, position, object);
	}
	
	public void recycle(){
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	
	public void recycleHalf(){
		// With 7 entries the first 3 are recycled and then dropped one at a time from index 0,
		// leaving 4.
		int nCount = mRecycleList.size();
		
		List<WeakReference<View>> mFirstHalf = mRecycleList.subList(0, nCount/2);
		RecycleUtils.recursiveRecycle(mFirstHalf);
		
		for(int i=0; i<nCount/2; i++){
			mRecycleList.remove(0);
		}
	}
}
