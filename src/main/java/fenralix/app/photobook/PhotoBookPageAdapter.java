/*
 * Supplies one PhotoBookPageFragment per ViewPager page for the current photo book, in normal or
 * preview mode. On a data-set change, getItemPosition refreshes pages in place, and isInavidate
 * chooses between a full invalidate and only clearing the selection.
 */
package fenralix.app.photobook;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fenralix.app.data.PhotoBook;

public class PhotoBookPageAdapter extends FragmentPagerAdapter {
	 public int mPageCount;
	 public boolean isInavidate = true; // 사진을 뺄때는 offscreen페이지 들이 모두 invalidate 되야함.
	 public Context mContext;	
	 public ViewPager mPager;
	 public PhotoBook mCurPhotoBook;
	 public boolean mPreview = false;  // 미리보기 일때 입니다.
	 public PhotoBookPageAdapter(FragmentManager fm , int nPageCount, Context context, PhotoBook photobook, ViewPager pager, boolean preview) {
	            super(fm);
	            mPageCount = nPageCount;
	            mCurPhotoBook = photobook;
	            mContext = context;
	            mPager = pager;
	            mPreview = preview;
	}
	 
	 @Override
	 public Fragment getItem(int position) {
		 return new PhotoBookPageFragment(mContext, position, mCurPhotoBook, mPager, mPreview);
			
	 }
	 /**
	  * Returns the superclass default, POSITION_UNCHANGED, so existing fragments are kept and
	  * updated rather than recreated.
	  */
	 @Override
	 public int getItemPosition(Object object) {
		 if(object != null)
		 {
			 if(isInavidate){
				 PhotoBookPageFragment f = (PhotoBookPageFragment) object;
				 f.invalidate();
			 } else {
				 PhotoBookPageFragment f = (PhotoBookPageFragment) object;
				 f.removeSel();
			 }
		 }
		 return super.getItemPosition(object); 
	 }
	 @Override
	 public int getCount() {
	          return mPageCount;
	 }
	 
	 /**
	  * Affects only fragments that getItem creates later; existing fragments keep the book they
	  * were built with.
	  */
	 public void resetCurPhotoBook(PhotoBook photobook){
		 mCurPhotoBook = photobook;
	 }
}
