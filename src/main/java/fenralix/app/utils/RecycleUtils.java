package fenralix.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 화면을 닫을 때 뷰 트리의 이미지·배경 drawable 을 떼어 내 메모리가 빨리 풀리게 한다.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) return;
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView 는 removeAllViews 를 지원하지 않는다.
			if (!(root instanceof AdapterView)) group.removeAllViews();
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}

	public static void recursiveRecycle(List<WeakReference<View>> recycleList) {
		for (WeakReference<View> ref : recycleList) {
			recursiveRecycle(ref.get());
		}
	}
}
