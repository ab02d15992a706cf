/*
 * Converts a color string to a color Int, giving white for an empty string or any string that
 * Color.parseColor rejects.
 */
package com.dianping.shield.component.extensions.common

import android.graphics.Color
import android.text.TextUtils

class ColorUtils {

    companion object {
        fun parseColor(colorStr: String) : Int {
            if (TextUtils.isEmpty(colorStr)) {
                return Color.WHITE
            } else {
                var color = Color.WHITE
                try {
                    // When parsing throws, the catch below keeps the white default.
                    color = Color.parseColor(colorStr)
                } catch (e : Exception) {

                }
                return color
            }
        }
    }

}
