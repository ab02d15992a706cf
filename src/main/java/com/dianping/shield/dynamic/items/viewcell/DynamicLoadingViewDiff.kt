/*
 * Keeps a cell's loading, loading-failed and empty placeholder views in step with incoming module
 * JSON, in two phases. diff reads the status, writes it onto computingCellItem and builds or
 * reuses a DynamicViewItem for that status's view info, letting the item add its own compute
 * units. onComputingComplete then commits the pending JSON, copies the status and chosen item from
 * computingCellItem onto the live cellItem, stores the item's identifier for later reuse and
 * lookup, and clears computingCellItem. A caller must set computingCellItem before each diff, or
 * nothing is recorded. A click on the failed view switches back to LOADING and asks the host to
 * retry.
 */
package com.dianping.shield.dynamic.items.viewcell

import android.view.View

import com.dianping.agentsdk.framework.CellStatus
import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.items.paintingcallback.DynamicViewPaintingCallback
import com.dianping.shield.dynamic.items.paintingcallback.LoadingEmptyMessagePaintCallback
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData
import com.dianping.shield.node.useritem.ShieldSectionCellItem
import com.dianping.shield.node.useritem.ViewItem

import org.json.JSONObject

import java.util.ArrayList

class DynamicLoadingViewDiff(private val hostAgent: DynamicAgent, private val cellItem: DynamicViewCellItem) : DynamicDiff, ViewClickCallbackWithData {
    /**
     * Last committed module JSON; bindLoadingItem reads the stored identifiers from it, not from
     * the pending JSON.
     */
    private var moduleInfo: JSONObject? = null

    /**
     * Pending JSON from the latest diff, promoted to moduleInfo in onComputingComplete.
     */
    private var computingModuleInfo: JSONObject? = null

    /**
     * Identifier of the loading item last bound; diff reuses the live item only when new view info
     * carries this same non-blank identifier.
     */
    private var loadingItemIdentifier: String? = null
    private var loadingFailedItemIdentifier: String? = null
    private var emptyItemIdentifier: String? = null

    /**
     * Scratch target filled by diff and cleared by onComputingComplete, so it must be set again
     * before the next diff.
     */
    var computingCellItem: ShieldSectionCellItem? = null

    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        computingModuleInfo = newInfo
        // optInt gives 0 when "loadingStatus" is absent, and DMUtils maps the number to a
        // CellStatus value.
        var loadingStatus = computingModuleInfo?.run {
            DMUtils.changeLoadingStatus(optInt("loadingStatus"))
        } ?: CellStatus.LoadingStatus.UNKNOWN

        // "isEmpty" overrides the numeric status, e.g. a LOADING status with isEmpty true is
        // treated as EMPTY.
        if (computingModuleInfo?.optBoolean("isEmpty", false) == true) {
            loadingStatus = CellStatus.LoadingStatus.EMPTY
        }

        // With no computingCellItem, the status and the branches below record nothing.
        computingCellItem?.apply {
            this.loadingStatus = loadingStatus
        }

        when (loadingStatus) {
            CellStatus.LoadingStatus.LOADING -> {
                // Reuse rule: if the old identifier was "a" and new loadingViewInfo has "a", the
                // live loadingViewItem is diffed in place; "b", blank or absent gives a fresh
                // DynamicViewItem.
                computingCellItem?.also { cellItem ->
                    cellItem.loadingViewItem = computingModuleInfo?.optJSONObject("loadingViewInfo")?.let { viewInfo ->

                        //找到对应的item
                        val loadingItem = ((viewInfo.optString("identifier")?.takeIf { !it.isNullOrBlank() }?.let {
                            (if (it == loadingItemIdentifier) {
                                this@DynamicLoadingViewDiff.cellItem.loadingViewItem as DynamicDiff
                            } else null)
                                    ?: createAndDiffLoadingItem(viewInfo)
                                    ?: createAndDiffLoadingItem(viewInfo)
                        } ?: createAndDiffLoadingItem(viewInfo)).also {
                            // Both reused and new items are diffed here, appending their compute
                            // units to diffResult.
                            it.diff(viewInfo, diffResult)
                        } as DynamicViewItem).also {
                            // Container width is converted from px to dp and passed with viewInfo
                            // to calInputWidthByMargin to set the item's suggested size.
                            it.setSuggestSize(DMUtils.calInputWidthByMargin(ViewUtils.px2dip(hostAgent.hostContext, DMViewUtils.getPageContainerWidth(hostAgent)), viewInfo))
                        }
                        return@let loadingItem
                    } ?: ViewItem.simpleViewItem(null)
                }
            }

            // Same reuse-or-create path as LOADING, keyed on "loadingFailViewInfo" and
            // loadingFailedItemIdentifier; with no view info the item becomes a simple view item
            // with no painting callback.
            CellStatus.LoadingStatus.FAILED -> {
                computingCellItem?.also { cellItem ->
                    cellItem.failedViewItem = computingModuleInfo?.optJSONObject("loadingFailViewInfo")?.let { viewInfo ->
                        //找到对应的item
                        val loadingFailedItem = ((viewInfo.optString("identifier")?.takeIf { !it.isNullOrBlank() }?.let {
                            (if (it == loadingFailedItemIdentifier) {
                                this@DynamicLoadingViewDiff.cellItem.failedViewItem as DynamicDiff
                            } else null)
                                    ?: createAndDiffLoadingItem(viewInfo)
                                    ?: createAndDiffLoadingItem(viewInfo)
                        } ?: createAndDiffLoadingItem(viewInfo)).also {
                            it.diff(viewInfo, diffResult)
                        } as DynamicViewItem).also {
                            it.setSuggestSize(DMUtils.calInputWidthByMargin(ViewUtils.px2dip(hostAgent.hostContext, DMViewUtils.getPageContainerWidth(hostAgent)), viewInfo))
                        }
                        return@let loadingFailedItem
                    } ?: ViewItem.simpleViewItem(null)
                }
            }

            // EMPTY has an extra fallback: without "emptyViewInfo" the "emptyMessage" text is
            // painted by LoadingEmptyMessagePaintCallback instead of a dynamic item.
            CellStatus.LoadingStatus.EMPTY -> {
                computingCellItem?.also { cellItem ->
                    cellItem.emptyViewItem = (computingModuleInfo?.optJSONObject("emptyViewInfo")?.let { viewInfo ->
                        //找到对应的item
                        val emptyViewItem = ((viewInfo.optString("identifier")?.takeIf { !it.isNullOrBlank() }?.let {
                            (if (it == emptyItemIdentifier) {
                                this@DynamicLoadingViewDiff.cellItem.emptyViewItem as DynamicDiff
                            } else null)
                                    ?: createAndDiffLoadingItem(viewInfo)
                                    ?: createAndDiffLoadingItem(viewInfo)
                        } ?: createAndDiffLoadingItem(viewInfo)).also {
                            it.diff(viewInfo, diffResult)
                        } as DynamicViewItem).also {
                            it.setSuggestSize(DMUtils.calInputWidthByMargin(ViewUtils.px2dip(hostAgent.hostContext, DMViewUtils.getPageContainerWidth(hostAgent)), viewInfo))
                        }

                        return@let emptyViewItem
                    } ?: computingModuleInfo?.optString("emptyMessage")?.run {
                        ViewItem.simpleViewItem(LoadingEmptyMessagePaintCallback(this@run))
                    }) ?: ViewItem.simpleViewItem(null)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Returns an undiffed item with a DynamicViewPaintingCallback attached; callers in diff run
     * its diff right after.
     */
    private fun createAndDiffLoadingItem(obj: JSONObject): DynamicViewItem {
        return DynamicViewItem(hostAgent, obj).also {
            it.viewPaintingCallback = DynamicViewPaintingCallback(hostAgent)
        }
    }

    /**
     * Only the item for the live cell's current status is searched, so a matching identifier under
     * another status still yields null.
     */
    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        return when (cellItem.loadingStatus) {
            CellStatus.LoadingStatus.EMPTY -> {
                return (if (identifier == emptyItemIdentifier) {
                    cellItem.emptyViewItem as DynamicViewItem
                } else {
                    null
                }) as? IDynamicModuleViewItem
            }
            CellStatus.LoadingStatus.FAILED -> {
                return (if (identifier == loadingFailedItemIdentifier) {
                    cellItem.failedViewItem as DynamicViewItem
                } else {
                    null
                }) as? IDynamicModuleViewItem
            }
            CellStatus.LoadingStatus.LOADING -> {
                return (if (identifier == loadingItemIdentifier) {
                    cellItem.loadingViewItem as DynamicViewItem
                } else {
                    null
                }) as? IDynamicModuleViewItem
            }
            else -> null
        }
    }

    /**
     * moduleInfo must be promoted before bindLoadingItem, which reads identifiers from it, and
     * computingCellItem is cleared only afterwards because binding reads it.
     */
    override fun onComputingComplete() {
        computingModuleInfo?.also {
            moduleInfo = it
            computingModuleInfo = null
        }
        bindLoadingItem()
        computingCellItem = null
    }

    private fun bindLoadingItem() {
        // The status is copied even when null, which makes the when below match no branch.
        cellItem.loadingStatus = computingCellItem?.loadingStatus
        when (computingCellItem?.loadingStatus) {
            CellStatus.LoadingStatus.LOADING -> {
                cellItem.loadingViewItem = computingCellItem?.run {
                    loadingViewItem?.let {
                        // Nested dynamic items get their own commit step so their pending state is
                        // bound too.
                        if (it is DynamicDiff) {
                            //执行onBind
                            it.onComputingComplete()
                        }
                        //保存identifier字段
                        loadingItemIdentifier = moduleInfo?.optJSONObject("loadingViewInfo")?.optString("identifier")
                    }
                    // The computed item is installed on the live cell even when it is null.
                    return@run loadingViewItem
                }
            }
            // Mirrors the LOADING branch for the empty view, saving emptyItemIdentifier from
            // "emptyViewInfo".
            CellStatus.LoadingStatus.EMPTY -> {
                cellItem.emptyViewItem = computingCellItem?.run {
                    emptyViewItem?.let {
                        if (it is DynamicDiff) {
                            //执行onBind
                            it.onComputingComplete()
                        }
                        //保存identifier字段
                        emptyItemIdentifier = moduleInfo?.optJSONObject("emptyViewInfo")?.optString("identifier")
                    }
                    return@run emptyViewItem
                }
            }
            // Mirrors the LOADING branch for the failed view, and also wires the retry click
            // handler.
            CellStatus.LoadingStatus.FAILED -> {
                cellItem.failedViewItem = computingCellItem?.run {
                    failedViewItem?.let {
                        if (it is DynamicDiff) {
                            //执行onBind
                            it.onComputingComplete()
                        }
                        // The retry handler is added only when the item has no click callback yet,
                        // so an item's own handler is kept.
                        if (it.clickCallback == null) {
                            it.clickCallback = this@DynamicLoadingViewDiff
                        }
                        //保存identifier字段
                        loadingFailedItemIdentifier = moduleInfo?.optJSONObject("loadingFailViewInfo")?.optString("identifier")
                    }
                    return@run failedViewItem
                }
            }
        }
    }

    /**
     * Shows the loading state at once by refreshing the cell, then asks the host to retry.
     */
    override fun onViewClicked(view: View, data: Any?, nodePath: NodePath?) {
        //点击后重新显示
        cellItem.loadingStatus = CellStatus.LoadingStatus.LOADING
        hostAgent.updateAgentCell()
        hostAgent.callHostRetryForLoadingFail()
    }

    /**
     * Returns the stored identifier for the live cell's current status, or null for any other
     * status.
     */
    override fun getId(): String? {
        when(cellItem.loadingStatus) {
            CellStatus.LoadingStatus.LOADING -> {
                return loadingItemIdentifier
            }
            CellStatus.LoadingStatus.EMPTY -> {
                return emptyItemIdentifier
            }
            CellStatus.LoadingStatus.FAILED -> {
                return loadingFailedItemIdentifier
            }
        }

        return null
    }
}
