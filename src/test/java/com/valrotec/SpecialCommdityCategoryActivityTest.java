package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.adapter.FragmentAdapter;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SpecialCommdityCategoryActivityTest {

	static ViewGroup tabs(android.app.Activity screen) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.id_tab_model_ll)).getChildAt(0);
		return (ViewGroup) strip.getChildAt(0);
	}

	static View page(ViewPager pager, int page) {
		return ((FragmentAdapter) pager.getAdapter()).getItem(page).getView();
	}

	static ListView goodsOfPage(ViewPager pager, int page) {
		return (ListView) page(pager, page).findViewById(R.id.search_commodity_lv);
	}

	static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i)
					.findViewById(R.id.youhui_goodslist_item_title_tv)).getText());
		return b.toString();
	}

	@Test
	public void flashSaleTabsListTheirGoodsSortedAndOpenTheDetail() {
		StandIn.start();
		// as the mall's flash-sale shortcut starts it
		Intent intent = new Intent().putExtra("url", "api/v2/tqg/").putExtra("method", "get");
		SpecialCommdityCategoryActivity screen = Robolectric
				.buildActivity(SpecialCommdityCategoryActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.id_page_vp);
		StandIn.waitFor(() -> pager.getAdapter() != null && goodsOfPage(pager, 0).getChildCount() == 2);
		assertEquals(2, tabs(screen).getChildCount());
		assertEquals("食品", ((TextView) tabs(screen).getChildAt(0)).getText().toString());
		ListView goods = goodsOfPage(pager, 0);
		assertEquals("坚果礼盒,进口咖啡豆", titles(goods));
		assertEquals(screen.getString(R.string.saled_product),
				((TextView) page(pager, 0).findViewById(R.id.ranking_order)).getText().toString());

		// sales, fewest first (order 6)
		page(pager, 0).findViewById(R.id.search_sales_ll).performClick();
		StandIn.waitFor(() -> titles(goodsOfPage(pager, 0)).equals("进口咖啡豆,坚果礼盒"));

		goods.performItemClick(goods.getChildAt(0), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(SpecialCommdityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(202, detail.getIntExtra("id", 0));
		assertEquals(2, detail.getIntExtra("order_from", 0));
		assertEquals(1, detail.getIntExtra("item_type", 0));

		tabs(screen).getChildAt(1).performClick();
		StandIn.waitFor(() -> pager.getCurrentItem() == 1 && titles(goodsOfPage(pager, 1)).equals("四件套床品"));
	}
}
