package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * A section cell that loads more rows at its end: while more load, or loading them failed, its page
 * shows the loading-more (or failed) row after its sections and tells the cell when that row is
 * shown; a tap on the failed row retries.
 */
public interface LoadingMoreInterface {
    CellStatus.LoadingMoreStatus loadingMoreStatus();

    View.OnClickListener loadingMoreRetryListener();

    void onBindView(CellStatus.LoadingMoreStatus status);
}
