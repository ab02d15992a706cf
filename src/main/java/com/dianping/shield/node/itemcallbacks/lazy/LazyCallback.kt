package com.dianping.shield.node.itemcallbacks.lazy

/** A section's lazy rows, under the name these callers use. */
typealias LazyCallback = LazyItemCallbacks
