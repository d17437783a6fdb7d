/*
 * Opens the top-up screen with charge_type 1, checks its title and that the single unused flow
 * card given to the user is listed. It then types another mobile number and taps the card. The
 * test passes only when the success toast appears and the list afterwards becomes empty, so a
 * charged card must drop out of the list.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.Common;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChargeBalanceActivityTest {

	@Test
	public void flowTopUpListsTheUnusedFlowCardsAndChargesOneToTheTypedNumber() {
		StandIn.start();
		int uid = StandIn.user("13900001201", "pw1201");
		StandIn.card(uid, "flow");
		Common.iMyPhoneNumber = "13900001201";
		Common.iUID = "" + uid;
		// as the home page's first tile opens it
		Intent intent = new Intent().putExtra("charge_type", 1);
		ChargeBalanceActivity screen = Robolectric.buildActivity(ChargeBalanceActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.flow_charge),
				((TextView) screen.findViewById(R.id.balance_title)).getText().toString());
		final ListView packages = (ListView) screen.findViewById(R.id.balance_packages_lv);
		// Waits for both an adapter and one laid-out row, because getChildAt(0) below needs the
		// row view to exist, not just the data.
		StandIn.waitFor(() -> packages.getAdapter() != null && packages.getChildCount() == 1);
		TextView content = (TextView) packages.getChildAt(0).findViewById(R.id.package_content);
		assertEquals("流量卡500M", content.getText().toString());

		((EditText) screen.findViewById(R.id.liuliang_mobile)).setText("13900001299");
		packages.performItemClick(packages.getChildAt(0), 0, 0);

		StandIn.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.waitFor(() -> packages.getAdapter().getCount() == 0);
	}
}
