/*
 * Checks how VIVOApplication fills its static contact and call-log lists. It covers three cases: a
 * restart restoring saved phones from the contacts preferences, a first start that begins with
 * empty lists which a query then fills, and a provider change that is written to the contact table
 * and read back at the next start. Each test calls onCreate or startQueryContacts directly on the
 * Robolectric application and reads the results through VIVOApplication's static getters. Anything
 * earlier calls left in those lists is therefore what the later assertions see.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.greendao.KaguPhones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VIVOApplicationTest {

	@Test
	public void restartRestoresSavedPhonesAsKaguPhonesWhenTheImsiIsRefused() {
		VIVOApplication app = (VIVOApplication) RuntimeEnvironment.getApplication();
		// Android 15 refuses getSubscriberId to ordinary apps: that counts as no SIM.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// The saved JSON holds one entry. After onCreate it must come back as the first KaguPhones
		// with the same number and pinyin.
		app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit()
				.putString("allphones", "[{\"displayName\":\"张三\",\"id\":\"1\",\"phoneNum\":\"13800000000\",\"pinYin\":\"zhangsan\"}]")
				.commit();
		app.onCreate();

		assertEquals(-1, Common.iSIM_TYPE);
		KaguPhones phone = VIVOApplication.getContactList().get(0);
		assertEquals("13800000000", phone.getPhoneNum());
		assertEquals("zhangsan", phone.getPinYin());
	}

	@Test
	public void aFirstStartHoldsEmptyListsAndItsContactQueryFillsThem() {
		VIVOApplication app = (VIVOApplication) RuntimeEnvironment.getApplication();
		Phone.install();
		app.startQueryContacts(0); // nothing saved yet: the query starts from empty lists
		// Running the main looper drains whatever the first query posted, so the call-log size is
		// read only after that work is done.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, VIVOApplication.getCallLogData().size());

		Phone.addContact("张三", "13800000001");
		ContactsActivityTest.reloaded(1);
		Phone.awaitContactLoads();
		app.startQueryContacts(0); // empties the list the loader filled, then adds the query's rows
		// The list is filled after startQueryContacts returns, so the test polls until exactly one
		// contact is present instead of asserting at once.
		StandIn.waitFor(() -> VIVOApplication.getContactList().size() == 1);
		assertEquals("13800000001", VIVOApplication.getContactList().get(0).getPhoneNum());
		assertEquals("zhangsan", VIVOApplication.getContactList().get(0).getPinYin());
	}

	@Test
	public void aContactsChangeIsCachedInTheContactTableAndRestoredAtTheNextStart() {
		VIVOApplication app = (VIVOApplication) RuntimeEnvironment.getApplication();
		Phone.install();
		Phone.addContact("王五", "13700000000");
		Phone.addContact("Alice", "13600000000");
		// The provider's change reaches the app's observer, whose loader thread writes the KaguPhones table.
		StandIn.waitFor(() -> VIVOApplication.getContactNameList().size() == 2
				&& !shadowOf(app).getBroadcastIntents().isEmpty());
		Phone.awaitContactLoads(); // the second change's loader rewrites the table too: the next start follows it
		// Emptying the in-memory name list first means the two names seen after onCreate can only
		// come from the restored table. The expected shapes are Alice sorted first and the other
		// contact's number list ending in a slash.
		VIVOApplication.setContactNameList(new ArrayList<>());
		app.onCreate();

		assertEquals(2, VIVOApplication.getContactNameList().size());
		assertEquals("Alice", VIVOApplication.getContactNameList().get(0).getDisplayName());
		assertEquals("13700000000/", VIVOApplication.getContactNameList().get(1).getPhoneNumList());
	}
}
