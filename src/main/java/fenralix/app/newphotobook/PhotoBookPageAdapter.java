/*
 * Pager adapter that creates one PhotoBookPageFragmentNew per position, sharing the same photo
 * book and pager. It keeps weak references to each fragment's recycle layout, which recycle and
 * recycleHalf later release. When the pager re-checks positions, getItemPosition either refreshes
 * a fragment or clears its selection, chosen by isInavidate.
 */
package fenralix.app.newphotobook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.utils.RecycleUtils;

public class PhotoBookPageAdapter extends FragmentPagerAdapter {
    /**
     * True makes getItemPosition call invalidate on each fragment; false makes it call removeSel
     * instead.
     */
    public boolean isInavidate = true;
    public int mPageCount;
    public PhotoBookInfo mCurPhotoBook;
    public Context mContext;
    public ViewPager mPager;
    /**
     * Weak references, so this list does not keep views alive. They are appended in getItem order,
     * so the oldest come first.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    public PhotoBookPageAdapter(FragmentManager fm, int cnt, Context context, PhotoBookInfo photoBook, ViewPager pager) {
        super(fm);

        this.mPageCount = cnt;
        this.mCurPhotoBook = photoBook;
        this.mContext = context;
        this.mPager = pager;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoBookPageFragmentNew fragment = new PhotoBookPageFragmentNew(mContext, position, mCurPhotoBook, mPager);

        // Stores whatever mRecyclelayout holds right after the fragment is built.
        mRecycleList.add(new WeakReference<View>(fragment.mRecyclelayout));
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        if(object != null){
            if(isInavidate) {
                ((PhotoBookPageFragmentNew) object).invalidate();
            }else{
                ((PhotoBookPageFragmentNew) object).removeSel();
            }
        }



        // The inherited result is POSITION_UNCHANGED, so the pager keeps its fragments. The call
        // is made only for the refresh or deselect side effect above.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Fixed when the adapter is built. resetCurPhotoBook does not change it.
        return mPageCount;
    }

    public void resetCurPhotoBook(PhotoBookInfo curPhotoBook) {
        mCurPhotoBook = curPhotoBook;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes fragments more than one page from the current item. With current item 5,
        // positions 3 and 7 are removed, while 4 and 6 only go to the superclass.
        if (position - mPager.getCurrentItem() > 1 || position - mPager.getCurrentItem() < -1) {
            Fragment fragment = (Fragment) object;
            FragmentManager manager = fragment.getFragmentManager();
            if (manager != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(fragment);
                trans.commit();
            }
        }
        super.destroyItem(container, position, object);
    }
    public void recycle(){
        RecycleUtils.recursiveRecycle(mRecycleList);
    }
    public void recycleHalf() {
        int size = mRecycleList.size();
        // Releases the older half, rounded down. With 5 entries, the first 2 are released and
        // dropped, and 3 remain.
        RecycleUtils.recursiveRecycle(mRecycleList.subList(0,size/2));
        for(int i = 0; i<size/2;i++){
            mRecycleList.remove(0);
        }
    }
}
