/*
 * Starts whatever the manifest's launcher intent resolves to and checks where the splash screen
 * sends the user. A new user goes to StartActivity and gets an install-shortcut broadcast aimed
 * back at VIVOLauncherActivity. A user with a saved number goes to the dashboard.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valrotec.activity.DashBoardActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VIVOLauncherActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
	}

	/** Starts what the manifest's launcher intent resolves to and returns the screen it then opens. */
	private String launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(VIVOLauncherActivity.class.getName(), launcher.getComponent().getClassName());
		VIVOLauncherActivity splash = Robolectric.buildActivity(VIVOLauncherActivity.class, launcher).setup().get();
		StandIn.waitFor(splash::isFinishing);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aNewUserIsSentToTheStartScreenAndGetsAShortcutToTheLauncher() {
		assertEquals(StartActivity.class.getName(), launch());
		// The shortcut must be the first broadcast the app sent, and resolving its
		// EXTRA_SHORTCUT_INTENT must land on the launcher activity itself.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(app.getPackageManager().resolveActivity(target, 0).activityInfo.name,
				VIVOLauncherActivity.class.getName());
	}

	@Test
	public void aUserWithASavedNumberIsSentToTheDashboard() {
		// The number is saved and then blanked in memory, so reaching the dashboard shows the
		// splash relies on the saved copy.
		Common.iMyPhoneNumber = "13900000001";
		Common.saveUserInfo(app);
		Common.iMyPhoneNumber = "";
		assertEquals(DashBoardActivityNew.class.getName(), launch());
	}
}
