package com.valrotec;

import static com.valrotec.SpecialCommdityCategoryActivityTest.failedPullDown;
import static com.valrotec.SpecialCommdityCategoryActivityTest.goodsOfPage;
import static com.valrotec.SpecialCommdityCategoryActivityTest.page;
import static com.valrotec.SpecialCommdityCategoryActivityTest.shownGoods;
import static com.valrotec.SpecialCommdityCategoryActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DDQActivityTest {

	@Test
	public void sessionsShowTimeAndStateTheRunningOneIsOpenAndItsGoodsOpenTheDetail() {
		StandIn.start();
		// as the mall's 咚咚抢 tile starts it: no extras
		ActivityController<DDQActivity> controller = Robolectric.buildActivity(DDQActivity.class).setup();
		DDQActivity screen = controller.get();
		final LinearLayout labels = (LinearLayout) screen.findViewById(R.id.dongqiang_container);
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.dongdongqiang_vp);
		// the stand-in's sessions: two hours ago (started), this hour (running), in two hours (not started)
		StandIn.waitFor(() -> labels.getChildCount() == 7 && goodsOfPage(pager, 1).getChildCount() == 1);
		String[] state = { screen.getString(R.string.ykq), screen.getString(R.string.zzfq), screen.getString(R.string.wkq) };
		for (int i = 0; i < 3; i++) {
			String label = ((TextView) labels.getChildAt(i + 2)).getText().toString();
			assertTrue(label, label.matches("\\d\\d:\\d\\d\n" + state[i]));
		}
		assertEquals(1, pager.getCurrentItem());
		// Only the running session's label, child 3, is checked for the 15 pixel text size, with a
		// 0.01 tolerance.
		assertEquals(15f, ((TextView) labels.getChildAt(3)).getTextSize(), 0.01f);

		ListView running = goodsOfPage(pager, 1);
		assertEquals("收纳箱三件装", titles(running));
		running.performItemClick(running.getChildAt(0), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(SpecialCommdityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(402, detail.getIntExtra("id", 0));
		assertEquals(2, detail.getIntExtra("item_type", 0));
		assertEquals(3, detail.getIntExtra("order_from", 0));

		// a session still to come: its goods open locked (order_from 7)
		labels.getChildAt(4).performClick();
		assertEquals(2, pager.getCurrentItem());
		final ListView coming = goodsOfPage(pager, 2);
		StandIn.waitFor(() -> coming.getChildCount() == 1);
		coming.performItemClick(coming.getChildAt(0), 0, 0);
		detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(403, detail.getIntExtra("id", 0));
		assertEquals(1, detail.getIntExtra("item_type", 0));
		assertEquals(7, detail.getIntExtra("order_from", 0));

		// the first session's page, built again after the pager let it go, lists its goods once
		labels.getChildAt(2).performClick();
		final ListView started = goodsOfPage(pager, 0);
		// Right after the page is rebuilt its adapter is empty, and the later count of exactly one
		// means a reload that appended to old rows would fail.
		assertEquals(0, started.getAdapter().getCount());
		StandIn.waitFor(() -> titles(started).equals("坚果小包装"));
		assertEquals(1, started.getAdapter().getCount());

		// a refused reload stops the pull header, says so and shows the emptied list
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page(pager, 0).findViewById(R.id.select_scroll);
		assertEquals(screen.getString(R.string.network_problem), failedPullDown(scroll, true));
		assertEquals(0, started.getChildCount());

		// rotated: each page the system re-creates lists its own session's goods
		final DDQActivity again = controller.recreate().get();
		// After recreate the system rebuilds the pages, so the goods are read again through the
		// new activity rather than from the old pager.
		StandIn.waitFor(() -> titles(shownGoods(again, R.id.dongdongqiang_vp, 1)).equals("收纳箱三件装"));
	}
}
