/*
 * Robolectric test of DiscoveryFragment hosted directly in a plain FragmentActivity. A first host
 * is destroyed before its banner reply can arrive; a second waits for its banner and then taps two
 * tiles. Each tap is checked through the started intent on the activity shadow. The browser intent
 * is also launched, to confirm the url its WebView loads.
 */
package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrotec.BrowserActivity;
import com.valrotec.activity.TrainCourseActivity;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

	@Test
	public void discoveryTabShowsTheBannerAndOpensItsTiles() {
		StandIn.start();
		// a first dashboard closed before its ads arrive drops them
		ActivityController<FragmentActivity> closed = Robolectric.buildActivity(FragmentActivity.class).setup();
		closed.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commit();
		// executePendingTransactions runs the commit now, so the fragment's views exist before the
		// activity is closed or searched.
		closed.get().getSupportFragmentManager().executePendingTransactions();
		closed.pause().stop().destroy();
		// the discovery tab as the dashboard's pager shows it: the fragment in a FragmentActivity
		FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commit();
		tab.getSupportFragmentManager().executePendingTransactions();
		AbSlidingPlayView banner = (AbSlidingPlayView) tab.findViewById(R.id.dis_scroll_ad_playview);
		// one page (and one dot) per ad of position 5
		StandIn.waitFor(() -> ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);

		tab.findViewById(R.id.btn_meituan).performClick();
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
		// The started intent is fed into a new BrowserActivity, so the check covers how the
		// browser reads the extras, not only what the tile put in.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
		assertEquals("http://m.kuaidi100.com/", shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());

		tab.findViewById(R.id.btn_bianmin).performClick();
		assertEquals(TrainCourseActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
