package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
public class FeedbackActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		Common.iMyPhoneNumber = "13900001311";
		Common.iUID = "" + StandIn.user("13900001311", "pw");
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		Common.getUserInfo(RuntimeEnvironment.getApplication()); // as the launcher does at start
	}

	/**
	 * Scans every stored entry for an exact content match and returns null when none matches,
	 * which the empty-submission test relies on.
	 */
	private static JsonObject storedFeedback(String content) {
		for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/feedback")).getAsJsonArray())
			if (e.getAsJsonObject().get("content").getAsString().equals(content))
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void aboutShowsTheVersionAndItsFeedbackSendsTheChosenTagAndText() {
		// as MineFragment's about row opens it
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
		assertEquals("回拨电话1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("1", ((TextView) about.findViewById(R.id.tv_code)).getText().toString());

		about.findViewById(R.id.btn_fankui).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
		screen.findViewById(R.id.feedback_comment3).performClick();
		((EditText) screen.findViewById(R.id.ed_content)).setText("  回拨来电有时很慢  ");
		// The text that is sent has leading and trailing spaces, and the content looked up below
		// has neither.
		screen.findViewById(R.id.btn_submit).performClick();

		StandIn.waitFor(() -> screen.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JsonObject stored = storedFeedback("回拨来电有时很慢");
		assertEquals("3", stored.get("tag").getAsString());
		assertEquals("13900001311", stored.get("mobile").getAsString());
		assertEquals(Common.iUID, stored.get("uid").getAsString());
	}

	@Test
	public void anEmptyFeedbackIsRefusedWithTheServersMessageAndTheScreenStays() {
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
		screen.findViewById(R.id.btn_submit).performClick();

		// The refusal arrives as a toast, so the wait holds until any toast appears before its
		// text is compared.
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(null, storedFeedback(""));
	}
}
