/*
 * Starts FloatWindowService with overlay drawing allowed and follows its windows through the
 * shadow window manager. The service first shows one small window with a percentage. A tap
 * replaces it with the big window, and the big window's close button makes the service stop
 * itself. Destroying the service through its controller must then leave no windows.
 */
package com.valrotec.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

	/**
	 * Reads the views currently added to the application's window manager through its Robolectric
	 * shadow, so each call sees the windows present at that moment.
	 */
	private List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void smallWindowOpensTheBigOneWhoseCloseStopsTheService() {
		// Overlay drawing is allowed before the service is created, so any permission check it
		// makes during start reports true.
		ShadowSettings.setCanDrawOverlays(true);
		// as CallSettingActivity / VIVOActivity start it
		ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class, new Intent());
		FloatWindowService service = controller.create().startCommand(0, 1).get();
		assertEquals(1, windows().size());
		View small = windows().get(0);
		assertTrue(((TextView) small.findViewById(R.id.percent)).getText().toString().endsWith("%"));

		long t = SystemClock.uptimeMillis();
		View touch = small.findViewById(R.id.small_window_layout);
		// A down and an up at the same point, 50 ms apart, form a tap with no movement; this tap
		// is what opens the big window checked below.
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The count stays at one, so the small window is removed when the big one is added rather
		// than left under it.
		assertEquals(1, windows().size());
		View big = windows().get(0);
		assertTrue(big.findViewById(R.id.id_float_window_vivo) != null);

		big.findViewById(R.id.close).performClick();
		// isStoppedBySelf only records the stop request. The controller's destroy runs onDestroy,
		// and only after that must the window list be empty.
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertEquals(0, windows().size());
	}
}
