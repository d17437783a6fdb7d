// Plays the host's part for the README's start command: Robolectric creates VIVOApplication, starts the
// activity the manifest's MAIN/LAUNCHER intent resolves to, runs the main looper until the splash moves on,
// starts the screen it opened the way Android would, and prints that screen's class and the text it shows.
// The server and phone-provider stand-ins run in this process.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.start();
		Phone.install();
		Application app = RuntimeEnvironment.getApplication();
		// Finds the manifest's launcher activity the way a home screen would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(intent);
		// The splash decides for itself when to move on; waiting until it finishes makes sure its
		// next activity is queued.
		StandIn.waitFor(splash::isFinishing);
		// Only the first queued intent is started; any others the splash sent are left unread.
		Activity screen = start(shadowOf(app).getNextStartedActivity());
		StandIn.waitFor(() -> true);
		System.out.println("Screen: " + screen.getClass().getName());
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		System.out.println("Text:" + text);
	}

	/**
	 * Builds the activity class named in the intent's component and passes the intent along so its
	 * extras arrive. A class that is not an Activity fails in `asSubclass` with
	 * ClassCastException.
	 */
	private static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/**
	 * Walks the views depth-first in child order. A view that is not VISIBLE is skipped with all
	 * its children, and empty TextViews add nothing. Buttons and EditTexts are TextViews, so their
	 * text is collected too.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
