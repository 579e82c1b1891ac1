/*
 * Supplies a fixed number of CalendarPageFragment pages to a ViewPager, each built from the same
 * NewCalendarInfo and pager. The isInavidate flag chooses how existing fragments are refreshed
 * when the pager checks positions again.
 */
package fenralix.app.newcalendar;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CalendarPageAdapter extends FragmentPagerAdapter {
    public int mPageCount;
    public NewCalendarInfo mCurCalendar;
    public ViewPager mPager;
    public Context mContext;

    /**
     * When true, pages are refreshed with invalidate(); when false, removeSel() is called instead.
     */
    public boolean isInavidate = true;

    public CalendarPageAdapter(FragmentManager fragmentManager, int nCount, Context ctx, NewCalendarInfo calendar, ViewPager pager) {
        super(fragmentManager);
        mPageCount = nCount;
        mCurCalendar = calendar;
        mContext = ctx;
        mPager = pager;
    }

    @Override   // 해당하는 page의 Fragment를 생성합니다.
    public Fragment getItem(int position) {
        // Each fragment receives the calendar the adapter holds at the moment it is created.
        return new CalendarPageFragment(mContext, position, mCurCalendar, mPager);
    }

    @Override
    public int getItemPosition(Object object) {
        // Runs for each live fragment on notifyDataSetChanged; returning the super result keeps
        // fragments in place, so pages are refreshed rather than recreated.
        if (object != null) {
            if (isInavidate)
                ((CalendarPageFragment) object).invalidate();
            else
                ((CalendarPageFragment) object).removeSel();
        }
        return super.getItemPosition(object);
    }

    @Override   // 페이지의 총 갯수
    public int getCount() {
        return mPageCount;
    }

    /**
     * Only fragments that getItem creates after this call receive the new calendar.
     */
    public void resetCurCalendar(NewCalendarInfo calendar) {
        mCurCalendar = calendar;
    }
}
