/*
 * Lays out a row whose content view fills the width and whose menu sits just past the right edge.
 * The row reveals the menu by moving its own scrollX between 0 and the menu's measured width.
 * dragBy follows the finger, settle picks open or close at the halfway mark, and open and close
 * animate scrollX through an ObjectAnimator. mOpen records the target state, not the current
 * offset, so onLayout can snap to it after a relayout when no animation is running. The menu width
 * comes from measurement, so a drag before the first measure clamps to 0.
 */
package com.valrotec.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * 可侧滑的列表行：内容在左，菜单（如删除按钮）紧挨在内容右边、屏幕之外。
 * 行向左滑动 getScrollX() 个像素，菜单就露出同样宽的一截；完全打开时露出整个菜单。
 * 拖动由 SwipeListView 驱动：dragBy() 跟手，松手时 settle() 决定打开还是合上。
 */
public class SwipeItemLayout extends ViewGroup {

	/** 打开/合上动画的时长（毫秒） */
	private static final int ANIM_DURATION = 200;

	private final View mContentView;
	private final View mMenuView;
	private final Interpolator mCloseInterpolator;
	private final Interpolator mOpenInterpolator;
	/**
	 * Only one animator exists at a time. Every drag or new animation cancels it first, so two
	 * writers never fight over scrollX.
	 */
	private ObjectAnimator mAnimator;
	private boolean mOpen = false;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mCloseInterpolator = closeInterpolator;
		mOpenInterpolator = openInterpolator;
		addView(contentView);
		addView(menuView);
	}

	private int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** 跟手移动 dx 像素（正数向左），不超出 [0, 菜单宽] */
	public void dragBy(float dx) {
		cancelAnimation();
		// Example with a 120 px menu: scrollX 50 plus dx 30 moves to 80. A dx of -70 would give
		// -20, which is clamped to 0.
		int x = (int) (getScrollX() + dx);
		scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
	}

	/** 松手：露出超过一半菜单就打开，否则合上 */
	public void settle() {
		// With a 120 px menu the threshold is 60, so a release at 61 opens and a release at 60
		// closes.
		if (getScrollX() > getMenuWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	public void open() {
		mOpen = true;
		animateTo(getMenuWidth(), mOpenInterpolator);
	}

	public void close() {
		mOpen = false;
		animateTo(0, mCloseInterpolator);
	}

	private void animateTo(int x, Interpolator interpolator) {
		cancelAnimation();
		// When the row is already at the target, no animator is created. mAnimator stays null, so
		// onLayout can still snap an open row.
		if (getScrollX() == x) {
			return;
		}
		// The animator drives the view's scrollX property by name, so each frame goes through the
		// view's own scroll setter.
		mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
		mAnimator.setDuration(ANIM_DURATION);
		if (interpolator != null) {
			mAnimator.setInterpolator(interpolator);
		}
		mAnimator.start();
	}

	private void cancelAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams clp = mContentView.getLayoutParams();
		// The content always takes the full given width. Its height follows its own layout params,
		// wrap-content when it has none, and that height becomes the row height.
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, clp == null ? LayoutParams.WRAP_CONTENT : clp.height));
		int height = mContentView.getMeasuredHeight();
		LayoutParams mlp = mMenuView.getLayoutParams();
		// A positive fixed menu width is used exactly. Otherwise the menu wraps its content, up to
		// the row width.
		int menuSpec = mlp != null && mlp.width > 0
				? MeasureSpec.makeMeasureSpec(mlp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		mMenuView.measure(menuSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		// The menu starts at x = width, out of view until scrollX shifts the visible window to the
		// right.
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		// Restores the open offset after a relayout but leaves a running animation alone.
		if (mOpen && mAnimator == null) {
			scrollTo(getMenuWidth(), 0);
		}
	}
}
