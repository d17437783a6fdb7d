package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.greendao.KaguPhones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VIVOApplicationTest {

	@Test
	public void restartRestoresSavedPhonesAsKaguPhonesWhenTheImsiIsRefused() {
		VIVOApplication app = (VIVOApplication) RuntimeEnvironment.getApplication();
		// Android 15 refuses getSubscriberId to ordinary apps: that counts as no SIM.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit()
				.putString("allphones", "[{\"displayName\":\"张三\",\"id\":\"1\",\"phoneNum\":\"13800000000\",\"pinYin\":\"zhangsan\"}]")
				.commit();
		app.onCreate();

		assertEquals(-1, Common.iSIM_TYPE);
		KaguPhones phone = VIVOApplication.getContactList().get(0);
		assertEquals("13800000000", phone.getPhoneNum());
		assertEquals("zhangsan", phone.getPinYin());
	}
}
