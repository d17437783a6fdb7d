/*
 * Checks that the web screen loads exactly the url passed in its extra. The url is only recorded
 * by Robolectric's WebView shadow and never fetched, so nothing has to listen on that port.
 */
package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaobaoWebViewActivityTest {

	@Test
	public void showsThePageOfTheUrlExtra() {
		String url = "http://127.0.0.1:18686/page/goods/101";
		// as SpecialCommdityDetailActivity opens a goods page
		Intent intent = new Intent().putExtra("url", url);
		TaobaoWebViewActivity screen = Robolectric.buildActivity(TaobaoWebViewActivity.class, intent).setup().get();

		WebView web = (WebView) screen.findViewById(R.id.main_wv);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}
}
