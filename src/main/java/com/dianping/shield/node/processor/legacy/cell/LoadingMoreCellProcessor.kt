/*
 * For providers that implement LoadingMoreInterface, records the loading-more status and builds
 * view items for the loading-more and loading-more-failed states. It also sets a
 * LoadingMoreCallback that passes the bound status back to the provider. Both items take their
 * view type from prefixLoadingMoreViewType, reuse it as the style-reuse type and paint through a
 * LegacyLoadingMorePaintingCallback. Only the failed item can get the retry click callback.
 */
package com.dianping.shield.node.processor.legacy.cell

import android.text.TextUtils
import com.dianping.agentsdk.framework.CellStatus
import com.dianping.agentsdk.framework.CellViewTypeDefaults
import com.dianping.agentsdk.framework.LoadingMoreInterface
import com.dianping.agentsdk.framework.LoadingMoreViewTypeInterface
import com.dianping.agentsdk.framework.SectionProvider
import com.dianping.shield.node.cellnode.callback.legacy.LegacyLoadingMorePaintingCallback
import com.dianping.shield.node.processor.legacy.ClickListenerCallback
import com.dianping.shield.node.processor.legacy.LoadingMoreCallback
import com.dianping.shield.node.useritem.SectionCellItem
import com.dianping.shield.node.useritem.ViewItem

class LoadingMoreCellProcessor : LegacyCellProcessor() {
    override fun process(sci: SectionProvider, sectionCellItem: SectionCellItem): Boolean {
        if (sci is LoadingMoreInterface) {
            sectionCellItem.loadingMoreStatus = sci.loadingMoreStatus()
            sectionCellItem.loadingMoreViewItem = ViewItem().apply {
                // Unlike the loading cell, the status here is fixed per item: LOADING here and
                // FAILED below, so each state can get its own custom type.
                this.showViewType = prefixLoadingMoreViewType(
                    sci,
                    CellStatus.LoadingMoreStatus.LOADING,
                    "(loadingmorecustom)"
                )
                this.styleReusedViewType = this.showViewType
                this.assetExtra =
                    LegacyLoadingMorePaintingCallback(
                        sci,
                        hostContext()
                    )
            }

            sectionCellItem.loadingMoreFailedViewItem = ViewItem().apply {
                this.showViewType = prefixLoadingMoreViewType(
                    sci,
                    CellStatus.LoadingMoreStatus.FAILED,
                    "(loadingmorefailedcustom)"
                )
                this.styleReusedViewType = this.showViewType
                this.assetExtra =
                    LegacyLoadingMorePaintingCallback(
                        sci,
                        hostContext()
                    )
                val listener = sci.loadingMoreRetryListener()
                // With no retry listener, clickCallback stays unset.
                if (listener != null)
                    this.clickCallback = ClickListenerCallback(listener)
            }

            // This callback is set for every LoadingMoreInterface provider, whether or not a retry
            // listener exists.
            sectionCellItem.loadingMoreCallback = LoadingMoreCallback(sci)
        }
        return false
    }

    // A custom view type, if given, is prefixed to the default one
    fun prefixLoadingMoreViewType(
        sci: SectionProvider,
        status: CellStatus.LoadingMoreStatus,
        defaultStr: String
    ): String {
        var showViewType = defaultStr
        if (sci is LoadingMoreViewTypeInterface) {
            // Example: if the provider returns "bar" for FAILED, the result is
            // "bar*(loadingmorefailedcustom)"; an empty or null result keeps the plain default.
            val viewType = sci.getLoadingMoreViewType(status, CellViewTypeDefaults.DEFAULT)
            if (!TextUtils.isEmpty(viewType)) {
                showViewType = viewType + "*" + defaultStr
            }
        }
        return showViewType
    }

}
