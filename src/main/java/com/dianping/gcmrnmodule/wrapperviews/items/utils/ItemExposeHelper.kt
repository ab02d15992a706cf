/*
 * Turns changes in a recycler view's visible range into PullEvents sent through React Native's
 * event dispatcher. The inner exposeCallback receives each range change and records it. It then
 * asks a ScrollVelocityTracker for this section whether to report. If so, it sends the range,
 * velocity, direction and the view's size and vertical scroll range.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.utils

import com.dianping.gcmrnmodule.wrapperviews.events.PullEvent
import com.dianping.shield.component.utils.ScrollVelocityTracker
import com.dianping.shield.component.widgets.PageContainerRecyclerView
import com.dianping.shield.node.itemcallbacks.RangeChangedCallback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.meituan.android.paladin.Paladin

class ItemExposeHelper(private val reactContext: ReactContext, private val recyclerView: PageContainerRecyclerView, private val viewTag: Int, private val sectionIndex: Int) {

    companion object {
        init {
            Paladin.record("f657682da2e2237b0ec0323d3669bdbd")
        }
    }

    /**
     * Starts false, so no event is sent until setEnabled(true) is called.
     */
    private var enabled: Boolean = false
    private var firstVisible = 0
    private var lastVisible = 0
    private val rangeHelper = ScrollVelocityTracker(sectionIndex)
    val exposeCallback = ExposeCallback()

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean {
        return enabled
    }


    inner class ExposeCallback : RangeChangedCallback {
        override fun onRangeChanged(first: Int, last: Int) {
            if (!enabled) {
                return
            }

            // The range is stored before the negative check, so a range with last below zero is
            // still recorded.
            firstVisible = first
            lastVisible = last
            // Events are only dispatched while the last visible position is non-negative
            if (lastVisible < 0) {
                return
            }

            // An event goes out only when track returns true for this range.
            if (rangeHelper.track(first, last)) {
                // The !! throws if no UIManagerModule is registered on the context.
                val eventDispatcher = reactContext.getNativeModule(UIManagerModule::class.java)!!.eventDispatcher
                eventDispatcher.dispatchEvent(PullEvent.obtain(viewTag, first, last, rangeHelper.velocity(), rangeHelper.direction(),
                        recyclerView.width, recyclerView.computeVerticalScrollRange(), recyclerView.width, recyclerView.height))
            }


        }
    }
}
