/*
 * Drives BrowserActivity under Robolectric. The activity opens the page given in the "url" extra
 * and hands app-scheme links to another activity. Its back key and back button walk the WebView
 * history before the screen finishes. Without a url it finishes at once.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void backStepsThroughThePagesBeforeClosing() {
		// The trailing slash matters, because the history entries below are built by appending "a"
		// and "b" to it.
		String url = "http://m.kuaidi100.com/";
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView1);
		ShadowWebView page = shadowOf(web);
		assertEquals(url, page.getLastLoadedUrl());
		// a page's app link goes to the app, not into the page
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tbopen://m.taobao.com/i1"));
		// Returning true means the WebView does not load the link itself, and the started intent
		// carries the link as its data.
		assertEquals("tbopen://m.taobao.com/i1", shadowOf(browser).getNextStartedActivity().getDataString());
		// the user follows two links
		page.pushEntryToHistory(url);
		page.pushEntryToHistory(url + "a");
		page.pushEntryToHistory(url + "b");

		// The back key is consumed (true) rather than closing the screen, and it switches the
		// cache mode so earlier pages are read from cache first.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
		browser.findViewById(R.id.btn_back).performClick();
		// One goBack from the key and one from the button gives 2 calls, which leaves the history
		// at its first entry.
		assertEquals(2, page.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		// At the first entry there is nothing left to go back to, so the button finishes the
		// activity.
		browser.findViewById(R.id.btn_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void withoutAUrlTheBrowserCloses() {
		// An intent with no "url" extra makes the activity finish during setup.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent()).setup().get();
		assertTrue(browser.isFinishing());
	}
}
