/*
 * Tests the auto-answer path and the outgoing call chooser. Before each test, a user is registered
 * through StandIn, Phone.install() runs, and media info is registered for the ring resource. The
 * first test switches auto-answer on through the settings checkbox and opens the call-wait screen
 * as an overlay. It then makes the phone ring through TelecomManager and a phone-state broadcast,
 * runs the AutoAnswerIntentService that the receiver started, and checks that the call is answered
 * and the overlay goes away when the line turns idle. The second test checks which chooser row
 * starts the call-back screen and which one dials directly.
 */
package com.valrotec.autoanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.setting.CallSettingActivity;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AutoAnswerReceiverTest {

	private static final String MOBILE = "13900008401";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		StandIn.start();
		Phone.install();
		StandIn.user(MOBILE, "pw8401");
		Common.iMyPhoneNumber = MOBILE;
		Common.iZone = "";
		// Registers a 3000 ms duration for the ring raw resource, so the shadow media player has
		// information for it when a screen plays the ring.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.ring)), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void callBackRingIsAnsweredAndTheOverlayGoesWithTheCall() {
		// auto-answer switched on in the call settings
		Robolectric.buildActivity(CallSettingActivity.class).setup().get().findViewById(R.id.ck_zidong).performClick();
		Common.iCallNumber = "13812345678";
		Robolectric.buildActivity(CallWaitActivity.class).setup();
		// overlays counts only windows that hold cw_tv_number and have the overlay window type, so
		// the float window opened by the settings screen does not add to the count.
		assertEquals(1, overlays()); // the call screen is an overlay window in this mode

		// Clearing the recorded starts removes the float-window service, so the
		// getNextStartedService call below returns the service started by the ring.
		shadowOf(app).clearStartedServices(); // the settings screen starts the float window

		// the call-back rings
		TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
		// Registering an incoming call makes TelecomManager report ringing, and the wait below
		// uses that to detect the answer. The broadcast then delivers the RINGING state to the
		// receiver.
		telecom.addNewIncomingCall(new PhoneAccountHandle(new ComponentName(app, "line"), "1"), new Bundle());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// Idling the main looper delivers the broadcast, so the receiver has run before the
		// started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AutoAnswerIntentService.class.getName(), service.getComponent().getClassName());
		assertFalse(Common.iShowAutoAnswer); // once per call
		// The flag is set to false before the service runs, so the assertion after the wait proves
		// the service answered without switching to the manual path.
		Common.iManualReciveCall = false;
		Robolectric.buildService(AutoAnswerIntentService.class, service).create().startCommand(0, 1);
		// The answer is asynchronous, so the test polls until telecom no longer reports ringing.
		StandIn.waitFor(() -> !telecom.isRinging());
		assertFalse(Common.iManualReciveCall); // answered without the manual fallback

		// the call ends: the overlay is removed
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the call state to idle notifies the phone-state listeners. The overlay count is
		// checked straight after, with no wait, so its removal has to happen during that
		// notification.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, overlays());
	}

	/**
	 * Reads the views held by the application's window manager through its Robolectric shadow and
	 * counts the call-screen overlays among them. Each call reflects the windows present at that
	 * moment.
	 */
	private long overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews().stream().filter(v -> v.findViewById(R.id.cw_tv_number) != null && ((WindowManager.LayoutParams)
				v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).count();
	}

	@Test
	public void chooserCallsBackOrDialsThePhoneItself() {
		Common.iCallNumber = "13812345678";
		OutgoingCallChooser chooser = Robolectric.buildActivity(OutgoingCallChooser.class).setup().get();
		ViewGroup rows = (ViewGroup) chooser.findViewById(R.id.acc_list_chooser_wrapper);
		// Row 1 of the chooser is the call-back choice, which starts CallWaitActivity for
		// iCallNumber.
		rows.getChildAt(1).performClick();
		assertEquals(CallWaitActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

		// iCallFromPhone is cleared first, so the assertion after the click proves that row 3 set
		// it.
		Common.iCallFromPhone = false;
		chooser = Robolectric.buildActivity(OutgoingCallChooser.class).setup().get();
		((ViewGroup) chooser.findViewById(R.id.acc_list_chooser_wrapper)).getChildAt(3).performClick();
		// Row 3 dials on the phone itself: an ACTION_CALL intent with a tel: address built from
		// iCallNumber, after which the chooser finishes.
		Intent dial = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13812345678", dial.getDataString());
		assertTrue(Common.iCallFromPhone);
		assertTrue(chooser.isFinishing());
	}
}
