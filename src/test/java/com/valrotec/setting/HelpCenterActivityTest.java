/*
 * Builds the help article screen with an HTML string in its "content" extra. It checks that the
 * WebView received exactly that string as text/html through `loadDataWithBaseURL`. The shadow
 * records the last such call, so nothing has to render.
 */
package com.valrotec.setting;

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
public class HelpCenterActivityTest {

	@Test
	public void showsTheHtmlOfItsContentExtra() {
		// as MineFragment's help row opens it with the article's content
		String html = "<p>如何拨打电话？</p><p>输入号码后点击拨打。</p>";
		HelpCenterActivity screen = Robolectric.buildActivity(HelpCenterActivity.class,
				new Intent().putExtra("content", html)).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.help_center_wb);
		assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
	}
}
