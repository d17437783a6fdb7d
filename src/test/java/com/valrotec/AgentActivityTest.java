/*
 * Tests three screens against the global Common fields: the agent list with its detail pages, the
 * balance screen, and the validation screen. Each test sets the Common fields it needs before
 * building the activity it checks.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.setting.ValidateActivity;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eachAgentRowOpensItsDetailText() {
		Common.iAgentId = "1001";
		AgentActivity agent = Robolectric.buildActivity(AgentActivity.class).setup().get();
		ListView rows = (ListView) agent.findViewById(R.id.agent_list);
		String[] titles = { agent.getString(R.string.agent_fangfa), agent.getString(R.string.agent_zhengce), agent.getString(R.string.agent_zhuce) };
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(null, i, i);
			// Each click's started intent is fed into a freshly built AgentDetail, so the test
			// checks what the detail screen makes of that intent.
			Activity detail = Robolectric.buildActivity(AgentDetail.class, shadowOf(agent).getNextStartedActivity()).setup().get();
			assertEquals(titles[i], text(detail, R.id.app_title_center));
			// Only rows 1 and 2 have their body text checked; row 0 is checked by title alone.
			if (i == 1)
				assertEquals(agent.getString(R.string.agent_zhengce_msg), text(detail, R.id.agent_msg));
			if (i == 2)
				assertEquals(agent.getString(R.string.agent_zhuce_msg, "1001", "1001", "1001"), text(detail, R.id.agent_msg));
		}
	}

	@Test
	public void balanceShowsTheAccountNumberAndBalanceOrTheMonthlyPlan() {
		Common.iAccount = "8001";
		Common.iMyPhoneNumber = "13900001506";
		Common.balance = "12.50";
		Common.iBaoyue = 0;
		Activity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		assertEquals("8001", text(balance, R.id.balance_textVew1));
		assertEquals("13900001506", text(balance, R.id.balance_textVew2));
		assertEquals("12.50", text(balance, R.id.balance_textVew3));

		// With the monthly plan on, the third field shows iBycontent instead of the balance, and
		// the missing network is expected to raise the no-network toast.
		Common.iBaoyue = 1;
		Common.iBycontent = "包月套餐";
		// A null active network makes the connectivity service report no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		assertEquals("包月套餐", text(balance, R.id.balance_textVew3));
		assertEquals(balance.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validateShowsItsTitleAndTip() {
		Bundle key = new Bundle();
		key.putString("account", "8001");
		key.putString("number", "13900001506");
		// The screen takes its inputs as a Bundle under the extra named key.
		Activity validate = Robolectric.buildActivity(ValidateActivity.class, new Intent().putExtra("key", key)).setup().get();
		assertEquals(validate.getString(R.string.app_phone_number_validate), text(validate, R.id.app_title_center));
		assertEquals(validate.getString(R.string.app_sms_code), text(validate, R.id.validatecode_tip1));
	}
}
