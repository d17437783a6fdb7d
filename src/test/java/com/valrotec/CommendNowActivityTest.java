/*
 * Tests CommendNowActivity, reached as a user reaches it: from MeActivity's recommend row to
 * CommendActivity and then its title button. The screen picks a contact through the system picker,
 * posts the recommendation to StandIn and sends the invite text through SmsManager.
 * SENT_SMS_ACTION broadcasts report the result of each send. Setup registers the sender and a
 * second, already registered number, and clears the shadow's last sent SMS so each test starts
 * without one.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CommendNowActivityTest {

	/**
	 * Kept so a test can run the screen to destroy and check its receiver is gone.
	 */
	private ActivityController<CommendNowActivity> controller;
	private CommendNowActivity screen;

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		StandIn.user("13900001331", "pw");
		// The second number is registered so that recommending it is refused.
		StandIn.user("13900001333", "pw");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Common.iMyPhoneNumber = "13900001331";
		// as MeActivity's recommend row opens CommendActivity, whose title button opens this screen
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		me.findViewById(R.id.me_recommend).performClick();
		CommendActivity intro = Robolectric.buildActivity(CommendActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		final TextView text = (TextView) intro.findViewById(R.id.commend_msg);
		// The intro's message, which includes the download page link, loads from StandIn, and the
		// title button must be visible before it is clicked.
		StandIn.waitFor(() -> text.getText().toString().contains("/page/download"));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.title_btn4).getVisibility());
		intro.findViewById(R.id.title_btn4).performClick();
		controller = Robolectric.buildActivity(CommendNowActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
		screen = controller.get();
	}

	/** Picks a contact in the system's contact picker. */
	private void pick(String number) {
		// The load count is taken before the contact is added, so the wait below detects the
		// reload this contact causes.
		int loads = Phone.contactLoads();
		long id = Phone.addContact("小李", number);
		// the app's contacts observer reloads on a thread; let it finish before the provider goes away
		StandIn.waitFor(() -> Phone.contactLoads() > loads);
		screen.findViewById(R.id.commend_now_address).performClick();
		// The picker is started for a result with ACTION_PICK, and receiveResult feeds back the
		// new contact's URI as if the user had chosen it.
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
	}

	@Test
	public void picksAContactSendsTheRecommendationAndThenTheEditedInviteSmsTwiceWithOneSentReceiverTillItCloses() {
		final EditText invite = (EditText) screen.findViewById(R.id.comend_now_edit2);
		// The test waits for the default invite text first, so the edited text set below is what
		// gets sent.
		StandIn.waitFor(() -> invite.getText().toString().startsWith("我在用回拨电话"));
		pick("13900001332");
		assertEquals("13900001332", ((EditText) screen.findViewById(R.id.comend_now_edit1)).getText().toString());
		invite.setText("一起来用回拨电话吧");
		View send = screen.findViewById(R.id.title_btn4);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();

		// The SMS goes out after the server accepts the recommendation, hence the wait.
		StandIn.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900001332", sms.getDestinationAddress());
		assertEquals("一起来用回拨电话吧", sms.getText());
		assertEquals(screen.getString(R.string.commend_now_3), ShadowToast.getTextOfLatestToast());
		// StandIn's recommends list holds the sender and the picked number.
		assertTrue(StandIn.get("/standin/recommends").contains("\"mobile\":\"13900001331\",\"target_mobile\":\"13900001332\""));

		// a second send, then one failed report: counted once, so the system SMS screen does not open yet
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		send.performClick();
		StandIn.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		// Started activities are cleared so the null check below sees only what the broadcast
		// causes.
		shadowOf(screen).clearNextStartedActivities();
		screen.sendBroadcast(new Intent("SENT_SMS_ACTION"));
		// The main looper is drained so the screen's receiver handles the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		controller.pause().stop().destroy();
		// After destroy no receiver remains for SENT_SMS_ACTION, so the screen's single
		// registration is released with it.
		assertTrue(shadowOf(screen.getApplication()).getReceiversForIntent(new Intent("SENT_SMS_ACTION")).isEmpty());
	}

	@Test
	public void aRegisteredNumberIsRefusedWithTheServersTextAndNoSms() {
		pick("13900001333");
		screen.findViewById(R.id.title_btn4).performClick();

		// The server's refusal text is shown as is.
		StandIn.waitFor(() -> "该号码已注册".equals(ShadowToast.getTextOfLatestToast()));
		// No SMS goes out for a refused number.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
