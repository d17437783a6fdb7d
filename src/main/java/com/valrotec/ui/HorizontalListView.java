/*
 * HorizontalScrollView with only the XML constructor added and no list or adapter behaviour of its
 * own.
 */
package com.valrotec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向列表。
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
