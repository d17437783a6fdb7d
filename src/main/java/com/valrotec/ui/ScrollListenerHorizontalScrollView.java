/*
 * Turns touch events and polling of the scroll position into state changes reported to one
 * listener. onTouchEvent marks dragging and, on release, starts mScrollCheck, which compares
 * scrollX every CHECK_DELAY ms; setScrollType notifies only on a real change. Without setHandler,
 * IDLE and FLING are never reported.
 */
package com.valrotec.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 报告滚动状态的横向滚动条：手指拖动时 TOUCH_SCROLL，松手后还在滑动时 FLING，
 * 停下后 IDLE。停下的检测是向 setHandler() 给的 Handler 投递的 Runnable。
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	/** 两次检查滚动位置的间隔（毫秒） */
	private static final int CHECK_DELAY = 50;

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}

	private Handler mHandler;
	private ScrollViewListener mListener;
	private ScrollType mScrollType = ScrollType.IDLE;
	/**
	 * -1 never equals a real scrollX, so the first check after release always reports FLING before
	 * a later check can find IDLE.
	 */
	private int mLastScrollX = -1;

	private final Runnable mScrollCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == mLastScrollX) {
				setScrollType(ScrollType.IDLE);
				return;
			}
			setScrollType(ScrollType.FLING);
			mLastScrollX = getScrollX();
			// scrollX 300 then 340 keeps FLING; a second reading of 340 reports IDLE and ends the
			// loop.
			mHandler.postDelayed(this, CHECK_DELAY);
		}
	};

	public ScrollListenerHorizontalScrollView(Context context) {
		super(context);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mHandler != null) {
				// Cancels any pending check so it cannot report IDLE while the finger is still
				// moving.
				mHandler.removeCallbacks(mScrollCheck);
			}
			setScrollType(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHandler != null) {
				mLastScrollX = -1;
				mHandler.removeCallbacks(mScrollCheck);
				mHandler.post(mScrollCheck);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setScrollType(ScrollType type) {
		// Repeated states are dropped, so the listener sees each transition once.
		if (type == mScrollType) {
			return;
		}
		mScrollType = type;
		if (mListener != null) {
			mListener.onScrollChanged(type);
		}
	}
}
