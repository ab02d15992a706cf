/*
 * Adapts a LoadingMoreInterface to LoadingMoreViewCallback: on bind it passes only the
 * loading-more status to the provider, ignoring the adapter and position arguments.
 */
package com.dianping.shield.node.processor.legacy

import com.dianping.agentsdk.framework.CellStatus
import com.dianping.agentsdk.framework.LoadingMoreInterface
import com.dianping.shield.node.adapter.CellAdapter
import com.dianping.shield.node.itemcallbacks.LoadingMoreViewCallback

class LoadingMoreCallback(private val sci: LoadingMoreInterface) : LoadingMoreViewCallback {
    override fun onBindView(view: CellAdapter, position: Any?, status: CellStatus.LoadingMoreStatus) {
        sci.onBindView(status)
    }
}
