@file:JvmName("ColorUnionTypeKt")

package com.dianping.shield.dynamic.model.extra

import android.graphics.Color

/**
 * colorStr in format of #aarrggbb or #rrggbb or aarrggbb or rrggbb (case-insensitive)
 */
fun parseColor(colorStr: String): Int {
    val color = colorStr.trim()
    if (color.isEmpty()) {
        // Blank and unparsable input both return Int.MAX_VALUE, equal to #7fffffff.
        return Int.MAX_VALUE
    }
    val prefix = "#"
    // Color.parseColor needs a leading #.
    val colorValue = if (color.startsWith(prefix)) color else prefix + color
    return try {
        Color.parseColor(colorValue)
    } catch (e: Exception) {
        Int.MAX_VALUE
    }
}
