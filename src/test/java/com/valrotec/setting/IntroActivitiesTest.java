package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.valrotec.Common;
import com.valrotec.MeActivity;
import com.valrotec.db.DatabaseHelper;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IntroActivitiesTest {

	private static final String TARIFF = "国内通话 0.10 元/分钟，不足一分钟按一分钟计。\n接听回拨来电免费。";
	private static final String HELP = "1. 输入号码后点击拨打。\n2. 挂断后稍候，接听回拨来电即可通话。";
	private static final String OFFERS = "本月充值 100 元送 20 元。\n推荐好友注册，双方各得 5 元话费。";

	private MeActivity me;

	@Before
	public void setUp() {
		StandIn.start();
		Common.iMyPhoneNumber = "";
		me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
	}

	/** Taps a row of the "me" screen and opens the page it starts. */
	private <T extends Activity> T open(int row, Class<T> page) {
		me.findViewById(row).performClick();
		Intent started = shadowOf(me).getNextStartedActivity();
		assertEquals(page.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(page, started).setup().get();
	}

	private static String shown(Activity page, int id, String expected) {
		final TextView text = (TextView) page.findViewById(id);
		StandIn.waitFor(() -> text.getText().toString().equals(expected));
		return text.getText().toString();
	}

	private static String stored(int type) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "msg_db", null, 1);
		Cursor c = db.getCursor(type);
		String s = c.moveToFirst() ? c.getString(c.getColumnIndex("string")) : null;
		c.close();
		db.close();
		return s;
	}

	@Test
	public void eachInfoPageFillsItsMsgDbTypeFromTheServerAndShowsItsLines() {
		assertEquals(TARIFF, shown(open(R.id.me_tariff, ChargeIntroActivity.class), R.id.chargeintro_msg, TARIFF));
		assertEquals(HELP, shown(open(R.id.me_help, HelpIntroActivity.class), R.id.help_msg, HELP));
		assertEquals(OFFERS, shown(open(R.id.me_new_info, NewFavourableActivity.class), R.id.newfavourable_msg, OFFERS));
		Activity about = open(R.id.me_about, AbountIntroActivity.class);
		StandIn.waitFor(() -> stored(5) != null);
		assertEquals(stored(5).replace("\\n", "\n"), shown(about, R.id.about_msg, stored(5).replace("\\n", "\n")));
		assertEquals("1. 输入号码后点击拨打。\\n2. 挂断后稍候，接听回拨来电即可通话。", stored(4));
	}

	@Test
	public void aReopenedPageShowsTheStoredTextWithItsLineBreaksAtOnce() {
		shown(open(R.id.me_help, HelpIntroActivity.class), R.id.help_msg, HELP);
		shown(open(R.id.me_new_info, NewFavourableActivity.class), R.id.newfavourable_msg, OFFERS);
		// from msg_db, before any reply: HelpIntroActivity:46 and NewFavourableActivity:44 read "\n" pairs
		me.findViewById(R.id.me_help).performClick();
		HelpIntroActivity help = Robolectric.buildActivity(HelpIntroActivity.class, shadowOf(me).getNextStartedActivity()).create().get();
		assertEquals(HELP, ((TextView) help.findViewById(R.id.help_msg)).getText().toString());
		me.findViewById(R.id.me_new_info).performClick();
		NewFavourableActivity offers = Robolectric.buildActivity(NewFavourableActivity.class, shadowOf(me).getNextStartedActivity()).create().get();
		assertEquals(OFFERS, ((TextView) offers.findViewById(R.id.newfavourable_msg)).getText().toString());
	}
}
