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

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

final class Shell {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** Starts the shell as BangDingActivity.getCall() does (a plain intent) for the logged-in user in Common. */
	static VIVOActivity start() {
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
		Common.saveUserInfo(org.robolectric.RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(VIVOActivity.class, new Intent()).setup().get();
	}
}
