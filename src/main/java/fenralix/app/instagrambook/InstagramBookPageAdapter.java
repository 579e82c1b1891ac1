package fenralix.app.instagrambook;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InstagramBookPageAdapter extends FragmentPagerAdapter {
	public int mPageCount;
	public boolean isInavidate = true; // 사진을 뺄때는 offscreen페이지 들이 모두 invalidate 되야함.
	public Context mContext;
	public ViewPager mPager;
	public InstagramBook mCurPhotoBook;
	public boolean mPreview = false; // 미리보기 일때 입니다.

	public InstagramBookPageAdapter(FragmentManager fm, int nPageCount, Context context, InstagramBook photobook, ViewPager pager, boolean preview) {
		super(fm);
		mPageCount = nPageCount;
		mCurPhotoBook = photobook;
		mContext = context;
		mPager = pager;
		mPreview = preview;
	}

	@Override
	public Fragment getItem(int position) {
		return new InstagramBookPageFragment(mContext, position, mCurPhotoBook, mPager, mPreview);
	}

	/**
	 * Runs for each live page on notifyDataSetChanged: a full refresh, or only a selection clear
	 * while isInavidate is false. Pages keep their positions.
	 */
	@Override
	public int getItemPosition(Object object) {
		if (object != null) {
			if (isInavidate) {
				((InstagramBookPageFragment) object).invalidate();
			} else {
				((InstagramBookPageFragment) object).removeSel();
			}
		}
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	public void resetCurPhotoBook(InstagramBook photobook) {
		mCurPhotoBook = photobook;
	}
}
