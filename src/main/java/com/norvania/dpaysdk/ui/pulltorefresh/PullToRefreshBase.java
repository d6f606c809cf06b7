package com.norvania.dpaysdk.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one refreshable view. A pull past its end, as the subclass detects it, calls the
 * OnRefreshListener once; no further refresh starts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    private final T refreshableView;

    private OnRefreshListener refreshListener;

    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Ends the current refresh, so the next pull starts another.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * Called by the subclass on a pull past the end.
     */
    protected void pulledPastEnd() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }
}
