/*
 * Checks that the SMS verification screen sends the number and password from its start extras to
 * the server together with the code the server issued for that number. The test shows the number,
 * taps for a code, waits for the code to exist on the server side, types it and submits. It then
 * waits for the screen to finish and looks up the stored user.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SMSVerificationActivityTest {

	/**
	 * Each test class uses its own number, so users stored by other tests do not collide with this
	 * one.
	 */
	private static final String MOBILE = "13900000621";

	@Before
	public void startStandIn() {
		StandIn.start();
	}

	@Test
	public void registersTheNumberAndPasswordItWasGivenWithTheSmsCode() {
		// nothing in the app starts it: the extras its code reads
		Intent intent = new Intent().putExtra("num", MOBILE).putExtra("password", "pw0621");
		SMSVerificationActivity screen = Robolectric.buildActivity(SMSVerificationActivity.class, intent).setup().get();
		assertEquals(MOBILE, ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());

		screen.findViewById(R.id.btn_get_code).performClick();
		// The code is requested asynchronously after the tap, so the test waits until a non-empty
		// code exists for this number before reading it.
		StandIn.waitFor(() -> StandIn.smsCode(MOBILE).length() > 0);
		((EditText) screen.findViewById(R.id.ed_code)).setText(StandIn.smsCode(MOBILE));
		screen.findViewById(R.id.btn_submit).performClick();

		// The screen finishing is the only sign that registration was answered, so the stored user
		// is read only after that.
		StandIn.waitFor(() -> screen.isFinishing());
		assertTrue(StandIn.get("/standin/user?mobile=" + MOBILE).contains("\"password\":\"pw0621\""));
	}
}
