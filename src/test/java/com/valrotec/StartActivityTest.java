/*
 * Taps each button on the start screen and checks which screen it opens. The start screen must
 * finish after either tap.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.RegisterActivity;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Builds a fresh start screen on each call, because the tap finishes the screen it was made
	 * on.
	 */
	private Intent tap(int button) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent()).setup().get();
		start.findViewById(button).performClick();
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void loginOpensTheLoginScreenAndRegisterTheRegisterScreen() {
		assertEquals(BangDingActivity.class.getName(), tap(R.id.start_login_btn).getComponent().getClassName());
		assertEquals(RegisterActivity.class.getName(), tap(R.id.start_register_btn).getComponent().getClassName());
	}
}
