/*
 * Horizontally scrolling row of tab labels kept in step with a ViewPager. setViewPager rebuilds
 * the labels from the category list, wires each click to the pager and sets itself as the pager's
 * page-change listener, replacing any listener set before; select recolours every label and
 * centres the chosen one.
 */
package com.valrotec.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrotec.bean.CategoryListBean;
import com.valsavo.R;

/**
 * 分类选项卡：每个分类一个标签（分类名），顺序同 ViewPager 的页。点标签翻到该页，
 * 翻页时对应标签变为选中色并滚到可见处。
 */
public class CategoryTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#ff2332");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private final LinearLayout mTabsLayout;
	private final List<TextView> mTabs = new ArrayList<TextView>();

	public CategoryTabStrip(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		mTabsLayout = new LinearLayout(context);
		mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(final ViewPager pager, List<CategoryListBean.Data> categories) {
		// Clearing first lets setViewPager be called again with a new list without duplicating
		// tabs.
		mTabsLayout.removeAllViews();
		mTabs.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < categories.size(); i++) {
			TextView tab = (TextView) inflater.inflate(R.layout.category_tab, mTabsLayout, false);
			tab.setText(categories.get(i).getName());
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			mTabsLayout.addView(tab);
			mTabs.add(tab);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Marks the current page's tab at once, since onPageSelected fires only on later changes.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < mTabs.size(); i++) {
			TextView tab = mTabs.get(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// A position with no tab, such as a pager with more pages than categories, just leaves
		// every tab unselected.
		if (position >= 0 && position < mTabs.size()) {
			final TextView tab = mTabs.get(position);
			// Posted so it runs after layout, when the tab's left and width are known; left 500,
			// width 100 in a 400 px strip scrolls to 500 - 150 = 350.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
