/*
 * A user-facing description of a normal row. It holds arrow, clipping, padding and action
 * settings, which NormalRowProcessor copies onto a NormalShieldRow. It also holds the NormalView
 * assigned during binding.
 */
package com.dianping.shield.component.extensions.normal

import android.view.View
import com.dianping.picassomodule.widget.normal.NormalView
import com.dianping.shield.component.extensions.common.ExtensionItem
import com.dianping.shield.extensions.ExtensionRegistry
import kotlin.jvm.JvmField

open class NormalRowItem : ExtensionItem() {

    companion object {
        /**
         * Runs once when NormalRowItem is first loaded and registers NormalModuleExtension for
         * this class.
         */
        init {
            ExtensionRegistry.register(NormalRowItem::class.java, NormalModuleExtension())
        }
    }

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

    /**
     * arrowOffset and the four padding values are raw values that the processor converts with
     * DimenHelper.toPx.
     */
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

    var normalView: NormalView? = null


    /**
     * After the base reset, every field returns to its declared default, including clipChildren
     * back to true and the stored view to null.
     */
    override fun reset() {
        super.reset()
        showArrow = false
        clipChildren = true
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
        normalView = null
    }

}
