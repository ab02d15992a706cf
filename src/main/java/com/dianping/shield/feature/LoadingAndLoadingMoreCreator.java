package com.dianping.shield.feature;

import android.view.View;

/**
 * Makes the views a page shows while it loads, when loading failed or found nothing, and at the
 * foot of a list while more is loaded.
 */
public interface LoadingAndLoadingMoreCreator {
    View loadingView();

    View loadingFailedView();

    View emptyView();

    View loadingMoreView();

    View loadingMoreFailedView();
}
