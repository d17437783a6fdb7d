/*
 * Robolectric test of NetWorkActivity's Wi-Fi switch. Wi-Fi is turned off through WifiManager
 * before the screen is built, and the switch must start unchecked. A click must start the system
 * Wi-Fi panel. Wi-Fi is then turned on, and a pause and resume make the screen read the state
 * again.
 */
package com.valrotec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NetWorkActivityTest {

	@Test
	public void wifiSwitchFollowsTheWifiStateAndOpensTheWifiPanel() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Set before setup, so the switch's first state comes from a known Wi-Fi state.
		wifi.setWifiEnabled(false);
		// as DialActivity opens it when there is no network
		ActivityController<NetWorkActivity> controller = Robolectric.buildActivity(NetWorkActivity.class, new Intent()).setup();
		NetWorkActivity screen = controller.get();
		CompoundButton wifiSwitch = (CompoundButton) screen.findViewById(R.id.switch_wifi);
		assertFalse(wifiSwitch.isChecked());

		wifiSwitch.performClick();
		assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(screen).getNextStartedActivity().getAction());

		// the user turned WLAN on in the panel and comes back
		wifi.setWifiEnabled(true);
		// The pause and resume mimic returning from the panel; the switch is expected to follow
		// the new Wi-Fi state on resume.
		controller.pause().resume();
		assertTrue(wifiSwitch.isChecked());
	}
}
