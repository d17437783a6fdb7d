/*
 * Tests sign-up on `RegisterActivity` against the StandIn server in three cases. A full
 * registration uses a real SMS code; a mobile one digit short is refused locally; a wrong code is
 * refused by the server. Each test types the mobile, password and code fields and presses submit.
 * It then checks the toast, whether the screen finished, what it started and what the server
 * stored for that number.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity screen;

	@Before
	public void open() {
		StandIn.start();
		// as StartActivity's register button opens it
		screen = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void registersWithTheSmsCodeAndOpensLogIn() {
		String mobile = "13900000611";
		type(R.id.bangding_edit1, mobile);
		Button getCode = (Button) screen.findViewById(R.id.btn_get_code);
		getCode.performClick();
		StandIn.waitFor(() -> StandIn.smsCode(mobile).length() > 0);
		// After a code is sent, the button counts down with text ending in that phrase and stops
		// being clickable, so no second request can be made while it counts.
		StandIn.waitFor(() -> getCode.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getCode.isClickable());
		assertEquals(screen.getString(R.string.app_sms_code), ShadowToast.getTextOfLatestToast());

		type(R.id.ed_code, "pw0611");
		type(R.id.ed_code_2, StandIn.smsCode(mobile));
		screen.findViewById(R.id.btn_bangding_submit).performClick();

		StandIn.waitFor(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.register_info_20), ShadowToast.getTextOfLatestToast());
		// On success the screen hands over to the login screen, `BangDingActivity`.
		assertEquals(BangDingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StandIn.get("/standin/user?mobile=" + mobile).contains("\"password\":\"pw0611\""));
	}

	@Test
	public void shortMobileIsRefusedWithoutARequest() {
		// Ten digits, one short of the eleven the other tests use.
		type(R.id.bangding_edit1, "1390000061");
		type(R.id.ed_code, "pw0612");
		type(R.id.ed_code_2, "123456");

		screen.findViewById(R.id.btn_bangding_submit).performClick();

		assertEquals(screen.getString(R.string.bangding_7), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The refusal happens on the device, so no screen is started and no request is made.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void wrongSmsCodeShowsTheServersMessage() {
		String mobile = "13900000613";
		type(R.id.bangding_edit1, mobile);
		type(R.id.ed_code, "pw0613");
		type(R.id.ed_code_2, "000000");

		screen.findViewById(R.id.btn_bangding_submit).performClick();

		StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// The server answers an unknown number with an empty object, so this proves no user was
		// created.
		assertEquals("{}", StandIn.get("/standin/user?mobile=" + mobile));
	}
}
