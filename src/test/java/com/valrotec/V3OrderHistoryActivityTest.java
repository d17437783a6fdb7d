/*
 * Exchanges a goods on the V3 detail screen, which is opened with only an id, and then checks that
 * the V3 order history lists it, opens it again and deletes it with a swipe. It uses its own user,
 * reuses the confirm helper from the detail test and the list helpers from
 * OrderHistoryActivityTest, and leaves the refused-list case entirely to that class's shared
 * method.
 */
package com.valrotec;

import static com.valrotec.OrderHistoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oemjiayin.activity.V3SpecialCommdityDetailActivity;
import com.valrotec.ui.SwipeItemLayout;
import com.valrotec.ui.SwipeListView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class V3OrderHistoryActivityTest {

	@Test
	public void goodsExchangedOnTheV3DetailAreListedAndDeleted() {
		StandIn.start();
		// A fresh user for this class, so the history holds only the one exchange made here.
		StandIn.user("13900001103", "pw1103");
		Common.iMyPhoneNumber = "13900001103";
		// as the home tab opens a goods: the id only
		V3SpecialCommdityDetailActivity detail = Robolectric.buildActivity(V3SpecialCommdityDetailActivity.class,
				new Intent().putExtra("id", 104)).setup().get();
		StandIn.waitFor(() -> ((TextView) detail.findViewById(R.id.commdity_detail_title_tv)).length() > 0);
		detail.findViewById(R.id.commdity_detail_buy_tv).performClick();
		// The confirm must open the coupon page for id 104; this is what stores the order the
		// history lists below.
		assertEquals(StandInServer.base() + "/page/coupon/104", SpecialCommdityDetailActivityTest.confirm(detail).getStringExtra("url"));

		// as the mine tab's "my orders" opens it
		V3OrderHistoryActivity screen = Robolectric.buildActivity(V3OrderHistoryActivity.class, new Intent()).setup().get();
		// The helper returns the order list for this screen once it holds one row.
		SwipeListView list = OrderHistoryActivityTest.orders(screen, 1);
		View row = list.getChildAt(0);
		// The expected title keeps the leading spaces exactly as the row displays them.
		assertEquals("      蓝牙耳机", text(row, R.id.youhui_goodslist_item_title_tv));
		assertEquals("京东价：199.00", text(row, R.id.youhui_goodslist_item_teal_price_tv));
		assertEquals("已优惠50.00元", text(row, R.id.order_list_discount_tv));

		list.performItemClick(row, 0, 0);
		// Tapping the row reopens the V3 detail with only the goods id, id 104.
		Intent goods = shadowOf(screen).getNextStartedActivity();
		assertEquals(V3SpecialCommdityDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(104, goods.getIntExtra("id", -1));

		SwipeItemLayout swiped = OrderHistoryActivityTest.swipeFirstRow(list);
		assertTrue(swiped.isOpen());
		swiped.findViewById(R.id.log_delete_iv).performClick();
		// The delete reply empties the adapter, and only then is the no-data text shown.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("暂无数据", ((TextView) screen.findViewById(R.id.order_no_data_tv)).getText().toString());
	}

	@Test
	public void aRefusedListStopsLoading() {
		// Runs the shared refusal check with this screen's class.
		OrderHistoryActivityTest.aRefusedListStopsLoading(V3OrderHistoryActivity.class);
	}
}
