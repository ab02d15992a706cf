package com.dianping.shield.node.adapter.status

import com.dianping.shield.node.adapter.ViewLocationChangeProcessor

/**
 * A view that holds elements and lays them out itself (a scroll, pager or grid of views): what it
 * shows of them, its appearing and disappearing, and the processors it tells when its elements
 * move.
 */
interface ElementContainerCommonInterface : ElementContainerStatus, ElementVisibilityListener {
    fun setViewLocationProcessors(processors: ArrayList<ViewLocationChangeProcessor<*>>)
}
