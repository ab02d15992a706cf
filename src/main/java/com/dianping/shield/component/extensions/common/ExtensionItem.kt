/*
 * An ItemGroup that tracks its viewItems' attach and expose status inside a ViewLocationContainer.
 * bindStatusView stores the container and installs an AttachStatusManager whose host rect is that
 * container's edge rect. The manager reads items from viewItems and reports changes to one
 * internal listener. That listener forwards attach and expose events to each item, with the cell
 * taken from the ExtensionConfig held as primaryItem's data. The primary, secondary and tertiary
 * items, the tags and the background are plain fields read elsewhere.
 */
package com.dianping.shield.component.extensions.common

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import com.dianping.shield.node.adapter.AbstractAttachManager
import com.dianping.shield.node.adapter.AttachStatusManager
import com.dianping.shield.node.adapter.status.AttachItemProvider
import com.dianping.shield.node.adapter.status.AttachStatusCallback
import com.dianping.shield.node.adapter.status.AttachStatusListener
import com.dianping.shield.node.adapter.status.StatusHost
import com.dianping.shield.node.adapter.status.ViewLocationContainer
import com.dianping.shield.node.cellnode.CellAttachEvent
import com.dianping.shield.node.useritem.ItemGroup
import com.dianping.shield.node.useritem.ViewItem

abstract class ExtensionItem : ItemGroup() {
    var itemTag: String? = null

    var attachStatusManager: AttachStatusManager<ViewItem>? = null
        private set
    var primaryItem: ViewItem? = null

    open var viewStatus: ViewLocationContainer? = null
    var secondaryItem: ViewItem? = null
    var tertiaryItem: ViewItem? = null

    var groupTag: String? = null

    var itemBackground: GradientDrawable? = null

    /**
     * One listener is created in init, and every item provider returns it, so every status change
     * goes through it.
     */
    private val statusCallbacks = arrayListOf<AttachStatusListener<ViewItem>>()

    /**
     * Holds the container the current manager was built for; it is compared by reference.
     */
    private var edgeRectContainer: ViewLocationContainer? = null

    init {
        statusCallbacks.add(object : AttachStatusListener<ViewItem> {
            override fun onStatusChanged(data: CellAttachEvent<ViewItem>) {
                // The cell is looked up at event time; if primaryItem's data is not an
                // ExtensionConfig, events are still sent, with a null cell.
                data.item.dispatchAttachEvent(data, ((primaryItem?.data) as? ExtensionConfig)?.cellNode)
                data.item.dispatchExposeEvent(data, ((primaryItem?.data) as? ExtensionConfig)?.cellNode)
            }

        })
    }

    private fun createViewLocationProcessors(container: ViewLocationContainer, statusCallback: AttachStatusCallback?): ArrayList<AbstractAttachManager<*>> {
        // The manager is created again only when a different container is bound, so the edge rect
        // always comes from the currently bound container.
        if (null == attachStatusManager || edgeRectContainer !== container) {
            edgeRectContainer = container
            attachStatusManager = AttachStatusManager(EdgeRectProvider(container))
        }

        // The item provider and callback are set on every bind, even when the manager is kept, so
        // the latest statusCallback applies.
        attachStatusManager?.setItemProvider(object : AttachItemProvider<ViewItem> {
            override fun getItemCount(): Int = viewItems?.size ?: 0

            // The empty ViewItem is returned only when viewItems is null.
            override fun getItem(i: Int): ViewItem = viewItems?.get(i) ?: ViewItem()

            override fun getStatusListeners(): ArrayList<AttachStatusListener<ViewItem>> = statusCallbacks

        })
        attachStatusManager?.setStatusCallback(statusCallback)

        // The list holds the one manager, or is empty if there is none.
        return ArrayList<AbstractAttachManager<*>>().apply {
            attachStatusManager?.let {
                add(it)
            }
        }
    }

    fun bindStatusView(status: ViewLocationContainer?, statusCallback: AttachStatusCallback?) {
        viewStatus = status
        // A null status clears viewStatus and installs nothing; the manager and edgeRectContainer
        // keep their values.
        viewStatus?.setViewLocationProcessors(createViewLocationProcessors(viewStatus!!, statusCallback))
    }

    class EdgeRectProvider(private val statusView: ViewLocationContainer) : StatusHost {
        override fun getHostRect(): Rect {
            // The rect is read on each call, so it follows the container's current edges.
            return statusView.containerEdgeRect
        }

    }

    override fun reset() {
        super.reset()
        secondaryItem = null
        tertiaryItem = null
        itemTag = null
    }
}
