/*
 * Turns RecyclerView scroll callbacks into an on/off switch for every cell and observer hot-zone
 * adapter held by the node adapter, choosing the value from the scrolling flag.
 */
package com.dianping.shield.manager.feature

import android.support.v7.widget.RecyclerView
import com.dianping.shield.node.adapter.ShieldDisplayNodeAdapter
import kotlin.jvm.JvmField

class ScrollStateFeature(private val nodeAdapter: ShieldDisplayNodeAdapter): ScrollListener{

    /**
     * Read by both callbacks to pick what they dispatch; in this class only onScrollStateChanged
     * writes it, clearing it after reaching idle.
     */
    @JvmField
    var scrolling = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only a scrolling-to-idle transition enables the adapters; any other state change
        // disables them.
        if(scrolling && newState == RecyclerView.SCROLL_STATE_IDLE){
            dispatchScrollingState(true)
            scrolling = false
        }else {
            dispatchScrollingState(false)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if(!scrolling){
            dispatchScrollingState(true)
        }else {
            dispatchScrollingState(false)
        }
    }

    /**
     * Applies one flag to both maps' values in turn; empty maps make this a no-op.
     */
    fun dispatchScrollingState(isScrolling: Boolean) {
        val cellHotZoneMap = nodeAdapter.cellHotZoneAdapterMap()
        val observerHotZoneMap = nodeAdapter.observerHotZoneAdapterMap()
        for (cellHotZoneAdapter in cellHotZoneMap.values) {
            cellHotZoneAdapter.setEnabled(isScrolling)
        }
        for (observerHotZoneAdapter in observerHotZoneMap.values) {
            observerHotZoneAdapter.setEnabled(isScrolling)
        }
    }

}
