/*
 * An empty FrameLayout that only declares a callback type taking the view and a time in
 * milliseconds; nothing here invokes it.
 */
package com.valrotec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 时间选择控件。
 */
public class PickTimeView extends FrameLayout {

	public interface onSelectedChangeListener {
		void onSelected(PickTimeView view, long timeMillis);
	}

	public PickTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
