package com.valrotec.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.valrotec.Common;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.db.DatabaseHelper;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SharePopWinTest {

	private static boolean shareStored() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "msg_db", null, 1);
		Cursor c = db.getCursor(10);
		boolean stored = c.getCount() > 0;
		c.close();
		db.close();
		return stored;
	}

	@Test
	public void theMineTabSharesTheServersShareTextBySms() {
		StandIn.start();
		Common.iMyPhoneNumber = "13900001341";
		Common.iUID = "" + StandIn.user("13900001341", "pw");
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		DashBoardActivityNew dashboard = Robolectric.buildActivity(DashBoardActivityNew.class, new Intent()).setup().get();
		RadioGroup tabs = (RadioGroup) dashboard.findViewById(R.id.bottom_bar_rg);
		tabs.check(tabs.getChildAt(5).getId());
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.waitFor(() -> shareStored());

		dashboard.findViewById(R.id.btn_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.share_message_ll).performClick();
		Intent sms = shadowOf(dashboard).getNextStartedActivity();
		while (sms != null && !Intent.ACTION_SENDTO.equals(sms.getAction()))
			sms = shadowOf(dashboard).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("我在用回拨电话，通话清晰、资费实惠，下载地址：" + StandInServer.base() + "/page/download", sms.getStringExtra("sms_body"));
	}
}
