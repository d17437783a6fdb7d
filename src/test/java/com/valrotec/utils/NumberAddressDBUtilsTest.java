package com.valrotec.utils;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;

import com.valrotec.CallLogData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class NumberAddressDBUtilsTest {

	@Test
	public void callLogRowsOfUnknownNumbersGetTheAreaOfTheirFirstSevenDigits() {
		Phone.install();
		Phone.addCall("13800138000", CallLog.Calls.INCOMING_TYPE, 2000L, 30);
		Phone.addCall("10086", CallLog.Calls.MISSED_TYPE, 1000L, 0);

		// As VIVOApplication's loader thread joins them.
		NumberAddressDBUtils.copyDBFromRaw(RuntimeEnvironment.getApplication());
		NumberAddressDBUtils.openDatabase();
		ArrayList<CallLogData> log = MobileUtil.getCallLogData(RuntimeEnvironment.getApplication(), "", null);
		NumberAddressDBUtils.closeDatabase();

		assertEquals(2, log.size());
		assertEquals("13800138000", log.get(0).number);
		assertEquals("北京", log.get(0).area);
		assertEquals("", log.get(1).area);
	}
}
