/*
 * Opens the account screen for a user given 12.5 of phone credit dated 2020/01/01. It checks that
 * both balances show two decimals, that the past date is marked as expired and that the zero cash
 * balance hides its date. It then taps the two card rows and the two charge buttons and checks
 * that each opens MyCardActivity or ChongZhiActivity with the expected type extra.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

	@Test
	public void showsBothBalancesMarksTheExpiredOneAndOpensCardsAndTopUps() {
		StandIn.start();
		Common.iUID = "" + StandIn.user("13900001601", "pw1601");
		Common.iMyPhoneNumber = "13900001601";
		StandIn.credit("13900001601", "12.5", "2020/01/01");
		// as the mine tab's cash row opens it
		MyAccountActivity screen = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
		TextView phone = (TextView) screen.findViewById(R.id.huafei_balance);
		TextView cash = (TextView) screen.findViewById(R.id.cash_balance);
		// Both balance fields fill after setup returns, so the wait covers both before any text is
		// compared.
		StandIn.waitFor(() -> phone.getText().length() > 0 && cash.getText().length() > 0);

		assertEquals("12.50元", phone.getText().toString());
		assertEquals("有效期至：2020/01/01（已过期）", ((TextView) screen.findViewById(R.id.huafei_valid)).getText().toString());
		// the unpaid cash balance hides its date
		assertEquals("0.00元", cash.getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.cash_valid).getVisibility());

		// Each pair is a view id and the type extra its tap must send: video cards 0 and phone
		// cards 1, then card charge 0 and quick charge 1. getIntExtra defaults to -1 so a missing
		// extra fails.
		int[][] taps = { { R.id.video_card_list, 0 }, { R.id.phone_card_list, 1 } };
		for (int[] tap : taps) {
			screen.findViewById(tap[0]).performClick();
			Intent list = shadowOf(screen).getNextStartedActivity();
			assertEquals(MyCardActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(tap[1], list.getIntExtra("card_type", -1));
		}
		int[][] charges = { { R.id.account_card_charge, 0 }, { R.id.account_quick_charge, 1 } };
		for (int[] tap : charges) {
			screen.findViewById(tap[0]).performClick();
			Intent charge = shadowOf(screen).getNextStartedActivity();
			assertEquals(ChongZhiActivity.class.getName(), charge.getComponent().getClassName());
			assertEquals(tap[1], charge.getIntExtra("charge_type", -1));
		}
	}
}
