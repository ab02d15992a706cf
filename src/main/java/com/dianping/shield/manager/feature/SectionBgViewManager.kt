/*
 * Gathers section background holders into a position-keyed map and hands that map to the item
 * callbacks on the main thread. On a cell-group change the map is cleared in the update host's
 * begin step, refilled per section, then posted at the end step; each scroll posts it again. The
 * same SparseArray instance is passed every time, so later clears and puts show through it. reset
 * drops both hosts and empties the map.
 */
package com.dianping.shield.manager.feature

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import com.dianping.agentsdk.framework.AgentHolder
import com.dianping.shield.bridge.feature.AgentGlobalPositionBridge
import com.dianping.shield.entity.NodeInfo
import com.dianping.shield.node.cellnode.CellGroup
import com.dianping.shield.node.cellnode.CellRecord
import com.dianping.shield.node.itemcallbacks.ItemCallbacks2
import com.dianping.shield.preload.PreloadListener

class SectionBgViewManager(private val agentGlobalPositionInterface: AgentGlobalPositionBridge) : CellGroupListener, ScrollListener, PreloadListener {

    /**
     * While this is null nothing is collected; while itemCallbacks is null the posted runnables do
     * nothing.
     */
    internal var dataCallbacks: SectionUpdateHost? = null
    internal var itemCallbacks: ItemCallbacks2? = null

    // keyed by the global node position of the section's owning agent
    private val sectionBgViewMap = SparseArray<AgentHolder>()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCellGroupsChanged(cellGroups: ArrayList<CellGroup>) {
        dataCallbacks?.onBeginUpdate {
            sectionBgViewMap.clear()
        }
        dataCallbacks?.forEachSection { i, section ->
            section.sectionBgView?.let { holder ->
                holder.view?.let {
                    // Sections with the same owning agent get the same key, so the last one
                    // visited replaces earlier ones.
                    val nodeGlobalPosition = agentGlobalPositionInterface.getNodeGlobalPosition(NodeInfo.agent(section.cellParent?.owner))
                    sectionBgViewMap.put(nodeGlobalPosition, holder)
                }
            }
        }
        dataCallbacks?.onEndUpdate {
            // Posting puts the hand-off on the main looper whatever thread ran the update.
            mainHandler.post {
                itemCallbacks?.setSectionBgViewMap(sectionBgViewMap)
            }
        }
    }

    override fun onShieldViewCellUpdated(shieldViewCell: CellRecord) {
    }

    override fun onFinish() {
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        mainHandler.post {
            itemCallbacks?.setSectionBgViewMap(sectionBgViewMap)
        }
    }

    override fun reset() {
        dataCallbacks = null
        itemCallbacks = null
        sectionBgViewMap.clear()
    }

}
