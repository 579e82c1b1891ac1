/*
 * Feeds a ViewPager one StickerPageFragment per page, with the page count fixed when the adapter
 * is built. getItemPosition also refreshes fragments: each time the pager asks for a position, the
 * fragment is either invalidated or has its selection cleared, depending on isInavidate. Each new
 * fragment's mRecyclelayout is tracked through a weak reference, so recycle and recycleHalf can
 * release those views later. destroyItem also removes fragments more than one page from the
 * current item.
 */
package fenralix.app.sticker;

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

import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.utils.RecycleUtils;

public class StickerPageAdapter extends FragmentPagerAdapter {

	public int mPageCount;
	public StickerPageFragment curPageFragment;

	/**
	 * When true, getItemPosition calls invalidate on each fragment. When false, it only calls
	 * removeSel.
	 */
	public boolean isInavidate = true;

	public StickerProductInfo mCurSticker;
	public Context mContext;
	
	public SmarttokPreviewInfo smarttokPreviewInfo;
	
	/**
	 * Weak references let a tracked view be garbage-collected; the list entry stays but then
	 * returns null.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();


	public ViewPager mPager;

	public int selectIdx = -1;


	public StickerPageAdapter(FragmentManager fm,int pages,Context context ,StickerProductInfo curSticker,ViewPager pager) {
		super(fm);
		mPageCount = pages;
		mCurSticker = curSticker;
		mContext = context;
		mPager = pager;
	}
	
	public StickerPageAdapter(FragmentManager fm,int pages,Context context ,StickerProductInfo curSticker,ViewPager pager,SmarttokPreviewInfo previewInfo) {
		super(fm);
		mPageCount = pages;
		mCurSticker = curSticker;
		mContext = context;
		mPager = pager;
		smarttokPreviewInfo = previewInfo;
	}

	@Override
	public Fragment getItem(int position) {
		
		StickerPageFragment rtn;
		
		// Only product type 12 passes the preview info. Type 13 and every other type use the
		// four-argument constructor.
		if(mCurSticker.m_nProductType == 12){
			rtn = new StickerPageFragment(mContext, position, mCurSticker, mPager,smarttokPreviewInfo);
		}else if(mCurSticker.m_nProductType == 13){
			rtn = new StickerPageFragment(mContext, position, mCurSticker, mPager);	
		}else{
			rtn = new StickerPageFragment(mContext, position, mCurSticker, mPager);
		}
		
		
		// Tracks whatever mRecyclelayout holds right after the fragment is constructed. Entries
		// are added in creation order, so the oldest come first.
		mRecycleList.add(new WeakReference<View>(rtn.mRecyclelayout));

		return rtn;
	}

	@Override
	public int getItemPosition(Object object) {
		if(object != null){

			// Type 13 passes the current sticker to invalidate; other types refresh without an
			// argument.
			if(mCurSticker.m_nProductType == 13){
				if(isInavidate){
					((StickerPageFragment)object).invalidate(mCurSticker);	
				}else{
					((StickerPageFragment)object).removeSel();	
				}


			}else{
				if(isInavidate){
					((StickerPageFragment)object).invalidate();	
				}else{
					((StickerPageFragment)object).removeSel();	
				}

			}

		}

		// The base PagerAdapter returns POSITION_UNCHANGED, so the pager keeps the existing
		// fragments instead of recreating them.
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	public void resetCurSticker(StickerProductInfo curSticker){
		mCurSticker = curSticker;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages more than one step away from the current page are removed from the fragment manager
		if(position - mPager.getCurrentItem() > 1 || position - mPager.getCurrentItem() < -1 ){
			// Example: with current item 3, position 5 gives a difference of 2 and its fragment is
			// removed, while position 4 gives 1 and stays in the manager.
			Fragment fg = (Fragment)object;

			FragmentTransaction ft = fg.getFragmentManager().beginTransaction();
			ft.remove(fg);
			ft.commit();

		}

		// The base call runs for every position, including after the removal above.
		super.destroyItem(container, position, object);
	}


	public void recycle(){
		RecycleUtils.recursiveRecycle(mRecycleList);		
	}

	public void recycleHalf(){
		int searchIdx = 0;
		List<WeakReference<View>> tempList = mRecycleList;
		
		// Half is rounded down. For example, 5 entries give half = 2, so the two oldest views are
		// recycled and 3 entries remain.
		int half = (tempList.size())/2;

		List<WeakReference<View>> subList = tempList.subList(searchIdx, half);


		RecycleUtils.recursiveRecycle(subList);		

		// Removing index 0 half times drops exactly the entries that were just recycled. subList
		// is a view backed by mRecycleList, so it is not used after these removals.
		for(int i =0;i< half;i++)
			mRecycleList.remove(0);

	}

}
