package com.dianping.shield.dynamic.model.extra

/**
 * The scroll callbacks a module or scroll cell may name; each is null until set.
 */
interface ScrollEvent {
    var scrollEventThrottle: Int?
    var onScroll: String?
    var onMomentumScrollBegin: String?
    var onMomentumScrollEnd: String?
    var onScrollBeginDrag: String?
    var onScrollEndDrag: String?
}
