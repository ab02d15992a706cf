/*
 * Contract for a layout manager that scrolls to a position with an offset and reports the first
 * and last visible item positions, with flags for headers and footers.
 */
package com.dianping.shield.sectionrecycler

import com.dianping.agentsdk.sectionrecycler.layoutmanager.ScrollCallback
import java.util.ArrayList

interface SectionLayoutManager {
    /**
     * 滚到指定位置
     *
     * @param position            要移动到的位置
     * @param offset              偏移量
     */
    fun scrollToPositionWithOffset(position: Int, offset: Int, headerCanStickyTop: Boolean, duration: Float, shieldMarginSection: ArrayList<ScrollCallback>?)

    /**
     * Same as the full form but without a duration; the callback list can still be null.
     */
    fun scrollToPositionWithOffset(position: Int, offset: Int, headerCanStickyTop: Boolean, shieldMarginSection: ArrayList<ScrollCallback>?)

    fun scrollToPositionWithOffset(position: Int, offset: Int, headerCanStickyTop: Boolean, duration: Float)

    /**
     * Shortest form: it takes only the position, the offset and the sticky-header flag.
     */
    fun scrollToPositionWithOffset(position: Int, offset: Int, headerCanStickyTop: Boolean)

    fun findFirstVisibleItemPosition(includeHeader: Boolean): Int

    fun findLastVisibleItemPosition(includeFooter: Boolean): Int
}
