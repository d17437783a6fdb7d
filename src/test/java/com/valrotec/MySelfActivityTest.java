package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.HelpCenterActivity;
import com.valsavo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Shell.RealTabHost.class, Shell.RealTabSpec.class, Shell.RealTabActivity.class })
public class MySelfActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		Common.iUID = "" + StandIn.user("13900001504", "pw1504");
		Common.iMyPhoneNumber = "13900001504";
		// An empty path is what the tests wait on, because a non-empty value naming an existing
		// file means the avatar has been downloaded.
		Common.iHeadPath = "";
		Common.iNickName = "";
	}

	@After
	public void tearDown() {
		Shell.stop();
	}

	@Test
	public void moreTabShowsBalanceProfileAndMenu() {
		StandIn.credit("13900001504", "12.5", "2030/01/01");
		VIVOActivity shell = Shell.start();
		shell.findViewById(R.id.main_tab_more).performClick();
		// The tab's screen is an embedded activity, so it is taken from the shell's local activity
		// manager rather than built directly.
		Activity more = shell.getLocalActivityManager().getCurrentActivity();
		TextView balance = (TextView) more.findViewById(R.id.tv_balance);
		// the avatar is downloaded and its path kept for the next start
		StandIn.waitFor(() -> balance.getText().toString().startsWith("12.50")
				&& Common.iHeadPath.length() > 0 && new File(Common.iHeadPath).exists());
		assertEquals("13900001504", ((TextView) more.findViewById(R.id.tv_number)).getText().toString());

		more.findViewById(R.id.btn_help).performClick();
		StandIn.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent help = shadowOf(more).getNextStartedActivity();
		assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getStringExtra("content").contains("如何拨打电话"));
		more.findViewById(R.id.btn_chongzhi).performClick();
		Intent recharge = shadowOf(more).getNextStartedActivity();
		assertEquals(ChongZhiActivity.class.getName(), recharge.getComponent().getClassName());
		// The recharge screen gets its mode as TYPE inside a bundle extra named KEY.
		assertEquals(3, recharge.getBundleExtra("KEY").getInt("TYPE"));
	}

	@Test
	public void logOutClearsTheUserAndOpensTheLogIn() {
		ActivityController<MySelfActivity> screen = Robolectric.buildActivity(MySelfActivity.class).setup();
		MySelfActivity more = screen.get();
		// Logout is clicked only after the screen's load has set the avatar path.
		StandIn.waitFor(() -> Common.iHeadPath.length() > 0);
		more.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> more.isFinishing());
		assertEquals("", Common.iMyPhoneNumber);
		assertEquals(BangDingActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		// With the number cleared, a second logout click shows the bind prompt toast instead.
		more.findViewById(R.id.btn_logout).performClick();
		assertEquals(more.getString(R.string.app_tip_bangding), ShadowToast.getTextOfLatestToast());
		// destroy is called here because this test builds the activity outside the shell that
		// tearDown stops.
		screen.destroy();
	}

	@Test
	public void discoveryTabShowsItsBannerAndLinksAndTheWeishopListPicksAShop() {
		VIVOActivity shell = Shell.start();
		shell.findViewById(R.id.main_tab_dis).performClick();
		Activity dis = shell.getLocalActivityManager().getCurrentActivity();
		AbSlidingPlayView banner = (AbSlidingPlayView) dis.findViewById(R.id.dis_scroll_ad_playview);
		// Two children inside the banner's second child mean both banner entries are in place.
		StandIn.waitFor(() -> ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);
		assertTrue(((ImageView) banner.getViewPager().getChildAt(0)).getDrawable() != null);
		dis.findViewById(R.id.btn_meituan).performClick();
		assertEquals("http://m.kuaidi100.com/", shadowOf(dis).getNextStartedActivity().getStringExtra("url"));

		// The shop list and the shop page are built as standalone activities, and the shop page is
		// built from the intent the list started.
		WeishopListActivity list = Robolectric.buildActivity(WeishopListActivity.class).setup().get();
		list.findViewById(R.id.lay_taobao).performClick();
		Activity shop = Robolectric.buildActivity(WeishopActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		WebView web = (WebView) shop.findViewById(R.id.webView1);
		assertEquals("http://www.taobao.com/", shadowOf(web).getLastLoadedUrl());
		// a shop's phone link is handed to the dialer, not loaded in the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		// The last loaded URL is checked again to show that the tel link left the page's content
		// unchanged.
		assertEquals("http://www.taobao.com/", shadowOf(web).getLastLoadedUrl());
		assertEquals("tel:10086", shadowOf(shop).getNextStartedActivity().getDataString());
		// the dial page's pay icon (hidden) opens MeActivity
		DialActivity.getInstance().findViewById(R.id.iv_pay).performClick();
		assertEquals(MeActivity.class.getName(), shadowOf(dis).getNextStartedActivity().getComponent().getClassName());
	}
}
