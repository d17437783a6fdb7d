/*
 * Pager adapter that shows ready-made GridViews, one per page, by attaching and detaching them in
 * the pager container.
 */
package com.valrotec.adapter;

import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 首页模块的横向翻页：每页一个 GridView。
 */
public class HorizantalPagerAdapter extends PagerAdapter {

	private ArrayList<GridView> pages;

	public HorizantalPagerAdapter(ArrayList<GridView> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity is enough to match them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView page = pages.get(position);
		// addView throws if the grid still has a parent, so a page must be detached in destroyItem
		// before it is shown again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
