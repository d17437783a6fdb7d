/*
 * Tests ChongZhiActivity, the card top-up screen, both as reached from the dashboard's mine tab
 * and as started directly with a charge_type extra. Before each test a user is registered with
 * StandIn and saved through Common.saveUserInfo. Card submissions are answered by StandIn, and the
 * test waits on the toast text each answer produces.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrotec.activity.DashBoardActivityNew;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChongZhiActivityTest {

	private static final String MOBILE = "13900001101";

	@Before
	public void logIn() {
		StandIn.start();
		Phone.install(); // the dashboard writes the callback line into the contacts
		Common.iUID = "" + StandIn.user(MOBILE, "pw1101");
		Common.iMyPhoneNumber = MOBILE;
		// saveUserInfo persists the static login fields, so screens that read stored user data see
		// this user.
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fills in the card number and password, submits, and blocks until the latest toast equals the
	 * expected answer. Consecutive calls need different answers, or the wait would pass on the
	 * previous toast.
	 */
	private static void submit(ChongZhiActivity screen, String card, String password, String answer) {
		((EditText) screen.findViewById(R.id.czs1_edit1)).setText(card);
		((EditText) screen.findViewById(R.id.czs1_edit2)).setText(password);
		screen.findViewById(R.id.btn_submit).performClick();
		StandIn.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rechargeCardFromTheMineTabRaisesTheBalanceItShows() {
		// The card worth 30 comes back as {number, password}, and the balance later goes from
		// 0.00元 to 30.00元.
		String[] card = StandIn.phoneCard("30");
		ActivityController<DashBoardActivityNew> dashboard = Robolectric.buildActivity(DashBoardActivityNew.class).setup();
		DashBoardActivityNew home = dashboard.get();
		home.findViewById(R.id.main_tab_more).performClick();
		TextView balance = (TextView) home.findViewById(R.id.tv_balance);
		// The balance arrives after the tab is shown, hence the wait.
		StandIn.waitFor(() -> "0.00元".equals(balance.getText().toString()));

		home.findViewById(R.id.btn_chongzhi).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The dashboard is paused and stopped as it would be behind the top-up screen, so that its
		// later resume can refresh the balance.
		dashboard.pause().stop();
		ChongZhiActivity screen = Robolectric.buildActivity(ChongZhiActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.app_chongzhika_3),
				((TextView) screen.findViewById(R.id.chongzhi_title)).getText().toString());
		// The phone number field is prefilled with the logged-in number.
		assertEquals(MOBILE, ((EditText) screen.findViewById(R.id.czs1_edit3)).getText().toString());

		submit(screen, "880099999999", card[1], "卡号或密码错误");
		// A wrong card leaves the typed number in place so the user can correct it.
		assertEquals("880099999999", ((EditText) screen.findViewById(R.id.czs1_edit1)).getText().toString());
		submit(screen, card[0], card[1], "充值成功");
		// A successful top-up clears the card number field.
		assertEquals("", ((EditText) screen.findViewById(R.id.czs1_edit1)).getText().toString());
		// The same card a second time is refused as already used.
		submit(screen, card[0], card[1], "该卡已使用");

		dashboard.start().resume();
		StandIn.waitFor(() -> "30.00元".equals(balance.getText().toString()));
	}

	@Test
	public void cardScreenOfMyAccountAsksForTheCardNumberFirst() {
		// With charge_type 0 the screen shows the code_charge title.
		Intent intent = new Intent().putExtra("charge_type", 0);
		ChongZhiActivity screen = Robolectric.buildActivity(ChongZhiActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.code_charge),
				((TextView) screen.findViewById(R.id.chongzhi_title)).getText().toString());

		// Submitting empty fields is refused at once with chongzhi_tip1, with no server reply to
		// wait for.
		screen.findViewById(R.id.btn_submit).performClick();

		assertEquals(screen.getString(R.string.chongzhi_tip1), ShadowToast.getTextOfLatestToast());
	}
}
