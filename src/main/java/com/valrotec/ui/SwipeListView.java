/*
 * Lets horizontal drags on SwipeItemLayout rows move that row instead of scrolling the list.
 * touchDown records the start point and the touched row, and closes any other open row. startSwipe
 * is reached from both the intercept and the touch handlers and decides, once per gesture, when
 * the drag has turned horizontal. While mSwiping is set, moves feed dragBy with the finger's x
 * delta. Up or cancel calls settle and keeps the row in mOpenRow if it ended open. mTouchRow is
 * valid only between down and up.
 */
package com.valrotec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可侧滑的列表：在 SwipeItemLayout 行上横向拖动（横向距离超过触摸阈值且大于纵向距离）
 * 时，拖动交给该行，松手后该行打开或合上；其余手势照常是列表的滚动和点击。
 * 同一时间只有一行打开，按下别的行或列表开始滚动时它就合上。
 */
public class SwipeListView extends ListView {

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mSwiping = false;
	private SwipeItemLayout mTouchRow;
	private SwipeItemLayout mOpenRow;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the child, so the row's own
			// click is cancelled and later events come to onTouchEvent.
			if (mSwiping || startSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// This path is needed when no child consumed the down: intercept is then no longer
			// called, and only this method sees the moves.
			if (!mSwiping) {
				startSwipe(ev);
			}
			if (mSwiping) {
				// A finger moving left makes mLastX - x positive, which opens the row. For
				// example, going from x 300 to x 280 gives dragBy(20).
				mTouchRow.dragBy(mLastX - ev.getX());
				mLastX = ev.getX();
				return true;
			}
			// A vertical move beyond the slop means the list is scrolling, so the open row is
			// closed.
			if (mOpenRow != null && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mOpenRow.close();
				mOpenRow = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// mTouchRow is cleared before settling, so the next gesture starts clean even though
			// this branch returns early.
			SwipeItemLayout row = mTouchRow;
			mTouchRow = null;
			if (mSwiping) {
				mSwiping = false;
				row.settle();
				// settle sets the row's open flag synchronously, so isOpen already gives the final
				// state while the animation runs.
				mOpenRow = row.isOpen() ? row : null;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastX = mDownX;
		mSwiping = false;
		mTouchRow = rowAt((int) ev.getX(), (int) ev.getY());
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.close();
			mOpenRow = null;
		}
	}

	private boolean startSwipe(MotionEvent ev) {
		if (mTouchRow == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// The horizontal travel must both pass the slop and exceed the vertical travel. With a
		// slop of 16, dx 20 and dy 10 start a swipe, but dx 20 and dy 25 do not.
		if (dx > mTouchSlop && dx > dy) {
			mSwiping = true;
			mLastX = ev.getX();
			// 列表自己的按下、长按和点击都取消
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// This goes straight to ListView's handler and bypasses this class's override, so the
			// synthetic cancel never reaches the swipe branch of onTouchEvent.
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mSwiping;
	}

	private SwipeItemLayout rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition returns an adapter position, while child indexes count from the first
		// visible position.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
	}
}
