/*
 * Tests CommdityCategoryActivity opened with a ranking's url and method extras. Categories from
 * StandIn become the tabs of a ViewPager, and each page lists goods that can be sorted, paged by
 * pull-up and reloaded by pull-down. Helpers shared with SpecialCommdityCategoryActivityTest read
 * the tabs, a page's goods list and the shown titles. The tests wait on StandIn because the
 * screen's loads finish after the calls that start them.
 */
package com.valrotec;

import static com.valrotec.SpecialCommdityCategoryActivityTest.failedPullDown;
import static com.valrotec.SpecialCommdityCategoryActivityTest.goodsOfPage;
import static com.valrotec.SpecialCommdityCategoryActivityTest.page;
import static com.valrotec.SpecialCommdityCategoryActivityTest.shownGoods;
import static com.valrotec.SpecialCommdityCategoryActivityTest.tabs;
import static com.valrotec.SpecialCommdityCategoryActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CommdityCategoryActivityTest {

	/**
	 * StandIn is started before the screen is built, because setup already sends the first
	 * category request. The method is passed through as given.
	 */
	private ActivityController<CommdityCategoryActivity> hotRanking(String method) {
		StandIn.start();
		// as YouhuishangchengActivity's grid starts it with a ranking model
		Intent intent = new Intent().putExtra("url", "api/v2/hot").putExtra("method", method);
		return Robolectric.buildActivity(CommdityCategoryActivity.class, intent).setup();
	}

	private CommdityCategoryActivity hotRanking() {
		return hotRanking("get").get();
	}

	@Test
	public void everyCategoryIsATabWhoseGoodsSortAndPage() {
		CommdityCategoryActivity screen = hotRanking();
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.id_page_vp);
		// The pager has no adapter until the categories arrive, and the && short-circuit keeps
		// goodsOfPage from being read before then.
		StandIn.waitFor(() -> pager.getAdapter() != null && goodsOfPage(pager, 0).getChildCount() == 3);
		assertEquals(4, tabs(screen).getChildCount());
		// Four tabs, with 家居 last at index 3.
		assertEquals("家居", ((TextView) tabs(screen).getChildAt(3)).getText().toString());
		assertEquals("休闲长裤,纯棉连衣裙,针织开衫", titles(goodsOfPage(pager, 0)));

		// sales, fewest first (order 6): the sorted page replaces the list
		page(pager, 0).findViewById(R.id.search_sales_ll).performClick();
		StandIn.waitFor(() -> titles(goodsOfPage(pager, 0)).equals("针织开衫,纯棉连衣裙,休闲长裤"));

		// pull-up asks for page 2, past the end: nothing more (page 1 again would add 3 rows)
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) page(pager, 0).findViewById(R.id.select_scroll);
		Pull.up(scroll);
		// The header is refreshing right after the pull, which proves a load started, and the wait
		// then needs it to close on the empty reply.
		assertTrue(scroll.isRefreshing());
		StandIn.waitFor(() -> !scroll.isRefreshing());
		// The rows are unchanged because the empty page appended nothing.
		assertEquals("针织开衫,纯棉连衣裙,休闲长裤", titles(goodsOfPage(pager, 0)));

		// a reload while out of reach stops the pull header, says so and shows the emptied list
		assertEquals(screen.getString(R.string.network_problem), failedPullDown(scroll, false));
		assertEquals(0, goodsOfPage(pager, 0).getChildCount());
	}

	@Test
	public void aPostedRankingSortsItsGoodsAndIsRebuiltBySystem() {
		// a ranking model whose method is not "get"
		ActivityController<CommdityCategoryActivity> controller = hotRanking("post");
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.id_page_vp);
		StandIn.waitFor(() -> pager.getAdapter() != null && goodsOfPage(pager, 0).getChildCount() == 3);
		page(pager, 0).findViewById(R.id.search_sales_ll).performClick();
		StandIn.waitFor(() -> titles(goodsOfPage(pager, 0)).equals("针织开衫,纯棉连衣裙,休闲长裤"));
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page(pager, 0).findViewById(R.id.select_scroll);
		assertEquals(controller.get().getString(R.string.network_problem), failedPullDown(scroll, true));

		// rotated: the page the system re-creates loads its own tab again
		final CommdityCategoryActivity again = controller.recreate().get();
		// shownGoods finds the pager again in the new instance. The unsorted order shows that the
		// re-created page starts from the default sort, not the sales order chosen before.
		StandIn.waitFor(() -> titles(shownGoods(again, R.id.id_page_vp, 0)).equals("休闲长裤,纯棉连衣裙,针织开衫"));
	}

	@Test
	public void anEmptyKeywordIsRefused() {
		CommdityCategoryActivity screen = hotRanking();
		// The search box is empty here.
		screen.findViewById(R.id.search_one_search_tv).performClick();
		assertEquals(screen.getString(R.string.keyword_not_null), ShadowToast.getTextOfLatestToast());
		// The toast plus the absence of a started activity show the search is refused before any
		// navigation.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
