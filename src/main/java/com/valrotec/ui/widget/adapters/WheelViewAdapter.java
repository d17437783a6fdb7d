/*
 * Defines what a wheel-style view needs from its data source: the item count, item and empty views
 * that may reuse convertView, and registration of change observers.
 */
package com.valrotec.ui.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	public abstract int getItemsCount();
	public abstract View getItem(int index, View convertView, ViewGroup parent);
	public abstract View getEmptyItem(View convertView, ViewGroup parent);
	public abstract void registerDataSetObserver(DataSetObserver observer);
	public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
