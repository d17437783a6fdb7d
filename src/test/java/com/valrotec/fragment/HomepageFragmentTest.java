/*
 * Robolectric tests of the dashboard's home page. setUp registers a user with the StandIn server,
 * saves it through Common and builds DashBoardActivityNew, whose first page is the home tab. The
 * module grid pager, the ad banner and the featured goods carousel all fill asynchronously, so
 * each test waits before reading them. Taps are checked through the intents they start. The last
 * test puts its own HttpServer behind Common.ADVERTISEURL, to hold replies until the dashboard is
 * destroyed.
 */
package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.oemjiayin.activity.V3SpecialCommdityDetailActivity;
import com.valrotec.BrowserActivity;
import com.valrotec.Common;
import com.valrotec.activity.ChargeBalanceActivity;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.activity.videoPageActivity;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;
import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

	private DashBoardActivityNew dashboard;
	/**
	 * Kept as a string because it is spliced into the expected urls.
	 */
	private String uid;

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		uid = "" + StandIn.user("13900000702", "pw0702");
		Common.iMyPhoneNumber = "13900000702";
		Common.iUID = uid;
		Common.iCallbackNumberVer = 1; // the stand-in's line version: the contacts stay as they are
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		dashboard = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get(); // the home tab is page 0
	}

	/**
	 * Pager children are not matched by index; each grid page is found by its tag, which must
	 * equal the page number as an Integer. The method throws when no attached child carries that
	 * tag.
	 */
	private GridView grid(ViewPager pages, int page) {
		for (int i = 0; i < pages.getChildCount(); i++)
			if (Integer.valueOf(page).equals(pages.getChildAt(i).getTag()))
				return (GridView) pages.getChildAt(i);
		throw new AssertionError("no grid page " + page);
	}

	/**
	 * Clicks by position with a null view, then pops the next started intent, so each call uses up
	 * exactly one intent. A tap that starts nothing yields a null intent and fails at
	 * getComponent.
	 */
	private Intent tap(GridView grid, int position, Class<?> expected) {
		grid.performItemClick(null, position, position);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void moduleGridPagesTheFiveFixedModulesAndTheAdsEightToAPageAndEachOpensItsCase() {
		ViewPager pages = (ViewPager) dashboard.findViewById(R.id.homepage_vp);
		StandIn.waitFor(() -> pages.getAdapter().getCount() == 2); // 5 fixed + 4 ads of position 23
		GridView first = grid(pages, 0), second = grid(pages, 1);
		// Eight per page: nine items give pages of 8 and 1, and item 7 is the last one on the
		// first page.
		assertEquals(8, first.getAdapter().getCount());
		assertEquals(1, second.getAdapter().getCount());
		assertEquals("积分商城", ((HashMap<?, ?>) first.getAdapter().getItem(7)).get("name"));
		assertEquals("邀请有礼", ((HashMap<?, ?>) second.getAdapter().getItem(0)).get("name"));

		// Positions 0 and 1 both open ChargeBalanceActivity; only the first sets charge_type, to
		// 1.
		assertEquals(1, tap(first, 0, ChargeBalanceActivity.class).getIntExtra("charge_type", 0));
		assertFalse(tap(first, 1, ChargeBalanceActivity.class).hasExtra("charge_type"));
		assertTrue(tap(first, 2, videoPageActivity.class).getBooleanExtra("show_button", false));
		// Every browser url gets the same mobile, uid and agent id query appended, so it is built
		// once here.
		String who = "?mobile=13900000702&uid=" + uid + "&agent_id=1001";
		Intent sign = tap(first, 3, BrowserActivity.class);
		assertEquals("https://static.app-host.example/valrotec/sign.html" + who, sign.getStringExtra("url"));
		assertEquals("每日签到", sign.getStringExtra("title"));
		assertEquals("https://static.app-host.example/valrotec/prize.html" + who,
				tap(first, 4, BrowserActivity.class).getStringExtra("url"));
		Intent ad = tap(second, 0, BrowserActivity.class);
		assertEquals(StandInServer.base() + "/page/module/invite" + who, ad.getStringExtra("url"));
		assertEquals("邀请有礼", ad.getStringExtra("title"));
	}

	@Test
	public void bannerAndFeaturedGoodsShowAndAFeaturedItemOpensItsDetail() {
		AbSlidingPlayView banner = (AbSlidingPlayView) dashboard.findViewById(R.id.homepage_ad_view);
		ViewPager goods = ((AbSlidingPlayView) dashboard.findViewById(R.id.homepage_product_sv)).getViewPager();
		// Two banner pages and three product views must be present; the product is then picked by
		// its trimmed title rather than by index.
		StandIn.waitFor(() -> banner.getViewPager().getChildCount() == 2 && goods.getChildCount() == 3);
		View nuts = null;
		// If no title matches, nuts stays null and the first assertion below fails with a
		// NullPointerException.
		for (int i = 0; i < 3; i++) {
			View item = goods.getChildAt(i);
			if (((TextView) item.findViewById(R.id.item_title_tv)).getText().toString().trim().equals("坚果礼盒"))
				nuts = item;
		}
		assertEquals("40.00", ((TextView) nuts.findViewById(R.id.item_buy_iv)).getText().toString());
		assertEquals("券后价：¥59.00", ((TextView) nuts.findViewById(R.id.item_teal_price_tv)).getText().toString());
		assertEquals("淘宝价：¥99.00", ((TextView) nuts.findViewById(R.id.item_sales_tv)).getText().toString());
		nuts.performClick();
		Intent detail = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(V3SpecialCommdityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(201, detail.getIntExtra("id", 0));
	}

	@Test
	public void adRefusalsThatArriveAfterTheUserLeftAreDropped() throws Exception {
		// The latch holds every reply until the dashboard has been destroyed, so all answers
		// arrive after the user left.
		CountDownLatch left = new CountDownLatch(1);
		// Port 0 lets the system pick a free loopback port, which is read back to build
		// ADVERTISEURL.
		HttpServer later = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		later.createContext("/", ex -> { // once the user has left: "no ads" for the home page's two, a failure for the rest
			// The body is read before waiting, to choose the reply: requests for position 23 or 24
			// get code 0 with empty data, all others a 404 with no body.
			boolean home = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).matches(".*position=2[34].*");
			// An interrupted wait is ignored and the reply is sent anyway.
			try {
				left.await();
			} catch (InterruptedException e) {
			}
			byte[] none = "{\"code\":0,\"msg\":\"暂无广告\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(home ? 200 : 404, home ? none.length : -1);
			ex.getResponseBody().write(home ? none : new byte[0]);
			ex.close();
		});
		later.start();
		String server = Common.ADVERTISEURL;
		Common.ADVERTISEURL = "http://127.0.0.1:" + later.getAddress().getPort();
		try {
			// The whole lifecycle runs in one chain, so requests sent during setup are still held
			// when destroy finishes.
			Robolectric.buildActivity(DashBoardActivityNew.class).setup().pause().stop().destroy();
			left.countDown();
			// Idling lets the released replies reach their callbacks before the toast is checked.
			StandIn.idleASecond();
			assertNull(ShadowToast.getLatestToast()); // nothing shown for a page that is gone
		} finally {
			// Restored in finally so later tests use the StandIn address again; the local server
			// is stopped at once.
			Common.ADVERTISEURL = server;
			later.stop(0);
		}
	}
}
