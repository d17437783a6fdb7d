package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valrotec.network.NetWorkActivity;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valsavo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Shell.RealTabHost.class, Shell.RealTabSpec.class, Shell.RealTabActivity.class })
public class DialActivityTest {

	private VIVOActivity shell;
	private DialActivity dial;
	private ListView log;

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		Common.iUID = "" + StandIn.user("13900001502", "pw1502");
		Common.iMyPhoneNumber = "13900001502";
		Common.iDialerTipSound = 0;
		Phone.addContact("张三", "13800001111");
		long now = System.currentTimeMillis();
		Phone.addCall("13800001111", CallLog.Calls.OUTGOING_TYPE, now - 60000, 30);
		Phone.addCall("02012345678", CallLog.Calls.INCOMING_TYPE, now, 10);
		// Waiting here makes sure T9 search has a contact to match before any test types.
		StandIn.waitFor(() -> VIVOApplication.getContactList() != null && VIVOApplication.getContactList().size() == 1);
	}

	private void start() {
		shell = Shell.start();
		dial = DialActivity.getInstance();
		log = (ListView) dial.findViewById(R.id.lv_diallog);
		StandIn.waitFor(() -> log.getAdapter().getCount() == 2);
	}

	private void type(int... keys) {
		for (int key : keys)
			dial.findViewById(key).performClick();
	}

	// Stopping the shell after every test keeps a shell started by one test from carrying into the
	// next.
	@After
	public void tearDown() {
		Shell.stop();
	}

	@Test
	public void t9FindsTheContactWithKeySoundsAndItsRowCallsThroughTheBalanceCheck() {
		// This test replaces setUp's user with one that is given credit, so the balance check
		// before calling passes.
		Common.iUID = "" + StandIn.user("13900001503", "pw1503");
		Common.iMyPhoneNumber = "13900001503";
		StandIn.credit("13900001503", "10", "2030/01/01");
		start();
		type(R.id.popup_key_btn9, R.id.popup_key_btn4, R.id.popup_key_btn2);

		assertEquals("942", ((EditText) dial.findViewById(R.id.latest_sd_text)).getText().toString());
		SoundPool keys = ReflectionHelpers.getField(ReflectionHelpers.getField(dial, "mPlaySoundPool"), "soundPool");
		assertTrue(shadowOf(keys).wasResourcePlayed(R.raw.k_9));
		// "zhangsan" on the keypad is 94264726
		assertEquals(1, log.getAdapter().getCount());
		CallLogData row = (CallLogData) log.getAdapter().getItem(0);
		assertEquals("张三", row.name);
		log.performItemClick(log.getChildAt(0), 0, 0);
		StandIn.waitFor(() -> shadowOf(dial).peekNextStartedActivity() != null);
		assertEquals(CallWaitActivity.class.getName(), shadowOf(dial).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800001111", Common.iCallNumber);
	}

	@Test
	public void anUnpaidCallOffersTheRechargeOfTheMoreTab() {
		start();
		// setUp's user gets no credit, so dialing here ends in the not-funds dialog.
		type(R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn8);
		shell.findViewById(R.id.keyboard_dial).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dial.getString(R.string.not_funds_msg1), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ViewPager pager = (ViewPager) shell.findViewById(R.id.viewpager);
		// Index 4 of the shell's pager is the more tab, and its current activity must be
		// MySelfActivity.
		StandIn.waitFor(() -> pager.getCurrentItem() == 4);
		assertEquals(MySelfActivity.class, shell.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void deletingAFoundContactsRowDeletesItsCallsOnlyAndAClosedPageStopsWatchingTheLog() {
		// A third call from the same number, with the +86 prefix, is added before start; the log
		// still loads as two rows.
		Phone.addCall("+8602012345678", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 1000, 5);
		start();
		type(R.id.popup_key_btn9, R.id.popup_key_btn4, R.id.popup_key_btn2);
		log.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		List<CallLogData> reread = ReflectionHelpers.getField(dial, "mCallLogList");
		// the two calls left, one with "+86", make one row counted once as a repeat
		assertEquals(1, reread.size());
		assertEquals(1, reread.get(0).times);

		List<String> left = new ArrayList<>();
		try (Cursor c = dial.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER }, null, null, null)) {
			while (c.moveToNext())
				left.add(c.getString(0));
		}
		// Only the contact's outgoing call is gone, and both calls of the other number remain in
		// insertion order.
		assertEquals(List.of("02012345678", "+8602012345678"), left);

		Object watcher = ReflectionHelpers.getField(dial, "mCallLogsObserver");
		Shell.stop();
		assertFalse(shadowOf(dial.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).contains(watcher));
	}

	@Test
	public void theBannerOpensItsAdAndNoNetworkOpensTheNetworkPage() {
		// With no active network the page starts NetWorkActivity by itself; other intents may come
		// first, so the wait drains all of them.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		start();
		List<String> started = new ArrayList<>();
		StandIn.waitFor(() -> {
			for (Intent i; (i = shadowOf(dial).getNextStartedActivity()) != null;)
				started.add(i.getComponent().getClassName());
			return started.contains(NetWorkActivity.class.getName());
		});
		AbSlidingPlayView banner = (AbSlidingPlayView) dial.findViewById(R.id.scroll_ad_playview);
		// Two views inside the banner's second child mean both ads are loaded; the first page then
		// opens its ad in BrowserActivity.
		StandIn.waitFor(() -> ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);
		ViewPager pages = banner.getViewPager();
		pages.setCurrentItem(0);
		pages.getChildAt(0).performClick();
		Intent ad = shadowOf(dial).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").endsWith("/page/ad/1a"));
	}
}
