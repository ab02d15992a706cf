/*
 * Mutable ScrollEvent implementation: a nullable throttle plus five nullable strings for scroll,
 * drag begin and end, and momentum begin and end, all starting as null.
 */
package com.dianping.shield.dynamic.model.extra

class ScrollEventInfo: ScrollEvent {
    override var scrollEventThrottle: Int? = null
    override var onScroll: String? = null
    override var onMomentumScrollBegin: String? = null
    override var onMomentumScrollEnd: String? = null
    override var onScrollBeginDrag: String? = null
    override var onScrollEndDrag: String? = null
}
