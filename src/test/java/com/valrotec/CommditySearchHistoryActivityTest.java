/*
 * Follows the search path from CommditySearchHistoryActivity to CommditySearchActivity and back.
 * An empty keyword is refused. A typed keyword is saved, sent as the search_key extra, searched on
 * StandIn and sorted by price. The keyword is later offered in the history list, where it can be
 * tapped or cleared. The second test makes the server refuse the search and checks that the
 * results screen stops both its progress bar and its pull-to-refresh header.
 */
package com.valrotec;

import static com.valrotec.SpecialCommdityCategoryActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pull;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CommditySearchHistoryActivityTest {

	@Test
	public void aTypedKeywordIsSavedSearchedSortedThenTappedFromHistoryAndCleared() {
		StandIn.start();
		// as the mall's search box opens it
		CommditySearchHistoryActivity history = Robolectric.buildActivity(CommditySearchHistoryActivity.class).setup().get();
		// The empty box is refused before anything is saved or started.
		history.findViewById(R.id.search_one_search_tv).performClick();
		assertEquals(history.getString(R.string.keyword_not_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(history).getNextStartedActivity());

		((EditText) history.findViewById(R.id.search_one_bar_et)).setText("坚果");
		history.findViewById(R.id.search_one_search_tv).performClick();
		Intent search = shadowOf(history).getNextStartedActivity();
		assertEquals("坚果", search.getStringExtra("search_key"));
		// The history screen finishes after handing off, so going back skips it.
		assertTrue(history.isFinishing());

		// The captured intent starts the results screen, as the system would.
		CommditySearchActivity results = Robolectric.buildActivity(CommditySearchActivity.class, search).setup().get();
		final ListView goods = (ListView) results.findViewById(R.id.search_commodity_lv);
		// Two goods match 坚果, shown first in the server's default order.
		StandIn.waitFor(() -> goods.getChildCount() == 2);
		assertEquals("坚果礼盒,坚果小包装", titles(goods));
		// price, lowest first (order 4)
		results.findViewById(R.id.search_price_ll).performClick();
		StandIn.waitFor(() -> titles(goods).equals("坚果小包装,坚果礼盒"));
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		// Tapping the first row starts the detail with goods id 401, the cheaper 坚果小包装 that now
		// heads the list.
		assertEquals(401, shadowOf(results).getNextStartedActivity().getIntExtra("id", 0));
		// an empty keyword is refused and the shown results stay usable
		((EditText) results.findViewById(R.id.search_one_bar_et)).setText("");
		results.findViewById(R.id.search_one_search_tv).performClick();
		assertEquals(results.getString(R.string.keyword_not_null), ShadowToast.getTextOfLatestToast());
		// The refused search leaves the adapter's two rows in place, and tapping still reaches
		// goods 401.
		assertEquals(2, goods.getAdapter().getCount());
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		assertEquals(401, shadowOf(results).getNextStartedActivity().getIntExtra("id", 0));

		// A new history screen reads the saved keywords.
		history = Robolectric.buildActivity(CommditySearchHistoryActivity.class).setup().get();
		ListView saved = (ListView) history.findViewById(R.id.search_one_history_lv);
		// The main looper is drained so the list is bound before its children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// There is one entry, because the refused empty search added nothing.
		assertEquals(1, saved.getChildCount());
		assertEquals("坚果", ((TextView) saved.getChildAt(0).findViewById(R.id.history_item_text_tv)).getText().toString());
		saved.performItemClick(saved.getChildAt(0), 0, 0);
		assertEquals("坚果", shadowOf(history).getNextStartedActivity().getStringExtra("search_key"));

		history.findViewById(R.id.history_clear_tv).performClick();
		// Clearing empties the adapter at once, with no reload.
		assertEquals(0, saved.getAdapter().getCount());
	}

	@Test
	public void aRefusedSearchStopsItsProgressAndPullHeader() {
		StandIn.start();
		// The agent id is swapped for one StandIn rejects and restored in finally, because
		// Common's static fields outlive the test.
		String agent = Common.iAgentId;
		Common.iAgentId = "999"; // the server knows no such agent
		try {
			Intent search = new Intent().putExtra("search_key", "坚果"); // as the history screen sends it
			CommditySearchActivity results = Robolectric.buildActivity(CommditySearchActivity.class, search).setup().get();
			final View progress = results.findViewById(R.id.commdity_progress_bar_ll);
			// The progress bar must hide even though the answer was a refusal, and the toast
			// carries the server's message.
			StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
			assertEquals("代理商不存在", ShadowToast.getTextOfLatestToast());
			final PullToRefreshScrollView scroll = (PullToRefreshScrollView) results.findViewById(R.id.select_scroll);
			// A pull-down reload is refused too, and its header must still close.
			Pull.down(scroll);
			assertTrue(scroll.isRefreshing());
			StandIn.waitFor(() -> !scroll.isRefreshing());
		} finally {
			Common.iAgentId = agent;
		}
	}
}
