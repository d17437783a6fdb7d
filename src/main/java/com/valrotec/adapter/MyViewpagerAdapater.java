/*
 * Pager adapter over prebuilt views. It moves each view into the pager when its page is needed and
 * takes it out again when the page is dropped.
 */
package com.valrotec.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主界面的页：每页是一个已建好的 View（各子 Activity 的界面）。
 */
public class MyViewpagerAdapater extends PagerAdapter {

	/**
	 * Stored but not read by any method shown here.
	 */
	private Context context;
	private List<View> views;

	public MyViewpagerAdapater(Context context, List<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Pages are matched by identity because instantiateItem returns the view itself.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// the shell's TabHost puts a page it shows while the pager holds it not into its own content
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		// This only works after the parent check above; adding a view that still has a parent
		// throws IllegalStateException.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// After removal the view has no parent, so it can be added again later.
		container.removeView((View) object);
	}
}
