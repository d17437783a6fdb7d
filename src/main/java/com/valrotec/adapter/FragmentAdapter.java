/*
 * Pager adapter backed by a caller-owned list of ready-made fragments; it creates nothing itself.
 */
package com.valrotec.adapter;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager 的页：每页一个 Fragment，顺序同列表。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	/**
	 * The list is kept by reference, so the caller must not change it while the pager is showing
	 * it.
	 */
	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only the first time a position is needed; after that the
		// FragmentManager reuses the fragment it already added.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
