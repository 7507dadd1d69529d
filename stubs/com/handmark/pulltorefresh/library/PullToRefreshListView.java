package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for PullToRefresh's list (not the real library): its ListView's first row is the
 * loading header, so item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, View startLayout) {
        ListView listView = new ListView(context);
        FrameLayout header = new FrameLayout(context);
        header.addView(startLayout);
        listView.addHeaderView(header, null, false);
        return listView;
    }
}
