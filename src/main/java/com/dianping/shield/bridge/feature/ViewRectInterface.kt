/*
 * Declares one query: a possibly-null rect for a possibly-null view.
 */
package com.dianping.shield.bridge.feature

import android.graphics.Rect
import android.view.View

interface ViewRectInterface {
    fun getViewParentRect(itemView: View?): Rect?
}
