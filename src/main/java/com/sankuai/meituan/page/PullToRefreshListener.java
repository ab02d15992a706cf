/*
 * Hook for a pull gesture; when set on PageController it replaces the default refreshData call,
 * and PagedListFragment routes it to refresh.
 */
package com.sankuai.meituan.page;

public interface PullToRefreshListener {
    void onPullToRefresh();

}
