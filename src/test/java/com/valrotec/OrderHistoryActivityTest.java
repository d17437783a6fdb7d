/*
 * Tests the order history screen and supplies helpers that other order list tests share. orders
 * waits for a given number of rows, swipeFirstRow drags the first row left with touch events, text
 * reads a row's text view, and aRefusedListStopsLoading checks how an unknown agent is refused.
 * The main test exchanges goods on the detail page and checks the listed order's fields. A row
 * click must reopen the goods with their id and order_from, and a swipe followed by delete must
 * empty the list and show the no-data text.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrotec.ui.SwipeItemLayout;
import com.valrotec.ui.SwipeListView;
import com.valsavo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

	/** Waits for the list to hold n orders and returns it laid out. */
	static SwipeListView orders(android.app.Activity screen, int n) {
		SwipeListView list = (SwipeListView) screen.findViewById(R.id.order_history_slv);
		// Both the adapter count and the laid-out child count must reach n, so callers can read
		// rows with getChildAt right away.
		StandIn.waitFor(() -> list.getAdapter().getCount() == n && list.getChildCount() == n);
		return list;
	}

	/** A horizontal drag to the left across the first row, as a finger does. */
	static SwipeItemLayout swipeFirstRow(SwipeListView list) {
		View row = list.getChildAt(0);
		// The drag starts 10 pixels inside the list's right edge, at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 30 pixels each, 20 ms apart, take the finger 150 pixels left by 100 ms,
		// and the up event at 120 ms ends at that same spot.
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 150, y, 0));
		// Idling the main looper for a second lets any work the swipe posted or delayed run before
		// the caller checks the row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The cast assumes the list's rows are SwipeItemLayout views.
		return (SwipeItemLayout) row;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens an order list for an agent the server does not know: its refusal hides the loading view. */
	static void aRefusedListStopsLoading(Class<? extends android.app.Activity> list) {
		StandIn.start();
		Common.iMyPhoneNumber = "13900001102";
		// The agent id is saved and put back in finally because Common's fields are static and
		// shared by every test in the run.
		String agent = Common.iAgentId;
		Common.iAgentId = "1999";
		try {
			android.app.Activity screen = Robolectric.buildActivity(list, new Intent()).setup().get();
			StandIn.waitFor(() -> "代理商不存在".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, screen.findViewById(R.id.commdity_progress_bar_ll).getVisibility());
		} finally {
			Common.iAgentId = agent;
		}
	}

	@Test
	public void aRefusedListStopsLoading() {
		aRefusedListStopsLoading(OrderHistoryActivity.class);
	}

	@Test
	public void anExchangeIsListedOpensItsGoodsAndASwipeDeletesIt() {
		StandIn.start();
		StandIn.user("13900001102", "pw1102");
		Common.iMyPhoneNumber = "13900001102";
		// exchanged on the detail page, as the mall's jhs tab opens it
		SpecialCommdityDetailActivity detail = SpecialCommdityDetailActivityTest.open(301, 1, 1);
		detail.findViewById(R.id.commdity_detail_buy_tv).performClick();
		SpecialCommdityDetailActivityTest.confirm(detail);

		// as the mall tab's order icon opens it
		OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent()).setup().get();
		SwipeListView list = orders(screen, 1);
		View row = list.getChildAt(0);
		assertEquals("保温水杯", text(row, R.id.youhui_goodslist_item_title_tv));
		assertTrue(text(row, R.id.order_list_order_num_tv).startsWith("订单号：E"));
		assertEquals("天猫价：59.00", text(row, R.id.youhui_goodslist_item_teal_price_tv));
		assertEquals("30.00元券，立省30.00元", text(row, R.id.order_list_discount_tv));

		list.performItemClick(row, 0, 0);
		Intent goods = shadowOf(screen).getNextStartedActivity();
		assertEquals(SpecialCommdityDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(301, goods.getIntExtra("id", -1));
		assertEquals(1, goods.getIntExtra("order_from", -1));

		SwipeItemLayout swiped = swipeFirstRow(list);
		assertTrue(swiped.isOpen());
		swiped.findViewById(R.id.log_delete_iv).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		TextView none = (TextView) screen.findViewById(R.id.order_no_data_tv);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("暂无数据", none.getText().toString());
	}
}
