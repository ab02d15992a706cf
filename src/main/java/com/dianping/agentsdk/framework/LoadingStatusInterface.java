package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * A section cell that loads its content: while it loads, failed to, or found nothing, its page shows
 * the loading, failed or empty view in place of its sections; a tap on the failed view retries.
 */
public interface LoadingStatusInterface {
    CellStatus.LoadingStatus loadingStatus();

    View.OnClickListener loadingRetryListener();
}
