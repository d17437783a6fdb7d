/*
 * Drives the call-settings screen with Robolectric against the StandIn server. `open()` registers
 * a user and resets the shared `Common` fields. Each test then clicks setting rows and answers the
 * dialogs they open. It checks the result in the `Common` fields, in a call screen built
 * afterwards, or in what the server recorded. Tests share state only through the static `Common`
 * fields and the server, so every field the assertions read is set before the activity is built.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.floatwindow.FloatWindowService;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CallSettingActivityTest {

	private static final String MOBILE = "13900008501";
	private final Application app = RuntimeEnvironment.getApplication();
	private CallSettingActivity settings;

	/**
	 * Runs before each test. The `Common` values are written before `buildActivity`, so the
	 * screen's setup reads zeroed switches, an empty area code and this user's number instead of
	 * whatever a previous test left.
	 */
	@Before
	public void open() {
		StandIn.start();
		StandIn.user(MOBILE, "pw8501");
		Common.iMyPhoneNumber = MOBILE;
		Common.iZone = "";
		Common.iShowOrHidePhone = 0;
		Common.iDesktopFloat = 0;
		Common.iCallRecFont = 0;
		// as the mine tab opens it
		settings = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
	}

	/**
	 * Clicks OK and drains the main looper so any dialog the click posts is shown, then returns
	 * the newest dialog. The area-code test compares that dialog with the one it answered to tell
	 * whether the question was asked again.
	 */
	private AlertDialog answer(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void areaCodeIsPutBeforeLocalNumbersWhenCalling() {
		settings.findViewById(R.id.ck_quhao).performClick();
		AlertDialog zone = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) zone.findViewById(R.id.et_zone_edit)).setText("20"); // a code is 3 or 4 digits from 0
		// "20" breaks the three-or-four-digit rule, so after OK the zone must stay empty and a
		// second dialog must come up.
		AlertDialog again = answer(zone);
		assertNotSame(zone, again); // asked again
		assertEquals("", Common.iZone);
		((EditText) again.findViewById(R.id.et_zone_edit)).setText("020");
		answer(again);
		assertEquals("020", Common.iZone);

		// Gives the ring resource media info (3000 ms long) before the call screen is built, so
		// ShadowMediaPlayer accepts it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.ring)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Common.iCallNumber = "88886666";
		CallWaitActivity call = Robolectric.buildActivity(CallWaitActivity.class).setup().get();
		// Worked example: zone 020 plus number 88886666 gives the displayed 02088886666, and the
		// server request carries the same digits behind a 9, as 902088886666.
		assertEquals("02088886666", ((TextView) call.findViewById(R.id.cw_tv_number)).getText().toString());
		// Polls until the recorded calls contain this caller and target, in that field order.
		StandIn.waitFor(() -> StandIn.get("/standin/calls").contains(
				"\"call_mobile\":\"" + MOBILE + "\",\"target_mobile\":\"902088886666\""));
	}

	@Test
	public void switchesAndFontAreKeptAndTheFloatWindowFollows() {
		// Picks font item 2 in the list dialog and then confirms it.
		settings.findViewById(R.id.ck_ziti).performClick();
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(font).clickOnItem(2);
		answer(font);
		settings.findViewById(R.id.ck_xianhao).performClick(); // show own number
		settings.findViewById(R.id.ck_zhuomian).performClick(); // desktop float off
		// Turning the desktop float off must stop FloatWindowService at once.
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Clears the in-memory values, so the asserts below pass only if the clicks persisted them
		// where `getUserInfo` reads them back: font 2, show number 1, float 1.
		Common.iCallRecFont = Common.iShowOrHidePhone = Common.iDesktopFloat = 0;
		Common.getUserInfo(app); // as the next start restores them
		assertEquals(2, Common.iCallRecFont);
		assertEquals(1, Common.iShowOrHidePhone);
		assertEquals(1, Common.iDesktopFloat);
	}
}
