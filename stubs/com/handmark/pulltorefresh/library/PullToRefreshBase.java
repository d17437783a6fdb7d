// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library), which no
// registry serves. A vertical layout holding a header line, the refreshable view and a footer line; the
// children declared in XML go into the refreshable view. Dragging down while the view is at its top (or up
// while it is at its bottom) further than the threshold and letting go starts a refresh: the header (or
// footer) shows, and onPullDownToRefresh (or onPullUpToRefresh) is called until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private int pulling; // 1 down from the top, -1 up from the bottom, 0 none

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = label(context, "正在刷新…");
        footer = label(context, "正在加载…");
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(android.view.Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        // BOTH, the only mode the app uses, is the behaviour of this stand-in.
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header and footer at once, without the scroll-back animation the library plays.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = 0;
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = event.getY() - downY;
            if (dy > 0 && !refreshableView.canScrollVertically(-1)) {
                pulling = 1;
            } else if (dy < 0 && !refreshableView.canScrollVertically(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The layout only reacts on release here, after a fixed 48 dp drag, and the header stays
        // hidden during the drag. The library instead slides its header out with the finger.
        if (event.getAction() == MotionEvent.ACTION_UP && pulling != 0) {
            float dy = event.getY() - downY;
            if (Math.abs(dy) >= threshold && listener != null) {
                refreshing = true;
                if (pulling > 0) {
                    header.setVisibility(VISIBLE);
                    listener.onPullDownToRefresh(this);
                } else {
                    footer.setVisibility(VISIBLE);
                    listener.onPullUpToRefresh(this);
                }
            }
            pulling = 0;
        }
        return pulling != 0 || event.getAction() != MotionEvent.ACTION_UP;
    }
}
