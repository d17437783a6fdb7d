/*
 * Covers the training-course screen, which swaps the course list, course detail and order history
 * fragments inside one container. open registers a user, builds the screen and waits for the
 * three-course list. shown finds the visible child of the container, and list, tapRow, openDetail
 * and buy all go through it, so every helper acts on whichever fragment is in front. The tests
 * cover buying a course's last place, tapping buy before a detail has loaded, recreating the
 * screen, a course past its deadline, deleting an order by long press, and pull-down failures,
 * including one that arrives after the screen is destroyed.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.Common;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TrainCourseActivityTest {

	/**
	 * Kept so that tests can recreate, pause or destroy the same activity. screen is read from it
	 * again after a recreate.
	 */
	private ActivityController<TrainCourseActivity> controller;
	private TrainCourseActivity screen;

	/** The discovery tab's course tile opens this screen with no extras, for a logged-in user. */
	private void open(String mobile) {
		StandIn.start();
		Common.iUID = "" + StandIn.user(mobile, "pw" + mobile);
		controller = Robolectric.buildActivity(TrainCourseActivity.class).setup();
		screen = controller.get();
		StandIn.waitFor(() -> list().getChildCount() == 3);
	}

	/** The fragment the screen shows (the others are hidden). */
	private View shown() {
		// Returns the first VISIBLE child, or null if there is none. Callers use the result
		// directly, so a moment with no visible fragment fails with a NullPointerException.
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.homepage_container);
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i).getVisibility() == View.VISIBLE)
				return container.getChildAt(i);
		return null;
	}

	private ListView list() {
		return (ListView) shown().findViewById(R.id.course_lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void tapRow(int row) {
		// Both position and id are the row index, which is what the list's own click would report.
		list().performItemClick(list().getChildAt(row), row, row);
	}

	/**
	 * Waits until the visible fragment's title equals the given title, so the returned button
	 * belongs to the loaded detail and not to the page shown before.
	 */
	private Button openDetail(int row, String title) {
		tapRow(row);
		StandIn.waitFor(() -> title.equals(text(shown(), R.id.course_title)));
		return (Button) shown().findViewById(R.id.course_submit);
	}

	private void buy() {
		// Clicks submit, then confirm, then waits for the success toast and for the history list
		// to hold one order. list() can be null while the fragments swap, hence the null check.
		shown().findViewById(R.id.course_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_function).performClick();
		StandIn.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.waitFor(() -> list() != null && list().getChildCount() == 1);
	}

	@Test
	public void buyingTheLastPlaceOfACourseTurnsItsButtonOffOnTheNextDetail() {
		open("13900001411");
		assertEquals("家庭理财入门", text(list().getChildAt(0), R.id.course_title));
		// Row 1 starts with one place left, so one purchase uses it up, and its detail must then
		// show zero places and a disabled button.
		assertEquals("剩余名额：1", text(list().getChildAt(1), R.id.course_remaining));

		Button buy = openDetail(1, "手机摄影技巧");
		assertEquals("立即兑换", buy.getText().toString());
		assertTrue(buy.isClickable());
		buy.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("兑换该课程需要59.00元，确定兑换吗？", text(confirm.getWindow().getDecorView(), R.id.confirm_hint));
		buy();
		// the order shows in the history, whose row opens the course again
		assertEquals("手机摄影技巧", text(list().getChildAt(0), R.id.course_title));
		buy = openDetail(0, "手机摄影技巧");
		StandIn.waitFor(() -> "剩余名额：0".equals(text(shown(), R.id.course_remaining)));
		assertEquals("名额已满", buy.getText().toString());
		assertFalse(buy.isClickable());
	}

	@Test
	public void buyIsIgnoredUntilTheTappedCourseHasArrived() {
		open("13900001415");
		tapRow(1);
		// executePendingTransactions shows the detail fragment before the course arrives, so this
		// submit click lands on a page with no course loaded and must not open a dialog.
		screen.getSupportFragmentManager().executePendingTransactions();
		shown().findViewById(R.id.course_submit).performClick();
		StandIn.waitFor(() -> "手机摄影技巧".equals(text(shown(), R.id.course_title)));
		shown().findViewById(R.id.couse_back).performClick();
		ShadowLooper.idleMainLooper();
		tapRow(0); // the detail page shown again holds 手机摄影技巧 until 家庭理财入门 arrives
		screen.getSupportFragmentManager().executePendingTransactions();
		shown().findViewById(R.id.course_submit).performClick();
		// No dialog here shows that the stale detail's button did nothing.
		assertNull(ShadowDialog.getLatestDialog());
		StandIn.waitFor(() -> "家庭理财入门".equals(text(shown(), R.id.course_title)));
		shown().findViewById(R.id.course_submit).performClick();
		assertEquals("兑换该课程需要99.00元，确定兑换吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirm_hint));
		// the course page is handed over as it is, not as URL-encoded data
		WebView content = (WebView) shown().findViewById(R.id.course_content);
		assertEquals("<p>共 8 节课，适合零基础学员。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aRecreatedScreenShowsOneCourseList() {
		open("13900001416");
		// After recreate the container must hold exactly one child, so a restored list fragment
		// and a newly added one must not both remain.
		controller.recreate();
		screen = controller.get();
		StandIn.waitFor(() -> list().getChildCount() == 3);
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.homepage_container)).getChildCount());
	}

	@Test
	public void aCoursePastItsDeadlineCannotBeBought() {
		open("13900001412");
		Button buy = openDetail(2, "书法基础班");
		assertEquals("报名已结束", buy.getText().toString());
		assertFalse(buy.isClickable());
	}

	@Test
	public void aLongPressDeletesTheOrderWithoutOpeningItsCourse() {
		open("13900001413");
		openDetail(0, "家庭理财入门");
		buy();
		ListView orders = list();
		View row = orders.getChildAt(0);
		// a finger held on the row past the long-press time, then lifted
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		orders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100,
				java.util.concurrent.TimeUnit.MILLISECONDS);
		orders.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(orders, list());

		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_function).performClick();
		StandIn.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, orders.getChildCount());
	}

	@Test
	public void aFailedReloadStopsThePullHeader() {
		open("13900001414");
		String server = Common.ADVERTISEURL;
		Common.ADVERTISEURL = "http://127.0.0.1:1"; // nothing listens there
		try {
			PullToRefreshScrollView pull = (PullToRefreshScrollView) shown().findViewById(R.id.course_ptrscrollview);
			Pull.down(pull);
			assertTrue(pull.isRefreshing());
			StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertFalse(pull.isRefreshing());
			// the order history too: its first load fails, then a pull-down fails
			shown().findViewById(R.id.course_order_iv).performClick();
			StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
			PullToRefreshScrollView orders = (PullToRefreshScrollView) shown().findViewById(R.id.course_ptrscrollview);
			Pull.down(orders);
			assertTrue(orders.isRefreshing());
			StandIn.waitFor(() -> ShadowToast.shownToastCount() == 3);
			assertFalse(orders.isRefreshing());
			// a failure answered after the user has left the screen is dropped
			Pull.down(orders);
			// The screen is destroyed while the third pull-down is still pending. After a second
			// of idling, the toast count must still be 3.
			controller.pause().stop().destroy();
			StandIn.idleASecond();
			assertEquals(3, ShadowToast.shownToastCount());
		} finally {
			Common.ADVERTISEURL = server;
		}
	}
}
