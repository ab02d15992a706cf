/*
 * A colour is either a gradient between two colour strings with an optional orientation, or a
 * single colour string.
 */
package com.dianping.shield.dynamic.model.extra

sealed class ColorUnionType {
    data class GradientColorInfo(val startColor: String,
                                 val endColor: String,
                                 val orientation: Int?) : ColorUnionType()

    data class StringColor(val color: String) : ColorUnionType()
}
