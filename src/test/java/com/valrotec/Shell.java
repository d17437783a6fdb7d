// Host for the old tab shell (VIVOActivity) in tests. Robolectric's own TabHost, TabSpec and TabActivity shadows keep a tab
// list of their own and never start a tab's intent (their getTabHost even returns a new TabHost outside the layout);
// the shadows below do nothing, so Android's own TabHost and TabActivity code runs and the tabs start their
// pages as on a phone. Android 15 asks the package manager whether each activity an ActivityGroup starts is an
// SDK-sandbox one (getSdkSandboxPackageName), a call Robolectric does not answer, so that flag is switched off.
package com.valrotec;

import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import testsupport.StandIn;

/**
 * Keeps at most one running shell in a static field, so start must come before stop and every
 * start must be matched by a stop before the next test begins.
 */
final class Shell {

	/**
	 * The three empty shadow classes take effect only in tests that list them among their
	 * Robolectric shadows.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * This is null whenever no shell is running, which lets stop return at once when start was
	 * never called.
	 */
	private static ActivityController<VIVOActivity> shell;

	/** Starts the shell as BangDingActivity.getCall() does (a plain intent) for the logged-in user in Common. */
	static VIVOActivity start() {
		// Every flag read through Flags now answers false, not only the sandbox one, and this has
		// to happen before setup lets the tabs start their activities.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
		// Clearing the path means the wait in stop can only pass on a download from this shell,
		// never on a file left by an earlier test.
		Common.iHeadPath = "";
		Common.saveUserInfo(org.robolectric.RuntimeEnvironment.getApplication());
		shell = Robolectric.buildActivity(VIVOActivity.class, new Intent()).setup();
		return shell.get();
	}

	/**
	 * Lets the more page's avatar download (started on every start) end, then destroys the shell and its pages, so
	 * neither lands in a later test nor stays subscribed to EventBus.
	 */
	static void stop() {
		if (shell == null)
			return;
		// Waits until the avatar path is set and its file exists, so the download thread no longer
		// writes into Common after the shell is gone.
		StandIn.waitFor(() -> Common.iHeadPath.length() > 0 && new File(Common.iHeadPath).exists());
		// The lifecycle steps run in their real order so that each page gets its own pause, stop
		// and destroy callbacks.
		shell.pause().stop().destroy();
		// Cleared so that a second stop, or one run after a test that never started the shell,
		// returns early.
		shell = null;
	}
}
