package com.norvania.dpaysdk.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that refreshes when its last item comes into view. The grid keeps its own scroll
 * listener, so a listener set on it by the screen is called as well.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        return new RefreshableGridView(context);
    }

    private class RefreshableGridView extends GridView {

        private AbsListView.OnScrollListener screenListener;

        /**
         * Whether the last item was in view at the previous scroll, so reaching it refreshes once.
         */
        private boolean lastItemShown;

        RefreshableGridView(Context context) {
            super(context);
            super.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (screenListener != null) {
                        screenListener.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    boolean shown = totalItemCount > 0
                            && firstVisibleItem + visibleItemCount >= totalItemCount;
                    if (shown && !lastItemShown) {
                        pulledPastEnd();
                    }
                    lastItemShown = shown;
                    if (screenListener != null) {
                        screenListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener listener) {
            screenListener = listener;
        }
    }
}
