/*
 * Declares what a layout manager must offer for finding the first and last visible item positions
 * and for scrolling to a position with an offset, optionally smoothly.
 */
package com.dianping.shield.sectionrecycler

import com.dianping.agentsdk.sectionrecycler.layoutmanager.OnSmoothScrollListener

import java.util.ArrayList

interface ShieldLayoutManagerInterface {

    /**
     * completelyVisible asks for fully shown items only.
     */
    fun findFirstVisibleItemPosition(completelyVisible: Boolean): Int
    fun findLastVisibleItemPosition(completelyVisible: Boolean): Int
    fun scrollToPositionWithOffset(position: Int, offset: Int, smoothScroll: Boolean)
    fun scrollToPositionWithOffset(position: Int, offset: Int, smoothScroll: Boolean, speed: Float)
    fun scrollToPositionWithOffset(position: Int, offset: Int, smoothScroll: Boolean, speed: Float, listeners: ArrayList<OnSmoothScrollListener>?)
    fun scrollToPositionWithOffset(position: Int, offset: Int, smoothScroll: Boolean, listeners: ArrayList<OnSmoothScrollListener>?)
}
