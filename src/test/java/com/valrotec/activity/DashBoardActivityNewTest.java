/*
 * Exercises the new dashboard: its six bottom tabs and pager pages, the callback-line contact that
 * a newer server version rewrites, and the in-app update that downloads and installs an apk. setUp
 * logs in a fresh user with callback version 1 and saves it, so each test starts from that saved
 * state. tearDown sets the server version back to 1 and waits for contact loads, so a test that
 * raised the version or added contacts does not leak into the next one.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.valrotec.Common;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityNewTest {

	@Before
	public void setUp() {
		StandIn.start();
		testsupport.Phone.install();
		int uid = StandIn.user("13900000701", "pw0701");
		Common.iMyPhoneNumber = "13900000701";
		Common.iUID = "" + uid;
		Common.iCallbackNumberVer = 1;
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		StandIn.post("/standin/version", "version", "1");
		testsupport.Phone.awaitContactLoads();
	}

	private DashBoardActivityNew start() {
		return Robolectric.buildActivity(DashBoardActivityNew.class).setup().get();
	}

	@Test
	public void eachTabOpensItsPageAndSwipingChecksItsTab() {
		DashBoardActivityNew dashboard = start();
		ViewPager pages = (ViewPager) dashboard.findViewById(R.id.adshboard_vp);
		RadioGroup tabs = (RadioGroup) dashboard.findViewById(R.id.bottom_bar_rg);
		String[] kinds = { "Homepage", "DialAndContacts", "Contacts", "DiscountMall", "Discovery", "Mine" };
		assertEquals(kinds.length, tabs.getChildCount());
		// For each tab, the pager must be at index i, and the fragment at that index must be a
		// kinds[i]Fragment whose view is shown.
		for (int i = 0; i < kinds.length; i++) {
			tabs.getChildAt(i).performClick();
			StandIn.waitFor(() -> true);
			assertEquals(i, pages.getCurrentItem());
			Fragment page = dashboard.fragments.get(i);
			assertEquals(kinds[i] + "Fragment", page.getClass().getSimpleName());
			assertTrue(page.getView().isShown());
		}
		// This checks the reverse direction: setting the pager to 2 must check the third radio
		// button.
		pages.setCurrentItem(2);
		assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
	}

	/**
	 * Queries the phone rows named after the line contact, ordered by number, and joins them with
	 * commas. Two rows come back as "a,b" and no rows as an empty string.
	 */
	private String lineNumbers() {
		StringBuilder numbers = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.DISPLAY_NAME + "=?", new String[] { "专线" }, Phone.NUMBER)) {
			while (c.moveToNext())
				numbers.append(numbers.length() > 0 ? "," : "").append(c.getString(0));
		}
		return numbers.toString();
	}

	@Test
	public void newerCallbackLineVersionReplacesTheLineContact() {
		testsupport.Phone.addContact("专线", "02000000000");
		// Saving version 0 makes the server's version 1 newer, so the start must replace the one
		// old number with the two numbers the server supplies.
		Common.iCallbackNumberVer = 0;
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		start();
		StandIn.waitFor(() -> Common.iCallbackNumberVer == 1);
		assertEquals("02088880001,02088880002", lineNumbers());
	}

	@Test
	public void unchangedCallbackLineVersionLeavesTheContactsAlone() {
		testsupport.Phone.addContact("专线", "02000000000");
		DashBoardActivityNew dashboard = start(); // saved version 1 = the stand-in's
		// the line reply is asked for first; wait for the later replies too (update check, home tab's goods)
		StandIn.waitFor(() -> dashboard.str != null && ((AbSlidingPlayView) dashboard.findViewById(R.id.homepage_product_sv))
				.getViewPager().getChildCount() > 0);
		// By this point str is set and the home banner holds pages, so any rewrite of the line
		// contact would already have happened; the old number must still be the only one.
		assertEquals("02000000000", lineNumbers());
	}

	@Test
	public void newerVersionIsOfferedAndOkInstallsTheDownloadedApk() {
		// Raising the server version to 2 makes the saved version 1 older, so the update dialog
		// must appear.
		StandIn.post("/standin/version", "version", "2");
		DashBoardActivityNew dashboard = start();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复已知问题，提升通话稳定性", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A one-element array lets the lambda keep the started intent so it can be used after the
		// wait.
		Intent[] install = new Intent[1];
		StandIn.waitFor(() -> (install[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The install intent must be a VIEW of the apk MIME type, with read permission granted on
		// a content URI. Querying that URI must give the file name and a size above zero.
		assertEquals("文件大小：0.00M", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("content", install[0].getData().getScheme());
		try (Cursor apk = dashboard.getContentResolver().query(install[0].getData(), null, null, null, null)) {
			apk.moveToFirst();
			assertEquals("valsavo-2.apk", apk.getString(apk.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertTrue(apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
		}
	}

	@Test
	public void sameVersionOffersNoUpdate() {
		DashBoardActivityNew dashboard = start();
		// Waiting for str first means the update check has answered before the test asserts that
		// no alert dialog was ever shown.
		StandIn.waitFor(() -> dashboard.str != null);
		StandIn.waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
