/*
 * Connects the script callback names in a ScrollEvent model to a scrollable row item's scroll
 * dispatcher. Implementers supply hostChassis. setScrollEventDispatcher either configures a
 * DynamicComponentScrollEventDelegate, or removes the dispatcher when no callback is named. Each
 * registered listener passes the event's ScrollEventBean to the host through callMethod, using the
 * callback name as the method.
 */
package com.dianping.shield.dynamic.diff

import android.view.View

import com.dianping.shield.component.entity.ScrollEventBean
import com.dianping.shield.component.extensions.common.BaseScrollableRowItem
import com.dianping.shield.component.utils.ComponentScrollEventHelper
import com.dianping.shield.dynamic.items.rowitems.DynamicComponentScrollEventDelegate
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.ICommonHost

interface ScrollEventDiff {

    /**
     * Receives every forwarded event, but only when it is an ICommonHost; otherwise each callback
     * is silently skipped.
     */
    val hostChassis: DynamicChassisInterface

    fun setScrollEventDispatcher(scrollEvent: ScrollEvent, baseScrollableRowItem: BaseScrollableRowItem) {
        val onScroll = scrollEvent.onScroll
        val onMomentumScrollBegin = scrollEvent.onMomentumScrollBegin
        val onMomentumScrollEnd = scrollEvent.onMomentumScrollEnd
        val onScrollBeginDrag = scrollEvent.onScrollBeginDrag
        val onScrollEndDrag = scrollEvent.onScrollEndDrag

        // A dispatcher is kept if at least one of the five names is non-empty; when all are null
        // or empty, the else branch clears it.
        if (!onScroll.isNullOrEmpty() ||
                !onMomentumScrollBegin.isNullOrEmpty() ||
                !onMomentumScrollEnd.isNullOrEmpty() ||
                !onScrollBeginDrag.isNullOrEmpty() ||
                !onScrollEndDrag.isNullOrEmpty()) {
            // An existing provider is reused, so a repeated diff keeps the same dispatcher. If
            // that provider is not a DynamicComponentScrollEventDelegate, the safe cast below
            // yields null and nothing is configured.
            if (baseScrollableRowItem.scrollEventDispatcherProvider == null) {
                baseScrollableRowItem.scrollEventDispatcherProvider = DynamicComponentScrollEventDelegate()
            }
            (baseScrollableRowItem.scrollEventDispatcherProvider as? DynamicComponentScrollEventDelegate)?.apply {
                // A missing throttle becomes 0.
                val throttleTime = scrollEvent.scrollEventThrottle ?: 0
                scrollDispatchHelper.setThrottle(throttleTime)

                // One listener handles both drag callbacks. Each callback reads its name from
                // scrollEvent when the event fires, so a null name is skipped there.
                if (!onScrollBeginDrag.isNullOrEmpty() || !onScrollEndDrag.isNullOrEmpty()) {
                    setOnDragStatusListener(object : ComponentScrollEventHelper.OnDragStateChangeListener {
                        override fun onBeginDrag(view: View?, scrollEventBean: ScrollEventBean) {
                            scrollEvent.onScrollBeginDrag?.let {
                                (hostChassis as? ICommonHost)?.callMethod(it, scrollEventBean)
                            }
                        }

                        override fun onEndDrag(view: View?, scrollEventBean: ScrollEventBean) {
                            scrollEvent.onScrollEndDrag?.let {
                                (hostChassis as? ICommonHost)?.callMethod(it, scrollEventBean)
                            }
                        }
                    })
                } else {
                    // Clearing the listener stops one registered by an earlier call from still
                    // firing.
                    setOnDragStatusListener(null)
                }
                if (!onMomentumScrollBegin.isNullOrEmpty() || !onMomentumScrollEnd.isNullOrEmpty()) {
                    setOnMomentumScrollListener(object : ComponentScrollEventHelper.OnMomentumScrollListener {

                        override fun onMomentumBegin(view: View?, scrollEventBean: ScrollEventBean) {
                            scrollEvent.onMomentumScrollBegin?.let {
                                (hostChassis as? ICommonHost)?.callMethod(it, scrollEventBean)
                            }
                        }

                        override fun onMomentumEnd(view: View?, scrollEventBean: ScrollEventBean) {
                            scrollEvent.onMomentumScrollEnd?.let {
                                (hostChassis as? ICommonHost)?.callMethod(it, scrollEventBean)
                            }
                        }

                    })
                } else {
                    // Same clearing as for the drag listener, applied to momentum callbacks.
                    setOnMomentumScrollListener(null)
                }
                // Registered whenever a dispatcher is kept, even if onScroll is empty;
                // offsetChanged then forwards nothing when the name is null.
                setContentOffsetListener(object : ComponentScrollEventHelper.OnContentOffsetChangeListener {
                    override fun offsetChanged(view: View?, scrollEventBean: ScrollEventBean) {
                        scrollEvent.onScroll?.let {
                            (hostChassis as? ICommonHost)?.callMethod(it, scrollEventBean)
                        }
                    }
                })
            }
        } else {
            // Dropping the provider detaches every listener set by earlier calls.
            baseScrollableRowItem.scrollEventDispatcherProvider = null
        }
    }
}
