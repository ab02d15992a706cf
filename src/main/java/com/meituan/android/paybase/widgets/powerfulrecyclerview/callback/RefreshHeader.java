package com.meituan.android.paybase.widgets.powerfulrecyclerview.callback;

/** The header of a pull-to-refresh list: told how far it is pulled and what it should show. */
public interface RefreshHeader {
    void showPullToRefresh();

    void showReleaseToRefresh();

    void showRefreshing();

    void onPullStart(float ratioX, float ratioY);

    void onPullProgress(float ratioX, float ratioY);
}
