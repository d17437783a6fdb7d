package com.valrotec.ui;

import android.widget.BaseAdapter;

/**
 * 横向列表的适配器。
 */
public abstract class HorizontalListViewAdapter2 extends BaseAdapter {
}
