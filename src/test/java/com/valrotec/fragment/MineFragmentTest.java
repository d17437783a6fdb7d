/*
 * Robolectric tests of the dashboard's last tab. openMineTab registers a user with the StandIn
 * server and clears the cached balance and nickname. It then builds DashBoardActivityNew through a
 * controller kept for lifecycle calls, taps the tab and waits until the balances and number are
 * filled. tap clicks a view, then waits for the started intent and pops it. The error cases point
 * Common.ADVERTISEURL at a reply that is not JSON, or at a socket that never answers, and restore
 * it afterwards.
 */
package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.AboutActivity;
import com.valrotec.BrowserActivity;
import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.UserInfoActivity;
import com.valrotec.V3OrderHistoryActivity;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.activity.MyAccountActivity;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.setting.ChargeIntroActivity;
import com.valrotec.setting.HelpCenterActivity;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.server.StandInServer;
import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	private static final String MOBILE = "13900001501";
	/**
	 * Kept so tests can pause, resume and destroy the same dashboard that home refers to.
	 */
	private ActivityController<DashBoardActivityNew> dashboard;
	private DashBoardActivityNew home;

	/** Logged in as BangDingActivity leaves it, the dashboard's last tab (mine) tapped. */
	@Before
	public void openMineTab() {
		StandIn.start();
		Phone.install(); // the dashboard writes the callback line into the contacts
		Common.iUID = "" + StandIn.user(MOBILE, "pw1501");
		Common.iMyPhoneNumber = MOBILE;
		// Blanked before saving, so the values asserted later come from the server replies, not
		// from an earlier test.
		Common.balance = "";
		Common.iNickName = "";
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		dashboard = Robolectric.buildActivity(DashBoardActivityNew.class).setup();
		home = dashboard.get();
		home.findViewById(R.id.main_tab_more).performClick();
		StandIn.waitFor(() -> text(R.id.tv_balance).length() > 1 && text(R.id.cash_balance).length() > 0
				&& text(R.id.tv_number).length() > 0);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * Some entries start their activity only after a reply arrives, hence the wait;
	 * peekNextStartedActivity leaves the intent in place for getNextStartedActivity to pop.
	 */
	private Intent tap(int id) {
		home.findViewById(id).performClick();
		StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void showsTheUnpaidBalancesAndTheNicknameAndOpensEachMenuEntry() {
		assertEquals("0.00元", text(R.id.tv_balance));
		assertEquals("有效期至：", text(R.id.tv_valide_date));
		assertEquals("0.00元", text(R.id.cash_balance));
		assertEquals(MOBILE, text(R.id.tv_number));

		// article 3 (the site, its <p> stripped) and article 5 (help)
		assertEquals(StandInServer.base() + "/page/site", tap(R.id.btn_office_url).getStringExtra("url"));
		Intent help = tap(R.id.btn_help);
		assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getStringExtra("content").startsWith("如何拨打电话？"));

		// article 8 (the download address) as a QR code, once its reply is in
		StandIn.waitFor(() -> {
			home.findViewById(R.id.btn_youhui).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		BitmapDrawable code = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.dialog_barcode)).getDrawable();
		assertEquals(300, code.getBitmap().getWidth());

		// share: the share text (article 10, kept in msg_db type 10 once its reply is in) goes to the SMS row
		StandIn.waitFor(() -> {
			// Each poll opens msg_db afresh and closes its cursor, checking whether rows of type
			// 10 are stored yet; the share text is read from there.
			Cursor stored = new DatabaseHelper(home, "msg_db", null, 1).getCursor(10);
			boolean in = stored.getCount() > 0;
			stored.close();
			return in;
		});
		home.findViewById(R.id.btn_share).performClick();
		// The popup is taken from the application's shadow as the latest one shown.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_message_ll).performClick();
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("我在用回拨电话，通话清晰、资费实惠，下载地址：" + StandInServer.base() + "/page/download", sms.getStringExtra("sms_body"));

		// Pairs of view id and expected activity; each tap pops its own intent, so the order of
		// the rows does not matter.
		Object[][] rows = { { R.id.btn_chongzhi, ChongZhiActivity.class }, { R.id.mine_chongzhi_cash, MyAccountActivity.class },
				{ R.id.mine_myorder, V3OrderHistoryActivity.class }, { R.id.btn_call_setting, CallSettingActivity.class },
				{ R.id.btn_zifei, ChargeIntroActivity.class }, { R.id.btn_about, AboutActivity.class },
				{ R.id.btn_user_info, UserInfoActivity.class } };
		for (Object[] row : rows)
			assertEquals(((Class<?>) row[1]).getName(), tap((Integer) row[0]).getComponent().getClassName());
		// The site entry is tapped again to check the activity class; its url was already checked
		// above.
		assertEquals(BrowserActivity.class.getName(), tap(R.id.btn_office_url).getComponent().getClassName());
	}

	@Test
	public void logOutForgetsTheUserAndOpensLogIn() {
		home.findViewById(R.id.btn_logout).performClick();
		// Confirms the logout dialog through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(BangDingActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The number is set back before getUserInfo, so an empty result can only come from the
		// stored preferences having been cleared.
		Common.iMyPhoneNumber = MOBILE;
		Common.getUserInfo(home);
		assertEquals("", Common.iMyPhoneNumber);
	}

	@Test
	public void aHelpReplyThatIsNoJsonIsDroppedAndTheNextTapOpensHelp() {
		String server = Common.ADVERTISEURL;
		Common.ADVERTISEURL = server + "/page/portal"; // a web page (as a Wi-Fi portal sends) instead of the reply
		home.findViewById(R.id.btn_help).performClick();
		dashboard.pause().resume(); // the page fetches its share text from the same server
		// A second of idling lets the bad reply be handled before the address is restored for the
		// next tap.
		StandIn.idleASecond();
		Common.ADVERTISEURL = server;
		// Help opening now shows the earlier unparsable reply left nothing that blocks a fresh
		// request.
		assertEquals(HelpCenterActivity.class.getName(), tap(R.id.btn_help).getComponent().getClassName());
	}

	@Test
	public void requestsThatFailAfterTheUserLeftTheDashboardAreDropped() throws Exception {
		String server = Common.ADVERTISEURL;
		// Connections to this socket are queued but never accepted or read, so the requests hang
		// until the socket closes.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Common.ADVERTISEURL = "http://127.0.0.1:" + silent.getLocalPort(); // takes requests, answers none
			dashboard.pause().resume(); // the mine page asks again
			// The dashboard is destroyed while its requests still hang; the try block then closes
			// the socket, which fails them.
			dashboard.pause().stop().destroy();
		} finally {
			Common.ADVERTISEURL = server;
		}
		// the closed socket fails them only now
		StandIn.idleASecond();
		assertNull(ShadowToast.getLatestToast()); // nothing shown for a page that is gone
	}
}
