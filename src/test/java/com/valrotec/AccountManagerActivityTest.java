/*
 * Tests the account screen's three-row list: the first two rows open password screens, and the
 * third logs out. Before each test Common holds a signed-in user, so the logout has fields to
 * clear.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.ChangePasswordActivity;
import com.valrotec.setting.FindPasswordActivity;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

	private AccountManagerActivity screen;
	private ListView list;

	@Before
	public void open() {
		Common.iMyPhoneNumber = "13900000641";
		Common.iUID = "641";
		Common.iPassword = "pw0641";
		Common.iVerification = "1";
		// nothing in the app starts it
		screen = Robolectric.buildActivity(AccountManagerActivity.class, new Intent()).setup().get();
		list = (ListView) screen.findViewById(R.id.account_list1);
	}

	/**
	 * Builds the row view from the adapter, clicks it through the list, and then takes the intent
	 * the click started. getNextStartedActivity removes that intent, so each call sees only its
	 * own click.
	 */
	private Intent tapRow(int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void rowsShowTheirTitlesAndOpenChangeAndFindPassword() {
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(screen.getString(R.string.more_title_7),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals(ChangePasswordActivity.class.getName(), tapRow(0).getComponent().getClassName());
		assertEquals(FindPasswordActivity.class.getName(), tapRow(1).getComponent().getClassName());
	}

	@Test
	public void switchAccountClearsTheUserAndReturnsToLogIn() {
		Intent login = tapRow(2);

		assertEquals(BangDingActivity.class.getName(), login.getComponent().getClassName());
		// Logout must clear both the in-memory Common fields and the stored number in the VALROTEC
		// preferences file. The stored key is expected to be present but empty, since the null
		// default would fail the comparison.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
		assertEquals("", Common.iMyPhoneNumber);
		assertEquals("", Common.iPassword);
		assertEquals("0", Common.iVerification);
		assertEquals("", screen.getSharedPreferences("VALROTEC", Context.MODE_PRIVATE).getString("iMyPhoneNumber", null));
	}
}
