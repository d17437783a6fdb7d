/*
 * Once init has run, onDraw draws the text itself at a moving x offset instead of TextView's
 * normal layout. Each frame advances the offset and requests the next animation frame, so
 * scrolling lasts as long as the view is drawn; onSizeChanged keeps the width current after
 * layout.
 */
package com.valrotec.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 公告滚动条：init() 之后文字从右边进入、向左移出，然后从右边重新开始，一直循环。
 * 文字改变后再调一次 init()。
 */
public class AutoScrollTextView extends TextView {

	/** 每帧移动的像素 */
	private static final float STEP = 1.5f;

	private String mText = "";
	private float mTextWidth = 0f;
	private float mViewWidth = 0f;
	/** 文字已向左移动的距离 */
	private float mOffset = 0f;
	private boolean mScrolling = false;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(WindowManager windowManager) {
		mText = getText() == null ? "" : getText().toString();
		Paint paint = getPaint();
		mTextWidth = paint.measureText(mText);
		mViewWidth = getWidth();
		// Before layout getWidth is 0, so the screen width stands in until onSizeChanged supplies
		// the real one.
		if (mViewWidth <= 0 && windowManager != null) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			mViewWidth = dm.widthPixels;
		}
		mOffset = 0f;
		mScrolling = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			mViewWidth = w;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mScrolling) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centres the text vertically; top is negative, so height 40, top -20, bottom 5 give (40 -
		// 5 + 20) / 2 = 27.5.
		float baseline = (getHeight() - fm.bottom - fm.top) / 2f;
		canvas.drawText(mText, mViewWidth - mOffset, baseline, paint);
		mOffset += STEP;
		// The text has fully left once the offset passes view width plus text width: 300 + 200 =
		// 500 px, about 334 frames at 1.5 px each.
		if (mOffset > mViewWidth + mTextWidth) {
			mOffset = 0f;
		}
		postInvalidateOnAnimation();
	}
}
