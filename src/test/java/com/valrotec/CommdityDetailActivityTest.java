/*
 * Tests CommdityDetailActivity started with a goods id and a page url. Once StandIn answers, it
 * shows the goods' title, price and discount, asks for confirmation before an exchange, and opens
 * the coupon page in TaobaoWebViewActivity. The text and confirm helpers come from
 * SpecialCommdityDetailActivityTest.
 */
package com.valrotec;

import static com.valrotec.SpecialCommdityDetailActivityTest.confirm;
import static com.valrotec.SpecialCommdityDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CommdityDetailActivityTest {

	@Test
	public void showsTheGoodsItIsGivenAndExchangesItThroughItsOwnCall() {
		StandIn.start();
		StandIn.user("13900001104", "pw1104");
		Common.iMyPhoneNumber = "13900001104";
		// This detail url is later opened unchanged by the check-detail button.
		String url = StandInServer.base() + "/page/goods/104";
		// nothing in the app starts it: started directly with the extras it reads
		CommdityDetailActivity screen = Robolectric.buildActivity(CommdityDetailActivity.class,
				new Intent().putExtra("id", 104).putExtra("url", url)).create().start().resume().get();
		screen.findViewById(R.id.commdity_detail_buy_tv).performClick(); // the detail's reply is not handled yet
		// No dialog appears, so tapping buy before the details arrive does nothing.
		assertNull(ShadowDialog.getLatestDialog());
		StandIn.waitFor(() -> text(screen, R.id.commdity_detail_title_tv).length() > 0);
		assertEquals("蓝牙耳机", text(screen, R.id.commdity_detail_title_tv));
		assertEquals("淘宝价：199.00", text(screen, R.id.commdity_detail_price_tv));
		assertEquals("优惠50.00元", text(screen, R.id.commdity_detail_discount_tv));

		screen.findViewById(R.id.commdity_detail_buy_tv).performClick();
		// The dialog text is built from the discount, which appears as 50.00 twice.
		assertEquals("本商品可领50.00元优惠券，兑换后立省50.00元，确定兑换吗？",
				text(ShadowDialog.getLatestDialog(), R.id.alertdialog_layout_title_tv));
		Intent page = confirm(screen);
		// The confirmed exchange opens the coupon page for goods 104 in TaobaoWebViewActivity.
		assertEquals(TaobaoWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/page/coupon/104", page.getStringExtra("url"));

		// the same goods again: the server's notice, then the coupon page
		screen.findViewById(R.id.commdity_detail_buy_tv).performClick();
		// A second exchange of the same goods first brings the server's notice, and the wait
		// covers that round trip.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_layout_sure_btn).performClick();
		StandIn.waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.alertdialog_layout_title_tv).startsWith("您已兑换"));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您已兑换过该商品\\n请直接领券购买", text(notice, R.id.alertdialog_layout_title_tv));
		// Confirming the notice still opens the same coupon page.
		assertEquals(StandInServer.base() + "/page/coupon/104", confirm(screen).getStringExtra("url"));

		screen.findViewById(R.id.commdity_detail_check_detail_tv).performClick();
		// Check-detail opens the url the screen was started with.
		assertEquals(url, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
	}
}
