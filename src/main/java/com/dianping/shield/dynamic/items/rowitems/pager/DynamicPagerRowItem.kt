/*
 * Builds a pager row whose dynamic diffing, identifier lookup, id and completion callback are all
 * handed to a ScrollCellPageModeDiff proxy. The proxy is linked back to this row during
 * construction, and loading the class registers the pager row extension for it.
 */
package com.dianping.shield.dynamic.items.rowitems.pager

import com.dianping.shield.component.extensions.pager.PagerRowExtension
import com.dianping.shield.component.extensions.pager.PagerRowItem
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.diff.cell.ScrollCellPageModeDiff
import com.dianping.shield.dynamic.model.cell.ScrollCellInfo
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.extensions.ExtensionsRegistry

/**
 * When no proxy is passed, the default builds one on the same host chassis; a supplied proxy is
 * used as given.
 */
class DynamicPagerRowItem(val hostChassis: DynamicChassisInterface, private val dynamicRowDiffProxy: ScrollCellPageModeDiff = ScrollCellPageModeDiff(hostChassis)) : PagerRowItem(), DynamicDiff<ScrollCellInfo> {

    init {
        // Gives the proxy its reference back to this row during construction, before any delegated
        // call can reach it.
        dynamicRowDiffProxy.setDynamicRowItem(this)
    }

    /**
     * Passes the new info, result list and both optional integers to the proxy unchanged.
     */
    override fun diff(newInfo: ScrollCellInfo, diffResult: ArrayList<ComputeUnit>, integer: Int?, integer1: Int?) {
        dynamicRowDiffProxy.diff(newInfo, diffResult, integer, integer1)
    }

    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        return dynamicRowDiffProxy.findPicassoViewItemByIdentifier(identifier)
    }

    override fun getId(): String? {
        return dynamicRowDiffProxy.getId()
    }

    override fun onComputingComplete() {
        dynamicRowDiffProxy.onComputingComplete()
    }

    companion object {
        // Pager rows are laid out through the pager row extension
        init {
            // Runs once during class initialization, before the first instance is constructed.
            ExtensionsRegistry.registerRowExtension(DynamicPagerRowItem::class.java, PagerRowExtension())
        }
    }
}
