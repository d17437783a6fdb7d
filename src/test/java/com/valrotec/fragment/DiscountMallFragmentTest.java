/*
 * Robolectric tests drive the dashboard's discount mall tab against the StandIn server. mallTab
 * logs a user in through Common's saved user info, builds DashBoardActivityNew, taps the mall tab
 * and returns the current pager page's view. Each test waits on that view with StandIn.waitFor
 * before it asserts anything. Paging is driven by Pull.up and Pull.down on the scroll view.
 * Failures are forced by swapping the static Common.BASEURL or Common.iAgentId and restoring them
 * afterwards, because those fields outlive a test.
 */
package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.BrowserActivity;
import com.valrotec.Common;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.SpecialCommdityDetailActivity;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import testsupport.Phone;
import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscountMallFragmentTest {

	/**
	 * The same number goes to StandIn.user and to Common, so the saved login matches an account
	 * the server knows.
	 */
	private static final String MOBILE = "13900001010";
	/**
	 * Set by mallTab; the tests read started intents from its shadow, so it must be the activity
	 * that owns the tab.
	 */
	private DashBoardActivityNew home;

	/** Logged in as BangDingActivity leaves it, the dashboard's mall tab tapped; returns the tab's view. */
	private View mallTab() {
		// StandIn.start comes first so StandIn.user has a server to register with; the user fields
		// are saved before the activity is built, so the dashboard starts logged in.
		StandIn.start();
		Phone.install(); // the dashboard writes the callback line into the contacts
		Common.iUID = "" + StandIn.user(MOBILE, "pw1010");
		Common.iMyPhoneNumber = MOBILE;
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		home = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get();
		// The click moves the pager, and the view is then fetched through the adapter item at the
		// current position; a click that left the page unchanged would return another tab's view.
		home.findViewById(R.id.main_tab_youhuishangcheng).performClick();
		ViewPager pages = (ViewPager) home.findViewById(R.id.adshboard_vp);
		return ((FragmentAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
	}

	/**
	 * Runs after every test, so contact work begun by the dashboard ends before the next test
	 * starts.
	 */
	@After
	public void tearDown() {
		Phone.awaitContactLoads();
	}

	/**
	 * The row is a child index, not an adapter position, so this only reads rows that are laid
	 * out; the tests ensure that by first waiting on getChildCount.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.youhui_goodslist_item_title_tv)).getText().toString();
	}

	@Test
	public void mallTabShowsBannerNoticeShortcutsAndPagedGoods() {
		final View tab = mallTab();
		final ListView goods = (ListView) tab.findViewById(R.id.youhui_commodity_lv);
		final TextView notice = (TextView) tab.findViewById(R.id.mAutoScrollTv);
		final ViewPager banner = ((AbSlidingPlayView) tab.findViewById(R.id.scroll_ad_playview)).getViewPager();
		// Goods, notice and banner load independently, so one wait covers all three; five children
		// is one page of goods.
		StandIn.waitFor(() -> goods.getChildCount() == 5 && notice.length() > 0 && banner.getChildCount() > 0);
		assertEquals("纯棉连衣裙", title(goods, 0));
		assertEquals("商城每日上新，领券更优惠", notice.getText().toString());
		assertEquals(3, ((GridView) tab.findViewById(R.id.youhui_category_gv)).getCount());

		// pull-up: page 2 follows page 1; pull-down: page 1 alone again
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.select_scroll);
		// isRefreshing is asserted at once to show the request is still pending when the wait
		// begins.
		Pull.up(scroll);
		assertTrue(scroll.isRefreshing());
		// Ten children means page 2 was appended, so row 5 is the first item of the second page.
		StandIn.waitFor(() -> goods.getChildCount() == 10 && !scroll.isRefreshing());
		assertEquals("坚果礼盒", title(goods, 5));
		Pull.down(scroll);
		// Back to five rows: the reload replaced the list instead of adding page 1 again.
		StandIn.waitFor(() -> goods.getChildCount() == 5 && !scroll.isRefreshing());

		// the shown banner page (the first ad) opens its url
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getLeft() == banner.getScrollX())
				page.performClick();
		}
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/page/ad/11a", ad.getStringExtra("url"));

		// Position 1 and id 1 select the second row, whose detail intent must carry id 102 and the
		// matching goods url.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialCommdityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("id", 0));
		assertEquals(StandInServer.base() + "/page/goods/102", detail.getStringExtra("url"));

		// The flash sale shortcut and the first ranking cell pass relative api paths, not full
		// urls, and the ranking also passes type 1.
		tab.findViewById(R.id.discount_qiang_gou).performClick();
		Intent flashSale = shadowOf(home).getNextStartedActivity();
		assertEquals("api/v2/tqg/", flashSale.getStringExtra("url"));
		GridView ranking = (GridView) tab.findViewById(R.id.youhui_category_gv);
		ranking.performItemClick(ranking.getChildAt(0), 0, 0);
		Intent hot = shadowOf(home).getNextStartedActivity();
		assertEquals("api/v2/hot", hot.getStringExtra("url"));
		assertEquals(1, hot.getIntExtra("type", 0));
	}

	@Test
	public void aFailedPullUpIsAskedForAgainAndARefusedReloadShowsTheEmptiedList() {
		View tab = mallTab();
		final ListView goods = (ListView) tab.findViewById(R.id.youhui_commodity_lv);
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.select_scroll);
		StandIn.waitFor(() -> goods.getChildCount() == 5);
		// Both static values are saved so they can be put back: BASEURL before the retry, the
		// agent id in a finally block.
		String mall = Common.BASEURL, agent = Common.iAgentId;
		Common.BASEURL = "http://127.0.0.1:1/mall"; // nothing listens there
		Pull.up(scroll);
		// Waiting for refreshing to stop makes sure the failed request is over before BASEURL is
		// restored, so the retry cannot reach the dead address.
		StandIn.waitFor(() -> !scroll.isRefreshing());
		Common.BASEURL = mall;
		Pull.up(scroll); // page 2 again, not page 3
		StandIn.waitFor(() -> goods.getChildCount() == 10 && !scroll.isRefreshing());
		assertEquals("坚果礼盒", title(goods, 5));

		Common.iAgentId = "999"; // the server knows no such agent: a failure code and empty data
		// finally restores the agent id even if the wait fails, since a wrong static value would
		// carry into later tests.
		try {
			Pull.down(scroll);
			StandIn.waitFor(() -> !scroll.isRefreshing());
		} finally {
			Common.iAgentId = agent;
		}
		// Zero children shows the refused reload emptied the list instead of keeping the earlier
		// ten rows.
		assertEquals(0, goods.getChildCount());
	}

	@Test
	public void aFailedReloadStopsThePullHeaderAndSaysSo() {
		String mall = Common.BASEURL;
		// Swapped before mallTab, so even the tab's first load fails.
		Common.BASEURL = "http://127.0.0.1:1/mall"; // nothing listens there
		try {
			View tab = mallTab();
			final PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.select_scroll);
			// The progress bar going away marks the end of that first failed load, so the pull
			// below starts a fresh reload.
			StandIn.waitFor(() -> tab.findViewById(R.id.commdity_progress_bar_ll).getVisibility() == View.GONE);
			Pull.down(scroll);
			assertTrue(scroll.isRefreshing());
			StandIn.waitFor(() -> !scroll.isRefreshing());
			// The toast is compared with the app's own string resource, not with a literal.
			assertEquals(home.getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
		} finally {
			Common.BASEURL = mall;
		}
	}
}
