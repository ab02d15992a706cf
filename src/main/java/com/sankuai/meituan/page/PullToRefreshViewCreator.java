/*
 * Factory for the scrollable view handed to PageController's view controller; PagedListFragment
 * picks the class from its view type and pull-to-refresh flag.
 */
package com.sankuai.meituan.page;

import android.view.View;

public interface PullToRefreshViewCreator {
    View createPullToRefreshListView();
}
