package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.BrowserActivity;
import com.valrotec.Common;
import com.valrotec.DDQActivity;
import com.valrotec.SpecialCommdityCategoryActivity;
import com.valrotec.SpecialCommdityDetailActivity;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscountMallFragmentTest {

	/** The mall tab as the dashboard's pager shows it: the fragment in a FragmentActivity. */
	private FragmentActivity mallTab() {
		StandIn.start();
		Common.iUID = "" + StandIn.user("13900001010", "123456");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscountMallFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.youhui_goodslist_item_title_tv)).getText().toString();
	}

	@Test
	public void mallTabShowsBannerNoticeShortcutsAndPagedGoods() {
		final FragmentActivity host = mallTab();
		final ListView goods = (ListView) host.findViewById(R.id.youhui_commodity_lv);
		final TextView notice = (TextView) host.findViewById(R.id.mAutoScrollTv);
		final ViewPager banner = ((AbSlidingPlayView) host.findViewById(R.id.scroll_ad_playview)).getViewPager();
		StandIn.waitFor(() -> goods.getChildCount() == 5 && notice.length() > 0 && banner.getChildCount() > 0);
		assertEquals("纯棉连衣裙", title(goods, 0));
		assertEquals("商城每日上新，领券更优惠", notice.getText().toString());
		assertEquals(3, ((GridView) host.findViewById(R.id.youhui_category_gv)).getCount());

		// pull-up: page 2 follows page 1; pull-down: page 1 alone again
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) host.findViewById(R.id.select_scroll);
		Pull.up(scroll);
		assertTrue(scroll.isRefreshing());
		StandIn.waitFor(() -> goods.getChildCount() == 10 && !scroll.isRefreshing());
		assertEquals("坚果礼盒", title(goods, 5));
		Pull.down(scroll);
		StandIn.waitFor(() -> goods.getChildCount() == 5 && !scroll.isRefreshing());

		// the shown banner page (the first ad) opens its url
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getLeft() == banner.getScrollX())
				page.performClick();
		}
		Intent ad = shadowOf(host).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/page/ad/11a", ad.getStringExtra("url"));

		goods.performItemClick(goods.getChildAt(1), 1, 1);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(SpecialCommdityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("id", 0));
		assertEquals(StandInServer.base() + "/page/goods/102", detail.getStringExtra("url"));

		host.findViewById(R.id.discount_qiang_gou).performClick();
		Intent flashSale = shadowOf(host).getNextStartedActivity();
		assertEquals(SpecialCommdityCategoryActivity.class.getName(), flashSale.getComponent().getClassName());
		assertEquals("api/v2/tqg/", flashSale.getStringExtra("url"));
		GridView ranking = (GridView) host.findViewById(R.id.youhui_category_gv);
		ranking.performItemClick(ranking.getChildAt(0), 0, 0);
		Intent hot = shadowOf(host).getNextStartedActivity();
		assertEquals("api/v2/hot", hot.getStringExtra("url"));
		assertEquals(1, hot.getIntExtra("type", 0));
		host.findViewById(R.id.discount_dong_qiang).performClick();
		assertEquals(DDQActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedReloadStopsThePullHeaderAndSaysSo() {
		String mall = Common.BASEURL;
		Common.BASEURL = "http://127.0.0.1:1/mall"; // nothing listens there
		try {
			FragmentActivity host = mallTab();
			final PullToRefreshScrollView scroll = (PullToRefreshScrollView) host.findViewById(R.id.select_scroll);
			StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			ShadowToast.reset();
			Pull.down(scroll);
			assertTrue(scroll.isRefreshing());
			StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertFalse(scroll.isRefreshing());
			assertEquals(host.getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
		} finally {
			Common.BASEURL = mall;
		}
	}
}
