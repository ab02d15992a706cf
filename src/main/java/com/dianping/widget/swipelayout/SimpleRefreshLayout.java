package com.dianping.widget.swipelayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container: pulling its content down past the threshold calls the
 * OnRefreshListener, and setRefreshing(false) ends the spinner. Its header's look comes from a
 * {@link SimplePullModel}.
 */
public class SimpleRefreshLayout extends SwipeRefreshLayout {

    public SimpleRefreshLayout(Context context) {
        super(context);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshView(SimplePullModel model) {
        setColorSchemeColors(model.getColors());
    }
}
