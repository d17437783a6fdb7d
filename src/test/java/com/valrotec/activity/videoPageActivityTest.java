/*
 * Drives the video page from start to finish under Robolectric. A user is registered through
 * StandIn, and the login values are copied into CommonValues the same way the dashboard does. The
 * activity is then started with show_button set, and the test waits for the site grid, the
 * scrolling text and the banner to fill. It clicks the first site and follows the captured intent
 * into BrowserActivity to check the address it loads. Finally it checks that a site with no url
 * starts nothing and that the back button finishes the page.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.oemjiayin.commonValues.CommonValues;
import com.valrotec.BrowserActivity;
import com.valrotec.Common;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class videoPageActivityTest {

	@Test
	public void videoPageShowsBannerTextAndSitesAndOpensASiteInTheBrowser() {
		StandIn.start();
		Common.iMyPhoneNumber = "13900001421";
		// iUID is the id that StandIn.user returns, turned into a string, so the page's requests
		// carry a registered account.
		Common.iUID = "" + StandIn.user(Common.iMyPhoneNumber, "pw1421");
		// as DashBoardActivityNew.initView copies them
		CommonValues.iAgentId = Common.iAgentId;
		CommonValues.iMyPhoneNumber = Common.iMyPhoneNumber;
		CommonValues.iUID = Common.iUID;
		CommonValues.KEY = Common.tianhanKey;
		// as the home tab's video tile starts it
		videoPageActivity page = Robolectric.buildActivity(videoPageActivity.class,
				new Intent().putExtra("show_button", true)).setup().get();
		GridView sites = (GridView) page.findViewById(R.id.video_gridview);
		TextView roll = (TextView) page.findViewById(R.id.video_rolltext);
		AbSlidingPlayView banner = (AbSlidingPlayView) page.findViewById(R.id.video_playview);
		// The three views fill asynchronously, so the test polls until all three are ready: the
		// grid holds exactly three sites, the roll text is non-empty and the banner's second child
		// holds two views. Asserting any earlier would read empty views.
		StandIn.waitFor(() -> sites.getChildCount() == 3 && roll.length() > 0
				&& ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);
		assertEquals("回拨通话，接听免费", roll.getText().toString());
		assertEquals("影视频道一", ((TextView) sites.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());

		sites.performItemClick(sites.getChildAt(0), 0, 0);
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("影视频道一", started.getStringExtra("title"));
		assertEquals("", started.getStringExtra("regex"));
		assertEquals("1", started.getStringExtra("video_id"));
		// The browser is built only from the captured intent, so the address it loads has to
		// follow from that intent's extras; for video_id "1" that is the base address plus
		// "/page/video/1".
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
		assertEquals(StandInServer.base() + "/page/video/1",
				shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());

		// a site without a url opens nothing
		sites.performItemClick(sites.getChildAt(2), 2, 2);
		// getNextStartedActivity consumes each intent it returns, so null here means the click on
		// the third site started nothing, rather than a leftover from the first click.
		assertNull(shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}
}
