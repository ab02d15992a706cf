package com.dianping.shield.node.useritem

/** A row's cell or slide-bar view, under the name these callers use. */
typealias ModifyContract = ViewItem
