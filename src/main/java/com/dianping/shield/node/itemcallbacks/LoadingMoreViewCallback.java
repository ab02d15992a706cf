package com.dianping.shield.node.itemcallbacks;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.shield.node.adapter.CellAdapter;

/**
 * Told when a section's loading-more row is bound to its view holder: the holder, the row's
 * position and the loading-more status the row shows.
 */
public interface LoadingMoreViewCallback {
    void onBindView(CellAdapter view, Object position, CellStatus.LoadingMoreStatus status);
}
