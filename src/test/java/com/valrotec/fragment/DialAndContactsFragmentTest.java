/*
 * Tests the dashboard's dial pad and recent-calls list against the phone data from Phone and the
 * server started by StandIn. setUp shows the user's own number, clears the zone and the dialled
 * number, and registers the ring media. logIn registers and saves a user. dial waits for the
 * application's contact names, builds the dashboard, presses the given keys and idles 100 ms. The
 * tests cover contact matching while typing, the recharge prompt with no funds, a funded call-back
 * and its call-log row, a dashboard destroyed before the balance answer arrives, refreshing on
 * return to the tab, and recent calls merged per number. tearDown waits for contact loads so that
 * none spills into the next test.
 */
package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.greendao.KaguPhones;
import com.lidroid.xutils.HttpUtils;
import com.valrotec.CallLogData;
import com.valrotec.CallLogDetail;
import com.valrotec.CallWaitActivity;
import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.ContactDetail;
import com.valrotec.ContactsActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DialAndContactsFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		Common.iShowOrHidePhone = 1; // own number shown: the number goes as dialled
		Common.iZone = "";
		Common.iCallNumber = "";
		// Gives the ring raw resource a 3000 ms duration in the shadow media player, so the call
		// screen can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.ring)), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private void logIn(String mobile) {
		// The user id returned by StandIn.user is stored as a string in iUID, which the
		// dashboard's requests carry.
		Common.iUID = "" + StandIn.user(mobile, "pw8101");
		Common.iMyPhoneNumber = mobile;
		Common.iCallbackNumberVer = 1; // the stand-in's line version: the line contacts stay as they are
		// Saving comes after every field is set, so the stored user info matches these values.
		Common.saveUserInfo(app);
	}

	@After
	public void tearDown() {
		// Waiting for pending contact loads keeps a load started in one test from finishing while
		// the next test runs.
		Phone.awaitContactLoads();
	}

	/**
	 * The controller is kept so that tests can pause, destroy or restart the dashboard after dial
	 * has returned it.
	 */
	private ActivityController<DashBoardActivityNew> dashboard;

	/** The dashboard after the app has read the phone's contacts, with digits typed on the dial pad. */
	private DashBoardActivityNew dial(int... keys) {
		// Waits until VIVOApplication's contact name list is filled before the dashboard is built,
		// so typed digits have contacts to match.
		StandIn.waitFor(() -> !VIVOApplication.getContactNameList().isEmpty());
		dashboard = Robolectric.buildActivity(DashBoardActivityNew.class).setup();
		DashBoardActivityNew dash = dashboard.get();
		for (int key : keys)
			dash.findViewById(key).performClick();
		// Idling 100 ms lets posted work and layout run, so list children exist before the tests
		// read them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // drawn
		return dash;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidDialOffersTheRechargeScreen() {
		logIn("13900008101");
		Phone.addContact("张三", "13812345678");
		// The keys type 1381, a prefix of 13812345678, so 张三 is the only match.
		DashBoardActivityNew dash = dial(R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn8, R.id.popup_key_btn1);
		AbSlidingPlayView banner = (AbSlidingPlayView) dash.findViewById(R.id.scroll_ad_playview);
		StandIn.waitFor(() -> banner.getViewPager().getChildCount() == 2); // the two position-1 ads
		ListView matches = (ListView) dash.findViewById(R.id.contact_list);
		assertEquals(1, matches.getAdapter().getCount());
		assertEquals("张三", ((KaguPhones) matches.getAdapter().getItem(0)).getDisplayName());
		// 1381 becomes 138, and the number field shows that at once.
		dash.findViewById(R.id.popup_key_btn_hash).performClick(); // # takes one digit back
		assertEquals("138", text(dash, R.id.latest_sd_text));

		// With no credit, pressing call leads to an alert with the not_funds_msg1 text. The alert
		// arrives asynchronously, so the test waits for it before reading it.
		dash.findViewById(R.id.dialandcontacts_control).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog topUp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dash.getString(R.string.not_funds_msg1), shadowOf(topUp).getMessage().toString());
		topUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the button click before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

		// The star key opens ContactsActivity instead of typing a character.
		dash.findViewById(R.id.popup_key_btn_star).performClick();
		assertEquals(ContactsActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		dash.findViewById(R.id.btn_dial_delete).performClick(); // clear
		// Clearing shows app_name in the number field and empties Common.iCallNumber as well as
		// the display.
		assertEquals(dash.getString(R.string.app_name), text(dash, R.id.latest_sd_text));
		assertEquals("", Common.iCallNumber);
	}

	@Test
	public void fundedCallToAMatchedContactIsCalledBackAndLogged() {
		logIn("13900008102");
		Phone.addContact("张三", "13812345678");
		// The credit gives the account a balance, so pressing the match goes on to the call-back
		// instead of the recharge prompt.
		StandIn.credit("13900008102", "10.00", "2030/12/31");
		DashBoardActivityNew dash = dial(R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn8);
		ListView matches = (ListView) dash.findViewById(R.id.contact_list);
		assertEquals("13812345678", ((TextView) matches.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());
		shadowOf(matches).performItemClick(0);
		// The call starts only after an asynchronous step, so the test polls with peek, which
		// leaves the intent in place for getNextStartedActivity.
		StandIn.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
		Intent call = shadowOf(dash).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());

		ActivityController<CallWaitActivity> controller = Robolectric.buildActivity(CallWaitActivity.class, call).setup();
		CallWaitActivity screen = controller.get();
		assertEquals("张三", text(screen, R.id.cw_tv_name));
		assertEquals("13812345678", text(screen, R.id.cw_tv_number));
		// The server's call record must name the caller and the target with result code 2000; the
		// time is matched as any digits because it varies.
		StandIn.waitFor(() -> StandIn.get("/standin/calls").matches(
				".*\\{\"call_mobile\":\"13900008102\",\"target_mobile\":\"13812345678\",\"time\":\\d+,\"code\":2000}.*"));
		// cw_btn_mt switches the speakerphone on through AudioManager.
		screen.findViewById(R.id.cw_btn_mt).performClick();
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		// the call-back is answered; the screen counts the time, then hangs up
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The pattern 0:0:[1-9]\d* matches only once at least one second has been counted, which
		// the DURATION >= 1 check below depends on.
		StandIn.waitFor(() -> text(screen, R.id.cw_callTimer).matches("0:0:[1-9]\\d*"));
		screen.findViewById(R.id.cw_btn_end).performClick();
		assertTrue(screen.isFinishing());
		// The call log is read only after the screen has gone through pause, stop and destroy.
		controller.pause().stop().destroy();
		try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, log.getCount());
			log.moveToFirst();
			assertEquals("13812345678", log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
			assertEquals("张三", log.getString(log.getColumnIndex(CallLog.Calls.CACHED_NAME)));
			assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex(CallLog.Calls.TYPE)));
			assertTrue(log.getInt(log.getColumnIndex(CallLog.Calls.DURATION)) >= 1);
		}
	}

	@Test
	public void leavingTheDashboardBeforeTheBalanceAnswerShowsNothing() {
		logIn("13900008104");
		Phone.addContact("张三", "13812345678");
		DashBoardActivityNew dash = dial(R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn8);
		dash.findViewById(R.id.dialandcontacts_control).performClick();
		dashboard.pause().stop().destroy();
		// HttpUtils keeps its request threads in a static POOL, read here by reflection. An active
		// count of 0 means every request in flight has finished.
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "POOL");
		StandIn.waitFor(() -> requests.getActiveCount() == 0); // the answers are in
		// Idling delivers any answers posted to the main thread, so a missing dialog shows that
		// the destroyed dashboard ignored the balance answer.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void comingBackToTheDialTabTypesANewNumberMatchesNewContactsAndListsTheCallsNow() {
		logIn("13900008103");
		Phone.addContact("Tom Lee", "13898765432");
		DashBoardActivityNew dash = dial();
		ListView recent = (ListView) dash.findViewById(R.id.lv_diallog);
		// The recent-calls adapter is set asynchronously, so the test waits for it before counting
		// rows. With no calls yet, the count is 0.
		StandIn.waitFor(() -> recent.getAdapter() != null);
		assertEquals(0, recent.getAdapter().getCount());

		// Tom Lee's detail from the contacts tab; meanwhile a call is made and Alice is added
		RadioGroup tabs = (RadioGroup) dash.findViewById(R.id.bottom_bar_rg);
		// Child 2 of the bottom bar is the contacts tab and child 1 is the dial tab.
		tabs.getChildAt(2).performClick();
		ListView contacts = (ListView) dash.findViewById(R.id.contactsView);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		assertEquals(ContactDetail.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		Phone.addCall("13898765432", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30);
		Phone.addContact("Alice", "13955501234");
		// The call and Alice are added while the dashboard is away. Going through restart to
		// resume is what must refresh both the recent list and the contacts used for matching.
		dashboard.pause().stop().restart().start().resume();
		tabs.getChildAt(1).performClick();
		StandIn.waitFor(() -> recent.getAdapter().getCount() == 1);

		// Waits for the contact reload that Alice's insert set off, so typing 139 can match her
		// number 13955501234.
		Phone.awaitContactLoads();
		for (int key : new int[] { R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn9 })
			dash.findViewById(key).performClick();
		assertEquals("139", text(dash, R.id.latest_sd_text));
		ListView matches = (ListView) dash.findViewById(R.id.contact_list);
		assertEquals(1, matches.getAdapter().getCount());
		assertEquals("Alice", ((KaguPhones) matches.getAdapter().getItem(0)).getDisplayName());

		// the number's calls cleared in its detail are gone on coming back
		recent.getAdapter().getView(0, null, recent).findViewById(R.id.latest_btn_call).performClick();
		CallLogDetail detail = Robolectric.buildActivity(CallLogDetail.class, shadowOf(dash).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.btn_clear_calllog).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_function).performClick();
		// Clearing in the detail removed the only call; coming back must drop the recent list to
		// 0.
		dashboard.pause().stop().restart().start().resume();
		StandIn.waitFor(() -> recent.getAdapter().getCount() == 0);

		// a typed number is called without the name of the contact opened earlier (Tom Lee)
		StandIn.credit("13900008103", "10.00", "2030/12/31");
		// The delete button clears the pad, and the eleven keys then type 13812345678, which
		// matches no contact.
		dash.findViewById(R.id.btn_dial_delete).performClick();
		for (int key : new int[] { R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn8, R.id.popup_key_btn1,
				R.id.popup_key_btn2, R.id.popup_key_btn3, R.id.popup_key_btn4, R.id.popup_key_btn5, R.id.popup_key_btn6,
				R.id.popup_key_btn7, R.id.popup_key_btn8 })
			dash.findViewById(key).performClick();
		dash.findViewById(R.id.dialandcontacts_control).performClick();
		StandIn.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
		ActivityController<CallWaitActivity> wait = Robolectric.buildActivity(CallWaitActivity.class,
				shadowOf(dash).getNextStartedActivity()).setup();
		// The name field and the log's cached name must both be empty, so the Tom Lee opened
		// earlier does not attach to this number.
		assertEquals("", text(wait.get(), R.id.cw_tv_name));
		assertEquals("13812345678", text(wait.get(), R.id.cw_tv_number));
		StandIn.waitFor(() -> StandIn.get("/standin/calls").contains("\"target_mobile\":\"13812345678\""));
		wait.pause().stop().destroy();
		try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				CallLog.Calls.NUMBER + "=?", new String[] { "13812345678" }, null)) {
			assertTrue(log.moveToFirst());
			assertEquals("", log.getString(log.getColumnIndex(CallLog.Calls.CACHED_NAME)));
		}
	}

	@Test
	public void recentCallsAreMergedPerNumberAndOpenTheirDetail() {
		logIn("13900008101");
		long now = System.currentTimeMillis();
		Phone.addContact("李四", "02088886666");
		Phone.addCall("13812345678", CallLog.Calls.OUTGOING_TYPE, now - 3600000, 60);
		// Same number with a +86 prefix. It merges into one recent row with 13812345678, but it is
		// stored as a different string.
		Phone.addCall("+8613812345678", CallLog.Calls.INCOMING_TYPE, now - 1800000, 30);
		Phone.addCall("13812345678", CallLog.Calls.MISSED_TYPE, now - 1200000, 0);
		Phone.addCall("02088886666", CallLog.Calls.INCOMING_TYPE, now - 600000, 20);
		DashBoardActivityNew dash = dial();
		ListView recent = (ListView) dash.findViewById(R.id.lv_diallog);
		StandIn.waitFor(() -> recent.getAdapter() != null);
		// The four calls reduce to two rows: 02088886666 (10 minutes ago, newest) and 13812345678
		// with its +86 form (newest of those 20 minutes ago).
		assertEquals(2, recent.getAdapter().getCount()); // newest first, one row per number
		assertEquals("02088886666", ((CallLogData) recent.getAdapter().getItem(0)).number);
		View row = recent.getAdapter().getView(1, null, recent);
		// No contact has 13812345678, so the row's name field holds the number itself.
		assertEquals("13812345678", ((TextView) row.findViewById(R.id.TextName)).getText().toString());

		row.findViewById(R.id.latest_btn_call).performClick();
		Intent opened = shadowOf(dash).getNextStartedActivity();
		assertEquals(CallLogDetail.class.getName(), opened.getComponent().getClassName());
		CallLogDetail detail = Robolectric.buildActivity(CallLogDetail.class, opened).setup().get();
		ListView calls = (ListView) detail.findViewById(R.id.calllogdetail_list);
		// The detail holds the outgoing and the missed rows stored as 13812345678, but not the +86
		// incoming row.
		assertEquals(2, calls.getAdapter().getCount()); // the rows stored with exactly this number

		detail.findViewById(R.id.contact_detail_sms_normal).performClick();
		assertEquals("smsto:13812345678", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.btn_clear_calllog).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_function).performClick();
		// Confirming the clear empties the detail's list at once.
		assertEquals(0, calls.getAdapter().getCount());
		// Four rows were stored and the clear removed the two stored exactly as 13812345678,
		// leaving two.
		try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(2, log.getCount()); // the "+86" form and the other number stay
		}
	}
}
