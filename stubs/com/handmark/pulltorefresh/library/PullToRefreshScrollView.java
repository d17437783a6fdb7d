// Stand-in for the pull-to-refresh library's PullToRefreshScrollView (com.handmark.pulltorefresh.library),
// which no registry serves: PullToRefreshBase around a MyScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new MyScrollView(context);
    }

    public void setOnMyScrollListener(MyScrollView.OnScrollListener listener) {
        ((MyScrollView) getRefreshableView()).setOnScrollListener(listener);
    }
}
