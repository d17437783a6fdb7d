/*
 * Checks which card rows ChongZhiListActivity lists for each Common.iRechargSetting value, and
 * what a tapped row passes to ChongZhiActivity in the "KEY" bundle.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChongZhiListActivityTest {

	/**
	 * Saves the setting, builds a fresh list screen, checks its row count, taps the row at
	 * position and returns the bundle from the started ChongZhiActivity intent. The setting is
	 * saved before the screen is built, so each call sees the new value.
	 */
	private static Bundle pick(int setting, int rows, int position) {
		Common.iMyPhoneNumber = "13900001701";
		Common.iRechargSetting = setting;
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		ChongZhiListActivity screen = Robolectric.buildActivity(ChongZhiListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.chongzhi_list);
		assertEquals(rows, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(position), position, position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChongZhiActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getBundleExtra("KEY");
	}

	@Test
	public void fourCardRowsWithTheSettingOtherwiseThePhoneBillCardOnly() {
		// Setting 1 gives four rows, and the third (position 2) is the telecom card with TYPE 4.
		Bundle telecom = pick(1, 4, 2);
		assertEquals(4, telecom.getInt("TYPE"));
		assertEquals("电信充值卡", telecom.getString("NAME"));

		// Setting 0 gives a single row, the phone-bill card with TYPE 3.
		Bundle bill = pick(0, 1, 0);
		assertEquals(3, bill.getInt("TYPE"));
		assertEquals("话费充值卡", bill.getString("NAME"));
	}
}
