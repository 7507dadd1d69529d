package com.handmark.pulltorefresh.library;

/**
 * Stand-in for PullToRefresh's ILoadingLayout (not the real library): the labels the loading
 * header/footer shows while pulling, past the release point and while refreshing.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
