/*
 * Keeps a loading-more cell's "loading" and "failed" footer views in step with module JSON in two
 * phases. diff reads the status from the new info, reuses or builds a DynamicViewItem from the
 * matching view info, runs that item's own diff and stores it on computingCellItem.
 * onComputingComplete then promotes the info and copies the status, background flags and item onto
 * the bound cellItem, recording the item's identifier for the next pass. Items are only written
 * when computingCellItem was set before diff, and it is cleared after completion. A click on the
 * failed view, and binding or painting while LOADING, ask the host to load more.
 */
package com.dianping.shield.dynamic.items.viewcell

import android.view.View

import com.dianping.agentsdk.framework.CellStatus
import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.items.paintingcallback.DynamicPaitingInterface
import com.dianping.shield.dynamic.items.paintingcallback.DynamicViewPaintingCallback
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.LoadingMoreViewPaintingListener
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData
import com.dianping.shield.node.useritem.ShieldSectionCellItem
import com.dianping.shield.node.useritem.ViewItem

import java.util.ArrayList

import org.json.JSONObject

class DynamicLoadingMoreViewDiff(private val hostAgent: DynamicAgent, private val cellItem: DynamicViewCellItem) : DynamicDiff, DynamicPaitingInterface, LoadingMoreViewPaintingListener, ViewClickCallbackWithData {

    /**
     * Scratch item that receives the status and view items during diff; when it is null, diff
     * stores nothing and bindLoadingMoreItem stops after the background flags.
     */
    var computingCellItem :ShieldSectionCellItem ?= null

    /**
     * Info of the pass in progress; it becomes moduleInfo only in onComputingComplete.
     */
    private var computingModuleInfo : JSONObject ?= null
    /**
     * Last committed info, read for the background flags and for the identifiers recorded at bind
     * time.
     */
    private var moduleInfo:JSONObject?= null
    /**
     * Identifiers of the currently bound items, compared in diff to decide reuse and returned by
     * getId and the lookup below.
     */
    private var loadingMoreItemIdentifier:String?= null
    private var loadingMoreFailedItemIdentifier:String?= null

    init {
        // Registering here routes this cell's loading-more create and bind callbacks to this
        // object.
        cellItem.loadingMoreViewPaintingListener = this
    }

    override fun onCreateViewCalled(createdView: ShieldViewHolder, status: CellStatus.LoadingMoreStatus) {
        // Only defers to the default behaviour of LoadingMoreViewPaintingListener.
        super<LoadingMoreViewPaintingListener>.onCreateViewCalled(createdView, status)
    }

    /**
     * Only the item for the current status can match: for example, in FAILED an identifier equal
     * to loadingMoreFailedItemIdentifier returns the failed item if it implements
     * IDynamicModuleViewItem, while any other identifier or status gives null.
     */
    override fun findPicassoViewItemByIdentifier(identifier:String): IDynamicModuleViewItem? {
        return when(cellItem.loadingMoreStatus) {
            CellStatus.LoadingMoreStatus.FAILED -> {
                if (identifier == loadingMoreFailedItemIdentifier) {
                    cellItem.loadingMoreFailedViewItem as? IDynamicModuleViewItem
                } else {
                    null
                }
            }
            CellStatus.LoadingMoreStatus.LOADING -> {
                if (identifier == loadingMoreItemIdentifier) {
                    cellItem.loadingMoreViewItem as? IDynamicModuleViewItem
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        computingModuleInfo = newInfo
        // optInt reads a missing key as 0 before DMUtils maps the raw number to a status.
        val loadingMoreStatus = computingModuleInfo?.let { DMUtils.changeLoadingMoreStatus(it.optInt("loadingMoreStatus")) } ?: CellStatus.LoadingMoreStatus.UNKNOWN
        // The status is stored for every case, because bindLoadingMoreItem copies it to cellItem
        // later.
        computingCellItem?.loadingMoreStatus = loadingMoreStatus
        when(loadingMoreStatus){
            CellStatus.LoadingMoreStatus.FAILED->{
                // If loadingMoreFailViewInfo is missing, the failed item becomes
                // ViewItem.simpleViewItem(null) rather than keeping an old item.
                computingCellItem?.let { computingItem ->
                    computingItem.loadingMoreFailedViewItem = computingModuleInfo?.let {

                        (it.optJSONObject("loadingMoreFailViewInfo")?.let {moduleInfo ->
                            val identifier = moduleInfo.optString("identifier").let {
                                // A blank identifier counts as none, so it can never match and a
                                // fresh item is created.
                                if (it.isNullOrBlank()) {
                                    null
                                } else {
                                    it
                                }
                            }
                            // reuse the bound item while the identifier stays the same
                            val viewItem = identifier?.let {
                                // When the identifier equals the one recorded at the last bind,
                                // the bound failed item is cast to DynamicDiff and diffed in
                                // place; otherwise a new item is built.
                                if (it == loadingMoreFailedItemIdentifier) { cellItem.loadingMoreFailedViewItem as DynamicDiff } else { null }
                            } ?:run { createLoadingMoreItem(moduleInfo) }?: run { createLoadingMoreItem(moduleInfo) }
                            viewItem?.let {
                                it.diff(moduleInfo, diffResult)
                                val dynamicViewItem = it as DynamicViewItem
                                // The suggested width comes from the page container width,
                                // converted from px to dip, combined with the margins in this view
                                // info.
                                dynamicViewItem.setSuggestSize(DMUtils.calInputWidthByMargin(ViewUtils.px2dip(hostAgent.hostContext,DMViewUtils.getPageContainerWidth(hostAgent)), moduleInfo))
                                dynamicViewItem
                            }
                        })?:ViewItem.simpleViewItem(null)
                    }?:ViewItem.simpleViewItem(null)
                }
            }
            // Mirrors the FAILED branch, but uses loadingMoreViewInfo, loadingMoreViewItem and
            // loadingMoreItemIdentifier.
            CellStatus.LoadingMoreStatus.LOADING->{
                computingCellItem?.let { computingItem ->
                    computingItem.loadingMoreViewItem = computingModuleInfo?.let {

                        (it.optJSONObject("loadingMoreViewInfo")?.let {moduleInfo ->
                            val identifier = moduleInfo.optString("identifier").let {
                                if (it.isNullOrBlank()) {
                                    null
                                } else {
                                    it
                                }
                            }
                            // reuse the bound item while the identifier stays the same
                            val viewItem = identifier?.let {
                                if (it == loadingMoreItemIdentifier) { cellItem.loadingMoreViewItem as DynamicDiff } else { null }
                            } ?:run { createLoadingMoreItem(moduleInfo) }?: run { createLoadingMoreItem(moduleInfo) }
                            viewItem?.let {
                                it.diff(moduleInfo, diffResult)
                                val dynamicViewItem = it as DynamicViewItem
                                dynamicViewItem.setSuggestSize(DMUtils.calInputWidthByMargin(ViewUtils.px2dip(hostAgent.hostContext,DMViewUtils.getPageContainerWidth(hostAgent)), moduleInfo))
                                dynamicViewItem
                            }
                        })?:ViewItem.simpleViewItem(null)
                    }?:ViewItem.simpleViewItem(null)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The painting callback receives this object as its DynamicPaitingInterface, so the painting
     * of the new item is wired back here.
     */
    private fun createLoadingMoreItem(info: JSONObject):DynamicViewItem {
        val dynamicViewItem = DynamicViewItem(hostAgent, info)
        dynamicViewItem.viewPaintingCallback = DynamicViewPaintingCallback(hostAgent,this)
        return dynamicViewItem
    }

    /**
     * The info is promoted before binding so that bindLoadingMoreItem reads the new flags and
     * identifiers; computingCellItem is cleared only afterwards because binding reads it.
     */
    override fun onComputingComplete() {
        computingModuleInfo?.let {
            moduleInfo = it
            computingModuleInfo = null
        }
        bindLoadingMoreItem()
        computingCellItem = null
    }

    private fun bindLoadingMoreItem() {
        // With no pending computingCellItem this sets the status to null.
        cellItem.loadingMoreStatus = computingCellItem?.loadingMoreStatus
        cellItem?.let {
            // A missing moduleInfo leaves both background flags false.
            it.hideLoadingMoreBackGround = moduleInfo?.optBoolean("isLoadingMoreCellHideBackground") ?: false
        }
        cellItem?.let {
            it.hideLoadingMoreFailBackGroud = moduleInfo?.optBoolean("isLoadingMoreFailCellHideBackground") ?: false
        }
        // Without a computed status there is no item to move, so binding ends here.
        val moreStatus = computingCellItem?.loadingMoreStatus ?: return
        when (moreStatus) {
            CellStatus.LoadingMoreStatus.FAILED -> {
                // The computed failed item replaces the bound one; a null item leaves cellItem's
                // failed item null.
                cellItem.loadingMoreFailedViewItem = computingCellItem?.let { cellItem ->
                    (cellItem.loadingMoreFailedViewItem?.let {
                        if (it is DynamicDiff){
                            // Lets the nested item commit its own pending diff in the same pass.
                            it.onComputingComplete()
                        }
                        // Attached only when no callback is set, so a tap on the failed view
                        // reaches onViewClicked.
                        if (it.clickCallback == null) {
                            it.clickCallback = this
                        }
                        // Recorded after commit, so the next diff with the same identifier reuses
                        // this item instead of rebuilding it.
                        loadingMoreFailedItemIdentifier = moduleInfo?.optJSONObject("loadingMoreFailViewInfo")?.optString("identifier")
                        it
                    })
                }
            }
            CellStatus.LoadingMoreStatus.LOADING -> {
                // Same commit as the failed case, except no click callback is attached.
                cellItem.loadingMoreViewItem = computingCellItem?.let { cellItem ->
                    cellItem.loadingMoreViewItem?.let {
                        if (it is DynamicDiff){
                            it.onComputingComplete()
                        }
                        loadingMoreItemIdentifier = moduleInfo?.optJSONObject("loadingMoreViewInfo")?.optString("identifier")
                        it
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * A tap on the failed view switches the cell to LOADING, refreshes it so the loading view
     * shows, and then asks the host for more.
     */
    override fun onViewClicked(view: View, data: Any?, nodePath: NodePath?) {
        cellItem.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING
        hostAgent.updateAgentCell()
        hostAgent.callHostNeedLoadMore()
    }

    override fun onBindViewCalled(view: ShieldViewHolder, data: Any?, status: CellStatus.LoadingMoreStatus) {
        // Every bind while LOADING asks the host to load more, so repeated binds repeat the
        // request.
        if (status == CellStatus.LoadingMoreStatus.LOADING) {
            hostAgent.callHostNeedLoadMore()
        }
    }

    override fun onPaintingInputComplete(viewHolder: ShieldViewHolder, data: Any?, nodePath: NodePath?) {
        // Painting that completes while LOADING also triggers a load request, in addition to the
        // one made on bind.
        when (cellItem.loadingMoreStatus) {
            CellStatus.LoadingMoreStatus.LOADING -> {
                hostAgent.callHostNeedLoadMore()
            }
            else -> {
            }
        }
    }

    override fun getId(): String? {
        // The id follows the status in the same way as findPicassoViewItemByIdentifier, so only
        // the visible item's identifier is returned.
        return when(cellItem.loadingMoreStatus) {
            CellStatus.LoadingMoreStatus.FAILED -> {
                loadingMoreFailedItemIdentifier
            }
            CellStatus.LoadingMoreStatus.LOADING -> {
                loadingMoreItemIdentifier
            }
            else -> {
                null
            }
        }
    }
}
