/*
 * Tests swiping in `SwipeListView`, whose rows are `SwipeItemLayout`s pairing a content view with
 * a delete button `MENU_WIDTH` wide. `setUp` fills the list with three rows 100 px tall. It
 * records the last deleted and clicked positions in one-element arrays the anonymous listeners can
 * write to. `touch` replays a horizontal drag as a down, five moves and an up, then lets a second
 * of animation run. The y value picks the row: 50 is row 0, 150 is row 1, 250 is row 2.
 */
package com.valrotec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeListViewTest {

	private static final int MENU_WIDTH = 120;
	private SwipeListView list;
	/**
	 * -1 means that listener has not fired yet.
	 */
	private final int[] deleted = {-1};
	private final int[] clicked = {-1};

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Null attributes, because the list is built in code and not inflated.
		list = new SwipeListView(activity, null);
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(final int position, View convertView, ViewGroup parent) {
				TextView content = new TextView(activity);
				content.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				TextView delete = new TextView(activity);
				delete.setLayoutParams(new ListView.LayoutParams(MENU_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { deleted[0] = position; }
				});
				return new SwipeItemLayout(content, delete, null, null);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { clicked[0] = position; }
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Each step moves a fifth of the way. A 100 px drag gives steps of 20 px, so the list
			// sees a steady horizontal move instead of a jump.
			float x = fromX + (toX - fromX) * i / 5;
			// Move events are 20 ms apart, and the up follows at 120 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
		// Idles a simulated second so the open or snap-back scroll ends before the asserts read
		// `scrollX`.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private SwipeItemLayout row(int position) {
		return (SwipeItemLayout) list.getChildAt(position);
	}

	@Test
	public void swipeLeftRevealsTheDeleteButtonOfThatRowOnly() {
		// 10 px in from the right edge, inside the row whatever the list width is.
		int right = list.getWidth() - 10;
		// A 100 px drag left on row 1 (y 150) must open it fully to `MENU_WIDTH`, 120, which is
		// further than the drag itself.
		touch(right, right - 100, 150);

		assertTrue(row(1).isOpen());
		assertEquals(MENU_WIDTH, row(1).getScrollX());
		assertFalse(row(0).isOpen());
		assertEquals(-1, clicked[0]);

		// A still tap 30 px in from the right edge lands inside the revealed 120 px delete button
		// of row 1.
		touch(right - 30, right - 30, 150);
		assertEquals(1, deleted[0]);
	}

	@Test
	public void shortSwipeSnapsBackAndATapStillClicksTheRow() {
		int right = list.getWidth() - 10;
		// A 40 px drag is too short, so row 0 must return to `scrollX` 0.
		touch(right, right - 40, 50);
		assertFalse(row(0).isOpen());
		assertEquals(0, row(0).getScrollX());

		// A still tap on closed row 2 is a plain item click and not a delete.
		touch(right, right, 250);
		assertEquals(2, clicked[0]);
		assertEquals(-1, deleted[0]);
	}
}
