/*
 * Keeps a row's last scroll offsets and relays scroll events from three incoming listeners to
 * three optional outgoing ones. The velocity and dispatch listeners write the shared scrollX and
 * scrollY. The dispatch end and edge callbacks stamp the stored offsets onto the event. The
 * outgoing listener fields can be set at any time, and each forward is skipped while its target is
 * null.
 */
package com.dianping.shield.dynamic.items.rowitems

import android.view.View
import com.dianping.shield.component.entity.ScrollEventBean
import com.dianping.shield.component.utils.ScrollEventListeners.EdgeScrollListener
import com.dianping.shield.component.utils.ScrollEventListeners.ScrollDispatchListener
import com.dianping.shield.component.utils.ScrollEventListeners.ScrollListener
import com.dianping.shield.component.utils.ScrollEventListeners.ScrollListenerProvider
import com.dianping.shield.component.utils.ScrollVelocityTracker

class RowScrollSynchronizer : ScrollListenerProvider {

    var firstListener: ScrollListener? = null
    var secondListener: ScrollDispatchListener? = null
    var thirdListener: EdgeScrollListener? = null

    /**
     * Last known offsets, shared by all incoming listeners, so edge and end events carry whatever
     * the most recent scroll event stored.
     */
    private var scrollX: Int = 0
    private var scrollY: Int = 0

    override fun hasFirstListener() = firstListener != null

    override fun hasSecondListener() = secondListener != null

    override fun hasThirdListener() = thirdListener != null

    val scrollCalculator: ScrollVelocityTracker = ScrollVelocityTracker()

    /**
     * Stores the offsets on every call but forwards to firstListener, with velocities filled in,
     * only when scrollCalculator.update returns true; otherwise the event goes no further.
     */
    override val velocityListener: ScrollListener? = object : ScrollListener {
        override fun onScroll(view: View?, scrollEventBean: ScrollEventBean) {
            scrollX = scrollEventBean.scrollX
            scrollY = scrollEventBean.scrollY

            if (scrollCalculator.update(scrollX, scrollY)) {
                scrollEventBean.xVelocity = scrollCalculator.xVelocity
                scrollEventBean.yVelocity = scrollCalculator.yVelocity

                firstListener?.onScroll(view, scrollEventBean)
            }
        }
    }

    override val scrollListener: ScrollDispatchListener = object : ScrollDispatchListener {
        override fun onScroll(childView: View?, scrollEventBean: ScrollEventBean) {
            // Non-positive offsets are replaced by the last known ones
            if (scrollEventBean.scrollX > 0) {
                scrollX = scrollEventBean.scrollX
            } else {
                scrollEventBean.scrollX = scrollX
            }

            if (scrollEventBean.scrollY > 0) {
                scrollY = scrollEventBean.scrollY
            } else {
                scrollEventBean.scrollY = scrollY
            }
            // secondListener gets the event before firstListener, and both see the same bean with
            // substituted offsets: with 120 stored, an incoming scrollX of 0 reaches them as 120.
            secondListener?.onScroll(childView, scrollEventBean)
            firstListener?.onScroll(childView, scrollEventBean)
        }

        override fun onScrollEnd(childView: View?, scrollEventBean: ScrollEventBean) {
            scrollEventBean.scrollX = scrollX
            scrollEventBean.scrollY = scrollY

            secondListener?.onScrollEnd(childView, scrollEventBean)

        }
    }

    override val edgeListener: EdgeScrollListener = object : EdgeScrollListener {
        override fun onEdgeScroll(childView: View?, scrollEventBean: ScrollEventBean) {
            scrollEventBean.scrollX = scrollX
            scrollEventBean.scrollY = scrollY
            thirdListener?.onEdgeScroll(childView, scrollEventBean)
        }

        // firstListener also receives an onScroll with the stored offsets here, before
        // thirdListener is told the edge scroll ended.
        override fun onEdgeScrollEnd(childView: View?, scrollEventBean: ScrollEventBean) {
            scrollEventBean.scrollX = scrollX
            scrollEventBean.scrollY = scrollY
            firstListener?.onScroll(childView, scrollEventBean)
            thirdListener?.onEdgeScrollEnd(childView, scrollEventBean)
        }
    }
}
