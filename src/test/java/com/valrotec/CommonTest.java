/*
 * Unit checks on Common's helpers: phone-number normalising, splitting on a literal separator, and
 * the save and restore round trip of the static user fields through storage.
 */
package com.valrotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void analysePhoneNumberDropsCountryCodeAndDialPrefixes() {
		// The +86 country code and the spaces are dropped.
		assertEquals("13812345678", Common.analysePhoneNumber("+86 138 1234 5678"));
		// A leading 17951 or 12593 is removed when digits follow it, while 17951 alone is kept.
		assertEquals("13812345678", Common.analysePhoneNumber("1795113812345678"));
		assertEquals("13812345678", Common.analysePhoneNumber("12593 13812345678"));
		assertEquals("17951", Common.analysePhoneNumber("17951"));
	}

	@Test
	public void splitTakesTheSeparatorLiterallyAndKeepsEmptyFields() {
		// CommendNowActivity.postExecute reads "1|msg" replies.
		assertArrayEquals(new String[] { "1", "sent" }, Common.split("1|sent", "|"));
		// A trailing separator gives an empty last field rather than dropping it.
		assertArrayEquals(new String[] { "1", "" }, Common.split("1|", "|"));
		// Text with no separator gives one field holding the whole text.
		assertArrayEquals(new String[] { "no reply" }, Common.split("no reply", "|"));
	}

	@Test
	public void getUserInfoRestoresWhatSaveUserInfoStored() {
		Context context = RuntimeEnvironment.getApplication();
		Common.iMyPhoneNumber = "13800000000";
		Common.iUID = "7";
		Common.iNickName = "小明";
		Common.iZone = "0755";
		Common.iDialerTipSound = 1;
		Common.saveUserInfo(context);

		// The fields are blanked first, so the asserts prove the values come from storage, not
		// from memory.
		Common.iMyPhoneNumber = "";
		Common.iUID = "";
		Common.iNickName = "";
		Common.iZone = "";
		Common.iDialerTipSound = 0;
		Common.getUserInfo(context);

		assertEquals("13800000000", Common.iMyPhoneNumber);
		assertEquals("7", Common.iUID);
		assertEquals("小明", Common.iNickName);
		assertEquals("0755", Common.iZone);
		assertEquals(1, Common.iDialerTipSound);
		// versionCode of AndroidManifest.xml
		assertEquals(1, Common.iVersionCode);
	}
}
