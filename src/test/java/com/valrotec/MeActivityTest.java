/*
 * Opens the account screen for a user with credit and no monthly plan, and checks the bound number
 * and the fetched balance, shown with two decimals and a unit suffix. It then follows the balance
 * inquiry and recharge buttons to the screens they start.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	@Test
	public void showsTheBoundNumberAndItsBalanceAndOpensTheRecharge() {
		StandIn.start();
		StandIn.user("13900001401", "pw1401");
		StandIn.credit("13900001401", "12.5", "2030/01/01");
		Common.iMyPhoneNumber = "13900001401";
		Common.iBaoyue = 0; // no monthly plan
		// as DialActivity's pay icon opens it
		MeActivity screen = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();

		assertEquals("13900001401", ((TextView) screen.findViewById(R.id.me_tv_caraccount)).getText().toString());
		final TextView balance = (TextView) screen.findViewById(R.id.me_tv_balance);
		// The balance text stays empty until the fetch returns, so any non-empty text means it has
		// arrived.
		StandIn.waitFor(() -> balance.getText().length() > 0);
		assertEquals("12.50元", balance.getText().toString());

		// 余额查询 shows the balance just fetched
		screen.findViewById(R.id.me_balance_inquiry).performClick();
		// BalanceActivity is built from the intent the inquiry button started, and it shows the
		// same amount without the unit.
		Activity inquiry = Robolectric.buildActivity(BalanceActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("12.50", ((TextView) inquiry.findViewById(R.id.balance_textVew3)).getText().toString());

		screen.findViewById(R.id.me_recharge).performClick();
		assertEquals(ChongZhiListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
