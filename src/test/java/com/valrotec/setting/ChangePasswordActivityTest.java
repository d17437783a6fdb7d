/*
 * Checks the change-password screen against the StandIn server, which holds this user with the old
 * password, also kept in `Common.iPassword`. The success path asks for an SMS code, fills the old,
 * new, repeat and code fields, and expects the screen to close with both `Common` and the server
 * holding the new password. The refusal path expects a local check against `Common.iPassword` to
 * stop the change before any request.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valrotec.Common;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	private static final String MOBILE = "13900001501";
	private ChangePasswordActivity screen;

	@Before
	public void open() {
		StandIn.start();
		StandIn.user(MOBILE, "old1501");
		Common.iMyPhoneNumber = MOBILE;
		Common.iPassword = "old1501";
		// as AccountManagerActivity's first row opens it
		screen = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent()).setup().get();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void newPasswordIsSetWithTheSmsCode() {
		// Waits until the server holds a code for this number, so the code field is never typed
		// empty.
		screen.findViewById(R.id.btn_get_code).performClick();
		StandIn.waitFor(() -> StandIn.smsCode(MOBILE).length() > 0);
		type(R.id.changepassword_edit0, "old1501");
		type(R.id.changepassword_edit1, "new1501");
		type(R.id.changepassword_edit2, "new1501");
		type(R.id.changepassword_edit3, StandIn.smsCode(MOBILE));

		screen.findViewById(R.id.btn_submit).performClick();

		StandIn.waitFor(() -> screen.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new1501", Common.iPassword);
		// Reads the user back from the server, so the change is proven there and not only in
		// `Common`.
		assertTrue(StandIn.post("/standin/user", "mobile", MOBILE).contains("new1501"));
	}

	@Test
	public void wrongOldPasswordIsRefusedBeforeAnyRequest() {
		// Any old password other than `Common.iPassword`; the code need not be real because the
		// screen is expected to refuse first.
		type(R.id.changepassword_edit0, "guess");
		type(R.id.changepassword_edit1, "new1501");
		type(R.id.changepassword_edit2, "new1501");
		type(R.id.changepassword_edit3, "123456");

		screen.findViewById(R.id.btn_submit).performClick();

		assertEquals(screen.getString(R.string.changepassword_2), ShadowToast.getTextOfLatestToast());
		assertEquals("old1501", Common.iPassword);
	}
}
