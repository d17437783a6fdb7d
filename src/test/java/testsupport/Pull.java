// Test support: drags a PullToRefreshScrollView as a finger does (down, move, up, past the threshold), from its
// top (after scrolling there) for a pull-down, or from its bottom (after scrolling there) for a pull-up.
package testsupport;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * down and up first scroll the inner ScrollView to the edge their pull needs, because the layout
 * only takes over a drag when the view cannot scroll any further that way; drag then sends the
 * gesture.
 */
public final class Pull {

	public static void down(PullToRefreshScrollView view) {
		view.getRefreshableView().scrollTo(0, 0);
		drag(view, 1);
	}

	public static void up(PullToRefreshScrollView view) {
		ScrollView scroll = view.getRefreshableView();
		// Asking for the whole child height lands exactly at the bottom, since ScrollView clamps
		// scrollTo to its scroll range.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		drag(view, -1);
	}

	static void drag(PullToRefreshScrollView view, int direction) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		float dy = direction * 150 * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Two moves are needed: the first gets the drag intercepted, so the second move and the up
		// reach the layout's own onTouchEvent. The 150 dp distance clears the layout's 48 dp
		// threshold.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { y, y + dy / 2, y + dy, y + dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
