/*
 * Shows adapter items in a row and keeps as child views only the items that cover the visible
 * width. mCurX, the scroll position in content coordinates, is moved by drags and by a Scroller
 * fling through the GestureDetector. onLayout then drops children that have gone off either side,
 * adds items from the adapter to fill any gap, and lays the rest out left to right. The end of the
 * content is known only once the last item has been added; mCurX is then clamped to it. Adapter
 * changes clear every child and lay out again.
 */
package fenralix.app.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 가로로 스크롤되는 목록(선택한 사진 띠 등). 보이는 항목만 자식 뷰로 두고, 드래그와 플링으로 스크롤한다.
 * 자식 뷰의 클릭은 스크롤이 시작되지 않은 터치에서만 전달된다.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		enum ScrollState { SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING }

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private OnScrollStateChangedListener mScrollListener;
	private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	/**
	 * Set once a cancel has been sent to the children during the current touch, so that only one
	 * cancel goes out per gesture.
	 */
	private boolean mChildCancelled;
	// 콘텐츠 좌표: 0번 항목의 왼쪽이 0. mCurX 는 화면 왼쪽 끝의 콘텐츠 좌표
	private int mCurX, mMaxX = Integer.MAX_VALUE;
	// 첫 번째 자식 뷰의 항목 위치와 콘텐츠 좌표
	private int mFirstPos, mFirstLeft;

	/**
	 * onChanged keeps the scroll position and rebuilds from item 0. onInvalidated also scrolls
	 * back to the start.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetChildren();
		}

		@Override
		public void onInvalidated() {
			mCurX = 0;
			resetChildren();
		}
	};

	/**
	 * Posted from onLayout while a fling is running, so that each frame lays out again at the
	 * Scroller's next position.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// 플링 중에 누르면 멈춘다.
				mScroller.forceFinished(true);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				// distanceX is the previous x minus the new x, so a finger moving left raises
				// mCurX and the content moves left. There is no clamping here; onLayout keeps
				// mCurX between 0 and mMaxX.
				mCurX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because content coordinates run against the finger.
				// Until the end of the content is found, mMaxX is Integer.MAX_VALUE, so the fling
				// may run past the end; onLayout then stops it at mMaxX.
				mScroller.fling(mCurX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
				requestLayout();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		mCurX = 0;
		resetChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollListener = listener;
	}

	/** 콘텐츠 좌표 x 가 왼쪽 끝에 오도록 스크롤. 끝을 넘으면 마지막 항목이 오른쪽 끝에 붙는다. */
	public void scrollTo(int x) {
		mScroller.forceFinished(true);
		mCurX = x;
		requestLayout();
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (mScrollState == state) return;
		mScrollState = state;
		if (mScrollListener != null) mScrollListener.onScrollStateChanged(state);
	}

	private void resetChildren() {
		removeAllViewsInLayout();
		mFirstPos = 0;
		mFirstLeft = 0;
		// The end of the content is unknown again until the last item is laid out once more.
		mMaxX = Integer.MAX_VALUE;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// wrap_content 높이는 첫 항목의 높이를 따른다.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View v = mAdapter.getView(0, null, this);
			measureItem(v, v.getLayoutParams() == null ? generateDefaultLayoutParams() : v.getLayoutParams(), -1);
			int h = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) return;
		int width = getWidth();
		// Advances a running fling to its position for this frame.
		if (mScroller.computeScrollOffset()) mCurX = mScroller.getCurrX();
		if (mCurX < 0) {
			mCurX = 0;
			mScroller.forceFinished(true);
		}

		// Drops children whose left edge now lies at or past the right side, for example after
		// scrolling back left.
		removeRight(width);
		// 오른쪽 채우기
		int edge = rightEdge();
		int pos = mFirstPos + getChildCount();
		// Example: with a width of 300, mCurX 100 and the right edge at 350, the gap is
		// 350-100=250, which is less than 300, so the next item is added.
		while (pos < mAdapter.getCount() && edge - mCurX < width) {
			edge += addChild(pos++, -1);
		}
		if (pos >= mAdapter.getCount()) {
			// After the last item, the furthest scroll is the content width minus the view width.
			// For example, 800 minus 300 gives 500. Content narrower than the view gives 0.
			mMaxX = Math.max(0, edge - width);
			if (mCurX > mMaxX) {
				mCurX = mMaxX;
				mScroller.forceFinished(true);
			}
		}
		// 왼쪽으로 벗어난 자식 제거
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() - mCurX <= 0) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstPos++;
			removeViewInLayout(getChildAt(0));
		}
		// 왼쪽 채우기
		while (mFirstPos > 0 && mFirstLeft - mCurX > 0) {
			// Inserts at index 0 and moves mFirstLeft left by the new child's width, so the first
			// child's content position stays true.
			mFirstLeft -= addChild(--mFirstPos, 0);
		}
		// Trims again, because mCurX may have been lowered by the clamp above.
		removeRight(width);

		int x = mFirstLeft - mCurX + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}

		// A fling that has finished ends in the idle state here, since no touch event marks its
		// end.
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		} else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
	}

	private int rightEdge() {
		int edge = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) edge += getChildAt(i).getMeasuredWidth();
		return edge;
	}

	private void removeRight(int width) {
		int edge = rightEdge();
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			// The last child's left edge is edge minus its width. It is kept once that edge falls
			// inside the view.
			if (edge - last.getMeasuredWidth() - mCurX < width) break;
			edge -= last.getMeasuredWidth();
			removeViewInLayout(last);
		}
	}

	/** position 항목 뷰를 index 자리에 넣고 측정한 폭을 돌려준다. */
	private int addChild(int position, int index) {
		// No recycled view is passed, so each item asks the adapter for a view again.
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) lp = generateDefaultLayoutParams();
		addViewInLayout(child, index, lp, true);
		measureItem(child, lp, getHeight() - getPaddingTop() - getPaddingBottom());
		return child.getMeasuredWidth();
	}

	/** height < 0 이면 높이 제한 없이 측정 */
	private void measureItem(View child, ViewGroup.LayoutParams lp, int height) {
		// A fixed height is used exactly. With no limit, the height is free. Otherwise it is the
		// content height: exact for MATCH_PARENT, or at most that height.
		int hSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: height < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		// A child without a fixed width takes its natural width.
		int wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(wSpec, hSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event first, so the scroll state is already current when
		// deciding whether the children get it.
		mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) mChildCancelled = false;
		if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
			super.dispatchTouchEvent(ev);
		} else if (!mChildCancelled) {
			// 스크롤이 시작되면 눌려 있던 자식 뷰의 터치를 취소한다.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			mChildCancelled = true;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
			// A drag that ends without a fling goes back to idle. A fling has already moved the
			// state to FLING during this up event, so it is left as it is.
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		return true;
	}
}
