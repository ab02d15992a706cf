/*
 * Callback with two hooks on a PageContainerRecyclerView: one receives horizontal and vertical
 * scroll deltas, the other none.
 */
package com.dianping.shield.component.interfaces

import com.dianping.shield.component.widgets.PageContainerRecyclerView

interface PageContainerCallback {
    fun onPageScrolled(recyclerView: PageContainerRecyclerView, deltaX: Float, deltaY: Float)

    fun onPageReached(recyclerView: PageContainerRecyclerView)
}
