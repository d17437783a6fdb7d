/*
 * Drives the special-goods category screen from its start extras (a url and an HTTP method)
 * through its tabs, sort buttons, item taps and pull-to-refresh reloads. Static helpers reach into
 * the view tree to find the tab strip, the fragment page behind each pager position and that
 * page's goods list, and they read the visible rows back as a comma-joined title string. Every
 * network effect is waited for, because the lists load off the main thread. failedPullDown changes
 * Common's agent id or base URL for a single reload, and always restores both.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.adapter.FragmentAdapter;
import com.valsavo.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SpecialCommdityCategoryActivityTest {

	/**
	 * The tabs sit two levels inside id_tab_model_ll: its first child is a strip, and the strip's
	 * first child holds one view per tab. Any change to that layout breaks both tab assertions.
	 */
	static ViewGroup tabs(android.app.Activity screen) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.id_tab_model_ll)).getChildAt(0);
		return (ViewGroup) strip.getChildAt(0);
	}

	/**
	 * The page's view comes from the adapter's item for that position. This only works after the
	 * fragment has been created, which is why callers first wait for the adapter.
	 */
	static View page(ViewPager pager, int page) {
		return ((FragmentAdapter) pager.getAdapter()).getItem(page).getView();
	}

	static ListView goodsOfPage(ViewPager pager, int page) {
		return (ListView) page(pager, page).findViewById(R.id.search_commodity_lv);
	}

	/** The goods list of the page the pager holds at that position, also after the system re-created it. */
	static ListView shownGoods(FragmentActivity screen, int pager, int page) {
		// The tag has the form the support library's FragmentPagerAdapter gives an added page (the
		// pager's view id and the position). This finds the fragment the manager holds after the
		// activity is re-created, without going through the adapter.
		Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page);
		return (ListView) shown.getView().findViewById(R.id.search_commodity_lv);
	}

	/** Pulls the list down with the server refusing (an agent it does not know) or out of reach; returns the toast. */
	static String failedPullDown(PullToRefreshScrollView scroll, boolean refused) {
		// Both values are saved before either is changed, because the finally block restores both
		// whichever case was taken.
		String agent = Common.iAgentId, mall = Common.BASEURL;
		if (refused)
			Common.iAgentId = "999";
		else
			Common.BASEURL = "http://127.0.0.1:1/mall"; // nothing listens there
		try {
			Pull.down(scroll);
			// The pull must leave the header refreshing at once; the wait that follows then covers
			// the failed reply ending it.
			assertTrue(scroll.isRefreshing());
			StandIn.waitFor(() -> !scroll.isRefreshing());
		} finally {
			// Restoring in finally keeps a failed assertion or a timeout from carrying the bad
			// agent or URL into later tests.
			Common.iAgentId = agent;
			Common.BASEURL = mall;
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		// Only the rows laid out as children are counted. With two goods this gives, for example,
		// "A,B", and an emptied list gives "".
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i)
					.findViewById(R.id.youhui_goodslist_item_title_tv)).getText());
		return b.toString();
	}

	@Test
	public void flashSaleTabsListTheirGoodsSortedAndOpenTheDetail() {
		StandIn.start();
		// as the mall's flash-sale shortcut starts it
		Intent intent = new Intent().putExtra("url", "api/v2/tqg/").putExtra("method", "get");
		SpecialCommdityCategoryActivity screen = Robolectric
				.buildActivity(SpecialCommdityCategoryActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.id_page_vp);
		// The adapter is set only once the tabs arrive, and the goods come later still, so both
		// conditions are waited for together.
		StandIn.waitFor(() -> pager.getAdapter() != null && goodsOfPage(pager, 0).getChildCount() == 2);
		assertEquals(2, tabs(screen).getChildCount());
		assertEquals("食品", ((TextView) tabs(screen).getChildAt(0)).getText().toString());
		ListView goods = goodsOfPage(pager, 0);
		assertEquals("坚果礼盒,进口咖啡豆", titles(goods));
		assertEquals(screen.getString(R.string.saled_product),
				((TextView) page(pager, 0).findViewById(R.id.ranking_order)).getText().toString());

		// sales, fewest first (order 6)
		page(pager, 0).findViewById(R.id.search_sales_ll).performClick();
		// Tapping the sales sort reloads the page, so the wait ends only when the two titles have
		// swapped places compared with the first load.
		StandIn.waitFor(() -> titles(goodsOfPage(pager, 0)).equals("进口咖啡豆,坚果礼盒"));

		// After the sort the first row is the other item, so the detail intent must carry id 202
		// together with the order_from and item_type this screen passes.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(SpecialCommdityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(202, detail.getIntExtra("id", 0));
		assertEquals(2, detail.getIntExtra("order_from", 0));
		assertEquals(1, detail.getIntExtra("item_type", 0));

		tabs(screen).getChildAt(1).performClick();
		// Tapping the second tab both moves the pager and loads that tab's own list, so the wait
		// checks both.
		StandIn.waitFor(() -> pager.getCurrentItem() == 1 && titles(goodsOfPage(pager, 1)).equals("四件套床品"));

		// a refused reload stops the pull header, says so and shows the emptied list
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page(pager, 1).findViewById(R.id.select_scroll);
		assertEquals(screen.getString(R.string.network_problem), failedPullDown(scroll, true));
		// A failed reload clears the rows instead of keeping the old ones.
		assertEquals(0, goodsOfPage(pager, 1).getChildCount());
	}

	@Test
	public void aPostedRankingSortsItsGoodsFailsVisiblyAndIsRebuiltBySystem() throws Exception {
		StandIn.start();
		// a ranking of the mall's grid whose model gives a method other than "get"
		Intent intent = new Intent().putExtra("url", "api/v2/hot").putExtra("method", "post").putExtra("type", 1);
		ActivityController<SpecialCommdityCategoryActivity> controller = Robolectric
				.buildActivity(SpecialCommdityCategoryActivity.class, intent).setup();
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.id_page_vp);
		StandIn.waitFor(() -> pager.getAdapter() != null && goodsOfPage(pager, 0).getChildCount() == 3);
		page(pager, 0).findViewById(R.id.search_sales_ll).performClick();
		StandIn.waitFor(() -> titles(goodsOfPage(pager, 0)).equals("针织开衫,纯棉连衣裙,休闲长裤"));

		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page(pager, 0).findViewById(R.id.select_scroll);
		// With nothing listening on the port, the failure is a connection error rather than a
		// refusal from the server, yet the toast shown is the same.
		assertEquals(controller.get().getString(R.string.network_problem), failedPullDown(scroll, false));
		assertEquals(0, goodsOfPage(pager, 0).getChildCount());

		// rotated: the page the system re-creates loads its own tab again
		final SpecialCommdityCategoryActivity again = controller.recreate().get();
		// The expected order differs from the sorted one checked above, so the wait passes only
		// once the re-created page has loaded its tab afresh.
		StandIn.waitFor(() -> titles(shownGoods(again, R.id.id_page_vp, 0)).equals("休闲长裤,纯棉连衣裙,针织开衫"));

		// a reload that fails only after the user has left shows nothing
		int toasts = ShadowToast.shownToastCount();
		String mall = Common.BASEURL;
		// Port 0 takes any free local port. The socket accepts connections but is never read, so
		// the request hangs until the activity is destroyed, and the socket closes when the try
		// block ends.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Common.BASEURL = "http://127.0.0.1:" + silent.getLocalPort(); // takes the request, answers none
			Pull.down((PullToRefreshScrollView) again.findViewById(R.id.select_scroll));
			controller.pause().stop().destroy();
		} finally {
			Common.BASEURL = mall;
		}
		// Gives a late failure time to arrive after the destroy; the toast count must stay the
		// same.
		StandIn.idleASecond();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
