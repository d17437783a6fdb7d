/*
 * Robolectric tests of AbSlidingPlayView's auto play, click reporting and backward wrap, using a
 * bare Application and Activity. banner builds a view with the given number of ImageView pages and
 * idles the main looper. page reduces the pager's current item modulo 3, and waitOnePeriod
 * advances the looper clock by PLAY_INTERVAL.
 */
package com.valrotec.scrollad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbSlidingPlayViewTest {

	private AbSlidingPlayView banner(int pages, List<ImageView> views) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AbSlidingPlayView view = new AbSlidingPlayView(activity, null);
		activity.setContentView(view);
		for (int i = 0; i < pages; i++) {
			ImageView page = new ImageView(activity);
			views.add(page);
			view.addView(page);
		}
		// Idling runs the work posted while the pages were added, so the first page is current
		// before a test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private int page(AbSlidingPlayView view) {
		// The modulo assumes a banner of three pages, which every test uses; the pager's raw item
		// may run past the page count.
		return view.getViewPager().getCurrentItem() % 3;
	}

	private void waitOnePeriod() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AbSlidingPlayView.PLAY_INTERVAL));
	}

	@Test
	public void playAdvancesEveryIntervalAndWrapsToTheFirstPage() {
		AbSlidingPlayView view = banner(3, new ArrayList<ImageView>());
		view.startPlay();
		int[] seen = new int[4];
		for (int i = 0; i < 4; i++) {
			waitOnePeriod();
			seen[i] = page(view);
		}
		// Starting on page 0, four periods give 1, 2, then 0 after the wrap, then 1.
		assertEquals("1,2,0,1", seen[0] + "," + seen[1] + "," + seen[2] + "," + seen[3]);

		view.stopPlay();
		waitOnePeriod();
		waitOnePeriod();
		// Two more periods after stopPlay leave the page at 1, so no step runs once play has
		// stopped.
		assertEquals(1, page(view));
	}

	@Test
	public void clickReportsThePositionOfTheShownPage() {
		List<ImageView> pages = new ArrayList<ImageView>();
		AbSlidingPlayView view = banner(3, pages);
		final int[] clicked = {-1};
		view.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				clicked[0] = position;
			}
		});
		view.startPlay();
		waitOnePeriod();
		waitOnePeriod();

		// After two periods page 2 is shown, so clicking its ImageView must report position 2.
		pages.get(page(view)).performClick();

		assertEquals(2, clicked[0]);
	}

	@Test
	public void swipingBackFromTheFirstPageShowsTheLastOne() {
		AbSlidingPlayView view = banner(3, new ArrayList<ImageView>());
		// Stepping back one item from the start must land on the last page, 2.
		view.getViewPager().setCurrentItem(view.getViewPager().getCurrentItem() - 1);
		assertEquals(2, page(view));
	}
}
