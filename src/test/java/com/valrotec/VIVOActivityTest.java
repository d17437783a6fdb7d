/*
 * Drives the tabbed shell activity under Robolectric. It checks that starting the shell launches
 * FloatWindowService and that the dial page and each tab's page run as local activities whose
 * windows sit inside the one ViewPager. It also checks that swiping the pager resumes the matching
 * page. setUp calls StandIn.start and Phone.install before every test and tearDown calls
 * Shell.stop, so each test builds its own shell. The Config shadows taken from Shell apply to the
 * tab classes for the whole class.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.valrotec.floatwindow.FloatWindowService;
import com.valsavo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Shell.RealTabHost.class, Shell.RealTabSpec.class, Shell.RealTabActivity.class })
public class VIVOActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
	}

	@After
	public void tearDown() {
		Shell.stop();
	}

	@Test
	public void eachTabShowsItsPageAndTheFloatWindowStarts() {
		int uid = StandIn.user("13900001501", "pw1501");
		Common.iMyPhoneNumber = "13900001501";
		Common.iUID = "" + uid;
		Common.iDesktopFloat = 0;
		Common.iWeiShopUrl = "127.0.0.1:1/page/shop";
		Common.iWeiShopName = "微店";
		VIVOActivity shell = Shell.start();
		assertEquals(FloatWindowService.class.getName(), shadowOf((Activity) shell).getNextStartedService().getComponent().getClassName());
		ViewPager pager = (ViewPager) shell.findViewById(R.id.viewpager);
		// the dial page the pager shows is the one instance of DialActivity
		assertSame(DialActivity.getInstance(), shell.getLocalActivityManager().getCurrentActivity());
		assertSame(pager, DialActivity.getInstance().getWindow().getDecorView().getParent());

		// tabs[i] and pages[i] are pairs. Each click must move the pager to item i + 1, because
		// item 0 is the dial page checked above.
		int[] tabs = { R.id.main_tab_txl, R.id.main_tab_youhuishangcheng, R.id.main_tab_dis, R.id.main_tab_more };
		Class<?>[] pages = { ContactsActivity.class, YouhuishangchengActivity.class, DisActivity.class, MySelfActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			shell.findViewById(tabs[i]).performClick();
			Activity page = shell.getLocalActivityManager().getCurrentActivity();
			assertEquals(pages[i], page.getClass());
			assertEquals(i + 1, pager.getCurrentItem());
			assertSame(pager, page.getWindow().getDecorView().getParent());
		}
		// gotoChongZhi brings the recharge list to the front. The shop tab click that follows must
		// set the recharge window to GONE rather than leave it visible behind the shop page.
		shell.gotoChongZhi();
		Activity recharge = shell.getLocalActivityManager().getCurrentActivity();
		assertEquals(ChongZhiListActivity.class, recharge.getClass());
		assertEquals(View.VISIBLE, recharge.getWindow().getDecorView().getVisibility());
		shell.findViewById(R.id.main_tab_weishop).performClick();
		Activity shop = shell.getLocalActivityManager().getCurrentActivity();
		assertEquals("http://127.0.0.1:1/page/shop", shadowOf((WebView) shop.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals(View.GONE, recharge.getWindow().getDecorView().getVisibility());
		// a swipe to a page checks its tab, which resumes that page
		pager.setCurrentItem(3);
		assertEquals(DisActivity.class, shell.getLocalActivityManager().getCurrentActivity().getClass());
	}
}
