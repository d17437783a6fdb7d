/*
 * Tests the About screen's online update in two cases: the latest version is 2 while the app is at
 * 1, or both are at 1. setUp loads the user info into Common and builds the activity. The @After
 * step posts version 1 again, so each test starts from the same latest version whatever order
 * JUnit runs them in.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.valsavo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private AboutActivity about;

	@Before
	public void setUp() {
		StandIn.start();
		Common.getUserInfo(RuntimeEnvironment.getApplication()); // as the launcher does: the app's versionCode, 1
		about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get(); // as MineFragment's row starts it
	}

	@After
	public void latestVersionBackToOne() {
		StandIn.post("/standin/version", "version", "1");
	}

	@Test
	public void okDownloadsTheNewerApkWithItsSizeButInstallsNoApkSignedOtherThanTheApp() {
		StandIn.post("/standin/version", "version", "2");
		about.findViewById(R.id.btn_online_update).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The progress dialog must be both the latest dialog and no longer showing, which marks
		// the end of the download.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("文件大小：0.00", shadowOf((AlertDialog) progress).getMessage().toString());
		// The download must land, non-empty, in the activity's external files directory under the
		// versioned name.
		assertTrue(new File(about.getExternalFilesDir(null), "valsavo-2.apk").length() > 0);
		// the stand-in's APK carries no manifest and no signature: the signature check refuses it
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void sameVersionToastsThatTheAppIsUpToDate() {
		about.findViewById(R.id.btn_online_update).performClick();
		// The up-to-date branch shows only a toast, so no alert dialog may exist.
		StandIn.waitFor(() -> about.getString(R.string.app_update_tip1).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
