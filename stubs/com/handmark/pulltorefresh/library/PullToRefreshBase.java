package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Stand-in for PullToRefresh's base view (not the real library): a vertical LinearLayout around a
 * list. Dragging the list down at its top (or up at its end) by more than PULL_DP and letting go
 * shows the refreshing label and calls the OnRefreshListener2, as the mode allows, until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
    private static final int PULL_DP = 60;

    /**
     * Only these three modes exist here; the real library's Mode also has DISABLED and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends AbsListView> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startLayout = new LoadingLayout(context);
        endLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, startLayout);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(endLayout);
    }

    /** Makes the list and puts the start loading layout above its items. */
    protected abstract T createRefreshableView(Context context, View startLayout);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (!refreshing) {
            float dy = ev.getY() - downY;
            LoadingLayout layout = null;
            if (dy > 0 && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1)) {
                layout = startLayout;
            } else if (dy < 0 && mode != Mode.PULL_FROM_START && !refreshableView.canScrollVertically(1)) {
                layout = endLayout;
            }
            startLayout.setVisibility(GONE);
            endLayout.setVisibility(GONE);
            boolean far = Math.abs(dy) > PULL_DP * getResources().getDisplayMetrics().density;
            if (layout != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
                layout.show(far ? layout.releaseLabel : layout.pullLabel);
            } else if (layout != null && ev.getAction() == MotionEvent.ACTION_UP && far) {
                refreshing = true;
                layout.show(layout.refreshingLabel);
                if (listener != null) {
                    if (layout == startLayout) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * In the real library, passing both flags as true gives a proxy that sets labels on the header
     * and footer together. This stub returns only the start layout, so labels set through it never
     * reach the end layout.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? startLayout : endLayout;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        startLayout.setVisibility(GONE);
        endLayout.setVisibility(GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    private static class LoadingLayout extends TextView implements ILoadingLayout {
        private CharSequence pullLabel;
        private CharSequence refreshingLabel;
        private CharSequence releaseLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(label);
            setVisibility(VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }
    }
}
