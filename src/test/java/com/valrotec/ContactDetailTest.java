/*
 * Tests ContactDetail, opened from the contacts list through ContactsActivityTest helpers. It
 * lists a contact's numbers and shows that contact's calls newest first. It can also clear those
 * calls, delete the contact, and check the balance with StandIn before starting a call-back call.
 * Setup adds Tom with two numbers and 张三 with one to the phone's provider. Calls and contacts are
 * read back through the content resolver to check what reached the provider.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavo.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		Phone.addContact("Tom", "13800000002", "13800000012");
		Phone.addContact("张三", "13800000001");
		ContactsActivityTest.reloaded(2);
	}

	/**
	 * Counts the rows of uri that match a where clause with one argument, and closes the cursor by
	 * try-with-resources.
	 */
	static int count(android.net.Uri uri, String where, String arg) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, new String[] { arg }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void showsTheNumbersAndLastCallsAndClearsThoseCalls() {
		// Tom gets an outgoing call from a minute ago and a missed call now. 张三's incoming call
		// must not show on Tom's detail.
		long now = System.currentTimeMillis();
		Phone.addCall("13800000002", CallLog.Calls.OUTGOING_TYPE, now - 60000, 75);
		Phone.addCall("13800000002", CallLog.Calls.MISSED_TYPE, now, 0);
		Phone.addCall("13800000001", CallLog.Calls.INCOMING_TYPE, now, 30);

		ContactDetail detail = ContactsActivityTest.openFromList("Tom");
		ListView numbers = detail.findViewById(R.id.contact_detail_lv);
		ListView calls = detail.findViewById(R.id.calllogdetail_list);
		assertEquals("Tom", ((TextView) detail.findViewById(R.id.contact_detail_dispname)).getText().toString());
		assertEquals(Arrays.asList("13800000002", "13800000012"),
				Arrays.asList(numbers.getAdapter().getItem(0), numbers.getAdapter().getItem(1)));
		// The call rows arrive after the screen opens, and there are two because both belong to
		// Tom.
		StandIn.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 2);
		// CallLog type "3" is the missed call, which was added last.
		assertEquals("3", ((CallLogData) calls.getAdapter().getItem(0)).type); // newest first

		detail.findViewById(R.id.btn_clear_calllog).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_function).performClick();
		assertEquals(detail.getString(R.string.callLog_delete_success), ShadowToast.getTextOfLatestToast());
		StandIn.waitFor(() -> calls.getAdapter().getCount() == 0);
		// Only Tom's calls are deleted, and 张三's single call remains.
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, "number=?", "13800000002"));
		assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number=?", "13800000001"));
	}

	@Test
	public void aCallMadeMeanwhileShowsOnceTheDetailResumes() throws InterruptedException {
		Phone.addCall("13800000002", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 60000, 75);
		ActivityController<ContactDetail> detail = ContactsActivityTest.detailFromList("Tom");
		ListView calls = detail.get().findViewById(R.id.calllogdetail_list);
		StandIn.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1);

		Phone.addCall("13800000002", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 20);
		detail.pause().resume(); // back from that call
		// Polls every 10 ms until no thread whose class is nested in ContactDetail is alive.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith("com.valrotec.ContactDetail$")))
			Thread.sleep(10);
		// the re-read has ended on its own thread: the shown rows change only when the main thread rebinds them
		assertEquals(1, calls.getAdapter().getCount());
		// Once the rows are rebound there are two, with the new 20-second call first.
		StandIn.waitFor(() -> calls.getAdapter().getCount() == 2);
		assertEquals(20, ((CallLogData) calls.getAdapter().getItem(0)).duration);
	}

	@Test
	public void tappingANumberOffersTopUpWithoutBalanceAndCallsWithIt() {
		String mobile = "13900000921";
		// A newly registered user with no balance, whom the login fields now name.
		Common.iUID = "" + StandIn.user(mobile, "123456");
		Common.iMyPhoneNumber = mobile;
		ContactDetail detail = ContactsActivityTest.openFromList("Tom");
		ListView numbers = detail.findViewById(R.id.contact_detail_lv);

		// Position 1 is the second number, 13800000012.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.not_funds_tip1), shadowOf(offer).getTitle().toString());
		// Without funds the screen offers the top-up dialog and starts no call.
		assertNull(shadowOf(detail).getNextStartedActivity());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // go recharge
		// Draining the looper lets the button's handler start ChongZhiActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// After the 5.00 credit, the same tap starts CallWaitActivity instead of offering a
		// top-up.
		StandIn.credit(mobile, "5.00", "2030/01/01");
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
		// The called number and name travel in Common's static fields, not in the intent.
		assertEquals("13800000012", Common.iCallNumber);
		assertEquals("Tom", Common.iCallName);
	}

	@Test
	public void deletingTheContactDropsItFromThePhoneAndTheList() {
		ContactDetail detail = ContactsActivityTest.openFromList("张三");
		detail.findViewById(R.id.contact_detail_del_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_function).performClick();
		// Confirming the delete finishes the detail screen.
		assertTrue(detail.isFinishing());
		// The contact is gone from the provider.
		assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, "display_name=?", "张三"));
		ContactsActivityTest.reloaded(3);
		// The app's cached contact list now holds only Tom.
		assertEquals(Arrays.asList("Tom"), Arrays.asList(VIVOApplication.getContactNameList().get(0).getDisplayName()));
		assertEquals(1, VIVOApplication.getContactNameList().size());
	}
}
