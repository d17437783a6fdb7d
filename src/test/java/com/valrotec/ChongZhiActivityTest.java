package com.valrotec;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChongZhiActivityTest {

	private static final String MOBILE = "13900001101";
	private int uid;

	@Before
	public void logIn() {
		StandIn.start();
		uid = StandIn.user(MOBILE, "pw1101");
		Common.iMyPhoneNumber = MOBILE;
		Common.iUID = "" + uid;
	}

	@Test
	public void rechargeCardFromTheMineScreenIsChargedToTheOwnNumber() {
		int card = StandIn.card(uid, "flow");
		// as MineFragment's "recharge" opens it
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 3);
		String name = RuntimeEnvironment.getApplication().getString(R.string.app_chongzhika_3);
		bundle.putString("NAME", name);
		Intent intent = new Intent().putExtra("KEY", bundle);
		ChongZhiActivity screen = Robolectric.buildActivity(ChongZhiActivity.class, intent).setup().get();
		assertEquals(name, ((TextView) screen.findViewById(R.id.chongzhi_title)).getText().toString());
		assertEquals(MOBILE, ((EditText) screen.findViewById(R.id.czs1_edit3)).getText().toString());

		EditText cardNo = (EditText) screen.findViewById(R.id.czs1_edit1);
		cardNo.setText("" + card);
		screen.findViewById(R.id.btn_submit).performClick();
		StandIn.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", cardNo.getText().toString());

		// the same card a second time is refused by the server
		cardNo.setText("" + card);
		screen.findViewById(R.id.btn_submit).performClick();
		StandIn.waitFor(() -> "该卡不可用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cardScreenOfMyAccountAsksForTheCardNumberFirst() {
		Intent intent = new Intent().putExtra("charge_type", 0);
		ChongZhiActivity screen = Robolectric.buildActivity(ChongZhiActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.code_charge),
				((TextView) screen.findViewById(R.id.chongzhi_title)).getText().toString());

		screen.findViewById(R.id.btn_submit).performClick();

		assertEquals(screen.getString(R.string.chongzhi_tip1), ShadowToast.getTextOfLatestToast());
	}
}
