/*
 * Exposes a container's edge rectangle, span count and child element views, with children looked
 * up by layout position.
 */
package com.dianping.shield.node.adapter.status

import android.graphics.Rect
import android.view.View

interface ElementContainerStatus {
    val containerEdgeRect: Rect
    val elementChildCount: Int
    fun getElementChildLayoutPosition(view: View): Int
    fun getElementChildView(childLayoutPosition: Int): View
    val containerSpanCount: Int
}
