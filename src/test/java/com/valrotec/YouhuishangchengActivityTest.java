/*
 * Opens the discount-mall screen directly and waits until its category grid, goods list, scrolling
 * notice and banner dots are all filled. It then checks their contents and that taps on a
 * category, the search bar and the order icon each start the matching screen. The last part reuses
 * SpecialCommdityCategoryActivityTest.failedPullDown on the screen's pull-to-refresh view, once
 * with true and once with false.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class YouhuishangchengActivityTest {

	/**
	 * Returns the text of the TextView with the given id inside an item view built by an adapter,
	 * as a String for assertEquals.
	 */
	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void showsBannerNoticeRankingsAndGoodsAndOpensTheirScreens() {
		StandIn.start();
		// nothing in the app starts it (VIVOActivity's "myhsc_tab" would): started directly
		YouhuishangchengActivity screen = Robolectric.buildActivity(YouhuishangchengActivity.class, new Intent()).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.youhui_category_gv);
		ListView goods = (ListView) screen.findViewById(R.id.youhui_commodity_lv);
		TextView notice = (TextView) screen.findViewById(R.id.yhsc_auto_scroll_tv);
		// one dot under the banner per ad of position 11
		ViewGroup dots = (ViewGroup) ((AbSlidingPlayView) screen.findViewById(R.id.scroll_ad_playview)).getChildAt(1);
		// All four conditions share one wait because each view is filled on its own. Waiting on
		// only one of them could read the others before they are set.
		StandIn.waitFor(() -> grid.getAdapter() != null && goods.getAdapter() != null && notice.length() > 0
				&& dots.getChildCount() > 0);

		assertEquals("商城每日上新，领券更优惠", notice.getText().toString());
		assertEquals(2, dots.getChildCount());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("低价榜", text(grid.getAdapter().getView(1, null, grid), R.id.hor_list_item_name_tv));
		assertEquals(5, goods.getAdapter().getCount());
		assertEquals("纯棉连衣裙", text(goods.getAdapter().getView(0, null, goods), R.id.youhui_goodslist_item_title_tv));
		// The progress row must be hidden once the goods list has been filled.
		assertEquals(View.GONE, screen.findViewById(R.id.commdity_progress_bar_ll).getVisibility());

		// Position 1 is the same grid item whose name was checked above. Clicking it must pass
		// that category's url and method extras to the category screen.
		grid.performItemClick(null, 1, 1);
		Intent category = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommdityCategoryActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("api/v2/price", category.getStringExtra("url"));
		assertEquals("get", category.getStringExtra("method"));

		screen.findViewById(R.id.yhsc_search_ll).performClick();
		assertEquals(CommditySearchHistoryActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.yhsc_order_iv).performClick();
		assertEquals(OrderHistoryActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// a refused or failed reload stops the pull header
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) screen.findViewById(R.id.select_scroll);
		SpecialCommdityCategoryActivityTest.failedPullDown(scroll, true);
		SpecialCommdityCategoryActivityTest.failedPullDown(scroll, false);
	}
}
