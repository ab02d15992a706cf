/*
 * For providers that implement LoadingStatusInterface, records the current loading status and
 * builds three view items for the loading, failed and empty states. Each item gets its view type
 * from prefixLoadingViewType and uses that same string as its style-reuse type. Each also carries
 * a LegacyLoadingPaintingCallback built from the provider and hostContext(). Only the failed item
 * can get a click callback, which wraps the provider's retry listener when one is given.
 */
package com.dianping.shield.node.processor.legacy.cell

import android.text.TextUtils
import com.dianping.agentsdk.framework.CellStatusViewTypeInterface
import com.dianping.agentsdk.framework.CellViewTypeDefaults
import com.dianping.agentsdk.framework.LoadingStatusInterface
import com.dianping.agentsdk.framework.SectionProvider
import com.dianping.shield.node.cellnode.callback.legacy.LegacyLoadingPaintingCallback
import com.dianping.shield.node.processor.legacy.ClickListenerCallback
import com.dianping.shield.node.useritem.SectionCellItem
import com.dianping.shield.node.useritem.ViewItem

class LoadingCellProcessor : LegacyCellProcessor() {
    override fun process(sci: SectionProvider, sectionCellItem: SectionCellItem): Boolean {
        if (sci is LoadingStatusInterface) {
            sectionCellItem.loadingStatus = sci.loadingStatus()
            sectionCellItem.loadingViewItem = ViewItem().apply {
                this.showViewType = prefixLoadingViewType(sci, "(loadingcustom)")
                this.styleReusedViewType = this.showViewType
                this.assetExtra =
                    LegacyLoadingPaintingCallback(
                        sci,
                        hostContext()
                    )
            }

            sectionCellItem.failedViewItem = ViewItem().apply {
                this.showViewType = prefixLoadingViewType(sci, "(failedcustom)")
                this.styleReusedViewType = this.showViewType
                this.assetExtra =
                    LegacyLoadingPaintingCallback(
                        sci,
                        hostContext()
                    )
                // With a null retry listener, clickCallback is left as it was.
                sci.loadingRetryListener()?.let { this.clickCallback = ClickListenerCallback(it) }
            }

            sectionCellItem.emptyViewItem = ViewItem().apply {
                this.showViewType = prefixLoadingViewType(sci, "(emptycustom)")
                this.styleReusedViewType = this.showViewType
                this.assetExtra =
                    LegacyLoadingPaintingCallback(
                        sci,
                        hostContext()
                    )
            }

        }
        return false
    }

    // A custom view type, if given, is prefixed to the default one
    fun prefixLoadingViewType(sci: SectionProvider, defaultStr: String): String {
        var showViewType = defaultStr
        if (sci is CellStatusViewTypeInterface) {
            // The status passed is the provider's current loadingStatus, not the state of the item
            // being built, so the loading, failed and empty items all get the same custom prefix.
            val viewType = sci.getCellStatusViewType(sci.loadingStatus(), CellViewTypeDefaults.DEFAULT)
            if (!TextUtils.isEmpty(viewType)) {
                // Example: a custom type "foo" with default "(failedcustom)" yields
                // "foo*(failedcustom)"; an empty or null type keeps the default unchanged.
                showViewType = viewType + "*" + defaultStr
            }
        }
        return showViewType
    }

}
