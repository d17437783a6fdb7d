/*
 * Builds the old dashboard for a logged-in user and checks that its pager holds the five fragments
 * in order. It also checks that three dial-pad keys build 138 in the display, that dialing leads
 * to an alert whose positive button opens ChongZhiActivity, and that the more tab moves to the
 * last page and resets the display to the app name.
 */
package com.valrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.fragment.ContactsFragment;
import com.valrotec.fragment.DialFragment;
import com.valrotec.fragment.DiscountMallFragment;
import com.valrotec.fragment.DiscoveryFragment;
import com.valrotec.fragment.MineFragment;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityOldTest {

	@Test
	public void dialPageCallsThroughTheBalanceCheckAndGoRechargeOpensTheRecharge() {
		StandIn.start();
		Phone.install();
		Common.iUID = "" + StandIn.user("13900001505", "pw1505");
		Common.iMyPhoneNumber = "13900001505";
		Common.saveUserInfo(org.robolectric.RuntimeEnvironment.getApplication());
		DashBoardActivityOld old = Robolectric.buildActivity(DashBoardActivityOld.class).setup().get();
		ViewPager pages = (ViewPager) old.findViewById(R.id.adshboard_vp);
		Class<?>[] expected = { DialFragment.class, ContactsFragment.class, DiscountMallFragment.class,
				DiscoveryFragment.class, MineFragment.class };
		// getItem(i) must return the class at expected[i], so adding or reordering a page breaks
		// this loop.
		assertEquals(expected.length, pages.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], ((FragmentAdapter) pages.getAdapter()).getItem(i).getClass());

		old.findViewById(R.id.main_tab_dial).performClick();
		assertEquals(0, pages.getCurrentItem());
		// iCallNumber is emptied first so the three key presses produce exactly 138 rather than
		// adding to a leftover number.
		Common.iCallNumber = "";
		for (int key : new int[] { R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn8 })
			old.findViewById(key).performClick();
		assertEquals("138", ((TextView) old.findViewById(R.id.latest_sd_text)).getText().toString());
		old.findViewById(R.id.keyboard_dial).performClick();
		// The alert is waited for rather than expected at once. peekNextStartedActivity lets the
		// test wait without consuming the intent that the next line reads.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());

		// the more tab shows the last page; leaving the dial page clears the pad
		old.findViewById(R.id.main_tab_more).performClick();
		assertEquals(4, pages.getCurrentItem());
		assertEquals(old.getString(R.string.app_name), ((TextView) old.findViewById(R.id.latest_sd_text)).getText().toString());
	}
}
