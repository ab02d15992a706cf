/*
 * Per-row state that NormalRowCallbacks reads when binding a NormalView. It holds the arrow and
 * clip settings, padding and offset, the action list and the action-view show listener.
 * NormalRowProcessor fills all of these in.
 */
package com.dianping.shield.component.extensions.normal

import android.view.View
import com.dianping.shield.component.extensions.common.ExtensionCell
import kotlin.jvm.JvmField

class NormalShieldRow : ExtensionCell() {

    @JvmField
    var showArrow = false

    @JvmField
    var clipChildren = true

    @JvmField
    var arrowTintColor = 0

    @JvmField
    var arrowPositionType = 0

    @JvmField
    var imageArrowResId = 0

    @JvmField
    var arrowOffset = 0

    @JvmField
    var leftPadding = 0

    @JvmField
    var rightPadding = 0

    @JvmField
    var topPadding = 0

    @JvmField
    var bottomPadding = 0

    @JvmField
    var actionInfoList: ArrayList<NormalActionInfo>? = null

    @JvmField
    var clickListener: View.OnClickListener? = null

    /**
     * After the base reset, this clears the action list and listener and zeroes the arrow and
     * padding values.
     */
    override fun reset() {
        super.reset()
        showArrow = false
        arrowTintColor = 0
        arrowPositionType = 0
        arrowOffset = 0
        imageArrowResId = 0
        leftPadding = 0
        rightPadding = 0
        topPadding = 0
        bottomPadding = 0
        actionInfoList = null
        clickListener = null
    }
}
