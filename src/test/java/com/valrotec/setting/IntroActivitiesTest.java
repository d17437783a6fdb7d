/*
 * Checks the four info pages opened from `MeActivity`: each row must start its page, which then
 * shows text supplied by the StandIn server. The second test opens help and offers once so their
 * text is stored. It then rebuilds them with `create()` only, so the text must come from storage
 * and not from a later reply. `HELP` and `OFFERS` hold the expected text with real line breaks.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valrotec.Common;
import com.valrotec.MeActivity;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IntroActivitiesTest {

	private static final String HELP = "1. 输入号码后点击拨打。\n2. 挂断后稍候，接听回拨来电即可通话。";
	private static final String OFFERS = "本月充值 100 元送 20 元。\n推荐好友注册，双方各得 5 元话费。";

	private MeActivity me;

	@Before
	public void setUp() {
		StandIn.start();
		Common.iMyPhoneNumber = "";
		me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
	}

	/** Taps a row of the "me" screen, opens the page it starts and waits (fails after 10 s) until it shows expected. */
	private <T extends Activity> void shows(int row, Class<T> page, int text, String expected) {
		me.findViewById(row).performClick();
		// `getNextStartedActivity` removes the intent it returns, so each call of `shows` sees
		// only the page its own click started.
		Intent started = shadowOf(me).getNextStartedActivity();
		assertEquals(page.getName(), started.getComponent().getClassName());
		// Passes the started intent on, so the page gets the same extras the row gave it.
		final TextView view = (TextView) Robolectric.buildActivity(page, started).setup().get().findViewById(text);
		StandIn.waitFor(() -> view.getText().toString().equals(expected));
	}

	@Test
	public void eachInfoPageFillsItsMsgDbTypeFromTheServerAndShowsItsLines() {
		shows(R.id.me_tariff, ChargeIntroActivity.class, R.id.chargeintro_msg, "国内通话 0.10 元/分钟，不足一分钟按一分钟计。\n接听回拨来电免费。");
		shows(R.id.me_help, HelpIntroActivity.class, R.id.help_msg, HELP);
		shows(R.id.me_new_info, NewFavourableActivity.class, R.id.newfavourable_msg, OFFERS);
		shows(R.id.me_about, AbountIntroActivity.class, R.id.about_msg, "如何拨打电话？\n输入号码后点击拨打，稍候接听回拨来电即可通话。");
	}

	@Test
	public void aReopenedPageShowsTheStoredTextWithItsLineBreaksAtOnce() {
		shows(R.id.me_help, HelpIntroActivity.class, R.id.help_msg, HELP);
		shows(R.id.me_new_info, NewFavourableActivity.class, R.id.newfavourable_msg, OFFERS);
		// read from msg_db before any reply: HelpIntroActivity:46 and NewFavourableActivity:44 turn "\n" pairs into breaks
		me.findViewById(R.id.me_help).performClick();
		// `create()` without start or resume: only what `onCreate` fills in can be on screen, so
		// the text must already be stored.
		HelpIntroActivity help = Robolectric.buildActivity(HelpIntroActivity.class, shadowOf(me).getNextStartedActivity()).create().get();
		assertEquals(HELP, ((TextView) help.findViewById(R.id.help_msg)).getText().toString());
		me.findViewById(R.id.me_new_info).performClick();
		NewFavourableActivity offers = Robolectric.buildActivity(NewFavourableActivity.class, shadowOf(me).getNextStartedActivity()).create().get();
		assertEquals(OFFERS, ((TextView) offers.findViewById(R.id.newfavourable_msg)).getText().toString());
	}
}
