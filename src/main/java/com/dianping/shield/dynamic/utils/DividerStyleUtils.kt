/*
 * Builds a DividerStyle from a numeric style code and optional separator info. The code picks the
 * style type, and each line color that is present is parsed with DMUtils.parseColor. Margins given
 * in dp become a pixel Rect offset via DimenHelper.dip2px.
 */
package com.dianping.shield.dynamic.utils

import android.content.Context
import android.graphics.Rect
import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.shield.dynamic.model.vc.SeparatorLineInfo
import com.dianping.shield.node.useritem.DividerStyle

class DividerStyleUtils {

    companion object {
        /**
         * The integer parameter is the style code, and callers that omit it get -1, which is the
         * AUTO case.
         */
        fun createDividerStyle(context: Context?, info: SeparatorLineInfo?, integer: Int? = -1): DividerStyle {
            val style = DividerStyle()
            // null, -1 and unknown codes fall back to AUTO
            style.styleType = when (integer) {
                -1 -> DividerStyle.StyleType.AUTO
                0 -> DividerStyle.StyleType.NONE
                1 -> DividerStyle.StyleType.TOP
                2 -> DividerStyle.StyleType.MIDDLE
                3 -> DividerStyle.StyleType.BOTTOM
                4 -> DividerStyle.StyleType.SINGLE
                else -> {
                    DividerStyle.StyleType.AUTO
                }
            }
            // A null info leaves all colors and the offset at the values DividerStyle starts with.
            info?.let {
                it.topLineColor?.let {
                    style.topDividerColor = DMUtils.parseColor(it)
                }
                it.middleLineColor?.let {
                    style.middleDividerColor = DMUtils.parseColor(it)
                }
                it.bottomLineColor?.let {
                    style.bottomDividerColor = DMUtils.parseColor(it)
                }
                // The offset Rect is created only when at least one margin is set. A missing side
                // is passed to dip2px as -1 dp, so left=12 with no right margin converts 12 and
                // -1.
                if (it.leftSeparatorMargin != null || it.rightSeparatorMargin != null) {
                    style.dividerOffset = Rect()
                    style.dividerOffset.left = DimenHelper.dip2px(context, (it.leftSeparatorMargin?.toFloat()
                            ?: -1f))
                    style.dividerOffset.right = DimenHelper.dip2px(context, (it.rightSeparatorMargin?.toFloat()
                            ?: -1f))
                }
            }

            return style
        }
    }
}
