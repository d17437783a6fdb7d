/*
 * Tests CallWaitActivity, the screen shown while a call-back call is awaited. Each test logs in a
 * user registered with StandIn and fixes the caller and called numbers in Common's static fields.
 * It also registers the ring sound's media info so ShadowMediaPlayer can prepare it. The tests
 * then drive the screen through its lifecycle and through phone-state changes on the shadow
 * TelephonyManager. They check what the screen leaves in the call log and what it does to the
 * speaker and the microphone.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CallWaitActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		StandIn.start();
		Phone.install();
		// The user is registered with StandIn before Common's static login fields name that same
		// number.
		StandIn.user("13900008301", "pw8301");
		Common.iMyPhoneNumber = "13900008301";
		Common.iZone = "";
		Common.iCallNumber = "13812345678";
		// ShadowMediaPlayer cannot prepare a data source it has no info for, so the R.raw.ring
		// resource URI gets MediaInfo with a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.ring)), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void withoutNetworkNothingIsCalledNorLogged() {
		// A null active network means no connectivity, and the screen shows the no_network toast
		// during setup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<CallWaitActivity> screen = Robolectric.buildActivity(CallWaitActivity.class).setup();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// The whole lifecycle runs to destroy before the call log is read, so the empty log shows
		// that no stage wrote an entry.
		screen.pause().stop().destroy();
		try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, log.getCount());
		}
	}

	@Test
	public void aClosedScreenLeavesLaterCallsAlone() {
		ActivityController<CallWaitActivity> screen = Robolectric.buildActivity(CallWaitActivity.class).setup();
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the call-back request's answer
		// The call is ended before destroy, and the main looper is then drained so any callbacks
		// the screen queued have run.
		screen.get().findViewById(R.id.cw_btn_end).performClick();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		// another call rings later, with the speaker on
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The speaker is turned on before the ring. A phone-state listener left registered by the
		// closed screen would receive this ring, and the assertion shows the setting survives it.
		audio.setSpeakerphoneOn(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void silenceWhileWaitingMutesTheConnectedCallAndKeepsTheSpeakerChoice() {
		CallWaitActivity screen = Robolectric.buildActivity(CallWaitActivity.class).setup().get();
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the call-back request's answer
		// After cw_btn_mt the speaker is on, and cw_btn_voice is pressed while still waiting; the
		// assertion shows that pressing it leaves the speaker setting as chosen.
		screen.findViewById(R.id.cw_btn_mt).performClick();
		screen.findViewById(R.id.cw_btn_voice).performClick();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn()); // silence leaves the speaker as chosen

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and then off-hook, each followed by draining the main looper, so the screen's
		// listener sees both states in order.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the call connects, the silence chosen while waiting is applied to the microphone.
		assertTrue(audio.isMicrophoneMute());
		assertTrue(audio.isSpeakerphoneOn());
		// Pressing cw_btn_voice again unmutes, so the button toggles.
		screen.findViewById(R.id.cw_btn_voice).performClick();
		assertFalse(audio.isMicrophoneMute());
	}
}
