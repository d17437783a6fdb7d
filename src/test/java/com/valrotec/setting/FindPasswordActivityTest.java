/*
 * Covers password recovery by SMS and how it affects logging in. The find-password screen resets
 * the password, then `BangDingActivity` logins are tried with the old and the new password against
 * the StandIn server. `logIn` fills the login form, submits it and returns the screen, so a test
 * can watch whether it finishes. A second test checks the local refusal of an empty code.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valrotec.Common;
import com.valrotec.activity.DashBoardActivityNew;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	private static final String MOBILE = "13900000631";

	@Before
	public void startStandIn() {
		StandIn.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The password goes into the field with id `ed_code`. A successful login finishes this screen
	 * and starts `DashBoardActivityNew`.
	 */
	private BangDingActivity logIn(String pwd) {
		BangDingActivity login = Robolectric.buildActivity(BangDingActivity.class, new Intent()).setup().get();
		type(login, R.id.bangding_edit1, MOBILE);
		type(login, R.id.ed_code, pwd);
		login.findViewById(R.id.btn_bangding_submit).performClick();
		return login;
	}

	@Test
	public void newPasswordIsSetWithTheSmsCodeAndOnlyItLogsIn() {
		StandIn.user(MOBILE, "old0631");
		// Empty means no one is logged in, so the later check can see that a failed login leaves
		// it empty.
		Common.iMyPhoneNumber = "";
		// as the log-in screen's find-password button opens it
		FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class, new Intent()).setup().get();
		type(screen, R.id.telphone, MOBILE);
		screen.findViewById(R.id.send_message_code).performClick();
		StandIn.waitFor(() -> StandIn.smsCode(MOBILE).length() > 0);
		type(screen, R.id.message_code, StandIn.smsCode(MOBILE));
		type(screen, R.id.password, "new0631");
		screen.findViewById(R.id.btn_bangding_submit).performClick();

		StandIn.waitFor(() -> screen.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// The old password must now fail: the server's error text is toasted, the login screen
		// stays open and no number is stored.
		BangDingActivity old = logIn("old0631");
		StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		assertEquals("", Common.iMyPhoneNumber);

		BangDingActivity renewed = logIn("new0631");
		StandIn.waitFor(() -> renewed.isFinishing());
		assertEquals(DashBoardActivityNew.class.getName(),
				shadowOf(renewed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyCodeIsAskedForBeforeAnyRequest() {
		// No message code is typed, so the screen's own check must answer with `findpassword_5`
		// and stay open.
		FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class, new Intent()).setup().get();
		type(screen, R.id.telphone, MOBILE);
		type(screen, R.id.password, "new0632");

		screen.findViewById(R.id.btn_bangding_submit).performClick();

		assertEquals(screen.getString(R.string.findpassword_5), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
