/*
 * Paired appear and disappear callbacks, each given a scroll direction and nullable data.
 */
package com.dianping.shield.node.adapter.status

import com.dianping.shield.entity.ScrollDirection

interface ElementVisibilityListener {
    fun onAppear(scrollDirection: ScrollDirection, data: Any?)

    fun onDisappear(scrollDirection: ScrollDirection, data: Any?)
}
