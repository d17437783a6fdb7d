/*
 * Opens the goods detail screen the way the mall opens it, with goods first set up on the server
 * through StandIn.post. The tests then check the fields shown, the countdown, the exchange dialog
 * and the pages it opens. setUp registers a user and binds its number in Common before each test;
 * one test clears that number again. The open helper waits for the title, and confirm taps the
 * dialog's sure button and waits for the next started activity. V3OrderHistoryActivityTest reuses
 * confirm as well.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SpecialCommdityDetailActivityTest {

	/**
	 * Each test class registers its own number, so exchanges stored here do not show up in other
	 * tests' order lists.
	 */
	static final String MOBILE = "13900001101";

	@Before
	public void setUp() {
		StandIn.start();
		StandIn.user(MOBILE, "pw1101");
		Common.iMyPhoneNumber = MOBILE;
	}

	/** As the mall's category tab opens a goods (SpecialCategoryFragment: id, url, item_type, order_from). */
	static SpecialCommdityDetailActivity open(int id, int itemType, int orderFrom) {
		// The url extra points at a page on the server for this id, and the detail and coupon urls
		// checked later are expected on that same server.
		Intent intent = new Intent().putExtra("id", id).putExtra("url", StandInServer.base() + "/page/goods/" + id)
				.putExtra("item_type", itemType).putExtra("order_from", orderFrom);
		SpecialCommdityDetailActivity screen = Robolectric.buildActivity(SpecialCommdityDetailActivity.class, intent).setup().get();
		// The fields fill in only when the detail reply arrives, and the title is the first sign
		// of that.
		StandIn.waitFor(() -> text(screen, R.id.commdity_detail_title_tv).length() > 0);
		return screen;
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps the dialog's confirm button and returns the page opened by the reply. */
	static Intent confirm(android.app.Activity screen) {
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_layout_sure_btn).performClick();
		// The peek leaves the activity queued, so the get that follows returns that same intent
		// and removes it.
		StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void showsTheGoodsAndExchangesItAndASecondExchangeShowsTheNoticeFirst() {
		// The end time is in whole seconds: now plus 3725, which is 3600 + 120 + 5, so the
		// countdown shows 1 hour, 2 minutes and about 5 seconds.
		StandIn.post("/standin/goods", "id", "203", "itemyhj_etime", "" + (System.currentTimeMillis() / 1000 + 3725));
		SpecialCommdityDetailActivity screen = open(203, 2, 2);
		assertEquals("四件套床品", text(screen, R.id.commdity_detail_title_tv));
		assertEquals("淘宝价：259.00", text(screen, R.id.commdity_detail_price_tv));
		assertEquals("优惠60.00元", text(screen, R.id.commdity_detail_discount_tv));
		assertEquals("已售120件", text(screen, R.id.commdity_detail_sales_tv));
		// tqg: the countdown to the end of the offer, about 1 h 2 min away
		assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_countdown).getVisibility());
		StandIn.waitFor(() -> text(screen, R.id.countdown_hour).equals("1") && text(screen, R.id.countdown_minute).equals("2"));

		screen.findViewById(R.id.commdity_detail_buy_tv).performClick();
		assertEquals("本商品可领60.00元优惠券，兑换后立省60.00元，确定兑换吗？",
				text(ShadowDialog.getLatestDialog(), R.id.alertdialog_layout_title_tv));
		Intent page = confirm(screen);
		assertEquals(TaobaoWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/page/coupon/203", page.getStringExtra("url"));

		// A second buy on the same goods asks again, but its confirm gets a reply that the goods
		// were already exchanged. That reply turns into a one-button notice instead of opening a
		// page.
		screen.findViewById(R.id.commdity_detail_buy_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_layout_sure_btn).performClick();
		StandIn.waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.alertdialog_layout_title_tv).startsWith("您已兑换"));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您已兑换过该商品\n请直接领券购买", text(notice, R.id.alertdialog_layout_title_tv));
		assertEquals(View.GONE, notice.findViewById(R.id.alertdialog_layout_cancel_btn).getVisibility());
		// The notice itself starts nothing; only its confirm opens the coupon page, which is the
		// same one as before.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(StandInServer.base() + "/page/coupon/203", confirm(screen).getStringExtra("url"));
	}

	@Test
	public void countdownStopsAtZero() throws InterruptedException {
		// The offer ends one second from now, so the countdown reaches 0 almost at once.
		StandIn.post("/standin/goods", "id", "303", "itemyhj_etime", "" + (System.currentTimeMillis() / 1000 + 1));
		SpecialCommdityDetailActivity screen = open(303, 2, 1);
		StandIn.waitFor(() -> text(screen, R.id.countdown_second).equals("0"));
		// After 1.5 s the main looper runs every tick that fell due, so any tick going past zero
		// would show up in the assertion.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0:0:0", text(screen, R.id.countdown_hour) + ":" + text(screen, R.id.countdown_minute) + ":"
				+ text(screen, R.id.countdown_second));
	}

	@Test
	public void buyBeforeTheDetailArrivesAsksNothingAndLeavingThePageStopsTheCountdown() throws InterruptedException {
		StandIn.post("/standin/goods", "id", "203", "itemyhj_etime", "" + (System.currentTimeMillis() / 1000 + 3725));
		// Unlike open, this leaves out the url extra and does not wait for the title, so the buy
		// tap below lands before any detail reply.
		ActivityController<SpecialCommdityDetailActivity> page = Robolectric.buildActivity(SpecialCommdityDetailActivity.class,
				new Intent().putExtra("id", 203).putExtra("item_type", 2).putExtra("order_from", 2)).create().start().resume();
		SpecialCommdityDetailActivity screen = page.get();
		screen.findViewById(R.id.commdity_detail_buy_tv).performClick(); // the detail's reply is not handled yet
		// With no reply handled yet, the tap shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		StandIn.waitFor(() -> text(screen, R.id.countdown_hour).equals("1"));
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The seconds and the milliseconds are read after the destroy. If both are the same 1.2 s
		// later, no tick ran after the page was left.
		String left = text(screen, R.id.countdown_second) + "." + text(screen, R.id.countdown_mill);
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, text(screen, R.id.countdown_second) + "." + text(screen, R.id.countdown_mill));
	}

	@Test
	public void viewDetailOpensTheItemPageOrTheTaobaoAppWhenInstalled() {
		SpecialCommdityDetailActivity screen = open(102, 2, 0);
		View detail = screen.findViewById(R.id.commdity_detail_check_detail_tv);
		detail.performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(TaobaoWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/page/item/102", page.getStringExtra("url"));

		// Installing a package under that name makes the same tap open that app's detail activity
		// with the item url as data, instead of the in-app web page.
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		shadowOf(screen.getPackageManager()).installPackage(taobao);
		detail.performClick();
		Intent app = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.taobao.tao.detail.activity.DetailActivity", app.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/page/item/102", app.getDataString());
	}

	@Test
	public void aSlotNotYetStartedLocksTheBuyButton() {
		// DDQFragment: a future slot opens the detail with order_from 7
		SpecialCommdityDetailActivity screen = open(402, 2, 7);
		TextView buy = (TextView) screen.findViewById(R.id.commdity_detail_buy_tv);
		assertEquals("未开抢", buy.getText().toString());
		assertFalse(buy.isClickable());
		assertEquals(View.GONE, screen.findViewById(R.id.detail_countdown).getVisibility());
	}

	@Test
	public void withoutABoundNumberTheConfirmExchangesNothing() {
		// An empty number makes the confirm do nothing: the dialog stays up and no page is
		// started.
		Common.iMyPhoneNumber = "";
		SpecialCommdityDetailActivity screen = open(105, 3, 0);
		screen.findViewById(R.id.commdity_detail_buy_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_layout_sure_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
