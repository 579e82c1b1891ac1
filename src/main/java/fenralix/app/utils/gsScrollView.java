package fenralix.app.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 맨 아래까지 스크롤되면 setHandler 로 받은 Handler 에 빈 메시지(what 0)를 한 번 보내는 ScrollView.
 * 목록 화면은 이 메시지를 받아 다음 페이지를 불러온다. 다시 위로 올라갔다가 바닥에 닿으면 또 보낸다.
 */
public class gsScrollView extends ScrollView {
	private Handler mHandler;
	private boolean mAtBottom = false;

	public gsScrollView(Context context) {
		super(context);
	}

	public gsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public gsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (child == null) return;
		boolean atBottom = t > 0 && child.getBottom() <= t + getHeight() - getPaddingBottom();
		if (atBottom && !mAtBottom && mHandler != null) mHandler.sendEmptyMessage(0);
		mAtBottom = atBottom;
	}
}
