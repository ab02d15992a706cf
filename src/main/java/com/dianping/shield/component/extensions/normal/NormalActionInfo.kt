package com.dianping.shield.component.extensions.normal

import android.view.View
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData

/**
 * One action of a normal row's action menu (shown on a long press): its title, its button colour,
 * its style (a destructive one removes the row), and whom to tell when it is tapped.
 */
class NormalActionInfo {
    @JvmField
    var title: String? = null
    @JvmField
    var backgroundColor: Int = 0xFF999999.toInt()
    @JvmField
    var style: NormalConstant.ContextActionStyle = NormalConstant.ContextActionStyle.Normal
    @JvmField
    var viewClickListener: ViewClickCallbackWithData? = null

    /** Told when an action button of a row is tapped. */
    fun interface ActionClickListener {
        fun onActionClick(view: View, actionInfo: NormalActionInfo)
    }
}
