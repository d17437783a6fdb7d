/*
 * Checks that `CategoryTabStrip` builds one tab per category and keeps the selected tab and the
 * ViewPager page in step in both directions. The test builds a plain `FragmentActivity` with a
 * ViewPager of three empty fragments and parses three categories from JSON with Gson. It attaches
 * the strip to the pager and places it above the pager, then taps a tab and turns the page.
 */
package com.valrotec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.bean.CategoryListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryTabStripTest {

	@Test
	public void oneTabPerCategoryAndATapShowsItsPage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ViewPager pager = new ViewPager(activity);
		pager.setId(0x7f7f0001);
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		activity.setContentView(root);
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		for (int i = 0; i < 3; i++) {
			pages.add(new Fragment());
		}
		pager.setAdapter(new FragmentAdapter(activity.getSupportFragmentManager(), pages));
		List<CategoryListBean.Data> cates = new Gson().fromJson(
				"[{\"id\":1,\"name\":\"女装\"},{\"id\":2,\"name\":\"数码\"},{\"id\":3,\"name\":\"食品\"}]",
				new TypeToken<List<CategoryListBean.Data>>() {}.getType());

		// The categories come in the pager's page order, so tab i stands for page i, which the
		// asserts rely on.
		CategoryTabStrip strip = new CategoryTabStrip(activity);
		strip.setViewPager(pager, cates);
		root.addView(strip, 0);
		// Idling runs the layout and any posted work before the tab row is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The strip's first child is the row holding one TextView per tab.
		ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("数码", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());

		// No looper idle follows, so the selection must change during the `setCurrentItem` call
		// itself.
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
	}
}
