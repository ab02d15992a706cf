package com.dianping.shield.component.extensions.common

import android.graphics.Color
import android.text.TextUtils

class ComponentExtensionUtil {

    companion object {

        private const val COLOR_INVALID = -0x1

        // 安全地解析颜色字符串
        fun parseColor(colorStr: String): Int {
            // Empty or unparseable input returns COLOR_INVALID (-1). Parse exceptions are
            // swallowed and never thrown.
            var color = COLOR_INVALID
            if (!TextUtils.isEmpty(colorStr)) {
                try {
                    color = Color.parseColor(colorStr)
                } catch (e: Exception) {
                }
            }
            return color
        }
    }
}
