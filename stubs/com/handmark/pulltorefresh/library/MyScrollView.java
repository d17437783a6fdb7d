// Stand-in for the pull-to-refresh library's MyScrollView (com.handmark.pulltorefresh.library), which no
// registry serves: a ScrollView that reports its scroll position.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }
}
