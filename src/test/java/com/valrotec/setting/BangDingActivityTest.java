/*
 * Robolectric tests of the login screen BangDingActivity, built with an empty intent once the
 * StandIn server has started. One test registers a user, fills the number and password, submits,
 * and waits for the screen to finish. It then checks the dashboard intent, the static fields in
 * Common and the VALROTEC shared preferences. The other test taps each link and pops the intent it
 * starts.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import com.valrotec.Common;
import com.valrotec.ServiceAgreementActivity;
import com.valrotec.StartActivity;
import com.valrotec.activity.DashBoardActivityNew;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BangDingActivityTest {

	private static final String MOBILE = "13900000601";
	private BangDingActivity screen;

	@Before
	public void open() {
		StandIn.start();
		// as StartActivity's login button opens it
		screen = Robolectric.buildActivity(BangDingActivity.class, new Intent()).setup().get();
	}

	private Intent tap(int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void logInStoresTheUserAndOpensTheDashboard() {
		// The returned uid is what the login must store, compared as a string.
		int uid = StandIn.user(MOBILE, "pw0601");
		((EditText) screen.findViewById(R.id.bangding_edit1)).setText(MOBILE);
		((EditText) screen.findViewById(R.id.ed_code)).setText("pw0601");

		screen.findViewById(R.id.btn_bangding_submit).performClick();

		// Finishing signals that the asynchronous login went through; the dashboard intent is
		// popped only after that.
		StandIn.waitFor(() -> screen.isFinishing());
		assertEquals(DashBoardActivityNew.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MOBILE, Common.iMyPhoneNumber);
		assertEquals("" + uid, Common.iUID);
		SharedPreferences sp = screen.getSharedPreferences("VALROTEC", Context.MODE_PRIVATE);
		assertEquals(MOBILE, sp.getString("iMyPhoneNumber", null));
		assertEquals("" + uid, sp.getString("iUID", null));
		// The password is stored as typed, under iPassword.
		assertEquals("pw0601", sp.getString("iPassword", null));
	}

	@Test
	public void linksOpenRegisterFindPasswordAgreementAndBackToStart() {
		assertEquals(RegisterActivity.class.getName(), tap(R.id.btn_register).getComponent().getClassName());
		assertEquals(FindPasswordActivity.class.getName(), tap(R.id.btn_find_pwd).getComponent().getClassName());
		Intent agreement = tap(R.id.login_service_agreement_tv);
		assertEquals(ServiceAgreementActivity.class.getName(), agreement.getComponent().getClassName());
		// The agreement intent is fed into a new ServiceAgreementActivity, to check the asset page
		// its WebView loads.
		ServiceAgreementActivity shown = Robolectric.buildActivity(ServiceAgreementActivity.class, agreement).setup().get();
		assertEquals("file:///android_asset/service.html",
				shadowOf((WebView) shown.findViewById(R.id.agreement_content)).getLastLoadedUrl());
		// Back starts StartActivity and also finishes this screen, rather than only finishing it.
		assertEquals(StartActivity.class.getName(), tap(R.id.toolbar_back_btn).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
