/*
 * Tests the card list screen's paging and refresh. With eleven flow cards the first load shows
 * ten, and a pull-up that fails leaves page 2 for the next pull-up to fetch. Activating the first
 * card for a typed mobile reloads page 1 with that card marked used and drawn in gray. A second
 * test uses a user id the server does not know and checks that a pull-down stops refreshing once
 * the refusal toast appears.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.Common;
import com.valrotec.bean.CardDataBean;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

	/**
	 * The id of the user registered in logIn, used to give that user cards. Each test sets
	 * Common.iUID itself.
	 */
	private int uid;

	@Before
	public void logIn() {
		StandIn.start();
		uid = StandIn.user("13900001801", "pw1801");
		Common.iMyPhoneNumber = "13900001801";
	}

	@Test
	public void flowCardsComePageByPageEvenAfterAFailedPullAndAUsableOneIsActivatedForATypedMobile() {
		// Eleven cards is one more than the ten on the first page, so the eleventh appears only
		// after a successful pull-up.
		for (int i = 0; i < 11; i++)
			StandIn.card(uid, "flow");
		Common.iUID = "" + uid;
		// as my account's flow-card row opens it
		MyCardActivity screen = Robolectric.buildActivity(MyCardActivity.class, new Intent().putExtra("card_type", 1)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.my_card_list);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) screen.findViewById(R.id.my_card_scroll);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 10);

		// a pull-up that fails (no network) leaves page 2 for the next one
		String server = Common.ADVERTISEURL;
		Common.ADVERTISEURL = "http://127.0.0.1:1"; // nothing listens there
		try {
			Pull.up(scroll);
			StandIn.waitFor(() -> !scroll.isRefreshing());
		} finally {
			// The server address is restored in finally, so a failed wait cannot leave later steps
			// pointing at the unreachable address.
			Common.ADVERTISEURL = server;
		}
		Pull.up(scroll);
		assertTrue(scroll.isRefreshing());
		StandIn.waitFor(() -> list.getAdapter().getCount() == 11 && !scroll.isRefreshing());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_input)).setText("13900001899");
		dialog.findViewById(R.id.dialog_yes_btn).performClick();
		StandIn.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		// page 1 again, the first card now used
		StandIn.waitFor(() -> list.getAdapter().getCount() == 10);
		// After the reload, the first card must report status 2 and its name must be drawn in the
		// gray color.
		assertEquals(2, ((CardDataBean.CardData) list.getAdapter().getItem(0)).getStatus());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.card_name);
		assertEquals(screen.getResources().getColor(R.color.gray), name.getCurrentTextColor());
	}

	@Test
	public void pullDownHeaderStopsWhenTheServerRefuses() {
		Common.iUID = "1"; // no such user
		MyCardActivity screen = Robolectric.buildActivity(MyCardActivity.class, new Intent().putExtra("card_type", 0)).setup().get();
		StandIn.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The toast from the first load is cleared so that the wait below matches only the toast
		// caused by the pull-down.
		ShadowToast.reset();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) screen.findViewById(R.id.my_card_scroll);

		Pull.down(scroll);
		assertTrue(scroll.isRefreshing());
		StandIn.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scroll.isRefreshing());
	}
}
