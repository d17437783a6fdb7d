/*
 * Draws a vertical strip of 27 index symbols, A to Z followed by a star, each in an equal-height
 * row. Touch down and move events map the y position to a row, report that symbol to the listener,
 * and redraw the row with a highlight circle. Lifting the finger starts a countdown, and when it
 * ends missChoose clears the highlight. onDraw depends on the paints that init creates in every
 * constructor.
 */
package com.valrotec.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyLetterListView extends View {

    private String TAG = MyLetterListView.class.getSimpleName();
    /**
     * Row i of the strip shows letters[i]. Both the hit test in dispatchTouchEvent and the layout
     * in onDraw divide the height by this array's length.
     */
    String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "★"};
    OnTouchingLetterChangedListener mOnTouchingLetterChangedListener; // 触摸事件处理
    Paint mPaint = new Paint();
    /**
     * -1 means no row is highlighted. Any value outside 0..26 also highlights nothing, because
     * onDraw only matches i in that range.
     */
    private int miChoose = -1;// 选中
    private boolean mShowBkg = false;
    private CountDownTimer timer;
    private Paint wordsPaint;
    private Paint bgPaint;

    public MyLetterListView(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls init(), and onDraw needs the wordsPaint and bgPaint it creates.
     */
    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns true only when v is a MyLetterListView and the event's raw screen point lies outside
     * v's on-screen bounds. The bounds checks are strict, so a point exactly on an edge counts as
     * outside. A null view or any other view type gives false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean result = false;
        if (v == null || !(v instanceof MyLetterListView))
            return result;
        result = true;
        int leftTop[] = { 0, 0 };
        // 获得当前View在屏幕中的位置（左，上）
        v.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom) {
            // 点击位置在View内部，不需要隐藏
            result = false;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int _iAction = event.getAction();
        final float _fY = event.getY();// 点击y坐标
        // Example: height 1080, y 500 gives 500/1080*27 = 12.5, which truncates to 12, so "M".
        // Because the cast truncates toward zero, y = -10 gives -0.25 and then 0, so "A". A y at
        // or beyond the height gives 27 or more, which the range check below filters out.
        final int _iWhich = (int) (_fY / getHeight() * letters.length);// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数.

        switch (_iAction) {
            case MotionEvent.ACTION_UP:

                // Passing 1 gives a (1+2)*1000 = 3000 ms countdown before the highlight is
                // cleared.
                startCountDownTime(1);

                break;


            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (mOnTouchingLetterChangedListener != null) {
                    if (_iWhich >= 0 && _iWhich < letters.length) {
                        mOnTouchingLetterChangedListener.onTouchingLetterChanged(letters[_iWhich]);
                    }
                }

                // Stored even when out of range, so a drag past either end clears the visible
                // highlight without notifying the listener.
                miChoose = _iWhich;
                invalidate();
                mShowBkg = true;
                break;
            default:
                // Actions other than down, move and up go to the default handling and leave
                // miChoose and mShowBkg as they are.
                return super.dispatchTouchEvent(event);
        }
        // Returning true consumes down, move and up here, so onTouchEvent never sees them.
        return true;
    }

    /***
     * 开始倒计时
     *
     * @param time
     */
    private void startCountDownTime(long time) {
        // Each call builds and starts a new timer, and the field keeps only the latest one. Any
        // earlier timer still runs and calls missChoose when it finishes.
        timer = new CountDownTimer((time + 2) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                missChoose();
            }
        };
        timer.start();
    }

    /**
     * Also public, so outside code can clear the highlight at once without waiting for the timer.
     */
    public void missChoose() {
        mShowBkg = false;
        miChoose = -1;
        invalidate();
    }

    // 初始化
    private void init() {
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));// 背景颜色
        wordsPaint = new Paint();
        wordsPaint.setColor(Color.parseColor("#F7F7F7"));
        wordsPaint.setAntiAlias(true);// 抗锯齿
        // Paint text size is in pixels, so the letters do not scale with screen density.
        wordsPaint.setTextSize(40);
        wordsPaint.setTypeface(Typeface.DEFAULT_BOLD); // 字体风格

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);// 抗锯齿
        bgPaint.setColor(Color.parseColor("#1dcdef"));// 背景颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the canvas with the same white that init sets as the background.
        if (mShowBkg) {
            canvas.drawColor(Color.WHITE);
        }
        int _iViewHeight = getHeight();//获取view的高度,单位是像素
        int _iViewWidth = getWidth();//获取view的宽度,单位是像素

        // 平均分成letters.length份，计算每个字母占的高度
        int itemHeight = _iViewHeight / letters.length;

        for (int i = 0; i < letters.length; i++) {
            // 这里是选中的背景色
            if (miChoose == i) {
                // Radius 23 px, centred horizontally and 5 px above the row's middle. Row 12 with
                // itemHeight 40 puts the centre at 20 + 480 - 5 = 495.
                canvas.drawCircle(_iViewWidth / 2, (itemHeight / 2 + i * itemHeight) - 5, 23f, bgPaint);

                wordsPaint.setColor(Color.WHITE);
            } else {
                wordsPaint.setColor(Color.GRAY);
            }

            Rect r = new Rect();
            // Measured after the colour is set for this row. Only the width of the bounds is used,
            // for horizontal centring.
            wordsPaint.getTextBounds(letters[i], 0, 1, r);// 获取当前字母的矩形框架，r
            int wordWidth = r.width();// 当前字母矩形宽度

            // 绘制字体的起始位置(x,y)
            //x为字体的起始位置，因为是居中的，所以起始位置是宽度的一半，再减去矩形宽度的一半
            float wordX = _iViewWidth / 2 - wordWidth / 2;
            //y为宽度的一半加上字母所在行的偏移
            float wordY = _iViewWidth / 2 + i * itemHeight;
            canvas.drawText(letters[i], wordX, wordY, wordsPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only delegates. The down, move and up handling lives in dispatchTouchEvent.
        return super.onTouchEvent(event);
    }

    /***
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        // May be null. dispatchTouchEvent then still updates the highlight but reports nothing.
        this.mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /***
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the letters entry for the touched row, called on every down or move event that
         * lands inside the strip, even when the row has not changed.
         */
        void onTouchingLetterChanged(String str);
    }

}
